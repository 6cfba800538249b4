/*
 * Records one pre-receipt payment against an order placing: the order amount, the amount received
 * this time, the balance left, the date and who entered it. The class only stores values, so
 * nothing ties balance to the two money fields and any such sum is the caller's job. fastjson maps
 * orderPlacing and preReceipt to the keys orderPlacingId and preReceiptId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 订货单--预收款
 */
public final class OrderPlacingReceipt extends BaseEntity {
    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = -3772649052515888956L;
    public final static String TABLE = "biz_order_placing_receipt";
    private String enterprise;
    private String code;
    @JSONField(name = "orderPlacingId")
    private String orderPlacing;
    @JSONField(name = "preReceiptId")
    private String preReceipt;
    private String remark;
    /**
     * BigDecimal: compare with compareTo, since equals treats 200.0 and 200.00 as different.
     */
    private BigDecimal preReceiptMoney; // 本单订货金额
    private BigDecimal currentPreReceiptMoney; // 本次收款金额
    private BigDecimal balance; // 余款
    /**
     * A java.util.Date, unlike OrderPlacing's java.sql.Date, so values moving between the two need
     * a conversion such as new java.sql.Date(d.getTime()).
     */
    private Date preReceiptDate;//收款时间
    private String operatorName; // 操作人员

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getCurrentPreReceiptMoney() {
        return currentPreReceiptMoney;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOrderPlacing() {
        return orderPlacing;
    }

    public String getPreReceipt() {
        return preReceipt;
    }

    public Date getPreReceiptDate() {
        return preReceiptDate;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentPreReceiptMoney(BigDecimal currentPreReceiptMoney) {
        this.currentPreReceiptMoney = currentPreReceiptMoney;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOrderPlacing(String orderPlacing) {
        this.orderPlacing = orderPlacing;
    }

    public void setPreReceipt(String preReceipt) {
        this.preReceipt = preReceipt;
    }

    public void setPreReceiptDate(Date preReceiptDate) {
        this.preReceiptDate = preReceiptDate;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
