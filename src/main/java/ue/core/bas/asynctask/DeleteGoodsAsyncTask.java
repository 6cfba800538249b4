/*
 * Deletes one goods record by id in the background through GoodsDao and returns the outcome as an
 * AsyncTaskResult. doInBackground delegates to deleteGoods. Its catches map database, network,
 * dirty-data, referenced-data and sync failures to result kinds, with a generic error for anything
 * else, so the task does not end by throwing.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * <b>功能描述：</b>删除物品时异步任务<br>
 */
public final class DeleteGoodsAsyncTask extends BaseAsyncTask {

    /** 被删除的物品id */
    private String goodsId;

    /**
     * <b>功能描述：</b>构造函数<br>
     */
    public DeleteGoodsAsyncTask(Context context, String goodsId) {
        super(context);
        this.goodsId = goodsId;
    }

    /**
     * <b>功能描述：</b>删除物品<br>
     * 
     * @param params params
     * @return AsyncTaskResult
     */
    protected AsyncTaskResult deleteGoods(Void... params) {
        GoodsDao dao = getDao(GoodsDao.class);
        // result stays null only until one of the branches below assigns it, which every path
        // does.
        AsyncTaskResult result = null;
        try {
            dao.delete(goodsId);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting goods.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting goods.", e);
            // The network case takes its status from toErrorStatus rather than a fixed factory
            // method.
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting goods.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (DeleteReferencedDataException e) {
            LogUtils.e("Encountered a delete referenced error when deleting goods.", e);
            result = AsyncTaskResult.errorDeleteReferencedData();
            result.setMessage(e.getMessage());
        } catch (SyncException e) {
            // Sync failures share the generic error kind with the last catch but, unlike it, keep
            // the exception message.
            LogUtils.e("Encountered an unknown error when deleting goods.", e);
            result = AsyncTaskResult.error();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting goods.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return deleteGoods(params);
    }

}
