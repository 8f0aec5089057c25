/*
 * Robolectric tests for the tab bar of the base activity. They check how selection and marking
 * move between tabs, how the task badge swaps the first child of the task tab, and that a
 * recreated screen's old bar stops following the task store. Badge changes are posted to the main
 * looper, so each check runs only after the looper has idled.
 */
package app.tabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.base.LocationPermissionActivity;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabManagerViewTest {

    @Test
    public void tappingATabSelectsItOnceAndBadgesFollowTheirCounts() {
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        TabManagerView tabs = screen.tabs;
        // A fresh screen's task tab has no badge button.
        assertNull(tabs.taskTab.badgeButton);

        tabs.setSelectedTabById(2);
        assertTrue(tabs.taskTab.isSelected());
        assertFalse(tabs.homeTab.isSelected());
        // selectedTabId is static, so its value is shared across bars and across tests.
        assertEquals(2, TabManagerView.selectedTabId);
        // A tap on the selected tab does nothing.
        TabManagerView.selectedTabId = 0;
        tabs.setSelectedTabById(2);
        assertEquals(0, TabManagerView.selectedTabId);

        // Marking tab 5 selects the settings tab and clears the task tab.
        tabs.setMarkedTab(5);
        assertTrue(tabs.settingsTab.isSelected());
        assertFalse(tabs.taskTab.isSelected());

        tabs.setTasksBadge(true, "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tabs.taskTab.badgeButton);
        // A shown badge puts its button in front of the task tab's other children.
        assertEquals(tabs.taskTab.badgeButton, tabs.taskTab.getChildAt(0));
        tabs.setTasksBadge(false, "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tabs.taskTab.badgeButton);
        // Hiding the badge puts badgeView first again and leaves the tab with two children.
        assertEquals(tabs.taskTab.badgeView, tabs.taskTab.getChildAt(0));
        assertEquals(2, tabs.taskTab.getChildCount());
    }

    @Test
    public void aRecreatedScreensOldBarNoLongerFollowsTheTaskCount() {
        ActivityController<LocationPermissionActivity> screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup();
        TabManagerView old = screen.get().tabs;
        old.setTasksBadge(true, "3");
        // recreate builds a new activity with a new bar; the old bar keeps the badge it was given.
        screen.recreate();
        TabManagerView current = screen.get().tabs;
        current.setTasksBadge(true, "3");
        shadowOf(Looper.getMainLooper()).idle();

        // The store tells its listeners that the tasks are gone.
        ((PlnexTaskStore) TaskerApp.getInstance().getTaskStore()).clearAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(current.taskTab.badgeButton);
        // Only the current bar reacts to the store, so the old one keeps its badge.
        assertNotNull(old.taskTab.badgeButton);
    }
}
