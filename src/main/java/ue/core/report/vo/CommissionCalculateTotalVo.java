/*
 * Holds one person's commission totals for a month: the month as a date and as separate year and
 * month strings, the calculated, adjusted and actual commission, and the person's name. Values are
 * stored and returned as given, so the actual amount is not worked out from the other two here.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

/**
 * Uses java.sql.Date for month, not java.util.Date, unlike the other report rows that carry dates.
 */
public final class CommissionCalculateTotalVo implements Serializable {
	//月份
	private Date month;
	// 年月份
	private String yeard;	
	// 月月份
	private String monthd;
	// 实际销售提成
	private BigDecimal actualCommission;
	// 销售提成调整
	private BigDecimal adjustCommission;
	// 提成计算
	private BigDecimal calculateCommission;
	// 提成人员名称
	private String employeeName;
	public BigDecimal getActualCommission() {
		return actualCommission;
	}
	public BigDecimal getAdjustCommission() {
		return adjustCommission;
	}
	public BigDecimal getCalculateCommission() {
		return calculateCommission;
	}
	public String getEmployeeName() {
		return employeeName;
	}
	/**
	 * The returned java.sql.Date is a mutable subclass of java.util.Date handed back by reference,
	 * so editing it changes this object.
	 */
	public Date getMonth() {
		return month;
	}
	/**
	 * yeard and monthd are separate strings and are not kept in step with month, so changing one
	 * leaves the others as they were.
	 */
	public String getMonthd() {
		return monthd;
	}
	public String getYeard() {
		return yeard;
	}
	public void setActualCommission(BigDecimal actualCommission) {
		this.actualCommission = actualCommission;
	}
	public void setAdjustCommission(BigDecimal adjustCommission) {
		this.adjustCommission = adjustCommission;
	}
	public void setCalculateCommission(BigDecimal calculateCommission) {
		this.calculateCommission = calculateCommission;
	}
	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}
	public void setMonth(Date month) {
		this.month = month;
	}	
	public void setMonthd(String monthd) {
		this.monthd = monthd;
	}	
	public void setYeard(String yeard) {
		this.yeard = yeard;
	}	
}
