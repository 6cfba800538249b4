/*
 * Saves or updates a negotiated goods price on a background thread and reports the outcome as an
 * AsyncTaskResult. doInBackground forwards to saveOrUpdateGoodsNegotiatedPrice, which gets
 * GoodsNegotiatedPriceDao from the base class and calls saveOrUpdate with the price from the
 * constructor.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsNegotiatedPriceDao;
import ue.core.bas.entity.GoodsNegotiatedPrice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class SaveOrUpdateGoodsNegotiatedPriceAsyncTask extends BaseAsyncTask {

	private GoodsNegotiatedPrice negotiatedPrice;

	public SaveOrUpdateGoodsNegotiatedPriceAsyncTask(final Context context,
			GoodsNegotiatedPrice negotiatedPrice) {
		super(context);
		this.negotiatedPrice = negotiatedPrice;
	}

	/**
	 * Besides the db, HTTP and duplicate cases of the other save tasks, a dirty-data exception
	 * from saveOrUpdate becomes errorUpdateDirtyData. Both that case and the duplicate case copy
	 * the exception message onto the result; the db, HTTP and generic cases carry none.
	 */
	protected AsyncTaskResult saveOrUpdateGoodsNegotiatedPrice(Void... params) {
		GoodsNegotiatedPriceDao dao = this.getDao(GoodsNegotiatedPriceDao.class);
		AsyncTaskResult result = null;
		try {
			dao.saveOrUpdate(this.negotiatedPrice);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating goods negotiated price.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating goods negotiated price.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating goods negotiated price.",
					e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered a network error when updating goods negotiated price.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating goods negotiated price.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.saveOrUpdateGoodsNegotiatedPrice((Void[]) objects);
	}
}
