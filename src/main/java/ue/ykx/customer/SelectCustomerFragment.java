/*
 * Shows a searchable, sortable, filterable and paged customer list in a dialog-sized fragment and
 * passes the tapped customer to a SelectCustomerCallback. onCreateView registers a receiver for
 * newly added customers, builds the views and loads page 0. Each load goes through loadingData,
 * which works out an owner id and an ordering flag from type, login authorization, role and a
 * stored preference. It then runs LoadCustomerListAsyncTask, whose callback replaces or appends
 * adapter rows and advances nextPage. isShowAll, isShowScreen, isAdd and type are read while the
 * views are built, so those setters must be called before the view is created; the other settings
 * are read again on every load or tap.
 */
package ue.ykx.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListForSalesmanAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 选择客户
 */
public class SelectCustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Together with type 97, this decides whether the "all" entry is visible; it is read only in
     * initClickListeners.
     */
    private boolean isShowAll = false;
    /**
     * When false, the filter button is hidden and gets no listener.
     */
    private boolean isShowScreen = true;
    /**
     * The add button can appear only when this is true; the login kind then decides how.
     */
    private boolean isAdd;
    /**
     * Picks the filter, owner and ordering branches in loadingData and can show the "all" entry.
     * The default 0 matches none of the checked values, so only the role, isBillingOnlyMy and
     * preference rules apply.
     */
    private int type;

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Used only for mgmtApp logins. For type 89 it replaces the owner id only when non-empty; for
     * type 97 it replaces it as is, even when null.
     */
    private String salesmanId;

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    /**
     * Filter parameters from the screen dialog or from an activity result, passed unchanged to
     * every load. They are also the baseline that a new screen result is compared with.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Current sort, first creation-date descending and then replaced by applyOrder; every load
     * sends it.
     */
    private FieldOrder[] orders;
    /**
     * Set only when type is 20 and never cleared, so later loads keep the same filters.
     */
    private FieldFilter[] filters;

    private View rootView;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<Customer> adapter;
    private OrderViewAnimation orderViewAnimation;
    private ScreenManager screenManager;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;
    private String mKeyword;
    private EditText searchEditText;
    /**
     * Page to request when the last row becomes visible: 1 after a page 0 load, then advanced by
     * the page increment after each appended page.
     */
    private int nextPage;
    /**
     * Stops repeated last-item events from starting overlapping page loads; it is cleared only in
     * the success callback.
     */
    private boolean isLoadingNextPage;

    private View orderLayout;
    private SelectCustomerCallback callback;
    /**
     * When true and the login is not mgmtApp, a tap must pass the sign-in checks before the
     * callback runs.
     */
    private boolean needToSignIn = false;
    /***
     * 为false时查询不限定当前登录人
     */
    private boolean isBillingOnlyMy = true;

    /**
     * Read from shared preferences on each load, and only for mgmtApp logins, where it then
     * decides the ordering flag.
     */
    private Boolean isFinish = false;

    /**
     * Created in loadAddCustomerSetting on the thread that builds the views, so handleMessage
     * touches views on that thread.
     */
    Handler mHandler;

    /**
     * Returning true accepts the selection and closes the fragment. It receives a real row, a
     * nameless-id Customer named "all" from tv_all, or null from cancel.
     */
    public interface SelectCustomerCallback {
        boolean callback(Customer customer);
    }

    public void setCallback(SelectCustomerCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initViews must run before loadingData, because loadingData calls
        // loadErrorViewManager.hide() and that manager is created at the end of initViews.
        rootView = inflater.inflate(R.layout.fragment_select_customer, container, false);
        initBroadcast();
        initViews(rootView);
        loadingData(0);
        return rootView;
    }


    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());

        view.findViewById(R.id.ob_order).setVisibility(View.GONE);
        setTitle(view, R.string.title_select_customer);
        showBackKey(view, this);
        setSize(view, 0.9f, 0.7f);
        // The adapter must exist before initListView attaches it, and the list must exist before
        // initSearchView hands it to EditStatusManager. initOrderButtons sets orders before the
        // first load.
        initOrderButtons(view);
        initAdapter();
        initListView(view);
        initSearchView(view);
        initOrderLayout(view);
        initClickListeners(view);
        // This local variable shadows the rootView field; the error view is attached to
        // layout_parent inside the inflated layout.
        View rootView = view.findViewById(R.id.layout_parent);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView, listView, true);
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_customer);
        listView.setAdapter(adapter);
        // With only pull-from-start enabled, further pages come from the last-item listener below
        // rather than from a pull-up gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The flag is set before the request, so only one next-page load is in flight
                // until its success callback clears it.
                if (!isLoadingNextPage) {
                    isLoadingNextPage = true;
                    loadingData(nextPage);
                }
            }
        });
    }

    private OrderButton selectedOrderButton;

    private void initOrderButtons(View rootView) {
        // The starting sort matches the archiving-time button, which is shown checked with the
        // descending arrow.
        orders = LoadCustomerListAsyncTask.createDateDescOrders;
        OrderButton createDateDescendingOrderButton = (OrderButton) rootView.findViewById(R.id.ob_archiving_time);
        createDateDescendingOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        createDateDescendingOrderButton.setChecked(true);
        selectedOrderButton = createDateDescendingOrderButton;
    }

    private void initSearchView(View view) {
        // The null check makes this run once, so the text watcher and EditStatusManager are not
        // duplicated.
        if (searchEditText == null) {
            searchEditText = (EditText) view.findViewById(R.id.et_find);
            searchEditText.addTextChangedListener(new SearchKeyWordListener(
                    getActivity()) {
                @Override
                public void searchKeyWord(String keyWord) {
                    // Every keyword change stores the keyword and reloads from page 0; paged loads
                    // reuse the same mKeyword.
                    mKeyword = keyWord;
                    loadingData(0);
                }
            });
            searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
    }

    private void initOrderLayout(View rootView) {
        orderLayout = rootView.findViewById(R.id.layout_order);
    }

    private void initClickListeners(View rootView) {
        setViewClickListener(R.id.ob_order, rootView, this);
        setViewClickListener(R.id.ob_screen, rootView, this);
        setViewClickListener(R.id.ob_archiving_time, rootView, this);
        setViewClickListener(R.id.ob_arrears, rootView, this);

        // The "all" entry appears when isShowAll is set or type is 97; otherwise it is hidden and
        // has no listener.
        if (this.isShowAll || this.type == 97) {
            rootView.findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.tv_all, rootView, this);
        } else {
            rootView.findViewById(R.id.tv_all).setVisibility(View.GONE);
        }
        if (this.isShowScreen) {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.VISIBLE);
            setViewClickListener(R.id.ob_screen, rootView, this);
        } else {
            rootView.findViewById(R.id.ob_screen).setVisibility(View.GONE);
        }
        // The add button needs isAdd and an mgmtApp login, or a salesman login that the setting allows.
        if (this.isAdd && PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            setViewClickListener(R.id.iv_add, rootView, this);
        } else {
            rootView.findViewById(R.id.iv_add).setVisibility(View.GONE);
            // A salesman gets the add button when the enterprise allows salesmen to add customers.
            if (this.isAdd && PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.salesmanApp)) {
                loadAddCustomerSetting();
            }
        }
    }

    /**
     * This turns a setting load into a handler message. Message 0 is sent when the setting's boolean
     * value is true; message 1 when it is false, the status is non-zero or the result is null. A
     * status of 0 with no setting sends nothing. Message 0 shows the add button.
     */
    private void loadAddCustomerSetting() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    rootView.findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                    setViewClickListener(R.id.iv_add, rootView, SelectCustomerFragment.this);
                }
            }
        };
        // The add button stays hidden until this request answers; only message 0 from the handler
        // makes it visible and clickable.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(getActivity(), Setting.Code.allowSalesmanToCudCustomer);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                if (setting.getBooleanValue(Boolean.valueOf(false))) {
                                    mHandler.sendEmptyMessage(0);
                                    break;
                                }
                                mHandler.sendEmptyMessage(1);
                            }
                            break;
                        }
                        default: {
                            mHandler.sendEmptyMessage(1);
                            break;
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(1);
                }

                // Loading is dismissed whichever branch ran, including a null result.
                dismissLoading();
            }
        });
        task.execute();
    }

    private void initBroadcast() {
        // This action string must equal the one checked in onReceive; onDestroy unregisters the
        // receiver.
        BroadcastManager.registerReceiver(addCustomerReceiver, "ue.ykx.broadcast.add.customer");
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(
                getActivity(), R.layout.item_select_customer) {

            @Override
            public void convert(int position, ViewHolder viewHolder, Customer item) {
                // 新建的客户（未审核的）在前端仅提示
                if (item.getStatus() != null && item.getStatus().equals(Customer.Status.created)) {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.GONE);
                }
                viewHolder.setText(R.id.txt_cuetomer_name, item.getName());
                viewHolder.setText(R.id.txt_category, item.getCategoryName());
                viewHolder.setText(R.id.txt_mobile, item.getMobile());
                viewHolder.setText(R.id.txt_contact_person, item.getContactPerson());
                viewHolder.setText(R.id.txt_address, item.getAddress());
                viewHolder.setText(R.id.txt_remarks, item.getRemark());
                viewHolder.setPadding(12, getCount());
            }
        };
    }

    private BroadcastReceiver addCustomerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again so that other broadcasts delivered to this receiver are
            // ignored.
            if ("ue.ykx.broadcast.add.customer".equals(intent.getAction())) {
                CustomerVo addedCustomerVo =
                        (CustomerVo) intent.getSerializableExtra("serializable");
                if (addedCustomerVo != null) {
                    // 刷新数据
                    adapter.addItem(0, addedCustomerVo);
                    listView.setSelection(0);
                }
            }
        }
    };

    /**
     * The rules below run in order, and a later match overrides an earlier one. Example: an
     * mgmtApp login with type 89 and salesmanId "s1" clears the id, then sets it to "s1". For
     * mgmtApp logins the stored is_finish value finally replaces isOrdering, so the earlier
     * isOrdering assignments count only for other logins.
     */
    private void loadingData(int page) {
        if (type == 20) {
            filters = LoadCustomerListAsyncTask.receivableMoneyCustomerFilters;
        }
        loadErrorViewManager.hide();
        boolean isNormal = false;
        // The normal-only flag is sent only for type 19.
        if (type == 19) {
            isNormal = true;
        }
        // 加载指定业务员的客户
        String currentEnterpriseUserId = PrincipalUtils.getId(getActivity());
        // For mgmtApp logins, types 89 and 130 drop the current user's id, so the query is not
        // tied to the logged-in user.
        if (type == 89 && PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                LoginAuthorization.mgmtApp)) {
            currentEnterpriseUserId = null;
        }
        if (type == 130 && PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                LoginAuthorization.mgmtApp)) {
            //管理类型的账号客户查询的时候不需要传递id到接口查询
            currentEnterpriseUserId = null;
        }
        //只查询指定业务员的客户
        if (type == 89 && PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                LoginAuthorization.mgmtApp) && StringUtils.isNotEmpty(this.salesmanId)) {
            currentEnterpriseUserId = this.salesmanId;
        }
        // For type 97 the chosen salesman replaces the owner id unconditionally.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                LoginAuthorization.mgmtApp) && type == 97) {
            currentEnterpriseUserId = this.salesmanId;
        }
        boolean isOrdering = false;
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                LoginAuthorization.mgmtApp) && type == 19) {
            currentEnterpriseUserId = null;
            isOrdering = true;
        }
        //管理类型账号查询时不传入登陆人id
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                LoginAuthorization.mgmtApp) && type == 20) {
            currentEnterpriseUserId = null;
            isOrdering = true;
        }
        // This and the shipper-role rule apply to any login, clearing the owner id and turning
        // ordering on.
        if (!isBillingOnlyMy) {
            currentEnterpriseUserId = null;
            isOrdering = true;
        }
        if (PrincipalUtils.getLastRole(getActivity()) != null &&
                PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.shipper)) {
            currentEnterpriseUserId = null;
            isOrdering = true;
        }
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            isFinish = SharedPreferencesUtils.getBoolean(getActivity(), "name",
                    "is_finish", false);
            // isOrdering becomes true only when the stored value is true; a non-null false turns
            // it off.
            if (isFinish != null) {
                isOrdering = BooleanUtils.isTrue(isFinish);
            }
        }
        LoadCustomerListAsyncTask loadCustomerListAsyncTask =
                new LoadCustomerListAsyncTask(
                        getActivity(),
                        page,
                        mKeyword,
                        isOrdering,
                        currentEnterpriseUserId,
                        CustomerSelectType.all,
                        isNormal,
                        mParams,
                        filters,
                        orders);
        // The page passed to this call is captured here, so the callback can tell a fresh load
        // from an appended page.
        loadCustomerListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(
                getActivity(), page) {
            @Override
            public void callback(final List<Customer> customers, int pageIncrement) {
                // Page 0 replaces every row and resets paging; later pages are appended. Example:
                // after page 0, nextPage is 1; a page returning increment 1 makes it 2.
                if (page == 0) {
                    adapter.notifyDataSetChanged(customers);
                    nextPage = 1;
                } else {
                    adapter.addItems(customers);
                    nextPage += pageIncrement;
                }
                listView.onRefreshComplete();
                isLoadingNextPage = false;
                // The error view is hidden only when rows arrived; an empty result leaves its
                // state as hide() set it at the start of the load.
                if (CollectionUtils.isNotEmpty(customers)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // The retry button reloads from page 0 with the loading indicator shown.
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadCustomerListAsyncTask.execute();
    }


    /**
     * A checked button sorts descending and an unchecked one ascending. Only archiving time and
     * arrears map to sort orders; another OrderButton keeps the previous orders but still changes
     * its arrow and reloads. Example: a checked arrears button gives debtMoneyDescOrders.
     */
    private void applyOrder(OrderButton orderButton) {
        int image = -1;
        if (orderButton.isChecked()) {
            image = R.mipmap.arrow_desc;

            //在多个查询条件中建立映射，这个查询条件对应页面上的ybutton选项。
            // getId = button 的id，这个资源ID 是联系ybutton和查询条件的唯一标准。
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
            }
        } else {
            image = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time:
                    orders = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
            }
        }
        // Only the previously active button is switched off, so tapping the same button again just
        // flips its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(image);
        selectedOrderButton = orderButton;
        // A new sort restarts from page 0, because appended pages would otherwise mix two orders.
        loadingData(0);
    }

    private AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    final Customer customer = adapter.getItem(position);
                    // 新建的客户（未审核的）在前端仅提示
                    if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
                        ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
                    } else {
                        showLoading();

                        // 管理类型的账号不需要进行签到判断
                        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(),
                                LoginAuthorization.mgmtApp)) {
                            selectCustomer(customer);
                            dismissLoading();

                        } else if (needToSignIn) {
                            // First asks whether sign-in is required at all, then whether this
                            // customer is signed in. Every branch dismisses the loading indicator,
                            // and selection happens only when no sign-in is needed or the customer
                            // is signed in.
                            SignInAndSignOutUtils.checkNeedToSignInOrNot(
                                    getActivity(),
                                    new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                                        @Override
                                        public void canNotCheckNeedToSignOrNot() {
                                            ToastUtils.showLocation("系统无法确认是否需要签到,请检查网络设置并重试");
                                            dismissLoading();
                                        }

                                        @Override
                                        public void needToSignInAndSignOut(boolean needToSignIn) {
                                            if (needToSignIn) {
                                                SignInAndSignOutUtils.checkSignIn(getActivity(),
                                                        customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                                            @Override
                                                            public void canNotCheckSignInOrNot() {
                                                                ToastUtils.showLocation("系统无法确认是否已签到,请检查网络设置并重试");
                                                                dismissLoading();
                                                            }

                                                            @Override
                                                            public void checkSignInCallback(boolean signIned, String signedCustomer) {
                                                                if (signIned) {
                                                                    selectCustomer(customer);
                                                                    dismissLoading();
                                                                } else {
                                                                    ToastUtils.showLong(R.string.please_sign_in_at_first);
                                                                    dismissLoading();
                                                                }
                                                            }
                                                        });
                                            } else {
                                                selectCustomer(customer);
                                                dismissLoading();
                                            }
                                        }
                                    }
                            );
                        } else {
                            selectCustomer(customer);
                            dismissLoading();
                        }
                    }
                }

                // Without a callback nothing is selected. The fragment closes and the keyboard
                // hides only when the callback returns true.
                private void selectCustomer(Customer customer) {
                    boolean customerIsChanged = false;
                    if (callback != null) {
                        customerIsChanged = callback.callback(customer);
                    }
                    if (customerIsChanged) {
                        hideFragment(false);
                        Utils.hideSoftInput(getActivity(), searchEditText);
                    }
                }
            };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    loadingData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Requests nextPage without setting isLoadingNextPage, unlike the last-item
                    // listener.
                    loadingData(nextPage);
                }
            };


    @Override
    public void onClick(View v) {
        // Any click first ends text editing in the search box.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back: {
                hideFragment(true);
            }
            break;
            case R.id.ob_order: {
                // Created on first use and bound to the button that opened it; later clicks only
                // toggle the sort panel.
                if (orderViewAnimation == null) {
                    orderViewAnimation =
                            new OrderViewAnimation(
                                    getActivity(), orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchShow();
            }
            break;
            case R.id.ob_screen: {
                // The screen dialog starts from the current mParams; a reload happens only when
                // the returned parameters differ from them.
                screenManager.show(
                        LoadCustomerFieldFilterParameterListForSalesmanAsyncTask.class,
                        mParams,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult screenResult) {
                                if (screenResult != null) {
                                    if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                        mParams = screenResult.getParams();
                                        showLoading();
                                        loadingData(0);
                                    }
                                }
                            }
                        });
            }
            break;
            case R.id.iv_add: {
                startActivityForResult(EditCustomerActivity.class, 38);
            }
            break;
            case R.id.tv_all: {
                boolean customerIsChanged = false;
                if (callback != null) {
                    // A placeholder customer with only the localized "all" name; the callback
                    // decides what that means.
                    Customer customer = new Customer();
                    customer.setName(getResources().getString(R.string.all));
                    customerIsChanged = callback.callback(customer);
                }
                if (customerIsChanged) {
                    hideFragment(false);
                    Utils.hideSoftInput(getActivity(), searchEditText);
                }
            }
            break;
            default: {
                // Sort buttons (archiving time, arrears) have no case of their own and arrive
                // here.
                if (v instanceof OrderButton) {
                    applyOrder((OrderButton) v);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data triggers a page 0 reload, whatever the request code. The
        // filter parameters are replaced only when a screening result is present.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //筛选结果
                Serializable serializable = data.getSerializableExtra("screening_result");
                if (serializable != null) {
                    mParams = ((ScreenResult) serializable).getParams();
                }
                loadingData(0);
            }
        }
    }

    /***
     * 为false时查询不限定当前登录人
     */
    public void initIsBillingOnlyMy(boolean isBillingOnlyMy) {
        // Takes effect from the next load; loadingData then clears the owner id and turns ordering
        // on.
        this.isBillingOnlyMy = isBillingOnlyMy;
    }

    /**
     * 此系统是否区分签到,默认无需签到
     */
    public void initNeedToSignIn(boolean needToSignIn) {
        this.needToSignIn = needToSignIn;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        BroadcastManager.unregisterReceiver(addCustomerReceiver);
    }

    /**
     * Reports a null selection to the callback; its return value is ignored and the fragment is
     * not hidden here.
     */
    public void cancel() {
        if (callback != null) {
            callback.callback(null);
        }
    }
}
