/*
 * Sends one pending approval item, by id, to UnApprovedItemDao.process together with an item type
 * and a remark, and turns the outcome into an AsyncTaskResult. The constructor stores the three
 * values and doInBackground forwards to processUnApproved.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import ue.core.biz.dao.UnApprovedItemDao;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class ProcessUnApprovedItmeAsyncTask extends BaseAsyncTask {
	public static final String APPROVE = "approve";
	public static final String REJECT = "reject";
	private String id;
	private UnApprovedItemVo.Type type;
	private String remark;
	public ProcessUnApprovedItmeAsyncTask(Context context, String id, UnApprovedItemVo.Type type,String remark) {
		super(context);
		this.id = id;
		this.type = type;
		this.remark = remark;
	}

	protected AsyncTaskResult processUnApproved(Void... params) {
		AsyncTaskResult result;
		UnApprovedItemDao unApprovedItemDao = getDao(UnApprovedItemDao.class);
		try {
            // The type and remark pass through unchanged; the DAO decides how each item type is
            // handled.
            unApprovedItemDao.process(this.id, this.type, this.remark);
			result = AsyncTaskResult.success();
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when approving unApprovedItem.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
		} catch (DbException e){
            LogUtils.e("Encountered an unknown error when approving unApprovedItem.", e);
            result = AsyncTaskResult.error();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving order.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return processUnApproved((Void[]) params);
	}
}
