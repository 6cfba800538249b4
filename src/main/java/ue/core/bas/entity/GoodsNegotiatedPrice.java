/*
 * Holds a price agreed for one goods item and one customer within an enterprise, with the same
 * price, luPrice and midPrice fields as GoodsHistoryPrice but no category name.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * Unlike GoodsHistoryPrice, this class is not final, so it can be subclassed.
 */
public class GoodsNegotiatedPrice extends SyncEntity {
	public static final String TABLE = "bas_goods_negotiated_price";
	private static final long serialVersionUID = 8192138065510742016L;
	private String enterprise;
	private String goods;
	private String customer;
	/**
	 * All three prices are optional: nothing here requires luPrice or midPrice when price is set.
	 */
	private BigDecimal price;
	private BigDecimal luPrice;
	private BigDecimal midPrice;
	private String remark;


	public String getCustomer() {
		return customer;
	}
	public String getEnterprise() {
		return enterprise;
	}
	public String getGoods() {
		return goods;
	}
	public BigDecimal getLuPrice() {
		return luPrice;
	}
	public BigDecimal getMidPrice() {
		return midPrice;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getRemark() {
		return remark;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public void setLuPrice(BigDecimal luPrice) {
		this.luPrice = luPrice;
	}

	public void setMidPrice(BigDecimal midPrice) {
		this.midPrice = midPrice;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
