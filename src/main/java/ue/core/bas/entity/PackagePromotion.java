/*
 * Header of a bundle promotion in bas_package_promotion. It stores a name, the enterprise, begin
 * and end dates, an enable flag, the bundle price (packageMoney) beside the undiscounted total
 * (sourceMoney), a remark and a Type. PackagePromotionGoodsDtl and PackagePromotionCustomerDtl
 * each carry a packagePromotion String. This class keeps no list of those rows and computes none
 * of its amounts from them.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 套餐促销
 */
public final class PackagePromotion extends SyncEntity {

    private static final long serialVersionUID = -4067753209161558426L;

    public static final String TABLE = "bas_package_promotion";

    /**
     * 开始日期
     */
    private Date beginDate;

    /**
     * 是否启用
     */
    private Boolean enable;

    /**
     * 结束日期
     */
    private Date endDate;

    /**
     * 企业
     */
    private String enterprise;

    /**
     * 名称
     */
    private String name;

    /**
     * 套装金额
     */
    private BigDecimal packageMoney;

    /**
     * 备注
     */
    private String remark;

    /**
     * 原始金额
     */
    private BigDecimal sourceMoney;

    /**
     * 类型
     */
    private Type type;

    /**
     * The two constants share names with the customer and customerCategory fields of
     * PackagePromotionCustomerDtl; nothing in this code links them.
     */
    public enum Type {
        customer, customerCategory;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    /**
     * Boxed Boolean, so an unset flag reads as null; callers decide whether null counts as enabled
     * or disabled.
     */
    public Boolean getEnable() {
        return enable;
    }

    /**
     * Dates are stored as given; any ordering between beginDate and endDate is left to callers.
     */
    public Date getEndDate() {
        return endDate;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getName() {
        return name;
    }

    /**
     * packageMoney and sourceMoney are set separately and neither is derived from the other. A
     * discount such as 100 source to 80 package exists only if both setters are called with those
     * values.
     */
    public BigDecimal getPackageMoney() {
        return packageMoney;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getSourceMoney() {
        return sourceMoney;
    }

    public Type getType() {
        return type;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageMoney(BigDecimal packageMoney) {
        this.packageMoney = packageMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSourceMoney(BigDecimal sourceMoney) {
        this.sourceMoney = sourceMoney;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
