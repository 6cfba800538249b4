/*
 * Customer-specific version of the field filter parameter loader. It supplies CustomerDao's
 * parameter name list through getFieldFilterParameterNames. In the background it asks
 * CustomerDao.getFieldFilterParameters for the parameters of the inherited name field, returning
 * them or a failure status in a LoadFieldFilterParameterListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载字段过滤器参数列表。
 * 
 */
public class LoadCustomerFieldFilterParameterListAsyncTask extends
		LoadFieldFilterParameterListAsyncTask {

	@Override
	protected Object doInBackground(Object[] params) {
		return loadFieldFilterParameters((Void[]) params);
	}

	@Override
	public List<String> getFieldFilterParameterNames() {
		// Returns the static list held by CustomerDao itself, so every caller shares that one
		// instance.
		return CustomerDao.fieldFilterParameterNames;
	}

	protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(
			Void... params) {
		CustomerDao customerDao = getDao(CustomerDao.class);

		LoadFieldFilterParameterListAsyncTaskResult result = null;
		try {
			// name is not declared in this class; it comes from
			// LoadFieldFilterParameterListAsyncTask, and its value at the moment the task runs is
			// what gets queried.
			List<FieldFilterParameter> fieldFilterParameters = customerDao
					.getFieldFilterParameters(name);

			result = new LoadFieldFilterParameterListAsyncTaskResult(
					fieldFilterParameters);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading field filter parameters.", e);

			// Errors map as in the other loaders: ERROR_DB for the database, the toErrorStatus
			// value for HttpException, otherwise ERROR.
			result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading field filter parameters.", e);

			result = new LoadFieldFilterParameterListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);

			result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
