/*
 * Receives push broadcasts and dispatches on the integer "action" extra. Action 10001 carries a
 * byte payload that is decoded as a JSON message and passed to MessageHandler and then
 * UserManager; action 10002 carries a client id that MessageHandler stores. Any other action is
 * ignored, and logging happens only when LogUtils.IS_ENABLED is set.
 */
package ue.ykx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.getui.MessageHandler;
import ue.ykx.util.UserManager;

public final class PushReceiver extends BroadcastReceiver {

  private static String TAG = PushReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    if (LogUtils.IS_ENABLED) {
      LogUtils.d(TAG, "Received push from getui server, action is " + bundle.getInt("action") + ".");
    }

    switch (bundle.getInt("action")) {
    case 10001:
      // 获取透传数据
      byte[] payload = bundle.getByteArray("payload");

      // Decodes with the platform default charset, which is UTF-8 on Android.
      String json = new String(payload);
      if (LogUtils.IS_ENABLED) {
        LogUtils.d(TAG, "Received transmission message " + json + ".");
      }

      Message message = JSONUtils.parseMessage(json);
      // A payload that does not parse into a Message is dropped without reaching either handler.
      if (message != null) {
        MessageHandler.handleMessage(context, message);

        UserManager.handleMessage(context, message);
      }
      break;

    case 10002:
      // 获取ClientID(CID)
      String clientid = bundle.getString("clientid");
      if (LogUtils.IS_ENABLED) {
        LogUtils.d(TAG, "Client ID is " + clientid);
      }

      MessageHandler.updateGetuiClientId(context, clientid);
      break;

    default:
      break;
    }
  }
}
