/*
 * Cancels one delivery account in the background and reports the outcome as an AsyncTaskResult.
 * doInBackground calls cancel, which makes a single DeliveryAccountsDao cancel call with the
 * stored id and maps success or each exception kind to a status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 取消交货账目异步任务。
 */
public final class CancelDeliveryAccountsAsyncTask extends BaseAsyncTask {

    /**
     * The only input. It is set once in the constructor and read by cancel.
     */
    private String deliveryAccountsId;

    public CancelDeliveryAccountsAsyncTask(Context context, String deliveryAccountsId) {
        super(context);
        this.deliveryAccountsId = deliveryAccountsId;
    }

    /**
     * Never returns null. Database, network and dirty-data failures get specific statuses, and
     * there is no already-exists case, so any other exception falls to the generic error.
     */
    protected AsyncTaskResult cancel(Void... params) {
        DeliveryAccountsDao dao = getDao(DeliveryAccountsDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.cancel(deliveryAccountsId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when cancelling deliveryAccounts.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when cancelling deliveryAccounts.", e);
            // The network status is taken from the base task's toErrorStatus.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when cancelling deliveryAccounts.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data result carries the exception message for the caller.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when cancelling deliveryAccounts.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return cancel((Void[]) params);
    }
}
