/*
 * Loads a page of notices of one type, system or enterprise, through NoticeDao and returns them,
 * or an error status, in a LoadNoticeListAsyncTaskResult. One constructor is fixed to the latest
 * enterprise notices with no filters. The other takes the page, type, search text, parameters and
 * order from the caller. loadNoticeList picks the DAO method from the stored type and passes the
 * filters, orders and page unchanged.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.dao.NoticeDao;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载公告列表异步任务.
 */
public final class LoadNoticeListAsyncTask extends BaseAsyncTask {

    //系统消息
    public static String NOTICE_TYPE_SYSTEM = "system";
    //企业公告
    public static String NOTICE_TYPE_ENTERPRISE = "enterprise";

    // 公告日期正序排列
    public static final FieldOrder[] noticeDateAscOrders = {FieldOrder.asc("notice_date")};
    // 公告日期倒序排列
    public static final FieldOrder[] noticeDateDescOrders = {FieldOrder.desc("notice_date")};

    /**
     * Matched against this class's own NOTICE_TYPE constants, which are separate fields from those
     * in LoadNoticeDetailAsyncTask.
     */
    private String noticeType;

    private FieldOrder[] orders;

    private Pageable pageable;


    // 过滤关键字Filter
    private static final List<FieldFilter> noticeFilters = Arrays.asList(
            FieldFilter.like("title", null),
            FieldFilter.like("content", null));

    /**
     * Stays null with the context-only constructor, so findEnterprisePage then receives null
     * filters.
     */
    private FieldFilter[] fieldFilters;


    /**
     * 加载最新3条企业公告异步任务
     */
    public LoadNoticeListAsyncTask(Context context) {

        super(context);
        // The newest-first order on notice_date together with Pageable(0, 3) gives the three
        // latest notices named in the Javadoc; the type is fixed to enterprise.
        this.orders = noticeDateDescOrders;
        this.pageable = new Pageable(0, 3);
        this.noticeType = NOTICE_TYPE_ENTERPRISE;

    }


    /**
     * 加载公告列表异步任务
     */
    public LoadNoticeListAsyncTask(Context context, int pageSize, String noticeType, String searchCriteria,
                                   FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);

        // The search text is matched against title and content through the noticeFilters
        // templates, which carry no table alias.
        this.fieldFilters = TypeUtils.toFieldFilterArray(noticeFilters, searchCriteria, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.noticeType = noticeType;

    }

    @SuppressWarnings("WeakerAccess")
    protected LoadNoticeListAsyncTaskResult loadNoticeList(Void... params) {
        NoticeDao noticeDao = getDao(NoticeDao.class);
        LoadNoticeListAsyncTaskResult result;
        try {
            List<Notice> noticeList = new ArrayList<>();
            // An unknown or null type skips both DAO calls and returns the empty ArrayList created
            // above, not null and not an error. The detail task instead returns a null notice in
            // that case.
            if (NOTICE_TYPE_SYSTEM.equals(noticeType)) {
                noticeList = noticeDao.findPage(fieldFilters, orders, pageable);
            } else if (NOTICE_TYPE_ENTERPRISE.equals(noticeType)) {
                noticeList = noticeDao.findEnterprisePage(fieldFilters, orders, pageable);
            }
            result = new LoadNoticeListAsyncTaskResult(noticeList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading notices.", e);
            // Database errors give ERROR_DB, network errors a status from toErrorStatus, and
            // anything else ERROR.
            result = new LoadNoticeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading notices.", e);
            result = new LoadNoticeListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading notices.", e);
            result = new LoadNoticeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are cast to Void[] and ignored.
        return loadNoticeList((Void[]) objects);
    }

}
