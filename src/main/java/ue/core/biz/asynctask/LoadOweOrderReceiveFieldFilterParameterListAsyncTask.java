/*
 * Loads the field filter parameters for the owe-order receive screen in the background through
 * OweOrderReceiveDao.getFieldFilterParameters, using the inherited name field.
 * getFieldFilterParameterNames picks one of two DAO name lists depending on whether the login
 * holds the mgmtApp authorization. Database, network and other exceptions are logged and turned
 * into error statuses on a LoadFieldFilterParameterListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载欠款单收款业务字段过滤参数列表异步任务。
 *
 */
public final class LoadOweOrderReceiveFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // A login with mgmtApp authorization gets OweOrderReceiveDao.fieldFilterParameterNames.
        // Any other login gets the fieldFilterParameterNamesForSaleman list.
        return PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp) ?
                OweOrderReceiveDao.fieldFilterParameterNames : OweOrderReceiveDao.fieldFilterParameterNamesForSaleman;
    }

    /**
     * Builds the result from the DAO's parameter list. On failure it builds the result from a
     * status instead: ERROR_DB for DbException, toErrorStatus(e) for HttpException, ERROR for
     * anything else.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);
        try {
            // name comes from LoadFieldFilterParameterListAsyncTask and is passed to the DAO
            // unchanged.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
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
