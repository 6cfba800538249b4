/*
 * Carries one named entry of a stock share report: a stock quantity with its rate and money, luQty
 * and midQty with their unit names, the base unit and the goods' sale mode. All members are plain
 * getters and setters with no arithmetic. Nothing here converts between the three quantities or
 * keeps stockRate consistent with other rows, and fields are null until set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class StockProportionVo implements Serializable {
	private BigDecimal stockQty;	// 库存量
	private BigDecimal stockRate;	// 比例
	private BigDecimal stockMoney;	// 金额
	private BigDecimal luQty;	// 路数量
	private String luUnit;		// 路单位
	private BigDecimal midQty;	// 中箱数量
	private String midUnit;		// 中箱单位
	private String name;	// 名称
	private Goods.SaleMode saleMode;	// 销售模式
	private String unit;	// 单位

	public BigDecimal getLuQty() {
		return luQty;
	}

	public String getLuUnit() {
		return luUnit;
	}

	public BigDecimal getMidQty() {
		return midQty;
	}

	public String getMidUnit() {
		return midUnit;
	}

	public String getName() {
		return name;
	}

	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}

	public BigDecimal getStockMoney() {
		return stockMoney;
	}

	public BigDecimal getStockQty() {
		return stockQty;
	}

	public BigDecimal getStockRate() {
		return stockRate;
	}

	public String getUnit() {
		return unit;
	}

	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}

	public void setLuUnit(String luUnit) {
		this.luUnit = luUnit;
	}

	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}

	public void setMidUnit(String midUnit) {
		this.midUnit = midUnit;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The sale mode is stored as passed, null included; no other field here changes according to
	 * it.
	 */
	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
	}

	public void setStockRate(BigDecimal stockRate) {
		this.stockRate = stockRate;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
