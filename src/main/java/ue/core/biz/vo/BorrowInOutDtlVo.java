/*
 * Extends the borrow in/out line with goods details held as plain fields. There are two parallel
 * groups: unprefixed fields such as barcode, spec, unit, midUnit, luUnit, saleMode and the unit
 * quantities, and goods-prefixed ones such as goodsBarcode, goodsSpec, goodsUnit and
 * goodsSaleMode. Neither group reads or writes the other, so a caller that fills one group leaves
 * the other null. getUnit and setUnit override the inherited versions and use this class's own
 * unit field. Implementing Cloneable lets Object.clone copy instances instead of throwing
 * CloneNotSupportedException.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.BorrowInOutDtl;

public final class BorrowInOutDtlVo extends BorrowInOutDtl implements Cloneable {

	private String barcode;

	private String brandName;

	private String categoryName;

	private String code;

	/**
	 * Boxed Boolean, so it is null when never set, and unboxing it to boolean in that state throws
	 * NullPointerException.
	 */
	private Boolean enableMultiUnit;

	private String headerImageUrl;
	
	/**
	 * getInDate returns the stored Date object itself, not a copy, so a change made through the
	 * returned reference changes this object too.
	 */
	private Date inDate;

	private String luBarcode;

	/**
	 * luQty and midQty pair with luUnit and midUnit by name only; no code here ties their values
	 * together.
	 */
	private BigDecimal luQty;

	private String luUnit;

	private String midBarcode;

	private BigDecimal midQty;

	private String midUnit;
	
	/**
	 * Three free-form property strings, stored without checks.
	 */
	private String property1;
	
	private String property2;
	
	private String property3;

	private BigDecimal retailPrice;

	/**
	 * Distinct from goodsSaleMode below; both use the SaleMode enum declared on Goods and are set
	 * separately.
	 */
	private Goods.SaleMode saleMode;

	private String spec;

	private String unit;
	
	/**
	 * A BigDecimal, so fractional periods are kept at the scale given.
	 */
	private BigDecimal availablePeriod;
	
	private String goodsCategory;
	
	private String goodsBarcode;
	
	/**
	 * Goods-prefixed copies of sale mode, spec and units; setting these does not touch saleMode,
	 * spec, unit, midUnit or luUnit above.
	 */
	private Goods.SaleMode goodsSaleMode;
	
	private String goodsSpec;
	
	private String goodsUnit;
	
	private String goodsMidUnit;
	
	private String goodsLuUnit;
	
	/**
	 * goodsMidQty and goodsLuQty are separate from midQty and luQty and stay null until their own
	 * setters run.
	 */
	private BigDecimal goodsMidQty;
	
	private BigDecimal goodsLuQty;
	
	/**
	 * Cost price is kept next to retailPrice above; neither is computed in this class.
	 */
	private BigDecimal goodsCostPrice;
	
	private String goodsName;
	
	private String goodsCode;
	
	/**
	 * Extra quantity stored as given; no relation to the other quantities is enforced.
	 */
	private BigDecimal otherQty;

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

	public String getGoodsBarcode() {
		return goodsBarcode;
	}

	public String getGoodsCategory() {
		return goodsCategory;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public BigDecimal getGoodsCostPrice() {
		return goodsCostPrice;
	}

	public BigDecimal getGoodsLuQty() {
		return goodsLuQty;
	}

	public String getGoodsLuUnit() {
		return goodsLuUnit;
	}

	public BigDecimal getGoodsMidQty() {
		return goodsMidQty;
	}

	public String getGoodsMidUnit() {
		return goodsMidUnit;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public Goods.SaleMode getGoodsSaleMode() {
		return goodsSaleMode;
	}

	public String getGoodsSpec() {
		return goodsSpec;
	}

	public String getGoodsUnit() {
		return goodsUnit;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public Date getInDate() {
		return inDate;
	}

	public String getLuBarcode() {
		return luBarcode;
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

	public BigDecimal getMidQty() {
		return midQty;
	}

	public String getMidUnit() {
		return midUnit;
	}

	public BigDecimal getOtherQty() {
		return otherQty;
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
	 * Overrides the inherited getter with this class's own unit field, so calls through a
	 * BorrowInOutDtl reference also get this value.
	 */
	@Override
	public String getUnit() {
		return unit;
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

	public void setGoodsBarcode(String goodsBarcode) {
		this.goodsBarcode = goodsBarcode;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsCostPrice(BigDecimal goodsCostPrice) {
		this.goodsCostPrice = goodsCostPrice;
	}

	public void setGoodsLuQty(BigDecimal goodsLuQty) {
		this.goodsLuQty = goodsLuQty;
	}

	public void setGoodsLuUnit(String goodsLuUnit) {
		this.goodsLuUnit = goodsLuUnit;
	}

	public void setGoodsMidQty(BigDecimal goodsMidQty) {
		this.goodsMidQty = goodsMidQty;
	}

	public void setGoodsMidUnit(String goodsMidUnit) {
		this.goodsMidUnit = goodsMidUnit;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsSaleMode(Goods.SaleMode goodsSaleMode) {
		this.goodsSaleMode = goodsSaleMode;
	}

	public void setGoodsSpec(String goodsSpec) {
		this.goodsSpec = goodsSpec;
	}

	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public void setInDate(Date inDate) {
		this.inDate = inDate;
	}

	public void setLuBarcode(String luBarcode) {
		this.luBarcode = luBarcode;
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

	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}

	public void setMidUnit(String midUnit) {
		this.midUnit = midUnit;
	}

	public void setOtherQty(BigDecimal otherQty) {
		this.otherQty = otherQty;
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
	 * Writes the same field that getUnit reads, which keeps the overridden pair consistent.
	 */
	@Override
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
