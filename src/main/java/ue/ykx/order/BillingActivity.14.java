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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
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
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ShoppingCartManager;
import ue.ykx.util.ToastUtils;

/**
 * 开单界面
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private OrderVo order;// 订单
    private List<Billing> billings;// 订单明细
    private ShoppingCartManager shoppingCartManager;
    private boolean fieldsLocked;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private ShoppingCartAdapter shoppingCartAdapter;
    private List<Record> records;
    private TextView amountTextView;
    private NewScreenFragmentEdit editScreenFragment;
    private TextView headerText;
    private Customer customer;
    private int orderType;
    private Goods.SaleMode saleMode;// 销售模式
    private LoadErrorViewManager loadErrorViewManager;
    private String deliveryWarehouse; //送货仓库名称
    private List<String> billingIds;
    public DrawerLayout mDrawerLayout;
    private TextView selectedTab;
    private PullToRefreshSwipeMenuListView listView;
    private List<String> packagePromotionGoodsIds;
    private boolean allowNegativeInventory;
    private boolean allowSaleNegativeInventory;
    private boolean recordMode;
    private boolean billingReturn = false;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private String currentWarehouse;
    private String alternateWarehouse;
    private ArrayList<SelectorObject> selectorObjects;
    private NewLocationUtils locationUtils;
    private MapLocation mapLocation;
    private List<Record> allRecords;  //搜索时保留的全部库存记录
    private String mKeyword;
    private Boolean flagChecked = false;
    private boolean showRate;
    private boolean cartMode = false;
    private boolean cartEditable;
    private int inputHeightThreshold;

    /**
     * Runs the cart setup only on the first call. Later calls only re-apply the row visibility
     * below. The rate row is hidden and the total row shown while in cart mode.
     */
    private void startCart(int position) {
        if (!cartMode) {
            showCancelableLoading(R.string.common_loading);
            billingIds = new ArrayList<>();
            packagePromotionGoodsIds = new ArrayList<>();
            fieldsLocked = false;
            // The manager is created at most once per activity. The flags and quantities passed
            // here are the values they had at the first entry into cart mode.
            if (shoppingCartManager == null) {
                shoppingCartManager = new ShoppingCartManager(BillingActivity.this, order.getCustomer(), isTruckSale(), billingReturn,
                        allowNegativeInventory, allowSaleNegativeInventory, orderGoodsQtys);
            }

            billingIds = getGoodsIds(billings);
            packagePromotionGoodsIds = getPromotionGoodsIds(billings);
            // If any package-promotion goods are present, only the promotion load runs, and the
            // plain billing ids are not loaded by this call.
            if (packagePromotionGoodsIds != null && packagePromotionGoodsIds.size() > 0) {
                loadPromotionGoods(packagePromotionGoodsIds, null);
            } else {
                loadGoods(billingIds, null);
            }
            // Set before the visibility checks below, so the first call already shows the cart
            // layout.
            cartMode = true;
            setUnselectedTab(selectedTab);
            updateCartIcon();
        }
        if (showRate) {
            if (cartMode) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }

        if (cartMode) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    // 不打印时，直接保存单据
    private void temporaryOrder(boolean isPrint) {
        // Only non-truck sales pick a warehouse here. BooleanUtils.isFalse treats null as not
        // false, so a null truck-sale flag keeps the order's current warehouse.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(deliveryWarehouse)) {
                    // For type 41, a non-empty alternate warehouse takes priority over every other
                    // source. With no delivery warehouse chosen, the customer's warehouse is used,
                    // so customer must be loaded by now.
                    if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != null) {
                        order.setDeliveryWarehouse(alternateWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                        order.setDeliveryWarehouse(alternateWarehouse);
                    } else {
                        order.setDeliveryWarehouse(deliveryWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                    order.setDeliveryWarehouse(alternateWarehouse);
                } else {
                    order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                }
            }
        }
        // A temporary save always records zero received money, whatever was entered before.
        order.setReceiptMoney(BigDecimal.ZERO);
        List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> orderStockDtls = OrderUtils.getRecordParameter(records);
        SaveOrderAsyncTask saveOrderAsyncTask = new SaveOrderAsyncTask(this, order, orderDtls, orderStockDtls, mapLocation, null, false, true, flagChecked);
        saveOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(order.getId(), false, true, true, isPrint));
        saveOrderAsyncTask.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * 重写dispatchTouchEvent，判断并隐藏输入法
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (cartEditable) {
            // Only handled on ACTION_DOWN while the cart is editable, so editScreenFragment must
            // exist whenever cartEditable is true.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (editScreenFragment.isHideInput(v, ev)) {
                    editScreenFragment.hideSoftInput(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 记录列表初始高度的90%，作为判断输入状态的阈值
    @Override
    public boolean obtainWidgetInfo() {
        boolean flag = false;
        if (listView.getHeight() != 0 && inputHeightThreshold == 0) {
            inputHeightThreshold = (int) (listView.getHeight() * 0.9);
            flag = false;
        } else flag = true;

        return flag;
    }

    /**
     * 是否处于输入状态（即列表的高度小于其初始高度的90%）
     *
     * @return
     */
    @Override
    public boolean isInputStatus() {
        // Until a threshold is recorded it is 0, and no height is below 0, so this reports false.
        if (listView.getHeight() < inputHeightThreshold) {
            return true;
        } else
            return false;
    }

    /*** 导航键的点击事件*/
    @Override
    public void onBackClick(View v) {
        // Requires billings to be non-null. With no lines, the screen closes without asking and
        // returns the order id.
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
        if (mDrawerLayout.aj(Gravity.RIGHT)) {
            // Back first closes the right-hand drawer and ends cart editing, so touches stop
            // hiding the keyboard. The screen stays open.
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            cartEditable = false;
        } else if (null != billings && billings.size() > 0) {
            // With billing lines present, leaving needs confirmation. With none, the order id is
            // returned and the screen finishes.
            showConfirmDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, intent);
            finish();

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 is handled whatever the result and data. On success the billings go through
        // the application object, not the intent. On failure the order is broadcast as finished
        // and the screen closes.
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("serializable", order);
                YkxApplication app = (YkxApplication) getApplication();
                app.setBillingsList(billings);
                finishWithResult(intent, true, false);
            } else {
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 59:
                    updateBillingFromIntent(data);
                    break;
                case 61: { // 完成订单的跳转
                    findViewById(R.id.tv_finish).setEnabled(true);
                    fieldsLocked = false;
                    OrderVo resultOrder;
                    // Which extra holds the returned order depends on this preference and, when it
                    // is off, on whether the order is a return order.
                    if (SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)) {
                        resultOrder = (OrderVo) data.getSerializableExtra("order");
                    } else {
                        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
                            resultOrder = (OrderVo) data.getSerializableExtra("return_order");
                        } else {
                            resultOrder = (OrderVo) data.getSerializableExtra("add_order");
                        }
                    }
                    // Overwritten on every return, so a missing extra clears the location.
                    mapLocation = (MapLocation) data.getSerializableExtra("location_key");
                    // A null returned order leaves the current order in place and saves nothing,
                    // but the finish button and fields stay unlocked.
                    if (resultOrder != null) {   //返回本页面的数据不为空
                        order = resultOrder;
                        boolean isPrint = data.getBooleanExtra("is_print", false);
                        boolean isSignature = data.getBooleanExtra("is_signature", false); // 是否需要电子签名
                        // Signing defers the save to request 62. There the order is always
                        // submitted without printing.
                        if (isSignature) { // 进入签名界面
                            startActivityForResult(ScrawlActivity.class, 62);
                        } else { // 进行数据的保存、打印等
                            submitOrder(isPrint);
                        }
                    }
                    break;
                }
                case 62: { // 电子手签
                    findViewById(R.id.tv_finish).setEnabled(true);
                    String file = data.getStringExtra("img_path");
                    order.setSignatureImageUrl(file);
                    submitOrder(false);// 签字后不打印
                    break;
                }
                case 60://获取库存
                    try {
                        // A non-list extra throws here. The error is only logged and the current
                        // records stay unchanged.
                        List<Record> records = (List<Record>) data.getSerializableExtra("records");
                        if (records != null && records.size() > 0) {
                            this.records = records;
                            if (recordMode) {
                                // With an active search keyword, the full record set is replaced
                                // and the filter is applied again, so the visible list stays
                                // filtered.
                                if (StringUtils.isNotEmpty(mKeyword) && allRecords != null) {
                                    allRecords.clear();
                                    allRecords.addAll(records);
                                    filterRecords();
                                } else {
                                    refreshRecordAdapter();
                                }
                            } else {
                                this.records = records;
                                if (this.records.size() > 0) {
                                    enterSearchMode();
                                }
                            }

                        } else {
                            // An empty or missing list leaves record mode, clears the current
                            // records (this.records must be non-null) and greys the amount tab.
                            // Search mode is left only if that tab is the selected one.
                            recordMode = false;
                            this.records.clear();
                            amountTextView.setBackgroundResource(R.drawable.btn_select_goods_off);
                            amountTextView.setTextColor(getResources().getColor(R.color.common_gray_text));
                            if (amountTextView.equals(selectedTab)) {
                                exitSearchMode();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 144: //选择仓库
                    currentWarehouse = data.getStringExtra("name");
                    if (isTruckSale()) {
                        headerText.setText(getString(R.string.truck_sale_order) + "("
                                + ObjectUtils.toString(currentWarehouse) + ")");
                    } else {
                        headerText.setText(getString(R.string.visit_sale_order) + "("
                                + ObjectUtils.toString(currentWarehouse) + ")");
                    }
                    break;
                case 64: {
                    loadGoodsByBarcode(data.getStringExtra("result"));
                    break;
                }
                case 58: { //商品详情
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo gift = (OrderDtlVo) data.getSerializableExtra("gift");
                    Goods.SaleMode saleMode;
                    // The gift is handled before the main line. A quantity of zero removes the
                    // entry instead of setting it, and a null quantity is ignored. saleMode
                    // changes only when the extra is present.
                    if (gift != null && null != gift.getSaleQty()) {
                        if (gift.getSaleQty().doubleValue() != 0) {
                            saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setGift(gift);
                        } else {
                            removeBillingGift(gift);
                        }
                    }

                    if (orderDtl != null && null != orderDtl.getSaleQty()) {
                        if (orderDtl.getSaleQty().doubleValue() != 0) {
                            saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(orderDtl);
                        } else {
                            removeGoods(orderDtl);
                        }
                    }
                    if (shoppingCartManager != null) {
                    }
                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case 72: {
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    // Same rule as request 58 without a gift: zero quantity removes the goods,
                    // non-zero sets the line.
                    if (orderDtl != null && null != orderDtl.getSaleQty()) {
                        if (orderDtl.getSaleQty().doubleValue() != 0) {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(orderDtl);
                        } else {
                            removeGoods(orderDtl);
                        }
                    }
                    if (shoppingCartManager != null) {
                    }
                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case 78: {
                    updateBillingFromIntent(data);
                    break;
                }
                case 10:   //选择蓝牙回调
                    connectAndPrint(data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS));
                    break;
                default: {
                    break;
                }
            }
        } else if (RESULT_CANCELED == resultCode && data != null) {
            // A cancelled child screen unlocks the finish button and fields, and takes back its
            // edited order when one is returned.
            findViewById(R.id.tv_finish).setEnabled(true);
            fieldsLocked = false;
            OrderVo order = (OrderVo) data.getSerializableExtra("order");
            if (order != null) {
                this.order = order;
            }
        }
        // Runs after every result, including requests that were not handled.
        mBillingAdapter.notifyDataSetChanged();
    }

    /*** 加载车销仓库*/
    public void loadCarSalesWarehouse() {
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case 0:
                        List<String> warehoueList = result.getWarehouses();
                        // On success the selector list is rebuilt from scratch, even when no
                        // warehouses come back. On failure the previous list is kept.
                        selectorObjects = new ArrayList<>();
                        if (CollectionUtils.isNotEmpty(warehoueList)) {
                            int length = warehoueList.size();
                            for (int i = 0; i < length; i++) {
                                SelectorObject baseObject = new SelectorObject();
                                baseObject.setName(warehoueList.get(i));
                                selectorObjects.add(baseObject);
                            }
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /*** 获取定位信息*/
    public void getLocationInformation(boolean isOnlySearchService) {
        if (isOnlySearchService) {
            locationUtils.start();
        }
    }

    /**
     * 判断是否开启了GPS或网络定位开关
     */
    public boolean isLocationEnabled() {

        boolean isOpen = true;

        // From API 19 the location mode is read, and a missing setting counts as off. Older
        // versions count an empty provider list as off.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                isOpen = false;
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                isOpen = false;
            }

        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                isOpen = false;
            }
        }
        return isOpen;
    }

    /*** 加载客户信息*/
    public void loadCustomerDetails() {
        // Needs a loaded customer with an id.
        LoadCustomerDetailAsyncTask asyncTask = new LoadCustomerDetailAsyncTask(this, customer.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            private void showLoadError(String string) {
                loadErrorViewManager.show(string, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows loading again and repeats the whole request with the same
                        // callback logic.
                        showLoading();
                        loadCustomerDetails();
                    }
                });
            }

            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            // On success the order's delivery warehouse is reset to the
                            // customer's, replacing any warehouse set earlier.
                            customer = result.getCustomer();
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String string) {
                                    showLoadError(string);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the error view and also a long toast with the same
                    // message.
                    showLoadError(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result,
                            R.string.loading_fail));
                }
                // Loading is dismissed on every path, including errors.
                dismissLoading();
            }

        });
        asyncTask.execute();
        showLoading();
    }
}
