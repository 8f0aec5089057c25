/*
 * Checks the GPS status shown on the map screen. It covers the action bar icon and its dialog
 * following simulated fixes, the banner shown while location is switched off, the accuracy
 * classes, and the dilution values computed from satellite geometry. The fix helper builds Android
 * locations of a chosen accuracy, age and satellite count. The map screen test's helpers log in,
 * store plots and open the map.
 */
package com.welretix.tms.droid.tasker.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.popups.AlertMessageView;

import gps.core.track.fix.FixInfo;
import gps.core.track.fix.LayerEvent;
import gps.core.track.fix.LocationFix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.base.Shown;

@RunWith(RobolectricTestRunner.class)
public class GpsStatusTest {

    /**
     * The age is applied to both the wall clock time and the elapsed realtime, which is in
     * nanoseconds, so code that reads either clock sees the same age.
     */
    static Location fix(float accuracy, long ageMillis, int satellites) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(5.7);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() - ageMillis * 1000000);
        Bundle extras = new Bundle();
        // The satellite count travels in the location extras under "satellites", which the dialog
        // shows.
        extras.putInt("satellites", satellites);
        location.setExtras(extras);
        return location;
    }

    static ActionBarItem gpsIcon(View view) {
        // The GPS icon is taken to be the first action bar item with no view id, searched
        // depth-first. Adding another such item before it would make this find the wrong one.
        if (view instanceof ActionBarItem && view.getId() == 0) {
            return (ActionBarItem) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionBarItem found = gpsIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void iconAndDialogFollowTheFix() throws Exception {
        MapActivity2Test.logIn();
        // Stores plots so the dialog can report which plot the fix falls in.
        MapActivity2Test.storePlots();
        shadowOf(TaskerApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity2 map = MapActivity2Test.open(new Intent().putExtra("show_action_bar", true)).get();
        ActionBarItem icon = gpsIcon(map.getWindow().getDecorView());
        // Before any fix, the icon shows the no-location image. The next assert ensures the icon
        // really changes, not just that two images match.
        assertEquals(GpsAccuracy.NO_LOCATION.getIconRes(), icon.getImageId());
        assertTrue(GpsAccuracy.NO_LOCATION.getIconRes() != GpsAccuracy.HIGH_ACCURACY.getIconRes());

        LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // A fix 4 m accurate, taken now and seen by 7 satellites, counts as high accuracy.
        shadowOf(manager).simulateLocation(fix(4, 0, 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GpsAccuracy.HIGH_ACCURACY.getIconRes(), icon.getImageId());

        Shown.click(icon);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GpsStatusDialog);
        // The dialog text gives the class, the accuracy in metres and the fix age in seconds.
        assertEquals("High accuracy (4m, 0 s old)", ((TextView) dialog.findViewById(ViewIds.accuracy)).getText().toString());
        assertEquals("7", ((TextView) dialog.findViewById(ViewIds.satellites)).getText().toString());
        // The fix falls in the user's plot.
        assertEquals("North field", ((TextView) dialog.findViewById(ViewIds.selected_location)).getText().toString());
        assertEquals("Yes", ((TextView) dialog.findViewById(ViewIds.inside_location)).getText().toString());
        // The current plot id is kept on the app's location manager, not just shown in the dialog.
        assertEquals("101", TaskerApp.getInstance().getLocationManager().getCurrentPlotId());

        // The open dialog follows the next fix, a minute later and 200 m on, out of the plot.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // This fix is made after the clock moves on, so its age is still zero. Its 40 m accuracy
        // makes it low accuracy.
        Location next = fix(40, 0, 3);
        // 0.002 degrees of latitude north is about 220 m, far enough to leave the plot.
        next.setLatitude(52.502);
        shadowOf(manager).simulateLocation(next);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GpsAccuracy.LOW_ACCURACY.getIconRes(), icon.getImageId());
        // The dialog is still open and updates in place from the new fix.
        assertEquals("3", ((TextView) dialog.findViewById(ViewIds.satellites)).getText().toString());
        assertEquals("No", ((TextView) dialog.findViewById(ViewIds.inside_location)).getText().toString());
    }

    @Test
    public void turningLocationOffShowsTheBannerUntilItIsBack() throws Exception {
        MapActivity2Test.logIn();
        shadowOf(TaskerApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity2 map = MapActivity2Test.open(new Intent()).get();
        LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);

        // Switching the GPS provider off must show the alert banner and change the map's sync
        // state.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AlertMessageView.getInstance());
        assertEquals(103, map.getSyncState());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the provider is back on, the banner instance is gone and the sync state returns.
        assertNull(AlertMessageView.getInstance());
        assertEquals(100, map.getSyncState());
    }

    @Test
    public void accuracyClassesFollowQualityAndAge() {
        assertSame(GpsAccuracy.NO_LOCATION, GpsAccuracy.fromLocation(null, 0));
        // Accuracy up to 10 m with the second argument up to 30 is high. 31 or 11 m falls to low.
        assertSame(GpsAccuracy.HIGH_ACCURACY, GpsAccuracy.fromLocation(locationFix(10), 30));
        assertSame(GpsAccuracy.LOW_ACCURACY, GpsAccuracy.fromLocation(locationFix(10), 31));
        assertSame(GpsAccuracy.LOW_ACCURACY, GpsAccuracy.fromLocation(locationFix(11), 0));
        // An accuracy of 0 counts as low, not high.
        assertSame(GpsAccuracy.LOW_ACCURACY, GpsAccuracy.fromLocation(locationFix(0), 0));
    }

    static LocationFix locationFix(float accuracy) {
        // Builds a fix with the given accuracy, taken now with 5 satellites. The other constructor
        // arguments stay fixed for every class check.
        LayerEvent event = new LayerEvent(fix(accuracy, 0, 5));
        return new LocationFix(event, new FixInfo(event, null), null, false, null, 0, 1, 3);
    }

    @Test
    public void satelliteGeometryGivesTheDilutions() {
        android.location.GnssStatus.Builder status = new android.location.GnssStatus.Builder();
        // Four used satellites: one overhead, three at the horizon 120 degrees apart; one unused.
        float[][] sky = {{90, 0}, {0, 0}, {0, 120}, {0, 240}, {45, 60}};
        // Only the first four satellites are used in the fix. The fifth is added but must not
        // count.
        for (int i = 0; i < sky.length; i++) {
            status.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, i + 1, 40, sky[i][0], sky[i][1],
                    true, true, i < 4, false, 0, false, 0);
        }
        // For these unit vectors, the sums give an x-y block of 3/2 on each axis and a
        // vertical-clock block of [[1,1],[1,4]], whose determinant is 3. Inverting gives 2/3 for
        // each horizontal axis, 4/3 vertical and 1/3 clock. So HDOP is sqrt(4/3), VDOP is
        // sqrt(4/3), PDOP is sqrt(8/3), TDOP is sqrt(1/3) and GDOP is sqrt(3).
        FixInfo info = new FixInfo(new LayerEvent(fix(3, 0, 0)), status.build());
        // The count includes only satellites used in the fix: 4, not 5.
        assertEquals(4, info.getCount());
        assertSame(FixInfo.Quality.HIGHEST, info.getQuality());
        assertEquals(Math.sqrt(4.0 / 3), info.getHdop(), 1e-9);
        assertEquals(Math.sqrt(4.0 / 3), info.getVdop(), 1e-9);
        assertEquals(Math.sqrt(8.0 / 3), info.getPdop(), 1e-9);
        assertEquals(Math.sqrt(1.0 / 3), info.getTdop(), 1e-9);
        assertEquals(Math.sqrt(3), info.getGdop(), 1e-9);
        // Without satellite status there is no geometry, so the dilution is NaN instead of a
        // number.
        assertTrue(Double.isNaN(new FixInfo(new LayerEvent(fix(3, 0, 0)), null).getPdop()));
    }
}
