// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.util;

public class OtherUtils {

    /**
     * Returns the frame of the code that called the method calling this one (for a logger: the
     * line that logged). Frames: 0 getStackTrace, 1 this method, 2 its caller, 3 the caller's caller.
     */
    public static StackTraceElement getCallerStackTraceElement() {
        return Thread.currentThread().getStackTrace()[3];
    }
}
