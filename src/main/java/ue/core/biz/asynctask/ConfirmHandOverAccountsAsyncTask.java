/*
 * Confirms one hand-over-accounts statement in the background by passing its id, end date, account
 * rows and inner fee ids to HandOverAccountsDao.confirm in one call, and returns success or the
 * matching error status as an AsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认交接对账单异步任务。
 */
public final class ConfirmHandOverAccountsAsyncTask extends BaseAsyncTask {

    private String handOverAccountsId;

    /**
     * Boxed Long that is passed straight through; null is not rejected here.
     */
    private Long endDate;

    /**
     * Each row is a string-to-string map; the list is stored and forwarded by reference.
     */
    private List<Map<String, String>> accountList;

    private String[] innerFeeIds;

    public ConfirmHandOverAccountsAsyncTask(Context context, String handOverAccountsId, Long endDate, List<Map<String, String>> accountList, String[] innerFeeIds) {
        super(context);
        this.handOverAccountsId = handOverAccountsId;
        this.endDate = endDate;
        this.accountList = accountList;
        this.innerFeeIds = innerFeeIds;
    }

    protected AsyncTaskResult confirm(Void... params) {
        HandOverAccountsDao dao = getDao(HandOverAccountsDao.class);
        AsyncTaskResult taskResult;
        try {
            // A single DAO call takes all four inputs, and whatever it throws is sorted by the
            // catch blocks below in order: database, network, stale data, then anything else.
            dao.confirm(handOverAccountsId, endDate, accountList, innerFeeIds);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirming handOverAccounts.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirming handOverAccounts.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirming handOverAccounts.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Copies the exception message onto the stale-data result for the receiver.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirming handOverAccounts.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((Void[]) params);
    }
}
