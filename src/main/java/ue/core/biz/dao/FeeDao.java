/*
 * Manages fee applications on a remote service over HTTP: confirming, status changes, counting,
 * deletion, lookup, listing, creation with image uploads and editing. Most methods check their
 * arguments, send one synchronous request through HttpUtils or a BaseDao helper using a fee media
 * type, and pass the reply to parseMessage. update first fetches the stored record with find, so
 * it can attach only the images whose paths differ. getFieldFilterParameters turns a field name
 * into selectable filter options, taken from the static lists declared here, from CustomerDao or
 * GoodsDao (both created lazily and cached), or from the fee-category list.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.FeeCategory;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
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

/**
 * 费用申请DAO
 */
public final class FeeDao extends BaseDao {

    /**
     * 字段过滤参数名称
     */
    public final static List<String> fieldFilterParameterNames = Arrays.asList("customer_name", "apply_date", "pay_date", "status", "fee_category_name", "month_date", "goods_brand");
    /**
     * Variants of the list above. This one lacks customer_name, the NotBrand list lacks
     * goods_brand, and the last list lacks both.
     */
    public final static List<String> fieldFilterParameterNamesForCustomer = Arrays.asList("apply_date", "pay_date", "status", "fee_category_name", "month_date", "goods_brand");
    public final static List<String> fieldFilterParameterNamesNotBrand = Arrays.asList("customer_name", "apply_date", "pay_date", "status", "fee_category_name", "month_date");
    public final static List<String> fieldFilterParameterNamesForCustomerNotBrand = Arrays.asList("apply_date", "pay_date", "status", "fee_category_name", "month_date");
    /**
     * A fixed pair of options for a date range: begin_date holds a ge filter and end_date an le
     * filter on the same apply_date column. payDateFilters repeats the pattern for pay_date.
     */
    private final static List<FieldFilterParameter> applyDateFilters = Arrays.asList(new FieldFilterParameter("apply_date", "begin_date", null, FieldFilter.ge("apply_date", 0, "f")), new FieldFilterParameter("apply_date", "end_date", null, FieldFilter.le("apply_date", 0, "f")));
    private final static List<FieldFilterParameter> payDateFilters = Arrays.asList(new FieldFilterParameter("pay_date", "begin_date", null, FieldFilter.ge("pay_date", 0, "f")), new FieldFilterParameter("pay_date", "end_date", null, FieldFilter.le("pay_date", 0, "f")));
    /**
     * One option per listed Fee.Status value, each labeled with a fee_status_ key and holding an
     * eq filter on the status column.
     */
    private final static List<FieldFilterParameter> statusFilters = Arrays.asList(
            new FieldFilterParameter("status", "fee_status_created", null, FieldFilter.eq("status", Fee.Status.created, "f")),
            new FieldFilterParameter("status", "fee_status_approved", null, FieldFilter.eq("status", Fee.Status.approved, "f")),
            new FieldFilterParameter("status", "fee_status_unapproved", null, FieldFilter.eq("status", Fee.Status.unapproved, "f")),
            new FieldFilterParameter("status", "fee_status_received", null, FieldFilter.eq("status", Fee.Status.received, "f")),
            new FieldFilterParameter("status", "fee_status_paid", null, FieldFilter.eq("status", Fee.Status.paid, "f")),
            new FieldFilterParameter("status", "fee_status_discard", null, FieldFilter.eq("status", Fee.Status.discard, "f"))
            );
    /**
     * Unlike the date ranges, month_date offers a single ge option and passes no third argument to
     * FieldFilter.ge.
     */
    private final static List<FieldFilterParameter> monthDateFilters = Arrays.asList(new FieldFilterParameter("month_date", "month_date", null, FieldFilter.ge("month_date", 0)));

    private CustomerDao customerDao;
    private GoodsDao goodsDao;

    /**
     * Both getters create their DAO through DaoUtils with this context on first use and return the
     * cached instance afterwards.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null)
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        return customerDao;
    }

    private GoodsDao getGoodsDao() {
        if (goodsDao == null)
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        return goodsDao;
    }

    /**
     * 确认
     *
     * @throws ue.core.exception.DbException
     * @throws HttpException
     * @throws ue.core.exception.UpdateDirtyDataException
     */
    public void confirm(String id) throws DbException, HttpException, UpdateDirtyDataException {
        checkStringNotEmpty(id, "ID is empty.");
        String url = String.format("https://api.example:443/app/fee/confirm/%s", id);
        // A PUT with no parameters; the id in the path names the fee to confirm.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.fee-v1+json");
        parseMessage(message);
    }

    /**
     * 统计
     *
     * @param filters 过滤列表
     * @return 统计对象
     * @throws ue.core.exception.DbException
     * @throws HttpException
     */
    public FeeCountVo count(FieldFilter[] filters) throws DbException, HttpException {
        // Only filters are sent. Orders and paging are null because the result is a single
        // FeeCountVo rather than a list.
        return queryObject("https://api.example:443/app/fee/count", "application/vnd.ykx.fee-v1+json", filters, null, null, FeeCountVo.class);
    }

    /**
     * 删除
     *
     * @param id 主键
     * @throws DbException
     * @throws HttpException
     */
    public void delete(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        // The URL template and the id are passed separately to BaseDao.deleteEntity, as find does
        // with getObject.
        deleteEntity("https://api.example:443/app/fee/%s", "application/vnd.ykx.fee-v1+json", id);
    }

    /**
     * 详情
     *
     * @param id 主键
     * @return FeeVo
     * @throws DbException
     * @throws HttpException
     */
    public FeeVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        return getObject("https://api.example:443/app/fee/%s", "application/vnd.ykx.fee-v1+json", id, FeeVo.class);
    }

    /**
     * 获取费用科目名称列表
     *
     * @return 所有费用科目名称列表
     * @throws DbException
     * @throws HttpException
     */
    public List<String> findFeeCategoryList() throws DbException, HttpException {
        List<String> results;
        // Requests every fee category with no filters, orders or paging and keeps only the names,
        // in the order returned. A null or empty reply gives an immutable empty list.
        List<FeeCategory> feeCategories = queryList("https://api.example:443/app/fee_category", "application/vnd.ykx.fee_category-v1+json", null, null, null, FeeCategory.class);
        if (CollectionUtils.isEmpty(feeCategories))
            results = Collections.emptyList();
        else {
            results = new ArrayList<>(feeCategories.size());
            for (FeeCategory feeCategory : feeCategories) {
                results.add(feeCategory.getName());
            }
        }
        return results;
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
    public List<FeeVo> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        return queryList("https://api.example:443/app/fee", "application/vnd.ykx.fee-v1+json", filters, orders, pageable, FeeVo.class);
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
        // A null fieldName makes the switch throw NullPointerException; an unrecognized name
        // returns an empty list.
        switch (fieldName) {
            case "status":
                // The shared static lists are returned as they are, so every caller gets the same
                // fixed-size list object. Replacing an element through set would change it for all
                // later calls.
                fieldFilterParameters = statusFilters;
                break;
            case "apply_date":
                fieldFilterParameters = applyDateFilters;
                break;

            case "customer_name":
                // Customer options are built entirely by CustomerDao from the same field name.
                fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, "f");
                break;
            case "pay_date":
                fieldFilterParameters = payDateFilters;
                break;
            case "fee_category_name":
                // Each category name becomes an option that matches category_name exactly. For
                // example, a category named Travel yields an option labeled Travel that filters
                // category_name eq Travel.
                List<String> feeCategoryNameList = findFeeCategoryList();
                if (CollectionUtils.isNotEmpty(feeCategoryNameList)) {
                    fieldFilterParameters = new ArrayList<>(feeCategoryNameList.size());
                    for (String feeCategoryName : feeCategoryNameList) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, feeCategoryName, FieldFilter.eq("category_name", feeCategoryName, "f")));
                    }
                }
                break;
            case "month_date":
                fieldFilterParameters = monthDateFilters;
                break;
            case "goods_brand":
                // Brands are fetched by calling findGoodsBrandList with a null argument. Each
                // brand name becomes an option that filters goods_brand_name by equality.
                List<String> goodsBrandNameList = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(goodsBrandNameList)) {
                    fieldFilterParameters = new ArrayList<>(goodsBrandNameList.size());
                    for (String goodsBrandName : goodsBrandNameList) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, goodsBrandName, FieldFilter.eq("goods_brand_name", goodsBrandName, "f")));
                    }
                }
                break;
        }
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * 新建
     *
     * @param fee 费用
     */
    public void save(Fee fee) throws DbException, HttpException {
        checkNotNull(fee, "Fee is empty.");
        // The caller's Fee is changed in place before serialization. Status is forced to created,
        // the applicant id and name come from PrincipalUtils for this context, feeImageUrl and
        // remark pass through TypeUtils.toNullIfEmpty, and enterprise is cleared.
        fee.setStatus(Fee.Status.created);
        fee.setApplicant(PrincipalUtils.getId(context));
        fee.setApplicantName(PrincipalUtils.getName(context));
        fee.setFeeImageUrl(TypeUtils.toNullIfEmpty(fee.getFeeImageUrl()));
        fee.setRemark(TypeUtils.toNullIfEmpty(fee.getRemark()));
        fee.setEnterprise(null);
        RequestParams params = new RequestParams();
        String feeString = JSONUtils.toJSONString(fee);
        if (StringUtils.isNotBlank(feeString)) {
            // Unlike the other DAOs, the JSON goes in the request body, because the same request
            // may also carry image files.
            params.addBodyParameter("feeJson", feeString);
        }
        // Up to three images are attached, as feeImageFile0 to feeImageFile2. A blank path, a
        // missing file or an unreadable file is skipped without error, and the request still goes
        // out.
        if (StringUtils.isNotBlank(fee.getFeeImageUrl())) {
            File fileFeeImageFile0 = new File(fee.getFeeImageUrl());
            if (fileFeeImageFile0.exists() && fileFeeImageFile0.canRead()) {
                params.addBodyParameter("feeImageFile0", fileFeeImageFile0);
            }
        }
        if (StringUtils.isNotBlank(fee.getFeeImageUrl1())) {
            File fileFeeImageFile1 = new File(fee.getFeeImageUrl1());
            if (fileFeeImageFile1.exists() && fileFeeImageFile1.canRead()) {
                params.addBodyParameter("feeImageFile1", fileFeeImageFile1);
            }
        }
        if (StringUtils.isNotBlank(fee.getFeeImageUrl2())) {
            File fileFeeImageFile2 = new File(fee.getFeeImageUrl2());
            if (fileFeeImageFile2.exists() && fileFeeImageFile2.canRead()) {
                params.addBodyParameter("feeImageFile2", fileFeeImageFile2);
            }
        }
        // Creation and editing use the v2 fee media type, while confirm, updateStatus and the
        // queries use v1.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, "https://api.example:443/app/fee", "application/vnd.ykx.fee-v2+json", params);
        // The string parseMessage returns is taken as the new record's id. It is copied onto the
        // caller's object when non-empty, so the caller can refer to the saved fee afterwards.
        String id = parseMessage(message);
        if (StringUtils.isNotEmpty(id))
            fee.setId(id);
    }

    /**
     * 修改
     * <p/>
     * 只上传与已保存记录不同的图片文件.
     *
     * @param fee 费用
     */
    public void update(Fee fee) throws DbException, HttpException {
        checkNotNull(fee, "Fee is empty.");
        checkStringNotEmpty(fee.getId(), "Fee ID is empty.");
        // Only the remark is normalized here. Status, applicant and enterprise keep whatever the
        // caller's object holds when it is serialized.
        fee.setRemark(TypeUtils.toNullIfEmpty(fee.getRemark()));
        String url = String.format("https://api.example:443/app/fee/%s", fee.getId());
        RequestParams params = new RequestParams();
        // The JSON is built before the stored record is fetched, so nothing in the server copy
        // changes what is sent.
        String feeString = JSONUtils.toJSONString(fee);
        if (StringUtils.isNotBlank(feeString)) {
            params.addBodyParameter("feeJson", feeString);
        }
        boolean updateFeeImageFile0 = false;
        boolean updateFeeImageFile1 = false;
        boolean updateFeeImageFile2 = false;
        // An extra request: the stored copy supplies the image paths to compare against. FeeVo is
        // assignable to Fee, so the result is used directly.
        Fee feeExists = find(fee.getId());
        String feeImageUrl0Exists = feeExists.getFeeImageUrl();
        // A slot is uploaded only when the new path is non-blank and either no path is stored or
        // the two differ. With a.jpg stored, a new a.jpg sends nothing and a new b.jpg sends
        // b.jpg. A blank new path never sends a file for that slot. Slots 1 and 2 follow the same
        // rule below.
        if (StringUtils.isNotBlank(fee.getFeeImageUrl())) {
            if (StringUtils.isNotBlank(feeImageUrl0Exists))
                updateFeeImageFile0 = !StringUtils.equals(fee.getFeeImageUrl(), feeImageUrl0Exists);
            else
                updateFeeImageFile0 = true;
        }
        String feeImageUrl1Exists = feeExists.getFeeImageUrl1();
        if (StringUtils.isNotBlank(fee.getFeeImageUrl1())) {
            if (StringUtils.isNotBlank(feeImageUrl1Exists))
                updateFeeImageFile1 = !StringUtils.equals(fee.getFeeImageUrl1(), feeImageUrl1Exists);
            else
                updateFeeImageFile1 = true;
        }
        String feeImageUrl2Exists = feeExists.getFeeImageUrl2();
        if (StringUtils.isNotBlank(fee.getFeeImageUrl2())) {
            if (StringUtils.isNotBlank(feeImageUrl2Exists))
                updateFeeImageFile2 = !StringUtils.equals(fee.getFeeImageUrl2(), feeImageUrl2Exists);
            else
                updateFeeImageFile2 = true;
        }
        // Files are attached only for flagged slots, and even then only when they exist and are
        // readable locally.
        if (updateFeeImageFile0 && StringUtils.isNotBlank(fee.getFeeImageUrl())) {
            File fileFeeImageFile0 = new File(fee.getFeeImageUrl());
            if (fileFeeImageFile0.exists() && fileFeeImageFile0.canRead()) {
                params.addBodyParameter("feeImageFile0", fileFeeImageFile0);
            }
        }
        if (updateFeeImageFile1 && StringUtils.isNotBlank(fee.getFeeImageUrl1())) {
            File fileFeeImageFile1 = new File(fee.getFeeImageUrl1());
            if (fileFeeImageFile1.exists() && fileFeeImageFile1.canRead()) {
                params.addBodyParameter("feeImageFile1", fileFeeImageFile1);
            }
        }
        if (updateFeeImageFile2 && StringUtils.isNotBlank(fee.getFeeImageUrl2())) {
            File fileFeeImageFile2 = new File(fee.getFeeImageUrl2());
            if (fileFeeImageFile2.exists() && fileFeeImageFile2.canRead()) {
                params.addBodyParameter("feeImageFile2", fileFeeImageFile2);
            }
        }
        // The edit is a POST to the fee's own URL and carries the same feeJson and feeImageFile
        // names as save.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.fee-v2+json", params);
        parseMessage(message);
    }

    /**
     * 更新状态
     *
     * @throws DbException
     * @throws HttpException
     */
    public void updateStatus(String id, Fee.Status status) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");
        // String.format puts the status into the path in its string form. For example, id 42 with
        // approved gives .../fee/42/status/approved.
        String url = String.format("https://api.example:443/app/fee/%s/status/%s", id, status);
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.fee-v1+json");
        parseMessage(message);
    }

}
