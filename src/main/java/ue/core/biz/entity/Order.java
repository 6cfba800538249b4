/*
 * Holds an order header: a Type and Status, the parties involved (customer, consignee, shipper,
 * operator, approver), dates for several steps, money totals, boolean flags, and shipping and
 * signature details. Every member is a plain accessor with no validation, so keeping fields
 * consistent, such as type against isReturn or status against approveDate, is left to callers.
 * fastjson annotations map JSON keys ending in Id onto shorter Java properties, and one setter
 * annotation lets sourceOrder be read under the same key it is written with. settleType reuses the
 * SettleType enum nested in Customer.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.bas.entity.Customer;
import ue.core.common.entity.SyncEntity;

/**
 * Not final, unlike MapLocation, so it can be subclassed.
 */
public class Order extends SyncEntity {
    /**
     * Constants are written to JSON by name, so renaming one changes the serialized values.
     */
    public enum Type {
        beginSalesOrder,
        salesOrder,
        returnOrder,
        allowancesOrder,
        beddingOrder,
        oweGoodsOrder,
        deliveryGoodsOrder;
    }

    /**
     * Declaration order fixes ordinal() and compareTo, with rejected first and finished last;
     * setStatus does not enforce any transition between them.
     */
    public enum Status {
        rejected,

        created,

        approved,

        shipped,

        signed,

        finished
    }

    public static final String TABLE = "biz_order";

    private static final long serialVersionUID = 6601554698580261888L;

    private Type type;

    private Status status;

    private String code;

    private String enterprise;

    /**
     * The JSON key departmentId maps here, while unannotated neighbors such as customer and
     * deliveryWarehouse use their own names as keys.
     */
    @JSONField(name = "departmentId")
    private String department;

    @JSONField(name = "operatorId")
    private String operator;

    private String operatorName;

    private Date orderDate;

    private Date outDate;

    private String customer;

    private String deliveryWarehouse;

    private String settlement;

    /**
     * The type comes from Customer.SettleType, so adding or renaming constants there changes what
     * this field can hold.
     */
    private Customer.SettleType settleType;

    /**
     * consigneeId, receiptId and shipperId map to consignee, receipt and shipper; the matching
     * Name fields are separate and never filled from them.
     */
    @JSONField(name = "consigneeId")
    private String consignee;

    private String consigneeName;

    private Date consignDate;

    @JSONField(name = "receiptId")
    private String receipt;

    @JSONField(name = "shipperId")
    private String shipper;

    private String shipperName;

    private BigDecimal totalQty;

    private BigDecimal totalWeight;

    private BigDecimal totalVolume;

    /**
     * The money figures are independent. Nothing here derives receivableMoney from totalMoney,
     * discountMoney and preferential, so after totalMoney is set to 100 and discountMoney to 10,
     * receivableMoney still reads whatever was last set. Compare values with compareTo, because
     * BigDecimal.equals treats 100 and 100.00 as different.
     */
    private BigDecimal totalMoney;

    private BigDecimal totalCost;

    private BigDecimal discountMoney;

    private BigDecimal preferential;

    private BigDecimal receivableMoney;

    private BigDecimal receiptMoney;

    private BigDecimal preReceiptMoney;

    private Date preReceiptDate;

    /**
     * The flags are boxed Booleans that may be null, and unboxing a null one in a condition throws
     * NullPointerException. Their getters are named getIsX, so bean and JSON property names keep
     * the is prefix, for example isReturn.
     */
    private Boolean isAllowances;

    /**
     * isReturn and isAllowances sit beside Type.returnOrder and Type.allowancesOrder with no code
     * linking them, so each must be set on its own.
     */
    private Boolean isReturn;

    private Boolean isTruckSale;

    /**
     * Cancellation is a separate flag, not a Status constant, so this class allows it together
     * with any status value.
     */
    private Boolean isCancelled;

    private Boolean isOutOfSalePriceRange;

    private Boolean hasGift;

    /**
     * An Integer that is null until set, so an expression such as prints + 1 unboxes it and throws
     * on null.
     */
    private Integer prints;

    private Date settleDate;

    private Date approveDate;

    private String approver;

    private String approverName;

    /**
     * Can be set with any status; nothing clears it when the status changes.
     */
    private String unapprovedReason;

    private Date shipDate;

    private String shipCode;

    private String shipVehicle;

    /**
     * Unlike in Move, this field has no annotation, so JSON uses signatureImage as the key rather
     * than signatureImageId.
     */
    private String signatureImage;

    private String signatureImageUrl;

    private String remark;

    /**
     * Read through getSourceOrder but written through setSourceOrderId, which is why that setter
     * carries an annotation.
     */
    private String sourceOrder;

    private Boolean isUpdatedSalePrice;

    /**
     * Date getters return the stored object, not a copy, so changing the returned Date changes
     * this order.
     */
    public Date getApproveDate() {
        return approveDate;
    }

    public String getApprover() {
        return approver;
    }

    public String getApproverName() {
        return approverName;
    }

    public String getCode() {
        return code;
    }

    public Date getConsignDate() {
        return consignDate;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDeliveryWarehouse() {
        return deliveryWarehouse;
    }

    public String getDepartment() {
        return department;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public Boolean getHasGift() {
        return hasGift;
    }

    public Boolean getIsAllowances() {
        return isAllowances;
    }

    public Boolean getIsCancelled() {
        return isCancelled;
    }

    public Boolean getIsOutOfSalePriceRange() {
        return isOutOfSalePriceRange;
    }

    public Boolean getIsReturn() {
        return isReturn;
    }

    public Boolean getIsTruckSale() {
        return isTruckSale;
    }

    public Boolean getIsUpdatedSalePrice() {
        return isUpdatedSalePrice;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public Date getOutDate() {
        return outDate;
    }

    public Date getPreReceiptDate() {
        return preReceiptDate;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public BigDecimal getPreferential() {
        return preferential;
    }

    public Integer getPrints() {
        return prints;
    }

    public String getReceipt() {
        return receipt;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public String getRemark() {
        return remark;
    }

    public Date getSettleDate() {
        return settleDate;
    }

    public Customer.SettleType getSettleType() {
        return settleType;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getShipCode() {
        return shipCode;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public String getShipVehicle() {
        return shipVehicle;
    }

    public String getShipper() {
        return shipper;
    }

    public String getShipperName() {
        return shipperName;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public String getSignatureImageUrl() {
        return signatureImageUrl;
    }

    public String getSourceOrder() {
        return sourceOrder;
    }

    public Status getStatus() {
        return status;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public BigDecimal getTotalVolume() {
        return totalVolume;
    }

    public BigDecimal getTotalWeight() {
        return totalWeight;
    }

    public Type getType() {
        return type;
    }

    public String getUnapprovedReason() {
        return unapprovedReason;
    }

    public void setApproveDate(Date approveDate) {
        this.approveDate = approveDate;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public void setApproverName(String approverName) {
        this.approverName = approverName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConsignDate(Date consignDate) {
        this.consignDate = consignDate;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setHasGift(Boolean hasGift) {
        this.hasGift = hasGift;
    }

    public void setIsAllowances(Boolean isAllowances) {
        this.isAllowances = isAllowances;
    }

    public void setIsCancelled(Boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public void setIsOutOfSalePriceRange(
            Boolean isOutOfSalePriceRange) {
        this.isOutOfSalePriceRange = isOutOfSalePriceRange;
    }

    public void setIsReturn(Boolean isReturn) {
        this.isReturn = isReturn;
    }

    public void setIsTruckSale(Boolean isTruckSale) {
        this.isTruckSale = isTruckSale;
    }

    public void setIsUpdatedSalePrice(Boolean isUpdatedSalePrice) {
        this.isUpdatedSalePrice = isUpdatedSalePrice;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    public void setPreReceiptDate(Date preReceiptDate) {
        this.preReceiptDate = preReceiptDate;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public void setPreferential(BigDecimal preferential) {
        this.preferential = preferential;
    }

    public void setPrints(Integer prints) {
        this.prints = prints;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSettleDate(Date settleDate) {
        this.settleDate = settleDate;
    }

    public void setSettleType(Customer.SettleType settleType) {
        this.settleType = settleType;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public void setShipCode(String shipCode) {
        this.shipCode = shipCode;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    public void setShipVehicle(String shipVehicle) {
        this.shipVehicle = shipVehicle;
    }

    public void setShipper(String shipper) {
        this.shipper = shipper;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    public void setSignatureImageUrl(String signatureImageUrl) {
        this.signatureImageUrl = signatureImageUrl;
    }

    /**
     * fastjson would otherwise bind this setter to the key sourceOrderId, while getSourceOrder
     * writes sourceOrder. The annotation makes reading use the key that writing produces, so
     * {"sourceOrder":"A1"} fills the field.
     */
    @JSONField(name = "sourceOrder")
    public void setSourceOrderId(String sourceOrder) {
        this.sourceOrder = sourceOrder;
    }

    /**
     * Accepts any Status, including a jump from rejected to finished; no transition is checked.
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public void setTotalVolume(BigDecimal totalVolume) {
        this.totalVolume = totalVolume;
    }

    public void setTotalWeight(BigDecimal totalWeight) {
        this.totalWeight = totalWeight;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setUnapprovedReason(String unapprovedReason) {
        this.unapprovedReason = unapprovedReason;
    }
}
