/*
 * Loads one notice by id, choosing the NoticeDao lookup from the notice type, and returns it, or
 * an error status, in a LoadNoticeDetailAsyncTaskResult. The constructor stores the type and the
 * id; loadNoticeDetail reads them when the task runs.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadNoticeDetailAsyncTaskResult;
import ue.core.bas.dao.NoticeDao;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载公告明细异步任务。加载关键字段：noticeId(公告明细id)
 */
public final class LoadNoticeDetailAsyncTask extends BaseAsyncTask {

    //系统消息
    public static String NOTICE_TYPE_SYSTEM = "system";
    //企业公告
    public static String NOTICE_TYPE_ENTERPRISE = "enterprise";


    private String noticeId;

    /**
     * Compared against this class's NOTICE_TYPE_SYSTEM and NOTICE_TYPE_ENTERPRISE, which are
     * separate fields from the like-named ones in LoadNoticeListAsyncTask.
     */
    private String noticeType;

    /**
     * 加载公告明细异步任务。
     *
     * @param noticeId 公告明细id
     */
    public LoadNoticeDetailAsyncTask(Context context, String noticeType, String noticeId) {
        super(context);
        this.noticeType = noticeType;
        this.noticeId = noticeId;
    }

    @SuppressWarnings("WeakerAccess")
    protected LoadNoticeDetailAsyncTaskResult loadNoticeDetail(Void... params) {
        NoticeDao noticeDao = getDao(NoticeDao.class);
        LoadNoticeDetailAsyncTaskResult result;
        try {
            Notice notice = null;
            // equals is called on the constant, so a null noticeType causes no exception. A type
            // matching neither constant skips both lookups and returns a result holding a null
            // notice, not an error status. For example, "system" uses find, "enterprise" uses
            // findEnterprise, and "other" yields null.
            if (NOTICE_TYPE_SYSTEM.equals(noticeType)) {
                notice = noticeDao.find(noticeId);
            } else if (NOTICE_TYPE_ENTERPRISE.equals(noticeType)) {
                notice = noticeDao.findEnterprise(noticeId);
            }
            result = new LoadNoticeDetailAsyncTaskResult(notice);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading notice.", e);
            result = new LoadNoticeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading notice.", e);
            result = new LoadNoticeDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading notice.", e);
            result = new LoadNoticeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are cast to Void[] and ignored.
        return loadNoticeDetail((Void[]) objects);
    }

}
