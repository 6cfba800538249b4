/*
 * Caches display width, height and status bar height in pixels as static constants computed when
 * the class is first initialized, so they do not change afterwards. getScreenWidth instead reads
 * the metrics live from the context it is given.
 */
package ue.ykx.util;

import android.content.Context;
import android.util.DisplayMetrics;

import ue.ykx.YkxApplication;

/**
 * 屏幕尺寸信息(像素)，在首次使用时从应用的显示参数读取
 */
public class ScreenInfo {

    private static final DisplayMetrics METRICS = YkxApplication.getContext().getResources().getDisplayMetrics();

    public static final int WIDTH = METRICS.widthPixels;

    public static final int HEIGHT = METRICS.heightPixels;

    public static final int STATUS_BAR_HEIGHT = statusBarHeight(YkxApplication.getContext());

    private static int statusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; returns 0 when it is not
        // found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int dpCpx(int dp) {
        return DisplayUtils.dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
