/*
 * Wraps an announce-message load result: the error-code constructor leaves the list unset, while
 * the list constructor stores the messages and passes error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.AnnounceMessage;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadAnnounceMessageListAsyncTaskResult extends
		AsyncTaskResult {

	private List<AnnounceMessage> messages;
	
	public LoadAnnounceMessageListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadAnnounceMessageListAsyncTaskResult(List<AnnounceMessage> messages) {
		super(0);
		this.messages = messages;
	}

	public List<AnnounceMessage> getMessages() {
		return messages;
	}

}
