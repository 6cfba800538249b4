package ue.ykx.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * Creates or edits a sale order and a return order for one customer, as separate entries in
 * addBillings and returnBillings.
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private Customer customer;
    private MapLocation mapLocation;
    private OrderVo addOrder;// 销售订单
    private OrderVo returnOrder;// 退货订单
    private List<Billing> addBillings;// 销售订单分录
    private List<Billing> returnBillings;// 退货订单分录

    private List<Record> records; // 记录
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys; // 订单商品的数量
    private boolean goodsLoaded;
    private boolean creditCheckEnabled = false;

    private boolean allowGetLocation = false;// 是否取得定位的权限
    private boolean allowNegativeInventory;// 允许负库存销售
    private boolean allowSaleNegativeInventory;
    private boolean isSmallEnabled;// 是否允许按辅助单位数量调整单价
    private boolean isBulkEnabled;// 是否允许整件优惠
    private boolean isPromotionOnly = false; // 订单改价是否需要人工审批
    private boolean isStockChecked = false; // 是否需要审批异常价格
    private boolean isSearchMode = false; // 是否需要审批赠品

    private boolean useBillingType = false; // 按分录的开单类型选择订单

    private Goods.SaleMode saleMode; // 销售模式
    /**
     * Starts at 100, the same fallback applySettings uses when the customer has no non-zero rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100); // 默认折扣

    private TextView clickedTab;

    private String approveOrderModifiedPriceControl;// 订单改价审批控制条件
    private String approveOrderGiftControl; // 订单赠品审批控制条件
    private String approveOrderUnnormalPriceControl; //异常价格审批控制条件
    private String goodsCategoryLevels;// 产品类别层级
    private String approveOrderUnnormalCreditLimitControl; // 订单异常赊销审批控制条件

    private int orderType;// 开单类型

    private TextView discountText;// 整件优惠

    private boolean isMixUpdate;// 改单模式

    private boolean billingReturn = false; // 退货开单标记

    /**
     * Set to true only when both sale and return entries are saved or updated in one action.
     */
    boolean isAutoRefresh = false; // 是否同时保存销售订单和退货订单

    /**
     *  开票操作
     * @param goods  货物
     */
    private void startPlaceOrderActivity(Billing billing, Record record, GoodsVo goods) {
        OrderVo order = new OrderVo();
        int saleType = orderType;
        // With useBillingType the billing's own commonType picks the order. Otherwise the
        // activity's orderType does. orderType still drives the separate "== 2" checks below.
        if(useBillingType) {
            saleType = billing.getCommonType();
        }
        // 按开单类型选择销售订单或退货订单
        switch (saleType) {
            case 1:
                order = addOrder;
                break;
            case 41:
                order = returnOrder;
                break;
            default:
                order = null;
                break;
        }
        Bundle bundle = new Bundle();
        if (orderType == 2) {
            bundle.putBoolean("is_billing_return", billingReturn);
        }
        if(orderGoodsQtys != null && orderGoodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1",orderGoodsQtys[0]);
            bundle.putSerializable("order_goods_qty2",orderGoodsQtys[1]);
        }
        bundle.putBoolean("is_truck_sale",isTrucSale());// 车销
        bundle.putBoolean("is_allow_negative_inventory",allowNegativeInventory); // 是否允许负库存
        bundle.putBoolean("is_allow_sale_negative_inventory",allowSaleNegativeInventory); // 是否允许车销负库存
        bundle.putBoolean("is_price_change_by_lu_qty",isSmallEnabled); // 是否按辅助单位数量调整单价
        bundle.putBoolean("is_use_discount_rate",isBulkEnabled);// 是否启用整件优惠

        bundle.putBoolean("manual_approve_order_modified_price",isPromotionOnly); // 订单改价审批什么情况下需要人工审批
        bundle.putString("approve_order_modified_price_control",approveOrderModifiedPriceControl); // 订单改价审批控制

        bundle.putBoolean("manual_approve_order_unnormal_price",isStockChecked); // 异常价格审批什么情况下需要人工审批
        bundle.putString("approve_order_unnormal_price_control",approveOrderUnnormalPriceControl); // 异常价格审批控制

        bundle.putBoolean("manual_approve_order_gift",isSearchMode); // 销售订单和费用订单的赠品是否需要审批
        bundle.putString("approve_order_gift_control",approveOrderGiftControl); // 销售订单和费用订单的赠品按照什么规则审批

        bundle.putString("customer_id", customer.getId());// 客户
        // The warehouse comes from the first source that has one: the sale order, then the return
        // order, then the customer.
        if(addOrder != null && StringUtils.isNotEmpty(addOrder.getDeliveryWarehouse())) {
            bundle.putString("delivery_warehouse", addOrder.getDeliveryWarehouse());// 送货仓库
        } else if(returnOrder != null && StringUtils.isNotEmpty(returnOrder.getDeliveryWarehouse())) {
            bundle.putString("delivery_warehouse", returnOrder.getDeliveryWarehouse());// 送货仓库
        } else {
            bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());// 送货仓库
        }
        if(goods.getEnablePriceChange() != null) {
            // 小单位是否可修改单价
            bundle.putBoolean("enable_price_change", goods.getEnablePriceChange());
        } else {
            // A goods with no price-change flag is treated as allowing price change.
            bundle.putBoolean("enable_price_change", true);
        }
        // When goods are loaded but this goods has an empty id, the record's goods is used from
        // here on. The warehouse and enable_price_change values above were already read from the
        // goods that was passed in.
        if(goodsLoaded && StringUtils.isEmpty(goods.getId())) {
            goods = record.getGoods();
        }
        // Checked before sale mode, so goods with an available period open AvailablePeriodActivity
        // even when they are three-unit or bulk goods. Owe-goods orders skip this branch and go on
        // to the sale-mode checks.
        if(goods.getAvailablePeriod() != null && order !=null &&
                order.getType() != null && !order.getType().equals(Order.Type.oweGoodsOrder)) {
            // 有效期
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            // Both this activity and PlaceOrderUnitActivity use request code 59, so a result
            // handler can only tell them apart by something other than the code.
            startActivityForResult(AvailablePeriodActivity.class, bundle, 59, saleType);
        } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 三单位
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, 78, saleType);
        } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 按箱销售
            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            startActivityForResult(PlaceOrderUnitActivity.class, bundle, 59, saleType);
        } else {// 提单
            if(record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());// 库存商品明细
            }
            // Spare-parts sales carry the small gift; every other sale mode, including null,
            // carries the big gift.
            if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());// 赠品
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());// 赠品
            }
            if(billing.getOrderDtlSmall() != null) {// 订单分录
                // This writes into the billing's own order detail, not a copy. With orderType 2
                // the billing keeps the goods' qty and orderQty after this call.
                if(orderType == 2) {
                    billing.getOrderDtlSmall().setQty(goods.getQty());// 原单数量
                    billing.getOrderDtlSmall().setOrderQty(goods.getOrderQty()); // 订单数量
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());// 订单分录
            } else if(billing.getOrderDtlBig() != null) {
                if(orderType == 2) {
                    billing.getOrderDtlBig().setQty(goods.getQty());// 原单数量
                    billing.getOrderDtlBig().setOrderQty(goods.getOrderQty()); // 订单数量
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                // A detail is built here only when the billing has neither a small nor a big
                // detail. Only this built detail gets defaultDiscountRate; existing details keep
                // their own rate.
                OrderDtlVo vo;
                if(record != null && record.getOrderStockDtlSmall() != null) {
                    vo = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());// 库存商品转订单分录
                    if(record.getGoods().getSaleMode() != null) {
                        // Spare-parts sales use the base price and unit. Every other non-null sale
                        // mode uses the lu price and lu unit. A null sale mode falls back to the
                        // base price and unit below.
                        vo.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ?
                                record.getGoods().getPrice() : record.getGoods().getLuPrice());
                        vo.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ?
                                record.getGoods().getUnit() : record.getGoods().getLuUnit());
                    } else {
                        vo.setSalePrice(record.getGoods().getPrice());
                        vo.setSaleUnit(record.getGoods().getUnit());
                    }
                } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    vo = OrderUtils.getOrderDtlSmall(goods);
                } else {
                    vo = OrderUtils.getOrderDtlBig(goods);
                }
                vo.setDiscountRate(defaultDiscountRate);
                bundle.putSerializable("order_dtl", vo);
            }

            // saleMode is only updated on this plain path, not by the three branches above.
            saleMode = goods.getSaleMode();
            bundle.putSerializable("saleMode",saleMode);
            bundle.putSerializable("orderType",order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            bundle.putSerializable("goods", goods);
            startActivityForResult(PlaceOrderActivity.class, bundle, 58, saleType);
        }
    }

    /***
     * 删除订单并同步
     */
    private void deleteOrderAndSync(String orderId) {
        showCancelableLoading(R.string.in_process_of_rejected);
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, orderId,false);
        deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result){
                // Status 0 syncs without the extra option, and 7 shows the rejected-order message.
                // Every other status goes to the shared handler with code 76. The loading
                // indicator is dismissed in all cases.
                switch (result.getStatus()) {
                    case 0:
                        syncData(false);
                        break;
                    case 7:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.db_error_rejected_order_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 76);
                        break;
                }
                dismissLoading(); // 停止滚动条
            }
        });
        deleteOrderAsyncTask.execute();
    }

    /**
     * 删除暂存订单
     */
    private void deleteDraftOrder(String orderId) {
        showCancelableLoading(R.string.in_process_of_rejected);
        // The true flag marks a draft delete. The result is only logged and does not change the
        // screen or sync.
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, orderId,true);
        deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result){
                switch (result.getStatus()) {
                    case 0:
                        LogUtils.i("暂存订单: ", "删除成功！");
                        break;
                    default:
                        LogUtils.i("暂存订单: ", "删除失败！");
                        break;
                }
            }
        });
        deleteOrderAsyncTask.execute();
    }

    /**
     * 保存订单
     * @param saveAndSubmit  true：保存并提交， false：暂存
     */
    private void saveOrderByMode(boolean saveAndSubmit) {
        // isMixUpdate chooses between updating existing orders and creating new ones. Both paths
        // pass saveAndSubmit on to the callbacks.
        if(isMixUpdate) {
            // 更新订单
            updateOrders(saveAndSubmit);
        } else {
            // 保存订单
            saveNewOrders(saveAndSubmit);
        }
    }


    /**
     * 修改订单
     */
    private void updateOrders(boolean saveAndSubmit) {
        // Both orders are updated, but only the sale-order task gets a callback. isAutoRefresh
        // marks that both were edited together.
        if(addBillings != null && addBillings.size() > 0 && returnBillings != null && returnBillings.size() > 0) {
            isAutoRefresh = true;
            List<OrderDtlVo> addOrderDtlList = OrderUtils.getBillingParameter(addBillings);
            List<OrderDtlVo> returnOrderDtlList = OrderUtils.getBillingParameter(returnBillings);
            UpdateOrderAsyncTask updateAddOrderTask = new UpdateOrderAsyncTask(this, addOrder, addOrderDtlList);
            UpdateOrderAsyncTask updateReturnOrderTask = new UpdateOrderAsyncTask(this, returnOrder, returnOrderDtlList);

            EditOrderAsyncTaskCallback updateAddOrderTaskCallback = new EditOrderAsyncTaskCallback(null, saveAndSubmit, addBillings, addOrder, returnBillings, returnOrder, false, false, false);
            updateAddOrderTask.setAsyncTaskCallback(updateAddOrderTaskCallback);
            updateReturnOrderTask.setAsyncTaskCallback(null);
            updateAddOrderTask.execute();
            updateReturnOrderTask.execute();
        } else if(addBillings != null && addBillings.size() > 0) {
            isAutoRefresh = false;
            deleteOrderAndSync(returnOrder.getId());
            List<OrderDtlVo> addOrderDtlList = OrderUtils.getBillingParameter(addBillings);// 分录参数
            UpdateOrderAsyncTask updateAddOrderTask = new UpdateOrderAsyncTask(this, addOrder, addOrderDtlList);
            EditOrderAsyncTaskCallback updateAddOrderTaskCallback = new EditOrderAsyncTaskCallback(null, saveAndSubmit, addBillings, addOrder, null, null, false, false, false);
            updateAddOrderTask.setAsyncTaskCallback(updateAddOrderTaskCallback);// 修改订单回调
            updateAddOrderTask.execute();
        } else if(returnBillings != null && returnBillings.size() > 0) {
            isAutoRefresh = false;
            deleteOrderAndSync(addOrder.getId());
            List<OrderDtlVo> returnOrderDtlList = OrderUtils.getBillingParameter(returnBillings);// 分录参数
            UpdateOrderAsyncTask updateReturnOrderTask = new UpdateOrderAsyncTask(this, returnOrder, returnOrderDtlList);
            EditOrderAsyncTaskCallback updateReturnOrderTaskCallback = new EditOrderAsyncTaskCallback(null, saveAndSubmit, returnBillings, returnOrder, null, null, false, false, false);
            updateReturnOrderTask.setAsyncTaskCallback(updateReturnOrderTaskCallback);// 修改订单回调
            updateReturnOrderTask.execute();
        }
        // The loading indicator is shown after the tasks are started.
        showLoading(R.string.common_save_loading);
    }

    /**
     *  新增订单
     * @param saveAndSubmit true:保存并提交， false:暂存
     */
    private void saveNewOrders(boolean saveAndSubmit) {
        // 新增暂存和提交
        if(returnBillings != null && returnBillings.size() > 0) {
            // BooleanUtils.isFalse is true only for an explicit false. A null truck-sale flag
            // keeps the order's current warehouse, the same as a truck sale does.
            if(BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());//设置仓库代号
            }
        }
        if(addBillings != null && addBillings.size() > 0) {
            if(BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }

        // The same stock details from records go with both the sale and the return save.
        List<OrderStockDtlVo> orderStockDtlVoList = OrderUtils.getRecordParameter(records);
        if(addBillings != null && addBillings.size() > 0) {
            // 有销售订单
            List<OrderDtlVo> addOrderDtlList = OrderUtils.getBillingParameter(addBillings);
            // The previous id is handed to the callback, and the order is saved under a freshly
            // generated UUID.
            String oldId = addOrder.getId();
            addOrder.setId(null);
            addOrder.setId(UUIDUtils.generate());
            // The return order is linked to the new sale-order id only when both orders are being
            // saved. isAutoRefresh is true only in that case.
            if(returnBillings != null && returnBillings.size() > 0) {
                addOrder.setSourceOrderId(addOrder.getId());
                returnOrder.setSourceOrderId(addOrder.getId()); // 退货订单
                isAutoRefresh = true;
            } else {
                isAutoRefresh = false;
            }
            SaveOrderAsyncTask saveAddOrderTask = new SaveOrderAsyncTask(this, addOrder, addOrderDtlList, orderStockDtlVoList, mapLocation, null,
                    false, false, false);
            saveAddOrderTask.setAsyncTaskCallback(
                    new EditOrderAsyncTaskCallback(
                            oldId,
                            saveAndSubmit,
                            addBillings,
                            addOrder,
                            null,
                            null,
                            false,
                            true,
                            false)
            );
            saveAddOrderTask.execute();
        }
        if(returnBillings != null && returnBillings.size() > 0) {
            // 有退货订单
            List<OrderDtlVo> returnOrderDtlList = OrderUtils.getBillingParameter(returnBillings);
            // The previous id is kept for the callback before it is cleared. No new id is set
            // here, unlike the sale order.
            String oldId = returnOrder.getId();
            returnOrder.setId(null);

            SaveOrderAsyncTask saveReturnOrderTask = new SaveOrderAsyncTask(this, returnOrder, returnOrderDtlList, orderStockDtlVoList, mapLocation, null,
                    false, false, false);
            saveReturnOrderTask.setAsyncTaskCallback(
                    new EditOrderAsyncTaskCallback(
                            oldId,
                            saveAndSubmit,
                            returnBillings,
                            returnOrder,
                            null,
                            null,
                            false,
                            true,
                            false)
            );
            saveReturnOrderTask.execute();
        }
        showLoading(R.string.common_save_loading);
    }

    /**
     * 设置筛选按钮是否可用
     * @param enable true可用，false不可用
     */
    private void setScreenButtonEnabled(boolean enable) {
        // If the view is not in this layout, nothing happens. Disabling also clears the click
        // listener, so taps are ignored, not only shown as greyed out.
        OrderButton ob = (OrderButton) findViewById(R.id.ob_screen);
        if(ob != null) {
            if(enable) {
                ob.setBackgroundResource(R.drawable.btn_common_selector);
                ob.setOnClickListener(this);
            }
            else {
                ob.setBackgroundResource(R.drawable.btn_not_click_back);
                ob.setOnClickListener(null);
            }
        }
    }

    /**
     * 订单设定项
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        // A null settings map leaves every flag at its current value.
        if (settings == null) {
            return;
        }
        for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
            switch (entry.getKey()){
                case allowNegativeInventory: // 允许负库存
                    // Boolean.valueOf gives true only for "true" in any letter case. A null or any
                    // other value gives false. Codes missing from the map keep their current field
                    // values.
                    allowNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case allowSaleNegativeInventory:// 允许车销负库存
                    allowSaleNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case priceChangeByluQty: // 是否允许按辅助单位商品数量自动调整单价
                    isSmallEnabled = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case useDiscountRate: // 是否启用整件优惠
                    isBulkEnabled = Boolean.valueOf(entry.getValue().getValue());
                    // The customer's discount rate applies only if customer is set before the
                    // settings arrive and its rate is non-zero. Otherwise the rate resets to 100.
                    if(isBulkEnabled) {
                        findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                        if(customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                            defaultDiscountRate = customer.getDiscountRate();
                        } else {
                            defaultDiscountRate = new BigDecimal(100);
                        }
                        discountText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                    } else {
                        findViewById(R.id.tr_rate).setVisibility(View.GONE);
                    }
                    break;
                case canAppLocation: // 是否允许定位
                    allowGetLocation = Boolean.valueOf(entry.getValue().getValue());
                    // Location permission is requested only when the setting turns location on.
                    // Turning it off does not revoke anything.
                    if (allowGetLocation) {
                        fineLocationPermissions();
                    }
                    break;
                case manualApproveOrderModifiedPrice: // 订单改价审批什么情况下需要人工审批
                    // isPromotionOnly holds the manual-approval flag for modified prices, as its
                    // field comment says, not a promotion setting.
                    isPromotionOnly = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderModifiedPriceControl: // 订单改价审批控制条件
                    approveOrderModifiedPriceControl = entry.getValue().getValue();
                    break;
                case manualApproveOrderUnnormalPrice: // 异常价格审批是否需要人工审批
                    // isStockChecked holds the manual-approval flag for unnormal prices.
                    isStockChecked = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderUnnormalPriceControl: // 异常价格审批条件
                    approveOrderUnnormalPriceControl = entry.getValue().getValue();
                    break;
                case manualApproveOrderGift: // 订单赠品是否需要人工审批
                    // isSearchMode holds the manual-approval flag for gifts.
                    isSearchMode = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderGiftControl: // 订单赠品审批条件控制
                    approveOrderGiftControl = entry.getValue().getValue();
                    break;
                case manualApproveOrderUnnormalCreditLimit: // 异常赊销是否需要人工审批
                    creditCheckEnabled = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderUnnormalCreditLimitControl:  // 异常赊销审批控制条件
                    approveOrderUnnormalCreditLimitControl = entry.getValue().getValue();
                    break;
                case goodsCategoryLevels: // 货品类别层级
                    goodsCategoryLevels = entry.getValue().getValue();
                    break;
            }
        }
    }

    /**
     * 删除开票分录中赠品
     * @param dtl  删除的分录中的商品
     */
    private void removeBillingGift(OrderDtlVo dtl) {
        int saleType = orderType;
        // The billing is looked up with the activity's orderType, not a billing-level type.
        Billing billing = NewBillingActivityUtil.findBilling(dtl.getGoods() , saleType,this.addBillings,this.returnBillings);
        // The billing is dropped from its list only when removeGift reports true. The footer is
        // refreshed in every case, even when no billing is found.
        if(billing != null &&billing.removeGift()) {
            switch (billing.getCommonType()) {
                case 1:{
                    addBillings.remove(billing);
                    break;
                }
                case 41:{
                    returnBillings.remove(billing);
                    break;
                }
            }
        }
        updateFooterVisibility();
    }

    /**
     * 标题栏更新
     */
    private void updateTitle(OrderVo order) {
        // Only return orders hide clickedTab. Other types leave its visibility as it is, and a
        // null type gets the plain order title.
        if(order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            setTitle(R.string.billing_return, order.getCustomerName());
            clickedTab.setVisibility(View.GONE);
        } else if(order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
            setTitle(R.string.owe_goods_order, order.getCustomerName());
        } else {
            setTitle(R.string.order, order.getCustomerName());
        }
    }

}
