/*
 * Holds one item's row in a stock report: codes and barcodes, quantities at three unit levels,
 * descriptive properties, image references, and start, in, out and end quantities. The class only
 * stores values, and each getter returns exactly what its setter last stored. Nothing here
 * computes, checks or links one field to another. Only the implicit no-argument constructor
 * exists, so every field starts as null, and readers of a fresh or partly filled instance must
 * cope with that.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

/**
 * Final, so it cannot be subclassed. It is Serializable with no declared serialVersionUID, so Java
 * derives the stream identity from the class members; adding, removing or retyping a field makes
 * previously serialized instances unreadable.
 */
public final class CarInOutStockVo implements Serializable {

	// ID
	private String id;
	private String name;
	private String code;
	private String barcode;
	/**
	 * barcode, luBarcode and midBarcode are independent strings, and setting one leaves the others
	 * unchanged.
	 */
	private String luBarcode;
	private String midBarcode;
	private BigDecimal qty;
	private String luUnit;
	private BigDecimal luQty;
	private String midUnit;
	private BigDecimal midQty;
	private String unit;
	private String spec;
	private String property1;
	private String property2;
	private String property3;
	/**
	 * startQty, inQty, outQty and endQty are four separate values. Nothing in this class derives
	 * endQty from the other three, so a caller that changes one must set the rest itself.
	 */
	private BigDecimal startQty;
	private BigDecimal inQty;
	private BigDecimal outQty;
	private BigDecimal endQty;
	private String headerImage;
	/**
	 * headerImageUrl is kept apart from headerImage, and setting either one never updates the
	 * other.
	 */
	private String headerImageUrl;
	private String goodsName;
	/**
	 * saleMode holds a value of the type nested in Goods. It is the only field whose type comes
	 * from outside the standard library.
	 */
	private Goods.SaleMode saleMode;

	public String getBarcode() {
		return this.barcode;
	}

	public String getCode() {
		return this.code;
	}

	public BigDecimal getEndQty() {
		return this.endQty;
	}

	public String getGoodsName() {
		return this.goodsName;
	}

	public String getHeaderImage() {
		return this.headerImage;
	}

	public String getHeaderImageUrl() {
		return this.headerImageUrl;
	}

	public String getId() {
		return id;
	}

	public BigDecimal getInQty() {
		return this.inQty;
	}

	public String getLuBarcode() {
		return this.luBarcode;
	}

	public BigDecimal getLuQty() {
		return this.luQty;
	}

	public String getLuUnit() {
		return this.luUnit;
	}

	public String getMidBarcode() {
		return this.midBarcode;
	}

	public BigDecimal getMidQty() {
		return this.midQty;
	}

	public String getMidUnit() {
		return this.midUnit;
	}

	public String getName() {
		return this.name;
	}

	public BigDecimal getOutQty() {
		return this.outQty;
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

	public BigDecimal getQty() {
		return this.qty;
	}

	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}

	public String getSpec() {
		return spec;
	}

	public BigDecimal getStartQty() {
		return startQty;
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

	public void setEndQty(BigDecimal endQty) {
		this.endQty = endQty;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public void setStartQty(BigDecimal startQty) {
		this.startQty = startQty;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
