/*
 * Extends the move line with goods details: category, brand, code, name, spec, three unit names
 * with two unit quantities, three property strings, a multi-unit flag, barcodes, an image URL and
 * an available period. Accessors store and return fields unchanged. getUnit and setUnit override
 * the inherited versions and use this class's own unit field, so calls through a MoveDtl reference
 * reach this field. Implementing Cloneable lets Object.clone copy instances instead of throwing
 * CloneNotSupportedException.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.biz.entity.MoveDtl;

public final class MoveDtlVo extends MoveDtl implements Cloneable {

	private String categoryName;

	private String brandName;

	private String goodsCode;

	private String goodsName;

	private String spec;

	private String unit;

	private String luUnit;

	private BigDecimal luQty;

	private String midUnit;

	private BigDecimal midQty;

	/**
	 * Three free-form property strings, stored as given without checks.
	 */
	private String property1;

	private String property2;

	private String property3;

	/**
	 * Boxed Boolean with three states: true, false, and null when never set; unboxing null into a
	 * boolean throws NullPointerException.
	 */
	private Boolean enableMultiUnit;

	private String goodsBarcode;

	/**
	 * A BigDecimal rather than an integer, so fractional values are kept as given.
	 */
	private BigDecimal availablePeriod;

	private String headerImageUrl;

	private String luBarcode;

	private String midBarcode;

	public BigDecimal getAvailablePeriod() {
		return availablePeriod;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Boolean getEnableMultiUnit() {
		return enableMultiUnit;
	}

	public String getGoodsBarcode() {
		return goodsBarcode;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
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

	public String getProperty1() {
		return property1;
	}

	public String getProperty2() {
		return property2;
	}

	public String getProperty3() {
		return property3;
	}

	public String getSpec() {
		return spec;
	}

	/**
	 * Overrides the inherited getter and returns the value last passed to setUnit here, or null.
	 */
	@Override
	public String getUnit() {
		return unit;
	}

	public void setAvailablePeriod(BigDecimal availablePeriod) {
		this.availablePeriod = availablePeriod;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setEnableMultiUnit(Boolean enableMultiUnit) {
		this.enableMultiUnit = enableMultiUnit;
	}

	public void setGoodsBarcode(String goodsBarcode) {
		this.goodsBarcode = goodsBarcode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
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

	public void setProperty1(String property1) {
		this.property1 = property1;
	}

	public void setProperty2(String property2) {
		this.property2 = property2;
	}

	public void setProperty3(String property3) {
		this.property3 = property3;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * Writes only this class's field, which keeps getUnit and setUnit paired.
	 */
	@Override
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
