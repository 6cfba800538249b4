/*
 * Deletes one sales order in the background and reports the outcome as an AsyncTaskResult. The
 * order goes to OrderDao or to TemporaryOrderDao, depending on a flag supplied at construction.
 * deleteOrder makes that one delete call. It maps failures to statuses, including
 * OnhandNumException, which only this delete task handles.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除销售单任务.
 */
public final class DeleteOrderAsyncTask extends BaseAsyncTask {

    private String orderId;
    /**
     * The initializer is always overwritten by the constructor, so passing null leaves this field
     * null.
     */
    private Boolean temporary = false;
    
    /**
     * 
     * @param context 上下文.
     * @param orderId 销售订单id.
     * @param temporary 是否为临时销售单.
     */
    public DeleteOrderAsyncTask(Context context, String orderId, Boolean temporary) {
        super(context);
        this.orderId = orderId;
        this.temporary = temporary;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return deleteOrder((Void[]) params);
    }

    protected AsyncTaskResult deleteOrder(Void... params) {
        OrderDao orderDao = getDao(OrderDao.class);
        // Both DAOs are obtained before the branch; the flag checked below decides which one
        // receives the delete.
        TemporaryOrderDao temporaryOrderDao = getDao(TemporaryOrderDao.class);
        AsyncTaskResult taskResult;
        try {
            // Example: temporary=true routes the delete to TemporaryOrderDao, and false routes it
            // to OrderDao. A null flag throws NullPointerException while unboxing; because that
            // happens inside the try, it ends in the generic error handler without any DAO being
            // called.
            if(!temporary){
                orderDao.delete(orderId);
            }else{
                temporaryOrderDao.delete(orderId);
            }
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting order.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting order.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting order.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when deleting order.", e);
            // An on-hand quantity failure gets its own status, and the exception's message is kept
            // alongside it.
            taskResult = AsyncTaskResult.errorOnhandNum();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting order.", e);
            // Also catches the NullPointerException from a null temporary flag, as noted above.
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
