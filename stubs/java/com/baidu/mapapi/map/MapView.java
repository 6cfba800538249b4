// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), written from this app's callers:
// a plain map without tiles. It draws the overlays of its BaiduMap around the centre at the zoom
// level (longitude and latitude on a flat grid), can be dragged, and passes a tap to the marker
// under it or else to the map click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(238, 235, 226));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The SDK's lifecycle calls: this map holds no tiles or threads to pause or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** px per degree at the map's zoom level. */
    private float scale() {
        return (float) (256 * Math.pow(2, map.zoom) / 360) * getResources().getDisplayMetrics().density;
    }

    PointF toScreen(LatLng point) {
        return new PointF((float) (getWidth() / 2f + (point.longitude - map.center.longitude) * scale()),
                (float) (getHeight() / 2f - (point.latitude - map.center.latitude) * scale()));
    }

    private LatLng fromScreen(float x, float y) {
        return new LatLng(map.center.latitude - (y - getHeight() / 2f) / scale(),
                map.center.longitude + (x - getWidth() / 2f) / scale());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays) {
            overlay.draw(canvas, this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null) {
            PointF point = toScreen(window.position);
            int w = window.view.getMeasuredWidth();
            int h = window.view.getMeasuredHeight();
            int x = (int) point.x - w / 2;
            int y = (int) point.y + window.yOffset - h;
            window.view.layout(x, y, x + w, y + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                map.center = fromScreen(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                lastX = event.getX();
                lastY = event.getY();
                requestLayout();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    tap(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = map.overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).bounds.contains((int) x, (int) y)) {
                if (map.onMarkerClickListener != null) {
                    map.onMarkerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
