/*
 * Carries one overall billing-rate tally: the visited and ordering customer counts, a rate and a
 * receivable amount. Each accessor reads or writes one field, with no default, check or
 * calculation.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 开单率统计
 * @category 报表
 */
public final class BillingRateCountVo implements Serializable {
	
	private Integer visitCustomerNum;
	
	private Integer orderCustomerNum;
	
	/**
	 * Stored as given; nothing here derives it from the two counts, so code that changes a count
	 * must set this too.
	 */
	private BigDecimal rate;
	
	private BigDecimal receivableMoney;

	public Integer getOrderCustomerNum() {
		return orderCustomerNum;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public Integer getVisitCustomerNum() {
		return visitCustomerNum;
	}

	public void setOrderCustomerNum(Integer orderCustomerNum) {
		this.orderCustomerNum = orderCustomerNum;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public void setVisitCustomerNum(Integer visitCustomerNum) {
		this.visitCustomerNum = visitCustomerNum;
	}

}
