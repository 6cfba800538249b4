/*
 * Holds one goods item's purchase-order entry, split into up to three unit levels (big, center,
 * small). Each level has an optional paid line and an optional gift line, all kept as
 * PurchaseDtlVo objects. Every setter builds or takes a line and overwrites the shared goods id
 * and name, so the last call decides them; purchase-line setters taking a PurchaseDtlVo also
 * recompute its money as price times quantity. Readers use the first present line, in big, center,
 * small order and purchases before gifts, for code, barcode, spec, unit and price. The remove
 * methods report whether the other kind of line remains.
 */
package ue.ykx;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;

public class BossPurchase implements Serializable {

    /**
     * Goods id and name come from whichever setter ran last, since every set method that takes a
     * line overwrites both.
     */
    private String goodsId;
    private String goodsName;

    /**
     * Paid lines per unit level; null means that unit is not on the order, which makes the
     * matching qty getter return zero and the money and price getters return null.
     */
    private PurchaseDtlVo purchaseDtlBig;
    private PurchaseDtlVo purchaseDtlCenter;
    private PurchaseDtlVo purchaseDtlSmall;

    /**
     * Gift lines per unit level, kept apart from paid lines; gifts built from a GoodsVo get isGift
     * set, and no setter computes money for them.
     */
    private PurchaseDtlVo giftBig;
    private PurchaseDtlVo giftCenter;
    private PurchaseDtlVo giftSmall;

    private String otherInCode;
    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int commonType = -1;

    /**
     * Stores price times quantity on the big line, using the scaled price from
     * getBigPurchasePrice; setBigMoney makes this a no-op when the big line is absent.
     */
    public void calculateBigMoney() {
        setBigMoney(NumberUtils.multiply(getBigPurchasePrice(), getBigPurchaseQty()));
    }

    /**
     * Same as calculateBigMoney, for the center line.
     */
    public void calculateCenterMoney() {
        setCenterMoney(NumberUtils.multiply(getCenterPurchasePrice(), getCenterPurchaseQty()));
    }

    /**
     * Same as calculateBigMoney, for the small line.
     */
    public void calculateSmallMoney() {
        setSmallMoney(NumberUtils.multiply(getSmallPurchasePrice(), getSmallPurchaseQty()));
    }

    public String getBarcode() {
        return getPurchaseDtl().getBarcode();
    }

    public BigDecimal getBigMoney() {
        return purchaseDtlBig != null ? purchaseDtlBig.getMoney() : null;
    }

    /**
     * Passes the stored price through formatToDecimal at UNIT_PRICE_SCALE and back to BigDecimal,
     * so money is computed from the price at that scale rather than its full stored precision.
     */
    public BigDecimal getBigPurchasePrice() {
        return purchaseDtlBig != null ? NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(purchaseDtlBig.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)) : null;
    }

    /**
     * Zero rather than null when the line is absent, so the money multiplication always gets a
     * quantity.
     */
    public BigDecimal getBigPurchaseQty() {
        return purchaseDtlBig == null ? BigDecimal.ZERO : purchaseDtlBig.getPurchaseQty();
    }

    public BigDecimal getCenterMoney() {
        return purchaseDtlCenter != null ? purchaseDtlCenter.getMoney() : null;
    }

    public BigDecimal getCenterPurchasePrice() {
        return purchaseDtlCenter != null ? NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(purchaseDtlCenter.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)) : null;
    }

    public BigDecimal getCenterPurchaseQty() {
        return purchaseDtlCenter == null ? BigDecimal.ZERO : purchaseDtlCenter.getPurchaseQty();
    }

    public String getCode() {
        return getPurchaseDtl().getGoodsCode();
    }

    public int getCommonType() {
        return commonType;
    }

    public PurchaseDtlVo getGiftBig() {
        return giftBig;
    }

    public PurchaseDtlVo getGiftCenter() {
        return giftCenter;
    }

    /**
     * Concatenates PurchaseUtils.getNumText for each present gift line in big, center, small
     * order, skipping absent ones; the chain spells out every combination, and the result is "0"
     * when there is no gift.
     */
    public String getGiftNumText() {
        return giftBig != null && giftCenter != null && giftSmall != null ?
                PurchaseUtils.getNumText(giftBig) + PurchaseUtils.getNumText(giftCenter) + PurchaseUtils.getNumText(giftSmall) :
                giftBig != null && giftCenter != null ?
                        PurchaseUtils.getNumText(giftBig) + PurchaseUtils.getNumText(giftCenter) :
                        giftCenter != null && giftSmall != null ?
                                PurchaseUtils.getNumText(giftCenter) + PurchaseUtils.getNumText(giftSmall) :
                                giftBig != null && giftSmall != null ?
                                        PurchaseUtils.getNumText(giftBig) + PurchaseUtils.getNumText(giftSmall) :
                                        giftBig != null ?
                                                PurchaseUtils.getNumText(giftBig) :
                                                giftCenter != null ?
                                                        PurchaseUtils.getNumText(giftCenter) :
                                                        giftSmall != null ?
                                                                PurchaseUtils.getNumText(giftSmall) :
                                                                "0";
    }

    public PurchaseDtlVo getGiftSmall() {
        return giftSmall;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    /**
     * Sums each present paid line's money scaled by its discount rate over 100, with a missing
     * rate taken as 100, meaning no discount; gift lines are not counted. Example: big money 200
     * at rate 90 plus small money 30 with no rate gives 200 × 0.9 + 30 × 1 = 210.
     */
    public BigDecimal getMoney() {
        BigDecimal money = BigDecimal.ZERO;
        if (purchaseDtlBig != null) {
            money = NumberUtils.add(money, NumberUtils.multiply(purchaseDtlBig.getMoney(), NumberUtils.divide(purchaseDtlBig.getDiscountRate() != null ? purchaseDtlBig.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
        }
        if (purchaseDtlCenter != null) {
            money = NumberUtils.add(money, NumberUtils.multiply(purchaseDtlCenter.getMoney(), NumberUtils.divide(purchaseDtlCenter.getDiscountRate() != null ? purchaseDtlCenter.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
        }
        if (purchaseDtlSmall != null) {
            money = NumberUtils.add(money, NumberUtils.multiply(purchaseDtlSmall.getMoney(), NumberUtils.divide(purchaseDtlSmall.getDiscountRate() != null ? purchaseDtlSmall.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
        }
        return money;
    }

    public String getOtherInCode() {
        return otherInCode;
    }

    /**
     * Returns the first present line: paid big, center, small, then gift big, center, small. With
     * none present it returns a new empty PurchaseDtlVo, so getCode, getBarcode, getSpec and
     * getPurchaseUnit can call into it without a null check.
     */
    public PurchaseDtlVo getPurchaseDtl() {
        return purchaseDtlBig != null ?
                purchaseDtlBig :
                purchaseDtlCenter != null ?
                        purchaseDtlCenter :
                        purchaseDtlSmall != null ?
                                purchaseDtlSmall :
                                giftBig != null ?
                                        giftBig :
                                        giftCenter != null ?
                                                giftCenter :
                                                giftSmall != null ?
                                                        giftSmall :
                                                        new PurchaseDtlVo();
    }

    public PurchaseDtlVo getPurchaseDtlBig() {
        return purchaseDtlBig;
    }

    public PurchaseDtlVo getPurchaseDtlCenter() {
        return purchaseDtlCenter;
    }

    /**
     * Same as getGiftNumText, but over the paid lines.
     */
    public String getPurchaseDtlNumText() {
        return purchaseDtlBig != null && purchaseDtlCenter != null && purchaseDtlSmall != null ?
                PurchaseUtils.getNumText(purchaseDtlBig) + PurchaseUtils.getNumText(purchaseDtlCenter) + PurchaseUtils.getNumText(purchaseDtlSmall) :
                purchaseDtlBig != null && purchaseDtlCenter != null ?
                        PurchaseUtils.getNumText(purchaseDtlBig) + PurchaseUtils.getNumText(purchaseDtlCenter) :
                        purchaseDtlCenter != null && purchaseDtlSmall != null ?
                                PurchaseUtils.getNumText(purchaseDtlCenter) + PurchaseUtils.getNumText(purchaseDtlSmall) :
                                purchaseDtlBig != null && purchaseDtlSmall != null ?
                                        PurchaseUtils.getNumText(purchaseDtlBig) + PurchaseUtils.getNumText(purchaseDtlSmall) :
                                        purchaseDtlBig != null ?
                                                PurchaseUtils.getNumText(purchaseDtlBig) :
                                                purchaseDtlCenter != null ?
                                                        PurchaseUtils.getNumText(purchaseDtlCenter) :
                                                        purchaseDtlSmall != null ?
                                                                PurchaseUtils.getNumText(purchaseDtlSmall) :
                                                                "0";
    }

    public PurchaseDtlVo getPurchaseDtlSmall() {
        return purchaseDtlSmall;
    }

    /**
     * Uses 100 as the fallback rate, which leaves the price undiscounted unless the line carries
     * its own rate in range.
     */
    public Spanned getPurchasePrice(Context context) {
        return getPurchasePrice(context, new BigDecimal(100));
    }

    /**
     * Formats the price of the first present paid line (big, then center, then small) with the
     * currency string, plus "/unit" when the line has a unit. Gift lines are never used, and with
     * no paid line the text is a bare "0".
     */
    public Spanned getPurchasePrice(Context context, BigDecimal discountRate) {
        String purchasePrice = "0";

        if (purchaseDtlBig != null) {
            BigDecimal price = purchaseDtlBig.getPurchasePrice();
            // A missing price counts as zero, so the arithmetic and formatting below still run.
            price = price == null ? BigDecimal.ZERO : price;

            // The line's own rate wins when it lies in (0, 100]. Otherwise the passed rate is used
            // under the same range, and a rate out of range on both leaves the price unchanged.
            // Example: price 12 with line rate 80 gives 12 × 80 / 100 = 9.6. Dividing by 100
            // always terminates, so the unrounded BigDecimal.divide cannot throw here.
            if (purchaseDtlBig.getDiscountRate() != null && (purchaseDtlBig.getDiscountRate().compareTo(BigDecimal.ZERO) == 1 && purchaseDtlBig.getDiscountRate().compareTo(new BigDecimal(100)) == -1 || purchaseDtlBig.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(purchaseDtlBig.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discountRate != null && (discountRate.compareTo(BigDecimal.ZERO) == 1 && discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(discountRate).divide(new BigDecimal(100));
            }

            // Grouped with thousands separators at UNIT_PRICE_SCALE decimals, then the currency
            // string resource is appended.
            purchasePrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan);

            if (StringUtils.isNotEmpty(purchaseDtlBig.getPurchaseUnit())) {
                purchasePrice += "/" + purchaseDtlBig.getPurchaseUnit();
            }
        } else if (purchaseDtlCenter != null) {
            BigDecimal price = purchaseDtlCenter.getPurchasePrice();
            price = price == null ? BigDecimal.ZERO : price;

            if (purchaseDtlCenter.getDiscountRate() != null && (purchaseDtlCenter.getDiscountRate().compareTo(BigDecimal.ZERO) == 1 && purchaseDtlCenter.getDiscountRate().compareTo(new BigDecimal(100)) == -1 || purchaseDtlCenter.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(purchaseDtlCenter.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discountRate != null && (discountRate.compareTo(BigDecimal.ZERO) == 1 && discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(discountRate).divide(new BigDecimal(100));
            }

            purchasePrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan);

            if (StringUtils.isNotEmpty(purchaseDtlCenter.getPurchaseUnit())) {
                purchasePrice += "/" + purchaseDtlCenter.getPurchaseUnit();
            }
        } else if (purchaseDtlSmall != null) {
            BigDecimal price = purchaseDtlSmall.getPurchasePrice();
            price = price == null ? BigDecimal.ZERO : price;

            if (purchaseDtlSmall.getDiscountRate() != null && (purchaseDtlSmall.getDiscountRate().compareTo(BigDecimal.ZERO) == 1 && purchaseDtlSmall.getDiscountRate().compareTo(new BigDecimal(100)) == -1 || purchaseDtlSmall.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(purchaseDtlSmall.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discountRate != null && (discountRate.compareTo(BigDecimal.ZERO) == 1 && discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(discountRate).divide(new BigDecimal(100));
            }

            purchasePrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan);

            if (StringUtils.isNotEmpty(purchaseDtlSmall.getPurchaseUnit())) {
                purchasePrice += "/" + purchaseDtlSmall.getPurchaseUnit();
            }
        }
        // The <u> tag turns into an underline span when parsed, so the returned Spanned carries
        // the styling.
        return Html.fromHtml("<u>" + purchasePrice + "</u>");
    }

    /**
     * Returns the raw, unscaled price of the first paid line that has one. If no paid line has a
     * price, it falls back to getPurchaseDtl, whose price may belong to a gift line or be null.
     */
    public BigDecimal getPurchasePrice() {
        return getPurchaseDtlBig() != null && getPurchaseDtlBig().getPurchasePrice() != null ?
                getPurchaseDtlBig().getPurchasePrice() :
                getPurchaseDtlCenter() != null && getPurchaseDtlCenter().getPurchasePrice() != null ?
                        getPurchaseDtlCenter().getPurchasePrice() :
                        getPurchaseDtlSmall() != null && getPurchaseDtlSmall().getPurchasePrice() != null ?
                                getPurchaseDtlSmall().getPurchasePrice() :
                                getPurchaseDtl().getPurchasePrice();
    }

    public String getPurchaseUnit() {
        return getPurchaseDtl().getPurchaseUnit();
    }

    public BigDecimal getSmallMoney() {
        return purchaseDtlSmall != null ? purchaseDtlSmall.getMoney() : null;
    }

    public BigDecimal getSmallPurchasePrice() {
        return purchaseDtlSmall != null ? NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(purchaseDtlSmall.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)) : null;
    }

    public BigDecimal getSmallPurchaseQty() {
        return purchaseDtlSmall == null ? BigDecimal.ZERO : purchaseDtlSmall.getPurchaseQty();
    }

    public String getSpec() {
        return getPurchaseDtl().getSpec();
    }

    /**
     * True when any of the six lines is present.
     */
    public boolean haveData() {
        return haveGift() || havePurchaseDtl();
    }

    public boolean haveGift() {
        return giftBig != null || giftCenter != null || giftSmall != null;
    }

    public boolean havePurchaseDtl() {
        return purchaseDtlBig != null || purchaseDtlCenter != null || purchaseDtlSmall != null;
    }

    /**
     * Clears all gift lines and reports whether a paid line remains; false means the holder is now
     * empty.
     */
    public boolean removeGift() {
        removeGiftBig();
        removeGiftCenter();
        removeGiftSmall();
        return purchaseDtlBig != null || purchaseDtlCenter != null || purchaseDtlSmall != null;
    }

    public void removeGiftBig() {
        giftBig = null;
    }

    public void removeGiftCenter() {
        giftCenter = null;
    }

    public void removeGiftSmall() {
        giftSmall = null;
    }

    /**
     * Clears all paid lines and reports whether a gift line remains; false means the holder is now
     * empty.
     */
    public boolean removePurchaseDtl() {
        removePurchaseDtlBig();
        removePurchaseDtlCenter();
        removePurchaseDtlSmall();
        return haveGift();
    }

    public void removePurchaseDtlBig() {
        purchaseDtlBig = null;
    }

    public void removePurchaseDtlCenter() {
        purchaseDtlCenter = null;
    }

    public void removePurchaseDtlSmall() {
        purchaseDtlSmall = null;
    }

    /**
     * Has no effect when the big line is absent; the center and small setters below follow the
     * same rule.
     */
    public void setBigMoney(BigDecimal money) {
        if (purchaseDtlBig != null) {
            purchaseDtlBig.setMoney(money);
        }
    }

    public void setCenterMoney(BigDecimal money) {
        if (purchaseDtlCenter != null) {
            purchaseDtlCenter.setMoney(money);
        }
    }

    public void setCommonType(int commonType) {
        this.commonType = commonType;
    }

    /**
     * Builds a new big line from the goods through PurchaseUtils and marks it a gift, taking goods
     * id and name from the GoodsVo.
     */
    public void setGiftBig(GoodsVo goodsVo) {
        goodsId = goodsVo.getId();
        goodsName = goodsVo.getName();
        giftBig = PurchaseUtils.getPurchaseDtlBig(goodsVo);
        giftBig.setIsGift(true);
    }

    /**
     * Takes the given line as it is, without marking it a gift or computing money, and copies
     * goods id and name from it.
     */
    public void setGiftBig(PurchaseDtlVo purchaseDtlVo) {
        goodsId = purchaseDtlVo.getGoods();
        goodsName = purchaseDtlVo.getGoodsName();
        giftBig = purchaseDtlVo;
    }

    public void setGiftCenter(GoodsVo goodsVo) {
        goodsId = goodsVo.getId();
        goodsName = goodsVo.getName();
        giftCenter = PurchaseUtils.getPurchaseDtlCenter(goodsVo);
        giftCenter.setIsGift(true);
    }

    public void setGiftCenter(PurchaseDtlVo purchaseDtlVo) {
        goodsId = purchaseDtlVo.getGoods();
        goodsName = purchaseDtlVo.getGoodsName();
        giftCenter = purchaseDtlVo;
    }

    public void setGiftSmall(GoodsVo goodsVo) {
        goodsId = goodsVo.getId();
        goodsName = goodsVo.getName();
        giftSmall = PurchaseUtils.getPurchaseDtlSmall(goodsVo);
        giftSmall.setIsGift(true);
    }

    public void setGiftSmall(PurchaseDtlVo purchaseDtlVo) {
        goodsId = purchaseDtlVo.getGoods();
        goodsName = purchaseDtlVo.getGoodsName();
        giftSmall = purchaseDtlVo;
    }

    public void setOtherInCode(String otherInCode) {
        this.otherInCode = otherInCode;
    }

    /**
     * Builds a paid big line from the goods; unlike the PurchaseDtlVo overload, money is not
     * computed here.
     */
    public void setPurchaseDtlBig(GoodsVo goodsVo) {
        goodsId = goodsVo.getId();
        goodsName = goodsVo.getName();
        purchaseDtlBig = PurchaseUtils.getPurchaseDtlBig(goodsVo);
    }

    /**
     * Keeps the given object itself, so changes made through either reference are shared. Then it
     * recomputes that line's money from scaled price times quantity, overwriting any money it
     * carried.
     */
    public void setPurchaseDtlBig(PurchaseDtlVo purchaseDtlVo) {
        goodsId = purchaseDtlVo.getGoods();
        goodsName = purchaseDtlVo.getGoodsName();
        purchaseDtlBig = purchaseDtlVo;
        calculateBigMoney();
    }

    public void setPurchaseDtlCenter(GoodsVo goodsVo) {
        goodsId = goodsVo.getId();
        goodsName = goodsVo.getName();
        purchaseDtlCenter = PurchaseUtils.getPurchaseDtlCenter(goodsVo);
    }

    /**
     * Same as the big PurchaseDtlVo overload, for the center line.
     */
    public void setPurchaseDtlCenter(PurchaseDtlVo purchaseDtlVo) {
        goodsId = purchaseDtlVo.getGoods();
        goodsName = purchaseDtlVo.getGoodsName();
        purchaseDtlCenter = purchaseDtlVo;
        calculateCenterMoney();
    }

    public void setPurchaseDtlSmall(GoodsVo goodsVo) {
        goodsId = goodsVo.getId();
        goodsName = goodsVo.getName();
        purchaseDtlSmall = PurchaseUtils.getPurchaseDtlSmall(goodsVo);
    }

    /**
     * Same as the big PurchaseDtlVo overload, for the small line.
     */
    public void setPurchaseDtlSmall(PurchaseDtlVo purchaseDtlVo) {
        goodsId = purchaseDtlVo.getGoods();
        goodsName = purchaseDtlVo.getGoodsName();
        purchaseDtlSmall = purchaseDtlVo;
        calculateSmallMoney();
    }

    public void setSmallMoney(BigDecimal money) {
        if (purchaseDtlSmall != null) {
            purchaseDtlSmall.setMoney(money);
        }
    }

}
