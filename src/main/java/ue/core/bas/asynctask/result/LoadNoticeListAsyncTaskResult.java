/*
 * Holds the Notice list from a load under return code 0; the int constructor records only the code
 * and leaves getNotices returning null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取公告列表
 */
public final class LoadNoticeListAsyncTaskResult extends AsyncTaskResult {

    private List<Notice> notices;

    public LoadNoticeListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadNoticeListAsyncTaskResult(List<Notice> notices) {
        super(0);

        this.notices = notices;
    }

    public List<Notice> getNotices() {
        return notices;
    }
}
