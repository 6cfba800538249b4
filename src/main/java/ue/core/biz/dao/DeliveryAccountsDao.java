/*
 * Sends delivery-account records to a remote service over HTTP and reads them back. cancel,
 * confirm and save each build a request for one endpoint, send it synchronously through HttpUtils
 * with the delivery_accounts v1 media type, and hand the reply to parseMessage from BaseDao.
 * findPage passes listing to BaseDao.queryList. getFieldFilterParameters builds the selectable
 * options for salesman, the one name in fieldFilterParameterNames, from an EnterpriseUserDao that
 * is created on first use and kept in a field.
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
import ue.core.biz.entity.DeliveryAccounts;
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
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * DA交账DAO
 */
public final class DeliveryAccountsDao extends BaseDao {

    /**
     * 字段过滤参数名称
     */
    public final static List<String> fieldFilterParameterNames = Arrays.asList("salesman");

    /**
     * Cached collaborator; it stays null until getEnterpriseUserDao first needs it.
     */
    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Creates the EnterpriseUserDao through DaoUtils with this DAO's context on the first call and
     * returns the cached instance on later calls.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        return enterpriseUserDao;
    }

    /**
     * 取消
     *
     * @param id 主键
     * @throws ue.core.exception.DbException
     * @throws HttpException
     * @throws ue.core.exception.UpdateDirtyDataException
     */
    public void cancel(String id) throws DbException, HttpException, UpdateDirtyDataException {
        // The id is checked before it becomes the last segment of the URL path.
        checkStringNotEmpty(id, "ID is empty.");
        String url = String.format("https://api.example:443/app/delivery_accounts/cancel/%s", id);
        // A PUT with null parameters, so the id in the path is all the server receives.
        Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.delivery_accounts-v1+json", null);
        parseMessage(message);
    }

    /**
     * 确认
     *
     * @throws DbException
     * @throws HttpException
     * @throws ue.core.exception.UpdateDirtyDataException
     */
    public void confirm(DeliveryAccounts deliveryAccounts, Boolean isConfirm, String[] innerFeeids) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(deliveryAccounts, "DeliveryAccounts is empty.");
        checkStringNotEmpty(deliveryAccounts.getId(), "deliveryAccountsId is empty.");
        // The caller's object is changed in place. The remark passed through
        // TypeUtils.toNullIfEmpty and the cleared enterprise are what get serialized, and the
        // caller still sees both changes after the call returns.
        deliveryAccounts.setRemark(TypeUtils.toNullIfEmpty(deliveryAccounts.getRemark()));
        deliveryAccounts.setEnterprise(null);
        RequestParams params = new RequestParams();
        String url = String.format("https://api.example:443/app/delivery_accounts/confirm/%s", deliveryAccounts.getId());
        // Everything, including the JSON of the record, travels as query-string parameters of the
        // POST. A blank serialization is left out rather than sent empty.
        String deliveryAccountsString = JSONUtils.toJSONString(deliveryAccounts);
        if (StringUtils.isNotBlank(deliveryAccountsString)) {
            params.addQueryStringParameter("deliveryAccountsJson", deliveryAccountsString);
        }
        if (isConfirm != null) {
            params.addQueryStringParameter("isConfirm", isConfirm.toString());
        }
        // Fee ids are joined with commas, e.g. {"f1","f2"} becomes "f1,f2". A null or zero-length
        // array omits the parameter, just as a null isConfirm does above.
        if (innerFeeids != null && innerFeeids.length > 0) {
            params.addQueryStringParameter("innerFeeids", StringUtils.join(innerFeeids, ","));
        }
        Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.delivery_accounts-v1+json", params);
        parseMessage(message);
    }

    /**
     * 根据filters、orders、pageable，查找List
     *
     * @param filters  过滤列表
     * @param orders   排序列表
     * @param pageable 分页信息
     * @return 满足条件的所有对象列表
     * @throws ue.core.exception.DbException
     * @throws HttpException
     */
    public List<DeliveryAccounts> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        return queryList("https://api.example:443/app/delivery_accounts", "application/vnd.ykx.delivery_accounts-v1+json", filters, orders, pageable, DeliveryAccounts.class);
    }

    /**
     * 得到字段过滤参数
     *
     * @param fieldName 字段名
     * @return 字段过滤参数
     * @throws ue.core.exception.DbException
     * @throws HttpException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A switch on a String throws NullPointerException when fieldName is null. Any name other
        // than salesman falls through and yields an empty list.
        switch (fieldName) {
            case "salesman":
                // Loads users with EnterpriseUserDao.incumbencyFilters, sorted by nameAscOrders,
                // with a null Pageable. Each user becomes an option labeled with the user's name
                // whose filter matches the operator field against that user's id.
                List<EnterpriseUserVo> salesmanList = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(salesmanList)) {
                    fieldFilterParameters = new ArrayList<>(salesmanList.size());
                    for (EnterpriseUserVo salesman : salesmanList) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, salesman.getName(), FieldFilter.eq("operator", salesman.getId(), (String) null)));
                    }
                }
                break;
        }
        // Callers get an immutable empty list instead of null when no option was built.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * 新建
     */
    public void save(DeliveryAccounts deliveryAccounts, Boolean isConfirm, String[] innerFeeids, String[] innerPreReceiptIds) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(deliveryAccounts, "DeliveryAccounts is empty.");
        // save forces the status to created whatever the caller set. It then applies the same
        // remark and enterprise handling as confirm, also on the caller's object.
        deliveryAccounts.setStatus(DeliveryAccounts.Status.created);
        deliveryAccounts.setRemark(TypeUtils.toNullIfEmpty(deliveryAccounts.getRemark()));
        deliveryAccounts.setEnterprise(null);
        RequestParams params = new RequestParams();
        String deliveryAccountsString = JSONUtils.toJSONString(deliveryAccounts);
        if (StringUtils.isNotBlank(deliveryAccountsString)) {
            params.addQueryStringParameter("deliveryAccountsJson", deliveryAccountsString);
        }
        if (isConfirm != null) {
            params.addQueryStringParameter("isConfirm", isConfirm.toString());
        }
        if (innerFeeids != null && innerFeeids.length > 0) {
            params.addQueryStringParameter("innerFeeids", StringUtils.join(innerFeeids, ","));
        }
        // Pre-receipt ids are comma-joined like the fee ids; save is the only method here that
        // sends them.
        if (innerPreReceiptIds != null && innerPreReceiptIds.length > 0) {
            params.addQueryStringParameter("innerPreReceiptIds", StringUtils.join(innerPreReceiptIds, ","));
        }
        // Unlike confirm, this URL carries no id, so the new record's data comes entirely from the
        // parameters.
        Message message = HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, "https://api.example:443/app/delivery_accounts/save", "application/vnd.ykx.delivery_accounts-v1+json", params);
        parseMessage(message);
    }

}
