/*
 * Carries one goods category's line: category id, code and name, sale money, an inbound quantity,
 * an outbound quantity, and sale counts in the large and middle units. No conversion between units
 * is made here. Each quantity is set on its own, so luSaleQty and midSaleQty need not agree with
 * saleQty.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The class is final and Serializable, with an implicit no-argument constructor that leaves every
 * field null.
 */
public final class GoodsCategorySaleVo implements Serializable {

    /**
     * 分类id
     */
    private String categoryId;

    /**
     * 分类名称
     */
    private String categoryName;

    /**
     * 销售金额
     */
    private BigDecimal money;

    /***
     * 分类编号
     */
    private String categoryCode;

    /***
     *  入库数
     */
    private BigDecimal qty;

    /***
     *  出库数
     */
    private BigDecimal saleQty;

    /***
     * 大单位销售数
     */
    private BigDecimal luSaleQty;

    /***
     * 中单位销售数
     */
    private BigDecimal midSaleQty;

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * This is returned as set. It is not converted from saleQty, so it stays null unless
     * setLuSaleQty was called.
     */
    public BigDecimal getLuSaleQty() {
        return luSaleQty;
    }

    public BigDecimal getMidSaleQty() {
        return midSaleQty;
    }

    /**
     * Compare money values with compareTo, because BigDecimal.equals sees 10.0 and 10.00 as
     * unequal.
     */
    public BigDecimal getMoney() {
        return money;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setLuSaleQty(BigDecimal luSaleQty) {
        this.luSaleQty = luSaleQty;
    }

    public void setMidSaleQty(BigDecimal midSaleQty) {
        this.midSaleQty = midSaleQty;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }
}
