/*
 * Loads the tree path for an area code on the background thread through AreaDao.findTreePath and
 * wraps the list, or an error status, in a LoadAreaTreePathAsyncTaskResult. On success the list
 * constructor sets status 0. A DbException maps to ERROR_DB, an HttpException to toErrorStatus and
 * any other exception to ERROR, each after logging.
 */
package ue.core.sys.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.sys.asynctask.result.LoadAreaTreePathAsyncTaskResult;
import ue.core.sys.dao.AreaDao;
import ue.core.sys.entity.Area;

/**
 * 查询区域树形查找结果。
 */
public final class LoadAreaTreePathAsyncTask extends BaseAsyncTask {
    /**
     * Sent as the code query parameter of the tree_path request; when null, no parameter is sent.
     */
    private String code;

    public LoadAreaTreePathAsyncTask(Context context, String code) {
        super(context);
        this.code = code;
    }

    protected LoadAreaTreePathAsyncTaskResult doInBackground(Void... params) {
        LoadAreaTreePathAsyncTaskResult result = null;
        AreaDao dao = getDao(AreaDao.class);
        try {
            List<Area> areas = dao.findTreePath(code);
            // Whatever list findTreePath returns, empty or not, becomes a success result with
            // status 0.
            result = new LoadAreaTreePathAsyncTaskResult(areas);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading areaTreePath.", ex);
            result = new LoadAreaTreePathAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading areaTreePath.", ex);
            result = new LoadAreaTreePathAsyncTaskResult(toErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading areaTreePath.", ex);
            result = new LoadAreaTreePathAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    // Untyped AsyncTask entry point; delegates to the typed variant.
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(new Void[0]);
    }

}
