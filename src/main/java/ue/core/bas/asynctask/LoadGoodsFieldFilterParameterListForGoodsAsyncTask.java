/*
 * Loads, off the calling thread, the filter parameters for goods fields from GoodsDao and wraps
 * them, or an error status, in a result object. Which field names are offered depends on the
 * signed-in user's last role, so a factory salesman gets a shorter list than other roles.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public class LoadGoodsFieldFilterParameterListForGoodsAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * The same object as GoodsDao.enabledStatusFieldFilterParameter, reachable through this task's
     * type.
     */
    public static final FieldFilterParameter enabledStatusFieldFilterParameter = GoodsDao.enabledStatusFieldFilterParameter;

    @Override
    protected Object doInBackground(Object[] paramArgs) {
        return loadFieldFilterParameters((Void[]) paramArgs);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // A factory salesman gets the name list without the brand field; every other role gets the
        // full list.
        return PrincipalUtils.getLastRole(context).equals(EnterpriseUser.Role.factorySalesman) ?
                GoodsDao.fieldFilterParameterNamesNotBrand : GoodsDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        GoodsDao dao = getDao(GoodsDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // The query is keyed by the name field inherited from the base task.
            List<FieldFilterParameter> parameterList = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(parameterList);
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
