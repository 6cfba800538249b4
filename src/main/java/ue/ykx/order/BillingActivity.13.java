package ue.ykx.order;

import android.view.View;

import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;

public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private boolean allowSaleNegativeInventory;
    private boolean allowNegativeInventory;
    /**
     * When true, every typed quantity with a nonzero center or small part is normalized into big,
     * center and small units.
     */
    private boolean availablePeriodEnabled = false;
    private boolean billingReturn = false;
    private boolean canOrderAllStock = false;
    private OrderVo order;

    private List<Billing> billings;

    /**
     * This is the fallback discount rate, used when no line flags its own rate and the goods has
     * no recent rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * Every gift line kept by the gift keyboard is stamped with this gift type.
     */
    private String defaultGiftType2 = "标准";
    private NumberKeyboardManager numberKeyboardManager;

    private int orderType;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private ShoppingCartAdapter shoppingCartAdapter;
    /**
     * Opens the quantity keyboard for one goods row and writes the confirmed quantities back into
     * the billing. Existing order and gift lines are reused, so the keyboard starts from what was
     * entered before. The gift keyboard is used when the goods is a default gift, and the plain
     * keyboard otherwise. Goods that fail the price rule below go straight to addGoods.
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goods) {
        // For a return order, the billing's commonType is set to 41 before any other step,
        // including the early startPlaceOrder branch below.
        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            billing.setCommonType(41);
        }
        // A billing that already has available order lines or gifts is handed to startPlaceOrder,
        // and no keyboard is shown here.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()){
            startPlaceOrder(billing,null,goods);
            return;
        }
        OrderDtlVo orderDtlBig;
        // Each of the six lines reuses the billing's current object if present, so the callbacks
        // edit that same object. Otherwise a fresh one is built from goods by OrderUtils.
        if (billing.getOrderDtlBig() != null) {
            orderDtlBig = billing.getOrderDtlBig();
        } else {
            orderDtlBig = OrderUtils.getOrderDtlBig(goods);
        }

        OrderDtlVo orderDtlCenter;
        if (billing.getOrderDtlCenter() != null) {
            orderDtlCenter = billing.getOrderDtlCenter();
        } else {
            orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
        }

        OrderDtlVo orderDtlSmall;
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmall = billing.getOrderDtlSmall();
        } else {
            orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
        }

        OrderDtlVo giftBig;
        if (billing.getGiftBig() != null) {
            giftBig = billing.getGiftBig();
        } else {
            giftBig = OrderUtils.getGiftBig(goods);
        }

        OrderDtlVo giftCenter;
        if (billing.getGiftCenter() != null) {
            giftCenter = billing.getGiftCenter();
        } else {
            giftCenter = OrderUtils.getGiftCenter(goods);
        }

        OrderDtlVo giftSmall;
        if (billing.getGiftSmall() != null) {
            giftSmall = billing.getGiftSmall();
        } else {
            giftSmall = OrderUtils.getGiftSmall(goods);
        }
        // The keyboard opens when orderType is 41 or billingReturn is set. Otherwise all three
        // unit lines need a nonzero sale price. If none of these holds, the goods is passed to
        // addGoods instead.
        if(orderType == 41 || billingReturn == true
                || (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlCenter.getSalePrice())&& NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))){
            //有赠品逻辑
            if(BooleanUtils.isTrue(goods.getIsDefaultGift())){  //赠品开单

                // The warehouse argument is null when canOrderAllStock is set, and the order's
                // delivery warehouse otherwise.
                numberKeyboardManager.showThreeKeyboardPresent(isTruckSale(), goods.getId(), order.getId(), canOrderAllStock?null:order.getDeliveryWarehouse(), goods.getLuQty(),
                        goods.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall, giftBig, giftCenter, giftSmall,new ThreeKeyboardPresentFragment.Callback() {
                            @Override
                            public boolean callback(String bigQtyStr, String centerQtyStr, String smallQtyStr,
                                                    String presentBigQtyStr, String presentCenterQtyStr, String presentSmallQtyStr,String stockAllCount) {
                                // The stock total can arrive with thousands separators, and they
                                // are stripped so NumberUtils.toBigDecimal can parse it, e.g.
                                // "1,250" becomes "1250".
                                if (StringUtils.isNotEmpty(stockAllCount)) {
                                    stockAllCount = stockAllCount.replace(",", "");
                                }
                                // If all six inputs are empty, nothing is changed and the callback
                                // still returns true.
                                if (StringUtils.isNotEmpty(bigQtyStr) ||
                                        StringUtils.isNotEmpty(centerQtyStr) ||
                                        StringUtils.isNotEmpty(smallQtyStr) ||
                                        StringUtils.isNotEmpty(presentBigQtyStr) ||
                                        StringUtils.isNotEmpty(presentCenterQtyStr) ||
                                        StringUtils.isNotEmpty(presentSmallQtyStr)) {
                                    // Unit ratios come from a freshly built small line for the
                                    // goods, not from the billing's stored lines.
                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    BigDecimal midQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();

                                    // A zero or missing ratio becomes 1, so divideAndRemainder
                                    // below never divides by zero. With luQty 1, the whole total
                                    // lands in the big unit.
                                    if (!NumberUtils.isNotZero(luQty)) {
                                        luQty = BigDecimal.ONE;
                                    }
                                    if (!NumberUtils.isNotZero(midQty)) {
                                        midQty = BigDecimal.ONE;
                                    }
                                    // This normalizes typed quantities into the largest units.
                                    // Everything is first summed in small units, then split by
                                    // luQty and midQty. For example, with luQty 24 and midQty 6,
                                    // an input of 1 big, 3 center and 8 small gives a total of 24
                                    // + 18 + 8 = 50. That splits as 50 / 24 = 2 remainder 2, then
                                    // 2 / 6 = 0 remainder 2, giving 2 big, 0 center and 2 small.
                                    // The step is skipped when only the big field is nonzero.
                                    if ((availablePeriodEnabled || goods.getAvailablePeriod() != null) && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))){
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))) {
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    }
                                    // The same normalization is applied to the present (gift)
                                    // quantities. It uses the same luQty and midQty, so sale and
                                    // gift lines share one unit split.
                                    if ((availablePeriodEnabled || goods.getAvailablePeriod() != null) && (NumberUtils.isNotZero(presentSmallQtyStr) || NumberUtils.isNotZero(presentCenterQtyStr))){
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(presentBigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(presentBigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(presentCenterQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(presentCenterQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(presentSmallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(presentSmallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        presentBigQtyStr = ObjectUtils.toString(div1[0]);
                                        presentCenterQtyStr = ObjectUtils.toString(div2[0]);
                                        presentSmallQtyStr = ObjectUtils.toString(div2[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(presentSmallQtyStr) || NumberUtils.isNotZero(presentCenterQtyStr))) {
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(presentBigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(presentBigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(presentCenterQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(presentCenterQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(presentSmallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(presentSmallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        presentBigQtyStr = ObjectUtils.toString(div1[0]);
                                        presentCenterQtyStr = ObjectUtils.toString(div2[0]);
                                        presentSmallQtyStr = ObjectUtils.toString(div2[1]);
                                    }
                                    // When orderType is 41, every quantity is negated by
                                    // toMinusBigDecimal and stored without any stock check.
                                    if (orderType == 41) {
                                        applyPresentQuantities(NumberUtils.toMinusBigDecimal(bigQtyStr),
                                                NumberUtils.toMinusBigDecimal(centerQtyStr),
                                                NumberUtils.toMinusBigDecimal(smallQtyStr),
                                                NumberUtils.toMinusBigDecimal(presentBigQtyStr),
                                                NumberUtils.toMinusBigDecimal(presentCenterQtyStr),
                                                NumberUtils.toMinusBigDecimal(presentSmallQtyStr));
                                    } else {
                                        BigDecimal bigRequestAllQty = NumberUtils.toBigDecimal(bigQtyStr);
                                        BigDecimal centerRequestAllQty = NumberUtils.toBigDecimal(centerQtyStr);
                                        BigDecimal smallRequestAllQty = NumberUtils.toBigDecimal(smallQtyStr);
                                        // requestQty is the sale request in small units, held as a
                                        // double for comparison against stock.
                                        double requestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigRequestAllQty, luQty),
                                                NumberUtils.multiply(centerRequestAllQty, midQty)), smallRequestAllQty).doubleValue();

                                        BigDecimal bigPresentRequestAllQty = BigDecimal.ZERO;
                                        BigDecimal centerPresentRequestAllQty = BigDecimal.ZERO;
                                        BigDecimal smallPresentRequestAllQty = BigDecimal.ZERO;
                                        // Present quantities typed in this session take priority.
                                        // If all three present fields are empty, the gift
                                        // quantities already on the billing are used. Those are
                                        // both counted against stock and written back unchanged by
                                        // applyPresentQuantities.
                                        if (StringUtils.isNotEmpty(presentBigQtyStr) || StringUtils.isNotEmpty(presentCenterQtyStr) || StringUtils.isNotEmpty(presentSmallQtyStr)) {
                                            bigPresentRequestAllQty = NumberUtils.toBigDecimal(presentBigQtyStr);
                                            centerPresentRequestAllQty = NumberUtils.toBigDecimal(presentCenterQtyStr);
                                            smallPresentRequestAllQty = NumberUtils.toBigDecimal(presentSmallQtyStr);
                                        } else if (billing.haveGift()) {
                                            if (billing.getGiftBig() != null) {
                                                bigPresentRequestAllQty = billing.getGiftBig().getSaleQty();
                                            } else {
                                                bigPresentRequestAllQty = BigDecimal.ZERO;
                                            }
                                            if (billing.getGiftCenter() != null) {
                                                centerPresentRequestAllQty = billing.getGiftCenter().getSaleQty();
                                            } else {
                                                centerPresentRequestAllQty = BigDecimal.ZERO;
                                            }
                                            if (billing.getGiftSmall() != null) {
                                                smallPresentRequestAllQty = billing.getGiftSmall().getSaleQty();
                                            } else {
                                                smallPresentRequestAllQty = BigDecimal.ZERO;
                                            }
                                        }
                                        double presentRequestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigPresentRequestAllQty, luQty),
                                                NumberUtils.multiply(centerPresentRequestAllQty, midQty)), smallPresentRequestAllQty).doubleValue();

                                        // The stock check compares sale plus gift in small units.
                                        // For example, with luQty 24, 1 big sold plus 3 small
                                        // given gives 27.
                                        requestQty = NumberUtils.add(requestQty, presentRequestQty);
                                        double saleQty = NumberUtils.toDouble(goods.getQty());
                                        double countAll = NumberUtils.toDouble(NumberUtils.toBigDecimal(stockAllCount));

                                        // When orderType is 2, saleQty is raised by the qty
                                        // already held on the billing's six lines. Quantities
                                        // being re-entered therefore count toward the available
                                        // amount.
                                        if (orderType == 2) {
                                            BigDecimal oldRequestQty = BigDecimal.ZERO;
                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                oldRequestQty = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlCenter().getQty());
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftCenter().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftSmall().getQty());
                                            }

                                            saleQty += NumberUtils.toDouble(oldRequestQty);
                                        }

                                        // Stock limits apply to every order type except
                                        // oweGoodsOrder. The exception is an oweGoodsOrder with
                                        // orderType 2 and status finished, which is still checked.
                                        if (!order.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                            // In truck sale, the limit is goods.getQty(), raised
                                            // as above. It only applies when
                                            // allowNegativeInventory is off. Returning false after
                                            // the toast reports the input as rejected, and the
                                            // billing is left untouched.
                                            if (isTruckSale() && !allowNegativeInventory && requestQty > saleQty) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            // Outside truck sale, the limit is the stock total
                                            // from the keyboard. It applies only when that total
                                            // is non-empty and allowSaleNegativeInventory is off.
                                            if (StringUtils.isNotEmpty(stockAllCount) && !isTruckSale() && !allowSaleNegativeInventory && requestQty > countAll) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }
                                        // This is reached only after both checks pass, so the
                                        // billing changes only for accepted input.
                                        applyPresentQuantities(bigRequestAllQty, centerRequestAllQty, smallRequestAllQty, bigPresentRequestAllQty, centerPresentRequestAllQty, smallPresentRequestAllQty);
                                    }
                                }
                                return true;

                            }
                            // This writes the six quantities into the billing. A zero or null
                            // quantity removes that line instead of storing a zero line. Gift
                            // lines that are kept are stamped with defaultGiftType2.
                            private  void applyPresentQuantities(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal giftPresentBigQty, BigDecimal giftPresentCenterQty, BigDecimal giftPresentSmallQty) {
                                if (NumberUtils.isNotZero(bigQty)) {
                                    orderDtlBig.setSaleQty(bigQty);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(centerQty)) {
                                    orderDtlCenter.setSaleQty(centerQty);
                                    billing.setOrderDtlCenter(orderDtlCenter);
                                } else {
                                    billing.removeOrderDtlCenter();
                                }
                                if (NumberUtils.isNotZero(smallQty)) {
                                    orderDtlSmall.setSaleQty(smallQty);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (NumberUtils.isNotZero(giftPresentBigQty)) {
                                    giftBig.setSaleQty(giftPresentBigQty);
                                    giftBig.setGiftType(defaultGiftType2);
                                    billing.setGiftBig(giftBig);
                                } else {
                                    billing.removeGiftBig();
                                }
                                if (NumberUtils.isNotZero(giftPresentCenterQty)) {
                                    giftCenter.setSaleQty(giftPresentCenterQty);
                                    giftCenter.setGiftType(defaultGiftType2);
                                    billing.setGiftCenter(giftCenter);
                                } else {
                                    billing.removeGiftCenter();
                                }
                                if (NumberUtils.isNotZero(giftPresentSmallQty)) {
                                    giftSmall.setSaleQty(giftPresentSmallQty);
                                    giftSmall.setGiftType(defaultGiftType2);
                                    billing.setGiftSmall(giftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }
                                // Discount rate precedence runs big, center, then small. The first
                                // kept line whose IsUpateDiscountRate flag is set wins. After that
                                // come the goods' recent rate, then defaultDiscountRate.
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if (goods.getRecentDiscountRate() != null) {
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                // A billing with any remaining order or gift line is added, and
                                // one left empty is removed. This way clearing every field drops
                                // the goods from the list.
                                if (billing.haveOrderDtl() || billing.haveGift()) {
                                    addBilling(billing);
                                    // Truck sales orders for goods with an available period load
                                    // availability data only after the billing has been added.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)){
                                        //保质期处理
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {
                                    removeBilling(billing);
                                }
                            }
                        });
            }else{
                // The plain keyboard path has no gift inputs. Existing gift lines are only counted
                // against stock, never changed.
                numberKeyboardManager.showThreeKeyboard(isTruckSale(), goods.getId(), order.getId(), canOrderAllStock?null:order.getDeliveryWarehouse(), goods.getLuQty(),
                        goods.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall,new ThreeKeyboardFragment.Callback(){

                            @Override
                            public boolean callback(String bigQtyStr, String centerQtyStr, String smallQtyStr, String stockAllCount) {
                                if (StringUtils.isNotEmpty(stockAllCount)) {
                                    stockAllCount = stockAllCount.replace(",", "");
                                }

                                if (StringUtils.isNotEmpty(bigQtyStr) || StringUtils.isNotEmpty(centerQtyStr) || StringUtils.isNotEmpty(smallQtyStr)) {

                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    BigDecimal midQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();

                                    if (!NumberUtils.isNotZero(luQty)) {
                                        luQty = BigDecimal.ONE;
                                    }
                                    if (!NumberUtils.isNotZero(midQty)) {
                                        midQty = BigDecimal.ONE;
                                    }
                                    // Here normalization depends on availablePeriodEnabled alone.
                                    // The truck sale branch below covers goods with an available
                                    // period on sales orders. The worked split above applies
                                    // unchanged.
                                    if (availablePeriodEnabled && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))){
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))) {
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    }

                                    // A return order, judged by order.getIsReturn() rather than
                                    // orderType, stores negated quantities and skips the stock
                                    // checks.
                                    if (BooleanUtils.isTrue(order.getIsReturn())) {
                                        applyQuantities(NumberUtils.toMinusBigDecimal(bigQtyStr), NumberUtils.toMinusBigDecimal(centerQtyStr), NumberUtils.toMinusBigDecimal(smallQtyStr));
                                    } else {
                                        BigDecimal bigRequestAllQty = NumberUtils.toBigDecimal(bigQtyStr);
                                        BigDecimal centerRequestAllQty = NumberUtils.toBigDecimal(centerQtyStr);
                                        BigDecimal smallRequestAllQty = NumberUtils.toBigDecimal(smallQtyStr);
                                        double requestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigRequestAllQty, luQty),
                                                NumberUtils.multiply(centerRequestAllQty, midQty)), smallRequestAllQty).doubleValue();

                                        // Gift lines already on the billing are added to the
                                        // request, so sale plus existing gifts must fit the stock.
                                        double presentRequestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBig != null
                                                        ? giftBig.getSaleQty() : BigDecimal.ZERO, luQty),
                                                NumberUtils.multiply(giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO, midQty)),
                                                giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();

                                        requestQty = NumberUtils.add(requestQty, presentRequestQty);
                                        double saleQty = NumberUtils.toDouble(goods.getQty());
                                        double countAll = NumberUtils.toDouble(NumberUtils.toBigDecimal(stockAllCount));
                                        // The same orderType 2 allowance as in the gift path
                                        // applies here. Quantities already on the billing's lines
                                        // are added back to saleQty.
                                        if (orderType == 2) {
                                            BigDecimal oldRequestQty = BigDecimal.ZERO;

                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                oldRequestQty = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlCenter().getQty());
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftCenter().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftSmall().getQty());
                                            }

                                            saleQty += NumberUtils.toDouble(oldRequestQty);
                                        }

                                        if (!order.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                            if (isTruckSale() && !allowNegativeInventory && requestQty > saleQty) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            if (StringUtils.isNotEmpty(stockAllCount) && !isTruckSale() && !allowSaleNegativeInventory && requestQty > countAll) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }
                                        applyQuantities(bigRequestAllQty, centerRequestAllQty, smallRequestAllQty);
                                    }
                                    // Both the goods list and the shopping cart are refreshed
                                    // after any non-empty input, including input that changed
                                    // nothing.
                                    mBillingAdapter.notifyDataSetChanged();
                                    shoppingCartAdapter.notifyDataSetChanged(billings);
                                }
                                return true;
                            }
                            // This writes the three sale quantities, removing any line whose
                            // quantity is zero or null. It leaves gift lines as they are, and uses
                            // the same discount rate precedence as the gift path.
                            private void applyQuantities(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty) {
                                if (NumberUtils.isNotZero(bigQty)) {
                                    orderDtlBig.setSaleQty(bigQty);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(centerQty)) {
                                    orderDtlCenter.setSaleQty(centerQty);
                                    billing.setOrderDtlCenter(orderDtlCenter);
                                } else {
                                    billing.removeOrderDtlCenter();
                                }
                                if (NumberUtils.isNotZero(smallQty)) {
                                    orderDtlSmall.setSaleQty(smallQty);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if (goods.getRecentDiscountRate() != null) {
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                //打开时间促销
                                if (billing != null && goods != null && goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")) {
                                    if (NumberUtils.isNotZero(bigQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                    }

                                    if (NumberUtils.isNotZero(centerQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlCenter().setTimePromotion(goods.getTimePromotion());
                                    }
                                    if (NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                    }
                                }

                                // The billing is added while any line remains and removed once it
                                // is empty. Gift lines alone are enough to keep it.
                                if (billing.haveOrderDtl() || billing.haveGift()) {
                                    addBilling(billing);
                                    // The available period data is loaded after addBilling, under
                                    // the same truck sales order condition as in the gift path.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)){
                                        //保质期处理
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {
                                    removeBilling(billing);
                                }
                            }
                        });
            }
        }else{
            // When the price rule fails, the goods goes through addGoods and no quantities are
            // written here.
            addGoods(goods);
        }
    }

}
