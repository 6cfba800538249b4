/*
 * Pairs an order header with its detail lines from one load, or carries only an error type on
 * failure.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 订货单明细异步操作结果
 */
public final class LoadOrderDetailAsyncTaskResult extends AsyncTaskResult {

    private OrderVo order;
    private List<OrderDtlVo> orderDtls;

    /**
     * Both fields stay null after this constructor.
     */
    public LoadOrderDetailAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Sets header and lines together and passes 0 as the error type.
     */
    public LoadOrderDetailAsyncTaskResult(OrderVo order, List<OrderDtlVo> orderDtls) {
        super(0);
        this.order = order;
        this.orderDtls = orderDtls;
    }

    public OrderVo getOrder() {
        return order;
    }

    public List<OrderDtlVo> getOrderDtls() {
        return orderDtls;
    }
}
