/*
 * Saves a purchase document and its detail lines through PurchaseDao, converting success or
 * failure into an AsyncTaskResult. The header and the detail list from the constructor are passed
 * together in one DAO call.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 保存采购单异步任务类。
 * 
 */
public final class SavePurchaseAsyncTask extends BaseAsyncTask {
	private Purchase purchase;
	private List<? extends PurchaseDtl> purchaseDtls;

	/**
	 * 使用上下文对象初始化一个保存采购单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SavePurchaseAsyncTask(Context context, Purchase purchase,
			List<? extends PurchaseDtl> purchaseDtls) {
		super(context);

		this.purchase = purchase;
		this.purchaseDtls = purchaseDtls;
	}

	protected AsyncTaskResult save(Void... arg0) {
		PurchaseDao dao = getDao(PurchaseDao.class);

		AsyncTaskResult result;
		try {
			dao.save(purchase, purchaseDtls);
			result = AsyncTaskResult.success();

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving purchase.", e);
			result = AsyncTaskResult.errorDb();

		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving purchase.", e);
			result = new AsyncTaskResult(toErrorStatus(e));

		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving purchase.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
			
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving purchase.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast succeeds only when params is a Void[] or null at runtime; the values are not
		// used.
		return save((Void[]) params);
	}
}
