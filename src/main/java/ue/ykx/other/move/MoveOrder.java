/*
 * Holds one goods item's move lines, at most one for each unit size: big, center and small. Each
 * setter stores the goods object, copies its id and name, and sets the line's move price from the
 * matching goods price. The quantity and unit getters return zero or an empty string for an absent
 * line, so callers need no null checks.
 */
package ue.ykx.other.move;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.entity.MoveDtl;

/**
 * 移动单订货对象
 */
public class MoveOrder implements Serializable {
    private String goodsId;
    private String goodsName;
    /**
     * Shared by all three lines; the setter that ran last decides its value.
     */
    private GoodsVoForMove goodsVoForMove;
    private MoveDtl bigMoveDtl;
    private MoveDtl centerMoveDtl;
    private MoveDtl smallMoveDtl;

    public BigDecimal getBigMoveQty() {
        return bigMoveDtl == null ? BigDecimal.ZERO : bigMoveDtl.getMoveQty();
    }

    public String getBigMoveUnit() {
        return bigMoveDtl == null ? "" : bigMoveDtl.getMoveUnit();
    }

    public BigDecimal getCenterMoveQty() {
        return centerMoveDtl == null ? BigDecimal.ZERO : centerMoveDtl.getMoveQty();
    }

    public String getCenterMoveUnit() {
        return centerMoveDtl == null ? "" : centerMoveDtl.getMoveUnit();
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public GoodsVoForMove getGoodsVoForMove() {
        return goodsVoForMove;
    }

    public MoveDtl getMoveOrderDtlBig() {
        return bigMoveDtl;
    }

    public MoveDtl getMoveOrderDtlCenter() {
        return centerMoveDtl;
    }

    public MoveDtl getMoveOrderDtlSmall() {
        return smallMoveDtl;
    }

    public BigDecimal getSmallMoveQty() {
        return smallMoveDtl == null ? BigDecimal.ZERO :  smallMoveDtl.getMoveQty();
    }

    public String getSmallMoveUnit() {
        return smallMoveDtl == null ? "" : smallMoveDtl.getMoveUnit();
    }

    /**
     * True once any of the three lines is present, which also means goodsId and goodsName have
     * been set at least once.
     */
    public boolean haveMoveOrderDtl() {
        return bigMoveDtl != null || centerMoveDtl != null || smallMoveDtl != null;
    }

    /**
     * Only clears the line; goodsId, goodsName and goodsVoForMove keep their values.
     */
    public void removeMoveOrderDtlBig() {
        bigMoveDtl = null;
    }

    public void removeMoveOrderDtlCetner() {
        centerMoveDtl = null;
    }

    public void removeMoveOrderDtlSmall() {
        smallMoveDtl = null;
    }

    /**
     * Both arguments must be non-null because the goods object is read and the price is written
     * onto the line; the big line takes the goods' luPrice, the center line midPrice and the small
     * line price.
     */
    public void setMoveOrderDtlBig(GoodsVoForMove goodsVoForMove, MoveDtl bigMoveDtl) {
        this.goodsId = goodsVoForMove.getGoodsId();
        this.goodsName = goodsVoForMove.getName();
        this.goodsVoForMove = goodsVoForMove;
        this.bigMoveDtl = bigMoveDtl;
        this.bigMoveDtl.setMovePrice(this.goodsVoForMove.getLuPrice());
    }

    public void setMoveOrderDtlCenter(GoodsVoForMove goodsVoForMove, MoveDtl centerMoveDtl) {
        this.goodsId = goodsVoForMove.getGoodsId();
        this.goodsName = goodsVoForMove.getName();
        this.goodsVoForMove = goodsVoForMove;
        this.centerMoveDtl = centerMoveDtl;
        this.centerMoveDtl.setMovePrice(this.goodsVoForMove.getMidPrice());
    }

    public void setMoveOrderDtlSmall(GoodsVoForMove goodsVoForMove, MoveDtl smallMoveDtl) {
        this.goodsId = goodsVoForMove.getGoodsId();
        this.goodsName = goodsVoForMove.getName();
        this.goodsVoForMove = goodsVoForMove;
        this.smallMoveDtl = smallMoveDtl;
        this.smallMoveDtl.setMovePrice(this.goodsVoForMove.getPrice());
    }
}
