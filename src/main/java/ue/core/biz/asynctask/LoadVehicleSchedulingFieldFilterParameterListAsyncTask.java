/*
 * Loads the selectable filter parameters for vehicle scheduling lists from VehicleSchedulingDao,
 * keyed by the name field inherited from LoadFieldFilterParameterListAsyncTask. doInBackground
 * forwards to loadFieldFilterParameters, which wraps either the DAO list or an error status in one
 * result. getFieldFilterParameterNames exposes the DAO's static name list.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载车辆调度过滤参数列表异步任务。
 */
public final class LoadVehicleSchedulingFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        try {
            // this.name comes from the parent class, since this class declares no constructor or
            // field of its own.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(this.name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // The HTTP failure is mapped through toErrorStatus, while database and other failures
            // get fixed statuses.
            result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the DAO's shared static list itself, so every caller and every task instance
        // sees the same list object.
        return VehicleSchedulingDao.fieldFilterParameterNames;
    }
}
