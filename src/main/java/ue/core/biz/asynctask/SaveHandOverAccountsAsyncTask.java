/*
 * Saves a hand-over reconciliation through HandOverAccountsDao and turns the outcome into an
 * AsyncTaskResult, so no Exception escapes to the caller. The constructor only stores the five
 * values. Nothing reaches the DAO until doInBackground calls save, which passes the values through
 * in the same order and unchanged. Each caught exception is logged and mapped to its own kind of
 * result. Update-dirty and already-exists failures also copy the exception's message onto the
 * result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 保存交接对账单异步任务类。
 * 
 */
public final class SaveHandOverAccountsAsyncTask extends BaseAsyncTask {
	/**
	 * Held from construction until save forwards them to the DAO; none are checked or copied here,
	 * so a null value or a list changed later reaches the DAO as it is.
	 */
	private String handOverId;
	private Long endDate;
	private Boolean flag;
	private List<Map<String, String>> details;
	private String[] ids;

	/**
	 * 使用上下文对象初始化一个保存交接对账单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveHandOverAccountsAsyncTask(Context context, String handOverId,
			Long endDate, Boolean flag, List<Map<String, String>> details,
			String[] ids) {
		super(context);

		this.handOverId = handOverId;
		this.endDate = endDate;
		this.flag = flag;
		this.details = details;
		this.ids = ids;
	}

	/**
	 * The varargs are never read. Catch clauses are tried top to bottom and the first matching
	 * type wins. The final Exception clause turns anything not listed above into a plain error(),
	 * with no message set.
	 */
	protected AsyncTaskResult save(Void... params) {
		HandOverAccountsDao dao = getDao(HandOverAccountsDao.class);

		AsyncTaskResult result;
		try {
			dao.save(handOverId, endDate, flag, details, ids);
			result = AsyncTaskResult.success();

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when save handOverAccounts.", e);
			result = AsyncTaskResult.errorDb();

		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when save handOverAccounts.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
			
		} catch (UpdateDirtyDataException e){
			LogUtils.e("Encountered a update dirty error when save handOverAccounts.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
			
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving handOverAccounts.",e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());

		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when save handOverAccounts.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast succeeds only when params is a Void[] or null at runtime; save ignores the
		// values either way.
		return save((Void[]) params);
	}

}
