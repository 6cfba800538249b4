/*
 * Loads the field filter parameters for customer visits and decides which parameter names the
 * current login may use. loadFieldFilterParameters queries CustomerVisitDao with the name field
 * and wraps the list or an error status. getFieldFilterParameterNames chooses between two name
 * lists kept on the DAO. The name and context fields are inherited, not set in this class.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载客户拜访字段过滤参数
 */
public class LoadCustomerVisitFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

  @Override
  protected Object doInBackground(Object[] params) {
    return loadFieldFilterParameters((Void[]) params);
  }

  /**
   * 加载字段过滤参数
   */
  protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
    // Failures are mapped by type: DbException to ERROR_DB, HttpException through toErrorStatus,
    // and anything else to ERROR.
    CustomerVisitDao dao = getDao(CustomerVisitDao.class);
    try {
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
    // Logins whose authorization includes mgmtApp get the full name list; all others get the
    // salesman list.
    return PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp) ?
        CustomerVisitDao.fieldFilterParameterNames : CustomerVisitDao.fieldFilterParameterNamesForSaleman;
  }
}
