/*
 * Holds one customer's line in a customer ranking, with identity, several money figures, an order
 * target, a rate and an order count. All values arrive through setters and the class computes
 * nothing, so rate is not recalculated when objective or any other field changes. The class does
 * not implement Comparable, so sorting a ranking needs a comparator supplied from outside.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 客户排行的传输类
 **/
public final class CustomerRankVo implements Serializable {
    /**
     * 客户Id
     */
    private String id;

    /**
     * 客户名称
     */
    private String name;

    /**
     * 最新欠款
     */
    private BigDecimal debtMoney;

    /**
     * 应收金额
     */
    private BigDecimal receivableMoney;

    /**
     * 已收金额
     */
    private BigDecimal gatheringMoney;
    /**
     * 客户利润
     */
    private BigDecimal profit;
    /**
     * 客户总欠款
     */
    private BigDecimal cusReceivableMoney;
    /**
     * 客户总欠款
     */
    private BigDecimal mreceivableMoney;

    /**
     * 订单目标
     */
    private BigDecimal objective;

    /**
     * 完成率
     */
    private BigDecimal rate;

    /**
     * 订单数
     */

    private  Integer orderTotal;

    /**
     * cusReceivableMoney and mreceivableMoney are separate fields with separate accessors, and
     * setting one never updates the other.
     */
    public BigDecimal getCusReceivableMoney() {
        return cusReceivableMoney;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public BigDecimal getGatheringMoney() {
        return gatheringMoney;
    }

    public String getId() {
        return id;
    }

    public BigDecimal getMreceivableMoney() {
        return mreceivableMoney;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getObjective() {
        return objective;
    }

    /**
     * This returns an Integer wrapper that stays null until setOrderTotal is called. Unboxing it,
     * as in int n = vo.getOrderTotal(), then throws NullPointerException.
     */
    public Integer getOrderTotal() {
        return orderTotal;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    /**
     * The rate is stored exactly as given. Setting objective to 0 does not affect it, and no
     * division happens in this class.
     */
    public BigDecimal getRate() {
        return rate;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setCusReceivableMoney(BigDecimal cusReceivableMoney) {
        this.cusReceivableMoney = cusReceivableMoney;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public void setGatheringMoney(BigDecimal gatheringMoney) {
        this.gatheringMoney = gatheringMoney;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMreceivableMoney(BigDecimal mreceivableMoney) {
        this.mreceivableMoney = mreceivableMoney;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjective(BigDecimal objective) {
        this.objective = objective;
    }

    public void setOrderTotal(Integer orderTotal) {
        this.orderTotal = orderTotal;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    /**
     * Any scale is accepted. A caller that needs a fixed number of decimals must round before
     * setting.
     */
    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }
}
