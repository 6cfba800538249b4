/*
 * Updates an inspection image record and its detail rows in the background and wraps the outcome
 * in an AsyncTaskResult. doInBackground calls updateInspectionImage, which passes the header and
 * its detail list to InspectionImageDao in one update and converts each exception kind into a
 * distinct result status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新巡店拍照及其明细。
 */
public final class UpdateInspectionImageAsyncTask extends BaseAsyncTask {

	private InspectionImage inspectionImage;

	/**
	 * Detail rows are passed as view objects next to the header entity, and both go to the dao
	 * together.
	 */
	private List<InspectionImageDtlVo> inspectionImageDetails;

	public UpdateInspectionImageAsyncTask(Context context, InspectionImage inspectionImage, List<InspectionImageDtlVo> inspectionImageDetails) {
		super(context);
		this.inspectionImage = inspectionImage;
		this.inspectionImageDetails = inspectionImageDetails;
	}

	/**
	 * Always returns a result. Database, network, already-exists and dirty-data failures map to
	 * specific statuses, and any other exception becomes a generic error after logging.
	 */
	protected AsyncTaskResult updateInspectionImage() {
		InspectionImageDao dao = this.getDao(InspectionImageDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.inspectionImage, this.inspectionImageDetails);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating inspectionImage.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating inspectionImage.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating inspectionImage.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// The exception message is kept on the result only for the already-exists and
			// dirty-data cases.
			result.setMessage(e.getMessage());
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating inspectionImage.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating inspectionImage.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// The parameters of doInBackground are not used; the task works only from the fields set
		// in the constructor.
		return this.updateInspectionImage();
	}
}
