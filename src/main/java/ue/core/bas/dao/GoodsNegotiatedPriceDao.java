/*
 * Lists a customer's negotiated goods prices, either from the local SQLite tables or from the
 * server, and posts new or changed prices to the server. findPage first rewrites the caller's
 * filters and appends a brand filter taken from the principal's last brand. Only then does it
 * branch, so the local SQL and the remote query string both see the same adjusted filters. Local
 * reads join enabled goods to their undeleted negotiated prices and map each row by column name
 * into a GoodsPriceVo. Remote reads send filters, orders and paging as query parameters and parse
 * the JSON array reply.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsNegotiatedPrice;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

public final class GoodsNegotiatedPriceDao extends BaseDao {

    /**
     * remoteMode is unboxed, so a null value throws NullPointerException before either branch is
     * taken.
     */
    public List<GoodsPriceVo> findPage(Boolean remoteMode, String customerId,
            FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        List<GoodsPriceVo> result = null;

        // search value adjusting
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            for (FieldFilter fieldFilter : fieldFilters) {
                // The filter objects are changed in place, so the caller's array holds the
                // rewritten fields and values after the call.
                if ("category_name".equals(fieldFilter.getField())) {
                    // hierarchy code condition
                    String categoryName = (String) fieldFilter.getValue();
                    fieldFilter.setField("category_code");
                    fieldFilter.setOperator(FieldFilter.Operator.like);
                    // For example, a category_name filter of A01 becomes category_code like A01%,
                    // which matches that category and every code nested beneath it.
                    fieldFilter.setValue(categoryName + "%");
                    // The loop goes on here, so a pinyin_acronym filter placed after the category
                    // filter is upper-cased too.
                    continue;
                } else if ("pinyin_acronym".equals(fieldFilter.getField())) {
                    // ignore case
                    fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
                }
            }
        }

        // filter by last brand
        String planner = PrincipalUtils.getLastBrand(context);
        if (StringUtils.isNotBlank(planner)) {
            // A value made only of commas, such as a single comma, splits into an empty array, and
            // the length check then adds no brand filter at all.
            String[] ids = planner.split(",");
            if ((ids != null) && (ids.length > 0)) {
                // ArrayUtils.add returns a new array, creating one when fieldFilters is null, so
                // the brand filter is appended even when the caller passed no filters.
                fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.in("brand_name", ids, "g"));
            }
        }

        // local
        if (!remoteMode) {

            String sql = "select np.id, g.id goods_id, np.price, np.mid_price, np.lu_price, c.name customer_name, "
                    + "g.code, g.name, g.category_name goods_category_name, g.brand_name, g.spec, g.sale_mode, g.mid_qty, g.lu_qty, g.enable_multi_unit, g.property1, g.property2, g.property3, g.header_image_url "
                    + "from bas_goods g join bas_goods_negotiated_price np on g.id = np.goods and np.is_deleted = 0 "
                    + "left join bas_customer c on np.customer = c.id and c.is_deleted = 0 "
                    + "where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' and np.customer = ?";

            // The clause supplies extra where conditions joined with and, followed by ordering and
            // a limit; its text is appended through string concatenation.
            SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and,
                    fieldFilters, fieldOrders, pageable);

            sql += clause;

            // customerId comes first because the base query's single placeholder precedes every
            // placeholder in the appended clause; putting it later would bind values to the wrong
            // conditions.
            String[] parameters = new String[]{customerId};
            if (ArrayUtils.isNotEmpty(clause.getParameters())) {
                parameters = ArrayUtils.addAll(parameters, clause.getParameters());
            }

            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery(sql, parameters);
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    result = new ArrayList<GoodsPriceVo>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        GoodsPriceVo target = new GoodsPriceVo();
                        for (int i = 0, l = cursor.getColumnCount(); i < l; i++) {
                            String name = cursor.getColumnName(i);
                            if ("id".equals(name)) {
                                target.setId(cursor.getString(i));
                            } else if ("goods_id".equals(name)) {
                                target.setGoods(cursor.getString(i));
                            } else if ("price".equals(name)) {
                                target.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("mid_price".equals(name)) {
                                // Of the three price columns, only mid_price keeps a null value as
                                // null, so callers can tell a missing middle-unit price from zero.
                                if (cursor.getString(i) == null) {
                                    target.setMidPrice(null);
                                } else {
                                    target.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("lu_price".equals(name)) {
                                target.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            } else if ("code".equals(name)) {
                                target.setCode(cursor.getString(i));
                            } else if ("customer_name".equals(name)) {
                                target.setCustomerName(cursor.getString(i));
                            } else if ("name".equals(name)) {
                                target.setName(cursor.getString(i));
                            } else if ("goods_category_name".equals(name)) {
                                target.setGoodsCategoryName(cursor.getString(i));
                            } else if ("brand_name".equals(name)) {
                                target.setBrandName(cursor.getString(i));
                            } else if ("spec".equals(name)) {
                                target.setSpec(cursor.getString(i));
                            } else if ("sale_mode".equals(name)) {
                                target.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                            } else if ("mid_qty".equals(name)) {
                                // Quantities stay unset when the column is null instead of being
                                // read as a number.
                                if (!cursor.isNull(i)) {
                                    target.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("lu_qty".equals(name)) {
                                if (!cursor.isNull(i)) {
                                    target.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("enable_multi_unit".equals(name)) {
                                target.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("property1".equals(name)) {
                                target.setProperty1(cursor.getString(i));
                            } else if ("property2".equals(name)) {
                                target.setProperty2(cursor.getString(i));
                            } else if ("property3".equals(name)) {
                                target.setProperty3(cursor.getString(i));
                            } else if ("header_image_url".equals(name)) {
                                if (!cursor.isNull(i)) {
                                    // Stored image paths are joined to the same server base that
                                    // the remote endpoint uses, giving callers a full address.
                                    target.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                                }
                            }
                        }
                        result.add(target);
                    }
                } else {
                    // An empty result here is an immutable list, unlike the ArrayList built when
                    // rows exist.
                    result = Collections.emptyList();
                }
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        } else {
            // params
            RequestParams params = new RequestParams();

            // Each parameter is sent only when present, so a blank customer id or an empty filter
            // array is left out of the query string.
            if (StringUtils.isNotBlank(customerId)) {
                params.addQueryStringParameter("customerId", customerId);
            }

            if (ArrayUtils.isNotEmpty(fieldFilters)) {
                // Filters are serialised after the rewrites above, so the server receives the
                // category_code like pattern, the upper-cased acronym and the brand filter.
                params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
            }
            if (ArrayUtils.isNotEmpty(fieldOrders)) {
                params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
            }
            if (pageable != null) {
                params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
                params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
            }

            // http request and parse response message
            result = JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context,
                    HttpRequest.HttpMethod.GET, "https://api.example:443/app/goods_negotiated_price",
                    "application/vnd.ykx.goods_negotiated_price-v1+json", params)), GoodsPriceVo.class);
        }
        // In remote mode the list comes straight from JSONUtils.parseArray, so an empty reply's
        // shape depends on that parser rather than on the emptyList used locally.
        return result;
    }

    public void saveOrUpdate(GoodsNegotiatedPrice entity) throws DbException, HttpException {
        checkNotNull(entity, "Fee is empty.");
        // The enterprise field is cleared on the caller's entity before posting, so it is not sent
        // with the request and stays null afterwards.
        entity.setEnterprise(null);
        // Saving goes only to the server; nothing in the local tables is written here.
        postEntity("https://api.example:443/app/goods_negotiated_price",
                "application/vnd.ykx.goods_negotiated_price-v1+json", entity);
    }
}
