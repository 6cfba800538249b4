/*
 * Loads one page of stock check records that match a keyword, filter parameters and a sort order.
 * The constructor turns those inputs into fixed fields: the filter array, the orders and the
 * pageable. doInBackground runs loadList, which passes these to CheckStockDao.findPage and wraps
 * the list or an error status in a result. The two public order arrays are ready-made ascending
 * and descending sorts on check_date with the "c" qualifier, which callers can pass as
 * fieldOrders.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadCheckStockListAsyncTaskResult;
import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.entity.CheckStock;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载盘库列表的异步任务。
 */
public final class LoadCheckStockListAsyncTask extends BaseAsyncTask {

    /**
     * 一个表示升序的字段排序的集合。
     */
    public static final FieldOrder[] checkDateAscOrders = {FieldOrder.asc("check_date", "c") };

    /**
     * 一个表示降序的字段排序的集合。
     */
    public static final FieldOrder[] checkDateDescOrders = {FieldOrder.desc("check_date", "c") };
    /**
     * 搜索列表。
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("code", null), FieldFilter.like("operator_name", null));
    /**
     * 筛选参数。
     */
    private FieldFilter[] fieldFilters;
    /**
     * 字段排序。
     */
    private FieldOrder[] orders;
    /**
     * 分页对象。
     */
    private Pageable pageable;

    /**
     * 创建一个新的盘库搜索对象。
     *
     * @param context            上下文。
     * @param pageSize           页面大小。
     * @param keyword            关键字。
     * @param filterParameters   筛选参数。
     * @param fieldOrders        字段排序。
     */
    public LoadCheckStockListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // TypeUtils combines the shared like filters on code and operator_name with the keyword
        // and filter parameters. This happens once, so a different keyword needs a new task.
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        // Only the reference is stored, so later changes the caller makes to its array would reach
        // the query.
        orders = fieldOrders;
        // Only the page size is given here, and each task gets its own Pageable.
        pageable = new Pageable(pageSize);
    }

    /**
     * 加载盘库列表。
     *
     * @param params 参数。
     *
     * @return 盘库列表加载结果。
     */
    protected LoadCheckStockListAsyncTaskResult loadList(Void... params) {
        LoadCheckStockListAsyncTaskResult result;
        CheckStockDao checkStockDao = getDao(CheckStockDao.class);

        try {
            // Uses the filters, orders and pageable fixed in the constructor. Nothing in this
            // method advances or changes them.
            List<CheckStock> checkStocks = checkStockDao.findPage(fieldFilters, orders, pageable);
            result = new LoadCheckStockListAsyncTaskResult(checkStocks);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading checkStock list.", e);
            result = new LoadCheckStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading checkStock list.", e);
            // toErrorStatus from the base class derives this status from the network exception.
            result = new LoadCheckStockListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading checkStock list.", e);
            result = new LoadCheckStockListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    /**
     * 加载盘库列表。
     *
     * @param params 参数。
     *
     * @return 盘库列表加载结果。
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires a Void[] or null. Any other array type throws ClassCastException
        // outside loadList's catch blocks.
        return loadList((Void[]) params);
    }
}
