/*
 * Returns a single BigDecimal balance from a load, set only by the value constructor together with
 * code 0. The code-only constructor leaves getcBalance returning null.
 */
package ue.core.biz.asynctask.result;

import java.math.BigDecimal;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptCountBalanceAsyncTaskResult extends AsyncTaskResult {
	private BigDecimal cBalance; // 累计剩余订货金额
	
	public LoadPreReceiptCountBalanceAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadPreReceiptCountBalanceAsyncTaskResult(BigDecimal cBalance) {
		super(0);
		this.cBalance = cBalance;
	}

	public BigDecimal getcBalance() {
		return cBalance;
	}
	
}
