/*
 * A return-reason entry of bas_return_reason holding the enterprise, the reason text and a remark
 * through plain accessors.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 退货原因
 */
public final class ReturnReason extends SyncEntity {

    private static final long serialVersionUID = 3462521505578850893L;

    public static final String TABLE = "bas_return_reason";

    /**
     * 企业
     */
    private String enterprise;

    /**
     * 退货原因
     */
    private String reason;

    /**
     * 备注
     */
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * Returns the reason text as stored, null until setReason is called.
     */
    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
