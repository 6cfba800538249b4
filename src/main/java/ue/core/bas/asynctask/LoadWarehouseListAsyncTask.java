/*
 * Loads the warehouse list in the background, optionally narrowed by a delivery flag. Whichever
 * constructor is used, loadWarehouses passes isDelivery to WarehouseDao.findList and wraps the
 * returned strings, or a failure status, in the result.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.dao.WarehouseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载【仓库】列表的后台任务。
 */
public final class LoadWarehouseListAsyncTask extends BaseAsyncTask {

    /**
     * A Boolean rather than a boolean, so it can hold null. The one-argument constructor leaves it
     * null, and that null reaches findList unchanged.
     */
    private Boolean isDelivery;

    public LoadWarehouseListAsyncTask(Context context) {
        super(context);
    }

    public LoadWarehouseListAsyncTask(Context context, Boolean isDelivery) {
        super(context);
        this.isDelivery = isDelivery;
    }

    @Override
    protected LoadWarehouseListAsyncTaskResult doInBackground(Void... params) {
        return loadWarehouses(params);
    }

    /**
     * DbException maps to ERROR_DB. Any other exception, network ones included, maps to ERROR.
     */
    protected LoadWarehouseListAsyncTaskResult loadWarehouses(Void... params) {
        WarehouseDao warehouseDao = getDao(WarehouseDao.class);
        LoadWarehouseListAsyncTaskResult result;
        try {
            List<String> warehouses = warehouseDao.findList(isDelivery);
            result = new LoadWarehouseListAsyncTaskResult(warehouses);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading warehouse.", e);
            result = new LoadWarehouseListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading warehouse.", e);
            result = new LoadWarehouseListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
