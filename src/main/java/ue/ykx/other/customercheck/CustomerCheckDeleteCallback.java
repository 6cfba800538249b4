package ue.ykx.other.customercheck;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;

/**
 * 删除验货图回调
 */
class CustomerCheckDeleteCallback implements AsyncTaskCallback {

    final CustomerCheckListActivity activity;

    CustomerCheckDeleteCallback(CustomerCheckListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void action(AsyncTaskResult result) {
        // Status 0 shows the delete-success toast and reloads the list. Any other status is passed
        // to handleMessage. A null result shows the failure message.
        if (result != null) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    ToastUtils.showShort(R.string.delete_success);
                    activity.loadingData(0);
                    break;
                default:
                    AsyncTaskUtils.handleMessage(activity.getContext(), result, 4);
                    break;
            }
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity.getContext(), R.string.toast_delete_fail));
        }
    }

}
