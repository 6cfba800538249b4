/*
 * Drives a filter menu as an expandable list: each group is a ParentEntity and its children are
 * its FieldFilterParameters. Each child row is a freshly built ExpandableListView that holds one
 * parameter through a ChildAdapter, so the menu has three levels: group, parameter, and the
 * parameter's child names. A tap on a nested header records selectedGroupName and reports the
 * group and child positions to groupChildListener. A tap on a nested child records
 * selectedChildName and reports all three positions to childListener. The nested list resizes
 * itself on expand and collapse so the outer row fits its content.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.model.ParentEntity;

/**
 * 一级分类
 */
public class ParentAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ParentEntity> parents;

    private OnChildTreeViewClickListener childListener;
    private OnGroupChildTreeViewClickListener groupChildListener;

    private String selectedGroupName;
    private String selectedChildName;

    /**
     * The passed list is not kept; its items are copied into a new list, so later edits to the
     * caller's list appear only after addItems or notifyDataSetChanged(list).
     */
    public ParentAdapter(Context context, List<ParentEntity> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        parents = list;
        parents = new ArrayList<ParentEntity>();
        if (list != null)
            addItems(list);
    }

    //添加一级列表的数据
    public void addItems(List<ParentEntity> list) {
        // A null or empty list adds nothing but still triggers a refresh.
        if (list != null && list.size() != 0) {
            parents.addAll(list);
        }
        notifyDataSetChanged();
    }
    @Override
    public FieldFilterParameter getChild(int groupPosition, int childPosition) {
        // Child positions index the group's parameter list; getChildrenCount reports 0 when that
        // list is null, so no child is requested then.
        return getGroup(groupPosition).getFieldFilterParameters().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new nested list and adapter for the
        // single parameter at this position.
        final ExpandableListView mChildListView = getExpandableListView();

        final List<FieldFilterParameter> childList = new ArrayList<FieldFilterParameter>();
        childList.add(getChild(groupPosition, childPosition));

        final ChildAdapter childAdapter = new ChildAdapter(mContext, childList);
        mChildListView.setAdapter(childAdapter);

        //二级列表点击事件
        mChildListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int nestedGroupPosition, long id) {
                //获得当前点击的二级目录的文本
                selectedGroupName = parents.get(groupPosition).getFieldFilterParameters().get(childPosition).getDisplayName();
                //更新列表
                childAdapter.notifyDataSetChanged();
                childAdapter.setSelectGroupName(selectedGroupName);
                if (groupChildListener != null) {
                    groupChildListener.onGroupChildClickPosition(groupPosition, childPosition);
                    LogUtils.i("\u70b9\u51fb\u4e8b\u4ef6-- \u4e8c\u7ea7" + groupPosition + "-----" + childPosition + "title: " + selectedGroupName);
                }
                // Returning false lets the nested list expand or collapse itself, which fires the
                // listeners below.
                return false;
            }
        });

        //三级列表点击事件
        mChildListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int nestedGroupPosition, int childPosition3, long id) {
                if (childListener != null) {
                    // Selection is recorded and the adapter refreshed only when a childListener is
                    // registered.
                    selectedChildName = parents.get(groupPosition).getFieldFilterParameters().get(childPosition).getChildNames().get(childPosition3).getName();
                    childAdapter.setSelectChildName(selectedChildName);
                    childAdapter.notifyDataSetChanged();
                    LogUtils.i("\u70b9\u51fb\u4e8b\u4ef6-- \u4e09\u7ea7", groupPosition + "-----" + childPosition + "---" + childPosition3 + "title: " + selectedChildName);
                    childListener.onClickPosition(groupPosition, childPosition, childPosition3);
                }
                return false;
            }
        });

        //二级列表展开事件
        mChildListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // This groupPosition shadows the outer one and is the nested position, 0 here
                // since childList holds one item. Height is rows for the names plus one for the
                // header; 3 names give 4 × item height.
                int childCount = CollectionUtils.isNotEmpty(childList.get(groupPosition).getChildNames()) ? childList.get(groupPosition).getChildNames().size() : 0;

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (++childCount) * (int) mContext.getResources().getDimension(R.dimen.item_common_height_small));
                mChildListView.setLayoutParams(params);
            }
        });

        //二级列表收缩事件
        mChildListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Collapsing shrinks the nested list back to the single header row.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) mContext.getResources().getDimension(R.dimen.item_common_height_small));
                mChildListView.setLayoutParams(params);
            }
        });

        return mChildListView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getFieldFilterParameters() != null ? getGroup(groupPosition).getFieldFilterParameters().size() : 0;
    }

    //创建用作子列表的ExpandableListView
    public ExpandableListView getExpandableListView() {
        // Starts one row high with dividers and the group indicator removed, matching the
        // collapsed size.
        ExpandableListView mGroupListView = new ExpandableListView(mContext);
        mGroupListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.item_common_height_small)));
        mGroupListView.setDividerHeight(0);//分割线高度设置为0
        mGroupListView.setChildDivider(null);//分割线图片设置为空
        mGroupListView.setGroupIndicator(null);//指示标志设置为空
        return mGroupListView;
    }
    @Override
    public ParentEntity getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (parents != null ? parents.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ViewHolder helper = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.parent_group_item, groupPosition);

        ParentEntity parentEntity = getGroup(groupPosition);

        //判读是否有条件筛选，如果有给筛选标题的文字设为主色，如果没有选择筛选标题文字就是灰色的
        TextView textView = (TextView) helper.getView(R.id.txt_content_screen);
        // Colour is set only when the group has a value: the main colour when selected, grey
        // otherwise.
        if (textView != null && parentEntity.getValue() != null) {
            if (parentEntity.isSelect()) {
                textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
            }
        }

        helper.setText(R.id.txt_title, parentEntity.getTitle());
        helper.setText(R.id.txt_content_screen, parentEntity.getValue());

        //如果是时间筛选
        if (parentEntity.getGroupName().equals("time_date")) {
            helper.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
            // Its value is also highlighted whenever it is non-null and differs from the fixed
            // text.
            if (parentEntity.getValue() != null && !parentEntity.getValue().equals("\u5168\u90e8")) {
                textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
            }
        } else {
            if (isExpanded) {//展开
                helper.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_bottom);
            } else {//收缩
                helper.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
            }
        }
        return helper.getConvertView();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //当父层的列表更新时，调用此方法刷新列表
    public void notifyDataSetChanged(List<ParentEntity> list) {
        // Clears and refills the same list in place; addItems then triggers the refresh.
        parents.clear();
        addItems(list);
    }

    ///给二级列表添加点击事件
    public interface OnGroupChildTreeViewClickListener {
        public void onGroupChildClickPosition(int groupPosition, int childPosition);
    }

    public void setOnGroupChildTreeViewClickListener(OnGroupChildTreeViewClickListener listener) {
        this.groupChildListener = listener;
    }

    ///给三级列表添加点击事件
    public interface OnChildTreeViewClickListener {
        public void onClickPosition(int groupPosition, int childPosition, int childPosition3);
    }

    public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener listener) {
        this.childListener = listener;
    }

    /**
     * Replaces the list reference without refreshing; the caller must notify for the change to
     * show.
     */
    public void setmParents(List<ParentEntity> parents) {
        this.parents = parents;
    }
}
