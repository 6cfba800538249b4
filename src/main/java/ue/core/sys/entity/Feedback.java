/*
 * Serializable-style entity for one feedback submission, holding the submitting user's id, the
 * content, a mobile number and a remark. It has plain getters and setters with no validation.
 */
package ue.core.sys.entity;

import ue.core.common.entity.BaseEntity;

public final class Feedback extends BaseEntity {
    private static final long serialVersionUID = 6211652946773422320L;
    public static final String TABLE = "sys_feedback";

    /**
     * Set by FeedbackDao.save from the principal id, overwriting whatever the caller stored.
     */
    private String enterpriseUser;
    /**
     * Along with mobile and remark, this is rewritten by FeedbackDao.save through toNullIfEmpty
     * before posting.
     */
    private String content;
    private String mobile;
    private String remark;

    public String getContent() {
        return content;
    }

    public String getEnterpriseUser() {
        return enterpriseUser;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnterpriseUser(String enterpriseUser) {
        this.enterpriseUser = enterpriseUser;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
