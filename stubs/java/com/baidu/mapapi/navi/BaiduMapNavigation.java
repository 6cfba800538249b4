// Stand-in for the Baidu map SDK's BaiduMapNavigation (com.baidu.mapapi.navi), written from this
// app's callers: hands the route to the map app (OpenClientUtil.openDirection).
package com.baidu.mapapi.navi;

import android.content.Context;

import com.baidu.mapapi.utils.OpenClientUtil;

public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        OpenClientUtil.openDirection(context, "driving", para.startPoint, para.startName, para.endPoint, para.endName);
    }

    public static void openBaiduMapBikeNavi(NaviParaOption para, Context context) throws BaiduMapAppNotSupportNaviException {
        OpenClientUtil.openDirection(context, "riding", para.startPoint, para.startName, para.endPoint, para.endName);
    }
}
