/*
 * Loads one page of a customer analysis sub-list on a background thread. The constructor adds a
 * reportType equality filter to the caller's filters and builds the page from the given size.
 * loadCustomerAnalysisLists calls CustomerAnalysisDao.findListPage and takes the lists entry as a
 * raw string. It returns that string together with the report type, so the caller can tell which
 * list arrived. A failure is logged and mapped to ERROR_DB, a toErrorStatus status, or ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.CustomerAnalysisDao;

public final class LoadCustomerAnalysisReportListsAsyncTask extends BaseAsyncTask {
	
	/**
	 * Report type names a caller can pass as reportType. They are static but not final.
	 */
	public static String ReportType_Goods="goods";
	public static String ReportType_Brand="brand";
	public static String ReportType_Receivable="receivable";
	public static String ReportType_Fee="fee";
	public static String ReportType_TimePromotion="timePromotion";
	public static String ReportType_PackagePromotion="packagePromotion";
	
	/**
	 * Shared static filter templates. Of these, only reportTypeFieldFilter is touched by this
	 * class, in the constructor.
	 */
	public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0,"");
	public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0,"");
	public final static FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);
	public final static FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
	public final static FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
	
	private FieldFilter[] fieldFilters;
	private Pageable pageable;
	private FieldOrder[] orders;
	private String reportType;

	public LoadCustomerAnalysisReportListsAsyncTask(Context context, int pageSize,String reportType, FieldFilter[] fieldFilters,FieldOrder[] orders) {
		super(context);
		this.reportType = reportType;
		// Starts as a reportType filter with a null value. It is replaced only when reportType is
		// neither null nor empty, as checked by StringUtils.isNotEmpty.
		FieldFilter typeFieldFilter = FieldFilter.eq("reportType", null);
		if (StringUtils.isNotEmpty(reportType)){
			// setValue writes to the static filter shared by every instance. This task sends a
			// filter of its own, which stays null for an empty reportType.
			reportTypeFieldFilter.setValue(reportType);
			typeFieldFilter = FieldFilter.eq("reportType", reportType);
		}
		// ArrayUtils.add returns a new array one longer than the caller's, with the type filter
		// last. For a null input it returns a one-element array.
		this.fieldFilters =ArrayUtils.add(fieldFilters, typeFieldFilter);
		this.orders=orders;
		this.pageable=new Pageable(pageSize);
	}
	
	protected LoadCustomerAnalysisReportListsAsyncTaskResult loadCustomerAnalysisLists(Void... values){

		LoadCustomerAnalysisReportListsAsyncTaskResult result = null;
		CustomerAnalysisDao customerAnalysisDao = getDao(CustomerAnalysisDao.class);
		
		try {
			HashMap<String,Object> queryResult =customerAnalysisDao.findListPage(this.fieldFilters,orders,pageable);
			// Defaulting to an empty string means the result never carries a null list, even when
			// the lists key is missing.
			String lists="";
			if(queryResult.get("lists")!=null)
			{
				lists=queryResult.get("lists").toString();
			}
			// reportType is passed exactly as given to the constructor, even when null or empty.
			result = new LoadCustomerAnalysisReportListsAsyncTaskResult(this.reportType,lists);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer analysis lists report.", e);
			result = new LoadCustomerAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading customer analysis lists report.", e);
			result = new LoadCustomerAnalysisReportListsAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading customer analysis lists report.", e);
			result = new LoadCustomerAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCustomerAnalysisLists((Void[]) values);
	}
}
