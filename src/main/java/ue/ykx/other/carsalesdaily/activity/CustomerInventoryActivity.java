/*
 * Shows a paged, searchable list of customers whose receivable balance is nonzero, for a date
 * range passed in the launching Intent. onCreate binds the views, builds the date filter from the
 * begin_date and end_date extras, then wires up the list, the search box and the screen button.
 * Each of those restarts loading at page 0 through loadingData. loadingData runs
 * LoadCustomerRankListAsyncTask with the current keyword, filter and order. Its callback either
 * replaces the adapter contents (page 0) or appends to them, and pageIndex tracks the next page to
 * request.
 */
package ue.ykx.other.carsalesdaily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCustomerRankListAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.vo.CustomerRankVo;
import ue.ykx.R;
import ue.ykx.adapter.CustomerInventoryListAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.OrderButton;

public class CustomerInventoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Start of the range from the begin_date extra; it and endDate only decide the initial filter.
     */
    private Date beginDate;
    private Date endDate;
    private String salesmanId;
    private OrderButton screenButton;
    private CustomerInventoryListAdapter adapter;
    private PullToRefreshSwipeMenuListView listView;
    private EditText searchEditText;
    private EditStatusManager editStatusManager;
    private ScreenManager screenManager;
    private String mKeyword;
    /**
     * Date filter sent with every load; the screen dialog replaces it.
     */
    private FieldFilterParameter[] filterParameters;
    private FieldOrder[] orders;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Next page to request on pull-up: set to 1 after a nonempty first page and raised by one
     * after each nonempty later page, so empty pages leave it unchanged.
     */
    private int pageIndex = 0;


    /**
     * Picks the fallback text by page: on page 0 nothing matched at all, while on later pages the
     * list is exhausted.
     */
    private void showResultMessage(AsyncTaskResult result, int page) {
        if (page == 0)
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        else
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
    }

    /**
     * Runs after initView so that listView is already bound when it is handed to
     * LoadErrorViewManager.
     */
    private void initData() {
        Intent intent = getIntent();
        intent.getStringExtra("begin_date");
        intent.getStringExtra("end_date");
        beginDate = DateUtils.getTheDay(intent.getStringExtra("begin_date"));
        endDate = DateUtils.getTheDay(intent.getStringExtra("end_date"));
        salesmanId = intent.getStringExtra("saleman_id");
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        screenManager = new ScreenManager(this);
        mKeyword = null;
        // A range covering only today uses the today filter instead of a custom range; beginDate
        // must not be null here, so the begin_date extra is required.
        if (beginDate.equals(endDate) && isToday(beginDate)) {
            filterParameters = DateUtils.getTodayFieldFilterParameter();
        } else {
            filterParameters = DateUtils.getCustomDayFieldFilterParameter(beginDate, endDate);
        }

        // Results are requested sorted by receivable money, largest first.
        orders = LoadCustomerRankListAsyncTask.mreceivableMoneyDescOrders;
    }

    /**
     * Compares calendar days as yyyy-MM-dd strings in the default locale's formatting, so any time
     * on the current day counts as today.
     */
    private static boolean isToday(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date).equals(format.format(new Date()));
    }

    /**
     * The adapter must exist before initListView attaches it, and the first page-0 load starts
     * only after all listeners are set.
     */
    private void initEvent() {
        screenButton.setOnClickListener(this);
        initAdapter();
        initListView();
        initSearch();
        loadingData(0);
    }

    private void initListView() {
        listView.setAdapter(adapter);
        // BOTH enables pull-down to reload page 0 and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // No loading dialog here; only the pull-up indicator shows progress.
            loadingData(pageIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sales_daily_customer_inventory);
        initView();
        initData();
        initEvent();
    }


    /**
     * Hides the add and order controls, leaving only the screen button and search box active.
     */
    private void initView() {
        setTitle(R.string.customer_inventory);
        showBackKey();
        ((ImageView) findViewById(R.id.iv_add)).setVisibility(View.GONE);
        ((OrderButton) findViewById(R.id.ob_order)).setVisibility(View.GONE);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
        searchEditText = (EditText) findViewById(R.id.et_find);
    }

    private void initAdapter() {
        adapter = new CustomerInventoryListAdapter(this, R.layout.item_customer_inventory);
    }

    private void initSearch() {
        searchEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String keyword, int start, int before, int count) {
                // Every text change stores the keyword and reloads from page 0, so results are
                // replaced rather than appended.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        // Created here and used by onClick, so a click before initEvent would find it null.
        editStatusManager = new EditStatusManager(this, searchEditText, listView);
    }


    /**
     * Page 0 replaces the list and later pages append to it. For example, a first page of 10 rows
     * with 3 zero balances shows 7 rows and sets pageIndex to 1. A pull-up then requests page 1,
     * and if it returns rows they are appended and pageIndex becomes 2.
     */
    private void loadingData(final int page) {
        LoadCustomerRankListAsyncTask loadCustomerRankListAsyncTask = new LoadCustomerRankListAsyncTask(CustomerInventoryActivity.this,page,mKeyword,filterParameters,orders);

        loadCustomerRankListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerRankListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerRankListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<CustomerRankVo> customerRankVos = result.getCustomerRankVos();
                            result.getCountVo();

                            if (CollectionUtils.isEmpty(customerRankVos)) {
                                showResultMessage(result, page);
                                if (page == 0) {
                                    // On an empty first page the adapter is given null, so rows
                                    // from an earlier search or filter do not linger.
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                // Drop customers without a receivable balance
                                for (Iterator<CustomerRankVo> iterator = customerRankVos.iterator(); iterator.hasNext(); ) {
                                    CustomerRankVo checkRank = iterator.next();
                                    // The zero-balance filter runs after paging on the client. A
                                    // page can therefore show fewer rows than were returned, or
                                    // none if all were zero, yet pageIndex still advances because
                                    // the list was nonempty before filtering.
                                    if (!NumberUtils.isNotZero(checkRank.getMreceivableMoney())) {
                                        iterator.remove();
                                    }
                                }
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(customerRankVos);
                                    pageIndex = 1;
                                } else {
                                    adapter.addItems(customerRankVos);
                                    pageIndex += 1;
                                }
                            }
                            break;
                        default:
                            // Non-success statuses are passed to AsyncTaskUtils.handleMessage; the
                            // error view appears only for page 0, so rows already shown stay
                            // visible when a later page fails.
                            AsyncTaskUtils.handleMessage(CustomerInventoryActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    if (page == 0) {
                                        showLoadError(errorMessage);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result counts as a failure: page 0 shows the error view, and every
                    // page gets a loading_fail toast.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(CustomerInventoryActivity.this, result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerInventoryActivity.this, result, R.string.loading_fail));
                }
                // Runs on every outcome, so the pull indicator and the loading dialog are always
                // cleared.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The error view's retry shows the loading dialog and reloads page 0 with the current
            // keyword and filter.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadCustomerRankListAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Any click ends search-box editing first.
        editStatusManager.cancelEdit();

        switch (v.getId()) {
            case R.id.ob_screen:
                DialogUtils.showDateFiltrateDialog(this, filterParameters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] fieldFilterParameters) {
                        // The chosen filter replaces the current one and the list reloads from
                        // page 0, keeping the search keyword.
                        filterParameters = fieldFilterParameters;
                        showLoading();
                        loadingData(0);
                    }
                });
                break;
        }
    }
}
