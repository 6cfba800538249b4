/*
 * Loads one page of delivery orders in the background from DeliveryReportDao. The constructor
 * builds the filters from the default name and code filters plus the name, then appends the
 * caller's filters after them. The type and delivery mode are stored separately and sent as their
 * own query arguments. loadDeliveryOrderList parses the returned map of JSON payloads into a row
 * list and a count list, or wraps an error status if anything throws.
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
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadDeliveryOrderListAsyncTaskResult;
import ue.core.report.dao.DeliveryReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * load Order list async task
 */
public final class LoadDeliveryOrderListAsyncTask extends BaseAsyncTask {
    // field filters
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    // pageable
    private Pageable pageable;
    // order Type
    private String type;
    private String deliveryMode;

    /**
     * Unlike the debt order task, no FieldFilterParameter array is accepted here.
     * toFieldFilterArray therefore receives null for it, so only the defaults and the name shape
     * the merged filters.
     */
    public LoadDeliveryOrderListAsyncTask(Context context, int page, String name, String type, String deliveryMode, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);
        this.type = type;
        this.deliveryMode = deliveryMode;
        // field filters
        this.fieldFilters = TypeUtils.toFieldFilterArray(LoadDeliveryOrderListAsyncTask.defaultFieldFilters,
                name, null);
        // The explicit null and length check skips both a missing and an empty array. Otherwise
        // addAll builds a new array with the caller's filters after the merged ones; for example,
        // 2 merged plus 1 extra give 3.
        if ((filters != null) && (filters.length > 0)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, filters);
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
     * These are public static instances with a value of 0, so every holder shares the same two
     * objects.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");


    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] voids) {
        // The argument array is only cast and never read.
        return this.loadDeliveryOrderList((Void[]) voids);
    }

    /**
     * load Order list
     */
    protected LoadDeliveryOrderListAsyncTaskResult loadDeliveryOrderList(Void... voids) {
        // 获取dao
        DeliveryReportDao ordersDao = this.getDao(DeliveryReportDao.class);
        // Every branch below assigns this, so the method never returns null.
        LoadDeliveryOrderListAsyncTaskResult result = null;
        try {
            // 调用dao
            HashMap retMap = ordersDao.findOrderPage(this.type, this.deliveryMode, this.fieldFilters, this.orders, this.pageable);
            // Both lists stay null when their key is missing or maps to null in the reply.
            List<SaleTotalOrderVo> vos = null;
            List<CountVo> countVos = null;
            if (retMap.get("rsOrderList") != null) {
                // rsOrderList is parsed as a JSON array of SaleTotalOrderVo.
                vos = JSONUtils.parseArray(retMap.get("rsOrderList").toString(), SaleTotalOrderVo.class);
            }
            if (retMap.get("cOrderList") != null) {
                // cOrderList is parsed as a JSON array of CountVo, not as a single object.
                countVos = JSONUtils.parseArray(retMap.get("cOrderList").toString(), CountVo.class);
            }
            result = new LoadDeliveryOrderListAsyncTaskResult(vos, countVos);
        } catch (DbException e) {
            // Database failures map to ERROR_DB, ahead of the generic branch.
            LogUtils.e("Encountered a db error when loading delivery Order.", e);
            result = new LoadDeliveryOrderListAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB
            );
        } catch (HttpException e) {
            // Network failures take their status from toErrorStatus.
            LogUtils.e("Encountered a network error when loading delivery Order.", e);
            result = new LoadDeliveryOrderListAsyncTaskResult(
                    this.toErrorStatus(e)
            );
        } catch (Exception e) {
            // JSON parse errors and any other exception become ERROR.
            LogUtils.e("Encountered an unknown error when loading delivery Order.", e);
            result = new LoadDeliveryOrderListAsyncTaskResult(
                    AsyncTaskResult.ERROR
            );
        }
        return result;
    }
}
