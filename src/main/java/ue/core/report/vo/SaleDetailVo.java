/*
 * Holds one line of a sales detail listing: order code, customer, money, package promotion name,
 * quantity and unit, a gift flag, order date and operator. Values pass through setters and getters
 * unchanged.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleDetailVo implements Serializable {

	/** 销售单单号 */
	private String code;

	/** 客户 */
	private String customerName;

	/** 金额 */
	private BigDecimal money;

	/** 促销活动名称 */
	private String packagePromotion;

	/** 销售量 */
	private BigDecimal saleQty;

	/** 单位 */
	private String saleUnit;

	/** 是否赠品 */
	private boolean ifGift;

	/** 下单日期 */
	private String orderDate;

	/** 经办人 */
	private String operatorName;

	public String getCode() {
		return code;
	}

	public String getCustomerName() {
		return customerName;
	}

	/**
	 * Reads ifGift, a primitive boolean that is false until set. The getter name getIsIfGift gives
	 * JavaBeans introspection a property called isIfGift, while setIfGift forms a separate
	 * property called ifGift.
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

	public void setIfGift(boolean ifGift) {
		this.ifGift = ifGift;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/**
	 * The order date is a String, so no parsing or formatting happens here; it keeps whatever
	 * format the setter received.
	 */
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setPackagePromotion(String packagePromotion) {
		this.packagePromotion = packagePromotion;
	}

	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}

	public void setSaleUnit(String saleUnit) {
		this.saleUnit = saleUnit;
	}

}
