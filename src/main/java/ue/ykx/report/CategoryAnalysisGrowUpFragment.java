/*
 * Shows a category's growth report as a list of periods. Each period has a total quantity, a
 * receivable money amount and a ring ratio, the percentage change in receivable money from the
 * period before. onCreateView binds the list; initData then builds four filters from the fragment
 * arguments and starts the load, and only after that creates the adapter and wires up the list. A
 * successful load that returns a list appends ratios to ringRatios, which the adapter reads by row
 * position. Pulling down, pulling up and reaching the last row clear ringRatios and rerun the same
 * query.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 品类分析
 * <p/>
 * 成长
 */
public class CategoryAnalysisGrowUpFragment extends BaseActivity.BaseFragment {
    /**
     * Passed both to the task constructor and as the reportType filter value.
     */
    private String ReportType_GrowUp = "growUp";

    private PullToRefreshSwipeMenuListView listView;

    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    private List<CategoryAnalyseGrowUpVo> growUpVos;

    private Date startDate;
    private Date endDate;
    private FieldFilter[] fieldFilters;
    private String categoryName;

    /**
     * Index i holds the change from row i-1 to row i, and index 0 is a zero placeholder.
     * computeRingRatios only appends, so the list must be emptied before each reload or the
     * indexes would point at old values.
     */
    private List<BigDecimal> ringRatios = new ArrayList<>();

    /**
     * Both directions reload the whole report rather than fetching a next page, since the same
     * filters and task arguments are used every time.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // removeAll called with the list itself removes every element, the same as clear().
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
     * Builds this fragment's own filters, like the task class's shared static ones, so another
     * screen setting those cannot change what this fragment sends. It then clears the old ratios
     * and starts the load.
     */
    private void applyFilters(final Date startDate, final Date endDate, final String categoryName, final String reportType) {
        // A fresh array, so a task already running keeps the filters it was created with.
        this.fieldFilters = new FieldFilter[4];

        // Both bounds are inclusive epoch milliseconds; initData has already moved them to the
        // first and last second of their days.
        this.fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        this.fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        this.fieldFilters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
        this.fieldFilters[3] = FieldFilter.eq("reportType", reportType);
        ringRatios.removeAll(ringRatios);
        // This load's callback uses adapter and listView, which initData creates only after this
        // method returns. It therefore relies on the callback arriving after initData has
        // finished.
        loadData();
    }

    private void initViews(View view) {
        this.listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_grow_up);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    /**
     * Requires Date arguments under mStartDate and mEndDate and the category name under mId. A
     * start of 15:30 becomes 00:00:00 of that day, and the end becomes 23:59:59 of its day.
     */
    private void initData() {
        Calendar first = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate"));
        startDate = first.getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        categoryName = getArguments().getString("mId");
        applyFilters(startDate, endDate, categoryName, ReportType_GrowUp);
        createAdapter();
        initListView();
    }

    private void initListView() {
        // BOTH enables pull-down and pull-up, and each of them runs refreshListener's reload.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setShowBackTop(true);
        this.listView.setOnRefreshListener(refreshListener);
        // Reaching the last row reloads the same report again instead of appending more rows.
        this.listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                ringRatios.removeAll(ringRatios);
                loadData();
            }
        });
        this.listView.setAdapter(adapter);
    }

    private void createAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_category_analyse) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo vo) {
                holder.setText(R.id.tv_period, vo.getPeriod());
                holder.setText(R.id.tv_total_luqty, vo.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, vo.getReceivableMoney());
                if (NumberUtils.isNotZero(vo.getReceivableMoney())) {
                    if (position == 0) {
                        holder.setText(R.id.tv_ring_ratio, "-");
                    } else {
                        holder.setText(R.id.tv_ring_ratio, "-");
                        for (int i = 0; i < ringRatios.size(); i++) {
                            // Reads the ratio for this row's position, so ringRatios must be
                            // filled for the current rows before the adapter shows them.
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

    }

    /**
     * 计算环比:(本期–上期)/abs(上期)
     */
    private void computeRingRatios() {
        // Placeholder for the first period, which has no earlier period; it keeps each ratio's
        // index equal to its row position.
        ringRatios.add(BigDecimal.valueOf(0L));
        for (int i = 1; i < growUpVos.size(); i++) {
            // Dividing by the absolute value of the earlier amount keeps the sign meaning rise or
            // fall: going from -200 to -100 gives 100 / 200 × 100 = +50.
            BigDecimal lastMonthReceivableMoney = growUpVos.get(i - 1).getReceivableMoney().abs();
            BigDecimal subtractReceivableMoney = NumberUtils.subtract(growUpVos.get(i).getReceivableMoney(), growUpVos.get(i - 1).getReceivableMoney());
            // Example: going from 200 to 250 gives (250 - 200) / 200 × 100 = 25.
            BigDecimal ringRatio = NumberUtils.divide(subtractReceivableMoney, lastMonthReceivableMoney).multiply(new BigDecimal(100));
            // Rounded half-up to two places, so 33.335 becomes 33.34 and 25 becomes 25.00.
            BigDecimal num = new BigDecimal(String.valueOf(ringRatio)).setScale(2, BigDecimal.ROUND_HALF_UP);

            ringRatios.add(num);
        }
    }


    private void loadData() {

        showLoading();

        // Uses this fragment's own filters, as they stand when the task is created.
        LoadCategoryAnalysisReportListsAsyncTask task = new LoadCategoryAnalysisReportListsAsyncTask(getActivity(), 0, ReportType_GrowUp, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                // Stops a callback that arrives after the fragment is detached from touching views
                // or application resources; the loading and refresh indicators are then left as
                // they are.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            growUpVos = result.getCategoryAnalyseGrowUpVos();
                            // Runs before the empty check, only when a list was returned.
                            if (growUpVos != null) {
                                computeRingRatios();
                            }

                            // An empty or missing list clears the adapter by passing null.
                            if (CollectionUtils.isEmpty(growUpVos)) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            } else {
                                adapter.notifyDataSetChanged(growUpVos);
                            }

                            // The error view is hidden only when rows came back, so an error shown
                            // earlier stays up over an empty result.
                            if (CollectionUtils.isNotEmpty(growUpVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Failure statuses are handed to AsyncTaskUtils, whose error callback
                            // shows the error view with a retry action.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // When there is no result at all, only a toast is shown, with loading_fail as
                    // the fallback text.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }

                // Runs on every path of an attached fragment so the pull-to-refresh indicator
                // always stops.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry action reruns loadData with the current filters.
            public void showLoadError(String message) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_analysis_grow_up, container, false);
        // Views must be bound before initData starts the load, since its callback uses listView
        // and loadErrorViewManager.
        initViews(view);
        initData();
        return view;
    }
}
