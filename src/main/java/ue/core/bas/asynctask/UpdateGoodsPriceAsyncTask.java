/*
 * Saves one goods price in the background and reports the outcome as an AsyncTaskResult.
 * doInBackground calls updateGoodsPrice, which makes a single GoodsPriceDao update call and maps
 * success or each exception kind to a status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsPriceDao;
import ue.core.bas.entity.GoodsPrice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新商品价格。
 */
public final class UpdateGoodsPriceAsyncTask extends BaseAsyncTask {

	private GoodsPrice goodsPrice;

	public UpdateGoodsPriceAsyncTask(Context context, GoodsPrice goodsPrice) {
		super(context);
		this.goodsPrice = goodsPrice;
	}

	/**
	 * Each catch logs and then builds its status. The catches run from narrow to broad, so the
	 * general Exception catch only sees failures the earlier ones did not match.
	 */
	protected AsyncTaskResult updateGoodsPrice() {
		GoodsPriceDao dao = this.getDao(GoodsPriceDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.goodsPrice);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating goods price.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating goods price.", e);
			// The network status comes from the base task's toErrorStatus and is not a fixed error
			// code.
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating goods price.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// Already-exists and dirty-data results also carry the exception text for the caller.
			result.setMessage(e.getMessage());
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating goods price.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating goods price.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateGoodsPrice();
	}
}
