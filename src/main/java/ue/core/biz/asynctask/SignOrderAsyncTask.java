/*
 * Signs an order, identified by its number, through OrderDao.sign and returns an AsyncTaskResult
 * that describes success or the kind of failure.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 签收单异步任务类。
 * 
 */
public final class SignOrderAsyncTask extends BaseAsyncTask {
	/**
	 * Passed to dao.sign without any check here, so a null or unknown number goes to the DAO as it
	 * is.
	 */
	private String orderNo;
	/**
	 * 使用上下文对象初始化一个签收单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SignOrderAsyncTask(Context context, String orderNo) {
		super(context);
		this.orderNo = orderNo;
	}

	/**
	 * Update-dirty failures keep the exception's message on the result, while database, network
	 * and other failures carry only their kind. The update-dirty clause comes after the
	 * DbException and HttpException clauses, so those two take precedence when an exception
	 * matches more than one.
	 */
	protected AsyncTaskResult sign(Void... arg0) {
		OrderDao dao = getDao(OrderDao.class);
		AsyncTaskResult result;
		try {
			dao.sign(orderNo);
			result = AsyncTaskResult.success();

		}catch (DbException e){
			LogUtils.e("Encountered a db error when signing order.", e);
			result = AsyncTaskResult.errorDb();
			
		}catch (HttpException e){
			LogUtils.e("Encountered a network error when signing order.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
			
		}catch (UpdateDirtyDataException e){
			LogUtils.e("Encountered a update dirty error when signing order.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
			
		}catch (Exception e){
			LogUtils.e("Encountered an unknown error when signing order.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sign((Void[]) params);
	}
}
