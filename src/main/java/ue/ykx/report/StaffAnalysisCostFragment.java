/*
 * Shows one salesman's internal-fee analysis for a date range: a summary of order money, fee
 * total, unfinished fee and fee ratio, above a paged, pull-to-refresh list of fee categories.
 * onCreateView finds the views, then initData reads the range and salesman id from the arguments,
 * starts the summary request and then the first list page. Both requests run as async tasks whose
 * callbacks return early once the fragment is detached. The filters field is built twice in that
 * order, so it ends up holding the list's array, which later summary retries and every list page
 * read.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import ue.core.report.asynctask.LoadSalemanAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadSalemanAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * Needs the arguments mStartDate and mEndDate as serialized Dates and mSalemanId as a String
 * before onCreateView, because initData reads them there.
 */
public class StaffAnalysisCostFragment extends BaseActivity.BaseFragment {
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private LoadErrorViewManager countLoadError;
    private LoadErrorViewManager listLoadError;
    private TextView aggregateCostsText;    //合计费用
    private TextView notReceivedText;       //未收费用
    private TextView balanceText;           //当前余额
    private TextView feeRatioText;          //费用比
    private List<FeeReportVo> feeReports;          //费用分类列表
    private CustomerAnalysisVo customerAnalysis;

    private CommonAdapter<FeeReportVo> feeAdapter;
    /**
     * Holds the startDate, endDate, salemanId and reportType filters in that order;
     * loadFeeReportList overwrites indexes 0 to 2 by position, so the order must be kept.
     */
    private FieldFilter[] filters;

    /**
     * Passed to the list task as its report type and used for the list's filters, while ReportType
     * goes into the summary's filters; both hold the same value.
     */
    private String ReportType_FactoryFee = "innerFee";  //费用分析报表类型
    /**
     * Next list page to request: set to 1 after a non-empty page 0, advanced by one after each
     * non-empty later page, and left unchanged after an empty result, so the next scroll asks for
     * that same page again.
     */
    private int pageIndex = 0;
    /** Page of the later-page request still running, or -1. */
    private int loadingPage = -1;
    private String ReportType = "innerFee";
    private Date startDate;
    private Date endDate;
    private String salemanId;

    /**
     * Pull-down restarts from page 0; pull-up asks for pageIndex, the same request the last-item
     * listener makes, so both pass through loadFeeReportList's in-flight check.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadFeeReportList(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadFeeReportList(pageIndex);
        }
    };

    /**
     * Rebuilds filters as the list's own; must run after setReportParams, which also assigns
     * filters, so the list request gets these.
     */
    private void loadFeeReports(Date start, Date end, String salemanId, String ReportType) {
        filters = new FieldFilter[4];
        // This fragment's own filters, built like LoadSalemanAnalysisReportListsAsyncTask's shared
        // static ones, so another screen setting those cannot change what this fragment sends.
        filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
        filters[1] = FieldFilter.le("endDate", end.getTime(), "");
        filters[2] = FieldFilter.eq("salemanId", salemanId);
        filters[3] = FieldFilter.eq("reportType", ReportType);
        loadFeeReportList(0);
    }

    /**
     * An empty page 0 means the range has no rows at all, while an empty later page only means the
     * list is exhausted, hence the two fallback messages.
     */
    private void showResultToast(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * When the integer-formatted text contains the ten_thousand string, only its last character is
     * drawn at the text_small size.
     */
    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        String amountString = NumberFormatUtils.formatToInteger(amount);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(amountString);
        if (amountString.contains(getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private void bindSummary(CustomerAnalysisVo customerAnalysis) {
        balanceText.setText(formatAmount(customerAnalysis.getSaleOrderMoney()));
        aggregateCostsText.setText(formatAmount(customerAnalysis.getInnerFeeMoney()));
        notReceivedText.setText(formatAmount(customerAnalysis.getUnFinishedInnerFeeMoney()));
        // Ratio in percent of fee money to order money, e.g. fee 500 and orders 10000 give 0.05
        // times 100 = 5, shown as 5%.
        BigDecimal feeRatio = NumberUtils.divide(customerAnalysis.getInnerFeeMoney(),customerAnalysis.getSaleOrderMoney()).multiply(BigDecimal.valueOf(100));
        // Concatenating the builder with "%" produces a plain String, so this text carries no size
        // span.
        feeRatioText.setText( formatAmount(feeRatio) + "%");
    }

    /**
     * The views and error managers must exist before the adapter and listeners attach to the list
     * and before initData starts requests whose callbacks write to them.
     */
    private void initViews(View view) {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView)
                view.findViewById(R.id.lv_brand_dialysis_cost);
        countLoadError = new LoadErrorViewManager(getActivity(), view,
                view.findViewById(R.id.count));
        listLoadError = new LoadErrorViewManager(getActivity(), view,
                pullToRefreshListView);
        bindTextViews(view);
        initAdapter();
        initListView();
    }

    private void bindTextViews(View view) {
        aggregateCostsText = (TextView) view.findViewById(R.id.txt_aggregate_costs);
        notReceivedText = (TextView) view.findViewById(R.id.txt_in_has_not_received);
        feeRatioText = (TextView) view.findViewById(R.id.txt_fee_ratio);
        balanceText = (TextView) view.findViewById(R.id.txt_current_balance_money);
    }

    private void loadFeeReportList(final int page) {
        // Only a later page already in flight is skipped, e.g. a pull-up and the last-item
        // listener both asking for page 2; page 0 always goes through, so a refresh is never
        // blocked.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        showLoading();
        // Indexes 0 to 2 are refreshed from the fields before each request, while index 3, the
        // report type, keeps the value the array was built with.
        filters[0].setValue(startDate.getTime());
        filters[1].setValue(endDate.getTime());
        filters[2].setValue(salemanId);
        LoadSalemanAnalysisReportListsAsyncTask asyncTask = new LoadSalemanAnalysisReportListsAsyncTask(getActivity(),
                page, ReportType_FactoryFee, filters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                // Cleared only if no newer request has replaced it, so a late callback for one
                // page does not release the guard held by another.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            feeReports = result.getFeeReportVos();
                            // An empty page 0 clears the adapter so rows from an earlier load do
                            // not linger; an empty later page leaves the shown rows untouched.
                            if (CollectionUtils.isEmpty(feeReports)) {
                                    showResultToast(result, page);
                                if (page == 0) {
                                    feeAdapter.notifyDataSetChanged(null);
                                    pullToRefreshListView.onRefreshComplete();
                                }
                            } else {
                                // Page 0 replaces the rows and points pageIndex at page 1; a later
                                // page appends and advances it, e.g. pages 0 and 1 both returning
                                // rows leave pageIndex at 2.
                                if (page == 0) {
                                    feeAdapter.notifyDataSetChanged(feeReports);
                                    pageIndex = 1;
                                } else {
                                    feeAdapter.addItems(feeReports);
                                    pageIndex++;
                                }
                            }
                            // The error view is hidden only when rows arrived, so an empty success
                            // does not clear an error shown earlier.
                            if (CollectionUtils.isNotEmpty(feeReports)) {
                                listLoadError.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(), result,
                                    6, new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String errorMessage) {
                                            // Errors on later pages do not cover the list with the
                                            // error view, so rows already shown stay visible; only
                                            // a failed page 0 offers the retry view.
                                            if (page == 0) {
                                                showLoadError(errorMessage);
                                            }
                                        }
                                    });
                    }
                } else {
                    // A null result only raises a toast; the list and its error view stay as they
                    // were.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            getApplication(), result, R.string.loading_fail));
                }
                // Reached on every path of an attached fragment, so the loading indicator is always closed.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // Retrying always reloads from page 0, which replaces any rows on success.
            public void showLoadError(
                    String errorMessage) {
                listLoadError.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v) {
                        showLoading();
                        loadFeeReportList(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    private void initData() {
        // The start date is moved to the first second of its day and the end date to the last
        // second of its day, so the whole end day is included.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        salemanId = getArguments().getString("mSalemanId");
        // The summary is started first, so its task is built while filters still holds the
        // summary's array; loadFeeReports then replaces the field with the list's array.
        setReportParams(startDate, endDate, salemanId, ReportType);
        loadFeeReports(startDate, endDate, salemanId, ReportType_FactoryFee);
    }

    private void initListView() {
        // BOTH lets a pull-down refresh and a pull-up load the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        showLoading();
                        // Fires each time the last row comes into view, so repeated calls for the
                        // same page depend on loadFeeReportList's in-flight check.
                        loadFeeReportList(pageIndex);
                    }
                });
    }

    private void initAdapter() {
        feeAdapter = new CommonAdapter<FeeReportVo>(getActivity(),
                R.layout.item_customer_analysis_cost) {
            @Override
            public void convert(int position, ViewHolder viewHolder,
                                FeeReportVo item) {
                // Each row shows the category name, its fee money formatted like the summary
                // amounts, and its fee rate.
                viewHolder.setText(R.id.txt_code_account, item.getName());
                viewHolder.setText(R.id.txt_cost_amount,
                        formatAmount(item.getFeeMoney()));
                // The rate is appended as the value's own string, not passed through formatAmount.
                viewHolder.setText(R.id.txt_cost_of, item.getFeeRate() + "%");
            }
        };
        pullToRefreshListView.setAdapter(feeAdapter);
    }

    /**
     * Reads filters at call time: the summary's own array on the first call from setReportParams,
     * and the list's array on a retry from the error view.
     */
    private void loadSummary() {
        showLoading();
        LoadSalemanAnalysisReportAsyncTask asyncTask = new LoadSalemanAnalysisReportAsyncTask(
                getActivity(), filters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customerAnalysis = result.getCustomerAnalysisVo();
                            // A successful status without a summary object is treated as a failure
                            // and shows the retry view.
                            if (customerAnalysis != null) {
                                bindSummary(customerAnalysis);
                                countLoadError.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(
                                        getActivity(), result, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Any non-success status goes through handleMessage, whose error
                            // callback puts the retry view over the summary area.
                            AsyncTaskUtils.handleMessage(getActivity(), result,
                                    6, new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(
                                                String errorMessage) {
                                            showLoadError(errorMessage);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result both shows the retry view and raises a long toast with the
                    // same message.
                    showLoadError(AsyncTaskUtils.getMessageString(
                            getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            getActivity(), result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                countLoadError.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Reloads only the summary; the list below is left as it is.
                        loadSummary();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * Builds the summary's own filters, like LoadSalemanAnalysisReportAsyncTask's shared static
     * ones, and starts the summary load at once.
     */
    private void setReportParams(Date start, Date end, String salemanId, String reportType) {
        filters = new FieldFilter[4];
        filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
        filters[1] = FieldFilter.le("endDate", end.getTime(), "");
        filters[2] = FieldFilter.eq("salemanId", salemanId);
        filters[3] = FieldFilter.eq("reportType", reportType);
        // The summary request starts here, before loadFeeReports replaces filters, so this array
        // is the one passed to the first summary task.
        loadSummary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The requests start while the view is still being created; their callbacks check isAdded
        // before touching any view.
        View view = inflater.inflate(
                R.layout.fragment_staff_analysis_cost, container, false);
        initViews(view);
        initData();
        return view;
    }
}
