/*
 * Holds the outcome of loading one order-placing record with its goods details, receipts and
 * linked orders. The data constructor always records code 0, while the code-only constructor
 * leaves all four fields null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderPlacingDetailAsyncTaskResult extends AsyncTaskResult {

	private OrderPlacingVo orderPlacingVo; // 订货单
	private List<OrderPlacingGoodsDtlVo> orderPlacingGoodsDtlVos; // 商品明细
	private List<OrderPlacingReceipt> orderPlacingReceipts; // 订货付款明细
	private List<OrderPlacingOrder> orderPlacingOrders;// 订货单关联出库单

	/**
	 * Only the status code is stored, so every getter returns null on an object built here.
	 */
	public LoadOrderPlacingDetailAsyncTaskResult(int code) {
		super(code);
	}

	public LoadOrderPlacingDetailAsyncTaskResult(OrderPlacingVo orderPlacingVo,
												 List<OrderPlacingGoodsDtlVo> orderPlacingGoodsDtlVos,
												 List<OrderPlacingReceipt> orderPlacingReceipts,
												 List<OrderPlacingOrder> orderPlacingOrders) {
		// Code 0 is fixed here, and the four references are stored as given, without null checks
		// or copying.
		super(0);
		this.orderPlacingVo = orderPlacingVo;
		this.orderPlacingGoodsDtlVos = orderPlacingGoodsDtlVos;
		this.orderPlacingReceipts = orderPlacingReceipts;
		this.orderPlacingOrders = orderPlacingOrders;
	}

	public List<OrderPlacingGoodsDtlVo> getOrderPlacingGoodsDtlVos() {
		return orderPlacingGoodsDtlVos;
	}

	public List<OrderPlacingOrder> getOrderPlacingOrders() {
		return orderPlacingOrders;
	}

	public List<OrderPlacingReceipt> getOrderPlacingReceipts() {
		return orderPlacingReceipts;
	}

	public OrderPlacingVo getOrderPlacingVo() {
		return orderPlacingVo;
	}
}
