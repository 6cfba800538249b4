/*
 * Loads a single warehouse, by the id given to the constructor, in the background.
 * loadWarehouseDetail obtains a WarehouseDao, calls find, and wraps the entity or a failure status
 * in the result returned from doInBackground.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadWarehouseDetailAsyncTaskResult;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.entity.Warehouse;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载【仓库】详情的后台任务。
 */
public final class LoadWarehouseDetailAsyncTask extends BaseAsyncTask {

    private String warehouseId;

    public LoadWarehouseDetailAsyncTask(Context context, String warehouseId) {
        super(context);
        this.warehouseId = warehouseId;
    }

    @Override
    protected LoadWarehouseDetailAsyncTaskResult doInBackground(Void... params) {
        return loadWarehouseDetail(params);
    }

    /**
     * Whatever find returns is handed to the result constructor as it is, with no null check at
     * this level. DbException gives ERROR_DB and any other exception gives ERROR.
     */
    protected LoadWarehouseDetailAsyncTaskResult loadWarehouseDetail(Void... params) {
        WarehouseDao warehouseDao = getDao(WarehouseDao.class);
        LoadWarehouseDetailAsyncTaskResult result;
        try {
            Warehouse warehouse = warehouseDao.find(warehouseId);
            result = new LoadWarehouseDetailAsyncTaskResult(warehouse);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading settlement.", e);
            result = new LoadWarehouseDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading settlement.", e);
            result = new LoadWarehouseDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
