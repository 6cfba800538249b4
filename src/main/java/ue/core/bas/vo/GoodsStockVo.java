/*
 * Extends Goods with stock figures for a goods item: stock and available quantities, their large
 * and middle pack counterparts, a further scatStockQty, a stock rate, a category id and a money
 * total. All values are filled from outside, and the class derives none of them from the others.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class GoodsStockVo extends Goods{

    /**
     * goodsId and goodsStockId are separate Strings, and either may be null.
     */
    private String goodsId;

    private String goodsStockId;

    private BigDecimal availableQty;

    private BigDecimal stockQty;

    /**
     * Stored as given, and its scale is not defined here.
     */
    private BigDecimal stockRate;

    private String categoryId;

    /**
     * Large and middle pack quantities are held apart from stockQty and nothing derives one from
     * another, so they must be filled together to stay consistent.
     */
    private BigDecimal luStockQty;

    private BigDecimal midStockQty;

    private BigDecimal scatStockQty;

    /**
     * Available quantities exist for the large and middle levels besides the total, with no
     * counterpart of scatStockQty.
     */
    private BigDecimal luAvailableQty;

    private BigDecimal midAvailableQty;

    /**
     * A plain field, not computed from any quantity or price held here.
     */
    private BigDecimal money;

    public String getGoodsStockId() {
        return goodsStockId;
    }

    public void setGoodsStockId(String goodsStockId) {
        this.goodsStockId = goodsStockId;
    }

    public BigDecimal getStockRate() {
        return stockRate;
    }

    public void setStockRate(BigDecimal stockRate) {
        this.stockRate = stockRate;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public BigDecimal getLuStockQty() {
        return luStockQty;
    }

    public void setLuStockQty(BigDecimal luStockQty) {
        this.luStockQty = luStockQty;
    }

    public BigDecimal getMidStockQty() {
        return midStockQty;
    }

    public void setMidStockQty(BigDecimal midStockQty) {
        this.midStockQty = midStockQty;
    }

    public BigDecimal getScatStockQty() {
        return scatStockQty;
    }

    public void setScatStockQty(BigDecimal scatStockQty) {
        this.scatStockQty = scatStockQty;
    }

    public BigDecimal getLuAvailableQty() {
        return luAvailableQty;
    }

    public void setLuAvailableQty(BigDecimal luAvailableQty) {
        this.luAvailableQty = luAvailableQty;
    }

    public BigDecimal getMidAvailableQty() {
        return midAvailableQty;
    }

    public void setMidAvailableQty(BigDecimal midAvailableQty) {
        this.midAvailableQty = midAvailableQty;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public BigDecimal getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(BigDecimal availableQty) {
        this.availableQty = availableQty;
    }

    public BigDecimal getStockQty() {
        return stockQty;
    }

    public void setStockQty(BigDecimal stockQty) {
        this.stockQty = stockQty;
    }

    public BigDecimal getMoney() { return money; }

    public void setMoney(BigDecimal money) { this.money = money; }
}
