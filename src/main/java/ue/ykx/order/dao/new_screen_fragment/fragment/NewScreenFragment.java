/*
 * Drives a three-column goods picker. The left list holds top-level category filter parameters,
 * the middle list holds sub-categories fetched for the chosen top-level entry, and the right list
 * shows goods matching the current filter. The user toggles goods into a selection that is handed
 * back on finish. setAsyncClass must be called before setParameter, and setParameter must run
 * after onCreateView, because it resets all state and then wires listeners onto the views found
 * there. Goods for each top-level position are cached in goodsCache, and loadState records which
 * kind of load finished last, so that reaching the end of the list pages only the unfiltered
 * results.
 */
package ue.ykx.order.dao.new_screen_fragment.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ParentEntity;
import ue.ykx.order.dao.new_screen_fragment.adapter.ListViewClassOneAdatper;
import ue.ykx.order.dao.new_screen_fragment.adapter.ListViewClassThreeAdatper;
import ue.ykx.order.dao.new_screen_fragment.adapter.ListViewClassTwoAdatper;
import ue.ykx.order.dao.new_screen_fragment.listener.ListViewClassOneOnItemClickListener;
import ue.ykx.order.dao.new_screen_fragment.listener.ListViewClassThreeoOnItemClickListener;
import ue.ykx.order.dao.new_screen_fragment.listener.ListViewClassTwoOnItemClickListener;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class NewScreenFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Subclass instantiated by reflection in getAsyncTask, so it needs an accessible no-arg
     * constructor; while it is unset getAsyncTask returns null and getRootDirectory builds no
     * category groups.
     */
    private Class<? extends LoadFieldFilterParameterListAsyncTask> asyncTaskClass;
    private View rootView;
    /**
     * Filters given through setParameter: they are the whole query for unfiltered page loads, and
     * they mark which category groups start out selected in getRootDirectory.
     */
    private FieldFilterParameter[] mParams;
    private boolean isFirst;
    /**
     * Supplies the customer and delivery warehouse for every goods query, and is handed to the
     * goods adapter on each full reload.
     */
    private OrderVo order;
    /**
     * Passed to every goods query; the list callback receives false as its third argument only
     * when this is history.
     */
    private GoodsSelectType selectType;
    private String mKeyword;
    private FieldOrder[] fieldOrders;
    private ListView classOneListView;//左边分类列表
    private ListView classTwoListView;//中间分类列表
    private ListView classThreeListView;//右边商品列表
    private TextView rescreenButton;//重新筛选
    private TextView finishButton;//完成
    private TextView checkAllButton;//全部选中
    private ImageView backButton; //返回按钮
    private ListViewClassOneAdatper classOneAdapter;//左边分类适配器
    private ListViewClassTwoAdatper classTwoAdapter;//中间分类适配器
    private ListViewClassThreeAdatper classThreeAdapter;//右边商品适配器
    private ListViewClassOneOnItemClickListener classOneClickListener;//左边分类点击事件
    private ListViewClassTwoOnItemClickListener classTwoClickListener;//中间分类点击事件
    private ListViewClassThreeoOnItemClickListener classThreeClickListener;//右边分类点击事件
    /**
     * Captured from getActivity in initData; used as the context for goods queries and for
     * onBackPressed.
     */
    private Activity activity;
    // 解析的分类，包括大小类参数
    private List<ParentEntity> parentEntities = new ArrayList<>();
    //筛选参数
    private HashMap<String, FieldFilterParameter> selectedParams = new HashMap<String, FieldFilterParameter>();
    //大类参数
    private List<FieldFilterParameter> classOneParams = new ArrayList<>();
    //记录左边列表选中标记
    private int selectedClassOneIndex = 0;
    //全部分类
    private List<ParentEntity> allParentEntities = new ArrayList<>();
    //缓存商品
    private HashMap<Integer, List<GoodsVo>> goodsCache = new HashMap<>();
    //已经加载的数量
    private int loadedCount;
    //被选中的商品
    private List<GoodsVo> selectedGoods = new ArrayList<>();
    //加载完成状态。
    //-1 初始
    //11 分页加载结束
    //22 大类筛选加载结束
    //33 中间分类筛选加载结束
    private int loadState = -1;
    //订单商品数量
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    //根据大类筛选参数请求商品
    private void loadGoods(final int offset, FieldFilterParameter[] params) {
        // Turns the comma-separated last brand into subject codes plus the gift subject, e.g.
        // "A,B" gives [A, B, 赠品]. An empty brand passes null, and a brand made only of commas
        // splits to an empty array, leaving an empty list without the gift entry.
        String brand = PrincipalUtils.getLastBrand(activity);
        List<String> goodsSubjectCodes = null;
        if (StringUtils.isNotEmpty(brand)) {
            goodsSubjectCodes = new ArrayList<>();
            String[] subjectArrays = brand.split(",");
            if (subjectArrays != null && subjectArrays.length > 0) {
                for (String subject : subjectArrays) {
                    goodsSubjectCodes.add(subject);
                }
                goodsSubjectCodes.add("赠品");// 默认还要显示赠品商品
            }
        }
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        // Same query shape as the other two goods loaders; only the filter array differs, here the
        // one built from a top-level category.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, offset,
                goodsSubjectCodes, order.getCustomer(),
                order.getDeliveryWarehouse(), selectType, mKeyword, false, params,
                fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity, offset, selectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> result, int pageCount) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                // Offsets 0 and -1 mean a fresh list: the adapter gets the order and quantities
                // again, its data is replaced and loadedCount restarts at 1; any other offset
                // appends and advances loadedCount by pageCount.
                if (offset == 0 || offset == -1) {
                    classThreeAdapter.setOrder(order);
                    classThreeAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    classThreeAdapter.setDatas(result);
                    loadedCount = 1;
                } else {
                    classThreeAdapter.addDatas(result);//往适配器里面加数据
                    loadedCount = loadedCount + pageCount;
                }
                if (CollectionUtils.isEmpty(result)) {
                    ToastUtils.showLong("此分类下没有商品");
                }
                isFirst = false;
                dismissLoading();

                //缓存商品
                goodsCache.put(selectedClassOneIndex, result);

                // Sets state 22, which stops scroll paging because setupScrollListener only pages
                // in state 11. The cache entry stored just above is keyed by selectedClassOneIndex
                // as read when the response arrives, after the left click handler has already
                // stored the new position.
                classOneAdapter.setCanBeClick(true);
                loadState = 22;
            }

            @Override
            public void loadError(String errorMessage) {
                // On failure nothing is cached, and the state still moves off 11, so scroll paging
                // stays off until an unfiltered reload.
                dismissLoading();
                ToastUtils.showLong("系统加载数据失败,请检查是否断网");
                loadState = 22;
            }
        });
        task.execute();
    }

    /**
     * 构建筛选参数
     *
     * @param groupPosition
     * @param childPostion
     */
    private FieldFilterParameter[] buildFilterParams(int groupPosition, int childPostion) {
        // Leaves selectedParams with at most one entry: the chosen child parameter under its group
        // name, or nothing when the group name equals the all string. The left click handler calls
        // this on a cached position only for that side effect and for the group value set below.
        selectedParams.clear();

        ParentEntity parentEntity = parentEntities.get(groupPosition);
        String displayName = parentEntities.get(groupPosition).getFieldFilterParameters().get(childPostion).getDisplayName();

        //构建请求参数
        if (!getResources().getString(R.string.all).equals(parentEntity.getGroupName())) {
            selectedParams.put(parentEntity.getGroupName(), parentEntity.getFieldFilterParameters().get(childPostion));
        }
        //从全部开始，移除已选中参数
        else {
            selectedParams.clear();
        }
        //设置当前选择参数的值
        parentEntities.get(groupPosition).setValue(displayName);

        // The map values are copied into an array and passed through ScreenResult; the resulting
        // array is what the goods query receives.
        List<FieldFilterParameter> datas = new ArrayList<>();
        HashMap<String, FieldFilterParameter> hashMap = new HashMap<String, FieldFilterParameter>();
        for (String string : selectedParams.keySet()) {
            hashMap.put(string, selectedParams.get(string));
        }
        for (FieldFilterParameter fieldFilterParameter : hashMap.values()) {
            datas.add(fieldFilterParameter);
        }
        FieldFilterParameter[] params = datas.toArray(new FieldFilterParameter[datas.size()]);
        ScreenResult keyResult = new ScreenResult(params);
        keyResult.setStatus(ScreenResult.RESULT_OK);
        FieldFilterParameter[] screenParams = keyResult.getParams();
        // Child names are cleared on each returned parameter before it is used in a query.
        for (FieldFilterParameter fieldFilterParameter : screenParams) {
            fieldFilterParameter.setChildNames(null);
        }
        return screenParams;
    }


    //中间分类筛选后根据筛选参数请求商品
    private void loadGoodsByClassTwo(final int offset, FieldFilterParameter[] params) {

        // Same subject-code rule as loadGoods. It differs in three ways: results are not cached,
        // middle clicks are re-enabled on both success and error, and the final state is 33.
        String brand = PrincipalUtils.getLastBrand(activity);
        List<String> goodsSubjectCodes = null;
        if (StringUtils.isNotEmpty(brand)) {
            goodsSubjectCodes = new ArrayList<>();
            String[] subjectArrays = brand.split(",");
            if (subjectArrays != null && subjectArrays.length > 0) {
                for (String subject : subjectArrays) {
                    goodsSubjectCodes.add(subject);
                }
                goodsSubjectCodes.add("赠品");// 默认还要显示赠品商品
            }
        }
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, offset,
                goodsSubjectCodes, order.getCustomer(),
                order.getDeliveryWarehouse(), selectType, mKeyword, false, params,
                fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity, offset, selectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> result, int pageCount) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());

                if (offset == 0 || offset == -1) {
                    classThreeAdapter.setOrder(order);
                    classThreeAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    classThreeAdapter.setDatas(result);
                    loadedCount = 1;
                } else {
                    classThreeAdapter.addDatas(result);
                    loadedCount = loadedCount + pageCount;
                }
                if (CollectionUtils.isEmpty(result)) {

                    ToastUtils.showLong("此分类下没有商品");
                }
                dismissLoading();
                isFirst = false;
                classTwoAdapter.setCanBeClick(true);
                // State 33, like 22, keeps setupScrollListener from paging.
                loadState = 33;
            }

            @Override
            public void loadError(String errorMessage) {
                dismissLoading();
                ToastUtils.showLong("系统加载数据失败,请检查是否断网");
                classTwoAdapter.setCanBeClick(true);
                loadState = 33;
            }
        });
        task.execute();
    }


    //请求商品分页
    private void loadGoodsPage(final int offset) {
        // Unfiltered paging loader: it always queries with mParams and ignores category choices.
        // It is the only loader that sets state 11, which setupScrollListener needs before asking
        // for the next page.
        String brand = PrincipalUtils.getLastBrand(activity);
        List<String> goodsSubjectCodes = null;
        if (StringUtils.isNotEmpty(brand)) {
            goodsSubjectCodes = new ArrayList<>();
            String[] subjectArrays = brand.split(",");
            if (subjectArrays != null && subjectArrays.length > 0) {
                for (String subject : subjectArrays) {
                    goodsSubjectCodes.add(subject);
                }
                goodsSubjectCodes.add("赠品");// 默认还要显示赠品商品
            }
        }
        LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());

        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, offset,
                goodsSubjectCodes, order.getCustomer(),
                order.getDeliveryWarehouse(), selectType, mKeyword, false, mParams,
                fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity, offset, selectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> result, int pageCount) {
                LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                // Trace: the first page at offset 0 replaces the list and sets loadedCount to 1,
                // so the next scroll request is loadGoodsPage(1); if that returns pageCount p,
                // loadedCount becomes 1 + p.
                if (offset == 0 || offset == -1) {
                    classThreeAdapter.setOrder(order);
                    classThreeAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    classThreeAdapter.setDatas(result);
                    loadedCount = 1;
                } else {
                    classThreeAdapter.addDatas(result);
                    loadedCount = loadedCount + pageCount;
                }
                if (CollectionUtils.isEmpty(result)) {

                    ToastUtils.showLong("此分类下没有商品");
                }
                dismissLoading();
                isFirst = false;
                loadState = 11;
                ToastUtils.showShort("系统完成数据加载");
            }

            @Override
            public void loadError(String errorMessage) {
                dismissLoading();
                ToastUtils.showLong("系统加载数据失败,请检查是否断网");
                loadState = 11;
            }
        });
        task.execute();
    }

    /**
     * Fetches sub-categories for the top-level id given as code and fills the middle list. The
     * list is always headed by an entry named 全部 with a null code, so middle position 0 always
     * exists and is served from the cache by the middle click handler without a query.
     */
    private void loadCategories(final int groupIndex, final int index, String code) {

        LoadGoodsCategoryListAsyncTask async = new LoadGoodsCategoryListAsyncTask(getActivity(), code);
        async.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<GoodsCategory> datas = result.getGoodsCategories();
                        // Only a non-empty result is stored as the child names of the chosen
                        // top-level parameter. loadListClassThreeByClassTwo reads those child
                        // names, and it is reached only from middle positions above 0, which exist
                        // only in this branch.
                        if (CollectionUtils.isNotEmpty(datas)) {
                            GoodsCategory goodsCategory = new GoodsCategory();
                            goodsCategory.setCode(null);
                            goodsCategory.setName("全部");
                            // Inserted into the returned list itself, shifting the real
                            // sub-categories by one, so middle position n maps to cached child n.
                            datas.add(0, goodsCategory);
                            classTwoAdapter.setDatas(datas);
                            //缓存一下中间分类，方便查找
                            parentEntities.get(groupIndex).getFieldFilterParameters().get(index).setChildNames(datas);
                        } else {
                            List<GoodsCategory> list = new ArrayList<>();
                            GoodsCategory goodsCategory = new GoodsCategory();
                            goodsCategory.setCode(null);
                            goodsCategory.setName("全部");
                            list.add(0, goodsCategory);
                            classTwoAdapter.setDatas(list);
                        }
                        break;
                    default:
                        // Other statuses go to the shared message handler and leave the middle
                        // list as the left click left it, cleared.
                        AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                        break;
                }
            }
        });
        async.execute();
    }

    /**
     * Loads the top-level category values for the named group and makes them both the left list
     * and that group's parameters in parentEntities.
     */
    private void loadFilterParameters(final String name, final int commonEntityIndex) {
        LoadFieldFilterParameterListAsyncTask async = getAsyncTask(name);
        async.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:

                            // The result is copied into a new list before entries are added or
                            // removed.
                            List<FieldFilterParameter> fieldFilterParameters = new ArrayList<>(result.getFieldFilterParameters());
                            //添加 全部 选项
                            fieldFilterParameters.add(0, new FieldFilterParameter(name, null, getResources().getString(R.string.all), null, null, new FieldFilter[0]));

                            //移除“组合促销”
                            Iterator<FieldFilterParameter> it = fieldFilterParameters.iterator();
                            // Iterator removal drops entries displayed as 组合促销 without a
                            // ConcurrentModificationException. The 全部 entry added at index 0 has
                            // an empty FieldFilter array, which is why the left click handler
                            // deals with position 0 before it indexes getFieldFilters()[0].
                            while (it.hasNext()) {
                                FieldFilterParameter fieltdFilter = it.next();
                                if (fieltdFilter.getDisplayName().equals("组合促销")) {
                                    it.remove();
                                }
                            }

                            // Left position n now maps to classOneParams index n, the index both
                            // click handlers and goodsCache use.
                            classOneAdapter.setData(fieldFilterParameters);
                            classOneParams = fieldFilterParameters;
                            ParentEntity parentEntity = parentEntities.get(commonEntityIndex);
                            parentEntity.setFieldFilterParameters(classOneParams);
                            //保存一份
                            for (ParentEntity entity : parentEntities) {
                                // allParentEntities is the snapshot the left click handler
                                // restores parentEntities from. It is only appended to, so
                                // setParameter empties it before each reload.
                                allParentEntities.add(entity);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6);
                            break;
                    }
                } else {
                    // A null result shows the loading-failure message and leaves the left list
                    // unchanged.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
            }
        });
        async.execute();
    }

    /**
     * Adapters and listeners must exist before initEvent attaches them. getRootDirectory and
     * loadGoodsPage(0) both start asynchronous loads, so the categories and the first unfiltered
     * page can arrive in either order. The views from initView must already exist, because
     * setupScrollListener uses the goods ListView.
     */
    private void initData() {
        activity = getActivity();
        classOneAdapter = new ListViewClassOneAdatper();
        classTwoAdapter = new ListViewClassTwoAdatper();
        classThreeAdapter = new ListViewClassThreeAdatper();

        //初始化事件点击监听器
        createClickListeners();
        showLoading();
        getRootDirectory();
        loadGoodsPage(0);
        setupScrollListener();
    }

    /**
     * Attaches what initData built to the views found in initView, so it must run after both.
     */
    private void initEvent() {
        rescreenButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        //大类列表适配器
        classOneListView.setAdapter(classOneAdapter);
        //小类列表适配器
        classTwoListView.setAdapter(classTwoAdapter);
        //商品列表适配器
        classThreeListView.setAdapter(classThreeAdapter);
        //大类点击事件
        classOneListView.setOnItemClickListener(classOneClickListener);
        //小类点击事件
        classTwoListView.setOnItemClickListener(classTwoClickListener);
        //商品点击事件
        classThreeListView.setOnItemClickListener(classThreeClickListener);
    }

    /**
     * Runs from onCreateView; every later method that touches these views depends on the fragment
     * view having been created first.
     */
    private void initView() {
        classOneListView = (ListView) rootView.findViewById(R.id.lv_dalei);
        classTwoListView = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        classThreeListView = (ListView) rootView.findViewById(R.id.lv_xiaolei);
        rescreenButton = (TextView) rootView.findViewById(R.id.tv_rescreening);
        finishButton = (TextView) rootView.findViewById(R.id.tv_finish);
        checkAllButton = (TextView) rootView.findViewById(R.id.tv_check_all);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
    }

    /**
     * Builds the three row handlers, which share selectedClassOneIndex, goodsCache and the filter
     * state. Each clickable list is switched off at the start of a handled click and back on when
     * that click's work ends.
     */
    private void createClickListeners() {
        classOneClickListener = new ListViewClassOneOnItemClickListener(new ListViewClassOneOnItemClickListener.OnClickItem() {
            @Override
            public void onItemCLick(int position) {
                classOneAdapter.setCanBeClick(false);
                showLoading();
                // Position 0 is the 全部 entry: it reloads the unfiltered first page, which restores
                // state 11 and with it scroll paging, and it empties the middle list.
                if (position == 0) {
                    loadGoodsPage(0);
                    classTwoAdapter.setDatas(null);
                    classOneAdapter.setCanBeClick(true);
                } else {
                    // 移除已经添加的二级参数子节点，还原成最开始的参数
                    parentEntities.clear();
                    // Restores the group list from the snapshot taken when the top-level
                    // categories loaded.
                    for (ParentEntity entity :
                            allParentEntities) {
                        parentEntities.add(entity);
                    }
                    // Uncached position: the parameter's own code is written into its first filter
                    // before querying, e.g. code 01 makes the query filter on 01, overwriting any
                    // sub-category code a middle click stored there. Cached position: the cached
                    // goods are shown at once, and buildFilterParams runs only to refresh
                    // selectedParams for later middle clicks.
                    if (goodsCache.get(position) == null) {
                        classOneParams.get(position).getFieldFilters()[0].setValue(classOneParams.get(position).getCode());
                        loadGoodsWithParams(1, position, 0);
                    } else {
                        classThreeAdapter.setOrder(order);
                        classThreeAdapter.setOrderGoodsQtys(orderGoodsQtys);
                        classThreeAdapter.setDatas(goodsCache.get(position));
                        buildFilterParams(1, position);
                        dismissLoading();
                    }
                    classTwoAdapter.setDatas(null);
                    // Sub-categories are reloaded by the parameter's id whether or not the goods
                    // came from the cache; group index 1 is the index this handler assumes for the
                    // category group.
                    loadCategories(1, position, classOneParams.get(position).getId());

                    classOneAdapter.setCanBeClick(true);
                }
                // Stored after the goods request was issued; the loadGoods callback reads it later
                // to key goodsCache.
                selectedClassOneIndex = position;
                classOneAdapter.setSelectItem(position);
                // The middle highlight resets to 全部 for the new top-level choice.
                classTwoAdapter.setSelectItem(0);
            }
        });

        classTwoClickListener = new ListViewClassTwoOnItemClickListener(new ListViewClassTwoOnItemClickListener.OnClickItem() {
            @Override
            public void onItemCLick(int position) {
                classTwoAdapter.setCanBeClick(false);
                // Position 0 (全部) shows the goods cached for the current top-level position
                // without a query; if none are cached yet, the adapter receives null. Other
                // positions query by sub-category and stay unclickable until the success or error
                // callback runs.
                if (position == 0) {
                    classThreeAdapter.setOrder(order);
                    classThreeAdapter.setOrderGoodsQtys(orderGoodsQtys);
                    classThreeAdapter.setDatas(goodsCache.get(selectedClassOneIndex));
                    classTwoAdapter.setCanBeClick(true);
                } else {
                    // Uses the same group index 1 as the left handler, so it reads the child names
                    // cached by loadCategories for the selected top-level entry.
                    loadListClassThreeByClassTwo(1, selectedClassOneIndex, position, 0);
                }
                classTwoAdapter.setSelectItem(position);

            }
        });

        classThreeClickListener = new ListViewClassThreeoOnItemClickListener(new ListViewClassThreeoOnItemClickListener.OnClickItem() {
            @Override
            public void onItemCLick(int position) {
                // Toggles the tapped goods in selectedGoods with List.contains and remove, so
                // GoodsVo equality decides what counts as already selected. It then rebuilds the
                // adapter's name list from the whole selection, skipping goods with an empty name.
                List<GoodsVo> goodsVos = classThreeAdapter.getDatas();

                if (!selectedGoods.contains(goodsVos.get(position))) {
                    selectedGoods.add(goodsVos.get(position));
                } else {
                    selectedGoods.remove(goodsVos.get(position));
                }
                //维护商品名称集合
                List<String> itemNameDatas = new ArrayList<>();
                for (GoodsVo goodsVo : selectedGoods) {
                    if (StringUtils.isNotEmpty(goodsVo.getName())) {
                        itemNameDatas.add(goodsVo.getName());
                    }
                }
                classThreeAdapter.setSelectedGoodsNamesDatas(itemNameDatas);
            }
        });
    }

    /**
     * Pages only the unfiltered list: reaching the end after a category load leaves the state at
     * 22 or 33, so nothing is requested.
     */
    private void setupScrollListener() {
        classThreeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //最后条目是否可见
                        if (classThreeListView.getLastVisiblePosition() == (classThreeListView.getCount() - 1) && loadState == 11) {
                            ToastUtils.showShort("正在加载更多数据");
                            loadGoodsPage(loadedCount);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * 根据参数请求商品
     * *参数索引
     * *分类索引
     *
     * @param parentIndex
     * @param index
     */
    private void loadGoodsWithParams(final int parentIndex, final int index, final int offset) {
        // buildFilterParams runs synchronously, so selectedParams is already updated when the
        // goods request starts.
        FieldFilterParameter[] screenParams = buildFilterParams(parentIndex, index);
        loadGoods(offset, screenParams);
    }

    /**
     * Creates a fresh task on each call. Any exception, including one from an unset class, is
     * printed, and null is returned.
     */
    public LoadFieldFilterParameterListAsyncTask getAsyncTask(String name) {
        LoadFieldFilterParameterListAsyncTask task = null;
        try {
            task = asyncTaskClass.newInstance();
            task.setContext(getActivity());
            task.setName(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }


    /**
     * Maps property1 to property3 to the labels configured in ConfigureHelper, and any other name
     * to null; getRootDirectory uses the label as the title of groups that isProperty accepts.
     */
    public String getProperty(String name) {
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


    /**
     * Builds one ParentEntity per filter name the task reports, in the same order, so a group's
     * index in parentEntities equals its index in the names list.
     */
    public void getRootDirectory() {
        selectedParams = new HashMap<String, FieldFilterParameter>();
        parentEntities = new ArrayList<ParentEntity>();
        LoadFieldFilterParameterListAsyncTask task = getAsyncTask(null);
        List<String> names = null;
        if (task != null) {
            names = task.getFieldFilterParameterNames();
        }
        List<FieldFilterParameter> parameters = null;
        if (mParams != null) {
            parameters = Arrays.asList(mParams);
        }
        // With no names (no task, or the task reports none) no groups are built and the left list
        // stays empty, while the unfiltered first page still loads.
        if (CollectionUtils.isEmpty(names)) {
            return;
        }
        String unLimit = getString(R.string.all);
        for (int i = 0; i < names.size(); i++) {
            ParentEntity parentEntity = new ParentEntity();
            parentEntity.setGroupName(names.get(i));
            if (LogUtils.IS_ENABLED) {
                LogUtils.i("名字在这" + names.get(i));
            }
            // A group counts as selected when mParams holds a parameter with the same name. That
            // parameter's display name, filled from its display code resource when empty, becomes
            // the group's shown value; otherwise the value is the all string.
            FieldFilterParameter param = isSelector(parameters, names.get(i));
            if (param == null) {
                parentEntity.setSelect(false);
                parentEntity.setValue(unLimit);
            } else {
                if (StringUtils.isEmpty(param.getDisplayName())) {
                    param.setDisplayName(Utils.getString(getActivity(),
                            param.getDisplayCode()));
                }
                parentEntity.setSelect(true);
                parentEntity.setValue(param.getDisplayName());

            }
            // Property groups take their configured label as title; other groups look up a string
            // resource by the raw name.
            if (!isProperty(names.get(i))) {
                parentEntity.setTitle(Utils.getString(getApplication(),
                        names.get(i)));
            } else {
                parentEntity.setTitle(getProperty(names.get(i)));
            }
            parentEntities.add(parentEntity);
            // Only the goods_category_name group fetches its values, and it passes its own index i
            // so loadFilterParameters attaches them to this entity.
            if (StringUtils.isNotEmpty(names.get(i)) && names.get(i).equals("goods_category_name")) {
                loadFilterParameters(names.get(i), i);
            }
        }
    }

    /**
     * Arrays.binarySearch gives a reliable answer only if Common.PROPERTYS is sorted ascending; a
     * non-negative result means the name is present.
     */
    public boolean isProperty(String name) {
        return Arrays.binarySearch(Common.PROPERTYS, name) >= 0;
    }


    /**
     * Returns the first parameter whose name equals the given name, or null for a null or empty
     * list or when nothing matches.
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> list,
                                           String name) {
        if (!CollectionUtils.isEmpty(list)) {
            for (FieldFilterParameter param : list) {
                if (param.getName().equals(name)) {
                    return param;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Builds the query for a sub-category. It starts from a copy of selectedParams, the top-level
     * choice set by buildFilterParams, rewrites the top-level parameter's first filter value, and
     * sends the result through loadGoodsByClassTwo. childPostion indexes the cached child names,
     * which hold 全部 at 0.
     */
    public void loadListClassThreeByClassTwo(final int parentIndex,
                                             final int index, final int childPostion, final int offset) {
        List<ParentEntity> currentList = new ArrayList<>();
        for (ParentEntity entity :
                parentEntities) {
            currentList.add(entity);
        }
        HashMap<String, FieldFilterParameter> params = new HashMap<String, FieldFilterParameter>();
        for (String temp : selectedParams.keySet()) {
            params.put(temp, selectedParams.get(temp));
        }
        // name and two come from the chosen sub-category; one is the code of the top-level
        // parameter.
        String name = currentList.get(parentIndex).getFieldFilterParameters().get(index).getChildNames().get(childPostion).getName();
        String one = currentList.get(parentIndex).getFieldFilterParameters().get(index).getCode();
        String two = currentList.get(parentIndex).getFieldFilterParameters().get(index).getChildNames().get(childPostion).getCode();
        // The filter is rewritten only when selectedParams was non-empty. A sub-category whose
        // name is not the all string uses its own code, e.g. top-level 01 with sub-category 0103
        // filters on 0103, while a name equal to the all string falls back to 01. With an empty
        // map the query carries no filters.
        if (params != null && params.size() > 0) {
            FieldFilterParameter param = currentList.get(parentIndex).getFieldFilterParameters().get(index);
            FieldFilter[] filters = param.getFieldFilters();
            if (!getResources().getString(R.string.all).equals(name)) {//不选择全部的时候，设置完整的分类树
                filters[0].setValue(two);
            } else {//全部的时候，设置选择的上一级（大）分类
                filters[0].setValue(one);
            }
            param.setFieldFilters(filters);
            // Replaces the map entry under the group name, so the query holds a single parameter
            // for this group.
            params.put(currentList.get(parentIndex).getGroupName(), param);


        }

        List<FieldFilterParameter> datas = new ArrayList<>();
        for (FieldFilterParameter fieldFilterParameter : params.values()) {
            datas.add(fieldFilterParameter);
        }
        FieldFilterParameter[] querys = datas.toArray(new FieldFilterParameter[datas.size()]);
        ScreenResult result = new ScreenResult(querys);
        result.setStatus(ScreenResult.RESULT_OK);
        querys = result.getParams();
        loadGoodsByClassTwo(offset, querys);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回结果
            case R.id.tv_finish:
                // Hands over the selectedGoods list object itself, so setInterface must have been
                // called first; a later setParameter call empties this same list.
                returnResultCallback.returnResult(selectedGoods);
                activity.onBackPressed();
                break;
            //全部选中
            case R.id.tv_check_all:
                // Adds each goods row now shown that is not yet selected, then rebuilds the name
                // list the same way the row handler does; an empty or null list changes nothing.
                List<GoodsVo> goodsVos = classThreeAdapter.getDatas();
                if (goodsVos != null && goodsVos.size() > 0) {
                    for (GoodsVo goodsVo : goodsVos) {
                        if (!selectedGoods.contains(goodsVo)) {
                            selectedGoods.add(goodsVo);
                        }
                    }
                    //维护商品名称集合
                    List<String> itemNameDatas = new ArrayList<>();
                    for (GoodsVo goodsVo : selectedGoods) {
                        if (StringUtils.isNotEmpty(goodsVo.getName())) {
                            itemNameDatas.add(goodsVo.getName());
                        }
                    }
                    classThreeAdapter.setSelectedGoodsNamesDatas(itemNameDatas);
                }
                break;
            //重新筛选
            case R.id.tv_rescreening:
                // Clears only the selection; the category filters and loaded goods stay as they
                // are.
                selectedGoods.clear();
                //维护商品名称集合
                classThreeAdapter.setSelectedGoodsNamesDatas(null);
                break;
            case R.id.iv_back:
                // Leaves without calling the result callback.
                activity.onBackPressed();
                break;

        }
    }

    /**
     * Inflates with the application context instead of the supplied inflater, without attaching to
     * container. initView must run here because setParameter later wires listeners onto these
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //填充根布局
        rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(R.layout.fragment_right_screen, container, false);
        initView();
        return rootView;
    }

    /**
     * Must be set before setParameter, because getRootDirectory creates the task through
     * getAsyncTask from this class.
     */
    public void setAsyncClass(Class<? extends LoadFieldFilterParameterListAsyncTask> clazz) {
        asyncTaskClass = clazz;
    }

    /**
     * Receives the selected goods when the finish button is tapped.
     */
    public interface ReturnResult {
        void returnResult(List<GoodsVo> list);
    }

    private ReturnResult returnResultCallback;

    /**
     * Must be set before the finish button is tapped, since onClick calls it without a null check.
     */
    public void setInterface(ReturnResult returnResult) {
        this.returnResultCallback = returnResult;
    }

    /**
     * Stores the query inputs and empties every selection, cache and filter collection. It then
     * restarts loading through initData and wires the views through initEvent, so each call
     * reloads from scratch and must come after onCreateView and setAsyncClass.
     */
    public void setParameter(FieldFilterParameter[] mParams,
                             boolean isFirst, OrderVo order, GoodsSelectType selectType,
                             String mKeyword, FieldOrder[] fieldOrders, OrderUtils.OrderGoodsQty[] orderGoodsQtys) {
        this.mParams = mParams;
        this.isFirst = isFirst;
        this.order = order;
        this.selectType = selectType;
        this.mKeyword = mKeyword;
        this.fieldOrders = fieldOrders;
        this.orderGoodsQtys = orderGoodsQtys;
        selectedGoods.clear();
        goodsCache.clear();
        parentEntities.clear();
        selectedParams.clear();
        classOneParams.clear();
        allParentEntities.clear();
        initData();
        initEvent();
    }
}
