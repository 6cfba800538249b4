/*
 * Wraps the remote purchase-order endpoints. Each public method validates its arguments with the
 * BaseDao checks, builds a path under the purchase resource and sends one synchronous request with
 * the purchase media type, handing the response to parseMessage or to the shared getObject,
 * queryList and deleteEntity helpers. Reads return PurchaseVo or PurchaseDtlVo objects parsed from
 * response JSON. approve, confirm and delete act on one order by ID, while save and update post
 * the order header and its detail lines together as two JSON form fields. getFieldFilterParameters
 * supplies the filter choices named in fieldFilterParameterNames and reads the purchaser choices
 * through a lazily created EnterpriseUserDao.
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
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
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
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 订货单数据访问类
 */
public class PurchaseDao extends BaseDao {

    /**
     * 所有字段过滤器参数名称
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("purchase_date",
            "purchaser", "status");
    /**
     * 订货日期过滤器参数
     */
    private static final List<FieldFilterParameter> purchaseDateFilterParameters;
    /**
     * 订货单状态过滤器参数
     */
    private static final List<FieldFilterParameter> purchaseStatusFilterParameters;

    static {
        // 订货单状态过滤器参数
        purchaseStatusFilterParameters = Arrays.asList(
                new FieldFilterParameter("status", "purchase_status_created", null,
                        FieldFilter.eq("status", Purchase.Status.created, "p")),
                new FieldFilterParameter("status", "purchase_status_approved", null,
                        FieldFilter.eq("status", Purchase.Status.approved, "p")),
                new FieldFilterParameter("status", "purchase_status_finished", null,
                        FieldFilter.eq("status", Purchase.Status.finished, "p")));

        // 订货日期过滤器参数
        purchaseDateFilterParameters = Arrays.asList(
                new FieldFilterParameter("purchase_date", "begin_date", null,
                        FieldFilter.ge("purchase_date", Integer.valueOf(0), "p")),
                new FieldFilterParameter("purchase_date", "end_date", null,
                        FieldFilter.le("purchase_date", Integer.valueOf(0), "p")));
    }

    /**
     * Cached collaborator that stays null until getEnterpriseUserDao first runs, so read it only
     * through that getter.
     */
    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Creates the EnterpriseUserDao through DaoUtils with this DAO's context on the first call and
     * returns the same instance afterwards; only the purchaser filter choices use it.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        return enterpriseUserDao;
    }

    /**
     * 审核订货单
     *
     * @param id 订货单ID
     * @throws DbException               数据访问异常
     * @throws HttpException             http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void approve(String id) throws DbException, HttpException, UpdateDirtyDataException {
        // The ID is checked before any request is sent, so an empty ID fails here instead of
        // producing a malformed approve path.
        checkStringNotEmpty(id, "ID is empty.");

        String path = String.format("https://api.example:443/app/purchase/approve/%s", id);
        // PUT with no body on the approve sub-path. The text returned by parseMessage is not used;
        // the call is there for its handling of the response.
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, path,
                "application/vnd.ykx.purchase-v1+json"));
    }

    /**
     * 确认订货单
     *
     * @param id 订货单ID
     * @throws DbException               数据访问异常
     * @throws HttpException             http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     * @throws OnhandNumException        库存数量异常
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException, OnhandNumException {
        checkStringNotEmpty(id, "ID is empty.");

        // Same request shape as approve but on the confirm sub-path; this method also declares
        // OnhandNumException, so callers must handle a stock-quantity failure as well.
        String path = String.format("https://api.example:443/app/purchase/confirm/%s", id);
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, path,
                "application/vnd.ykx.purchase-v1+json"));
    }

    /**
     * 删除订货单及其明细单
     *
     * @param id 订货单ID
     * @throws DbException               数据访问异常
     * @throws HttpException             http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void delete(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, "ID is empty.");
        // deleteEntity receives the path template with its %s unfilled, together with the ID. No
        // separate request is made here for the detail lines.
        deleteEntity("https://api.example:443/app/purchase/%s", "application/vnd.ykx.purchase-v1+json", id);
    }

    /**
     * 根据ID查找订货单
     *
     * @param id 订货单ID
     * @return 订货单信息
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public PurchaseVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        // The unformatted template and the ID go to getObject together with the target class
        // PurchaseVo.
        return getObject("https://api.example:443/app/purchase/%s", "application/vnd.ykx.purchase-v1+json", id,
                PurchaseVo.class);
    }

    /**
     * 查询订货单列表
     *
     * @param filters  过滤条件列表
     * @param orders   排序条件列表
     * @param pageable 分页器对象
     * @return 订货单列表
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public List<PurchaseVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        // Filters, orders and pageable go to queryList unchanged; this DAO adds no default filter
        // or order.
        return queryList("https://api.example:443/app/purchase", "application/vnd.ykx.purchase-v1+json", filters,
                orders, pageable, PurchaseVo.class);
    }

    /**
     * 查找订货单明细列表
     *
     * @param id 订货单id
     * @return 订货单明细列表
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public List<PurchaseDtlVo> findPurchaseDtlList(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        // The detail lines come from the order's purchase_dtl sub-resource, fetched with GET; the
        // body text returned by parseMessage is then read as a JSON array of PurchaseDtlVo.
        String path = String.format("https://api.example:443/app/purchase/%s/purchase_dtl", id);
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, path,
                "application/vnd.ykx.purchase-v1+json"));
        return JSONUtils.parseArray(json, PurchaseDtlVo.class);
    }

    /**
     * 获取指定类型的条件参数列表
     *
     * @param filterName 条件参数名
     * @return 条件参数列表，如果filterName参数不正确，则返回空列表
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String filterName) throws DbException, HttpException {
        // Stays null for an unknown filter name or an empty purchaser list; the return statement
        // turns both cases into an empty list.
        List<FieldFilterParameter> fieldFilterParameterList = null;

        // Switching on a String calls filterName.hashCode(), so a null filterName throws
        // NullPointerException instead of returning an empty list.
        switch (filterName) {
            case "status":
                // Fixed-size list built once in the static block and shared by all callers: one
                // equality filter on status under alias "p" for each of created, approved and
                // finished.
                fieldFilterParameterList = purchaseStatusFilterParameters;
                break;
            case "purchaser":
                // Runs a network query on every call for users matching
                // EnterpriseUserDao.purchaserFilters, sorted by name, with a null pageable.
                List<EnterpriseUserVo> purchaserList = getEnterpriseUserDao()
                        .findPage(EnterpriseUserDao.purchaserFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(purchaserList)) {
                    fieldFilterParameterList = new ArrayList<>(purchaserList.size());
                    for (EnterpriseUserVo purchaser : purchaserList) {
                        // Each purchaser becomes one choice labelled with the user's name but
                        // matching the operator field against the user's ID, so two purchasers
                        // with the same name still filter apart. The cast makes the null alias
                        // bind to the String-typed eq parameter.
                        fieldFilterParameterList.add(
                                new FieldFilterParameter(filterName, null, purchaser.getName(),
                                        FieldFilter.eq("operator", purchaser.getId(), (String) null)));
                    }
                }
                break;
            case "purchase_date":
                // begin_date applies ge and end_date applies le to purchase_date under alias "p",
                // so choosing both gives a range that includes both ends.
                fieldFilterParameterList = purchaseDateFilterParameters;
                break;
        }

        // Any unmatched name yields an immutable empty list instead of null, so callers can
        // iterate the result without a null check.
        return fieldFilterParameterList != null ? fieldFilterParameterList : Collections.<FieldFilterParameter>emptyList();
    }

    /**
     * 新增订货单及其明细单
     *
     * @param purchase 订货单信息
     * @param dtlList  订货单明细列表
     * @throws AlreadyExistsException 数据已存在异常
     * @throws DbException             数据访问异常
     * @throws HttpException           http异常
     */
    public void save(Purchase purchase, List<? extends PurchaseDtl> dtlList)
            throws AlreadyExistsException, DbException, HttpException {
        // Both checks run before anything is modified, so a rejected call leaves the caller's
        // objects unchanged.
        checkNotNull(purchase, "Purchase is empty.");
        checkCollectionNotEmpty(dtlList, "Purchase details are empty.");

        // Empty remarks become null and the enterprise field is cleared on the header and on each
        // detail line. These changes are made on the caller's objects and remain after the call.
        purchase.setRemark(TypeUtils.toNullIfEmpty(purchase.getRemark()));
        purchase.setEnterprise(null);
        if (CollectionUtils.isNotEmpty(dtlList)) {
            for (PurchaseDtl purchaseDtl : dtlList) {
                purchaseDtl.setRemark(TypeUtils.toNullIfEmpty(purchaseDtl.getRemark()));
                purchaseDtl.setEnterprise(null);
            }
        }

        // The header and the detail list are serialized separately and sent as two form body
        // fields, purchaseJson and purchaseDtlJson, in one POST, so the order and its lines are
        // created by a single request.
        RequestParams params = new RequestParams();
        String purchaseJson = JSONUtils.toJSONString(purchase);
        String purchaseDtlJson = JSONUtils.toJSONString(dtlList);
        params.addBodyParameter("purchaseJson", purchaseJson);
        params.addBodyParameter("purchaseDtlJson", purchaseDtlJson);
        String path = "https://api.example:443/app/purchase";
        // Uses sendSyncReturnMessageForSync, unlike the other requests in this class. The returned
        // text is not read, so no ID is set on purchase after saving.
        parseMessage(HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, path,
                "application/vnd.ykx.purchase-v1+json", params));
    }

    /**
     * 更新订货单及其明细单
     *
     * @param purchase 订货单信息
     * @param dtlList  订货单明细列表
     * @throws AlreadyExistsException 数据已存在异常
     * @throws DbException             数据访问异常
     * @throws HttpException           http异常
     * @throws UpdateDirtyDataException 更新脏数据异常
     */
    public void update(Purchase purchase, List<? extends PurchaseDtl> dtlList)
            throws AlreadyExistsException, DbException, HttpException, UpdateDirtyDataException {
        // A non-null ID is required because it is formatted into the request path; String.format
        // would otherwise write the text "null" there.
        checkNotNull(purchase, "Purchase is empty.");
        checkNotNull(purchase.getId(), "Purchase Id is empty.");
        checkCollectionNotEmpty(dtlList, "Purchase details are empty.");

        // Same normalisation as save, also applied in place to the caller's objects.
        purchase.setRemark(TypeUtils.toNullIfEmpty(purchase.getRemark()));
        purchase.setEnterprise(null);
        if (CollectionUtils.isNotEmpty(dtlList)) {
            for (PurchaseDtl purchaseDtl : dtlList) {
                purchaseDtl.setRemark(TypeUtils.toNullIfEmpty(purchaseDtl.getRemark()));
                purchaseDtl.setEnterprise(null);
            }
        }

        // The update goes as a POST to the order's own path, not a PUT. The body carries the full
        // header and the full detail list in the same two fields that save uses.
        String path = String.format("https://api.example:443/app/purchase/%s", purchase.getId());
        RequestParams params = new RequestParams();
        String purchaseJson = JSONUtils.toJSONString(purchase);
        String purchaseDtlJson = JSONUtils.toJSONString(dtlList);
        params.addBodyParameter("purchaseJson", purchaseJson);
        params.addBodyParameter("purchaseDtlJson", purchaseDtlJson);
        parseMessage(HttpUtils.sendSyncReturnMessageForSync(context, HttpRequest.HttpMethod.POST, path,
                "application/vnd.ykx.purchase-v1+json", params));
    }

}
