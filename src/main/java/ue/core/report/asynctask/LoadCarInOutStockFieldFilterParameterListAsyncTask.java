/*
 * Supplies the filter parameter choices for the stock report. getFieldFilterParameterNames reports
 * the names held by CarInOutStockDao, and the background step asks that DAO for the parameters of
 * the inherited name. The list is wrapped in a result, and failures become status codes.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.CarInOutStockDao;

/**
 * 加载进销存分析报表条件列表
 */
public final class LoadCarInOutStockFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Void... params) {
        return loadParameters(params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return CarInOutStockDao.fieldFilterParameterNames;
    }

    /**
     * There are only two catches: a database error gives ERROR_DB, and every other exception,
     * network ones included, gives ERROR, because toErrorStatus is not used here.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadParameters(Void... params) {
        CarInOutStockDao dao = getDao(CarInOutStockDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name is inherited from the parent task and is passed straight to the DAO.
            List<FieldFilterParameter> fieldFilterPatamerters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterPatamerters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
