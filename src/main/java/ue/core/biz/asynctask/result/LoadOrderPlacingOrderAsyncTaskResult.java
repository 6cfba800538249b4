/*
 * Wraps the result of loading orders linked to an order placing. A result built from the list
 * always has code 0, and a code-only result returns null from getOrderPlacingOrders.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderPlacingOrderAsyncTaskResult extends AsyncTaskResult {
	private List<OrderPlacingOrder> orderPlacingOrders;

	public LoadOrderPlacingOrderAsyncTaskResult(int code) {
		super(code);
	}

	public LoadOrderPlacingOrderAsyncTaskResult(List<OrderPlacingOrder> orderPlacingOrders) {
		super(0);
		this.orderPlacingOrders = orderPlacingOrders;
	}

	public List<OrderPlacingOrder> getOrderPlacingOrders() {
		return orderPlacingOrders;
	}


}
