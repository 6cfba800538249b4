/*
 * Pairs a ReceiptTotalVo summary with its per-day ReceiptTotalDayVo rows, exposing the summary's
 * month, year and money fields through getters that return null when no summary was given. The day
 * list is attached later with setReceiptTotalDays; until then dateSize and size report 0 and the
 * child getter returns null. The succeed flag and errorInfoResId record the load outcome.
 */
package ue.ykx.model;

import java.math.BigDecimal;
import java.util.List;

import ue.core.report.vo.ReceiptTotalDayVo;
import ue.core.report.vo.ReceiptTotalVo;

public class ReceiptCollectModel {

	private ReceiptTotalVo receiptTotalVo;
	private List<ReceiptTotalDayVo> receiptTotalDays;
	private boolean succeed;
	private String errorInfoResId;

	public ReceiptCollectModel(ReceiptTotalVo receiptTotalVo) {
		this.receiptTotalVo = receiptTotalVo;
	}

	/**
	 * dateSize and size count the same list, so both give 0 for an unset list and, for example, 12
	 * for twelve day rows.
	 */
	public int dateSize() {
		return receiptTotalDays != null ? receiptTotalDays.size() : 0;
	}

	public String getErrorInfoResId() {
		return errorInfoResId;
	}

	public BigDecimal getFeeMoney() {
		return receiptTotalVo != null ? receiptTotalVo.getFeeMoney() : null;
	}

	public String getMonth() {
		return receiptTotalVo != null ? receiptTotalVo.getMonth() : null;
	}

	public BigDecimal getPreReceiptBalance() {
		return receiptTotalVo != null ? receiptTotalVo.getPreReceiptBalance() : null;
	}

	public BigDecimal getPreReceiptDiscount() {
		return receiptTotalVo != null ? receiptTotalVo.getPreReceiptDiscount() : null;
	}

	public BigDecimal getPreReceiptMoney() {
		return receiptTotalVo != null ? receiptTotalVo.getPreReceiptMoney() : null;
	}

	/**
	 * Reads the summary's getDiscountMoney, not a field named after this getter.
	 */
	public BigDecimal getReceiptDiscount() {
		return receiptTotalVo != null ? receiptTotalVo.getDiscountMoney() : null;
	}

	public BigDecimal getReceiptMoney() {
		return receiptTotalVo != null ? receiptTotalVo.getReceiptMoney() : null;
	}

	/**
	 * dateGroupP is a plain index into the day list, valid from 0 to dateSize() minus 1.
	 */
	public ReceiptTotalDayVo getReceiptTotalDayChild(int dateGroupP) {
		return receiptTotalDays != null ? receiptTotalDays.get(dateGroupP) : null;
	}

	public List<ReceiptTotalDayVo> getReceiptTotalDayVos() {
		return receiptTotalDays;
	}

	public BigDecimal getReceivableMoney() {
		return receiptTotalVo != null ? receiptTotalVo.getReceivableMoney() : null;
	}

	public String getYear() {
		return receiptTotalVo != null ? receiptTotalVo.getYear() : null;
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

	public void setReceiptTotalDays(List<ReceiptTotalDayVo> receiptTotalDays) {
		this.receiptTotalDays = receiptTotalDays;
	}

	public int size() {
		int size = 0;
		if (receiptTotalDays != null) {
			size += receiptTotalDays.size();
		}
		return size;
	}
}
