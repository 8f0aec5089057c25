/*
 * Wraps the platform GPS provider so that location updates and GNSS status are registered only
 * while at least one LayerHost or LocationCallback is attached, and removed once the last one
 * detaches. Each fix is matched against the user's plots, combined with the latest satellite
 * status and warm-up counters into a LocationFix, and then sent raw to hosts and as that fix to
 * callbacks. Platform callbacks arrive on the main looper. requestUpdates sets the interval and
 * distance used at the next registration and can force a re-registration.
 */
package lib.common.core.app;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.util.Logger;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.EventCodes;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;
import com.welretix.tms.droid.tasker.gis.LocationCallback;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.location.PlotPolygon;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;

import gps.core.track.fix.FixInfo;
import gps.core.track.fix.LayerEvent;
import gps.core.track.fix.LocationFix;
import infra.android.base.location.LocationRequestConfig;
import lib.common.geo.location.priority.LocationPriority;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one GPS service (TaskerApp's location manager, handler and provider). It asks the
 * device's GPS for fixes while a map host or a LocationCallback listens, and hands each fix on with
 * the user's plot it falls in (or the nearest one) and the tracking figures.
 */
public class LocationProvider implements LocationListener {

    /** Fixes after which the provider counts as warmed up. */
    private static final int WARMUP_TARGET = 3;

    private final LocationManager manager;
    /**
     * Listeners that receive the built LocationFix and the provider's enabled state.
     */
    private final ArrayList<LocationCallback> callbacks = new ArrayList<>();
    /**
     * Listeners that receive each raw fix.
     */
    private final ArrayList<LayerHost> hosts = new ArrayList<>();
    /**
     * One minute until requestUpdates sets another value.
     */
    private long interval = LocationRequestConfig.getIntervalFor(LocationRequestConfig.Priority.LOW);
    /**
     * Zero metres until requestUpdates sets another value.
     */
    private int minDistance;
    /**
     * True while updates and the GNSS callback are registered; it guards against registering twice
     * or removing when nothing is registered.
     */
    private boolean requesting;
    /**
     * Reset at each registration; the fix carries the time elapsed since then.
     */
    private long startTime;
    /**
     * Fixes received since the last registration, passed to LocationFix together with
     * WARMUP_TARGET.
     */
    private int updates;
    /**
     * Latest satellite status, or null until the first report; it is read when building each fix.
     */
    private GnssStatus gnssStatus;
    /**
     * Null before the first fix and after clear().
     */
    private LocationFix fix;
    /**
     * Changes only when a fix falls inside a plot, or through setCurrentLocation.
     */
    private String currentPlotId;

    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            gnssStatus = status;
        }
    };

    public LocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The host gets every fix through dispatchLocation until it is removed. */
    public void addListener(LayerHost host) {
        // Adding the same host twice has no effect.
        if (!hosts.contains(host)) {
            hosts.add(host);
        }
        // Registers with the platform if this is the first listener.
        updateRequests();
    }

    public void removeListener(LayerHost host) {
        // Stops updates when the last listener is removed.
        hosts.remove(host);
        updateRequests();
    }

    /**
     * Takes the config's interval and distance; restart renews a running request with them.
     */
    public void requestUpdates(LocationRequestConfig config, boolean restart) {
        // These values apply only at the next registration; without restart, a request already
        // running keeps its old interval and distance.
        interval = config.interval;
        minDistance = config.minDistance;
        if (restart && requesting) {
            // Dropping the request lets updateRequests below register again at once with the new
            // values, as long as someone is still listening.
            stopRequests();
        }
        updateRequests();
    }

    /**
     * The callback gets fixes and accuracy changes until stopped; with notifyNow it first gets the
     * current state.
     */
    public void start(LocationCallback callback, boolean notifyNow) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        updateRequests();
        if (notifyNow) {
            // The fix may still be null here if none has arrived yet.
            callback.update(fix, isEnabled());
        }
    }

    public void stop(LocationCallback callback) {
        callbacks.remove(callback);
        updateRequests();
    }

    /** Forgets the last fix (login: the new user's positions start afresh). */
    public void clear() {
        // Callbacks are not told; they see the change with the next fix.
        fix = null;
    }

    /** The last fix, null before any. */
    public LocationFix getFix(LocationPriority priority) {
        // The priority is ignored; there is only one fix.
        return fix;
    }

    /** Age of the sample in whole seconds. */
    public int getAgeSeconds(LayerEvent location) {
        // Whole seconds, truncated; the result is negative if the sample's timestamp is ahead of
        // the device clock.
        return (int) ((System.currentTimeMillis() - location.getTimestamp()) / 1000);
    }

    public boolean isEnabled() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void updateRequests() {
        // Updates are wanted while either list is non-empty.
        boolean wanted = !callbacks.isEmpty() || !hosts.isEmpty();
        if (wanted && !requesting) {
            try {
                // Delivery on the main looper means onLocationChanged and the list iterations run
                // on the main thread.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, minDistance, this,
                        Looper.getMainLooper());
                manager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
                requesting = true;
                startTime = System.currentTimeMillis();
                // The warm-up counters restart with each registration.
                updates = 0;
            } catch (SecurityException e) {
                // Without the location permission there are no fixes; the permission flow asks again.
                Logger.error(EventCodes.taskerLmStart, e);
            }
        } else if (!wanted && requesting) {
            // Requests stop only when nothing is listening.
            stopRequests();
        }
    }

    private void stopRequests() {
        manager.removeUpdates(this);
        manager.unregisterGnssStatusCallback(gnssCallback);
        // Cleared here so that the next updateRequests can register again.
        requesting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Counts fixes since the last registration.
        updates++;
        LayerEvent event = new LayerEvent(location);
        // The plot the fix falls in, else the one whose centre is nearest.
        MapObjectGroup nearest = null;
        boolean inside = false;
        float[] distance = new float[1];
        double best = 0;
        // The plot list is read anew for every fix.
        for (MapObjectGroup plot : new PlotStore(true, -1).getPlotFeatures()) {
            // Plots without bounds can be neither inside nor nearest.
            if (plot.bounds == null) {
                continue;
            }
            boolean in = contains(plot, event);
            // Distance in metres to the centre of the plot's bounds.
            Location.distanceBetween(event.getLatitude(), event.getLongitude(), plot.bounds.getCenter().latitude,
                    plot.bounds.getCenter().longitude, distance);
            // A plot wins if it is the first candidate, if it contains the fix while the current
            // best does not, or if both are equally inside or outside and it is nearer; a plot 300
            // m away that contains the fix beats one 50 m away that does not.
            if (nearest == null || in && !inside || in == inside && distance[0] < best) {
                nearest = plot;
                inside = in;
                best = distance[0];
            }
        }
        if (inside) {
            // A fix outside every plot leaves the previous id in place.
            currentPlotId = String.valueOf(nearest.id);
        }
        // The name and distance are null when no plot has bounds.
        fix = new LocationFix(event, new FixInfo(event, gnssStatus), nearest != null ? nearest.plotName : null, inside,
                nearest != null ? best : null, System.currentTimeMillis() - startTime, updates, WARMUP_TARGET);
        // Iterating over a copy lets a host add or remove listeners while it handles the fix.
        for (LayerHost host : new ArrayList<>(hosts)) {
            host.dispatchLocation(event);
        }
        notifyCallbacks();
    }

    /** Whether a ring of the plot holds the point (ray casting over latitude and longitude). */
    static boolean contains(MapObjectGroup plot, LayerEvent event) {
        boolean in = false;
        for (PlotPolygon ring : plot.segments) {
            List<LatLng> points = ring.getPoints();
            // j trails i and starts at the last point, so the edge that closes the ring is also
            // tested.
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                LatLng a = points.get(i);
                LatLng b = points.get(j);
                // An edge counts when it straddles the point's latitude and crosses that latitude
                // east of the point; straddling guarantees the two latitudes differ, so the
                // division never divides by zero.
                if ((a.latitude > event.getLatitude()) != (b.latitude > event.getLatitude())
                        && event.getLongitude() < a.longitude + (b.longitude - a.longitude)
                        * (event.getLatitude() - a.latitude) / (b.latitude - a.latitude)) {
                    in = !in;
                }
            }
        }
        return in;
    }

    /**
     * The id (as text) of the plot the last fix fell in, or of the one set since; null before any.
     */
    public String getCurrentPlotId() {
        return currentPlotId;
    }

    public void setCurrentLocation(String plotId) {
        // Overrides the plot id until the next fix that falls inside a plot.
        currentPlotId = plotId;
    }

    @Override
    public void onProviderEnabled(String provider) {
        // The fix is unchanged; callbacks are told so they see the new enabled state.
        notifyCallbacks();
    }

    @Override
    public void onProviderDisabled(String provider) {
        notifyCallbacks();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void notifyCallbacks() {
        boolean enabled = isEnabled();
        // Iterating over a copy lets a callback stop itself while it is being notified.
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            callback.update(fix, enabled);
        }
    }
}
