/*
 * Holds one order line as a plain mutable record: the goods, sale and ship units and quantities,
 * several price figures, promotion and gift markers, and free-text reasons. Every getter returns
 * its field as stored and every setter overwrites it with no checks, so any link between price,
 * qty and money must be kept by callers. All fields start as null, the Boolean and BigDecimal ones
 * included. It extends SyncEntity, and fastjson reads three @JSONField annotations to rename keys.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

public class OrderDtl extends SyncEntity {
    /**
     * Fixed version stamp for Java serialization; changing it makes earlier serialized instances
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -3787848926445611520L;

    /**
     * Marks which rule set the line's price. Enum.valueOf matches constants by exact name, so
     * renaming one breaks any text already mapped to it, and code relying on ordinal() breaks if
     * the constants are reordered.
     */
    public enum PriceSource {
        undefinedPrice, normalPrice, negotiatedPrice, promotionPrice, lastPrice
    }

    /**
     * Compile-time constant, so its value is copied into each class that reads it; those classes
     * must be recompiled if it changes.
     */
    public final static String TABLE = "biz_order_dtl";

    private String order;
    private String enterprise;
    /**
     * Compare BigDecimal prices with compareTo, since equals also checks scale: 2.5 and 2.50 are
     * not equal under equals.
     */
    private BigDecimal price;
    /**
     * Not derived here: price 2.50 and qty 4 give money 10.00 only if the caller sets it that way.
     */
    private BigDecimal money;
    private String unit;
    private BigDecimal qty;
    private BigDecimal costPrice;
    private String remark;
    /**
     * fastjson writes and reads this field under the key goodsId; Java callers still use getGoods
     * and setGoods.
     */
    @JSONField(name = "goodsId")
    private String goods;
    private String sourceDtl;    //订货单明细引用
    private BigDecimal originalSalePrice;   //原始销售价格
    /**
     * Nothing here keeps minSalePrice at or below maxSalePrice, or price between the two.
     */
    private BigDecimal minSalePrice;
    private BigDecimal maxSalePrice;
    private PriceSource priceSource;
    /**
     * Serialized by fastjson under the key packagePromotionId instead of the field name.
     */
    @JSONField(name = "packagePromotionId")
    private String packagePromotion;
    private BigDecimal packageQty;
    private BigDecimal packageSalePrice;
    /**
     * Serialized by fastjson under the key timePromotionId.
     */
    @JSONField(name = "timePromotionId")
    private String timePromotion;
    /**
     * Boolean wrapper, so it is null until set, and if (dtl.getIsGift()) then throws
     * NullPointerException on unboxing.
     */
    private Boolean isGift;
    private BigDecimal sourcePrice;
    /**
     * Also a nullable Boolean; testing it with Boolean.TRUE.equals(...) treats null as false.
     */
    private Boolean reduceStock;
    private String giftType;
    /**
     * The sale, ship and plain unit and quantity pairs are stored independently; nothing here
     * converts between them.
     */
    private String saleUnit;
    private BigDecimal saleQty;
    private String shipUnit;
    private BigDecimal shipQty;
    /**
     * No scale or range is applied, so 0.9 and 90 are both stored as given.
     */
    private BigDecimal discountRate;
    /**
     * Its accessors are getIsUpateDiscountRate and setIsUpateDiscountRate, so a serializer that
     * derives names from getters uses the property isUpateDiscountRate, not this field's name;
     * renaming either side changes that key.
     */
    private Boolean isUpdateDiscountRate;
    private BigDecimal midPrice;//中间结果
    private BigDecimal salePrice;//中间结果
    private String returnReason;
    private BigDecimal luPrice;//最优价格
    private String unapprovedReason;//审批不通过原因
    /**
     * Kept as a String, so no date format is checked when it is set.
     */
    private String productionDate;
    private String deliveryWarehouse;//出货仓库

    public String getOrder() {
        return order;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public String getRemark() {
        return remark;
    }

    public String getGoods() {
        return goods;
    }

    public String getSourceDtl() {
        return sourceDtl;
    }

    public BigDecimal getOriginalSalePrice() {
        return originalSalePrice;
    }

    public BigDecimal getMinSalePrice() {
        return minSalePrice;
    }

    public BigDecimal getMaxSalePrice() {
        return maxSalePrice;
    }

    public PriceSource getPriceSource() {
        return priceSource;
    }

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public BigDecimal getPackageQty() {
        return packageQty;
    }

    public BigDecimal getPackageSalePrice() {
        return packageSalePrice;
    }

    public String getTimePromotion() {
        return timePromotion;
    }

    public Boolean getIsGift() {
        return isGift;
    }

    public BigDecimal getSourcePrice() {
        return sourcePrice;
    }

    public Boolean getReduceStock() {
        return reduceStock;
    }

    public String getGiftType() {
        return giftType;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public String getShipUnit() {
        return shipUnit;
    }

    public BigDecimal getShipQty() {
        return shipQty;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public Boolean getIsUpateDiscountRate() {
        return isUpdateDiscountRate;
    }

    public BigDecimal getMidPrice() {
        return midPrice;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public String getReturnReason() {
        return returnReason;
    }

    public BigDecimal getLuPrice() {
        return luPrice;
    }

    public String getUnapprovedReason() {
        return unapprovedReason;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public String getDeliveryWarehouse() {
        return deliveryWarehouse;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setSourceDtl(String sourceDtl) {
        this.sourceDtl = sourceDtl;
    }

    public void setOriginalSalePrice(BigDecimal originalSalePrice) {
        this.originalSalePrice = originalSalePrice;
    }

    public void setMinSalePrice(BigDecimal minSalePrice) {
        this.minSalePrice = minSalePrice;
    }

    public void setMaxSalePrice(BigDecimal maxSalePrice) {
        this.maxSalePrice = maxSalePrice;
    }

    public void setPriceSource(PriceSource priceSource) {
        this.priceSource = priceSource;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }

    public void setPackageQty(BigDecimal packageQty) {
        this.packageQty = packageQty;
    }

    public void setPackageSalePrice(BigDecimal packageSalePrice) {
        this.packageSalePrice = packageSalePrice;
    }

    public void setTimePromotion(String timePromotion) {
        this.timePromotion = timePromotion;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public void setSourcePrice(BigDecimal sourcePrice) {
        this.sourcePrice = sourcePrice;
    }

    public void setReduceStock(Boolean reduceStock) {
        this.reduceStock = reduceStock;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    public void setShipUnit(String shipUnit) {
        this.shipUnit = shipUnit;
    }

    public void setShipQty(BigDecimal shipQty) {
        this.shipQty = shipQty;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setIsUpateDiscountRate(Boolean isUpdateDiscountRate) {
        this.isUpdateDiscountRate = isUpdateDiscountRate;
    }

    public void setMidPrice(BigDecimal midPrice) {
        this.midPrice = midPrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public void setLuPrice(BigDecimal luPrice) {
        this.luPrice = luPrice;
    }

    public void setUnapprovedReason(String unapprovedReason) {
        this.unapprovedReason = unapprovedReason;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }
}
