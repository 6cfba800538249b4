/*
 * Saves an internal pre-receipt through InnerPreReceiptDao and reports the outcome as an
 * AsyncTaskResult. The receipt given to the constructor is stored and passed to the DAO when
 * doInBackground calls save.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存内部预收款单异步任务类。
 *
 */
public final class SaveInnerPreReceiptAsyncTask extends BaseAsyncTask {
	private InnerPreReceipt preReceipt;

	/**
	 * 使用上下文对象初始化一个保存内部预收款单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveInnerPreReceiptAsyncTask(Context context, InnerPreReceipt receipt) {
		super(context);

		this.preReceipt = receipt;
	}

	/**
	 * No Exception leaves this method. A DbException maps to errorDb(), an HttpException to a
	 * result built from toErrorStatus(e), and any other Exception to error(); each is logged
	 * first. No branch copies a message onto the result.
	 */
	protected AsyncTaskResult save(Void... arg0) {
		InnerPreReceiptDao dao = getDao(InnerPreReceiptDao.class);

		AsyncTaskResult result;
		try {
			dao.save(preReceipt);
			result = AsyncTaskResult.success();

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving innerPreReceipt.", e);
			result = AsyncTaskResult.errorDb();

		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving innerPreReceipt.", e);
			result = new AsyncTaskResult(toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving innerPreReceipt.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save((Void[]) params);
	}
}
