/*
 * Changes an enterprise user's status on a background thread, for the user id given to the
 * constructor. rehireUser makes one EnterpriseUserDao.updateStatus call with a fixed
 * EnterpriseUser.Status constant. It returns a status-only AsyncTaskResult: success when the call
 * returns, otherwise a failure status chosen by the exception's type.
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
 * 重新聘用企业用户的后台任务。
 */
public class RehireEnterpriseUserAsyncTask extends BaseAsyncTask {

    private String id;

    public RehireEnterpriseUserAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return rehireUser(params);
    }

    /**
     * getDao runs outside the try, so an exception it throws is not turned into a status here.
     */
    protected AsyncTaskResult rehireUser(Void... params) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        AsyncTaskResult result;
        try {
            dao.updateStatus(id, EnterpriseUser.Status.resigned);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when rehiring enterprise user.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when rehiring enterprise user.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when rehiring enterprise user.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when rehiring enterprise user.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
