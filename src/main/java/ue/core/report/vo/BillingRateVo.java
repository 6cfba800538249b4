/*
 * Holds one billing-rate row for an entity named by id and name, with the same counts, rate and
 * receivable amount as the overall tally; accessors only read or write fields.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 开单率统计
 * @category 报表
 */
public final class BillingRateVo implements Serializable {
	
	private String id;
	
	private String name;
	
	/**
	 * Boxed Integer, so it reads null, not zero, until set.
	 */
	private Integer visitCustomerNum;
	
	private Integer orderCustomerNum;
	
	/**
	 * Kept independent of the counts and not recalculated when either count is set.
	 */
	private BigDecimal rate;
	
	private BigDecimal receivableMoney;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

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

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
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
