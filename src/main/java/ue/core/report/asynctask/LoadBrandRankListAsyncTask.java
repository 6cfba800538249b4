/*
 * Loads one page of the brand ranking together with a summary count. The constructor builds the
 * filter array from the search text and parameters through TypeUtils and fixes the page size.
 * loadRankList sends the filters, orders and page to BrandRankDao.findPage. That call returns a
 * map of JSON strings: one is parsed as a list of BrandRankVo rows and the other as a single
 * CountVo. Errors are logged and returned as status codes instead of being thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
import ue.core.report.asynctask.result.LoadBrandRankListAsyncTaskResult;
import ue.core.report.dao.BrandRankDao;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CountVo;

/**
 * 怎样加载品牌排名。
 * 
 */
public final class LoadBrandRankListAsyncTask extends BaseAsyncTask {

	/**
	 * Ready-made one-element sort orders, ascending and descending, on orderNum, totalNum,
	 * totalMoney and totalPofit. The field names are sent exactly as written.
	 */
	public static final FieldOrder[] orderNumAscOrders = new FieldOrder[] { FieldOrder.asc("orderNum") };
	public static final FieldOrder[] orderNumDescOrders = new FieldOrder[] { FieldOrder.desc("orderNum") };
	
	public static final FieldOrder[] totalNumAscOrders = new FieldOrder[] { FieldOrder.asc("totalNum") };
	public static final FieldOrder[] totalNumDescOrders = new FieldOrder[] { FieldOrder.desc("totalNum") };
	
	public static final FieldOrder[] totalMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("totalMoney") };
	public static final FieldOrder[] totalMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("totalMoney") };
	
	public static final FieldOrder[] totalPofitAscOrders = new FieldOrder[] { FieldOrder.asc("totalPofit") };
	public static final FieldOrder[] totalPofitDescOrders = new FieldOrder[] { FieldOrder.desc("totalPofit") };
	
	/**
	 * Shared equality filter templates keyed by saleman, customer and customer category.
	 */
	public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);

	public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);

	public static final FieldFilter customerCategoryFieldFilter = FieldFilter.eq("customerCategory", null);

	/**
	 * Name filter template, matched with the search text when the filter array is built.
	 */
	private static final List<FieldFilter> nameFilters = Arrays.asList(
			FieldFilter.like("name", null, "b"));

	/**
	 * Set only in the constructor, so a different search or sort needs a new task.
	 */
	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;

    public LoadBrandRankListAsyncTask(Context context, int pageSize, String searchText, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);

        // TypeUtils merges the name template, the search text and the chosen parameters into a
        // single array, once per task.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, searchText, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadRankList(params);
    }

    @SuppressWarnings("unchecked")
    protected LoadBrandRankListAsyncTaskResult loadRankList(Void... params) {
        BrandRankDao dao = getDao(BrandRankDao.class);
        LoadBrandRankListAsyncTaskResult result;
        try {
        	HashMap map = dao.findPage(fieldFilters, fieldOrders, pageable);
        	// Both start as null and stay null when the DAO map lacks their key, so the result may
        	// hold null for either one.
        	List<BrandRankVo> brandRankList = null;
        	CountVo brandRankCount = null;        	
        	if(map.get("rsBrandRank") != null){
        		String jsonStringBrandRankVo = map.get("rsBrandRank").toString();
        		// Parsed as a JSON array of ranking rows.
        		brandRankList = JSONUtils.parseArray(jsonStringBrandRankVo, BrandRankVo.class);
        	}
        	if(map.get("cBrandRank") != null){
        		String jsonStringBrandCountVo = map.get("cBrandRank").toString();
        		// Unlike the detail task, the count here is parsed as one JSON object, not as an
        		// array.
        		brandRankCount = JSONUtils.parseObject(jsonStringBrandCountVo, CountVo.class);
        	}
            result = new LoadBrandRankListAsyncTaskResult(brandRankList, brandRankCount);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadBrandRankListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadBrandRankListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadBrandRankListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
