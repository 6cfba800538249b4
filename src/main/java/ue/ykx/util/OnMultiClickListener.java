/*
 * Click listener that passes a click on to onMultiClick only when at least 1000 ms have passed
 * since the last click it let through.
 */
package ue.ykx.util;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {
    /**
     * Static, so the one-second window is shared by every instance: a click on one view blocks
     * clicks on any other view for that second.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= 1000) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
