/*
 * Holds one point of a category growth series: a period label, a date, a receivable amount and a
 * quantity total, each stored and returned unchanged.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public final class CategoryAnalyseGrowUpVo implements Serializable {
	
	//时间段
	private String period;
	//日期
	private Date curDate;
	//应收金额
	private BigDecimal receivableMoney;
	//订货小单位数量
	private BigDecimal totalLuQty;
	
	/**
	 * Returns the stored java.util.Date itself. Date is mutable, so changing the returned object
	 * also changes this instance's date.
	 */
	public Date getCurDate() {
		return curDate;
	}
	public String getPeriod() {
		return period;
	}
	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}
	public BigDecimal getTotalLuQty() {
		return totalLuQty;
	}
	/**
	 * Keeps the reference it is given, so the caller's later edits to that Date show up here too.
	 */
	public void setCurDate(Date curDate) {
		this.curDate = curDate;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
	public void setTotalLuQty(BigDecimal totalLuQty) {
		this.totalLuQty = totalLuQty;
	}
}
