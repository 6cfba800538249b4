/*
 * Loads one page of the detail rows behind a single brand in the brand ranking, together with
 * count rows. The constructor turns the search text and the chosen parameters into a filter array
 * through TypeUtils and fixes the page size. loadRankDetail passes the brand name, filters, orders
 * and page to BrandRankDao.findDetailPage. That call returns a map of JSON strings, which are
 * parsed into BrandDetailVo and CountVo lists. Failures are caught and reported as status codes on
 * the result.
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
import ue.core.report.asynctask.result.LoadBrandRankDetailAsyncTaskResult;
import ue.core.report.dao.BrandRankDao;
import ue.core.report.vo.BrandDetailVo;
import ue.core.report.vo.CountVo;

/**
 * 怎样加载品牌排名detail信息。
 * 
 */
public final class LoadBrandRankDetailAsyncTask extends BaseAsyncTask {

	/**
	 * Shared equality filter templates keyed by saleman, customer and customer category.
	 */
	public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);

	public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);

	public static final FieldFilter customerCategoryFieldFilter = FieldFilter.eq("customerCategory", null);

	/**
	 * Name filter template, handed to TypeUtils together with the search text when the filter
	 * array is built.
	 */
	private static final List<FieldFilter> nameFilters = Arrays.asList(
			FieldFilter.like("name", null, "c"));

    /**
     * Sent to the DAO as a separate argument, outside the filter array.
     */
    private String brandName;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;

    public LoadBrandRankDetailAsyncTask(Context context, int pageSize, String searchText, String brandName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);

        this.brandName = brandName;

        // The filter array is built once here, so the filters stay fixed for the life of the task.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, searchText, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadRankDetail(params);
    }

    @SuppressWarnings("unchecked")
    protected LoadBrandRankDetailAsyncTaskResult loadRankDetail(Void... params) {
        BrandRankDao dao = getDao(BrandRankDao.class);
        LoadBrandRankDetailAsyncTaskResult result;
        try {
        	HashMap map = dao.findDetailPage(brandName, fieldFilters, fieldOrders, pageable);
        	// Both lists start as null and stay null when their map key is absent, so the result
        	// can carry null for either one.
        	List<BrandDetailVo> brandRankDetailList = null;
        	List<CountVo> brandRankDetailCountList = null;        	
        	if(map.get("rsBrandRankDetail") != null){
        		String jsonStringBrandRankDetailVo = map.get("rsBrandRankDetail").toString();
        		// The entry's toString form is parsed as a JSON array of detail rows.
        		brandRankDetailList = JSONUtils.parseArray(jsonStringBrandRankDetailVo, BrandDetailVo.class);
        	}
        	if(map.get("cBrandRankDetail") != null){
        		String jsonStringBrandDetailCountVo = map.get("cBrandRankDetail").toString();
        		// Here the counts come back as a list, with one CountVo for each array element.
        		brandRankDetailCountList = JSONUtils.parseArray(jsonStringBrandDetailCountVo, CountVo.class);
        	}
            result = new LoadBrandRankDetailAsyncTaskResult(brandRankDetailList, brandRankDetailCountList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading brand rank detail.", e);
            result = new LoadBrandRankDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading brand rank detail.", e);
            result = new LoadBrandRankDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading brand rank detail.", e);
            result = new LoadBrandRankDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
