/*
 * Holds warehouses as a list of strings, not Warehouse entities, under return code 0; the int
 * constructor stores only the code and leaves the list null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取仓库列表
 */
public final class LoadWarehouseListAsyncTaskResult extends AsyncTaskResult {

    private List<String> warehouses;

    public LoadWarehouseListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadWarehouseListAsyncTaskResult(List<String> warehouses) {
        super(0);

        this.warehouses = warehouses;
    }

    public List<String> getWarehouses() {
        return warehouses;
    }
}
