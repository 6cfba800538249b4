/*
 * Static logging helpers that tag each message with the calling file and prefix it with the
 * caller's method and line, but only when isDebuggable is true. Since isDebuggable returns false,
 * every method here returns without logging.
 */
package ue.ykx.util;

import android.util.Log;

/**
 * 自定义Log操作类
 */
public class LogUtils {

    /**
     * recordCaller overwrites these static fields on each logging call and buildLogMessage reads
     * them right after, so the two calls must stay in that order.
     */
    static String className = "测试";//类名
    static String methodName;//方法名
    static int lineNumber;//行数

    private LogUtils() {
    }

    public static boolean isDebuggable() {
        return false;
    }

    /**
     * Index 0 of the trace is the logging method that created the Throwable, so index 1 is the
     * code that called it.
     */
    private static void recordCaller(StackTraceElement[] ste) {
        //获取调用者的信息
        className = ste[1].getFileName();
        methodName = ste[1].getMethodName();
        lineNumber = ste[1].getLineNumber();
    }

    private static String buildLogMessage(String log) {
        StringBuffer sb = new StringBuffer();
        sb.append(methodName);
        sb.append("(").append(className).append(":").append(lineNumber).append(")");
        sb.append(log);
        return sb.toString();
    }

    public static void v(String msg) {
        if (isDebuggable()) {
            recordCaller(new Throwable().getStackTrace());
            Log.v(className, buildLogMessage(msg));
        }
    }

    public static void d(String msg) {
        if (isDebuggable()) {
            recordCaller(new Throwable().getStackTrace());
            Log.d(className, buildLogMessage(msg));
        }
    }

    public static void i(String msg) {
        if (isDebuggable()) {
            recordCaller(new Throwable().getStackTrace());
            Log.i(className, buildLogMessage(msg));
        }
    }

    public static void w(String msg) {
        if (isDebuggable()) {
            recordCaller(new Throwable().getStackTrace());
            Log.w(className, buildLogMessage(msg));
        }
    }

    public static void wtf(String msg) {
        if (isDebuggable()) {
            recordCaller(new Throwable().getStackTrace());
            Log.wtf(className, buildLogMessage(msg));
        }
    }

    public static void e(String msg) {
        if (isDebuggable()) {
            recordCaller(new Throwable().getStackTrace());
            Log.e(className, buildLogMessage(msg));
        }
    }
}
