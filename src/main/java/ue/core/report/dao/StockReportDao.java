/*
 * Fetches two stock report views from the server. findDynamicPinRatio hands its query to the
 * inherited queryList and gets typed rows back. findProportion builds the GET query itself and
 * returns the parsed body as an untyped map. Both send the same versioned Accept header and rely
 * on the context and parseMessage that BaseDao supplies.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.StockDynamicPinRatioVo;

public final class StockReportDao extends BaseDao {

    public List<StockDynamicPinRatioVo> findDynamicPinRatio(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        String uri = "https://api.example:443/app/report/stock_report/dynamic_pin_ratio";
        String acceptTypeHeader = "application/vnd.ykx.report_stock-v1+json";
        // Filter encoding, paging and parsing are left to the superclass, which is given
        // StockDynamicPinRatioVo.class as the element type of the returned list.
        return queryList(uri, acceptTypeHeader, fieldFilters, fieldOrders, pageable, StockDynamicPinRatioVo.class);
    }

    public HashMap<String, Object> findProportion(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        String uri = "https://api.example:443/app/report/stock_report/proportion";
        String acceptTypeHeader = "application/vnd.ykx.report_stock-v1+json";
        RequestParams params = new RequestParams();
        // ArrayUtils.isNotEmpty is false for both null and zero-length arrays, so either case
        // leaves fieldFilters out of the query instead of sending an empty JSON array.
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

}
