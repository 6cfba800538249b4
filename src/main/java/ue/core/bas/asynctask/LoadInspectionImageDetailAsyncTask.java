/*
 * Loads one inspection image header and its detail rows by id, using two InspectionImageDao calls.
 * Both are returned together, or an error status is returned instead, in a
 * LoadInspectionImageDetailAsyncTaskResult. The constructor stores the flag and the id;
 * loadInspectionImageDetail reads them and makes the two calls one after the other.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadInspectionImageDetailAsyncTaskResult;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载查询影像明细异步任务
 */
public final class LoadInspectionImageDetailAsyncTask extends BaseAsyncTask {


    private String inspectionImageId;
    private Boolean inspectionFlag;

    /**
     * 加载查询影像及明细异步任务
     */
    public LoadInspectionImageDetailAsyncTask(Context context, Boolean inspectionFlag, String inspectionImageId) {
        super(context);
        this.inspectionImageId = inspectionImageId;
        this.inspectionFlag = inspectionFlag;
    }

    @SuppressWarnings("WeakerAccess")
    protected LoadInspectionImageDetailAsyncTaskResult loadInspectionImageDetail(Void... params) {
        InspectionImageDao dao = getDao(InspectionImageDao.class);
        LoadInspectionImageDetailAsyncTaskResult result;
        try {
            // Both DAO calls use the same flag and id. They run in order, so if find throws, the
            // detail query never runs and only an error status comes back, never a partial header.
            InspectionImageVo inspectionImage = dao.find(inspectionFlag, inspectionImageId);
            List<InspectionImageDtlVo> inspectionImageDtlList =
                    dao.findInspectionImageDtlList(inspectionFlag, inspectionImageId);
            // Either value may be whatever the DAO returned, null included, since nothing is
            // checked before the result is built.
            result = new LoadInspectionImageDetailAsyncTaskResult(inspectionImage,
                    inspectionImageDtlList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inspectionImage.", e);
            result = new LoadInspectionImageDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inspectionImage.", e);
            // A network failure is turned into a status by toErrorStatus, while database errors
            // use ERROR_DB and anything else ERROR.
            result = new LoadInspectionImageDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inspectionImage.", e);
            result = new LoadInspectionImageDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are cast to Void[] and ignored.
        return loadInspectionImageDetail((Void[]) objects);
    }

}
