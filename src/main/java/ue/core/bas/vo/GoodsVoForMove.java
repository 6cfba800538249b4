/*
 * Extends the Goods entity with stock, out-stock and sale quantities, each kept in lu, mid and
 * unsuffixed variants, plus prices in the same three variants and a selection flag. Every member
 * is a plain field accessor and no quantity is derived from another, so callers must set each
 * variant they intend to read.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class GoodsVoForMove extends Goods {
    /**
     * This id is held only in this class, and nothing here links it to fields inherited from
     * Goods.
     */
    private String goodsId;
    /**
     * The stock, out-stock and sale quantities each have lu, mid and unsuffixed fields that start
     * null. A caller summing them must check for null before calling BigDecimal methods.
     */
    private BigDecimal stockLuQty;
    private BigDecimal outStockQty;//出库数量
    private BigDecimal outStockMidQty;
    private BigDecimal outStockLuQty;
    private BigDecimal saleMidQty;
    private BigDecimal saleLuQty;
    private BigDecimal stockQty;
    private BigDecimal stockMidQty;
    private BigDecimal luPrice;
    private BigDecimal midPrice;
    private BigDecimal price;
    private BigDecimal saleQty;
    /**
     * The explicit false matches the primitive default, so a new instance is not selected until
     * setSelected(true).
     */
    private boolean isSelected = false;

    public String getGoodsId() {
        return goodsId;
    }

    public BigDecimal getLuPrice() {
        return luPrice;
    }

    public BigDecimal getMidPrice() {
        return midPrice;
    }

    public BigDecimal getOutStockLuQty() {
        return outStockLuQty;
    }

    public BigDecimal getOutStockMidQty() {
        return outStockMidQty;
    }

    public BigDecimal getOutStockQty() {
        return outStockQty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getSaleLuQty() {
        return saleLuQty;
    }

    public BigDecimal getSaleMidQty() {
        return saleMidQty;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public BigDecimal getStockLuQty() {
        return stockLuQty;
    }

    public BigDecimal getStockMidQty() {
        return stockMidQty;
    }

    public BigDecimal getStockQty() {
        return stockQty;
    }

    /**
     * This boolean getter uses the is-form, so the bean property is selected. GoodsVo exposes the
     * same flag through getSelected instead.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setLuPrice(BigDecimal luPrice) {
        this.luPrice = luPrice;
    }

    public void setMidPrice(BigDecimal midPrice) {
        this.midPrice = midPrice;
    }

    public void setOutStockLuQty(BigDecimal outStockLuQty) {
        this.outStockLuQty = outStockLuQty;
    }

    public void setOutStockMidQty(BigDecimal outStockMidQty) {
        this.outStockMidQty = outStockMidQty;
    }

    public void setOutStockQty(BigDecimal outStockQty) {
        this.outStockQty = outStockQty;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setSaleLuQty(BigDecimal saleLuQty) {
        this.saleLuQty = saleLuQty;
    }

    public void setSaleMidQty(BigDecimal saleMidQty) {
        this.saleMidQty = saleMidQty;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStockLuQty(BigDecimal stockLuQty) {
        this.stockLuQty = stockLuQty;
    }

    public void setStockMidQty(BigDecimal stockMidQty) {
        this.stockMidQty = stockMidQty;
    }

    public void setStockQty(BigDecimal stockQty) {
        this.stockQty = stockQty;
    }
}
