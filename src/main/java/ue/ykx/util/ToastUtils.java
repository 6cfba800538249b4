/*
 * Shows toasts through one shared Toast built from the Context stored by init, so init must run
 * before any show call. Later calls reuse that instance, resetting its text and duration, so a
 * message still on screen is replaced rather than queued. showInitToast is the exception: it
 * builds a separate toast and keeps it up for a chosen number of seconds through showMyToast.
 */
package ue.ykx.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;

public class ToastUtils {
    /**
     * Created lazily on first show and reused afterwards; toastCancel only cancels this instance.
     */
    private static Toast toast = null;
    private static Context context;

    public static void init(Context context) {
        ToastUtils.context = context;
    }

    private static void showResource(int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, duration);
        } else {
            toast.setText(resId);
            toast.setDuration(duration);
        }
        toast.show();
    }

    private static void showText(String msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void showInitToast(String msg, int... time) {
        int time1 = 7;
        // time1 is assigned inside the condition. No argument gives 7 seconds, {2} is raised to 3,
        // and {10} stays 10.
        if (ArrayUtils.isNotEmpty(time) && (time1 = time[0]) < 3) {
            time1 = 3;
        }
        // LENGTH_LONG keeps each re-show visible for about the 3500 ms repeat period of
        // showMyToast.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        showMyToast(toast, 1000 * time1);
    }

    public static void showLocation(String msg) {
        showText(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        showResource(resId, Toast.LENGTH_LONG);
    }

    public static void showLong(String msg) {
        showText(msg, Toast.LENGTH_LONG);
    }


    /**
     * Shows the toast again every 3500 ms, about one LENGTH_LONG span, so it stays visible. The
     * second task cancels both the toast and the repeating timer after cnt ms.
     */
    public static void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        //定时时间，1S为1000
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3500);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }


    public static void showShort(int resId) {
        showResource(resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(String msg) {
        showText(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Cancels only the shared toast; toasts started by showInitToast are stopped by their own
     * timer.
     */
    public static void toastCancel() {
        if (toast != null)
            toast.cancel();
    }
}
