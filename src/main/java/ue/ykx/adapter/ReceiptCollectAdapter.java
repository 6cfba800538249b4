/*
 * Feeds an expandable list in which each group is one ReceiptCollectModel, shown as a year and
 * month header with six money totals. Each child is one ReceiptTotalDayVo day row that the group
 * model hands out by index. Callers replace the data with notifyDataSetChanged(list) or append
 * with addItems. Both end in the base notifyDataSetChanged(), so the list rebinds. Headers and day
 * rows use separate layouts fetched through ViewHolder.get with the recycled convert view.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.ykx.R;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * 月份、天 的回款汇总列表适配器
 */
public class ReceiptCollectAdapter extends BaseExpandableListAdapter {

    //Context 上下文。
    private Context mContext;

    //LayoutInflater 布局填补器。
    private LayoutInflater mInflater;

    //items 回款汇总列表数据集合。
    private List<ReceiptCollectModel> items;

    /**
     * 构造函数.
     *
     * @param context 上下文。
     */
    public ReceiptCollectAdapter(Context context) {
        // Starts with an empty list, so group count is 0 until data is supplied; the context is
        // kept for string lookups and for ViewHolder.get.
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.items = new ArrayList<ReceiptCollectModel>();
    }

    /**
     * 拼接 【年】字符串
     */
    private String formatYear(ReceiptCollectModel model) {
        // The year value is followed by the R.string.year text; the month goes to its own text
        // view, so the two are built separately.
        String year = "";
        year += ObjectUtils.toString(model.getYear());
        year += mContext.getString(R.string.year);

        return year;
    }

    /**
     * 拼接 【月】字符串
     */
    private String formatMonth(ReceiptCollectModel model) {
        // Uses the month2 resource as the suffix after the month value.
        String month = "";
        month += ObjectUtils.toString(model.getMonth());
        month += mContext.getString(R.string.month2);

        return month;
    }

    /**
     * 重置items.
     *
     * @param list 新的列表数据集合。
     */
    public void notifyDataSetChanged(List<ReceiptCollectModel> list) {
        // Clearing before delegating means a null or empty list still empties the adapter and
        // refreshes it, leaving zero groups.
        items.clear();
        addItems(list);
    }

    /**
     * 添加列表数据并刷新.
     *
     * @param list 追加的列表数据集合。
     */
    public void addItems(List<ReceiptCollectModel> list) {
        // Null and empty input add nothing, but the refresh below still runs; new groups go after
        // existing ones, e.g. 2 held plus 3 given become positions 0 to 4.
        if (list != null && (list.size() != 0)) {
            items.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Every id is 0, which the list can ignore because hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // A null group skips all binding and returns the incoming convert view as is, which may be
        // null.
        ReceiptCollectModel groupModel = getGroup(groupPosition);
        if (groupModel != null) {
            ReceiptTotalDayVo childModel = groupModel.getReceiptTotalDayChild(childPosition);
            ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_receipt_collect_date2, childPosition);

            // Only the first day row of a group shows the date header block; the GONE branch
            // resets a recycled view that last showed position 0.
            if (childPosition == 0) {
                holder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.layout_date_tag, View.GONE);
            }

            if (childModel != null) {
                holder.setText(R.id.txt_date, childModel.getDayd());
                holder.setText(R.id.txt_settlement_money, childModel.getReceivableMoney());
                holder.setText(R.id.txt_pre_receipts_money, childModel.getPreReceiptMoney());
                holder.setText(R.id.txt_receipts_amout, childModel.getReceiptMoney());
            }

            view = holder.getConvertView();
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is whatever the group model's size() reports; getChildView then asks the
        // model for each index below it.
        ReceiptCollectModel model = getGroup(groupPosition);
        return model.size();
    }

    @Override
    public ReceiptCollectModel getGroup(int groupPosition) {
        // An out-of-range position throws IndexOutOfBoundsException from the backing list.
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_receipt_collect, groupPosition);
        ReceiptCollectModel model = getGroup(groupPosition);
        if (model != null) {
            holder.setText(R.id.txt_date, formatYear(model));
            holder.setText(R.id.txt_date_month, formatMonth(model));
            // All six money columns share one formatter, so they read consistently.
            holder.setText(R.id.txt_receipts_amout, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getReceivableMoney()));
            holder.setText(R.id.txt_pre_money,  NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getPreReceiptMoney()));
            holder.setText(R.id.txt_net_receipts_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getReceiptMoney()));
            holder.setText(R.id.txt_fee_deduction, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getFeeMoney()));
            holder.setText(R.id.txt_pre_receipt_deduction, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getPreReceiptDiscount()));
            holder.setText(R.id.txt_receipt_discount, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getReceiptDiscount()));

            // Adds 12 dp above each header, converted to pixels by ScreenInfo.dpCpx and set again
            // on every bind.
            holder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }

        // Runs even when the model is null, so the arrow always matches the expansion state.
        if (isExpanded) { //判断是否展开
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }

        return holder.getConvertView();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
