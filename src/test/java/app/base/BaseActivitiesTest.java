/*
 * Robolectric tests for the base activity: which listener hooks fire and in what order, how a
 * themed screen places its action bar and back button, and how the location permission flow
 * answers its callback. Recorder and Answer collect calls as strings so that each test can compare
 * them in order against a list. The permission test first resets a static flag by reflection,
 * because the explanation it checks is shown only once per process.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.plnex.PlnexActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

    /**
     * Differs from the plain activity only in asking for the themed action bar.
     */
    public static class ThemedScreen extends LocationPermissionActivity {
        @Override
        public boolean usesThemedActionBar() {
            return true;
        }
    }

    static class Recorder extends BaseActivityListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
            // Calls super first so the base listener's own create handling still runs, which the
            // other hooks here don't do.
            super.onActivityCreate(activity, savedInstanceState);
            calls.add("create");
        }

        @Override
        public void onThemedCreate(LocationPermissionActivity activity) {
            calls.add("themed");
        }

        @Override
        public void onActivityResume(Activity activity) {
            calls.add("resume");
        }

        @Override
        public void onActivityPause(Activity activity) {
            calls.add("pause");
        }
    }

    /**
     * Records each permission answer in the order it arrives.
     */
    static class Answer implements LocationPermissionActivity.LocationCallback {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onPermissionGranted() {
            answers.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            answers.add("denied");
        }
    }

    private static List<String> lifecycle(Class<? extends LocationPermissionActivity> type) {
        ActivityController<? extends LocationPermissionActivity> controller = Robolectric.buildActivity(type);
        Recorder recorder = new Recorder();
        // The listener is added before setup so that it also hears create.
        controller.get().addListener(recorder);
        controller.setup().pause();
        // Both the listener's themedActivity and the app's current activity must still point at
        // this screen after pause.
        assertSame(controller.get(), recorder.themedActivity);
        assertSame(controller.get(), TaskerApp.getInstance().getCurrentActivity());
        return recorder.calls;
    }

    @Test
    public void listenersHearTheLifecycleUnderTheirHookNames() {
        assertEquals(List.of("create", "resume", "pause"), lifecycle(LocationPermissionActivity.class));
        // Only the themed screen hears onThemedCreate, between create and resume.
        assertEquals(List.of("create", "themed", "resume", "pause"), lifecycle(ThemedScreen.class));
    }

    @Test
    public void themedActivityHasItsBarAboveTheContentAndABackButton() {
        ThemedScreen screen = Robolectric.buildActivity(ThemedScreen.class).setup().get();
        ViewGroup main = screen.findViewById(app.resource.ViewIds.main_layout);
        // Setting content twice checks that main_layout keeps the bar plus only the latest
        // content, which makes two children.
        screen.setContentView(new TextView(screen));
        screen.setContentView(new View(screen));
        assertEquals(2, main.getChildCount());
        assertSame(screen.actionBar.getView(), main.getChildAt(0));
        // The back button appears only after initBackAction is called.
        assertFalse(screen.actionBar.hasItem(screen.backButtonId));
        screen.initBackAction();
        PlnexActivityTest.tap(screen.findViewById(screen.backButtonId));
        assertTrue(screen.isFinishing());

        LocationPermissionActivity plain = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        ViewGroup content = plain.findViewById(app.resource.ViewIds.main_layout);
        plain.setContentView(new TextView(plain));
        plain.setContentView(new View(plain));
        // Without the theme, main_layout holds only the content and there is no action bar.
        assertEquals(1, content.getChildCount());
        assertNull(plain.actionBar);
    }

    @Test
    public void locationPermissionIsExplainedThenAskedForAndAGrantIsReported() throws Exception {
        // The explanation is shown once a process: another test's screen may have shown it already.
        Field explained = LocationPermissionActivity.class.getDeclaredField("locationPermissionRequested");
        explained.setAccessible(true);
        explained.set(null, false);
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        Answer answer = new Answer();

        // While the permission is not granted, the request returns false and shows the
        // explanation.
        assertFalse(screen.requestLocationPermission(answer));
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        Shown.click(explanation.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // OK in the explanation leads to a permission request with code 4, which the result call
        // below must match.
        assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The callback has already heard one denial, so the grant below is added as a second
        // answer rather than replacing it.
        assertEquals(List.of("denied"), answer.answers);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // The grant is reported only with the permission given and GPS on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        screen.onRequestPermissionsResult(4, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied", "granted"), answer.answers);

        // With location off, OK in the GPS dialog opens the location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the request again returns false and shows the GPS dialog.
        assertFalse(screen.requestLocationPermission(answer));
        Shown.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }
}
