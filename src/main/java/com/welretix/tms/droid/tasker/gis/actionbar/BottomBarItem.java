/*
 * Describes an entry the bottom bar shows: icon, title and priority.
 */
package com.welretix.tms.droid.tasker.gis.actionbar;

public interface BottomBarItem {
    int getIconRes();

    int getPriority();

    String getTitle();

    void setTitle(String title);
}
