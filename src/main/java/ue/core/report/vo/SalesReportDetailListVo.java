/*
 * Carries one row of a sales statistics detail list: a document's code, type and dates, its
 * customer and operator, and its money and quantity figures. Each field is written only through
 * its setter and read only through its getter. No method computes or checks anything, so every
 * value is whatever the filling code stored, and null until then.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.Order;

/**
 * 统计明细Vo
 */
public final class SalesReportDetailListVo implements Serializable {

    private String customerCode;    // 客户编号
    private BigDecimal balance;    // 往来余额
    private String code;        // 单据编号
    private String customerName;    // 客户名称
    private String operatorName;    // 业务员
    private Date orderDate;        // 单据日期
    /**
     * outDate is stored apart from orderDate, and nothing links the two. Both start as null, so a
     * row may hold either date, both or neither.
     */
    private Date outDate;        // 出库日期
    private BigDecimal receiptMoney;    // 收款金额
    private BigDecimal totalMoney; // 单据金额
    private BigDecimal totalQty;    // 产品数量
    private Order.Type type;        // 单据类型

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCode() {
        return code;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that changes it also changes
     * this row; getOutDate behaves the same way.
     */
    public Date getOrderDate() {
        return orderDate;
    }

    public Date getOutDate() {
        return outDate;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public Order.Type getType() {
        return type;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    /**
     * Accepts null, which leaves the row without a document type; any other value is stored
     * exactly as given.
     */
    public void setType(Order.Type type) {
        this.type = type;
    }
}
