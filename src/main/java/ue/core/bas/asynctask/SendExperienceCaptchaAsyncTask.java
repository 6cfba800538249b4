/*
 * Sends an experience captcha for a mobile number on a background thread through
 * EnterpriseUserDao.sendExperienceCaptcha. The outcome is reported as a
 * SendExperienceCaptchaAsyncTaskResult built from an integer status, rather than through the
 * shared AsyncTaskResult factories.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.SendExperienceCaptchaAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class SendExperienceCaptchaAsyncTask extends BaseAsyncTask {

	private String mobile;

	public SendExperienceCaptchaAsyncTask(final Context context, String mobile) {
		super(context);
		this.mobile = mobile;
	}

	/**
	 * The status is 0 when the DAO call returns, 2 on a DbException, whatever toErrorStatus gives
	 * on an HttpException, and 1 for any other exception. No message is attached in any case.
	 */
	protected SendExperienceCaptchaAsyncTaskResult sendExperienceCaptcha(Void... params) {
		EnterpriseUserDao dao = this.getDao(EnterpriseUserDao.class);
		SendExperienceCaptchaAsyncTaskResult result = null;
		try {
			dao.sendExperienceCaptcha(this.mobile);
			result = new SendExperienceCaptchaAsyncTaskResult(0);
		} catch (DbException e) {
			LogUtils.e("Encountered a database error while sending captch.", e);
			result = new SendExperienceCaptchaAsyncTaskResult(2);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error while sending captch.", e);
			result = new SendExperienceCaptchaAsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error while sending captch.", e);
			result = new SendExperienceCaptchaAsyncTaskResult(1);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// Casts the raw params to Void[] before forwarding; sendExperienceCaptcha never reads
		// them.
		Void[] params = (Void[]) objects;
		return this.sendExperienceCaptcha(params);
	}
}
