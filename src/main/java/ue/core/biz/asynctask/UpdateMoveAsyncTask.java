/*
 * Updates a stock transfer together with its detail lines in the background, passing both to
 * MoveDao.update in one call. The outcome becomes an AsyncTaskResult, with database, network,
 * dirty-data, on-hand-quantity and other failures each mapped to their own status. The dirty-data
 * and on-hand cases also keep the exception message for the caller. A new failure type needs its
 * catch placed before the final Exception catch, or it would be reported as a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改移库单异步任务。
 */
public final class UpdateMoveAsyncTask extends BaseAsyncTask {

    /**
     * Transfer header, stored by reference and passed to the DAO with the detail list.
     */
    private Move move;

    /**
     * Detail lines of the transfer, handed to the DAO as given; this class does not check them for
     * null or emptiness.
     */
    private List<MoveDtl> moveDtls;

    public UpdateMoveAsyncTask(Context context, Move move, List<MoveDtl> moveDtls) {
        super(context);
        this.move = move;
        this.moveDtls = moveDtls;
    }

    protected AsyncTaskResult update(Void... params) {
        MoveDao dao = getDao(MoveDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.update(move, moveDtls);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating move.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating move.", e);
            // The network status is computed from the exception by toErrorStatus.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating move.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when updating move.", e);
            // A quantity problem reported by the DAO gets its own status, and the message is kept
            // so the caller can show which quantity failed.
            taskResult = AsyncTaskResult.errorOnhandNum();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating move.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Calls update; the params are not used.
        return update((Void[]) params);
    }
}
