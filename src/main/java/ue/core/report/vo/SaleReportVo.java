/*
 * Holds one row of a sales report keyed by ids for customer, goods and operator, with display
 * names, quantities and their unit names, and money and profit figures with their rates. It is a
 * final Serializable bean in which each private field has one getter and one setter, and fields
 * start null. No method computes or validates a value, so totals and rates arrive already
 * calculated by the code that fills the object.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleReportVo implements Serializable {

    private String customerId;
    private String goodsId;
    /**
     * goodsName, name and operatorName are independent strings; none is looked up from the
     * matching id field.
     */
    private String goodsName;
    /**
     * qty, midQty, luQty and totalQty are separate values. totalQty is not summed from the others
     * here, and no code in this class ties luQty and midQty to luUnit and midUnit.
     */
    private BigDecimal luQty;
    private String luUnit;
    private BigDecimal midQty;
    private String midUnit;
    private BigDecimal money;
    private BigDecimal moneyRate;
    private String name;
    private String operatorId;
    private String operatorName;
    /**
     * profit and profitRate, like money and moneyRate, are set separately, so a rate can be
     * inconsistent with its amount if only one of them is updated.
     */
    private BigDecimal profit;
    private BigDecimal profitRate;
    private BigDecimal qty;
    private BigDecimal totalQty;
    private String unit;


    public String getCustomerId() {
        return customerId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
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

    public BigDecimal getMoney() {
        return money;
    }

    public BigDecimal getMoneyRate() {
        return moneyRate;
    }

    public String getName() {
        return name;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    public BigDecimal getProfitRate() {
        return profitRate;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public String getUnit() {
        return unit;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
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

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setMoneyRate(BigDecimal moneyRate) {
        this.moneyRate = moneyRate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    public void setProfitRate(BigDecimal profitRate) {
        this.profitRate = profitRate;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
