/*
 * Configures an order cart fragment and then displays it, choosing one of two cart fragments. The
 * overloads that take billings, and showForOld, copy the customer, sale mode, return flag and
 * inventory rules held by this manager onto the ordinary cart fragment. The overload that takes
 * move orders sets up the transfer cart instead. hide cancels the cart fragment that was stored,
 * and refreshView redraws the ordinary cart.
 */
package ue.ykx.util;

import android.app.Activity;

import java.util.List;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.ykx.order.ShoppingCartFragmentForOld;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.other.move.MoveShoppingCartFragment;

public class ShoppingCartManager extends BaseFragmentManager {
    private ShoppingCartFragmentForOld oldCartFragment;
    private MoveShoppingCartFragment moveCartFragment;
    private String customerId;
    private boolean trucSale;
    private boolean billingReturn = false;
    private boolean allowNegativeInventory; // 是否允许负库存
    private boolean allowSaleNegativeInventory; // 是否允许负库存销售
    /**
     * When not null, this must hold at least two entries; index 0 and index 1 become the
     * fragment's first and second quantity settings.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    public ShoppingCartManager(Activity act) {
        super(act);
    }

    /**
     * Defaults to allowing negative inventory for both stock and sales, with no quantity settings.
     */
    public ShoppingCartManager(Activity act, String customerId, boolean trucSale, boolean billingReturn) {
        this(act, customerId, trucSale, billingReturn, true, true, null);
    }

    public ShoppingCartManager(Activity act, String customerId, boolean trucSale, boolean billingReturn,
            boolean allowNegativeInventory, boolean allowSaleNegativeInventory, OrderUtils.OrderGoodsQty[] orderGoodsQtys) {
        super(act);
        this.customerId = customerId;
        this.trucSale = trucSale;
        this.billingReturn = billingReturn;
        this.allowNegativeInventory = allowNegativeInventory;
        this.allowSaleNegativeInventory = allowSaleNegativeInventory;
        this.orderGoodsQtys = orderGoodsQtys;
    }

    /**
     * Only a hide with action true cancels a cart. The ordinary cart is checked first, so once it
     * has been shown, the transfer cart is not cancelled even if it was opened later.
     */
    @Override
    public void hide(boolean action) {
        super.hide(action);
        if (action) {
            if (oldCartFragment != null) {
                oldCartFragment.cancel();
            } else if (moveCartFragment != null) {
                moveCartFragment.cancel();
            }
        }
    }

    /**
     * 刷新购物车界面
     */
    public void refreshView() {
        // Assumes a billing show has already run: oldCartFragment stays null until then, and
        // showing a transfer cart does not set it.
        if (oldCartFragment.isVisible()) {
            oldCartFragment.refreshView();
        }
    }

    /*
     * 调拨单开单
     */
    public void show(List<MoveOrder> moveOrders, String warehouseOut,
            MoveShoppingCartFragment.MoveCallback callback) {
        // The fragment is configured before the inherited show call, so its callback, orders and
        // outgoing warehouse are already in place when it is displayed.
        moveCartFragment = (MoveShoppingCartFragment) getFragment(MoveShoppingCartFragment.class);
        moveCartFragment.setCallback(callback);
        moveCartFragment.setMoveOrders(moveOrders);
        moveCartFragment.setWarehouseOut(warehouseOut);
        show(moveCartFragment);
    }

    /*
     * 开单
     */
    public void show(List<Billing> billings, List<Record> records, List<GoodsVo> goodsVos, Order.Type orderType,
            Order.Status orderStatus, int type, String warehouse, ShoppingCartFragmentForOld.Callback callback) {
        // The settings held by the constructor are copied onto the fragment on every call, so all
        // carts opened by one manager share the same customer, sale mode and inventory rules.
        oldCartFragment = (ShoppingCartFragmentForOld) getFragment(ShoppingCartFragmentForOld.class);
        oldCartFragment.setCallback(callback);
        oldCartFragment.setCustomerId(customerId);
        oldCartFragment.setTrucSale(trucSale);
        oldCartFragment.setOrderType(orderType);
        oldCartFragment.setOrderStatus(orderStatus);
        oldCartFragment.setBillingReturn(billingReturn);
        oldCartFragment.setType(type);
        oldCartFragment.setDeliveryWarehouse(warehouse); // 设置发货仓库
        oldCartFragment.setAllowNegativeInventory(allowNegativeInventory);
        oldCartFragment.setAllowSaleNegativeInventory(allowSaleNegativeInventory);
        if(orderGoodsQtys != null) {
            oldCartFragment.setOrderGoodsQty1(orderGoodsQtys[0]);
            oldCartFragment.setOrderGoodsQty2(orderGoodsQtys[1]);
        }
        oldCartFragment.setBillings(billings);
        oldCartFragment.setRecords(records);
        oldCartFragment.setGoodsVos(goodsVos);
        show(oldCartFragment);
    }

    /*
     * 开单
     */
    public void show(List<Billing> billings, List<GoodsVo> goodsVos, Order.Type orderType, Order.Status orderStatus,
            int type, ShoppingCartFragmentForOld.Callback callback) {
        // A shorter form with no records and no delivery warehouse; both are passed on as null.
        show(billings, null, goodsVos, orderType, orderStatus, type, null, callback);
    }

    /*
     * 开单
     */
    public void showForOld(List<Billing> billings, List<Record> records, List<GoodsVo> goodsVos,
            Order.Type orderType, Order.Status orderStatus, int type, String warehouse,
            ShoppingCartFragmentForOld.Callback callback) {
        // Applies the same settings, in the same order, as the eight-argument show, and ends with
        // the inherited show.
        oldCartFragment = (ShoppingCartFragmentForOld) getFragment(ShoppingCartFragmentForOld.class);
        oldCartFragment.setCallback(callback);
        oldCartFragment.setCustomerId(customerId);
        oldCartFragment.setTrucSale(trucSale);
        oldCartFragment.setOrderType(orderType);
        oldCartFragment.setOrderStatus(orderStatus);
        oldCartFragment.setBillingReturn(billingReturn);
        oldCartFragment.setType(type);
        oldCartFragment.setDeliveryWarehouse(warehouse); // 设置发货仓库
        oldCartFragment.setAllowNegativeInventory(allowNegativeInventory);
        oldCartFragment.setAllowSaleNegativeInventory(allowSaleNegativeInventory);
        if(orderGoodsQtys != null) {
            oldCartFragment.setOrderGoodsQty1(orderGoodsQtys[0]);
            oldCartFragment.setOrderGoodsQty2(orderGoodsQtys[1]);
        }
        oldCartFragment.setBillings(billings);
        oldCartFragment.setRecords(records);
        oldCartFragment.setGoodsVos(goodsVos);
        show(oldCartFragment);
    }
}
