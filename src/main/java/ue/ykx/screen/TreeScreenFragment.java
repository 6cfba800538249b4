/*
 * Shows filter groups in an expandable list and lets the user pick one value per group, or a date
 * range for date groups. The picks go back to the host as FieldFilterParameter arrays through
 * ScreenCallbacks. The host must call setAsyncClass before the view is created, and should call
 * setParams, setCallback and setFragmentAction then too, because initData creates the task class
 * to learn the group names and matches them against mParams. Options for most groups load on their
 * first click through loadGroupParams. The goods-category group loads at once, and each of its
 * categories then loads its own subcategories. Picks collect in selectedParams and dateParams
 * until finish merges them; clear empties both.
 */
package ue.ykx.screen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.adapter.ParentAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.model.ParentEntity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class TreeScreenFragment extends BaseActivity.BaseFragment implements View.OnClickListener,
        ExpandableListView.OnGroupExpandListener, ParentAdapter.OnChildTreeViewClickListener,
        ParentAdapter.OnGroupChildTreeViewClickListener {
    /**
     * The task class is created by reflection for every load, so it needs a public no-arg
     * constructor. If it is unset or cannot be created, getAsyncTask returns null.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncClass;
    private int month;
    private int year;
    /**
     * Holds one entry per parameter name, in the order the task reports them. The adapter is built
     * on this same list, so a group position indexes both.
     */
    private List<ParentEntity> groups;
    /**
     * Holds the filters passed in by the host. They mark preselected groups, seed the date dialog,
     * and are returned unchanged by cancel.
     */
    private FieldFilterParameter[] mParams;
    private SelectSalesmanManager salesmanManager;
    private ExpandableListView expandableListView;
    private FragmentAction fragmentAction;
    private ParentAdapter adapter;
    private ScreenCallbacks callbacks;
    /**
     * Holds the current pick per group name, so a later pick in the same group replaces the
     * earlier one. initData replaces this map with a new HashMap.
     */
    private Map<String, FieldFilterParameter> selectedParams = new HashedMap<String, FieldFilterParameter>();
    /**
     * Holds the date-range filters from the dialog. They are kept apart from selectedParams and
     * appended after them on finish.
     */
    private ArrayList<FieldFilterParameter> dateParams = new ArrayList<FieldFilterParameter>();

    /**
     * Date groups open a range dialog instead of showing options, and other groups fetch their
     * options on first click. Returning false lets the list still run its default expand and
     * collapse.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            final ParentEntity group = adapter.getGroup(groupPosition);
            if (group != null && (group.getGroupName().equals("time_date") || group.getGroupName().equals("production_date"))) {
                // The dialog gets mParams so it can show the incoming range. On confirm,
                // selected[0] and selected[1] are taken as start and end, each holding epoch
                // milliseconds in its first filter's value. Both are formatted and joined with the
                // localized "to" word into the group label.
                DialogUtils.showDateFiltrateDialog(getActivity(), mParams, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] selected) {
                        if (selected != null) {
                            // A new range replaces the earlier one rather than adding to it.
                            dateParams = new ArrayList<>(Arrays.asList(selected));
                            String startTime = DateFormatUtils.format(Long.parseLong(selected[0].getFieldFilters()[0].getValue().toString()));
                            String endTime = DateFormatUtils.format(Long.parseLong(selected[1].getFieldFilters()[0].getValue().toString()));
                            group.setValue(startTime + getActivity().getString(R.string.to) + endTime);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (CollectionUtils.isEmpty(group.getFieldFilterParameters()) && !group.getGroupName().equals("goods_category_name")) {
                // not loaded yet: fetch this group's filter options
                loadGroupParams(group.getGroupName(), groupPosition);
            }
            return false;
        }
    };

    /**
     * initData must run before setupHeader, because setupList hands the groups list to the
     * adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_screen, container, false);
        salesmanManager = new SelectSalesmanManager(getActivity(), true, false);
        initData();
        setupHeader(layout);
        return layout;
    }

    /**
     * Builds one ParentEntity per name that the task class reports. A name that matches an
     * incoming parameter shows that parameter's display name and is flagged selected; any other
     * name shows the "all" label. A match only sets the label and the flag, and selectedParams
     * starts empty here.
     */
    private void initData() {
        year = DateUtils.currentYear();
        month = DateUtils.currentMonth() - 1;
        // 初始化数据
        selectedParams = new HashMap<>();
        groups = new ArrayList<>();

        // 获取过滤条件的参数名称
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        List<String> parameterNames = null;
        if (asyncTask != null)
            parameterNames = asyncTask.getFieldFilterParameterNames();
        List<FieldFilterParameter> filterParameters = null;
        // mParams is null when the host never called setParams. isSelector then gets null and
        // reports no match for every name.
        if (mParams != null)
            filterParameters = Arrays.asList(mParams);
        if (!CollectionUtils.isEmpty(parameterNames)) {
            String value = getString(R.string.all);
            // 遍历返回的过滤名称列表，根据名称赋值
            for (int i = 0; i < parameterNames.size(); i++) {
                boolean isSelector = true;
                ParentEntity parentEntity = new ParentEntity();
                parentEntity.setGroupName(parameterNames.get(i));
                if (LogUtils.IS_ENABLED) {
                    LogUtils.i("名字在这" + parameterNames.get(i));
                }
                FieldFilterParameter selectParamValue = isSelector(filterParameters, parameterNames.get(i));
                if (selectParamValue == null) {
                    isSelector = false;
                    parentEntity.setSelect(isSelector);
                    parentEntity.setValue(value);
                } else {
                    // A missing display name is filled in from the display code through
                    // Utils.getString, so the group label has text.
                    if (StringUtils.isEmpty(selectParamValue.getDisplayName()))
                        selectParamValue.setDisplayName(Utils.getString(getActivity(), selectParamValue.getDisplayCode()));
                    parentEntity.setSelect(true);
                    parentEntity.setValue(selectParamValue.getDisplayName());
                }
                // Names found in Common.PROPERTYS take their title from the configured
                // goods-property labels. Other names look up a string resource by the name itself.
                if (!isProperty(parameterNames.get(i))) {
                    parentEntity.setTitle(Utils.getString(getApplication(), parameterNames.get(i)));
                } else {
                    parentEntity.setTitle(getProperty(parameterNames.get(i)));
                }
                groups.add(parentEntity);
                //初始化查询
                if (!StringUtils.isEmpty(parameterNames.get(i)) && parameterNames.get(i)
                        .equals("goods_category_name")) {
                    loadGroupParams(parameterNames.get(i), i);
                }
            }
        }
    }

    private void setupHeader(View layout) {
        setTitle(layout, R.string.screen);
        showBackKey(layout, this);
        setSize(layout);
        setViewClickListener(R.id.tv_finish, layout, this);
        setupList(layout);
    }

    /**
     * The clear footer uses this fragment's onClick. A lone group is expanded straight away.
     */
    private void setupList(View layout) {
        expandableListView = (ExpandableListView) layout.findViewById(R.id.elv_screen);
        adapter = new ParentAdapter(getActivity(), groups);
        View footer = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
        expandableListView.addFooterView(footer);
        footer.findViewById(R.id.tv_clear).setOnClickListener(this);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(groupClickListener);
        adapter.setOnGroupChildTreeViewClickListener(this);
        adapter.setOnChildTreeViewClickListener(this);
        if (adapter.getGroupCount() == 1) {
            expandableListView.expandGroup(0);
        }
    }

    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncClass) {
        this.asyncClass = asyncClass;
    }

    /**
     * Creates a new task on each call. name chooses whose options the task loads; null is used
     * only to read the names. Any failure during reflection is printed and yields null.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String name) {
        LoadFieldFilterParameterListAsyncTask asyncTask = null;
        try {
            asyncTask = asyncClass.newInstance();
            asyncTask.setContext(getActivity());
            asyncTask.setName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncTask;
    }

    /**
     * On success the group's options become the fetched list with an "all" entry inserted at index
     * 0. That entry has the group name, a null id and an empty filter array. For example, a
     * fetched [A, B] becomes [all, A, B], so child position 1 is A. Any other status is reported
     * through AsyncTaskUtils, and a null result shows a load-failure toast. dismissLoading runs in
     * every case.
     */
    private void loadGroupParams(final String name, final int groupPosition) {
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(name);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<FieldFilterParameter> data = new ArrayList<>(result.getFieldFilterParameters());
                            data.add(0, new FieldFilterParameter(name, null,
                                    getResources().getString(R.string.all), null, null, new FieldFilter[0]));
                            // Subcategory requests start before data is set on the group. Their
                            // callbacks arrive later and look up their option by index in the
                            // group's list, which by then is this same data list.
                            if (StringUtils.isNotEmpty(name) && name.equals("goods_category_name")) {
                                loadCategoryChildren(data, groupPosition);
                            }
                            adapter.getGroup(groupPosition).setFieldFilterParameters(data);
                            adapter.notifyDataSetChanged();
                            expandableListView.expandGroup(groupPosition);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * value is the category id. On success with a non-empty list, an entry with a null code and
     * the "all" name is put first. The whole list then becomes the child names of option position
     * in the given group. An empty result leaves that option without children.
     */
    private void loadGoodsCategories(final int groupPosition, final int position, String value) {
        LoadGoodsCategoryListAsyncTask asyncTask = new LoadGoodsCategoryListAsyncTask(getActivity(), value);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<GoodsCategory> goodsCategories = result.getGoodsCategories();
                        if (CollectionUtils.isNotEmpty(goodsCategories)) {
                            GoodsCategory goodsCategory = new GoodsCategory();
                            goodsCategory.setCode(null);
                            goodsCategory.setName("全部");
                            goodsCategories.add(0, goodsCategory);
                            adapter.getGroup(groupPosition).getFieldFilterParameters().get(position).setChildNames(goodsCategories);
                        } else {
                            // A category with no subcategories has nothing to show and gets no
                            // child list; the group stays open for the other categories.
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * Queries only entries named goods_category_name that have a non-empty id, so the inserted
     * "all" entry with its null id is passed over. For example, [all, X with id "5", Y with empty
     * id] queries only index 1.
     */
    private void loadCategoryChildren(List<FieldFilterParameter> data, final int groupPosition) {
        for (int i = 0; i < data.size(); i++) {
            if (StringUtils.isNotEmpty(data.get(i).getName())
                    && data.get(i).getName().equals("goods_category_name")
                    && StringUtils.isNotEmpty(data.get(i).getId()))
                loadGoodsCategories(groupPosition, i, data.get(i).getId());
        }
    }

    /**
     * Maps property1, property2 and property3 to their configured labels, and returns null for any
     * other name. initData calls it only for names that isProperty accepts.
     */
    public String getProperty(String propertyName) {
        if ("property1".equals(propertyName)) {
            return ConfigureHelper.getPdaGoodsPropertyOne();
        } else if ("property2".equals(propertyName)) {
            return ConfigureHelper.getPdaGoodsPropertyTwo();
        } else if ("property3".equals(propertyName)) {
            return ConfigureHelper.getPdaGoodsPropertyThree();
        } else return null;

    }

    /**
     * Arrays.binarySearch needs Common.PROPERTYS sorted in ascending order; on an unsorted array
     * the result is undefined.
     */
    public boolean isProperty(String propertyName) {
        if (Arrays.binarySearch(Common.PROPERTYS, propertyName) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first parameter whose name equals displayCode. It returns null when nothing
     * matches, or when the list is null or empty.
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> mParams, String displayCode) {
        FieldFilterParameter selectorData = null;
        if (!CollectionUtils.isEmpty(mParams)) {
            Iterator<FieldFilterParameter> iterator = mParams.iterator();
            while (iterator.hasNext()) {
                selectorData = iterator.next();
                if (selectorData.getName().equals(displayCode)) {
                    return selectorData;
                }
            }
            return null;
        }
        return selectorData;
    }

    /**
     * Back hides the fragment without reporting anything. Clear resets every label to "all" and
     * drops all picks without notifying the host. Finish builds and sends the result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                fragmentAction.hide(true);
                break;
            case R.id.tv_clear:
                String value = getResources().getString(R.string.all);
                for (ParentEntity parentEntity : groups) {
                    parentEntity.setValue(value);
                    parentEntity.setSelect(false);
                }
                adapter.notifyDataSetChanged();
                selectedParams.clear();
                dateParams.clear();
                break;
            case R.id.tv_finish:
                // Selected params come first, in map iteration order, and date params follow. For
                // example, one category pick plus a two-entry date range gives a three-element
                // array. The result is sent with RESULT_OK when a callback is set, and the
                // fragment is hidden afterwards in either case.
                List<FieldFilterParameter> updateParams = new ArrayList<>();
                for (FieldFilterParameter param : selectedParams.values()) {
                    updateParams.add(param);
                }
                FieldFilterParameter[] params = updateParams.toArray(new FieldFilterParameter[updateParams.size()]);
                ScreenResult result = new ScreenResult(params);
                FieldFilterParameter[] oldParams = result.getParams();
                if (dateParams != null && dateParams.size() > 0) {
                    ArrayList<FieldFilterParameter> fieldFilterParameters = new ArrayList<FieldFilterParameter>(Arrays.asList(oldParams));
                    fieldFilterParameters.addAll(dateParams);
                    FieldFilterParameter[] newFieldFilterParameters = fieldFilterParameters.toArray(new FieldFilterParameter[fieldFilterParameters.size()]);
                    result = new ScreenResult(newFieldFilterParameters);
                }
                result.setStatus(ScreenResult.RESULT_OK);
                if (callbacks != null)
                    callbacks.callback(result);
                fragmentAction.hide(false);
                break;
        }
    }

    /**
     * Handles a subcategory tap. The category option's first filter value is set to the
     * subcategory code, or to the category's own code when the tapped child carries the "all"
     * label. The option is then stored as the group's pick. Nothing is recorded while
     * selectedParams is empty.
     */
    @Override
    public void onClickPosition(final int groupPosition, final int childPosition, final int childChildPosition) {
        String name = groups.get(groupPosition).getFieldFilterParameters().get(childPosition).getChildNames()
                .get(childChildPosition).getName();
        String value = groups.get(groupPosition).getFieldFilterParameters().get(childPosition).getCode();
        String value1 = groups.get(groupPosition).getFieldFilterParameters().get(childPosition).getChildNames()
                .get(childChildPosition).getCode();
        String value2 = groups.get(groupPosition).getFieldFilterParameters().get(childPosition).getChildNames()
                .get(childChildPosition).getCode();
        if (selectedParams == null || selectedParams.size() <= 0) {
            return;
        } else {
            // This edits the option object itself. The same instance sits in the group's list and
            // in selectedParams, so both carry the new value.
            FieldFilterParameter fieldFilterParameter = groups.get(groupPosition).getFieldFilterParameters().get(childPosition);
            FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();
            if (!getResources().getString(R.string.all).equals(name)) {
                fieldFilters[0].setValue(value2);
            } else {
                fieldFilters[0].setValue(value);
            }
            fieldFilterParameter.setFieldFilters(fieldFilters);
            selectedParams.put(groups.get(groupPosition).getGroupName(), fieldFilterParameter);
        }
    }

    /**
     * Stores the tapped option as the group's pick and shows its display name as the group label.
     * The comparison with the "all" string is made against the group name, not the option.
     */
    @Override
    public void onGroupChildClickPosition(int groupPosition, int childPosition) {
        ParentEntity parentEntity = groups.get(groupPosition);
        String displayName = groups.get(groupPosition).getFieldFilterParameters().get(childPosition).getDisplayName();
        if (!getResources().getString(R.string.all).equals(parentEntity.getGroupName())) {
            FieldFilterParameter picked = parentEntity.getFieldFilterParameters().get(childPosition);
            if (CollectionUtils.isNotEmpty(picked.getChildNames())) {
                // A group-level category pick filters on the category's own code, as the "all"
                // subcategory does.
                picked.getFieldFilters()[0].setValue(picked.getCode());
            }
            selectedParams.put(parentEntity.getGroupName(), picked);
        } else {
            selectedParams.clear();
        }
        adapter.getGroup(groupPosition).setValue(displayName);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < groups.size(); i++) {
            expandableListView.collapseGroup(i);
        }
    }

    /**
     * 取消：原样返回传入的参数，状态为1
     */
    public void cancel() {
        // With no callback set, nothing is sent. The fragment is not hidden here either way.
        if (callbacks != null) {
            ScreenResult result = new ScreenResult(mParams);
            result.setStatus(ScreenResult.RESULT_CANCEL);
            callbacks.callback(result);
        }
    }

    public void setCallback(ScreenCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    /**
     * Call this before onCreateView for preselection to show, because initData reads mParams only
     * once.
     */
    public void setParams(FieldFilterParameter[] params) {
        this.mParams = params;
    }

    /**
     * Moves the view below the status bar and aligns it to the right, for relative, linear and
     * frame layout parameters only. The view's layout parameters must be MarginLayoutParams, or
     * the cast throws a ClassCastException.
     */
    public void setSize(View v) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        }
        v.setLayoutParams(params);
    }

    /**
     * Receives RESULT_OK with the merged picks from finish, or RESULT_CANCEL with the original
     * params from cancel.
     */
    public interface ScreenCallbacks {
        public void callback(ScreenResult result);
    }

}
