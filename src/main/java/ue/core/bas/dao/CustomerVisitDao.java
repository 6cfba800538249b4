/*
 * Reads customer visits and their detail rows from the remote API, builds the filter options a
 * visit list offers, and posts new or changed visits. save and update follow the same steps: when
 * route ids are given, the caller's details are replaced by one detail per customer on each route,
 * empty remarks become null, and header and details are sent as two JSON form parameters. save
 * also clears the enterprise fields, maps response status 103 to AlreadyExistsException and writes
 * the returned id back into the header. EnterpriseUserDao and CustomerDao are created through
 * DaoUtils on first use and then reused.
 */
package ue.core.bas.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class CustomerVisitDao extends BaseDao {

    /**
     * Names of the fields that getFieldFilterParameters can build options for.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "salesman", "visit_date");

    /**
     * fieldFilterParameterNamesForSaleman lists only visit_date, leaving out the salesman field.
     */
    public static final List<String> fieldFilterParameterNamesForSaleman = Arrays.asList(
            "visit_date");

    /**
     * The two fixed visit_date options are a ge filter and a le filter, each built with Integer 0
     * as its value. getFieldFilterParameters returns this same list object on every call rather
     * than a copy.
     */
    private static final List<FieldFilterParameter> visitDateFilterParameters = Arrays.asList(
            // begin date
            new FieldFilterParameter("visit_date",
                    "begin_date", null,
                    FieldFilter.ge("visit_date", Integer.valueOf(0))),
            // end date
            new FieldFilterParameter("visit_date",
                    "end_date", null,
                    FieldFilter.le("visit_date", Integer.valueOf(0))));

    private EnterpriseUserDao enterpriseUserDao;
    private CustomerDao customerDao;

    /**
     * The helper is fetched from DaoUtils with this DAO's context on the first call and then
     * reused by later calls.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (this.enterpriseUserDao == null) {
            this.enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }

        return this.enterpriseUserDao;
    }

    private CustomerDao getCustomerDao() {
        if (this.customerDao == null) {
            this.customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }

        return this.customerDao;
    }

    /**
     * find customer visit by id
     * @param id customer visit id
     * @return customer visit of vo
     * @throws DbException
     */
    public CustomerVisitVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        return super.getObject("https://api.example:443/app/customer_visit/%s",
                "application/vnd.ykx.customer_visit-v1+json", id, CustomerVisitVo.class);
    }

    /**
     * find customer visit detail list by header id
     * @param id customer visit id
     * @return list of customer visit detail
     * @throws DbException
     */
    public List<CustomerVisitDtlVo> findCustomerVisitDtlList(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/customer_visit/%s/customer_visit_dtl", id);
        // parseMessage yields the response payload, which is parsed as a JSON array of detail
        // rows.
        return JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.customer_visit-v1+json")), CustomerVisitDtlVo.class);
    }

    /**
     * @param filters fields to filter
     * @param orders fields to order
     * @param pageable pageable
     * @return list of entity
     * @throws ue.core.exception.DbException
     */
    public List<CustomerVisitVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        return super.queryList("https://api.example:443/app/customer_visit",
                "application/vnd.ykx.customer_visit-v1+json", filters, orders, pageable, CustomerVisitVo.class);
    }

    /**
     * find field filter parameters by field name
     * @param fieldName filter field name
     * @return field filter parameters
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName)
            throws DbException, HttpException {
        List<FieldFilterParameter> items = null;

        // A null fieldName throws NullPointerException at this string switch. A name with no
        // matching case leaves items null, so an empty list is returned.
        switch (fieldName) {
            case "salesman":
                // Salesman options come from a single query with a null pageable, using
                // EnterpriseUserDao's salesman filters and sorted by name. Each user becomes one
                // option labelled with the user's name and filtering the field equal to the user
                // id, so two salesmen give two options. No users leave items null, and an empty
                // list is returned.
                List<EnterpriseUserVo> list = getEnterpriseUserDao().findPage(
                        EnterpriseUserDao.salesmanFilters, EnterpriseUserDao.nameAscOrders, null);

                if (CollectionUtils.isNotEmpty(list)) {
                    items = new ArrayList<>(list.size());

                    for (EnterpriseUserVo item : list) {
                        items.add(new FieldFilterParameter(fieldName, null, item.getName(),
                                FieldFilter.eq(fieldName, item.getId())));
                    }
                }
                break;

            case "visit_date":
                items = visitDateFilterParameters;
                break;
        }

        return items == null ? Collections.emptyList() : items;
    }

    public void save(CustomerVisit header, List<CustomerVisitDtl> detailList, List<String> routeIds,
                     String currentUserId)
            throws AlreadyExistsException, DbException, HttpException {
        checkNotNull(header, "CustomerVisit is empty.");

        // 1. create details by routes
        List<CustomerVisitDtl> visitDetailList = new ArrayList<>();
        // When routeIds is non-empty, the detailList argument is discarded and rebuilt from the
        // routes. For example, two routes with three and zero customers give three details. Routes
        // with no customers add nothing, so the rebuilt list can be empty.
        if(CollectionUtils.isNotEmpty(routeIds)) {
            for(String routeId : routeIds) {
                List<Customer> customerList = getCustomerDao().findPageByRoute(routeId, currentUserId, null, null);
                if(CollectionUtils.isNotEmpty(customerList)) {
                    for(Customer customer : customerList) {
                        CustomerVisitDtl detail = new CustomerVisitDtl();
                        detail.setCustomer(customer.getId());
                        detail.setRoute(routeId);
                        // In save this is whatever id the caller already set on the header; the id
                        // from the server is written back only at the end.
                        detail.setCustomerVisit(header.getId());
                        detail.setVisitDate(header.getVisitDate());
                        visitDetailList.add(detail);
                    }
                }
            }
            detailList = visitDetailList;
        }

        // 2. optimize header and detail
        header.setRemark(TypeUtils.toNullIfEmpty(header.getRemark()));
        // save clears the enterprise on the header and on every detail before sending; update
        // clears neither.
        header.setEnterprise(null);

        if (detailList != null && !detailList.isEmpty()) {
            // clear enterprise and optimize remark
            for (CustomerVisitDtl item : detailList) {
                item.setEnterprise(null);
                item.setRemark(TypeUtils.toNullIfEmpty(item.getRemark()));
            }
        }

        // 3. send to server
        RequestParams params = new RequestParams();
        String jsonHeader = JSONUtils.toJSONString(header);
        // A null detailList, possible when no routes are given, is still serialized and sent as
        // the detail parameter.
        String jsonDetail = JSONUtils.toJSONString(detailList);
        params.addBodyParameter("customerVisitJson", jsonHeader);
        params.addBodyParameter("customerVisitDtlsJson", jsonDetail);
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
                "https://api.example:443/app/customer_visit", "application/vnd.ykx.customer_visit-v1+json", params);

        // 4. check whether it already exists
        if (message != null) {
            // Status 103 is checked before parseMessage and thrown as AlreadyExistsException
            // carrying the message content.
            if (message.getStatus() == 103) {
                throw new AlreadyExistsException(message.getContent());
            }
        }

        // 5. parse result and set new id
        String id = parseMessage(message);
        // An empty returned id leaves the header's existing id in place.
        if (StringUtils.isNotEmpty(id)) {
            header.setId(id);
        }
    }

    public void update(CustomerVisit header, List<CustomerVisitDtl> detailList, List<String> routeIds,
                       String currentUserId)
            throws AlreadyExistsException, DbException, HttpException {
        checkNotNull(header, "CustomerVisit is empty.");

        // 1. create details by routes
        List<CustomerVisitDtl> visitDetailList = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(routeIds)) {
            for(String routeId : routeIds) {
                List<Customer> customerList = getCustomerDao().findPageByRoute(routeId, currentUserId, null, null);
                if(CollectionUtils.isNotEmpty(customerList)) {
                    for(Customer customer : customerList) {
                        CustomerVisitDtl detail = new CustomerVisitDtl();
                        detail.setCustomer(customer.getId());
                        detail.setRoute(routeId);
                        detail.setCustomerVisit(header.getId());
                        detail.setVisitDate(header.getVisitDate());
                        visitDetailList.add(detail);
                    }
                }
            }
            // Same route expansion as in save: a non-empty routeIds replaces the caller's details
            // with one detail per route customer.
            detailList = visitDetailList;
        }

        // 2. optimize header and detail
        header.setRemark(TypeUtils.toNullIfEmpty(header.getRemark()));

        if (detailList != null && !detailList.isEmpty()) {
            // optimize remark
            for (CustomerVisitDtl item : detailList) {
                item.setRemark(TypeUtils.toNullIfEmpty(item.getRemark()));
            }
        }

        // 3. send to server
        String url = String.format("https://api.example:443/app/customer_visit/%s", header.getId());
        RequestParams params = new RequestParams();
        String jsonHeader = JSONUtils.toJSONString(header);
        String jsonDetail = JSONUtils.toJSONString(detailList);
        params.addBodyParameter("customerVisitJson", jsonHeader);
        params.addBodyParameter("customerVisitDtlsJson", jsonDetail);
        // The response is passed only through parseMessage; its return value is not used, and
        // status 103 gets no separate check here.
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url,
                "application/vnd.ykx.customer_visit-v1+json", params));
    }
}
