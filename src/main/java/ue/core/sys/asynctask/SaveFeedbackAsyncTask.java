/*
 * Submits one Feedback on the background thread through FeedbackDao.save and reports only a
 * status, since nothing comes back. Success maps to AsyncTaskResult.success(), a DbException to
 * errorDb(), an HttpException to toErrorStatus and anything else to error().
 */
package ue.core.sys.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.sys.dao.FeedbackDao;
import ue.core.sys.entity.Feedback;

/**
 * 添加反馈信息。
 */
public final class SaveFeedbackAsyncTask extends BaseAsyncTask {
    private Feedback feedback;

    public SaveFeedbackAsyncTask(Context context, Feedback feedback) {
        super(context);
        this.feedback = feedback;
    }

    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result = null;
        FeedbackDao dao = getDao(FeedbackDao.class);
        try {
            // save changes the passed Feedback in place, setting its user id and passing each text
            // field through toNullIfEmpty before posting, so the caller's object is altered. A
            // null feedback fails in checkNotNull and ends in one of the catch branches.
            dao.save(feedback);
            result = AsyncTaskResult.success();
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when saving supplier.", ex);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when saving supplier.", ex);
            result = new AsyncTaskResult(toErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when saving supplier.", ex);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    // Untyped AsyncTask entry point; delegates to the typed variant.
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(new Void[0]);
    }

}
