/*
 * Fetches the filter parameter choices for the goods category sales report in the background. It
 * fills in LoadFieldFilterParameterListAsyncTask in two ways. It supplies GoodsCategorySaleDao's
 * parameter names, and it queries getFieldFilterParameters with the inherited name field.
 * Database, HTTP and other failures are logged and returned as ERROR_DB, a status from
 * toErrorStatus, or ERROR respectively.
 */
package ue.core.report.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.GoodsCategorySaleDao;

public final class LoadGoodsCategorySaleFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

	@Override
	protected Object doInBackground(Object[] params) {
		return this.loadGoodsCategorySaleFieldFilterParameterList((Void[]) params);
	}

	@Override
	public List<String> getFieldFilterParameterNames() {
		// Returns the DAO's static name list itself rather than a copy built here.
		return GoodsCategorySaleDao.fieldFilterParameterNames;
	}

	protected LoadFieldFilterParameterListAsyncTaskResult loadGoodsCategorySaleFieldFilterParameterList(Void... params) {
		GoodsCategorySaleDao gcDao = getDao(GoodsCategorySaleDao.class);
		try {
			// name comes from the base task. The DAO's list is handed to the result unchanged.
			List<FieldFilterParameter> fieldFilterParameters = gcDao.getFieldFilterParameters(name);
			return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading field filter parameters.", e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading field filter parameters.", e);
			return new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
