/*
 * Read-only style carrier for one past sale of a product: order date, price source, unit price,
 * quantity, unit and amount, each with a plain getter and setter. It is Serializable so it can be
 * passed wherever Java serialization is used.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.OrderDtl;

/**
 * 商品历史价格：一条订单明细的下单日期、价格来源、售价、数量、单位和金额。
 */
public final class HistoryPriceVo implements Serializable {

	private Date orderDate;

	/**
	 * Uses OrderDtl's nested PriceSource type, so it takes the same values that order detail lines
	 * use.
	 */
	private OrderDtl.PriceSource priceSource;

	private BigDecimal salePrice;

	private BigDecimal saleQty;

	private String saleUnit;

	/**
	 * Stored as set; nothing here computes it from salePrice and saleQty, so it may differ from
	 * their product if the producer sets it that way.
	 */
	private BigDecimal money;

	public BigDecimal getMoney() {
		return money;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public OrderDtl.PriceSource getPriceSource() {
		return priceSource;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public BigDecimal getSaleQty() {
		return saleQty;
	}

	public String getSaleUnit() {
		return saleUnit;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public void setPriceSource(OrderDtl.PriceSource priceSource) {
		this.priceSource = priceSource;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}

	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}

	public void setSaleUnit(String saleUnit) {
		this.saleUnit = saleUnit;
	}
}
