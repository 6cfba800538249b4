/*
 * Feeds a list with goods rows for a stock move, one row per entry in datas in list order. Each
 * row shows the name, three quantities (last sales, stock on this car, amount to move) and unit
 * prices, each formatted according to the goods' sale mode. When a MoveOrder with the same goods
 * id is present, the row turns green and shows the ordered amount. getView inflates or reuses a
 * row, then bindItem hands it to bindRow, which calls getQtyText three times, then
 * bindPriceAndUnit, then bindMoveOrderInfo. setDatas, addDatas and setMoveOrders change the shared
 * lists and trigger a redraw; the two selection lists are only stored and handed back, and getView
 * never reads them.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.OrderUtils;

/**
 * 移库商品列表第三级适配器
 */
public class MoveGoodsDataListViewAdapter extends BaseAdapter {
    /**
     * Only the constructor reads this, to obtain the inflater.
     */
    private Context mContext;
    private final LayoutInflater inflater;
    /**
     * Rows in display order; positions passed to getView and getItem index straight into this
     * list.
     */
    private List<GoodsVoForMove> datas = new ArrayList<>();
    /**
     * Kept for callers only. A non-null list passed to the setter replaces this one by reference,
     * so the getter then returns the caller's own list.
     */
    private List<GoodsVoForMove> selectedDatas = new ArrayList<>();
    /**
     * Same handling as selectedDatas: the setter stores a caller's non-null list itself, and
     * passing null clears whichever list is currently held.
     */
    private List<String> selectedDatasIdList = new ArrayList<>();
    /**
     * Orders matched to rows by goods id in bindMoveOrderInfo. The setter may replace this list
     * with the caller's own list.
     */
    private List<MoveOrder> moveOrders = new ArrayList<>();

    /**
     * The inflater is created once here and reused for every new row.
     */
    public MoveGoodsDataListViewAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * 数量
     *
     * @param vo     商品vo
     * @param txtQty 控件
     * @return 数量文本
     */
    private String getQtyText(GoodsVoForMove vo, int txtQty) {
        // The switch is keyed on a layout view id, not on a TextView, and only the three ids below
        // produce text; any other id returns "". Amounts and unit names are joined with no
        // separator, largest unit first.
        String qty = "";
        switch (txtQty) {
            /**
             * 上次销量
             */
            case R.id.txt_previous_sales_qty:
                // Calling equals on the constant means a null sale mode falls through to the else
                // branch. Three-unit mode shows large, middle and small units; bulk mode shows
                // large and small; entire mode shows large only; any other mode shows small only.
                if (Goods.SaleMode.threeUnitSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleLuQty()) + ObjectUtils.toString(vo.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleMidQty()) + ObjectUtils.toString(vo.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleQty()) + ObjectUtils.toString(vo.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleLuQty()) + ObjectUtils.toString(vo.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleQty()) + ObjectUtils.toString(vo.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleLuQty()) + ObjectUtils.toString(vo.getLuUnit());
                } else {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleQty()) + ObjectUtils.toString(vo.getUnit());
                }
                break;
            /**
             * 本车库存
             */
            case R.id.txt_this_car_qty:
                // Same sale-mode choice as above, applied to the stock quantity fields.
                if (Goods.SaleMode.threeUnitSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getStockLuQty()) + ObjectUtils.toString(vo.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getStockMidQty()) + ObjectUtils.toString(vo.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getStockQty()) + ObjectUtils.toString(vo.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getStockLuQty()) + ObjectUtils.toString(vo.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getStockQty()) + ObjectUtils.toString(vo.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getStockLuQty()) + ObjectUtils.toString(vo.getLuUnit());
                } else {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getStockQty()) + ObjectUtils.toString(vo.getUnit());
                }
                break;
            /**
             * 移库数量
             */
            case R.id.txt_move_qty:
                // Same sale-mode choice again, applied to the out-stock fields, which hold the
                // amount being moved.
                if (Goods.SaleMode.threeUnitSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getOutStockLuQty()) + ObjectUtils.toString(vo.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getOutStockMidQty()) + ObjectUtils.toString(vo.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getOutStockQty()) + ObjectUtils.toString(vo.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getOutStockLuQty()) + ObjectUtils.toString(vo.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getOutStockQty()) + ObjectUtils.toString(vo.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(vo.getSaleMode())) {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getOutStockLuQty()) + ObjectUtils.toString(vo.getLuUnit());
                } else {
                    qty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getOutStockQty()) + ObjectUtils.toString(vo.getUnit());
                }
                break;
        }
        return qty;
    }

    /**
     * 绑定商品单价和单位
     *
     * @param goodsVoForMove
     * @param holder
     */
    private void bindPriceAndUnit(GoodsVoForMove goodsVoForMove, ViewHolder holder) {
        // Each price slot is built only when its unit name is non-empty. Otherwise it stays null
        // and is printed as "" below.
        String price1 = null, price2 = null, price3 = null;
        if (StringUtils.isNotEmpty(goodsVoForMove.getLuUnit())) {
            price1 = NumberFormatUtils.formatToGroupDecimal(goodsVoForMove.getLuPrice()) + "元/" + goodsVoForMove.getLuUnit();
        }
        if (StringUtils.isNotEmpty(goodsVoForMove.getMidUnit())) {
            price2 = NumberFormatUtils.formatToGroupDecimal(goodsVoForMove.getMidPrice()) + "元/" + goodsVoForMove.getMidUnit();
        }
        if (StringUtils.isNotEmpty(goodsVoForMove.getUnit())) {
            price3 = NumberFormatUtils.formatToGroupDecimal(goodsVoForMove.getPrice()) + "元/" + goodsVoForMove.getUnit();
        }

        if (Goods.SaleMode.threeUnitSales.equals(goodsVoForMove.getSaleMode())) {
            // Three-unit mode always joins three slots with single spaces, so a missing price still
            // leaves its space in the text.
            holder.priceAndUnit.setText((price1 == null ? "" : price1) + " " + (price2 == null ? "" : price2) + " " + (price3 == null ? "" : price3));
        } else if (Goods.SaleMode.bulkSales.equals(goodsVoForMove.getSaleMode())) {
            // Bulk mode joins the large-unit and small-unit slots with one space. With no large
            // unit name, price1 is null, so the text begins with a space followed by the
            // small-unit price.
            holder.priceAndUnit.setText((price1 == null ? "" : price1) + " " + (price3 == null ? "" : price3));
        } else if (Goods.SaleMode.entireSales.equals(goodsVoForMove.getSaleMode())) {
            // Entire mode shows only the large-unit price, or an empty text when that unit name is
            // missing.
            holder.priceAndUnit.setText(price1 == null ? "" : price1);
        } else {
            // Any other mode, including a null sale mode, shows only the small-unit price.
            holder.priceAndUnit.setText(price3 == null ? "" : price3);
        }
    }

    /**
     * 绑定订单
     *
     * @param vo
     * @param holder
     */
    private void bindMoveOrderInfo(GoodsVoForMove vo, ViewHolder holder, View convertView) {
        // The loop has no break, so when several orders share the goods id, the last one in
        // moveOrders wins.
        MoveOrder orderData = null;
        //绑定订货单信息 这里只需判断，当前订货单是属于该sku
        if (moveOrders != null && moveOrders.size() > 0) {
            for (MoveOrder move : moveOrders) {
                if (!StringUtils.equals(move.getGoodsId(), vo.getGoodsId())) {
                    continue;
                }
                orderData = move;
            }
        }
        if (orderData != null) {
            // Rows are reused, so both branches set the background and the orderQty visibility.
            // Otherwise a reused row would keep the green color or the amount from the goods it
            // showed before.
            convertView.setBackgroundColor(Color.rgb(176, 247, 200));
            StringBuffer stringBuffer = new StringBuffer("");
            // getMoveNumText is called twice per level, once to test and once to append. Levels
            // that give null are skipped, and the rest are joined with no separator, large first.
            if (OrderUtils.getMoveNumText(orderData.getMoveOrderDtlBig()) != null) {
                stringBuffer.append(OrderUtils.getMoveNumText(orderData.getMoveOrderDtlBig()));
            }
            if (OrderUtils.getMoveNumText(orderData.getMoveOrderDtlCenter()) != null) {
                stringBuffer.append(OrderUtils.getMoveNumText(orderData.getMoveOrderDtlCenter()));
            }
            if (OrderUtils.getMoveNumText(orderData.getMoveOrderDtlSmall()) != null) {
                stringBuffer.append(OrderUtils.getMoveNumText(orderData.getMoveOrderDtlSmall()));
            }
            holder.orderQty.setVisibility(View.VISIBLE);
            holder.orderQty.setText(stringBuffer);
        } else {
            // Rows without an order get the gray background and have the order amount hidden.
            convertView.setBackgroundColor(Color.rgb(242, 242, 242));
            holder.orderQty.setVisibility(View.GONE);
        }
    }

    /**
     * bindItem
     *
     * @param convertView
     * @param vo
     */
    private void bindItem(ViewHolder convertView, GoodsVoForMove vo, View view) {
        //自定义样式绑定
        bindRow(convertView, vo, view);
    }

    /**
     * Every field is rewritten on each bind. bindMoveOrderInfo needs the row view as well as the
     * holder because it colors the whole row.
     */
    private void bindRow(ViewHolder holder, GoodsVoForMove vo, View view) {
        //商品名称
        holder.goodsName.setText(vo.getName());
        //上次销量
        holder.previousSalesQty.setText(getQtyText(vo, R.id.txt_previous_sales_qty));
        //本车库存
        holder.thisCarQty.setText(getQtyText(vo, R.id.txt_this_car_qty));
        //移库数量
        holder.moveQty.setText(getQtyText(vo, R.id.txt_move_qty));
        //单价和单位
        bindPriceAndUnit(vo, holder);
        //绑定订货单
        bindMoveOrderInfo(vo, holder, view);
    }

    /**
     * 添加数据
     *
     * @param list list
     */
    public void addDatas(List<GoodsVoForMove> list) {
        // A null or empty list leaves the rows unchanged, but the list is still told to redraw.
        if (list != null && list.size() > 0) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // datas is created non-null and only reassigned nowhere, so this returns datas.size(),
        // which is 0 when empty.
        return datas != null && datas.size() > 0 ? datas.size() : 0;
    }

    /**
     * Returns the live list. Changes made through it show only after notifyDataSetChanged.
     */
    public List<GoodsVoForMove> getDatas() {
        return datas;
    }

    @Override
    public GoodsVoForMove getItem(int position) {
        // Returns null only when the list is empty. An out-of-range position on a non-empty list
        // throws IndexOutOfBoundsException.
        return datas != null && datas.size() > 0 ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever rows are added or replaced.
        return position;
    }

    public List<MoveOrder> getMoveOrders() {
        return moveOrders;
    }

    public List<GoodsVoForMove> getSelectedDatas() {
        return selectedDatas;
    }

    public List<String> getSelectedDatasIdList() {
        return selectedDatasIdList;
    }

    /**
     * Returns the same list object as getSelectedDatasIdList.
     */
    public List<String> getSelectedGoodsNamesList() {
        return selectedDatasIdList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row data is fetched before any view work, so an out-of-range position throws before
        // inflation.
        GoodsVoForMove vo = datas.get(position);
        final ViewHolder holder;
        // A row is inflated only when no recycled view is given. Its text views are looked up once
        // and kept in the tag, so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_for_classify_lv_class_three, parent, false);
            holder.goodsName = (TextView) convertView.findViewById(R.id.txt_goods_name);
            holder.previousSalesQty = (TextView) convertView.findViewById(R.id.txt_previous_sales_qty);
            holder.thisCarQty = (TextView) convertView.findViewById(R.id.txt_this_car_qty);
            holder.moveQty = (TextView) convertView.findViewById(R.id.txt_move_qty);
            holder.priceAndUnit = (TextView) convertView.findViewById(R.id.tv_price_and_unit);
            holder.orderQty = (TextView) convertView.findViewById(R.id.txt_ding_liang);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, vo, convertView);
        return convertView;
    }

    /**
     * 重新设置数据
     *
     * @param list list
     */
    public void setDatas(List<GoodsVoForMove> list) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list do not affect the rows. Passing null leaves the adapter empty.
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A non-null list is stored by reference and shared with the caller. Passing null clears the
     * list currently held, which is the caller's own list if one was stored before.
     */
    public void setMoveOrders(List<MoveOrder> moveOrders) {
        if (moveOrders != null) {
            this.moveOrders = moveOrders;
        } else {
            this.moveOrders.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike the data setters, this does not redraw, since rendering never reads the selection.
     */
    public void setSelectedDatas(List<GoodsVoForMove> selectedDatas) {
        if (selectedDatas == null) {
            this.selectedDatas.clear();
        } else {
            this.selectedDatas = selectedDatas;
        }
    }

    /**
     * Same reference-or-clear rule as setSelectedDatas, and also without a redraw.
     */
    public void setSelectedDatasIdList(List<String> selectedDatasIdList) {
        if (selectedDatasIdList == null) {
            this.selectedDatasIdList.clear();
        } else {
            this.selectedDatasIdList = selectedDatasIdList;
        }
    }

    /**
     * 移库商品ViewHolder
     */
    class ViewHolder {
        //商品名
        TextView goodsName;
        //上次销量
        TextView previousSalesQty;
        //本车库存
        TextView thisCarQty;
        //移库数量
        TextView moveQty;
        //商品单价加单位
        TextView priceAndUnit;
        //订货数量
        TextView orderQty;
    }

}
