package ue.ykx.order;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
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
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * Billing screen that collects goods into billings and records, picks a delivery warehouse, then
 * saves the order or hands it back to the caller. Results from child screens are handled by
 * request code in onActivityResult.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private OrderVo order;
    /**
     * Used only in mixed billing, where one session holds both a sale order and a return order.
     */
    private OrderVo addOrder, returnOrder;

    private TextView cartView;
    private List<Record> records, filteredRecords;
    private boolean isMixBilling = false;

    public DrawerLayout mDrawerLayout;

    private List<String> billingIdList;


    private int orderType;
    private boolean isShowPrice;
    private boolean goodsLoaded;
    private String presetWarehouse;
    /**
     * Once set, this stays true, so the cart's goods load runs only once per screen.
     */
    private boolean cartStarted = false;


    /**
     * Only the first call loads goods. Every call updates the rate and total rows, so after the
     * first call the rate row is hidden (when prices are shown) and the total row is visible.
     */
    private void startCart(int tabId) {
        if (!cartStarted) {
            showCancelableLoading(R.string.common_loading);
            billingIdList = new ArrayList<String>();
            packagePromotionGoodsIds = new ArrayList<String>();
            actionLocked = false;
            billingIdList = getGoodsIds(billings);
            packagePromotionGoodsIds = getPromotionGoodsIds(billings);
            // Package promotion goods take priority. The plain id list is loaded only when there
            // are no promotion ids.
            if (packagePromotionGoodsIds != null && packagePromotionGoodsIds.size() > 0) {
                loadPromotionGoods(packagePromotionGoodsIds, null);
            } else {
                loadGoodsByIds(billingIdList, null);
            }
            cartStarted = true;
            setButtonOffStyle(cartView);
            refreshCartIcon();
        }
        if (isShowPrice) {
            if (cartStarted) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
        if (cartStarted) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    /**
     * 暂存订单
     */
    private void temporaryOrder(boolean isAutoPrint) {
        // BooleanUtils.isFalse is false for null, so an order with an unset truck-sale flag keeps
        // its warehouse unchanged.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            // Order type 41 with a preset warehouse always uses that warehouse. Otherwise
            // defaultWarehouse is used only when a last warehouse is recorded and defaultWarehouse
            // is non-empty. In every other case the customer's delivery warehouse is used.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(defaultWarehouse)) {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }

                } else {

                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(defaultWarehouse);
                    }

                }

            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                    order.setDeliveryWarehouse(presetWarehouse);
                } else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }

        // A temporarily saved order always goes out with zero received money.
        order.setReceiptMoney(BigDecimal.ZERO);
        List<OrderDtlVo> parameterDtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> parameterStockDtl = OrderUtils.getRecordParameter(records);
        SaveOrderAsyncTask saveTask = new SaveOrderAsyncTask(BillingActivityEvolution.this, order, parameterDtls,
                parameterStockDtl, location, null, false, true, false);
        saveTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(
                order.getId(), false, true, true, isAutoPrint, order, orderType));
        saveTask.execute();
        showLoading(R.string.common_save_loading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 20, any result other than OK broadcasts that the order is finished, shows
        // the bluetooth-open-failed message and closes the screen.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                YkxApplication application = (YkxApplication) getApplication();
                // commonType 1 goes to the sale list and every other type goes to the return list.
                // The lists travel through the application object, while the orders travel as
                // intent extras.
                if (isMixBilling) {
                    List<Billing> addBillings = new ArrayList<Billing>();
                    List<Billing> returnBillings = new ArrayList<Billing>();
                    for (Billing billing : billings) {
                        if (billing.getCommonType() == 1) {
                            addBillings.add(billing);
                        } else {
                            returnBillings.add(billing);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("add_serializable", addOrder);
                    intent.putExtra("return_serializable", returnOrder);
                    application.setAddBillingsList(addBillings);
                    application.setReturnBillingsList(returnBillings);
                    setResultAndFinish(intent, true, false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("serializable", order);
                    application.setBillingsList(billings);
                    setResultAndFinish(intent, true, false);
                }
            } else {
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 10:
                    connectPrinter(data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS));
                    break;
                case 58: {
                    //点赠品后的回调
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo gift = (OrderDtlVo) data.getSerializableExtra("gift");
                    // The gift is applied before the main line. A null quantity is ignored, and a
                    // zero quantity removes the gift.
                    if (gift != null) {
                        if (gift.getSaleQty() != null) {
                            if (gift.getSaleQty().doubleValue() != (0.0)) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                // A null sale mode keeps the mode already in use.
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setGift(gift);
                            } else {
                                removeGift(gift);
                            }
                        }
                    }
                    if (orderDtl != null) {
                        if (orderDtl.getSaleQty() != null) {
                            if (orderDtl.getSaleQty().doubleValue() != 0.0) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setOrderDtl(orderDtl);
                            } else {
                                removeGoods(orderDtl);
                            }
                        }
                    }
                    cartAdapter.notifyDataSetChanged();
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case 59: {
                    handleBillingResult(data);
                    break;
                }
                case 60:
                    try {
                        List<Record> recordList = (List<Record>) data.getSerializableExtra("records");
                        // A non-empty list replaces the records. An empty or missing list clears
                        // the current records and resets the clicked tab's style.
                        if (recordList != null && recordList.size() > 0) {
                            records = recordList;
                            if (goodsLoaded) {
                                // While a keyword is active, the filtered list is refilled and the
                                // filter is applied again, so the new records respect the keyword.
                                if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
                                    //当使用关键字筛选时，将记录添加到filteredRecords中
                                    filteredRecords.clear();
                                    filteredRecords.addAll(recordList);
                                    filterRecords();
                                } else {
                                    refreshRecordAdapter();
                                }
                            } else {
                                records = recordList;
                                if (records.size() > 0) {
                                    enterFilterMode();
                                }
                            }
                        } else {
                            goodsLoaded = false;
                            records.clear();
                            clickedTab.setBackgroundResource(R.drawable.btn_select_goods_off);
                            clickedTab.setTextColor(getResources().getColor(R.color.common_gray_text));
                            // Filter mode is left only when the cleared tab is the cart tab.
                            if (clickedTab.equals(cartView)) {
                                exitFilterMode();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 61: {
                    // Re-enables finishing and unlocks actions on every result from the confirm
                    // screen.
                    findViewById(R.id.tv_finish).setEnabled(true);
                    if (isMixBilling) {
                        actionLocked = false;
                        OrderVo addOrder = (OrderVo) data.getSerializableExtra("add_order");
                        OrderVo returnOrder = (OrderVo) data.getSerializableExtra("return_order");
                        location = (MapLocation) data.getSerializableExtra("location_key");
                        if (addOrder != null) {
                            this.addOrder = addOrder;
                            if (BooleanUtils.isFalse(this.addOrder.getIsTruckSale())) {
                                // During a mixed update, the sale order keeps the warehouse it
                                // came back with.
                                if (BooleanUtils.isFalse(mixUpdate)) {
                                    // 设置发货仓库
                                    this.addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                        }
                        if (returnOrder != null) {
                            this.returnOrder = returnOrder;
                            if (BooleanUtils.isFalse(this.returnOrder.getIsTruckSale())) {
                                // A preset warehouse on the return order keeps its returned
                                // warehouse.
                                if (StringUtils.isEmpty(presetWarehouse)) {
                                    // 设置发货仓库
                                    this.returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                        }
                        boolean isAutoPrint = data.getBooleanExtra("is_print", false);
                        boolean isSignature = data.getBooleanExtra("is_signature", false);
                        // With a signature requested, submitting waits for the signature screen
                        // (request 62). The break skips the immediate submit below.
                        if (isSignature) {
                            calculateTotal();
                            startActivityForResult(ScrawlActivity.class, 62);
                            break;
                        }
                        calculateTotal();
                        submitOrder(isAutoPrint);
                        break;
                    } else {
                        actionLocked = false;
                        OrderVo order = (OrderVo) data.getSerializableExtra("order");
                        location = (MapLocation) data.getSerializableExtra("location_key");
                        if (order != null) {
                            // The returned order replaces the current one. Non-truck-sale orders
                            // are always reset to the customer's delivery warehouse.
                            this.order = order;
                            // 设置发货仓库
                            if (BooleanUtils.isFalse(this.order.getIsTruckSale())) {
                                this.order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                            }

                            boolean isAutoPrint = data.getBooleanExtra("is_print", false);
                            boolean isSignature = data.getBooleanExtra("is_signature", false);
                            if (isSignature) {
                                startActivityForResult(ScrawlActivity.class, 62);
                                break;
                            }
                            saveOrUpdate(isAutoPrint);
                        }
                        break;
                    }
                }
                case 62: {
                    findViewById(R.id.tv_finish).setEnabled(true);
                    String imgPath = data.getStringExtra("img_path");
                    // The same signature path goes to every order present, which is then submitted
                    // without auto print whatever is_print was earlier.
                    order.setSignatureImageUrl(imgPath);
                    if (addOrder != null) {
                        addOrder.setSignatureImageUrl(imgPath);
                    }
                    if (returnOrder != null) {
                        returnOrder.setSignatureImageUrl(imgPath);
                    }
                    submitOrder(false);
                    break;
                }
                case 64:
                    //扫码结束后的回调
                    String upc = data.getStringExtra("result");
                    loadGoods(upc);
                    break;
                case 72:
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    if (orderDtl != null) {
                        if (orderDtl.getSaleQty() != null) {
                            // A zero quantity removes the line. A null quantity leaves the cart
                            // unchanged, but the adapters are still refreshed.
                            if (orderDtl.getSaleQty().doubleValue() != 0.0) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setOrderDtl(orderDtl);
                            } else {
                                //当数量为零时，将当前项移除
                                removeGoods(orderDtl);
                            }
                        }
                    }
                    cartAdapter.notifyDataSetChanged();
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                case 78:
                    handleBillingResult(data);
                    break;
                // Handled the same way as the non-mixed branch of request 61.
                case 611: {
                    actionLocked = false;
                    OrderVo order = (OrderVo) data.getSerializableExtra("order");
                    location = (MapLocation) data.getSerializableExtra("location_key");
                    if (order != null) {
                        this.order = order;
                        // 设置发货仓库
                        if (BooleanUtils.isFalse(this.order.getIsTruckSale())) {
                            this.order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                        // 自动打印标识
                        boolean isAutoPrint = data.getBooleanExtra("is_print", false);
                        // 签名打印标识
                        boolean isSignature = data.getBooleanExtra("is_signature", false);
                        //签名
                        if (isSignature) {
                            startActivityForResult(ScrawlActivity.class, 62);
                            break;
                        }
                        saveOrUpdate(isAutoPrint);
                    }
                    break;
                }
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            // 返回上次编辑的结果
            findViewById(R.id.tv_finish).setEnabled(true);
            // A cancelled child screen can still return the order as it was last edited. That
            // order is kept so those edits survive.
            actionLocked = false;
            OrderVo order;
            if ((order = (OrderVo) data.getSerializableExtra("order")) != null) {
                this.order = order;
            }
        }
        // Runs for every result, including the unmatched ones.
        mBillingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackClick(View v) {
        // Leaving with items in the billing list needs confirmation. An empty list returns the
        // order id as RESULT_OK.
        if (billings.size() > 0) {
            showConfirmDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open right drawer is closed first, and the back press goes no further.
        if (mDrawerLayout.aj(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpen = false;
        } else {
            if (billings != null && billings.size() > 0) {
                showConfirmDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("order_id", order.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackKey() {
        if (billings.size() > 0) {
            showConfirmDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private NewScreenFragmentEdit editFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down while the drawer is open can hide the keyboard. The event is always
        // passed on.
        if (drawerOpen) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (editFragment.isHideInput(v, ev)) {
                    editFragment.hideSoftInput(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private PullToRefreshSwipeMenuListView listView;
    private Customer customer;

    @Override
    public boolean isInputStatus() {
        // Counts as input state when the list is shorter than 90% of its first measured height.
        return listView.getHeight() < listHeightThreshold;
    }
    private int listHeightThreshold;
    @Override
    public boolean obtainWidgetInfo() {
        //当列表高度不为0并且阈值为0的情况下进行阈值的计算
        if (listView.getHeight() != 0 && listHeightThreshold == 0) {
            listHeightThreshold = (int) (listView.getHeight() * 0.90);
            return false;
        }
        return true;
    }

    private NewLocationUtils locationUtils;
    private MapLocation location;

    // 异步获取定位结果
    public void getLocationInformation(boolean IsGetLocation) {

        // When the flag is false, nothing starts. The result arrives asynchronously through
        // locationUtils.
        if (IsGetLocation) {
            locationUtils.start();
        }
    }

    public boolean isLocationEnabled() {
        boolean isOpen = true;
        // From API 19, location mode OFF or a missing setting counts as disabled. Earlier versions
        // count an empty allowed-providers list as disabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                    isOpen = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                isOpen = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                isOpen = false;
            }
        }
        return isOpen;
    }
    private boolean mixUpdate = false;

    private Goods.SaleMode saleMode;

    private String defaultWarehouse;
    private ShoppingCartAdapter cartAdapter;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private TextView clickedTab;
    private boolean drawerOpen;
    private String mKeyword;
    private List<Billing> billings;
    private List<String> packagePromotionGoodsIds;
    private boolean actionLocked;
}
