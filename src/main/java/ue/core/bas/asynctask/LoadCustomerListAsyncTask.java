/*
 * Loads customers in the background, either one page or all at once. It combines a keyword search
 * over eight customer columns, field filter parameters, extra filters, an enabled/disabled flag, a
 * salesman, a customer select type and a sort order. The other five constructors fill in defaults
 * and delegate to the ten-argument constructor, which resolves these into fields; the two minimal
 * constructors set only a few fields. loadCustomers, run from doInBackground, passes the resulting
 * state to CustomerDao.findPage and wraps the list or a failure status in a
 * LoadCustomerListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载客户列表的任务。
 * 
 */
public final class LoadCustomerListAsyncTask extends BaseAsyncTask {

	/**
	 * 欠款金额正序排序的排序字段。
	 */
	public static final FieldOrder[] debtMoneyAscOrders = { FieldOrder.asc("debt_money") };

	/**
	 * 欠款金额降序排序的排序字段。
	 */
	public static final FieldOrder[] debtMoneyDescOrders = { FieldOrder.desc("debt_money") };

	/**
	 * 根据创建日期正序排序的排序字段。
	 */
	public static final FieldOrder[] createDateAscOrders = { FieldOrder.asc("create_date")};

	/**
	 * 根据创建日期倒序排序的排序字段。
	 */
	public static final FieldOrder[] createDateDescOrders = { FieldOrder.desc("create_date")};

	/**
	 * 上次交易时间正序排序的排序字段。
	 */
	public static final FieldOrder[] lastTradeDateAscOrders = {
			FieldOrder.asc("case when last_trade_date is null then 1 else 0 end"),
			FieldOrder.asc("last_trade_date")};

	/**
	 * 上次交易时间倒序排序的排序字段。
	 */
	public static final FieldOrder[] lastTradeDateDescOrders = {
			FieldOrder.asc("case when last_trade_date is null then 1 else 0 end"),
			FieldOrder.desc("last_trade_date")};

	/**
	 * 上次拜访时间正序排序的排序字段。
	 */
	public static final FieldOrder[] lastVisitDateAscOrders = {
			FieldOrder.asc("case when last_visit_date is null then 1 else 0 end"),
			FieldOrder.asc("last_visit_date")};

	/**
	 * 上次拜访时间倒序排序的排序字段。
	 */
	public static final FieldOrder[] lastVisitDateDescOrders = {
			FieldOrder.asc("case when last_visit_date is null then 1 else 0 end"),
			FieldOrder.desc("last_visit_date") };

	/**
	 * 应收款客户字段过滤器。
	 */
	public static final FieldFilter[] receivableMoneyCustomerFilters = { 
			FieldFilter.subquery("id", FieldFilter.Operator.in, "( select customer from biz_order o where o.is_deleted = 0 and " + OrderVo.IS_RECEIVABLE_WHERE_CLAUSE + " )"),
	};
	
	/**
	 * 根据名称正序排序的排序字段。
	 */
	private static final FieldOrder[] nameAscOrders = { FieldOrder.asc("name") };

	/**
	 * 业务员客户字段过滤器。
	 */
	private static final FieldFilter salesmanFilter = FieldFilter.eq("salesman",null);

	/**
	 * 经度字段过滤器参数。
	 */
	public static final java.util.List<FieldFilterParameter> longitudeFieldFilterParameter = Arrays.asList(
			new FieldFilterParameter("longitude", "longitude", null, FieldFilter.ge("longitude", null)),
			new FieldFilterParameter("longitude", "longitude", null, FieldFilter.le("longitude", null)));

	/**
	 * 纬度字段过滤器参数。
	 */
	public static final java.util.List<FieldFilterParameter> dimensionFieldFilterParameter = Arrays.asList(
			new FieldFilterParameter("dimension", "dimension", null, FieldFilter.ge("dimension", null)),
			new FieldFilterParameter("dimension", "dimension", null, FieldFilter.le("dimension", null)));

	/**
	 * 查询客户列表的关键字字段过滤器。
	 */
	private static final java.util.List<FieldFilter> keywordFilters = Arrays.asList(
			FieldFilter.like("name", null), FieldFilter.like("code", null), FieldFilter.like("contact_person", null),
			FieldFilter.like("mobile", null), FieldFilter.like("phone", null), FieldFilter.like("email", null),
			FieldFilter.like("address", null), FieldFilter.like("pinyin_acronym", null));

	/**
	 * 字段过滤器。
	 */
	private FieldFilter[] fieldFilters;

	/**
	 * 排序方式。
	 */
	private FieldOrder[] orders;

	/**
	 * 分页对象。
	 */
	private Pageable pageable;


	/**
	 * 客户类别：全部客户，或者拜访客户
	 */
	private CustomerSelectType selectType = CustomerSelectType.all;

	/**
	 * 业务员名称
	 */
	private String salesman;

	/**
	 * true 加载启用的客户，false 加载禁用的客户
	 */
	private Boolean flag = false;

	/**
	 * 联合筛选和排序条件时使用，标识执行哪一种。<br/>
	 * 如果是true就执行筛选条件，如果是false则执行排序条件；
	 */
	private boolean selectFlag;

	/**
	 * 构造方法。
	 *
	 * @param context
	 * @param pageSize
	 * @param flag
	 *            标识：true 加载启用的客户，false 加载禁用的客户
	 * @param keyword
	 * @param selectType
	 *            客户的类别
	 * @param salesman
	 *            业务员名称
	 * @param fieldFilterParameters
	 *            字段过滤器参数，供查询客户列表时包含查询条件（如智能搜索）
	 * @param orders
	 *            排序
	 */
	public LoadCustomerListAsyncTask(Context context, int pageSize, Boolean flag, String keyword, CustomerSelectType selectType,
			String salesman, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
		// Delegates to the ten-argument constructor with selectFlag false and no extra field
		// filters.
		this(context, pageSize, salesman, flag, keyword, selectType, false, fieldFilterParameters, null, orders);
	}

	/**
	 * 构造方法。
	 *
	 * @param context
	 * @param pageSize
	 * @param flag
	 *            true：启用，false：禁用。
	 * @param keyword
	 * @param selectType
	 *            客户的类别
	 * @param selectFlag
	 *            联合筛选和排序条件时使用，标识执行哪一种。true是筛选，false是排序
	 * @param fieldFilterParameters
	 *            字段过滤器参数，供查询客户列表时包含查询条件（如智能搜索）
	 * @param fieldFilters
	 *            字段过滤器
	 * @param orders
	 *            排序方式
	 */
	public LoadCustomerListAsyncTask(Context context, int pageSize, Boolean flag, CustomerSelectType selectType,
			boolean selectFlag, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters,
			FieldOrder[] orders) {
		// Delegates with a null salesman, so no salesman condition is stored; selectFlag and the
		// extra filters come from the caller.
		this(context, pageSize, keyword, flag, null, selectType, selectFlag, fieldFilterParameters, fieldFilters, orders);
	}

	/**
	 * 构造方法。
	 *
	 * @param context
	 * @param pageSize
	 *            每页下载数目，小于0时不分页
	 * @param keyword
	 * @param flag
	 * @param salesman
	 *            业务员名称
	 * @param customerSelectType
	 *            客户类别
	 * @param selectFlag
	 *            联合筛选和排序条件时使用，标识执行哪一种。true是筛选，false是排序
	 * @param fieldFilterParameters
	 *            字段过滤器参数，供查询客户列表时包含查询条件（如智能搜索）
	 * @param fieldFilters
	 *            字段过滤器
	 * @param orders
	 *            下载的顺序
	 */
	public LoadCustomerListAsyncTask(Context context, int pageSize, String keyword, Boolean flag, String salesman,
			CustomerSelectType customerSelectType, boolean selectFlag, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters,
			FieldOrder[] orders) {
		super(context);

		// customerSelectType is stored even if null, which replaces the default all.
		this.selectType = customerSelectType;
		this.selectFlag = selectFlag;
		// Keyword matching uses the eight LIKE templates in keywordFilters (name, code, contact
		// person, mobile, phone, email, address, pinyin acronym), which TypeUtils merges with the
		// field filter parameters. longitudeFieldFilterParameter and dimensionFieldFilterParameter
		// each pair a ge and an le filter on one column, giving a lower and an upper bound.
		this.fieldFilters = TypeUtils.toFieldFilterArray(keywordFilters, keyword, fieldFilterParameters);
		// 拜访客户类别下不使用传入的业务员条件
		if (!StringUtils.isNotEmpty(salesman) || !customerSelectType.equals(CustomerSelectType.customerVisit)) {
			// Reached unless salesman is non-empty and the type is customerVisit. For example,
			// salesman "A" with customerVisit leaves this field null, while a null or "" salesman
			// is stored under any type. Because the type is compared only when salesman is
			// non-empty, customerSelectType may be null only if salesman is empty.
			this.salesman = salesman;
		}

		// Extra filters go after the keyword filters, and only when non-empty. For example,
		// receivableMoneyCustomerFilters adds an id IN subquery over non-deleted biz_order rows
		// that match OrderVo.IS_RECEIVABLE_WHERE_CLAUSE.
		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
		}

		// Orders are used exactly as passed. The lastTradeDate and lastVisitDate presets lead with
		// an ascending CASE that is 1 for null dates, so customers without a date come after dated
		// ones in both directions. For example, dates null, 3 and 5 sorted descending give 5, 3,
		// null.
		this.orders = orders;
		// A negative pageSize means no paging: pageable is null when findPage receives it. Zero or
		// more builds a Pageable of that size.
		if (pageSize < 0) {
			this.pageable = null;
		} else {
			this.pageable = new Pageable(pageSize);
		}

		// flag is a Boolean, so a caller's null overrides the false default and reaches findPage
		// as null.
		this.flag = flag;
	}

	/**
	 * 构造方法。
	 *
	 * @param context
	 * @param pageSize
	 * @param keyword
	 * @param status
	 *            标识：true 加载启用的客户，false 加载禁用的客户
	 * @param fieldFilterParameters
	 *            字段过滤器参数，供查询客户列表时包含查询条件（如智能搜索）
	 * @param orders
	 *            排序
	 */
	public LoadCustomerListAsyncTask(Context context, int pageSize, String keyword, Boolean status,
			FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
		// Delegates with no salesman, CustomerSelectType.all, selectFlag false and no extra
		// filters; status becomes flag.
		this(context, pageSize, keyword, status, null,CustomerSelectType.all, false, fieldFilterParameters, null, orders);
	}

	/**
	 * Only salesman and name-ascending order are set here. fieldFilters and pageable stay null,
	 * selectType stays all, and flag and selectFlag stay false.
	 */
	public LoadCustomerListAsyncTask(Context cxt,String salesman) {
		super(cxt);
		this.salesman = salesman;
		this.orders = nameAscOrders;
	}

	/**
	 * Like the salesman constructor but with salesman left null too, so everything except the
	 * name-ascending order keeps its default.
	 */
	public LoadCustomerListAsyncTask(Context cxt) {
		super(cxt);

		this.orders = nameAscOrders;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCustomers((Void[]) params);
	}

	/**
	 * All seven pieces of state go into one findPage call, and how they turn into a query is up to
	 * CustomerDao. DbException maps to ERROR_DB, HttpException to toErrorStatus, and anything else
	 * to ERROR.
	 */
	protected LoadCustomerListAsyncTaskResult loadCustomers(Void... params) {
		CustomerDao dao = getDao(CustomerDao.class);

		LoadCustomerListAsyncTaskResult result = null;
		try {
			List<Customer> customers = dao.findPage(flag,salesman,selectType, selectFlag, fieldFilters, orders, pageable);

			result = new LoadCustomerListAsyncTaskResult(customers);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer.", e);

			result = new LoadCustomerListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading customer.", e);

			result = new LoadCustomerListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading customer.", e);

			result = new LoadCustomerListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
