/*
 * Loads the receipt filter parameter definitions in the background, and the parameter names
 * offered depend on the logged-in user's authorization. getFieldFilterParameterNames picks one of
 * two name lists on ReceiptDao. loadFieldFilterParameters asks the DAO for the parameters of the
 * inherited name. Only DbException gets its own status, and every other exception, network ones
 * included, gives ERROR.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.ReceiptDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public class LoadReceiptFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // A login holding the mgmtApp authorization gets fieldFilterParameterNamesForBoss, and any
        // other login gets the standard list. context is inherited from the base task.
        return PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)
                ? ReceiptDao.fieldFilterParameterNamesForBoss
                : ReceiptDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... v) {
        ReceiptDao dao = getDao(ReceiptDao.class);

        LoadFieldFilterParameterListAsyncTaskResult r;
        try {
            // The inherited name selects the parameters, and any list returned, empty or null
            // included, is wrapped as success.
            List<FieldFilterParameter> fieldFilterParameter = dao.getFieldFilterParameters(name);
            r = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameter);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // There is no HttpException branch, so a network failure lands in this catch and is
            // reported as the generic ERROR.
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
