package ue.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpException;

/**
 * Network related utilities.
 * 
 */
public final class NetworkUtils {

	/**
	 * Tests whether specified {@link Context} object can access internet service.
	 * 
	 * @param context
	 *            {@link Context} object corresponding to the caller's context.
	 * @return {@code true} if the {@code Context} object can access internet; {@code false} if the {@code Context} object cannot access internet.
	 */
	public static boolean isAccessable(Context context) {
		// This sends a blocking request on the calling thread, so it must not run on the Android
		// main thread. It also needs HttpUtils.refresh to have run first.
		boolean accessible = false;

		if (isAvailable(context)) {
			try {
				HttpUtils.sendSync(HttpRequest.HttpMethod.GET, "https://connectivity-check.example:443");
				accessible = true;
			} catch (HttpException e) {
				if (LogUtils.IS_ENABLED) {
					LogUtils.d("Encountered an error when detecting network access.", e);
				}
			}
		}

		return accessible;
	}

	/**
	 * Tests whether specified {@link Context} object has an active network connection.
	 * 
	 * @param context
	 *            {@link Context} object corresponding to the caller's context.
	 * @return {@code true} if an active network connection exists; {@code false} if no active network connection exists.
	 */
	public static boolean isAvailable(Context context) {
		// Only Wi-Fi and mobile connections are checked, Wi-Fi first. Other network types report
		// false. A null ConnectivityManager also gives false.
		boolean available = false;

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State state = wifiInfo != null ? wifiInfo.getState() : null;
			available = NetworkInfo.State.CONNECTED.equals(state);
			if (!available) {
				NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				state = mobileInfo != null ? mobileInfo.getState() : null;
				available = NetworkInfo.State.CONNECTED.equals(state);
			}
		}

		return available;
	}

	private NetworkUtils() {}
}
