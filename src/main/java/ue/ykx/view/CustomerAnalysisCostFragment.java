/*
 * Shows a customer's fee analysis for a date range as two blocks, a summary of totals and ratios
 * and a paged list of fee items, each loaded by its own async task. onCreateView binds the views,
 * then initData reads the start date, end date and customer id from the arguments, builds the
 * summary filters and starts the summary load, then builds separate list filters and requests list
 * page 0. The pageIndex and loadingPage fields carry list paging across pull-down, pull-up and
 * last-item-visible events. Both task callbacks return early once the fragment is no longer added,
 * and each block has its own error view whose retry reruns only that block's load.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class CustomerAnalysisCostFragment extends BaseActivity.BaseFragment {
    /**
     * 费用列表listview
     **/
    private PullToRefreshSwipeMenuListView listView;
    /**
     * 加载错误视图管理
     */
    private LoadErrorViewManager countLoadErrorManager, listLoadErrorManager;
    private CommonAdapter<FeeReportVo> adapter;
    /**
     * Holds only the page most recently returned by the list task; the adapter is the one that
     * keeps the accumulated rows.
     */
    private List<FeeReportVo> feeReportVos;
    /**
     * Last summary received, replaced on each successful summary load.
     */
    private CustomerAnalysisVo customerAnalysis;


    private Date startDate;//开始日期
    private Date endDate;//结束日期
    private String customerId;

    /**
     * Sent with the summary request through setmParame; the list request passes ReportType_Fee
     * instead, and both hold "fee".
     */
    private String ReportType = "fee";

    private String ReportType_Fee = "fee";

    /**
     * Next list page to request: 0 before any rows load, 1 after a non-empty first page, then one
     * more per non-empty later page.
     */
    private int pageIndex = 0;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private TextView totalCostText;//总费用
    private TextView paidFeeText;
    private TextView unpaidFeeText;
    private TextView factoryFeeText;
    private TextView factoryScaleText;
    private TextView netShipmentText;
    private TextView netExpenseRatioText;
    private TextView currentBalanceText;
    private TextView costRatioText;

    private FieldFilter[] filters;
    /**
     * Summary filters including the report type; once reloadWithFilters has run, this no longer
     * refers to the same array as filters.
     */
    private FieldFilter[] analysisFilters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_customer_analysis_cost, container, false);
        // initViews must come first because initData starts loads whose callbacks write into the
        // bound text views, adapter and list.
        initViews(currentView);
        initData();
        return currentView;
    }

    /**
     * 绑定控件
     */
    private void initViews(View currentView) {

        listView = (PullToRefreshSwipeMenuListView) currentView.findViewById(R.id.lv_charge_analysis);
        // Error view for the summary block found under R.id.count, kept separate from the list's
        // error manager below.
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), currentView, currentView.findViewById(R.id.count));
        listLoadErrorManager = new LoadErrorViewManager(getActivity(), currentView, listView);

        initTextViews(currentView);

        // Both need listView from above; initAdapter also attaches the adapter to it.
        initAdapter();
        initListView();
    }

    private void initTextViews(View currentView) {
        totalCostText = (TextView) currentView.findViewById(R.id.txt_aggregate_costs);
        costRatioText = (TextView) currentView.findViewById(R.id.txt_cost_ratio);
        paidFeeText = (TextView) currentView.findViewById(R.id.txt_have_paid);
        unpaidFeeText = (TextView) currentView.findViewById(R.id.txt_non_payment);
        factoryFeeText = (TextView) currentView.findViewById(R.id.txt_factory_undertake);
        factoryScaleText = (TextView) currentView.findViewById(R.id.txt_manufacturer_scale);
        netShipmentText = (TextView) currentView.findViewById(R.id.txt_net_shipment);
        netExpenseRatioText = (TextView) currentView.findViewById(R.id.txt_net_expense_ratio);
        currentBalanceText = (TextView) currentView.findViewById(R.id.txt_current_balance_money);

    }

    /**
     * 初始化列表数据
     */
    private void initData() {
        // Start is moved to the first second of its day and end to the last second of its day, so
        // both end days fall wholly inside the range; the arguments must hold Date values under
        // these keys.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");

        // Order matters: setmParame stores its array in analysisFilters and starts the summary
        // load, then reloadWithFilters assigns a new array to filters, so the summary and its
        // retries keep their own filter set.
        setmParame(startDate, endDate, customerId, ReportType);

        reloadWithFilters(startDate, endDate, customerId);
    }


    private void showAnalysis(final CustomerAnalysisVo cus) {
        // Each ratio divides an amount by the sale order total and multiplies by 100, then formats
        // with scale argument 2 and appends the per-cent string; for example approved fees of 5000
        // over sales of 200000 give 0.025 × 100 = 2.5.
        String costRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(cus.getApprovedFeeMoney(), cus.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //未付费用
        BigDecimal unpaidFeeMoney = NumberUtils.subtract(cus.getApprovedFeeMoney(), cus.getPaidFeeMoney());
        //扣除厂商承担后的费用
        BigDecimal factoryUnderTaking = NumberUtils.subtract(cus.getApprovedFeeMoney(), cus.getFactoryMoney());
        //厂商占比
        String manufacturerRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(cus.getFactoryMoney(), cus.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //净出货费用比
        String netShipmentRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(factoryUnderTaking, cus.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //总费用
        totalCostText.setText(formatAmount(cus.getApprovedFeeMoney()));
        //费用比
        costRatioText.setText(costRatio);
        //已付费用
        paidFeeText.setText(formatAmount(cus.getPaidFeeMoney()));
        //未付费用
        unpaidFeeText.setText(formatAmount(unpaidFeeMoney));
        //厂商承担
        factoryFeeText.setText(formatAmount(cus.getFactoryMoney()));
        // This view receives approved fees minus the factory's share, the value computed as
        // factoryUnderTaking above.
        factoryScaleText.setText(formatAmount(factoryUnderTaking));
        //厂商占比
        netShipmentText.setText(manufacturerRatio);
        //净费用比
        netExpenseRatioText.setText(netShipmentRatio);
        //总出货额
        currentBalanceText.setText(NumberFormatUtils.formatToInteger(cus.getSaleOrderMoney()) + "元");

    }


    /**
     * 金额含“万”时缩小单位字号
     */
    private SpannableStringBuilder formatAmount(BigDecimal money) {
        // The unit check uses contains, but the span covers only the final character, so the
        // smaller size lands on the unit only when the formatted text ends with it; text without
        // the unit is returned unstyled.
        String amount = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder ssb = new SpannableStringBuilder(amount);
        if (amount.contains(getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }


    /**
     * 以给定的开始日期、结束日期重新确定筛选条件并刷新页面数据
     */
    private void reloadWithFilters(Date startDate, Date endDate, String customerId) {
        // A new array is assigned rather than the old one reused, so analysisFilters keeps the
        // four-entry array with the report type built by setmParame.
        filters = new FieldFilter[3];
        // The list's own filters, built like LoadCustomerAnalysisReportListsAsyncTask's shared
        // static ones and separate from the summary's, so both sets must be filled with the same
        // dates and customer.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("customerId", customerId);
        // Page 0 is never skipped by the duplicate check in loadFeeReports, so a reload starts
        // even while a later page is still pending.
        showLoading();
        loadFeeReports(0);
    }


    private void loadFeeReports(final int pageIndex) {
        // Only later pages are deduplicated: pull-up and the last-item-visible listener can both
        // ask for the same pageIndex before the first reply arrives, and the second call stops
        // here.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        // Recorded before the task starts so a repeat request for this page is caught above until
        // the callback clears it.
        loadingPage = pageIndex;
        LoadCustomerAnalysisReportListsAsyncTask task = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_Fee, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                // Cleared only if no newer request replaced it; for example, if page 2 was
                // requested after this page 0, loadingPage stays 2 and a second page-2 request is
                // still blocked.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            feeReportVos = result.getFeeReportVos();
                            // An empty first page clears the rows and resets pageIndex; an empty
                            // later page changes nothing, so the next pull-up asks for the same
                            // page again.
                            if (CollectionUtils.isEmpty(feeReportVos)) {
                                showEmptyMessage(result, pageIndex);
                                if (pageIndex == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    CustomerAnalysisCostFragment.this.pageIndex = 0;
                                    listView.onRefreshComplete();
                                }
                            } else if(pageIndex==0) {
                                adapter.notifyDataSetChanged(feeReportVos);
                                // After a non-empty page 0 the next request is page 1; each
                                // non-empty later page adds one, so loading pages 0, 1 and 2
                                // leaves pageIndex at 3.
                                CustomerAnalysisCostFragment.this.pageIndex = 1;
                            } else {
                                adapter.addItems(feeReportVos);
                                CustomerAnalysisCostFragment.this.pageIndex++;
                            }
                            //有数据时，隐藏错误
                            if (CollectionUtils.isNotEmpty(feeReportVos)) {
                                listLoadErrorManager.hide();
                            }
                            break;
                        default:
                            // Failed later pages keep the rows already shown; only a failed first
                            // page brings up the list error view with its retry.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (pageIndex == 0) {//当加载第一页失败时，显示错误
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result only toasts here, whereas the summary load also shows its
                    // error view for a null result.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Reached on every path past the isAdded check, so the pull indicator and loading
                // indicator close after errors too.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry always restarts from page 0 rather than the page that failed.
            public void showLoadError(String errorMessage) {
                listLoadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadFeeReports(0);
                    }
                });
            }
        });

        task.execute();
    }

    /**
     * 无数据时提示无数据或无更多数据
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        // Page 0 reports no data at all; later pages report that no more data exists.
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * 刷新/加载
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadFeeReports(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // Requests pageIndex, the next page not yet loaded, which is 0 when nothing has loaded
            // so far.
            loadFeeReports(pageIndex);
        }
    };

    private void initListView() {
        // BOTH enables pull-down and pull-up, routed to the two methods of refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                // Can fire for the same page as pull-up; the loadingPage check in loadFeeReports
                // drops the repeat.
                loadFeeReports(pageIndex);
            }
        });
    }

    //初始化一些adapter
    private void initAdapter() {
        adapter = new CommonAdapter<FeeReportVo>(getActivity(), R.layout.item_customer_analysis_cost) {
            @Override
            public void convert(int position, ViewHolder holder, FeeReportVo item) {
                holder.setText(R.id.txt_code_account, item.getName());
                holder.setText(R.id.txt_cost_amount, formatAmount(item.getFeeMoney()));
                // The fee rate is shown as given with a percent sign, not multiplied by 100 as the
                // summary ratios are.
                holder.setText(R.id.txt_cost_of, item.getFeeRate() + "%");
            }
        };
        listView.setAdapter(adapter);

    }
    private void loadAnalysis() {
        // Uses analysisFilters, set by setmParame, so retries from the error view resend the same
        // range, customer and report type.
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(getActivity(), analysisFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {

                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customerAnalysis = result.getCustomerAnalysisVo();
                            // A success status without an analysis object is treated as a failure
                            // and shows the retry view.
                            if (customerAnalysis != null) {
                                showAnalysis(customerAnalysis);
                                countLoadErrorManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the summary error view with its retry and also a toast.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // Runs on every path past the isAdded check, so the loading indicator closes even
                // on failure.
                dismissLoading();
            }
            private void showLoadError(String message) {
                countLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadAnalysis();
                    }
                });
            }
        });

        task.execute();
    }

    private void setmParame(Date startDate, Date endDate, String customerId, String reportType) {
        // Filled through filters and then handed to analysisFilters; reloadWithFilters later
        // reassigns filters, leaving this array to the summary alone.
        filters = new FieldFilter[4];
        // This fragment's own filters, built like LoadCustomerAnalysisReportAsyncTask's shared
        // static ones, so another screen setting those cannot change what the summary sends.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("customerId", customerId);
        filters[3] = FieldFilter.eq("reportType", reportType);
        analysisFilters = filters;
        // Starts the summary load at once, so it runs alongside the list load that initData starts
        // right after.
        loadAnalysis();
    }
}
