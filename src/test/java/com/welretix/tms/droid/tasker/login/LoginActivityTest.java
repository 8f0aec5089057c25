/*
 * Drives the login screen end to end against a StubServer that serves files from stubs/server and
 * keeps its data in a temporary folder. Each test starts the server on a free port, points the
 * base URL setting at it and builds a fresh LoginActivity. The login helper fills the real fields,
 * clicks the button and pumps the main looper until an error shows or the app holds a user. The
 * tests cover refusals, an unknown refusal code, a full login through the first sync to the map,
 * the skip for an already signed-in user, and the tap gesture that opens the login settings.
 */
package com.welretix.tms.droid.tasker.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import app.base.Shown;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.resource.XmlResources;

import app.util.Logger;

import com.google.android.m4b.maps.MapTaps;

import com.welretix.droid.log.AndroidLogger;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.MapActivity2Test;
import com.welretix.tms.droid.tasker.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import platform.api.data.entity.User;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private StubServer server;
    private LoginActivity activity;

    @Before
    public void open() throws Exception {
        // Port 0 lets the server choose a free port, which getPort then reports for building the
        // URL. The temporary folder is the server's writable store.
        server = new StubServer(0, new File("stubs/server"), store.getRoot()).start();
        // The login URL setting ("login") is relative to the base URL: the stand-in on this machine.
        ServerSettings.getInstance().putString(StringResources.pref_url_base_id, "http://localhost:" + server.getPort() + "/");
        // setup() runs create, start and resume, so the form is on screen before any test types
        // into it.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void close() {
        server.stop();
    }

    /** Types into the real fields, clicks the real button and waits for the server's answer. */
    private String login(String user, String password) throws InterruptedException {
        ((EditText) activity.findViewById(ViewIds.editUserName)).setText(user);
        ((EditText) activity.findViewById(ViewIds.editPassword)).setText(password);
        TextView error = activity.findViewById(ViewIds.errorMessage);
        // Clearing the message first lets the wait loop tell a new error apart from one left by an
        // earlier call.
        error.setText("");
        Shown.click(activity.findViewById(ViewIds.loginButton));
        // Waits up to 500 rounds of 10 ms, about five seconds, and leaves as soon as an error text
        // appears or the app holds a user. Each round idles the main looper so that callbacks
        // posted by the login run.
        for (int i = 0; i < 500 && error.getText().length() == 0 && !TaskerApp.getInstance().getServices().hasUser(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null when the error view is not shown, which is how a successful login is
        // recognised.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void refusesEmptyFieldsWrongPasswordUserWithoutRightsAndNoServer() throws Exception {
        // Empty fields are refused before the server is asked, with the user name checked first.
        assertEquals(activity.getString(StringResources.utils_no_username_error), login("", "x"));
        assertEquals(activity.getString(StringResources.utils_no_password_error), login("anna", ""));
        assertEquals(activity.getString(StringResources.utils_error_invalid_username_password), login("anna", "wrong"));
        assertEquals(activity.getString(StringResources.utils_error_no_access_rights), login("ben", "ben-pass"));
        assertEquals(activity.getString(StringResources.utils_error_no_access_rights), login("carla", "carla-pass"));
        assertFalse(TaskerApp.getInstance().getServices().hasUser());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.loginDetails).getVisibility());
        // With the server stopped, the credentials that succeed in the login test yield the
        // network error text instead.
        server.stop();
        assertEquals(activity.getString(StringResources.utils_network_error_text), login("anna", "field2024"));
    }

    @Test
    public void aRefusalCodeTheAppDoesNotKnowShowsTheFormAgain() throws Exception {
        // The handler answers HTTP 200 with an error body whose code the app does not map to a
        // message, so the generic login error title is expected.
        server.handle("/locked", exchange -> StubServer.send(exchange, 200, StubServer.error("ACCOUNT_LOCKED", true)));
        // Pointing the login URL setting at the new path routes the next login to that handler.
        ServerSettings.getInstance().putString(StringResources.pref_url_login_id, "locked");
        assertEquals(activity.getString(StringResources.utils_login_error_title), login("anna", "field2024"));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.loginDetails).getVisibility());
    }

    @Test
    public void logsInAUserOfTheServer() throws Exception {
        // Lowering the threshold to INFO first means the debug check below passes only if the
        // server's config raised the level.
        AndroidLogger.getAndroidLogger().setThreshold(Logger.parseLevel("INFO"));
        // The padded, capitalised user name comes back trimmed and in lower case, so input is
        // normalised before it is sent.
        assertNull(login("  Anna ", " field2024 "));
        // The server's config: its base URL and log level (DEBUG) are taken.
        assertTrue(Logger.isDebugEnabled());
        User user = TaskerApp.getInstance().getServices().getUser();
        assertEquals("anna", user.getLogin());
        assertEquals("1001", user.getUserId());
        assertNotNull(TaskerApp.getInstance().getServices().getUserPassword());
        assertEquals("http://localhost:" + server.getPort() + "/", ServerSettings.getInstance().getBaseUrl());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.afterLogin).getVisibility());
        // The user's brand logo (brandId of users.tsv) fades in.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.branded_animation_logo).getVisibility());

        // The first sync runs against the stand-in; when it has ended and the logo video reaches
        // its end, the logo animation plays and the map screen opens.
        TaskerApp app = TaskerApp.getInstance();
        // Waits up to 1000 rounds of 10 ms, about ten seconds, until the syncer has stopped and
        // the session records a last update time, meaning the first sync has finished.
        for (int i = 0; i < 1000 && (app.getFlowSyncer().isRunning() || app.getSession().getLastUpdate() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has started yet, because the map opens only after the logo video completes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Fires the video's completion listener directly to stand for the end of playback.
        shadowOf((VideoView) activity.findViewById(ViewIds.logoVideo)).getOnCompletionListener().onCompletion(null);
        // Two seconds of looper time let the logo animation run out and its end callback start the
        // map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(10, shadowOf(activity).getResultCode());
        // The login screen leaves the stack, so Back on the map doesn't return to it.
        assertTrue(activity.isFinishing());
        // A successful login stores a non-empty lastLoginDate in the app preferences.
        assertFalse(activity.getSharedPreferences("com.welretix.tms.droid.tasker", 0).getString("lastLoginDate", "").isEmpty());
        // The map shows the user's plots that the sync brought from the stand-in.
        MapActivity2 map = Robolectric.buildActivity(MapActivity2.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.isFinishing());
        // The map draws two plot polygons from the synced data, and plot 101 is one of them.
        assertEquals(2, MapTaps.polygons(map.getMap()).size());
        assertEquals("North field", map.getPlotById(101).name);
    }

    @Test
    public void aSignedInUserGoesStraightToTheMap() {
        // Uses the map test's helper to put a signed-in user in place before the screen is built.
        MapActivity2Test.logIn();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen forwards straight to the map and finishes itself without showing the
        // form.
        assertEquals(MapActivity2.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void threeTapsOnTheBrandLogoWithinTwoSecondsOpenTheLoginSettings() {
        View logo = activity.findViewById(ViewIds.loginBrandLogoImageView);
        Shown.click(logo);
        Shown.click(logo);
        // 2100 ms passes the two-second window, so the first two taps no longer count toward the
        // three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Shown.click(logo);
        Shown.click(logo);
        // Two taps inside the new window are not enough to open anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Shown.click(logo);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The settings screen is told through the screen extra to show the login preferences.
        assertEquals(XmlResources.login_preferences, started.getIntExtra("screen", -1));
        assertTrue(activity.isFinishing());
    }
}
