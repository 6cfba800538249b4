package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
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
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 开单界面.
 */
public class BillingActivityEvolution extends BaseActivity implements
        View.OnClickListener, EditListHandler.ActionControl {

    private boolean ignoreWarehouse = false;// 能开单的全部商品
    /**
     * Discount rate used whenever a goods item has no recent rate or its recent rate is not
     * accepted for the order type.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);// 默认折扣率
    private boolean mixUpdate = false;
    private boolean isScanning;
    private boolean allowNegativeInventory;// 库存是否能为负数
    private boolean allowOverSaleQty;
    private boolean isBarcodeOn = false;
    private String approveOrderModifiedPriceControl;
    private String approveOrderUnnormalPriceControl;
    private String approveOrderGiftControl;
    private boolean confirmPriceLimit = false;
    private boolean isDirty = false;
    private String defaultWarehouse;
    private int commonType = 1;
    private boolean isMixBilling = false;/// 辅助是否混合开单
    private boolean addPending = false;
    private boolean isSubmitted = false;
    private String presetWarehouse;

    // 混合开单细节保存
    private List<Billing> billings;
    private List<Record> records;
    private OrderVo order;
    private MapLocation location;
    private boolean isShowPrice;

    private boolean goodsLoaded;

    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private Goods.SaleMode saleMode;
    private Customer customer;


    private OrderVo addOrder;
    private OrderVo returnOrder;

    private int orderType;


    private void startPlaceOrder(Billing billing, Record record, GoodsVo goodsx) {

        OrderVo staticOrder = null;
        boolean is;
        // In mix billing the billing's commonType picks the target: 41 goes to returnOrder and
        // every other value goes to addOrder. Outside mix billing the single order and its own
        // return flag are used.
        if (isMixBilling == true) {
            if (billing.getCommonType() == 41) {
                staticOrder = returnOrder;
            } else {
                staticOrder = addOrder;
            }
            is = billing.getCommonType() == 41;
        } else {
            staticOrder = order;
            is = staticOrder.getIsReturn();
        }

        Bundle bundle = new Bundle();

        int commontType = billing.getCommonType();
        // This overwrites the orderType field itself, not a local, so once mixUpdate is set every
        // later screen, discount rule and save in this activity treats the order as type 2.
        if (mixUpdate == true) {
            orderType = 2;
        }
        if (orderType == 2) {
            // 订单信息
            bundle.putBoolean("is_billing_return", is);
        }

        // Both quantities are passed only when exactly two entries exist; otherwise neither key is
        // set.
        if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1", orderGoodsQtys[0]);
            bundle.putSerializable("order_goods_qty2", orderGoodsQtys[1]);
        }

        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        // 是否允许库存不足下单
        bundle.putBoolean("is_allow_sale_negative_inventory", allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", ignoreWarehouse);
        bundle.putBoolean("is_price_change_by_lu_qty", isScanning);
        bundle.putBoolean("is_use_discount_rate", isShowPrice);
        // 否人工审核单据编辑单价
        bundle.putBoolean("manual_approve_order_modified_price", isBarcodeOn);
        bundle.putString("approve_order_modified_price_control", approveOrderModifiedPriceControl);
        bundle.putBoolean("manual_approve_order_unnormal_price", confirmPriceLimit);
        bundle.putString("approve_order_unnormal_price_control", approveOrderUnnormalPriceControl);
        bundle.putBoolean("manual_approve_order_gift", isDirty);
        bundle.putString("approve_order_gift_control", approveOrderGiftControl);

        bundle.putString("customer_id", staticOrder.getCustomer());
        // 送货仓库
        bundle.putString("delivery_warehouse", staticOrder.getDeliveryWarehouse());

        // A null flag is treated as allowing price changes.
        if (goodsx.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goodsx.getEnablePriceChange());
        } else {
            // 返回false就不能修改单价
            bundle.putBoolean("enable_price_change", true);
        }

        // Goods without an id are replaced by the record's goods once goods are loaded, so the
        // screen gets a complete goods object.
        if (goodsLoaded == true && StringUtils.isEmpty(goodsx.getId())) {
            if (record != null) {
                goodsx = record.getGoods();
            }
        }

        // Goods with an available period are routed here before sale mode is checked, so
        // three-unit or bulk goods that have a period open this screen, except on an
        // oweGoodsOrder.
        if (goodsx.getAvailablePeriod() != null
                && staticOrder != null && staticOrder.getType() != null &&
                !staticOrder.getType().equals(Order.Type.oweGoodsOrder)) {
            //跳转到保质期开单界面
            bundle.putSerializable("goods", goodsx);
            bundle.putSerializable("billing", billing);

            if (goodsx.getRecentDiscountRate() != null) {
                // For type 2 and 41 the recent rate is passed even when it is zero; for type 1
                // only a non-zero rate is passed. Example: a recent rate of 0 sends "0" for type 2
                // but "100" for type 1, and any other orderType always gets the default.
                if ((NumberUtils.isNotZero(goodsx.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                        || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goodsx.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }

            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());
            // In mix billing the result code sent is the billing's commonType, except when editing
            // (orderType 2), where orderType is kept. The same rule repeats for every target
            // screen below.
            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(AvailablePeriodActivity.class, bundle,
                            59, orderType);
                } else {
                    startActivityForResult(AvailablePeriodActivity.class, bundle,
                            59, commontType);
                }
            } else {
                startActivityForResult(AvailablePeriodActivity.class, bundle,
                        59, orderType);
            }
        } else if (goodsx.getSaleMode() != null && goodsx.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            //三单位开单
            bundle.putSerializable("goods", goodsx);
            bundle.putSerializable("billing", billing);

            if (goodsx.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goodsx.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                        || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goodsx.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }

            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());
            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle,
                            78, orderType);
                } else {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle,
                            78, commontType);
                }
            } else {
                startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle,
                        78, orderType);
            }

        } else if (goodsx.getSaleMode() != null && goodsx.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            //散酒开单
            if (goodsx.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goodsx.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                        || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goodsx.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }

            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", goodsx);
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());

            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle,
                            59, orderType);
                } else {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle,
                            59, commontType);
                }
            } else {
                startActivityForResult(PlaceOrderUnitActivity.class, bundle,
                        59, orderType);
            }

        } else {
            // Spare-parts goods pass the small-unit gift and all other modes the big-unit gift.
            if (record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
            }
            //根据不同的销售商品类型，传入不同的送货商品的默认单位的销售单价、赠送商品数量。
            if (goodsx.getSaleMode() != null && goodsx.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());// 传递参数
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());// 传递参数
            }

            // 订单明细

            if (billing.getOrderDtlSmall() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());// 传递参数
            } else if (billing.getOrderDtlBig() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());// 传递参数
            } else {
                OrderDtlVo orderDtl;
                if (record != null && record.getOrderStockDtlSmall() != null) {
                    // 记录不为空
                    orderDtl = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                    //需要加上单位、单价的判断
                    if (record.getGoods().getSaleMode() != null) {
                        // Spare-parts goods use the base price and unit; other modes use the Lu
                        // price and unit.
                        orderDtl.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods()
                                .getPrice() : record.getGoods().getLuPrice());
                        orderDtl.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods()
                                .getUnit() : record.getGoods().getLuUnit());
                    } else {
                        // 拿商品表里的
                        orderDtl.setSalePrice(record.getGoods().getPrice());
                        orderDtl.setSaleUnit(record.getGoods().getUnit());
                    }

                } else {
                    // Without a stock record the detail is built from the goods, small unit for
                    // spare parts and big unit otherwise.
                    if (goodsx.getSaleMode() != null && goodsx.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        orderDtl = OrderUtils.getOrderDtlSmall(goodsx);
                    } else {
                        orderDtl = OrderUtils.getOrderDtlBig(goodsx);
                    }
                }

                // Same discount rule as the bundle discounts above, but set directly on the new
                // detail.
                if (goodsx.getRecentDiscountRate() != null) {
                    if ((NumberUtils.isNotZero(goodsx.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                            || orderType == 41) {
                        orderDtl.setDiscountRate(goodsx.getRecentDiscountRate());
                    } else {
                        orderDtl.setDiscountRate(defaultDiscountRate);
                    }

                } else {
                    orderDtl.setDiscountRate(defaultDiscountRate);
                }
                bundle.putSerializable("order_dtl", orderDtl);
            }

            saleMode = goodsx.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());
            bundle.putString("goods_id", goodsx.getId());
            bundle.putSerializable("goods", goodsx);
            bundle.putString("price_source", goodsx.getPriceSource().toString());
            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderActivity.class, bundle,
                            58, orderType);
                } else {
                    startActivityForResult(PlaceOrderActivity.class, bundle,
                            58, commontType);
                }
            } else {

                startActivityForResult(PlaceOrderActivity.class, bundle,
                        58, orderType);
            }

        }

    }

    private void finishMixOrder(boolean print, boolean isSilent, boolean isRePrinter, boolean showToast) {
        // Runs only when both flags are set, and both are cleared on every path that gets past
        // this check, so a second call does nothing until both are set again.
        if (addPending == false || isSubmitted == false) {
            return;
        }
        List<Billing> addBillings = new ArrayList<Billing>();
        List<Billing> returnBillings = new ArrayList<Billing>();
        // Only commonType 1 counts as a sale line; every other value is put with the returns.
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                addBillings.add(billing);
            } else {
                returnBillings.add(billing);
            }
        }

        if (showToast) {
            ToastUtils.showShort(R.string.temporary_success);
        }
        Intent intent = new Intent();
        intent.putExtra("add_serializable", addOrder);
        intent.putExtra("return_serializable", returnOrder);

        YkxApplication yk = (YkxApplication) getApplication();

        // The split lists go into the application object rather than the intent, so the receiving
        // screen must read them from there.
        yk.setAddBillingsList(addBillings);
        yk.setReturnBillingsList(returnBillings);

        // 添加更新广播数据
        List<Object> orderAndAttribute = new ArrayList<Object>();
        orderAndAttribute.add(addOrder);
        orderAndAttribute.add(returnOrder);

        // 判断是否需要打印
        if (!print || isSilent) {
            // 更新列表

            if (orderType == 1 || orderType == 41 ||
                    orderType == 82) {
                // 发送更新广播
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) orderAndAttribute);
            }

            setResultAndFinish(intent, false, isSilent);
            addPending = false;
            isSubmitted = false;
            return;
        }

        // 获取打印细节
        List<OrderDtlVo> orderDtlAdd = OrderUtils.getBillingParameter(addBillings);
        List<OrderDtlVo> orderDtlReturn = OrderUtils.getBillingParameter(returnBillings);

        yk.setAddOrderDtlVoList(orderDtlAdd);
        yk.setReturnOrderDetailsList(orderDtlReturn);

        // 如果是蓝牙可用则优先使用
        if (PrintManager.isBluetoothConnection()) {
            //重新加载打印内容
            if (order != null) {
                PrintManager.loadCustomerDetails(order.getCustomer());
            }
            // 添加订单打印
            if (addOrder != null && returnOrder != null) {
                PrintManager.printMixOrder(addOrder, orderDtlAdd, returnOrder, orderDtlReturn);
            } else if (addOrder != null) {
                PrintManager.printOrder(addOrder, orderDtlAdd);
            } else if (returnOrder != null) {
                PrintManager.printOrder(returnOrder, orderDtlReturn);
            }

            // Types other than 1 and 41 are notified through the order update action on the intent
            // instead of the mix broadcast.
            if (orderType == 1 || orderType == 41) {
                // 发送更新广播
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) orderAndAttribute);
            } else {
                intent.setAction("ue.ykx.broadcast.order.update");
                BroadcastManager.sendBroadcast(intent);
            }

            // 设置返回数据并关闭自己
            setResultAndFinish(intent, false, false);
        } else if (PrintManager.isEnable(this)) {//不是蓝牙则判断是否有其他打印，有则使用外部打印
            // 更新列表
            if (orderType == 1 || orderType == 41) {
                // 发送更新广播
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) orderAndAttribute);
            }
            // 设置返回数据并关闭自己
            setResultAndFinish(intent, true, false);
        }

        // If neither printer is available nothing is finished here; only the flags are reset.
        addPending = false;
        isSubmitted = false;
    }

    /**
     * 删除暂存单.
     *
     * @param orderId 要删除的订单ID
     */
    private void deleteTemporaryOrder(String orderId) {
        // 加载删除过程提示
        showCancelableLoading(R.string.in_process_of_rejected);

        // 执行删除
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(
                BillingActivityEvolution.this, orderId, true);
        // The result only goes to the log, so a failed delete does not stop or alert the caller.
        deleteOrderAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case 0: // 删除成功
                                LogUtils.i("暂存订单: ", "删除成功！");
                                break;
                            default:
                                LogUtils.i("暂存订单: ", "删除失败！");
                                break;
                        }
                    }
                });
        // The true flag marks this delete as the temporary-order variant; deleteOrderAndSync
        // passes false.
        deleteOrderAsyncTask.execute();
    }

    /**
     * 执行删除并同步.
     *
     * @param orderId 要删除的订单ID
     */
    private void deleteOrderAndSync(String orderId) {
        // 加载删除过程提示
        showCancelableLoading(R.string.in_process_of_rejected);

        // 执行删除
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(
                BillingActivityEvolution.this, orderId, false);
        deleteOrderAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case 0: // 删除成功
                                // 执行数据同步
                                syncData(false);
                                break;
                            // Status 7 shows the database error message; other failures go to the
                            // shared handler with code 76.
                            case 7: // 数据库异常
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.db_error_rejected_order_fail));
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 76);
                                break;
                        }
                        // 关闭数据加载提示
                        dismissLoading();
                    }
                });
        deleteOrderAsyncTask.execute();
    }

    /**
     * 执行提交单据.
     *
     * @param isRePrinter 是否重打印
     */
    private void submitOrder(boolean isRePrinter) {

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

            // A null temporary flag counts as not temporary. The update path needs type 2 and two
            // non-temporary orders; otherwise a new order is saved.
            if (orderType == 2 && addOrder != null && (addOrder.getIsTemporary() == null || !addOrder.getIsTemporary()) && returnOrder != null && (returnOrder.getIsTemporary() == null || !returnOrder.getIsTemporary())) {
                if (addBillings.size() > 0 && returnBillings.size() > 0) {
                    updateMixOrder(isRePrinter);
                } else if (addBillings.size() > 0) {
                    // When only one side has lines, order is pointed at that side so the
                    // single-order update or save acts on it.
                    order = addOrder;
                    updateOrder(isRePrinter);
                } else if (returnBillings.size() > 0) {
                    order = returnOrder;
                    updateOrder(isRePrinter);
                }
            } else {
                // If neither list has lines, order is left as it was and saved as a single order.
                if (addBillings.size() > 0 && returnBillings.size() > 0) {
                    // 混合订单的保存
                    saveMixOrder(isRePrinter);
                } else {
                    // 设置订单
                    if (addBillings.size() > 0) {
                        order = addOrder;
                    } else if (returnBillings.size() > 0) {
                        order = returnOrder;
                    }
                    // 保存订单
                    saveNewOrder(isRePrinter);
                }
            }

        } else {
            // Same rule as saveOrUpdate: only a non-temporary order in type 2 is updated;
            // everything else is saved as new.
            if (orderType == 2 && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())) {
                //订单类型为修改订单   且此单不为暂存单时    修改订单
                updateOrder(isRePrinter);
            } else {
                //订单类型不是修改订单或此单为暂存单时    创建订单
                saveNewOrder(isRePrinter);
            }
        }
    }


    private void saveNewOrder(boolean isRePrinter) {
        // 只保留当前订单对应的混合单据
        if (addOrder != null && order == addOrder) {
            returnOrder = null;
        } else if (returnOrder != null && order == returnOrder) {
            addOrder = null;
        }
        // A missing receipt amount is saved as zero.
        if (order.getReceiptMoney() == null) {
            order.setReceiptMoney(BigDecimal.ZERO);
        }

        // BooleanUtils.isFalse is false for null, so an order whose truck-sale flag was never set
        // keeps its delivery warehouse untouched.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            // When no last warehouse is recorded, the customer's warehouse is used even if a
            // default warehouse is set.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(defaultWarehouse)) {// 设置送货仓库
                    // A preset warehouse only applies to type 41 and takes priority over both the
                    // default and the customer's warehouse.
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

        List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> orderStockDtls = OrderUtils.getRecordParameter(records);

        String orderId = order.getId();
        // The id is cleared so the save task creates a new record; the previous id (null for a
        // fresh order, or a temporary order's id) is handed to the callback as orderId.
        order.setId(null);
        // 执行保存
        SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, order,
                orderDtls, orderStockDtls, location, null, false, false, false);
        // orderType is read at save time, so it already includes any change made by mixUpdate.
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(orderId, isRePrinter, false, true, false, order, this.orderType));
        task.execute();
        // 加载数据提示
        showLoading(R.string.common_save_loading);
    }

    /**
     * Disabling also removes the click listener, so the button ignores taps, not just looks
     * inactive.
     */
    private void setScreenButtonEnabled(boolean isOn){
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_screen);
        if (orderButton != null) {
            if (isOn) {
                orderButton.setBackgroundResource(R.drawable.btn_common_selector);
                orderButton.setOnClickListener(this);
            } else {
                orderButton.setBackgroundResource(R.drawable.btn_not_click_back);
                orderButton.setOnClickListener(null);
            }
        }
    }

    private void setTruckSale(boolean isTruckSale) {
        // Missing orders are created on demand so the flag and warehouse below can be set on all
        // three. Type 41 is used for the return order and for order when commonType is 41.
        if (addOrder == null) {
            addOrder = createOrder(1);
        }
        if (returnOrder == null) {
            returnOrder = createOrder(41);
        }
        if (order == null) {
            if (commonType == 41) {
                order = createOrder(41);
            } else {
                order = createOrder(1);
            }
        }
        addOrder.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        returnOrder.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        order.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        // In a truck sale all three orders ship from the last warehouse used.
        if (BooleanUtils.isTrue(isTruckSale)) {
            addOrder.setDeliveryWarehouse(PrincipalUtils
                    .getLastWarehouse(this));
            returnOrder.setDeliveryWarehouse(PrincipalUtils
                    .getLastWarehouse(this));
            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
        } else {
            // Without a customer the warehouses are left unchanged.
            if (customer != null) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                // Only the return order honours the preset warehouse, and only for type 41.
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                    returnOrder.setDeliveryWarehouse(presetWarehouse);
                } else {
                    returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
    }

    /**
     * 保存或修改订单.
     *
     * @param isPrint 是否重打印
     */
    private void saveOrUpdate(boolean isPrint) {
        if (orderType == 2 && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())) {
            //订单类型为修改订单   且此单不为暂存单时    修改订单
            updateOrder(isPrint);
        } else {
            //订单类型不是修改订单或此单为暂存单时    创建订单
            saveNewOrder(isPrint);
        }
    }

    /**
     * 更新订单.
     *
     * @param isRePrinter 是否重打印
     */
    private void updateOrder(boolean isRePrinter) {
        // When the order being updated is one side of a mix pair, the other side is deleted and a
        // sync is started before this update is queued.
        if (addOrder != null && addOrder.getId().equals(order.getId())) {
            deleteOrderAndSync(returnOrder.getId());
        } else if (returnOrder != null && returnOrder.getId().equals(order.getId())) {
            deleteOrderAndSync(addOrder.getId());
        }
        // 获取订单的参数
        List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);

        // 执行保存订单
        UpdateOrderAsyncTask task = new UpdateOrderAsyncTask(this, order,
                orderDtls);
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(null,
                isRePrinter, false, false, false, order, this.orderType));
        task.execute();

        // 加载数据提示
        showLoading(R.string.common_save_loading);
    }

}
