/*
 * Stores a name with a rate, a sales objective and a rebate amount, through plain getters and
 * setters.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerBrandObjectiveVo implements Serializable{
	private BigDecimal rate;//费率
	private BigDecimal objective;//销售指标
	/**
	 * money is not derived as rate times objective: a rate of 0.02 on an objective of 100000
	 * leaves money null until setMoney is called.
	 */
	private BigDecimal money;//返利金额
	private String name;
	public BigDecimal getMoney() {
		return money;
	}
	public String getName() {
		return name;
	}
	public BigDecimal getObjective() {
		return objective;
	}
	public BigDecimal getRate() {
		return rate;
	}
	public void setMoney(BigDecimal money) {
		this.money = money;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
	
}
