/*
 * Adds a receivable balance to the inner pre-receipt entity; the value is stored as given and
 * stays null until set.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.biz.entity.InnerPreReceipt;

public final class InnerPreReceiptVo extends InnerPreReceipt {

	private BigDecimal receivableBalance;

	public BigDecimal getReceivableBalance() {
		return receivableBalance;
	}

	public void setReceivableBalance(BigDecimal receivableBalance) {
		this.receivableBalance = receivableBalance;
	}
}
