/*
 * Loads, in the background, the filter parameters that can be chosen for the customer rank report.
 * It plugs into LoadFieldFilterParameterListAsyncTask by supplying two things. The first is the
 * list of parameter names, chosen by the user's login authorization. The second is a loader that
 * asks CustomerRankDao for the parameters matching the inherited name field and turns failures
 * into status codes.
 */
package ue.core.report.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.CustomerRankDao;

public class LoadCustomerRankFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
    /**
     * background asynchronous call
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] voids) {
        // Delegates to the loader; the argument array is only cast, never read.
        return this.loadFieldFilterParameters((Void[]) voids);
    }
    /**
     * 获取 field filter parameter names
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        // Users who hold the mgmtApp login authorization get fieldFilterParameterNamesForBoss, and
        // all others get fieldFilterParameterNames. The check reads the inherited context and runs
        // again on each call.
        return PrincipalUtils.isLoginAuthorizationIn(this.context, LoginAuthorization.mgmtApp)
                ? CustomerRankDao.fieldFilterParameterNamesForBoss : CustomerRankDao.fieldFilterParameterNames;
    }
    /**
     * load field filter parameters
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... voids) {
        // 获取dao
        CustomerRankDao customerRankVoDao = this.getDao(CustomerRankDao.class);
        // Every branch below assigns a result, so the method never returns null.
        LoadFieldFilterParameterListAsyncTaskResult result = null;
        try {
            // 调用dao
            List<FieldFilterParameter> fieldFilterParameters = customerRankVoDao.getFieldFilterParameters(this.name);
            // this.name is inherited from the parent task and goes to the dao unchanged.
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            // Database failures map to ERROR_DB; this catch precedes the generic branch so it is
            // not swallowed there.
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB
            );
        } catch (HttpException e) {
            // Network failures take their status from toErrorStatus; every other exception falls
            // to ERROR below.
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(
                    this.toErrorStatus(e)
            );
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(
                    AsyncTaskResult.ERROR
            );
        }
        return result;
    }
}
