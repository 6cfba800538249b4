/*
 * Loads the behaviour section of the customer analysis report on a background thread. The
 * constructor stores a dimension and a filter array. doInBackground then calls
 * loadCustomerAnalysisBehavior, which passes dimension, type and filters to
 * CustomerAnalysisDao.findBehavior and wraps the single object it returns. A failure is logged and
 * mapped to ERROR_DB, a toErrorStatus status, or ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerAnalysisBehaviorAsyncTaskResult;
import ue.core.report.dao.CustomerAnalysisDao;
import ue.core.report.vo.CustomerAnalysisBehaviorVo;

public final class LoadCustomerAnalysisBehaviorAsyncTask extends BaseAsyncTask {
	
	/**
	 * Date-range filter templates. They are static, so one instance of each is shared across
	 * tasks.
	 */
	public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0,"");
	public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0,"");
	
	private FieldFilter[] fieldFilters;
	private String dimension;
	private String type;

	/**
	 * The filter array is stored as given, not copied. A later change to it by the caller before
	 * the task runs would reach the query.
	 */
	public LoadCustomerAnalysisBehaviorAsyncTask(Context context, String dimension, FieldFilter[] fieldFilters) {
		super(context);
		this.dimension = dimension;
		this.fieldFilters = fieldFilters;
	}
	
	protected LoadCustomerAnalysisBehaviorAsyncTaskResult loadCustomerAnalysisBehavior(Void... values){
		
		LoadCustomerAnalysisBehaviorAsyncTaskResult result = null;
		CustomerAnalysisDao customerAnalysisDao = getDao(CustomerAnalysisDao.class);
		
		try {
			// The three arguments go to the DAO in the order dimension, type, filters.
			CustomerAnalysisBehaviorVo behavior = customerAnalysisDao.findBehavior(dimension, type, this.fieldFilters);
			result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(behavior);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer analysis behavior report.", e);
			result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading customer analysis behavior report.", e);
			result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading customer analysis behavior report.", e);
			result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCustomerAnalysisBehavior((Void[]) values);
	}
}
