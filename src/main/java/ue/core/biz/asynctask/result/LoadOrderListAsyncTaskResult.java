/*
 * Carries the outcome of an order-list load: either a status code alone, with the list left null,
 * or an order list paired with code 0.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderListAsyncTaskResult extends AsyncTaskResult {
    private List<OrderVo> orders;
    
    public LoadOrderListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadOrderListAsyncTaskResult(List<OrderVo> orders) {
        super(0);
        this.orders = orders;
    }

    public List<OrderVo> getOrders() {
        return orders;
    }
    
}
