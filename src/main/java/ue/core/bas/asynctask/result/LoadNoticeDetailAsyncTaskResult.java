/*
 * Returns a single Notice with return code 0, or just a return code with a null notice when built
 * from an int.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取公告详细信息
 */
public final class LoadNoticeDetailAsyncTaskResult extends AsyncTaskResult {

    private Notice notice;

    public LoadNoticeDetailAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadNoticeDetailAsyncTaskResult(Notice notice) {
        super(0);

        this.notice = notice;
    }

    public Notice getNotice() {
        return notice;
    }
}
