/*
 * Backs a two-level expandable filter list. Each group is a FieldFilterParameter, and its children
 * are the GoodsCategory entries in that group's child-name list, shown by name. The current choice
 * is held in two public strings, selectGroupName and selectChildName, which both start as 全部. Rows
 * are styled by comparing their text with these strings using equals, so a new choice shows only
 * when the rows are bound again. A group row's colour and arrow or tick icon depend on three
 * things: whether it has children, whether its name is selected and whether it is expanded.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.GoodsCategory;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.util.Utils;

/**
 * Description：该类的功能描述  商品筛选------->下的二级页面 商品类别
 */

public class ChildAdapter extends BaseExpandableListAdapter {

    //平级
    public String selectGroupName = "全部";
    //一级
    public String selectChildName = "全部";

    private Context mContext;
    private List<FieldFilterParameter> groups;
    private LayoutInflater mInflater;

    public ChildAdapter(Context context, List<FieldFilterParameter> groups) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Each child entry is cast to GoodsCategory and its name is returned. A null or empty
        // child list gives null, and any other list still needs childPosition to be below its
        // size.
        return (groups.get(groupPosition).getChildNames() != null
                && groups.get(groupPosition).getChildNames().size() > 0
                //一级品类名称
                ? ((GoodsCategory) groups.get(groupPosition).getChildNames().get(childPosition)).getName()
                : null);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent,
                R.layout.child_child_item, groupPosition);
        String name = getChild(groupPosition, childPosition);
        if (StringUtils.isNotEmpty(name)) {
            holder.setText(R.id.txt_child_child, name);
            TextView textView = (TextView) holder.getView(R.id.txt_child_child);
            textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
            // Matching is by name alone, so if two groups each hold a child named X, both X rows
            // are highlighted when X is selected.
            if (name.equals(selectChildName)) {
                textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
                holder.getView(R.id.iv_select).setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
                holder.getView(R.id.iv_select).setVisibility(View.GONE);
            }
        } else return null;
        return holder.getConvertView();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children, so that group has nothing to expand.
        return (groups.get(groupPosition).getChildNames() != null
                ? groups.get(groupPosition).getChildNames().size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An empty or null group list yields null. A non-empty list still requires groupPosition
        // to be in range.
        return (groups != null && groups.size() > 0 ? groups.get(groupPosition) : null);
    }

    @Override
    public int getGroupCount() {
        return (groups != null ? groups.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent,
                R.layout.child_group_item, groupPosition);
        FieldFilterParameter fieldFilterParameter = groups.get(groupPosition);
        if (fieldFilterParameter != null) {
            // The label falls back to the string looked up from the display code when the display
            // name is empty.
            holder.setText(R.id.txt_child_group, fieldFilterParameter.getDisplayName());
            if (StringUtils.isEmpty(fieldFilterParameter.getDisplayName())) {
                holder.setText(R.id.txt_child_group,
                        Utils.getString(mContext, fieldFilterParameter.getDisplayCode()));
            }
            // The icon starts hidden, and the blocks below decide its final state, with later
            // steps overriding earlier ones.
            holder.getView(R.id.iv_arrow_screen).setVisibility(View.GONE);
            ((TextView) (holder.getView(R.id.txt_child_group)))
                    .setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
            //判断是否是平级选择
            if (fieldFilterParameter != null && StringUtils.isNotEmpty(fieldFilterParameter.getDisplayName())
                    //判断当前选择的平级,默认为 全部
                    && fieldFilterParameter.getDisplayName().equals(selectGroupName)) {
                // A selected group is highlighted. It shows a down arrow if it has children, or a
                // tick if it is a leaf.
                holder.newSetTextColor(R.id.txt_child_group, R.color.main_color);
                if (CollectionUtils.isNotEmpty(fieldFilterParameter.getChildNames())) {
                    //有子类目时显示向下箭头
                    holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_bottom);
                } else {
                    //叶子类目，设置绿色打钩标志
                    holder.getView(R.id.iv_arrow_screen).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.icon_select);
                }
            } else {
                holder.newSetTextColor(R.id.txt_child_group, R.color.common_gray_text);
                // An unselected group gets a grey label and a right arrow. For a leaf this arrow
                // is hidden again further down.
                holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
            }
            //判断该筛选类别是否是有子节点
            if (CollectionUtils.isNotEmpty(fieldFilterParameter.getChildNames())) {
                // For groups with children this block runs last and replaces the selection
                // styling. For example, a selected group A that is collapsed ends up grey with a
                // right arrow, and the same group expanded is highlighted with a down arrow.
                holder.getView(R.id.iv_arrow_screen).setVisibility(View.VISIBLE);
                if (isExpanded) {
                    holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_bottom);
                    holder.newSetTextColor(R.id.txt_child_group, R.color.main_color);
                } else {
                    holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
                    holder.newSetTextColor(R.id.txt_child_group, R.color.common_gray_text);
                }
            } else if (StringUtils.isEmpty(fieldFilterParameter.getDisplayName())
                    || !fieldFilterParameter.getDisplayName().equals(selectGroupName)) {
                // A leaf that is not selected hides its icon. A selected leaf keeps the tick set
                // above.
                holder.getView(R.id.iv_arrow_screen).setVisibility(View.GONE);
            }
        } else return null;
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
     * 设置选中的组名称
     *
     * @param selectGroupName 组名称
     */
    public void setSelectGroupName(String selectGroupName) {
        // This only stores the name, and it takes effect when group rows are next bound, for
        // example after notifyDataSetChanged.
        this.selectGroupName = selectGroupName;
    }

    /**
     * 设置选中的子项名称
     *
     * @param selectChildName 子项名称
     */
    public void setSelectChildName(String selectChildName) {
        // Like the group setter, this only stores the value. Child rows pick it up on their next
        // bind.
        this.selectChildName = selectChildName;
    }

}
