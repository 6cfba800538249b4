/*
 * Extends Goods with order-entry data: the quantity available in the current warehouse and the
 * last sale price at each of three packaging levels. The values are only held here and can be null
 * when not filled.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class GoodsOrderInfoVo extends Goods {

    private BigDecimal availableQty; //本仓可用量

    public BigDecimal getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(BigDecimal availableQty) {
        this.availableQty = availableQty;
    }

    /**
     * Each last price belongs to its own unit. Nothing ties the base-unit price multiplied by a
     * pack ratio to the middle or large price.
     */
    private BigDecimal lastSalePrice; //基本单位最后销售价格

    private BigDecimal lastMidSalePrice; //中包装最后销售价格

    private BigDecimal lastLuSalePrice; //大包装最后销售价格

    public BigDecimal getLastSalePrice() {
        return lastSalePrice;
    }

    public void setLastSalePrice(BigDecimal lastSalePrice) {
        this.lastSalePrice = lastSalePrice;
    }

    public BigDecimal getLastMidSalePrice() {
        return lastMidSalePrice;
    }

    public void setLastMidSalePrice(BigDecimal lastMidSalePrice) {
        this.lastMidSalePrice = lastMidSalePrice;
    }

    public BigDecimal getLastLuSalePrice() {
        return lastLuSalePrice;
    }

    public void setLastLuSalePrice(BigDecimal lastLuSalePrice) {
        this.lastLuSalePrice = lastLuSalePrice;
    }
}
