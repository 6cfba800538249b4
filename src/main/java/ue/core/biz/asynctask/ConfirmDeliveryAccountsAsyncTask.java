/*
 * Confirms a delivery-accounts record in the background by passing the entity, the isConfirm flag
 * and the inner fee ids from the constructor to DeliveryAccountsDao.confirm, then reports success
 * or a categorised failure as an AsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认交货账目异步任务。
 */
public final class ConfirmDeliveryAccountsAsyncTask extends BaseAsyncTask {

    private DeliveryAccounts deliveryAccounts;

    /**
     * Boxed Boolean, so it may be null; it is forwarded unchanged and its meaning is left to the
     * DAO.
     */
    private Boolean isConfirm;

    /**
     * The array reference is stored as given, so the DAO sees whatever the array holds when the
     * task runs.
     */
    private String[] innerFeeIds;

    public ConfirmDeliveryAccountsAsyncTask(Context context, DeliveryAccounts deliveryAccounts, Boolean isConfirm, String[] innerFeeIds) {
        super(context);
        this.deliveryAccounts = deliveryAccounts;
        this.isConfirm = isConfirm;
        this.innerFeeIds = innerFeeIds;
    }

    protected AsyncTaskResult confirm(Void... params) {
        DeliveryAccountsDao dao = getDao(DeliveryAccountsDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.confirm(deliveryAccounts, isConfirm, innerFeeIds);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirming deliveryAccounts.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirming deliveryAccounts.", e);
            // The failure status for network errors comes from toErrorStatus in the base class.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirming deliveryAccounts.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // Catch-all for any remaining Exception; it yields a generic error without copying the
            // exception message.
            LogUtils.e("Encountered an unknown error when confirming deliveryAccounts.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((Void[]) params);
    }
}
