/*
 * Extends the Goods entity with the per-line order state of a goods entry: order quantities and
 * prices kept in parallel lu, mid and unsuffixed fields, a placing quantity and unit, accumulated
 * and gift totals, last purchase price, recent discount rate, price source, time promotion text
 * and a selection flag. It holds no logic, because every member is a plain accessor over its own
 * field. Callers can fill and read it in any order, and nothing is derived or kept in step between
 * the fields.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderDtl;

public final class GoodsVo extends Goods {
    private BigDecimal recentDiscountRate;
    /**
     * The order quantity and price fields come in lu, mid and unsuffixed variants that are set
     * separately. Nothing here converts one into another, so a caller changing one variant must
     * update the others itself.
     */
    private BigDecimal orderQty;
    private BigDecimal midOrderQty;
    private BigDecimal luOrderQty;
    /**
     * The Boolean wrappers here (hasStockDtl, isGift) start as null, so a reader must treat null
     * as a third state distinct from false before unboxing, or unboxing throws a
     * NullPointerException.
     */
    private Boolean hasStockDtl;
    private BigDecimal placingQty;
    private String placingUnit;
    private BigDecimal accumulateQty;
    private BigDecimal accumulateGiftQty;
    private BigDecimal lastPurchasePrice;
    private Boolean isGift;
    /**
     * This flag is a primitive, so it defaults to false and can never be null, unlike the wrapper
     * flags above.
     */
    private boolean isSelected;
    private BigDecimal luPrice;
    private BigDecimal midPrice;
    private BigDecimal price;
    private OrderDtl.PriceSource priceSource;
    private BigDecimal qty;
    private String timePromotion;

    public BigDecimal getAccumulateGiftQty() {
        return accumulateGiftQty;
    }

    public BigDecimal getAccumulateQty() {
        return accumulateQty;
    }

    public Boolean getHasStockDtl() {
        return hasStockDtl;
    }

    public Boolean getIsGift() {
        return isGift;
    }

    public BigDecimal getLastPurchasePrice() {
        return lastPurchasePrice;
    }

    public BigDecimal getLuOrderQty() {
        return luOrderQty;
    }

    public BigDecimal getLuPrice() {
        return luPrice;
    }

    public BigDecimal getMidOrderQty() {
        return midOrderQty;
    }

    public BigDecimal getMidPrice() {
        return midPrice;
    }

    public BigDecimal getOrderQty() {
        return orderQty;
    }

    public BigDecimal getPlacingQty() {
        return placingQty;
    }

    public String getPlacingUnit() {
        return placingUnit;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public OrderDtl.PriceSource getPriceSource() {
        return priceSource;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public BigDecimal getRecentDiscountRate() {
        return recentDiscountRate;
    }

    /**
     * The getter is named getSelected rather than isSelected, so bean-style tools see the property
     * as selected. setSelected below writes the same field.
     */
    public boolean getSelected() {
        return isSelected;
    }

    public String getTimePromotion() {
        return timePromotion;
    }


    public void setAccumulateGiftQty(BigDecimal accumulateGiftQty) {
        this.accumulateGiftQty = accumulateGiftQty;
    }

    public void setAccumulateQty(BigDecimal accumulateQty) {
        this.accumulateQty = accumulateQty;
    }

    public void setHasStockDtl(Boolean hasStockDtl) {
        this.hasStockDtl = hasStockDtl;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public void setLastPurchasePrice(BigDecimal lastPurchasePrice) {
        this.lastPurchasePrice = lastPurchasePrice;
    }

    public void setLuOrderQty(BigDecimal luOrderQty) {
        this.luOrderQty = luOrderQty;
    }

    public void setLuPrice(BigDecimal luPrice) {
        this.luPrice = luPrice;
    }

    public void setMidOrderQty(BigDecimal midOrderQty) {
        this.midOrderQty = midOrderQty;
    }

    public void setMidPrice(BigDecimal midPrice) {
        this.midPrice = midPrice;
    }

    public void setOrderQty(BigDecimal orderQty) {
        this.orderQty = orderQty;
    }

    public void setPlacingQty(BigDecimal placingQty) {
        this.placingQty = placingQty;
    }

    public void setPlacingUnit(String placingUnit) {
        this.placingUnit = placingUnit;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPriceSource(OrderDtl.PriceSource priceSource) {
        this.priceSource = priceSource;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRecentDiscountRate(BigDecimal recentDiscountRate) {
        this.recentDiscountRate = recentDiscountRate;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTimePromotion(String timePromotion) {
        this.timePromotion = timePromotion;
    }


}
