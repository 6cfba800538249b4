/*
 * Loads one page of overdue-account orders for a dimension, together with a list of counts, from
 * OverdueAccountReportDao in the background. The constructor merges the keyword and the filter
 * parameters into one filter array with TypeUtils.toFieldFilterArray, seeded with the name and
 * code like-filter templates. It also wraps the page size in a Pageable. loadOrderList calls
 * findOrderPage and reads two JSON entries from the returned map, orders under "rsOrderList" and
 * counts under "cOrderList". Every failure is logged and returned as an error-status result
 * instead of being thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadOverdueAccountOrderListAsyncTaskResult;
import ue.core.report.dao.OverdueAccountReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadOverdueAccountOrderListAsyncTask extends BaseAsyncTask {
    /**
     * 过滤首字点字过滤条件
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o")
    );
    /**
     * Built once in the constructor and fixed for the task's lifetime, because the keyword itself
     * is not kept.
     */
    private FieldFilter[] fieldFilters;

    private String dimension;

    private FieldOrder[] orders;

    /**
     * Only the page size is set on this Pageable.
     */
    private Pageable pageable;

    public LoadOverdueAccountOrderListAsyncTask(Context androidContext, int pageSize, String keyword, String dimension, FieldFilterParameter[] fieldFiltersParameter, FieldOrder[] orders) {
        super(androidContext);
        this.dimension=dimension;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFiltersParameter);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 加载订单过程列表
     *
     * @return 结果
     */
    protected LoadOverdueAccountOrderListAsyncTaskResult loadOrderList(Void... params) {
        LoadOverdueAccountOrderListAsyncTaskResult result;
        OverdueAccountReportDao dao = getDao(OverdueAccountReportDao.class);
        try {
            HashMap<String, Object> wrapper = dao.findOrderPage(dimension,fieldFilters, orders, pageable);
            // A missing key yields null rather than an empty list, so the result may hold null. A
            // present value is turned back into text with toString and parsed as a JSON array of
            // SaleTotalOrderVo.
            List<SaleTotalOrderVo> resultList=wrapper.get("rsOrderList") != null ? JSONUtils.parseArray(wrapper.get("rsOrderList").toString(), SaleTotalOrderVo.class) : null;
            // Counts are parsed the same way into CountVo items, independently of the orders, so
            // either list can be null while the other is filled.
            List<CountVo> countList=wrapper.get("cOrderList") != null ? JSONUtils.parseArray(wrapper.get("cOrderList").toString(), CountVo.class) : null;
            result = new LoadOverdueAccountOrderListAsyncTaskResult(resultList,countList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading Overdue Account Order.", e);
            result = new LoadOverdueAccountOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading Overdue Account Order.", e);
            result = new LoadOverdueAccountOrderListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Overdue Account Order.", e);
            result = new LoadOverdueAccountOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the cast parameters, which loadOrderList ignores.
        return loadOrderList((Void[]) params);
    }
}
