/*
 * Feeds an expandable list in which each group is a ReceivableCollectModel month header showing
 * one receivable total. Each child is one ReceivableTotalDayVo day row with an order count, a
 * receivable amount and a sale amount. Data arrives through notifyDataSetChanged(list) to replace
 * or addItems to append, and both finish with the base refresh. A mode value set through setTypt
 * picks which number formatter the money columns use in both group and child rows.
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
import ue.core.report.vo.ReceivableTotalDayVo;
import ue.ykx.R;
import ue.ykx.model.ReceivableCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * 月份、天的收货汇总Adapter
 *
 */
public class ReceivableCollectAdapter extends BaseExpandableListAdapter {

    //Context 上下文。
    private Context mContext;

    //LayoutInflater 布局填补器。
    private LayoutInflater mInflater;

    //items 收货汇总列表数据集合。
    private List<ReceivableCollectModel> items;

    /**
     * Stays -1 until setTypt is called; only the value 125 changes behavior, and any other value
     * uses the smart thousand formatter.
     */
    private int type = -1;

    /**
     * 构造函数.
     *
     * @param context 上下文。
     */
    public ReceivableCollectAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.items = new ArrayList<ReceivableCollectModel>();
    }

    /**
     * 拼接 【年月】字符串
     */
    private String formatDate(ReceivableCollectModel model) {
        // Year and month go into a single string here, unlike the receipt adapter, because the
        // header has one date view.
        String date = "";
        date += ObjectUtils.toString(model.getYear());
        date += mContext.getString(R.string.year);
        date += ObjectUtils.toString(model.getMonth());
        date += mContext.getString(R.string.month2);

        return date;
    }

    /**
     * 重置items.
     *
     * @param list 新的列表数据集合。
     */
    public void notifyDataSetChanged(List<ReceivableCollectModel> list) {
        // A null or empty list still clears the adapter and refreshes, leaving zero groups.
        items.clear();
        addItems(list);
    }

    /**
     * 添加列表数据并刷新.
     *
     * @param list 追加的列表数据集合。
     */
    public void addItems(List<ReceivableCollectModel> list) {
        // Null and empty input are skipped, yet the refresh runs anyway; new groups are appended
        // after existing ones.
        if (list != null && (list.size() != 0)) {
            items.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All ids are 0, which the list can ignore because hasStableIds returns false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ReceivableCollectModel groupModel = getGroup(groupPosition);
        // When the group is null, the incoming convert view is returned unbound and may be null.
        if (groupModel != null) {
            ReceivableTotalDayVo childModel = groupModel.getReceivableTotalDayChild(childPosition);
            ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_receivable_collect_date2, childPosition);

            // The date header block is shown only on a group's first day row; setting GONE
            // otherwise clears it from recycled views.
            if (childPosition == 0) {
                holder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.layout_date_tag, View.GONE);
            }

            if (childModel != null) {

                holder.setText(R.id.txt_date, childModel.getDayd());
                // Order count uses the integer formatter whatever the type, so only the money
                // columns depend on the mode.
                holder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(childModel.getOrderNum()));

                // Type 125 switches both money columns to formatToGroupDecimal; every other value,
                // including the default -1, uses formatToSmartGroupThousandDecimal.
                if (type == 125) {
                    holder.setText(R.id.txt_receivable_amout, NumberFormatUtils.formatToGroupDecimal(childModel.getReceivableMoney()));
                    holder.setText(R.id.txt_sale_amout, NumberFormatUtils.formatToGroupDecimal(childModel.getSaleMoney()));
                } else {
                    holder.setText(R.id.txt_receivable_amout, NumberFormatUtils.formatToSmartGroupThousandDecimal(childModel.getReceivableMoney()));
                    holder.setText(R.id.txt_sale_amout, NumberFormatUtils.formatToSmartGroupThousandDecimal(childModel.getSaleMoney()));
                }
            }

            view = holder.getConvertView();
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group model's size(), and each index below it is passed
        // to getReceivableTotalDayChild.
        ReceivableCollectModel model = getGroup(groupPosition);
        return model.size();
    }

    @Override
    public ReceivableCollectModel getGroup(int groupPosition) {
        // Out-of-range positions throw IndexOutOfBoundsException from the list.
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
        ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_receivable_collect, groupPosition);
        ReceivableCollectModel model = getGroup(groupPosition);

        if (model != null) {
            holder.setText(R.id.txt_date, formatDate(model));
            // Uses the same type test as the child rows, so header and day amounts follow one
            // formatter.
            if (type == 125) {
                holder.setText(R.id.txt_receivable_amout, NumberFormatUtils.formatToGroupDecimal(model.getReceivableMoney()));
            } else {
                holder.setText(R.id.txt_receivable_amout, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getReceivableMoney()));
            }

            // Reapplies 12 dp of top padding, converted to pixels, on each bind of a non-null
            // header.
            holder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }

        // Updated even for a null model, so the arrow always reflects expansion.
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

    /**
     * Only stores the value and does not refresh; rows already on screen keep their old format
     * until they are bound again.
     */
    public void setTypt(int type) {
        this.type = type;
    }
}
