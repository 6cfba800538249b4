/*
 * Fetches the full list of customer category names in the background via
 * CustomerDao.findCustomerCategoryList. It wraps the list, or a failure status, in a
 * LoadCustomerCategoryListAsyncTaskResult; the task takes no input besides the context.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadCustomerCategoryListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载客户分类列表的任务。
 * 
 */
public final class LoadCustomerCategoryListAsyncTask extends BaseAsyncTask {

	// 查询全部客户分类列表

	public LoadCustomerCategoryListAsyncTask(Context cxt) {
		// Nothing else needs setting, since the query uses no filter, order or paging.
		super(cxt);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCustomerCategories((Void[]) params);
	}

	/**
	 * Only DbException gets its own status (ERROR_DB). With no HttpException branch, any
	 * HttpException and every other exception fall into ERROR.
	 */
	protected LoadCustomerCategoryListAsyncTaskResult loadCustomerCategories(
			Void... params) {
		CustomerDao dao = getDao(CustomerDao.class);

		LoadCustomerCategoryListAsyncTaskResult result = null;
		try {
			// 客户类型列表
			List<String> categories = dao.findCustomerCategoryList();

			result = new LoadCustomerCategoryListAsyncTaskResult(categories);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer category.", e);

			result = new LoadCustomerCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading customer category.", e);

			result = new LoadCustomerCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
