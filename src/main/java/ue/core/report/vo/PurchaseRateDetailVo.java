/*
 * Holds one row of purchase figures for a period labelled by the monthd string, with an amount, an
 * objective and two rates, all stored exactly as given.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PurchaseRateDetailVo implements Serializable {
	private BigDecimal monthRate;
	private String monthd;
	private BigDecimal objective;
	private BigDecimal purchaseMoney;
	/**
	 * rate and monthRate are not computed here from purchaseMoney and objective. Both are set
	 * directly, so they stay null, or out of step with the amounts, if their setters are skipped
	 * after the amounts change.
	 */
	private BigDecimal rate;

	public BigDecimal getMonthRate() {
		return monthRate;
	}

	public String getMonthd() {
		return monthd;
	}

	public BigDecimal getObjective() {
		return objective;
	}

	public BigDecimal getPurchaseMoney() {
		return purchaseMoney;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setMonthRate(BigDecimal monthRate) {
		this.monthRate = monthRate;
	}

	public void setMonthd(String monthd) {
		this.monthd = monthd;
	}

	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}

	public void setPurchaseMoney(BigDecimal purchaseMoney) {
		this.purchaseMoney = purchaseMoney;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
}
