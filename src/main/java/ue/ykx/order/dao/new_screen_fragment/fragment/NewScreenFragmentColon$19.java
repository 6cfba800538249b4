package ue.ykx.order.dao.new_screen_fragment.fragment;

import java.math.BigDecimal;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * Handles big, center and small quantities typed on the three-unit keyboard. Limits are compared
 * in the smallest unit. Returning false rejects the entry without changing the billing.
 */
class NewScreenFragmentColon$19 implements ThreeKeyboardFragment.Callback {

    final NewScreenFragmentColon val$fragment;

    final GoodsVo val$goodsVo;

    final OrderDtlVo val$bigDtl;

    final Billing val$billing;

    final OrderDtlVo val$centerDtl;

    final OrderDtlVo val$smallDtl;

    NewScreenFragmentColon$19(NewScreenFragmentColon fragment, GoodsVo goodsVo, OrderDtlVo bigDtl, Billing billing,
            OrderDtlVo centerDtl, OrderDtlVo smallDtl) {
        val$fragment = fragment;
        val$goodsVo = goodsVo;
        val$bigDtl = bigDtl;
        val$billing = billing;
        val$centerDtl = centerDtl;
        val$smallDtl = smallDtl;
    }

    /**
     * Attaches each unit's detail only for a non-zero quantity and drops it otherwise. A line left
     * with all zeros and no gift is therefore removed from the order.
     */
    private void addOrderDtl(BigDecimal big, BigDecimal center, BigDecimal small) {
        if (NumberUtils.isNotZero(big)) {
            val$bigDtl.setSaleQty(big);
            val$billing.setOrderDtlBig(val$bigDtl);
        } else {
            val$billing.removeOrderDtlBig();
        }
        if (NumberUtils.isNotZero(center)) {
            val$centerDtl.setSaleQty(center);
            val$billing.setOrderDtlCenter(val$centerDtl);
        } else {
            val$billing.removeOrderDtlCenter();
        }
        if (NumberUtils.isNotZero(small)) {
            val$smallDtl.setSaleQty(small);
            val$billing.setOrderDtlSmall(val$smallDtl);
        } else {
            val$billing.removeOrderDtlSmall();
        }

        // Takes the discount rate from the first present detail whose rate was edited, checking
        // big, then center, then small. If none was edited, the fragment default applies.
        if (val$billing.getOrderDtlBig() != null
                && BooleanUtils.toBoolean(val$bigDtl.getIsUpateDiscountRate())) {
            val$billing.setDiscountRate(val$billing.getOrderDtlBig().getDiscountRate());
        } else if (val$billing.getOrderDtlCenter() != null
                && BooleanUtils.toBoolean(val$centerDtl.getIsUpateDiscountRate())) {
            val$billing.setDiscountRate(val$billing.getOrderDtlCenter().getDiscountRate());
        } else if (val$billing.getOrderDtlSmall() != null
                && BooleanUtils.toBoolean(val$smallDtl.getIsUpateDiscountRate())) {
            val$billing.setDiscountRate(val$billing.getOrderDtlSmall().getDiscountRate());
        } else {
            val$billing.setDiscountRate(val$fragment.discountRate);
        }
        if (val$billing.haveOrderDtl() || val$billing.haveGift()) {
            val$fragment.setBilling(val$billing, val$goodsVo);

            // Available-period data loads only for sales orders from the last warehouse when the
            // goods has an available period.
            if(val$fragment.useLastWarehouse && val$goodsVo.getAvailablePeriod() != null
                    && val$fragment.currentOrder != null && val$fragment.currentOrder.getType() != null
                    && val$fragment.currentOrder.getType().equals(Order.Type.salesOrder))
                val$fragment.loadingAvailablePeriodData(val$billing, val$goodsVo);

        } else {
            val$fragment.removeBilling(val$billing, val$goodsVo);
        }
    }

    @Override
    public boolean callback(String bigNum, String centerNum, String smallNum, String stockQty){
        if (StringUtils.isNotEmpty(stockQty)){
            stockQty = stockQty.replace(",","");
        }
        // If all three fields are empty, nothing changes and the entry is accepted.
        if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(centerNum) || StringUtils.isNotEmpty(smallNum)){
            // From the sum below, luQty is smallest units per big unit and midQty is smallest
            // units per center unit. A zero or missing factor becomes 1 so the divisions cannot
            // fail.
            BigDecimal luQty = OrderUtils.getOrderDtlSmall(val$goodsVo).getLuQty();
            BigDecimal midQty = OrderUtils.getOrderDtlSmall(val$goodsVo).getMidQty();
            if(!NumberUtils.isNotZero(luQty)){
                luQty = BigDecimal.ONE;
            }
            if(!NumberUtils.isNotZero(midQty)){
                midQty = BigDecimal.ONE;
            }
            // Carry smaller units over into larger units
            if(val$fragment.autoConvertUnits || val$goodsVo.getAvailablePeriod() != null){
                // Normalises only when center or small is non-zero; a big-only entry is kept as
                // typed. Example with luQty 24 and midQty 6: 1 big, 5 center and 9 small make 63
                // small. 63 / 24 gives 2 big, remainder 15, and 15 / 6 gives 2 center and 3 small.
                if(NumberUtils.isNotZero(centerNum) || NumberUtils.isNotZero(smallNum)){
                    BigDecimal minQtyNum = BigDecimal.ZERO;
                    if(NumberUtils.isNotZero(bigNum)){
                        minQtyNum = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), luQty);
                    }
                    if(NumberUtils.isNotZero(centerNum)){
                        minQtyNum = NumberUtils.add(minQtyNum,NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), midQty));
                    }
                    if(NumberUtils.isNotZero(smallNum)){
                        minQtyNum = NumberUtils.add(minQtyNum, NumberUtils.toBigDecimal(smallNum));
                    }

                    BigDecimal[] qty = minQtyNum.divideAndRemainder(luQty);
                    BigDecimal[] midSmall = qty[1].divideAndRemainder(midQty);
                    bigNum = ObjectUtils.toString(qty[0]);
                    centerNum = ObjectUtils.toString(midSmall[0]);
                    smallNum = ObjectUtils.toString(midSmall[1]);
                }
            }else{
                if(val$fragment.useLastWarehouse && val$goodsVo.getAvailablePeriod() != null
                        && val$fragment.currentOrder != null && val$fragment.currentOrder.getType() != null
                        && val$fragment.currentOrder.getType().equals(Order.Type.salesOrder)){
                    if(NumberUtils.isNotZero(smallNum) || NumberUtils.isNotZero(centerNum)){
                        BigDecimal minQtyNum = BigDecimal.ZERO;
                        if(NumberUtils.isNotZero(bigNum)){
                            minQtyNum = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), luQty);
                        }
                        if(NumberUtils.isNotZero(centerNum)){
                            minQtyNum = NumberUtils.add(minQtyNum,NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), midQty));
                        }
                        if(NumberUtils.isNotZero(smallNum)){
                            minQtyNum = NumberUtils.add(minQtyNum, NumberUtils.toBigDecimal(smallNum));
                        }

                        BigDecimal[] qty = minQtyNum.divideAndRemainder(luQty);
                        BigDecimal[] midSmall = qty[1].divideAndRemainder(midQty);
                        bigNum = ObjectUtils.toString(qty[0]);
                        centerNum = ObjectUtils.toString(midSmall[0]);
                        smallNum = ObjectUtils.toString(midSmall[1]);
                    }
                }
            }
            if (BooleanUtils.isTrue(val$fragment.currentOrder != null && val$fragment.currentOrder.getIsReturn())) {
                // Return orders store all three quantities negated and skip the stock checks.
                addOrderDtl(NumberUtils.toMinusBigDecimal(bigNum),
                        NumberUtils.toMinusBigDecimal(centerNum),
                        NumberUtils.toMinusBigDecimal(smallNum));
                val$fragment.goodsDataAdapter.notifyDataSetChanged();
            }else{
                BigDecimal bigOrderQty = NumberUtils.toBigDecimal(bigNum);
                BigDecimal centerOrderQty = NumberUtils.toBigDecimal(centerNum);
                BigDecimal smallOrderQty = NumberUtils.toBigDecimal(smallNum);
                BigDecimal stockQtyBigDecimal = NumberUtils.toBigDecimal(stockQty);
                // orderQty and num hold the same total in smallest units. orderQty is checked
                // against the raw stock figures, num against the figures adjusted below.
                BigDecimal orderQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOrderQty, luQty), NumberUtils.multiply(centerOrderQty, midQty)),
                        smallOrderQty);
                BigDecimal stockSaleQtyBigDecimal =
                        OrderUtils.getOrderDtlSmall(val$goodsVo).getQty();
                double num = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOrderQty, luQty), NumberUtils.multiply(centerOrderQty, midQty)),
                        smallOrderQty).doubleValue();
                double saleQty = NumberUtils.toDouble(stockSaleQtyBigDecimal);
                double saleStockQty = NumberUtils.toDouble(stockQtyBigDecimal);

                // These checks use stock as given, before the line's existing quantity is counted.
                // They apply only to a typed order that is not an owe-goods order.
                if (val$fragment.currentOrder != null
                        && val$fragment.currentOrder.getType() != null
                        && !val$fragment.currentOrder.getType().equals(Order.Type.oweGoodsOrder)){
                    if (StringUtils.isNotEmpty(stockQty)
                            && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && NumberUtils.toDouble(orderQty) > NumberUtils.toDouble(stockQtyBigDecimal)){
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        return false;
                    }
                    if (val$fragment.useLastWarehouse && !val$fragment.stockCheckEnabled && NumberUtils.toDouble(orderQty) > NumberUtils.toDouble(stockSaleQtyBigDecimal)){
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return false;
                    }
                }

                // With stock info shown, the quantity already on this goods' small-unit detail is
                // added to both limits. Re-editing a line is then measured against stock plus what
                // it already holds.
                if(val$fragment.showStockInfo){
                    saleQty = saleQty + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty());
                    saleStockQty = saleStockQty + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty());
                }
                if (val$fragment.currentOrder != null
                        && val$fragment.currentOrder.getType() != null
                        && !val$fragment.currentOrder.getType().equals(Order.Type.oweGoodsOrder)){
                    if (val$fragment.useLastWarehouse && !val$fragment.stockCheckEnabled && num > saleQty) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return false;
                    }
                    if (StringUtils.isNotEmpty(stockQty)
                            && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && num > saleStockQty) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        return false;
                    }
                }
                // Stores the quantities as converted above. The adapter refresh redraws the goods
                // list with them.
                addOrderDtl(bigOrderQty, centerOrderQty, smallOrderQty);
                val$fragment.goodsDataAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }
}
