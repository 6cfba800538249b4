/*
 * Reads current-period capital data from two GET endpoints. One returns a list of CurCapitalVo
 * records and the other a single CurCapitalDetailVo for one record id. Both methods accept
 * optional filters serialised as JSON and send the same media type string. They differ only in the
 * URL and in whether the reply is parsed as an array or as an object.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.CurCapitalDetailVo;
import ue.core.report.vo.CurCapitalVo;

/**
 * 本期资金
 */
public final class CurCapitalDao extends BaseDao {

    /**
     * 查询本期资金
     *
     * @return 本期资金数据
     */
    public List<CurCapitalVo> find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        String url = "https://api.example:443/app/report/cur_capital";

        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_cur_capital-v1+json", params));
        // The reply is parsed as a JSON array, and each element is mapped to one CurCapitalVo.
        return JSONUtils.parseArray(json, CurCapitalVo.class);
    }

    /**
     * 查询本期资金详情
     *
     * @param id           本期资金ID
     * @param fieldFilters 查询条件
     * @return 本期资金数据
     */
    public CurCapitalDetailVo findDetail(String id, FieldFilter[] fieldFilters) throws DbException, HttpException {
        // The id is formatted straight into the path. String.format writes a null id as the text
        // "null", which gives .../cur_capital/null/detail.
        String url = String.format("https://api.example:443/app/report/cur_capital/%s/detail", id);

        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_cur_capital-v1+json", params));
        return JSONUtils.parseObject(json, CurCapitalDetailVo.class);
    }
}
