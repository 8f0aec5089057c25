/*
 * Listens to activity lifecycle events through BaseActivityListener. It counts the unread rows of
 * the alerts table in the flow store's database and pushes the count to the bound tab bar.
 */
package com.welretix.tms.droid.tasker.alerts;

import android.app.Activity;

import com.welretix.tms.droid.tasker.TaskerApp;

import app.base.BaseActivityListener;
import app.base.LocationPermissionActivity;
import app.tabs.ui.TabManagerView;

/**
 * Keeps the alerts tab's badge at the number of unread alerts that sync has stored: set when the
 * tabs are bound and again each time the activity resumes. No badge while none is unread.
 */
public class AlertManager extends BaseActivityListener {

    private TabManagerView tabs;

    /**
     * The activity's tab bar, or null when it has none.
     */
    public void bindTabs(TabManagerView tabs) {
        this.tabs = tabs;
        showUnread();
    }

    private void showUnread() {
        if (tabs != null) {
            // A row whose read column is 0 is unread; AlertsActivity sets it to 1 when the alert
            // is opened. Example: 3 unread alerts show a badge of 3, while 0 hides the badge,
            // though "0" is still passed as its text.
            int unread = TaskerApp.getInstance().getFlowStore().getDatabase().count("alerts", "read = ?", "0");
            tabs.setNotificationsBadge(unread > 0, Integer.toString(unread));
        }
    }

    @Override
    public void onThemedCreate(LocationPermissionActivity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
        showUnread();
    }

    @Override
    public void onActivityPause(Activity activity) {
    }
}
