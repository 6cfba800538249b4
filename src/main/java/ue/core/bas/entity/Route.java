/*
 * A node of a route tree in bas_route with a code, name, enterprise, remark, parent reference and
 * leaf flag; fastjson writes parent under the key parentId. The leaf flag is a stored Boolean that
 * is never worked out from child routes, so callers that add or remove children must update it
 * themselves.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import ue.core.common.entity.BaseEntity;

/**
 * 路线
 */
public class Route extends BaseEntity {

    private static final long serialVersionUID = 193595002652617416L;

    public static final String TABLE = "bas_route";

    /**
     * 代码
     */
    private String code;

    /**
     * @see Enterprise
     */
    private String enterprise;

    /**
     * 是否叶子节点
     */
    private Boolean isLeaf;

    /**
     * 名称
     */
    private String name;

    /**
     * 父级ID
     */
    @JSONField(name = "parentId")
    private String parent;

    /**
     * 备注
     */
    private String remark;

    /**
     * 代码
     */
    public String getCode() {
        return code;
    }

    /**
     * @see Enterprise
     */
    public String getEnterprise() {
        return enterprise;
    }

    /**
     * 是否叶子节点
     */
    public Boolean getIsLeaf() {
        // Boxed Boolean, where null means unset, which is distinct from false.
        return this.isLeaf;
    }

    /**
     * 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 父级ID
     */
    public String getParent() {
        // Holds the parent's id as a String, null when no parent was set; in JSON it appears as
        // parentId.
        return parent;
    }

    /**
     * 备注
     */
    public String getRemark() {
        return remark;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setIsLeaf(Boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
