/*
 * Drives an expandable list for a money report in which each group row shows one
 * SumOfMoneyReportModel's name, income, spending and ending balance, and each child row shows a
 * CurCapitalDetailVo breakdown of receipts, payments and balances. Data enters through addItems or
 * notifyDataSetChanged(List), which append to or replace the shared items list and then refresh
 * the list. The list then calls getGroupView and getChildView, which reuse rows through
 * ViewHolder.get and format every amount with formatAmountSpan. Group rows whose name matches one
 * of three subtotal labels are tinted, and resetTextColor restores the layout colours when such a
 * row is reused.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ue.core.common.util.NumberFormatUtils;
import ue.core.report.vo.CurCapitalDetailVo;
import ue.ykx.R;
import ue.ykx.model.SumOfMoneyReportModel;

public class SumOfMoneyReportAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Group data in display order; group positions index straight into this list, and it is
     * changed only by addItems and notifyDataSetChanged(List).
     */
    private List<SumOfMoneyReportModel> items;

    public SumOfMoneyReportAdapter(Context pContext) {
        mContext = pContext;
        mInflater = LayoutInflater.from(pContext);
        items = new ArrayList<>();
    }

    /**
     * 规范化金额，超过一万的数字 万字符用小字体
     */
    private SpannableStringBuilder formatAmountSpan(BigDecimal value) {

        String numStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(value);
        SpannableStringBuilder builder = new SpannableStringBuilder(numStr);
        // The check looks for the localized ten-thousand unit text anywhere in the formatted
        // number.
        if (numStr.contains(mContext.getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_small));//设置字体大小 金额增加特殊符号时文字显示变小
            // Only the final character is shrunk, so this relies on the unit being the last
            // character; for a 7-character result the span covers index 6 to 7.
            builder.setSpan(sizeSpan, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Keeps the layout's own text colours on the view and puts them back when the view is reused.
     */
    private void resetTextColor(View row, int viewId) {
        TextView textView = (TextView) row.findViewById(viewId);
        // R.id.tv_name is used only as a key for a keyed tag, which keeps it apart from the plain
        // tag where ViewHolder stores itself.
        ColorStateList defaultColors = (ColorStateList) textView.getTag(R.id.tv_name);
        // The first bind of a new view records the colours it got from its layout, and every later
        // bind restores them, which undoes any tint left from the row's previous use.
        if (defaultColors == null) {
            textView.setTag(R.id.tv_name, textView.getTextColors());
        } else {
            textView.setTextColor(defaultColors);
        }
    }


    /**
     * 添加多个类别
     */
    public void addItems(List<SumOfMoneyReportModel> pItems) {
        // Null or empty input adds nothing, but the list is still refreshed below.
        if (pItems != null && pItems.size() != 0) {
            this.items.addAll(pItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SumOfMoneyReportModel sumOfMoneyReportModel = getGroup(groupPosition);
        if (sumOfMoneyReportModel != null) {
            CurCapitalDetailVo curCapitalDetailVo = sumOfMoneyReportModel.getPurchaseTotalDayChild(childPosition);
            // The child layout is inflated or reused keyed by layout ID, so a recycled group row
            // is never used as a child row.
            holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_sum_of_money_child, childPosition);
            // With no detail entry at this position, the recycled view is returned as it came,
            // without being bound.
            if (curCapitalDetailVo == null) {
                return convertView;
            }

            holder.setText(R.id.txt_initial_amount, this.formatAmountSpan(curCapitalDetailVo.getBeginBalance()));//期初金额
            holder.setText(R.id.txt_sales_receipts, this.formatAmountSpan(curCapitalDetailVo.getSaleReceipt()));//销售收款
            holder.setText(R.id.txt_deposit_received, this.formatAmountSpan(curCapitalDetailVo.getPreReceipt()));//预收款
            holder.setText(R.id.txt_factory_cost, this.formatAmountSpan(curCapitalDetailVo.getFactoryFee()));//厂商费用
            holder.setText(R.id.txt_other_revenue, this.formatAmountSpan(curCapitalDetailVo.getOtherReceipt()));//其它收入

            holder.setText(R.id.txt_income_subtotal, this.formatAmountSpan(curCapitalDetailVo.getTotalReceipt()));//收入小计

            holder.setText(R.id.txt_purchase_pay, this.formatAmountSpan(curCapitalDetailVo.getPayment()));//采购付款
            holder.setText(R.id.txt_prepayment, this.formatAmountSpan(curCapitalDetailVo.getAdvancePayment()));//预付款
            holder.setText(R.id.txt_add_fee, this.formatAmountSpan(curCapitalDetailVo.getFee()));//添加费用
            holder.setText(R.id.txt_inner_fee_deduction, this.formatAmountSpan(curCapitalDetailVo.getInnerFee()));//内部费用抵扣
            holder.setText(R.id.txt_other_expenses, this.formatAmountSpan(curCapitalDetailVo.getOtherPay()));//其它支出

            holder.setText(R.id.txt_spending_subtotal, this.formatAmountSpan(curCapitalDetailVo.getTotalPay()));//支出小计

            holder.setText(R.id.txt_ending_balance, this.formatAmountSpan(curCapitalDetailVo.getEndBalance()));//期末余额

        }
        return holder.getConvertView();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the model's own size, which has to match the positions that
        // getPurchaseTotalDayChild accepts.
        return getGroup(groupPosition).size();
    }

    @Override
    public SumOfMoneyReportModel getGroup(int groupPosition) {
        // A position outside the items list throws, so positions must come from getGroupCount.
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports the same ID, which is why hasStableIds returns false.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_sum_of_money, groupPosition);
        SumOfMoneyReportModel sumOfMoneyReportModel = getGroup(groupPosition);
        if (sumOfMoneyReportModel != null) {
            holder.setText(R.id.tv_name, sumOfMoneyReportModel.getName());
            holder.setText(R.id.tv_day_income, this.formatAmountSpan(sumOfMoneyReportModel.getReceiptMoney()));
            holder.setText(R.id.tv_day_spending, this.formatAmountSpan(sumOfMoneyReportModel.getPayMoney()));
            holder.setText(R.id.tv_ending_balance, this.formatAmountSpan(sumOfMoneyReportModel.getBalance()));

            // Colours must be reset before the tint below; otherwise a reused row that was tinted
            // would keep the colour even when it is not a subtotal row.
            resetTextColor(holder.getConvertView(), R.id.tv_name);
            resetTextColor(holder.getConvertView(), R.id.tv_day_income);
            resetTextColor(holder.getConvertView(), R.id.tv_day_spending);
            resetTextColor(holder.getConvertView(), R.id.tv_ending_balance);
            // An exact match on one of the three subtotal names tints all four texts with the same
            // fixed colour, and any other name keeps the restored layout colours.
            if (sumOfMoneyReportModel.getName().equals("现金小计")) {
                holder.setTextColor(R.id.tv_name, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_income, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_spending, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_ending_balance, Color.parseColor("#E62D36"));
            } else if (sumOfMoneyReportModel.getName().equals("存款小计")) {
                holder.setTextColor(R.id.tv_name, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_income, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_spending, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_ending_balance, Color.parseColor("#E62D36"));
            } else if (sumOfMoneyReportModel.getName().equals("资金合计")) {
                holder.setTextColor(R.id.tv_name, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_income, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_spending, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_ending_balance, Color.parseColor("#E62D36"));
            }
        }
        return holder.getConvertView();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only, so they are not selectable.
        return false;
    }

    public void notifyDataSetChanged(List<SumOfMoneyReportModel> pItems) {
        // The list is cleared before adding, so passing null or an empty list leaves the adapter
        // empty and refreshes the list.
        this.items.clear();
        this.addItems(pItems);
    }
}
