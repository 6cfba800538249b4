/*
 * Describes one table the app asks to pull, serialized by fastjson under short keys. A pull is
 * built either from a table and startVersion or from a table, begin and end dates and an id.
 * Whichever fields the chosen constructor does not take stay null.
 */
package ue.core.sync.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public final class AppPull implements Serializable {
	private static final long serialVersionUID = 8882010351089143562L;
	@JSONField(name = "t")
	private String table;

	@JSONField(name = "sv")
	private Long startVersion;

	@JSONField(name = "bd")
	private Long beginDate;

	@JSONField(name = "ed")
	private Long endDate;

	@JSONField(name = "i")
	private String id;

	/**
	 * Excluded from JSON in both directions, so it is only set and read in process. It is not
	 * transient, so Java serialization still carries it.
	 */
	@JSONField(deserialize = false, serialize = false)
	private Long ignoreVersion;

	public AppPull() { }

	/**
	 * Version-based pull; beginDate, endDate and id stay null.
	 */
	public AppPull(String table, Long startVersion){
		
		this.table = table;
		this.startVersion = startVersion;
	}
	
	/**
	 * Range-based pull; startVersion stays null.
	 */
	public AppPull(String table, Long beginDate, Long endDate, String id) {

		this.table = table;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.id = id;
	}

	public Long getBeginDate() {

		return beginDate;
	}



	public Long getEndDate() {

		return endDate;
	}



	public String getId() {

		return id;
	}



	public Long getIgnoreVersion() {

		return ignoreVersion;
	}



	public Long getStartVersion() {

		return startVersion;
	}



	public String getTable() {

		return table;
	}



	public void setBeginDate(Long beginDate) {

		this.beginDate = beginDate;
	}



	public void setEndDate(Long endDate) {

		this.endDate = endDate;
	}



	public void setId(String id) {

		this.id = id;
	}



	public void setIgnoreVersion(Long ignoreVersion) {

		this.ignoreVersion = ignoreVersion;
	}



	public void setStartVersion(Long startVersion) {

		this.startVersion = startVersion;
	}



	public void setTable(String table) {

		this.table = table;
	}
}
