/*
 * Binds each Billing row of a selected-goods cart list: goods name, code and spec, quantities per
 * unit level, gift counts, price, money, and colours that depend on the billing's common type.
 * convert fills the shared fields and looks up the matching GoodsVo in goodsVos. It then picks a
 * reference price and unit from the goods' sale mode and the order price type, applies the
 * percentage discount, and hands off to bindItemPrice. bindItemPrice sets the quantity and price
 * views, then the background and the type-41 colours. Tapping the quantity area may copy the
 * goods' quantity into one order detail line, then opens one of three keyboards that subclasses
 * supply. The goods list, discount, type and price type come from setters and are read again on
 * every bind.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;

import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static ue.core.common.util.NumberFormatUtils.formatToGroupDecimal;
import static ue.core.common.util.NumberFormatUtils.formatToSmartGroupThousandDecimal;
import static ue.ykx.util.FieldLengthLimit.UNIT_PRICE_SCALE;
import static ue.ykx.util.OrderUtils.getNumText;

/**
 * 新版 已选商品列表适配器
 */
public abstract class NewShoppingCartAdapter extends CommonAdapter<Billing> {
    /**
     * Price-type code read in convert: 22 makes entire-sales goods use the large-unit price and
     * unit and all other modes the base ones; any other value gives base price and unit only to
     * spare-parts goods.
     */
    private int orderGoodsPriceType;
    /**
     * Only the value 2 makes a tap on the quantity area copy the goods' quantity into an order
     * detail line before the keyboard opens.
     */
    private int type;
    /**
     * Goods looked up by id on every bind and tap; setGoodsVos replaces the reference and
     * getGoodsVos hands out this same list.
     */
    private List<GoodsVo> goodsVos = new ArrayList<GoodsVo>();
    /**
     * Percentage discount; applyDiscount uses it only when it is greater than zero, so null or
     * zero leave prices unchanged.
     */
    private BigDecimal discount;//折扣

    public NewShoppingCartAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Linear scan using null-safe StringUtils.equals; returns the first goods with that id, or
     * null when none matches or the list is empty.
     */
    public GoodsVo findGoods(String goodsId) {
        for (GoodsVo goodsVo : goodsVos) {
            if (StringUtils.equals(goodsVo.getId(), goodsId))
                return goodsVo;
        }
        return null;
    }

    /**
     * Formats the price to UNIT_PRICE_SCALE with grouping, appends the yuan string and "/unit"
     * only for a non-empty unit, then wraps it all in an underline tag parsed by Html.fromHtml.
     */
    private Spanned buildPriceText(BigDecimal price, String unit) {
        StringBuilder priceText = new StringBuilder(formatToSmartGroupThousandDecimal(price, UNIT_PRICE_SCALE));
        priceText.append(mContext.getString(R.string.yuan));
        if (isNotEmpty(unit)) {
            priceText.append("/").append(unit);
        }
        return Html.fromHtml("<u>" + priceText.toString() + "</u>");
    }

    /**
     * Example: price 10 with discount 85 gives 10 × 85 / 100 = 8.5; the divisor 100 always yields
     * an exact quotient.
     */
    private BigDecimal applyDiscount(BigDecimal price) {
        if (discount != null && discount.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(discount).divide(new BigDecimal(100));
        }
        return price;
    }

    /**
     * Shows the gift row first, then either the order-detail quantities or the empty-order
     * placeholder. The passed price and unit are used only when the billing has no order detail.
     * The method ends by applying the background and the type-41 colours.
     */
    private void bindItemPrice(ViewHolder holder, String goodsId, BigDecimal price, String unit, boolean isMonthSettlement, final Billing billing) {
        //判断主商品是否有赠品
        if (billing.haveGift()) {
            //如果有赠品就显示赠品数量
            holder.setVisibility(R.id.layout_gift2, View.VISIBLE);
            // Cleared first so the appends below start from empty text; the big level uses setText
            // and center and small append, giving big, center, small order.
            holder.setText(R.id.txt_gift2, "");
            if (billing.getGiftBig() != null)
                holder.setText(R.id.txt_gift2,
                        getNumText(billing.getGiftBig()));
            if (billing.getGiftCenter() != null)
                holder.append(R.id.txt_gift2,
                        getNumText(billing.getGiftCenter()));
            if (billing.getGiftSmall() != null)
                holder.append(R.id.txt_gift2,
                        getNumText(billing.getGiftSmall()));
        } else {//正常
            holder.setVisibility(R.id.layout_gift2, View.GONE);
        }
        // With order detail the price text comes from the billing's own getSalePrice with the
        // discount and month flag, not from the price argument.
        if (billing.haveOrderDtl()) {//如果有订单数量
            //设置商品的价格
            holder.setText(R.id.txt_price, billing.getSalePrice(mContext, discount, isMonthSettlement));
            //判断订单大中小的数据，显示在商品面板上，
            //判断小的数量是否为空
            if (billing.getOrderDtlSmall() != null) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.setText(R.id.txt_num_small, getNumText(billing.getOrderDtlSmall()));
                holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.num_text));
            }
            //判断中的数量是否为空
            if (billing.getOrderDtlCenter() != null) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.setText(R.id.txt_num_center, getNumText(billing.getOrderDtlCenter()));
                holder.setTextColor(R.id.txt_num_center, mContext.getResources().getColor(R.color.num_text));
            }
            //判断大的数量是否为空
            if (billing.getOrderDtlBig() != null) {
                // When a big line exists, a missing center or small line hides its view, while a
                // present one hides the gift row instead. Example: big and small set, center null,
                // so txt_num_center and layout_gift2 are hidden.
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                //判断中是否为空
                if (billing.getOrderDtlCenter() != null) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                }
                //判断小是否为空
                if (billing.getOrderDtlSmall() != null) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_big, getNumText(billing.getOrderDtlBig()));
            } else if (billing.getOrderDtlCenter() != null) {//判断中是否为空
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                //判断大是否为空
                if (billing.getOrderDtlBig() != null) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                }
                //判断小是否为空
                if (billing.getOrderDtlSmall() != null) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_center, getNumText(billing.getOrderDtlCenter()));
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
        } else {//没有订单
            // Without order detail the small-quantity view shows a grey "0" placeholder, hidden
            // when the billing carries gifts.
            if (billing.haveGift()) {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_big, View.GONE);
            holder.setText(R.id.txt_num_small, "0");
            holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.common_gray_text));
            // Month settlement is set in convert when the goods have a package promotion; it gives
            // plain grey text and resets the price label. Otherwise the price is underlined
            // through buildPriceText in the report colour.
            if (isMonthSettlement) {
                String text = formatToSmartGroupThousandDecimal(price, UNIT_PRICE_SCALE) + mContext.getString(R.string.yuan);
                if (isNotEmpty(unit)) {
                    text = text + "/" + unit;
                }
                holder.setText(R.id.txt_price, text);
                holder.setText(R.id.tv_price, R.string.price_colon);
                holder.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.common_gray_text));
                holder.setTextColor(R.id.txt_price, mContext.getResources().getColor(R.color.common_gray_text));
            } else {
                holder.setText(R.id.txt_price, buildPriceText(price, unit));
                holder.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.report_num02));
                holder.setTextColor(R.id.txt_price, mContext.getResources().getColor(R.color.report_num02));
            }
        }
        // Runs last so the background and type-41 colours override the text colours set above.
        setItemBackground(holder, billing);
        setDeleteTextColors(holder, billing);
    }

    /**
     * Priority: any order detail gives the selected colour; otherwise gifts or common type 41 give
     * the gift colour; else the selector drawable.
     */
    private void setItemBackground(ViewHolder holder, Billing billing) {
        //判断是否为选择状态
        if (billing.haveOrderDtl()) {
            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (billing.haveGift() || billing.getCommonType() == 41) {
            holder.setBackground(R.id.layout_item, R.color.gift_order);
        } else {
            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);

        }
    }

    /**
     * Only common type 41 recolours name and quantity texts; other types keep the colours set
     * earlier.
     */
    private void setDeleteTextColors(ViewHolder helper, Billing billing) {
        switch (billing.getCommonType()) {
            case 41:
                helper.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                helper.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                helper.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
                break;
        }
    }

    @Override
    public void convert(int pos, ViewHolder holder, final Billing billing) {
        // Null rows are skipped, leaving the recycled view's previous content in place.
        if (billing == null) {
            return;
        }
        String code;
        // txt_price and the layout_item background set in this branch are set again later in this
        // method by bindItemPrice and setItemBackground.
        if (billing.haveOrderDtl()) {
            if (billing.haveGift()) {
                holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                holder.setText(R.id.txt_gift, billing.getGiftNumText());
            } else {
                holder.setVisibility(R.id.layout_gift, View.GONE);
            }
            holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
            switch (billing.getCommonType()) {
                case 1:
                    holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_text);
                    break;
                case 41:
                    holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                    break;
            }
            holder.setText(R.id.txt_price, billing.getSalePrice(mContext));
            holder.setText(R.id.txt_money, formatToGroupDecimal(billing.getMoney()));
            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else {
            holder.setPrice(R.id.txt_price, billing.getPrice());
            holder.append(R.id.txt_price, mContext.getString(R.string.yuan));
            if (isNotEmpty(billing.getUnit())) {
                holder.append(R.id.txt_price, "/" + billing.getUnit());
            }
            holder.setVisibility(R.id.layout_gift, View.VISIBLE);
            holder.setText(R.id.txt_gift, billing.getGiftNumText());
            holder.setText(R.id.txt_bind_num, "0");
            holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
            switch (billing.getCommonType()) {
                case 1:
                    holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_text);
                    break;
                case 41:
                    holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                    break;
            }
            holder.setBackground(R.id.layout_item, R.color.gift_order);
            holder.setText(R.id.txt_money, new BigDecimal(0));

        }
        holder.setText(R.id.txt_goods_name, billing.getGoodsName());

        switch (billing.getCommonType()) {
            case 1:
                holder.newSetTextColor(R.id.txt_goods_name, R.color.gray_text);
                break;
            case 41:
                holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                break;
        }
        //判断是否有条码，如果有条码就显示条码.
        if (isNotEmpty(billing.getBarcode())) {
            code = billing.getBarcode();
        } else {
            //如果没有条码就显示商品编码
            code = billing.getCode();
        }
        //判断条码不为空，且规格也不为空的话就在条码后添加一个斜杠
        if (isNotEmpty(code) && isNotEmpty(billing.getSpec())) {
            holder.setText(R.id.txt_barcode, StringUtils.isEmpty(code) ? "" : code + "/");
        } else {
            //显示商品编码
            //如果商品编码为空的话就显示空字符串
            holder.setText(R.id.txt_barcode, StringUtils.isEmpty(code) ? "" : code);
        }
        //显示商品规格
        if (StringUtils.isEmpty(billing.getSpec())) {
            holder.setText(R.id.txt_spec, "");
        } else {
            holder.setText(R.id.txt_spec, billing.getSpec());
        }
        // Type 1 and type 41 change the quantity label text and colour; other types leave the
        // label as the layout set it.
        if (billing.getCommonType() == 1) {
            holder.setText(R.id.tv_bind_num, R.string.bind_num_colon2);
            holder.newSetTextColor(R.id.tv_bind_num, R.color.gray_text);
        }
        if (billing.getCommonType() == 41) {
            holder.setText(R.id.tv_bind_num, R.string.return_num);
            holder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
        }

        // Type 63 switches the price label to the allowance text.
        if (billing.getCommonType() == 63) {
            holder.setText(R.id.tv_price, R.string.allowance_price_colon);
        }

        // Reference price selection. Example: price type 22 with entireSales gives luPrice and
        // luUnit; another price type with bulkSales gives luPrice too. Goods with no sale mode use
        // the base price, with the large unit only when a package promotion exists.
        GoodsVo goodsVo = findGoods(billing.getGoodsId());
        BigDecimal calPrice = BigDecimal.ZERO;
        String calUnit = null;
        if(goodsVo.getSaleMode() != null){
            if (orderGoodsPriceType == 22) {
                calPrice = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                calUnit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
            } else {
                calPrice = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                calUnit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
            }
        } else {
            calPrice = goodsVo.getPrice();
            calUnit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
        }
        // A non-empty package promotion is treated as month settlement, which selects the plain
        // grey price text in bindItemPrice.
        boolean isMonthSettlement = isNotEmpty(goodsVo.getPackagePromotion());
        // The discount is applied to the reference price here, before binding.
        bindItemPrice(holder, billing.getGoodsId(), applyDiscount(calPrice), calUnit, isMonthSettlement, billing);

        // A new listener is attached on each bind and captures this row's billing. It looks the
        // goods up again at tap time so it sees the current goods list, and does nothing when the
        // goods are not found.
        holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsVo goodsVo = findGoods(billing.getGoodsId());
                if (goodsVo != null) {
                    //判断商品类型是否为3单位
                    if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
                        if (type == 2 && billing.getOrderDtlCenter() != null) {
                            billing.getOrderDtlCenter().setQty(goodsVo.getQty());
                        }
                    } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                        if (type == 2 && billing.getOrderDtlBig() != null) {
                            billing.getOrderDtlBig().setQty(goodsVo.getQty());
                        }
                    } else {
                        if (type == 2 && billing.getOrderDtlSmall() != null) {
                            billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                        }
                    }
                    //判断商品类型是否为3单位
                    if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
                        showThreeKeyboard(billing, goodsVo);
                        //判断商品类型是否为2单位
                    } else if (Goods.SaleMode.bulkSales.equals(goodsVo.getSaleMode())) {
                        showDoubleKeyboard(billing, goodsVo);
                    } else {
                        showNumverKeyboard(billing, goodsVo);
                    }
                }
            }
        });
    }

    /**
     * Subclass hooks invoked from the quantity tap with the tapped billing and its looked-up
     * goods.
     */
    protected abstract void showThreeKeyboard(Billing billing, GoodsVo goodsVo);

    protected abstract void showDoubleKeyboard(Billing billing, GoodsVo goodsVo);

    public abstract void showNumverKeyboard(Billing billing, GoodsVo goodsVo);

    public List<GoodsVo> getGoodsVos() {
        return goodsVos;
    }

    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setSetOrderGoodsPriceType(int orderGoodsPriceType) {
        this.orderGoodsPriceType = orderGoodsPriceType;
    }
}
