/*
 * Shows one category's unsalable-goods report as a paged, pull-to-refresh list. onCreateView finds
 * the list, then initData reads the date range and category from the fragment arguments, builds
 * the query filters and starts loading page 0 before the adapter and list listeners are wired.
 * Each load runs LoadCategoryAnalysisReportListsAsyncTask, and its callback replaces the rows for
 * page 0 or appends them for later pages, advances pageIndex and clears isLoading. Pull-down
 * reloads from page 0, while pull-up and reaching the last row request pageIndex unless a load is
 * already running.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

public class CategoryAnalysisUnsalableFragment extends BaseActivity.BaseFragment {

    private LoadErrorViewManager loadErrorViewManager;

    private PullToRefreshSwipeMenuListView listView;

    private ScreenManager screenManager;

    private CommonAdapter<CategoryAnalyseUnsalableVo> adapter;

    /**
     * Next page to request. A non-empty page 0 sets it to 1 and each non-empty later page adds 1,
     * so after the first load and two more non-empty pages it is 3. An empty or failed page leaves
     * it as it is, so the next pull-up asks for the same page again.
     */
    private int pageIndex = 0;

    /**
     * Set at the start of loadData and cleared at the end of its callback. Pull-up and the
     * last-row listener skip while it is set, but pull-down does not check it. If the callback
     * returns early because the fragment is detached, it stays set.
     */
    private boolean isLoading = false;

    /**
     * Holds only the rows of the most recent response, not the whole list the adapter shows.
     */
    private List<CategoryAnalyseUnsalableVo> unsalableVos;

    /**
     * Built by setmParame and sent unchanged with every page request, so paging keeps the same
     * date range, category and report type.
     */
    private FieldFilter[] filters;

    private String categoryId;

    private Date startDate;

    private Date endDate;

    /**
     * Sent both as the task's report type argument and as the reportType filter value.
     */
    public static String ReportType_Unsalable = "unsalable";

    /**
     * Picks the fallback message by page. An empty first page means there is nothing at all, and
     * an empty later page means the end of the list was reached.
     */
    private void showNoDataToast(AsyncTaskResult result, int page) {
        if (page ==  0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Pull-down always restarts from page 0 and replaces the rows, while pull-up continues from
     * pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            if (isLoading) {
                return;
            }
            showLoading();
            loadData(pageIndex);
        }
    };

    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        listView = (PullToRefreshSwipeMenuListView)view.findViewById(R.id.lv_drug_analysis_report);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    /**
     * Page 0 is a fresh load whose rows replace the list, and any other page appends. The task's
     * final argument is passed as null.
     */
    private void loadData(final int page) {
        isLoading = true;
        showLoading();
        LoadCategoryAnalysisReportListsAsyncTask task =
                new LoadCategoryAnalysisReportListsAsyncTask(
                        getApplication(),
                        page,
                        ReportType_Unsalable,
                        filters,
                        null
                );
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                // Views and getApplication() are used below, so nothing runs once the fragment has
                // been detached while the task was running. isLoading is then left set.
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            unsalableVos = result.getCategoryAnalyseUnsalableVos();

                            // Empty result: for page 0 the adapter is handed null in place of the
                            // old rows, and for a later page the shown rows stay. pageIndex keeps
                            // its old value in both cases.
                            if (CollectionUtils.isEmpty(unsalableVos)) {
                                showNoDataToast(result,page);
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                // Non-empty result: page 0 replaces the rows and resets pageIndex
                                // to 1, and other pages append and step pageIndex by one.
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(unsalableVos);
                                    pageIndex = 1;
                                } else {
                                    adapter.addItems(unsalableVos);
                                    pageIndex = pageIndex + 1;
                                }
                            }


                            if (CollectionUtils.isNotEmpty(unsalableVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Only a failed page 0 shows the error view with its retry. A failed
                            // later page goes through handleMessage alone and leaves the rows
                            // already loaded in place.
                            AsyncTaskUtils.handleMessage(
                                    getApplication(),
                                    result,
                                    6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            if (page == 0) {
                                                showLoadError(message);
                                            }
                                        }
                                    }
                            );
                            break;
                    }
                } else {
                    // A null result has no status, so only a generic failure toast is shown, and
                    // the list and pageIndex stay as they were.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Reached on every path of an attached fragment, including a null result, so the
                // refresh indicator and the loading dialog always end.
                isLoading = false;
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Shows the error view over the list. Tapping it restarts from page 0.
            public void showLoadError(String message) {
                loadErrorViewManager.show(
                        message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadData(0);
                            }
                        }
                );
            }
        });
        task.execute();
    }

    private void initData(){
        // The start argument is moved to the first second of its day and the end argument to the
        // last second of its day, so both end days count in full.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date)getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date)getArguments().getSerializable("mEndDate"));
        categoryId = getArguments().getString("mId");
        // setmParame already issues the page-0 request before setupAdapter and initListView run.
        // The callback uses adapter and listView, so both must be set by the time it fires.
        setmParame(startDate, endDate, categoryId, ReportType_Unsalable);
        setupAdapter();
        initListView();
    }

    private void initListView(){
        // BOTH enables pull-down and pull-up. The last-row listener below also loads pageIndex, so
        // reaching the end of the list pages forward without a pull.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (isLoading) {
                    return;
                }
                showLoading();
                loadData(pageIndex);
            }
        });
    }

    private void setupAdapter(){
        adapter = new CommonAdapter<CategoryAnalyseUnsalableVo>(
                getApplication(),
                R.layout.item_drug_analysis){

            // Fills one row. Counts pass through formatToInteger, the order quantity gets the
            // piece suffix and the stock quantity gets the row's own unit.
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseUnsalableVo vo) {
                holder.setText(R.id.txt_drug_name, vo.getName());
                holder.setText(R.id.txt_drug_analysis_date, NumberFormatUtils.formatToInteger(vo.getNoOrderDays()));
                // The order date is written as yyyy-MM-dd; a row without one shows none.
                if(vo.getOrderDate() != null) {
                    holder.setText(R.id.txt_recently_order_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getOrderDate()));
                } else {
                    holder.setText(R.id.txt_recently_order_date, "");
                }
                holder.setText(R.id.txt_recent_order_customer, vo.getCustomerName());
                holder.setText(R.id.txt_recent_order_quantity, NumberFormatUtils.formatToInteger(vo.getOrderQty()) + CategoryAnalysisUnsalableFragment.this.getString(R.string.piece));
                holder.setText(R.id.txt_recently_order_money, vo.getOrderMoney());
                holder.setText(R.id.txt_stock_in_pieces, NumberFormatUtils.formatToInteger(vo.getLuQty()));
                holder.setText(R.id.txt_base_quantity_of_inventory, NumberFormatUtils.formatToInteger(vo.getQty()) + vo.getUnit());
                holder.setPadding(4, getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_drug_analysis, container, false);

        initViews(view);
        initData();
        return view;
    }

    /**
     * Builds four filters in a fixed order: start, end, category id, report type. Dates are passed
     * as epoch milliseconds. The filters are this fragment's own, built like the task class's
     * shared static ones, so another screen setting those cannot change what this fragment sends.
     * Ends by loading page 0.
     */
    public void setmParame(Date startDate, Date endDate, String categoryId, String reportType) {
        this.filters = new FieldFilter[4];
        this.filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        this.filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        this.filters[2] = FieldFilter.eq("goodsCategoryName", categoryId);
        this.filters[3] = FieldFilter.eq("reportType", reportType);

        // Every call reloads from page 0, so once the result arrives, new parameters replace the
        // current rows.
        loadData(0);
    }
}
