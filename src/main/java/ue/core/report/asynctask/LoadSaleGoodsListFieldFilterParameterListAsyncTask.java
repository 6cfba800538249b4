/*
 * Supplies the filter-parameter names and values for the sales goods list from TruckSaleReportDao.
 * It extends the shared field-filter-parameter task. getFieldFilterParameterNames returns the
 * DAO's static name list. doInBackground routes to loadFieldFilterParameterList, which asks the
 * DAO for the parameters of the inherited name field and wraps them, or an error status, in the
 * result.
 */
package ue.core.report.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.TruckSaleReportDao;

public class LoadSaleGoodsListFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the DAO's static list field directly, so every call yields the same list
        // instance.
        return TruckSaleReportDao.saleGoodsfieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void ... params) {
        LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterListAsyncTaskResult = null;
        TruckSaleReportDao dao = getDao(TruckSaleReportDao.class);
        try {
            // name comes from the base class and selects which parameters the DAO returns.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(this.name);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // Network failures keep the status that toErrorStatus derives from the exception;
            // other failures fall through to DB or generic codes.
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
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
