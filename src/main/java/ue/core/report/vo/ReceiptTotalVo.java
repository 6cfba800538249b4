/*
 * Holds per-customer receipt totals for a period given by year and month strings, with seven money
 * figures covering fees, discounts, receipts, pre-receipts and receivables. Every value is set
 * independently, and the class computes no balance or sum. A figure such as preReceiptBalance
 * therefore keeps whatever the producer set, even after preReceiptMoney changes.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Unlike ReceiptTotalDayVo, it has no joined date getter: year and month stay two separate strings
 * that callers combine themselves, and either may be null.
 */
public class ReceiptTotalVo implements Serializable {
	private String customerId;
	private BigDecimal discountMoney;
	private BigDecimal feeMoney;
	private String month;
	private BigDecimal preReceiptBalance;
	/**
	 * preReceiptDiscount and discountMoney are separate fields, and nothing here links them or
	 * adds one into the other.
	 */
	private BigDecimal preReceiptDiscount;
	private BigDecimal preReceiptMoney;
	private BigDecimal receiptMoney;
	private BigDecimal receivableMoney;
	private String year;

	public String getCustomerId() {
		return customerId;
	}

	public BigDecimal getDiscountMoney() {
		return discountMoney;
	}

	public BigDecimal getFeeMoney() {
		return feeMoney;
	}

	public String getMonth() {
		return month;
	}

	public BigDecimal getPreReceiptBalance() {
		return preReceiptBalance;
	}

	public BigDecimal getPreReceiptDiscount() {
		return preReceiptDiscount;
	}

	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}

	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public String getYear() {
		return year;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setDiscountMoney(BigDecimal discountMoney) {
		this.discountMoney = discountMoney;
	}

	public void setFeeMoney(BigDecimal feeMoney) {
		this.feeMoney = feeMoney;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setPreReceiptBalance(BigDecimal preReceiptBalance) {
		this.preReceiptBalance = preReceiptBalance;
	}

	public void setPreReceiptDiscount(BigDecimal preReceiptDiscount) {
		this.preReceiptDiscount = preReceiptDiscount;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}

	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
