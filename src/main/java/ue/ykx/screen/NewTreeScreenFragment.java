/*
 * Shows filters as an expandable three-level tree in a ListView and returns the chosen filters
 * through ScreenCallbacks. Filter names come from an instance of the class given to setAsyncClass,
 * each name then loads its options, and the options of goods_category_name load goods categories
 * beneath them. Each request raises pendingLoads and each callback lowers it in finishLoad; at
 * zero the handler restores the setParams selection and fills the adapter. Clicks record one
 * choice per filter name, and the finish button writes those choices into the parameters it
 * returns.
 */
package ue.ykx.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.FragmentAction;
import ue.ykx.screen.adapter.NewTreeScreenFragmentListViewAdapter;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

//筛选器：树形
public class NewTreeScreenFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private View rootView;
    private ListView listView;
    private View footerView;
    private BaseActivity baseActivity;
    private NewTreeScreenFragmentListViewAdapter listViewAdapter;
    private Context mContext;
    private ScreenCallbacks screenCallbacks;
    /**
     * Selection passed in through setParams. It is matched against the loaded options on the first
     * load, and cancel returns it unchanged.
     */
    private FieldFilterParameter[] mParams;
    private List<NewScreenBean> screenBeans; //原始的筛选项数据
    private FragmentAction fragmentAction;
    private List<FieldFilterParameter> filterParameters;
    private Handler handler;
    private FieldFilterParameter defaultParameter = new FieldFilterParameter(); //默认FieldFilterParameter
    List<String> filterNames = new ArrayList<String>();
    /**
     * True until the clear button is used, so only the first load restores mParams and a reload
     * after clearing starts with nothing selected.
     */
    private boolean restoreSelection = true;
    /**
     * Class instantiated by reflection both for the request that lists filter names and for each
     * name's option request.
     */
    private Class<? extends  LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
    private Map<String,FieldFilterParameter> selectedParams; //确定后返回的参数
    /**
     * Value chosen per filter name, using the same keys as selectedParams; on finish it is written
     * into that filter's parameter.
     */
    private Map<String,Object> selectedValues;
    private ArrayList<FieldFilterParameter>  extraParams = new ArrayList<>();
    /**
     * Count of option and category requests started but not yet answered; finishLoad refreshes the
     * list when it drops to zero.
     */
    private int pendingLoads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run first because initListView, called from initEvent, uses the listView
        // it finds, and initData must run before initEvent because loading fills the maps and
        // lists it creates.
        rootView = inflater.inflate(R.layout.fragment_new_screen, container, false);
        baseActivity = (BaseActivity) getActivity();
        initView();
        initData();
        initEvent();
        return rootView;
    }

    private void initData(){
        this.mContext = this.getActivity();
        filterParameters = new ArrayList<>();
        screenBeans = new ArrayList<>();
        selectedParams = new HashMap<>();
        selectedValues = new HashMap<>();
        // Created here but only attached to the ListView in initListView.
        listViewAdapter = new NewTreeScreenFragmentListViewAdapter(mContext);
    }

    private void initEvent(){
        initListView();
        // The handler is assigned after the requests start, so finishLoad relies on every callback
        // arriving after initEvent has returned.
        loadScreenItems();
        // The list only gets its data here. Message 0 is sent once every pending option and goods
        // category request has finished.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                List<NewScreenBean> allItems = new ArrayList<NewScreenBean>();
                switch (msg.what) {
                    case 0:
                        // Restoring needs the whole tree, so it happens here rather than as each
                        // option list arrives.
                        if(restoreSelection && mParams != null){
                            // Gathers second-level options only, skipping each "All" entry because
                            // its original bean is null; goods categories are not matched when
                            // restoring.
                            for(NewScreenBean bean : screenBeans){//查询所有选择项
                                if(bean.getChildList()!=null){
                                    for(NewScreenBean mBean:bean.getChildList()){
                                        FieldFilterParameter fieldFilterParameter = (FieldFilterParameter)mBean.getOriginal_bean();
                                        if(fieldFilterParameter != null){
                                            allItems.add(mBean);
                                        }
                                    }
                                }
                            }
                            List<FieldFilterParameter> selectedList = Arrays.asList(mParams);
                            // A passed-in parameter matches an option by display name, and by
                            // display code only when its name is empty. For example, a parameter
                            // named "A" with code "01" matches the option named "A", even if that
                            // option's code differs.
                            for(FieldFilterParameter parameter : selectedList){
                                String displayName = parameter.getDisplayName();
                                String displayCode = parameter.getDisplayCode();
                                parameter.getId();
                                for(NewScreenBean bean : allItems){
                                    FieldFilterParameter fieldFilterParameter = (FieldFilterParameter)bean.getOriginal_bean();
                                    if(StringUtils.isNotEmpty(displayName)){
                                        if(StringUtils.equals(fieldFilterParameter.getDisplayName(),displayName)){
                                            bean.setIs_selected(true);
                                            bean.getFatherBean().setChildBean(bean);
                                            String  father_name = (String)bean.getFatherBean().getOriginal_bean();
                                            // The stored value comes from the option's own first
                                            // filter, while the stored parameter is the passed-in
                                            // one; finish later writes this value into it.
                                            selectedValues.put(father_name,((FieldFilterParameter)bean.getOriginal_bean()).getFieldFilters()[0].getValue());
                                            selectedParams.put(father_name,parameter);

                                        }
                                    }else{
                                        if(StringUtils.isNotEmpty(displayCode)){
                                            if(StringUtils.equals(fieldFilterParameter.getDisplayCode(),displayCode)){
                                                bean.setIs_selected(true);
                                                bean.getFatherBean().setChildBean(bean);
                                                String  father_name = (String)bean.getFatherBean().getOriginal_bean();
                                                selectedValues.put(father_name,((FieldFilterParameter)bean.getOriginal_bean()).getFieldFilters()[0].getValue());
                                                selectedParams.put(father_name,parameter);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Runs whether or not anything was restored, so the tree appears even with
                        // no previous selection.
                        listViewAdapter.setDataList(screenBeans);
                        listViewAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initListView(){
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The class code says which level was clicked: 0 for a filter name, 1 for an
                // option, 2 for a goods category.
                NewScreenBean bean = (NewScreenBean) listViewAdapter.getItem(position);
                switch (bean.getClassCode()){
                    // Collapsing closes any open option first, so its category rows are removed
                    // before the option rows are.
                    case 0: //筛选大项
                        if(bean.is_open()){
                            for (NewScreenBean ChildBean:bean.getChildList()){
                                if(ChildBean.is_open()){
                                    listViewAdapter.setCacheList(ChildBean.getChildList(),-1,8);
                                    ChildBean.setIs_open(false);
                                }
                            }
                              listViewAdapter.setCacheList(bean.getChildList(),-1,8);
                               bean.setIs_open(false);
                        }else{
                            // A filter whose options failed to load, or came back empty, has no
                            // child list and cannot expand.
                            if(bean.getChildList()!=null&&bean.getChildList().size()>0) {
                                listViewAdapter.setCacheList(bean.getChildList(),position,1);
                                bean.setIs_open(true);
                            }
                        }
                        break;

                    case 1://筛选小项
                        // The top-level bean's original bean is the filter name string, which is
                        // the key of both selection maps.
                        String father_name = (String)bean.getFatherBean().getOriginal_bean();
                        // Choosing "All" stores null for the filter, so finish leaves it out of
                        // the returned parameters.
                        if(StringUtils.equals(bean.getName(),getResources().getString(R.string.all))){
                            selectedValues.put(father_name,null);
                            selectedParams.put(father_name,null);
                        }else{
                            FieldFilterParameter fieldFilterParameter = (FieldFilterParameter)bean.getOriginal_bean();
                            // Clicking the option that is already chosen leaves the maps alone, so
                            // a goods category value chosen beneath it is kept.
                            if(father_name!=null && bean.getFatherBean().getChildBean() != bean){
                                selectedParams.put(father_name,fieldFilterParameter);
                                selectedValues.put(father_name,fieldFilterParameter.getFieldFilters()[0].getValue());
                            }
                        }
                        // Only goods_category_name options have children, so only they expand or
                        // collapse here.
                        if(bean.getChildList() != null && bean.getChildList().size() >0){
                            if(bean.is_open()){
                                listViewAdapter.setCacheList(bean.getChildList(),-1,8);
                                bean.setIs_open(false);
                            }else{
                                if(bean.getChildList()!=null&&bean.getChildList().size()>0) {
                                    listViewAdapter.setCacheList(bean.getChildList(),position,1);
                                    bean.setIs_open(true);
                                }
                            }
                        }
                        // Only one option per filter stays selected: the previous one is
                        // deselected, its categories are collapsed and the category chosen under
                        // it is cleared.
                        if(bean.getFatherBean().getChildBean() !=null && bean.getFatherBean().getChildBean() != bean){
                            NewScreenBean childBean = bean.getFatherBean().getChildBean();
                            childBean.setIs_selected(false);
                            if(childBean.is_open()){
                                listViewAdapter.setCacheList(childBean.getChildList(),-1,8);
                                childBean.setIs_open(false);
                            }
                            if(childBean.getChildBean() != null){
                                childBean.getChildBean().setIs_selected(false);
                                childBean.setChildBean(null);
                            }
                        }
                        if(bean.getFatherBean()!=null) {
                            bean.getFatherBean().setChildBean(bean);
                            bean.setIs_selected(true);
                        }
                        listViewAdapter.notifyDataSetChanged();
                        break;
                    case 2://商品大项
                        // The category's grandparent is the top-level bean, whose original bean is
                        // the filter name used as the map key.
                        String grandFatherName = (String)bean.getFatherBean().getFatherBean().getOriginal_bean();
                        if(StringUtils.isNotEmpty(grandFatherName)){
                            // The value is replaced only while an option of this filter is
                            // recorded. Its parameter then receives the category code instead of
                            // the option's own value at finish.
                            if(selectedParams.get(grandFatherName)!=null){
                              if(StringUtils.equals(bean.getName(),getResources().getString(R.string.all))){
                                  // The "All" category's father is the option bean, so this
                                  // restores the option's own first filter value.
                                  FieldFilterParameter fullFilterParameter = (FieldFilterParameter)bean.getFatherBean().getOriginal_bean();
                                  selectedValues.put(grandFatherName,fullFilterParameter.getFieldFilters()[0].getValue());
                              }else{
                                  GoodsCategory goodsCategory = (GoodsCategory)bean.getOriginal_bean();
                                  String value = goodsCategory.getCode();
                                  selectedValues.put(grandFatherName,value);
                              }
                            }
                            // Only one category per option stays selected; categories have no
                            // children, so nothing needs collapsing.
                            if(bean.getFatherBean().getChildBean() !=null && bean.getFatherBean().getChildBean() != bean){
                           		NewScreenBean childBean = bean.getFatherBean().getChildBean();
                           		childBean.setIs_selected(false);
                            }
                            if(bean.getFatherBean()!=null) {
                           		bean.getFatherBean().setChildBean(bean);
                           		bean.setIs_selected(true);
                            }
                      }
                     listViewAdapter.notifyDataSetChanged();
                     break;
                }

            }
        });
    }
    private void initView(){
        setTitle(rootView, R.string.screen);
        showBackKey(rootView, this);
        setSize(rootView);
        setViewClickListener(R.id.tv_finish, rootView, this);
        listView = (ListView) rootView.findViewById(R.id.lv_screen);
        // The clear footer is added before initListView sets the adapter, which older Android
        // versions require.
        footerView = View.inflate(getActivity(),R.layout.footer_screen_clear,null);
        footerView.findViewById(R.id.tv_clear).setOnClickListener(this);
        listView.addFooterView(footerView);
    }
    //加载筛选项（大项）
    private void loadScreenItems() {
        // Clearing lets the clear button rebuild the tree from fresh requests.
        if(screenBeans!=null&& screenBeans.size()>0){
            screenBeans.clear();
        }
        // A task with a null name is used only to ask for the list of filter names.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        List<String> filterParameterNames = null;
        if(asyncTask != null){
             filterParameterNames = asyncTask.getFieldFilterParameterNames();
        }
        // With no names nothing is requested, so the handler never fires and the adapter keeps its
        // current data.
        if(CollectionUtils.isEmpty(filterParameterNames)){
            return;
        }else{
            filterNames = filterParameterNames;
            for(int i =0;i<filterParameterNames.size();i++){
                NewScreenBean bean = null;
                // Seeding each name with null makes finish visit every filter and gives the clear
                // button back its keys.
                selectedParams.put(filterParameterNames.get(i),null);
                selectedValues.put(filterParameterNames.get(i),null);
                bean = new NewScreenBean();
                bean.setIs_selected(false);
                bean.setOriginal_bean(filterParameterNames.get(i));
                bean.setParent_name("第一级");
                // Top-level ids are "0" followed by the index, so three names get "00", "01" and
                // "02".
                bean.setParent_id("0"+i);
                bean.setClassCode(0);
                bean.setId("0"+i);
                bean.setName(Utils.getString(baseActivity,filterParameterNames.get(i)));
                screenBeans.add(bean);
                loadFilterParameters(filterParameterNames.get(i),i,bean);
            }
         }
        }


    /**
     * Loads the options of one filter and attaches them, with a leading "All" entry, as the child
     * list of parentBean; the position argument is not read.
     */
    private void loadFilterParameters(final String name, final int screenBeanPosition, final NewScreenBean parentBean) {
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(name);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<FieldFilterParameter> parameterList = result.getFieldFilterParameters();
                            if (parameterList != null && parameterList.size() > 0) {
                                List<NewScreenBean> newScreenBeanList = new ArrayList<NewScreenBean>();
                                // Option ids are "1" followed by the index among real options, so
                                // the first two get "10" and "11".
                                int a=0;
                                for (FieldFilterParameter parameter : parameterList) {
                                    NewScreenBean bean = new NewScreenBean();
                                    bean.setName(parameter.getDisplayName());
                                    bean.setId("1"+a);
                                    bean.setDisplay_code(parameter.getDisplayCode());
                                    bean.setParent_name(parentBean.getName());
                                    bean.setParent_id(parentBean.getId());
                                    bean.setClassCode(1);
                                    bean.setOriginal_bean(parameter);
                                    bean.setIs_selected(false);
                                    bean.setFatherBean(parentBean);
                                    newScreenBeanList.add(bean);
                                    a++;
                                }
                                 // The "All" entry has a null original bean, which the restore
                                 // step and the category loop use to skip it.
                                 NewScreenBean screenBean = new NewScreenBean();
                                screenBean.setName("全部");
                                screenBean.setId("-1");
                                screenBean.setParent_id(parentBean.getId());
                                screenBean.setParent_name(parentBean.getName());
                                screenBean.setFatherBean(parentBean);
                                screenBean.setClassCode(1);
                                screenBean.setOriginal_bean(null);
                                newScreenBeanList.add(0,screenBean);
                                parentBean.setChildList(newScreenBeanList);
                                String  fatherName = (String)parentBean.getOriginal_bean();
                                // Only this filter gets a third level; each real option requests
                                // the categories under its own id.
                                if(fatherName!=null&&fatherName.equals("goods_category_name")){
                                    for(int i=0;i<newScreenBeanList.size();i++){
                                        NewScreenBean bean = newScreenBeanList.get(i);
                                        FieldFilterParameter fieldFilterParameter = (FieldFilterParameter)bean.getOriginal_bean();
                                         if(fieldFilterParameter !=null){
                                             // Index 0 holds the "All" entry, so the last index
                                             // always holds a real option here. That option's
                                             // request is flagged.
                                             if(i == newScreenBeanList.size()-1){//最后一项的查询完成后刷新列表
                                                 loadGoodsCategories(fieldFilterParameter.getId(),bean,1);
                                             }else{
                                                 loadGoodsCategories(fieldFilterParameter.getId(),bean,0);
                                             }
                                         }

                                    }
                               }
                            }
                            break;
                        // An error result is ignored without a message; other non-success statuses
                        // are reported by AsyncTaskUtils, and a null result shows a loading-failed
                        // toast.
                        case AsyncTaskResult.ERROR:
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Called on every path, failure included, so a failed request cannot stop the list
                // from refreshing.
                finishLoad();
            }
        });
        // Raised before execute. Category requests started inside this callback raise the count
        // before this callback's finishLoad lowers it. Example: two filters give 2; the first
        // answers with three goods options, 2 + 3 - 1 = 4, so the refresh waits for all of them.
        pendingLoads++;
        asyncTask.execute();
    }

    private void finishLoad(){
        pendingLoads--;
        if(pendingLoads <= 0){
            // Clamped so a surplus decrement cannot leave the count negative.
            pendingLoads = 0;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds a task from asyncTaskClass with the current activity as context and param as the
     * filter name; null asks for the list of names.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String param){
        LoadFieldFilterParameterListAsyncTask asyncTask = null;
        try {
            // Needs an accessible no-argument constructor; if creation fails the trace is printed
            // and null is returned.
            asyncTask = this.asyncTaskClass.newInstance();
            asyncTask.setContext(getActivity());
            asyncTask.setName(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncTask;
    }
    //根据商品大类ID查询相关商品
    private void loadGoodsCategories(String parent_id, final NewScreenBean parentBean,final int flag) {
        // Loads the goods categories under one option and attaches them, with a leading "All"
        // entry, as that option's children; flag is not read.
        LoadGoodsCategoryListAsyncTask asyncTask = new LoadGoodsCategoryListAsyncTask(getActivity(),parent_id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<NewScreenBean> goodsScreenBeanList = new ArrayList<NewScreenBean>();
                        List<GoodsCategory> categoryList = result.getGoodsCategories();
                        if (categoryList != null && categoryList.size() > 0) {
                            for(int i=0;i<categoryList.size();i++){
                                GoodsCategory category = categoryList.get(i);
                                NewScreenBean bean = new NewScreenBean();
                                bean.setName(category.getName());
                                // Category ids are "2" followed by the index, so they repeat
                                // across options and are not unique in the tree.
                                bean.setId("2"+i);
                                bean.setParent_name(parentBean.getName());
                                bean.setParent_id(parentBean.getId());
                                bean.setFatherBean(parentBean);
                                bean.setClassCode(2);
                                bean.setOriginal_bean(category);
                                bean.setIs_selected(false);
                                goodsScreenBeanList.add(bean);
                            }
                            NewScreenBean screenBean = new NewScreenBean();
                            screenBean.setName("全部");
                            screenBean.setId("-1");
                            screenBean.setParent_id(parentBean.getId());
                            screenBean.setParent_name(parentBean.getName());
                            screenBean.setFatherBean(parentBean);
                            screenBean.setClassCode(2);
                            // The "All" category keeps the option bean as its original bean, which
                            // the click handler uses to restore the option's value.
                            screenBean.setOriginal_bean(parentBean);
                            goodsScreenBeanList.add(0,screenBean);
                        }
                        // An empty result gives the option an empty list without "All", so it
                        // cannot be expanded.
                        parentBean.setChildList(goodsScreenBeanList);
                        // The list refreshes once every pending request has finished.
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                        break;
                }
                finishLoad();
            }
        });
        pendingLoads++;
        asyncTask.execute();
    }
    /**
     * Receives the ScreenResult from finish and cancel; with no callback set, results are dropped.
     */
    public void setCallback(ScreenCallbacks screenCallbacks) {
        this.screenCallbacks = screenCallbacks;
    }

    /**
     * Must be called before the view is created, since loading starts in onCreateView.
     */
    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass){
        this.asyncTaskClass = asyncTaskClass;
    }

    /**
     * Must be set before the first load finishes to have its selection restored.
     */
    public void setParams(FieldFilterParameter[] params) {
        mParams = params;
    }

    /**
     * Returns the parameters given to setParams, not the current choices, with a cancel status.
     */
    public void cancel() {
        if (screenCallbacks != null) {
            ScreenResult result = new ScreenResult(mParams);
            result.setStatus(ScreenResult.RESULT_CANCEL);
            screenCallbacks.callback(result);
        }
    }

    /**
     * Shifts the view down by the status bar height and aligns it right for whichever parent
     * layout type its layout params belong to.
     */
    public void setSize(View view){
        ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)view.getLayoutParams();
        params.setMargins(0, ScreenInfo.STATUS_BAR_HEIGHT, 0, 0);
        if(params instanceof RelativeLayout.LayoutParams){
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }else if(params instanceof LinearLayout.LayoutParams){
            ((LinearLayout.LayoutParams) params).gravity=Gravity.RIGHT;
        }else if(params instanceof FrameLayout.LayoutParams){
            ((FrameLayout.LayoutParams) params).gravity=Gravity.RIGHT;
        }
        view.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Finish builds and returns the result, back only hides the fragment, and clear resets the
        // choices and reloads the tree.
        switch (v.getId()){
            case R.id.tv_finish:
                ScreenResult result = null;
                List<FieldFilterParameter> filterList = new ArrayList<>();
                if(selectedValues != null && selectedValues.size() > 0){
                    Set<String> keys = selectedValues.keySet();
                    // Writes each chosen value into the first field filter of that filter's
                    // parameter, which for restored choices is an element of the array given to
                    // setParams.
                    for(String key : keys){
                        FieldFilterParameter fieldFilterParameter = selectedParams.get(key);
                        if(fieldFilterParameter!=null){
                            fieldFilterParameter.getFieldFilters()[0].setValue(selectedValues.get(key));
                        }
                    }
                }
                // Filters set to null, meaning "All" or never chosen, are left out.
                Collection<FieldFilterParameter> parameters = selectedParams.values();
                for(FieldFilterParameter parameter : parameters){
                    if(parameter!=null){
                        filterList.add(parameter);
                    }
                }
                FieldFilterParameter[] fieldFilterParameters = null;
                // With nothing chosen, result stays null and no status is set.
                if (filterList != null && filterList.size() > 0) {
                    fieldFilterParameters = new FieldFilterParameter[filterList.size()];
                    fieldFilterParameters = filterList.toArray(fieldFilterParameters);
                    result = new ScreenResult(fieldFilterParameters);
                    // Reading the array back from ScreenResult makes the extra-parameter merge
                    // start from what the result holds.
                    fieldFilterParameters = result.getParams();
                    }
                if(extraParams !=null&&extraParams.size()>0){
                    List<FieldFilterParameter> extraList = new ArrayList<>(Arrays.asList(fieldFilterParameters));
                    extraList.addAll(extraParams);
                    fieldFilterParameters = new FieldFilterParameter[extraList.size()];
                    fieldFilterParameters = extraList.toArray(fieldFilterParameters);
                    result = new ScreenResult(fieldFilterParameters);
                }
                if(result != null){
                    result.setStatus(ScreenResult.RESULT_OK);
                }
                    // The callback may receive null when nothing was chosen.
                    if (screenCallbacks != null) {
                        screenCallbacks.callback(result);
                    }
                fragmentAction.hide(false);
                break;
            case R.id.iv_back:
                fragmentAction.hide(true);
                break;
            case R.id.tv_clear:
                // Both maps are emptied before loadScreenItems seeds them again with null for
                // every filter name.
                selectedParams.clear();
                selectedValues.clear();
                restoreSelection = false;
                loadScreenItems();
                listViewAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void setFragmentAction(FragmentAction action) {
        // Required before the finish or back button is used, since both call it.
        fragmentAction = action;
    }

    /**
     * 筛选器回调
     */
    public interface ScreenCallbacks {
        /**
         * Receives either the chosen filters with an OK status, the original ones with a cancel
         * status, or null.
         */
        void callback(ScreenResult result);
    }


}
