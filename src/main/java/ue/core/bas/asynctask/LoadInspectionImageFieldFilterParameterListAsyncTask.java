/*
 * Provides the inspection-image variant of the base filter-parameter loader. It picks which
 * parameter name list applies to the logged-in user and fetches the parameter definitions from
 * InspectionImageDao. The context and name fields it reads are inherited from
 * LoadFieldFilterParameterListAsyncTask.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载属性过滤参数列表异步任务。
 */
public final class LoadInspectionImageFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadFieldFilterParameterList((Void[]) objects);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // A login holding the mgmtApp authorization gets
        // InspectionImageDao.fieldFilterParameterNamesForBoss; any other login gets
        // fieldFilterParameterNames.
        return PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp) ?
                InspectionImageDao.fieldFilterParameterNamesForBoss :
                InspectionImageDao.fieldFilterParameterNames;
    }

    @SuppressWarnings("WeakerAccess")
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... params) {
        InspectionImageDao dao = getDao(InspectionImageDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name is the inherited field, passed unchanged to the DAO lookup; the list reaches
            // the result without a null check.
            List<FieldFilterParameter> fieldFilterParameterList = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameterList);
        } catch (DbException e) {
            // There is no HttpException branch here, so only DbException maps to ERROR_DB and
            // every other exception maps to ERROR.
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
