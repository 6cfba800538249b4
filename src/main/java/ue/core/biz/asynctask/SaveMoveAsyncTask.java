/*
 * Saves a stock-move document with its detail lines through MoveDao and reports the outcome as an
 * AsyncTaskResult. The header and the detail list given to the constructor are handed to the DAO
 * together in a single save call. Already-exists, database, network and other failures each get
 * their own result kind, and only the already-exists result keeps the exception's message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 保存移仓单异步任务类。
 * 
 */
public final class SaveMoveAsyncTask extends BaseAsyncTask {
	private Move move;
	/**
	 * The detail lines are stored as given; an empty or null list is passed on to the DAO
	 * unchanged.
	 */
	private List<MoveDtl> moveDtls;

	/**
	 * 使用上下文对象初始化一个保存移仓单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveMoveAsyncTask(Context context, Move move,
			List<MoveDtl> moveDtls) {
		super(context);

		this.move = move;
		this.moveDtls = moveDtls;
	}

	protected AsyncTaskResult save(Void... arg0) {
		MoveDao dao = getDao(MoveDao.class);

		AsyncTaskResult result;
		try {
			dao.save(move, moveDtls);
			result = AsyncTaskResult.success();

		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving move.",
					e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving move.", e);
			result = AsyncTaskResult.errorDb();

		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving move.", e);
			result = new AsyncTaskResult(toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving move.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save((Void[]) params);
	}
}
