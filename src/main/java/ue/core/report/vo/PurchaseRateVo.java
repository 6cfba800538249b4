/*
 * A bean holding one brand row of a purchase target report: its name, purchase amount, target
 * total and rate, each set and read on its own. The rate is stored as given and is not derived
 * from the two amounts here.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 采购目标达成报表的一行(按品牌)
 */
public final class PurchaseRateVo implements Serializable {
	private String name;
	private BigDecimal purchaseMoney;
	private BigDecimal rate;
	private BigDecimal totalObjective;

	public String getName() {
		return name;
	}

	public BigDecimal getPurchaseMoney() {
		return purchaseMoney;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public BigDecimal getTotalObjective() {
		return totalObjective;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPurchaseMoney(BigDecimal purchaseMoney) {
		this.purchaseMoney = purchaseMoney;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public void setTotalObjective(BigDecimal totalObjective) {
		this.totalObjective = totalObjective;
	}
}
