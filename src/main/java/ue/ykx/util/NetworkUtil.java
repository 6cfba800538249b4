/*
 * Reports whether the device has an active network that reports itself available, through the
 * ConnectivityManager system service.
 */
package ue.ykx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * <p>
	 * 判断手机网络是否可用
	 * </p>
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network means nothing is connected, so this returns false.
		if (null == network || !network.isAvailable()) {
			return false;
		}
		return true;
	}
}
