/*
 * Wraps an order-placing list load. The list constructor fixes code 0 and keeps the list reference
 * as given, while the code-only constructor leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderPlacingListAsyncTaskResult extends AsyncTaskResult {
	private List<OrderPlacingVo> orderPlacingVos;

	public LoadOrderPlacingListAsyncTaskResult(int code) {
		super(code);
	}

	public LoadOrderPlacingListAsyncTaskResult(List<OrderPlacingVo> orderPlacingVos) {
		super(0);
		this.orderPlacingVos = orderPlacingVos;
	}

	public List<OrderPlacingVo> getOrderPlacingVos() {
		return orderPlacingVos;
	}
}
