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
 * Draws polygons, each in its own colour, scaled to fit the view with their shape kept (a plot's
 * outline without a map).
 */
public class MultiPolygonView extends View {

    private final List<GeoPoint[]> polygons = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MultiPolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPolygon(int color, GeoPoint[] points) {
        colors.add(color);
        polygons.add(points);
    }

    public void reset() {
        polygons.clear();
        colors.clear();
    }

    public void clear() {
        reset();
        invalidate();
    }

    public void commit() {
        invalidate();
    }

    public void fitBounds() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double south = 90, north = -90, west = 180, east = -180;
        for (GeoPoint[] polygon : polygons) {
            for (GeoPoint point : polygon) {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
        }
        if (south > north) {
            return;
        }
        // Longitude degrees shrink with the cosine of the latitude.
        double xScale = Math.cos(Math.toRadians((south + north) / 2));
        double width = Math.max((east - west) * xScale, 1e-9);
        double height = Math.max(north - south, 1e-9);
        double scale = Math.min(getWidth() / width, getHeight() / height);
        for (int i = 0; i < polygons.size(); i++) {
            Path path = new Path();
            for (GeoPoint point : polygons.get(i)) {
                float x = (float) ((point.longitude - west) * xScale * scale);
                float y = (float) ((north - point.latitude) * scale);
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawPath(path, paint);
        }
    }
}
