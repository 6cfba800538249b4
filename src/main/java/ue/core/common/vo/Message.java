/*
 * Value object that pairs an int status code with text content and can be serialized. The
 * constants are the known status codes, grouped by number; success and error build the two base
 * cases, and MessageHandler reads the status and acts only on SYNC.
 */
package ue.core.common.vo;

import java.io.Serializable;

public final class Message implements Serializable {

	// base
	public final static int SUCCESS = 0;
	public final static int ERROR = 1;

	// biz 100-199
	public final static int SYNC = 100;
	public final static int UPDATE_DIRTY_DATA = 101; // 改标
	public final static int DELETE_REFERENCED_DATA = 102; // 删标
	public final static int ALREADY_EXISTS = 103; // 重单
	public final static int RECEIPT_SCANPAY = 104; // 收付款
	public final static int ON_HAND_NUM = 105; // 库存

	// logic 120-139
	public static final int LOGOUT_BY_LOGIN = 120;
	public static final int LOGOUT_BY_ADMIN = 121;
	public static final int LOGOUT_BY_UPDATE_INFO = 122;
	public static final int LOGOUT_BY_RESIGN = 123; // 离职

	// ABOUT UPDATE 140-159
	public static final int UNMANDATORY_UPDATE = 140;
	public static final int MANDATORY_UPDATE = 141;

	private int status;
	private String content;

	/**
	 * Leaves status at 0, which equals SUCCESS, and content null, so a bare instance already reads
	 * as a success.
	 */
	public Message() {
	}

	public Message(int status, String content) {
		super();
		this.status = status;
		this.content = content;
	}

	public static Message error(String content) {
		return new Message(ERROR, content);
	}

	public static Message success(String content) {
		return new Message(SUCCESS, content);
	}

	public String getContent() {
		return this.content;
	}

	public int getStatus() {
		return this.status;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
