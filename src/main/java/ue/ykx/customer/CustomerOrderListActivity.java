/*
 * An activity that lists the orders of one customer, whose id and name arrive as the intent extras
 * "id" and "name". The list can be searched, filtered and loaded page by page. initViews picks one
 * of two row adapters depending on whether the user holds mgmtApp authorization, then wires the
 * list, search box and filter button, and loads the first page. loadingData works like the
 * customer list: it skips repeated non-zero offsets, replaces the rows at offset 0, appends them
 * otherwise, and advances page. The sort order is fixed to descending order date.
 */
package ue.ykx.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadCustomerOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

public class CustomerOrderListActivity extends BaseActivity implements View.OnClickListener {

    private ScreenManager screenManager;
    private CommonAdapter<OrderVo> orderAdapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Both values are read from the intent before initViews. customerId scopes every order query,
     * and customerName is used only in the title.
     */
    private String customerName;
    private String customerId;
    // 当前页
    private int page;
    // 正在请求的后续页页码，没有则为 -1
    private int loadingPage = -1;
    // 搜索关键字
    private String keyword;
    private FieldFilterParameter[] mParams;
    //当前状态
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorManager;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Bundle bundle = new Bundle();
            bundle.putString("id", orderAdapter.getItem(position).getId());

            // Opens order details with the order id only, so no row state is kept for this tap.
            startActivityForResult(OrderDetailsActivity.class, bundle);

            editStatusManager.cancelEdit();
        }

    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 下拉刷新
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 上拉加载
            loadingData(page);
        }
    };

    /**
     * @Title: initClick
     * @return void
     */
    private void initClick() {
        // The filter button is the only view this activity listens to for clicks.
        setViewClickListener(R.id.ob_screen, this);
    }

    /**
     * @Title: initEditText
     * @return void
     */
    private void initEditText() {
        EditText find = (EditText) findViewById(R.id.et_find);
        SearchKeyWordListener searchKeyWordListener = new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyword) {
                CustomerOrderListActivity.this.keyword = keyword;
                loadingData(0);
            }
        };
        find.addTextChangedListener(searchKeyWordListener);
        find.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Unlike the customer fragment, EditStatusManager receives the search box itself. It also
        // receives listView, so initListView must run first.
        editStatusManager = new EditStatusManager(this, find, listView);
    }

    /**
     * @Title: initTitle
     * @return void
     */
    private void initTitle() {
        // The customer name goes into the title only when it is non-null and non-empty. Otherwise
        // the plain title is used.
        if (StringUtils.isNotEmpty(customerName)) {
            setTitle(R.string.title_order_list, customerName);
        } else {
            setTitle(R.string.title_order_list);
        }
    }

    /**
     * 普通用戶adapter
     *
     */
    private void initAdapter() {
        orderAdapter = new CommonAdapter<OrderVo>(this,
                R.layout.item_order_details_list) {

            @Override
            public void convert(int position, ViewHolder helper, OrderVo order) {

                helper.setText(R.id.txt_no, order.getCode());
                // Order dates are shown as year-month-day, for example 2024-03-05.
                helper.setText(R.id.txt_date, DateFormatUtils.format(order.getOrderDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
                helper.setText(R.id.txt_amount, order.getTotalMoney());
                helper.setText(R.id.txt_total, ObjectUtils.toString(order.getTotalQty()));
                helper.setText(R.id.txt_debt, order.getDebtMoney());
                helper.setText(R.id.txt_status, Utils.getOrderStatus(CustomerOrderListActivity.this, order.getStatus()));

                int padding = ScreenInfo.dpCpx(12);

                // Every row gets 12 dp on top and sides, and only the last row also gets it at the
                // bottom. With 5 rows, position 4 is padded on all four sides and positions 0 to 3
                // have no bottom padding.
                if (position == getCount() - 1) {
                    helper.getConvertView().setPadding(padding, padding,
                            padding, padding);
                } else {
                    helper.getConvertView().setPadding(padding, padding,
                            padding, 0);
                }
            }
        };
    }

    /**
     * @param offset 加载数据的偏移量
     * @Title: loadingData
     * @Description 加载服务器数据
     * @return: void
     */
    private void loadingData(final int offset) {
        // Same guard as the customer list: a repeated request for a non-zero offset that is still
        // loading returns at once, and offset 0 always goes through.
        if (offset != 0 && offset == loadingPage) {
            return;
        }
        loadingPage = offset;
        // Every query is limited to customerId, always sorted by descending order date, and always
        // passes true for its boolean argument.
        LoadOrderListAsyncTask loadOrderListTask = new LoadOrderListAsyncTask(
                this, offset, customerId, keyword, true, mParams,
                LoadOrderListAsyncTask.orderDateDescOrders);
        loadOrderListTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(
                this, offset) {

            @Override
            public void callback(List<OrderVo> list, int maxSerialNumber) {
                if (loadingPage == offset) {
                    loadingPage = -1;
                }
                if (offset == 0) {
                    orderAdapter.notifyDataSetChanged(list);
                    page = 1;
                } else {
                    orderAdapter.addItems(list);
                    page = page + maxSerialNumber;
                }
                listView.onRefreshComplete();
                // An empty result leaves the error view as it is, and any non-empty result hides
                // it.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errmsg) {
                loadErrorManager.show(errmsg, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        // This method does not show the loading indicator itself. initViews, the filter callback
        // and the retry action call showLoading before it.
        loadOrderListTask.execute();
    }

    //***********************************************分割線**************************************************//

    /**
     * 老板身份客戶adapter
     */
    public void initBossAdapter() {
        // The mgmtApp layout shows the operator name and no debt column, formats the date with the
        // utility's default pattern, and leaves padding to helper.setPadding.
        orderAdapter = new CommonAdapter<OrderVo>(this,
                R.layout.item_boss_order_details_list) {

            @Override
            public void convert(int position, ViewHolder helper, OrderVo order) {
                helper.setText(R.id.txt_date, DateFormatUtils.format(order.getOrderDate()));
                helper.setText(R.id.txt_no, order.getCode());
                helper.setText(R.id.txt_amount, order.getTotalMoney());
                helper.setText(R.id.txt_total, ObjectUtils.toString(order.getTotalQty()));
                helper.setText(R.id.txt_operator, order.getOperatorName());
                helper.setText(R.id.txt_status, Utils.getOrderStatus(CustomerOrderListActivity.this, order.getStatus()));
                helper.setPadding(12, getCount());
            }
        };
    }

    public void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_detail);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(orderAdapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 上拉加载
                loadingData(page);
            }
        });
    }

    public void initViews() {

        initTitle();

        showBackKey();

        findViewById(R.id.iv_msg).setVisibility(View.GONE);

        // The error view is bound to the order list view.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_order_detail));

        findViewById(R.id.iv_menu).setVisibility(View.GONE);

        // Users with mgmtApp authorization get the boss layout, and all other users get the
        // regular one.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            initBossAdapter();
        } else {
            initAdapter();
        }//老板和业务员的adapter;

        // The adapter must exist before initListView attaches it, and the list view must exist
        // before initEditText uses it.
        initListView();

        initEditText();

        initClick();

        showLoading();

        loadingData(0);

    }

    @Override
    public void onClick(View v) {
        //停用中文键盘
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                screenManager.show(LoadCustomerOrderFieldFilterParameterListAsyncTask.class, mParams,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                if (result != null) {
                                    // A null result is ignored, and a reload from offset 0 happens
                                    // only when the returned filters differ from the current ones.
                                    if (!screenManager.compare(result.getParams(), mParams)) {
                                        mParams = result.getParams();
                                        showLoading();
                                        loadingData(0);
                                    }
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        goneOrder();
        // screenManager and the two extras must be set before initViews, which builds the title
        // and starts the first load.
        screenManager = new ScreenManager(this);
        Intent intent = getIntent();
        customerId = intent.getStringExtra("id");
        customerName = intent.getStringExtra("name");
        initViews();
    }

}
