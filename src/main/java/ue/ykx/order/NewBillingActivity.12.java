package ue.ykx.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

public class NewBillingActivity extends BaseActivity implements
        View.OnClickListener, EditListHandler.ActionControl {

    private Customer customer; // 当前客户

    private int orderType;

    /**
     * Stays 0 until the list height is first measured.
     */
    private int inputHeightThreshold;

    private NewScreenFragmentEdit editScreenFragment;

    private NewShoppingCartAdapter shoppingCartAdapter;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private List<Record> records;

    private List<Record> filteredRecords;

    private String mKeyword;

    private PullToRefreshSwipeMenuListView listView;// 列表

    private boolean editLocked;

    private Goods.SaleMode saleMode;

    private List<String> displayNames;

    public DrawerLayout mDrawerLayout;

    private boolean isDrawerOpened;

    private boolean goodsLoaded;

    private boolean isBulkEnabled;

    private boolean useBillingType = false;

    boolean isAutoRefresh = false;

    private TextView selectedTab;

    private ImageView cartIcon;

    private MapLocation mapLocation;

    private OrderVo addOrder;

    private OrderVo returnOrder;

    private List<Billing> addBillings;

    private List<Billing> returnBillings;

    private TextView clickedTab;

    private List<String> cartKeywordList;

    private void startCart(int position) {
        // Only the first call builds the cart lists, and it leaves useBillingType true, so later
        // calls only set the rate row.
        if (!useBillingType) {
            useBillingType = true;
            cartIcon.setImageResource(R.mipmap.icon_cart);
            unselectTab(selectedTab);
            switch (orderType) {
                case 1:
                    OrderVo addOrder = this.addOrder;
                    break;
                case 41:
                    OrderVo returnOrder = this.returnOrder;
                    break;
                default:
                    break;

            }
            displayNames = new ArrayList<String>();
            cartKeywordList = new ArrayList<>();
            editLocked = false;
            // The lists are filled only for order types 1, 41 and 2. Other types reach the reload
            // with empty lists.
            if (orderType == 1 || orderType == 41 || orderType == 2) {
                if (addBillings.size() > 0) {
                    List<String> list = collectGoodsIds(addBillings);
                    List<String> list1 = collectPackagePromotionGoodsIds(addBillings);
                    displayNames.addAll(list);
                    cartKeywordList.addAll(list1);
                }
                if (returnBillings.size() > 0) {
                    List<String> list = collectGoodsIds(returnBillings);
                    List<String> list1 = collectPackagePromotionGoodsIds(returnBillings);
                    displayNames.addAll(list);
                    cartKeywordList.addAll(list1);
                }
            }
            // Promotion package ids take precedence; goods ids are reloaded only when no promotion
            // id was collected.
            if (cartKeywordList != null && cartKeywordList.size() > 0) {
                loadPromotionGoods(cartKeywordList);
            } else {
                reloadGoods(displayNames);
            }
        }
        // With bulk enabled, the rate row is hidden while cart mode is on.
        if (isBulkEnabled) {
            if (useBillingType) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    private void temporaryOrder(boolean isPrint) {
        if (returnBillings != null && returnBillings.size() > 0) {
            // BooleanUtils.isFalse is false for a null flag, so only an explicit non-truck sale
            // takes the customer's delivery warehouse.
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        if (addBillings != null && addBillings.size() > 0) {
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        // One stock record list is built here and passed to both save tasks.
        List<OrderStockDtlVo> list = OrderUtils.getRecordParameter(records);
        if (addBillings !=null&&addBillings.size()>0){
            List<OrderDtlVo> list1 = OrderUtils.getBillingParameter(addBillings);
            // The old id is kept for the callback before the order gets a fresh UUID, so each save
            // goes out under a new id.
            String orderId=addOrder.getId();
            addOrder.setId(null);
            addOrder.setId(UUIDUtils.generate());
            addOrder.setReceiptMoney(BigDecimal.ZERO);
            if (returnBillings!=null&&returnBillings.size()>0){
                // When both sale and return lines exist, both orders get the new sale order id as
                // source id, which ties them together. isAutoRefresh is true only in that case.
                addOrder.setSourceOrderId(addOrder.getId());
                returnOrder.setSourceOrderId(addOrder.getId());
                isAutoRefresh=true;
            }else isAutoRefresh=false;
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(this,
                    addOrder,
                    list1,
                    list,
                    mapLocation,
                    null,
                    false,
                    true, false);
            task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(orderId, false, addBillings, addOrder, null, null,true,true,isPrint));
            task.execute();
        }
        if (returnBillings != null && returnBillings.size() > 0) {
            List<OrderDtlVo> list1 = OrderUtils.getBillingParameter(returnBillings);
            String orderId=returnOrder.getId();
            returnOrder.setReceiptMoney(BigDecimal.ZERO);
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(this,
                    returnOrder,
                    list1,
                    list,
                    mapLocation,
                    null,
                    false,
                    true, false);
            task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(orderId, false, returnBillings, returnOrder, null, null,true,true,isPrint));
            task.execute();
        }
        // Both save tasks are already started, so the loading dialog is shown after they begin.
        showLoading(R.string.common_save_loading);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only while the drawer is open, a touch outside the focused input hides the keyboard. The
        // event is always passed on.
        if (isDrawerOpened) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    View v = getCurrentFocus();
                    if (editScreenFragment.isHideInput(v, ev)) {
                        editScreenFragment.hideSoftInput(v.getWindowToken());
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isInputStatus() {
        // The list shrinks below the threshold when the soft keyboard takes space. While the
        // threshold is still 0 this is never true.
        return listView.getHeight() < inputHeightThreshold;
    }

    @Override
    public boolean obtainWidgetInfo() {
        boolean flag = false;
        if (listView.getHeight() != 0 && inputHeightThreshold == 0) {
            // The threshold is taken once, from the first non-zero list height, as 90% of it: a
            // 1000 px list gives 900. It returns false only on the call that captures it, and true
            // otherwise, including while the height is still 0.
            inputHeightThreshold = (int) (listView.getHeight() * 0.9);
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 returns both orders and billings on OK. On any other result the orders are
        // announced by broadcast, a bluetooth failure toast is shown and the screen closes.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("add_serializable", addOrder);
                intent.putExtra("return_serializable", returnOrder);
                intent.putExtra("add_billings", (Serializable) addBillings);
                intent.putExtra("return_billings", (Serializable) returnBillings);
                finishWithResult(intent, true, false);
            } else {
                // With both sale and return lines, each goes out under its own action with its
                // billings. Otherwise each non-empty side sends the shared finish action with its
                // order only.
                if (addBillings != null && addBillings.size() > 0 && returnBillings != null && returnBillings.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("add_serializable", addOrder);
                    intent.putExtra("add_billings", (Serializable) addBillings);
                    intent.setAction("ue.ykx.broadcast.add.order.finish");
                    BroadcastManager.sendBroadcast(intent);

                    Intent intent1 = new Intent();
                    intent1.putExtra("return_serializable", returnOrder);
                    intent1.putExtra("return_billings", (Serializable) returnBillings);
                    intent1.setAction("ue.ykx.broadcast.return.order.finish");
                    BroadcastManager.sendBroadcast(intent1);
                } else {
                    if (addBillings != null && addBillings.size() > 0) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                    }
                    if (returnBillings != null && returnBillings.size() > 0) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", returnOrder);
                    }
                }
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 64:
                    String id = data.getStringExtra("result");
                    loadGoodsList(id);
                    break;
                case 58:

                    OrderDtlVo temp = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo gift=(OrderDtlVo)data.getSerializableExtra("gift");
                    // The gift is handled before the main line. A quantity of 0 removes it, and
                    // the sale mode changes only when the result carries one.
                    if (gift!=null&&gift.getSaleQty()!=null){
                        if (gift.getSaleQty().doubleValue()!=0){
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (null != saleMode) {
                                this.saleMode = saleMode;
                            }
                            setGift(gift);
                        }else {
                            removeBillingGift(gift);
                        }
                    }
                    if (temp != null && temp.getSaleQty() != null) {
                        if (temp.getSaleQty().doubleValue()==0){
                            removeOrderDtl(temp);
                        }else {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (null != saleMode) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(temp);
                        }
                    }
                    // Both the cart and the billing list show these lines, so both adapters are
                    // refreshed.
                    shoppingCartAdapter.notifyDataSetChanged();
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                case 60:
                    try {
                        List<Record> tempList = (List<Record>) data.getSerializableExtra("records");
                        // A non-empty result replaces the records. With a keyword active, the
                        // filtered list is rebuilt from it and filtered again.
                        if (tempList != null && tempList.size() > 0) {
                            records = tempList;
                            if (goodsLoaded) {
                                if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
                                    // 先清空
                                    filteredRecords.clear();
                                    // 再添加
                                    filteredRecords.addAll(tempList);
                                    // 最后过滤
                                    filterRecords();
                                } else {
                                    // 刷新adapter
                                    refreshRecordAdapter();
                                }
                            } else {
                                records = tempList;
                                if (records.size() > 0) {
                                    onTabClicked();
                                }
                            }
                        } else {
                            // An empty or missing result clears the records and greys the clicked
                            // tab. The list state is restored only if that tab is the selected
                            // one.
                            goodsLoaded = false;
                            records.clear();
                            clickedTab.setBackgroundResource(R.drawable.btn_select_goods_off);
                            clickedTab.setTextColor(getResources().getColor(R.color.common_gray_text));
                            if (clickedTab.equals(selectedTab)) {
                                restoreListState();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    printOrders(address);
                    break;
                case 61:
                    // Returning from this step releases the edit lock. Each order is replaced only
                    // when the result carries it.
                    editLocked = false;
                    OrderVo add = (OrderVo) data.getSerializableExtra("add_order");
                    OrderVo rt = (OrderVo) data.getSerializableExtra("return_order");
                    mapLocation = (MapLocation) data.getSerializableExtra("location_key");
                    if (null != add) {
                        addOrder = add;
                        if (BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                            addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }
                    if (null != rt) {
                        returnOrder = rt;
                        if (BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                            returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }
                    boolean isPrint = data.getBooleanExtra("is_print", false);
                    boolean isSignature = data.getBooleanExtra("is_signature", false);
                    // With a signature requested, saving waits for the signature screen (request
                    // 62). Otherwise it saves now with the print flag.
                    if (isSignature) {
                        calculateTotal();
                        startActivityForResult(ScrawlActivity.class, 62);
                    } else {
                        calculateTotal();
                        saveOrderByMode(isPrint);
                    }
                    break;
                case 62:
                    String imgPath = data.getStringExtra("img_path");
                    // The same signature image goes on both orders, and this path never prints.
                    addOrder.setSignatureImageUrl(imgPath);
                    returnOrder.setSignatureImageUrl(imgPath);
                    saveOrderByMode(false);
                    break;
                case 72:
                    OrderDtlVo gift1 = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    if (gift1 != null && gift1.getSaleQty() != null) {
                        if (gift1.getSaleQty().doubleValue()==0){
                            removeOrderDtl(gift1);
                        }else {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (null != saleMode) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(gift1);
                        }
                    }
                    break;
                case 59:
                    applyBillingResult(data);
                    break;
                case 78:
                    applyBillingResult(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            // A cancelled result still brings back the edited orders, so changes made there are
            // kept.
            editLocked = false;
            OrderVo addO = (OrderVo) data.getSerializableExtra("add_order");
            OrderVo returnO = (OrderVo) data.getSerializableExtra("return_order");
            if (null != addO) {
                addOrder = addO;
            }
            if (null != returnO) {
                returnOrder = returnO;
            }
        }
        // This runs for every result, including unmatched request codes and results without data.
        mBillingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackClick(View view) {
        // Leaving directly is allowed only when both billing lists are empty; otherwise the exit
        // dialog asks first.
        if (addBillings.size() > 0 || returnBillings.size() > 0) {
            showExitDialog();
        } else {
            super.onBackClick(view);
        }
    }

    @Override
    public void onBackKey() {
        if (addBillings.size() > 0 || returnBillings.size() > 0) {
            showExitDialog();
        } else {
            super.onBackKey();
        }
    }

    @Override
    public void onBackPressed() {
        // An open right drawer is closed first and its flag reset, so the back press does not
        // leave the screen.
        if (mDrawerLayout.aj(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            isDrawerOpened = false;
        } else if (addBillings.size() > 0 || returnBillings.size() > 0) {
            showExitDialog();
        } else {
            finish();
        }
    }
}
