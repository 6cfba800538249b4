/*
 * Loads a single customer visit and its detail rows in the background. loadVisitDetail makes two
 * CustomerVisitDao reads with the same visit id, the visit record first and then its detail list,
 * and returns both in one result. An exception from either read replaces the whole result with an
 * error status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerVisitDetailAsyncTaskResult;
import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载客户拜访详情
 */
public final class LoadCustomerVisitDetailAsyncTask extends BaseAsyncTask {

  /**
   * The key for both reads, set once in the constructor.
   */
  private String visitId;
  
  public LoadCustomerVisitDetailAsyncTask(Context context, String visitId) {
    super(context);
    this.visitId = visitId;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadVisitDetail((Void[]) params);
  }

  /**
   * 加载客户的拜访
   */
  protected LoadCustomerVisitDetailAsyncTaskResult loadVisitDetail(Void... params) {
    CustomerVisitDao dao = getDao(CustomerVisitDao.class);
    try {
      CustomerVisitVo vo = dao.find(visitId);
      // If this second read fails, the visit already loaded above is dropped and only the error
      // status is returned.
      List<CustomerVisitDtlVo> details = dao.findCustomerVisitDtlList(visitId);
      return new LoadCustomerVisitDetailAsyncTaskResult(vo, details);
    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading customer visit detail.", e);
      return new LoadCustomerVisitDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading customer visit detail.", e);
      return new LoadCustomerVisitDetailAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading customer visit detail.", e);
      return new LoadCustomerVisitDetailAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
