/*
 * Background task that loads a page of orders for the sales totals. Each constructor first builds
 * the filter array by passing the shared default filters, the free-text filter and the filter
 * parameters to TypeUtils.toFieldFilterArray. The first constructor then appends more filters.
 * loadOrderList sends the start date, the customer and salesman ids, the filters, the orders and
 * the page to findOrderPage, and parses the returned JSON into order rows and count rows. Errors
 * come back as status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.entity.Order;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBillingTotalOrderListAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * 加载营业统计订单列表
 * 
 */
public class LoadBillingTotalOrderListAsyncTask extends BaseAsyncTask {

    /**
     * Public filter templates built with 0 and an empty string; no constructor here adds them.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
	/**
	 * Shared, fixed-size list used as the base for every constructor's filter array. Both entries
	 * have a null value and are matched with like on the c and o aliases.
	 */
	private static final List<FieldFilter> defaultFilters = Arrays.asList(
			FieldFilter.like("name", null, "c"),
			FieldFilter.like("code", null, "o"));
	/**
	 * Public constant for truck sales; the first constructor builds a fresh eq filter instead of
	 * reusing it.
	 */
	public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("is_truck_sale", true, "o");
	/**
	 * Excludes begin-sales orders. Only the first constructor appends it, always as the final
	 * element.
	 */
	public static final FieldFilter notIncludeBeginSalesFieldFilter =
			FieldFilter.ne("type", Order.Type.beginSalesOrder, "o");
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;
	private String startDate;
	private String customerId;
	private String salemanId;

	/**
	 * The page argument is the page index, and the customerId field stays null. After the defaults
	 * come the custom filters, then the truck-sale filter, then the begin-sales exclusion.
	 */
	public LoadBillingTotalOrderListAsyncTask(Context context, int page, String filter, String startDate, String salemanId, Boolean isTruckSale, FieldFilterParameter[] filters, FieldFilter[] customFilters, FieldOrder[] orders) {
		super(context);
		this.startDate = startDate;
		this.salemanId = salemanId;
		// ArrayUtils.addAll and ArrayUtils.add each return a new array, so the field is reassigned
		// at every step.
		this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, filter, filters);
		// A null or empty customFilters array is skipped. For example, 3 base filters plus 2
		// custom ones give 5, and the two appends below bring that to 7.
		if (ArrayUtils.isNotEmpty(customFilters)) {
			this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, customFilters);
		}
		// isTruckSale is unboxed, so a null Boolean throws NullPointerException here. Either way
		// an is_truck_sale filter is added, set to true or false.
		if (isTruckSale) {
			this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("is_truck_sale", true, "o"));
		} else {
			this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("is_truck_sale", false, "o"));
		}
		this.fieldFilters = ArrayUtils.add(this.fieldFilters, notIncludeBeginSalesFieldFilter);
		this.orders = orders;
		// The page argument becomes the page index.
		this.pageable = new Pageable(Integer.valueOf(page));
	}
	
	/**
	 * customerId is stored as given. No truck-sale or begin-sales filter is added here.
	 */
	public LoadBillingTotalOrderListAsyncTask(Context context, int page, String filter, String startDate, String customerId, String salemanId, FieldFilterParameter[] filters, FieldOrder[] orders) {
		super(context);
		this.startDate = startDate;
		this.customerId = customerId;
		this.salemanId = salemanId;
		// The filter array holds only the defaults merged with filter and filters; no custom,
		// truck-sale or begin-sales filter is appended.
		this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, filter, filters);
		this.orders = orders;
		this.pageable = new Pageable(Integer.valueOf(page));
	}
	
	/**
	 * Same as above, but salemanId stays null.
	 */
	public LoadBillingTotalOrderListAsyncTask(Context context, int page, String filter, String startDate, String customerId, FieldFilterParameter[] filters, FieldOrder[] orders) {
		super(context);
		this.startDate = startDate;
		this.customerId = customerId;
		// Because salemanId stays null, findOrderPage receives null for it.
		this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, filter, filters);
		this.orders = orders;
		this.pageable = new Pageable(Integer.valueOf(page));
	}

	protected LoadBillingTotalOrderListAsyncTaskResult loadOrderList(Void... params) {
		BillingTotalDao billingTotalDao = getDao(BillingTotalDao.class);
		LoadBillingTotalOrderListAsyncTaskResult result;
		try {
			// Fields that a constructor left unset reach the dao as null, so customerId is null
			// for the first constructor and salemanId is null for the third.
			HashMap<String, Object> billingTotalMap = billingTotalDao.findOrderPage(this.startDate, this.customerId, this.salemanId, this.fieldFilters, this.orders, this.pageable);
			List<SaleTotalOrderVo> saleTotalOrderList = null;
			// An absent or null entry leaves its list null in the result. The value's toString
			// text is parsed as JSON.
			if (billingTotalMap.get("rsOrderList") != null) {
				saleTotalOrderList = JSONUtils.parseArray(billingTotalMap.get("rsOrderList").toString(), SaleTotalOrderVo.class);
			}
			List<CountVo> countVoList = null;
			if (billingTotalMap.get("cOrderList") != null) {
				countVoList = JSONUtils.parseArray(billingTotalMap.get("cOrderList").toString(), CountVo.class);
			}
			result = new LoadBillingTotalOrderListAsyncTaskResult(saleTotalOrderList, countVoList);
		} catch (DbException e) {
			// DbException and its subclasses become ERROR_DB, HttpException goes through
			// toErrorStatus, and any other Exception becomes ERROR. Exception is caught last so
			// the earlier catches stay reachable.
			LogUtils.e("Encountered a db error when loading Billing Total Order.", e);
			result = new LoadBillingTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading Billing Total Order.", e);
			result = new LoadBillingTotalOrderListAsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading Billing Total Order.", e);
			result = new LoadBillingTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params is only cast; loadOrderList does not read it.
		return this.loadOrderList((Void[]) params);
	}
}
