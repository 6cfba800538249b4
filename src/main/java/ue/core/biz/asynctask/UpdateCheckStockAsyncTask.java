/*
 * Saves changes to a stock-check record and its lines through one CheckStockDao.update call, with
 * both passed exactly as the caller gave them. Failures come back as an AsyncTaskResult status
 * instead of an exception, with the kind chosen by the exception type.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.CheckStockDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改盘点单异步任务。
 */
public final class UpdateCheckStockAsyncTask extends BaseAsyncTask {

    private CheckStock checkStock;

    /**
     * Any list of CheckStockDtl or a subclass is accepted and stored by reference, without
     * copying.
     */
    private List<? extends CheckStockDtl> checkStockDtls;

    public UpdateCheckStockAsyncTask(Context context, CheckStock checkStock, List<? extends CheckStockDtl> checkStockDtls) {
        super(context);
        this.checkStock = checkStock;
        this.checkStockDtls = checkStockDtls;
    }

    protected AsyncTaskResult update(Void... params) {
        CheckStockDao dao = getDao(CheckStockDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.update(checkStock, checkStockDtls);
            taskResult = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when updating checkStock.", e);
            taskResult = AsyncTaskResult.errorAlreadyExists();
            taskResult.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating checkStock.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating checkStock.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating checkStock.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating checkStock.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return update((Void[]) params);
    }
}
