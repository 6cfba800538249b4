/*
 * Takes the result of a setting-detail load for an OrderFragment and stores whether the setting is
 * on in the fragment's settingEnabled field. It then posts message 0 (on) or 1 (off) to the
 * fragment's handler. Failures go to the shared message helpers.
 */
package ue.ykx.order;

import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;

class SettingDetailCallback implements AsyncTaskCallback<LoadSettingDetailAsyncTaskResult> {
    final OrderFragment fragment;

    SettingDetailCallback(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void action(LoadSettingDetailAsyncTaskResult result) {
        if (result != null) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS://成功，返回LoadSettingDetailAsyncTaskResult对象
                    Setting setting = result.getSetting();
                    if (setting != null) {
                        fragment.settingEnabled = setting.getBooleanValue(Boolean.valueOf(false));
                        if (fragment.settingEnabled) {
                            fragment.handler.sendEmptyMessage(0);
                        } else {
                            fragment.handler.sendEmptyMessage(1);
                        }
                    }
                    break;
                default:
                    AsyncTaskUtils.handleMessage(fragment.baseActivity, result, 6);
                    break;
            }
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(fragment.baseActivity, result, R.string.loading_user_fail));
        }
        // Runs after every outcome, a null result included, so the fragment's loading indicator is
        // always closed.
        fragment.dismissLoading();
    }
}
