/*
 * Supplies fee filter-parameter names chosen by the user's last role, and loads the parameters
 * from FeeDao on a background thread. The class is not final.
 * LoadCustomerFeeFieldFilterParameterListAsyncTask extends it and replaces only the name list,
 * keeping loadFieldFilterParameters and doInBackground.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.dao.FeeDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载费用的筛选参数列表的异步任务。
 */
public class LoadFeeFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames() {
        // A factorySalesman last role, read through PrincipalUtils for this context, gets
        // fieldFilterParameterNamesNotBrand. Every other role gets fieldFilterParameterNames.
        return PrincipalUtils.getLastRole(context).equals(EnterpriseUser.Role.factorySalesman) ?
               FeeDao.fieldFilterParameterNamesNotBrand : FeeDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        FeeDao dao = getDao(FeeDao.class);

        try {
            // Subclasses that override only getFieldFilterParameterNames still load through this
            // call, passing the inherited name to FeeDao.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);

            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // toErrorStatus from the base class derives this status from the network exception.
            result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires a Void[] or null, or ClassCastException escapes before any catch
        // block.
        return loadFieldFilterParameters((Void[]) params);
    }
}
