/*
 * Loads the supplier query filter parameters on a background thread, for callers that build
 * supplier searches. doInBackground hands off to loadFieldFilterParameters. That method gets a
 * SupplierDao from the inherited getDao, queries it with the inherited name field and wraps the
 * outcome in a result object. getFieldFilterParameterNames gives the shared base class the DAO's
 * static list of parameter names.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.SupplierDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载【供应商】的查询参数列表。
 */
public final class LoadSupplierFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        return loadFieldFilterParameters(params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return SupplierDao.fieldFilterParameterNames;
    }

    /**
     * Failures are logged and turned into a status instead of being rethrown. DbException gives
     * ERROR_DB, HttpException is mapped by the inherited toErrorStatus, and any other exception
     * gives ERROR.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        SupplierDao supplayerDao = getDao(SupplierDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            List<FieldFilterParameter> parameters = supplayerDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(parameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
