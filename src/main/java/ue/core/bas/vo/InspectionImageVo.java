/*
 * Extends the inspection image entity with a customer name and an image count. Both start null,
 * and imageCount must be null-checked before unboxing.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.InspectionImage;

public final class InspectionImageVo extends InspectionImage implements Cloneable{
    private Integer imageCount;
    private String customerName;

    public String getCustomerName() {
        return customerName;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }
}
