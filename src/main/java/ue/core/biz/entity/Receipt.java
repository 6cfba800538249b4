/*
 * Holds one sales receipt as a mutable bean on top of SyncEntity. It splits the money taken across
 * Alipay, WeChat Pay and bank account amounts, each with its own account id, and keeps discount,
 * fee, advance-payment and receivable amounts beside them. Fastjson maps the customer and the
 * three account fields to keys ending in Id, while operator keeps its own name. Accessors only
 * read or assign fields, so no amount is derived from the others and nothing checks that the parts
 * add up to receiptMoney.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 销售收款
 */
public class Receipt extends SyncEntity {

    /**
     * Java serialization matches this value when reading; changing it stops earlier serialized
     * Receipt objects from being read.
     */
    private static final long serialVersionUID = 3284741992123931648L;

    public static final String TABLE = "biz_receipt";

    /**
     * Two states; setStatus accepts either one, or null, without checking any transition.
     */
    public enum Status {
        created, finished
    }

    /**
     * payMode does not constrain which amount fields are filled: a payMode of cash with
     * alipayMoney set is stored unchanged.
     */
    public enum PayMode {
        cash, alipay, wechatpay, transfer, mix;//现金,支付宝,微信支付,转账,混合支付
    }

    // 收款单号
    private String code;
    // 类型
    private String type;
    // 收款时间
    private Date receiptDate;
    // 支付类型
    private PayMode payMode;
    // 客户对象
    @JSONField(name = "customerId")
    private String customer;
    // 收款金额
    private BigDecimal receiptMoney;
    // 支付宝支付金额
    private BigDecimal alipayMoney;
    // 支付宝收款账户
    @JSONField(name = "alipayAccountId")
    private String alipayAccount;
    // 微信支付金额
    private BigDecimal wechatPayMoney;
    // 微信收款账户
    @JSONField(name = "wechatPayAccountId")
    private String wechatPayAccount;
    // 记账金额
    private BigDecimal accountMoney;
    // 银行记账账户
    @JSONField(name = "accountId")
    private String account;
    // 优惠金额
    private BigDecimal discountMoney;
    // 使用预收款金额
    private BigDecimal preReceiptMoney;
    // 支付凭证
    private Integer receiptBills;
    // 费用，比如运费等其它费用
    private BigDecimal feeMoney;
    // 操作员
    private String operator;
    // 操作员
    private String operatorName;
    // 应收款
    private BigDecimal receivableMoney;
    // 部门
    private String department;
    // 备注
    private String remark;
    // 状态
    private Status status;
    // 所属企业
    private String enterprise;

    public String getAccount() {
        return account;
    }

    public BigDecimal getAccountMoney() {
        return accountMoney;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public BigDecimal getAlipayMoney() {
        return alipayMoney;
    }

    public String getCode() {
        return code;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDepartment() {
        return department;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    /**
     * Unlike Purchase and PreReceipt, operator has no JSONField here, so fastjson uses the plain
     * property name operator.
     */
    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public PayMode getPayMode() {
        return payMode;
    }

    /**
     * ReceiptPreReceipt rows hold per-advance amounts as currentPreReceiptMoney; nothing here
     * checks that they sum to this value.
     */
    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    /**
     * receiptBills is an Integer wrapper and may be null; unboxing it to int then throws
     * NullPointerException.
     */
    public Integer getReceiptBills() {
        return receiptBills;
    }

    /**
     * Returns the stored mutable Date, not a copy, so changes made to it reach this entity.
     */
    public Date getReceiptDate() {
        return receiptDate;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public String getRemark() {
        return remark;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * type is a free String, unlike the enum Purchase.Type, so any value is accepted.
     */
    public String getType() {
        return type;
    }

    public String getWechatPayAccount() {
        return wechatPayAccount;
    }

    /**
     * Compare BigDecimal amounts with compareTo, because 10.0 and 10.00 differ under equals.
     */
    public BigDecimal getWechatPayMoney() {
        return wechatPayMoney;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public void setAlipayMoney(BigDecimal alipayMoney) {
        this.alipayMoney = alipayMoney;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPayMode(PayMode payMode) {
        this.payMode = payMode;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public void setReceiptBills(Integer receiptBills) {
        this.receiptBills = receiptBills;
    }

    /**
     * Stores the caller's Date reference as given, so later changes to that object show through
     * getReceiptDate.
     */
    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWechatPayAccount(String wechatPayAccount) {
        this.wechatPayAccount = wechatPayAccount;
    }

    public void setWechatPayMoney(BigDecimal wechatPayMoney) {
        this.wechatPayMoney = wechatPayMoney;
    }

}
