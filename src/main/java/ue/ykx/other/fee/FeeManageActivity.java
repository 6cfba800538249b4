/*
 * Shows a paged, pull-to-refresh list with three tabs, fees, receivables and receipts, chosen by
 * the state field (16, 17, 18). Users holding the mgmtApp authorization can approve, reject or
 * confirm fees through swipe menus, and the delete/pay swipe listener can delete or pay fees.
 * onCreate registers the add-fee receiver and runs initViews, which reads the launch intent, wires
 * the views and loads fee page 0. Every load goes through one of three loader methods that share
 * the page, pageLoading, keyword and mParams fields; each callback replaces the rows for page 0 or
 * appends rows for later pages, then advances page. Searching, filtering, sorting, pull-down
 * refresh and tab clicks all restart at page 0 of the current tab.
 */
package ue.ykx.other.fee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmFeeAsyncTask;
import ue.core.biz.asynctask.DeleteFeeAsyncTask;
import ue.core.biz.asynctask.LoadCustomerFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadCustomerReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyListAsyncTask;
import ue.core.biz.asynctask.PayFeeAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.entity.Fee;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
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
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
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
 * The activity is its own click listener for the tabs, the add button and the filter and sort
 * buttons. The type extra picks customer mode (15) or the general list, while state picks which
 * tab the single list view shows.
 */
public class FeeManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the id extra. It is passed to the fee loader only when type is 15, but the
     * receivable and receipt loaders always get it.
     */
    private String customerId;                                  //客户ID
    /**
     * Defaults to 0 when the type extra is absent, which takes the general, non-customer path in
     * every type check.
     */
    private int type;                                           //列表类型，15为客户费用
    private PullToRefreshSwipeMenuListView pullToRefreshListView;   //费用管理listView

    /**
     * initTitle makes it visible when type is 15 and hides it otherwise.
     */
    private LinearLayout buttonLayout;

    private View orderLayout;
    /**
     * Created on the first ob_order click and then reused, so the same instance toggles the sort
     * panel open and closed.
     */
    private OrderViewAnimation orderViewAnimation;              //排序动画

    private OrderButton selectedOrderButton;                    //所选排序按钮
    /**
     * Only loadFeeList uses this sort. initDefaultOrder starts it at apply date descending and
     * sortByOrderButton replaces it; the receivable and receipt loads pass their own fixed orders
     * instead.
     */
    private FieldOrder[] orders;                                //排序对象数据

    /**
     * Built in initEditText once the list view exists. cancelEdit is called before each button
     * click and each row tap is handled.
     */
    private EditStatusManager editStatusManager;

    /**
     * The delete swipe listener sets this just before deleteFee starts, and the delete callback
     * reads it to remove the row when the delete succeeds.
     */
    private int deletePosition;                         //删除位置

    private CommonAdapter<FeeVo> feeAdapter;
    private CommonAdapter<ReceivableMoneyVo> receivableMoneyAdapter;
    private CommonAdapter<ReceiptVo> receiptAdapter;

    /**
     * Index of the next page to request. A successful page-0 load sets it to 1. Each later fee
     * page adds one, while receivable and receipt pages add the returned page count: page 1 with
     * pageCount 1 becomes 2.
     */
    private int page;                                   //列表页数

    /**
     * Guards paging. The pull-up and last-item handlers return early while it is true and set it
     * before they start a load; the loader callbacks clear it.
     */
    private boolean pageLoading;

    /**
     * Taken from the if_on_line extra, default false, and passed only to the receivable and
     * receipt loaders.
     */
    private boolean onLine = false;

    private String customerName;

    private int state = 16;                              //16 费用 17 应收款 18 收款

    private boolean visit = false;                              //新建费用时传递的visit参数

    private TextView allFeeText;                        //所有费用

    private TextView totalFactoryMoneyText;             //厂家费用合计

    private ScreenManager screenManager;                //筛选器管理

    /**
     * Latest text from the search box. It stays null until the user types and is passed to all
     * three loaders.
     */
    private String keyword;

    /**
     * Active filter parameters, where null means no filter. parseIntent may seed a customer
     * filter, setScreen replaces the array, and each tab click resets it to null.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Attached to the list view and created first in initViews, because every loader callback
     * shows or hides it.
     */
    private LoadErrorViewManager loadErrorViewManager;

    private TextView feeDetailsTab;
    private TextView receivableDetailsTab;
    private TextView receiptsDetailsTab;

    /**
     * Registered in initBroadcast and unregistered in onDestroy. A FeeVo found under the
     * serializable extra is inserted as the first fee row and the list scrolls to it. When the
     * extra is missing the broadcast is ignored.
     */
    private BroadcastReceiver addFeeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.add.fee".equals(intent.getAction())) {
                FeeVo feeVo = (FeeVo) intent.getSerializableExtra("serializable");
                if (null != feeVo) {
                    feeAdapter.addItem(0, feeVo);
                    pullToRefreshListView.setSelection(0);
                }
            }
        }
    };

    /**
     * 费用状态菜单生成器
     */
    private SwipeMenuCreator statusMenuCreator = new SwipeMenuCreator() {
        // Builds each row's menu from its fee status, and only for users holding mgmtApp. An
        // approved fee gets one item: received for cash or pay for transfer. A created fee gets
        // approve then reject, which puts them at indexes 0 and 1 to match
        // statusMenuItemClickListener. Any other status or pay mode gets no items.
        @Override
        public void create(SwipeMenu menu, int position) {
            Fee.Status status = feeAdapter.getItem(position).getStatus();
            if (status.equals(Fee.Status.approved) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                SwipeMenuItem menuItem = new SwipeMenuItem(getContext().getApplicationContext());
                menuItem.setWidth(ScreenInfo.dpCpx(88));
                if (feeAdapter.getItem(position).getPayMode().equals(Fee.PayMode.cash)) {
                    menuItem.setTitle(R.string.received);
                    menuItem.setTitleSize(16);
                    // -1 is the ARGB int 0xFFFFFFFF, so the title text is white.
                    menuItem.setTitleColor(-1);
                    menuItem.setBackground(R.color.main_color);
                    menu.addMenuItem(menuItem);
                } else if (feeAdapter.getItem(position).getPayMode().equals(Fee.PayMode.transfer) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                    menuItem.setTitle(R.string.pay);
                    menuItem.setTitleSize(16);
                    menuItem.setTitleColor(-1);
                    menuItem.setBackground(R.color.main_color);
                    menu.addMenuItem(menuItem);
                }
            }
            if (status.equals(Fee.Status.created) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                SwipeMenuItem menuItem = new SwipeMenuItem(getContext().getApplicationContext());
                menuItem.setWidth(ScreenInfo.dpCpx(88));
                menuItem.setTitle(R.string.approved);
                menuItem.setTitleSize(16);
                menuItem.setTitleColor(-1);
                menuItem.setBackground(R.color.consent);
                menu.addMenuItem(menuItem);
            }
            if (status.equals(Fee.Status.created) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                SwipeMenuItem feeItem = new SwipeMenuItem(getContext().getApplicationContext());
                feeItem.setWidth(ScreenInfo.dpCpx(88));
                feeItem.setTitle(R.string.rejected);
                feeItem.setTitleSize(16);
                feeItem.setTitleColor(-1);
                feeItem.setBackground(R.color.delete_back);
                menu.addMenuItem(feeItem);
            }
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener statusMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        // Index 0 means confirm for an approved fee or approve for a created one. Index 1 exists
        // only on created fees and means reject. Each action asks for confirmation first, and the
        // dialog callback reads the row again by position. Returning false lets the library close
        // the swipe menu after the tap.
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:
                    if (feeAdapter.getItem(position).getStatus() == Fee.Status.approved) {
                        DialogUtils.showDialog(getContext(), R.string.pay_c, getString(R.string.dialog_pay), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The confirm task and the page-0 reload are started one after the
                                // other; neither call waits for the other's result.
                                confirmFee(feeAdapter.getItem(position).getId());
                                loadFeeList(0);
                            }
                        });
                    } else if (feeAdapter.getItem(position).getStatus() == Fee.Status.created) {
                        DialogUtils.showDialog(getContext(), R.string.order_status_approved, getString(R.string.dialog_order_status_approved), R.string.yes,
                                R.string.deny, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The approve and reject strings go unchanged to the task,
                                        // along with the feeApply item type.
                                        processUnApprovedItem(feeAdapter.getItem(position).getId(), "approve");
                                        loadFeeList(0);
                                    }
                                });
                    }
                    break;
                case 1:
                    DialogUtils.showDialog(getContext(), R.string.order_status_rejected, getString(R.string.dialog_rejected), R.string.yes, R.string.deny,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    processUnApprovedItem(feeAdapter.getItem(position).getId(), "reject");
                                    loadFeeList(0);
                                }
                            });
                    break;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the detail screen for the tapped row of the current tab. Fee details use request
        // code 2, and onActivityResult answers it with a page-0 reload on RESULT_OK. Order and
        // receipt details open with if_on_line set to true, through the overload that takes no
        // request code.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            switch (state) {
                case 16:
                    bundle.putString("id", feeAdapter.getItem(position).getId());
                    startActivityForResult(FeeDetailsActivity.class, bundle, 2);
                    break;
                case 17:
                    bundle.putString("id", receivableMoneyAdapter.getItem(position).getOrderId());
                    bundle.putBoolean("if_on_line", true);
                    startActivityForResult(OrderDetailsActivity.class, bundle);
                    break;
                case 18:
                    bundle.putString("id", receiptAdapter.getItem(position).getId());
                    bundle.putBoolean("if_on_line", true);
                    startActivityForResult(ReceiptsDetailsActivity.class, bundle);
                    break;
            }

        }
    };
    /**
     * 费用管理删除/支付
     */

    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            Fee.Status status = feeAdapter.getItem(position).getStatus();
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(-1);

            if (status == Fee.Status.created) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            if (status == Fee.Status.received) {
                deleteItem.setTitle(R.string.pay);
                deleteItem.setBackground(R.color.main_color);
            }
            menu.addMenuItem(deleteItem);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener deleteMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (feeAdapter.getItem(position).getStatus() == Fee.Status.created) {
                deletePosition = position;
                deleteFee(feeAdapter.getItem(position).getId());
            }
            if (feeAdapter.getItem(position).getStatus() == Fee.Status.received) {
                feePaid(feeAdapter.getItem(position).getId());
            }
            return false;
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> listViewPullToRefreshBase) {
            showLoading();
            switch (state) {
                case 16:
                    loadFeeList(0);
                    break;
                case 17:
                    loadReceivableMoneyList(0);
                    break;
                case 18:
                    loadReceiptList(0);
                    break;
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> listViewPullToRefreshBase) {
            if (pageLoading) {
                return;
            }
            pageLoading = true;
            switch (state) {
                case 16:
                    loadFeeList(page);
                    break;
                case 17:
                    loadReceivableMoneyList(page);
                    break;
                case 18:
                    loadReceiptList(page);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_manage);
        screenManager = new ScreenManager(this);

        initBroadcast();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(addFeeReceiver);
    }

    /**
     * Maps a pay mode to its bracketed label resource. A mode not listed leaves 0, and a null mode
     * throws NullPointerException from the enum switch.
     */
    private int getPayModeText(Fee.PayMode payMode) {
        int strId = 0;
        switch (payMode) {
            case goodsPayment:
                strId = R.string.goods_payment_bracket;
                break;
            case cash:
                strId = R.string.cash_bracket;
                break;
            case transfer:
                strId = R.string.transfer_bracket;
                break;
        }
        return strId;
    }

    /**
     * Writes the total money and total factory money for the current query. A null count leaves
     * the previous totals on screen.
     */
    private void showFeeCount(FeeCountVo countVo) {
        if (countVo != null) {
            allFeeText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalMoney()));
            totalFactoryMoneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalFactoryMoney()));
        }
    }

    /**
     * A checked button means descending: the status or apply-date button gets the desc arrow and
     * desc orders, and an unchecked one gets the ascending pair. Other button ids keep the current
     * orders. The previous button is switched off only when a different button was tapped, and
     * then the fee list reloads from page 0. Example: tapping a checked ob_status sets
     * statusDescOrders and arrow_desc.
     */
    private void sortByOrderButton(OrderButton orderButton) {
        int drawable;

        if (orderButton.isChecked()) {
            drawable = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_status:
                    orders = LoadFeeListAsyncTask.statusDescOrders;
                    break;
                case R.id.ob_proposer_time:
                    orders = LoadFeeListAsyncTask.applyDateDescOrders;
                    break;
            }

        } else {
            drawable = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_status:
                    orders = LoadFeeListAsyncTask.statusAscOrders;
                    break;
                case R.id.ob_proposer_time:
                    orders = LoadFeeListAsyncTask.applyDateAscOrders;
                    break;
            }
        }
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(drawable);
        selectedOrderButton = orderButton;
        showLoading();
        loadFeeList(0);
    }

    /**
     * On success it shows a toast and sets RESULT_OK so the calling screen can tell that data
     * changed. Failures go to the shared message handler.
     */
    private void confirmFee(String id) {
        ConfirmFeeAsyncTask asyncTask = new ConfirmFeeAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.operation_complete));
                        setResult(RESULT_OK);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(FeeManageActivity.this, result, 6);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载费用列表
     *
     * @param page 页数
     */
    private void loadFeeList(final int page) {
        LoadFeeListAsyncTask asyncTask;
        if (type == 15) {
            asyncTask = new LoadFeeListAsyncTask(FeeManageActivity.this, page, customerId, keyword, mParams, orders);
        } else {
            asyncTask = new LoadFeeListAsyncTask(FeeManageActivity.this, page, keyword, mParams, orders);
        }
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeListAsyncTaskResult>() {
            @Override
            public void action(LoadFeeListAsyncTaskResult result) {
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<FeeVo> feeVos = result.getFees();
                            FeeCountVo countVo = result.getCountVo();
                            // An empty page 0 clears the list by passing null to the adapter. An
                            // empty later page only reports that there is no more data and leaves
                            // page unchanged, so the next scroll asks for the same page again.
                            if (CollectionUtils.isEmpty(feeVos)) {
                                //第一页没有数据则提示没有数据
                                if (page == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.no_data));
                                    feeAdapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.no_more_data));
                                }
                            } else {
                                //第一页有数据
                                if (page == 0) {
                                    feeAdapter.notifyDataSetChanged(feeVos);
                                    FeeManageActivity.this.page = 1;
                                } else {
                                    feeAdapter.addItems(feeVos);
                                    FeeManageActivity.this.page++;
                                }
                            }
                            // The totals are refreshed even when the page comes back empty, but
                            // the error view is hidden only when rows arrived.
                            showFeeCount(countVo);
                            if (CollectionUtils.isNotEmpty(feeVos)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(FeeManageActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            // This reads the page field, not the requested page.
                                            // The field is 0 only until a page-0 load has
                                            // succeeded, so after rows have been shown a failure
                                            // is reported without putting the error view over the
                                            // list.
                                            if (FeeManageActivity.this.page == 0) {
                                                showLoadError(message);
                                            }
                                        }
                                    });
                            break;
                        }
                } else {
                    // A null result counts as a failed load. The error view replaces the list only
                    // if nothing has loaded yet, and the toast is shown in both cases.
                    if (FeeManageActivity.this.page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.loading_fail));
                }
                // These three steps run after success, failure and null results alike, so
                // pageLoading is cleared whatever the outcome.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
                pageLoading = false;
            }

            // The retry handler reloads page 0 of the tab that is current when it is tapped. It
            // shows layout_state only for the fee tab.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        switch (state) {
                            case 16:
                                findViewById(R.id.layout_state).setVisibility(View.VISIBLE);
                                loadFeeList(0);
                                break;
                            case 17:
                                findViewById(R.id.layout_state).setVisibility(View.GONE);
                                loadReceivableMoneyList(0);
                                break;
                            case 18:
                                findViewById(R.id.layout_state).setVisibility(View.GONE);
                                loadReceiptList(0);
                                break;
                        }
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载应收款list
     *
     * @param page 页数
     */
    private void loadReceivableMoneyList(final int page) {
        LoadReceivableMoneyListAsyncTask asyncTask = new LoadReceivableMoneyListAsyncTask(FeeManageActivity.this, page, customerId, keyword, onLine, mParams,
                LoadReceivableMoneyListAsyncTask.orderDateDescOrders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFeeListAsyncTaskResult, ReceivableMoneyVo>(FeeManageActivity.this, page) {
            @Override
            public void callback(List<ReceivableMoneyVo> list, int pageCount) {
                if (page == 0) {
                    receivableMoneyAdapter.notifyDataSetChanged(list);
                    FeeManageActivity.this.page = 1;
                } else {
                    receivableMoneyAdapter.addItems(list);
                    // Later pages advance by the returned page count: page 2 with pageCount 1
                    // becomes 3.
                    FeeManageActivity.this.page = FeeManageActivity.this.page + pageCount;
                }
                pullToRefreshListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                pageLoading = false;
            }

            @Override
            public void loadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        switch (state) {
                            case 16:
                                loadFeeList(0);
                                break;
                            case 17:
                                loadReceivableMoneyList(0);
                                break;
                            case 18:
                                loadReceiptList(0);
                                break;
                        }
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载收款列表
     *
     * @param page 页数
     */
    private void loadReceiptList(final int page) {
        LoadReceiptListAsyncTask asyncTask = new LoadReceiptListAsyncTask(FeeManageActivity.this, page, customerId, keyword, onLine, mParams, LoadReceiptListAsyncTask.receiptDateDescOrders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadReceiptListAsyncTaskResult, ReceiptVo>(FeeManageActivity.this, page) {
            @Override
            public void callback(List<ReceiptVo> list, int pageCount) {
                if (page == 0) {
                    receiptAdapter.notifyDataSetChanged(list);
                    FeeManageActivity.this.page = 1;
                } else {
                    receiptAdapter.addItems(list);
                    FeeManageActivity.this.page = FeeManageActivity.this.page + pageCount;
                }
                pullToRefreshListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                pageLoading = false;
            }

            @Override
            public void loadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        switch (state) {
                            case 16:
                                loadFeeList(0);
                                break;
                            case 17:
                                loadReceivableMoneyList(0);
                                break;
                            case 18:
                                loadReceiptList(0);
                                break;
                        }
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * The action string here must match the one checked in addFeeReceiver. The registration is
     * paired with the unregister call in onDestroy.
     */
    private void initBroadcast() {
        BroadcastManager.registerReceiver(addFeeReceiver, "ue.ykx.broadcast.add.fee");
    }

    /**
     * initTabViews must run first, because the tab fields are used here. Every one of these clicks
     * is handled in onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        // 初始化筛选器
        setViewClickListener(R.id.ob_screen, this);

        // 排序
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_proposer_time, this);
        //状态排序
        setViewClickListener(R.id.ob_status, this);

        feeDetailsTab.setOnClickListener(this);
        receivableDetailsTab.setOnClickListener(this);
        receiptsDetailsTab.setOnClickListener(this);
    }

    /**
     * Each keyword change reported by SearchKeyWordListener stores the key and reloads page 0 of
     * the current tab, without showing the loading indicator. EditStatusManager receives the list
     * view, so this must run after initListView.
     */
    private void initEditText() {
        EditText findText = (EditText) findViewById(R.id.et_find);

        findText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String key) {
                keyword = key;
                //页数归零,再加载数据
                switch (state) {
                    case 16:
                        loadFeeList(0);
                        break;
                    case 17:
                        loadReceivableMoneyList(0);
                        break;
                    case 18:
                        loadReceiptList(0);
                        break;
                }
            }
        });

        findText.setOnFocusChangeListener(new YkxFocusChangeListener());

        editStatusManager = new EditStatusManager(this, findText, pullToRefreshListView);
    }

    /**
     * Mode BOTH enables pull-down refresh and pull-up paging. Reaching the last visible row starts
     * the same guarded next-page load as pull-up.
     */
    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_fee_manage);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(refreshListener);

        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (pageLoading) {
                    return;
                }
                pageLoading = true;
                //加载数据
                switch (state) {
                    case 16:
                        loadFeeList(page);
                        break;
                    case 17:
                        loadReceivableMoneyList(page);
                        break;
                    case 18:
                        loadReceiptList(page);
                        break;
                }
            }
        });

        //根据type 判断菜单项
        switch (type) {
            case 14:
                pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
                pullToRefreshListView.setOnMenuItemClickListener(deleteMenuItemClickListener);
                break;
        }
        //初始化费用适配器
        if (type == 15) {
            initCustomerFeeAdapter();
        } else {
            initFeeAdapter();
        }
        pullToRefreshListView.setMenuCreator(statusMenuCreator);
        pullToRefreshListView.setOnMenuItemClickListener(statusMenuItemClickListener);
    }

    /**
     * Needs type from parseIntent and buttonLayout from initButtonViews. Customer mode shows the
     * customer row filled from the name extra and hides the add button; otherwise the title is set
     * and the button layout hidden.
     */
    private void initTitle() {
        // 根据type 判断显示标题，type =15 显示客户名称，且新建按钮不显示
        if (type == 15) {
            buttonLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tr_this_customer).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_add).setVisibility(View.GONE);
            TextView customerNameText = (TextView) findViewById(R.id.txt_this_customer);
            customerNameText.setText(customerName);
            goneOrder();
        } else {
            setTitle(R.string.title_fee_list);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private void initButtonViews() {
        buttonLayout = (LinearLayout) findViewById(R.id.layout_button);
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initTabViews() {
        feeDetailsTab = (TextView) findViewById(R.id.tv_fee_details);
        receivableDetailsTab = (TextView) findViewById(R.id.tv_receivable_details);
        receiptsDetailsTab = (TextView) findViewById(R.id.tv_receipts_details);
        allFeeText = (TextView) findViewById(R.id.txt_all_fee);
        totalFactoryMoneyText = (TextView) findViewById(R.id.txt_total_factory_money);
    }

    private void initAddView() {
        ImageView addImage = (ImageView) findViewById(R.id.iv_add);
    }

    /**
     * Makes the apply-date button the checked, selected sort with a descending arrow, and sets
     * orders to match. The first fee load in initViews is therefore sorted by apply date
     * descending.
     */
    private void initDefaultOrder() {
        OrderButton proposerTimeOrderButton = (OrderButton) findViewById(R.id.ob_proposer_time);
        orders = LoadFeeListAsyncTask.applyDateDescOrders;
        proposerTimeOrderButton.setRightImage(R.mipmap.arrow_desc);
        proposerTimeOrderButton.setTextColor(getResources().getColor(R.color.main_color));
        proposerTimeOrderButton.setBackgroundResource(R.drawable.underline_green_bottom);
        proposerTimeOrderButton.setChecked(true);
        selectedOrderButton = proposerTimeOrderButton;
    }

    /**
     * Reads the launch extras with these defaults: type 0, onLine false, visit false, tag -1. When
     * tag equals 67, mParams gets a single customer filter built from customer_name and
     * customer_id, so the first load is already filtered. The local customerName and customerId
     * shadow the fields and leave them unchanged.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        customerId = intent.getStringExtra("id");
        onLine = intent.getBooleanExtra("if_on_line", false);
        customerName = intent.getStringExtra("name");
        visit = intent.getBooleanExtra("visit", false);
        int tag = intent.getIntExtra("tag", -1);
        if (tag == 67) {
            String customerName = intent.getStringExtra("customer_name");
            String customerId = intent.getStringExtra("customer_id");
            mParams = new FieldFilterParameter[1];
            mParams[0] = new FieldFilterParameter("customer_name", null, customerName,
                    FieldFilter.eq("customer", customerId,"f"));
        }
    }

    /**
     * Row binding for the general list. txt_remarks shows the applicant name under the applicant
     * label set on tv_remarks.
     */
    private void initFeeAdapter() {
        feeAdapter = new CommonAdapter<FeeVo>(this, R.layout.item_fee_manage) {
            @Override
            public void convert(int position, ViewHolder holder, FeeVo feeVo) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(feeVo.getCustomerName()));
                holder.setText(R.id.txt_fee_name, ObjectUtils.toString(feeVo.getCategoryName()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(feeVo.getMoney()));
                holder.setText(R.id.txt_proposer_date, DateFormatUtils.format(feeVo.getApplyDate()));
                holder.setText(R.id.txt_remarks, ObjectUtils.toString(feeVo.getApplicantName()));
                holder.setText(R.id.txt_status, Utils.getFeeStatus(FeeManageActivity.this, feeVo.getStatus()));
                holder.setText(R.id.txt_pay_mode, getPayModeText(feeVo.getPayMode()));
                holder.setText(R.id.tv_remarks, R.string.applicant_person);
            }
        };
        pullToRefreshListView.setAdapter(feeAdapter);
    }

    /**
     * Same binding as the general adapter, minus the customer name and pay mode. It replaces any
     * previous fee adapter on the list view.
     */
    private void initCustomerFeeAdapter() {
        feeAdapter = new CommonAdapter<FeeVo>(this, R.layout.item_customer_fee) {
            @Override
            public void convert(int position, ViewHolder holder, FeeVo feeVo) {
                holder.setText(R.id.txt_fee_name, ObjectUtils.toString(feeVo.getCategoryName()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(feeVo.getMoney()));
                holder.setText(R.id.txt_proposer_date, DateFormatUtils.format(feeVo.getApplyDate()));
                holder.setText(R.id.txt_remarks, ObjectUtils.toString(feeVo.getApplicantName()));
                holder.setText(R.id.txt_status, Utils.getFeeStatus(FeeManageActivity.this, feeVo.getStatus()));
                holder.setText(R.id.tv_remarks, R.string.applicant_person);
            }
        };
        pullToRefreshListView.setAdapter(feeAdapter);
    }

    /**
     * Builds a new adapter and attaches it, so switching to this tab discards any receivable rows
     * loaded before.
     */
    private void initReceivableAdapter() {
        receivableMoneyAdapter = new CommonAdapter<ReceivableMoneyVo>(this, R.layout.item_receivable_detail) {
            @Override
            public void convert(int position, ViewHolder holder, ReceivableMoneyVo receivableMoneyVo) {
                holder.setText(R.id.txt_no, ObjectUtils.toString(receivableMoneyVo.getOrderCode()));
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(receivableMoneyVo.getOrderDate()));
                holder.setText(R.id.txt_deliver_date, DateFormatUtils.format(receivableMoneyVo.getShipDate()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(receivableMoneyVo.getReceivableMoney()));
                holder.setText(R.id.txt_debt, NumberFormatUtils.formatToSmartGroupThousandDecimal(receivableMoneyVo.getDebtMoney()));
            }

        };
        pullToRefreshListView.setAdapter(receivableMoneyAdapter);
    }

    /**
     * Like the receivable adapter, a new instance is created on every tab switch, so earlier
     * receipt rows are dropped.
     */
    private void initReceiptAdapter() {
        receiptAdapter = new CommonAdapter<ReceiptVo>(this, R.layout.item_receipts_detail) {
            @Override
            public void convert(int position, ViewHolder holder, ReceiptVo receiptVo) {
                holder.setText(R.id.txt_no, ObjectUtils.toString(receiptVo.getCode()));
                holder.setText(R.id.txt_operator, ObjectUtils.toString(receiptVo.getOperatorName()));
                holder.setText(R.id.txt_receipts_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(receiptVo.getReceiptMoney()));
                holder.setText(R.id.txt_receipts_date, DateFormatUtils.format(receiptVo.getReceiptDate()));
                holder.setText(R.id.txt_receipts_way, ObjectUtils.toString(receiptVo.getType()));
                holder.setText(R.id.txt_statu, getStatusString(receiptVo.getStatus()));
            }

            // Returns 0 for any status other than created or finished.
            public int getStatusString(Receipt.Status status) {
                int strId = 0;
                switch (status) {
                    case created:
                        strId = R.string.created_receipt;
                        break;
                    case finished:
                        strId = R.string.finished_receipt;
                        break;
                }
                return strId;
            }
        };
        pullToRefreshListView.setAdapter(receiptAdapter);
    }

    /**
     * Sends the approve or reject action for a fee application. On success it sets RESULT_OK, as
     * confirmFee does.
     */
    private void processUnApprovedItem(String id, String approvedAction) {
        ProcessUnApprovedItmeAsyncTask asyncTask = new ProcessUnApprovedItmeAsyncTask(this, id, UnApprovedItemVo.Type.feeApply, approvedAction);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.operation_complete));
                        setResult(RESULT_OK);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(FeeManageActivity.this, result, 6);
                        break;
                }
            }
        });
        asyncTask.execute();

    }

    /**
     * 删除（撤销）费用申请按钮事件
     */
    public void deleteFee(String id) {
        DeleteFeeAsyncTask asyncTask = new DeleteFeeAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        feeAdapter.removeItem(deletePosition);
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.delete_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(FeeManageActivity.this, result, 4);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 支付费用接口异步请求
     */
    public void feePaid(String id) {
        PayFeeAsyncTask asyncTask = new PayFeeAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.paid_success));
                        break;
                    case AsyncTaskResult.ERROR_DB:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeManageActivity.this, result, R.string.db_error_paid_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(FeeManageActivity.this, result, 6);
                        break;
                }
            }
        });
        asyncTask.execute();
        loadFeeList(0);
    }

    /**
     * Order matters. loadErrorViewManager comes first because callbacks use it, and parseIntent
     * comes before anything that reads type. initButtonViews must precede initTitle, and
     * initTabViews must precede initClick. initDefaultOrder sets orders before the first fee load,
     * and initListView must run before initEditText.
     */
    public void initViews() {
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_fee_manage));
        showBackKey();
        parseIntent();
        initButtonViews();
        initTitle();
        initTabViews();
        initAddView();
        initDefaultOrder();
        initListView();
        initEditText();
        initClick();
        showLoading();
        loadFeeList(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    showLoading();
                    loadFeeList(0);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Edit mode is cancelled before any click is handled, so the search field leaves edit mode
        // first.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_fee_details:
                // Switching to fees rebuilds the customer fee adapter and clears mParams before
                // loading page 0. state is updated after the load starts; the callback reads state
                // only in its retry handler.
                setButtonBackground(R.id.tv_fee_details);
                findViewById(R.id.tv_fee_details).setBackgroundResource(R.drawable.btn_selector_left);
                findViewById(R.id.layout_state).setVisibility(View.VISIBLE);
                initCustomerFeeAdapter();
                mParams = null;
                showLoading();
                loadFeeList(0);
                state = 16;
                break;
            case R.id.iv_add:
                // Opens the editor with type 1 and the visit flag under request code 1, which
                // onActivityResult answers.
                bundle.putInt("type", 1);
                bundle.putBoolean("visit", visit);
                startActivityForResult(EditFeeActivity.class, bundle, 1);
                break;
            case R.id.ob_order:
                if (null == orderViewAnimation) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, pullToRefreshListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // The filter source is chosen by tab first; for the fee tab it then depends on
                // customer mode.
                if (state == 17) {
                    setScreen(LoadReceivableMoneyFieldFilterParameterListAsyncTask.class);
                } else if (state == 18) {
                    setScreen(LoadCustomerReceiptFieldFilterParameterListAsyncTask.class);
                } else if (type == 15) {
                    setScreen(LoadCustomerFeeFieldFilterParameterListAsyncTask.class);
                } else {
                    setScreen(LoadFeeFieldFilterParameterListAsyncTask.class);
                }
                break;
            case R.id.tv_receivable_details:
                setButtonBackground(R.id.tv_receivable_details);
                // As with the other tabs, a new adapter is created and filters are cleared, so
                // filters set on one tab do not carry over.
                findViewById(R.id.tv_receivable_details).setBackgroundResource(R.color.main_color);
                findViewById(R.id.layout_state).setVisibility(View.GONE);
                loadErrorViewManager.hide();
                initReceivableAdapter();
                mParams = null;
                showLoading();
                loadReceivableMoneyList(0);
                state = 17;
                break;
            case R.id.tv_receipts_details:
                setButtonBackground(R.id.tv_receipts_details);
                findViewById(R.id.tv_receipts_details).setBackgroundResource(R.drawable.btn_selector_right);
                findViewById(R.id.layout_state).setVisibility(View.GONE);
                loadErrorViewManager.hide();
                initReceiptAdapter();
                mParams = null;
                showLoading();
                loadReceiptList(0);
                state = 18;
                break;
            default:
                // Any other OrderButton goes to sortByOrderButton, including the status and
                // apply-date buttons.
                if (v instanceof OrderButton) {
                    sortByOrderButton((OrderButton) v);
                }
                break;

        }
    }

    /**
     * Clears the background of all three tabs and sets their text to the main color, then gives
     * only the selected tab the main_text color. The caller sets the selected tab's background
     * afterwards.
     */
    public void setButtonBackground(int selectButtonId) {
        feeDetailsTab.setBackgroundResource(0);
        receivableDetailsTab.setBackgroundResource(0);
        receiptsDetailsTab.setBackgroundResource(0);
        feeDetailsTab.setTextColor(getResources().getColor(R.color.main_color));
        receivableDetailsTab.setTextColor(getResources().getColor(R.color.main_color));
        receiptsDetailsTab.setTextColor(getResources().getColor(R.color.main_color));
        ((TextView) findViewById(selectButtonId)).setTextColor(getResources().getColor(R.color.main_text));
    }

    /**
     * Opens the filter screen for the given parameter loader with the current mParams. A null
     * result, or one that screenManager.compare reports equal to the current parameters, changes
     * nothing. Otherwise the new parameters are stored and page 0 of the current tab reloads.
     */
    public void setScreen(Class cls) {
        screenManager.show(cls, mParams, 23, new ScreenFragment.ScreenCallback() {
            @Override
            public void callback(ScreenResult result) {
                if (null != result && !screenManager.compare(result.getParams(), mParams)) {
                    mParams = result.getParams();
                    showLoading();
                    switch (state) {
                        case 16:
                            loadFeeList(0);
                            break;
                        case 17:
                            loadReceivableMoneyList(0);
                            break;
                        case 18:
                            loadReceiptList(0);
                            break;
                    }
                }
            }
        });
    }

}
