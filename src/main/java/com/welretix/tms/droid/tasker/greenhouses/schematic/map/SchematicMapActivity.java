/*
 * Shows one greenhouse: its polygons in a MultiPolygonView that fills the screen above an editable
 * name field. The greenhouse comes through the static field set by showGreenhouse, not through the
 * intent, which carries only plot_id. The static shown points at the live screen, so a later
 * showGreenhouse redraws it in place. Pressing back returns the plot id and the typed name as a
 * serialized GreenhouseRecord.
 */
package com.welretix.tms.droid.tasker.greenhouses.schematic.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.base.LocationPermissionActivity;
import app.core.model.record.GreenhouseRecord;
import app.util.geo.GeoPoint;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.location.PlotPolygon;
import com.welretix.tms.droid.tasker.model.GreenhouseObject;
import com.welretix.tms.droid.tasker.plnex.views.MultiPolygonView;

import java.util.List;

/**
 * A greenhouse on its own: its outline and its name, which the user may change. Leaving the screen
 * hands the greenhouse back as a GreenhouseRecord (extra greenhouse_data_key) to the map that
 * opened it.
 */
public class SchematicMapActivity extends LocationPermissionActivity {

    public static class Args {
        /**
         * Read from the intent's plot_id extra, -1 when absent; it becomes the record's id on
         * leaving.
         */
        public long plotId;
    }

    /** The greenhouse shown; the map hands over a fresh one after its data changed. */
    private static GreenhouseObject greenhouse;
    private static SchematicMapActivity shown;

    private final Args args = new Args();
    private MultiPolygonView outline;
    private EditText name;

    public static void showGreenhouse(GreenhouseObject object) {
        greenhouse = object;
        // A null greenhouse is stored but not drawn; when no screen is open, the next onCreate
        // binds the stored one.
        if (shown != null && object != null) {
            shown.bind();
        }
    }

    public Args getArgs() {
        return args;
    }

    @Override
    public boolean usesThemedActionBar() {
        return true;
    }

    @Override
    public boolean usesTabs() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args.plotId = getIntent().getLongExtra("plot_id", -1);
        initBackAction();
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        outline = new MultiPolygonView(this, null);
        // Height 0 with weight 1 makes the outline take all the height the name field leaves.
        column.addView(outline, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        name = new EditText(this);
        column.addView(name);
        setContentView(column);
        // Registered before binding so showGreenhouse can reach this screen from now on. bind
        // needs greenhouse to be set already.
        shown = this;
        bind();
    }

    private void bind() {
        setTitle(greenhouse.title);
        name.setText(greenhouse.plotName);
        // Cleared first so a rebind replaces the polygons instead of stacking them.
        outline.clear();
        for (PlotPolygon segment : greenhouse.segments) {
            List<LatLng> points = segment.getPoints();
            GeoPoint[] corners = new GeoPoint[points.size()];
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new GeoPoint(points.get(i).latitude, points.get(i).longitude);
            }
            outline.addPolygon(0xFF43A047, corners);
        }
        // Fitted once, after all rings are added, so the view spans the whole greenhouse.
        outline.fitBounds();
    }

    @Override
    public void onBackPressed() {
        GreenhouseRecord record = new GreenhouseRecord(Long.toString(args.plotId), name.getText().toString());
        // Set before super.onBackPressed, which finishes the activity. The name is whatever the
        // field holds, edited or not.
        setResult(RESULT_OK, new Intent().putExtra("greenhouse_data_key", record.toByteArray()));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Only this instance is unregistered, so a newer screen that has already set shown stays
        // reachable.
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }
}
