/*
 * Holds a settlement-period rule as a mutable bean: a count of days plus a Deadline choice saying
 * which document date ends the period, tied to an enterprise and given a name. It adds only
 * getters and setters to what SyncEntity provides.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public class Settlement extends SyncEntity{
	public static final String TABLE = "bas_settlement";

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes,
	 * so change it only when old streams should be rejected.
	 */
	private static final long serialVersionUID = -6787998935820237824L;
	
	/**
	 * Boxed Integer, so it is null until set, and no range check is made here.
	 */
	private Integer days; //周期内天数
	
	private Deadline deadline; //周期结束日期计算方式
	
	private String enterprise;
	
	private String name; //名称
	
	private String remark; //备注

	public Integer getDays() {
		return days;
	}

	public Deadline getDeadline() {
		return deadline;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public void setDeadline(Deadline deadline) {
		this.deadline = deadline;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * CustomerVo also uses this enum type for its settlementDeadline field, so adding or renaming
	 * a constant affects that class too.
	 */
	public enum Deadline {
		orderDate,      //订货单日期
		nextOrderDate,  //下次订货时间
		deliverDate,    //送货小票日期
		signDate,       //签收日期
		checkAccountDate,//对账日期
		settleDate		//结算日期
	}

}
