/*
 * Loads one page of receipt order totals in the background through ReceiptTotalDao.findOrderPage.
 * Each constructor stores an optional keyword and date range, builds the filter array from the
 * shared default like-filters plus the caller's search text and parameters, and wraps pageSize in
 * a Pageable. The third constructor also appends caller filters and, on request, a truck-sale
 * filter. loadReceiptTotalOrderList then queries once, parses the JSON under "rsReceiptList" into
 * ReceiptTotalOrderVo items and the JSON under "cReceiptList" into a list of CountVo, and returns
 * both in a result, or an error status on failure.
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
import ue.core.report.asynctask.result.LoadReceiptTotalOrderListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalOrderVo;

public class LoadReceiptTotalOrderListAsyncTask extends BaseAsyncTask {
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * Equality filter with value true and third argument "r"; only the isTruckSale constructor
     * appends it, and always as the last element.
     */
    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("is_truck_sale", true, "r");
    /**
     * Two like filters with null values, shared by every instance; Arrays.asList makes the list
     * fixed-size, and this class only passes it to TypeUtils.toFieldFilterArray as the base for
     * each filter array.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like(
            "name", null, "c"), FieldFilter.like("code", null, "r"));
    private String keyword;
    private String startDate;
    private String endDate;
    /**
     * Built once in the constructor and handed unchanged to findOrderPage.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    /**
     * Holds the page size given to the constructor and is passed to findOrderPage along with the
     * filters and orders.
     */
    private Pageable pageable;

    /**
     * Full form with keyword and both dates; the other constructors leave out some of these
     * fields, which then stay null when passed to findOrderPage.
     */
    public LoadReceiptTotalOrderListAsyncTask(Context context, int pageSize, String searchText, String keyword, String startDate, String endDate, FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.keyword = keyword;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Omits endDate, so the query gets a null end date.
     */
    public LoadReceiptTotalOrderListAsyncTask(Context context, int pageSize, String searchText, String keyword, String startDate, FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.keyword = keyword;
        this.startDate = startDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Takes no keyword or start date, so both reach the query as null. Caller filters go after the
     * built ones, and the truck-sale filter after those: with n built filters and k in filters,
     * the stored array holds n + k + 1 entries when isTruckSale is true. ArrayUtils.addAll and add
     * return new arrays, and isNotEmpty is false for a null or zero-length filters, so nothing is
     * appended in that case.
     */
    public LoadReceiptTotalOrderListAsyncTask(Context context, int pageSize, String searchText, String endDate, boolean isTruckSale, FieldFilterParameter[] parameters, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);
        this.endDate = endDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        if (ArrayUtils.isNotEmpty(filters))
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, filters);
        if (isTruckSale)
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, isTruckSaleFieldFilter);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Keyword only; both dates stay null.
     */
    public LoadReceiptTotalOrderListAsyncTask(Context context, int pageSize, String searchText, String keyword, FieldFilterParameter[] parameters, FieldOrder[] orders){
        super(context);
        this.keyword = keyword;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadReceiptTotalOrderList((Void[]) args);
    }

    protected LoadReceiptTotalOrderListAsyncTaskResult loadReceiptTotalOrderList(Void... args) {
        LoadReceiptTotalOrderListAsyncTaskResult result;
        ReceiptTotalDao receiptTotalDao = getDao(ReceiptTotalDao.class);

        try {
            // Six arguments go in the order keyword, startDate, endDate, filters, orders, page;
            // the two date fields are passed positionally.
            HashMap<String, Object> resultMap = receiptTotalDao.findOrderPage(this.keyword, this.startDate, this.endDate, this.fieldFilters, this.orders, this.pageable);
            List<ReceiptTotalOrderVo> rsReceipt = null;
            List<CountVo> cReceipt = null;
            // A null entry leaves the matching list null; the count part is parsed as an array of
            // CountVo, unlike the single CountVo in the receipt total list task.
            if(resultMap.get("rsReceiptList") != null)
                rsReceipt = JSONUtils.parseArray(resultMap.get("rsReceiptList").toString(), ReceiptTotalOrderVo.class);
            if(resultMap.get("cReceiptList") != null)
                cReceipt = JSONUtils.parseArray(resultMap.get("cReceiptList").toString(), CountVo.class);
            result = new LoadReceiptTotalOrderListAsyncTaskResult(rsReceipt, cReceipt);
        } catch (DbException dbe) {
            LogUtils.e("Encountered a db error when loading Receipt Total Order.", dbe);
            result = new LoadReceiptTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException he) {
            LogUtils.e("Encountered a network error when loading Receipt Total Order.", he);
            result = new LoadReceiptTotalOrderListAsyncTaskResult(toErrorStatus(he));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Receipt Total Order.", e);
            result = new LoadReceiptTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
