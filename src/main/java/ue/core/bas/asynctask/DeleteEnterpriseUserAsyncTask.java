/*
 * Deletes one enterprise user by id in the background through EnterpriseUserDao. doInBackground
 * delegates to deleteEnterpriseUser, which maps each failure kind to an AsyncTaskResult instead of
 * throwing. Unlike the customer and goods delete tasks, there is no SyncException branch here.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * <b>功能描述：</b>删除职员AsyncTask<br>
 */
public class DeleteEnterpriseUserAsyncTask extends BaseAsyncTask {

    /** 删除职员id */
    private String id;

    /**
     * <b>功能描述：</b>删除职员AsyncTask<br>
     * 
     * @param context context
     * @param id id
     */
    public DeleteEnterpriseUserAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    /**
     * <b>功能描述：</b>删除职员<br>
     * 
     * @param params params
     * @return AsyncTaskResult
     */
    protected AsyncTaskResult deleteEnterpriseUser(Void... params) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        // Every branch assigns result, so the returned value is never null.
        AsyncTaskResult result = null;
        try {
            dao.delete(id);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting enterprise user.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting enterprise user.", e);
            // The network result's status comes from toErrorStatus in the base class.
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting enterprise user.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Dirty-data and referenced-data failures keep the exception message in the result;
            // the other failures carry none.
            result.setMessage(e.getMessage());
        } catch (DeleteReferencedDataException e) {
            LogUtils.e("Encountered a delete referenced error when deleting enterprise user.", e);
            result = AsyncTaskResult.errorDeleteReferencedData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting enterprise user.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return deleteEnterpriseUser(params);
    }
}
