/*
 * Opens the system dialer or SMS composer prefilled with a phone number, leaving the user to place
 * the call or send the message.
 */
package ue.ykx.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommunicationUtils {

	public static void call(Context context, String phone) {
		// 开启系统拨号器
		Uri uri = Uri.parse("tel:" + phone);
		// ACTION_DIAL only fills in the number and does not start the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(intent);
	}

	public static void sendSMS(Context context, String phone) {
		// 短信通信
		Uri uri1 = Uri.parse("smsto:" + phone);
		Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri1);
		context.startActivity(intent1);
	}

}
