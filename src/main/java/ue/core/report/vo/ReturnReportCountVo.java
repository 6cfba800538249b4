/*
 * Groups the month's return figures (rate, money, appraised money and count) with the month's
 * order money as one serializable value. All values are set and read through plain accessors, and
 * nothing is computed here. Every getter returns null until its setter runs.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ReturnReportCountVo implements Serializable {
	/** 本月退货率 */
	private BigDecimal monthReturnRate;
	/** 本月退货金额 */
	private BigDecimal monthReturnMoney;
	/** 本月退货金额（评估） */
	private BigDecimal monthReturnMoneyAppraise;
	/** 本月退货单数 */
	private Integer monthReturnNum;
	/** 本月订单金额 */
	private BigDecimal monthOrderMoney;

	public BigDecimal getMonthOrderMoney() {
		return monthOrderMoney;
	}

	public BigDecimal getMonthReturnMoney() {
		return monthReturnMoney;
	}

	public BigDecimal getMonthReturnMoneyAppraise() {
		return monthReturnMoneyAppraise;
	}

	public Integer getMonthReturnNum() {
		return monthReturnNum;
	}

	/**
	 * The rate is stored as supplied and is not kept in step with monthReturnMoney or
	 * monthOrderMoney when those change.
	 */
	public BigDecimal getMonthReturnRate() {
		return monthReturnRate;
	}

	public void setMonthOrderMoney(BigDecimal monthOrderMoney) {
		this.monthOrderMoney = monthOrderMoney;
	}

	public void setMonthReturnMoney(BigDecimal monthReturnMoney) {
		this.monthReturnMoney = monthReturnMoney;
	}

	public void setMonthReturnMoneyAppraise(BigDecimal monthReturnMoneyAppraise) {
		this.monthReturnMoneyAppraise = monthReturnMoneyAppraise;
	}

	public void setMonthReturnNum(Integer monthReturnNum) {
		this.monthReturnNum = monthReturnNum;
	}

	public void setMonthReturnRate(BigDecimal monthReturnRate) {
		this.monthReturnRate = monthReturnRate;
	}

}
