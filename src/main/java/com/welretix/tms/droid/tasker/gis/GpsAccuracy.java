package com.welretix.tms.droid.tasker.gis;

import android.content.Context;

import core.common.app.util.ThemeResolver;

import com.welretix.tms.droid.tasker.IconRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;

import gps.core.track.fix.LayerEvent;
import gps.core.track.fix.LocationFix;

/**
 * Accuracy data for selecting an image for display.
 */
public enum GpsAccuracy {

	/** GPS symbol if the location is disabled */
	DISABLED(IconRes.icGpsStatusDisabled, StringIds.gps_status_accuracy_disabled),

	/** GPS symbol if the location is not available */
	NO_LOCATION(IconRes.icGpsStatusNoLocation, StringIds.gps_status_accuracy_none),

	/** GPS status symbol for low accuracy */
	LOW_ACCURACY(IconRes.icGpsStatusLowAccuracy, StringIds.gps_status_accuracy_low),

	/** GPS status symbol for high accuracy */
	HIGH_ACCURACY(IconRes.icGpsStatusHighAccuracy, StringIds.gps_status_accuracy_high);

	private int iconRes;
	private int labelRes;

	/**
	 * The icon is resolved through the application context when the enum is first loaded, so
	 * TaskerApp.getInstance() must already return the app by then. The label stays an unresolved
	 * string id.
	 */
	GpsAccuracy(int iconRes, int labelRes) {
		Context context = TaskerApp.getInstance().getApplicationContext();
		this.iconRes = ThemeResolver.resolveResId(iconRes, context.getTheme());
		this.labelRes = labelRes;
	}

	/**
	 * A null fix gives NO_LOCATION. This method never returns DISABLED.
	 */
	public static GpsAccuracy fromLocation(LocationFix locationFix, int ageSeconds) {
		final GpsAccuracy accuracy;
		if(locationFix != null) {
			LayerEvent location = locationFix.getLocation();
			if(locationFix.getFixInfo().isAccurate(location, ageSeconds))
				accuracy = HIGH_ACCURACY;
			else accuracy = LOW_ACCURACY;
		} else accuracy = NO_LOCATION;
		return accuracy;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getLabelRes() {
		return labelRes;
	}
}
