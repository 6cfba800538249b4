/*
 * Loads every department on a background thread, ordered by creation date ascending.
 * loadDepartments calls DepartmentDao.findList with a fixed one-element order array and wraps the
 * list or an error status in a result. No filter, keyword or paging is applied.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadDepartmentListAsyncTaskResult;
import ue.core.bas.dao.DepartmentDao;
import ue.core.bas.entity.Department;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载部门
 */
public final class LoadDepartmentListAsyncTask extends BaseAsyncTask {

  /**
   * Wraps the DAO's single create-date order in an array, built once and shared by all instances,
   * because findList is called with an array of orders.
   */
  private final static FieldOrder[] createDateAscOrders = {DepartmentDao.createDateAscOrders};

  public LoadDepartmentListAsyncTask(Context context) {
    super(context);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadDepartments((Void[]) params);
  }

  /**
   * 加载企业部门
   */
  protected LoadDepartmentListAsyncTaskResult loadDepartments(Void... params) {
    DepartmentDao dao = getDao(DepartmentDao.class);
    try {
      // With no Pageable, the whole department list comes back in one call.
      List<Department> departments = dao.findList(createDateAscOrders);
      return new LoadDepartmentListAsyncTaskResult(departments);

    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading department.", e);
      return new LoadDepartmentListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading department.", e);
      return new LoadDepartmentListAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading department.", e);
      return new LoadDepartmentListAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
