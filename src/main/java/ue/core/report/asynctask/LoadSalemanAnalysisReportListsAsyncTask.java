/*
 * Builds a paged query for one salesman analysis report type and runs it off the main thread
 * through the base task's DAO lookup. The constructor turns the report type into an extra equality
 * filter and appends it after the caller's filters, and it fixes the page size. The background
 * step asks SalemanAnalysisDao for a list page, keeps only the lists entry as raw text and wraps
 * it with the report type. Each failure is logged and becomes an error-status result instead of
 * propagating.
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
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.SalemanAnalysisDao;

public final class LoadSalemanAnalysisReportListsAsyncTask extends
		BaseAsyncTask {
	
	/**
	 * Candidate values for the reportType constructor argument, which ends up in
	 * the task's own report-type filter.
	 */
	public static String ReportType_GrowUp = "growUp";//毛利
	public static String ReportType_InnerFee = "innerFee";//费用
	public static String ReportType_Customer = "customer";//客户
	public static String ReportType_Goods = "goods";//商品

	

	public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
			"startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le(
			"endDate", 0, "");
	public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq(
                        "salemanId", null);
	
	public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq(
			"reportType", null);


	

	private String reportType;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	public LoadSalemanAnalysisReportListsAsyncTask(Context context, int size,
			String reportType,FieldFilter[] fieldFilters,FieldOrder[] orders) {
		super(context);
		this.reportType = reportType;	
		// A fresh filter is built on every construction rather than writing into the static
		// reportTypeFieldFilter, so one task's value is never stored in the shared instance.
		FieldFilter reportTypeFilter = FieldFilter.eq(
				"reportType", null);
		// An empty or null reportType leaves this filter's value null, and the filter is still
		// appended either way.
		if(StringUtils.isNotEmpty(reportType)){
			reportTypeFilter.setValue(reportType);
        }
		
		// ArrayUtils.add returns a new array one element longer, e.g. three caller filters give
		// four with the report type last; a null caller array yields a one-element array.
		this.fieldFilters = ArrayUtils.add(fieldFilters,reportTypeFilter);
		this.orders = orders;
		this.pageable = new Pageable(size);

	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.loadSalemanAnalysisReportLists((Void[]) objects);
	}

	protected LoadSalemanAnalysisReportListsAsyncTaskResult loadSalemanAnalysisReportLists(
			Void... params) {

		SalemanAnalysisDao dao = this
				.getDao(SalemanAnalysisDao.class);
		LoadSalemanAnalysisReportListsAsyncTaskResult result = null;

		try {
			HashMap<String, Object> resultMap = dao.findListPage(this.fieldFilters,
					this.orders, this.pageable);
			// An absent lists entry yields an empty string rather than null, so a successful
			// result always carries non-null json.
			String json=resultMap.get("lists")!=null?((resultMap.get("lists"))).toString():"";
		 
			result = new LoadSalemanAnalysisReportListsAsyncTaskResult( reportType,json);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading saleman analysis lists report.", e);
			result = new LoadSalemanAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading saleman analysis lists report.", e);
			result = new LoadSalemanAnalysisReportListsAsyncTaskResult(
					(this.toErrorStatus(e)));
		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading saleman analysis lists report.", e);
			// Exceptions not caught above, including runtime ones from the DAO or from toString,
			// end here as ERROR, so the method returns a result on every path.
			result = new LoadSalemanAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
