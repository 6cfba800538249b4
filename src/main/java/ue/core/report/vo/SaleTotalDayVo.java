/*
 * Holds one day's sales totals, with year, month and day kept as separate strings beside a
 * customer id, order count, profit and receivable amount.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleTotalDayVo implements Serializable {

    private String customerId;
    private String dayd;
    private String monthd;
    private Integer orderNum;
    private BigDecimal profit;
    private BigDecimal receivableMoney;
    private String yeard;

    public String getCustomerId() {
        return customerId;
    }

    public String getDayd() {
        return dayd;
    }

    public String getMonthd() {
        return monthd;
    }

    /**
     * Joins yeard, monthd and dayd with hyphens, with no padding or validation, so monthd "3" and
     * dayd "7" appear as "-3-7" at the end. A null part is rendered as the text "null". No field
     * or setter backs this value, so it changes only through the three parts.
     */
    public String getOrderDate() {
        return yeard + "-" + monthd + "-" + dayd;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public String getYeard() {
        return yeard;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDayd(String dayd) {
        this.dayd = dayd;
    }

    public void setMonthd(String monthd) {
        this.monthd = monthd;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setYeard(String yeard) {
        this.yeard = yeard;
    }

}
