/*
 * Holds one line of a purchase as a mutable bean on top of BaseEntity, which points to its parent
 * and goods by id strings that fastjson maps to purchaseId and goodsId. It keeps two sets of
 * quantity figures: qty, unit and price, and the customer-entered purchaseQty, purchaseUnit and
 * purchasePrice. Accessors only read or assign fields, so neither set is converted into the other
 * and money is not derived: with qty 3 and price 2.50, money stays whatever was set and does not
 * become 7.50.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 采购详情 biz_purchase_dtl
 * 
 */
public class PurchaseDtl extends BaseEntity {

    /**
     * Changing this value makes earlier serialized PurchaseDtl instances unreadable by Java
     * serialization.
     */
    private static final long serialVersionUID = -7400722980136669184L;

    public static final String TABLE = "biz_purchase_dtl";

    // 采购
    @JSONField(name = "purchaseId")
    private String purchase;
    // 商品
    @JSONField(name = "goodsId")
    private String goods;
    // 数量
    private BigDecimal qty;
    // 单位
    private String unit;
    // 单价
    private BigDecimal price;
    // 金额
    private BigDecimal money;
    // 进价
    private BigDecimal costPrice;
    // 增加库存
    private Boolean increaseStock;
    // 是否赠品
    private Boolean isGift;
    // 生产日期
    private String productionDate;
    // 客户填的采购单位
    private String purchaseUnit;
    // 客户填的采购数量
    private BigDecimal purchaseQty;
    // 客户填采购价格
    private BigDecimal purchasePrice;
    // 备注
    private String remark;
    // 所属企业
    private String enterprise;
    /**
     * sourceDtl, sourcePrice and discountRate have no comment and no logic here; each is stored as
     * given, and nothing fixes whether discountRate is a fraction or a percentage.
     */
    private String sourceDtl;
    private BigDecimal sourcePrice;
    private BigDecimal discountRate;

    /**
     * costPrice is separate from price and purchasePrice; no value is copied between them.
     */
    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoods() {
        return goods;
    }

    /**
     * This Boolean wrapper and the one for isGift may be null; unboxing a null result throws
     * NullPointerException.
     */
    public Boolean getIncreaseStock() {
        return increaseStock;
    }

    public Boolean getIsGift() {
        return isGift;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * productionDate is a String, not a Date, and it is stored without parsing or format checks.
     */
    public String getProductionDate() {
        return productionDate;
    }

    public String getPurchase() {
        return purchase;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public BigDecimal getPurchaseQty() {
        return purchaseQty;
    }

    public String getPurchaseUnit() {
        return purchaseUnit;
    }

    /**
     * Compare BigDecimal quantities with compareTo, since equals also compares scale: 2.0 and 2.00
     * are not equal.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public String getRemark() {
        return remark;
    }

    public String getSourceDtl() {
        return sourceDtl;
    }

    public BigDecimal getSourcePrice() {
        return sourcePrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setIncreaseStock(Boolean increaseStock) {
        this.increaseStock = increaseStock;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setPurchase(String purchase) {
        this.purchase = purchase;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setPurchaseQty(BigDecimal purchaseQty) {
        this.purchaseQty = purchaseQty;
    }

    public void setPurchaseUnit(String purchaseUnit) {
        this.purchaseUnit = purchaseUnit;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSourceDtl(String sourceDtl) {
        this.sourceDtl = sourceDtl;
    }

    public void setSourcePrice(BigDecimal sourcePrice) {
        this.sourcePrice = sourcePrice;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
