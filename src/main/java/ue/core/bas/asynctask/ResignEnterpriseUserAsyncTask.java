/*
 * Changes an enterprise user's status on a background thread, for the user id given to the
 * constructor. It does this through one EnterpriseUserDao.updateStatus call with a fixed
 * EnterpriseUser.Status constant. resignUser returns only a status: success, or one chosen from
 * the exception's type.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 将企业用户离职的后台任务。
 */
public class ResignEnterpriseUserAsyncTask extends BaseAsyncTask {

    private String id;

    public ResignEnterpriseUserAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return resignUser(params);
    }

    /**
     * getDao runs outside the try, so an exception it throws is not turned into a status here and
     * propagates from doInBackground.
     */
    protected AsyncTaskResult resignUser(Void... params) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        AsyncTaskResult result;
        try {
            dao.updateStatus(id, EnterpriseUser.Status.incumbency);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when resigning enterprise user.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when resigning enterprise user.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // Dirty-data failures get their own status and keep the exception's message on the
            // result. Db errors map to errorDb, network errors to toErrorStatus, and anything else
            // to error.
            LogUtils.e("Encountered a update dirty error when resigning enterprise user.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when resigning enterprise user.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
