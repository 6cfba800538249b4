/*
 * Holds one receipt order row: identifiers, customer and operator names, order and receipt dates
 * kept as plain strings, three money amounts and a two-valued status. Unlike most rows in this
 * package, the class is not final, and nothing here compares, parses or converts the date strings.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceiptTotalOrderVo implements Serializable {
	/**
	 * Nested enum with exactly two constants. Because status is typed by this enum, an instance
	 * can hold only created, finished or null, while type is a free string with no such limit. The
	 * constants are lower case, so name() and toString() return created and finished as written.
	 */
	public static enum Status {
		created, finished
	}

	private String code;
	private String customerName;
	private BigDecimal feeMoney;
	private String id;
	private String operatorName;
	private String orderDate;
	private String receiptDate;
	private BigDecimal receiptMoney;
	private BigDecimal receivableMoney;
	private Status status;
	private String type;

	public String getCode() {
		return code;
	}

	public String getCustomerName() {
		return customerName;
	}

	public BigDecimal getFeeMoney() {
		return feeMoney;
	}

	public String getId() {
		return id;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getReceiptDate() {
		return receiptDate;
	}

	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public Status getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setFeeMoney(BigDecimal feeMoney) {
		this.feeMoney = feeMoney;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setReceiptDate(String receiptDate) {
		this.receiptDate = receiptDate;
	}

	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}
}
