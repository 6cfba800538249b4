/*
 * Holds one goods category of an enterprise as a plain bean: a code, a parent stored as a string,
 * names, a boxed leaf flag and a remark. It also carries a primitive selected flag that starts
 * false and can never be null.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public final class GoodsCategory extends SyncEntity {
	public static final String TABLE = "bas_goods_category";

	private static final long serialVersionUID = Long.MAX_VALUE;

	private String enterprise;
	private String code;
	private String parent;
	private String name;
	private String shortname;
	private Boolean isLeaf;
	private String remark;

	/**
	 * Because it is primitive it is never null, and its getter uses the boolean form isSelected,
	 * not the getIsLeaf style used for the boxed leaf flag.
	 */
	private boolean isSelected = false;

	public String getCode() {
		return code;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public Boolean getIsLeaf() {
		return isLeaf;
	}

	public String getName() {
		return name;
	}

	public String getParent() {
		return parent;
	}

	public String getRemark() {
		return remark;
	}

	public String getShortname() {
		return shortname;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setIsLeaf(Boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

}
