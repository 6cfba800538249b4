/*
 * Deletes one customer by id in the background through CustomerDao and reports the outcome as an
 * AsyncTaskResult. doInBackground passes its parameters to deleteCustomer, which ignores them.
 * That method catches each exception and maps it to a result kind, so the task does not end by
 * throwing.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * <b>功能描述：</b>删除客户的异步任务<br>
 */
public final class DeleteCustomerAsyncTask extends BaseAsyncTask {

    /** 删除客户id */
    private String customerId;

    /**
     * <b>功能描述：</b>删除客户的异步任务方法<br>
     * 
     * @param context 上下文
     * @param customerId 客户id
     */
    public DeleteCustomerAsyncTask(Context context, String customerId) {
        super(context);
        this.customerId = customerId;
    }

    /**
     * <b>功能描述：</b>删除客户<br>
     * 
     * @param params params
     * @return AsyncTaskResult
     */
    protected AsyncTaskResult deleteCustomer(Void... params) {
        CustomerDao dao = getDao(CustomerDao.class);
        // Each catch assigns result, so null is never returned.
        AsyncTaskResult result = null;
        try {
            dao.delete(customerId);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting customer.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting customer.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting customer.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (DeleteReferencedDataException e) {
            LogUtils.e("Encountered a delete referenced error when deleting customer.", e);
            result = AsyncTaskResult.errorDeleteReferencedData();
            result.setMessage(e.getMessage());
        } catch (SyncException e) {
            LogUtils.e("Encountered an unknown error when deleting customer.", e);
            result = AsyncTaskResult.error();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting customer.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return deleteCustomer(params);
    }

}
