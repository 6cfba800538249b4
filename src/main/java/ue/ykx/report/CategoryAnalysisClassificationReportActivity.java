/*
 * Lets the user pick a goods category, or a single goods item, for a report, then either opens an
 * analysis screen with the choice or returns it as an activity result. The stored category-level
 * preference picks one of two setups: "0" builds three columns from filter parameters, their
 * sub-categories and a paged goods list, while "1" fills the columns from a kind chosen in a
 * dialog. Item clicks write the shared selected name, code and id fields, and the finish click
 * reads them in a fixed priority. Filter parameters held in fields are changed in place before
 * each goods query, and pageIndex drives paging on scroll.
 */
package ue.ykx.report;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.new_screen_fragment.OverKindClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsListAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.NewScreenFragmentEditAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.SecondClassListAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.ThirdGoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.fragment.OverKindClassifyDialogFragment;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 报表页面的品类和商品选择
 */
public class CategoryAnalysisClassificationReportActivity extends BaseActivity implements View.OnClickListener, OverKindClassifyCallback {

    /**
     * The same three list views serve both setups; initEvent gives them different adapters and
     * click listeners depending on the level.
     */
    private ListView firstLevelList;
    private ListView secondLevelList;
    private ListView thirdLevelList;
    /**
     * Filled with one bean per successful sub-category load, plus a "全部" head bean added when the
     * last-issued request finishes.
     */
    private List<NewScreenBean> firstLevelBeans;
    private List<NewScreenBean> secondLevelBeans;
    private List<GoodsVo> goodsVos;
    private NewScreenFragmentEditAdapter firstLevelAdapter;
    private NewScreenFragmentEditAdapter secondLevelAdapter;
    /**
     * Read in onCreate and switched on by initView, initData, initEvent and execute; only "0" and
     * "1" trigger any mode-specific setup.
     */
    private String goodsCategoryLevel; //商品分类层级设置
    /**
     * Next page start for scroll loading. In level "0" it is set to 1 after a first page and then
     * grows by pageStep; in level "1" it grows by one per callback and selections reset it to 0.
     */
    private int pageIndex;
    private EditText searchEditText;
    private ImageView cancelView;
    private ImageView scanView;
    private LinearLayout screenLayout;
    private LinearLayout searchLayout;
    private ThirdGoodsDataListViewAdapter goodsDataAdapter;
    private ThirdGoodsDataListViewAdapter classGoodsAdapter;
    private ImageView finishView;
    private Callback callback;
    /**
     * The six selected fields are written by item clicks and read by the finish click, which
     * prefers goods, then second level, then first level.
     */
    private String selectedFirstName;
    private String selectedFirstCode;
    private String selectedSecondName;
    private String selectedSecondCode;
    private String selectedGoodsName;
    private String selectedGoodsId;
    /**
     * Created only in level "0"; receives message 101 to show the first column and 102 to scroll
     * the goods list to the top.
     */
    private Handler mHandler;
    /**
     * Current search keyword, or null when the search box is empty; it is passed to both goods
     * loaders.
     */
    private String mKeyword;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Rebuilt by loadingData from categoryParam and extraParam, with the category parameter placed
     * first, so loadingGoodsData normalises only that parameter.
     */
    private FieldFilterParameter[] mParams;
    private FieldFilterParameter categoryParam;       //选中的商品类目
    private FieldFilterParameter extraParam;          //选中的额外filter
    private List<GoodsCategory> categoryList;   //当前类目下的子类目列表
    private GoodsCategory selectedGoodsCategory;  //被选中的商品类目
    /**
     * These are compile-time constant fields, which lets them serve as switch case labels as well
     * as column level codes and a page start.
     */
    private final int levelZero = 0;
    private final int levelOne = 1;
    private final int levelTwo = 2;
    private FieldOrder[] sortOrders = LoadGoodsListAsyncTask.createDateDescOrders; //list排序参数
    /**
     * Re-read from preferences on every goods callback; when false, goods whose quantity equals
     * zero are removed from the result.
     */
    private boolean classificationChoose = true;       //分类选择
    /**
     * Remembered so that scroll paging in level "1" repeats the same load type as the last search
     * or reset.
     */
    private int listLoadType; //列表加载数据的方式 0：默认的加载方式 1:根据关键字加载的方式
    private int keywordLoadType = 1; //根据关键字进行加载的方式
    private int defaultLoadType = 0;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all; //商品查询类型
    /**
     * Taken from the launching intent in initData; along with the "goodsAnalysis" and
     * "categoryAnalysis" extras, they decide how the finish click delivers the selection.
     */
    private String goodsAnalysisFlag = null;
    private String categoryAnalysisFlag = null;
    private String categoryAnalysisExtraFlag = null;

    private OverKindClassifyDialogFragment kindDialog; //大类分类
    private FieldFilterParameter selectedKind;
    /**
     * Single-element array holding the kind chosen in the dialog. Its first filter is rewritten in
     * place by the column clicks and then read by loadGoodsList and loadGoodsBrands.
     */
    private FieldFilterParameter[] kindParams; //选中的大类
    /**
     * Saved from the kind's first filter when the kind is chosen, so that choosing "全部" in the
     * first column can put the original filter value back.
     */
    private Object allFilterValue;  //value为”全部“时，对应的filter的value值
    /**
     * The currently highlighted first-column category in level "1". Clicks clear its selected flag
     * before marking the new item, and the second-column "all" item uses its code.
     */
    private GoodsCategory selectedSecondClass;  //被选中的二级商品目录
    private SecondClassListAdapter secondClassAdapter;
    private GoodsListAdapter goodsCategoryAdapter;
    private View dividerOne;
    private View dividerTwo;
    private OrderButton kindButton;
    private OrderButton brandButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_right_screen_l);
        // Read before the init methods because each of them switches on this level; an empty value
        // leaves adapters, handler and search field unset.
        goodsCategoryLevel = SharedPreferencesUtils.getString(this, "user", "goods_categoryLeves", "");
        // Holds the "categoryAnalysis" extra, one of the flags that route the finish click.
        categoryAnalysisExtraFlag = getIntent().getStringExtra("categoryAnalysis");
        initView();
        initData();
        initEvent();
    }

    /**
     * 加载类目下的子类目，生成第二层列表数据
     *
     * @param loadType 1:最后一个类目，加载完成后刷新第一层列表
     */
    private void loadSubCategories(final NewScreenBean bean, final String parentId, final int loadType) {
        // The category task runs asynchronously, and its callback wires the loaded children into
        // the given level-zero bean.
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(this, parentId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The bean's original object is the filter parameter it was built from
                            // in loadFieldFilterParameters, so this cast depends on that
                            // construction.
                            FieldFilterParameter fieldFilterParameter = (FieldFilterParameter) bean.getOriginal_bean();
                            categoryList = result.getGoodsCategories();
                            if (categoryList != null) {
                                // A synthetic "全部" child with a null code goes to the head of the
                                // children, so each parent with children offers an all option at
                                // index 0.
                                GoodsCategory category = new GoodsCategory();
                                category.setCode(null);
                                category.setName("全部");
                                categoryList.add(0, category);
                                fieldFilterParameter.setChildNames(categoryList);
                            } else {
                                fieldFilterParameter.setChildNames(null);
                            }
                            bean.setOriginal_bean(fieldFilterParameter);
                            List<NewScreenBean> childList = null;
                            if (categoryList != null) {
                                childList = new ArrayList<>();
                                // Each child becomes a level-one bean that points back to its
                                // parent bean; the second-level click listener follows that link
                                // to reach the parent's filter parameter.
                                for (GoodsCategory classify : categoryList) {
                                    NewScreenBean newScreenBean = new NewScreenBean();
                                    newScreenBean.setName(classify.getName());
                                    newScreenBean.setId(classify.getId());
                                    newScreenBean.setParent_id(bean.getId());
                                    newScreenBean.setParent_name(bean.getName());
                                    newScreenBean.setClassCode(levelOne);
                                    newScreenBean.setFatherBean(bean);
                                    newScreenBean.setOriginal_bean(classify);
                                    childList.add(newScreenBean);
                                }
                                bean.setChildList(childList);
                            }
                            // Beans are appended in the order their requests complete, not the
                            // order the parameters were listed.
                            firstLevelBeans.add(bean);

                            // Only the request issued for the last parameter carries loadType 1;
                            // its completion adds the head row and posts message 101 so the
                            // handler sets the first column's data.
                            if (loadType == levelOne) {
                                // This local shadows the outer bean. It is the "全部" head row,
                                // which has no original parameter and no children, and the
                                // first-level click listener handles it by name.
                                NewScreenBean bean = new NewScreenBean();
                                bean.setName("全部");
                                firstLevelBeans.add(0, bean);
                                mHandler.sendEmptyMessage(101);
                                setDividersVisible(true);
                            }
                            break;
                        default:
                            // Non-success statuses are passed to the shared error handler with
                            // this activity and the result.
                            AsyncTaskUtils.handleMessage(CategoryAnalysisClassificationReportActivity.this, result, 6);
                    }
                } else {
                    ToastUtils.showLong("加载失败,请退出重试");
                }
            }

        });
        task.execute();
    }

    /**
     * The column dividers are shown once any column gets data and are hidden again by the level
     * "1" reset in execute.
     */
    private void setDividersVisible(boolean isVisible) {
        if (isVisible) {
            dividerOne.setVisibility(View.VISIBLE);
            dividerTwo.setVisibility(View.VISIBLE);
        } else {
            dividerOne.setVisibility(View.GONE);
            dividerTwo.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the filter parameters for one parameter name, turns each into a level-zero bean and
     * starts a sub-category load for it.
     */
    private void loadFieldFilterParameters(String fieldFilterParameterName) {
        final LoadFieldFilterParameterListAsyncTask loadFieldFilterParameterListAsyncTask = new LoadGoodsFieldFilterParameterListAsyncTask();
        loadFieldFilterParameterListAsyncTask.setName(fieldFilterParameterName);
        loadFieldFilterParameterListAsyncTask.setContext(this);
        loadFieldFilterParameterListAsyncTask.setAsyncTaskCallback(
                new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
                    @Override
                    public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    List<FieldFilterParameter> fieldFilterParameters = result.getFieldFilterParameters();

                                    if (fieldFilterParameters != null && fieldFilterParameters.size() > 0) {
                                        // Counts the position in the loop so that only the final
                                        // parameter's sub-category request is flagged as last
                                        // (loadType 1). For three parameters the flags are 0, 0
                                        // and 1.
                                        int size = 0;
                                        for (FieldFilterParameter fieldFilterParameter : fieldFilterParameters) {
                                            NewScreenBean newScreenBean = new NewScreenBean();
                                            newScreenBean.setOriginal_bean(fieldFilterParameter);
                                            newScreenBean.setName(fieldFilterParameter.getDisplayName());
                                            newScreenBean.setId(fieldFilterParameter.getId());
                                            newScreenBean.setDisplay_code(fieldFilterParameter.getDisplayCode());
                                            newScreenBean.setClassCode(levelZero);
                                            newScreenBean.setIs_selected(false);
                                            //最后一项加载完成后刷新第一层列表
                                            int i = 0;
                                            if (size != fieldFilterParameters.size() - 1) {
                                                i = 0;
                                                loadSubCategories(newScreenBean, fieldFilterParameter.getId(), i);
                                            } else {
                                                i = 1;
                                                loadSubCategories(newScreenBean, fieldFilterParameter.getId(), i);
                                            }
                                            size++;
                                        }

                                    }
                                    break;
                                default:
                                    AsyncTaskUtils.handleMessage(CategoryAnalysisClassificationReportActivity.this, result, 6);
                            }
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(CategoryAnalysisClassificationReportActivity.this, null, R.string.loading_fail));
                        }
                        // The loading indicator is dismissed on every outcome, although
                        // sub-category requests started above may still be running.
                        dismissLoading();
                    }
                }
        );
        loadFieldFilterParameterListAsyncTask.execute();
    }

    /**
     * 加载商品信息
     */
    private void loadGoodsList(int start, final int loadType) {
        listLoadType = loadType;  //加载数据的方式
        FieldFilterParameter searchFilterParameter = null;
        FieldFilterParameter[] params = null;
        // With no kind chosen, params stays null and the query is limited only by brand, keyword
        // and sort order.
        if (kindParams != null && kindParams.length > 0) {
            searchFilterParameter = kindParams[0];
        }
        if (searchFilterParameter != null) { //以选中的大类作为查询参数
            params = new FieldFilterParameter[]{searchFilterParameter};
        }

        if (params != null && params.length > 0) {
            for (FieldFilterParameter filterParameter : params) {
                // In the default load type with no keyword, the kind filter is normalised in
                // place: operator eq, '%' removed, category_code switched to category_name. For
                // example, "%ABC%" becomes "ABC". The change stays on kindParams[0] for later
                // queries.
                if (listLoadType == defaultLoadType && StringUtils.isEmpty(mKeyword)) { //默认的加载方式
                    filterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    String value = (String) filterParameter.getFieldFilters()[0].getValue();
                    if (StringUtils.isNotEmpty(value)) {
                        if (value.indexOf("%") != -1) {
                            value = value.replaceAll("%", "");
                        }
                        filterParameter.getFieldFilters()[0].setValue(value);
                    }

                    String field = filterParameter.getFieldFilters()[0].getField();
                    if (StringUtils.isNotEmpty(field) && StringUtils.equals(field, "category_code")) { //如果Field为分类的编码时，那么切换成分类的名称
                        filterParameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }
        // The stored last-brand string is a comma-separated id list: "b1,b2" becomes ["b1","b2"],
        // and an empty string gives null so no brand limit is sent.
        String lastBrandStr = PrincipalUtils.getLastBrand(CategoryAnalysisClassificationReportActivity.this);
        List<String> brands;
        if (StringUtils.isNotEmpty(lastBrandStr)) {
            brands = new ArrayList<>();  //ids的格式为:brandId1,brandId2,brandId3
            String[] ids = lastBrandStr.split(",");
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    brands.add(id);
                }
            }
        } else {
            brands = null;
        }
        // Unlike loadingGoodsData, this query always uses GoodsSelectType.all, whatever
        // goodsSelectType holds.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, start, brands, null, null, GoodsSelectType.all, mKeyword, false, params, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, start, true) {

            @Override
            public void loadError(String errorMessage) {

            }

            @Override
            public void callback(List<GoodsVo> goodsList, int pageStep) {
                if(goodsList != null){
                    classificationChoose = SharedPreferencesUtils.getBoolean(mContext, "user", "isClassificationChoose", true); //是否分类选择
                    //对商品进行过滤
                    if (CollectionUtils.isNotEmpty(goodsList)) {
                        // The explicit iterator allows removal while looping. Bundled promotion
                        // goods are always dropped, and zero-quantity goods are dropped when the
                        // switch is off. compareTo is used so that a quantity such as 0.00 also
                        // counts as zero.
                        for (Iterator<GoodsVo> goodsIterator = goodsList.iterator(); goodsIterator.hasNext(); ) {
                            GoodsVo goodsVo = goodsIterator.next();
                            if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) { //组合商品不进行显示
                                goodsIterator.remove();
                                continue;
                            } else if (classificationChoose == false) { //根据开关控制是否显示软件余量为0的商品
                                if (goodsVo.getQty().compareTo(BigDecimal.ZERO) == 0) {
                                    goodsIterator.remove();
                                }
                            }
                        }
                    }
                    // The page start decides between replacing and appending, so a scroll load
                    // with pageIndex 0 replaces the list instead of adding to it.
                    if (start == 0 || start == -1) {
                        classGoodsAdapter.setDatas(goodsList);
                    } else {
                        classGoodsAdapter.addDatas(goodsList);
                    }
                    if(goodsList.size() >0) {
                        setDividersVisible(true);
                    }
                }else{
                    // A null list clears the goods column and shows a toast; dividers are left as
                    // they were.
                    classGoodsAdapter.setDatas(null);
                    ToastUtils.showLong("系统无法加载到对应的商品");
                }
                dismissLoading();
                // Grows by one per delivered callback, whatever pageStep is, and is also
                // incremented after a null list.
                pageIndex = pageIndex + 1;
            }
        });
        task.execute();

    }

    /**
     * 获取指定父分类下面的子分类列表
     *
     * @param parentId 父分类id
     * @param index    0:填充第一列 1:填充第二列
     */
    private void loadCategoryList(String parentId, final int index) {
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(this, parentId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The synthetic item is stored as the current selection below, so the
                            // next click in that column can clear its selected flag.
                            GoodsCategory goodsCategoryTrue = new GoodsCategory();
                            goodsCategoryTrue.setSelected(true);
                            goodsCategoryTrue.setName("全部");
                            goodsCategoryTrue.setCode("all");
                            List<GoodsCategory> goodsCategoryList = result.getGoodsCategories();
                            if (goodsCategoryList != null && goodsCategoryList.size() > 0) {
                                switch (index) {
                                    case levelZero:
                                        // If no kind is set by the time the result arrives, the
                                        // first column is left unchanged.
                                        if (kindParams == null) {
                                            break;
                                        }
                                        goodsCategoryList.add(0, goodsCategoryTrue);
                                        // The loaded list, including the "全部" head, is also stored
                                        // as the kind parameter's children, and loadGoodsBrands
                                        // copies them into its query parameter.
                                        kindParams[0].setChildNames(goodsCategoryList);
                                        secondClassAdapter.setDatas(goodsCategoryList);
                                        selectedSecondClass = goodsCategoryTrue;
                                        break;
                                    case levelOne:
                                        goodsCategoryList.add(0, goodsCategoryTrue);
                                        goodsCategoryAdapter.setDatas(goodsCategoryList);
                                        selectedGoodsCategory = goodsCategoryTrue;
                                        break;
                                }
                            } else {
                                // With no children, the column shows only the "全部" item, and the
                                // selection fields keep their previous values.
                                List<GoodsCategory> goodsCategoriesTrue = new ArrayList<>();
                                goodsCategoriesTrue.add(goodsCategoryTrue);
                                switch (index) {
                                    case levelZero:
                                        secondClassAdapter.setDatas(goodsCategoriesTrue);
                                        break;
                                    case levelOne:
                                        goodsCategoryAdapter.setDatas(goodsCategoriesTrue);
                                        break;
                                }
                            }
                            setDividersVisible(true);
                            break;
                        default:
                            // Any non-success status gets the same toast, with no status-specific
                            // handling.
                            ToastUtils.showLong("系统无法加载商品数据,请退出后重试");
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:  //扫一扫
                // Checks the camera permission first; the scanner opens only once the permission
                // is granted.
                getCameraPermissionsAndTakeScreenCode();  //获取相机权限并打开
                break;
            case R.id.iv_cancel:
                // Clearing the text is delivered to the search text watcher attached for the
                // current level.
                searchEditText.setText("");  //搜索弹框清空
                break;
            case R.id.ob_select_order_type:
                // Only level "1" creates kindDialog and shows the kind button, so this click comes
                // only from that setup.
                kindDialog.show(getFragmentManager(), "kind");
                break;
            case R.id.tv_finish:
                // Resolves the choice in priority order: a selected goods (name and id), then a
                // second-level category (name and code), then a first-level one, and finally the
                // level "1" kind button showing "全部". Otherwise name, code and id stay null.
                String name = null;
                String code = null;
                String id = null;
                if (StringUtils.isNotEmpty(selectedGoodsName)) { //直接选择商品跳转
                    name = selectedGoodsName;
                    id = selectedGoodsId;
                } else if (StringUtils.isNotEmpty(selectedSecondName)) { //二级菜单选择跳转
                    name = selectedSecondName;
                    code = selectedSecondCode;
                } else if (StringUtils.isNotEmpty(selectedFirstName)) { //一级菜单选择跳转
                    // The first-level "全部" row sends an empty code rather than a real category
                    // code.
                    if (selectedFirstName.equals("全部")) {
                        name = selectedFirstName;
                        code = "";
                    } else {
                        name = selectedFirstName;
                        code = selectedFirstCode;
                    }
                } else if (goodsCategoryLevel.equals("1")) { //报表选择品类的状态下的全部
                    if (kindButton.getText().equals("全部")) {
                        name = "全部";
                    }
                }
                // Routing follows the launch flags in order. goods_analysis and goodsAnalysis need
                // a goods id; category_analysis and categoryAnalysis need a category name other
                // than "全部" and no goods id. With no flag, whatever was resolved is returned as
                // result code 1.
                if (StringUtils.isNotEmpty(goodsAnalysisFlag)) {
                    if (StringUtils.isNotEmpty(id)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("code", code);
                        bundle.putString("id", id);
                        startActivity(GoodsAnalysisActivity.class, bundle);
                        finish();
                    } else {
                        ToastUtils.showLong("请选择单品进行分析！");
                    }
                } else if (StringUtils.isNotEmpty(categoryAnalysisFlag)) {
                    // For example, picking the first-level "全部" row gives name "全部", which is
                    // rejected here with a toast.
                    if (name != null && !name.equals("全部")) {
                        // A non-null id means a single goods item was chosen, which does not count
                        // as a category for this analysis.
                        if (id != null) {
                            ToastUtils.showLong("请选择有效的品类进行分析！");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("name", name);
                            bundle.putString("code", code);
                            startActivity(CategoryAnalysisActivity.class, bundle);
                            finish();
                        }
                    } else {
                        ToastUtils.showLong("请选择有效的品类进行分析！");
                    }
                } else if (StringUtils.isNotEmpty(getIntent().getStringExtra("goodsAnalysis"))) {
                    if (StringUtils.isNotEmpty(id)) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("code", code);
                        intent.putExtra("id", id);
                        setResult(1, intent);
                        finish();
                    } else {
                        ToastUtils.showLong("请选择单品进行分析！");
                    }

                } else if (StringUtils.isNotEmpty(categoryAnalysisExtraFlag)) {
                    if (name != null && !name.equals("全部")) {
                        if (id != null) {
                            ToastUtils.showLong("请选择有效的品类进行分析！");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            intent.putExtra("code", code);
                            setResult(1, intent);
                            finish();
                        }
                    } else {
                        ToastUtils.showLong("请选择有效的品类进行分析！");
                    }

                } else {
                    // Without flags, the selection is returned even when name, code and id are all
                    // null.
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("code", code);
                    intent.putExtra("id", id);
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * First column of level "0". It clears all downstream selections and goods, then either shows
     * the clicked parameter's children or, for the "全部" row, reloads every goods item.
     */
    private AdapterView.OnItemClickListener firstLevelClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            firstLevelAdapter.selectedIndex = position;
            secondLevelAdapter.selectedIndex = -1;
            goodsDataAdapter.setDatas(null);
            goodsDataAdapter.notifyDataSetChanged();
            selectedSecondName = null;
            selectedSecondCode = null;
            selectedGoodsName = null;
            selectedGoodsId = null;
            NewScreenBean bean = (NewScreenBean) firstLevelAdapter.getItem(position);
            selectedFirstName = bean.getName();
            if (bean != null && !StringUtils.equals(bean.getName(), "全部")) {
                List<NewScreenBean> childList = bean.getChildList();
                if (childList != null) {
                    secondLevelAdapter.setDatas(childList);
                    // Index 0 highlights the synthetic "全部" child. Goods are not reloaded on this
                    // path; they load when a second-level item is clicked.
                    secondLevelAdapter.selectedIndex = 0;
                } else {
                    secondLevelAdapter.setDatas(null);
                }
                FieldFilterParameter fieldFilterParameter = (FieldFilterParameter) bean.getOriginal_bean();
                selectedFirstCode = fieldFilterParameter.getCode();
                // The parameter object stored in the bean is changed in place, so its filter keeps
                // this value until another click rewrites it. Example: code "C1" gives
                // category_name eq "C1".
                fieldFilterParameter.getFieldFilters()[0].setValue(fieldFilterParameter.getCode());
                fieldFilterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                fieldFilterParameter.getFieldFilters()[0].setIsAnd(null);
                fieldFilterParameter.getFieldFilters()[0].setField("category_name");
                categoryParam = fieldFilterParameter;
            } else if (StringUtils.equals(bean.getName(), "全部")) {
                // Dropping categoryParam makes loadingData send no category filter, so the first
                // page of all goods loads.
                categoryParam = null;
                secondLevelAdapter.setDatas(null);
                loadingData(0);

            }
            firstLevelAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Second column of level "0". It points the parent parameter's first filter at the clicked
     * child, or back at the parent's own code for "全部", and reloads goods from the first page.
     */
    private AdapterView.OnItemClickListener secondLevelClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            secondLevelAdapter.selectedIndex = position;
            NewScreenBean bean = (NewScreenBean) secondLevelAdapter.getItem(position);
            if (bean != null) {
                // Set to -1 here, the same value applied after every goods load.
                goodsDataAdapter.clickTemp = -1;
                selectedFirstName=null;
                selectedFirstCode=null;
                selectedGoodsName=null;
                selectedGoodsId=null;
                selectedSecondName = bean.getName();
                // Each child bean was linked to its parent in loadSubCategories, and the parent's
                // original object is the filter parameter being rewritten.
                FieldFilterParameter fatherBean = (FieldFilterParameter) bean.getFatherBean().getOriginal_bean();
                if (!StringUtils.equals(bean.getName(), "全部")) {
                    GoodsCategory classify = (GoodsCategory) bean.getOriginal_bean();
                    selectedSecondCode = classify.getCode();
                    FieldFilter[] fieldFilters = fatherBean.getFieldFilters();
                    fieldFilters[0].setValue(classify.getCode());
                    fieldFilters[0].setOperator(FieldFilter.Operator.eq);
                    fieldFilters[0].setIsAnd(null);
                    fieldFilters[0].setField("category_name");
                    fatherBean.setFieldFilters(fieldFilters);
                } else {
                    // Choosing "全部" filters by the parent code. For example, a parent with code
                    // "P" gives category_name eq "P".
                    fatherBean.getFieldFilters()[0].setValue(fatherBean.getCode());
                    fatherBean.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    fatherBean.getFieldFilters()[0].setIsAnd(null);
                    fatherBean.getFieldFilters()[0].setField("category_name");
                }

                // Only the category parameter is replaced; loadingData then rebuilds mParams and
                // starts from page 0.
                categoryParam = fatherBean;
                loadingData(0);
            }
            secondLevelAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Goods column of level "0". It records the clicked goods without clearing first or second
     * level choices, but the finish click checks goods before categories.
     */
    private AdapterView.OnItemClickListener goodsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            parent.setSelected(true);
            GoodsVo goodsVo = (GoodsVo) goodsDataAdapter.getItem(position);
            goodsDataAdapter.setSeclection(position);
            goodsDataAdapter.notifyDataSetChanged();
            // In category-analysis modes, a goods click stands for its category: the name is the
            // goods' category name, the code is the goods' code, and the goods id stays null so
            // the finish click accepts it as a category.
            if(StringUtils.isNotEmpty(categoryAnalysisFlag)||StringUtils.isNotEmpty(categoryAnalysisExtraFlag)){
                selectedGoodsName = null;
                selectedGoodsId = null;
                selectedSecondName = goodsVo.getCategoryName();
                selectedSecondCode = goodsVo.getCode();
            }else {
                selectedGoodsName = goodsVo.getName();
                selectedGoodsId = goodsVo.getId();
            }

        }
    };
    /**
     * Goods column of level "1". Unlike the level "0" listener, it clears the first and second
     * level selections before recording the goods or its category.
     */
    private AdapterView.OnItemClickListener classGoodsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsVo goodsVo = (GoodsVo) classGoodsAdapter.getItem(position);
            classGoodsAdapter.setSeclection(position);
            classGoodsAdapter.notifyDataSetChanged();
            selectedFirstName=null;
            selectedFirstCode=null;
            selectedSecondName=null;
            selectedSecondCode=null;
            if(StringUtils.isNotEmpty(categoryAnalysisFlag)||StringUtils.isNotEmpty(categoryAnalysisExtraFlag)){
                selectedGoodsName = null;
                selectedGoodsId = null;
                selectedSecondName = goodsVo.getCategoryName();
                selectedSecondCode = goodsVo.getCode();
            }else {
                selectedGoodsName = goodsVo.getName();
                selectedGoodsId = goodsVo.getId();
            }

        }
    };
    /**
     * Scroll paging for level "0". When scrolling stops with the last row visible, the page at
     * pageIndex loads through loadingData, which rebuilds mParams first.
     */
    private AbsListView.OnScrollListener firstScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = view.getCount() - 1;    //数据集最后一项的索引
            switch (scrollState) {
                // 当不滚动时
                case SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == itemsLastIndex) {
                        loadingData(pageIndex);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Search handler for level "0": it keeps the cancel and scan icons in step with the keyword
     * and always reloads goods from the first page.
     */
    private SearchKeyWordListener searchKeyWordListener = new SearchKeyWordListener(YkxApplication.getContext()) {
        @Override
        public void searchKeyWord(String keyWord) {
            if (StringUtils.isNotEmpty(keyWord) && keyWord.length() > 0) {
                mKeyword = keyWord;
                cancelView.setVisibility(View.VISIBLE);
                scanView.setVisibility(View.GONE);
            } else {
                mKeyword = null;
                cancelView.setVisibility(View.GONE);
                scanView.setVisibility(View.VISIBLE);
            }
            loadingData(0);
        }
    };

    /**
     * Public reset for the current level. Level "0" returns to the first row and clears filters
     * and goods selection; level "1" clears the kind, all columns, button labels and the search
     * text.
     */
    public void execute() {
        switch (goodsCategoryLevel) {
            case "0":
                boolean is_show_the_goods_format = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
                boolean is_First_Show_Goods_Code = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
                classificationChoose = SharedPreferencesUtils.getBoolean(CategoryAnalysisClassificationReportActivity.this, "user", "isClassificationChoose", true); //是否分类选择
                int priceType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
                //重置左侧列表选中
                firstLevelAdapter.selectedIndex = 0;
                firstLevelList.setSelection(0);
                firstLevelAdapter.notifyDataSetChanged();
                secondLevelAdapter.setDatas(null);
                extraParam = null;
                categoryParam = null;
                mParams = null;
                goodsDataAdapter.setSelectedGoodsList(null);
                thirdLevelList.setAdapter(goodsDataAdapter);
                goodsDataAdapter.notifyDataSetChanged();
                //商品列表进行数据加载
                if (StringUtils.isEmpty(mKeyword)) {
                    loadingData(0);
                } else {
                    searchEditText.setText("");
                }
                break;
            case "1":
                selectedKind = null;
                kindParams = null;
                secondClassAdapter.setDatas(null);
                goodsCategoryAdapter.setDatas(null);
                classGoodsAdapter.setDatas(null);
                // The goods adapter is attached again to the third list, which the level "0"
                // branch also does for its own adapter.
                thirdLevelList.setAdapter(classGoodsAdapter);
                classGoodsAdapter.notifyDataSetChanged();
                kindButton.setText("大类");
                brandButton.setText("品牌");
                setDividersVisible(false);
                searchEditText.setText("");

                break;
        }

    }
    /**
     * 获取相机权限并打开扫码
     */
    public void getCameraPermissionsAndTakeScreenCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) { // 没有获得权限
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(CategoryAnalysisClassificationReportActivity.this, OpenScanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scanner starts for a result under SCANNIN_GREQUEST_CODE, and CLEAR_TOP
                // reuses a scanner already in the task.
                startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(CategoryAnalysisClassificationReportActivity.this, OpenScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
        }
    }

    /**
     *  商品加载
     */
    private void loadingData(int loadType){
        if (categoryParam != null && extraParam != null) {
            mParams = new FieldFilterParameter[]{categoryParam, extraParam};
        } else if (categoryParam != null) {
            mParams = new FieldFilterParameter[]{categoryParam};
        } else if (extraParam != null) {
            mParams = new FieldFilterParameter[]{extraParam};
        } else {
            mParams = null;
        }
        loadingGoodsData(loadType);
    }

    /**
     * Goods loader for level "0". It applies the brand limit, keyword, select type and mParams,
     * and replaces or appends in the goods column.
     */
    private void loadingGoodsData(int loadType) {
        String lastBrandStr = PrincipalUtils.getLastBrand(CategoryAnalysisClassificationReportActivity.this);
        List<String> brands;
        if(StringUtils.isNotEmpty(lastBrandStr)){
            brands = new ArrayList<>();  //ids的格式为:brandId1,brandId2,brandId3
            String[] ids = lastBrandStr.split(",");
            if(ids != null && ids.length >0){
                for(String id : ids){
                    brands.add(id);
                }
            }
        }else{
            brands = null;
        }
        // Only the first parameter is normalised, and not when its display name is "全部".
        // Normalising forces eq, strips '%' and switches category_code to category_name, all on
        // the shared object.
        if (mParams != null) {
            FieldFilterParameter parameter = mParams[0];
            if (!StringUtils.equals(parameter.getDisplayName(), "全部")) {
                FieldFilter filter = parameter.getFieldFilters()[0];
                filter.setOperator(FieldFilter.Operator.eq);
                String value = (String) filter.getValue();
                if (StringUtils.isNotEmpty(value)) {
                    if (value.indexOf("%") != -1) {
                        value = value.replaceAll("%", "");
                    }
                    parameter.getFieldFilters()[0].setValue(value);
                }

                String field = parameter.getFieldFilters()[0].getField();
                if (StringUtils.isNotEmpty(field) && StringUtils.equals(field, "category_code")) { //如果Field为分类的编码时，那么切换成分类的名称
                    parameter.getFieldFilters()[0].setField("category_name");
                }
            }
        }

        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, loadType, brands, null, null, goodsSelectType, mKeyword, false, mParams, sortOrders);
        // The flag passed to the list callback is true for every select type except history.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, loadType, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodsVos, int pageStep) {
                classificationChoose = SharedPreferencesUtils.getBoolean(mContext, "user", "isClassificationChoose", true); //是否分类选择
                //对商品进行过滤
                if (CollectionUtils.isNotEmpty(goodsVos)) {
                    for (Iterator<GoodsVo> goodsIterator = goodsVos.iterator(); goodsIterator.hasNext(); ) {
                        GoodsVo goodsVo = goodsIterator.next();
                        if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) { //组合商品不进行显示
                            goodsIterator.remove();
                            continue;
                        } else if (classificationChoose == false) { //根据开关控制是否显示软件余量为0的商品
                            if (goodsVo.getQty().compareTo(BigDecimal.ZERO) == 0) {
                                goodsIterator.remove();
                            }
                        }
                    }
                }

                // A restart sets pageIndex to 1 and posts message 102 so the handler scrolls the
                // goods list back to the top. Later pages add pageStep, for example 1 plus 1 gives
                // 2.
                if (loadType == 0 || loadType == -1) {
                    goodsDataAdapter.setDatas(goodsVos);
                    pageIndex = 1;
                    mHandler.sendEmptyMessage(102);
                } else {
                    goodsDataAdapter.addDatas(goodsVos);
                    pageIndex = pageIndex + pageStep;
                }

                // Clears the adapter's click marker after each load, matching the value set by the
                // second-level click.
                goodsDataAdapter.clickTemp = -1;
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                ToastUtils.showLocation("加载失败");
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Three-method callback contract: a chosen list, a back action and a pair of lists. It is
     * stored through setCallback.
     */
    public interface Callback<T> {
        /**
         * 返回选择列表的方法
         */
        void callback(List<T> tList);

        /**
         * 返回上一层列表的方法
         */
        void returnBackClick();

        /**
         * 返回两组列表的方法
         */
        void returnSpecialList(List<T> tList, List<T> tList2);

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The screen layout has no size until it is laid out, so the size is read in the first
     * global-layout pass. The listener then removes itself so the dialog is sized once.
     */
    private void initKindWindowSize() {
        ViewTreeObserver vto = screenLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = screenLayout.getWidth();
                int height = screenLayout.getHeight();
                screenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                kindDialog.initWindowSize(width, height);

            }
        });
    }

    /**
     * Called by the kind dialog. A non-null kind starts loading its sub-categories and brands,
     * which then load goods; a null kind means "全部" and reloads all goods without a kind filter.
     */
    @Override
    public void kindCallback(FieldFilterParameter kind) {
        if (kind != null) {
            showLoading();
            kindButton.setText(kind.getDisplayName());
            // The category request is asynchronous, and its levelZero branch stores results on
            // kindParams[0].
            loadCategoryList(kind.getId(), levelZero);
            // kindParams must hold the new kind before loadGoodsBrands, which reads kindParams[0]
            // straight away to build its query.
            if (kindParams == null) {
                kindParams = new FieldFilterParameter[]{kind};
            } else {
                kindParams[0] = kind;
            }
            loadGoodsBrands();
            pageIndex = 0;
            goodsCategoryAdapter.setDatas(null);
            kindDialog.dismiss();
            resetFirstLevelSelection();
            // The kind's first filter value is saved so that "全部" in the first column can put it
            // back after later clicks overwrite it.
            FieldFilter[] fieldFilters = kind.getFieldFilters();
            if(fieldFilters != null){
                FieldFilter filter = fieldFilters[0];
                allFilterValue = new Object();
                allFilterValue = filter.getValue();
            }
            selectedKind = kind;
        } else {
            kindDialog.dismiss();
            brandButton.setEnabled(true);
            kindButton.setText("全部");
            kindParams = null;
            pageIndex = 0;
            // Starts from page 0 with no kind filter, because kindParams was just cleared.
            loadGoodsList(0, defaultLoadType);
            secondClassAdapter.setDatas(null);
            goodsCategoryAdapter.setDatas(null);
        }
        // The brand button is reset on both paths, so any earlier brand label is dropped when the
        // kind changes.
        brandButton.setBackgroundResource(R.drawable.btn_common_selector);
        brandButton.setTextColor(getResources().getColor(R.color.main_background));
        brandButton.setText("品牌");
    }

    /**
     * First column of level "1". It marks the clicked category, rewrites the kind filter to that
     * category or back to the saved kind value for "全部", and loads the next level for a real
     * category. Goods are not reloaded here; pageIndex 0 makes the next scroll load replace the
     * list.
     */
    private AdapterView.OnItemClickListener secondClassClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            GoodsCategory goodsCategory = (GoodsCategory) secondClassAdapter.getItem(position);
            selectedFirstName=null;
            selectedFirstCode=null;
            selectedGoodsName=null;
            selectedGoodsId=null;
            classGoodsAdapter.clickTemp = -1;
            classGoodsAdapter.notifyDataSetChanged();
            selectedSecondName = goodsCategory.getName();
            selectedSecondCode = goodsCategory.getCode();
            // On the first click the clicked item becomes the selection without clearing any flag.
            // After that the previous item, which starts as the synthetic "全部" from
            // loadCategoryList, is cleared.
            if (selectedSecondClass == null) {
                selectedSecondClass = goodsCategory;
            } else {
                selectedSecondClass.setSelected(false);
            }

            if (goodsCategory != null) {
                goodsCategory.setSelected(true);

                // This assumes a kind has been chosen, since the column is filled only after
                // kindCallback.
                FieldFilterParameter fieldFilters = kindParams[0];

                FieldFilter[] filters = fieldFilters.getFieldFilters();
                if (filters != null && filters.length > 0) {
                    for (FieldFilter fieldFilter : filters) {
                        // Any category_code filter is switched to category_name before the value
                        // is set, matching the other loaders.
                        if (fieldFilter != null && fieldFilter.getField().equals("category_code")) {
                            fieldFilter.setField("category_name");
                        }
                    }
                }

                FieldFilter fieldFilter = filters[0];
                // "全部" is recognised by the synthetic code "all" or by the app's localised all
                // string.
                if (StringUtils.equals(goodsCategory.getCode(), "all") || StringUtils.equals(goodsCategory.getName(), getResources().getString(R.string.all))) { //选中全部时，将Value设置为”全部“对应的值
                    fieldFilter.setValue(allFilterValue);
                    filters[0] = fieldFilter;
                    fieldFilters.setFieldFilters(filters);
                    kindParams[0] = fieldFilters;
                    goodsCategoryAdapter.setDatas(null);
                } else {

                    // For a real category, the second column loads its children and the kind
                    // filter's value becomes the category code.
                    loadCategoryList(goodsCategory.getId(), levelOne);
                    fieldFilter.setValue(goodsCategory.getCode());
                    filters[0] = fieldFilter;
                    fieldFilters.setFieldFilters(filters);
                    kindParams[0] = fieldFilters;
                }
                selectedSecondClass = goodsCategory;
                secondClassAdapter.notifyDataSetChanged();
                // levelZero is 0 here, so paging restarts from the first page.
                pageIndex = levelZero;

            }
            resetFirstLevelSelection();

        }

    };
    /**
     * Second column of level "1". It points the kind filter at the clicked category's code, or at
     * the first-column selection's code for its "all" item. For example, parent "A1" with "全部"
     * clicked gives value "A1". The goods column is not reloaded here.
     */
    private AdapterView.OnItemClickListener goodsCategoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsCategory goodsCategory = (GoodsCategory) goodsCategoryAdapter.getItem(position);
            selectedGoodsName=null;
            selectedGoodsId=null;
            selectedSecondName=null;
            selectedSecondCode=null;
            classGoodsAdapter.clickTemp = -1;
            classGoodsAdapter.notifyDataSetChanged();
            // For the "all" item these become name "全部" and code "all", which category-analysis
            // finish routes reject by name.
            selectedSecondName = goodsCategory.getName();
            selectedSecondCode = goodsCategory.getCode();
            // Mirrors the first column: the first click just records the item, and later clicks
            // clear the previous item's selected flag.
            if (selectedGoodsCategory == null) {
                selectedGoodsCategory = goodsCategory;
            } else {
                selectedGoodsCategory.setSelected(false);
            }

            if (goodsCategory != null) {
                String code = null;
                if (goodsCategory.getCode().equals("all")) {
                    code = selectedSecondClass.getCode();
                } else {
                    code = goodsCategory.getCode();
                }
                FieldFilterParameter fieldFilters = kindParams[0];

                FieldFilter[] filters = fieldFilters.getFieldFilters();
                if (filters != null && filters.length > 0) {
                    for (FieldFilter fieldFilter : filters) {
                        if (fieldFilter != null && fieldFilter.getField().equals("category_code")) {
                            fieldFilter.setField("category_name");
                        }
                    }
                }
                // The value goes on the shared kindParams[0], which the next loadGoodsList call
                // sends.
                filters[0].setValue(code);
                fieldFilters.setFieldFilters(filters);
                kindParams[0] = fieldFilters;
                pageIndex = levelZero;
                resetFirstLevelSelection();

            }
            goodsCategory.setSelected(true);
            selectedGoodsCategory = goodsCategory;
            goodsCategoryAdapter.notifyDataSetChanged();

        }
    };
    /**
     * Scroll paging for level "1". When scrolling stops at the last row, the page at pageIndex
     * loads with the load type of the previous goods load.
     */
    private AbsListView.OnScrollListener classGoodsScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = view.getCount() - 1;    //数据集最后一项的索引
            switch (scrollState) {
                // 当不滚动时
                case SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == itemsLastIndex) {
                        loadGoodsList(pageIndex, listLoadType);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Finds the shared views and hides the brand button and dividers until data arrives. It then
     * sets up the search field and click listeners, and binds the three lists before initEvent
     * gives them adapters.
     */
    private void initView() {
        setTitle("品类选择");
        screenLayout = (LinearLayout) findViewById(R.id.ll_screen);
        searchLayout = (LinearLayout) findViewById(R.id.inc_search);
        cancelView = (ImageView) findViewById(R.id.iv_cancel);
        scanView = (ImageView) findViewById(R.id.iv_scan);
        searchLayout.setVisibility(View.VISIBLE);
        brandButton = (OrderButton) findViewById(R.id.btn_classify);
        brandButton.setVisibility(View.GONE);
        finishView = (ImageView) findViewById(R.id.tv_finish);
        kindButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        kindButton.setText("大类");
        dividerOne = findViewById(R.id.v_line_one);
        dividerTwo = findViewById(R.id.v_line_two);
        dividerOne.setVisibility(View.GONE);
        dividerTwo.setVisibility(View.GONE);
        initEditText();
        initClick();
        initListViews();
        showBackKey();
    }

    /**
     * Level "0" gets its search listener later in initEvent. Level "1" attaches one here that
     * resets pageIndex and loads through loadGoodsList, using the keyword load type when text is
     * present.
     */
    private void initEditText() {
        switch (goodsCategoryLevel) {
            case "0":
                searchEditText = (EditText) findViewById(R.id.et_find);
                cancelView.setVisibility(View.GONE);
                scanView.setVisibility(View.VISIBLE);
                kindButton.setVisibility(View.GONE);
                break;
            case "1":
                kindButton.setVisibility(View.VISIBLE);
                cancelView.setOnClickListener(this);
                scanView.setOnClickListener(this);
                scanView.setVisibility(View.VISIBLE);
                searchEditText = (EditText) findViewById(R.id.et_find);
                searchEditText.addTextChangedListener(new SearchKeyWordListener(YkxApplication.getContext()) {
                    @Override
                    public void searchKeyWord(String keyWord) {
                        pageIndex = 0;
                        if (StringUtils.isNotEmpty(keyWord) && keyWord.length() > 0) {
                            mKeyword = keyWord;
                            cancelView.setVisibility(View.VISIBLE);
                            scanView.setVisibility(View.GONE);
                            loadGoodsList(0, keywordLoadType);
                        } else {
                            mKeyword = null;
                            loadGoodsList(0, defaultLoadType);
                            cancelView.setVisibility(View.GONE);
                            scanView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Registers this activity for the scan, cancel, kind and finish views; onClick tells them
     * apart by view id.
     */
    private void initClick() {
        cancelView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        kindButton.setOnClickListener(this);
        finishView.setOnClickListener(this);
    }

    /**
     * Reads the two analysis flags, then creates the adapters for the current level. Level "0"
     * also starts loading the first-column data.
     */
    private void initData() {
        goodsAnalysisFlag = getIntent().getStringExtra("goods_analysis");
        categoryAnalysisFlag = getIntent().getStringExtra("category_analysis");

        if (StringUtils.isNotEmpty(goodsCategoryLevel)) {
            switch (goodsCategoryLevel) {
                case "0":
                    firstLevelBeans = new ArrayList<>();
                    secondLevelBeans = new ArrayList<>();
                    goodsVos = new ArrayList<>();
                    firstLevelAdapter = new NewScreenFragmentEditAdapter(this);
                    secondLevelAdapter = new NewScreenFragmentEditAdapter(this);
                    goodsDataAdapter = new ThirdGoodsDataListViewAdapter(this);
                    // This task is never executed. It is used only to list the known parameter
                    // names so that "goods_category_name" can be loaded through
                    // loadFieldFilterParameters.
                    LoadFieldFilterParameterListAsyncTask task = new LoadGoodsFieldFilterParameterListAsyncTask();
                    task.setName(null);
                    task.setContext(this);
                    List<String> fieldFilterParameterNames = task.getFieldFilterParameterNames();
                    if (fieldFilterParameterNames != null && fieldFilterParameterNames.size() > 0) {
                        for (String fieldFilterParameterName : fieldFilterParameterNames) {
                            if (StringUtils.equals("goods_category_name", fieldFilterParameterName)) {
                                loadFieldFilterParameters(fieldFilterParameterName);
                            }
                        }
                    }
                    break;
                case "1":
                    kindDialog = new OverKindClassifyDialogFragment();
                    secondClassAdapter = new SecondClassListAdapter(this);
                    goodsCategoryAdapter = new GoodsListAdapter(this);
                    classGoodsAdapter = new ThirdGoodsDataListViewAdapter(this);
                    loadErrorViewManager = new LoadErrorViewManager(this, screenLayout);
                    break;
            }

        }
    }

    /**
     * Wires the three lists for the current level. It must run after initData has created the
     * adapters and after initListViews has bound the lists.
     */
    private void initEvent() {
        if (StringUtils.isNotEmpty(goodsCategoryLevel)) {
            switch (goodsCategoryLevel) {
                case "0":
                    // The no-argument Handler uses the looper of the thread running onCreate, so
                    // its messages are handled on the main thread.
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 101:
                                    firstLevelAdapter.setDatas(firstLevelBeans);
                                    break;
                                case 102:
                                    thirdLevelList.setSelection(0);
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    };

                    firstLevelList.setAdapter(firstLevelAdapter);
                    secondLevelList.setAdapter(secondLevelAdapter);
                    thirdLevelList.setAdapter(goodsDataAdapter);
                    firstLevelList.setOnItemClickListener(firstLevelClickListener);
                    secondLevelList.setOnItemClickListener(secondLevelClickListener);
                    thirdLevelList.setOnItemClickListener(goodsClickListener);
                    thirdLevelList.setOnScrollListener(firstScrollListener);

                    searchEditText.addTextChangedListener(searchKeyWordListener);
                    break;
                case "1":
                    firstLevelList.setAdapter(secondClassAdapter);
                    firstLevelList.setOnItemClickListener(secondClassClickListener);
                    secondLevelList.setAdapter(goodsCategoryAdapter);
                    secondLevelList.setOnItemClickListener(goodsCategoryClickListener);
                    thirdLevelList.setAdapter(classGoodsAdapter);
                    thirdLevelList.setOnItemClickListener(classGoodsClickListener);
                    thirdLevelList.setOnScrollListener(classGoodsScrollListener);
                    kindDialog.setCallback(this);
                    initKindWindowSize();
                    break;
            }
        }

    }
    /**
     * Builds a separate copy of the kind parameter whose first filter copies field, subquery flag,
     * alias and value but forces eq. This keeps the brand query from changing kindParams[0]. On
     * success the first goods page for the kind loads.
     */
    private void loadGoodsBrands() {

        FieldFilterParameter parameter = new FieldFilterParameter();
        FieldFilter filter = new FieldFilter();
        FieldFilter orignalFilter = kindParams[0].getFieldFilters()[0];
        FieldFilterParameter originalParameter = kindParams[0];
        String field = orignalFilter.getField();
        boolean isSubQuery = orignalFilter.getIsSubquery();
        FieldFilter.Operator operator = orignalFilter.getOperator();
        String alias = orignalFilter.getTableAlias();
        Object value = orignalFilter.getValue();
        filter.setField(field);
        filter.setIsSubquery(isSubQuery);
        // Operator is forced to eq even though the original filter's operator was read into a
        // local.
        filter.setOperator(FieldFilter.Operator.eq);
        filter.setTableAlias(alias);
        filter.setValue(value);
        parameter.setFieldFilters(new FieldFilter[]{filter});
        parameter.setChildNames(originalParameter.getChildNames());
        parameter.setCode(originalParameter.getCode());
        parameter.setDisplayName(originalParameter.getDisplayName());
        parameter.setId(originalParameter.getId());
        parameter.setName(originalParameter.getName());
        parameter.setSpreaded(originalParameter.getSpreaded());
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(CategoryAnalysisClassificationReportActivity.this, null, true, new FieldFilterParameter[]{parameter});
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            result.getGoodsBrands();
                            loadGoodsList(0, defaultLoadType);
                            break;
                        case AsyncTaskResult.ERROR:
                            // Error statuses and null results both dismiss the loading indicator,
                            // so it does not stay on screen when the goods load is skipped.
                            ToastUtils.showLocation("加载失败,请重新同步后重试");
                            dismissLoading();
                            break;
                        default:
                            ToastUtils.showLocation("加载失败,请退出后重试");
                            dismissLoading();
                            break;
                    }
                } else {
                    ToastUtils.showLocation("加载失败,请重新同步后重试");
                    dismissLoading();
                }
            }

        });
        task.execute();
    }

    /**
     * Scrolls the third (goods) list back to its first row.
     */
    private void resetFirstLevelSelection(){
        thirdLevelList.setSelection(0);
    }

    /**
     * Binds the three list views that both level setups share.
     */
    private void initListViews() {
        firstLevelList =(ListView) findViewById(R.id.lv_dalei);
        secondLevelList =(ListView) findViewById(R.id.lv_zhonglei);
        thirdLevelList =(ListView) findViewById(R.id.lv_xiaolei);

    }

}
