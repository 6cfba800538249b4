/*
 * Loads one enterprise by id on a background thread. loadEnterprise looks the id up with
 * EnterpriseDao.find and wraps the entity in a result object, or an error status if the read
 * fails. Unlike most tasks here, the class is not final, so subclasses can override
 * loadEnterprise.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadEnterpriseDetailAsyncTaskResult;
import ue.core.bas.dao.EnterpriseDao;
import ue.core.bas.entity.Enterprise;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadEnterpriseDetailAsyncTask extends BaseAsyncTask {

  /**
   * Set once by the constructor and used as the lookup key.
   */
  private String enterpriseId;
  
  public LoadEnterpriseDetailAsyncTask(Context context, String enterpriseId) {
    super(context);
    this.enterpriseId = enterpriseId;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadEnterprise((Void[]) params);
  }

  /**
   * 加载企业
   */
  protected LoadEnterpriseDetailAsyncTaskResult loadEnterprise(Void... params) {
    EnterpriseDao dao = getDao(EnterpriseDao.class);
    try {
      // Whatever find returns is passed into the result as is, with no check for an unknown id.
      Enterprise enterprise = dao.find(enterpriseId);
      return new LoadEnterpriseDetailAsyncTaskResult(enterprise);

    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading enterprise.", e);
      return new LoadEnterpriseDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading enterprise.", e);
      return new LoadEnterpriseDetailAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading enterprise.", e);
      return new LoadEnterpriseDetailAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
