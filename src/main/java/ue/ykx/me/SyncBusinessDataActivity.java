/*
 * Lets the user pick a date range and download business data for it, newest first, in windows of
 * at most eight days. The start button either starts syncDateRange from the parsed inputs or,
 * while a download runs, requests a stop. Each window's SyncAsyncTask callback starts the next
 * older window, so windows run one at a time. Two flags shared by all handlers drive the screen:
 * idle is false only while a download runs, and setting it back to true is how a stop is
 * requested; syncEnabled controls whether the button can be pressed. Leaving the screen is blocked
 * until idle is true again.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

/**
 * 同步业务数据 / 同步历史移仓单
 */
public class SyncBusinessDataActivity extends BaseActivity implements View.OnClickListener {

    /** 当前可点击状态  默认true */
    private boolean syncEnabled = true;
    /** 同步状态 默认为开始 */
    private boolean idle = true;

    private TextView startDateView;
    private TextView endDateView;
    private TextView startDateLabel;
    private TextView endDateLabel;
    private Button syncButton;
    private TextView syncResultText;
    private TextView tipsText;

    /**
     * Downloads the window that ends at toDate and, on success, calls itself with toDate moved to
     * one millisecond before that window's start. Example: for Jan 1 00:00:00 to Jan 20 23:59:59
     * the windows begin at Jan 12 23:59:59, then Jan 4 23:59:58.999, then Jan 1; the next call has
     * toDate below fromDate and ends.
     */
    private void syncDateRange(final long fromDate, final long toDate) {
        // 终止递归
        if (fromDate > toDate) {
            // Reaching this point means every window succeeded, so the success row is shown and
            // the screen goes back to its idle state.
            findViewById(R.id.tr_sync_success).setVisibility(View.VISIBLE);
            syncResultText.setText(R.string.download_success);
            idle = true;
            syncButton.setText(R.string.common_start_download);
            updateDateInputs();
            findViewById(R.id.tr_prompt).setVisibility(View.GONE);
            findViewById(R.id.tr__cancel).setVisibility(View.GONE);
            return;
        }
        long nextFromDate;
        // 8 * 24 * 60 * 60 * 1000 is 691,200,000 ms, or eight days; a shorter remaining span is
        // fetched in a single window starting at fromDate.
        if (toDate - fromDate <= 8 * 24 * 60 * 60 * 1000L) {
            nextFromDate = fromDate;
        } else {
            nextFromDate = toDate - 8 * 24 * 60 * 60 * 1000L;
        }
        // 显示当前拉取的日期
        showDateRange(nextFromDate, toDate);
        SyncAsyncTask asyncTask = new SyncAsyncTask(SyncBusinessDataActivity.this, nextFromDate, toDate);
        final long rangeStart = nextFromDate;
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        //递归拉取
                        if (idle) {
                            resetSyncUi();
                        } else {
                            syncDateRange(fromDate, rangeStart - 1);
                        }
                        break;
                    case AsyncTaskResult.ERROR:
                        // A failed window ends the whole download; windows already fetched are
                        // kept and the failure row is shown.
                        idle = true;
                        resetSyncUi();
                        showSyncFailure();
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        idle = true;
                        resetSyncUi();
                        showSyncFailure();
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * Shows the window being fetched in the progress row and hides the result and cancel rows.
     */
    private void showDateRange(final long fromDate, final long toDate) {
        startDateLabel.setText(DateFormatUtils.format(fromDate, DateFormatUtils.yyyyMmDd));
        endDateLabel.setText(DateFormatUtils.format(toDate, DateFormatUtils.yyyyMmDd));
        findViewById(R.id.tr_prompt).setVisibility(View.VISIBLE);
        findViewById(R.id.tr_sync_success).setVisibility(View.GONE);
        findViewById(R.id.tr__cancel).setVisibility(View.GONE);
    }



    private boolean checkDateOrder(TextView tv) {
        // Compares the date texts as strings. This orders dates correctly only for zero-padded,
        // year-first text such as the yyyy-MM-dd form parsed in startSyncFromInputs. Equal dates
        // pass.
        int dayOrder = startDateView.getText().toString().compareTo(endDateView.getText().toString());
        // Both branches fail on the same condition; they differ only in which toast explains the
        // problem.
        if (tv.equals(startDateView)) { // 起始日期编辑后
            if (dayOrder > 0) {
                ToastUtils.showShort(R.string.screening_sdate_gt_edate_info);
                return false;
            }
        } else { // 结束日期编辑后
            if (dayOrder > 0) {
                ToastUtils.showShort(R.string.screening_edate_lt_sdate_info);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_business_data);
        initViews();
        initClick();
        // syncEnabled starts as true, so the button starts enabled.
        updateSyncButton();
    }

    private void initClick() {
        setViewClickListener(R.id.iv_back, this);
        setViewClickListener(R.id.txt_start_date,this);
        setViewClickListener(R.id.txt_end_date,this);
        setViewClickListener(R.id.btn_start_sync, this);
    }

    /**
     * 初始化view  初始化同步历史业务周期
     */
    private void initViews() {
        // The "move" extra only changes the title and tip text; the download itself is the same.
        if (getIntent().getBooleanExtra("move", false)){
            setTitle(R.string.sync_history_move_order_data);
        }else {
            setTitle(R.string.sync_history_order_data);
        }
        showBackKey();
        startDateView = (TextView) findViewById(R.id.txt_start_date);
        endDateView = (TextView) findViewById(R.id.txt_end_date);
        startDateLabel = (TextView) findViewById(R.id.tv_start_date);
        endDateLabel = (TextView) findViewById(R.id.tv_end_date);
        syncButton = (Button) findViewById(R.id.btn_start_sync);
        syncResultText = (TextView) findViewById(R.id.txt_sync_success_or_fail);
        tipsText =  (TextView) findViewById(R.id.txt_tips);
        Date oneYearAgo;
        Date now;
        // A stored time_date value sets the start date. Integer.parseInt throws if the stored text
        // is not a plain integer.
        String dateStr = SharedPreferencesUtils.getString(this,"user","time_date","");
        if (StringUtils.isNotBlank(dateStr)) {
            int date = Integer.parseInt(dateStr);
            oneYearAgo = DateUtils.getFirstSecondOfAnyDay(date);
            now = DateUtils.getLastSecondOfToday();
            startDateView.setText(DateFormatUtils.format(oneYearAgo));
            startDateView.setTag(DateUtils.getFirstSecondOfAnyDay(date).getTime());
            endDateView.setText(DateFormatUtils.format(now));
        }else {
            // Without a stored value, the start comes from DateUtils.getFirstSecondOfSecondMonth;
            // the end is the last second of today in both branches.
            oneYearAgo = DateUtils.getFirstSecondOfSecondMonth();
            now = DateUtils.getLastSecondOfToday();
            startDateView.setText(DateFormatUtils.format(oneYearAgo));
            startDateView.setTag(DateUtils.getLastSecondOfTheDay(oneYearAgo).getTime());
            endDateView.setText(DateFormatUtils.format(now));
        }
        if (getIntent().getBooleanExtra("move", false)){
            tipsText.setText(R.string.history_move_order_data);
        }else {
            tipsText.setText(R.string.history_order_data);
        }
    }


    /**
     * 刷新同步按钮的状态
     */
    private void updateSyncButton(){
        // The background change gives the user a visual cue; setEnabled is what actually blocks
        // clicks.
        if (syncEnabled) {
            syncButton.setBackgroundResource(R.drawable.btn_common_selector);
        } else {
            syncButton.setBackgroundResource(R.drawable.btn_common_selector_down);
        }
        syncButton.setEnabled(syncEnabled);
    }


    private void startSyncFromInputs() {
        Date startDate = null;
        Date endDate = null;
        try {
            // If parsing fails, the trace is printed and that date stays null.
            startDate = DateUtils.parseDate(ObjectUtils.toString(startDateView.getText()), "yyyy-MM-dd");
            endDate = DateUtils.parseDate(ObjectUtils.toString(endDateView.getText()), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The start is moved to the first second of its day and the end to the last second of its
        // day, so both chosen days are fully included.
        syncDateRange(DateUtils.getFirstSecondOfTheDay(startDate).getTime(), DateUtils.getLastSecondOfTheDay(endDate).getTime());
    }

    private void resetSyncUi(){
        // Makes the button usable again, which also releases the disabled state set when a stop
        // was requested.
        syncEnabled = true;
        updateSyncButton();
        syncButton.setText(R.string.common_start_download);
        updateDateInputs();
        findViewById(R.id.tr_prompt).setVisibility(View.GONE);
        findViewById(R.id.tr_sync_success).setVisibility(View.GONE);
        findViewById(R.id.tr__cancel).setVisibility(View.GONE);
    }

    private void showSyncFailure(){
        findViewById(R.id.tr_sync_success).setVisibility(View.VISIBLE);
        syncResultText.setText(R.string.download_fail);
    }

    private void updateDateInputs() {
        // The date fields can be edited only while no download runs.
        startDateView.setEnabled(idle);
        endDateView.setEnabled(idle);
    }

    @Override
    public void onBackKey() {
        // Leaving is refused while a download runs. A finished or stopped screen returns RESULT_OK
        // to its caller.
        if (idle) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.showLong(R.string.download_data_back_tips);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (idle) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showLong(R.string.download_data_back_tips);
                }
                break;

            case R.id.txt_start_date:
            case R.id.txt_end_date:
                DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        // After picking a date, the result of the order check becomes syncEnabled,
                        // so the button stays disabled until the range is valid again.
                        textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        textView.setText(DateFormatUtils.format(date));
                        syncEnabled = checkDateOrder(textView);
                        updateSyncButton();
                    }
                });
                break;
            case R.id.btn_start_sync:
                // 检查日期是否合理
                int dayOrder = startDateView.getText().toString().compareTo(endDateView.getText().toString());
                if (dayOrder > 0) {
                    ToastUtils.showShort(R.string.screening_sdate_gt_edate_info);
                    return;
                }
                if (idle) {
                    // Starting: idle goes false before the first window is requested, so the
                    // window callbacks continue the chain.
                    idle = false;
                    syncButton.setText(R.string.common_cancel_download);
                    startSyncFromInputs();
                } else {
                    // Stopping: the running task is left to finish, and its callback sees idle and
                    // resets the screen. Until then the button is disabled, so a second download
                    // cannot start.
                    idle = true;
                    syncEnabled = false;
                    updateSyncButton();
                    findViewById(R.id.tr__cancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.tr_prompt).setVisibility(View.GONE);
                }
                // Runs after both start and stop, so the date fields follow the new idle value.
                updateDateInputs();
                break;
        }
    }

}
