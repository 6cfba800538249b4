/*
 * Holds one order row of a sales total report: order id and code, customer and operator names,
 * dates, overdue days and amount, profit, received and receivable money, total quantity and the
 * order status. Fields start null and change only through their setters. The status field uses the
 * Status type of Order from the biz entity package, not the Status enum nested at the bottom of
 * this class.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.Order;

public final class SaleTotalOrderVo implements Serializable {

    private String code;
    private String customerName;
    private String id;
    private String operatorName;
    /**
     * outDate is a java.util.Date while orderDate and preReceiptDate are Strings, so their
     * formatting is fixed by whoever sets them and no parsing happens here. Date is mutable, and
     * the getter and setter pass the same instance.
     */
    private Date outDate;
    private String orderDate;
    /**
     * overdueDay and overdueMoney are stored as given; nothing here derives them from
     * preReceiptDate or from receivableMoney minus receiptMoney.
     */
    private Integer overdueDay;
    private BigDecimal overdueMoney;
    private String preReceiptDate;
    private BigDecimal profit;
    private BigDecimal receiptMoney;
    private BigDecimal receivableMoney;
    private Order.Status status;
    private BigDecimal totalQty;

    public String getCode() {
        return code;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getId() {
        return id;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public Date getOutDate() {
        return outDate;
    }

    public Integer getOverdueDay() {
        return overdueDay;
    }

    public BigDecimal getOverdueMoney() {
        return overdueMoney;
    }

    public String getPreReceiptDate() {
        return preReceiptDate;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public Order.Status getStatus() {
        return status;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    public void setOverdueDay(Integer overdueDay) {
        this.overdueDay = overdueDay;
    }

    public void setOverdueMoney(BigDecimal overdueMoney) {
        this.overdueMoney = overdueMoney;
    }

    public void setPreReceiptDate(String preReceiptDate) {
        this.preReceiptDate = preReceiptDate;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setStatus(Order.Status status) {
        this.status = status;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }


    public enum Status {

        /**
         * The constants are lowercase, so name() returns the same lowercase word; for example,
         * shipped.name() is "shipped". Declaration order fixes ordinal(), with created at 0 and
         * finished at 5.
         */
        created, rejected, approved, shipped, signed, finished
    }
}
