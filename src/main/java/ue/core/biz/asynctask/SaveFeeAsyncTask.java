/*
 * Saves one fee entity through FeeDao.save and returns success or an error status as an
 * AsyncTaskResult. The constructor stores the fee and doInBackground forwards to saveFee.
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

/**
 * 保存费用异步任务。
 */
public final class SaveFeeAsyncTask extends BaseAsyncTask {
    private Fee fee;

    public SaveFeeAsyncTask(Context context, Fee fee) {
        super(context);
        this.fee = fee;
    }

    protected AsyncTaskResult saveFee(Void... params) {
        AsyncTaskResult result;
        FeeDao dao = getDao(FeeDao.class);
        try {
            // The whole Fee object is passed; the DAO decides whether it is inserted or updated.
            dao.save(fee);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving fee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving fee.", e);
            // HTTP failures are mapped by toErrorStatus; unlike PayFeeAsyncTask, this task has no
            // separate dirty-data branch.
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving fee.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveFee((Void[]) params);
    }
}
