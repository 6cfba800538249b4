/*
 * Holds summary figures for a receipt report: four Integer counts and two BigDecimal money totals.
 * Each is set and read on its own, and none is derived from another.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ReceiptReportCountVo implements Serializable {
	/**
	 * Each Integer count reads as null until set, so code that adds counts or unboxes them into
	 * int must handle the unset case first.
	 */
	private Integer preReceiptNum;
	private Integer receiptCustmerNum;
	private Integer receiptNum;
	private BigDecimal preReceiptMoney;
	private BigDecimal totalReceiptMoney;
	private Integer visitCustomerNum;

	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}

	public Integer getPreReceiptNum() {
		return preReceiptNum;
	}

	public Integer getReceiptCustmerNum() {
		return receiptCustmerNum;
	}

	public Integer getReceiptNum() {
		return receiptNum;
	}

	public BigDecimal getTotalReceiptMoney() {
		return totalReceiptMoney;
	}

	public Integer getVisitCustomerNum() {
		return visitCustomerNum;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}

	public void setPreReceiptNum(Integer preReceiptNum) {
		this.preReceiptNum = preReceiptNum;
	}

	public void setReceiptCustmerNum(Integer receiptCustmerNum) {
		this.receiptCustmerNum = receiptCustmerNum;
	}

	public void setReceiptNum(Integer receiptNum) {
		this.receiptNum = receiptNum;
	}

	public void setTotalReceiptMoney(BigDecimal totalReceiptMoney) {
		this.totalReceiptMoney = totalReceiptMoney;
	}

	public void setVisitCustomerNum(Integer visitCustomerNum) {
		this.visitCustomerNum = visitCustomerNum;
	}
}
