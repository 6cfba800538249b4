/*
 * Reacts to incoming Messages and keeps the stored client id current. handleMessage switches on
 * the status and acts only on SYNC: its content is parsed as a JSON list of table names and passed
 * to SyncService. All other statuses are ignored.
 */
package ue.core.getui;

import android.content.Context;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.vo.Message;
import ue.core.sync.SyncService;

public final class MessageHandler {

	private static void syncFromMessage(Context context, Message message) {
		if (PrincipalUtils.isAuthenticated(context)) {
			// Nothing is synced when the user is not authenticated or when the parsed list is null
			// or empty.
			List<String> tableNames = JSONUtils.parseArray(message.getContent(), String.class);
			if (CollectionUtils.isNotEmpty(tableNames)) {
				// SYNC: 同步
				SyncService.sync(context, tableNames.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
			}
		}
	}

	public static void handleMessage(Context context, Message message) {
		switch (message.getStatus()) {
		case Message.SYNC: {
			syncFromMessage(context, message);
			break;
		}
		default:
			break;
		}
	}

	public static void updateGetuiClientId(Context context, String clientId) {
		// A null id, or one equal to the cached id, returns at once. The cache is updated before
		// the login check, so the database write happens only for an authenticated user.
		if (clientId != null && !clientId.equals(ClientInfo.getClientId())) {
			ClientInfo.setClientId(clientId);
			if (PrincipalUtils.isAuthenticated(context)) {
				DaoUtils.getInstance(context, EnterpriseUserDao.class).updateGetuiClientId(clientId);
			}
		}
	}
}
