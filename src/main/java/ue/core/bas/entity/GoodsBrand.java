/*
 * Holds a goods brand for an enterprise as a plain bean of string fields and one flag, with no
 * logic beyond getters and setters.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public final class GoodsBrand extends SyncEntity {
	public static final String TABLE = "bas_goods_brand";

	private static final long serialVersionUID = -9117961636917473280L;

	private String name;

	/**
	 * This is a boxed Boolean, so it can be null, which differs from false.
	 */
	private Boolean isObjective;

	private String enterprise;

	private String remark;

	public String getEnterprise() {
		return enterprise;
	}

	public Boolean getIsObjective() {
		return isObjective;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setIsObjective(Boolean isObjective) {
		this.isObjective = isObjective;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
