/*
 * Fetches the filter parameter choices for the fee report in the background. It fills in
 * LoadFieldFilterParameterListAsyncTask in two ways. It names FeeReportDao's parameter list, and
 * it queries FeeReportDao.getFieldFilterParameters with the inherited name field. Failures are
 * logged and become ERROR_DB or ERROR statuses.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.FeeReportDao;

public final class LoadFeeReportFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
    
    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadFeeReportFieldFilterParameterList((Void[])params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the DAO's static list itself, so the base task and the DAO share one list of
        // names.
        return FeeReportDao.fieldFilterParameterNames;
    }
    
    
    protected LoadFieldFilterParameterListAsyncTaskResult loadFeeReportFieldFilterParameterList(Void... params) {
        FeeReportDao appreciationDao = getDao(FeeReportDao.class);
        try {
            // name is inherited from the base task. Its value decides which parameters the DAO
            // returns.
            List<FieldFilterParameter> fieldFilterParameters = appreciationDao.getFieldFilterParameters(name);
            return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
