/*
 * Reads and writes goods data for an Android client that keeps a local SQLite copy of goods,
 * prices, stock, orders and promotions, and also calls a remote goods service over HTTP. Many
 * finders build raw SQL from fixed joins plus a where/order/limit clause that SQLUtils makes from
 * caller FieldFilter arrays. They collect bind values in placeholder order and map each cursor
 * column to a GoodsVo field by its name. Sales prices flow through findGoodsPricePage, which
 * findPage and findGoodsPrices call once per price source; the results are merged with recent
 * prices from findGoodsRecentPriceList by a priority setting, and adjustPrices then fills in
 * missing unit prices. save and update build SyncRecord rows for bas_goods and bas_image, push
 * them through CoreSynchronizer and then write them locally, while several finders rewrite the
 * caller's filter objects in place.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.GoodsSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * BaseDao supplies the context, getDb, closeCursor, the check and throw helpers, deleteEntity,
 * queryList and parseMessage that the methods below call without qualification.
 */
public final class GoodsDao extends BaseDao {

    /**
     * Filter parameter names that getFieldFilterParameters knows how to expand into choices:
     * status yields three fixed entries, while brand_name and goods_category_name read the local
     * brand and category tables.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList(
            "brand_name",
            "goods_category_name",
            "status"
    );

    /**
     * The same names without brand_name, for lists that leave brand filtering out; the order
     * differs from the list above, so callers that show them in order get status first.
     */
    public static final List<String> fieldFilterParameterNamesNotBrand = Arrays.asList(
            "status",
            "goods_category_name"
    );

    /**
     * Sort used only by the history branch of findGoodsPricePage, which replaces the caller's
     * orders with it. The alias f exists only in that branch's frequency join, so this order fits
     * no other query built here. findPage and findPageForMove declare local arrays with the same
     * name that hide this one.
     */
    private static final FieldOrder[] defaultOrders = new FieldOrder[]{
            FieldOrder.desc("f.freq") //默认按常购频率降序排序
    };

    /**
     * A ready-made filter choice for enabled goods on alias g, equal in content to the first
     * status entry that getFieldFilterParameters builds, for callers that need the default status
     * filter without loading the full list.
     */
    public static final FieldFilterParameter enabledStatusFieldFilterParameter
            = new FieldFilterParameter("status", "goods_status_enabled", null,
            FieldFilter.eq("status", Goods.Status.enabled, "g"));

    /**
     * These collaborators start out null and are created on first use by the getters below, then
     * reused for the life of this DAO; code in this class reads them through the getters, never
     * the fields directly.
     */
    private SettingDao settingDao;
    private CustomerDao customerDao;
    private GoodsSynchronizer goodsSynchronizer;
    private OrderDao orderDao;

    /**
     * 价格调整
     *
     * @param vos 待调整价格的货品
     */
    private List<GoodsVo> adjustPrices(List<GoodsVo> vos) {
        // Fills unit prices that are zero or null from one that is set, using the pack sizes luQty
        // and midQty, and changes the items of the given list in place. Results carry six decimal
        // places with HALF_DOWN rounding. A sale mode other than bulkSales or threeUnitSales
        // leaves the item untouched, and a zero or null pack size skips that conversion, so no
        // division by zero occurs.
        for (GoodsVo vo : vos) {
            // Null prices are read as zero so that a missing price and a zero price take the same
            // branches below.
            BigDecimal price = vo.getPrice() != null ? vo.getPrice() : BigDecimal.ZERO;
            BigDecimal midPrice = vo.getMidPrice() != null ? vo.getMidPrice() : BigDecimal.ZERO;
            BigDecimal luPrice = vo.getLuPrice() != null ? vo.getLuPrice() : BigDecimal.ZERO;
            // bulkSales has two units: the base unit and a large unit that holds luQty base units.
            if (vo.getSaleMode().compareTo(Goods.SaleMode.bulkSales) == 0) {
                // Only one direction runs: when both prices are set, or both are zero, nothing
                // changes. With luPrice 24, price 0 and luQty 12, price becomes 24 / 12 =
                // 2.000000.
                if (luPrice.compareTo(BigDecimal.ZERO) != 0 && price.compareTo(BigDecimal.ZERO) == 0
                        && vo.getLuQty() != null && vo.getLuQty().compareTo(BigDecimal.ZERO) != 0) {
                    vo.setPrice(luPrice.divide(vo.getLuQty(), 6, RoundingMode.HALF_DOWN));
                } else if (price.compareTo(BigDecimal.ZERO) != 0 && luPrice.compareTo(BigDecimal.ZERO) == 0
                        && vo.getLuQty() != null && vo.getLuQty().compareTo(BigDecimal.ZERO) != 0) {
                    // With price 2, luPrice 0 and luQty 12, luPrice becomes 2 × 12 = 24.000000.
                    vo.setLuPrice(price.multiply(vo.getLuQty()).setScale(6, RoundingMode.HALF_DOWN));
                }
            } else if (vo.getSaleMode().compareTo(Goods.SaleMode.threeUnitSales) == 0) {
                // threeUnitSales adds a middle unit of midQty base units. The base price is the
                // preferred source when set, then the large-unit price, then the middle price;
                // prices that are already set are never overwritten, only zeros are filled.
                if (price.compareTo(BigDecimal.ZERO) != 0) {
                    // With price 2, luQty 12 and midQty 6, a zero luPrice becomes 24.000000 and a
                    // zero midPrice becomes 12.000000.
                    if (luPrice.compareTo(BigDecimal.ZERO) == 0 && vo.getLuQty() != null && vo.getLuQty().compareTo(BigDecimal.ZERO) != 0) {
                        vo.setLuPrice(price.multiply(vo.getLuQty()).setScale(6, RoundingMode.HALF_DOWN));
                    }
                    if (midPrice.compareTo(BigDecimal.ZERO) == 0 && vo.getMidQty() != null && vo.getMidQty().compareTo(BigDecimal.ZERO) != 0) {
                        vo.setMidPrice(price.multiply(vo.getMidQty()).setScale(6, RoundingMode.HALF_DOWN));
                    }
                } else if (luPrice.compareTo(BigDecimal.ZERO) != 0) {
                    // The base price is derived first so that the middle price below can be
                    // computed from it. With luPrice 24, luQty 12 and midQty 6, price becomes 2
                    // and then midPrice 12.
                    if (price.compareTo(BigDecimal.ZERO) == 0 && vo.getLuQty() != null && vo.getLuQty().compareTo(BigDecimal.ZERO) != 0) {
                        vo.setPrice(luPrice.divide(vo.getLuQty(), 6, RoundingMode.HALF_DOWN));
                    }
                    if (midPrice.compareTo(BigDecimal.ZERO) == 0 && vo.getMidQty() != null && vo.getMidQty().compareTo(BigDecimal.ZERO) != 0) {
                        // Reads vo.getPrice rather than the local price, which is still zero on
                        // this path; the object now holds the value just derived from luPrice.
                        vo.setMidPrice(vo.getPrice().multiply(vo.getMidQty()).setScale(6, RoundingMode.HALF_DOWN));
                    }
                } else if (midPrice.compareTo(BigDecimal.ZERO) != 0) {
                    // Last case: only the middle price is set. With midPrice 12 and midQty 6,
                    // price becomes 2, and then with luQty 12 the large-unit price becomes 24.
                    if (price.compareTo(BigDecimal.ZERO) == 0 && vo.getMidQty() != null && vo.getMidQty().compareTo(BigDecimal.ZERO) != 0) {
                        vo.setPrice(midPrice.divide(vo.getMidQty(), 6, RoundingMode.HALF_DOWN));
                    }
                    if (luPrice.compareTo(BigDecimal.ZERO) == 0 && vo.getLuQty() != null && vo.getLuQty().compareTo(BigDecimal.ZERO) != 0) {
                        vo.setLuPrice(vo.getPrice().multiply(vo.getLuQty()).setScale(6, RoundingMode.HALF_DOWN));
                    }
                }
            }
        }
        // The same list instance is returned, so callers can pass the result straight on; no copy
        // is made.
        return vos;
    }

    /**
     * Created on first use through DaoUtils with this DAO's context and cached in the field; read
     * by findGoodsPrices, findGoodsRecentPriceList, findPage and findPageForMove for price-related
     * settings.
     */
    private SettingDao getSettingDao() {
        if (settingDao == null) {
            settingDao = DaoUtils.getInstance(context, SettingDao.class);
        }
        return settingDao;
    }

    /**
     * Used by findGoodsPricePage to load the customer whose price category and customer category
     * steer the price and promotion joins.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }
        return customerDao;
    }

    /**
     * Used only by the local branch of findGoodsRecentPriceList to expand a starting order status
     * into the statuses whose orders count as sales.
     */
    private OrderDao getOrderDao() {
        if (orderDao == null) {
            orderDao = DaoUtils.getInstance(context, OrderDao.class);
        }
        return orderDao;
    }

    /**
     * Looked up from CoreSynchronizer by the table name bas_goods and cast; update relies on it to
     * read the stored SyncRecord of a goods row before changing it.
     */
    private GoodsSynchronizer getGoodsSynchronizer() {
        if (goodsSynchronizer == null) {
            goodsSynchronizer = (GoodsSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_goods");
        }
        return goodsSynchronizer;
    }

    /**
     * Deletes on the server first and only then soft-deletes the local row by setting is_deleted
     * and stamping edit_date and editor. If the remote call throws, the local row stays as it was.
     * Once is_deleted is set, find and the local list queries skip the row.
     */
    public void delete(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        // The id fills the %s in the resource path; the media type string selects the goods API on
        // the server.
        deleteEntity("https://api.example:443/app/goods/%s", "application/vnd.ykx.goods-v1+json", id);
        execSQL("update bas_goods set is_deleted = ?, edit_date = ?, editor = ? where id = ?",
                CommonAttributes.TRUE, DateUtils.nowMillis(), PrincipalUtils.getName(context), id);
    }

    /**
     * Loads one goods row by id from the local table, ignoring soft-deleted rows. Columns are
     * matched by name, so the order of the select list does not matter, but a column added to the
     * select needs its own branch below or its value is dropped.
     */
    public GoodsVo find(String goodsId) throws DbException {
        checkStringNotEmpty(goodsId, "ID is empty.");

        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select id, code, name, barcode, lu_barcode, mid_barcode, category_code, category_name, brand_name, spec, unit, sale_mode, enable_multi_unit, lu_unit, lu_qty, mid_unit, mid_qty, status, retail_price, cost_price, fixed_cost, min_sale_price, max_sale_price, enable_price_change, property1, property2, property3, header_image, header_image_url, description, package_promotion, available_period, is_default_gift, is_new, remark from bas_goods where id = ? and is_deleted = 0 limit 1", new String[]{goodsId});
            // getCount and moveToNext together guard the single row that limit 1 allows.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                GoodsVo vo = new GoodsVo();
                int len = cursor.getColumnCount();
                for (int i = 0; i < len; i++) {
                    String fieldName = cursor.getColumnName(i);
                    if ("id".equals(fieldName)) {
                        vo.setId(cursor.getString(i));
                    } else if ("code".equals(fieldName)) {
                        vo.setCode(cursor.getString(i));
                    } else if ("name".equals(fieldName)) {
                        vo.setName(cursor.getString(i));
                    } else if ("barcode".equals(fieldName)) {
                        vo.setBarcode(cursor.getString(i));
                    } else if ("lu_barcode".equals(fieldName)) {
                        vo.setLuBarcode(cursor.getString(i));
                    } else if ("mid_barcode".equals(fieldName)) {
                        vo.setMidBarcode(cursor.getString(i));
                    } else if ("category_code".equals(fieldName)) {
                        vo.setCategoryCode(cursor.getString(i));
                    } else if ("category_name".equals(fieldName)) {
                        vo.setCategoryName(cursor.getString(i));
                    } else if ("brand_name".equals(fieldName)) {
                        vo.setBrandName(cursor.getString(i));
                    } else if ("spec".equals(fieldName)) {
                        vo.setSpec(cursor.getString(i));
                    } else if ("unit".equals(fieldName)) {
                        vo.setUnit(cursor.getString(i));
                    } else if ("sale_mode".equals(fieldName)) {
                        vo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                    } else if ("enable_multi_unit".equals(fieldName)) {
                        vo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                    } else if ("lu_unit".equals(fieldName)) {
                        vo.setLuUnit(cursor.getString(i));
                    } else if ("lu_qty".equals(fieldName)) {
                        // Nullable numeric columns are checked with isNull first, so a NULL column
                        // leaves the GoodsVo field null instead of being read through getDouble as
                        // a number.
                        if (!cursor.isNull(i)) {
                            vo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("mid_unit".equals(fieldName)) {
                        vo.setMidUnit(cursor.getString(i));
                    } else if ("mid_qty".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            vo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("status".equals(fieldName)) {
                        vo.setStatus(TypeUtils.toEnum(cursor.getString(i), Goods.Status.class));
                    } else if ("retail_price".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            vo.setRetailPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("cost_price".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            vo.setCostPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("fixed_cost".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            vo.setFixedCost(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("min_sale_price".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            vo.setMinSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("max_sale_price".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            vo.setMaxSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("enable_price_change".equals(fieldName)) {
                        vo.setEnablePriceChange(TypeUtils.toBoolean(cursor.getInt(i)));
                    } else if ("property1".equals(fieldName)) {
                        vo.setProperty1(cursor.getString(i));
                    } else if ("property2".equals(fieldName)) {
                        vo.setProperty2(cursor.getString(i));
                    } else if ("property3".equals(fieldName)) {
                        vo.setProperty3(cursor.getString(i));
                    } else if ("header_image".equals(fieldName)) {
                        vo.setHeaderImage(cursor.getString(i));
                    } else if ("header_image_url".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            // The table stores a path; the service host is prepended so callers
                            // receive a full image URL. update compares against the same prefix
                            // when deciding whether the header image changed.
                            vo.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                        }
                    } else if ("description".equals(fieldName)) {
                        vo.setDescription(cursor.getString(i));
                    } else if ("package_promotion".equals(fieldName)) {
                        vo.setPackagePromotion(cursor.getString(i));
                    } else if ("available_period".equals(fieldName)) {
                        if (!cursor.isNull(i)) {
                            vo.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        }
                    } else if ("is_default_gift".equals(fieldName)) {
                        vo.setIsDefaultGift(TypeUtils.toBoolean(cursor.getInt(i)));
                    } else if ("is_new".equals(fieldName)) {
                        vo.setIsNew(TypeUtils.toBoolean(cursor.getInt(i)));
                    } else if ("remark".equals(fieldName)) {
                        vo.setRemark(cursor.getString(i));
                    }
                }
                return vo;
            }
            // No undeleted row with this id gives null rather than an empty object.
            return null;
        } catch (RuntimeException e) {
            // Runtime errors from the database are wrapped in DbException; the finally block
            // closes the cursor on every path, including the early return above.
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 根据商品ID，获取商品可用数量
     *
     * @param goodsId    商品ID
     * @param curOrderId 当前订单ID
     * @param warehouse  仓库ID
     */
    public HashMap<String, Object> findGoodsAvailableQty(String goodsId, String curOrderId, String warehouse)
            throws DbException, HttpException {
        // Asks the server for the goods' available quantity; nothing is read locally. curOrderId
        // and warehouse are added only when non-blank, so the server sees them as absent
        // otherwise.
        checkStringNotEmpty(goodsId, "goodsId is empty.");
        String uri = String.format("https://api.example:443/app/goods/available_qty/%s", goodsId);
        RequestParams requestParams = new RequestParams();
        if (StringUtils.isNotBlank(curOrderId)) {
            requestParams.addQueryStringParameter("curOrderId", curOrderId);
        }
        if (StringUtils.isNotBlank(warehouse)) {
            requestParams.addQueryStringParameter("warehouse", warehouse);
        }
        // parseMessage unwraps the response body, which is then parsed into a plain HashMap, so
        // its keys and value types are whatever the service returns.
        return JSONUtils.parseObject(parseMessage(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET, uri, "application/vnd.ykx.goods-v1+json", requestParams)), HashMap.class);
    }

    /**
     * 获取商品的生产商列表
     */
    public List<String> findGoodsBrandFactoryList()
            throws DbException, HttpException {
        // Server-only list with no filters, orders or paging; each element of the response is
        // parsed as a String.
        return queryList("https://api.example:443/app/goods/goods_brand/factory", "application/vnd.ykx.goods-v1+json",
                null, null, null, String.class);
    }

    /**
     * 加载商品品牌列表
     *
     * @param filters 过滤条件
     */
    public List<String> findGoodsBrandList(FieldFilter[] filters)
            throws DbException {
        Cursor cursor = null;
        // With null orders and pageable the clause holds only filter text. The same clause object
        // supplies the SQL suffix and its parameters, which keeps placeholders and values aligned.
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, null, null);
        String sql = "select name from bas_goods_brand where is_deleted = 0 " + clause;
        try {
            cursor = getDb().rawQuery(sql, clause.getParameters());
            // An empty result gives an immutable empty list, not null.
            if (cursor != null && cursor.getCount() > 0) {
                List<String> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
                return result;
            } else {
                return Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 加载启用商品所属的品牌列表
     *
     * @param filters 过滤条件
     */
    public List<String> findGoodsBrandListByGoods(FieldFilter[] filters)
            throws DbException {
        Cursor cursor = null;
        // Rewrites caller filters in place as the goods finders do, but without setIsAnd: a
        // category_name filter becomes a prefix like on category_code, and a pinyin_acronym value
        // is upper-cased. The brand list is thereby narrowed by the same category rule the goods
        // lists use.
        if (filters != null && filters.length > 0) {
            for (FieldFilter filter : filters) {
                if ("category_name".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(valObj + "%");
                    continue;
                } else if ("pinyin_acronym".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setValue(valObj.toUpperCase());
                }
            }
        }
        // Only brands that appear on undeleted enabled goods are returned; the group by below
        // gives one row per brand, so a brand with no enabled goods does not appear.
        String sql = "select brand_name from bas_goods g where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' ";
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, null, null);
        // The group by has to follow the where conditions, so it is appended after the filter
        // clause.
        sql += clause + " group by g.brand_name ";
        try {
            cursor = getDb().rawQuery(sql, clause.getParameters());
            if (cursor != null && cursor.getCount() > 0) {
                List<String> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
                return result;
            } else {
                return Collections.emptyList();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 加载商品分类列表
     *
     * @param parentId 父主键ID
     * @return 商品分类列表
     */
    public List<GoodsCategory> findGoodsCategoryList(String parentId) throws DbException {
        Cursor cursor = null;
        // A null parentId selects top-level categories where parent is null; any other value,
        // including an empty string, matches rows whose parent equals it.
        boolean isTop = (parentId == null);
        String sql = isTop ? "select id, parent, code, name from bas_goods_category where is_deleted = 0 and parent is null"
                : "select id, parent, code, name from bas_goods_category where is_deleted = 0 and parent = :parentId";
        // Categories come back in creation order.
        sql += " order by create_date ";
        try {
            if (isTop) {
                cursor = getDb().rawQuery(sql, null);
            } else {
                // The single value binds to the :parentId placeholder by position.
                cursor = getDb().rawQuery(sql, new String[]{parentId});
            }
            if (cursor != null && cursor.getCount() > 0) {
                List<GoodsCategory> list = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    GoodsCategory vo = new GoodsCategory();
                    int len = cursor.getColumnCount();
                    for (int i = 0; i < len; i++) {
                        String fieldName = cursor.getColumnName(i);
                        if ("id".equals(fieldName)) {
                            vo.setId(cursor.getString(i));
                        } else if ("id".equals(fieldName)) {
                            vo.setId(cursor.getString(i));
                        } else if ("parent".equals(fieldName)) {
                            vo.setParent(cursor.getString(i));
                        } else if ("code".equals(fieldName)) {
                            vo.setCode(cursor.getString(i));
                        } else if ("name".equals(fieldName)) {
                            vo.setName(cursor.getString(i));
                        }
                    }
                    list.add(vo);
                }
                return list;
            }

            // This finder returns null, not an empty list, when nothing matches;
            // getFieldFilterParameters checks it with isNotEmpty, which accepts null.
            return null;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 获取最后一笔订单此产品最后一次成交信息
     *
     * @param goodsId         商品id
     * @param curOrderId      当前订单id
     * @param customerId      当前客户id
     * @param warehouse       仓库id
     * @param production_date 生产日期
     * @return 货品
     */
    public GoodsOrderInfoVo findGoodsOrderInfo(String goodsId, String curOrderId, String customerId,
                                               String warehouse, String production_date)
            throws DbException, HttpException {
        // Server-only lookup of the last deal for this goods. Each optional argument is sent only
        // when non-blank; production_date travels under the name productionDate.
        checkStringNotEmpty(goodsId, "goodsId is empty.");
        String uri = String.format("https://api.example:443/app/goods/goods_order_info/%s", goodsId);
        RequestParams requestParams = new RequestParams();
        if (StringUtils.isNotBlank(curOrderId)) {
            requestParams.addQueryStringParameter("curOrderId", curOrderId);
        }
        if (StringUtils.isNotBlank(customerId)) {
            requestParams.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotBlank(warehouse)) {
            requestParams.addQueryStringParameter("warehouse", warehouse);
        }
        if (StringUtils.isNotBlank(production_date)) {
            requestParams.addQueryStringParameter("productionDate", production_date);
        }
        // The unwrapped response body is parsed into GoodsOrderInfoVo.
        return JSONUtils.parseObject(parseMessage(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET, uri, "application/vnd.ykx.goods-v1+json", requestParams)), GoodsOrderInfoVo.class);
    }

    /**
     * 加载价格
     *
     * @param customerId 客户id
     * @param warehouse  仓库id
     * @param type       货品选择类型
     * @param priceType  价格类型（negotiatedPrice 或 categoryPrice）
     * @param filters    过滤条件
     * @param orders     优先级排序规则
     * @param pageable   分页参数
     * @return 货品
     */
    public List<GoodsVo> findGoodsPricePage(String customerId, String warehouse, GoodsSelectType type, String priceType,
                                            FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException {
        // Builds one large query per selection type and price source and returns GoodsVo rows with
        // price, midPrice, luPrice, priceSource, last-order quantity and stock. The customer must
        // exist locally. Values go into params in exactly the order their ? placeholders appear,
        // with the filter clause's values last, so moving a join without moving its params.add
        // shifts every later value. For history, recommend, inStock and all, only the priceType
        // values negotiatedPrice and categoryPrice set the select text.
        checkStringNotEmpty(customerId, "Customer ID is empty.");
        Customer customer = getCustomerDao().find(customerId);
        checkNotNull(customer, "Customer does not exist.");
        // Holds the customer's goods price category name, or an empty string when unset; it is
        // bound to p.category_name in the categoryPrice joins.
        String customerCategoryId = customer.getGoodsPriceCategoryName() == null ? "" : customer.getGoodsPriceCategoryName();  // 客户价格体系名称
        // The customer category name, or an empty string, is matched against customer_category in
        // the promotion customer detail tables.
        String customerCategory = StringUtils.defaultString(customer.getCategoryName());
        // The checked selection type has no query here and is passed to throwDbException before
        // any SQL is built.
        if (GoodsSelectType.checked.equals(type)) {
            // 已选商品
            throwDbException("Goods select type '" + GoodsSelectType.checked + "' is unsupported.");
        }

        // Rewrites the caller's filter objects in place. A category_name value becomes a prefix
        // match on category_code: "0102" becomes "0102%", which also matches sub-category codes.
        // Once rewritten, the field no longer reads category_name, so a second call with the same
        // array appends no second "%". Pinyin acronyms are upper-cased, also after the category
        // filter.
        if (filters != null && filters.length > 0) {
            for (FieldFilter filter : filters) {
                if ("category_name".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(valObj + "%");
                    filter.setIsAnd(true);
                    continue;
                } else if ("pinyin_acronym".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setValue(valObj.toUpperCase());
                }
            }
        }

        // Joined as sckc: per goods, the quantity on the customer's most recent order that is
        // neither a return nor cancelled. has_stock_dtl is 1 when that order has any undeleted
        // stock-detail row, and in that case current_qty from the joined stock-detail row is added
        // to the summed quantity. Its single placeholder is the customer id.
        String lastOrderSql =
                "left join ( " +
                        "select d.goods, ( case when o.has_stock_dtl = 0 then sum(d.qty) else sum(d.qty) + ifnull(sd.current_qty, 0) end ) qty, o.has_stock_dtl from biz_order_dtl d join ( " +
                        "select id, ifnull(( select 1 from biz_order_stock_dtl sd0 where sd0.is_deleted = 0 and sd0.`order` = o0.id limit 1 ), 0) has_stock_dtl from biz_order o0 where o0.is_deleted = 0 and o0.customer = ? and o0.is_return = 0 and o0.is_cancelled = 0 order by o0.order_date desc limit 1 ) o on d.`order` = o.id left join biz_order_stock_dtl sd on sd.is_deleted = 0 and o.id = sd.`order` and d.goods = sd.goods where d.is_deleted = 0 group by d.goods" +
                        " ) sckc on g.id = sckc.goods ";

        // Joined as s: stock per goods summed over biz_goods_stock, across all warehouses when
        // warehouse is null, or for that one warehouse, which then needs one extra value after
        // lastOrderSql's.
        String stockSql = warehouse != null ?
                "left join ( select goods, sum(qty) qty from biz_goods_stock where is_deleted = 0" +
                        " and warehouse = ?" :
                "left join ( select goods, sum(qty) qty from biz_goods_stock where is_deleted = 0";
        stockSql += " group by goods ) s on g.id = s.goods ";
        // Only undeleted enabled goods. The status text comes from the enum and is concatenated,
        // so it adds no parameter.
        String commonClause = "where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' ";
        String sql = null;
        List<String> params = new ArrayList<>();
        // Each case appends its joins in a fixed order and pushes the matching values as it goes;
        // the filter clause is appended after the switch.
        switch (type) {
            case history:
                // history: only goods this customer has ordered before. negotiatedPrice reads the
                // customer's own price rows and labels goods without one undefinedPrice;
                // categoryPrice prefers the brand-level price p1 over the category price p, while
                // priceSource reflects only p.
                if (StringUtils.equals(priceType, "negotiatedPrice")) {
                    sql = "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.unit, g.sale_mode, g.enable_multi_unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.retail_price, g.cost_price, g.min_sale_price, g.max_sale_price,g.enable_price_change, g.property1, g.property2, g.property3, g.header_image_url, g.package_promotion as package_promotion, g.available_period, g.is_default_gift, g.is_new, ifnull(p.price, 0) price, (case when p.price is not null then 'negotiatedPrice' else 'undefinedPrice' end) as priceSource, ifnull(p.mid_price, 0) midPrice, ifnull(p.lu_price, 0) luPrice, ifnull(sckc.qty, 0) order_qty, ifnull(sckc.has_stock_dtl, 0) has_stock_dtl, ifnull(s.qty, 0) qty from bas_goods g ";
                } else if (StringUtils.equals(priceType, "categoryPrice")) {
                    sql = "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.unit, g.sale_mode, g.enable_multi_unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.retail_price, g.cost_price, g.min_sale_price, g.max_sale_price,g.enable_price_change, g.property1, g.property2, g.property3, g.header_image_url, g.package_promotion as package_promotion, g.available_period, g.is_default_gift, g.is_new, (case when p.price is not null then 'normalPrice' else 'undefinedPrice' end) as priceSource, case when p1.price is not null then p1.price else ifnull(p.price, 0) end price, case when p1.mid_price is not null then p1.mid_price else ifnull(p.mid_price, 0) end midPrice, case when p1.lu_price is not null then p1.lu_price else ifnull(p.lu_price, 0) end luPrice, ifnull(sckc.qty, 0) order_qty, ifnull(sckc.has_stock_dtl, 0) has_stock_dtl, ifnull(s.qty, 0) qty from bas_goods g ";
                }
                // The inner join f counts undeleted order lines per goods for this customer across
                // all orders, returns and cancelled ones included; goods never ordered drop out.
                // Three earlier lines for a goods give freq 3.
                sql += "join ( select d.goods, count(1) freq from biz_order o join biz_order_dtl d on o.id = d.`order` where o.customer = ? and o.is_deleted = 0 and d.is_deleted = 0 group by d.goods ) f on g.id = f.goods ";
                params.add(customerId);
                if (StringUtils.equals(priceType, "negotiatedPrice")) {
                    // A left join on customer and goods; a second matching undeleted row for the
                    // same pair would repeat the goods in the result.
                    sql += "left join bas_goods_negotiated_price p on g.id = p.goods and p.customer = ? and p.is_deleted = 0 ";
                    params.add(customerId);
                } else if (StringUtils.equals(priceType, "categoryPrice")) {
                    // Prices of the customer's price category, matched by category name.
                    sql += "left join bas_goods_price p on g.id = p.goods and p.is_deleted = 0 and p.category_name = ? ";
                    params.add(customerCategoryId);
                    // p1: prices of goods whose brand has a customer-specific price category in
                    // bas_customer_brand_price, read from bas_goods_price for that category. Where
                    // p1 has a value it overrides p in the select: a category price of 10 and a
                    // brand price of 9 give price 9, still labelled normalPrice.
                    sql += "left join (select g.id goodsId, p.price, p.mid_price, p.lu_price from bas_customer_brand_price c join bas_goods g on g.brand_name = c.goods_brand and g.is_deleted = 0 and g.`status` = 'enabled' join bas_goods_price p on g.id = p.goods and c.price_category = p.category_name and p.is_deleted = 0 where c.is_deleted = 0 and c.customer = ? ) p1 on p1.goodsId = g.id ";
                    params.add(customerId);
                }
                sql += lastOrderSql;
                params.add(customerId);
                sql += stockSql;
                if (warehouse != null) {
                    params.add(warehouse);
                }
                sql += commonClause;
                // The caller's orders are replaced by the frequency sort, which needs the f join
                // above.
                orders = defaultOrders;
                break;
            case promotion:
                // The current time in milliseconds, as text, bounds begin_date and end_date; it is
                // bound twice.
                final String promotionNowText = String.valueOf(DateUtils.nowMillis());
                sql = "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.unit, g.sale_mode, g.enable_multi_unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.retail_price, g.cost_price, g.min_sale_price, g.max_sale_price,g.enable_price_change, g.property1, g.property2, g.property3, g.header_image_url, g.available_period, g.is_default_gift, g.is_new, ifnull(t.price, 0) price, ifnull(t.midPrice, 0) midPrice, ifnull(t.luPrice, 0) luPrice, t.timePromotionId, 'promotionPrice' as priceSource, ifnull(sckc.qty, 0) order_qty, ifnull(sckc.has_stock_dtl, 0) has_stock_dtl, ifnull(s.qty, 0) qty from bas_goods g ";
                // t: enabled time promotions open now for this customer or its customer category,
                // reduced per goods to the lowest price in each unit through min; two promotions
                // offering 9 and 8 give price 8. Values follow in placeholder order: customer,
                // customer category, now, now. The inner join drops goods without such a
                // promotion.
                sql += "join ( select t.id timePromotionId, g.goods, min(g.price) price, min(g.mid_price) midPrice, min(g.lu_price) luPrice from bas_time_promotion_goods_dtl g join bas_time_promotion t on t.id = g.time_promotion and t.is_deleted = 0 and t.enable = 1 join bas_time_promotion_customer_dtl c on c.time_promotion = g.time_promotion and c.is_deleted = 0 where g.is_deleted = 0 and (c.customer = ? or c.customer_category = ?) and t.begin_date <= ? and t.end_date >= ? group by g.goods ) t on g.id = t.goods ";
                params.add(customerId);
                params.add(customerCategory);
                params.add(promotionNowText);
                params.add(promotionNowText);
                sql += lastOrderSql;
                params.add(customerId);
                sql += stockSql;
                if (warehouse != null) {
                    params.add(warehouse);
                }
                sql += commonClause;
                break;
            case packagePromotion:
                final String packageNowText = String.valueOf(DateUtils.nowMillis());
                // packagePromotion: goods that belong to a package promotion open now for this
                // customer. All three price columns carry the package money, and stock and
                // last-order quantities are counted in packages.
                sql = "select g.id as id, g.code as code, g.name as name, g.barcode as barcode, g.category_name as category_name, g.brand_name as brand_name, g.spec as spec, g.unit as unit, g.sale_mode as sale_mode, g.enable_multi_unit as enable_multi_unit, g.lu_unit as lu_unit, g.lu_qty as lu_qty, g.mid_unit as mid_unit, g.mid_qty as mid_qty, g.retail_price as retail_price, g.cost_price as cost_price, g.min_sale_price as min_sale_price, g.max_sale_price as max_sale_price, g.enable_price_change as enable_price_change, g.property1 as property1, g.property2 as property2, g.property3 as property3, g.header_image_url as header_image_url, g.package_promotion as package_promotion, g.is_default_gift as is_default_gift, g.is_new as is_new, ifnull(p.package_money, 0) price, ifnull(p.package_money, 0) midPrice, ifnull(p.package_money, 0) luPrice, 'promotionPrice' as priceSource, ifnull(s.qty, 0) qty, ifnull(sckc.qty, 0) order_qty from bas_goods g ";
                sql += "join ( select p.id, p.package_money, p.source_money from bas_package_promotion p join bas_package_promotion_customer_dtl c on c.package_promotion = p.id and c.is_deleted = 0 where p.is_deleted = 0 and p.`enable` = 1 and (c.customer = ? or c.customer_category = ?) and p.begin_date <= ? and p.end_date >= ? ) p on p.id = g.package_promotion ";
                params.add(customerId);
                params.add(customerCategory);
                params.add(packageNowText);
                params.add(packageNowText);
                // s here is the number of packages the stock can assemble. Each component's
                // required quantity is converted to base units through lu_qty or mid_qty when the
                // package line's unit matches, stock is divided by it, and the smallest result
                // wins. A package of 2 cases of 12 and 3 loose units, with stocks 50 and 10, gives
                // the minimum of 50/24 and 10/3, which the mapping below truncates to 2.
                sql += "left join (select p.id, min(ifnull(s.qty, 0) / g.qty) qty from bas_package_promotion p join (select pg.goods, sum((case when ((g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') and g.lu_unit = pg.unit) " +
                        " then ifnull(pg.qty * g.lu_qty, 0) when (g.sale_mode = 'threeUnitSales' and g.mid_unit = pg.unit) then ifnull(pg.qty * g.mid_qty, 0) else ifnull(pg.qty, 0) end)) qty, pg.package_promotion from bas_package_promotion_goods_dtl pg left join bas_goods g on g.id = pg.goods and g.is_deleted = 0 and g.`status` = 'enabled' where pg.is_deleted = 0 group by pg.package_promotion, pg.goods) g on g.package_promotion = p.id left join ( select goods, sum(qty) qty from biz_goods_stock where is_deleted = 0 ";
                if (warehouse != null) {
                    // The warehouse value is pushed only when its placeholder is written, keeping
                    // the customer value for sckc after it.
                    sql += " and warehouse = ? ";
                    params.add(warehouse);
                }
                sql += " group by goods ) s on g.goods = s.goods where p.is_deleted = 0 and p.`enable` = 1 group by g.package_promotion) s on s.id = g.package_promotion ";
                // sckc: package_qty of the customer's newest order line for that package,
                // excluding cancelled, returned and allowance orders; its placeholder comes after
                // the warehouse value.
                sql += "left join (select p.id, d.package_qty qty from bas_package_promotion p join biz_order_dtl d on p.id = d.package_promotion and d.is_deleted = 0 join biz_order o on o.id = d.`order` and o.is_deleted = 0 and o.is_cancelled = 0 and o.is_return = 0 and o.is_allowances = 0 and o.customer = ? where p.is_deleted = 0 order by o.order_date desc limit 1 ) sckc on sckc.id = g.package_promotion ";
                params.add(customerId);
                // Same condition as commonClause, written out in full for this branch.
                sql += " where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' ";
                break;
            case recommend:
            case inStock:
            case all:
                // recommend, inStock and all share one query and differ only in the join or
                // condition added below.
                if (StringUtils.equals(priceType, "negotiatedPrice")) {
                    sql = "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.unit, g.sale_mode, g.enable_multi_unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.retail_price, g.cost_price, g.min_sale_price, g.max_sale_price, g.enable_price_change, g.property1, g.property2, g.property3, g.header_image_url, g.package_promotion as package_promotion, g.available_period, g.is_default_gift, g.is_new, ifnull(p.price, 0) price, (case when p.price is not null then 'negotiatedPrice' else 'undefinedPrice' end) as priceSource, ifnull(p.mid_price, 0) midPrice, ifnull(p.lu_price, 0) luPrice, ifnull(sckc.qty, 0) order_qty, ifnull(sckc.has_stock_dtl, 0) has_stock_dtl, ifnull(s.qty, 0) qty from bas_goods g ";
                    sql += "left join bas_goods_negotiated_price p on g.id = p.goods and p.customer = ? and p.is_deleted = 0 ";
                    params.add(customerId);
                } else if (StringUtils.equals(priceType, "categoryPrice")) {
                    sql = "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.unit, g.sale_mode, g.enable_multi_unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.retail_price, g.cost_price, g.min_sale_price, g.max_sale_price, g.enable_price_change, g.property1, g.property2, g.property3, g.header_image_url, g.package_promotion as package_promotion, g.available_period, g.is_default_gift, g.is_new, (case when p.price is not null then 'normalPrice' else 'undefinedPrice' end) as priceSource, case when p1.price is not null then p1.price else ifnull(p.price, 0) end price, case when p1.mid_price is not null then p1.mid_price else ifnull(p.mid_price, 0) end midPrice, case when p1.lu_price is not null then p1.lu_price else ifnull(p.lu_price, 0) end luPrice, ifnull(sckc.qty, 0) order_qty, ifnull(sckc.has_stock_dtl, 0) has_stock_dtl, ifnull(s.qty, 0) qty from bas_goods g ";
                    sql += "left join bas_goods_price p on g.id = p.goods and p.is_deleted = 0 and p.category_name = ? ";
                    params.add(customerCategoryId);
                    sql += "left join (select g.id goodsId, p.price, p.mid_price, p.lu_price from bas_customer_brand_price c join bas_goods g on g.brand_name = c.goods_brand and g.is_deleted = 0 and g.`status` = 'enabled' join bas_goods_price p on g.id = p.goods and c.price_category = p.category_name and p.is_deleted = 0 where c.is_deleted = 0 and c.customer = ? ) p1 on p1.goodsId = g.id ";
                    params.add(customerId);
                }
                // recommend keeps only goods listed in bas_home_goods with type appCommend. This
                // inner join sits between the price joins and lastOrderSql but adds no value, so
                // the parameter order is unchanged.
                if (GoodsSelectType.recommend.equals(type)) {
                    // 推荐商品
                    sql += " join bas_home_goods h on h.goods = g.id and h.is_deleted = 0 and h.type = 'appCommend' ";
                }
                sql += lastOrderSql;
                params.add(customerId);
                sql += stockSql;
                if (warehouse != null) {
                    params.add(warehouse);
                }
                sql += commonClause;
                // inStock requires positive summed stock, in the chosen warehouse when one is
                // given; goods without stock rows have s.qty NULL and also fail this test.
                if (GoodsSelectType.inStock.equals(type)) {
                    // 有库存
                    sql += " and s.qty > 0";
                }
                break;
            default:
                break;
        }

        // 过滤条件
        SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, orders, pageable);
        // The filter clause brings its own conditions, order by and limit; its values go after all
        // of the hand-built ones.
        sql += clause;
        if (LogUtils.IS_ENABLED) {
            LogUtils.d("Executing SQL [" + sql + "].");
        }
        if (ArrayUtils.isNotEmpty(clause.getParameters())) {
            Collections.addAll(params, clause.getParameters());
        }
        Cursor cursor = null;
        try {
            // rawQuery takes a String array, which is why timestamps and ids were all added as
            // text.
            cursor = getDb().rawQuery(sql, params.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
            if (cursor != null && cursor.getCount() > 0) {
                List<GoodsVo> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    GoodsVo vo = new GoodsVo();
                    int len = cursor.getColumnCount();
                    for (int i = 0; i < len; i++) {
                        String fieldName = cursor.getColumnName(i);
                        if ("id".equals(fieldName)) {
                            vo.setId(cursor.getString(i));
                        } else if ("code".equals(fieldName)) {
                            vo.setCode(cursor.getString(i));
                        } else if ("name".equals(fieldName)) {
                            vo.setName(cursor.getString(i));
                        } else if ("barcode".equals(fieldName)) {
                            vo.setBarcode(cursor.getString(i));
                        } else if ("lu_barcode".equals(fieldName)) {
                            vo.setLuBarcode(cursor.getString(i));
                        } else if ("mid_barcode".equals(fieldName)) {
                            vo.setMidBarcode(cursor.getString(i));
                        } else if ("category_name".equals(fieldName)) {
                            vo.setCategoryName(cursor.getString(i));
                        } else if ("brand_name".equals(fieldName)) {
                            vo.setBrandName(cursor.getString(i));
                        } else if ("spec".equals(fieldName)) {
                            vo.setSpec(cursor.getString(i));
                        } else if ("unit".equals(fieldName)) {
                            vo.setUnit(cursor.getString(i));
                        } else if ("sale_mode".equals(fieldName)) {
                            vo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                        } else if ("enable_multi_unit".equals(fieldName)) {
                            vo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("lu_unit".equals(fieldName)) {
                            vo.setLuUnit(cursor.getString(i));
                        } else if ("lu_qty".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("mid_unit".equals(fieldName)) {
                            vo.setMidUnit(cursor.getString(i));
                        } else if ("mid_qty".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("retail_price".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setRetailPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("cost_price".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setCostPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("min_sale_price".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setMinSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("max_sale_price".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setMaxSalePrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("enable_price_change".equals(fieldName)) {
                            vo.setEnablePriceChange(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("property1".equals(fieldName)) {
                            vo.setProperty1(cursor.getString(i));
                        } else if ("property2".equals(fieldName)) {
                            vo.setProperty2(cursor.getString(i));
                        } else if ("property3".equals(fieldName)) {
                            vo.setProperty3(cursor.getString(i));
                        } else if ("header_image_url".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                            }
                        } else if ("package_promotion".equals(fieldName)) {
                            vo.setPackagePromotion(cursor.getString(i));
                        } else if ("available_period".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("is_default_gift".equals(fieldName)) {
                            vo.setIsDefaultGift(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("is_new".equals(fieldName)) {
                            vo.setIsNew(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("price".equals(fieldName)) {
                            // price is read without an isNull check because each select gives it a
                            // zero default through ifnull or a case expression.
                            vo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("priceSource".equals(fieldName)) {
                            vo.setPriceSource(TypeUtils.toEnum(cursor.getString(i), OrderDtl.PriceSource.class));
                        } else if ("midPrice".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("luPrice".equals(fieldName)) {
                            if (!cursor.isNull(i)) {
                                vo.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("order_qty".equals(fieldName)) {
                            // order_qty and has_stock_dtl also have ifnull defaults. The
                            // packagePromotion select has no has_stock_dtl column, so that field
                            // stays unset for it.
                            vo.setOrderQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                        } else if ("has_stock_dtl".equals(fieldName)) {
                            vo.setHasStockDtl(TypeUtils.toBoolean(cursor.getInt(i)));
                        } else if ("qty".equals(fieldName)) {
                            // Package counts are truncated to whole packages, so 2.08 becomes 2;
                            // other types keep fractional stock.
                            if (type.equals(GoodsSelectType.packagePromotion)) {
                                vo.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)).setScale(0, BigDecimal.ROUND_DOWN));
                            } else {
                                vo.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }
                        } else if ("timePromotionId".equals(fieldName)) {
                            // timePromotionId exists only in the promotion select, so other types
                            // leave timePromotion unset.
                            vo.setTimePromotion(cursor.getString(i));
                        }

                    }
                    result.add(vo);
                }
                return result;
            }

            return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 加载价格列表
     *
     * @param customerId 客户id
     * @param goodsId    商品id
     * @return 商品价格
     */
    public List<GoodsVo> findGoodsPrices(String customerId, String goodsId, FieldFilter[] filters) throws
            DbException, HttpException {
        // Returns one GoodsVo per enabled price source for a single goods. Entries are appended in
        // a fixed order, recent, promotion, negotiated, category, whatever order the setting lists
        // them in. A source is skipped when it yields no row or only zero prices, and a blank
        // setting gives an empty list.
        checkStringNotEmpty(goodsId, "Goods ID is empty.");
        checkStringNotEmpty(customerId, "Customer ID is empty.");
        List<GoodsVo> result = new ArrayList<>();
        List<String> goodsIds = new ArrayList<>();
        goodsIds.add(goodsId);
        // newPricePriority is the only priority setting read here; findPage also falls back to
        // pricePriority.
        Setting setting = getSettingDao().find(Setting.Code.newPricePriority);
        String pricePriority = setting != null ? setting.getStringValue() : "";
        if (StringUtils.isNotBlank(pricePriority)) {
            List<GoodsRecentPriceVo> recentPriceVoList = null;
            // Tokens are matched with contains, so the setting works as a set of switches here;
            // findPage splits the same kind of value and follows its order.
            if (pricePriority.contains("最近价")) {
                // Recent prices come from the server only when the user preference
                // price_priority_type is true, which is its default, and the network is available;
                // otherwise local orders are used.
                boolean mark = SharedPreferencesUtils.getBoolean(context, "user", "price_priority_type", true)
                        && NetworkUtils.isAvailable(context);
                try {
                    recentPriceVoList = findGoodsRecentPriceList(mark, goodsIds, customerId);
                } catch (HttpException e) {
                    // A failed server call falls back to local order history for the same goods
                    // and customer.
                    recentPriceVoList = findGoodsRecentPriceList(false, goodsIds, customerId);
                }
                if (CollectionUtils.isNotEmpty(recentPriceVoList)) {
                    GoodsRecentPriceVo recentPriceVo = recentPriceVoList.get(0);
                    // The goods row supplies the other fields, and its three prices are replaced
                    // by the recent ones, with null read as zero.
                    GoodsVo goodsRecentPrice = find(goodsId);
                    goodsRecentPrice.setPrice(recentPriceVo.getRecentPrice() != null ? recentPriceVo.getRecentPrice() : BigDecimal.ZERO);
                    goodsRecentPrice.setMidPrice(recentPriceVo.getRecentMidPrice() != null ? recentPriceVo.getRecentMidPrice() : BigDecimal.ZERO);
                    goodsRecentPrice.setLuPrice(recentPriceVo.getRecentLuPrice() != null ? recentPriceVo.getRecentLuPrice() : BigDecimal.ZERO);
                    goodsRecentPrice.setPriceSource(OrderDtl.PriceSource.lastPrice);
                    result.add(goodsRecentPrice);
                }
            }
            if (pricePriority.contains("促销价")) {
                List<GoodsVo> promotionGoodsVoList = null;
                // goodsId is not turned into a filter here: get(0) is the first row the caller's
                // filters leave, so those filters decide which goods each entry describes. No
                // warehouse is passed, so stock is summed over all warehouses.
                promotionGoodsVoList = findGoodsPricePage(customerId, null, GoodsSelectType.promotion, null, filters, null, null);
                if (CollectionUtils.isNotEmpty(promotionGoodsVoList)) {
                    GoodsVo goodsVo = promotionGoodsVoList.get(0);
                    // The entry is kept when at least one of the three unit prices is non-zero.
                    if ((goodsVo.getPrice() != null && goodsVo.getPrice().signum() != 0) || (goodsVo.getMidPrice() != null && goodsVo.getMidPrice().signum() != 0) || (goodsVo.getLuPrice() != null && goodsVo.getLuPrice().signum() != 0)) {
                        goodsVo.setPriceSource(OrderDtl.PriceSource.promotionPrice);
                        result.add(goodsVo);
                    }
                }
            }
            if (pricePriority.contains("协议价")) {
                // The negotiated query reuses the all selection. The filters were already
                // rewritten by the promotion call, and the rewrite does not apply a second time.
                List<GoodsVo> negotiatedGoodsVoList = findGoodsPricePage(customerId, null, GoodsSelectType.all, "negotiatedPrice", filters, null, null);
                if (CollectionUtils.isNotEmpty(negotiatedGoodsVoList)) {
                    GoodsVo goodsVo = negotiatedGoodsVoList.get(0);
                    if ((goodsVo.getPrice() != null && goodsVo.getPrice().signum() != 0) || (goodsVo.getMidPrice() != null && goodsVo.getMidPrice().signum() != 0) || (goodsVo.getLuPrice() != null && goodsVo.getLuPrice().signum() != 0)) {
                        goodsVo.setPriceSource(OrderDtl.PriceSource.negotiatedPrice);
                        result.add(goodsVo);
                    }
                }
            }
            if (pricePriority.contains("价格体系")) {
                // Category prices may include a brand-level override, yet the entry is labelled
                // normalPrice either way.
                List<GoodsVo> normalGoodsVoList = findGoodsPricePage(customerId, null, GoodsSelectType.all, "categoryPrice", filters, null, null);
                if (CollectionUtils.isNotEmpty(normalGoodsVoList)) {
                    GoodsVo goodsVo = normalGoodsVoList.get(0);
                    if ((goodsVo.getPrice() != null && goodsVo.getPrice().signum() != 0) || (goodsVo.getMidPrice() != null && goodsVo.getMidPrice().signum() != 0) || (goodsVo.getLuPrice() != null && goodsVo.getLuPrice().signum() != 0)) {
                        goodsVo.setPriceSource(OrderDtl.PriceSource.normalPrice);
                        result.add(goodsVo);
                    }
                }
            }
        }
        // adjustPrices runs only when there is at least one entry; an empty list is returned
        // unchanged.
        return CollectionUtils.isNotEmpty(result) ? adjustPrices(result) : result;
    }

    /**
     * 加载最近价
     *
     * @param isOnlinePlan 是否从服务器加载
     * @param goodsId      商品id
     * @param customerId   当前客户id
     * @return 商品价格
     */
    public List<GoodsRecentPriceVo> findGoodsRecentPriceList(Boolean isOnlinePlan, List<String> goodsId, String customerId) throws DbException, HttpException {
        // Returns one GoodsRecentPriceVo per goods id with the last sale price per unit, from the
        // server or from local orders. isOnlinePlan is unboxed in the test below, so a null value
        // throws NullPointerException.
        checkStringNotEmpty(customerId, "customerId is empty.");
        List<GoodsRecentPriceVo> voList = null;
        if (isOnlinePlan) {
            RequestParams requestParams = new RequestParams();
            // Each id is sent as a repeated goodsIds query parameter; an empty list sends only
            // customerId.
            if (CollectionUtils.isNotEmpty(goodsId)) {
                for (String id : goodsId) {
                    requestParams.addQueryStringParameter("goodsIds", id);
                }
            }
            requestParams.addQueryStringParameter("customerId", customerId);
            voList = JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context,
                    HttpRequest.HttpMethod.GET, "https://api.example:443/app/order/goods_recent_price",
                    "application/vnd.ykx.order-v2+json", requestParams)), GoodsRecentPriceVo.class);
        } else {
            Cursor priceCursor = null;
            // The setting lastSalePriceSourceOrderStatus, when present and non-blank, replaces
            // approved as the starting status; valueOf throws IllegalArgumentException if the
            // stored text names no constant. OrderDao turns the starting status into the list of
            // statuses whose orders count.
            Order.Status defaultBeginStatus = Order.Status.approved;
            Setting setting = getSettingDao().find(Setting.Code.lastSalePriceSourceOrderStatus);
            if (setting != null && StringUtils.isNotBlank(setting.getStringValue())) {
                defaultBeginStatus = Order.Status.valueOf(setting.getStringValue());
            }
            FieldFilter[] filters = new FieldFilter[]{
                    FieldFilter.in("o.status", getOrderDao().getBeginStatusStrings(defaultBeginStatus))
            };
            SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, null, null);
            // Last sale of one goods to one customer in one unit, excluding allowance, return and
            // cancelled orders, newest order first. The status clause sits in the middle of the
            // where, so its values must come before the three trailing placeholders.
            String priceSql = "select od.sale_price, od.discount_rate, o.order_date from biz_order_dtl od join biz_order o on o.id = od.`order` where o.is_allowances != 1 and o.is_return != 1 and o.is_cancelled != 1 " + clause;
            // Trailing placeholders in order: goods id, customer id, sale unit.
            priceSql += " and od.goods = ? and o.customer = ? and od.sale_unit = ? and od.is_deleted = 0 and o.is_deleted = 0 order by o.order_date desc limit 1";
            List<String> values = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(clause.getParameters())) {
                Collections.addAll(values, clause.getParameters());
            }
            // With no ids the local branch leaves voList null, and null is returned.
            if (CollectionUtils.isNotEmpty(goodsId)) {
                voList = new ArrayList<>(goodsId.size());
                try {
                    for (String id : goodsId) {
                        // Holds the order date of the newest sale seen across the unit queries, so
                        // the discount rate comes from the latest sale. A base-unit sale on an
                        // earlier date at rate 0.9 and a large-unit sale on a later date at 0.95
                        // give 0.95.
                        Long updateDate = new Long(0);
                        GoodsRecentPriceVo goodsRecentPriceVo = new GoodsRecentPriceVo();
                        goodsRecentPriceVo.setGoodsId(id);
                        // Unit names come from the local goods row; a null unit is not queried and
                        // its price stays null.
                        Goods goods = find(id);
                        String defaultUnit = goods.getUnit();
                        String midUnit = goods.getMidUnit();
                        String luUnit = goods.getLuUnit();
                        BigDecimal priceValue = null;
                        BigDecimal marketPriceValue = null;
                        BigDecimal luPriceValue = null;
                        if (defaultUnit != null) {
                            priceCursor = getDb().rawQuery(priceSql, ArrayUtils.addAll(values.toArray(ArrayUtils.EMPTY_STRING_ARRAY), new String[]{id, customerId, defaultUnit}));
                            if (priceCursor != null && priceCursor.getCount() > 0 && priceCursor.moveToNext()) {
                                priceValue = TypeUtils.toBigDecimal(priceCursor.getDouble(0));
                                //成交日期最新的最近价的折扣率作为最近折扣率
                                if (priceCursor.getLong(2) > updateDate) {
                                    goodsRecentPriceVo.setRecentDiscountRate(TypeUtils.toBigDecimal(priceCursor.getDouble(1)));
                                    updateDate = priceCursor.getLong(2);
                                }
                            }
                        }
                        goodsRecentPriceVo.setRecentPrice(priceValue);
                        if (midUnit != null) {
                            // The previous cursor is closed before the variable is reused, so at
                            // most one cursor is open at a time.
                            closeCursor(priceCursor);
                            priceCursor = getDb().rawQuery(priceSql, ArrayUtils.addAll(values.toArray(ArrayUtils.EMPTY_STRING_ARRAY), new String[]{id, customerId, midUnit}));
                            if (priceCursor != null && priceCursor.getCount() > 0 && priceCursor.moveToNext()) {
                                marketPriceValue = TypeUtils.toBigDecimal(priceCursor.getDouble(0));
                                //成交日期最新的最近价的折扣率作为最近折扣率
                                if (priceCursor.getLong(2) > updateDate) {
                                    goodsRecentPriceVo.setRecentDiscountRate(TypeUtils.toBigDecimal(priceCursor.getDouble(1)));
                                    updateDate = priceCursor.getLong(2);
                                }
                            }
                            goodsRecentPriceVo.setRecentMidPrice(marketPriceValue);
                        }
                        if (luUnit != null) {
                            closeCursor(priceCursor);
                            priceCursor = getDb().rawQuery(priceSql, ArrayUtils.addAll(values.toArray(ArrayUtils.EMPTY_STRING_ARRAY), new String[]{id, customerId, luUnit}));
                            if (priceCursor != null && priceCursor.getCount() > 0 && priceCursor.moveToNext()) {
                                luPriceValue = TypeUtils.toBigDecimal(priceCursor.getDouble(0));
                                //成交日期最新的最近价的折扣率作为最近折扣率
                                if (priceCursor.getLong(2) > updateDate) {
                                    // updateDate is not advanced after the large-unit query
                                    // because no later query compares against it.
                                    goodsRecentPriceVo.setRecentDiscountRate(TypeUtils.toBigDecimal(priceCursor.getDouble(1)));
                                }
                            }
                            goodsRecentPriceVo.setRecentLuPrice(luPriceValue);
                        }
                        // Closed before moving to the next goods id; the finally block also closes
                        // the cursor if a query fails midway.
                        closeCursor(priceCursor);
                        voList.add(goodsRecentPriceVo);
                    }
                } catch (RuntimeException e) {
                    throw new DbException(e);
                } finally {
                    closeCursor(priceCursor);
                }
            }
        }
        return voList;
    }

    /**
     * 加载分页的货品信息(销售)
     *
     * @param customerId 客户id
     * @param warehouse  仓库
     * @param type       货品选择类型
     * @param filters    过滤条件
     * @param orders     优先级排序规则
     * @param pageable   分页参数
     * @return 货品
     */
    public List<GoodsVo> findPage(String customerId, String warehouse, GoodsSelectType type, FieldFilter[] filters, FieldOrder[] orders,
                                  Pageable pageable) throws DbException {
        // Sales goods list for a customer. promotion and packagePromotion return the promotion
        // query directly. Other types load category and negotiated prices, then replace each
        // goods' price with the first source in the priority setting that has a non-zero price for
        // it.
        List<GoodsVo> promotionResult = null;
        List<GoodsVo> negotiatedResult = null;
        List<GoodsVo> categoryResult = null;
        List<String> goodsIds = new ArrayList<>();
        // 第99页表示不分页
        if (pageable != null && pageable.getPage() == 99) {
            pageable = null;
        }
        // Sort by category code, then code, then creation date, all on alias g; this local array
        // hides the class field of the same name. For history, findGoodsPricePage still swaps it
        // for the frequency sort.
        final FieldOrder[] defaultOrders = {
                FieldOrder.asc("category_code", "g"),
                FieldOrder.asc("code", "g"),
                FieldOrder.asc("create_date", "g")};
        // The category query forms the base list, and the negotiated query runs with the same
        // filters, sort and page so rows can be matched by goods id.
        if (type == GoodsSelectType.promotion || type == GoodsSelectType.packagePromotion) {
            promotionResult = findGoodsPricePage(customerId, warehouse, type, null, filters, defaultOrders, pageable);
        } else {
            categoryResult = findGoodsPricePage(customerId, warehouse, type, "categoryPrice", filters, defaultOrders, pageable);
            negotiatedResult = findGoodsPricePage(customerId, warehouse, type, "negotiatedPrice", filters, defaultOrders, pageable);
        }
        // Merging runs only for a non-empty category list; an empty one goes straight to
        // adjustPrices and comes back unchanged.
        if (CollectionUtils.isNotEmpty(categoryResult) && (type != GoodsSelectType.promotion && type != GoodsSelectType.packagePromotion)) {
            // If an HttpException ends the merge, goods not yet processed keep the category-query
            // prices and the list is still returned.
            try {
                Setting setting = getSettingDao().find(Setting.Code.newPricePriority);
                String pricePriority = setting != null ? setting.getStringValue() : null;
                // newPricePriority is preferred; when it is missing or empty the pricePriority
                // setting is read instead.
                if (StringUtils.isEmpty(pricePriority)) {
                    Setting league = getSettingDao().find(Setting.Code.pricePriority);
                    pricePriority = league != null ? league.getStringValue() : null;
                }
                // The priority text is split on the full-width comma ，, so 促销价，协议价 gives two
                // tokens tried in that order. A missing setting gives a single empty token that
                // matches no branch, leaving category prices in place.
                String[] priceArray = StringUtils.defaultString(pricePriority).split("，");
                for (GoodsVo goodsVo : categoryResult) {
                    goodsIds.add(goodsVo.getId());
                }
                List<GoodsRecentPriceVo> recentPriceVoList = null;
                // Same online rule and local fallback as in findGoodsPrices, but for every goods
                // id on the page in one call.
                boolean mark = SharedPreferencesUtils.getBoolean(context, "user", "price_priority_type", true)
                        && NetworkUtils.isAvailable(context);
                try {
                    recentPriceVoList = findGoodsRecentPriceList(mark, goodsIds, customerId);
                } catch (HttpException e) {
                    recentPriceVoList = findGoodsRecentPriceList(false, goodsIds, customerId);
                }

                // The promotion list is loaded with the same filters and orders as the base list,
                // unpaged, so every goods on the page can find its promotion.
                promotionResult = findGoodsPricePage(customerId, warehouse, GoodsSelectType.promotion, null, filters, defaultOrders, null);

                // For each goods the tokens are tried in order. A token wins when its source has a
                // row for the goods with at least one non-zero price; a matching row with all
                // three prices zero ends that token's search, and the next token is tried. If no
                // token wins, the goods keeps the values of the category query.
                for (GoodsVo goodsVo : categoryResult) {
                    Boolean isResult = false;
                    for (String priceType : priceArray) {
                        if (StringUtils.equals(priceType, "促销价")) {
                            if (CollectionUtils.isNotEmpty(promotionResult)) {
                                for (GoodsVo promotionVo : promotionResult) {
                                    if (StringUtils.equals(goodsVo.getId(), promotionVo.getId())) {
                                        BigDecimal price = BigDecimal.ZERO;
                                        BigDecimal midPrice = BigDecimal.ZERO;
                                        BigDecimal luPrice = BigDecimal.ZERO;
                                        if (promotionVo.getPrice() != null) {
                                            price = promotionVo.getPrice();
                                        }
                                        if (promotionVo.getMidPrice() != null) {
                                            midPrice = promotionVo.getMidPrice();
                                        }
                                        if (promotionVo.getLuPrice() != null) {
                                            luPrice = promotionVo.getLuPrice();
                                        }
                                        // All three zero counts as no price for this source, so
                                        // the next token is tried.
                                        if (price.compareTo(BigDecimal.ZERO) == 0 && midPrice.compareTo(BigDecimal.ZERO) == 0 && luPrice.compareTo(BigDecimal.ZERO) == 0) {
                                            isResult = false;
                                            break;
                                        } else {
                                            goodsVo.setPrice(price);
                                            goodsVo.setMidPrice(midPrice);
                                            goodsVo.setLuPrice(luPrice);
                                            goodsVo.setPriceSource(OrderDtl.PriceSource.promotionPrice);
                                            // The promotion id is copied along with the prices so
                                            // that an order line can refer to the promotion.
                                            goodsVo.setTimePromotion(promotionVo.getTimePromotion());
                                            isResult = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // A win stops the token loop for this goods.
                            if (BooleanUtils.isTrue(isResult)) {
                                break;
                            }
                        } else if (StringUtils.equals(priceType, "协议价")) {
                            if (CollectionUtils.isNotEmpty(negotiatedResult)) {
                                for (GoodsVo negotiatedVo : negotiatedResult) {
                                    if (StringUtils.equals(goodsVo.getId(), negotiatedVo.getId())) {
                                        BigDecimal price = BigDecimal.ZERO;
                                        BigDecimal midPrice = BigDecimal.ZERO;
                                        BigDecimal luPrice = BigDecimal.ZERO;
                                        if (negotiatedVo.getPrice() != null) {
                                            price = negotiatedVo.getPrice();
                                        }
                                        if (negotiatedVo.getMidPrice() != null) {
                                            midPrice = negotiatedVo.getMidPrice();
                                        }
                                        if (negotiatedVo.getLuPrice() != null) {
                                            luPrice = negotiatedVo.getLuPrice();
                                        }
                                        if (price.compareTo(BigDecimal.ZERO) == 0 && midPrice.compareTo(BigDecimal.ZERO) == 0 && luPrice.compareTo(BigDecimal.ZERO) == 0) {
                                            isResult = false;
                                            break;
                                        } else {
                                            goodsVo.setPrice(price);
                                            goodsVo.setMidPrice(midPrice);
                                            goodsVo.setLuPrice(luPrice);
                                            goodsVo.setPriceSource(OrderDtl.PriceSource.negotiatedPrice);
                                            isResult = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (BooleanUtils.isTrue(isResult)) {
                                break;
                            }
                        } else if (StringUtils.equals(priceType, "价格体系")) {
                            // The category branch looks the goods up in the list being iterated
                            // and finds the row with the same id; when that row has a non-zero
                            // price it stops the token loop, so later tokens cannot apply.
                            if (CollectionUtils.isNotEmpty(categoryResult)) {
                                for (GoodsVo categoryVo : categoryResult) {
                                    if (StringUtils.equals(goodsVo.getId(), categoryVo.getId())) {
                                        BigDecimal price = BigDecimal.ZERO;
                                        BigDecimal midPrice = BigDecimal.ZERO;
                                        BigDecimal luPrice = BigDecimal.ZERO;
                                        if (categoryVo.getPrice() != null) {
                                            price = categoryVo.getPrice();
                                        }
                                        if (categoryVo.getMidPrice() != null) {
                                            midPrice = categoryVo.getMidPrice();
                                        }
                                        if (categoryVo.getLuPrice() != null) {
                                            luPrice = categoryVo.getLuPrice();
                                        }
                                        if (price.compareTo(BigDecimal.ZERO) == 0 && midPrice.compareTo(BigDecimal.ZERO) == 0 && luPrice.compareTo(BigDecimal.ZERO) == 0) {
                                            isResult = false;
                                            break;
                                        } else {
                                            goodsVo.setPrice(price);
                                            goodsVo.setMidPrice(midPrice);
                                            goodsVo.setLuPrice(luPrice);
                                            goodsVo.setPriceSource(OrderDtl.PriceSource.normalPrice);
                                            isResult = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (BooleanUtils.isTrue(isResult)) {
                                break;
                            }
                        } else if (StringUtils.equals(priceType, "最近价")) {
                            if (CollectionUtils.isNotEmpty(recentPriceVoList)) {
                                for (GoodsRecentPriceVo recentPriceVo : recentPriceVoList) {
                                    if (StringUtils.equals(goodsVo.getId(), recentPriceVo.getGoodsId())) {
                                        BigDecimal price = BigDecimal.ZERO;
                                        BigDecimal midPrice = BigDecimal.ZERO;
                                        BigDecimal luPrice = BigDecimal.ZERO;
                                        if (recentPriceVo.getRecentPrice() != null) {
                                            price = recentPriceVo.getRecentPrice();
                                        }
                                        if (recentPriceVo.getRecentMidPrice() != null) {
                                            midPrice = recentPriceVo.getRecentMidPrice();
                                        }
                                        if (recentPriceVo.getRecentLuPrice() != null) {
                                            luPrice = recentPriceVo.getRecentLuPrice();
                                        }
                                        if (price.compareTo(BigDecimal.ZERO) == 0 && midPrice.compareTo(BigDecimal.ZERO) == 0 && luPrice.compareTo(BigDecimal.ZERO) == 0) {
                                            isResult = false;
                                            break;
                                        } else {
                                            goodsVo.setPrice(price);
                                            goodsVo.setMidPrice(midPrice);
                                            goodsVo.setLuPrice(luPrice);
                                            // This branch sets the prices and, when present, the
                                            // discount rate, but leaves priceSource as the
                                            // category query labelled it.
                                            if (recentPriceVo.getRecentDiscountRate() != null) {
                                                goodsVo.setRecentDiscountRate(recentPriceVo.getRecentDiscountRate());
                                            }
                                            isResult = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (BooleanUtils.isTrue(isResult)) {
                                break;
                            }
                        }
                    }
                }
            } catch (HttpException e) {

            }
        }
        // Both paths end in adjustPrices, so a missing unit price is derived from the ones the
        // chosen source supplied.
        return (type == GoodsSelectType.promotion || type == GoodsSelectType.packagePromotion) ? adjustPrices(promotionResult) : adjustPrices(categoryResult);
    }

    /**
     * Plain goods list without customer prices, from the local table or from the server with the
     * same filters. Filters are rewritten in place as in findGoodsPricePage, and a brand filter
     * from the principal is appended before the branch, so both paths apply it.
     */
    public List<GoodsVo> findPage(boolean fromServer, FieldFilter[] filters, FieldOrder[] orders,
                                  Pageable pageable) throws DbException, HttpException {
        if (filters != null && filters.length > 0) {
            for (FieldFilter filter : filters) {
                if ("category_name".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(valObj + "%");
                    filter.setIsAnd(true);
                    continue;
                } else if ("pinyin_acronym".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setValue(valObj.toUpperCase());
                }
            }
        }

        // The last brand value is a comma-separated list: A,B becomes brand_name in (A, B) on
        // alias g, and a blank value adds no filter. ArrayUtils.add returns a new array, so the
        // caller's array keeps its original length.
        String lastBrand = PrincipalUtils.getLastBrand(context);
        if (StringUtils.isNotBlank(lastBrand)) {
            String[] brands = lastBrand.split(",");
            if (brands != null && brands.length > 0) {
                filters = ArrayUtils.add(filters, FieldFilter.in("brand_name", brands, "g"));
            }
        }

        if (!fromServer) {
            SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, orders, pageable);
            // Local query: all undeleted goods whatever their status, with stock summed over every
            // warehouse; the clause adds the filters, sort and page.
            String sql = "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.sale_mode, g.unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.retail_price, g.cost_price, g.enable_price_change, g.property1, g.property2, g.property3, g.header_image_url, g.package_promotion, g.is_new, ifnull(s.qty, 0) qty from bas_goods g left join ( select goods, sum(qty) qty from biz_goods_stock where is_deleted = 0 group by goods ) s on g.id = s.goods where g.is_deleted = 0";
            sql += clause;
            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery(sql, clause.getParameters());
                if (cursor != null && cursor.getCount() > 0) {
                    List<GoodsVo> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        GoodsVo vo = new GoodsVo();
                        int len = cursor.getColumnCount();
                        for (int i = 0; i < len; i++) {
                            String fieldName = cursor.getColumnName(i);
                            if ("id".equals(fieldName)) {
                                vo.setId(cursor.getString(i));
                            } else if ("code".equals(fieldName)) {
                                vo.setCode(cursor.getString(i));
                            } else if ("name".equals(fieldName)) {
                                vo.setName(cursor.getString(i));
                            } else if ("barcode".equals(fieldName)) {
                                vo.setBarcode(cursor.getString(i));
                            } else if ("lu_barcode".equals(fieldName)) {
                                vo.setLuBarcode(cursor.getString(i));
                            } else if ("mid_barcode".equals(fieldName)) {
                                vo.setMidBarcode(cursor.getString(i));
                            } else if ("category_name".equals(fieldName)) {
                                vo.setCategoryName(cursor.getString(i));
                            } else if ("brand_name".equals(fieldName)) {
                                vo.setBrandName(cursor.getString(i));
                            } else if ("spec".equals(fieldName)) {
                                vo.setSpec(cursor.getString(i));
                            } else if ("sale_mode".equals(fieldName)) {
                                vo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                            } else if ("unit".equals(fieldName)) {
                                vo.setUnit(cursor.getString(i));
                            } else if ("lu_unit".equals(fieldName)) {
                                vo.setLuUnit(cursor.getString(i));
                            } else if ("lu_qty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("mid_unit".equals(fieldName)) {
                                vo.setMidUnit(cursor.getString(i));
                            } else if ("mid_qty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("retail_price".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setRetailPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("cost_price".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setCostPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("enable_price_change".equals(fieldName)) {
                                vo.setEnablePriceChange(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("property1".equals(fieldName)) {
                                vo.setProperty1(cursor.getString(i));
                            } else if ("property2".equals(fieldName)) {
                                vo.setProperty2(cursor.getString(i));
                            } else if ("property3".equals(fieldName)) {
                                vo.setProperty3(cursor.getString(i));
                            } else if ("header_image_url".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                                }
                            } else if ("package_promotion".equals(fieldName)) {
                                vo.setPackagePromotion(cursor.getString(i));
                            } else if ("is_new".equals(fieldName)) {
                                vo.setIsNew(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("qty".equals(fieldName)) {
                                vo.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                            }

                        }
                        result.add(vo);
                    }
                    return result;
                }

                return Collections.emptyList();
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }
        // Server path: queryList sends the same rewritten filters together with orders and page
        // and parses GoodsVo items.
        return queryList("https://api.example:443/app/goods",
                "application/vnd.ykx.goods-v1+json", filters, orders, pageable, GoodsVo.class);
    }
    /**
     * 查询待配送的商品订单列表
     *
     * @param deliveryWarehouse 配送仓库ID
     * @param orderPlacingIds   待配送的配货单IDs
     * @param filters           过滤参数
     * @param orders            优先级排序规则参数
     * @param pageable          分页参数
     * @return 商品
     */
    public List<GoodsVo> findPageForDeliveryGoodsOrder(String deliveryWarehouse, String[] orderPlacingIds, FieldFilter[] filters,
                                                       FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Server-only list; every argument is optional and is sent only when present.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(deliveryWarehouse)) {
            params.addQueryStringParameter("deliveryWarehouse", deliveryWarehouse);
        }
        if (orderPlacingIds != null && orderPlacingIds.length > 0) {
            // The ids are joined with commas, so {a, b} is sent as a,b under the name
            // orderPlacingIdsJson.
            params.addQueryStringParameter("orderPlacingIdsJson", StringUtils.join(orderPlacingIds, ","));
        }
        if (ArrayUtils.isNotEmpty(filters)) {
            // Filters and orders travel as JSON text, each in a single query parameter.
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET, "https://api.example:443/app/goods/deliveryGoodsOrder",
                "application/vnd.ykx.goods-v1+json", params)), GoodsVo.class);
    }
    /**
     * 根据调拨信息，例如进出货流向、入仓，出仓等获取商品信息
     *
     * @param fromServer        是否从服务器加载
     * @param moveSelectType    商品选择类型
     * @param outWarehouseStock 出仓仓库，有无库存
     * @param isReturn          是否退库
     * @param isOneClickAdd     是否一键加入
     * @param outWarehouse      出仓ID
     * @param inWarehouse       入仓ID
     * @param filters           过滤参数
     * @param orders            优先级排序规则参数
     * @param pageable          分页参数
     * @return 商品
     */
    public List<GoodsVoForMove> findPageForMove(Boolean fromServer, GoodsMoveSelectType moveSelectType, String outWarehouseStock,
                                                Boolean isReturn, Boolean isOneClickAdd, String outWarehouse, String inWarehouse,
                                                FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Goods for a stock move or requirement, with quantities in the receiving and sending
        // warehouses, sales since the last move and a unit price picked by a setting. Only the
        // first category_name filter becomes a category_code prefix match, and pinyin values are
        // left as given.
        if (filters != null && filters.length > 0) {
            for (FieldFilter filter : filters) {
                if ("category_name".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(valObj + "%");
                    filter.setIsAnd(true);
                    break;
                }
            }
        }
        // Page 99 means no paging, as in findPage.
        if (pageable != null && pageable.getPage() == 99) {
            pageable = null;
        }
        // fromServer is unboxed, so it must be non-null; true skips to the remote request at the
        // end.
        if (!fromServer) {
            FieldOrder[] defaultOrders = {
                    FieldOrder.asc("category_code", "g"),
                    FieldOrder.asc("code", "g"),
                    FieldOrder.asc("create_date", "g")};
            // s joins the stock rows of the receiving warehouse; without one, the stock columns
            // are constant zeros and the alias s does not exist.
            String stockSql = inWarehouse != null
                    ? " left join biz_goods_stock s on g.id = s.goods and s.warehouse = ? and s.is_deleted = 0 " : "";
            // Stock is split into large, middle and base units by sale mode. For threeUnitSales
            // with 30 base units, lu_qty 12 and mid_qty 6: large 30/12, truncated to 2 on the Java
            // side; middle (30 % 12) / 6 = 1; base (30 % 12) % 6 = 0. bulkSales has no middle
            // unit, entireSales counts only large units and sparePartsSales only base units.
            String stockQty = inWarehouse != null
                    ? ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') then ifnull(s.qty / g.lu_qty, 0) when g.sale_mode = 'entireSales' then ifnull(s.qty, 0) else 0 end as stockLuQty"
                    + ", case when g.sale_mode = 'threeUnitSales' then ifnull((s.qty % ifnull(g.lu_qty, 1)) / g.mid_qty, 0) else 0 end as stockMidQty"
                    + ", case when g.sale_mode = 'threeUnitSales' then ifnull((s.qty % ifnull(g.lu_qty, 1)) % g.mid_qty, 0) when g.sale_mode = 'bulkSales' then ifnull(s.qty % g.lu_qty, 0) when g.sale_mode = 'sparePartsSales' then ifnull(s.qty, 0) else 0 end as stockQty " : ", 0 as stockQty, 0 as stockMidQty,0 as stockLuQty ";
            // The same split for the sending warehouse under alias so, producing the outStock
            // columns.
            String outStockSql = outWarehouse != null
                    ? " left join biz_goods_stock so on g.id = so.goods and so.warehouse = ? and so.is_deleted = 0 " : "";
            String outStockQty = outWarehouse != null
                    ? ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') then ifnull(so.qty / g.lu_qty, 0) when g.sale_mode = 'entireSales' then ifnull(so.qty, 0) else 0 end as outStockLuQty"
                    + ", case when g.sale_mode = 'threeUnitSales' then ifnull((so.qty % ifnull(g.lu_qty, 1)) / g.mid_qty, 0) else 0 end as outStockMidQty"
                    + ", case when g.sale_mode = 'threeUnitSales' then ifnull((so.qty % ifnull(g.lu_qty, 1)) % g.mid_qty, 0) when g.sale_mode = 'bulkSales' then ifnull(so.qty % g.lu_qty, 0) when g.sale_mode = 'sparePartsSales' then ifnull(so.qty, 0) else 0 end as outStockQty " : ", 0 as outStockQty, 0 as outStockMidQty, 0 as outStockLuQty ";
            // o: quantities ordered per goods since the latest finished move, excluding cancelled
            // orders and beginSalesOrder. With a receiving warehouse the move must be into it and
            // the subquery takes one more value. With no finished move the date bound is NULL, no
            // order passes, and the sales columns read zero.
            String orderSql = " left join (select od.goods, ifnull(sum(od.qty), 0) qty from biz_order_dtl od join biz_order o on o.id = od.`order` and o.is_deleted = 0 and o.is_cancelled = 0 and o.type != 'beginSalesOrder' where od.is_deleted = 0 and o.order_date >= (select m.move_date from biz_move m where m.is_deleted = 0 and m.status = 'finished' "
                    + (inWarehouse != null ? "and m.warehouse_in = ? " : "")
                    + " order by m.move_date desc limit 1) group by od.goods) o on o.goods = g.id ";
            String noStockSql = "";
            String posiStckSql = "";
            // Split view without filters for non-return moves: page 0 is forced to 100 rows and
            // lists goods that meet the condition, later pages list those that do not.
            // outWarehouseStock 1 picks goods sold since the last move, 2 goods with negative
            // stock, which reads s and so relies on the receiving-warehouse join. setRows changes
            // the caller's Pageable.
            if ((filters == null || (filters != null && filters.length <= 0)) && !isReturn && StringUtils.isNotBlank(outWarehouseStock) && pageable != null) {
                if (pageable.getPage() == 0) {
                    pageable.setRows(100);
                    if ("1".equals(outWarehouseStock)) {
                        noStockSql = " and (o.qty is not null and o.qty > 0) ";
                    } else if ("2".equals(outWarehouseStock)) {
                        noStockSql = " and (s.qty is not null and s.qty < 0) ";
                    }
                } else {
                    if ("1".equals(outWarehouseStock)) {
                        noStockSql = " and (o.qty is null or o.qty <= 0) ";
                    } else if ("2".equals(outWarehouseStock)) {
                        noStockSql = " and (s.qty is null or s.qty >= 0) ";
                    }
                }
            }
            // For returns the split uses positive receiving-warehouse stock: page 0 with 100 rows
            // shows goods in stock, later pages the rest.
            if ((filters == null || (filters != null && filters.length <= 0)) && isReturn && pageable != null) {
                if (pageable.getPage() == 0) {
                    pageable.setRows(100);
                    posiStckSql = " and (s.qty is not null and s.qty > 0) ";
                } else {
                    posiStckSql = " and (s.qty is null or s.qty <= 0) ";
                }
            }
            String priceSql = "";
            String pricesColumn = "";
            // 价格体系ID，作为查询参数传入
            String priceCategoryParam = null;
            // carRequirePriceSource picks the price columns: blank or 0 adds none, 1 cost price, 2
            // fixed cost, and any other value is taken as a price category id.
            Setting priceSetting = getSettingDao().find(Setting.Code.carRequirePriceSource);
            String priceCode = priceSetting != null && priceSetting.getValue() != null ? priceSetting.getStringValue() : null;
            if (StringUtils.isNotBlank(priceCode)) {
                if (StringUtils.equals("0", priceCode)) {
                    priceSql = "";
                    pricesColumn = "";
                } else if (StringUtils.equals("1", priceCode)) {
                    // 成本价
                    priceSql = "";
                    // Cost price is per large unit: luPrice takes it as is, price divides it by
                    // lu_qty, and midPrice multiplies that by mid_qty, rounded to six places. Cost
                    // 24 with lu_qty 12 and mid_qty 6 gives luPrice 24, price 2 and midPrice 12.
                    // sparePartsSales uses it directly as the base price.
                    pricesColumn = ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'entireSales' or g.sale_mode = 'threeUnitSales') then ifnull(g.cost_price, 0) else 0 end as luPrice"
                            + ", case when g.sale_mode = 'threeUnitSales' then round(ifnull(g.cost_price / g.lu_qty, 0) * ifnull(g.mid_qty, 0), 6) else 0 end as midPrice"
                            + ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') then round(ifnull(g.cost_price / g.lu_qty, 0), 6) when g.sale_mode = 'sparePartsSales' then ifnull(g.cost_price, 0) else 0 end as price ";
                } else if (StringUtils.equals("2", priceCode)) {
                    // 固定成本价
                    priceSql = "";
                    // Same arithmetic as the cost-price case, using fixed_cost.
                    pricesColumn = ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'entireSales' or g.sale_mode = 'threeUnitSales') then ifnull(g.fixed_cost, 0) else 0 end as luPrice"
                            + ", case when g.sale_mode = 'threeUnitSales' then round(ifnull(g.fixed_cost / g.lu_qty, 0) * ifnull(g.mid_qty, 0), 6) else 0 end as midPrice"
                            + ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') then round(ifnull(g.fixed_cost / g.lu_qty, 0), 6) when g.sale_mode = 'sparePartsSales' then ifnull(g.fixed_cost, 0) else 0 end as price ";
                } else {
                    // 价格体系对应的价格
                    priceSql = " left join bas_goods_price p on g.id = p.goods and p.is_deleted = 0 and p.category_name = (select `name` from bas_goods_price_category where is_deleted = 0 and id = ? ) ";
                    // The id is bound inside a subquery that resolves it to the category name; its
                    // value goes last among the hand-built parameters.
                    priceCategoryParam = priceCode;
                    pricesColumn = ", ifnull(p.lu_price, 0) luPrice"
                            + ", ifnull(p.mid_price, 0) midPrice"
                            + ", ifnull(p.price, 0) price ";
                }
            }
            String sql = "";
            List<String> values = new ArrayList<>();
            // moveSelectType is switched on directly, so it must be non-null on this path; only
            // the remote request tolerates null.
            switch (moveSelectType) {
                case all:
                    // all: every enabled goods with stock, sales since the last move, out-stock
                    // and the optional price columns, narrowed by the split conditions above.
                    sql += "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.sale_mode, g.unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.property1, g.property2, g.property3, g.header_image_url, g.package_promotion, g.available_period " + stockQty + ""
                            + ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') then ifnull(o.qty / g.lu_qty, 0) when g.sale_mode = 'entireSales' then ifnull(o.qty, 0) else 0 end as saleLuQty"
                            + ", case when g.sale_mode = 'threeUnitSales' then ifnull((o.qty % ifnull(g.lu_qty, 1)) / g.mid_qty, 0) else 0 end as saleMidQty"
                            + ", case when g.sale_mode = 'threeUnitSales' then ifnull((o.qty % ifnull(g.lu_qty, 1)) % g.mid_qty, 0) when g.sale_mode = 'bulkSales' then ifnull(o.qty % g.lu_qty, 0) when g.sale_mode = 'sparePartsSales' then ifnull(o.qty, 0) else 0 end as saleQty "
                            + outStockQty + pricesColumn + " from bas_goods g ";
                    sql += stockSql + orderSql + outStockSql + priceSql;
                    sql += " where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' " + noStockSql + posiStckSql;
                    // Values in placeholder order: receiving warehouse for s and again for the
                    // move subquery in o, then the sending warehouse for so, then the price
                    // category id.
                    if (inWarehouse != null) {
                        values.add(inWarehouse);
                        values.add(inWarehouse);
                    }
                    if (outWarehouse != null) {
                        values.add(outWarehouse);
                    }
                    if (priceCategoryParam != null) {
                        values.add(priceCategoryParam);
                    }
                    break;
                // historySale: only goods sold within the configured days, joined before the stock
                // and sales joins; the split conditions are not appended for this type.
                case historySale:
                    // Without the carRequireHistorySaleDays setting both bounds are the same
                    // instant, so the window is a single moment.
                    String timeStamp = String.valueOf(DateUtils.nowMillis());
                    String endStamp = String.valueOf(DateUtils.nowMillis());
                    Setting historySaleSetting = getSettingDao().find(Setting.Code.carRequireHistorySaleDays);
                    if (historySaleSetting != null && historySaleSetting.getValue() != null) {
                        Integer days = historySaleSetting.getIntegerValue();
                        Calendar startCal = Calendar.getInstance();
                        // With 7 days the window starts at midnight seven days before today and
                        // ends at the value from DateUtils.getLastSecondOfToday.
                        startCal.add(Calendar.DAY_OF_YEAR, -days);
                        startCal.set(Calendar.HOUR_OF_DAY, 0);
                        startCal.set(Calendar.MINUTE, 0);
                        startCal.set(Calendar.SECOND, 0);
                        startCal.set(Calendar.MILLISECOND, 0);
                        Date startDate = startCal.getTime();
                        Date endDate = DateUtils.getLastSecondOfToday();
                        timeStamp = String.valueOf(startDate.getTime());
                        endStamp = String.valueOf(endDate.getTime());
                    }
                    sql += "select g.id, g.code, g.name, g.barcode, g.lu_barcode, g.mid_barcode, g.category_name, g.brand_name, g.spec, g.sale_mode, g.unit, g.lu_unit, g.lu_qty, g.mid_unit, g.mid_qty, g.property1, g.property2, g.property3, g.header_image_url, g.package_promotion, g.available_period " + stockQty + ""
                            + ", case when (g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') then ifnull(o.qty / g.lu_qty, 0) when g.sale_mode = 'entireSales' then ifnull(o.qty, 0) else 0 end as saleLuQty"
                            + ", case when g.sale_mode = 'threeUnitSales' then ifnull((o.qty % ifnull(g.lu_qty, 1)) / g.mid_qty, 0) else 0 end as saleMidQty"
                            + ", case when g.sale_mode = 'threeUnitSales' then ifnull((o.qty % ifnull(g.lu_qty, 1)) % g.mid_qty, 0) when g.sale_mode = 'bulkSales' then ifnull(o.qty % g.lu_qty, 0) when g.sale_mode = 'sparePartsSales' then ifnull(o.qty, 0) else 0 end as saleQty "
                            + outStockQty + pricesColumn + " from bas_goods g ";
                    // The ho join comes before the others, so its two date values are added before
                    // the warehouse values.
                    sql += " join (select od.goods from biz_order o join biz_order_dtl od on od.`order` = o.id and od.is_deleted = 0 where o.is_deleted = 0 and o.is_cancelled = 0 and o.status not in ( 'rejected' ) and o.order_date >= ? and o.order_date <= ? group by od.goods) ho on ho.goods = g.id "
                            + stockSql + orderSql + outStockSql + priceSql;
                    sql += " where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' ";
                    values.add(timeStamp);
                    values.add(endStamp);
                    if (inWarehouse != null) {
                        values.add(inWarehouse);
                        values.add(inWarehouse);
                    }
                    if (outWarehouse != null) {
                        values.add(outWarehouse);
                    }
                    if (priceCategoryParam != null) {
                        values.add(priceCategoryParam);
                    }
                    break;
                case promotion:
                    // promotion: goods of package promotions that are open now. Stock and
                    // out-stock are counted in whole packages with the same per-component minimum
                    // as in findGoodsPricePage, once for each warehouse side.
                    String stockClause = inWarehouse != null
                            ? " left join (select p.id, min(ifnull(s.qty, 0) / g.qty) qty from bas_package_promotion p join (select pg.goods, sum((case when ((g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') and g.lu_unit = pg.unit)  then ifnull(pg.qty * g.lu_qty, 0) when (g.sale_mode = 'threeUnitSales' and g.mid_unit = pg.unit) then ifnull(pg.qty * g.mid_qty, 0) else ifnull(pg.qty, 0) end)) qty, pg.package_promotion from bas_package_promotion_goods_dtl pg left join bas_goods g on g.id = pg.goods and g.is_deleted = 0 and g.`status` = 'enabled' where pg.is_deleted = 0 group by pg.package_promotion, pg.goods) g on g.package_promotion = p.id left join ( select goods, sum(qty) qty from biz_goods_stock where is_deleted = 0 and warehouse = ? group by goods ) s on g.goods = s.goods where p.is_deleted = 0 and p.`enable` = 1 group by g.package_promotion) s on s.id = g.package_promotion "
                            : "";
                    String stockClauseOut = outWarehouse != null
                            ? " left join (select p.id, min(ifnull(s.qty, 0) / g.qty) qty from bas_package_promotion p join (select pg.goods, sum((case when ((g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales') and g.lu_unit = pg.unit)  then ifnull(pg.qty * g.lu_qty, 0) when (g.sale_mode = 'threeUnitSales' and g.mid_unit = pg.unit) then ifnull(pg.qty * g.mid_qty, 0) else ifnull(pg.qty, 0) end)) qty, pg.package_promotion from bas_package_promotion_goods_dtl pg left join bas_goods g on g.id = pg.goods and g.is_deleted = 0 and g.`status` = 'enabled' where pg.is_deleted = 0 group by pg.package_promotion, pg.goods) g on g.package_promotion = p.id left join ( select goods, sum(qty) qty from biz_goods_stock where is_deleted = 0 and warehouse = ? group by goods ) s on g.goods = s.goods where p.is_deleted = 0 and p.`enable` = 1 group by g.package_promotion) so on so.id = g.package_promotion "
                            : "";
                    // Open now is computed inside SQLite as strftime seconds times 1000, to match
                    // millisecond begin and end dates. Only luPrice carries the package money; the
                    // other two prices are 0.
                    sql += "select g.id as id, g.code as code, g.name as name, g.barcode as barcode, g.category_name as category_name, g.brand_name as brand_name, g.spec as spec, g.sale_mode as sale_mode, g.unit as unit, g.lu_unit as lu_unit, g.lu_qty as lu_qty, g.mid_unit as mid_unit, g.mid_qty as mid_qty, g.property1 as property1, g.property2 as property2, g.property3 as property3, g.header_image_url as header_image_url, g.package_promotion as package_promotion "
                            + (inWarehouse != null ? ", ifnull(s.qty, 0) stockLuQty " : " ")
                            + (outWarehouse != null ? ", ifnull(so.qty, 0) outStockLuQty " : " ")
                            + ", p.package_money luPrice, 0 as midPrice, 0 as price from bas_goods g join ( select p.id pid, p.package_money, p.source_money from bas_package_promotion p where p.is_deleted = 0 and p.`enable` = 1 and p.begin_date <= strftime('%s','now') * 1000 and p.end_date >= strftime('%s','now') * 1000 ) p on p.pid = g.package_promotion ";
                    sql += stockClause + stockClauseOut;
                    sql += " where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' ";
                    if (inWarehouse != null) {
                        values.add(inWarehouse);
                    }
                    if (outWarehouse != null) {
                        values.add(outWarehouse);
                    }
                    break;
                default:
                    sql = null;
                    break;
            }
            // 过滤条件
            SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, defaultOrders, pageable);
            // The filters, the fixed sort and the page go last, and their values follow the
            // hand-built ones.
            sql += clause;
            if (LogUtils.IS_ENABLED) {
                LogUtils.d("Executing SQL [" + sql + "].");
            }
            if (ArrayUtils.isNotEmpty(clause.getParameters())) {
                Collections.addAll(values, clause.getParameters());
            }
            Cursor cursor = null;
            try {
                cursor = getDb().rawQuery(sql, values.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
                if (cursor != null && cursor.getCount() > 0) {
                    List<GoodsVoForMove> result = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        GoodsVoForMove vo = new GoodsVoForMove();
                        int len = cursor.getColumnCount();
                        for (int i = 0; i < len; i++) {
                            String fieldName = cursor.getColumnName(i);
                            if ("id".equals(fieldName)) {
                                vo.setId(cursor.getString(i));
                                // id is written to both id and goodsId.
                                vo.setGoodsId(cursor.getString(i));
                            } else if ("code".equals(fieldName)) {
                                vo.setCode(cursor.getString(i));
                            } else if ("name".equals(fieldName)) {
                                vo.setName(cursor.getString(i));
                            } else if ("barcode".equals(fieldName)) {
                                vo.setBarcode(cursor.getString(i));
                            } else if ("lu_barcode".equals(fieldName)) {
                                vo.setLuBarcode(cursor.getString(i));
                            } else if ("mid_barcode".equals(fieldName)) {
                                vo.setMidBarcode(cursor.getString(i));
                            } else if ("category_name".equals(fieldName)) {
                                vo.setCategoryName(cursor.getString(i));
                            } else if ("brand_name".equals(fieldName)) {
                                vo.setBrandName(cursor.getString(i));
                            } else if ("spec".equals(fieldName)) {
                                vo.setSpec(cursor.getString(i));
                            } else if ("sale_mode".equals(fieldName)) {
                                vo.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
                            } else if ("enable_multi_unit".equals(fieldName)) {
                                vo.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
                            } else if ("unit".equals(fieldName)) {
                                vo.setUnit(cursor.getString(i));
                            } else if ("lu_unit".equals(fieldName)) {
                                vo.setLuUnit(cursor.getString(i));
                            } else if ("lu_qty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("mid_unit".equals(fieldName)) {
                                vo.setMidUnit(cursor.getString(i));
                            } else if ("mid_qty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("property1".equals(fieldName)) {
                                vo.setProperty1(cursor.getString(i));
                            } else if ("property2".equals(fieldName)) {
                                vo.setProperty2(cursor.getString(i));
                            } else if ("property3".equals(fieldName)) {
                                vo.setProperty3(cursor.getString(i));
                            } else if ("header_image_url".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
                                }
                            } else if ("package_promotion".equals(fieldName)) {
                                vo.setPackagePromotion(cursor.getString(i));
                            } else if ("available_period".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setAvailablePeriod(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("stockLuQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    // Large and middle counts are truncated to whole units; base
                                    // counts and prices keep their fractions.
                                    vo.setStockLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)).setScale(0, BigDecimal.ROUND_DOWN));
                                }
                            } else if ("stockMidQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setStockMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)).setScale(0, BigDecimal.ROUND_DOWN));
                                }
                            } else if ("stockQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setStockQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("outStockLuQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setOutStockLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)).setScale(0, BigDecimal.ROUND_DOWN));
                                }
                            } else if ("outStockMidQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setOutStockMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)).setScale(0, BigDecimal.ROUND_DOWN));
                                }
                            } else if ("outStockQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setOutStockQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("saleLuQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setSaleLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)).setScale(0, BigDecimal.ROUND_DOWN));
                                }
                            } else if ("saleMidQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setSaleMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)).setScale(0, BigDecimal.ROUND_DOWN));
                                }
                            } else if ("saleQty".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setSaleQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("price".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("midPrice".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            } else if ("luPrice".equals(fieldName)) {
                                if (!cursor.isNull(i)) {
                                    vo.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
                                }
                            }
                        }
                        result.add(vo);
                    }
                    return result;
                }

                return Collections.emptyList();
            } catch (RuntimeException e) {
                throw new DbException(e);
            } finally {
                closeCursor(cursor);
            }
        }
        // Remote path: each argument is sent only when present; outWarehouseStock is not part of
        // the request.
        RequestParams params = new RequestParams();
        if (moveSelectType != null) {
            params.addQueryStringParameter("type", moveSelectType.name());
        }
        if (isReturn != null) {
            params.addQueryStringParameter("isReturn", isReturn.toString());
        }
        if (isOneClickAdd != null) {
            params.addQueryStringParameter("isOneClickAdd", isOneClickAdd.toString());
        }
        if (outWarehouse != null) {
            params.addQueryStringParameter("outWarehouse", outWarehouse);
        }
        if (inWarehouse != null) {
            params.addQueryStringParameter("inWarehouse", inWarehouse);
        }
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        } else {
            // Without a page the server is told isPaging=false.
            params.addQueryStringParameter("isPaging", "false");
        }
        return JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET, "https://api.example:443/app/goods/require",
                "application/vnd.ykx.goods-v1+json", params)), GoodsVoForMove.class);
    }
    /**
     * 查询采购的商品
     *
     * @param warehouse 仓库ID
     * @param filters   过滤参数
     * @param orders    优先级排序规则参数
     * @param pageable  分页参数
     * @return 商品
     */
    public List<GoodsVo> findPageForPurchase(String warehouse, FieldFilter[] filters,
                                             FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Server-only purchase list. Only the first category_name filter becomes a category_code
        // prefix match, changed in the caller's array before it is serialised into fieldFilters.
        if (filters != null && filters.length > 0) {
            for (FieldFilter filter : filters) {
                if ("category_name".equals(filter.getField())) {
                    String valObj = (String) filter.getValue();
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(valObj + "%");
                    filter.setIsAnd(true);
                    break;
                }
            }
        }
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(warehouse)) {
            params.addQueryStringParameter("warehouse", warehouse);
        }
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET, "https://api.example:443/app/goods/purchase",
                "application/vnd.ykx.goods-v1+json", params)), GoodsVo.class);
    }

    /**
     * Unit names from the local bas_unit table, newest first, with blank names dropped; no rows
     * gives an empty list.
     */
    public List<String> findUnitList() throws DbException {
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select name as unit from bas_unit where is_deleted = 0 order by create_date desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                List<String> unitList = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    String unit = cursor.getString(0);
                    if (StringUtils.isNotBlank(unit)) {
                        unitList.add(unit);
                    }
                }
                return unitList;
            }
            return Collections.emptyList();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Turns a filter parameter name into selectable filter entries; unknown names, and brands or
     * categories with no rows, give an empty list. Switching on a null String throws
     * NullPointerException, so fieldName must be non-null.
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        switch (fieldName) {
            case "brand_name":
                // Every undeleted brand in bas_goods_brand, not only brands of enabled goods.
                List<String> goodsBrands = findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(goodsBrands)) {
                    fieldFilterParameters = new ArrayList<>(goodsBrands.size());
                    for (String brandName : goodsBrands) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, brandName,
                                FieldFilter.eq(fieldName, brandName, "g")));
                    }
                }
                break;
            case "goods_category_name":
                // Top-level categories only. Each entry filters category_name by the category
                // code; the finders that rewrite category_name filters turn it into category_code
                // like code%, so choosing a parent also matches its sub-categories.
                List<GoodsCategory> goodsCategories = findGoodsCategoryList(null);
                if (CollectionUtils.isNotEmpty(goodsCategories)) {
                    fieldFilterParameters = new ArrayList<>(goodsCategories.size());
                    for (GoodsCategory goodsCategory : goodsCategories) {
                        fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, goodsCategory.getName(), goodsCategory.getId(), goodsCategory.getCode(),
                                FieldFilter.eq("category_name", goodsCategory.getCode(), "g")));
                    }
                }
                break;
            case "status":
                // Three fixed entries in the order enabled, waitSales, disabled, each carrying a
                // resource-style key and no display value.
                fieldFilterParameters = new ArrayList<>(Goods.Status.values().length);
                fieldFilterParameters.add(new FieldFilterParameter(fieldName, "goods_status_enabled", null,
                        FieldFilter.eq(fieldName, Goods.Status.enabled, "g")));
                fieldFilterParameters.add(new FieldFilterParameter(fieldName, "goods_status_waitSales", null,
                        FieldFilter.eq(fieldName, Goods.Status.waitSales, "g")));
                fieldFilterParameters.add(new FieldFilterParameter(fieldName, "goods_status_disabled", null,
                        FieldFilter.eq(fieldName, Goods.Status.disabled, "g")));
                break;
        }
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

    /**
     * Creates a goods on the server and then in the local database. A new id is assigned to the
     * passed object, empty text fields become null, and the two flags default to false. The record
     * is filled key by key, so a bas_goods column not put here is not sent.
     */
    public void save(Goods goods, List<Image> images) throws DbException, HttpException {
        checkNotNull(goods, "Goods is null.");

        Date nowDate = DateUtils.now();
        String uuid = UUIDUtils.generate();
        goods.setId(uuid);
        goods.setIsDeleted(false);
        goods.setCreateDateAndEditDate(nowDate);
        goods.setCreatorAndEditor(PrincipalUtils.getName(context));
        goods.setEnterprise(PrincipalUtils.getEnterpriseId(context));
        // toNullIfEmpty keeps empty strings out of the record, so blank barcodes and units are
        // stored as NULL.
        goods.setBarcode(TypeUtils.toNullIfEmpty(goods.getBarcode()));
        goods.setLuBarcode(TypeUtils.toNullIfEmpty(goods.getLuBarcode()));
        goods.setMidBarcode(TypeUtils.toNullIfEmpty(goods.getMidBarcode()));
        goods.setSpec(TypeUtils.toNullIfEmpty(goods.getSpec()));
        goods.setUnit(TypeUtils.toNullIfEmpty(goods.getUnit()));
        goods.setLuUnit(TypeUtils.toNullIfEmpty(goods.getLuUnit()));
        goods.setLuQty(goods.getLuQty());
        goods.setMidUnit(TypeUtils.toNullIfEmpty(goods.getMidUnit()));
        goods.setMidQty(goods.getMidQty());
        goods.setEnableMultiUnit(goods.getEnableMultiUnit());
        goods.setHeaderImageUrl(TypeUtils.toNullIfEmpty(goods.getHeaderImageUrl()));
        goods.setProperty1(TypeUtils.toNullIfEmpty(goods.getProperty1()));
        goods.setProperty2(TypeUtils.toNullIfEmpty(goods.getProperty2()));
        goods.setProperty3(TypeUtils.toNullIfEmpty(goods.getProperty3()));
        goods.setEnablePriceChange(goods.getEnablePriceChange());
        goods.setDescription(TypeUtils.toNullIfEmpty(goods.getDescription()));
        if (goods.getIsDefaultGift() == null) {
            goods.setIsDefaultGift(false);
        }
        if (goods.getIsNew() == null) {
            goods.setIsNew(false);
        }
        goods.setRemark(TypeUtils.toNullIfEmpty(goods.getRemark())); //备注

        String[] fields = TableFieldConfiguration.getFields("bas_goods");
        // The configured bas_goods field count sizes the record.
        SyncRecord syncRecord = new SyncRecord(fields.length);
        syncRecord.put("id", uuid);
        syncRecord.put("is_deleted", TypeUtils.toInteger(goods.getIsDeleted()));
        syncRecord.put("create_date", TypeUtils.toLong(nowDate));
        syncRecord.put("edit_date", TypeUtils.toLong(nowDate));
        syncRecord.put("creator", goods.getCreator());
        syncRecord.put("editor", goods.getCreator());
        // New records start at the initial version and are marked pushed because they are sent to
        // the server in this same call.
        syncRecord.put("version", CommonAttributes.INITIAL_VERSION);
        syncRecord.put("is_pushed", CommonAttributes.TRUE);
        syncRecord.put("enterprise", goods.getEnterprise());
        syncRecord.put("code", goods.getCode());
        syncRecord.put("name", goods.getName());
        syncRecord.put("barcode", goods.getBarcode());
        syncRecord.put("lu_barcode", goods.getLuBarcode());
        syncRecord.put("mid_barcode", goods.getMidBarcode());
        syncRecord.put("category_code", goods.getCategoryCode());
        syncRecord.put("category_name", goods.getCategoryName());
        syncRecord.put("brand_name", goods.getBrandName());
        syncRecord.put("spec", goods.getSpec());
        syncRecord.put("unit", goods.getUnit());
        syncRecord.put("sale_mode", TypeUtils.toString(goods.getSaleMode()));
        syncRecord.put("enable_multi_unit", goods.getEnableMultiUnit());
        syncRecord.put("lu_unit", goods.getLuUnit());
        syncRecord.put("lu_qty", goods.getLuQty());
        syncRecord.put("mid_unit", goods.getMidUnit());
        syncRecord.put("mid_qty", goods.getMidQty());
        syncRecord.put("status", TypeUtils.toString(goods.getStatus()));
        syncRecord.put("retail_price", TypeUtils.toDouble(goods.getRetailPrice(), null));
        syncRecord.put("cost_price", TypeUtils.toDouble(goods.getCostPrice(), null));
        syncRecord.put("min_sale_price", TypeUtils.toDouble(goods.getMinSalePrice(), null));
        syncRecord.put("max_sale_price", TypeUtils.toDouble(goods.getMaxSalePrice(), null));
        syncRecord.put("header_image_url", goods.getHeaderImageUrl());
        syncRecord.put("property1", goods.getProperty1());
        syncRecord.put("property2", goods.getProperty2());
        syncRecord.put("property3", goods.getProperty3());
        syncRecord.put("enable_price_change", goods.getEnablePriceChange());
        syncRecord.put("description", goods.getDescription());
        syncRecord.put("is_default_gift", goods.getIsDefaultGift());
        syncRecord.put("is_new", goods.getIsNew());
        syncRecord.put("remark", goods.getRemark()); //备注

        List<SyncRecord> sr = new ArrayList<>();
        fields = TableFieldConfiguration.getFields("bas_image");
        // A header image URL becomes its own bas_image row with a fresh id, and header_image in
        // the goods record points at that id. The uuid variable is reused here, while goods.getId
        // still returns the goods id.
        if (goods.getHeaderImageUrl() != null) {
            SyncRecord imageRecord = new SyncRecord(fields.length);
            uuid = UUIDUtils.generate();
            imageRecord.put("id", uuid);
            imageRecord.put("is_deleted", CommonAttributes.FALSE);
            imageRecord.put("create_date", TypeUtils.toLong(nowDate));
            imageRecord.put("edit_date", TypeUtils.toLong(nowDate));
            imageRecord.put("creator", goods.getEditor());
            imageRecord.put("editor", goods.getEditor());
            imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
            imageRecord.put("is_pushed", CommonAttributes.TRUE);
            imageRecord.put("enterprise", goods.getEnterprise());
            imageRecord.put("type", Image.Type.goods);
            imageRecord.put("biz_id", goods.getId());
            imageRecord.put("source_url", goods.getHeaderImageUrl());
            sr.add(imageRecord);

            syncRecord.put("header_image", uuid);
        }
        // Extra images become further bas_image rows tied to the goods through biz_id, each with a
        // new id.
        if (CollectionUtils.isNotEmpty(images)) {
            for (Image objImage : images) {
                SyncRecord imageRecord = new SyncRecord(fields.length);
                imageRecord.put("id", UUIDUtils.generate());
                imageRecord.put("is_deleted", CommonAttributes.FALSE);
                imageRecord.put("create_date", TypeUtils.toLong(nowDate));
                imageRecord.put("edit_date", TypeUtils.toLong(nowDate));
                imageRecord.put("creator", goods.getEditor());
                imageRecord.put("editor", goods.getEditor());
                imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
                imageRecord.put("is_pushed", CommonAttributes.TRUE);
                imageRecord.put("enterprise", goods.getEnterprise());
                imageRecord.put("type", Image.Type.goods);
                imageRecord.put("biz_id", goods.getId());
                imageRecord.put("source_url", objImage.getSourceUrl());
                sr.add(imageRecord);
            }
        }
        SyncTable upload = new SyncTable(2);
        upload.put("bas_goods", Arrays.asList(syncRecord));
        Map imageFields = null;
        if (CollectionUtils.isNotEmpty(sr)) {
            upload.put("bas_image", sr);
            // Image file fields are resolved only when image rows exist; otherwise sync receives
            // null.
            imageFields = TableFieldConfiguration.getImageFileFields("bas_goods", "bas_image");
        }
        AppSync appSync = new AppSync(upload, null);
        // Server first, then local: if sync throws, updateLocalDbBySyncTable is not reached and
        // the local database does not get the new goods.
        CoreSynchronizer.sync(context, appSync, imageFields);
        CoreSynchronizer.updateLocalDbBySyncTable(context, upload);
    }

    /**
     * Updates a goods by editing its stored SyncRecord rather than building a new one, so columns
     * not covered here keep their stored values. The header image is replaced only when its URL
     * changed, and then the old image row is sent again marked deleted.
     */
    public void update(Goods goods, List<Image> images) throws DbException, HttpException {
        checkNotNull(goods, "Goods is empty.");
        String id = goods.getId();
        checkStringNotEmpty(id, "Goods ID is empty.");

        Date nowDate = DateUtils.now();
        goods.setEditDate(nowDate);
        goods.setEditor(PrincipalUtils.getName(context));
        goods.setBarcode(TypeUtils.toNullIfEmpty(goods.getBarcode()));
        goods.setLuBarcode(TypeUtils.toNullIfEmpty(goods.getLuBarcode()));
        goods.setMidBarcode(TypeUtils.toNullIfEmpty(goods.getMidBarcode()));
        goods.setSpec(TypeUtils.toNullIfEmpty(goods.getSpec()));
        goods.setUnit(TypeUtils.toNullIfEmpty(goods.getUnit()));
        goods.setLuUnit(TypeUtils.toNullIfEmpty(goods.getLuUnit()));
        goods.setLuQty(goods.getLuQty());
        goods.setMidUnit(TypeUtils.toNullIfEmpty(goods.getMidUnit()));
        goods.setMidQty(goods.getMidQty());
        goods.setEnableMultiUnit(goods.getEnableMultiUnit());
        goods.setHeaderImageUrl(TypeUtils.toNullIfEmpty(goods.getHeaderImageUrl()));
        goods.setProperty1(TypeUtils.toNullIfEmpty(goods.getProperty1()));
        goods.setProperty2(TypeUtils.toNullIfEmpty(goods.getProperty2()));
        goods.setProperty3(TypeUtils.toNullIfEmpty(goods.getProperty3()));
        goods.setEnablePriceChange(goods.getEnablePriceChange());
        goods.setDescription(TypeUtils.toNullIfEmpty(goods.getDescription()));
        if (goods.getIsDefaultGift() == null) {
            goods.setIsDefaultGift(false);
        }
        if (goods.getIsNew() == null) {
            goods.setIsNew(false);
        }
        goods.setRemark(TypeUtils.toNullIfEmpty(goods.getRemark())); //备注

        // The stored record comes from the goods synchronizer; a missing one is passed to
        // throwDbException.
        SyncRecord syncRecord = getGoodsSynchronizer().find(id);
        if (syncRecord == null) {
            throwDbException("The updating goods does not exist.");
        }

        // The stored header_image_url is a path without the host, and header_image holds the id of
        // its bas_image row.
        String fileId = null;
        if (syncRecord.get("header_image_url") != null) {
            fileId = (String) syncRecord.get("header_image_url");
        }
        String oldImageId = null;
        if (syncRecord.get("header_image") != null) {
            oldImageId = (String) syncRecord.get("header_image");
        }

        // filechange is false when the new URL is blank, true when the stored path is blank, and
        // otherwise true only when the new URL differs from host plus stored path. A URL read
        // through find and sent back unchanged therefore compares equal and keeps the current
        // image.
        boolean filechange = StringUtils.isNotBlank(goods.getHeaderImageUrl()) ? StringUtils.isNotBlank(fileId) ? (!StringUtils.equals(goods.getHeaderImageUrl(), "https://api.example:443" + fileId)) : true : false;
        // The value that cover returns for edit_date is stored as previous_edit_date, and
        // edit_date becomes now.
        syncRecord.put("previous_edit_date", (Long) syncRecord.cover("edit_date", TypeUtils.toLong(nowDate)));
        syncRecord.cover("editor", goods.getEditor());
        syncRecord.cover("is_pushed", CommonAttributes.TRUE);
        syncRecord.cover("code", goods.getCode());
        syncRecord.cover("name", goods.getName());
        syncRecord.cover("barcode", goods.getBarcode());
        syncRecord.cover("lu_barcode", goods.getLuBarcode());
        syncRecord.cover("mid_barcode", goods.getMidBarcode());
        syncRecord.cover("category_code", goods.getCategoryCode());
        syncRecord.cover("category_name", goods.getCategoryName());
        syncRecord.cover("brand_name", goods.getBrandName());
        syncRecord.cover("spec", goods.getSpec());
        syncRecord.cover("unit", goods.getUnit());
        syncRecord.cover("sale_mode", TypeUtils.toString(goods.getSaleMode()));
        syncRecord.cover("enable_multi_unit", goods.getEnableMultiUnit());
        syncRecord.cover("lu_unit", goods.getLuUnit());
        syncRecord.cover("lu_qty", goods.getLuQty());
        syncRecord.cover("mid_unit", goods.getMidUnit());
        syncRecord.cover("mid_qty", goods.getMidQty());
        syncRecord.cover("status", TypeUtils.toString(goods.getStatus()));
        syncRecord.cover("retail_price", TypeUtils.toDouble(goods.getRetailPrice(), null));
        syncRecord.cover("cost_price", TypeUtils.toDouble(goods.getCostPrice(), null));
        syncRecord.cover("min_sale_price", TypeUtils.toDouble(goods.getMinSalePrice(), null));
        syncRecord.cover("max_sale_price", TypeUtils.toDouble(goods.getMaxSalePrice(), null));
        syncRecord.cover("property1", goods.getProperty1());
        syncRecord.cover("property2", goods.getProperty2());
        syncRecord.cover("property3", goods.getProperty3());
        syncRecord.cover("enable_price_change", goods.getEnablePriceChange());
        syncRecord.cover("description", goods.getDescription());
        syncRecord.cover("is_default_gift", goods.getIsDefaultGift());
        syncRecord.cover("is_new", goods.getIsNew());
        syncRecord.cover("remark", goods.getRemark());

        List<SyncRecord> imageRecordList = new ArrayList<>();
        String[] fields = TableFieldConfiguration.getFields("bas_image");
        // A changed header creates a new bas_image row, and header_image and header_image_url in
        // the goods record are pointed at it.
        if (filechange) {
            if (goods.getHeaderImageUrl() != null) {
                SyncRecord imageRecord = new SyncRecord(fields.length);
                String headImageId = UUIDUtils.generate();
                imageRecord.put("id", headImageId);
                imageRecord.put("is_deleted", CommonAttributes.FALSE);
                imageRecord.put("create_date", TypeUtils.toLong(nowDate));
                imageRecord.put("edit_date", TypeUtils.toLong(nowDate));
                imageRecord.put("creator", goods.getEditor());
                imageRecord.put("editor", goods.getEditor());
                imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
                imageRecord.put("is_pushed", CommonAttributes.TRUE);
                imageRecord.put("enterprise", PrincipalUtils.getEnterpriseId(context));
                imageRecord.put("type", Image.Type.goods);
                imageRecord.put("biz_id", id);
                imageRecord.put("source_url", goods.getHeaderImageUrl());
                imageRecordList.add(imageRecord);
                syncRecord.cover("header_image", headImageId);
                syncRecord.cover("header_image_url", goods.getHeaderImageUrl());
            } else {
                syncRecord.cover("header_image", null);
                syncRecord.cover("header_image_url", null);
            }

            // The previous header image row is resent with is_deleted true and its old path, which
            // retires it on both sides.
            if (StringUtils.isNotBlank(oldImageId)) {
                SyncRecord imageRecord = new SyncRecord(fields.length);
                imageRecord.put("id", oldImageId);
                imageRecord.put("is_deleted", CommonAttributes.TRUE);
                imageRecord.put("create_date", TypeUtils.toLong(nowDate));
                imageRecord.put("edit_date", TypeUtils.toLong(nowDate));
                imageRecord.put("creator", goods.getEditor());
                imageRecord.put("editor", goods.getEditor());
                imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
                imageRecord.put("is_pushed", CommonAttributes.TRUE);
                imageRecord.put("enterprise", PrincipalUtils.getEnterpriseId(context));
                imageRecord.put("type", Image.Type.goods);
                imageRecord.put("biz_id", id);
                imageRecord.put("source_url", fileId);
                imageRecordList.add(imageRecord);
            }
        }
        // Passed images keep their id when they have one, so existing rows can be updated or
        // marked deleted through getIsDeleted; images without an id are inserted with a new one.
        if (CollectionUtils.isNotEmpty(images)) {
            for (Image objImage : images) {
                SyncRecord imageRecord = new SyncRecord(fields.length);
                if (StringUtils.isNotBlank(objImage.getId())) {
                    imageRecord.put("id", objImage.getId());
                } else {
                    imageRecord.put("id", UUIDUtils.generate());
                }
                imageRecord.put("is_deleted", objImage.getIsDeleted() != null ? (Object) objImage.getIsDeleted() : CommonAttributes.FALSE);
                imageRecord.put("create_date", TypeUtils.toLong(nowDate));
                imageRecord.put("edit_date", TypeUtils.toLong(nowDate));
                imageRecord.put("creator", goods.getEditor());
                imageRecord.put("editor", goods.getEditor());
                imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
                imageRecord.put("is_pushed", CommonAttributes.TRUE);
                imageRecord.put("enterprise", PrincipalUtils.getEnterpriseId(context));
                imageRecord.put("type", Image.Type.goods);
                imageRecord.put("biz_id", id);
                imageRecord.put("source_url", objImage.getSourceUrl());
                imageRecordList.add(imageRecord);
            }
        }

        SyncTable upload = new SyncTable(2);
        upload.put("bas_goods", Arrays.asList(syncRecord));
        Map imageFields = null;
        if (CollectionUtils.isNotEmpty(imageRecordList)) {
            upload.put("bas_image", imageRecordList);
            imageFields = TableFieldConfiguration.getImageFileFields("bas_goods", "bas_image");
        }
        AppSync appSync = new AppSync(upload, null);
        // Server first, then local, as in save; a failed sync leaves the local row unchanged.
        CoreSynchronizer.sync(context, appSync, imageFields);
        CoreSynchronizer.updateLocalDbBySyncTable(context, upload);
    }

}
