/*
 * Sends hand-over account records to a remote service over HTTP. save submits accounts for a
 * salesman, confirm and cancelAccount act on an existing record by id, and findPage lists records
 * through BaseDao.queryList. Each write builds query-string parameters, sends them synchronously
 * through HttpUtils with the hand_over_accounts v1 media type, and passes the reply to
 * parseMessage. getFieldFilterParameters offers salesman options read from an EnterpriseUserDao
 * that is created on first use and cached.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.HandOverAccounts;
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

/**
 * TA交账DAO
 */
public class HandOverAccountsDao extends BaseDao {

    /**
     * 字段过滤参数名称
     */
    public final static List<String> fieldFilterParameterNames = Arrays.asList("salesman");
    private final static List<FieldFilterParameter> lastHandOverDateFilters = Arrays.asList(new FieldFilterParameter("last_hand_over_date", "begin_date", null, FieldFilter.ge("last_hand_over_date", 0)), new FieldFilterParameter("last_hand_over_date", "end_date", null, FieldFilter.le("last_hand_over_date", 0)));

    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Creates the EnterpriseUserDao through DaoUtils on the first call and returns the cached one
     * afterwards.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        return enterpriseUserDao;
    }

    /**
     * 取消交账
     *
     * @param id 主键
     * @throws DbException
     * @throws HttpException
     */
    public void cancelAccount(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        String url = String.format("https://api.example:443/app/hand_over_accounts/cancel_account/%s", id);
        // A PUT with null parameters; the record is identified only by the id in the path.
        Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.hand_over_accounts-v1+json", null);
        parseMessage(message);
    }

    /**
     * 确认
     *
     * @throws DbException
     * @throws HttpException
     */
    public void confirm(String id, Long endDate, List<Map<String, String>> accountList, String[] innerFeeids) throws DbException, HttpException {
        checkStringNotEmpty(id, "handOverAccountsId is empty.");
        String url = String.format("https://api.example:443/app/hand_over_accounts/confirm/%s", id);
        RequestParams params = new RequestParams();
        // A Long endDate is sent through toString as a decimal string and is left out when null.
        if (endDate != null)
            params.addQueryStringParameter("endDate", endDate.toString());
        if (accountList != null) {
            // Only a null accountList is omitted; an empty list is still serialized and sent.
            params.addQueryStringParameter("accountJson", JSONUtils.toJSONString(accountList));
        }
        if (innerFeeids != null && innerFeeids.length > 0) {
            // Fee ids are comma-joined, e.g. {"f1","f2"} gives "f1,f2"; null or empty arrays are
            // left out.
            params.addQueryStringParameter("innerFeeids", StringUtils.join(innerFeeids, ","));
        }
        Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.hand_over_accounts-v1+json", params);
        parseMessage(message);
    }

    /**
     * 根据filters、orders、pageable，查找List
     *
     * @param filters  过滤列表
     * @param orders   排序列表
     * @param pageable 分页信息
     * @return 满足条件的所有对象列表
     * @throws DbException
     * @throws HttpException
     */
    public List<HandOverAccounts> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        return queryList("https://api.example:443/app/hand_over_accounts", "application/vnd.ykx.hand_over_accounts-v1+json", filters, orders, pageable, HandOverAccounts.class);
    }

    /**
     * 得到字段过滤参数
     *
     * @param fieldName 字段名
     * @return 字段过滤参数
     * @throws DbException
     * @throws HttpException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A null fieldName throws NullPointerException in the switch, and names other than
        // salesman give an empty list.
        switch (fieldName) {
            case "salesman":
                // Users come from EnterpriseUserDao.salesmanFilters, sorted by nameAscOrders, with
                // a null Pageable. Each option is labeled with the user's name and filters the
                // salesman field by that user's id, not the operator field used by
                // DeliveryAccountsDao.
                List<EnterpriseUserVo> salesmanList = getEnterpriseUserDao().findPage(EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(salesmanList)) {
                    fieldFilterParameters = new ArrayList<>(salesmanList.size());
                    for (EnterpriseUserVo salesman : salesmanList) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, salesman.getName(), FieldFilter.eq("salesman", salesman.getId(), (String) null)));
                    }
                }
                break;
        }
        // An immutable empty list stands in for null when no option was built.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * 交账
     *
     * @param salesman 交账人
     * @param endDate  交账截止日期
     */
    public void save(String salesman, Long endDate, Boolean isConfirm, List<Map<String, String>> accountList, String[] innerFeeids) throws DbException, HttpException {
        // The salesman id becomes the last path segment, so it is checked before the URL is built.
        checkStringNotEmpty(salesman, "salesmanID is empty.");
        String url = String.format("https://api.example:443/app/hand_over_accounts/save/%s", salesman);
        RequestParams params = new RequestParams();
        if (endDate != null)
            params.addQueryStringParameter("endDate", endDate.toString());
        // Unlike confirm, save also accepts isConfirm. Every optional argument is omitted when
        // null, and innerFeeids also when empty.
        if (isConfirm != null)
            params.addQueryStringParameter("isConfirm", isConfirm.toString());
        if (accountList != null) {
            params.addQueryStringParameter("accountJson", JSONUtils.toJSONString(accountList));
        }
        if (innerFeeids != null && innerFeeids.length > 0) {
            params.addQueryStringParameter("innerFeeids", StringUtils.join(innerFeeids, ","));
        }
        Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.hand_over_accounts-v1+json", params);
        parseMessage(message);
    }
}
