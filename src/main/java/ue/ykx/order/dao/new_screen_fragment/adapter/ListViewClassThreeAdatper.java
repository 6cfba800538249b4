/*
 * Feeds a list view with goods rows for order entry. Each row shows the name with a gray suffix
 * built from the barcode or code and the spec, then the large-unit and base-unit prices, an
 * optional spec line and, when two quantity descriptors are supplied, a quantity text built by
 * OrderUtils. The adapter holds the displayed list and the selection, and getView reuses a Holder
 * stored as the row's tag. bindData reads the shared selected names, goods list, order and
 * descriptors, so setOrder must be called before rows bind while descriptors are set, because the
 * quantity text asks the order whether it is a truck sale. A comparator orders goods by quantity,
 * largest first.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.util.DisplayUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import java.util.Comparator;

/**
 * 开单子对象适配器
 */
public class ListViewClassThreeAdatper extends BaseAdapter {

    /**
     * Rows shown by the adapter; getDatas hands out this same list, so outside changes to it
     * appear after the next notifyDataSetChanged.
     */
    List<GoodsVo> goodsList = new ArrayList<>();
    /**
     * Names that mark goods as selected when their row binds; matching is by exact name equality.
     */
    private List<String> selectedGoodsNames = new ArrayList<String>();
    /**
     * Goods collected as selected; bindData adds matching goods here without duplicates.
     */
    private List<GoodsVo> selectedGoods = new ArrayList<GoodsVo>();
    Context context = YkxApplication.getContext();
    /**
     * Read once, when the adapter is created, from the "user" preferences; it controls both the
     * spec line and the spec part of the name suffix.
     */
    private final boolean showGoodsFormat = SharedPreferencesUtils.getBoolean(context,
            "user", "is_show_the_goods_format", false);
    private OrderVo order;
    private int ACTIVITY_CODE = -1;
    /**
     * Quantity descriptors; only an array of exactly two entries produces quantity text.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    /**
     * Appends only goods not already present by equals, so adding the same batch twice leaves the
     * list unchanged, then refreshes.
     */
    public void addDatas(List<GoodsVo> goodsVos) {
        for (GoodsVo goods : goodsVos) {
            if (!goodsList.contains(goods))
                goodsList.add(goods);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goodsList == null || (goodsList != null && goodsList.size() == 0) ? 0 : goodsList.size();
    }

    public List<GoodsVo> getDatas() {
        return goodsList;
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<GoodsVo> getSelectedGoodsDatas() {
        return this.selectedGoods;
    }

    public List<String> getSelectedGoodsNamesDatas() {

        return this.selectedGoodsNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new Holder inflates the row and tags it; a recycled view carries its Holder in the
        // tag, so the view lookups are not repeated.
        if (convertView == null) {
            holder = new Holder();

        } else
            holder = (Holder) convertView.getTag();
        holder.bindData(goodsList.get(position));

        return holder.rootView;
    }

    public void setACTIVITY_CODE(int ACTIVITY_CODE) {
        this.ACTIVITY_CODE = ACTIVITY_CODE;
    }

    /**
     * Copies the entries into the existing list rather than keeping the caller's list; null just
     * empties the rows.
     */
    public void setDatas(List<GoodsVo> goodsVos) {
        goodsList.clear();
        if (goodsVos != null) {
            for (GoodsVo goods : goodsVos) {
                goodsList.add(goods);
            }
        }
        notifyDataSetChanged();
    }

    public void setOrder(OrderVo order) {
        this.order = order;
    }

    public void setOrderGoodsQtys(OrderUtils.OrderGoodsQty[] orderGoodsQtys) {
        this.orderGoodsQtys = orderGoodsQtys;
    }

    /**
     * A non-empty list replaces the selection by reference, null clears it, and an empty non-null
     * list leaves the current selection as it was.
     */
    public void setSelectedGoodsDatas(List<GoodsVo> goodsVos) {
        if (goodsVos != null && goodsVos.size() > 0) {
            selectedGoods = goodsVos;
        } else if (goodsVos == null) {
            selectedGoods.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself; null clears the current names instead.
     */
    public void setSelectedGoodsNamesDatas(List<String> goodsNames) {
        if (goodsNames != null) {
            this.selectedGoodsNames = goodsNames;
        } else {
            this.selectedGoodsNames.clear();
        }
        notifyDataSetChanged();
    }
    class Holder {
        private TextView nameView;
        private TextView priceView;
        private TextView qtyView;
        private TextView standardView;
        private BigDecimal salePrice;
        private String saleUnit;
        private BigDecimal price;
        private String unit;
        private BigDecimal luPrice;
        private String luUnit;
        private View rootView;

        public Holder() {
            rootView = initView();
            rootView.setTag(this);
        }

        private void bindQtyText(Boolean hasStockDtl, BigDecimal orderQty,
                                 BigDecimal qty, OrderStockDtlVo orderStockDtlVo,
                                 BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode,
                                 String luUnit, String midUnit, String unit) {
            // Descriptor 1 gives the leading text and descriptor 0 is appended after a slash when
            // non-empty, e.g. texts "A" and "B" show "A/B"; with any other array size the view's
            // text is not touched here.
            if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {

                String othreQty = OrderUtils.getThreeUnitOrderGoodsQtyText(
                        YkxApplication.getContext(),
                        orderGoodsQtys[1],
                        hasStockDtl,
                        orderQty,
                        qty,
                        orderStockDtlVo,
                        isTrucSale(),
                        luQty,
                        midQty,
                        saleMode,
                        luUnit,
                        midUnit,
                        unit);

                String qtyStr = OrderUtils.getThreeUnitOrderGoodsQtyText(
                        YkxApplication.getContext(),
                        orderGoodsQtys[0],
                        hasStockDtl, orderQty, qty, orderStockDtlVo,
                        isTrucSale(),
                        luQty,
                        midQty,
                        saleMode,
                        luUnit,
                        midUnit,
                        unit);
                qtyView.setText(othreQty);
                if (StringUtils.isNotEmpty(qtyStr))
                    qtyView.setText(othreQty + "/" + qtyStr);

            }
        }

        private boolean isTrucSale() {
            // BooleanUtils.isTrue treats a null flag as false.
            return BooleanUtils.isTrue(order.getIsTruckSale());
        }

        public void bindData(GoodsVo goodsVo) {
            // Any bound goods whose name equals a selected name is flagged selected and added once
            // to selectedGoods, so the selection grows as rows scroll into view.
            if (selectedGoodsNames != null && selectedGoodsNames.size() > 0) {
                for (Iterator it = selectedGoodsNames.iterator(); it.hasNext(); ) {
                    String goodsName = (String) it.next();
                    if (org.apache.commons.lang3.StringUtils.equals(goodsName, goodsVo.getName())) {
                        goodsVo.setSelected(true);
                        if (!selectedGoods.contains(goodsVo)) {
                            selectedGoods.add(goodsVo);
                        }
                    }
                }
            }
            // Light green marks selected rows, light gray the rest.
            if (goodsVo.getSelected()) {
                rootView.setBackgroundColor(Color.rgb(176, 247, 200));
            } else {
                rootView.setBackgroundColor(Color.rgb(242, 242, 242));
            }

            if (goodsVo.getSaleMode() != null) {
                // Spare-parts sales use the base price and unit; any other mode uses the
                // large-unit price and unit.
                salePrice = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                saleUnit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
            } else {
                salePrice = goodsVo.getPrice();
                // Without a sale mode the price is the base price, while the unit switches to the
                // large unit when a package promotion is set.
                if (StringUtils.isEmpty(goodsVo.getPackagePromotion())) {
                    saleUnit = goodsVo.getUnit();
                } else {
                    saleUnit = goodsVo.getLuUnit();
                }
            }
            luPrice = goodsVo.getLuPrice();
            luUnit = goodsVo.getLuUnit();
            // Each price reads amount, yuan string, separator string and unit, and is empty when
            // its price or unit is missing; the two are joined by two spaces.
            String formatLuPrice = (luPrice != null && StringUtils.isNotEmpty(luUnit)) ? NumberFormatUtils.formatToSmartGroupThousandDecimal(luPrice, FieldLengthLimit.UNIT_PRICE_SCALE)
                    + context.getString(R.string.yuan) + context.getString(R.string.backslash) + luUnit : "";
            price = goodsVo.getPrice();
            unit = goodsVo.getUnit();
            String formatPrice = (price != null && StringUtils.isNotEmpty(unit)) ? NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE)
                    + context.getString(R.string.yuan) + context.getString(R.string.backslash) + unit : "";
            priceView.setText(formatLuPrice + "  " + formatPrice);

            if (showGoodsFormat) {
                standardView.setText(goodsVo.getSpec());
            } else {
                // The spec line is hidden rather than cleared when formats are off.
                standardView.setVisibility(View.GONE);
            }

            bindQtyText(goodsVo.getHasStockDtl(),
                    goodsVo.getOrderQty(),
                    goodsVo.getQty(),
                    null,
                    goodsVo.getLuQty(),
                    goodsVo.getMidQty(),
                    goodsVo.getSaleMode(),
                    goodsVo.getLuUnit(),
                    goodsVo.getMidUnit(), goodsVo.getUnit());

            // The barcode wins; the goods code fills in when it is empty.
            String barCode = StringUtils.isNotEmpty(goodsVo.getBarcode()) ? goodsVo.getBarcode() : goodsVo.getCode();
            String spec = "";
            if (showGoodsFormat) {
                spec = StringUtils.isNotEmpty(goodsVo.getSpec()) ? "/" + goodsVo.getSpec() : "";
            }
            String GoodsName = goodsVo.getName();

            String tips = "";
            // E.g. code A01 with spec 500g and formats on gives "(A01/500g)"; with neither part
            // the suffix stays empty.
            if (StringUtils.isNotEmpty(barCode) || StringUtils.isNotEmpty(spec)) {
                tips = "(" + barCode + spec + ")";
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(GoodsName);
            // start equals the name's length, so the color and size spans below cover only the
            // appended suffix.
            int start = ssb.length();
            ssb.setSpan(null, start, GoodsName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tips != null && tips.length() > 0) {
                ssb.append(tips);
                //设置前景色灰色 设置文字大小
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text));
                int fontsize = DisplayUtils.sp2px(12);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(fontsize);
                ssb.setSpan(span, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(sizeSpan, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            nameView.setText(ssb);
        }

        public View initView() {
            View v = View.inflate(context,
                    R.layout.item_new_screen_xiaolei, null);

            nameView = (TextView) v.findViewById(R.id.txt_new_screen_goods_name);
            priceView = (TextView) v.findViewById(R.id.txt_price);
            standardView = (TextView) v.findViewById(R.id.tv_standard);
            qtyView = (TextView) v.findViewById(R.id.tv_qty);
            return v;
        }
    }

    /**
     * Sorts goods by quantity in descending order by comparing rhs against lhs, so quantity 5
     * comes before 3.
     */
    static class QtyDescComparator
            implements Comparator<GoodsVo> {
        final ListViewClassThreeAdatper adapter;

        QtyDescComparator(ListViewClassThreeAdatper adapter) {
            this.adapter = adapter;
        }

        @Override
        public int compare(GoodsVo lhs, GoodsVo rhs) {
            return rhs.getQty().compareTo(lhs.getQty());
        }
    }
}
