/*
 * Wraps a CurCapitalVo account summary together with at most one CurCapitalDetailVo, so a grouped
 * view sees either no child or exactly one. Summary getters return null when the summary is null,
 * and the succeed flag and errorInfoResId record the load outcome.
 */
package ue.ykx.model;

import java.math.BigDecimal;

import ue.core.bas.entity.Account;
import ue.core.report.vo.CurCapitalDetailVo;
import ue.core.report.vo.CurCapitalVo;

public class SumOfMoneyReportModel {
	private CurCapitalVo curCapitalVo;
	private CurCapitalDetailVo curCapitalDetailVo;
	private boolean succeed;
	private String errorInfoResId;

	public SumOfMoneyReportModel(CurCapitalVo curCapitalVo) {
		this.curCapitalVo = curCapitalVo;
	}

	public String getAccountId() {
		return curCapitalVo != null ? curCapitalVo.getAccountId() : null;
	}

	public BigDecimal getBalance() {
		return curCapitalVo != null ? curCapitalVo.getBalance() : null;
	}

	public String getErrorInfoResId() {
		return errorInfoResId;
	}

	public String getName() {
		return curCapitalVo != null ? curCapitalVo.getName() : null;
	}

	public BigDecimal getPayMoney() {
		return curCapitalVo != null ? curCapitalVo.getPayMoney() : null;
	}

	/**
	 * Returns the single stored detail object, not a list.
	 */
	public CurCapitalDetailVo getPurchaseRateDetailVos() {
		return this.curCapitalDetailVo;
	}

	/**
	 * groupPosition is ignored: every position returns the same stored detail, or null when none
	 * is set.
	 */
	public CurCapitalDetailVo getPurchaseTotalDayChild(int groupPosition) {
		return this.curCapitalDetailVo != null ? this.curCapitalDetailVo : null;
	}

	public BigDecimal getReceiptMoney() {
		return curCapitalVo != null ? curCapitalVo.getReceiptMoney() : null;
	}

	public Account.Type getType() {
		return curCapitalVo != null ? curCapitalVo.getType() : null;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public void setErrorInfoResId(String errorInfoResId) {
		this.errorInfoResId = errorInfoResId;
	}

	public void setIsSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public void setPurchaseRateDetailVos(CurCapitalDetailVo curCapitalDetailVo) {
		this.curCapitalDetailVo = curCapitalDetailVo;
	}

	/**
	 * 0 or 1, matching the single detail that setPurchaseRateDetailVos stores.
	 */
	public int size() {
		return this.curCapitalDetailVo != null ? 1 : 0;
	}
}
