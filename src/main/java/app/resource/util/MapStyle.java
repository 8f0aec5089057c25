/*
 * Holds one fill colour, fixed once in the constructor.
 */
package app.resource.util;

/**
 * How plots of one colour index are drawn.
 */
public class MapStyle {

    public final int fillColor;

    public MapStyle(int fillColor) {
        this.fillColor = fillColor;
    }
}
