/*
 * Loads the filter parameter definitions for the unapproved item list in the background from
 * UnApprovedItemDao, using the inherited name to pick them. getFieldFilterParameterNames supplies
 * the DAO's name list. A ready-made parameter from the same DAO is also exposed as a public
 * constant. Every exception, of any kind, is logged and reported as the generic ERROR status.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.UnApprovedItemDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;

public class LoadUnApprovedItemFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * This is the same object as the DAO constant, exposed so callers can reach it through this
     * task class.
     */
    public static final FieldFilterParameter unApprovedItemFieldFilterParameter = UnApprovedItemDao.unApprovedItemFieldFilterParameter;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return UnApprovedItemDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... v) {
        UnApprovedItemDao dao = getDao(UnApprovedItemDao.class);

        LoadFieldFilterParameterListAsyncTaskResult r;
        try {
            // Any list the DAO returns for the inherited name is wrapped as success without a
            // check.
            List<FieldFilterParameter> fieldFilterParameter = dao.getFieldFilterParameters(name);
            r = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameter);
        } catch (Exception e) {
            // There is no separate database or network branch, so any exception, checked or
            // unchecked, ends up here as ERROR.
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            r = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
