/*
 * Extends InnerFee with one extra string, the account name, held only for display.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.InnerFee;

/**
 * 内部费用单加账户名称，供详情和编辑显示。
 */
public final class InnerFeeVo extends InnerFee {

	private String accountName;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
