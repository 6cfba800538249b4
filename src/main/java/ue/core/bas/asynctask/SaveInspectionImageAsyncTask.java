/*
 * Saves an inspection image record with its detail entries and a map location on a background
 * thread, turning the outcome into an AsyncTaskResult. doInBackground forwards to
 * saveInspectionImage, which gets InspectionImageDao from the base class and passes it the three
 * values held since construction.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.entity.InspectionImageDtl;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveInspectionImageAsyncTask extends BaseAsyncTask {
	private InspectionImage inspectionImage;
	/**
	 * The wildcard type lets callers pass a list of any InspectionImageDtl subtype; the task only
	 * hands it on to the DAO.
	 */
	private List<? extends InspectionImageDtl> inspectionImageDetails;
	private MapLocation location;

	public SaveInspectionImageAsyncTask(final Context context,
			InspectionImage inspectionImage, List<? extends InspectionImageDtl> inspectionImageDetails, MapLocation location) {
		super(context);
		this.inspectionImage = inspectionImage;
		this.inspectionImageDetails = inspectionImageDetails;
		this.location = location;
	}

	/**
	 * Unlike the other save tasks, there is no separate HTTP clause here. Db errors give errorDb,
	 * duplicates give errorAlreadyExists with the exception's message, and every other exception
	 * lands in the final clause as a plain error.
	 */
	protected AsyncTaskResult saveInspectionImage(Void... params) {
		InspectionImageDao dao = this.getDao(InspectionImageDao.class);
		AsyncTaskResult result = null;
		try {
			dao.save(this.inspectionImage, this.inspectionImageDetails, this.location);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving inspectionImage.", e);
			result = AsyncTaskResult.errorDb();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered a network error when saving inspectionImage.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving inspectionImage.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.saveInspectionImage((Void[]) objects);
	}
}
