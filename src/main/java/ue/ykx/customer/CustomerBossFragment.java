/*
 * A fragment that shows a customer list which can be searched, filtered, sorted and loaded page by
 * page. Pull gestures, reaching the last row, search text, the two order buttons, the filter
 * screen and results from started activities all lead to loadingData(offset). That method builds a
 * LoadCustomerListAsyncTask from the shared keyword, mParams and orders fields. Its callback
 * replaces the list when the offset is 0 and appends otherwise, then updates page. onCreateView
 * must create screenManager and run initViews before the first load, and initViews depends on the
 * order of its steps.
 */
package ue.ykx.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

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
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class CustomerBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private PullToRefreshSwipeMenuListView listView;
    private OrderButton selectedOrderButton;  //表示当前选中了哪个orderButton
    private ScreenManager screenManager;
    // 搜索关键字
    private String keyword;
    // 当前页
    private int page;
    // 正在请求的后续页页码，没有则为 -1
    private int loadingPage = -1;
    // 请求服务器加载的字段名称
    private FieldOrder[] orders = LoadCustomerListAsyncTask.createDateDescOrders;
    /**
     * Filter parameters from the screen popup or from request 23. They stay null until a filter is
     * chosen and are passed unchanged to every list request.
     */
    private FieldFilterParameter[] mParams;
    // 显示排序布局的view
    private View orderLayout;
    private CommonAdapter<Customer> customerAdapter;
    private LoadErrorViewManager loadErrorManager;
    // 排序动画
    private OrderViewAnimation orderAnimation;
    private EditStatusManager editStatusManager;  //当前编辑框状态
    /**
     * Position of the last tapped row, kept so a details result code of 4 can remove that row.
     */
    private int selectedPosition;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The position is saved before the details screen starts, because onActivityResult
            // only receives the request and result codes.
            selectedPosition = position;
            Bundle bundle = new Bundle();
            bundle.putString("id", customerAdapter.getItem(position).getId());
            bundle.putString("tag", "customer");
            // 请求码 2：客户详情
            startActivityForResult(CustomerDetailsActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
        }
    };

    /**
     * A pull down always reloads from offset 0, and a pull up asks for the current next-page
     * offset.
     */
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
     * @Title: selectOrder
     * @Description: 选择排序方式
     * @param orderButton
     * @return: void
     */
    private void selectOrder(OrderButton orderButton) {
        int resId;
        // The checked state picks the direction: checked gives the descending arrow and descending
        // orders, unchecked gives the ascending ones. A button id outside the two cases still gets
        // an arrow but leaves orders unchanged.
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
                    break;
            }
        }

        // 取消上一个按钮
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        showLoading();
        // Any change of sort discards the loaded pages and starts again from offset 0.
        loadingData(0);
    }

    /**
     * @Title: initViews
     * @Description: 初始化视图
     * @return: void
     */
    private void initViews(View view) {

        // The order matters: initAdapter must run before initListView, which attaches the adapter.
        // initListView must run before initEditText, which gives listView to EditStatusManager.
        initDefaultOrder(view);

        initOrderLayout(view);

        initAdapter();

        initListView(view);

        initEditText(view);

        initClickListeners(view);
    }

    private void initListView(View rootView) {

        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_cusomer);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setShowBackTop(true);
        listView.setAdapter(customerAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row requests the same offset as a pull up. The loadingPage check in
        // loadingData stops the two from sending duplicate requests for one page.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 上拉加载
                loadingData(page);
            }
        });

        loadErrorManager = new LoadErrorViewManager(getActivity(), rootView, listView);
    }

    private void initDefaultOrder(View view) {
        OrderButton orderButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
        // Sets the default sort, descending creation date, which is the same as the field
        // initializer. The button is marked checked and selected so a later selectOrder on the
        // other button turns it off.
        orders = LoadCustomerListAsyncTask.createDateDescOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void initEditText(View view) {
        final EditText find = (EditText) view.findViewById(R.id.et_find);
        SearchKeyWordListener searchKeyWordListener = new SearchKeyWordListener(getActivity()) {

            @Override
            public void searchKeyWord(String keyword) {
                // The keyword is stored so that later page loads and reloads use the same search.
                // A new search always restarts at offset 0.
                CustomerBossFragment.this.keyword = keyword;
                loadingData(0);
            }
        };

        find.addTextChangedListener(searchKeyWordListener);

        find.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager needs listView, so initListView must already have run.
        editStatusManager = new EditStatusManager(getActivity(), view, listView);
    }

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    private void initClickListeners(View view) {
        setViewClickListener(R.id.iv_add, view, this); //打开编辑页面
        setViewClickListener(R.id.ob_order, view, this); //排序
        setViewClickListener(R.id.ob_screen, view, this);  //screening
        setViewClickListener(R.id.ob_archiving_time, view, this);  //按时间
        setViewClickListener(R.id.ob_arrears, view, this); //按欠款
    }

    private void initAdapter() {
        customerAdapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_boss_customer) {

            @Override
            public void convert(int position, ViewHolder helper, Customer customer) {

                // A default icon is set before the customer's header image is requested, keyed by
                // the customer id.
                helper.setImageResource(R.id.iv_icon_customer, R.mipmap.icon_load_image_default);
                helper.setImageUri(R.id.iv_icon_customer, "https://img.example:443" + customer.getHeaderImageUrl(),
                        customer.getId());
                helper.setText(R.id.txt_customer, customer.getName());
                helper.setText(R.id.txt_arrears_order_num, customer.getDebtBills());
                helper.setText(R.id.txt_trade_money_sum_colon, customer.getTradeMoneySum());
                helper.setText(R.id.txt_debt, customer.getDebtMoney());
                helper.setText(R.id.txt_receivable, customer.getReceivableMoney());
            }

        };
    }

    /**
     * @param offset
     * @Title: loadingData
     * @return: void
     */
    public void loadingData(final int offset) {
        // Only repeated non-zero offsets are dropped. With page 21, a first call sets loadingPage
        // to 21, and a second call with 21 returns at once until the callback clears it. Offset 0
        // always passes, so a refresh is never blocked.
        if (offset != 0 && offset == loadingPage) {
            return;
        }
        loadingPage = offset;
        LoadCustomerListAsyncTask loadCustomerListTask = new LoadCustomerListAsyncTask(getActivity(), offset,
                keyword,
                PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp),
                mParams, orders);
        loadCustomerListTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult,
                Customer>(getActivity(), offset) {

            @Override
            public void callback(List<Customer> list, int maxSerialNumber) {
                // The marker is cleared only if it still matches this response's offset, so an
                // older response cannot clear the marker of a newer request.
                if (loadingPage == offset) {
                    loadingPage = -1;
                }
                // Example: after a reload page is 1. A pull up requests offset 1, and a response
                // with maxSerialNumber 20 appends the rows and sets page to 21, the next offset
                // requested.
                if (offset == 0) {
                    customerAdapter.notifyDataSetChanged(list);
                    page = 1;
                } else {
                    customerAdapter.addItems(list);
                    page = page + maxSerialNumber;
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String errmsg) {
                // The retry action on the error view reloads from the first page and shows the
                // loading indicator.
                loadErrorManager.show(errmsg, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });

        loadCustomerListTask.execute();
        // Every load shows the loading indicator, and the success callback dismisses it.
        showLoading();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // 请求码 2：客户详情，37：添加客户，23：筛选
        if (result == Activity.RESULT_OK) {
            // Requests 2 (details) and 37 (add) both reload, and only 37 also scrolls back to the
            // top. Request 23 takes any returned filter and reloads even when none came back.
            switch (request) {
                case 2:
                case 37:
                    loadingData(0);
                    if (request == 37) {
                        listView.setSelection(0);
                    }
                    return;
                case 23:
                    ScreenResult result1 = (ScreenResult) data.getSerializableExtra("screening_result");
                    if (result1 != null) {
                        mParams = result1.getParams();
                    }
                    loadingData(0);
            }
        } else if (result == 4 && request == 2) {
            // 客户已删除
            customerAdapter.removeItem(selectedPosition);
        }
    }

    @Override
    public void onClick(View v) {
        //停用中文键盘
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_order:                    // 排序
                // The sort animation is created on the first click of the sort button, bound to
                // that button, and reused afterwards.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadCustomerFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            // A null result is ignored, and a reload happens only when
                            // screenManager.compare reports that the returned filters differ from
                            // the current ones.
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            case R.id.iv_add:                     // 添加客户
                startActivityForResult(EditCustomerActivity.class, 37);
                break;
            default:
                // Both sort buttons, ob_archiving_time and ob_arrears, reach this branch.
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boss_customer, container, false);
        // screenManager must exist before any click reaches onClick. The first page is then loaded
        // at offset 0.
        screenManager = new ScreenManager(getActivity());
        initViews(view);
        loadingData(0);
        return view;
    }
}
