/*
 * Loads one enterprise user setting by its code on a background thread and wraps the outcome in a
 * result object. doInBackground casts its untyped params to Void[] and hands off to
 * loadSettingDetail. That method gets a DAO from the base class, looks the setting up, and turns
 * each exception into an error status instead of letting it escape. The code is fixed at
 * construction, so each instance looks up one setting.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 用户设置 详细信息异步加载
 *
 */
public final class LoadEnterpriseUserSettingDetailAsyncTask extends
        BaseAsyncTask {
	/** 用户设置编号 */
	private EnterpriseUserSetting.Code code;
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param code 用户设置编号
     */
    public LoadEnterpriseUserSettingDetailAsyncTask(Context context,
    		EnterpriseUserSetting.Code code) {
        super(context);
        // Stored without any check; loadSettingDetail passes it to the DAO unchanged.
        this.code = code;
    }

    /**
     * 后台任务执行体
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadEnterpriseUserSettingDetailAsyncTaskResult 
    	loadSettingDetail(Void... params) {
    	LoadEnterpriseUserSettingDetailAsyncTaskResult result;
        // 1.声明
        EnterpriseUserSettingDao dao = getDao(EnterpriseUserSettingDao.class);
        // DbException is caught before the general Exception, so a database failure becomes
        // ERROR_DB. Any other exception, runtime ones included, becomes ERROR.
        try {
            // 2.根据编码查找
            EnterpriseUserSetting enterpriseUserSetting = dao.find(code);
            // 3.设为成功结果
            result = new LoadEnterpriseUserSettingDetailAsyncTaskResult(enterpriseUserSetting);
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading enterprise user setting.", e);
            // *设为数据库异常结果
            result = new LoadEnterpriseUserSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // *其它未知异常
            // *设为未知异常结果
            LogUtils.e("Encountered an unknown error when loading enterprise user setting.", e);
            result = new LoadEnterpriseUserSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Never null, because every branch above assigns a result.
        return result;
    }

	/**
	 * The cast throws ClassCastException unless params really is a Void[] or null. That would
	 * happen here, outside loadSettingDetail's try block, so no error result is built for it.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadSettingDetail((Void[]) params);
	}
}
