/*
 * Holds one line of a brand detail listing: order date and number, customer, goods, operator,
 * amount, quantity with unit, gift flag and order promotion text; every accessor reads or writes a
 * single field.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 品牌明细
 * @category 报表
 */
public final class BrandDetailVo implements Serializable {
	/** 订单日期 */
	private String orderDate;
	/** 单号 */
	private String code;
	/** 客户 */
	private String customerName;
	/** 商品 */
	private String goodsName;
	/** 金额 */
	private BigDecimal money;
	/** 数量 */
	private BigDecimal saleQty;
	/** 单位 */
	private String saleUnit;
	/** 业务员 */
	private String operatorName;
	/** 是否赠品  */
	private boolean ifGift;
	/** 订单促销 */
	private String  packagePromotion;

	public String getCode() {
		return code;
	}


	public String getCustomerName() {
		return customerName;
	}


	public String getGoodsName() {
		return goodsName;
	}


	/**
	 * Reads the primitive flag, which is false until set and never null; the getter's name differs
	 * from the setter setIfGift, so search for both when renaming.
	 */
	public boolean getIsIfGift() {
		return ifGift;
	}


	public BigDecimal getMoney() {
		return money;
	}


	public String getOperatorName() {
		return operatorName;
	}


	/**
	 * The date is kept as text, so its format and ordering come from whoever sets it; nothing here
	 * parses it.
	 */
	public String getOrderDate() {
		return orderDate;
	}


	public String getPackagePromotion() {
		return packagePromotion;
	}


	public BigDecimal getSaleQty() {
		return saleQty;
	}


	public String getSaleUnit() {
		return saleUnit;
	}


	public void setCode(String code) {
		this.code = code;
	}


	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}


	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}


	public void setIfGift(boolean ifGift) {
		this.ifGift = ifGift;
	}


	public void setMoney(BigDecimal money) {
		this.money = money;
	}


	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}


	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}


	public void setPackagePromotion(String packagePromotion) {
		this.packagePromotion = packagePromotion;
	}


	/**
	 * Quantity and its unit travel separately and nothing converts between units, so the two
	 * should be set together.
	 */
	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}


	public void setSaleUnit(String saleUnit) {
		this.saleUnit = saleUnit;
	}


}
