/*
 * Carries the outcome of the version check: a status code plus, for the two update statuses, the
 * App parsed from the server reply.
 */
package ue.core.sys.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.sys.entity.App;

public final class CheckAppVersionAsyncTaskResult extends AsyncTaskResult {
    /** 不需要强制更新。 */
    public static final int UNMANDATORY_UPDATE = 100;

    /** 需要强制更新。 */
    public static final int MANDATORY_UPDATE = 101;

    /**
     * Stays null when the status-only constructor is used, as for status 0 and for every error
     * status.
     */
    private App app;

    public CheckAppVersionAsyncTaskResult(int status) {
        super(status);
    }

    public CheckAppVersionAsyncTaskResult(int status, App app) {
        super(status);
        this.app = app;
    }

    public App getApp() {
        return app;
    }
}
