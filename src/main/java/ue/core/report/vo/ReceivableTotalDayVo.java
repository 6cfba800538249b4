/*
 * Holds per-customer sales and receivable totals for one day, with an order count and the date
 * split into year, month and day strings; getOrderDate is the only computed value.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceivableTotalDayVo implements Serializable {
	private String customerId;
	private String dayd;
	private String monthd;
	private Integer orderNum;
	private BigDecimal receivableMoney;
	private BigDecimal saleMoney;
	private String yeard;

	public String getCustomerId() {
		return customerId;
	}

	public String getDayd() {
		return dayd;
	}

	public String getMonthd() {
		return monthd;
	}

	/**
	 * Joins yeard, monthd and dayd with hyphens on each call, without padding or checks. If only
	 * yeard is set, the result ends in -null-null, and a fresh instance gives null-null-null.
	 */
	public String getOrderDate() {
		return this.yeard + "-" + this.monthd + "-" + this.dayd;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public BigDecimal getSaleMoney() {
		return saleMoney;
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

	public void setMonthd(String monthd) {
		this.monthd = monthd;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public void setSaleMoney(BigDecimal saleMoney) {
		this.saleMoney = saleMoney;
	}

	public void setYeard(String yeard) {
		this.yeard = yeard;
	}
}
