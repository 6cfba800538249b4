/*
 * Carries one sales-order row for a customer report: order id, code and date text, customer and
 * operator names, the order amount and the total quantity. Getters and setters only pass
 * references through, so the object keeps whatever a caller sets, nulls included. Nothing ties the
 * amount to the quantity.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The class is final and Serializable. With no explicit constructor, the implicit no-argument one
 * leaves every field null.
 */
public final class CustomerOrderVo implements Serializable {
    /**
     * 销售单号
     */
    private String orderId;
    /**
     * 日期
     */
    private String orderDate;
    /**
     * 编号
     */
    private String code;
    /**
     * 客户
     */
    private String customerName;
    /**
     * 销售人员
     */
    private String operatorName;
    /**
     * 销售金额
     */
    private BigDecimal receivableMoney;
    /**
     * 销售数量
     */
    private BigDecimal totalQty;

    public String getCode() {
        return code;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    /**
     * The quantity is a BigDecimal rather than an int, so fractional values such as 2.5 pass
     * through unchanged.
     */
    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }
}
