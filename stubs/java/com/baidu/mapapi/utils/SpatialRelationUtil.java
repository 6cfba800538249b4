// Stand-in for the Baidu map SDK's SpatialRelationUtil (com.baidu.mapapi.utils), written from this
// app's callers.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class SpatialRelationUtil {
    /** Whether point lies within radius metres of center. */
    public static boolean isCircleContainsPoint(LatLng center, int radius, LatLng point) {
        return DistanceUtil.getDistance(center, point) <= radius;
    }
}
