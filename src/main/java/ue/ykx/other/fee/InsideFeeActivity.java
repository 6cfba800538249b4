/*
 * Shows a paged, searchable, sortable and filterable list of inner fee records, with swipe actions
 * to approve, confirm payment or delete each record depending on the user's authorization, the
 * record's status and pay mode, and a loaded approval setting. onCreate calls initViews, which
 * builds the adapter, list, search box and click handlers, loads the approval setting for
 * non-shipper roles, and then requests page 0. Every reload goes through loadInnerFees, which
 * reads the shared keyword, mParams and orders fields and advances page. The swipe menu built by
 * mSwipeMenuCreator and the handler in menuItemClickListener must agree on which action sits at
 * each menu index. The add and detail screens are started for a result, and onActivityResult
 * reloads the list when they return.
 */
package ue.ykx.other.fee;

import android.content.DialogInterface;
import android.content.Intent;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveInnerFeeAsyncTask;
import ue.core.biz.asynctask.ConfirmInnerFeeAsyncTask;
import ue.core.biz.asynctask.DeleteInnerFeeAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * Registers itself as the click listener for the add, filter, sort-panel and sort buttons wired in
 * initClick.
 */
public class InsideFeeActivity extends BaseActivity implements View.OnClickListener {
    private CommonAdapter<InnerFeeVo> adapter;
    private View orderLayout;
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Stays false until loadingSettingData succeeds, and stays false for the shipper role because
     * that role never requests the setting; both the swipe menu and its click handler branch on
     * it.
     */
    private boolean canApproveInnerFee = false;
    private ScreenManager screenManager;
    private OrderButton selectedOrderButton;
    /**
     * Index of the next page to request and also the count of pages loaded: a non-empty page 0
     * sets it to 1 and each non-empty later page adds one, so after loading pages 0 and 1 it is 2.
     * Empty or failed responses leave it unchanged.
     */
    private int page;
    /**
     * Page of the later-page request still running, or -1.
     */
    private int loadingPage = -1;
    /**
     * Filter parameters chosen in the screen panel; null until a filter is applied, and passed
     * both to each list request and back to the panel so it can show the current choice.
     */
    private FieldFilterParameter[] mParams;
    private OrderViewAnimation orderViewAnimation;
    private EditStatusManager editStatusManager;
    /**
     * Sort orders sent with every list request; initDefaultOrderButton sets them before the first
     * load.
     */
    private FieldOrder[] orders;
    /**
     * Search text from the search box, null until the user types; sent with every list request.
     */
    private String keyword;
    /**
     * Set in each delete confirmation just before deleteInnerFee runs, and read by its success
     * callback to remove that row from the adapter.
     */
    private int deletePosition ;//删除的item位置参数

    /**
     * Closes any active search editing, then opens the detail screen for the tapped record,
     * passing its id under "id" with request code 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            bundle.putString("id",adapter.getItem(position).getId());
            startActivityForResult(InsiderFeeDetailsActivity.class,bundle,2);
        }
    };

    /**
     * Builds each row's swipe menu from the record's status and pay mode, the mgmtApp
     * authorization and canApproveInnerFee. For created records the approve or pay action, when
     * present, sits at index 0 and delete follows it; for created records with no such action, and
     * for all rows without mgmtApp, delete is the only item, at index 0. Approved records get only
     * a pay item, and only for a non-null pay mode other than goodsPayment.
     */
    public SwipeMenuCreator mSwipeMenuCreator =new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {

            InnerFee.Status status = adapter.getItem(position).getStatus();
            // Created record not paid by goodsPayment: users who may approve see approve, others
            // see pay.
            if (PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp) && adapter.getItem(position) != null && adapter.getItem(position).getStatus().equals(InnerFee.Status.created)
                    && !adapter.getItem(position).getPayMode().equals(InnerFee.PayMode.goodsPayment)) {// "审批"
                SwipeMenuItem item = new SwipeMenuItem(getContext().getApplicationContext());
                item.setWidth(ScreenInfo.dpCpx(88));
                if (BooleanUtils.isTrue(canApproveInnerFee)) {
                    item.setTitle(R.string.approve);
                } else {
                    item.setTitle(R.string.pay);
                }
                item.setTitleSize(16);
                // -1 as an ARGB color int has every bit set, which is opaque white.
                item.setTitleColor(-1);
                item.setBackground(R.color.main_color);
                menu.addMenuItem(item);
            } else if (PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp) && adapter.getItem(position).getStatus() != null && adapter.getItem(position).getStatus().equals(InnerFee.Status.approved)) {// 确认支付"
                SwipeMenuItem item = new SwipeMenuItem(getContext().getApplicationContext());
                item.setWidth(ScreenInfo.dpCpx(88));
                if(adapter.getItem(position).getPayMode()!=null&&!adapter.getItem(position).getPayMode().equals(InnerFee.PayMode.goodsPayment)) {
                    item.setTitle(R.string.pay);
                    item.setTitleSize(16);
                    item.setTitleColor(-1);
                    item.setBackground(R.color.main_color);
                    menu.addMenuItem(item);
                }
            }else if (PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp) && adapter.getItem(position).getStatus() != null && adapter.getItem(position).getStatus().equals(InnerFee.Status.created) && BooleanUtils.isTrue(canApproveInnerFee)) {// "审批，如果有权力审批"
                SwipeMenuItem item = new SwipeMenuItem(getContext().getApplicationContext());
                item.setWidth(ScreenInfo.dpCpx(88));
                item.setTitle(R.string.approve);
                item.setTitleSize(16);
                item.setTitleColor(-1);
                item.setBackground(R.color.main_color);
                menu.addMenuItem(item);
            }

            // Every created record gets delete as its last item, whichever action branch ran
            // above.
            if(adapter.getItem(position).getStatus() != null && adapter.getItem(position).getStatus().equals(InnerFee.Status.created)) {// "删除"
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                item.setWidth(ScreenInfo.dpCpx(88));
                item.setTitle(R.string.delete);
                item.setTitleSize(16);
                item.setTitleColor(-1);
                if (status == InnerFee.Status.created) {
                    item.setBackground(R.color.delete_back);
                } else {
                    item.setBackground(R.color.selected_gray);
                }
                menu.addMenuItem(item);
            }
        }
    };

    /**
     * Dispatches a tap on a swipe item by its index in the menu built by mSwipeMenuCreator, so
     * each branch here must match the item placed at that index there. Each action asks for
     * confirmation in a dialog first.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:
                    if(PrincipalUtils.isLoginAuthorizationIn(getContext(),LoginAuthorization.mgmtApp)){
                        // Index 0 holding approve: created, not goodsPayment, user may approve.
                        // After confirmation it starts the approval and then requests page 0.
                        if (BooleanUtils.isTrue(canApproveInnerFee) && adapter.getItem(position) != null && adapter.getItem(position).getStatus().equals(InnerFee.Status.created)
                                && !adapter.getItem(position).getPayMode().equals(InnerFee.PayMode.goodsPayment)) {// "审批"
                            DialogUtils.showDialog(getContext(), R.string.order_status_approved, getString(R.string.dialog_order_status_approved), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    approveInnerFee(adapter.getItem(position).getId());
                                    loadInnerFees(0);
                                }
                            });
                        } else if ((adapter.getItem(position).getStatus().equals(InnerFee.Status.approved) || adapter.getItem(position).getStatus().equals(InnerFee.Status.created)) && adapter.getItem(position) != null&&BooleanUtils.isFalse(canApproveInnerFee)&&!adapter.getItem(position).getPayMode().equals(InnerFee.PayMode.goodsPayment)) {// "确认支付"
                            DialogUtils.showDialog(getContext(), R.string.pay_c, getString(R.string.dialog_pay), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmInnerFee(adapter.getItem(position).getId());
                                    loadInnerFees(0);
                                }
                            });
                        } else if (adapter.getItem(position).getStatus().equals(InnerFee.Status.approved) && adapter.getItem(position) != null&&BooleanUtils.isTrue(canApproveInnerFee)&&!adapter.getItem(position).getPayMode().equals(InnerFee.PayMode.goodsPayment)) {// "审批之后确认支付"
                            DialogUtils.showDialog(getContext(), R.string.pay_c, getString(R.string.dialog_pay), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmInnerFee(adapter.getItem(position).getId());
                                    loadInnerFees(0);
                                }
                            });
                        } else if(adapter.getItem(position).getStatus().equals(InnerFee.Status.created) && adapter.getItem(position) != null&&adapter.getItem(position).getPayMode().equals(InnerFee.PayMode.goodsPayment)&&BooleanUtils.isFalse(canApproveInnerFee)){//若结算方式为货到付款则不允许审批以及确认支付
                            DialogUtils.showDialog(getContext(), R.string.delete, getString(R.string.dialog_delete), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deletePosition = position ;
                                    deleteInnerFee(adapter.getItem(position).getId());
                                }
                            });
                        }else if (BooleanUtils.isTrue(canApproveInnerFee) && adapter.getItem(position) != null && adapter.getItem(position).getStatus().equals(InnerFee.Status.created)
                                && adapter.getItem(position).getPayMode().equals(InnerFee.PayMode.goodsPayment)) {//若结算方式为货到付款，审批之后不再进行确认支付
                            DialogUtils.showDialog(getContext(), R.string.order_status_approved, getString(R.string.dialog_order_status_approved), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    approveInnerFee(adapter.getItem(position).getId());
                                    loadInnerFees(0);
                                }
                            });
                        }

                    } else {
                        // Without mgmtApp the menu only ever holds delete, and only for created
                        // records, so index 0 means delete.
                        if (adapter.getItem(position).getStatus() == InnerFee.Status.created) {// "删除"
                            DialogUtils.showDialog(getContext(), R.string.delete, getString(R.string.dialog_delete), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                   deletePosition = position ;
                                    deleteInnerFee(adapter.getItem(position).getId());
                                }
                            });
                        }
                    }
                    break;
                // Index 1 exists only for created records that also got an approve or pay item,
                // and it is always delete.
                case 1:
                    if (adapter.getItem(position).getStatus() == InnerFee.Status.created) {// "删除"

                        DialogUtils.showDialog(getContext(), R.string.delete, getString(R.string.dialog_delete), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               deletePosition = position ;
                                deleteInnerFee(adapter.getItem(position).getId());
                            }
                        });

                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Applies the order for the tapped sort button and reloads from page 0. A checked button means
     * descending and an unchecked one ascending, so the same button's state picks the direction;
     * ids other than status and apply date keep the current orders but still mark the button and
     * reload.
     */
    private void sortByOrderButton(OrderButton orderButton) {
        int iconRes;

        if (orderButton.isChecked()) {
            iconRes = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {// 降序，在此排序基础上降序排
                case R.id.ob_status:
                    orders = LoadFeeListAsyncTask.statusDescOrders; // 状态
                    break;
                case R.id.ob_proposer_time:
                    orders = LoadFeeListAsyncTask.applyDateDescOrders; // 申请时间
                    break;
            }
        } else {
            iconRes = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {// 升序
                case R.id.ob_status:
                    orders = LoadFeeListAsyncTask.statusAscOrders; // 状态
                    break;
                case R.id.ob_proposer_time:
                    orders = LoadFeeListAsyncTask.applyDateAscOrders; // 申请时间
                    break;
            }
        }

        // Only one sort button is highlighted at a time: the previous one is switched off unless
        // it is the one tapped again.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(iconRes);
        selectedOrderButton = orderButton;
        showLoading();
        loadInnerFees(0);
    }

    /**
     * 确认支付
     *
     */
    private void confirmInnerFee(String innerFeeId) {
        // Starts the payment confirmation for one record and reports the outcome in a toast or
        // through the shared error handler.
        ConfirmInnerFeeAsyncTask task = new ConfirmInnerFeeAsyncTask(this, innerFeeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.operation_complete)); // 操作完成
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, 5);
                }
                // Runs on success and failure alike, so any loading indicator shown before the
                // call is cleared.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Starts approval of one record; same result handling as confirmInnerFee, with the save
     * message on success.
     */
    private void approveInnerFee(String innerFeeId) {
        ApproveInnerFeeAsyncTask task = new ApproveInnerFeeAsyncTask(this, innerFeeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.save_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, 5);
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 根据付款方式的状态获取相应的资源
     */
    private int getPayModeStringRes(InnerFee.PayMode PayMode) {//商品账户拨款/现金/转账
        // Any pay mode other than the three handled cases returns 0. Callers must pass a non-null
        // value, since a switch on a null enum throws NullPointerException; the adapter checks for
        // null first.
        int status = 0;
        switch (PayMode) {
            case goodsPayment:
                status = R.string.goods_payment_bracket;
                break;
            case cash:
                status = R.string.cash_bracket;
                break;
            case transfer:
                status = R.string.transfer_bracket;
                break;
        }
        return status;
    }

    /**
     * 加载所有的内部费用列表
     */
    private void loadInnerFees(final int pageIndex) {
        // Drops a repeat request for a later page that is still loading, for example when the
        // last-item listener fires twice for page 2. Page 0 requests are never dropped, so
        // refresh, search, filter and sort always reload.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        // A newer request overwrites this, so the callback below clears it only while it still
        // names the page it loaded.
        loadingPage = pageIndex;
        LoadInnerFeeListAsyncTask task = new LoadInnerFeeListAsyncTask(this, pageIndex, keyword, mParams, null, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeListAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeListAsyncTaskResult result) {
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<InnerFeeVo> innerFees = result.getInnerFees();
                            // An empty page 0 clears the list and shows "no data"; an empty later
                            // page keeps the rows and only reports "no more data".
                            if (CollectionUtils.isEmpty(innerFees)) {
                                if (pageIndex == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.no_data)); // 没有数据
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.no_more_data)); // 没有更多数据了
                                }
                            } else {
                                if (pageIndex == 0) {
                                    adapter.notifyDataSetChanged(innerFees);
                                    // A full reload replaces the rows and points page at the next
                                    // page to fetch; a later page is appended and advances page by
                                    // one.
                                    page = 1;
                                } else {
                                    adapter.addItems(innerFees);
                                    page++;
                                }
                            }

                            // The error view is hidden only when rows arrived, so an empty result
                            // leaves a previous error view in place.
                            if (CollectionUtils.isNotEmpty(innerFees)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String message) {
                                    // The full-screen error with retry appears only when no page
                                    // has loaded yet; with rows already shown the shared handler
                                    // reports the failure alone.
                                    if (page == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                    }
                } else {
                    // A null result is treated as a failed load: error view when nothing is loaded
                    // yet, plus a toast in every case.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_fail)); // 加载失败
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_fail)); // 加载失败
                }
                // Ends the pull-to-refresh animation and the loading indicator for every outcome,
                // including failures.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Shows the error view with a retry that reloads page 0 under the loading indicator.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadInnerFees(0);
                    }
                });
            }
        });
        task.execute();
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_proposer_time, this);
        setViewClickListener(R.id.ob_status, this);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Every keyword change stores the text and reloads from page 0, so search always restarts
        // paging.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            public void searchKeyWord(String s) {
                keyword = s;
                loadInnerFees(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs listView, so initListView must run before this method.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_inside_fee_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setShowBackTop(true);
        // Pull-down and pull-up are both enabled; refreshListener maps them to a page 0 reload and
        // a next-page load.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        // Reaching the last row loads the next page; loadInnerFees drops the call if that page is
        // already loading.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                showLoading();
                loadInnerFees(page);
            }
        });
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initExtraViews() {
    }

    private void initDefaultOrderButton() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_proposer_time); // 申请时间
        // Default sort is apply date descending, matching the checked state set below, which
        // sortByOrderButton reads as descending.
        orders = LoadFeeListAsyncTask.applyDateDescOrders;
        orderButton.setRightImage(R.mipmap.arrow_desc);
        orderButton.setTextColor(getResources().getColor(R.color.main_color));
        orderButton.setBackgroundResource(R.drawable.underline_green_bottom);
        orderButton.setChecked(true);
        // Recorded so that tapping another sort button switches this one off.
        selectedOrderButton = orderButton;
    }

    /**
     * 获取角色是否有权限审批的设置
     */
    private void loadingSettingData() {
        // Fetches the setting that tells whether the current role may approve inner fees; it
        // arrives after rows may already be shown, so swipe menus built earlier used the default
        // false.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.canApplyInnerFeeandApprove);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Only a successful result changes the flag; errors leave it false.
                            canApproveInnerFee = result.getSetting().getBooleanValue();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private void initAdapter() {
        // Binds one record to a row: applicant, apply date, status text, fee category, formatted
        // amount, pay mode and remark.
        adapter = new CommonAdapter<InnerFeeVo>(this, R.layout.item_inside_fee) {

            @Override
            public void convert(int position, ViewHolder holder, InnerFeeVo item) {
                holder.setText(R.id.txt_applicant_name, ObjectUtils.toString(item.getApplicantName())); // 申请者
                holder.setText(R.id.txt_proposer_date, DateFormatUtils.format(item.getApplyDate())); // 申请时间
                holder.setText(R.id.txt_status, Utils.getInnerFeeStatus(InsideFeeActivity.this, item.getStatus())); // 状态
                holder.setText(R.id.txt_fee_name, ObjectUtils.toString(item.getInnerCategoryName())); // 费用名
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getMoney())); // 金额
                //商品账户拨款/现金/转账
                if (item.getPayMode()!=null){
                    holder.setText(R.id.txt_pay_mode, getPayModeStringRes(item.getPayMode()));
                }
                holder.setText(R.id.txt_remarks, ObjectUtils.toString(item.getRemark())); // 备注
            }
        };
    }

    /**
     * Deletes one record on the server and, on success, removes the row at deletePosition locally
     * without reloading the list.
     */
    public void deleteInnerFee(String innerFeeId) {
        DeleteInnerFeeAsyncTask task = new DeleteInnerFeeAsyncTask(this, innerFeeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // deletePosition was set by the confirmation dialog right before this task
                        // started.
                        adapter.removeItem(deletePosition);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.delete_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, 4);
                }
            }
        });
        task.execute();
    }

    /**
     * 刷新的监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        // Pull-down refresh shows the loading indicator and reloads page 0.
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadInnerFees(0);
        }

        // Pull-up loads the next page without the loading dialog, relying on the list's own
        // refresh indicator, which the load callback ends.
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadInnerFees(page);
        }
    };

    public void initViews() {
        // Shipper role gets its own title and never loads the approval setting, so
        // canApproveInnerFee stays false for it.
        if (PrincipalUtils.getLastRole(InsideFeeActivity.this)!=null&&PrincipalUtils.getLastRole(InsideFeeActivity.this).equals(EnterpriseUser.Role.shipper)){
            setTitle(R.string.title_shipper_fee_list);
        }else {
            setTitle(R.string.title_inside_fee_list);
            loadingSettingData();
        }
        // Created before the first load because the load callback shows and hides this error view.
        loadErrorViewManager  = new LoadErrorViewManager(this, findViewById(R.id.lv_inside_fee_list));
        showBackKey();
        // Order matters: the adapter must exist before initListView attaches it, and the list
        // before initEditText builds EditStatusManager with it.
        initAdapter();
        initOrderLayout();
        initExtraViews();
        initDefaultOrderButton();
        initListView();
        initEditText();
        initClick();
        showLoading();
        // First load of page 0 under the loading indicator, sorted by the default order set above.
        loadInnerFees(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 0 after either child screen returns, whatever the request or result code,
        // so new, edited or removed records show up.
        super.onActivityResult(requestCode, resultCode, data);
        //刷新
        loadInnerFees(0);
    }

    @Override
    public void onClick(View v) {
        // Any header tap first ends active search editing.
        editStatusManager.cancelEdit();

        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_add:
                // EType.ADD is passed to EditInsideFeeActivity as the create mode. On return,
                // onActivityResult reloads the list.
                bundle.putInt("type", EditInsideFeeActivity.EType.ADD);
                // Request code 1; the reload on return happens in onActivityResult.
                startActivityForResult(EditInsideFeeActivity.class, bundle, 1);
                break;
            case R.id.ob_screen:
                // Opens the filter panel for inner fee fields with the current parameters.
                screenManager.show(LoadInnerFeeFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {

                    @Override
                    public void callback(ScreenResult result) {
                        // Reloads only when the panel returns parameters that differ from the
                        // current ones, which avoids a reload when the filter is closed unchanged.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadInnerFees(0);
                        }
                    }
                });
                break;
            case R.id.ob_order:
                // Created on first use with the sort panel, the list and the tapped button, then
                // reused to toggle the panel's visibility.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // The apply-date and status sort buttons have no case of their own and are handled
                // here.
                if (v instanceof OrderButton) {
                    sortByOrderButton((OrderButton) v);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_fee_list);
        // Created before initViews so it is ready when the filter button is tapped.
        screenManager = new ScreenManager(this);
        initViews();
    }
}
