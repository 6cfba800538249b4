/*
 * Print callback that, whatever the print outcome, dismisses the activity's loading indicator and
 * closes the activity.
 */
package ue.ykx.other.move;

import ue.ykx.util.PrintManager;

/**
 * 回调
 */
class EditMoveOrderActivityPrintCallback implements PrintManager.PrintCallback{

    final EditMoveOrderActivity activity;

    EditMoveOrderActivityPrintCallback(EditMoveOrderActivity activity) {

        this.activity = activity;
    }

    @Override
    public void callback(boolean isSuccess) {
        activity.dismissLoading();
        activity.finish();
    }
}
