/*
 * Renders a list of GoodsVo rows, each with its name and code, unit prices laid out by sale mode,
 * stock and gift quantity text, and the ordered and gift quantities from the matching Billing.
 * Callers supply their context through setParameters, setmBillings, setType and setIsMixBilling,
 * and the last three of these refresh the list. getView binds each row through bindRow, which
 * fills the texts in bindItem and then runs updateSelection. updateSelection keeps selectedGoods
 * in step with whether findBilling finds a billing for the row, and colors the row to match.
 * findBilling matches billings by goods id, then filters them by mixBilling, type and the sign of
 * their quantities.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.DisplayUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

public class GoodsDataListViewAdapter extends BaseAdapter {
    private Context mContext;
    private boolean preferCode;
    /**
     * Must hold exactly two entries: the first gives the stock text and the second gives the text
     * appended after "/". With any other length, bindQtyText leaves stockText as it was.
     */
    private OrderUtils.OrderGoodsQty[] goodsQtys;
    private boolean extraFlag;
    /**
     * Searched by goods id only to get the small stock detail that bindQtyText needs.
     */
    private List<Record> records;
    private boolean showSpec;
    private int type;
    private final LayoutInflater inflater;
    private List<GoodsVo> goodsVos = new ArrayList<>();
    private List<String> selectedGoodsIds = new ArrayList<>();//已选择的商品id
    /**
     * Changed as a side effect of drawing rows, so it only reflects rows that getView has bound.
     */
    private List<GoodsVo> selectedGoods = new ArrayList<>();//已选择的商品
    private List<Billing> billings = new ArrayList<>();

    private int displayMode = 0;

    /**
     * When true, findBilling decides by the sign of the billing's quantities and by type. When
     * false, it accepts the first billing whose id matches.
     */
    private boolean mixBilling = false;

    public GoodsDataListViewAdapter(Context mContext) {
        showSpec = false;
        records = new ArrayList<>();
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Linear search that returns the first record with a matching id, or null. It calls equals on
     * each record's id, so every record needs a non-null goods id.
     */
    private Record findRecordByGoodsId(String id) {
        for (Record r : records) {
            if (r.getGoodsId().equals(id)) {
                return r;
            }
        }
        return null;
    }


    /**
     * Example: unit "box" gives the formatted price, then the yuan string, then "/box",
     * underlined. An empty unit drops the "/unit" part; a null unit returns empty text.
     */
    private Spanned formatPrice(BigDecimal price, String unit) {
        // The price is formatted with thousands grouping at FieldLengthLimit.UNIT_PRICE_SCALE
        // decimals.
        StringBuilder builder = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
        builder.append(mContext.getString(R.string.yuan));
        if (StringUtils.isNotEmpty(unit)) {
            builder.append("/");
            builder.append(unit);
        }

        return unit != null ? Html.fromHtml("<u>" + builder.toString() + "</u>") : new SpannableStringBuilder();
    }

    /**
     * Selection follows whether a billing exists, not user taps. The contains and remove calls
     * rely on GoodsVo equality.
     */
    private void updateSelection(GoodsVo goods, View rowView) {
        if (findBilling(goods) != null) {
            goods.setSelected(true);
            if (!selectedGoods.contains(goods)) {
                selectedGoods.add(goods);
            }
        } else {
            goods.setSelected(false);
            if (selectedGoods.contains(goods)) {
                selectedGoods.remove(goods);
            }
        }

        // Both branches set the background because recycled row views keep their old color.
        if (goods.getSelected()) {
            rowView.setBackgroundColor(Color.rgb(176, 247, 200));
        } else {
            rowView.setBackgroundColor(Color.rgb(242, 242, 242));
        }
    }

    private void bindQtyText(Holder holder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty, OrderStockDtlVo smallStockDtl, BigDecimal largeUnitQtyFactor, BigDecimal mediumUnitQtyFactor, Goods.SaleMode saleMode, String largeUnit, String mediumUnit, String smallUnit) {

        if (goodsQtys == null || goodsQtys.length != 2) {
            return;
        }

        // Both calls pass the same arguments except the quantity kind: index 0 gives the main text
        // and index 1 gives the extra text.
        String hackStockText = OrderUtils.getThreeUnitOrderGoodsQtyText(mContext, goodsQtys[0], hasStockDtl, orderQty, qty, smallStockDtl, extraFlag,
                largeUnitQtyFactor, mediumUnitQtyFactor, saleMode, largeUnit, mediumUnit, smallUnit);
        String hackGiftText = OrderUtils.getThreeUnitOrderGoodsQtyText(mContext, goodsQtys[1], hasStockDtl, orderQty, qty, smallStockDtl, extraFlag,
                largeUnitQtyFactor, mediumUnitQtyFactor, saleMode, largeUnit, mediumUnit, smallUnit);

        holder.stockText.setText(hackStockText);
        // For example, "A" and "B" give "A/B", while an empty second text leaves just "A".
        if (StringUtils.isNotEmpty(hackGiftText)) {
            holder.stockText.setText(hackStockText + "/" + hackGiftText);
        }
    }

    /**
     * 绑定商品ViewHolder
     */
    private void bindItem(Holder holder, GoodsVo goodsVo) {
        // 库存、订货量、参考量
        Record record = findRecordByGoodsId(goodsVo.getId());
        // Only the record's small detail is passed on, and it is null when no record matches the
        // goods id.
        OrderStockDtlVo orderStockDtlVo = record != null ? record.getOrderStockDtlSmall() : null;


        bindQtyText(holder, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), orderStockDtlVo, goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getSaleMode(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());

        // GoodsName

        String code = "";
        // With preferCode, the code is used and the barcode is the fallback when the code is
        // empty; without it, the order is reversed. Both may be empty.
        if (preferCode) {
            if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                code = goodsVo.getCode();
            } else {
                code = goodsVo.getBarcode();
            }
        } else {
            if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                code = goodsVo.getBarcode();
            } else {
                code = goodsVo.getCode();
            }
        }
        String nameAndCode = "";
        String spec = "";
        if (showSpec) {
            if (StringUtils.isNotEmpty(goodsVo.getSpec())) {
                spec = "/" + goodsVo.getSpec();
            } else {
                spec = "";
            }
        } else {
            spec = "";
        }
        String name = goodsVo.getName();
        // For example, code "123" and spec "/500ml" give "(123/500ml)". A spec with no code gives
        // "(/500ml)", and with neither nothing is appended.
        if (StringUtils.isNotEmpty(code) || StringUtils.isNotEmpty(spec)) {
            nameAndCode = "(" + code + spec + ")";
        }

        SpannableStringBuilder ss = new SpannableStringBuilder(name);
        ForegroundColorSpan foregroundColorSpan;
        // start is the length of the name, so the gray 12sp spans cover only the appended
        // code-and-spec part.
        int start = ss.length();
        ss.setSpan(null, start, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (nameAndCode != null && nameAndCode.length() > 0) {
            ss.append(nameAndCode);
            foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_text));
            int textSize;
            textSize = DisplayUtils.sp2px(12);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize);

            ss.setSpan(foregroundColorSpan, start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(absoluteSizeSpan, start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.nameAndCodeText.setText(ss);

        boolean hasPromotion = false;
        if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            hasPromotion = true;
        }
        //设置价格
        BigDecimal mainPrice = goodsVo.getPrice();
        BigDecimal mediumPrice = goodsVo.getMidPrice();
        BigDecimal largePrice = goodsVo.getLuPrice();

        String mainUnit = goodsVo.getUnit();
        String mediumUnit = goodsVo.getMidUnit();
        Spanned largePriceSpan = formatPrice(largePrice, goodsVo.getLuUnit());
        Spanned mediumPriceSpan = formatPrice(mediumPrice, mediumUnit);
        Spanned mainPriceSpan = formatPrice(mainPrice, mainUnit);
        SpannableStringBuilder textPrice = new SpannableStringBuilder();
        // getSaleMode() must be non-null here. threeUnitSales shows the large, medium and main
        // prices; bulkSales shows the large and main; sparePartsSales shows only the main;
        // entireSales shows only the large. Any other mode leaves the price text empty.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            textPrice.append(largePriceSpan).append(" ").append(mediumPriceSpan).append(" ").append(mainPriceSpan);
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            textPrice.append(largePriceSpan).append(" ").append(mainPriceSpan);
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
            textPrice.append(mainPriceSpan);
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            textPrice.append(largePriceSpan);
        }
        holder.unitPriceText.setText(textPrice);

        Billing billing = findBilling(goodsVo);
        if (billing != null) {
            // Both views are made visible first so that recycled rows start shown; each is hidden
            // again below if its text turns out empty.
            holder.numText.setVisibility(View.VISIBLE);
            holder.giftText.setVisibility(View.VISIBLE);

            String giftBigText = null;
            String giftCenterText = null;
            String giftSmallText = null;

            String orderBigText = null;
            String orderCenterText = null;
            String orderSmallText = null;

            // Each tier gets text only when its detail exists and its sale quantity is non-zero.
            // The tiers are joined big, center, small with no separator.
            if (billing.getOrderDtlBig() != null && billing.getOrderDtlBig() != null &&
                    NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                orderBigText = OrderUtils.getNumText(billing.getOrderDtlBig());
            }

            if (billing.getGiftBig() != null && billing.getGiftBig() != null &&
                    NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                giftBigText = OrderUtils.getNumText(billing.getGiftBig());
            }

            if (billing.getOrderDtlCenter() != null && billing.getOrderDtlCenter() != null &&
                    NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                orderCenterText = OrderUtils.getNumText(billing.getOrderDtlCenter());
            }

            if (billing.getGiftCenter() != null && billing.getGiftCenter() != null &&
                    NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                giftCenterText = OrderUtils.getNumText(billing.getGiftCenter());
            }

            if (billing.getOrderDtlSmall() != null && billing.getOrderDtlSmall() != null &&
                    NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                orderSmallText = OrderUtils.getNumText(billing.getOrderDtlSmall());
            }

            if (billing.getGiftSmall() != null && billing.getGiftSmall() != null &&
                    NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                giftSmallText = OrderUtils.getNumText(billing.getGiftSmall());
            }

            StringBuffer saleBuffer = new StringBuffer("");
            if (StringUtils.isNotEmpty(orderBigText)) {
                saleBuffer.append(orderBigText);
            }
            if (StringUtils.isNotEmpty(orderCenterText)) {
                saleBuffer.append(orderCenterText);
            }
            if (StringUtils.isNotEmpty(orderSmallText)) {
                saleBuffer.append(orderSmallText);
            }

            if (StringUtils.isNotEmpty(saleBuffer)) {
                holder.numText.setText(saleBuffer);
            } else {
                holder.numText.setVisibility(View.GONE);
            }

            // Gift tiers are built the same way, and the label is added only when at least one
            // tier has text.
            StringBuffer giftBuffer = new StringBuffer("");
            if (StringUtils.isNotEmpty(giftBigText)) {
                giftBuffer.append(giftBigText);
            }
            if (StringUtils.isNotEmpty(giftCenterText)) {
                giftBuffer.append(giftCenterText);
            }
            if (StringUtils.isNotEmpty(giftSmallText)) {
                giftBuffer.append(giftSmallText);
            }

            if (StringUtils.isNotEmpty(giftBuffer)) {
                holder.giftText.setText("赠:" + giftBuffer);
            } else {
                holder.giftText.setVisibility(View.GONE);
            }
        } else {
            // With no billing, both views are hidden, which clears anything a recycled row showed
            // before.
            holder.numText.setVisibility(View.GONE);
            holder.giftText.setVisibility(View.GONE);
        }
    }

    /**
     * 绘制行
     */
    private void bindRow(Holder holder, GoodsVo goods, View rowView) {
        // bindItem and updateSelection each call findBilling, so the linear search over billings
        // runs twice per row.
        bindItem(holder, goods);
        updateSelection(goods, rowView);
    }

    /**
     * 商品是否有单据数据
     */
    private Billing findBilling(GoodsVo goods) {
        // A matching billing is skipped only when mixBilling is true. If any of its six quantities
        // is negative, it is kept only when type is 41; otherwise it is kept only when type is 1.
        // For example, with mixBilling true and type 1, a billing with big sale qty -2 is skipped
        // and the search moves on to later billings with the same id.
        if (billings != null && billings.size() > 0) {
            for (Billing b : billings) {
                String goodsId = b.getGoodsId();
                if (goodsId != null && StringUtils.equals(goodsId, goods.getId())) {
                    if (mixBilling
                            && (b.getBigSaleQty() != null && b.getBigSaleQty().compareTo(BigDecimal.ZERO) == -1
                            || b.getCenterSaleQty() != null && b.getCenterSaleQty().compareTo(BigDecimal.ZERO) == -1
                            || b.getSmallSaleQty() != null && b.getSmallSaleQty().compareTo(BigDecimal.ZERO) == -1
                            || b.getBigGiftQty() != null && b.getBigGiftQty().compareTo(BigDecimal.ZERO) == -1
                            || b.getCenterGiftQty() != null && b.getCenterGiftQty().compareTo(BigDecimal.ZERO) == -1
                            || b.getSmallGiftQty() != null && b.getSmallGiftQty().compareTo(BigDecimal.ZERO) == -1
                            ? type != 41 : type != 1)) {
                        continue;
                    }
                    return b;
                }
            }
        }
        return null;
    }

    public void addDatas(List<GoodsVo> goodsVoList) {
        // goodsVoList must be non-null. An empty list adds nothing but still triggers a refresh.
        if (this.goodsVos != null && goodsVoList.size() > 0) {
            this.goodsVos.addAll(goodsVoList);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (goodsVos != null && goodsVos.size() > 0) {
            return goodsVos.size();
        }
        return 0;
    }

    public List<GoodsVo> getGoodsVoList() {
        return goodsVos;
    }

    @Override
    public Object getItem(int position) {
        if (goodsVos != null && goodsVos.size() > 0) {
            return goodsVos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<String> getSelectedGoodsIdsList() {
        return selectedGoodsIds;
    }

    public List<GoodsVo> getSelectedGoodsList() {
        return selectedGoods;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Reads goodsVos directly; position comes from the list view and stays below getCount.
        GoodsVo goodsVo = goodsVos.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.goods_vo_screen_list_view_item, parent, false);
            holder.nameAndCodeText = (TextView) convertView.findViewById(R.id.tv_name_and_code_and_spec);
            holder.unitPriceText = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.stockText = (TextView) convertView.findViewById(R.id.tv_stock_and_amount_of_last_order);
            holder.numText = (TextView) convertView.findViewById(R.id.txt_num);
            holder.giftText = (TextView) convertView.findViewById(R.id.txt_gift);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        bindRow(holder, goodsVo, convertView);
        return convertView;
    }

    public List<Billing> getmBillings() {
        return billings;
    }

    public void setDatas(List<GoodsVo> goodsVoList) {
        // The list is cleared in place, and a null argument leaves the adapter empty.
        this.goodsVos.clear();
        if (goodsVoList != null) {
            this.goodsVos.addAll(goodsVoList);
        }
        this.notifyDataSetChanged();
    }

    public void setIsMixBilling(boolean mixBilling) {
        this.mixBilling = mixBilling;
    }

    /**
     * Stores the records list by reference and does not refresh. The new values show on the next
     * redraw, for example after setType or setmBillings.
     */
    public void setParameters(OrderUtils.OrderGoodsQty[] goodsQtys, List<Record> records, boolean showSpec, boolean preferCode, boolean extraFlag,
                              int displayMode) {
        this.goodsQtys = goodsQtys;
        this.records = records;
        this.showSpec = showSpec;
        this.preferCode = preferCode;
        this.extraFlag = extraFlag;
        this.displayMode = displayMode;
    }

    /**
     * A non-null list is kept by reference, so a later null call clears the caller's own list.
     */
    public void setSelectedGoodsIdList(List<String> selectedGoodsIds) {
        if (selectedGoodsIds == null) {
            this.selectedGoodsIds.clear();
        } else {
            this.selectedGoodsIds = selectedGoodsIds;
        }
    }

    public void setSelectedGoodsList(List<GoodsVo> selectedGoods) {
        if (selectedGoods == null) {
            this.selectedGoods.clear();
        } else {
            this.selectedGoods = selectedGoods;
        }
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * A non-null list replaces the current one by reference; null clears the current list in
     * place. Either way the rows redraw with the new billings.
     */
    public void setmBillings(List<Billing> billings) {
        if (billings != null) {
            this.billings = billings;
        } else {
            this.billings.clear();
        }

        notifyDataSetChanged();
    }

    class Holder {
        TextView stockText;
        TextView nameAndCodeText;
        TextView unitPriceText;
        TextView numText;
        TextView giftText;
    }
}
