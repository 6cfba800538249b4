/*
 * Loads one page of sales grouped by goods category. The constructor builds the query once:
 * TypeUtils turns the base search filters, keyword and configured parameters into one filter
 * array, a non-blank category code is appended as an equality filter, and the page number becomes
 * a Pageable. doInBackground hands off to loadGoodsCategorySaleList, which queries
 * GoodsCategorySaleDao, parses the JSON text in the returned map into a row list and one count,
 * and reports failures as status codes instead of throwing.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadGoodsCategorySaleListAsyncTaskResult;
import ue.core.report.dao.GoodsCategorySaleDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.GoodsCategorySaleVo;

/**
 * 类目销售-加载当页数据
 */
public final class LoadGoodsCategorySaleListAsyncTask extends BaseAsyncTask {

	/**
	 * 数量-升序排序字段数组
	 */
	public final static FieldOrder[] qtyAscOrdersForGoodsCategory = new FieldOrder[] { FieldOrder.asc("qty") };
	/**
	 * 数量-降序排序字段数组
	 */
	public final static FieldOrder[] qtyDescOrdersForGoodsCategory = new FieldOrder[] { FieldOrder.desc("qty") };
	/**
	 * 金额-升序排序字段数组
	 */
	public final static FieldOrder[] moneyAscOrders = new FieldOrder[] { FieldOrder.asc("money") };
	/**
	 * 金额-降序排序字段数组
	 */
	public final static FieldOrder[] moneyDescOrders = new FieldOrder[] { FieldOrder.desc("money") };
	/**
	 * 基础过滤字段
	 */
	private static final List<FieldFilter> searchFieldFilters = Arrays.asList(
			FieldFilter.like("bgc.classification", null), FieldFilter.like("bgc.code", null),
			FieldFilter.like("bgc.name", null));
	/**
	 * 配置的字段过滤集合
	 */
	private FieldFilter[] fieldFilters;
	/**
	 * 查询字段排序数组
	 */
	private FieldOrder[] fieldOrders;
	/**
	 * 分页信息
	 */
	private Pageable pageable;

	/**
	 * fieldOrders is stored as given and not null-checked, so passing one of the public order
	 * arrays above selects the sort. StringUtils.isNotBlank treats null, empty and whitespace-only
	 * codes as absent, so "  " adds nothing, while "A01" appends categoryCode = A01 via
	 * ArrayUtils.add, which returns a new array one element longer.
	 */
	public LoadGoodsCategorySaleListAsyncTask(Context context, int loadedPage, String searchKeyword,
			String categoryCode, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchKeyword, fieldFilterParameters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(loadedPage);

		if (StringUtils.isNotBlank(categoryCode)) {
			FieldFilter taskCategoryCodeFilter = FieldFilter.eq("categoryCode", categoryCode);
			fieldFilters = ArrayUtils.add(fieldFilters, taskCategoryCodeFilter);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		// Delegates to the load method; since that method catches every Exception, its result
		// object, error results included, is what the task returns.
		return loadGoodsCategorySaleList((Void[]) params);
	}

	/**
	 * 加载类目销售列表
	 * 
	 * @param params
	 *            无意义
	 * @return 加载类目销售列表的异步任务结果
	 */
	protected LoadGoodsCategorySaleListAsyncTaskResult loadGoodsCategorySaleList(Void... params) {
		GoodsCategorySaleDao dao = getDao(GoodsCategorySaleDao.class);
		try {
			// Rows come back under "rsGoodsCategory" and the count under "cGoodsCategory", each as
			// a value whose toString is JSON text; a missing key makes that part null instead of
			// failing.
			HashMap<String, Object> map = dao.findPage(fieldFilters, fieldOrders, pageable);
			List<GoodsCategorySaleVo> saleRankList = map.get("rsGoodsCategory") == null ? null : JSONUtils
					.parseArray(map.get("rsGoodsCategory").toString(), GoodsCategorySaleVo.class);
			// The count arrives as a JSON array and only its first element is kept: a missing key
			// or an empty array gives null, an array holding one CountVo gives that object.
			CountVo count = (map.get("cGoodsCategory") == null || CollectionUtils
					.isEmpty(JSONUtils.parseArray(map.get("cGoodsCategory").toString(), CountVo.class)) ? null
					: (CountVo) JSONUtils.parseArray(map.get("cGoodsCategory").toString(), CountVo.class).get(0));
			return new LoadGoodsCategorySaleListAsyncTaskResult(saleRankList, count);
		} catch (DbException e) {
			// Each failure is logged and turned into a status-bearing result, so callers check the
			// result rather than catch; the generic catch stays last so the database and network
			// cases match first.
			LogUtils.e("Encountered a db error when loading goods category sale.", e);
			return new LoadGoodsCategorySaleListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading goods category sale.", e);
			return new LoadGoodsCategorySaleListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading goods category sale.", e);
			return new LoadGoodsCategorySaleListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
