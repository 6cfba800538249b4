package ue.ykx.order;
import android.view.View;
import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;

/**
 * Billing screen that collects goods quantities in big, center and small units, checks them
 * against stock limits and keeps the billing lines in step with the entry.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private boolean ignoreWarehouse = false;
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Discount rate used when no line flag or other rule supplies one.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean availablePeriodEnabled = false;
    private boolean allowNegativeInventory;
    private boolean allowOverSaleQty;
    private int orderType;
    private Customer customer;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private OrderVo returnOrder;
    private OrderVo addOrder;
    private OrderVo order;

    /**
     * Gift type written onto every gift line saved from the keyboard.
     */
    private String giftType2 = "标准";
    private String presetWarehouse;
    private String defaultWarehouse;
    private int commonType = 1;
    /**
     * When true, lines are split between returnOrder and addOrder by their type.
     */
    private boolean isMixBilling = false;

    /**
     * Opens the three-unit quantity keyboard for one goods item and writes the entered big, center
     * and small quantities back onto its billing. Goods marked as default gifts get the variant
     * with gift rows.
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // A billing that already has usable sale or gift lines goes to startPlaceOrder rather than
        // the keyboard.
        if (billing.haveAvailableOrderDtl() || (billing.haveAvailableGift())) {
            startPlaceOrder(billing, null, goodsVo);
        } else {
            // An existing detail line is reused so the keyboard starts from its current values. A
            // new one is built from the goods only when the billing has none for that unit.
            OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
            OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            OrderDtlVo giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
            OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);

            // Type-41 lines open the keyboard even without prices. Any other line needs a non-zero
            // sale price in all three units, or it falls through to adding the goods directly.
            if (billing.getCommonType() == 41 || (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlCenter.getSalePrice()) && NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {

                // In mixed billing, type-41 lines go to returnOrder and all others go to addOrder.
                // Outside mixed billing, every line uses the single order.
                final OrderVo order = isMixBilling ? (billing.getCommonType() == 41) ? returnOrder : addOrder : this.order;

                // Choosing the delivery warehouse. When a last-used warehouse is recorded, truck
                // sales use it. Failing that, type-41 orders use presetWarehouse. After that comes
                // defaultWarehouse, or the customer's delivery warehouse when no default is set.
                // When no last warehouse is recorded, only the type-41 preset case changes the
                // warehouse.
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    if (isTruckSale()) {
                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                    } else if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else if (StringUtils.isEmpty(defaultWarehouse)) {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        order.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                    }
                }

                // Default-gift goods show three gift rows alongside the three sale rows. Gift
                // details for all three units are prepared either way, because the plain keyboard
                // still counts them in the stock total.
                if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
                    // When ignoreWarehouse is set, no warehouse is passed to the keyboard.
                    numberKeyboardManager.showThreeKeyboardPresent(
                            isTruckSale(),
                            goodsVo.getId(),
                            order.getId(),
                            ignoreWarehouse ? null : order.getDeliveryWarehouse(),
                            goodsVo.getLuQty(),
                            goodsVo.getMidQty(),
                            orderDtlBig,
                            orderDtlCenter,
                            orderDtlSmall,
                            giftBig,
                            giftCenter,
                            giftSmall,
                            new ThreeKeyboardPresentFragment.Callback() {

                                // Returns false only when a stock limit is exceeded. Every other
                                // path returns true, including an entry with all fields empty,
                                // which changes nothing.
                                @Override
                                public boolean callback(String orderQtyBig, String orderQtyCenter, String orderQtySmall, String giftQtyBig, String giftQtyCenter, String giftQtySmall, String salePriceText) {

                                    // Thousands separators are stripped so the text parses as a
                                    // number for the usefulQty limit.
                                    if (StringUtils.isNotEmpty(salePriceText))
                                        salePriceText = salePriceText.replace(",", "");

                                    // Work is done only if at least one of the six fields was
                                    // filled in.
                                    if (StringUtils.isNotEmpty(orderQtyBig) || StringUtils.isNotEmpty(orderQtyCenter) || StringUtils.isNotEmpty(orderQtySmall) ||
                                            StringUtils.isNotEmpty(giftQtyBig) || StringUtils.isNotEmpty(giftQtyCenter) || StringUtils.isNotEmpty(giftQtySmall)) {
                                        // Both rates come from the small-unit detail and are
                                        // counted in small units: the total is big × luRate +
                                        // center × midRate + small. A zero rate is replaced by 1,
                                        // so the divideAndRemainder calls below never divide by
                                        // zero, and that unit then counts the same as one small
                                        // unit.
                                        BigDecimal luRate = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                        BigDecimal midRate = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                                        if (!NumberUtils.isNotZero(luRate)) {
                                            luRate = BigDecimal.ONE;
                                        }
                                        if (!NumberUtils.isNotZero(midRate)) {
                                            midRate = BigDecimal.ONE;
                                        }
                                        // Regrouping runs only when center or small is non-zero,
                                        // because a big-only entry is already in its largest form.
                                        // Here it applies when the period feature is on or the
                                        // goods carry an available period. Otherwise it applies
                                        // only to truck-sale sales orders for goods with a period.
                                        if ((availablePeriodEnabled || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(orderQtyCenter) || NumberUtils.isNotZero(orderQtySmall))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal orderQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(orderQtyBig)) {
                                                orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(orderQtyCenter)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(orderQtySmall)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(orderQtySmall));
                                            }
                                            // Normalizes a mixed entry into the largest units.
                                            // With luRate 12 and midRate 6, an entry of big 1,
                                            // center 3, small 8 totals 12 + 18 + 8 = 38 small
                                            // units. 38 divided by 12 gives 3 remainder 2, and 2
                                            // divided by 6 gives 0 remainder 2, so the line
                                            // becomes big 3, center 0, small 2. Only the remainder
                                            // after whole big units is split into center and
                                            // small.
                                            BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                            orderQtyBig = ObjectUtils.toString(numerical[0]);
                                            orderQtyCenter = ObjectUtils.toString(numerical2[0]);
                                            orderQtySmall = ObjectUtils.toString(numerical2[1]);
                                        } else {
                                            // Fallback regrouping for truck-sale sales orders of
                                            // goods with an available period, used when the first
                                            // condition does not hold.
                                            if (isTruckSale() && goodsVo.getAvailablePeriod() != null && (order != null) && (order.getType() != null) && (order.getType().equals(Order.Type.salesOrder)) && (NumberUtils.isNotZero(orderQtySmall) || NumberUtils.isNotZero(orderQtyCenter))) {
                                                //处理小包装数量超出返回大包装数量
                                                BigDecimal orderQty = BigDecimal.ZERO;
                                                if (NumberUtils.isNotZero(orderQtyBig)) {
                                                    orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyBig), luRate);
                                                }
                                                if (NumberUtils.isNotZero(orderQtyCenter)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyCenter), midRate));
                                                }
                                                if (NumberUtils.isNotZero(orderQtySmall)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(orderQtySmall));
                                                }
                                                BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                                BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                                orderQtyBig = ObjectUtils.toString(numerical[0]);
                                                orderQtyCenter = ObjectUtils.toString(numerical2[0]);
                                                orderQtySmall = ObjectUtils.toString(numerical2[1]);
                                            }
                                        }

                                        // Gift quantities are regrouped independently of sale
                                        // quantities, under the same conditions and rates.
                                        if ((availablePeriodEnabled || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(giftQtyCenter) || NumberUtils.isNotZero(giftQtySmall))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal giftQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(giftQtyBig)) {
                                                giftQty = NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(giftQtyCenter)) {
                                                giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(giftQtySmall)) {
                                                giftQty = NumberUtils.add(giftQty, NumberUtils.toBigDecimal(giftQtySmall));
                                            }
                                            BigDecimal[] numerical = giftQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);
                                            giftQtyBig = ObjectUtils.toString(numerical[0]);
                                            giftQtyCenter = ObjectUtils.toString(numerical2[0]);
                                            giftQtySmall = ObjectUtils.toString(numerical2[1]);
                                        } else {
                                            if (isTruckSale() && goodsVo.getAvailablePeriod() != null && (order != null) && (order.getType() != null) && (order.getType().equals(Order.Type.salesOrder)) && (NumberUtils.isNotZero(giftQtySmall) || NumberUtils.isNotZero(giftQtyCenter))) {
                                                //处理小包装数量超出返回大包装数量
                                                BigDecimal giftQty = BigDecimal.ZERO;
                                                if (NumberUtils.isNotZero(giftQtyBig)) {
                                                    giftQty = NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyBig), luRate);
                                                }
                                                if (NumberUtils.isNotZero(giftQtyCenter)) {
                                                    giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyCenter), midRate));
                                                }
                                                if (NumberUtils.isNotZero(giftQtySmall)) {
                                                    giftQty = NumberUtils.add(giftQty, NumberUtils.toBigDecimal(giftQtySmall));
                                                }
                                                BigDecimal[] numerical = giftQty.divideAndRemainder(luRate);
                                                BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);
                                                giftQtyBig = ObjectUtils.toString(numerical[0]);
                                                giftQtyCenter = ObjectUtils.toString(numerical2[0]);
                                                giftQtySmall = ObjectUtils.toString(numerical2[1]);
                                            }
                                        }

                                        // Type-41 entries skip regrouping limits and the stock
                                        // check entirely. They are saved through
                                        // toMinusBigDecimal.
                                        if (commonType == 41) {
                                            saveQuantities(NumberUtils.toMinusBigDecimal(orderQtyBig), NumberUtils.toMinusBigDecimal(orderQtyCenter), NumberUtils.toMinusBigDecimal(orderQtySmall), NumberUtils.toMinusBigDecimal(giftQtyBig), NumberUtils.toMinusBigDecimal(giftQtyCenter), NumberUtils.toMinusBigDecimal(giftQtySmall));
                                        } else {
                                            // Empty fields parse through NumberUtils.toBigDecimal,
                                            // so a unit left blank saves as not present.
                                            final BigDecimal newOrderQtyBig = NumberUtils.toBigDecimal(orderQtyBig), newOrderQtyCenter = NumberUtils.toBigDecimal(orderQtyCenter), newOrderQtySmall = NumberUtils.toBigDecimal(orderQtySmall);
                                            // Sale quantity in small units, for example big 2,
                                            // center 1, small 3 with rates 12 and 6 gives 24 + 6 +
                                            // 3 = 33.
                                            final double orderQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(newOrderQtyBig, luRate), NumberUtils.multiply(newOrderQtyCenter, midRate)),
                                                    newOrderQtySmall
                                            ).doubleValue();

                                            BigDecimal newGiftQtyBig = BigDecimal.ZERO, newGiftQtyCenter = BigDecimal.ZERO, newGiftQtySmall = BigDecimal.ZERO;
                                            // If no gift field was typed, the gift quantities
                                            // already on this billing are kept, and are zero if it
                                            // has no gift. This way an order-only edit neither
                                            // drops the existing gifts nor leaves them out of the
                                            // stock total. If any gift field is typed, all three
                                            // are taken from the keyboard.
                                            if (!StringUtils.isNotEmpty(giftQtyBig) && !StringUtils.isNotEmpty(giftQtyCenter) && !StringUtils.isNotEmpty(giftQtySmall)) {
                                                if (billing.haveGift()) {
                                                    newGiftQtyBig = billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO;
                                                    newGiftQtyCenter = billing.getGiftCenter() != null ? billing.getGiftCenter().getSaleQty() : BigDecimal.ZERO;
                                                    newGiftQtySmall = billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO;
                                                }
                                            } else {
                                                newGiftQtyBig = NumberUtils.toBigDecimal(giftQtyBig);
                                                newGiftQtyCenter = NumberUtils.toBigDecimal(giftQtyCenter);
                                                newGiftQtySmall = NumberUtils.toBigDecimal(giftQtySmall);
                                            }

                                            //赠品数量
                                            final double giftQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(newGiftQtyBig, luRate), NumberUtils.multiply(newGiftQtyCenter, midRate)),
                                                    newGiftQtySmall
                                            ).doubleValue();

                                            // Sale and gift quantities together, in small units,
                                            // are the figure checked against the stock limit.
                                            final double total = NumberUtils.add(orderQty, giftQty);
                                            // qty is the truck-stock limit. usefulQty is parsed
                                            // from salePriceText and is the limit for non-truck
                                            // sales.
                                            double qty = NumberUtils.toDouble(goodsVo.getQty());
                                            double usefulQty = NumberUtils.toDouble(NumberUtils.toBigDecimal(salePriceText));

                                            // For orderType 2, the qty already held by this
                                            // billing's sale and gift lines is added to the
                                            // truck-stock limit before the comparison. These
                                            // values are summed as they are, with no unit
                                            // conversion.
                                            if (orderType == 2) {
                                                BigDecimal allQty = BigDecimal.ZERO;
                                                //加上单据中已有的数量一起判断
                                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                    allQty = billing.getOrderDtlBig().getQty();
                                                }
                                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlCenter().getQty());
                                                }
                                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlSmall().getQty());
                                                }
                                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftBig().getQty());
                                                }
                                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftCenter().getQty());
                                                }
                                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftSmall().getQty());
                                                }
                                                qty = NumberUtils.toDouble(allQty) + qty;
                                            }

                                            // The stock check covers every order type except
                                            // oweGoodsOrder. An oweGoodsOrder is checked only when
                                            // orderType is 2 and the order status is finished.
                                            if (!(order.getType().equals(Order.Type.oweGoodsOrder)) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                                // Truck sales are limited by truck stock unless
                                                // allowNegativeInventory is set. Other sales are
                                                // limited by usefulQty, but only when salePriceText
                                                // is non-empty and allowOverSaleQty is not set. A
                                                // failed check shows a toast and returns false
                                                // before anything is saved.
                                                if (isTruckSale()) {
                                                    if (!allowNegativeInventory && total > qty) {
                                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                        return false;
                                                    }
                                                } else {
                                                    if (StringUtils.isNotEmpty(salePriceText)) {
                                                        if (!allowOverSaleQty && total > usefulQty) {
                                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                            saveQuantities(newOrderQtyBig, newOrderQtyCenter, newOrderQtySmall, newGiftQtyBig, newGiftQtyCenter, newGiftQtySmall);
                                        }
                                    }
                                    return true;
                                }

                                // A zero quantity removes that unit's line from the billing. A
                                // non-zero quantity writes saleQty onto the prepared detail and
                                // attaches it. Gift lines are also tagged with giftType2. The six
                                // units are handled independently, so any mix of units can be left
                                // on the billing.
                                private void saveQuantities(BigDecimal newOrderQtyBig, BigDecimal newOrderQtyCenter, BigDecimal newOrderQtySmall, BigDecimal newGiftQtyBig, BigDecimal newGiftQtyCenter, BigDecimal newGiftQtySmall) {
                                    if (NumberUtils.isNotZero(newOrderQtyBig)) {
                                        orderDtlBig.setSaleQty(newOrderQtyBig);
                                        billing.setOrderDtlBig(orderDtlBig);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtyCenter)) {
                                        orderDtlCenter.setSaleQty(newOrderQtyCenter);
                                        billing.setOrderDtlCenter(orderDtlCenter);
                                    } else {
                                        billing.removeOrderDtlCenter();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtySmall)) {
                                        orderDtlSmall.setSaleQty(newOrderQtySmall);
                                        billing.setOrderDtlSmall(orderDtlSmall);
                                    } else {
                                        billing.removeOrderDtlSmall();
                                    }
                                    if (NumberUtils.isNotZero(newGiftQtyBig)) {
                                        giftBig.setSaleQty(newGiftQtyBig);
                                        giftBig.setGiftType(giftType2);
                                        billing.setGiftBig(giftBig);
                                    } else {
                                        billing.removeGiftBig();
                                    }
                                    if (NumberUtils.isNotZero(newGiftQtyCenter)) {
                                        giftCenter.setSaleQty(newGiftQtyCenter);
                                        giftCenter.setGiftType(giftType2);
                                        billing.setGiftCenter(giftCenter);
                                    } else {
                                        billing.removeGiftCenter();
                                    }
                                    if (NumberUtils.isNotZero(newGiftQtySmall)) {
                                        giftSmall.setSaleQty(newGiftQtySmall);
                                        giftSmall.setGiftType(giftType2);
                                        billing.setGiftSmall(giftSmall);
                                    } else {
                                        billing.removeGiftSmall();
                                    }

                                    // The discount rate is taken from the first attached line
                                    // whose isUpateDiscountRate flag is set, checked in the order
                                    // big, center, small. The final fallback is
                                    // defaultDiscountRate.
                                    if ((billing.getOrderDtlBig() != null) && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                    } else if ((billing.getOrderDtlCenter() != null) && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                    } else if ((billing.getOrderDtlSmall() != null) && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                    } else if ((goodsVo.getRecentDiscountRate() != null) && (billing.getCommonType() == 1) || (billing.getCommonType() == 2) || (orderType == 41)) {
                                        billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                    } else {
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }

                                    // A billing left with no sale or gift line is removed instead
                                    // of added. Available-period data is loaded only after adding,
                                    // and only for truck-sale sales orders of goods with a period.
                                    if (billing.haveOrderDtl() || billing.haveGift()) {
                                        addBilling(billing);
                                        if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                            loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    } else {
                                        removeBilling(billing);
                                    }
                                }

                            });
                } else {
                    // The keyboard without gift rows. Gift lines already on the billing, or
                    // freshly prepared ones, still add their saleQty to the stock total.
                    numberKeyboardManager.showThreeKeyboard(isTruckSale(), goodsVo.getId(), order.getId(), ignoreWarehouse ? null : order.getDeliveryWarehouse(), goodsVo.getLuQty(), goodsVo.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall,
                            new ThreeKeyboardFragment.Callback() {

                                @Override
                                public boolean callback(String qtyBig, String qtyCenter, String qtySmall, String salePriceText) {
                                    if (StringUtils.isNotEmpty(salePriceText))
                                        salePriceText = salePriceText.replace(",", "");

                                    if (StringUtils.isNotEmpty(qtyBig) || StringUtils.isNotEmpty(qtyCenter) || StringUtils.isNotEmpty(qtySmall)) {
                                        BigDecimal luRate = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                        BigDecimal midRate = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                                        if (!NumberUtils.isNotZero(luRate)) {
                                            luRate = BigDecimal.ONE;
                                        }
                                        if (!NumberUtils.isNotZero(midRate)) {
                                            midRate = BigDecimal.ONE;
                                        }
                                        // In this path, regrouping runs first when the period
                                        // feature is enabled. In mixed billing it runs only for
                                        // type-1 truck-sale lines of goods with a period.
                                        // Otherwise it runs for truck-sale sales orders of goods
                                        // with a period.
                                        if (availablePeriodEnabled && (NumberUtils.isNotZero(qtySmall) || NumberUtils.isNotZero(qtyCenter))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal orderQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(qtyBig)) {
                                                orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(qtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(qtyCenter)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(qtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(qtySmall)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(qtySmall));
                                            }
                                            BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                            qtyBig = ObjectUtils.toString(numerical[0]);
                                            qtyCenter = ObjectUtils.toString(numerical2[0]);
                                            qtySmall = ObjectUtils.toString(numerical2[1]);
                                        } else if (isMixBilling) {
                                            if (isTruckSale() && goodsVo.getAvailablePeriod() != null && billing.getCommonType() == 1 &&
                                                    (NumberUtils.isNotZero(qtySmall) || NumberUtils.isNotZero(qtyCenter))) {
                                                //处理小包装数量超出返回大包装数量
                                                BigDecimal orderQty = BigDecimal.ZERO;
                                                if (NumberUtils.isNotZero(qtyBig)) {
                                                    orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(qtyBig), luRate);
                                                }
                                                if (NumberUtils.isNotZero(qtyCenter)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(qtyCenter), midRate));
                                                }
                                                if (NumberUtils.isNotZero(qtySmall)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(qtySmall));
                                                }
                                                BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                                BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                                qtyBig = ObjectUtils.toString(numerical[0]);
                                                qtyCenter = ObjectUtils.toString(numerical2[0]);
                                                qtySmall = ObjectUtils.toString(numerical2[1]);
                                            }
                                        } else if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(qtySmall) || NumberUtils.isNotZero(qtyCenter))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal orderQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(qtyBig)) {
                                                orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(qtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(qtyCenter)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(qtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(qtySmall)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(qtySmall));
                                            }
                                            BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                            qtyBig = ObjectUtils.toString(numerical[0]);
                                            qtyCenter = ObjectUtils.toString(numerical2[0]);
                                            qtySmall = ObjectUtils.toString(numerical2[1]);
                                        }
                                        // This plain-keyboard path tests the billing's own type,
                                        // where the gift path tests the commonType field.
                                        if (billing.getCommonType() == 41) {
                                            saveQuantities(NumberUtils.toMinusBigDecimal(qtyBig), NumberUtils.toMinusBigDecimal(qtyCenter), NumberUtils.toMinusBigDecimal(qtySmall));
                                        } else {
                                            //销售订单库存不足判断
                                            final BigDecimal newOrderQtyBig = NumberUtils.toBigDecimal(qtyBig), newOrderQtyCenter = NumberUtils.toBigDecimal(qtyCenter), newOrderQtySmall = NumberUtils.toBigDecimal(qtySmall);
                                            final double orderQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(newOrderQtyBig, luRate), NumberUtils.multiply(newOrderQtyCenter, midRate)),
                                                    newOrderQtySmall
                                            ).doubleValue();

                                            //赠品单位
                                            final double giftQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, luRate), NumberUtils.multiply(giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO, midRate)),
                                                    giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO
                                            ).doubleValue();
                                            final double total = NumberUtils.add(orderQty, giftQty);
                                            double qty = NumberUtils.toDouble(goodsVo.getQty());
                                            double usefulQty = NumberUtils.toDouble(NumberUtils.toBigDecimal(salePriceText));

                                            if (orderType == 2) {
                                                BigDecimal allQty = BigDecimal.ZERO;
                                                //加上单据中已有的数量一起判断
                                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                    allQty = billing.getOrderDtlBig().getQty();
                                                }
                                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlCenter().getQty());
                                                }
                                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlSmall().getQty());
                                                }
                                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftBig().getQty());
                                                }
                                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftCenter().getQty());
                                                }
                                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftSmall().getQty());
                                                }
                                                qty = NumberUtils.toDouble(allQty) + qty;
                                            }

                                            if (!(order.getType().equals(Order.Type.oweGoodsOrder)) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                                if (isTruckSale()) {
                                                    if (!allowNegativeInventory && total > qty) {
                                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                        return false;
                                                    }
                                                } else {
                                                    if (StringUtils.isNotEmpty(salePriceText)) {
                                                        if (!allowOverSaleQty && total > usefulQty) {
                                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                            saveQuantities(newOrderQtyBig, newOrderQtyCenter, newOrderQtySmall);
                                        }
                                        // Refreshes the list after any non-empty entry, whether or
                                        // not it was accepted.
                                        mBillingAdapter.notifyDataSetChanged();
                                    }
                                    return true;
                                }

                                private void saveQuantities(BigDecimal newOrderQtyBig, BigDecimal newOrderQtyCenter, BigDecimal newOrderQtySmall) {
                                    if (NumberUtils.isNotZero(newOrderQtyBig)) {
                                        orderDtlBig.setSaleQty(newOrderQtyBig);
                                        billing.setOrderDtlBig(orderDtlBig);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtyCenter)) {
                                        orderDtlCenter.setSaleQty(newOrderQtyCenter);
                                        billing.setOrderDtlCenter(orderDtlCenter);
                                    } else {
                                        billing.removeOrderDtlCenter();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtySmall)) {
                                        orderDtlSmall.setSaleQty(newOrderQtySmall);
                                        billing.setOrderDtlSmall(orderDtlSmall);
                                    } else {
                                        billing.removeOrderDtlSmall();
                                    }


                                    if ((billing.getOrderDtlBig() != null) && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                    } else if ((billing.getOrderDtlCenter() != null) && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                    } else if ((billing.getOrderDtlSmall() != null) && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                    } else if ((goodsVo.getRecentDiscountRate() != null) && (billing.getCommonType() == 1) || (billing.getCommonType() == 2) || (orderType == 41)) {
                                        billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                    } else {
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }

                                    //促销价时带上促销信息
                                    if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null && goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                                        if (NumberUtils.isNotZero(newOrderQtyBig) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                            billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                                        }
                                        if (NumberUtils.isNotZero(newOrderQtyCenter) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                            billing.getOrderDtlCenter().setTimePromotion(goodsVo.getTimePromotion());
                                        }
                                        if (NumberUtils.isNotZero(newOrderQtySmall) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                            billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                        }
                                    }

                                    if (billing.haveOrderDtl() || billing.haveGift()) {
                                        addBilling(billing);
                                        if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                            loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    } else {
                                        removeBilling(billing);
                                    }
                                }

                            });
                }

            } else {
                // Goods with a missing price bypass the keyboard. In mixed billing the line's type
                // is passed along so the goods land on the matching order.
                if (isMixBilling) {
                    addGoodsOfType(goodsVo, billing.getCommonType());
                } else {
                    addGoods(goodsVo);
                }
            }
        }
    }

}
