/*
 * Loads a goods analysis result in the background for filters and a sort order that the caller
 * supplies. Unlike the paged report tasks, it takes a ready-made FieldFilter array and no page
 * size. GoodsAnalysisDao.find returns a single BrandAnalysisVo. The public report type strings and
 * template filters for start date, end date, goods id and report type are exposed for callers
 * building that array. Errors are logged and mapped to status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.dao.GoodsAnalysisDao;
import ue.core.report.vo.BrandAnalysisVo;

public final class LoadGoodsAnalysisReportAsyncTask extends BaseAsyncTask {

    /**
     * String values that callers can put into the reportType filter, one for each kind of
     * analysis.
     */
    public static String ReportType_Index = "index";  //指标分析
    public static String ReportType_Efficiency = "efficiency"; //效率分析
    public static String ReportType_Price = "price";  //价格分析
    public static String ReportType_Customer = "customer";  //客户分析
    public static String ReportType_Saleman = "saleman";  //业务员销售分析
    
    /**
     * Shared static FieldFilter instances. FieldFilter has a setValue method, so a value set on
     * one of these by a caller is seen by every other user of the same instance.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
	public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
	public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
	
    /**
     * Both arrays sort on the money field, whatever their names suggest.
     */
    public static final FieldOrder[] totalMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("money")};
    public static final FieldOrder[] totalMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("money")};
    
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    
    /**
     * Stores the arrays as given. The caller supplies every filter, including the report type, and
     * nothing is added here.
     */
    public LoadGoodsAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
    }
    
    protected LoadGoodsAnalysisReportAsyncTaskResult loadGoodsAnalysisReport(Void... params) {
    	GoodsAnalysisDao goodsAnalysisDao = getDao(GoodsAnalysisDao.class);
        try {
        	// One call returns the whole analysis object, with no paging or JSON parsing step.
        	BrandAnalysisVo brandAnalysisVo = goodsAnalysisDao.find(fieldFilters, fieldOrders);
            return new LoadGoodsAnalysisReportAsyncTaskResult(brandAnalysisVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods analysis report.", e);
            return new LoadGoodsAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods analysis report.", e);
            return new LoadGoodsAnalysisReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods analysis report.", e);
            return new LoadGoodsAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the background parameters to loadGoodsAnalysisReport.
        return this.loadGoodsAnalysisReport((Void[])params);
    }
}
