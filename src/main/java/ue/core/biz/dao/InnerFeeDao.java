/*
 * Wraps the server's inner-fee endpoints: approve and confirm transitions, delete, single fetch,
 * paged listing, create and update. Each call runs synchronously through HttpUtils or a BaseDao
 * helper, and responses go through parseMessage. getFieldFilterParameters turns a filter key into
 * selectable options. Date and status options are fixed static lists. Salesman, category and brand
 * options are fetched live, using EnterpriseUserDao and GoodsDao instances that are created lazily
 * and then reused. The two public name lists are the keys a caller may pass in; the boss list adds
 * enterprise_user in front.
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
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.InnerFeeCategory;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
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

public final class InnerFeeDao extends BaseDao {
    /**
     * Same keys as fieldFilterParameterNames with enterprise_user added first; every entry is a
     * case handled by getFieldFilterParameters.
     */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList(
            "enterprise_user", "apply_date", "status", "inner_fee_category_name", "goods_brand");
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "apply_date", "status", "inner_fee_category_name", "goods_brand");

    /**
     * Begin and end bounds on apply_date, qualified with alias "f". getFieldFilterParameters
     * returns this list as is, so every caller shares one fixed-size instance, and adding to it
     * throws UnsupportedOperationException.
     */
    private static final List<FieldFilterParameter> applyDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("apply_date", "begin_date", null, FieldFilter.ge("apply_date", 0, "f")),
            new FieldFilterParameter("apply_date", "end_date", null, FieldFilter.le("apply_date", 0, "f")));
    /**
     * One equality option per InnerFee.Status value, in the order created, approved, finished, all
     * on alias "f".
     */
    private static final List<FieldFilterParameter> statusFilterParameters = Arrays.asList(
            new FieldFilterParameter("status", "inner_fee_status_created", null, FieldFilter.eq("status", InnerFee.Status.created, "f")),
            new FieldFilterParameter("status", "inner_fee_status_approved", null, FieldFilter.eq("status", InnerFee.Status.approved, "f")),
            new FieldFilterParameter("status", "inner_fee_status_finished", null, FieldFilter.eq("status", InnerFee.Status.finished, "f")));

    /**
     * Both fields stay null until their getter's first call; after that the same instance is
     * reused for this DAO's lifetime.
     */
    private EnterpriseUserDao enterpriseUserDao;
    private GoodsDao goodsDao;

    /**
     * Fetches the DAO through DaoUtils with this DAO's context on first use, then returns the
     * cached instance.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }

        return enterpriseUserDao;
    }

    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }

        return goodsDao;
    }

    /**
     * Sends a body-less PUT to approve/{id}. The value parseMessage returns is discarded; only the
     * call on the response matters here.
     */
    public void approve(String innerFeeId) throws DbException, HttpException, UpdateDirtyDataException {
        // The id is formatted straight into the URL path, so it is checked before any request is
        // built.
        checkStringNotEmpty(innerFeeId, new String[]{"ID is empty."});

        String requestUrl =
                String.format(
                        "https://api.example:443/app/fee/inner_fee/approve/%s",
                        innerFeeId);
        Message responseJsonMessage =
                HttpUtils.sendSyncReturnMessage(
                        context,
                        HttpRequest.HttpMethod.PUT,
                        requestUrl,
                        "application/vnd.ykx.fee-v1+json");

        parseMessage(responseJsonMessage);
    }

    /**
     * Same flow as approve, but against the confirm/{id} path.
     */
    public void confirm(String innerFeeId) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(innerFeeId, new String[]{"ID is empty."});

        String requestUrl =
                String.format(
                        "https://api.example:443/app/fee/inner_fee/confirm/%s",
                        innerFeeId);
        Message responseJsonMessage =
                HttpUtils.sendSyncReturnMessage(
                        context,
                        HttpRequest.HttpMethod.PUT,
                        requestUrl,
                        "application/vnd.ykx.fee-v1+json");

        parseMessage(responseJsonMessage);
    }

    /**
     * deleteEntity receives the "%s" URL template and fills it with the id itself.
     */
    public void delete(String innerFeeId) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(innerFeeId, new String[]{"ID is empty."});

        deleteEntity("https://api.example:443/app/fee/inner_fee/%s", "application/vnd.ykx.fee-v1+json", innerFeeId);
    }

    /**
     * getObject fills the id into the template, then maps the response to an InnerFeeVo.
     */
    public InnerFeeVo find(String innerFeeId) throws DbException, HttpException {
        checkStringNotEmpty(innerFeeId, new String[]{"ID is empty."});

        return getObject("https://api.example:443/app/fee/inner_fee/%s",
                "application/vnd.ykx.fee-v1+json",
                innerFeeId,
                InnerFeeVo.class);
    }

    /**
     * Fetches every category with null filters, orders and paging, then keeps only the names in
     * the order the server returned them; for example, categories named A and B become ["A", "B"].
     */
    public List<String> findInnerFeeCategoryList() throws DbException, HttpException {
        List<InnerFeeCategory> allInnerFeeCategories =
                queryList("https://api.example:443/app/fee_category/inner_fee",
                        "application/vnd.ykx.fee_category-v1+json",
                        null,
                        null,
                        null,
                        InnerFeeCategory.class);

        List<String> result;
        if (CollectionUtils.isEmpty(allInnerFeeCategories)) {
            // A null or empty server result gives an immutable empty list, so callers must not add
            // to it.
            result = Collections.emptyList();
        } else {
            result = new ArrayList<>(allInnerFeeCategories.size());
            for (InnerFeeCategory category : allInnerFeeCategories) {
                result.add(category.getName());
            }
        }

        return result;
    }

    /**
     * Passes its arguments straight to queryList; nulls are accepted there, as
     * findInnerFeeCategoryList shows.
     */
    public List<InnerFeeVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        return queryList("https://api.example:443/app/fee/inner_fee",
                "application/vnd.ykx.fee-v1+json",
                fieldFilters,
                fieldOrders,
                pageable,
                InnerFeeVo.class);
    }

    /**
     * Never returns null: an unknown key, or a live lookup that yields nothing, gives an empty
     * list. The key itself must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldFilterParameterName)
            throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters;
        switch (fieldFilterParameterName) {
            case "enterprise_user": {
                // Salesman-filtered users sorted by name with no paging. Each becomes an option
                // labelled with the user's name that filters enterprise_user by the user's id.
                List<EnterpriseUserVo> allEnterpriseUserVos =
                        getEnterpriseUserDao().findPage(EnterpriseUserDao.salesmanFilters,
                                EnterpriseUserDao.nameAscOrders,
                                null);

                if (CollectionUtils.isNotEmpty(allEnterpriseUserVos)) {
                    fieldFilterParameters = new ArrayList<>(allEnterpriseUserVos.size());
                    for (EnterpriseUserVo vo : allEnterpriseUserVos) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, vo.getName(), FieldFilter.eq("enterprise_user", vo.getId())));
                    }
                } else {
                    fieldFilterParameters = null;
                }
                break;
            }
            case "inner_fee_category_name": {
                // Reuses the category-name lookup, giving one equality option per name with alias
                // "f".
                List<String> allInnerFeeCategories = findInnerFeeCategoryList();
                if (CollectionUtils.isNotEmpty(allInnerFeeCategories)) {
                    fieldFilterParameters = new ArrayList<>(allInnerFeeCategories.size());
                    for (String name : allInnerFeeCategories) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, name, FieldFilter.eq("inner_category_name", name, "f")));
                    }
                } else {
                    fieldFilterParameters = null;
                }
                break;
            }
            case "apply_date":
                // The static lists are handed out directly, not copied.
                fieldFilterParameters = applyDateFilterParameters;
                break;
            case "status":
                fieldFilterParameters = statusFilterParameters;
                break;
            case "goods_brand": {
                // Brands come from GoodsDao called with a null argument; each name becomes an
                // equality filter on goods_brand_name.
                List<String> allGoodsBrands = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(allGoodsBrands)) {
                    fieldFilterParameters = new ArrayList<>(allGoodsBrands.size());
                    for (String name : allGoodsBrands) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldFilterParameterName, null, name, FieldFilter.eq("goods_brand_name", name, "f")));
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

        // Swaps the null fallback for an immutable empty list.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * Mutates the caller's entity before sending it: status, remark and enterprise are
     * overwritten, and on success the server-assigned id is written back.
     */
    public void save(InnerFee entity) throws DbException, HttpException {
        checkNotNull(entity, "InnerFee is empty.");

        // Any status the caller set is replaced; new fees always start as created.
        entity.setStatus(InnerFee.Status.created);
        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));
        // Enterprise is cleared before serialization.
        entity.setEnterprise(null);
        RequestParams requestParams = new RequestParams();
        String innerFeeJson = JSONUtils.toJSONString(entity);
        // A blank serialization adds no body parameter, and the POST still goes out.
        if (StringUtils.isNotBlank(innerFeeJson)) {
            requestParams.addBodyParameter("innerFeeJson", innerFeeJson);
        }

        String responseId =
                parseMessage(HttpUtils.sendSyncReturnMessage(
                        context,
                        HttpRequest.HttpMethod.POST,
                        "https://api.example:443/app/fee/inner_fee",
                        "application/vnd.ykx.fee-v1+json",
                        requestParams));

        // An empty or null response id leaves the entity's existing id untouched.
        if (StringUtils.isNotEmpty(responseId)) {
            entity.setId(responseId);
        }
    }

    /**
     * Unlike save, update requires an id and leaves status alone, so the entity's current status
     * is serialized. It POSTs, not PUTs, to inner_fee/{id}, with the same innerFeeJson body
     * parameter.
     */
    public void update(InnerFee entity) throws DbException, HttpException, UpdateDirtyDataException {
        checkNotNull(entity, "InnerFee is empty.");
        checkStringNotEmpty(entity.getId(), new String[]{"Fee ID is empty."});

        entity.setRemark(TypeUtils.toNullIfEmpty(entity.getRemark()));
        entity.setEnterprise(null);
        String requestUrl =
                String.format(
                        "https://api.example:443/app/fee/inner_fee/%s",
                        entity.getId());
        RequestParams requestParams = new RequestParams();
        String feeJson = JSONUtils.toJSONString(entity);
        if (StringUtils.isNotBlank(feeJson)) {
            requestParams.addBodyParameter("innerFeeJson", feeJson);
        }

        Message responseJsonMessage =
                HttpUtils.sendSyncReturnMessage(
                        context,
                        HttpRequest.HttpMethod.POST,
                        requestUrl,
                        "application/vnd.ykx.fee-v1+json",
                        requestParams);
        parseMessage(responseJsonMessage);
    }
}
