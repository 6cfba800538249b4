/*
 * Fetches one sales report summary for the given filters off the main thread, with no paging or
 * sorting. The DAO's value object is wrapped as it is in the result, and db, network and other
 * failures are each mapped to their own error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSalesReportAsyncTaskResult;
import ue.core.report.dao.SalesReportDao;
import ue.core.report.vo.SalesReportVo;

public class LoadSalesReportAsyncTask extends BaseAsyncTask {

	/**
	 * Static date-range templates: a lower bound on startDate and an upper bound on endDate.
	 * Because they are static, each is one instance shared by every task.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
			"startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le(
			"endDate", 0, "");

	private FieldFilter[] fieldFilters;

	public LoadSalesReportAsyncTask(Context context,
			FieldFilter[] fieldFilters) {
		super(context);
		// The caller's array is stored as given and passed straight to the DAO.
		this.fieldFilters = fieldFilters;

	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.loadSalesReport((Void[]) objects);
	}

	protected LoadSalesReportAsyncTaskResult loadSalesReport(Void... params) {

		SalesReportDao dao = this.getDao(SalesReportDao.class);
		LoadSalesReportAsyncTaskResult result = null;

		try {
			SalesReportVo resultMap = dao.find(this.fieldFilters);
			result = new LoadSalesReportAsyncTaskResult(resultMap);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading sales report.", e);
			result = new LoadSalesReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading sales report.", e);
			result = new LoadSalesReportAsyncTaskResult(
					(this.toErrorStatus(e)));
		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading sales report.", e);
			result = new LoadSalesReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
