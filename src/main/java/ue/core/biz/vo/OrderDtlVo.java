/*
 * Extends the order line with profit, goods details and unit-level order quantities, plus an
 * optional nested gift line of the same type. Each accessor stores and returns its field
 * unchanged, so profit and quantities hold whatever the caller set, and nothing is derived here.
 * getUnit and setUnit override the inherited versions and use this class's own unit field.
 * Implementing Cloneable lets Object.clone copy instances instead of throwing
 * CloneNotSupportedException.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderDtl;

public final class OrderDtlVo extends OrderDtl implements Cloneable {

	/**
	 * Stored as set and not computed from prices in this class; it is null until setProfit runs.
	 */
	private BigDecimal profit;

	/**
	 * Holds another OrderDtlVo, so lines can nest and a gift may itself have a gift; a shallow
	 * Object.clone copies only this reference, so a clone and its source share one gift object.
	 */
	private OrderDtlVo gift;
	
	private String categoryName;
	
	private String brandName;
	
	/**
	 * code and goodsCode are separate fields, and no link is kept between them.
	 */
	private String code;
	
	private String goodsName;
	
	private String spec;
	
	private String unit;
	
	private String luUnit;
	
	private BigDecimal luQty;
	
	private String midUnit;
	
	private BigDecimal midQty;
	
	/**
	 * Retail price as set; nothing here compares it with other prices.
	 */
	private BigDecimal retailPrice;
	
	private String property1;
	
	private String property2;
	
	private String property3;
	
	private Boolean enableMultiUnit;
	
	private String goodsCode;
	
	private BigDecimal availablePeriod;
	
	/**
	 * orderQty, midOrderQty and luOrderQty are three independent values; none is derived from
	 * another or from midQty and luQty.
	 */
	private BigDecimal orderQty;
	
	private BigDecimal midOrderQty;
	
	private BigDecimal luOrderQty;
	
	/**
	 * Primitive boolean, so it is false until setIsNew(true) runs, unlike the boxed Boolean
	 * fields, which start null.
	 */
	private boolean isNew;
	
	private String barcode;
	
	private String headerImageUrl;
	
	private String luBarcode;
	
	private String midBarcode;
	
	private Goods.SaleMode saleMode;
	
	/**
	 * Boxed Boolean with three states; null means it was never set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Boolean hasStockDtl;

	public BigDecimal getAvailablePeriod() {
		return availablePeriod;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCode() {
		return code;
	}

	public Boolean getEnableMultiUnit() {
		return enableMultiUnit;
	}

	public OrderDtlVo getGift() {
		return gift;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public Boolean getHasStockDtl() {
		return hasStockDtl;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public String getLuBarcode() {
		return luBarcode;
	}
	
	public BigDecimal getLuOrderQty() {
		return luOrderQty;
	}

	public BigDecimal getLuQty() {
		return luQty;
	}

	public String getLuUnit() {
		return luUnit;
	}

	public String getMidBarcode() {
		return midBarcode;
	}

	public BigDecimal getMidOrderQty() {
		return midOrderQty;
	}

	public BigDecimal getMidQty() {
		return midQty;
	}

	public String getMidUnit() {
		return midUnit;
	}

	public BigDecimal getOrderQty() {
		return orderQty;
	}

	public BigDecimal getProfit() {
		return profit;
	}

	public String getProperty1() {
		return property1;
	}

	public String getProperty2() {
		return property2;
	}

	public String getProperty3() {
		return property3;
	}

	public BigDecimal getRetailPrice() {
		return retailPrice;
	}

	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}

	public String getSpec() {
		return spec;
	}

	/**
	 * Overrides the inherited getter to return this class's own unit field.
	 */
	@Override
	public String getUnit() {
		return unit;
	}
	
	/**
	 * Getter for the primitive isNew field; the matching setter is named setIsNew.
	 */
	public boolean isNew() {
		return isNew;
	}

	public void setAvailablePeriod(BigDecimal availablePeriod) {
		this.availablePeriod = availablePeriod;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEnableMultiUnit(Boolean enableMultiUnit) {
		this.enableMultiUnit = enableMultiUnit;
	}

	public void setGift(OrderDtlVo gift) {
		this.gift = gift;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setHasStockDtl(Boolean hasStockDtl) {
		this.hasStockDtl = hasStockDtl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setLuBarcode(String luBarcode) {
		this.luBarcode = luBarcode;
	}

	public void setLuOrderQty(BigDecimal luOrderQty) {
		this.luOrderQty = luOrderQty;
	}

	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}

	public void setLuUnit(String luUnit) {
		this.luUnit = luUnit;
	}

	public void setMidBarcode(String midBarcode) {
		this.midBarcode = midBarcode;
	}

	public void setMidOrderQty(BigDecimal midOrderQty) {
		this.midOrderQty = midOrderQty;
	}

	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}

	public void setMidUnit(String midUnit) {
		this.midUnit = midUnit;
	}

	public void setOrderQty(BigDecimal orderQty) {
		this.orderQty = orderQty;
	}

	public void setProfit(BigDecimal profit) {
		this.profit = profit;
	}

	public void setProperty1(String property1) {
		this.property1 = property1;
	}

	public void setProperty2(String property2) {
		this.property2 = property2;
	}

	public void setProperty3(String property3) {
		this.property3 = property3;
	}

	public void setRetailPrice(BigDecimal retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * Writes only this class's unit field, the one that getUnit reads.
	 */
	@Override
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
