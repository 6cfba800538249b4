/*
 * Performs an experience login with a mobile number and captcha in the background. It wraps the
 * returned enterprise user list, or a numeric status, in an ExperienceLoginAsyncTaskResult.
 * doInBackground delegates to experienceLogin, which calls EnterpriseUserDao.experience once with
 * the values stored by the constructor.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.ExperienceLoginAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.LoginException;

/**
 * 体验登录的任务。
 * 
 */
public class ExperienceLoginAsyncTask extends BaseAsyncTask {

	/**
	 * 手机号
	 */
	private String mobile;

	/**
	 * 验证码
	 */
	private String captcha;

	/**
	 * 构造函数
	 * 
	 * @param cxt
	 *            上下文
	 * @param mobile
	 *            手机号
	 * @param captcha
	 *            验证码
	 */
	public ExperienceLoginAsyncTask(Context cxt, String mobile, String captcha) {
		super(cxt);

		this.mobile = mobile;
		this.captcha = captcha;
	}

	/**
	 * On success the result holds the user list exactly as the DAO returned it. Each exception
	 * type instead produces a status-only result, and only the LoginException branch copies the
	 * exception message onto the result. LoginException, DbException and HttpException are caught
	 * before Exception so that each gets its specific status.
	 */
	protected ExperienceLoginAsyncTaskResult experienceLogin(Void... params) {
		EnterpriseUserDao enterpriseUserDao = getDao(EnterpriseUserDao.class);

		ExperienceLoginAsyncTaskResult result = null;
		try {
			List<EnterpriseUserVo> enterpriseUsers = enterpriseUserDao
					.experience(mobile, captcha);

			result = new ExperienceLoginAsyncTaskResult(enterpriseUsers);
		} catch (LoginException e) {
			LogUtils.e("Captcha is incorrect.", e);

			result = new ExperienceLoginAsyncTaskResult(100);
			result.setMessage(e.getMessage());

		} catch (DbException e) {
			LogUtils.e("Encountered a database error while experience logining.", e);

			result = new ExperienceLoginAsyncTaskResult(2);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error while experience logining.", e);

			result = new ExperienceLoginAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error while experience logining.", e);

			result = new ExperienceLoginAsyncTaskResult(1);
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return experienceLogin((Void[]) params);
	}

}
