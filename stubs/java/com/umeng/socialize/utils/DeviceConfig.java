// Stand-in for Umeng share's DeviceConfig (com.umeng.socialize.utils), written from this app's
// callers: the application context the share stand-in was last given (set by ShareAction).
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
