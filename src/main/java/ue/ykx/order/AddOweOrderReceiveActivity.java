/*
 * Screen for building a receipt against owed orders. Orders picked on a selection screen (request
 * code 1) come back through the application object and become rows in oweOrderList. orderIds is
 * used to skip orders already added. Tapping a row toggles it in checkedItems, and the delete
 * button drops the checked rows. The number area of a row opens a keyboard for its bills count.
 * Save sends the whole list, with the current user as receiver, through an async task and finishes
 * with RESULT_OK on success.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.SaveOweOrderReceiveAsyncTask;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OweOrderReceiveKeyboardFragment;

public class AddOweOrderReceiveActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OweOrderReceiveOrderVo> adapter;
    /**
     * Rows shown and saved; created lazily when the first selection returns, so it stays null
     * until then.
     */
    private List<OweOrderReceiveOrderVo> oweOrderList;
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Ids of orders already in oweOrderList, kept in step with it so repeated selections and
     * deletions stay consistent.
     */
    private List<String> orderIds;
    /**
     * Rows marked for deletion, created on the first tap; membership relies on the row object's
     * equals.
     */
    private List<OweOrderReceiveOrderVo> checkedItems;

    /**
     * Opens the keyboard seeded with the row's current bills and zero money; the callback returns
     * true in every case.
     */
    private void showBillsKeyboard(final OweOrderReceiveOrderVo oweOrder) {
        numberKeyboardManager.showOweOrderReceiveKeyboard(oweOrder.getBills(), BigDecimal.ZERO, new OweOrderReceiveKeyboardFragment.Callback() {
            @Override
            public boolean callback(String billsTxt, String moneyTxt) {
                // Input containing "-" sets bills to 0. A decimal is cut at its first dot, so "3.5"
                // gives 3 and ".5" gives 0. Any other text is parsed as a whole integer.
                if (StringUtils.isNotEmpty(billsTxt) || StringUtils.isNotEmpty(billsTxt)) {
                    if (StringUtils.isNotEmpty(billsTxt) && billsTxt.contains("-")) {
                        oweOrder.setBills(0);
                    } else if (StringUtils.isNotEmpty(billsTxt) && billsTxt.contains(".")) {
                        String intPart = billsTxt.substring(0, billsTxt.indexOf("."));
                        oweOrder.setBills(intPart.isEmpty() ? 0 : Integer.parseInt(intPart));
                    } else {
                        // Plain text is parsed as a whole integer, so "4" sets bills to 4.
                        oweOrder.setBills(Integer.parseInt(billsTxt));
                    }
                    // Each accepted entry also resets the row's current receipt to its full debt
                    // money.
                    oweOrder.setCurrentReceiptMoney(oweOrder.getDebtMoney());
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
                return true;
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping toggles the row: a second tap on a marked row unmarks it.
            OweOrderReceiveOrderVo checkedItem = (OweOrderReceiveOrderVo) adapter.getItem(position);
            if (checkedItems == null) {
                checkedItems = new ArrayList<>();
            }
            if (checkedItems.contains(checkedItem)) {
                checkedItems.remove(checkedItem);
            } else {
                checkedItems.add(checkedItem);
            }
            // Redraw so convert repaints the row background for its new marked state.
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
    };

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.ob_owe_order_select, this);
        setViewClickListener(R.id.ob_delete, this);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_add_owe_order_receive);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // Pull-to-refresh is off; the later onRefreshComplete calls only reset the list's refresh
        // state after each change.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void initAdapter() {
        final int layoutId = R.layout.item_add_owe_order_receive;
        adapter = new CommonAdapter<OweOrderReceiveOrderVo>(this, layoutId) {
            @Override
            public void convert(int position, ViewHolder viewHolder, final OweOrderReceiveOrderVo oweOrder) {
                viewHolder.setText(R.id.txt_customer_name, ObjectUtils.toString(oweOrder.getCustomerName()));
                // Status and receipt-money fields of the shared item layout are hidden on this
                // screen.
                viewHolder.getView(R.id.txt_status).setVisibility(View.GONE);
                viewHolder.setText(R.id.txt_code, ObjectUtils.toString(oweOrder.getCode()));
                viewHolder.setDate(R.id.txt_order_date, oweOrder.getOrderDate());
                viewHolder.setText(R.id.txt_bills, NumberFormatUtils.formatToInteger(oweOrder.getBills()));
                viewHolder.setText(R.id.txt_receivable_money, NumberFormatUtils.formatToGroupDecimal(oweOrder.getReceivableMoney()));
                viewHolder.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(oweOrder.getDebtMoney()));
                viewHolder.getView(R.id.txt_receipt_money).setVisibility(View.GONE);
                // Marked rows get the delete_item color; all others get the normal selector, which
                // is needed because row views are reused.
                if (CollectionUtils.isNotEmpty(checkedItems) && checkedItems.contains(oweOrder)) {
                    viewHolder.setBackground(R.id.layout_item, R.color.delete_item);
                } else {
                    viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
                // The listener is set on every bind so a reused view opens the keyboard for the
                // row it now shows.
                viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBillsKeyboard(oweOrder);
                    }
                });
            }
        };
    }

    /**
     * The header holds only the receiver id; the rows go to the task as oweOrderList itself.
     */
    private void saveOweOrderReceive() {
        final OweOrderReceive oweOrderReceive = new OweOrderReceive();
        oweOrderReceive.setReceiver(PrincipalUtils.getId(this));
        SaveOweOrderReceiveAsyncTask saveOweOrderReceiveTask = new SaveOweOrderReceiveAsyncTask(this, oweOrderReceive, oweOrderList);
        saveOweOrderReceiveTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    // Success shows a toast, reports RESULT_OK and closes; any other status is
                    // passed to AsyncTaskUtils.handleMessage.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            String message = AsyncTaskUtils.getMessageString(AddOweOrderReceiveActivity.this, result, R.string.save_success);
                            ToastUtils.showShort(message);
                            AddOweOrderReceiveActivity.this.setResult(RESULT_OK);
                            AddOweOrderReceiveActivity.this.finish();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(AddOweOrderReceiveActivity.this, result, 5);
                            break;
                    }
                }
                // Runs for every result, including null, so the save button disabled in onClick
                // works again and the loading indicator goes away.
                AddOweOrderReceiveActivity.this.findViewById(R.id.iv_save).setEnabled(true);
                AddOweOrderReceiveActivity.this.dismissLoading();
            }
        });
        saveOweOrderReceiveTask.execute();
    }

    /**
     * Does nothing when no row is marked.
     */
    private void deleteCheckedItems() {
        if (CollectionUtils.isNotEmpty(checkedItems)) {
            for (OweOrderReceiveOrderVo checkedItem : checkedItems) {
                if (CollectionUtils.isNotEmpty(oweOrderList) && oweOrderList.contains(checkedItem)) {
                    oweOrderList.remove(checkedItem);
                }
                // The order id is dropped with its row, so the same order can be selected and
                // added again later.
                if (CollectionUtils.isNotEmpty(orderIds) && orderIds.contains(checkedItem.getOrder())) {
                    orderIds.remove(checkedItem.getOrder());
                }
            }
            // The marks are cleared only after the loop, because the loop iterates over
            // checkedItems.
            checkedItems.removeAll(checkedItems);
            adapter.notifyDataSetChanged(oweOrderList);
            listView.onRefreshComplete();
        }
    }

    /**
     * initAdapter must run before initListView, which passes the adapter field to the list.
     */
    public void initViews() {
        numberKeyboardManager = new NumberKeyboardManager(this);
        setTitle(R.string.title_add_owe_order_receive);
        initAdapter();
        showBackKey();
        initListView();
        initClick();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the selection screen started from onClick.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    YkxApplication application = (YkxApplication) getApplication();
                    // The selected orders are read from the application object rather than from
                    // the Intent.
                    List<OrderVo> orderList = application.getOrderList();
                    application.setOrderDetailsList(null);
                    if (CollectionUtils.isNotEmpty(orderList)) {
                        if (oweOrderList == null) {
                            oweOrderList = new ArrayList<>();
                        }
                        if (orderIds == null) {
                            orderIds = new ArrayList<>();
                        }
                        for (OrderVo orderVo : orderList) {
                            // Ids already present are skipped; with [A] added and [A, B] selected,
                            // only B gets a new row.
                            if (!orderIds.contains(orderVo.getId())) {
                                orderIds.add(orderVo.getId());
                                OweOrderReceiveOrderVo newChecked = new OweOrderReceiveOrderVo();
                                newChecked.setOrder(orderVo.getId());
                                newChecked.setCode(orderVo.getCode());
                                newChecked.setCustomerName(orderVo.getCustomerName());
                                newChecked.setOrderDate(orderVo.getOrderDate());
                                newChecked.setReceivableMoney(orderVo.getReceivableMoney());
                                newChecked.setReceiptMoney(orderVo.getReceiptMoney());
                                newChecked.setDebtMoney(orderVo.getDebtMoney());
                                // A new row starts with 1 bill and a current receipt equal to the
                                // order's full debt.
                                newChecked.setBills(1);
                                newChecked.setCurrentReceiptMoney(orderVo.getDebtMoney());
                                oweOrderList.add(newChecked);
                            }
                        }
                        adapter.notifyDataSetChanged(oweOrderList);
                        listView.onRefreshComplete();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ob_delete:
                deleteCheckedItems();
                break;
            case R.id.ob_owe_order_select:
                startActivityForResult(SelectOweOrderReceiveOrderActivity.class, 1);
                break;
            case R.id.iv_save:
                // Saving needs at least one row; a null or empty list only shows a toast.
                if (!CollectionUtils.isNotEmpty(oweOrderList)) {
                    ToastUtils.showShort(R.string.toast_please_add_owe_order);
                } else {
                    // Disabled so a second tap can't start another save; the task callback enables
                    // it again.
                    findViewById(R.id.iv_save).setEnabled(false);
                    saveOweOrderReceive();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views by id.
        setContentView(R.layout.activity_add_owe_order_receive);
        initViews();
    }
}
