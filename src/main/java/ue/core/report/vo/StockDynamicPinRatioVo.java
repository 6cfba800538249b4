/*
 * Carries one named entry holding a stock amount, a sale amount and a dynamicPinRatio value, each
 * a plain property that stays null until set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 动销比
 */
public final class StockDynamicPinRatioVo implements Serializable {
	private BigDecimal stockMoney;	// 库存额
	private BigDecimal saleMoney;	// 销售额
	private BigDecimal dynamicPinRatio;// 动销比
	private String name;		// 名称

	public BigDecimal getDynamicPinRatio() {
		return dynamicPinRatio;
	}

	public String getName() {
		return name;
	}

	public BigDecimal getSaleMoney() {
		return saleMoney;
	}

	public BigDecimal getStockMoney() {
		return stockMoney;
	}

	/**
	 * The ratio is not computed from stockMoney and saleMoney anywhere here; the getter returns
	 * only what this setter stored.
	 */
	public void setDynamicPinRatio(BigDecimal dynamicPinRatio) {
		this.dynamicPinRatio = dynamicPinRatio;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSaleMoney(BigDecimal saleMoney) {
		this.saleMoney = saleMoney;
	}

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}
}
