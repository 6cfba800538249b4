package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 业务员对帐结算
 * 
 */
public final class HandOverPayAccounts extends BaseEntity {

	/* ==================================== serialVersionUID ==================================== */

	private static final long serialVersionUID = -102346552713273713L;

	/* ==================================== fields ==================================== */

	/** 所属企业 */
	private String enterprise;
	/** 业务员 */
	@JSONField(name = "salesmanId")
	private String salesman;
	/** 交帐ID */
	@JSONField(name = "handOverAccountsId")
	private String handOverAccounts;
	/** 账户ID */
	@JSONField(name = "payAccountId")
	private String payAccount;
	/** 购买商品金额 */
	private BigDecimal payMoney;
	/** 结算方式 */
	private String name;

	/* ==================================== getters and setters ==================================== */

	/**
	 * @return 所属企业
	 */
	public String getEnterprise() {
		return enterprise;
	}

	/**
	 * @return 交帐ID
	 */
	public String getHandOverAccounts() {
		// handOverAccounts, payAccount and salesman use the keys handOverAccountsId, payAccountId
		// and salesmanId in JSON. JSON payloads and Java code therefore name them differently.
		return handOverAccounts;
	}

	/**
	 * @return 结算方式
	 */
	public String getName() {
		// name is a plain String, unlike the PayMode enums in Fee and InnerFee, so any text,
		// including null, is accepted.
		return name;
	}

	/**
	 * @return 账户ID
	 */
	public String getPayAccount() {
		return payAccount;
	}

	/**
	 * @return 购买商品金额
	 */
	public BigDecimal getPayMoney() {
		return payMoney;
	}

	/**
	 * @return 业务员
	 */
	public String getSalesman() {
		return salesman;
	}

	/**
	 * @param enterprise
	 *            所属企业
	 */
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	/**
	 * @param handOverAccounts
	 *            交帐ID
	 */
	public void setHandOverAccounts(String handOverAccounts) {
		this.handOverAccounts = handOverAccounts;
	}

	/**
	 * @param name
	 *            结算方式
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param payAccount
	 *            账户ID
	 */
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	/**
	 * @param payMoney
	 *            购买商品金额
	 */
	public void setPayMoney(BigDecimal payMoney) {
		this.payMoney = payMoney;
	}

	/**
	 * @param salesman
	 *            业务员
	 */
	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}
}
