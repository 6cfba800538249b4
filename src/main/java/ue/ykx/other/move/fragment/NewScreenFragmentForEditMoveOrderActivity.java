/*
 * Drives a right-hand drawer where the user picks goods for a move order through three linked
 * lists: top categories, their subcategories, and the goods themselves. The host inflates the view
 * first, then calls initParameter, which builds the filter groups, wires adapters and listeners,
 * requests the unfiltered goods pages and starts loading top categories. Choosing a top category
 * loads its subcategories and either shows goods cached for that position or fetches goods
 * filtered by it; choosing a subcategory rewrites the category filter value and fetches again.
 * loadState records which kind of load last finished, and only the unfiltered mode loads more
 * pages on scroll. Finish hands the newly selected goods to the ReturnResult callback and closes
 * the drawer.
 */
package ue.ykx.other.move.fragment;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForMoveAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ParentEntity;
import ue.ykx.order.dao.new_screen_fragment.utils.ScreeningDataUtil;
import ue.ykx.other.move.adapter.LvClassOneAdapter;
import ue.ykx.other.move.adapter.LvClassThreeAdapter;
import ue.ykx.other.move.adapter.LvClassTwoAdapter;
import ue.ykx.other.move.listener.LvClassOneItemClickListener;
import ue.ykx.other.move.listener.LvClassThreeItemClickListener;
import ue.ykx.other.move.listener.LvClassThreeOnScrollListListener;
import ue.ykx.other.move.listener.LvClassTwoItemClickListener;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.ConfigureHelper;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class NewScreenFragmentForEditMoveOrderActivity extends BaseActivity.BaseFragment implements View.OnClickListener {

    private List<GoodsVoForMove> goodsList = new ArrayList<GoodsVoForMove>();
    private ReturnResult resultCallback;
    private DrawerLayout drawerLayout;
    /**
     * Stock filter sent by the category and subcategory loads; initParameter replaces this
     * default.
     */
    private String stockFilter = "0";

    private TextView rescreenView;
    private TextView finishView;
    private ImageView backView;
    private ListView listViewClassOne;
    private ListView listViewClassTwo;
    private ListView listViewClassThree;

    private BaseActivity activity;
    private View rootView;
    /**
     * Goods shown for each top-category position after its first category load, keyed by that
     * position in the top-category list. A repeat tap on the same top category reads from here,
     * and finish empties it.
     */
    HashMap<Integer, List<GoodsVoForMove>> goodsCache = new HashMap<>();


    private LvClassOneAdapter classOneAdapter;
    private LvClassTwoAdapter classTwoAdapter;
    private LvClassThreeAdapter classThreeAdapter;
    /**
     * Filter parameters for subcategory loads. They start as the array given to initParameter, and
     * processSecondStageResult replaces them when the subcategory filters differ.
     */
    private FieldFilterParameter[] currentParams;
    private List<String> selectedGoodsIds;

    /**
     * Page counters kept by the subcategory and category loads. A first-page load resets them to
     * 1, and any other page adds the callback's second argument.
     */
    private int pageCountByDefault;
    private int pageCountBySecond;
    private String billNumber;

    //筛选
    private List<ParentEntity> classEntities;
    /**
     * initFilterEntities fills both lists with the same ParentEntity objects in the same order, so
     * a change made through either list shows in the other. Position 1 is taken to be the goods
     * category group.
     */
    private List<ParentEntity> groupEntities;
    /**
     * Top categories from the first-stage load; list positions match rows of the top-category
     * list.
     */
    private List<FieldFilterParameter> classOneParameters;
    /**
     * Position of the last tapped top category. The subcategory listener uses it to find the
     * parent parameter and the cached goods.
     */
    private int selectedClassOne;
    private LvClassThreeOnScrollListListener classThreeScrollListener;
    private LvClassOneItemClickListener classOneClickListener;
    private LvClassThreeItemClickListener classThreeClickListener;
    private LvClassTwoItemClickListener classTwoClickListener;
    //第一次传递过来的参数
    private FieldFilterParameter[] mParams;
    /**
     * Both maps are keyed by filter group name. selectedFilters gathers the choice for the next
     * category load and is emptied once that load finishes; secondStageFilters keeps the copy
     * taken from it, which a subcategory tap edits and sends.
     */
    private Map<String, FieldFilterParameter> selectedFilters;
    private Map<String, FieldFilterParameter> secondStageFilters;
    private ScreeningDataUtil screeningDataUtil;
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;

    private boolean onlyInStock = false;
    private String keyword = "";
    private String sortField = "";
    /**
     * Next page to request when the goods list is scrolled to its end in unfiltered mode; it
     * becomes 1 after page 0 arrives.
     */
    private int page = 0;


    /**
     * Second set of query settings, copied from the same initParameter arguments. Only
     * loadingDataByDefault reads these, so unfiltered loads keep the starting settings.
     */
    private GoodsMoveSelectType selectType;
    private boolean includeZeroStock;
    private String stockFilterValue;
    private String sortOrder;
    private String searchKey;
    private String billNumberCopy;
    private FieldFilterParameter[] initialParams;

    //当前的加载状态
    private int loadState = LoadState.DEFAULT_LOADING;

    /**
     * Inflates the drawer layout and looks up its views. initParameter uses these views, so it
     * must run only after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_right_screen, container,
                false);
        initView();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        rescreenView = (TextView) rootView.findViewById(R.id.tv_rescreening);
        finishView = (TextView) rootView.findViewById(R.id.tv_finish);
        backView = (ImageView) rootView.findViewById(R.id.iv_back);

        listViewClassOne = (ListView) rootView.findViewById(R.id.lv_dalei);
        listViewClassTwo = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        listViewClassThree = (ListView) rootView.findViewById(R.id.lv_xiaolei);

    }

    /**
     * Needs classThreeClickListener, which initScrollListener creates, so it runs after that
     * method.
     */
    private void initClick() {
        rescreenView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        backView.setOnClickListener(this);
        listViewClassThree.setOnItemClickListener(classThreeClickListener);
    }

    /**
     * Order matters: adapters must exist before the listeners that wrap them, and those listeners
     * must exist before clicks are wired.
     */
    private void initEvent() {
        initAdapters();
        initScrollListener();
        initClick();

        // Requests pages 0 and 1 of the unfiltered goods; the page-0 callback replaces the list
        // and the page-1 callback appends to it.
        for(int i=0;i<2;i++){
            loadingDataByDefault(i);
        }
        // Top-category taps stay disabled until the first-stage load succeeds and turns them back
        // on.
        classOneAdapter.setCanBeClick(false);
        classOneAdapter.setCanBeClick(false);
        loadingDataForClassOne();
        // Passes the ids already on the order so the goods adapter can mark them.
        classThreeAdapter.setSelectedGoodsId(selectedGoodsIds);
    }

    private void initScrollListener() {
        classThreeClickListener = new LvClassThreeItemClickListener(classThreeAdapter);
        classThreeScrollListener = new LvClassThreeOnScrollListListener(new LvClassThreeOnScrollListListener.LoadingMore() {
            @Override
            public void loadingMore() {
                //加载更多只针对于没有子类过来的数据
                //判断什么时候触发加载更多
                if (listViewClassThree.getLastVisiblePosition() == (classThreeAdapter.getCount() - 1)) {
                    switch (loadState) {
                        //加载默认的数据
                        case LoadState.DEFAULT_LOADING:
                            ToastUtils.showShort("正在加载更多数据");
                            loadingDataByDefault(page);
                            break;
                    }

                }
            }
        });
        listViewClassThree.setOnScrollListener(classThreeScrollListener);
    }


    private void initAdapters() {
        classOneAdapter = new LvClassOneAdapter();
        classTwoAdapter = new LvClassTwoAdapter();
        classThreeAdapter = new LvClassThreeAdapter();

        listViewClassOne.setAdapter(classOneAdapter);
        listViewClassTwo.setAdapter(classTwoAdapter);
        listViewClassThree.setAdapter(classThreeAdapter);
    }

    private void initData() {
        //初始化获取商品类参数类表
        initFilterEntities();
        screeningDataUtil = new ScreeningDataUtil(activity);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rescreening:
                // Calls cleanAll on the goods adapter and fetches pages 0 and 1 again without
                // category filters. selectedFilters, secondStageFilters and goodsCache are left as
                // they are.
                classThreeAdapter.cleanAll();
                for(int i=0;i<2;i++){
                    loadingDataByDefault(i);
                }
                break;
            case R.id.tv_finish:
                // Passes null for the parameters together with the goods newly selected in this
                // drawer. setInterFace must have been called first, or this call fails on a null
                // callback.
                List<GoodsVoForMove>newSelectDatas=classThreeAdapter.getNewSelectDatas();
                //提交参数
                resultCallback.returnResult(null, newSelectDatas);
                //清除缓存数据
                goodsCache.clear();
                // The cache was dropped just above, so the next top-category tap fetches from the
                // server again.
                classThreeAdapter.cleanAll();
                drawerLayout.closeDrawer(Gravity.RIGHT);

                break;
            case R.id.iv_back:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
        }
    }

    /**
     * Entry point the host calls once the view exists. It stores each argument twice: once in the
     * fields read by category and subcategory loads, and once in the copies read by unfiltered
     * loads. It then builds the filter groups before wiring and loading, because the loads started
     * by initEvent depend on screeningDataUtil and the group lists.
     */
    public void initParameter(GoodsMoveSelectType goodsMoveSelectType, boolean onlyInStock, String stockFilter, String sortField, String keyword, String billNumber,
                              FieldFilterParameter[] mParams, DrawerLayout drawerLayout, List<String>selectedGoodsIds) {
        //参数初始化赋值
        this.goodsMoveSelectType = goodsMoveSelectType;
        this.onlyInStock = onlyInStock;
        this.stockFilter = stockFilter;
        this.sortField = sortField;
        this.keyword = keyword;
        this.billNumber = billNumber;

        // mParams and currentParams start as the same array, but the category path and the
        // subcategory path replace them separately.
        this.mParams = mParams;
        this.currentParams = mParams;
        this.drawerLayout = drawerLayout;
        this.selectedGoodsIds=selectedGoodsIds;
        //第一次参数赋值
        this.selectType = goodsMoveSelectType;
        this.includeZeroStock = onlyInStock;
        this.stockFilterValue = stockFilter;
        this.sortOrder = sortField;
        this.searchKey = keyword;
        this.billNumberCopy = billNumber;

        this.initialParams = mParams;

        //初始化数据
        initData();
        //初始化控件
        initEvent();
    }

    /**
     * 筛选商品类别
     */
    private void initFilterEntities() {
        // Builds one ParentEntity per filter group name reported by the goods field filter task. A
        // group is marked selected and shows its display name when mParams holds a parameter with
        // that name; otherwise it shows the "all" string.
        classEntities = new ArrayList<>();
        selectedFilters = new HashMap<>();
        secondStageFilters = new HashMap<>();
        List<String> groups = null;
        List<FieldFilterParameter> filterParams = null;
        groupEntities = new ArrayList<ParentEntity>();
        LoadFieldFilterParameterListAsyncTask task = null;

        // The task is created by reflection. If that fails, the stack trace is printed, groups
        // stays null and the method returns with both entity lists empty.
        try {
            Class clazz = LoadGoodsFieldFilterParameterListAsyncTask.class;
            task = (LoadFieldFilterParameterListAsyncTask) clazz.newInstance();
            task.setContext(activity);
            task.setName(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (task != null) {
            groups = task.getFieldFilterParameterNames();
        }
        // filterParams stays null when no starting parameters were given, and isSelector then
        // returns null for every group.
        if (mParams != null) {
            filterParams = Arrays.asList(mParams);
        }
        if (CollectionUtils.isEmpty(groups)) {
            return;
        }

        String all = getString(R.string.all);
        for (int index = 0; index < groups.size(); index++) {
            ParentEntity parent = new ParentEntity();
            parent.setGroupName(groups.get(index));
            if (LogUtils.IS_ENABLED) {
                LogUtils.i("名字在这" + groups.get(index));
            }

            FieldFilterParameter groupEntitiesParameter = isSelector(filterParams, groups.get(index));
            if (groupEntitiesParameter == null) {
                parent.setSelect(false);
                parent.setValue(all);
            } else {
                // Fills a missing display name from the string resource named by the display code
                // and writes it back into the parameter object.
                if (StringUtils.isEmpty(groupEntitiesParameter.getDisplayName())) {
                    groupEntitiesParameter.setDisplayName(Utils.getString(getActivity(), groupEntitiesParameter.getDisplayCode()));
                }
                parent.setSelect(true);
                parent.setValue(groupEntitiesParameter.getDisplayName());
            }
            // Property groups take their title from the configured property labels; other groups
            // take it from the string resource named by the group.
            if (isProperty(groups.get(index))) {
                parent.setTitle(getProperty(groups.get(index)));
            } else {
                parent.setTitle(Utils.getString(activity.getApplication(), groups.get(index)));
            }
            groupEntities.add(parent);
            classEntities.add(parent);
        }
    }

    /**
     * 清空数据，加载默认的数据
     *
     * @param pageNum
     */
    public void loadingDataByDefault(final int pageNum) {
        // Brands come from the last saved brand string split on commas, with the fixed name 赠品
        // appended, e.g. "a,b" gives [a, b, 赠品]. With no saved brand, null is passed.
        String brand = PrincipalUtils.getLastBrand(activity);
        List<String> brands = null;

        if (StringUtils.isNotEmpty(brand)) {
            brands = new ArrayList<String>();
            String[] brandArr = brand.split(",");
            if (null != brandArr && 0 < brandArr.length) {
                for (String b : brandArr) {
                    brands.add(b);
                }

                brands.add("赠品");
            }
        }
        // Uses the copied starting settings and initialParams, so it ignores any category choice.
        // When includeZeroStock is true, the stock filter sent is "0" instead of stockFilterValue.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, pageNum, PrincipalUtils.isLoginAuthorizationIn
                (activity, LoginAuthorization.mgmtApp), brands, selectType, includeZeroStock ? "0" : stockFilterValue, Boolean.valueOf(includeZeroStock), sortOrder, searchKey,
                billNumberCopy, initialParams, null);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, pageNum) {
            @Override
            public void callback(List<GoodsVoForMove> data, int count) {
                // Page 0 replaces the goods list and sets the next page to 1. Any other page
                // appends and advances page by the callback's second argument, e.g. page 1 plus an
                // argument of 1 gives 2.
                if (pageNum == 0) {
                    classThreeAdapter.setDatas(data);
                    ToastUtils.showLocation("加载数据完成");
                    page = 1;
                } else {
                    classThreeAdapter.addDatas(data);
                    ToastUtils.showLocation("加载数据完成");
                    page = page + count;
                }
                if (CollectionUtils.isNotEmpty(data)) {
                }
                // Marks unfiltered mode so scrolling may load more, and tells the scroll listener
                // which page comes next.
                loadState = LoadState.DEFAULT_LOADING;
                classThreeScrollListener.setPageNum(page);
            }
            @Override
            public void loadError(String message) {
                ToastUtils.showLocation("加载数据失败,请检查网络设置");
            }
        });

        task.execute();
    }


    /**
     * 点击第二个列表，获取对应类的数据,加载的不是默认的数据，所以state不用变为加载默认的数据
     *
     * @param groupPosition  筛选项的位置
     * @param parentPosition 一级类的位置
     * @param selectPosition 二级列表的item位置
     */
    public void loadingDataBySecondClass(final int groupPosition, int parentPosition, int selectPosition) {

        // name identifies the tapped subcategory row, code is the top category's code and code2 is
        // the subcategory's code.
        String name = classEntities.get(groupPosition).getFieldFilterParameters().get(parentPosition).getChildNames().get(selectPosition).getName();

        String code = classEntities.get(groupPosition).getFieldFilterParameters().get(parentPosition).getCode();
        String code2 = classEntities.get(groupPosition).getFieldFilterParameters().get(parentPosition).getChildNames().get(selectPosition).getCode();

        // Does nothing until a top-category load has filled secondStageFilters.
        if (secondStageFilters != null && secondStageFilters.size() > 0) {
            // Edits the first FieldFilter of the top category's parameter in place: a real row
            // sets the subcategory code, and the "all" row sets the top category's own code. The
            // edited object is shared with the top-category list and is stored under the group
            // name, replacing that group's earlier entry.
            FieldFilterParameter classFilters = classEntities.get(groupPosition).getFieldFilterParameters().get(parentPosition);
            FieldFilter[] fieldFilters = classFilters.getFieldFilters();
            if (!activity.getResources().getString(R.string.all).equals(name)) {
                fieldFilters[0].setValue(code2);
            } else {
                fieldFilters[0].setValue(code);
            }
            classFilters.setFieldFilters(fieldFilters);
            secondStageFilters.put(classEntities.get(groupPosition).getGroupName(), classFilters);
            //点击item传递给后台的FieldFilterParameter[]
            processSecondStageResult();
        }
    }

    /**
     * 初始化一级类的数据
     */
    public void loadingDataForClassOne() {
        // Shows the loading indicator, then on a new thread asks ScreeningDataUtil for first-stage
        // goods_category_name data and registers the handler for its result. The handler dismisses
        // the indicator on every path.
        activity.showLoading();
        new Thread() {
            @Override
            public void run() {
                //加载一级类数据
                screeningDataUtil.loadingFirstStageData("goods_category_name", 1, activity);
                screeningDataUtil.setFirstStageScreenInterface(new ScreeningDataUtil.LoadingFirstStageFinish() {
                    @Override
                    public void firstStageData(final List<FieldFilterParameter> parentFieldFilterList) {
                        // With no top categories, the list stays empty and top-category taps stay
                        // disabled.
                        if (parentFieldFilterList == null || parentFieldFilterList.size() == 0) {
                            activity.dismissLoading();
                            return;
                        }
                        classOneParameters = parentFieldFilterList;
                        classOneAdapter.setData(classOneParameters);
                        //一级类的点击事件
                        classOneClickListener = new LvClassOneItemClickListener(classOneAdapter, classThreeAdapter, classOneParameters, new LvClassOneItemClickListener.ReturnResult() {
                            @Override
                            public void returnResult(int position) {
                                // A position already in goodsCache shows its stored goods and
                                // skips the goods request, but subcategories are still reloaded.
                                // Subcategory taps stay disabled until that reload reaches
                                // setupSecondClass.
                                if (goodsCache.containsKey(position)) {
                                    classThreeAdapter.setDatas(goodsCache.get(position));
                                    classTwoAdapter.setSelectItem(-1);
                                    loadingSecondListData(1, position, classOneParameters.get(position).getId());
                                    selectedClassOne = position;
                                    classTwoAdapter.setCanBeClick(false);
                                } else {
                                    //第一位指：商品类别筛选项的所在位置，一级类对应position=1
                                    //二级类需要重新清空选中项为-1
                                    classTwoAdapter.setSelectItem(-1);
                                    loadingSecondListData(1, position, classOneParameters.get(position).getId());
                                    //selectedClassOne标记当前选中的哪个item
                                    selectedClassOne = position;
                                    //按所选一级类加载商品数据
                                    applyGroupFilter(1, position);
                                    classTwoAdapter.setCanBeClick(false);
                                }
                            }

                            @Override
                            public void showDefault() {
                                //清空数据
                                classTwoAdapter.cleanAll();
                                // Clears the subcategories and reloads unfiltered page 0, whose
                                // callback puts loadState back so load-more works again.
                                loadingDataByDefault(0);
                            }
                        });

                        listViewClassOne.setOnItemClickListener(classOneClickListener);
                        // Stores the top categories on group 1 of both lists; later steps reach
                        // them through classEntities.get(1).
                        groupEntities.get(1).setFieldFilterParameters(classOneParameters);
                        classEntities.get(1).setFieldFilterParameters(classOneParameters);
                        activity.dismissLoading();
                        classOneAdapter.setCanBeClick(true);

                    }

                    @Override
                    public void loadingFail() {
                        ToastUtils.showLong("数据加载失败,请检查网路设置并关闭界面重新打开");
                        activity.dismissLoading();
                    }
                });
            }
        }.start();
    }


    /**
     * 根据商品类别Id加载下一级商品类别,主要是构建classEntities对象的childName数据
     * classEntities对象的parentPosition改变，加载到对应的fieldFilterGroup去
     */
    public void loadingSecondListData(final int type, final int parentPosition, String goodsCategoryId) {
        // Fetches the child categories of goodsCategoryId. On success it stores them on the
        // top-category parameter at parentPosition, where loadingDataBySecondClass reads them, and
        // fills the subcategory list. On failure it only shows a toast, and subcategory taps stay
        // as they were.
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(activity, goodsCategoryId);
        //task执行完任务的返回值
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<GoodsCategory> childNames = ((LoadGoodsCategoryListAsyncTaskResult) result).getGoodsCategories();
                        if (childNames != null) {
                            classEntities.get(1).getFieldFilterParameters().get(parentPosition).setChildNames(childNames);
                            setupSecondClass(childNames);
                        } else {
                            setupSecondClass(null);
                        }
                        break;
                    default:
                        ToastUtils.showLocation("加载失败,请检查网络设置");
                        break;
                }
            }
        });
        task.execute();

    }

    /**
     * Puts an "all" row with a null code at position 0 of the given list, shifting real
     * subcategories to position 1 onward. An empty or null list becomes a single placeholder row
     * instead. Either way a fresh click listener is attached and subcategory taps are turned back
     * on.
     */
    private void setupSecondClass(List<GoodsCategory> goodsCategories) {
        if (CollectionUtils.isNotEmpty(goodsCategories)) {
            //第一个item
            GoodsCategory all = new GoodsCategory();
            all.setCode(null);
            all.setName("全部");
            goodsCategories.add(0, all);
            classTwoAdapter.setDatas(goodsCategories);
        } else {
            List<GoodsCategory> noData = new ArrayList<>();
            GoodsCategory goodsCategory = new GoodsCategory();
            goodsCategory.setName("此类商品下没有细分类");
            noData.add(goodsCategory);
            classTwoAdapter.setDatas(noData);
        }

        classTwoClickListener = new LvClassTwoItemClickListener(classTwoAdapter, classThreeAdapter, new LvClassTwoItemClickListener.ReturnResult() {
            @Override
            public void returnResult(int position) {
                // Uses selectedClassOne to find which top category the tapped row belongs to.
                loadingDataBySecondClass(1, selectedClassOne, position);

            }

            @Override
            public void showDefault() {
                // Returns to the goods cached for the current top category.
                classThreeAdapter.setDatas(goodsCache.get(selectedClassOne));
            }
        });

        listViewClassTwo.setOnItemClickListener(classTwoClickListener);
        classTwoAdapter.setCanBeClick(true);
    }


    /**
     * Receives the drawer's result; the finish button passes null params and the newly selected
     * goods.
     */
    public interface ReturnResult {
        void returnResult(FieldFilterParameter[] params, List<GoodsVoForMove> goodsVo);
    }


    public void setInterFace(ReturnResult resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Returns the first parameter whose name equals filterName, or null for a null or empty list
     * or when nothing matches.
     */
    public FieldFilterParameter isSelector(List<FieldFilterParameter> filterParams, String filterName) {
        FieldFilterParameter param = null;
        if (!CollectionUtils.isEmpty(filterParams)) {
            for (FieldFilterParameter p : filterParams) {
                if (p.getName().equals(filterName)) {
                    param = p;
                    return param;
                }
            }

        }
        return param;
    }

    /**
     * Arrays.binarySearch gives a correct answer only if Common.PROPERTYS is sorted in natural
     * order.
     */
    public boolean isProperty(String name) {
        return Arrays.binarySearch(Common.PROPERTYS, name) >= 0;
    }


    /**
     * Maps property1, property2 and property3 to their configured labels; any other name gives
     * null.
     */
    public String getProperty(String name) {
        return "property1".equals(name) ? ConfigureHelper.getPdaGoodsPropertyOne() : "property2".equals(name) ? ConfigureHelper.getPdaGoodsPropertyTwo() : "property3".equals(name) ?
                ConfigureHelper.getPdaGoodsPropertyThree() : null;
    }

    /**
     * Turns the current selectedFilters values into an array in HashMap iteration order and
     * replaces mParams when compare finds a difference. It then loads page 0 of goods for the
     * tapped top category.
     */
    public void proecssFirstStageResult(int selectPosition) {
        List<FieldFilterParameter> filterParams = new ArrayList<FieldFilterParameter>();

        for (FieldFilterParameter p : selectedFilters.values()) {
            filterParams.add(p);
        }
        FieldFilterParameter[] fii = filterParams.toArray(new FieldFilterParameter[filterParams.size()]);
        ScreenResult res = new ScreenResult(fii);
        res.setStatus(ScreenResult.RESULT_OK);
        if (res != null && !compare(res.getParams(), mParams)) {
            mParams = res.getParams();
        }
        loadGoodsByCategory(0, selectPosition);
    }

    /**
     * Works like proecssFirstStageResult on secondStageFilters and currentParams, then loads page
     * 0 with those parameters; nothing is cached afterwards.
     */
    public void processSecondStageResult() {
        List<FieldFilterParameter> filterParams = new ArrayList<FieldFilterParameter>();

        for (FieldFilterParameter p : secondStageFilters.values()) {
            filterParams.add(p);
        }
        FieldFilterParameter[] fii = filterParams.toArray(new FieldFilterParameter[filterParams.size()]);
        ScreenResult res = new ScreenResult(fii);
        res.setStatus(ScreenResult.RESULT_OK);
        if (res != null && !compare(res.getParams(), currentParams)) {
            currentParams = res.getParams();
        }
        loadGoodsWithParams(0);
    }

    /**
     * A group whose name equals the "all" string clears every selection; any other group records
     * the chosen parameter under its name. A non-empty selection then replaces secondStageFilters
     * entirely, so a later subcategory tap starts from this top-category choice.
     */
    private void applyGroupFilter(int paramePosition, int selectPosition) {
        ParentEntity parent = groupEntities.get(paramePosition);
        ParentEntity classOne = classEntities.get(paramePosition);

        if (!getResources().getString(R.string.all).equals(parent.getGroupName())) {
            selectedFilters.put(parent.getGroupName(), parent.getFieldFilterParameters().get(selectPosition));
        } else {
            selectedFilters.clear();
        }
        if (selectedFilters.size() != 0) {
            secondStageFilters.clear();
            for (Map.Entry<String, FieldFilterParameter> item : selectedFilters.entrySet()) {
                secondStageFilters.put(item.getKey(), item.getValue());
            }
        }
        proecssFirstStageResult(selectPosition);
    }


    /**
     * 加载有商品类别的数据
     *
     * @param pagenum 分页参数
     */
    private void loadGoodsByCategory(int pagenum, final int classIndex) {
        // Loads goods filtered by mParams using the settings that are not the copies; classIndex
        // is the top-category position under which the result is cached.
        List<String> brandNames = null;
        String brand = PrincipalUtils.getLastBrand(activity);
        if (StringUtils.isNotEmpty(brand)) {
            brandNames = new ArrayList<String>();
            String[] brandArr = brand.split(",");
            if (null != brandArr && 0 < brandArr.length) {
                for (String b : brandArr) {
                    brandNames.add(b);
                }

                brandNames.add("赠品");
            }
        }

        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, pagenum, PrincipalUtils.isLoginAuthorizationIn
                (activity, LoginAuthorization.mgmtApp), brandNames, goodsMoveSelectType, (onlyInStock ? "0" : stockFilter), onlyInStock, sortField, keyword, billNumber,
                mParams, null);

        final int finalPagenum = pagenum;
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, finalPagenum) {
            @Override
            public void callback(List<GoodsVoForMove> data, int pageNum) {
                // Page 0 replaces the list; other pages append and add the callback's second
                // argument to pageCountBySecond.
                if (finalPagenum == 0) {
                    pageCountBySecond = 1;
                    classThreeAdapter.setDatas(data);
                } else {
                    pageCountBySecond += pageNum;
                    classThreeAdapter.addDatas(data);
                }
                ToastUtils.showLocation("加载数据完成");
                if (CollectionUtils.isNotEmpty(data)) {

                } else {
                    // An empty or null result clears the goods list by setting null data.
                    classThreeAdapter.setDatas(null);
                }
                // Caches a new list holding the goods now shown, but only the first time this
                // position loads. For example, tapping position 3 twice fetches once, and the
                // second tap is served from the cache. An empty result caches an empty list, which
                // still counts as cached.
                if ((goodsCache.get(classIndex)) == null) {
                    List<GoodsVoForMove> goodsVoForMoves = new ArrayList<>();
                    if (classThreeAdapter.getDatas() != null) {
                        for (GoodsVoForMove g : classThreeAdapter.getDatas()) {
                            goodsVoForMoves.add(g);
                        }
                        goodsCache.put(classIndex, goodsVoForMoves);
                    } else {
                        goodsCache.put(classIndex, goodsVoForMoves);
                    }
                }
                // Category mode stops load-more, and clearing selectedFilters makes the next
                // top-category tap send only that choice.
                loadState = LoadState.SKII_LOADING;
                selectedFilters.clear();
            }

            @Override
            public void loadError(String message) {
                ToastUtils.showLocation("加载数据失败,请检查网络设置");
            }
        });

        task.execute();
    }

    private void loadGoodsWithParams(int pageNum) {
        List<String> brandNames = null;
        String brand = PrincipalUtils.getLastBrand(activity);
        if (StringUtils.isNotEmpty(brand)) {
            brandNames = new ArrayList<String>();
            String[] brandArr = brand.split(",");
            if (null != brandArr && 0 < brandArr.length) {
                for (String b : brandArr) {
                    brandNames.add(b);
                }

                brandNames.add("赠品");
            }
        }

        // Sends currentParams, which hold the subcategory choice.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, pageNum, PrincipalUtils.isLoginAuthorizationIn
                (activity, LoginAuthorization.mgmtApp), brandNames, goodsMoveSelectType, (onlyInStock ? "0" : stockFilter), onlyInStock, sortField, keyword, billNumber,
                currentParams, null);

        final int finalPagenum = pageNum;
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, finalPagenum) {
            @Override
            public void callback(List<GoodsVoForMove> data, int pageNum) {
                if (finalPagenum == 0) {
                    pageCountByDefault = 1;
                    classThreeAdapter.setDatas(data);
                    ToastUtils.showLocation("加载数据完成");
                } else {
                    pageCountByDefault += pageNum;
                    classThreeAdapter.addDatas(data);
                    ToastUtils.showLocation("加载数据完成");
                }
                if (CollectionUtils.isNotEmpty(data)) {

                } else {
                    classThreeAdapter.setDatas(null);
                }
                // Subcategory mode also stops load-more until an unfiltered load finishes.
                loadState = LoadState.FILTER_LOADING;

            }

            @Override
            public void loadError(String message) {
                ToastUtils.showLocation("加载数据失败,请检查网络设置");
            }
        });

        task.execute();
    }

    /**
     * Treats null and empty arrays as equal. Otherwise the arrays are equal only when their
     * lengths match and every pair at the same index is equal by equals, e.g. {} vs null is true,
     * {a} vs {a,b} is false and {a,b} vs {b,a} is false.
     */
    public boolean compare(FieldFilterParameter[] fp1, FieldFilterParameter[] fp2) {
        intl:
        {
            if (fp1 == null || fp1.length == 0) {
                if (fp2 == null || fp2.length == 0)
                    return true;
                else
                    break intl;
            }

            if (fp2 == null || fp2.length == 0) {
                break intl;
            }

            if (fp1.length != fp2.length) {
                break intl;
            }
            for (int i = 0; i < fp1.length; i++) {
                if (!fp1[i].equals(fp2[i])) {
                    break intl;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Kinds of the last finished goods load; only DEFAULT_LOADING lets scrolling fetch another
     * page.
     */
    private static class LoadState {
        static final int DEFAULT_LOADING = 0x00000055;//加载默认数据
        static final int SKII_LOADING = 0x00000056;//按一级类加载数据
        static final int FILTER_LOADING = 0x00000057;//按二级类加载数据
    }

}
