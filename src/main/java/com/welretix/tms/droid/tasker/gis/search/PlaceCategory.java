/*
 * Maps a numeric place type to the icon and label resources used for it in search. Types -1, 0, 1
 * and 2 each get their own icon and label. Type 5 gets the pinned icon with the general places
 * label, and any other type keeps only its type.
 */
package com.welretix.tms.droid.tasker.gis.search;

import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.StringIds;

public class PlaceCategory {
    public int iconRes;
    public int labelRes;
    public int type;

    public PlaceCategory(int type) {
        this.type = type;
        // The default label, kept only by a case that sets no label of its own, which is type 5.
        int label = StringIds.places;
        switch (type) {
            case -1:
                this.iconRes = DrawableRes.ic_web_icons_menu_managment_growers;
                label = StringIds.growers;
                break;
            case 0:
                this.iconRes = DrawableRes.ic_web_icons_menu_managment_plots;
                label = StringIds.plots;
                break;
            case 1:
                this.iconRes = DrawableRes.ic_web_icons_menu_managment_sensors;
                label = StringIds.sensors;
                break;
            case 2:
                this.iconRes = DrawableRes.ic_web_icons_menu_managment_traps;
                label = StringIds.traps;
                break;
            case 5:
                this.iconRes = DrawableRes.ic_pinned;
                break;
            default:
                // Unknown types leave icon and label unset
                return;
        }
        this.labelRes = label;
    }
}
