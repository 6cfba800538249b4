/*
 * Records one shop-inspection photo entry of the bas_inspection_image table: the customer visited,
 * the enterprise, the shooter's id and name, the shoot date and a remark. The customer and shooter
 * fields carry fastjson annotations, so they travel in JSON under the keys customerId and
 * shooterId while keeping shorter Java names.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import ue.core.common.entity.SyncEntity;

public class InspectionImage extends SyncEntity {

    private static final long serialVersionUID = 8961041927445231451L;

    public static final String TABLE = "bas_inspection_image";

    /**
     * 客户
     */
    @JSONField(name = "customerId")
    private String customer;

    /**
     * 企业
     */
    private String enterprise;

    /**
     * 备注
     */
    private String remark;

    /**
     * 拍摄日期
     */
    private Date shootDate;

    /**
     * 拍摄人
     */
    @JSONField(name = "shooterId")
    private String shooter;

    /**
     * 拍摄人名称
     */
    private String shooterName;

    /**
     * fastjson maps this property to the JSON key customerId, not customer.
     */
    public String getCustomer() {
        return customer;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the stored Date object itself, so changing it through the result also changes this
     * entity.
     */
    public Date getShootDate() {
        return shootDate;
    }

    /**
     * Serialized as shooterId; shooterName is a separate field and is never filled from this one
     * here.
     */
    public String getShooter() {
        return shooter;
    }

    public String getShooterName() {
        return shooterName;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShootDate(Date shootDate) {
        this.shootDate = shootDate;
    }

    public void setShooter(String shooter) {
        this.shooter = shooter;
    }

    public void setShooterName(String shooterName) {
        this.shooterName = shooterName;
    }

}
