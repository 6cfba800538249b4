/*
 * Supplies a device identifier string and the app's version code and name from a Context. The
 * identifier is cached in a static field and persisted through SharedPreferencesUtils, so once set
 * it is reused by later calls and later runs. The version helpers each look up the app's own
 * PackageInfo and fall back to a default if that lookup fails.
 */
package ue.core.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;

public final class ContextUtils {
	// ///////////////////////////////////////////////////////////////
	// Constants
	// ///////////////////////////////////////////////////////////////

	public static final String TAG = ContextUtils.class.getSimpleName();

	// ///////////////////////////////////////////////////////////////
	// Fields
	// ///////////////////////////////////////////////////////////////

	private static String imei;

	// ///////////////////////////////////////////////////////////////
	// Constructors
	// ///////////////////////////////////////////////////////////////

	/*
	 * Prevents utility class from being instantiated.
	 */
	private ContextUtils() {
	}

	// ///////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * 获取IMEI
	 * 先读取已保存的值，没有时按照IMEI->随机数->UUID的顺序生成，并保存
	 * 
	 * @param context
	 * @return 不返回null
	 */
	public static String getImei(Context context) {
		// The unlocked check skips the lock once a usable value is cached; at every stage the
		// all-zero value counts as missing, the same as null.
		if (imei == null || (imei != null && imei.equals("000000000000000"))) {
			synchronized (ContextUtils.class) {
				// Rechecked under the class lock so a thread that waited reuses the value another
				// thread just made instead of generating and saving a second one.
				if (imei == null || (imei != null && imei.equals("000000000000000"))) {
					imei = SharedPreferencesUtils.getString(context, "imei", "imei", null);
					if (imei == null || (imei != null && imei.equals("000000000000000"))) {
						try {
							// 使用IMEI
							TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							// Any failure here, such as a missing permission or a null service, is
							// swallowed so that the fallbacks below run.
							imei = telephonyManager.getDeviceId();
						} catch (Throwable t) {
						}
						if (imei == null || (imei != null && imei.equals("000000000000000"))) {
							// Math.random() times 10^14 truncates to 0..99999999999999 and the
							// fourteen-zero pattern pads it, so 0.000001 gives 100000000 and then
							// "A00000100000000", fifteen characters.
							try {
								// 使用随机数
								imei = "A" + NumberFormatUtils.format(Long.valueOf((long) (Math.random() * 100000000000000L)), null, new DecimalFormat("00000000000000"));
							} catch (Throwable t) {
							}
							// Used only when formatting failed: the first fourteen characters of
							// the generated id, uppercased and prefixed with "A".
							if (imei == null || (imei != null && imei.equals("000000000000000"))) {
								// 使用UUID
								imei = "A" + UUIDUtils.generate().substring(0, 14).toUpperCase();
							}
						}
						// 保存
						SharedPreferencesUtils.putString(context, "imei", "imei", imei);
					}
				}
			}
		}
		return imei;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Gives 0 when the lookup fails, after logging the error.
			versionCode = getPackageInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(TAG, "Encountered an error when obtaining version code.", e);
		}

		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = "";

		try {
			versionName = getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e(TAG, "Encountered an error when obtaining version name.", e);
		}

		return versionName;
	}
}
