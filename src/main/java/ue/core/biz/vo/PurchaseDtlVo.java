/*
 * Pairs one purchase line with goods values for display: name, code, unit, spec, barcodes, brand,
 * category, image, available period, free properties, multi-unit quantities and units, retail
 * price and sale mode. It adds no logic. Each setter writes one private field and the matching
 * getter returns it unchanged, so unset values stay null.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.PurchaseDtl;

/**
 * Final, and not declared Serializable here as OrderPlacingGoodsDtlVo is; whether instances
 * serialize depends on PurchaseDtl.
 */
public final class PurchaseDtlVo extends PurchaseDtl {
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

	/**
	 * A Boolean, so it may be null when unset; callers unboxing it to boolean then get
	 * NullPointerException.
	 */
	public Boolean getEnableMultiUnit() {
		return enableMultiUnit;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public String getGoodsLuUnit() {
		return goodsLuUnit;
	}

	public String getGoodsMidUnit() {
		return goodsMidUnit;
	}

	public String getGoodsName() {
		return goodsName;
	}

	/**
	 * Property names here are goodsSaleMode, goodsLuUnit and goodsMidUnit, where
	 * OrderPlacingGoodsDtlVo uses saleMode, luUnit and midUnit, so code that fills either class by
	 * bean property name must use that class's own names.
	 */
	public Goods.SaleMode getGoodsSaleMode() {
		return goodsSaleMode;
	}

	public String getGoodsUnit() {
		return goodsUnit;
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

	public String getMidBarcode() {
		return midBarcode;
	}

	public BigDecimal getMidQty() {
		return midQty;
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

	public String getSpec() {
		return spec;
	}

	/**
	 * Setters whose parameters are named goodsAvailablePeriod, goodsLuBarcode, goodsLuQty,
	 * goodsMidQty and goodsSpec still write availablePeriod, luBarcode, luQty, midQty and spec.
	 */
	public void setAvailablePeriod(BigDecimal goodsAvailablePeriod) {
		this.availablePeriod = goodsAvailablePeriod;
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

	public void setEnableMultiUnit(Boolean enableMultiUnit) {
		this.enableMultiUnit = enableMultiUnit;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsLuUnit(String goodsLuUnit) {
		this.goodsLuUnit = goodsLuUnit;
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

	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public void setLuBarcode(String goodsLuBarcode) {
		this.luBarcode = goodsLuBarcode;
	}

	public void setLuQty(BigDecimal goodsLuQty) {
		this.luQty = goodsLuQty;
	}

	public void setMidBarcode(String midBarcode) {
		this.midBarcode = midBarcode;
	}

	public void setMidQty(BigDecimal goodsMidQty) {
		this.midQty = goodsMidQty;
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

	public void setSpec(String goodsSpec) {
		this.spec = goodsSpec;
	}

	private String goodsName;
	private String goodsCode;
	private String goodsUnit;
	private String spec;
	private String barcode;
	private String brandName;
	private String categoryName;
	private String headerImageUrl;
	private BigDecimal availablePeriod;
	private String property1;
	private String property2;
	private String property3;
	private Boolean enableMultiUnit;

	/**
	 * luQty and midQty are stored apart from goodsLuUnit and goodsMidUnit; nothing here checks
	 * them against each other or against goodsUnit.
	 */
	private BigDecimal luQty;
	private String luBarcode;
	private BigDecimal midQty;
	private String midBarcode;
	private BigDecimal retailPrice;
	private Goods.SaleMode goodsSaleMode;
	private String goodsLuUnit;
	private String goodsMidUnit;
}
