package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.FrameLayout;

import app.base.LocationPermissionActivity;
import core.common.ui.refresh.RefreshController;
import core.common.ui.refresh.RefreshHost;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.gis.actionbar.BottomBarItem;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;

import gps.core.track.fix.LayerEvent;

/**
 * Services a map screen gives its layers: the map, the overlay container, panels, action bar items
 * and the legend data that TaskLayer searches.
 * Older names the layers still call are defaults that delegate to the host's own names; the search
 * hooks that have no host behaviour do nothing.
 */
public interface LayerHost extends RefreshController.Listener, RefreshHost.Listener {

	MapLayer findLayer(String name);
	
	/**
	 * TaskLayer registers when its search bar is built and unregisters on cancel or close. Both
	 * can happen more than once for one layer.
	 */
	default void registerLayer(MapLayer layer) {
	}

	default void unregisterLayer(MapLayer layer) {
	}
	
	void setTitle(int titleId);
	
	GoogleMap getMap();

	default FrameLayout getContainer() {
		return getParentLayout();
	}

	FrameLayout getParentLayout();

	void addLayer(MapLayer layer);
	void removeLayer(MapLayer layer);
	
	default void dismissOverlay() {
	}
	
	default void showPanel() {
		showControls();
	}
	default void releaseFocus() {
	}

	void showControls();
	void hideControls();
	void refreshControls();
	void selectControl(int controlId);

	/** Shows the control of the id as selected. */
	default void setControlMode(int controlId) {
		selectControl(controlId);
	}

	/** Shows no control as selected. */
	default void deselectButton(int controlId) {
		selectControl(-1);
	}
	void setControlsVisible(boolean visible);
	void clearLayerFilter();

	ActionBarItem addBackAction(ActionListener listener);
	ActionBarItem addCancelAction(ActionListener listener);

	/** A side-bar button; selectedIconId is shown while it is selected. */
	ActionBarItem addControlView(int id, int iconId, int selectedIconId, ActionListener listener);
	/** A side-bar button at the given position. */
	ActionBarItem createOverlayView(int position, int id, int iconId, int selectedIconId, ActionListener listener);
	/** A button in the bottom bar. */
	ActionBarItem addOverlayView(int id, int iconId, int selectedIconId, ActionListener listener);
	
	void onOverlayChanged(BottomBarItem item);
	void applyOverlay(BottomBarItem item, boolean enabled);
	void onOverlayRemoved(BottomBarItem item);
	
	Resources getResources();

	Resources getAppResources();
	
	void onLayersInit();
	void onLayersDetached();
	void notifyLayerAdded(MapLayer layer);
	void notifyLayerRemoved(MapLayer layer);
	/** Every layer's onRemoved: the screen is the layers' again. */
	void notifyLayersStart();
	/** Every layer's onShown: another layer has taken the screen. */
	void notifyLayersResume();
	/** Every layer's setSelected. */
	void setLayersActive(boolean selected);
	void dispatchLocation(LayerEvent event);

	CameraPosition getCameraPosition();
	
	void setPendingBounds(LatLngBounds bounds);

	void onHostReset();
	void onMapHidden(boolean hidden);
	void processPendingOps();
	boolean isTouchActive();

	/**
	 * True while the user moves the map, so a layer following the location lets go.
	 */
	default boolean isFollowMode() {
		return isTouchActive();
	}
	void disableLocationRestore();

	/**
	 * TaskLayer uses this to run work after the current call returns, as in onViewReady.
	 */
	default void post(Runnable runnable) {
		postToUiThread(runnable);
	}

	void postToUiThread(Runnable runnable);

	default LocationPermissionActivity getActivity() {
		return getMapHost();
	}

	LocationPermissionActivity getMapHost();

	Projection getProjection();

	default void hideKeyboard() {
	}
	Intent getIntent();

	Intent getLaunchIntent();

	/**
	 * TaskLayer accepts null or empty arrays from these and then adds no search source for them.
	 */
	default LegendItem[] getItems() {
		return getTraps();
	}
    default LegendItem[] getNearbyItems() {
		return getSensors();
	}

	default MapObjectGroup[] getGroups() {
		return getPlotFeatures();
	}

	LegendItem getCurrentPlot();
	LegendItem getPlotById(long id);
	/** Sensors. */
	LegendItem[] getSensors();
	/** Traps. */
	LegendItem[] getTraps();
	/** Plots. */
	MapObjectGroup[] getPlotFeatures();
	void setPlotFeatures(MapObjectGroup[] plots);
	boolean isShowAllPlots();
	void restoreCamera();
}
