/*
 * Fetches the list of receipt type strings in the background, selected by the stored isReturn
 * flag. The constructor keeps only the flag. loadReceiptTypeList hands it to
 * ReceiptDao.findTypeList and wraps the strings, or an error status, in a
 * LoadReceiptTypeListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceiptTypeListAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载收款类型列表异步任务类。
 */
public final class LoadReceiptTypeListAsyncTask extends BaseAsyncTask {
    /**
     * This flag is the only state of the task, and a null value is forwarded to findTypeList
     * unchanged.
     */
    private Boolean isReturn;


    public LoadReceiptTypeListAsyncTask(Context context, Boolean isReturn) {
        super(context);
        this.isReturn = isReturn;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadReceiptTypeList((Void[]) params);
    }

    protected LoadReceiptTypeListAsyncTaskResult loadReceiptTypeList(Void... v) {
        ReceiptDao dao = getDao(ReceiptDao.class);

        LoadReceiptTypeListAsyncTaskResult r;
        // DbException and HttpException are caught before the catch-all, so each keeps its own
        // status, and an unexpected exception still returns a result with ERROR.
        try {
            List<String> receiptTypeList = dao.findTypeList(isReturn);
            // The returned list is wrapped as success as it is, whether or not it is empty.
            r = new LoadReceiptTypeListAsyncTaskResult(receiptTypeList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt type.", e);
            r = new LoadReceiptTypeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt type.", e);
            // A network failure gets its status from toErrorStatus instead of the fixed ERROR_DB
            // or ERROR codes.
            r = new LoadReceiptTypeListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt type.", e);
            r = new LoadReceiptTypeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
