/*
 * Carries the most recent discount rate and the recent prices at three packaging levels for one
 * goods item, identified by goodsId. Unlike the other goods views it does not extend Goods, so it
 * holds only these five values.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

public final class GoodsRecentPriceVo{

    private String goodsId;

    /**
     * The scale of the rate, whether fraction or percent, is not fixed by this class; read it as
     * the filling code writes it.
     */
    private BigDecimal recentDiscountRate;

    private BigDecimal recentPrice;

    private BigDecimal recentMidPrice;

    private BigDecimal recentLuPrice;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public BigDecimal getRecentDiscountRate() {
        return recentDiscountRate;
    }

    public void setRecentDiscountRate(BigDecimal recentDiscountRate) {
        this.recentDiscountRate = recentDiscountRate;
    }

    public BigDecimal getRecentPrice() {
        return recentPrice;
    }

    public void setRecentPrice(BigDecimal recentPrice) {
        this.recentPrice = recentPrice;
    }

    public BigDecimal getRecentMidPrice() {
        return recentMidPrice;
    }

    public void setRecentMidPrice(BigDecimal recentMidPrice) {
        this.recentMidPrice = recentMidPrice;
    }

    public BigDecimal getRecentLuPrice() {
        return recentLuPrice;
    }

    public void setRecentLuPrice(BigDecimal recentLuPrice) {
        this.recentLuPrice = recentLuPrice;
    }
}
