/*
 * Holds one image record of the bas_image table. It stores a business id and the enterprise the
 * image belongs to, four URL strings for the source, large, medium and thumbnail sizes, a sort
 * position, a remark, and a Type saying which kind of business object the picture goes with. Every
 * field is set and read through plain accessors with no checks. Each field therefore stays null
 * until its setter runs, except cacheCode, an int that starts at 0.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 图片
 */
public final class Image extends SyncEntity {

    private static final long serialVersionUID = -9218697756634322944L;

    /**
     * Table name kept as a public constant beside the entity; nothing in this class reads it.
     */
    public static final String TABLE = "bas_image";

    /**
     * 业务ID
     */
    private String bizId;

    /**
     * @see Enterprise
     */
    private String enterprise;

    /**
     * 大图路径
     */
    private String largeUrl;

    /**
     * 中图路径
     */
    private String mediumUrl;

    /**
     * 备注
     */
    private String remark;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * 原图路径
     */
    private String sourceUrl;

    /**
     * 缩略图路径
     */
    private String thumbnailUrl;

    /**
     * 类型
     *
     * @see Type
     */
    private Type type;

    /**
     * 缓存编号（仅在客户端使用，不上传）
     */
    private int cacheCode;

    /**
     * Kinds of image; code that stores or compares these by name() or ordinal depends on their
     * spelling and declaration order.
     */
    public enum Type {
        /**
         * 产品图片
         */
        goods,
        /**
         * 门店图片
         */
        customer,
        /**
         * 供应商图片
         */
        supplier,
        /**
         * 费用图片
         */
        fee,
        /**
         * 陈列图片
         */
        inspection,

        /***
         * 签名图片
         */
        orderSignature;

        /**
         * Enum constructors are implicitly private; this one takes no arguments and sets no state.
         */
        private Type() {
        }

    }

    public String getBizId() {
        return bizId;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Boxed Integer, so an image with no sort set returns null rather than 0, and unboxing it in a
     * comparison throws NullPointerException.
     */
    public Integer getSort() {
        return sort;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Type getType() {
        return type;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setCacheCode(int cacheCode) {
        this.cacheCode = cacheCode;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
