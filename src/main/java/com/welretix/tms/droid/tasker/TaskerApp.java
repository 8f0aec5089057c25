/*
 * Holds the process-wide state: the session, the stores, the sync objects, the location provider
 * and the flow engine, built once in onCreate and handed out through getInstance and getters.
 * Screens report themselves through registerActivity, and tab buttons, NFC tags and restart then
 * act on that current activity, opening screens from it or recreating it. Syncs start from
 * onRefresh or startServices and run in the FlowSyncer. restart rebuilds the flow engine from the
 * store and recreates the screen, unless the shared PrepFlags show a flow being prepared. Some
 * getters return one object under different types.
 */
package com.welretix.tms.droid.tasker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.text.format.DateUtils;
import android.view.View;

import app.TagPayload;

import app.base.BaseApplication;
import app.base.LocationPermissionActivity;
import app.core.flow.client.navigation.FlowNode;
import app.resource.AppManager;
import app.util.units.AreaUnit;
import app.util.LogTag;
import app.util.Logger;
import app.core.flow.client.navigation.FlowNavigator;
import lib.common.core.app.LocationProvider;

import com.welretix.droid.nfc.NfcTagIO;
import com.welretix.droid.nfc.NfcTagListenerActivity;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.alerts.AlertsActivity;
import com.welretix.tms.droid.tasker.alerts.LogTags;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.engine.FlowEngine;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;
import com.welretix.tms.droid.tasker.gis.GrowerSelectionPrefs;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.properties.PropertyDbHelper;
import com.welretix.tms.droid.tasker.plnex.PlnexActivity;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;
import com.welretix.tms.droid.tasker.sync.FlowSyncer;
import com.welretix.tms.droid.tasker.sync.SyncActivityHelper;
import com.welretix.tms.droid.tasker.sync.SyncManager;

import core.common.client.api.AppSession;
import core.common.ui.refresh.RefreshHost;

import lib.common.model.ref.FlowRef;
import lib.common.utils.net.ApiClient;
import platform.api.data.entity.User;

import java.util.HashSet;
import java.util.Set;

/**
 * The Application (named in the manifest). Its instance is set first in onCreate, before any
 * activity class is loaded, since several classes read getInstance() in static initialisers.
 */
public class TaskerApp extends BaseApplication implements NfcTagListenerActivity.TagCallback {

    /**
     * Set at the very start of onCreate and never cleared, so getInstance is null only before the
     * Application is created.
     */
    private static TaskerApp instance;

    /** Build flag: no alerts tab badge or alert manager. */
    public static boolean alertsDisabled;
    /** Build flag of the crop-scanner variant: no alerts, no associated locations. */
    public static boolean cropScannerBuild;
    /** The flow engine while flows are loaded, else null. */
    public static FlowNavigator flowController;

    /** Build flag: no partner logo for the partner brands (login and settings). */
    public static boolean SKIP_PARTNER_LOGO;

    /**
     * Created along with the application object; onCreate opens it with the services and stores,
     * and getSession always hands out this one instance.
     */
    private final AppSession session = new AppSession();
    private SyncManager syncManager;
    private SyncActivityHelper syncHelper;
    /**
     * Only registerActivity changes it, so after a screen finishes, this still holds that screen
     * until another one registers.
     */
    private LocationPermissionActivity currentActivity;
    private FlowStore flowStore;
    /**
     * One GisRepository serves as the locations repository, the MapLayersRepository service and
     * the PropertyDbHelper. This works because GisRepository is assignable to both of those types.
     */
    private GisRepository repository;
    private FlowSyncer flowSyncer;
    private LocationProvider locationProvider;
    /**
     * Lock object and flags for restart, which synchronizes on this object and defers while
     * preparing is true.
     */
    private final PrepFlags flowState = new PrepFlags();
    /**
     * One bus for the whole process. Its HashSet keeps each subscriber only once, so registering
     * twice needs only one unregister.
     */
    private final EventBus eventBus = new EventBus();
    /**
     * Set by openFlowNode just before FlowActivity starts, and cleared by clearFlowRefs.
     */
    private FlowNode currentFlowNode;

    /**
     * Shared lock and flags of flow preparation: preparing while a flow is being prepared, and
     * restartRequested when a sync was asked for meanwhile.
     */
    public static class PrepFlags {
        /**
         * restart reads preparing and sets restartRequested inside a block synchronized on this
         * object; nothing in this class clears restartRequested.
         */
        public boolean preparing;
        public boolean restartRequested;

        public void setPreparing(boolean preparing) {
            this.preparing = preparing;
        }

        public boolean getPreparing() {
            return preparing;
        }
    }

    /**
     * Objects that want the app's events, while registered.
     */
    public static class EventBus {
        private final Set<Object> subscribers = new HashSet<Object>();

        /**
         * register, unregister and dataChanged share the bus lock, so another thread can't change
         * the set while dataChanged walks it.
         */
        public synchronized void register(Object subscriber) {
            subscribers.add(subscriber);
        }

        public synchronized void unregister(Object subscriber) {
            subscribers.remove(subscriber);
        }

        /**
         * The stored data changed (a sync brought it): each subscriber that shows it reloads it, the
         * map too while another screen is in front.
         */
        public synchronized void dataChanged() {
            // Subscribers that are not RefreshHost.Listener are passed over.
            // refreshAfterDataChange runs on the calling thread while the bus lock is held.
            for (Object subscriber : subscribers) {
                if (subscriber instanceof RefreshHost.Listener) {
                    ((RefreshHost.Listener) subscriber).refreshAfterDataChange();
                }
            }
        }
    }

    /**
     * The node built from the last NFC tag that was read; it is kept until clearFlowRefs and
     * returned by getCurrentTagInfo.
     */
    private FlowNode tagInfo;

    /** True when the UI language is written right to left. */
    public boolean rtlLayout;

    public static TaskerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        // The app context's theme carries the icon attributes that GpsAccuracy resolves.
        setTheme(getThemeRes());
        super.onCreate();
        flowStore = new FlowStore(this);
        repository = new GisRepository(this);
        // The task store is opened before it is registered and before session.open receives it, so
        // both see an open store.
        PlnexTaskStore taskStore = new PlnexTaskStore();
        taskStore.open(this);
        // Registered with AppManager so that getTaskStore looks it up by class; the repository and
        // a new ApiClient are registered the same way.
        AppManager.getInstance().registerService(PlnexTaskStore.class, taskStore);
        AppManager.getInstance().registerService(MapLayersRepository.class, repository);
        AppManager.getInstance().registerService(ApiClient.class, new ApiClient());
        // session.open takes the task store and flowStore built above, so it has to come after
        // them.
        session.open(this, getServices(), flowStore, taskStore);
        // onRefresh and startServices use flowSyncer without a null check, so it must exist before
        // any screen or login can reach them.
        flowSyncer = new FlowSyncer(this);
        // Built on the main thread, whose Looper runs its status updates and 60 s check.
        syncManager = new SyncManager(this);
        syncManager.registerConnectivityReceiver();
        locationProvider = new LocationProvider(this);
        // Read only here, so a later change of language does not update rtlLayout while this
        // process lives.
        rtlLayout = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Settings with a value before the settings screens change them: the server paths (relative to
        // the base URL that login sets) and the area unit.
        int[][] paths = {{StringIds.pref_url_data_sync_id, R.string.pref_url_data_sync_default},
                {StringIds.pref_url_gis_service_id, R.string.pref_url_gis_service_default},
                {StringIds.pref_url_login_id, R.string.pref_url_login_default},
                {StringIds.pref_log_url_id, R.string.pref_log_url_default},
                {StringIds.pref_map_area_unit_id, StringIds.pref_map_area_unit_def}};
        // Each row pairs a preference key with the resource of its default value. For example,
        // when the data sync path has no stored value, the default string is stored under its key;
        // a value that is already there is never overwritten.
        for (int[] path : paths) {
            if (ServerSettings.getInstance().getString(path[0]) == null) {
                ServerSettings.getInstance().putString(path[0], getString(path[1]));
            }
        }
        // Comes last because the engine reads the templates from the flowStore built above.
        prepareFlow();
    }

    /**
     * Loads the form templates that the last sync stored into a new flow engine; without them
     * there is none, and flows can't be opened.
     */
    public void prepareFlow() {
        FlowEngine engine = new FlowEngine(flowStore);
        // Only the layer named def is tried, which is the layer of the engine's root menu
        // (.def.sRoot). For example, after a first install with no sync yet, getLayer returns null
        // and flowController becomes null.
        flowController = engine.getLayer("def") != null ? engine : null;
    }

    public FlowNavigator getFlowNavigator() {
        return flowController;
    }

    /** The node openFlowNode was last given, until clearFlowRefs. */
    public FlowNode getCurrentFlowNode() {
        return currentFlowNode;
    }

    /** Forgets the nodes the flow screen was to open (it has read them). */
    public void clearFlowRefs() {
        currentFlowNode = null;
        tagInfo = null;
    }

    /** The unit areas are shown in (the map's area unit setting). */
    public AreaUnit getUnits() {
        // onCreate stores a default for this key on first start, so after that the hectare branch
        // is reached only if the value is removed.
        String unit = ServerSettings.getInstance().getString(StringIds.pref_map_area_unit_id);
        return unit == null ? AreaUnit.HECTARE : AreaUnit.valueOf(unit);
    }

    @Override
    public void registerActivity(LocationPermissionActivity activity) {
        // The last caller wins; nothing here unregisters an activity that has finished.
        currentActivity = activity;
    }

    /**
     * Every screen gets NFC tag dispatch, but those that handle tags themselves (NfcWriteActivity,
     * and FlowActivity with its NfcHandler).
     */
    @Override
    public void onLifecycleEvent(LocationPermissionActivity activity) {
        // TagCallback screens and FlowActivity get no listener, so a tag read on them never
        // reaches onTagDiscovered.
        if (!(activity instanceof NfcTagListenerActivity.TagCallback || activity instanceof FlowActivity)) {
            // The listener is given this app as its TagCallback, so tags read on ordinary screens
            // land in onTagDiscovered.
            activity.addListener(new NfcTagListenerActivity(this));
        }
    }

    /**
     * A tag's text is a flow reference (".layer.definition"); it becomes the current tag info, and
     * its flow opens from the current screen.
     * False (no feedback) for a tag that can't be read, is empty or holds another text.
     */
    @Override
    public boolean onTagDiscovered(Tag tag) {
        try {
            // Any exception thrown while reading the tag, building the node or starting the flow
            // is logged with taskerOnTagDiscovered and gives false.
            TagPayload payload = NfcTagIO.readTag(tag);
            if (payload == null) {
                return false;
            }
            // tagInfo is set before the flow opens, so it is already in place when FlowActivity
            // starts.
            tagInfo = new FlowNode(new FlowRef(payload.getData()));
            // Before any screen has registered, the current activity is null; the exception this
            // causes in openFlowNode is caught below, and the method returns false.
            openFlowNode(tagInfo, getCurrentActivity());
        }
        catch (Exception e) {
            Logger.error(EventCodes.taskerOnTagDiscovered, e);
            return false;
        }
        return true;
    }

    public FlowNode getCurrentTagInfo() {
        return tagInfo;
    }

    /**
     * The activity registered last (on its create or resume), or null before any.
     */
    public LocationPermissionActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected LogTag getLogTag() {
        return EventCodes.taskerOnCreate;
    }

    @Override
    public SyncManager getAppModule() {
        return syncManager;
    }

    @Override
    public SyncManager getSyncManager() {
        return syncManager;
    }

    /**
     * The sync helper of the screen in front, or null while none is.
     */
    public void setSyncHelper(SyncActivityHelper syncHelper) {
        this.syncHelper = syncHelper;
    }

    /**
     * Syncs in full when the user asked for it (BaseDrawerActivity.beginSync), or when the data is
     * more than a day old; else sends what waits. Nothing happens while a sync runs, and nothing
     * unasked within a minute of the last one, so the status reports a sync causes do not start
     * another.
     */
    @Override
    public void onRefresh() {
        // Before login, nothing is synced at all.
        if (flowSyncer.isRunning() || !session.isAuthenticated()) {
            return;
        }
        // syncInProgress in this private preferences file marks a sync the user asked for. This
        // class only reads it, so whatever sets it also has to clear it.
        boolean asked = getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE)
                .getBoolean("syncInProgress", false);
        // && binds tighter than ||, so the test reads: asked || (idle for a minute && data older
        // than a day). Example: with the last update 25 h ago and the syncer idle for 2 min, a
        // full sync runs. With the last update 3 h ago, the else branch runs instead. A sync the
        // user asked for skips both time checks.
        if (asked || flowSyncer.isIdleFor(DateUtils.MINUTE_IN_MILLIS) && System.currentTimeMillis() - session.getLastUpdate() > DateUtils.DAY_IN_MILLIS) {
            flowSyncer.sync();
            // The helper of the screen in front, when one is set, gets requestSync as well.
            if (syncHelper != null) {
                syncHelper.requestSync();
            }
        } else if (flowSyncer.isIdleFor(DateUtils.MINUTE_IN_MILLIS)) {
            // start is the lighter call, the same one FlowEngine makes after storing a form.
            flowSyncer.start();
        }
    }

    /**
     * The GPS service; getLocationHandler and getLocationProvider are the same object.
     */
    public LocationProvider getLocationManager() {
        return locationProvider;
    }

    public LocationProvider getLocationHandler() {
        return locationProvider;
    }

    @Override
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * The data sync (the FlowSyncer).
     */
    public FlowSyncer getDataSyncManager() {
        return flowSyncer;
    }

    /** The map screen asks for the sync itself (startSync), so nothing keeps the flag. */
    public void setSyncOnStart(boolean syncOnStart) {
    }

    /**
     * The main (map) screen, the one to come back to; no screen goes back to it by this.
     */
    public void setFallbackActivity(Activity activity) {
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Whether the GPS is on (the settings offer adding a location then).
     */
    public boolean isLocationActive() {
        // Asks the provider on each call rather than keeping the state.
        return locationProvider.isEnabled();
    }

    /**
     * Whether the offline map layers (downloaded imagery) are offered: while their auto-download is on.
     */
    public boolean isOfflineMapLayersEnabled() {
        // A new GrowerSelectionPrefs is made on each call and asked for its setting.
        return new GrowerSelectionPrefs(this).isAutoDownloadEnabled();
    }

    /**
     * Wipes the app's local data (the platform ends the app).
     */
    public void clearAppData() {
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    @Override
    public void startServices() {
        // session.onLogin runs first, so the session is updated before the full sync starts.
        session.onLogin();
        flowSyncer.sync();
    }

    /**
     * Login went on without waiting for its sync (SyncGate).
     */
    public void onSyncSkipped() {
        Logger.info(LogTags.SYNC, "Initial sync skipped");
    }

    /**
     * Shows what a sync brought: the current screen is built again.
     */
    public void restart() {
        // While a flow is open the restart waits; the next drawer screen to resume syncs again.
        synchronized (flowState) {
            // The check and the write happen under one lock, so a change to preparing made under
            // that lock can't fall between them.
            if (flowState.preparing) {
                flowState.restartRequested = true;
                return;
            }
        }
        // The engine is rebuilt before the recreate, so the recreated screen sees the newly stored
        // templates, or a null flowController when there are none.
        prepareFlow();
        if (currentActivity != null) {
            // With no registered screen, only the engine is rebuilt.
            currentActivity.recreate();
        }
    }

    public PrepFlags getFlowState() {
        return flowState;
    }

    /**
     * Makes the node the one the flow screen opens, and opens it.
     */
    public void openFlowNode(FlowNode node, Activity from) {
        // Stored before startActivity, so FlowActivity finds it through getCurrentFlowNode; a
        // second call before then replaces it.
        currentFlowNode = node;
        from.startActivity(new Intent(from, FlowActivity.class));
    }

    public FlowSyncer getFlowSyncer() {
        return flowSyncer;
    }

    public FlowStore getFlowStore() {
        return flowStore;
    }

    /**
     * The plan-and-execute task store (a PlnexTaskStore).
     */
    public Object getTaskStore() {
        // Looked up in AppManager, where onCreate registered it, rather than kept in a field.
        return AppManager.getInstance().getService(PlnexTaskStore.class);
    }

    /**
     * The repository of the user's locations and catalogues (a GisRepository).
     */
    public Object getRepository() {
        return repository;
    }

    /**
     * The map data and downloaded map images (the repository, a MapLayersRepository).
     */
    public GisRepository getMapLayersRepository() {
        return repository;
    }

    /**
     * The database of the location properties: the same repository.
     */
    public PropertyDbHelper getDatabaseHelper() {
        return repository;
    }

    /**
     * The signed-in user; its id is that of the account (company) the user works in.
     */
    public User getAccount() {
        // Not kept here; each call asks getServices for the user.
        return getServices().getUser();
    }

    @Override
    public String getBuildType() {
        // A fixed string, not taken from the build configuration.
        return "release";
    }

    @Override
    public AppSession getSession() {
        return session;
    }

    @Override
    public void openMap(boolean clearTop) {
        // The only caller, the map tab, passes false: the map opens on top of the current screen.
        open(MapActivity2.class);
    }

    /**
     * Every tab opener goes through open, which starts the screen from the current activity.
     */
    @Override
    public void openTasks() {
        open(PlnexActivity.class);
    }

    @Override
    public void openAlerts() {
        open(AlertsActivity.class);
    }

    @Override
    public void openSettings() {
        open(SettingsActivity2.class);
    }

    /**
     * The "+" tab starts a new form from the current drawer screen.
     */
    @Override
    public void onAddButtonClicked() {
        // Only a BaseDrawerActivity in front reacts, through its startSync; on any other screen,
        // or with none, the tap does nothing.
        if (currentActivity instanceof BaseDrawerActivity) {
            ((BaseDrawerActivity) currentActivity).startSync();
        }
    }

    /**
     * Opens a tab's screen from the current one; clearTop returns to an open instance of it.
     */
    private void open(Class<? extends Activity> screen) {
        Intent intent = new Intent(this, screen);
        // Started from an activity, the new screen joins that activity's task. Starting from the
        // Application context requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only when no
        // screen is registered.
        if (currentActivity != null) {
            currentActivity.startActivity(intent);
        } else {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The preference screen that settings.SettingsActivity shows when no "screen" is given.
     */
    @Override
    public int getPreferencesRes() {
        return R.xml.preferences;
    }

    @Override
    public int getThemeRes() {
        // onCreate also sets this theme on the app context, before super.onCreate.
        return R.style.AppTheme;
    }

    /**
     * The theme of the screens with the drawer and the sync icon.
     */
    public int getActionBarTheme() {
        return R.style.AppTheme;
    }

    @Override
    public int getThemeVersion() {
        return 1;
    }
}
