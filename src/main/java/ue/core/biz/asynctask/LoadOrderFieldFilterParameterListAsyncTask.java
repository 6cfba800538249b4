/*
 * Base task for loading the filter parameters offered on order lists. It asks OrderDao for the
 * parameters under the inherited name and wraps them, or an error status, in a
 * LoadFieldFilterParameterListAsyncTaskResult. It is left non-final so that the customer,
 * owe-order and owe-order-receivable variants can override getFieldFilterParameterNames while
 * reusing this loading path.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载订单的筛选参数列表的异步任务。
 */
public class LoadOrderFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * 欠款订单的筛选参数。
     */
    public static final FieldFilterParameter debtOrderFieldFilterParameter = OrderDao.debtOrderFieldFilterParameter;

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are never read by loadFieldFilterParameters; the call only forwards them.
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return OrderDao.fieldFilterParameterNames;
    }

    /**
     * name is a field of the parent class and is passed to the DAO unchanged. The three catch
     * branches give ERROR_DB, the toErrorStatus result or ERROR, so no exception type escapes to
     * the caller.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... v) {
        OrderDao dao = getDao(OrderDao.class);

        LoadFieldFilterParameterListAsyncTaskResult r;
        try {
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            r = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }
}
