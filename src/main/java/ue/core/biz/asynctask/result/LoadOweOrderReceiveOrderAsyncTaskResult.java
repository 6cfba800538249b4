/*
 * Pairs one owe-order receive record with its related order rows as the outcome of a load.
 * Building with both values fixes code 0, and building with a code leaves both null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOweOrderReceiveOrderAsyncTaskResult extends AsyncTaskResult {
	private OweOrderReceive oweOrderReceive;//欠条收款
	private List<OweOrderReceiveOrderVo> oweOrderReceiveOrders;//欠条收款订单
	
	public LoadOweOrderReceiveOrderAsyncTaskResult(int code) {
		super(code);
	}
	
	/**
	 * Neither argument is checked, so a null record or list is stored and returned as given.
	 */
	public LoadOweOrderReceiveOrderAsyncTaskResult(OweOrderReceive oweOrderReceive, 
			List<OweOrderReceiveOrderVo> oweOrderReceiveOrders) {
		super(0);
		this.oweOrderReceive = oweOrderReceive;
		this.oweOrderReceiveOrders = oweOrderReceiveOrders;
	}

	public OweOrderReceive getOweOrderReceive() {
		return oweOrderReceive;
	}

	public List<OweOrderReceiveOrderVo> getOweOrderReceiveOrders() {
		return oweOrderReceiveOrders;
	}
}
