package app.tabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.base.LocationPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabManagerViewTest {

    @Test
    public void tappingATabSelectsItOnceAndBadgesFollowTheirCounts() {
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        TabManagerView tabs = screen.tabs;
        assertNull(tabs.taskTab.badgeButton);

        tabs.setSelectedTabById(2);
        assertTrue(tabs.taskTab.isSelected());
        assertFalse(tabs.homeTab.isSelected());
        assertEquals(2, TabManagerView.selectedTabId);
        // A tap on the selected tab does nothing.
        TabManagerView.selectedTabId = 0;
        tabs.setSelectedTabById(2);
        assertEquals(0, TabManagerView.selectedTabId);

        tabs.setMarkedTab(5);
        assertTrue(tabs.settingsTab.isSelected());
        assertFalse(tabs.taskTab.isSelected());

        tabs.setTasksBadge(true, "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tabs.taskTab.badgeButton);
        assertEquals(tabs.taskTab.badgeButton, tabs.taskTab.getChildAt(0));
        tabs.setTasksBadge(false, "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tabs.taskTab.badgeButton);
        assertEquals(tabs.taskTab.badgeView, tabs.taskTab.getChildAt(0));
        assertEquals(2, tabs.taskTab.getChildCount());
    }
}
