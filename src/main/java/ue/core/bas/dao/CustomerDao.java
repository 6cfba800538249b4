/*
 * Reads and writes customers for an Android client, using a local SQLite table (bas_customer)
 * alongside a remote HTTP API. Most queries can run either on the server, when the caller passes
 * remote, or as raw SQL against the local copy; local rows are mapped onto Customer, CustomerVo or
 * route objects column by column. save and update build SyncRecord rows, push them with
 * CoreSynchronizer.sync and only then apply them locally with updateLocalDbBySyncTable, so a
 * failed push leaves the local table untouched. delete calls the remote delete before marking the
 * local row deleted. Helper DAOs and the customer synchronizer are created lazily from the shared
 * context the first time they are needed.
 */
package ue.core.bas.dao;

import android.database.Cursor;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Route;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.CustomerRouteVo;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.CustomerStoreFormatVo;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.EnterpriseUserVo;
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
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SQLUtils;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.UUIDUtils;
import ue.core.common.vo.SQLClause;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.CustomerSynchronizer;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * DAO built on BaseDao, whose context, getDb, execSQL, closeCursor, queryList, parseMessage and
 * check helpers the methods below use.
 */
public final class CustomerDao extends BaseDao {

	/**
	 * Filter names that getFieldFilterParameters knows how to build options for; each entry
	 * matches one of its switch cases, so a screen can build every filter menu by calling it once
	 * per name.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList(new String[] { "customer_category_name", "goods_price_category_name", "salesman", "route" });

	/**
	 * The same names without "salesman", for screens that list one salesman's customers.
	 */
	public static final List<String> fieldFilterParameterNamesForSalesman = Arrays.asList("customer_category_name", "goods_price_category_name", "route");

	/**
	 * Created on first use by getGoodsPriceDao; read only through that getter.
	 */
	private GoodsPriceDao goodsPriceDao;

	/**
	 * Builds the DAO through DaoUtils with this DAO's context on the first call and returns the
	 * same instance afterwards.
	 */
	private GoodsPriceDao getGoodsPriceDao() {
		if (goodsPriceDao == null) {
			this.goodsPriceDao = DaoUtils.getInstance(context, GoodsPriceDao.class);
		}
		return this.goodsPriceDao;
	}

	/**
	 * Created on first use by getEnterpriseUserDao; read only through that getter.
	 */
	private EnterpriseUserDao enterpriseUserDao;

	/**
	 * Lazily obtains the enterprise user DAO, which getFieldFilterParameters uses to list
	 * salesmen.
	 */
	private EnterpriseUserDao getEnterpriseUserDao() {
		if (enterpriseUserDao == null) {
			this.enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
		}
		return this.enterpriseUserDao;
	}

	/**
	 * Created on first use by getSettingDao; read only through that getter.
	 */
	private SettingDao settingDao;

	/**
	 * Lazily obtains the setting DAO, which save uses to read the approval setting.
	 */
	private SettingDao getSettingDao() {
		if (settingDao == null) {
			this.settingDao = DaoUtils.getInstance(context, SettingDao.class);
		}
		return this.settingDao;
	}

	/**
	 * Created on first use by getCustomerSynchronizer; read only through that getter.
	 */
	private CustomerSynchronizer customerSynchronizer;

	/**
	 * Looks up the synchronizer registered for the bas_customer table and casts it; update and
	 * updateCustomerSalesman use its find to load a customer's full stored row.
	 */
	private CustomerSynchronizer getCustomerSynchronizer() {
		if (customerSynchronizer == null) {
			this.customerSynchronizer = (CustomerSynchronizer) CoreSynchronizer.getSynchronizer(context, "bas_customer");
		}
		return this.customerSynchronizer;
	}

	/**
	 * Deletes on the server first; if that call throws, the local row stays as it was. Locally the
	 * row is only soft-deleted by setting is_deleted and stamping edit date and editor, and since
	 * every query here filters on is_deleted = 0 the customer then disappears from all of them.
	 */
	public void delete( final String id) throws DbException, HttpException {
		// An empty id fails here, before any network call is made.
		checkStringNotEmpty(id, "ID is empty.");
		deleteEntity("https://api.example:443/app/customer/%s", "application/vnd.ykx.customer-v1+json", id);
		execSQL("update bas_customer set is_deleted = ?, edit_date = ?, editor = ? where id = ?", CommonAttributes.TRUE, DateUtils.nowMillis(), PrincipalUtils.getName(context), id);
	}

	/**
	 * Loads one non-deleted customer with full detail, disabled customers included, or returns
	 * null when no row matches. The left join adds the settlement's deadline, and
	 * settle_customer_name is the customer's own name when it settles for itself, otherwise the
	 * name of the other customer found by the subquery, which is null when that customer is
	 * deleted or absent.
	 */
	public CustomerVo find( final String id) throws DbException {
		checkStringNotEmpty(id, "ID is empty.");
		String sql = "select c.id, c.create_date, c.edit_date, c.code, c.name, c.status, c.category_name, c.goods_price_category_name, c.settle_type, c.route_code, c.route, c.settlement, s.deadline settlement_deadline, c.settle_customer, c.credit_limit, c.credit_days, c.debt_bills, c.debt_money, c.receivable_money, c.pre_receipt_balance, c.trade_money_sum, c.discount_rate, c.is_truck_sale, c.last_trade_date, c.last_trade_money, c.last_receipt_date, c.last_visit_date, c.contact_person, c.mobile, c.phone, c.email, c.license, c.province_code, c.province_name, c.city_code, c.city_name, c.county_code, c.county_name, c.address, c.longitude, c.dimension, c.delivery_warehouse, c.salesman, c.salesman_name, c.header_image_url, c.store_format_new, c.store_nature_new, c.model, c.imported_goods_scale, c.tall_supermarket, c.is_store, c.remark, ( case when c.id = c.settle_customer then c.name else ( select sc.name from bas_customer sc where sc.id = c.settle_customer and sc.is_deleted = 0 limit 1 ) end ) settle_customer_name from bas_customer c left join bas_settlement s on c.settlement = s.id and s.is_deleted = 0  where c.id = ? and c.is_deleted = 0 limit 1";
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, new String[] { id });
			// The count check separates no match, which falls through to return null, from a
			// match, which always returns a VO.
			if (cursor != null && cursor.getCount() > 0) {
				CustomerVo customerVo = new CustomerVo();
				if (cursor.moveToNext()) {
					// Columns are matched by name rather than position, so reordering the select
					// list is harmless, but renaming a column or alias in the SQL leaves the
					// corresponding field silently unset.
					for (int i = 0, j = cursor.getColumnCount(); i < j; i++) {
						String columnName = cursor.getColumnName(i);
						if ("id".equals(columnName)) {
							customerVo.setId(cursor.getString(i));
						} else if ("create_date".equals(columnName)) {
							// Dates are stored as epoch milliseconds in integer columns and turned
							// back into Date objects here.
							customerVo.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("edit_date".equals(columnName)) {
							customerVo.setEditDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("code".equals(columnName)) {
							customerVo.setCode(cursor.getString(i));
						} else if ("name".equals(columnName)) {
							customerVo.setName(cursor.getString(i));
						} else if ("status".equals(columnName)) {
							// Enum columns are stored as their text names and converted back with
							// TypeUtils.toEnum.
							customerVo.setStatus(TypeUtils.toEnum(cursor.getString(i), Customer.Status.class));
						} else if ("category_name".equals(columnName)) {
							customerVo.setCategoryName(cursor.getString(i));
						} else if ("goods_price_category_name".equals(columnName)) {
							customerVo.setGoodsPriceCategoryName(cursor.getString(i));
						} else if ("settle_type".equals(columnName)) {
							customerVo.setSettleType(TypeUtils.toEnum(cursor.getString(i), Customer.SettleType.class));
						} else if ("route_code".equals(columnName)) {
							customerVo.setRouteCode(cursor.getString(i));
						} else if ("route".equals(columnName)) {
							customerVo.setRoute(cursor.getString(i));
						} else if ("settlement".equals(columnName)) {
							customerVo.setSettlement(cursor.getString(i));
						} else if ("settlement_deadline".equals(columnName)) {
							// The deadline comes from the joined settlement row, so it is filled
							// only when the customer has a non-deleted settlement.
							customerVo.setSettlementDeadline(TypeUtils.toEnum(cursor.getString(i), Settlement.Deadline.class));
						} else if ("settle_customer".equals(columnName)) {
							customerVo.setSettleCustomer(cursor.getString(i));
						} else if ("credit_limit".equals(columnName)) {
							// Money and rate columns are read as doubles and converted to
							// BigDecimal by TypeUtils.
							customerVo.setCreditLimit(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("credit_days".equals(columnName)) {
							customerVo.setCreditDays(cursor.getInt(i));
						} else if ("debt_bills".equals(columnName)) {
							customerVo.setDebtBills(cursor.getInt(i));
						} else if ("debt_money".equals(columnName)) {
							customerVo.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("receivable_money".equals(columnName)) {
							customerVo.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("pre_receipt_balance".equals(columnName)) {
							// The balance is set only when the column is not NULL, so an absent
							// balance leaves the field unset instead of being read as a number.
							if (!cursor.isNull(i)) {
								customerVo.setPreReceiptBalance(TypeUtils.toBigDecimal(cursor.getDouble(i)));
							}
						} else if ("trade_money_sum".equals(columnName)) {
							customerVo.setTradeMoneySum(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("discount_rate".equals(columnName)) {
							customerVo.setDiscountRate(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("is_truck_sale".equals(columnName)) {
							// Boolean flags are stored as integers and converted back with
							// TypeUtils.toBoolean.
							customerVo.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("last_trade_date".equals(columnName)) {
							customerVo.setLastTradeDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("last_trade_money".equals(columnName)) {
							customerVo.setLastTradeMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("last_receipt_date".equals(columnName)) {
							customerVo.setLastReceiptDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("last_visit_date".equals(columnName)) {
							customerVo.setLastVisitDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("contact_person".equals(columnName)) {
							customerVo.setContactPerson(cursor.getString(i));
						} else if ("mobile".equals(columnName)) {
							customerVo.setMobile(cursor.getString(i));
						} else if ("phone".equals(columnName)) {
							customerVo.setPhone(cursor.getString(i));
						} else if ("email".equals(columnName)) {
							customerVo.setEmail(cursor.getString(i));
						} else if ("license".equals(columnName)) {
							customerVo.setLicense(cursor.getString(i));
						} else if ("province_code".equals(columnName)) {
							customerVo.setProvinceCode(cursor.getString(i));
						} else if ("province_name".equals(columnName)) {
							customerVo.setProvinceName(cursor.getString(i));
						} else if ("city_code".equals(columnName)) {
							customerVo.setCityCode(cursor.getString(i));
						} else if ("city_name".equals(columnName)) {
							customerVo.setCityName(cursor.getString(i));
						} else if ("county_code".equals(columnName)) {
							customerVo.setCountyCode(cursor.getString(i));
						} else if ("county_name".equals(columnName)) {
							customerVo.setCountyName(cursor.getString(i));
						} else if ("address".equals(columnName)) {
							customerVo.setAddress(cursor.getString(i));
						} else if ("longitude".equals(columnName)) {
							customerVo.setLongitude(cursor.getString(i));
						} else if ("dimension".equals(columnName)) {
							customerVo.setDimension(cursor.getString(i));
						} else if ("delivery_warehouse".equals(columnName)) {
							customerVo.setDeliveryWarehouse(cursor.getString(i));
						} else if ("salesman".equals(columnName)) {
							customerVo.setSalesman(cursor.getString(i));
						} else if ("salesman_name".equals(columnName)) {
							customerVo.setSalesmanName(cursor.getString(i));
						} else if ("header_image_url".equals(columnName)) {
							if (!cursor.isNull(i)) {
								// The table stores the image path relative to the server, and the
								// server base address is prefixed here; the NULL check matters
								// because Java string concatenation would otherwise produce the
								// base address followed by the text null.
								customerVo.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
							}
						} else if ("store_format_new".equals(columnName)) {
							customerVo.setStoreFormatNew(cursor.getString(i));
						} else if ("store_nature_new".equals(columnName)) {
							customerVo.setStoreNatureNew(TypeUtils.toEnum(cursor.getString(i), Customer.StoreNatureNew.class));
						} else if ("model".equals(columnName)) {
							customerVo.setModel(TypeUtils.toEnum(cursor.getString(i), Customer.Model.class));
						} else if ("imported_goods_scale".equals(columnName)) {
							customerVo.setImportedGoodsScale(TypeUtils.toEnum(cursor.getString(i), Customer.ImportedGoodsScale.class));
						} else if ("tall_supermarket".equals(columnName)) {
							customerVo.setTallSupermarket(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("is_store".equals(columnName)) {
							customerVo.setIsStore(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("remark".equals(columnName)) {
							customerVo.setRemark(cursor.getString(i));
						} else if ("settle_customer_name".equals(columnName)) {
							customerVo.setSettleCustomerName(cursor.getString(i));
						}
					}
				}
				// The VO is filled from the first row only; the query's limit 1 means there is
				// never a second.
				return customerVo;
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Returns the route of every enabled, non-deleted customer, sorted with the localized
	 * collation. Duplicates and NULL routes are kept, so ten customers on one route yield ten
	 * equal entries.
	 */
	public List<String> findAllCustomerRoutesList() throws DbException {
		String sql = "select route from bas_customer where is_deleted = 0 and status != 'disabled' order by route collate localized";
		Cursor cursor = null;
		try {
			final List<String> customerRoutes;
			cursor = getDb().rawQuery(sql, null);
			if (cursor == null || cursor.getCount() <= 0) {
				// No rows gives the shared immutable empty list, so callers must not add to the
				// result.
				customerRoutes = Collections.emptyList();
			} else {
				customerRoutes = new ArrayList<String>(cursor.getCount());
				while (cursor.moveToNext()) {
					customerRoutes.add(cursor.getString(0));
				}
			}
			return customerRoutes;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Names of all non-deleted customer categories. There is no order by, so the order is whatever
	 * SQLite returns.
	 */
	public List<String> findCustomerCategoryList() throws DbException {
		String sql = "select name from bas_customer_category where is_deleted = 0 ";
		Cursor cursor = null;
		try {
			final List<String> customerCategories;
			cursor = getDb().rawQuery(sql, null);
			if (cursor == null || cursor.getCount() <= 0) {
				customerCategories = Collections.emptyList();
			} else {
				customerCategories = new ArrayList<String>(cursor.getCount());
				while (cursor.moveToNext()) {
					customerCategories.add(cursor.getString(0));
				}
			}
			return customerCategories;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Builds one filter option per enabled, non-deleted customer, sorted by name. Each option
	 * shows the customer's name under parameterName and filters the customer field for equality
	 * with that customer's id, tagged with filterName.
	 */
	public List<FieldFilterParameter> findCustomerFieldFilterParameters( final String parameterName,  final String filterName) throws DbException {
		String sql = "select id, name from bas_customer where is_deleted = 0 and status != 'disabled' order by name collate localized";
		Cursor cursor = null;
		try {
			final List<FieldFilterParameter> fieldFilterParameters;
			cursor = getDb().rawQuery(sql, null);
			// An empty table yields the immutable empty list rather than null.
			if (cursor == null || cursor.getCount() <= 0) {
				fieldFilterParameters = Collections.emptyList();
			} else {
				fieldFilterParameters = new ArrayList<FieldFilterParameter>(cursor.getCount());
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					fieldFilterParameters.add(new FieldFilterParameter(parameterName, null, name, FieldFilter.eq("customer", id, filterName)));
				}
			}
			return fieldFilterParameters;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Counts customers per route. A null or false remote runs the local query; true asks the
	 * server with isByCustomer set and the optional salesman, and parses the returned JSON array
	 * as CustomerRouteVo.
	 */
	public List<CustomerRouteVo> findCustomerRouteAndQuantityList( Boolean remote,  String salesmanId) throws DbException, HttpException {
		String sql;
		Cursor cursor = null;
		final List<CustomerRouteVo> customerRoutes;
		if (remote != null && remote) {
			RequestParams parameters = new RequestParams();
			if (StringUtils.isNotBlank(salesmanId)) {
				parameters.addQueryStringParameter("salesmanId", salesmanId);
			}
			parameters.addQueryStringParameter("isByCustomer", "true");
			customerRoutes = JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/customer/route", "application/vnd.ykx.customer-v2+json", parameters)), CustomerRouteVo.class);
		} else {
			// The fixed part already contains the where clause, so each fragment appended below
			// starts with and.
			sql = "select c.route, count(c.id) as customer_num from bas_customer c where c.is_deleted = 0 and c.status != 'disabled' ";
			if (StringUtils.isBlank(salesmanId)) {
				sql += " ";
			} else {
				// A salesman's customers are those assigned directly through the salesman column
				// plus those linked in the enterprise user relation table; both placeholders take
				// the same id.
				sql += " and ( salesman = ? or id in ( select customer from bas_enterprise_user_customer_relation where is_deleted = 0 and enterprise_user = ? )) ";
			}
			// NULL routes are dropped before grouping, e.g. enabled customers on routes A, A, B
			// and one without a route give (A, 2) and (B, 1).
			sql += " and c.route is not null group by c.route ";
			try {
				// The argument array must match the SQL built above: no placeholders without a
				// salesman, two with one.
				if (StringUtils.isBlank(salesmanId)) {
					cursor = getDb().rawQuery(sql, null);
				} else {
					cursor = getDb().rawQuery(sql, new String[] { salesmanId, salesmanId });
				}
				if (cursor == null || cursor.getCount() <= 0) {
					customerRoutes = Collections.emptyList();
				} else {
					customerRoutes = new ArrayList<CustomerRouteVo>(cursor.getCount());
					while (cursor.moveToNext()) {
						CustomerRouteVo customerRouteVo = new CustomerRouteVo();
						customerRouteVo.setName(cursor.getString(0));
						customerRouteVo.setCustomerNum(cursor.getInt(1));
						customerRoutes.add(customerRouteVo);
					}
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return customerRoutes;
	}

	/**
	 * Lists routes. A remote call forwards parentId, filters and orders serialized as JSON, and
	 * paging; the local path ignores all of those and returns each distinct non-null route name of
	 * non-deleted customers once, in no defined order.
	 */
	public List<Route> findCustomerRouteList( Boolean remote,  String parentId,  FieldFilter[] customFieldFilters,  FieldOrder[] fieldOrders,
			 Pageable pageable) throws DbException, HttpException {
		String sql;
		Cursor cursor = null;
		final List<Route> customerRoutes;
		if (remote != null && remote) {
			RequestParams parameters = new RequestParams();
			if (StringUtils.isNotBlank(parentId)) {
				parameters.addQueryStringParameter("parentId", parentId);
			}
			// Empty or null filter and order arrays are simply not sent.
			if (ArrayUtils.isNotEmpty(customFieldFilters)) {
				parameters.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(customFieldFilters));
			}
			if (ArrayUtils.isNotEmpty(fieldOrders)) {
				parameters.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
			}
			// Paging is sent only when a Pageable is given; otherwise no page or rows parameter
			// appears in the request.
			if (pageable != null) {
				parameters.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
				parameters.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
			}
			customerRoutes = JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/customer/route", "application/vnd.ykx.customer-v2+json", parameters)), Route.class);
		} else {
			// Unlike the route counts, this local query does not exclude disabled customers.
			sql = "select distinct c.route from bas_customer c where c.is_deleted = 0 and c.route is not null ";
			try {
				cursor = getDb().rawQuery(sql, null);
				if (cursor == null || cursor.getCount() <= 0) {
					customerRoutes = Collections.emptyList();
				} else {
					customerRoutes = new ArrayList<Route>(cursor.getCount());
					while (cursor.moveToNext()) {
						Route route = new Route();
						route.setName(cursor.getString(0));
						customerRoutes.add(route);
					}
				}
			} catch (RuntimeException e) {
				throw new DbException(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return customerRoutes;
	}

	/**
	 * Store formats are always fetched from the server through the inherited queryList; there is
	 * no local query for them.
	 */
	public List<CustomerStoreFormatVo> findCustomerStoreFormatList( final FieldFilter[] fieldFilters,  final FieldOrder[] fieldOrders,
			 final Pageable pageable) throws DbException, HttpException {
		final List<CustomerStoreFormatVo> page = queryList("https://api.example:443/app/customer/store_format_new", "application/vnd.ykx.customer-v1+json", fieldFilters, fieldOrders,
				pageable, CustomerStoreFormatVo.class);
		return page;
	}

	/**
	 * customerSelectType picks the source. customerVisit always goes to the visit endpoint through
	 * queryList and ignores remote, salesmanId and onlyGoodsNegotiatedPrice. all uses the server
	 * or the local table depending on remote, which must therefore be non-null for that type. Any
	 * other type returns null.
	 */
	public List<Customer> findPage(Boolean remote, final String salesmanId, final CustomerSelectType customerSelectType, boolean onlyGoodsNegotiatedPrice, FieldFilter[] customFieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {

		// pinyin_acronym filter values are uppercased in place, changing the caller's FieldFilter
		// objects, so "zs" is matched as "ZS" in both the remote and local paths. The value must
		// be a String.
		if (customFieldFilters != null && customFieldFilters.length > 0) {
			for (FieldFilter fieldFilter : customFieldFilters) {
				if ("pinyin_acronym".equals(fieldFilter.getField())) {
					fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
				}
			}
		}

		String sql;
		SQLClause sqlClause;
		Cursor cursor = null;
		final List<Customer> customers;
		switch (customerSelectType) {
		case customerVisit:
			customers = queryList("https://api.example:443/app/customer/customer_visit", "application/vnd.ykx.customer-v1+json", customFieldFilters, fieldOrders, pageable, Customer.class);
			break;
		case all:
			if (remote) {

				RequestParams parameters = new RequestParams();
				if (StringUtils.isNotBlank(salesmanId)) {
					parameters.addQueryStringParameter("salesmanId", salesmanId);
				}
				// The negotiated-price flag is always sent, as true or false, unlike the optional
				// parameters around it.
				parameters.addQueryStringParameter("onlyGoodsNegotiatedPriceCustomer", onlyGoodsNegotiatedPrice ? "true" : "false");
				if (ArrayUtils.isNotEmpty(customFieldFilters)) {
					parameters.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(customFieldFilters));
				}
				if (ArrayUtils.isNotEmpty(fieldOrders)) {
					parameters.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
				}
				if (pageable != null) {
					parameters.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
					parameters.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
				}
				customers = JSONUtils.parseArray(parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/customer", "application/vnd.ykx.customer-v1+json", parameters)), Customer.class);
			} else {

				sql = "select id, create_date, edit_date, name, status, category_name, `group`, salesman, salesman_name, goods_price_category_name, credit_limit, credit_days, debt_bills, debt_money, receivable_money, pre_receipt_balance, trade_money_sum, discount_rate, is_truck_sale, last_trade_date, last_trade_money, last_receipt_date, last_visit_date, contact_person, mobile, license, address, longitude, dimension, delivery_warehouse, header_image_url, store_format_new, store_nature_new, model, imported_goods_scale, tall_supermarket, is_store from bas_customer where is_deleted = 0 and status != 'disabled' ";
				// Keeps only customers that have at least one non-deleted negotiated price row;
				// grouping by customer makes each id appear once in the subquery.
				if (onlyGoodsNegotiatedPrice) {
					sql += " and id in ( select customer from bas_goods_negotiated_price where is_deleted = 0 group by customer )";
				}
				if (StringUtils.isNotBlank(salesmanId)) {
					sql += " and ( salesman = ? or id in ( select customer from bas_enterprise_user_customer_relation where is_deleted = 0 and enterprise_user = ? )) ";
				}
				// SQLUtils turns the filters, orders and paging into an and-joined condition plus
				// order by and limit, appended after the fixed conditions, so its placeholders
				// come after the salesman ones.
				sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, customFieldFilters, fieldOrders, pageable);
				sql += sqlClause;

				// Argument order must follow placeholder order: the salesman id twice, then the
				// clause's parameters, e.g. salesman s1 and one filter value x give [s1, s1, x].
				List<String> parameters = new ArrayList<String>();
				if (StringUtils.isNotBlank(salesmanId)) {
					parameters.add(salesmanId);
					parameters.add(salesmanId);
				}
				if (ArrayUtils.isNotEmpty(sqlClause.getParameters())) {
					Collections.addAll(parameters, sqlClause.getParameters());
				}
				try {
					// Converting with an empty array yields a String array sized to the list, as
					// rawQuery expects.
					cursor = getDb().rawQuery(sql, parameters.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
					if (cursor == null || cursor.getCount() <= 0) {
						customers = Collections.emptyList();
					} else {
						customers = new ArrayList<Customer>(cursor.getCount());
						while (cursor.moveToNext()) {
							Customer customer = new Customer();
							// Same name-based mapping as find, but onto Customer, with the
							// narrower column set of this query; code, route, phone, email, region
							// and remark are not selected, so those fields stay unset.
							for (int i = 0, j = cursor.getColumnCount(); i < j; i++) {
								String columnName = cursor.getColumnName(i);
								if ("id".equals(columnName)) {
									customer.setId(cursor.getString(i));
								} else if ("create_date".equals(columnName)) {
									customer.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
								} else if ("edit_date".equals(columnName)) {
									customer.setEditDate(TypeUtils.toDate(cursor.getLong(i)));
								} else if ("name".equals(columnName)) {
									customer.setName(cursor.getString(i));
								} else if ("status".equals(columnName)) {
									customer.setStatus(TypeUtils.toEnum(cursor.getString(i), Customer.Status.class));
								} else if ("category_name".equals(columnName)) {
									customer.setCategoryName(cursor.getString(i));
								} else if ("group".equals(columnName)) {
									customer.setGroup(cursor.getString(i));
								} else if ("salesman".equals(columnName)) {
									customer.setSalesman(cursor.getString(i));
								} else if ("salesman_name".equals(columnName)) {
									customer.setSalesmanName(cursor.getString(i));
								} else if ("goods_price_category_name".equals(columnName)) {
									customer.setGoodsPriceCategoryName(cursor.getString(i));
								} else if ("credit_limit".equals(columnName)) {
									customer.setCreditLimit(TypeUtils.toBigDecimal(cursor.getDouble(i)));
								} else if ("credit_days".equals(columnName)) {
									customer.setCreditDays(cursor.getInt(i));
									customer.setCreditDays(cursor.getInt(i));
								} else if ("debt_bills".equals(columnName)) {
									customer.setDebtBills(cursor.getInt(i));
								} else if ("debt_money".equals(columnName)) {
									customer.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
								} else if ("receivable_money".equals(columnName)) {
									customer.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
								} else if ("pre_receipt_balance".equals(columnName)) {
									// The NULL check keeps a missing balance unset rather than
									// reading it as a number.
									if (!cursor.isNull(i)) {
										customer.setPreReceiptBalance(TypeUtils.toBigDecimal(cursor.getDouble(i)));
									}
								} else if ("trade_money_sum".equals(columnName)) {
									customer.setTradeMoneySum(TypeUtils.toBigDecimal(cursor.getDouble(i)));
								} else if ("discount_rate".equals(columnName)) {
									customer.setDiscountRate(TypeUtils.toBigDecimal(cursor.getDouble(i)));
								} else if ("is_truck_sale".equals(columnName)) {
									customer.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
								} else if ("last_trade_date".equals(columnName)) {
									customer.setLastTradeDate(TypeUtils.toDate(cursor.getLong(i)));
								} else if ("last_trade_money".equals(columnName)) {
									customer.setLastTradeMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
								} else if ("last_receipt_date".equals(columnName)) {
									customer.setLastReceiptDate(TypeUtils.toDate(cursor.getLong(i)));
								} else if ("last_visit_date".equals(columnName)) {
									customer.setLastVisitDate(TypeUtils.toDate(cursor.getLong(i)));
								} else if ("contact_person".equals(columnName)) {
									customer.setContactPerson(cursor.getString(i));
								} else if ("mobile".equals(columnName)) {
									customer.setMobile(cursor.getString(i));
								} else if ("license".equals(columnName)) {
									customer.setLicense(cursor.getString(i));
								} else if ("address".equals(columnName)) {
									customer.setAddress(cursor.getString(i));
								} else if ("longitude".equals(columnName)) {
									customer.setLongitude(cursor.getString(i));
								} else if ("dimension".equals(columnName)) {
									customer.setDimension(cursor.getString(i));
								} else if ("delivery_warehouse".equals(columnName)) {
									customer.setDeliveryWarehouse(cursor.getString(i));
								} else if ("header_image_url".equals(columnName)) {
									// Prefixes the server base address to the stored relative
									// path, skipping NULL so no text null is glued on.
									if (!cursor.isNull(i)) {
										customer.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
									}
								} else if ("store_format_new".equals(columnName)) {
									customer.setStoreFormatNew(cursor.getString(i));
								} else if ("store_nature_new".equals(columnName)) {
									customer.setStoreNatureNew(TypeUtils.toEnum(cursor.getString(i), Customer.StoreNatureNew.class));
								} else if ("model".equals(columnName)) {
									customer.setModel(TypeUtils.toEnum(cursor.getString(i), Customer.Model.class));
								} else if ("imported_goods_scale".equals(columnName)) {
									customer.setImportedGoodsScale(TypeUtils.toEnum(cursor.getString(i), Customer.ImportedGoodsScale.class));
								} else if ("tall_supermarket".equals(columnName)) {
									customer.setTallSupermarket(TypeUtils.toBoolean(cursor.getInt(i)));
								} else if ("is_store".equals(columnName)) {
									customer.setIsStore(TypeUtils.toBoolean(cursor.getInt(i)));
								}
							}
							customers.add(customer);
						}
					}
				} catch (RuntimeException e) {
					throw new DbException(e);
				} finally {
					closeCursor(cursor);
				}
			}
			break;
		default:
			// Unhandled types return null, not an empty list, so callers must check for it.
			customers = null;
			break;
		}
		return customers;
	}

	/**
	 * Local-only query for enabled customers on one route, optionally narrowed to one salesman,
	 * with caller ordering and paging. The route condition is built through FieldFilter and
	 * SQLUtils, so its value is bound as a parameter rather than pasted into the SQL.
	 */
	public List<Customer> findPageByRoute( final String route,  final String salesmanId,  final FieldOrder[] fieldOrder,  final Pageable pageable)
			throws DbException {
		String sql = "select id, create_date, name, status, category_name, `group`, salesman, salesman_name, goods_price_category_name, route_code, route, credit_days, debt_bills, debt_money, receivable_money, trade_money_sum, discount_rate, is_truck_sale, last_trade_date, contact_person, mobile, license, address, delivery_warehouse, header_image_url from bas_customer where is_deleted = 0 and status != 'disabled' ";
		if (StringUtils.isNotBlank(salesmanId)) {
			sql += " and ( salesman = ? or id in ( select customer from bas_enterprise_user_customer_relation where is_deleted = 0 and enterprise_user = ? )) ";
		}
		SQLClause sqlClause = SQLUtils.toWhereAndOrderAndLimitClause(SQLUtils.Connector.and, new FieldFilter[] { FieldFilter.eq("route", route) }, fieldOrder, pageable);
		// Salesman ids go first to match their placeholders, which precede the generated clause in
		// the final SQL.
		List<String> parameters = new ArrayList<String>();
		if (StringUtils.isNotBlank(salesmanId)) {
			parameters.add(salesmanId);
			parameters.add(salesmanId);
		}
		if (ArrayUtils.isNotEmpty(sqlClause.getParameters())) {
			Collections.addAll(parameters, sqlClause.getParameters());
		}
		// The clause is appended only after the argument list is built; what matters is that the
		// SQL text and the list end in the same order.
		sql += sqlClause;
		Cursor cursor = null;
		try {
			final List<Customer> customers;
			cursor = getDb().rawQuery(sql, parameters.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
			if (cursor == null || cursor.getCount() <= 0) {
				customers = Collections.emptyList();
			} else {
				customers = new ArrayList<Customer>(cursor.getCount());
				while (cursor.moveToNext()) {
					Customer customer = new Customer();
					// Maps this query's columns by name; columns not selected here, such as credit
					// limit and balances, stay unset.
					for (int i = 0, j = cursor.getColumnCount(); i < j; i++) {
						String columnName = cursor.getColumnName(i);
						if ("id".equals(columnName)) {
							customer.setId(cursor.getString(i));
						} else if ("create_date".equals(columnName)) {
							customer.setCreateDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("name".equals(columnName)) {
							customer.setName(cursor.getString(i));
						} else if ("status".equals(columnName)) {
							customer.setStatus(TypeUtils.toEnum(cursor.getString(i), Customer.Status.class));
						} else if ("category_name".equals(columnName)) {
							customer.setCategoryName(cursor.getString(i));
						} else if ("group".equals(columnName)) {
							customer.setGroup(cursor.getString(i));
						} else if ("salesman".equals(columnName)) {
							customer.setSalesman(cursor.getString(i));
						} else if ("salesman_name".equals(columnName)) {
							customer.setSalesmanName(cursor.getString(i));
						} else if ("goods_price_category_name".equals(columnName)) {
							customer.setGoodsPriceCategoryName(cursor.getString(i));
						} else if ("route_code".equals(columnName)) {
							customer.setRouteCode(cursor.getString(i));
						} else if ("route".equals(columnName)) {
							customer.setRoute(cursor.getString(i));
						} else if ("credit_days".equals(columnName)) {
							customer.setCreditDays(cursor.getInt(i));
						} else if ("debt_bills".equals(columnName)) {
							customer.setDebtBills(cursor.getInt(i));
						} else if ("debt_money".equals(columnName)) {
							customer.setDebtMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("receivable_money".equals(columnName)) {
							customer.setReceivableMoney(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("trade_money_sum".equals(columnName)) {
							customer.setTradeMoneySum(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("discount_rate".equals(columnName)) {
							customer.setDiscountRate(TypeUtils.toBigDecimal(cursor.getDouble(i)));
						} else if ("is_truck_sale".equals(columnName)) {
							customer.setIsTruckSale(TypeUtils.toBoolean(cursor.getInt(i)));
						} else if ("last_trade_date".equals(columnName)) {
							customer.setLastTradeDate(TypeUtils.toDate(cursor.getLong(i)));
						} else if ("contact_person".equals(columnName)) {
							customer.setContactPerson(cursor.getString(i));
						} else if ("mobile".equals(columnName)) {
							customer.setMobile(cursor.getString(i));
						} else if ("license".equals(columnName)) {
							customer.setLicense(cursor.getString(i));
						} else if ("address".equals(columnName)) {
							customer.setAddress(cursor.getString(i));
						} else if ("delivery_warehouse".equals(columnName)) {
							customer.setDeliveryWarehouse(cursor.getString(i));
						} else if ("header_image_url".equals(columnName)) {
							if (!cursor.isNull(i)) {
								customer.setHeaderImageUrl("https://api.example:443" + cursor.getString(i));
							}
						}
					}
					customers.add(customer);
				}
			}
			return customers;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Returns the settlement type of an enabled, non-deleted customer, or null when the id matches
	 * no such row or the stored value is NULL.
	 */
	public Customer.SettleType findSettleType( final String id) throws DbException {
		String sql = "select settle_type from bas_customer where id = ? and is_deleted = 0 and status != 'disabled' limit 1";
		Cursor cursor = null;
		try {
			final Customer.SettleType settleType;
			cursor = getDb().rawQuery(sql, new String[] { id });
			// moveToNext is evaluated only after the count check passes and positions the cursor
			// on the single row.
			if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToNext()) {
				settleType = null;
			} else {
				settleType = TypeUtils.toEnum(cursor.getString(0), Customer.SettleType.class);
			}
			return settleType;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Returns the settlement id of a non-deleted customer, disabled ones included, or null when
	 * there is no such row.
	 */
	public String findSettlement( final String id) throws DbException {
		String sql = "select settlement from bas_customer where id = ? and is_deleted = 0 limit 1";
		Cursor cursor = null;
		try {
			final String settlement;
			cursor = getDb().rawQuery(sql, new String[] { id });
			if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToNext()) {
				settlement = null;
			} else {
				settlement = cursor.getString(0);
			}
			return settlement;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Builds the selectable options for one filter name from local data. Unknown names, and empty
	 * category or salesman lists, all end as an empty list, so the result is never null.
	 */
	public List<FieldFilterParameter> getFieldFilterParameters( final String filterName) throws DbException, HttpException {
		final List<FieldFilterParameter> parameters;
		switch (filterName) {
		case "customer_category_name":
			List<String> customerCategoryNames = findCustomerCategoryList();
			if (CollectionUtils.isNotEmpty(customerCategoryNames)) {
				parameters = new ArrayList<FieldFilterParameter>(customerCategoryNames.size());
				for (String customerCategoryName : customerCategoryNames) {
					// The customer_category_name option filters the category_name column, so the
					// filter name and the database field differ here.
					parameters.add(new FieldFilterParameter(filterName, null, customerCategoryName, FieldFilter.eq("category_name", customerCategoryName, (String) null)));
				}
			} else {
				parameters = null;
			}
			break;
		case "goods_price_category_name":
			// Goods price categories come from GoodsPriceDao; an empty list still yields a new
			// mutable list rather than null.
			List<String> goodsPriceCategoryNames = getGoodsPriceDao().findGoodsPriceCategoryList();
			if (CollectionUtils.isEmpty(goodsPriceCategoryNames)) {
				parameters = new ArrayList<FieldFilterParameter>(1);
			} else {
				parameters = new ArrayList<FieldFilterParameter>(goodsPriceCategoryNames.size() + 1);
				for (String goodsPriceCategoryName : goodsPriceCategoryNames) {
					parameters.add(new FieldFilterParameter(filterName, null, goodsPriceCategoryName, FieldFilter.eq(filterName, goodsPriceCategoryName, (String) null)));
				}
			}
			break;
		case "salesman":
			// Salesman options come from enterprise users matching
			// EnterpriseUserDao.incumbencyFilters, sorted by nameAscOrders; each option shows the
			// user's name but filters the salesman column by the user's id.
			List<EnterpriseUserVo> enterpriseUserVos = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters, EnterpriseUserDao.nameAscOrders, null);
			if (CollectionUtils.isNotEmpty(enterpriseUserVos)) {
				parameters = new ArrayList<FieldFilterParameter>(enterpriseUserVos.size());
				for (EnterpriseUserVo enterpriseUserVo : enterpriseUserVos) {
					parameters.add(new FieldFilterParameter(filterName, null, enterpriseUserVo.getName(), FieldFilter.eq(filterName, enterpriseUserVo.getId(), (String) null)));
				}
			} else {
				parameters = null;
			}
			break;
		case "route":
			// All-null arguments select the local branch of findCustomerRouteList, which returns
			// distinct non-null route names.
			List<Route> routes = findCustomerRouteList(null, null, null, null, null);
			if (CollectionUtils.isEmpty(routes)) {
				parameters = new ArrayList<FieldFilterParameter>(1);
			} else {
				parameters = new ArrayList<FieldFilterParameter>(routes.size() + 1);
				for (Route route : routes) {
					// Route options filter by name, because local routes carry only a name.
					parameters.add(new FieldFilterParameter(filterName, null, route.getName(), FieldFilter.eq(filterName, route.getName(), (String) null)));
				}
			}
			break;
		default:
			parameters = null;
			break;
		}
		// Branches that left parameters null fall back to the typed empty list here.
		return parameters != null ? parameters : Collections.<FieldFilterParameter> emptyList();
	}

	/**
	 * Creates a customer and changes the passed object as well: it gets a new id, audit fields, a
	 * status, zeroed balances and empty strings turned into null. A bas_customer record, plus a
	 * bas_image record when a header image URL is present, is pushed to the server and then
	 * written to the local database.
	 */
	public void save( Customer customer) throws AlreadyExistsException, DbException, HttpException {
		checkNotNull(customer, "Customer is null.");

		Date now = DateUtils.now();
		String id = UUIDUtils.generate();
		customer.setId(id);
		customer.setIsDeleted(false);
		customer.setCreateDateAndEditDate(now);
		customer.setCreatorAndEditor(PrincipalUtils.getName(context));
		customer.setEnterprise(PrincipalUtils.getEnterpriseId(context));
		// A customer without a settle customer settles for itself, the case in which find uses the
		// customer's own name as settle_customer_name.
		if (customer.getSettleCustomer() == null) {
			customer.setSettleCustomer(id);
		}
		// A missing setting, or one whose value is false (the default passed in), gives enabled;
		// only an explicit true starts the customer as created.
		Setting setting = getSettingDao().find(Setting.Code.createCustomerNeedApprove);
		if (setting != null && BooleanUtils.isTrue(setting.getBooleanValue(Boolean.FALSE))) {
			customer.setStatus(Customer.Status.created);
		} else {
			customer.setStatus(Customer.Status.enabled);
		}
		// Credit, debt and trade totals are forced to zero whatever the caller supplied, while the
		// discount rate falls back to ONE_HUNDRED only when none was given.
		customer.setCreditLimit(BigDecimal.ZERO);
		customer.setCreditDays(0);
		customer.setDebtBills(0);
		customer.setDebtMoney(BigDecimal.ZERO);
		customer.setReceivableMoney(BigDecimal.ZERO);
		customer.setTradeMoneySum(BigDecimal.ZERO);
		customer.setDiscountRate(customer.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED : customer.getDiscountRate());
		customer.setAllowOrderOnline(false);

		// toNullIfEmpty stores empty form fields as NULL, which keeps the later header_image_url
		// check and the NULL checks in the readers meaningful.
		customer.setContactPerson(TypeUtils.toNullIfEmpty(customer.getContactPerson()));
		customer.setRouteCode(TypeUtils.toNullIfEmpty(customer.getRouteCode()));
		customer.setRoute(TypeUtils.toNullIfEmpty(customer.getRoute()));
		customer.setMobile(TypeUtils.toNullIfEmpty(customer.getMobile()));
		customer.setPhone(TypeUtils.toNullIfEmpty(customer.getPhone()));
		customer.setEmail(TypeUtils.toNullIfEmpty(customer.getEmail()));
		customer.setLicense(TypeUtils.toNullIfEmpty(customer.getLicense()));
		customer.setProvinceCode(TypeUtils.toNullIfEmpty(customer.getProvinceCode()));
		customer.setProvinceName(TypeUtils.toNullIfEmpty(customer.getProvinceName()));
		customer.setCityCode(TypeUtils.toNullIfEmpty(customer.getCityCode()));
		customer.setCityName(TypeUtils.toNullIfEmpty(customer.getCityName()));
		customer.setCountyCode(TypeUtils.toNullIfEmpty(customer.getCountyCode()));
		customer.setCountyName(TypeUtils.toNullIfEmpty(customer.getCountyName()));
		customer.setAddress(TypeUtils.toNullIfEmpty(customer.getAddress()));
		customer.setLongitude(TypeUtils.toNullIfEmpty(customer.getLongitude()));
		customer.setDimension(TypeUtils.toNullIfEmpty(customer.getDimension()));
		customer.setHeaderImageUrl(TypeUtils.toNullIfEmpty(customer.getHeaderImageUrl()));
		customer.setRemark(TypeUtils.toNullIfEmpty(customer.getRemark()));

		// The model is overwritten with dealerManagement on every save, and again in update.
		customer.setModel(Customer.Model.dealerManagement);

		// The record's capacity comes from the configured field list for bas_customer.
		String[] customerFields = TableFieldConfiguration.getFields("bas_customer");
		SyncRecord customerRecord = new SyncRecord(customerFields.length);
		customerRecord.put("id", id);
		customerRecord.put("is_deleted", TypeUtils.toInteger(customer.getIsDeleted()));
		customerRecord.put("create_date", TypeUtils.toLong(now));
		customerRecord.put("edit_date", TypeUtils.toLong(now));
		customerRecord.put("creator", customer.getCreator());
		// Editor is written from the creator, which setCreatorAndEditor has just set to the same
		// name.
		customerRecord.put("editor", customer.getCreator());
		// New rows start at INITIAL_VERSION with is_pushed set to TRUE.
		customerRecord.put("version", CommonAttributes.INITIAL_VERSION);
		customerRecord.put("is_pushed", CommonAttributes.TRUE);
		customerRecord.put("enterprise", customer.getEnterprise());
		customerRecord.put("code", customer.getCode());
		customerRecord.put("name", customer.getName());
		customerRecord.put("status", TypeUtils.toString(customer.getStatus()));
		customerRecord.put("category_name", customer.getCategoryName());
		customerRecord.put("goods_price_category_name", customer.getGoodsPriceCategoryName());
		customerRecord.put("route_code", customer.getRouteCode());
		customerRecord.put("route", customer.getRoute());
		customerRecord.put("settle_type", TypeUtils.toString(customer.getSettleType()));
		customerRecord.put("settlement", customer.getSettlement());
		customerRecord.put("settle_customer", customer.getSettleCustomer());
		customerRecord.put("credit_limit", customer.getCreditLimit());
		customerRecord.put("credit_days", customer.getCreditDays());
		customerRecord.put("debt_bills", customer.getDebtBills());
		// Money values are written as doubles, matching how the readers above read them back.
		customerRecord.put("debt_money", TypeUtils.toDouble(customer.getDebtMoney()));
		customerRecord.put("receivable_money", TypeUtils.toDouble(customer.getReceivableMoney()));
		customerRecord.put("trade_money_sum", TypeUtils.toDouble(customer.getTradeMoneySum()));
		customerRecord.put("discount_rate", TypeUtils.toDouble(customer.getDiscountRate()));
		customerRecord.put("allow_order_online", TypeUtils.toInteger(customer.getAllowOrderOnline()));
		customerRecord.put("is_truck_sale", TypeUtils.toInteger(customer.getIsTruckSale()));
		customerRecord.put("contact_person", customer.getContactPerson());
		customerRecord.put("mobile", customer.getMobile());
		customerRecord.put("phone", customer.getPhone());
		customerRecord.put("email", customer.getEmail());
		customerRecord.put("license", customer.getLicense());
		customerRecord.put("province_code", customer.getProvinceCode());
		customerRecord.put("province_name", customer.getProvinceName());
		customerRecord.put("city_code", customer.getCityCode());
		customerRecord.put("city_name", customer.getCityName());
		customerRecord.put("county_code", customer.getCountyCode());
		customerRecord.put("county_name", customer.getCountyName());
		customerRecord.put("address", customer.getAddress());
		customerRecord.put("longitude", customer.getLongitude());
		customerRecord.put("dimension", customer.getDimension());
		customerRecord.put("delivery_warehouse", customer.getDeliveryWarehouse());
		customerRecord.put("salesman", customer.getSalesman());
		customerRecord.put("salesman_name", customer.getSalesmanName());
		customerRecord.put("header_image_url", customer.getHeaderImageUrl());
		customerRecord.put("store_format_new", customer.getStoreFormatNew());
		customerRecord.put("store_nature_new", TypeUtils.toString(customer.getStoreNatureNew()));
		customerRecord.put("model", TypeUtils.toString(customer.getModel()));
		customerRecord.put("imported_goods_scale", TypeUtils.toString(customer.getImportedGoodsScale()));
		customerRecord.put("tall_supermarket", TypeUtils.toInteger(customer.getTallSupermarket()));
		customerRecord.put("is_store", TypeUtils.toInteger(customer.getIsStore()));
		customerRecord.put("remark", customer.getRemark());

		SyncRecord imageRecord = null;
		// Only a non-null header image URL, after normalisation, creates a bas_image row. It gets
		// its own new id, points back through biz_id and source_url, and the customer's
		// header_image column takes that image id.
		if (customer.getHeaderImageUrl() != null) {
			String[] imageFields = TableFieldConfiguration.getFields("bas_image");
			imageRecord = new SyncRecord(imageFields.length);
			String imageId = UUIDUtils.generate();
			imageRecord.put("id", imageId);
			imageRecord.put("is_deleted", CommonAttributes.FALSE);
			imageRecord.put("create_date", TypeUtils.toLong(now));
			imageRecord.put("edit_date", TypeUtils.toLong(now));
			// The image's creator and editor come from getEditor, which setCreatorAndEditor filled
			// with the same principal name as the creator.
			imageRecord.put("creator", customer.getEditor());
			imageRecord.put("editor", customer.getEditor());
			imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
			imageRecord.put("is_pushed", CommonAttributes.TRUE);
			imageRecord.put("enterprise", customer.getEnterprise());
			imageRecord.put("type", Image.Type.customer);
			imageRecord.put("biz_id", customer.getId());
			imageRecord.put("source_url", customer.getHeaderImageUrl());
			customerRecord.put("header_image", imageId);
		}

		// One record per table; image file fields are looked up only when an image row exists, and
		// null is passed otherwise.
		SyncTable syncTable = new SyncTable(2);
		syncTable.put("bas_customer", Arrays.asList(new SyncRecord[] { customerRecord }));
		Map imageFileFields = null;
		if (imageRecord != null) {
			syncTable.put("bas_image", Arrays.asList(new SyncRecord[] { imageRecord }));
			imageFileFields = TableFieldConfiguration.getImageFileFields("bas_customer", "bas_image");
		}
		AppSync appSync = new AppSync(syncTable, null);

		// The server push runs before the local write, so if sync throws, nothing is written to
		// the local database.
		CoreSynchronizer.sync(context, appSync, imageFileFields);

		CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
	}

	/**
	 * Edits an existing customer by loading its stored record through the synchronizer and
	 * overwriting chosen columns. Columns not covered here, such as credit limit, balances,
	 * creation data and version, keep their stored values. A true isClearLocation wipes longitude
	 * and dimension.
	 */
	public void update( Customer customer,  Boolean isClearLocation) throws AlreadyExistsException, DbException, HttpException {
		checkNotNull(customer, "Customer is null.");

		String id = customer.getId();
		// The id must come from an existing customer; save is the path that generates ids.
		checkStringNotEmpty(id, "Customer ID is empty.");

		Date now = DateUtils.now();
		customer.setEditDate(now);
		customer.setEditor(PrincipalUtils.getName(context));

		// As in save, a missing settle customer means the customer settles for itself.
		if (customer.getSettleCustomer() == null) {
			customer.setSettleCustomer(id);
		}
		customer.setDiscountRate(customer.getDiscountRate() == null ? CommonAttributes.ONE_HUNDRED : customer.getDiscountRate());
		customer.setContactPerson(TypeUtils.toNullIfEmpty(customer.getContactPerson()));
		customer.setMobile(TypeUtils.toNullIfEmpty(customer.getMobile()));

		customer.setRouteCode(TypeUtils.toNullIfEmpty(customer.getRouteCode()));
		customer.setRoute(TypeUtils.toNullIfEmpty(customer.getRoute()));

		customer.setPhone(TypeUtils.toNullIfEmpty(customer.getPhone()));
		customer.setEmail(TypeUtils.toNullIfEmpty(customer.getEmail()));
		customer.setLicense(TypeUtils.toNullIfEmpty(customer.getLicense()));
		customer.setProvinceCode(TypeUtils.toNullIfEmpty(customer.getProvinceCode()));
		customer.setProvinceName(TypeUtils.toNullIfEmpty(customer.getProvinceName()));
		customer.setCityCode(TypeUtils.toNullIfEmpty(customer.getCityCode()));
		customer.setCityName(TypeUtils.toNullIfEmpty(customer.getCityName()));
		customer.setCountyCode(TypeUtils.toNullIfEmpty(customer.getCountyCode()));
		customer.setCountyName(TypeUtils.toNullIfEmpty(customer.getCountyName()));
		customer.setAddress(TypeUtils.toNullIfEmpty(customer.getAddress()));
		customer.setLongitude(TypeUtils.toNullIfEmpty(customer.getLongitude()));
		customer.setDimension(TypeUtils.toNullIfEmpty(customer.getDimension()));

		customer.setHeaderImageUrl(TypeUtils.toNullIfEmpty(customer.getHeaderImageUrl()));
		customer.setRemark(TypeUtils.toNullIfEmpty(customer.getRemark()));

		customer.setModel(Customer.Model.dealerManagement);

		// The full stored row is used as the base, so a missing customer is reported through
		// throwDbException rather than creating a new one.
		SyncRecord customerRecord = getCustomerSynchronizer().find(id);
		if (customerRecord == null) {
			throwDbException("The updating customer does not exist.");
		}
		// The old URL is read before any covering, since header_image_url is overwritten later
		// only when the image changed.
		String oldHeaderImageUrl = null;
		if (customerRecord.get("header_image_url") != null) {
			oldHeaderImageUrl = (String) customerRecord.get("header_image_url");
		}

		// The stored URL is relative to the server root, the customer's one is absolute
		boolean headerImageChanged = false;
		// A blank incoming URL never counts as a change, so clearing the field leaves the stored
		// image in place. For example, a stored "/a.jpg" with an incoming base address plus
		// "/a.jpg" is unchanged, while base address plus "/b.jpg" is a change.
		if (StringUtils.isNotBlank(customer.getHeaderImageUrl())) {
			if (StringUtils.isBlank(oldHeaderImageUrl)) {
				headerImageChanged = true;
			} else if (!StringUtils.equals(customer.getHeaderImageUrl(), "https://api.example:443" + oldHeaderImageUrl)) {
				headerImageChanged = true;
			}
		}

		// The previous edit_date that cover hands back is kept as previous_edit_date next to the
		// new timestamp.
		customerRecord.put("previous_edit_date", (Long) customerRecord.cover("edit_date", TypeUtils.toLong(now)));
		customerRecord.cover("editor", customer.getEditor());
		customerRecord.cover("is_pushed", CommonAttributes.TRUE);
		customerRecord.cover("code", customer.getCode());
		customerRecord.cover("name", customer.getName());
		customerRecord.cover("status", TypeUtils.toString(customer.getStatus()));
		customerRecord.cover("category_name", customer.getCategoryName());
		customerRecord.cover("goods_price_category_name", customer.getGoodsPriceCategoryName());
		customerRecord.cover("route_code", customer.getRouteCode());
		customerRecord.cover("route", customer.getRoute());
		customerRecord.cover("settle_type", TypeUtils.toString(customer.getSettleType()));
		customerRecord.cover("settlement", customer.getSettlement());
		customerRecord.cover("settle_customer", customer.getSettleCustomer());
		customerRecord.cover("contact_person", customer.getContactPerson());
		customerRecord.cover("discount_rate", TypeUtils.toDouble(customer.getDiscountRate()));
		customerRecord.cover("is_truck_sale", TypeUtils.toInteger(customer.getIsTruckSale()));
		customerRecord.cover("mobile", customer.getMobile());
		customerRecord.cover("phone", customer.getPhone());
		customerRecord.cover("email", customer.getEmail());
		customerRecord.cover("license", customer.getLicense());
		customerRecord.cover("province_code", customer.getProvinceCode());
		customerRecord.cover("province_name", customer.getProvinceName());
		customerRecord.cover("city_code", customer.getCityCode());
		customerRecord.cover("city_name", customer.getCityName());
		customerRecord.cover("county_code", customer.getCountyCode());
		customerRecord.cover("county_name", customer.getCountyName());
		customerRecord.cover("address", customer.getAddress());
		customerRecord.cover("delivery_warehouse", customer.getDeliveryWarehouse());
		customerRecord.cover("salesman", customer.getSalesman());
		customerRecord.cover("salesman_name", customer.getSalesmanName());
		customerRecord.cover("store_format_new", customer.getStoreFormatNew());
		customerRecord.cover("store_nature_new", TypeUtils.toString(customer.getStoreNatureNew()));
		customerRecord.cover("model", TypeUtils.toString(customer.getModel()));
		customerRecord.cover("imported_goods_scale", TypeUtils.toString(customer.getImportedGoodsScale()));
		customerRecord.cover("tall_supermarket", TypeUtils.toInteger(customer.getTallSupermarket()));
		customerRecord.cover("is_store", TypeUtils.toInteger(customer.getIsStore()));
		customerRecord.cover("remark", customer.getRemark());

		// These read the stored location, because the covers above did not touch longitude or
		// dimension.
		String longitude = null;
		if (customerRecord.get("longitude") != null) {
			longitude = (String) customerRecord.get("longitude");
		}
		String dimension = null;
		if (customerRecord.get("dimension") != null) {
			dimension = (String) customerRecord.get("dimension");
		}
		// The location is only taken over when none has been stored yet
		if (longitude == null && dimension == null) {
			customerRecord.cover("longitude", customer.getLongitude());
			customerRecord.cover("dimension", customer.getDimension());
		}

		// Clearing runs after the take-over step, so a true isClearLocation wins even when
		// coordinates were just copied in.
		if (BooleanUtils.isTrue(isClearLocation)) {
			customerRecord.cover("longitude", null);
			customerRecord.cover("dimension", null);
		}

		SyncRecord imageRecord = null;

		// Every detected change creates a new bas_image row with a fresh id; the customer record
		// then points its header_image at that id and takes the incoming URL.
		if (headerImageChanged) {
			if (customer.getHeaderImageUrl() != null) {
				imageRecord = new SyncRecord();
				String imageId = UUIDUtils.generate();
				imageRecord.put("id", imageId);
				imageRecord.put("is_deleted", CommonAttributes.FALSE);
				imageRecord.put("create_date", TypeUtils.toLong(now));
				imageRecord.put("edit_date", TypeUtils.toLong(now));
				imageRecord.put("creator", customer.getEditor());
				imageRecord.put("editor", customer.getEditor());
				imageRecord.put("version", CommonAttributes.INITIAL_VERSION);
				imageRecord.put("is_pushed", CommonAttributes.TRUE);
				// The enterprise is taken from the signed-in principal rather than from the
				// customer object.
				imageRecord.put("enterprise", PrincipalUtils.getEnterpriseId(context));
				imageRecord.put("type", Image.Type.customer);
				imageRecord.put("biz_id", customer.getId());
				imageRecord.put("source_url", customer.getHeaderImageUrl());
				customerRecord.cover("header_image", imageId);
				customerRecord.cover("header_image_url", customer.getHeaderImageUrl());
			} else {
				customerRecord.cover("header_image", null);
				customerRecord.cover("header_image_url", null);
			}
		}

		// Same packaging as in save: the customer record, plus the image record and its file-field
		// map only when a new image was created.
		SyncTable syncTable = new SyncTable(2);
		syncTable.put("bas_customer", Arrays.asList(new SyncRecord[] { customerRecord }));
		Map imageFileFields = null;
		if (imageRecord != null) {
			syncTable.put("bas_image", Arrays.asList(new SyncRecord[] { imageRecord }));
			imageFileFields = TableFieldConfiguration.getImageFileFields("bas_customer", "bas_image");
		}
		AppSync appSync = new AppSync(syncTable, null);

		// Pushes to the server before updating locally, so a failed sync leaves the local row as
		// it was.
		CoreSynchronizer.sync(context, appSync, imageFileFields);

		CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
	}

	/**
	 * Reassigns customers to one enterprise user in the local database only, without calling
	 * CoreSynchronizer.sync. A null list returns without changes; an empty list only unassigns.
	 * For example, a user holding c1 and c2 and given [c2, c3] ends with c2 and c3, and c1 has no
	 * salesman.
	 */
	public void updateCustomerSalesman( EnterpriseUser enterpriseUser,  List<String> customerIds) throws DbException {
		checkNotNull(enterpriseUser, "EnterpriseUser is null.");
		if (customerIds == null) {
			return;
		}

		// First clears the salesman on every customer currently assigned to this user, using plain
		// SQL that leaves is_pushed untouched, unlike the records rewritten below.
		execSQL("update bas_customer set edit_date = ?, editor = ?, salesman_name = null, salesman = null where salesman = ?", DateUtils.nowMillis(), PrincipalUtils.getName(context), enterpriseUser.getId());

		if (customerIds.size() > 0) {

			List<SyncRecord> customerRecords = new ArrayList<SyncRecord>();
			for (String customerId : customerIds) {
				// Each listed customer's full stored row is loaded; the local write happens only
				// after the loop, so a failure partway writes none of the records, though the
				// clearing update above has already run.
				SyncRecord customerRecord = getCustomerSynchronizer().find(customerId);
				if (customerRecord == null) {
					throwDbException("The updating customer does not exist.");
				}
				// Each record gets its own current timestamp, and its old edit_date is kept as
				// previous_edit_date.
				customerRecord.put("previous_edit_date", (Long) customerRecord.cover("edit_date", TypeUtils.toLong(DateUtils.now())));
				customerRecord.cover("editor", PrincipalUtils.getName(context));
				customerRecord.cover("is_pushed", CommonAttributes.TRUE);
				customerRecord.cover("salesman", enterpriseUser.getId());
				customerRecord.cover("salesman_name", enterpriseUser.getName());
				customerRecords.add(customerRecord);
			}

			SyncTable syncTable = new SyncTable(1);
			syncTable.put("bas_customer", customerRecords);

			// Only the local database is updated from the collected records.
			CoreSynchronizer.updateLocalDbBySyncTable(context, syncTable);
		}
	}

}
