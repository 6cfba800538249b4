/*
 * Reads goods prices from the local SQLite database and writes price changes through the sync
 * layer. The two finder methods run raw SQL through getDb(), turn cursor rows into Strings or
 * GoodsPriceVo objects, wrap runtime failures in DbException and always close the cursor. save and
 * update do not touch tables directly. They build SyncRecord rows, wrap them in a SyncTable and
 * AppSync, push them with CoreSynchronizer.sync, and only then write the same SyncTable into the
 * local database. A lazily created synchronizer for the bas_goods_price table is the only state
 * the class keeps, and update uses it to load the stored row.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsPrice;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.GoodsPriceSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

public final class GoodsPriceDao extends BaseDao {
	/**
	 * Cached on first use by getSynchronizer; read it only through that method, since it stays
	 * null until then.
	 */
	private GoodsPriceSynchronizer synchronizer;

	/**
	 * Looks the synchronizer up once by table name and reuses it on later calls; there is no
	 * locking, so two threads may each do the lookup.
	 */
	private GoodsPriceSynchronizer getSynchronizer() {
		if (synchronizer == null) {
			synchronizer = (GoodsPriceSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_goods_price");
		}
		return synchronizer;
	}

	/**
	 * 查询商品价格体系类别名称列表
	 * 
	 * @return 商品价格体系类别名称列表
	 * @throws DbException
	 */
	public List<String> findGoodsPriceCategoryList() throws DbException {
		// Starts as null so the finally block can pass it to closeCursor even when rawQuery throws
		// before assigning it.
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select ")
			        .append("name ")
			        .append("from bas_goods_price_category ")
			        .append("where is_deleted = 0 ")
			        .append("order by create_date  ");
			cursor = getDb().rawQuery(sql.toString(), null);

			List<String> goodsPriceCategories;
			// With no rows the method returns the shared immutable empty list, so callers must not
			// add to the result.
			if (cursor != null && cursor.getCount() > 0) {
				goodsPriceCategories = new ArrayList<String>(cursor.getCount());
				while (cursor.moveToNext())
					goodsPriceCategories.add(cursor.getString(0));
			} else
				goodsPriceCategories = Collections.emptyList();

			return goodsPriceCategories;
		} catch (RuntimeException e) {
			// Only runtime exceptions from the query or cursor are wrapped, so callers see one
			// checked DbException type.
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 根据查询条件获取一页商品价格体系信息
	 * 
	 * @param categoryName
	 *            类别名称
	 * @param filters
	 *            筛选条件
	 * @param orders
	 *            排序类，可为null
	 * @param pager
	 *            分页类，可为null
	 * @return 一页商品价格体系信息
	 * @throws DbException
	 */
	public List<GoodsPriceVo> findPage(String categoryName, FieldFilter[] filters, FieldOrder[] orders, Pageable pager)
	        throws DbException {
		// 对缩略词进行转换
		if (ArrayUtils.isNotEmpty(filters)) {
			// The caller's FieldFilter objects are changed in place, so the same array passed
			// again is already rewritten.
			for (FieldFilter filter : filters) {
				// A category_name filter becomes a prefix match on category_code, so "A" turns
				// into category_code like "A%". The loop goes on, so a pinyin_acronym filter after
				// it is upper-cased too.
				if ("category_name".equals(filter.getField())) {
					// The filter value must be a String here, or this cast throws
					// ClassCastException before any SQL is built.
					String cn = (String) filter.getValue();
					filter.setField("category_code");
					filter.setOperator(FieldFilter.Operator.like);
					filter.setValue(cn + "%");
					filter.setIsAnd(true);
					continue;
				} else if ("pinyin_acronym".equals(filter.getField()))
					filter.setValue(((String) filter.getValue()).toUpperCase());
			}
		}

		// 添加商品的品牌筛选条件
		String brandCodes = PrincipalUtils.getLastBrand(context);
		// The stored brand string is comma separated; "B1,B2" becomes brand_name in (B1, B2) on
		// alias g. ArrayUtils.add returns a new array, so a null filters array turns into a
		// one-element array and the caller's array is not changed.
		if (StringUtils.isNotBlank(brandCodes)) {
			String[] brands = brandCodes.split(",");
			if (brands != null && brands.length > 0)
				filters = ArrayUtils.add(filters, FieldFilter.in("brand_name", brands, "g"));
		}

		// 页码为99时不分页
		if (pager != null && pager.getPage() == 99)
			pager = null;

		// The left join keeps every enabled, undeleted goods row even when it has no price row in
		// the requested category. In that case the price columns come back null.
		StringBuilder sql = new StringBuilder();
		sql.append("select ")
		        .append("p.id, ")
		        .append("g.id goods_id, ")
		        .append("p.category_name, ")
		        .append("p.price, ")
		        .append("p.mid_price, ")
		        .append("g.mid_qty, ")
		        .append("p.lu_price, ")
		        .append("g.lu_qty, ")
		        .append("g.code, ")
		        .append("g.name, ")
		        .append("g.category_name goods_category_name, ")
		        .append("g.brand_name, ")
		        .append("g.spec, ")
		        .append("g.sale_mode, ")
		        .append("g.enable_multi_unit, ")
		        .append("g.property1, ")
		        .append("g.property2, ")
		        .append("g.property3, ")
		        .append("g.header_image_url ")
		        .append("from bas_goods g ")
		        .append("left join bas_goods_price p on g.id = p.goods and p.category_name = ? and p.is_deleted = 0 ")
		        .append("where g.is_deleted = 0 and g.status = '" + Goods.Status.enabled + "' ");
		// The generated clause is joined with "and" because the fixed SQL already ends in a where
		// condition.
		SQLClause clause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, filters, orders, pager);
		sql.append(clause);

		// categoryName must be first because its placeholder sits in the join, ahead of any
		// placeholders in the appended clause.
		String[] parameters = { categoryName };
		if (ArrayUtils.isNotEmpty(clause.getParameters()))
			parameters = ArrayUtils.addAll(parameters, clause.getParameters());

		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql.toString(), parameters);

			List<GoodsPriceVo> goodsPrices;
			if (cursor != null && cursor.getCount() > 0) {
				goodsPrices = new ArrayList<GoodsPriceVo>(cursor.getCount());
				while (cursor.moveToNext()) {
					GoodsPriceVo goodsPrice = new GoodsPriceVo();
					// Columns are matched by name, not by position, so reordering the select list
					// does not break the mapping.
					for (int i = 0, count = cursor.getColumnCount(); i < count; i++) {
						String columnName = cursor.getColumnName(i);
						if ("id".equals(columnName))
							goodsPrice.setId(cursor.getString(i));
						else if ("goods_id".equals(columnName))
							goodsPrice.setGoods(cursor.getString(i));
						else if ("category_name".equals(columnName))
							goodsPrice.setCategoryName(cursor.getString(i));
						else if ("price".equals(columnName)) {
							// getString is checked before getDouble so that a goods row without a
							// price row gets a null price rather than 0.
							if (cursor.getString(i) == null)
								goodsPrice.setPrice(null);
							else
								goodsPrice.setPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("mid_price".equals(columnName)) {
							if (cursor.getString(i) == null)
								goodsPrice.setMidPrice(null);
							else
								goodsPrice.setMidPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("mid_qty".equals(columnName)) {
							// A null quantity leaves the field unset instead of setting it to
							// zero.
							if (!cursor.isNull(i))
								goodsPrice.setMidQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("lu_price".equals(columnName)) {
							if (cursor.getString(i) == null)
								goodsPrice.setLuPrice(null);
							else
								goodsPrice.setLuPrice(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("lu_qty".equals(columnName)) {
							if (!cursor.isNull(i))
								goodsPrice.setLuQty(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("code".equals(columnName))
							goodsPrice.setCode(cursor.getString(i));
						else if ("name".equals(columnName))
							goodsPrice.setName(cursor.getString(i));
						else if ("goods_category_name".equals(columnName))
							goodsPrice.setGoodsCategoryName(cursor.getString(i));
						else if ("brand_name".equals(columnName))
							goodsPrice.setBrandName(cursor.getString(i));
						else if ("spec".equals(columnName))
							goodsPrice.setSpec(cursor.getString(i));
						else if ("sale_mode".equals(columnName))
							goodsPrice.setSaleMode(TypeUtils.toEnum(cursor.getString(i), Goods.SaleMode.class));
						else if (!"enable_multi_unit".equals(columnName)) {
							// enable_multi_unit 列不赋值
							if ("enable_multi_unit".equals(columnName))
								goodsPrice.setEnableMultiUnit(TypeUtils.toBoolean(cursor.getInt(i)));
							else if ("property1".equals(columnName))
								goodsPrice.setProperty1(cursor.getString(i));
							else if ("property2".equals(columnName))
								goodsPrice.setProperty2(cursor.getString(i));
							else if ("property3".equals(columnName))
								goodsPrice.setProperty3(cursor.getString(i));
							else if ("header_image_url".equals(columnName) && !cursor.isNull(i))
								goodsPrice.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
						}
					}
					// Each row adds exactly one object, so the list size equals the cursor row
					// count.
					goodsPrices.add(goodsPrice);
				}
			} else
				goodsPrices = Collections.emptyList();

			// As in the category list, an empty result is the immutable empty list.
			return goodsPrices;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 保存商品价格
	 * 
	 * @param goodsPrice
	 *            待保存的商品价格
	 * @throws DbException
	 * @throws HttpException
	 */
	public void save(GoodsPrice goodsPrice) throws DbException, HttpException {
		// A null argument is rejected before anything is built or sent.
		checkNotNull(goodsPrice, "Goods price is empty.");

		// With a null price nothing is saved, no id is assigned and the call returns quietly.
		if (goodsPrice.getPrice() != null) {
			Date now = DateUtils.now();
			// A fresh UUID is set on the passed object, so the caller can read the new id after
			// the call.
			String id = UUIDUtils.generate();
			goodsPrice.setId(id);
			goodsPrice.setIsDeleted(false);
			goodsPrice.setCreateDateAndEditDate(now);
			goodsPrice.setCreatorAndEditor(PrincipalUtils.getName(context));
			goodsPrice.setEnterprise(PrincipalUtils.getEnterpriseId(context));

			// 构建待同步的商品价格数据
			String[] fields = TableFieldConfiguration.getFields("bas_goods_price");
			// The record is sized from the table's configured field list. Only the fields put
			// below are filled.
			SyncRecord record = new SyncRecord(fields.length);
			record.put("id", id);
			record.put("is_deleted", TypeUtils.toInteger(goodsPrice.getIsDeleted()));
			record.put("create_date", TypeUtils.toLong(now));
			record.put("edit_date", TypeUtils.toLong(now));
			record.put("creator", goodsPrice.getCreator());
			// At creation the editor is the creator, because both were set from the same principal
			// name just above.
			record.put("editor", goodsPrice.getCreator());
			// New rows start at the initial version and are flagged as pushed, since they go to
			// the server right away.
			record.put("version", CommonAttributes.INITIAL_VERSION);
			record.put("is_pushed", CommonAttributes.TRUE);
			record.put("enterprise", goodsPrice.getEnterprise());
			record.put("goods", goodsPrice.getGoods());
			record.put("category_name", goodsPrice.getCategoryName());
			record.put("price", TypeUtils.toDouble(goodsPrice.getPrice()));
			record.put("mid_price", TypeUtils.toDouble(goodsPrice.getMidPrice()));
			record.put("lu_price", TypeUtils.toDouble(goodsPrice.getLuPrice()));

			SyncTable tableSync = new SyncTable(1);
			tableSync.put("bas_goods_price", Arrays.asList(record));
			// The sync call runs before the local write. If sync throws HttpException, the local
			// database is left unchanged.
			AppSync appSync = new AppSync(tableSync, null);

			// 同步商品价格数据
			CoreSynchronizer.sync(context, appSync, null);

			// 更新本地库
			CoreSynchronizer.updateLocalDbBySyncTable(context, tableSync);
		}
	}

	/**
	 * 更新商品价格
	 * 
	 * @param goodsPrice
	 *            待更新的商品价格
	 * @throws DbException
	 * @throws HttpException
	 */
	public void update(GoodsPrice goodsPrice) throws DbException, HttpException {
		// Both the object and its id are required, because the stored row is looked up by that id.
		checkNotNull(goodsPrice, "Goods price is empty.");

		String id = goodsPrice.getId();
		checkStringNotEmpty(id, "Goods price ID is empty.");

		Date now = DateUtils.now();
		goodsPrice.setEditDate(now);
		goodsPrice.setEditor(PrincipalUtils.getName(context));

		// Loads the current stored row through the cached synchronizer. The passed object is used
		// only for new values and the editor.
		SyncRecord priceRecord = getSynchronizer().find(id);
		if (priceRecord == null)
			throwDbException("The updating goods price does not exist.");
		// The value returned by cover for edit_date is kept under previous_edit_date, while
		// edit_date takes the new timestamp.
		priceRecord.put("previous_edit_date", (Long) priceRecord.cover("edit_date", TypeUtils.toLong(now)));
		priceRecord.cover("editor", goodsPrice.getEditor());
		priceRecord.cover("is_pushed", CommonAttributes.TRUE);

		// The history row gets the new price values that are written into the stored record
		// here.
		Double newPrice = TypeUtils.toDouble(goodsPrice.getPrice(), null);
		Double newMidPrice = TypeUtils.toDouble(goodsPrice.getMidPrice(), null);
		Double newLuPrice = TypeUtils.toDouble(goodsPrice.getLuPrice(), null);
		// All three prices are overwritten, including any left null on the passed object.
		priceRecord.cover("price", newPrice);
		priceRecord.cover("mid_price", newMidPrice);
		priceRecord.cover("lu_price", newLuPrice);

		// 更新商品历史价格
		String[] fields = TableFieldConfiguration.getFields("bas_goods_history_price");
		// Every update creates a history row with a new id. Enterprise, goods and category_name
		// are copied from the stored record, so the caller does not need to fill them.
		SyncRecord historyPriceRecord = new SyncRecord(fields.length);
		historyPriceRecord.put("id", UUIDUtils.generate());
		historyPriceRecord.put("is_deleted", CommonAttributes.FALSE);
		historyPriceRecord.put("create_date", TypeUtils.toLong(now));
		historyPriceRecord.put("edit_date", TypeUtils.toLong(now));
		historyPriceRecord.put("creator", goodsPrice.getEditor());
		historyPriceRecord.put("editor", goodsPrice.getEditor());
		historyPriceRecord.put("version", CommonAttributes.INITIAL_VERSION);
		historyPriceRecord.put("is_pushed", CommonAttributes.TRUE);
		historyPriceRecord.put("enterprise", priceRecord.get("enterprise"));
		historyPriceRecord.put("goods", priceRecord.get("goods"));
		historyPriceRecord.put("price", newPrice);
		historyPriceRecord.put("mid_price", newMidPrice);
		historyPriceRecord.put("lu_price", newLuPrice);
		historyPriceRecord.put("category_name", priceRecord.get("category_name"));

		// Both tables go into one AppSync, so the price row and its history row share one sync
		// call and then one local update.
		SyncTable oldTableSync = new SyncTable(2);
		oldTableSync.put("bas_goods_price", Arrays.asList(priceRecord));
		oldTableSync.put("bas_goods_history_price", Arrays.asList(historyPriceRecord));
		AppSync oldAppSync = new AppSync(oldTableSync, null);

		// 同步商品价格数据
		CoreSynchronizer.sync(context, oldAppSync, null);

		// 更新本地库
		CoreSynchronizer.updateLocalDbBySyncTable(context, oldTableSync);
	}
}
