/*
 * Loads the detail rows of the purchase rate report for one filter key and value, in the
 * background. The constructor stores the pair. loadDetailList passes it to
 * PurchaseRateDao.findDetailPage and parses the "rsPurchaseRateDetail" JSON array from the
 * returned map into PurchaseRateDetailVo objects. Database, HTTP and any other failures are logged
 * and returned as error-status results rather than thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadPurchaseRateDetailListAsyncTaskResult;
import ue.core.report.dao.PurchaseRateDao;
import ue.core.report.vo.PurchaseRateDetailVo;

public final class LoadPurchaseRateDetailListAsyncTask extends BaseAsyncTask {
    /**
     * Passed together with filterValue to findDetailPage, and neither is checked for null here.
     */
    private String filterKey;

    private String filterValue;

    public LoadPurchaseRateDetailListAsyncTask(Context androidContext, String filterKey, String filterValue) {
        super(androidContext);
        this.filterKey = filterKey;
        this.filterValue = filterValue;
    }

    /**
     * 加载报表详细列表
     *
     * @return 结果
     */
    protected LoadPurchaseRateDetailListAsyncTaskResult loadDetailList(Void... params) {
        LoadPurchaseRateDetailListAsyncTaskResult result;
        PurchaseRateDao dao = getDao(PurchaseRateDao.class);
        try {
            HashMap<String, Object> wrapper = dao.findDetailPage(filterKey, filterValue);
            // A missing entry gives a null list in the result, not an empty one.
            List<PurchaseRateDetailVo> resultList = wrapper.get("rsPurchaseRateDetail") != null ? JSONUtils.parseArray(wrapper.get("rsPurchaseRateDetail").toString(), PurchaseRateDetailVo.class) : null;
            result = new LoadPurchaseRateDetailListAsyncTaskResult(resultList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading Billing Total List.", e);
            result = new LoadPurchaseRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading Billing Total List.", e);
            result = new LoadPurchaseRateDetailListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Billing Total List.", e);
            result = new LoadPurchaseRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast parameters are forwarded but never read.
        return loadDetailList((Void[]) params);
    }
}
