/*
 * Makes the status bar translucent on API 19 and above, then tints it with the system_status_bar
 * colour through SystemBarTintManager; initSystemBar is the single public entry point.
 */
package ue.ykx.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import ue.ykx.R;

/*
	沉浸式状态栏实现方式
 */
public class SystemBarUtils {
	@TargetApi(19)
	private static void setTranslucent(Activity activity, boolean on) {//设置沉浸式状态栏
		Window win = activity.getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        if (on) {  
            winParams.flags |= bits;  
        } else {  
            // Clearing the bit with AND-NOT leaves every other window flag as it was.
            winParams.flags &= ~bits;  
        }  
        win.setAttributes(winParams);  
	}

	public static void initSystemBar(Activity activity) {
		// The guard is needed because FLAG_TRANSLUCENT_STATUS only exists from KITKAT (API 19);
		// the tint manager is set up on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucent(activity, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.system_status_bar);
	}
}
