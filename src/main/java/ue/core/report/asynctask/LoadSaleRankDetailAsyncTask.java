/*
 * Loads sales ranking detail in the background through SaleRankDao. The constructor builds the
 * filter array from a default name filter, the keyword and the filter parameters.
 * loadSaleRankDetail passes that array, with the dimension, orders and a Pageable, to
 * findDetailPage. It then parses two map entries: the detail rows into SaleDetailVo and the totals
 * into CountVo. Errors are logged and returned as status results.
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
import ue.core.report.asynctask.result.LoadSaleRankDetailAsyncTaskResult;
import ue.core.report.dao.SaleRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleDetailVo;

/**
 * 加载销售排行明细
 */
public final class LoadSaleRankDetailAsyncTask extends BaseAsyncTask {
    
    /**
     * A single like filter on name with no value; the constructor combines it with the keyword.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like("name", null));
    /**
     * A public template for callers. The constructor takes no extra filter array, so filters reach
     * the query only through the keyword and the parameters.
     */
    public static final FieldFilter salemanIdFieldFilter=FieldFilter.eq("salemanId",null);

    private String dimension;
    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;

    public LoadSaleRankDetailAsyncTask(Context context, int pageSize, String keyword, String dimension,
                                 FieldFilterParameter[] fieldFiltersParams, FieldOrder[] fieldOrders) {
        super(context);
        this.dimension = dimension;
        // No extra filters are appended here, unlike the customer and goods list tasks.
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldFiltersParams);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadSaleRankDetailAsyncTaskResult doInBackground(Void... params) {
        return loadSaleRankDetail(params);
    }

    protected LoadSaleRankDetailAsyncTaskResult loadSaleRankDetail(Void ... params) {
        LoadSaleRankDetailAsyncTaskResult loadSaleRankDetailAsyncTaskResult = null;
        SaleRankDao saleRankDao = getDao(SaleRankDao.class);
        try {
            HashMap page = saleRankDao.findDetailPage(dimension, fieldFilters, fieldOrders, pageable);
            List saleRankDetail = null;
            // Each entry is optional; a missing one leaves that list null in the result instead of
            // failing the load.
            if(page.get("rsSaleRankDetail")!=null){
                saleRankDetail=JSONUtils.parseArray( page.get("rsSaleRankDetail").toString(),SaleDetailVo.class);
            }
            List count=null;
            if(page.get("cSaleRankDetail")!=null){
                // The totals are parsed as an array of CountVo, so the result can hold several
                // count rows.
                count=JSONUtils.parseArray( page.get("cSaleRankDetail").toString(),CountVo.class);
            }
            loadSaleRankDetailAsyncTaskResult = new LoadSaleRankDetailAsyncTaskResult(saleRankDetail,count);

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            loadSaleRankDetailAsyncTaskResult =new LoadSaleRankDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // Network failures keep the status that toErrorStatus derives from the exception.
            loadSaleRankDetailAsyncTaskResult =new LoadSaleRankDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            loadSaleRankDetailAsyncTaskResult =new LoadSaleRankDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return loadSaleRankDetailAsyncTaskResult;
    }
}
