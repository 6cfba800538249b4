/*
 * Wraps a driver-list load: an error code alone, or the drivers as plain strings with error code
 * 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadDriverListAsyncTaskResult extends AsyncTaskResult {
	private List<String> drivers;

	public LoadDriverListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadDriverListAsyncTaskResult(List<String> drivers) {
		super(0);
		this.drivers = drivers;
	}

	public List<String> getDrivers() {
		return drivers;
	}
}
