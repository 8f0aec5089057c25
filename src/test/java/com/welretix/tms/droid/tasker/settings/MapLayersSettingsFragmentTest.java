/*
 * Tests the map layers settings screen and how a map-layer download waits for Wi-Fi. setUp logs
 * in, stores two growers, turns auto download on and puts the device on mobile data. connect fakes
 * which network is up and broadcasts a network change so receivers react. The first test saves a
 * one-grower selection on leaving, chooses to wait, and checks two things: a flag in wifiFlags is
 * set, and the download service starts only once Wi-Fi connects, which also clears the flag. The
 * second test sets the same flag by hand and shows the map screen finishes that wait.
 */
package com.welretix.tms.droid.tasker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.GrowerSelectionPrefs;
import com.welretix.tms.droid.tasker.gis.MapActivity2Test;
import com.welretix.tms.droid.tasker.gis.layers.MapLayerImagesDownloadService;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.model.Grower;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import app.base.Shown;

@RunWith(RobolectricTestRunner.class)
public class MapLayersSettingsFragmentTest {

    private final TaskerApp app = TaskerApp.getInstance();
    /**
     * This preferences file is named after SettingsActivity2's class. Its "runWifiBroadcaster"
     * flag is true while a download waits for Wi-Fi, and both tests read and clear it through this
     * field.
     */
    private final SharedPreferences wifiFlags = app.getSharedPreferences(SettingsActivity2.class.getName(), Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        MapActivity2Test.logIn();
        ((GisRepository) app.getRepository()).replaceAll("growers",
                new JSONArray("[{\"id\":11,\"name\":\"De Vries Farms\"},{\"id\":12,\"name\":\"Greenfield BV\"}]"));
        new GrowerSelectionPrefs(app).setAutoDownloadEnabled(true);
        // Mobile data, not Wi-Fi, is up, so a confirmed download has to wait.
        connect(ConnectivityManager.TYPE_MOBILE);
    }

    /** Only the network of the type is connected, and the device says so. */
    private void connect(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set on each call, so exactly one network is connected afterwards. For
        // example, connect(TYPE_WIFI) also marks mobile as disconnected.
        for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo.State state = t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
            // The arguments are: detailed state null, the type, subtype 0, available, and the
            // chosen state.
            shadowOf(manager).setNetworkInfo(t, ShadowNetworkInfo.newInstance(null, t, 0, true, state));
        }
        // The broadcast makes registered receivers re-read connectivity. Idling the main looper
        // runs them before the caller asserts.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper after the click so posted work, such as fragment changes or a dialog,
     * is done before the next step.
     */
    private static void click(View view) {
        Shown.click(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button in the most recent dialog. A dialog must already be showing, or findViewById
     * is called on null.
     */
    private static void confirm(int buttonId) {
        click(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    @Test
    public void savedOnLeavingAndOnMobileDataTheDownloadWaitsForWifi() {
        SettingsActivity2 activity = SettingsActivity2Test.open();
        SettingsActivity2Test.tap(activity, StringIds.settings_category_management);
        SettingsActivity2Test.tap(activity, StringIds.nav_map_layers_settings);
        View view = activity.getMapSettingsFragment().getView();
        click(view.findViewById(ViewIds.selectedGrowersRadioButton));
        RecyclerView list = view.findViewById(ViewIds.itemsView);
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition returns null. The exact 480×800 size gives
        // room for the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        click(list.findViewHolderForAdapterPosition(1).itemView);

        // Leaving the changed screen asks for confirmation first. The dialog body must be the
        // change-confirmation text.
        activity.onBackPressed();
        assertEquals(activity.getString(StringIds.auto_download_config_confirm_text_change),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.tf_dialog_body)).getText().toString());
        // Confirming saves the selection: no longer all growers, only id 11.
        confirm(ViewIds.bt_complete);
        GrowerSelectionPrefs prefs = new GrowerSelectionPrefs(app);
        assertFalse(prefs.isAllGrowersSelected());
        assertEquals(Collections.singleton(new Grower(11, null)), prefs.getSelectedGrowers());

        // On mobile data "wait" leaves the download to the first change to Wi-Fi.
        confirm(ViewIds.cancel);
        assertSame(activity.getMainSettingsFragment(), activity.currentFragment);
        // With mobile data up, the wait is recorded as the flag, and no service has started yet.
        assertTrue(wifiFlags.getBoolean("runWifiBroadcaster", false));
        assertNull(shadowOf(app).getNextStartedService());

        // The change to Wi-Fi alone starts the download service and clears the flag.
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(MapLayerImagesDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(wifiFlags.getBoolean("runWifiBroadcaster", true));
    }

    @Test
    public void theMapTakesOverTheWaitForWifiThatSettingsLeft() {
        // commit writes the flag synchronously, so it is in place before the map screen is created
        // and reads it.
        wifiFlags.edit().putBoolean("runWifiBroadcaster", true).commit();
        MapActivity2Test.open(new Intent());
        // Still on mobile data, opening the map starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(MapLayerImagesDownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(wifiFlags.getBoolean("runWifiBroadcaster", true));
    }
}
