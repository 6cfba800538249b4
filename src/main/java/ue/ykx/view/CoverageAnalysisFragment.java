/*
 * Shows a paged customer coverage report with three summary figures, narrowed by filters that
 * arrive as MyEvent posts on EventBus. onCreateView builds the views, fills in a default date
 * range and starts a page 0 load through setmParame, then registers for events. Each event updates
 * the stored dates, brand, category or goods id and calls setmParame, which rebuilds the filter
 * array and reloads page 0. loadPage runs LoadCategoryAnalyseCoverReportAsyncTask, and its
 * callback replaces or appends list rows, advances pageIndex and refreshes the summary texts.
 * Pull-down reloads page 0, while pull-up and reaching the last row request the page held in
 * pageIndex.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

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
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCategoryAnalyseCoverReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalyseCoverReportAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseCoverVo;
import ue.core.report.vo.CountVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MyEvent;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

public class CoverageAnalysisFragment extends BaseActivity.BaseFragment {

    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;//生成的列表
    private ScreenManager screenManager;
    private CommonAdapter<CategoryAnalyseCoverVo> adapter;
    /**
     * Holds only the rows of the most recent response, not the whole list; the adapter keeps the
     * accumulated rows.
     */
    private List<CategoryAnalyseCoverVo> categoryVos;//存放每条信息的集合
    private CountVo countVo;
    private TextView transactionNumberText;
    private TextView totalCustomersText;
    private TextView coverageText;
    private String startTime;//事件中接收到的时间字符串
    private String endTime;
    /**
     * The Date fields are what the filters and the item click use; the strings above are only kept
     * as received.
     */
    private Date startDate;//由字符串转成的Date型
    private Date endDate;
    /**
     * brandName, categoryName and goodsId persist across events, so an event that omits one keeps
     * the earlier value.
     */
    public String brandName;
    private String categoryName;
    private String goodsId;
    /**
     * Rebuilt by every setmParame call and read by every loadPage, including pull-to-refresh and
     * the error-view retry.
     */
    private FieldFilter[] filters;
    private FieldOrder[] orders;
    /**
     * Next page for pull-up: a non-empty page 0 sets it to 1, each non-empty later page adds one,
     * and an empty page leaves it, so the same page is asked for again.
     */
    private int pageIndex = 0;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {//列表的item监听
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is guarded against a null item before its customer id and name are read.
            CategoryAnalyseCoverVo customer = adapter.getItem(position);
            if (customer != null) {
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customer.getCustomerId());
                bundle.putString("customer_name", customer.getName());
                // Passes the currently filtered date range, so the opened screen covers the same
                // period as this report.
                bundle.putSerializable("start_date", startDate);
                bundle.putSerializable("end_date", endDate);
                bundle.putString("id", "1");
                startActivityForResult(GoodsSaleCollectActivity.class, bundle);
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // Page 0 is never blocked by the in-flight check in loadPage, so a pull-down always
            // sends a new request.
            loadPage(0);//下拉刷新
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // For example, after page 0 and page 1 have both loaded with rows, pageIndex is 2 and
            // this requests page 2.
            loadPage(pageIndex);//上拉加载
        }
    };

    /**
     * Page 0 empty means the filters match nothing (R.string.no_data); a later empty page means
     * the list has ended (R.string.no_more_data).
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    /**
     * Counts are formatted with zero decimal places and the rate with the default formatting plus
     * the per_cent string; a null countVo leaves the texts as they were.
     */
    private void updateSummary(CountVo countVo) {//当countVo不为空的时候，更新界面数据
        if (countVo != null) {
            transactionNumberText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getCustomerAchieveNums(), 0));//以整数类型显示
            totalCustomersText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getEnabledCustomerNums(), 0));
            coverageText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getCustomerCoverRate()) + getString(R.string.per_cent));
        }
    }

    private void initViews(View convertView) {//初始化控件
        screenManager = new ScreenManager(getActivity());
        listView = (PullToRefreshSwipeMenuListView) convertView.findViewById(R.id.lv_category_analysis_report);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), convertView, listView);
        transactionNumberText = (TextView) convertView.findViewById(R.id.txt_customer_transaction_number);
        coverageText = (TextView) convertView.findViewById(R.id.txt_customer_coverage);
        totalCustomersText = (TextView) convertView.findViewById(R.id.txt_total_number_customers);

        orders = LoadCategoryAnalyseCoverReportAsyncTask.shipSummaryDescOrders;//设置一些初始值
        // When the view is recreated the fields keep dates set by earlier events, so only unset
        // dates fall back to the first and last second of this year.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfThisYear();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfThisYear();
        }
        // Starts the first page 0 load with brand, category and goods id passed as null, so only
        // the date filters apply until the next event.
        setmParame(startDate, endDate, null, null, null);
        initAdapter();//初始化内容适配器
        initListView();//初始化listview
    }

    private void loadPage(final int pageIndex) {
        // A later page that is already loading is dropped, so repeated pull-ups or last-row
        // callbacks do not append the same page twice.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        LoadCategoryAnalyseCoverReportAsyncTask task = new LoadCategoryAnalyseCoverReportAsyncTask(getApplication(), pageIndex, null, filters, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalyseCoverReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalyseCoverReportAsyncTaskResult asyncTaskResult) {
                // Once the fragment is detached the callback touches no views; loadingPage is then
                // left as it was.
                if (!isAdded()) {
                    return;
                }
                // Only clears the marker if no newer request replaced it: with page 2 in flight
                // and page 0 requested, loadingPage is 0, so page 2's reply leaves it.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS://加载成功
                            categoryVos = asyncTaskResult.getCategoryAnalyseCoverVos();
                            countVo = asyncTaskResult.getCountVo();
                            // An empty page 0 clears the list and zeroes the three figures; an
                            // empty later page only shows the toast and keeps the rows.
                            if (CollectionUtils.isEmpty(categoryVos)) {
                                showEmptyMessage(asyncTaskResult, pageIndex);
                                if (pageIndex == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                    transactionNumberText.setText("0");
                                    coverageText.setText("0%");
                                    totalCustomersText.setText("0");
                                }
                            } else if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(categoryVos);
                                // Page 0 replaces all rows, so the next pull-up asks for page 1.
                                CoverageAnalysisFragment.this.pageIndex = 1;
                            } else {
                                adapter.addItems(categoryVos);
                                CoverageAnalysisFragment.this.pageIndex++;
                            }
                            // Runs after the zeroing above, so a summary returned with an empty
                            // page 0 overwrites the zeros.
                            if (countVo != null) {
                                updateSummary(countVo);
                            }
                            // The error view is hidden only when rows arrived, so it stays up
                            // after an empty reply.
                            if (CollectionUtils.isNotEmpty(categoryVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Failures on later pages go only through handleMessage; only a page 0
                            // failure shows the error view with a retry.
                            AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    if (pageIndex == 0) {
                                        showLoadError(msg);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result skips the switch entirely, so rows, pageIndex and summary stay
                    // unchanged.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, (R.string.loading_fail)));
                }
                // Runs for every outcome of an attached fragment, including a null result, so the
                // refresh indicator and loading dialog are always closed.
                listView.onRefreshComplete();//刷新完成
                dismissLoading();
            }

            // The retry button reloads page 0 with whatever filters are current when it is
            // pressed.
            public void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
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
        // BOTH enables pull-down (page 0) and pull-up (next page) in the refresh listener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row loads the next page the same way as pull-up; loadPage drops it if
        // that page is already loading.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadPage(pageIndex);
            }
        });
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseCoverVo>(getApplication(), R.layout.item_coverage_analysis) {
            @Override
            public void convert(int position, ViewHolder viewHolder, CategoryAnalyseCoverVo item) {
                // Name, separator and code are set only when the name is non-empty.
                if (StringUtils.isNotEmpty(item.getName())) {
                    viewHolder.setText(R.id.tv_customer_name, item.getName());
                    viewHolder.setText(R.id.tv_colon, "/");
                    viewHolder.setText(R.id.tv_barcode, item.getCode());
                }
                viewHolder.setText(R.id.tv_ship_summary, item.getShipSummary());
                // The rate is formatted with formatToDecimal and given the per_cent suffix, like
                // the summary coverage text.
                viewHolder.setText(R.id.tv_ship_summary_rate, NumberFormatUtils.formatToDecimal(item.getShipSummaryRate()) + CoverageAnalysisFragment.this.getString(R.string.per_cent));
                viewHolder.setPadding(4, this.getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_coverage_analysis, container, false);
        initViews(convertView);
        // Registered after initViews, so filters and views exist before any event can call
        // setmParame.
        EventBus.getDefault().register(this);
        return convertView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering with the view stops events from rebuilding filters and reloading while no
        // views exist.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPostingEvent(MyEvent event) {//接受的事件类型要和发送的事件一致
        // A field is only overwritten when the event carries a value for it, so a brand, category
        // or goods id from an earlier event stays in effect. A goods id drops the category, which
        // would otherwise win over it.
        if (event.getStartTime() != null && !"".equals(event.getStartTime())) {
            startTime = event.getStartTime();
            // Widens the received start to the first second of its day, and the end below to the
            // last second of its day, so both days are fully included.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(new Date(startTime)).getTime();
        }
        if (event.getEndTime() != null && !"".equals(event.getEndTime())) {
            endTime = event.getEndTime();
            endDate = DateUtils.getLastSecondOfTheDay(new Date(endTime));
        }
        if (event.getBrandName() != null && event.getBrandName() != "") {
            brandName = event.getBrandName();
        }
        if (event.getCode() != null && event.getCode() != "") {
            categoryName = event.getCode();
        }
        if (event.getId() != null && event.getId() != "") {
            goodsId = event.getId();
            categoryName = null;
        }
        Log.i("测试接受eventbus", "" + event.toString());
        // Every event reloads page 0 with the stored values, even if it changed none of them.
        setmParame(startDate, endDate,brandName, categoryName, goodsId);

    }

    /**
     * Builds the report filters and always reloads from page 0. The filters are this fragment's
     * own, built like the task classes' shared static ones, so another screen setting those cannot
     * change what this fragment's task or retry sends. start and end must be non-null, because
     * getTime() is called on them in every branch.
     */
    public void setmParame(Date start, Date end, String brandName, String categoryName, String goodsID) {//添加查询条件
        // The first branch is taken only when categoryName is null; with a category present the
        // goods id is never used.
        if (!StringUtils.isNotEmpty(categoryName) && categoryName == null) {
            if (StringUtils.isNotEmpty(goodsID)) {
                if (StringUtils.isNotEmpty(brandName)) {
                    // The literal value 全部品牌 adds no brand filter, giving the same filters as an
                    // empty brand.
                    if (brandName.equals("全部品牌")) {
                        filters = new FieldFilter[3];
                        filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                        filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                        filters[2] = FieldFilter.eq("goodsId", goodsID);
                        loadPage(0);
                    } else {
                        filters = new FieldFilter[4];
                        filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                        filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                        filters[2] = FieldFilter.eq("brandNames", brandName);
                        filters[3] = FieldFilter.eq("goodsId", goodsID);
                        loadPage(0);
                    }
                } else {
                    // With no brand, the date filters are built like LoadManageReportAsyncTask's
                    // instead of LoadCategoryAnalyseCoverReportAsyncTask's.
                    filters = new FieldFilter[3];
                    filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                    filters[2] = FieldFilter.eq("goodsId", goodsID);
                    loadPage(0);
                }
            } else {
                if (StringUtils.isNotEmpty(brandName)) {
                    if (brandName.equals("全部品牌")) {
                        filters = new FieldFilter[2];
                        filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                        filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                        loadPage(0);
                    } else {
                        filters = new FieldFilter[3];//过滤有关品牌的条件
                        filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                        filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                        filters[2] = FieldFilter.eq("brandNames", brandName);
                        loadPage(0);
                    }
                } else {
                    filters = new FieldFilter[2];
                    filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                    loadPage(0);
                }
            }
        } else {
            // For example, category X with brand B gives four filters: startDate ge, endDate le,
            // brandNames eq B and goodsCategoryName eq X.
            if (StringUtils.isNotEmpty(brandName)) {
                if (brandName.equals("全部品牌")) {
                    filters = new FieldFilter[3];
                    filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                    filters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
                    loadPage(0);
                } else {
                    filters = new FieldFilter[4];//过滤有关品牌的条件
                    filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                    filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                    filters[2] = FieldFilter.eq("brandNames", brandName);
                    filters[3] = FieldFilter.eq("goodsCategoryName", categoryName);
                    loadPage(0);
                }
            } else {
                filters = new FieldFilter[3];
                filters[0] = FieldFilter.ge("startDate", start.getTime(), "");
                filters[1] = FieldFilter.le("endDate", end.getTime(), "");
                filters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
                loadPage(0);
            }
        }
    }
}
