/*
 * Holds one row of a customer receipt listing: receipt id and code, the date as text, customer and
 * operator names, the amount and the payment type. It is a plain mutable bean with no logic. Every
 * field starts null and is filled only through its setter, and each getter returns exactly what
 * was last set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The class is final and Serializable, so instances can be written out whole but not subclassed.
 * All seven fields are non-transient, so all of them are serialized.
 */
public final class CustomerGatheringVo implements Serializable{
    /**
     * 收款单号
     */
    private String receiptId;
    /**
     * 日期
     */
    private String receiptDate;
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
     * 收款金额
     */
    private BigDecimal receiptMoney;
    /**
     * 付款方式
     */
    private String type;

    public String getCode() {
        return code;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * The date is kept as a String, so no parsing or formatting happens here, and callers get back
     * the exact text that was set.
     */
    public String getReceiptDate() {
        return receiptDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    /**
     * Compare amounts with compareTo rather than equals, because BigDecimal.equals treats 5.0 and
     * 5.00 as different.
     */
    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public String getType() {
        return type;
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

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setType(String type) {
        this.type = type;
    }
}
