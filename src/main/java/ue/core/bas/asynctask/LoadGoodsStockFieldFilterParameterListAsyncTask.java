/*
 * Loads filter parameter choices for goods stock fields. doInBackground delegates to
 * loadStockFieldFilterParameters. That method asks GoodsStockDao.getFieldFilterParameters for the
 * inherited name value qualified by "bg", and wraps the FieldFilterParameter list, or an error
 * status, in a LoadFieldFilterParameterListAsyncTaskResult. getFieldFilterParameterNames exposes
 * the DAO's static list of parameter names.
 */
package ue.core.bas.asynctask;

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
 * 加载商品库存字段过滤器参数异步任务
 */
public final class LoadGoodsStockFieldFilterParameterListAsyncTask
        extends LoadFieldFilterParameterListAsyncTask {


    /**
     * No constructor is declared, so the implicit one calls the superclass's no-argument
     * constructor.
     */
    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(final Void... params) {
        // The params are forwarded, but the loader does not read them.
        return loadStockFieldFilterParameters(params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the static list held by GoodsStockDao itself, so every caller gets that same
        // instance and not a copy.
        return GoodsStockDao.fieldFilterParameterNames;
    }

    /**
     * 加载商品库存字段过滤器参数
     *
     * @param params 异步任务参数
     * @return 商品库存字段过滤器参数异步任务结果
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadStockFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        // 构建访问商品库存数据库需要的Dao
        GoodsStockDao dao = getDao(GoodsStockDao.class);
        // The DAO is obtained before this try, so a failure in getDao propagates and is not turned
        // into an error result.
        try {
            // 获取字段过滤器参数列表
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name, "bg");
            // 获取商品库存字段过滤器参数列表后，封装结果
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // Unlike the fixed ERROR_DB and ERROR statuses, the network status is derived from the
            // exception by the inherited toErrorStatus.
            result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
