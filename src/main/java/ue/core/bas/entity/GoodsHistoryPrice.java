/*
 * Records a price for one goods item and one customer within an enterprise, with goods and
 * customer held as plain strings. Its three BigDecimal prices, price, luPrice and midPrice, are
 * named in parallel with the base, lu and mid unit groups of Goods.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

public final class GoodsHistoryPrice extends SyncEntity {
	public final static String TABLE = "bas_goods_history_price";

	private static final long serialVersionUID = -9089605197805328384L;

	private String enterprise;

	private String customer;

	private String goods;

	/**
	 * A stored copy of the category name, not derived from the goods field, so it keeps whatever
	 * was set even if the category's name changes elsewhere.
	 */
	private String categoryName;

	private BigDecimal price;

	private BigDecimal luPrice;

	private BigDecimal midPrice;

	private String remark;


	public String getCategoryName() {
		return categoryName;
	}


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


	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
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
