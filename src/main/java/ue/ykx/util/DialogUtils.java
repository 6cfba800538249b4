/*
 * Static helpers that build and show Android dialogs. They cover confirmation alerts,
 * version-update prompts, date, month and year pickers, a date-range filter dialog, goods detail
 * popups, a text prompt and custom yes/no dialogs, plus photo-folder cleanup and a sync trigger.
 * Each method shows its dialog and returns at once, so results reach the caller only through the
 * listeners and callback interfaces declared at the end. The pickers and the filter dialog pass
 * state through TextView tags that hold millisecond timestamps, stored either as a Long or as a
 * String and always read back with Long.parseLong(tag.toString()). The private TimeSelectClick
 * listener links the filter dialog's fields to dateDialog and to DateUtils' preset ranges.
 */
package ue.ykx.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.UpdateVersion;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.personalsetting.PersonalSettingActivity;

/**
 * Holds no fields, so every method depends only on its arguments, the context and shared
 * preferences. Every method builds its dialog from the context it is given, so that context must
 * be able to host a window.
 */
public class DialogUtils {
    /**
     * Non-cancelable update prompt with a single button, so neither back nor an outside tap closes
     * it. Pressing the button enqueues the APK in the system DownloadManager through downloadAPK
     * and then ends the process.
     */
    public static void MandatoryUpdate(Context context, String str, String downUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(str);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadAPK(context, downUrl);
                // Runs right after downloadAPK returns. That method catches its own exceptions, so
                // the process also exits when enqueuing failed; in that case only the failure
                // toast was shown.
                System.exit(0);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Same prompt as MandatoryUpdate, but the "later" button has no listener and just closes the
     * dialog. Choosing "update now" enqueues the download and leaves the app running.
     */
    public static void UnMandatoryUpdate(Context context, String str, String downUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(str);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadAPK(context, downUrl);
            }
        });
        builder.setNegativeButton(R.string.update_later, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Cancelable confirmation dialog whose button labels are string resources chosen by the
     * caller. Only the positive button reports to onClickListener; the negative button closes the
     * dialog without a callback.
     */
    public static void commonDialog(Context context, int titleId, int messageId, int positiveId, int negativeId, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveId, onClickListener);
        builder.setNegativeButton(negativeId, null);
        builder.create().show();
    }

    /**
     * Fixed positive/negative labels; it behaves the same as showDialog(context, titleResId,
     * msgResId, listener).
     */
    public static void commonDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, onClickListener);
        builder.setNegativeButton(R.string.negative, null);
        builder.create().show();
    }

    /**
     * Takes the title and message as Strings instead of resource ids; the buttons behave as in the
     * resource-id overloads.
     */
    public static void commonDialog(Context context, String title, String message, int positiveId, int negativeId, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveId, onClickListener);
        builder.setNegativeButton(negativeId, null);
        builder.create().show();
    }

    /**
     * Opens a picker at the epoch-millisecond time and reports to listener only when the finish
     * button is pressed. Because the OnDateSetListener passed to the constructor is null, the
     * handler reads the date back from the DatePicker. calendar.set(y, m, d) changes only the date
     * fields, so the result keeps the time of day of the input. Example: an input of 15:30 on the
     * 3rd and a pick of the 9th gives 15:30 on the 9th.
     */
    public static void dateDialog(Context context, long time, final IDatePickerLinster listener) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datepicker = datePickerDialog.getDatePicker();
                int y = datepicker.getYear();
                int m = datepicker.getMonth();
                int d = datepicker.getDayOfMonth();
                calendar.set(y, m, d);
                Date date = calendar.getTime();
                // listener may be null; the picker then still works but reports nothing.
                if (listener != null) {
                    listener.onClick(date);
                }
            }
        });
        // The cancel button's handler is empty, so cancelling closes the picker and the listener
        // is not called.
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * The TextView itself carries the state. If its tag is a Date, the picker opens on that day;
     * any other tag, or none, opens it at the current time. On selection the text shows the
     * formatted date and the tag is replaced with the Date, so the next call reopens on the chosen
     * day.
     */
    public static void dateDialog(Context context, final TextView textView) {
        final Calendar calendar = Calendar.getInstance();
        if (textView.getTag() != null && textView.getTag() instanceof Date) {
            calendar.setTime((Date) textView.getTag());
        }
        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                Date date = calendar.getTime();
                textView.setText(DateFormatUtils.format(date));
                textView.setTag(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * The tag here must print as a millisecond count, for example the String written by this
     * method's finish handler. A missing tag opens at the current time, and a tag that does not
     * parse throws NumberFormatException before the dialog appears. On finish the tag is set to
     * the last second of the picked day, while listener gets the unadjusted date, which keeps the
     * time of day carried over from the old tag.
     */
    public static void dateDialog(Context context, final TextView textView, final YkxDatePickerLinster listener) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(textView.getTag() != null ? Long.parseLong(textView.getTag().toString()) : System.currentTimeMillis());
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datepicker = datePickerDialog.getDatePicker();
                int y = datepicker.getYear();
                int m = datepicker.getMonth();
                int d = datepicker.getDayOfMonth();
                calendar.set(y, m, d);
                Date date = calendar.getTime();
                // Stored as a String built from a long, which matches the
                // Long.parseLong(toString()) read at the top of this method and in
                // monthDateDialog.
                textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime() + "");
                if (listener != null) {
                    listener.onClick(date, textView);
                }
            }
        });
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * 删除照片目录下文件及目录
     */
    public static void deleteDir(boolean isShowToast) {
        // Clears the contents of CommonAttributes.IMAGE_DIRECTORY but keeps the directory itself.
        // If the path is missing or is not a directory, nothing is deleted and no toast is shown.
        File file = new File(CommonAttributes.IMAGE_DIRECTORY);
        if (file == null || !file.exists() || !file.isDirectory())
            return;
        // Plain files are deleted in place. Subdirectories go to deleteFiles, which removes their
        // contents and then the subdirectory.
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteFiles(f);
            }
        }
        // The return values of delete() are never checked, so the success toast appears even when
        // some entries could not be removed.
        if (isShowToast)
            ToastUtils.showLong(R.string.clear_success);
    }

    /**
     * 递归删除目录及其下文件
     */
    private static void deleteFiles(File dir) {
        // Works depth-first: children are removed before dir.delete(), because File.delete fails
        // on a non-empty directory. A null listing means dir could not be listed, and the method
        // then goes straight to deleting dir itself.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFiles(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * 通过系统下载管理器下载
     */
    public static void downloadAPK(Context context, String downUrl){
        // Enqueues downUrl with the system DownloadManager. The file is saved as ykx.apk under the
        // public "download" directory, may use Wi-Fi or mobile data, and its notification stays
        // after completion. The start toast appears before any work, so on failure both toasts
        // show. Any exception is caught and printed, for example the IllegalArgumentException that
        // DownloadManager.Request throws for a non-HTTP(S) URI.
        try {
            ToastUtils.showShort(R.string.start_download_update);
            DownloadManager downloadManager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            //设置文件存放路径
            request.setDestinationInExternalPublicDir("download", "ykx.apk");
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Declares the file an Android package archive, so the downloads UI treats it as an
            // installable package.
            request.setMimeType("application/vnd.android.package-archive");
            //文件可以被媒体扫描到
            request.allowScanningByMediaScanner();
            // enqueue returns an id at once while the transfer runs in the system service. The id
            // is kept under key "plato" in the private "downloadplato" preferences, and each call
            // overwrites the previous id.
            long plato=downloadManager.enqueue(request);
            SharedPreferences preferences=context.getSharedPreferences("downloadplato",Context.MODE_PRIVATE);
            preferences.edit().putLong("plato",plato).apply();
        } catch (Exception e) {
            ToastUtils.showShort(R.string.download_failure);
            e.printStackTrace();
        }
    }

    /**
     * In-app alternative to downloadAPK: the URL and a horizontal progress dialog starting at 0
     * are handed to UpdateVersion.downLoadFile. The dialog ignores back and outside taps, and
     * nothing in this method dismisses it.
     */
    public static void downloadApk(Context context, String downUrl) {
        UpdateVersion updateManager = new UpdateVersion(context);
        ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
        loadingDialog.setCanceledOnTouchOutside(false);// 触摸屏幕不愿意取消
        loadingDialog.setCancelable(false);// false，按指点击退回键无法退出
        loadingDialog.setTitle(R.string.download_update); // 更改标题
        loadingDialog.setMessage(context.getString(R.string.please_later));
        loadingDialog.setProgress(0);
        loadingDialog.show();
        updateManager.downLoadFile(downUrl, loadingDialog);
    }

    /**
     * Depth-first search for the first DatePicker in a view tree. It returns null when group is
     * null or holds no DatePicker. Children are visited in index order, and each nested ViewGroup
     * is searched fully before its next sibling. The pickers below use it to reach the DatePicker
     * inside a shown dialog's decor view so they can hide its spinners.
     */
    private static DatePicker findDatePicker(ViewGroup group) {

        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;

    }

    /**
     * Notice with two ways out. "Again login" passes the stored login authorization to
     * UserManager.logout. "Quit" clears the principal through PrincipalUtils.logout and then
     * closes the application. Exceptions raised while building or showing the dialog are only
     * printed, so the caller gets no signal that nothing appeared.
     */
    public static void logout(final Context context, int messageId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.logout_tips);
            // The setCancelable(true) chained here is overridden by setCancelable(false) further
            // down, so back and outside taps do not close the dialog.
            builder.setMessage(messageId).setCancelable(true);
            builder.setNeutralButton(R.string.again_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserManager.logout(context, PrincipalUtils.getLoginAuthorization(context));
                }
            });
            builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrincipalUtils.logout(context);
                    ((YkxApplication) context.getApplicationContext()).exit();
                }
            });
            // Called last, so the dialog stays non-cancelable and the user must choose one of the
            // two buttons.
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Month picker. It opens on the month of the tag's millisecond value, or the current month
     * without a tag, and hides the day spinner once shown. On finish the tag first becomes the
     * start of the picked month's first day. A listener receives the resulting date together with
     * the TextView.
     */
    public static void monthDateDialog(Context context, final TextView textView, final YkxDatePickerLinster listener) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(textView.getTag() != null ? Long.parseLong(textView.getTag().toString()) : System.currentTimeMillis());
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datepicker = datePickerDialog.getDatePicker();
                int y = datepicker.getYear();
                int m = datepicker.getMonth();
                // Sets day 1 at 00:00:00, so the old tag's day and time are dropped. set does not
                // touch MILLISECOND, so the milliseconds come from the moment getInstance() ran.
                calendar.set(y, m, 1, 0, 0, 0);
                Date date = calendar.getTime();
                textView.setTag(DateUtils.getFirstSecondOfTheDayReturnCalendar(date).getTime().getTime() + "");
                // Only the view with id txt_end_month gets the end-of-month bound, so a start/end
                // pair of month fields covers whole months.
                if (textView.getId() == R.id.txt_end_month) {
                    // Day 1 of the next month minus one second is the last second of the picked
                    // month. Calendar is lenient by default, so December (m = 11) becomes month
                    // 12, that is January of y + 1; stepping back one second gives 31 December
                    // 23:59:59.
                    calendar.set(y, m + 1, 1, 0, 0, 0);
                    calendar.add(Calendar.SECOND, -1);
                    date = calendar.getTime();
                    textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime() + "");
                }
                // For the end field the listener gets the end-of-month date; for any other view it
                // gets midnight on the first of the month.
                if (listener != null) {
                    listener.onClick(date, textView);
                }
            }
        });
        // The cancel button and the cancel listener are both empty, so a cancelled pick leaves the
        // tag unchanged and calls no listener.
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
        // The lookup runs after show(), once the dialog's content is installed. The day spinner is
        // found by the framework id "day". getIdentifier returns 0 when no such id exists, and a
        // picker without spinners yields no view, so on such devices the day field stays visible.
        View day = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        if (day != null) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = day.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Warning that a car-sales warehouse must be configured first. "Go setup" starts
     * PersonalSettingActivity from the same context that hosts the dialog, and "cancel" only
     * closes it.
     */
    public static void setupCarSale(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.car_sales_saleman);
        builder.setMessage(R.string.toast_selector_require_goods_warehouse);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, PersonalSettingActivity.class);
                context.startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Same flow as setupCarSale, with the promotion-sales title and the temporary-warehouse
     * message.
     */
    public static void setupPromotionSale(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.promotion_sales_saleman);
        builder.setMessage(R.string.toast_selector_temporary_warehouse);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, PersonalSettingActivity.class);
                context.startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Shows a titleless range-filter dialog, wires all six buttons and both time fields to one
     * TimeSelectClick, and seeds the fields. A parameterArray of exactly two elements supplies the
     * start and end from the first filter value of each. Anything else, including null, starts
     * both fields at the current time. The tags are stored as Long values, which TimeSelectClick
     * reads back through toString().
     */
    public static void showDateFiltrateDialog(final Context context, FieldFilterParameter[] parameterArray, SelectDateCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filtrate_date);
        Window window = dialog.getWindow();
        // An empty ColorDrawable is transparent, so only the layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is cast after multiplying, so a ScreenInfo.WIDTH of 1080 gives 972.
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);// 设置宽度
        window.setAttributes(layoutParams);
        TextView startTime = (TextView) dialog.findViewById(R.id.tv_dia_start_time);
        TextView endTime = (TextView) dialog.findViewById(R.id.tv_dia_end_time);
        TimeSelectClick listener = new TimeSelectClick(context, startTime, endTime, callback, dialog);
        Button done = (Button) dialog.findViewById(R.id.btn_dia_done);
        done.setOnClickListener(listener);
        Button today = (Button) dialog.findViewById(R.id.btn_dia_today);
        today.setOnClickListener(listener);
        Button month = (Button) dialog.findViewById(R.id.btn_dia_month);
        month.setOnClickListener(listener);
        Button lastMonth = (Button) dialog.findViewById(R.id.btn_last_month);
        lastMonth.setOnClickListener(listener);
        Button season = (Button) dialog.findViewById(R.id.btn_dia_season);
        season.setOnClickListener(listener);
        Button year = (Button) dialog.findViewById(R.id.btn_dia_year);
        year.setOnClickListener(listener);
        long sTime;
        long eTime;
        if (parameterArray != null && parameterArray.length == 2) {
            // Only the first FieldFilter of each parameter is read. Its value must print as a
            // long, otherwise NumberFormatException is thrown before the dialog shows.
            sTime = Long.parseLong(parameterArray[0].getFieldFilters()[0].getValue().toString());
            eTime = Long.parseLong(parameterArray[1].getFieldFilters()[0].getValue().toString());
        } else {
            sTime = System.currentTimeMillis();
            eTime = System.currentTimeMillis();
        }
        startTime.setText(DateFormatUtils.format(sTime, "----:--:--"));
        startTime.setOnClickListener(listener);
        startTime.setTag(sTime);
        endTime.setText(DateFormatUtils.format(eTime, "----:--:--"));
        endTime.setOnClickListener(listener);
        endTime.setTag(eTime);
        dialog.show();
    }

    /**
     * Cancelable confirmation dialog with the default positive/negative labels; the negative
     * button has no listener and only closes the dialog.
     */
    public static void showDialog(Context context, int titleResId, int msgResId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setMessage(msgResId);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.setNegativeButton(R.string.negative, null);
        builder.create().show();
    }

    /**
     * 显示对话框
     */
    public static void showDialog(Context context, int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        // Passes cancelable = true to the boolean overload, which labels its buttons yes/deny
        // rather than positive/negative.
        showDialog(context, titleResId, msgResId, true, positiveListener, negativeListener);
    }

    /**
     * Both listeners are optional, because AlertDialog closes the dialog on a button press whether
     * or not a listener is set. With cancelable false, the only ways out are the two buttons.
     */
    public static void showDialog(Context context, int titleId, int messageId, boolean cancelable, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(R.string.yes, yes);
        builder.setNegativeButton(R.string.deny, no);
        builder.create().show();
    }

    /**
     * Message-only variant with no title and the default positive/negative labels.
     */
    public static void showDialog(Context context, int msgResId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgResId);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.setNegativeButton(R.string.negative, null);
        builder.create().show();
    }

    /**
     * String message with caller-chosen labels; the negative button closes the dialog without a
     * callback.
     */
    public static void showDialog(Context context, int titleResId, String msg, int positiveId, int negativeId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveId, listener);
        builder.setNegativeButton(negativeId, null);
        builder.create().show();
    }

    /**
     * Like the previous overload, but the negative button also reports to its own listener.
     */
    public static void showDialog(Context context, int titleResId, String msg, int positiveId, int negativeId, DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveId, positiveListener);
        builder.setNegativeButton(negativeId, negativeListener);
        builder.create().show();
    }

    /**
     * Single-button notice with only a positive button. Because it is cancelable, back can close
     * it without calling listener.
     */
    public static void showDialog(Context context, int titleResId, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, listener);
        builder.create().show();
    }

    /**
     * Default positive/negative labels, each button with its own listener.
     */
    public static void showDialog(Context context, int titleResId, String msg, DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.positive, positiveListener);
        builder.setNegativeButton(R.string.negative, negativeListener);
        builder.create().show();
    }

    /**
     * Not cancelable, so the positive button is the only way to close it and listener is the only
     * exit path.
     */
    public static void showNonCancelableDialog(Context context, int titleId, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.positive, listener);
        builder.create().show();
    }

    /**
     * Text prompt: confirm passes the field's current text to callback, and cancel or back closes
     * without a callback. titleId 0 means no title, so the tv_tag view keeps its visibility from
     * the layout.
     */
    public static void showEditTextDialog(Context context, String text, int titleId, final EditTextCallback callback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        EditText editText = new EditText(context);
        // Giving the AlertDialog an EditText lets the framework treat the window as accepting text
        // input. This view is thrown away once setContentView replaces the window content below.
        alertDialog.setView(editText);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // Must come after show(), because the AlertDialog installs its own content when it is
        // first shown and would replace an earlier layout.
        window.setContentView(R.layout.dialog_edit_text);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.8);
        window.setAttributes(layoutParams);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (titleId != 0) {
            TextView textView = (TextView) window.findViewById(R.id.tv_tag);
            textView.setVisibility(View.VISIBLE);
            textView.setText(titleId);
        }
        // From here on, editText is the layout's et_text field, not the view created above.
        editText = (EditText) window.findViewById(R.id.et_text);
        // Prefilled text gets the cursor at its end; null or empty text leaves the field blank.
        if (StringUtils.isNotEmpty(text)) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
        final EditText finalEditText = editText;
        // The soft keyboard is requested 200 ms after the dialog is shown, once its window has had
        // time to take focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) finalEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(finalEditText, 0);
            }

        }, 200);
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at the moment of the click and may be empty; the dialog closes
                // after the callback returns.
                String text = finalEditText.getText().toString();
                if (callback != null) {
                    callback.callback(text);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Goods summary popup showing the name, spec and one identifier. It is 90 percent of
     * ScreenInfo.WIDTH wide, centred, and closes on an outside tap. All views are looked up from
     * the window after setContentView, which replaces the AlertDialog's own content after show().
     */
    public static void showGoodsInfoDialog(Context context, GoodsVo vo) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        // Clearing these flags makes the window focusable and lets it work with the input method.
        alertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setAttributes(lp);

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);// 设置宽度
        window.setAttributes(layoutParams);

        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.goods_details_layout);
        window.setBackgroundDrawableResource(R.drawable.frame);

        TextView txt_name = (TextView) window.findViewById(R.id.txt_name);
        TextView txt_spec = (TextView) window.findViewById(R.id.txt_spec);
        TextView tv_barcode = (TextView) window.findViewById(R.id.tv_barcode);
        TextView txt_barcode = (TextView) window.findViewById(R.id.txt_barcode);

        // With a null vo the popup still shows, using the layout's default texts, and the method
        // returns before touching the identifier row.
        if (vo != null) {
            txt_name.setText(ObjectUtils.toString(vo.getName()));
            txt_spec.setText(ObjectUtils.toString(vo.getSpec()));
        }
        if (vo == null) {
            return;
        }
        window.findViewById(R.id.tr_barcode).setVisibility(View.VISIBLE);
        // The "is_first_show_goods_code" preference in the "user" store sets the order. When it is
        // true, the goods code is shown if non-empty, otherwise the barcode. When it is false or
        // unset, the barcode comes first and the code is the fallback. If both are empty, the row
        // is visible but both texts keep their layout defaults.
        Boolean isFirstShowGoodsCode = SharedPreferencesUtils.getBoolean(context, "user", "is_first_show_goods_code", false);

        if (isFirstShowGoodsCode) {
            if (StringUtils.isNotEmpty(vo.getCode())) {
                tv_barcode.setText(R.string.code_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getCode()));
            } else if (StringUtils.isNotEmpty(vo.getBarcode())) {
                tv_barcode.setText(R.string.barcode_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getBarcode()));
            }
        } else {
            if (StringUtils.isNotEmpty(vo.getBarcode())) {
                tv_barcode.setText(R.string.barcode_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getBarcode()));
            } else if (StringUtils.isNotEmpty(vo.getCode())) {
                tv_barcode.setText(R.string.code_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getCode()));
            }
        }
    }

    /**
     * Same window setup and identifier logic as showGoodsInfoDialog, plus available quantity, last
     * sale prices and cost price. The available quantity is formatted by OrderUtils.getQtyUnitText
     * from the three unit quantities according to the sale mode.
     */
    public static void showGoodsOrderInfoDialog(Context context, GoodsOrderInfoVo vo) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setAttributes(lp);

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);// 设置宽度
        window.setAttributes(layoutParams);

        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.goods_order_info_layout);
        window.setBackgroundDrawableResource(R.drawable.frame);

        TextView txt_name = (TextView) window.findViewById(R.id.txt_name);
        TextView txt_spec = (TextView) window.findViewById(R.id.txt_spec);
        TextView tv_barcode = (TextView) window.findViewById(R.id.tv_barcode);
        TextView txt_barcode = (TextView) window.findViewById(R.id.txt_barcode);
        TextView txt_available_qty = (TextView) window.findViewById(R.id.txt_available_qty);
        TextView txt_last_sale_price = (TextView) window.findViewById(R.id.txt_last_sale_price);
        TextView txt_lu_actual_cost_price = (TextView) window.findViewById(R.id.txt_lu_actual_cost_price);

        if (vo != null) {
            txt_name.setText(ObjectUtils.toString(vo.getName()));
            txt_spec.setText(ObjectUtils.toString(vo.getSpec()));
            /** 设置库存数量 */
            String availableQty = OrderUtils.getQtyUnitText(vo.getSaleMode(), vo.getAvailableQty(), vo.getLuQty(), vo.getMidQty(), vo.getLuUnit(), vo.getMidUnit(), vo.getUnit());
            // 设置零售上次销售价格
            String lastLuSalePrice = NumberFormatUtils.formatToGroupDecimal(vo.getLastLuSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + vo.getLuUnit() + "  ";
            // The price text starts with the large-unit price and then follows the sale mode.
            // Three-unit sales append the middle-unit price and, on a new line, the base-unit
            // price. Bulk sales append the base-unit price. Spare-parts sales replace the whole
            // text with the base-unit price alone. A null or any other mode keeps only the
            // large-unit price. Example, three-unit: "P1元/LU  P2元/MID\nP3元/UNIT".
            if (vo.getSaleMode() != null && vo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                lastLuSalePrice += NumberFormatUtils.formatToGroupDecimal(vo.getLastMidSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + vo.getMidUnit() + "\n" +
                        NumberFormatUtils.formatToGroupDecimal(vo.getLastSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + vo.getUnit();
            } else if (vo.getSaleMode() != null && vo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                lastLuSalePrice += NumberFormatUtils.formatToGroupDecimal(vo.getLastSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + vo.getUnit();
            } else if (vo.getSaleMode() != null && vo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                lastLuSalePrice = NumberFormatUtils.formatToGroupDecimal(vo.getLastSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + vo.getUnit();
            }
            txt_available_qty.setText(ObjectUtils.toString(availableQty));
            txt_last_sale_price.setText(ObjectUtils.toString(lastLuSalePrice));
            // The cost price is labelled per large unit in every sale mode.
            txt_lu_actual_cost_price.setText(NumberFormatUtils.formatToGroupDecimal(vo.getCostPrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + "元/" + vo.getLuUnit());
        }
        if (vo == null) {
            return;
        }
        // Same code-or-barcode choice as in showGoodsInfoDialog.
        window.findViewById(R.id.tr_barcode).setVisibility(View.VISIBLE);
        Boolean isFirstShowGoodsCode = SharedPreferencesUtils.getBoolean(context, "user", "is_first_show_goods_code", false);

        if (isFirstShowGoodsCode) {
            if (StringUtils.isNotEmpty(vo.getCode())) {
                tv_barcode.setText(R.string.code_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getCode()));
            } else if (StringUtils.isNotEmpty(vo.getBarcode())) {
                tv_barcode.setText(R.string.barcode_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getBarcode()));
            }
        } else {
            if (StringUtils.isNotEmpty(vo.getBarcode())) {
                tv_barcode.setText(R.string.barcode_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getBarcode()));
            } else if (StringUtils.isNotEmpty(vo.getCode())) {
                tv_barcode.setText(R.string.code_colon);
                txt_barcode.setText(ObjectUtils.toString(vo.getCode()));
            }
        }
    }

    /**
     * Image preview whose layout replaces the AlertDialog's content after show(); tapping the
     * image dismisses it. ImageLoaderUtils receives the context cast to BaseActivity, so any other
     * context throws ClassCastException after the dialog has already appeared.
     */
    public static void showImageView(final Context context, String imageUrl) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_image_view);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ImageView imageView = (ImageView) window.findViewById(R.id.iv_image);
        final AlertDialog finalAlertDialog = alertDialog;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.dismiss();
            }
        });
        ImageLoaderUtils.loadImage(imageUrl, imageView, (BaseActivity) context);
    }

    /**
     * Non-cancelable update prompt whose only button starts the in-app download with a progress
     * dialog (downloadApk), not the DownloadManager path. Unlike MandatoryUpdate, it does not end
     * the process.
     */
    public static void showMandatoryUpdataDialog(final Context context, String str, final String downUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(str);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(context, downUrl);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Same dialog and TimeSelectClick wiring as showDateFiltrateDialog. The only difference is the
     * fallback: without a two-element parameterArray, the fields start at the first and last
     * second of the current year. The start and end fields still pick single days through
     * dateDialog.
     */
    public static void showMothFiltrateDialog(final Context context, FieldFilterParameter[] parameterArray, SelectDateCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filtrate_date);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);// 设置宽度
        window.setAttributes(layoutParams);
        TextView startTime = (TextView) dialog.findViewById(R.id.tv_dia_start_time);
        TextView endTime = (TextView) dialog.findViewById(R.id.tv_dia_end_time);
        TimeSelectClick listener = new TimeSelectClick(context, startTime, endTime, callback, dialog);
        Button done = (Button) dialog.findViewById(R.id.btn_dia_done);
        done.setOnClickListener(listener);
        Button today = (Button) dialog.findViewById(R.id.btn_dia_today);
        today.setOnClickListener(listener);
        Button month = (Button) dialog.findViewById(R.id.btn_dia_month);
        month.setOnClickListener(listener);
        Button lastMonth = (Button) dialog.findViewById(R.id.btn_last_month);
        lastMonth.setOnClickListener(listener);
        Button season = (Button) dialog.findViewById(R.id.btn_dia_season);
        season.setOnClickListener(listener);
        Button year = (Button) dialog.findViewById(R.id.btn_dia_year);
        year.setOnClickListener(listener);
        long sTime;
        long eTime;
        if (parameterArray != null && parameterArray.length == 2) {
            sTime = Long.parseLong(parameterArray[0].getFieldFilters()[0].getValue().toString());
            eTime = Long.parseLong(parameterArray[1].getFieldFilters()[0].getValue().toString());
        } else {
            sTime = DateUtils.getFirstSecondOfThisYear().getTime();
            eTime = DateUtils.getLastSecondOfThisYear().getTime();
        }
        startTime.setText(DateFormatUtils.format(sTime, "----:--:--"));
        startTime.setOnClickListener(listener);
        startTime.setTag(sTime);
        endTime.setText(DateFormatUtils.format(eTime, "----:--:--"));
        endTime.setOnClickListener(listener);
        endTime.setTag(eTime);
        dialog.show();
    }

    /**
     * Month picker that reports through callback: finish passes the millis of midnight on the
     * first of the picked month, while the cancel button and a back or outside cancel both pass 0,
     * so 0 means nothing was picked. selectMonth is zero-based as in Calendar, and callback must
     * not be null.
     */
    public static void showSelectMonth(Context context, int selectYear, int selectMonth, final SelectMonthCallback callback) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, null, selectYear, selectMonth, 1);
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datepicker = datePickerDialog.getDatePicker();
                int y = datepicker.getYear();
                int m = datepicker.getMonth();
                Calendar c = Calendar.getInstance();
                // set does not clear MILLISECOND, so the value may carry up to 999 ms from when
                // getInstance() ran.
                c.set(y, m, 1, 0, 0, 0);
                callback.callback(c.getTimeInMillis());
            }
        });
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.callback(0);
            }
        });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.callback(0);
            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
        // Hides the day spinner in the same way as monthDateDialog, leaving year and month.
        View day = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        if (day != null) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = day.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Year picker: it opens on the first of January of selectYear and, on finish, passes the
     * millis of the first of January, 00:00:00, of the picked year. Both cancel paths pass 0.
     */
    public static void showSelectYear(Context context, int selectYear, final SelectMonthCallback callback) {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, null, selectYear, Calendar.JANUARY, 1);
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datepicker = datePickerDialog.getDatePicker();
                int y = datepicker.getYear();
                Calendar c = Calendar.getInstance();
                c.set(y, Calendar.JANUARY, 1, 0, 0, 0);
                callback.callback(c.getTimeInMillis());
            }
        });
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.callback(0);
            }
        });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.callback(0);
            }
        });
        datePickerDialog.setTitle("");
        datePickerDialog.show();
        // Both the day and the month spinners are hidden, so only the year stays visible. Each
        // lookup is skipped on its own if the framework id or its view is missing.
        View dateTime = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
        if (dateTime != null) {
            int id = Resources.getSystem().getIdentifier("day", "id", "android");
            if (id != 0) {
                View view = dateTime.findViewById(id);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            id = Resources.getSystem().getIdentifier("month", "id", "android");
            if (id != 0) {
                View view = dateTime.findViewById(id);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resolves the title resource and delegates to the String overload, so status is true.
     */
    public static void showSelectorList(Context context, int titleResId, List<String> dataList, int selectorPosition, AdapterView.OnItemClickListener listener) {
        showSelectorList(context, context.getString(titleResId), dataList, selectorPosition, listener);
    }

    /**
     * Shows dataList in a SelectorListDialog with selectorPosition marked and status fixed to
     * true; listener receives the item clicks.
     */
    public static void showSelectorList(Context context, String title, List<String> dataList, int selectorPosition, AdapterView.OnItemClickListener listener) {
        SelectorListDialog selectorListDialog = new SelectorListDialog(context, dataList);
        selectorListDialog.setTitle(title);
        selectorListDialog.setStatus(true);
        selectorListDialog.setSelectorPosition(selectorPosition);
        selectorListDialog.setOnItemClickListener(listener);
        selectorListDialog.show();
    }

    /**
     * Same as the previous overload, but the caller chooses status.
     */
    public static void showSelectorList(Context context, String title, boolean status, List<String> dataList, int selectorPosition, AdapterView.OnItemClickListener listener) {
        SelectorListDialog selectorListDialog = new SelectorListDialog(context, dataList);
        selectorListDialog.setTitle(title);
        selectorListDialog.setStatus(status);
        selectorListDialog.setSelectorPosition(selectorPosition);
        selectorListDialog.setOnItemClickListener(listener);
        selectorListDialog.show();
    }

    /**
     * Optional update prompt. "Update now" first clears all data through
     * FunctionDbDao.deleteAllData and then starts the in-app download, so the data is gone even if
     * the download later fails. "Later" closes it without changes.
     */
    public static void showUnMandatoryUpdataDialog(final Context context, String str, final String downUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_update);
        builder.setMessage(str);
        builder.setNeutralButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FunctionDbDao.deleteAllData();
                downloadApk(context, downUrl);
            }
        });
        builder.setNegativeButton(R.string.update_later, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Same buttons as the boolean showDialog overload with yes/deny labels, but it takes a String
     * message and is always cancelable.
     */
    public static void showUpdateOrderDialog(Context context, int titleId, String message, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, yes);
        builder.setNegativeButton(R.string.deny, no);
        builder.create().show();
    }

    /**
     * Custom dialog with a transparent theme. listener.onClick gets the id of the tapped view
     * (tv_yes or tv_no), Common.DIALOG_SHOWING when the dialog appears and
     * Common.DIALOG_DISMISSING when it is dismissed. The buttons call hide(), not dismiss(), so a
     * tap does not produce DIALOG_DISMISSING. That event comes only from dismissing paths such as
     * back, which cancels and so dismisses. listener must not be null.
     */
    public static void showUserDefinedDialog(Context context, int topTitle, int centerTitle,
                                             final ExecuteInOnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        View view = View.inflate(context, R.layout.dialog_user_defined, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        TextView titleTop = (TextView) view.findViewById(R.id.txt_title);
        titleTop.setText(topTitle);
        TextView titleCenter = (TextView) view.findViewById(R.id.txt_message);
        titleCenter.setText(centerTitle);

        TextView tvYes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) view.findViewById(R.id.tv_no);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v.getId());
                dialog.hide();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v.getId());
                dialog.hide();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 通知对话框已显示
                listener.onClick(Common.DIALOG_SHOWING);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 通知对话框已关闭
                listener.onClick(Common.DIALOG_DISMISSING);
            }
        });
        dialog.show();
    }

    /**
     * Same events as the other overload, but with a String message, caller-chosen labels for both
     * buttons, and isShowNo. When isShowNo is false, the no button is GONE and yes is the only
     * button.
     */
    public static void showUserDefinedDialog(Context context, int topTitle, String centerTitle, int yesTitle,
                                             int noTitle, boolean isShowNo,
                                             final ExecuteInOnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Transparent);
        View view = View.inflate(context, R.layout.dialog_user_defined, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        TextView titleTop = (TextView) view.findViewById(R.id.txt_title);
        titleTop.setText(topTitle);
        TextView titleCenter = (TextView) view.findViewById(R.id.txt_message);
        titleCenter.setText(centerTitle);

        TextView tvYes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) view.findViewById(R.id.tv_no);
        tvYes.setText(yesTitle);
        tvNo.setText(noTitle);
        if (isShowNo) {
            tvNo.setVisibility(View.VISIBLE);
        } else {
            tvNo.setVisibility(View.GONE);
        }
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v.getId());
                dialog.hide();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v.getId());
                dialog.hide();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 通知对话框已显示
                listener.onClick(Common.DIALOG_SHOWING);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 通知对话框已关闭
                listener.onClick(Common.DIALOG_DISMISSING);
            }
        });
        dialog.show();
    }

    /**
     * Runs a SyncAsyncTask over TableFieldConfiguration.FREQUENT_TABLES, with image file fields
     * for the three named tables. Its callback is empty, so the result is ignored and the caller
     * gets no completion signal.
     */
    public static void synchronizationData(Context context) {
        SyncAsyncTask task = new SyncAsyncTask(context, TableFieldConfiguration.getImageFileFields("biz_order", "bas_inspection_image_dtl", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
            }
        });
        task.execute();
    }

    public interface DialogIsShowingCallback {
        void dialogIsShowing(boolean isShow);
    }

    /**
     * Receives the text confirmed in showEditTextDialog, possibly empty; cancel and back
     * dismissals never call it.
     */
    public interface EditTextCallback {
        void callback(String text);
    }

    /**
     * Receives either a tapped view id or one of Common.DIALOG_SHOWING and
     * Common.DIALOG_DISMISSING from showUserDefinedDialog.
     */
    public interface ExecuteInOnClickListener {

        void onClick(int id);
    }

    /**
     * Receives the date picked in dateDialog(context, time, listener), with the time of day of the
     * original time kept.
     */
    public interface IDatePickerLinster {

        void onClick(Date date);
    }

    /**
     * Receives the range built by TimeSelectClick. The array is null when the done button runs
     * without both time fields.
     */
    public interface SelectDateCallback {
        void callback(FieldFilterParameter[] parameterArray);
    }

    /**
     * Receives a start-of-period time in millis, or 0 when the picker was cancelled.
     */
    public interface SelectMonthCallback {
        void callback(long timeMillis);
    }

    /**
     * Receives the picked date and the TextView whose tag the picker has just updated.
     */
    public interface YkxDatePickerLinster {

        void onClick(Date date, TextView textView);
    }

    /**
     * One click handler for every control of the filter dialog, dispatching on view id. The two
     * time fields open dateDialog and leave the filter dialog open. The done button and the preset
     * buttons build a FieldFilterParameter[] range, pass it to selectDateCallback and dismiss the
     * dialog. Both fields' tags must hold millisecond values before any click, which the show
     * methods set up.
     */
    private static class TimeSelectClick implements View.OnClickListener {
        Context mContext;
        TextView startTimeView;
        TextView endTimeView;
        DialogUtils.SelectDateCallback selectDateCallback;
        Dialog mDialog;

        public TimeSelectClick(Context context, TextView startTimeView, TextView endTimeView, DialogUtils.SelectDateCallback selectDateCallback, Dialog dialog) {
            super();
            this.mContext = context;
            this.startTimeView = startTimeView;
            this.endTimeView = endTimeView;
            this.selectDateCallback = selectDateCallback;
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            FieldFilterParameter[] parameterArray = null;
            switch (v.getId()) {
                case R.id.tv_dia_start_time:// 选择开始时间
                    if (endTimeView != null && startTimeView != null) {
                        // The start tag becomes the first second of the picked day, so the range
                        // includes that whole day. A start after the end only triggers a warning
                        // toast; the values are kept and checked again on done.
                        DialogUtils.dateDialog(mContext, Long.parseLong(startTimeView.getTag().toString()), new DialogUtils.IDatePickerLinster() {
                            @Override
                            public void onClick(Date date) {
                                startTimeView.setTag(DateUtils.getFirstSecondOfTheDay(date).getTime());
                                startTimeView.setText(DateFormatUtils.format(date));
                                if (Long.parseLong(startTimeView.getTag().toString()) > Long.parseLong(endTimeView.getTag().toString())) {
                                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                }
                            }
                        });
                    }
                    // return instead of break, so no callback fires and the filter dialog stays
                    // open while a single day is being picked.
                    return;
                case R.id.tv_dia_end_time:// 选择结束时间
                    if (endTimeView != null && startTimeView != null) {
                        DialogUtils.dateDialog(mContext, Long.parseLong(endTimeView.getTag().toString()), new DialogUtils.IDatePickerLinster() {
                            @Override
                            public void onClick(Date date) {
                                // The end tag becomes the last second of the picked day. Picking
                                // the same day for both fields gives 00:00:00 and 23:59:59, so
                                // done accepts it.
                                endTimeView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                                endTimeView.setText(DateFormatUtils.format(date));
                                if (Long.parseLong(startTimeView.getTag().toString()) > Long.parseLong(endTimeView.getTag().toString())) {
                                    ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                }
                            }
                        });
                    }
                    return;
                case R.id.btn_dia_done:// 完成
                    if (endTimeView != null && startTimeView != null) {
                        long sTime = Long.parseLong(startTimeView.getTag().toString());
                        long eTime = Long.parseLong(endTimeView.getTag().toString());
                        // A start later than the end blocks completion: a toast is shown, the
                        // method returns, and the dialog stays open.
                        if (sTime > eTime) {
                            ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                            return;
                        } else {
                            // DateUtils.backTime turns the two millisecond values into the filter
                            // array passed to the callback.
                            parameterArray = DateUtils.backTime(sTime, eTime);
                        }
                    }
                    break;

                // Each preset builds its range from DateUtils and ignores the values shown in the
                // two fields.
                case R.id.btn_dia_today:// 今天
                    parameterArray = DateUtils.getTodayFieldFilterParameter();
                    break;
                case R.id.btn_last_month:// 上月
                    parameterArray = DateUtils.getUpMonthFieldFilterParameter();
                    break;
                case R.id.btn_dia_month:// 本月
                    parameterArray = DateUtils.getThisMonthFieldFilterParameter();
                    break;

                case R.id.btn_dia_season:// 本季
                    parameterArray = DateUtils.getThisSeasonFieldFilterParameter();
                    break;
                case R.id.btn_dia_year:// 本年
                    parameterArray = DateUtils.getThisYearFieldFilterParameter();
                    break;
            }
            // A view with an id not handled above leaves parameterArray null, and the callback
            // still receives that null.
            if (selectDateCallback != null) {
                selectDateCallback.callback(parameterArray);
            }
            // The dismiss comes after the callback, so the callback runs while the filter dialog
            // is still showing.
            mDialog.dismiss();
        }
    }
}
