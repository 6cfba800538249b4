/*
 * Builds and loads the data for a two-level goods filter screen and turns the user's choices into
 * a ScreenResult. createParentEntityList turns the filter names reported by a goods filter task
 * into ParentEntity rows, then starts loadingFirstStageData for the goods category parameter;
 * those results reach the registered LoadingFirstStageFinish. loadingSecondStageData fetches child
 * categories for LoadingSecondStageFinish. createMap writes a chosen child's code into a
 * parameter's first FieldFilter and stores it in screenParameters, which persists across calls,
 * and createResult packs such a map into a ScreenResult. Each finish listener must be set before
 * its load completes.
 */
package ue.ykx.order.dao.new_screen_fragment.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ParentEntity;
import ue.ykx.order.BillingActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.Utils;

/**
 * 筛选数据操作
 */
public class ScreeningDataUtil {

    /**
     * Listeners for the two asynchronous loads; the callbacks call them without a null check, so
     * they must be registered through the setters first.
     */
    private LoadingFirstStageFinish firstStageFinish;
    private LoadingSecondStageFinish secondStageFinish;

    /**
     * Activity given to the constructor; loadingSecondStageData reports non-success results
     * against this one, not against its own activity argument.
     */
    private BaseActivity baseActivity;

    //筛选参数集合
    private Map<String, FieldFilterParameter> screenParameters;

    public ScreeningDataUtil(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


    /**
     * Always reads entry 1 of parentEntities, so the list needs at least two entries and both
     * indexes must be in range. The lookups run before the map check, so bad indexes throw.
     */
    public Map<String, FieldFilterParameter> createMap(final List<ParentEntity> parentEntities, final int firstGroup, final int secondChild) {
        // The group's own code, used as the filter value when the chosen child is the "全部" entry.
        String groupName = parentEntities.get(1).getFieldFilterParameters().get(firstGroup).getCode();
        //获取code
        String code = parentEntities.get(1).getFieldFilterParameters().get(firstGroup).getChildNames().get(secondChild).getCode();
        String first = parentEntities.get(1).getFieldFilterParameters().get(firstGroup).getChildNames().get(secondChild).getName();

        // Creates the stored parameter map on first use.
        if (screenParameters == null) {
            screenParameters = new LinkedHashMap<>();
        }

        // The same object held in parentEntities, so the filter value set below is also changed in
        // place there.
        FieldFilterParameter fieldFilterParameter = parentEntities.get(1).getFieldFilterParameters().get(firstGroup);

        FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();

        // Example: a child named something other than "全部" with code C1 sets fieldFilters[0] to
        // C1, while choosing "全部" sets it to the group code. The array needs at least one element.
        if (!"全部".equals(first)) {
            fieldFilters[0].setValue(code);
        } else {
            fieldFilters[0].setValue(groupName);
        }

        fieldFilterParameter.setFieldFilters(fieldFilters);
        // Keyed by entry 1's group name, so every call replaces the single entry under that key;
        // the same map is kept and returned each time, in insertion order.
        screenParameters.put(parentEntities.get(1).getGroupName(), fieldFilterParameter);
        return screenParameters;
    }

    //创建ParentEntity集合
    public List<ParentEntity> createParentEntityList(BillingActivity activity, FieldFilterParameter[] fieldFilterParameters) {
        // Created reflectively with a null name and used only to read the filter parameter names;
        // if construction throws, the exception is printed and names stays null.
        LoadGoodsFieldFilterParameterListAsyncTask task = null;
        try {
            task = LoadGoodsFieldFilterParameterListAsyncTask.class
                    .newInstance();
            task.setContext(activity);
            task.setName(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> names = null;
        if (task != null) {
            names = task.getFieldFilterParameterNames();
        }
        List<ParentEntity> parentEntityList = new ArrayList<>();

        List<FieldFilterParameter> fieldFilterParameterList = null;
        // Arrays.asList gives a fixed-size view over the caller's array, so display names filled
        // in below are written into those same objects.
        if (fieldFilterParameters != null) {
            fieldFilterParameterList = Arrays.asList(fieldFilterParameters);
        }
        // With a null or empty name list, null is returned and no category load is started.
        if (!CollectionUtils.isEmpty(names)) {

            //布局条目名称设置
            int length = names.size();

            String all = activity.getString(R.string.all);

            for (int i = 0; i < length; i++) {
                ParentEntity pe = new ParentEntity();
                pe.setGroupName(names.get(i));
                if (LogUtils.IS_ENABLED) {
                    LogUtils.i("名字在这" + names.get(i));
                }
                //service中筛选对象是否被选择
                // （已被选筛选条件或其他）
                FieldFilterParameter fp = isSelector(fieldFilterParameterList, names.get(i));
                // Unselected rows show the all label. Selected rows show the parameter's display
                // name, which is filled from its display code when empty.
                if (fp == null) {
                    pe.setSelect(false);
                    pe.setValue(all);
                } else {
                    if (StringUtils.isEmpty(fp.getDisplayName())) {
                        fp.setDisplayName(Utils.getString(activity, fp.getDisplayCode()));
                    }
                    pe.setSelect(true);
                    pe.setValue(fp.getDisplayName());
                }


                //判断是否是配置筛选
                if (!isProperty(names.get(i))) {//不是配置
                    //设置筛选名字
                    pe.setTitle(Utils.getString(activity.getApplication(), names.get(i)));

                } else {//是配置

                    //获取配置属性
                    pe.setTitle(getProperty(names.get(i)));

                }
                parentEntityList.add(pe);


            }

            //加载商品类别数据
            loadingFirstStageData("goods_category_name", 1, activity);

            return parentEntityList;
        }
        return null;
    }

    /**
     * 创建筛选结果
     */
    public ScreenResult createResult(Map<String, FieldFilterParameter> screenParameters) {
        List<FieldFilterParameter> list = new ArrayList<>();

        // Values are copied in map iteration order, which is insertion order for the LinkedHashMap
        // from createMap. An empty map gives an empty array, and the map must not be null.
        for (FieldFilterParameter fieldFilterParameter : screenParameters.values()) {
            list.add(fieldFilterParameter);
        }

        FieldFilterParameter[] fieldFilterParameters = list.toArray(new FieldFilterParameter[list.size()]);
        ScreenResult screenResult = new ScreenResult(fieldFilterParameters);
        screenResult.setStatus(ScreenResult.RESULT_OK);
        return screenResult;
    }

    /**
     * 获取业务名字
     *
     * @return 业务名字
     */
    public String getProperty(String name) {
        String properties = null;

        // Any name other than the three property keys yields null.
        if ("property1".equals(name)) {
            properties = ConfigureHelper.getPdaGoodsPropertyOne();
        } else if ("property2".equals(name)) {
            properties = ConfigureHelper.getPdaGoodsPropertyTwo();
        } else if ("property3".equals(name)) {
            properties = ConfigureHelper.getPdaGoodsPropertyThree();
        }
        return properties;
    }

    /**
     * 是否是配置
     *
     * @return 是否是配置
     */
    public boolean isProperty(String pdaKey) {
        // Arrays.binarySearch needs Common.PROPERTYS sorted in natural string order; a
        // non-negative index means pdaKey is present.
        int count = Arrays.binarySearch(Common.PROPERTYS,
                pdaKey);
        if (count >= 0) {
            return true;
        }
        return false;

    }

    /**
     * 查找已添加的筛选信息
     */
    public FieldFilterParameter isSelector(
            List<FieldFilterParameter> screenParameters, String name) {
        FieldFilterParameter screenParameter = null;
        // Returns the first parameter whose name equals name exactly. A null or empty list, or no
        // match, gives null.
        if (!CollectionUtils.isEmpty(screenParameters)) {
            Iterator<FieldFilterParameter> iterator = screenParameters
                    .iterator();
            while (iterator.hasNext()) {
                screenParameter = iterator.next();
                if (screenParameter.getName().equals(name)) {

                    return screenParameter;
                }
            }
            return null;
        }

        return screenParameter;
    }

    //===================================================================加载数据=====================

    /**
     * 启动被筛选对象异步任务
     *
     * @param name  类别筛选参数编号
     */
    public void loadingFirstStageData(final String name,
                                      final int count,
                                      final BaseActivity activity) {
        LoadFieldFilterParameterListAsyncTask task = null;

        // 初始化LoadGoodsFieldFilterParameterListAsyncTask
        try {
            // Created reflectively; the name set on the task is reused below as the name of the
            // added all entry.
            task = LoadGoodsFieldFilterParameterListAsyncTask.class
                    .newInstance();
            task.setContext(activity);
            task.setName(name);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // 设置LoadGoodsFieldFilterParameterListAsyncTask的回调
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                // A null result is ignored, and no listener is called.
                if (result == null) {
                    return;
                }
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:

                        List<FieldFilterParameter> filterParameters = new ArrayList<FieldFilterParameter>(
                                result.getFieldFilterParameters());
                        // An all entry with this name, no code and an empty FieldFilter array goes
                        // at index 0, so loaded parameters start at index 1.
                        filterParameters.add(
                                0,
                                new FieldFilterParameter(
                                        //新增全部
                                        name,
                                        null,
                                        activity.getResources().getString(R.string.all),
                                        null, null, new FieldFilter[0]));
                        if (StringUtils.isNotEmpty(name) && name.equals("goods_category_name")) {
                        }

                        // Success returns here, so only error and other statuses reach
                        // handleMessage below.
                        firstStageFinish.firstStageData(filterParameters);
                        return;
                    case AsyncTaskResult.ERROR:
                        // On error the listener is told first; after the break, handleMessage also
                        // runs.
                        firstStageFinish.loadingFail();
                        break;
                    default:
                        break;
                }
                AsyncTaskUtils.handleMessage(
                        activity, result,
                        6);
            }

        });
        // 启动LoadGoodsFieldFilterParameterListAsyncTask
        task.execute();
    }

    //子集加载
    public void loadingSecondStageData(final int firstGroup,
                                       final int secondChild,
                                       String categoryName,
                                       BillingActivity billingActivity) {

        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(
                billingActivity, categoryName);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<GoodsCategory> goodsCategories = result.getGoodsCategories();
                        // A null or empty category list delivers nothing to the listener.
                        // Otherwise a "全部" entry with a null code is inserted at index 0 of the
                        // returned list.
                        if (CollectionUtils.isNotEmpty(goodsCategories)) {

                            GoodsCategory goodsCategory = new GoodsCategory();
                            goodsCategory.setCode(null);
                            goodsCategory.setName("全部");
                            goodsCategories.add(0, goodsCategory);

                            secondStageFinish.secondStageData(goodsCategories);

                        }
                        break;

                    default:
                        // Every non-success status, error included, is handled here against the
                        // constructor's activity.
                        AsyncTaskUtils.handleMessage(
                                baseActivity, result,
                                6);
                        break;
                }

            }
        });
        // 启动LoadGoodsCategoryListAsyncTask
        task.execute();

    }

    /**
     * 筛选 父分类的接口  加载完成
     */
    public interface LoadingFirstStageFinish {
        /**
         * Receives the loaded parameters with the all entry at index 0.
         */
        void firstStageData(List<FieldFilterParameter> filterParameters);

        /**
         * Called only for an error status, never for a null result.
         */
        void loadingFail();
    }

    /**
     * 筛选 子分类接口 加载完成
     */
    public interface LoadingSecondStageFinish {
        /**
         * Receives the child categories with the "全部" entry at index 0; never called for an empty
         * result.
         */
        void secondStageData(List<GoodsCategory> goodsCategories);
    }

    /**
     * Must be called before the task started by loadingFirstStageData finishes.
     */
    public void setFirstStageScreenInterface(LoadingFirstStageFinish loadingFirstStageFinish) {
        this.firstStageFinish = loadingFirstStageFinish;
    }

    /**
     * Must be called before the task started by loadingSecondStageData returns a non-empty list.
     */
    public void setSecondStageScreenInterface(LoadingSecondStageFinish loadingSecondStageFinish) {
        secondStageFinish = loadingSecondStageFinish;
    }
}
