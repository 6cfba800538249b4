package ue.ykx.order.dao.new_screen_fragment.fragment;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;

/**
 * Handles the quantity typed on the single-unit number keyboard for one goods line. Returning
 * false rejects the entry and leaves the billing untouched. Returning true accepts it, including
 * an empty entry, which changes nothing.
 */
class NewScreenFragmentColon$16 implements NumberKeyboardFragment.Callback {

    final NewScreenFragmentColon val$fragment;

    final Billing val$billing;

    final GoodsVo val$goodsVo;

    NewScreenFragmentColon$16(NewScreenFragmentColon fragment, Billing billing, GoodsVo goodsVo) {
        val$fragment = fragment;
        val$billing = billing;
        val$goodsVo = goodsVo;
    }

    @Override
    public boolean callback(String num, String stockQty){
       // Strips thousands separators so the stock figure parses as a number in the comparisons
       // below.
       if (StringUtils.isNotEmpty(stockQty)){
            stockQty = stockQty.replace(",","");
        }
        if(StringUtils.isNotEmpty(num)){
            if(NumberUtils.isNotZero(num)){
                double qty = NumberUtils.toDouble(num);
                double totalQty = NumberUtils.toDouble(val$billing.getQty());

                // Return orders store the quantity negated, in the big or small field depending on
                // sale mode, and skip every stock check.
                if (BooleanUtils.isTrue(val$fragment.currentOrder != null && val$fragment.currentOrder.getIsReturn())) {
                    if (val$goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                        val$billing.setBigSaleQty(TypeUtils.toBigDecimal(-qty));
                    }else {
                        val$billing.setSmallSaleQty(TypeUtils.toBigDecimal(-qty));
                    }
                }else {
                    double totalStockQty;
                    // With stock info shown, the quantity already on this line's detail for the
                    // sold unit is added to both limits. Re-editing an existing line is then
                    // measured against stock plus what the line already holds. With a package
                    // promotion the base quantity comes from the goods instead of the billing.
                    if(val$fragment.showStockInfo){
                        if(val$goodsVo != null && StringUtils.isNotEmpty(val$goodsVo.getPackagePromotion())){
                            totalQty = NumberUtils.toDouble(val$goodsVo.getQty());
                        }
                        if (val$goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                            totalQty = NumberUtils.toDouble(OrderUtils.getOrderDtlBig(val$goodsVo).getOrderQty()) + totalQty;
                            totalStockQty = NumberUtils.toDouble(stockQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlBig(val$goodsVo).getOrderQty());
                        }else{
                            totalQty = NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty()) + totalQty;
                            totalStockQty = NumberUtils.toDouble(stockQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty());
                        }
                    }else{
                        totalStockQty = NumberUtils.toDouble(stockQty);
                    }

                    // Stock limits apply only when an order with a type is present and it is not
                    // an owe-goods order. Otherwise any quantity passes.
                    if (val$fragment.currentOrder != null
                            && val$fragment.currentOrder.getType() != null
                            && !val$fragment.currentOrder.getType().equals(Order.Type.oweGoodsOrder)){
                        if (StringUtils.isNotEmpty(stockQty)
                                && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && qty > NumberUtils.toDouble(stockQty)){
                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                            return false;
                        }
                        if (val$fragment.useLastWarehouse && !val$fragment.stockCheckEnabled && qty > totalQty){
                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                            return false;
                        }
                        if (StringUtils.isNotEmpty(stockQty)
                                && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && qty > totalStockQty){
                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                            return false;
                        }
                    }

                    if (val$goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                        val$billing.setBigSaleQty(NumberUtils.toBigDecimal(num));
                    }else {
                        val$billing.setSmallSaleQty(NumberUtils.toBigDecimal(num));
                    }
                }

                // Resets the discount rate to the fragment default unless the detail marks its
                // rate as edited. The big-unit detail decides when it is present; the small one
                // decides only otherwise.
                if (val$billing.getOrderDtlBig() != null) {
                    if(!BooleanUtils.toBoolean(val$billing.getOrderDtlBig().getIsUpateDiscountRate())){
                        val$billing.setDiscountRate(val$fragment.discountRate);
                    }
                } else if (val$billing.getOrderDtlSmall() != null) {
                    if(!BooleanUtils.toBoolean(val$billing.getOrderDtlSmall().getIsUpateDiscountRate())){
                        val$billing.setDiscountRate(val$fragment.discountRate);
                    }
                }

                val$fragment.setBilling(val$billing, val$goodsVo);

                // Available-period data is loaded only for sales orders from the last warehouse,
                // on goods that carry an available period.
                if(val$fragment.useLastWarehouse && val$goodsVo.getAvailablePeriod() != null
                        && val$fragment.currentOrder != null && val$fragment.currentOrder.getType() != null
                        && val$fragment.currentOrder.getType().equals(Order.Type.salesOrder))
                    val$fragment.loadingAvailablePeriodData(val$billing, val$goodsVo);
            }else{
                // A zero quantity removes the line from the order instead of storing zero.
                val$fragment.removeBilling(val$billing, val$goodsVo);
            }
        }
        return true;
    }
}
