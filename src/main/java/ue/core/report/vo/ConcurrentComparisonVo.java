/*
 * Holds one category row of a same-period comparison: this month's and last year's cumulative
 * receivable amounts, the category name and the excess over the same period.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *@description 某月份同期比对去年同期,去年同月当月累计销售
 */
public final class ConcurrentComparisonVo implements Serializable {
	//当月累计销售
	private BigDecimal creceivableMoney;
	//去年同期累计销售
	private BigDecimal lreceivableMoney;
	//品类名称
	private String name;
	//超出同期
	private BigDecimal overSamePeriod;
	
	public BigDecimal getCreceivableMoney() {
		return creceivableMoney;
	}
	public BigDecimal getLreceivableMoney() {
		return lreceivableMoney;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returned exactly as set. Nothing here subtracts lreceivableMoney from creceivableMoney, so a
	 * caller that changes either amount must also reset this value.
	 */
	public BigDecimal getOverSamePeriod() {
		return overSamePeriod;
	}
	public void setCreceivableMoney(BigDecimal creceivableMoney) {
		this.creceivableMoney = creceivableMoney;
	}
	public void setLreceivableMoney(BigDecimal lreceivableMoney) {
		this.lreceivableMoney = lreceivableMoney;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOverSamePeriod(BigDecimal overSamePeriod) {
		this.overSamePeriod = overSamePeriod;
	}	
}
