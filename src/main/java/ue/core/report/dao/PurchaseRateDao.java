/*
 * Fetches purchase-rate figures from two GET endpoints, the purchase_rate root and its brand
 * sub-path. Each sends optional string parameters with a shared media type and returns the
 * unwrapped reply as an untyped map.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 采购率报表数据访问对象。
 */
public final class PurchaseRateDao extends BaseDao {
    /**
     * The month argument is sent under the query name year, and group under brand. Either is
     * omitted when null or empty, so passing neither sends no parameters.
     */
    public HashMap<String, Object> findDetailPage(String month, String group) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(month)) {
            params.addQueryStringParameter("year", month);
        }
        if (StringUtils.isNotEmpty(group)) {
            params.addQueryStringParameter("brand", group);
        }
        String actionUrl = "https://api.example:443/app/report/purchase_rate/brand";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_purchase_rate-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * Root variant: month again travels as year and is left out when null or empty.
     */
    public HashMap<String, Object> findPage(String month) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(month)) {
            params.addQueryStringParameter("year", month);
        }
        String actionUrl = "https://api.example:443/app/report/purchase_rate";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_purchase_rate-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
}
