/*
 * Holds summary counts and a money total for an overdue-account report, read and written only
 * through plain accessors with no derived values.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class OverdueAccountReportCountVo implements Serializable {
	/**
	 * These are Integer rather than int, so an unset count reads as null, not 0, and unboxing it
	 * into an int before its setter is called throws NullPointerException.
	 */
	private Integer operatorNum;
	private Integer totalOverdueBills;
	private BigDecimal totalOverdueMoney;

	public Integer getOperatorNum() {
		return operatorNum;
	}

	public Integer getTotalOverdueBills() {
		return totalOverdueBills;
	}

	public BigDecimal getTotalOverdueMoney() {
		return totalOverdueMoney;
	}

	public void setOperatorNum(Integer operatorNum) {
		this.operatorNum = operatorNum;
	}

	public void setTotalOverdueBills(Integer totalOverdueBills) {
		this.totalOverdueBills = totalOverdueBills;
	}

	public void setTotalOverdueMoney(BigDecimal totalOverdueMoney) {
		this.totalOverdueMoney = totalOverdueMoney;
	}
}
