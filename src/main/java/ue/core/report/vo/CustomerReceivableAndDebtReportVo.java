/*
 * Holds one customer's row in the receivable-and-debt report: name, receivable money for the
 * period, number of debt bills and debt money. It has plain getters and setters, and no field is
 * checked or derived from another.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class CustomerReceivableAndDebtReportVo implements Serializable {
    /**
     * 客户名
     */
    private String name;

    /**
     * 时间段内应收金额
     */
    private BigDecimal receivableMoney;

    /**
     * 欠款单数
     */
    private Integer debtBills;

    /**
     * 欠款金额
     */
    private BigDecimal debtMoney;

    /**
     * This is null until set, so unboxing it to an int before setDebtBills has run throws
     * NullPointerException.
     */
    public Integer getDebtBills() {
        return debtBills;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setDebtBills(Integer debtBills) {
        this.debtBills = debtBills;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }
}
