/*
 * Loads a single fee by its id from FeeDao on a background thread. The id is fixed at
 * construction, and doInBackground forwards to loadDetail, which wraps the FeeVo or an error
 * status in a result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadFeeDetailAsyncTaskResult;
import ue.core.biz.dao.FeeDao;
import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载费用的异步任务。
 */
public final class LoadFeeDetailAsyncTask extends BaseAsyncTask {
    /**
     * 费用标识。
     */
    private String feeId;

    /**
     * 创建一个新的费用加载对象。
     *
     * @param context 上下文。
     */
    public LoadFeeDetailAsyncTask(Context context, String feeId) {
        super(context);
        this.feeId = feeId;
    }

    /**
     * 加载费用。
     *
     * @param params 参数。
     *
     * @return 费用加载结果。
     */
    protected LoadFeeDetailAsyncTaskResult loadDetail(Void... params) {
        LoadFeeDetailAsyncTaskResult result;
        FeeDao feeDao = getDao(FeeDao.class);

        try {
            // The id is passed through as given, with no null or empty check in this class.
            FeeVo fee = feeDao.find(feeId);
            result = new LoadFeeDetailAsyncTaskResult(fee);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading fee.", e);
            result = new LoadFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee.", e);
            // toErrorStatus from the base class derives the stored status from the network
            // exception.
            result = new LoadFeeDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee.", e);
            result = new LoadFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    /**
     * 加载费用。
     *
     * @param params 参数。
     *
     * @return 费用加载结果。
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The array must be a Void[] or null at runtime, otherwise the cast throws outside
        // loadDetail.
        return loadDetail((Void[]) params);
    }
}
