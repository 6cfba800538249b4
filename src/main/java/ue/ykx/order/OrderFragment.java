/*
 * Shows the user's orders in a pull-to-refresh swipe list, where the user can filter, sort,
 * search, start billing, take receipts and reject orders. Every list change goes through
 * loadingData, which runs a LoadOrderListAsyncTask with the shared keyword, filter (mParams), sort
 * (fieldOrders) and the online and temporary mode flags. The callback then moves orders handed in
 * through setNewOrder to the top. Broadcasts, EventBus mode events, screen results, sort buttons
 * and returning activities all change that shared state and reload page 0. New or deleted orders
 * start a silent SyncAsyncTask, and its success reloads the list again.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.CanTruckSaleDeleteAsyncTask;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.result.CanTruckSaleDeleteAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.EventOrder;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * Views and managers are built in onCreateView before the first load, so view-dependent members
 * stay null until then.
 */
public class OrderFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Holds 0 or 1, set by checkHandOverAccounts and written to the "user" preferences under
     * "mnum" each time it changes.
     */
    private int handOverState = 0;
    private EditStatusManager editStatusManager;
    /**
     * Both mode flags are sent with every list request, and isTemporaryMode also with deletes and
     * to the adapter. Online starts true only with a network and a mgmtApp login, and tv_temporary
     * or an EventOrder switches them later.
     */
    private boolean isTemporaryMode = false;
    private boolean isOnlineMode = false;
    private CommonAdapter<OrderVo> orderAdapter;
    /**
     * The sort passed to LoadOrderListAsyncTask. It starts as order date descending in
     * initOrderButton and is replaced by selectOrderButton.
     */
    private FieldOrder[] fieldOrders;
    private SelectCustomerManager selectCustomerManager;
    private ScreenManager screenManager;
    /**
     * Next page to request on pull-up or when the last row shows. A page-0 load resets it to 1,
     * and each later page adds the callback's totalPage, so with pageIndex 1 and totalPage 1 the
     * next request asks for page 2.
     */
    private int pageIndex;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private LoadErrorViewManager loadErrorViewManager;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;
    private View orderLayout;
    /**
     * True until the first list callback runs, which allows one fallback reload without filters.
     */
    private boolean isFirstLoad = true;
    /**
     * Orders created elsewhere and passed in through setNewOrder. The next list callback moves
     * them to the top, clears them and starts a silent sync.
     */
    private OrderVo newOrder;
    private List<OrderVo> newOrders;
    /**
     * Last non-null mode name from an EventOrder, kept across events so an event without a name
     * reuses it.
     */
    public String mName = null;
    private Boolean tempFlag=false;
    /**
     * Comes from the canAppBillingChangeMold setting. When true, a handover dated after now blocks
     * opening a new bill.
     */
    private boolean canChangeBillingMold = false;
    /**
     * Refreshed from the "name" preferences key "is_receipt" each time a swipe menu is built or
     * clicked. When true, the receipt item turns grey and receipts are refused where the check
     * applies.
     */
    private Boolean isReceiptPermissionOff= false;

    /**
     * Handles finished-billing broadcasts, which carry one order or a list of orders. Each order
     * is put at the top of the adapter, the list scrolls to the top and a silent sync starts. An
     * order with no or zero debt sets mParams to null, so later loads send no filter parameters.
     */
    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ue.ykx.broadcast.order.finish".equals(intent.getAction())) {
                OrderVo order = (OrderVo) intent.getSerializableExtra("serializable");
                if (order != null) {
                    if (order.getDebtMoney() == null || order.getDebtMoney().doubleValue() == 0) {
                        mParams = null;
                    }
                    orderAdapter.addItem(0, order);
                    listView.setSelection(0);
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                orderAdapter.notifyDataSetChanged();
            }

            // Mixed billing sends a list, and each order is inserted at index 0 in turn, so the
            // last order in the list ends up first.
            if ("ue.ykx.broadcast.order.mix.finish".equals(intent.getAction())) {

                List<OrderVo> order = (List<OrderVo>) intent.getSerializableExtra("serializable");
                if (order != null) {
                    for (OrderVo orderVo : order) {
                        if (orderVo.getDebtMoney() == null || orderVo.getDebtMoney().doubleValue() == 0) {
                            mParams = null;
                        }
                        orderAdapter.addItem(0, orderVo);
                    }
                    listView.setSelection(0);
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                orderAdapter.notifyDataSetChanged();
            }


            // Add and return broadcasts carry their order under their own extra keys,
            // "add_serializable" and "return_serializable", but are handled like the finish
            // broadcast.
            if ("ue.ykx.broadcast.add.order.finish".equals(intent.getAction())) {
                OrderVo order = (OrderVo) intent.getSerializableExtra("add_serializable");
                if (order != null) {
                    if (order.getDebtMoney() == null || order.getDebtMoney().doubleValue() == 0) {
                        mParams = null;
                    }
                    orderAdapter.addItem(0, order);
                    listView.setSelection(0);
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                orderAdapter.notifyDataSetChanged();
            }

            if ("ue.ykx.broadcast.return.order.finish".equals(intent.getAction())) {
                OrderVo order = (OrderVo) intent.getSerializableExtra("return_serializable");
                if (order != null) {
                    if (order.getDebtMoney() == null || order.getDebtMoney().doubleValue() == 0) {
                        mParams = null;
                    }
                    orderAdapter.addItem(0, order);
                    listView.setSelection(0);
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                orderAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * A null value from PrincipalUtils counts as true. When false, the swipe menu gets no reject
     * item.
     */
    private Boolean enableDeleteOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_order, container, false);
        enableDeleteOrder = PrincipalUtils.getEnableDeleteOrder(getActivity()) != null ? PrincipalUtils.getEnableDeleteOrder(getActivity()) : true;

        // 显示新创建的一条订单
        if (newOrder != null) {
            if (newOrder.getDebtMoney() == null || newOrder.getDebtMoney().doubleValue() == 0) {
                mParams = null;// 需要同步之前没有的应收欠款
            }
        }
        // 显示在线服务新创建的一条或两条订单
        if (newOrders != null) {
            if (newOrders.size() > 0) {
                mParams = null;// 需要同步之前没有的应收欠款
            }
        }

        // Runs after the new-order checks, so a stored last warehouse replaces both the default
        // debt filter and any null set above with a date range. The range runs from
        // DateUtils.getFirstSecondOfSevenMonth to the last second of today.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity()))) {
            mParams = null;
            long beginTime = DateUtils.getFirstSecondOfSevenMonth().getTime();
            long endTime = DateUtils.getLastSecondOfToday().getTime();
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter("order_date","order_datebegin_date","本月",FieldFilter.ge("order_date", Long.valueOf(beginTime), "o")),
                    new FieldFilterParameter("order_date","order_dateend_date","本月",FieldFilter.le("order_date", Long.valueOf(endTime), "o"))
            };
        }

        // The receiver and views must exist before loadingData, whose callback uses orderAdapter,
        // listView and loadErrorViewManager.
        initBroadcast();
        initView(viewGroup);
        // isTemporaryMode is false in both branches; only the online flag depends on the network
        // and the mgmtApp login.
        if (NetworkUtils.isAvailable(getActivity()) && PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            isTemporaryMode = false;
            isOnlineMode = true;
        } else {
            isTemporaryMode = false;
            isOnlineMode = false;
        }
        showLoading();
        loadingData(0);
        // Settings load alongside the list, so canChangeBillingMold stays false until they return.
        loadSettings();
        // Registered here and unregistered in onDestroyView, so the subscription lasts as long as
        // the view. The broadcast receiver stays registered until onDestroy.
        EventBus.getDefault().register(this);
        baseActivity = (BaseActivity) getActivity();
        return viewGroup;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BroadcastManager.unregisterReceiver(orderReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrder(EventOrder eventOrder) {
        // A null name keeps the previous mName, so the last mode is applied again and the list
        // reloads.
        if (eventOrder.getName() != null && eventOrder.getName() != "") {
            mName = eventOrder.getName();
        }
        // Any non-empty mName reloads page 0. A name that matches none of the three leaves both
        // flags as they were but still reloads.
        if (StringUtils.isNotEmpty(mName)) {
            if (mName.equals("在线")) {
                isTemporaryMode = false;
                isOnlineMode = true;
            } else if (mName.equals("离线")) {
                isOnlineMode = false;
                isTemporaryMode = false;
            } else if (mName.equals("暂存")) {
                isOnlineMode = false;
                isTemporaryMode = true;
            }
            showLoading();
            loadingData(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first ends any open text editing, before the view-specific action.
        this.editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.tv_sync:
                startActivityForResult(SyncBusinessDataActivity.class, Common.SYNC_CODE);
                break;
            case R.id.iv_add:
                // Billing is refused for customerApp logins. Otherwise the role permissions are
                // scanned, and a billingOnlyMy entry limits the customer picker through
                // canBillingAll.
                if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.customerApp)) {
                    ToastUtils.showShort("缺少客户端接口");
                } else {
                    List<RoleAppPermission> roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
                    if (CollectionUtils.isNotEmpty(roleAppPermissions)) {
                        for (RoleAppPermission rPermission : roleAppPermissions) {
                            if (rPermission == null || rPermission.getCode() == null) {
                                continue;
                            }
                            if (rPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                                canBillingAll = false;
                                break;
                            }
                        }
                    }
                    // Offline there is no handover check, so the customer picker opens at once.
                    if (NetworkUtils.isAvailable(getActivity())) {
                        checkHandOverAccounts();
                    } else {
                        showSelectCustomer();
                    }
                }
                break;
            // Toggles temporary mode and reloads page 0 without showing the loading indicator.
            case R.id.tv_temporary:
                if (isTemporaryMode) {
                    this.isTemporaryMode = false;
                } else {
                    this.isTemporaryMode = true;
                }
                loadingData(0);
                break;
            case R.id.ob_order:
                // Created on the first click because it needs the clicked OrderButton and the
                // views built in initView.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadOrderFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            // Reloads only when screenManager.compare finds the returned
                            // parameters differ from the current ones. A null result or an
                            // unchanged filter keeps the list as it is.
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
                // Remaining OrderButtons, such as the billing-time and status buttons, change the
                // sort.
                if (v instanceof OrderButton) {
                    OrderButton orderButton = (OrderButton) v;
                    selectOrderButton(orderButton);
                }
                break;
        }
    }

    /**
     * Passed as the last argument to the customer picker, and cleared when the role has the
     * billingOnlyMy permission.
     */
    private boolean canBillingAll = true;

    /**
     * Opens the customer picker. A chosen customer opens billing with request code 1, and its OK
     * result reloads page 0 in onActivityResult. A null customer opens nothing, and the callback
     * returns true in both cases.
     */
    private void showSelectCustomer() {
        //跳转到开单界面
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                //客户确定后进入开单页面
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    // The "user" preference "is_use_new_billing_way1" picks BillingActivity;
                    // otherwise BillingActivityEvolution opens with isMixBilling set.
                    if (SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_use_new_billing_way1", false)) {
                        ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 1);
                    } else {
                        bundle.putSerializable("isMixBilling", true);
                        ((BaseActivity) getActivity()).startActivityForResult(BillingActivityEvolution.class, bundle, 1);
                    }
                }
                return true;
            }
        }, -1, true, canBillingAll);
    }

    /**
     * Loads the user's handover records and stores handOverState before opening the customer
     * picker. Only the first record's last handover date is checked: a date later than now sets
     * state 1, unless canChangeBillingMold is true, which stops billing with a toast. Any other
     * case sets state 0. A null result still opens the picker, while a failed status shows the
     * error and opens nothing.
     */
    private void checkHandOverAccounts() {

        //1.获取本人最近一次交账时间
        LoadHandOverAccountsListAsyncTask loadAsyncTask = new LoadHandOverAccountsListAsyncTask(getActivity(), 0, PrincipalUtils.getId(getActivity()), null, null, null);
        loadAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            //2.判断是否已经交账
                            if (result != null) {
                                List<HandOverAccounts> handOverAccountList = result.getHandOverAccounts();
                                //判断是否已经交账
                                if (CollectionUtils.isNotEmpty(handOverAccountList) && handOverAccountList.get(0).getLastHandOverDate() != null) {
                                    Date date = handOverAccountList.get(0).getLastHandOverDate();
                                    Date nowDate = DateUtils.now();
                                    if (nowDate.before(date)) {
                                        //3.判断是否允许交账后开单
                                        if (BooleanUtils.isTrue(canChangeBillingMold)) {
                                            ToastUtils.showLong("已经车销交账，无法开单！");
                                            return;
                                        }
                                        handOverState = 1;
                                        SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverState);
                                    } else {
                                        handOverState = 0;
                                        SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverState);
                                    }
                                } else {
                                    handOverState = 0;
                                    SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverState);
                                }
                                //4.跳转到選擇客戶页面
                                showSelectCustomer();
                            }
                            break;
                        default:
                            dismissLoading();
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    showSelectCustomer();
                }

            }
        });
        loadAsyncTask.execute();
    }

    //获取设置项

    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case canAppBillingChangeMold:
                        canChangeBillingMold = Boolean.valueOf(entry.getValue().getValue());
                        break;
                }
            }
        }
    }

    /**
     * Loads all settings into the settings field and applies them. dismissLoading runs after every
     * outcome, success included.
     */
    private void loadSettings() {
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(getActivity());
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            settings = result.getSettings();
                            applySettings(settings);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }


    private Map<Setting.Code, Setting> settings;


    /**
     * 选中后的背景色需要改变,比如降序升序状态改变时
     */
    private void selectOrderButton(OrderButton orderButton) {
        // The button's checked state picks descending or ascending. Only the billing-time and
        // status buttons change fieldOrders; any other OrderButton keeps the current sort but
        // still gets the arrow.
        int arrowResourceId;
        if (orderButton.isChecked()) {
            arrowResourceId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_billing_time:
                    this.fieldOrders = LoadOrderListAsyncTask.orderDateDescOrders;
                    break;
                case R.id.ob_status:
                    this.fieldOrders = LoadOrderListAsyncTask.statusDescOrders;
                    break;
            }
        } else {
            arrowResourceId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_billing_time:
                    this.fieldOrders = LoadOrderListAsyncTask.orderDateAscOrders;
                    break;
                case R.id.ob_status:
                    this.fieldOrders = LoadOrderListAsyncTask.statusAscOrders;
                    break;
            }
        }
        // Switches off the previously selected button so only one button shows an arrow.
        // Reselecting the same button just updates its arrow.
        if (this.selectedOrderButton != null) {
            if (!this.selectedOrderButton.equals(orderButton)) {
                this.selectedOrderButton.orderSelectOff();
            }
        }
        orderButton.orderSelectOn(arrowResourceId);
        this.selectedOrderButton = orderButton;
        this.loadingData(0);
    }

    /**
     * Starts one list request with the current keyword, modes, filter and sort. pageIndex 0
     * replaces the rows; any other value appends.
     */
    public void loadingData(int pageIndex) {
        // Page-0 requests always run. A later page that is already in flight is not requested
        // again, so when pull-up and last-item-visible both ask for page 2, only one request goes
        // out.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        LoadOrderListAsyncTask task = new LoadOrderListAsyncTask(getActivity(), pageIndex, mKeyword, this.isOnlineMode, isTemporaryMode, mParams, fieldOrders);
        // isShowError is false for the very first request and true for every later one, because it
        // is set only after the first execute.
        ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo> callback = new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(getActivity(), pageIndex, this.isShowError) {
            @Override
            public void callback(List<OrderVo> list, int totalPage) {
                // Clears the marker only when it still points at this page, so an older callback
                // does not clear a newer request's marker.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                boolean isNeedToSync = false;

                // The new order replaces its server copy at index 0 only when the page holds the
                // same id; if no row matches, it is not added. Either way it is cleared and a sync
                // follows.
                if (newOrder != null) {
                    if (CollectionUtils.isNotEmpty(list)) {
                        for (int i = 0; i < list.size(); i++) {
                            OrderVo o = list.get(i);
                            if (o != null && o.getId().equals(newOrder.getId())) {
                                list.remove(i);
                                //选中并且置顶显示
                                list.add(0, newOrder);
                                break;
                            }
                        }
                    }
                    newOrder = null;
                    isNeedToSync = true;//需要同步数据到订单表
                } else if (newOrders != null) {
                    if (CollectionUtils.isNotEmpty(list)) {
                        for (OrderVo newO : newOrders) {
                            Iterator<OrderVo> iter = list.iterator();
                            while (iter.hasNext()) {
                                OrderVo orderVo = iter.next();
                                if (orderVo.getId().equals(newO.getId())) {
                                    iter.remove();
                                    break;
                                }
                            }
                        }
                    }
                    list.addAll(0, newOrders);//选中并且置顶显示两条订单
                    newOrders = null;

                    isNeedToSync = true;//需要同步数据到订单表
                }
                // Page 0 replaces the adapter data and sets the next page to 1; later pages are
                // appended.
                if (pageIndex == 0) {
                    if (CollectionUtils.isEmpty(list) && !isTemporaryMode) {//暂存订单不显示暂无数据
                        ToastUtils.showLong(R.string.not_order_data);
                    }
                    orderAdapter.notifyDataSetChanged(list);
                    OrderFragment.this.pageIndex = 1;
                } else {
                    orderAdapter.addItems(list);
                    OrderFragment.this.pageIndex = OrderFragment.this.pageIndex + totalPage;
                }
                listView.onRefreshComplete();
                // The error view hides when rows came back, or when the result is empty in
                // temporary or online mode. An empty offline result leaves it as it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                } else if (CollectionUtils.isEmpty(list) && BooleanUtils.isTrue(isTemporaryMode)) {
                    loadErrorViewManager.hide();
                } else if (CollectionUtils.isEmpty(list) && BooleanUtils.isTrue(isOnlineMode)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();

                // The sync's success reloads page 0. By then newOrder and newOrders are null, so
                // that reload does not start another sync.
                if (isNeedToSync) {
                    LogUtils.i("开始静默同步");
                    syncData(false);
                }

                // Applies only on the first callback: with no rows and no stored last warehouse,
                // the filter is dropped and page 0 reloads. isFirstLoad is already false when that
                // reload's callback runs, so the fallback happens once.
                if (isFirstLoad && CollectionUtils.isEmpty(list) && StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(getActivity()))) {//判断数据库中上份仓库是否存在，如果不存在开始查询全部数据
                    mParams = null;
                    loadingData(0);
                }
                isFirstLoad = false;
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        };
        task.setAsyncTaskCallback(callback);
        task.execute();
        this.isShowError = true;
    }

    BaseActivity baseActivity;

    /**
     * 静默同步
     */
    public void syncData(final boolean showDialog) {
        if (showDialog) {
            showLoading(R.string.common_sync_data);
        }
        // Called even for a silent sync, so an indicator already on screen switches to the
        // slow-sync message.
        updateLoadingMessage(R.string.common_sync_data_slow);
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(getActivity(), TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    // Success reloads page 0 and refreshes the unit price scale. The three error
                    // cases close the loading indicator instead, and other statuses are not
                    // handled here.
                    case AsyncTaskResult.SUCCESS:
                        if (showDialog) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        FieldLengthLimit.loadUnitPriceScale(getActivity());
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (showDialog) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (showDialog) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        dismissLoading();
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.dialog_login_by_lose_efficacy));
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * On OK, request codes 1 (billing), SYNC_CODE and 21 (receipts) reload page 0. A cancelled
     * receipt still reloads, and any other result code reloads only in temporary mode. The details
     * screen uses request code 0, so its OK does not reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case Common.SYNC_CODE:
                case 21:
                    loadingData(0);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 21) {
                loadingData(0);
            }
        } else {
            if (this.isTemporaryMode) {
                loadingData(0);
            }
        }
    }

    /**
     * Order matters: the adapter must exist before the list view takes it. The list view must
     * exist before the search's EditStatusManager and the LoadErrorViewManager, which both take
     * it.
     */
    private void initView(View viewGroup) {
        this.selectCustomerManager = new SelectCustomerManager(getActivity(), false);
        this.screenManager = new ScreenManager(getActivity());
        initOrderButton(viewGroup);
        initAdapter();
        initListView(viewGroup);
        initSearch(viewGroup);
        initOrderLayout(viewGroup);
        initClickListener(viewGroup);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), viewGroup, listView);
    }

    private void initOrderLayout(View viewGroup) {
        this.orderLayout = viewGroup.findViewById(R.id.layout_order);
    }

    private void initSearch(View viewGroup) {
        final EditText keyWord = (EditText) viewGroup.findViewById(R.id.et_find);
        // Each keyword change replaces mKeyword and reloads page 0.
        keyWord.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String text) {
                mKeyword = text;
                loadingData(0);
            }
        });
        keyWord.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager =
                new EditStatusManager(getActivity(), viewGroup, this.listView);
    }

    /**
     * Pull-down reloads page 0. Pull-up asks for pageIndex, and loadingData guards against a
     * repeat request for the same page.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> swipeMenuListViewPullToRefreshBase) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> swipeMenuListViewPullToRefreshBase) {
            loadingData(pageIndex);
        }
    };
    /**
     * isTodaySigned, settingEnabled and handler are package-visible so that TodaySignCallback and
     * SettingDetailCallback can write to them.
     */
    boolean isTodaySigned;//是否签到
    boolean settingEnabled;
    Handler handler;



    /**
     * Opens the order details with request code 0, passing the order id, the current online flag
     * and whether the order is temporary (null counts as false).
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    editStatusManager.cancelEdit();
                    Bundle bundle = new Bundle();
                    OrderVo ovo=(OrderVo) orderAdapter.getItem(position);
                    bundle.putString("id", ovo.getId());
                    bundle.putBoolean("if_on_line", isOnlineMode);
                    bundle.putBoolean("temporary_order", ovo.getIsTemporary() != null ? ovo.getIsTemporary() : false);
                    startActivityForResult(OrderDetailsActivity.class, bundle, 0);
                }
            };

    /**
     * Builds each row's swipe items. The order they are added in sets the index seen by
     * mOnMenuItemClickListener: outside temporary mode receipt is 0 and reject is 1, while in
     * temporary mode reject is 0.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            OrderVo orderVO = (OrderVo) orderAdapter.getItem(position);
            if (orderVO == null) {
                return;
            }
            isReceiptPermissionOff = SharedPreferencesUtils.getBoolean(getActivity(), "name", "is_receipt", false);
        //非暂存模式
        if (!isTemporaryMode){
            //收款
                SwipeMenuItem receiptItem = new SwipeMenuItem(getActivity().getApplicationContext());
                receiptItem.setWidth(ScreenInfo.dpCpx(88));
                receiptItem.setTitle(R.string.receipts);
                receiptItem.setTitleSize(16);
                receiptItem.setTitleColor(Color.WHITE);
                // The receipt item looks active only for a receivable order while
                // isReceiptPermissionOff is false; otherwise it is grey.
                if (orderVO.isReceivable()) {
                    if (BooleanUtils.isTrue(isReceiptPermissionOff)) {
                        receiptItem.setBackground(R.color.selected_gray);
                    } else {
                        receiptItem.setBackground(R.color.main_color);
                    }
                } else {
                    receiptItem.setBackground(R.color.selected_gray);
                }
                menu.addMenuItem(receiptItem);
            }
            //反审
            if (BooleanUtils.isTrue(enableDeleteOrder)) {
                SwipeMenuItem rejectItem = new SwipeMenuItem(getActivity()
                        .getApplicationContext());
                rejectItem.setWidth(ScreenInfo.dpCpx(88));
                rejectItem.setTitle(R.string.rejected);
                rejectItem.setTitleSize(16);
                rejectItem.setTitleColor(Color.WHITE);
                // A null truck-sale flag counts as truck sale for the first flag and not for the
                // second, so exactly one of the two flags is true.
                boolean onlyRadicalOmcDelete = BooleanUtils.isNotFalse(orderVO.getIsTruckSale());
                boolean onlyRadicalMcDelete = BooleanUtils.isFalse(orderVO.getIsTruckSale());

                // Truck-sale orders qualify when finished, or when owe-goods and not rejected.
                // Other orders qualify when created.
                if ((onlyRadicalOmcDelete && Order.Status.finished.equals(orderVO.getStatus()))
                        || (onlyRadicalOmcDelete && Order.Type.oweGoodsOrder.equals(orderVO.getType()) && !Order.Status.rejected.equals(orderVO.getStatus()))
                        ||(onlyRadicalMcDelete && Order.Status.created.equals(orderVO.getStatus()))) {
                    // The two operator tests reduce to one rule: the operator is set and equals
                    // the current user id. Only then does the item get delete_back; every other
                    // case gets rejected.
                    if (!StringUtils.isEmpty(orderVO.getOperator())
                            && (!StringUtils.isNotEmpty(orderVO.getOperator()) || orderVO.getOperator().equals(PrincipalUtils.getId(getActivity())))
                            ) {
                        rejectItem.setBackground(R.color.delete_back);
                    } else {
                        rejectItem.setBackground(R.color.rejected);
                    }
                } else {
                    rejectItem.setBackground(R.color.rejected);
                }
                menu.addMenuItem(rejectItem);
            }
        }
    };

    //收款
    private void startReceipts(OrderVo orderVo) {
        if (orderVo != null && orderVo.isReceivable()) {
            Bundle bundle = new Bundle();
            bundle.putInt("receipt_type", 21);
            bundle.putString("order_id", orderVo.getId());
            bundle.putString("customer_id", orderVo.getCustomer());
            startActivityForResult(ReceiptsActivity.class, bundle, 21);
        }
    }

    /**
     * Index 0 deletes at once in temporary mode, where it is the reject item, and starts a receipt
     * otherwise. Index 1 is the reject item outside temporary mode.
     */
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                       int index) {
            final OrderVo order = (OrderVo) orderAdapter.getItem(position);
            switch (index) {
                case 0://收款  //反审
                    if (isTemporaryMode){
                        deleteOrder(order.getId(), position);
                    }else {
                        isReceiptPermissionOff = SharedPreferencesUtils.getBoolean(getActivity(), "name","is_receipt",false);
                        // A mgmtApp login goes straight to receipts, skipping the sign-in and
                        // receipt-permission checks below.
                        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
                            startReceipts(order);
                        }else {
                            // Otherwise a receipt needs a sign-in at this order's customer when
                            // one is required, and isReceiptPermissionOff must be false.
                            SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                                @Override
                                public void canNotCheckNeedToSignOrNot() {
                                    ToastUtils.showLocation("无法确认是否需要签到,请在检查网络设置后再重试");
                                }

                                @Override
                                public void needToSignInAndSignOut(boolean needToSign) {
                                    if (needToSign) {
                                        //需要签到,判断是否已经签到
                                        SignInAndSignOutUtils.checkSignIn(getActivity(), order.getCustomer(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                            @Override
                                            public void canNotCheckSignInOrNot() {
                                                ToastUtils.showLocation("无法确认是否已签到,请在检查网络设置后再重试");
                                            }

                                            @Override
                                            public void checkSignInCallback(boolean isSignIn, String signInId) {
                                                if (isSignIn) {
                                                    if (BooleanUtils.isTrue(isReceiptPermissionOff)) {//判断收款权限
                                                        ToastUtils.showLong("请打开后台订单收款权限！");
                                                    } else {
                                                        startReceipts(order);
                                                    }

                                                } else {
                                                    //没签到
                                                    ToastUtils.showLong(R.string.please_sign_in_at_first);
                                                }
                                            }
                                        });
                                    } else {
                                        //不需要签到进入收款单
                                        if (BooleanUtils.isTrue(isReceiptPermissionOff)) {//判断收款权限
                                            ToastUtils.showLong("请打开后台订单收款权限！");
                                        } else {
                                            startReceipts(order);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 1://反审
                    // Reject needs a pushed order whose operator is the current user and whose
                    // status is not rejected. Finished or owe-goods truck-sale orders, and any
                    // created order, get a confirm dialog that leads to loadOverAccountInfo; other
                    // cases do nothing.
                    if (order.getIsPushed()) {
                        if (StringUtils.isNotEmpty(order.getOperator()) && order.getOperator().equals(PrincipalUtils.getId(getActivity())) && !Order.Status.rejected.equals(order.getStatus())) {
                            if (BooleanUtils.isNotFalse(order.getIsTruckSale()) && Order.Status.finished.equals(order.getStatus())
                                    || (BooleanUtils.isNotFalse(order.getIsTruckSale()) && Order.Type.oweGoodsOrder.equals(order.getType()))) {
                                DialogUtils.commonDialog(getActivity(), R.string.dialog_title_rejected_order, R.string.dialog_rejected_order,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadOverAccountInfo(order, position);
                                            }
                                        });
                            } else if (Order.Status.created.equals(order.getStatus())) {
                                DialogUtils.commonDialog(getActivity(), R.string.dialog_title_rejected_order, R.string.dialog_rejected_order,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadOverAccountInfo(order, position);
                                            }
                                        });
                            }
                        }
                    } else {
                        ToastUtils.showLong(R.string.order_no_sync_not_rejected);
                    }
                    break;
            }
            return false;
        }

    };

    /**
     * Asks whether the order may be rejected. "0" deletes it, "1" and "2" each show their own
     * refusal, and any other or missing value shows a general refusal. A null result does nothing.
     */
    private void loadOverAccountInfo(final OrderVo order, final int position) {
        CanTruckSaleDeleteAsyncTask canTruckSaleDeleteAsyncTask = new CanTruckSaleDeleteAsyncTask(getActivity(),order.getId());
        canTruckSaleDeleteAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleDeleteAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleDeleteAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            //判断是否已经交账
                            if (result != null && result.getCanTruckSaleDelete() != null && result.getCanTruckSaleDelete().equals("0")) {
                                deleteOrder(order.getId(), position);
                            } else if (result != null && result.getCanTruckSaleDelete() != null && result.getCanTruckSaleDelete().equals("1")) {
                                ToastUtils.showLong(R.string.not_rejected_order);
                            }  else if (result != null && result.getCanTruckSaleDelete() != null && result.getCanTruckSaleDelete().equals("2")) {
                                ToastUtils.showLong(R.string.not_rejected_order1);
                            } else {
                                ToastUtils.showLong(R.string.not_rejected);
                            }
                            break;

                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                }
            }
        });
        canTruckSaleDeleteAsyncTask.execute();
    }

    /**
     * Deletes the order using the current temporary flag, behind a cancelable indicator that
     * closes after every outcome. In temporary mode the row at position is removed locally;
     * otherwise a silent sync reloads the list.
     */
    private void deleteOrder(final String orderId, final int position) {
        showCancelableLoading(R.string.in_process_of_rejected_order);
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(getActivity(), orderId,isTemporaryMode);
        deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(
                                AsyncTaskUtils.getMessageString(getActivity(), result, R.string.rejected_success));
                        //删除成功则删除本地数据
                        if (isTemporaryMode){
                            orderAdapter.removeItem(position);
                        }else {
                            syncData(false);
                        }
                        orderAdapter.notifyDataSetChanged();
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(
                                AsyncTaskUtils.getMessageString(getActivity(), result, R.string.db_error_rejected_order_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(getActivity(), result, 76);
                        break;
                }
                dismissLoading();
            }
        });
        deleteOrderAsyncTask.execute();
    }

    /**
     * Each row shows customer, date and amounts, plus either the temporary total quantity or the
     * status, number and total. Visibility is set both ways because recycled row views keep
     * earlier settings.
     */
    private void initAdapter() {
        orderAdapter = new CommonAdapter<OrderVo>(getActivity(), R.layout.item_order) {
            @Override
            public void convert(int position, ViewHolder viewHolder, OrderVo orderVO) {
                // The customer colour is set here and again below, and the later setting wins, so
                // receivable rows outside temporary mode show the name in num_text.
                if (StringUtils.isNotEmpty(orderVO.getCustomerName())) {//客戶可能為空
                    viewHolder.setTextColor(R.id.txt_customer_name, OrderFragment.this.getColor(R.color.common_text_black));
                    if (isTemporaryMode) {
                        viewHolder.setText(R.id.txt_customer_name, orderVO.getCustomerName());
                    } else {
                        viewHolder.setText(R.id.txt_customer_name,
                                Utils.addSourceOrderTag(getActivity(), orderVO));
                    }

                } else {
                    viewHolder.setTextColor(R.id.txt_customer_name, OrderFragment.this.getColor(R.color.gray_text));
                    viewHolder.setText(R.id.txt_customer_name, OrderFragment.this.getString(R.string.unknown_customer));
                }
                viewHolder.setDate(R.id.txt_date, orderVO.getOrderDate());
                if (isTemporaryMode) {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.GONE);
                    viewHolder.getView(R.id.v_line_one).setVisibility(View.GONE);
                    viewHolder.getView(R.id.layout_center).setVisibility(View.GONE);
                    viewHolder.getView(R.id.tr_temporary_total).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.txt_temporary_total, orderVO.getTotalQty());
                } else {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.v_line_one).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.layout_center).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.tr_temporary_total).setVisibility(View.GONE);
                    viewHolder.setText(R.id.txt_status,
                            Utils.getOrderStatus(getActivity(), orderVO.getStatus()));
                    viewHolder.setText(R.id.txt_no,
                            Utils.addTag(getActivity(), orderVO));
                    viewHolder.setText(R.id.txt_total, orderVO.getTotalQty());
                }
                viewHolder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(orderVO.getTotalMoney()));
                viewHolder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(orderVO.getReceivableMoney()));
                viewHolder.setPaddingRC(12, this.getCount());
                // Temporary mode ignores the receivable highlight.
                if (isTemporaryMode) {
                    if (StringUtils.isNotEmpty(orderVO.getCustomerName())) {
                        viewHolder.setTextColor(R.id.txt_customer_name, OrderFragment.this.getColor(R.color.common_text_black));
                    } else {
                        viewHolder.setTextColor(R.id.txt_customer_name, OrderFragment.this.getColor(R.color.gray_text));
                    }
                    viewHolder.setTextColor(R.id.txt_date, OrderFragment.this.getColor(R.color.common_gray_text));
                } else if (orderVO.isReceivable()) {
                    viewHolder.setTextColor(R.id.txt_customer_name, OrderFragment.this.getColor(R.color.num_text));
                    viewHolder.setTextColor(R.id.txt_date, OrderFragment.this.getColor(R.color.num_text));
                } else {
                    if (StringUtils.isNotEmpty(orderVO.getCustomerName())) {
                        viewHolder.setTextColor(R.id.txt_customer_name, OrderFragment.this.getColor(R.color.common_text_black));
                    } else {
                        viewHolder.setTextColor(R.id.txt_customer_name, OrderFragment.this.getColor(R.color.gray_text));
                    }
                    viewHolder.setTextColor(R.id.txt_date, OrderFragment.this.getColor(R.color.common_gray_text));
                }
            }
        };
    }

    private void initClickListener(View viewGroup) {
        this.setViewClickListener(R.id.ob_order, viewGroup, this);
        this.setViewClickListener(R.id.ob_screen, viewGroup, this);
        this.setViewClickListener(R.id.ob_billing_time, viewGroup, this);
        this.setViewClickListener(R.id.ob_status, viewGroup, this);
    }

    private void initListView(View viewGroup) {
        this.listView = (PullToRefreshSwipeMenuListView) viewGroup.findViewById(R.id.lv_order);
        this.listView.setAdapter(this.orderAdapter);
        // BOTH enables pull-down to refresh and pull-up to load the next page.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setShowBackTop(true);
        this.listView.setMenuCreator(mSwipeMenuCreator);
        this.listView.setOnMenuItemClickListener(mOnMenuItemClickListener);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also requests pageIndex; the loadingPage guard stops a second
        // request for the same page.
        this.listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }


    public boolean isShowError = false;


    /**
     * Sets the default sort to order date descending and marks that button as selected before the
     * first load.
     */
    private void initOrderButton(View viewGroup) {
        this.fieldOrders = LoadOrderListAsyncTask.orderDateDescOrders;
        OrderButton orderButton = (OrderButton) viewGroup.findViewById(R.id.ob_billing_time);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        this.selectedOrderButton = orderButton;
    }

    //应收款与订单联合查询
    private FieldFilterParameter[] mParams = new FieldFilterParameter[]{LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter};

    /**
     * Search text from initSearch, sent with every list request; it is null until the user types.
     */
    private String mKeyword;

    /**
     * Returns false before initView creates the manager; otherwise returns whether the
     * ScreenFragment it holds is visible.
     */
    public boolean getIsShowScreenFragment() {
        boolean isShowScreenFragment;
        if (screenManager == null) {
            isShowScreenFragment = false;
        } else {
            ScreenFragment screenFragment = this.screenManager.getFragment(ScreenFragment.class);
            isShowScreenFragment = screenFragment.isVisible();
        }
        return isShowScreenFragment;
    }

    /**
     * Makes the same check for the customer picker.
     */
    public boolean getIsShowSelectCustomerFragment() {
        boolean isShowSelectCustomerFragment;
        if (selectCustomerManager == null) {
            isShowSelectCustomerFragment = false;
        } else {
            SelectCustomerFragment selectCustomerFragment = selectCustomerManager.getFragment(SelectCustomerFragment.class);
            isShowSelectCustomerFragment = selectCustomerFragment.isVisible();
        }
        return isShowSelectCustomerFragment;
    }

    /**
     * Subscribes to the four order broadcasts and to this fragment's show action; the receiver is
     * unregistered in onDestroy.
     */
    private void initBroadcast() {
        BroadcastManager.registerReceiver(orderReceiver,
                "ue.ykx.broadcast.order.mix.finish",
                "ue.ykx.broadcast.order.finish",
                "ue.ykx.broadcast.add.order.finish",
                "ue.ykx.broadcast.return.order.finish",
                BroadcastManager.getShowFragmentAction(this));
    }

    public OrderVo getNewOrder() {
        return newOrder;
    }

    public List<OrderVo> getNewOrders() {
        return newOrders;
    }

    /**
     * Kept until the next list callback, which moves the order to the top and then clears it.
     * onCreateView also reads it to decide whether to drop the debt filter.
     */
    public void setNewOrder(OrderVo order) {
        newOrder = order;
    }

    /**
     * Only a list of exactly two orders is kept. Null or any other size leaves newOrders
     * unchanged.
     */
    public void setNewOrder(List<OrderVo> orders) {
        if (orders != null && orders.size() == 2) {
            newOrders = orders;
        }
    }
}
