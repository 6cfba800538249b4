/*
 * Loads one page of the category analysis coverage report together with a summary count. The
 * constructor passes the caller's filters through the four-argument TypeUtils.toFieldFilterArray
 * and fixes the page size. loadCover then calls CategoryAnalyseDao.findCover. The returned map
 * holds JSON strings, which are parsed into a list of CategoryAnalyseCoverVo rows and one CountVo.
 * Each failure is logged and mapped to a status code on the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseCoverReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseCoverVo;
import ue.core.report.vo.CountVo;

/**
 * 类目分析覆盖列表
 *
 */
public final class LoadCategoryAnalyseCoverReportAsyncTask extends BaseAsyncTask {

	/**
	 * Shared filter templates. The date bounds use greater-or-equal and less-or-equal tests, and
	 * the others are equality tests on category name, goods id and brand names.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

	public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
	public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
	public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);
	
    /**
     * One-element sort orders on shipSummary, ascending or descending.
     */
    public static final FieldOrder[] shipSummaryAscOrders = new FieldOrder[] { FieldOrder.asc("shipSummary") };
    public static final FieldOrder[] shipSummaryDescOrders = new FieldOrder[] { FieldOrder.desc("shipSummary") };

	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;

    public LoadCategoryAnalyseCoverReportAsyncTask(Context context, int pageSize, String searchText, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);

        // The name filters and search text are both given as null, so the caller's array is the
        // only non-null input to the builder.
        this.fieldFilters = TypeUtils.toFieldFilterArray(null, null, null, fieldFilters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadCover(params);
    }

    @SuppressWarnings("unchecked")
    protected LoadCategoryAnalyseCoverReportAsyncTaskResult loadCover(Void... params) {
        CategoryAnalyseDao dao = getDao(CategoryAnalyseDao.class);
        LoadCategoryAnalyseCoverReportAsyncTaskResult result;
        try {
        	HashMap map = dao.findCover(fieldFilters, fieldOrders, pageable);
        	List<CategoryAnalyseCoverVo> coverReportList = null;
        	CountVo coverReportCount = null;
        	// Each part stays null when its key is missing, so the result may carry a null list, a
        	// null count or both.
        	if(map.get("rsCoverAnalyse") != null){
        		String jsonStringCategoryAnalyseCoverReportVo = map.get("rsCoverAnalyse").toString();
        		// The entry's toString form is parsed as a JSON array of coverage rows.
        		coverReportList = JSONUtils.parseArray(jsonStringCategoryAnalyseCoverReportVo, CategoryAnalyseCoverVo.class);
        	}
        	if(map.get("cCoverAnalyse") != null){
        		String jsonStringCoverCountVo = map.get("cCoverAnalyse").toString();
        		// The count arrives as a single JSON object, not as an array.
        		coverReportCount = JSONUtils.parseObject(jsonStringCoverCountVo, CountVo.class);
        	}
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(coverReportList, coverReportCount);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading categoryAnalyseCover.", e);
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading categoryAnalyseCover.", e);
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading categoryAnalyseCover.", e);
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
