/*
 * Shows a money report screen with four period tabs, an expandable pull-to-refresh list of account
 * rows, and per-account detail that loads when a row is tapped. A tab click stores a period code
 * and computes that period's start and end. It writes them into the two static date filters of
 * LoadCurCapitalReportAsyncTask and reloads the list through loadingData. A successful load passes
 * through appendTotals, which adds cash, deposit and grand-total rows, and then populateAdapter,
 * which wraps each row for the adapter. Tapping a group recomputes the range from the stored
 * period code, fetches that account's detail with loadCurCapitalDetail and expands the group once
 * the detail arrives.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.Account;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCurCapitalDetailReportAsyncTask;
import ue.core.report.asynctask.LoadCurCapitalReportAsyncTask;
import ue.core.report.asynctask.result.LoadCurCapitalDetailReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCurCapitalReportAsyncTaskResult;
import ue.core.report.vo.CurCapitalDetailVo;
import ue.core.report.vo.CurCapitalVo;
import ue.ykx.R;
import ue.ykx.adapter.SumOfMoneyReportAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.SumOfMoneyReportModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * @describe app的资金报表
 */

public class SumOfMoneyReportActivity extends BaseActivity implements OnClickListener {

    /**
     * The four period tabs. highlightTab resets all of them, then styles the one passed in, so
     * only one looks selected at a time.
     */
    private TextView todayTab;
    private TextView yesterdayTab;
    private TextView weekTab;
    private TextView monthTab;
    // 45 = today, 46 = yesterday, 73 = last seven days, 47 = this month
    private int selectedPeriod = 45;
    /**
     * Bounds of the current period. Both the tab clicks and the group click handler rewrite them
     * before each load.
     */
    private Date startDate = null;
    private Date endDate = null;

    private PullToRefreshExpandableListView listView;
    private SumOfMoneyReportAdapter reportAdapter;
    /**
     * Filter array passed to both load tasks. Its two slots point at the static start and end
     * filters of LoadCurCapitalReportAsyncTask, so a new array still shares those filter objects.
     * It stays null until a tab or group is first clicked, and the first load from onCreate passes
     * it as null.
     */
    private FieldFilter[] dateFilters;
    /**
     * Rows from the last successful summary load. appendTotals extends this list in place with the
     * summary rows.
     */
    private List<CurCapitalVo> capitalVos;
    private String currencyLabel;
    private LoadErrorViewManager errorViewManager;

    /**
     * Position of the group last tapped open, or -1 for none. A second tap on the same group sets
     * it back to -1.
     */
    private int expandedGroupPosition = -1;

    /**
     * Asks the tapped group's model for the child at that position, then returns false so the list
     * view's own child click handling still runs.
     */
    private OnChildClickListener childClickListener = new OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            SumOfMoneyReportModel reportModel = reportAdapter.getGroup(groupPosition);
            if (reportModel != null) {
                reportModel.getPurchaseTotalDayChild(childPosition);
            }
            return false;
        }
    };

    /**
     * Toggles the remembered open group. On the first tap of an account row it fetches that
     * account's detail for the current period.
     */
    private OnGroupClickListener groupClickListener = new OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (groupPosition == expandedGroupPosition) {
                expandedGroupPosition = -1;
            } else {
                expandedGroupPosition = groupPosition;
            }

            final SumOfMoneyReportModel reportModel = reportAdapter.getGroup(groupPosition);
            // Detail is fetched only while the model's detail is still null. The fetch is skipped
            // for the three summary rows that appendTotals builds by name without an account.
            if (reportModel.getPurchaseRateDetailVos() == null &&
                    !(reportModel.getName() == "现金小计"
                            || reportModel.getName() == "存款小计"
                            || reportModel.getName() == "资金合计")) {
                showLoading();
                // Each branch derives the range from selectedPeriod the same way onClick does, so
                // the detail covers the same period as the list. Any code other than 45, 46 or 73
                // falls to the month branch.
                if (selectedPeriod == 45) {
                    startDate = DateUtils.getFirstSecondOfToday();
                    endDate = DateUtils.getLastSecondOfToday();
                    dateFilters = new FieldFilter[2];
                    LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                    dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                    loadCurCapitalDetail(reportModel, groupPosition, dateFilters);
                } else if (selectedPeriod == 46) {
                    startDate = DateUtils.getFirstSecondOfYesterday();
                    endDate = DateUtils.getLastSecondOfYesterday();
                    dateFilters = new FieldFilter[2];
                    LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                    dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                    loadCurCapitalDetail(reportModel, groupPosition, dateFilters);
                } else if (selectedPeriod == 73) {
                    // Seven-day range: from the start given by getFirstSecondOfSevenDay to the end
                    // of today, matching the week tab.
                    startDate = DateUtils.getFirstSecondOfSevenDay();
                    endDate = DateUtils.getLastSecondOfToday();
                    dateFilters = new FieldFilter[2];
                    LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                    dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                    loadCurCapitalDetail(reportModel, groupPosition, dateFilters);
                } else {
                    startDate = DateUtils.getFirstSecondOfThisMonth();
                    endDate = DateUtils.getLastSecondOfThisMonth();
                    dateFilters = new FieldFilter[2];
                    LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                    LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                    dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                    dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                    loadCurCapitalDetail(reportModel, groupPosition, dateFilters);
                }
            }
            // Returning false lets the list view expand or collapse the group itself. When detail
            // is still loading, the success callback expands the group again once the data is
            // stored.
            reportAdapter.notifyDataSetChanged();
            return false;
        }
    };

    /**
     * Both pull directions reload the summary with the current dateFilters. With PULL_FROM_START
     * set in initListView, only the pull-down gesture is offered.
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

            loadingData();

        }

    };

    /**
     * @describe 初始化视图
     */
    private void initView() {

        // Tabs, click listeners and the list must exist before the error view manager is built
        // around the list. All of them must exist before onCreate starts the first load.
        setTitle(R.string.sum_of_money);
        showBackKey();

        initTabs();
        initClick();
        initListView();

        errorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * @describe 初始化数据
     */
    private void initData() {

        getIntent().getStringExtra("this_qty_money");

        currencyLabel = getString(R.string.rmb_tab);
    }

    /**
     * @describe 初始化背景色
     */
    private void initTabs() {
        todayTab = (TextView) findViewById(R.id.tv_today);
        yesterdayTab = (TextView) findViewById(R.id.tv_yesterday);
        weekTab = (TextView) findViewById(R.id.tv_week);
        monthTab = (TextView) findViewById(R.id.tv_month);

        // Today starts highlighted, matching the initial period code 45.
        todayTab.setTextColor(getColorValue(R.color.num_text));
        todayTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * @describe 初始化listview
     */
    private void initListView() {
        // The group and child listeners set here drive the detail loading on demand.
        listView = (PullToRefreshExpandableListView) findViewById(R.id.lv_list);
        reportAdapter = new SumOfMoneyReportAdapter(this);
        listView.setAdapter(reportAdapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
    }

    /**
     * Fetches detail for one account row, by its account id, over the given range. On SUCCESS it
     * stores the detail, refreshes the adapter, expands the group and marks the model as
     * succeeded. ERROR only shows a toast. Other statuses go to AsyncTaskUtils.handleMessage,
     * whose error callback stores a failure flag and message on the model. A null result shows a
     * toast and the error view, whose retry repeats this call with the same model, position and
     * filters. Every path ends with dismissLoading.
     */
    private void loadCurCapitalDetail(final SumOfMoneyReportModel curCapitalVo, final int groupPosition, final FieldFilter[] dateFilters) {
        LoadCurCapitalDetailReportAsyncTask loadCurCapitalDetailReportAsyncTask = new LoadCurCapitalDetailReportAsyncTask(this, curCapitalVo.getAccountId(), dateFilters);
        loadCurCapitalDetailReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalDetailReportAsyncTaskResult>() {

            @Override
            public void action(LoadCurCapitalDetailReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            CurCapitalDetailVo curCapitalDetailVo = result.getCurCapitalDetailVo();
                            // The detail is stored before notifyDataSetChanged so the adapter sees
                            // it when the group expands. Once stored, it also stops the group
                            // click handler from fetching again.
                            curCapitalVo.setPurchaseRateDetailVos(curCapitalDetailVo);

                            reportAdapter.notifyDataSetChanged();
                            listView.expandGroup(groupPosition);
                            curCapitalVo.setIsSucceed(true);
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SumOfMoneyReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String message) {
                                    curCapitalVo.setIsSucceed(false);
                                    curCapitalVo.setErrorInfoResId(message);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String msg) {
                errorViewManager.show(msg, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCurCapitalDetail(curCapitalVo, groupPosition, dateFilters);
                    }
                });
            }
        });
        loadCurCapitalDetailReportAsyncTask.execute();
    }

    /**
     * Fetches the summary rows for the current dateFilters. On SUCCESS the list replaces
     * capitalVos, gains its summary rows and goes to the adapter. ERROR shows a toast. Other
     * statuses go to handleMessage, whose error callback shows the error view with a retry.
     * onRefreshComplete and dismissLoading run after every outcome, closing the pull indicator and
     * any loading shown by onCreate or a retry.
     */
    private void loadingData() {
        LoadCurCapitalReportAsyncTask loadCurCapitalAsyncTask = new LoadCurCapitalReportAsyncTask(this, dateFilters);
        loadCurCapitalAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalReportAsyncTaskResult>() {

            @Override
            public void action(LoadCurCapitalReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            capitalVos = result.getCurCapitalVos();
                            // appendTotals must run before populateAdapter so the subtotal and
                            // total rows are wrapped into models as well.
                            appendTotals();
                            populateAdapter(capitalVos);
                            errorViewManager.hide();
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SumOfMoneyReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String message) {
                                    showError(message);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showError(String msg) {
                errorViewManager.show(msg, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        loadCurCapitalAsyncTask.execute();
    }

    /**
     * @describe 初始化时间选项
     */
    private void initClick() {
        // All four tabs route to this activity's onClick.
        setViewClickListener(R.id.tv_today, this);
        setViewClickListener(R.id.tv_yesterday, this);
        setViewClickListener(R.id.tv_week, this);
        setViewClickListener(R.id.tv_month, this);
    }

    private void appendTotals() {
        BigDecimal cashReceiptMoney = BigDecimal.ZERO;
        BigDecimal cashPayMoney = BigDecimal.ZERO;
        BigDecimal cashBalance = BigDecimal.ZERO;

        BigDecimal depositReceiptMoney = BigDecimal.ZERO;
        BigDecimal depositPayMoney = BigDecimal.ZERO;
        BigDecimal despositBalance = BigDecimal.ZERO;

        // Counts cash rows and doubles as the index for the cash subtotal. That row lands right
        // after the cash rows only when they lead the list.
        int listPosition = 0;

        for (int index = 0; index < capitalVos.size(); index++) {
            if (capitalVos.get(index).getType() == Account.Type.cash) {
                cashReceiptMoney = cashReceiptMoney.add(BigDecimal.valueOf(NumberUtils.toDouble(capitalVos.get(index).getReceiptMoney())));
                cashPayMoney = cashPayMoney.add(BigDecimal.valueOf(NumberUtils.toDouble(capitalVos.get(index).getPayMoney())));
                cashBalance = cashBalance.add(BigDecimal.valueOf(NumberUtils.toDouble(capitalVos.get(index).getBalance())));
                listPosition++;
            } else if (capitalVos.get(index).getType() == Account.Type.transfer) {
                depositReceiptMoney = depositReceiptMoney.add(BigDecimal.valueOf(NumberUtils.toDouble(capitalVos.get(index).getReceiptMoney())));
                depositPayMoney = depositPayMoney.add(BigDecimal.valueOf(NumberUtils.toDouble(capitalVos.get(index).getPayMoney())));
                despositBalance = despositBalance.add(BigDecimal.valueOf(NumberUtils.toDouble(capitalVos.get(index).getBalance())));
            }
        }

        // The cash subtotal is added only when at least one cash row exists. The deposit subtotal
        // and grand total below are always appended, with zero sums if needed, so an empty result
        // still yields two rows.
        if (listPosition != 0) {
            CurCapitalVo curCapitalCashVoSubTotal = new CurCapitalVo();
            // Summary rows get a null type and no account id. The group click handler later
            // recognises them by these exact names.
            curCapitalCashVoSubTotal.setName("现金小计");
            curCapitalCashVoSubTotal.setType(null);
            curCapitalCashVoSubTotal.setReceiptMoney(cashReceiptMoney);
            curCapitalCashVoSubTotal.setPayMoney(cashPayMoney);
            curCapitalCashVoSubTotal.setBalance(cashBalance);
            capitalVos.add(listPosition, curCapitalCashVoSubTotal);
        }

        CurCapitalVo curCapitalDepositVoSubTotal = new CurCapitalVo();
        curCapitalDepositVoSubTotal.setName("存款小计");
        curCapitalDepositVoSubTotal.setType(null);
        curCapitalDepositVoSubTotal.setReceiptMoney(depositReceiptMoney);
        curCapitalDepositVoSubTotal.setPayMoney(depositPayMoney);
        curCapitalDepositVoSubTotal.setBalance(despositBalance);
        capitalVos.add(curCapitalDepositVoSubTotal);

        CurCapitalVo curCapitalCountVo = new CurCapitalVo();
        curCapitalCountVo.setName("资金合计");
        curCapitalCountVo.setType(null);
        // The grand total is the cash and deposit sums added together. For example, cash receipts
        // 150 and deposit receipts 200 give 350. The sums are kept as BigDecimal and added
        // together here.
        curCapitalCountVo.setReceiptMoney(cashReceiptMoney.add(depositReceiptMoney));
        curCapitalCountVo.setPayMoney(cashPayMoney.add(depositPayMoney));
        curCapitalCountVo.setBalance(cashBalance.add(despositBalance));
        capitalVos.add(curCapitalCountVo);

        // Closes the pull-to-refresh indicator here too; the loadingData callback calls it again
        // after this method returns.
        listView.onRefreshComplete();

        if (CollectionUtils.isNotEmpty(capitalVos)) {
            errorViewManager.hide();
        }
    }

    /**
     * Wraps each non-null row in a SumOfMoneyReportModel and replaces the adapter's data with the
     * new list. Null rows are dropped, and a null or empty input gives an empty list.
     */
    private void populateAdapter(List<CurCapitalVo> capitalVos) {
        List<SumOfMoneyReportModel> sumOfMoneyReportModels = new ArrayList<SumOfMoneyReportModel>();

        if (CollectionUtils.isNotEmpty(capitalVos)) {
            for (int index = 0; index < capitalVos.size(); index++) {
                CurCapitalVo curCapitalVo = capitalVos.get(index);

                if (curCapitalVo != null) {
                    SumOfMoneyReportModel sumOfMoneyReportModel = new SumOfMoneyReportModel(curCapitalVo);
                    sumOfMoneyReportModels.add(sumOfMoneyReportModel);
                }
            }
        }

        reportAdapter.notifyDataSetChanged(sumOfMoneyReportModels);

    }

    /**
     * Sets all four tabs to gray text on the normal background, then gives the chosen tab the
     * selected color and red underline.
     */
    private void highlightTab(TextView tv) {
        todayTab.setTextColor(getColorValue(R.color.gray_text));
        yesterdayTab.setTextColor(getColorValue(R.color.gray_text));
        weekTab.setTextColor(getColorValue(R.color.gray_text));
        monthTab.setTextColor(getColorValue(R.color.gray_text));

        todayTab.setBackgroundResource(R.color.normality_color);
        yesterdayTab.setBackgroundResource(R.color.normality_color);
        weekTab.setBackgroundResource(R.color.normality_color);
        monthTab.setBackgroundResource(R.color.normality_color);

        tv.setTextColor(getColorValue(R.color.num_text));
        tv.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * @param startDate
     * @param endDate
     * @describe 根据选择日期筛选报表数据
     */
    private void reloadForDateRange(Date startDate, Date endDate) {
        // Writes the range into the static start and end filters as epoch milliseconds, wraps them
        // in a new array and reloads. Because the filter objects are static fields of the task
        // class, writing them changes the values seen through every array that holds them.
        dateFilters = new FieldFilter[2];
        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        dateFilters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
        dateFilters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
        loadingData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData and the first load because the load callback uses
        // listView, reportAdapter and errorViewManager.
        setContentView(R.layout.activity_now_money_report);

        initView();
        initData();

        // The loading shown here is dismissed in the loadingData callback, whatever the outcome.
        showLoading();
        loadingData();
    }

    /**
     * Each tab highlights itself, records its period code for the group click handler, computes
     * its range and reloads the list. The week tab runs to the end of today; the month tab runs to
     * the end of the month.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_today:
                highlightTab(todayTab);
                selectedPeriod = 45;
                startDate = DateUtils.getFirstSecondOfToday();
                endDate = DateUtils.getLastSecondOfToday();
                reloadForDateRange(startDate, endDate);
                break;
            case R.id.tv_yesterday:
                highlightTab(yesterdayTab);
                selectedPeriod = 46;
                startDate = DateUtils.getFirstSecondOfYesterday();
                endDate = DateUtils.getLastSecondOfYesterday();
                reloadForDateRange(startDate, endDate);
                break;
            case R.id.tv_week:
                highlightTab(weekTab);
                selectedPeriod = 73;
                startDate = DateUtils.getFirstSecondOfSevenDay();
                endDate = DateUtils.getLastSecondOfToday();
                reloadForDateRange(startDate, endDate);
                break;
            case R.id.tv_month:
                highlightTab(monthTab);
                selectedPeriod = 47;
                startDate = DateUtils.getFirstSecondOfThisMonth();
                endDate = DateUtils.getLastSecondOfThisMonth();
                reloadForDateRange(startDate, endDate);
                break;
            default:
                break;
        }
    }
}
