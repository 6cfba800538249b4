/*
 * Adapter for a goods list in the move screen. Each row shows the item's last sale, stock and move
 * quantities plus its prices, in units chosen by its sale mode, and goods whose id is in
 * selectedGoodsIds are highlighted. Two selection records are kept in step: selectedGoodsIds, set
 * from outside, and newSelectDatas, which holds the matching goods objects. setDatas adds matching
 * goods as the data arrives, and bindData adds or removes each row's goods as that row is drawn.
 */
package ue.ykx.other.move.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;

public class LvClassThreeAdapter extends BaseAdapter {

    /**
     * Starts empty; addDatas appends to it and setDatas replaces its contents.
     */
    List<GoodsVoForMove> datas = new ArrayList<>();
    /**
     * Holds ids compared against getGoodsId(); setSelectedGoodsId can set it to null.
     */
    List<String> selectedGoodsIds = new ArrayList<>();
    /**
     * Goods currently counted as selected, with no duplicates; membership checks use
     * GoodsVoForMove equality.
     */
    List<GoodsVoForMove> newSelectDatas = new ArrayList<>();
    private OrderVo order;

    public void addDatas(List<GoodsVoForMove> goods) {
        // Does not check the selection, so selected goods added here join newSelectDatas only when
        // bindData draws their rows.
        datas.addAll(goods);
        notifyDataSetChanged();
    }

    public void addSelectData(GoodsVoForMove goods) {
        // A goods object already present is not added a second time.
        if (!newSelectDatas.contains(goods)) {
            newSelectDatas.add(goods);
        }
    }

    /**
     * The null checks exist because setSelectedGoodsId can store null. This does not
     * notify, so the caller must refresh the list.
     */
    public void cleanAll() {
        if (selectedGoodsIds != null) selectedGoodsIds.clear();
        if (newSelectDatas != null) newSelectDatas.clear();
        if (datas != null) datas.clear();
    }

    public void cleanNewSelectDatas() {
        newSelectDatas.clear();
    }

    @Override
    public int getCount() {
        if (datas == null || datas.size() == 0) {
            return 0;
        }
        return datas.size();
    }

    public List<GoodsVoForMove> getDatas() {
        return datas;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list, so any change the caller makes also changes the adapter's
     * selection record.
     */
    public List<GoodsVoForMove> getNewSelectDatas() {
        return newSelectDatas;
    }

    public List<String> getSelectedGoodsId() {
        return selectedGoodsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.setLocalPosition(position);
        holder.bindData(datas.get(position));
        return holder.rootView;
    }

    public void removeSelectData(GoodsVoForMove goods) {
        if (newSelectDatas.contains(goods)) {
            newSelectDatas.remove(goods);
        }
    }

    /**
     * When selection ids are present, the incoming goods are copied into the existing list, which
     * is cleared first, and selected goods are added to newSelectDatas. With null ids, the field
     * takes the argument itself; null input leaves an empty list, so getCount reports 0.
     */
    public void setDatas(List<GoodsVoForMove> datas) {
        if (this.datas != null) {
            this.datas.clear();
        }
        if (datas != null && selectedGoodsIds != null) {
            for (GoodsVoForMove goods : datas) {
                if (selectedGoodsIds.contains(goods.getGoodsId())) {
                    addSelectData(goods);
                }
                this.datas.add(goods);
            }
        } else {
            this.datas = datas != null ? datas : new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setOrder(OrderVo order) {
        this.order = order;
    }

    public void setSelectedGoodsId(List<String> selectedGoodsId) {
        // Stores the reference and redraws, so the highlight and newSelectDatas follow the new ids
        // for each row drawn. With null or empty ids, every drawn row turns grey.
        this.selectedGoodsIds = selectedGoodsId;
        notifyDataSetChanged();
    }

    class Holder {
        /**
         * This field initializer runs before the instance initializer below, so the views exist
         * when the tag is set. The view fields declared after it must stay without initializers,
         * or they would be reset to null after initView assigns them.
         */
        private View rootView = initView();
        private TextView goodsNameView;
        private TextView previousSalesQtyView;
        private TextView thisCarQtyView;
        private TextView moveQtyView;
        private TextView bigPriceView;
        private TextView smallPriceView;
        private int position;

        {
            rootView.setTag(this);
        }

        public void bindData(GoodsVoForMove goods) {
            // With no ids, every row is grey and its goods leave newSelectDatas.
            if (selectedGoodsIds == null || selectedGoodsIds.size() == 0) {
                rootView.setBackgroundColor(Color.rgb(242, 242, 242));
                if (newSelectDatas.contains(goods)) {
                    newSelectDatas.remove(goods);
                }
            } else {
                // The row's goods is highlighted and recorded when its id is selected, and
                // un-recorded otherwise.
                if (selectedGoodsIds.contains(goods.getGoodsId())) {
                    rootView.setBackgroundColor(Color.rgb(0xb0, 0xf7, 0xc8));
                    if (!newSelectDatas.contains(goods)) {
                        addSelectData(goods);
                    }
                } else {
                    rootView.setBackgroundColor(Color.rgb(242, 242, 242));
                    if (newSelectDatas.contains(goods)) {
                        removeSelectData(goods);
                    }
                }
            }
            goodsNameView.setText(goods.getName());
            previousSalesQtyView.setText(formatQty(goods, R.id.txt_previous_sales_qty)); //上次销量
            thisCarQtyView.setText(formatQty(goods, R.id.txt_this_car_qty));   //本车库存
            moveQtyView.setText(formatQty(goods, R.id.txt_move_qty));        //移仓数量
            updatePrice(goods);
        }

        /**
         * The id picks the quantity pair: sale, stock or outgoing stock. Bulk sales join the
         * formatted large-unit amount and its unit to the base amount and its unit with no
         * separator. Entire sales show the large unit only, and any other or null sale mode shows
         * the base unit only. For example, bulk goods with stockLuQty 2 and stockQty 3 show
         * formatted 2, luUnit, formatted 3 and unit in that order. An id not listed returns an
         * empty string.
         */
        private String formatQty(GoodsVoForMove goods, int id) {
            String qty = "";
            switch (id) {
                case R.id.txt_previous_sales_qty: //上次销量
                    if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit()) +
                                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                    } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                    } else {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                    }
                    break;
                case R.id.txt_this_car_qty:   //本车库存
                    if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit()) +
                                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                    } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                    } else {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                    }
                    break;
                case R.id.txt_move_qty: //移仓数量
                    if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit()) +
                                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                    } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                    } else {
                        qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                    }
                    break;
            }
            return qty;
        }

        /**
         * Uses the same sale-mode split as formatQty: bulk shows both prices, entire shows only
         * the large-unit price, and any other mode shows only the base price, hiding the unused
         * view. Each price gets 元, plus a slash and the unit when the unit is non-empty.
         */
        private void updatePrice(GoodsVoForMove goods) {
            if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                bigPriceView.setVisibility(View.VISIBLE);
                smallPriceView.setVisibility(View.VISIBLE);
                bigPriceView.setText(NumberFormatUtils.formatToGroupDecimal(goods.getLuPrice()) +
                        "元" + (StringUtils.isNotEmpty(goods.getLuUnit()) ? ("/" + goods.getLuUnit()) : ""));
                smallPriceView.setText(NumberFormatUtils.formatToGroupDecimal(goods.getPrice()) +
                        "元" + (StringUtils.isNotEmpty(goods.getUnit()) ? ("/" + goods.getUnit()) : ""));
            } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                bigPriceView.setVisibility(View.VISIBLE);
                smallPriceView.setVisibility(View.GONE);
                bigPriceView.setText(NumberFormatUtils.formatToGroupDecimal(goods.getLuPrice()) +
                        "元" + (StringUtils.isNotEmpty(goods.getLuUnit()) ? ("/" + goods.getLuUnit()) : ""));
            } else {
                bigPriceView.setVisibility(View.GONE);
                smallPriceView.setVisibility(View.VISIBLE);
                smallPriceView.setText(NumberFormatUtils.formatToGroupDecimal(goods.getPrice()) +
                        "元" + (StringUtils.isNotEmpty(goods.getUnit()) ? ("/" + goods.getUnit()) : ""));
            }
        }

        private View initView() {
            View view = View.inflate(YkxApplication.getContext(), R.layout.item_for_classify_lv_class_three, null);
            goodsNameView = (TextView) view.findViewById(R.id.txt_goods_name);
            previousSalesQtyView = (TextView) view.findViewById(R.id.txt_previous_sales_qty);
            thisCarQtyView = (TextView) view.findViewById(R.id.txt_this_car_qty);
            moveQtyView = (TextView) view.findViewById(R.id.txt_move_qty);
            bigPriceView = (TextView) view.findViewById(R.id.txt_big_price);
            smallPriceView = (TextView) view.findViewById(R.id.txt_small_price);

            return view;
        }

        public void setLocalPosition(int position) {
            this.position = position;
        }
    }
}
