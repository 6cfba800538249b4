/*
 * Loads the options for a filter screen as a tree of NewScreenBean objects and later turns the
 * user's choices back into query parameters. getInitialData asks an instance of the configured
 * task class for property names and creates one level-0 bean for each. Date properties get a
 * single date-range child right away. Other properties start tasks that fill level-1 options, plus
 * level-2 goods categories for the category property, and preselect entries matching the
 * parameters from setParames. A handler message (1001) delivers the collected beans through the
 * Callback. setAsyncTaskClass, and optionally setParames, must be called before getInitialData.
 */
package ue.ykx.screen.processor;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import ue.core.common.util.DateFormatUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 获取筛选数据的相关逻辑处理类
 *
 */
public class NewTreeScreenFragmentGetDataProcessor {

    //结果code
    private int resultMessage = 1001;

    private BaseActivity activity;

    /**
     * Earlier selections. getInitialData reads them to preset dates and mark matching options as
     * selected.
     */
    private FieldFilterParameter[] mParams;

    private Callback callback;

    //异步任务类
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;

    //最后返回的数据
    private List<NewScreenBean> rootBeans;
    /**
     * Filled by the handler from rootBeans without duplicates, then passed to setResultParams.
     */
    private List<NewScreenBean> resultBeans;

    /**
     * Receives the completion message, so Callback methods run on the thread that created this
     * handler.
     */
    private Handler mHandler;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this needs a thread with a
     * Looper, such as the main thread.
     */
    public NewTreeScreenFragmentGetDataProcessor(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        initHandler();
    }

    //顶级分类加载影响下一级分类的查询
    private void loadGoodsCategories(int parentIndex, final int index, String parentId, final NewScreenBean parentBean, final int collectionSize){
        // Fills a level-1 category option with the next level of goods categories. The index and
        // collectionSize values are that option's position and its list size, used to signal
        // completion.
        LoadGoodsCategoryListAsyncTask asyncTask = new LoadGoodsCategoryListAsyncTask(activity, parentId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                switch (result.getStatus()){
                    case AsyncTaskResult.SUCCESS:
                        List<GoodsCategory> results = result.getGoodsCategories();
                        if (CollectionUtils.isNotEmpty(results)) {
                            // The viewType is set to 0 when sub-categories exist. With none, it
                            // stays 1 like other leaf options.
                            parentBean.setViewType(0);

                            GoodsCategory goodsCategory = new GoodsCategory();
                            goodsCategory.setCode(null);
                            goodsCategory.setName(Utils.getString(activity, R.string.all));
                            // An "all" entry with a null code is prepended, so every category
                            // sublist starts with it.
                            results.add(0, goodsCategory);

                            List<NewScreenBean> newScreenBeans = new ArrayList<>();
                            for (GoodsCategory goods_category : results){
                                NewScreenBean newScreenBean = new NewScreenBean();
                                newScreenBean.setName(goods_category.getName());
                                newScreenBean.setIs_open(false);
                                newScreenBean.setIs_selected(false);
                                newScreenBean.setViewType(1);
                                newScreenBean.setOriginal_bean(goods_category );
                                newScreenBean.setFatherBean(parentBean);
                                final NewScreenBean  fatherBean = parentBean.getFatherBean();
                                // The grandparent is the level-0 property bean. Its earlier filter
                                // value has "%" wildcards stripped before comparison. Example:
                                // "%A01%" becomes "A01" and selects the category whose code is
                                // "A01".
                                if (fatherBean.getFieldFilterParameter() != null && StringUtils.equals(
                                        ((String)fatherBean.getFieldFilterParameter().getFieldFilters()[0].getValue()).replaceAll("%", ""), goods_category.getCode())) {
                                    newScreenBean.setIs_selected(true);
                                    parentBean.setChildBean(newScreenBean);
                                }
                                // The parent is level 1, so these beans are level 2.
                                newScreenBean.setClassCode(parentBean.getClassCode() + 1);
                                newScreenBeans.add(newScreenBean);
                            }
                            FieldFilterParameter originalBean = (FieldFilterParameter) parentBean.getOriginal_bean();
                            // The prepended "all" entry is included in the categories stored on
                            // the option's parameter.
                            originalBean.setChildNames(results);
                            parentBean.setOriginal_bean(originalBean);
                            parentBean.setChildList(newScreenBeans);
                        } else {
                            parentBean.setViewType(1);
                        }
                        // Only the callback for the last option in the list sends the completion
                        // message.
                        if (index == collectionSize - 1){
                            mHandler.sendEmptyMessage(resultMessage);
                        }

                        break;
                    default:
                        // On failure, no completion message comes from this task.
                        AsyncTaskUtils.handleMessage(activity, result, 6);
                        break;
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 构建子list并设置给父类
     *
     * @param params  参数
     * @param results 结果
     */
    private void buildChildBeans(List<FieldFilterParameter> params, List<NewScreenBean> results,
                                 NewScreenBean parentBean) {
        // Any earlier selection for this property, used below to preselect the matching option.
        FieldFilterParameter parameter = parentBean.getFieldFilterParameter();
        parentBean.getFatherBean();
        for (FieldFilterParameter p : params) {
            NewScreenBean bean = new NewScreenBean();
            bean.setIs_selected(false);
            bean.setIs_open(false);

            bean.setFatherBean(parentBean);
            bean.setOriginal_bean(p);
            bean.setViewType(1);
            bean.setClassCode(parentBean.getClassCode()+1);

            // With no display name, the display code is used as a string resource name.
            if (p.getDisplayName() == null) {
                bean.setName(Utils.getString(activity, p.getDisplayCode()));
            } else {
                bean.setName(p.getDisplayName());
            }
            bean.setDisplay_code(p.getDisplayCode());

            if (parameter != null && StringUtils.isNotEmpty(p.getName()) &&
                    StringUtils.isNotEmpty(parameter.getName()) && StringUtils.equals(p.getName(), parameter.getName())) {
                // For goods categories, the match is by parameter code.
                if (StringUtils.equals(parameter.getName(), "goods_category_name") && StringUtils.equals(p.getName(), "goods_category_name")) {
                    if (parameter.getCode().equals(p.getCode())) {
                        bean.setIs_selected(true);
                        parentBean.setChildBean(bean);
                    }
                } else if (parameter.getFieldFilters() != null && parameter.getFieldFilters().length > 0 &&
                        p.getFieldFilters() != null && p.getFieldFilters().length > 0) {
                    // For other properties, the match is by the value of the first field filter.
                    // The "all" entry has an empty filter array, so it never matches here.
                    if (parameter.getFieldFilters()[0].getValue().equals(p.getFieldFilters()[0].getValue())) {
                        bean.setIs_selected(true);
                        //将选中存放于父级属性中
                        parentBean.setChildBean(bean);
                    }
                }
            }
            results.add(bean);
        }
        //将子list设置到父对象中
        parentBean.setChildList(results);
        // Non-date beans join rootBeans in the order their tasks finish, after the date beans that
        // were added synchronously.
        rootBeans.add(parentBean);
    }

    /**
     * 加载属性的可选参数列表
     */
    private void loadFieldFilterParameters(final NewScreenBean parentBean, final int index, final int size) {

        // Each property gets its own fresh task instance.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(parentBean.getDisplay_code());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            //原参数可能变动，修改
                            List<FieldFilterParameter> params = new ArrayList<>(result.getFieldFilterParameters());
                            //还得事先创建“全部”的子项
                            FieldFilterParameter childParam = new FieldFilterParameter(parentBean.getDisplay_code(), null, activity.getString(R.string.all), null, null, new FieldFilter[0]);//创建不存在字段的属性，防止混进bug
                            // Inserting at index 0 puts "all" first in the options. The result
                            // list is copied first so it stays unchanged.
                            params.add(0, childParam);
                            List<NewScreenBean> childList = new ArrayList<>();
                            buildChildBeans(params, childList, parentBean);

                            //如果是商品分类属性，则加载一（下）级商品分类
                            if (StringUtils.isNotEmpty(parentBean.getDisplay_code()) && parentBean.getDisplay_code().equals("goods_category_name")) {
                                // Only the goods-category property gets a second level.
                                loadCategoryChildren(parentBean.getChildList(), index);
                            }

                            // Here size is the last non-date index + 1, so the callback of that
                            // last property sends the message.
                            if (index == size - 1) {
                                mHandler.sendEmptyMessage(resultMessage);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(activity, result, 6);
                            break;
                    }
                } else {
                    // A null result shows a toast and sends no completion message.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * A task starts only for options whose parameter name is goods_category_name and whose id is
     * non-empty.
     */
    private void loadCategoryChildren(List<NewScreenBean> list, int parentIndex) {
        for (int i = 0; i < list.size(); i++) {
            FieldFilterParameter param = (FieldFilterParameter) list.get(i).getOriginal_bean();
            if (StringUtils.isNotEmpty(param.getName()) && param.getName().equals("goods_category_name") &&
                    StringUtils.isNotEmpty(param.getId())) {
                loadGoodsCategories(parentIndex, i, param.getId(), list.get(i), list.size());
            }
        }
    }

    /**
     * Date properties are recognised by the "_date" suffix on their display code.
     */
    private boolean isDate(String displayCode) {
        return StringUtils.endsWith(displayCode, "_date");
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Here 1001 is the value of resultMessage.
                switch (msg.what) {
                    case 1001:
                        //加载完数据，进行完整性处理
                        for (NewScreenBean screenBean : rootBeans){
                            // Several tasks can send the message, so this may run more than once.
                            // The contains check keeps resultBeans free of repeats.
                            if (!resultBeans.contains(screenBean)){
                                resultBeans.add(screenBean);
                            }
                        }
                        callback.setResultParams(resultBeans);
                        callback.returnScreenResult(rootBeans);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * The task is built by reflection, so the configured class needs an accessible no-argument
     * constructor. On any failure, including no class being set, the stack trace is printed and
     * null is returned.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String name) {
        LoadFieldFilterParameterListAsyncTask asyncTask = null;
        try {
            asyncTask = asyncTaskClass.newInstance();
            asyncTask.setContext(activity);
            asyncTask.setName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncTask;
    }

    /**
     * 获取最终的筛选结果
     */
    public ScreenResult getFinalScreenResult(List<NewScreenBean> oldList){
        // Builds one parameter list from the chosen child of each level-0 bean. Beans without a
        // choice, or whose choice is "all", add nothing.
        List<FieldFilterParameter> resultList = new ArrayList<>();
        for (NewScreenBean parent : oldList){
            //如果属性是“日期”类型，则将开始时间和结束时间放入
            if (StringUtils.endsWith(parent.getDisplay_code(), "_date")) {
                // Each date bound is added only when it was set.
                if (parent.getChildBean().getStartDateParameter() != null) {
                    resultList.add(parent.getChildBean().getStartDateParameter());
                }
                if (parent.getChildBean().getEndDateParameter() != null) {
                    resultList.add(parent.getChildBean().getEndDateParameter());
                }
            }else if (parent.getChildBean() != null && !parent.getChildBean().getName().equals(activity.getString(R.string.all)) && parent.getChildBean().getOriginal_bean() instanceof FieldFilterParameter){
                // The parameter stored on the chosen option is changed in place below, not copied.
                FieldFilterParameter fieldFilterParameter = (FieldFilterParameter) parent.getChildBean().getOriginal_bean();
                //处理商品分类及以下的分类信息
                NewScreenBean bean = parent.getChildBean();
                // A chosen level-2 category narrows the filter: its value becomes the category
                // code.
                if (bean.getChildBean() != null && bean.getChildBean().getOriginal_bean() instanceof GoodsCategory) {
                    GoodsCategory category = (GoodsCategory) parent.getChildBean().getChildBean().getOriginal_bean();
                    FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();
                    if (fieldFilters == null) {
                        // Without field filters, one equality filter on "category_name" is created
                        // to hold the value.
                        fieldFilters = new FieldFilter[]{FieldFilter.eq("category_name", null, "g")};
                    }
                    //商品分类没有
                    if (activity.getResources().getString(R.string.all).equals(category.getName())) {
                        // With "all" chosen at level 2, the filter takes the level-1 option's own
                        // code.
                        fieldFilters[0].setValue(fieldFilterParameter.getCode());
                    } else {
                        fieldFilters[0].setValue(category.getCode());
                    }
                    fieldFilterParameter.setFieldFilters(fieldFilters);
                }
                resultList.add(fieldFilterParameter);
            }
        }

        // An empty selection still yields an OK result with an empty array.
        FieldFilterParameter[] paramsArr = resultList.toArray(new FieldFilterParameter[resultList.size()]);
        //paramsArr 存放了用户选定的查询参数
        ScreenResult result = new ScreenResult(paramsArr);
        result.setStatus(ScreenResult.RESULT_OK);
        return result;
    }

    /**
     * 获取初始化数据
     *
     */
    public void getInitialData() {
        // A task built with a null name serves only to supply the list of property names. If the
        // task cannot be built, nothing loads and no Callback fires.
        LoadFieldFilterParameterListAsyncTask asyncTask = getAsyncTask(null);
        List<String> propertyList = null;
        if (asyncTask != null) {
            propertyList = asyncTask.getFieldFilterParameterNames();
        }
        if (!CollectionUtils.isEmpty(propertyList)) {
            resultBeans = new ArrayList<>();

            //之前选中的参数列表
            List<FieldFilterParameter> oldFieldFilters = null;
            // The previous parameters are viewed as a list, so the lookups below can scan them.
            if (mParams != null) {
                oldFieldFilters = Arrays.asList(mParams);
            }

            FieldFilterParameter fieldFilterParameter = null;

            if (!CollectionUtils.isEmpty(propertyList)) {
                rootBeans = new ArrayList<>();
                // The last property that loads asynchronously; -1 when all are dates.
                int lastAsyncIndex = -1;
                // Example: for [a_date, b, c_date], lastAsyncIndex is 1, so b's callback signals.
                // For [a_date, b_date] it stays -1.
                for (int j = 0; j < propertyList.size(); j++) {
                    if (!isDate(propertyList.get(j))) {
                        lastAsyncIndex = j;
                    }
                }
                for (int i = 0; i < propertyList.size(); i++) {
                    NewScreenBean bean = new NewScreenBean();

                    String key = propertyList.get(i);
                    bean.setIs_selected(false);
                    bean.setIs_open(false);
                    // Property headers are level 0, and the click logic compares against these
                    // levels.
                    bean.setClassCode(0);

                    //判断所选筛选是否是日期
                    if (isDate(key)) {
                        bean.setName(Utils.getString(activity, propertyList.get(i)));
                        bean.setDisplay_code(key);

                        // Earlier bounds are found by display code: key + "begin_date" and key +
                        // "end_date".
                        FieldFilterParameter beginDateParameter = getOldDateParamter(oldFieldFilters, key + "begin_date");
                        FieldFilterParameter endDateParameter = getOldDateParamter(oldFieldFilters, key + "end_date");
                        String beginDate = null;
                        String endDate = null;
                        if (beginDateParameter != null) {
                            // The stored value is parsed as epoch milliseconds and then formatted
                            // as a date string.
                            beginDate = DateFormatUtils.format(Long.parseLong(beginDateParameter.getFieldFilters()[0].getValue().toString()));
                        }
                        if (endDateParameter != null) {
                            endDate = DateFormatUtils.format(Long.parseLong(endDateParameter.getFieldFilters()[0].getValue().toString()));
                        }

                        //首先判断是否存在显示字段
                        String displyValue = null;
                        // A display value on the begin parameter wins. Otherwise "begin to end" is
                        // shown when both dates exist; else there is no text.
                        if (beginDateParameter != null && beginDateParameter.getDisplayValue() != null ){
                            displyValue = beginDateParameter.getDisplayValue();
                        }else if (StringUtils.isNotEmpty(beginDate) && StringUtils.isNotEmpty(endDate)){
                            displyValue = beginDate + activity.getString(R.string.to) + endDate;
                        }else {
                            displyValue = null;
                        }
                        List<NewScreenBean> childList = new ArrayList<>();
                        NewScreenBean childBean = new NewScreenBean();
                        childBean.setViewType(2);
                        // Without display text, the child keeps no date parameters, so
                        // getFinalScreenResult adds nothing for it.
                        if (StringUtils.isNotEmpty(displyValue)) {
                            childBean.setName(displyValue);
                            childBean.setStartDateParameter(beginDateParameter);
                            childBean.setEndDateParameter(endDateParameter);
                        }
                        childBean.setDisplay_code(key);
                        childBean.setIs_selected(true);

                        childBean.setFatherBean(bean);
                        childList.add(childBean);
                        bean.setChildList(childList);
                        // The date child is always preselected as the parent's choice, which
                        // getFinalScreenResult reads.
                        bean.setChildBean(childBean);
                        rootBeans.add(bean);
                    } else {//普通属性
                        //从oldList中找到名为key的fieldFilterParameter对象
                        fieldFilterParameter = getOldFieldFilter(oldFieldFilters, key);
                        // Only a matching earlier parameter is attached; buildChildBeans uses it
                        // to preselect.
                        if (fieldFilterParameter != null) {
                            bean.setFieldFilterParameter(fieldFilterParameter);
                        }
                        bean.setName(Utils.getString(activity, propertyList.get(i)));
                        bean.setDisplay_code(key);
                        // Passing i and the count up to the last non-date property lets that
                        // property's callback signal completion.
                        loadFieldFilterParameters(bean, i, lastAsyncIndex + 1);
                    }

                    // Date properties load nothing asynchronously, so when all are dates
                    // completion is signalled directly.
                    if (lastAsyncIndex < 0 && i == propertyList.size() - 1) {
                        // Reached only when no property loads asynchronously, so no task callback
                        // could signal completion.
                        mHandler.sendEmptyMessage(resultMessage);
                    }
                }
            }
        }
    }

    /**
     * 根据displayCode获取对应的参数
     *
     * @param fieldFilters 参数列表
     * @param displayCode 显示编码
     * @return 匹配的参数，没有则为null
     */
    public FieldFilterParameter getOldDateParamter(List<FieldFilterParameter> fieldFilters, String displayCode) {
        // A linear scan that returns the first parameter with an equal display code. An empty or
        // null list, or no match, gives null.
        FieldFilterParameter p = null;

        if (!CollectionUtils.isEmpty(fieldFilters)) {
            for (FieldFilterParameter parameter : fieldFilters) {
                p = parameter;
                if (StringUtils.equals(parameter.getDisplayCode(), displayCode)) {
                    return p;
                }
            }
            p = null;
        }
        return p;
    }


    public FieldFilterParameter getOldFieldFilter(List<FieldFilterParameter> oldFieldFilters, String name) {
        // Like getOldDateParamter, but it matches on name and returns the first hit, or null.
        FieldFilterParameter p = null;

        if (!CollectionUtils.isEmpty(oldFieldFilters)) {
            for (FieldFilterParameter parameter : oldFieldFilters) {
                p = parameter;
                if (parameter.getName().equals(name)) {
                    return p;
                }
            }
            p = null;
        }
        return p;
    }

    //硬编码封装
    public String getProperty(String name) {
        // Only "property1" to "property3" map to configured values. Any other name gives null.
        if ("property1".equals(name)) {
            return ConfigureHelper.getPdaGoodsPropertyOne();
        } else if ("property2".equals(name)) {
            return ConfigureHelper.getPdaGoodsPropertyTwo();
        } else if ("property3".equals(name)) {
            return ConfigureHelper.getPdaGoodsPropertyThree();
        } else {
            return null;
        }
    }

    public boolean isProperty(String name) {
        // The binarySearch result is reliable only if Common.PROPERTYS is sorted in ascending
        // order.
        return Arrays.binarySearch(Common.PROPERTYS, name) >= 0;
    }

    /**
     * Without a class set here, getAsyncTask returns null and getInitialData loads nothing.
     */
    public void setAsyncTaskClass(Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass) {
        this.asyncTaskClass = asyncTaskClass;
    }

    /**
     * Must be set before getInitialData to take effect.
     */
    public void setParames(FieldFilterParameter[] mParams) {
        this.mParams = mParams;
    }

    /**
     * Both methods are called from the handler each time the completion message arrives.
     */
    public interface Callback {

        void returnScreenResult(List<NewScreenBean> resultList);

        void setResultParams(List<NewScreenBean> resultList);//将数据回传传递存放
    }

}
