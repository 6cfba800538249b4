/*
 * Loads the images for one id through ImageDao.findList and returns them, or an error status, in a
 * LoadImageListAsyncTaskResult. The constructor only stores the flag and the id; loadImageList
 * passes both unchanged to the DAO when the task runs.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.entity.Image;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载图片列表异步任务
 */
public final class LoadImageListAsyncTask extends BaseAsyncTask {


    private String id;
    /**
     * A boxed Boolean, so null can be stored and is handed to findList as is.
     */
    private Boolean inspectionFlag;

    /**
     * 加载图片列表异步任务
     */
    public LoadImageListAsyncTask(Context context, Boolean inspectionFlag, String id) {
        super(context);
        this.id = id;
        this.inspectionFlag = inspectionFlag;
    }

    @SuppressWarnings("WeakerAccess")
    protected LoadImageListAsyncTaskResult loadImageList(Void... params) {
        ImageDao imageDao = getDao(ImageDao.class);
        LoadImageListAsyncTaskResult result;
        try {
            List<Image> imageList = imageDao.findList(inspectionFlag, id);
            // The list reaches the result unchanged, with no check for null or empty.
            result = new LoadImageListAsyncTaskResult(imageList);

        } catch (DbException e) {
            // Three failure outcomes: ERROR_DB for database errors, a status from toErrorStatus
            // for network errors, and ERROR for the rest.
            LogUtils.e("Encountered a db error when loading image list.", e);
            result = new LoadImageListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading image list.", e);
            result = new LoadImageListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods image list.", e);
            result = new LoadImageListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are cast to Void[] and ignored.
        return loadImageList((Void[]) objects);
    }

}
