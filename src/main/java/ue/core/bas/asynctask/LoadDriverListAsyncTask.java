/*
 * Loads the list of delivery drivers in the background. loadDrivers takes no input, asks
 * VehicleSchedulingDao for the drivers as plain strings, and wraps that list in a result object,
 * or an error status when the read fails.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadDriverListAsyncTaskResult;
import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载配送员
 */
public final class LoadDriverListAsyncTask extends BaseAsyncTask  {

  public LoadDriverListAsyncTask(Context context) {
    super(context);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadDrivers((Void[]) params);
  }

  /**
   * 配送员
   */
  protected LoadDriverListAsyncTaskResult loadDrivers(Void... params) {
    // The list is read through the vehicle scheduling DAO, not a DAO from this package.
    VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
    try {
      List<String> drivers = dao.findDriverList();
      return new LoadDriverListAsyncTaskResult(drivers);

    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading drivers.", e);
      return new LoadDriverListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading drivers.", e);
      return new LoadDriverListAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      // Any exception other than DbException and HttpException ends up here with the generic ERROR
      // status.
      LogUtils.e("Encountered an unknown error when loading drivers.", e);
      return new LoadDriverListAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
