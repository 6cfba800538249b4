/*
 * Loads the field filter parameters for pre-receipt accounts in the background through
 * PreReceiptDao.getFieldFilterParameters, using the inherited name field.
 * getFieldFilterParameterNames picks between two DAO name lists by checking the mgmtApp login
 * authorization. Errors are logged and mapped to statuses on a
 * LoadFieldFilterParameterListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public class LoadPreReceiptFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The test is negated. A login without mgmtApp gets
        // PreReceiptDao.fieldFilterParameterNames, and a login with mgmtApp gets
        // fieldFilterParameterNamesForBoss.
        return !PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp) ?
                PreReceiptDao.fieldFilterParameterNames : PreReceiptDao.fieldFilterParameterNamesForBoss;
    }

    /**
     * Only DbException has its own status, ERROR_DB. There is no HttpException branch, so network
     * failures land in the general branch and yield ERROR.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        PreReceiptDao dao = getDao(PreReceiptDao.class);
        try {
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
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
