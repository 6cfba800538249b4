/*
 * Holds one goods line awaiting an order, split into three package tiers (big, center, small),
 * each with a chosen ordered detail, a chosen gift detail and candidate lists for both. Setters
 * that take an OrderDtlVo copy goods identity and unit data into the holder, and the
 * ordered-detail ones then recompute that tier's money as rounded sale price times sale quantity;
 * setters that take a GoodsVo build the detail through OrderUtils without computing money. Shared
 * attributes such as barcode, code or spec come from getOrderDtl, which picks the first present
 * detail in the order big, center, small, then gifts. getMoney applies each ordered tier's
 * discount rate, while getShipMoney sums the stored tier money as is.
 */
package ue.ykx.order.dao;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

/**
 * 待开单数据。
 */
public class Billing implements Serializable {

    /**
     * Goods identity is overwritten by whichever tier setter ran last, so all tiers are assumed to
     * belong to the same goods.
     */
    private String goodsId;
    private String goodsName;
    /**
     * Starts at -1 and changes only through setCommonType; nothing in this class reads it besides
     * its getter.
     */
    private int commonType = -1;
    private String packagePromotionId;
    private String luUnit; // 大包装单位
    private BigDecimal luQty; // 大包装量
    /**
     * Not updated by setGiftBig(OrderDtlVo), setOrderDtlBig(GoodsVo) or
     * setOrderDtlCenter(GoodsVo), so after those calls it keeps whatever an earlier setter stored.
     */
    private String midUnit; // 中包装单位
    private BigDecimal midQty; // 中包装量

    /**
     * A null tier detail means that tier is absent; quantity getters then report zero, while money
     * and price getters report null.
     */
    private OrderDtlVo orderDtlBig; // 大包装订货
    private OrderDtlVo orderDtlCenter; // 中包装订货
    private OrderDtlVo orderDtlSmall; // 小包装订货

    /**
     * Candidate lists are only stored and tested for emptiness here. removeGift clears the gift
     * lists, but removeOrderDtl leaves these ordered lists in place; they need the separate
     * removeOrderDtl*List calls.
     */
    private List<OrderDtlVo> orderDtlBigList;  // 大包装订货
    private List<OrderDtlVo> orderDtlCenterList; // 中包装订货
    private List<OrderDtlVo> orderDtlSmallList; // 小包装订货
    private List<OrderDtlVo> giftBigList;  // 大包装赠品
    private List<OrderDtlVo> giftCenterList; // 中包装赠品
    private List<OrderDtlVo> giftSmallList; // 小包装赠品

    /**
     * Gift details feed only the gift quantity getters, getGiftNumText and the getOrderDtl
     * fallback; they never enter getMoney or getShipMoney.
     */
    private OrderDtlVo giftBig; // 大包装赠品
    private OrderDtlVo giftCenter; // 中包装赠品
    private OrderDtlVo giftSmall; // 小包装赠品

    /**
     * Besides being stored, the rate is pushed into each detail present when setDiscountRate runs;
     * details set afterwards keep their own rate.
     */
    private BigDecimal discountRate; // 折扣率

    /**
     * Uses the rounded price from getBigSalePrice, so the stored money matches the unit price at
     * UNIT_PRICE_SCALE rather than the raw price.
     */
    public void calculateBigMoney() {
        setBigMoney(NumberUtils.multiply(getBigSalePrice(), getBigSaleQty()));
    }

    /**
     * Writes into the same money field as calculateBigMoney but with the shipped quantity, so
     * whichever of the two ran last decides what getBigMoney and getShipMoney see.
     */
    public void calculateBigShipMoney() {
        setBigMoney(NumberUtils.multiply(getBigSalePrice(), getBigShipQty()));
    }

    /**
     * Center-tier counterpart of calculateBigMoney, based on the sale quantity.
     */
    public void calculateCenterMoney() {
        setCenterMoney(NumberUtils.multiply(getCenterSalePrice(), getCenterSaleQty()));
    }

    /**
     * Shipped-quantity variant; it overwrites the money set from the sale quantity.
     */
    public void calculateCenterShipMoney() {
        setCenterMoney(NumberUtils.multiply(getCenterSalePrice(), getCenterShipQty()));
    }

    /**
     * Small-tier counterpart of calculateBigMoney, based on the sale quantity.
     */
    public void calculateSmallMoney() {
        setSmallMoney(NumberUtils.multiply(getSmallSalePrice(), getSmallSaleQty()));
    }

    /**
     * Shipped-quantity variant; it overwrites the money set from the sale quantity.
     */
    public void calculateSmallShipMoney() {
        setSmallMoney(NumberUtils.multiply(getSmallSalePrice(), getSmallShipQty()));
    }

    /**
     * Read from the first present detail by getOrderDtl's priority; with nothing set it is read
     * from a freshly created empty OrderDtlVo.
     */
    public String getBarcode() {
        return getOrderDtl().getBarcode();
    }

    /**
     * Zero when the big gift is absent; otherwise the detail's sale quantity is returned
     * unchanged.
     */
    public BigDecimal getBigGiftQty() {
        return giftBig == null ? BigDecimal.ZERO : giftBig.getSaleQty();
    }

    /**
     * Null rather than zero when the tier is absent, unlike the quantity getters.
     */
    public BigDecimal getBigMoney() {
        return this.orderDtlBig != null ? this.orderDtlBig.getMoney() : null;
    }

    /**
     * The price is formatted to UNIT_PRICE_SCALE decimals and parsed back, which rounds it to that
     * scale.
     */
    public BigDecimal getBigSalePrice() {
        return this.orderDtlBig != null ? NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(this.orderDtlBig.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)) : null;
    }

    /**
     * Zero when the tier is absent, so callers can add it without a null check.
     */
    public BigDecimal getBigSaleQty() {
        return this.orderDtlBig == null ? BigDecimal.ZERO : this.orderDtlBig.getSaleQty();
    }

    /**
     * Shipped quantity, zero when the tier is absent; used by calculateBigShipMoney.
     */
    public BigDecimal getBigShipQty() {
        return this.orderDtlBig == null ? BigDecimal.ZERO : this.orderDtlBig.getShipQty();
    }

    /**
     * Zero when the center gift is absent.
     */
    public BigDecimal getCenterGiftQty() {
        return giftCenter == null ? BigDecimal.ZERO : giftCenter.getSaleQty();
    }

    /**
     * Null when the center tier is absent.
     */
    public BigDecimal getCenterMoney() {
        return this.orderDtlCenter != null ? this.orderDtlCenter.getMoney() : null;
    }

    /**
     * Rounded to UNIT_PRICE_SCALE in the same way as getBigSalePrice.
     */
    public BigDecimal getCenterSalePrice() {
        return this.orderDtlCenter != null ? NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(this.orderDtlCenter.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)) : null;
    }

    public BigDecimal getCenterSaleQty() {
        return this.orderDtlCenter == null ? BigDecimal.ZERO : this.orderDtlCenter.getSaleQty();
    }

    public BigDecimal getCenterShipQty() {
        return this.orderDtlCenter == null ? BigDecimal.ZERO : this.orderDtlCenter.getShipQty();
    }

    public String getCode() {
        return getOrderDtl().getCode();
    }

    public int getCommonType() {
        return commonType;
    }

    public Date getCreateDate() {
        return getOrderDtl().getCreateDate();
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    /**
     * A null flag on the chosen detail counts as false through BooleanUtils.isTrue.
     */
    public boolean getEnableMultiUnit() {
        return BooleanUtils.isTrue(getOrderDtl().getEnableMultiUnit());
    }

    public OrderDtlVo getGiftBig() {
        return giftBig;
    }

    public List<OrderDtlVo> getGiftBigList() {
        return giftBigList;
    }

    public OrderDtlVo getGiftCenter() {
        return giftCenter;
    }

    public List<OrderDtlVo> getGiftCenterList() {
        return giftCenterList;
    }

    /**
     * 返回组合赠品的数量文本。
     */
    public String getGiftNumText() {
        // Joins the quantity texts of the present gift tiers, always in the order big, center,
        // small; the seven branches cover every non-empty combination, e.g. big and small present
        // gives big text followed by small text.
        if (giftBig != null && giftCenter != null && giftSmall != null) {
            return OrderUtils.getNumText(giftBig) + OrderUtils.getNumText(giftCenter) + OrderUtils.getNumText(giftSmall);
        } else if (giftBig != null && giftCenter != null) {
            return OrderUtils.getNumText(giftBig) + OrderUtils.getNumText(giftCenter);
        } else if (giftCenter != null && giftSmall != null) {
            return OrderUtils.getNumText(giftCenter) + OrderUtils.getNumText(giftSmall);
        } else if (giftBig != null && giftSmall != null) {
            return OrderUtils.getNumText(giftBig) + OrderUtils.getNumText(giftSmall);
        } else if (giftBig != null) {
            return OrderUtils.getNumText(giftBig);
        } else if (giftCenter != null) {
            return OrderUtils.getNumText(giftCenter);
        } else if (giftSmall != null) {
            return OrderUtils.getNumText(giftSmall);
        }
        // No gift tier present: a literal "0" rather than an empty string.
        return "0";
    }

    public OrderDtlVo getGiftSmall() {
        return giftSmall;
    }

    public List<OrderDtlVo> getGiftSmallList() {
        return giftSmallList;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getHeaderImageUrl() {
        return getOrderDtl().getHeaderImageUrl();
    }

    public BigDecimal getLuQty() {
        return luQty;
    }

    public String getLuUnit() {
        return luUnit;
    }

    public BigDecimal getMidQty() {
        return midQty;
    }

    public String getMidUnit() {
        return midUnit;
    }

    /**
     * Each tier's money is scaled by its own rate over 100. Example: big money 50 with rate 80
     * gives 40, center money 20 with no rate gives 20, so the total is 60. Only a null rate is
     * replaced by 100; a rate of 0 counts as 0 here.
     */
    public BigDecimal getMoney() {
        // 大中小包装按各自折扣率折算后的金额合计
        BigDecimal money = BigDecimal.ZERO;
        if (this.orderDtlBig != null) {
            money = NumberUtils.add(money, NumberUtils.multiply(this.orderDtlBig.getMoney(),
                    NumberUtils.divide(this.orderDtlBig.getDiscountRate() != null
                            ? this.orderDtlBig.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
        }
        if (this.orderDtlCenter != null) {
            money = NumberUtils.add(money, NumberUtils.multiply(this.orderDtlCenter.getMoney(),
                    NumberUtils.divide(this.orderDtlCenter.getDiscountRate() != null
                            ? this.orderDtlCenter.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
        }
        // The small tier is added last and only when present; with no ordered tier the result is
        // zero.
        return this.orderDtlSmall != null ? NumberUtils.add(money, NumberUtils.multiply(this.orderDtlSmall.getMoney(),
                NumberUtils.divide(this.orderDtlSmall.getDiscountRate() != null
                        ? this.orderDtlSmall.getDiscountRate() : new BigDecimal(100), new BigDecimal(100)))) : money;
    }

    /**
     * Priority is big, center and small ordered details, then big, center and small gifts. The
     * last fallback is a new OrderDtlVo created on every call, so delegating getters never
     * dereference null here, but anything written to that object is lost.
     */
    public OrderDtlVo getOrderDtl() {
        return this.orderDtlBig != null ? this.orderDtlBig :
                (this.orderDtlCenter != null ? this.orderDtlCenter :
                        (this.orderDtlSmall != null ? this.orderDtlSmall :
                                (this.giftBig != null ? this.giftBig :
                                        (this.giftCenter != null ? this.giftCenter :
                                                (this.giftSmall != null ? this.giftSmall : new OrderDtlVo())))));
    }

    public OrderDtlVo getOrderDtlBig() {
        return orderDtlBig;
    }

    public List<OrderDtlVo> getOrderDtlBigList() {
        return orderDtlBigList;
    }

    public OrderDtlVo getOrderDtlCenter() {
        return orderDtlCenter;
    }

    public List<OrderDtlVo> getOrderDtlCenterList() {
        return orderDtlCenterList;
    }

    /**
     * 返回组合订货的数量文本。
     */
    public String getOrderDtlNumText() {
        // Same joining rule as getGiftNumText, applied to the ordered tiers.
        if (orderDtlBig != null && orderDtlCenter != null && orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlBig) + OrderUtils.getNumText(orderDtlCenter) + OrderUtils.getNumText(orderDtlSmall);
        } else if (orderDtlBig != null && orderDtlCenter != null) {
            return OrderUtils.getNumText(orderDtlBig) + OrderUtils.getNumText(orderDtlCenter);
        } else if (orderDtlCenter != null && orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlCenter) + OrderUtils.getNumText(orderDtlSmall);
        } else if (orderDtlBig != null && orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlBig) + OrderUtils.getNumText(orderDtlSmall);
        } else if (orderDtlBig != null) {
            return OrderUtils.getNumText(orderDtlBig);
        } else if (orderDtlCenter != null) {
            return OrderUtils.getNumText(orderDtlCenter);
        } else if (orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlSmall);
        }
        // No ordered tier present: a literal "0".
        return "0";
    }

    public OrderDtlVo getOrderDtlSmall() {
        return orderDtlSmall;
    }

    public List<OrderDtlVo> getOrderDtlSmallList() {
        return orderDtlSmallList;
    }

    public String getPackagePromotionId() {
        return packagePromotionId;
    }

    /**
     * Takes the first non-null list price among the ordered tiers; if none has one, it falls back
     * to getOrderDtl, which can reach the gift details.
     */
    public BigDecimal getPrice() {
        return (this.getOrderDtlBig() != null && this.getOrderDtlBig().getPrice() != null) ? this.getOrderDtlBig().getPrice() :
                ((this.getOrderDtlCenter() != null && this.getOrderDtlCenter().getPrice() != null) ? this.getOrderDtlCenter().getPrice() :
                        ((this.getOrderDtlSmall() != null && this.getOrderDtlSmall().getPrice() != null) ? this.getOrderDtlSmall().getPrice() : this.getOrderDtl().getPrice()));
    }

    /**
     * Quantity of the first present detail only; tiers are not summed.
     */
    public BigDecimal getQty() {
        return this.getOrderDtl().getQty();
    }

    public Goods.SaleMode getSaleMode() {
        return getOrderDtl().getSaleMode();
    }

    /**
     * A rate of 100 means no discount from the argument, so only a valid rate on the detail itself
     * changes the price; the text is underlined.
     */
    public Spanned getSalePrice(Context context) {
        return this.getSalePrice(context, new BigDecimal(100), false);
    }

    /**
     * Shows only the first present ordered tier (big, then center, then small) and ignores gifts.
     * A detail rate in (0, 100] wins; otherwise the argument rate is used if it is in (0, 100];
     * anything else leaves the price unchanged. Example: price 12.5 with detail rate 80 gives 12.5
     * × 80 / 100 = 10 followed by the yuan text and "/unit". With no ordered tier the text is "0".
     */
    public Spanned getSalePrice(Context context, BigDecimal discountRate, boolean noUnderline) {
        String salePrice = "0";
        if (this.orderDtlBig != null) {
            // 销售价格=销售价格*折扣率，当折扣率为0或100时无折扣，为销售价格本身
            BigDecimal bigSalePrice = this.orderDtlBig.getSalePrice();
            // A missing price is shown as zero instead of failing in multiply.
            if (bigSalePrice == null) {
                bigSalePrice = BigDecimal.ZERO;
            }
            // 优先取订货设置的折扣率
            if (this.orderDtlBig.getDiscountRate() != null && (this.orderDtlBig.getDiscountRate().compareTo(BigDecimal.ZERO) == 1
                    && this.orderDtlBig.getDiscountRate().compareTo(new BigDecimal(100)) == -1
                    || this.orderDtlBig.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                // Dividing by 100 always gives a terminating decimal, so divide without a rounding
                // mode cannot throw here.
                bigSalePrice = bigSalePrice.multiply(this.orderDtlBig.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discountRate != null && (discountRate.compareTo(BigDecimal.ZERO) == 1
                    && discountRate.compareTo(new BigDecimal(100)) == -1
                    || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                bigSalePrice = bigSalePrice.multiply(discountRate).divide(new BigDecimal(100));
            }
            // Grouped with thousands separators at UNIT_PRICE_SCALE decimals, then suffixed with
            // the localized yuan string.
            salePrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(bigSalePrice, FieldLengthLimit.UNIT_PRICE_SCALE)
                    + context.getString(R.string.yuan);
            // The "/unit" suffix is appended only when the detail has a non-empty sale unit.
            if (StringUtils.isNotEmpty(this.orderDtlBig.getSaleUnit())) {
                salePrice += "/" + this.orderDtlBig.getSaleUnit();
            }
        } else if (this.orderDtlCenter != null) {
            // 销售价格=销售价格*折扣率，当折扣率为0或100时无折扣，为销售价格本身
            BigDecimal centerSalePrice = this.orderDtlCenter.getSalePrice();
            // Null price is treated as zero, as in the big branch.
            if (centerSalePrice == null) {
                centerSalePrice = BigDecimal.ZERO;
            }
            // 优先取订货设置的折扣率
            if (this.orderDtlCenter.getDiscountRate() != null && (this.orderDtlCenter.getDiscountRate().compareTo(BigDecimal.ZERO) == 1
                    && this.orderDtlCenter.getDiscountRate().compareTo(new BigDecimal(100)) == -1
                    || this.orderDtlCenter.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                // Same precedence as the big branch: the detail's own rate in (0, 100] before the
                // argument rate.
                centerSalePrice = centerSalePrice.multiply(this.orderDtlCenter.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discountRate != null && (discountRate.compareTo(BigDecimal.ZERO) == 1
                    && discountRate.compareTo(new BigDecimal(100)) == -1
                    || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                centerSalePrice = centerSalePrice.multiply(discountRate).divide(new BigDecimal(100));
            }
            // Formatted the same way as the big branch.
            salePrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(centerSalePrice, FieldLengthLimit.UNIT_PRICE_SCALE)
                    + context.getString(R.string.yuan);
            if (StringUtils.isNotEmpty(this.orderDtlCenter.getSaleUnit())) {
                salePrice += "/" + this.orderDtlCenter.getSaleUnit();
            }
        } else if (this.orderDtlSmall != null) {
            // 销售价格=销售价格*折扣率，当折扣率为0或100时无折扣，为销售价格本身
            BigDecimal smallSalePrice = this.orderDtlSmall.getSalePrice();
            // Null price is treated as zero, as in the other branches.
            if (smallSalePrice == null) {
                smallSalePrice = BigDecimal.ZERO;
            }
            // 优先取订货设置的折扣率
            if (this.orderDtlSmall.getDiscountRate() != null && (this.orderDtlSmall.getDiscountRate().compareTo(BigDecimal.ZERO) == 1
                    && this.orderDtlSmall.getDiscountRate().compareTo(new BigDecimal(100)) == -1
                    || this.orderDtlSmall.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                // Same precedence of detail rate over argument rate.
                smallSalePrice = smallSalePrice.multiply(this.orderDtlSmall.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discountRate != null && (discountRate.compareTo(BigDecimal.ZERO) == 1
                    && discountRate.compareTo(new BigDecimal(100)) == -1
                    || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                smallSalePrice = smallSalePrice.multiply(discountRate).divide(new BigDecimal(100));
            }
            // Formatted the same way as the other branches.
            salePrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(smallSalePrice, FieldLengthLimit.UNIT_PRICE_SCALE)
                    + context.getString(R.string.yuan);
            if (StringUtils.isNotEmpty(this.orderDtlSmall.getSaleUnit())) {
                salePrice += "/" + this.orderDtlSmall.getSaleUnit();
            }
        }
        // The text is parsed as HTML; unless noUnderline is set it is wrapped in <u> so it renders
        // underlined.
        return noUnderline ? Html.fromHtml(salePrice) : Html.fromHtml("<u>" + salePrice + "</u>");
    }

    /**
     * Sums the stored tier money without applying discount rates. That money holds whatever the
     * last calculate call wrote, sale-based or ship-based.
     */
    public BigDecimal getShipMoney() {
        // 大中小包装的金额合计
        BigDecimal money = BigDecimal.ZERO;
        if (this.orderDtlBig != null) {
            money = NumberUtils.add(money, this.orderDtlBig.getMoney());
        }
        if (this.orderDtlCenter != null) {
            money = NumberUtils.add(money, this.orderDtlCenter.getMoney());
        }
        return this.orderDtlSmall != null ? NumberUtils.add(money, this.orderDtlSmall.getMoney()) : money;
    }

    /**
     * Zero when the small gift is absent.
     */
    public BigDecimal getSmallGiftQty() {
        return giftSmall == null ? BigDecimal.ZERO : giftSmall.getSaleQty();
    }

    /**
     * Null when the small tier is absent.
     */
    public BigDecimal getSmallMoney() {
        return this.orderDtlSmall != null ? this.orderDtlSmall.getMoney() : null;
    }

    /**
     * Rounded to UNIT_PRICE_SCALE in the same way as getBigSalePrice.
     */
    public BigDecimal getSmallSalePrice() {
        return this.orderDtlSmall != null ? NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(this.orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)) : null;
    }

    /**
     * Zero when the small tier is absent.
     */
    public BigDecimal getSmallSaleQty() {
        return this.orderDtlSmall == null ? BigDecimal.ZERO : this.orderDtlSmall.getSaleQty();
    }

    /**
     * Shipped quantity, zero when the small tier is absent.
     */
    public BigDecimal getSmallShipQty() {
        return this.orderDtlSmall == null ? BigDecimal.ZERO : this.orderDtlSmall.getShipQty();
    }

    /**
     * From the first present detail by getOrderDtl's priority.
     */
    public String getSpec() {
        return getOrderDtl().getSpec();
    }

    /**
     * From the first present detail by getOrderDtl's priority.
     */
    public String getUnit() {
        return getOrderDtl().getUnit();
    }

    /**
     * Null lists count as empty through CollectionUtils, so this is true only if some gift
     * candidate list has at least one entry.
     */
    public boolean haveAvailableGift() {
        return CollectionUtils.isNotEmpty(this.giftBigList) || CollectionUtils.isNotEmpty(this.giftCenterList)
                || CollectionUtils.isNotEmpty(this.giftSmallList);
    }

    /**
     * Same test over the ordered candidate lists.
     */
    public boolean haveAvailableOrderDtl() {
        return CollectionUtils.isNotEmpty(this.orderDtlBigList) || CollectionUtils.isNotEmpty(this.orderDtlCenterList)
                || CollectionUtils.isNotEmpty(this.orderDtlSmallList);
    }

    /**
     * True when any of the six chosen details is set; candidate lists are not considered.
     */
    public boolean haveData() {
        return haveGift() || haveOrderDtl();
    }

    public boolean haveGift() {
        return giftBig != null || giftCenter != null || giftSmall != null;
    }

    public boolean haveOrderDtl() {
        return this.orderDtlBig != null || this.orderDtlCenter != null || this.orderDtlSmall != null;
    }

    /**
     * @return 如果还有订货，返回true，否则返回false.
     */
    public boolean removeGift() {
        removeGiftBig();
        removeGiftCenter();
        removeGiftSmall();

        return orderDtlSmall != null || orderDtlCenter != null || orderDtlBig != null;
    }

    public void removeGiftBig() {
        this.giftBig = null;
        this.giftBigList = null;
    }

    public void removeGiftCenter() {
        this.giftCenter = null;
        this.giftCenterList = null;
    }

    public void removeGiftSmall() {
        this.giftSmall = null;
        this.giftSmallList = null;
    }

    /**
     * @return 如果还有赠品，返回true，否则返回false.
     */
    public boolean removeOrderDtl() {
        removeOrderDtlBig();
        removeOrderDtlCenter();
        removeOrderDtlSmall();

        return this.haveGift();
    }

    /**
     * Clears only the chosen detail; the candidate list is cleared separately by
     * removeOrderDtlBigList.
     */
    public void removeOrderDtlBig() {
        this.orderDtlBig = null;
    }

    public void removeOrderDtlBigList() {
        this.orderDtlBigList = null;
    }

    public void removeOrderDtlCenter() {
        this.orderDtlCenter = null;
    }

    public void removeOrderDtlCenterList() {
        this.orderDtlCenterList = null;
    }

    public void removeOrderDtlSmall() {
        this.orderDtlSmall = null;
    }

    public void removeOrderDtlSmallList() {
        this.orderDtlSmallList = null;
    }

    /**
     * Silently does nothing when the tier is absent.
     */
    public void setBigMoney(BigDecimal money) {
        if (this.orderDtlBig != null) {
            this.orderDtlBig.setMoney(money);
        }
    }

    /**
     * Recomputes money from the new price and the sale quantity, replacing any ship-based money.
     * It does nothing when the tier is absent.
     */
    public void setBigSalePrice(BigDecimal price) {
        if (this.orderDtlBig != null) {
            this.orderDtlBig.setSalePrice(price);
            this.calculateBigMoney();
        }
    }

    /**
     * Recomputes money with the new quantity; it does nothing when the tier is absent.
     */
    public void setBigSaleQty(BigDecimal qty) {
        if (this.orderDtlBig != null) {
            this.orderDtlBig.setSaleQty(qty);
            this.calculateBigMoney();
        }
    }

    /**
     * Silently does nothing when the tier is absent.
     */
    public void setCenterMoney(BigDecimal money) {
        if (this.orderDtlCenter != null) {
            this.orderDtlCenter.setMoney(money);
        }
    }

    /**
     * Recomputes money from the sale quantity, replacing any ship-based money.
     */
    public void setCenterSalePrice(BigDecimal price) {
        if (this.orderDtlCenter != null) {
            this.orderDtlCenter.setSalePrice(price);
            this.calculateCenterMoney();
        }
    }

    public void setCenterSaleQty(BigDecimal qty) {
        if (this.orderDtlCenter != null) {
            this.orderDtlCenter.setSaleQty(qty);
            this.calculateCenterMoney();
        }
    }

    public void setCommonType(int commonType) {
        this.commonType = commonType;
    }

    /**
     * Pushes the rate into every present detail, gifts included, because getMoney and getSalePrice
     * read the per-detail rate rather than this field. A null rate clears them, and getMoney then
     * treats those tiers as 100.
     */
    public void setDiscountRate(BigDecimal rate) {
        this.discountRate = rate;
        if (this.orderDtlSmall != null) {
            this.orderDtlSmall.setDiscountRate(rate);
        }
        if (this.orderDtlCenter != null) {
            this.orderDtlCenter.setDiscountRate(rate);
        }
        if (this.orderDtlBig != null) {
            this.orderDtlBig.setDiscountRate(rate);
        }
        if (this.giftSmall != null) {
            this.giftSmall.setDiscountRate(rate);
        }
        if (this.giftCenter != null) {
            this.giftCenter.setDiscountRate(rate);
        }
        if (this.giftBig != null) {
            this.giftBig.setDiscountRate(rate);
        }
    }

    /**
     * Only stores the candidate list; the chosen giftBig is left unchanged.
     */
    public void setGiftBig(List<OrderDtlVo> list) {
        this.giftBigList = list;
    }

    /**
     * Copies identity and both unit sets from the goods, then builds the gift detail through
     * OrderUtils; no money is computed for gifts.
     */
    public void setGiftBig(GoodsVo goodsVo) {
        this.goodsId = goodsVo.getId();
        this.goodsName = goodsVo.getName();
        this.setLuUnit(goodsVo.getLuUnit());
        this.setLuQty(goodsVo.getLuQty());
        this.setMidUnit(goodsVo.getMidUnit());
        this.setMidQty(goodsVo.getMidQty());

        this.giftBig = OrderUtils.getGiftBig(goodsVo);
    }

    /**
     * Copies only identity and large-unit data, leaving midUnit and midQty from any earlier call,
     * then stores the given detail as is. A null argument fails at getGoods.
     */
    public void setGiftBig(OrderDtlVo giftBig) {
        this.goodsId = giftBig.getGoods();
        this.goodsName = giftBig.getGoodsName();
        this.setLuUnit(giftBig.getLuUnit());
        this.setLuQty(giftBig.getLuQty());

        this.giftBig = giftBig;
    }

    public void setGiftCenter(List<OrderDtlVo> list) {
        this.giftCenterList = list;
    }

    /**
     * Same copying as setGiftBig(GoodsVo), with the detail built by OrderUtils.getGiftCenter.
     */
    public void setGiftCenter(GoodsVo goodsVo) {
        this.goodsId = goodsVo.getId();
        this.goodsName = goodsVo.getName();
        this.setLuUnit(goodsVo.getLuUnit());
        this.setLuQty(goodsVo.getLuQty());
        this.setMidUnit(goodsVo.getMidUnit());
        this.setMidQty(goodsVo.getMidQty());

        this.giftCenter = OrderUtils.getGiftCenter(goodsVo);
    }

    /**
     * Copies identity and both unit sets from the detail before storing it.
     */
    public void setGiftCenter(OrderDtlVo giftCenter) {
        this.goodsId = giftCenter.getGoods();
        this.goodsName = giftCenter.getGoodsName();
        this.setLuUnit(giftCenter.getLuUnit());
        this.setLuQty(giftCenter.getLuQty());
        this.setMidUnit(giftCenter.getMidUnit());
        this.setMidQty(giftCenter.getMidQty());

        this.giftCenter = giftCenter;
    }

    public void setGiftSmall(List<OrderDtlVo> list) {
        this.giftSmallList = list;
    }

    /**
     * Same copying as setGiftBig(GoodsVo), with the detail built by OrderUtils.getGiftSmall.
     */
    public void setGiftSmall(GoodsVo goodsVo) {
        this.goodsId = goodsVo.getId();
        this.goodsName = goodsVo.getName();
        this.setLuUnit(goodsVo.getLuUnit());
        this.setLuQty(goodsVo.getLuQty());
        this.setMidUnit(goodsVo.getMidUnit());
        this.setMidQty(goodsVo.getMidQty());

        this.giftSmall = OrderUtils.getGiftSmall(goodsVo);
    }

    /**
     * Copies identity and both unit sets from the detail before storing it.
     */
    public void setGiftSmall(OrderDtlVo giftSmall) {
        this.goodsId = giftSmall.getGoods();
        this.goodsName = giftSmall.getGoodsName();
        this.setLuUnit(giftSmall.getLuUnit());
        this.setLuQty(giftSmall.getLuQty());
        this.setMidUnit(giftSmall.getMidUnit());
        this.setMidQty(giftSmall.getMidQty());

        this.giftSmall = giftSmall;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public void setMidUnit(String midUnit) {
        this.midUnit = midUnit;
    }

    /**
     * Only stores the candidate list; the chosen orderDtlBig is left unchanged.
     */
    public void setOrderDtlBig(List<OrderDtlVo> list) {
        this.orderDtlBigList = list;
    }

    /**
     * Copies only identity and large-unit data. Unlike the OrderDtlVo overload, it does not
     * recompute money after building the detail.
     */
    public void setOrderDtlBig(GoodsVo goodsVo) {
        this.goodsId = goodsVo.getId();
        this.goodsName = goodsVo.getName();
        this.setLuUnit(goodsVo.getLuUnit());
        this.setLuQty(goodsVo.getLuQty());

        this.orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
    }

    /**
     * Copies identity and both unit sets, then stores the detail and recomputes its money from the
     * rounded sale price and sale quantity, overwriting any money the detail carried.
     */
    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.goodsId = orderDtlBig.getGoods();
        this.goodsName = orderDtlBig.getGoodsName();
        this.setLuUnit(orderDtlBig.getLuUnit());
        this.setLuQty(orderDtlBig.getLuQty());
        this.setMidUnit(orderDtlBig.getMidUnit());
        this.setMidQty(orderDtlBig.getMidQty());

        this.orderDtlBig = orderDtlBig;
        // Must follow the assignment because calculateBigMoney reads the orderDtlBig field; called
        // earlier, it would update the previous detail or nothing.
        this.calculateBigMoney();
    }

    public void setOrderDtlCenter(List<OrderDtlVo> list) {
        this.orderDtlCenterList = list;
    }

    /**
     * Copies only identity and large-unit data, and it does not recompute money.
     */
    public void setOrderDtlCenter(GoodsVo goodsVo) {
        this.goodsId = goodsVo.getId();
        this.goodsName = goodsVo.getName();
        this.setLuUnit(goodsVo.getLuUnit());
        this.setLuQty(goodsVo.getLuQty());

        this.orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
    }

    /**
     * Same copying as setOrderDtlBig(OrderDtlVo); money is recomputed only after the field is
     * assigned.
     */
    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        this.goodsId = orderDtlCenter.getGoods();
        this.goodsName = orderDtlCenter.getGoodsName();
        this.setLuUnit(orderDtlCenter.getLuUnit());
        this.setLuQty(orderDtlCenter.getLuQty());
        this.setMidUnit(orderDtlCenter.getMidUnit());
        this.setMidQty(orderDtlCenter.getMidQty());

        this.orderDtlCenter = orderDtlCenter;
        this.calculateCenterMoney();
    }

    public void setOrderDtlSmall(List<OrderDtlVo> list) {
        this.orderDtlSmallList = list;
    }

    /**
     * Copies identity and both unit sets, but does not recompute money.
     */
    public void setOrderDtlSmall(GoodsVo goodsVo) {
        this.goodsId = goodsVo.getId();
        this.goodsName = goodsVo.getName();
        this.setLuUnit(goodsVo.getLuUnit());
        this.setLuQty(goodsVo.getLuQty());
        this.setMidUnit(goodsVo.getMidUnit());
        this.setMidQty(goodsVo.getMidQty());

        this.orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
    }

    /**
     * Same pattern as the other OrderDtlVo setters; calculateSmallMoney relies on the field being
     * assigned first.
     */
    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.goodsId = orderDtlSmall.getGoods();
        this.goodsName = orderDtlSmall.getGoodsName();
        this.setLuUnit(orderDtlSmall.getLuUnit());
        this.setLuQty(orderDtlSmall.getLuQty());
        this.setMidUnit(orderDtlSmall.getMidUnit());
        this.setMidQty(orderDtlSmall.getMidQty());

        this.orderDtlSmall = orderDtlSmall;
        this.calculateSmallMoney();
    }

    public void setPackagePromotionId(String packagePromotionId) {
        this.packagePromotionId = packagePromotionId;
    }

    /**
     * Silently does nothing when the tier is absent.
     */
    public void setSmallMoney(BigDecimal money) {
        if (this.orderDtlSmall != null) {
            this.orderDtlSmall.setMoney(money);
        }
    }

    /**
     * Recomputes money from the sale quantity, replacing any ship-based money.
     */
    public void setSmallSalePrice(BigDecimal price) {
        if (this.orderDtlSmall != null) {
            this.orderDtlSmall.setSalePrice(price);
            this.calculateSmallMoney();
        }
    }

    /**
     * Recomputes money with the new quantity; it does nothing when the tier is absent.
     */
    public void setSmallSaleQty(BigDecimal qty) {
        if (this.orderDtlSmall != null) {
            this.orderDtlSmall.setSaleQty(qty);
            this.calculateSmallMoney();
        }
    }
}
