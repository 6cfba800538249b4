/*
 * Lists one goods item's growth trend by period: each row's quantity and receivable money, plus a
 * ring ratio against the previous row. onCreateView binds the list and error view. Then initData
 * widens the date range, builds the request filters (which starts the first load), and sets up the
 * adapter and pull-to-refresh list. applyFilters and each list gesture clear ringRatios before
 * loading. When the result arrives, calculateRingRatios fills that list in step with the returned
 * rows, and the adapter reads it by row position.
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
import ue.core.report.asynctask.LoadGoodsAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 商品运营分析——增长趋势Fragment
 */
public class GoodsAnalysisGrowUpFragment extends BaseActivity.BaseFragment {

    /**
     * Built once by applyFilters and reused by every loadList call, including refreshes and
     * retries.
     */
    private FieldFilter[] fieldFilters;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    /**
     * Rows from the latest successful load; calculateRingRatios reads them and the adapter
     * receives the same list.
     */
    private List<CategoryAnalyseGrowUpVo> analyseVos;
    /**
     * Sent both as the reportType filter and as a task constructor argument.
     */
    private String ReportType_GrowUp = "growUp";
    private String goodsId;

    private Date startDate;
    private Date endDate;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * 环比比例
     */
    private List<BigDecimal> ringRatios = new ArrayList<>();

    /**
     * 设置请求参数
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @param goodsId   商品编号
     * @param type      查询类型
     */
    private void applyFilters(Date startDate, Date endDate, String goodsId, String type) {
        // This fragment's own filters, built like the task class's shared static ones, so another
        // screen setting those cannot change what this fragment sends.
        fieldFilters = new FieldFilter[4];
        // Dates are sent as epoch milliseconds: the start as a lower bound, the end as an upper
        // bound.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsId", goodsId);
        fieldFilters[3] = FieldFilter.eq("reportType", type);
        // removeAll with the list itself empties it. calculateRingRatios only appends, so without
        // this a reload would leave old ratios in front and shift every row's ratio.
        ringRatios.removeAll(ringRatios);
        loadList();
    }

    /**
     * 初始化控件
     *
     * @param view 根视图
     */
    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_grow_up);
        // Must exist before any load callback: failures show it and non-empty successes hide it.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    private void initData() {
        // Start and end are widened to the first and last second of their days, so a one-day range
        // covers that whole day.
        startDate = (Date) getArguments().getSerializable("mStartDate");
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();

        endDate = (Date) getArguments().getSerializable("mEndDate");
        endDate = DateUtils.getLastSecondOfTheDay(endDate);

        goodsId = getArguments().getString("mId");
        this.applyFilters(startDate, endDate, goodsId, ReportType_GrowUp);

        // The adapter is created before initListView, which hands it to the list with setAdapter.
        initAdapter();
        initListView();
    }

    private void initListView() {
        // BOTH enables the pull-down and pull-up gestures; both are handled by refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row clears the ratios and reloads with the same filters, like the
        // refresh gestures do.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                ringRatios.removeAll(ringRatios);
                loadList();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 初始化刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Both gestures do the same thing: show loading, clear ringRatios so the new result
            // starts at index 0, and reload.
            showLoading();
            ringRatios.removeAll(ringRatios);
            loadList();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            ringRatios.removeAll(ringRatios);
            loadList();
        }

    };


    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        this.adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(),
                R.layout.item_category_analyse) {
            @Override
            public void convert(final int position, ViewHolder holder, CategoryAnalyseGrowUpVo item) {
                holder.setText(R.id.tv_period, item.getPeriod());
                holder.setText(R.id.tv_total_luqty, item.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, item.getReceivableMoney());
                // Every branch writes tv_ring_ratio, so a recycled row never keeps another row's
                // ratio. A dash appears for the first row, when the row's receivable money is
                // zero, or when its ratio is zero. Otherwise the row shows
                // ringRatios.get(position) followed by the R.string.per_cent text, such as 25.00
                // and that text.
                if (NumberUtils.isNotZero(item.getReceivableMoney())) {
                    if (position == 0) {
                        holder.setText(R.id.tv_ring_ratio, "-");
                    } else {
                        // The dash is written first so it stays when ringRatios is empty and the
                        // loop does not run. Each pass reads the entry at position, so ringRatios
                        // needs an entry for every displayed row.
                        holder.setText(R.id.tv_ring_ratio, "-");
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
    }

    /**
     * 计算环比比例
     */
    private void calculateRingRatios() {

        // Index 0 gets a zero placeholder so entry i belongs to row i. This method only appends,
        // so callers clear the list first.
        ringRatios.add(BigDecimal.valueOf(0));
        for (int i = 1; i < analyseVos.size(); i++) {
            // Each ratio is (current - previous) / |previous| * 100. For example, previous 200 and
            // current 250 give 50 / 200 = 0.25, then 25, then 25.00. The absolute divisor keeps a
            // positive sign for growth among negative amounts: previous -200 and current -100 give
            // 100 / 200, which becomes 50.00.
            BigDecimal divisor = analyseVos.get(i - 1).getReceivableMoney().abs();
            BigDecimal dividend = NumberUtils.subtract(analyseVos.get(i).getReceivableMoney(), analyseVos.get(i - 1).getReceivableMoney());
            BigDecimal d = NumberUtils.divide(dividend, divisor).multiply(new BigDecimal(100));
            // Rounds to two decimals, half up, for example 12.3456 becomes 12.35.
            d = new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP);
            ringRatios.add(d);
        }
    }


    private void loadList() {
        showLoading();
        LoadGoodsAnalysisReportListsAsyncTask task = new LoadGoodsAnalysisReportListsAsyncTask(getActivity(), 0, ReportType_GrowUp, fieldFilters, null);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult asyncTaskResult) {
                // If the callback arrives after the fragment is detached, it returns before
                // touching any view or adapter, and the indicators are left as they are.
                if (!isAdded()) {
                    return;
                }

                // A null result skips status handling and only shows a toast, with
                // R.string.loading_fail as the fallback message.
                if (asyncTaskResult != null) {

                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            analyseVos = asyncTaskResult.getCategoryAnalyseGrowUpVos();
                            // Ratios are computed only for a non-null list, and before the adapter
                            // is notified, so its rows can read them.
                            if (analyseVos != null) {
                                calculateRingRatios();
                            }

                            // An empty or null result passes null to the adapter and ends the
                            // refresh. The error view is hidden only for a non-empty result, so an
                            // error view already showing stays visible after an empty success.
                            if (CollectionUtils.isEmpty(analyseVos)) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            } else {
                                adapter.notifyDataSetChanged(analyseVos);
                            }
                            if (CollectionUtils.isNotEmpty(analyseVos)) {
                                loadErrorViewManager.hide();
                            }

                            break;
                        default:
                            // The failure message from AsyncTaskUtils reaches the error view
                            // through showLoadError.
                            AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }

                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }

                // The refresh indicator and the loading indicator are closed for every outcome of
                // an attached fragment.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The error view's retry shows loading and calls loadList again with the current
            // fieldFilters.
            public void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadList();
                    }
                });
            }
        });
        task.execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before initData, because initData starts the load whose callback uses
        // the list and the error view.
        final View view = inflater.inflate(R.layout.fragment_goods_analysis_grow_up, container, false);
        this.initViews(view);
        this.initData();
        return view;
    }


}
