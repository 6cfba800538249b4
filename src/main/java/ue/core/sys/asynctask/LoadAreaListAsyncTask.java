/*
 * Loads the areas under a parent code on the background thread through AreaDao.findList and wraps
 * the list, or an error status, in a LoadAreaListAsyncTaskResult. On success the list constructor
 * sets status 0. A DbException maps to ERROR_DB, an HttpException to toErrorStatus and any other
 * exception to ERROR, each after logging.
 */
package ue.core.sys.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.sys.asynctask.result.LoadAreaListAsyncTaskResult;
import ue.core.sys.dao.AreaDao;
import ue.core.sys.entity.Area;

/**
 * 查询区域列表。
 */
public final class LoadAreaListAsyncTask extends BaseAsyncTask {
    /**
     * Sent as the parentcode query parameter; when null, the request carries no such parameter.
     */
    private String parentcode;

    public LoadAreaListAsyncTask(Context context, String parentcode) {
        super(context);
        this.parentcode = parentcode;
    }

    protected LoadAreaListAsyncTaskResult doInBackground(Void... params) {
        LoadAreaListAsyncTaskResult result = null;
        AreaDao dao = getDao(AreaDao.class);
        try {
            List<Area> areas = dao.findList(parentcode);
            result = new LoadAreaListAsyncTaskResult(areas);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading area.", ex);
            result = new LoadAreaListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading area.", ex);
            result = new LoadAreaListAsyncTaskResult(toErrorStatus(ex));
        } catch (Exception ex) {
            // As the last branch, this catches whatever the two specific branches miss, including
            // runtime failures in the request or the JSON parsing.
            LogUtils.e("Encountered an unknown error when loading area.", ex);
            result = new LoadAreaListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    // Untyped AsyncTask entry point; delegates to the typed variant.
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(new Void[0]);
    }

}
