/*
 * Holds sales totals for a year and month: a customer id, an objective, a rate, and received and
 * receivable amounts. Year and month are Strings, and all fields start null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleTotalVo implements Serializable {

    private String customerId;
    /**
     * year and month are kept as separate Strings with no joining or format check, unlike
     * SaleTotalDayVo, which offers a combined date getter.
     */
    private String month;
    private BigDecimal objective;
    /**
     * rate is stored as given and not derived from receivableMoney, receiptMoney or objective, so
     * updating one amount leaves it unchanged.
     */
    private BigDecimal rate;
    private BigDecimal receiptMoney;
    private BigDecimal receivableMoney;
    private String year;

    public String getCustomerId() {
        return customerId;
    }

    public String getMonth() {
        return month;
    }

    public BigDecimal getObjective() {
        return objective;
    }

    public BigDecimal getRate() {
        return rate;
    }


    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public String getYear() {
        return year;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setObjective(BigDecimal objective) {
        this.objective = objective;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }


    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }


    public void setYear(String year) {
        this.year = year;
    }
}
