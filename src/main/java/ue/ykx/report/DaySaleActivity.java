/*
 * Shows a searchable, pull-to-refresh list of sales orders with a summary bar, and the "tag"
 * intent extra decides which report query runs: shipments, billing, daily billing, receivables,
 * overdue receivables, debts, this delivery or unfilled orders. onCreate first settles whether
 * profit may be shown, then copies intent extras into fields, builds the views and calls
 * loadData(0). loadData turns intent extras into date filters and calls one of six loader methods
 * when the tag matches. Each loader starts an async task whose callback replaces or appends
 * adapter rows, moves the shared pageIndex forward and refreshes the summary from the first
 * CountVo. Search text, pull gestures and the error view's retry all go back through loadData, and
 * tapping a row opens OrderDetailsActivity.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadBillingTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadDebtOrderListAsyncTask;
import ue.core.report.asynctask.LoadOverdueAccountOrderListAsyncTask;
import ue.core.report.asynctask.LoadReceivableTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadSaleTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadUnshipOrderListAsyncTask;
import ue.core.report.asynctask.result.LoadBillingTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadDebtOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadOverdueAccountOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceivableTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadUnshipOrderListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 销售账户界面每日指标
 */
public class DaySaleActivity extends BaseActivity {
    /**
     * Pulls in both directions; every loader callback calls onRefreshComplete on it, on success
     * and on failure, so the pull indicator always stops.
     */
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private TextView entryNumView;
    private TextView profitOrReceiptLabel;
    private TextView profitOrReceiptView;
    private TextView amountLabel;
    private TextView amountView;
    /**
     * Starts false. onCreate sets it to true for logins without the salesman app authorization,
     * unless a profit permission entry clears it. For salesman logins the settings callback
     * overwrites it later, so rows bound before that callback returns hide profit. The adapter
     * reads it each time a row is bound.
     */
    private boolean showProfit = false;
    private EnterpriseUser.Role role;
    private List<RoleAppPermission> rolePermissions;
    /**
     * Next page to request on pull-up. A successful page-0 load resets it to 1 and each successful
     * load-more adds one, so after the first screen and two pull-ups it is 3. A failed load leaves
     * it unchanged, so the same page is requested again.
     */
    private int pageIndex;
    private String mKeyword;
    /**
     * Customer id from the "customer_id" extra. Under the "debt_key" tag, loadData overwrites it
     * with the "saleman_id" extra before every debt query.
     */
    private String mId;
    private String mTag;
    /**
     * Summary rows from the latest successful response. Only the first entry is shown, and an
     * empty or null list leaves the previous summary on screen.
     */
    private List<CountVo> countVos;
    private String salesmanId;
    private String orderCreateDate;
    private EditStatusManager editStatusManager;
    /**
     * Array with one slot, rebuilt on every "shipment" load. The slot is filled only when an
     * inside type is given.
     */
    private FieldFilter[] screenFieldFilters;
    /**
     * Date-range parameters built by the "shipment" and "billing" branches of loadData. They are
     * read by the salesman and customer branches of loadingData and loadBillingTotalOrders, and
     * set to null for billing with a screen value not in the list.
     */
    private FieldFilterParameter[] dateFilterParameters;
    /**
     * Start/end pair built by setDateFieldFilters from the string date extras. It is sent by the
     * daily billing, debt, unfilled order and this-delivery queries.
     */
    private FieldFilter[] fieldFilters;
    private String insideType;

    /**
     * Shared by every loader. initAdapter creates it before initListView attaches it to the list;
     * page 0 replaces all its rows and later pages append to them.
     */
    private CommonAdapter<SaleTotalOrderVo> saleAdapter;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ends any search-box editing before leaving the screen.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            // If no row exists at that position, the bundle holds only "is_sale_collect", so the
            // details screen opens without an order id.
            SaleTotalOrderVo vo = saleAdapter.getItem(position);
            if (vo != null) {
                bundle.putString("id", vo.getId());            //已保存订单
                bundle.putBoolean("if_on_line", true);
            }
            bundle.putBoolean("is_sale_collect", true);
            startActivity(OrderDetailsActivity.class, bundle);
        }
    };
    /**
     * Both gestures go through loadData, so the tag dispatch and filter setup run again on every
     * pull.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always reloads from page 0, replacing the rows.
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up asks for the stored next page. On success the callback appends the rows and
            // increments pageIndex.
            loadData(pageIndex);
        }
    };

    /**
     * 加载设置项,决定是否显示利润
     */
    private void loadProfitSetting(Setting.Code code) {
        // Fetches one setting asynchronously. For the allowSalesmanReportProfit code it stores in
        // showProfit the value setting.getBooleanValue returns when passed the local flag below.
        // Any other code value succeeds without changing the field. onCreate calls this only for
        // salesman logins, and the first list load starts right after it without waiting for the
        // result.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case allowSalesmanReportProfit:
                                        //业务员客户端不显示利润
                                        boolean showProfit = PrincipalUtils.isLoginAuthorizationIn(DaySaleActivity.this, LoginAuthorization.mgmtApp)
                                                && true;
                                        DaySaleActivity.this.showProfit = setting.getBooleanValue(showProfit);
                                        break;
                                }
                            }
                            break;
                        default:
                            // Any status other than success goes to the shared message handler,
                            // and showProfit keeps its current value.
                            AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, 6);
                            break;
                    }
                } else {
                    // With no result object, a short toast shows the message built from the
                    // user-loading failure string. The dialog is still dismissed on the next line.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Fills the summary bar from one CountVo. The overdue tag switches the amount label and shows
     * overdue money. Every other tag shows total money and leaves the amount label as the layout
     * sets it.
     */
    private void showSummary(CountVo countVo) {
        if (mTag.equals("overdue_receivable_key")) {
            amountLabel.setText(R.string.amount_overdue_money_colon);
            amountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getOverdueMoney()));   //累计金额
        } else {
            amountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalMoney()));
        }
        // The entry count is formatted as an integer for every tag, while the profit-or-receipt
        // value is hidden for every tag.
        entryNumView.setText(NumberFormatUtils.formatToInteger(countVo.getTotalCount()));
        profitOrReceiptView.setVisibility(View.GONE);
    }

    //应收单列表
    private void loadReceivableTotalOrders(final int pageIndex) {
        // Chooses the query scope by priority: a customer id wins over a salesman id. With
        // neither, the query is limited only by keyword and order creation date. The salesman call
        // uses the eight-argument overload, hence its two trailing nulls.
        LoadReceivableTotalOrderListAsyncTask task;
        if (StringUtils.isNotEmpty(mId)) {
            task = new LoadReceivableTotalOrderListAsyncTask(this, pageIndex, mKeyword, orderCreateDate, mId, null, null);
        } else if (StringUtils.isNotEmpty(salesmanId)) {
            task = new LoadReceivableTotalOrderListAsyncTask(this, pageIndex, mKeyword, orderCreateDate, null, salesmanId, null, null);
        } else {
            task = new LoadReceivableTotalOrderListAsyncTask(this, pageIndex, mKeyword, orderCreateDate, null, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceivableTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadReceivableTotalOrderListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalOrderVo> vos = result.getSaleTotalOrderVos();
                            // Stored in the field so that showSummary below reads this response's
                            // counts.
                            countVos = result.getCountVos();
                            //重新加载
                            if (pageIndex == 0) {
                                saleAdapter.notifyDataSetChanged(vos);
                                // The callback parameter shadows the field, so
                                // DaySaleActivity.this is needed to reset the next page to 1 after
                                // a reload.
                                DaySaleActivity.this.pageIndex = 1;
                            } else {   //加载更多
                                saleAdapter.addItems(vos);
                                // Load-more moves the next page forward by exactly one, whatever
                                // the number of rows returned, even zero.
                                DaySaleActivity.this.pageIndex++;
                            }
                            loadErrorViewManager.hide();
                            if (CollectionUtils.isNotEmpty(countVos)) {
                                showSummary(countVos.get(0));
                            }
                            break;
                        default:
                            // Failure statuses are passed with an error callback that routes the
                            // message to the error view and its retry button.
                            AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // With no result object, the error view shows the message getMessageString
                    // builds from the loading-failure string.
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result, R.string.loading_fail));
                }
                // Runs after success and failure alike, so the pull indicator and the loading
                // dialog always close.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry reloads from page 0 through loadData, so the tag dispatch and date filters are
            // computed again instead of repeating this exact query.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Debt orders are scoped by mId, which loadData has just set to the salesman extra under
     * "debt_key", and by the start/end pair from setDateFieldFilters. The callback follows the
     * same replace-or-append, summary and error-view steps as the other loaders.
     */
    private void loadDebtOrders(final int pageIndex) {
        LoadDebtOrderListAsyncTask task;
        task = new LoadDebtOrderListAsyncTask(this, pageIndex, mKeyword, mId, null, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDebtOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadDebtOrderListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalOrderVo> vos = result.getSaleTotalOrderVos();
                            countVos = result.getCountVos();
                            //重新加载
                            if (pageIndex == 0) {
                                saleAdapter.notifyDataSetChanged(vos);
                                DaySaleActivity.this.pageIndex = 1;
                            } else {   //加载更多
                                saleAdapter.addItems(vos);
                                DaySaleActivity.this.pageIndex++;
                            }
                            loadErrorViewManager.hide();
                            if (CollectionUtils.isNotEmpty(countVos)) {
                                showSummary(countVos.get(0));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Calls on mTag to prepare the filters each query needs before calling its loader. A tag that
     * matches no branch starts no query. Every comparison calls mTag.equals, so the "tag" extra
     * must be present.
     */
    private void loadData(int pageIndex) {
        if (mTag.equals("shipment")) {    //出货  //出货单
            // The array is rebuilt on every call, but the filter put into it is the static object
            // on LoadSaleTotalOrderListAsyncTask, and its value is overwritten with insideType.
            screenFieldFilters = new FieldFilter[1];
            // Screen values 45, 46 and 73 select the today, yesterday and seven-day ranges through
            // the matching DateUtils calls. Any other value leaves dateFilterParameters as it was.
            int screen = getIntent().getIntExtra("screen", 0);
            if (screen == 45) {
                dateFilterParameters = DateUtils.getTodayFieldFilterParameter();
                // With an inside type, the date parameters are rebuilt into a three-entry array: a
                // parameter carrying the report type filter first, then the first two date
                // parameters. So the date helper must return at least two entries.
                if (StringUtils.isNotEmpty(insideType)) {
                    FieldFilterParameter fieldFilterParameter = new FieldFilterParameter();
                    LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    screenFieldFilters[0] = LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter;
                    fieldFilterParameter.setFieldFilters(screenFieldFilters);
                    dateFilterParameters = new FieldFilterParameter[]{fieldFilterParameter, dateFilterParameters[0], dateFilterParameters[1]};
                }
            } else if (screen == 46) {
                dateFilterParameters = DateUtils.getYesterdayFieldFilterParameter();
                if (StringUtils.isNotEmpty(insideType)) {
                    FieldFilterParameter fieldFilterParameter = new FieldFilterParameter();
                    LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    screenFieldFilters[0] = LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter;
                    fieldFilterParameter.setFieldFilters(screenFieldFilters);
                    dateFilterParameters = new FieldFilterParameter[]{fieldFilterParameter, dateFilterParameters[0], dateFilterParameters[1]};
                }
            } else if (screen == 73) {
                dateFilterParameters = DateUtils.getSevenDayFieldFilterParameter();
                if (StringUtils.isNotEmpty(insideType)) {
                    FieldFilterParameter fieldFilterParameter = new FieldFilterParameter();
                    LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    screenFieldFilters[0] = LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter;
                    fieldFilterParameter.setFieldFilters(screenFieldFilters);
                    dateFilterParameters = new FieldFilterParameter[]{fieldFilterParameter, dateFilterParameters[0], dateFilterParameters[1]};
                }
            }
            // Shipment data goes through loadingData, which sends dateFilterParameters in both of
            // the branches this tag can reach.
            loadingData(pageIndex);
        } else if (mTag.equals("billing")) {  //开单
            // Maps the screen extra to a range: 45 today, 46 yesterday, 73 seven days, 74 explicit
            // begin/end extras, 47 this month, 149 getUpMonthFieldFilterParameter, 150 this
            // season, 151 this year. Anything else clears the range to null.
            int screen = getIntent().getIntExtra("screen", 0);
            if (screen == 45) {
                dateFilterParameters = DateUtils.getTodayFieldFilterParameter();
            } else if (screen == 46) {
                dateFilterParameters = DateUtils.getYesterdayFieldFilterParameter();
            } else if (screen == 73) {
                dateFilterParameters = DateUtils.getSevenDayFieldFilterParameter();
            } else if (screen == 74) {
                // Here the begin and end extras are read as millisecond longs, while
                // setDateFieldFilters reads the same keys as strings for the other tags.
                long startDate = getIntent().getLongExtra("begin_date", 0);
                long endDate = getIntent().getLongExtra("end_date", 0);
                // When both are zero, for example with neither extra supplied, the range falls
                // back to the first second of this month through the last second of today. If only
                // one is zero, the pair goes to backTime unchanged.
                if (startDate == 0 && endDate == 0) {
                    startDate = DateUtils.getFirstSecondOfThisMonth().getTime();  //本月开始至今天为止
                    endDate = DateUtils.getLastSecondOfToday().getTime();
                }
                dateFilterParameters = DateUtils.backTime(startDate, endDate);
            } else if (screen == 47) {
                dateFilterParameters = DateUtils.getThisMonthFieldFilterParameter();
            } else if (screen == 149) {
                dateFilterParameters = DateUtils.getUpMonthFieldFilterParameter();
            } else if (screen == 150) {
                dateFilterParameters = DateUtils.getThisSeasonFieldFilterParameter();
            } else if (screen == 151) {
                dateFilterParameters = DateUtils.getThisYearFieldFilterParameter();
            } else {
                dateFilterParameters = null;
            }
            loadBillingTotalOrders(pageIndex);
        } else if (mTag.equals("daily_billing")) {  //每日开单
            // Daily billing ignores the screen extra and uses the start/end pair built from the
            // string date extras.
            setDateFieldFilters();
            loadBillingTotalOrders(pageIndex);
        } else if (mTag.equals("receivable_key")) {  //应收
            loadReceivableTotalOrders(pageIndex);
        } else if (mTag.equals("overdue_receivable_key")) {  //逾期应收
            loadOverdueAccountOrders(pageIndex);
        } else if (mTag.equals("debt_key")) {    //欠款
            // Read from the intent again on every call, replacing the customer id that onCreate
            // stored, so the debt task receives the salesman extra in mId's place.
            mId = getIntent().getStringExtra("saleman_id");
            setDateFieldFilters();
            loadDebtOrders(pageIndex);
        } else if (mTag.equals("this_delivery_order")) {    //本次发货
            setDateFieldFilters();
            loadingData(pageIndex);
        } else if (mTag.equals("unfilled_order")) {    //未送货单
            setDateFieldFilters();
            loadUnshipOrders(pageIndex);
        }
    }

    /**
     * Builds one of three query shapes. Daily billing sends the salesman extra, a truck-sale flag
     * and the fieldFilters pair. Otherwise a non-empty salesmanId selects the salesman overload
     * with dateFilterParameters, and failing that the customer id is used with the same
     * parameters. orderCreateDate is sent only in the last two shapes.
     */
    private void loadBillingTotalOrders(final int pageIndex) {
        LoadBillingTotalOrderListAsyncTask task;
        if (mTag.equals("daily_billing")) {
            //有上次仓库时视为车销,否则取传入的车销标记
            boolean warehouse = StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(DaySaleActivity.this));
            boolean isTruckSale = StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(DaySaleActivity.this)) ?
                    getIntent().getBooleanExtra("is_truck_sale", warehouse) : warehouse;
            // Sends the salesman id read directly from the intent rather than the salesmanId
            // field.
            task = new LoadBillingTotalOrderListAsyncTask(this, pageIndex, mKeyword, null, getIntent().getStringExtra("saleman_id"), isTruckSale, null, fieldFilters, null);
        } else if (StringUtils.isNotEmpty(salesmanId)) {
            task = new LoadBillingTotalOrderListAsyncTask(this, pageIndex, mKeyword, orderCreateDate, null, salesmanId, dateFilterParameters, null);
        } else {
            task = new LoadBillingTotalOrderListAsyncTask(this, pageIndex, mKeyword, orderCreateDate, mId, dateFilterParameters, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadBillingTotalOrderListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalOrderVo> vos = result.getSaleTotalOrderVos();
                            countVos = result.getCountVos();
                            //重新加载
                            if (pageIndex == 0) {
                                saleAdapter.notifyDataSetChanged(vos);
                                DaySaleActivity.this.pageIndex = 1;
                            } else {   //加载更多
                                saleAdapter.addItems(vos);
                                DaySaleActivity.this.pageIndex++;
                            }
                            loadErrorViewManager.hide();
                            if (CollectionUtils.isNotEmpty(countVos)) {
                                showSummary(countVos.get(0));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Unshipped orders are filtered by the "saleman_id" extra read fresh from the intent and by
     * the start/end date pair. Neither an order creation date nor the customer id is sent.
     */
    private void loadUnshipOrders(final int pageIndex) {
        LoadUnshipOrderListAsyncTask task = new LoadUnshipOrderListAsyncTask(this, pageIndex, mKeyword, getIntent().getStringExtra("saleman_id"), null, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadUnshipOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadUnshipOrderListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalOrderVo> vos = result.getSaleTotalOrderVos();
                            countVos = result.getCountVos();
                            //重新加载
                            if (pageIndex == 0) {
                                saleAdapter.notifyDataSetChanged(vos);
                                DaySaleActivity.this.pageIndex = 1;
                            } else {   //加载更多
                                saleAdapter.addItems(vos);
                                DaySaleActivity.this.pageIndex++;
                            }
                            loadErrorViewManager.hide();
                            if (CollectionUtils.isNotEmpty(countVos)) {
                                showSummary(countVos.get(0));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Overdue orders are scoped only by keyword and customer id; no date filter or salesman id is
     * sent. Under this tag the summary shows overdue money instead of total money, and rows switch
     * to the overdue layout.
     */
    private void loadOverdueAccountOrders(int pageIndex) {
        LoadOverdueAccountOrderListAsyncTask task = new LoadOverdueAccountOrderListAsyncTask(this, pageIndex, mKeyword, mId, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOverdueAccountOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadOverdueAccountOrderListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalOrderVo> vos = result.getSaleTotalOrderVos();
                            countVos = result.getCountVos();
                            //重新加载
                            if (pageIndex == 0) {
                                saleAdapter.notifyDataSetChanged(vos);
                                DaySaleActivity.this.pageIndex = 1;
                            } else {   //加载更多
                                saleAdapter.addItems(vos);
                                DaySaleActivity.this.pageIndex++;
                            }
                            loadErrorViewManager.hide();
                            if (CollectionUtils.isNotEmpty(countVos)) {
                                showSummary(countVos.get(0));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Must run after initListView, because EditStatusManager receives listView. Each keyword the
     * listener reports replaces mKeyword and reloads from page 0, so every loader picks up the new
     * search text.
     */
    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String newKeyword) {
                mKeyword = newKeyword;
                loadData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, etFind, listView);
    }

    /**
     * Needs saleAdapter to exist already, so initAdapter runs first. Mode.BOTH enables both
     * pull-down reload and pull-up paging through onRefreshListener.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_day_sale);
        listView.setAdapter(saleAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Looks up the summary views once, for showSummary to reuse on every load.
     */
    private void initSummaryViews() {
        entryNumView = (TextView) findViewById(R.id.txt_entry_num);
        amountLabel = (TextView) findViewById(R.id.tv_amount);
        amountView = (TextView) findViewById(R.id.txt_amount);
        profitOrReceiptView = (TextView) findViewById(R.id.txt_total_profit_or_receipt);
        profitOrReceiptLabel = (TextView) findViewById(R.id.tv_total_profit_or_receipt);

        if (mTag.equals("receivable_key")) {
            // The receivable tag labels the second figure as total receipts and every other tag as
            // total profit, although showSummary hides that figure's value for all tags.
            profitOrReceiptLabel.setText(R.string.all_receipt_colon);
        } else {
            profitOrReceiptLabel.setText(R.string.total_profit_colon);
        }
    }


    private void initAdapter() {
        // Binds rows from SaleTotalOrderVo. Customer name text is black when present and gray when
        // empty, and the tag chooses which blocks of the row layout are visible.
        saleAdapter = new CommonAdapter<SaleTotalOrderVo>(this, R.layout.item_day_sale) {
            @Override
            public void convert(int position, ViewHolder holder, SaleTotalOrderVo vo) {
                if (vo != null) {
                    if (StringUtils.isNotEmpty(vo.getCustomerName())) { //客户名字
                        holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.common_text_black));
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.gray_text));
                    }
                    holder.setText(R.id.txt_customer_name, vo.getCustomerName());
                    holder.setText(R.id.txt_date, ObjectUtils.toString(vo.getOrderDate()));
                    holder.setText(R.id.txt_status, Utils.getOrderStatus(DaySaleActivity.this, vo.getStatus()));
                    if (mTag.equals("overdue_receivable_key")) {
                        // Only the overdue tag shows the due-date row and the second bottom block;
                        // every other tag shows the first bottom block instead.
                        holder.getView(R.id.tr_overdue_date).setVisibility(View.VISIBLE);       //应收日期
                        holder.getView(R.id.layout_bottom).setVisibility(View.GONE);
                        holder.getView(R.id.layout_bottom2).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tr_overdue_date).setVisibility(View.GONE);       //应收日期
                        holder.getView(R.id.layout_bottom).setVisibility(View.VISIBLE);
                        holder.getView(R.id.layout_bottom2).setVisibility(View.GONE);
                    }
                    holder.setText(R.id.txt_overdue_date, ObjectUtils.toString(vo.getPreReceiptDate()));    //应收日期
                    holder.setText(R.id.txt_no, vo.getCode());
                    holder.setText(R.id.txt_operator, vo.getOperatorName());
                    holder.setText(R.id.txt_num, vo.getTotalQty());
                    holder.setText(R.id.txt_money, vo.getReceivableMoney());  //金额
                    holder.setText(R.id.txt_receipt, vo.getReceiptMoney());  //已收
                    // Example for the ratio below: profit 25 against receivable money 200 gives 25
                    // / 200 = 0.125, and times 100 gives 12.5, so the row shows the formatted 25,
                    // a slash, the formatted 12.5 and a percent sign.
                    BigDecimal profit = vo.getProfit();//利润
                    //利润除以金额乘以百分百
                    BigDecimal profitAndProportion = NumberUtils.divide(profit, vo.getReceivableMoney()).multiply(BigDecimal.valueOf(100));
                    // A row whose status is null gets an empty profit text, although the ratio
                    // above is still computed for it.
                    if (vo.getStatus() == null) {
                        holder.setText(R.id.txt_profit, "");
                    } else {
                        holder.setText(R.id.txt_profit, NumberFormatUtils.formatToGroupDecimal(profit) + '/'
                                + NumberFormatUtils.formatToGroupDecimal(profitAndProportion) + '%');
                    }
                    holder.setText(R.id.txt_overdue_money, vo.getOverdueMoney());
                    holder.setText(R.id.txt_overdue_day, vo.getOverdueDay());
                    holder.setPadding(12, getCount());

                    // 业务员客户端显示业务利润
                    if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
                        holder.setText(R.id.tv_profit, R.string.business_profit_colon);
                    } else {
                        holder.setText(R.id.tv_profit, R.string.profit_colon);
                    }
                    // Label and value are hidden or shown together, so a row never shows one
                    // without the other.
                    if (!showProfit) {
                        holder.getView(R.id.tv_profit).setVisibility(View.GONE);
                        holder.getView(R.id.txt_profit).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.tv_profit).setVisibility(View.VISIBLE);
                        holder.getView(R.id.txt_profit).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    /**
     * Builds the sale-total query. With a salesman id, this_delivery_order sends a truck-sale flag
     * (true when a last warehouse is saved) plus the fieldFilters pair, and other tags send
     * orderCreateDate and dateFilterParameters with the salesman id last. Without a salesman id,
     * the customer id and dateFilterParameters are used. The callback is the same
     * replace-or-append, summary and error-view handling as the other loaders.
     */
    private void loadingData(final int pageIndex) {
        LoadSaleTotalOrderListAsyncTask task;
        if (StringUtils.isNotEmpty(salesmanId)) {
            if (mTag.equals("this_delivery_order")) {
                task = new LoadSaleTotalOrderListAsyncTask(this, pageIndex, mKeyword, null, salesmanId, StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(DaySaleActivity.this)), null, fieldFilters, null);
            } else {
                task = new LoadSaleTotalOrderListAsyncTask(this, pageIndex, mKeyword, orderCreateDate, null, dateFilterParameters, null, salesmanId);
            }
        } else {
            task = new LoadSaleTotalOrderListAsyncTask(this, pageIndex, mKeyword, orderCreateDate, mId, dateFilterParameters, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleTotalOrderListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<SaleTotalOrderVo> vos = result.getSaleTotalOrderVos();
                            countVos = result.getCountVos();
                            //重新加载
                            if (pageIndex == 0) {
                                saleAdapter.notifyDataSetChanged(vos);
                                DaySaleActivity.this.pageIndex = 1;
                            } else {   //加载更多
                                saleAdapter.addItems(vos);
                                DaySaleActivity.this.pageIndex++;
                            }
                            loadErrorViewManager.hide();
                            if (CollectionUtils.isNotEmpty(countVos)) {
                                showSummary(countVos.get(0));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(DaySaleActivity.this, result,
                                    6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Turns the "begin_date" and "end_date" string extras into the first second of the begin day
     * and the last second of the end day, in milliseconds. These values are written into two
     * static filters on LoadBillingTotalOrderListAsyncTask.
     */
    private void setDateFieldFilters() {
        String beginDate = getIntent().getStringExtra("begin_date");
        String endDate = getIntent().getStringExtra("end_date");
        LoadBillingTotalOrderListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime());
        LoadBillingTotalOrderListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDate)).getTime());
        // The array holds those same static filter objects and is sent by the debt, unship and
        // sale-total queries as well as daily billing.
        fieldFilters = new FieldFilter[2];
        fieldFilters[0] = LoadBillingTotalOrderListAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBillingTotalOrderListAsyncTask.endDateFieldFilter;
    }

    /**
     * Titles by tag. Overdue receivables get R.string.apartment as a subtitle for a director role
     * and R.string.all otherwise; every tag not listed gets the day-sale title.
     */
    private void initViews() {
        if (mTag.equals("debt_key")) {  //欠款
            setTitle(R.string.arrears_order);
        } else if (mTag.equals("overdue_receivable_key")) {  //逾期账款
            if (EnterpriseUser.Role.director.equals(role)) {
                setTitle(R.string.overdue_receivable, R.string.apartment);
            } else {
                setTitle(R.string.overdue_receivable, R.string.all);
            }
        } else {
            setTitle(R.string.day_sale);
        }
        showBackKey();
        goneOrder();
        goneScreen();

        // Order matters: the summary views and adapter come before the list that takes the
        // adapter, the search box after the list, and the error view manager last, because it
        // wraps listView.
        initSummaryViews();
        initAdapter();
        initListView();
        initEditText();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Settles profit visibility first. Salesman logins fetch the setting asynchronously, and other
     * logins default to showing profit. A non-boss role whose permission list holds a profit entry
     * hides it, and a null role keeps it shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_sale);
        //角色
        role = PrincipalUtils.getLastRole(this);
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            //角色是业务员
            loadProfitSetting(Setting.Code.allowSalesmanReportProfit);//从网络查看是否显示利润
        } else {
            showProfit = true;  //默认显示利润
            if (role != null) {
                // Boss roles skip the permission scan and always keep profit shown.
                if (!role.equals(EnterpriseUser.Role.boss)) {  //角色不是老板
                    rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                    if (CollectionUtils.isNotEmpty(rolePermissions)) {
                        for (RoleAppPermission rolePermission : rolePermissions) {
                            // The scan stops at the first entry whose code is profit; null entries
                            // and null codes are skipped.
                            if (rolePermission != null && rolePermission.getCode() != null
                                    && rolePermission.getCode().equals(RoleAppPermission.Code.profit)) {
                                showProfit = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Extras are copied into fields before initViews, because view setup and the adapter read
        // mTag and the loaders read these ids.
        mId = getIntent().getStringExtra("customer_id"); //客户
        salesmanId = getIntent().getStringExtra("saleman_id");  //业务员
        mTag = getIntent().getStringExtra("tag");
        orderCreateDate = getIntent().getStringExtra("order_create_date");
        insideType = getIntent().getStringExtra("inside_type");
        initViews();
        // The first page is requested under a loading indicator that the chosen loader's callback
        // dismisses.
        showLoading();
        loadData(0);
    }

}
