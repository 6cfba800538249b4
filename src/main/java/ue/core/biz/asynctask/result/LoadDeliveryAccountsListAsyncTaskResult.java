/*
 * Wraps the delivery accounts records from a list query, or an error type if the query failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.DeliveryAccounts;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 交款单列表查询异步操作结果
 */
public final class LoadDeliveryAccountsListAsyncTaskResult extends AsyncTaskResult {

    private List<DeliveryAccounts> deliveryAccounts;

    /**
     * Leaves the list null; the list constructor passes 0 as the error type instead.
     */
    public LoadDeliveryAccountsListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadDeliveryAccountsListAsyncTaskResult(List<DeliveryAccounts> deliveryAccounts) {
        super(0);
        this.deliveryAccounts = deliveryAccounts;
    }

    public List<DeliveryAccounts> getDeliveryAccounts() {
        return deliveryAccounts;
    }
}
