// Stand-in for the Baidu map SDK's BaiduMapRoutePlan (com.baidu.mapapi.utils.route), written from
// this app's callers: hands the route to the map app (OpenClientUtil.openDirection).
package com.baidu.mapapi.utils.route;

import android.content.Context;

import com.baidu.mapapi.utils.OpenClientUtil;

public class BaiduMapRoutePlan {
    public static void openBaiduMapTransitRoute(RouteParaOption para, Context context) {
        OpenClientUtil.openDirection(context, "transit", para.startPoint, para.startName, para.endPoint, para.endName);
    }

    public static void openBaiduMapWalkingRoute(RouteParaOption para, Context context) {
        OpenClientUtil.openDirection(context, "walking", para.startPoint, para.startName, para.endPoint, para.endName);
    }
}
