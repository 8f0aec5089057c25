package com.welretix.tms.droid.tasker;

import android.content.Context;

import app.base.BaseApplication;
import app.base.LocationPermissionActivity;
import app.modules.AppModule;
import app.resource.AppManager;
import app.util.LogTag;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.sync.FlowSyncer;

import core.common.client.api.AppSession;

/**
 * The Application (named in the manifest). Its instance is set first in onCreate, before any
 * activity class is loaded, since several classes read getInstance() in static initialisers.
 */
public class TaskerApp extends BaseApplication {

    private static TaskerApp instance;

    private final AppSession session = new AppSession();
    private AppModule appModule;
    private LocationPermissionActivity currentActivity;
    private FlowStore flowStore;
    private GisRepository repository;
    private FlowSyncer flowSyncer;

    public static TaskerApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        flowStore = new FlowStore(this);
        repository = new GisRepository(this);
        PlnexTaskStore taskStore = new PlnexTaskStore();
        taskStore.open(this);
        AppManager.getInstance().registerService(PlnexTaskStore.class, taskStore);
        AppManager.getInstance().registerService(MapLayersRepository.class, repository);
        session.open(this, flowStore, taskStore);
        flowSyncer = new FlowSyncer(this);
        // The sync path is relative to the base URL that login sets, until the settings change it.
        if (ServerSettings.getInstance().getString(StringIds.pref_url_data_sync_id) == null) {
            ServerSettings.getInstance().putString(StringIds.pref_url_data_sync_id, getString(R.string.pref_url_data_sync_default));
        }
    }

    @Override
    public void registerActivity(LocationPermissionActivity activity) {
        currentActivity = activity;
    }

    /**
     * The activity registered last (on its create or resume), or null before any.
     */
    public LocationPermissionActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected LogTag getErrorCode() {
        return EventCodes.taskerOnCreate;
    }

    @Override
    public AppModule getAppModule() {
        return appModule;
    }

    /**
     * Syncs in full when the user asked for it (BaseDrawerActivity.beginSync), or when the data is
     * more than a day old; else sends what waits. Nothing happens while a sync runs, and nothing
     * unasked within a minute of the last one, so the status reports a sync causes do not start
     * another.
     */
    @Override
    public void onRefresh() {
        if (flowSyncer.isRunning() || !session.isAuthenticated()) {
            return;
        }
        boolean asked = getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE)
                .getBoolean("syncInProgress", false);
        if (asked || flowSyncer.isIdleFor(60000) && System.currentTimeMillis() - session.getLastUpdate() > 24 * 60 * 60 * 1000L) {
            flowSyncer.sync();
        } else if (flowSyncer.isIdleFor(60000)) {
            flowSyncer.start();
        }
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
        return AppManager.getInstance().getService(PlnexTaskStore.class);
    }

    /**
     * The repository of the user's locations and catalogues (a GisRepository).
     */
    public Object getRepository() {
        return repository;
    }

    @Override
    public String getBuildType() {
        return "release";
    }

    @Override
    public AppSession getSession() {
        return session;
    }

    @Override
    public void openMap(boolean clearTop) {
    }

    @Override
    public void openTasks() {
    }

    @Override
    public void openAlerts() {
    }

    @Override
    public void openSettings() {
    }

    @Override
    public void onAddButtonClicked() {
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public int getThemeRes() {
        return R.style.AppTheme;
    }

    @Override
    public int getThemeVersion() {
        return 1;
    }
}
