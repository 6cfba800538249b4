/*
 * Holds the two totals of a same-period comparison: the month's cumulative sales and the amount by
 * which they exceed the same period. Both are stored as given, and overSamePeriod is not computed
 * from anything here.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *@description 同期比对统计
 */

public final class ConcurrentComparisonCountVo implements Serializable {
	//当月累计销售
	private BigDecimal monthOrderMoney;
	//超出同期
	private BigDecimal overSamePeriod;
	
	public BigDecimal getMonthOrderMoney() {
		return monthOrderMoney;
	}
	public BigDecimal getOverSamePeriod() {
		return overSamePeriod;
	}
	public void setMonthOrderMoney(BigDecimal monthOrderMoney) {
		this.monthOrderMoney = monthOrderMoney;
	}
	public void setOverSamePeriod(BigDecimal overSamePeriod) {
		this.overSamePeriod = overSamePeriod;
	}	
}
