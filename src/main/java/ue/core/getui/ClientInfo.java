/*
 * Keeps one process-wide client id in a static field, which MessageHandler reads and replaces.
 */
package ue.core.getui;

/**
 * 一些客户端信息
 * 
 */
public final class ClientInfo {

	// 每台手机的唯一标识，通知推送使用
	private static String clientId;

	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String clientId) {
		ClientInfo.clientId = clientId;
	}

}
