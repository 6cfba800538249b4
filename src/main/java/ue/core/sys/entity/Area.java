/*
 * A bean holding a region's code, short name and full name, set and read on their own; no field is
 * derived from another.
 */
package ue.core.sys.entity;

/**
 * 行政区域（省、市、县）。
 */
public final class Area {

	private String code;

	private String name;

	private String fullName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
