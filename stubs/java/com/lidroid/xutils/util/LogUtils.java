// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs under a tag naming the calling class, method and line.
 */
public class LogUtils {

    public static void w(String msg, Throwable tr) {
        Log.w(callerTag(), msg, tr);
    }

    public static void wtf(String msg, Throwable tr) {
        Log.wtf(callerTag(), msg, tr);
    }

    /**
     * "Class.method(L:line)" of the code that called w or wtf.
     */
    private static String callerTag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String className = caller.getClassName();
        return String.format("%s.%s(L:%d)", className.substring(className.lastIndexOf('.') + 1),
                caller.getMethodName(), caller.getLineNumber());
    }
}
