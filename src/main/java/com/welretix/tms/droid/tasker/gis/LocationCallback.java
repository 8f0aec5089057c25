/*
 * Base for location listeners. start registers this object with the app's location provider and
 * stop removes it. The provider calls update with each fix; update derives an accuracy class and
 * passes changes to onAccuracyChanged and new fixes to onLocationChanged. Subclasses hook in by
 * overriding those two methods.
 */
package com.welretix.tms.droid.tasker.gis;

import com.welretix.tms.droid.tasker.TaskerApp;

import gps.core.track.fix.LocationFix;

/**
 * Receives the location provider's fixes and the accuracy class they give, between start and
 * stop.
 */
public abstract class LocationCallback {

	/**
	 * Set only by the base onAccuracyChanged.
	 */
	private GpsAccuracy accuracy;
	private LocationFix lastFix;

	public void start() {
		TaskerApp.getInstance().getLocationProvider().start(this, true);
	}

	public void stop() {
		TaskerApp.getInstance().getLocationProvider().stop(this);
	}

	/** The last accuracy reported, null before the first. */
	public GpsAccuracy getAccuracy() {
		return accuracy;
	}

	public LocationFix getLastFix() {
		return lastFix;
	}

	/**
	 * Called by the provider with its current fix: a disabled provider gives DISABLED, otherwise
	 * the fix's class. Accuracy is reported when it changes, a fix when it is new.
	 */
	public void update(LocationFix fix, boolean enabled) {
		// A disabled provider gives DISABLED whatever the fix; otherwise the class comes from the
		// fix and its age in seconds from the provider, using age 0 when the fix is null.
		GpsAccuracy newAccuracy = !enabled ? GpsAccuracy.DISABLED : GpsAccuracy.fromLocation(fix,
				fix != null ? TaskerApp.getInstance().getLocationProvider().getAgeSeconds(fix.getLocation()) : 0);
		// accuracy starts null, so the first non-null class is always reported. An override of
		// onAccuracyChanged that skips super leaves accuracy unchanged, so the same class is
		// reported again on every update.
		if (newAccuracy != accuracy) {
			onAccuracyChanged(newAccuracy);
		}
		// Compared by reference: the same fix object passed again is not reported, while a new
		// object with equal values is.
		if (fix != null && fix != lastFix) {
			lastFix = fix;
			onLocationChanged(fix);
		}
	}

	protected void onAccuracyChanged(GpsAccuracy accuracy) {
		// Subclasses must call super to keep getAccuracy current.
		this.accuracy = accuracy;
	}

	protected void onLocationChanged(LocationFix locationFix) {
	}
}
