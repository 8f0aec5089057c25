/*
 * Exercises the navigation of the map screen's drawer and bottom tabs, and the logout path,
 * checking which screen each control starts. Every test first opens the map as a logged-in user
 * through openMap, which relies on the map screen test's helpers. Each click is followed by
 * reading the started activity from the map's shadow, so clicks and checks must alternate. The
 * logout test also stores a waiting form and confirms that logout asks first, then clears the user
 * and restarts at login.
 */
package com.welretix.tms.droid.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.welretix.tms.droid.tasker.alerts.AlertsActivity;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.MapActivity2Test;
import com.welretix.tms.droid.tasker.gis.MapLayersActivity;
import com.welretix.tms.droid.tasker.login.LoginActivity;
import com.welretix.tms.droid.tasker.management.AddLocationActivity;
import com.welretix.tms.droid.tasker.plnex.PlnexActivity;
import com.welretix.tms.droid.tasker.reports.ReportsActivity;
import com.welretix.tms.droid.tasker.settings.AdvancedMenu;
import com.welretix.tms.droid.tasker.settings.SettingsActivity;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.base.Shown;

/**
 * Runs under Robolectric, so activities, menus and dialogs are real framework objects driven on
 * the main looper without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDrawerActivityTest {

    static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue. Calling
        // this once after each click therefore reads the screen started by that click and no
        // earlier one. If the click started nothing, the null intent makes this throw.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Screens are started only when the manifest declares them, as on a device. */
    static MapActivity2 openMap() {
        // With checking on, starting an activity that the manifest does not declare fails. A
        // drawer item pointing at an undeclared screen therefore breaks the test instead of
        // passing silently.
        shadowOf(TaskerApp.getInstance()).checkActivities(true);
        MapActivity2Test.logIn();
        return MapActivity2Test.open(new Intent()).get();
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MapActivity2 map = openMap();
        Menu menu = ((NavigationView) map.findViewById(ViewIds.nav_view)).getMenu();
        // The drawer holds seven entries. Five are checked in the loop below and logout in its own
        // test.
        assertEquals(7, menu.size());

        // The items and screens arrays are parallel: the entry at index i must open the class at
        // the same index, so both must be edited together.
        int[] items = {ViewIds.nav_settings, ViewIds.add_location, ViewIds.nav_advanced, ViewIds.nav_map_layers, R.id.nav_reports};
        Class<?>[] screens = {SettingsActivity.class, AddLocationActivity.class, AdvancedMenu.class, MapLayersActivity.class, ReportsActivity.class};
        for (int i = 0; i < items.length; i++) {
            Shown.clickDrawerItem(map, items[i]);
            assertEquals(screens[i].getName(), next(map));
        }
    }

    @Test
    public void tabsOpenTheirScreens() throws Exception {
        MapActivity2 map = openMap();
        // The tab names are private field names inside the tab manager, read by reflection.
        // Renaming a field there breaks this lookup at run time, not at compile time.
        String[] tabs = {"taskTab", "notificationsTab", "settingsTab", "homeTab"};
        // The home tab starts the map screen again, even though the map is the screen being
        // tested.
        Class<?>[] screens = {PlnexActivity.class, AlertsActivity.class, SettingsActivity2.class, MapActivity2.class};
        for (int i = 0; i < tabs.length; i++) {
            Shown.click((View) ReflectionHelpers.getField(map.tabs, tabs[i]));
            assertEquals(screens[i].getName(), next(map));
        }
    }

    @Test
    public void logoutAsksWhileAFormWaitsThenReturnsToLogin() throws Exception {
        MapActivity2 map = openMap();
        TaskerApp app = TaskerApp.getInstance();
        // A flow saved this way is not yet sent. Syncing the flows makes the app aware of it,
        // which is what makes logout ask before signing out.
        app.getFlowStore().saveFlow("unsent", "{}");
        app.getAppModule().syncFlows();

        // A form waits to be sent: logout asks, and cancelling keeps the user signed in.
        Shown.clickDrawerItem(map, ViewIds.nav_logout);
        // The cancel button of the confirmation dialog. Choosing it must leave the user logged in
        // and start no activity.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.cancel));
        assertTrue(app.getServices().hasUser());
        assertNull(shadowOf(map).getNextStartedActivity());

        Shown.clickDrawerItem(map, ViewIds.nav_logout);
        // bt_complete is the confirming button. Choosing it clears the user, opens login and
        // finishes the map.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.bt_complete));
        assertFalse(app.getServices().hasUser());
        Intent login = shadowOf(map).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // With CLEAR_TASK, login replaces the whole task, so going back cannot return to screens
        // that need a user.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(map.isFinishing());
    }
}
