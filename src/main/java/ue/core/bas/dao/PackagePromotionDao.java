/*
 * Reads package promotions and their customer and goods detail rows from the local SQLite database
 * through raw queries. Each query method binds its values as ? parameters and walks the cursor by
 * column name into an entity or value object. It wraps any RuntimeException in DbException and
 * closes the cursor in finally. Every query skips rows whose is_deleted flag is set, and the
 * detail lookups join the customer or goods tables for display fields. Which customer details are
 * visible depends on the login authorization and principal taken from the inherited context.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.bas.vo.PackagePromotionCustomerDtlVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * 组包优惠
 *
 */
public final class PackagePromotionDao extends BaseDao {

    /**
     * 可用于查询过滤的字段名
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("package_promotion_type");

    /**
     * Maps the package_promotion_type field to equality filters on the type column, one per
     * promotion type value, so findPage can be narrowed to customer or customer-category
     * promotions.
     */
    private static final List<FieldFilterParameter> typeFilterParameters = Arrays.asList(
            new FieldFilterParameter("package_promotion_type", "customer", null, FieldFilter.eq("type", PackagePromotion.Type.customer)),
            new FieldFilterParameter("package_promotion_type", "customerCategory", null, FieldFilter.eq("type", PackagePromotion.Type.customerCategory))
    );

    /**
     * 查询组包优惠
     *
     * @param id 组包优惠ID
     * @return 组包优惠
     */
    public PackagePromotion find(String id) throws DbException {
        // An empty ID is rejected before any cursor is opened.
        checkStringNotEmpty(id, "ID is empty.");

        Cursor cursor = null;
        try {
            // limit 1 keeps the result to a single row even if IDs repeat; remark is read here but
            // not in findPage.
            cursor = getDb().rawQuery("select p.id, p.name, p.begin_date, p.end_date, p.type, p.enable" +
                                             ", p.package_money, p.source_money, p.remark" +
                                             " from bas_package_promotion p" +
                                             " where p.id = ? and p.is_deleted = 0" +
                                             " limit 1",
                                     new String[]{id}
            );
            // No matching row, or a null cursor, falls through to return null rather than
            // throwing.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                PackagePromotion entity = new PackagePromotion();
                // Columns are matched by name, not position, so reordering the select list keeps
                // the mapping intact, and a selected column not named here is ignored.
                for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                    String columnName = cursor.getColumnName(i);
                    if ("id".equals(columnName)) {
                        entity.setId(cursor.getString(i));
                    } else if ("name".equals(columnName)) {
                        entity.setName(cursor.getString(i));
                    } else if ("begin_date".equals(columnName)) {
                        // Dates are stored as numbers, so they are read with getLong before
                        // conversion to Date.
                        entity.setBeginDate(TypeUtils.toDate(cursor.getLong(i)));
                    } else if ("end_date".equals(columnName)) {
                        entity.setEndDate(TypeUtils.toDate(cursor.getLong(i)));
                    } else if ("type".equals(columnName)) {
                        entity.setType(TypeUtils.toEnum(cursor.getString(i), PackagePromotion.Type.class));
                    } else if ("enable".equals(columnName)) {
                        // The enable flag is stored as an integer and converted to a Boolean.
                        entity.setEnable(TypeUtils.toBoolean(cursor.getInt(i)));
                    } else if ("package_money".equals(columnName)) {
                        // Money is read as a double and then converted to BigDecimal, so the value
                        // carries only double precision.
                        entity.setPackageMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                    } else if ("source_money".equals(columnName)) {
                        entity.setSourceMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                    } else if ("remark".equals(columnName)) {
                        entity.setRemark(cursor.getString(i));
                    }
                }
                return entity;
            }
            return null;
        } catch (RuntimeException e) {
            // Any runtime failure from the query or the conversions surfaces as DbException, the
            // only checked failure this method declares.
            throw new DbException(e);
        } finally {
            // Runs on each return path and on failure, so the cursor is handed to closeCursor
            // whether or not a row was found.
            closeCursor(cursor);
        }
    }

    /**
     * 查询组包优惠客户或客户分类明细
     *
     * @param id   组包优惠ID
     * @param type 组包优惠类型，客户 或 客户分类
     * @return 组包优惠客户或客户分类明细列表
     */
    public List<PackagePromotionCustomerDtlVo> findPackagePromotionCustomerDtlList(String id, PackagePromotion.Type type) throws DbException {
        checkStringNotEmpty(id, "ID is empty.");

        // BooleanUtils.isTrue treats a null result as false, so an undetermined authorization
        // counts as not being the management app.
        boolean isMgmtApp = BooleanUtils.isTrue(
                PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp));

        // A null type is not equal to customer, so it takes the category path with no customer
        // join.
        boolean isCustomer = PackagePromotion.Type.customer.equals(type);
        // customer_name is selected only when the customer table is joined; on the category path
        // the customer_name branch below is never reached.
        String sql = "select p.id, p.customer, p.customer_category, p.remark"
                + (isCustomer ? ", c.name customer_name" : "")
                + " from bas_package_promotion_customer_dtl p ";

        if (isCustomer) {
            // Deleted customers fail the join condition, which leaves customer_name null for that
            // detail row.
            sql += "left join bas_customer c on p.customer = c.id and c.is_deleted = 0 ";
        }

        sql += "where p.is_deleted = 0"
                + " and p.package_promotion = ?";

        String[] sqlParamArray;
        // Outside the management app, customer-type details are limited to customers whose
        // salesman is the current principal. Because this condition is in the where clause on the
        // left-joined table, rows with no live matching customer are dropped as well. Example:
        // type customer with a non-management login binds {id, principal ID}, while type
        // customerCategory binds {id} alone.
        if (isCustomer && !isMgmtApp) {
            sql += " and c.salesman = ?";
            // Parameter order must follow the placeholders: package_promotion first, then
            // salesman.
            sqlParamArray = new String[]{id, PrincipalUtils.getId(context)};
        } else {
            sqlParamArray = new String[]{id};
        }

        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery(sql, sqlParamArray);
            if (cursor != null && cursor.getCount() > 0) {
                // Sized to the row count, since every row becomes one value object.
                List<PackagePromotionCustomerDtlVo> list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PackagePromotionCustomerDtlVo entity = new PackagePromotionCustomerDtlVo();
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            entity.setId(cursor.getString(i));
                        } else if ("customer".equals(columnName)) {
                            entity.setCustomer(cursor.getString(i));
                        } else if ("customer_category".equals(columnName)) {
                            entity.setCustomerCategory(cursor.getString(i));
                        } else if ("remark".equals(columnName)) {
                            entity.setRemark(cursor.getString(i));
                        } else if ("customer_name".equals(columnName)) {
                            entity.setCustomerName(cursor.getString(i));
                        }
                    }
                    list.add(entity);
                }
                return list;
            }
            // Returned when nothing matches; this empty list is immutable, unlike the filled
            // ArrayList above.
            return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 查询组包优惠商品明细
     *
     * @param id 组包优惠ID
     * @return 组包优惠商品明细列表
     */
    public List<PackagePromotionGoodsDtlVo> findPackagePromotionGoodsDtlList(String id) throws DbException {
        // An empty ID is rejected before the query runs.
        checkStringNotEmpty(id, "ID is empty.");

        Cursor cursor = null;
        try {
            // The goods join is a left join, so a detail whose goods row is missing or deleted is
            // still returned, with the goods columns null in the result set.
            cursor = getDb().rawQuery("select p.id, p.goods, p.unit, p.qty, p.source_price, p.price, p.money, p.is_gift, p.remark" +
                                             ", g.code goods_code, g.barcode goods_barcode, g.name goods_name" +
                                             ", g.category_name, g.brand_name, g.spec, g.enable_multi_unit, g.sale_mode" +
                                             ", g.property1, g.property2, g.property3, g.header_image_url" +
                                             ", g.min_sale_price, g.max_sale_price" +
                                             " from bas_package_promotion_goods_dtl p" +
                                             " left join bas_goods g on p.goods = g.id and g.is_deleted = 0" +
                                             " where p.is_deleted = 0 and p.package_promotion = ?",
                                     new String[]{id}
            );
            if (cursor != null && cursor.getCount() > 0) {
                List<PackagePromotionGoodsDtlVo> list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PackagePromotionGoodsDtlVo entity = new PackagePromotionGoodsDtlVo();
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            entity.setId(cursor.getString(i));
                        } else if ("goods".equals(columnName)) {
                            entity.setGoods(cursor.getString(i));
                        } else if ("unit".equals(columnName)) {
                            entity.setUnit(cursor.getString(i));
                        } else if ("qty".equals(columnName)) {
                            // Quantity and the three price columns are read as doubles and
                            // converted to BigDecimal, as in the promotion header.
                            entity.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("source_price".equals(columnName)) {
                            entity.setSourcePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("price".equals(columnName)) {
                            entity.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("money".equals(columnName)) {
                            entity.setMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("is_gift".equals(columnName)) {
                            // is_gift and enable_multi_unit are stored as integers and converted
                            // to Boolean.
                            entity.setIsGift(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("remark".equals(columnName)) {
                            entity.setRemark(cursor.getString(i));
                        } else if ("goods_code".equals(columnName)) {
                            entity.setGoodsCode(cursor.getString(i));
                        } else if ("goods_barcode".equals(columnName)) {
                            entity.setGoodsBarcode(cursor.getString(i));
                        } else if ("goods_name".equals(columnName)) {
                            entity.setGoodsName(cursor.getString(i));
                        } else if ("category_name".equals(columnName)) {
                            entity.setCategoryName(cursor.getString(i));
                        } else if ("brand_name".equals(columnName)) {
                            entity.setBrandName(cursor.getString(i));
                        } else if ("spec".equals(columnName)) {
                            entity.setSpec(cursor.getString(i));
                        } else if ("enable_multi_unit".equals(columnName)) {
                            entity.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("sale_mode".equals(columnName)) {
                            // The sale_mode text is converted to Goods.SaleMode through
                            // TypeUtils.toEnum.
                            entity.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                        } else if ("property1".equals(columnName)) {
                            entity.setProperty1(cursor.getString(i));
                        } else if ("property2".equals(columnName)) {
                            entity.setProperty2(cursor.getString(i));
                        } else if ("property3".equals(columnName)) {
                            entity.setProperty3(cursor.getString(i));
                        } else if ("header_image_url".equals(columnName)) {
                            // Without this null check, string concatenation would produce an
                            // address ending in "null". A stored path such as /img/a.png is
                            // prefixed with the service base address, while a null path leaves the
                            // URL unset.
                            if (!cursor.isNull(i)) {
                                entity.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                            }
                        } else if ("min_sale_price".equals(columnName)) {
                            entity.setMinSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("max_sale_price".equals(columnName)) {
                            entity.setMaxSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    }
                    list.add(entity);
                }
                return list;
            }
            return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 查询组包优惠，根据条件过滤，排序，分页
     *
     * @param filters  过滤条件
     * @param orders   排序
     * @param pageable 分页参数
     * @return 组包优惠列表
     */
    public List<PackagePromotion> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException {
        // Filters, orders and paging become one clause joined with the and connector, so it
        // extends the fixed is_deleted condition below.
        SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, orders, pageable);
        // A lighter select than find: remark is not loaded for list rows.
        String sql = "select p.id, p.name, p.begin_date, p.end_date, p.type, p.enable, p.package_money, p.source_money" +
                             " from bas_package_promotion p" +
                             " where p.is_deleted = 0" +
                             sqlClause;

        Cursor cursor = null;
        try {
            // Bound values come from the same clause object, keeping placeholders and parameters
            // in step.
            cursor = getDb().rawQuery(sql, sqlClause.getParameters());
            if (cursor != null && cursor.getCount() > 0) {
                List<PackagePromotion> list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PackagePromotion entity = new PackagePromotion();
                    for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
                        String columnName = cursor.getColumnName(i);
                        if ("id".equals(columnName)) {
                            entity.setId(cursor.getString(i));
                        } else if ("name".equals(columnName)) {
                            entity.setName(cursor.getString(i));
                        } else if ("begin_date".equals(columnName)) {
                            entity.setBeginDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("end_date".equals(columnName)) {
                            entity.setEndDate(TypeUtils.toDate(cursor.getLong(i)));
                        } else if ("type".equals(columnName)) {
                            entity.setType(TypeUtils.toEnum(cursor.getString(i), PackagePromotion.Type.class));
                        } else if ("enable".equals(columnName)) {
                            entity.setEnable(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("package_money".equals(columnName)) {
                            entity.setPackageMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("source_money".equals(columnName)) {
                            entity.setSourceMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    }
                    list.add(entity);
                }
                return list;
            }
            return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 查询指定字段可用于过滤的参数
     *
     * @param fieldName 字段名
     * @return 过滤参数列表
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A null fieldName throws NullPointerException here; any other unknown name yields an
        // empty list.
        switch (fieldName) {
            case "package_promotion_type":
                fieldFilterParameters = typeFilterParameters;
                break;
        }
        // A match returns the shared fixed-size static list, not a copy.
        return fieldFilterParameters == null ? Collections.emptyList() : fieldFilterParameters;
    }
}
