package ue.ykx.order;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;

/**
 * Billing screen that keeps a cart of Billing entries. commonType 1 lines go to addOrder and 41
 * lines to returnOrder; order is used when isMixBilling is false.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private String defaultWarehouse;
    private String presetWarehouse;
    private Customer customer;
    private OrderVo order;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private int mBillingType;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean isShowPrice;
    private boolean isScanning;
    private List<Billing> billings;
    private boolean isLocked;
    private LoadErrorViewManager loadErrorManager;
    private TextView discountView;
    private MapLocation location;

    /*Get goods*/
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private boolean isDirty = false;
    private boolean creditCheckEnabled = false;
    private boolean isBarcodeOn = false;
    private boolean confirmPriceLimit = false;
    private boolean isMixBilling = false;
    private String sourceTag = "from_screening";
    private String approveOrderModifiedPriceControl;
    private String approveOrderUnnormalPriceControl;
    private String approveOrderGiftControl;
    private boolean allowNegativeInventory;
    private boolean allowOverSaleQty;
    private String creditCheckFlag;
    private boolean allowGetLocation = false;

    private List<String> billingIdList;

    private List<Record> records;
    private ShoppingCartAdapter cartAdapter;
    private List<GoodsVo> selectedGoods;
    private String lastGoodsCode = null;

    private boolean canUseDiscount = true;
    private boolean canTruckSaleFee = true;         //允许送货车任务单配置
    private boolean billingTypeSwitchable = false;      //允许单据类型切换配置

    private String promotionId;

    private boolean ignoreWarehouse = false;

    private String lastKeyword;
    private PullToRefreshSwipeMenuListView listView;

    /**
     * Always starts two update tasks, even when a group is empty: addOrder with commonType 1
     * billings and returnOrder with commonType 41 ones. The last callback argument carries the
     * matching commonType. Billings of any other commonType are sent with neither.
     */
    private void updateOrders(boolean isadd) {
        List<Billing> normalBillings = new ArrayList<>();
        //从账单中筛选出普通账单
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                normalBillings.add(billing);
            }
        }
        List<Billing> returnBillings = new ArrayList<>();
        //从账单中筛选出退货账单
        for (Billing billing : billings) {
            if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }

        //获取普通账单中的订单详情列表
        List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(normalBillings);

        //创建添加订单的异步任务
        UpdateOrderAsyncTask task1 = new UpdateOrderAsyncTask(BillingActivityEvolution.this,
                addOrder,
                orderDtlVos);
        task1.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(null, isadd, false, false, false, 1));
        task1.execute();
        showLoading(R.string.common_save_loading);


        //获取退货账单中的订单详情列表
        List<OrderDtlVo> orderDtlVos1 = OrderUtils.getBillingParameter(returnBillings);

        UpdateOrderAsyncTask task2 = new UpdateOrderAsyncTask(BillingActivityEvolution.this,
                returnOrder,
                orderDtlVos1);
        task2.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(null, isadd, false, false, false, 41));
        task2.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * Saves commonType 41 billings into returnOrder first, then commonType 1 billings into
     * addOrder, each as a new order. The current id goes to the callback as modifiedId and is
     * replaced by a fresh UUID before the task is built. An empty group starts no task, but the
     * loading indicator is shown once either way.
     */
    private void saveMixOrders(boolean isadd) {

        //从账单中筛选出退货账单
        List<Billing> returnBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }
        //从账单中筛选出普通账单
        List<Billing> normalBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                normalBillings.add(billing);
            }
        }
        if (returnBillings.size() > 0) {
            // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null truck-sale flag
            // leaves the delivery warehouse as it was, the same as a truck sale.
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                //退货赠品差异化送货仓库
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        if (mBillingType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                            order.setDeliveryWarehouse(presetWarehouse);
                        } else {
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    } else {//取客户上次销售的送货仓库
                        if (StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                            returnOrder.setDeliveryWarehouse(presetWarehouse);
                        } else {
                            returnOrder.setDeliveryWarehouse(defaultWarehouse);
                        }
                    }
                } else {
                    if (StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        returnOrder.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(returnBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);
            String modifiedId = returnOrder.getId();
            returnOrder.setId(null);
            returnOrder.setId(UUIDUtils.generate());
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    returnOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, false, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(modifiedId, isadd, false, true, false, 41));
            task.execute();
        }
        // Warehouse order for addOrder: if a last warehouse is on record, use defaultWarehouse
        // when set, else the customer's. If none is on record, use presetWarehouse only when
        // mBillingType is 41 and it is non-empty, else the customer's.
        if (normalBillings.size() > 0) {
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {//取客户上次销售的送货仓库
                        addOrder.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    if (mBillingType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        addOrder.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(normalBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);

            String modifiedId = addOrder.getId();
            addOrder.setId(null);
            addOrder.setId(UUIDUtils.generate());
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    addOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, false, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(modifiedId, isadd, false, true, false, 1));
            // Both orders record the fresh id of addOrder as their source. This runs after the
            // callback is set and before execute.
            addOrder.setSourceOrderId(addOrder.getId());
            returnOrder.setSourceOrderId(addOrder.getId());
            task.execute();
        }
        showLoading(R.string.common_save_loading);
    }

    /**
     * Saves each non-empty group into its existing order, keeping its id, with receipt money
     * forced to zero. Unlike saveMixOrders, isAdd goes in the fifth callback argument, and the
     * second one is false. When mBillingType is 2, both delivery warehouses are left untouched.
     */
    private void saveSeparateOrders(boolean isAdd) {

        //从账单中筛选出普通账单
        List<Billing> normalBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                normalBillings.add(billing);
            }
        }
        if (normalBillings.size() > 0) {
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale()) && mBillingType != 2) {
                //退货赠品差异化送货仓库
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {//取客户上次销售的送货仓库
                        addOrder.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            // Receipt money is zeroed before the detail lists are built, and the same is done for
            // returnOrder below.
            addOrder.setReceiptMoney(BigDecimal.ZERO); //将实收金额置零
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(normalBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);

            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    addOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, true, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(addOrder.getId(), false, true, true, isAdd, 1));
            task.execute();
            showLoading(R.string.common_save_loading);
        }

        //从账单中筛选出退货账单
        List<Billing> returnBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }
        if (returnBillings.size() > 0) {
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale()) && mBillingType != 2) {
                //退货赠品差异化送货仓库
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {//取客户上次销售的送货仓库
                        returnOrder.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    if (mBillingType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        returnOrder.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            returnOrder.setReceiptMoney(BigDecimal.ZERO); //将实收金额置零
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(returnBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    returnOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, true, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(returnOrder.getId(), false, true, true, isAdd, 41));
            task.execute();
            showLoading(R.string.common_save_loading);
        }
    }

    /**
     * Loads goods for the given billing ids with request 99. A goodsCode equal to sourceTag
     * refreshes the goods list, stashes the result and posts message 101, so the cart opens from
     * mHandler. Any other value, null included, rebuilds the cart from the result.
     */
    private void loadPromotionGoods(List<String> billingIdList, final String goodsCode) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99,
                order.getCustomer(),
                billingIdList, order.getDeliveryWarehouse(),
                GoodsSelectType.all,
                null, isLoadingGoods, null, goodsOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>
                (BillingActivityEvolution.this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> result, int noMoreDataFlag) {
                if (null != result) {
                    if (goodsCode != null && goodsCode.equals(sourceTag)) {
                        mBillingAdapter.notifyDataSetChanged(result);
                        /*暂存已搜索出的商品*/
                        selectedGoods = result;
                        mHandler.sendEmptyMessage(101);
                    } else {
                        listView.setAdapter(cartAdapter);
                        listView.setMenuCreator(swipeMenuCreator);
                        cartAdapter.initGoods(result);
                        cartAdapter.initParameter(isLocked);
                        // Moves commonType 1 billings ahead of all others and keeps each group's
                        // relative order, e.g. [41a, 1a, 41b, 1b] becomes [1a, 1b, 41a, 41b]. The
                        // list is refilled in place, so every holder of billings sees the new
                        // order.
                        List<Billing> commonBillings = new ArrayList<>();
                        List<Billing> promotionBillings = new ArrayList<>();
                        for (Billing bi : billings) {
                            if (bi.getCommonType() == 1) {
                                commonBillings.add(bi);
                            } else {
                                promotionBillings.add(bi);
                            }
                        }
                        billings.clear();
                        billings.addAll(commonBillings);
                        billings.addAll(promotionBillings);
                        cartAdapter.notifyDataSetChanged(billings);
                    }
                }
                BillingActivityEvolution.this.dismissLoading();
            }

            @Override
            public void loadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillingActivityEvolution.this.showLoading();
                        // The retry passes a null goodsCode, so it always takes the cart branch,
                        // even if the first call came from screening.
                        loadPromotionGoods(BillingActivityEvolution.this.billingIdList, null);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Copies settings into fields. Boolean.valueOf(String) yields true only for "true" in any
     * letter case, so a null or any other value turns a flag off. A null map changes nothing.
     */
    private void applySettings(Map<Setting.Code, Setting> settings){
        if (null != settings) {
            Iterator it = settings.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Setting.Code key = (Setting.Code) entry.getKey();
                switch (key) {
                    //允许负库存设置
                    case allowNegativeInventory:
                        Setting setting1 = (Setting) entry.getValue();
                        allowNegativeInventory = Boolean.valueOf((String) setting1.getValue());
                        break;
                    //允许销售负库存
                    case allowSaleNegativeInventory:
                        Setting setting2 = (Setting) entry.getValue();
                        allowOverSaleQty = Boolean.valueOf((String) setting2.getValue());
                        break;
                    //销售员允许下单所有商品
                    case canOrderAllStock:
                        Setting setting3 = (Setting) entry.getValue();
                        ignoreWarehouse = Boolean.valueOf((String) setting3.getValue());
                        // Kept in shared preferences under "user" so the value outlives this
                        // activity. The gift settings below are stored the same way.
                        SharedPreferencesUtils.putBoolean(BillingActivityEvolution.this, "user", "is_can_order_all_stock", ignoreWarehouse);
                        break;
                    case priceChangeByluQty:
                        Setting setting4 = (Setting) entry.getValue();
                        this.isScanning = Boolean.valueOf((String) setting4.getValue());
                        break;
                    //允许用户下单时修改折扣率
                    case useDiscountRate:
                        Setting setting5 = (Setting) entry.getValue();
                        isShowPrice = Boolean.valueOf((String) setting5.getValue());
                        if (isShowPrice) {
                            findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                            // A customer rate of zero counts as unset, and the rate falls back to
                            // 100, the value the field starts with.
                            if (null != customer && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                defaultDiscountRate = customer.getDiscountRate();
                            } else {
                                defaultDiscountRate = new BigDecimal(100);
                            }
                            discountView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                        } else {
                            findViewById(R.id.tr_rate).setVisibility(View.GONE);
                        }
                        break;
                    //是否开启允许定位开启
                    case canAppLocation:
                        Setting setting6 = (Setting) entry.getValue();
                        allowGetLocation = Boolean.valueOf((String) setting6.getValue());
                        // Map iteration order is not fixed, so this case and
                        // operationsUnLocationControl each call checkLocationPermission with
                        // whatever the other has set so far. Only the later call sees both values.
                        getLocationInformation(allowGetLocation);
                        checkLocationPermission(allowGetLocation, lastGoodsCode);
                        break;
                    //是否是手动修改价格
                    case manualApproveOrderModifiedPrice:
                        Setting setting7 = (Setting) entry.getValue();
                        this.isBarcodeOn = Boolean.valueOf((String) setting7.getValue());
                        break;
                    //订单不合理改价控制
                    case approveOrderModifiedPriceControl:
                        Setting setting8 = (Setting) entry.getValue();
                        approveOrderModifiedPriceControl = (String) setting8.getValue();
                        break;
                    //订单不合理定价控制
                    case manualApproveOrderUnnormalPrice:
                        Setting setting9 = (Setting) entry.getValue();
                        confirmPriceLimit = Boolean.valueOf((String) setting9.getValue());
                        break;
                    //订单不合理定价控制方式
                    case approveOrderUnnormalPriceControl:
                        Setting setting10 = (Setting) entry.getValue();
                        approveOrderUnnormalPriceControl = (String) setting10.getValue();
                        break;
                    //订单手动赠品审核控制
                    case manualApproveOrderGift:
                        Setting setting11 = (Setting) entry.getValue();
                        isDirty = Boolean.valueOf((String) setting11.getValue());
                        SharedPreferencesUtils.putBoolean(BillingActivityEvolution.this, "user", "is_open_the_gift", isDirty);
                        break;
                    //订单赠品不合理赠送控制
                    case approveOrderGiftControl:
                        Setting setting12 = (Setting) entry.getValue();
                        approveOrderGiftControl = (String) setting12.getValue();
                        SharedPreferencesUtils.putString(BillingActivityEvolution.this, "user", "is_open_the_gift_num", approveOrderGiftControl);
                        break;
                    //订单不合理赊销控制
                    case manualApproveOrderUnnormalCreditLimit:
                        Setting setting13 = (Setting) entry.getValue();
                        creditCheckEnabled = Boolean.valueOf((String) setting13.getValue());
                        break;
                    case approveOrderUnnormalCreditLimitControl:
                        Setting setting14 = (Setting) entry.getValue();
                        creditCheckFlag = (String) setting14.getValue();
                        break;
                    case goodsCategoryLevels:
                        Setting setting15 = (Setting) entry.getValue();
                        lastKeyword = (String) setting15.getValue();
                        break;
                    case canSaleManReceiptUseDiscount:
                        Setting setting16 = (Setting) entry.getValue();
                        // Unlike the flags above, these two use getBooleanValue with true as the
                        // fallback instead of Boolean.valueOf.
                        canUseDiscount = setting16.getBooleanValue(true);
                        break;
                    case canTruckSaleFee:
                        Setting setting17 = (Setting) entry.getValue();
                        canTruckSaleFee = setting17.getBooleanValue(true);
                        break;
                    //默认赠品配置
                    case defaultGiftType:
                        Setting setting18 = (Setting) entry.getValue();
                        promotionId = (String) setting18.getValue();
                        // loadGiftType runs only for a non-null value, so an empty string still
                        // triggers it.
                        if (promotionId != null) {
                            loadGiftType(promotionId);
                        }
                        break;
                    case operationsUnLocationControl:
                        Setting setting19 = (Setting) entry.getValue();
                        lastGoodsCode= setting19.getValue();
                        checkLocationPermission(allowGetLocation, lastGoodsCode);
                        break;
                    //允许单据类型切换
                    case canAppBillingChangeMold:
                        Setting setting20 = (Setting) entry.getValue();
                        billingTypeSwitchable = Boolean.valueOf((String) setting20.getValue());
                        break;
                }
            }
        }
    }

    /**
     * A negative sale quantity marks a return line, so it is looked up among commonType 41
     * billings; zero and positive quantities go to 1. The billing leaves the list only when
     * removeGift returns true. The cart and the order layouts refresh even when nothing matched.
     */
    private void removeGoods(OrderDtlVo orderDtlVo) {
        Billing billing = null;
        if (orderDtlVo.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtlVo.getGoods(), 41);
        } else {
            billing = findBilling(orderDtlVo.getGoods(), 1);
        }
        if (billing != null) {
            if (billing.removeGift()) {
                billings.remove(billing);
            }
        }
        cartAdapter.notifyDataSetChanged(billings);
        refreshOrderLayouts();
    }


    /**
     * Swaps between the two screening fragments. The one under the other tag is hidden and fr is
     * shown in one transaction pushed as "hide_new_screen_fragment", so Back reverses the swap.
     * Any other fragName does nothing.
     */
    private void showRightFragment(BaseFragment fr, String fragName) {
        FragmentManager fm = getFragmentManager();
        switch (fragName) {
            case "NEW_SCREEN_FRAGMENT":
                Fragment fragment = fm.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fragment);
                transaction.addToBackStack("hide_new_screen_fragment");
                transaction.show(fr);
                transaction.commit();
                break;
            case "NEW_SCREEN_FRAGMENT_COLON":
                Fragment fragment1 = fm.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                FragmentTransaction transaction1 = fm.beginTransaction();
                transaction1.hide(fragment1);
                transaction1.addToBackStack("hide_new_screen_fragment");
                transaction1.show(fr);
                transaction1.commit();
                break;
        }
    }

    /**
     * 删除商品
     */
    private void removeBilling(Billing billing) {
        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }

        cartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * In mix mode the order follows the billing's commonType: 41 gives returnOrder, anything else
     * addOrder. Otherwise the single order is used. A billing with no getOrderDtlBig detail gets a
     * fresh one seeded with defaultDiscountRate.
     */
    private void selectKeyboard(Billing billing1, GoodsVo goods) {
        OrderVo currentOrder = (this.isMixBilling) ? (billing1.getCommonType() == 41 ? returnOrder : addOrder) : order;
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo;
        if (billing1 != null && billing1.getOrderDtlBig() != null) {
            orderDtlVo = billing1.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            //订单详情中指定商品的折扣默认值从客户基础数据中获取。
            orderDtlVo.setDiscountRate(defaultDiscountRate);
        }
        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", currentOrder.getType());
        bundle.putBoolean("is_allow_negative_inventory", this.allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", this.allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", ignoreWarehouse);
        bundle.putString("delivery_warehouse", this.customer.getDeliveryWarehouse());
        // Request code 72. The type passed is mBillingType, except in mix mode with mBillingType
        // other than 2, where the billing's own commonType is passed.
        if (this.isMixBilling) {
            if (mBillingType == 2) {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, mBillingType);
            } else {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, billing1.getCommonType());
            }
        } else {
            startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, mBillingType);
        }
    }

    /**
     * Message 101 comes from loadPromotionGoods after the screening result is stored, so the cart
     * opens on the handler's thread rather than inside the task callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    startCart(mBillingType);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Code-ascending orders followed by create-date-ascending orders, joined into a new array by
     * ArrayUtils.addAll.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

    private boolean isLoadingGoods = false;
}
