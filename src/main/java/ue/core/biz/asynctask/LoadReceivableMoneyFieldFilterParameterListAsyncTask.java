/*
 * Loads the filter parameter definitions for the receivable money list in the background, using
 * OrderDao both for the name list and for the lookup. doInBackground hands off to
 * loadFieldFilterParameters, which queries by the inherited name and wraps the result. Only
 * database errors get their own status. All other exceptions, network ones included, become ERROR.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadReceivableMoneyFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The names come from OrderDao's receivable money list, so they decide which parameters
        // this task offers.
        return OrderDao.receivableMoneyFieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... v) {
        OrderDao dao = getDao(OrderDao.class);

        LoadFieldFilterParameterListAsyncTaskResult r;
        try {
            // Any list the DAO returns, empty or null included, is wrapped as success.
            List<FieldFilterParameter> fieldFilterParameter = dao.getFieldFilterParameters(name);
            r = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameter);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // With no HttpException branch, network failures are reported here as the generic
            // ERROR.
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
