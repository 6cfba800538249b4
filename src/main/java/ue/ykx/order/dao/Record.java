/*
 * Holds one goods item's id, name, GoodsVo and up to two OrderStockDtlVo details, a "big" one and
 * a "small" one. Most getters read through getOrderStockDtl, which picks the small detail first,
 * then the big one, then a new empty vo. The GoodsVo setter overloads build a detail with
 * OrderUtils and also store the goods, id and name. The OrderStockDtlVo overloads copy the id and
 * name from the detail.
 */
package ue.ykx.order.dao;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.ykx.util.OrderUtils;

public class Record implements Serializable {
    private String goodsId;
    private String goodsName;
    private OrderStockDtlVo orderStockDtlBig;
    private OrderStockDtlVo orderStockDtlSmall;
    private GoodsVo goods;

    /**
     * Reads the big detail directly instead of going through getOrderStockDtl, so orderStockDtlBig
     * must be set before this is called.
     */
    public BigDecimal getBigCurrentQty() {
        return orderStockDtlBig.getCurrentQty();
    }

    public GoodsVo getGoods() {
        return goods;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public Boolean getHasStockDtl() {
        return getOrderStockDtl().getHasStockDtl();
    }

    public String getHeaderImageUrl() {
        return getOrderStockDtl().getHeaderImageUrl();
    }

    public BigDecimal getLuPrice() {
        return getOrderStockDtl().getLuPrice();
    }

    public BigDecimal getLuQty() {
        return getOrderStockDtl().getLuQty();
    }

    public String getLuUnit() {
        return getOrderStockDtl().getLuUnit();
    }

    public String getMidUnit() {
        return getOrderStockDtl().getMidUnit();
    }

    public BigDecimal getOrderQty() {
        return getOrderStockDtl().getOrderQty();
    }

    /**
     * When both details are set, the small one wins, so getPrice then returns the small detail's
     * price. When neither is set, each call returns a fresh vo, so values read come from a default
     * instance and anything written to it is lost.
     */
    public OrderStockDtlVo getOrderStockDtl() {
        if (orderStockDtlSmall != null) {
            return orderStockDtlSmall;
        } else if (orderStockDtlBig != null) {
            return orderStockDtlBig;
        } else {
            return new OrderStockDtlVo();
        }
    }

    public OrderStockDtlVo getOrderStockDtlBig() {
        return orderStockDtlBig;
    }

    public OrderStockDtlVo getOrderStockDtlSmall() {
        return orderStockDtlSmall;
    }

    public BigDecimal getPrice() {
        return getOrderStockDtl().getPrice();
    }

    public OrderDtl.PriceSource getPriceSource() {
        return getOrderStockDtl().getPriceSource();
    }

    public BigDecimal getQty() {
        return getOrderStockDtl().getQty();
    }

    public BigDecimal getSmallCurrentQty() {
        return orderStockDtlSmall.getCurrentQty();
    }

    public String getSpec() {
        return getOrderStockDtl().getSpec();
    }

    public String getUnit() {
        return getOrderStockDtl().getUnit();
    }

    /**
     * Turns false again if both remove methods are called.
     */
    public boolean haveData() {
        if (orderStockDtlBig != null || orderStockDtlSmall != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the small detail is still set, the delegating getters keep reading it; removing the small
     * one instead switches them over to the big one.
     */
    public void removeOrderStockDtlBig() {
        orderStockDtlBig = null;
    }

    public void removeOrderStockDtlSmall() {
        orderStockDtlSmall = null;
    }

    public void setBigCurrentQty(BigDecimal currentQty) {
        orderStockDtlBig.setCurrentQty(currentQty);
    }

    public void setGoods(GoodsVo goods) {
        this.goods = goods;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * 设置默认的第一档单据
     */
    public void setOrderStockDtlBig(GoodsVo goods) {
        // Unlike the OrderStockDtlVo overload, this one also stores the GoodsVo.
        setGoods(goods);
        setGoodsId(goods.getId());
        setGoodsName(goods.getName());
        this.orderStockDtlBig = OrderUtils.getOrderStockDtlBig(goods);
    }

    /**
     * The id comes from the detail's getGoods() and overwrites any id set earlier, so the last
     * setter called decides the id and the name.
     */
    public void setOrderStockDtlBig(OrderStockDtlVo orderStockDtlBig) {
        setGoodsId(orderStockDtlBig.getGoods());
        setGoodsName(orderStockDtlBig.getGoodsName());
        this.orderStockDtlBig = orderStockDtlBig;
    }

    /**
     * 设置默认的第二档单据
     */
    public void setOrderStockDtlSmall(GoodsVo goods) {
        setGoods(goods);
        setGoodsId(goods.getId());
        setGoodsName(goods.getName());
        this.orderStockDtlSmall = OrderUtils.getOrderStockDtlSmall(goods);
    }

    public void setOrderStockDtlSmall(OrderStockDtlVo orderStockDtlSmall) {
        setGoodsId(orderStockDtlSmall.getGoods());
        setGoodsName(orderStockDtlSmall.getGoodsName());
        this.orderStockDtlSmall = orderStockDtlSmall;
    }

    /**
     * Needs orderStockDtlSmall to be set, the same as getSmallCurrentQty.
     */
    public void setSmallCurrentQty(BigDecimal currentQty) {
        orderStockDtlSmall.setCurrentQty(currentQty);
    }
}
