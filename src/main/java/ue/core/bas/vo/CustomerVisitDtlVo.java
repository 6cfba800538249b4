/*
 * Adds display data to a customer visit detail: the customer's name, receivable and outstanding
 * amounts, and an image URL. All of these are set from outside; the class neither calculates nor
 * relates the two amounts.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.CustomerVisitDtl;

public final class CustomerVisitDtlVo extends CustomerVisitDtl{

    private String customerName;
    /**
     * Both money fields are BigDecimal so sums stay exact, and null means the field was not
     * filled.
     */
    private BigDecimal receivableMoney;     //应收账款
    private BigDecimal debtMoney;           //未结清账
    private String headerImageUrl;

    public String getCustomerName() {
        return customerName;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }
}
