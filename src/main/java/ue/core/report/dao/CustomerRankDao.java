/*
 * Serves the customer contribution report. It fetches a paged ranking of customers, and the paged
 * order and gathering lists for one customer, all by GET with optional JSON filters, JSON orders
 * and page/rows parameters. It also supplies the choices behind each filter option: fixed
 * begin/end date entries, salesmen from EnterpriseUserDao and customer categories from
 * CustomerDao. Those two DAOs are created lazily through DaoUtils with this instance's context and
 * cached in fields for later calls.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

/**
 * 客户贡献
 */
public final class CustomerRankDao extends BaseDao {

    /**
     * Holds the same names as fieldFilterParameterNames plus "salesman", which is the option
     * getFieldFilterParameters fills through a user lookup. Both lists come from Arrays.asList, so
     * they are fixed-size.
     */
    public final static List<String> fieldFilterParameterNamesForBoss = Arrays.asList("time_date", "customer_category_name", "salesman");
    public final static List<String> fieldFilterParameterNames = Arrays.asList("time_date", "customer_category_name");
    /**
     * Two date entries, begin_date and end_date, each carry a FieldFilter: ge on startDate or le
     * on endDate, both with 0 as the value. getFieldFilterParameters returns this same shared list
     * for "time_date".
     */
    private final static List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(new FieldFilterParameter("time_date", "begin_date", null, FieldFilter.ge("startDate", 0)), new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0)));

    private EnterpriseUserDao enterpriseUserDao;
    private CustomerDao customerDao;

    /**
     * The DAO is created on the first call and kept for later calls; nothing else in the class
     * assigns the field.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

    /**
     * Follows the same lazy pattern as getEnterpriseUserDao and is used only for the category
     * lookup.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    /**
     * 分页查询 客户贡献 回款量
     *
     * @param customerId           客户id
     * @param fieldFilters         过滤条件
     * @param fieldOrders          排序条件
     * @param pageable 分页条件
     * @return 对象分页集合
     */
    public HashMap<String, Object> findGatheringPage(String customerId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
                                                     Pageable pageable) throws DbException, HttpException {

        // The id is checked before any request is built, because it becomes part of the path.
        checkStringNotEmpty(customerId, "ID is empty.");

        // The customer id is formatted straight into the path. For example, id "42" gives
        // .../customer_rank/42/gatheringList.
        String url=String.format("https://api.example:443/app/report/customer_rank/%s/gatheringList",customerId);
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Paging is sent only when pageable is non-null, with page and rows together.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_rank-v1+json", params));

        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 分页查询 客户贡献 销量
     *
     * @param customerId           客户id
     * @param fieldFilters         过滤条件
     * @param fieldOrders          排序条件
     * @param pageable 分页条件
     * @return 对象分页集合
     */
    public HashMap<String, Object> findOrderPage(String customerId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
                                                 Pageable pageable) throws DbException, HttpException {

        checkStringNotEmpty(customerId, "ID is empty.");

        // Has the same shape as findGatheringPage; only the last path segment, orderList, differs.
        String url=String.format("https://api.example:443/app/report/customer_rank/%s/orderList",customerId);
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

        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_rank-v1+json", params));

        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 分页查询 客户贡献
     *
     * @param fieldFilters         过滤条件
     * @param fieldOrders          排序条件
     * @param pageable 分页条件
     * @return 对象分页集合
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
                                            Pageable pageable) throws DbException, HttpException {

        // The ranking across all customers uses a fixed URL and has no required argument.
        String url="https://api.example:443/app/report/customer_rank";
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

        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_rank-v1+json", params));

        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 筛选条件
     *
     * @param parameterName 参数名
     * @return 对象列表
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String parameterName) throws DbException, HttpException {

        List<FieldFilterParameter> parameters;
        // A null parameterName makes the string switch throw NullPointerException before any case
        // runs.
        switch (parameterName) {
            case "salesman":
                // Users are read with EnterpriseUserDao.incumbencyFilters, nameAscOrders and a
                // null pageable.
                List<EnterpriseUserVo> enterpriseUsers = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(enterpriseUsers)) {
                    parameters = new ArrayList<>(enterpriseUsers.size());
                    for (EnterpriseUserVo enterpriseUser : enterpriseUsers) {
                        // Adds one entry per user. The display text is the user's name, and the
                        // filter is an equality on salesman against the user id, tagged "c". Two
                        // users therefore give two entries, in the order the lookup returned them.
                        parameters.add(new FieldFilterParameter(parameterName, null, enterpriseUser.getName(), FieldFilter.eq(parameterName, enterpriseUser.getId(), "c")));
                    }
                } else {
                    parameters = null;
                }
                break;
            case "time_date":
                // The shared static list itself is returned, not a copy. Callers therefore get a
                // fixed-size list, and a change made through set would show up in later calls.
                parameters = timeDateFilterParameters;
                break;
            case "customer_category_name":
                List<String> customerCategoryNames = getCustomerDao().findCustomerCategoryList();
                if (CollectionUtils.isNotEmpty(customerCategoryNames)) {
                    parameters = new ArrayList<>(customerCategoryNames.size());
                    for (String customerCategoryName : customerCategoryNames) {
                        // The filter field is category_name while the entry's parameter name stays
                        // customer_category_name. The category name serves as both the label and
                        // the filter value.
                        parameters.add(new FieldFilterParameter(parameterName, null, customerCategoryName, FieldFilter.eq("category_name", customerCategoryName, "c")));
                    }
                } else {
                    parameters = null;
                }
                break;
            default:
                parameters = null;
                break;
        }
        // Unknown names and empty lookups all end here as an empty list, so callers never receive
        // null.
        return parameters == null ? Collections.emptyList() : parameters;
    }
}
