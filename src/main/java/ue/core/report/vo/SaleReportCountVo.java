/*
 * Holds summary figures for a sales report: customer, visited-customer and order counts as
 * Integer, plus a total receivable amount and a rate as BigDecimal. All fields start null and are
 * set only through the setters, with no derived values.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleReportCountVo implements Serializable {

    private Integer custmerNum;
    private Integer orderNum;
    /**
     * rate is stored as given; nothing here derives it from the counts, so it can disagree with
     * them if they are set separately.
     */
    private BigDecimal rate;
    private BigDecimal totalReceivableMoney;
    private Integer visitCustomerNum;

    public Integer getCustmerNum() {
        return custmerNum;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public BigDecimal getTotalReceivableMoney() {
        return totalReceivableMoney;
    }

    public Integer getVisitCustomerNum() {
        return visitCustomerNum;
    }

    public void setCustmerNum(Integer custmerNum) {
        this.custmerNum = custmerNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setTotalReceivableMoney(BigDecimal totalReceivableMoney) {
        this.totalReceivableMoney = totalReceivableMoney;
    }

    public void setVisitCustomerNum(Integer visitCustomerNum) {
        this.visitCustomerNum = visitCustomerNum;
    }

}
