/*
 * Bundles one goods line of an order placing with goods values such as name, code, units,
 * barcodes, brand, category, image, sale mode and three free properties, so a single object
 * carries both the line and what is shown with it. It adds no behaviour of its own. Each setter
 * writes one private field and the matching getter hands it back unchanged, with no validation,
 * defaults or derived values. Every added field is null until some caller fills it.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderPlacingGoodsDtl;

/**
 * Final, so none of these accessors can be overridden; Serializable lets the fields declared here
 * pass through Java serialization.
 */
public final class OrderPlacingGoodsDtlVo extends OrderPlacingGoodsDtl implements Serializable {
	public String getGoodsName() {
		return goodsName;
	}
	public String getGoodsCode() {
		return goodsCode;
	}
	public String getGoodsUnit() {
		return goodsUnit;
	}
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
	 * Returns the Boolean wrapper, so null is a third state beside true and false; unboxing it
	 * into a boolean while unset throws NullPointerException.
	 */
	public Boolean getEnableMultiUnit() {
		return enableMultiUnit;
	}
	public String getHeaderImageUrl() {
		return headerImageUrl;
	}
	public String getLuBarcode() {
		return luBarcode;
	}
	/**
	 * luQty and midQty are held apart from luUnit and midUnit; nothing in this class checks or
	 * converts between them and goodsUnit.
	 */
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
	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}
	public String getSpec() {
		return spec;
	}
	/**
	 * The parameter is named goodsAvailablePeriod, yet it lands in availablePeriod, the same field
	 * getAvailablePeriod returns; the setLuBarcode, setLuQty, setLuUnit, setMidBarcode, setMidQty,
	 * setMidUnit and setSpec setters below also write fields whose names differ from their
	 * parameters.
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
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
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
	public void setLuUnit(String goodsLuUnit) {
		this.luUnit = goodsLuUnit;
	}
	public void setMidBarcode(String goodsMidBarcode) {
		this.midBarcode = goodsMidBarcode;
	}
	public void setMidQty(BigDecimal goodsMidQty) {
		this.midQty = goodsMidQty;
	}
	public void setMidUnit(String goodsMidUnit) {
		this.midUnit = goodsMidUnit;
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
	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}
	public void setSpec(String goodsSpec) {
		this.spec = goodsSpec;
	}
	private String goodsName;
	private String goodsCode;
	private String goodsUnit;
	private BigDecimal availablePeriod;
	private String barcode;
	private String brandName;
	private String categoryName;
	private Boolean enableMultiUnit;
	private String headerImageUrl;
	private String luBarcode;
	private BigDecimal luQty;
	private String luUnit;
	private String midBarcode;
	private BigDecimal midQty;
	private String midUnit;
	private String property1;
	private String property2;
	private String property3;
	private Goods.SaleMode saleMode;
	private String spec;
}
