/*
 * Manages owe-order receive records through the remote app API: create, edit, approve, confirm,
 * delete, single fetch, paged listing and the list of orders attached to one record. Each call
 * sends the v1 owe-order-receive media type and passes the reply through parseMessage from
 * BaseDao, and the write calls discard the string it returns. save and update change the header
 * and its detail lines in place, then send both as JSON body parameters in one POST, so a header
 * is always sent together with its orders. getFieldFilterParameters turns receiver, date and
 * status into selectable filters, and the receiver list comes from a lazily created
 * EnterpriseUserDao.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.entity.OweOrderReceiveOrder;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class OweOrderReceiveDao extends BaseDao {
    /**
     * Attributes for the general filter screen; each one has a case in getFieldFilterParameters.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
        "receive_date", "receiver", "status");
    /**
     * The same set without receiver, so a screen that uses this list does not trigger the
     * enterprise-user query that receiver needs.
     */
    public static final List<String> fieldFilterParameterNamesForSaleman = Arrays.asList("receive_date", "status");

    /**
     * Begin and end bounds on receive_date. Unlike the filters in the other DAOs these carry no
     * table alias. All callers share this one fixed-size list.
     */
    private static final List<FieldFilterParameter> receiveDateFilters = Arrays.asList(
        new FieldFilterParameter("receive_date", "begin_date", null,
            FieldFilter.ge("receive_date", 0)),
        new FieldFilterParameter("receive_date", "end_date", null,
            FieldFilter.le("receive_date", 0)));
    /**
     * One equality filter per OweOrderReceive status, in the order created, approved, finished.
     */
    private static final List<FieldFilterParameter> statusFilters = Arrays.asList(
        new FieldFilterParameter("status", "owe_order_receive_status_created", null,
            FieldFilter.eq("status", OweOrderReceive.Status.created)),
        new FieldFilterParameter("status", "owe_order_receive_status_approved", null,
            FieldFilter.eq("status", OweOrderReceive.Status.approved)),
        new FieldFilterParameter("status", "owe_order_receive_status_finished", null,
            FieldFilter.eq("status", OweOrderReceive.Status.finished)));

    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Created through DaoUtils with this DAO's context on the first call and reused afterwards.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);

        return enterpriseUserDao;
    }

    /**
     * Sends a PUT with no body, so the id travels only in the URL, and the reply is ignored;
     * confirm works the same way on its own path.
     */
    public void approve(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/owe_order_receive/approve/%s", id);
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.owe_order_receive-v1+json"));
    }

    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/owe_order_receive/confirm/%s", id);
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url,
                "application/vnd.ykx.owe_order_receive-v1+json"));
    }

    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, "ID is empty.");

        // The URL template and the id go to BaseDao.deleteEntity together, in the same way that
        // find passes them to getObject.
        deleteEntity("https://api.example:443/app/owe_order_receive/%s", "application/vnd.ykx.owe_order_receive-v1+json", id);
    }

    public OweOrderReceive find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        return getObject("https://api.example:443/app/owe_order_receive/%s", "application/vnd.ykx.owe_order_receive-v1+json",
                id, OweOrderReceive.class);
    }

    public List<OweOrderReceiveOrderVo> findOweOrderReceiveOrderList(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/owe_order_receive/%s/owe_order_receive_order", id);
        String response = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.owe_order_receive-v1+json"));
        return JSONUtils.parseArray(response, OweOrderReceiveOrderVo.class);
    }

    public List<OweOrderReceive> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        return queryList("https://api.example:443/app/owe_order_receive", "application/vnd.ykx.owe_order_receive-v1+json",
                fieldFilters, fieldOrders, pageable, OweOrderReceive.class);
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String attribute) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        switch (attribute) {
            case "receiver":
                // Loads the enterprise users that match EnterpriseUserDao.incumbencyFilters,
                // sorted by nameAscOrders, with a null Pageable. Each user becomes one choice
                // labelled with the user's name that filters receiver by the user's id. If no
                // users come back, the variable stays null.
                List<EnterpriseUserVo> oweOrderReceivers = getEnterpriseUserDao().findPage(
                    EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(oweOrderReceivers)) {
                    fieldFilterParameters = new ArrayList<>(oweOrderReceivers.size());
                    for (EnterpriseUserVo oweOrderReceiver : oweOrderReceivers)
                        fieldFilterParameters.add(new FieldFilterParameter(attribute, null, oweOrderReceiver.getName(),
                            FieldFilter.eq("receiver", oweOrderReceiver.getId())));
                }
                break;
            case "receive_date":
                fieldFilterParameters = receiveDateFilters;
                break;
            case "status":
                fieldFilterParameters = statusFilters;
                break;
        }

        // An unknown attribute or an empty receiver list gives an empty list, never null; a null
        // attribute makes the String switch throw NullPointerException.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    public void save(OweOrderReceive oweOrderReceive, List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders)
            throws AlreadyExistsException, DbException, HttpException {
        // The header must be non-null and the detail list must hold at least one element before
        // anything is changed.
        checkNotNull(oweOrderReceive, "OweOrderReceive is empty.");
        checkCollectionNotEmpty(oweOrderReceiveOrders, "OweOrderReceive details are empty.");

        // An empty remark becomes null, and enterprise is cleared on the header and on each detail
        // line. These changes are made on the caller's own objects, so they remain after the call
        // returns.
        oweOrderReceive.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceive.getRemark()));
        oweOrderReceive.setEnterprise(null);
        if (oweOrderReceiveOrders != null && !oweOrderReceiveOrders.isEmpty()) {
            for (OweOrderReceiveOrder oweOrderReceiveOrder : oweOrderReceiveOrders) {
                oweOrderReceiveOrder.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceiveOrder.getRemark()));
                oweOrderReceiveOrder.setEnterprise(null);
            }
        }

        // Header and details go as two separate JSON strings in form body parameters to the
        // collection endpoint, and the parameter names oweOrderReceiveJson and
        // oweOrderReceiveOrdersJson must match what the server reads.
        RequestParams requestParams = new RequestParams();
        String jsonOfOweOrderReceive = JSONUtils.toJSONString(oweOrderReceive);
        String jsonOfOweOrderReceiveOrders = JSONUtils.toJSONString(oweOrderReceiveOrders);
        requestParams.addBodyParameter(
            "oweOrderReceiveJson", jsonOfOweOrderReceive);
        requestParams.addBodyParameter("oweOrderReceiveOrdersJson", jsonOfOweOrderReceiveOrders);

        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST,
            "https://api.example:443/app/owe_order_receive",
            "application/vnd.ykx.owe_order_receive-v1+json", requestParams));
    }

    public void update(OweOrderReceive oweOrderReceive, List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders)
            throws AlreadyExistsException, DbException, HttpException, UpdateDirtyDataException {
        // Besides save's checks, the header's id must be non-null because it is put into the URL.
        checkNotNull(oweOrderReceive, "OweOrderReceive is empty.");
        checkNotNull(oweOrderReceive.getId(), "OweOrderReceive Id is empty.");
        checkCollectionNotEmpty(oweOrderReceiveOrders, "OweOrderReceive order are empty.");

        // Same in-place change of remarks and enterprise as in save, applied to the caller's
        // objects.
        oweOrderReceive.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceive.getRemark()));
        oweOrderReceive.setEnterprise(null);
        if (oweOrderReceiveOrders != null && !oweOrderReceiveOrders.isEmpty()) {
            for (OweOrderReceiveOrder oweOrderReceiveOrder : oweOrderReceiveOrders) {
                oweOrderReceiveOrder.setRemark(TypeUtils.toNullIfEmpty(oweOrderReceiveOrder.getRemark()));
                oweOrderReceiveOrder.setEnterprise(null);
            }
        }

        // Unlike save, the request goes to the record's own URL, but it is still a POST with the
        // same two body parameters rather than a PUT.
        String url = String.format("https://api.example:443/app/owe_order_receive/%s", oweOrderReceive.getId());
        RequestParams requestParams = new RequestParams();
        String jsonOfOweOrderReceive = JSONUtils.toJSONString(oweOrderReceive);
        String jsonOfOweOrderReceiveOrders = JSONUtils.toJSONString(oweOrderReceiveOrders);
        requestParams.addBodyParameter("oweOrderReceiveJson", jsonOfOweOrderReceive);
        requestParams.addBodyParameter("oweOrderReceiveOrdersJson", jsonOfOweOrderReceiveOrders);

        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url,
            "application/vnd.ykx.owe_order_receive-v1+json", requestParams));
    }
}
