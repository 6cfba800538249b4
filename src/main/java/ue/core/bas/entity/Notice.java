/*
 * A notice record with title, content, notice date, enterprise and a Type for industry news,
 * system notice or upgrade notice. It extends BaseEntity and, unlike the other classes here,
 * declares no TABLE constant.
 */
package ue.core.bas.entity;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 公告
 */
public final class Notice extends BaseEntity {

    private static final long serialVersionUID = -2864722948921040988L;

    /**
     * 内容
     */
    private String content;

    /**
     * @see Enterprise
     */
    private String enterprise;

    /**
     * 公告日期
     */
    private Date noticeDate;

    /**
     * 标题
     */
    private String title;

    /**
     * 类型
     *
     * @see Type
     */
    private Type type;

    /**
     * Three notice kinds; the constants have no fields, so name() is their only textual form.
     */
    public enum Type {
        /**
         * 行业资讯
         */
        businessNews,
        /**
         * 系统公告
         */
        systemNotice,
        /**
         * 升级公告
         */
        upgradeNotice;
    }

    public String getContent() {
        return content;
    }

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * Returns the live Date reference, so mutating it alters this notice's date.
     */
    public Date getNoticeDate() {
        return noticeDate;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setNoticeDate(Date noticeDate) {
        this.noticeDate = noticeDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
