/*
 * Holds one customer's row in a category coverage analysis: the category, the customer's id, code
 * and name, a shipment total and that total's share. Values are only stored and returned, so
 * shipSummaryRate is never worked out from shipSummary here.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *@description 品类分析覆盖
 */
public final class CategoryAnalyseCoverVo implements Serializable {
	//品类名称
	private String categoryName;
	//客户代码
	private String code;
	//客户ID
	private String customerId;
	//客户名称
	private String name;
	//出货汇总
	private BigDecimal shipSummary;
	//出货汇总占比
	private BigDecimal shipSummaryRate;
	
	public String getCategoryName() {
		return categoryName;
	}	
	public String getCode() {
		return code;
	}	
	public String getCustomerId() {
		return customerId;
	}
	public String getName() {
		return name;
	}
	public BigDecimal getShipSummary() {
		return shipSummary;
	}
	/**
	 * The rate comes back exactly as set, with the caller's scale. Compare it with compareTo,
	 * since BigDecimal.equals also compares scale and treats 0.5 and 0.50 as different.
	 */
	public BigDecimal getShipSummaryRate() {
		return shipSummaryRate;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setShipSummary(BigDecimal shipSummary) {
		this.shipSummary = shipSummary;
	}
	public void setShipSummaryRate(BigDecimal shipSummaryRate) {
		this.shipSummaryRate = shipSummaryRate;
	}	
}
