/*
 * Supplies the names of the stock check filter parameters, chosen by the user's login
 * authorization, and loads the parameters themselves from CheckStockDao on a background thread.
 * doInBackground hands off to loadFieldFilterParameters, which passes the inherited name field to
 * the DAO. It then wraps the returned list, or an error status for any caught failure, in a result
 * object.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.CheckStockDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载盘库的筛选参数列表的异步任务。
 */
public final class LoadCheckStockFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * 获得筛选参数名的集合。
     *
     * @return 筛选参数名的集合。
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        // Users authorized for mgmtApp get the full name list and all others get the salesman
        // list. Both are static lists from CheckStockDao, returned by reference.
        return PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp) ?
               CheckStockDao.fieldFilterParameterNames :
               CheckStockDao.fieldFilterParameterNamesForSaleman;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        CheckStockDao dao = getDao(CheckStockDao.class);

        try {
            // name comes from the base class and is passed to the DAO unchanged.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);

            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // toErrorStatus from the base class derives the status stored in the result from the
            // network exception.
            result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The array must be a Void[] or null at runtime, or the cast throws before any error
        // handling.
        return loadFieldFilterParameters((Void[]) params);
    }
}
