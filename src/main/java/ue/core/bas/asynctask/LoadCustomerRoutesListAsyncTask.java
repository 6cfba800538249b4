/*
 * Loads the customer routes with their quantities on a background thread and wraps the outcome in
 * a result object. The constructor stores the incumbency flag and keyword. doInBackground hands
 * off to loadRoutes, which passes both values to CustomerDao.findCustomerRouteAndQuantityList and
 * turns each failure into an error status instead of throwing.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerRoutesListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.CustomerRouteVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载客户线路及数量
 */
public final class LoadCustomerRoutesListAsyncTask extends BaseAsyncTask {

  private String keyword;
  /**
   * The false initializer never survives construction, because the only constructor overwrites it,
   * so a null argument is stored and passed to the DAO as null.
   */
  private Boolean incumbency = false;

  public LoadCustomerRoutesListAsyncTask(Context context, Boolean incumbency, String keyword) {
    super(context);
    this.incumbency = incumbency;
    this.keyword = keyword;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // The cast only succeeds when the runtime argument array is a Void[].
    return loadRoutes((Void[]) params);
  }

  /**
   * 加载客户线路及数量
   */
  protected LoadCustomerRoutesListAsyncTaskResult loadRoutes(Void... params) {
    // getDao runs outside the try, so anything it throws is not turned into an error result.
    CustomerDao dao = getDao(CustomerDao.class);
    try {
      List<CustomerRouteVo> customerRouteVos = dao.findCustomerRouteAndQuantityList(incumbency, keyword);
      return new LoadCustomerRoutesListAsyncTaskResult(customerRouteVos);

    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading customer routes.", e);
      return new LoadCustomerRoutesListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading customer routes.", e);
      return new LoadCustomerRoutesListAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      // Catches whatever the two handlers above do not, and it must stay last because Java rejects
      // a narrower catch placed after a broader one; Errors are not Exceptions and still
      // propagate.
      LogUtils.e("Encountered an unknown error when loading customer routes.", e);
      return new LoadCustomerRoutesListAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
