/*
 * Feeds a two-level expandable list of pre-receipt totals. Each group is a ReceiptCollectModel
 * shown as a year-month row with pre-receipt money and balance, and each child is one
 * ReceiptTotalDayVo day row fetched from that model by index. The adapter owns its model list:
 * addItems appends to it, notifyDataSetChanged(List) replaces it, and both end in a refresh of the
 * list view. getGroupView and getChildView read groups through getGroup and share formatDate and
 * formatMoney for their text, while row views come from ViewHolder.get with one layout per level.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.ykx.R;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * 预收统计适配器
 */
public class PreReceiptCollectAdapter extends BaseExpandableListAdapter {

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 加载View工具
     */
    private LayoutInflater mInflater;
    private int type = -1;

    /**
     * 数据项
     */
    private List<ReceiptCollectModel> items;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public PreReceiptCollectAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Starts as an empty list rather than null, so getGroupCount and addItems work before any
        // data arrives.
        items = new ArrayList<ReceiptCollectModel>();
    }

    /**
     * 添加项并刷新数据
     *
     * @param items 项集合
     */
    public void addItems(List<ReceiptCollectModel> items) {
        // Null or empty input leaves the list unchanged, but the refresh below still runs.
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the content by clearing first and then reusing addItems, so passing null or an
     * empty list empties the adapter and still refreshes it.
     */
    public void notifyDataSetChanged(List<ReceiptCollectModel> items) {
        this.items.clear();
        addItems(items);
    }

    /**
     * Builds the group label by joining four parts in order: the year, the year label resource,
     * the month, then the month2 label resource.
     */
    private String formatDate(ReceiptCollectModel model) {
        // 日期格式
        String valueDate = "";
        // 拼接年、月
        valueDate += ObjectUtils.toString(model.getYear())
            + mContext.getString(R.string.year)
            + ObjectUtils.toString(model.getMonth())
            + mContext.getString(R.string.month2);
        return valueDate;
    }

    /**
     * The text comes from NumberFormatUtils; when it contains the ten_thousand resource text, only
     * the final character is shrunk to the text_small size. For an 8-character result the span
     * covers index 7 to 8, so only a trailing unit character gets the smaller size.
     */
    private SpannableStringBuilder formatMoney(BigDecimal val) {
        // 转换为千位分隔的金额
        String quantity = NumberFormatUtils.formatToSmartGroupThousandDecimal(val);
        // 数值
        SpannableStringBuilder builder = new SpannableStringBuilder(quantity);

        // 含"万"单位时缩小末尾单位的字号
        if (quantity.contains(mContext.getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(mContext.getResources()
                    .getDimensionPixelSize(R.dimen.text_small)),
                builder.length() - 1,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the group model's own size(), which has to match the indexes
        // getReceiptTotalDayChild accepts in getChildView.
        return getGroup(groupPosition).size();
    }

    @Override
    public ReceiptCollectModel getGroup(int groupPosition) {
        // Uses ArrayList.get, so any index outside 0 to size-1 throws IndexOutOfBoundsException.
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // 获取视图缓存器
        ViewHolder viewHolder = ViewHolder.get(mContext, mInflater, convertView, parent,
                R.layout.item_pre_receipt_collect, groupPosition);
        // 取得数据项
        ReceiptCollectModel model = getGroup(groupPosition);
        // 数据非空
        if (model != null) {
            viewHolder.setText(R.id.txt_date, formatDate(model));
            viewHolder.setText(R.id.txt_pre_receipt_money, formatMoney(model.getPreReceiptMoney()));
            viewHolder.setText(R.id.txt_pre_receipt_balance, formatMoney(model.getPreReceiptBalance()));
            // The top padding of ScreenInfo.dpCpx(12) is applied only when the group model is
            // non-null.
            viewHolder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }
        // 分组展开时显示不同的图标
        if (isExpanded) {
            viewHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            viewHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }
        return viewHolder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // 取得数据项
        ReceiptCollectModel model = getGroup(groupPosition);
        View view = convertView;
        // 数据非空
        if (model != null) {
            // The child index goes straight to the model; a null result leaves the text fields
            // unset while the date tag below is still handled.
            ReceiptTotalDayVo dayVo = model.getReceiptTotalDayChild(childPosition);
            // 获取视图缓存器
            ViewHolder viewHolder = ViewHolder.get(mContext, mInflater, convertView, parent,
                    R.layout.item_pre_receipt_collect_date, childPosition);
            // Only the first child of a group shows layout_date_tag; the else branch sets GONE
            // explicitly instead of relying on the layout's default.
            if (childPosition == 0) {
                viewHolder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                viewHolder.setVisibility(R.id.layout_date_tag, View.GONE);
            }
            if (dayVo != null) {
                viewHolder.setText(R.id.txt_date, dayVo.getDayd());
                viewHolder.setText(R.id.txt_pre_receipt_money, formatMoney(dayVo.getPreReceiptMoney()));
                viewHolder.setText(R.id.txt_pre_receipt_balance, formatMoney(dayVo.getPreReceiptBalance()));
            }
            view = viewHolder.getConvertView();
        }
        // With a null group model, convertView is returned exactly as it was passed in.
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setTypt(int type) {
        this.type = type;
    }
}
