/*
 * Stores one employee's commission result for a month and commission item: a calculated amount, an
 * adjustment and the actual amount, plus the item's name and type. The three amounts are
 * independent fields with no arithmetic between them. Any rule tying actualCommission to
 * calculateCommission and adjustCommission lives with whoever sets them. Employee and commission
 * item ids are exposed in JSON as employeeId and commissionId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 员工提成计算表
 * 
 */
public final class EmployeeCommissionCalculate extends BaseEntity {

    /**
     * Table name as a public constant; not read inside this class.
     */
    public static final String TABLE = "biz_employee_commission_calculate";
    private static final long serialVersionUID = 7995313748579704117L;

    /**
     * BigDecimal amounts; equals is scale-sensitive, so use compareTo to test, say, 120.5 against
     * 120.50.
     */
    private BigDecimal actualCommission; // 实际提成
    private BigDecimal adjustCommission; // 调整提成
    private BigDecimal calculateCommission; // 计算提成
    private String code; // 单号
    /**
     * JSON key commissionId; the name field below holds the item's name separately.
     */
    @JSONField(name = "commissionId")
    private String commission; // 提成项 id
    @JSONField(name = "employeeId")
    private String employee; // 员工 id
    private String employeeName; // 员工名称
    private String enterprise; // 企业 id
    /**
     * Stored as a full Date with no truncation here. Two values in the same month compare unequal
     * unless callers normalise the day and time.
     */
    private Date month; // 月份
    private String name; // 提成项名称
    private String remark; // 备注
    private Type type; // 提成项类型

    public BigDecimal getActualCommission() {
        return actualCommission;
    }

    public BigDecimal getAdjustCommission() {
        return adjustCommission;
    }

    public BigDecimal getCalculateCommission() {
        return calculateCommission;
    }

    public String getCode() {
        return code;
    }

    public String getCommission() {
        return commission;
    }

    public String getEmployee() {
        return employee;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public Date getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public Type getType() {
        return type;
    }

    public void setActualCommission(BigDecimal actualCommission) {
        this.actualCommission = actualCommission;
    }

    public void setAdjustCommission(BigDecimal adjustCommission) {
        this.adjustCommission = adjustCommission;
    }

    public void setCalculateCommission(BigDecimal calculateCommission) {
        this.calculateCommission = calculateCommission;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setMonth(Date month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Kind of commission item; name() returns these lowercase spellings, and Enum.valueOf rejects
     * any other text.
     */
    public static enum Type {

        sales, receipt, shipper;
    }

}
