/*
 * Describes a delivery vehicle of an enterprise: plate number, the person responsible, a remark
 * and a load volume. It extends BaseEntity rather than SyncEntity, and it is final, so no view
 * class can extend it.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

public final class ShipVehicle extends BaseEntity{
    public static final String TABLE = "bas_ship_vehicle";

    private static final long serialVersionUID = -801865276151854210L;

    private String enterprise;

    private String plateNumber; //车牌号

    private String principals; //负责人

    private String remark; //备注

    /**
     * BigDecimal keeps the volume exact. No unit, scale or sign is enforced, and null means the
     * volume is not set.
     */
    private BigDecimal volume; //容量

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPrincipals() {
        return principals;
    }

    public void setPrincipals(String principals) {
        this.principals = principals;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getVolume() {
        return volume;
    }

    public void setVolume(BigDecimal volume) {
        this.volume = volume;
    }
}
