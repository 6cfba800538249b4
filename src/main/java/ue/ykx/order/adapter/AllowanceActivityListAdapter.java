/*
 * Binds goods rows for an allowance list, showing the quantities and price from a matching Billing
 * when the goods has one, and a gray zero with the list price otherwise. setBillings replaces the
 * billings and redraws, and convert looks each row's goods up in them by id. setRootActivity must
 * be called before rows are drawn, since the billed price and the gray colours and yuan text read
 * from rootActivity.
 */
package ue.ykx.order.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;

/**
 * 优惠活动列表适配器
 */
public class AllowanceActivityListAdapter extends CommonAdapter<GoodsVo> {
    /**
     * Never null: setBillings swaps null or empty input for a new empty list.
     */
    private List<Billing> billings = new ArrayList<>();

    private BaseActivity rootActivity = null;

    public AllowanceActivityListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    /**
     * Linear scan returning the first billing whose goods id equals goodsId; null means the row is
     * drawn as not billed.
     */
    private Billing findBillingByGoodsId(String goodsId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        return null;
    }

    @Override
    public void convert(int position, ViewHolder holder, GoodsVo goods) {
        // The placeholder is set first, then the goods image requested with the goods id.
        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
        holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
        holder.setText(R.id.txt_goods_name, goods.getName());
        holder.setText(R.id.txt_spec, goods.getSpec());
        // Barcode is preferred; the goods code is shown when the barcode is null or empty.
        if (StringUtils.isNotEmpty(goods.getBarcode())) {
            holder.setText(R.id.txt_goods_code, goods.getBarcode());
        } else {
            holder.setText(R.id.txt_goods_code, goods.getCode());
        }

        Billing billing = findBillingByGoodsId(goods.getId());

        if (billing != null) {
            // Each unit level (big, center, small) is shown only when the billing has a detail
            // line for it, as the formatted quantity followed by the unit name when that name is
            // present.
            if (billing.getOrderDtlBig() != null) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_big, R.color.num_text);
                holder.setText(R.id.txt_num_big, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(billing.getBigSaleQty()));
                if (StringUtils.isNotEmpty(goods.getLuUnit())) {
                    holder.append(R.id.txt_num_big, goods.getLuUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
            }

            if (billing.getOrderDtlCenter() != null) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_center, R.color.num_text);
                holder.setText(R.id.txt_num_center, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(billing.getCenterSaleQty()));
                if (StringUtils.isNotEmpty(goods.getMidUnit())) {
                    holder.append(R.id.txt_num_center, goods.getMidUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }

            if (billing.getOrderDtlSmall() != null) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_small, R.color.num_text);
                holder.setText(R.id.txt_num_small, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(billing.getSmallSaleQty()));
                if (StringUtils.isNotEmpty(goods.getUnit())) {
                    holder.append(R.id.txt_num_small, goods.getUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }

            // Billed rows show the allowance price label and the billing's sale price, in the
            // highlight colour on the selected background.
            holder.setText(R.id.tv_price, R.string.allowance_price_colon);
            holder.setText(R.id.txt_price, billing.getSalePrice(rootActivity));
            holder.newSetTextColor(R.id.tv_price, R.color.num_text);
            holder.newSetTextColor(R.id.txt_price, R.color.num_text);

            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else {
            // Unbilled rows show only a gray "0" in the small-unit slot, hiding the other two
            // levels.
            holder.setVisibility(R.id.txt_num_big, View.GONE);
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            holder.setTextColor(R.id.txt_num_small, rootActivity.getColorValue(R.color.common_gray_text));
            holder.setText(R.id.txt_num_small, "0");

            holder.setText(R.id.tv_price, R.string.price_colon);
            holder.setPrice(R.id.txt_price, goods.getPrice());
            holder.append(R.id.txt_price, rootActivity.getString(R.string.yuan));
            // Entire-sales goods are priced per large unit, others per base unit; for entire-sales
            // goods with no large unit name no suffix is added, even if a base unit exists.
            if (goods != null && goods.getSaleMode() != null
                    && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                if (StringUtils.isNotEmpty(goods.getLuUnit())) {
                    holder.append(R.id.txt_price, "/" + goods.getLuUnit());
                }
            } else if (StringUtils.isNotEmpty(goods.getUnit())) {
                holder.append(R.id.txt_price, "/" + goods.getUnit());
            }


            // Gray text and the selector background reset any billed styling left on a recycled
            // row.
            holder.setTextColor(R.id.tv_price, rootActivity.getColorValue(R.color.common_gray_text));
            holder.setTextColor(R.id.txt_price, rootActivity.getColorValue(R.color.common_gray_text));
            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }

    }

    /**
     * A non-empty list is kept by reference, so later changes by the caller appear on the next
     * redraw.
     */
    public void setBillings(List<Billing> billings) {
        if (billings != null && billings.size() > 0) {
            this.billings = billings;
        } else {
            this.billings = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setRootActivity(BaseActivity activity) {
        this.rootActivity = activity;
    }
}
