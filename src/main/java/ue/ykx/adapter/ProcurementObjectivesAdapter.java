/*
 * Feeds a two-level expandable list of purchase objectives. Each group is a
 * ProcurementObjectivesModel row with a name, purchase money, total objective and completion rate,
 * and each child is a PurchaseRateDetailVo month row taken from that model by index. The adapter
 * owns its model list: addItems appends to it, notifyDataSetChanged(List) clears and then appends,
 * and both end in a list refresh. getGroupView and getChildView read groups through getGroup and
 * bind text through ViewHolder with one layout per level, formatting every amount with
 * NumberFormatUtils.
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
import ue.core.report.vo.PurchaseRateDetailVo;
import ue.ykx.R;
import ue.ykx.model.ProcurementObjectivesModel;
import ue.ykx.util.ScreenInfo;

public class ProcurementObjectivesAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<ProcurementObjectivesModel> items;

    public ProcurementObjectivesAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Starts as an empty list, so counts and appends work before the first load.
        items = new ArrayList<ProcurementObjectivesModel>();
    }

    public void addItems(List<ProcurementObjectivesModel> items) {
        // Null or empty input skips the append but still triggers the refresh.
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears before delegating to addItems, so null or empty input leaves an empty, refreshed
     * adapter.
     */
    public void notifyDataSetChanged(List<ProcurementObjectivesModel> items) {
        this.items.clear();
        addItems(items);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group model's size() and must match the indexes
        // getPurchaseTotalDayChild accepts.
        return getGroup(groupPosition).size();
    }

    @Override
    public ProcurementObjectivesModel getGroup(int groupPosition) {
        // Uses ArrayList.get, so an out-of-range position throws IndexOutOfBoundsException.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_procurement_objectives, groupPosition);
        ProcurementObjectivesModel model = getGroup(groupPosition);
        // 数据非空
        if (model != null) {
            viewHolder.setText(R.id.txt_brand_name, ObjectUtils.toString(model.getName()));
            // Money and total objective use smart thousand grouping, while the rate on the next
            // lines uses formatToDecimal with no percent sign, unlike the child rows.
            viewHolder.setText(R.id.txt_all_procurement_objectives_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getPurchaseMoney()));
            viewHolder.setText(R.id.txt_total_procurement_objectives, NumberFormatUtils.formatToSmartGroupThousandDecimal(model.getTotalObjective()));
            viewHolder.setText(R.id.txt_finishing_rate, NumberFormatUtils.formatToDecimal(model.getRate()));
            // The top padding of ScreenInfo.dpCpx(12) is set only when the group model is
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 取得数据项
        ProcurementObjectivesModel model = getGroup(groupPosition);
        View view = convertView;
        // 数据非空
        if (model != null) {
            // Looks up the month detail by child index; when it is null, only the date tag
            // visibility is bound.
            PurchaseRateDetailVo detailVo = model.getPurchaseTotalDayChild(childPosition);
            // 获取视图缓存器
            ViewHolder viewHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_procurement_objectives_month, childPosition);
            // Only the first month row shows layout_date_tag; the else branch hides it explicitly
            // for every other index.
            if (childPosition == 0) {
                viewHolder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                viewHolder.setVisibility(R.id.layout_date_tag, View.GONE);
            }
            if (detailVo != null) {
                viewHolder.setText(R.id.txt_month, detailVo.getMonthd());
                viewHolder.setText(R.id.txt_procurement_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(detailVo.getPurchaseMoney()));
                viewHolder.setText(R.id.txt_objective_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(detailVo.getObjective()));
                // Both the monthly rate and the cumulative rate go through formatToGroupDecimal
                // and get a literal "%" appended to whatever it returns.
                viewHolder.setText(R.id.txt_month_pr, NumberFormatUtils.formatToGroupDecimal(detailVo.getMonthRate()) + "%");
                viewHolder.setText(R.id.txt_all_pr, NumberFormatUtils.formatToGroupDecimal(detailVo.getRate()) + "%");
            }
            view = viewHolder.getConvertView();
        }
        // When the group model is null, convertView is returned unchanged.
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
