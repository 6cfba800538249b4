/*
 * Carries one Setting under return code 0, or only a result code when built from an int, leaving
 * getSetting to return null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取设置详细信息
 */
public final class LoadSettingDetailAsyncTaskResult extends AsyncTaskResult {
    private Setting setting;

    public LoadSettingDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public LoadSettingDetailAsyncTaskResult(Setting setting) {
        super(0);

        this.setting = setting;
    }

    public Setting getSetting() {
        return setting;
    }
}
