/*
 * Supplies sales-ranking filter parameters from SaleRankDao and picks the parameter-name list by
 * the user's login authorization. getFieldFilterParameterNames asks PrincipalUtils whether the
 * login holds the mgmtApp authorization and returns a separate name list when it does.
 * loadFieldFilterParameterList then fetches the parameters for the inherited name field and wraps
 * them, or an error status, in the result.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.SaleRankDao;

public final class LoadSaleRankFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames() {
        // context comes from the base class. The check runs on every call, and nothing is cached
        // in this class.
        boolean isBoss= PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp);

        if(isBoss){
            return SaleRankDao.fieldFilterParameterNamesForBoss;
        }
        return SaleRankDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void ... params) {
        LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterListAsyncTaskResult = null;
        SaleRankDao dao = getDao(SaleRankDao.class);
        try {
            // name is inherited from the base class and selects which parameters the DAO returns.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(this.name);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return loadFieldFilterParameterListAsyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The generic Object[] arguments are cast to Void[] before delegating to the typed loader.
        return loadFieldFilterParameterList((Void[]) params);
    }
}
