/*
 * Holds a completion total as three plain properties: rate, objective and receivableMoney. No
 * method derives rate from the other two, so a caller reads back exactly the value it set, or null
 * if none was set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 完成率
 */
public final class TargetCompletionCountVo implements Serializable {
	private BigDecimal rate;	// 完成率
	private BigDecimal objective;	// 目标
	private BigDecimal receivableMoney;	// 收款金额

	public BigDecimal getObjective() {
		return objective;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
}
