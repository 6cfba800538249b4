/*
 * Loads the customer analysis report object on a background thread. One constructor appends
 * customer and salesman filters to the caller's array. The other takes filters and sort orders as
 * given. Either way, loadCustomerAnalysis passes the stored filters and orders to
 * CustomerAnalysisDao.find and wraps the object returned. A failure is logged and mapped to
 * ERROR_DB, a toErrorStatus status, or ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.dao.CustomerAnalysisDao;
import ue.core.report.vo.CustomerAnalysisVo;

public final class LoadCustomerAnalysisReportAsyncTask extends BaseAsyncTask {
	
	/**
	 * Report type names offered to callers. These fields are static but not final, so an
	 * assignment anywhere changes them for every caller.
	 */
	public static String ReportType_Index="index";
	public static String ReportType_Behavior="behavior";
	public static String ReportType_Goods="goods";
	public static String ReportType_Receivable="receivable";
	public static String ReportType_Fee="fee";
	
	/**
	 * Filter templates for the date range, customer, salesman and report type. The equality ones
	 * start with a null value, and all are shared static instances.
	 */
	public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0,"");
	public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0,"");
	public final static FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);
	public final static FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
	public final static FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
	
	/**
	 * Single-key sort arrays on totalMoney, meant for the second constructor's orders argument.
	 */
	public final static FieldOrder[] totalMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("totalMoney")};
	public final static FieldOrder[] totalMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("totalMoney")};
	
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private String dimension;
	private String type;

	/**
	 * This constructor leaves orders null, so find receives null orders. ArrayUtils.addAll builds
	 * a new array, so the caller's array is left as it was. A null fieldFilters yields just the
	 * two added filters.
	 */
	public LoadCustomerAnalysisReportAsyncTask(Context context, String dimension,String type, FieldFilter[] fieldFilters) {
		super(context);
		this.dimension = dimension;
		this.type = type;
		// The customer (dimension) and salesman (type) go with the filters, where the server reads them.
		this.fieldFilters = ArrayUtils.addAll(fieldFilters, FieldFilter.eq("customerId", dimension), FieldFilter.eq("salemanId", type));
	}
	
	/**
	 * Here dimension and type stay null and no filters are added. The filter array is stored by
	 * reference, not copied.
	 */
	public LoadCustomerAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters,FieldOrder[] orders) {
		super(context);
		this.fieldFilters = fieldFilters;
		this.orders=orders;
	}
	
	protected LoadCustomerAnalysisReportAsyncTaskResult loadCustomerAnalysis(Void... values){
		
		LoadCustomerAnalysisReportAsyncTaskResult result = null;
		CustomerAnalysisDao customerAnalysisDao = getDao(CustomerAnalysisDao.class);
		
		try {
			// The stored filter and order arrays decide what the server returns. The dimension and
			// type fields are not read here.
			CustomerAnalysisVo customerAnalysisVo = customerAnalysisDao.find(fieldFilters,orders);
			result = new LoadCustomerAnalysisReportAsyncTaskResult(customerAnalysisVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer analysis report.", e);
			result = new LoadCustomerAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading customer analysis report.", e);
			result = new LoadCustomerAnalysisReportAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading customer analysis report.", e);
			result = new LoadCustomerAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCustomerAnalysis((Void[]) values);
	}
}
