/*
 * Request body of one app sync, serialized by fastjson. It pairs a table of pushed records under
 * key apt with a list of pull requests under key ap.
 */
package ue.core.sync.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public final class AppSync implements Serializable {
	private static final long serialVersionUID = -4894007987464302043L;
	@JSONField(name = "apt")
	private SyncTable appPushTable;

	@JSONField(name = "ap")
	private List<AppPull> appPulls;

	public AppSync() {
	}

	/**
	 * Push-only form; the pull list stays null rather than empty.
	 */
	public AppSync(SyncTable table) {
		this(table, null);
	}
	
	/**
	 * Stores both arguments as given, so either one may be null.
	 */
	public AppSync(SyncTable appPushTable, List<AppPull> appPulls) {
		
		this.appPushTable = appPushTable;
		this.appPulls = appPulls;
	}

	public List<AppPull> getAppPulls() {
	
		return appPulls;
	}

	public SyncTable getAppPushTable() {
	
		return appPushTable;
	}

	public void setAppPulls(List<AppPull> appPulls) {
	
		this.appPulls = appPulls;
	}

	public void setAppPushTable(SyncTable appPushTable) {
	
		this.appPushTable = appPushTable;
	}
}
