/*
 * Deletes one stock-check record in the background using CheckStockDao and wraps the outcome in an
 * AsyncTaskResult. The constructor fixes the id, and doInBackground forwards to deleteCheckStock.
 * That method issues one delete and sets a status chosen by whether, and how, the call failed.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.CheckStockDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除盘点单后台任务.
 */
public final class DeleteCheckStockAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor and used unchanged as the key for CheckStockDao.delete.
     */
    private String checkStockId;
    
    /**
     * 
     * @param context 上下文.
     * @param checkStockId 盘点单id.
     */
    public DeleteCheckStockAsyncTask(Context context, String checkStockId) {
        super(context);
        this.checkStockId = checkStockId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Requires the params array to be a Void[] at runtime; the values inside it are not used.
        return deleteCheckStock((Void[]) params);
    }

    protected AsyncTaskResult deleteCheckStock(Void... params) {
        CheckStockDao checkStockDao = getDao(CheckStockDao.class);
        AsyncTaskResult taskResult;
        try {
            // A null or unknown id is passed on as it is; whatever the DAO throws for it is mapped
            // by the handlers below.
            checkStockDao.delete(checkStockId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting checkStock.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting checkStock.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting checkStock.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The message is carried over so that the caller receives the DAO's own explanation
            // along with the status.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting checkStock.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
