/*
 * Saves a stock check document and its detail lines through CheckStockDao.save and reports success
 * or an error status as an AsyncTaskResult. The constructor keeps both inputs and doInBackground
 * forwards to saveCheckStock.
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
import ue.core.exception.DbException;

/**
 * 保存盘点单异步任务。
 */
public final class SaveCheckStockAsyncTask extends BaseAsyncTask {
    private CheckStock checkStock;
    /**
     * Accepts a list of any CheckStockDtl subtype; the task passes it to the DAO without reading
     * it.
     */
    private List<? extends CheckStockDtl> details;

    public SaveCheckStockAsyncTask(Context context, CheckStock checkStock, List<? extends CheckStockDtl> details) {
        super(context);
        this.checkStock = checkStock;
        this.details = details;
    }

    protected AsyncTaskResult saveCheckStock(Void... params) {
        AsyncTaskResult result;
        CheckStockDao dao = getDao(CheckStockDao.class);
        try {
            dao.save(checkStock, details);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving checkStock.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving checkStock.", e);
            // HTTP failures go through toErrorStatus; database failures get ERROR_DB and anything
            // else the generic error, with no message attached in any branch.
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving checkStock.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveCheckStock((Void[]) params);
    }
}
