/*
 * Confirms one purchase on a background thread through PurchaseDao and turns the outcome into an
 * AsyncTaskResult. The id is fixed at construction, and doInBackground delegates to
 * confirmPurchase. That method maps each failure type to its own status, and it is the only
 * confirm task here that also handles OnhandNumException.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认采购单.
 *
 */
public final class ConfirmPurchaseAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor and used as the single argument to PurchaseDao.confirm.
     */
    private String purchaseId;
    
    /**
     * 
     * @param context 上下文.
     * @param purchaseId 采购单id.
     */
    public ConfirmPurchaseAsyncTask(Context context, String purchaseId) {
        super(context);
        this.purchaseId = purchaseId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return confirmPurchase((Void[]) params);
    }

    protected AsyncTaskResult confirmPurchase(Void... params) {
        PurchaseDao purchaseDao = getDao(PurchaseDao.class);
        AsyncTaskResult taskResult;
        try {
            // Success is reported only when confirm returns without throwing.
            purchaseDao.confirm(purchaseId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirm purchase.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm purchase.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirm purchase.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when confirm purchase.", e);
            // OnhandNumException gets its own status and keeps the exception's message, just as
            // the dirty-data case does.
            taskResult = AsyncTaskResult.errorOnhandNum();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // Anything not matched above ends here, runtime exceptions included, as a generic
            // error. This clause has to stay last, because Java rejects a catch for a subclass
            // placed after a catch for Exception.
            LogUtils.e("Encountered an unknown error when confirm purchase.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
