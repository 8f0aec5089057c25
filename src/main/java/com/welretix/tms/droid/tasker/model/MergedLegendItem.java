/*
 * Builds one search item per grower, starting from every grower the repository lists. Each
 * grower's bounds are widened by the bounds of the plots, items and nearby objects that name it.
 * Only growers that gained bounds are kept, and an item's position is the centre of its final box.
 */
package com.welretix.tms.droid.tasker.model;

import com.google.android.m4b.maps.model.LatLngBounds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.gis.model.Grower;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A grower as the search finds it: one item for all of the grower's plots, sensors and traps, with
 * the bounds around them.
 */
public class MergedLegendItem extends LegendItem {

    /**
     * One item per grower that owns any of the given objects and whose name the repository knows,
     * in the repository's order. Null arrays count as empty.
     */
    public static MergedLegendItem[] merge(MapObjectGroup[] groups, LegendItem[] items, LegendItem[] nearby) {
        // Insertion order keeps the repository's grower order; a repeated id replaces the item but
        // keeps its first place.
        Map<Long, MergedLegendItem> merged = new LinkedHashMap<>();
        Grower[] growers = ((MapLayersRepository) TaskerApp.getInstance().getRepository()).getGrowers();
        if (growers == null) {
            return new MergedLegendItem[0];
        }
        for (Grower grower : growers) {
            MergedLegendItem item = new MergedLegendItem();
            // Marked with type -1; id and growerId both hold the grower's id.
            item.type = -1;
            item.id = item.growerId = grower.id;
            item.name = item.title = grower.name;
            merged.put(grower.id, item);
        }
        for (LegendItem[] objects : new LegendItem[][] {groups, items, nearby}) {
            for (int i = 0; objects != null && i < objects.length; i++) {
                // Objects of an unknown grower, or objects without bounds, add nothing.
                MergedLegendItem grower = merged.get(objects[i].growerId);
                if (grower != null && objects[i].bounds != null) {
                    // Union of the object's box and the box so far: (0,1)-(1,2) joined with
                    // (1,0)-(2,1) gives (0,0)-(2,2) with centre (1,1).
                    LatLngBounds.Builder builder = new LatLngBounds.Builder().include(objects[i].bounds.southwest).include(objects[i].bounds.northeast);
                    if (grower.bounds != null) {
                        builder.include(grower.bounds.southwest).include(grower.bounds.northeast);
                    }
                    grower.bounds = builder.build();
                    grower.position = grower.bounds.getCenter();
                }
            }
        }
        List<MergedLegendItem> found = new ArrayList<>();
        for (MergedLegendItem item : merged.values()) {
            // Growers that no object named, or whose objects had no bounds, are left out.
            if (item.bounds != null) {
                found.add(item);
            }
        }
        return found.toArray(new MergedLegendItem[found.size()]);
    }
}
