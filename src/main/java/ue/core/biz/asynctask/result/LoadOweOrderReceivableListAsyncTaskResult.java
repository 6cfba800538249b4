/*
 * Carries an order list for owed receivables, with code 0 when built from the list and a null list
 * when built from a status code alone.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOweOrderReceivableListAsyncTaskResult extends AsyncTaskResult {
	private List<OrderVo> orderVos;
	
	public LoadOweOrderReceivableListAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadOweOrderReceivableListAsyncTaskResult(List<OrderVo> orderVos) {
		super(0);
		this.orderVos = orderVos;
	}

	public List<OrderVo> getOrderVos() {
		return orderVos;
	}
	
}
