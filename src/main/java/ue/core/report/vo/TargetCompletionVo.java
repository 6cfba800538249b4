/*
 * Carries one completion entry for an item identified by id, name and departmentId. It holds the
 * same rate, objective and receivableMoney figures as TargetCompletionCountVo, but as its own
 * class with no shared code. Values are only stored and returned, rate is not computed here, and
 * every field is null until set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class TargetCompletionVo implements Serializable {
	private BigDecimal rate;	// 完成率
	private BigDecimal objective;	// 目标
	private BigDecimal receivableMoney;	// 收款金额
	private String departmentId;
	private String id;
	private String name;

	public String getDepartmentId() {
		return departmentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public BigDecimal getObjective() {
		return objective;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
}
