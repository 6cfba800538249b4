/*
 * Reads time-limited promotion plans and their customer and goods detail rows from the local
 * SQLite database through the Android Cursor API, ignoring rows flagged is_deleted. Each query
 * method builds its SQL, runs it with rawQuery, copies each result column by name onto an entity
 * or view object, turns any RuntimeException into a DbException and closes the cursor in finally.
 * The two detail lookups also read the login context held in the inherited context field: the
 * customer lookup can narrow rows to the logged-in salesman, and the goods lookup narrows rows to
 * the principal's last brand list. A fixed table of choices for the promotion type filter is built
 * once at class load and handed out by getFieldFilterParameters.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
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

public final class TimePromotionDao extends BaseDao {
    /**
     * Parameter names this DAO can answer in getFieldFilterParameters; the only one is
     * "time_promotion_type".
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("time_promotion_type");

    /**
     * Built once in the static block below and shared by every caller: two choices, "customer" and
     * "customerCategory", each bound to an equality filter on the type column.
     */
    private static final List<FieldFilterParameter> typeFilterParameters;

    static {
        List<FieldFilterParameter> list = new ArrayList<>(2);
        list.add(new FieldFilterParameter("time_promotion_type", "customer", null, FieldFilter.eq("type", TimePromotion.Type.customer)));
        list.add(new FieldFilterParameter("time_promotion_type", "customerCategory", null, FieldFilter.eq("type", TimePromotion.Type.customerCategory)));
        // Arrays.asList over a copied array yields a fixed-size list, so callers receiving it from
        // getFieldFilterParameters cannot add or remove choices.
        typeFilterParameters = Arrays.asList(list.toArray(new FieldFilterParameter[list.size()]));
    }

    /**
     * @param id ID
     * @return 针对指定的ID，如果存在未删除的特价方案，则返回它的实例，否则返回null。
     */
    public TimePromotion find(String id) throws DbException {
        // An empty id is rejected before any query runs.
        checkStringNotEmpty(id, "ID is empty.");

        TimePromotion timePromotion = null;
        Cursor cursor = null;

        try {
            // The id is bound to the ? placeholder, and limit 1 caps the result at one row, so
            // only the first moveToNext matters.
            cursor = getDb().rawQuery("select t.id, t.name, t.begin_date, t.end_date, t.type, t.enable, t.remark " +
                "from bas_time_promotion t " +
                "where t.id = ? and t.is_deleted = 0 " +
                "limit 1", new String[]{id});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    timePromotion = new TimePromotion();
                    // Columns are matched by name rather than by position, so reordering the
                    // select list keeps the mapping intact; any column not listed is ignored.
                    for (int index = 0, count = cursor.getColumnCount(); index < count; ++index) {
                        String columnName = cursor.getColumnName(index);
                        if ("id".equals(columnName)) {
                            timePromotion.setId(cursor.getString(index));
                        } else if ("name".equals(columnName)) {
                            timePromotion.setName(cursor.getString(index));
                        } else if ("begin_date".equals(columnName)) {
                            // Dates are stored as long values and converted with TypeUtils.toDate;
                            // enable is stored as an integer and converted to a Boolean.
                            timePromotion.setBeginDate(TypeUtils.toDate(cursor.getLong(index)));
                        } else if ("end_date".equals(columnName)) {
                            timePromotion.setEndDate(TypeUtils.toDate(cursor.getLong(index)));
                        } else if ("type".equals(columnName)) {
                            timePromotion.setType(TypeUtils.toEnum(cursor.getString(index), TimePromotion.Type.class));
                        } else if ("enable".equals(columnName)) {
                            timePromotion.setEnable(TypeUtils.toBoolean(cursor.getInt(index)));
                        } else if ("remark".equals(columnName)) {
                            timePromotion.setRemark(cursor.getString(index));
                        }
                    }
                }
            }
        } catch (RuntimeException ex) {
            // Runtime errors from the database surface as the checked DbException; the finally
            // block still closes the cursor first.
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }

        return timePromotion;
    }

    /**
     * @param fieldFilters 查询条件。可null。
     * @param fieldOrders 排序条件。可null。
     * @param pageable    分页。可null。
     * @return 符合条件的特价方案列表
     */
    public List<TimePromotion> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException {
        // The clause joins the caller's filters with "and" and carries their bound values; any of
        // the three arguments may be null.
        SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and,
            fieldFilters, fieldOrders, pageable);

        // Concatenating sqlClause uses its toString, which appends right after "t.is_deleted = 0";
        // remark is not selected here, so the returned objects leave it unset, unlike find.
        String sql = "select t.id, t.name, t.begin_date, t.end_date, t.type, t.enable " +
            "from bas_time_promotion t " +
            "where t.is_deleted = 0" + sqlClause;

        Cursor cursor = null;
        List<TimePromotion> timePromotions;

        try {
            cursor = getDb().rawQuery(sql, sqlClause.getParameters());
            if (cursor == null || (cursor.getCount() <= 0)) {
                // An empty result is the immutable Collections.emptyList(), so callers must not
                // add to the returned list; otherwise it is an ArrayList sized to the row count.
                timePromotions = Collections.emptyList();
            } else {
                timePromotions = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    TimePromotion timePromotion = new TimePromotion();
                    for (int index = 0, count = cursor.getColumnCount(); index < count; ++index) {
                        String columnName = cursor.getColumnName(index);
                        if ("id".equals(columnName)) {
                            timePromotion.setId(cursor.getString(index));
                        } else if ("name".equals(columnName)) {
                            timePromotion.setName(cursor.getString(index));
                        } else if ("begin_date".equals(columnName)) {
                            timePromotion.setBeginDate(TypeUtils.toDate(cursor.getLong(index)));
                        } else if ("end_date".equals(columnName)) {
                            timePromotion.setEndDate(TypeUtils.toDate(cursor.getLong(index)));
                        } else if ("type".equals(columnName)) {
                            timePromotion.setType(TypeUtils.toEnum(cursor.getString(index), TimePromotion.Type.class));
                        } else if ("enable".equals(columnName)) {
                            timePromotion.setEnable(TypeUtils.toBoolean(cursor.getInt(index)));
                        }
                    }
                    timePromotions.add(timePromotion);
                }
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }

        return timePromotions;
    }

    /**
     * @param id 特价方案ID
     * @param type 特价方案类型
     * @return 满足条件的时间段客户明细列表
     */
    public List<TimePromotionCustomerDtlVo> findTimeCustomerDtlList(String id, TimePromotion.Type type) throws DbException {
        checkStringNotEmpty(id, "ID is empty.");

        // BooleanUtils.isTrue treats a null answer as false, so an unknown authorization counts as
        // not management.
        boolean isMgmtApp = BooleanUtils.isTrue(PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp));
        boolean isCustomer = TimePromotion.Type.customer.equals(type);
        String[] params;

        // Only the customer type joins bas_customer to fetch the customer name; any other type,
        // including null, reads the detail table alone.
        String sql = isCustomer
                ? "select t.id, t.customer, t.customer_category, t.remark" + ", c.name customer_name"
                : "select t.id, t.customer, t.customer_category, t.remark";
        sql += " from bas_time_promotion_customer_dtl t ";
        if (isCustomer) {
            // The left join keeps detail rows whose customer is missing or deleted, with
            // customer_name null.
            sql += "left join bas_customer c on t.customer = c.id and c.is_deleted = 0 ";
        }
        sql += "where t.is_deleted = 0 and t.time_promotion = ?";
        // The parameter array must match the number of ? placeholders: one without the salesman
        // filter, two with it.
        if (!isCustomer || isMgmtApp) {
            params = new String[]{id};
        } else {
            // Example: a non-management user asking for type customer gets SQL ending
            // "t.time_promotion = ? and c.salesman = ?" with params {id, login id}; because the
            // filter is on c, rows with no matching customer row drop out despite the left join.
            sql += " and c.salesman = ?";
            params = new String[]{id, PrincipalUtils.getId(context)};
        }

        Cursor cursor = null;
        List<TimePromotionCustomerDtlVo> timePromotionCustomerDtlList;

        try {
            cursor = getDb().rawQuery(sql, params);
            if (cursor == null || (cursor.getCount() <= 0)) {
                timePromotionCustomerDtlList = Collections.emptyList();
            } else {
                timePromotionCustomerDtlList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    TimePromotionCustomerDtlVo timePromotionCustomerDtlVo = new TimePromotionCustomerDtlVo();
                    for (int index = 0, count = cursor.getColumnCount(); index < count; ++index) {
                        String columnName = cursor.getColumnName(index);
                        if ("id".equals(columnName)) {
                            timePromotionCustomerDtlVo.setId(cursor.getString(index));
                        } else if ("customer".equals(columnName)) {
                            timePromotionCustomerDtlVo.setCustomer(cursor.getString(index));
                        } else if ("customer_category".equals(columnName)) {
                            timePromotionCustomerDtlVo.setCustomerCategory(cursor.getString(index));
                        } else if ("remark".equals(columnName)) {
                            timePromotionCustomerDtlVo.setRemark(cursor.getString(index));
                        } else if ("customer_name".equals(columnName)) {
                            cursor.getString(index);
                            timePromotionCustomerDtlVo.setCustomerName(cursor.getString(index));
                        }
                    }
                    timePromotionCustomerDtlList.add(timePromotionCustomerDtlVo);
                }
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }

        return timePromotionCustomerDtlList;
    }

    /**
     * @param id 特价方案ID
     * @return 满足条件的特价方案商品明细列表
     */
    public List<TimePromotionGoodsDtlVo> findTimeGoodsDtlList(String id) throws DbException {
        checkStringNotEmpty(id, "ID is empty.");

        // Starts with no filters; a brand filter is added only when the principal's last brand
        // string is not blank.
        FieldFilter[] fieldFilters = new FieldFilter[0];
        String brand = PrincipalUtils.getLastBrand(context);
        if (StringUtils.isNotBlank(brand)) {
            // Example: a last brand of "A,B" gives brands {"A", "B"} and one in-filter on
            // brand_name.
            String[] brands = brand.split(",");
            if (brands != null && brands.length > 0) {
                fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.in("brand_name", brands, "g"));
            }
        }
        // No ordering or paging is requested, so the clause holds at most the brand condition and
        // its values.
        SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, null, null);

        String sql = "select t.id, t.goods, t.price, t.mid_price, t.lu_price, t.remark" +
            ", g.code goods_code, g.name goods_name, g.category_name, g.brand_name, g.spec, g.enable_multi_unit, g.sale_mode" +
            ", g.property1, g.property2, g.property3, g.header_image_url " +
            "from bas_time_promotion_goods_dtl t " +
            "join bas_goods g on t.goods = g.id and g.is_deleted = 0 " +
            "where t.is_deleted = 0 and t.time_promotion = ?" + sqlClause;

        // The id goes first because its placeholder precedes those of the appended brand clause;
        // the order of args must follow the order of ? in the SQL.
        String[] args = { id };
        if (ArrayUtils.isNotEmpty(sqlClause.getParameters())) {
            args = ArrayUtils.addAll(args, sqlClause.getParameters());
        }

        Cursor cursor = null;
        List<TimePromotionGoodsDtlVo> timePromotionGoodsDtlList;

        try {
            cursor = getDb().rawQuery(sql, args);
            if (cursor == null || (cursor.getCount() <= 0)) {
                timePromotionGoodsDtlList = Collections.emptyList();
            } else {
                timePromotionGoodsDtlList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    TimePromotionGoodsDtlVo timePromotionGoodsDtlVo = new TimePromotionGoodsDtlVo();
                    for (int index = 0, count = cursor.getColumnCount(); index < count; ++index) {
                        String columnName = cursor.getColumnName(index);
                        if ("id".equals(columnName)) {
                            timePromotionGoodsDtlVo.setId(cursor.getString(index));
                        } else if ("goods".equals(columnName)) {
                            timePromotionGoodsDtlVo.setGoods(cursor.getString(index));
                        } else if ("price".equals(columnName)) {
                            timePromotionGoodsDtlVo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(index)));
                        } else if ("mid_price".equals(columnName)) {
                            // Checking getString for null keeps a NULL mid_price as null in the
                            // result instead of whatever number getDouble would give; price and
                            // lu_price are read with getDouble directly.
                            if (cursor.getString(index) == null) {
                                timePromotionGoodsDtlVo.setMidPrice(null);
                            } else {
                                timePromotionGoodsDtlVo.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(index)));
                            }
                        }else if ("lu_price".equals(columnName)) {
                            timePromotionGoodsDtlVo.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(index)));
                        }else if ("remark".equals(columnName)) {
                            timePromotionGoodsDtlVo.setRemark(cursor.getString(index));
                        } else if ("goods_code".equals(columnName)) {
                            timePromotionGoodsDtlVo.setGoodsCode(cursor.getString(index));
                        } else if ("goods_name".equals(columnName)) {
                            timePromotionGoodsDtlVo.setGoodsName(cursor.getString(index));
                        } else if ("category_name".equals(columnName)) {
                            timePromotionGoodsDtlVo.setCategoryName(cursor.getString(index));
                        } else if ("brand_name".equals(columnName)) {
                            timePromotionGoodsDtlVo.setBrandName(cursor.getString(index));
                        } else if ("spec".equals(columnName)) {
                            timePromotionGoodsDtlVo.setSpec(cursor.getString(index));
                        } else if ("enable_multi_unit".equals(columnName)) {
                            timePromotionGoodsDtlVo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(index)));
                        } else if ("sale_mode".equals(columnName)) {
                            timePromotionGoodsDtlVo.setSaleMode(TypeUtils.toEnum(cursor.getString(index), Goods.SaleMode.class));
                        } else if ("property1".equals(columnName)) {
                            timePromotionGoodsDtlVo.setProperty1(cursor.getString(index));
                        } else if ("property2".equals(columnName)) {
                            timePromotionGoodsDtlVo.setProperty2(cursor.getString(index));
                        } else if ("property3".equals(columnName)) {
                            timePromotionGoodsDtlVo.setProperty3(cursor.getString(index));
                        } else if ("header_image_url".equals(columnName)) {
                            // A NULL image path leaves the URL unset; otherwise the stored path is
                            // appended to a fixed host prefix.
                            if (!cursor.isNull(index)) {
                                timePromotionGoodsDtlVo.setHeaderImageUrl("https://api.example:443" + cursor.getString(index));
                            }
                        }
                    }
                    timePromotionGoodsDtlList.add(timePromotionGoodsDtlVo);
                }
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        } finally {
            closeCursor(cursor);
        }

        return timePromotionGoodsDtlList;
    }

    /**
     * @param parameterName 字段过滤器参数名称
     * @return 指定字段过滤器参数名称的可选值及字段过滤器列表
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String parameterName) throws DbException {
        List<FieldFilterParameter> result;

        // A switch on a String needs a non-null value, so a null parameterName throws
        // NullPointerException here.
        switch (parameterName) {
            case "time_promotion_type":
                result = typeFilterParameters;
                break;
            default:
                result = null;
        }

        // Unknown names yield an immutable empty list; the known name yields the shared static
        // list itself.
        return result == null ? Collections.emptyList() : result;
    }
}
