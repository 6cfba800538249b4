/*
 * Fetches one in-store pre-receipt record by its code through InnerPreReceiptDao.find on the
 * background thread. The result object holds either the found value or an error status. A DB error
 * gives ERROR_DB, an HTTP error gives a status from toErrorStatus, and any other exception gives
 * ERROR.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerPreReceiptDetailAsyncTaskResult;
import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载到店预收款录入
 */
public final class LoadInnerPreReceiptDetailAsyncTask extends BaseAsyncTask {

    /**
     * Lookup key set once by the constructor and passed to find as given, including when it is
     * null.
     */
    private String code;
    public LoadInnerPreReceiptDetailAsyncTask(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInnerPreReceiptDetail((Void[])params);
    }
    protected LoadInnerPreReceiptDetailAsyncTaskResult loadInnerPreReceiptDetail(Void... params) {

        InnerPreReceiptDao innerPreReceiptDao = getDao(InnerPreReceiptDao.class);

        LoadInnerPreReceiptDetailAsyncTaskResult result;
        try {
            InnerPreReceiptVo innerPreReceiptVo = innerPreReceiptDao.find(code);
            // The found value is wrapped without a null check, so callers must handle whatever
            // find returns for an unknown code.
            result = new LoadInnerPreReceiptDetailAsyncTaskResult(innerPreReceiptVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading innerPreReceipt.", e);
            result = new LoadInnerPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading innerPreReceipt.", e);
            result = new LoadInnerPreReceiptDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading innerPreReceipt.", e);
            result = new LoadInnerPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
