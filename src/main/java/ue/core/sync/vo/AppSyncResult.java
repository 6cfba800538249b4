/*
 * Reply to an app sync, serialized by fastjson. It pairs the push outcome under apsr with the
 * pulled rows, as a SyncTable, under aplr. Each one-argument constructor sets one part and leaves
 * the other null.
 */
package ue.core.sync.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public final class AppSyncResult implements Serializable {
	private static final long serialVersionUID = -4840257857837834865L;
	@JSONField(name = "apsr")
	private AppPushResult appPushResult;

	@JSONField(name = "aplr")
	private SyncTable appPullResult;

	public AppSyncResult() {
	}

	/**
	 * Push-only reply; appPullResult stays null.
	 */
	public AppSyncResult(AppPushResult appPushResult) {
		
		this.appPushResult = appPushResult;
	}

	public AppSyncResult(AppPushResult appPushResult, SyncTable appPullResult) {
		
		this.appPushResult = appPushResult;
		this.appPullResult = appPullResult;
	}

	/**
	 * Pull-only reply; appPushResult stays null.
	 */
	public AppSyncResult(SyncTable appPullResult) {
		
		this.appPullResult = appPullResult;
	}

	public SyncTable getAppPullResult() {

		return appPullResult;
	}

	public AppPushResult getAppPushResult() {

		return appPushResult;
	}

	public void setAppPullResult(SyncTable appPullResult) {

		this.appPullResult = appPullResult;
	}

	public void setAppPushResult(AppPushResult appPushResult) {

		this.appPushResult = appPushResult;
	}
}
