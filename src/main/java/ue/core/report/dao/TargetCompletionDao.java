/*
 * Queries the target completion report with a dimension plus optional filters, ordering and
 * paging, and returns the parsed reply as a map. It makes one synchronous GET whose query string
 * is built step by step. The inherited parseMessage unwraps the response before it is parsed as
 * JSON.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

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

public final class TargetCompletionDao extends BaseDao {

    public HashMap<String, Object> findPage(String dimension, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        String uri = "https://api.example:443/app/report/target_completion_report";
        String acceptTypeHeader = "application/vnd.ykx.report_target_completion-v1+json";
        RequestParams params = new RequestParams();
        // dimension is always added, with no null or blank check, unlike the optional arguments
        // that follow.
        params.addQueryStringParameter("dimension", dimension);
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            // Page and rows are sent as decimal strings; for example, page 2 with 20 rows adds
            // page=2 and rows=20 to the query.
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message returnMessage = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, uri, acceptTypeHeader, params);
        return JSONUtils.parseObject(parseMessage(returnMessage), HashMap.class);
    }

}
