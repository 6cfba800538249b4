/*
 * Loads one page of pre-receipts in the background through ReceiptTotalDao.findPreReceiptPage.
 * Each constructor stores an optional keyword and date range, builds the filter array from the
 * shared default like-filters plus the caller's search text and parameters, and wraps pageSize in
 * a Pageable. The third constructor also appends caller filters and, when asked, a truck-sale
 * filter. loadReceiptTotalPreReceiptList queries once, parses the JSON under "rsPreReceiptList"
 * into PreReceiptVo items and the JSON under "cPreReceiptList" into a single CountVo, and returns
 * both, or an error status if anything throws.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.vo.PreReceiptVo;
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
import ue.core.report.asynctask.result.LoadReceiptTotalPreReceiptListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.CountVo;

public class LoadReceiptTotalPreReceiptListAsyncTask extends BaseAsyncTask {
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * Equality filter with value true and third argument "p"; appended last by the isTruckSale
     * constructor and by no other.
     */
    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("is_truck_sale", true, "p");
    /**
     * Shared like filters with null values and third arguments "c" and "p"; the fixed-size list is
     * only handed to TypeUtils.toFieldFilterArray in this class.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like(
            "name", null, "c"), FieldFilter.like("code", null, "p"));
    private String keyword;
    private String startDate;
    private String endDate;
    /**
     * Set once per constructor and passed unchanged to findPreReceiptPage.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    /**
     * Carries the constructor's page size into the query.
     */
    private Pageable pageable;

    /**
     * Full form with keyword and both dates; any field a shorter constructor skips reaches the
     * query as null.
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(Context context, int pageSize, String searchText, String keyword, String startDate, String endDate, FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.keyword = keyword;
        this.startDate = startDate;
        this.endDate = endDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Omits endDate, which stays null.
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(Context context, int pageSize, String searchText, String keyword, String startDate,  FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.keyword = keyword;
        this.startDate = startDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Takes no keyword or start date. The parameter fieldFilters shadows the field, so the
     * unqualified name in the checks below is the caller's array and this.fieldFilters is the
     * stored one. With n built filters and k caller filters the stored array ends up with n + k
     * entries, or n + k + 1 with the truck-sale filter last when isTruckSale is true; a null or
     * empty caller array adds nothing.
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(Context context, int pageSize, String searchText, String endDate, boolean isTruckSale, FieldFilterParameter[] parameters, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.endDate = endDate;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        if (ArrayUtils.isNotEmpty(fieldFilters))
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        if (isTruckSale)
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, isTruckSaleFieldFilter);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Keyword only; startDate and endDate stay null.
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(Context context, int pageSize, String searchText, String keyword, FieldFilterParameter[] parameters, FieldOrder[] orders){
        super(context);
        this.keyword = keyword;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, searchText, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadReceiptTotalPreReceiptList((Void[]) args);
    }

    protected LoadReceiptTotalPreReceiptListAsyncTaskResult loadReceiptTotalPreReceiptList(Void... args) {
        LoadReceiptTotalPreReceiptListAsyncTaskResult result;
        ReceiptTotalDao receiptTotalDao = getDao(ReceiptTotalDao.class);

        try {
            // Arguments follow the order keyword, startDate, endDate, filters, orders, page.
            HashMap<String, Object> resultMap = receiptTotalDao.findPreReceiptPage(this.keyword, this.startDate, this.endDate, this.fieldFilters, this.orders, this.pageable);
            List<PreReceiptVo> rsPreReceipt = null;
            CountVo cPreReceipt = null;
            // Each part is parsed only when its key holds a non-null value, so either can be null
            // in the result.
            if(resultMap.get("rsPreReceiptList") != null)
                rsPreReceipt = JSONUtils.parseArray(resultMap.get("rsPreReceiptList").toString(), PreReceiptVo.class);
            // The count key is parsed with parseObject into one CountVo, unlike the CountVo list
            // in the order list task.
            if(resultMap.get("cPreReceiptList") != null)
                cPreReceipt = JSONUtils.parseObject(resultMap.get("cPreReceiptList").toString(), CountVo.class);
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(rsPreReceipt, cPreReceipt);
        } catch (DbException dbe) {
            LogUtils.e("Encountered a db error when loading Receipt Total PreReceipt.", dbe);
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException he) {
            LogUtils.e("Encountered a network error when loading Receipt Total PreReceipt.", he);
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(toErrorStatus(he));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Receipt Total PreReceipt.", e);
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
