/*
 * One goods line of a bundle promotion in bas_package_promotion_goods_dtl. It holds the goods and
 * unit, a quantity, the promotion price next to the original sourcePrice, a line money amount, a
 * gift flag, the enterprise, a remark and the packagePromotion String that points at its header.
 * Amounts use BigDecimal, and every accessor stores or returns its field with no arithmetic.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

public class PackagePromotionGoodsDtl extends SyncEntity {

    private static final long serialVersionUID = 2769031273638733304L;

    public static final String TABLE = "bas_package_promotion_goods_dtl";

    /**
     * 企业
     */
    private String enterprise;

    /**
     * 产品
     */
    private String goods;

    /**
     * 是否赠品
     */
    private Boolean isGift;

    /**
     * 金额
     */
    private BigDecimal money;

    /**
     * 套餐
     */
    private String packagePromotion;

    /**
     * 单价
     */
    private BigDecimal price;

    /**
     * 数量
     */
    private BigDecimal qty;

    /**
     * 备注
     */
    private String remark;

    /**
     * 原始单价
     */
    private BigDecimal sourcePrice;

    /**
     * 单位
     */
    private String unit;

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoods() {
        return goods;
    }

    /**
     * Named getIsGift rather than isIsGift, so bean tools see the property as isGift; the Boolean
     * can be null when never set.
     */
    public Boolean getIsGift() {
        return isGift;
    }

    /**
     * money is never computed here from qty and price. With qty 3 and price 2.50 it still holds
     * only what setMoney last stored.
     */
    public BigDecimal getMoney() {
        return money;
    }

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * BigDecimal quantity, so fractional amounts such as 0.5 are representable.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Kept beside price so both the original and the promotion unit price are available; nothing
     * here compares them.
     */
    public BigDecimal getSourcePrice() {
        return sourcePrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSourcePrice(BigDecimal sourcePrice) {
        this.sourcePrice = sourcePrice;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
