/*
 * Loads the field filter parameters for package promotions in the background and wraps the list,
 * or an error code, in a LoadFieldFilterParameterListAsyncTaskResult. doInBackground forwards to
 * loadFieldFilterParameters, which queries PackagePromotionDao with the inherited name field.
 * DbException maps to ERROR_DB and any other exception to ERROR.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.PackagePromotionDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 套餐折扣字段过滤参数列表载入异步任务。
 */
public final class LoadPackagePromotionFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the static list held by PackagePromotionDao itself, so the names reported here
        // are always that DAO's list.
        return PackagePromotionDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        PackagePromotionDao dao = getDao(PackagePromotionDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name is inherited from LoadFieldFilterParameterListAsyncTask; this class never
            // assigns it.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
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
