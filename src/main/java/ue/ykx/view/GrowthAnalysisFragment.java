/*
 * Shows a period-by-period report of quantity and receivable money in a pull-to-refresh list, with
 * each row's percent change against the row before it. Date range, brand, category and goods id
 * are kept in fields. setmParame turns them into a FieldFilter array, clears the stored ratios and
 * calls loadData. loadData runs the report task and, on success, fills growUpVos, computes
 * ringRatios and hands the list to the adapter. EventBus events carrying new criteria update the
 * fields and go through setmParame, while pull gestures, reaching the last item and the error
 * view's retry all call loadData again with the current filters.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseGrowUpReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseGrowUpReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MyEvent;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

public class GrowthAnalysisFragment extends BaseActivity.BaseFragment {

    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager errorViewManager;
    private ScreenManager screenManager;
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    /**
     * Rebuilt whole by setmParame on each criteria change; loadData reads it at call time, so
     * retries and refreshes reuse the last criteria.
     */
    private FieldFilter[] filters;
    /**
     * Rows of the last successful load, set to whatever the task returned, including null.
     */
    private List<CategoryAnalyseGrowUpVo> growUpVos;
    /**
     * Percent change per row, index i matching growUpVos index i; calculateRingRatios only
     * appends, so the refresh, last-item and setmParame paths clear it before loading.
     */
    private List<BigDecimal> ringRatios = new ArrayList<>();
    /**
     * Start and end of the queried range, set to the current year in initViews and replaced by
     * events; sent to the task as epoch milliseconds.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Raw date text from the last event that carried one, parsed into startDate and endDate.
     */
    private String startTime;
    private String endTime;
    /**
     * Last non-empty brand, category and goods id from events; setmParame reads them to pick which
     * filters to send.
     */
    private String brandName;
    private String goodsCategoryName;
    private String goodsId;

    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_category_analysis_report);
        errorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
        // Default range is the whole current calendar year, from its first to its last second.
        startDate = DateUtils.getFirstSecondOfThisYear();
        endDate = DateUtils.getLastSecondOfThisYear();
        // With no brand, category or goods id this builds only the two date filters and starts a
        // load.
        setmParame(startDate, endDate, null, null, null);

        initAdapter();
        initListView();
    }

    private void initListView() {
        // BOTH lets a pull at either end fire refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                // Reaching the end reloads the same filtered list rather than fetching a further
                // page; the ratios are cleared because the reload appends new ones.
                ringRatios.removeAll(ringRatios);
                loadData();
            }
        });
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_category_analyse) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo item) {
                holder.setText(R.id.tv_period, item.getPeriod());
                holder.setText(R.id.tv_total_luqty, item.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, item.getReceivableMoney());
                // A row whose receivable money is zero shows "-" as its ratio.
                if (NumberUtils.isNotZero(item.getReceivableMoney())) {
                    // Row 0 has no earlier period, so it always shows "-".
                    if (position == 0) {
                        holder.setText(R.id.tv_ring_ratio, "-");
                    } else {
                        holder.setText(R.id.tv_ring_ratio, "-");
                        // Each pass reads the same ringRatios entry for this position, so the
                        // result is that entry with the percent string when it is non-zero and "-"
                        // otherwise; when ringRatios is empty the loop never runs and "-" stays.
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

    private void calculateRingRatios() {
        // Index 0 gets a zero placeholder so index i lines up with row i.
        ringRatios.add(BigDecimal.valueOf(0));
        for (int i = 1; i < growUpVos.size(); i++) {
            // Change is measured against the absolute previous amount so the sign shows direction
            // even when that amount is negative: previous -100, current -50 gives 50 / 100 = 0.5,
            // an increase.
            BigDecimal previousMoneyAbs = growUpVos.get(i - 1).getReceivableMoney().abs();
            BigDecimal divide = NumberUtils.divide(NumberUtils.subtract(growUpVos.get(i).getReceivableMoney(), growUpVos.get(i - 1).getReceivableMoney()), previousMoneyAbs);
            // Scaled to percent and rounded to two places half-up: previous 200, current 250 gives
            // 50 / 200 = 0.25, then 25.00.
            BigDecimal multiply = divide.multiply(new BigDecimal(100));
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(multiply)).setScale(2, BigDecimal.ROUND_HALF_UP);
            ringRatios.add(bigDecimal);
        }
    }

    private void loadData() {
        // Filters are read when this runs, so the task uses whatever setmParame last built.
        LoadCategoryAnalyseGrowUpReportAsyncTask task = new LoadCategoryAnalyseGrowUpReportAsyncTask(getApplication(), filters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseGrowUpReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalyseGrowUpReportAsyncTaskResult result) {
                // Results that arrive after the fragment is detached are dropped before any view
                // or resource is touched.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            growUpVos = result.getCategoryAnalyseGrowUpVos();
                            if (growUpVos != null) {
                                // Ratios are computed before the adapter is notified, since
                                // convert reads them by row position.
                                calculateRingRatios();
                            }
                            if (CollectionUtils.isEmpty(growUpVos)) {
                                // A null or empty list clears the adapter, and the error view is
                                // left as it is in that case.
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            } else {
                                adapter.notifyDataSetChanged(growUpVos);
                            }
                            if (CollectionUtils.isNotEmpty(growUpVos)) {
                                errorViewManager.hide();
                            }
                            break;
                        default:
                            // Other statuses go to AsyncTaskUtils with this error callback, whose
                            // loadError shows the error view with a retry.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String loadError) {
                                    showLoadError(loadError);
                                }
                            });
                    }
                } else {
                    // A null result gets a long toast built from the result and the loading_fail
                    // string.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result,
                            R.string.loading_fail));
                }
                // Runs after every outcome of an attached fragment, including a null result, so the
                // pull indicator and loading dialog never stay up.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String loadError) {
                // Tapping the error view shows the loading dialog and repeats the load with the
                // same filters.
                errorViewManager.show(loadError, new View.OnClickListener() {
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
        // Inflated without attaching; the fragment manager adds the returned view to container.
        View rootView = inflater.inflate(R.layout.fragment_growth_analysis, container, false);

        // initViews already starts a load through setmParame; this call starts another with the
        // same filters.
        initViews(rootView);
        loadData();

        // Registered after the views exist, because onPostingEvent reaches setmParame and
        // loadData, which use listView and adapter.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView; EventBus rejects registering a subscriber that
        // is already registered, so a recreated view needs this.
        EventBus.getDefault().unregister(this);
    }

    /**
     * POSTING delivers the event on the thread that posted it. Only non-null, non-empty fields
     * overwrite the stored values, so a brand, category or goods id stays in effect until a new
     * non-empty one arrives. A goods id drops the category, which would otherwise win over it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPostingEvent(MyEvent myEvent) {
        if (myEvent.getStartTime() != null && !"".equals(myEvent.getStartTime())) {
            startTime = myEvent.getStartTime();
            // The start moves to the first second of the given day and the end below to the last
            // second of its day, so both days are included whole.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(new Date(startTime)).getTime();
        }
        if (myEvent.getEndTime() != null && !"".equals(myEvent.getEndTime())) {
            endTime = myEvent.getEndTime();
            endDate = DateUtils.getLastSecondOfTheDay(new Date(endTime));
        }
        if (myEvent.getBrandName() != null && !"".equals(myEvent.getBrandName())) {
            brandName = myEvent.getBrandName();
        }
        if (myEvent.getCode() != null && !"".equals(myEvent.getCode())) {
            // The event's code value is stored as the category name.
            goodsCategoryName = myEvent.getCode();

        }
        if (myEvent.getId() != null && !"".equals(myEvent.getId())) {
            goodsId = myEvent.getId();
            goodsCategoryName = null;

        }
        // Rebuilds the filters from all stored criteria, not just this event's, and reloads.
        setmParame(startDate, endDate, brandName, goodsCategoryName, goodsId);

    }

    /**
     * Parameters shadow the fields of the same names, and startTime and endTime here are Dates,
     * not the String fields. Each branch builds a fresh filter array with the date range first,
     * clears ringRatios and loads.
     */
    public void setmParame(Date startTime, Date endTime, String brandName, String goodsCategoryName, String goodsId) {

        // Only a null category takes this branch; an empty string goes to the category branch
        // below and is sent as an empty goodsCategoryName filter. Goods id and category are never
        // sent together.
        if (!StringUtils.isNotEmpty(goodsCategoryName) && goodsCategoryName == null) {
            // With a goods id the list is filtered by it, and by brand too unless the brand is the
            // literal 全部品牌, which counts as no brand: brand X with goods G sends startDate,
            // endDate, brandNames X, goodsId G.
            if (StringUtils.isNotEmpty(goodsId)) {
                if (StringUtils.isNotEmpty(brandName)) {
                    if (brandName.equals("全部品牌")) {
                        filters = new FieldFilter[3];
                        // This fragment's own filters, built like the task classes' shared static
                        // ones, so another screen setting those cannot change what this
                        // fragment's task or retry sends.
                        filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                        filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                        filters[2] = FieldFilter.eq("goodsId", goodsId);
                        ringRatios.removeAll(ringRatios);
                        loadData();
                    } else {
                        filters = new FieldFilter[4];
                        filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                        filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                        filters[2] = FieldFilter.eq("brandNames", brandName);
                        filters[3] = FieldFilter.eq("goodsId", goodsId);
                        ringRatios.removeAll(ringRatios);
                        loadData();
                    }

                } else {
                    filters = new FieldFilter[3];
                    filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                    filters[2] = FieldFilter.eq("goodsId", goodsId);
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }

            } else if (StringUtils.isNotEmpty(brandName)) {
                if (brandName.equals("全部品牌")) {
                    filters = new FieldFilter[2];
                    filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                    ringRatios.removeAll(ringRatios);
                    loadData();
                } else {
                    filters = new FieldFilter[3];
                    filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                    filters[2] = FieldFilter.eq("brandNames", brandName);
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }

            } else {
                // No criteria beyond the dates gives two filters, as in the initial load.
                filters = new FieldFilter[2];
                filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                ringRatios.removeAll(ringRatios);
                loadData();
            }
        } else {
            // Mirrors the goods-id branch with goodsCategoryName in place of goodsId, again
            // skipping the brand filter for 全部品牌.
            if (StringUtils.isNotEmpty(brandName)) {
                if (brandName.equals("全部品牌")) {
                    filters = new FieldFilter[3];
                    filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                    filters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
                    ringRatios.removeAll(ringRatios);
                    loadData();
                } else {
                    filters = new FieldFilter[4];
                    filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                    filters[2] = FieldFilter.eq("brandNames", brandName);
                    filters[3] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
                    ringRatios.removeAll(ringRatios);
                    loadData();
                }

            } else {
                filters = new FieldFilter[3];
                filters[0] = FieldFilter.ge("startDate", startTime.getTime(), "");
                filters[1] = FieldFilter.le("endDate", endTime.getTime(), "");
                filters[2] = FieldFilter.eq("goodsCategoryName", goodsCategoryName);
                ringRatios.removeAll(ringRatios);
                loadData();
            }
        }
    }


    /**
     * Both pull directions run the same full reload with the current filters.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };
}
