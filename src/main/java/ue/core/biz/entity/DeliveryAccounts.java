/*
 * Holds a delivery settlement record: a receipt total split into cash, Alipay and WeChat amounts.
 * It also keeps an account id for the settlement and separate account ids for the Alipay and
 * WeChat parts. The class only stores and returns these values, so it never checks that the three
 * payment amounts add up to receiptMoney. For example, cash 50, Alipay 30 and WeChat 20 need a
 * receiptMoney of 100 set by the caller if that total is wanted. Four id fields use different JSON
 * keys through fastjson annotations.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 送货清账单
 * 
 */
public final class DeliveryAccounts extends BaseEntity {

    private static final long serialVersionUID = -5242298610694089728L;
    /**
     * Table name held as a public constant, unread within this class.
     */
    public static final String TABLE = "biz_delivery_accounts";

    /**
     * fastjson maps this to accountId; the Alipay and WeChat account ids below follow the same
     * Id-suffix pattern.
     */
    @JSONField(name = "accountId")
    private String account; // 账号 id
    private Date accountsDate; // 清账日期
    @JSONField(name = "alipayAccountId")
    private String alipayAccount; // 支付宝账号 id
    private BigDecimal alipayMoney; // 支付宝金额
    private BigDecimal cashMoney; // 现金金额
    private String code; // 单号
    private String enterprise; // 企业 id
    @JSONField(name = "operatorId")
    private String operator; // 操作员
    private String operatorName; // 操作员名称
    /**
     * Stored independently of cashMoney, alipayMoney and wechatMoney. Any of them may be null
     * until set, so sum them only after null checks.
     */
    private BigDecimal receiptMoney; // 收款金额
    private String remark; // 备注
    @JSONField(name = "status")
    private Status status; // 状态
    @JSONField(name = "wechatAccountId")
    private String wechatAccount; // 微信账号 id
    private BigDecimal wechatMoney; // 微信金额

    public String getAccount() {
        return account;
    }

    /**
     * Returns the stored Date reference, so edits by the caller show up in this entity.
     */
    public Date getAccountsDate() {
        return accountsDate;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public BigDecimal getAlipayMoney() {
        return alipayMoney;
    }

    public BigDecimal getCashMoney() {
        return cashMoney;
    }

    public String getCode() {
        return code;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public String getRemark() {
        return remark;
    }

    public Status getStatus() {
        return status;
    }

    public String getWechatAccount() {
        return wechatAccount;
    }

    public BigDecimal getWechatMoney() {
        return wechatMoney;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountsDate(Date accountsDate) {
        this.accountsDate = accountsDate;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public void setAlipayMoney(BigDecimal alipayMoney) {
        this.alipayMoney = alipayMoney;
    }

    public void setCashMoney(BigDecimal cashMoney) {
        this.cashMoney = cashMoney;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setWechatAccount(String wechatAccount) {
        this.wechatAccount = wechatAccount;
    }

    public void setWechatMoney(BigDecimal wechatMoney) {
        this.wechatMoney = wechatMoney;
    }

    /**
     * Settlement states; the lowercase names are what name() yields and Enum.valueOf expects.
     */
    public static enum Status {
        created, finished;
    }

}
