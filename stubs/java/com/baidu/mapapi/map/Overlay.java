// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), written from this app's
// callers: something drawn on a BaiduMap until it is removed.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    abstract void draw(Canvas canvas, MapView view);
}
