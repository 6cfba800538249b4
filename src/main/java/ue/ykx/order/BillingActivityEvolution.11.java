package ue.ykx.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;

/**
 * Billing screen: lists goods for the current order's customer, keeps the cart (billings) and
 * records in step with it, and applies an order-wide discount rate. orderType 2 keeps the order's
 * own truck-sale flag and warehouse, and 41 is treated as a return order.
 */
public class BillingActivityEvolution extends BaseActivity
        implements View.OnClickListener, EditListHandler.ActionControl {

    private int currentPage;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public FieldFilterParameter[] mParams;
    private String mKeyword;

    private boolean isFirst = true;
    private boolean ignoreWarehouse = false;

    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorManager;
    private TextView discountView;

    private int orderType;
    private OrderVo order;
    private Customer customer;
    private List<GoodsVo> goodsList2;
    private List<Billing> billings;
    private List<Record> records;
    private List<Record> filteredRecords;
    private ShoppingCartAdapter cartAdapter;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Goods are sorted by code, then by creation date.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
    private String deliveryWarehouse;
    /**
     * The discount rate is on a 100 scale, and 100 is the starting rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    private boolean hasSpecialGoods = false;
    private String presetWarehouse;
    private String defaultWarehouse;
    private boolean isLoadingGoods = false;


    private NumberKeyboardManager numberKeyboardManager;
    private List<GoodsStockAvailablePeriod> availablePeriods;

    private void loadCustomerDetail() {
        LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(this, order.getCustomer());
        loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            customer = result.getCustomer();
                            if (customer != null) {
                                // For orderType 2 the existing truck-sale flag and warehouse are
                                // kept. Otherwise truck sale means the user has a last warehouse.
                                if (orderType != 2) {
                                    order.setIsTruckSale(hasLastWarehouse());
                                }
                                // Truck sale takes the customer's settlement terms and the user's
                                // last warehouse. Non-truck sale takes the customer's delivery
                                // warehouse. The quantity setting code differs between the two.
                                if (isTruckSale()) {
                                    order.setSettleType(customer.getSettleType());
                                    order.setSettlement(customer.getSettlement());
                                    if (orderType != 2) {
                                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                                    }
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                                } else {
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                    if (orderType != 2) {
                                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                    }
                                }

                                setShowDeliveryWarehouse();

                            } else {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_customer_fail));
                                dismissLoading();
                                finish();
                            }
                            break;
                        default:
                            final AsyncTaskResult errorResult = result;
                            // On any other status the screen closes once the error has been
                            // handled.
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, errorResult, R.string.loading_customer_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        loadCustomerDetailAsyncTask.execute();
    }

    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goods) {
        String deliveryWarehouse = customer.getDeliveryWarehouse();
        // Warehouse priority is the default warehouse when special goods are present, then the
        // last warehouse for truck sale, then the customer's delivery warehouse.
        if (BooleanUtils.isTrue(hasSpecialGoods) && StringUtils.isNotEmpty(defaultWarehouse)) {
            deliveryWarehouse = defaultWarehouse;
        } else {
            if (isTruckSale()) {
                deliveryWarehouse = PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this);
            }
        }

        // Non-truck sale that ignores warehouses queries with a null warehouse.
        if(ignoreWarehouse && !isTruckSale()){
            deliveryWarehouse = null;
        }

        LoadGoodsStockAvailablePeriodListAsyncTask getGoodsStockAvailablePeriodListAsyncTask = new LoadGoodsStockAvailablePeriodListAsyncTask(BillingActivityEvolution.this,
                0, null, true, goods.getId(), deliveryWarehouse, null, null);
        getGoodsStockAvailablePeriodListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            if (BillingActivityEvolution.this.availablePeriods == null) {
                                BillingActivityEvolution.this.availablePeriods = new ArrayList<>();
                            }
                            availablePeriods = result.getGoodsStockAvailablePeriod();
                            // With no stock periods, one placeholder period carrying the goods'
                            // quantity is added, so distributeSaleQty always has an entry to fill.
                            if (CollectionUtils.isEmpty(availablePeriods)) {
                                GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                                goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
                                if (goods != null) {
                                    goodsStockAvailablePeriod.setQty(goods.getQty());
                                } else {
                                    goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
                                }
                                availablePeriods.add(goodsStockAvailablePeriod);
                            }
                            distributeSaleQty(billing, goods);
                            break;
                        default:
                            AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_fail);
                            break;
                    }
                }
                // Runs for every outcome, including a null result, so the loading indicator never
                // stays up.
                dismissLoading();
            }
        });
        getGoodsStockAvailablePeriodListAsyncTask.execute();
    }

    /**
     * 获取商品列表
     */
    private void loadingData(final int loadMode) {
        // Goods already supplied as goodsList2 skip the request and only close the refresh and
        // loading views.
        if (goodsList2 != null) {
            listView.onRefreshComplete();
            loadErrorManager.hide();
            dismissLoading();
        } else {
            List<String> brandIds = null;
            String lastBrand = PrincipalUtils.getLastBrand(this);
            if (StringUtils.isNotEmpty(lastBrand)) {
                brandIds = new ArrayList<>();
                // The last brand setting is a comma-separated id list, used as the brand filter.
                String[] brandIdArray = lastBrand.split(",");
                if (brandIdArray != null && brandIdArray.length > 0) {
                    for (String brandId : brandIdArray) {
                        brandIds.add(brandId);
                    }
                }
            }

            String deliveryWarehouse = order.getDeliveryWarehouse();
            LoadGoodsListAsyncTask getGoodsListAsyncTask;

            // The warehouse is overridden only when the user has a last warehouse. Return orders
            // (41) prefer the preset warehouse, and otherwise a default warehouse is written back
            // into the order.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    deliveryWarehouse = order.getDeliveryWarehouse();
                }else if(orderType == 41 && presetWarehouse != "" && StringUtils.isNotEmpty(presetWarehouse)){
                    deliveryWarehouse = presetWarehouse;
                }else if(StringUtils.isEmpty(defaultWarehouse)) {
                    deliveryWarehouse = order.getDeliveryWarehouse();
                }else{
                    order.setDeliveryWarehouse(defaultWarehouse);
                    deliveryWarehouse = order.getDeliveryWarehouse();
                }
            }

            if(ignoreWarehouse && !isTruckSale()){
                deliveryWarehouse = null;
            }

            getGoodsListAsyncTask = new LoadGoodsListAsyncTask(this, loadMode, brandIds, order.getCustomer(), deliveryWarehouse, goodsSelectType, mKeyword, isLoadingGoods, mParams, goodsOrders);

            getGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(
                    this, loadMode, goodsSelectType != GoodsSelectType.history) {
                @Override
                public void callback(List<GoodsVo> result, int currentPageCount) {
                    // Modes 0 and -1 replace the list and restart paging at page 1. Other modes
                    // append and advance the page.
                    if (loadMode == 0 || loadMode == -1) {
                        mBillingAdapter.notifyDataSetChanged(result);
                        currentPage = 1;
                    } else {
                        mBillingAdapter.addItems(result);
                        currentPage += currentPageCount;
                    }

                    // An empty history list on the first load triggers one reload with mode 0.
                    // isFirst is cleared before that async reload answers, so it cannot repeat.
                    if (CollectionUtils.isEmpty(result)
                            && goodsSelectType == GoodsSelectType.history
                            && isFirst) {
                        initOrderButton(false);
                        loadingData(0);
                    }

                    refreshStatusBar();

                    listView.onRefreshComplete();
                    if (result != null) {
                        loadErrorManager.hide();
                    }

                    dismissLoading();
                    isFirst = false;

                    // 非促销列表中去掉套餐促销商品
                    if (goodsSelectType.equals(GoodsSelectType.promotion)) {

                    } else if (CollectionUtils.isNotEmpty(result)) {
                        // Package-promotion goods are dropped from every list but the promotion
                        // list after being added to the adapter.
                        for (GoodsVo vo : result) {
                            if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                                mBillingAdapter.removeItem(vo);
                            }
                        }
                    }

                }

                @Override
                public void loadError(String message) {
                    loadErrorManager.show(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            // Retry always restarts from mode 0, not the mode that failed.
                            loadingData(0);
                        }
                    });
                }
            });
            getGoodsListAsyncTask.execute();
        }

    }

    private void handleBillingResult(Intent data) {
        showLoading();
        Billing b = (Billing) data.getSerializableExtra("billing");
        int i = 0;
        // A missing billing, or one with no data, leaves the cart unchanged, but the lists and
        // totals are still refreshed.
        if (b != null && b.haveData()) {
            // i ends at the index of the matching billing, because break skips the increment. With
            // no match it equals the list size, so the new billing is appended. A match is
            // replaced in place, keeping cart order.
            for (Iterator<Billing> it = billings.iterator(); it.hasNext(); i++) {
                Billing billing = it.next();
                if (StringUtils.equals(billing.getGoodsId(), b.getGoodsId())
                        && billing.getCommonType() == b.getCommonType()) {
                    it.remove();
                    break;
                }
            }
            billings.add(i, b);
        }

        mBillingAdapter.notifyDataSetChanged();
        cartAdapter.notifyDataSetChanged(billings);

        calculateTotal();

        dismissLoading();
    }

    private void distributeOrderDetails(List<OrderDtlVo> orderDtls) {
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(orderDtls)) {
                    // Fresh lists per billing. A billing with no matching detail keeps whatever
                    // lists it had, because the setters run only on a match.
                    List<OrderDtlVo> orderDtl_big = new ArrayList<>();
                    List<OrderDtlVo> orderDtl_center = new ArrayList<>();
                    List<OrderDtlVo> orderDtl_small = new ArrayList<>();
                    List<OrderDtlVo> gift_big = new ArrayList<>();
                    List<OrderDtlVo> gift_center = new ArrayList<>();
                    List<OrderDtlVo> gift_small = new ArrayList<>();


                    // Only details with a production date and no package promotion are taken, and
                    // only those for this billing's goods.
                    for (OrderDtlVo od : orderDtls) {
                        if (StringUtils.isNotEmpty(od.getProductionDate()) && StringUtils.isEmpty(od.getPackagePromotion()) && billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(od.getGoods())) {
                            if (BooleanUtils.isTrue(od.getIsGift())) {
                                // A detail goes in the big list when its sale unit is the large
                                // unit in bulk, entire or three-unit mode. It goes in the center
                                // list when the sale unit is the middle unit in three-unit mode.
                                // Anything else goes in the small list.
                                if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit())
                                        && od.getSaleMode() != null
                                        && (od.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.entireSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    gift_big.add(od);
                                } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit())
                                        && od.getSaleMode() != null
                                        && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    gift_center.add(od);
                                } else {
                                    gift_small.add(od);
                                }
                                billing.setGiftBig(gift_big);
                                billing.setGiftCenter(gift_center);
                                billing.setGiftSmall(gift_small);
                            } else {
                                if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit())
                                        && od.getSaleMode() != null
                                        && (od.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.entireSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    orderDtl_big.add(od);
                                } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit())
                                        && od.getSaleMode() != null
                                        && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    orderDtl_center.add(od);
                                } else {
                                    orderDtl_small.add(od);
                                }
                                billing.setOrderDtlBig(orderDtl_big);
                                billing.setOrderDtlCenter(orderDtl_center);
                                billing.setOrderDtlSmall(orderDtl_small);
                            }
                        }
                    }
                }
            }
        }
    }

    private void showConfirmDialog() {
        int resId = R.string.dialog_pending_order_message;
        // Return orders (41) show the return wording instead of the pending-order one.
        if (orderType == 41) {
            resId = R.string.dialog_return_order_message;
        }
        new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(resId).setCancelable(true)
                .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Yes hands the order id back with RESULT_OK and closes the screen, and
                        // deny only dismisses the dialog.
                        Intent intent = new Intent();
                        intent.putExtra("order_id", order.getId());
                        BillingActivityEvolution.this.setResult(Activity.RESULT_OK, intent);
                        BillingActivityEvolution.this.finish();
                    }
                }).setNegativeButton(R.string.deny, null).create().show();
    }

    /**
     * True when the user has a stored last warehouse, which stands for truck sale here.
     */
    private boolean hasLastWarehouse() {
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
    }

    private void filterRecords() {
        // filteredRecords holds the full, unfiltered snapshot while a keyword is active, and
        // records is filtered in place from it. The snapshot is taken only on the first filter, so
        // a changed keyword still filters the full set. contains() is case-sensitive.
        if (StringUtils.isNotEmpty(mKeyword)) {
            if (filteredRecords == null) {
                filteredRecords = new ArrayList<>();
                filteredRecords.addAll(records);
            }
            records.clear();
            for (Record r : filteredRecords) {
                if (r != null && r.getGoodsName() != null && r.getGoodsName().contains(mKeyword)) {
                    records.add(r);
                }
            }
        } else {
            // Clearing the keyword restores the snapshot and drops it, so the next filter takes a
            // new one.
            if (filteredRecords != null) {
                records.clear();
                records.addAll(filteredRecords);
                filteredRecords = null;
            }
        }

        refreshRecordAdapter();
    }

    private void showDiscountKeyboard() {
        // Seeds the keyboard with the rate currently shown, so it opens on the last accepted
        // value.
        defaultDiscountRate = NumberUtils.toBigDecimal(discountView.getText().toString());

        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null,
                new NumberKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String value, String otherValue) {
                        boolean result = false;
                        // An empty entry is accepted without touching the rate or any billing.
                        if (StringUtils.isEmpty(value)) {
                            result = true;
                        } else if (NumberUtils.toBigDecimal(value).compareTo(BigDecimal.ONE) == 0
                                || (NumberUtils.toBigDecimal(value).compareTo(BigDecimal.ONE) == 1
                                && NumberUtils.toBigDecimal(value).compareTo(new BigDecimal(200)) == -1)
                                || NumberUtils.toBigDecimal(value).compareTo(new BigDecimal(200)) == 0) {
                            discountView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(value)));
                            defaultDiscountRate = NumberUtils.toBigDecimal(value);
                            // Billings whose detail is flagged as having its own discount rate
                            // keep it. The big-unit detail is checked first, and the small one
                            // only when there is no big one.
                            for (Billing b : billings) {
                                if (b != null) {
                                    if (b.getOrderDtlBig() != null) {
                                        if (b.getOrderDtlBig().getIsUpateDiscountRate() == null
                                                || b.getOrderDtlBig().getIsUpateDiscountRate() == false) {
                                            b.setDiscountRate(defaultDiscountRate);
                                        }
                                    } else if (b.getOrderDtlSmall() != null) {
                                        if (b.getOrderDtlSmall().getIsUpateDiscountRate() == null
                                                || b.getOrderDtlSmall().getIsUpateDiscountRate() == false) {
                                            b.setDiscountRate(defaultDiscountRate);
                                        }
                                    }
                                }
                            }
                            mBillingAdapter.notifyDataSetChanged();
                            calculateTotal();
                            result = true;
                        } else {
                            ToastUtils.showLong(R.string.discount_tips_two);
                        }
                        return result;
                    }
                });
    }
}
