/*
 * Loads goods brand names in the background through one of two GoodsDao queries. The byGoods flag
 * picks the query. When byGoods is true, the filters are built on the "g.brand_name" column and
 * findGoodsBrandListByGoods runs. Otherwise they are built on "name" and findGoodsBrandList runs.
 * Database failures give ERROR_DB and any other failure gives ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 物品品牌异步加载
 *
 */
public final class LoadGoodsBrandListAsyncTask extends BaseAsyncTask {
	/** 标准品牌默认的字段过滤，用于字段过滤参数 */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(
        FieldFilter.like("name", null)    
    );
    /** 按物品查找品牌时的字段过滤 */
    private static final List<FieldFilter> brandNameFieldFilters = Arrays.asList(
            FieldFilter.like("g.brand_name", null)    
        );
    /** 是否根据物品多少 */
    private Boolean byGoods = false;
    /** 字段过滤 */
    private FieldFilter[] fieldFilters;
    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public LoadGoodsBrandListAsyncTask(Context context) {
        // With this constructor fieldFilters stays null and byGoods stays false, so loadBrandList
        // calls findGoodsBrandList with a null filter array.
        super(context);
    }

    /**
     * 构造函数
     * 
     * @param findByGoods 是否统计品牌包含的物品种数
     * @param keyword 关键字
     * @param context 上下文
     * @param params 字段过滤参数项数组
     */
    public LoadGoodsBrandListAsyncTask(
    		Context context,
    		String keyword, 
    		boolean findByGoods,
            FieldFilterParameter[] params) {
        super(context);
        // Copied from a primitive boolean, so byGoods is never null when it is unboxed in
        // loadBrandList.
        byGoods = findByGoods;
        // The same keyword and parameters are turned into filters against a different base column,
        // depending on which query will run. The two choices must stay paired with the two DAO
        // calls in loadBrandList.
        if (findByGoods) {
        	// Uses the "g."-qualified brand_name column that findGoodsBrandListByGoods queries.
        	this.fieldFilters = TypeUtils.toFieldFilterArray(brandNameFieldFilters, keyword, params);
		} else {
			// 1.生成字段过滤参数数组
	        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, params);
		}
        
    }
	
	/**
     * 后台任务执行体
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadGoodsBrandListAsyncTaskResult loadBrandList(Void... params) {
    	// Assigned by exactly one of the branches below.
    	LoadGoodsBrandListAsyncTaskResult result;
        // 1.声明
        GoodsDao dao = getDao(GoodsDao.class);
        // No HttpException catch here; anything that is not a DbException ends up as ERROR.
        try {
            // 2.根据条件获取品牌列表
            List<String> brandList;
            if (byGoods) {
            	// The filters were built on "g.brand_name" in the constructor for this query.
            	brandList = dao.findGoodsBrandListByGoods(fieldFilters);
			} else {
				// The filters here were built on "name", or are null when the context-only
				// constructor was used.
				brandList = dao.findGoodsBrandList(fieldFilters);
			}
            // 3.设为成功结果
            result = new LoadGoodsBrandListAsyncTaskResult(brandList);
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading goods brand.", e);
            // *设为数据库异常结果
            result = new LoadGoodsBrandListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // *其它未知异常
            LogUtils.e("Encountered an unknown error when loading goods brand.", e);
            // *设为未知异常结果
            result = new LoadGoodsBrandListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Non-null on every path.
        return result;
    }

	/**
	 * Delegates to loadBrandList after casting params to Void[]; a wrong array type fails here,
	 * outside the try block.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadBrandList((Void[]) params);
	}
}
