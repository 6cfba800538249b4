/*
 * Turns a finished async task result into feedback for the user. handleMessage reads the result
 * status and, for database errors, also the caller's option id, then picks a fallback string
 * resource. It shows the text as a long toast, hands it to an optional ErrorCallback, or opens the
 * logout dialog for an unauthenticated call. getMessageString chooses the text, preferring the
 * message carried by the result over the resource.
 */
package ue.ykx.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;

/**
 * describe：该类提供可以获取AsyncTask消息的方法
 */
public class AsyncTaskUtils {
    /**
     * Holds the status of the most recent handleMessage call; being static, it is shared by every
     * caller.
     */
    private static int status;

    /**
     * With no result, the text always comes from the string resource strid.
     */
    public static String getMessageString(Context context, int strid) {
        return getMessageString(context, null, strid);
    }

    /**
     * Returns result's own message when result is non-null and that message is neither null nor
     * empty, otherwise loads strid through context. Example: a result with an empty message falls
     * back to the resource text, so context must be non-null whenever that fallback can happen.
     */
    public static String getMessageString(Context context, AsyncTaskResult result, int strid) {
        String message;
        if (result != null && StringUtils.isNotEmpty(result.getMessage())) {
            message = result.getMessage();
        } else {
            message = context.getString(strid);
        }
        return message;
    }


    /***
     * 显示异步任务不同情况下的消息。Toast显示各种运行状态
     *
     * @param context  上下文
     * @param result   执行结果
     * @param optionId 操作类型
     */
    public static void handleMessage(Context context, AsyncTaskResult result, int optionId) {
        // Passes a null callback, so every branch that could route text to a callback shows a
        // toast instead.
        handleMessage(context, result, optionId, null);
    }

    /***
     * 显示异步任务不同情况下的消息。Toast显示各种运行状态
     *
     * @param context  上下文
     * @param result   执行结果
     * @param optionId 操作类型
     */

    public static void handleMessage(Context context, AsyncTaskResult result, int optionId, ErrorCallback errorCallback) {
        // result must be non-null here; its status alone picks the branch.
        status = result.getStatus();
        switch (status) {
            case AsyncTaskResult.ERROR_DB: {
                // For a database error, optionId picks the failure text, e.g. 4 selects
                // db_error_delete_fail. Each listed id always toasts and never reaches
                // errorCallback, even when one is given.
                switch (optionId) {
                    case 2:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_update_fail));
                        break;
                    case 4:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_delete_fail));
                        break;
                    case 5:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_save_fail));
                        break;
                    case 7:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_invite_fail));
                        break;
                    case 8:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_remove_fail));
                        break;
                    case 9:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_restart_fail));
                        break;
                    case 76:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_rejected_fail));
                        break;
                    case 77:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_pre_receipt_confirm_fail));
                        break;
                    case 82:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_deliver_fail));
                        break;
                    case 101:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_account_for_fail));
                        break;
                    case 129:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_sign_fail));
                        break;
                    case 136:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_shipped_fail));
                        break;
                    case 137:
                        ToastUtils.showLong(getMessageString(context, result, R.string.db_error_confirm_fail));
                        break;
                    // Any other option id, such as 6, uses db_load_fail; this is the only database
                    // case that honours errorCallback.
                    default:
                        if (errorCallback != null) {
                            errorCallback.loadError(getMessageString(context, result, R.string.db_load_fail));
                        } else {
                            ToastUtils.showLong(getMessageString(context, result, R.string.db_load_fail));

                        }
                }
                break;
            }
            // Dirty-data and referenced-data errors always toast and ignore errorCallback.
            case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA: {
                ToastUtils.showLong(getMessageString(context, result, R.string.db_error_update_dirty_data));
                break;
            }
            case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA: {
                ToastUtils.showLong(getMessageString(context, result, R.string.db_error_delete_goods_fail));
                break;
            }
            // Out-of-range, network and unrecognised statuses send the text to errorCallback when
            // one is given, and toast it otherwise.
            case AsyncTaskResult.ERROR_OUT_OF_RANGE: {
                if (errorCallback != null) {
                    errorCallback.loadError(getMessageString(context, result, R.string.toast_out_of_range_error));
                } else {
                    ToastUtils.showLong(getMessageString(context, result, R.string.toast_out_of_range_error));
                }
                break;
            }
            case AsyncTaskResult.ERROR_NETWORK: {
                if (errorCallback != null) {
                    errorCallback.loadError(getMessageString(context, result, R.string.toast_network_error));
                } else {
                    ToastUtils.showLong(getMessageString(context, result, R.string.toast_network_error));
                }
                break;
            }
            // An unauthenticated status ignores both the result message and the callback. It opens
            // the logout dialog only when context is non-null; with a null context nothing is
            // shown.
            case AsyncTaskResult.ERROR_UNAUTHENTICATED_API: {
                if (context != null) {
                    DialogUtils.logout(context, R.string.dialog_login_by_lose_efficacy);
                }
                break;
            }

            // Every status not listed above falls back to error_fail, unless the result carries
            // its own message.
            default: {
                if (errorCallback != null) {
                    errorCallback.loadError(getMessageString(context, result, R.string.error_fail));
                } else {
                    ToastUtils.showLong(getMessageString(context, result, R.string.error_fail));
                }
            }
        }

    }

    /**
     * Lets a caller show a failure message itself instead of a toast; loadError receives the text
     * that has already been chosen.
     */
    public interface ErrorCallback {
        void loadError(String msg);
    }
}
