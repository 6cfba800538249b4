/*
 * Loads settings in the background as the map keyed by Setting.Code that SettingDao.findList
 * returns, wrapped in a LoadSettingListAsyncTaskResult. The constructor only passes the context
 * on, and doInBackground forwards to loadList. DbException maps to ERROR_DB and any other
 * exception to ERROR. The class is not final, so a subclass may override loadList.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 设置列表载入异步任务。
 */
public class LoadSettingListAsyncTask extends BaseAsyncTask {


    public LoadSettingListAsyncTask(Context context) {
        super(context);

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadList((Void[]) params);
    }

    /**
     * 载入设置列表。
     *
     * @param nothings nothings
     * @return 设置列表载入异步任务处理结果
     */
    protected LoadSettingListAsyncTaskResult loadList(Void... nothings) {
        SettingDao dao = getDao(SettingDao.class);
        LoadSettingListAsyncTaskResult result;
        try {
            // The map goes into the result as returned, so lookup by code is left to whoever reads
            // the result.
            Map<Setting.Code, Setting> settingMap = dao.findList();
            result = new LoadSettingListAsyncTaskResult(settingMap);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading settings.", e);
            result = new LoadSettingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading settings.", e);
            result = new LoadSettingListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
