/*
 * Shows a dialog anchored to the GPS action item. It lists the best fix's description, whether the
 * device is inside it, accuracy and satellite count, plus an optional extended block of tracking
 * details. The constructor starts a LocationCallback and fills the rows from its last fix. Each
 * later location change refills them, and dismiss stops the callback. Every refresh reads the
 * description, inside flag and tracking details from the provider's best-priority fix, while
 * accuracy, satellites and fix time come from the location passed in. setInfoRow writes each
 * value. For an ellipsizing view whose text overflows, it also moves the view below its label.
 */
package com.welretix.tms.droid.tasker.gis;

import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.common.app.dialog.AnchoredDialog;
import app.util.DecimalFormatter;
import gps.core.track.format.TimeFormatter;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;

import lib.common.geo.location.priority.LocationPriority;
import gps.core.track.fix.FixInfo;
import gps.core.track.fix.LayerEvent;
import gps.core.track.fix.LocationFix;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* GPS status dialog.
*/
public class GpsStatusDialog extends AnchoredDialog {

	private LocationCallback	locationCallback;
	private boolean				showExtendedInfo;

	public GpsStatusDialog(ActionBarItem actionItem) {
		super(actionItem, AnchoredDialog.DEFAULT_STYLE);
		setContentView(LayoutRes.gps_status_dialog);
		setDismissOnTouchOutside(true);
		// Read once per dialog, so a change to this preference shows up the next time a dialog is
		// opened.
		showExtendedInfo = ServerSettings.getInstance().getBoolean(StringIds.pref_gps_adv_location_info_id);

		locationCallback = new LocationCallback() {
			@Override
			protected void onLocationChanged(LocationFix locationFix) {
				updateInfo(locationFix != null ? locationFix.getLocation() : null);
			}
		};

		// Stopped only in dismiss, which also drops the reference.
		locationCallback.start();

		LayerEvent location = null;
		// Before any fix exists, location stays null and every location-based row shows n/a.
		if (locationCallback.getLastFix() != null) {
			location = locationCallback.getLastFix().getLocation();
		}
		updateInfo(location);
	}

	/**
	 * Gives the short quality code used in the extended fix-info string. A null quality, or one
	 * outside the five listed cases, yields NA.
	 */
	private static String toQualityCode(FixInfo.Quality quality) {
		if (quality != null) {
			switch (quality) {
				case HIGHEST:
					return "XH";
				case HIGH:
					return "H";
				case MED:
					return "M";
				case LOW:
					return "L";
				case NONE:
					return "N";
			}
		}

		return "NA";

	}

	private void updateInfo(LayerEvent location) {
		Resources res = getContext().getResources();

		String na = res.getString(StringIds.gps_status_general_na);

		// The descriptive rows use the provider's best-priority fix, which need not be the fix the
		// passed location came from.
		LocationFix lf = TaskerApp.getInstance().getLocationProvider().getFix(LocationPriority.BEST);
		String wellKnownText = null;
		if (lf != null) {
			wellKnownText = lf.getDescription();
		}
		setInfoRow(ViewIds.selected_location, wellKnownText != null ? wellKnownText : na, ViewIds.selected_location_label);

		String insideVal = na;
		// Inside is reported only when the fix also has a description, so these two rows show n/a
		// together.
		if (lf != null && wellKnownText != null) {
			insideVal = lf.isInside() ? getContext().getResources().getString(StringIds.yes_button_text)
					: getContext().getResources().getString(StringIds.no_button_text);
		}
		setInfoRow(ViewIds.inside_location, insideVal, ViewIds.inside_location_label);

		String accuracyStr = na;
		String satStr = na;
		if (location != null) {

			StringBuilder sb = new StringBuilder();

			// The age comes from the provider and can be negative. It feeds the accuracy label
			// before being clamped for display.
			int age = TaskerApp.getInstance().getLocationProvider().getAgeSeconds(location);

			// The row reads: accuracy label, then in parentheses the accuracy with the metre unit,
			// a comma and the age text. A null lf gives the no-location label.
			sb.append(res.getString(GpsAccuracy.fromLocation(lf, age).getLabelRes()));
			sb.append(" (");
			sb.append(DecimalFormatter.formatFixed(location.getAccuracy(), 0, 0));
			sb.append(res.getString(StringIds.utils_dist_unit_m));
			sb.append(", ");
			// Negative ages are shown as zero
			if (age < 0) age = 0;
			String ageLabel = res.getString(StringIds.utils_locInfo_location_age_part,
					age);
			sb.append(ageLabel);
			sb.append(")");

			accuracyStr = sb.toString();
			// Appending an empty string turns the satellite count into text.
			satStr = location.getSatelliteCount() + "";
		} else {
			// No location: show 'n/a'
			((TextView) findViewById(ViewIds.accuracy)).setText(na);
			((TextView) findViewById(ViewIds.satellites)).setText(na);
		}

		// Without a location these rows were already set to n/a directly.
		setInfoRow(ViewIds.accuracy, accuracyStr, ViewIds.accuracy_label);
		setInfoRow(ViewIds.satellites, satStr, ViewIds.satellites_label);

		// The extended block is shown only when the advanced-location-info preference was on when
		// the dialog was built.
		if (showExtendedInfo) {
			findViewById(ViewIds.extended).setVisibility(View.VISIBLE);
			// Asks the whole view tree to lay out again once the extended block becomes visible.
			findViewById(ViewIds.extended).getRootView().requestLayout();

			DateFormat df = SimpleDateFormat.getTimeInstance();

			String fixInfoStr = na;
			// Seven values joined by dashes: count, quality code, then PDOP, HDOP, VDOP, TDOP and
			// GDOP. For example, a count of 8 with HIGH quality begins the string with 8-H-.
			MessageFormat mf = new MessageFormat("{0}-{1}-{2}-{3}-{4}-{5}-{6}");


			String distFromCenter = na;
			// Distance is shown only when it is present and positive. Null or zero leaves n/a.
			if ((lf != null) && (lf.getDistanceFromCenter() != null && lf.getDistanceFromCenter() > 0)) {
				distFromCenter = DecimalFormatter.formatDistance(lf.getDistanceFromCenter(),
						0, 0, false, false, true);
				distFromCenter = distFromCenter + res.getString(StringIds.utils_dist_unit_m);
			}
			setInfoRow(ViewIds.utils_locInfo_et_from_center, distFromCenter, ViewIds.utils_locInfo_et_from_center_label);

			// Date treats the timestamp as epoch milliseconds, and the time-of-day format follows
			// the default locale.
			setInfoRow(ViewIds.utils_locInfo_et_best_fix_time, (location != null) ? df.format(new Date(location.getTimestamp())) : na, ViewIds.utils_locInfo_et_best_fix_time_label);

			setInfoRow(ViewIds.utils_locInfo_et_track_running_time, (lf != null) ? TimeFormatter.formatDuration(lf.getTrackRunningTime(), true, true, false) : na, ViewIds.utils_locInfo_et_track_running_time_label);

			setInfoRow(ViewIds.utils_locInfo_et_track_updates, (lf != null) ? Integer.toString(lf.getTrackUpdates()) : na, ViewIds.utils_locInfo_et_track_updates_label);

			setInfoRow(ViewIds.utils_locInfo_et_warmup_fixes, (lf != null) ? res.getString(StringIds.utils_locInfo_warmup_fixes_value,
					lf.getWarmupFixes(), lf.getWarmupTarget()) : na, ViewIds.utils_locInfo_et_warmup_fixes_label);

			// Without a fix-info object the row keeps n/a.
			if (lf != null && lf.getFixInfo() != null) {
				FixInfo fi = lf.getFixInfo();

				fixInfoStr = mf.format(new Object[]{
						fi.getCount(),
						toQualityCode(fi.getQuality()),
						fi.getPdop(),
						fi.getHdop(),
						fi.getVdop(),
						fi.getTdop(),
						fi.getGdop()
				});
			}
			setInfoRow(ViewIds.utils_locInfo_et_track_options, fixInfoStr, ViewIds.utils_locInfo_et_track_options_label);


		} else {
			// GONE also removes the block's space from the layout.
			findViewById(ViewIds.extended).setVisibility(View.GONE);
		}

	}

	/**
	 * A row whose value view has no ellipsize setting, as one already moved below its label, takes
	 * the text at once, without the ellipsis check.
	 */
	private void setInfoRow(final int id, final String text, final int idLabel) {
		final TextView view = findViewById(id);

		// Only text views with an ellipsize setting are checked for an ellipsis
		TextUtils.TruncateAt ellipsize = view.getEllipsize();
		// This early return sets the text synchronously. The posted path below sets it later, from
		// the view's message queue.
		if (ellipsize == null) {
			view.setText(text);
			return;
		}

		view.post(new Runnable() {
			// Have to wait for the view to be fully laid out before we know about ellipses. This will
			// get called at some time in the future after the view has been drawn the first time
			public void run() {

				view.setText(text);
				Layout layout = view.getLayout();
				if (layout == null) {
					return;
				}

				// A line count of zero returns early, which keeps the index linesWanted - 1
				// non-negative when the last line is checked.
				int linesWanted = layout.getLineCount();
				if (linesWanted <= 0) {
					return;
				}

				boolean hasEllipsis = layout.getEllipsisCount(linesWanted - 1) > 0;

				if (hasEllipsis) {

					// This text view is ellipsized (text too long and ran off the right side)
					// Move it below its label and let it wrap
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) view.getLayoutParams();

					// Re-anchors the view below its label. RIGHT_OF with anchor 0 removes the
					// side-by-side placement.
					rl.addRule(RelativeLayout.BELOW, idLabel);
					rl.addRule(RelativeLayout.RIGHT_OF, 0);
					view.setSingleLine(false);
					// Clearing ellipsize also sends later setInfoRow calls for this view down the
					// synchronous path.
					view.setEllipsize(null);
					view.setLayoutParams(rl);
				}
			}
		});
	}


	/**
	 * Stops location updates when the dialog closes.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (locationCallback != null) {
			// Setting the field to null makes a second dismiss skip the stop call.
			locationCallback.stop();
			locationCallback = null;
		}
	}

}
