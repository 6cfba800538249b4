/*
 * Fetches one page of unshipped orders plus count rows through
 * TruckSaleReportDao.findUnshipOrderPage on a background thread. The constructor builds the filter
 * array in two steps: the two fixed search filters are combined with the keyword and filter
 * parameters by TypeUtils.toFieldFilterArray, and then any caller-supplied filters are appended.
 * doInBackground parses the JSON text under "rsOrderList" and "cOrderList" of the returned map
 * into two lists. Failures raised inside the try block are logged and returned as error-status
 * results.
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
import ue.core.report.asynctask.result.LoadUnshipOrderListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadUnshipOrderListAsyncTask extends BaseAsyncTask {

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * These two like filters on "name" and "code" have null values; they are passed to
     * TypeUtils.toFieldFilterArray together with the search keyword, and Arrays.asList makes the
     * list fixed-size.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o"));
    private String dimension;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    public LoadUnshipOrderListAsyncTask(Context context, int pageSize, String searchKeyword,
                                        String dimension, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.dimension = dimension;
        // Keyword and parameter filters come first in the final array; extra caller filters are
        // always appended after them.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchKeyword, fieldFilterParameters);
        // isNotEmpty is false for both null and zero-length arrays, so addAll runs only when there
        // is at least one filter to append.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadUnshipOrderListAsyncTaskResult doInBackground(Void... params) {
        LoadUnshipOrderListAsyncTaskResult result;
        TruckSaleReportDao orderDao = getDao(TruckSaleReportDao.class);
        try {
            HashMap resultMap = orderDao.findUnshipOrderPage(this.dimension, fieldFilters, fieldOrders, pageable);
            // A missing or null "rsOrderList" entry gives a null order list, not an empty one.
            List<SaleTotalOrderVo> saleTotalOrderVos =
                    resultMap.get("rsOrderList") != null ?
                            JSONUtils.parseArray(resultMap.get("rsOrderList").toString(),
                                    SaleTotalOrderVo.class) : null;

            // Counts arrive here as a list of CountVo, and the list is null when "cOrderList" is
            // missing.
            List<CountVo> cOrderVos =
                    resultMap.get("cOrderList") != null ?
                            JSONUtils.parseArray(resultMap.get("cOrderList").toString(),
                                    CountVo.class) : null;
            result = new LoadUnshipOrderListAsyncTaskResult(saleTotalOrderVos, cOrderVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading debt Order.", e);
            result = new LoadUnshipOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading debt Order.", e);
            result = new LoadUnshipOrderListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading debt Order.", e);
            result = new LoadUnshipOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
