/*
 * Signals a failed login, with or without a message.
 */
package ue.core.exception;

/**
 * 登录失败（用户名、密码或验证码不正确），消息为服务器返回的内容。
 */
public class LoginException extends CoreException {

	public LoginException() {
	}

	public LoginException(String message) {
		super(message);
	}
}
