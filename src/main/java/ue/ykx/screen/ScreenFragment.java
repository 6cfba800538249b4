/*
 * Builds and runs a filter screen whose groups come from the field filter names reported by a task
 * class the host supplies, and hands the chosen filters back to the host. Before the view is
 * created the host sets the task class, type, current parameters and callback, because view
 * creation reads all of them. Those parameters prefill each group's shown value and seed a map of
 * selections that goes to the adapter. Group clicks then either lazily load and cache option
 * lists, open salesman or customer pickers, or open a month dialog, and each choice is stored in
 * the adapter's parameter map. Finish sends that map's values to the callback; cancel sends the
 * untouched incoming parameters.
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.ScreenAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.ScreenModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * Fragment hosted by BaseActivity that owns the filter list, its click handling and the result
 * delivery; it is also its own click listener for the back key, the finish button and the clear
 * footer.
 */
public class ScreenFragment extends BaseActivity.BaseFragment implements
        View.OnClickListener {

    /**
     * Host hook used to hide this fragment: hide(true) on the back key and hide(false) after
     * finishing.
     */
    private FragmentAction fragmentAction;
    private ExpandableListView expandableListView;
    /**
     * Holds the models, option lists and the current parameter map; every selection made on this
     * screen goes through it.
     */
    private ScreenAdapter adapter;
    /**
     * Selections prefilled from the incoming parameters, keyed by filter name, or by name plus
     * "begin_date" or "end_date" for date filters; filled in initData and handed to the adapter's
     * constructor.
     */
    private Map<String, FieldFilterParameter> selectorMap;
    /**
     * Instantiated by reflection on each load: an instance with a null name lists the filter
     * names, and a named instance loads one group's options.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
    /**
     * One model per shown group, in the order the task reports names, minus any skipped in
     * initData.
     */
    private List<ScreenModel> models;
    private ScreenCallback callback;
    /**
     * Selects the per-screen branches compared against below; it stays 0 unless setType runs
     * before onCreateView.
     */
    private int type;
    /**
     * Parameters applied before this screen opened; used for prefilling and returned as they are
     * on cancel.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Salesman id passed to the customer picker; set when a salesman is chosen, cleared when the
     * all entry is chosen, and can be preset with setMSalesmanId.
     */
    private String salesmanId;
    private SelectSalesmanManager salesmanManager;
    private SelectCustomerManager customerManager;

    @Override
    public void setFragmentAction(FragmentAction fragmentAction) {
        this.fragmentAction = fragmentAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Not attached to the container here; the returned view is attached by the fragment
        // machinery.
        final View contentView = inflater.inflate(R.layout.fragment_screen,
                container, false);
        // The third argument is true only for types 89 and 130, so type must be set before this
        // runs.
        customerManager = new SelectCustomerManager(getActivity(), false, type == 89 ||
                type == 130, false);
        salesmanManager = new SelectSalesmanManager(getActivity(), true, false);
        // initData must run before initView because the adapter is built from models and
        // selectorMap.
        initData();
        initView(contentView);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            fragmentAction.hide(true);
            break;
        case R.id.tv_finish:
            // Values are copied from the adapter at the moment of the tap, so the result holds
            // just the groups with a selection stored in its parameter map.
            List<FieldFilterParameter> parameters = new ArrayList<>();
            for (FieldFilterParameter filterParameter : adapter
                    .getParameterValues()) {
                parameters.add(filterParameter);
            }
            FieldFilterParameter[] params = parameters
                    .toArray(new FieldFilterParameter[parameters.size()]);
            // The callback runs before the fragment is hidden, so the host sees the result first.
            ScreenResult result = new ScreenResult(params);
            result.setStatus(ScreenResult.RESULT_OK);
            if (callback != null) {
                callback.callback(result);
            }
            fragmentAction.hide(false);
            break;
        case R.id.tv_clear:
            String all = getResources().getString(R.string.all);
            // The parameter map is emptied before the models are reset, so finishing straight
            // after a clear returns only the current month parameter for type 23 and no
            // parameters for other types.
            adapter.clearParameterMap();
            // Every model is reset: month_date returns to the current month and stays selected,
            // every other group shows the all string and is deselected.
            for (ScreenModel model : models) {
                if (model.isMonth()) {
                    if (model.getName().equals("month_date")) {
                        // The first second of this month is used so the yyyyMM text and the
                        // begin-date parameter share one timestamp.
                        long monthTime = DateUtils.getFirstSecondOfThisMonth().getTime();
                        model.setValue(DateFormatUtils.format(monthTime,
                                DateFormatUtils.yyyyMM));
                        model.setSelect(true);
                        // Only type 23 re-adds a parameter, under the same name plus "begin_date"
                        // key the month dialog uses, so a later month pick replaces it rather than
                        // adding a second entry.
                        if (type == 23) {
                            FieldFilterParameter[] monthParameters = DateUtils
                                    .backMonthTime(monthTime);
                            adapter.putParameter(monthParameters[0].getName()
                                    + "begin_date", monthParameters[0]);
                        }
                    } else {
                        model.setValue(all);
                        model.setSelect(false);
                    }
                } else {
                    model.setValue(all);
                    model.setSelect(false);
                }
            }
            // The models are passed back in so the adapter redraws from the reset values, and all
            // groups are then collapsed.
            adapter.notifyDataSetChanged(models);
            adapter.collapseGroupAll();
            break;
        default:
            break;
        }
    }

    /**
     * Group taps on non-date groups either open a picker or load the group's options, and month
     * groups on type 23 also open a month dialog; returning false leaves the list's own expand and
     * collapse in place.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                final int groupPosition, long id) {
            final ScreenModel model = adapter.getGroup(groupPosition);
            if (!model.isDate()) {
                // On types 89 and 130 the salesman and customer_name groups open picker dialogs
                // instead of listing options.
                if (type == 89
                        || type == 130) {
                    if (model != null
                            && model.getName().equals("salesman")) {
                        salesmanManager
                                .show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                                    @Override
                                    public boolean callback(EnterpriseUserVo vo) {
                                        if (vo != null) {
                                            // Choosing the entry named by the all string removes
                                            // the salesman parameter and clears salesmanId, so
                                            // later customer picks are no longer narrowed by a
                                            // salesman.
                                            if (getResources().getString(
                                                    R.string.all).equals(
                                                    vo.getName())) {
                                                FieldFilterParameter parameter = new FieldFilterParameter();
                                                parameter.setDisplayName(getResources().getString(R.string.all));
                                                parameter.setName("salesman");
                                                adapter.getGroup(groupPosition)
                                                        .setValue(parameter.getDisplayName());
                                                adapter.removeParameter(parameter);
                                                adapter.getGroup(groupPosition).setSelect(false);
                                                salesmanId = null;
                                            } else {
                                                // A chosen salesman becomes one eq filter on field
                                                // salesmanId holding the person's id, stored under
                                                // the name salesman so a later pick replaces it.
                                                FieldFilterParameter parameter = new FieldFilterParameter();
                                                parameter.setDisplayName(vo.getName());
                                                parameter.setName("salesman");
                                                FieldFilter filters = new FieldFilter();
                                                filters.setValue(vo.getId());
                                                filters.setField("salesmanId");
                                                filters.setOperator(FieldFilter.Operator.eq);
                                                filters.setIsSubquery(false);
                                                parameter.setFieldFilters(new FieldFilter[]{filters});
                                                adapter.getGroup(groupPosition)
                                                        .setValue(parameter.getDisplayName());
                                                adapter.putParameter(parameter);
                                                adapter.getGroup(groupPosition).setSelect(true);
                                                // Kept so the customer picker opened afterwards
                                                // receives this salesman.
                                                salesmanId = vo.getId();
                                            }
                                            adapter.notifyDataSetChanged();
                                        }

                                        return true;
                                    }
                                });

                    } else if (model != null
                            && model.getName().equals(
                                    "customer_name")) {
                        // The current salesmanId and type are passed so the customer picker can
                        // use them.
                        customerManager.show(
                                new SelectCustomerFragment.SelectCustomerCallback() {
                                    @Override
                                    public boolean callback(Customer customer) {
                                        // Same pattern as the salesman branch: the all entry
                                        // removes the customer_name parameter, any other customer
                                        // becomes one eq filter on its id.
                                        if (customer != null) {
                                            if (getResources().getString(
                                                    R.string.all).equals(
                                                    customer.getName())) {
                                                FieldFilterParameter parameter = new FieldFilterParameter();
                                                parameter.setDisplayName(getResources().getString(R.string.all));
                                                parameter.setName("customer_name");
                                                adapter.getGroup(groupPosition)
                                                        .setValue(parameter.getDisplayName());
                                                adapter.removeParameter(parameter);
                                                adapter.getGroup(groupPosition).setSelect(false);
                                            } else {
                                                FieldFilterParameter parameter = new FieldFilterParameter();
                                                parameter.setDisplayName(customer.getName());
                                                parameter.setName("customer_name");
                                                FieldFilter filters = new FieldFilter();
                                                filters.setValue(customer.getId());
                                                // Type 130 filters on field customer, other types on
                                                // customerId.
                                                if (type == 130)
                                                    filters.setField("customer");
                                                else
                                                    filters.setField("customerId");
                                                filters.setOperator(FieldFilter.Operator.eq);
                                                filters.setIsSubquery(false);
                                                parameter.setFieldFilters(new FieldFilter[]{filters});
                                                adapter.getGroup(groupPosition)
                                                        .setValue(parameter.getDisplayName());
                                                adapter.putParameter(parameter);
                                                adapter.getGroup(groupPosition).setSelect(true);
                                            }

                                            adapter.notifyDataSetChanged();
                                        }
                                        return true;
                                    }
                                }, salesmanId, type);
                    } else if (type == 130) {
                        if (CollectionUtils.isEmpty(model
                                .getFieldFilterParameters())) {
                            loadGroupParameters(model.getName(), groupPosition);
                        }
                    }
                } else if (CollectionUtils.isEmpty(model
                        .getFieldFilterParameters())) {
                    loadGroupParameters(model.getName(), groupPosition);
                }
            }

            // The dialog opens at the year and month of the stored parameter time; Calendar.MONTH
            // is zero based, as the month value it passes is.
            if (model.isMonth() && type == 23) {
                long time = adapter.getParameterTime(model.getName());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                DialogUtils.showSelectMonth(getActivity(),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        new DialogUtils.SelectMonthCallback() {
                            @Override
                            public void callback(long time) {
                                // A time of 0 means nothing was chosen, so the parameter and the
                                // shown value are left alone; the groups collapse either way.
                                if (time != 0) {
                                    // Only the first parameter built for the month is stored,
                                    // under its name plus "begin_date", replacing the previous
                                    // month entry.
                                    FieldFilterParameter[] parameters = DateUtils
                                            .backMonthTime(time);
                                    adapter.putParameter(parameters[0]
                                            .getName() + "begin_date",
                                            parameters[0]);
                                    model.setValue(DateFormatUtils.format(time,DateFormatUtils.yyyyMM));
                                    adapter.notifyDataSetChanged();
                                }
                                adapter.collapseGroupAll();
                            }
                        });
            }
            // Not consuming the tap lets the list expand or collapse the group as usual.
            return false;
        }
    };

    /**
     * Applies a tapped option to its group: the all entry, which loadGroupParameters puts first in
     * each list, removes the group's parameter and any other option stores it.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            ScreenModel screenModel = adapter.getGroup(groupPosition);

            // Date groups keep their selection elsewhere, so child taps on them change nothing.
            if (!screenModel.isDate()) {
                FieldFilterParameter parameter = adapter.getChild(groupPosition,
                        childPosition);
                adapter.getGroup(groupPosition)
                       .setValue(parameter.getDisplayName());
                adapter.notifyDataSetChanged();
                // The match is on the shown text, so an option whose display name equals the all
                // string also clears the filter.
                if (!getResources().getString(R.string.all).equals(
                        parameter.getDisplayName())) { // 全部
                    adapter.putParameter(parameter);
                    adapter.getGroup(groupPosition).setSelect(true);
                } else {
                    adapter.removeParameter(parameter);
                    adapter.getGroup(groupPosition).setSelect(false);
                }
                // Collapsing after a pick keeps only one group's options open at a time.
                expandableListView.collapseGroup(groupPosition);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    /**
     * Sets the title and back key, moves the panel below the status bar and to the right, wires
     * finish, then builds the list.
     */
    private void initView(View view) {
        setTitle(view, R.string.screen);
        showBackKey(view, this);
        setSize(view);
        setViewClickListener(R.id.tv_finish, view, this);
        initList(view);
    }

    /**
     * Creates the adapter from the prepared models and selections and wires the clear footer and
     * both click listeners.
     */
    private void initList(View view) {
        expandableListView = (ExpandableListView) view
                .findViewById(R.id.elv_screen);
        adapter = new ScreenAdapter(getActivity(), type, models, selectorMap,
                expandableListView);
        View footerView = View.inflate(getActivity(),
                R.layout.footer_screen_clear, null);
        // addFooterView runs before setAdapter, which older Android releases require for footers
        // to show.
        expandableListView.addFooterView(footerView);
        footerView.findViewById(R.id.tv_clear).setOnClickListener(this);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(groupClickListener);
        expandableListView.setOnChildClickListener(childClickListener);

        // A single non-date group is expanded by the load callback once its options arrive; a
        // single date group has no options to load and expands at once.
        if (adapter.getGroupCount() == 1) { // 如果只有一个条件展开全部
            ScreenModel model = models.get(0);
            if (!model.isDate()) {
                loadGroupParameters(model.getName(), 0);
            } else {
                expandableListView.expandGroup(0);
            }
        }
    }

    /**
     * Builds one model per filter name and prefills values and selectorMap from mParams; it reads
     * type, mParams and the task class, so the setters must run first.
     */
    private void initData() {
        selectorMap = new HashMap<String, FieldFilterParameter>();
        models = new ArrayList<ScreenModel>();

        // getAsyncTask returns null when the task cannot be instantiated; names then stays null
        // and no groups are built.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        List<String> names = null;
        if (asyncTask != null) {
            names = asyncTask.getFieldFilterParameterNames();
        }

        List<FieldFilterParameter> paramList = null; // mParams
        if (mParams != null) {
            // Arrays.asList wraps mParams without copying, so the lookups below see the host's
            // array.
            paramList = Arrays.asList(mParams);
        }

        if (!CollectionUtils.isEmpty(names)) {
            String all = getString(R.string.all);
            for (int i = 0; i < names.size(); i++) {
                // Skipped names: salesman on type 89 when the login holds the salesmanApp
                // authorization, salesman on type 90, and status on types 142 and 143.
                if (
                        (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.salesmanApp) &&
                                type == 89
                                && StringUtils.isNotEmpty(names.get(i))
                                && names.get(i).equals("salesman"))
                                || (type == 90
                                && StringUtils.isNotEmpty(names.get(i))
                                && names.get(i).equals("salesman"))
                                || ((type == 142
                                || type == 143)
                                && StringUtils.isNotEmpty(names.get(i))
                                && names.get(i).equals("status"))

                        ) {// 这些情况下不显示该筛选条件
                    continue;
                }
                ScreenModel model = new ScreenModel();
                model.setName(names.get(i));
                if (LogUtils.IS_ENABLED) {
                    LogUtils.i("名字在这" + names.get(i));
                }
                // Names ending in "_date" look for a prefilled parameter whose display code is the
                // name plus "begin_date"; without one they fall through to the plain lookup below.
                if (isDate(names.get(i))) {
                    FieldFilterParameter parameter = isSelectorDate(paramList,
                            model.getName() + "begin_date");
                    if (parameter != null) {
                        FieldFilterParameter endParameter;
                        // On type 23 month_date shows one yyyyMM month taken from the begin value,
                        // and no end parameter is looked up or stored.
                        if ("month_date".equals(names.get(i))
                                && type == 23) {
                            // The first filter value must be epoch milliseconds as a decimal
                            // string; Long.parseLong throws on anything else.
                            String value = DateFormatUtils.format(Long
                                    .parseLong(parameter.getFieldFilters()[0]
                                            .getValue().toString()),
                                    DateFormatUtils.yyyyMM);
                            model.setSelect(true);
                            model.setIsMonth(true);
                            model.setValue(value);
                            model.setTitle(Utils.getString(getApplication(),
                                    names.get(i)));
                        } else if ("month_date".equals(names.get(i))) {
                            endParameter = isSelectorDate(paramList,
                                    model.getName() + "end_date");
                            String beginValue = DateFormatUtils.format(
                                    Long.parseLong(parameter.getFieldFilters()[0]
                                            .getValue().toString()),
                                    DateFormatUtils.yyyyMM);
                            String endValue = DateFormatUtils.format(
                                    Long.parseLong(endParameter
                                            .getFieldFilters()[0].getValue()
                                            .toString()),
                                    DateFormatUtils.yyyyMM);
                            // A display value on the begin parameter replaces the computed text.
                            if (parameter.getDisplayValue() != null) {
                                beginValue = parameter.getDisplayValue();
                            } else {
                                if (StringUtils.isNotEmpty(beginValue)
                                        && StringUtils.isNotEmpty(endValue)
                                        && !beginValue
                                                .equals(endValue)) {
                                    beginValue = beginValue
                                            + getActivity().getString(
                                                    R.string.to)
                                            + endValue;
                                }
                            }
                            model.setSelect(true);
                            model.setIsMonth(true);
                            model.setValue(beginValue);
                            model.setTitle(Utils.getString(getApplication(),
                                    names.get(i)));
                            selectorMap.put(model.getName() + "end_date",
                                    endParameter);
                        } else {
                            // Other date names use the default format and always show begin, the
                            // to string and end unless the begin parameter has a display value.
                            endParameter = isSelectorDate(paramList,
                                    model.getName() + "end_date");
                            String beginValue = DateFormatUtils.format(Long
                                    .parseLong(parameter.getFieldFilters()[0]
                                            .getValue().toString()));
                            String endValue = DateFormatUtils.format(Long
                                    .parseLong(endParameter.getFieldFilters()[0]
                                            .getValue().toString()));
                            String value;
                            if (parameter.getDisplayValue() != null) {
                                value = parameter.getDisplayValue();
                            } else {
                                value = beginValue
                                        + getActivity().getString(R.string.to)
                                        + endValue;
                            }
                            model.setSelect(true);
                            model.setValue(value);
                            model.setTitle(Utils.getString(getApplication(),
                                    names.get(i)));
                            selectorMap.put(model.getName() + "end_date",
                                    endParameter);
                        }
                        // Begin and end parameters are both kept in selectorMap under their
                        // suffixed keys, and continue skips the plain name lookup.
                        models.add(model);
                        selectorMap.put(model.getName() + "begin_date",
                                parameter);
                        continue;
                    }
                }
                // Non-date names, and date names without a begin parameter, match an incoming
                // parameter by name.
                FieldFilterParameter parameter = isSelector(paramList,
                        names.get(i));
                if (parameter == null) { // 不勾选
                    // An unselected month_date is still flagged as a month so the clear and month
                    // branches recognise it.
                    if ("month_date".equals(names.get(i))) {
                        model.setIsMonth(true);
                    }
                    model.setSelect(false);
                    model.setValue(all);
                } else {
                    // A parameter without a display name gets one from the string resource named
                    // by its display code.
                    if (StringUtils.isEmpty(parameter.getDisplayName())) {
                        parameter.setDisplayName(Utils.getString(
                                getActivity(), parameter.getDisplayCode()));
                    }
                    model.setSelect(true);
                    model.setValue(parameter.getDisplayName());
                    selectorMap.put(names.get(i), parameter);
                }
                // Names in the property list take their titles from the configured property names;
                // all others use the string resource named after the filter.
                if (isProperty(names.get(i))) {
                    model.setTitle(getProperty(names.get(i)));
                } else {
                    model.setTitle(Utils.getString(getApplication(),
                            names.get(i)));
                }
                models.add(model);
            }
        }
    }

    /**
     * True for names ending in "_date", such as month_date; StringUtils.endsWith returns false for
     * null and for "date" itself.
     */
    private boolean isDate(String name) {
        return StringUtils.endsWith(name, "_date");
    }

    /**
     * Loads one group's options with a named task, puts an all entry first, caches the list on the
     * model and expands the group; the loading indicator is dismissed on every outcome.
     */
    private void loadGroupParameters(final String name,
            final int groupPosition) {
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(name);
        asyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
                    @Override
                    public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<FieldFilterParameter> parameters;
                                // The result list is copied so inserting the all entry does not
                                // change the list held by the task result.
                                parameters = new ArrayList<FieldFilterParameter>(result.getFieldFilterParameters());
                                // The all entry carries the group name, the all string as display
                                // name and an empty filter array, which the child listener
                                // recognises by its text.
                                parameters.add(0,
                                        new FieldFilterParameter(name, null,
                                                getResources().getString(R.string.all), null, null,
                                                 new FieldFilter[] {}));
                                adapter.getGroup(groupPosition)
                                       .setFieldFilterParameters(parameters);
                                adapter.notifyDataSetChanged();
                                expandableListView.expandGroup(groupPosition);
                                break;
                            default:
                                // Any non-success status is passed to
                                // AsyncTaskUtils.handleMessage, and the group stays unexpanded and
                                // uncached so the next tap tries again.
                                AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            }
                        } else {
                            // A null result shows the loading_fail message as a long toast.
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                        }
                        dismissLoading();
                    }
                });
        // The task runs before showLoading is called; its callback is what dismisses the
        // indicator.
        asyncTask.execute();
        showLoading();
    }

    /**
     * Creates a task from asyncTaskClass, which needs a public no-argument constructor; if
     * newInstance throws, the trace is printed and null is returned.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String name) {
        LoadFieldFilterParameterListAsyncTask asyncTask = null;
        try {
            asyncTask = asyncTaskClass.newInstance();
            asyncTask.setContext(getActivity());
            asyncTask.setName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncTask;
    }

    /**
     * Maps property1, property2 and property3 to their configured display names; any other name
     * gives null.
     */
    public String getProperty(String name) {
        return "property1".equals(name) ? ConfigureHelper
                .getPdaGoodsPropertyOne() : "property2".equals(name) ?
                ConfigureHelper .getPdaGoodsPropertyTwo() :
                "property3".equals(name) ? ConfigureHelper.getPdaGoodsPropertyThree() : null;
    }

    /**
     * Arrays.binarySearch needs Common.PROPERTYS sorted in natural order; otherwise the answer is
     * undefined.
     */
    public boolean isProperty(String name) {
        return Arrays.binarySearch(Common.PROPERTYS, name) >= 0;
    }

    /**
     * Returns the first parameter whose display code, not name, equals newName; gives null when
     * the list is null, empty or has no match.
     */
    public FieldFilterParameter isSelectorDate(List<FieldFilterParameter> list,
            String newName) {
        FieldFilterParameter result = null;
        if (!CollectionUtils.isEmpty(list)) {
            for (FieldFilterParameter string : list) {
                result = string;
                if (StringUtils.equals(string.getDisplayCode(), newName)) {
                    return result;
                }
            }
            result = null;
        }
        return result;
    }

    /**
     * Returns the first parameter whose name equals newName, or null; each element's name must be
     * non-null since equals is called on it.
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> list,
            String newName) {
        FieldFilterParameter result = null;
        if (!CollectionUtils.isEmpty(list)) {
            for (FieldFilterParameter string : list) {
                result = string;
                if (string.getName().equals(newName)) {
                    return result;
                }
            }
            result = null;
        }
        return result;
    }

    /**
     * Reports cancellation with the parameters the screen opened with, so the host can keep its
     * previous filters; does nothing without a callback.
     */
    public void cancel() {
        if (callback != null) {
            ScreenResult result = new ScreenResult(mParams);
            result.setStatus(ScreenResult.RESULT_CANCEL);
            callback.callback(result);
        }
    }

    /**
     * The view's layout params must be MarginLayoutParams or the cast fails; the top margin clears
     * the status bar and the right alignment is set in whichever form the parent's params support.
     */
    public void setSize(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        params.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params)
                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        }
        view.setLayoutParams(params);
    }

    /**
     * Must be set before onCreateView, since initData instantiates this class straight away.
     */
    public void setAsyncClass(
            Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass) {
        this.asyncTaskClass = asyncTaskClass;
    }

    /**
     * Receives both the finish and the cancel results.
     */
    public void setCallback(ScreenCallback callback) {
        this.callback = callback;
    }

    /**
     * Read by onCreateView when building the customer manager and the groups, so it must be set
     * first.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Read in initData for prefilling and returned by cancel, so it must be set before the view is
     * created.
     */
    public void setParams(FieldFilterParameter[] params) {
        mParams = params;
    }

    /**
     * Presets the salesman the customer picker receives before any salesman is chosen here.
     */
    public void setMSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    /**
     * Implemented by the host to receive a ScreenResult whose status tells finish from cancel.
     */
    public interface ScreenCallback {
        void callback(ScreenResult result);
    }

}
