/*
 * Pairs a CommissionCalculateTotalVo summary with a list of EmployeeCommissionCalculate rows for a
 * grouped commission view. Summary getters forward the actual and calculated commission and the
 * month fields, returning null when the summary is null. The row list is attached later, and the
 * succeed flag and errorInfoResId report the load result.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.report.vo.CommissionCalculateTotalVo;

public class SalesmanCommissionCollectModel {

	private CommissionCalculateTotalVo commissionCalculateTotalVo;
	private List<EmployeeCommissionCalculate> employeeCommissionCalculates;
	private boolean succeed;
	private String errorInfoResId;

	public SalesmanCommissionCollectModel(CommissionCalculateTotalVo commissionCalculateTotalVo) {
		this.commissionCalculateTotalVo = commissionCalculateTotalVo;
	}

	/**
	 * Counts employee rows, giving the same value as size(); 0 while no list is set.
	 */
	public int dateSize() {
		return employeeCommissionCalculates != null ? employeeCommissionCalculates.size() : 0;
	}

	public BigDecimal getActualCommission() {
		return commissionCalculateTotalVo != null ? commissionCalculateTotalVo.getActualCommission() : null;
	}

	public BigDecimal getCalculateCommission() {
		return commissionCalculateTotalVo != null ? commissionCalculateTotalVo.getCalculateCommission() : null;
	}

	public List<EmployeeCommissionCalculate> getEmployeeCommissionCalculate() {
		return employeeCommissionCalculates;
	}

	/**
	 * dateGroupP indexes the employee list directly, valid from 0 to dateSize() minus 1.
	 */
	public EmployeeCommissionCalculate getEmployeeCommissionCalculateChild(int dateGroupP) {
		return employeeCommissionCalculates != null ? employeeCommissionCalculates.get(dateGroupP) : null;
	}

	public String getErrorInfoResId() {
		return errorInfoResId;
	}

	/**
	 * Returns a java.sql.Date, while getMonthd and getYeard return Strings from the summary.
	 */
	public Date getMonth() {
		return commissionCalculateTotalVo != null ? commissionCalculateTotalVo.getMonth() : null;
	}

	public String getMonthd() {
		return commissionCalculateTotalVo != null ? commissionCalculateTotalVo.getMonthd() : null;
	}

	public String getYeard() {
		return commissionCalculateTotalVo != null ? commissionCalculateTotalVo.getYeard() : null;
	}

	public boolean isSucceed() {
		return succeed;
	}

	/**
	 * Stores the given list reference, so later changes by the caller show up in the counts and
	 * child lookups.
	 */
	public void setEmployeeCommissionCalculate(List<EmployeeCommissionCalculate> employeeCommissionCalculates) {
		this.employeeCommissionCalculates = employeeCommissionCalculates;
	}

	public void setErrorInfoResId(String errorInfoResId) {
		this.errorInfoResId = errorInfoResId;
	}

	public void setIsSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public int size() {
		int size = 0;
		if (employeeCommissionCalculates != null) {
			size += employeeCommissionCalculates.size();
		}
		return size;
	}
}
