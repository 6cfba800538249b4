// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), written from this app's
// callers: what BaiduMap.addOverlay makes an overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
