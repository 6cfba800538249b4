/*
 * A bean for one product line of a sale summary order detail, holding quantity, price, amount,
 * name, image and remark. It also carries the owning order's status, typed as Order.Status.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.biz.entity.Order;

/**
 * 销售汇总订单明细的一行(一个商品)，单据状态与备注随每行带回
 */
public final class SaleTotalOrderDetailVo implements Serializable {

    private String headerImage;
    /**
     * Kept apart from headerImage; this class derives neither field from the other.
     */
    private String headerImageUrl;
    /**
     * Set directly; nothing here computes it from salePrice and saleQty.
     */
    private BigDecimal money;
    private String name;
    private String remark;
    private BigDecimal salePrice;
    private BigDecimal saleQty;
    /**
     * Holds one constant of the Order entity's Status enum, or null until it is set.
     */
    private Order.Status status;

    public String getHeaderImage() {
        return headerImage;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public Order.Status getStatus() {
        return status;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    public void setStatus(Order.Status status) {
        this.status = status;
    }
}
