/*
 * Converts between dp, sp and pixels with the application context's display metrics, rounding to
 * the nearest int by adding 0.5 before truncating.
 */
package ue.ykx.util;

import ue.ykx.YkxApplication;

public class DisplayUtils {


    /**
     * 根据手机的分辨率dp 的单位 转成为 px(像素)(相当于密度)
     */
    public static int dp2px(float dpValue){
        float soure = YkxApplication.getContext()
                .getResources().getDisplayMetrics().density;
        // Example: density 2.75 and 10 dp gives 27.5 + 0.5, so 28. Negative inputs round toward
        // zero instead.
        return (int) (soure * dpValue + 0.5f);
    }

    /**
     * 根据手机的分辨率将px 的单位 px(像素)(相当于密度) 转为为 dp
     */
    public static int px2dp(float pxValue){
        float soure = YkxApplication.getContext()
                .getResources().getDisplayMetrics().density;
        return (int) (pxValue/soure + 0.5f);
    }

    /**
     * 根据手机的分辨率将px 的单位 px(像素) 转为为 sp
     */
    public static int px2sp(float pxValue){
        float scaledDensity = YkxApplication.getContext()
                .getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, so sp results change with it while
        // dp results do not.
        return (int) (pxValue/scaledDensity + 0.5f);
    }

    /**
     * 根据手机的分辨率将sp 的单位 sp(像素) 转为为 px
     */
    public static int sp2px(float spValue){
        float scaledDensity = YkxApplication.getContext()
                .getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
