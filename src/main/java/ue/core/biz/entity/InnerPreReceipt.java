package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 内部预收款
 * 
 */
public class InnerPreReceipt extends BaseEntity {

	/**
	 * Any Status, or null, can be set in any order. Renaming a constant changes name() and what
	 * valueOf() accepts.
	 */
	public enum Status {
		created, finished;
	}

	public enum ReceiptMode {
		/**
		 * One constant per channel, but alipayMoney and wechatPayMoney are separate fields that
		 * nothing here ties to receiptMode. Setting cash leaves a nonzero alipayMoney in place.
		 */
		cash, alipay, wechatpay, transfer;
	}

	public enum Type {
		/**
		 * These constants only label the record. They hold no link to a HandOverAccounts or any
		 * other entity.
		 */
		handOverAccounts, deliveryAccounts, other;
	}

	/* ==================================== serialVersionUID ==================================== */

	private static final long serialVersionUID = 332849136477676183L;

	/* ==================================== statics ==================================== */

	public static final String TABLE = "biz_inner_pre_receipt";

	/* ==================================== fields ==================================== */

	/** 对应帐号 */
	@JSONField(name = "accountId")
	private String account;
	/** 所属企业 */
	private String enterprise;
	/** 业务员 */
	@JSONField(name = "salesmanId")
	private String salesman;
	/** 经手人 */
	@JSONField(name = "operatorId")
	private String operator;
	/** 内部预收款日期 */
	private Date innerPreReceiptDate;
	/** 内部预收款编号 */
	private String code;
	/** 收款方式 */
	private ReceiptMode receiptMode;
	/** 内部预收款总金额 */
	private BigDecimal innerPreReceiptMoney;
	/** 微信收款 */
	private BigDecimal wechatPayMoney;
	/** 支付宝 */
	private BigDecimal alipayMoney;
	/** 对应帐户金额 */
	private BigDecimal accountMoney;
	/** 余额 */
	private BigDecimal balance;
	/** 状态 created-已创建;  finished-已完成; */
	@JSONField(name = "status")
	private Status status;
	/** 备注 */
	private String remark;
	/** 内部预收款类型 : 	handOverAccounts-交帐;   deliveryAccounts-交货;    other-其它;*/
	private Type type;
	/** 对应帐号名字 */
	private String accountName;
	/** 业务员名字 */
	private String salesmanName;
	/** 经手人名字 */
	private String operatorName;

	/* ==================================== getters and setters ==================================== */

	/** 对应帐号
	 * @return account
	 */
	public String getAccount() {
		return account;
	}

	/** 对应帐户金额
	 * @return accountMoney
	 */
	public BigDecimal getAccountMoney() {
		return accountMoney;
	}

	/** 对应帐号名字
	 * @return accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/** 支付宝
	 * @return alipayMoney
	 */
	public BigDecimal getAlipayMoney() {
		return alipayMoney;
	}

	/** 余额
	 * @return balance
	 */
	public BigDecimal getBalance() {
		return balance;
	}

	/** 内部预收款编号
	 * @return code
	 */
	public String getCode() {
		return code;
	}

	/** 所属企业
	 * @return enterprise
	 */
	public String getEnterprise() {
		return enterprise;
	}

	/** 内部预收款日期
	 * @return innerPreReceiptDate
	 */
	public Date getInnerPreReceiptDate() {
		// The same mutable Date instance is returned, so changing it from outside changes this
		// record.
		return innerPreReceiptDate;
	}

	/** 内部预收款总金额
	 * @return innerPreReceiptMoney
	 */
	public BigDecimal getInnerPreReceiptMoney() {
		// Not computed from the channel amounts. When checking a sum, use compareTo: 10.00 plus
		// 20.0 gives 30.00, which equals() does not match to 30 but compareTo() returns 0.
		return innerPreReceiptMoney;
	}

	/** 经手人
	 * @return operator
	 */
	public String getOperator() {
		// operator is read and written in JSON as operatorId, salesman as salesmanId and account
		// as accountId. The matching name fields are set separately and are not derived from
		// these.
		return operator;
	}

	/** 经手人名字
	 * @return operatorName
	 */
	public String getOperatorName() {
		return operatorName;
	}

	/** 收款方式
	 * @return receiptMode
	 */
	public ReceiptMode getReceiptMode() {
		return receiptMode;
	}

	/** 备注
	 * @return remark
	 */
	public String getRemark() {
		return remark;
	}

	/** 业务员
	 * @return salesman
	 */
	public String getSalesman() {
		return salesman;
	}

	/** 业务员名字
	 * @return salesmanName
	 */
	public String getSalesmanName() {
		return salesmanName;
	}

	/** 状态  created-已创建;  finished-已完成;
	 * @return status
	 */
	public Status getStatus() {
		return status;
	}

	/** 内部预收款类型 : 	handOverAccounts-交帐;   deliveryAccounts-交货;    other-其它;
	 * @return type
	 */
	public Type getType() {
		return type;
	}

	/** 微信收款
	 * @return wechatPayMoney
	 */
	public BigDecimal getWechatPayMoney() {
		return wechatPayMoney;
	}

	/** 对应帐号
	 * @param account
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/** 对应帐户金额
	 * @param accountMoney
	 */
	public void setAccountMoney(BigDecimal accountMoney) {
		this.accountMoney = accountMoney;
	}

	/** 对应帐号名字
	 * @param accountName
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/** 支付宝
	 * @param alipayMoney
	 */
	public void setAlipayMoney(BigDecimal alipayMoney) {
		this.alipayMoney = alipayMoney;
	}

	/** 余额
	 * @param balance
	 */
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	/** 内部预收款编号
	 * @param code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/** 所属企业
	 * @param enterprise
	 */
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	/** 内部预收款日期
	 * @param innerPreReceiptDate
	 */
	public void setInnerPreReceiptDate(Date innerPreReceiptDate) {
		this.innerPreReceiptDate = innerPreReceiptDate;
	}

	/** 内部预收款总金额
	 * @param innerPreReceiptMoney
	 */
	public void setInnerPreReceiptMoney(BigDecimal innerPreReceiptMoney) {
		this.innerPreReceiptMoney = innerPreReceiptMoney;
	}

	/** 经手人
	 * @param operator
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/** 经手人名字
	 * @param operatorName
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/** 收款方式
	 * @param receiptMode
	 */
	public void setReceiptMode(ReceiptMode receiptMode) {
		this.receiptMode = receiptMode;
	}

	/** 备注
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** 业务员
	 * @param salesman
	 */
	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}

	/** 业务员名字
	 * @param salesmanName
	 */
	public void setSalesmanName(String salesmanName) {
		this.salesmanName = salesmanName;
	}

	/** 状态  created-已创建;  finished-已完成;
	 * @param status
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/** 内部预收款类型 : 	handOverAccounts-交帐;   deliveryAccounts-交货;    other-其它;
	 * @param type
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/** 微信收款
	 * @param wechatPayMoney
	 */
	public void setWechatPayMoney(BigDecimal wechatPayMoney) {
		this.wechatPayMoney = wechatPayMoney;
	}
}
