/*
 * Tests the main settings screen: user, sync and GPS details, the sync card, management entries,
 * logout, the hidden route to advanced settings, the logo choice and support contacts. The static
 * helpers are shared with other tests. open, tap and touch drive the screen and then idle the main
 * looper so posted work finishes before assertions. row finds a row by its text, texts gathers all
 * shown text, and main returns the main fragment. setUp logs in, clears the static
 * ThemedActivity.syncStatus so no status carries over from another test, and stores the last login
 * date the first test expects to see.
 */
package com.welretix.tms.droid.tasker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.Shown;
import app.base.ThemedActivity;
import app.resource.LogoRes;
import app.resource.StringResources;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.GrowerSelectionPrefs;
import com.welretix.tms.droid.tasker.gis.MapActivity2Test;
import com.welretix.tms.droid.tasker.login.LoginActivity;
import com.welretix.tms.droid.tasker.management.AddLocationActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.api.data.entity.User;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivity2Test {

    private final TaskerApp app = TaskerApp.getInstance();

    @Before
    public void logIn() {
        MapActivity2Test.logIn();
        // syncStatus is static, so it outlives a test. It is reset here so the sync card starts
        // without a status.
        ThemedActivity.syncStatus = null;
        // The stored string is shown as-is after the last-login label, as checked in
        // showsUserSyncStateAndGps.
        app.getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE).edit()
            .putString("lastLoginDate", "Dec 14, 2026").commit();
    }

    /**
     * Walks the subtree depth-first and adds each TextView's text in pre-order. It returns the
     * same list it was given, so a caller can pass a new list and use the result directly.
     */
    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Clicks the row that holds the text, as a finger on it does. */
    static void tap(SettingsActivity2 activity, int textRes) {
        // The row is looked up fresh each time, so a row that appears only after an earlier tap
        // can be found.
        Shown.click(row(activity, textRes));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drives the touch path rather than a click: a DOWN then an UP at (1,1) with event time 0. The
     * isShown check comes first because dispatchTouchEvent would still deliver to a hidden view.
     */
    static void touch(View view) {
        assertTrue(view.isShown());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
    }

    static View row(SettingsActivity2 activity, int textRes) {
        // Only the settings_root_layout subtree is searched, and the text comes from the string
        // resource.
        return Shown.row(activity.findViewById(ViewIds.settings_root_layout), activity.getString(textRes));
    }

    static SettingsActivity2 open() {
        // setup takes the activity through create, start and resume. The idle then flushes posted
        // work, such as adding the fragments.
        SettingsActivity2 activity = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static SettingsFragment main(SettingsActivity2 activity) {
        // Returns null before the main fragment has been added under its tag.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("mainSettings");
    }

    @Test
    public void showsUserSyncStateAndGps() {
        // The permission is granted before the screen opens, so the GPS section can receive fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingsActivity2 activity = open();
        List<String> shown = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.contains("anna"));
        assertTrue(shown.contains(activity.getString(StringIds.last_login_date) + " Dec 14, 2026"));
        assertTrue(shown.contains(activity.getString(StringIds.err_connectAndWaitForSyncToComplete)));

        // A fresh fix with accuracy 4 and 7 satellites in the "satellites" extra. The section must
        // then show "7" and a text containing "(4" followed by the meter unit.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(5.7);
        location.setAccuracy(4);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        location.setExtras(extras);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, StringIds.pref_category_gps);
        shown = texts(activity.getWindow().getDecorView(), new ArrayList<String>());
        // The whole list of texts is the failure message, so a miss shows what was on screen.
        assertTrue(shown.toString(), shown.contains("7"));
        assertTrue(shown.toString(), shown.toString().contains("(4" + activity.getString(StringIds.utils_dist_unit_m)));
    }

    /** The GPS section's fixes end when it closes and when the screen is left: the GPS is off again. */
    @Test
    public void gpsSectionStopsItsFixesWhenClosedOrLeft() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SettingsActivity2> screen = Robolectric.buildActivity(SettingsActivity2.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Three taps open, close and reopen the section. It is open when the screen is destroyed,
        // so both ways of ending the fixes are exercised.
        for (int i = 0; i < 3; i++) {
            tap(screen.get(), StringIds.pref_category_gps);
        }
        screen.pause().stop().destroy();
        // After destroy, no GPS location request may remain registered.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** A tap on the sync card starts a sync; the status the sync reports ends it, red when it failed. */
    @Test
    public void syncCardRunsUntilStatusArrives() throws InterruptedException {
        // No server listens on port 1: the sync fails at once.
        ServerSettings.getInstance().putString(StringResources.pref_url_base_id, "http://localhost:1/");
        SettingsActivity2 activity = open();
        SettingsFragment fragment = main(activity);
        // The sync starts on the touch, and the status text stays hidden while it runs.
        touch(row(activity, StringIds.lbl_menu_resyncFlow));
        assertEquals(View.GONE, fragment.syncStatusText.getVisibility());

        // The sync reports its status through the sync module.
        for (int i = 0; i < 500 && app.getFlowSyncer().isRunning(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, fragment.syncStatusText.getVisibility());
        // The card shows the same text that was stored in the static syncStatus.
        assertEquals(ThemedActivity.syncStatus, fragment.syncStatusText.getText().toString());

        String failed = activity.getString(StringIds.msg_flowSyncFailedShort);
        // Setting the failed message directly also switches the text to the failure color.
        activity.setSyncStatus(failed);
        assertEquals(failed, fragment.syncStatusText.getText().toString());
        assertEquals(Color.parseColor("#DA4644"), fragment.syncStatusText.getCurrentTextColor());

        // A true state with a message attaches syncErrorView under the resync row. A false state
        // detaches it, leaving its parent null.
        activity.onSyncStateChanged(true, "Server unreachable");
        assertSame(row(activity, StringIds.lbl_menu_resyncFlow), fragment.syncErrorView.getParent());
        activity.onSyncStateChanged(false, "");
        assertNull(fragment.syncErrorView.getParent());

        // Goes from the GPS title text two parents up to its row and takes child 2 as the error
        // view. Any change to that row's child order breaks this lookup.
        View gpsError = ((ViewGroup) Shown.find(activity.getWindow().getDecorView(), activity.getString(StringIds.pref_category_gps)).getParent().getParent()).getChildAt(2);
        assertEquals(View.INVISIBLE, gpsError.getVisibility());
        // The GPS error goes from INVISIBLE to VISIBLE when onTitleVisibilityChanged(true) is
        // called.
        activity.onTitleVisibilityChanged(true);
        assertEquals(View.VISIBLE, gpsError.getVisibility());
    }

    @Test
    public void managementOpensAddLocationAndMapLayers() {
        new GrowerSelectionPrefs(app).setAutoDownloadEnabled(true);
        SettingsActivity2 activity = open();
        tap(activity, StringIds.settings_category_management);
        tap(activity, StringIds.add_location);
        // getNextStartedActivity consumes the intent, so the check after returning to the main
        // settings sees only the newer start.
        assertEquals(AddLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, StringIds.nav_map_layers_settings);
        assertSame(activity.getMapSettingsFragment(), activity.getSupportFragmentManager().findFragmentByTag("offlineMapLayers"));

        // The map layers settings go back to the same main settings (MapLayersSettingsFragment).
        activity.showFragment(activity.getMainSettingsFragment(), "mainSettings");
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, StringIds.settings_category_management);
        tap(activity, StringIds.add_location);
        assertEquals(AddLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenReturnsToLogin() {
        SettingsActivity2 activity = open();
        touch(row(activity, StringIds.nav_logout));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the screen open.
        Shown.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());

        touch(row(activity, StringIds.nav_logout));
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button finishes the screen and starts LoginActivity.
        Shown.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threeQuickTitleTapsOpenAdvancedSettings() {
        SettingsActivity2 activity = open();
        View title = activity.findViewById(ViewIds.settings_layout_title);
        // Four taps 2.1 s apart never count as a run. The next three taps, 0.5 s apart and so 1 s
        // from first to third, open the advanced settings fragment.
        for (int i = 0; i < 4; i++) {
            Shown.click(title);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
        assertSame(main(activity), activity.currentFragment);

        for (int i = 0; i < 3; i++) {
            Shown.click(title);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("advancedSettings") instanceof AdvancedSettingsFragment);
    }

    /** Management needs the GPS on or map layers; the logo follows the user's brand, else the server. */
    @Test
    public void sectionsAndLogoFollowUserAndBrand() {
        // The GPS provider is off before the screen opens, which keeps the management row hidden.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SettingsActivity2 activity = open();
        assertEquals(View.GONE, row(activity, StringIds.settings_category_management).getVisibility());
        // Every status helper of the screen heard it come to the front: the GPS error is its state.
        assertEquals(103, activity.getSyncState());
        SettingsFragment fragment = main(activity);
        // Before the base URL is changed, the logo is the user icon.
        assertEquals(DrawableRes.ic_user_icon, fragment.getCompanyLogo());

        // The host of the base URL chooses the logo.
        ServerSettings.getInstance().putString(StringResources.pref_url_base_id, "http://jarvis.localhost:8080/");
        assertEquals(LogoRes.jarvis_logo, fragment.getCompanyLogo());
        User user = new User();
        user.setLogin("anna");
        // User data with this brand id takes precedence over the logo chosen from the host.
        user.put("brandId", 72161267673006081L);
        ServerSettings.getInstance().putString(StringResources.pref_user_data, user.toString());
        assertEquals(LogoRes.hzpc_logo, fragment.getCompanyLogo());
        // SKIP_PARTNER_LOGO is static and makes the brand logo give way to the host logo. The
        // finally block restores it even if the assert fails.
        TaskerApp.SKIP_PARTNER_LOGO = true;
        try {
            assertEquals(LogoRes.jarvis_logo, fragment.getCompanyLogo());
        } finally {
            TaskerApp.SKIP_PARTNER_LOGO = false;
        }
    }

    @Test
    public void contactSupportOpensMailAndWhatsApp() {
        SettingsActivity2 activity = open();
        // The category is tapped first so that its entries are shown and can be found.
        tap(activity, StringIds.settings_category_contact_support);
        tap(activity, StringIds.settings_category_contact_support_mail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The mail entry starts ACTION_VIEW with a mailto address, a URL-encoded subject and an
        // empty body.
        assertEquals("mailto:helpdesk@support.example?subject=App%20Support%20Request&body=", mail.getDataString());

        tap(activity, StringIds.settings_category_contact_support_whatsapp);
        // Without the chat app's package installed, nothing starts and a toast explains why. Once
        // the package is on the shadow PackageManager, the same tap starts a view intent for that
        // app's send link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        tap(activity, StringIds.settings_category_contact_support_whatsapp);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }
}
