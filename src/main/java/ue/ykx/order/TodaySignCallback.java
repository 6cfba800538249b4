/*
 * Stores the result of a today-sign-in check on its OrderFragment. A status string of "1" sets
 * isTodaySigned and posts message 2 to the fragment's handler; "0" clears it and posts message 3.
 */
package ue.ykx.order;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;

class TodaySignCallback implements AsyncTaskCallback<CheckTodaySignAsyncTaskResult> {
    final OrderFragment fragment;

    TodaySignCallback(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void action(CheckTodaySignAsyncTaskResult result) {
        if (result != null) {
            // Any other string, a null result or a non-success status leaves isTodaySigned
            // unchanged and posts no message.
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    String checkTodaySign = result.getCheckTodaySign();
                    if (StringUtils.equals("1",checkTodaySign)){//已签到
                        fragment.isTodaySigned = true;
                        fragment.handler.sendEmptyMessage(2);
                    } else if (StringUtils.equals("0",checkTodaySign)){//未签到
                        fragment.isTodaySigned = false;
                        fragment.handler.sendEmptyMessage(3);
                    }

                    break;

            }
        }
    }
}
