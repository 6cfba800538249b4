/*
 * Wraps a PurchaseRateVo summary together with its list of PurchaseRateDetailVo rows so a grouped
 * view can read both. Each summary field is forwarded, and its getter returns null whenever the
 * summary is null. The detail list is attached after construction through
 * setPurchaseRateDetailVos. The success flag and error resource id are set separately by whoever
 * loads the data.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.PurchaseRateDetailVo;
import ue.core.report.vo.PurchaseRateVo;

public class ProcurementObjectivesModel {

	private PurchaseRateVo purchaseRateVo;
	private List<PurchaseRateDetailVo> purchaseRateDetailVos;
	private boolean succeed;
	private String errorInfoResId;

	public ProcurementObjectivesModel(PurchaseRateVo purchaseRateVo) {
		this.purchaseRateVo = purchaseRateVo;
	}

	public String getErrorInfoResId() {
		return errorInfoResId;
	}

	public String getName() {
		return purchaseRateVo != null ? purchaseRateVo.getName() : null;
	}

	public BigDecimal getPurchaseMoney() {
		return purchaseRateVo != null ? purchaseRateVo.getPurchaseMoney() : null;
	}

	public List<PurchaseRateDetailVo> getPurchaseRateDetailVos() {
		return purchaseRateDetailVos;
	}

	/**
	 * groupPosition indexes the detail list directly, so it must lie between 0 and size() minus 1;
	 * null comes back only while no list is set.
	 */
	public PurchaseRateDetailVo getPurchaseTotalDayChild(int groupPosition) {
		return purchaseRateDetailVos != null ? purchaseRateDetailVos.get(groupPosition) : null;
	}

	public BigDecimal getRate() {
		return purchaseRateVo != null ? purchaseRateVo.getRate() : null;
	}

	public BigDecimal getTotalObjective() {
		return purchaseRateVo != null ? purchaseRateVo.getTotalObjective() : null;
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

	public void setPurchaseRateDetailVos(List<PurchaseRateDetailVo> purchaseRateDetailVos) {
		this.purchaseRateDetailVos = purchaseRateDetailVos;
	}

	public int size() {
		int size = 0;
		if (purchaseRateDetailVos != null) {
			size += purchaseRateDetailVos.size();
		}
		return size;
	}
}
