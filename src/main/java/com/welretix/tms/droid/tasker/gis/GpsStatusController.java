/*
 * Keeps an action-bar GPS icon in step with location accuracy, and opens a status dialog when the
 * icon is tapped. The activity lifecycle drives it. onActivityCreate builds the LocationCallback,
 * onThemedCreate adds the icon, onActivityResume refreshes the icon and starts the callback, and
 * onActivityPause stops it. When accuracy changes while the host is the application's current
 * activity, a disabled state records error text, shows an alert and can flag the settings tab. Any
 * other state hides the alert and clears the error. The alert reference is static, so every
 * controller shares it.
 */
package com.welretix.tms.droid.tasker.gis;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.base.BaseActivityListener;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.popups.AlertMessageView;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;

import app.base.LocationPermissionActivity;

/**
 * Adds a GPS status icon to the menu bar.  The icon changes based on the current location
 * data available and when clicked, it displays an overview of the location info.
 */
public class GpsStatusController extends BaseActivityListener implements ActionListener {

	private static final String LOG_TAG = "gps-stat." + GpsStatusController.class.getSimpleName();

	/**
	 * Null until onThemedCreate adds the action item. Both places that change the image check for
	 * null first.
	 */
	private ActionBarItem iconView;
	private LocationCallback listener;
	/**
	 * Changed only through setErrorState. getErrorText returns errorText only while this is true.
	 */
	public boolean showingError = false;
	String errorText = "";
	/**
	 * Static, so one reference is shared by every controller. Each accuracy change reassigns it,
	 * either to a newly created alert or to whatever AlertMessageView.getInstance() returns.
	 */
	static AlertMessageView errorDialog;

	@Override
	public void onItemAction(ActionBarItem item, int itemId) {
		// Each tap builds a new dialog. The dialog runs its own location callback and stops it
		// when dismissed.
		GpsStatusDialog dialog = new GpsStatusDialog(item);
		dialog.show();
	}

	@Override
	public void onActivityCreate(Activity activity, Bundle savedInstanceStates) {
		super.onActivityCreate(activity, savedInstanceStates);
		// Must run before onThemedCreate and onActivityResume, because both use the listener,
		// through getGpsIconId or start().
		listener = createListener();

	}

	@Override
	public void onActivityResume(Activity activity) {
		Log.d(LOG_TAG, "onResume");
		// The image is replaced only when the ID differs, so resuming with unchanged accuracy
		// leaves the view untouched.
		int newIcon = getGpsIconId();
		if (iconView != null && newIcon != iconView.getImageId()) {
			iconView.setImageId(newIcon);
		}

		// Paired with stop() in onActivityPause, so accuracy callbacks are active between resume
		// and pause.
		listener.start();

	}

	@Override
	public void onActivityPause(Activity activity) {
		Log.d(LOG_TAG, "onPause");
		listener.stop();
	}

	@Override
	public void onThemedCreate(LocationPermissionActivity activity) {
		// The returned item is kept so that later accuracy changes can swap its image.
		iconView = activity.addActionItem(0, getGpsIconId(), -1,	0, this);
	}
	public String getErrorText() {
		if(showingError)
			return errorText;
		return "";
	}

	/**
	 * Creates the listener for location accuracy updates.
	 * @return The listener for location accuracy updates.
	 */
	private LocationCallback createListener() {
		return new LocationCallback() {
			@Override
			protected void onAccuracyChanged(GpsAccuracy accuracy) {
				super.onAccuracyChanged(accuracy);

				TaskerApp application = (TaskerApp) themedActivity.getApplication();

				// Changes that arrive for an activity which is not the application's current one
				// are ignored entirely, so no alert, tab mark or icon update happens for it.
				if (themedActivity == application.getCurrentActivity()) {

					// DISABLED is the only GpsAccuracy constant built with this label ID, so this
					// branch handles the disabled state.
					if (accuracy.getLabelRes() == StringIds.gps_status_accuracy_disabled) {
						// getStatusText maps this label to the gps_disabled string. getErrorText
						// then returns it as the alert body, because showingError has just been
						// set.
						setErrorState(true, getStatusText(accuracy.getLabelRes()));
						errorDialog = AlertMessageView.create(
								themedActivity,
								themedActivity.getResources().getString(StringIds.gps_error),
								themedActivity.getResources().getString(StringIds.details),
								true,
								themedActivity.getResources().getString(StringIds.track_locationStatus),
								getErrorText()
								);
						errorDialog.show();
						if (themedActivity.usesTabs()) {
							themedActivity.tabs.settingsTabIconShowError(
								true
							);
						}
					} else {
						// Every non-disabled accuracy hides whichever alert AlertMessageView
						// currently holds, if there is one.
						errorDialog = AlertMessageView.getInstance();
						if (errorDialog != null) {
							errorDialog.hide();
						}

						setErrorState(false, null);
						if (themedActivity.usesTabs()) {
							// The settings tab's error mark is cleared only when the drawer
							// activity's sync state is not 102. Otherwise the mark stays.
							if (((BaseDrawerActivity) themedActivity).getSyncState() != 102) {
								themedActivity.tabs.settingsTabIconShowError(
									false
								);
							}
						}
					}

					// The icon follows every accepted change, including the disabled one.
					if (iconView != null && accuracy != null)
						iconView.setImageId(accuracy.getIconRes());

				}
			}
		};
	}

	/**
	 * Gets the ID of the gps icon to show based on the current gps state/accuracy.
	 * @return The ID of the gps icon.
	 */
	protected int getGpsIconId() {

		// Fallback used when the callback reports no accuracy.
		int id = DrawableRes.ic_gps_no_connection;

		final GpsAccuracy accuracy = listener.getAccuracy();
		if (accuracy != null) {
			id = accuracy.getIconRes();
		}

		return id;
	}

	/**
	 * @param stringId the string ID of the status string.
	 * @return Returns the error string based on the string ID.
	 */
	public String getStatusText(int stringId) {
		String errorString;

		// Maps each accuracy label ID to a status string. Any other ID, including the
		// high-accuracy label, falls through to gps_good_acc.
		if (stringId == StringIds.gps_status_accuracy_disabled) {
			errorString = themedActivity.getResources().getString(StringIds.gps_disabled);
		} else if (stringId == StringIds.gps_status_accuracy_none) {
			errorString = themedActivity.getResources().getString(StringIds.gps_searching);
		} else if (stringId == StringIds.gps_status_accuracy_low) {
			errorString = themedActivity.getResources().getString(StringIds.gps_available);
		} else {
			errorString = themedActivity.getResources().getString(StringIds.gps_good_acc);
		}

		return errorString;
	}
	public String getRawErrorText() {
		return this.errorText;
	}
	       /**
	        * Clearing the error ignores the passed text and stores an empty string.
	        * getRawErrorText returns this field whether or not showingError is set.
	        */
	       public void setErrorState(boolean isError, String errorText) {
           //Only the settings screen is told to show the error in its title.
           this.showingError = isError;
           if (isError) {
               this.errorText = errorText;
               if (themedActivity instanceof SettingsActivity2) {
                   themedActivity.onTitleVisibilityChanged(true);
               }
           } else {
               this.errorText = "";
               if (themedActivity instanceof SettingsActivity2) {
                   themedActivity.onTitleVisibilityChanged(false);
               }
           }
       }
}
