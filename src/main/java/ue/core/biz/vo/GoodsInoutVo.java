/*
 * Extends the goods in/out record with goods details and quantity totals. It carries a goodsId
 * string with the goods' code, name, barcodes, spec, three unit names and image fields, plus in,
 * out and settle quantities. Each accessor reads or writes one field directly; no quantity is
 * derived from another here, so the caller must set each one.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.GoodsInout;

public final class GoodsInoutVo extends GoodsInout {

	private String barcode;
	
	private String code;
	
	private String goodsId;
	
	/**
	 * headerImage and headerImageUrl are set independently, and neither is built from the other.
	 */
	private String headerImage;
	
	private String headerImageUrl;
	
	/**
	 * inQty, outQty and settleQty are independent BigDecimals with no relation enforced here; each
	 * is null until set, so arithmetic on them needs a null check first.
	 */
	private BigDecimal inQty;
	
	private String luBarcode;
	
	/**
	 * luQty and midQty sit beside luUnit and midUnit; the pairing is by name only, and no code
	 * here ties their values.
	 */
	private BigDecimal luQty;
	
	private String luUnit;
	
	private String midBarcode;
	
	private BigDecimal midQty;
	
	private String midUnit;
	
	private String name;
	
	private BigDecimal outQty;
	
	private String property1;
	
	private String property2;
	
	private String property3;
	
	/**
	 * Typed by the SaleMode enum declared on Goods.
	 */
	private Goods.SaleMode saleMode;
	
	private BigDecimal settleQty;
	
	private String spec;
	
	/**
	 * Read by getUnit and written by setUnit with no checks.
	 */
	private String unit;

	public String getBarcode() {
		return barcode;
	}

	public String getCode() {
		return code;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public BigDecimal getInQty() {
		return inQty;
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

	public String getName() {
		return name;
	}

	public BigDecimal getOutQty() {
		return outQty;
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

	public BigDecimal getSettleQty() {
		return settleQty;
	}

	public String getSpec() {
		return spec;
	}

	public String getUnit() {
		return unit;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public void setInQty(BigDecimal inQty) {
		this.inQty = inQty;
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

	public void setName(String name) {
		this.name = name;
	}

	public void setOutQty(BigDecimal outQty) {
		this.outQty = outQty;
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

	public void setSettleQty(BigDecimal settleQty) {
		this.settleQty = settleQty;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
