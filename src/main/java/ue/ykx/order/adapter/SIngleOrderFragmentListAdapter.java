/*
 * Binds order rows: customer name with source tag, tagged order number, date, total quantity,
 * total and receivable money, and status. Utils calls get their context from the activity given to
 * setRootActivity. Receivable orders have name and date in the highlight colour, and other rows
 * have those colours reset.
 */
package ue.ykx.order.adapter;

import android.app.Activity;
import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.util.Utils;

/**
 * 订单适配器
 */
public class SIngleOrderFragmentListAdapter extends CommonAdapter<OrderVo> {

    private Activity hostActivity;

    public SIngleOrderFragmentListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    /**
     * Returns the host activity, which is null until setRootActivity is called.
     */
    private Activity getActivity() {
        return hostActivity != null ? hostActivity : null;
    }

    @Override
    public void convert(int position, ViewHolder holder, OrderVo orderVo) {
        // A named customer gets the source tag in black; a missing or empty name shows the
        // unknown-customer text in gray.
        if (StringUtils.isNotEmpty(orderVo.getCustomerName())) {
            holder.newSetTextColor(R.id.txt_customer_name, R.color.common_text_black);
            holder.setText(R.id.txt_customer_name, Utils.addSourceOrderTag(getActivity(), orderVo));
        } else {
            holder.newSetTextColor(R.id.txt_customer_name, R.color.gray_text);
            holder.setText(R.id.txt_customer_name, R.string.unknown_customer);
        }
        holder.setText(R.id.txt_no, Utils.addTag(getActivity(), orderVo));
        holder.setDate(R.id.txt_date, orderVo.getOrderDate());
        holder.setText(R.id.txt_total, orderVo.getTotalQty());
        holder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(orderVo.getTotalMoney()));
        holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(orderVo.getReceivableMoney()));
        holder.setText(R.id.txt_status, Utils.getOrderStatus(getActivity(), orderVo.getStatus()));
        holder.setPaddingRC(12, getCount());
        // This overrides the name colour set above, and the else branch sets both colours again so
        // a recycled row loses the highlight.
        if (orderVo.isReceivable()) {
            holder.newSetTextColor(R.id.txt_customer_name, R.color.num_text);
            holder.newSetTextColor(R.id.txt_date, R.color.num_text);
        } else {
            if (StringUtils.isNotEmpty(orderVo.getCustomerName())) {
                holder.newSetTextColor(R.id.txt_customer_name, R.color.common_text_black);
            } else {
                holder.newSetTextColor(R.id.txt_customer_name, R.color.gray_text);
            }
            holder.newSetTextColor(R.id.txt_date, R.color.common_gray_text);
        }
    }


    public void setRootActivity(Activity activity) {
        this.hostActivity = activity;
    }
}
