/*
 * Collects the legend items that share a group name under one colour and one selection flag. The
 * first item fixes the name and, through applyStyle, the colour. select pushes one state down to
 * every item and records it on the group. write serialises the group after restyling it.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace.legend;

import android.graphics.Color;

import com.welretix.tms.droid.tasker.model.MapObjectGroup;

import app.resource.util.MapStyle;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The legend's row for the map objects that share a group name, such as the plots of one crop.
 */
public class LegendGroup {

    private final String name;
    /**
     * Never empty, because the constructor adds the first item, which applyStyle reads.
     */
    private final List<LegendItem> items = new ArrayList<>();
    private int color = Color.DKGRAY;
    /**
     * Set only by select, so add does not update it for a newly added item.
     */
    public boolean selected;

    public LegendGroup(LegendItem first) {
        name = first.groupName;
        items.add(first);
    }

    public void add(LegendItem item) {
        items.add(item);
    }

    public String getName() {
        return name;
    }

    public List<LegendItem> getItems() {
        return items;
    }

    /**
     * By name, ignoring case.
     */
    public static Comparator<LegendGroup> comparator() {
        return new Comparator<LegendGroup>() {
            @Override
            public int compare(LegendGroup a, LegendGroup b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        };
    }

    /**
     * Plots take the colour of their colour index; other groups and a null style list keep grey.
     */
    public void applyStyle(MapStyle[] styles) {
        LegendItem first = items.get(0);
        if (styles != null && styles.length > 0 && first instanceof MapObjectGroup) {
            // With 4 styles, colorIndex 9 takes style 1. Otherwise the colour keeps its current
            // value, dark grey unless an earlier call set it.
            color = styles[((MapObjectGroup) first).colorIndex % styles.length].fillColor;
        }
    }

    /**
     * Styles the group, then writes its name, colour and item ids.
     */
    public void write(DataOutputStream stream, MapStyle[] styles) throws IOException {
        applyStyle(styles);
        // Layout: UTF name, int colour, int count, then that many long ids; a reader must follow
        // the same order.
        stream.writeUTF(name);
        stream.writeInt(color);
        stream.writeInt(items.size());
        for (LegendItem item : items) {
            stream.writeLong(item.id);
        }
    }

    public int getColor() {
        return color;
    }

    public boolean hasOwnIconColor() {
        return false;
    }

    public int selectAll() {
        return select(true);
    }

    public int deselectAll() {
        return select(false);
    }

    /**
     * Returns how many items changed.
     */
    private int select(boolean select) {
        int changed = 0;
        for (LegendItem item : items) {
            if (item.selected != select) {
                item.setSelected(select);
                changed++;
            }
        }
        // The flag is set even when no item changed. With three items, one already chosen,
        // selectAll returns 2 and marks the group chosen.
        selected = select;
        return changed;
    }
}
