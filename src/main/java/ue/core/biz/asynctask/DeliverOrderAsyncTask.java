/*
 * Delivers (ships) one order by id in the background through OrderDao.deliver and reports the
 * outcome as an AsyncTaskResult, with separate statuses for database, network, stale-data,
 * referenced-data and on-hand quantity failures.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 送货（发货）订单异步任务。
 */
public final class DeliverOrderAsyncTask extends BaseAsyncTask {

    /**
     * The order id is fixed at construction; the task keeps no other state.
     */
    private String orderId;

    public DeliverOrderAsyncTask(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    protected AsyncTaskResult deliver(Void... params) {
        OrderDao dao = getDao(OrderDao.class);
        AsyncTaskResult taskResult;
        try {
            // This is one DAO call, and a normal return is the only way to reach success.
            dao.deliver(orderId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when delivering order.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when delivering order.", e);
            // The status for network failures comes from toErrorStatus in the base class.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when delivering order.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (DeleteReferencedDataException e) {
            LogUtils.e("Encountered a delete referenced data error when delivering order.", e);
            taskResult = AsyncTaskResult.errorDeleteReferencedData();
            // Referenced-data failures keep the exception message along with their own status.
            taskResult.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when delivering order.", e);
            taskResult = AsyncTaskResult.errorOnhandNum();
            // An on-hand quantity failure also carries its message, so the receiver can tell why
            // delivery was refused.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // Remaining exceptions become a generic error; the catch order puts the specific types
            // first.
            LogUtils.e("Encountered an unknown error when delivering order.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return deliver((Void[]) params);
    }
}
