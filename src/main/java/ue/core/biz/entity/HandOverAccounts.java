package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 业务员对账
 * 
 */
public final class HandOverAccounts extends BaseEntity {

	/* ==================================== serialVersionUID ==================================== */

	private static final long serialVersionUID = -7111435798899441484L;

	/* ==================================== enums ==================================== */

	public enum Status {
		/**
		 * Only two states exist. setStatus accepts either, or null, in any order, so a finished
		 * record can be set back to created. Renaming a constant changes name() and what valueOf()
		 * accepts.
		 */
		created, finished
	}

	/* ==================================== statics ==================================== */

	public static final String TABLE = "biz_hand_over_accounts";

	/* ==================================== fields ==================================== */

	/** 所属企业 */
	private String enterprise;
	/** 业务员 */
	@JSONField(name = "salesmanId")
	private String salesman;
	/** 业务员 */
	private String salesmanName;
	/** 上一次交帐金额 */
	private BigDecimal lastHandOverMoney;
	/** 上一次交帐日期 */
	private Date lastHandOverDate;
	/** 状态 created:新建   finished：已完成 */
	@JSONField(name = "status")
	private Status status;
	/** 备注 */
	private String remark;

	/* ==================================== getters and setters ==================================== */

	/**
	 * @return 所属企业
	 */
	public String getEnterprise() {
		return enterprise;
	}

	/**
	 * @return 上一次交帐日期
	 */
	public Date getLastHandOverDate() {
		// The same mutable Date instance is returned, so changing it from outside changes this
		// record.
		return lastHandOverDate;
	}

	/**
	 * @return 上一次交帐金额
	 */
	public BigDecimal getLastHandOverMoney() {
		return lastHandOverMoney;
	}

	/**
	 * @return 备注
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return 业务员
	 */
	public String getSalesman() {
		// In JSON this field uses the key salesmanId, while salesmanName keeps its own key. Both
		// are set separately, and neither is derived from the other.
		return salesman;
	}

	/**
	 * @return 业务员
	 */
	public String getSalesmanName() {
		return salesmanName;
	}

	/**
	 * @return 状态 created:新建 finished：已完成
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * @param enterprise
	 *            所属企业
	 */
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	/**
	 * @param lastHandOverDate
	 *            上一次交帐日期
	 */
	public void setLastHandOverDate(Date lastHandOverDate) {
		this.lastHandOverDate = lastHandOverDate;
	}

	/**
	 * @param lastHandOverMoney
	 *            上一次交帐金额
	 */
	public void setLastHandOverMoney(BigDecimal lastHandOverMoney) {
		this.lastHandOverMoney = lastHandOverMoney;
	}

	/**
	 * @param remark
	 *            备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}


	/**
	 * @param salesman
	 *            业务员
	 */
	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}

	/**
	 * @param salesmanName
	 *            业务员
	 */
	public void setSalesmanName(String salesmanName) {
		this.salesmanName = salesmanName;
	}

	/**
	 * @param status
	 *            状态 created:新建 finished：已完成
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
}
