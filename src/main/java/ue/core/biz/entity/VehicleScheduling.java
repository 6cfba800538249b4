/*
 * Holds one vehicle dispatch record as a mutable bean on top of BaseEntity: vehicle and
 * handling-user ids, crew fields, planned dates, load totals, a status and the enterprise.
 * Fastjson maps shipVehicle and currentEnterpriseUser to keys ending in Id, while
 * deliveryAccountsId carries that suffix in its own name. Accessors only read or assign fields, so
 * status order and date order are not checked here, and the weight and volume totals are not
 * derived.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 车辆调度
 */
public class VehicleScheduling extends BaseEntity {

    /**
     * Changing this value makes earlier serialized VehicleScheduling objects unreadable by Java
     * serialization.
     */
    private static final long serialVersionUID = -3842238905109424679L;

    /**
     * A compile-time constant that is inlined into the classes using it, so changing it means
     * recompiling them.
     */
    public static final String TABLE = "biz_vehicle_scheduling";

    /**
     * Four states in declared order; setStatus accepts any of them, or null, in any sequence, so a
     * jump from created straight to finished is stored as it is.
     */
    public enum Status {
        created, beginned, ended, finished
    }

    // 派单编码
    private String code;
    // 配送车辆
    @JSONField(name = "shipVehicleId")
    private String shipVehicle;
    // 当前处理员工
    @JSONField(name = "currentEnterpriseUserId")
    private String currentEnterpriseUser;
    // 配送账目
    private String deliveryAccountsId;
    // 主驾
    private String principals;
    // 副驾
    private String assistPrincipals;
    // 押运
    private String driver;
    // 出发日期
    private Date beginDate;
    // 预计回归日期
    private Date endDate;
    // 发货日期
    private Date sendDate;
    // 总重量
    private BigDecimal totalWeight;
    // 总体积
    private BigDecimal totalVolume;
    // 状态
    @JSONField(name = "status")
    private Status status;
    // 所属企业
    private String enterprise;
    // 备注
    private String remark;

    public String getAssistPrincipals() {
        return assistPrincipals;
    }

    /**
     * beginDate and endDate are stored separately with no check that endDate comes after
     * beginDate, and both getters return the mutable Date itself.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    public String getCode() {
        return code;
    }

    public String getCurrentEnterpriseUser() {
        return currentEnterpriseUser;
    }

    public String getDeliveryAccountsId() {
        return deliveryAccountsId;
    }

    public String getDriver() {
        return driver;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * principals, assistPrincipals and driver are plain Strings with no annotation, so their JSON
     * keys match the field names.
     */
    public String getPrincipals() {
        return principals;
    }

    public String getRemark() {
        return remark;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public String getShipVehicle() {
        return shipVehicle;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * totalVolume and totalWeight are stored as given rather than summed from any load lines.
     */
    public BigDecimal getTotalVolume() {
        return totalVolume;
    }

    public BigDecimal getTotalWeight() {
        return totalWeight;
    }

    public void setAssistPrincipals(String assistPrincipals) {
        this.assistPrincipals = assistPrincipals;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentEnterpriseUser(String currentEnterpriseUser) {
        this.currentEnterpriseUser = currentEnterpriseUser;
    }

    public void setDeliveryAccountsId(String deliveryAccountsId) {
        this.deliveryAccountsId = deliveryAccountsId;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setPrincipals(String principals) {
        this.principals = principals;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public void setShipVehicle(String shipVehicle) {
        this.shipVehicle = shipVehicle;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTotalVolume(BigDecimal totalVolume) {
        this.totalVolume = totalVolume;
    }

    public void setTotalWeight(BigDecimal totalWeight) {
        this.totalWeight = totalWeight;
    }

}
