/*
 * Drives a filter panel shown as an expandable list, where each group is a ScreenModel. A date
 * group has one child holding a day-range or month-range picker; any other group has one child row
 * per FieldFilterParameter option. The caller's parameterMap holds the active filters: a date
 * range is stored under the group name plus "begin_date" and "end_date", and the pickers read
 * those entries back to prefill their start and end fields. Quick-range buttons and the OK button
 * go through createClickListener to backTime, which builds ge/le field filters, updates the
 * group's label and selected flag, writes or removes the map entries, collapses the group and
 * refreshes. Callers then collect the filters with getParameterValues.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.model.ScreenModel;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 筛选内容adapter
 */
public class ScreenAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Held so that backTime and collapseGroupAll can collapse groups after a choice is made.
     */
    private ExpandableListView expandableListView;
    private LayoutInflater mInflater;
    private List<ScreenModel> screenModels;
    /**
     * The constructor keeps the caller's map object itself, so every put, remove or clear made
     * here is visible to the caller.
     */
    private Map<String, FieldFilterParameter> parameterMap;
    /**
     * Module type 23 hides the month picker and changes which field names month ranges filter on.
     */
    private int moduleType = -1;

    public ScreenAdapter(Context context, int moduleType, List<ScreenModel> screenModels, Map<String, FieldFilterParameter> parameterMap, ExpandableListView expandableListView) {
        this.expandableListView = expandableListView;
        this.mContext = context;
        this.moduleType = moduleType;
        this.mInflater = LayoutInflater.from(context);
        // Models are copied into a new list, so a later clear here leaves the caller's list
        // intact.
        this.screenModels = new ArrayList<>();
        this.parameterMap = parameterMap;
        if (null != screenModels) {
            addItems(screenModels);
        }
    }

    /**
     * 创建点击事件
     *
     * @param screenModel
     * @param start
     * @param end
     * @return
     */
    private View.OnClickListener createClickListener(final ScreenModel screenModel, final TextView start, final TextView end, final int groupPosition) {
        // A single listener serves every button in one picker child and dispatches on the clicked
        // view's id. The start and end views must carry epoch milliseconds in their tags, which
        // initTodayRange and initMonthRange set before this listener is attached.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date startDate = null;
                Date endDate = null;
                long startTime;
                long endTime;
                String dateStr = null;
                switch (v.getId()) {
                    case R.id.txt_start_time:
                    case R.id.txt_end_time:
                        // After a date is picked, only the text is set here. The order check then
                        // parses both tags with Long.parseLong and, if start is later than end,
                        // only shows a toast; nothing is reverted and no filter is applied until
                        // OK is pressed.
                        DialogUtils.dateDialog(mContext, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                            @Override
                            public void onClick(Date date, TextView view) {
                                view.setText(DateFormatUtils.format(date));
                                long startTime = Long.parseLong(start.getTag().toString());
                                long endTime = Long.parseLong(end.getTag().toString());
                                // The message depends on which field was edited: start moved past
                                // end, or end moved before start.
                                if (view.equals(start)) {
                                    if (startTime > endTime) {
                                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                    }
                                } else {
                                    if (startTime > endTime) {
                                        ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.txt_start_month:
                    case R.id.txt_end_month:
                        // Same flow as the day picker, but the chosen date is displayed in yyyyMM
                        // form.
                        DialogUtils.monthDateDialog(mContext, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                            @Override
                            public void onClick(Date date, TextView view) {
                                view.setText(DateFormatUtils.format(date, DateFormatUtils.yyyyMM));
                                long startTime = Long.parseLong(start.getTag().toString());
                                long endTime = Long.parseLong(end.getTag().toString());
                                if (view.equals(start)) {
                                    if (startTime > endTime) {
                                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                    }
                                } else {
                                    if (startTime > endTime) {
                                        ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                    }
                                }
                            }
                        });
                        break;
                    // Each quick range sets its bounds from DateUtils and uses the button's own
                    // label as dateStr, so the group header later shows that label rather than
                    // formatted dates.
                    case R.id.tv_today:
                        startDate = DateUtils.getFirstSecondOfToday();
                        endDate = DateUtils.getLastSecondOfToday();
                        dateStr = ((TextView) v).getText().toString();
                        break;
                    case R.id.tv_month:
                        startDate = DateUtils.getFirstSecondOfThisMonth();
                        endDate = DateUtils.getLastSecondOfThisMonth();
                        dateStr = ((TextView) (v)).getText().toString();
                        break;
                    case R.id.tv_last_month:
                        startDate = DateUtils.getFirstSecondOfUpMonth();
                        endDate = DateUtils.getLastSecondOfUpMonth();
                        dateStr = ((TextView) (v)).getText().toString();
                        break;
                    case R.id.tv_season:
                        startDate = DateUtils.getFirstSecondOfThisSeason();
                        endDate = DateUtils.getLastSecondOfThisSeason();
                        dateStr = ((TextView) (v)).getText().toString();
                        break;
                    case R.id.tv_year:
                        startDate = DateUtils.getFirstSecondOfThisYear();
                        endDate = DateUtils.getLastSecondOfThisYear();
                        dateStr = ((TextView) (v)).getText().toString();
                        break;
                    case R.id.tv_last_year:
                        startDate = DateUtils.getFirstSecondOfLastYear();
                        endDate = DateUtils.getLastSecondOfLastYear();
                        dateStr = ((TextView) (v)).getText().toString();
                        break;
                    // Passing zero times makes backTime treat the choice as clearing this group's
                    // filter.
                    case R.id.tv_all:
                        backTime(screenModel, null, 0, 0, groupPosition, null);
                        break;
                    // For day pickers, the start is re-read from the start field's text through
                    // DateUtils.getTheDay, while the end always comes from the end tag. An
                    // inverted range shows a toast and returns without applying anything;
                    // otherwise dateStr stays null, so backTime formats the dates itself.
                    case R.id.tv_ok:
                        startTime = Long.parseLong(start.getTag().toString());
                        if (!screenModel.isMonth()) {
                            startTime = DateUtils.getTheDay(start.getText().toString()).getTime();
                        }
                        endTime = Long.parseLong(end.getTag().toString());
                        if (startTime > endTime) {
                            ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                            return;
                        }
                        startDate = new Date(startTime);
                        endDate = new Date(endTime);
                        break;
                }
                // startDate stays null for clicks on the picker fields and for tv_all, so those
                // cases do not call backTime here.
                if (startDate != null) {
                    backTime(screenModel, screenModel.getName(), startDate.getTime(), endDate.getTime(), groupPosition, dateStr);
                }
            }
        };
        return listener;
    }

    /**
     * 初始化时间区间
     *
     * @param screenModel
     * @param start
     * @param end
     */
    private void initTodayRange(ScreenModel screenModel, TextView start, TextView end) {
        // -1 marks that no stored value exists. A stored value is read from the first field filter
        // of the saved parameter and must parse as a long of epoch milliseconds.
        long parameterStartTime = -1;
        if (parameterMap.containsKey(screenModel.getName() + "begin_date")) {
            FieldFilterParameter startParameter = parameterMap.get(screenModel.getName() + "begin_date");
            parameterStartTime = Long.parseLong(startParameter.getFieldFilters()[0].getValue().toString());
        }
        long parameterEndTime = -1;
        if (parameterMap.containsKey(screenModel.getName() + "end_date")) {
            FieldFilterParameter endParameter = parameterMap.get(screenModel.getName() + "end_date");
            parameterEndTime = Long.parseLong(endParameter.getFieldFilters()[0].getValue().toString());
        }
        Date startDate;
        Date endDate;

        // Without a stored start, the range defaults to the first second of today. The tag keeps
        // milliseconds for the listener, while the text shows the formatted date.
        if (parameterStartTime == -1) {
            startDate = DateUtils.getFirstSecondOfToday();
            start.setText(DateFormatUtils.format(startDate));
            start.setTag(startDate.getTime());
        } else {
            start.setText(DateFormatUtils.format(parameterStartTime));
            start.setTag(parameterStartTime);
        }
        // Without a stored end, the range defaults to the last second of today.
        if (parameterEndTime == -1) {
            endDate = DateUtils.getLastSecondOfToday();
            end.setText(DateFormatUtils.format(endDate));
            end.setTag(endDate.getTime());
        } else {
            end.setText(DateFormatUtils.format(parameterEndTime));
            end.setTag(parameterEndTime);
        }
    }

    /**
     * 初始化时间区间 月
     *
     * @param screenModel
     * @param start
     * @param end
     */
    private void initMonthRange(ScreenModel screenModel, TextView start, TextView end) {
        // Reads stored bounds exactly as initTodayRange does, with -1 meaning none.
        long parameterStartTime = -1;
        if (parameterMap.containsKey(screenModel.getName() + "begin_date")) {
            FieldFilterParameter startParameter = parameterMap.get(screenModel.getName() + "begin_date");
            parameterStartTime = Long.parseLong(startParameter.getFieldFilters()[0].getValue().toString());
        }
        long parameterEndTime = -1;
        if (parameterMap.containsKey(screenModel.getName() + "end_date")) {
            FieldFilterParameter endParameter = parameterMap.get(screenModel.getName() + "end_date");
            parameterEndTime = Long.parseLong(endParameter.getFieldFilters()[0].getValue().toString());
        }
        Date startDate;
        Date endDate;
        // The defaults here are the first and last second of the current month, and both are shown
        // in yyyyMM form.
        if (parameterStartTime == -1) {
            startDate = DateUtils.getFirstSecondOfThisMonth();
            start.setTag(startDate.getTime());
            start.setText(DateFormatUtils.format(startDate, DateFormatUtils.yyyyMM));
        } else {
            start.setTag(parameterStartTime);
            start.setText(DateFormatUtils.format(parameterStartTime, DateFormatUtils.yyyyMM));
        }
        if (parameterEndTime == -1) {
            endDate = DateUtils.getLastSecondOfThisMonth();
            end.setTag(endDate.getTime());
            end.setText(DateFormatUtils.format(endDate, DateFormatUtils.yyyyMM));
        } else {
            end.setTag(parameterEndTime);
            end.setText(DateFormatUtils.format(parameterEndTime, DateFormatUtils.yyyyMM));
        }
    }

    /**
     * 加载数据
     *
     * @param models
     */
    public void addItems(List<ScreenModel> models) {
        if (models != null && models.size() != 0) {
            screenModels.addAll(models);
        }
        notifyDataSetChanged();
    }

    /**
     * 时间范围
     *
     * @param screenModel
     * @param md_name
     * @param startDate
     * @param endDate
     * @param groupPosition
     * @param dateStr
     */
    public void backTime(ScreenModel screenModel, String md_name, long startDate, long endDate, int groupPosition, String dateStr) {
        FieldFilterParameter startParameter = null;
        FieldFilterParameter endParameter = null;
        // Both bounds must be non-zero to build a filter; if either is 0, the else branch at the
        // end clears the group instead.
        if (startDate != 0 && endDate != 0) {
            String startFileName = md_name;
            String endFileName = md_name;
            // Chooses the field name to filter on. Month groups use "startDate"/"endDate" unless
            // moduleType is 23. Day groups use those names only when md_name is "time_date".
            // Otherwise md_name itself is the field name for both bounds.
            if (screenModel != null && screenModel.isMonth()) {
                if (moduleType != 23) {
                    startFileName = "startDate";
                    endFileName = "endDate";
                }
            } else {
                if (StringUtils.isNotEmpty(md_name) && md_name.equals("time_date")) {
                    startFileName = "startDate";
                    endFileName = "endDate";
                }
            }
            // The start bound becomes a greater-or-equal filter and the end bound a less-or-equal
            // filter, both keyed md_name + "begin_date" / "end_date".
            startParameter = new FieldFilterParameter(md_name, md_name + "begin_date", null,
                    FieldFilter.ge(startFileName, startDate));
            endParameter = new FieldFilterParameter(md_name, md_name + "end_date", null,
                    FieldFilter.le(endFileName, endDate));
        }
        if (startParameter != null) {
            // With no label supplied, the header text is built from the filter values. For
            // example, a start and end that format to the same day (or the same yyyyMM for month
            // pickers) show one value; otherwise the result is start, the localized "to" string,
            // then end.
            if (StringUtils.isEmpty(dateStr)) {
                String start;
                String end;
                if (screenModel != null && screenModel.isMonth()) {
                    start = DateFormatUtils.format(Long.parseLong(startParameter.getFieldFilters()[0].getValue().toString()), DateFormatUtils.yyyyMM);
                    end = DateFormatUtils.format(Long.parseLong(endParameter.getFieldFilters()[0].getValue().toString()), DateFormatUtils.yyyyMM);
                } else {
                    start = DateFormatUtils.format(Long.parseLong(startParameter.getFieldFilters()[0].getValue().toString()));
                    end = DateFormatUtils.format(Long.parseLong(endParameter.getFieldFilters()[0].getValue().toString()));
                }
                dateStr = start;
                if (!(StringUtils.isNotEmpty(start) && StringUtils.isNotEmpty(end) && start.equals(end))) {
                    dateStr += mContext.getString(R.string.to) + end;
                }
                getGroup(groupPosition).setValue(dateStr);
            } else {
                // A supplied label, such as a quick-range button text, becomes both the start
                // parameter's display value and the group's value.
                startParameter.setDisplayValue(dateStr);
                getGroup(groupPosition).setValue(dateStr);
            }
            // The selected flag makes getGroupView color this header with the main color.
            getGroup(groupPosition).setSelect(true);
            // Entries are keyed by the group's name plus suffix, which is the same key the init
            // methods and getParameterTime read back.
            parameterMap.put(getGroup(groupPosition).getName() + "begin_date", startParameter);
            parameterMap.put(getGroup(groupPosition).getName() + "end_date", endParameter);
        } else {
            // Clearing resets the header to the localized "all" text, unselects the group and
            // drops both range entries from the map.
            getGroup(groupPosition).setValue(mContext.getString(R.string.all));
            getGroup(groupPosition).setSelect(false);
            parameterMap.remove(getGroup(groupPosition).getName() + "begin_date");
            parameterMap.remove(getGroup(groupPosition).getName() + "end_date");
        }
        // The group collapses before the refresh, so the new header value is shown with the picker
        // closed.
        expandableListView.collapseGroup(groupPosition);
        notifyDataSetChanged();
    }

    public void clearParameterMap() {
        // Only the map is cleared; each group's value and selected flag stay as they were.
        parameterMap.clear();
    }

    public void collapseGroupAll() {
        for (int i = 0; i < screenModels.size(); i++) {
            expandableListView.collapseGroup(i);
        }
    }

    @Override
    public FieldFilterParameter getChild(int groupPosition, int childPosition) {
        if (screenModels != null) {
            return getGroup(groupPosition).getChild(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        ScreenModel screenModel = getGroup(groupPosition);
        if (screenModel != null) {
            ViewHolder holder = null;
            // Date groups get a single picker child, and all other groups get one option row per
            // child.
            if (screenModel.isDate()) {
                if (screenModel.isMonth()) {
                    if (moduleType != 23) {//该模块类型不显示按月筛选
                        holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_screen_month, groupPosition);
                        TextView start = (TextView) holder.getView(R.id.txt_start_month);
                        TextView end = (TextView) holder.getView(R.id.txt_end_month);
                        // The range is initialized before the listener is attached, so the tags
                        // the listener parses are already set.
                        initMonthRange(screenModel, start, end);

                        View.OnClickListener listener = createClickListener(screenModel, start, end, groupPosition);
                        start.setOnClickListener(listener);
                        end.setOnClickListener(listener);

                        holder.setClick(R.id.tv_month, listener);
                        holder.setClick(R.id.tv_last_month, listener);
                        holder.setClick(R.id.tv_season, listener);
                        holder.setClick(R.id.tv_year, listener);
                        holder.setClick(R.id.tv_last_year, listener);
                        holder.setClick(R.id.tv_ok, listener);
                        holder.setClick(R.id.tv_all, listener);
                    } else {
                        // For module type 23, the month picker child is an empty layout.
                        holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.layout_null, groupPosition);
                    }
                } else {
                    holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_screen_date, groupPosition);
                    TextView start = (TextView) holder.getView(R.id.txt_start_time);
                    TextView end = (TextView) holder.getView(R.id.txt_end_time);
                    initTodayRange(screenModel, start, end);

                    View.OnClickListener listener = createClickListener(screenModel, start, end, groupPosition);
                    start.setOnClickListener(listener);
                    end.setOnClickListener(listener);

                    holder.setClick(R.id.tv_today, listener);
                    holder.setClick(R.id.tv_month, listener);
                    holder.setClick(R.id.tv_last_month, listener);
                    holder.setClick(R.id.tv_season, listener);
                    holder.setClick(R.id.tv_year, listener);
                    holder.setClick(R.id.tv_ok, listener);
                    holder.setClick(R.id.tv_all, listener);
                }
            } else {
                holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_screen_details, groupPosition);
                FieldFilterParameter child = getChild(groupPosition, childPosition);
                if (LogUtils.IS_ENABLED) {
                    LogUtils.i("筛选字段名：" + child.getDisplayName() + " // " + child.getDisplayCode());
                }
                // A missing display name is looked up from the display code and written back onto
                // the parameter, so later binds reuse it.
                if (StringUtils.isEmpty(child.getDisplayName())) {
                    String name = Utils.getString(mContext, child.getDisplayCode());//按显示编码取显示名称
                    child.setDisplayName(name);
                }
                TextView textView = (TextView) holder.getView(R.id.txt_name_screen);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_select);
                if (textView != null) {
                    holder.setText(R.id.txt_name_screen, child.getDisplayName());
                    // An option is highlighted and shows the tick icon when its display name
                    // equals the group's current value; getValue must be non-null at this point.
                    if (screenModel.getValue().equals(child.getDisplayName())) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
            view = holder.getConvertView();
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count;
        // A date group always has exactly one child, the picker.
        if (getGroup(groupPosition).isDate()) {
            count = 1;
        } else {
            count = getGroup(groupPosition).childSize();
        }
        return count;
    }

    @Override
    public ScreenModel getGroup(int groupPosition) {
        return screenModels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return screenModels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_screen, groupPosition);
        ScreenModel model = getGroup(groupPosition);
        TextView textView = (TextView) holder.getView(R.id.txt_content_screen);
        if (textView != null && model.getValue() != null) {
            // A value containing the localized "to" string is a two-date range and is drawn at
            // 12sp; any other value is drawn at 14sp.
            float text_size = 14;
            if (model.getValue().contains(mContext.getString(R.string.to))) {
                text_size = 12;
            }
            textView.setTextSize(text_size);
            if (model.isSelect()) {
                textView.setTextColor(mContext.getResources().getColor(R.color.main_color));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));//灰色
            }
        }
        holder.setText(R.id.txt_name_screen, model.getTitle());
        holder.setText(R.id.txt_content_screen, model.getValue());
        if (isExpanded) {
            holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_bottom);
        } else {
            holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
        }
        return holder.getConvertView();
    }

    public long getParameterTime(String name) {
        // Returns the stored start of the named range in milliseconds, or the first second of the
        // current month when none is stored.
        if (parameterMap.containsKey(name + "begin_date")) {
            FieldFilterParameter parameterTime = parameterMap.get(name + "begin_date");
            return Long.parseLong(parameterTime.getFieldFilters()[0].getValue().toString());
        } else {
            return DateUtils.getFirstSecondOfThisMonth().getTime();
        }
    }

    public Collection<FieldFilterParameter> getParameterValues() {
        // Map.values() is a view backed by the map, so later changes to the map show through the
        // returned collection.
        return parameterMap.values();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void notifyDataSetChanged(List<ScreenModel> models) {
        // Replaces all groups; the parameter map is left untouched.
        screenModels.clear();
        addItems(models);
    }

    public void putParameter(String name, FieldFilterParameter value) {
        parameterMap.put(name, value);
    }

    public void putParameter(FieldFilterParameter parameter) {
        parameterMap.put(parameter.getName(), parameter);
    }

    public void removeParameter(FieldFilterParameter parameter) {
        parameterMap.remove(parameter.getName());
    }
}
