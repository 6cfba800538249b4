/*
 * Shows a paged, pull-to-refresh list of sales report detail rows for the date range and order
 * status passed in the fragment arguments. onCreateView inflates the layout, and initViews reads
 * the arguments, builds fieldFilters through applyDateFilters (which starts a page-0 load), then
 * sets up the adapter and list listeners. loadPage runs LoadSalesReportDetailListAsyncTask with
 * the static listType and the current fieldFilters. Its callback replaces the rows on page 0 or
 * appends later pages, advancing pageIndex. Pull-down reloads page 0, while pull-up and reaching
 * the last item request pageIndex, and loadingPage stops one later page from being requested twice
 * at once.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadSalesReportDetailListAsyncTask;
import ue.core.report.asynctask.result.LoadSalesReportDetailListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalesReportDetailListVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

public class SalesJournalBillingFragment extends BaseActivity.BaseFragment {
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SalesReportDetailListVo> adapter;
    private ScreenManager screenManager;
    private String journalType;
    private String listFilterType;
    /**
     * Static, so every instance shares it; each request reads its value when loadPage builds the
     * task.
     */
    public static String listType = LoadSalesReportDetailListAsyncTask.LIST_TYPE_ORDER;
    /**
     * Sent with every request, including pull-up pages and error retries, so changing it affects
     * all later loads.
     */
    private FieldFilter[] fieldFilters;
    private Date startDate = null;
    private Date endDate = null;

    private List<SalesReportDetailListVo> salesDetailVos;
    private List<CountVo> countVos;
    /**
     * Next page to request; it stays 0 until a page comes back with rows.
     */
    private int pageIndex = 0;
    /** Page of the later-page request still running, or -1. */
    private int loadingPage = -1;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // Pull-down always restarts from the first page.
            loadPage(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // Pull-up asks for the page after the last one that returned rows.
            loadPage(pageIndex);
        }
    };

    /**
     * This builds the fragment's own filters, like the task class's shared static ones, so another
     * screen setting those cannot change what this fragment's task or retry sends. An empty status
     * yields only the two date filters. Null dates fail at getTime. It always reloads from page 0.
     */
    private void applyDateFilters(Date startDate, Date endDate, String status) {
        if (StringUtils.isNotEmpty(status)) {
            fieldFilters = new FieldFilter[3];
            fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
            fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
            fieldFilters[2] = FieldFilter.eq("type", status, "");
            loadPage(0);
        } else {
            fieldFilters = new FieldFilter[2];
            fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
            fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
            loadPage(0);
        }
    }

    /**
     * Picks the no_data resource for the first page and no_more_data for later pages, so an empty
     * later page reads as the end of the list.
     */
    private void showResultMessage(AsyncTaskResult asyncTaskResult, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.no_more_data));
        }
    }

    /**
     * Maps the four status labels to task type constants; any other label, and null, gives "",
     * which makes applyDateFilters send only the two date filters.
     */
    private String resolveListType(String type) {
        if (type != null) {
            switch (type) {
                case "全部":
                    return LoadSalesReportDetailListAsyncTask.TYPE_ALL;
                case "未审核":
                    return LoadSalesReportDetailListAsyncTask.TYPE_CREATE;
                case "审核未出库":
                    return LoadSalesReportDetailListAsyncTask.TYPE_APPROVED;
                case "已出库":
                    return LoadSalesReportDetailListAsyncTask.TYPE_SHIPPED;
            }
        }
        return "";
    }

    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_sales_journal);
        screenManager = new ScreenManager(getActivity());
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
        // Both argument dates are widened to whole days: the start to the first second of its day
        // and the end to the last second.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("noConfisrmStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("noConfirmEndDate"));
        journalType = getArguments().getString("mProjectColon");
        // With all three arguments present, applyDateRange builds filters and starts a page-0 load
        // right away.
        if (startDate != null && endDate != null && journalType != null) {
            applyDateRange(startDate, endDate, journalType);
            // After this, listFilterType is never null, so the TYPE_ALL fallback below applies
            // only when this block was skipped.
            listFilterType = resolveListType(journalType);
        }

        // Missing dates fall back to today's bounds.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfToday();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfToday();
        }
        if (listFilterType == null) {
            listFilterType = LoadSalesReportDetailListAsyncTask.TYPE_ALL;
        }
        // Rebuilds fieldFilters from the fields and issues another page-0 request; page 0 is never
        // held back by the loadingPage check.
        applyDateFilters(startDate, endDate, listFilterType);

        initAdapter();
        initListView();
    }

    /**
     * The parameters are reassigned locally only, so the fields keep their values, and the label
     * is mapped before filtering.
     */
    private void applyDateRange(Date startDate, Date endDate, String projectColon) {
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(endDate);
        applyDateFilters(startDate, endDate, resolveListType(projectColon));
    }

    private void loadPage(int page) {
        // Only later pages are deduplicated: if pageIndex is 2 and both pull-up and
        // last-item-visible fire, the second call returns here while page 2 is still loading.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        LoadSalesReportDetailListAsyncTask loadSalesReportDetailListAsyncTask =
                new LoadSalesReportDetailListAsyncTask(getActivity(), page,
                        listType,
                        fieldFilters, null);

        loadSalesReportDetailListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalesReportDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadSalesReportDetailListAsyncTaskResult result) {
                // Cleared only if no other page took its place, so an older callback cannot
                // release a newer request's guard.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            salesDetailVos = result.getSalesReportDetailListVos();
                            countVos = result.getCountVos();
                            // An empty page shows a message; on page 0 it also empties the
                            // adapter, while on later pages the existing rows stay and pageIndex
                            // does not move.
                            if (CollectionUtils.isEmpty(salesDetailVos)) {
                                showResultMessage(result, page);
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                // After the first page, pageIndex is 1; each later page with rows
                                // adds one, so the next pull-up asks for 2, then 3.
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(salesDetailVos);
                                    pageIndex = 1;
                                } else {
                                    adapter.addItems(salesDetailVos);
                                    pageIndex++;
                                }
                            }
                            if (CollectionUtils.isNotEmpty(salesDetailVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Failures are passed to the shared handler; only a first-page failure
                            // replaces the list with the error view.
                            AsyncTaskUtils.handleMessage(getApplication(),
                                    result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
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
                    // A null result gets a long toast, and neither the list nor pageIndex changes.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs on every path so the refresh indicator and loading dialog never stay up.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The error view's retry reloads page 0 with whatever fieldFilters hold at that
            // moment.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPage(0);
                    }
                });
            }
        });
        loadSalesReportDetailListAsyncTask.execute();
    }

    private void initListView() {
        // BOTH enables pull-down refresh and pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also requests the next page, relying on the loadingPage guard when
        // pull-up fires too.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadPage(pageIndex);
            }
        });
    }

    private void initAdapter() {
        adapter = new CommonAdapter<SalesReportDetailListVo>(getActivity(), R.layout.item_sales_journal_billing) {
            @Override
            public void convert(int position, ViewHolder holder, SalesReportDetailListVo item) {
                holder.setText(R.id.txt_customer_name, item.getCustomerName());
                holder.setText(R.id.txt_customer_number, item.getCustomerCode());
                holder.setText(R.id.txt_pay_code, item.getCode());
                // Formats the date only when present, as year-month-day.
                if (item.getOrderDate() != null) {
                    holder.setText(R.id.txt_order_date, new SimpleDateFormat("yyyy-MM-dd").format(item.getOrderDate()));
                }
                // The quantity is shown as an integer followed by the piece unit string.
                holder.setText(R.id.txt_num_count,
                        NumberFormatUtils.formatToInteger(item.getTotalQty())+getString(R.string.piece));
                holder.setText(R.id.txt_money_count, item.getTotalMoney());
                holder.setText(R.id.txt_salesman, item.getOperatorName());
                holder.setPadding(4,getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_sales_journal_billing, container, false);
        // initViews starts the first load before the view is returned.
        initViews(view);
        return view;
    }
}
