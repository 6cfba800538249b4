/*
 * Holds one row of an overdue-account report, keyed by an id and a name, with a bill count and two
 * money amounts that are set and read independently.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class OverdueAccountReportVo implements Serializable {
	private String id;
	private String name;
	private Integer overdueBills;
	private BigDecimal overdueMoney;
	/**
	 * Nothing ties receivableMoney to overdueMoney: the class neither checks that one covers the
	 * other nor computes either from the other, so the producer must set each one.
	 */
	private BigDecimal receivableMoney;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getOverdueBills() {
		return overdueBills;
	}

	public BigDecimal getOverdueMoney() {
		return overdueMoney;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOverdueBills(Integer overdueBills) {
		this.overdueBills = overdueBills;
	}

	public void setOverdueMoney(BigDecimal overdueMoney) {
		this.overdueMoney = overdueMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
}
