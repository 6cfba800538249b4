/*
 * Extends the stock check line with goods data: an image URL, per-unit barcodes, and a
 * goods-prefixed copy of name, code, barcode, spec, units, unit quantities, category, brand and
 * sale mode. Each field is a plain value written by its setter and read back unchanged, with no
 * derivation or checks between fields. Implementing Cloneable lets Object.clone copy an instance
 * instead of throwing CloneNotSupportedException.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.CheckStockDtl;

public final class CheckStockDtlVo extends CheckStockDtl implements Cloneable {

	
	private String headerImageUrl;
	
	/**
	 * Barcodes for the lu and mid units are kept apart from goodsBarcode, and nothing here keeps
	 * the three in step.
	 */
	private String luBarcode;
	
	private String midBarcode;
	
	/**
	 * Typed by the SaleMode enum declared on Goods, so only that enum's constants or null can be
	 * held.
	 */
	private Goods.SaleMode goodsSaleMode;
	
	private String goodsName;
	
	private String goodsCode;
	
	private String goodsBarcode;
	
	private String goodsSpec;
	
	private String goodsUnit;
	
	private String goodsMidUnit;
	
	private String goodsLuUnit;
	
	/**
	 * Each BigDecimal quantity pairs by name with the unit of the same prefix, goodsMidQty with
	 * goodsMidUnit and goodsLuQty with goodsLuUnit; both stay null until set.
	 */
	private BigDecimal goodsMidQty;
	
	private BigDecimal goodsLuQty;

	/**
	 * Category and brand are plain strings here, not references to other entities.
	 */
	private String goodsCategory;
	
	private String goodsBrand;

	public String getGoodsBarcode() {
		return goodsBarcode;
	}

	public String getGoodsBrand() {
		return goodsBrand;
	}

	public String getGoodsCategory() {
		return goodsCategory;
	}

	public String getGoodsCode() {
		return goodsCode;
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

	public String getLuBarcode() {
		return luBarcode;
	}

	public String getMidBarcode() {
		return midBarcode;
	}

	public void setGoodsBarcode(String goodsBarcode) {
		this.goodsBarcode = goodsBarcode;
	}

	public void setGoodsBrand(String goodsBrand) {
		this.goodsBrand = goodsBrand;
	}

	public void setGoodsCategory(String goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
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

	public void setLuBarcode(String luBarcode) {
		this.luBarcode = luBarcode;
	}

	public void setMidBarcode(String midBarcode) {
		this.midBarcode = midBarcode;
	}
}
