/*
 * Runs one synchronization pass in the background, choosing its kind from which constructor filled
 * the fields: a bounded range or id over given tables, a full pass batched by data weight, or a
 * plain pass over a table list. Each pass first reloads the current enterprise user by the
 * principal id and refreshes the principal with it, then calls CoreSynchronizer. Failures are
 * mapped to a result by the exception's direct cause. A cause that is an HTTP exception with the
 * message "Unauthorized" gives an unauthenticated result, any other HTTP cause gives a network
 * error, and everything else gives a generic error.
 */
package ue.core.sync;

import android.content.Context;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;

/**
 * 同步服务后台任务。
 */
public final class SyncAsyncTask extends BaseAsyncTask {
    private String[] tables;
    /**
     * The bounds are boxed so that null means "not set"; only the range constructor assigns them,
     * and the range branch needs both to be non-null.
     */
    private Long lowerBound;
    private Long upperBound;
    private String id;
    private Map<String, String[]> imageFileFields;
    /**
     * Only the boolean constructor sets this; every other constructor leaves it false.
     */
    private boolean fullSync;

    /**
     * 构造函数。这里的同步数据表为历史数据表。
     *
     * @param context    上下文对象。
     * @param lowerBound 同步范围下界。
     * @param upperBound 同步范围上界。
     */
    public SyncAsyncTask(Context context, long lowerBound, long upperBound) {
        super(context);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // Reads the static array as it stands when the task is built, so the task keeps that array
        // reference.
        this.tables = TableFieldConfiguration.HISTORY_DATA_TABLES;
    }

    /**
     * 构造函数。
     *
     * @param context 上下文对象。
     * @param id      同步id。
     * @param tables  表名称。
     */
    public SyncAsyncTask(Context context, String id, String... tables) {
        super(context);
        this.id = id;
        this.tables = tables;
    }

    /**
     * 构造函数。
     *
     * @param context         上下文对象。
     * @param imageFileFields 图片字段列表。
     * @param tables          表名称。
     */
    public SyncAsyncTask(Context context, Map<String, String[]> imageFileFields, String... tables) {
        super(context);
        this.imageFileFields = imageFileFields;
        this.tables = tables;
    }

    /**
     * 构造函数。
     *
     * @param context 上下文对象。
     * @param full    是否全量同步还是增量同步。
     */
    public SyncAsyncTask(Context context, boolean full) {
        super(context);
        this.fullSync = full;

        // With full set to true, tables stays null; the full branch never reads the field, since
        // it fetches tables by weight instead.
        if (!this.fullSync) {
            this.tables = TableFieldConfiguration.FREQUENT_TABLES;
        }
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        try {
            EnterpriseUserDao enterpriseUserDao = this.getDao(EnterpriseUserDao.class);
            EnterpriseUserVo currentUser = enterpriseUserDao.find(PrincipalUtils.getId(context));
            PrincipalUtils.refresh(this.context, currentUser);

            // Range or id wins over fullSync. In practice no constructor sets both, so at most one
            // of these conditions comes from the constructor used.
            if ((lowerBound != null && upperBound != null) || StringUtils.isNotBlank(id)) {
                CoreSynchronizer.sync(context, true, lowerBound, upperBound, id, true, imageFileFields, tables);
            } else if (fullSync) {
                // 按数据重要性分批同步：高重要性逐表同步，中等重要性每两表一批，低重要性一次同步。
                for (String table : TableFieldConfiguration.getTables(TableFieldConfiguration.DataWeight.high)) {
                    CoreSynchronizer.sync(context, true, null, null, null, false, imageFileFields, table);
                }
                // This local array hides the field of the same name; from here on, tables means
                // the medium-weight group.
                String[] tables = TableFieldConfiguration.getTables(TableFieldConfiguration.DataWeight.medium);
                int length = tables.length;

                // Sends medium tables two at a time. With five tables the calls cover indexes
                // (0,1), (2,3) and then (4) alone through the else branch.
                for (int i = 0; i < length; i += 2) {
                    String table1 = tables[i];

                    if (i + 1 < length) {
                        String table2 = tables[i + 1];
                        CoreSynchronizer.sync(context, true, null, null, null, false, imageFileFields, table1, table2);
                    } else {
                        CoreSynchronizer.sync(context, true, null, null, null, false, imageFileFields, table1);
                    }
                }

                // Sends all low-weight tables in a single call; an empty array is passed if none
                // are registered.
                CoreSynchronizer.sync(context, true, null, null, null, false, imageFileFields, TableFieldConfiguration.getTables(TableFieldConfiguration.DataWeight.low));
            } else {
                // The default path, reached with frequent tables from the boolean constructor or
                // with the given tables when no id is set; unlike the full path, the sixth
                // argument here is true.
                CoreSynchronizer.sync(context, true, null, null, null, true, imageFileFields, tables);
            }

            return AsyncTaskResult.success();
        } catch (Exception e) {
            // Only the immediate cause is checked, so a network failure wrapped more than once, or
            // an exception with no cause, ends in the generic error.
            Throwable cause = e.getCause();

            // HTTP exceptions from two libraries are both treated as network failures.
            if (cause != null && (cause instanceof HttpException || cause instanceof com.lidroid.xutils.exception.HttpException)) {
                // The message must equal "Unauthorized" exactly; any other wording, including a
                // different case, is reported as a network error.
                if (StringUtils.isNotBlank(cause.getMessage()) && cause.getMessage().equals("Unauthorized")) {
                    LogUtils.e("Unauthorized!!!.", e);

                    return AsyncTaskResult.errorUnauthenticatedApi();
                } else {
                    LogUtils.e("Encountered a network error when synchronizing.", e);

                    return AsyncTaskResult.errorNetwork();
                }
            } else {
                LogUtils.e("Encountered an unknown error when synchronizing.", e);

                return AsyncTaskResult.error();
            }
        }
    }
}
