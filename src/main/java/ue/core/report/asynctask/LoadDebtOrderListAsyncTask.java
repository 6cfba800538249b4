/*
 * Loads one page of debt orders in the background from TruckSaleReportDao. The filter array is
 * built in two steps: the default name and code filters are combined with the given name and
 * parameters, and then the caller's extra filters are appended. The order type, sort orders and
 * page travel unchanged to findOrderPage. The returned map of JSON payloads is then parsed into a
 * row list and a count list, and any failure becomes a status code instead.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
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
import ue.core.report.asynctask.result.LoadDebtOrderListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * load Order list async task
 */
public class LoadDebtOrderListAsyncTask extends BaseAsyncTask {
    // field filters
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    // pageable
    private Pageable pageable;
    // order Type
    private String orderType;

    /**
     * The order type is passed to the dao as the first query argument and is not checked here.
     */
    public LoadDebtOrderListAsyncTask(Context context, int page, String name, String orderType,
                                      FieldFilterParameter[] parameters, FieldFilter[] filter, FieldOrder[] orders) {
        super(context);
        this.orderType = orderType;
        // field filters
        this.fieldFilters = TypeUtils.toFieldFilterArray(LoadDebtOrderListAsyncTask.defaultFieldFilters,
                name, parameters);
        // isNotEmpty is false for both null and a zero-length array, and in either case the merged
        // filters stay untouched. addAll returns a new array with the extras last; for example, 3
        // merged filters plus 2 extras give 5.
        if (ArrayUtils.isNotEmpty(filter)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, filter);
        }
        this.orders = orders;
        // pageable
        this.pageable = new Pageable(page);
    }

    /**
     * default field filter
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.<FieldFilter>asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o")
    );

    /**
     * These two filters are public static instances with a value of 0, so every holder shares the
     * same two objects.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");


    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] voids) {
        // The argument array is only cast to fit the loader's signature and is never read.
        return this.loadDebtOrderList((Void[]) voids);
    }

    /**
     * load Order list
     */
    protected LoadDebtOrderListAsyncTaskResult loadDebtOrderList(Void... voids) {
        // 获取dao
        TruckSaleReportDao ordersDao = this.getDao(TruckSaleReportDao.class);
        // Every branch below assigns this, so the method never returns null.
        LoadDebtOrderListAsyncTaskResult result = null;
        try {
            // 调用dao
            HashMap retMap = ordersDao.findOrderPage(orderType, this.fieldFilters, this.orders, this.pageable);
            // Both lists stay null when their key is missing or maps to null in the reply.
            List<SaleTotalOrderVo> vos = null;
            List<CountVo> countVos = null;
            if (retMap.get("rsOrderList") != null) {
                // rsOrderList is parsed as a JSON array of SaleTotalOrderVo.
                vos = JSONUtils.parseArray(retMap.get("rsOrderList").toString(), SaleTotalOrderVo.class);
            }
            if (retMap.get("cOrderList") != null) {
                // cOrderList is also parsed as an array, here of CountVo, so the counts can hold
                // several entries.
                countVos = JSONUtils.parseArray(retMap.get("cOrderList").toString(), CountVo.class);
            }
            // The argument order is rows first, then counts.
            result = new LoadDebtOrderListAsyncTaskResult(vos, countVos);
        } catch (DbException e) {
            // Database failures map to ERROR_DB, caught before the generic branch.
            LogUtils.e("Encountered a db error when loading debt Order.", e);
            result = new LoadDebtOrderListAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB
            );
        } catch (HttpException e) {
            // Network failures take their status from toErrorStatus.
            LogUtils.e("Encountered a network error when loading debt Order.", e);
            result = new LoadDebtOrderListAsyncTaskResult(
                    this.toErrorStatus(e)
            );
        } catch (Exception e) {
            // JSON parse errors and any other exception become ERROR.
            LogUtils.e("Encountered an unknown error when loading debt Order.", e);
            result = new LoadDebtOrderListAsyncTaskResult(
                    AsyncTaskResult.ERROR
            );
        }
        return result;
    }
}
