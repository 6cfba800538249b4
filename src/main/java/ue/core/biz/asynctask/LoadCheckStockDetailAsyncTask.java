/*
 * Loads one stock check record together with its detail lines on a background thread and returns
 * both in a single result object. doInBackground forwards to loadDetail, which reads both through
 * the CheckStockDao from the base class, using the id fixed at construction. Failures inside the
 * query block are logged and turned into an error-status result instead of being thrown.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadCheckStockDetailAsyncTaskResult;
import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载盘库对象的异步任务。
 */
public final class LoadCheckStockDetailAsyncTask extends BaseAsyncTask {
    /**
     * 待加载的盘库的标识
     */
    private String checkStockId;

    /**
     * 创建一个新的盘库加载对象。
     *
     * @param context 上下文。
     */
    public LoadCheckStockDetailAsyncTask(Context context, String checkStockId) {
        super(context);
        this.checkStockId = checkStockId;
    }

    /**
     * 加载盘库对象。
     *
     * @param params 参数。
     *
     * @return 盘库信息加载结果。
     */
    protected LoadCheckStockDetailAsyncTaskResult loadDetail(Void... params) {

        LoadCheckStockDetailAsyncTaskResult result;
        CheckStockDao checkStockDao = getDao(CheckStockDao.class);

        try {
            // Both queries use the same id. If the record is read but the detail query then
            // throws, the record is dropped and only an error status is returned.
            CheckStock  checkStock = checkStockDao.find(this.checkStockId);
            List<CheckStockDtlVo> checkStockDtlList = checkStockDao.findCheckStockDtlList(this.checkStockId);

            result = new LoadCheckStockDetailAsyncTaskResult(checkStock,checkStockDtlList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading check stock detail.", ex);
            result = new LoadCheckStockDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading check stock detail.", ex);
            result = new LoadCheckStockDetailAsyncTaskResult(toErrorStatus(ex));
        } catch (Exception ex) {
            // Kept last, after the two specific types, which get their own statuses. It maps every
            // other failure, including runtime exceptions from the DAO, to ERROR.
            LogUtils.e("Encountered an unknown error when loading check stock detail.", ex);
            result = new LoadCheckStockDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    /**
     * 加载盘库信息。
     *
     * @param params 参数。
     *
     * @return 盘库信息加载结果。
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the array to be a Void[] at runtime, or null. Any other array type throws
        // ClassCastException here, outside loadDetail's error handling.
        return loadDetail((Void[]) params);
    }

}
