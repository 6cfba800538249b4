/*
 * Holds one customer advance payment as a mutable bean on top of SyncEntity: its date, receipt
 * mode, customer and operator ids, the amount paid, a remaining balance, a status and the owning
 * enterprise. Fastjson reads and writes customer and operator under the keys customerId and
 * operatorId. Every accessor reads or assigns one field with no checks, so callers must keep any
 * link between preReceiptMoney and balance, or between status and the amounts.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 客户预收款
 */
public class PreReceipt extends SyncEntity {

    /**
     * Java serialization compares this value when reading a stream; changing it makes earlier
     * serialized PreReceipt instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6650724423474628514L;

    /**
     * A compile-time String constant is inlined into the classes that reference it, so a new value
     * needs those classes recompiled too.
     */
    public static final String TABLE = "biz_pre_receipt";

    /**
     * Reordering constants changes their ordinals, and renaming one changes what name() and
     * valueOf use; new modes belong at the end.
     */
    public enum ReceiptMode {
        cash, transfer, mix;// 现金,转账,混合支付
    }

    public enum Status {
        created, finished
    }

    private String code;
    // 付款时间
    private Date preReceiptDate;
    // 付款类型
    private ReceiptMode receiptMode;
    // 客户对象
    @JSONField(name = "customerId")
    private String customer;
    // 预收款金额
    private BigDecimal preReceiptMoney;
    // 余额
    private BigDecimal balance;
    // 操作员
    @JSONField(name = "operatorId")
    private String operator;
    // 操作员
    private String operatorName;
    // 品牌名称
    private String goodsBrandName;
    // 备注
    private String remark;
    // 状态
    @JSONField(name = "status")
    private Status status;
    // 所属企业
    private String enterprise;

    /**
     * BigDecimal is immutable, so this exposes no mutable state; compare amounts with compareTo,
     * because equals treats 5.0 and 5.00 as different.
     */
    public BigDecimal getBalance() {
        return balance;
    }

    public String getCode() {
        return code;
    }

    public String getCustomer() {
        return customer;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * Returns the stored Date itself, not a copy; Date is mutable, so calling setTime on the
     * result changes this entity.
     */
    public Date getPreReceiptDate() {
        return preReceiptDate;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public ReceiptMode getReceiptMode() {
        return receiptMode;
    }

    public String getRemark() {
        return remark;
    }

    public Status getStatus() {
        return status;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoodsBrandName(String goodsBrandName) {
        this.goodsBrandName = goodsBrandName;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPreReceiptDate(Date preReceiptDate) {
        this.preReceiptDate = preReceiptDate;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public void setReceiptMode(ReceiptMode receiptMode) {
        this.receiptMode = receiptMode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

}
