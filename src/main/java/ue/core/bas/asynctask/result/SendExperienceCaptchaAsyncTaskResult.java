/*
 * Result type for the experience-captcha send task. It only passes an integer status to
 * AsyncTaskResult.
 */
package ue.core.bas.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：发送体验验证码
 */
public class SendExperienceCaptchaAsyncTaskResult extends AsyncTaskResult {

	public SendExperienceCaptchaAsyncTaskResult(int status) {
		super(status);
	}
}
