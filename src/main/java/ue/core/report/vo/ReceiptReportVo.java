/*
 * Holds one row of a receipt report, pairing a customer (customerId and name) with an operator
 * (operatorId and operatorName), plus two money figures.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Final, with no equals or hashCode override, so rows compare by identity.
 */
public final class ReceiptReportVo implements Serializable {
	private String customerId;
	private String name;
	private String operatorId;
	private String operatorName;
	private BigDecimal receiptMoney;
	/**
	 * receiptProfit is stored independently of receiptMoney; the class derives neither from the
	 * other, and both stay null until set.
	 */
	private BigDecimal receiptProfit;

	public String getCustomerId() {
		return customerId;
	}

	public String getName() {
		return name;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}

	public BigDecimal getReceiptProfit() {
		return receiptProfit;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}

	public void setReceiptProfit(BigDecimal receiptProfit) {
		this.receiptProfit = receiptProfit;
	}
}
