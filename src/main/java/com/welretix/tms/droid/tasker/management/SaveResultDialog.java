/*
 * Confirm dialog whose listener always finishes the activity. For a polygon with a non-null
 * polygon list, confirm first starts a fresh AddLocationActivity, and a close button is shown.
 */
package com.welretix.tms.droid.tasker.management;

import android.app.Activity;
import android.content.Intent;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;

import java.util.ArrayList;

/**
 * Tells that the new location was saved and will be on the map after the sync, then closes the
 * form. A location drawn as a polygon can be followed by another one: a new form opens.
 */
public class SaveResultDialog extends ConfirmDialog {

	public SaveResultDialog(final Activity activity, final boolean isPolygon, final ArrayList<ArrayList<LatLng>> polygons) {
		super(activity, new ConfirmListener() {
			@Override
			public void onConfirm() {
				// Only the null check matters here; the polygons themselves are not passed on.
				if (isPolygon && polygons != null) activity.startActivity(new Intent(activity, AddLocationActivity.class));
				activity.finish();
			}

			@Override
			public void onCanceled() {
				activity.finish();
			}
		});
		setTitle(StringIds.dialog_success_title);
		setMessage(StringIds.location_will_be_available);
		// Polygon saves get an another-polygon button and a close button; otherwise the dialog
		// keeps only its confirm button.
		if (isPolygon && polygons != null) {
			setCompleteText(StringIds.another_polygon);
			setCancelText(StringIds.close);
		} else hideCancelButton();
	}
}
