/*
 * Extends Fee with a customer name and an account name, held as plain strings with accessors and
 * no other logic.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.Fee;

/**
 * 费用单加客户名称和账户名称，供列表、详情和编辑显示。
 */
public final class FeeVo extends Fee {

	/**
	 * Not part of Fee itself; it is filled by whoever builds this view object.
	 */
	private String customerName;

	private String accountName;

	public String getAccountName() {
		return accountName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
