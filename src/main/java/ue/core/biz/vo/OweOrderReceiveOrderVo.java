/*
 * Extends an owe-order receive record with values from its order for display: code, order date,
 * customer name and three money amounts. Every member is a plain accessor that stores or returns
 * its private field as given, with no checks, so each value is null until set.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.OweOrderReceiveOrder;

public final class OweOrderReceiveOrderVo extends OweOrderReceiveOrder implements Serializable {
    public String getCode() {
        return code;
    }

    public String getCustomerName() {
        return customerName;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    /**
     * receiptMoney, receivableMoney and debtMoney are set independently; nothing here computes the
     * debt from the other two or keeps the three consistent.
     */
    private BigDecimal receiptMoney;
    private BigDecimal receivableMoney;
    private BigDecimal debtMoney;
    private Date orderDate;
    private String customerName;
    private String code;
}
