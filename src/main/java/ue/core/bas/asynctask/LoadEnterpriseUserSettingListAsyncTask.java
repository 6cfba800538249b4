/*
 * Loads every enterprise user setting of one category in the background and returns them keyed by
 * setting code. doInBackground hands off to loadSettingList. That method asks the DAO for the map
 * and folds database and other failures into error statuses on the same result type. The category
 * is an int fixed at construction.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingListAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 本地用户设置 列表异步加载
 */
public final class LoadEnterpriseUserSettingListAsyncTask extends
        BaseAsyncTask {
	/** 设置类别 */
	private int type;
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param type 设置类别
     */
    public LoadEnterpriseUserSettingListAsyncTask(Context context, int type) {
        super(context);
        // The category is passed to dao.findList as is; no range is checked here.
        this.type = type;
    }

    /**
     * 后台任务执行体
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadEnterpriseUserSettingListAsyncTaskResult 
    	loadSettingList(Void... params) {
    	LoadEnterpriseUserSettingListAsyncTaskResult result;
        // 1.声明
        EnterpriseUserSettingDao dao = getDao(EnterpriseUserSettingDao.class);
        // Failures never leave this method. A DbException yields ERROR_DB, and anything else
        // yields ERROR, each after logging.
        try {
            // 2.查找
        	Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> settingMap = dao.findList(type);
            // The map from the DAO is handed to the result directly. On success its contents are
            // what callers see.
            result = new LoadEnterpriseUserSettingListAsyncTaskResult(settingMap);
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading enterprise user settings.", e);
            // *设为数据库异常结果
            result = new LoadEnterpriseUserSettingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // *其它未知异常
        	LogUtils.e("Encountered an unknown error when loading enterprise user settings.", e);
            // *设为未知异常结果
            result = new LoadEnterpriseUserSettingListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

	/**
	 * Casting to Void[] fails with ClassCastException for any other array type, and that happens
	 * before the try block in loadSettingList.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadSettingList((Void[]) params);
	}
}
