/*
 * Supplies default behaviour for every MapLayer callback, plus camera helpers that subclasses
 * share. attach stores the host and container and applies a z-index, onMapReady stores the map,
 * and release clears all three. Most camera helpers post a Runnable through
 * layerHost.postToUiThread, and that Runnable calls animateCamera on the stored map, so attach and
 * onMapReady must both have run before any helper is used. animateToPosition is the exception: it
 * calls the map on the caller's thread. The default event handlers do nothing, and those that
 * return a boolean return false.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import app.resource.util.BitmapUtils;
import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.Circle;
import com.google.android.m4b.maps.model.GroundOverlay;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.welretix.tms.droid.tasker.gis.layers.terrace.layer.MapZoomLevels;
import gps.core.track.fix.LayerEvent;

public abstract class BaseMapLayer implements MapLayer {

    /**
     * Set by attach and cleared by release. Every camera helper reads it, so calling one before
     * attach or after release throws a NullPointerException.
     */
    protected LayerHost layerHost;
    /**
     * Set only in onMapReady. The posted Runnables read this field when they run, not when they
     * are posted.
     */
    protected GoogleMap googleMap;
    protected FrameLayout container;

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Stores the host and container, then applies the z-index passed through the launch intent.
     */
    @Override
    public void attach(LayerHost layerHost, FrameLayout container) {
        this.layerHost = layerHost;
        this.container = container;
        float defaultZIndex = getZIndex();
        // A float extra stored under the subclass's getZIndexKey overrides the subclass's own
        // default. For example, SideNavigationLayer defaults to -1, and an intent extra of 5.0
        // makes its z-index 5.0.
        float zIndex = layerHost.getLaunchIntent().getFloatExtra(getZIndexKey(), defaultZIndex);
        setZIndex(zIndex);
    }

    /**
     * Every layer is attached now: the layer adds its buttons.
     */
    @Override
    public void onLayersInit() {
        // Subclasses add their control views by overriding initButton, which this default calls.
        initButton();
    }

    @Override
    public void initButton() {
    }

    @Override
    public void show() {
    }

    @Override
    public boolean tryClose() {
        return false;
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onMapLongClick(final LatLng latLng) {
        return false;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void setDefaultZoom(float zoom) {
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public boolean onCircleClick(Circle circle) {
        return false;
    }

    @Override
    public void setSelected(boolean isSelected) {
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onRemoved() {
    }

    @Override
    public boolean onGroundOverlayClick(GroundOverlay groundOverlay) {
        return false;
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void attachLayer(MapLayer layer) {
    }

    @Override
    public void detachLayer(MapLayer layer) {
    }

    @Override
    public boolean onMapClick(LatLng latLng) {
        return false;
    }

    /**
     * Does nothing by default.
     *
     * @param event layer event
     */
    @Override
    public void onLayerEvent(LayerEvent event) {

    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void release() {
        // Subclasses that override release call this first and may still touch their own views
        // afterwards, but not the host or the map.
        this.layerHost = null;
        this.googleMap = null;
        this.container = null;
    }

    protected void animateToPosition(LatLng latLng, float animationBearing) {
        // Keeps the host's current zoom and tilt and changes only the target and bearing. It runs
        // directly on the calling thread instead of posting.
        CameraPosition position = new CameraPosition(latLng, layerHost.getCameraPosition().zoom, layerHost.getCameraPosition().tilt, animationBearing);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    protected void panTo(final LatLng latLng) {
        layerHost.postToUiThread(new Runnable() {
            @Override
            public void run() {
                // newLatLng moves only the centre, so the zoom, tilt and bearing stay as they are.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });
    }

    public int animateBoundsPadded(LatLngBounds bounds, int padding) {
        animateBounds(bounds, padding, null);
        // Returns the padding it was given, unchanged; passing 40 returns 40. The animation itself
        // runs later on the UI thread.
        return padding;
    }

    public int animateBounds(final LatLngBounds bounds, final int padding, final GoogleMap.CancelableCallback callback) {
        layerHost.postToUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback overload is used only when a callback is given.
                if (callback != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding), callback);
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            }
        });
        return padding;
    }

    public CameraUpdate animateBoundsUpdate(LatLngBounds bounds, boolean padded, final GoogleMap.CancelableCallback callback) {
        // Padding is 90 converted with BitmapUtils.dpToPx, or 0 when not padded. The update is
        // returned before the posted animation runs.
        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padded ? BitmapUtils.dpToPx(90.0F) : 0);
        layerHost.postToUiThread(new Runnable() {
            @Override
            public void run() {
                googleMap.animateCamera(update, callback);
            }
        });
        return update;
    }

    public void fitBounds(final LatLngBounds bounds) {
        // Always asks for the zoom-out margin, so the padding is 10% of the screen width.
        fitBoundsWithMargin(bounds, true);
    }

    public void animateBoundsOrZoom(final LatLngBounds bounds, final int padding, final int zoom) {

        layerHost.postToUiThread(new Runnable() {
            @Override
            public void run() {

                CameraUpdate update;
                // A zoom of -1 means fit the bounds with padding. Any other value centres on
                // the bounds' centre at that zoom.
                if (zoom == -1) {
                    // With zoom 500 this branch is skipped; the camera centres on
                    // bounds.getCenter() at zoom 500, whatever the size of the bounds.
                    update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                } else {
                    update = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
                }

                googleMap.animateCamera(update);
            }
        });
    }

    protected void fitBoundsWithMargin(final LatLngBounds bounds, final boolean zoomOutIfNeeded) {
        // A bounds made of a single point has no extent to fit, so the camera centres on that
        // point at MapZoomLevels.SINGLE_POINT instead.
        if (bounds.northeast.equals(bounds.southwest)) {
            animateToZoom(bounds.southwest, MapZoomLevels.SINGLE_POINT);
        } else {
            layerHost.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    // The display metrics are read when the Runnable runs, so they reflect the
                    // screen width at that moment.
                    DisplayMetrics metrics = layerHost.getAppResources().getDisplayMetrics();
                    int padding = 0;
                    if (zoomOutIfNeeded) {
                        // The padding is applied on each side: a 1080 px wide screen gives 108 px.
                        // With zoomOutIfNeeded false it stays 0 and the bounds touch the map
                        // edges.
                        padding = (int) (metrics.widthPixels * 0.1f);
                    }
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            });
        }
    }

    protected void fitBoundsDefault(final LatLngBounds bounds) {
        if (bounds.northeast.equals(bounds.southwest)) {
            animateToZoom(bounds.southwest, MapZoomLevels.SINGLE_POINT);
        } else {
            layerHost.postToUiThread(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics metrics = layerHost.getAppResources().getDisplayMetrics();
                    // This gives twice the margin of fitBoundsWithMargin: a 1080 px wide screen
                    // gives 216 px.
                    int padding = (int) (metrics.widthPixels * 0.2f);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            });
        }
    }

    /**
     * Both fit helpers use this for single-point bounds. The position and zoom are captured when
     * the Runnable is built.
     */
    public void animateToZoom(final LatLng position, final float zoom) {

        layerHost.postToUiThread(new Runnable() {
            @Override
            public void run() {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
            }
        });
    }
}
