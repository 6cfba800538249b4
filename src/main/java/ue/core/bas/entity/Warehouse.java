/*
 * Describes a warehouse of an enterprise with a name, a remark and a flag marking it as a delivery
 * warehouse.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public final class Warehouse extends SyncEntity{
    public static final String TABLE = "bas_warehouse";

    private static final long serialVersionUID = 7313372897854725110L;

    private String enterprise;

    private String name; //名称

    private String remark; //备注

    /**
     * Boxed Boolean, so null is distinct from false. Because the accessors are named getIsDelivery
     * and setIsDelivery, bean tools see a property called isDelivery.
     */
    private Boolean isDelivery; //是否送货仓

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Boolean getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(Boolean isDelivery) {
        this.isDelivery = isDelivery;
    }
}
