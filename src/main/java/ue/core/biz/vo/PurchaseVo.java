/*
 * Extends a purchase with a supplier name and a debt amount, each stored and returned as given by
 * plain accessors; debtMoney is not derived here.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.biz.entity.Purchase;

public final class PurchaseVo extends Purchase {
	public BigDecimal getDebtMoney() {
		return debtMoney;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setDebtMoney(BigDecimal debtMoney) {
		this.debtMoney = debtMoney;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	
	private String supplierName;
	
	private BigDecimal debtMoney;
}
