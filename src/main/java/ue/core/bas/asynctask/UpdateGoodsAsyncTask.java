/*
 * Updates a goods record together with its image list in the background and wraps the outcome in
 * an AsyncTaskResult. doInBackground calls updateGoods, which makes one GoodsDao update call with
 * both values and maps each exception kind to a result status.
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
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新商品及其图片。
 */
public final class UpdateGoodsAsyncTask extends BaseAsyncTask {

	private Goods goods;

	/**
	 * Images are sent in the same dao call as the goods, so the two are not saved separately by
	 * this task.
	 */
	private List<Image> goodsImages;

	public UpdateGoodsAsyncTask(Context context, Goods goods, List<Image> goodsImages) {
		super(context);
		this.goods = goods;
		this.goodsImages = goodsImages;
	}

	/**
	 * The result is never null. The last catch turns any failure not listed above into a generic
	 * error instead of letting it propagate.
	 */
	protected AsyncTaskResult updateGoods() {
		GoodsDao dao = this.getDao(GoodsDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.goods, this.goodsImages);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating goods.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating goods.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating goods.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// The message is copied only for the already-exists and dirty-data outcomes.
			result.setMessage(e.getMessage());
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating goods.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating goods.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateGoods();
	}
}
