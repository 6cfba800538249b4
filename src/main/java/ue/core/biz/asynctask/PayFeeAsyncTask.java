/*
 * Marks one fee as paid by setting its status through FeeDao and reports the outcome as an
 * AsyncTaskResult. The constructor stores the fee id, doInBackground forwards to payFee, and each
 * failure type becomes its own status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class PayFeeAsyncTask extends BaseAsyncTask {
    private String id;

    public PayFeeAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    protected AsyncTaskResult payFee(Void... params) {
        AsyncTaskResult result;
        FeeDao dao = getDao(FeeDao.class);
        try {
            // Only the status is changed; the fee is found by the stored id.
            dao.updateStatus(this.id,Fee.Status.paid);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when paying fee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when paying fee.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when paying fee.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when paying fee.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return payFee((Void[]) params);
    }
}
