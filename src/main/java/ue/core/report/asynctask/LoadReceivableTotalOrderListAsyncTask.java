/*
 * Loads one page of receivable order totals in the background through
 * ReceivableTotalDao.findOrderPage. Each of the three constructors stores an optional keyword and
 * date range, builds the filter array from the shared default like-filters plus the caller's
 * search text and parameters, and wraps pageSize in a Pageable. loadReceivableTotalOrderList
 * queries once, parses the JSON under "rsOrderList" into SaleTotalOrderVo items and the JSON under
 * "cOrderList" into a list of CountVo, and returns both, or an error status when the call throws.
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
import ue.core.report.asynctask.result.LoadReceivableTotalOrderListAsyncTaskResult;
import ue.core.report.dao.ReceivableTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadReceivableTotalOrderListAsyncTask extends BaseAsyncTask {
    /**
     * Shared like filters with null values and third arguments "c" and "o"; the list is fixed-size
     * and only passed to TypeUtils.toFieldFilterArray here.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like(
            "name", null, "c"), FieldFilter.like("code", null, "o"));
    private String keyword;
    private String startDate;
    private String endDate;
    /**
     * Built only from the defaults, search text and parameters, since no constructor in this class
     * adds caller filters or a truck-sale filter.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    /**
     * Holds the constructor's page size and travels with the filters and orders into
     * findOrderPage.
     */
    private Pageable pageable;

    /**
     * Full form with keyword and both dates.
     */
    public LoadReceivableTotalOrderListAsyncTask(Context context, int pageSize, String searchText, String keyword, String startDate, String endDate, FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.keyword = keyword;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }
    /**
     * Omits endDate, so findOrderPage gets a null end date.
     */
    public LoadReceivableTotalOrderListAsyncTask(Context context, int pageSize, String searchText, String keyword, String startDate, FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.keyword = keyword;
        this.startDate = startDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }
    /**
     * Keyword only; both dates stay null.
     */
    public LoadReceivableTotalOrderListAsyncTask(Context context, int pageSize, String searchText, String keyword, FieldFilterParameter[] parameters, FieldOrder[] orders){
        super(context);
        this.keyword = keyword;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadReceivableTotalOrderList((Void[]) args);
    }

    protected LoadReceivableTotalOrderListAsyncTaskResult loadReceivableTotalOrderList(Void... args) {
        LoadReceivableTotalOrderListAsyncTaskResult result;
        ReceivableTotalDao receivableTotalDao = getDao(ReceivableTotalDao.class);

        try {
            // Arguments follow the order keyword, startDate, endDate, filters, orders, page,
            // matching the receipt order list call.
            HashMap<String, Object> resultMap = receivableTotalDao.findOrderPage(this.keyword, this.startDate, this.endDate, this.fieldFilters, this.orders, this.pageable);
            List<SaleTotalOrderVo> rsSale = null;
            List<CountVo> cSale = null;
            // A missing or null entry leaves the matching list null; the count key is parsed as an
            // array of CountVo.
            if(resultMap.get("rsOrderList") != null)
                rsSale = JSONUtils.parseArray(resultMap.get("rsOrderList").toString(), SaleTotalOrderVo.class);
            if(resultMap.get("cOrderList") != null)
                cSale = JSONUtils.parseArray(resultMap.get("cOrderList").toString(), CountVo.class);
            result = new LoadReceivableTotalOrderListAsyncTaskResult(rsSale, cSale);
        } catch (DbException dbe) {
            LogUtils.e("Encountered a db error when loading Receivable Total Order.", dbe);
            result = new LoadReceivableTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException he) {
            LogUtils.e("Encountered a network error when loading Receivable Total Order.", he);
            result = new LoadReceivableTotalOrderListAsyncTaskResult(toErrorStatus(he));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Receivable Total Order.", e);
            result = new LoadReceivableTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
