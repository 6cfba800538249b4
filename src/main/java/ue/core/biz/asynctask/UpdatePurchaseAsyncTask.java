/*
 * Saves changes to a purchase order and its detail lines through PurchaseDao and reports the
 * outcome as an AsyncTaskResult rather than a thrown exception. doInBackground forwards to
 * doUpdate, which fetches the DAO, calls update once and maps each caught exception kind to its
 * own result, logging every failure.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改采购单异步任务
 */
public final class UpdatePurchaseAsyncTask extends BaseAsyncTask {
    /**
     * Held by reference from construction until doUpdate runs, so edits the caller makes before
     * then are what gets saved.
     */
    private Purchase purchase;
    private List<? extends PurchaseDtl> purchaseDtls;

    public UpdatePurchaseAsyncTask(Context context, Purchase purchase, List<? extends PurchaseDtl> purchaseDtls) {
        super(context);
        this.purchase = purchase;
        this.purchaseDtls = purchaseDtls;
    }

    protected AsyncTaskResult doUpdate(Void... params) {
        PurchaseDao purchaseDao = getDao(PurchaseDao.class);
        AsyncTaskResult result;
        try {
            // Only the already-exists and dirty-data branches copy the exception message into the
            // result; database, network and unknown errors carry none.
            purchaseDao.update(purchase, purchaseDtls);
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when updating purchase.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating purchase.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating purchase.", e);
            // The status for network failures comes from the inherited toErrorStatus, so it
            // depends on the HttpException rather than on a fixed factory.
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating purchase.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating purchase.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doUpdate((Void[]) params);
    }
}
