/*
 * Pairs a SaleTotalVo summary with per-day ReceivableTotalDayVo rows, forwarding only its month,
 * year and receivable money, each null when the summary is null. The day list is set later, and
 * the success flag and error resource id are kept alongside.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.ReceivableTotalDayVo;
import ue.core.report.vo.SaleTotalVo;

public class ReceivableCollectModel {

	private SaleTotalVo saleTotalVo;
	private List<ReceivableTotalDayVo> receivableTotalDays;
	private boolean succeed;
	private String errorInfoResId;

	public ReceivableCollectModel(SaleTotalVo saleTotalVo) {
		this.saleTotalVo = saleTotalVo;
	}

	/**
	 * Same count as size(): the number of day rows, or 0 when no list is set.
	 */
	public int dateSize() {
		return receivableTotalDays != null ? receivableTotalDays.size() : 0;
	}

	public String getErrorInfoResId() {
		return errorInfoResId;
	}

	public String getMonth() {
		return saleTotalVo != null ? saleTotalVo.getMonth() : null;
	}

	public BigDecimal getReceivableMoney() {
		return saleTotalVo != null ? saleTotalVo.getReceivableMoney() : null;
	}

	/**
	 * Indexes the day list directly; an index outside 0 to dateSize() minus 1 fails in List.get.
	 */
	public ReceivableTotalDayVo getReceivableTotalDayChild(int dateGroupP) {
		return receivableTotalDays != null ? receivableTotalDays.get(dateGroupP) : null;
	}

	public List<ReceivableTotalDayVo> getReceivableTotalDayVos() {
		return receivableTotalDays;
	}

	public String getYear() {
		return saleTotalVo != null ? saleTotalVo.getYear() : null;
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

	public void setReceivableTotalDays(List<ReceivableTotalDayVo> receivableTotalDays) {
		this.receivableTotalDays = receivableTotalDays;
	}

	public int size() {
		int size = 0;
		if (receivableTotalDays != null) {
			size += receivableTotalDays.size();
		}
		return size;
	}
}
