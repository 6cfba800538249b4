/*
 * Deletes a purchase document by id in the background through PurchaseDao.delete, mapping success,
 * database, network, stale-data and on-hand quantity failures, plus any other Exception, to an
 * AsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除采购单异步任务。
 */
public final class DeletePurchaseAsyncTask extends BaseAsyncTask {

    private String purchaseId;

    public DeletePurchaseAsyncTask(Context context, String purchaseId) {
        super(context);
        this.purchaseId = purchaseId;
    }

    protected AsyncTaskResult delete(Void... params) {
        PurchaseDao dao = getDao(PurchaseDao.class);
        AsyncTaskResult taskResult;
        try {
            // This is the only operation; if it throws, success is never set and a catch block
            // below supplies the result.
            dao.delete(purchaseId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting purchase.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting purchase.", e);
            // toErrorStatus in the base class turns the network exception into a status.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting purchase.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when deleting purchase.", e);
            taskResult = AsyncTaskResult.errorOnhandNum();
            // An on-hand quantity failure carries the exception message, so the receiver learns
            // why the delete was refused.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // Other exceptions, runtime ones included, fall through to a generic error.
            LogUtils.e("Encountered an unknown error when deleting purchase.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return delete((Void[]) params);
    }
}
