/*
 * Checks on the background thread whether the given app version is current, by calling
 * AppDao.checkVersion and turning the returned Message status into a
 * CheckAppVersionAsyncTaskResult. Status 0 gives a result with status 0. Statuses 141 and 140
 * parse the message content into an App and wrap it with MANDATORY_UPDATE or UNMANDATORY_UPDATE.
 * Each failure is logged and mapped to a numeric status chosen by the exception type.
 */
package ue.core.sys.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.sys.asynctask.result.CheckAppVersionAsyncTaskResult;
import ue.core.sys.dao.AppDao;
import ue.core.sys.entity.App;

public class CheckAppVersionAsyncTask extends BaseAsyncTask {
    private String version;

    public CheckAppVersionAsyncTask(Context context, String version) {
        super(context);
        this.version = version;
    }

    protected CheckAppVersionAsyncTaskResult doInBackground(Void... params) {
        CheckAppVersionAsyncTaskResult result = null;
        AppDao dao = getDao(AppDao.class);
        try {
            Message message = dao.checkVersion(version);

            if (message.getStatus() == 0) {
                // 最新版本
                result = new CheckAppVersionAsyncTaskResult(0);
            } else {
                // Status 1, or any non-zero status that arrives without content, ends the task
                // early with a null result rather than a result object.
                if (message.getStatus() == 1 || message.getContent() == null) {
                    return result;
                }

                App app = JSONUtils.parseObject(message.getContent(), App.class);
                // A non-zero status other than 1, 140 or 141 also leaves result null even though
                // the content was parsed; for example status 142 with content returns null.
                if (message.getStatus() == 141) {
                    // 需要强制更新
                    result = new CheckAppVersionAsyncTaskResult(CheckAppVersionAsyncTaskResult.MANDATORY_UPDATE, app);
                } else if (message.getStatus() == 140) {
                    // 不需要强制更新
                    result = new CheckAppVersionAsyncTaskResult(CheckAppVersionAsyncTaskResult.UNMANDATORY_UPDATE, app);
                }
            }
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when checking appVersion.", ex);
            result = new CheckAppVersionAsyncTaskResult(2);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when checking appVersion.", ex);
            // Network failures take their status from the inherited toErrorStatus, so the value
            // can vary with the exception.
            result = new CheckAppVersionAsyncTaskResult(toErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when checking appVersion.", ex);
            result = new CheckAppVersionAsyncTaskResult(1);
        }

        return result;
    }

    // Untyped AsyncTask entry point; delegates to the typed variant.
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(new Void[0]);
    }
}
