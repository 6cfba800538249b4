/*
 * Records one goods line of a stock check, pairing current and actual figures in three measures
 * (Lu, Mid and plain Qty) with a difference field for each. Every value is set and read as is, and
 * no accessor computes a difference from its actual and current counterparts. The code that fills
 * a line therefore decides how each difference is obtained. The parent check document and the
 * goods item are linked by id, exposed in JSON as checkStockId and goodsId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 盘点明细单
 * 
 */
public class CheckStockDtl extends BaseEntity {

    private static final long serialVersionUID = 3575500686409685150L;
    /**
     * Table name kept as a constant that nothing in this class reads.
     */
    public static final String TABLE = "biz_check_stock_dtl";

    private BigDecimal actualLuQty; // 实际可卖路数
    private BigDecimal actualMidQty; // 实际小整数
    private BigDecimal actualQty; // 实际小数
    /**
     * Id of the parent check document; fastjson writes and reads it under checkStockId.
     */
    @JSONField(name = "checkStockId")
    private String checkStock; // 盘点单 id
    private BigDecimal currentLuQty; // 当前可卖路数
    private BigDecimal currentMidQty; // 当前小整数
    private BigDecimal currentQty; // 当前库存小数
    private String enterprise; // 企业 id
    /**
     * Exposed in JSON as goodsId.
     */
    @JSONField(name = "goodsId")
    private String goods; // 商品 id
    /**
     * Set directly like the other fields: with actualLuQty 8 and currentLuQty 10, this stays null
     * until a caller stores a value.
     */
    private BigDecimal luQtyDifference; // 可卖路数差异
    private BigDecimal midQtyDifference; // 小整数差异
    /**
     * Compare these BigDecimal values with compareTo. equals treats 0 and 0.00 as different, so a
     * zero difference could look nonzero.
     */
    private BigDecimal qtyDifference; // 差异数
    private String remark; // 备注

    public BigDecimal getActualLuQty() {
        return actualLuQty;
    }

    public BigDecimal getActualMidQty() {
        return actualMidQty;
    }

    public BigDecimal getActualQty() {
        return actualQty;
    }

    public String getCheckStock() {
        return checkStock;
    }

    public BigDecimal getCurrentLuQty() {
        return currentLuQty;
    }

    public BigDecimal getCurrentMidQty() {
        return currentMidQty;
    }

    public BigDecimal getCurrentQty() {
        return currentQty;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoods() {
        return goods;
    }

    public BigDecimal getLuQtyDifference() {
        return luQtyDifference;
    }

    public BigDecimal getMidQtyDifference() {
        return midQtyDifference;
    }

    public BigDecimal getQtyDifference() {
        return qtyDifference;
    }

    public String getRemark() {
        return remark;
    }

    public void setActualLuQty(BigDecimal actualLuQty) {
        this.actualLuQty = actualLuQty;
    }

    public void setActualMidQty(BigDecimal actualMidQty) {
        this.actualMidQty = actualMidQty;
    }

    public void setActualQty(BigDecimal actualQty) {
        this.actualQty = actualQty;
    }

    public void setCheckStock(String checkStock) {
        this.checkStock = checkStock;
    }

    public void setCurrentLuQty(BigDecimal currentLuQty) {
        this.currentLuQty = currentLuQty;
    }

    public void setCurrentMidQty(BigDecimal currentMidQty) {
        this.currentMidQty = currentMidQty;
    }

    public void setCurrentQty(BigDecimal currentQty) {
        this.currentQty = currentQty;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setLuQtyDifference(BigDecimal luQtyDifference) {
        this.luQtyDifference = luQtyDifference;
    }

    public void setMidQtyDifference(BigDecimal midQtyDifference) {
        this.midQtyDifference = midQtyDifference;
    }

    public void setQtyDifference(BigDecimal qtyDifference) {
        this.qtyDifference = qtyDifference;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
