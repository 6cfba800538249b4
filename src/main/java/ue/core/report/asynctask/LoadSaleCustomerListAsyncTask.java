/*
 * Loads a customer list for the sales report in the background through DeliveryReportDao. The
 * constructor builds the filter array first: it passes the default name filter, the keyword and
 * the parameters to TypeUtils.toFieldFilterArray, then appends any filters the caller supplied.
 * loadSaleCustomerList sends the dimension, list type, filters, orders and Pageable to the DAO. It
 * then parses the rsCustomerList entry into SaleCustomerVo objects. Errors are logged and become
 * status results.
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
import ue.core.report.asynctask.result.LoadSaleCustomerListAsyncTaskResult;
import ue.core.report.dao.DeliveryReportDao;
import ue.core.report.vo.SaleCustomerVo;

/**
 * 加载销售客户列表
 */
public final class LoadSaleCustomerListAsyncTask extends BaseAsyncTask {

    /**
     * Values for listType, which is forwarded to the DAO as is.
     */
    public static String CUSTOMER_LISTTYPE_TRUCK_SALE="truckSale";
    public static String CUSTOMER_LISTTYPE_DELIVERY="delivery";

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * The only default filter is a like filter on name with no value. The keyword and the
     * parameters are supplied alongside it in the constructor.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like("name", null, "c"));

    private String dimension;
    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private String listType;


    public LoadSaleCustomerListAsyncTask(Context context, int pageSize, String keyword, String dimension,String listType,
                                          FieldFilterParameter[] fieldFiltersParams,FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);

        this.dimension = dimension;
        this.listType=listType;
        // The default-based filters are built first, so extra filters land after them.
        // ArrayUtils.addAll returns a new array with the first array's elements followed by the
        // second's.
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldFiltersParams);
        // Null or zero-length fieldFilters are skipped, and the array then holds only the
        // default-based filters. For example, n default-based filters plus two extra give n + 2
        // entries.
        if(ArrayUtils.isNotEmpty(fieldFilters)){
            this.fieldFilters= ArrayUtils.addAll(this.fieldFilters,fieldFilters);
        }
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);


    }
    @Override
    protected LoadSaleCustomerListAsyncTaskResult doInBackground(Void... params) {
        return loadSaleCustomerList(params);
    }
    protected LoadSaleCustomerListAsyncTaskResult loadSaleCustomerList(Void ... params){
        LoadSaleCustomerListAsyncTaskResult loadSaleCustomerListAsyncTaskResult = null;
        DeliveryReportDao deliveryReportDao = getDao(DeliveryReportDao.class);
        try {
            HashMap page = deliveryReportDao.findSaleCustomerList(dimension,listType,fieldFilters,fieldOrders,pageable);
            List saleCustomerList=null;
            // A missing or null entry gives a null list in the result, not an error.
            if(page.get("rsCustomerList")!=null){
                saleCustomerList=JSONUtils.parseArray( page.get("rsCustomerList").toString(),SaleCustomerVo.class);
            }
            loadSaleCustomerListAsyncTaskResult=new LoadSaleCustomerListAsyncTaskResult(saleCustomerList);

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading sale customer list.", e);
            loadSaleCustomerListAsyncTaskResult = new LoadSaleCustomerListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading sale customer list.", e);
            // Network failures keep the status that toErrorStatus derives from the exception.
            loadSaleCustomerListAsyncTaskResult =new LoadSaleCustomerListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading sale customer list.", e);
            loadSaleCustomerListAsyncTaskResult =new LoadSaleCustomerListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return loadSaleCustomerListAsyncTaskResult;

    }
}
