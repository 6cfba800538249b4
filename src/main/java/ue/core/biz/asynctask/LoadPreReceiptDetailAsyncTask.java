/*
 * Loads a single pre-receipt account, looked up by id, in the background through
 * PreReceiptDao.find. It wraps the PreReceiptVo, or an error status when the lookup throws, in a
 * LoadPreReceiptDetailAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPreReceiptDetailAsyncTaskResult;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载预收款账户异步任务类。
 *
 */
public final class LoadPreReceiptDetailAsyncTask extends BaseAsyncTask {

    /**
     * 待加载预收款Id。
     */
    private String preReceiptId;

    /**
     * The id is stored unchecked and is read only by the loader.
     */
    public LoadPreReceiptDetailAsyncTask(Context context, String preReceiptId) {
        super(context);
        this.preReceiptId = preReceiptId;
    }

    protected LoadPreReceiptDetailAsyncTaskResult loadPreReceiptDetail(Void... params) {
        LoadPreReceiptDetailAsyncTaskResult result;

        PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            // Whatever find returns, including null, is wrapped as is. Only a thrown exception
            // turns into an error status.
            PreReceiptVo preReceiptVo = dao.find(preReceiptId);

            result = new LoadPreReceiptDetailAsyncTaskResult(preReceiptVo);
        } catch (DbException e) {
            // DbException maps to ERROR_DB, HttpException to toErrorStatus(e), and any other
            // Exception to ERROR.
            LogUtils.e("Encountered a db error when loading preReceipt.", e);
            result = new LoadPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading preReceipt.", e);
            result = new LoadPreReceiptDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading preReceipt.", e);
            result = new LoadPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Passes params on as Void[]; the loader ignores them.
        return loadPreReceiptDetail((Void[]) params);
    }
}
