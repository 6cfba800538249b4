// Stand-in for the Baidu map SDK's OpenClientUtil (com.baidu.mapapi.utils), written from this
// app's callers: opens the map app's page in the app store; openDirection hands a route to the
// map app through its URI scheme (used by the navigation and route plan stand-ins).
package com.baidu.mapapi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;

public class OpenClientUtil {
    public static void getLatestBaiduMapApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.baidu.BaiduMap")));
    }

    /** mode: driving, transit, walking or riding. Throws when no installed app takes the route. */
    public static void openDirection(Context context, String mode, LatLng start, String startName, LatLng end, String endName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("baidumap").authority("map").path("direction")
                .appendQueryParameter("origin", "latlng:" + start.latitude + "," + start.longitude + "|name:" + startName)
                .appendQueryParameter("destination", "latlng:" + end.latitude + "," + end.longitude + "|name:" + endName)
                .appendQueryParameter("mode", mode).build());
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("no app takes " + intent.getData());
        }
        context.startActivity(intent);
    }
}
