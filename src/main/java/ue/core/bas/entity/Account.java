/*
 * Holds one account record as a mutable bean mapped to the table named by TABLE: each field is
 * read and written only through its getter and setter, with no checks or defaults, and the owning
 * enterprise is kept as a String value. The nested Type enum limits the kind of account to two
 * constants.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 账户信息
 */
public final class Account extends BaseEntity {
    private static final long serialVersionUID = 4815293609353266322L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_account";

    /**
     * 所属企业
     */
    private String enterprise;
    /**
     * 账户类型
     */
    private Type type;
    /**
     * 是否为默认账户
     */
    private Boolean isDefault;
    /**
     * 名称
     */
    private String name;
    /**
     * 备注描述
     */
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * Returns the Boolean wrapper, which stays null until set; unboxing it into a boolean then
     * throws NullPointerException.
     */
    public Boolean getIsDefault() {
        return isDefault;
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

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setIsDefault(Boolean aDefault) {
        isDefault = aDefault;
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
     * 账户类型
     */
    public enum Type {
        /**
         * 现金账户
         */
        cash,
        /**
         * 转账账户
         */
        transfer
    }

}
