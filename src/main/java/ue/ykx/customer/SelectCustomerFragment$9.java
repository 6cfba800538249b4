package ue.ykx.customer;

import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;

/**
 * This turns a setting load into a handler message. Message 0 is sent when the setting's boolean
 * value is true; message 1 when it is false, the status is non-zero or the result is null. A
 * status of 0 with no setting sends nothing.
 */
class SelectCustomerFragment$9 implements AsyncTaskCallback<LoadSettingDetailAsyncTaskResult> {
   final SelectCustomerFragment fragment;

   SelectCustomerFragment$9(SelectCustomerFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void action(LoadSettingDetailAsyncTaskResult result) {
      if (result != null) {
         switch (result.getStatus()) {
            case 0: {
               Setting setting = result.getSetting();
               if (setting != null) {
                  if (setting.getBooleanValue(Boolean.valueOf(false))) {
                     this.fragment.mHandler.sendEmptyMessage(0);
                     break;
                  }
                  this.fragment.mHandler.sendEmptyMessage(1);
               }
               break;
            }
            default: {
               this.fragment.mHandler.sendEmptyMessage(1);
               break;
            }
         }
      } else {
         this.fragment.mHandler.sendEmptyMessage(1);
      }

      // The loading indicator is dismissed in every case.
      this.fragment.dismissLoading();
   }
}
