/*
 * Loads one page of owe-order receive records in the background through
 * OweOrderReceiveDao.findPage. The constructor turns a keyword and filter parameters into a filter
 * array, stores the caller's orders and wraps the page size in a Pageable. loadOweOrderReceiveList
 * then passes all three to the DAO and maps the outcome or any exception onto a
 * LoadOweOrderReceiveListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.entity.OweOrderReceive;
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
 * 加载欠款单收款核销单列表异步任务类。
 *
 */
public final class LoadOweOrderReceiveListAsyncTask extends BaseAsyncTask {
    /**
     * 收款时间升序排序参数。
     */
    public static final FieldOrder[] receiveDateAscOrders = {FieldOrder.asc("receive_date", "o")};

    /**
     * 收款时间降序排序参数。
     */
    public static final FieldOrder[] receiveDateDescOrders = {FieldOrder.desc("receive_date", "o")};

    /**
     * 待搜索的字段过滤字段列表。
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("salesman_name", null),
            FieldFilter.like("receiver_name", null));

    /**
     * 字段过滤条件数组。
     */
    private FieldFilter[] fieldFilters;

    /**
     * 字段排序参数数组。
     */
    private FieldOrder[] orders;

    /**
     * 分页参数。
     */
    private Pageable pageable;


    /**
     * The keyword is matched with like filters on salesman_name and receiver_name, which carry no
     * table alias. The filter parameters are merged in by TypeUtils.toFieldFilterArray.
     */
    public LoadOweOrderReceiveListAsyncTask(Context context, int pageData, String keyword,
                                            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        // The orders are stored exactly as passed, with no default. A null or empty array reaches
        // findPage unchanged, unlike the owed-order receivable task, which falls back to
        // order_date.
        this.orders = orders;
        this.pageable = new Pageable(pageData);

    }

    /**
     * Returns a result wrapping the list of OweOrderReceive entities. Each failure is logged and
     * mapped to a status: DbException to ERROR_DB, HttpException to toErrorStatus(e), anything
     * else to ERROR.
     */
    protected LoadOweOrderReceiveListAsyncTaskResult loadOweOrderReceiveList(Void... params) {

        LoadOweOrderReceiveListAsyncTaskResult result;

        OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);

        try {
            List<OweOrderReceive> oweOrderReceives = dao.findPage(fieldFilters, orders, pageable);
            result = new LoadOweOrderReceiveListAsyncTaskResult(oweOrderReceives);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading oweOrderReceive list.", e);
            result = new LoadOweOrderReceiveListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading oweOrderReceive list.", e);
            result = new LoadOweOrderReceiveListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading oweOrderReceive list.", e);
            result = new LoadOweOrderReceiveListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Passes params on as Void[]; they are not used.
        return loadOweOrderReceiveList((Void[]) params);
    }

}
