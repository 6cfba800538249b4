/*
 * Holds one goods row of a sales report as a mutable bean: identity and display text for the
 * goods, its unit names, and a set of BigDecimal quantities and amounts covering sold, returned,
 * gift, owed, delivered and signed figures. Every field starts null and changes only through its
 * setter. No method computes, checks or defaults a value, so any sums or conversions between the
 * unit fields are done by whoever fills the object. The class is final and Serializable, and each
 * accessor pair maps one-to-one onto a private field, so bean-based mappers and serializers see
 * one property per field.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class SaleGoodsVo implements Serializable {

    /**
     * Money and quantity fields use BigDecimal so fractional values keep their exact scale. Each
     * is null rather than zero until set, so code that sums them must handle null.
     */
    private BigDecimal promotionMoney;
    /**
     * luUnitQty and midUnitQty pair with the String unit names luUnit and midUnit below. Nothing
     * here ties a quantity to its unit name or converts between them, so keeping each pair
     * consistent is up to the caller.
     */
    private BigDecimal luUnitQty;
    private BigDecimal midUnitQty;
    /**
     * Returned figures such as saleBackQty are stored as given; the class neither subtracts them
     * from saleQty nor enforces a sign.
     */
    private BigDecimal saleBackQty;
    private BigDecimal saleGiftQty;
    private BigDecimal saleBackGiftQty;
    private BigDecimal oweQty;
    private BigDecimal oweGiftQty;
    private BigDecimal deliverQty;
    private BigDecimal deliverGiftQty;
    private BigDecimal giftQty;
    private BigDecimal allowancesMoney;

    /**
     * signQty is set independently of deliverQty and oweQty; this class keeps no relation among
     * them.
     */
    private BigDecimal signQty;

    private String barcode;
    private String code;
    private String giftType;
    private String headerImageUrl;
    private String id;
    private String luUnit;
    private String midUnit;
    private String name;
    private BigDecimal receivableMoney;
    private BigDecimal returnMoney;
    /**
     * Typed as the SaleMode nested type of Goods, so only values of that type fit here, unlike
     * SaleRankVo, where saleMode is a plain String.
     */
    private Goods.SaleMode saleMode;
    private BigDecimal saleQty;
    private String spec;
    private String unit;

    public BigDecimal getAllowancesMoney() {
        return allowancesMoney;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getDeliverGiftQty() {
        return deliverGiftQty;
    }

    public BigDecimal getDeliverQty() {
        return deliverQty;
    }

    public BigDecimal getGiftQty() {
        return giftQty;
    }

    public String getGiftType() {
        return giftType;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public String getId() {
        return id;
    }

    public String getLuUnit() {
        return luUnit;
    }

    public BigDecimal getLuUnitQty() {
        return luUnitQty;
    }

    public String getMidUnit() {
        return midUnit;
    }

    public BigDecimal getMidUnitQty() {
        return midUnitQty;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getOweGiftQty() {
        return oweGiftQty;
    }

    public BigDecimal getOweQty() {
        return oweQty;
    }

    public BigDecimal getPromotionMoney() {
        return promotionMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    public BigDecimal getSaleBackGiftQty() {
        return saleBackGiftQty;
    }

    public BigDecimal getSaleBackQty() {
        return saleBackQty;
    }

    public BigDecimal getSaleGiftQty() {
        return saleGiftQty;
    }

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public BigDecimal getSignQty() {
        return signQty;
    }

    public String getSpec() {
        return spec;
    }

    public String getUnit() {
        return unit;
    }


    /**
     * Setters store the argument as given, null included, with no copy. BigDecimal and String are
     * immutable, so sharing the reference cannot let the caller change this object's state
     * afterward.
     */
    public void setAllowancesMoney(BigDecimal allowancesMoney) {
        this.allowancesMoney = allowancesMoney;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeliverGiftQty(BigDecimal deliverGiftQty) {
        this.deliverGiftQty = deliverGiftQty;
    }

    public void setDeliverQty(BigDecimal deliverQty) {
        this.deliverQty = deliverQty;
    }

    public void setGiftQty(BigDecimal giftQty) {
        this.giftQty = giftQty;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public void setLuUnitQty(BigDecimal luUnitQty) {
        this.luUnitQty = luUnitQty;
    }

    public void setMidUnit(String midUnit) {
        this.midUnit = midUnit;
    }

    public void setMidUnitQty(BigDecimal midUnitQty) {
        this.midUnitQty = midUnitQty;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOweGiftQty(BigDecimal oweGiftQty) {
        this.oweGiftQty = oweGiftQty;
    }

    public void setOweQty(BigDecimal oweQty) {
        this.oweQty = oweQty;
    }

    public void setPromotionMoney(BigDecimal promotionMoney) {
        this.promotionMoney = promotionMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    public void setSaleBackGiftQty(BigDecimal saleBackGiftQty) {
        this.saleBackGiftQty = saleBackGiftQty;
    }

    public void setSaleBackQty(BigDecimal saleBackQty) {
        this.saleBackQty = saleBackQty;
    }

    public void setSaleGiftQty(BigDecimal saleGiftQty) {
        this.saleGiftQty = saleGiftQty;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    public void setSignQty(BigDecimal signQty) {
        this.signQty = signQty;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
