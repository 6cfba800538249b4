/*
 * Fetches one receipt in the background by its id and a return flag, and wraps the ReceiptVo or an
 * error status in a LoadReceiptDetailAsyncTaskResult. The constructor only stores both values.
 * loadReceiptDetail passes them to ReceiptDao.find, flag first and id second. Database, network
 * and other failures are logged and mapped to separate statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceiptDetailAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载收款详情异步任务类。
 *
 */
public final class LoadReceiptDetailAsyncTask extends BaseAsyncTask {

    private String receiptId;// 收款id
    /**
     * This boxed flag is passed straight to the DAO, so a null value reaches find unchanged.
     */
    private Boolean isReturn;

    public LoadReceiptDetailAsyncTask(Context context, String receiptId, Boolean isReturn) {
        super(context);
        this.receiptId = receiptId;
        this.isReturn = isReturn;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadReceiptDetail((Void[]) params);
    }

    protected LoadReceiptDetailAsyncTaskResult loadReceiptDetail(Void... v) {
        ReceiptDao dao = getDao(ReceiptDao.class);

        LoadReceiptDetailAsyncTaskResult r;
        // Catching the specific exceptions before Exception keeps the database and network
        // statuses apart, and the catch-all means the task returns a result instead of throwing.
        try {
            // Whatever find returns, null included, is wrapped as a success result without any
            // check.
            ReceiptVo receiptVo = dao.find(isReturn, receiptId);
            r = new LoadReceiptDetailAsyncTaskResult(receiptVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt.", e);
            r = new LoadReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt.", e);
            r = new LoadReceiptDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt.", e);
            r = new LoadReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
