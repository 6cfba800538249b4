/*
 * Loads, in the background, the filter parameters offered for goods check-stock lists.
 * getFieldFilterParameterNames supplies the fixed names from GoodsStockDao, while doInBackground
 * runs loadCheckStockFieldFilterParameters. That method queries GoodsStockDao with the inherited
 * name as business id and the table alias "bg". A failure comes back as a result with an error
 * status instead of a list.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsStockDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载商品check stock可选的字段过滤参数列表任务
 */
public final class LoadGoodsCheckStockFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCheckStockFieldFilterParameters((Void[]) params);
    }

    /**
     * Returns the shared static list itself, so any change to it is seen by every caller.
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        return GoodsStockDao.checkStockfieldFilterParameterNames;
    }

    /**
     * Unlike the hand-over and inner fee tasks, this DAO call also takes a fixed table alias,
     * "bg", along with the business id.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadCheckStockFieldFilterParameters(Void... voids) {
        GoodsStockDao goodsStockDao = getDao(GoodsStockDao.class);

        LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterListAsyncTaskResult = null;

        try {
            String businessId = name;
            String tableAlias = "bg";
            List<FieldFilterParameter> fieldFilterParameterList = goodsStockDao.getFieldFilterParameters(businessId, tableAlias);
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
