/*
 * Supplies the selectable filter parameters for the pre-receipt list. getFieldFilterParameterNames
 * picks a name list according to the login authorization. loadFieldFilterParameterList asks
 * InnerPreReceiptDao for the parameters of the inherited name and wraps the data or an error
 * status in the result.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载到店预收款过滤条件
 */
public final class LoadInnerPreReceiptFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameterList((Void[])params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Users who hold the mgmtApp authorization get the ForBoss name list; everyone else gets
        // the default list.
        List<String> names = PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)
                ? InnerPreReceiptDao.fieldFilterParameterNamesForBoss
                : InnerPreReceiptDao.fieldFilterParameterNames;
        return names;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... params) {

        InnerPreReceiptDao innerPreReceiptDao = getDao(InnerPreReceiptDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name comes from the base class; this class never assigns it.
            List<FieldFilterParameter> fieldFilterParameters = innerPreReceiptDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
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
