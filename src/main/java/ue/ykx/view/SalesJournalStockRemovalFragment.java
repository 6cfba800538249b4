/*
 * Shows a paged list of sales report detail rows for the order-out list type, filtered by a date
 * range and an optional outbound status taken from the fragment arguments. initViews reads the
 * arguments and, when dates and label are all present, builds the filters once through
 * applyDateRangeFilters. It then fills in defaults and builds them again through applyFilters, and
 * each of these calls starts a page 0 load. loadPage runs LoadSalesReportDetailListAsyncTask; its
 * callback replaces the rows for page 0 or appends later pages and moves pageIndex on. Pull
 * gestures and reaching the last item call loadPage, and loadingPage keeps one later page from
 * being requested twice at once.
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

public class SalesJournalStockRemovalFragment extends BaseActivity.BaseFragment {

    private ScreenManager screenManager;
    private List<SalesReportDetailListVo> salesReportDetailListVos;
    private List<CountVo> countVos;

    private LoadErrorViewManager loadErrorViewManager;
    private CommonAdapter<SalesReportDetailListVo> adapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Next page to request on pull-up or on reaching the last item. It becomes 1 after a non-empty
     * first page and grows by one for each non-empty later page; an empty later page leaves it as
     * it is.
     */
    private int pageIndex = 0;
    /** Page of the later-page request still running, or -1. */
    private int loadingPage = -1;
    private String type;
    private Date startDate = null;
    private Date endDate = null;
    private String typeArg;
    /**
     * Static and read by every loadPage call, so one change affects the requests of all instances
     * of this fragment.
     */
    public static String listType = LoadSalesReportDetailListAsyncTask.LIST_TYPE_ORDER_OUT;
    private FieldFilter[] fieldFilters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sales_journal_stock_removal, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_sales_journal);
        screenManager = new ScreenManager(getActivity());
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView, listView);

        // Both dates are widened to whole days: the start to its first second and the end to its
        // last second.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("noConfisrmStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("noConfirmEndDate"));
        typeArg = getArguments().getString("mProjectColon");

        // With all three arguments present, applyDateRangeFilters builds the filters and starts
        // page 0. The applyFilters call below then overwrites fieldFilters and starts page 0 again
        // with the type resolved here.
        if (startDate != null && endDate != null && typeArg != null) {
            applyDateRangeFilters(startDate, endDate, typeArg);
            type = toTypeValue(typeArg);
        }

        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfToday();
        }

        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfToday();
        }


        // Only a missing label leaves type null, so no "mProjectColon" argument means TYPE_ALLOUT.
        // An unrecognised label gives an empty string, which sends only the date bounds.
        if (type == null) {
            type = LoadSalesReportDetailListAsyncTask.TYPE_ALLOUT;
        }

        // The task callback uses adapter and listView, which are set just after this call, so they
        // must be ready before the result arrives.
        applyFilters(startDate, endDate, type);

        initAdapter();
        initListView();
    }

    private void applyDateRangeFilters(Date fromDate, Date toDate, String type) {

        // Widens the dates to whole days again and converts the label itself before calling
        // applyFilters, so it takes the raw label rather than a type constant.
        applyFilters(DateUtils.getFirstSecondOfTheDayReturnCalendar(fromDate).getTime(), DateUtils.getLastSecondOfTheDay(toDate), toTypeValue(type));
    }

    //对数据进行筛选
    private void applyFilters(Date startDate, Date endDate, String type) {

        // A non-empty type adds an equality filter on type; the date bounds are inclusive epoch
        // milliseconds.
        if (StringUtils.isNotEmpty(type) && type != "") {
            fieldFilters = new FieldFilter[3];
            // This fragment's own filters, built like the task class's shared static ones, so
            // another screen setting those cannot change what this fragment's task or retry sends.
            fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
            fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
            fieldFilters[2] = FieldFilter.eq("type", type, "");
            loadPage(0);

        } else {
            // Without a type, every outbound status in the date range is listed.
            fieldFilters = new FieldFilter[2];
            fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
            fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
            loadPage(0);
        }
    }

    private void loadPage(int pageNumber) {
        // Page 0 always goes through, so refresh and retry reload. A later page is skipped only
        // while the same page is still loading; for example, a pull-up and a last-item event both
        // asking for page 3 start one task.
        if (pageNumber != 0 && pageNumber == loadingPage) {
            return;
        }
        // A page 0 request also replaces this marker, so after a refresh the next later page is
        // allowed again.
        loadingPage = pageNumber;
        LoadSalesReportDetailListAsyncTask task = new LoadSalesReportDetailListAsyncTask(getActivity(), pageNumber , listType, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalesReportDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadSalesReportDetailListAsyncTaskResult result) {
                // Cleared only if no newer request has replaced it. If page 3 is loading and a
                // refresh sets the marker to 0, page 3 finishing keeps 0.
                if (loadingPage == pageNumber) {
                    loadingPage = -1;
                }

                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            salesReportDetailListVos = result.getSalesReportDetailListVos();
                            countVos = result.getCountVos();

                            // An empty page 0 shows "no data" and clears the rows. An empty later
                            // page shows "no more data" and keeps the rows already loaded.
                            if (CollectionUtils.isEmpty(salesReportDetailListVos)) {
                                showResultMessage(result, pageNumber);

                                if (pageNumber == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                // Page 0 replaces the rows and sets pageIndex to 1; later pages
                                // append and add one.
                                if (pageNumber == 0) {
                                    adapter.notifyDataSetChanged(salesReportDetailListVos);
                                    pageIndex = 1;
                                } else {
                                    adapter.addItems(salesReportDetailListVos);
                                    pageIndex++;
                                }
                            }

                            if (CollectionUtils.isNotEmpty(salesReportDetailListVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;

                        default:
                            // Only a failed page 0 shows the error view with its retry; a failed
                            // later page leaves the list as it is.
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String msg) {
                                    if (pageNumber == 0) {
                                        showLoadError(msg);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }

                // Runs after every outcome, so the refresh indicator and loading dialog never stay
                // up.
                listView.onRefreshComplete();
                dismissLoading();

            }

            // The retry shows the loading indicator and reloads page 0 with the current filters.
            public void showLoadError(String errMsg) {
                loadErrorViewManager.show(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPage(0);
                    }
                });
            }
        });
        task.execute();
    }


    private void initListView() {
        // Pull-down reloads page 0 and pull-up requests pageIndex.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end requests the same page a pull-up would; the loadPage guard
                // keeps the two from doubling it.
                showLoading();
                loadPage(pageIndex);
            }
        });
    }

    private void showResultMessage(AsyncTaskResult result, int pageNumber) {
        if (pageNumber == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    /**
     * Item taps are registered but do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadPage(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadPage(pageIndex);
        }
    };

    private void initAdapter() {

        adapter = new CommonAdapter<SalesReportDetailListVo>(getActivity(), R.layout.item_sales_journal_stock_removal) {
            @Override
            public void convert(int position, ViewHolder holder, SalesReportDetailListVo item) {
                holder.setText(R.id.txt_customer_name, item.getCustomerName());
                holder.setText(R.id.txt_customer_number, item.getCustomerCode());
                holder.setText(R.id.txt_pay_code, item.getCode());
                // Rows here show the out date in the date cell, and only when it is set.
                if(item.getOutDate() != null) {
                    holder.setText(R.id.txt_order_date, formatDate(item.getOutDate()));
                }
                // Quantity is shown as an integer followed by the piece unit string.
                holder.setText(R.id.txt_num_count, NumberFormatUtils.formatToInteger(item.getTotalQty()) + getString(R.string.piece));
                holder.setText(R.id.txt_money_count, item.getTotalMoney());
                holder.setText(R.id.txt_salesman, item.getOperatorName());
                holder.setPadding(4, getCount());
            }
        };

        listView.setAdapter(adapter);
    }

    //将"收款项目："提取出来跟实际中方便控制值，所以进行转换
    private String toTypeValue(String value) {
        // Maps the four outbound status labels to task type constants. Null or any other label
        // gives an empty string, which applyFilters reads as no type filter.
        if (value != null) {
            switch (value) {
                case "全部":
                    return LoadSalesReportDetailListAsyncTask.TYPE_ALLOUT;
                case "签收未收款":
                    return LoadSalesReportDetailListAsyncTask.TYPE_UNRECEIPT;
                case "未签收":
                    return LoadSalesReportDetailListAsyncTask.TYPE_SHIPPED2;
                case "已收款":
                    return LoadSalesReportDetailListAsyncTask.TYPE_RECEIPT;
                default:
                    break;
            }
        }
        return "";
    }

    //格式化日期
    private String formatDate(Date date) {

        // A new formatter is made on each call and yields year-month-day in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

}
