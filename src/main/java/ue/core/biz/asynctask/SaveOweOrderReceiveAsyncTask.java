/*
 * Saves an owe-order receipt, together with the orders it covers, through OweOrderReceiveDao and
 * returns an AsyncTaskResult. The constructor stores the receipt and the order list, and save
 * passes both unchanged to one DAO call when doInBackground runs.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.entity.OweOrderReceiveOrder;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存欠单收款单据异步任务类。
 *
 */
public final class SaveOweOrderReceiveAsyncTask extends BaseAsyncTask {
	private OweOrderReceive receive;
	private List<? extends OweOrderReceiveOrder> orders;

	/**
	 * 使用上下文对象初始化一个保存欠单收款单据异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveOweOrderReceiveAsyncTask(Context context, OweOrderReceive receive, List<? extends OweOrderReceiveOrder> orders) {
		super(context);

		this.receive = receive;
		this.orders = orders;
	}

	/**
	 * The varargs are ignored. A DbException gives errorDb(), an HttpException gives a result
	 * built from toErrorStatus(e), and any other Exception gives error(). Each is logged and none
	 * sets a message, so the caller learns only the kind of failure.
	 */
	protected AsyncTaskResult save(Void... arg0) {
		OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);
		
		AsyncTaskResult result;
		try {
			dao.save(receive, orders);
			result = AsyncTaskResult.success();
			
		}catch (DbException e){
			LogUtils.e("Encountered a db error when saving oweOrderReceive.", e);
			result = AsyncTaskResult.errorDb();
			
		}catch(HttpException e){
			LogUtils.e("Encountered a network error when saving oweOrderReceive.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
			
		}catch (Exception e){
			LogUtils.e("Encountered an unknown error when saving oweOrderReceive.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save((Void[]) params);
	}

}
