/*
 * Loads the filter parameter definitions for the purchase list in the background and wraps them,
 * or an error status, in a result object. doInBackground hands off to loadFieldFilterParameters,
 * which asks PurchaseDao for the parameters that match the inherited name field.
 * getFieldFilterParameterNames supplies the name list held as a static field on PurchaseDao.
 * Failures are logged and turned into a status code instead of being thrown.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadPurchaseFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        // The varargs array is cast to Void[], so an array of any other runtime type raises
        // ClassCastException here, before any loading starts.
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return PurchaseDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... v) {
        PurchaseDao dao = getDao(PurchaseDao.class);

        LoadFieldFilterParameterListAsyncTaskResult r;
        try {
            // name is inherited state, and its value decides which parameters the DAO returns.
            List<FieldFilterParameter> fieldFilterParameter = dao.getFieldFilterParameters(name);
            r = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameter);
        } catch (DbException e) {
            // DbException and HttpException are caught before the catch-all Exception, so each
            // gets its own status. Putting Exception first would make these catches unreachable,
            // and the class would not compile.
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // toErrorStatus turns the network exception into a status code, so the caller sees a
            // network-specific failure instead of the generic ERROR.
            r = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
