package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.FrameLayout;

import app.base.LocationPermissionActivity;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.gis.actionbar.BottomBarItem;
import com.welretix.tms.droid.tasker.model.LegendItem;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;

/**
 * Services a map screen gives its layers: the map, the overlay container, panels, action bar items
 * and the legend data that TaskLayer searches.
 */
public interface LayerHost {

    boolean isLocked();

	MapLayer findLayer(String name);
	
	/**
	 * TaskLayer registers when its search bar is built and unregisters on cancel or close. Both
	 * can happen more than once for one layer.
	 */
	void registerLayer(MapLayer layer);

	void unregisterLayer(MapLayer layer);
	
	void setTitle(int titleId);
	
	GoogleMap getMap();

	FrameLayout getContainer();
	
	void hideOverlay();
	void showOverlay();
	void clearOverlays();
	void restoreState();
	void setCameraMode(int mode);
	void addLayer(MapLayer layer);
	void removeLayer(MapLayer layer);
	
	void setMapGesturesEnabled(boolean enabled);
	
	void dismissOverlay();
    
	void refreshMap();
	
	void showPanel();
	void forceHidePanel();
	void releaseFocus();
	void hideSearch();
	void collapse();
	void setScrollEnabled(boolean enabled);
	
	ActionBarItem addBackAction(ActionListener listener);
	ActionBarItem addCancelAction(ActionListener listener);
	ActionBarItem addIconItem(int textId, int descriptionId, int iconId, ActionListener listener);
	ActionBarItem addTextItem(int textId, int descriptionId, int backgroundId, int foregroundColorId,
			ActionListener listener);
	ActionBarItem addBadgeItem(int text, int descriptionId, int iconId, ActionListener listener);
	
	void selectBarItem(BottomBarItem item);
	void setBarItemSelected(BottomBarItem item, boolean selected);

	void removeBarItem(BottomBarItem item);
	
	Resources getResources();
	
	void attachLayers();

	CameraPosition getCameraPosition();
	
	void setCameraBounds(LatLngBounds bounds);
	void resetLayers();
	/**
	 * TaskLayer uses this to run work after the current call returns, as in onViewReady.
	 */
	void post(Runnable runnable);

	LocationPermissionActivity getActivity();
	Projection getProjection();
	boolean isPaused();

	void hideKeyboard();
	Intent getIntent();


	LegendItem getSelectedItem();

	LegendItem getItemById(long id);

	/**
	 * TaskLayer accepts null or empty arrays from these and then adds no search source for them.
	 */
	LegendItem[] getItems();
    LegendItem[] getNearbyItems();

	MapObjectGroup[] getGroups();
    void setGroups(MapObjectGroup[] result);

    void restoreView();
}
