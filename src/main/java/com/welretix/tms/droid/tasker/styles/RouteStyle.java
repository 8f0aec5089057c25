/*
 * Constant drawing values for a route, an ARGB colour and a stroke width, the same in every
 * instance.
 */
package com.welretix.tms.droid.tasker.styles;

/**
 * How a navigation route is drawn.
 */
public class RouteStyle {

    public final int color = 0xFF1E88E5;
    public final float width = 12;
}
