// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), written from this app's
// callers: a new centre or a new zoom level for a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
