package ue.ykx.order;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;

/**
 * Screen for entering order lines, which splits each line's quantity by production date.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    /**
     * Billings are matched by goods id and common type in findBilling.
     */
    private List<Billing> billings;
    /**
     * These are stock periods for one good. Each entry gives a production date and the quantity
     * available for it.
     */
    private List<GoodsStockAvailablePeriod> availablePeriods;

    /**
     * Splits the requested sale quantity of a billing across the available stock periods
     * (production dates), building one order detail per unit and period.
     */
    private void distributeSaleQty(Billing billing, GoodsVo goodsPromotionInfo) {
        // If either argument is null, nothing happens, and the billing is neither added nor
        // removed.
        if (billing != null && goodsPromotionInfo != null) {

            List<OrderDtlVo> smallList = new ArrayList<>();
            List<OrderDtlVo> centerList = new ArrayList<>();
            List<OrderDtlVo> bigList = new ArrayList<>();

            OrderDtlVo dtlSmall;
            if (billing.getOrderDtlSmall() != null) {
                dtlSmall = billing.getOrderDtlSmall();
            } else {
                dtlSmall = OrderUtils.getOrderDtlSmall(goodsPromotionInfo);
            }

            OrderDtlVo dtlCenter;
            if (billing.getOrderDtlCenter() != null) {
                dtlCenter = billing.getOrderDtlCenter();
            } else {
                dtlCenter = OrderUtils.getOrderDtlCenter(goodsPromotionInfo);
            }

            OrderDtlVo dtlBig;
            if (billing.getOrderDtlBig() != null) {
                dtlBig = billing.getOrderDtlBig();
            } else {
                dtlBig = OrderUtils.getOrderDtlBig(goodsPromotionInfo);
            }

            // Without available periods no split is done, but the billing still goes through the
            // add or remove step below.
            if (CollectionUtils.isNotEmpty(availablePeriods)) {
                BigDecimal luQty = BigDecimal.ZERO;
                BigDecimal midQty = BigDecimal.ZERO;
                if (goodsPromotionInfo != null) {
                    luQty = goodsPromotionInfo.getLuQty();
                    midQty = goodsPromotionInfo.getMidQty();
                }
                
                // Total requested
                BigDecimal requestedQty = BigDecimal.ZERO;
                if (dtlSmall != null && NumberUtils.isNotZero(dtlSmall.getSaleQty())) requestedQty = dtlSmall.getSaleQty();
                // Center quantities count only in three-unit mode. In every other mode, a center
                // sale quantity is left out of the total.
                if (dtlCenter != null && NumberUtils.isNotZero(dtlCenter.getSaleQty()) &&
                        goodsPromotionInfo.getSaleMode() != null && goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                     requestedQty = NumberUtils.add(requestedQty, NumberUtils.multiply(dtlCenter.getSaleQty(), midQty));
                }
                if (dtlBig != null && NumberUtils.isNotZero(dtlBig.getSaleQty())) {
                    if (goodsPromotionInfo.getSaleMode() != null && (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) 
                            || goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                         requestedQty = NumberUtils.add(requestedQty, NumberUtils.multiply(dtlBig.getSaleQty(), luQty));
                    } else {
                         // Outside three-unit and bulk modes, the big quantity is added without
                         // conversion, one big unit per small unit.
                         requestedQty = NumberUtils.add(requestedQty, dtlBig.getSaleQty());
                    }
                }

                int size = availablePeriods.size();
                // Periods are consumed in list order, so the order of availablePeriods decides
                // which production date is used first.
                for (int i = 0; i < size; i++) {
                    if (NumberUtils.isNotZero(requestedQty)) {
                        // Clone for this period
                        OrderDtlVo dtlSmall1 = OrderUtils.getOrderDtlSmall(dtlSmall);
                        OrderDtlVo dtlCenter1 = OrderUtils.getOrderDtlCenter(dtlCenter);
                        OrderDtlVo dtlBig1 = OrderUtils.getOrderDtlBig(dtlBig);
                        
                        String productionDate = availablePeriods.get(i).getProductionDate();
                        // A period whose quantity is not non-zero counts as zero available.
                        BigDecimal qty = NumberUtils.isNotZero(availablePeriods.get(i).getQty()) ? availablePeriods.get(i).getQty() : BigDecimal.ZERO;

                        // compareTo is used instead of equals because BigDecimal.equals also
                        // compares scale; here 5 and 5.00 count as equal. A result other than 1
                        // means the remaining request fits in this period.
                        if (requestedQty.compareTo(qty) != 1) {
                            // Requested <= Available: All remaining requested can be satisfied in this period
                            // Need to distribute requestedQty into dtlSmall1/center/big based on units
                            if (goodsPromotionInfo != null && goodsPromotionInfo.getSaleMode() != null) {
                                if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    // With a zero luQty the quantity stays in small units, because
                                    // divideAndRemainder throws ArithmeticException on a zero
                                    // divisor.
                                    if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(requestedQty);
                                    } else {
                                        // This splits small units into big units, then center
                                        // units, then small units. With requestedQty 39, luQty 24
                                        // and midQty 6, bigSplit is [1, 15] and centerSplit is [2,
                                        // 3], giving 1 big, 2 center and 3 small.
                                        BigDecimal[] bigSplit = requestedQty.divideAndRemainder(luQty);
                                        // With a zero midQty no center units are formed, and the
                                        // remainder after big units goes to small.
                                        if (NumberUtils.isNotZero(midQty)) {
                                            BigDecimal[] centerSplit = bigSplit[1].divideAndRemainder(midQty);
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlCenter1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(bigSplit[0]);
                                            dtlCenter1.setSaleQty(centerSplit[0]);
                                            dtlSmall1.setSaleQty(centerSplit[1]);
                                        } else {
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlCenter1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(bigSplit[0]);
                                            dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                            dtlSmall1.setSaleQty(bigSplit[1]);
                                        }
                                    }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(requestedQty);
                                    } else {
                                        BigDecimal[] bigSplit = requestedQty.divideAndRemainder(luQty);
                                        dtlBig1.setProductionDate(productionDate);
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlBig1.setSaleQty(bigSplit[0]);
                                        dtlSmall1.setSaleQty(bigSplit[1]);
                                    }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    // Entire-sales mode places the whole remaining quantity on the
                                    // big line without dividing by luQty.
                                    dtlBig1.setProductionDate(productionDate);
                                    dtlBig1.setSaleQty(requestedQty);
                                } else {
                                    dtlSmall1.setProductionDate(productionDate);
                                    dtlSmall1.setSaleQty(requestedQty);
                                }
                            } else {
                                dtlSmall1.setProductionDate(productionDate);
                                dtlSmall1.setSaleQty(requestedQty);
                            }
                            // Once requestedQty is zero, later periods are skipped by the check at
                            // the top of the loop. Quantity still left after the last period is
                            // not placed on any detail.
                            requestedQty = BigDecimal.ZERO;
                        } else {
                            // Requested > Available: Fill this period completely
                            // Similar logic but filling 'qty'
                             if (goodsPromotionInfo != null && goodsPromotionInfo.getSaleMode() != null) {
                                if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                     if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(qty);
                                        requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                                     } else {
                                         if (NumberUtils.isNotZero(midQty)) {
                                             // A zero-stock period gets all three lines set to
                                             // zero, so it subtracts nothing and adds nothing to
                                             // the lists.
                                             if (NumberUtils.isNotZero(qty)) {
                                                BigDecimal[] bigSplit = qty.divideAndRemainder(luQty);
                                                BigDecimal[] centerSplit = bigSplit[1].divideAndRemainder(midQty);
                                                dtlBig1.setProductionDate(productionDate);
                                                dtlCenter1.setProductionDate(productionDate);
                                                dtlSmall1.setProductionDate(productionDate);
                                                dtlBig1.setSaleQty(bigSplit[0]);
                                                dtlCenter1.setSaleQty(centerSplit[0]);
                                                dtlSmall1.setSaleQty(centerSplit[1]);
                                             } else {
                                                 dtlBig1.setProductionDate(productionDate);
                                                 dtlCenter1.setProductionDate(productionDate);
                                                 dtlSmall1.setProductionDate(productionDate);
                                                 dtlBig1.setSaleQty(BigDecimal.ZERO);
                                                 dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                                 dtlSmall1.setSaleQty(BigDecimal.ZERO);
                                             }
                                         } else {
                                             if (NumberUtils.isNotZero(qty)) {
                                                BigDecimal[] bigSplit = qty.divideAndRemainder(luQty);
                                                dtlBig1.setProductionDate(productionDate);
                                                dtlCenter1.setProductionDate(productionDate);
                                                dtlSmall1.setProductionDate(productionDate);
                                                dtlBig1.setSaleQty(bigSplit[0]);
                                                dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                                dtlSmall1.setSaleQty(bigSplit[1]);
                                             } else {
                                                dtlBig1.setProductionDate(productionDate);
                                                dtlCenter1.setProductionDate(productionDate);
                                                dtlSmall1.setProductionDate(productionDate);
                                                dtlBig1.setSaleQty(BigDecimal.ZERO);
                                                dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                                dtlSmall1.setSaleQty(BigDecimal.ZERO);
                                             }
                                         }
                                         // This converts the split back to small units, so it
                                         // removes exactly qty. With qty 30, luQty 24 and midQty
                                         // 6, the split is big 1, center 1, small 0, and 24 + 6 +
                                         // 0 = 30 is subtracted.
                                         requestedQty = NumberUtils.subtract(requestedQty, NumberUtils.add(NumberUtils.add(NumberUtils.multiply(dtlBig1.getSaleQty(), luQty),
                                                    NumberUtils.multiply(dtlCenter1.getSaleQty(), midQty)), dtlSmall1.getSaleQty()));
                                     }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                     if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(qty);
                                        requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                                     } else {
                                         if (NumberUtils.isNotZero(qty)) {
                                            BigDecimal[] bigSplit = qty.divideAndRemainder(luQty);
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(bigSplit[0]);
                                            dtlSmall1.setSaleQty(bigSplit[1]);
                                         } else {
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(BigDecimal.ZERO);
                                            dtlSmall1.setSaleQty(BigDecimal.ZERO);
                                         }
                                         requestedQty = NumberUtils.subtract(requestedQty, NumberUtils.add(NumberUtils.multiply(dtlBig1.getSaleQty(), luQty), dtlSmall1.getSaleQty()));
                                     }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                     dtlBig1.setProductionDate(productionDate);
                                     dtlBig1.setSaleQty(qty);
                                     requestedQty = NumberUtils.subtract(requestedQty, dtlBig1.getSaleQty());
                                } else {
                                     dtlSmall1.setProductionDate(productionDate);
                                     dtlSmall1.setSaleQty(qty);
                                     requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                                }
                            } else {
                                 dtlSmall1.setProductionDate(productionDate);
                                 dtlSmall1.setSaleQty(qty);
                                 requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                            }
                        }
                        
                        // Only lines with a non-zero quantity are kept, so a period with no stock
                        // adds no detail.
                        if (dtlSmall1 != null && NumberUtils.isNotZero(dtlSmall1.getSaleQty())) smallList.add(dtlSmall1);
                        if (dtlCenter1 != null && NumberUtils.isNotZero(dtlCenter1.getSaleQty())) centerList.add(dtlCenter1);
                        if (dtlBig1 != null && NumberUtils.isNotZero(dtlBig1.getSaleQty())) bigList.add(dtlBig1);
                    }
                }
            }
            // The billing's details are replaced only by lists that received entries. If there are
            // no periods or nothing was placed, its existing details are kept.
            if (CollectionUtils.isNotEmpty(smallList)) billing.setOrderDtlSmall(smallList);
            if (CollectionUtils.isNotEmpty(centerList)) billing.setOrderDtlCenter(centerList);
            if (CollectionUtils.isNotEmpty(bigList)) billing.setOrderDtlBig(bigList);
            // A billing with neither details nor gifts is removed; any other billing is added.
            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                removeBilling(billing);
            } else {
                addBilling(billing);
            }
        }
    }

    /**
     * Returns the matching billing or a new one. A new billing has only its common type set, and
     * it is not put into billings here.
     */
    private Billing getOrCreateBilling(String goodsId, int commonType) {
        Billing billing = findBilling(goodsId, commonType);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
        }
        return billing;
    }

    /**
     * Does nothing for a null view.
     */
    private void setButtonOffStyle(TextView tv) {
        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.common_gray_text));
            tv.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }
    
    /**
     * Returns the first billing with an equal goods id and the same common type, or null.
     * StringUtils.equals treats two null ids as equal. billings must not be null.
     */
    private Billing findBilling(String goodsId, int commonType) {
        for (Billing b : billings) {
            if (StringUtils.equals(b.getGoodsId(), goodsId) && b.getCommonType() == commonType) {
                return b;
            }
        }
        return null;
    }
}
