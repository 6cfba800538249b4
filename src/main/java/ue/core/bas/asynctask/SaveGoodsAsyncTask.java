/*
 * Saves a goods record with its images on a background thread and reports the outcome as an
 * AsyncTaskResult. doInBackground forwards to saveGoods, which gets GoodsDao from the base class
 * and passes it the goods and the image list from the constructor.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveGoodsAsyncTask extends BaseAsyncTask {

	private Goods goods;

	private List<Image> goodsImages;

	public SaveGoodsAsyncTask(Context context, Goods goods, List<Image> goodsImage) {
		super(context);
		this.goods = goods;
		this.goodsImages = goodsImage;
	}

	/**
	 * Db errors give errorDb, HTTP errors a status from toErrorStatus, duplicates
	 * errorAlreadyExists with the exception's message, and any other exception a plain error. The
	 * result is success only once save returns normally.
	 */
	protected AsyncTaskResult saveGoods(Void... params) {
		GoodsDao dao = this.getDao(GoodsDao.class);
		AsyncTaskResult result = null;
		try {
			dao.save(this.goods, goodsImages);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving goods.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving goods.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered a network error when saving goods.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving goods.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.saveGoods((Void[]) objects);
	}
}
