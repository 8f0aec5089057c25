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

import com.welretix.tms.droid.tasker.EventCodes;
import com.welretix.tms.droid.tasker.gis.LocationCallback;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;

import gps.core.track.fix.FixInfo;
import gps.core.track.fix.LayerEvent;
import gps.core.track.fix.LocationFix;
import infra.android.base.location.LocationRequestConfig;
import lib.common.geo.location.priority.LocationPriority;

import java.util.ArrayList;

/**
 * The app's one GPS service (TaskerApp's location manager, handler and provider). It asks the
 * device's GPS for fixes while a map host or a LocationCallback listens, and hands each fix on.
 */
public class LocationProvider implements LocationListener {

    /** Fixes after which the provider counts as warmed up. */
    private static final int WARMUP_TARGET = 3;

    private final LocationManager manager;
    private final ArrayList<LocationCallback> callbacks = new ArrayList<>();
    private final ArrayList<LayerHost> hosts = new ArrayList<>();
    private long interval = LocationRequestConfig.getIntervalFor(LocationRequestConfig.Priority.LOW);
    private int minDistance;
    private boolean requesting;
    private long startTime;
    private int updates;
    private GnssStatus gnssStatus;
    private LocationFix fix;
    private String currentPlotId;

    private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            gnssStatus = status;
        }
    };

    /** The plot the user works in (a flow sets it), null when none. */
    public void setCurrentLocation(String plotId) {
        currentPlotId = plotId;
    }

    public String getCurrentPlotId() {
        return currentPlotId;
    }

    public LocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The host gets every fix through dispatchLocation until it is removed. */
    public void addListener(LayerHost host) {
        if (!hosts.contains(host)) {
            hosts.add(host);
        }
        updateRequests();
    }

    public void removeListener(LayerHost host) {
        hosts.remove(host);
        updateRequests();
    }

    /**
     * Takes the config's interval and distance; restart renews a running request with them.
     */
    public void requestUpdates(LocationRequestConfig config, boolean restart) {
        interval = config.interval;
        minDistance = config.minDistance;
        if (restart && requesting) {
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
            callback.update(fix, isEnabled());
        }
    }

    public void stop(LocationCallback callback) {
        callbacks.remove(callback);
        updateRequests();
    }

    /** The last fix, null before any. */
    public LocationFix getFix(LocationPriority priority) {
        return fix;
    }

    /** Age of the sample in whole seconds. */
    public int getMaxAge(LayerEvent location) {
        return (int) ((System.currentTimeMillis() - location.getTimestamp()) / 1000);
    }

    public boolean isEnabled() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void updateRequests() {
        boolean wanted = !callbacks.isEmpty() || !hosts.isEmpty();
        if (wanted && !requesting) {
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, minDistance, this,
                        Looper.getMainLooper());
                manager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
                requesting = true;
                startTime = System.currentTimeMillis();
                updates = 0;
            } catch (SecurityException e) {
                // Without the location permission there are no fixes; the permission flow asks again.
                Logger.error(EventCodes.taskerLmStart, e);
            }
        } else if (!wanted && requesting) {
            stopRequests();
        }
    }

    private void stopRequests() {
        manager.removeUpdates(this);
        manager.unregisterGnssStatusCallback(gnssCallback);
        requesting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        updates++;
        LayerEvent event = new LayerEvent(location);
        fix = new LocationFix(event, new FixInfo(event, gnssStatus), null, false, null,
                System.currentTimeMillis() - startTime, updates, WARMUP_TARGET);
        for (LayerHost host : new ArrayList<>(hosts)) {
            host.dispatchLocation(event);
        }
        notifyCallbacks();
    }

    @Override
    public void onProviderEnabled(String provider) {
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
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            callback.update(fix, enabled);
        }
    }
}
