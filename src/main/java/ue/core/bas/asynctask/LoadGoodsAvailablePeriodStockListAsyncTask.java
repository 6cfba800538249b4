/*
 * Loads one page of goods available quantities per batch for one warehouse, filtered and sorted,
 * through GoodsStockDao in the background. The constructor merges a keyword and filter parameters
 * with defaultFieldFilters into one FieldFilter array. Those defaults are likes on code, name,
 * three barcodes, spec and pinyin acronym, all qualified by "lr". The public static FieldOrder
 * arrays are the ready-made sort choices a caller can pass: quantity or batch date, ascending or
 * descending. doInBackground delegates to loadAvailablePeriodStockList, which maps database, HTTP
 * and other failures to error statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsAvailablePeriodStockListAsyncTaskResult;
import ue.core.bas.dao.GoodsStockDao;
import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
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
 * 物品可用数量+批次汇总列表异步加载
 *
 */
public final class LoadGoodsAvailablePeriodStockListAsyncTask extends BaseAsyncTask {
	/** 数量从低到高 */
	public static final FieldOrder[] qtyAscOrders = new FieldOrder[] {
		FieldOrder.asc("qty", "lr")
	};
	/** 数量从高到低 */
	public static final FieldOrder[] qtyDescOrders = new FieldOrder[] {
		FieldOrder.desc("qty", "lr")
	};
	/** 批次从低到高 */
	public static final FieldOrder[] availableDateAscOrders = new FieldOrder[] {
		FieldOrder.asc("availablePeriodDate", "lr")
	};
	/** 批次从高到低 */
	public static final FieldOrder[] availableDateDescOrders = new FieldOrder[] {
		FieldOrder.desc("availablePeriodDate", "lr")
	};
	/** 标准物品默认的字段过滤，用于字段过滤参数 */
	private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(
		FieldFilter.like("code", null, "lr"),
		FieldFilter.like("name", null, "lr"),
		FieldFilter.like("barcode", null, "lr"),
		FieldFilter.like("lu_barcode", null, "lr"),
		FieldFilter.like("mid_barcode", null, "lr"),
		FieldFilter.like("spec", null, "lr"),
		FieldFilter.like("pinyin_acronym", null, "lr")
	);
    
    // 构造方法使用的参数
    /** 字段过滤 */
    private FieldFilter[] fieldFilters;
    /** 字段排序 */
    private FieldOrder[] orders;
    /** 分页信息 */
    private Pageable pageable;
    /** 仓库编号 */
    private String warehouse;
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param page 页码
     * @param keyword 关键字 
     * @param warehouse 仓库编号
     * @param parameters 字段过滤参数项数组
     * @param orders 字段排序
     */
    public LoadGoodsAvailablePeriodStockListAsyncTask(
    		Context context,
    		int page,
    		String keyword,
    		String warehouse,
    		FieldFilterParameter[] parameters,
    		FieldOrder[] orders) {
        // Every query input is fixed here, once. Keyword and parameters go through
        // TypeUtils.toFieldFilterArray together with defaultFieldFilters, and the page number is
        // wrapped in a new Pageable. The orders array and warehouse are stored as given, without
        // copying or null checks. Running the same instance again repeats the same page query.
        super(context);
        // 1.生成字段过滤参数数组
        this.fieldFilters = TypeUtils.toFieldFilterArray(
        		defaultFieldFilters, keyword, parameters
        );
        // 2.设置字段排序
        this.orders = orders;
        // 3.设置分页信息
        pageable = new Pageable(page);
        // 4.设置仓库编号
        this.warehouse = warehouse;
    }
    
	/**
	 * The cast throws ClassCastException for any array that is not a Void[], and does so outside
	 * the try block below.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadAvailablePeriodStockList((Void[]) params);
	}
    /**
     * 可用数量+批次汇总列表加载函数
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadGoodsAvailablePeriodStockListAsyncTaskResult loadAvailablePeriodStockList(Void... params) {
    	// Holds whichever of the success or error results the branches below build.
    	LoadGoodsAvailablePeriodStockListAsyncTaskResult result;
        // 1.声明
    	GoodsStockDao dao = getDao(GoodsStockDao.class);
        // Warehouse, filters, orders and paging go to the DAO in one call. For example, page 2
        // sorted by qtyDescOrders fetches the second page ordered by quantity, highest first.
        // Because the call can throw HttpException, that case is caught separately and turned into
        // a status by toErrorStatus. Database errors give ERROR_DB, and everything else gives
        // ERROR.
        try {
            // 2.根据条件查找可用数量+批次汇总列表项
        	List<GoodsAvailablePeriodStockVo> vos = dao.
        		findAvailablePeriodStockPage(warehouse, fieldFilters, orders, pageable);
            // 3.设为成功结果
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(vos);
        } catch (DbException e) {
            // *数据库异常
        	LogUtils.e("Encountered a db error when loading goodsAvailablePeriodStockVos.", e);
            // *设为数据库异常结果
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // *网络异常
            LogUtils.e("Encountered a network error when loading goodsAvailablePeriodStockVos.", e);
            // *设为网络异常结果
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            // *其它未知异常
        	LogUtils.e("Encountered an unknown error when loading goodsAvailablePeriodStockVos.", e);
            // *设为未知异常结果
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Non-null on every path.
        return result;
    }
}
