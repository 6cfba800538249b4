/*
 * Shows a report page in a WebView and lets the user narrow it by a date range. onCreate reads the
 * title resource id and the url from the launching Intent, then loadReport wires the back button,
 * date bar and WebView and loads the url, adding a bearer Authorization header when an access
 * token exists. Tapping the date bar opens a dialog whose two date labels hold the chosen range as
 * epoch-millisecond tags. Applying a range goes through backTime, which updates the bar, stores
 * the range in mStartTime and endTime, and calls the page's findByDate script function.
 */
package ue.ykx.customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * <p>Title:WebViewReportActivity.java</p>
 * <p>Description: WebView加载各种报表界面</p>
 */
public class WebViewReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView diaStartTimeView = null;
    private TextView diaEndTimeView = null;
    private Button doneButton = null;
    private Button todayButton = null;
    private Button monthButton = null;
    private Button seasonButton = null;
    private Button yearButton = null;

    private Dialog dialog = null;
    private WebView webView;
    private LoadErrorViewManager loadErrorManager;
    /**
     * -1 means no range has been applied yet, so showDateDialog starts from this month's first
     * second to today's last second; only backTime replaces it, and only with a non-zero range.
     */
    private long mStartTime = -1l;
    private long endTime = -1l;
    private TextView startTimeView;
    private TextView toTimeView;
    private TextView endTimeView;
    private LinearLayout screenDateLayout;
    private ImageView backBtn;
    private String url = "";

    /**
     * Extra request headers for the first load; initAuthHeader fills it and must run before
     * loadUrl in loadReport.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * String resource id of the screen title, 0 when the Intent has no "title" extra; it also
     * decides whether the date bar is shown.
     */
    private int title = 0;
    /**
     * Hidden whenever a page finishes loading and made visible again when the user retries after a
     * load error.
     */
    private TextView overrideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_report);

        Intent intent = getIntent();
        // title must be read before loadReport, because initDateViews uses it to decide the date
        // bar's visibility.
        title = intent.getIntExtra("title", 0);
        url = intent.getStringExtra("url");

        setTitle(title);
        showBackKey();

        loadReport();
    }

    /**
     * Order matters: the view lookups run before initWebView because its client callbacks use
     * overrideView, and initAuthHeader runs before loadUrl so the headers map is already filled.
     */
    private void loadReport() {
        initBackButton();
        initDateViews();
        initWebView();
        initAuthHeader();
        webView.loadUrl(url, headers);
    }

    private void initBackButton() {
        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setOnClickListener(this);
    }

    private void initDateViews() {
        screenDateLayout = (LinearLayout) findViewById(R.id.layout_screen_date);
        screenDateLayout.setOnClickListener(this);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        toTimeView = (TextView) findViewById(R.id.tv_to_time);
        // The bar starts at this month's first day to today, the same default the dialog uses
        // while mStartTime is -1; nothing is sent to the page for this initial range.
        startTimeView.setText(DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth(), DateFormatUtils.yyMMdd));
        endTimeView.setText(DateFormatUtils.format(DateUtils.getLastSecondOfToday(), DateFormatUtils.yyMMdd));
        toTimeView.setText(R.string.to_time);

        overrideView = (TextView) findViewById(R.id.tv_override);
        // Only these titles make the date bar visible; for 0 or sale_collect it keeps the
        // visibility the layout gives it.
        if (title != 0 && title != R.string.sale_collect) {
            screenDateLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_report_page);
        loadErrorManager = new LoadErrorViewManager(this, webView);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(HttpUtils.getUserAgent(getApplication()));
        settings.setJavaScriptEnabled(true);
        // Exposes a GetDataByDate instance to page scripts under the name getDataByDate, which
        // depends on JavaScript being enabled on the line above.
        webView.addJavascriptInterface(new GetDataByDate(), "getDataByDate");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished load hides overrideView and dismisses the loading indicator that
                // onPageStarted showed.
                overrideView.setVisibility(View.GONE);
                dismissLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading(R.string.common_loading);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load and blanks the WebView before the error view appears; its
                // retry handler shows overrideView again and reloads the current page.
                view.stopLoading();
                view.clearView();
                loadErrorManager.show(getString(R.string.network_req_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        overrideView.setVisibility(View.VISIBLE);
                        webView.reload();
                    }
                });
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link inside this WebView; returning true tells the WebView the
                // navigation has been handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initAuthHeader() {
        String accessToken = PrincipalUtils.getAccessToken(this);
        // With no token the map stays empty and the page loads without an Authorization header.
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks the page history first and leaves the screen only when the
        // WebView has no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canWebViewGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * WebView是否可以后退
     */
    private boolean canWebViewGoBack() {
        return webView.canGoBack();
    }

    /**
     * 弹出日期选择框
     */
    private void showDateDialog() {
        // A new Dialog is built on each tap of the bar and the dialog fields are reassigned to its
        // views, so onClick and backTime act on the most recently opened one.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filtrate_date);
        diaStartTimeView = (TextView) dialog.findViewById(R.id.tv_dia_start_time);
        diaStartTimeView.setOnClickListener(this);
        diaEndTimeView = (TextView) dialog.findViewById(R.id.tv_dia_end_time);
        diaEndTimeView.setOnClickListener(this);

        doneButton = (Button) dialog.findViewById(R.id.btn_dia_done);
        doneButton.setOnClickListener(this);
        todayButton = (Button) dialog.findViewById(R.id.btn_dia_today);
        todayButton.setOnClickListener(this);
        monthButton = (Button) dialog.findViewById(R.id.btn_dia_month);
        monthButton.setOnClickListener(this);
        seasonButton = (Button) dialog.findViewById(R.id.btn_dia_season);
        seasonButton.setOnClickListener(this);
        yearButton = (Button) dialog.findViewById(R.id.btn_dia_year);
        yearButton.setOnClickListener(this);
        //判断是否是第一次显示日期选择对话框
        if (mStartTime == -1) {
            Date date = DateUtils.getFirstSecondOfThisMonth();
            Date date2 = DateUtils.getLastSecondOfToday();
            diaStartTimeView.setText(DateFormatUtils.format(date));
            diaEndTimeView.setText(DateFormatUtils.format(date2));
            // The tags carry the range in epoch milliseconds as Long values; onClick reads them
            // back through toString and Long.parseLong.
            diaStartTimeView.setTag(date.getTime());
            diaEndTimeView.setTag(date2.getTime());
        } else {
            // Reopening after a range was applied shows that range again instead of the default.
            diaStartTimeView.setText(DateFormatUtils.format(mStartTime));
            diaEndTimeView.setText(DateFormatUtils.format(endTime));
            diaStartTimeView.setTag(mStartTime);
            diaEndTimeView.setTag(endTime);
        }
        dialog.show();
    }

    /**
     * 更新日期显示并按所选日期刷新报表
     */
    public void backTime(long starttime, long endTime) {
        // A zero bound means no date limit: the bar shows the "all" text, the page gets
        // findByDate(0,0), and mStartTime and endTime keep their old values, so the dialog reopens
        // on the last real range.
        if (starttime == 0 || endTime == 0) {
            startTimeView.setText("");
            endTimeView.setText("");
            toTimeView.setText(R.string.all);
            webView.loadUrl("javascript: findByDate(0,0)");
        } else {
            startTimeView.setText(DateFormatUtils.format(starttime, DateFormatUtils.yyMMdd));
            endTimeView.setText(DateFormatUtils.format(endTime, DateFormatUtils.yyMMdd));
            toTimeView.setText(R.string.to_time);
            mStartTime = starttime;
            this.endTime = endTime;
            // Both bounds are passed as quoted strings, e.g. start 1000 and end 2000 become
            // findByDate("1000","2000").
            webView.loadUrl("javascript: findByDate(" + "\"" + starttime + "\"," + "\"" + endTime + "\"" + ")");
        }
        // All calls in this class come from buttons inside the dialog, so dialog has been created
        // by the time this runs.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The toolbar back icon behaves like the back key: page history first, then
                // finish.
                if (canWebViewGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_dia_start_time:
                DialogUtils.dateDialog(this, Long.parseLong(diaStartTimeView.getTag().toString()), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        // The start tag is snapped to the picked day's first second while the
                        // label shows the picked date; a start later than the end only raises a
                        // toast and is kept, and the done button later refuses it.
                        diaStartTimeView.setTag(DateUtils.getFirstSecondOfTheDay(date).getTime());
                        diaStartTimeView.setText(DateFormatUtils.format(date));
                        if (Long.parseLong(diaStartTimeView.getTag().toString()) > Long.parseLong(diaEndTimeView.getTag().toString())) {
                            ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                        }
                    }
                });
                break;
            case R.id.tv_dia_end_time:
                DialogUtils.dateDialog(this, Long.parseLong(diaEndTimeView.getTag().toString()), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        // The end tag is snapped to the picked day's last second, so picking the
                        // same day for both bounds covers that whole day.
                        diaEndTimeView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        diaEndTimeView.setText(DateFormatUtils.format(date));
                        if (Long.parseLong(diaStartTimeView.getTag().toString()) > Long.parseLong(diaEndTimeView.getTag().toString())) {
                            ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                        }
                    }
                });

                break;

            case R.id.btn_dia_done:
                long start = Long.parseLong(diaStartTimeView.getTag().toString());
                long end = Long.parseLong(diaEndTimeView.getTag().toString());
                Log.i("test", "start "+start+" end "+end);
                // An inverted range is rejected with a toast and the dialog stays open; equal
                // start and end pass.
                if (start > end) {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                } else {
                    backTime(start, end);
                }
                break;
                case R.id.btn_dia_today:
                {
                    // Each preset button applies its range at once through backTime, which also
                    // closes the dialog, without updating the dialog's two date labels.
                    Date date = DateUtils.getFirstSecondOfToday();
                    Date date2 = DateUtils.getLastSecondOfToday();
                    backTime(date.getTime(), date2.getTime());
                    break;
                }

            case R.id.btn_dia_month:
            {
                Date date = DateUtils.getFirstSecondOfThisMonth();
                Date date2 = DateUtils.getLastSecondOfThisMonth();
                backTime(date.getTime(), date2.getTime());
                break;
            }
            case R.id.btn_dia_season:
            {
                Date date = DateUtils.getFirstSecondOfThisSeason();
                Date date2 = DateUtils.getLastSecondOfThisSeason();
                backTime(date.getTime(), date2.getTime());
                break;
            }
            case R.id.btn_dia_year:
            {
                Date date = DateUtils.getFirstSecondOfThisYear();
                Date date2 = DateUtils.getLastSecondOfThisYear();
                backTime(date.getTime(), date2.getTime());
                break;
            }
            case R.id.layout_screen_date:
                // Opens the range dialog; a range chosen there reaches the page through backTime.
                showDateDialog();
        }
    }
}
