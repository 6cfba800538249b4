/*
 * Copies goods and existing detail rows into fresh order, gift and stock rows, and formats
 * quantities as text for display. The builders (getOrderDtl*, getGift*, getOrderStockDtl*) pick a
 * sale unit and price from a unit key ("big", "center", or anything else for the base unit).
 * getBillingParameter and getRecordParameter then flatten the per-goods Billing and Record
 * holders, which hold such rows, into one list. The text helpers split a quantity in the smallest
 * unit into large, middle and small parts with BigDecimal.divideAndRemainder, using the goods'
 * unit ratios, and append unit names. The OrderGoodsQty enum chooses which quantity a label shows,
 * and no state is kept between calls.
 */
package ue.ykx.util;

import android.content.Context;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.BossPurchase;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;

/**
 * Holds only static methods and no fields, so nothing carries over from one call to the next and
 * callers never need an instance.
 */
public class OrderUtils {
    /**
     * 获取订单参数
     */
    public static List<OrderDtlVo> getBillingParameter(List<Billing> billingList) {
        // Collects every row produced by the merge below; the zero-quantity filter runs only after
        // all Billing entries have been walked.
        List<OrderDtlVo> okOrderDtlList = new ArrayList<>();
        // Receives only the rows of okOrderDtlList whose sale quantity is non-zero, in the same
        // order.
        List<OrderDtlVo> orderDtlVoList = new ArrayList<>();
        // billingList must not be null, since iterating it would throw. Each Billing has six
        // slots: three order units and three gift units, each with an optional list and an
        // optional single row. They are handled in the fixed order big, center, small, then gift
        // big, center, small, and that order is kept in the result.
        for (Billing billing : billingList) {
            // When the list has entries and a single row is also present, that row acts as a
            // template. Its sale price, discount rate, remark and return reason are written onto
            // every list entry. Without a template the entries go in unchanged. With an empty
            // list, only the single row itself is added.
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlBigList())) {
                if (billing.getOrderDtlBig() != null) {
                    for (OrderDtlVo orderDtl : billing.getOrderDtlBigList()) {
                        orderDtl.setSalePrice(billing.getOrderDtlBig().getSalePrice());
                        orderDtl.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        orderDtl.setRemark(billing.getOrderDtlBig().getRemark());
                        orderDtl.setRemark(billing.getOrderDtlBig().getRemark());
                        orderDtl.setReturnReason(billing.getOrderDtlBig().getReturnReason());
                        // The list entry, not the template, goes into the result, so each entry
                        // keeps its own goods and quantity while taking the template's price
                        // terms.
                        okOrderDtlList.add(orderDtl);
                    }
                } else {
                    okOrderDtlList.addAll(billing.getOrderDtlBigList());
                }

            } else if (billing.getOrderDtlBig() != null) {
                // With no list, the single row is the detail line itself; it is still dropped
                // later if its sale quantity is zero.
                okOrderDtlList.add(billing.getOrderDtlBig());
            }

            // Middle unit follows exactly the same template rules as the large unit above.
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlCenterList())) {
                if (billing.getOrderDtlCenter() != null) {
                    for (OrderDtlVo orderDtl : billing.getOrderDtlCenterList()) {
                        orderDtl.setSalePrice(billing.getOrderDtlCenter().getSalePrice());
                        orderDtl.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                        orderDtl.setRemark(billing.getOrderDtlCenter().getRemark());
                        orderDtl.setReturnReason(billing.getOrderDtlCenter().getReturnReason());
                        okOrderDtlList.add(orderDtl);
                    }
                } else {
                    okOrderDtlList.addAll(billing.getOrderDtlCenterList());
                }

            } else if (billing.getOrderDtlCenter() != null) {
                okOrderDtlList.add(billing.getOrderDtlCenter());
            }

            // Small unit follows the same template rules again.
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList())) {
                if (billing.getOrderDtlSmall() != null) {
                    for (OrderDtlVo orderDtl : billing.getOrderDtlSmallList()) {
                        orderDtl.setSalePrice(billing.getOrderDtlSmall().getSalePrice());
                        orderDtl.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        orderDtl.setRemark(billing.getOrderDtlSmall().getRemark());
                        orderDtl.setReturnReason(billing.getOrderDtlSmall().getReturnReason());
                        okOrderDtlList.add(orderDtl);
                    }
                } else {
                    okOrderDtlList.addAll(billing.getOrderDtlSmallList());
                }

            } else if (billing.getOrderDtlSmall() != null) {
                okOrderDtlList.add(billing.getOrderDtlSmall());
            }

            // Gift slots use the same template rules plus one more. An entry keeps a gift type it
            // already has and takes the template's gift type only when its own is empty, so a type
            // chosen for a single entry survives the merge.
            if (CollectionUtils.isNotEmpty(billing.getGiftBigList())) {
                if (billing.getGiftBig() != null) {
                    for (OrderDtlVo orderDtl : billing.getGiftBigList()) {
                        orderDtl.setSalePrice(billing.getGiftBig().getSalePrice());
                        orderDtl.setDiscountRate(billing.getGiftBig().getDiscountRate());
                        orderDtl.setRemark(billing.getGiftBig().getRemark());
                        if (StringUtils.isEmpty(orderDtl.getGiftType())) {
                            orderDtl.setGiftType(billing.getGiftBig().getGiftType());
                        }
                        orderDtl.setReturnReason(billing.getGiftBig().getReturnReason());
                        okOrderDtlList.add(orderDtl);
                    }
                } else {
                    okOrderDtlList.addAll(billing.getGiftBigList());
                }

            } else if (billing.getGiftBig() != null) {
                okOrderDtlList.add(billing.getGiftBig());
            }

            // Middle-unit gifts follow the same rules, including keeping an entry's own gift type.
            if (CollectionUtils.isNotEmpty(billing.getGiftCenterList())) {
                if (billing.getGiftCenter() != null) {
                    for (OrderDtlVo orderDtl : billing.getGiftCenterList()) {
                        orderDtl.setSalePrice(billing.getGiftCenter().getSalePrice());
                        orderDtl.setDiscountRate(billing.getGiftCenter().getDiscountRate());
                        orderDtl.setRemark(billing.getGiftCenter().getRemark());
                        if (StringUtils.isEmpty(orderDtl.getGiftType())) {
                            orderDtl.setGiftType(billing.getGiftCenter().getGiftType());
                        }
                        orderDtl.setReturnReason(billing.getGiftCenter().getReturnReason());
                        okOrderDtlList.add(orderDtl);
                    }
                } else {
                    okOrderDtlList.addAll(billing.getGiftCenterList());
                }

            } else if (billing.getGiftCenter() != null) {
                okOrderDtlList.add(billing.getGiftCenter());
            }

            // Small-unit gifts follow the same rules, including keeping an entry's own gift type.
            if (CollectionUtils.isNotEmpty(billing.getGiftSmallList())) {
                if (billing.getGiftSmall() != null) {
                    for (OrderDtlVo orderDtl : billing.getGiftSmallList()) {
                        orderDtl.setSalePrice(billing.getGiftSmall().getSalePrice());
                        orderDtl.setDiscountRate(billing.getGiftSmall().getDiscountRate());
                        orderDtl.setRemark(billing.getGiftSmall().getRemark());
                        if (StringUtils.isEmpty(orderDtl.getGiftType())) {
                            orderDtl.setGiftType(billing.getGiftSmall().getGiftType());
                        }
                        orderDtl.setReturnReason(billing.getGiftSmall().getReturnReason());
                        okOrderDtlList.add(orderDtl);
                    }
                } else {
                    okOrderDtlList.addAll(billing.getGiftSmallList());
                }

            } else if (billing.getGiftSmall() != null) {
                okOrderDtlList.add(billing.getGiftSmall());
            }
        }

        // Rows that NumberUtils.isNotZero rejects are left out, so a unit slot opened but left at
        // zero gives no order line. For example, big 2, center 0 and small 3 for one goods yield
        // two rows, big then small.
        for (OrderDtlVo dtl : okOrderDtlList) {
            if (NumberUtils.isNotZero(dtl.getSaleQty())) {
                orderDtlVoList.add(dtl);
            }
        }
        // An empty billingList, or one whose rows all have zero quantity, gives an empty list
        // rather than null.
        return orderDtlVoList;
    }

    /**
     * 获取记好账参数
     */
    public static List<BorrowInOutDtlVo> getBossPurchaseParameter(List<BossPurchase> bossPurchaseList, String select) {
        // Each BossPurchase yields up to three BorrowInOutDtlVo rows: big, center and small, in
        // that order. A row is produced only when that size's detail exists and its purchase
        // quantity is non-zero.
        List<BorrowInOutDtlVo> orderDtlList = new ArrayList<>();
        for (int i = 0; i < bossPurchaseList.size(); i++) {
            // orderDtlIn carries the large-unit row, orderDtlOut the center row and orderDtlSmall
            // the small row. Which direction's fields each one fills depends on select alone, not
            // on these names.
            BorrowInOutDtlVo orderDtlIn = new BorrowInOutDtlVo();
            BorrowInOutDtlVo orderDtlOut = new BorrowInOutDtlVo();
            BorrowInOutDtlVo orderDtlSmall = new BorrowInOutDtlVo();
            if (bossPurchaseList.get(i).getPurchaseDtlBig() != null && NumberUtils.isNotZero(bossPurchaseList.get(i).getPurchaseDtlBig().getPurchaseQty())) {
                orderDtlIn.setGoodsName(bossPurchaseList.get(i).getPurchaseDtlBig().getGoodsName());
                orderDtlIn.setGoods(bossPurchaseList.get(i).getPurchaseDtlBig().getGoods());
                // select must be non-null because equals is called on it. Exactly "in" fills the
                // in money, price, quantity and unit; any other value fills the out fields. Each
                // amount is passed through NumberFormatUtils.formatToDecimal with 4 places and the
                // string is parsed by new BigDecimal. That constructor throws
                // NumberFormatException if the string is not a plain number.
                if (select.equals("in")) {
                    orderDtlIn.setInMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlBig().getMoney(), 4)));
                    orderDtlIn.setInPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlBig().getPurchasePrice(), 4)));
                    orderDtlIn.setInQty(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlBig().getPurchaseQty(), 4)));
                    orderDtlIn.setInUnit(bossPurchaseList.get(i).getPurchaseDtlBig().getPurchaseUnit());
                } else {
                    orderDtlIn.setOutMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlBig().getMoney(), 4)));
                    orderDtlIn.setOutPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlBig().getPurchasePrice(), 4)));
                    orderDtlIn.setOutQty(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlBig().getPurchaseQty(), 4)));
                    orderDtlIn.setOutUnit(bossPurchaseList.get(i).getPurchaseDtlBig().getPurchaseUnit());
                    // Only the out direction records the purchase's otherInCode; rows built for
                    // "in" leave it unset.
                    orderDtlIn.setOtherInCode(bossPurchaseList.get(i).getOtherInCode());
                }

                // The row is added only inside this branch, so an absent or zero-quantity big
                // detail leaves no trace for this purchase.
                orderDtlList.add(orderDtlIn);
            }

            // Center row uses the same mapping as the big row, read from getPurchaseDtlCenter,
            // including otherInCode on the out side.
            if (bossPurchaseList.get(i).getPurchaseDtlCenter() != null && NumberUtils.isNotZero(bossPurchaseList.get(i).getPurchaseDtlCenter().getPurchaseQty())) {
                orderDtlOut.setGoodsName(bossPurchaseList.get(i).getPurchaseDtlCenter().getGoodsName());
                orderDtlOut.setGoods(bossPurchaseList.get(i).getPurchaseDtlCenter().getGoods());
                if (select.equals("in")) {
                    orderDtlOut.setInMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlCenter().getMoney(), 4)));
                    orderDtlOut.setInPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlCenter().getPurchasePrice(), 4)));
                    orderDtlOut.setInQty(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlCenter().getPurchaseQty(), 4)));
                    orderDtlOut.setInUnit(bossPurchaseList.get(i).getPurchaseDtlCenter().getPurchaseUnit());
                } else {
                    orderDtlOut.setOutMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlCenter().getMoney(), 4)));
                    orderDtlOut.setOutPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlCenter().getPurchasePrice(), 4)));
                    orderDtlOut.setOutQty(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlCenter().getPurchaseQty(), 4)));
                    orderDtlOut.setOutUnit(bossPurchaseList.get(i).getPurchaseDtlCenter().getPurchaseUnit());
                    orderDtlOut.setOtherInCode(bossPurchaseList.get(i).getOtherInCode());

                }

                orderDtlList.add(orderDtlOut);
            }

            // Small row uses the same mapping again, read from getPurchaseDtlSmall.
            if (bossPurchaseList.get(i).getPurchaseDtlSmall() != null && NumberUtils.isNotZero(bossPurchaseList.get(i).getPurchaseDtlSmall().getPurchaseQty())) {
                orderDtlSmall.setGoodsName(bossPurchaseList.get(i).getPurchaseDtlSmall().getGoodsName());
                orderDtlSmall.setGoods(bossPurchaseList.get(i).getPurchaseDtlSmall().getGoods());
                if (select.equals("in")) {
                    orderDtlSmall.setInMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlSmall().getMoney(), 4)));
                    orderDtlSmall.setInPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlSmall().getPurchasePrice(), 4)));
                    orderDtlSmall.setInQty(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlSmall().getPurchaseQty(), 4)));
                    orderDtlSmall.setInUnit(bossPurchaseList.get(i).getPurchaseDtlSmall().getPurchaseUnit());
                } else {
                    orderDtlSmall.setOutMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlSmall().getMoney(), 4)));
                    orderDtlSmall.setOutPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlSmall().getPurchasePrice(), 4)));
                    orderDtlSmall.setOutQty(new BigDecimal(NumberFormatUtils.formatToDecimal(bossPurchaseList.get(i).getPurchaseDtlSmall().getPurchaseQty(), 4)));
                    orderDtlSmall.setOutUnit(bossPurchaseList.get(i).getPurchaseDtlSmall().getPurchaseUnit());
                    orderDtlSmall.setOtherInCode(bossPurchaseList.get(i).getOtherInCode());
                }

                orderDtlList.add(orderDtlSmall);
            }
        }
        // An empty input gives an empty list, never null. The rows share no objects with the
        // BossPurchase details apart from the goods and unit values copied into them.
        return orderDtlList;
    }

    /**
     * Builds a gift row from a goods record for the unit named by unitType. "big" selects the
     * large unit and its price, "center" the middle unit and its price, and anything else
     * (including null or empty) the base unit. The gift flag, creation time and zero money are set
     * even when item is null, so a null goods still gives a gift row, just with no goods data.
     */
    public static OrderDtlVo getGift(GoodsVo item, String unitType) {
        OrderDtlVo orderDtl = new OrderDtlVo();
        if (item != null) {
            orderDtl.setGoods(item.getId());
            orderDtl.setMidQty(item.getMidQty());
            orderDtl.setLuQty(item.getLuQty());
            orderDtl.setUnit(item.getUnit());
            orderDtl.setMidUnit(item.getMidUnit());
            orderDtl.setLuUnit(item.getLuUnit());
            orderDtl.setPrice(item.getPrice());
            orderDtl.setMidPrice(item.getMidPrice());
            orderDtl.setLuPrice(item.getLuPrice());
            orderDtl.setRetailPrice(item.getRetailPrice());
            orderDtl.setOrderQty(item.getOrderQty());
            orderDtl.setLuOrderQty(item.getLuOrderQty());
            orderDtl.setSpec(item.getSpec());
            orderDtl.setSaleMode(item.getSaleMode());
            orderDtl.setCode(item.getCode());
            orderDtl.setGoodsName(item.getName());
            orderDtl.setGoodsCode(item.getCode());
            orderDtl.setBarcode(item.getBarcode());
            orderDtl.setBrandName(item.getBrandName());
            orderDtl.setHasStockDtl(item.getHasStockDtl());
            // The original sale price is always the base-unit price here, whatever unitType says;
            // getOrderDtl(GoodsVo, String) instead picks it per unit.
            orderDtl.setOriginalSalePrice(item.getPrice());
            orderDtl.setMinSalePrice(item.getMinSalePrice());
            orderDtl.setMaxSalePrice(item.getMaxSalePrice());
            orderDtl.setCategoryName(item.getCategoryName());
            orderDtl.setHeaderImageUrl(item.getHeaderImageUrl());
            orderDtl.setEnableMultiUnit(item.getEnableMultiUnit());
            orderDtl.setPriceSource(item.getPriceSource());
            // The isNotEmpty check guards the comparison, so a null unitType takes the base-unit
            // branch instead of throwing.
            if (StringUtils.isNotEmpty(unitType) && unitType.equals("big")) {
                orderDtl.setSaleUnit(item.getLuUnit());
                // The large-unit price is formatted to FieldLengthLimit.UNIT_PRICE_SCALE places
                // and converted back by NumberUtils.toBigDecimal, so the sale price carries that
                // scale.
                orderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else if (StringUtils.isNotEmpty(unitType) && unitType.equals("center")) {
                orderDtl.setSaleUnit(item.getMidUnit());
                orderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else {
                orderDtl.setSaleUnit(item.getUnit());
                orderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            }
        }
        // A gift row starts with zero money even though its sale price is filled from the chosen
        // unit.
        orderDtl.setIsGift(true);
        orderDtl.setCreateDate(new Date());
        orderDtl.setMoney(BigDecimal.ZERO);
        return orderDtl;
    }

    /**
     * Same as the GoodsVo overload, but copies from an existing detail row. The goods id comes
     * from getGoods, and the original sale price is carried over from the row instead of being
     * reset to the base price.
     */
    public static OrderDtlVo getGift(OrderDtlVo item, String unitType) {
        OrderDtlVo orderDtl = new OrderDtlVo();
        if (item != null) {
            orderDtl.setGoods(item.getGoods());
            orderDtl.setMidQty(item.getMidQty());
            orderDtl.setLuQty(item.getLuQty());
            orderDtl.setUnit(item.getUnit());
            orderDtl.setMidUnit(item.getMidUnit());
            orderDtl.setLuUnit(item.getLuUnit());
            orderDtl.setPrice(item.getPrice());
            orderDtl.setMidPrice(item.getMidPrice());
            orderDtl.setLuPrice(item.getLuPrice());
            orderDtl.setRetailPrice(item.getRetailPrice());
            orderDtl.setOrderQty(item.getOrderQty());
            orderDtl.setLuOrderQty(item.getLuOrderQty());
            orderDtl.setSpec(item.getSpec());
            orderDtl.setSaleMode(item.getSaleMode());
            orderDtl.setCode(item.getCode());
            orderDtl.setBarcode(item.getBarcode());
            orderDtl.setGoodsName(item.getGoodsName());
            orderDtl.setGoodsCode(item.getGoodsCode());
            orderDtl.setBrandName(item.getBrandName());
            orderDtl.setMinSalePrice(item.getMinSalePrice());
            orderDtl.setMaxSalePrice(item.getMaxSalePrice());
            orderDtl.setCategoryName(item.getCategoryName());
            orderDtl.setHeaderImageUrl(item.getHeaderImageUrl());
            orderDtl.setOriginalSalePrice(item.getOriginalSalePrice());
            orderDtl.setEnableMultiUnit(item.getEnableMultiUnit());
            orderDtl.setPriceSource(item.getPriceSource());
            // As in the GoodsVo overload, a null or empty unitType selects the base unit and
            // price.
            if (StringUtils.isNotEmpty(unitType) && unitType.equals("big")) {
                orderDtl.setSaleUnit(item.getLuUnit());
                orderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else if (StringUtils.isNotEmpty(unitType) && unitType.equals("center")) {
                orderDtl.setSaleUnit(item.getMidUnit());
                orderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else {
                orderDtl.setSaleUnit(item.getUnit());
                orderDtl.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            }
        }
        // The copy is always flagged as a gift and gets a new creation time, even when the source
        // row was not a gift.
        orderDtl.setIsGift(true);
        orderDtl.setCreateDate(new Date());
        orderDtl.setMoney(BigDecimal.ZERO);
        return orderDtl;
    }

    /**
     * 获取赠品订单详情
     */
    public static OrderDtlVo getGiftBig(GoodsVo item) {
        // Large-unit gift row from a goods record; the sale unit and price come from the large
        // unit.
        return getGift(item, "big");
    }

    /**
     * 获取赠品订单详情
     */
    public static OrderDtlVo getGiftBig(OrderDtlVo orderDtl) {
        // Large-unit gift row copied from an existing detail row.
        return getGift(orderDtl, "big");
    }

    /**
     * Middle-unit gift row from a goods record.
     */
    public static OrderDtlVo getGiftCenter(GoodsVo item) {
        return getGift(item, "center");
    }

    /**
     * Middle-unit gift row copied from an existing detail row.
     */
    public static OrderDtlVo getGiftCenter(OrderDtlVo item) {
        return getGift(item, "center");
    }

    /**
     * Passes "small", which getGift handles in its last branch like any other key: base unit and
     * base price.
     */
    public static OrderDtlVo getGiftSmall(GoodsVo item) {
        return getGift(item, "small");
    }

    /**
     * Base-unit gift row copied from an existing detail row, through the same last branch.
     */
    public static OrderDtlVo getGiftSmall(OrderDtlVo item) {
        return getGift(item, "small");
    }

    /**
     * 获取显示调货数量文本
     */
    public static String getMoveNumText(MoveDtl item) {
        // Stays null when item is null, so callers get null rather than an empty string in that
        // case.
        String numText = null;
        if (item != null) {
            // The formatted move quantity gets the move unit appended with no separator when the
            // unit is non-empty; otherwise the bare number is returned.
            numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getMoveQty());
            if (StringUtils.isNotEmpty(item.getMoveUnit())) {
                numText += item.getMoveUnit();
            }
        }
        return numText;
    }

    /**
     * 获取要显示的数量字符串
     */
    public static String getNumText(OrderDtlVo orderDtl) {
        // orderDtl must be non-null. The sale unit is appended directly after the formatted sale
        // quantity when it is non-empty.
        String numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty());
        if (StringUtils.isNotEmpty(orderDtl.getSaleUnit())) {
            numText += orderDtl.getSaleUnit();
        }
        return numText;
    }

    /**
     * 返回排单数量字符串
     */
    public static String getNumText(OrderPlacingGoodsDtlVo orderPlacingGoodsDtlVo) {
        // Same pattern for a placing row, using its qty and unit fields.
        String numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderPlacingGoodsDtlVo.getQty());
        if (StringUtils.isNotEmpty(orderPlacingGoodsDtlVo.getUnit())) {
            numText += orderPlacingGoodsDtlVo.getUnit();
        }
        return numText;
    }

    /**
     * 获取要显示的数量字符串
     */
    public static String getNumText(OrderStockDtlVo stockDtl) {
        // Reads the current stock quantity, not a sale quantity, then appends the sale unit.
        String numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockDtl.getCurrentQty());
        // A formatted value of exactly "0" becomes an empty string, so zero stock shows nothing at
        // all rather than a zero followed by a unit.
        if (numText.equals("0")) {
            numText = "";
        } else {
            if (StringUtils.isNotEmpty(stockDtl.getSaleUnit())) {
                numText += stockDtl.getSaleUnit();
            }
        }
        return numText;
    }

    /**
     * Splits a sale quantity in base units into whole large units plus leftover base units,
     * working in doubles rather than BigDecimal.
     */
    public static String getNumText(SaleGoodsVo saleGoodsVo) {
        String lastText = null;
        // luUnitQty is base units per large unit. Zero means no large unit and sends control to
        // the plain branch at the end, which also avoids dividing by zero.
        double luUnitQty = NumberUtils.toDouble(saleGoodsVo.getLuUnitQty());
        double numQty = NumberUtils.toDouble(saleGoodsVo.getSaleQty());
        if (luUnitQty != 0) {
            Double v = NumberUtils.divide(numQty, luUnitQty);
            // Example: a sale of 25 with 12 per large unit gives 25 / 12 ≈ 2.08, floored to 2, and
            // 25 % 12 = 1. The text is 2 with the large unit, then 1 with the base unit.
            if (v >= 1) {
                v = Math.floor(v);
                lastText = NumberFormatUtils.formatToInteger(v) + saleGoodsVo.getLuUnit() + NumberFormatUtils.formatToInteger(numQty % luUnitQty) + saleGoodsVo.getUnit();
            } else if (v < 1) {
                // Below one large unit, for example a sale of 5 with 12 per large unit, only the
                // base-unit count is shown. A negative sale also lands here because its ratio is
                // below one.
                lastText = NumberFormatUtils.formatToInteger(numQty) + saleGoodsVo.getUnit();
            }

        } else {
            lastText = NumberFormatUtils.formatToInteger(numQty) + saleGoodsVo.getUnit();
        }

        return lastText;
    }


    /**
     * 获取订单数量/单位格式化后的文本
     */
    public static String getOrderBackQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal luQty, BigDecimal midQty, String bigUnit, String midUnit, String smallUnit) {
        // Same unit split as getOrderQtyUnitText, but every printed part is negated, so a negative
        // quantity prints as positive counts. qty must be non-null, since negate or
        // divideAndRemainder is called on it in every branch.
        String text;
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            // A zero large-unit ratio means no large unit, so the whole negated quantity is
            // printed in small units.
            if (NumberUtils.isNotZero(luQty)) {
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                if (NumberUtils.isNotZero(midQty)) {
                    // BigDecimal's remainder keeps the dividend's sign. So -30 with luQty 12 gives
                    // -2 and -6; then -6 by midQty 4 gives -1 and -2. Negated, the text reads 2
                    // large, 1 middle, 2 small.
                    BigDecimal[] v2 = v[1].divideAndRemainder(midQty);
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0].negate()) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[0].negate()) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[1].negate()) + smallUnit;
                } else {
                    // With no middle ratio, the middle part is printed as zero and the whole
                    // leftover goes to the small unit, keeping three segments.
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0].negate()) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1].negate()) + smallUnit;
                }

            } else {
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            // Bulk sales use two units only: whole large units and the leftover in small units,
            // both negated.
            if (NumberUtils.isNotZero(luQty)) {
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0].negate()) + bigUnit
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1].negate()) + smallUnit;
            } else {
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            // Whole-unit sales print the negated quantity undivided with the large unit name.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + smallUnit;
        } else {
            // A null or unrecognised sale mode prints only the negated number, with no unit.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty.negate());
        }
        return text;
    }

    /**
     * 获取订单详情
     */
    public static OrderDtlVo getOrderDtl(GoodsVo goods, String unitType) {
        // Builds a non-gift order row from a goods record. Unlike getGift, the original sale price
        // follows the chosen unit, and the package promotion is copied too.
        OrderDtlVo orderDtlVo = new OrderDtlVo();
        if (goods != null) {
            orderDtlVo.setGoods(goods.getId());
            orderDtlVo.setMidQty(goods.getMidQty());
            orderDtlVo.setLuQty(goods.getLuQty());
            orderDtlVo.setUnit(goods.getUnit());
            orderDtlVo.setMidUnit(goods.getMidUnit());
            orderDtlVo.setLuUnit(goods.getLuUnit());
            orderDtlVo.setMidPrice(goods.getMidPrice());
            orderDtlVo.setPrice(goods.getPrice());
            orderDtlVo.setLuPrice(goods.getLuPrice());
            orderDtlVo.setRetailPrice(goods.getRetailPrice());
            orderDtlVo.setOrderQty(goods.getOrderQty());
            orderDtlVo.setLuOrderQty(goods.getLuOrderQty());
            orderDtlVo.setSpec(goods.getSpec());
            orderDtlVo.setSaleMode(goods.getSaleMode());
            orderDtlVo.setCode(goods.getCode());
            orderDtlVo.setGoodsName(goods.getName());
            orderDtlVo.setGoodsCode(goods.getCode());
            orderDtlVo.setBarcode(goods.getBarcode());
            orderDtlVo.setBrandName(goods.getBrandName());
            orderDtlVo.setHasStockDtl(goods.getHasStockDtl());
            orderDtlVo.setMinSalePrice(goods.getMinSalePrice());
            orderDtlVo.setMaxSalePrice(goods.getMaxSalePrice());
            orderDtlVo.setCategoryName(goods.getCategoryName());
            orderDtlVo.setHeaderImageUrl(goods.getHeaderImageUrl());
            orderDtlVo.setEnableMultiUnit(goods.getEnableMultiUnit());
            orderDtlVo.setPriceSource(goods.getPriceSource());
            orderDtlVo.setPackagePromotion(goods.getPackagePromotion());
            // unitType must be non-null, because equals is called on it directly with no emptiness
            // check. For example, "center" sets the sale unit to the middle unit. Both the scaled
            // sale price and the unscaled original sale price then come from getMidPrice.
            if (unitType.equals("big")) {
                orderDtlVo.setSaleUnit(goods.getLuUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(goods.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
                orderDtlVo.setOriginalSalePrice(goods.getLuPrice());
            } else if (unitType.equals("center")) {
                orderDtlVo.setSaleUnit(goods.getMidUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(goods.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
                orderDtlVo.setOriginalSalePrice(goods.getMidPrice());
            } else {
                // Any key other than "big" and "center", such as "small", uses the base price and
                // base unit.
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(goods.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
                orderDtlVo.setOriginalSalePrice(goods.getPrice());
                orderDtlVo.setSaleUnit(goods.getUnit());
            }
        }
        // Money starts at zero and no sale quantity is set; the row carries only goods data, unit
        // and price at this point.
        orderDtlVo.setIsGift(false);
        orderDtlVo.setCreateDate(new Date());
        orderDtlVo.setMoney(BigDecimal.ZERO);
        return orderDtlVo;
    }

    /**
     * 获取订单详情
     */
    public static OrderDtlVo getOrderDtl(OrderDtlVo item, String unitType) {
        // Copies an existing row into a fresh non-gift row. The original sale price is carried
        // over from the source rather than chosen by unit. A null or empty unitType is accepted
        // and treated as the base unit. The source's sale quantity, discount and remark are not
        // copied.
        OrderDtlVo orderDtlVo = new OrderDtlVo();
        if (item != null) {
            orderDtlVo.setGoods(item.getGoods());
            orderDtlVo.setMidQty(item.getMidQty());
            orderDtlVo.setLuQty(item.getLuQty());
            orderDtlVo.setUnit(item.getUnit());
            orderDtlVo.setMidUnit(item.getMidUnit());
            orderDtlVo.setLuUnit(item.getLuUnit());
            orderDtlVo.setPrice(item.getPrice());
            orderDtlVo.setMidPrice(item.getMidPrice());
            orderDtlVo.setLuPrice(item.getLuPrice());
            orderDtlVo.setRetailPrice(item.getRetailPrice());
            orderDtlVo.setOrderQty(item.getOrderQty());
            orderDtlVo.setLuOrderQty(item.getLuOrderQty());
            orderDtlVo.setSpec(item.getSpec());
            orderDtlVo.setSaleMode(item.getSaleMode());
            orderDtlVo.setCode(item.getCode());
            orderDtlVo.setBarcode(item.getBarcode());
            orderDtlVo.setGoodsName(item.getGoodsName());
            orderDtlVo.setGoodsCode(item.getGoodsCode());
            orderDtlVo.setBrandName(item.getBrandName());
            orderDtlVo.setCategoryName(item.getCategoryName());
            orderDtlVo.setMinSalePrice(item.getMinSalePrice());
            orderDtlVo.setMaxSalePrice(item.getMaxSalePrice());
            orderDtlVo.setHeaderImageUrl(item.getHeaderImageUrl());
            orderDtlVo.setOriginalSalePrice(item.getOriginalSalePrice());
            orderDtlVo.setEnableMultiUnit(item.getEnableMultiUnit());
            orderDtlVo.setPriceSource(item.getPriceSource());
            orderDtlVo.setPackagePromotion(item.getPackagePromotion());
            // Only the sale unit and the scaled sale price depend on unitType here; every other
            // field was copied as is above.
            if (StringUtils.isNotEmpty(unitType) && unitType.equals("big")) {
                orderDtlVo.setSaleUnit(item.getLuUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else if (StringUtils.isNotEmpty(unitType) && unitType.equals("center")) {
                orderDtlVo.setSaleUnit(item.getMidUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else {
                orderDtlVo.setSaleUnit(item.getUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            }
        }
        // The copy is always a non-gift row with a new creation time, even when the source row was
        // a gift.
        orderDtlVo.setIsGift(false);
        orderDtlVo.setCreateDate(new Date());
        orderDtlVo.setMoney(BigDecimal.ZERO);
        return orderDtlVo;
    }

    /**
     * 获取订单详情
     */
    public static OrderDtlVo getOrderDtl(OrderStockDtlVo item, String unitType) {
        // Builds an order row from a stock row. As in the GoodsVo overload, unitType must be
        // non-null and the original sale price follows the chosen unit. The stock's current
        // quantity is not carried into the new row.
        OrderDtlVo orderDtlVo = new OrderDtlVo();
        if (item != null) {
            orderDtlVo.setGoods(item.getGoods());
            orderDtlVo.setMidQty(item.getMidQty());
            orderDtlVo.setLuQty(item.getLuQty());
            orderDtlVo.setUnit(item.getUnit());
            orderDtlVo.setMidUnit(item.getMidUnit());
            orderDtlVo.setLuUnit(item.getLuUnit());
            orderDtlVo.setPrice(item.getPrice());
            orderDtlVo.setMidPrice(item.getMidPrice());
            orderDtlVo.setLuPrice(item.getLuPrice());
            orderDtlVo.setRetailPrice(item.getRetailPrice());
            orderDtlVo.setOrderQty(item.getOrderQty());
            orderDtlVo.setLuOrderQty(item.getLuOrderQty());
            orderDtlVo.setSpec(item.getSpec());
            orderDtlVo.setSaleMode(item.getSaleMode());
            orderDtlVo.setCode(item.getCode());
            orderDtlVo.setBarcode(item.getBarcode());
            orderDtlVo.setGoodsName(item.getGoodsName());
            orderDtlVo.setGoodsCode(item.getGoodsCode());
            orderDtlVo.setBrandName(item.getBrandName());
            orderDtlVo.setCategoryName(item.getCategoryName());
            orderDtlVo.setMinSalePrice(item.getMinSalePrice());
            orderDtlVo.setMaxSalePrice(item.getMaxSalePrice());
            orderDtlVo.setHeaderImageUrl(item.getHeaderImageUrl());
            orderDtlVo.setEnableMultiUnit(item.getEnableMultiUnit());
            orderDtlVo.setPriceSource(item.getPriceSource());
            // For example, "big" sets the sale unit to the large unit, and both prices come from
            // getLuPrice: the sale price scaled and the original price unscaled.
            if (unitType.equals("big")) {
                orderDtlVo.setSaleUnit(item.getLuUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
                orderDtlVo.setOriginalSalePrice(item.getLuPrice());
            } else if (unitType.equals("center")) {
                orderDtlVo.setSaleUnit(item.getMidUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
                orderDtlVo.setOriginalSalePrice(item.getMidPrice());
            } else {
                orderDtlVo.setSaleUnit(item.getUnit());
                orderDtlVo.setSalePrice(NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
                orderDtlVo.setOriginalSalePrice(item.getPrice());
            }
        }

        // Gift flag, creation time and zero money are applied even when item is null.
        orderDtlVo.setIsGift(false);
        orderDtlVo.setCreateDate(new Date());
        orderDtlVo.setMoney(BigDecimal.ZERO);
        return orderDtlVo;
    }

    /**
     * 获取商品下单参数
     */
    public static OrderDtlVo getOrderDtlBig(GoodsVo item) {
        // Large-unit order row from a goods record.
        return getOrderDtl(item, "big");
    }


    /**
     * 获取商品下单参数
     */

    public static OrderDtlVo getOrderDtlBig(OrderDtlVo item) {
        // Large-unit order row copied from an existing detail row.
        return getOrderDtl(item, "big");
    }

    /**
     * Large-unit order row built from a stock row.
     */
    public static OrderDtlVo getOrderDtlBig(OrderStockDtlVo item) {
        return getOrderDtl(item, "big");
    }

    /**
     * Middle-unit order row from a goods record.
     */
    public static OrderDtlVo getOrderDtlCenter(GoodsVo item) {
        return getOrderDtl(item, "center");
    }

    /**
     * Middle-unit order row copied from an existing detail row.
     */
    public static OrderDtlVo getOrderDtlCenter(OrderDtlVo item) {
        return getOrderDtl(item, "center");
    }

    /**
     * Middle-unit order row built from a stock row.
     */
    public static OrderDtlVo getOrderDtlCenter(OrderStockDtlVo item) {
        return getOrderDtl(item, "center");
    }

    /**
     * Base-unit order row; "small" reaches the last branch of getOrderDtl.
     */
    public static OrderDtlVo getOrderDtlSmall(GoodsVo item) {
        return getOrderDtl(item, "small");
    }

    /**
     * Base-unit order row copied from an existing detail row.
     */
    public static OrderDtlVo getOrderDtlSmall(OrderDtlVo item) {
        return getOrderDtl(item, "small");
    }

    /**
     * Base-unit order row built from a stock row.
     */
    public static OrderDtlVo getOrderDtlSmall(OrderStockDtlVo item) {
        return getOrderDtl(item, "small");
    }

    /**
     * Maps a quantity kind to the string resource of the label shown before its value. For
     * this_car the car label is used only when isShowSaleUnit is true, and the plain quantity
     * label otherwise. A null kind returns R.string.no.
     */
    public static int getOrderGoodsQtyResID(OrderGoodsQty orderGoodsQty, boolean isShowSaleUnit) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    return R.string.previous_sale_qty_colon;
                case previous_qty:
                    return R.string.previous_qty_colon;
                case order_stock:
                    return R.string.this_order_stock_colon;
                case this_car:
                    return isShowSaleUnit ? R.string.this_car_colon : R.string.this_qty_colon;
            }
        }
        return R.string.no;
    }

    /**
     * 获取订单商品数字符串前标签和数值，
     *
     * @param stockDtl                订货仓库存的详细信息，直接从这里取quty的数值就行，不用再调用方法算一遍
     * @param isShowSaleUnit          true显示车销标签，false显示数量标签
     */
    public static String getOrderGoodsQtyText(Context context, OrderGoodsQty orderGoodsQty, Boolean orderBillRefused, BigDecimal orderBackUnqualifiedQty, BigDecimal orderBackQualifiedQty, OrderStockDtlVo stockDtl, boolean isShowSaleUnit, Goods.SaleMode saleMode, BigDecimal luUnitQty, BigDecimal midUnitQty, String luUnit, String midUnit, String unit) {
        // Joins a localized label with a quantity text. A refused bill flips which label shows the
        // unqualified quantity. For previous_sale, a refused bill shows "0" and otherwise the
        // quantity split by getOrderQtyUnitText; previous_qty is the other way round.
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    return orderBillRefused != null && orderBillRefused ? context.getString(R.string.previous_sale_qty_colon) + "0" : context.getString(R.string.previous_sale_qty_colon) + getOrderQtyUnitText(saleMode,orderBackUnqualifiedQty, luUnitQty, midUnitQty, luUnit, midUnit, unit);
                case previous_qty:
                    return orderBillRefused != null && orderBillRefused ? context.getString(R.string.previous_qty_colon) + getOrderQtyUnitText(saleMode,orderBackUnqualifiedQty, luUnitQty, midUnitQty, luUnit, midUnit, unit) : context.getString(R.string.previous_qty_colon) + "0";
                case order_stock:
                    // Stock quantity is shown unsplit and without a unit, or "0" when there is no
                    // stock row.
                    return stockDtl != null ? context.getString(R.string.this_order_stock_colon) + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockDtl.getCurrentQty()) : context.getString(R.string.this_order_stock_colon) + "0";
                case this_car:
                    // this_car always shows the qualified quantity through getQtyUnitText, which
                    // treats a null quantity as zero; only the label changes with isShowSaleUnit.
                    return isShowSaleUnit ? context.getString(R.string.this_car_colon) + getQtyUnitText(saleMode,orderBackQualifiedQty, luUnitQty, midUnitQty, luUnit, midUnit, unit) : context.getString(R.string.this_qty_colon) + getQtyUnitText(saleMode,orderBackQualifiedQty, luUnitQty, midUnitQty, luUnit, midUnit, unit);
            }
        }
        // A null kind gives an empty string rather than a label with "0".
        return "";
    }


    /**
     * 获取订单商品数字符串，按大小单位比例拆分
     *
     * @param unitQty                 大小单位比例
     * @param stockDtl                订货仓库存的详细信息，直接从这里取quty的数值就行，不用再调用方法算一遍
     * @param isShowSaleUnit          true取大单位数量，false取余下的小单位数量
     */
    public static String getOrderGoodsQtyText(OrderGoodsQty orderGoodsQty, Boolean orderBillRefused, BigDecimal orderBackUnqualifiedQty, BigDecimal orderBackQualifiedQty, BigDecimal unitQty, OrderStockDtlVo stockDtl, boolean isShowSaleUnit) {
        // Default returned for any case whose condition below fails, for example previous_sale on
        // a refused bill or order_stock without a stock row.
        String text = "0";
        if (orderGoodsQty != null) {
            BigDecimal[] result;
            switch (orderGoodsQty) {
                case previous_sale:
                    if (orderBillRefused == null || !orderBillRefused) {
                        // A ratio that isNotZero rejects becomes 1, so divideAndRemainder never
                        // divides by zero. With 1, the quotient is the whole part and the
                        // remainder only the fraction; for example, 2.5 splits into 2 and 0.5.
                        if (!NumberUtils.isNotZero(unitQty)) {
                            unitQty = BigDecimal.ONE;
                        }
                        result = orderBackUnqualifiedQty.divideAndRemainder(unitQty);
                        // Example: 27 with a ratio of 12 splits into 2 and 3. isShowSaleUnit true
                        // returns the 2 for the large-unit field and false the 3 for the
                        // small-unit field, so two fields take two calls.
                        text = isShowSaleUnit ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[0]) : NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[1]);
                    }
                    break;
                case previous_qty:
                    // previous_qty has a value only for refused bills, the opposite condition from
                    // previous_sale above.
                    if (orderBillRefused != null && orderBillRefused) {
                        if (!NumberUtils.isNotZero(unitQty)) {
                            unitQty = BigDecimal.ONE;
                        }
                        result = orderBackUnqualifiedQty.divideAndRemainder(unitQty);
                        text = isShowSaleUnit ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[0]) : NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[1]);
                    }
                    break;
                case order_stock:
                    if (stockDtl != null) {
                        // Stock quantity is returned whole; unitQty and isShowSaleUnit play no
                        // part in this case.
                        text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockDtl.getCurrentQty());
                    }
                    break;
                case this_car:
                    // this_car ignores refusal and always splits the qualified quantity, so
                    // orderBackQualifiedQty must be non-null here.
                    if (!NumberUtils.isNotZero(unitQty)) {
                        unitQty = BigDecimal.ONE;
                    }
                    result = orderBackQualifiedQty.divideAndRemainder(unitQty);
                    text = isShowSaleUnit ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[0]) : NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[1]);
                    break;
            }
        } else {
            // A null kind returns an empty string, while a known kind whose condition fails
            // returns "0".
            return "";
        }
        return text;
    }

    /**
     * 获取商品数字符串，不带单位
     *
     * @param stockDtl                订货仓库存的详细信息，直接从这里取quty的数值就行，不用再调用方法算一遍
     */
    public static String getOrderGoodsQtyText(OrderGoodsQty orderGoodsQty, Boolean orderBillRefused, BigDecimal orderBackUnqualifiedQty, BigDecimal orderBackQualifiedQty, OrderStockDtlVo stockDtl) {
        // Unsplit version with the same refusal and stock rules; each quantity is formatted whole
        // with no unit.
        String text = "0";
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    if (orderBillRefused == null || !orderBillRefused) {
                        text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderBackUnqualifiedQty);
                    }
                    break;
                case previous_qty:
                    if (orderBillRefused != null && orderBillRefused) {
                        text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderBackUnqualifiedQty);
                    }
                    break;
                case order_stock:
                    if (stockDtl != null) {
                        text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockDtl.getCurrentQty());
                    }
                    break;
                case this_car:
                    // The qualified quantity is shown regardless of refusal.
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderBackQualifiedQty);
                    break;
            }
        } else {
            // A null kind gives an empty string rather than "0".
            return "";
        }
        return text;
    }


    /**
     * 获取三个单位显示格式化后的文本
     */
    public static String getOrderQtyThreeUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal luQty, BigDecimal midQty, String bigUnit, String midUnit, String smallUnit) {
        // Splits a quantity in small units into large, middle and small parts by sale mode, in the
        // same way as getOrderQtyUnitText. qty must be non-null. Example: 30 with luQty 12 and
        // midQty 4 gives 2 large with 6 left, then 1 middle and 2 small.
        String text;
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            if (NumberUtils.isNotZero(luQty)) {
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                if (NumberUtils.isNotZero(midQty)) {
                    // The leftover after whole large units is split again by midQty, taken as
                    // small units per middle unit.
                    BigDecimal[] v2 = v[1].divideAndRemainder(midQty);
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[0]) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[1]) + smallUnit;
                } else {
                    // With no middle ratio, a zero middle segment is still printed, so three-unit
                    // goods always show three parts.
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1]) + smallUnit;
                }

            } else {
                // With no large ratio, the whole quantity is printed in small units only.
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            // Bulk sales show large and small parts only; midQty is not used in this branch.
            if (NumberUtils.isNotZero(luQty)) {
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1]) + smallUnit;
            } else {
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            // Whole-unit sales print qty undivided with the large unit name.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
        } else {
            // A null or unrecognised mode prints the bare number with no unit.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty);
        }
        return text;
    }


    /**
     * 获取订单数量/单位格式化后的文本
     */
    public static String getOrderQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal luQty, BigDecimal midQty, String bigUnit, String midUnit, String smallUnit) {
        // Non-negated split used for the previous-sale and previous-quantity texts. Unlike
        // getQtyUnitText, there is no null guard, so qty must be non-null wherever it is divided.
        String text;
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            if (NumberUtils.isNotZero(luQty)) {
                // luQty is small units per large unit and midQty is small units per middle unit.
                // For example, with 12 and 4, a quantity of 50 gives 4 large with 2 left, then 0
                // middle and 2 small.
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                if (NumberUtils.isNotZero(midQty)) {
                    BigDecimal[] v2 = v[1].divideAndRemainder(midQty);
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[0]) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[1]) + smallUnit;
                } else {
                    // A three-unit goods with no middle ratio still prints a zero middle part,
                    // followed by the whole leftover in small units.
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1]) + smallUnit;
                }

            } else {
                // Without a large ratio, nothing is divided and the quantity is printed with the
                // small unit.
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            // Bulk sales split only once: whole large units, then the remainder with the small
            // unit.
            if (NumberUtils.isNotZero(luQty)) {
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1]) + smallUnit;
            } else {
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            // Whole-unit sales print qty undivided with the large unit name.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
        } else {
            // A null or unrecognised mode gives only the formatted number.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty);
        }
        return text;
    }

    /**
     * Builds a stock row from goods. Only large and base units and prices are copied, not the
     * middle unit. The current unit is always the base unit, while the sale unit is the large unit
     * when isBig is true. No current quantity is set.
     */
    public static OrderStockDtlVo getOrderStockDtl(GoodsVo goods, boolean isBig) {
        OrderStockDtlVo vo = new OrderStockDtlVo();
        if (goods != null) {
            vo.setGoods(goods.getId());
            vo.setLuQty(goods.getLuQty());
            vo.setUnit(goods.getUnit());
            vo.setLuUnit(goods.getLuUnit());
            vo.setPrice(goods.getPrice());
            vo.setRetailPrice(goods.getRetailPrice());
            vo.setLuPrice(goods.getLuPrice());
            vo.setOrderQty(goods.getOrderQty());
            vo.setLuOrderQty(goods.getLuOrderQty());
            vo.setCode(goods.getCode());
            vo.setSpec(goods.getSpec());
            vo.setSaleMode(goods.getSaleMode());
            vo.setGoodsName(goods.getName());
            vo.setGoodsCode(goods.getCode());
            vo.setBarcode(goods.getBarcode());
            vo.setCurrentUnit(goods.getUnit());
            vo.setBrandName(goods.getBrandName());
            vo.setHasStockDtl(goods.getHasStockDtl());
            // The original sale price is the base price for both isBig values.
            vo.setOriginalSalePrice(goods.getPrice());
            vo.setCategoryName(goods.getCategoryName());
            vo.setMinSalePrice(goods.getMinSalePrice());
            vo.setMaxSalePrice(goods.getMaxSalePrice());
            vo.setHeaderImageUrl(goods.getHeaderImageUrl());
            vo.setEnableMultiUnit(goods.getEnableMultiUnit());
            vo.setPriceSource(goods.getPriceSource());
            if (isBig) {
                vo.setSaleUnit(goods.getLuUnit());
            } else {
                vo.setSaleUnit(goods.getUnit());
            }
        }
        // The creation time is set even for null goods, so a null input still gives a dated,
        // otherwise empty row.
        vo.setCreateDate(new Date());
        return vo;
    }

    /**
     * 获取更新的库存信息
     */
    public static OrderStockDtlVo getOrderStockDtlBig(GoodsVo goods) {
        // Stock row whose sale unit is the large unit.
        return getOrderStockDtl(goods, true);
    }

    /**
     * Stock row whose sale unit is the base unit.
     */
    public static OrderStockDtlVo getOrderStockDtlSmall(GoodsVo goods) {
        return getOrderStockDtl(goods, false);
    }

    /**
     * 获取数量/单位文本
     */
    public static String getQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal luQty, BigDecimal midQty, String bigUnit, String midUnit, String smallUnit) {
        String text;
        // Unlike the sibling split helpers, a null quantity is treated as zero here. This keeps
        // the this_car text in getOrderGoodsQtyText from failing when the qualified quantity is
        // missing.
        if (qty == null) {
            qty = BigDecimal.ZERO;
        }

        // Negative quantities keep their sign in each part, because BigDecimal's remainder follows
        // the dividend. For example, -30 with 12 and 4 prints -2 large, -1 middle, -2 small.
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            if (NumberUtils.isNotZero(luQty)) {
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                if (NumberUtils.isNotZero(midQty)) {
                    BigDecimal[] v2 = v[1].divideAndRemainder(midQty);
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[0]) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v2[1]) + smallUnit;
                } else {
                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1]) + smallUnit;
                }

            } else {
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            // Bulk sales show whole large units and the remainder in small units.
            if (NumberUtils.isNotZero(luQty)) {
                BigDecimal[] v = qty.divideAndRemainder(luQty);
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[0]) + bigUnit
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(v[1]) + smallUnit;
            } else {
                text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            // Whole-unit sales print the quantity undivided with the large unit name.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnit;
        } else {
            // A null or unrecognised mode prints only the number.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty);
        }
        return text;
    }

    /**
     * 获取数量/单位文本2
     */
    public static String getQtyUnitText2(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal luQty, BigDecimal midQty, String bigUnit, String midUnit, String smallUnit) {
        String text;
        // Does no division: the three numbers are printed as already-split counts. qty goes with
        // the large unit, luQty with the middle unit and midQty with the small unit. For example,
        // 2, 1 and 3 print as 2 large, 1 middle, 3 small.
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + bigUnit
                    + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luQty) + midUnit
                    + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty) + smallUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            // Bulk mode prints qty as the large count and midQty as the small count; luQty is not
            // used here.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + bigUnit
                    + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty) + smallUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            // Whole-unit sales print qty with the large unit.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            // Spare-parts mode prints midQty, the small count, not qty.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty) + smallUnit;
        } else {
            // A null or unrecognised mode also prints midQty, with no unit.
            text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQty);
        }
        return text;
    }

    /**
     * 获取要显示的数量字符串
     */
    public static String getReceiptNumText(OrderDtlVo orderDtl) {
        // Reads the ship quantity and ship unit, the same fields getShipNumText uses. orderDtl
        // must be non-null.
        String numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getShipQty());
        if (StringUtils.isNotEmpty(orderDtl.getShipUnit())) {
            numText += orderDtl.getShipUnit();
        }
        return numText;
    }

    public static List<OrderStockDtlVo> getRecordParameter(List<Record> recordList) {
        // Flattens each Record's up to three stock rows in the order large, the getOrderStockDtl
        // row, then small, skipping absent ones. recordList must be non-null.
        List<OrderStockDtlVo> items = new ArrayList<>();
        for (Record entity : recordList) {
            if (entity.getOrderStockDtlBig() != null) {
                items.add(entity.getOrderStockDtlBig());
            }
            if (entity.getOrderStockDtl() != null) {
                items.add(entity.getOrderStockDtl());
            }
            if (entity.getOrderStockDtlSmall() != null) {
                items.add(entity.getOrderStockDtlSmall());
            }
        }
        // The stock rows are added as they are, with no quantity filter, unlike
        // getBillingParameter.
        return items;
    }

    /**
     * 获取要显示的数量字符串
     */
    public static String getShipNumText(OrderDtlVo orderDtl) {
        // orderDtl must be non-null. The ship unit is appended only when it is non-empty.
        String numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getShipQty());
        if (StringUtils.isNotEmpty(orderDtl.getShipUnit())) {
            numText += orderDtl.getShipUnit();
        }
        return numText;
    }

    public static String getThreeOrderGoodsQtyText(OrderGoodsQty orderGoodsQty, Boolean orderBillRefused, BigDecimal orderBackUnqualifiedQty, BigDecimal orderBackQualifiedQty, BigDecimal luQty, BigDecimal midQty, OrderStockDtlVo stockDtl, String type) {
        // Returns one part of a three-unit split chosen by type: "big" gives whole large units,
        // "center" whole middle units of the leftover, and "small" what remains. Example: 30 with
        // luQty 12 and midQty 4 gives 2, 1 and 2.
        String text = "0";
        BigDecimal unitQty = luQty;
        // Zero ratios are replaced by 1 before any case runs. With a zero middle ratio, center
        // gets the whole leftover and small only its fraction; for example, a leftover of 6 gives
        // center 6 and small 0.
        if (!NumberUtils.isNotZero(unitQty)) {
            unitQty = BigDecimal.ONE;
        }
        BigDecimal unitQty1 = midQty;
        if (!NumberUtils.isNotZero(unitQty1)) {
            unitQty1 = BigDecimal.ONE;
        }
        if (orderGoodsQty != null) {
            BigDecimal[] result;
            BigDecimal[] result2;
            switch (orderGoodsQty) {
                case previous_sale:
                    // previous_sale splits the unqualified quantity unless the bill was refused. A
                    // refused bill or an unrecognised type breaks out and returns "0".
                    if (orderBillRefused == null || !orderBillRefused) {
                        result = orderBackUnqualifiedQty.divideAndRemainder(unitQty);
                        result2 = result[1].divideAndRemainder(unitQty1);
                        if (StringUtils.isNotEmpty(type) && type.equals("big")) {
                            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[0]);
                        } else if (StringUtils.isNotEmpty(type) && type.equals("center")) {
                            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result2[0]);
                        } else if (StringUtils.isNotEmpty(type) && type.equals("small")) {
                            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result2[1]);
                        }
                    }
                    break;
                case previous_qty:
                    // previous_qty is the refused-bill counterpart: a bill that was not refused
                    // returns "0" at once, before any division.
                    if (orderBillRefused == null || !orderBillRefused) {
                        return text;
                    }
                    result = orderBackUnqualifiedQty.divideAndRemainder(unitQty);
                    result2 = result[1].divideAndRemainder(unitQty1);
                    if (StringUtils.isNotEmpty(type) && type.equals("big")) {
                        return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result[0]);
                    } else if (StringUtils.isNotEmpty(type) && type.equals("center")) {
                        return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result2[0]);
                    } else if (StringUtils.isNotEmpty(type) && type.equals("small")) {
                        return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result2[1]);
                    }
                    // an unknown type falls back to the order stock quantity
                case order_stock:
                    // The stock quantity is returned whole whatever type is, and stays "0" without
                    // a stock row.
                    if (stockDtl != null) {
                        text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockDtl.getCurrentQty());
                    }
                    break;
                case this_car:
                    // this_car splits the qualified quantity regardless of refusal. An
                    // unrecognised type gives an empty string here, unlike the "0" in the earlier
                    // cases.
                    BigDecimal[] carResult = orderBackQualifiedQty.divideAndRemainder(unitQty);
                    BigDecimal[] carResult2 = carResult[1].divideAndRemainder(unitQty1);
                    if (StringUtils.isNotEmpty(type) && type.equals("big")) {
                        return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(carResult[0]);
                    } else if (StringUtils.isNotEmpty(type) && type.equals("center")) {
                        return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(carResult2[0]);
                    } else if (StringUtils.isNotEmpty(type) && type.equals("small")) {
                        return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(carResult2[1]);
                    }
                    return "";
                default:
                    return "";
            }
        } else {
            // A null kind gives an empty string.
            return "";
        }
        return text;
    }

    /**
     * 获取订单商品数字符串前标签和三个单位的数值
     *
     * @param stockDtl                订货仓库存的详细信息，直接从这里取quty的数值就行，不用再调用方法算一遍
     * @param isShowSaleUnit          true显示车销标签，false显示数量标签
     */
    public static String getThreeUnitOrderGoodsQtyText(Context context, OrderGoodsQty orderGoodsQty, Boolean orderBillRefused, BigDecimal orderBackUnqualifiedQty, BigDecimal orderBackQualifiedQty, OrderStockDtlVo stockDtl, boolean isShowSaleUnit, BigDecimal unitQty, BigDecimal midQty, Goods.SaleMode saleMode, String luUnit, String midUnit, String unit) {
        // Same label rules as getOrderGoodsQtyText with a Context, but every split goes through
        // getOrderQtyThreeUnitText. So a null quantity is not turned into zero here, and this_car
        // uses the this_car_colon_retrench and qty_colon labels instead.
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    return orderBillRefused != null && orderBillRefused ? context.getString(R.string.previous_sale_qty_colon) + "0" : context.getString(R.string.previous_sale_qty_colon) + getOrderQtyThreeUnitText(saleMode,orderBackUnqualifiedQty, unitQty, midQty, luUnit, midUnit, unit);
                case previous_qty:
                    return orderBillRefused != null && orderBillRefused ? context.getString(R.string.previous_qty_colon) + getOrderQtyThreeUnitText(saleMode,orderBackUnqualifiedQty, unitQty, midQty, luUnit, midUnit, unit) : context.getString(R.string.previous_qty_colon) + "0";
                case order_stock:
                    // The stock quantity is shown whole, without splitting into units, or "0" when
                    // there is no stock row.
                    return stockDtl != null ? context.getString(R.string.this_order_stock_colon) + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockDtl.getCurrentQty()) : context.getString(R.string.this_order_stock_colon) + "0";
                case this_car:
                    return isShowSaleUnit ? context.getString(R.string.this_car_colon_retrench) + getOrderQtyThreeUnitText(saleMode,orderBackQualifiedQty, unitQty, midQty, luUnit, midUnit, unit) : context.getString(R.string.qty_colon) + getOrderQtyThreeUnitText(saleMode,orderBackQualifiedQty, unitQty, midQty, luUnit, midUnit, unit);
            }
        }
        return "";
    }

    /**
     * Writes the label into tagView and the unsplit value into valueView, with the same refusal
     * and stock rules as the text builders. A null kind leaves both views unchanged. As with any
     * TextView update, call it on the main thread.
     */
    public static void setupGoodsQtyTag(OrderGoodsQty orderGoodsQty, TextView tagView, TextView valueView, Boolean orderBillRefused, BigDecimal orderBackUnqualifiedQty, BigDecimal orderBackQualifiedQty, OrderStockDtlVo stockDtl, boolean isShowSaleUnit) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    tagView.setText(R.string.previous_sale_qty_colon);
                    // A refused bill shows zero for the previous sale; otherwise the unqualified
                    // quantity is shown.
                    if (orderBillRefused != null && orderBillRefused) {
                        valueView.setText("0");
                    } else {
                        valueView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderBackUnqualifiedQty));
                    }
                    break;
                case previous_qty:
                    tagView.setText(R.string.previous_qty_colon);
                    // The opposite rule: the unqualified quantity is shown under this label only
                    // for a refused bill.
                    if (orderBillRefused != null && orderBillRefused) {
                        valueView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderBackUnqualifiedQty));
                    } else {
                        valueView.setText("0");
                    }
                    break;
                case order_stock:
                    tagView.setText(R.string.this_order_stock_colon);
                    if (stockDtl != null) {
                        valueView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockDtl.getCurrentQty()));
                    } else {
                        valueView.setText("0");
                    }
                    break;
                case this_car:
                    if (isShowSaleUnit) {
                        tagView.setText(R.string.this_car_colon);
                    } else {
                        tagView.setText(R.string.this_qty_colon);
                    }
                    // The qualified quantity is shown under either label; isShowSaleUnit changes
                    // only the tag.
                    valueView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderBackQualifiedQty));
                    break;
            }
        }
    }

    /**
     * Selects which quantity a label shows. Every helper above switches on it, so a new constant
     * would fall to each method's fallback: an empty string, "0", R.string.no, or no change to the
     * views.
     */
    public enum OrderGoodsQty {
        previous_sale/*上次//之前销售*/, previous_qty/*上次//之前*/, order_stock/*此次//订货仓*/, this_car/*此次//车销*/
    }

}
