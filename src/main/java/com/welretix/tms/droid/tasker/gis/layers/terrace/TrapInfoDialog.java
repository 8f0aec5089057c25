/*
 * Builds a one-shot alert for a tapped legend item. Message lines are collected first, then
 * buttons are added according to the item's kind and the report permission. Close is always
 * present.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.gis.search.PlaceCategory;
import com.welretix.tms.droid.tasker.greenhouses.schematic.map.SchematicMapActivity;
import com.welretix.tms.droid.tasker.model.GreenhouseObject;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;

import app.resource.utils.AreaFormatter;

/**
 * What the map knows of a plot, sensor or trap the user tapped: its kind, group, and for a plot its
 * crop and area. With allowReport it offers a new report; a greenhouse's details open its
 * schematic screen, which answers the map under request code 0.
 */
public class TrapInfoDialog {

    private final LayerHost host;
    private final LegendItem item;
    private final boolean allowReport;

    public TrapInfoDialog(LayerHost host, LegendItem item, boolean allowReport) {
        this.host = host;
        this.item = item;
        this.allowReport = allowReport;
    }

    public void show() {
        // The map host serves both as the dialog's context and as the activity that starts the
        // schematic screen.
        Context context = host.getMapHost();
        StringBuilder text = new StringBuilder();
        int kind = new PlaceCategory(item.type).labelRes;
        // A label resource of 0 means the category has no label; the message then begins with the
        // newline placed before the group name.
        if (kind != 0) {
            text.append(context.getString(kind));
        }
        if (item.groupName != null) {
            text.append('\n').append(item.groupName);
        }
        if (item instanceof MapObjectGroup) {
            // The area is formatted in the app's current units; only MapObjectGroup items carry an
            // area.
            text.append('\n').append(AreaFormatter.format(context, ((MapObjectGroup) item).area, TaskerApp.getInstance().getUnits()));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(item.title).setMessage(text)
                .setNegativeButton(StringIds.close, null);
        if (allowReport) {
            builder.setPositiveButton(StringIds.map_btn_report_new, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskerApp.getInstance().onAddButtonClicked();
                }
            });
        }
        if (item instanceof GreenhouseObject) {
            builder.setNeutralButton(StringIds.details, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // showGreenhouse runs before the activity starts; the screen then opens with
                    // the item's id as plot_id under request code 0.
                    SchematicMapActivity.showGreenhouse((GreenhouseObject) item);
                    host.getMapHost().startActivityForResult(new Intent(host.getMapHost(), SchematicMapActivity.class).putExtra("plot_id", item.id), 0);
                }
            });
        }
        builder.show();
    }
}
