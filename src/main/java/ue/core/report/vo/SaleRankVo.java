/*
 * Carries one goods entry of a sales ranking report: the goods id, name and two image fields,
 * three free-form property strings, the quantities qty, midQty and luQty beside their unit names,
 * and totals for money, count and profit with their rates. orderNum is the only Integer field,
 * while every amount and rate is a BigDecimal. All fields start null and are filled only through
 * the setters, with no ordering, rounding or rate calculation done here. The class is a final
 * Serializable bean with one getter and one setter per field.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleRankVo implements Serializable {

    private String goodsId;
    private String headerImage;
    /**
     * headerImage and headerImageUrl are separate fields; setting one does not fill the other.
     */
    private String headerImageUrl;
    private BigDecimal luQty;
    private String luUnit;
    private BigDecimal midQty;
    private String midUnit;
    /**
     * moneyRate and totalPofitRate are stored as given, so their scale, and whether they are
     * fractions or percentages, is decided where they are computed.
     */
    private BigDecimal moneyRate;
    private String name;
    private Integer orderNum;
    private String property1;
    private String property2;
    private String property3;
    private BigDecimal qty;
    /**
     * saleMode is a String here, whereas SaleGoodsVo uses the SaleMode type of Goods, so moving
     * values between the two needs an explicit conversion.
     */
    private String saleMode;
    private BigDecimal totalMoney;
    private BigDecimal totalNum;
    /**
     * totalPofit and totalPofitRate are used as spelled. Renaming them changes the bean property
     * names that getTotalPofit and setTotalPofit expose to any mapper.
     */
    private BigDecimal totalPofit;
    private BigDecimal totalPofitRate;
    private String unit;


    public String getGoodsId() {
        return goodsId;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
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

    public BigDecimal getMoneyRate() {
        return moneyRate;
    }

    public String getName() {
        return name;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public String getProperty1() {
        return property1;
    }

    public String getProperty2() {
        return property2;
    }

    public String getProperty3() {
        return property3;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getSaleMode() {
        return saleMode;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public BigDecimal getTotalNum() {
        return totalNum;
    }

    public BigDecimal getTotalPofit() {
        return totalPofit;
    }

    public BigDecimal getTotalPofitRate() {
        return totalPofitRate;
    }

    public String getUnit() {
        return unit;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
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

    public void setMoneyRate(BigDecimal moneyRate) {
        this.moneyRate = moneyRate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public void setProperty2(String property2) {
        this.property2 = property2;
    }

    public void setProperty3(String property3) {
        this.property3 = property3;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setSaleMode(String saleMode) {
        this.saleMode = saleMode;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setTotalNum(BigDecimal totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPofit(BigDecimal totalPofit) {
        this.totalPofit = totalPofit;
    }

    public void setTotalPofitRate(BigDecimal totalPofitRate) {
        this.totalPofitRate = totalPofitRate;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
