/*
 * Loads one page of accounts in the background, filtered by a keyword and optional field filter
 * parameters and sorted by orders the caller chooses. The constructor builds the filter array, the
 * orders and the Pageable once. loadAccounts, reached through doInBackground, passes them to
 * AccountDao.findPage and maps the list or the failure into a LoadAccountListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.dao.AccountDao;
import ue.core.bas.entity.Account;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载账户列表的任务。
 * 
 */
public final class LoadAccountListAsyncTask extends BaseAsyncTask {

	/**
	 * 名称字段过滤器。
	 */
	private static final java.util.List<FieldFilter> nameFilters = Arrays
			.asList(FieldFilter.like("name", null));

	/**
	 * 根据创建日期正序排序的排序字段。
	 */
	public static final FieldOrder[] createDateAscOrders = { FieldOrder
			.asc("create_date") };

	/**
	 * 根据创建日期倒序排序的排序字段。
	 */
	public static final FieldOrder[] createDateDescOrders = { FieldOrder
			.desc("create_date") };

	/**
	 * 字段过滤器。
	 */
	private FieldFilter[] fieldFilters;

	/**
	 * 排序方式。
	 */
	private FieldOrder[] orders;

	/**
	 * 分页对象。
	 */
	private Pageable pageable;

	/**
	 * 构造方法。
	 * 
	 * 
	 * @param pageSize
	 *            每页加载数量
	 * @param keyword
	 *            用户查询输入的关键字
	 * @param fieldFilterParameters
	 *            字段过滤器参数
	 * @param orders
	 *            排序
	 */
	public LoadAccountListAsyncTask(Context cxt, int pageSize, String keyword,
			FieldFilterParameter[] fieldFilterParameters,
			FieldOrder[] orders) {
		super(cxt);

		// The name LIKE template, whose value is null in the static list, is handed to TypeUtils
		// together with the keyword and parameters to produce the final filters. That template
		// list is static, so every instance of this task shares it.
		this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, keyword,
				fieldFilterParameters);
		// Orders are stored as given with no default appended, so a null here reaches findPage
		// unchanged; createDateAscOrders and createDateDescOrders are the ready-made choices.
		this.orders = orders;
		// Each task instance gets its own Pageable built from pageSize.
		this.pageable = new Pageable(pageSize);
	}

	/**
	 * A DbException maps to ERROR_DB, an HttpException to the status from toErrorStatus, and
	 * anything else to ERROR. The account list is wrapped only when findPage returns normally.
	 */
	protected LoadAccountListAsyncTaskResult loadAccounts(Void... params) {
		AccountDao dao = getDao(AccountDao.class);

		LoadAccountListAsyncTaskResult result = null;
		try {
			List<Account> accounts = dao.findPage(fieldFilters, orders,
					pageable);

			result = new LoadAccountListAsyncTaskResult(accounts);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading accounts.", e);

			result = new LoadAccountListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading accounts.", e);

			result = new LoadAccountListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading accounts.", e);

			result = new LoadAccountListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadAccounts((Void[]) params);
	}

}
