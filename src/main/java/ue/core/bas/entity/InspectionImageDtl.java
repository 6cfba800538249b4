/*
 * One detail row of the bas_inspection_image_dtl table, carrying a category name, the enterprise,
 * an image reference with its URL, a reference to an inspection image and a remark. All references
 * are plain Strings with no JSON renaming, and every accessor only stores or returns its field.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public class InspectionImageDtl extends SyncEntity {

    private static final long serialVersionUID = 147481929472298629L;

    public static final String TABLE = "bas_inspection_image_dtl";

    /**
     * 图片类型名称
     */
    private String categoryName;

    /**
     * 企业
     */
    private String enterprise;

    /**
     * 图片
     */
    private String image;

    /**
     * 图片路径
     */
    private String imageUrl;

    /**
     * 巡店图片
     */
    private String inspectionImage;

    /**
     * 备注
     */
    private String remark;

    public String getCategoryName() {
        return categoryName;
    }

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * image and imageUrl are independent fields; setting one never updates the other, so callers
     * must keep them consistent.
     */
    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInspectionImage() {
        return inspectionImage;
    }

    public String getRemark() {
        return remark;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Takes the inspection image reference as a String; no lookup or check happens here.
     */
    public void setInspectionImage(String inspectionImage) {
        this.inspectionImage = inspectionImage;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
