/*
 * Holds the header of a stock-check document: warehouse, check date, checker, operator, code,
 * remark and status. Fields are only stored and returned by paired accessors, and two ids are
 * mapped to different JSON keys by fastjson annotations.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 盘点
 * 
 */
public final class CheckStock extends BaseEntity {

    private static final long serialVersionUID = -6536979854455817745L;
    /**
     * Table name as a public constant; this class never reads it.
     */
    public static final String TABLE = "biz_check_stock";

    private Date checkDate; // 盘点日期
    /**
     * fastjson uses checkerId as the JSON key. The checkerName field below is a separate display
     * value that callers must keep in step with this id.
     */
    @JSONField(name = "checkerId")
    private String checker; // 盘点人 id
    private String checkerName; // 盘点人姓名
    private String code; // 单号
    private String enterprise; // 企业 id
    /**
     * JSON key operatorId for the operator's id.
     */
    @JSONField(name = "operatorId")
    private String operator; // 操作人 id
    private String operatorName; // 操作人姓名
    private String remark; // 备注
    @JSONField(name = "status")
    private Status status; // 状态
    private String warehouse; // 仓库

    /**
     * Hands out the stored Date reference itself, so callers that modify it alter this entity.
     */
    public Date getCheckDate() {
        return checkDate;
    }

    public String getChecker() {
        return checker;
    }

    public String getCheckerName() {
        return checkerName;
    }

    public String getCode() {
        return code;
    }

    public String getEnterprise() {
        return enterprise;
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

    public Status getStatus() {
        return status;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    public void setChecker(String checker) {
        this.checker = checker;
    }

    public void setCheckerName(String checkerName) {
        this.checkerName = checkerName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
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

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * States of the check document. The lowercase names are the strings name() returns and
     * Enum.valueOf accepts, so any other text fails to parse.
     */
    public static enum Status {
        created, finished;
    }

}
