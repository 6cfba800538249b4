/*
 * Holds one Warehouse entity with return code 0, or only a return code, in which case getWarehouse
 * returns null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Warehouse;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取仓库详细信息
 */
public final class LoadWarehouseDetailAsyncTaskResult extends AsyncTaskResult {

    private Warehouse warehouse;

    public LoadWarehouseDetailAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadWarehouseDetailAsyncTaskResult(Warehouse warehouse) {
        super(0);

        this.warehouse = warehouse;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }
}
