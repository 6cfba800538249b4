/*
 * Builds query parameters for the internal fee report endpoints and sends them as GET requests
 * through HttpUtils with the context inherited from BaseDao. The unwrapped reply becomes typed
 * results. findDetailPage and findPage assemble parameters the same way. They differ only in a
 * brand segment in the path and in parsing a list of FeeDetailReportVo versus a raw map.
 * getFieldFilterParameters hands out the fixed date-range filter definitions held in the static
 * fields.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.FeeDetailReportVo;

/**
 * 内部费用报表数据访问对象。
 */
public final class InnerFeeReportDao extends BaseDao {
    /**
     * Public, fixed-size list naming one filter parameter for callers. Because it comes from
     * Arrays.asList, add or remove throw UnsupportedOperationException, while set would change it
     * for every user.
     */
    public final static List<String> fieldFilterParameterNames = Arrays.asList(new String[]{
            "applys_date",
    });

    /**
     * 申请日期范围的过滤参数。
     */
    private final static List<FieldFilterParameter> applyDateFilterParameters =
            Arrays.asList(new FieldFilterParameter[]{
                    new FieldFilterParameter(
                            "apply_date",
                            "apply_date",
                            null,
                            FieldFilter.ge("startDate", 0)
                    ),
                    new FieldFilterParameter(
                            "apply_date",
                            "apply_date",
                            null,
                            FieldFilter.le("endDate", 0)
                    ),
            });

    /**
     * Fetches detail rows for one brand. brandId is placed in the path with %s and is not checked,
     * so a null becomes the literal text null in the URL. Each optional argument adds query
     * parameters only when present.
     */
    public List<FeeDetailReportVo> findDetailPage(String brandId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        String actionUrl = String.format("https://api.example:443/app/report/inner_fee_report/%s/detail", brandId);
        RequestParams params = new RequestParams();
        // A null or zero-length array adds nothing; otherwise the whole array is serialized into
        // one JSON string under a single query name.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Page and size travel as decimal strings; for example, page 2 with 20 rows gives page=2
        // and rows=20. Values are sent as given, with no range check.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_inner_fee-v1+json", params);
        // The reply is unwrapped by the inherited parseMessage and read as a JSON array, one
        // FeeDetailReportVo per element.
        return JSONUtils.parseArray(parseMessage(message), FeeDetailReportVo.class);
    }

    /**
     * Same parameter assembly as findDetailPage, but at the report root, returning the reply as an
     * untyped map.
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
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
        String actionUrl = "https://api.example:443/app/report/inner_fee_report";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_inner_fee-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> parameters = null;
        // Switching on a null fieldName throws NullPointerException; any name other than
        // apply_date leaves parameters null.
        switch (fieldName) {
            case "apply_date":
                parameters = applyDateFilterParameters;
                break;
        }
        // Unknown names get an empty immutable list, while apply_date gets the shared static list
        // itself rather than a copy.
        return parameters == null ? Collections.<FieldFilterParameter>emptyList() : parameters;
    }
}
