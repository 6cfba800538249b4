/*
 * Holds two BigDecimal totals in a serializable holder that fastjson maps field by field; neither
 * is computed in this class, and each stays null until set.
 */
package ue.core.biz.vo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.math.BigDecimal;

public final class FeeCountVo implements Serializable {

	@JSONField
	private BigDecimal totalFactoryMoney;
	
	@JSONField
	private BigDecimal totalMoney;

	public BigDecimal getTotalFactoryMoney() {
		return totalFactoryMoney;
	}

	public BigDecimal getTotalMoney() {
		return totalMoney;
	}

	public void setTotalFactoryMoney(BigDecimal totalFactoryMoney) {
		this.totalFactoryMoney = totalFactoryMoney;
	}

	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}
}
