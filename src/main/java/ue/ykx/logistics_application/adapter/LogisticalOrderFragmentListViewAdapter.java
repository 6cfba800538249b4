/*
 * Binds each OrderVo to a list row in one of two layouts, chosen by the isTemporary flag. In
 * temporary mode the status, first divider and center block are hidden and only a total-quantity
 * row is shown. In normal mode the row shows the status, a tagged order number and the total. Both
 * modes set the customer name, date, amount and receivable amount. A final pass then recolors the
 * name and date. The flag is package-visible because the swipe-menu click listener reads it to
 * decide what menu index 0 does.
 */
package ue.ykx.logistics_application.adapter;

import android.content.Context;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.util.Utils;

public class LogisticalOrderFragmentListViewAdapter extends CommonAdapter<OrderVo> {
    /**
     * Context used to resolve color resources and the unknown-customer string.
     */
    Context mContext;

    /**
     * Display mode: false until setIsTemporary is called. It is read directly by
     * LogisticalOrderListMenuItemClickListener.
     */
    boolean isTemporary = false;

    public LogisticalOrderFragmentListViewAdapter(Context context, int resource) {
        super(context, resource);

        this.mContext = context;
    }

    /**
     * Resolves a color resource id into the packed color int that setTextColor expects.
     */
    private int getColor(int resId) {
        return mContext.getResources().getColor(resId);
    }

    private Context getContextHelper() {
        return this.mContext;
    }

    @Override
    public void convert(int position, ViewHolder holder, OrderVo item) {
        // isNotEmpty is false for both null and "", so either case falls to the gray placeholder
        // below. The color set here is not final, because the recoloring pass at the end of this
        // method sets the name color again.
        if (StringUtils.isNotEmpty(item.getCustomerName())) {
            holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
            if (isTemporary) {
                holder.setText(R.id.txt_customer_name, item.getCustomerName());
            } else {
                holder.setText(R.id.txt_customer_name, Utils.addSourceOrderTag(getContextHelper(), item));
            }
        } else {
            holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
            holder.setText(R.id.txt_customer_name, mContext.getString(R.string.unknown_customer));
        }
        holder.setDate(R.id.txt_date, item.getOrderDate());

        // Each branch sets the visibility of all four toggled views explicitly. A recycled row
        // that was last bound in the other mode is therefore fully reset rather than keeping stale
        // visibility.
        if (isTemporary) {
            holder.getView(R.id.txt_status).setVisibility(View.GONE);
            holder.getView(R.id.v_line_one).setVisibility(View.GONE);
            holder.getView(R.id.layout_center).setVisibility(View.GONE);
            holder.getView(R.id.tr_temporary_total).setVisibility(View.VISIBLE);
            holder.setText(R.id.txt_temporary_total, item.getTotalQty());


        } else {
            holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
            holder.getView(R.id.v_line_one).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_center).setVisibility(View.VISIBLE);
            holder.getView(R.id.tr_temporary_total).setVisibility(View.GONE);
            holder.setText(R.id.txt_status, Utils.getOrderStatus(getContextHelper(), item.getStatus()));
            holder.setText(R.id.txt_no, Utils.addTag(getContextHelper(), item));
            holder.setText(R.id.txt_total, item.getTotalQty());

        }

        // Both money values are formatted with digit grouping, and they are shown in either mode.
        holder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(item.getTotalMoney()));

        holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));

        holder.setPaddingRC(12, getCount());

        // This pass runs last, so its colors win. In temporary mode it repeats the name color
        // chosen earlier. In normal mode a receivable order paints both the name and the date with
        // num_text, and this also applies to the unknown-customer placeholder. For example, a
        // receivable order with an empty name shows the placeholder text in num_text, not gray.
        if (isTemporary) {
            if (StringUtils.isNotEmpty(item.getCustomerName())) {
                holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
            } else {
                holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
            }
            holder.setTextColor(R.id.txt_date, getColor(R.color.common_gray_text));
        } else {
            if (item.isReceivable()) {
                holder.setTextColor(R.id.txt_customer_name, getColor(R.color.num_text));
                holder.setTextColor(R.id.txt_date, getColor(R.color.num_text));
            } else {
                if (StringUtils.isNotEmpty(item.getCustomerName())) {
                    holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
                } else {
                    holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
                }

                holder.setTextColor(R.id.txt_date, getColor(R.color.common_gray_text));
            }
        }
    }

    /**
     * Changes only rows bound after this call; rows already on screen keep their layout until they
     * are bound again.
     */
    public void setIsTemporary(boolean isTemporary) {
        this.isTemporary = isTemporary;
    }
}
