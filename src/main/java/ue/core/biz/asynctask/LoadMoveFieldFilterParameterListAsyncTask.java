/*
 * Supplies the filter parameter choices for the move list. getFieldFilterParameterNames picks a
 * name list according to the login authorization. loadFieldFilterParameterList fetches the
 * parameters for the inherited name from MoveDao and returns them, or an error status, inside the
 * result.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.MoveDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载移库记录过滤条件
 */
public class LoadMoveFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameterList((Void[])params);
    }
    @Override
    public List<String> getFieldFilterParameterNames() {
        // mgmtApp users get MoveDao.fieldFilterParameterNames and others get the ForSaleman list.
        // This pairing runs the other way from the pre-receipt task, where mgmtApp users get the
        // separate list.
        List<String> names = PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp) ? MoveDao.fieldFilterParameterNames : MoveDao.fieldFilterParameterNamesForSaleman;
        return names;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... params) {

        MoveDao moveDao = getDao(MoveDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name is inherited and is not assigned in this class.
            List<FieldFilterParameter> fieldFilterParameters = moveDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
