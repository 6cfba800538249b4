/*
 * Loads one page of detail rows for one category of the factory fee report. The constructor stores
 * the category name, builds the filters from the name keyword and the user parameters on top of an
 * empty default list, and fixes the page size. In the background step,
 * FactoryFeeReportDao.findDetailPage returns rows already typed as FeeDetailReportVo, and these
 * are wrapped directly in a result. Exceptions are logged and become status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadFactoryReportDetailAsyncTaskResult;
import ue.core.report.dao.FactoryFeeReportDao;
import ue.core.report.vo.FeeDetailReportVo;

/** 厂商分摊统计详情 */
public final class LoadFactoryReportDetailAsyncTask extends BaseAsyncTask {
    /**
     * The default list is empty, so unlike the summary task no like filter on name is preset. The
     * filters come only from what toFieldFilterArray builds from the arguments.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList();
    
    /**
     * Passed to findDetailPage as its own argument rather than as a FieldFilter.
     */
    private String categoryName;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    
    public LoadFactoryReportDetailAsyncTask(Context context, int pageSize, String name, String categoryName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // 设置本 async task 的处理参数
        this.categoryName = categoryName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }
    
    protected LoadFactoryReportDetailAsyncTaskResult loadFactoryReportDetail(Void... params) {
        FactoryFeeReportDao factoryFeeDao = getDao(FactoryFeeReportDao.class);
        try {
            // No JSON parsing step is needed, because the DAO returns the typed list itself.
            List<FeeDetailReportVo> list =  factoryFeeDao.findDetailPage(categoryName, fieldFilters, fieldOrders, pageable);
            return new LoadFactoryReportDetailAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading factory fee detail report.", e);
            return new LoadFactoryReportDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading factory fee detail report.", e);
            return new LoadFactoryReportDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading factory fee detail report.", e);
            return new LoadFactoryReportDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the background parameters to loadFactoryReportDetail.
        return this.loadFactoryReportDetail((Void[])params);
    }
}
