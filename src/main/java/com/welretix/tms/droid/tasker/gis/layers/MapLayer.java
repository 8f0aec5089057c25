/*
 * The contract between a map screen and each of its layers. The host hands a layer its map
 * container through attach and calls onLayersInit once all layers are attached. It then forwards
 * map clicks, marker, circle and ground overlay clicks, camera moves, activity results and layer
 * events to the layer. Each layer keeps its own z-index under the key that getZIndexKey returns.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.Circle;
import com.google.android.m4b.maps.model.GroundOverlay;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import gps.core.track.fix.LayerEvent;

public interface MapLayer {

	void initButton();

	void attachLayer(MapLayer layer);

	void detachLayer(MapLayer layer);

	boolean isBlocking();
	
	void attach(LayerHost host, FrameLayout container);

	/**
	 * Called once every layer of the host is attached, so a layer can find the others.
	 */
	void onLayersInit();

	void onResume();
	void onPause();
	
	boolean onMapClick(LatLng point);

	boolean onMarkerClick(Marker marker);

	boolean onMapLongClick(LatLng point);
	
	void onMapReady(GoogleMap googleMap);

	boolean onGroundOverlayClick(GroundOverlay groundOverlay);
	
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
	
	void setDefaultZoom(float zoom);
	
	void setActive(boolean active);
	
	/**
	 * TaskLayer returns a fixed string here; the float value is held separately through getZIndex
	 * and setZIndex.
	 */
	String getZIndexKey();
	
	float getZIndex();
	
	void setZIndex(float zIndex);
	
	void release();
	
	void onRemoved();

	boolean tryClose();
	
	void hide();

	void show();
	
	void onCameraMove();
	
	void setSelected(boolean selected);

	void onLayerEvent(LayerEvent event);

	void onShown();
	void onViewReady();

	boolean onCircleClick(Circle circle);
}
