/*
 * Shows a brand's factory-fee analysis for a date range: a summary block of amounts and ratios
 * above a paged list of fee rows. onCreateView finds the views and builds the adapter before
 * initData reads the range and brand from the arguments. initData then starts two async loads: one
 * fills the summary, the other fills list page 0. Both loads take their query from the shared
 * filters field. Pull-down reloads page 0, while pull-up or reaching the last row requests the
 * page held in pageNo. loadingPage stops the same later page from being requested twice at once.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadBrandAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 品牌透析费用
 */
public class BrandDialysisCostFragment extends BaseActivity.BaseFragment {

    /**
     * Report type passed to the list task and put in the list query filters; it holds the same
     * value as ReportType.
     */
    private String ReportType_FactoryFee = "factoryFee";
    /**
     * Report type put in the summary query filters by initData.
     */
    private String ReportType = "factoryFee";
    private String brandName;
    private List<FeeReportVo> feeReportVos;

    private LoadErrorViewManager countLoadErrorManager;
    private LoadErrorViewManager listLoadErrorManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<FeeReportVo> adapter;
    private Date startDate;
    private Date endDate;
    /**
     * Next list page to request. It becomes 1 after page 0 loads rows and goes up by one after
     * each later page that returns rows; an empty page leaves it unchanged, so the next pull-up
     * asks for the same page again.
     */
    private int pageNo = 0;
    private int loadingPage = -1;//仍在请求的后续页页码，没有则为-1
    private TextView aggregateCostsText;//总费用
    private TextView notReceivedText;//存入尚未收的费用
    private TextView unauditedText;//账目待审核费用
    private TextView reimbursedText;//垫付费用
    private TextView netChargeText;//厂家实收费用
    private TextView actingMatFeeRatioText;//垫付与销售比
    private TextView netExpenseRatioText;//总费用与销售比
    private TextView costRatioText;//费用率
    private TextView currentBalanceText;//销售净额
    /**
     * Query shared by both loads. It is replaced with a new array each time rather than changed in
     * place, so an array already handed to a task is not changed.
     */
    private FieldFilter[] filters;
    private BrandAnalysisVo brandAnalysisVo;



    /**
     * Builds the list query from the normalized range, brand and report type, then loads page 0; a
     * null date would fail at getTime().
     */
    private void setListFiltersAndLoad(Date startDate, Date endDate, String names, String reportType) {
        filters = new FieldFilter[4];
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("brandNames", names);
        filters[3] = FieldFilter.eq("reportType", reportType);
        loadListPage(0);

    }

    /**
     * Page 0 with no rows means the report is empty; a later empty page means the end has been
     * reached. Both use the task's own message when it has one.
     */
    private void showEmptyToast(AsyncTaskResult result, int pageNo) {
        if (pageNo == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    /**
     * Derives the net amount and the three ratios from the brand totals and fills the summary
     * views. For example, with 1000 approved and 200 prepaid, the net amount is 800. The cost
     * ratio is that 800 divided by the sale purity money, and the other two ratios divide the
     * prepaid and approved amounts by the same base.
     */
    private void fillSummary(BrandAnalysisVo brandVo) {
        BigDecimal netReturn = NumberUtils.subtract(brandVo.getApprovedFactoryFeeMoney(), brandVo.getPrepayFeeMoney());//厂家实收
        BigDecimal prepayRatio = NumberUtils.divide(brandVo.getPrepayFeeMoney(), brandVo.getSalePurityMoney());//垫付比
        BigDecimal expenseRatio = NumberUtils.divide(brandVo.getApprovedFactoryFeeMoney(), brandVo.getSalePurityMoney());//总费用比
        BigDecimal costRatio = NumberUtils.divide(netReturn, brandVo.getSalePurityMoney());//费用率

        currentBalanceText.setText(formatAmountSpan(brandVo.getSalePurityMoney()));
        aggregateCostsText.setText(formatAmountSpan(brandVo.getApprovedFactoryFeeMoney()));//总费用
        notReceivedText.setText(formatAmountSpan( brandVo.getUnFinishedFactoryFeeMoney()));//存入尚未收取的费用
        unauditedText.setText(formatAmountSpan( brandVo.getPaidFactoryFeeMoney()));//账目待审核费用
        reimbursedText.setText(formatAmountSpan( brandVo.getPrepayFeeMoney()));//垫付费用
        netChargeText.setText(formatAmountSpan( netReturn));//厂家实收
        actingMatFeeRatioText.setText(NumberFormatUtils.formatToGroupDecimal(prepayRatio) + "%");
        netExpenseRatioText.setText(NumberFormatUtils.formatToGroupDecimal(expenseRatio) + "%");
        costRatioText.setText(NumberFormatUtils.formatToGroupDecimal(costRatio) + "%");
    }

    /**
     * Formats the amount as an integer string for the summary views and the list rows.
     */
    private SpannableStringBuilder formatAmountSpan(BigDecimal amount){
        String currentBalanceStr = NumberFormatUtils.formatToInteger(amount);
        SpannableStringBuilder currentBalanceSpan = new SpannableStringBuilder(currentBalanceStr);
        // When the formatted text carries the ten_thousand unit, only the last character is shrunk
        // to text_small. This relies on the unit being the final character.
        if (currentBalanceStr.contains(getString(R.string.ten_thousand))) {
            currentBalanceSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small))
                    , currentBalanceSpan.length() - 1, currentBalanceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return currentBalanceSpan;
    }
    /**
     * Each error manager covers its own area, the summary block or the list, so a failure in one
     * load leaves the other area visible.
     */
    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_brand_dialysis_cost);
        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        listLoadErrorManager = new LoadErrorViewManager(getActivity(), view, listView);
        findSummaryViews(view);
        // The adapter must exist before the list's listeners can trigger a load whose callback
        // fills it.
        initAdapter();
        initListView();

    }

    private void findSummaryViews(View view) {
        aggregateCostsText = (TextView) view.findViewById(R.id.txt_aggregate_costs);
        notReceivedText = (TextView) view.findViewById(R.id.txt_in_has_not_received);
        unauditedText = (TextView) view.findViewById(R.id.txt_account_has_not_been_audited);
        reimbursedText = (TextView) view.findViewById(R.id.txt_reimbursed_expenses);
        netChargeText = (TextView) view.findViewById(R.id.txt_net_charge_amount);
        actingMatFeeRatioText = (TextView) view.findViewById(R.id.txt_acting_mat_fee_ratio);
        netExpenseRatioText = (TextView) view.findViewById(R.id.txt_net_expense_ratio);
        costRatioText = (TextView) view.findViewById(R.id.txt_cost_ratio);
        currentBalanceText = (TextView) view.findViewById(R.id.txt_current_balance_money);
    }

    /**
     * Requests one list page and merges the result into the adapter. Page 0 replaces the rows and
     * later pages append to them.
     */
    private void loadListPage(final int page) {
        // Pull-up and the last-item listener can both fire for the same page, and this drops the
        // second request. Page 0 is never blocked, so a refresh always goes through.
        if (page != 0 && page == loadingPage) {
            return;
        }
        // Marks the page as in flight until its callback runs.
        loadingPage = page;
        LoadBrandAnalysisReportListsAsyncTask task = new LoadBrandAnalysisReportListsAsyncTask(getActivity(), page, ReportType_FactoryFee, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult result) {
                // The callback may arrive after the fragment is detached, when getActivity and the
                // views are no longer usable.
                if (!isAdded()) {
                    return;
                }
                // Clears the marker only if no newer page request has replaced it.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            feeReportVos = result.getFeeReportVos();
                            if (CollectionUtils.isEmpty(feeReportVos)) {
                                showEmptyToast(result, page);
                                // An empty first page clears old rows so a refresh does not leave
                                // stale data on screen.
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(feeReportVos);
                                    pageNo = 1;
                                } else {
                                    adapter.addItems(feeReportVos);
                                    pageNo++;
                                }
                            }
                            // The list error view is hidden only when rows arrived; an empty
                            // result leaves any earlier error view in place.
                            if (CollectionUtils.isNotEmpty(feeReportVos)){
                                listLoadErrorManager.hide();
                            }
                            break;
                        default:
                            // Failures on later pages only produce the handler's message, and the
                            // error view appears only for page 0, so rows already shown stay
                            // visible.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (page == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(),result, R.string.loading_fail));
                }
                // Runs for every outcome, so the pull indicator and loading dialog never stay
                // open.
                listView.onRefreshComplete();
                dismissLoading();
            }
            public void showLoadError(String message) {
                listLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadListPage(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Arguments mStartDate and mEndDate must be Date values. They are widened to the first and
     * last second of their days so that whole days are included.
     */
    private void initData() {
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date)getArguments().getSerializable("mEndDate"));
        brandName = getArguments().getString("mBrandName");
        // The summary load starts first. Because setListFiltersAndLoad builds a fresh array, the
        // summary task's filters are not changed by the list setup.
        setmParame(startDate, endDate, brandName,ReportType);
        setListFiltersAndLoad(startDate, endDate, brandName, ReportType_FactoryFee);
    }

    private void initListView() {
        // BOTH allows pull-down (reload page 0) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row loads the next page the same way a pull-up does.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadListPage(pageNo);
            }
        });
    }

    private void initAdapter() {
        // Each row shows the fee name, its amount formatted like the summary amounts, and its fee
        // rate followed by a percent sign.
        adapter = new CommonAdapter<FeeReportVo>(getActivity(), R.layout.item_customer_analysis_cost) {
            @Override
            public void convert(int position, ViewHolder holder, FeeReportVo feeReportVo) {
                holder.setText(R.id.txt_code_account, feeReportVo.getName());
                holder.setText(R.id.txt_cost_amount, formatAmountSpan(feeReportVo.getFeeMoney()));
                holder.setText(R.id.txt_cost_of, feeReportVo.getFeeRate()+"%");

            }
        };
        listView.setAdapter(adapter);
    }
    /**
     * Pull-down restarts at page 0; pull-up asks for pageNo, the first page not yet loaded.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadListPage(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadListPage(pageNo);
        }
    };
    /**
     * Loads the brand totals for the current filters. On a retry, the filters field is read again
     * at that time.
     */
    private void loadSummary() {
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisReportAsyncTask = new LoadBrandAnalysisReportAsyncTask(
                getActivity(), filters, null);
        loadBrandAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            brandAnalysisVo = result.getBrandAnalysisVo();
                            // A successful status with no totals object counts as a load failure,
                            // so the summary block shows the error view instead of staying blank.
                            if (null != brandAnalysisVo) {
                                fillSummary(brandAnalysisVo);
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
                    // A null result shows both the error view and a long toast with the
                    // loading_fail text.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(),result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));

                }
                dismissLoading();
            }

            // The retry button reloads only the summary; the list keeps its own retry path.
            private void showLoadError(String message) {
                countLoadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadSummary();
                    }
                });
            }
        });
        loadBrandAnalysisReportAsyncTask.execute();
    }

    /**
     * Builds the summary query from the range, brand and report type, then starts the summary
     * load.
     */
    private void setmParame(Date startDate, Date endDate, String name, String reportType) {
        filters = new FieldFilter[4];
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("brandNames", name);
        filters[3] = FieldFilter.eq("reportType", reportType);
        loadSummary();

    }

    /**
     * The views must be initialized before initData, because the loads it starts will later fill
     * those views and the adapter in their callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_dialysis_promotion,container,false);
        initViews(view);
        initData();
        return view;
    }
}
