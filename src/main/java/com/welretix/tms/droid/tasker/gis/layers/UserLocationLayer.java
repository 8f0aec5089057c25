/*
 * A map layer that overlays a location button and, during navigation, a cancel button on the map,
 * and passes each position fix to a route layer. Fixes enter through onLayerEvent, which drops
 * near-duplicates, stores the coordinates, pans the camera while following is on and pushes the
 * position into the NavigationRouteLayer. attach must run first because it creates the location
 * button. isBlocking creates the route layer on demand, and onShown and onRemoved use it without a
 * null check. A long press drops a destination marker, and tapping that marker starts navigation;
 * the cancel button or the side-bar item ends it and notifies the listeners.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.ImageViewButton;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.layers.terrace.NavigationCallback;
import com.welretix.tms.droid.tasker.gis.layers.terrace.layer.NavigationRouteLayer;
import com.welretix.tms.droid.tasker.gis.layers.terrace.markers.MarkerTagger;
import com.welretix.tms.droid.tasker.styles.RouteStyle;
import app.resource.DimenIds;
import app.resource.util.BitmapUtils;
import gps.core.track.fix.LayerEvent;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UserLocationLayer
        extends BaseMapLayer
        implements ActionListener, NavigationCallback
{
    /**
     * Listeners hear onNavigationBegin on every startNavigation call, before the route starts.
     * They hear onNavigationEnd whenever navigation is cancelled through the cancel button or the
     * side-bar item.
     */
    public interface NavigationListener
    {
        void onNavigationBegin();

        void onNavigationEnd();
    }

    /**
     * Created in attach and null before it; stopFollowing, setActive and layoutLocationButton
     * dereference it.
     */
    private ImageViewButton locationButton;
    /**
     * Null until the first startNavigation, and replaced each time navigation starts while none is
     * active; the try blocks in setActive catch the exception it throws while still null.
     */
    private ImageViewButton navigationCancelButton;
    /**
     * Set by setActive; startNavigation and attach read it to choose a button's vertical position.
     */
    public boolean alternateLayout = false;

    private final int userLocationButtonId = ViewIds.user_location_side_bar_button_id;
    private final int navigationButtonId = ViewIds.navigation_side_bar_button_id;

    private NavigationRouteLayer navigationLayer;

    /**
     * Starts at 0, so the first camera move at any nonzero zoom triggers a refresh.
     */
    private float currentZoom;
    /**
     * Handed to the NavigationRouteLayer when isBlocking creates it.
     */
    private float zIndex = 9;

    private boolean followingLocation;
    /**
     * Integer.MIN_VALUE marks "no fix yet"; onLayerEvent(null) returns early while latitude still
     * holds it.
     */
    private double latitude = Integer.MIN_VALUE;
    private double longitude = Integer.MIN_VALUE;
    private float heading = (float)Short.MIN_VALUE * 65536;
    /**
     * Set the first time a fix reaches the route layer; startFollowingLocation does nothing until
     * then.
     */
    private boolean initialFixReceived = false;
    /**
     * A HashSet, so a listener added twice is notified once, in no fixed order.
     */
    private Set<NavigationListener> navigationListeners = new HashSet<>();
    private boolean navigationActive;
    private boolean rightToLeft;
    /**
     * Reset in isBlocking, so onCameraMove samples the host's follow mode only on the first move
     * after each reset.
     */
    private boolean cameraMoveStarted;
    private boolean autoFollow;
    /**
     * True exactly while destinationMarker is non-null; both change together in
     * placeDestinationMarker and removeDestinationMarker.
     */
    private boolean destinationMarkerShown;
    private Marker destinationMarker;
    private boolean longPressDisabled = false;
    private NavigationCallback navigationCallback;
    /**
     * Bound to the main looper, so retries run on the main thread whichever thread scheduled them.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can cancel the pending retry by identity.
     */
    private final Runnable retryRefresh = new Runnable()
    {
        @Override
        public void run()
        {
            onLayerEvent(null);
        }
    };

    /**
     * Acts only while following, restoring the unselected icon; the matching selected icon is set
     * in startFollowingLocation.
     */
    private void stopFollowing()
    {
        if (followingLocation)
        {
            followingLocation = false;

            locationButton.setIcons(DrawableRes.ic_current_location, DrawableRes.ic_current_location);
        }
    }

    /**
     * Only one destination marker exists at a time: any previous one is removed and the callback
     * is told to drop its destination before the new one is added.
     */
    private void placeDestinationMarker(LatLng position)
    {
        removeDestinationMarker();

        if (navigationCallback != null)
            navigationCallback.clearDestination();

        destinationMarkerShown = true;

        MarkerOptions options = new MarkerOptions();

        options.position(position);

        int markerIconSize = layerHost.getResources().getDimensionPixelSize(DimenRes.navigation__destination_marker_icon_size);

        // The drawable is scaled to a square of the configured marker size.
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.getScaledBitmap(DrawableRes.map_navigation_on_map_button, markerIconSize, markerIconSize)));

        destinationMarker = googleMap.addMarker(options);

        MarkerTagger.tag(destinationMarker);

        // onMarkerClick recognises this layer's marker by comparing its tag with this instance.
        destinationMarker.setTag(this);
    }

    /**
     * The side-bar path: the location id toggles following exactly as the button click does, and
     * the navigation id runs the same cancel steps as the cancel button's listener, plus
     * deselecting the side-bar button.
     */
    @Override
    public void onItemAction(ActionBarItem item, int id)
    {
        if (id == userLocationButtonId)
        {
            if (followingLocation)
            {
                stopFollowing();
            }
            else
            {
                startFollowingLocation();
            }
        }
        else if (id == navigationButtonId)
        {
            navigationLayer.clear();

            if (navigationCallback != null)
                navigationCallback.onNavigationCancel();

            layerHost.deselectButton(id);

            navigationActive = false;

            layerHost.getContainer().removeView(navigationCancelButton);

            for (NavigationListener listener : navigationListeners)
                listener.onNavigationEnd();
        }
    }

    /**
     * Both branches give the location button the same Y; only the cancel button's height differs.
     * sbHeight adds the status bar and navigation bar heights, each 0 when its system resource is
     * missing. Example with containerHeight 1920, sbHeight 200, tabHeight 150, buttonSize 120 and
     * padding 8: the location button sits at 1920-200-150+60 = 1630, and the cancel button at 1218
     * when active or 1386 when not.
     */
    @Override
    public void setActive(boolean active)
    {
        int buttonSize = layerHost.getActivity().getResources().getDimensionPixelSize(DimenRes.side_button_size);

        int tabHeight = layerHost.getActivity().getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        layerHost.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int containerHeight = displayMetrics.heightPixels;
        int sbHeight = 0;
        int statusBarHeightId = layerHost.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0)
            sbHeight = layerHost.getActivity().getResources().getDimensionPixelSize(statusBarHeightId);

        int navBarHeightId = layerHost.getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (navBarHeightId > 0)
            sbHeight += layerHost.getActivity().getResources().getDimensionPixelSize(navBarHeightId);

        int padding = layerHost.getActivity().getResources().getDimensionPixelSize(DimenRes.min_padding);

        if (active)
        {
            alternateLayout = true;

            locationButton.setY(containerHeight - sbHeight - tabHeight + buttonSize * 0.5f);

            // Before the first navigation the cancel button is null; the exception is printed and
            // the layout carries on.
            try
            {
                navigationCancelButton.setY(containerHeight - sbHeight - tabHeight - padding * 14 - buttonSize * 2);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            alternateLayout = false;

            locationButton.setY(containerHeight - sbHeight - tabHeight + buttonSize * 0.5f);

            try
            {
                navigationCancelButton.setY(containerHeight - padding * 8 - sbHeight - tabHeight - buttonSize);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public String getZIndexKey()
    {
        return "user_location_layer_zindex";
    }

    /**
     * A null event is a refresh request that reuses the stored position; a non-null event is a new
     * fix.
     */
    @Override
    public void onLayerEvent(LayerEvent event)
    {
        double lastLatitude = latitude;

        if (event != null)
        {
            // A fix within 0.000001 degrees of the stored one on both axes is dropped completely,
            // heading included; for example 52.0000000 followed by 52.0000004 is skipped if the
            // longitude also barely moved.
            if (Math.abs(lastLatitude - event.getLatitude()) < 0.000001)
            {
                if (Math.abs(longitude - event.getLongitude()) < 0.000001)
                    return;
            }

            latitude = event.getLatitude();
            longitude = event.getLongitude();
            heading = event.getHeading();

            final LatLng position = new LatLng(latitude, longitude);

            // Posted to the host, so followingLocation is checked when the runnable runs. Heading
            // is read from the field at that time, so a later fix may supply it, while position is
            // captured now.
            layerHost.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (followingLocation)
                        animateToPosition(position, heading);
                }
            });
        }
        else
        {
            // A refresh before any fix returns here without scheduling a retry.
            if (lastLatitude == Integer.MIN_VALUE)
                return;
        }

        if ((googleMap != null) && (navigationLayer != null))
        {
            final LatLng position = new LatLng(latitude, longitude);

            // The route layer gets the position now; showing it is posted to the host.
            navigationLayer.update(position);

            layerHost.post(new Runnable()
            {
                @Override
                public void run()
                {
                    navigationLayer.show();
                }
            });

            // Runs once, on the first pass that reaches the route layer, and resets the location
            // button into its usable state.
            if (!initialFixReceived)
            {
                locationButton.reset();

                locationButton.setIcons(DrawableRes.ic_current_location, DrawableRes.ic_current_location);

                initialFixReceived = true;
            }
        }
        else
        {
            // With no map or route layer yet, the same refresh is retried one second later. It
            // keeps retrying until both exist or the layer is released.
            refreshAfterDelay();
        }
    }

    /**
     * The pending retry is cancelled so it cannot run on a released layer; the route layer is
     * nulled so a later isBlocking builds a new one.
     */
    @Override
    public void release()
    {
        super.release();

        retryHandler.removeCallbacks(retryRefresh);

        if (navigationLayer != null)
        {
            navigationLayer.release();
            navigationLayer = null;
        }
    }

    public void addNavigationListener(NavigationListener listener)
    {
        navigationListeners.add(listener);
    }

    /**
     * Removing this layer shows the route layer, and showing this layer hides it (see onShown).
     */
    @Override
    public void onRemoved()
    {
        navigationLayer.show();
    }

    public double getLatitude()
    {
        return latitude;
    }

    @Override
    public void onShown()
    {
        navigationLayer.hide();
    }

    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public float getZIndex()
    {
        return zIndex;
    }

    /**
     * Runs the cancel button's click listener; does nothing before the first navigation has
     * created the button.
     */
    public void triggerNavigationCancel()
    {
        if (navigationCancelButton != null)
            navigationCancelButton.callOnClick();
    }

    /**
     * Called with true once navigation starts from the marker, and with false whenever a
     * destination marker is removed. With the figures from setActive, raised gives
     * 1920-200-150-64-240 = 1266, and lowered gives 1630.
     */
    public void layoutLocationButton(boolean raised)
    {
        int buttonSize = layerHost.getActivity().getResources().getDimensionPixelSize(DimenRes.side_button_size);

        int tabHeight = layerHost.getActivity().getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        layerHost.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int containerHeight = displayMetrics.heightPixels;
        int sbHeight = 0;
        int statusBarHeightId = layerHost.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0)
            sbHeight = layerHost.getActivity().getResources().getDimensionPixelSize(statusBarHeightId);

        int navBarHeightId = layerHost.getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (navBarHeightId > 0)
            sbHeight += layerHost.getActivity().getResources().getDimensionPixelSize(navBarHeightId);

        int padding = layerHost.getActivity().getResources().getDimensionPixelSize(DimenRes.min_padding);

        if (raised)
        {
            locationButton.setY(containerHeight - sbHeight - tabHeight - padding * 8 - buttonSize * 2);
        }
        else
        {
            locationButton.setY(containerHeight - sbHeight - tabHeight + buttonSize * 0.5f);
        }
    }

    public void setLocationButtonVisible(boolean visible)
    {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        locationButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLongPressDisabled(boolean longPressDisabled)
    {
        this.longPressDisabled = longPressDisabled;
    }

    /**
     * Returns this layer itself, typed as a NavigationCallback.
     */
    public NavigationCallback setNavigationCallback(NavigationCallback navigationCallback)
    {
        this.navigationCallback = navigationCallback;
        return this;
    }

    /**
     * Listeners and the route layer are notified on every call, but the cancel button is built
     * only when no navigation is active. A repeated call therefore restarts the route without
     * adding a second button.
     */
    public void startNavigation(LatLng destination, boolean draw)
    {
        for (NavigationListener listener : navigationListeners)
            listener.onNavigationBegin();

        navigationLayer.start(destination, draw);

        if (!navigationActive)
        {
            navigationActive = true;

            int navigationIcon = DrawableRes.map_navigation_side_bar_cancel_button;

            int sbHeight = 0;

            int padding = layerHost.getActivity().getResources().getDimensionPixelSize(DimenRes.min_padding);

            int tabHeight = layerHost.getActivity().getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            layerHost.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int containerHeight = displayMetrics.heightPixels;
            int containerWidth = displayMetrics.widthPixels;

            int statusBarHeightId = layerHost.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (statusBarHeightId > 0)
                sbHeight = layerHost.getActivity().getResources().getDimensionPixelSize(statusBarHeightId);

            int navBarHeightId = layerHost.getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");

            if (navBarHeightId > 0)
                sbHeight += layerHost.getActivity().getResources().getDimensionPixelSize(navBarHeightId);

            int buttonSize = layerHost.getActivity().getResources().getDimensionPixelSize(DimenRes.side_button_size);

            navigationCancelButton = new ImageViewButton(layerHost.getActivity(), navigationIcon, -1);
            navigationCancelButton.
                    setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));

            // Mirrors the location button: left edge in right-to-left locales, right edge
            // otherwise.
            if (rightToLeft)
                navigationCancelButton.setX(padding * 2);
            else
                navigationCancelButton.setX(containerWidth - padding * 2 - buttonSize);

            if (alternateLayout)
            {
                navigationCancelButton.setY(containerHeight - sbHeight - tabHeight - padding * 14 - buttonSize * 2);
            }
            else
            {
                navigationCancelButton.setY(containerHeight - padding * 8 - sbHeight - tabHeight - buttonSize * 2);
            }

            navigationCancelButton.setTintWithColorId(ColorRes.transparent_gray);

            layerHost.getContainer().addView(navigationCancelButton);

            // Same cancel steps as the navigation branch of onItemAction, without the side-bar
            // deselect.
            navigationCancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    navigationLayer.clear();

                    if (navigationCallback != null)
                        navigationCallback.onNavigationCancel();

                    navigationActive = false;

                    layerHost.getContainer().removeView(navigationCancelButton);

                    for (NavigationListener listener : navigationListeners)
                        listener.onNavigationEnd();
                }
            });
        }
    }

    /**
     * On the first move after isBlocking, the host's follow mode is sampled; when it is on, local
     * following is switched off.
     */
    @Override
    public void onCameraMove()
    {
        if (!cameraMoveStarted)
        {
            cameraMoveStarted = true;

            autoFollow = layerHost.isFollowMode();

            if (autoFollow)
            {
                if (followingLocation)
                {
                    stopFollowing();
                }
            }
        }

        CameraPosition position = layerHost.getCameraPosition();

        // A zoom change re-runs onLayerEvent(null), pushing the stored position to the route layer
        // again.
        if (currentZoom != position.zoom)
        {
            onLayerEvent(null);

            currentZoom = position.zoom;
        }
    }

    /**
     * Any map tap dismisses a shown destination marker, then defers to the base handling.
     */
    @Override
    public boolean onMapClick(LatLng position)
    {
        if (destinationMarkerShown)
            removeDestinationMarker();

        return super.onMapClick(position);
    }

    @Override
    public boolean onMapLongClick(LatLng position)
    {
        // When disabled, the long press returns false and skips both the marker and the base
        // handling.
        if (longPressDisabled)
            return false;

        placeDestinationMarker(position);

        return super.onMapLongClick(position);
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        super.onMapReady(map);
    }

    /**
     * Only the marker whose tag is this layer is handled here; all others go to the base class.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        if (marker.getTag() == this)
        {
            removeDestinationMarker();

            if (navigationCallback != null)
                navigationCallback.onNavigationStart();

            startNavigation(marker.getPosition(), true);

            // removeDestinationMarker has just lowered the location button, so raising it must
            // come after.
            layoutLocationButton(true);

            return true;
        }

        return super.onMarkerClick(marker);
    }

    /**
     * Ignored until the first fix has reached the route layer; otherwise it selects the icon and
     * pans to the stored position.
     */
    public void startFollowingLocation()
    {
        if (initialFixReceived)
        {
            followingLocation = true;

            locationButton.setIcons(DrawableRes.ic_current_location_selected, DrawableRes.ic_current_location_selected);

            panTo(new LatLng(latitude, longitude));
        }
    }

    /**
     * As a NavigationCallback, this layer ignores start and cancel notifications.
     */
    @Override
    public void onNavigationStart()
    {
    }

    @Override
    public void onNavigationCancel()
    {
    }

    @Override
    public void setZIndex(float zIndex)
    {
        this.zIndex = zIndex;
    }

    /**
     * Besides answering the base query, this resets the camera-move flag, creates the route layer
     * on first use and refreshes it with the stored position.
     */
    @Override
    public boolean isBlocking()
    {
        cameraMoveStarted = false;

        if (navigationLayer == null)
            navigationLayer = new NavigationRouteLayer(layerHost, zIndex, new RouteStyle());

        onLayerEvent(null);

        return super.isBlocking();
    }

    @Override
    public void clearDestination()
    {
        removeDestinationMarker();
    }

    /**
     * Removing a marker also lowers the location button; without a marker, nothing changes.
     */
    private void removeDestinationMarker()
    {
        if (destinationMarker != null)
        {
            destinationMarkerShown = false;

            destinationMarker.remove();
            destinationMarker = null;

            layoutLocationButton(false);
        }
    }

    private void refreshAfterDelay()
    {
        // The retry runs on the main thread, where the button and the route may be touched. A
        // pending retry is replaced, so only one is ever waiting.
        retryHandler.removeCallbacks(retryRefresh);
        retryHandler.postDelayed(retryRefresh, 1000);
    }

    /**
     * Creates and places the location button; the methods above that touch it need this to have
     * run. Direction is read from the default locale on API 17 and up and assumed left-to-right
     * below that. With the figures from setActive, the lowered position is 1630, and in the
     * alternate layout it is 1920-64-200-300-120 = 1236.
     */
    @Override
    public void attach(LayerHost owner, FrameLayout container)
    {
        super.attach(owner, container);

        int locationButtonIcon = DrawableRes.ic_current_location;

        int tabHeight = owner.getActivity().getResources().getDimensionPixelSize(DimenIds.tabs_manager_height);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int containerHeight = displayMetrics.heightPixels;
        int containerWidth = displayMetrics.widthPixels;

        int sbHeight = 0;
        int statusBarHeightId = owner.getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId > 0)
            sbHeight = owner.getActivity().getResources().getDimensionPixelSize(statusBarHeightId);

        int navBarHeightId = owner.getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (navBarHeightId > 0)
            sbHeight += owner.getActivity().getResources().getDimensionPixelSize(navBarHeightId);

        int padding = owner.getActivity().getResources().getDimensionPixelSize(DimenRes.min_padding);
        int buttonSize = owner.getActivity().getResources().getDimensionPixelSize(DimenRes.side_button_size);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            rightToLeft = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        else
            rightToLeft = false;

        locationButton = new ImageViewButton(owner.getActivity(), locationButtonIcon, -1);
        locationButton.
                setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));

        // In right-to-left locales the button sits as far from the left edge as it otherwise
        // sits from the right edge.
        if (rightToLeft)
            locationButton.setX(padding * 2);
        else
            locationButton.setX(containerWidth - padding * 2 - buttonSize);

        if (alternateLayout)
        {
            locationButton.setY(containerHeight - padding * 8 - sbHeight - tabHeight * 2 - buttonSize);
        }
        else
        {
            locationButton.setY(containerHeight - sbHeight - tabHeight + buttonSize * 0.5f);
        }

        locationButton.setTintWithColorId(ColorRes.transparent_gray);

        owner.getContainer().addView(locationButton);

        locationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (followingLocation)
                {
                    stopFollowing();
                }
                else
                {
                    startFollowingLocation();
                }
            }
        });
    }
}
