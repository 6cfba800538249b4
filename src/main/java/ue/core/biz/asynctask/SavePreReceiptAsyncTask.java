/*
 * Saves a pre-receipt, along with a separate remark string, through PreReceiptDao and reports the
 * outcome as an AsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.entity.PreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存预收款单异步任务类。
 *
 */
public final class SavePreReceiptAsyncTask extends BaseAsyncTask {
	private PreReceipt preReceipt;
	/**
	 * Kept apart from the receipt and passed to the DAO as its own argument; a null remark is
	 * forwarded as it is.
	 */
	private String remark;

	/**
	 * 使用上下文对象初始化一个保存预收款单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SavePreReceiptAsyncTask(Context context, PreReceipt receipt, String remark) {
		super(context);

		this.preReceipt = receipt;
		this.remark = remark;
	}

	/**
	 * Each failure is logged and mapped: DbException to errorDb(), HttpException to a status from
	 * toErrorStatus(e), and any other Exception to error(). No Exception is rethrown, so
	 * doInBackground gets a result object back.
	 */
	protected AsyncTaskResult save(Void... arg0) {
		PreReceiptDao dao = getDao(PreReceiptDao.class);

		AsyncTaskResult result;
		try {
			dao.save(preReceipt, remark);
			result = AsyncTaskResult.success();

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving preReceipt.", e);
			result = AsyncTaskResult.errorDb();

		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving preReceipt.", e);
			result = new AsyncTaskResult(toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving preReceipt.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save((Void[]) params);
	}
}
