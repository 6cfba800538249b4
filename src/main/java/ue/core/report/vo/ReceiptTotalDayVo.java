/*
 * Holds per-customer receipt totals for one day, with the date kept as separate year, month and
 * day strings beside the money figures and a receipt count. getReceiptDate is the only computed
 * value here. It joins the three date parts with hyphens on each call, so it always reflects the
 * current field values and has no field or setter of its own.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceiptTotalDayVo implements Serializable {
	private String customerId;
	private String dayd;
	private BigDecimal feeMoney;
	private String monthd;
	private BigDecimal preReceiptBalance;
	private BigDecimal preReceiptMoney;
	private BigDecimal receiptMoney;
	private Integer receiptNum;
	private BigDecimal receivableMoney;
	private String yeard;

	public String getCustomerId() {
		return customerId;
	}

	public String getDayd() {
		return dayd;
	}

	public BigDecimal getFeeMoney() {
		return feeMoney;
	}

	public String getMonthd() {
		return monthd;
	}

	public BigDecimal getPreReceiptBalance() {
		return preReceiptBalance;
	}

	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}

	/**
	 * The join does no padding or validation: with monthd set to "3" and dayd to "7", the month
	 * and day come out as -3-7, unpadded. Any part never set appears as the text null, so a fresh
	 * instance yields null-null-null.
	 */
	public String getReceiptDate() {
		return this.yeard + "-" + this.monthd + "-" + this.dayd;
	}

	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}

	public Integer getReceiptNum() {
		return receiptNum;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public String getYeard() {
		return yeard;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setDayd(String dayd) {
		this.dayd = dayd;
	}

	public void setFeeMoney(BigDecimal feeMoney) {
		this.feeMoney = feeMoney;
	}

	public void setMonthd(String monthd) {
		this.monthd = monthd;
	}

	public void setPreReceiptBalance(BigDecimal preReceiptBalance) {
		this.preReceiptBalance = preReceiptBalance;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}

	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}

	public void setReceiptNum(Integer receiptNum) {
		this.receiptNum = receiptNum;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public void setYeard(String yeard) {
		this.yeard = yeard;
	}
}
