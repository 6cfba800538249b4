/*
 * Loads the query filter parameters for time-limited promotions in the background. doInBackground
 * delegates to loadFieldFilterParameters, which asks TimePromotionDao for the parameters matching
 * the inherited name field and wraps them in a result. getFieldFilterParameterNames gives the
 * shared base class the DAO's static name list.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.TimePromotionDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载【限时特惠】的查询参数列表。
 */
public final class LoadTimePromotionFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        return loadFieldFilterParameters(params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return TimePromotionDao.fieldFilterParameterNames;
    }

    /**
     * Failures are logged and returned as statuses: DbException gives ERROR_DB and any other
     * exception gives ERROR. There is no separate HttpException branch here, so network errors
     * also end as ERROR.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        TimePromotionDao timePromotionDao = getDao(TimePromotionDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            List<FieldFilterParameter> parameters = timePromotionDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(parameters);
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
