/*
 * Holds settings keyed by Setting.Code, so callers look one up by its code rather than scanning a
 * list. The int constructor records only the return code and leaves the map null.
 */
package ue.core.bas.asynctask.result;

import java.util.Map;

import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取设置列表
 */
public class LoadSettingListAsyncTaskResult extends AsyncTaskResult {
    private Map<Setting.Code, Setting> settings;

    public LoadSettingListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadSettingListAsyncTaskResult(Map<Setting.Code, Setting> settings) {
        super(0);

        this.settings = settings;
    }

    public Map<Setting.Code, Setting> getSettings() {
        return settings;
    }
}
