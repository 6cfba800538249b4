/*
 * Reads and corrects goods stock, mostly by sending synchronous requests to the remote service and
 * unpacking the reply with parseMessage and JSONUtils, and in one case by querying the local
 * stock-period table instead. The query methods share a pattern: caller filters and orders are
 * serialised to JSON query parameters, and a Pageable adds page and rows. getFieldFilterParameters
 * builds the options a filter screen offers for each field name in the public name lists. It
 * fetches warehouses, brands and categories through lazily created WarehouseDao and GoodsDao
 * instances, and returns the fixed static lists for stock quantity, production date and category.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;

/**
 * DAO - 库存
 * 
 */
public final class GoodsStockDao extends BaseDao {

	/**
	 * 字段过滤参数名称
	 * 
	 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("warehouse", "brand_name", "goods_category_name", "stock_qty");
	
	/**
	 * 字段过滤参数名称
	 * 
	 */
	public static final List<String> checkStockfieldFilterParameterNames = Arrays.asList("brand_name", "goods_category_name", "stock_qty");

	/**
	 * Field names offered when filtering available-period stock; production_date is answered by
	 * dateFilterParameters in getFieldFilterParameters.
	 */
	public static final List<String> fieldFilterParameterNamesForAvailablePeriod = Arrays.asList("production_date", "warehouse", "brand_name", "goods_category_name");

	/**
	 * 字段过滤参数名称
	 * 
	 */
	public static final List<String> fieldFilterParameterNamesForGoodsCategory = Arrays.asList("warehouse", "category", "brand_name");

	/**
	 * 库存数量过滤参数
	 * 
	 */
	private static final List<FieldFilterParameter> stockQtyFilterParameters = Arrays.asList(
			new FieldFilterParameter("stock_qty", "stock_qty_without_negative", null, FieldFilter.ge("qty", BigDecimal.ZERO, "bgs")),
			new FieldFilterParameter("stock_qty", "stock_qty_without_zero", null, FieldFilter.gt("qty", BigDecimal.ZERO, "bgs"))
	);

	/**
	 * Returned as-is for production_date: start_date applies ge on startDate and end_date applies
	 * le on endDate, both built here with the value 0.
	 */
	private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(
			new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
			new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0))
	);

	/**
	 * Returned as-is for category; each option is a gt filter on category against a string value,
	 * using the bgs value type.
	 */
	private static final List<FieldFilterParameter> categoryFilterParameters = Arrays.asList(
			new FieldFilterParameter("category", "category_one", null, FieldFilter.gt("category", "1", "bgs")),
			new FieldFilterParameter("category", "category_two", null, FieldFilter.gt("category", "2", "bgs")),
			new FieldFilterParameter("category", "category_three", null, FieldFilter.gt("category", "3", "bgs"))
	);
	
	/**
	 * GoodsDao
	 * 
	 */
	private GoodsDao goodsDao;

	/**
	 * Stays null until getWarehouseDao first runs, like goodsDao, so code should go through the
	 * getters rather than these fields.
	 */
	private WarehouseDao warehouseDao;
	
	/**
	 * GoodsDao
	 * 
	 */
	private GoodsDao getGoodsDao() {
		// Obtains an instance from DaoUtils for this DAO's context on first call and caches it in
		// the field, so later calls skip the lookup.
		if (goodsDao == null) {
			goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
		}
		return goodsDao;
	}

	private WarehouseDao getWarehouseDao() {
		if (warehouseDao == null) {
			warehouseDao = DaoUtils.getInstance(context, WarehouseDao.class);
		}
		return warehouseDao;
	}
	
	/**
	 * Sends a PUT asking the service to correct one goods item's stock in a warehouse. goodsId is
	 * checked with checkStringNotEmpty before any request is built. Each id and quantity is sent
	 * only when non-null, so a null value leaves that parameter out. The reply goes through
	 * parseMessage and nothing is returned.
	 */
	public void correctStock(String goodsId, String warehouse, String correctStockId, BigDecimal correctStockLuQty, BigDecimal correctStockMidQty, BigDecimal correctStockQty) throws DbException, HttpException {
		checkStringNotEmpty(goodsId, "GoodsId is empty.");				

		// URL
		String url = String.format("https://api.example:443/app/goods_stock/correctStock/%s", goodsId);

		// 查询参数
		RequestParams params = new RequestParams();
		// warehouse is added unconditionally, unlike the optional id and quantities below.
		params.addQueryStringParameter("warehouse", warehouse);
		if (correctStockId != null) {
			params.addQueryStringParameter("correctStockId", correctStockId);
		}
		if(correctStockQty != null) {
			params.addQueryStringParameter("correctStockQty", correctStockQty.toString());
		}
		if(correctStockMidQty != null) {
			params.addQueryStringParameter("correctStockMidQty", correctStockMidQty.toString());
		}
		if(correctStockLuQty != null) {
			params.addQueryStringParameter("correctStockLuQty", correctStockLuQty.toString());
		}
		parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.goods_stock-v2+json", params));
	}


	/**
	 * Fetches one page of available-period stock as GoodsAvailablePeriodStockVo objects. The
	 * filters are rewritten in place first, so the caller's FieldFilter objects are changed by the
	 * call.
	 */
	public List<GoodsAvailablePeriodStockVo> findAvailablePeriodStockPage(String availablePeriodDate, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		// 若存在待录入的字段过滤，则调整过滤条件
		if (fieldFilters != null && fieldFilters.length > 0) {
			// A category_name filter becomes an AND prefix match on category_code, e.g. value 0102
			// becomes category_code like 0102%. The loop then stops, so pinyin_acronym filters
			// after it in the array are not uppercased; both branches cast the value to String.
			for (FieldFilter fieldFilter : fieldFilters) {
				if ("category_name".equals(fieldFilter.getField())) {
					// 针对商品分类名称查询，改为以商品分类代码模糊查询
					String category = (String) fieldFilter.getValue();
					fieldFilter.setField("category_code");
					fieldFilter.setOperator(FieldFilter.Operator.like);
					fieldFilter.setValue(category + "%");
					fieldFilter.setIsAnd(true);
					break;
				} else if ("pinyin_acronym".equals(fieldFilter.getField())) {
					// 针对拼音首字母查询，字母大写
					fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
				}
			}
		}

		// URL
		String url = "https://api.example:443/app/goods_stock/available_period";

		RequestParams params = new RequestParams();

		// Each parameter is sent only when present; null or empty filter and order arrays add
		// nothing.
		if (availablePeriodDate != null) {
			params.addQueryStringParameter("availablePeriodDate", availablePeriodDate);
		}

		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
		}
		if (ArrayUtils.isNotEmpty(fieldOrders)) {
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
		}
		// 分页参数
		if (pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}

		// parseMessage extracts the payload from the reply, which is then parsed as a JSON array.
		return JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.goods_stock-v1+json", params)), GoodsAvailablePeriodStockVo.class);
	}

	/**
	 * Loads stock-period rows either from the service or from the local
	 * biz_goods_stock_available_period table, as fromServer selects. fromServer must be non-null
	 * because it is unboxed.
	 */
	public List<GoodsStockAvailablePeriod> findGoodsStockAvailablePeriodList(Boolean fromServer, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
		List<GoodsStockAvailablePeriod> goodsStockAvailablePeriodList;
		if (fromServer) {
			// URL
			String url = "https://api.example:443/app/goods_stock/goods_stock_available_period";

			RequestParams params = new RequestParams();

			if (ArrayUtils.isNotEmpty(fieldFilters)) {
				params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
			}
			if (ArrayUtils.isNotEmpty(fieldOrders)) {
				params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
			}

			goodsStockAvailablePeriodList = JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.goods_stock-v1+json", params)), GoodsStockAvailablePeriod.class);

		} else { // 需查询本地

			// Builds the extra conditions and order from the filters, with no limit. The clause
			// text is appended right after the is_deleted condition, and its bind parameters are
			// passed to rawQuery in matching order.
			SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, fieldFilters, fieldOrders, null);

			// 查询本地的库存有效期
			String sql = "select gs.id, gs.goods, gs.goods_stock, gs.warehouse, gs.production_date, gs.qty, gs.remark"
					+ " from biz_goods_stock_available_period gs"
					+ " where gs.is_deleted = 0 "
					+ sqlClause;

			Cursor cursor = null;
			try {
				cursor = getDb().rawQuery(sql, sqlClause.getParameters());
				if (cursor != null && cursor.getCount() > 0) {
					goodsStockAvailablePeriodList = new ArrayList<>(cursor.getCount());
					while(cursor.moveToNext()) {
						GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
						// Columns are matched by name, so the mapping does not depend on
						// select-list order, and an unmatched column is ignored.
						int columnCount = cursor.getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							String columnName = cursor.getColumnName(i);
							if ("id".equals(columnName)) {
								goodsStockAvailablePeriod.setId(cursor.getString(i));
							} else if ("goods".equals(columnName)) {
								goodsStockAvailablePeriod.setGoods(cursor.getString(i));
							} else if ("goods_stock".equals(columnName)) {
								goodsStockAvailablePeriod.setGoodsStock(cursor.getString(i));
							} else if ("warehouse".equals(columnName)) {
								goodsStockAvailablePeriod.setWarehouse(cursor.getString(i));
							} else if ("production_date".equals(columnName)) {
								goodsStockAvailablePeriod.setProductionDate(cursor.getString(i));
							} else if ("qty".equals(columnName)) {
								// qty is read as a double and then converted to BigDecimal, so the
								// stored value passes through floating point.
								goodsStockAvailablePeriod.setQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
							} else if ("remark".equals(columnName)) {
								goodsStockAvailablePeriod.setRemark(cursor.getString(i));
							}
						}
						goodsStockAvailablePeriodList.add(goodsStockAvailablePeriod);
					}
				} else {
					// No rows gives an empty, modifiable list rather than null.
					goodsStockAvailablePeriodList = new ArrayList<>(1);
				}
			} catch (RuntimeException e) {
				// Any RuntimeException from the query or mapping is rethrown as DbException, and
				// the finally block closes the cursor on every path.
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}

		return goodsStockAvailablePeriodList;
	}
	
	/**
	 * 根据dimension、type查找分页
	 * 
	 * @param dimension
	 *            维度
	 * @param goodsSelectType
	 *            商品筛选类型
	 * @param pageable
	 *            分页
	 * @return 分页
	 * @throws DbException 
	 */
	public HashMap<String, Object> findPage(String dimension, GoodsSelectType goodsSelectType, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		// 若存在待录入的字段过滤，则调整过滤条件
		if (fieldFilters != null && fieldFilters.length > 0) {
			// Uses the same in-place rewrite as findAvailablePeriodStockPage. The category_name
			// option built by getFieldFilterParameters carries a category code, which becomes a
			// category_code prefix match here.
			for (FieldFilter fieldFilter : fieldFilters) {
				if ("category_name".equals(fieldFilter.getField())) {
					// 针对商品分类名称查询，改为以商品分类代码模糊查询
					String category = (String) fieldFilter.getValue();
					fieldFilter.setField("category_code");
					fieldFilter.setOperator(FieldFilter.Operator.like);
					fieldFilter.setValue(category + "%");
					fieldFilter.setIsAnd(true);
					break;
				} else if ("pinyin_acronym".equals(fieldFilter.getField())) {
					// 针对拼音首字母查询，字母大写
					fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
				}
			}
		}
		// URL
		String url = "https://api.example:443/app/goods_stock";

		RequestParams params = new RequestParams();
		// 维度
		if (dimension != null) {
			params.addQueryStringParameter("dimension", dimension);
		}
		// 商品筛选类型
		if (goodsSelectType != null) {
			// Sent as the enum constant's name, so renaming a GoodsSelectType constant changes the
			// request.
			params.addQueryStringParameter("type", goodsSelectType.name());
		}

		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
		}
		if (ArrayUtils.isNotEmpty(fieldOrders)) {
			params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
		}
		// 分页参数
		if (pageable != null) {
			params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
			params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
		}

		// The reply payload is parsed into a plain HashMap, so callers read the page fields by
		// key.
		return JSONUtils.parseObject(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.goods_stock-v2+json", params)), HashMap.class);
	}

	/**
	 * 查找字段过滤参数
	 * 
	 * @param fieldName
	 *            字段名称
	 *            
	 * @param valueType                      
	 * 
	 * @return 字段过滤参数
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String fieldName, String valueType) throws DbException, HttpException {
		// Builds the selectable filter options for one field name. fieldName must be non-null,
		// because a switch on a null String throws.
		List<FieldFilterParameter> fieldFilterParameters = null;
		switch (fieldName) {
		case "warehouse": {

			// 初始化仓库列表
			List<String> warehouseList = getWarehouseDao().findList(null);

			// No warehouses leaves the list null, which the end of the method turns into an empty
			// list.
			if (CollectionUtils.isNotEmpty(warehouseList)) {
				// 初始化过滤参数列表
				fieldFilterParameters = new ArrayList<>(warehouseList.size());

				for (String warehouse : warehouseList) {
					// One equality option per warehouse, with the warehouse string as both label
					// and value.
					fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, warehouse, FieldFilter.eq(fieldName, warehouse, valueType)));
				}
			}
			break;
		}
		case "brand_name": {
			// 初始化商品品牌列表
			List<String> goodsBrandList = getGoodsDao().findGoodsBrandList(null);
			if (CollectionUtils.isNotEmpty(goodsBrandList)) {
				// 初始化过滤参数列表
				fieldFilterParameters = new ArrayList<>(goodsBrandList.size());

				for (String brand : goodsBrandList) {
					fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, brand, FieldFilter.eq(fieldName, brand, valueType)));
				}
			}
			break;
		}
		case "goods_category_name": {
			// 初始化商品分类列表
			List<GoodsCategory> goodsCategoryList = getGoodsDao().findGoodsCategoryList(null);
			if (CollectionUtils.isNotEmpty(goodsCategoryList)) {
				// 初始化过滤参数列表
				fieldFilterParameters = new ArrayList<>(goodsCategoryList.size());

				for (GoodsCategory goodsCategory : goodsCategoryList) {
					// The option shows the category name but filters on field category_name with
					// the category code as its value. findPage and findAvailablePeriodStockPage
					// turn that into a category_code prefix match.
					fieldFilterParameters.add(new FieldFilterParameter(fieldName, null, goodsCategory.getName(), goodsCategory.getId(), goodsCategory.getCode(), FieldFilter.eq("category_name", goodsCategory.getCode(), valueType)));
				}
			}
			break;
		}
		case "stock_qty":
			// The static lists are returned as the same fixed-size Arrays.asList instances on
			// every call.
			fieldFilterParameters = stockQtyFilterParameters;
			break;
		case "production_date":
			fieldFilterParameters = dateFilterParameters;
			break;
		case "category":
			fieldFilterParameters = categoryFilterParameters;
			break;
		// Unknown field names fall through to the empty list below.
		default:
			break;
		}

		if (fieldFilterParameters == null) {
			// Collections.emptyList is immutable, so callers must not add to the result.
			fieldFilterParameters = Collections.emptyList();
		}

		return fieldFilterParameters;
	}
}
