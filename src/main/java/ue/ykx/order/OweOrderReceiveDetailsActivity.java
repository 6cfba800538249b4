/*
 * Shows one owed-order receipt record and the orders it covers. onCreate reads the record id from
 * the intent, builds the list and its header, and starts loadingData. loadingData stores the
 * loaded record in oweOrderReceive, fills the header through refreshView, and hands the order rows
 * to the adapter. Tapping a row opens that order's details, and swiping a row loads the order and
 * opens ReceiptsActivity. The update icon approves a created record or confirms an approved one.
 * Every successful action, and every return from ReceiptsActivity, ends in loadingData so the
 * screen reflects the server state again.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.ConfirmOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveOrderAsyncTaskResult;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * Acts as its own click listener, but only the update icon is routed here; onClick ignores every
 * other view id.
 */
public class OweOrderReceiveDetailsActivity extends BaseActivity implements
        OnClickListener
{
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OweOrderReceiveOrderVo> adapter;
    private TextView salesmanNameView;
    private TextView receiveDateView;
    private TextView totalMoneyView;
    private TextView receiveBillsView;
    private TextView statusView;
    private TextView remarkView;
    private LoadErrorViewManager loadErrorViewManager;

    private TextView receivePersonView;
    /**
     * Record id taken from the "id" intent extra in onCreate; every load, approve and confirm call
     * is keyed by it or by the loaded record's id.
     */
    private String receiveId;
    /**
     * Stays null until the first successful load that returns a record. onClick, the dialogs and
     * refreshView all dereference it, so they may only run once a load has succeeded. The update
     * icon starts hidden and only refreshView makes it visible, which keeps that order.
     */
    private OweOrderReceive oweOrderReceive;
    /**
     * Rows from the most recent successful load; the same list is handed to the adapter.
     */
    private List<OweOrderReceiveOrderVo> oweOrderReceiveOrders;

    /**
     * Gives every row the same single swipe button, 88 dp wide with the receipts title, so the
     * menu item index is never needed by the click listener.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator()
    {

        @Override
        public void create(SwipeMenu menu, int position)
        {
            SwipeMenuItem collectedItem = new SwipeMenuItem(getApplicationContext());
            collectedItem.setWidth(ScreenInfo.dpCpx(88));
            collectedItem.setTitle(R.string.receipts);
            collectedItem.setTitleSize(16);
            collectedItem.setTitleColor(Color.WHITE);
            collectedItem.setBackground(R.color.main_color);// 背景颜色
            menu.addMenuItem(collectedItem);
        }

    };

    /**
     * Uses the swipe position as the adapter index without any header shift, unlike
     * itemClickListener. It returns false so the library closes the swiped menu after the tap.
     */
    OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener()
    {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
        {
            OweOrderReceiveOrderVo vo = (OweOrderReceiveOrderVo) adapter.getItem(position);
            loadOrderForReceipt(vo.getOrder());
            return false;
        }

    };

    /**
     * Fetches the full order before opening receipts, because only the loaded OrderVo says whether
     * the order can still take a payment. Every path ends in dismissLoading: a null result, a
     * non-success status, a success without an order, a non-receivable order, or a started
     * receipt.
     */
    private void loadOrderForReceipt(String orderId)
    {
        LoadOrderDetailAsyncTask loadingTask = new LoadOrderDetailAsyncTask(this,orderId,true,true,false);
        loadingTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>()
        {

            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus())
                    {
                        case AsyncTaskResult.SUCCESS:
                            OrderVo vo = result.getOrder();
                            if (vo != null) {
                                // BooleanUtils.isTrue treats a null flag as false, so an order
                                // whose receivable state is unknown is refused with the toast
                                // below.
                                if(BooleanUtils.isTrue(vo.isReceivable())){
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("receipt_type", 21);
                                    bundle.putString("order_id", vo.getId());
                                    bundle.putString("customer_id", vo.getCustomer());
                                    // The receipt type and request code are both 21.
                                    // onActivityResult ignores the code and simply reloads, so a
                                    // payment made there shows up in this list on return.
                                    startActivityForResult(ReceiptsActivity.class, bundle,21);
                                }
                                else {
                                    ToastUtils.showLong("该订单不能收款，请检查后再操作。");
                                }
                                
                            } else {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                        OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            OweOrderReceiveDetailsActivity.this, null, R.string.loading_fail));
                }

                dismissLoading();
            }
        });
        loadingTask.execute();
    }

    /**
     * Position 0 is the header view added in initListView, so data rows start at 1. For example, a
     * tap at position 3 opens adapter item 2. Header taps do nothing.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            if (position > 0)
            {
                OweOrderReceiveOrderVo vo = (OweOrderReceiveOrderVo) adapter.getItem(position - 1);
                if(vo != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", vo.getOrder());
                    bundle.putBoolean("if_on_line", true);
                    startActivity(OrderDetailsActivity.class, bundle);
                }

            }
        }
    };

    /**
     * Only the update icon gets a listener; the print icon is hidden in initView and stays inert.
     */
    private void initClick()
    {
        setViewClickListener(R.id.iv_update, this);
    }

    /**
     * Wires the list in a set order: the header is added, then the swipe menu, clicks and
     * pull-to-refresh, and finally the adapter, which initAdapter must already have built.
     */
    private void initListView()
    {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_details);
        View header = View
                .inflate(this,
                        R.layout.header_owe_order_receive_details, null);
        listView.addHeaderView(header);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        // Only pull-down refresh is enabled; there is no paging, so each refresh reloads the whole
        // record and all its orders.
        listView.setMode(Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new OnRefreshListener<SwipeMenuListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView)
            {
                showLoading();
                loadingData();

            }
        });

        listView.setAdapter(adapter);
    }

    private void initView()
    {
        // The update icon starts hidden; refreshView shows it only when the loaded status and the
        // user's authorization allow an action.
        findViewById(R.id.iv_update).setVisibility(View.GONE);
        findViewById(R.id.iv_print).setVisibility(View.GONE);
        setTitle(R.string.title_owe_order_receive_details);
        showBackKey();

        // initAdapter must run before initListView, because initListView passes the adapter field
        // to setAdapter and would pass null otherwise. findViews runs after the header has been
        // inflated and attached.
        initAdapter();
        initListView();
        findViews();
        initClick();

        // Created last because it needs the list view that initListView assigns.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void findViews()
    {
        receivePersonView = (TextView) findViewById(R.id.txt_receive_person);
        receiveDateView = (TextView) findViewById(R.id.txt_receive_date);
        totalMoneyView = (TextView) findViewById(R.id.txt_receive_total_money);
        salesmanNameView = (TextView) findViewById(R.id.txt_salesman_name);
        receiveBillsView = (TextView) findViewById(R.id.txt_receive_bills);
        statusView = (TextView) findViewById(R.id.txt_status);
        remarkView = (TextView) findViewById(R.id.txt_remark);
    }

    /**
     * Builds the row binder: text fields go through ObjectUtils.toString, and the status code is
     * turned into a label by Utils. Money values use the grouped-decimal format, while the bill
     * count uses the integer format.
     */
    private void initAdapter()
    {
        adapter = new CommonAdapter<OweOrderReceiveOrderVo>(
                this,
                R.layout.item_owe_order_receive_details)
        {

            @Override
            public void convert(int position, ViewHolder helper, OweOrderReceiveOrderVo item)
            {
                helper.setText(R.id.txt_customer_name, ObjectUtils.toString(item.getCustomerName()));
                helper.setText(R.id.txt_status,
                        Utils.getOweOrderReceiveOrderStatus(OweOrderReceiveDetailsActivity.this,
                                item.getStatus()));
                helper.setText(R.id.txt_code, ObjectUtils.toString(item.getCode()));
                helper.setDate(R.id.txt_order_date, item.getOrderDate());
                helper.setText(R.id.txt_bills,
                        NumberFormatUtils.formatToInteger(item.getBills()));
                helper.setText(R.id.txt_receivable_money, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                helper.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(item.getDebtMoney()));
                helper.setText(R.id.txt_receipt_money, NumberFormatUtils.formatToGroupDecimal(item.getCurrentReceiptMoney()));
            }
        };
    }

    /**
     * Reloads the record and its orders by receiveId. It is the single refresh path, called from
     * onCreate, pull-to-refresh, the error retry, a successful approve or confirm, and
     * onActivityResult.
     */
    private void loadingData()
    {
        LoadOweOrderReceiveOrderAsyncTask loadingTask = new LoadOweOrderReceiveOrderAsyncTask(this,receiveId);
        loadingTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOweOrderReceiveOrderAsyncTaskResult>()
        {
            // The retry click shows the spinner and calls loadingData again, so a retry goes
            // through the same callback as a first load.
            private void showLoadError(String msg)
            {
                loadErrorViewManager.show(msg, new OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        showLoading();
                        loadingData();
                    }
                });
            }

            @Override
            public void action(LoadOweOrderReceiveOrderAsyncTaskResult result)
            {
                if (result != null) {
                    switch (result.getStatus())
                    {
                        case AsyncTaskResult.SUCCESS:
                            // The field is assigned only after the null check, so a success result
                            // without a record keeps the previous one.
                            OweOrderReceive loadedReceive = result.getOweOrderReceive();
                            if (loadedReceive != null)
                            {
                                oweOrderReceive = loadedReceive;

                                // refreshView runs only in this branch, after the field has been
                                // set to a non-null record, since it reads that field without
                                // checking it.
                                refreshView();

                                oweOrderReceiveOrders = result.getOweOrderReceiveOrders();
                                adapter.notifyDataSetChanged(oweOrderReceiveOrders);
                                // A successful load clears any error view left by an earlier
                                // failure.
                                loadErrorViewManager.hide();
                            }
                            else
                            {
                                showLoadError(AsyncTaskUtils.getMessageString(
                                        OweOrderReceiveDetailsActivity.this,
                                        null, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Every non-success status goes to AsyncTaskUtils.handleMessage, and
                            // its error callback routes the message to the same retry view used
                            // for the other failures.
                            AsyncTaskUtils.handleMessage(
                                    OweOrderReceiveDetailsActivity.this,
                                    result, 6,
                                    new AsyncTaskUtils.ErrorCallback()
                                    {
                                        @Override
                                        public void loadError(
                                                String msg)
                                        {
                                            showLoadError(msg);
                                        }
                                    });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(
                            OweOrderReceiveDetailsActivity.this,
                            null, R.string.loading_fail));
                }

                // Runs after every branch, so both the pull-to-refresh indicator and the loading
                // spinner are cleared whether the load worked or not.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        loadingTask.execute();
    }

    /**
     * Asks before approving. Answering yes approves only when the loaded record has a non-empty
     * id, and the deny button does nothing.
     */
    private void showApproveDialog()
    {
        DialogUtils.commonDialog(
                OweOrderReceiveDetailsActivity.this,
                R.string.dialog_title_owe_order_receive_approve,
                R.string.dialog_title_owe_order_receive_approve_tips,
                R.string.yes, R.string.deny,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (StringUtils.isNotEmpty(oweOrderReceive
                                .getId()))
                            approveOrder();
                    }
                });
    }

    /**
     * Sends the approval for the loaded record's id. On success it shows a toast and reloads, and
     * the new status then switches the icon to the confirm action through refreshView. Other
     * statuses are reported by AsyncTaskUtils.handleMessage, and the screen keeps its current
     * data.
     */
    private void approveOrder()
    {
        ApproveOweOrderReceiveAsyncTask approveTask = new ApproveOweOrderReceiveAsyncTask(
                OweOrderReceiveDetailsActivity.this, oweOrderReceive.getId());
        approveTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>()
        {

            @Override
            public void action(AsyncTaskResult result)
            {
                switch (result.getStatus())
                {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils
                                .showShort(AsyncTaskUtils
                                        .getMessageString(
                                                OweOrderReceiveDetailsActivity.this,
                                                result,
                                                R.string.approved_success));
                        loadingData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(
                                OweOrderReceiveDetailsActivity.this,
                                result, 5);
                        break;
                }
                dismissLoading();
            }
        });
        approveTask.execute();
    }

    /**
     * Asks before confirming, using DialogUtils.showDialog instead of commonDialog; the confirm
     * call likewise requires a non-empty record id.
     */
    private void showConfirmDialog()
    {
        DialogUtils
                .showDialog(
                        OweOrderReceiveDetailsActivity.this,
                        R.string.dialog_title_owe_order_receive_confirm,
                        R.string.dialog_title_owe_order_receive_confirm_tips,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which)
                            {
                                if (StringUtils
                                        .isNotEmpty(oweOrderReceive
                                                .getId()))
                                    confirmOrder();
                            }

                        });
    }

    /**
     * Confirms the loaded record by id, following the same pattern as approveOrder. It toasts and
     * reloads on success and otherwise leaves the message to AsyncTaskUtils.handleMessage.
     */
    private void confirmOrder()
    {
        ConfirmOweOrderReceiveAsyncTask confirmOweOrderReceiveAsyncTask = new ConfirmOweOrderReceiveAsyncTask(
                OweOrderReceiveDetailsActivity.this,
                oweOrderReceive.getId());
        confirmOweOrderReceiveAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>()
                {

                    @Override
                    public void action(AsyncTaskResult result)
                    {
                        switch (result.getStatus())
                        {
                            case AsyncTaskResult.SUCCESS:
                                ToastUtils
                                        .showShort(AsyncTaskUtils
                                                .getMessageString(
                                                        OweOrderReceiveDetailsActivity.this,
                                                        result,
                                                        R.string.save_success));
                                loadingData();
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(
                                        OweOrderReceiveDetailsActivity.this,
                                        result, 5);
                                break;
                        }
                        dismissLoading();
                    }

                });
        confirmOweOrderReceiveAsyncTask.execute();
    }

    /**
     * Reloads whatever the request or result code is. A receipt started from the swipe menu
     * therefore refreshes the list even if the user cancelled it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        loadingData();
    }
    
    @Override
    public void onClick(View v)
    {
        // The icon's meaning depends on the loaded status: a created record gets the approve
        // dialog and an approved one gets the confirm dialog. Any other status does nothing, and
        // refreshView hides the icon in those states anyway.
        switch (v.getId())
        {
            case R.id.iv_update:
                if (OweOrderReceive.Status.created.equals(oweOrderReceive
                        .getStatus())) // 待审核
                {
                    showApproveDialog();
                }
                else if (OweOrderReceive.Status.approved.equals(oweOrderReceive
                        .getStatus()))// 已审核
                {
                    showConfirmDialog();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reads the id extra before initView and the first load. If the extra is missing, null is
     * passed straight to the load task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, because every findViewById below searches
        // this layout.
        setContentView(R.layout.activity_common_details);

        receiveId = getIntent().getStringExtra("id");

        initView();
        // The spinner shown here is dismissed by the loading callback on every path.
        showLoading();
        loadingData();
    }

    /**
     * Copies the loaded record into the header views, then sets up the update icon. A created
     * record shows the approve image and an approved record shows the finish image. Both appear
     * only when the login holds the mgmtApp authorization, and any other status hides the icon.
     */
    public void refreshView()
    {
        receivePersonView.setText(ObjectUtils.toString(oweOrderReceive
                .getReceiverName()));
        statusView.setText(Utils.getOweOrderReceiveStatus(
                OweOrderReceiveDetailsActivity.this, oweOrderReceive.getStatus()));
        receiveDateView.setText(DateFormatUtils.format(
                oweOrderReceive.getReceiveDate(), DateFormatUtils.yyyyMmDdHhMm));
        salesmanNameView.setText(ObjectUtils.toString(oweOrderReceive
                .getSalesmanName()));
        totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(oweOrderReceive
                .getReceiveMoney()));
        receiveBillsView.setText(NumberFormatUtils
                .formatToInteger(oweOrderReceive.getReceiveBills()));
        // trimToEmpty turns a null remark into an empty string, so no "null" text is shown.
        remarkView.setText(StringUtils.trimToEmpty(oweOrderReceive.getRemark()));

        // 待审核
        if (OweOrderReceive.Status.created.equals(oweOrderReceive.getStatus()))
        {
            if (PrincipalUtils.isLoginAuthorizationIn(
                    this,
                    LoginAuthorization.mgmtApp))
            {
                findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_update))
                        .setImageResource(R.mipmap.icon_approved);
            }
            else
            {
                findViewById(R.id.iv_update).setVisibility(View.GONE);
            }

            // Re-enabled in both actionable states even when the icon is hidden for users without
            // the mgmtApp authorization.
            findViewById(R.id.iv_update).setEnabled(true);
        }
        // 已审核
        else if (OweOrderReceive.Status.approved.equals(oweOrderReceive.getStatus()))
        {
            if (PrincipalUtils.isLoginAuthorizationIn(
                    this,
                    LoginAuthorization.mgmtApp))
            {
                findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_update))
                        .setImageResource(R.mipmap.icon_finish);
            }
            else
            {
                findViewById(R.id.iv_update).setVisibility(View.GONE);
            }

            findViewById(R.id.iv_update).setEnabled(true);
        }
        else
            findViewById(R.id.iv_update).setVisibility(View.GONE);
    }

}
