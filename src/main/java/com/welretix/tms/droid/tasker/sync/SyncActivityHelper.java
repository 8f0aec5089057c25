/*
 * Connects one activity to the sync module and shows sync state on a toolbar icon and a dialog
 * anchored to it. The helper registers as a listener with the app module under TAG: it binds on
 * create and on resume, and unbinds and drops the app's reference on pause. The module calls
 * showTab for progress and setBadge for status. The latest message, completion flag and counts are
 * kept in fields, so a dialog opened later starts with the current values. Status 1 or 2 builds an
 * error text, shows an alert and marks the error state, other statuses clear it, and every
 * setBadge ends with a session check.
 */
package com.welretix.tms.droid.tasker.sync;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import app.base.BaseActivityListener;
import app.base.LocationPermissionActivity;
import app.base.LogHelper;
import app.base.ThemedActivity;
import core.common.app.util.NetworkUtils;
import app.tabs.api.TabItemHost;
import app.tabs.api.TabManagerCallback;
import core.common.client.api.AppSession;
import app.util.Logger;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.BaseDrawerActivity;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.alerts.LogTags;
import com.welretix.tms.droid.tasker.login.LoginActivity;
import com.welretix.tms.droid.tasker.popups.AlertMessageView;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;

public class SyncActivityHelper extends BaseActivityListener implements TabManagerCallback, ActionListener {

	/**
	 * The module stores this listener under TAG, so bind and unbind must use the same value.
	 */
	private static final String TAG = "sync." + SyncActivityHelper.class.getSimpleName();

	private TaskerApp app;
	AppSession session;
	private TabItemHost syncManager;
	private ActionBarItem syncIcon;
	/**
	 * True while the icon rotates or should rotate; onThemedCreate and the dialog's dismiss
	 * listener use it to start the rotation again.
	 */
	private boolean iconSpinning = false;
	private SyncDialog syncDialog;
	private boolean dialogPending = false;
	/**
	 * These keep the values from the last showTab or setBadge; updateSyncDialog passes them on, so
	 * a dialog opened later shows the same state.
	 */
	public Integer max, progress;
	public String message;
	public boolean complete = true;
	/**
	 * Holds the last badge status; SyncDialog shows its error icon when this is 1 or 2.
	 */
	private int status = 0;
	/**
	 * Set by requestSync; while it is true, setBadge leaves the icon spinning.
	 */
	private boolean syncing = false;
	AlertMessageView errorDialog = null;
	public boolean isError = false;
	public boolean flagUnused = false;
	String errorText = "";

	public String getErrorText() {
		return errorText;
	}
	
	/**
	 * The checks run in order and the first match wins. For example, with no connection and unsent
	 * changes, the connect-and-wait text is returned even if the login has also expired. A null
	 * return means nothing applies, and setBadge then shows no alert.
	 */
	private String getSyncErrorMessage() {

		TaskerApp app = (TaskerApp) LogHelper.getApp(themedActivity);
		// Refreshes the shared session field, so the check helpers below read the current session.
		session = app.getSession();
		boolean offline = !session.isAuthenticated();
		boolean hasUnsentChanges = hasUnsentChanges();
		boolean hasPendingItems = hasPendingItems();

		if(isOfflineWithChanges(offline, hasUnsentChanges, hasPendingItems)) {
			return themedActivity.getResources().getString(StringIds.err_connectAndWaitForSyncToComplete);
		}
		else if(isLoginExpired()) {
			return themedActivity.getResources().getString(StringIds.err_loginExpired);
		}
		else if(isAccessRightsExpired()) {
			return themedActivity.getResources().getString(StringIds.err_expiredAccessRights);
		}
		else if(isUnauthorized()) {
			// Reached only when the session is not authenticated and its error code equals the
			// value tested in isUnauthorized; the text comes from the session's own sync error.
			return session.getSyncError().getDisplayText();
		}
		else if(isServerError(offline, hasUnsentChanges, hasPendingItems)) {
			return themedActivity.getResources().getString(StringIds.err_serverCommunicationError);
		}
		else if(hasPendingItems() || hasUnsentChanges()) {
			return themedActivity.getResources().getString(StringIds.err_connectAndWaitForSyncToComplete);
		}

		return null;
	}

	/**
	 * Allows at most one dialog at a time. The dismiss listener clears both references and clears
	 * iconSpinning before calling showSyncIcon, so that the guard there lets the rotation start
	 * again.
	 */
	private void showSyncDialog() {
		if (syncDialog != null) {
			return;
		}
		dialogPending = true;
		syncDialog = new SyncDialog(syncIcon, status);
		syncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogPending = false;
				syncDialog = null;
				if (iconSpinning) {
					iconSpinning = false;
					showSyncIcon();
				}
			}
		});
		// Filled before show so the dialog opens with the cached message and counts.
		updateSyncDialog();
		syncDialog.show();
	}

	/**
	 * Does nothing until onThemedCreate has supplied the icon, or while no activity is current. The
	 * iconSpinning guard stops repeated calls from restarting the rotation.
	 */
	private void showSyncIcon() {
		if (syncIcon == null) {
			return;
		}
		if (app.getCurrentActivity() == null) {
			return;
		}
		if (this.dialogPending) {
			showSyncDialog();
		}
		if (this.iconSpinning) {
			return;
		}
		// Set before the animation starts so that a re-entrant call returns at the guard above.
		iconSpinning = true;
		syncIcon.setImageResource(DrawableRes.ic_sync);
		syncIcon.setTintWithColorId(ColorRes.colorPrimaryDark);
		startRotation(syncIcon);
	}
	
	private void stopSyncIcon() {
		// Both flags are cleared even when there is no icon, so a later onThemedCreate does not
		// start a rotation that was already stopped.
		this.iconSpinning = false;
		this.dialogPending = false;
		if (syncIcon == null) {
			return;
		}
		// iconSpinning is already false here, so the dismiss listener this triggers does not
		// restart the rotation.
		dismissSyncDialog();
		syncIcon.clearAnimation();
	}

	private void updateSyncDialog() {
		if (syncDialog == null) {
			return;
		}
		syncDialog.update(message, complete, max, progress);
	}

	private static void startRotation(ImageView view) {
		// Pivots on the view's centre (0.5 of its own width and height) and turns a full 360
		// degrees every 800 ms at a steady rate. It repeats until stopSyncIcon clears the
		// animation.
		RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(800);
		anim.setRepeatMode(RotateAnimation.RESTART);
		anim.setRepeatCount(RotateAnimation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		view.startAnimation(anim);
	}

	private boolean isAccessRightsExpired() {
		return session.isAccessRightsExpired();
	}

	private boolean isLoginExpired() {
		return session.isLoginExpired();
	}

	private boolean hasUnsentChanges() {
		return session.hasUnsentChanges();
	}

	private boolean isUnauthorized() {
		return (!session.isAuthenticated() && session.getErrorCode() == 3075);
	}

	private boolean isOfflineWithChanges(boolean offline, boolean hasUnsentChanges, boolean hasStoredRequest) {
		// True only when something is left to send or the user is not logged in, and the device
		// has no network connection.
		return (offline || hasUnsentChanges || hasStoredRequest) && !NetworkUtils.isConnected(themedActivity);
	}

	private boolean isServerError(boolean offline, boolean hasUnsentChanges, boolean hasStoredRequest) {
		return (offline || hasUnsentChanges || hasStoredRequest) && session.getErrorCode() == FlowSyncer.SERVER_ERROR;
	}

	private boolean hasPendingItems() {
		return session.countPendingItems() > 0;
	}

	private void dismissSyncDialog() {
		if (syncDialog == null) {
			return;
		}
		syncDialog.dismiss();
	}

	/**
	 * Only SettingsActivity2 is told of the change. When the state is cleared, the message
	 * argument is ignored and the text becomes empty.
	 */
	public void setErrorState(boolean state, String message) {
		isError = state;
		if (state) {
			errorText = message;
			if(themedActivity instanceof SettingsActivity2) {
				themedActivity.onSyncStateChanged(true, message);
			}
		} else {
			errorText = "";
			if(themedActivity instanceof SettingsActivity2) {
				themedActivity.onSyncStateChanged(false, "");
			}
		}
	}

	@Override
	public void onItemAction(ActionBarItem item, int itemId) {
		Logger.debug(LogTags.SYNC, "Sync statusbar icon clicked");
		// A tap on the toolbar icon opens the progress dialog.
		showSyncDialog();
	}

	/**
	 * Works only for activities with the themed action bar. If the module state reports no unsent
	 * flows or items, the cached badge is re-applied, and because syncing is now false that stops
	 * the icon. Calling getState may build the counts, which reads the store and starts the flow
	 * syncer.
	 */
	public void requestSync() {
		if (app.getCurrentActivity().usesThemedActionBar()) {
			if (!syncManager.getState().isActive()) {
				syncing = false;
				setBadge(status, message);
				return;
			}
			syncing = true;
			showSyncIcon();
		}
	}
	
	@Override
	public void onActivityPause(Activity activity) {
		stopSyncIcon();
		app.getAppModule().unbind(TAG);
		// Clearing the app's reference means only the resumed activity's helper is registered
		// there; onActivityResume sets it again.
		app.setSyncHelper(null);
		Log.d(TAG, "onPause");
	}
	
	@Override
	public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
		super.onActivityCreate(activity, savedInstanceState);
		app = (TaskerApp) activity.getApplication();
		// bind may at once replay the stored badge or pending progress into this helper, so app is
		// assigned first.
		app.getAppModule().bind(this, TAG);
		syncManager = app.getAppModule();
	}
	
	@Override
	public void onThemedCreate(LocationPermissionActivity activity) {
		// Register indicator for pending state
		syncIcon = activity.addActionItem(
				0,
				DrawableRes.ic_sync,
				-1,
				5,
				this);

		// A spin requested before the icon existed is started now.
		if (iconSpinning) {
			showSyncIcon();
		}
	}
	
	@Override
	public void onActivityResume(Activity activity) {
		Log.d(TAG, "onResume");
		app.getAppModule().bind(this, TAG);
		app.setSyncHelper(this);
	}
	
	@Override
	public void showTab(String subtitle, boolean isCompleted, Integer maxValue, Integer progressValue) {
		max = maxValue;
		progress = progressValue;
		complete = isCompleted;

		// All three values null is the blank reset that SyncManager sends, so it stops the icon.
		// Any other update replaces the message and spins the icon. A null subtitle alongside
		// counts sets message to null, and the dialog then keeps its earlier text.
		if (maxValue == null && progressValue == null && subtitle == null) {
			updateSyncDialog();
			// Exceptions from the current-activity check are printed and swallowed, so the dialog
			// update above still takes effect.
			try {
				if (app.getCurrentActivity().usesThemedActionBar()) {
					stopSyncIcon();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			message = subtitle;
			updateSyncDialog();
			try {
				if (app.getCurrentActivity().usesThemedActionBar()) {
					showSyncIcon();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setBadge(final int badgeStatus, final String message) {
		try {
			this.message = message;
			// A badge ends progress, so the dialog turns indeterminate and drops its counts.
			this.complete = true;

			if (app.getCurrentActivity() instanceof ThemedActivity) {
				if (app.getCurrentActivity().usesThemedActionBar() && !syncing) {
					stopSyncIcon();
				}
			}
			
			status = badgeStatus;

			// update settings tab error state
			if (themedActivity == app.getCurrentActivity()) {
				if (status == 1 || status == 2) {
					String errMessage;
					// Status 2 carries its own text, and status 1 derives it from the session. A
					// null text returns here, which skips the dialog update and the session check
					// below.
					if(status == 2) {
						errMessage = this.message;
					} else {
						errMessage = getSyncErrorMessage();
					}
					if(errMessage == null) return;
					errorDialog = AlertMessageView.create(themedActivity,
							themedActivity.getResources().getString(StringIds.sync_error),
							themedActivity.getResources().getString(StringIds.details),
							true,
							themedActivity.getResources().getString(StringIds.sync_progress),
							errMessage);
					errorDialog.show();
					setErrorState(true, errMessage);
					if(themedActivity.usesTabs()) {
						themedActivity.tabs.settingsTabIconShowError(true);
					}
					if (syncIcon != null) {
						syncIcon.setImageId(DrawableRes.ic_sync_error);
					}
				} else {
					// Other statuses hide any alert still shown through the shared instance.
					errorDialog = AlertMessageView.getInstance();
					if (errorDialog != null) {
						errorDialog.hide();
					}
					setErrorState(false, null);
					// The settings tab keeps its error mark while the drawer activity reports sync
					// state 103.
					if(themedActivity.usesTabs() && ((BaseDrawerActivity)themedActivity).getSyncState() != 103) {
						themedActivity.tabs.settingsTabIconShowError(false);
					}
					if (syncIcon != null) {
						syncIcon.setImageId(DrawableRes.ic_sync_ok);
					}
				}
			}
			
			updateSyncDialog();

			if(themedActivity != null && !(themedActivity instanceof LoginActivity)) {
				// runWithSession receives two tasks: the first refreshes the app, the second
				// releases services and restarts at the login screen with a cleared task stack.
				SessionHelper.runWithSession(themedActivity, 
						new Runnable() {
					@Override
					public void run() {
						app.onRefresh();
					}
				},
				new Runnable() {
					@Override
					public void run() {
						app.releaseServices();
						Intent intent = new Intent(themedActivity, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						themedActivity.startActivity(intent);
						themedActivity.finishAffinity();
					}
				});
			}
        } catch(Resources.NotFoundException e) {
        	// Only missing resources are caught; the error is printed and logged under two tags.
        	e.printStackTrace();
			Log.e("CrashReport", "SyncActivityHelper - setMessage() ::\n"+e.getMessage());
			Logger.error(LogTags.ERROR, "SyncActivityHelper - setMessage(): " + e.getMessage());
		}
	}

}
