/*
 * Fetches the management analysis report in one GET. Any field filters are serialized to a single
 * JSON query parameter, and the request goes through HttpUtils with the inherited context and a
 * report-specific media type. The unwrapped reply is parsed into a ManageReportVo. No ordering or
 * paging is sent, and a null or empty filter array sends no parameters at all.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.ManageReportVo;

/**
 * 经营分析数据访问对象。
 */
public final class ManageReportDao extends BaseDao {
    public ManageReportVo find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        String actionUrl = "https://api.example:443/app/report/manage";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_manage-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), ManageReportVo.class);
    }
}
