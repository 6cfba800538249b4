/*
 * Adds a customer name string to Receipt for display, with only a getter and setter.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.Receipt;

/**
 * 收款单加客户名称，供列表和详情显示。
 */
public final class ReceiptVo extends Receipt {

	private String customerName;

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
