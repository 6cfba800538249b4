// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), written from this
// app's callers: the image of a marker, a drawable resource the map view draws.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
