/*
 * Loads the field filter parameters for enterprise users and picks which parameter names the
 * current role may use. loadFieldFilterParameters queries EnterpriseUserDao with the name field
 * and wraps the list or an error status. getFieldFilterParameterNames compares the last role
 * stored for the context with the boss role.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载企业用户字段过滤参数
 */
public class LoadEnterpriseUserFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

  @Override
  protected Object doInBackground(Object[] params) {
    return loadFieldFilterParameters((Void[]) params);
  }

  /**
   * 加载字段过滤参数
   */
  protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
    EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
    try {
      // name comes from LoadFieldFilterParameterListAsyncTask and is read when the task runs, not
      // passed in through a constructor.
      List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);

      return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);

    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading field filter parameters.", e);
      return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);

    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading field filter parameters.", e);
      return new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));

    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
      return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }

  @Override
  public List<String> getFieldFilterParameterNames() {
    // Only the boss role gets the full name list; every other role, managers included, gets the
    // manager list.
    return PrincipalUtils.getLastRole(context).equals(EnterpriseUser.Role.boss) ?
        EnterpriseUserDao.fieldFilterParameterNames :
        EnterpriseUserDao.managerFieldFilterParameterNames;
  }
}
