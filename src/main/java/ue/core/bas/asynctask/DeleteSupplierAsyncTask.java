/*
 * Deletes one supplier by ID off the UI thread and turns the outcome into an AsyncTaskResult.
 * doInBackground hands off to deleteSupplier, which calls SupplierDao.delete and maps each failure
 * type to its own result status. The update-dirty-data and delete-referenced-data cases also carry
 * the exception message, so the caller can show it.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.SupplierDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除供应商的任务。
 */
public final class DeleteSupplierAsyncTask extends BaseAsyncTask {

	/**
	 * 供应商ID
	 */
	private String supplierId;

	/**
	 * 构造方法
	 * 		@param supplierId
	 * 				供应商ID
	 */
	public DeleteSupplierAsyncTask(Context cxt, String supplierId) {
		super(cxt);

		this.supplierId = supplierId;
	}

	/**
	 * Returns success only if delete completes without throwing; otherwise exactly one catch
	 * branch builds the result. The generic Exception catch must stay last, because Java rejects a
	 * subclass catch placed after its superclass.
	 */
	protected AsyncTaskResult deleteSupplier(Void... params) {
		SupplierDao supplierDao = getDao(SupplierDao.class);

		AsyncTaskResult result;
		try {
			supplierDao.delete(supplierId);

			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when deleting supplier.", e);

			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when deleting supplier.", e);

			result = new AsyncTaskResult(toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when deleting supplier.", e);

			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (DeleteReferencedDataException e) {
			LogUtils.e("Encountered a delete referenced error when deleting supplier.", e);

			result = AsyncTaskResult.errorDeleteReferencedData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when deleting supplier.", e);

			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return deleteSupplier((Void[]) params);
	}

}
