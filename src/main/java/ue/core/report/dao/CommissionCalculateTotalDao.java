/*
 * Builds GET requests for the commission-calculation report endpoints and turns each JSON reply
 * into a raw map. Each method adds only the query parameters whose inputs are present. It then
 * sends the request through HttpUtils with the shared context, runs the reply text through
 * parseMessage and parses the result with JSONUtils. No state is kept between calls, so the
 * methods can be called in any order.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

/**
 * 提成统计
 */
public final class CommissionCalculateTotalDao extends BaseDao {

    /**
     * 查询提成详情数据
     *
     * @param id         提成Id
     * @param month      月份
     * @param salesmanId 业务员Id
     * @param type 类型
     * @return 提成详情
     */
    public HashMap<String, Object> findCommissionDtl(String id, Date month, String salesmanId, String type) throws DbException, HttpException {

        // Month is checked before id, so when both are missing the month message is the one
        // reported. Both checks run before any request is built.
        checkNotNull(month, "Month is empty.");
        checkNotNull(id, "CommissionId is empty.");

        String url = "https://api.example:443/app/report/employee_commission_calculate/commission_dtl";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("commissionId", id);
        // The date goes out as epoch milliseconds in decimal. For example, a Date one day after
        // the epoch becomes "86400000".
        params.addQueryStringParameter("month", String.valueOf(month.getTime()));
        // isNotEmpty skips null and "" but still sends a whitespace-only id. The key is salemanId
        // exactly as written.
        if (StringUtils.isNotEmpty(salesmanId)) {
            params.addQueryStringParameter("salemanId", salesmanId);
        }
        // Type is optional in the same way, so leaving it out sends only commissionId, month and
        // possibly salemanId.
        if (StringUtils.isNotEmpty(type)) {
            params.addQueryStringParameter("type", type);
        }

        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_employee_commission_calculate-v1+json", params));

        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 查询提成详情数据
     *
     * @param month      月份
     * @param salesmanId 业务员Id
     * @return 提成详情
     */
    public HashMap<String, Object> findDetailList(Date month, String salesmanId) throws DbException, HttpException {

        // Unlike findCommissionDtl, no commission id is needed here; only month is required.
        checkNotNull(month, "Month is empty.");

        String url = "https://api.example:443/app/report/employee_commission_calculate/detail";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("month", String.valueOf(month.getTime()));
        if (StringUtils.isNotEmpty(salesmanId)) {
            params.addQueryStringParameter("salemanId", salesmanId);
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_employee_commission_calculate-v1+json", params));

        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 查询提成计算数据
     *
     * @return 提成计算
     */
    public HashMap<String, Object> findPage(String salesmanId) throws DbException, HttpException {

        // No argument is required. With an empty salesmanId the request carries no query
        // parameters at all.
        String url = "https://api.example:443/app/report/employee_commission_calculate";
        RequestParams params = new RequestParams();

        if (StringUtils.isNotEmpty(salesmanId)) {
            params.addQueryStringParameter("salemanId", salesmanId);
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_employee_commission_calculate-v1+json", params));
        return JSONUtils.parseObject(json, HashMap.class);
    }

}
