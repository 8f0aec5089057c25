/*
 * Stateless callback contract; each method is a one-way notification with no return value.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace;

/**
 * Told when the user starts or cancels navigation to a destination set on the map.
 */
public interface NavigationCallback {

    void onNavigationStart();

    void onNavigationCancel();

    void clearDestination();
}
