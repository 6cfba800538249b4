/*
 * Loads one setting, identified by its Setting.Code, in the background. The constructor stores the
 * code, and doInBackground forwards to loadDetail. loadDetail calls SettingDao.find with the code
 * and wraps the returned Setting in a result. It produces ERROR_DB on DbException and ERROR on any
 * other exception.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 设置信息载入异步任务。
 */
public final class LoadSettingDetailAsyncTask extends BaseAsyncTask {

    // 设置代码
    private Setting.Code code;

    /**
     * 构造设置信息载入异步任务。
     *
     * @param context 上下文
     * @param code 设置代码
     */
    public LoadSettingDetailAsyncTask(Context context, Setting.Code code) {
        super(context);
        this.code = code;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other type throws
        // ClassCastException before the try block.
        return loadDetail((Void[]) params);
    }

    /**
     * 载入设置信息。
     *
     * @param nothings nothings
     * @return 设置信息载入异步任务处理结果
     */
    protected LoadSettingDetailAsyncTaskResult loadDetail(Void... nothings) {
        SettingDao dao = getDao(SettingDao.class);
        LoadSettingDetailAsyncTaskResult result;
        try {
            // A null from find is wrapped without a check, the same as a found setting.
            Setting setting = dao.find(code);
            result = new LoadSettingDetailAsyncTaskResult(setting);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading setting.", e);
            result = new LoadSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading setting.", e);
            result = new LoadSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
