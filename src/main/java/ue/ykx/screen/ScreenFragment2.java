/*
 * Lets the user choose filter values for a set of fields, shown as one expandable group per field
 * with a clear footer and a finish button. initData builds the group models from the field names
 * reported by a task created from the class given to setAsyncClass, and marks fields that match
 * parameters given to setParams as selected, so both setters must run before the view is created.
 * Each group's options load the first time it is clicked, with an "all" entry put first. Picking
 * an option records or drops that field's parameter in the adapter. Finish sends the adapter's
 * parameters to the callback in a ScreenResult and hides through the FragmentAction.
 */
package ue.ykx.screen;

import android.app.Activity;
import android.content.Intent;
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
import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.ScreenAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.model.ScreenModel;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 筛选
 */
public class ScreenFragment2 extends BaseActivity.BaseFragment implements View.OnClickListener {

	/**
	 * Instantiated reflectively by getAsyncTask; initData already needs it, so it must be set
	 * before onCreateView.
	 */
	private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
	/**
	 * Field name to preselected parameter, filled in initData and handed to the adapter, which
	 * keeps the current choices from then on.
	 */
	private Map<String, FieldFilterParameter> parameterMap;
	/**
	 * One model per filter field in field-name order, shared with the adapter as its groups, so
	 * resetting these models changes what the list shows.
	 */
	private List<ScreenModel> screenModels;
	/**
	 * Caller-supplied parameters, used to preselect groups and returned unchanged by cancel.
	 */
	private FieldFilterParameter[] mParams;
	private FragmentAction fragmentAction;
	private ScreenCallback2 callback;
	private ExpandableListView expandableListView;
	private ScreenAdapter screenAdapter;

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
			// Only a group with no options loaded yet triggers a load, which expands it on
			// success; returning false leaves the normal expand and collapse to the list.
			ScreenModel model = screenAdapter.getGroup(groupPosition);
			if (CollectionUtils.isEmpty(model.getFieldFilterParameters())) {
				// 加载数据，加载完成后展开列表
				loadFieldFilterParameters(model.getName(), groupPosition);
			}
			return false;
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition, int childPosition,
				long id) {
			FieldFilterParameter parameter = screenAdapter.getChild(groupPosition, childPosition);
			// The group row shows the picked option's display name, including the "all" entry.
			screenAdapter.getGroup(groupPosition).setValue(parameter.getDisplayName());
			screenAdapter.notifyDataSetChanged();
			// The "all" entry is recognised by its localized display name; picking it drops the
			// field's parameter and clears the selected flag, so no filter is sent for that field.
			if (!getResources().getString(R.string.all).equals(parameter.getDisplayName())) {
				screenAdapter.putParameter(parameter);
				screenAdapter.getGroup(groupPosition).setSelect(true);
			} else {
				screenAdapter.removeParameter(parameter);
				screenAdapter.getGroup(groupPosition).setSelect(false);
			}
			// A concrete goods category choice keeps the group open and loads its sub categories
			// by the option's id; every other choice collapses the group.
			if (screenAdapter.getGroup(groupPosition).getName().equals("goods_category_name")
					&& !getResources().getString(R.string.all).equals(parameter.getDisplayName())) {
				loadGoodsCategories(groupPosition, parameter.getId());
			} else {
				expandableListView.collapseGroup(groupPosition);
				screenAdapter.notifyDataSetChanged();
			}
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_screen, container, false);
		// Must run before initViews, because the adapter is built from screenModels and
		// parameterMap.
		initData();
		initViews(rootView);
		return rootView;
	}

	/**
	 * Receives RESULT_OK with the chosen parameters from finish, or RESULT_CANCEL with the
	 * original parameters from cancel.
	 */
	public interface ScreenCallback2 {

		void callback(ScreenResult result);

	}

	private void initViews(View rootView) {
		setTitle(rootView, R.string.screen);
		showBackKey(rootView, this);
		setSize(rootView);
		setViewClickListener(R.id.tv_finish, rootView, this);
		setupExpandableList(rootView);
	}

	private void setupExpandableList(View rootView) {
		expandableListView = (ExpandableListView) rootView.findViewById(R.id.elv_screen);
		// The adapter works on the same model list and parameter map this fragment holds, not on
		// copies.
		screenAdapter = new ScreenAdapter(getActivity(), -1, screenModels, parameterMap, expandableListView);
		View footerView = View.inflate(getActivity(), R.layout.footer_screen_clear, null);
		// The footer is added before setAdapter, which older Android list views require.
		expandableListView.addFooterView(footerView);
		footerView.findViewById(R.id.tv_clear).setOnClickListener(this);
		expandableListView.setAdapter(screenAdapter);
		expandableListView.setOnGroupClickListener(groupClickListener);
		expandableListView.setOnChildClickListener(childClickListener);
		// With exactly one field the user would otherwise have to tap the only group, so non-date
		// options are loaded at once and a date group is just expanded.
		if (screenAdapter.getGroupCount() == 1) {
			ScreenModel screenModel = screenModels.get(0);
			if (!screenModel.isDate()) {
				loadFieldFilterParameters(screenModel.getName(), 0);
			} else {
				expandableListView.expandGroup(0);
			}
		}
	}

	/**
	 * On success with categories, a first "all" entry with a null code is added and the category
	 * names open the common selector under request code 200; an empty list collapses the group,
	 * and failed statuses go to AsyncTaskUtils.handleMessage.
	 */
	private void loadGoodsCategories(final int groupPosition, String goodsCategoryCode) {
		LoadGoodsCategoryListAsyncTask loadGoodsCategoryListAsyncTask = new LoadGoodsCategoryListAsyncTask(
				getActivity(), goodsCategoryCode);
		loadGoodsCategoryListAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {

					@Override
					public void action(LoadGoodsCategoryListAsyncTaskResult result) {
						switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<GoodsCategory> goodsCategories = result.getGoodsCategories();
							if (CollectionUtils.isNotEmpty(goodsCategories)) {
								GoodsCategory category = new GoodsCategory();
								category.setCode(null);
								category.setName("全部");
								// Inserts into the list held by the task result.
								goodsCategories.add(0, category);
								ArrayList<SelectorObject> selectors = new ArrayList<SelectorObject>();
								for (int i = 0; i < goodsCategories.size(); i++) {
									SelectorObject selector = new SelectorObject();
									selector.setName(goodsCategories.get(i).getName());
									selectors.add(selector);
								}
								startSelectorActivity(R.string.title_select_goods_category, "全部",
										selectors, 200);
							} else {
								expandableListView.collapseGroup(groupPosition);
								screenAdapter.notifyDataSetChanged();
							}
							break;
						default:
							AsyncTaskUtils.handleMessage(getActivity(), result, 6);
							break;
						}
					}
				});
		loadGoodsCategoryListAsyncTask.execute();
	}

	/**
	 * The selector reads the title resource id, the preset name and the selector list from the
	 * "title", "name" and "selector" extras.
	 */
	private void startSelectorActivity(int titleId, String name, ArrayList<SelectorObject> selectors, int requestCode) {
		Intent intent = new Intent(getActivity(), CommonSelectorActivity.class);
		intent.putExtra("title", titleId);
		intent.putExtra("name", name);
		intent.putExtra("selector", selectors);
		startActivityForResult(intent, requestCode);
	}

	private void initData() {

		parameterMap = new HashMap<String, FieldFilterParameter>();
		screenModels = new ArrayList<ScreenModel>();

		List<String> fieldFilterParameterNames;
		// A task created with a null name is used only to ask for the list of field names.
		LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
		if (asyncTask != null) {
			fieldFilterParameterNames = asyncTask.getFieldFilterParameterNames();
		} else {
			fieldFilterParameterNames = null;
		}
		List<FieldFilterParameter> list = null;
		if (mParams != null) {
			list = Arrays.asList(mParams);
		}

		// A null or empty name list leaves no groups, so the screen shows only the footer.
		if (!CollectionUtils.isEmpty(fieldFilterParameterNames)) {

			final String all = getString(R.string.all);
			for (int i = 0; i < fieldFilterParameterNames.size(); i++) {
				ScreenModel model = new ScreenModel();
				model.setName(fieldFilterParameterNames.get(i));
				if (LogUtils.IS_ENABLED)
					LogUtils.i("名字在这" + fieldFilterParameterNames.get(i));
				// A caller parameter with the same field name makes the group start as selected
				// with that parameter's display name.
				FieldFilterParameter parameter = isSelector(list, fieldFilterParameterNames.get(i));
				if (parameter == null) {
					model.setSelect(false);
					model.setValue(all);
				} else {
					// A missing display name is filled from the string resource named by the
					// display code before it is shown and stored.
					if (StringUtils.isEmpty(parameter.getDisplayName())) {
						parameter.setDisplayName(Utils.getString(getActivity(), parameter.getDisplayCode()));
					}
					model.setSelect(true);
					model.setValue(parameter.getDisplayName());
					parameterMap.put(fieldFilterParameterNames.get(i), parameter);
				}
				// Goods property fields take their titles from configured labels; all other fields
				// use the string resource named after the field.
				if (!isProperty(fieldFilterParameterNames.get(i))) {
					model.setTitle(Utils.getString(getApplication(), fieldFilterParameterNames.get(i)));
				} else {
					model.setTitle(getProperty(fieldFilterParameterNames.get(i)));
				}
				screenModels.add(model);
			}

		}
	}

	/**
	 * Maps property1 to property3 to their configured labels; any other name gives null.
	 */
	public String getProperty(String name) {
		if ("property1".equals(name)) {
			return ConfigureHelper.getPdaGoodsPropertyOne();
		} else if ("property2".equals(name)) {
			return ConfigureHelper.getPdaGoodsPropertyTwo();
		} else if ("property3".equals(name)) {
			return ConfigureHelper.getPdaGoodsPropertyThree();
		}
		return null;
	}

	public boolean isProperty(String name) {
		// Binary search finds a name only if Common.PROPERTYS is sorted in natural order; a
		// non-negative index means it was found.
		int index = Arrays.binarySearch(Common.PROPERTYS, name);
		return index >= 0;
	}

	/**
	 * Returns the first parameter whose name equals the field name, or null for a null or empty
	 * list; each parameter's name must be non-null.
	 */
	public FieldFilterParameter isSelector(List<FieldFilterParameter> list, String name) {
		FieldFilterParameter parameter = null;
		if (!CollectionUtils.isEmpty(list)) {
			Iterator<FieldFilterParameter> iterator = list.iterator();
			while (iterator.hasNext()) {
				parameter = iterator.next();
				if (parameter.getName().equals(name)) {
					return parameter;
				}
			}
			// Without this reset a scan with no match would return the last element checked.
			parameter = null;
		}
		return parameter;
	}

	/**
	 * 时间 类型筛选
	 */
	public FieldFilterParameter isSelectorDate(List<FieldFilterParameter> list, String name) {

		// Same scan as isSelector but matched on the display code, with null-safe comparison
		// through StringUtils.equals.
		FieldFilterParameter parameter = null;
		if (!CollectionUtils.isEmpty(list)) {
			Iterator<FieldFilterParameter> iterator = list.iterator();
			while (iterator.hasNext()) {
				parameter = iterator.next();
				if (StringUtils.equals(parameter.getDisplayCode(), name)) {
					return parameter;
				}
			}
			parameter = null;
		}
		return parameter;
	}

	private void loadFieldFilterParameters(final String fieldName, final int groupPosition) {

		final LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(fieldName);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {

			@Override
			public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						// The result's parameters are copied so that inserting the "all" entry
						// changes only this list.
						List<FieldFilterParameter> fieldFilterParameters = new ArrayList<FieldFilterParameter>(
								result.getFieldFilterParameters());
						// 添加全部选项
						String all = getResources().getString(R.string.all);
						// The "all" entry carries the field name, the localized "all" display name
						// and no filters, which the child click handler treats as clearing the
						// field.
						fieldFilterParameters.add(0, new FieldFilterParameter(fieldName, null, all, null, null,
								new FieldFilter[0]));
						// 赋值
						screenAdapter.getGroup(groupPosition).setFieldFilterParameters(fieldFilterParameters);
						screenAdapter.notifyDataSetChanged();
						expandableListView.expandGroup(groupPosition);
						break;
					default:
						AsyncTaskUtils.handleMessage(getActivity(), result, 6);
						break;
					}
				} else {
					ToastUtils
							.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
				}
				// Runs after every outcome, including a null result, to close the loading shown
				// when the task starts.
				dismissLoading();
			}

		});
		asyncTask.execute();
		showLoading();
	}

	/**
	 * Creates the task through the no-arg constructor of asyncTaskClass; any failure is printed
	 * and null is returned.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed selector results are ignored; an OK result shows the chosen name as
		// a toast.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		ToastUtils.showLong(ObjectUtils.toString(data.getStringExtra("name")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish: {
			// The adapter's current parameters are copied into an array for the result, one entry
			// per selected field.
			List<FieldFilterParameter> paramsList = new ArrayList<FieldFilterParameter>();
			for (FieldFilterParameter params : screenAdapter.getParameterValues()) {
				paramsList.add(params);
			}
			FieldFilterParameter[] params = paramsList.toArray(new FieldFilterParameter[paramsList.size()]);
			ScreenResult result = new ScreenResult(params);
			result.setStatus(ScreenResult.RESULT_OK);
			if (callback != null) {
				callback.callback(result);
			}
			// Finish hides with false, back hides with true.
			fragmentAction.hide(false);
		}
			break;
		case R.id.iv_back: {
			fragmentAction.hide(true);
		}
			break;
		case R.id.tv_clear:
			// Clear resets every group to "all", collapses them and empties the adapter's
			// parameters; the callback hears nothing until finish.
			String all = getResources().getString(R.string.all);
			for (ScreenModel model : screenModels) {
				model.setValue(all);
				model.setSelect(false);
			}
			screenAdapter.notifyDataSetChanged(screenModels);
			screenAdapter.collapseGroupAll();
			screenAdapter.clearParameterMap();
			break;
		}
	}

	/**
	 * Does nothing without a callback; otherwise reports RESULT_CANCEL with the parameters first
	 * passed to setParams.
	 */
	public void cancel() {
		if (callback != null) {
			ScreenResult result = new ScreenResult(mParams);
			result.setStatus(ScreenResult.RESULT_CANCEL);
			callback.callback(result);
		}
	}

	@Override
	public void setFragmentAction(FragmentAction action) {
		this.fragmentAction = action;
	}

	public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz) {
		this.asyncTaskClass = clazz;
	}

	public void setCallback(ScreenCallback2 callback) {
		this.callback = callback;
	}

	public void setParams(FieldFilterParameter[] params) {
		this.mParams = params;
	}

	/**
	 * Pushes the view below the status bar and pins it to the right for relative, linear or frame
	 * layouts; other layouts get only the margin, and layout params that are not margin params
	 * throw a ClassCastException.
	 */
	public void setSize(View view) {
		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		margin.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);

		if (margin instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) margin).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (margin instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) margin).gravity = Gravity.RIGHT;
		} else if (margin instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) margin).gravity = Gravity.RIGHT;
		}
		view.setLayoutParams(margin);
	}

}
