/*
 * Reacts to pushed status messages and handles logout. handleMessage dispatches on the message
 * status. One code routes a payment result to PayResultActivity when the QR receipt screen is in
 * front, and otherwise starts a background sync. Four codes show the application's logout dialog,
 * but only when the message content matches the current principal id, and one of them first calls
 * SQLiteOpenHelper.cleanDb and DialogUtils.deleteDir. logout clears the principal and opens
 * LoginActivity with extras marking the logout.
 */
package ue.ykx.util;

import android.content.Context;
import android.content.Intent;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.vo.Message;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.LoginActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.other.receipts.PayResultActivity;
import ue.ykx.other.receipts.ReceiptQRcodeActivity;

public class UserManager {
    /**
     * A static Boolean starting as true; passing null to setIsExit would make isExit throw
     * NullPointerException on unboxing.
     */
    private static Boolean exit = true;

    //挤出消息可能发给其他用户，所以检查
    private static boolean isMessageForCurrentUser(Context context, Message message) {
        // Null content gives false. Calling equals on the content means a null principal id also
        // yields false instead of throwing.
        return message.getContent() != null && message.getContent().equals(PrincipalUtils.getId(context));
    }

    public static void handleMessage(Context context, Message message) {
        YkxApplication application = (YkxApplication) context.getApplicationContext();
        switch (message.getStatus()) {
            case 104:
                // Requires the application to have a current activity; otherwise getClass() is
                // called on null.
                if (application.getCurrentActivity().getClass().equals(ReceiptQRcodeActivity.class)) {
                    Intent intent = new Intent(application.getCurrentActivity(), PayResultActivity.class);
                    intent.putExtra("payResult", message.getContent());
                    application.getCurrentActivity().startActivity(intent);
                    // Finishing the QR screen leaves only the result screen in its place.
                    application.getCurrentActivity().finish();
                }else {
                    new SyncAsyncTask(context, false).execute();
                }
                break;
            case 120:
                if (isMessageForCurrentUser(context, message)) {
                    application.logoutDialog(R.string.dialog_login_by_login);
                }
                break;
            case 121:
                if (isMessageForCurrentUser(context, message)) {
                    application.logoutDialog(R.string.dialog_login_by_admin);
                }
                break;
            case 122:
                if (isMessageForCurrentUser(context, message)) {
                    application.logoutDialog(R.string.dialog_login_by_update_role);
                }
                break;
            case 123:
                if (isMessageForCurrentUser(context, message)) {
                    // The database and directory are cleared before the dialog is shown, so they
                    // are gone whatever the user does next.
                    SQLiteOpenHelper.cleanDb();
                    DialogUtils.deleteDir(false);
                    application.logoutDialog(R.string.dialog_login_by_resign);
                }
                break;
            default:
                break;
        }
    }

    public static boolean isExit() {
        return exit;
    }

    /**
     * 注销登陆
     *
     * @param context
     * @param loginAuthorization
     */
    public static void logout(Context context, LoginAuthorization loginAuthorization) {
        // The principal is cleared before LoginActivity starts, so the login screen never sees the
        // old session.
        PrincipalUtils.logout(context);
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra("isLogout", true);
        intent.putExtra("login_authorization", loginAuthorization);
        // No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
        context.startActivity(intent);
    }

    public static void setIsExit(Boolean exit) {
        UserManager.exit = exit;
    }
}
