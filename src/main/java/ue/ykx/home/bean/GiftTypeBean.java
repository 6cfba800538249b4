/*
 * Data holder that adds a name and three BigDecimal amounts to the fields it inherits from
 * SyncEntity. Each is exposed through a plain getter and setter with no checks, so any of them may
 * be null.
 */
package ue.ykx.home.bean;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

public class GiftTypeBean extends SyncEntity {
	private String name;

	private BigDecimal centerNum;

	private BigDecimal smallNum;

	private BigDecimal bigNum;

	public BigDecimal getBigNum() {
		return bigNum;
	}

	public BigDecimal getCenterNum() {
		return centerNum;
	}

	public String getName() {
		return name;
	}

	public BigDecimal getSmallNum() {
		return smallNum;
	}

	public void setBigNum(BigDecimal bigNum) {
		this.bigNum = bigNum;
	}

	public void setCenterNum(BigDecimal centerNum) {
		this.centerNum = centerNum;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSmallNum(BigDecimal smallNum) {
		this.smallNum = smallNum;
	}
}
