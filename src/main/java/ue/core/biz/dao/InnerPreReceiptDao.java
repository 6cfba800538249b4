/*
 * Follows the same request pattern as the inner-fee DAO, but for inner pre-receipts: confirm,
 * delete, single fetch, paged listing, create and update, each a synchronous call whose response
 * goes through parseMessage. Unlike fees, the entity JSON travels as the query-string parameter
 * "entityJson", and save fills in a missing salesman id or name from the current principal.
 * getFieldFilterParameters serves fixed date and status lists, plus a live salesman list drawn
 * from incumbent enterprise users through a lazily created EnterpriseUserDao. Filters here use
 * alias "p".
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class InnerPreReceiptDao extends BaseDao {
    /**
     * Keys accepted by getFieldFilterParameters; the boss variant adds salesman in front.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("pre_receipt_date", "status");
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("salesman", "pre_receipt_date", "status");

    /**
     * Begin and end bounds on inner_pre_receipt_date under alias "p". They are returned for the
     * key pre_receipt_date as a shared, fixed-size list.
     */
    private static final List<FieldFilterParameter> preReceiptDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("inner_pre_receipt_date", "begin_date", null, FieldFilter.ge("inner_pre_receipt_date", 0, "p")),
            new FieldFilterParameter("inner_pre_receipt_date", "end_date", null, FieldFilter.le("inner_pre_receipt_date", 0, "p")));
    /**
     * Only the created and finished statuses are offered as options.
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "created_receipt", null, FieldFilter.eq("status", InnerPreReceipt.Status.created, "p")),
            new FieldFilterParameter("status", "finished_receipt", null, FieldFilter.eq("status", InnerPreReceipt.Status.finished, "p")));

    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Created through DaoUtils on first call and cached afterwards.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

    /**
     * Sends a body-less PUT to confirm/{id}; the value parseMessage returns is ignored.
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, new String[]{"ID is empty."});

        String requestUrl =
                String.format(
                        "https://api.example:443/app/inner_pre_receipt/confirm/%s",
                        id);
        Message responseJsonMessage =
                HttpUtils.sendSyncReturnMessage(
                        context,
                        HttpRequest.HttpMethod.PUT,
                        requestUrl,
                        "application/vnd.ykx.inner_pre_receipt-v1+json");

        parseMessage(responseJsonMessage);
    }

    /**
     * deleteEntity formats the id into the "%s" template.
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, new String[]{"ID is empty."});

        deleteEntity("https://api.example:443/app/inner_pre_receipt/%s", "application/vnd.ykx.inner_pre_receipt-v1+json", id);
    }

    /**
     * getObject fills the template with the id and maps the response to an InnerPreReceiptVo.
     */
    public InnerPreReceiptVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, new String[]{"ID is empty."});

        return getObject(
                "https://api.example:443/app/inner_pre_receipt/%s",
                "application/vnd.ykx.inner_pre_receipt-v1+json",
                id,
                InnerPreReceiptVo.class);
    }

    /**
     * Passes filters, orders and paging unchanged to queryList.
     */
    public List<InnerPreReceiptVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        return queryList("https://api.example:443/app/inner_pre_receipt",
                "application/vnd.ykx.inner_pre_receipt-v1+json",
                fieldFilters,
                fieldOrders,
                pageable,
                InnerPreReceiptVo.class);
    }

    /**
     * Returns an empty list, never null, for unknown keys or an empty salesman lookup. A null key
     * throws NullPointerException at the switch.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldFilterParameterName)
            throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters;
        switch (fieldFilterParameterName) {
            case "pre_receipt_date":
                fieldFilterParameters = preReceiptDateFilterParameters;
                break;
            case "status":
                fieldFilterParameters = statusFilterParameters;
                break;
            case "salesman": {
                // Uses incumbencyFilters, sorted by name and unpaged. Each user becomes an option
                // labelled by name that matches salesman by user id under alias "p".
                List<EnterpriseUserVo> allEnterpriseUserVos =
                        getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters,
                                EnterpriseUserDao.nameAscOrders,
                                null);

                if (CollectionUtils.isNotEmpty(allEnterpriseUserVos)) {
                    fieldFilterParameters = new ArrayList<>(allEnterpriseUserVos.size());
                    for (EnterpriseUserVo vo : allEnterpriseUserVos) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, vo.getName(), FieldFilter.eq("salesman", vo.getId(), "p")));
                    }
                } else {
                    fieldFilterParameters = null;
                }
                break;
            }
            default:
                fieldFilterParameters = null;
                break;
        }

        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * Mutates the entity: status is forced to created, a missing salesman id or name defaults to
     * the current principal, remark and enterprise are normalised, and on success the returned id
     * is written back.
     */
    public void save(InnerPreReceipt entity) throws DbException, HttpException {
        checkNotNull(entity, "InnerPreReceipt is empty.");

        entity.setStatus(InnerPreReceipt.Status.created);
        // Only a blank value is replaced, so a salesman chosen by the caller is kept. Id and name
        // are checked separately, so one can be defaulted while the other is kept.
        if (StringUtils.isBlank(entity.getSalesman())) {
            entity.setSalesman(PrincipalUtils.getId(context));
        }
        if (StringUtils.isBlank(entity.getSalesmanName())) {
            entity.setSalesmanName(PrincipalUtils.getName(context));
        }
        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));
        entity.setEnterprise(null);
        RequestParams requestParams = new RequestParams();
        // The whole serialized entity goes into the URL query string rather than the body, and
        // there is no blank check as in the fee DAO.
        requestParams.addQueryStringParameter("entityJson", JSONUtils.toJSONString(entity));

        String responseId =
                parseMessage(HttpUtils.sendSyncReturnMessage(
                        context,
                        HttpRequest.HttpMethod.POST,
                        "https://api.example:443/app/inner_pre_receipt",
                        "application/vnd.ykx.inner_pre_receipt-v1+json",
                        requestParams));

        // An empty response id keeps whatever id the entity already had.
        if (StringUtils.isNotEmpty(responseId)) {
            entity.setId(responseId);
        }
    }

    /**
     * Requires an id and leaves status and salesman as given. It POSTs entityJson to
     * inner_pre_receipt/{id}.
     */
    public void update(InnerPreReceipt entity) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(entity, "InnerPreReceipt is empty.");
        checkStringNotEmpty(entity.getId(), new String[]{"InnerPreReceipt ID is empty."});

        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));
        entity.setEnterprise(null);
        String requestUrl =
                String.format(
                        "https://api.example:443/app/inner_pre_receipt/%s",
                        entity.getId());
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("entityJson", JSONUtils.toJSONString(entity));

        Message responseJsonMessage =
                HttpUtils.sendSyncReturnMessage(
                        context,
                        HttpRequest.HttpMethod.POST,
                        requestUrl,
                        "application/vnd.ykx.inner_pre_receipt-v1+json",
                        requestParams);
        parseMessage(responseJsonMessage);
    }
}
