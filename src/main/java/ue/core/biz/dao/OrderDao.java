/*
 * Reads, creates and changes sales orders, choosing per call between the server's HTTP API and the
 * local SQLite copy. Read methods take an isRemote flag: true sends a request and parses the
 * returned Message as JSON, while false runs a hand-built SQL join and maps its columns by name
 * onto value objects. save writes a new order in one local transaction, together with its detail
 * lines, stock lines, location and placing-order links, and for truck sales also a receipt and
 * stock changes. update instead rebuilds sync records for the order and its lines, pushes them
 * through CoreSynchronizer first, and only then applies them and the customer totals to the local
 * database. Helper DAOs and synchronizers are created lazily on first use and kept in fields for
 * the life of this object.
 */
package ue.core.biz.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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

import ue.core.bas.dao.BillCodeDao;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.BillCode;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.entity.Route;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderReceipt;
import ue.core.biz.entity.OrderStockDtl;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.dao.BaseDao;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.GenerateCodeUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.Message;
import ue.core.common.vo.SQLClause;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.OrderDtlSynchronizer;
import ue.core.sync.synchronizer.OrderPlacingOrderSynchronizer;
import ue.core.sync.synchronizer.OrderSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * Every unqualified helper used below is inherited, including getDb, closeCursor, endTransaction,
 * execSQL, the check and throw helpers, parseMessage, getObject, queryList and queryObject. The
 * only per-instance state is the set of lazily created DAO and synchronizer fields declared at the
 * end of the class.
 */
public final class OrderDao extends BaseDao {

	/**
	 * Fetched from CoreSynchronizer by table name on first use and reused after that. The cast
	 * requires that the synchronizer registered for the order table is an OrderSynchronizer;
	 * otherwise a ClassCastException follows. update uses it to load the stored order record.
	 */
	private OrderSynchronizer getOrderSynchronizer() {
		if (this.orderSynchronizer == null)
			this.orderSynchronizer = (OrderSynchronizer) CoreSynchronizer.getSynchronizer(
					this.context, "biz_order");

		return this.orderSynchronizer;
	}

	/**
	 * Same lazy lookup for the order detail table; update loads every stored line of an order
	 * through it.
	 */
	private OrderDtlSynchronizer getOrderDtlSynchronizer() {
		if (this.orderDtlSynchronizer == null)
			this.orderDtlSynchronizer = (OrderDtlSynchronizer) CoreSynchronizer
					.getSynchronizer(this.context, "biz_order_dtl");

		return this.orderDtlSynchronizer;
	}

	/**
	 * The DAO getters below share one pattern: on the first call DaoUtils builds the instance for
	 * this object's context, and the field keeps it so later calls reuse it. None of these getters
	 * is synchronized.
	 */
	private SettingDao getSettingDao() {
		if (this.settingDao == null)
			this.settingDao = DaoUtils.getInstance(this.context,
					SettingDao.class);

		return this.settingDao;
	}

	private CustomerDao getCustomerDao() {
		if (this.customerDao == null)
			this.customerDao = DaoUtils.getInstance(this.context,
					CustomerDao.class);

		return this.customerDao;
	}

	private PackagePromotionDao getPackagePromotionDao() {
		if (this.packagePromotionDao == null)
			this.packagePromotionDao = DaoUtils.getInstance(this.context,
					PackagePromotionDao.class);

		return this.packagePromotionDao;
	}

	private GoodsDao getGoodsDao() {
		if (this.goodsDao == null)
			this.goodsDao = DaoUtils.getInstance(this.context, GoodsDao.class);

		return this.goodsDao;
	}

	private ImageDao getImageDao() {
		if (this.imageDao == null)
			this.imageDao = DaoUtils.getInstance(this.context, ImageDao.class);

		return this.imageDao;
	}

	private BillCodeDao getBillCodeDao() {
		if (this.billCodeDao == null)
			this.billCodeDao = DaoUtils.getInstance(this.context,
					BillCodeDao.class);

		return this.billCodeDao;
	}

	/**
	 * Serves update, which reads the placing-order links of an order through it.
	 */
	private OrderPlacingOrderSynchronizer getOrderPlacingOrderSynchronizer() {
		if (this.orderPlacingOrderSynchronizer == null)
			this.orderPlacingOrderSynchronizer = (OrderPlacingOrderSynchronizer) CoreSynchronizer
					.getSynchronizer(this.context,
							"biz_order_placing_order");

		return this.orderPlacingOrderSynchronizer;
	}

	/**
	 * 是否可以车销删除订单
	 * 
	 * @param orderId
	 *            订单ID
	 */
	public String canTruckSaleDelete(String orderId) throws DbException,
			HttpException {
		// Server-only check with no local fallback; the ID must be non-empty before it is
		// formatted into the request path.
		checkStringNotEmpty(orderId, "ID is empty.");

		String uri = "https://api.example:443/app/order/%s/canTruckSaleDelete";
		String url = String.format(uri, orderId);
		// parseMessage unwraps the Message, and its body is parsed as a JSON string and returned
		// without further interpretation.
		Message content = HttpUtils.sendSyncReturnMessage(this.context,
				HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.order-v1+json");
		return JSONUtils.parseObject(parseMessage(content), String.class);
	}

	/**
	 * 是否可以车销修改订单
	 * 
	 * @param orderId
	 *            订单ID
	 */
	public String canTruckSaleUpdate(String orderId) throws DbException,
			HttpException {
		checkStringNotEmpty(orderId, "ID is empty.");

		String uri = "https://api.example:443/app/order/%s/canTruckSaleUpdate";
		String url = String.format(uri, orderId);
		// Identical to canTruckSaleDelete except for the path and the media type argument, which
		// names version 2 of the order resource instead of version 1.
		Message content = HttpUtils.sendSyncReturnMessage(this.context,
				HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.order-v2+json");
		return JSONUtils.parseObject(parseMessage(content), String.class);
	}

	/**
	 * 查询应收账款合计
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param fieldFilters
	 *            查询过滤
	 * @return R: 应收账款合计
	 * @throws DbException
	 */
	public BigDecimal countReceivableMoneyPage(Boolean isRemote,
			FieldFilter[] fieldFilters) throws DbException, HttpException {
		// Both branches fall back to this zero, so the method returns a non-null total even when
		// nothing matches or the server leaves the figure out.
		BigDecimal debtMoney = BigDecimal.ZERO;

		// isRemote is unboxed, so a null flag throws NullPointerException; the same holds in every
		// method here that takes a Boolean isRemote.
		if (isRemote) {
			RequestParams params = new RequestParams();
			// Filters travel as one JSON-encoded query parameter. A null or empty array adds
			// nothing, and the request then carries no filter at all.
			if (ArrayUtils.isNotEmpty(fieldFilters))
				params.addQueryStringParameter("fieldFilters",
						JSONUtils.toJSONString(fieldFilters));

			Message content = HttpUtils.sendSyncReturnMessage(
					this.context,
					HttpRequest.HttpMethod.GET,
					"https://api.example:443/app/order/count_receivable_money",
					"application/vnd.ykx.order-v1+json", params);
			Map<String, Object> moneyMap = JSONUtils.parseObject(
					parseMessage(content), HashMap.class);
			// debtMoney is parsed through its string form, so whatever numeric type the JSON
			// parser produced becomes a BigDecimal of the printed text. A null map or a missing
			// key returns zero.
			return moneyMap != null && moneyMap.get("debtMoney") != null ? new BigDecimal(String.valueOf(moneyMap
					.get("debtMoney"))) : debtMoney;
		} else {
			// Each order's debt is receivable minus received, and the query sums it over rows that
			// pass IS_RECEIVABLE_WHERE_CLAUSE. The customer join adds no selected column, so its c
			// columns can only be used by the caller's filters; because it is a left join, it
			// never drops an order.
			String sql = "select sum(o.receivable_money - o.receipt_money) debt_money"
					+ " from biz_order o"
					+ " left join bas_customer c on o.customer = c.id and c.is_deleted = 0"
					+ " where o.is_deleted = 0"
					+ " and "
					+ OrderVo.IS_RECEIVABLE_WHERE_CLAUSE;

			// Only conditions are built, with no sort or limit, because the result is one
			// aggregate row. The clause is appended straight after the fixed condition, so it has
			// to bring its own leading connector.
			SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(
					SQLUtils.Connector.and, fieldFilters, null, null);
			sql += sqlClause;

			Cursor cursor = null;
			try {
				cursor = getDb().rawQuery(sql, sqlClause.getParameters());

				// SUM over no rows yields a single NULL, and the blank check then leaves debtMoney
				// at zero. Example: two receivable orders of 100 minus 40 and 50 minus 50 give 60.
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToNext()) {
					if (StringUtils.isNotBlank(cursor.getString(0)))
						debtMoney = new BigDecimal(cursor.getString(0));
				}
			} catch (RuntimeException e) {
				// Runtime failures from SQLite are wrapped so callers only see the checked
				// DbException; every local query in this class uses the same wrap.
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}

		return debtMoney;
	}

	/**
	 * 删除订单
	 * 
	 * @param orderId
	 *            订单ID
	 * @throws UpdateDirtyDataException
	 *             操作的脏数据异常
	 * @throws OnhandNumException
	 *             库存量不足的异常
	 */
	public void delete(String orderId) throws DbException, HttpException,
			UpdateDirtyDataException, OnhandNumException {
		// Deletion is requested from the server only, through the ForSync sender with no
		// parameters; this method touches no local row.
		checkStringNotEmpty(orderId, "ID is empty.");

		String uri = "https://api.example:443/app/order/%s";
		String url = String.format(uri, orderId);
		Message content = HttpUtils.sendSyncReturnMessageForSync(this.context,
				HttpRequest.HttpMethod.DELETE, url, "application/vnd.ykx.order-v1+json",
				null);
		parseMessage(content);
	}

	/**
	 * 送货
	 * 
	 * @param orderId
	 *            订单ID
	 * @throws UpdateDirtyDataException
	 *             操作的脏数据异常
	 * @throws OnhandNumException
	 *             库存量不足的异常
	 */
	public void deliver(String orderId) throws DbException, HttpException,
			UpdateDirtyDataException, OnhandNumException {
		checkStringNotEmpty(orderId, "ID is empty.");

		// Delivery is a server-side state change: the ID is formatted into the path and sent as a
		// PUT with no body, and the parsed reply is discarded.
		String uri = "https://api.example:443/app/order/deliver/%s";
		String url = String.format(uri, orderId);
		Message content = HttpUtils.sendSyncReturnMessage(this.context,
				HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.order-v1+json");
		parseMessage(content);
	}

	/**
	 * 返回单个订单
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param orderId
	 *            订单ID
	 * @return R: 订单详情
	 * @throws DbException
	 */
	public OrderVo find(Boolean isRemote, String orderId) throws DbException,
			HttpException {
		OrderVo order = null;
		checkStringNotEmpty(orderId, "ID is empty.");

		// In remote mode getObject fills the ID into the template and parses the reply as an
		// OrderVo; local mode reads a single row.
		if (isRemote) {
			String uriTpl = "https://api.example:443/app/order/%s";
			order = getObject(uriTpl, "application/vnd.ykx.order-v1+json",
					orderId, OrderVo.class);
		} else {
			// debt_money and total_profit are computed in SQL as receivable minus received and
			// receivable minus total cost. Example: receivable 100, received 30 and total_cost 70
			// give debt 70 and profit 30. Customer and settlement are left joins, so a missing one
			// leaves customer_name or settlement_deadline null instead of hiding the order.
			String sql = "select o.id, o.edit_date, o.is_pushed, o.enterprise, o.customer, c.name customer_name, o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, o.status, o.total_qty, o.total_money, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, (o.receivable_money - o.total_cost) total_profit, o.operator, o.operator_name, o.settle_type, o.settlement, s.deadline settlement_deadline, o.out_date, o.shipper, o.shipper_name, o.ship_vehicle, o.ship_date, o.unapproved_reason, o.source_order, o.delivery_warehouse, o.signature_image, o.signature_image_url, o.preferential, o.pre_receipt_money, o.discount_money, o.total_volume, o.total_weight, o.remark from biz_order o left join bas_customer c on o.customer = c.id and c.is_deleted = 0 left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0 where o.id = ? and o.is_deleted = 0 limit 1";
			Cursor cursor = null;
			try {
				cursor = getDb()
						.rawQuery(sql, new String[] { orderId });
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToNext()) {
					// Columns are matched by name, not by position, so the select list may be
					// reordered freely. An alias that matches no branch leaves its field unset
					// without any error.
					order = new OrderVo();

					int fieldCount = cursor.getColumnCount();
					for (int i = 0; i < fieldCount; i++) {
						String fieldName = cursor.getColumnName(i);
						// Dates are rebuilt from stored longs, flags from 0/1 integers, and money
						// and quantities from doubles. Unlike findOrderDtlList, no numeric column
						// is tested with isNull first, so whatever Cursor returns for a NULL is
						// used as is.
						if ("id".equals(fieldName))
							order.setId(cursor.getString(i));
						else if ("edit_date".equals(fieldName))
							order.setEditDate(TypeUtils.toDate(cursor
									.getLong(i)));
						else if ("is_pushed".equals(fieldName))
							order.setIsPushed(TypeUtils.toBoolean(cursor
									.getInt(i)));
						else if ("enterprise".equals(fieldName))
							order.setEnterprise(cursor.getString(i));
						else if ("customer".equals(fieldName))
							order.setCustomer(cursor.getString(i));
						else if ("customer_name".equals(fieldName))
							order.setCustomerName(cursor.getString(i));
						else if ("code".equals(fieldName))
							order.setCode(cursor.getString(i));
						else if ("order_date".equals(fieldName))
							order.setOrderDate(TypeUtils.toDate(cursor
									.getLong(i)));
						else if ("type".equals(fieldName))
							order.setType(TypeUtils.toEnum(cursor.getString(i),
									Order.Type.class));
						else if ("is_return".equals(fieldName))
							order.setIsReturn(TypeUtils.toBoolean(cursor
									.getInt(i)));
						else if ("is_allowances".equals(fieldName))
							order.setIsAllowances(TypeUtils.toBoolean(cursor
									.getInt(i)));
						else if ("is_truck_sale".equals(fieldName))
							order.setIsTruckSale(TypeUtils.toBoolean(cursor
									.getInt(i)));
						else if ("status".equals(fieldName))
							order.setStatus(TypeUtils.toEnum(
									cursor.getString(i), Order.Status.class));
						else if ("total_qty".equals(fieldName))
							order.setTotalQty(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("total_money".equals(fieldName))
							order.setTotalMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("receivable_money".equals(fieldName))
							order.setReceivableMoney(TypeUtils
									.toBigDecimal(cursor.getDouble(i)));
						else if ("receipt_money".equals(fieldName))
							order.setReceiptMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("debt_money".equals(fieldName))
							order.setDebtMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("total_profit".equals(fieldName))
							order.setTotalProfit(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("operator".equals(fieldName))
							order.setOperator(cursor.getString(i));
						else if ("operator_name".equals(fieldName))
							order.setOperatorName(cursor.getString(i));
						else if ("settle_type".equals(fieldName))
							order.setSettleType(TypeUtils.toEnum(
									cursor.getString(i), Customer.SettleType.class));
						else if ("settlement".equals(fieldName))
							order.setSettlement(cursor.getString(i));
						else if ("settlement_deadline".equals(fieldName))
							order.setSettlementDeadline(TypeUtils.toEnum(
									cursor.getString(i), Settlement.Deadline.class));
						else if ("out_date".equals(fieldName))
							order.setOutDate(TypeUtils.toDate(cursor.getLong(i)));
						else if ("shipper".equals(fieldName))
							order.setShipper(cursor.getString(i));
						else if ("shipper_name".equals(fieldName))
							order.setShipperName(cursor.getString(i));
						else if ("ship_vehicle".equals(fieldName))
							order.setShipVehicle(cursor.getString(i));
						else if ("ship_date".equals(fieldName))
							order.setShipDate(TypeUtils.toDate(cursor.getLong(i)));
						else if ("unapproved_reason".equals(fieldName))
							order.setUnapprovedReason(cursor.getString(i));
						else if ("source_order".equals(fieldName))
							order.setSourceOrderId(cursor.getString(i));
						else if ("delivery_warehouse".equals(fieldName))
							order.setDeliveryWarehouse(cursor.getString(i));
						else if ("signature_image".equals(fieldName))
							order.setSignatureImage(cursor.getString(i));
						else if ("signature_image_url".equals(fieldName))
							order.setSignatureImageUrl(cursor.getString(i));
						else if ("preferential".equals(fieldName))
							order.setPreferential(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("pre_receipt_money".equals(fieldName))
							order.setPreReceiptMoney(TypeUtils
									.toBigDecimal(cursor.getDouble(i)));
						else if ("discount_money".equals(fieldName))
							order.setDiscountMoney(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("total_volume".equals(fieldName))
							order.setTotalVolume(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("total_weight".equals(fieldName))
							order.setTotalWeight(TypeUtils.toBigDecimal(cursor
									.getDouble(i)));
						else if ("remark".equals(fieldName))
							order.setRemark(cursor.getString(i));
					}
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}

		// Null when the local row is absent or deleted; the remote result is whatever getObject
		// produced.
		return order;
	}

	/**
	 * 分页查询历史价格
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param filters
	 *            查询过滤
	 * @param orders
	 *            排序字段
	 * @param pageable
	 *            分页
	 * @return R: 历史价格列表
	 * @throws DbException
	 */
	public List<HistoryPriceVo> findHistoryPricePage(Boolean isRemote,
			FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
			throws DbException, HttpException {
		List<HistoryPriceVo> values = null;
		// Remote mode hands filters, sort and paging to queryList; local mode builds all three
		// into one clause.
		if (isRemote) {
			String uriTpl = "https://api.example:443/app/order/goods_history_price";
			values = queryList(uriTpl, "application/vnd.ykx.order-v1+json",
					filters, orders, pageable, HistoryPriceVo.class);
		} else {
			SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(
					SQLUtils.Connector.and, filters, orders, pageable);

			// The order conditions sit in the ON clause of a left join, so they decide whether
			// order_date is filled in, not whether a detail row is returned. A detail row drops
			// out only through the is_deleted test or a caller filter.
			String sql = "select o.order_date, d.price_source, d.sale_price, d.sale_qty, d.sale_unit, d.money from biz_order_dtl d"
					+ " left join biz_order o on d.`order` = o.id and o.is_deleted = 0 and o.is_allowances = 0 and o.is_cancelled = 0 and o.is_return = 0 and o.status != 'created'"
					+ " where d.is_deleted = 0 " + sqlClause;

			Cursor cursor = null;
			try {
				cursor = getDb().rawQuery(sql, sqlClause.getParameters());

				// An empty result becomes Collections.emptyList(), which rejects add and remove,
				// so callers that append must copy it first.
				if (cursor != null && cursor.getCount() > 0) {
					values = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						HistoryPriceVo historyPrice = new HistoryPriceVo();

						int fieldCount = cursor.getColumnCount();
						for (int i = 0; i < fieldCount; i++) {
							String fieldName = cursor.getColumnName(i);
							if ("order_date".equals(fieldName))
								historyPrice.setOrderDate(TypeUtils
										.toDate(cursor.getLong(i)));
							else if ("price_source".equals(fieldName))
								historyPrice.setPriceSource(TypeUtils.toEnum(
										cursor.getString(i),
										OrderDtl.PriceSource.class));
							else if ("sale_price".equals(fieldName))
								historyPrice.setSalePrice(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("sale_qty".equals(fieldName))
								historyPrice.setSaleQty(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("sale_unit".equals(fieldName))
								historyPrice.setSaleUnit(cursor.getString(i));
							else if ("money".equals(fieldName))
								historyPrice.setMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
						}

						values.add(historyPrice);
					}
				} else
					values = Collections.emptyList();
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return values;
	}

	/**
	 * 查询最低历史价格
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param filters
	 *            查询过滤
	 * @return R: 最低历史价格
	 * @throws DbException
	 */
	public BigDecimal findMinHistoryPrice(Boolean isRemote,
			FieldFilter[] filters) throws DbException, HttpException {
		// In either mode, null rather than zero means no price was found.
		BigDecimal minPrice = null;
		if (isRemote) {
			String uriTpl = "https://api.example:443/app/order/goods_min_history_price";
			minPrice = queryObject(uriTpl,
					"application/vnd.ykx.order-v1+json", filters, null, null,
					BigDecimal.class);
		} else {
			// Only a where clause is built, because sorting and paging have no meaning for one
			// aggregate row.
			SQLClause sqlClause = SQLUtils.toWhereClause(SQLUtils.Connector.and, filters);

			// Uses the same detail-to-order left join as findHistoryPricePage, so the same rule
			// decides which details take part in the minimum.
			String sql = "select min(d.sale_price) as min_price from biz_order_dtl d"
					+ " left join biz_order o on d.`order` = o.id and o.is_deleted = 0 and o.is_allowances = 0 and o.is_cancelled = 0 and o.is_return = 0 and o.status != 'created'"
					+ " where d.is_deleted = 0 " + sqlClause;

			Cursor cursor = null;
			try {
				cursor = getDb().rawQuery(sql, sqlClause.getParameters());

				// MIN over no matching rows still returns one row holding NULL. That NULL leaves the
				// result null.
				if (cursor != null && cursor.getCount() > 0
						&& cursor.moveToNext() && !cursor.isNull(0))
					minPrice = TypeUtils.toBigDecimal(cursor.getDouble(0));
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return minPrice;
	}

	/**
	 * 返回订单详情列表
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param printPackagePromotion
	 *            打印促销活动组合明细
	 * @param orderId
	 *            订单ID
	 * @return R: 订单详情列表
	 * @throws DbException
	 */
	public List<OrderDtlVo> findOrderDtlList(Boolean isRemote,
			Boolean printPackagePromotion, String orderId) throws DbException,
			HttpException {
		// The ID is checked before either branch, and the package folding below applies to remote
		// and local results alike.
		checkStringNotEmpty(orderId, "ID is empty.");

		List<OrderDtlVo> orderDtlList = null;
		if (isRemote) {
			String uriTpl = "https://api.example:443/app/order/%s/order_dtl";
			String url = String.format(uriTpl, orderId);

			Message content = HttpUtils.sendSyncReturnMessage(this.context,
					HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.order-v1+json");
			orderDtlList = JSONUtils.parseArray(parseMessage(content),
					OrderDtlVo.class);
		} else {
			// Detail columns come first, then goods columns, with the goods code and name aliased
			// to goods_code and goods_name. The goods join is a left join, so a line whose goods
			// row is gone still appears, with those fields null.
			String sql = "select d.id, d.goods, d.is_gift, d.sale_unit, d.ship_unit, d.sale_qty, d.ship_qty, d.sale_price, d.discount_rate, d.money, d.original_sale_price, d.min_sale_price, d.max_sale_price, d.qty, d.cost_price, d.delivery_warehouse, d.package_promotion, d.package_qty, d.time_promotion, d.return_reason, d.production_date, d.gift_type, d.remark"
					+ ", g.code goods_code, g.barcode, g.lu_barcode, g.mid_barcode, g.name goods_name, g.sale_mode, g.category_name, g.brand_name, g.spec, g.property1, g.property2, g.property3, g.header_image_url, g.enable_multi_unit, g.lu_unit, g.mid_unit, g.unit, g.retail_price, g.available_period ";
			// 订单毛利
			if (PrincipalUtils.isLoginAuthorizationIn(this.context,
					LoginAuthorization.salesmanApp)) {
				// Here profit uses the goods' fixed cost: money minus base qty times fixed cost,
				// with fixed cost spread over lu_qty for bulk and three-unit goods (a null lu_qty
				// counts as 1). Goods without a fixed cost give 0 - 0 = 0. Example: money 60, qty
				// 24 pieces and fixed_cost 24 per case of 12 give 60 - 24 × 24 / 12 = 12.
				sql += ", ifnull((case when g.fixed_cost is null then 0 else d.money end) - (case when g.fixed_cost is null then 0 else d.qty * g.fixed_cost/(case when g.sale_mode = 'bulkSales' or g.sale_mode = 'threeUnitSales' then ifnull(g.lu_qty, 1) else 1 end) end) ,0) as profit";
			} else {
				// Other logins take profit from the cost price stored on the line: money minus
				// cost_price times base qty, with a null cost counted as zero. Example: money 60,
				// cost_price 2 and qty 24 give 12.
				sql += ", d.money - (ifnull(d.cost_price * d.qty, 0)) profit";
			}
			// Only undeleted lines of this order are read. No sort is applied, so rows come in
			// whatever order SQLite returns them.
			sql += " from biz_order_dtl d left join bas_goods g on d.goods = g.id and g.is_deleted = 0 where d.is_deleted = 0 and d.`order` = ?";
			Cursor cursor = null;
			try {
				cursor = getDb().rawQuery(sql, new String[] { orderId });

				// When there are no matching lines the result is an immutable empty list, and
				// folding is skipped because it needs a non-empty list.
				if (cursor != null && cursor.getCount() > 0) {
					orderDtlList = new ArrayList<>(cursor.getCount());

					while (cursor.moveToNext()) {
						OrderDtlVo orderDtl = new OrderDtlVo();

						int fieldCount = cursor.getColumnCount();
						for (int i = 0; i < fieldCount; i++) {
							String fieldName = cursor.getColumnName(i);
							if ("id".equals(fieldName)) {
								orderDtl.setId(cursor.getString(i));
							} else if ("goods".equals(fieldName)) {
								orderDtl.setGoods(cursor.getString(i));
							} else if ("is_gift".equals(fieldName)) {
								orderDtl.setIsGift(TypeUtils.toBoolean(cursor
										.getInt(i)));
							} else if ("sale_unit".equals(fieldName)) {
								orderDtl.setSaleUnit(cursor.getString(i));
							} else if ("ship_unit".equals(fieldName)) {
								orderDtl.setShipUnit(cursor.getString(i));
							} else if ("sale_qty".equals(fieldName)) {
								orderDtl.setSaleQty(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							} else if ("ship_qty".equals(fieldName)) {
								// Nullable numbers are tested with isNull before reading, so a
								// missing ship qty, discount, price limit or cost stays null
								// instead of becoming 0. Folding below relies on a null ship qty
								// to choose zero.
								if (!cursor.isNull(i))
									orderDtl.setShipQty(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("sale_price".equals(fieldName)) {
								orderDtl.setSalePrice(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							} else if ("discount_rate".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setDiscountRate(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("money".equals(fieldName)) {
								orderDtl.setMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							} else if ("original_sale_price".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setOriginalSalePrice(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("min_sale_price".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setMinSalePrice(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("max_sale_price".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setMaxSalePrice(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("qty".equals(fieldName)) {
								orderDtl.setQty(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							} else if ("cost_price".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setCostPrice(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("delivery_warehouse".equals(fieldName)) {
								orderDtl.setDeliveryWarehouse(cursor
										.getString(i));
							} else if ("package_promotion".equals(fieldName)) {
								orderDtl.setPackagePromotion(cursor.getString(i));
							} else if ("package_qty".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setPackageQty(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("time_promotion".equals(fieldName)) {
								orderDtl.setTimePromotion(cursor.getString(i));
							} else if ("return_reason".equals(fieldName)) {
								orderDtl.setReturnReason(cursor.getString(i));
							} else if ("production_date".equals(fieldName)) {
								orderDtl.setProductionDate(cursor.getString(i));
							} else if ("gift_type".equals(fieldName)) {
								orderDtl.setGiftType(cursor.getString(i));
							} else if ("remark".equals(fieldName)) {
								orderDtl.setRemark(cursor.getString(i));

							} else if ("goods_code".equals(fieldName)) {
								orderDtl.setGoodsCode(cursor.getString(i));
							} else if ("barcode".equals(fieldName)) {
								orderDtl.setBarcode(cursor.getString(i));
							} else if ("lu_barcode".equals(fieldName)) {
								orderDtl.setLuBarcode(cursor.getString(i));
							} else if ("mid_barcode".equals(fieldName)) {
								orderDtl.setMidBarcode(cursor.getString(i));
							} else if ("goods_name".equals(fieldName)) {
								orderDtl.setGoodsName(cursor.getString(i));
							} else if ("sale_mode".equals(fieldName)) {
								orderDtl.setSaleMode(TypeUtils.toEnum(cursor
										.getString(i), Goods.SaleMode.class));
							} else if ("category_name".equals(fieldName)) {
								orderDtl.setCategoryName(cursor.getString(i));
							} else if ("brand_name".equals(fieldName)) {
								orderDtl.setBrandName(cursor.getString(i));
							} else if ("spec".equals(fieldName)) {
								orderDtl.setSpec(cursor.getString(i));
							} else if ("property1".equals(fieldName)) {
								orderDtl.setProperty1(cursor.getString(i));
							} else if ("property2".equals(fieldName)) {
								orderDtl.setProperty2(cursor.getString(i));
							} else if ("property3".equals(fieldName)) {
								orderDtl.setProperty3(cursor.getString(i));
							} else if ("header_image_url".equals(fieldName)) {
								// The stored value is a path on the API host, and adding the host
								// in front makes it a full address. A NULL path leaves the field
								// null.
								if (!cursor.isNull(i))
									orderDtl.setHeaderImageUrl("https://api.example:443"
											+ cursor.getString(i));
							} else if ("enable_multi_unit".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setEnableMultiUnit(TypeUtils
											.toBoolean(cursor.getInt(i)));
							} else if ("lu_unit".equals(fieldName)) {
								orderDtl.setLuUnit(cursor.getString(i));
							} else if ("mid_unit".equals(fieldName)) {
								orderDtl.setMidUnit(cursor.getString(i));
							} else if ("unit".equals(fieldName)) {
								orderDtl.setUnit(cursor.getString(i));
							} else if ("retail_price".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setRetailPrice(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("available_period".equals(fieldName)) {
								if (!cursor.isNull(i))
									orderDtl.setAvailablePeriod(TypeUtils
											.toBigDecimal(cursor.getDouble(i)));
							} else if ("profit".equals(fieldName)) {
								if (!cursor.isNull(i)) {
									orderDtl.setProfit(TypeUtils.toBigDecimal(cursor.getDouble(i)));
								}
							}
						}

						orderDtlList.add(orderDtl);
					}
				} else
					orderDtlList = Collections.emptyList();
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}

		// Folding is on by default. The canPrintPackagePromotion setting is read only when
		// printPackagePromotion is true; a setting with a value then decides, falling back to
		// true. Passing false skips the setting and still folds. The Boolean argument is unboxed,
		// so null throws.
		boolean printPromotion = true;
		if (printPackagePromotion) {
			Setting printPromotionSetting = getSettingDao().find(
					Setting.Code.canPrintPackagePromotion);
			if (printPromotionSetting != null
					&& printPromotionSetting.getValue() != null)
				printPromotion = printPromotionSetting
						.getBooleanValue(Boolean.TRUE);
		}
		// Folding replaces the expanded lines of each package promotion with one line at the
		// position of its first line. Lines without a promotion are copied through in order, and
		// later lines of a promotion already folded are dropped.
		if (printPromotion && CollectionUtils.isNotEmpty(orderDtlList)) {
			List<OrderDtlVo> toPrintOrderDtlList = new ArrayList<>();
			List<String> printedPackagePromotionIds = new ArrayList<>();
			for (OrderDtlVo orderDtl : orderDtlList) {
				if (StringUtils.isNotBlank(orderDtl.getPackagePromotion())) {
					String packagePromotionId = orderDtl
							.getPackagePromotion();
					if (!printedPackagePromotionIds.contains(packagePromotionId)) {
						// A promotion that no longer exists is never recorded as handled, so each
						// of its lines repeats the lookup and is dropped; none of them reaches the
						// result.
						PackagePromotion packagePromotion = getPackagePromotionDao().find(packagePromotionId);
						if (packagePromotion != null) {
							// The folded line takes its goods identity from the first local goods
							// row whose package_promotion equals the ID. If there is no such row,
							// the promotion is still recorded as handled and produces no line at
							// all.
							List<GoodsVo> goodsList = getGoodsDao()
									.findPage(
											false,
											new FieldFilter[] { FieldFilter
													.eq("package_promotion",
															packagePromotionId,
															"g") }, null,
											null);
							if (CollectionUtils.isNotEmpty(goodsList)) {
								GoodsVo goods = goodsList.get(0);
								OrderDtlVo dtl = new OrderDtlVo();
								dtl.setOrder(orderDtl.getOrder());
								dtl.setGoods(goods.getId());
								dtl.setPackagePromotion(packagePromotionId);
								// The package count becomes the sale qty, the package money the
								// price, and the goods' large unit the unit, so the line reads as
								// N packages at the package price.
								dtl.setPackageQty(orderDtl.getPackageQty());
								dtl.setSaleQty(orderDtl.getPackageQty());
								dtl.setSalePrice(packagePromotion
										.getPackageMoney());
								dtl.setSaleUnit(goods.getLuUnit());
								// Ship qty is scaled from the first component line as packages ×
								// shipped ÷ ordered, rounded to 2 places half up. Example: 3
								// packages, with the first line ordered 6 and shipped 4, give 3 ×
								// 4 ÷ 6 = 2.00. A null ship qty or a zero sale qty gives 0.
								if (orderDtl.getShipQty() != null
										&& orderDtl.getSaleQty()
												.compareTo(BigDecimal.ZERO) != 0)
									dtl.setShipQty(orderDtl
											.getPackageQty()
											.multiply(
													orderDtl.getShipQty())
											.divide(orderDtl.getSaleQty(),
													2,
													BigDecimal.ROUND_HALF_UP));
								else
									dtl.setShipQty(BigDecimal.ZERO);
								dtl.setShipUnit(goods.getLuUnit());
								// A missing discount on the first line counts as 100, that is, no
								// discount.
								dtl.setDiscountRate(orderDtl
										.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED
										: orderDtl.getDiscountRate());
								// Money is sale qty × price × rate ÷ 100, rounded to 2 places, and
								// is replaced by the same formula on ship qty when that is
								// non-zero. Example: price 50, 3 packages, 2 shipped and rate 90
								// first give 135.00, then 2 × 50 × 90 ÷ 100 = 90.00 is kept.
								BigDecimal money = dtl
										.getSaleQty()
										.multiply(
												dtl.getSalePrice() != null ? dtl
														.getSalePrice()
														: BigDecimal.ZERO)
										.multiply(dtl.getDiscountRate())
										.divide(CommonAttributes.ONE_HUNDRED, 2,
												BigDecimal.ROUND_HALF_UP);
								if (dtl.getShipQty() != null
										&& dtl.getShipQty().compareTo(
												BigDecimal.ZERO) != 0)
									money = dtl
											.getShipQty()
											.multiply(
													dtl.getSalePrice() != null ? dtl
															.getSalePrice()
															: BigDecimal.ZERO)
											.multiply(
													dtl.getDiscountRate())
											.divide(CommonAttributes.ONE_HUNDRED, 2,
													BigDecimal.ROUND_HALF_UP);
								dtl.setMoney(money);
								// The rate is reset to 100 only after money has used it, so the
								// printed line shows no discount while its money already includes
								// one.
								dtl.setDiscountRate(CommonAttributes.ONE_HUNDRED);
								dtl.setOriginalSalePrice(packagePromotion
										.getPackageMoney());
								dtl.setIsGift(false);
								dtl.setGoodsCode(goods.getCode());
								dtl.setBarcode(goods.getBarcode());
								dtl.setGoodsName(goods.getName());
								dtl.setBrandName(goods.getBrandName());
								dtl.setCategoryName(goods.getCategoryName());
								dtl.setSpec(goods.getSpec());
								dtl.setProperty1(goods.getProperty1());
								dtl.setProperty2(goods.getProperty2());
								dtl.setProperty3(goods.getProperty3());
								dtl.setLuUnit(goods.getLuUnit());
								dtl.setUnit(goods.getUnit());
								toPrintOrderDtlList.add(dtl);
							}
							// Recorded only when the promotion was found, whether or not a goods
							// row was found.
							printedPackagePromotionIds.add(packagePromotionId);
						}
					}
				} else
					toPrintOrderDtlList.add(orderDtl);
			}
			// Once folding runs, the result is always a new mutable list, even when no line had a
			// promotion.
			orderDtlList = toPrintOrderDtlList;
		}

		return orderDtlList;
	}

	/**
	 * 根据订单ID查询关联的订货计划
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param importOrderId
	 *            订单ID
	 * @return R: 订货计划订单列表
	 * @throws DbException
	 */
	public List<OrderPlacingOrder> findOrderPlacingOrder(Boolean isRemote,
			String importOrderId) throws DbException, HttpException {

		List<OrderPlacingOrder> values = null;
		checkStringNotEmpty(importOrderId, "ID is empty.");

		if (isRemote) {
			return values;
		} else {
			// The inner join drops links whose order is missing, deleted or cancelled. The `order`
			// column of the link table holds the order ID that the lookup matches on.
			String sql = "select o.id, o.enterprise, o.order_placing, o.`order`, o.current_return_goods_money"
					+ ", oo.`code`, oo.order_date, oo.`status`, oo.receivable_money, oo.operator_name"
					+ " from biz_order_placing_order o join biz_order oo on oo.id = o.`order` and oo.is_deleted = 0 and oo.is_cancelled = 0"
					+ " where o.is_deleted = 0" + " and o.`order` = ? ";

			Cursor cursor = null;

			try {
				cursor = getDb().rawQuery(sql, new String[] { importOrderId });

				if (cursor != null && cursor.getCount() > 0) {
					values = new ArrayList<OrderPlacingOrder>(
							cursor.getCount());
					while (cursor.moveToNext()) {
						OrderPlacingOrder order = new OrderPlacingOrder();

						int fieldCount = cursor.getColumnCount();
						for (int i = 0; i < fieldCount; i++) {
							String fieldName = cursor.getColumnName(i);
							// getColumnName returns names without the backquotes, so o.`order`
							// arrives as "order", and oo.`code` and oo.`status` arrive as "code"
							// and "status".
							if ("id".equals(fieldName))
								order.setId(cursor.getString(i));
							else if ("order_placing".equals(fieldName))
								order.setOrderPlacing(cursor.getString(i));
							else if ("order".equals(fieldName))
								order.setOrder(cursor.getString(i));
							else if ("current_return_goods_money"
									.equals(fieldName))
								order.setCurrentReturnGoodsMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("code".equals(fieldName))
								order.setCode(cursor.getString(i));
							else if ("order_date".equals(fieldName))
								order.setOrderDate(TypeUtils.toDate(cursor
										.getLong(i)));
							else if ("status".equals(fieldName))
								order.setStatus(TypeUtils.toEnum(
										cursor.getString(i), Order.Status.class));
							else if ("receivable_money".equals(fieldName))
								order.setReceivableMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("operator_name".equals(fieldName))
								order.setOperatorName(cursor.getString(i));
						}

						values.add(order);
					}
				} else {
					// When there is no link the result is a mutable empty list, not null.
					values = new ArrayList<OrderPlacingOrder>(1);
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return values;
	}

	/**
	 * 分页查询欠货订单应收
	 * 
	 * @param fieldFilters
	 *            查询过滤
	 * @param fieldOrders
	 *            排序字段
	 * @param pageable
	 *            分页
	 * @return R: 订单列表
	 * @throws DbException
	 */
	public List<OrderVo> findOweOrderReceivablePage(FieldFilter[] fieldFilters,
			FieldOrder[] fieldOrders, Pageable pageable) throws DbException,
			HttpException {
		// Server only, with no isRemote flag; queryList sends the filters, sort and paging and
		// parses an OrderVo list.
		String uriTpl = "https://api.example:443/app/order/owe_order_receivable";
		return queryList(uriTpl, "application/vnd.ykx.order-v1+json",
				fieldFilters, fieldOrders, pageable, OrderVo.class);
	}

	/**
	 * 分页查询订单
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param isForVehicleScheduling
	 *            是否用于车次调度
	 * @param fieldFilters
	 *            查询过滤
	 * @param fieldOrders
	 *            排序字段
	 * @param pageable
	 *            分页
	 * @return R: 订单列表
	 * @throws DbException
	 */
	public List<OrderVo> findPage(Boolean isRemote,
			Boolean isForVehicleScheduling, FieldFilter[] fieldFilters,
			FieldOrder[] fieldOrders, Pageable pageable) throws DbException,
			HttpException {
		List<OrderVo> values;
		if (isRemote) {
			RequestParams params = new RequestParams();
			// The vehicle-scheduling flag is sent only when non-null and only in remote mode; the
			// local query ignores it.
			if (isForVehicleScheduling != null)
				params.addQueryStringParameter("isForVehicleScheduling",
						isForVehicleScheduling.toString());
			if (ArrayUtils.isNotEmpty(fieldFilters))
				params.addQueryStringParameter("fieldFilters",
						JSONUtils.toJSONString(fieldFilters));
			if (ArrayUtils.isNotEmpty(fieldOrders))
				params.addQueryStringParameter("fieldOrders",
						JSONUtils.toJSONString(fieldOrders));
			// Page and rows go as separate query parameters, and a null Pageable sends neither.
			if (pageable != null) {
				params.addQueryStringParameter("page",
						String.valueOf(pageable.getPage()));
				params.addQueryStringParameter("rows",
						String.valueOf(pageable.getRows()));
			}

			Message content = HttpUtils.sendSyncReturnMessage(this.context,
					HttpRequest.HttpMethod.GET, "https://api.example:443/app/order",
					"application/vnd.ykx.order-v1+json", params);
			values = JSONUtils.parseArray(parseMessage(content),
					OrderVo.class);
		} else {

			// Locally the clause carries conditions, sort and limit together and is appended with
			// no separator after the fixed condition. Filter and sort fields must therefore
			// resolve against the aliases o, c and s.
			SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(
					SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);
			String sql = "select o.id, o.is_pushed, o.customer, c.name customer_name"
					+ ", o.code, o.order_date, o.type, o.is_return, o.is_allowances, o.is_truck_sale, o.status, o.total_qty, o.total_money, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money"
					+ ", o.operator, o.operator_name, o.settle_type, o.settlement, o.source_order, s.deadline settlement_deadline"
					+ " from biz_order o"
					+ " left join bas_customer c on o.customer = c.id and c.is_deleted = 0"
					+ " left join bas_settlement s on o.settlement = s.id and s.is_deleted = 0"
					+ " where o.is_deleted = 0" + sqlClause;
			Cursor cursor = null;
			try {
				cursor = getDb().rawQuery(sql, sqlClause.getParameters());

				if (cursor != null && cursor.getCount() > 0) {
					values = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						OrderVo order = new OrderVo();

						int fieldCount = cursor.getColumnCount();
						for (int i = 0; i < fieldCount; i++) {
							String fieldName = cursor.getColumnName(i);
							if ("id".equals(fieldName))
								order.setId(cursor.getString(i));
							else if ("is_pushed".equals(fieldName))
								order.setIsPushed(TypeUtils.toBoolean(cursor
										.getInt(i)));
							else if ("customer".equals(fieldName))
								order.setCustomer(cursor.getString(i));
							else if ("customer_name".equals(fieldName))
								order.setCustomerName(cursor.getString(i));
							else if ("code".equals(fieldName))
								order.setCode(cursor.getString(i));
							else if ("order_date".equals(fieldName))
								order.setOrderDate(TypeUtils.toDate(cursor
										.getLong(i)));
							else if ("type".equals(fieldName))
								order.setType(TypeUtils.toEnum(
										cursor.getString(i), Order.Type.class));
							else if ("is_return".equals(fieldName))
								order.setIsReturn(TypeUtils.toBoolean(cursor
										.getInt(i)));
							else if ("is_allowances".equals(fieldName))
								order.setIsAllowances(TypeUtils.toBoolean(cursor
										.getInt(i)));
							else if ("is_truck_sale".equals(fieldName))
								order.setIsTruckSale(TypeUtils.toBoolean(cursor
										.getInt(i)));
							else if ("status".equals(fieldName))
								order.setStatus(TypeUtils.toEnum(
										cursor.getString(i), Order.Status.class));
							else if ("total_qty".equals(fieldName))
								order.setTotalQty(TypeUtils.toBigDecimal(cursor
										.getDouble(i)));
							else if ("total_money".equals(fieldName))
								order.setTotalMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("receivable_money".equals(fieldName))
								order.setReceivableMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("receipt_money".equals(fieldName))
								order.setReceiptMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("debt_money".equals(fieldName))
								order.setDebtMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("operator".equals(fieldName))
								order.setOperator(cursor.getString(i));
							else if ("operator_name".equals(fieldName))
								order.setOperatorName(cursor.getString(i));
							else if ("settle_type".equals(fieldName))
								order.setSettleType(TypeUtils.toEnum(
										cursor.getString(i), Customer.SettleType.class));
							else if ("settlement".equals(fieldName))
								order.setSettlement(cursor.getString(i));
							else if ("source_order".equals(fieldName))
								order.setSourceOrderId(cursor.getString(i));
							else if ("settlement_deadline".equals(fieldName))
								order.setSettlementDeadline(TypeUtils.toEnum(
										cursor.getString(i), Settlement.Deadline.class));
						}

						values.add(order);
					}
				} else
					values = new ArrayList<>(1);
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return values;
	}

	/**
	 * 分页查询订单对应的应收账款主表(单据列表+应收账款)
	 * 
	 * @param isRemote
	 *            是否远程查询
	 * @param fieldFilters
	 *            查询过滤
	 * @param fieldOrders
	 *            排序字段
	 * @param pageable
	 *            分页
	 * @return R: 应收RC列表
	 * @throws DbException
	 */
	public List<ReceivableMoneyVo> findReceivableMoneyPage(Boolean isRemote,
			FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
			Pageable pageable) throws DbException, HttpException {

		// When receiptOrders is set to the string "2", paging is forced to page 0 with 500 rows in
		// both modes. The caller's Pageable is changed in place, so the caller sees the new values
		// afterwards, and it must be non-null whenever the setting applies.
		Setting setting = getSettingDao().find(Setting.Code.receiptOrders);
		if (setting != null && StringUtils.isNotBlank(setting.getValue())
				&& StringUtils.equals("2", setting.getStringValue())) {
			pageable.setPage(0);
			pageable.setRows(500);
		}

		List<ReceivableMoneyVo> value;
		if (isRemote) {
			value = queryList(
					"https://api.example:443/app/order/receivable_money",
					"application/vnd.ykx.order-v1+json", fieldFilters,
					fieldOrders, pageable, ReceivableMoneyVo.class);
		} else {
			// Uses the same receivable condition and customer join as countReceivableMoneyPage,
			// and adds the order code, dates and truck-sale flag for each row.
			String sql = "select o.id, o.code, o.order_date, o.customer, c.name customer_name, o.receivable_money, o.receipt_money, (o.receivable_money - o.receipt_money) debt_money, o.ship_date, o.is_truck_sale"
					+ " from biz_order o"
					+ " left join bas_customer c on o.customer = c.id and c.is_deleted = 0"
					+ " where o.is_deleted = 0" + " and "
					+ OrderVo.IS_RECEIVABLE_WHERE_CLAUSE;

			// Unlike the count, this clause includes sort and limit, so this method returns one
			// page while the count covers every match.
			SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(
					SQLUtils.Connector.and, fieldFilters, fieldOrders, pageable);
			sql += sqlClause;

			Cursor cursor = null;
			try {
				cursor = getDb().rawQuery(sql, sqlClause.getParameters());

				if (cursor != null && cursor.getCount() > 0) {
					value = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						ReceivableMoneyVo rc = new ReceivableMoneyVo();

						int fieldCount = cursor.getColumnCount();
						for (int i = 0; i < fieldCount; i++) {
							String fieldName = cursor.getColumnName(i);
							// The order's own id and code go into orderId and orderCode, and the
							// customer goes into customerId.
							if ("id".equals(fieldName))
								rc.setOrderId(cursor.getString(i));
							else if ("code".equals(fieldName))
								rc.setOrderCode(cursor.getString(i));
							else if ("order_date".equals(fieldName))
								rc.setOrderDate(TypeUtils.toDate(cursor
										.getLong(i)));
							else if ("customer".equals(fieldName))
								rc.setCustomerId(cursor.getString(i));
							else if ("customer_name".equals(fieldName))
								rc.setCustomerName(cursor.getString(i));
							else if ("receivable_money".equals(fieldName))
								rc.setReceivableMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("receipt_money".equals(fieldName))
								rc.setReceiptMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("debt_money".equals(fieldName))
								rc.setDebtMoney(TypeUtils
										.toBigDecimal(cursor.getDouble(i)));
							else if ("ship_date".equals(fieldName))
								rc.setShipDate(TypeUtils.toDate(cursor
										.getLong(i)));
							else if ("is_truck_sale".equals(fieldName))
								rc.setIsTruckSale(TypeUtils.toBoolean(cursor
										.getInt(i)));
						}

						value.add(rc);
					}
				} else
					value = Collections.emptyList();
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return value;
	}

	/**
	 * 返回不早于指定状态的订单状态字符串
	 * 
	 * @param status
	 *            订单状态
	 * @return 不早于指定状态的订单状态字符串
	 */
	public String[] getBeginStatusStrings(Order.Status status) {
		// Relies on the declaration order of Order.Status: every constant at or after the given
		// one is kept, as its toString. Example: for constants declared A, B, C, passing B returns
		// [B, C]. A null status throws NullPointerException.
		List<String> statuses = new ArrayList<>(Order.Status.values().length);
		for (Order.Status item : Order.Status.values()) {
			if (item.ordinal() >= status.ordinal())
				statuses.add(item.toString());
		}
		return statuses.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}

	/**
	 * 返回查询条件参数
	 * 
	 * @param field
	 *            条件字段名
	 * @return R:查询条件参数
	 */
	public List<FieldFilterParameter> getFieldFilterParameters(String field)
			throws DbException, HttpException {
		List<FieldFilterParameter> fieldFilterParameters = null;

		// A switch on a null String throws NullPointerException. A name without a case leaves the
		// list null, and it becomes an empty list at the end.
		switch (field) {
		case "customer_name":
			// Built by CustomerDao, which receives the field name and the order alias o.
			fieldFilterParameters = getCustomerDao()
					.findCustomerFieldFilterParameters(field, "o");
			break;
		case "customer_category_name":
			// One equality filter per customer category, on c.category_name, with the category
			// text as the display value.
			List<String> customerCategories = getCustomerDao()
					.findCustomerCategoryList();
			if (CollectionUtils.isNotEmpty(customerCategories)) {
				fieldFilterParameters = new ArrayList<>(
						customerCategories.size());
				for (String item : customerCategories)
					fieldFilterParameters.add(new FieldFilterParameter(field,
							null, item, FieldFilter.eq("category_name", item,
									"c")));
			}
			break;
		case "status":
			// The status, date and category options are shared static lists made by Arrays.asList.
			// They are fixed-size, so callers must not add or remove items.
			fieldFilterParameters = statusFilterParameters;
			break;
		case "order_date":
			fieldFilterParameters = orderDateFilterParameters;
			break;
		case "route":
			List<Route> routes = getCustomerDao().findCustomerRouteList(null,
					null, null, null, null);
			// Routes are listed with no conditions, and each becomes an equality filter on c.route
			// using the route name. When there are no routes the result is a mutable empty list.
			if (CollectionUtils.isEmpty(routes))
				fieldFilterParameters = new ArrayList<>(1);
			else {
				fieldFilterParameters = new ArrayList<>(routes.size() + 1);
				for (Route route : routes)
					fieldFilterParameters.add(new FieldFilterParameter(field,
							null, route.getName(), FieldFilter.eq(field,
									route.getName(), "c")));
			}
			break;
		case "category_name":
			fieldFilterParameters = categoryFilterParameters;
			break;
		case "ship_date":
			fieldFilterParameters = shipDateFilterParameters;
			break;
		}

		// Never null: any branch that left the list null returns the shared immutable empty list.
		return fieldFilterParameters == null ? Collections.<FieldFilterParameter> emptyList()
				: fieldFilterParameters;
	}

	/**
	 * 订单回滚
	 * 
	 * @param orderId
	 *            订单ID
	 * @param rollBackStatus
	 *            回滚之后的订单状态
	 * @throws UpdateDirtyDataException
	 *             操作的脏数据异常
	 */
	public void rollBack(String orderId, String rollBackStatus)
			throws DbException, HttpException, UpdateDirtyDataException {
		checkStringNotEmpty(orderId, "ID is empty.");

		// The target status is optional and sent as a query parameter; null sends none. Nothing
		// local is written.
		String url = String.format(
				"https://api.example:443/app/order/roll_back/%s", orderId);
		RequestParams params = new RequestParams();
		if (rollBackStatus != null)
			params.addQueryStringParameter("status", rollBackStatus);

		Message content = HttpUtils.sendSyncReturnMessage(this.context,
				HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.order-v1+json",
				params);
		parseMessage(content);
	}

	/**
	 * 保存一条新的订单
	 * 
	 * @param order
	 *            待保存的订单
	 * @param orderDtls
	 *            订单明细
	 * @param orderStockDtls
	 *            订单库存明细
	 * @param mapLocation
	 *            经纬度信息
	 * @param orderPlacingOrders
	 *            订货计划订单
	 * @param checkAvailableQty
	 *            是否检查可销库存
	 * @throws OnhandNumException
	 *             库存量不足的异常
	 */
	public void save(Order order, List<? extends OrderDtl> orderDtls,
			List<? extends OrderStockDtl> orderStockDtls,
			MapLocation mapLocation, List<OrderPlacingOrder> orderPlacingOrders,
			Boolean checkAvailableQty) throws DbException, OnhandNumException {
		// Order and lines must be present; the check helpers throw before anything is written.
		checkNotNull(order, "Order is empty.");
		checkCollectionNotEmpty(orderDtls, "Order details are empty.");

		// Receipt must be zero or the full receivable. The comparison uses the caller's
		// receivable, before the lines are re-totalled. Example: receivable 100 with receipt 40
		// fails, while 0 or 100 passes. A null receipt or receivable throws NullPointerException
		// here.
		if (BigDecimal.ZERO.compareTo(order.getReceiptMoney()) != 0
				&& order.getReceivableMoney().compareTo(order.getReceiptMoney()) != 0)
			throwDbException("Partial receipting is not supported.");

		// Each package line is expanded into one line per component from the promotion's goods
		// detail. Sale qty is component qty × packages sold, ship qty equals it, each line keeps
		// the package's sale price and count, and the price source is the promotion price.
		// Example: a package of 2 A plus 1 gift B, sold 3 times, becomes A × 6 and gift B × 3. A
		// package with no component rows produces no line. Plain lines are the caller's own
		// objects, and the steps below change them.
		List<OrderDtl> newOrderDtls = new ArrayList<OrderDtl>();
		for (OrderDtl dtl : orderDtls) {
			if (StringUtils.isNotBlank(dtl.getPackagePromotion())) {
				List<PackagePromotionGoodsDtlVo> details  = getPackagePromotionDao().findPackagePromotionGoodsDtlList(dtl.getPackagePromotion());
				if (CollectionUtils.isNotEmpty(details)) {
					for (PackagePromotionGoodsDtlVo detail: details) {
						OrderDtl newOrderDtl = new OrderDtl();
						newOrderDtl.setGoods(detail.getGoods());
						newOrderDtl.setPackagePromotion(dtl.getPackagePromotion());
						newOrderDtl.setPackageQty(dtl.getSaleQty());
						newOrderDtl.setPackageSalePrice(dtl.getSalePrice());
						newOrderDtl.setIsGift(detail.getIsGift());
						newOrderDtl.setSaleUnit(detail.getUnit());
						newOrderDtl.setSalePrice(detail.getPrice());
						newOrderDtl.setSaleQty(detail.getQty().multiply(dtl.getSaleQty()));
						newOrderDtl.setDiscountRate(dtl.getDiscountRate());
						newOrderDtl.setShipQty(newOrderDtl.getSaleQty());
						newOrderDtl.setPriceSource(OrderDtl.PriceSource.promotionPrice);
						newOrderDtl.setOriginalSalePrice(detail.getPrice());
						newOrderDtl.setMinSalePrice(detail.getMinSalePrice());
						newOrderDtl.setMaxSalePrice(detail.getMaxSalePrice());
						newOrderDtl.setRemark(detail.getRemark());
						newOrderDtls.add(newOrderDtl);
					}
				}
			} else
				newOrderDtls.add(dtl);
		}

		Date dateNow = DateUtils.now();
		String orderId;
		// A caller-supplied ID is kept only if it is a UUID; anything else is replaced by a fresh
		// one.
		if (StringUtils.isNotBlank(order.getId()) && UUIDUtils.isUUID(order.getId()))
			orderId = order.getId();
		else
			orderId = UUIDUtils.generate();
		// ID, delete and pushed flags, dates, creator and enterprise are all set here, overwriting
		// anything the caller sent.
		order.setId(orderId);
		order.setIsDeleted(false);
		order.setIsPushed(false);
		order.setCreateDateAndEditDate(dateNow);
		order.setCreatorAndEditor(PrincipalUtils.getName(this.context));
		order.setEnterprise(PrincipalUtils.getEnterpriseId(this.context));

		// The orderCodePrefix setting must exist, because its value is read without a null check.
		// Its first element gets S in front, and sales or return orders also append their
		// bill-code prefix. Example: setting [A, B] with sale prefix X gives [SAX, B]; a setting
		// with no values gives [S].
		String[] prefix = getSettingDao().find(Setting.Code.orderCodePrefix)
				.getStringsValue();
		if (ArrayUtils.isNotEmpty(prefix))
			prefix[0] = "S" + prefix[0];
		else
			prefix = new String[] { "S" };
		if (order.getType().equals(Order.Type.salesOrder)) {
			BillCode code = getBillCodeDao().findByType(BillCode.Type.sale);
			if (code != null && StringUtils.isNotBlank(code.getPrefix()))
				prefix[0] += code.getPrefix();
		} else if (order.getType().equals(Order.Type.returnOrder)) {
			BillCode code = getBillCodeDao().findByType(BillCode.Type.saleBack);
			if (code != null && StringUtils.isNotBlank(code.getPrefix()))
				prefix[0] += code.getPrefix();
		}
		// The code is generated from the local order table and its operator column before the
		// transaction opens.
		String code = GenerateCodeUtils.generateCode(this.context,
				"biz_order", "operator", prefix);
		order.setCode(code);

		order.setOrderDate(dateNow);
		// Type sets the two flags: allowances orders set isAllowances, return orders set isReturn,
		// and the four other types clear both. A null type has already failed at the equals calls
		// above.
		switch (order.getType()) {
		case salesOrder:
			order.setIsAllowances(false);
			order.setIsReturn(false);
			break;
		case allowancesOrder:
			order.setIsAllowances(true);
			order.setIsReturn(false);
			break;
		case returnOrder:
			order.setIsAllowances(false);
			order.setIsReturn(true);
			break;
		case beginSalesOrder:
			order.setIsAllowances(false);
			order.setIsReturn(false);
			break;
		case oweGoodsOrder:
			order.setIsAllowances(false);
			order.setIsReturn(false);
			break;
		case deliveryGoodsOrder:
			order.setIsAllowances(false);
			order.setIsReturn(false);
			break;
		}
		order.setIsCancelled(false);
		// Every new order starts as created; only the truck-sale branch below moves it on.
		order.setStatus(Order.Status.created);
		// Operator ID and name default to the logged-in principal only when they are blank.
		if (StringUtils.isBlank(order.getOperator()))
			order.setOperator(PrincipalUtils.getId(this.context));
		if (StringUtils.isBlank(order.getOperatorName()))
			order.setOperatorName(PrincipalUtils.getName(this.context));
		// Settle type and settlement always come from the customer record, replacing whatever the
		// caller set.
		order.setSettleType(getCustomerDao().findSettleType(
				order.getCustomer()));
		order.setSettlement(getCustomerDao().findSettlement(
				order.getCustomer()));
		order.setSourceOrderId(TypeUtils.toNullIfEmpty(order.getSourceOrder()));
		// Preferential, pre-receipt and discount amounts default to zero, so the insert and the
		// receipt arithmetic never see null.
		order.setPreferential(order.getPreferential() == null ? BigDecimal.ZERO
				: order.getPreferential());
		order.setPreReceiptMoney(order.getPreReceiptMoney() == null ? BigDecimal.ZERO
				: order.getPreReceiptMoney());
		order.setDiscountMoney(order.getDiscountMoney() == null ? BigDecimal.ZERO
				: order.getDiscountMoney());
		order.setShipper(TypeUtils.toNullIfEmpty(order.getShipper()));
		order.setShipperName(TypeUtils.toNullIfEmpty(order.getShipperName()));
		order.setRemark(TypeUtils.toNullIfEmpty(order.getRemark()));
		order.setPrints(0);

		// A null truck-sale flag means false. Truck sales skip approval: an owe-goods order starts
		// approved, and any other type starts finished with settle and out dates set to now.
		if (order.getIsTruckSale() == null)
			order.setIsTruckSale(false);
		else if (BooleanUtils.isTrue(order.getIsTruckSale())) {
			if (order.getType().equals(Order.Type.oweGoodsOrder))
				order.setStatus(Order.Status.approved);
			else {
				order.setStatus(Order.Status.finished);
				order.setSettleDate(dateNow);
				order.setOutDate(dateNow);
			}
		}

		// Everything from here up to setTransactionSuccessful is one local transaction. Any
		// exception before that point leaves the transaction unmarked, and endTransaction in
		// finally then discards every row written so far.
		SQLiteDatabase db = null;
		try {
			db = getDb();
			db.beginTransaction();

			BigDecimal totalQty = BigDecimal.ZERO;
			BigDecimal totalMoney = BigDecimal.ZERO;
			BigDecimal totalCost = BigDecimal.ZERO;
			boolean isOutOfSalePriceRange = false;
			// maxID starts at 99, so the first line gets suffix 100 and the second 101. The suffix
			// stays three digits, the same length as the three characters removed, for up to 900
			// lines.
			int maxID = 99;

			// 明细ID由同一UUID去掉末三位再加序号组成
			String uuid = UUIDUtils.generate();
			String idPrefix = uuid.substring(0, uuid.length() - 3);
			boolean isUpdatedSalePrice = false;
			boolean hasGift = false;
			for (OrderDtl orderDtl : newOrderDtls) {
				maxID++;
				String orderDtlId = idPrefix + String.valueOf(maxID);
				orderDtl.setId(orderDtlId);
				orderDtl.setIsDeleted(false);
				orderDtl.setCreateDateAndEditDate(dateNow);
				orderDtl.setCreatorAndEditor(order.getCreator());
				orderDtl.setEnterprise(order.getEnterprise());
				orderDtl.setOrder(orderId);
				// Return lines are marked as not reducing stock; all others reduce it.
				orderDtl.setReduceStock(!order.getIsReturn());

				BigDecimal money = BigDecimal.ZERO;
				// Gift lines carry zero money. Other lines are price × qty, scaled by rate ÷ 100
				// when a rate other than 100 is set. Division by 100 is always exact, so no
				// rounding mode is needed. Example: 12.5 × 4 at rate 85 gives 42.50.
				if (BooleanUtils.isNotTrue(orderDtl.getIsGift())) {
					money = orderDtl.getSalePrice().multiply(
							orderDtl.getSaleQty());
					BigDecimal discountRate = orderDtl.getDiscountRate();
					if (discountRate != null
							&& CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0)
						money = money
								.multiply(discountRate).divide(
										CommonAttributes.ONE_HUNDRED);
				}
				orderDtl.setMoney(money);
				orderDtl.setPackagePromotion(TypeUtils
						.toNullIfEmpty(orderDtl.getPackagePromotion()));
				orderDtl.setTimePromotion(TypeUtils.toNullIfEmpty(orderDtl
						.getTimePromotion()));
				orderDtl.setReturnReason(TypeUtils.toNullIfEmpty(orderDtl
						.getReturnReason()));
				orderDtl.setProductionDate(TypeUtils.toNullIfEmpty(orderDtl
						.getProductionDate()));
				orderDtl.setGiftType(TypeUtils.toNullIfEmpty(orderDtl
						.getGiftType()));
				orderDtl.setRemark(TypeUtils
						.toNullIfEmpty(orderDtl.getRemark()));

				// Negative quantities are allowed only on return orders.
				if (!order.getType().equals(Order.Type.returnOrder)) {
					if (orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) < 0)
						throwDbException("非退货单商品数量为负数!.");
				}

				// The goods must exist locally; its sale mode and large-unit size drive both the
				// cost price and the quantity total.
				GoodsVo goods = getGoodsDao().find(orderDtl.getGoods());
				Goods.SaleMode saleMode = goods.getSaleMode();
				BigDecimal luQty = goods.getLuQty();

				// Allowances orders keep whatever cost price the line brought. Other orders take
				// the goods cost, and for bulk and three-unit goods it is divided from the large
				// unit down to the base unit at 6 places. Example: cost 24 per case of 12 gives
				// 2.000000.
				if (!order.getType().equals(Order.Type.allowancesOrder)) {
					BigDecimal costPrice = goods.getCostPrice() != null ? goods
							.getCostPrice() : BigDecimal.ZERO;
					if (goods.getSaleMode().equals(
							Goods.SaleMode.bulkSales)
							|| goods.getSaleMode().equals(
									Goods.SaleMode.threeUnitSales))
						costPrice = costPrice
								.divide(goods.getLuQty() != null ? goods
										.getLuQty() : BigDecimal.ONE, 6,
										BigDecimal.ROUND_HALF_UP);
					orderDtl.setCostPrice(costPrice);
				}
				// Must run after money is set, because the base-unit price is derived from the
				// line money, and before the totals, which read the base qty it sets.
				applyGoodsUnits(orderDtl, goods);

				// For bulk and three-unit goods, the order total counts large units: base qty /
				// luQty, 4 decimals. Example: 30 pieces with 12 per case gives 2.5000. Other goods
				// add their sale qty. A null luQty counts as 1.
				if (saleMode.equals(Goods.SaleMode.threeUnitSales)
						|| saleMode
								.equals(Goods.SaleMode.bulkSales))
					totalQty = totalQty.add(orderDtl.getQty().divide(luQty != null ? luQty : BigDecimal.ONE, 4,
							BigDecimal.ROUND_HALF_UP));
				else
					totalQty = totalQty.add(orderDtl.getSaleQty());
				// Total cost is cost price × base qty, summed over lines; a line with no cost
				// price adds nothing.
				totalMoney = totalMoney.add(orderDtl.getMoney());
				totalCost = orderDtl.getCostPrice() != null ? totalCost
						.add(orderDtl.getCostPrice().multiply(orderDtl.getQty()))
						: totalCost;
				if (!isUpdatedSalePrice) {
					// The flag becomes true once any non-gift line is priced away from its
					// original sale price, and stays true after that. Gift lines and lines
					// without an original sale price skip the comparison.
					isUpdatedSalePrice = BooleanUtils.isTrue(orderDtl.getIsGift()) || orderDtl.getOriginalSalePrice() == null || orderDtl.getOriginalSalePrice().compareTo(orderDtl.getSalePrice()) == 0 ? false
							: true;
				}
				// Once any line is priced below its minimum or above its maximum, the flag stays
				// true. A null bound is not checked.
				if (!isOutOfSalePriceRange)
					isOutOfSalePriceRange = (orderDtl.getMinSalePrice() != null && orderDtl
							.getSalePrice().compareTo(
									orderDtl.getMinSalePrice()) < 0)
							|| (orderDtl.getMaxSalePrice() != null && orderDtl
									.getSalePrice().compareTo(
											orderDtl.getMaxSalePrice()) > 0) ? true
							: false;
				hasGift = hasGift || BooleanUtils.isTrue(orderDtl.getIsGift());

				// Ship unit and ship qty are written as copies of the sale unit and qty, a null
				// discount is stored as 100, and the warehouse comes from the order rather than
				// the line.
				db.execSQL(
						"insert into biz_order_dtl ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, `order`, goods, reduce_stock, is_gift, sale_unit, ship_unit, sale_qty, ship_qty, sale_price, price_source, qty, unit, discount_rate, money, original_sale_price, min_sale_price, max_sale_price, price, cost_price, delivery_warehouse, package_promotion, package_qty, package_sale_price, time_promotion, return_reason, production_date, gift_type, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
						new Object[] {
								orderDtlId,
								TypeUtils.toInteger(orderDtl.getIsDeleted()),
								TypeUtils.toLong(dateNow),
								TypeUtils.toLong(dateNow),
								orderDtl.getCreator(),
								orderDtl.getEditor(),
								CommonAttributes.INITIAL_VERSION,
								CommonAttributes.FALSE,
								orderDtl.getEnterprise(),
								orderDtl.getOrder(),
								orderDtl.getGoods(),
								TypeUtils.toInteger(orderDtl.getReduceStock()),
								TypeUtils.toInteger(orderDtl.getIsGift()),
								orderDtl.getSaleUnit(),
								orderDtl.getSaleUnit(),
								TypeUtils.toDouble(orderDtl.getSaleQty()),
								TypeUtils.toDouble(orderDtl.getSaleQty()),
								TypeUtils.toDouble(orderDtl.getSalePrice()),
								TypeUtils.toString(orderDtl.getPriceSource()),
								TypeUtils.toDouble(orderDtl.getQty()),
								orderDtl.getUnit(),
								orderDtl.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED
										: orderDtl.getDiscountRate(),
								TypeUtils.toDouble(orderDtl.getMoney()),
								TypeUtils.toDouble(orderDtl
										.getOriginalSalePrice(), null),
								TypeUtils.toDouble(
										orderDtl.getMinSalePrice(), null),
								TypeUtils.toDouble(
										orderDtl.getMaxSalePrice(), null),
								TypeUtils.toDouble(orderDtl.getPrice(), null),
								TypeUtils.toDouble(orderDtl.getCostPrice(), null),
								order.getDeliveryWarehouse(),
								orderDtl.getPackagePromotion(),
								TypeUtils.toDouble(
										orderDtl.getPackageQty(), null),
								TypeUtils.toDouble(
										orderDtl.getPackageSalePrice(), null),
								orderDtl.getTimePromotion(),
								orderDtl.getReturnReason(),
								orderDtl.getProductionDate(),
								orderDtl.getGiftType(), orderDtl.getRemark()});
			}

			// Stock lines are optional; each gets its own UUID and is tied to the order ID.
			if (CollectionUtils.isNotEmpty(orderStockDtls)) {
				for (OrderStockDtl stockDtl : orderStockDtls) {
					String stockDtlId = UUIDUtils.generate();
					stockDtl.setId(stockDtlId);
					stockDtl.setIsDeleted(false);
					stockDtl.setCreateDateAndEditDate(dateNow);
					stockDtl.setCreatorAndEditor(order.getCreator());
					stockDtl.setEnterprise(order.getEnterprise());
					stockDtl.setOrder(orderId);
					stockDtl.setRemark(TypeUtils
							.toNullIfEmpty(stockDtl.getRemark()));

					db.execSQL(
							"insert into biz_order_stock_dtl ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, `order`, goods, current_qty, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
							new Object[] { stockDtlId,
									TypeUtils.toInteger(stockDtl.getIsDeleted()),
									TypeUtils.toLong(dateNow),
									TypeUtils.toLong(dateNow),
									stockDtl.getCreator(), stockDtl.getEditor(),
									CommonAttributes.INITIAL_VERSION,
									CommonAttributes.FALSE,
									stockDtl.getEnterprise(),
									stockDtl.getOrder(), stockDtl.getGoods(),
									TypeUtils.toDouble(stockDtl.getCurrentQty()),
									stockDtl.getRemark() });
				}
			}

			// The range checks run after the inserts but still inside the transaction, so a
			// failure rolls the lines back too.
			checkNumberRange(totalQty, "Total qty is out of range.");
			checkNumberRange(totalMoney, "Total money is out of range.");
			checkNumberRange(totalCost, "Total cost is out of range.");

			order.setTotalQty(totalQty);
			order.setTotalMoney(totalMoney);
			// Receivable is total money rounded to 2 places half up, while total money keeps full
			// precision. Example: 42.505 gives receivable 42.51.
			order.setReceivableMoney(totalMoney.setScale(2,  BigDecimal.ROUND_HALF_UP));
			order.setTotalCost(totalCost);
			order.setIsUpdatedSalePrice(isUpdatedSalePrice);
			order.setIsOutOfSalePriceRange(isOutOfSalePriceRange);
			order.setHasGift(hasGift);
			// The signature image is saved through ImageDao on the same database handle, so it
			// belongs to this transaction, and the order keeps the new image ID.
			if (order.getSignatureImageUrl() != null) {
				Image signatureImage = new Image();
				String imageId = UUIDUtils.generate();
				signatureImage.setId(imageId);
				signatureImage.setIsDeleted(false);
				signatureImage.setCreateDateAndEditDate(dateNow);
				signatureImage.setCreatorAndEditor(order.getCreator());
				signatureImage.setEnterprise(order.getEnterprise());
				signatureImage.setType(Image.Type.orderSignature);
				signatureImage.setBizId(orderId);
				signatureImage.setSourceUrl(order.getSignatureImageUrl());
				getImageDao().save(db, signatureImage);
				order.setSignatureImage(imageId);
			}
			// Truck-sale bookkeeping and the available-quantity check run only when all of these
			// fields are set. A null delivery warehouse, for example, skips both.
			if (order.getIsDeleted() != null && order.getCustomer() != null
					&& order.getOrderDate() != null
					&& order.getIsCancelled() != null
					&& order.getIsReturn() != null && order.getStatus() != null
					&& order.getReceivableMoney() != null
					&& order.getReceiptMoney() != null
					&& order.getOperator() != null
					&& order.getDeliveryWarehouse() != null) {
				if (BooleanUtils.isTrue(order.getIsTruckSale())) {
					boolean isReceipt = false;
					// For truck sales a non-zero receipt is set to the recomputed receivable.
					// Example: the caller sends 100 and 100, the lines total 98.40, and the
					// receipt becomes 98.40.
					if (order.getReceiptMoney() != null
							&& order.getReceiptMoney().compareTo(BigDecimal.ZERO) != 0)
						order.setReceiptMoney(order.getReceivableMoney());

					// A receipt is written only when the receivable is non-zero and fully
					// received.
					if (order.getReceivableMoney().compareTo(BigDecimal.ZERO) != 0
							&& order.getReceivableMoney().compareTo(
									order.getReceiptMoney()) == 0) {
						isReceipt = true;

						// The clock is read again, so the receipt, its link, the customer dates
						// and any later rows carry this newer time rather than the order's.
						dateNow = DateUtils.now();

						Receipt receipt = new Receipt();
						String receiptId = UUIDUtils.generate();
						receipt.setId(receiptId);
						receipt.setIsDeleted(false);
						receipt.setCreateDateAndEditDate(dateNow);
						receipt.setCreatorAndEditor(PrincipalUtils
								.getName(this.context));
						receipt.setEnterprise(PrincipalUtils
								.getEnterpriseId(this.context));
						receipt.setCustomer(order.getCustomer());
						// The receipt code is generated from the receipt table with no prefix
						// argument, reusing the variable that held the order code; the order
						// already keeps its own copy.
						code = GenerateCodeUtils.generateCode(this.context,
								"biz_receipt", "operator");
						receipt.setCode(code);
						receipt.setStatus(Receipt.Status.created);
						receipt.setReceiptDate(dateNow);
						receipt.setReceiptBills(1);
						receipt.setReceivableMoney(order.getReceiptMoney());
						receipt.setFeeMoney(order.getPreferential() == null ? BigDecimal.ZERO
								: order.getPreferential());
						receipt.setPreReceiptMoney(order.getPreReceiptMoney() == null ? BigDecimal.ZERO
								: order.getPreReceiptMoney());
						receipt.setDiscountMoney(order.getDiscountMoney() == null ? BigDecimal.ZERO
								: order.getDiscountMoney());
						// Receipt money is the received amount minus preferential, discount and
						// pre-receipt. Example: received 100, preferential 5, discount 3 and
						// pre-receipt 10 give 82.
						receipt.setReceiptMoney(order.getReceiptMoney()
								.subtract(receipt.getFeeMoney()).subtract(receipt.getDiscountMoney()).subtract(receipt.getPreReceiptMoney()));
						receipt.setOperator(PrincipalUtils.getId(this.context));
						receipt.setOperatorName(PrincipalUtils
								.getName(this.context));
						receipt.setPayMode(Receipt.PayMode.cash);
						order.setReceipt(receiptId);
						db.execSQL(
								"insert into biz_receipt ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, customer, code, status, receipt_date, receipt_bills, receipt_money, receivable_money, fee_money, pre_receipt_money, discount_money, pay_mode, operator, operator_name ,remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
								new Object[] {
										receipt.getId(),
										TypeUtils.toInteger(receipt
												.getIsDeleted()),
										TypeUtils.toLong(dateNow),
										TypeUtils.toLong(dateNow),
										receipt.getCreator(),
										receipt.getEditor(),
										CommonAttributes.INITIAL_VERSION,
										CommonAttributes.FALSE,
										receipt.getEnterprise(),
										receipt.getCustomer(),
										receipt.getCode(),
										TypeUtils.toString(receipt.getStatus()),
										TypeUtils.toLong(receipt
												.getReceiptDate()),
										TypeUtils.toInteger(receipt
												.getReceiptBills()),
										TypeUtils.toDouble(receipt
												.getReceiptMoney()),
										TypeUtils.toDouble(receipt
												.getReceivableMoney()),
										TypeUtils.toDouble(receipt.getFeeMoney()),
										TypeUtils.toDouble(receipt.getPreReceiptMoney()),
										TypeUtils.toDouble(receipt.getDiscountMoney()),
										TypeUtils.toString(receipt.getPayMode()),
										receipt.getOperator(),
										receipt.getOperatorName(),
										receipt.getRemark() });
						// The link row records the gross received amount, not the net receipt
						// money.
						OrderReceipt orderReceipt = new OrderReceipt();
						orderReceipt.setId(UUIDUtils.generate());
						orderReceipt.setIsDeleted(false);
						orderReceipt.setCreateDateAndEditDate(dateNow);
						orderReceipt.setCreatorAndEditor(PrincipalUtils
								.getName(this.context));
						orderReceipt.setEnterprise(PrincipalUtils
								.getEnterpriseId(this.context));
						orderReceipt.setOrder(orderId);
						orderReceipt.setReceipt(receiptId);
						orderReceipt.setCurrentReceiptMoney(order
								.getReceiptMoney());
						db.execSQL(
								"insert into biz_order_receipt ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, `order`, receipt, current_receipt_money) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
								new Object[] {
										orderReceipt.getId(),
										TypeUtils.toInteger(orderReceipt
												.getIsDeleted()),
										TypeUtils.toLong(dateNow),
										TypeUtils.toLong(dateNow),
										orderReceipt.getCreator(),
										orderReceipt.getEditor(),
										CommonAttributes.INITIAL_VERSION,
										CommonAttributes.FALSE,
										orderReceipt.getEnterprise(),
										orderReceipt.getOrder(),
										orderReceipt.getReceipt(),
										TypeUtils.toDouble(orderReceipt
												.getCurrentReceiptMoney()) });
					}

					int debtBills = 0;
					BigDecimal debtMoney = BigDecimal.ZERO;
					BigDecimal tradeMoney = BigDecimal.ZERO;
					BigDecimal receivable_money = BigDecimal.ZERO;
					// Parameters bind by position: debtBills, debtMoney, tradeMoney and
					// receivable_money feed debt_bills, debt_money, receivable_money and
					// trade_money_sum. A fully received order therefore adds only to
					// trade_money_sum. An order with nothing received adds one debt bill and adds
					// the receivable to all three money columns. Both date columns get the current
					// time either way.
					if (isReceipt) {
						debtBills = 0;
						debtMoney = BigDecimal.ZERO;
						tradeMoney = BigDecimal.ZERO;
						receivable_money = order.getReceivableMoney();
					} else {
						debtBills = 1;
						debtMoney = order.getReceivableMoney();
						tradeMoney = order.getReceivableMoney();
						receivable_money = order.getReceivableMoney();
					}
					// 更新客户信息
					db.execSQL(
							"update bas_customer set debt_bills = debt_bills + ?, debt_money = debt_money + ?, receivable_money = receivable_money + ?, trade_money_sum = trade_money_sum + ?, last_trade_date = ?, last_receipt_date = ? where id = ?",
							new Object[] { debtBills, debtMoney, tradeMoney, receivable_money,
									TypeUtils.toLong(dateNow), TypeUtils.toLong(dateNow), order.getCustomer() });

					// Owe-goods orders change no stock. For other orders, each line with goods
					// changes stock in the delivery warehouse unless the order is an allowances
					// order.
					if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
						for (OrderDtl dtl : newOrderDtls) {
							if (order.getDeliveryWarehouse() != null
									&& dtl.getGoods() != null
									&& !order.getIsAllowances()) {
								// The negative-inventory setting is read again for each line; a
								// missing setting or value counts as not allowed.
								Setting isNegative = getSettingDao().find(
										Setting.Code.allowNegativeInventory);
								Boolean isOpenNegative = false;
								if (isNegative != null
										&& isNegative.getValue() != null) {
									isOpenNegative = isNegative
											.getBooleanValue(Boolean.FALSE);
								}
								// For returns, or when stock may go negative, the base qty is
								// subtracted with no check. A return line with qty -5 therefore
								// adds 5.
								if (order.getIsReturn() || isOpenNegative) {
									execSQL(
											"update biz_goods_stock set qty = qty + ? where is_deleted = 0 and goods = ? and warehouse = ?",
											TypeUtils.toDouble(dtl.getQty().negate().multiply(BigDecimal.ONE)),
											dtl.getGoods(),
											order.getDeliveryWarehouse());
								} else {
									// Otherwise current stock is read first. If there is no stock
									// row, or stock would drop below zero, the save is aborted
									// with OnhandNumException. Example: 10 on hand allows a qty of
									// 10 and rejects 12.
									Cursor cursor = db.rawQuery(
											"select qty from biz_goods_stock where is_deleted = 0 and goods = ? and warehouse = ?",
											new String[] { dtl.getGoods(),
													order.getDeliveryWarehouse() });
									BigDecimal onhandNum = null;
									if (cursor != null
											&& cursor.getCount() > 0
											&& cursor.moveToNext()) {
										onhandNum = TypeUtils
												.toBigDecimal(cursor
														.getDouble(0));
									}
									closeCursor(cursor);
									if (onhandNum != null
											&& onhandNum
													.subtract(dtl.getQty())
													.compareTo(BigDecimal.ZERO) >= 0) {
										execSQL("update biz_goods_stock set qty = qty + ? where is_deleted = 0 and goods = ? and warehouse = ?",
												TypeUtils.toDouble(dtl.getQty()
														.negate()),
												dtl.getGoods(),
												order.getDeliveryWarehouse());
									} else {
										// The message names the goods. The transaction is never
										// marked successful, so every row of this save is
										// discarded.
										GoodsVo goods = getGoodsDao().find(
												dtl.getGoods());
										throw new OnhandNumException(goods
												.getName() + "库存量不足!");
									}
								}
							}
						}
					}
				} else if (BooleanUtils.isTrue(checkAvailableQty)) {
					// 校验可销库存
					if (!order.getIsAllowances() && StringUtils.isNotBlank(order.getDeliveryWarehouse())) {
						// Non-truck orders may ask for an available-quantity check per line
						// against the delivery warehouse. It is skipped for allowances orders and
						// when no warehouse is set, and a line passes when the lookup gives no
						// availableQty.
						for (OrderDtl dtl : newOrderDtls) {
							if (dtl.getGoods() != null) {
								Map map = new HashMap();
								try {
									map = getGoodsDao().findGoodsAvailableQty(dtl.getGoods(), null, order.getDeliveryWarehouse());
								} catch (HttpException e) {
								}
								if (map != null && map.get("availableQty") != null) {
									BigDecimal availableQty = new BigDecimal(map.get("availableQty").toString());
									// Example: 5 available and 6 ordered leave -1, which aborts
									// the save and discards its rows.
									BigDecimal leftQty = availableQty.subtract(dtl.getQty());
									if (leftQty.compareTo(BigDecimal.ZERO) < 0) {
										GoodsVo goods = getGoodsDao().find(dtl.getGoods());
										throw new OnhandNumException(goods.getName() + "可销库存不足!");
									}
								}
							}
						}
					}
				}
			}

			// 保存经纬度
			if (mapLocation != null
					&& StringUtils.isNotBlank(mapLocation.getLongitude())
					&& StringUtils.isNotBlank(mapLocation.getDimension())) {
				// A location is stored only when both coordinates are non-blank. dateNow may
				// already hold the receipt time from the truck-sale step.
				mapLocation.setId(UUIDUtils.generate());
				mapLocation.setIsDeleted(false);
				mapLocation.setCreateDateAndEditDate(dateNow);
				mapLocation.setCreatorAndEditor(order.getCreator());
				mapLocation.setEnterprise(order.getEnterprise());
				mapLocation.setRecordDate(dateNow);
				mapLocation.setType(MapLocation.Type.order);
				mapLocation.setSourceId(orderId);
				mapLocation.setLocation(TypeUtils.toNullIfEmpty(mapLocation
						.getLocation()));
				db.execSQL(
						"insert into biz_map_location ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, record_date, type, source_id, longitude, dimension, location) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] {
								mapLocation.getId(),
								TypeUtils.toInteger(mapLocation.getIsDeleted()),
								TypeUtils.toLong(dateNow),
								TypeUtils.toLong(dateNow),
								mapLocation.getCreator(),
								mapLocation.getEditor(),
								CommonAttributes.INITIAL_VERSION,
								CommonAttributes.FALSE,
								mapLocation.getEnterprise(),
								TypeUtils.toLong(mapLocation.getRecordDate()),
								TypeUtils.toString(mapLocation.getType()),
								mapLocation.getSourceId(),
								mapLocation.getLongitude(),
								mapLocation.getDimension(),
								mapLocation.getLocation() });
			}

			// Placing-order links are written only for delivery goods orders. Each link gets a new
			// ID and takes the order's receivable as its current return money.
			if (order.getType().equals(Order.Type.deliveryGoodsOrder) && CollectionUtils.isNotEmpty(orderPlacingOrders)) {
				for (OrderPlacingOrder orderPlacingOrder: orderPlacingOrders) {
					String orderPlacingOrderId = UUIDUtils.generate();
					orderPlacingOrder.setId(orderPlacingOrderId);
					orderPlacingOrder.setIsDeleted(false);
					orderPlacingOrder.setCreateDateAndEditDate(dateNow);
					orderPlacingOrder.setCreatorAndEditor(order.getCreator());
					orderPlacingOrder.setEnterprise(order.getEnterprise());
					orderPlacingOrder.setOrder(orderId);
					orderPlacingOrder.setCurrentReturnGoodsMoney(order.getReceivableMoney());

					db.execSQL("insert into biz_order_placing_order ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, order_placing, `order`, current_return_goods_money ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )",
							new Object[] {
									orderPlacingOrderId,
									TypeUtils.toInteger(orderPlacingOrder
											.getIsDeleted()),
									TypeUtils.toLong(dateNow),
									TypeUtils.toLong(dateNow),
									orderPlacingOrder.getCreator(),
									orderPlacingOrder.getEditor(),
									CommonAttributes.INITIAL_VERSION,
									CommonAttributes.FALSE,
									orderPlacingOrder.getEnterprise(),
									orderPlacingOrder.getOrderPlacing(),
									orderPlacingOrder.getOrder(),
									TypeUtils.toDouble(
											orderPlacingOrder.getCurrentReturnGoodsMoney())});
				}
			}

			// The order row goes in last, after every check, so a failed check never leaves it
			// behind. Its edit date is written as the create date, and its totals come from the
			// line loop.
			db.execSQL(
					"insert into biz_order ( id, is_deleted, create_date, edit_date, creator, editor, version, is_pushed, enterprise, customer, code, order_date, settle_date, out_date, type, is_return, is_allowances, is_cancelled, status, total_qty, total_money, total_cost, receivable_money, receipt_money, is_updated_sale_price, is_out_of_sale_price_range, has_gift, is_truck_sale, operator, operator_name, settle_type, settlement, prints, receipt, shipper, shipper_name, source_order, delivery_warehouse, signature_image, signature_image_url, preferential, pre_receipt_money, discount_money, remark ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { orderId,
							TypeUtils.toInteger(order.getIsDeleted()),
							TypeUtils.toLong(order.getCreateDate()),
							TypeUtils.toLong(order.getCreateDate()),
							order.getCreator(), order.getEditor(),
							CommonAttributes.INITIAL_VERSION,
							CommonAttributes.FALSE, order.getEnterprise(),
							order.getCustomer(), order.getCode(),
							TypeUtils.toLong(order.getOrderDate()),
							TypeUtils.toLong(order.getSettleDate()),
							TypeUtils.toLong(order.getOutDate()),
							TypeUtils.toString(order.getType()),
							TypeUtils.toInteger(order.getIsReturn()),
							TypeUtils.toInteger(order.getIsAllowances()),
							TypeUtils.toInteger(order.getIsCancelled()),
							TypeUtils.toString(order.getStatus()),
							TypeUtils.toDouble(totalQty),
							TypeUtils.toDouble(totalMoney),
							TypeUtils.toDouble(totalCost),
							TypeUtils.toDouble(order.getReceivableMoney()),
							TypeUtils.toDouble(order.getReceiptMoney()),
							TypeUtils.toInteger(order.getIsUpdatedSalePrice()),
							TypeUtils.toInteger(order
									.getIsOutOfSalePriceRange()),
							TypeUtils.toInteger(order.getHasGift()),
							TypeUtils.toInteger(order.getIsTruckSale()),
							order.getOperator(), order.getOperatorName(),
							TypeUtils.toString(order.getSettleType()),
							order.getSettlement(), order.getPrints(),
							order.getReceipt(), order.getShipper(),
							order.getShipperName(), order.getSourceOrder(),
							order.getDeliveryWarehouse(),
							order.getSignatureImage(),
							order.getSignatureImageUrl(),
							order.getPreferential(),
							order.getPreReceiptMoney(),
							order.getDiscountMoney(),
							order.getRemark() });
			// The insert above leaves out the due date the caller gave; the sync sends the row as stored.
			db.execSQL("update biz_order set pre_receipt_date = ? where id = ?",
					new Object[] { TypeUtils.toLong(order.getPreReceiptDate()), orderId });

			// Marks the transaction for commit; the finally block ends it either way.
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * 签收
	 * 
	 * @param orderId
	 *            订单ID
	 * @throws UpdateDirtyDataException
	 *             操作的脏数据异常
	 */
	public void sign(String orderId) throws DbException, HttpException,
			UpdateDirtyDataException {
		checkStringNotEmpty(orderId, "ID is empty.");

		// Signing is a server-only PUT on the order ID, and the parsed reply is discarded.
		String url = String.format("https://api.example:443/app/order/sign/%s", orderId);
		Message content = HttpUtils.sendSyncReturnMessage(this.context,
				HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.order-v1+json");
		parseMessage(content);
	}

	/**
	 * 更新订单
	 * 
	 * @param order
	 *            订单
	 * @param orderDtls
	 *            订单明细
	 * @throws UpdateDirtyDataException
	 *             操作的脏数据异常
	 */
	public void update(Order order, List<OrderDtlVo> orderDtls)
			throws DbException, HttpException, SyncException,
			UpdateDirtyDataException {
		// Same presence rules, and the same receipt rule of zero or the full receivable, as save.
		checkNotNull(order, "Order is empty.");
		checkCollectionNotEmpty(orderDtls, "Order details are empty.");
		if (BigDecimal.ZERO.compareTo(order.getReceiptMoney()) != 0
				&& order.getReceivableMoney().compareTo(order.getReceiptMoney()) != 0)
			throwDbException("Partial receipting is not supported.");

		// Only truck sales or orders still in created state may be edited here, and cancelled
		// orders never. If the truck flag or the status is null, that first test is skipped.
		// Example: an approved non-truck order is refused, while an approved truck sale passes.
		if ((order.getIsTruckSale() != null
				&& order.getStatus() != null
				&& !(order.getIsTruckSale() || order.getStatus().equals(Order.Status.created)))
				|| (order.getIsCancelled() != null && order.getIsCancelled()))
			throw new UpdateDirtyDataException("您编辑的数据已被修改,请同步并刷新数据!");

		// Package lines expand as in save. The expanded component lines have no ID, so they are
		// stored as new lines, while the stored component lines of that package match no ID and
		// end up marked deleted.
		List<OrderDtlVo> newOrderDtls = new ArrayList<>();
		for (OrderDtlVo dtl: orderDtls) {
			if (StringUtils.isNotBlank(dtl.getPackagePromotion())) {
				List<PackagePromotionGoodsDtlVo> details  = getPackagePromotionDao().findPackagePromotionGoodsDtlList(dtl.getPackagePromotion());
				if (CollectionUtils.isNotEmpty(details)) {
					for (PackagePromotionGoodsDtlVo detail: details) {
						OrderDtlVo newOrderDtl = new OrderDtlVo();
						newOrderDtl.setGoods(detail.getGoods());
						newOrderDtl.setPackagePromotion(dtl.getPackagePromotion());
						newOrderDtl.setPackageQty(dtl.getSaleQty());
						newOrderDtl.setPackageSalePrice(dtl.getSalePrice());
						newOrderDtl.setIsGift(detail.getIsGift());
						newOrderDtl.setSaleUnit(detail.getUnit());
						newOrderDtl.setSalePrice(detail.getPrice());
						newOrderDtl.setSaleQty(detail.getQty().multiply(dtl.getSaleQty()));
						newOrderDtl.setDiscountRate(dtl.getDiscountRate());
						newOrderDtl.setShipQty(newOrderDtl.getSaleQty());
						newOrderDtl.setPriceSource(OrderDtl.PriceSource.promotionPrice);
						newOrderDtl.setOriginalSalePrice(detail.getPrice());
						newOrderDtl.setMinSalePrice(detail.getMinSalePrice());
						newOrderDtl.setMaxSalePrice(detail.getMaxSalePrice());
						newOrderDtl.setRemark(detail.getRemark());
						newOrderDtls.add(newOrderDtl);
					}
				}
			} else
				newOrderDtls.add(dtl);
		}

		Date dateNow = DateUtils.now();
		// This one timestamp, as a long, serves every record built below.
		long editDate = TypeUtils.toLong(dateNow);

		String orderId = order.getId();
		order.setEditor(PrincipalUtils.getName(this.context));
		order.setEnterprise(PrincipalUtils.getEnterpriseId(this.context));
		order.setIsCancelled(false);
		if (StringUtils.isBlank(order.getOperator()))
			order.setOperator(PrincipalUtils.getId(this.context));
		if (StringUtils.isBlank(order.getOperatorName()))
			order.setOperatorName(PrincipalUtils.getName(this.context));
		order.setPreferential(order.getPreferential() == null ? BigDecimal.ZERO
				: order.getPreferential());
		order.setPreReceiptMoney(order.getPreReceiptMoney() == null ? BigDecimal.ZERO
				: order.getPreReceiptMoney());
		order.setDiscountMoney(order.getDiscountMoney() == null ? BigDecimal.ZERO
				: order.getDiscountMoney());
		order.setRemark(TypeUtils.toNullIfEmpty(order.getRemark()));
		if (order.getIsTruckSale() == null)
			order.setIsTruckSale(false);
		// A zero receipt clears the receipt link on the passed order object.
		if (BigDecimal.ZERO.compareTo(order.getReceiptMoney()) == 0) {
			// 清空receipt
			order.setReceipt(null);
		}

		BigDecimal totalQty = BigDecimal.ZERO;
		BigDecimal totalMoney = BigDecimal.ZERO;
		BigDecimal totalCost = BigDecimal.ZERO;
		boolean isUpdatedSalePrice = false;
		boolean isOutOfSalePriceRange = false;
		boolean hasGift = false;
		// IDs are built as in save, but only lines without an ID use up a suffix. Those lines are
		// also flagged new, and that flag later decides between insert and cover.
		int maxID = 99;

		// 新明细ID由同一UUID去掉末三位再加序号组成
		String uuid = UUIDUtils.generate();
		String idPrefix = uuid.substring(0, uuid.length() - 3);
		for (OrderDtlVo orderDtl : newOrderDtls) {
			if (orderDtl.getId() == null) {
				maxID++;
				String orderDtlId = idPrefix + String.valueOf(maxID);
				orderDtl.setId(orderDtlId);
				orderDtl.setCreateDate(dateNow);
				orderDtl.setCreator(order.getEditor());
				orderDtl.setReduceStock(true);
				orderDtl.setIsNew(true);
			}
			orderDtl.setIsDeleted(false);
			orderDtl.setEditDate(dateNow);
			orderDtl.setEditor(order.getEditor());
			orderDtl.setEnterprise(order.getEnterprise());
			orderDtl.setOrder(orderId);
			// Money and cost use the same formulas as save, and applyGoodsUnits again runs after
			// money is set.
			BigDecimal money = BigDecimal.ZERO;
			if (BooleanUtils.isNotTrue(orderDtl.getIsGift())) {
				money = orderDtl.getSalePrice().multiply(orderDtl.getSaleQty());
				BigDecimal discountRate = orderDtl.getDiscountRate();
				if (discountRate != null && CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0)
					money = money.multiply(discountRate).divide(CommonAttributes.ONE_HUNDRED);
			}
			orderDtl.setMoney(money);
			orderDtl.setPackagePromotion(TypeUtils.toNullIfEmpty(orderDtl.getPackagePromotion()));
			orderDtl.setTimePromotion(TypeUtils.toNullIfEmpty(orderDtl.getTimePromotion()));
			orderDtl.setReturnReason(TypeUtils.toNullIfEmpty(orderDtl.getReturnReason()));
			orderDtl.setProductionDate(TypeUtils.toNullIfEmpty(orderDtl.getProductionDate()));
			orderDtl.setGiftType(TypeUtils.toNullIfEmpty(orderDtl.getGiftType()));
			orderDtl.setRemark(TypeUtils.toNullIfEmpty(orderDtl.getRemark()));

			if (!order.getType().equals(Order.Type.returnOrder)) {
				if (orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) < 0)
					throwDbException("非退货单商品数量为负数!.");
			}
			GoodsVo goods = getGoodsDao().find(orderDtl.getGoods());
			Goods.SaleMode saleMode = goods.getSaleMode();
			BigDecimal luQty = goods.getLuQty();
			if (!order.getType().equals(Order.Type.allowancesOrder)) {
				BigDecimal costPrice = goods.getCostPrice() != null ? goods.getCostPrice() : BigDecimal.ZERO;
				if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)
						|| goods.getSaleMode().equals(
								Goods.SaleMode.threeUnitSales))
					costPrice = costPrice.divide(goods.getLuQty() != null ? goods.getLuQty() : BigDecimal.ONE, 6, BigDecimal.ROUND_HALF_UP);
				orderDtl.setCostPrice(costPrice);
			}
			applyGoodsUnits(orderDtl, goods);
			if (saleMode.equals(Goods.SaleMode.threeUnitSales)
					|| saleMode.equals(Goods.SaleMode.bulkSales))
				totalQty = totalQty.add(orderDtl.getQty().divide(luQty != null ? luQty : BigDecimal.ONE, 4, BigDecimal.ROUND_HALF_UP));
			else
				totalQty = totalQty.add(orderDtl.getSaleQty());
			totalMoney = totalMoney.add(orderDtl.getMoney());
			totalCost = orderDtl.getCostPrice() != null ? totalCost.add(orderDtl.getCostPrice().multiply(orderDtl.getQty())) : totalCost;
			// 比较销售订价
			if (!isUpdatedSalePrice)
				isUpdatedSalePrice = BooleanUtils.isTrue(orderDtl.getIsGift()) || orderDtl.getOriginalSalePrice() == null || orderDtl.getOriginalSalePrice().compareTo(orderDtl.getSalePrice()) == 0 ? false
						: true;
			if (!isOutOfSalePriceRange) {
				isOutOfSalePriceRange = (orderDtl.getMinSalePrice() != null && orderDtl
						.getSalePrice().compareTo(orderDtl.getMinSalePrice()) < 0)
						|| (orderDtl.getMaxSalePrice() != null && orderDtl
								.getSalePrice().compareTo(
										orderDtl.getMaxSalePrice()) > 0) ? true
						: false;
			}
			// 是否有赠品
			hasGift = BooleanUtils.isTrue(orderDtl.getIsGift()) ? true : hasGift;
		}

		checkNumberRange(totalQty, "Total qty is out of range.");
		checkNumberRange(totalMoney, "Total money is out of range.");
		checkNumberRange(totalCost, "Total cost is out of range.");
		order.setTotalQty(totalQty);
		order.setTotalMoney(totalMoney);
		order.setReceivableMoney(totalMoney.setScale(2,  BigDecimal.ROUND_HALF_UP));
		// As in save, truck sales set a non-zero receipt to the new receivable.
		if (BooleanUtils.isTrue(order.getIsTruckSale())
				&& order.getReceiptMoney() != null
				&& order.getReceiptMoney().compareTo(BigDecimal.ZERO) != 0)
			order.setReceiptMoney(order.getReceivableMoney());
		order.setTotalCost(totalCost);
		order.setIsUpdatedSalePrice(isUpdatedSalePrice);
		order.setIsOutOfSalePriceRange(isOutOfSalePriceRange);
		order.setHasGift(hasGift);

		// The stored order and its lines are read from the local sync store. If either is missing,
		// the update aborts before anything is sent.
		SyncRecord orderRecord = getOrderSynchronizer().find(orderId);
		if (orderRecord == null)
			throwDbException("The updating order does not exist.");

		List<SyncRecord> orderDtlRecords = getOrderDtlSynchronizer()
				.findByOrderId(orderId);
		if (CollectionUtils.isEmpty(orderDtlRecords))
			throwDbException("The updating order does not contain any order details.");
		// The difference is stored receivable minus new receivable, so a positive value means the
		// order shrank. Example: stored 120 and new 100 give 20. The stored value must be a
		// Double, because it is cast before conversion.
		BigDecimal receivableDiff = TypeUtils
				.toBigDecimal((Double) orderRecord.get("receivable_money"))
				.subtract(order.getReceivableMoney());
		double receivableMoneyDiff = receivableDiff.doubleValue();

		// A signature URL that differs from the stored one, including a change to or from null,
		// triggers a new image record.
		boolean replaceSignatureImage = !StringUtils.equals(
				order.getSignatureImageUrl(),
				(String) orderRecord.get("signature_image_url")) ? true : false;

		// cover returns the value it replaced. previous_edit_date therefore receives the caller's
		// edit date when one was given, otherwise the stored one, and edit_date becomes now.
		if (order.getEditDate() != null)
			orderRecord.cover("edit_date", TypeUtils.toLong(order.getEditDate()));
		orderRecord.put("previous_edit_date", (Long) orderRecord.cover("edit_date", editDate));
		orderRecord.cover("editor", order.getEditor());
		orderRecord.cover("total_qty", TypeUtils.toDouble(totalQty));
		orderRecord.cover("total_money", TypeUtils.toDouble(totalMoney));
		orderRecord.cover("receivable_money", TypeUtils.toDouble(order.getReceivableMoney()));
		orderRecord.cover("receipt_money", TypeUtils.toDouble(order.getReceiptMoney()));
		orderRecord.cover("total_cost", TypeUtils.toDouble(order.getTotalCost()));
		orderRecord.cover("is_updated_sale_price", TypeUtils.toInteger(isUpdatedSalePrice));
		orderRecord.cover("is_out_of_sale_price_range", TypeUtils.toInteger(isOutOfSalePriceRange));
		orderRecord.cover("has_gift", TypeUtils.toInteger(hasGift));
		orderRecord.cover("is_truck_sale", TypeUtils.toInteger(order.getIsTruckSale()));
		orderRecord.cover("operator", order.getOperator());
		orderRecord.cover("operator_name", order.getOperatorName());
		orderRecord.cover("delivery_warehouse", order.getDeliveryWarehouse());
		orderRecord.cover("preferential", TypeUtils.toDouble(order.getPreferential()));
		orderRecord.cover("pre_receipt_money", TypeUtils.toDouble(order.getPreReceiptMoney()));
		orderRecord.cover("discount_money", TypeUtils.toDouble(order.getDiscountMoney()));
		orderRecord.cover("remark", order.getRemark());
		// A truck sale with zero receivable, or one not fully received, loses its receipt link in
		// the record.
		if (BooleanUtils.isTrue(order.getIsTruckSale())) {
			if (order.getReceivableMoney()
					.compareTo(BigDecimal.ZERO) == 0
					|| order.getReceivableMoney().compareTo(
							order.getReceiptMoney()) != 0)
				orderRecord.cover("receipt", null);
		}

		// Each stored line is matched against the new lines by ID, and matching records get their
		// values covered. goods, is_gift, price_source, package_promotion, edit_date and editor
		// keep their stored values.
		for (SyncRecord orderDtlRecord : orderDtlRecords) {
			boolean isUpdatedDtl = false;
			String orderDtlId = (String) orderDtlRecord.get("id");
			for (OrderDtlVo orderDtl : newOrderDtls) {
				// Lines flagged new are never matched here; they are appended to the record list
				// below.
				if (!orderDtl.isNew() && orderDtlId.equals(orderDtl.getId())) {
					isUpdatedDtl = true;

					orderDtlRecord.cover("sale_unit", orderDtl.getSaleUnit());
					orderDtlRecord.cover("ship_unit", orderDtl.getSaleUnit());
					orderDtlRecord.cover("qty",
							TypeUtils.toDouble(orderDtl.getQty()));
					orderDtlRecord.cover("unit", orderDtl.getUnit());
					orderDtlRecord.cover("price",
							TypeUtils.toDouble(orderDtl.getPrice()));
					orderDtlRecord.cover("sale_qty",
							TypeUtils.toDouble(orderDtl.getSaleQty()));
					orderDtlRecord.cover("ship_qty",
							TypeUtils.toDouble(orderDtl.getSaleQty()));
					orderDtlRecord.cover("sale_price",
							TypeUtils.toDouble(orderDtl.getSalePrice()));
					orderDtlRecord.cover("discount_rate",
							TypeUtils.toDouble(orderDtl.getDiscountRate()));
					orderDtlRecord.cover("money",
							TypeUtils.toDouble(orderDtl.getMoney()));
					orderDtlRecord.cover("original_sale_price",
							TypeUtils.toDouble(orderDtl.getOriginalSalePrice(),
									null));
					orderDtlRecord.cover("min_sale_price",
							TypeUtils.toDouble(orderDtl.getMinSalePrice(), null));
					orderDtlRecord.cover("max_sale_price",
							TypeUtils.toDouble(orderDtl.getMaxSalePrice(), null));
					orderDtlRecord.cover("cost_price",
							TypeUtils.toDouble(orderDtl.getCostPrice(), null));
					orderDtlRecord.cover("delivery_warehouse",
							order.getDeliveryWarehouse());
					orderDtlRecord.cover("package_qty",
							TypeUtils.toDouble(orderDtl.getPackageQty(), null));
					orderDtlRecord.cover("package_sale_price",
							TypeUtils.toDouble(orderDtl.getPackageSalePrice(), null));
					orderDtlRecord.cover("time_promotion",
							orderDtl.getTimePromotion());
					orderDtlRecord.cover("return_reason",
							orderDtl.getReturnReason());
					orderDtlRecord.cover("production_date",
							orderDtl.getProductionDate());
					orderDtlRecord.cover("gift_type", orderDtl.getGiftType());
					orderDtlRecord.cover("remark", orderDtl.getRemark());
					break;
				}
			}
			if (!isUpdatedDtl) {
				// 未出现在新明细中的原明细标记为删除
				orderDtlRecord.cover("is_deleted", CommonAttributes.TRUE);
			}
		}

		// Each new line becomes a fresh record with the initial version and the enterprise of the
		// stored order.
		for (OrderDtlVo orderDtl : newOrderDtls) {
			if (orderDtl.isNew()) {
				SyncRecord tmpOrderDtlRecord = new SyncRecord();
				tmpOrderDtlRecord.put("id", orderDtl.getId());
				tmpOrderDtlRecord.put("is_deleted", CommonAttributes.FALSE);
				tmpOrderDtlRecord.put("create_date", editDate);
				tmpOrderDtlRecord.put("edit_date", editDate);
				tmpOrderDtlRecord.put("creator", orderDtl.getCreator());
				tmpOrderDtlRecord.put("editor", orderDtl.getEditor());
				tmpOrderDtlRecord.put("version", CommonAttributes.INITIAL_VERSION);
				tmpOrderDtlRecord.put("is_pushed", CommonAttributes.TRUE);
				tmpOrderDtlRecord.put("enterprise", orderRecord.get("enterprise"));
				tmpOrderDtlRecord.put("order", orderId);
				tmpOrderDtlRecord.put("goods", orderDtl.getGoods());
				tmpOrderDtlRecord.put("reduce_stock",
						TypeUtils.toInteger(orderDtl.getReduceStock()));
				tmpOrderDtlRecord.put("is_gift",
						TypeUtils.toInteger(orderDtl.getIsGift()));
				tmpOrderDtlRecord.put("sale_unit", orderDtl.getSaleUnit());
				tmpOrderDtlRecord.put("ship_unit", orderDtl.getSaleUnit());
				tmpOrderDtlRecord.put("qty",
						TypeUtils.toDouble(orderDtl.getQty()));
				tmpOrderDtlRecord.put("unit", orderDtl.getUnit());
				tmpOrderDtlRecord.put("price",
						TypeUtils.toDouble(orderDtl.getPrice()));
				tmpOrderDtlRecord.put("sale_qty",
						TypeUtils.toDouble(orderDtl.getSaleQty()));
				tmpOrderDtlRecord.put("ship_qty",
						TypeUtils.toDouble(orderDtl.getSaleQty()));
				tmpOrderDtlRecord.put("sale_price",
						TypeUtils.toDouble(orderDtl.getSalePrice()));
				tmpOrderDtlRecord.put("price_source",
						TypeUtils.toString(orderDtl.getPriceSource()));
				tmpOrderDtlRecord.put("discount_rate",
						TypeUtils.toDouble(orderDtl.getDiscountRate()));
				tmpOrderDtlRecord.put("money",
						TypeUtils.toDouble(orderDtl.getMoney()));
				tmpOrderDtlRecord.put("original_sale_price",
						TypeUtils.toDouble(orderDtl.getOriginalSalePrice(), null));
				tmpOrderDtlRecord.put("min_sale_price",
						TypeUtils.toDouble(orderDtl.getMinSalePrice(), null));
				tmpOrderDtlRecord.put("max_sale_price",
						TypeUtils.toDouble(orderDtl.getMaxSalePrice(), null));
				tmpOrderDtlRecord.put("cost_price",
        				TypeUtils.toDouble(orderDtl.getCostPrice(), null));
				tmpOrderDtlRecord.put("delivery_warehouse", order.getDeliveryWarehouse());
				tmpOrderDtlRecord.put("package_promotion", orderDtl.getPackagePromotion());
				tmpOrderDtlRecord.put("package_qty",
						TypeUtils.toDouble(orderDtl.getPackageQty(), null));
				tmpOrderDtlRecord.put("package_sale_price",
						TypeUtils.toDouble(orderDtl.getPackageSalePrice(), null));
				tmpOrderDtlRecord.put("time_promotion",
						orderDtl.getTimePromotion());
				tmpOrderDtlRecord
						.put("return_reason", orderDtl.getReturnReason());
				tmpOrderDtlRecord.put("production_date",
						orderDtl.getProductionDate());
				tmpOrderDtlRecord.put("gift_type", orderDtl.getGiftType());
				tmpOrderDtlRecord.put("remark", orderDtl.getRemark());
				orderDtlRecords.add(tmpOrderDtlRecord);
			}
		}

		SyncRecord imageRecord = null;
		// A changed signature gets a new image record, and the order record is pointed at the new
		// image ID and URL.
		if (replaceSignatureImage) {
			imageRecord = new SyncRecord();
			String imageId = UUIDUtils.generate();
			imageRecord.put("id", imageId);
			imageRecord.put("is_deleted", CommonAttributes.FALSE);
			imageRecord.put("create_date", editDate);
			imageRecord.put("edit_date", editDate);
			imageRecord.put("creator", order.getEditor());
			imageRecord.put("editor", order.getEditor());
			imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
			imageRecord.put("is_pushed", CommonAttributes.TRUE);
			imageRecord.put("enterprise", order.getEnterprise());
			imageRecord.put("type", Image.Type.orderSignature);
			imageRecord.put("biz_id", order.getId());
			imageRecord.put("source_url", order.getSignatureImageUrl());

			orderRecord.cover("signature_image", imageId);
			orderRecord.cover("signature_image_url", order.getSignatureImageUrl());
		}

		// Placing-order links are fetched for every order, but only delivery goods orders must
		// have them, and only theirs get the current return money reset to the new receivable.
		List<SyncRecord> orderPlacingOrderRecords = getOrderPlacingOrderSynchronizer()
				.findByOrderId(orderId);
		if (order.getType().equals(Order.Type.deliveryGoodsOrder)) {
			if (CollectionUtils.isEmpty(orderPlacingOrderRecords))
				throwDbException("The updating order does not contain any order placing orders.");

			for (SyncRecord record : orderPlacingOrderRecords) {
				record.cover("current_return_goods_money",
						order.getReceivableMoney());
			}
		}

		// The order, its lines and, when present, the image and placing-order links go into one
		// sync table. The image file-field map is passed only along with an image record.
		SyncTable orderSyncTable = new SyncTable(5);
		orderSyncTable.put("biz_order", Arrays.asList(orderRecord));
		orderSyncTable.put("biz_order_dtl", orderDtlRecords);
		Map fileFieldMap = null;
		if (imageRecord != null) {
			orderSyncTable.put("bas_image", Arrays.asList(imageRecord));
			fileFieldMap = TableFieldConfiguration
					.getImageFileFields("biz_order", "bas_image");
		}
		if (orderPlacingOrderRecords != null) {
			orderSyncTable.put("biz_order_placing_order",
					orderPlacingOrderRecords);
		}
		AppSync appSync = new AppSync(orderSyncTable, null);
		// The change is sent to the server before anything local is written, so if the sync
		// throws, the local database is left as it was.
		CoreSynchronizer.sync(this.context, appSync, fileFieldMap);

		SQLiteDatabase db = null;
		try {
			db = SQLiteOpenHelper.getDb();
			db.beginTransaction();

			// The same sync table is then applied to the local tables in one transaction, together
			// with the customer update.
			CoreSynchronizer.updateLocalDbBySyncTable(this.context, db,
					orderSyncTable);

			String execSql = "update bas_customer set ";
			// The customer statement is built in pieces. When the receivable changed,
			// trade_money_sum drops by the difference, and a non-return order whose new receivable
			// is zero also loses one debt bill. Example: stored 120 and new 100 subtract 20; a new
			// value of 0 subtracts 120 and one bill.
			if (receivableMoneyDiff != 0) {
				if (BooleanUtils.isFalse(order.getIsReturn())
						&& BigDecimal.ZERO.compareTo(order.getReceivableMoney()) == 0)
					execSql += "debt_bills = debt_bills - 1, ";
				execSql += "trade_money_sum = trade_money_sum - ?, ";
			}
			execSql += "last_trade_date = ? where id = ?";

			Object[] execParams;
			if (receivableMoneyDiff != 0) {
				execParams = new Object[3];
				execParams[0] = receivableMoneyDiff;
			} else
				execParams = new Object[2];
			// The date and customer ID always fill the last two slots, whether or not the
			// difference came first.
			execParams[execParams.length - 2] = TypeUtils.toLong(dateNow);
			execParams[execParams.length - 1] = order.getCustomer();
			db.execSQL(execSql, execParams);

			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			// Errors here occur after the sync call has returned, so the message marks the failure
			// as local.
			throw new DbException("Encountered an error when updating local data.", e);
		} finally {
			SQLiteOpenHelper.endTransaction(db);
		}
	}

	/**
	 * 更新已审批订单
	 * 
	 * @param order
	 *            订单
	 * @param orderDtls
	 *            订单明细
	 * @throws UpdateDirtyDataException
	 *             操作的脏数据异常
	 */
	public void updateApprovedOrder(Order order, List<OrderDtlVo> orderDtls)
			throws DbException, HttpException, SyncException,
			UpdateDirtyDataException {
		// The order itself must be non-null, because its ID is read before any check on it.
		checkStringNotEmpty(order.getId(), "ID is empty.");
		checkCollectionNotEmpty(orderDtls, "Order details are empty.");

		if (CollectionUtils.isNotEmpty(orderDtls)) {
			// Each line's enterprise is cleared before serialising and empty remarks become null;
			// the caller's line objects are changed in place.
			for (OrderDtlVo item : orderDtls) {
				item.setEnterprise(null);
				item.setRemark(TypeUtils.toNullIfEmpty(item.getRemark()));
			}
		}

		String url = String
				.format("https://api.example:443/app/order/update_approve_order/%s",
						order.getId());
		RequestParams params = new RequestParams();
		// Order and lines travel as two JSON body fields of a POST through the ForSync sender;
		// nothing local is written.
		params.addBodyParameter("orderJson", JSONUtils.toJSONString(order));
		params.addBodyParameter("orderDtlJson", JSONUtils.toJSONString(orderDtls));
		Message content = HttpUtils.sendSyncReturnMessageForSync(this.context,
				HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.order-v1+json",
				params);
		parseMessage(content);
	}

	/**
	 * 更新发货订单
	 * 
	 * @param orderId
	 *            订单ID
	 * @param orderDtls
	 *            订单明细
	 * @throws UpdateDirtyDataException
	 *             操作的脏数据异常
	 */
	public void updateShipOrder(String orderId, List<OrderDtlVo> orderDtls)
			throws DbException, HttpException, SyncException,
			UpdateDirtyDataException {
		checkStringNotEmpty(orderId, "ID is empty.");
		checkCollectionNotEmpty(orderDtls, "Order details are empty.");

		if (CollectionUtils.isNotEmpty(orderDtls)) {
			for (OrderDtlVo item : orderDtls) {
				item.setEnterprise(null);
				item.setRemark(TypeUtils.toNullIfEmpty(item.getRemark()));
			}
		}

		String url = String
				.format("https://api.example:443/app/order/update_ship_order/%s",
						orderId);
		RequestParams params = new RequestParams();
		// Only the lines are sent; the path identifies the order.
		params.addBodyParameter("orderDtlJson",
				JSONUtils.toJSONString(orderDtls));
		Message content = HttpUtils.sendSyncReturnMessageForSync(this.context,
				HttpRequest.HttpMethod.POST, url, "application/vnd.ykx.order-v1+json",
				params);
		parseMessage(content);
	}

	/**
	 * 按商品销售模式把销售单位数量换算为基本单位数量与单价
	 */
	private void applyGoodsUnits(OrderDtl orderDtl, GoodsVo goods)
			throws DbException {
		// Sets the base unit, base qty and base-unit price on a line. It reads the line's money,
		// so money must already be computed.
		Goods.SaleMode saleMode = goods.getSaleMode();
		String saleUnit = orderDtl.getSaleUnit();
		BigDecimal saleQty = orderDtl.getSaleQty();
		String unit = goods.getUnit();
		String mid_unit = goods.getMidUnit();
		String lu_unit = goods.getLuUnit();
		BigDecimal mid_qty = goods.getMidQty();
		BigDecimal lu_qty = goods.getLuQty();

		// A rate that NumberUtils.isNotZero rejects, such as zero, is stored as 100.
		if (!NumberUtils.isNotZero(orderDtl.getDiscountRate()))
			orderDtl.setDiscountRate(CommonAttributes.ONE_HUNDRED);

		// For a sale in the large unit, base qty is sale qty × lu_qty at 2 places, and the base
		// price is money ÷ base qty at 10 places, scaled by 100 ÷ rate to leave the discount out.
		// Example: 2 cases of 12 at 30 with rate 90 give money 54, qty 24, price 2.25, then 2.5. A
		// sale qty of zero makes the division throw ArithmeticException.
		if (saleMode.equals(Goods.SaleMode.bulkSales)
				|| saleMode.equals(Goods.SaleMode.threeUnitSales)) {
			// 件销
			if (lu_unit != null && StringUtils.equals(lu_unit, saleUnit)) {
				orderDtl.setUnit(unit);
				orderDtl.setQty(saleQty.multiply(lu_qty != null ? lu_qty : BigDecimal.ONE).setScale(2, BigDecimal.ROUND_HALF_UP));

				BigDecimal price = orderDtl.getMoney()
						.divide(orderDtl.getQty(), 10, BigDecimal.ROUND_HALF_UP);

				BigDecimal discountRate = orderDtl.getDiscountRate();
				if (discountRate != null
						&& CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0)
					price = price.divide(orderDtl.getDiscountRate(), 10, BigDecimal.ROUND_HALF_UP).multiply(CommonAttributes.ONE_HUNDRED);

				orderDtl.setPrice(price);
				return;
			} else if (saleMode.equals(Goods.SaleMode.threeUnitSales)) { // 三单位销售
				// 销售单位为中单位时按中单位数量换算
				if (mid_unit != null && mid_qty != null
						&& StringUtils.equals(mid_unit, saleUnit)) {
					orderDtl.setUnit(unit);
					orderDtl.setQty(saleQty.multiply(mid_qty).setScale(2, BigDecimal.ROUND_HALF_UP));
					
					BigDecimal price = orderDtl.getMoney()
							.divide(orderDtl.getQty(), 10, BigDecimal.ROUND_HALF_UP);
					
					BigDecimal discountRate = orderDtl.getDiscountRate();
					if (discountRate != null
							&& CommonAttributes.ONE_HUNDRED.compareTo(discountRate) != 0)
						price = price.divide(orderDtl.getDiscountRate(), 10, BigDecimal.ROUND_HALF_UP).multiply(CommonAttributes.ONE_HUNDRED);
					
					orderDtl.setPrice(price);
					return;
				}
			}
		}

		// Everything else, including bulk goods sold in a unit other than lu_unit, is treated as
		// already in base units: the sale unit, qty and price are copied, and the discount stays
		// in the price.
		orderDtl.setUnit(saleUnit);
		orderDtl.setQty(saleQty);
		orderDtl.setPrice(orderDtl.getSalePrice());
	}

	/**
	 * Cache fields for the lazy getters at the top of the class; each stays null until its first
	 * use.
	 */
	private SettingDao settingDao;
	private CustomerDao customerDao;
	private GoodsDao goodsDao;
	private ImageDao imageDao;
	private PackagePromotionDao packagePromotionDao;
	private BillCodeDao billCodeDao;
	private OrderSynchronizer orderSynchronizer;
	private OrderDtlSynchronizer orderDtlSynchronizer;
	private OrderPlacingOrderSynchronizer orderPlacingOrderSynchronizer;

	/**
	 * Field names grouped for different callers; every name in these four lists has a case in
	 * getFieldFilterParameters.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays
			.asList("customer_name", "customer_category_name", "order_date",
					"status", "category_name");

	public static final List<String> customerOrderFieldFilterParameterNames = Arrays
			.asList("order_date", "status", "category_name");

	public static final List<String> receivableMoneyFieldFilterParameterNames = Arrays
			.asList("order_date", "ship_date");

	public static final List<String> oweOrderFieldFilterParameterNames = Arrays
			.asList("customer_name", "route", "order_date");

	/**
	 * Matches orders with a non-zero balance. The expression carries its own o prefix, so no alias
	 * is given. It is also the third entry of categoryFilterParameters.
	 */
	public static final FieldFilterParameter debtOrderFieldFilterParameter = new FieldFilterParameter(
			"category_name", "order_category_indebted", null, FieldFilter.ne(
					"(o.receivable_money - o.receipt_money)", 0));

	/**
	 * Two bounds on o.order_date, greater-or-equal and less-or-equal, each created with 0 as its
	 * value and keyed begin_date and end_date.
	 */
	private static final List<FieldFilterParameter> orderDateFilterParameters = Arrays
			.asList(new FieldFilterParameter("order_date", "begin_date", null,
					FieldFilter.ge("order_date", 0, "o")),
					new FieldFilterParameter("order_date", "end_date", null,
							FieldFilter.le("order_date", 0, "o")));

	/**
	 * One equality filter on o.status for each of six statuses.
	 */
	private static final List<FieldFilterParameter> statusFilterParameters = Arrays
			.asList(new FieldFilterParameter("status", "order_status_created",
					null, FieldFilter.eq("status", Order.Status.created, "o")),
					new FieldFilterParameter("status",
							"order_status_rejected", null, FieldFilter.eq(
									"status", Order.Status.rejected, "o")),
					new FieldFilterParameter("status",
							"order_status_approved", null, FieldFilter.eq(
									"status", Order.Status.approved, "o")),
					new FieldFilterParameter("status",
							"order_status_shipped", null, FieldFilter.eq(
									"status", Order.Status.shipped, "o")),
					new FieldFilterParameter("status", "order_status_signed",
							null, FieldFilter.eq("status", Order.Status.signed, "o")),
					new FieldFilterParameter("status",
							"order_status_finished", null, FieldFilter.eq(
									"status", Order.Status.finished, "o")));

	/**
	 * Order categories: returns, allowances, indebted, cancelled, owe goods and delivery goods.
	 * Returns, allowances and cancelled test flag columns against TRUE; the last two test the type
	 * column.
	 */
	private static final List<FieldFilterParameter> categoryFilterParameters = Arrays
			.asList(new FieldFilterParameter("category_name",
					"order_category_returned", null, FieldFilter.eq(
							"is_return", CommonAttributes.TRUE, "o")),
					new FieldFilterParameter("category_name",
							"order_category_allowanced", null, FieldFilter.eq(
									"is_allowances", CommonAttributes.TRUE, "o")),
					debtOrderFieldFilterParameter,
					new FieldFilterParameter("category_name",
							"order_category_cancelled", null, FieldFilter.eq(
									"is_cancelled", CommonAttributes.TRUE, "o")),
					new FieldFilterParameter("category_name",
							"order_category_oweGoods", null, FieldFilter.eq(
									"type", Order.Type.oweGoodsOrder, "o")),
					new FieldFilterParameter("category_name",
							"order_category_deliveryGoods", null, FieldFilter.eq(
									"type", Order.Type.deliveryGoodsOrder, "o")));

	/**
	 * The same pair of bounds as the order date filters, on o.ship_date.
	 */
	private static final List<FieldFilterParameter> shipDateFilterParameters = Arrays
			.asList(new FieldFilterParameter("ship_date", "begin_date", null,
					FieldFilter.ge("ship_date", 0, "o")),
					new FieldFilterParameter("ship_date", "end_date", null,
							FieldFilter.le("ship_date", 0, "o")));

}
