/*
 * Loads the field filter parameter items for the goods available-quantity-plus-batch summary in
 * the background. The field names come from
 * GoodsStockDao.fieldFilterParameterNamesForAvailablePeriod. The lookup passes the inherited name
 * together with the "lr" qualifier, the same one the matching list task uses in its filters and
 * orders. Database, HTTP and other failures are all turned into statuses on a
 * LoadFieldFilterParameterListAsyncTaskResult.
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
 * 物品可用数量+批次汇总列表字段过滤参数项异步加载
 *
 */
public final class LoadGoodsAvailablePeriodStockFieldFilterParameterListAsyncTask extends
        LoadFieldFilterParameterListAsyncTask {
	/**
	 * Forwards the cast params to loadFieldFilterParameters; the cast fails outside that method's
	 * try block if params is not a Void[].
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadFieldFilterParameters((Void[]) params);
	}
    
    /**
     * 获取字段
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the static list held by GoodsStockDao itself, not a copy, choosing the names set
        // aside for the available-period view.
        return GoodsStockDao.fieldFilterParameterNamesForAvailablePeriod;
    }

    /**
     * 后台任务
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
    	LoadFieldFilterParameterListAsyncTaskResult result;
        // 1.声明
        GoodsStockDao dao = getDao(GoodsStockDao.class);
        // Catch order matters: DbException gives ERROR_DB, HttpException is turned into a status
        // by the inherited toErrorStatus, and the final Exception catch gives ERROR. Putting
        // Exception first would stop the narrower catches from compiling.
        try {
            // 2.查找
            List<FieldFilterParameter> parameters = dao.getFieldFilterParameters(name, "lr");
            // 3.设为成功结果
            result = new LoadFieldFilterParameterListAsyncTaskResult(parameters);
        } catch (DbException e) {
            // *数据库异常
        	LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            // *设为数据库异常结果
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // *网络异常
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // *设为网络异常结果
            result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            // *其它未知异常
            // *设为未知异常结果
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Never null; every catch assigns a result.
        return result;
    }
}
