/*
 * Holds one named row of a return report: receivable money, return money, the return rate, and a
 * flag saying whether a rate applies to the row. All values pass in and out unchanged through
 * setters and getters, and none is derived from another here.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ReturnReportVo implements Serializable {
    /** 名称 */
    private String name;

    /** 应收金额 */
    private BigDecimal receivableMoney;

    /** 退货金额 */
    private BigDecimal returnMoney;

    /** 退货率 */
    private BigDecimal returnRate;

    /** 是否计算退货率 */
    private Boolean calculateReturnRate;

    /**
     * A Boolean, so it can be null as well as true or false; unboxing a null value in an if
     * condition throws NullPointerException.
     */
    public Boolean getCalculateReturnRate() {
        return this.calculateReturnRate;
    }

    public String getName() {
        return this.name;
    }

    public BigDecimal getReceivableMoney() {
        return this.receivableMoney;
    }

    public BigDecimal getReturnMoney() {
        return this.returnMoney;
    }

    public BigDecimal getReturnRate() {
        return this.returnRate;
    }

    public void setCalculateReturnRate(final Boolean calculateReturnRate) {
        this.calculateReturnRate = calculateReturnRate;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setReceivableMoney(final BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setReturnMoney(final BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    public void setReturnRate(final BigDecimal returnRate) {
        this.returnRate = returnRate;
    }
}
