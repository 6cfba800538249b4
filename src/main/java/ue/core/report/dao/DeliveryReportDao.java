/*
 * Queries the delivery report endpoints by GET: a summary DeliveryReportVo, a paged order list and
 * a paged customer sales list, with the two lists returned as raw maps. All three methods share
 * one media type string and the same pattern of optional JSON filters, JSON orders and page/rows
 * parameters. The two list methods require their id arguments and send them under query keys that
 * differ from the Java parameter names.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.DeliveryReportVo;

/**
 * 终端线路表查询
 */
public final class DeliveryReportDao extends BaseDao {

    /**
     * 查询终端线路表查询数据
     *
     * @param isSave      是否保存
     * @param fieldFilters 查询条件
     *
     */
    public DeliveryReportVo find(Boolean isSave, FieldFilter[] fieldFilters) throws DbException, HttpException {

        String url = "https://api.example:443/app/report/delivery";
        RequestParams params = new RequestParams();
        // A null isSave omits the parameter; otherwise Boolean.toString sends "true" or "false".
        if(isSave !=null){
            params.addQueryStringParameter("isSave", isSave.toString());
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        // The reply is parsed as one JSON object and mapped onto DeliveryReportVo.
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_delivery-v1+json", params));
        return JSONUtils.parseObject(json, DeliveryReportVo.class);
    }
   

    
    /**
     * 订单明细
     */
    public HashMap<String, Object> findOrderPage(String customerId,String saleManId,FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
    		Pageable pageable) throws DbException, HttpException {
    	// Both ids are checked before the URL is built. saleManId is checked first, so its message
    	// is the one reported when both are missing.
    	checkStringNotBlank(saleManId, "shipperId is null");
    	checkStringNotBlank(customerId, "type is null");
    	
    	String url = "https://api.example:443/app/report/delivery/orderList";
        RequestParams params = new RequestParams();
        // customerId goes out under the key type, and saleManId goes out under the key shipperId
        // just below.
        if(StringUtils.isNotEmpty(customerId)){
            params.addQueryStringParameter("type", customerId);
        }
        if(StringUtils.isNotEmpty(saleManId)){
            params.addQueryStringParameter("shipperId", saleManId);
        }
        if(ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if(ArrayUtils.isNotEmpty(fieldOrders)){
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Page and rows are added together, and only for a non-null pageable.
        if(pageable !=null){
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_delivery-v1+json", params));
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 客户销售情况表
     */
    public HashMap<String, Object> findSaleCustomerList(String customerId,String listType,FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,Pageable pageable) throws DbException, HttpException {

        // customerId is the one required id here, and it is sent under the key salemanId.
        checkStringNotBlank(customerId, "salemanId is null");

        String url = "https://api.example:443/app/report/delivery/saleCustomerList";
        RequestParams params = new RequestParams();
        if(StringUtils.isNotEmpty(customerId)){
            params.addQueryStringParameter("salemanId", customerId);
        }
        // listType is tested only for null, so an empty string is still sent as listType=, unlike
        // the isNotEmpty test on the id.
        if(listType != null){
            params.addQueryStringParameter("listType", listType);
        }
        if(ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if(ArrayUtils.isNotEmpty(fieldOrders)){
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if(pageable !=null){
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // Uses the same media type string as find and findOrderPage. The processed reply becomes a
        // raw map that callers read by key.
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_delivery-v1+json", params));
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
