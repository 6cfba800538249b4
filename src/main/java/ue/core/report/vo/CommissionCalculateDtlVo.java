/*
 * Holds one detail row of a commission calculation. It carries product grouping labels, a
 * dimension with the code and name it refers to, and a base. It also carries sale and receipt
 * target quantity, money and profit, each paired with a match rate, plus a coefficient and the
 * calculated result. Fields are only stored and returned, so commissionCalculate is whatever the
 * caller set and is not derived from the targets, rates or coefficient here. Nothing checks that
 * code and name fit the dimension.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *@description 提成明细统计
 */
public final class CommissionCalculateDtlVo implements Serializable {
	
	//品牌
	private String brand;
	//大类
	private String bigClass;
	//小类
	private String smallClass;
	//根据统计维度区分为CASH专案,成本类型，厂商，区域，业务等
	private String dimension;
	//品类
	private String category;
	//商品
	private String goods;
	//根据统计维度区分为CASH专案的代码,或者成本类别的编号,厂商,区域,业务等的ID
	private String code;
	// 根据统计维度区分为CASH专案的名称
	private String name;
	//点数基准
	private String base;
	//目标销售数量
	private BigDecimal saleQty;
	//销售数量符合率
	private BigDecimal saleQtyRate;
	//目标销售金额
	private BigDecimal saleMoney;
	//销售金额符合率
	private BigDecimal saleMoneyRate;
	//目标销售毛利
	private BigDecimal saleProfit;
	//销售毛利符合率
	private BigDecimal saleProfitRate;
	//目标铺货数量
	private BigDecimal receiptQty;
	//铺货数量符合率
	private BigDecimal receiptQtyRate;
	//目标铺货金额
	private BigDecimal receiptMoney;
	//铺货金额符合率
	private BigDecimal receiptMoneyRate;
	//目标铺货毛利
	private BigDecimal receiptProfit;
	//铺货毛利符合率
	private BigDecimal receiptProfitRate;
	//提成基准系数
	private BigDecimal coefficient;
	//规则计算
	private BigDecimal commissionCalculate;
	
	/**
	 * base is a String rather than a number, so any arithmetic on it needs parsing by the caller,
	 * and nothing here checks its format.
	 */
	public String getBase() {
		return base;
	}
	public String getBigClass() {
		return bigClass;
	}
	public String getBrand() {
		return brand;
	}
	public String getCategory() {
		return category;
	}
	/**
	 * code and name are plain strings whose meaning shifts with dimension, so a consumer must read
	 * dimension first to know which kind of identifier code carries.
	 */
	public String getCode() {
		return code;
	}
	/**
	 * coefficient starts as null like every other field, so a caller multiplying by it must supply
	 * its own value when it is unset.
	 */
	public BigDecimal getCoefficient() {
		return coefficient;
	}
	public BigDecimal getCommissionCalculate() {
		return commissionCalculate;
	}
	public String getDimension() {
		return dimension;
	}
	public String getGoods() {
		return goods;
	}
	public String getName() {
		return name;
	}
	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}
	/**
	 * Each rate is independent of its target. Nothing recomputes receiptMoneyRate when
	 * receiptMoney changes, so both must be set together.
	 */
	public BigDecimal getReceiptMoneyRate() {
		return receiptMoneyRate;
	}
	public BigDecimal getReceiptProfit() {
		return receiptProfit;
	}
	public BigDecimal getReceiptProfitRate() {
		return receiptProfitRate;
	}
	public BigDecimal getReceiptQty() {
		return receiptQty;
	}
	public BigDecimal getReceiptQtyRate() {
		return receiptQtyRate;
	}
	public BigDecimal getSaleMoney() {
		return saleMoney;
	}
	public BigDecimal getSaleMoneyRate() {
		return saleMoneyRate;
	}
	public BigDecimal getSaleProfit() {
		return saleProfit;
	}
	public BigDecimal getSaleProfitRate() {
		return saleProfitRate;
	}
	public BigDecimal getSaleQty() {
		return saleQty;
	}
	/**
	 * Rates keep the scale they were set with. Use compareTo when checking them, since
	 * BigDecimal.equals treats 1.0 and 1.00 as unequal.
	 */
	public BigDecimal getSaleQtyRate() {
		return saleQtyRate;
	}
	public String getSmallClass() {
		return smallClass;
	}
	public void setBase(String base) {
		this.base = base;
	}
	public void setBigClass(String bigClass) {
		this.bigClass = bigClass;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCoefficient(BigDecimal coefficient) {
		this.coefficient = coefficient;
	}
	public void setCommissionCalculate(BigDecimal commissionCalculate) {
		this.commissionCalculate = commissionCalculate;
	}
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	public void setGoods(String goods) {
		this.goods = goods;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}
	public void setReceiptMoneyRate(BigDecimal receiptMoneyRate) {
		this.receiptMoneyRate = receiptMoneyRate;
	}
	public void setReceiptProfit(BigDecimal receiptProfit) {
		this.receiptProfit = receiptProfit;
	}
	public void setReceiptProfitRate(BigDecimal receiptProfitRate) {
		this.receiptProfitRate = receiptProfitRate;
	}
	public void setReceiptQty(BigDecimal receiptQty) {
		this.receiptQty = receiptQty;
	}
	public void setReceiptQtyRate(BigDecimal receiptQtyRate) {
		this.receiptQtyRate = receiptQtyRate;
	}
	public void setSaleMoney(BigDecimal saleMoney) {
		this.saleMoney = saleMoney;
	}
	public void setSaleMoneyRate(BigDecimal saleMoneyRate) {
		this.saleMoneyRate = saleMoneyRate;
	}
	public void setSaleProfit(BigDecimal saleProfit) {
		this.saleProfit = saleProfit;
	}
	public void setSaleProfitRate(BigDecimal saleProfitRate) {
		this.saleProfitRate = saleProfitRate;
	}
	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}
	public void setSaleQtyRate(BigDecimal saleQtyRate) {
		this.saleQtyRate = saleQtyRate;
	}
	public void setSmallClass(String smallClass) {
		this.smallClass = smallClass;
	}
}
