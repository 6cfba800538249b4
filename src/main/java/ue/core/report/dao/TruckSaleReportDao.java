/*
 * Serves the truck sale report screens through three kinds of call: a summary lookup, five paged
 * detail queries keyed by a salesman id, and the filter options a sale-goods view can offer. Each
 * query method builds a GET query from the optional filters, orders and paging. It sends the query
 * with the shared truck-sale Accept header through the inherited context, then parses the reply
 * after parseMessage unwraps it. Filter options come either from the static date list or from
 * CustomerDao, which is created on first need and then kept for the life of this instance.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.TruckSaleReportVo;

public final class TruckSaleReportDao extends BaseDao {

    /**
     * Public list of the filter names a sale-goods screen is expected to offer, each handled by a
     * case in getFieldFilterParameters. Arrays.asList makes it fixed-size, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> saleGoodsfieldFilterParameterNames = Arrays.asList(new String[]{"time_date", "customer_name", "salesman"});

    /**
     * Holds two date bounds, both under the time_date parameter: start_date is paired with a
     * greater-or-equal filter on startDate, and end_date with a less-or-equal filter on endDate,
     * each seeded with Integer 0. The same static list instance is returned to every caller asking
     * for a date parameter.
     */
    private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(new FieldFilterParameter[]{
            new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", Integer.valueOf(0))),
            new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", Integer.valueOf(0)))});

    private CustomerDao customerDao;

    /**
     * Creates the CustomerDao from this DAO's context on the first call and reuses it afterwards,
     * so only the customer and salesman filter lookups pay that cost.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    /**
     * Fetches the report summary using filters only; no ordering or paging is sent, and the reply
     * is parsed into a single TruckSaleReportVo.
     */
    public TruckSaleReportVo find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        String uri = "https://api.example:443/app/report/truck_sale";
        String acceptTypeHeader = "application/vnd.ykx.report_truck_sale-v1+json";
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        Message returnMessage = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, acceptTypeHeader, params);
        return JSONUtils.parseObject(parseMessage(returnMessage), TruckSaleReportVo.class);
    }

    public HashMap<String, Object> findClearReceiptPage(String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // checkStringNotBlank from BaseDao runs on salemanId before any request is built, with the
        // message salemanId is null passed as its argument.
        checkStringNotBlank(salemanId, new String[]{"salemanId is null"});
        String uri = "https://api.example:443/app/report/truck_sale/clear/receiptList";
        String acceptTypeHeader = "application/vnd.ykx.report_truck_sale-v1+json";
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Paging is sent only as a pair: a null pageable leaves out both page and rows from the
        // query.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // The Message comes back from this call directly, and parseMessage unwraps it before the
        // body is parsed as a raw HashMap whose keys come straight from the JSON.
        Message returnMessage = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, acceptTypeHeader, params);
        return JSONUtils.parseObject(parseMessage(returnMessage), HashMap.class);
    }

    public HashMap<String, Object> findOrderPage(String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        checkStringNotBlank(salemanId, new String[]{"salemanId is null"});
        // Same query shape as findClearReceiptPage; only the endpoint differs.
        String uri = "https://api.example:443/app/report/truck_sale/debt/orderList";
        String acceptTypeHeader = "application/vnd.ykx.report_truck_sale-v1+json";
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message returnMessage = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, acceptTypeHeader, params);
        return JSONUtils.parseObject(parseMessage(returnMessage), HashMap.class);

    }

    public HashMap<String, Object> findPreReceiptPage(String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        checkStringNotBlank(salemanId, new String[]{"salemanId is null"});
        // Same parameters as the two paged methods above, sent to the pre-receipt list endpoint.
        String uri = "https://api.example:443/app/report/truck_sale/preReceiptList";
        String acceptTypeHeader = "application/vnd.ykx.report_truck_sale-v1+json";
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message returnMessage = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, acceptTypeHeader, params);
        return JSONUtils.parseObject(parseMessage(returnMessage), HashMap.class);

    }

    /**
     * Unlike the other paged lookups, this one also accepts a listType that is sent alongside the
     * salesman id.
     */
    public HashMap<String, Object> findSaleGoodsList(String salemanId, String listType, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        checkStringNotBlank(salemanId, new String[]{"salemanId is null"});
        String uri = "https://api.example:443/app/report/truck_sale/saleGoodsList";
        String acceptTypeHeader = "application/vnd.ykx.report_truck_sale-v1+json";
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // listType is the only optional string tested with a plain null check, so an empty
        // listType is still sent as listType= while an empty salemanId is dropped.
        if (listType != null) {
            params.addQueryStringParameter("listType", listType);
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message returnMessage = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, acceptTypeHeader, params);
        return JSONUtils.parseObject(parseMessage(returnMessage), HashMap.class);

    }

    public HashMap<String, Object> findUnshipOrderPage(String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        checkStringNotBlank(salemanId, new String[]{"salemanId is null"});
        // Same query shape as findClearReceiptPage, sent to the unshipped-order list endpoint.
        String uri = "https://api.example:443/app/report/truck_sale/unship/orderList";
        String acceptTypeHeader = "application/vnd.ykx.report_truck_sale-v1+json";
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message returnMessage = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, acceptTypeHeader, params);
        return JSONUtils.parseObject(parseMessage(returnMessage), HashMap.class);
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String saleGoodsfieldFilterParameterName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldfilterparameters = null;
        // A switch on a String throws NullPointerException for a null name, so callers must pass a
        // non-null name.
        switch (saleGoodsfieldFilterParameterName) {
            case "time_date":
            // order_date is not in saleGoodsfieldFilterParameterNames, yet it maps to the same
            // date bounds as time_date.
            case "order_date":
                fieldfilterparameters = dateFilterParameters;
                break;
            case "customer_name":
                // Customer and salesman options are both delegated to CustomerDao with the
                // requested name and a null second argument.
                fieldfilterparameters = getCustomerDao().findCustomerFieldFilterParameters(saleGoodsfieldFilterParameterName, null);
                break;
            case "salesman":
                fieldfilterparameters = getCustomerDao().findCustomerFieldFilterParameters(saleGoodsfieldFilterParameterName, null);
                break;
        }
        // A name that matches no case, or a null list from CustomerDao, becomes an immutable empty
        // list; for example, getFieldFilterParameters("goods") returns an empty list without
        // creating CustomerDao.
        return fieldfilterparameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldfilterparameters;
    }
}
