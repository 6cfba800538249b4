/*
 * Deletes one inspection image by id in the background through InspectionImageDao. Only database
 * failures get their own result kind. Every other exception becomes the generic error, and neither
 * carries a message.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * <b>功能描述：</b>删除图片AsyncTask<br>
 */
public final class DeleteInspectionImageAsyncTask extends BaseAsyncTask {

    /** 删除图片id */
    private String inspectionImageId;

    /**
     * <b>功能描述：</b>构造函数<br>
     */
    public DeleteInspectionImageAsyncTask(Context context, String inspectionImageId) {
        super(context);
        this.inspectionImageId = inspectionImageId;
    }

    /**
     * <b>功能描述：</b>删除图片<br>
     * 
     * @param params params
     * @return AsyncTaskResult
     */
    protected AsyncTaskResult deleteInspectionImage(Void... params) {
        InspectionImageDao dao = getDao(InspectionImageDao.class);
        AsyncTaskResult result = null;
        // Every path assigns result, so null is never returned.
        try {
            dao.delete(inspectionImageId);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting inspectionImage.", e);
            result = AsyncTaskResult.errorDb();
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting inspectionImage.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Object... params) {
        return deleteInspectionImage();
    }

}
