/*
 * Loads one page of announcements in the background, matching a keyword against name and content.
 * It also applies optional field filter parameters and extra filters such as isNotReadFilters. The
 * main constructor assembles filters and orders once and always ends the order list with creation
 * date descending. loadAnnounceMessages, run from doInBackground, passes them with a Pageable to
 * AnnounceMessageDao.findPage and wraps the page or a failure status in a
 * LoadAnnounceMessageListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.bas.dao.AnnounceMessageDao;
import ue.core.bas.entity.AnnounceMessage;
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
 * 加载公告列表的任务。
 * 
 */
public final class LoadAnnounceMessageListAsyncTask extends BaseAsyncTask {
	/**
	 * 根据名称正序排序的排序字段。
	 */
	private static final FieldOrder[] nameAscOrders = { FieldOrder.asc("name")};

	/**
	 * 根据名称倒序排序的排序字段。
	 */
	public static final FieldOrder[] nameDescOrders = { FieldOrder.desc("name")};

	/**
	 * 根据创建日期正序排序的排序字段。
	 */
	public static final FieldOrder[] createDateAscOrders = { FieldOrder.asc("create_date") };

	/**
	 * 根据创建日期倒序排序的排序字段。
	 */
	public static final FieldOrder[] createDateDescOrders = { FieldOrder.desc("create_date") };

	/**
	 * 未读
	 */
	public static final FieldFilter[] isNotReadFilters = { FieldFilter.eq(
			"is_read", 0) };

	/**
	 * 查询名称、内容的字段过滤器。
	 */
	private static final java.util.List<FieldFilter> nameAndContentFilters = Arrays
			.asList(FieldFilter.like("name", null),
					FieldFilter.like("content", null));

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
	 * 构造函数
	 * 
	 * @param pageSize
	 *            每页加载数量
	 * @param keyword
	 *            用户查询输入的关键字
	 * @param fieldFilterParameters
	 *            字段过滤参数
	 * @param fieldFilters
	 *            字段过滤器
	 * @param orders
	 *            排序方式
	 */
	public LoadAnnounceMessageListAsyncTask(Context context, int pageSize,
			String keyword, FieldFilterParameter[] fieldFilterParameters,
		     FieldFilter[] fieldFilters, FieldOrder[] orders) {
		super(context);
		// The keyword is applied through the name and content LIKE templates, and TypeUtils
		// combines the field filter parameters into the same array.
		this.fieldFilters = TypeUtils.toFieldFilterArray(nameAndContentFilters,
				keyword, fieldFilterParameters);
		// Extra filters are appended after the keyword filters only when non-empty, so a null or
		// empty array leaves the TypeUtils result untouched.
		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			this.fieldFilters = ArrayUtils.addAll(
					this.fieldFilters, fieldFilters);
		}
		// Creation date descending is always appended after the caller's orders as the last key.
		// For example, nameDescOrders gives name desc then create_date desc, so announcements with
		// equal names list newest first. With null orders, ArrayUtils.addAll returns a copy of
		// createDateDescOrders alone.
		this.orders = ArrayUtils.addAll(orders,
				createDateDescOrders);
		this.pageable = new Pageable(pageSize);

	}

	public LoadAnnounceMessageListAsyncTask(Context context, int pageSize,
			String keyword, FieldFilterParameter[] fieldFilterParameters,
			FieldOrder[] orders) {
		// Same as the main constructor, with no extra field filters.
		this(context, pageSize, keyword, fieldFilterParameters, null,
				orders);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadAnnounceMessages((Void[]) params);
	}

	protected LoadAnnounceMessageListAsyncTaskResult loadAnnounceMessages(
			Void... params) {
		AnnounceMessageDao announceMessageDao = getDao(AnnounceMessageDao.class);
		// Status mapping: ERROR_DB for database errors, the toErrorStatus result for
		// HttpException, and ERROR for anything else.
		LoadAnnounceMessageListAsyncTaskResult result = null;
		try {
			List<AnnounceMessage> announceMessages = announceMessageDao
					.findPage(fieldFilters, orders, pageable);
			result = new LoadAnnounceMessageListAsyncTaskResult(
					announceMessages);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading announceMessage.", e);

			result = new LoadAnnounceMessageListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading announceMessage.", e);

			result = new LoadAnnounceMessageListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading announceMessage.", e);

			result = new LoadAnnounceMessageListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
}
