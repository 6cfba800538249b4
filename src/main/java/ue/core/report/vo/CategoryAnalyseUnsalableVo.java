/*
 * Holds one row of a slow-moving goods report: the item's identity and description, a customer
 * name, the last order's date, money and quantities, and a count of days without an order. Values
 * are stored and returned unchanged. In particular, noOrderDays is not computed from orderDate
 * here, so the two agree only if the code that fills the object makes them agree.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Final and Serializable with no declared serialVersionUID, so changing the set or types of fields
 * changes the serialized form.
 */
public final class CategoryAnalyseUnsalableVo implements Serializable {
	
	//条码
	private String barcode;
	//品牌
	private String brandName;
	//品类
	private String categoryName;
	//货品代码
	private String code;
	//客户名称
	private String customerName;
	//货品
	private String id;
	//小单位数量
	private BigDecimal luQty;
	//货品名称
	private String name;
	//未订货天数
	private BigDecimal noOrderDays;
	//订货日期
	private Date orderDate;
	//金额
	private BigDecimal orderMoney;
	//订货大单位数量（大箱大单位）
	private BigDecimal orderQty;
	//数量
	private BigDecimal qty;
	//规格
	private String spec;
	//单位
	private String unit;
	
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
	public String getCustomerName() {
		return customerName;
	}
	public String getId() {
		return id;
	}
	public BigDecimal getLuQty() {
		return luQty;
	}
	public String getName() {
		return name;
	}
	/**
	 * noOrderDays is a BigDecimal, not an integer type, so a caller can set a fractional value and
	 * nothing here rounds it.
	 */
	public BigDecimal getNoOrderDays() {
		return noOrderDays;
	}
	/**
	 * Returns the stored mutable Date by reference, so changes made through the returned object
	 * alter this row's order date.
	 */
	public Date getOrderDate() {
		return orderDate;
	}
	public BigDecimal getOrderMoney() {
		return orderMoney;
	}
	public BigDecimal getOrderQty() {
		return orderQty;
	}
	public BigDecimal getQty() {
		return qty;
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
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNoOrderDays(BigDecimal noOrderDays) {
		this.noOrderDays = noOrderDays;
	}
	/**
	 * Keeps the reference it is given, so later edits to that Date by the caller also change this
	 * row.
	 */
	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}
	public void setOrderMoney(BigDecimal orderMoney) {
		this.orderMoney = orderMoney;
	}
	public void setOrderQty(BigDecimal orderQty) {
		this.orderQty = orderQty;
	}
	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}	
}
