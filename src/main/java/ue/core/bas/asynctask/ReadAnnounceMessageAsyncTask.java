/*
 * Marks one announcement message as read, by the id given to the constructor, on a background
 * thread. readMessage makes a single AnnounceMessageDao call and returns a plain AsyncTaskResult.
 * That result carries only a status, plus a message in the dirty-data case.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.AnnounceMessageDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 读取一条公告消息。
 */
public class ReadAnnounceMessageAsyncTask extends BaseAsyncTask {

    private String id;

    public ReadAnnounceMessageAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return readMessage(params);
    }

    protected AsyncTaskResult readMessage(Void... params) {
        AnnounceMessageDao dao = getDao(AnnounceMessageDao.class);
        AsyncTaskResult result;
        try {
            // No data comes back from this call; reaching the next line only means the DAO did not
            // throw.
            dao.readMessage(id);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when read message.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when reading message.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when reading message.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when reading message.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
