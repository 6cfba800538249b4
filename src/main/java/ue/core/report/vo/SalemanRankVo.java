/*
 * Holds one entry keyed by id and name: an Integer order total, a gathering amount, an objective
 * with a rate, and three receivable amounts, receivableMoney, mreceivableMoney and
 * sreceivableMoney. All fields start null. No method ranks, sums or compares entries, so ordering
 * is done by whoever builds the list.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SalemanRankVo implements Serializable {

    private BigDecimal gatheringMoney;
    private String id;
    /**
     * mreceivableMoney and sreceivableMoney sit beside receivableMoney with no code relating them,
     * and their bean properties are mreceivableMoney and sreceivableMoney as spelled.
     */
    private BigDecimal mreceivableMoney;
    private String name;
    private BigDecimal objective;
    private Integer orderTotal;
    /**
     * rate is stored as given and not derived from receivableMoney and objective here.
     */
    private BigDecimal rate;
    private BigDecimal receivableMoney;
    private BigDecimal sreceivableMoney;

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

    public Integer getOrderTotal() {
        return orderTotal;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public BigDecimal getSreceivableMoney() {
        return sreceivableMoney;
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

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setSreceivableMoney(BigDecimal sreceivableMoney) {
        this.sreceivableMoney = sreceivableMoney;
    }
}
