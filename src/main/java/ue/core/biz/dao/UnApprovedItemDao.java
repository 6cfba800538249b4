/*
 * Lists pending approval items of several document kinds and sends actions on them through the
 * unapproved_items endpoint. findPage reads the list through the shared queryList helper with the
 * v2 media type, while process sends an action for one item with v1. getFieldFilterParameters
 * supplies the choices named in fieldFilterParameterNames. The type, status and apply-date lists
 * are built once in the static block, and the applicant choices come from a query through an
 * EnterpriseUserDao that is created on first use and cached on the instance.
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
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.exception.DbException;

/**
 * 未审批单据数据访问类
 */
public class UnApprovedItemDao extends BaseDao {

    /**
     * 所有字段过滤器参数名称
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("applicant",
            "unapproved_item_type", "status", "apply_date");
    /**
     * 未审批单状态过滤器
     */
    public static final FieldFilterParameter unApprovedItemFieldFilterParameter =
            new FieldFilterParameter("status", "unapproved_item_status_unapproved", null,
                    FieldFilter.eq("rs.status", "unApproved"));
    /**
     * Matches users with the salesman role whose status is not invited; it builds the applicant
     * choices, so only those users appear as applicants.
     */
    public static final FieldFilter[] salesmanFilters = {FieldFilter.ne("status", EnterpriseUser.Status.invited),
            FieldFilter.eq("role", EnterpriseUser.Role.salesman)};

    /**
     * 申请日期过滤器参数
     */
    private static final List<FieldFilterParameter> applyDateFilterParameters;
    /**
     * 未审批单状态过滤器参数
     */
    private static final List<FieldFilterParameter> unApprovedItemStatusFilterParameters;
    /**
     * 未审批单类型过滤器参数
     */
    private static final List<FieldFilterParameter> unApprovedItemTypeFilterParameters;

    static {
        // 未审批单类型过滤器参数
        unApprovedItemTypeFilterParameters = Arrays.asList(
                new FieldFilterParameter("unapproved_item_type",
                        "unapproved_item_type_begin_sales_order", null,
                        FieldFilter.eq("type", UnApprovedItemVo.Type.beginSalesOrder, "rs")),
                new FieldFilterParameter("unapproved_item_type",
                        "unapproved_item_type_sales_order", null,
                        FieldFilter.eq("type", UnApprovedItemVo.Type.salesOrder, "rs")),
                new FieldFilterParameter("unapproved_item_type",
                        "unapproved_item_type_return_order", null,
                        FieldFilter.eq("type", UnApprovedItemVo.Type.returnOrder, "rs")),
                new FieldFilterParameter("unapproved_item_type",
                        "unapproved_item_type_allowances_order", null,
                        FieldFilter.eq("type", UnApprovedItemVo.Type.allowancesOrder, "rs")),
                new FieldFilterParameter("unapproved_item_type",
                        "unapproved_item_type_fee_apply", null,
                        FieldFilter.eq("type", UnApprovedItemVo.Type.feeApply, "rs")),
                new FieldFilterParameter("unapproved_item_type",
                        "unapproved_item_type_inner_fee_apply", null,
                        FieldFilter.eq("type", UnApprovedItemVo.Type.innerFeeApply, "rs")),
                new FieldFilterParameter("unapproved_item_type",
                        "unapproved_item_type_customer_apply", null,
                        FieldFilter.eq("type", UnApprovedItemVo.Type.customerApply, "rs")));

        // 未审批单状态过滤器参数
        unApprovedItemStatusFilterParameters = Arrays.asList(
                new FieldFilterParameter("status", "unapproved_item_status_approved", null,
                        FieldFilter.eq("status", UnApprovedItemVo.Status.approved, "rs")),
                new FieldFilterParameter("status", "unapproved_item_status_unapproved", null,
                        FieldFilter.eq("status", UnApprovedItemVo.Status.unApproved, "rs")));

        // 申请日期过滤器参数
        applyDateFilterParameters = Arrays.asList(
                new FieldFilterParameter("apply_date", "begin_date", null,
                        FieldFilter.ge("apply_date", Integer.valueOf(0), "rs")),
                new FieldFilterParameter("apply_date", "end_date", null,
                        FieldFilter.le("apply_date", Integer.valueOf(0), "rs")));
    }

    /**
     * Stays null until getEnterpriseUserDao first runs.
     */
    private EnterpriseUserDao enterpriseUserDao;

    /**
     * Creates the EnterpriseUserDao through DaoUtils with this DAO's context once and reuses it on
     * later calls.
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        if (enterpriseUserDao == null)
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        return enterpriseUserDao;
    }

    /**
     * 查询未审批单据列表
     *
     * @param filters  过滤条件列表
     * @param orders   排序条件列表
     * @param pageable 分页器对象
     * @return 未审批单据列表
     * @throws DbException   数据访问异常
     * @throws HttpException http异常
     */
    public List<UnApprovedItemVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        // The list request uses the v2 media type, while process uses v1.
        return queryList("https://api.example:443/app/unapproved_items",
                "application/vnd.ykx.unapproved_items-v2+json", filters, orders, pageable, UnApprovedItemVo.class);
    }

    /**
     * 获取指定类型的条件参数列表
     *
     * @param filterName 条件参数名
     * @return 条件参数列表，如果filterName参数不正确，则返回空列表
     * @throws DbException 数据访问异常
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String filterName) throws DbException, HttpException {
        // Remains null for an unrecognised name or when no salesman is found; the return statement
        // turns that into an empty list.
        List<FieldFilterParameter> fieldFilterParameterList = null;
        // A null filterName throws NullPointerException from the String switch.
        switch (filterName) {
            case "applicant":
                // Each call runs one network query for salesmen sorted by name, with a null
                // pageable.
                List<EnterpriseUserVo> enterpriseUserVoList =
                        getEnterpriseUserDao().findPage(salesmanFilters, EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(enterpriseUserVoList)) {
                    fieldFilterParameterList = new ArrayList<>(enterpriseUserVoList.size());
                    for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVoList) {
                        // Each choice matches the applicant column against the user's name under
                        // alias "rs", not against an ID, so users who share a name produce
                        // identical choices.
                        fieldFilterParameterList.add(new FieldFilterParameter(filterName, null,
                                enterpriseUserVo.getName(), FieldFilter.eq(filterName, enterpriseUserVo.getName(),
                                "rs")));
                    }
                }
                break;
            case "unapproved_item_type":
                // A fixed list of seven equality filters on type under alias "rs", one per
                // document kind from begin sales order through customer apply, each with its own
                // label key.
                fieldFilterParameterList = unApprovedItemTypeFilterParameters;
                break;
            case "status":
                // Two choices, approved and unApproved. The public
                // unApprovedItemFieldFilterParameter has the same unapproved label but filters
                // "rs.status" against the string "unApproved" through the two-argument eq, and it
                // is a separate object from the entry in this list.
                fieldFilterParameterList = unApprovedItemStatusFilterParameters;
                break;
            case "apply_date":
                // begin_date applies ge and end_date applies le to apply_date under alias "rs", so
                // choosing both gives a range that includes both ends.
                fieldFilterParameterList = applyDateFilterParameters;
                break;
        }

        // Collections.emptyList keeps the result non-null for any unmatched name.
        return fieldFilterParameterList != null ? fieldFilterParameterList : Collections.<FieldFilterParameter>emptyList();
    }

    /**
     * 处理未审批单据
     *
     * @param id         单据ID
     * @param type       单据类型
     * @param actionName 动作名称
     * @throws DbException   数据访问异常
     * @throws HttpException http请求异常
     */
    public void process(String id, UnApprovedItemVo.Type type, String actionName) throws DbException, HttpException {
        // The ID is not checked here and goes into the path as given; a null ID is formatted as
        // the text "null".
        String path = String.format("https://api.example:443/app/unapproved_items/%s", id);
        RequestParams params = new RequestParams();
        // type.name() sends the enum constant's name, for example "salesOrder"; a null type throws
        // NullPointerException before any request is built.
        params.addBodyParameter("type", type.name());
        // actionName is forwarded unchanged; this class puts no limit on its values.
        params.addBodyParameter("actionName", actionName);
        // PUT with the form body fields type and actionName; the returned text is not used.
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, path,
                "application/vnd.ykx.unapproved_items-v1+json", params));
    }
}
