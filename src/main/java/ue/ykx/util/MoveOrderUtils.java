/*
 * Builds transfer detail lines (MoveDtl) from goods data for a chosen unit size, and flattens move
 * orders into the list of detail lines they hold. The three size-specific helpers all delegate to
 * getMoveOrderDtl with a fixed unit key.
 */
package ue.ykx.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.entity.MoveDtl;
import ue.ykx.other.move.MoveOrder;

public class MoveOrderUtils {

    /**
     * Only the exact strings big and center select the lu or mid unit and price; any other value,
     * including small, null or empty, falls through to the base unit and price. A null goods
     * argument still returns a new MoveDtl with no fields set.
     */
    public static MoveDtl getMoveOrderDtl(GoodsVoForMove goodsVoForMove, String unitType) {
        MoveDtl moveOrderDtl = new MoveDtl();
        if (goodsVoForMove != null) {
            moveOrderDtl.setGoods(goodsVoForMove.getGoodsId());
            if (StringUtils.isNotEmpty(unitType) && unitType.equals("big")) {
                moveOrderDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                moveOrderDtl.setMovePrice(goodsVoForMove.getLuPrice());
            } else if (StringUtils.isNotEmpty(unitType) && unitType.equals("center")) {
                moveOrderDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                moveOrderDtl.setMovePrice(goodsVoForMove.getMidPrice());
            } else {
                moveOrderDtl.setMoveUnit(goodsVoForMove.getUnit());
                moveOrderDtl.setMovePrice(goodsVoForMove.getPrice());
            }
        }
        return moveOrderDtl;
    }

    public static MoveDtl getMoveOrderDtlBig(GoodsVoForMove goodsVoForMove) {
        return getMoveOrderDtl(goodsVoForMove, "big");
    }

    public static MoveDtl getMoveOrderDtlCenter(GoodsVoForMove goodsVoForMove) {
        return getMoveOrderDtl(goodsVoForMove, "center");
    }

    public static MoveDtl getMoveOrderDtlSmall(GoodsVoForMove goodsVoForMove) {
        return getMoveOrderDtl(goodsVoForMove, "small");
    }

    public static List<MoveDtl> getMoveOrderParameter(List<MoveOrder> moves){
        List<MoveDtl> moveDtls = new ArrayList<>();
        // A null list throws NullPointerException. Example: orders [A with big and small lines, B
        // with center only] give [A big, A small, B center]; null lines are skipped, and each
        // order keeps the big, center, small sequence.
        for(MoveOrder moveOrder : moves){
            if(moveOrder.getMoveOrderDtlBig() != null){
                moveDtls.add(moveOrder.getMoveOrderDtlBig());
            }
            if(moveOrder.getMoveOrderDtlCenter() != null){
                moveDtls.add(moveOrder.getMoveOrderDtlCenter());
            }
            if(moveOrder.getMoveOrderDtlSmall() != null){
                moveDtls.add(moveOrder.getMoveOrderDtlSmall());
            }
        }
        return moveDtls;
    }
}
