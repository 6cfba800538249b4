/*
 * Shows a salesman's growth report as a list of periods with quantity, receivable money and a
 * period-over-period ratio. onCreateView binds the views, then initData reads the dates and
 * salesman id from the arguments, builds four query filters and starts the report task, and only
 * then sets up the adapter and list listeners. Every reload, whether from pulling, reaching the
 * last row or tapping the error view, reruns the same task with the stored filters. On success the
 * ring ratios are recomputed into a list indexed like the rows, and the adapter reads that list by
 * position when binding each row.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadSalemanAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 增长分析
 */
public class StaffAnalysisGrowUpFragment extends BaseActivity.BaseFragment {

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    private FieldFilter[] fieldFilters;
    private Date startDate;
    private Date endDate;
    private String salemanId;
    /**
     * Rows from the last successful load; may be null, which the success branch checks before
     * computing ratios.
     */
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseVos;
    private String ReportType_GrowUp = "growUp";
    /**
     * Ratio per row in percent with two decimals, index-aligned with categoryAnalyseVos, where
     * entry 0 is a 0 placeholder. calculateRingRatios only appends, so the reload paths clear this
     * list first.
     */
    private List<BigDecimal> ringRatios = new ArrayList<>();

    /**
     * The parameters shadow the fields of the same names. The dates arrive already trimmed to day
     * bounds by initData and are sent as epoch milliseconds, start as a lower bound and end as an
     * upper bound.
     */
    private void applyFilters(Date startDate, Date endDate, String salemanId, String reportType) {
        this.fieldFilters = new FieldFilter[4];
        // This fragment's own filters, built like LoadSalemanAnalysisReportListsAsyncTask's shared
        // static ones, so another screen setting those cannot change what this fragment's task or
        // retry sends.
        this.fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        this.fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        this.fieldFilters[2] = FieldFilter.eq("salemanId", salemanId);//业务员id
        this.fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        //每进一个fragment重新赋值，防止数据重叠
        ringRatios.removeAll(ringRatios);
        loadData();
    }

    private void initViews(View view) {
        this.listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_grow_up);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    private void initData() {
        //初始化查询过滤
        Date startDate = (Date) getArguments().getSerializable("mStartDate");
        // The start date moves to the first second of its day and the end date to the last second,
        // so both whole days are covered.
        this.startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
        Date endDate = (Date) getArguments().getSerializable("mEndDate");
        this.endDate = DateUtils.getLastSecondOfTheDay(endDate);
        this.salemanId = getArguments().getString("mSalemanId");
        // Starts the first load. The callback uses the list and the error-view manager that
        // initViews creates, so initViews must run first.
        applyFilters(this.startDate, this.endDate, this.salemanId, this.ReportType_GrowUp);
        initAdapter();
        initListView();
    }

    private void initListView() {
        // Both pull directions are enabled, but the listener below handles them identically.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row reruns the same request rather than fetching another page, because
        // loadData always builds the task with the same arguments.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                //每进一个fragment重新赋值，防止数据重叠
                ringRatios.removeAll(ringRatios);
                loadData();
            }
        });
    }

    // Pull to refresh listener.
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            //每进一个fragment重新赋值，防止数据重叠
            ringRatios.removeAll(ringRatios);
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            //每进一个fragment重新赋值，防止数据重叠
            ringRatios.removeAll(ringRatios);
            loadData();
        }
    };

    private void initAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_category_analyse) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo item) {
                holder.setText(R.id.tv_period, item.getPeriod());
                holder.setText(R.id.tv_total_luqty, item.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, item.getReceivableMoney());
                //环比：第n期应收款-第n-1期应收款/abs|第n-1期应收款|（n为次数，x为比率，100%^100保留两位小数）
                if (NumberUtils.isNotZero(item.getReceivableMoney())) {
                    // Row 0 has no previous period, so it always shows a dash, and so do rows
                    // whose receivable money is zero.
                    if (position == 0) {//第一个位置的环比为空
                        holder.setText(R.id.tv_ring_ratio, "-");
                    } else {
                        holder.setText(R.id.tv_ring_ratio, "-");
                        // Every pass reads the same entry at this row's position, so the outcome
                        // equals a single lookup. An empty ratio list leaves the dash set above,
                        // and a ratio of exactly zero also shows a dash rather than 0.00%.
                        for (int i = 0; i < ringRatios.size(); i++) {
                            if (NumberUtils.isNotZero(ringRatios.get(position))) {
                                holder.setText(R.id.tv_ring_ratio, ringRatios.get(position) + getString(R.string.per_cent));
                            } else {
                                holder.setText(R.id.tv_ring_ratio, "-");
                            }
                        }
                    }
                } else {
                    holder.setText(R.id.tv_ring_ratio, "-");
                }
            }
        };
        listView.setAdapter(adapter);
    }

    private void loadData(){
        showLoading();
        // Built with the report type and this fragment's filter array each time, so reloads and
        // retries send identical queries.
        LoadSalemanAnalysisReportListsAsyncTask task = new LoadSalemanAnalysisReportListsAsyncTask(getActivity(), 0, this.ReportType_GrowUp, this.fieldFilters,null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
                // A fragment that is no longer attached gets no UI updates at all, not even the
                // loading dismissal.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            categoryAnalyseVos = result.getCategoryAnalyseGrowUpVos();
                            //计算环比
                            if (categoryAnalyseVos != null) {
                                calculateRingRatios();
                            }
                            // An empty or null list clears the adapter by passing null. The error
                            // view is hidden only when rows arrived; otherwise it keeps its
                            // current state.
                            if (CollectionUtils.isEmpty(categoryAnalyseVos)) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            } else {
                                adapter.notifyDataSetChanged(categoryAnalyseVos);
                            }
                            if (CollectionUtils.isNotEmpty(categoryAnalyseVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Non-success results go to the shared handler with an ErrorCallback
                            // whose loadError shows the retry view with the message.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result carries no status, so the toast falls back to the loading_fail
                    // string.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Refresh completion and the loading dismissal run for every outcome of an attached
                // fragment, including null and error results.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message){
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
        task.execute();
    }

    //计算环比：第n期应收款-第n-1期应收款/abs|第n-1期应收款|（n为次数，x为比率，100%^100保留两位小数）
    private void calculateRingRatios() {
        //第一个位置的环比为空
        ringRatios.add(BigDecimal.valueOf(0));
        // Ratio i compares row i with row i-1 as (current - previous) / |previous| * 100, rounded
        // half-up to two places. For example, previous 200 and current 250 give 50 / 200 = 0.25,
        // times 100 = 25, stored as 25.00. Previous -200 and current -100 give 100 / 200, so
        // 50.00.
        for (int i = 1; i < categoryAnalyseVos.size(); i++) {
            BigDecimal absBigDecimal = categoryAnalyseVos.get(i - 1).getReceivableMoney().abs();
            BigDecimal subtractBigDecimal = NumberUtils.subtract(categoryAnalyseVos.get(i).getReceivableMoney(), categoryAnalyseVos.get(i - 1).getReceivableMoney());
            BigDecimal divideBigDecimal = NumberUtils.divide(subtractBigDecimal, absBigDecimal);
            BigDecimal multiplyBigDecimal = divideBigDecimal.multiply(new BigDecimal(100));
           // Rebuilt from its string form before rounding; the value itself is unchanged.
           BigDecimal bigDecimal=new BigDecimal(String.valueOf(multiplyBigDecimal));
            BigDecimal setScale = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            ringRatios.add(setScale);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_staff_analysis_grow_up, container, false);
        // Views must be bound before initData, which starts the load and then attaches the adapter
        // and listeners.
        initViews(rootView);
        initData();
        return rootView;
    }
}
