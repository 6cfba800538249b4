/*
 * Loads the purchase rate list and its count for a search keyword, in the background. loadList
 * sends the keyword to PurchaseRateDao.findPage and reads two entries of the returned map: the
 * rows as a JSON array under "rsPurchaseRate" and a single CountVo object under "count". Both go
 * into one result, and any failure yields a result holding only an error status.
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
import ue.core.report.asynctask.result.LoadPurchaseRateListAsyncTaskResult;
import ue.core.report.dao.PurchaseRateDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.PurchaseRateVo;

/**
 * 加载采购率列表异步任务
 */
public final class LoadPurchaseRateListAsyncTask extends BaseAsyncTask {
    /**
     * 搜索关键字
     */
    private String keyword;

    /**
     * The keyword reaches the DAO unchanged, including when it is null.
     */
    public LoadPurchaseRateListAsyncTask(Context androidContext, String keyword) {
        super(androidContext);
        this.keyword = keyword;
    }

    /**
     * 加载采购率列表
     *
     * @return 结果
     */
    protected LoadPurchaseRateListAsyncTaskResult loadList(Void... params) {
        LoadPurchaseRateListAsyncTaskResult result;
        PurchaseRateDao receiptReportDao = getDao(PurchaseRateDao.class);
        try {
            HashMap<String, Object> wrapper = receiptReportDao.findPage(keyword);
            // Each entry is checked separately, so a missing list or a missing count becomes null
            // in the result without affecting the other.
            List<PurchaseRateVo> resultList = wrapper.get("rsPurchaseRate") != null ? JSONUtils.parseArray(wrapper.get("rsPurchaseRate").toString(), PurchaseRateVo.class) : null;
            CountVo countVo = wrapper.get("count") != null ? JSONUtils.parseObject(wrapper.get("count").toString(), CountVo.class) : null;
            result = new LoadPurchaseRateListAsyncTaskResult(resultList, countVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading Billing Total List.", e);
            result = new LoadPurchaseRateListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading Billing Total List.", e);
            result = new LoadPurchaseRateListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Billing Total List.", e);
            result = new LoadPurchaseRateListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the cast parameters, which loadList ignores.
        return loadList((Void[]) params);
    }
}
