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
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;

/**
 * 开单界面
 *
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private OrderVo order;

    /**
     * 是否允许负库存
     */
    private boolean allowNegativeInventory;

    /**
     * 是否允许超销售数量订货
     */
    private boolean allowOverSaleQty;

    private String presetWarehouse;

    private String defaultWarehouse;

    private int orderType;

    private NumberKeyboardManager numberKeyboardManager;

    private OrderVo addOrder;

    private OrderVo returnOrder;

    private Customer customer;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * 是否忽略仓库
     */
    private boolean ignoreWarehouse = false;

    /**
     * 默认折扣率
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    /**
     * 商品有效期是否启用
     */	
    private boolean availablePeriodEnabled = false;

    private String giftType2 = "标准";

    private int commonType = 1;

    /**
     *
     * @param billing 开单列表
     * @param goods 某商品
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goods) {
        OrderDtlVo orderDtlBig = null,
                orderDtlSmall = null,
                giftBig = null,
                giftSmall = null;

        /**
         * 有数据（订单）
         */
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceOrder(billing, null, goods);
        } else {
            // The line's own detail objects are reused when present, so the keyboard edits the
            // same instances already attached to the line. Fresh ones built from the goods are
            // used only when the line has none.
            if (billing.getOrderDtlBig() != null) {
                orderDtlBig = billing.getOrderDtlBig();
            } else {
                orderDtlBig = OrderUtils.getOrderDtlBig(goods);
            }

            if (billing.getOrderDtlSmall() != null) {
                orderDtlSmall = billing.getOrderDtlSmall();
            } else {
                orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
            }

            if (billing.getGiftBig() != null) {
                giftBig = billing.getGiftBig();
            } else {
                giftBig = OrderUtils.getGiftBig(goods);
            }

            if (billing.getGiftSmall() != null) {
                giftSmall = billing.getGiftSmall();
            } else {
                giftSmall = OrderUtils.getGiftSmall(goods);
            }

            // This returns before any warehouse is assigned or any keyboard is shown.
            if (billing.getCommonType() != 41 && !(NumberUtils.isNotZero(orderDtlBig.getSalePrice())
                    && NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {
                if (isMixBilling) {
                    addGoodsOfType(goods, billing.getCommonType());
                } else {
                    addGoods(goods);
                }
                return;
            }

            // orderDtlBig and the others are assigned more than once. The anonymous callbacks need
            // these single-assignment copies to capture them.
            final OrderDtlVo finalOrderDtlBig = orderDtlBig;

            final OrderDtlVo finalOrderDtlSmall = orderDtlSmall;

            final OrderDtlVo finalGiftBig = giftBig;

            final OrderDtlVo finalGiftSmall = giftSmall;

            // In mixed billing, type 41 lines go to returnOrder and all others to addOrder.
            // Otherwise the single order is used.
            OrderVo orderVo;
            if (isMixBilling) {
                if (billing.getCommonType() == 41) {
                    orderVo = returnOrder;
                } else {
                    orderVo = addOrder;
                }
            } else {
                orderVo = order;
            }
            // Warehouse precedence when a last warehouse is recorded: a truck sale uses it.
            // Otherwise, for orderType 41, a non-empty preset wins, then defaultWarehouse, then
            // the customer's delivery warehouse.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    orderVo.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        orderVo.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        if (StringUtils.isEmpty(defaultWarehouse)) {
                            orderVo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        } else {
                            orderVo.setDeliveryWarehouse(defaultWarehouse);
                        }
                    }
                }
            } else {
                // With no last warehouse, only the orderType 41 preset can change the order's
                // warehouse.
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                    orderVo.setDeliveryWarehouse(presetWarehouse);
                } else {
                    orderVo.setDeliveryWarehouse(orderVo.getDeliveryWarehouse());
                }
            }

            /**
             * 赠品模式---跳出来赠品开单框
             */
            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
                DoubleKeyboardPresentFragment.Callback callback =
                        new DoubleKeyboardPresentFragment.Callback() {
                            @Override
                            public boolean callback(String orderBigQty, String orderSmallQty, String giftBigQty, String giftSmallQty, String salePrice) {
                                // Thousands separators are stripped before parsing. For example,
                                // "1,200" becomes "1200".
                                if (StringUtils.isNotEmpty(salePrice)) {
                                    salePrice = salePrice.replace(",", "");
                                }

                                // If every field is empty, nothing on the line changes and the
                                // input is still accepted.
                                if (StringUtils.isNotEmpty(orderBigQty) || StringUtils.isNotEmpty(orderSmallQty)
                                        || StringUtils.isNotEmpty(giftBigQty) || StringUtils.isNotEmpty(giftSmallQty)) {
                                    // big2Small is the number of small units in one big unit,
                                    // taken from the small detail's luQty. A null or zero value
                                    // falls back to 1, so divideAndRemainder never divides by zero
                                    // and the two units are counted one to one.
                                    BigDecimal big2Small = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    if (!NumberUtils.isNotZero(big2Small)) {
                                        big2Small = BigDecimal.ONE;
                                    }

                                    // Carries whole big units out of the small quantity. For
                                    // example, luQty 12 with 3 big and 30 small becomes 5 big and
                                    // 6 small. This runs when periods are enabled globally or the
                                    // goods has its own period.
                                    if (availablePeriodEnabled || goods.getAvailablePeriod() != null) {
                                        if (NumberUtils.isNotZero(orderSmallQty)) {
                                            BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);
                                            orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));
                                            orderSmallQty = ObjectUtils.toString(results[1]);
                                        }
                                    } else {
                                        if (isTruckSale() && goods.getAvailablePeriod() != null 
                                                && orderVo != null && orderVo.getType() != null
                                                && orderVo.getType().equals(Order.Type.salesOrder)
                                                && NumberUtils.isNotZero(orderSmallQty)) {
                                            BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);
                                            orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));
                                            orderSmallQty = ObjectUtils.toString(results[1]);
                                        }
                                    }

                                    // This branch tests the activity's commonType field, not the
                                    // line's. When it is 41, all four quantities are stored
                                    // negated and no stock or sale-quantity check runs.
                                    if (commonType == 41) {
                                        setQtyMessage(NumberUtils.toMinusBigDecimal(orderBigQty),
                                                NumberUtils.toMinusBigDecimal(orderSmallQty),
                                                NumberUtils.toMinusBigDecimal(giftBigQty),
                                                NumberUtils.toMinusBigDecimal(giftSmallQty));
                                    } else {
                                        BigDecimal orderBigQtyDecimal = NumberUtils.toBigDecimal(orderBigQty);

                                        BigDecimal orderSmallQtyDecimal = NumberUtils.toBigDecimal(orderSmallQty);

                                        BigDecimal salePriceDecimal = NumberUtils.toBigDecimal(salePrice);

                                        // Sale quantity in small units is big × big2Small + small.
                                        // For example, 2 × 12 + 6 = 30.
                                        double saleGoodsQty = NumberUtils.add(NumberUtils.multiply(orderBigQtyDecimal, big2Small), orderSmallQtyDecimal).doubleValue();

                                        BigDecimal giftBigQtyDecimal;

                                        BigDecimal giftSmallQtyDecimal;

                                        // Gift quantities typed on the keyboard win. Otherwise the
                                        // gifts already on the line are used, and a line with no
                                        // gifts counts zero. Either way the values are also what
                                        // setQtyMessage stores.
                                        if (StringUtils.isNotEmpty(giftBigQty) || StringUtils.isNotEmpty(giftSmallQty)) {
                                            giftBigQtyDecimal = NumberUtils.toBigDecimal(giftBigQty);
                                            giftSmallQtyDecimal = NumberUtils.toBigDecimal(giftSmallQty);
                                        } else {
                                            if (billing.haveGift()) {
                                                if (billing.getGiftBig() != null) {
                                                    giftBigQtyDecimal = billing.getGiftBig().getSaleQty();
                                                } else{
                                                    giftBigQtyDecimal = BigDecimal.ZERO;
                                                }
                                                if (billing.getGiftSmall() != null) {
                                                    giftSmallQtyDecimal = billing.getGiftSmall().getSaleQty();
                                                } else {
                                                    giftSmallQtyDecimal = BigDecimal.ZERO;
                                                }
                                            } else {
                                                giftBigQtyDecimal = BigDecimal.ZERO;

                                                giftSmallQtyDecimal = BigDecimal.ZERO;
                                            }
                                        }
                                        double giftGoodsQty = NumberUtils.add(NumberUtils.multiply(giftBigQtyDecimal, big2Small), giftSmallQtyDecimal).doubleValue();

                                        double totalGoodsQty = NumberUtils.add(Double.valueOf(saleGoodsQty),
                                                Double.valueOf(giftGoodsQty));

                                        double goodsStockQty = NumberUtils.toDouble(goods.getQty());

                                        double saleQty = NumberUtils.toDouble(salePriceDecimal);

                                        // For order type 2, the stock limit is raised by the qty
                                        // already held on this line's details and gifts. Those
                                        // values are added as they are, without converting big
                                        // units to small.
                                        if (orderType == 2) {
                                            BigDecimal orderBigQty1 = BigDecimal.ZERO;

                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                orderBigQty1 = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftSmall().getQty());
                                            }

                                            goodsStockQty += NumberUtils.toDouble(orderBigQty1);
                                        }

                                        // The limit checks run for every order type except
                                        // oweGoodsOrder. An oweGoodsOrder is checked only when
                                        // orderType is 2 and the order status is finished.
                                        if (!orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder)
                                                || ((orderType == 2) && orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder) && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.finished))) {
                                            // Returning false rejects the input before
                                            // setQtyMessage, so the line keeps its previous
                                            // quantities. A truck sale is capped by stock unless
                                            // negative inventory is allowed. Other sales are
                                            // capped by the parsed salePrice string, only when
                                            // that string is not empty and over-ordering is not
                                            // allowed.
                                            if (isTruckSale() && !allowNegativeInventory && totalGoodsQty > goodsStockQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                                return false;
                                            } else if (StringUtils.isNotEmpty(salePrice) && !isTruckSale()
                                                    && !allowOverSaleQty && totalGoodsQty > saleQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                return false;
                                            }
                                        }

                                        setQtyMessage(orderBigQtyDecimal, orderSmallQtyDecimal,
                                                giftBigQtyDecimal, giftSmallQtyDecimal);
                                    }
                                }

                                return true;
                            }

                            // Zero quantities detach the matching detail or gift, and nonzero ones
                            // are written into the prepared objects and attached. The discount
                            // rate is then chosen. Finally, a line left empty is removed and any
                            // other line is added.
                            private void setQtyMessage(BigDecimal orderBigQtyDecimal,
                                                       BigDecimal orderSmallQtyDecimal,
                                                       BigDecimal giftBigQtyDecimal,
                                                       BigDecimal giftSmallQtyDecimal) {
                                if (NumberUtils.isNotZero(orderBigQtyDecimal)) {
                                    finalOrderDtlBig.setSaleQty(orderBigQtyDecimal);

                                    billing.setOrderDtlBig(finalOrderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }

                                if (NumberUtils.isNotZero(orderSmallQtyDecimal)) {
                                    finalOrderDtlSmall.setSaleQty(orderSmallQtyDecimal);

                                    billing.setOrderDtlSmall(finalOrderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }

                                if (NumberUtils.isNotZero(giftBigQtyDecimal)) {
                                    finalGiftBig.setSaleQty(giftBigQtyDecimal);

                                    // Every gift detail stored here is stamped with giftType2.
                                    finalGiftBig.setGiftType(giftType2);

                                    billing.setGiftBig(finalGiftBig);
                                } else {
                                    billing.removeGiftBig();
                                }

                                if (NumberUtils.isNotZero(giftSmallQtyDecimal)) {
                                    finalGiftSmall.setSaleQty(giftSmallQtyDecimal);

                                    finalGiftSmall.setGiftType(giftType2);

                                    billing.setGiftSmall(finalGiftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }

                                // Discount precedence: a big detail marked to update its rate,
                                // then such a small detail. Otherwise the goods' recent rate is
                                // used for common type 1 when that rate is set, and for common
                                // type 2 or orderType 41. Everything else gets
                                // defaultDiscountRate, which is 100.
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(finalOrderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(finalOrderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else {
                                    if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {
                                        billing.setDiscountRate(goods.getRecentDiscountRate());
                                    } else {
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }
                                }

                                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                    removeBilling(billing);
                                } else {
                                    addBilling(billing);

                                    // Period data is loaded only for a kept line on a truck-sale
                                    // sales order whose goods has an available period.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null 
                                            && orderVo != null && orderVo.getType() != null
                                            && orderVo.getType().equals(Order.Type.salesOrder)) {
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                }
                            }
                        };

                // When ignoreWarehouse is set, no warehouse is passed to the keyboard.
                numberKeyboardManager.showDoubleKeyboardPresent(isTruckSale(), goods.getId(), orderVo.getId(),
                        ignoreWarehouse ? null : orderVo.getDeliveryWarehouse(),
                        goods.getLuQty(), orderDtlBig, orderDtlSmall, finalGiftBig, finalGiftSmall, callback);
            } else {
                DoubleKeyboardFragment.Callback callback = new DoubleKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String orderBigQty, String orderSmallQty, String salePrice) {
                        // Thousands separators are stripped before parsing, so "1,200" becomes
                        // "1200".
                        if (StringUtils.isNotEmpty(salePrice)) {
                            salePrice = salePrice.replace(",", "");
                        }

                        // If both fields are empty, nothing changes, the adapter is not refreshed,
                        // and the input is accepted.
                        if (StringUtils.isNotEmpty(orderBigQty) || StringUtils.isNotEmpty(orderSmallQty)) {
                            // big2Small falls back to 1 when luQty is null or zero, so the
                            // division below cannot fail.
                            BigDecimal big2Small = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                            if (!NumberUtils.isNotZero(big2Small)) {
                                big2Small = BigDecimal.ONE;
                            }

                            // Same carry as in the gift keyboard. Here it runs only when periods
                            // are enabled globally; otherwise it runs only for truck-sale sales
                            // orders whose goods has a period.
                            if (availablePeriodEnabled && NumberUtils.isNotZero(orderSmallQty)) {
                                BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);

                                orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));

                                orderSmallQty = ObjectUtils.toString(results[1]);
                            } else {
                                if (isTruckSale() && goods.getAvailablePeriod() != null 
                                        && orderVo != null && orderVo.getType() != null
                                        && orderVo.getType().equals(Order.Type.salesOrder)
                                        && NumberUtils.isNotZero(orderSmallQty)) {
                                    BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);

                                    orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));
                                    orderSmallQty = ObjectUtils.toString(results[1]);
                                }
                            }

                            // When the line's common type is 41, quantities are stored negated and
                            // no limit checks run.
                            if (billing.getCommonType() == 41) {
                                setQtyMessage(NumberUtils.toMinusBigDecimal(orderBigQty),
                                        NumberUtils.toMinusBigDecimal(orderSmallQty));
                            } else {
                                BigDecimal orderBigQtyDecimal = NumberUtils.toBigDecimal(orderBigQty);

                                BigDecimal orderSmallQtyDecimal = NumberUtils.toBigDecimal(orderSmallQty);

                                BigDecimal salePriceDecimal = NumberUtils.toBigDecimal(salePrice);

                                // Sale quantity in small units is big × big2Small + small. For
                                // example, 2 × 12 + 6 = 30.
                                double saleGoodsQty = NumberUtils.add(
                                        NumberUtils.multiply(orderBigQtyDecimal, big2Small),
                                        orderSmallQtyDecimal).doubleValue();

                                // The plain keyboard has no gift fields. Gifts are counted from
                                // the gift details prepared before the keyboard opened, with null
                                // treated as zero.
                                double giftGoodsQty = NumberUtils.add(
                                        NumberUtils.multiply(finalGiftBig != null ? finalGiftBig.getSaleQty() : BigDecimal.ZERO, big2Small),
                                        finalGiftSmall != null ? finalGiftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();

                                double totalGoodsQty = NumberUtils.add(Double.valueOf(saleGoodsQty),
                                        Double.valueOf(giftGoodsQty));

                                double goodsStockQty = NumberUtils.toDouble(goods.getQty());

                                double saleQty = NumberUtils.toDouble(salePriceDecimal);

                                // For order type 2, the stock limit is raised by the qty already
                                // on this line's details and gifts, added without unit conversion.
                                if (orderType == 2) {
                                    BigDecimal orderBigQty1 = BigDecimal.ZERO;

                                    if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                        orderBigQty1 = billing.getOrderDtlBig().getQty();
                                    }

                                    if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                        orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getOrderDtlSmall().getQty());
                                    }

                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                        orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftBig().getQty());
                                    }

                                    if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                        orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftSmall().getQty());
                                    }

                                    goodsStockQty += NumberUtils.toDouble(orderBigQty1);
                                }

                                // The limit checks skip oweGoodsOrder, except a finished one when
                                // orderType is 2.
                                if (!orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder)
                                        || ((orderType == 2) && orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder)
                                        && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.finished))) {
                                    // Returning false leaves the line unchanged. The caps work the
                                    // same way as in the gift keyboard.
                                    if (isTruckSale() && !allowNegativeInventory && totalGoodsQty > goodsStockQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                        return false;
                                    } else if (StringUtils.isNotEmpty(salePrice) && !isTruckSale()
                                            && !allowOverSaleQty && totalGoodsQty > saleQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                setQtyMessage(orderBigQtyDecimal, orderSmallQtyDecimal);
                            }

                            // The list is refreshed only after some quantity was entered,
                            // including when the line was just removed.
                            mBillingAdapter.notifyDataSetChanged();
                        }

                        return true;
                    }

                    private void setQtyMessage(BigDecimal orderBigQtyDecimal, BigDecimal orderSmallQtyDecimal) {
                        if (NumberUtils.isNotZero(orderBigQtyDecimal)) {
                            finalOrderDtlBig.setSaleQty(orderBigQtyDecimal);

                            billing.setOrderDtlBig(finalOrderDtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }

                        if (NumberUtils.isNotZero(orderSmallQtyDecimal)) {
                            finalOrderDtlSmall.setSaleQty(orderSmallQtyDecimal);

                            billing.setOrderDtlSmall(finalOrderDtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }

                        // Same discount precedence as in the gift keyboard.
                        if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(finalOrderDtlBig.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(finalOrderDtlSmall.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        } else {
                            if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1)
                                    || billing.getCommonType() == 2 || orderType == 41) {
                                billing.setDiscountRate(goods.getRecentDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                        }

                        if(billing != null && goods != null) {
                            // The time promotion is copied only when the price source reads
                            // "promotionPrice". It goes only onto details with a nonzero quantity,
                            // which setQtyMessage has just attached, so those getters are not null
                            // here.
                            if(goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")) {
                                if (NumberUtils.isNotZero(orderBigQtyDecimal) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                    billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                }
                                if (NumberUtils.isNotZero(orderSmallQtyDecimal) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                    billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                }
                            }
                        }

                        if (!billing.haveOrderDtl() && !billing.haveGift()) {
                            removeBilling(billing);
                        } else {
                            addBilling(billing);

                            // Period data is loaded only for a kept line on a truck-sale sales
                            // order whose goods has an available period.
                            if (isTruckSale() && goods.getAvailablePeriod() != null 
                                    && orderVo != null && orderVo.getType() != null
                                    && orderVo.getType().equals(Order.Type.salesOrder)) {
                                loadingAvailablePeriodData(billing, goods);
                            }
                        }
                    }
                };

                // When ignoreWarehouse is set, no warehouse is passed to the keyboard.
                numberKeyboardManager.showDoubleKeyboard(isTruckSale(), goods.getId(), orderVo.getId(),
                        ignoreWarehouse ? null : orderVo.getDeliveryWarehouse(),
                        goods.getLuQty(), orderDtlBig, orderDtlSmall, callback);
            }
        }
    }

    /**
     * 是否是混合开单
     */
    private boolean isMixBilling = false;
}
