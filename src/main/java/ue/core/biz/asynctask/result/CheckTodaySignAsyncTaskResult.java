/*
 * Holds the today-sign-in check's string code, or only an error type when the check failed; FLASE
 * holds the code for not signed in.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 检查今日签到异步操作结果
 */
public final class CheckTodaySignAsyncTaskResult extends AsyncTaskResult {

    private String checkTodaySign;

    public static final String FLASE = "0";

    /**
     * Fixed at null and never assigned in this class.
     */
    public static final String mapLocationId = null;

    public CheckTodaySignAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public CheckTodaySignAsyncTaskResult(String checkTodaySign) {
        super(0);
        this.checkTodaySign = checkTodaySign;
    }

    /**
     * 0:未签到
     */
    public String getCheckTodaySign() {
        return checkTodaySign;
    }
}
