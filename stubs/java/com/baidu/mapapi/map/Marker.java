// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map), written from this app's callers:
// an image standing on a point of the map (the middle of its bottom edge on the point).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    final Rect bounds = new Rect();

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        Drawable image = view.getContext().getDrawable(icon.resId);
        PointF point = view.toScreen(position);
        int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : 48;
        int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : 48;
        bounds.set((int) point.x - w / 2, (int) point.y - h, (int) point.x + w / 2, (int) point.y);
        image.setBounds(bounds);
        image.draw(canvas);
    }
}
