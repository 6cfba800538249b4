/*
 * Adds an account name, a type and a default flag to the account balance entity, each stored as
 * set with no checks.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.AccountBalance;

public final class AccountBalanceVo extends AccountBalance {

	private String accountName;

	private Type accountType;
	
	private String isDefault;

	public String getAccountName() {
		return accountName;
	}

	public Type getAccountType() {
		return accountType;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountType(Type accountType) {
		this.accountType = accountType;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Constants are lowercase, so name() returns exactly cash or transfer.
	 */
	public enum Type {
		cash,
		transfer
	}
}
