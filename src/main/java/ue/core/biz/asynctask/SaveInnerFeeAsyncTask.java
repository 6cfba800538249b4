/*
 * Saves an internal fee document through InnerFeeDao and reports the outcome as an
 * AsyncTaskResult: success, a database error, a status derived from the HTTP exception, or a
 * generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.entity.InnerFee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存内部费用单异步任务类。
 * 
 */
public final class SaveInnerFeeAsyncTask extends BaseAsyncTask {
	private InnerFee fee;

	/**
	 * 使用上下文对象初始化一个保存内部费用单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveInnerFeeAsyncTask(Context context, InnerFee fee) {
		super(context);

		this.fee = fee;
	}

	/**
	 * The argument is unused; the fee set in the constructor is the only input. Only DbException
	 * and HttpException get specific results; any other Exception becomes error() with no message
	 * set.
	 */
	protected AsyncTaskResult save(Void... arg0) {
		InnerFeeDao dao = getDao(InnerFeeDao.class);

		AsyncTaskResult result;
		try {
			dao.save(fee);
			result = AsyncTaskResult.success();

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving innerFee.", e);
			result = AsyncTaskResult.errorDb();

		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving innerFee.", e);
			result = new AsyncTaskResult(toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving innerFee.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save((Void[]) params);
	}
}
