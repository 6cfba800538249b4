/*
 * Shows the salesperson's customer list with paging, search, sort, screen filters and a
 * nearby-location filter, and starts billing, return-order and allowance screens from each row or
 * from its swipe menu. Every list load goes through loadingData(int), which builds a
 * LoadCustomerListAsyncTask from the shared filter fields (customerSelectType, searchKeyword,
 * mParams, orderSorts, isOnline) and either replaces or extends the adapter when the answer
 * arrives. Before billing, the hand-over state is checked when the network is up, and then the
 * sign-in rules are checked through SignInAndSignOutUtils. Settings loaded at creation set
 * canChangeBillingMode, and an add-customer broadcast plus EventBus order events also feed the
 * list. onCreateView registers the receiver and the EventBus subscription, and onDestroyView
 * removes both.
 */
package ue.ykx.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListForSalesmanAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Setting.Code;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.order.BillingActivityEvolution;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.EventOrder;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class CustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Field filters sent with every list request; the screen dialog replaces them and
     * getNearbyCustomers overwrites them with a four-entry coordinate box, so the two filter
     * sources never combine.
     */
    public FieldFilterParameter[] mParams;
    /**
     * Last non-empty name received in onEventOrder; it is kept across events, so an event with an
     * empty name re-applies the previous choice.
     */
    public String mName = null;
    /**
     * 根布局
     */
    private View rootView;

    /**
     * Starts in visit mode; loadingData(CustomerSelectType) switches it, for example to all when
     * the first load comes back empty.
     */
    private CustomerSelectType customerSelectType = CustomerSelectType.customerVisit;

    /**
     * True until the first list response is handled; while it is true, loadError shows no error
     * view and an empty answer switches the list to all customers.
     */
    private boolean isFirst = true;

    private PullToRefreshSwipeMenuListView listView;

    private CommonAdapter<Customer> adapter;

    private ScreenManager screenManager;

    private boolean isRequesting = false;

    /**
     * Next page to ask for on pull-up or when the last row shows; a page-0 answer resets it to 1
     * and later answers add the callback's flag to it.
     */
    private int page;
    /**
     * Page of the later-page request still running, or -1.
     */
    private int loadingPage = -1;
    /**
     * Whether the list load being answered failed and showed its error view.
     */
    private boolean loadFailed;

    private boolean useAttendanceLocation = false;
    /**
     * Set from the locationDeviation setting, with -1 meaning the setting had no value;
     * handleMessage passes it on as "precision" only when it is not -1.
     */
    private double locationDeviation = -1;
    /**
     * Created in the tv_more click path just after the locationDeviation setting is requested;
     * loadSettingDetail posts message 2 or 3 to it to open the more screen.
     */
    private Handler handler;
    private SelectCustomerManager selectCustomerManager;

    private List<Customer> customerList = new ArrayList<>();

    /**
     * 当前选中的排序按钮
     */
    private OrderButton selectedOrderButton;
    /**
     * 排序布局
     */
    private View orderLayout;
    /**
     * 排序
     */
    private FieldOrder[] orderSorts;

    private OrderViewAnimation orderViewAnimation;

    /**
     * 编辑状态管理
     */
    private EditStatusManager editStatusManager;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Cleared in loadingData when the role holds billingOnlyMy; while false, every customer is
     * treated as non-truck-sale in both the swipe menu and handleMenuAction.
     */
    private boolean showTruckSale = true;
    /**
     * Taken from PrincipalUtils at view creation and treated as true when that call returns null;
     * it greys out the return-order menu item and blocks menu index 0.
     */
    private boolean billingReturnEnabled = true;
    private List<RoleAppPermission> roleAppPermissions;
    /**
     * 用于查询的关键字
     */
    private String searchKeyword;
    /**
     * 点击的条目
     */
    private int clickedPosition;

    /**
     * Set from outside through setMenuType and used once by the next iv_main_menu click, which
     * then clears it.
     */
    private String menuType;

    private BaseActivity baseActivity;

    /**
     * 1 when the last hand-over check found an account hand-over dated after now, otherwise 0; the
     * truck-sale owe-goods order (menu index 1) is refused while it is 1, and offline taps reuse
     * whatever value was stored last.
     */
    private int handOverState = 0;

    private Map<Code, Setting> settingMap;
    /**
     * Filled from the canAppBillingChangeMold setting; when true, a found hand-over blocks billing
     * from the row's order button instead of letting it go on.
     */
    private boolean canChangeBillingMode = false;

    /**
     * 判断网络
     */
    private boolean isOnline = false;

    /**
     * 新增客户后广播刷新列表
     */
    private BroadcastReceiver addCustomerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver object could be handed other
            // actions; only this one carries a CustomerVo.
            if ("ue.ykx.broadcast.add.customer".equals(intent.getAction())) {
                CustomerVo customerVo =
                        (CustomerVo) intent.getSerializableExtra("serializable");
                // A new customer goes to the top without a server reload, and the list scrolls
                // there so the user sees it.
                if (customerVo != null) {
                    adapter.addItem(0, customerVo);
                    listView.setSelection(0);
                }
            }
        }
    };

    /**
     * 新增菜单项,赊销,开退货单
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            // The menu is built per row, and rows the adapter cannot resolve get no items;
            // otherwise item 0 is always the return order and item 1 the allowance or owe-goods
            // order, which is the index order handleMenuAction expects.
            Customer customer = adapter.getItem(position);
            if (customer != null) {
                SwipeMenuItem billingReturnItem = new SwipeMenuItem(getActivity().getApplicationContext());
                billingReturnItem.setWidth(ScreenInfo.dpCpx(88));
                billingReturnItem.setTitle(R.string.billing_return);
                billingReturnItem.setTitleSize(16);
                billingReturnItem.setTitleColor(Color.WHITE);
                // Without return-order permission the item is still added but greyed, so the
                // indexes of the two items stay fixed.
                if (billingReturnEnabled) {
                    billingReturnItem.setBackground(R.color.main_color);
                } else {
                    billingReturnItem.setBackground(R.color.selected_gray);
                }
                // add to menu
                menu.addMenuItem(billingReturnItem);

                SwipeMenuItem allowanceItem = new SwipeMenuItem(getActivity().getApplicationContext());
                allowanceItem.setWidth(ScreenInfo.dpCpx(88));
                allowanceItem.setTitleSize(16);
                allowanceItem.setTitleColor(Color.WHITE);
                // Only a customer flagged as truck-sale gets the owe-goods order label, and only
                // while showTruckSale is still true; a null flag counts as false.
                if (customer.getIsTruckSale() != null && customer.getIsTruckSale() && showTruckSale) {// 欠货订单
                    allowanceItem.setTitle(R.string.owe_goods_order);
                    // set item background
                    allowanceItem.setBackground(R.color.num_text);
                } else {// 开单
                    allowanceItem.setTitle(R.string.allowance);
                    // set item background
                    allowanceItem.setBackground(R.color.consent);
                }
                // add to menu
                menu.addMenuItem(allowanceItem);
            }
        }
    };

    /**
     * 菜单选项的点击事件
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Customers still in the created (unreviewed) status are refused before any other
            // check; returning here skips both the hand-over query and the menu action.
            Customer customer = adapter.getItem(position);
            if (customer != null && customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
                return false;
            }
            // Index 0 is the greyed return-order item; this stops the tap early, before any
            // network request is made.
            if (index == 0 && !billingReturnEnabled) {
                ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                return false;
            }
            //联网情况下获取交账状态
            if (NetworkUtils.isAvailable(getActivity())) {
                checkHandOverThenMenuAction(position, index);
            } else {
                handleMenuAction(position, index);
            }
            return false;
        }
    };

    /**
     * 条目的点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Kept so onActivityResult can remove this row when the detail screen answers with
            // result code 4.
            clickedPosition = position;
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getId());
            bundle.putString("tag", "customer");
            startActivityForResult(CustomerDetailsActivity.class, bundle, 2);

            // 取消编辑事件
            editStatusManager.cancelEdit();
        }
    };

    /**
     * 刷新列表
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pulling down always restarts from page 0, and that answer replaces the whole list.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pulling up asks for the next page; loadingData drops the call if that page is
            // already being requested.
            loadingData(page);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer, container, false);

        //获取权限动态加载菜单选项
        roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
        // The permission is read twice; a null answer falls back to enabled.
        billingReturnEnabled = PrincipalUtils.getEnableBillingReturnOrder(getActivity()) != null ? PrincipalUtils.getEnableBillingReturnOrder(getActivity()) : true;
        initBroadcast();

        // Only the attendance-location flag is fetched here; the location-deviation setting is
        // fetched later, when a row's more button needs it.
        loadSettingDetail(Code.useAttendanceLocation);
        loadSettingList();
        initData();
        initView();
        // Registration happens after initView, which already started the first load, so an order
        // event cannot arrive before the list and adapter exist.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView, so events and broadcasts
        // stop reaching a view that no longer exists.
        EventBus.getDefault().unregister(this);
        // This pairs with initBroadcast in onCreateView.
        BroadcastManager.unregisterReceiver(addCustomerReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrder(EventOrder order) {
        // An empty name leaves mName as it was, so the reload below uses the last known online or
        // offline choice.
        if (order.getName() != null && order.getName() != "") {
            mName = order.getName();
        }
        if (StringUtils.isNotEmpty(mName)) {
            // Only these two names change isOnline; any other non-empty name still reloads page 0
            // with the current mode.
            if (mName.equals("在线")) {
                isOnline = true;
            } else if (mName.equals("离线")) {
                isOnline = false;
            }
            // Every accepted event restarts from page 0, replacing the list instead of appending
            // to it.
            showLoading();
            loadingData(0);
        }
    }


    private void initData() {
        // The host is assumed to be a BaseActivity; the cast fails at run time in any other
        // activity, and billing starts through this reference.
        baseActivity = (BaseActivity) getActivity();
    }

    private void initView() {
        screenManager = new ScreenManager(getActivity());
        selectCustomerManager = new SelectCustomerManager(getActivity(), false);

        // 订单按钮
        initOrderButtons(rootView);

        // 适配器
        initAdapter();

        // 列表
        initListView(rootView);

        // 搜索栏
        initSearchBox(rootView);

        // 订单布局
        initOrderLayout(rootView);

        // 绑定点击事件
        bindClickListeners(rootView);

        // The loading view shown here is dismissed by the list callback (or by the settings
        // callbacks), so the first screen stays covered until data arrives.
        showLoading();
        if (NetworkUtils.isAvailable(getActivity())) {
            isOnline = true;
        } else {
            isOnline = false;
        }
        // 加载数据
        if (NetworkUtils.isAvailable(getActivity())) {
            isOnline = true;
        } else {
            isOnline = false;
        }
        // First load: isFirst is still true, so an empty answer here switches the list to all
        // customers.
        loadingData(0);
    }


    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_customer) {

            @Override
            public void convert(final int position, ViewHolder viewHolder, final Customer customer) {
                viewHolder.getView(R.id.tv_order).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unreviewed customers cannot be billed; the toast replaces every later
                        // step.
                        if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                            ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
                            return;
                        }
                        // Logins with the mgmtApp authorization skip the sign-in check completely
                        // and go straight to the hand-over check or to billing.
                        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
                            // Marks this billing as started from the customer list before the
                            // billing screen opens; the value is read outside this class.
                            SharedPreferencesUtils.putBoolean(getActivity(), "id", "type", true);
                            //判断网络情况获取交账状态
                            if (NetworkUtils.isAvailable(getActivity())) {
                                checkHandOverThenBill(customer);
                            } else {
                                startBilling(customer);
                            }
                        } else {
                            // 判断是否需要签到
                            SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {

                                @Override
                                public void canNotCheckNeedToSignOrNot() {
                                    // When the need to sign in cannot be determined, billing does
                                    // not start and only a toast is shown.
                                    ToastUtils.showLocation("无法确认是否需要签到,请检查网络设置");
                                }

                                @Override
                                public void needToSignInAndSignOut(boolean needToSignInOrNot) {
                                    // When sign-in is required, billing goes on only if
                                    // checkSignIn confirms a sign-in for this customer; otherwise
                                    // the user is asked to sign in first.
                                    if (needToSignInOrNot) {
                                        SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {

                                            @Override
                                            public void canNotCheckSignInOrNot() {
                                                ToastUtils.showLocation("无法确认是否已经签到,请检查网络设置,并重新签到");
                                            }

                                            @Override
                                            public void checkSignInCallback(boolean signInFlag, String lastBillingId) {
                                                if (signInFlag) {
                                                    // 签到则进行开单,否则Toast签到
                                                    if (NetworkUtils.isAvailable(getActivity())) {
                                                        checkHandOverThenBill(customer);
                                                    } else {
                                                        startBilling(customer);
                                                    }
                                                } else {
                                                    ToastUtils.showLong(R.string.please_sign_in_at_first);
                                                }
                                            }
                                        });
                                    } else {
                                        //判断网络情况获取交账状态
                                        if (NetworkUtils.isAvailable(getActivity())) {
                                            checkHandOverThenBill(customer);
                                        } else {
                                            startBilling(customer);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                viewHolder.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The same review gate as the order button, so the more screen never opens
                        // for an unreviewed customer.
                        if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                            ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
                            return;
                        }
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("customer", customer);
                        // mgmtApp logins open the more screen at once with request code 1, whose
                        // OK result reloads the list.
                        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
                            startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                        } else {
                            // 判断是否需要签到
                            SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {

                                @Override
                                public void canNotCheckNeedToSignOrNot() {
                                    // Unlike billing, a failed sign-in check still opens the more
                                    // screen, only without a precision value.
                                    startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                                }

                                @Override
                                public void needToSignInAndSignOut(boolean needToSignInOrNot) {
                                    if (needToSignInOrNot) {
                                        // The answer arrives in loadSettingDetail, which posts
                                        // message 2 when a deviation is set and 3 when it is -1;
                                        // if the setting load does not succeed, no message is
                                        // posted and the screen is not opened from here.
                                        loadSettingDetail(Code.locationDeviation);
                                        // A new handler is made on each tap, so each one carries
                                        // its own bundle for this customer.
                                        handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                switch (msg.what) {
                                                    case 2:
                                                        // Message 2 means a real deviation was loaded, and
                                                        // it is passed on as "precision"; for example, a
                                                        // setting of 200 arrives in the bundle as 200.0.
                                                        bundle.putDouble("precision", locationDeviation);
                                                        startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                                                        break;
                                                    case 3:
                                                        // Message 3 means the setting held no value (-1), so
                                                        // the screen opens without a precision entry.
                                                        startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                                                        break;
                                                }
                                                super.handleMessage(msg);
                                            }
                                        };
                                    } else {
                                        startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                                    }
                                }
                            });
                        }
                    }
                });
                // The status label is set on both branches because row views are reused and would
                // otherwise keep the label of an earlier customer.
                if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.GONE);
                }

                // 图像
                viewHolder.setImageResource(R.id.iv_icon_customer, R.mipmap.icon_load_image_default);
                // Shows the default icon first, then loads the remote image keyed by customer id,
                // so a reused row does not briefly show another customer's picture.
                viewHolder.setImageUri(R.id.iv_icon_customer, "https://images.example:443" + customer.getHeaderImageUrl(), customer.getId());

                // 客户名称
                viewHolder.setText(R.id.txt_customer, customer.getName());
                // 欠款金额
                viewHolder.setText(R.id.txt_debt, customer.getDebtMoney());
                // 应收金额
                viewHolder.setText(R.id.txt_receivable, customer.getReceivableMoney());
                // 联系人
                viewHolder.setText(R.id.txt_contact_person, customer.getContactPerson());
                // 最近拜访时间
                String noVisitDay = "-";
                // Both dates are cut to the first second of their day before subtracting, so the
                // count is in whole calendar days; for example, a last visit yesterday at 23:50
                // seen today at 00:10 gives 86,400,000 ms, which is 1 day, not 0.
                if (customer.getLastVisitDate() != null) {
                    // 相差多少天
                    long diff = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime()
                            - DateUtils.getFirstSecondOfTheDayReturnCalendar(customer.getLastVisitDate()).getTime().getTime();
                    // 24 * 60 * 60 * 1000 is 86,400,000 ms per day, and integer division drops any
                    // remainder.
                    noVisitDay = ObjectUtils.toString(diff / (24 * 60 * 60 * 1000));

                    // 已拜访
                    if (diff / (24 * 60 * 60 * 1000) == 0) {
                        // The visited mark is shown only in visit mode and only for a visit today
                        // (difference 0); in every other case the view is hidden because rows are
                        // reused.
                        if (customerSelectType == CustomerSelectType.customerVisit) {
                            viewHolder.getView(R.id.txt_have_been_to_visit).setVisibility(View.VISIBLE);
                            viewHolder.setText(R.id.txt_have_been_to_visit, "(已拜访)");
                        } else {
                            viewHolder.getView(R.id.txt_have_been_to_visit).setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.getView(R.id.txt_have_been_to_visit).setVisibility(View.GONE);
                    }
                }
                viewHolder.setText(R.id.txt_no_visit_day, noVisitDay);

                // 最近下单时间
                String noOrderDay = "-";
                // Same whole-day calculation as the visit date; without a last trade date the
                // column shows "-".
                if (customer.getLastTradeDate() != null) {
                    // 相差多少天
                    long diff = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime()
                            - DateUtils.getFirstSecondOfTheDayReturnCalendar(customer.getLastTradeDate()).getTime().getTime();
                    noOrderDay = ObjectUtils.toString(diff / (24 * 60 * 60 * 1000));
                }
                // 未下单天数
                viewHolder.setText(R.id.txt_no_order_day, noOrderDay);
                viewHolder.setPaddingRC(12, getCount());
            }

        };
    }

    /**
     * 检查交账状态，然后开单
     */
    private void checkHandOverThenBill(final Customer customer) {
        // The loading view is dismissed at the end of the callback, on every branch.
        showLoading();
        //联网后查询是否已交账
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(getActivity(), 0, PrincipalUtils.getId(getActivity()), null, null, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                // A null result means the state is unknown, and billing goes on as if no hand-over
                // had happened.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            //当判断是否交账异常时，默认未交账
                            if (result != null) {
                                List<HandOverAccounts> handOverAccountsList = result.getHandOverAccounts();
                                // Only the first record is looked at; a hand-over counts when its
                                // last hand-over date is still after the current time.
                                if (CollectionUtils.isNotEmpty(handOverAccountsList) && handOverAccountsList.get(0).getLastHandOverDate() != null && DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {//交账，禁止再开欠货单
                                    // When the billing mode may be changed, a found hand-over
                                    // blocks billing outright; otherwise billing continues with
                                    // state 1 recorded.
                                    if (BooleanUtils.isTrue(canChangeBillingMode)) {
                                        ToastUtils.showLong("已经车销交账，无法开单！");
                                    } else {
                                        // The state is also stored under "user"/"mnum" so that
                                        // screens opened next can read it.
                                        handOverState = 1;
                                        SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverState);
                                        startBilling(customer);
                                    }
                                } else {//未交账
                                    // State 0 is stored the same way, so a hand-over recorded
                                    // earlier does not carry over to this bill.
                                    handOverState = 0;
                                    SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverState);
                                    startBilling(customer);
                                }
                            }
                            break;
                        // A non-success status shows the task's message and does not start
                        // billing.
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    // A null result counts as "not handed over" and billing starts directly.
                    startBilling(customer);
                }
                // This runs after every branch, including the error one, so the loading view
                // started above never stays on.
                dismissLoading();
            }

        });
        loadHandOverAccountsListAsyncTask.execute();
    }

    /**
     * 条目排序
     *
     * @param button {@link OrderButton}
     */
    private void onOrderButtonSelected(OrderButton button) {
        int resource;

        // 是否被选中
        if (button.isChecked()) {
            // A checked button means descending, and its arrow resource is chosen along with the
            // orders.
            resource = R.mipmap.arrow_desc;

            // Ids not listed here leave orderSorts as it was, but the button is still highlighted
            // and page 0 is reloaded.
            switch (button.getId()) {
                case R.id.ob_archiving_time:
                    orderSorts = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orderSorts = LoadCustomerListAsyncTask.debtMoneyDescOrders;
                    break;
                case R.id.ob_no_visit_day:
                    // Days without a visit grow as the visit date gets older, so sorting by days
                    // descending means sorting the date ascending; the same holds for the
                    // last-trade column.
                    orderSorts = LoadCustomerListAsyncTask.lastVisitDateAscOrders;
                    break;
                case R.id.ob_no_order_day:
                    orderSorts = LoadCustomerListAsyncTask.lastTradeDateAscOrders;
                    break;
            }

        } else {
            // An unchecked button means ascending; both day columns flip to date-descending for
            // the same reason as above.
            resource = R.mipmap.arrow_asc;

            switch (button.getId()) {
                case R.id.ob_archiving_time:
                    orderSorts = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orderSorts = LoadCustomerListAsyncTask.debtMoneyAscOrders;
                    break;
                case R.id.ob_no_visit_day:
                    // Newest visit first gives the fewest days without a visit first.
                    orderSorts = LoadCustomerListAsyncTask.lastVisitDateDescOrders;
                    break;
                case R.id.ob_no_order_day:
                    orderSorts = LoadCustomerListAsyncTask.lastTradeDateDescOrders;
                    break;
            }
        }

        // 如果之前有一个选中的按钮，取消选中
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            // Only one order button is shown as active at a time; pressing the same button again
            // only changes its direction.
            selectedOrderButton.orderSelectOff();
        }
        // 为本身添加效果
        button.orderSelectOn(resource);

        // 保存点击事件
        selectedOrderButton = button;

        // A new sort always restarts at page 0 so the pages stay in one order.
        showLoading();
        loadingData(0);
    }

    /**
     * 选择选单项后判断其交账状态
     */
    private void checkHandOverThenMenuAction(final int position, final int index) {
        showLoading();
        //联网后查询是否已交账
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(getActivity(), 0, PrincipalUtils.getId(getActivity()), null, null, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                // A null result runs the menu action with the old handOverState.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            //当判断是否交账异常时，默认未交账
                            if (result != null) {
                                List<HandOverAccounts> handOverAccountsList = result.getHandOverAccounts();
                                if (CollectionUtils.isNotEmpty(handOverAccountsList) && handOverAccountsList.get(0).getLastHandOverDate() != null && DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {//交账，禁止再开欠货单
                                    // State 1 makes handleMenuAction refuse the truck-sale
                                    // owe-goods order; the return order at index 0 still goes
                                    // ahead.
                                    handOverState = 1;
                                    handleMenuAction(position, index);
                                } else {//未交账
                                    handOverState = 0;
                                    handleMenuAction(position, index);
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    // A null result runs the menu action with the handOverState stored last.
                    handleMenuAction(position, index);
                }
                dismissLoading();
            }
        });
        loadHandOverAccountsListAsyncTask.execute();
    }

    /**
     * 选择选单项后的具体操作
     *
     * @param position
     * @param index
     */
    private void handleMenuAction(int position, int index) {
        final Bundle bundle = new Bundle();
        // The adapter item itself is changed below, so the row keeps the adjusted truck-sale flag
        // after this call.
        final Customer customer = adapter.getItem(position);
        // The flag is forced to false when it is null or false, or when truck sale is hidden for
        // this role, so later screens see a plain boolean.
        if (customer.getIsTruckSale() == null || !customer.getIsTruckSale() || !showTruckSale) {// 没有车销权限的时候传入车销状态为false
            customer.setIsTruckSale(false);
        }
        bundle.putSerializable("customer", customer);
        // After the line above, this branch is taken only for real truck-sale customers while
        // showTruckSale is true.
        if (customer.getIsTruckSale() != null
                && customer.getIsTruckSale() && showTruckSale) {// 车销
            switch (index) {
                case 0:

                    // The listener already refused this case; the check is repeated because this
                    // method is also reached through the hand-over callback.
                    if (!billingReturnEnabled) {
                        ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                        return;
                    }
                    SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                        @Override
                        public void canNotCheckNeedToSignOrNot() {
                            ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                        }

                        @Override
                        public void needToSignInAndSignOut(boolean needToSignInOrNot) {
                            if (needToSignInOrNot) {
                                SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                    @Override
                                    public void canNotCheckSignInOrNot() {
                                        ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                    }

                                    @Override
                                    public void checkSignInCallback(boolean signInFlag, String lastBillingId) {
                                        if (signInFlag) {
                                            // 签到则弹出开单选择方式,否则Toast签到
                                            if (SharedPreferencesUtils.getBoolean(baseActivity, "user", "is_use_new_billing_way1", false)) {
                                                ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 41);
                                            } else {
                                                bundle.putSerializable("isMixBilling", true);
                                                baseActivity.startActivityForResult(BillingActivityEvolution.class, bundle, 41);
                                            }
                                        } else {
                                            ToastUtils.showLong(R.string.please_sign_in_at_first);
                                        }
                                    }
                                });
                            } else {
                                // 弹出开单选择方式
                                if (SharedPreferencesUtils.getBoolean(baseActivity, "user", "is_use_new_billing_way1", false)) {
                                    ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 41);
                                } else {
                                    bundle.putSerializable("isMixBilling", true);
                                    baseActivity.startActivityForResult(BillingActivityEvolution.class, bundle, 41);
                                }
                            }
                        }
                    });

                    break;
                case 1:
                    // A hand-over found today stops owe-goods orders before any sign-in request is
                    // made.
                    if (handOverState == 1) {
                        ToastUtils.showLong("您今天已经交过账了，无法再继续开欠货单。");
                        return;
                    }
                    SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                        @Override
                        public void canNotCheckNeedToSignOrNot() {
                            ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                        }

                        @Override
                        public void needToSignInAndSignOut(boolean needToSignInOrNot) {
                            if (needToSignInOrNot) {
                                SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                    @Override
                                    public void canNotCheckSignInOrNot() {
                                        ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                    }

                                    @Override
                                    public void checkSignInCallback(boolean signInFlag, String lastBillingId) {
                                        if (signInFlag) {
                                            ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 82);
                                        } else {
                                            ToastUtils.showLong(R.string.please_sign_in_at_first);
                                        }
                                    }
                                });
                            } else {
                                // 弹出开单选择方式
                                ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 82);
                            }
                        }
                    });
                    break;
            }
        } else {// 非车销

            customer.setIsTruckSale(false);//不是车管系统,点击客户进入欠货单页面,需要将客户IsTruckSale = false,让其不能再进入开欠货单页面
            // Index 0 opens billing with request code 41, as in the truck-sale branch; index 1
            // opens the allowance screen instead of the owe-goods order.
            switch (index) {
                case 0:
                    if (!billingReturnEnabled) {
                        ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                        return;
                    }
                    SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                        @Override
                        public void canNotCheckNeedToSignOrNot() {
                            ToastUtils.showLocation("系统无法确认是否需要签到,请检查网络后重试");
                        }

                        @Override
                        public void needToSignInAndSignOut(boolean needToSignInOrNot) {
                            if (needToSignInOrNot) {
                                SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                    @Override
                                    public void canNotCheckSignInOrNot() {
                                        ToastUtils.showLocation("系统无法确认是否已经签到,请检查网络设置后重试");
                                    }

                                    @Override
                                    public void checkSignInCallback(boolean signInFlag, String lastBillingId) {
                                        if (signInFlag) {
                                            // 签到则弹出开单选择方式,否则Toast签到
                                            if (SharedPreferencesUtils.getBoolean(baseActivity, "user", "is_use_new_billing_way1", false)) {
                                                ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 41);
                                            } else {
                                                bundle.putSerializable("isMixBilling", true);
                                                baseActivity.startActivityForResult(BillingActivityEvolution.class, bundle, 41);
                                            }
                                        } else {
                                            ToastUtils.showLong(R.string.please_sign_in_at_first);
                                        }
                                    }
                                });
                            } else {
                                // 弹出开单选择方式
                                if (SharedPreferencesUtils.getBoolean(baseActivity, "user", "is_use_new_billing_way1", false)) {
                                    ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 41);
                                } else {
                                    bundle.putSerializable("isMixBilling", true);
                                    baseActivity.startActivityForResult(BillingActivityEvolution.class, bundle, 41);
                                }
                            }
                        }
                    });
                    break;
                case 1:
                    SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                        @Override
                        public void canNotCheckNeedToSignOrNot() {
                            ToastUtils.showLocation("系统无法确认是否需要签到,请检查网络后重试");
                        }

                        @Override
                        public void needToSignInAndSignOut(boolean needToSignInOrNot) {
                            if (needToSignInOrNot) {
                                SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                    @Override
                                    public void canNotCheckSignInOrNot() {
                                        ToastUtils.showLocation("系统无法确认是否已经签到,请检查网络设置后重试");
                                    }

                                    @Override
                                    public void checkSignInCallback(boolean signInFlag, String lastBillingId) {
                                        if (signInFlag) {
                                            ((BaseActivity) getActivity()).startActivityForResult(AllowanceActivity.class, bundle, 1);
                                        } else {
                                            ToastUtils.showLong(R.string.please_sign_in_at_first);
                                        }
                                    }
                                });
                            } else {
                                ((BaseActivity) getActivity()).startActivityForResult(AllowanceActivity.class, bundle, 41);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 获取附近的客户
     *
     * @param location
     */
    public void getNearbyCustomers(final BDLocation location) {
        SignInAndSignOutUtils.checkTheRangeOfError(baseActivity, new SignInAndSignOutUtils.GetTheRangeOfError() {
            @Override
            public void getTheRangeOrError(double error) {
                // Double.MIN_VALUE in either coordinate is taken as a failed fix, and no filter is
                // applied.
                if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
                    ToastUtils.showLocation("定位失败,无法获取当前位置信息,请检查是否已打开GPS");
                } else {
                    // The error range from the server sets the box size around the current
                    // position.
                    applyRange(NumberUtils.getDistancePoint(location.getLatitude(), location.getLongitude(), error));
                }
            }

            @Override
            public void requestFailed() {
                if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
                    ToastUtils.showLocation("定位失败,无法获取当前位置信息,请检查是否已打开GPS");
                } else {
                    // When the range request fails, a fixed 500.0 is used as the range instead.
                    applyRange(NumberUtils.getDistancePoint(location.getLatitude(), location.getLongitude(), 500.0));
                }
            }

            /**
             * 应用附近的客户
             * @param data
             */
            private void applyRange(List<Double> data) {
                // The list returned by getDistancePoint is read as min and max of the "dimension"
                // field at indexes 0 and 1, then min and max longitude at 2 and 3; the list must
                // hold at least four values.
                FieldFilterParameter param1 = new FieldFilterParameter("dimension", "dimension", null, FieldFilter.ge("dimension", data.get(0)));
                FieldFilterParameter param2 = new FieldFilterParameter("dimension", "dimension", null, FieldFilter.le("dimension", data.get(1)));
                FieldFilterParameter param3 = new FieldFilterParameter("longitude", "longitude", null, FieldFilter.ge("longitude", data.get(2)));
                FieldFilterParameter param4 = new FieldFilterParameter("longitude", "longitude", null, FieldFilter.le("longitude", data.get(3)));
                // This replaces any screen filters instead of adding to them, so choosing "nearby"
                // clears earlier screen choices.
                mParams = new FieldFilterParameter[]{param1, param2, param3, param4};
                loadingData(0);
            }
        });
    }

    /**
     * 是否显示筛选条件
     *
     * @return
     */
    public boolean getIsShowScreenFragment() {
        // Returns false before initView has run, when no screen manager exists yet.
        return screenManager == null ? false : screenManager.getFragment(ScreenFragment.class).isVisible();
    }

    /**
     * 初始化订单按钮
     *
     * @param rootView 根布局
     */
    private void initOrderButtons(View rootView) {
        OrderButton visitDay = (OrderButton) rootView.findViewById(R.id.ob_no_visit_day);
        // The default sort matches the visit-day button shown checked with a descending arrow,
        // which is the same pairing onOrderButtonSelected uses for a checked button.
        orderSorts = LoadCustomerListAsyncTask.lastVisitDateAscOrders;
        visitDay.orderSelectOn(R.mipmap.arrow_desc);
        visitDay.setChecked(true);
        selectedOrderButton = visitDay;
    }

    /**
     * 初始化搜索框
     *
     * @param viewRoot
     */
    private void initSearchBox(View viewRoot) {
        EditText et_find = (EditText) viewRoot.findViewById(R.id.et_find);
        // Each keyword change stores the keyword and reloads page 0; the keyword stays in every
        // later request, including paging.
        et_find.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String keyword) {
                // 刷新数据源
                searchKeyword = keyword;
                loadingData(0);
            }

        });
        et_find.setOnFocusChangeListener(new YkxFocusChangeListener());
        // This needs listView, so initListView must run before initSearchBox, as initView does.
        editStatusManager = new EditStatusManager(getActivity(), viewRoot, listView);
    }

    /**
     * 初始化列表
     *
     * @param rootView
     */
    private void initListView(View rootView) {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_customer);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        // Both pull directions are on: pull-down reloads page 0, and pull-up, like showing the
        // last row, asks for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // This can fire many times while the last row stays visible; the loadingPage guard in
        // loadingData keeps it to one request per page.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });

        // 错误视图
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView, listView);
    }

    /**
     * 初始化订单布局
     *
     * @param viewRoot
     */
    private void initOrderLayout(View viewRoot) {
        orderLayout = viewRoot.findViewById(R.id.layout_order);
    }

    /**
     * 创建点击事件
     *
     * @param rootView
     */
    private void bindClickListeners(View rootView) {
        setViewClickListener(R.id.iv_add, rootView, this);
        setViewClickListener(R.id.iv_main_menu, rootView, this);
        setViewClickListener(R.id.ob_order, rootView, this);
        setViewClickListener(R.id.ob_screen, rootView, this);

        setViewClickListener(R.id.ob_archiving_time, rootView, this);
        setViewClickListener(R.id.ob_arrears, rootView, this);
        setViewClickListener(R.id.ob_no_visit_day, rootView, this);
        setViewClickListener(R.id.ob_no_order_day, rootView, this);
    }

    /**
     * 广播
     */
    public void initBroadcast() {
        BroadcastManager.registerReceiver(addCustomerReceiver, "ue.ykx.broadcast.add.customer");
    }

    /**
     * 加载数据
     *
     * @param page
     */
    public void loadingData(int page) {
        // Later-page calls for the page already in flight are dropped, while page 0 always goes
        // through; for example, with page = 2 and a request for 2 running, a second loadingData(2)
        // returns at once.
        if (page != 0 && page == loadingPage) {
            return;
        }
        // Page 0 also overwrites the marker, so an answer for an older page no longer clears it.
        loadingPage = page;
        String saleman = PrincipalUtils.getId(getActivity());
        // This runs on every load, so a role change is picked up on the next request.
        if (CollectionUtils.isNotEmpty(roleAppPermissions)) {
            for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                // A role holding billingOnlyMy sends no salesman id (null) and turns off the
                // truck-sale menu options for the rest of this view's life.
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {//判断是否有查看本人客户权限
                    showTruckSale = false;
                    saleman = null;
                    break;
                }
            }
        }
        // Every filter field is read at the time of the call, so a response reflects the filters
        // that were set when its request was made.
        LoadCustomerListAsyncTask loadCustomerListAsyncTask = new LoadCustomerListAsyncTask(getActivity(), page, isOnline,
                saleman, customerSelectType, searchKeyword, mParams, orderSorts);
        loadCustomerListAsyncTask
                .setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(getActivity(), page, isFirst == false) {
                    @Override
                    public void callback(List<Customer> list, int pageSize) {
                        // The marker is cleared only if it still names this page, so a newer
                        // request that replaced it stays guarded.
                        if (loadingPage == page) {
                            loadingPage = -1;
                        }
                        // The first response is special: isFirst is cleared before anything else,
                        // so this switch can happen only once.
                        if (isFirst) {
                            isFirst = false;

                            // 当没有客户数据的时候，获取所有客户数据
                            if (CollectionUtils.isEmpty(list)) {
                                // Tells other views to show "all" as the selected type, then
                                // reloads page 0 in that type; returning skips the list update and
                                // dismissLoading, which the new load handles.
                                BroadcastManager.sendBroadcast("ue.ykx.broadcast.switch.all.customer");
                                loadingData(CustomerSelectType.all);
                                return;
                            }
                        }

                        // A page-0 response replaces the whole list and resets the next page to 1.
                        // Any later response appends and advances by the callback's flag (named
                        // pageSize here), 1 when rows came back and 0 when none did.
                        if (page == 0) {
                            adapter.notifyDataSetChanged(list);
                            CustomerFragment.this.page = 1;
                        } else {
                            adapter.addItems(list);
                            CustomerFragment.this.page += pageSize;
                        }
                        listView.onRefreshComplete();//刷新完成
                        //弹出浮动框,变小时隐藏
                        // An online load that answered no list hides the error view; a failed
                        // one keeps the view its loadError showed.
                        if (list != null) {
                            loadErrorViewManager.hide();
                        } else if (CollectionUtils.isEmpty(list) && BooleanUtils.isTrue(isOnline) && !loadFailed) {
                            loadErrorViewManager.hide();
                        }
                        // The failure flag covers only the one response that follows a loadError
                        // and is cleared here.
                        loadFailed = false;
                        dismissLoading();
                    }

                    @Override
                    public void loadError(String message) {
                        // Errors on the first load show no error view; later failures show it with
                        // a retry button that reloads page 0.
                        if (!isFirst) {
                            loadFailed = true;
                            loadErrorViewManager.show(message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLoading();
                                    loadingData(0);
                                }
                            });
                        }
                    }
                });
        loadCustomerListAsyncTask.execute();
    }


    /**
     * 加载数据-更换类型
     *
     * @param customerSelectType
     */
    public void loadingData(CustomerSelectType customerSelectType) {
        // The type is stored before loading, so paging and later reloads keep using it.
        this.customerSelectType = customerSelectType;
        loadingData(0);
    }

    /**
     * 加载设置列表
     */
    private void loadSettingList() {
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(getActivity());
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                // A null result shows a toast built from the null result with the "loading user
                // failed" text.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The whole map is kept in settingMap, but only the billing-mode
                            // switch is applied from it.
                            settingMap = result.getSettings();
                            applySettings(settingMap);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    // This branch is reached only when result is null.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    /**
     * 应用设置
     *
     * @param settings
     */
    private void applySettings(Map<Code, Setting> settings) {
        // A null map leaves canChangeBillingMode at its default false.
        if (settings != null) {
            for (Code code : settings.keySet()) {
                switch (code) {
                    //允许改变开单模式
                    case canAppBillingChangeMold:
                        Setting tmpSetting = settings.get(code);
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // value, or null, gives false.
                        canChangeBillingMode = Boolean.valueOf(tmpSetting.getValue());
                        break;
                }
            }
        }
    }

    /**
     * 开单方式
     */
    private void startBilling(Customer customer) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        // The preference "is_use_new_billing_way1" chooses the screen: when true, BillingActivity
        // opens; otherwise BillingActivityEvolution opens with "isMixBilling" set. Both use
        // request code 1, whose OK result reloads the list.
        if (SharedPreferencesUtils.getBoolean(baseActivity, "user", "is_use_new_billing_way1", false)) {
            ((BaseActivity) CustomerFragment.this.getActivity()).startActivityForResult(BillingActivity.class, bundle, 1);
        } else {
            bundle.putSerializable("isMixBilling", true);
            baseActivity.startActivityForResult(BillingActivityEvolution.class, bundle, 1);
        }
    }

    /**
     * 查询设置
     */
    private void loadSettingDetail(final Code code) {
        // Each call shows the loading view, which its callback always dismisses.
        showLoading();
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(getActivity(), code);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    Setting setting = result.getSetting();
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            switch (code) {
                                case useAttendanceLocation:
                                    // Defaults to false when the setting has no usable value.
                                    useAttendanceLocation = setting.getBooleanValue(false);
                                    break;
                                case locationDeviation:
                                    // -1.0 is the default for a missing value and decides which
                                    // message the handler gets.
                                    locationDeviation = setting.getDoubleValue(-1.0);
                                    // Message 3 opens the more screen without a precision value,
                                    // and message 2 opens it with one.
                                    if (locationDeviation == -1.0) {
                                        handler.sendEmptyMessage(3);
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                    break;
                            }
                            break;
                    }
                }
                dismissLoading();
            }
        });
        loadSettingDetailAsyncTask.execute();
    }


    @Override
    public void onClick(View view) {
        // 取消编辑事件
        editStatusManager.cancelEdit();

        // Any edit in progress is cancelled before this switch, so every click ends it first.
        switch (view.getId()) {
            case R.id.iv_add:
                startActivityForResult(EditCustomerActivity.class, 37);
                break;
            case R.id.iv_main_menu:
                // The menu entry is matched by its exact display text; text that matches no entry
                // does nothing.
                if (StringUtils.isNotEmpty(menuType)) {
                    if (ObjectUtils.toString(menuType).equals("车销日报")) {
                        startActivityForResult(CarSalesDailyActivity.class, 71);
                    } else if (ObjectUtils.toString(menuType).equals("访销日报")) {
                        startActivityForResult(VisitSalesDailyActivity.class, 84);
                    } else if (ObjectUtils.toString(menuType).equals("本车进销存")) {
                        // Opening this car's stock report needs a last-used warehouse; without one
                        // the user is asked to choose a warehouse first.
                        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity()))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("saleman_id", PrincipalUtils.getId(getActivity()));
                            startActivity(ThisCarInvoicingActivity.class, bundle);
                        } else {
                            ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                        }
                    } else if (ObjectUtils.toString(menuType).equals("逾期应收")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("load_type", "customer");
                        startActivityForResult(OverdueAccountsActivity.class, bundle, 70);
                    } else if (ObjectUtils.toString(menuType).equals("出货汇总")) {
                        startActivity(SaleCollectActivity.class);
                    } else if (ObjectUtils.toString(menuType).equals("出库应收汇总")) {
                        startActivity(ReceivableCollectReportActivity.class);
                    } else if (ObjectUtils.toString(menuType).equals("收款汇总")) {
                        startActivity(ReceiptCollectReportActivity.class);
                    } else if (ObjectUtils.toString(menuType).equals("商品销售汇总")) {
                        selectCustomerForSaleReport();
                    } else if (ObjectUtils.toString(menuType).equals("业务设置")) {
                        startActivity(PersonalSettingActivity.class);
                    }
                }
                // Clearing here means a second click without a new setMenuType does nothing.
                menuType = null;
                break;
            case R.id.ob_order:

                // The animation is created on first use, since it needs the order layout, the list
                // and the button.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();

                break;
            case R.id.ob_screen:

                // 弹出筛选框
                screenManager.show(LoadCustomerFieldFilterParameterListForSalesmanAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Identical filters are ignored, so closing the screen dialog without
                        // changes makes no new request.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }

                });

                break;
            default:
                // Only OrderButtons reach the sort handler; the ob_order and ob_screen ids are
                // handled by the cases above.
                if (view instanceof OrderButton) {
                    onOrderButtonSelected((OrderButton) view);
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail (2), new-customer (37) and request-code-1 screens reload page 0 on
        // RESULT_OK; results for codes 41 and 82 do not reload here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2
                    || requestCode == 37
                    || requestCode == 1) {
                showLoading();
                loadingData(0);
            }
        } else if (resultCode == 4) {
            if (requestCode == 2) {
                // clickedPosition comes from the last row tap; the adapter removes the item at
                // that position.
                adapter.removeItem(clickedPosition);
            }
        }
    }

    /**
     * 设置菜单
     *
     * @param menuType
     */
    public void setMenuType(String menuType) {
        // Stored only; the next iv_main_menu click reads it and clears it.
        this.menuType = menuType;
    }

    /**
     * 商品销售汇总选择客户
     */
    private void selectCustomerForSaleReport() {
        // The chosen customer's id and name are passed to the goods sales report; the trailing 89
        // goes to the selection manager.
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("customer_id", customer.getId());
                    bundle.putString("customer_name", customer.getName());
                    startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                }
                // Returning true after every selection, including a null one, as the answer to the
                // selection manager.
                return true;
            }
        }, 89);
    }
}
