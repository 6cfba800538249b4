/*
 * Backs an expandable list in which each group is one SalesmanCommissionCollectModel for a year
 * and month, and each child is one EmployeeCommissionCalculate row taken from that model. Data
 * enters through addItems or notifyDataSetChanged(List), which append to or replace the single
 * commissionModels list and then refresh the view. Group and child views read that list by
 * position and are inflated or reused through ViewHolder.get. When a group's year and month equal
 * the current ones, both commission columns show the calculated commission; for any other month
 * the second column shows the actual commission.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.model.SalesmanCommissionCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * 业务员提成汇总 adapter
 */
public class SalesmanCommissionCollectAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SalesmanCommissionCollectModel> commissionModels;
    private int moduleType = -1;

    public SalesmanCommissionCollectAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        commissionModels = new ArrayList<>();
    }

    /**
     * 格式化日期
     *
     * @param commissionModel
     */
    private String formatGroupDate(SalesmanCommissionCollectModel commissionModel) {
        // Concatenates the year text, the localized year suffix, the month text and the month
        // suffix into a single label for the group header.
        String dateString = "";
        dateString += ObjectUtils.toString(commissionModel.getYeard());
        dateString += mContext.getString(R.string.year);
        dateString += ObjectUtils.toString(commissionModel.getMonthd());
        dateString += mContext.getString(R.string.month2);
        return dateString;
    }

    /**
     * 加载数据
     *
     * @param commissionModelList
     */
    public void addItems(List<SalesmanCommissionCollectModel> commissionModelList) {
        // A null or empty list appends nothing, but notifyDataSetChanged still runs, so the view
        // redraws in every case.
        if (commissionModelList != null && commissionModelList.size() != 0) {
            commissionModels.addAll(commissionModelList);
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
        // getGroup is a plain List.get, so a groupPosition outside the list throws instead of
        // yielding null.
        SalesmanCommissionCollectModel commissionModel = getGroup(groupPosition);
        if (commissionModel != null) {
            EmployeeCommissionCalculate employeeCommissionCalculate = commissionModel.getEmployeeCommissionCalculateChild(childPosition);
            // Reuses convertView or inflates item_commission_programme for this child.
            ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_commission_programme, childPosition);
            // Only the first child of each group shows the title block, so the column headings
            // appear once per expanded group. Setting GONE on the other children also hides the
            // block in recycled views that previously showed it.
            if (childPosition == 0) {
                holder.setVisibility(R.id.layout_title_tag, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.layout_title_tag, View.GONE);
            }
            if (employeeCommissionCalculate != null) {
                holder.setText(R.id.txt_code, employeeCommissionCalculate.getCode());
                holder.setText(R.id.txt_programme_name, employeeCommissionCalculate.getName());
                // The current-month test uses exact string equality, so yeard and monthd must be
                // written in the same form that ObjectUtils.toString produces for
                // DateUtils.currentYear() and currentMonth(). For example, a leading zero in one
                // form but not the other makes the test fail, and the group then falls into the
                // other branch.
                if (StringUtils.isNotEmpty(commissionModel.getMonthd()) && StringUtils.isNotEmpty(commissionModel.getYeard()) &&
                        commissionModel.getYeard().equals(ObjectUtils.toString(DateUtils.currentYear())) && commissionModel.getMonthd().equals(ObjectUtils.toString(DateUtils.currentMonth()))) {
                    // For the current month, both columns are filled from getCalculateCommission.
                    holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(employeeCommissionCalculate.getCalculateCommission()));
                    holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(employeeCommissionCalculate.getCalculateCommission()));
                } else {
                    holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(employeeCommissionCalculate.getCalculateCommission()));
                    holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(employeeCommissionCalculate.getActualCommission()));
                }
            }
            // When the group is null, the incoming convertView is returned unchanged, and it may
            // itself be null.
            convertView = holder.getConvertView();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the model's own size(), which must match the indices that
        // getEmployeeCommissionCalculateChild accepts.
        return getGroup(groupPosition).size();
    }

    @Override
    public SalesmanCommissionCollectModel getGroup(int groupPosition) {
        return commissionModels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return commissionModels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_salesman_commission_collect, groupPosition);
        SalesmanCommissionCollectModel commissionModel = getGroup(groupPosition);
        if (commissionModel != null) {
            holder.setText(R.id.txt_date, formatGroupDate(commissionModel));
            if (StringUtils.isNotEmpty(commissionModel.getMonthd()) && StringUtils.isNotEmpty(commissionModel.getYeard()) &&
                    commissionModel.getYeard().equals(ObjectUtils.toString(DateUtils.currentYear())) && commissionModel.getMonthd().equals(ObjectUtils.toString(DateUtils.currentMonth()))) {
                holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(commissionModel.getCalculateCommission()));
                holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(commissionModel.getCalculateCommission()));
            } else {
                holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(commissionModel.getCalculateCommission()));
                holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(commissionModel.getActualCommission()));
            }
            // Adds 12dp of top padding, converted to pixels, on every bind so that reused views
            // keep the same spacing between groups.
            holder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }
        // The arrow image follows the expanded state and is set on every bind because views are
        // recycled.
        if (isExpanded) {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }
        return holder.getConvertView();
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 刷新数据
     *
     * @param models
     */
    public void notifyDataSetChanged(List<SalesmanCommissionCollectModel> models) {
        // Clears the list and then appends, so passing null or an empty list leaves the adapter
        // empty and still refreshes it.
        commissionModels.clear();
        addItems(models);
    }
}
