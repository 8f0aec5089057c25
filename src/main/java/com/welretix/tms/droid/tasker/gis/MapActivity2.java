/*
 * Hosts a Google map whose behaviour comes from a list of pluggable layers, built from class names
 * in the launch intent and kept sorted by z-index. The activity forwards map callbacks, lifecycle
 * events, back presses and activity results to the layers in list order; for clicks, results and
 * back presses it stops at the first layer that reports the event as handled. It also implements
 * the layer host interface, so layers can add side-bar and bottom-bar controls, read plot data
 * from a shared PlotStore and queue camera moves. A queued move is applied when the camera next
 * goes idle. The camera position is saved to and restored from the activity's preferences. When a
 * settings flag is set, a network receiver stops map image downloads on a mobile-to-wifi switch.
 */
package com.welretix.tms.droid.tasker.gis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import app.resource.AppManager;
import app.base.LocationPermissionActivity;
import core.common.ui.refresh.RefreshController;
import core.common.ui.refresh.RefreshHost;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.MapFragment;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.Circle;
import com.google.android.m4b.maps.model.GroundOverlay;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.FrameLayoutTouchWrapper;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.EventCodes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;
import com.welretix.tms.droid.tasker.gis.actionbar.BottomBarItem;
import com.welretix.tms.droid.tasker.gis.actionbar.MapBottomBar;
import com.welretix.tms.droid.tasker.gis.actionbar.MapSideBar;
import com.welretix.tms.droid.tasker.gis.layers.BaseMapLayer;
import com.welretix.tms.droid.tasker.gis.layers.FieldLayer;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.gis.layers.LegacyPathIntents;
import com.welretix.tms.droid.tasker.gis.layers.MapLayer;
import com.welretix.tms.droid.tasker.gis.layers.MapLayerImagesDownloadService;
import com.welretix.tms.droid.tasker.gis.layers.NdviLayer;
import com.welretix.tms.droid.tasker.gis.layers.PlotIntents;
import com.welretix.tms.droid.tasker.gis.layers.SideNavigationLayer;
import com.welretix.tms.droid.tasker.gis.layers.TaskLayer;
import com.welretix.tms.droid.tasker.gis.layers.TerraceLayer;
import com.welretix.tms.droid.tasker.gis.layers.UserLocationLayer;
import com.welretix.tms.droid.tasker.gis.layers.terrace.TerraceGeometry;
import com.welretix.tms.droid.tasker.greenhouses.schematic.map.SchematicMapActivity;
import com.welretix.tms.droid.tasker.location.LocationUtils;
import com.welretix.tms.droid.tasker.model.GreenhouseObject;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;

import gps.core.track.fix.LayerEvent;
import infra.android.base.location.LocationRequestConfig;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class MapActivity2 extends BaseDrawerActivity implements LayerHost,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback, GoogleMap.OnCircleClickListener,
        RefreshController.Listener, GoogleMap.OnGroundOverlayClickListener, RefreshHost.Listener
{
    /**
     * Preferences file named after SettingsActivity2; it holds the network-state keys and the flag
     * that turns the network receiver on. Assigned late in onCreate, so registerNetworkReceiver
     * must not run before that.
     */
    SharedPreferences prefs;
    /**
     * Non-null only while the receiver is registered; both the receiver itself and onDestroy null
     * it after unregistering, so it is never unregistered twice.
     */
    BroadcastReceiver networkReceiver;
    @Override
    public void onNoRefresh() {
        // Clearing the flag makes later maybeRefresh calls do nothing until requestRefresh sets it
        // again.
        needsRefresh = false;
        clearLayerFilter();
    }
    /**
     * Static, so it is shared by every instance in the process and starts true again only when the
     * process restarts.
     */
    private static boolean initialSyncPending = true;
    private GoogleMap map;
    /**
     * True when no single plot was requested; see onCreate for how it is derived from plot_id and
     * show_all_plot.
     */
    private boolean showAllPlots = true;
    private boolean restoreLastLocation = true;
    /**
     * Makes processPendingCamera restore the saved camera only on the first idle; after that, each
     * idle saves the position instead.
     */
    private boolean cameraRestored = false;
    /**
     * Set in onMapReady and cleared on the first camera idle, so TerraceGeometry is attached to
     * the map exactly once per map.
     */
    private boolean mapReadyPending = false;
    private boolean needsRefresh;
    private boolean baseLayerAdded;
    /**
     * Kept in ascending z-index order by insertLayerByZIndex and addLayer. Every dispatch loop
     * walks this order, so lower z-index layers get the first chance to consume an event.
     */
    private ArrayList<MapLayer> layers = new ArrayList<>();
    /**
     * -1 means no specific plot was requested.
     */
    private long plotId = -1;
    private PlotStore plotStore;
    /**
     * Paths taken from the launch intent; processPendingCamera consumes them on the next camera
     * idle and then sets this to null.
     */
    private ArrayList<ArrayList<LatLng>> pendingPaths;
    private FrameLayout parentLayout;
    private MapSideBar controlsManager;
    private MapBottomBar overlayController;
    private boolean showActionBar = false;
    /**
     * Set through setPendingBounds and used only when no pendingPaths are queued.
     */
    private LatLngBounds pendingBounds;
    private FrameLayoutTouchWrapper layersSettingsLayout;
    private boolean touchActive;
    /**
     * Cached by updateProjection on every camera move and idle; null until the first of these
     * callbacks, so getCameraPosition and getProjection return null before then.
     */
    private CameraPosition cameraPosition;
    private Projection projection;

    private void applyMapOptions() {
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Each extra is optional; for example an intent without "my_location" leaves the map's
        // location dot in its default state.
        if (getIntent().getBooleanExtra("my_location", false)) {
            map.setMyLocationEnabled(true);
        }
        setGestureOptions(getIntent().getBooleanExtra("gestures_enabled",
                true), getIntent().getBooleanExtra("show_zoom_control", false));
        if (getIntent().getBooleanExtra("show_compass", false)) {
            map.getUiSettings().setCompassEnabled(true);
        }
    }

    /**
     * The order here does not decide draw or dispatch order, because loadLayersFromIntent re-sorts
     * the layers by z-index. NdviLayer is included only when offline map layers are enabled in the
     * app.
     */
    public static ArrayList<String> getDefaultLayerClassNames() {
        ArrayList<String> layerNames = new ArrayList<>();
        layerNames.add(SideNavigationLayer.class.getName());
        layerNames.add(TaskLayer.class.getName());
        if (TaskerApp.getInstance().isOfflineMapLayersEnabled()) {
            layerNames.add(NdviLayer.class.getName());
        }
        layerNames.add(UserLocationLayer.class.getName());
        layerNames.add(FieldLayer.class.getName());
        layerNames.add(TerraceLayer.class.getName());
        return layerNames;
    }

    /**
     * The layer names travel as a String array extra. With save_load_last_location set to true, a
     * map showing all plots keeps its camera between visits.
     */
    public static Intent createIntent(Context context, String title) {
        ArrayList<String> layerNames = getDefaultLayerClassNames();
        String[] names = new String[layerNames.size()];
        layerNames.toArray(names);
        Intent mapIntent = new Intent(context, MapActivity2.class);
        if (title != null) {
            mapIntent.putExtra("title", title);
        }
        mapIntent.putExtra("layers", names);
        mapIntent.putExtra("save_load_last_location", true);
        return mapIntent;
    }

    private void initFromIntent()
    {
        // Layers must exist before applyInitialZoom, which pushes the default zoom into each of
        // them.
        loadLayersFromIntent();
        applyInitialZoom();
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
    }

    private void setMapListeners() {
        // The activity registers itself as the single listener for each map event and fans the
        // events out to the layers.
        this.map.setOnCameraIdleListener(this);
        this.map.setOnCameraMoveStartedListener(this);
        this.map.setOnCameraMoveListener(this);
        this.map.setOnMapClickListener(this);
        this.map.setOnMapLongClickListener(this);
        this.map.setOnMarkerClickListener(this);
        this.map.setOnCircleClickListener(this);
        this.map.setOnGroundOverlayClickListener(this);
    }

    /**
     * Called from onMapReady; map stays null until then, and processPendingCamera returns early
     * while it is null.
     */
    private void setupMap(GoogleMap googleMap) {
        this.map = googleMap;
        applyMapOptions();
        setMapListeners();
    }

    /**
     * Wipes every key in the preferences file named after this class's full name.
     */
    public static void clearSavedState(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MapActivity2.class.getName(),
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    private void saveCameraPosition() {
        // Uses the cached position from the last camera callback, not a fresh read from the map.
        CameraPosition position = getCameraPosition();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Latitude and longitude are stored as strings because SharedPreferences has no double
        // type; a float would lose precision. restoreCamera parses them back with
        // Double.parseDouble.
        editor.putString("lat", position.target.latitude + "");
        editor.putString("lon", position.target.longitude + "");
        editor.putFloat("zoom", position.zoom);
        editor.putFloat("bear", position.bearing);
        // commit writes synchronously, unlike the apply calls used elsewhere.
        editor.commit();
    }

    private void setGestureOptions(boolean gesturesEnabled, boolean controlsEnabled) {
        map.getUiSettings().setRotateGesturesEnabled(gesturesEnabled);
        // Zoom buttons need both flags; for example gestures off and controls on gives no buttons.
        map.getUiSettings().setZoomControlsEnabled(controlsEnabled && gesturesEnabled);
        map.getUiSettings().setZoomGesturesEnabled(gesturesEnabled);
        map.getUiSettings().setScrollGesturesEnabled(gesturesEnabled);
    }

    /**
     * Called from onResume and paired with unregisterLocation in onPause, so the activity listens
     * for location only while it is in the foreground.
     */
    private void startLocationRequests() {
        LocationRequestConfig locationConfig = new LocationRequestConfig(
                1,
                LocationRequestConfig.Priority.LOW,
                30 * 60,
                1, LocationRequestConfig.getIntervalFor(LocationRequestConfig.Priority.LOW),
                LocationRequestConfig.getFastestIntervalFor(LocationRequestConfig.Priority.LOW),
                25);
        // The listener is added before updates are requested, so the first delivered fix already
        // has this activity registered.
        TaskerApp.getInstance().getLocationHandler().addListener(this);
        TaskerApp.getInstance().getLocationHandler().requestUpdates(locationConfig, true);
    }

    /**
     * Moves the camera to pending paths or bounds, or otherwise restores or saves
     * the last camera position.
     */
    private void processPendingCamera() {
        if (this.map == null) {
            return;
        }
        // pendingPaths is checked before pendingBounds, so paths from the intent win when both are
        // set.
        if (this.pendingPaths != null) {
            MapLayer layer = this.findLayer(TerraceLayer.class.getName());
            if (layer != null) {
                // Marks the camera as restored, so a later idle in the show-all branch saves the
                // position rather than overwriting this move with the saved one.
                this.cameraRestored = true;
                LatLngBounds bounds;
                int padding;
                int zoom;
                // Only the first path decides the mode, and an empty pendingPaths list throws
                // here. If that path is a single point, the camera goes to that point with the
                // largest padding and zoom from the plot store (12 without one). Otherwise
                // it uses the bounds of every point in every path, mid padding and -1.
                if (this.pendingPaths.get(0).size() == 1) {
                    bounds = new LatLngBounds.Builder().
                            include(this.pendingPaths.get(0).get(0)).build();
                    padding = getResources().
                            getDimensionPixelSize(DimenRes.extra_x_x_x_high_padding);
                    zoom = 12;
                    if (this.plotStore != null) {
                        zoom = (int) this.plotStore.getDefaultZoom();
                    }
                } else {
                    bounds = LocationUtils.
                            boundsOf(TerraceGeometry.flatten(this.pendingPaths));
                    padding = getResources().getDimensionPixelSize(
                        DimenRes.mid_padding);
                    zoom = -1;
                }
                ((BaseMapLayer) layer).animateBoundsOrZoom(bounds, padding, zoom);
            }
            // Paths are dropped even when no TerraceLayer exists, so they are applied at most
            // once.
            this.pendingPaths = null;
        } else if (this.pendingBounds != null) {
            MapLayer layer = this.findLayer(TerraceLayer.class.getName());
            if (layer != null) {
                if (this.plotStore != null) {
                    this.plotStore.getDefaultZoom();
                }
                ((BaseMapLayer) layer).animateBoundsPadded(this.pendingBounds,
                        getResources().getDimensionPixelSize(
                                DimenRes.extra_x_x_x_high_padding));
                // Bounds are cleared only after a TerraceLayer has taken them; with no such layer
                // they stay queued and are retried on the next idle or processPendingOps call.
                this.pendingBounds = null;
            }
        } else if (this.showAllPlots && this.restoreLastLocation) {
            if (!this.cameraRestored) {
                this.cameraRestored = true;
                this.restoreCamera();
            } else {
                this.saveCameraPosition();
            }
        } else if (this.restoreLastLocation) {
            this.restoreLastLocation = false;
            this.refreshPlotLayer();
        }
    }

    private void initViews() {
        setContentView(LayoutRes.map2);
        this.layersSettingsLayout = findViewById(
                ViewIds.fragment_map_layers_settings_layout);
        // touchActive reflects whether a finger is down on the layers settings panel; layers read
        // it through isTouchActive.
        layersSettingsLayout.setTouchWrapperListener(new FrameLayoutTouchWrapper.TouchListener() {
            @Override
            public void onTouchStart() {
                touchActive = true;
            }

            @Override
            public void onTouchEnd() {
                touchActive = false;
            }
        });
        parentLayout = findViewById(ViewIds.parentLayout);
        // Both bars wrap the same settings layout. They are built in onCreate before the layers
        // attach, because addControlView, createOverlayView and addOverlayView delegate to them.
        overlayController = new MapBottomBar(this, layersSettingsLayout);
        controlsManager = new MapSideBar(this, layersSettingsLayout);
    }

    private void applyInitialZoom()
    {
        // If PlotStore construction throws, plotStore keeps its previous value (null on the
        // first call), and every layer gets 13.
        float zoom = 13;
        try {
            this.plotStore = new PlotStore(this.showAllPlots, this.plotId);
            if (this.plotStore != null) {
                zoom = this.plotStore.getDefaultZoom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (MapLayer layer : this.layers) {
            layer.setDefaultZoom(zoom);
        }
    }

    private void updateProjection() {
        // Read on the UI thread inside camera callbacks, so layers can later use these values
        // without touching the map.
        projection = map.getProjection();
        cameraPosition = map.getCameraPosition();
    }

    private void unregisterLocation() {
        TaskerApp.getInstance().getLocationHandler().removeListener(this);
    }


    /**
     * Centres on the plot layer when one is loaded; otherwise does nothing.
     */
    private void refreshPlotLayer() {
        TerraceLayer plotLayer = (TerraceLayer)this.findLayer(TerraceLayer.class.getName());
        if (plotLayer != null) {
            plotLayer.centerMap();
        }
    }

    /**
     * A new layer goes after every layer with an equal or lower z-index, so ties keep arrival
     * order. Example: z-indexes [1, 3, 3, 5] and a new layer at 3 stop the loop at 5, giving index
     * 3 and the order [1, 3, 3, new 3, 5].
     */
    private void insertLayerByZIndex(MapLayer layerNew) {
        int index = 0;
        for (MapLayer layer : layers) {
            if (layer.getZIndex() > layerNew.getZIndex()) {
                break;
            }
            index++;
        }
        layers.add(index, layerNew);
    }

    private void loadLayersFromIntent() {
        String[] layersArray = getIntent().getStringArrayExtra("layers");
        // A missing extra falls back to the default layer set; an empty array gives a map with no
        // layers.
        if (layersArray == null) {
            layersArray = getDefaultLayerClassNames()
                    .toArray(new String[0]);
        }
        for (String layerName : layersArray) {
            if (layerName == null) {
                continue;
            }
            if (!baseLayerAdded && layerName.equals(SideNavigationLayer.class.getName())) {
                baseLayerAdded = true;
            }
            try {
                // Each name must resolve to a MapLayer class with an accessible no-argument
                // constructor. Any failure, including a failed cast, is rethrown unchecked and
                // aborts onCreate.
                Class<?> c = Class.forName(layerName);
                insertLayerByZIndex((MapLayer) c.newInstance());
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void refreshAfterDataChange()
    {
        // Rebuilds the PlotStore with the current plot settings before the layers are told to
        // redraw, so onViewReady sees the new data.
        applyInitialZoom();
        for (MapLayer layer : this.layers) {
            layer.onViewReady();
        }
        // When the schematic screen is in front, it is re-shown with the refreshed greenhouse for
        // its own plot id. The cast assumes that plot is a GreenhouseObject.
        if (TaskerApp.getInstance().getCurrentActivity() instanceof SchematicMapActivity) {
            SchematicMapActivity activity = (SchematicMapActivity) TaskerApp.
                    getInstance().getCurrentActivity();
            SchematicMapActivity.showGreenhouse((GreenhouseObject)this.plotStore.getPlotById(
                    activity.getArgs().plotId));
        }
    }

    @Override
    public void postToUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public Resources getAppResources() {
        return getResources();
    }

    @Override
    public void applyOverlay(BottomBarItem item, boolean enabled) {
        if (enabled) {
            overlayController.show(item);
        } else {
            overlayController.remove(item);
        }
        // After any bottom-bar change, each layer's active state follows whether the bottom bar is
        // shown.
        for (MapLayer layer : layers) {
            layer.setActive(overlayController.shown);
        }
    }

    @Override
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }


    @Override
    public boolean isTouchActive() {
        return touchActive;
    }

    @Override
    public ActionBarItem addControlView(int id, int iconId, int selectedIconId, ActionListener listener) {
        return controlsManager.addItem(id, iconId, selectedIconId, listener);
    }

    /**
     * The int array is handed to the side bar as is; clearLayerFilter passes null.
     */
    public void applyLayerFilter(int [] layerIds) {
        controlsManager.setFilter(layerIds);
    }

    @Override
    public void disableLocationRestore() {
        this.restoreLastLocation = false;
    }

    @Override
    public LegendItem[] getSensors() {
        // These plot getters go straight to plotStore, so they must not be called before
        // applyInitialZoom has built it.
        return this.plotStore.getSensors();
    }

    @Override
    public ActionBarItem createOverlayView(int position, int id,
                                           int iconId, int selectedIconId, ActionListener listener) {
        return controlsManager.addItemAt(position, id, iconId, selectedIconId, listener);
    }

    @Override
    public void onOverlayChanged(BottomBarItem item) {
        overlayController.show(item);
        for (MapLayer layer : layers) {
            layer.setActive(overlayController.shown);
        }
    }

    public boolean checkAppReady() {
        // Registers this activity as the app's fallback activity and starts the app once per
        // process if it is not already running.
        TaskerApp app = TaskerApp.class.cast(getApplication());
        app.setFallbackActivity(this);
        if (!app.isStarted()) {
            app.init();
            app.startApp();
        }

        String langCode = Locale.getDefault().getLanguage();
        // Maps the current ISO code for Hebrew to the legacy "iw", so the stored language matches
        // on platforms that report either form.
        if (langCode.equals("he")) {
            langCode = "iw";
        }
        String savedLangCode = ServerSettings.getInstance().
                getString(StringIds.pref_ui_language_id);

        // A missing saved language counts as a change, so the first run stores the language and
        // resets data sync.
        boolean langChanged = savedLangCode == null || !langCode.equals(savedLangCode);
        if (langChanged) {
            ServerSettings.getInstance().putString(StringIds.pref_ui_language_id,
                    langCode);
        }

        boolean needsMigration = false;
        MapLayersRepository mapLayersDb = AppManager.getInstance().
                getService(MapLayersRepository.class);
        // A failed migration check is logged and treated as no migration needed, so startup
        // continues.
        try {
            needsMigration = mapLayersDb.needsMigration();
        } catch (Exception e) {
            Logger.error(EventCodes.mainOnCreate, e);
        }

        // Resetting sync before startSync makes the following sync start over after a language
        // change or a layer database migration.
        if (langChanged || needsMigration) {
            app.getDataSyncManager().reset();
        }

        // Without a user, the caller finishes the activity right after the login screen is
        // launched.
        if (!app.getServices().hasUser()) {
            launchLoginScreen();
            return false;
        }

        MapLayerImagesDownloadService.ensureScheduled(app);

        // only the first activity instance of the process requests a sync on start
        if (app.getDataSyncManager().isSyncInProgress() && initialSyncPending) {
            initialSyncPending = false;
            app.setSyncOnStart(true);
        }

        app.getDataSyncManager().startSync();

        return true;
    }

    @Override
    public void hideControls() {
        controlsManager.hide();
    }


    /**
     * Removes the first layer of the given class, on the UI thread.
     * @param layerClass The class of the layer to remove
     */
    public void removeLayerByClass(final Class layerClass) {
        // Posted to the UI thread so the layer list is changed on the same thread that dispatches
        // map events. The exact-class test ignores subclasses, and only the first match is
        // removed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapLayer foundLayer = null;
                for (MapLayer layer : layers) {
                    if (layer.getClass() == layerClass) {
                        foundLayer = layer;
                        break;
                    }
                }
                if (foundLayer != null) {
                    removeLayer(foundLayer);
                }
            }
        });
    }

    /**
     * Sets every layer's active state directly, without consulting the bottom bar.
     */
    public void setLayersEnabled(boolean enabled) {
        for (MapLayer layer : this.layers) {
            layer.setActive(enabled);
        }
    }


    @Override
    public boolean isShowAllPlots() {
        return showAllPlots;
    }

    @Override
    public boolean usesThemedActionBar() {
        return showActionBar;
    }

    @Override
    public LegendItem getCurrentPlot() {
        return plotStore.getCurrentPlot();
    }

    @Override
    public boolean usesTabs() {
        // Tabs and the themed action bar are mutually exclusive; the show_action_bar extra picks
        // one.
        return !this.showActionBar;
    }

    @Override
    public void refreshControls() {
        controlsManager.showAllItems();
    }

    @Override
    public ActionBarItem addOverlayView(int id, int iconId, int selectedIconId, ActionListener listener) {
        ActionBarItem item = overlayController.addButton(id, iconId, selectedIconId, listener);
        for (MapLayer layer : layers) {
            layer.setActive(overlayController.shown);
        }
        return item;
    }

    @Override
    public void onRefreshRequested() {
        showActionBar();
    }

    @Override
    public void setLayersActive(boolean selected) {
        for (MapLayer layer : layers) {
            layer.setSelected(selected);
        }
    }

    /**
     * The state is seeded as "mobile" so that a first broadcast reporting wifi counts as a
     * mobile-to-wifi switch.
     */
    public void registerNetworkReceiver() {
        Log.i("NetworkWatch", "Starting broadcast receiver");

        prefs.edit().putString("previousNetworkState", "mobile").apply();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context con, Intent intent) {
                Log.i("NetworkWatch", "BroadcastReceiver onReceive()");
                SharedPreferences.Editor ed;
                try {
                    // Waits briefly so the connectivity state can catch up with the wifi broadcast
                    // before it is read.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ConnectivityManager cm = (ConnectivityManager) con.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // The last stored state becomes the previous one before the new state is written,
                // so each broadcast compares consecutive readings.
                prefs.edit().putString("previousNetworkState", prefs.getString("networkState", "mobile")).apply();

                // Wifi takes precedence when both networks report a connection. With neither
                // connected, the state is "off".
                if(wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    Log.i("NetworkWatch", "Network On; WiFi Connected");
                    ed = prefs.edit().putString("networkState", "wifi");
                }
                else if(mobileInfo != null && mobileInfo.isConnected()) {
                    Log.i("NetworkWatch", "Network On; WiFi Disconnected");
                    ed = prefs.edit().putString("networkState", "mobile");
                }
                else {
                    Log.i("NetworkWatch", "Network Off");
                    ed = prefs.edit().putString("networkState", "off");
                }
                ed.apply();

                Log.i("NetworkWatch", "Broadcaster data: previousNetworkState = " + prefs.getString("previousNetworkState", "mobile") + " | networkState = " + prefs.getString("networkState", "mobile"));

                String previousState = prefs.getString("previousNetworkState", "mobile");
                String newState = prefs.getString("networkState", "mobile");
                // Only a mobile-to-wifi transition acts: downloads are stopped, the settings flag
                // is cleared so later launches skip registration, and the receiver unregisters
                // itself. A wifi-to-wifi or off-to-wifi change is ignored.
                if(previousState.equals("mobile") && newState.equals("wifi")) {
                    MapLayerImagesDownloadService.stopWifiDownload(MapActivity2.this);
                    prefs.edit().putBoolean("runWifiBroadcaster", false).apply();
                    if(networkReceiver != null) {
                        unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                }

            }
        };
        registerReceiver(networkReceiver, intentFilter);
        setMarkedTab(1);
    }

    @Override
    public void clearLayerFilter() {
        applyLayerFilter(null);
    }

    @Override
    public void onOverlayRemoved(BottomBarItem item) {
        overlayController.remove(item);
        for (MapLayer layer : layers) {
            layer.setActive(overlayController.shown);
        }
    }

    @Override
    public void setPlotFeatures(MapObjectGroup[] plots) {
        this.plotStore.setPlotFeatures(plots);
    }

    @Override
    public void removeLayer(MapLayer layer) {
        // Locking on the list matches addLayer. The layer is paused before it is released, so it
        // stops its work before freeing resources.
        synchronized(layers) {
            layers.remove(layer);
            layer.onPause();
            layer.release();
        }
    }

    @Override
    public void dispatchLocation(LayerEvent event) {
        // Every layer gets every event; there is no early stop here, unlike the click handlers.
        for (MapLayer layer : layers) {
            layer.onLayerEvent(event);
        }
    }

    @Override
    public void onLayersDetached() {
    }

    @Override
    public void notifyLayersStart() {
        for (MapLayer layer : layers) {
            layer.onRemoved();
        }
    }

    @Override
    public void onLayersInit() {
    }


    @Override
    public void notifyLayersResume() {
        for (MapLayer layer : layers) {
            layer.onShown();
        }
    }

    @Override
    public Intent getLaunchIntent() {
        return getIntent();
    }

    @Override
    public LocationPermissionActivity getMapHost() {
        return this;
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public LegendItem[] getTraps() {
        return plotStore.getTraps();
    }

    @Override
    public void selectControl(int controlId) {
        controlsManager.select(controlId);
    }

    @Override
    public void showControls() {
        controlsManager.show();
    }

    @Override
    public synchronized MapObjectGroup[] getPlotFeatures() {
        return plotStore.getPlotFeatures();
    }

    @Override
    public MapLayer findLayer(String layerClassName) {
        for (MapLayer layer : this.layers) {
            if (layer.getClass().getName().equals(layerClassName)) {
                return layer;
            }
        }
        return null;
    }

    @Override
    public GoogleMap getMap() {
        return this.map;
    }

    @Override
    public FrameLayout getParentLayout() {
        return this.parentLayout;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if (visible) {
            controlsManager.makeVisible();
        } else {
            controlsManager.hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first layer that handles the result stops the loop, so a request code claimed by a
        // lower z-index layer never reaches the others.
        for (MapLayer layer : this.layers) {
            if (layer.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A layer that closes something, such as an open panel, consumes the back press; the
        // activity finishes only if no layer does.
        for (MapLayer layer : this.layers) {
            if (layer.tryClose()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCameraIdle() {
        // Refreshes the cached camera and projection before anything below reads them.
        updateProjection();
        if (this.mapReadyPending) {
            TerraceGeometry.attachMap(map);
            this.mapReadyPending = false;
        }

        // layers are asked in order until one reports true
        for (MapLayer layer : this.layers) {
            if (layer.isBlocking()) {
                break;
            }
        }
        // Queued camera work waits for idle, so a move is not started while the map is still
        // animating or before it has a size.
        this.processPendingCamera();
    }

    @Override
    public void onCameraMove() {
        updateProjection();
        // Every layer sees every camera step; there is no early stop.
        for (MapLayer layer : this.layers) {
            layer.onCameraMove();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }

    @Override
    public void onCircleClick(Circle circle) {
        for (MapLayer layer : this.layers) {
            if (layer.onCircleClick(circle)) {
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate is still called before finish, because Android requires it even when the
        // activity closes at once.
        if (!checkAppReady()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        Intent intent = getLaunchIntent();
        needsRefresh = true;
        // Read before super.onCreate, so usesThemedActionBar and usesTabs already return the
        // intent's choice if the base class asks for it while it is being created.
        showActionBar = intent.getBooleanExtra("show_action_bar", false);
        super.onCreate(savedInstanceState);
        this.plotId = intent.getLongExtra("plot_id", -1);
        // All plots are shown when no plot_id is given or when show_all_plot is set. For example
        // plot_id 7 without that extra shows only plot 7 and keeps restoreLastLocation at true.
        this.showAllPlots = this.plotId == -1 || intent.getBooleanExtra("show_all_plot", false);

        // The current path format is checked before the legacy one, so when both are present the
        // current paths are used.
        if (PlotIntents.hasPaths(intent)) {
            this.pendingPaths = PlotIntents.getPaths(intent);
        } else if (LegacyPathIntents.hasPaths(intent)) {
            this.pendingPaths = LegacyPathIntents.getPaths(intent);
        }
        if (this.showAllPlots) {
            this.restoreLastLocation = intent.getBooleanExtra("save_load_last_location", true);
        }
        initViews();
        setTitle(StringIds.lbl_menu_map);
        initBackAction();
        // Layers are created and given their zoom here, before they attach, so attach can rely on
        // the default zoom.
        initFromIntent();
        // Two passes: every layer is attached before any layer runs onLayersInit, so init code can
        // find the other layers through the host.
        for (MapLayer layer : this.layers) {
            layer.attach(this, parentLayout);
        }
        for (MapLayer layer : this.layers) {
            layer.onLayersInit();
        }
        ((MapFragment) getFragmentManager().findFragmentById(ViewIds.mapView)).getMapAsync(this);
        TaskerApp.getInstance().getEventBus().register(this);

        prefs = getSharedPreferences(SettingsActivity2.class.getName(), Context.MODE_PRIVATE);
        // The receiver is registered only while the settings flag is on; the receiver clears the
        // flag itself once a mobile-to-wifi switch is seen.
        if(prefs.getBoolean("runWifiBroadcaster", false)) {
            registerNetworkReceiver();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the map first makes any late processPendingCamera call return at once while the
        // layers are being released.
        this.map = null;
        for (MapLayer layer : this.layers) {
            layer.release();
        }
        TaskerApp.getInstance().getEventBus().unregister(this);
        // A receiver still waiting for the mobile-to-wifi change goes with the activity.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onGroundOverlayClick(GroundOverlay overlay) {
        for (MapLayer layer : this.layers) {
            if (layer.onGroundOverlayClick(overlay)) {
                break;
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        for (MapLayer layer : this.layers) {
            if (layer.onMapClick(latLng)) {
                break;
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        for (MapLayer layer : this.layers) {
            if (layer.onMapLongClick(latLng)) {
                break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Set before the layers get the map, so the following camera idle can attach
        // TerraceGeometry.
        this.mapReadyPending = true;
        setupMap(googleMap);
        for (MapLayer layer : this.layers) {
            layer.onMapReady(googleMap);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (MapLayer layer : this.layers) {
            if (layer.onMarkerClick(marker)) {
                break;
            }
        }
        // Returning true tells the map the click was consumed, so its default marker behaviour
        // does not run even when no layer handled it.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location listening stops before the layers pause, so no fix reaches a paused layer.
        unregisterLocation();
        for (MapLayer layer : this.layers) {
            layer.onPause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        startLocationRequests();
        for (MapLayer layer : this.layers) {
            layer.onResume();
        }
    }

    @Override
    public LegendItem getPlotById(long focusPlotId) {
        return this.plotStore.getPlotById(focusPlotId);
    }

    @Override
    public void maybeRefresh() {
        // Showing all side-bar items happens only while a refresh is pending; onNoRefresh clears
        // the flag.
        if (this.needsRefresh) {
            controlsManager.showAllItems();
        }
    }

    /**
     * Sorts the layer like insertLayerByZIndex, then runs the same attach and init steps as
     * onCreate. If the map is already there, it also calls onMapReady at once, so a layer added
     * late still receives the map.
     */
    @Override
    public void addLayer(MapLayer layer) {
        synchronized (layers) {
            int index = 0;
            for (MapLayer layerObj : this.layers) {
                if (layerObj.getZIndex() > layer.getZIndex()) {
                    break;
                }
                index++;
            }
            this.layers.add(index, layer);
            layer.attach(this, parentLayout);
            layer.onLayersInit();
            if (map != null) {
                layer.onMapReady(map);
            }
        }
    }


    @Override
    public void restoreCamera() {
        restoreLastLocation = true;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // A saved latitude of exactly 0 is treated as nothing saved, so the plot layer centres the
        // map instead.
        double lat = Double.parseDouble(prefs.getString("lat", "0"));
        if (lat != 0) {
            double lon = Double.parseDouble(prefs.getString("lon", "0"));
            // Without a saved zoom, the map's minimum zoom is used.
            float zoom = prefs.getFloat("zoom", map.getMinZoomLevel());
            float bearing = prefs.getFloat("bear", 0f);
            CameraPosition cp = CameraPosition.builder().target(
                    new LatLng(lat, lon)).zoom(zoom).bearing(bearing).build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        } else {
            refreshPlotLayer();
        }
    }

    @Override
    public void setPendingBounds(LatLngBounds latLngBounds) {
        this.pendingBounds = latLngBounds;
    }

    @Override
    public void onHostReset() {
        clearActionBar();
    }

    @Override
    public void onMapHidden(boolean hidden) {
    }

    @Override
    public void notifyLayerRemoved(MapLayer layer) {
        // The changed layer itself is skipped; every other layer is told.
        for (MapLayer other : this.layers) {
            if (other != layer) {
                other.detachLayer(layer);
            }
        }
    }

    @Override
    public void notifyLayerAdded(MapLayer layer) {
        for (MapLayer other : this.layers) {
            if (other != layer) {
                other.attachLayer(layer);
            }
        }
    }

    @Override
    public void requestRefresh() {
        // Sets the flag and applies it at once; a later onNoRefresh undoes it.
        this.needsRefresh = true;
        maybeRefresh();
    }

    public void addLayerIfAbsent(final MapLayer layerToAdd) {

        // The check and the add run together on the UI thread, so a layer of the same class added
        // from another posted call is seen. Matching is by exact class, so a subclass instance
        // counts as absent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean found = false;
                for (MapLayer layer : layers) {
                    if (layer.getClass() == layerToAdd.getClass()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addLayer(layerToAdd);
                }
            }
        });
    }

    @Override
    public void processPendingOps() {
        // Lets layers apply queued paths, bounds or camera restore without waiting for the next
        // camera idle.
        processPendingCamera();
    }
}
