/*
 * A view that draws geographic polygons on a plain canvas. addPolygon collects points and colours
 * in parallel lists, fitBounds computes the bounding box and the longitude scale and requests a
 * redraw, and onDraw projects every point into the padded view. addPolygon does not invalidate, so
 * callers must call fitBounds after adding polygons. Nothing is drawn until fitBounds has seen at
 * least one point, and clear resets that state.
 */
package com.welretix.tms.droid.tasker.plnex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.util.geo.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygons drawn without a map: fitBounds scales the box around all of them into the view,
 * keeping their shape (a degree of longitude is cos(latitude) of a degree of latitude).
 */
public class MultiPolygonView extends View {

    private final List<GeoPoint[]> polygons = new ArrayList<GeoPoint[]>();
    private final List<Integer> colors = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Written by fitBounds and read by onDraw. lonSpan is already multiplied by lonScale, so both
     * spans are in latitude-degree units.
     */
    private double minLat, minLon, latSpan, lonSpan, lonScale;
    private boolean fitted;

    public MultiPolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public void clear() {
        polygons.clear();
        colors.clear();
        fitted = false;
        invalidate();
    }

    /**
     * The polygon is filled in the colour (half see-through) and outlined in it.
     */
    public void addPolygon(int color, GeoPoint[] polygon) {
        colors.add(color);
        polygons.add(polygon);
    }

    public void fitBounds() {
        // Starts from the opposite extremes, so the first point sets all four bounds.
        double maxLat = -90, maxLon = -180;
        minLat = 90;
        minLon = 180;
        for (GeoPoint[] polygon : polygons) {
            for (GeoPoint point : polygon) {
                minLat = Math.min(minLat, point.latitude);
                maxLat = Math.max(maxLat, point.latitude);
                minLon = Math.min(minLon, point.longitude);
                maxLon = Math.max(maxLon, point.longitude);
            }
        }
        // The cosine of the box's middle latitude: 0.5 at 60°, so a degree of longitude there is
        // drawn half as wide as a degree of latitude.
        lonScale = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        latSpan = maxLat - minLat;
        lonSpan = (maxLon - minLon) * lonScale;
        // With no points the minimum stays 90 and the maximum -90, so fitted is false and onDraw
        // returns at once.
        fitted = minLat <= maxLat;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!fitted) {
            return;
        }
        // Pads each side by the stroke width plus 2 px, so outlines at the edges are not cut off.
        float pad = paint.getStrokeWidth() + 2;
        float width = getWidth() - 2 * pad, height = getHeight() - 2 * pad;
        // Degrees per pixel on the tighter axis; taking the larger value keeps the whole box
        // inside the view. Spans of 0.02 and 0.01 in a 200×200 area give max(0.0001, 0.00005) =
        // 0.0001, a scale of 10000 px per degree.
        double span = Math.max(lonSpan / width, latSpan / height);
        // A single point or a flat box gives a span of 0; the scale is then 0, which puts every
        // point at the centre instead of dividing by zero.
        double scale = span > 0 ? 1 / span : 0;
        // Centred in the view, north up.
        float left = pad + (float) (width - lonSpan * scale) / 2, top = pad + (float) (height - latSpan * scale) / 2;
        for (int i = 0; i < polygons.size(); i++) {
            Path path = new Path();
            for (GeoPoint point : polygons.get(i)) {
                float x = left + (float) ((point.longitude - minLon) * lonScale * scale);
                // Measured down from the box's top latitude, so a larger latitude gets a smaller
                // y.
                float y = top + (float) ((minLat + latSpan - point.latitude) * scale);
                // The first point of each polygon starts the path, and the rest extend it.
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            int color = colors.get(i);
            paint.setStyle(Paint.Style.FILL);
            // The fill keeps the colour's RGB but sets alpha to 128 whatever alpha it had; the
            // outline below uses the colour unchanged.
            paint.setColor(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }
}
