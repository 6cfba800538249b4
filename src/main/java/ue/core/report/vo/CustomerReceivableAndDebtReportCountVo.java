/*
 * Holds the summary totals of a receivable-and-debt report. Nothing here adds up per-customer
 * rows: each total is set directly and stays null until then.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class CustomerReceivableAndDebtReportCountVo implements Serializable {
    private BigDecimal totalDebtMoney;
    private Integer totalDebtBills;
    private BigDecimal totalReceivableMoney;

    /**
     * The bill count is an Integer, so null means it was never set, which is distinct from 0.
     */
    public Integer getTotalDebtBills() {
        return totalDebtBills;
    }

    public BigDecimal getTotalDebtMoney() {
        return totalDebtMoney;
    }

    public BigDecimal getTotalReceivableMoney() {
        return totalReceivableMoney;
    }

    public void setTotalDebtBills(Integer totalDebtBills) {
        this.totalDebtBills = totalDebtBills;
    }

    public void setTotalDebtMoney(BigDecimal totalDebtMoney) {
        this.totalDebtMoney = totalDebtMoney;
    }

    public void setTotalReceivableMoney(BigDecimal totalReceivableMoney) {
        this.totalReceivableMoney = totalReceivableMoney;
    }
}
