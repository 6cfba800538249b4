/*
 * Turns quantities typed on a two-column, single-value or three-column keyboard into sale and gift
 * detail lines on a Billing, and reports the outcome through NumberKeyboardCallback. setParameter
 * stores the activity and the order flags. Each show method then reads two stored preferences,
 * opens a keyboard through NumberKeyboardManager and hands it an anonymous callback. On
 * confirmation that callback folds smaller units into larger ones where the goods has an available
 * period. For mode 41 it negates the quantities; otherwise it checks the total against the car
 * quantity or the expiry-period quantity. If a limit is exceeded it shows a toast and returns
 * false; if not, it writes or removes each line, picks the discount rate, tags promotion lines and
 * calls setBilling or removeBilling.
 */
package ue.ykx.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.view.DoubleKeyboardGiftFragment;
import ue.ykx.view.NumberKeyboardGiftFragment;
import ue.ykx.view.ThreeKeyboardGiftFragment;

/**
 * The anonymous keyboard callbacks read isCarMode, includeOrderQty, the allow flags and
 * defaultDiscountRate from the fields when the user confirms, not when the keyboard opens, so a
 * setParameter call in between changes the checks and rate an already open keyboard applies.
 */
public class ScreeningShowKeyboardUtils {

    private BaseActivity activity;
    /**
     * Chooses the car-limit check against the goods quantity over the expiry-period check, enables
     * the period reload callback, and is passed to every keyboard.
     */
    private boolean isCarMode = false;
    /**
     * When true, quantities already on the billing are added to the goods quantity before the car
     * check. The limit checks then also run when a check was requested and the order status is
     * finished.
     */
    private boolean includeOrderQty = false;
    /**
     * When false and not in car mode, a total above the expiry-period quantity typed on the
     * keyboard is rejected with a toast.
     */
    private boolean allowBeyondSaleQty;
    /**
     * When false in car mode, a total above the goods quantity (plus existing billing quantities
     * if includeOrderQty) is rejected with a toast.
     */
    private boolean allowBeyondCarLimit;
    private Customer customer;
    /**
     * Passed to a keyboard only when ordering all stock is switched off; any show call overwrites
     * it with a non-empty temporary_commodity preference, and the replacement persists for later
     * calls.
     */
    private String stockQty;
    /**
     * Fallback discount rate, used when no line is flagged for discount update and no usable
     * recent rate applies.
     */
    private BigDecimal defaultDiscountRate;
    private NumberKeyboardCallback callback;
    /**
     * Re-read from preferences at the start of every show call, so the stored value at open time
     * decides whether stockQty reaches the keyboard.
     */
    private boolean canOrderAllStock;
    /**
     * Re-read with each show call from the temporary_commodity store and key, defaulting to an
     * empty string.
     */
    private String temporaryCommodity;

    /**
     * Receives each outcome of a confirmed keyboard. setBilling is called when the billing still
     * has an order or gift line, and removeBilling when it has none. loadingAvailablePeriodData
     * follows setBilling in car mode when the goods has an available period and reloading was
     * requested.
     */
    public interface NumberKeyboardCallback {

        void setBilling(Billing billing, GoodsVo goodsVo);  //设置选定的商品

        void removeBilling(Billing billing, GoodsVo goodsVo);   //移除已选商品

        void loadingAvailablePeriodData(Billing billing, GoodsVo goodsVo); //加载上一次有效期量
    }

    /**
     * Only the callback is stored here. activity, customer and the flags stay null or false until
     * setParameter runs, and every show method uses activity straight away.
     */
    public ScreeningShowKeyboardUtils(NumberKeyboardCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置参数
     *
     * @param activity
     * @param customer
     * @param stockQty
     * @param defaultDiscountRate
     */
    public void setParameter(BaseActivity activity, Customer customer, String stockQty, BigDecimal defaultDiscountRate, boolean isCarMode, boolean includeOrderQty, boolean allowBeyondSaleQty, boolean allowBeyondCarLimit) {
        // Plain field assignments with no checks; call this before any show method. Calling it
        // again replaces all eight values at once, including ones the caller may mean to keep.
        this.activity = activity;
        this.customer = customer;
        this.stockQty = stockQty;
        this.defaultDiscountRate = defaultDiscountRate;
        this.isCarMode = isCarMode;
        this.includeOrderQty = includeOrderQty;
        this.allowBeyondSaleQty = allowBeyondSaleQty;
        this.allowBeyondCarLimit = allowBeyondCarLimit;
    }


    /**
     * 显示双列键盘
     *
     * @param billing              计价
     * @param goodsVo              商品vo
     * @param mode                 模式 销售单 还是退货单
     * @param ignoreAvailablePeriod 是否忽略有效期
     * @param loadAvailablePeriod  是否加载上一次有效期量
     * @param isCheckNeeded        是否需要检查
     * @param status               单据状态
     */
    public void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo, final int mode, boolean ignoreAvailablePeriod, final boolean loadAvailablePeriod, final boolean isCheckNeeded, final Order.Status status) {
        // A new manager is built on every call from the activity stored by setParameter.
        final NumberKeyboardManager manager = new NumberKeyboardManager(activity);

        // Reuses the billing's existing detail lines so the keyboard is prefilled and edits land
        // on the same objects; only missing lines are built from goodsVo. These four objects are
        // captured by applyDoubleKeyboardResult, which writes the new sale quantities into them.
        OrderDtlVo orderDtlVoBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
        OrderDtlVo orderDtlVoSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
        OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
        OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
        //自己设置是否能超库存下单  就以自己的设置为主
        canOrderAllStock = SharedPreferencesUtils.getBoolean(activity, "user","is_can_order_all_stock",true);
        temporaryCommodity = SharedPreferencesUtils.getString(activity, "temporary_commodity", "temporary_commodity", "");
        // Whenever the stored value is non-empty, it replaces the stockQty given to setParameter.
        // The field keeps it for later calls.
        if (StringUtils.isNotEmpty(temporaryCommodity)) {
            stockQty = temporaryCommodity;
        }
        // The stock argument is null unless ordering all stock is switched off. The goods id and
        // goodsVo.getLuQty are passed alongside the four prefilled detail objects.
        manager.showDoubleKeyboard(isCarMode, goodsVo.getId(), null, canOrderAllStock ? null : stockQty, goodsVo.getLuQty(), orderDtlVoBig, orderDtlVoSmall, giftBig, giftSmall, new DoubleKeyboardGiftFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String smallQty, String givenBigQty, String givenSmallQty, String availablePeriod) {
                // Strips commas so a value such as "1,200" parses as 1200 for the comparisons
                // below.
                if (StringUtils.isNotEmpty(availablePeriod)) {
                    availablePeriod = availablePeriod.replace(",", "");
                }
                // When all four fields are empty, nothing is applied and the callback still
                // returns true, so the billing stays as it was.
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty) || StringUtils.isNotEmpty(givenBigQty) || StringUtils.isNotEmpty(givenSmallQty)) {
                    // The conversion factor comes from a fresh small detail built from goodsVo,
                    // not from the billing. A zero value falls back to 1 so divideAndRemainder
                    // never divides by zero.
                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                    if (!NumberUtils.isNotZero(luQty)) {
                        luQty = BigDecimal.ONE;
                    }

                    // Carries whole big units out of the small column when ignoreAvailablePeriod
                    // is set or the goods has an available period. Example with luQty 12, bigQty
                    // "2" and smallQty "30": 30 divideAndRemainder 12 gives [2, 6], so bigQty
                    // becomes "4" and smallQty "6".
                    if ((ignoreAvailablePeriod || goodsVo.getAvailablePeriod() != null) && NumberUtils.isNotZero(smallQty)) {
                        BigDecimal[] qtys = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), qtys[0]));
                        smallQty = ObjectUtils.toString(qtys[1]);
                    } else {
                        if (isCarMode && goodsVo.getAvailablePeriod() != null && loadAvailablePeriod && NumberUtils.isNotZero(smallQty)) {
                            BigDecimal[] qtys = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                            bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), qtys[0]));
                            smallQty = ObjectUtils.toString(qtys[1]);
                        }
                    }

                    // The same carry for the gift columns, with the same luQty: with luQty 12,
                    // givenBigQty "0" and givenSmallQty "13" become "1" and "1".
                    if ((ignoreAvailablePeriod || goodsVo.getAvailablePeriod() != null) && NumberUtils.isNotZero(givenSmallQty)) {
                        BigDecimal[] qtys = NumberUtils.toBigDecimal(givenSmallQty).divideAndRemainder(luQty);
                        givenBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(givenBigQty), qtys[0]));
                        givenSmallQty = ObjectUtils.toString(qtys[1]);
                    } else {
                        if (isCarMode && goodsVo.getAvailablePeriod() != null && loadAvailablePeriod && NumberUtils.isNotZero(givenSmallQty)) {
                            BigDecimal[] qtys = NumberUtils.toBigDecimal(givenSmallQty).divideAndRemainder(luQty);
                            givenBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(givenBigQty), qtys[0]));
                            givenSmallQty = ObjectUtils.toString(qtys[1]);
                        }
                    }

                    //退货单 数量取负
                    if (mode == 41) {
                        // Return path: all four values are negated and applied directly, with no
                        // stock or expiry-period check and without the gift fallback used below.
                        applyDoubleKeyboardResult(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(smallQty), NumberUtils.toMinusBigDecimal(givenBigQty), NumberUtils.toMinusBigDecimal(givenSmallQty));
                    } else {
                        BigDecimal bigQtyValue = NumberUtils.toBigDecimal(bigQty);
                        BigDecimal smallQtyValue = NumberUtils.toBigDecimal(smallQty);
                        BigDecimal availablePeriodValue = NumberUtils.toBigDecimal(availablePeriod);
                        // Total sale quantity in small units: with luQty 12, 4 big and 6 small
                        // give 4 × 12 + 6 = 54.
                        double orderQty = NumberUtils.add(NumberUtils.multiply(bigQtyValue, luQty), smallQtyValue).doubleValue();
                        BigDecimal giftBigQtyValue = BigDecimal.ZERO;
                        BigDecimal giftSmallQtyValue = BigDecimal.ZERO;
                        // If no gift field was typed but the billing already holds gifts, those
                        // stored sale quantities are counted in the total and written back
                        // unchanged when applied.
                        if (StringUtils.isNotEmpty(givenBigQty) || StringUtils.isNotEmpty(givenSmallQty)) {
                            giftBigQtyValue = NumberUtils.toBigDecimal(givenBigQty);
                            giftSmallQtyValue = NumberUtils.toBigDecimal(givenSmallQty);
                        } else {
                            if (billing.haveGift()) {
                                giftBigQtyValue = billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO;

                                giftSmallQtyValue = billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO;
                            }
                        }
                        double giftQty = NumberUtils.add(NumberUtils.multiply(giftBigQtyValue, luQty), giftSmallQtyValue).doubleValue();
                        // Sale plus gift in small units; with 54 ordered and one big gift at luQty
                        // 12, totalQty is 66.
                        double totalQty = NumberUtils.add(orderQty, giftQty);
                        /**
                         * 下面是检查下单的商品数量是否大于门店库存
                         */
                        double qty = NumberUtils.toDouble(goodsVo.getQty());
                        //有效期量
                        double qtyRecord = NumberUtils.toDouble(availablePeriodValue);
                        //加入点外选品下单数量
                        if (includeOrderQty) {
                            // Sums the qty of all four existing lines and adds it to the goods
                            // quantity, so quantities already on this billing raise the ceiling
                            // they are checked against. Example: goods qty 60 and an existing big
                            // line with qty 10 give a ceiling of 70.
                            BigDecimal orderQty1 = BigDecimal.ZERO;
                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                orderQty1 = billing.getOrderDtlBig().getQty();
                            }
                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getOrderDtlSmall().getQty());
                            }
                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getGiftBig().getQty());
                            }
                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getGiftSmall().getQty());
                            }
                            qty += NumberUtils.toDouble(orderQty1);
                        }
                        // The limits apply when no check was requested, or when includeOrderQty is
                        // set, a check was requested and the status is finished. In every other
                        // case the values are applied without any limit.
                        if (!isCheckNeeded || (includeOrderQty && isCheckNeeded && status != null && status.equals(Order.Status.finished))) {
                            // The two limits are exclusive. In car mode with beyond-limit allowed,
                            // control enters the else branch but its !isCarMode test fails, so
                            // nothing is checked.
                            if (isCarMode && !allowBeyondCarLimit) {
                                //不允许超车销 并且超了车销数量
                                if (totalQty > qty) {
                                    // Example: totalQty 66 against a ceiling of 60 shows the toast
                                    // and returns false before anything is written to the billing.
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                            } else if (StringUtils.isNotEmpty(availablePeriod)) {
                                //不是车销
                                if (!isCarMode && !allowBeyondSaleQty && totalQty > qtyRecord) {
                                    // Compares the total, gifts included, with the comma-stripped
                                    // expiry-period quantity typed on the keyboard; an empty
                                    // period string skips this check.
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                        }
                        // Reached when the checks pass or are skipped; the computed BigDecimal
                        // values, not the raw strings, are what the lines receive.
                        applyDoubleKeyboardResult(bigQtyValue, smallQtyValue, giftBigQtyValue, giftSmallQtyValue);
                    }
                }
                return true;
            }

            // Writes each non-zero value into its captured detail object and sets that object on
            // the billing; a zero value removes the line, so clearing a column deletes it. Then
            // chooses the discount rate, tags promotion lines and reports to the callback.
            private void applyDoubleKeyboardResult(BigDecimal bigQtyValue, BigDecimal smallQtyValue, BigDecimal givenBigQtyValue, BigDecimal givenSmallQtyValue) {
                if (NumberUtils.isNotZero(bigQtyValue)) {
                    orderDtlVoBig.setSaleQty(bigQtyValue);

                    billing.setOrderDtlBig(orderDtlVoBig);
                } else {
                    billing.removeOrderDtlBig();
                }

                if (NumberUtils.isNotZero(smallQtyValue)) {
                    orderDtlVoSmall.setSaleQty(smallQtyValue);

                    billing.setOrderDtlSmall(orderDtlVoSmall);
                } else {
                    billing.removeOrderDtlSmall();
                }

                if (NumberUtils.isNotZero(givenBigQtyValue)) {
                    giftBig.setSaleQty(givenBigQtyValue);

                    billing.setGiftBig(giftBig);
                } else {
                    billing.removeGiftBig();
                }

                if (NumberUtils.isNotZero(givenSmallQtyValue)) {
                    giftSmall.setSaleQty(givenSmallQtyValue);

                    billing.setGiftSmall(giftSmall);
                } else {
                    billing.removeGiftSmall();
                }

                // Rate priority: a flagged big line supplies its own rate, then a flagged small
                // line. Next comes goodsVo's recent rate when it is non-zero and the billing's
                // common type is 1, otherwise defaultDiscountRate.
                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlVoBig.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                }else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlVoSmall.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                } else if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                } else {
                    //设置为默认折扣率
                    billing.setDiscountRate(defaultDiscountRate);
                }
                // Only for goods whose price source reads "promotionPrice". Each line that
                // received a non-zero quantity above gets goodsVo's time promotion, when it has
                // one.
                if (billing != null && goodsVo != null && goodsVo.getPriceSource()!= null && goodsVo.getPriceSource().toString().equals("promotionPrice")){
                    if (NumberUtils.isNotZero(bigQtyValue) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                        billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                    }
                    if (NumberUtils.isNotZero(smallQtyValue) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                        billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                    }
                }

                // A billing left with neither order nor gift lines is reported for removal instead
                // of being set.
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    callback.setBilling(billing, goodsVo);
                    //车销模式下 有效期不为空 并且需要加载时 调用效期量查询接口
                    if (isCarMode && goodsVo.getAvailablePeriod() != null && loadAvailablePeriod) {
                        callback.loadingAvailablePeriodData(billing, goodsVo);
                    }
                } else {
                    callback.removeBilling(billing, goodsVo);
                }
            }
        });
    }

    /**
     * 显示数字键盘
     *
     * @param billing             计价
     * @param goodsVo             商品vo
     * @param mode                模式 销售单 还是退货单
     * @param loadAvailablePeriod 是否加载上一次有效期量
     * @param isCheckNeeded       是否需要检查
     * @param status              单据状态
     */
    public void showNumberKeyboard(final Billing billing, final GoodsVo goodsVo, final int mode, final boolean loadAvailablePeriod, final boolean isCheckNeeded, final Order.Status status) {
        NumberKeyboardManager manager = new NumberKeyboardManager(activity);
        // These prefill values are shadowed inside the callback by locals of the same names that
        // hold the typed quantities.
        BigDecimal qtyValue = BigDecimal.ZERO;
        BigDecimal giftQtyValue = BigDecimal.ZERO;
        String unit = "";

        // Entire-sales goods prefill from the big quantities and luUnit; every other sale mode
        // uses the small quantities and unit. The same test picks the unit written throughout the
        // callback.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            qtyValue = billing.getBigSaleQty();
            giftQtyValue = billing.getBigGiftQty();
            unit = billing.getLuUnit();
        } else {
            qtyValue = billing.getSmallSaleQty();
            giftQtyValue = billing.getSmallGiftQty();
            unit = billing.getUnit();
        }
        // Creates the order entry and gift entry for the active unit from goodsVo when the billing
        // has none, so the callback can set sale quantities and reach getGiftBig or getGiftSmall.
        // These entries exist from the moment the keyboard opens.
        if (!billing.haveOrderDtl()) {
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                billing.setOrderDtlBig(goodsVo);
            } else {
                billing.setOrderDtlSmall(goodsVo);
            }
        }
        if (!billing.haveGift()) {
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                billing.setGiftBig(goodsVo);
            } else {
                billing.setGiftSmall(goodsVo);
            }
        }
        // Same preference reads as the two-column keyboard; a non-empty temporary_commodity value
        // again replaces stockQty for this and later calls.
        canOrderAllStock = SharedPreferencesUtils.getBoolean(activity, "user","is_can_order_all_stock",true);
        temporaryCommodity = SharedPreferencesUtils.getString(activity, "temporary_commodity", "temporary_commodity", "");
        if (StringUtils.isNotEmpty(temporaryCommodity)) {
            stockQty = temporaryCommodity;
        }
        // Gets the prefilled sale and gift quantities, the unit label, the goods id and the stock
        // limit, which is null unless ordering all stock is switched off.
        manager.show(isCarMode, qtyValue, giftQtyValue, unit, goodsVo.getId(), null, canOrderAllStock ? null : stockQty, new NumberKeyboardGiftFragment.Callback() {

            @Override
            public boolean callback(String qty, String givenQty, String availablePeriod) {
                // Strips commas so "1,200" parses as 1200 in the expiry-period checks.
                if (StringUtils.isNotEmpty(availablePeriod)) {
                    availablePeriod = availablePeriod.replace(",", "");
                }
                // Both fields empty: nothing changes and true is returned. Fields given but both
                // zero: the billing is reported for removal.
                if (StringUtils.isNotEmpty(qty) || StringUtils.isNotEmpty(givenQty)) {
                    if (NumberUtils.isNotZero(qty) || NumberUtils.isNotZero(givenQty)) {

                        double qtyValue = 0;
                        // The typed quantity is used only when non-empty and non-zero; otherwise
                        // it stays 0 and the line for the active unit is removed below.
                        if (StringUtils.isNotEmpty(qty) && NumberUtils.isNotZero(qty)) {
                            qtyValue = NumberUtils.toDouble(qty);
                        }

                        double giftQtyValue = 0;
                        // A givenQty of "0" parses to 0, which later removes the gift entry for
                        // the active unit.
                        if (StringUtils.isNotEmpty(givenQty)) {
                            giftQtyValue = NumberUtils.toDouble(givenQty);
                        }

                        //退货单 数量取负
                        if (mode == 41) {
                            // Return path: a non-zero quantity is stored negated on the active
                            // unit and a zero one removes that line, with no limit checks.
                            if (qtyValue != 0) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-qtyValue));
                                } else {
                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-qtyValue));
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeOrderDtlBig();
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }
                            // Negated gifts go into the gift entry that already exists or was
                            // created before the keyboard opened.
                            if (giftQtyValue != 0) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.getGiftBig().setSaleQty(TypeUtils.toBigDecimal(-giftQtyValue));
                                } else {
                                    billing.getGiftSmall().setSaleQty(TypeUtils.toBigDecimal(-giftQtyValue));
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeGiftBig();
                                } else {
                                    billing.removeGiftSmall();
                                }
                            }
                        } else {

                            /**
                             * 下面是检查下单的商品数量是否大于门店库存
                             */
                            double goodsQty = NumberUtils.toDouble(goodsVo.getQty());
                            //有效期量
                            double qtyRecord = NumberUtils.toDouble(availablePeriod);
                            //加入点外选品下单数量
                            if (includeOrderQty) {
                                if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                    goodsQty = NumberUtils.toDouble(goodsVo.getQty());
                                }
                                // Adds back what the billing already holds for the active unit. In
                                // entire-sales mode that is the big line plus the big gift.
                                // Otherwise, or when the big line is missing or zero, it is the
                                // small line plus the small gift.
                                BigDecimal orderQty1 = BigDecimal.ZERO;
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    orderQty1 = billing.getOrderDtlBig().getQty();
                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                        orderQty1 = NumberUtils.add(orderQty1, billing.getGiftBig().getQty());
                                    }
                                } else if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    orderQty1 = billing.getOrderDtlSmall().getQty();
                                    if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                        orderQty1 = NumberUtils.add(orderQty1, billing.getGiftSmall().getQty());
                                    }
                                }
                                goodsQty += NumberUtils.toDouble(orderQty1);
                            }
                            // 把赠送数量 加入到订购数量中进行判定
                            BigDecimal orderQty2 = BigDecimal.ZERO;
                            if (StringUtils.isNotEmpty(givenQty) && NumberUtils.isNotZero(givenQty)) {
                                orderQty2 = NumberUtils.toBigDecimal(givenQty);
                            }
                            // The gift is taken out of both ceilings, so the sale quantity is
                            // checked against what the gift leaves. Example: availablePeriod
                            // "1,200" becomes 1200 and a gift of 50 leaves qtyRecord 1150, so 1180
                            // passes the first expiry check but fails the third.
                            goodsQty -= NumberUtils.toDouble(orderQty2);
                            qtyRecord -= NumberUtils.toDouble(orderQty2);
                            // Same gate as the column keyboards: limits apply when no check was
                            // requested, or with includeOrderQty, a requested check and a finished
                            // status.
                            if (!isCheckNeeded || (includeOrderQty && isCheckNeeded && status != null && status.equals(Order.Status.finished))) {
                                //有效期量不足
                                if (StringUtils.isNotEmpty(availablePeriod) && !isCarMode && !allowBeyondSaleQty && qtyValue > NumberUtils.toDouble(availablePeriod)) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                                //出车数量不足
                                if (isCarMode && !allowBeyondCarLimit && qtyValue > goodsQty) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                                //加上赠送数量后超出
                                if (StringUtils.isNotEmpty(availablePeriod) && !isCarMode && !allowBeyondSaleQty && qtyValue > qtyRecord) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                            // The stored sale quantity is parsed again from the original string,
                            // not taken from the double used in the checks.
                            if (qtyValue != 0) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(qty));
                                } else {
                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(qty));
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeOrderDtlBig();
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }
                            // The gift sale quantity goes into the existing gift entry of the
                            // active unit, which is present because it was created before the
                            // keyboard opened if missing.
                            if (giftQtyValue != 0) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.getGiftBig().setSaleQty(NumberUtils.toBigDecimal(givenQty));
                                } else {
                                    billing.getGiftSmall().setSaleQty(NumberUtils.toBigDecimal(givenQty));
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeGiftBig();
                                } else {
                                    billing.removeGiftSmall();
                                }
                            }
                        }

                        // Only a line not flagged for discount update gets a rate here; a flagged
                        // line leaves the billing's current rate untouched. The big line is
                        // checked first and the small line only when there is no big line.
                        if (billing.getOrderDtlBig() != null) {
                            if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                } else {
                                    //设置为默认折扣率
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                            }
                        } else if (billing.getOrderDtlSmall() != null) {
                            if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                } else {
                                    //设置为默认折扣率
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                            }
                        }
                        // Unlike the column keyboards, every existing big or small line is tagged
                        // with the time promotion, whether or not its quantity was just typed.
                        if (billing != null && goodsVo != null && goodsVo.getPriceSource()!= null && goodsVo.getPriceSource().toString().equals("promotionPrice")){
                            if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                            }
                            if (billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                            }
                        }
                        // Reports the billing if it still has any order or gift line; the period
                        // reload follows only in car mode with an available period and reloading
                        // requested.
                        if (billing.haveOrderDtl() || billing.haveGift()) {
                            callback.setBilling(billing, goodsVo);
                            //车销模式下 有效期不为空 并且需要加载时 调用效期量查询接口
                            if (isCarMode && goodsVo.getAvailablePeriod() != null && loadAvailablePeriod) {
                                callback.loadingAvailablePeriodData(billing, goodsVo);
                            }
                        } else {
                            callback.removeBilling(billing, goodsVo);
                        }
                    } else {
                        // Fields given but all zero: the billing is reported for removal, with no
                        // line changes made by this callback.
                        callback.removeBilling(billing, goodsVo);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 显示三列键盘
     *
     * @param billing              计价
     * @param goodsVo              商品vo
     * @param mode                 模式 销售单 还是退货单
     * @param ignoreAvailablePeriod 是否忽略有效期
     * @param loadAvailablePeriod  是否加载上一次有效期量
     * @param isCheckNeeded        是否需要检查
     * @param status               单据状态
     */
    public void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo, final int mode, boolean ignoreAvailablePeriod, final boolean loadAvailablePeriod, final boolean isCheckNeeded, final Order.Status status) {
        // A new manager is built on every call from the activity stored by setParameter.
        final NumberKeyboardManager manager = new NumberKeyboardManager(activity);

        // Same reuse of existing lines as the two-column keyboard, with a center unit added; all
        // six objects are captured by applyThreeKeyboardResult.
        OrderDtlVo orderDtlVoBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
        OrderDtlVo orderDtlVoCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
        OrderDtlVo orderDtlVoSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
        OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
        OrderDtlVo giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
        OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
        //自己设置是否能超库存下单  就以自己的设置为主
        canOrderAllStock = SharedPreferencesUtils.getBoolean(activity, "user","is_can_order_all_stock",true);
        // A non-empty temporary_commodity preference replaces stockQty for this and later calls.
        temporaryCommodity = SharedPreferencesUtils.getString(activity, "temporary_commodity", "temporary_commodity", "");
        if (StringUtils.isNotEmpty(temporaryCommodity)) {
            stockQty = temporaryCommodity;
        }
        // Receives both conversion factors from goodsVo, the six prefilled detail objects and the
        // stock limit, which is null unless ordering all stock is switched off.
        manager.showThreeKeyboard(isCarMode, goodsVo.getId(), null, canOrderAllStock ? null : stockQty, goodsVo.getLuQty(), goodsVo.getMidQty(), orderDtlVoBig, orderDtlVoCenter, orderDtlVoSmall, giftBig, giftCenter, giftSmall, new ThreeKeyboardGiftFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String centerQty, String smallQty, String givenBigQty, String givenCenterQty, String givenSmallQty, String availablePeriod) {
                // Strips commas so "1,200" parses as 1200 in the expiry-period check.
                if (StringUtils.isNotEmpty(availablePeriod)) {
                    availablePeriod = availablePeriod.replace(",", "");
                }
                // With all six fields empty, nothing is applied and true is returned.
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty(smallQty) || StringUtils.isNotEmpty(givenBigQty) || StringUtils.isNotEmpty(givenCenterQty) || StringUtils.isNotEmpty(givenSmallQty)) {

                    // Both factors come from a fresh small detail of goodsVo. luQty is the number
                    // of small units per big unit and midQty the number per center unit, as the
                    // sums below use them. A zero value becomes 1 so the divisions cannot divide
                    // by zero.
                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                    BigDecimal midQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                    if (!NumberUtils.isNotZero(luQty)) {
                        luQty = BigDecimal.ONE;
                    }
                    if (!NumberUtils.isNotZero(midQty)) {
                        midQty = BigDecimal.ONE;
                    }

                    //重新计算出大小箱
                    if ((ignoreAvailablePeriod || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(centerQty) || NumberUtils.isNotZero(smallQty))) {
                        BigDecimal quantityPerCase = BigDecimal.ZERO;
                        if (NumberUtils.isNotZero(bigQty)) {
                            quantityPerCase = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
                        }
                        if (NumberUtils.isNotZero(centerQty)) {
                            quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
                        }
                        if (NumberUtils.isNotZero(smallQty)) {
                            quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.toBigDecimal(smallQty));
                        }
                        // The remainder under one big unit is what gets split into center and
                        // small units; the quotient replaces bigQty outright rather than being
                        // added to it.
                        BigDecimal[] qtys = quantityPerCase.divideAndRemainder(luQty);
                        BigDecimal[] centerQtys = qtys[1].divideAndRemainder(midQty);

                        bigQty = ObjectUtils.toString(qtys[0]);
                        centerQty = ObjectUtils.toString(centerQtys[0]);
                        smallQty = ObjectUtils.toString(centerQtys[1]);
                    } else {
                        if (isCarMode && goodsVo.getAvailablePeriod() != null && loadAvailablePeriod && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
                            BigDecimal quantityPerCase = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigQty)) {
                                quantityPerCase = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
                            }
                            if (NumberUtils.isNotZero(centerQty)) {
                                quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
                            }
                            if (NumberUtils.isNotZero(smallQty)) {
                                quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.toBigDecimal(smallQty));
                            }
                            BigDecimal[] qtys = quantityPerCase.divideAndRemainder(luQty);
                            BigDecimal[] centerQtys = qtys[1].divideAndRemainder(midQty);

                            bigQty = ObjectUtils.toString(qtys[0]);
                            centerQty = ObjectUtils.toString(centerQtys[0]);
                            smallQty = ObjectUtils.toString(centerQtys[1]);
                        }
                    }

                    //重新计算出赠送大小箱
                    if ((ignoreAvailablePeriod || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(givenCenterQty) || NumberUtils.isNotZero(givenSmallQty))) {
                        BigDecimal quantityPerCase = BigDecimal.ZERO;
                        if (NumberUtils.isNotZero(givenBigQty)) {
                            quantityPerCase = NumberUtils.multiply(NumberUtils.toBigDecimal(givenBigQty), luQty);
                        }
                        if (NumberUtils.isNotZero(givenCenterQty)) {
                            quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.multiply(NumberUtils.toBigDecimal(givenCenterQty), midQty));
                        }
                        if (NumberUtils.isNotZero(givenSmallQty)) {
                            quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.toBigDecimal(givenSmallQty));
                        }
                        BigDecimal[] qtys = quantityPerCase.divideAndRemainder(luQty);
                        BigDecimal[] centerQtys = qtys[1].divideAndRemainder(midQty);

                        givenBigQty = ObjectUtils.toString(qtys[0]);
                        givenCenterQty = ObjectUtils.toString(centerQtys[0]);
                        givenSmallQty = ObjectUtils.toString(centerQtys[1]);
                    } else {
                        if (isCarMode && goodsVo.getAvailablePeriod() != null && loadAvailablePeriod && (NumberUtils.isNotZero(givenSmallQty) || NumberUtils.isNotZero(givenCenterQty))) {
                            BigDecimal quantityPerCase = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(givenBigQty)) {
                                quantityPerCase = NumberUtils.multiply(NumberUtils.toBigDecimal(givenBigQty), luQty);
                            }
                            if (NumberUtils.isNotZero(givenCenterQty)) {
                                quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.multiply(NumberUtils.toBigDecimal(givenCenterQty), midQty));
                            }
                            if (NumberUtils.isNotZero(givenSmallQty)) {
                                quantityPerCase = NumberUtils.add(quantityPerCase, NumberUtils.toBigDecimal(givenSmallQty));
                            }
                            BigDecimal[] qtys = quantityPerCase.divideAndRemainder(luQty);
                            BigDecimal[] centerQtys = qtys[1].divideAndRemainder(midQty);

                            givenBigQty = ObjectUtils.toString(qtys[0]);
                            givenCenterQty = ObjectUtils.toString(centerQtys[0]);
                            givenSmallQty = ObjectUtils.toString(centerQtys[1]);
                        }
                    }

                    //退货单 数量取负
                    if (mode == 41) {
                        // Return path: all six values are negated and applied directly, with no
                        // limit checks and without the gift fallback.
                        applyThreeKeyboardResult(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(centerQty), NumberUtils.toMinusBigDecimal(smallQty), NumberUtils.toMinusBigDecimal(givenBigQty), NumberUtils.toMinusBigDecimal(givenCenterQty), NumberUtils.toMinusBigDecimal(givenSmallQty));
                    } else {
                        BigDecimal bigQtyValue = NumberUtils.toBigDecimal(bigQty);
                        BigDecimal centerQtyValue = NumberUtils.toBigDecimal(centerQty);
                        BigDecimal smallQtyValue = NumberUtils.toBigDecimal(smallQty);
                        BigDecimal availablePeriodValue = NumberUtils.toBigDecimal(availablePeriod);
                        // Sale total in small units: 2 big, 2 center and 4 small with luQty 24 and
                        // midQty 6 give 48 + 12 + 4 = 64.
                        double orderQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigQtyValue, luQty), NumberUtils.multiply(centerQtyValue, midQty)), smallQtyValue).doubleValue();
                        BigDecimal giftBigQtyValue = BigDecimal.ZERO;
                        BigDecimal giftCenterQtyValue = BigDecimal.ZERO;
                        BigDecimal giftSmallQtyValue = BigDecimal.ZERO;
                        if (StringUtils.isNotEmpty(givenBigQty) || StringUtils.isNotEmpty(givenCenterQty) || StringUtils.isNotEmpty(givenSmallQty)) {
                            giftBigQtyValue = NumberUtils.toBigDecimal(givenBigQty);
                            giftCenterQtyValue = NumberUtils.toBigDecimal(givenCenterQty);
                            giftSmallQtyValue = NumberUtils.toBigDecimal(givenSmallQty);
                        } else {
                            // If no gift field was typed but the billing already has gifts, all
                            // three stored gift quantities count in the total and are written back
                            // unchanged.
                            if (billing.haveGift()) {
                                giftBigQtyValue = billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO;
                                giftCenterQtyValue = billing.getGiftCenter() != null ? billing.getGiftCenter().getSaleQty() : BigDecimal.ZERO;
                                giftSmallQtyValue = billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO;
                            }
                        }
                        double giftQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBigQtyValue, luQty), NumberUtils.multiply(giftCenterQtyValue, midQty)), giftSmallQtyValue).doubleValue();
                        double totalQty = NumberUtils.add(orderQty, giftQty);
                        /**
                         * 下面是检查下单的商品数量是否大于门店库存
                         */
                        double qty = NumberUtils.toDouble(goodsVo.getQty());
                        //有效期量
                        double qtyRecord = NumberUtils.toDouble(availablePeriodValue);
                        //加入点外选品下单数量
                        if (includeOrderQty) {
                            // Sums the qty of all six existing lines and adds it to the goods
                            // quantity, raising the car ceiling by what this billing already
                            // holds.
                            BigDecimal orderQty1 = BigDecimal.ZERO;
                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                orderQty1 = billing.getOrderDtlBig().getQty();
                            }
                            if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getOrderDtlCenter().getQty());
                            }
                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getOrderDtlSmall().getQty());
                            }
                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getGiftBig().getQty());
                            }
                            if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getGiftCenter().getQty());
                            }
                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                orderQty1 = NumberUtils.add(orderQty1, billing.getGiftSmall().getQty());
                            }
                            qty += NumberUtils.toDouble(orderQty1);
                        }
                        // The limits apply only when no check was requested, or when
                        // includeOrderQty is set, a check was requested and the status is
                        // finished.
                        if (!isCheckNeeded || (includeOrderQty && isCheckNeeded && status != null && status.equals(Order.Status.finished))) {
                            // The car and expiry-period limits are exclusive. In car mode with
                            // beyond-limit allowed, neither check runs.
                            if (isCarMode && !allowBeyondCarLimit) {
                                //不允许超车销 并且超了车销数量
                                if (totalQty > qty) {
                                    // Example: totalQty 64 against a goods quantity of 60 with
                                    // nothing added shows the toast and returns false before the
                                    // billing is touched.
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                            } else if (StringUtils.isNotEmpty(availablePeriod)) {
                                //不是车销
                                if (!isCarMode && !allowBeyondSaleQty && totalQty > qtyRecord) {
                                    // Only outside car mode: the full total, gifts included, must
                                    // not exceed the expiry-period quantity typed on the keyboard.
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                        }
                        // Reached when the checks pass or are skipped; the regrouped values and
                        // any gift fallback are applied.
                        applyThreeKeyboardResult(bigQtyValue, centerQtyValue, smallQtyValue, giftBigQtyValue, giftCenterQtyValue, giftSmallQtyValue);
                    }
                }
                return true;
            }

            // Each non-zero value is written into its captured detail object and set on the
            // billing, while a zero value removes that line. The discount rate, promotion tags and
            // callback follow.
            private void applyThreeKeyboardResult(BigDecimal bigQtyValue, BigDecimal centerQtyValue, BigDecimal smallQtyValue, BigDecimal givenBigQtyValue, BigDecimal givenCenterQtyValue, BigDecimal givenSmallQtyValue) {
                if (NumberUtils.isNotZero(bigQtyValue)) {
                    orderDtlVoBig.setSaleQty(bigQtyValue);

                    billing.setOrderDtlBig(orderDtlVoBig);
                } else {
                    billing.removeOrderDtlBig();
                }

                if (NumberUtils.isNotZero(centerQtyValue)) {
                    orderDtlVoCenter.setSaleQty(centerQtyValue);

                    billing.setOrderDtlCenter(orderDtlVoCenter);
                } else {
                    billing.removeOrderDtlCenter();
                }

                if (NumberUtils.isNotZero(smallQtyValue)) {
                    orderDtlVoSmall.setSaleQty(smallQtyValue);

                    billing.setOrderDtlSmall(orderDtlVoSmall);
                } else {
                    billing.removeOrderDtlSmall();
                }

                if (NumberUtils.isNotZero(givenBigQtyValue)) {
                    giftBig.setSaleQty(givenBigQtyValue);

                    billing.setGiftBig(giftBig);
                } else {
                    billing.removeGiftBig();
                }

                if (NumberUtils.isNotZero(givenCenterQtyValue)) {
                    giftCenter.setSaleQty(givenCenterQtyValue);

                    billing.setGiftCenter(giftCenter);
                } else {
                    billing.removeGiftCenter();
                }

                if (NumberUtils.isNotZero(givenSmallQtyValue)) {
                    giftSmall.setSaleQty(givenSmallQtyValue);

                    billing.setGiftSmall(giftSmall);
                } else {
                    billing.removeGiftSmall();
                }

                // Rate priority runs big, center, small: the first line that exists and is flagged
                // supplies its rate. Next comes goodsVo's recent rate when non-zero and the common
                // type is 1, otherwise defaultDiscountRate.
                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlVoBig.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(orderDtlVoCenter.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlVoSmall.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                } else if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                } else {
                    //设置为默认折扣率
                    billing.setDiscountRate(defaultDiscountRate);
                }
                // For "promotionPrice" goods, only lines that just received a non-zero quantity
                // get goodsVo's time promotion.
                if (billing != null && goodsVo != null && goodsVo.getPriceSource()!= null && goodsVo.getPriceSource().toString().equals("promotionPrice")){
                    if (NumberUtils.isNotZero(bigQtyValue)&& StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                        billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                    }
                    if (NumberUtils.isNotZero(centerQtyValue) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                        billing.getOrderDtlCenter().setTimePromotion(goodsVo.getTimePromotion());
                    }
                    if (NumberUtils.isNotZero(smallQtyValue) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                        billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                    }
                }
                // A billing left with no order or gift line is reported for removal; otherwise it
                // is set, and the period reload follows in car mode when requested and the goods
                // has an available period.
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    callback.setBilling(billing, goodsVo);
                    //车销模式下 有效期不为空 并且需要加载时 调用效期量查询接口
                    if (isCarMode && goodsVo.getAvailablePeriod() != null && loadAvailablePeriod) {
                        callback.loadingAvailablePeriodData(billing, goodsVo);
                    }
                } else {
                    callback.removeBilling(billing, goodsVo);
                }
            }
        });
    }
}
