/*
 * Shows a paged customer list that can be searched, filtered and sorted, and opens detail, edit
 * and report screens from it. Every change to the keyword, filter parameters or sort order reloads
 * from page 0 through loadingData, which builds a LoadCustomerListAsyncTask from the shared fields
 * searchKeyWord, mParams and orders. The callback either replaces the adapter contents or appends
 * to them, and advances the page counter. Pull-up, reaching the last item and pull-down all go
 * through the same loader, and loadingPage keeps a later page from being requested twice while it
 * is still loading. Results from child screens are handled in onActivityResult by request code:
 * they trigger a reload or remove a single row.
 */
package ue.ykx.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.CustomerAnalysisReportActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 客户页
 */
public class CustomerBossActivity extends BaseActivity
        implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The first load is started only after initView, because its callback uses adapter,
        // listView and loadErrorViewManager, and all of them are created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_customer);
        // Created before initView; it is only used later, when the filter button is clicked.
        screenManager = new ScreenManager(this);
        initView();
        loadingData(0);
    }

    /**
     * Created in initListView around the list. It shows load errors and offers a retry that
     * reloads from page 0.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Order matters: the adapter must exist before initListView attaches it, and listView must
     * exist before initEditText passes it to EditStatusManager.
     */
    private void initView() {
        setTitle(R.string.customer);
        showBackKey();
        initDefaultOrder();
        initOrderLayout();
        initAdapter();
        initListView();
        initEditText();
        initClick();
    }

    private View orderLayout;

    /**
     * Created lazily on the first click of the order button, since it needs orderLayout, listView
     * and that button.
     */
    private OrderViewAnimation orderViewAnimation;

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private PullToRefreshSwipeMenuListView listView;

    private CommonAdapter<Customer> adapter;

    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(this, R.layout
                .item_boss_customer) {
            @Override
            public void convert(int position, ViewHolder holder, Customer
                    customer) {
                // The placeholder is set before the URI load, so a reused row does not keep the
                // previous customer's picture while the new one loads.
                holder.setImageResource(R.id.iv_icon_customer, R.mipmap.icon_load_image_default);
                holder.setImageUri(R.id
                        .iv_icon_customer, "https://images.example:443" + customer.getHeaderImageUrl(), customer.getId
                        ());
                holder.setText(R.id.txt_customer, customer.getName());
                // The status tag is shown only for customers whose status is created; a null
                // status hides it like any other value.
                if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                    holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.txt_status).setVisibility(View.GONE);
                }
                holder.setText(R.id.txt_arrears_order_num, customer.getDebtBills());
                holder.setText(R.id.txt_trade_money_sum_colon, customer.getTradeMoneySum());
                holder.setText(R.id.txt_debt, customer.getDebtMoney());
                holder.setText(R.id.txt_receivable, customer.getReceivableMoney());
                // Whole days between the start of today and the start of the given date
                holder.setText(R.id.txt_no_visit_day, customer.getLastVisitDate() != null ? ObjectUtils.toString
                        (Long.valueOf((DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime()
                        .getTime() - DateUtils.getFirstSecondOfTheDayReturnCalendar(customer.getLastVisitDate())
                        .getTime().getTime()) / 86400000L)) : "-");
                // Works the same way as the visit-day column. Both instants are truncated to the
                // start of their day, so a trade yesterday at 23:59 seen today at 00:01 gives
                // 86400000 / 86400000 = 1 day; a null date shows "-".
                holder.setText(R.id.txt_no_order_day, customer.getLastTradeDate() != null ? ObjectUtils.toString
                        (Long.valueOf((DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime()
                        .getTime() - DateUtils.getFirstSecondOfTheDayReturnCalendar(customer.getLastTradeDate())
                        .getTime().getTime()) / 86400000L)) : "-");
            }
        };
    }

    private EditStatusManager editStatusManager;

    private EditText searchEditText;

    private String searchKeyWord;

    /**
     * Builds two swipe actions per row. The order in which they are added fixes the index that
     * menuItemClickListener switches on: 0 is customer analysis and 1 is goods sale collect. Rows
     * with no adapter item get no menu.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            Customer item = adapter.getItem(position);
            if (item != null) {
                SwipeMenuItem customerAnalysisItem = new SwipeMenuItem(CustomerBossActivity.this.getContext()
                        .getApplicationContext());
                customerAnalysisItem.setWidth(ScreenInfo.dpCpx(88));
                customerAnalysisItem.setTitle(R.string.customer_analysis);
                customerAnalysisItem.setTitleSize(16);
                customerAnalysisItem.setTitleColor(Color.WHITE);
                customerAnalysisItem.setBackground(R.color.main_color);
                menu.addMenuItem(customerAnalysisItem);

                SwipeMenuItem goodsSaleCollectItem = new SwipeMenuItem(CustomerBossActivity.this.getContext()
                        .getApplicationContext());
                goodsSaleCollectItem.setWidth(ScreenInfo.dpCpx(88));
                goodsSaleCollectItem.setTitleSize(16);
                goodsSaleCollectItem.setTitleColor(Color.WHITE);
                goodsSaleCollectItem.setTitle(R.string.title_goods_collect);
                goodsSaleCollectItem.setBackground(R.color.consent);
                menu.addMenuItem(goodsSaleCollectItem);
            }
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener =
            new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    Customer customer = adapter.getItem(position);
                    if (customer != null) {
                        Bundle bundle = new Bundle();
                        // Both actions pass the same type value. Only the goods collect screen is
                        // opened with request code 125, and onActivityResult does not react to
                        // that code, so returning from either report does not reload the list.
                        bundle.putInt("type", 125);
                        switch (index) {
                            case 0:
                                bundle.putString("customer_id", customer.getId());
                                bundle.putString("customer_name", customer.getName());
                                startActivityForResult(CustomerAnalysisReportActivity.class, bundle);
                                break;
                            case 1:
                                bundle.putString("customer_id", customer.getId());
                                bundle.putString("customer_name", customer.getName());
                                startActivityForResult(GoodsSaleCollectActivity.class, bundle, 125);
                                break;
                        }
                    }
                    // Returning false reports the click as not consumed, which lets the list close
                    // the opened swipe menu.
                    return false;
                }
            };

    private int selectedPosition;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        /**
         *
         * @param adapterView ListView
         * @param view 当前选中的item的view对象
         * @param position 当前选中的item的位置，比如最上面的item位置position=0
         * @param id 当前选中的id
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long id) {
            // Remembered so that a detail screen finishing with result code 4 can remove this row
            // in onActivityResult without a reload.
            selectedPosition = position;
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position)
                    .getId());
            bundle.putString("tag", "customer");
            bundle.putBoolean("if_on_line",true);
            // Request code 2 is matched in onActivityResult: RESULT_OK reloads from page 0, and
            // result code 4 removes the selected row.
            startActivityForResult(CustomerDetailsActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
        }
    };

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_cusomer);
        listView.setOnItemClickListener(itemClickListener);
        listView.setShowBackTop(true);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which requests the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last item requests the same page that pull-up would. The loadingPage check
        // in loadingData turns the second of these two triggers into a no-op while the first is
        // still running.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new
            PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView>
                        refreshView) {
                    loadingData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView>
                        refreshView) {
                    loadingData(page);
                }
            };

    /**
     * Index of the next page to request. It is set to 1 after a page-0 load and increased by each
     * later load's totalNumber.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    /**
     * Filter parameters from the screening UI. They are null until a filter result arrives, and
     * are passed unchanged to both the loader and the filter dialog.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Loads the customer list from the given page; 0 reloads from the start.
     */
    public void loadingData(int pageIndex) {
        // Page 0 always proceeds, so a refresh or a new search is never dropped. For example,
        // after the first load page is 1; if pull-up and last-item-visible both call
        // loadingData(1), the second call returns here.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        // Whether the login holds the mgmtApp authorization is passed to the task along with the
        // current keyword, filters and sort order.
        LoadCustomerListAsyncTask asyncTask = new LoadCustomerListAsyncTask(this, pageIndex, searchKeyWord,
                PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp), mParams, orders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>
                (this, pageIndex) {
            @Override
            public void callback(List<Customer> list, int totalNumber) {
                // loadingPage is cleared only if no newer request has replaced it in the meantime.
                // A page-0 reload started during a page-1 load sets it to 0, so the late page-1
                // callback leaves it alone.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                // A page-0 result replaces the whole list. A later page is appended, and page
                // moves forward by totalNumber.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(list);
                    page = 1;
                } else {
                    adapter.addItems(list);
                    page += totalNumber;
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry reloads from page 0 with a loading indicator, whatever page failed.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Code 2 is the detail screen and code 37 the new-customer screen. After adding a
            // customer the list also scrolls back to the top.
            if (requestCode == 2 || requestCode == 37) {
                loadingData(0);
                if (requestCode == 37) {
                    listView.setSelection(0);
                }
            } else if (requestCode == 23) {
                // The filter result is read from the intent extra. A missing result keeps the
                // current filters, but the list is still reloaded.
                ScreenResult result = (ScreenResult) data.getSerializableExtra("screening_result");
                if (result != null) {
                    mParams = result.getParams();
                }
                loadingData(0);
            }
        } else if (resultCode == 4) {
            if (requestCode == 2) {
                adapter.removeItem(selectedPosition);
            }
        }
    }

    private OrderButton selectedOrderButton;

    //默认为创建时间降序
    private FieldOrder[] orders = LoadCustomerListAsyncTask.createDateDescOrders;

    @Override
    public void onClick(View view) {
        // Any click first leaves search-edit mode.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_add:
                startActivityForResult(EditCustomerActivity.class, 37);
                break;
            case R.id.ob_order:
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadCustomerFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment
                        .ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            //刷新数据
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            default:
                // The four sort buttons share this branch; any other OrderButton id reaching
                // switchOrder leaves orders unchanged.
                if (view instanceof OrderButton) {
                    switchOrder((OrderButton) view);
                }
                break;
        }
    }

    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);
        // Each keyword change replaces searchKeyWord and reloads from page 0. Unlike sorting and
        // filtering, this reload does not show the loading indicator.
        searchEditText.addTextChangedListener(new SearchKeyWordListener(CustomerBossActivity.this) {
            @Override
            public void searchKeyWord(String key) {
                searchKeyWord = key;
                loadingData(0);
            }
        });
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created here, after listView exists. onClick and the row click both call cancelEdit on
        // it, so it must be set before any click arrives.
        editStatusManager = new EditStatusManager(CustomerBossActivity.this, searchEditText, listView);
    }

    private void switchOrder(OrderButton orderButton) {
        // The button's checked state chooses the direction and the arrow icon together.
        boolean isDesc = orderButton.isChecked();
        int arrowImageId = isDesc ? R.mipmap.arrow_desc : R.mipmap.arrow_asc;
        //排序字段
        if (isDesc) {
            switch (orderButton.getId()) {
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
                    break;
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
                // The day-count columns sort by the opposite direction of the date. More days
                // since the last visit means an earlier date, so a descending day count is an
                // ascending date. For example, visits 10 and 2 days ago sort as 10 then 2.
                case R.id.ob_no_visit_day:
                    orders = LoadCustomerListAsyncTask.lastVisitDateAscOrders;
                    break;
                case R.id.ob_no_order_day:
                    orders = LoadCustomerListAsyncTask.lastTradeDateAscOrders;
                    break;
            }
        } else {
            switch (orderButton.getId()) {
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
                    break;
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_no_visit_day:
                    orders = LoadCustomerListAsyncTask.lastVisitDateDescOrders;
                    break;
                case R.id.ob_no_order_day:
                    orders = LoadCustomerListAsyncTask.lastTradeDateDescOrders;
                    break;
            }
        }
        //刷新按钮状态
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(arrowImageId);
        selectedOrderButton = orderButton;
        // Every sort change reloads from page 0, since appended pages would otherwise mix two
        // orders.
        showLoading();
        loadingData(0);
    }

    private ScreenManager screenManager;

    private void initClick() {
        // Every button routes to onClick, which dispatches on the view id.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_archiving_time, this);
        setViewClickListener(R.id.ob_arrears, this);
        setViewClickListener(R.id.ob_no_visit_day, this);
        setViewClickListener(R.id.ob_no_order_day, this);
    }

    private void initDefaultOrder() {
        // Must run before initListView, so the first load from onCreate already uses the
        // descending creation-date order. The button is marked checked to match the descending
        // arrow it shows.
        OrderButton defaultButton = (OrderButton) findViewById(R.id.ob_archiving_time);
        orders = LoadCustomerListAsyncTask.createDateDescOrders;
        defaultButton.orderSelectOn(R.mipmap.arrow_desc);
        defaultButton.setChecked(true);
        selectedOrderButton = defaultButton;
    }

}
