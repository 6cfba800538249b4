/*
 * Loads a single enterprise user by id in the background. loadEnterpriseUser calls
 * EnterpriseUserDao.find and wraps the returned EnterpriseUserVo in a result object, or an error
 * status chosen by exception type. Caught exceptions are logged and never rethrown.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载用户
 */
public final class LoadEnterpriseUserDetailAsyncTask extends BaseAsyncTask {

  /**
   * The lookup key, fixed at construction, so a different user needs a new task.
   */
  private String userId;
  
  public LoadEnterpriseUserDetailAsyncTask(Context context, String userId) {
    super(context);
    this.userId = userId;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadEnterpriseUser((Void[]) params);
  }

  /**
   * 加载用户
   */
  protected LoadEnterpriseUserDetailAsyncTaskResult loadEnterpriseUser(Void... params) {
    EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
    try {
      // This is the only read, so a failure here leaves the result with just a status and no user.
      EnterpriseUserVo enterpriseUser = dao.find(userId);
      return new LoadEnterpriseUserDetailAsyncTaskResult(enterpriseUser);

    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading enterprise user.", e);
      return new LoadEnterpriseUserDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading enterprise user.", e);
      return new LoadEnterpriseUserDetailAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
      return new LoadEnterpriseUserDetailAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
