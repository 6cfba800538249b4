package ue.ykx.order;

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
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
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
import ue.ykx.util.ShoppingCartManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;

/**
 * Billing screen for one order: loads the customer, decides truck sale and delivery warehouse,
 * lists goods, and keeps the cart, discount and submission checks in step.
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private LoadErrorViewManager loadErrorViewManager;
    private OrderVo order;
    private List<Billing> billings;
    private List<GoodsStockAvailablePeriod> stockAvailablePeriods;
    private ShoppingCartManager shoppingCartManager;
    private PullToRefreshSwipeMenuListView listView;
    private TextView amountTextView;
    private String alternateWarehouse;
    private List<Record> records;
    private List<Record> allRecords;
    private List<GoodsVo> goodsList3;
    private TextView discountRateView;
    private String fixedWarehouse;
    private ShoppingCartAdapter shoppingCartAdapter;
    private int orderType;
    private int currentPage;
    private NumberKeyboardManager numberKeyboardManager;
    private Customer customer;
    private String deliveryWarehouse;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private String mKeyword;
    public FieldFilterParameter[] mParams;
    //是否首次载入商品列表
    private boolean isFirst = true;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Goods load ordered by code, then by creation date.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean canOrderAllStock = false;
    /**
     * The whole-order discount rate starts at 100 until the keyboard accepts a new one.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean scanMode = false;
    private int entryMode = 0;

    /**
     * 检查今天是否已交账，未交账时继续提交
     */
    private void checkHandOverAccounts() {
        showLoading(R.string.ready_submit);
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(this, 0, PrincipalUtils.getId(this), null, null, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            List<HandOverAccounts> handOverAccounts = result.getHandOverAccounts();
                            // Only the first record is checked. A last hand-over date still ahead
                            // of now blocks submission.
                            if (CollectionUtils.isNotEmpty(handOverAccounts) && handOverAccounts.get(0).getLastHandOverDate() != null &&
                                    DateUtils.now().before(handOverAccounts.get(0).getLastHandOverDate())) {
                                ToastUtils.showLong("您今天已经交过账了，无法再继续提交订单，如需继续提交订单，请联系后勤人员取消交账。");
                                // The finish button is turned back on so the user can try again
                                // once the hand-over is cancelled.
                                findViewById(R.id.tv_finish).setEnabled(true);
                            } else {
                                validateBillingPrices();
                            }
                            break;
                        // Any other status, or a null result below, does not block, and price
                        // validation continues.
                        default:
                            validateBillingPrices();
                            break;
                    }
                } else {
                    validateBillingPrices();
                }
                // This runs after every branch, so loading closes whether or not validation ran.
                dismissLoading();
            }
        });
        loadHandOverAccountsListAsyncTask.execute();
    }

    /**
     * 界面标题
     */
    private void updateTitle() {
        // Return orders hide the amount view. A null type gets the plain billing title.
        if (order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            setTitle(R.string.billing_return, order.getCustomerName());
            amountTextView.setVisibility(View.GONE);
        } else if (order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
            setTitle(R.string.owe_goods_order, order.getCustomerName());
        } else {
            setTitle(R.string.billing, order.getCustomerName());
        }
    }

    /**
     * 是否车销
     */
    private boolean isTruckSale() {
        return BooleanUtils.isTrue(order.getIsTruckSale());
    }

    /**
     * 载入客户
     */
    private void loadCustomer() {
        LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(this, order.getCustomer());
        loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            customer = result.getCustomer();
                            if (customer != null) {
                                // Type 2 keeps whatever truck-sale flag the order already has.
                                // Otherwise, entry mode 1, or type 41 with an alternate warehouse,
                                // keeps the current flag. Any other case makes it a truck sale
                                // exactly when a last warehouse is remembered.
                                if (orderType != 2) {
                                    if (entryMode == 1) {
                                        order.setIsTruckSale(order.getIsTruckSale());
                                    } else if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                                        order.setIsTruckSale(order.getIsTruckSale());
                                    } else {
                                        order.setIsTruckSale(hasLastWarehouse());
                                    }
                                }
                                // Truck sales take settle type and settlement from the customer.
                                // Outside entry mode 1 and type 41, they ship from the last used
                                // warehouse.
                                if (isTruckSale()) {
                                    order.setSettleType(customer.getSettleType());
                                    order.setSettlement(customer.getSettlement());
                                    if (orderType != 2) {
                                        if (entryMode == 1) {
                                            order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                        } else if (orderType == 41) {
                                            order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                        } else {
                                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                                        }
                                    }
                                    // The quantity setting depends on the truck-sale flag, so the
                                    // flag must be settled above first.
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                                } else {
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                    if (orderType == 41) {
                                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                    } else if (orderType != 2) {
                                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                    }
                                }
                                setShowDeliveryWarehouse();
                            } else {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_customer_fail));
                                dismissLoading();
                                finish();
                            }
                            break;
                        default:
                            // A non-zero status closes the screen through the error callback.
                            AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String s) {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_customer_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        loadCustomerDetailAsyncTask.execute();
    }

    /**
     * Loads the stock batches of one goods item and allocates the billing across them by
     * production date.
     */
    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goodsVo) {
        // The customer must already be loaded. Its delivery warehouse is the default when neither
        // scan mode nor truck sale applies.
        String deliveryWarehouse = customer.getDeliveryWarehouse();
        if (BooleanUtils.isTrue(scanMode) && StringUtils.isNotEmpty(fixedWarehouse)) {
            deliveryWarehouse = fixedWarehouse;
        } else if (isTruckSale()) {
            deliveryWarehouse = PrincipalUtils.getLastWarehouse(this);
        }
        // This check comes last, so it overrides both the scan-mode fixed warehouse and the
        // truck-sale last warehouse.
        if (canOrderAllStock && !isTruckSale()) {
            deliveryWarehouse= null;
        }
        LoadGoodsStockAvailablePeriodListAsyncTask loadGoodsStockAvailablePeriodListAsyncTask = new LoadGoodsStockAvailablePeriodListAsyncTask(BillingActivity.this, 0, null, true, goodsVo.getId(), deliveryWarehouse, null, null);
        loadGoodsStockAvailablePeriodListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            if (stockAvailablePeriods == null) {
                                stockAvailablePeriods = new ArrayList<>();
                            }
                            stockAvailablePeriods = result.getGoodsStockAvailablePeriod();
                            if (CollectionUtils.isEmpty(stockAvailablePeriods)) {
                                //没有库存批次时，添加一行不带生产日期的数据
                                GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                                goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
                                if (goodsVo != null) {
                                    goodsStockAvailablePeriod.setQty(goodsVo.getQty());
                                } else {
                                    goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
                                }
                                stockAvailablePeriods.add(goodsStockAvailablePeriod);
                            }
                            // Allocation runs only on status 0, so a failed lookup never
                            // reallocates the billing.
                            allocateByProductionDate(billing, goodsVo);
                            break;
                        default:
                            AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_fail);
                            break;
                    }
                }
                // Loading is dismissed on every outcome, including a null result.
                dismissLoading();
            }
        });
        loadGoodsStockAvailablePeriodListAsyncTask.execute();
    }

    /**
     * 载入商品列表
     */
    private void loadingData(final int aid) {
        // When goodsList3 is already set, no request is made and only the refresh and error views
        // are settled.
        if (goodsList3 != null) {
            listView.onRefreshComplete();
            loadErrorViewManager.hide();
            dismissLoading();
        } else {
            String brandIds = PrincipalUtils.getLastBrand(this);
            List<String> mBrands = null;
            if (StringUtils.isNotEmpty(brandIds)) {
                mBrands = new ArrayList<>();
                // Last brands are kept as one comma-separated string, e.g. "a,b" gives two brand
                // filters. With no stored brands, mBrands stays null.
                String[] bids = brandIds.split(",");
                if (bids != null && bids.length > 0) {
                    for (String o : bids) {
                        mBrands.add(o);
                    }
                }
            }
            String deliveryWarehouse = order.getDeliveryWarehouse();
            // Ordering all stock lifts the warehouse restriction, but only for non-truck sales.
            if (canOrderAllStock && !isTruckSale()) {
                deliveryWarehouse = null;
            }
            LoadGoodsListAsyncTask loadCommonGoodsListAsyncTask = new LoadGoodsListAsyncTask(BillingActivity.this, aid, mBrands, order.getCustomer(), deliveryWarehouse, goodsSelectType, mKeyword, false, mParams, goodsOrders);
            loadCommonGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(BillingActivity.this, aid, goodsSelectType != GoodsSelectType.history) {
                @Override
                public void callback(List<GoodsVo> data, int loadCount) {
                    // aid 0 or -1 replaces the list and resets the page to 1. Any other aid
                    // appends, e.g. page 1 plus a loadCount of 1 gives page 2.
                    if (aid == 0 || aid == -1) {
                        mBillingAdapter.notifyDataSetChanged(data);
                        currentPage = 1;
                    } else {
                        mBillingAdapter.addItems(data);
                        currentPage = currentPage + loadCount;
                    }
                    // isFirst is cleared below before the reload's callback can run, so an empty
                    // first history page falls back to a fresh load only once.
                    if (CollectionUtils.isEmpty(data) && goodsSelectType == GoodsSelectType.history && isFirst) {
                        initOrderButton(false);
                        loadingData(0);
                    }
                    refreshStatusBar();
                    listView.onRefreshComplete();
                    if (data != null) {
                        loadErrorViewManager.hide();
                    }
                    dismissLoading();
                    isFirst = false;

                    //不是促销活动页面时，删除载入的带有组合促销的商品
                    if (!goodsSelectType.equals(GoodsSelectType.promotion) && CollectionUtils.isNotEmpty(data)) {
                        // These items are already in the adapter at this point, so they are taken
                        // out of the adapter rather than out of data.
                        for (GoodsVo g : data) {
                            if (g != null && StringUtils.isNotEmpty(g.getPackagePromotion())) {
                                mBillingAdapter.removeItem(g);
                            }
                        }
                    }
                }

                @Override
                public void loadError(String message) {
                    loadErrorViewManager.show(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 重新载入按钮点击
                            showLoading();
                            loadingData(0);
                        }
                    });
                }
            });
            loadCommonGoodsListAsyncTask.execute();
        }
    }

    /**
     * 用返回的开单数据更新购物车
     */
    private void updateBillingFromIntent(Intent data) {
        showLoading();
        Billing billing = (Billing) data.getSerializableExtra("billing");
        // A billing with no data is ignored, yet the lists and total are still refreshed below.
        if (billing != null && billing.haveData()) {
            int position = -1;
            // Any existing entry for the same goods is removed, so the returned billing replaces
            // it instead of being added twice.
            for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); ) {
                Billing bm = iterator.next();
                if (StringUtils.equals(bm.getGoodsId(), billing.getGoodsId())) {
                    iterator.remove();
                }
                position++;
            }
            if (position < 0) {
                position = 0;
            }
            billings.add(position, billing);
        }
        mBillingAdapter.notifyDataSetChanged();
        shoppingCartAdapter.notifyDataSetChanged(billings);
        calculateTotal();
        dismissLoading();
        if (shoppingCartManager != null) {
        }
    }

    /**
     * 按销售单位把订单明细分配到各开单项
     */
    private void splitOrderDtls(List<OrderDtlVo> dtls) {
        // Each billing collects only details for its own goods that carry a production date and
        // are not part of a package promotion.
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(dtls)) {
                    // Lists are created fresh for each billing, so details never pass from one
                    // goods item to another.
                    List<OrderDtlVo> bigList = new ArrayList<>();
                    List<OrderDtlVo> centerList = new ArrayList<>();
                    List<OrderDtlVo> smallList = new ArrayList<>();
                    List<OrderDtlVo> giftBigList = new ArrayList<>();
                    List<OrderDtlVo> giftCenterList = new ArrayList<>();
                    List<OrderDtlVo> giftSmallList = new ArrayList<>();
                    for (OrderDtlVo dtl : dtls) {
                        if (StringUtils.isNotEmpty(dtl.getProductionDate()) && StringUtils.isEmpty(dtl.getPackagePromotion())) {
                            if (billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(dtl.getGoods())) {
                                if (BooleanUtils.isTrue(dtl.getIsGift())) {
                                    // A detail counts as big when its sale unit equals luUnit
                                    // under bulk, entire or three-unit mode. It counts as center
                                    // when the unit equals midUnit under three-unit mode, and as
                                    // small otherwise, including when the sale mode is null.
                                    if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit())
                                            && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || dtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                            || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                        giftBigList.add(dtl);
                                    } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit())
                                            && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        giftCenterList.add(dtl);
                                    } else {
                                        giftSmallList.add(dtl);
                                    }
                                    // The same list objects are set again after each add, so the
                                    // billing ends up holding every match. A billing with no
                                    // matching detail keeps its earlier lists.
                                    billing.setGiftBig(giftBigList);
                                    billing.setGiftCenter(giftCenterList);
                                    billing.setGiftSmall(giftSmallList);
                                } else {
                                    if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit())
                                            && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || dtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                            || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                        bigList.add(dtl);
                                    } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit())
                                            && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        centerList.add(dtl);
                                    } else {
                                        smallList.add(dtl);
                                    }
                                    billing.setOrderDtlBig(bigList);
                                    billing.setOrderDtlCenter(centerList);
                                    billing.setOrderDtlSmall(smallList);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void showConfirmDialog() {
        // Type 41 shows the return-order message, and any other type shows the pending-order one.
        int content = orderType == 41 ? R.string.dialog_return_order_message : R.string.dialog_pending_order_message;
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(content).setCancelable(true).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The caller gets the order id back with RESULT_OK. Choosing deny only closes the
                // dialog.
                intent.putExtra("order_id", order.getId());
                BillingActivity.this.setResult(RESULT_OK, intent);
                BillingActivity.this.finish();
            }
        }).setNegativeButton(R.string.deny, null).create();
        dialog.show();
    }

    /**
     * 是否有上个送货仓库
     */
    private boolean hasLastWarehouse() {
        String lastWarehouse = PrincipalUtils.getLastWarehouse(this);
        if (StringUtils.isNotEmpty(lastWarehouse)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 过滤记录列表
     */
    private void filterRecords() {
        // The first keyword copies the full list into allRecords, and later keywords filter from
        // that copy, so widening a keyword brings rows back. Matching is case-sensitive and skips
        // records with null names.
        if (StringUtils.isNotEmpty(mKeyword)) {
            if (allRecords == null) {
                allRecords = new ArrayList<>();
                allRecords.addAll(records);
            }

            records.clear();
            for (Record r : allRecords) {
                if (r != null && r.getGoodsName() != null && r.getGoodsName().contains(mKeyword)) {
                    records.add(r);
                }
            }
        } else if (allRecords != null) {
            records.clear();
            records.addAll(allRecords);
            allRecords = null;
        }

        refreshRecordAdapter();
    }

    /**
     * 显示折扣键盘
     */
    private void showDiscountKeyboard() {
        // The keyboard is seeded with the rate currently shown, so the last accepted value is the
        // starting point.
        defaultDiscountRate = NumberUtils.toBigDecimal(discountRateView.getText().toString());
        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String text, String text2) {
                boolean result = false;
                if (StringUtils.isEmpty(text)) {
                    result = true;
                } else if (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 0 || (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 1 && NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == -1) || NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == 0) {
                    discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(text)));
                    defaultDiscountRate = NumberUtils.toBigDecimal(text);
                    for (Billing billing : billings) {
                        if (billing != null) {
                            // The big-unit detail decides when it is present, and the small
                            // detail's flag is read only when there is no big detail. A billing
                            // with neither detail keeps its own rate.
                            if (billing.getOrderDtlBig() != null) {
                                //单品折扣未被修改过时才使用整单折扣
                                if ((billing.getOrderDtlBig().getIsUpateDiscountRate() == null) || (billing.getOrderDtlBig().getIsUpateDiscountRate() != null && billing.getOrderDtlBig().getIsUpateDiscountRate() == false)) {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                            } else if (billing.getOrderDtlSmall() != null) {
                                //单品折扣未被修改过时才使用整单折扣
                                if ((billing.getOrderDtlSmall().getIsUpateDiscountRate() == null) || (billing.getOrderDtlSmall().getIsUpateDiscountRate() != null && billing.getOrderDtlSmall().getIsUpateDiscountRate() == false)) {
                                    billing.setDiscountRate(defaultDiscountRate);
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
