/*
 * Loads one page of delivery account entries, filtered by a keyword and filter parameters, and
 * optionally by an operator id through the second constructor, then sorted by the given orders.
 * Both constructors fix the filter array, the orders and the pageable. loadList passes these to
 * DeliveryAccountsDao.findPage and wraps the list, or an error status, in a result object.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadDeliveryAccountsListAsyncTaskResult;
import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.biz.entity.DeliveryAccounts;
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
 * 加载送货账户明细列表的异步任务。
 */
public final class LoadDeliveryAccountsListAsyncTask extends BaseAsyncTask {

    /**
     * 创建一个新的送货账户明细搜索对象。
     *
     * @param context            上下文。
     * @param pageSize           页面大小。
     * @param keyword            关键字。
     * @param filterParameters   筛选参数。
     * @param fieldOrders        字段排序。
     */
    public LoadDeliveryAccountsListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // The keyword search covers only operator_name, the single entry in searchFilters. That
        // static list is set up when the class initializes, before any constructor runs, even
        // though it is declared further down.
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        orders = fieldOrders;
        pageable = new Pageable(pageSize);
    }

    /**
     * 创建一个按操作员筛选的送货账户明细搜索对象。
     *
     * @param context            上下文。
     * @param pageSize           页面大小。
     * @param productDeliveryUnitId 操作员标识，非空时按操作员筛选。
     * @param keyword            关键字。
     * @param filterParameters   筛选参数。
     * @param fieldOrders        字段排序。
     */
    public LoadDeliveryAccountsListAsyncTask(Context context, int pageSize, String productDeliveryUnitId, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // Same setup as the first constructor, with one more filter possibly appended below.
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, filterParameters);
        // A null or empty productDeliveryUnitId leaves the filters as built above, so this
        // constructor then gives the same query as the first one.
        if (StringUtils.isNotEmpty(productDeliveryUnitId)) {
            // The id is matched against the operator field with an eq filter. ArrayUtils.add
            // returns a new, longer array, so 1 built filter becomes 2.
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("operator", productDeliveryUnitId));
        }
        // Only the caller's array reference is kept, so changes to that array before the task runs
        // affect the query.
        orders = fieldOrders;
        pageable = new Pageable(pageSize);
    }

    /**
     * 筛选字段列表。
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("operator_name", null));

    /**
     * 操作员账号筛选。
     */
    private static final FieldFilter operatorFilter = FieldFilter.eq("operator", null);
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
     * 加载送货账户明细列表。
     *
     * @param params 参数。
     *
     * @return 送货账户明细列表加载结果。
     */
    protected LoadDeliveryAccountsListAsyncTaskResult loadList(Void... params) {
        LoadDeliveryAccountsListAsyncTaskResult result;
        DeliveryAccountsDao dao = getDao(DeliveryAccountsDao.class);

        try {
            // Uses the filters, orders and pageable fixed by whichever constructor was called.
            // This method never changes them.
            List<DeliveryAccounts> deliveryAccountis = dao.findPage(fieldFilters, orders, pageable);
            result = new LoadDeliveryAccountsListAsyncTaskResult(deliveryAccountis);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading delivery accounts.", e);
            result = new LoadDeliveryAccountsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading delivery accounts.", e);
            // toErrorStatus from the base class derives this status from the network exception.
            result = new LoadDeliveryAccountsListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading delivery accounts.", e);
            result = new LoadDeliveryAccountsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    /**
     * 加载送货账户明细列表。
     *
     * @param params 参数。
     *
     * @return 加载结果。
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast requires a Void[] or null at runtime. Any other type throws ClassCastException
        // outside loadList.
        return loadList((Void[]) params);
    }
}
