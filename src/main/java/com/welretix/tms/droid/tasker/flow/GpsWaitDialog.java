/*
 * A DialogFragment that starts a timer when its dialog is built. Both the timeout and the send now
 * button run answer. answer stops the timer, asks LocationManager whether the GPS provider is
 * enabled, reports the result with the stored event to the host activity and then dismisses the
 * dialog.
 */
package com.welretix.tms.droid.tasker.flow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.gis.LocationCallback;

import gps.core.track.fix.LayerEvent;

/**
 * Waits up to the given time for the GPS (or until "send now"), then tells the host activity
 * whether the GPS is on.
 */
public class GpsWaitDialog extends DialogFragment {

	public interface GpsStateListener {
		void onGpsStateChanged(boolean enabled, LayerEvent evt);
	}

	/**
	 * new Handler() binds to the Looper of the thread that creates the fragment, so the timeout
	 * runs on that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			answer();
		}
	};
	private long waitTime;
	private LayerEvent event;

	public static GpsWaitDialog newInstance(LocationCallback callback, long waitTime, LayerEvent event) {
		GpsWaitDialog dialog = new GpsWaitDialog();
		dialog.waitTime = waitTime;
		dialog.event = event;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		handler.postDelayed(timeout, waitTime);
		return new AlertDialog.Builder(getActivity()).setTitle(StringIds.gps_wait_title).setMessage(StringIds.gps_wait_message)
				.setPositiveButton(StringIds.gps_wait_send_now_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer();
					}
				}).create();
	}

	private void answer() {
		// Removing the timeout means a tap followed by a later timeout never answers twice.
		handler.removeCallbacks(timeout);
		// The host activity must implement GpsStateListener; otherwise the cast below throws.
		LocationManager locations = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		((GpsStateListener) getActivity()).onGpsStateChanged(locations.isProviderEnabled(LocationManager.GPS_PROVIDER), event);
		// Allows the dismissal even after the activity's state has been saved, as when the timeout
		// fires while the app is in the background.
		dismissAllowingStateLoss();
	}
}
