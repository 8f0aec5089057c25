/*
 * Tests the add-location form over catalogues fetched by a real sync with a StubServer, checking
 * both what the form shows and the JSON that saving sends. Set-up logs in by posting directly to
 * the server's login endpoint, stores the returned user in the settings, picks hectares as the
 * area unit, then runs the flow syncer and waits for it. The helpers reach into the form's view
 * tree: sections by id, picker lists and date pickers laid over the form, and property rows by
 * position. Map results are delivered as if the map screen had returned them. sent() reads back
 * the single item the server saved to disk.
 */
package com.welretix.tms.droid.tasker.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.layers.PointLayer;
import com.welretix.tms.droid.tasker.gis.layers.PolygonLayer;
import com.welretix.tms.droid.tasker.gis.properties.PropertyField;
import com.welretix.tms.droid.tasker.reports.ReportsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.base.Shown;
import app.resource.StringResources;
import lib.common.utils.net.ApiClient;
import platform.api.data.JsonOptions;
import platform.api.data.JsonParser;
import platform.api.data.JsonReader;
import platform.api.data.entity.JsonObject;
import server.StubServer;

/** The add-location form over the catalogues that a sync with the stand-in brought; saving sends to it. */
@RunWith(RobolectricTestRunner.class)
public class AddLocationActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private TaskerApp app;
    private AddLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so form loading and saving finish within a
        // click rather than on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new StubServer(0, new File("stubs/server"), folder.getRoot()).start();
        String base = "http://localhost:" + server.getPort() + "/";
        ServerSettings.getInstance().putString(StringIds.pref_url_base_id, base);
        // Logs in over HTTP without the login screen, then saves the reply's user object into the
        // settings as the signed-in user's data.
        JsonObject login = (JsonObject) new JsonParser(new JsonReader(new JsonOptions()))
                .parse(ApiClient.post(base + "login", "action=login&un=anna&pw=field2024"));
        ServerSettings.getInstance().putString(StringResources.pref_user_data, login.getValue("user").toString());
        // Hectares are the unit, so the drawn and typed areas below are in ha.
        ServerSettings.getInstance().putString(StringIds.pref_map_area_unit_id, "HECTARE");
        app = TaskerApp.getInstance();
        app.getFlowSyncer().sync();
        await();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await() throws InterruptedException {
        // Polls every 20 ms, up to 500 times (about ten seconds), while the syncer runs, then
        // idles the main looper so its results reach the UI.
        for (int i = 0; i < 500 && app.getFlowSyncer().isRunning(); i++) Thread.sleep(20);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openFromDrawer() {
        ReportsActivity drawer = Robolectric.setupActivity(ReportsActivity.class);
        // Opening the form through the reports screen's drawer item yields the same intent a user
        // would send.
        Shown.clickDrawerItem(drawer, ViewIds.add_location);
        start(shadowOf(drawer).getNextStartedActivity());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(AddLocationActivity.class, intent).setup().get();
        idle();
    }

    private static void click(View view) {
        Shown.click(view);
        idle();
    }

    private View find(int section, int id) {
        return activity.findViewById(section).findViewById(id);
    }

    private static EditText field(View row) {
        return (EditText) row.findViewById(ViewIds.text_field);
    }

    /** The view laid last over the form: a picker panel or a date picker. */
    private ViewGroup top() {
        ViewGroup container = (ViewGroup) activity.findViewById(ViewIds.fragment_map_layers_settings_layout);
        // The container's last child is whatever was laid over the form most recently.
        return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    }

    private void pick(View row, int index) {
        click(row.findViewById(ViewIds.button));
        // In the picker panel, the list is the second child of the panel's first child, and
        // clicking the item at the given index picks it.
        Shown.clickItem((ListView) ((ViewGroup) top().getChildAt(0)).getChildAt(1), index);
        idle();
    }

    /** The properties section comes last; its fields follow its title and main_layout. */
    private View property(int index) {
        ViewGroup content = (ViewGroup) activity.findViewById(ViewIds.fragment_map_layers_settings_layout).findViewById(ViewIds.main_layout);
        // Fields start at child 2, so property(0) is child 2 of the last section and property(2)
        // is child 4.
        return ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(2 + index);
    }

    private void mapResult(String layer, Intent result) {
        // The form must have started the map with the requested layer class in its layers extra.
        // The result is then delivered as if the map returned RESULT_OK.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertTrue(Arrays.asList(map.getStringArrayExtra("layers")).contains(layer));
        shadowOf(activity).receiveResult(map, Activity.RESULT_OK, result);
        idle();
    }

    private void drawNorthField() {
        click(activity.findViewById(ViewIds.add_polygon));
        // A rectangle of 0.0024 degrees of latitude by 0.0022 of longitude at 52.5 N, roughly 267
        // m by 149 m. That is about 3.98 ha, the value checked after drawing.
        ArrayList<LatLng> ring = new ArrayList<>(Arrays.asList(new LatLng(52.5, 5.7), new LatLng(52.5024, 5.7),
                new LatLng(52.5024, 5.7022), new LatLng(52.5, 5.7022)));
        Intent result = new Intent();
        PolygonLayer.putPolygons(new ArrayList<>(Arrays.asList(ring)), result);
        mapResult(PolygonLayer.class.getName(), result);
    }

    private void pickPoint(double latitude, double longitude) {
        click(activity.findViewById(ViewIds.set_location));
        Intent point = new Intent();
        PointLayer.putLocation(new LatLng(latitude, longitude), point);
        mapResult(PointLayer.class.getName(), point);
    }

    private void save() {
        click(activity.findViewById(ViewIds.save));
        // Saving asks for confirmation first, and the dialog's complete button sends the location.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.bt_complete));
        idle();
    }

    /** What the stand-in keeps of the one location sent. */
    private JSONObject sent() throws Exception {
        await();
        // The server keeps each item it received as a file under the user's items folder, named
        // with an -addLocation suffix.
        File[] items = new File(folder.getRoot(), "anna/items").listFiles();
        // Exactly one file is expected, so each test that calls this saves successfully only once.
        assertEquals(1, items.length);
        assertTrue(items[0].getName().endsWith("-addLocation"));
        return new JSONObject(new String(Files.readAllBytes(items[0].toPath())));
    }

    @Test
    public void plotWithItsDrawnPolygonGrowerRegionSeasonAndPropertiesReachesTheStandIn() throws Exception {
        openFromDrawer();
        // When opened from the drawer, the type field starts at Plot.
        assertEquals("Plot", field(find(ViewIds.general, ViewIds.location_type)).getText().toString());
        field(find(ViewIds.general, ViewIds.location_name)).setText("South field");
        // Grower index 0 and region index 1 come out in the sent JSON as grower_id 11 and
        // region_id 2.
        pick(find(ViewIds.general, ViewIds.grower), 0);
        pick(find(ViewIds.general, ViewIds.region), 1);
        // Only the crop of the user's own account is offered while the box is checked.
        pick(find(ViewIds.crops_seasons, ViewIds.crop_main_layout), 0);
        click(find(ViewIds.crops_seasons, ViewIds.main_from_date_layout).findViewById(ViewIds.date_button));
        // Clicking the first child of the date picker laid over the form confirms the date.
        click(top().getChildAt(0));
        field(property(0)).setText("Clay");
        // property(2) is a date row. property(1) is left untouched and is sent as "0".
        click(property(2).findViewById(ViewIds.date_button));
        click(top().getChildAt(0));

        drawNorthField();
        EditText area = field(activity.findViewById(ViewIds.area_text_layout));
        assertEquals(3.98, Double.parseDouble(area.getText().toString()), 0.01);
        // The typed area is sent in square metres: 4.1234567 ha × 10000 = 41234.567.
        area.setText("4.1234567");
        // The phone reads in Arabic (Egypt), whose digits are not ASCII.
        Locale.setDefault(new Locale("ar", "EG"));
        // Saving under a locale with non-ASCII digits must still send ASCII numbers and dates, as
        // the parsed area and the date pattern check show.
        save();

        JSONObject location = sent();
        assertEquals("South field", location.getString("name"));
        assertEquals("PL01", location.getString("type_code"));
        assertEquals(11, location.getLong("grower_id"));
        assertEquals(2, location.getLong("region_id"));
        assertEquals(41234.567, location.getDouble("area"), 1e-9);
        // The latitude sent is the middle of the ring: (52.5 + 52.5024) / 2 = 52.5012.
        assertEquals(52.5012, location.getDouble("lat"), 1e-9);
        // The polygon is sent with at least the four drawn corners.
        assertTrue(location.getJSONArray("polygon").length() >= 4);
        JSONObject season = location.getJSONObject("season");
        assertEquals(1, season.getLong("season_id"));
        assertEquals("Agria", season.getString("variety_name"));
        assertTrue(season.has("from_date"));
        JSONArray properties = location.getJSONArray("properties");
        assertEquals("Clay", properties.getJSONObject(0).getString("value"));
        assertEquals("0", properties.getJSONObject(1).getString("value"));
        assertTrue(properties.getJSONObject(2).getString("value").matches("[0-9]{4}-[0-9]{2}-[0-9]{2}"));

        // A polygon can be followed by another one in a new form.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.bt_complete));
        // Confirming the follow-up dialog finishes this form and starts a fresh
        // AddLocationActivity.
        assertTrue(activity.isFinishing());
        assertEquals(AddLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trapIsAddedWithAPointOnceItsNameGrowerCropAndRequiredPropertyAreGiven() throws Exception {
        // A location_type_code extra of TP opens the form for traps with its sub type shown.
        start(new Intent(app, AddLocationActivity.class).putExtra("location_type_code", "TP"));
        assertEquals("Pheromone trap", field(find(ViewIds.general, ViewIds.location_sub_type)).getText().toString());
        pickPoint(52.503, 5.704);
        // The picked point fills the latitude field with its plain decimal text.
        assertEquals("52.503", field(find(ViewIds.gis_coordinates, ViewIds.gis_latitude)).getText().toString());

        save();
        // Each save with something missing shows a toast for the first gap and sends nothing. The
        // checks run in this order: name, grower, crop, then the required Bait property.
        assertEquals(activity.getString(StringIds.please_enter_plot_name, "Trap"), ShadowToast.getTextOfLatestToast());
        field(find(ViewIds.general, ViewIds.location_name)).setText("Trap B");
        save();
        assertEquals(activity.getString(StringIds.please_select_grower), ShadowToast.getTextOfLatestToast());
        // Grower index 1 comes out in the sent JSON as grower_id 12.
        pick(find(ViewIds.general, ViewIds.grower), 1);
        save();
        assertEquals(activity.getString(StringIds.please_set_crop_for_season), ShadowToast.getTextOfLatestToast());
        pick(find(ViewIds.crops_seasons, ViewIds.crop_main_layout), 0);
        save();
        assertEquals(activity.getString(StringIds.property_must_be_filled, "Bait"), ShadowToast.getTextOfLatestToast());
        field(property(0)).setText("Pheromone");
        save();

        JSONObject trap = sent();
        assertEquals("TP01", trap.getString("type_code"));
        assertEquals(3, trap.getLong("type_id"));
        assertEquals(12, trap.getLong("grower_id"));
        assertEquals(52.503, trap.getDouble("lat"), 1e-9);
        assertEquals(5.704, trap.getDouble("lon"), 1e-9);
        // A point location carries lat and lon but no polygon.
        assertFalse(trap.has("polygon"));
        assertEquals(7, trap.getJSONObject("season").getLong("crop_id"));
        assertEquals("Pheromone", trap.getJSONArray("properties").getJSONObject(0).getString("value"));
    }

    @Test
    public void aTypedCoordinateTakesItsMinusSign() {
        start(new Intent(app, AddLocationActivity.class).putExtra("location_type_code", "TP"));
        pickPoint(52.503, 5.704);
        EditText latitude = field(find(ViewIds.gis_coordinates, ViewIds.gis_latitude));
        // The minus sign is inserted in front of the existing text and kept, so the field accepts
        // negative coordinates.
        latitude.getText().insert(0, "-");
        assertEquals("-52.503", latitude.getText().toString());
    }

    @Test
    public void theCropScannerBuildOpensAFormOfOneType() {
        // The static flag is reset in finally so it cannot leak into other tests, even when
        // starting the form throws.
        TaskerApp.cropScannerBuild = true;
        try {
            start(new Intent(app, AddLocationActivity.class).putExtra("location_type_code", "PL"));
        } finally {
            TaskerApp.cropScannerBuild = false;
        }
        // Under that build the form opens on the single type named by the extra.
        assertEquals("Plot", field(find(ViewIds.general, ViewIds.location_type)).getText().toString());
    }

    @Test
    public void typedAreaIsFlaggedWhenMoreThanTenPercentFromTheDrawnOne() {
        openFromDrawer();
        drawNorthField();
        EditText area = field(activity.findViewById(ViewIds.area_text_layout));
        // The drawn area, about 3.98 ha, exactly as the field shows it.
        String drawn = area.getText().toString();
        TextView warning = (TextView) activity.findViewById(ViewIds.area_err);
        assertEquals(View.GONE, warning.getVisibility());
        // 4.5 is about 13% above 3.98, past the 10% limit, so the warning appears and quotes the
        // drawn area with its unit.
        area.setText("4.5");
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(warning.getText().toString().contains(drawn + " ha"));
        // 4.1 is about 3% above 3.98, within the limit, so the warning hides again.
        area.setText("4.1");
        assertEquals(View.GONE, warning.getVisibility());
        // A lone dot does not parse as a number and is flagged as well.
        area.setText(".");
        assertEquals(View.VISIBLE, warning.getVisibility());
        // Clearing the field puts the drawn area back.
        area.setText("");
        assertEquals(drawn, area.getText().toString());
    }

    @Test
    public void presetPropertiesShowTheirValuesLockedAndAStoredValueReadsBackWithItsDefinition() throws Exception {
        // Keys and values are parallel arrays: irrigated is 1 and soil is Clay. The form lists
        // soil first and irrigated second, not in the order of the extras.
        start(new Intent(app, AddLocationActivity.class).putExtra("dynamic_props_keys", new String[]{"irrigated", "soil"})
                .putExtra("dynamic_props_values", new String[]{"1", "Clay"}));
        EditText soil = field(property(0));
        assertEquals("Clay", soil.getText().toString());
        // A preset value is shown, but its field is disabled.
        assertFalse(soil.isEnabled());
        CheckBox irrigated = (CheckBox) property(1).findViewById(ViewIds.check_box);
        assertTrue(irrigated.isChecked());

        // A checked box is stored as "1" and shows checked again when read back.
        PropertyField stored = app.getDatabaseHelper().getProperty(2);
        stored.setValue("1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        stored.writeTo(new DataOutputStream(bytes));
        // writeTo and readProperty carry the definition and its value through a byte stream and
        // back.
        PropertyField back = PropertyField.readProperty(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("Irrigated", back.title);
        assertEquals("PL", back.typeCode);
        ViewGroup form = (ViewGroup) activity.findViewById(ViewIds.crops_seasons);
        // The read-back property is appended to the crops_seasons section as a scratch parent, so
        // its new row is that section's last child.
        PropertyField.addProperty(activity, back, null, form, form, activity.getLayoutInflater());
        assertTrue(((CheckBox) form.getChildAt(form.getChildCount() - 1).findViewById(ViewIds.check_box)).isChecked());
        assertEquals("1", back.getValue());
    }
}
