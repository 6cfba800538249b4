/*
 * Holds an enterprise's standard price record for one goods item: base, lu and mid prices, a
 * retail price, the lu quantity and a sale mode, plus a copied category name. Compared with the
 * customer-specific price classes, it adds retailPrice, luQty and saleMode, and it has no logic
 * beyond its accessors.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

public class GoodsPrice extends SyncEntity {

	public enum SaleMode{
		//零件销售
		sparePartsSales,
		//整件销售
		entireSales,
		//散装销售
		bulkSales;
	}

	public static final String TABLE = "bas_goods_price";
	private static final long serialVersionUID = 5488994055613820928L;
	private String enterprise;
	private String goods;
	private String categoryName;
	private BigDecimal price;
	private BigDecimal luPrice;
	private BigDecimal midPrice;
	private BigDecimal retailPrice;
	/**
	 * A separate copy of the quantity, not read from Goods, so it can differ from the goods item's
	 * own luQty.
	 */
	private BigDecimal luQty;
	/**
	 * Its type is Goods.SaleMode, not the nested SaleMode above, so it accepts all four constants
	 * of Goods.SaleMode, including threeUnitSales.
	 */
	private Goods.SaleMode saleMode;
	private String remark;
    public String getCategoryName() {
		return categoryName;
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
	public BigDecimal getLuQty() {
		return luQty;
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
	public BigDecimal getRetailPrice() {
		return retailPrice;
	}
	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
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
	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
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
	public void setRetailPrice(BigDecimal retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}
}
