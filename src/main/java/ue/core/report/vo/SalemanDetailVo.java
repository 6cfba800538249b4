/*
 * Holds one order line for a detail report: order id and code, customer name, order date as a
 * String, receivable money and total quantity, each with a plain getter and setter.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SalemanDetailVo implements Serializable {

    private String code;
    private String customerName;
    /**
     * orderDate is a String, so its format is whatever the caller supplies, and no date parsing or
     * comparison happens here.
     */
    private String orderDate;
    /**
     * orderId and code are separate fields; neither is derived from the other.
     */
    private String orderId;
    private BigDecimal receivableMoney;
    private BigDecimal totalQty;

    public String getCode() {
        return code;
    }

    public String getCustomerName() {
        return customerName;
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

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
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
