/*
 * Holds the header of a move document: a status, code and move date, the warehouseOut and
 * warehouseIn ids, the people involved, and totals for money and three quantity figures. Every
 * member is a plain accessor, so nothing sums totals or checks that the two warehouses differ.
 * fastjson annotations rename several fields so their JSON keys end in Id while the Java
 * properties do not. MoveDtl in the same package has a move field serialized under the key moveId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * Not final, so it may be subclassed; fields shared with other entities come from SyncEntity.
 */
public class Move extends SyncEntity {
    /**
     * Only two states are declared, and setStatus accepts either at any time, so any order between
     * them is kept by callers.
     */
    public enum Status {
        created,
        finished
    }

    public static final String TABLE = "biz_move";

    private static final long serialVersionUID = 8638733445615480057L;

    /**
     * Null until set; fastjson writes enum constants by name, so renaming created or finished
     * changes the JSON values.
     */
    private Status status;

    private String code;

    private String enterprise;

    /**
     * The JSON key is operatorId while the Java property is operator; operatorName is a separate,
     * unannotated field, so the two are never kept in step here.
     */
    @JSONField(name = "operatorId")
    private String operator;

    private String operatorName;

    private Date moveDate;

    private String warehouseOut;

    private String warehouseIn;

    /**
     * Same renaming: the JSON key handlersId fills this field, and handlersName travels under its
     * own key.
     */
    @JSONField(name = "handlersId")
    private String handlers;

    private String handlersName;

    /**
     * The JSON key signatureImageId fills this field; signatureImageUrl is independent and is not
     * derived from it.
     */
    @JSONField(name = "signatureImageId")
    private String signatureImage;

    private String signatureImageUrl;

    /**
     * Totals are stored as given, and nothing here sums MoveDtl rows into them. BigDecimal.equals
     * also compares scale, so 1.0 and 1.00 differ unless compareTo is used.
     */
    private BigDecimal totalMoney;

    private BigDecimal totalQty;

    /**
     * BigDecimal fields stay null until set, so arithmetic on an unset total throws
     * NullPointerException.
     */
    private BigDecimal totalMidQty;

    private BigDecimal totalLuQty;

    private String remark;

    public String getCode() {
        return code;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getHandlers() {
        return handlers;
    }

    public String getHandlersName() {
        return handlersName;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it alters this entity.
     */
    public Date getMoveDate() {
        return moveDate;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getRemark() {
        return remark;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public String getSignatureImageUrl() {
        return signatureImageUrl;
    }

    public Status getStatus() {
        return status;
    }

    public BigDecimal getTotalLuQty() {
        return totalLuQty;
    }

    public BigDecimal getTotalMidQty() {
        return totalMidQty;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public String getWarehouseIn() {
        return warehouseIn;
    }

    public String getWarehouseOut() {
        return warehouseOut;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setHandlers(String handlers) {
        this.handlers = handlers;
    }

    public void setHandlersName(String handlersName) {
        this.handlersName = handlersName;
    }

    public void setMoveDate(Date moveDate) {
        this.moveDate = moveDate;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    public void setSignatureImageUrl(String signatureImageUrl) {
        this.signatureImageUrl = signatureImageUrl;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTotalLuQty(BigDecimal totalLuQty) {
        this.totalLuQty = totalLuQty;
    }

    public void setTotalMidQty(BigDecimal totalMidQty) {
        this.totalMidQty = totalMidQty;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public void setWarehouseIn(String warehouseIn) {
        this.warehouseIn = warehouseIn;
    }

    public void setWarehouseOut(String warehouseOut) {
        this.warehouseOut = warehouseOut;
    }
}
