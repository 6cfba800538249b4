/*
 * Holds a named gift type for an enterprise as a plain bean: enterprise and type are strings set
 * and read without checks or derivation, and remark is free text.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public final class GiftType extends SyncEntity{
	public static final String TABLE = "bas_gift_type";

	private static final long serialVersionUID = -2053704492143730828L;

	private String enterprise;

	private String remark;
	
	private String type;

	public String getEnterprise() {
		return enterprise;
	}

	public String getRemark() {
		return remark;
	}

	public String getType() {
		return type;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setType(String type) {
		this.type = type;
	}
}
