/*
 * Wraps an account-list load: either an error code, or the accounts with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Account;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadAccountListAsyncTaskResult extends AsyncTaskResult {
	private List<Account> accounts;

	public LoadAccountListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadAccountListAsyncTaskResult(List<Account> accounts) {
		super(0);
		this.accounts = accounts;
	}

	/**
	 * Null when built from an error code.
	 */
	public List<Account> getAccount() {
		return accounts;
	}
}
