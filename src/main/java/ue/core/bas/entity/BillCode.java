/*
 * Describes how one bill type is coded for an enterprise: a Type constant paired with prefix and
 * postfix strings and a remark, stored as a mutable bean for the table named by TABLE. It extends
 * SyncEntity, and its accessors only store and return values, so nothing here joins the prefix and
 * postfix to any number.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 单据编码
 */
public final class BillCode extends SyncEntity {
    private static final long serialVersionUID = 7204792384463983151L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_bill_code";

    /**
     * 类型
     */
    private Type type;
    /**
     * 前缀
     */
    private String prefix;
    /**
     * 后缀
     */
    private String postfix;
    /**
     * 备注
     */
    private String remark;
    /**
     * 所属企业
     */
    private String enterprise;

    public String getEnterprise() {
        return enterprise;
    }

    public String getPostfix() {
        return postfix;
    }

    public String getPrefix() {
        return prefix;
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

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Constants are lowercase camel case; name() and valueOf use them exactly, so renaming one
     * changes any text mapped from it.
     */
    public enum Type {
        /**
         * 销售
         */
        sale,
        /**
         * 销售退货
         */
        saleBack,
        /**
         * 采购
         */
        purchase,
        /**
         * 采购退货
         */
        purchaseBack
    }

}
