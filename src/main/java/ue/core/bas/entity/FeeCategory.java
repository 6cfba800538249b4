/*
 * Fee category data holder on BaseEntity: owning enterprise, name and remark strings with plain
 * accessors.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 费用类别
 */
public final class FeeCategory extends BaseEntity {

	/**
	 * Fixed serialization version, which keeps earlier serialized instances readable.
	 */
	private static final long serialVersionUID = -1583019646290845184L;

	private String enterprise; //所属企业

	private String name; //名称

	private String remark; //备注

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
