package ue.ykx.order;
import android.view.View;
import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * Billing screen that edits goods quantities for the sales order (addOrder) or the return order
 * (returnOrder), using either a one-unit or a three-unit number keyboard.
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private boolean billingReturn = false;
    private boolean isMixUpdate;
    private boolean allowSaleNegativeInventory;
    private boolean allowNegativeInventory;
    private boolean availablePeriodCheckDisabled = false;
    
    private Customer customer;
    private Goods.SaleMode saleMode;
    
    private NumberKeyboardManager numberKeyboardManager;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private NewShoppingCartAdapter shoppingCartAdapter;

    private OrderVo addOrder;
    private OrderVo returnOrder;

    /**
     * 100 means a 100% discount rate, so applying it leaves the price unchanged.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private int orderType;
    private boolean useBillingType = false;
    
    private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // A billing that already has an available order detail or gift goes to the full order
        // screen instead of the quick keyboard.
        if ((!billing.haveAvailableOrderDtl()) && (!billing.haveAvailableGift())) {
            int kind;
            if(useBillingType){
                kind = billing.getCommonType();
            } else{
                kind = orderType;
            }
            // Final copy so the anonymous callback can capture the kind chosen when the keyboard
            // opened.
            final int orderKind = kind;
            // The keyboard opens only for return kind 41, a return billing, or when the unit
            // matching the goods' sale mode has a non-zero sale price. Otherwise the goods are
            // passed to addGoods.
            if (orderKind == 41 ||billingReturn ||
                    (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && 
                            billing != null && billing.getOrderDtlBig()!=null  && NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice())) ||
                    (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && 
                            billing != null && billing.getOrderDtlSmall()!=null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice()))) {
                String unit;
                BigDecimal num;
                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    num = billing.getBigSaleQty();
                    unit = billing.getLuUnit();
                } else {
                    num = billing.getSmallSaleQty();
                    unit = billing.getUnit();
                }
                numberKeyboardManager.show(isTrucSale(), num, unit, goodsVo.getId(), getCurrentOrder().getId(), customer.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
                            
                            @Override
                            public boolean callback(String text,String limitAmount) {
                                OrderVo order = null;
                                // Kind 1 maps to addOrder and 41 to returnOrder. Any other kind
                                // leaves order null, which skips both the return negation and
                                // every stock check below.
                                switch (orderKind) {
                                case 1:
                                    order = addOrder;
                                    break;
                                case 41:
                                    order = returnOrder;
                                    break;
                                default:
                                    break;
                                }
                                   
                                if(StringUtils.isNotEmpty(limitAmount)){
                                    // The limit arrives with thousands separators, so "1,200"
                                    // becomes "1200" before parsing.
                                    limitAmount = limitAmount.replace(",", "");
                                }
                                // Empty input changes nothing but still returns true.
                                if (StringUtils.isNotEmpty(text)) {
                                    // A zero quantity deletes the billing rather than storing
                                    // zero.
                                    if (NumberUtils.isNotZero(text)) {
                                        // This repeats the price rule that opened the keyboard. If
                                        // it fails, a toast is shown and false is returned without
                                        // touching the billing.
                                        if (orderKind != 41 && !billingReturn && 
                                                (!Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) || 
                                                        (billing == null || billing.getOrderDtlBig() == null || 
                                                        !NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice())))
                                            && (!Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) || 
                                                billing == null || billing.getOrderDtlSmall() == null || 
                                                        !NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice()))) {
                                            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_goods_price_zero));
                                            return false;
                                        }
                                        double num = NumberUtils.toDouble(text);
                                        double inventory = NumberUtils.toDouble(billing.getQty());
                                        // Return orders store the quantity as a negative number
                                        // and skip all stock limits.
                                        if (BooleanUtils.isTrue(order != null && order.getIsReturn())) {
                                            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.setBigSaleQty(TypeUtils.toBigDecimal(-num));
                                            } else {
                                                billing.setSmallSaleQty(TypeUtils.toBigDecimal(-num));
                                            }
                                        } else {
                                            double maxSaleQty;
                                            if (isMixUpdate) {
                                                // Package promotion goods take stock from the goods,
                                                // not from the billing.
                                                if(goodsVo!=null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())){
                                                    inventory = NumberUtils.toDouble(goodsVo.getQty());
                                                }
                                            	if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            		inventory = NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty()) + inventory;
                                            		maxSaleQty = NumberUtils.toDouble(limitAmount) + 
                                                            NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                            	} else {
													inventory = NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty()) + inventory;
													maxSaleQty = NumberUtils.toDouble(limitAmount) + 
		                                                    NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                            	}
                                            } else {
                                                maxSaleQty = NumberUtils.toDouble(limitAmount);
                                            }
                                            // Owe-goods orders, and a null order or type, are not
                                            // limited by stock.
                                            if (order != null && order.getType()!=null && !order.getType().equals(Order.Type.oweGoodsOrder)) {
                                                if (StringUtils.isNotEmpty(limitAmount) && !isTrucSale() && !allowSaleNegativeInventory && num > NumberUtils.toDouble(limitAmount)) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                                // Truck sales check the vehicle stock. Other sales
                                                // check the sellable limit, unless negative
                                                // inventory is allowed for that mode.
                                                if (isTrucSale() && !allowNegativeInventory && num > inventory) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                                if (StringUtils.isNotEmpty(limitAmount) && !isTrucSale() && !allowSaleNegativeInventory && num > maxSaleQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.setBigSaleQty(NumberUtils.toBigDecimal(text));
                                            } else {
                                                billing.setSmallSaleQty(NumberUtils.toBigDecimal(text));
                                            }
                                        }
                                        // The discount rate resets to 100% unless the detail marks
                                        // it as manually updated. The big-unit detail wins over
                                        // the small one.
                                        saleMode = goodsVo.getSaleMode();
                                        //设置默认折扣率100%
                                        if(billing.getOrderDtlBig()!=null){
                                            boolean isUpateDiscountRate = BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate());
                                            if(!isUpateDiscountRate){
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        } else if(billing.getOrderDtlSmall()!=null){
                                            boolean isUpateDiscountRate = BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate());
                                            if(!isUpateDiscountRate){
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                        addBilling(billing);
                                        // Available-period data is loaded only for truck sales on
                                        // sales orders, and only after the billing is added.
                                        if(isTrucSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType()!=null && order.getType().equals(Order.Type.salesOrder)){
                                        	loadingAvailablePeriodData(billing,goodsVo);
                                        }
                                    } else {
                                        deleteBilling(billing);
                                    }
                                    // Both adapters are refreshed because the goods list and the
                                    // cart show the same billing.
                                    mBillingAdapter.notifyDataSetChanged();
                                    shoppingCartAdapter.notifyDataSetChanged();
                                }
                                return true;
                            }
                        });
            } else {
                addGoods(goodsVo);
            }
        } else {
            startPlaceOrderActivity(billing, null, goodsVo);
        }
    }
    private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
        if ((!billing.haveAvailableOrderDtl()) && (!billing.haveAvailableGift())) {
            int kind;
            if(useBillingType){
                kind = billing.getCommonType();
            } else{
                kind = orderType;
            }
            final int orderKind = kind;
            OrderVo vo;
            switch (orderKind) {
                case 1:
                    vo = addOrder;
                    break;
                case 41:
                    vo = returnOrder;
                    break;
                default:
                    vo = null;
                    break;
            }
            final OrderVo order = vo;
            // Existing details on the billing are reused. Otherwise new ones are built from the
            // goods. The callback mutates these final references in updateOrderDtls.
            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null?billing.getOrderDtlBig():OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null?billing.getOrderDtlCenter():OrderUtils.getOrderDtlCenter(goodsVo);
            final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null?billing.getOrderDtlSmall():OrderUtils.getOrderDtlSmall(goodsVo);
            numberKeyboardManager.showThreeKeyboard(isTrucSale(), goodsVo.getId(), order.getId(), customer.getDeliveryWarehouse(), goodsVo.getLuQty(), goodsVo.getMidQty(),orderDtlBig,orderDtlCenter,orderDtlSmall,new ThreeKeyboardFragment.Callback() {

                        @Override
                        public boolean callback(String luQty,String midQty,String smallQty,String amount) {
                            if(StringUtils.isNotEmpty(amount)){
                                amount = amount.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(luQty) || StringUtils.isNotEmpty(midQty) || StringUtils.isNotEmpty(smallQty)) {
                                // Outside returns, each unit with a non-zero quantity must have a
                                // non-zero sale price for that unit.
                                if (orderKind != 41 && !billingReturn) {
                                    if(NumberUtils.isNotZero(luQty) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())){
                                        ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_lu_price_zero));
                                        return false;
                                    }
                                    if(NumberUtils.isNotZero(midQty) && !NumberUtils.isNotZero(orderDtlCenter.getSalePrice())){
                                        ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_center_price_zero));
                                        return false;
                                    }
                                    if(NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())){
                                        ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_price_zero));
                                        return false;
                                    }
                                }
                                // Unit factors come from the goods' small-unit detail and are
                                // expressed in small units. A zero factor becomes 1, because
                                // divideAndRemainder by zero throws ArithmeticException.
                                BigDecimal luUnitQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                BigDecimal midUnitQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                                if(!NumberUtils.isNotZero(luUnitQty)){
                                    luUnitQty = BigDecimal.ONE;
                                }
                                if(!NumberUtils.isNotZero(midUnitQty)){
                                    midUnitQty = BigDecimal.ONE;
                                }
                                
                                // 将输入数量换算为大、中、小单位
                                if(!availablePeriodCheckDisabled && goodsVo.getAvailablePeriod() == null || !NumberUtils.isNotZero(midQty) && !NumberUtils.isNotZero(smallQty)){
                                    if(isTrucSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType()!=null && order.getType().equals(Order.Type.salesOrder)
                                            && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(midQty))){
                                        BigDecimal totalQty = BigDecimal.ZERO;
                                        if(NumberUtils.isNotZero(luQty)){
                                            totalQty = NumberUtils.multiply(NumberUtils.toBigDecimal(luQty), luUnitQty);
                                        }
                                        if(NumberUtils.isNotZero(midQty)){
                                            totalQty = NumberUtils.add(totalQty, NumberUtils.multiply(NumberUtils.toBigDecimal(midQty), midUnitQty));
                                        }
                                        if(NumberUtils.isNotZero(smallQty)){
                                            totalQty = NumberUtils.add(totalQty, NumberUtils.toBigDecimal(smallQty));
                                        }
                                        
                                        // Example with a large unit of 12 and a middle unit of 3:
                                        // input 1/5/7 gives 12+15+7=34. 34 divided by 12 is 2
                                        // remainder 10. 10 divided by 3 is 3 remainder 1. So the
                                        // result is 2/3/1.
                                        BigDecimal[] result = totalQty.divideAndRemainder(luUnitQty);
                                        BigDecimal[] result1 = result[1].divideAndRemainder(midUnitQty);
                                        luQty = ObjectUtils.toString(result[0]);
                                        midQty = ObjectUtils.toString(result1[0]);
                                        smallQty = ObjectUtils.toString(result1[1]); 
                                    }
                                }else{
                                    BigDecimal totalQty = BigDecimal.ZERO;
                                    if(NumberUtils.isNotZero(luQty)){
                                        totalQty = NumberUtils.multiply(NumberUtils.toBigDecimal(luQty), luUnitQty);
                                    }
                                    if(NumberUtils.isNotZero(midQty)){
                                        totalQty = NumberUtils.add(totalQty, NumberUtils.multiply(NumberUtils.toBigDecimal(midQty), midUnitQty));
                                    }
                                    if(NumberUtils.isNotZero(smallQty)){
                                        totalQty = NumberUtils.add(totalQty, NumberUtils.toBigDecimal(smallQty));
                                    }
                                    BigDecimal[] result = totalQty.divideAndRemainder(luUnitQty);
                                    BigDecimal[] result1 = result[1].divideAndRemainder(midUnitQty);
                                    luQty = ObjectUtils.toString(result[0]);
                                    midQty = ObjectUtils.toString(result1[0]);
                                    smallQty = ObjectUtils.toString(result1[1]);
                                }
                                // Return quantities are negated and bypass the stock checks.
                                if (BooleanUtils.isTrue(order != null && order.getIsReturn())) {
                                    updateOrderDtls(NumberUtils.toMinusBigDecimal(luQty), NumberUtils.toMinusBigDecimal(midQty), NumberUtils.toMinusBigDecimal(smallQty));
                                } else {
                                	BigDecimal bigUnitQty = NumberUtils.toBigDecimal(luQty);
                                	BigDecimal centerUnitQty = NumberUtils.toBigDecimal(midQty);
                                	BigDecimal smallUnitQty = NumberUtils.toBigDecimal(smallQty);
                                	BigDecimal limitAmount = NumberUtils.toBigDecimal(amount);
                                	BigDecimal saleQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigUnitQty, luUnitQty), NumberUtils.multiply(centerUnitQty, midUnitQty)), smallUnitQty); 
                                    BigDecimal inventory = OrderUtils.getOrderDtlSmall(goodsVo).getQty(); // 库存数量
                                	
                                	// The total is in small units, matching the unit of the
                                	// small-unit inventory it is compared with.
                                	double num = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigUnitQty, luUnitQty), NumberUtils.multiply(centerUnitQty, midUnitQty)), smallUnitQty).doubleValue();
                                	
                                    double inventory1 = NumberUtils.toDouble(inventory);
                                    double limitAmount1 = NumberUtils.toDouble(limitAmount);
                                     // For an existing order, the line's current quantity is added
                                     // to both stock and limit, as in the one-unit keyboard.
                                     if (isMixUpdate) {
                                         inventory1 = inventory1 + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                         limitAmount1 = limitAmount1 + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                     }
                                    // Owe-goods orders, and a null order or type, skip the stock
                                    // checks.
                                    if (order != null && order.getType()!=null &&!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                        if (isTrucSale() && !allowNegativeInventory && num > inventory1) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        if (StringUtils.isNotEmpty(amount) && !isTrucSale() && !allowSaleNegativeInventory && num > limitAmount1) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    updateOrderDtls(bigUnitQty, centerUnitQty, smallUnitQty);
                                }
                                mBillingAdapter.notifyDataSetChanged();
                                shoppingCartAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }
                        
                        // A unit with a zero quantity has its detail removed. A non-zero unit
                        // attaches the shared detail with the new quantity.
                        private void updateOrderDtls(BigDecimal luQty, BigDecimal midQty, BigDecimal smallQty) {
                            if (NumberUtils.isNotZero(luQty)) {
                                orderDtlBig.setSaleQty(luQty);
                                billing.setOrderDtlBig(orderDtlBig);
                            }else{
                                billing.removeOrderDtlBig();
                            }
                            if (NumberUtils.isNotZero(midQty)) {
                                orderDtlCenter.setSaleQty(midQty);
                                billing.setOrderDtlCenter(orderDtlCenter);
                            }else{
                                billing.removeOrderDtlCenter();
                            }
                            if (NumberUtils.isNotZero(smallQty)) {
                                orderDtlSmall.setSaleQty(smallQty);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            }else{
                                billing.removeOrderDtlSmall();
                            }
                            
                            // The discount rate comes from the first remaining detail marked as
                            // manually updated, in big, middle, small order. Otherwise it falls
                            // back to 100%.
                            if(billing.getOrderDtlBig()!=null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())){
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            }else if(billing.getOrderDtlCenter()!=null && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())){
                                billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                            } else if(billing.getOrderDtlSmall()!=null&& BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())){
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else{
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            
                            // A billing left with no detail and no gift is removed from the order.
                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                                if(isTrucSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)){
                                	loadingAvailablePeriodData(billing,goodsVo);
                                }
                            } else {
                                removeBilling(billing);
                            }
                        }
                    });
        } else {
            startPlaceOrderActivity(billing, null, goodsVo);
        }
    }
 
}
