/*
 * Loads, in the background, the filter parameters for the inner fee list.
 * getFieldFilterParameterNames picks the DAO's boss name list when the login has management-app
 * authorization, and the regular list otherwise. doInBackground runs
 * loadInnerFeeFieldFilterParameters, which asks InnerFeeDao for the parameters using the inherited
 * name as business id. A failure is returned as a result with an error status.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载内部费用列表可选的字段过滤参数列表任务
 */
public final class LoadInnerFeeFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInnerFeeFieldFilterParameters((Void[]) params);
    }

    /**
     * The authorization check runs on every call against the inherited context, so the result
     * follows the current login; either branch returns a shared static list, not a copy.
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        List<String> fieldFilterParameterNames = null;

        // 有管理端授权时使用老板的字段过滤参数
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)) {
            fieldFilterParameterNames = InnerFeeDao.fieldFilterParameterNamesForBoss;
        } else {
            // Any login without management-app authorization gets the regular names.
            fieldFilterParameterNames = InnerFeeDao.fieldFilterParameterNames;
        }

        return fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadInnerFeeFieldFilterParameters(Void... voids) {
        InnerFeeDao innerFeeDao = getDao(InnerFeeDao.class);

        LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterListAsyncTaskResult = null;

        try {
            // Only the business id is passed, with no table alias, unlike the check-stock task.
            String businessId = name;
            List<FieldFilterParameter> fieldFilterParameterList = innerFeeDao.getFieldFilterParameters(businessId);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameterList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            loadFieldFilterParameterListAsyncTaskResult = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return loadFieldFilterParameterListAsyncTaskResult;
    }

}
