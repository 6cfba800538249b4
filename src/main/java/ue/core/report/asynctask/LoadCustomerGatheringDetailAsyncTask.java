/*
 * Loads one receipt by its number on a background thread. loadCustomerGatheringDetail passes the
 * withDetail flag and the receipt number to ReceiptDao.find and wraps the receipt returned. A
 * failure is logged and mapped to ERROR_DB, a toErrorStatus status, or ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerGatheringDetailAsyncTaskResult;

public final class LoadCustomerGatheringDetailAsyncTask extends BaseAsyncTask {
	
	private String receiptNo;
	/**
	 * A boxed Boolean, so it can hold null. It is handed on unchanged to ReceiptDao.find.
	 */
	private Boolean  withDetail;

	public LoadCustomerGatheringDetailAsyncTask(Context context, String receiptNo, Boolean withDetail) {
		super(context);
		this.receiptNo = receiptNo;
		this.withDetail = withDetail;
	}
	
	protected LoadCustomerGatheringDetailAsyncTaskResult loadCustomerGatheringDetail(Void... values){
		
		LoadCustomerGatheringDetailAsyncTaskResult result = null;
		ReceiptDao receiptDao = getDao(ReceiptDao.class);
		
		try {
			// The flag comes first and the receipt number second, the reverse of the constructor's
			// order.
			ReceiptVo receiptVo = receiptDao.find(withDetail,receiptNo);
			result = new LoadCustomerGatheringDetailAsyncTaskResult(receiptVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading receipt.", e);
			result = new LoadCustomerGatheringDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading receipt.", e);
			result = new LoadCustomerGatheringDetailAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading receipt.", e);
			result = new LoadCustomerGatheringDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCustomerGatheringDetail((Void[]) values);
	}
}
