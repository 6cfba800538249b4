/*
 * Carries one order's receivable summary as a standalone serializable value: order id, code and
 * dates, customer id and name, a truck-sale flag and three money amounts. It extends no entity.
 * Each setter stores its argument in a private field and the matching getter returns it, so
 * anything unset stays null.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public final class ReceivableMoneyVo implements Serializable {

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public BigDecimal getDebtMoney() {
		return debtMoney;
	}

	public Boolean getIsTruckSale() {
		return isTruckSale;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public Date getShipDate() {
		return shipDate;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setDebtMoney(BigDecimal debtMoney) {
		this.debtMoney = debtMoney;
	}

	public void setIsTruckSale(Boolean isTruckSale) {
		this.isTruckSale = isTruckSale;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public void setShipDate(Date shipDate) {
		this.shipDate = shipDate;
	}

	/**
	 * A Boolean, so besides true and false it may be null, and unboxing it then throws
	 * NullPointerException.
	 */
	private Boolean isTruckSale;
	private String orderId;
	private String orderCode;
	private String customerId;
	private String customerName;
	/**
	 * receiptMoney, debtMoney and receivableMoney are filled independently; nothing here derives
	 * one from the others or checks that they agree.
	 */
	private BigDecimal receiptMoney;
	private BigDecimal debtMoney;
	private BigDecimal receivableMoney;
	private Date orderDate;
	private Date shipDate;
}
