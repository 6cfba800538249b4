/*
 * Drives a logistics order list: it loads pages of orders through LoadOrderListAsyncTask, fills a
 * swipe-menu list adapter, and opens detail, receipt, billing and return-billing screens from item
 * taps and swipe actions. Listeners and the swipe menu creator are built here and handed to the
 * view. They read items from listViewAdapter, so createListViewAdapter has to run before any of
 * them fires. The keyword, filter parameters and next page index are shared state that the loads
 * read. A pending newOrder is moved to the top of the next loaded page and then cleared. Starting
 * a new bill checks login type, network and today's hand-over before the user picks a customer.
 */
package ue.ykx.logistics_application.model;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.SignOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.logistics_application.controller.LogisticalOrderFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderFragmentInterface;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

public class LogisticalOrderFragmentModel implements LogisticalOrderFragmentModelInterFace {
    LogisticalOrderFragmentControllerInterface controller;
    private SwipeMenuCreator swipeMenuCreator;
    private String mKeyword;
    private LogisticalOrderFragmentListViewAdapter listViewAdapter;
    private LogisticalOrderFragmentInterface view;
    /**
     * Next page index for a pull-up load; a first-page load resets it to 1 and later loads advance
     * it by the row count they return.
     */
    private int pageIndex = 0;
    private boolean enableBillingReturn = true;
    private boolean hideReceiveMenu = false;
    BaseActivity activity;
    private final ScreenManager screenManager;
    private SearchKeyWordListener searchKeyWordListener;
    /**
     * Current filter parameters from the screening panel, passed to every order load; null until a
     * screening result differs from it.
     */
    private FieldFilterParameter[] mParams;
    /**
     * False only for the very first load, whose callback gets this value; loadingData sets it to
     * true after starting a task.
     */
    private boolean isShowError = false;
    List<OrderVo> orderList = new ArrayList<OrderVo>();

    /**
     * Order to show first in the list after a reload; loadingData and refreshList consume it and
     * reset it to null.
     */
    OrderVo newOrder;

    public LogisticalOrderFragmentModel(BaseActivity activity, LogisticalOrderFragmentInterface view,
                                        LogisticalOrderFragmentControllerInterface controller) {
        this.activity = activity;
        this.view = view;
        this.controller = controller;
        // Both managers are tied to the hosting activity and are created once here, so later
        // selections and screenings reuse them.
        selectCustomerManager = new SelectCustomerManager(this.activity,false);
        screenManager = new ScreenManager(this.activity);
    }

    @Override
    public void loadAcquiescentOrderMessage() {
        loadingData(0);
    }

    @Override
    public void refreshList() {
        // The pending order goes to the controller at most once, because it is cleared right after
        // whether or not one was pending.
        if (newOrder != null) {
            controller.getCreateNewOrder(newOrder);
        }
        newOrder = null;
    }

    @Override
    public void createListViewAdapter() {
        listViewAdapter = new LogisticalOrderFragmentListViewAdapter(activity, R.layout.item_order);
        view.setListViewAdapeter(listViewAdapter);
    }

    @Override
    public void createListViewOnItemClickListener() {
        view.setListViewOnItemClickListner(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Positions map straight to adapter items, so the tapped row's order id is what
                // the details screen receives under the key "id".
                OrderVo orderVo = (OrderVo) listViewAdapter.getItem(position);
                bundle.putString("id", orderVo.getId());
                activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class, bundle, 0);
            }
        });
    }


    @Override
    public void OrderListItemClick(OrderVo orderVo) {


    }

    @Override
    public void setSwipeMenuUseful() {
        // Only shipper and whKeeper are handled: shippers get the swipe menu, warehouse keepers
        // get none, and any other role leaves the current setting unchanged. swipeMenuCreator is
        // null until createListViewSwipeMenuCreator has run.
        EnterpriseUser.Role lastRole =PrincipalUtils.getLastRole(activity);
        switch (lastRole){
            case shipper:{
                view.setSwipeMenuCreator(swipeMenuCreator);
                break;
            }
            case whKeeper:{
                view.setSwipeMenuCreator(null);
                break;
            }
        }
    }



    /**
     * Passed under "is_billing_return" so BillingActivity opens a return bill instead of a normal
     * one.
     */
    private String billingReturnType = "return";//开退货单

    @Override
    public void precessSlipMenuItemClick(int index) {
    }

    /**
     * 签收订单
     */
    private void signOrder(String id) {
        // The loading dialog is dismissed in the callback on every path, including a null result.
        activity.showCancelableLoading(R.string.in_process_of_sign_order);
        SignOrderAsyncTask task = new SignOrderAsyncTask(activity, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            // On success a first-page reload shows the order's new status. Any
                            // other status is reported through AsyncTaskUtils with code 129.
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.sign_success));
                            loadingData(0);
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(activity, result, 129);
                            break;
                        }
                    }
                }
                activity.dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public void searchOrderByKeyWord(String keyWord) {
        // The reload reads the stored mKeyword field rather than this parameter, so
        // onKeywordChanged stores the keyword first.
        loadingData(0);
    }

    @Override
    public List<OrderVo> dressingByScreening() {
        return null;
    }

    @Override
    public void beginToScreen() {
        // 显示筛选的内容
        screenManager.show(LoadOrderFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
            @Override
            public void callback(ScreenResult result) {
                // A null result closes the panel without reloading.
                if (result == null) {
                    return;
                }

                // Reloading only when the chosen parameters differ from the current ones avoids a
                // needless first-page request when the filter is confirmed unchanged.
                if (!screenManager.compare(result.getParams(), mParams)) {
                    mParams = result.getParams();
                    // 重新加载数据
                    activity.showLoading();
                    loadingData(0);
                }
            }
        });
    }

    @Override
    public void cleanKeyword() {
    }


    private void onKeywordChanged(String keyword) {
        // The clear icon shows only while there is text. Storing the keyword and resetting the
        // page index before the search makes the next load start from page 0 with the new text.
        if (StringUtils.isNotEmpty(keyword)) {
            view.showView(R.id.iv_cancel);
        } else {
            view.hideView(R.id.iv_cancel);
        }
        mKeyword = keyword;
        pageIndex = 0;
        searchOrderByKeyWord(keyword);
    }

    //选择客户经理
    SelectCustomerManager selectCustomerManager;
    /**
     * Passed to the customer picker to limit the choice to the user's own customers when true;
     * createNewOrder may reset it.
     */
    boolean onlyMyBilling = false;

    /**
     * 加载数据
     */
    public void loadingData(final int pageIndex) {
        // The parameter shadows the pageIndex field, so the callback writes the field through
        // LogisticalOrderFragmentModel.this.
        LoadOrderListAsyncTask task = new LoadOrderListAsyncTask(activity, pageIndex, mKeyword, true, hideReceiveMenu, mParams, LoadOrderListAsyncTask.orderDateDescOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(activity, pageIndex, isShowError) {
            @Override
            public void callback(List<OrderVo> data, int row) {
                // If the pending new order is in the loaded page, its row is replaced by the
                // pending object and moved to index 0. For example, a page [A, B, N] with pending
                // N becomes [N, A, B]. The pending order is cleared even when it is not found.
                if (newOrder != null) {
                    if (CollectionUtils.isNotEmpty(data)) {
                        for (int i = 0; i < data.size(); i++) {
                            OrderVo orderVo = data.get(i);
                            if (orderVo != null) {
                                if (orderVo.getId().equals(newOrder.getId())) {
                                    data.remove(i);
                                    data.add(0, newOrder);
                                    break;
                                }
                            }
                        }
                    }
                    newOrder = null;
                }
                // Page 0 replaces the whole list and sets the next page to 1. Otherwise the rows
                // are appended and the field moves on by row, so a first pull-up returning 20 rows
                // takes it from 1 to 21.
                if (pageIndex ==0){
                    // 清空listView
                    listViewAdapter.notifyDataSetChanged(data);
                    LogisticalOrderFragmentModel.this.pageIndex = 1;
                }else{
                    listViewAdapter.addItems(data);
                    LogisticalOrderFragmentModel.this.pageIndex += row;
                }
                view.onRefreshComplete();
                activity.dismissLoading();
            }

            @Override
            public void loadError(String message) {
            }
        });
        task.execute();
        // Set after the first task starts, so only the very first load is created with error
        // display off.
        isShowError = true;
    }

    @Override
    public void createListViewSwipeMenuCreator(){
        // Each row gets up to three items in a fixed order: receive (omitted when hideReceiveMenu
        // is true), sign, and billing return. Colors mark whether the order is receivable and
        // whether its status is shipped, but the items are added either way. The click handler's
        // indices 0, 1 and 2 rely on this order with the receive item present.
        swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu, int position) {
                OrderVo orderVo = (OrderVo) listViewAdapter.getItem(position);
                if (orderVo != null) {
                    if (!hideReceiveMenu) {
                        SwipeMenuItem receiveItem = new SwipeMenuItem(activity.getApplicationContext());
                        receiveItem.setWidth(ScreenInfo.dpCpx(60));
                        receiveItem.setTitle(R.string.rec);
                        receiveItem.setTitleSize(16);
                        receiveItem.setTitleColor(Color.WHITE);
                        if (orderVo.isReceivable()) {
                            receiveItem.setBackground(R.color.main_color);
                        } else {
                            receiveItem.setBackground(R.color.selected_gray);
                        }
                        menu.addMenuItem(receiveItem);
                    }
                    SwipeMenuItem signItem = new SwipeMenuItem(activity.getApplicationContext());
                    signItem.setWidth(ScreenInfo.dpCpx(60));
                    signItem.setTitle(R.string.signed);
                    signItem.setTitleSize(16);
                    signItem.setTitleColor(Color.WHITE);
                    if (orderVo.getStatus() == Order.Status.shipped) {
                        signItem.setBackground(R.color.title_click_text);
                    } else {
                        signItem.setBackground(R.color.rejected);
                    }
                    menu.addMenuItem(signItem);
                    SwipeMenuItem billingReturnItem = new SwipeMenuItem(activity.getApplicationContext());
                    billingReturnItem.setWidth(ScreenInfo.dpCpx(60));
                    billingReturnItem.setTitle(R.string.billing_return);
                    billingReturnItem.setTitleSize(16);
                    billingReturnItem.setTitleColor(Color.WHITE);
                    billingReturnItem.setBackground(R.color.delete_back);
                    menu.addMenuItem(billingReturnItem);
                }
            }
        };
    }

    @Override
    public void createOnMenuItemClickListener(){
        view.setListViewOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                OrderVo orderVo = (OrderVo) listViewAdapter.getItem(position);
                // Index 0 is receive, 1 is sign and 2 is return billing, matching the order in
                // which the swipe menu creator adds items.
                switch (index) {
                    case 1: {
                        // 已发
                        if (orderVo != null && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.shipped)) {
                            signOrder(orderVo.getId());
                        }
                        break;
                    }
                    case 2: {
                        // 开退货单
                        enableBillingReturn = PrincipalUtils.getEnableBillingReturnOrder(activity) != null ? PrincipalUtils.getEnableBillingReturnOrder(activity) : true;
                        if (!enableBillingReturn) {
                            ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                        } else {
                            // Only the customer id and name from the order are put into the new
                            // Customer passed to the billing screen.
                            Customer customer = new Customer();
                            customer.setId(orderVo.getCustomer());
                            customer.setName(orderVo.getCustomerName());
                            Bundle bundle = new Bundle();
                            bundle.putString("is_billing_return", billingReturnType);
                            bundle.putSerializable("customer", customer);
                            // Request code 41 is the same one used for normal billing in
                            // selectCustomerForBilling.
                            activity.startActivityForResult(BillingActivity.class, bundle, 41);
                        }
                        break;
                    }
                    case 0: {
                        // Non-receivable orders ignore the tap. Receivable ones open an online
                        // order receipt, with Common.ORDER_RECEIPTS as both the receipt type and
                        // the request code.
                        if (orderVo.isReceivable()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("receipt_type", Common.ORDER_RECEIPTS);
                            bundle.putString("order_id", orderVo.getId());
                            bundle.putString("customer_id", orderVo.getCustomer());
                            bundle.putBoolean("if_on_line", true);
                            activity.startActivityForResult(ReceiptsActivity.class, bundle, Common.ORDER_RECEIPTS);
                        }
                        break;
                    }
                }
                // Returning false leaves the menu's default handling after the click.
                return false;
            }

        });
    }

    @Override
    public void createListViewOnRefreshListener2(){
        view.setListViewOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Pull-down always restarts from page 0. Pull-up asks for the stored next page
                // index set by the previous load.
                loadingData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadingData(pageIndex);
            }
        });
    }

    @Override
    public void createEditTextViewTextChangeListener(){
        searchKeyWordListener = new SearchKeyWordListener(activity) {
            @Override
            public void searchKeyWord(String keyWord) {
                onKeywordChanged(keyWord);
            }
        };
        view.setEditTextKeywordTextListener(searchKeyWordListener);
    }

    @Override
    public void getOrderByScan(){
        controller.getScanOrder(null);
    }
    @Override
    public OrderVo getNewOrder() {
        // Returns the pending order as is; null means no order is waiting to be shown first.
        if (newOrder != null) {
            return newOrder;
        }
        return null;
    }
    @Override
    public Customer getCustomerByCustomerId(String customerId) {
        return null;
    }

    @Override
    public void createNewOrder(){
        // A customer-app login gets only a toast. Other logins look for the billingOnlyMy
        // permission. Online users then pass through the hand-over check, while offline users go
        // straight to customer selection.
        if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.customerApp)) {
            ToastUtils.showShort("缺少客户端接口");
        } else {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                    if (roleAppPermission != null) {
                        if (roleAppPermission.getCode() != null
                                && roleAppPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                            onlyMyBilling = false;
                            break;
                        }
                    }
                }
            }
            if (NetworkUtils.isAvailable(activity)) {
                checkHandOverAccounts();
            } else {
                selectCustomerForBilling();
            }
        }
    }
    /**
     * 检查今天是否已交账
     */
    private void checkHandOverAccounts() {
        // Requests the hand-over records for the current user from page 0; only the first record's
        // last hand-over date is checked.
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(activity, 0, PrincipalUtils.getId(activity), null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            if (result != null) {
                                List<HandOverAccounts> list = result.getHandOverAccounts();
                                if (CollectionUtils.isNotEmpty(list)) {
                                    // 有数据，判断是否和当前时间有冲突
                                    HandOverAccounts handOverAccounts = list.get(0);
                                    // Billing is blocked while the last hand-over date lies after
                                    // the current time. With no records or no date, customer
                                    // selection opens.
                                    if (handOverAccounts.getLastHandOverDate() != null && DateUtils.now().before(handOverAccounts.getLastHandOverDate())) {
                                        ToastUtils.showLong("您今天已经交过账了，无法再继续开单，如需继续开单，请联系后勤人员取消交账。");
                                        return;
                                    }
                                }
                                selectCustomerForBilling();
                            }
                            break;
                        }
                        default: {
                            // A failed status dismisses the loading dialog and is reported through
                            // AsyncTaskUtils with code 6. A null result still lets billing go
                            // ahead.
                            activity.dismissLoading();
                            AsyncTaskUtils.handleMessage(activity, result, 6);
                            break;
                        }
                    }
                } else {
                    selectCustomerForBilling();
                }
            }
        });
        task.execute();
    }

    private void selectCustomerForBilling() {
        // Choosing a customer opens BillingActivity with request code 41. Cancelling with a null
        // customer opens nothing, and the callback returns true in both cases.
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    activity.startActivityForResult(BillingActivity.class, bundle, 41);
                }
                return true;
            }
        }, -1, true, onlyMyBilling);
    }
}
