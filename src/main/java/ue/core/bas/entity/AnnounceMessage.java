/*
 * Holds one announcement message as a mutable bean for the table named by TABLE. Every field
 * passes straight through its getter and setter with no validation, and the read flag and the Type
 * constant are the only non-text state.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 公告消息
 */
public final class AnnounceMessage extends BaseEntity {
    /**
     * Serialization version constant; keep it unchanged so that earlier serialized instances still
     * match this class.
     */
    private static final long serialVersionUID = -9079226088655523696L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_message";

    /**
     * 所属企业
     */
    private String enterprise;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 名称
     */
    private String name;
    /**
     * 公告消息类型
     */
    private Type type;
    /**
     * 是否已读
     */
    private Boolean isRead;

    public String getContent() {
        return content;
    }

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * May return null for a message whose read state was never set, so test it with
     * Boolean.TRUE.equals rather than unboxing it.
     */
    public Boolean getIsRead() {
        return isRead;
    }

    public String getName() {
        return name;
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

    public void setIsRead(Boolean read) {
        isRead = read;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * 公告消息类型
     */
    public static enum Type {
        /**
         * 通知
         */
        notification,
        /**
         * 警告
         */
        warning
    }

}
