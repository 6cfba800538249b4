/*
 * Loads the detail of one settlement record by id in the background. The constructor stores the
 * id, and doInBackground forwards to loadDetail. loadDetail calls SettlementDao.find and wraps the
 * returned Settlement in a LoadSettlementDetailAsyncTaskResult. DbException yields ERROR_DB and
 * any other exception ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadSettlementDetailAsyncTaskResult;
import ue.core.bas.dao.SettlementDao;
import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 公司结算信息明细载入异步任务。
 */
public final class LoadSettlementDetailAsyncTask extends BaseAsyncTask {

    /**
     * Id handed to SettlementDao.find; only the constructor assigns it.
     */
    private String settlementId;

    /**
     * 构造公司结算信息明细载入异步任务。
     *
     * @param context 上下文
     * @param settlementId 结算信息标识
     */
    public LoadSettlementDetailAsyncTask(Context context, String settlementId) {
        super(context);
        this.settlementId = settlementId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other type throws
        // ClassCastException outside the try block.
        return loadDetail((Void[]) params);
    }

    /**
     * 载入公司结算信息明细。
     *
     * @param nothings nothings
     * @return 公司结算信息明细载入异步任务处理结果
     */
    protected LoadSettlementDetailAsyncTaskResult loadDetail(Void... nothings) {
        SettlementDao dao = getDao(SettlementDao.class);
        LoadSettlementDetailAsyncTaskResult result;
        try {
            // No null check: a null from find is wrapped through the data constructor, not turned
            // into an error status.
            Settlement company = dao.find(settlementId);
            result = new LoadSettlementDetailAsyncTaskResult(company);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading settlement.", e);
            result = new LoadSettlementDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading settlement.", e);
            result = new LoadSettlementDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
