/*
 * Robolectric tests for MapActivity2: a missing user sends it to login, the layers named in the
 * "layers" extra receive clicks, back presses and fixes, the camera survives a reopen, a sync
 * refreshes the map while another screen is in front, and the bottom and side bars handle items
 * that change mid-animation. The test layers write into the shared static calls list, and each
 * test clears it just before the step it checks. The static logIn and open helpers are reused by
 * the other map tests. logIn must run before open, or the activity finishes into LoginActivity as
 * the first test shows.
 */
package com.welretix.tms.droid.tasker.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import app.base.Shown;
import app.resource.StringResources;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.alerts.AlertsActivity;
import com.welretix.tms.droid.tasker.gis.actionbar.BottomBarItem;
import com.welretix.tms.droid.tasker.gis.actionbar.MapSideBar;
import com.welretix.tms.droid.tasker.gis.layers.BaseMapLayer;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.login.LoginActivity;

import gps.core.track.fix.LayerEvent;

import platform.api.data.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivity2Test {

    /**
     * Static because the activity is given the layers only as class names in the intent, so the
     * instances it builds have no list passed to them and write to this one instead. Entries read
     * like "Low.click". The list is shared by every test in the class and is not reset between
     * them.
     */
    static final List<String> calls = new ArrayList<>();

    /** A layer that records what the host hands it; consume says whether it takes clicks and back. */
    public static class Layer extends BaseMapLayer {
        /**
         * Reported by getZIndex and changed by setZIndex. The subclasses give it a start value in
         * their constructors.
         */
        float z;
        /**
         * The answer given by both onMapClick and tryClose. It is false unless a subclass sets it.
         */
        boolean consume;

        private void record(String what) {
            // getSimpleName gives the subclass name, such as "Top", so an entry looks like
            // "Top.close".
            calls.add(getClass().getSimpleName() + "." + what);
        }

        @Override
        public String getZIndexKey() {
            // Each subclass returns its own name, so the three test layers never share a key.
            return getClass().getSimpleName();
        }

        @Override
        public float getZIndex() {
            return z;
        }

        @Override
        public void setZIndex(float zIndex) {
            z = zIndex;
        }

        @Override
        public void onLayersInit() {
            record("init");
        }

        @Override
        public boolean onMapClick(LatLng latLng) {
            record("click");
            // When this returns true, the test expects dispatch to stop, so layers later in the
            // order do not record a click.
            return consume;
        }

        @Override
        public boolean tryClose() {
            record("close");
            // Same rule as for clicks. When one layer returns true, the activity also stays open
            // after back.
            return consume;
        }

        @Override
        public void onLayerEvent(LayerEvent event) {
            // A fix carries no answer back, so every layer records it however consume is set.
            record("fix");
        }

        @Override
        public void setActive(boolean active) {
            // Records "active true" or "active false", which the bottom bar test compares against.
            record("active " + active);
        }
    }

    /**
     * Highest z-index and never consumes, so it is last in dispatch order and is reached only by
     * fixes and init.
     */
    public static class Top extends Layer {
        public Top() {
            z = 5;
        }
    }

    /**
     * Shares z-index 1 with Tie. It comes first only because the test lists it before Tie in the
     * extra.
     */
    public static class Low extends Layer {
        public Low() {
            z = 1;
        }
    }

    /**
     * Same z-index as Low but consumes, so in dispatch it is the last layer to see a click or back
     * press.
     */
    public static class Tie extends Layer {
        public Tie() {
            z = 1;
            consume = true;
        }
    }

    /** The state login leaves: a stored user whose data was just synced. */
    public static void logIn() {
        // Without a stored user the activity finishes into login, so every test that needs the map
        // calls this first.
        User user = new User();
        user.setLogin("anna");
        ServerSettings.getInstance().putString(StringResources.pref_user_data, user.toString());
        // The first start saved the language, and login's sync brought the data just now.
        ServerSettings.getInstance().putString(StringIds.pref_ui_language_id, java.util.Locale.getDefault().getLanguage());
        TaskerApp.getInstance().getSession().setLastUpdate(System.currentTimeMillis());
    }

    public static ActivityController<MapActivity2> open(Intent intent) {
        // setup drives create, start, post-create, resume and visible. The idle then runs work
        // posted to the main looper, so callers get a map that is already built.
        ActivityController<MapActivity2> controller = Robolectric.buildActivity(MapActivity2.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void newInstallGoesToLogin() {
        // Only create runs, and no user is stored, so the activity finishes during create.
        MapActivity2 map = Robolectric.buildActivity(MapActivity2.class).create().get();
        assertTrue(map.isFinishing());
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Checks one bit of the flags, so other flags may also be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void layersGoByZIndexAndTheFirstConsumerStopsDispatch() throws Exception {
        logIn();
        // Granted so the activity's location path is live for the simulated fix at the end of the
        // test.
        shadowOf(TaskerApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        calls.clear();
        // Given in the order Top, Low, Tie. Init order is then Low, Tie, Top: ascending z-index 1,
        // 1, 5, with the tie kept in extra order.
        Intent intent = new Intent().putExtra("layers",
                new String[] {Top.class.getName(), Low.class.getName(), Tie.class.getName()});
        MapActivity2 map = open(intent).get();
        // Every layer is attached before the first init; equal z-indices keep the extra's order.
        assertEquals(Arrays.asList("Low.init", "Tie.init", "Top.init"), calls);

        calls.clear();
        // Low answers false, so the click goes on to Tie. Tie answers true, so Top never records
        // one.
        Shown.click(map.getFragmentManager().findFragmentById(ViewIds.mapView).getView());
        assertEquals(Arrays.asList("Low.click", "Tie.click"), calls);

        calls.clear();
        // Tie takes the back press, so Top is not asked and the activity does not finish.
        map.onBackPressed();
        assertEquals(Arrays.asList("Low.close", "Tie.close"), calls);
        assertFalse(map.isFinishing());

        // A fix reaches every layer, whatever they answer.
        calls.clear();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(5.7);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to its listeners. The following idle lets the
        // main-looper delivery reach the layers.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Low.fix", "Tie.fix", "Top.fix"), calls);
    }

    @Test
    public void lastCameraIsSavedAndRestoredOnTheNextOpen() throws Exception {
        logIn();
        ActivityController<MapActivity2> first = open(new Intent());
        // The CameraPosition arguments are target, zoom 14, tilt 0 and bearing 30. All except tilt
        // are checked after the reopen.
        first.get().getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(52.5, 5.7), 14, 0, 30)));
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity is taken through its whole teardown before the second opens, so the
        // second reads whatever the first left behind.
        first.pause().stop().destroy();

        // A plain intent with no extras, so the camera can only come from what the first instance
        // stored.
        CameraPosition restored = open(new Intent()).get().getMap().getCameraPosition();
        assertEquals(52.5, restored.target.latitude, 1e-9);
        assertEquals(5.7, restored.target.longitude, 1e-9);
        assertEquals(14, restored.zoom, 0);
        assertEquals(30, restored.bearing, 0);
    }

    @Test
    public void aSyncReloadsTheMapBehindTheScreenInFront() throws Exception {
        logIn();
        MapActivity2 map = open(new Intent()).get();
        // No plots are stored yet, so the map starts empty.
        assertEquals(0, map.getPlotFeatures().length);
        // Puts another activity in front, so the map is behind it when the sync result arrives.
        Robolectric.buildActivity(AlertsActivity.class).setup();
        storePlots();
        // Reports a result to the app's sync manager after the rows are written. The map must pick
        // up the new rows without being in front: one plot feature from the polygon row and one
        // trap from the kind-3 row.
        TaskerApp.getInstance().getSyncManager().onSyncResult(1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getPlotFeatures().length);
        assertEquals(1, map.getTraps().length);
    }

    /**
     * A minimal item with a fixed icon and priority 1. setTitle does nothing, so the title always
     * stays the one given here.
     */
    static BottomBarItem barItem(String title) {
        return new BottomBarItem() {
            public int getIconRes() {
                return DrawableRes.ic_done;
            }

            public int getPriority() {
                return 1;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String str) {
            }
        };
    }

    @Test
    public void theBottomBarStaysWhileItShowsAnItemAndTheLayersFollowIt() throws Exception {
        logIn();
        MapActivity2 map = open(new Intent().putExtra("layers", new String[] {Low.class.getName()})).get();
        BottomBarItem north = barItem("North field");
        BottomBarItem south = barItem("South field");
        // The second argument true adds the item to the bar. The idle below lets the bar's
        // animations finish before the removals.
        map.applyOverlay(north, true);
        map.applyOverlay(south, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // One of two items goes: the bar still shows the other, so the layers stay active.
        calls.clear();
        // North goes while South is still shown, so the layers receive only setActive(true) and
        // never false.
        map.onOverlayRemoved(north);
        assertEquals(Arrays.asList("Low.active true"), calls);

        // The last item goes, and another comes while the bar fades out.
        map.applyOverlay(south, false);
        // South was removed just above, which starts the fade. North is added before the fade has
        // ended, and after a second of looper time it must be shown, so the bar is not left
        // hidden.
        map.applyOverlay(north, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Shown.find(map.getWindow().getDecorView(), "North field").isShown());
    }

    /** Idles the screen while the side bar's items take their turns, until the item has the visibility. */
    private static void await(View item, int visibility) throws InterruptedException {
        // At most 40 rounds, each 50 ms of real sleep and 200 ms of looper time, so about 2 s real
        // and 8 s looper time. It returns early once the visibility matches and never fails by
        // itself; callers assert.
        for (int i = 0; i < 40 && item.getVisibility() != visibility; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void itemsRemovedWhileTheSideBarFoldsLeaveTheOthersToFold() throws Exception {
        logIn();
        MapActivity2 map = open(new Intent()).get();
        // A side bar built by the test on the map's parent layout, apart from the one the activity
        // creates.
        MapSideBar bar = new MapSideBar(map, map.getParentLayout());
        View[] items = new View[3];
        for (int i = 0; i < items.length; i++) {
            // Ids 1 to 3. The parent of the returned view is the item's container, whose
            // visibility the test follows.
            items[i] = (View) bar.addItem(i + 1, DrawableRes.ic_done, DrawableRes.ic_done, null).getParent();
        }
        // Shown and then toggled open. The wait on the third item makes sure every item has
        // appeared before folding starts.
        bar.show();
        bar.toggleCollapsed();
        await(items[2], View.VISIBLE);

        // The bar folds from its last item; the last two go while the first waits its turn.
        bar.toggleCollapsed();
        // Items 3 and 2 are removed right after folding starts, before their turn. Item 1 must
        // still fold to INVISIBLE.
        bar.removeItem(3);
        bar.removeItem(2);
        await(items[0], View.INVISIBLE);
        assertEquals(View.INVISIBLE, items[0].getVisibility());
    }

    /** A plot around (52.5005, 5.7005) and a trap, as sync stores them. */
    public static void storePlots() throws Exception {
        // Row 101 is kind 1 with four corners spanning 52.499 to 52.501 and 5.699 to 5.701, and it
        // becomes a plot feature. Row 201 is kind 3 with a single point, and it becomes a trap.
        JSONArray rows = new JSONArray()
                .put(new JSONObject("{\"id\":101,\"name\":\"North field\",\"kind\":1,\"group_name\":\"Potato\","
                        + "\"polygon\":\"52.499,5.699;52.501,5.699;52.501,5.701;52.499,5.701\"}"))
                .put(new JSONObject("{\"id\":201,\"name\":\"Trap A\",\"kind\":3,\"lat\":52.5,\"lon\":5.7}"));
        ((GisRepository) TaskerApp.getInstance().getRepository()).replaceAll("plots", rows);
    }
}
