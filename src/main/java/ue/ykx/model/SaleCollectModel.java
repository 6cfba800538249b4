/*
 * Backs a two-part child list in which sales-objective rows come first and per-day rows follow,
 * both under one SaleTotalVo summary. size adds both lists, getSaleTotalObjectivesChild reads
 * positions below saleTotalObjectiveSize, and getSaleTotalDayChild subtracts that count from later
 * positions. Summary getters return null when no summary was given, and the success flag and error
 * resource id record how loading went.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;
import ue.core.report.vo.SaleTotalVo;

public class SaleCollectModel {

	private SaleTotalVo saleTotalVo;
	private List<SaleTotalObjectiveVo> saleTotalObjectives;
	private List<SaleTotalDayVo> saleTotalDays;
	private boolean succeed;
	private String errorInfoResId;

	public SaleCollectModel(SaleTotalVo saleTotalVo) {
		this.saleTotalVo = saleTotalVo;
	}

	/**
	 * Counts day rows only, unlike size(), which also includes the objective rows.
	 */
	public int dateSize() {
		return saleTotalDays != null ? saleTotalDays.size() : 0;
	}

	public String getErrorInfoResId() {
		return errorInfoResId;
	}

	public String getMonth() {
		return saleTotalVo != null ? saleTotalVo.getMonth() : null;
	}

	public BigDecimal getObjective() {
		return saleTotalVo != null ? saleTotalVo.getObjective() : null;
	}

	public BigDecimal getRate() {
		return saleTotalVo != null ? saleTotalVo.getRate() : null;
	}

	public BigDecimal getReceiptMoney() {
		return saleTotalVo != null ? saleTotalVo.getReceiptMoney() : null;
	}

	public BigDecimal getReceivableMoney() {
		return saleTotalVo != null ? saleTotalVo.getReceivableMoney() : null;
	}

	/**
	 * childPosition counts across both lists, so the objective rows are skipped. For example, 3
	 * objectives and position 5 give day index 2. Returns null while the day list is unset.
	 */
	public SaleTotalDayVo getSaleTotalDayChild(int childPosition) {
		return saleTotalDays != null ? saleTotalDays.get(childPosition - saleTotalObjectiveSize()) : null;
	}

	public List<SaleTotalDayVo> getSaleTotalDayVos() {
		return saleTotalDays;
	}

	public List<SaleTotalObjectiveVo> getSaleTotalObjectiveVos() {
		return saleTotalObjectives;
	}

	/**
	 * Positions here map one to one onto the objective list, so only 0 to saleTotalObjectiveSize()
	 * minus 1 are valid.
	 */
	public SaleTotalObjectiveVo getSaleTotalObjectivesChild(int childPosition) {
		return saleTotalObjectives != null ? saleTotalObjectives.get(childPosition) : null;
	}

	public String getYear() {
		return saleTotalVo != null ? saleTotalVo.getYear() : null;
	}

	public boolean isSucceed() {
		return succeed;
	}

	/**
	 * Treating an unset objective list as 0 makes the day rows start at position 0 in
	 * getSaleTotalDayChild.
	 */
	public int saleTotalObjectiveSize() {
		return saleTotalObjectives != null ? saleTotalObjectives.size() : 0;
	}

	public void setErrorInfoResId(String errorInfoResId) {
		this.errorInfoResId = errorInfoResId;
	}

	public void setIsSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public void setSaleTotalDays(List<SaleTotalDayVo> saleTotalDays) {
		this.saleTotalDays = saleTotalDays;
	}

	public void setSaleTotalObjectives(List<SaleTotalObjectiveVo> saleTotalObjectives) {
		this.saleTotalObjectives = saleTotalObjectives;
	}

	/**
	 * With 3 objectives and 4 days this gives 7: positions 0 to 2 are objectives and 3 to 6 are
	 * days.
	 */
	public int size() {
		int size = 0;
		if (saleTotalObjectives != null) {
			size += saleTotalObjectives.size();
		}
		if (saleTotalDays != null) {
			size += saleTotalDays.size();
		}
		return size;
	}

}
