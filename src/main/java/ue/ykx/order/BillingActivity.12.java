package ue.ykx.order;
import android.view.View;

import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.NumberKeyboardPresentFragment;

/**
 * 开单操作
 */
public class BillingActivity extends BaseActivity implements
        View.OnClickListener, EditListHandler.ActionControl {

    /**
     * When true, the keyboards receive null in place of the delivery warehouse.
     */
    private boolean canOrderAllStock = false;

    /**
     * Applied when the goods have no recent discount rate and the line's rate has not been edited.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);// 默认折扣率;

    /**
     * The shown code treats 41 as a return entry with negated quantities and 2 as the type that
     * adds existing quantities back before stock checks.
     */
    private int orderType;

    /**
     * Together with type 41, this disables adding zero-priced goods without the keyboard.
     */
    private boolean billingReturn = false;

    /**
     * Gift type written on every gift detail created from the keyboards.
     */
    private String defaultGiftType2 = "\u6807\u51c6";// 默认赠品类型

    private OrderVo order;

    /**
     * Governs the truck sale stock check.
     */
    private boolean allowNegativeInventory;//允许负库存
    /**
     * Governs the non-truck check against the stock balance.
     */
    private boolean allowSaleNegativeInventory;//允许销售负库存

    /**
     * Set from the goods after each accepted plain keyboard entry.
     */
    private Goods.SaleMode saleMode;//单品的销售单位

    public CommonAdapter<GoodsVo> mBillingAdapter;//开单商品列表适配器

    /**
     * Passed to the cart adapter on every refresh from the plain keyboard.
     */
    private List<Billing> billings;//购物车商品列表

    private ShoppingCartAdapter shoppingCartAdapter;//购物车适配器

    private NumberKeyboardManager app;//销售数字键盘

    /**
     * 显示键盘
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goods) {
        // Return orders force common type 41 on the billing before anything else, so the code
        // below sees it as a return line.
        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            billing.setCommonType(41);
        }
        // The keyboard opens only when the billing has no usable detail and no usable gift;
        // otherwise control goes straight to startPlaceOrder.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) { // 无有效的单据明细和赠品
            // Details already on the billing are reused, and new ones are built from the goods
            // only when missing, so editing keeps earlier prices and flags.
            final OrderDtlVo orderDtlBig;
            if (billing.getOrderDtlBig() != null) {
                orderDtlBig = billing.getOrderDtlBig();
            } else {
                orderDtlBig = OrderUtils.getOrderDtlBig(goods);
            }

            final OrderDtlVo orderDtlSmall;
            if (billing.getOrderDtlSmall() != null) {
                orderDtlSmall = billing.getOrderDtlSmall();
            } else {
                orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
            }

            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing
                    .getGiftBig() : OrderUtils.getGiftBig(goods);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing
                    .getGiftSmall() : OrderUtils.getGiftSmall(goods);
            // 下单商品默认零售价为0自动加到购物车
            if (orderType != 41 && !billingReturn) {
                if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())
                        && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                    addGoods(goods);
                    return;
                } else if (Goods.SaleMode.sparePartsSales.equals(goods
                        .getSaleMode())
                        && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                    addGoods(goods);
                    return;
                }
            }

            // The keyboard opens prefilled with the current quantities. Entire sales use the big
            // quantities and the LuUnit; any other mode uses the small quantities and unit.
            BigDecimal saleQty = BigDecimal.ZERO;
            BigDecimal giftQty = BigDecimal.ZERO;
            String unit = null;
            // 添加销量和赠品离的时候键盘显示对应的销量和赠品离
            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                saleQty = billing.getBigSaleQty();
                giftQty = billing.getBigGiftQty();
                unit = billing.getLuUnit();
            } else {
                saleQty = billing.getSmallSaleQty();
                giftQty = billing.getSmallGiftQty();
                unit = billing.getUnit();
            }
            // Goods that use the default gift stock get the keyboard with a separate gift field.
            // Other goods get the plain keyboard, where the gift quantity is read from the gift
            // detail already on the billing.
            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {// 如果使用系统默认的赠品库存
                app.showPresent(isTruckSale(), saleQty, giftQty, unit,
                        goods.getId(), order.getId(),
                        canOrderAllStock ? null : order.getDeliveryWarehouse(),
                        new NumberKeyboardPresentFragment.Callback() {

                            @Override
                            public boolean callback(final String saleQty,
                                                    final String giftQty, final String giftBalance) {

                                // Thousands separators are stripped before parsing, e.g. "1,250.5"
                                // becomes "1250.5".
                                String giftBalance_ = giftBalance;
                                if (StringUtils.isNotEmpty(giftBalance)) {
                                    giftBalance_ = giftBalance_.replace(",", "");
                                }
                                // If both fields are blank, nothing changes and true is still
                                // returned. If both are zero, the billing list is refreshed
                                // instead.
                                if (StringUtils.isNotEmpty(saleQty)
                                        || StringUtils.isNotEmpty(giftQty)) {
                                    if (!NumberUtils.isNotZero(saleQty) && !NumberUtils.isNotZero(giftQty)) {
                                        refreshBillingList(billing);
                                    } else {
                                        // 销量
                                        double _saleQty = 0.0d;
                                        if (StringUtils.isNotEmpty(saleQty)) {
                                            if (NumberUtils.isNotZero(saleQty)) {
                                                _saleQty = NumberUtils.toDouble(saleQty);
                                            } else {
                                                _saleQty = 0.0d;
                                            }
                                        }
                                        // 赠品数量
                                        double _giftQty = 0.0d;
                                        if (StringUtils.isNotEmpty(giftQty)) {
                                            _giftQty = NumberUtils.toDouble(giftQty);
                                        }

                                        double curQty = NumberUtils.toDouble(goods.getQty());
                                        // Order type 41 stores both quantities negated and runs no
                                        // stock checks, e.g. input 3 is stored as -3.
                                        if (orderType == 41) {
                                            if (_saleQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-_saleQty));
                                                } else {
                                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-_saleQty));
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                            // A zero gift removes the gift detail rather than
                                            // keeping a zero-quantity gift.
                                            if (_giftQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    giftBig.setSaleQty(TypeUtils.toBigDecimal(-_giftQty));
                                                    giftBig.setGiftType(defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(TypeUtils.toBigDecimal(-_giftQty));
                                                    giftSmall.setGiftType(defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        } else {
                                            double giftBalanceNum = NumberUtils.toDouble(giftBalance_);
                                            // For order type 2, the quantity this billing already
                                            // holds (detail plus gift) is added back to the goods
                                            // quantity. For example, stock 10 with 3 sold and 1
                                            // gifted on this line gives 14 to check against.
                                            if (orderType == 2) {
                                                if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())){
                                                    curQty = NumberUtils.toDouble(goods.getQty());
                                                }
                                                BigDecimal origQty = BigDecimal.ZERO;
                                                if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                        && billing.getOrderDtlBig() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())){
                                                    origQty = billing.getOrderDtlBig().getQty();
                                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())){
                                                        origQty = NumberUtils.add(origQty, billing.getGiftBig().getQty());
                                                    }
                                                } else if (billing.getOrderDtlSmall() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())){
                                                    origQty = billing.getOrderDtlSmall().getQty();
                                                    if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())){
                                                        origQty = NumberUtils.add(origQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                curQty = curQty + NumberUtils.toDouble(origQty);

                                            }
                                            // 输入的赠品数量
                                            BigDecimal existingGiftBalanceNum = BigDecimal.ZERO;
                                            if (StringUtils.isNotEmpty(giftQty) && NumberUtils.isNotZero(giftQty)) {
                                                existingGiftBalanceNum = NumberUtils.toBigDecimal(giftQty);
                                            }
                                            // The entered gift is taken out of both limits before
                                            // the sale check. For example, curQty 14 and gift 2
                                            // give 12, so a truck sale of 13 is rejected when
                                            // negative inventory is not allowed.
                                            double effectiveNum = curQty - NumberUtils.toDouble(existingGiftBalanceNum);
                                            double effectiveGiftBalance = giftBalanceNum - NumberUtils.toDouble(existingGiftBalanceNum);
                                            // Stock checks run for every order type except
                                            // owe-goods. Owe-goods orders are checked only when
                                            // orderType is 2 and the order is finished.
                                            if (!order.getType().equals(Order.Type.oweGoodsOrder)        // 不是欠货开单
                                                    || orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null
                                                    && order.getStatus().equals(Order.Status.finished)) {        // 欠货开单(完成状态)
                                                // Non-truck sales are checked twice against the
                                                // stock balance, once as entered and once less the
                                                // entered gift. With a positive gift, the second
                                                // check is the tighter one.
                                                if (StringUtils.isNotEmpty(giftBalance_) && !isTruckSale()
                                                        && !allowSaleNegativeInventory
                                                        && (_saleQty > NumberUtils.toDouble(giftBalance_))) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    // Returning false rejects the entry. Nothing on the
                                                    // billing has been changed at this point.
                                                    return false;
                                                }
                                                // Truck sales are limited by allowNegativeInventory,
                                                // while other sales are limited by
                                                // allowSaleNegativeInventory.
                                                if (isTruckSale() && !allowNegativeInventory
                                                        && _saleQty > effectiveNum) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                                if (StringUtils.isNotEmpty(giftBalance_) && !isTruckSale()
                                                        && !allowSaleNegativeInventory
                                                        && _saleQty > effectiveGiftBalance) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            // A zero sale quantity removes the sale detail for the
                                            // current unit instead of storing zero.
                                            if (_saleQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                } else {
                                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                            // A non-zero gift is stored with the default gift type
                                            // and attached to the billing, replacing any earlier
                                            // gift of the same unit.
                                            if (_giftQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    giftBig.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                    giftBig.setGiftType(defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                    giftSmall.setGiftType(defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        }
                                        // The discount rate is reset only when the detail's rate
                                        // has not been edited. The big detail takes precedence
                                        // over the small one. The recent discount rate is used
                                        // when present, and defaultDiscountRate otherwise.
                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlBig()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlSmall()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        }
                                        // The billing is added only after its quantities and rate
                                        // are final. Available-period data is then loaded only for
                                        // truck sales of sales orders whose goods carry an
                                        // available period.
                                        addBilling(billing);
                                        if (isTruckSale()
                                                && goods.getAvailablePeriod() != null
                                                && (order != null && order.getType() != null)
                                                && (order.getType().equals(Order.Type.salesOrder)))
                                            loadingAvailablePeriodData(billing, goods);
                                    }
                                    // This keyboard refreshes only the goods list; the plain
                                    // keyboard below also refreshes the shopping cart.
                                    mBillingAdapter.notifyDataSetChanged();
                                }

                                // Blank or zero input still returns true, so it is accepted.
                                return true;
                            }
                        });
            } else {
                app.show(isTruckSale(), saleQty, unit, goods.getId(),
                        order.getId(),
                        canOrderAllStock ? null : order.getDeliveryWarehouse(),
                        new NumberKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(final String saleQty,
                                                    final String giftBalance) {
                                String giftBalance_ = giftBalance;
                                if (StringUtils.isNotEmpty(giftBalance)) {
                                    giftBalance_ = giftBalance_.replace(",", "");
                                }

                                if (StringUtils.isNotEmpty(saleQty)) {
                                    if (!NumberUtils.isNotZero(saleQty)) {
                                        refreshBillingList(billing);
                                    } else {
                                        // 销量
                                        double _saleQty = NumberUtils.toDouble(saleQty);
                                        // 赠品数量
                                        double _giftQty = goods
                                                .getSaleMode()
                                                .equals(Goods.SaleMode.entireSales) ? NumberUtils
                                                .toDouble(billing.getGiftBig() != null ? billing
                                                        .getGiftBig().getSaleQty() : BigDecimal.ZERO)
                                                : NumberUtils.toDouble(billing.getGiftSmall() != null ? billing
                                                .getGiftSmall().getSaleQty() : BigDecimal.ZERO
                                        );

                                        // The plain keyboard checks stock against the sale plus
                                        // the existing gift. For example, a sale of 5 with a gift
                                        // of 2 gives 7.
                                        double tempQtyTotal = NumberUtils.add(_saleQty, _giftQty);
                                        double curQty = NumberUtils.toDouble(goods.getQty());
                                        // Return handling here depends on the order's isReturn
                                        // flag, not on orderType. Quantities are negated and no
                                        // stock check runs.
                                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                                            if (goods.getSaleMode().equals(
                                                    Goods.SaleMode.entireSales)) {
                                                // If the negated quantity is zero, the sale detail
                                                // is removed.
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-_saleQty))) {
                                                    orderDtlBig.setSaleQty(TypeUtils
                                                            .toBigDecimal(-_saleQty));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                }else{
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-_saleQty))) {
                                                    orderDtlSmall.setSaleQty(TypeUtils
                                                            .toBigDecimal(-_saleQty));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                }else{
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        } else {
                                            double giftBalanceNum = NumberUtils.toDouble(giftBalance_);

                                            // Same add-back as in the gift keyboard, so a
                                            // billing's own quantity does not count against the
                                            // stock.
                                            if (orderType == 2) {
                                                BigDecimal origQty = BigDecimal.ZERO;
                                                if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                        && billing.getOrderDtlBig() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())){
                                                    origQty = billing.getOrderDtlBig().getQty();
                                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())){
                                                        origQty = NumberUtils.add(origQty, billing.getGiftBig().getQty());
                                                    }
                                                } else if (billing.getOrderDtlSmall() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())){
                                                        origQty = billing.getOrderDtlSmall().getQty();
                                                        if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())){
                                                            origQty = NumberUtils.add(origQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                curQty = NumberUtils.toDouble(origQty) + curQty;
                                                
                                            }
                                            // Same owe-goods rule as above. Here the whole
                                            // sale-plus-gift total is compared with each limit.
                                            if (!order.getType().equals(Order.Type.oweGoodsOrder)        // 不是欠货开单
                                                    || orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null
                                                    && order.getStatus().equals(Order.Status.finished)) {        // 欠货开单(完成状态)
                                                if (isTruckSale() && !allowNegativeInventory
                                                        && tempQtyTotal > curQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    // Rejected before any change to the billing, so the
                                                    // previous quantities stay as they were.
                                                    return false;
                                                }
                                                if (StringUtils.isNotEmpty(giftBalance_) && !isTruckSale()
                                                        && !allowSaleNegativeInventory
                                                        && tempQtyTotal > giftBalanceNum) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            // The prepared detail is attached only for a non-zero
                                            // quantity; zero removes it.
                                            if (goods.getSaleMode().equals(
                                                    Goods.SaleMode.entireSales)) {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                    orderDtlBig.setSaleQty(NumberUtils
                                                            .toBigDecimal(saleQty));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                }else{
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                    orderDtlSmall.setSaleQty(NumberUtils
                                                            .toBigDecimal(saleQty));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                }else{
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        }
                                        // The last used sale mode is recorded only on this
                                        // keyboard path.
                                        saleMode = goods.getSaleMode();
                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlBig()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlSmall()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        }
                                        
                                        // When the goods price comes from a promotion, its time
                                        // promotion is copied onto whichever details exist. This
                                        // runs after the details are set and before the billing is
                                        // added.
                                        if (billing != null && goods != null && goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")) {
                                            if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(goods.getTimePromotion()))
                                                billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                            if (billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(goods.getTimePromotion()))
                                                billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                        }
                                        
                                        // Adding after the promotion copy means the cart receives
                                        // the details with the promotion already set.
                                        addBilling(billing);
                                        if (isTruckSale()
                                                && goods.getAvailablePeriod() != null
                                                && (order != null && order.getType() != null)
                                                && (order.getType().equals(Order.Type.salesOrder)))
                                            loadingAvailablePeriodData(billing,goods);
                                    }
                                    mBillingAdapter.notifyDataSetChanged();
                                    // The cart adapter receives the current billings list so its
                                    // rows match the changes just made.
                                    shoppingCartAdapter.notifyDataSetChanged(billings);
                                }

                                return true;
                            }
                        });
            }
        } else {    // 有有效的单据明细或赠品
            // A line that already has details opens the full order-placing flow instead of the
            // quick keyboard.
            startPlaceOrder(billing, null, goods);
        }
    }
}
