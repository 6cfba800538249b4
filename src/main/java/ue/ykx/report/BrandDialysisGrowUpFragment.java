/*
 * Shows a brand's sales period by period for a date range taken from the fragment arguments, with
 * each period's percentage change in receivable money against the period before. onCreateView
 * binds the list view, then initData builds the filters and starts the first load before the
 * adapter and pull listeners are attached. The task callback then fills the adapter. Pulls,
 * reaching the last row and error retries all rerun loadData with the same stored filters. The
 * initial load, pulls and last-row reloads first empty ringRatios, because computeRingRatios
 * appends one ratio per row and the adapter reads them by row position.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 品牌透视－增长率
 *
 */
public class BrandDialysisGrowUpFragment extends BaseActivity.BaseFragment {

    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Used twice on each load: passed to the task constructor and sent as the reportType filter
     * value.
     */
    private String ReportType_GrowUp= "growUp";;
    /**
     * Rows from the latest successful load; a null or empty list clears the shown rows.
     */
    private List<CategoryAnalyseGrowUpVo> growUpVos;
    /**
     * Parallel to growUpVos: index i holds row i's change against row i-1, and index 0 holds a
     * placeholder 0. If it is not emptied before a reload, new ratios are appended after the old
     * ones and the adapter's position lookups read stale values.
     */
    private List<BigDecimal> ringRatios = new ArrayList<>();
    /**
     * Set only by applyFilters; loadData and the error retry reuse it as it is.
     */
    private FieldFilter[] filters;
    private Date startDate;
    private Date endDate;
    private String brandName;

    private void applyFilters(Date startDate, Date endDate, String brandName,
                              String reportType ){
        // This fragment's own filters, built like the task class's shared static ones, so another
        // screen setting those cannot change what this fragment's task or retry sends.
        filters = new FieldFilter[4];
        // Dates are sent as millisecond timestamps from Date.getTime().
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("brandNames", brandName);
        filters[3] = FieldFilter.eq("reportType", reportType);
        // Calling removeAll with the list itself empties it, so the ratios from the load that
        // follows start at index 0.
        ringRatios.removeAll(ringRatios);
        loadData();
    }


    private void initViews(View viewRoot) {
        // This has to be set before initData runs, because initAdapter and initListView use it.
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) viewRoot.findViewById(R.id.lv_grow_up);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), viewRoot, pullToRefreshListView);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Per the helpers' names, the start moves to the first second of its day and the end to
        // the last second of its day, so both boundary days are covered whole.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        brandName = getArguments().getString("mBrandName");
        // The load starts here, before initAdapter. Its callback uses the adapter, which is set a
        // few steps later in this same onCreateView call.
        applyFilters(startDate,endDate,brandName,ReportType_GrowUp);
        initAdapter();
        initListView();
    }

    private void initListView() {
        // BOTH lets a pull from either end reload. Neither direction pages; both rerun the same
        // query.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Reaching the last row reloads the whole list rather than fetching more
                        // rows.
                        showLoading();
                        ringRatios.removeAll(ringRatios);
                        loadData();
                    }
                });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_category_analyse) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo vo) {
                holder.setText(R.id.tv_period, vo.getPeriod());
                holder.setText(R.id.tv_total_luqty, vo.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, vo.getReceivableMoney());

                // A row with zero receivable money shows "-". Position 0 also shows "-", because
                // it has no earlier period.
                if (NumberUtils.isNotZero(vo.getReceivableMoney())) {
                    if (position == 0) {
                        holder.setText(R.id.tv_ring_ratio, "-");
                    } else {
                        holder.setText(R.id.tv_ring_ratio, "-");
                        // Each pass sets text from ringRatios.get(position), so only that one
                        // entry decides the result, and a zero change shows "-". If ringRatios is
                        // empty the body never runs and "-" stays. Example: a ratio of 25.00 is
                        // shown as 25.00 followed by the per_cent string.
                        for (int i=0; i<ringRatios.size(); i++) {
                            if (NumberUtils.isNotZero(ringRatios.get(position))) {
                                holder.setText(R.id.tv_ring_ratio, String.valueOf(ringRatios.get(position)) + getString(R.string.per_cent));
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
        pullToRefreshListView.setAdapter(adapter);
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Both pull directions empty the ratios and reload the full list.
                    showLoading();
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    showLoading();
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }
            };

    /**
     * 加载数据
     */
    private void loadData() {
        LoadBrandAnalysisReportListsAsyncTask loadBrandAnalysisReportListsAsyncTask = new LoadBrandAnalysisReportListsAsyncTask(
                getActivity(), 0, ReportType_GrowUp,
                filters, null);
        loadBrandAnalysisReportListsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult result) {
                // Skips all view work when the response arrives after the fragment has been
                // detached.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            growUpVos = result.getCategoryAnalyseGrowUpVos();
                            if (growUpVos != null) {
                                // Ratios are computed before the adapter is notified, because
                                // convert reads them by position.
                                computeRingRatios();
                            }

                            if (CollectionUtils.isEmpty(growUpVos)) {
                                // A null or empty result clears the shown rows.
                                adapter.notifyDataSetChanged(null);
                                pullToRefreshListView.onRefreshComplete();

                            } else {
                                adapter.notifyDataSetChanged(growUpVos);
                            }
                            // The error view is hidden only when rows arrived; a successful but
                            // empty result leaves it as it was.
                            if(CollectionUtils.isNotEmpty(growUpVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Non-success statuses go to AsyncTaskUtils, which reports through the
                            // callback below to show the error view.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }

                } else {
                    // A null result gets a toast, with loading_fail as the fallback text.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // This runs on every path of an attached fragment, so the refresh indicator and
                // loading dialog never stay up after a response.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                // Retry reloads with the same stored filters.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
        loadBrandAnalysisReportListsAsyncTask.execute();
    }

    /**
     * 计算环比率（（本期应收金额-上期应收金额）/上期应收金额绝对值×100，保留两位小数）
     */
    private void computeRingRatios() {
        // Index 0 has no earlier period; the 0 keeps the indices lined up with growUpVos.
        ringRatios.add(BigDecimal.valueOf(0));
        for (int i=1; i<growUpVos.size(); i++) {
            // The divisor is the absolute previous amount, so the sign shows the direction even
            // when amounts are negative. Example: previous 200 and current 250 give
            // (250-200)/200*100 = 25.00; previous -200 and current -100 give (-100+200)/200*100 =
            // 50.00.
            BigDecimal lastItem = growUpVos.get(i-1).getReceivableMoney().abs();
            BigDecimal ringRatio = (NumberUtils.divide(NumberUtils.subtract(growUpVos.get(i).getReceivableMoney(), growUpVos.get(i-1).getReceivableMoney()), lastItem))
                    .multiply(new BigDecimal(100));
            // Rounded half up to two decimals for display, so 12.345 becomes 12.35.
            BigDecimal result = new BigDecimal(String.valueOf(ringRatio)).setScale(2, BigDecimal.ROUND_HALF_UP);
            ringRatios.add(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before initData, whose adapter and listener setup use the list view.
        View view = inflater.inflate(R.layout.fragment_brand_dialysis_grow_up, container, false);
        initViews(view);
        initData();
        return view;
    }
}
