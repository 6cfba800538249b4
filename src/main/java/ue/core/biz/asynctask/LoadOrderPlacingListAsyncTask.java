/*
 * Loads one page of order placings through OrderPlacingDao.findPage. The constructor prepares
 * everything the query needs: a filter array merged from the code and customer-name templates, the
 * keyword and the chosen parameters, the caller's sort orders, and a Pageable of the given size.
 * loadOrderPlacingList then makes a single DAO call and turns failures into status codes.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderPlacingListAsyncTaskResult;
import ue.core.biz.dao.OrderPlacingDao;
import ue.core.biz.vo.OrderPlacingVo;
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
 * 加载订货单列表异步任务类。
 */
public final class LoadOrderPlacingListAsyncTask extends BaseAsyncTask {

    /**
     * 下单日期升序排序参数。
     */
    public static final FieldOrder[] orderDateAscOrders = {FieldOrder.asc("order_date", "o")};

    /**
     * 下单日期降序排序参数。
     */
    public static final FieldOrder[] orderDateDescOrders = {FieldOrder.desc("order_date", "o")};

    /**
     * 待搜索的字段过滤字段列表：编号和客户名称。
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("code", null, "o"),
            FieldFilter.like("name", null, "c"));

    private FieldFilter[] fieldFilters;

    private FieldOrder[] orders;

    private Pageable pageable;

    /**
     * orders may be one of the static date orders or any array from the caller; it is stored as
     * given.
     */
    public LoadOrderPlacingListAsyncTask(Context context, int pageSize, String keyword,
                                         FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        // The static searchFilters list is shared by all instances and is only read here.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * There is no retry. A DbException gives ERROR_DB, an HttpException gives the toErrorStatus
     * result, and anything else gives ERROR; the list stays unset on failure.
     */
    protected LoadOrderPlacingListAsyncTaskResult loadOrderPlacingList(Void... params) {
        LoadOrderPlacingListAsyncTaskResult result;
        OrderPlacingDao dao = getDao(OrderPlacingDao.class);
        try {
            List<OrderPlacingVo> orderPlacingVos = dao.findPage(fieldFilters, orders, pageable);
            result = new LoadOrderPlacingListAsyncTaskResult(orderPlacingVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading orderPlacings.", e);
            result = new LoadOrderPlacingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading orderPlacings.", e);
            result = new LoadOrderPlacingListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading orderPlacings.", e);
            result = new LoadOrderPlacingListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderPlacingList((Void[]) params);
    }
}
