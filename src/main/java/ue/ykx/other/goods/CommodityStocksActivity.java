/*
 * Shows stock either as a paged list (one row per goods or per goods category, with drill-down by
 * category code) or as an analysis view with a dynamic pin ratio tab and a stock proportion tab.
 * The fields goodsMode, isCurrentInventory/dimension and isPinRatioTab decide which loader,
 * adapter and sort orders apply. Each user action (search, screen filters, sort buttons, tabs,
 * warehouse selector, paging) updates these shared fields and then reloads through refreshByMode
 * or loadStockData. Async task callbacks write their results into the adapters, page counters and
 * totals. Swiping a goods row opens a dialog that splits the stock into unit boxes and submits a
 * correction.
 */
package ue.ykx.other.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.CorrectGoodsStockAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadStockDynamicPinRatioAsyncTask;
import ue.core.report.asynctask.LoadStockProportionAsyncTask;
import ue.core.report.asynctask.result.LoadStockDynamicPinRatioAsyncTaskResult;
import ue.core.report.asynctask.result.LoadStockProportionAsyncTaskResult;
import ue.core.report.vo.StockDynamicPinRatioVo;
import ue.core.report.vo.StockProportionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 商品库存
 */
public class CommodityStocksActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True shows one row per goods and loads through loadingData; false shows one row per goods
     * category and loads through loadGoodsCategoryStock. The adapter, swipe menu, sort orders and
     * back handling read it when they run. Any change must therefore be followed by
     * initOrderButtons and a page-0 reload, as the tv_right click does.
     */
    private boolean goodsMode = true;

    /**
     * Cleared in onCreate when the role permission list holds a costPrice entry. Rows then make
     * their money row INVISIBLE rather than GONE, so row height stays the same.
     */
    private boolean showMoney = true;
    /**
     * Cleared in onCreate when the permission list holds a stockCorrect entry. The swipe item is
     * still created but drawn gray, and tapping it only shows a toast instead of the adjustment
     * dialog.
     */
    private boolean stockCorrectEnabled = true;
    private List<RoleAppPermission> rolePermissions;

    /**
     * Screen filters sent with goods-mode loads in loadingData. They are filled from intent extras
     * in initData or from the screen fragment result; null means no filter.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Kept in step with dimension by the tv_current_inventory click: false pairs with
     * classification_inventory (stock lists) and true with current_inventory (analysis tabs).
     * initOrderButtons and onOrderButtonSelected branch on it to decide which buttons and order
     * arrays they touch.
     */
    private boolean isCurrentInventory = false;

    /**
     * Holds either classification_inventory or current_inventory and is compared by string in
     * onClick, initViews and switchDimensionView.
     */
    private String dimension = "classification_inventory";

    /**
     * Only the value category_stock makes onCreate run initData.
     */
    private String mType;

    /**
     * 页面类型，非空时显示商品分类库存
     */
    private String pageType;

    /**
     * Screen filters sent with category-mode loads. They are kept apart from mParams so each mode
     * keeps its own filters, and they are cleared together with categoryCode when going back to
     * the top category level.
     */
    private FieldFilterParameter[] fieldFilterParams;
    private TextView currentInventoryText;
    /**
     * Subtitle that shows warehouseName in brackets; it is rewritten after each screen result.
     */
    private TextView titleSmallText;

    private TextView pinRateText;
    private TextView qtyOcText;

    private TextView tag2Text;
    private TableRow tag1Row;
    private TableRow tag2Row;
    private OrderButton tag1Button;
    private OrderButton tag2Button;
    private OrderButton tag3Button;
    /**
     * Put in front of money values in analysis rows and in the total. It is set in initData or
     * initTitleViews before any adapter renders.
     */
    private String currencySymbol;

    /**
     * Selects the active analysis tab. True uses the dynamic pin ratio adapter and loader, false
     * the stock proportion ones; loadStockData dispatches on it.
     */
    private boolean isPinRatioTab = true;

    /**
     * Sort order sent by loadStockDynamicPinRatio. It starts descending by pin ratio and is
     * replaced by initOrderButtons and onOrderButtonSelected.
     */
    private FieldOrder[] dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;

    /**
     * Sort order sent by loadStockProportion; it starts descending by stock money.
     */
    private FieldOrder[] stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;

    /**
     * Footer of qtyListView. Tapping it loads page qtyPage of the active tab. It is hidden once a
     * later page comes back empty and shown again by every page-0 load.
     */
    private View footerView;


    /**
     * Created in initViews. It opens both screen fragments from ob_screen and compares their
     * results with the current filters.
     */
    private ScreenManager screenManager;
    /**
     * 查询
     */
    private EditStatusManager editStatusManager;
    /**
     * 加载错误提示
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * 商品库存列表
     */
    private PullToRefreshSwipeMenuListView goodsListView;
    /**
     * 商品库存列表适配器
     */
    private CommonAdapter<GoodsStockVo> goodsStockAdapter;
    /**
     * 商品排序按钮布局
     */
    private View orderLayout;
    /**
     * 商品排序按钮动画
     */
    private OrderViewAnimation orderViewAnimation;
    /**
     * 商品名称排序
     */
    private OrderButton goodsNameOrderButton;
    /**
     * 点击选中的按钮
     */
    private OrderButton selectedOrderButton;
    /**
     * 查询关键字
     */
    private String searchKeyWord;
    /**
     * 下拉刷新当前页
     */
    private int page;
    /**
     * 正在请求的后续页页码，没有则为-1
     */
    private int loadingPage = -1;
    /**
     * Next page index for the analysis footer. It is set to 1 after a page-0 load and incremented
     * after each later page, whether or not rows came back.
     */
    private int qtyPage;
    /**
     * 商品排序字段
     */
    private FieldOrder[] goodsOrders;

    /**
     * Category being drilled into in category mode; null or empty means the top level. It is set
     * from the tapped row, shortened by two characters when the drill-down finds no rows, and
     * cleared by back, tv_right and a changed category screen.
     */
    private String categoryCode;
    /**
     * 商品分类名称
     */
    private String categoryName;

    private SelectorObject selectorObject;
    /**
     * Warehouse names with the localized all entry always first; the list is rebuilt on each
     * successful warehouse load.
     */
    private ArrayList<String> warehouseNames;
    private ArrayList<SelectorObject> warehouseSelectors;

    /**
     * Warehouse sent to the two analysis loaders; null means all warehouses. It is set only from
     * the selector result in onActivityResult. It is independent of warehouseName, which follows
     * the screen filters and is used on the stock-list side.
     */
    private String warehouse = null;

    /**
     * 分析天数
     */
    private int stockAnalyseDays = 30;
    /**
     * 仓库
     */
    private TextView warehouseText;
    /**
     * 仓库名称
     */
    private String warehouseName;

    /**
     * Read once from the user preferences in initTitleViews. When true, the goods adapter appends
     * /spec to the name.
     */
    private boolean showGoodsFormat;
    /**
     * 条码 or 编号
     */
    private TextView barcodeLabelText;
    /**
     * 调整弹出框
     */
    private Dialog dialog;
    private Button cancelButton;
    private Button okButton;
    /**
     * 商品名称
     */
    private TextView adjustNameText;
    /**
     * 条码
     */
    private TextView barcodeText;
    /**
     * 规格
     */
    private TextView specText;
    /**
     * 大单位调整数量
     */
    private EditText bigNumEdit;
    /**
     * 中单位调整数量
     */
    private EditText centerNumEdit;
    /**
     * 小单位调整数量
     */
    private EditText smallNumEdit;
    /**
     * 大单位名称
     */
    private TextView bigUnitText;
    /**
     * 中单位名称
     */
    private TextView centerUnitText;
    /**
     * 小单位名称
     */
    private TextView smallUnitText;
    /**
     * 调整商品库存的商品id
     */
    private String goodsId;
    /**
     * 调整商品库存的商品库存id
     */
    private String goodsStockId;
    /**
     * 合计数量
     */
    private TextView totalQtyText;
    /**
     * 合计金额
     */
    private TextView totalMoneyText;

    /**
     * Total stock money of the analysis view. It is first set from the this_qty_money extra, then
     * overwritten by any non-zero total returned from loadStockProportion.
     */
    private TextView qtyMoneyText;
    private TextView warehouseTypeText;
    private TextView rightText;

    /**
     * One adapter per analysis tab. initQtyListView and the tab clicks swap which one qtyListView
     * shows, while each adapter keeps its own rows.
     */
    private CommonAdapter<StockDynamicPinRatioVo> dynamicPinRatioAdapter;
    private CommonAdapter<StockProportionVo> stockProportionAdapter;

    /**
     * 销存列表
     */
    private PullToRefreshSwipeMenuListView qtyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. initData runs before initViews so the filters and warehouseName from the
        // intent are in place when initTitleViews writes the subtitle and the first goods load
        // sends mParams.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_stocks);
        // Default subtitle value; initData replaces it with the warehouse extra when the screen is
        // opened for category_stock.
        warehouseName = getResources().getString(R.string.all);

        mType = getIntent().getStringExtra("load_type");
        if (StringUtils.isNotEmpty(mType) && mType.equals("category_stock")) {
            initData();
        }
        // The loop checks every entry, so a later entry never turns a cleared flag back on; null
        // entries and null codes are skipped.
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission roleAppPermission : rolePermissions) {
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                    showMoney = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.stockCorrect)) {
                    stockCorrectEnabled = false;
                }
            }
        }
        initViews();
    }

    @Override
    public void onBackKey() {
        // After a drill-down, back returns to the top category level instead of closing. It clears
        // the code and the category screen filters and reloads page 0; the iv_back click follows
        // the same rule.
        if (goodsMode || StringUtils.isEmpty(categoryCode)) {
            finish();
        } else {
            categoryCode = null;
            fieldFilterParams = null;
            loadGoodsCategoryStock(0);
        }

    }
    /**
     * Turns the extras passed with load_type category_stock into goods-mode screen filters.
     * category_code becomes a goods_category_name parameter whose filter compares category_name to
     * the code, with the category_name extra as its display name. A warehouse other than the all
     * string becomes a warehouse parameter. When both exist the warehouse parameter comes first;
     * when neither exists mParams stays null.
     */
    private void initData(){
        String qtyMoneyStr= getIntent().getStringExtra("this_qty_money");
        if(StringUtils.isEmpty(qtyMoneyStr)){
            // With no total passed in, the proportion load is started to fetch the total stock
            // money for qtyMoneyText.
            loadStockProportion(0);
        }
        currencySymbol = this.getString(R.string.rmb_tab);
        qtyMoneyText = (TextView) findViewById(R.id.txt_qty_money);
        qtyMoneyText.setText(qtyMoneyStr);
        String category_code=getIntent().getStringExtra("category_code");
        String warehouse =getIntent().getStringExtra("warehouse");
        // The warehouse extra becomes the subtitle and the warehouse used for stock corrections.
        // If it is the all string, the adjustment dialog stays closed.
        warehouseName=warehouse;
        FieldFilterParameter fieldFilterParameter1 = null;
        if (StringUtils.isNotEmpty(category_code)){
            fieldFilterParameter1 = new FieldFilterParameter();
            fieldFilterParameter1.setDisplayName(getIntent().getStringExtra("category_name"));
            fieldFilterParameter1.setName("goods_category_name");
            FieldFilter fieldFilter = new FieldFilter();
            fieldFilter.setValue(category_code);
            fieldFilter.setField("category_name");
            fieldFilter.setOperator(FieldFilter.Operator.eq);
            fieldFilter.setIsSubquery(false);
            fieldFilter.setTableAlias("bg");
            fieldFilterParameter1.setFieldFilters(new FieldFilter[]{fieldFilter});
        }
        FieldFilterParameter fieldFilterParameter2 = null;
        // The all entry means no warehouse filter, so no parameter is built for it.
        if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getString(R.string.all))) {
            fieldFilterParameter2 = new FieldFilterParameter();
            fieldFilterParameter2.setDisplayName(warehouse);
            fieldFilterParameter2.setName("warehouse");
            FieldFilter fieldFilter = new FieldFilter();
            fieldFilter.setValue(warehouse);
            fieldFilter.setField("warehouse");
            fieldFilter.setOperator(FieldFilter.Operator.eq);
            fieldFilter.setIsSubquery(false);
            fieldFilter.setTableAlias("bg");
            fieldFilterParameter2.setFieldFilters(new FieldFilter[]{fieldFilter});
        }
        if (fieldFilterParameter1!=null&&fieldFilterParameter2!=null) {
            mParams=new FieldFilterParameter[]{fieldFilterParameter2,fieldFilterParameter1};
        }else if (fieldFilterParameter1!=null){
            mParams=new FieldFilterParameter[]{fieldFilterParameter1};
        }else if (fieldFilterParameter2!=null){
            mParams=new FieldFilterParameter[]{fieldFilterParameter2};
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initClick and the two adjustment dialog buttons.
        // cancelEdit runs first so the search box leaves edit mode on any tap.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.btn_cancel:
                dialog.cancel();
                break;
            case R.id.btn_ok:
                // The loading indicator shown here is dismissed in the correction callback, which
                // also closes the dialog.
                showLoading(R.string.in_process_of_update);
                adjustGoodsStock();
                break;
            case R.id.ob_order:
                // Created on first use because it needs the tapped OrderButton and goodsListView,
                // which exist only after initViews.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, goodsListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // In goods mode the tree screen fragment edits mParams. A null result clears the
                // filters and an unchanged result keeps them; in both cases the list reloads from
                // page 0.
                if (goodsMode) {
                    screenManager.showDemoFragment(LoadGoodsStockFieldFilterParameterListAsyncTask.class, mParams,
                            "goods", new NewTreeScreenFragment.ScreenCallbacks() {
                                public void callback(ScreenResult result) {
                                    if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                        mParams = result.getParams();
                                    } else if (result == null) {
                                        mParams = null;
                                    }
                                    showLoading();
                                    refreshByMode(0);
                                    warehouseName = getResources().getString(R.string.all);
                                    // warehouseName is reset to all, then taken from the first
                                    // parameter named warehouse whose first filter is on the
                                    // warehouse field with a non-empty value. For example, filters
                                    // [category, warehouse=Main] give Main, and no warehouse
                                    // parameter leaves all. The subtitle and the adjustment
                                    // dialog's warehouse check follow this value.
                                    if (mParams != null && mParams.length > 0) {
                                        int length = mParams.length;
                                        loop:
                                        for (int i = 0; i < length; i++) {
                                            if ("warehouse".equals(mParams[i].getName())) {
                                                if (mParams[i].getFieldFilters() != null && mParams[i].getFieldFilters().length > 0) {
                                                    if (StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getField()) && mParams[i].getFieldFilters()[0].getField().equals("warehouse")) {
                                                        if (StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getValue().toString())) {
                                                            warehouseName = mParams[i].getFieldFilters()[0].getValue().toString();
                                                            break loop;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        warehouseName = getResources().getString(R.string.all);
                                    }

                                    titleSmallText.setText("(" + warehouseName + ")");
                                }
                            });
                } else {
                    // In category mode the list reloads only when the screen returns a result that
                    // differs from fieldFilterParams. The drill-down category is then cleared so
                    // the new filters apply from the top level.
                    screenManager.show(LoadGoodsCategoryStockFieldFilterParameterListAsyncTask.class, fieldFilterParams, new ScreenFragment.ScreenCallback() {
                        public void callback(ScreenResult result) {
                            if (result != null
                                    && !screenManager.compare(result.getParams(),
                                    fieldFilterParams)) {
                                fieldFilterParams = result.getParams();
                                categoryCode = null;
                                showLoading();
                                refreshByMode(0);
                                warehouseName = getResources().getString(R.string.all);
                                // Same warehouse extraction as in the goods-mode callback.
                                if (fieldFilterParams != null && fieldFilterParams.length > 0) {
                                    int length = fieldFilterParams.length;
                                    loop:
                                    for (int i = 0; i < length; i++) {
                                        if ("warehouse".equals(fieldFilterParams[i].getName())) {
                                            if (fieldFilterParams[i].getFieldFilters() != null && fieldFilterParams[i].getFieldFilters().length > 0) {
                                                if (StringUtils.isNotEmpty(fieldFilterParams[i].getFieldFilters()[0].getField()) && fieldFilterParams[i].getFieldFilters()[0].getField().equals("warehouse")) {
                                                    if (StringUtils.isNotEmpty(fieldFilterParams[i].getFieldFilters()[0].getValue().toString())) {
                                                        warehouseName = fieldFilterParams[i].getFieldFilters()[0].getValue().toString();
                                                        break loop;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    warehouseName = getResources().getString(R.string.all);
                                }

                                titleSmallText.setText("(" + warehouseName + ")");
                            }
                        }
                    });
                }
                break;

            case R.id.iv_back:
                if (goodsMode || StringUtils.isEmpty(categoryCode)) {
                    finish();
                } else {
                    categoryCode = null;
                    fieldFilterParams = null;
                    loadGoodsCategoryStock(0);
                }
                break;
            case R.id.ob_stock:
            case R.id.ob_sale_qty:
            case R.id.ob_goods_name:
                onOrderButtonSelected((OrderButton) v);
                break;
            case R.id.tv_current_inventory:
                // Toggles between the stock lists and the analysis view. The flag and the
                // dimension string flip together, the views are switched, then the matching loader
                // runs from page 0. Returning to the stock dimension reloads category stock when a
                // type extra was given at start, otherwise goods stock, whatever goodsMode
                // currently is.
                if (isCurrentInventory) {
                    isCurrentInventory = false;
                    dimension = "classification_inventory";
                } else {
                    isCurrentInventory = true;
                    dimension = "current_inventory";
                }
                switchDimensionView();
                if (dimension.equals("classification_inventory")) {
                    if (StringUtils.isNotBlank(pageType)) {
                        loadGoodsCategoryStock(0);
                    } else {
                        loadingData(0);
                    }
                } else {
                    loadStockData(0);
                }
                break;
            case R.id.txt_warehouse:
                // 43 is passed both as the selector type and as the request code that
                // onActivityResult checks.
                startSelector(R.string.title_select_car_salse_warehouse, warehouseText.getText().toString(), warehouseSelectors, 43, 43);
                break;
            case R.id.tr_tag1:
                // Pin ratio tab: relabels the three sort headers, resets the sort to the third
                // button through initOrderButtons, swaps in the pin ratio adapter and reloads page
                // 0. initOrderButtons changes the tab's order array only while isCurrentInventory
                // is true.
                highlightTab(pinRateText, tag1Row);
                tag1Button.setText(R.string.qty_tag);
                tag2Button.setText(R.string.pin_than);
                tag3Button.setText(R.string.sale_day);
                isPinRatioTab = true;
                initOrderButtons();
                qtyListView.setAdapter(dynamicPinRatioAdapter);
                loadStockData(0);
                break;
            case R.id.tr_tag2:
                // Stock proportion tab: same steps as the pin ratio tab, with its own labels and
                // adapter.
                highlightTab(qtyOcText, tag2Row);
                tag1Button.setText(R.string.number);
                tag2Button.setText(R.string.qty_tag);
                tag3Button.setText(R.string.qty_oc);
                isPinRatioTab = false;
                initOrderButtons();
                qtyListView.setAdapter(stockProportionAdapter);
                loadStockData(0);
                break;
            case R.id.ob_tag1:
            case R.id.ob_tag2:
            case R.id.ob_tag3:
                onOrderButtonSelected((OrderButton) v);
                break;
            case R.id.tv_right:
                // Switches between goods rows and category rows. categoryCode is cleared first so
                // the category list opens at the top level. The label shows the mode the next tap
                // will switch to, initOrderButtons resets the sort to stock descending for the new
                // mode, and refreshByMode reloads page 0 with the new title.
                categoryCode=null;
                if(goodsMode){
                    rightText.setText(R.string.stock_details);
                    goodsMode=false;
                    initOrderButtons();
                }else {
                    rightText.setText(R.string.category_stock);
                    goodsMode=true;
                    initOrderButtons();
                }
                initOrderButtons();
                refreshByMode(0);
                break;
            default:
                // Any other OrderButton that reaches this handler is treated as a sort button.
                if (v instanceof OrderButton) {
                    onOrderButtonSelected((OrderButton) v);
                }
                break;
        }
    }

    /**
     * Must run after initTitleViews, which looks up the views registered here. The dialog buttons
     * are registered separately each time the dialog opens.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_back, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_sale_qty, this);
        setViewClickListener(R.id.tv_right, this);
        setViewClickListener(R.id.ob_goods_name, this);
        currentInventoryText.setOnClickListener(this);
        warehouseText.setOnClickListener(this);

        tag1Row.setOnClickListener(this);
        tag2Row.setOnClickListener(this);
        tag1Button.setOnClickListener(this);
        tag2Button.setOnClickListener(this);
        tag3Button.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * Resets both tabs to their idle text colors and plain background, then marks the given text
     * and row as active, so only the given tab looks selected after each call.
     */
    private void highlightTab(TextView textView, TableRow row) {
        pinRateText.setTextColor(getColorValue(R.color.common_text_black));
        qtyOcText.setTextColor(getColorValue(R.color.gray_text));
        tag1Row.setBackgroundResource(R.color.normality_color);
        tag2Row.setBackgroundResource(R.color.normality_color);

        textView.setTextColor(getColorValue(R.color.num_text));
        row.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Hooks the search box so that each keyword SearchKeyWordListener reports reloads the current
     * mode from page 0; both loaders send searchKeyWord. Needs goodsListView from initListView,
     * because EditStatusManager is built with it.
     */
    private void initEditText() {
        EditText searchEdit = (EditText) findViewById(R.id.et_find);
        //扫码
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        searchEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            public void searchKeyWord(String searchKeyWord) {
                CommodityStocksActivity.this.searchKeyWord = searchKeyWord;
                refreshByMode(0);
            }
        });
        searchEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, searchEdit, goodsListView, false);
    }

    /**
     * The goods stock list pages in both directions: pull-down reloads page 0, while pull-up and
     * reaching the last item both ask for page. The same page can be requested twice this way;
     * loadingData and loadGoodsCategoryStock drop the repeat while loadingPage equals it.
     */
    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_list);
        goodsListView.setAdapter(goodsStockAdapter);
        goodsListView.setShowBackTop(true);
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView
                .setOnRefreshListener(pullRefreshListener);
        goodsListView.setMenuCreator(mSwipeMenuCreator);
        goodsListView.setOnMenuItemClickListener(menuItemClickListener);
        goodsListView.setOnItemClickListener(itemClickListener);
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                refreshByMode(page);
            }
        });

    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * Looks up the header and summary views and highlights the first tab. It runs before the
     * adapters and list set-up in initViews, because later steps and clicks use these fields.
     */
    private void initTitleViews() {
        currentInventoryText = (TextView) findViewById(R.id.tv_current_inventory);
        currentInventoryText.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        titleSmallText = (TextView) findViewById(R.id.txt_title_small);
        titleSmallText.setVisibility(View.VISIBLE);
        titleSmallText.setText("(" + warehouseName + ")");
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        totalQtyText = (TextView) findViewById(R.id.txt_qty_total);
        totalMoneyText = (TextView) findViewById(R.id.txt_qty_total_money);
        qtyMoneyText = (TextView) findViewById(R.id.txt_qty_money);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        tag1Row= (TableRow) findViewById(R.id.tr_tag1);
        tag2Row = (TableRow) findViewById(R.id.tr_tag2);
        tag2Text = (TextView) findViewById(R.id.tv_tag2);
        pinRateText = (TextView) findViewById(R.id.tv_rate_of_pin);
        qtyOcText = (TextView) findViewById(R.id.tv_qty_oc);

        tag1Button = (OrderButton) findViewById(R.id.ob_tag1);
        tag2Button = (OrderButton) findViewById(R.id.ob_tag2);
        tag3Button = (OrderButton) findViewById(R.id.ob_tag3);

        String qtyMoneyStr= getIntent().getStringExtra("this_qty_money");
        // Same total check as in initData, so a screen opened without category_stock also fetches
        // the total when none was passed.
        if(StringUtils.isEmpty(qtyMoneyStr)){
            loadStockProportion(0);
        }
        currencySymbol = this.getString(R.string.rmb_tab);
        qtyMoneyText.setText(qtyMoneyStr);
        pinRateText.setTextColor(getColorValue(R.color.num_text));
        tag1Row.setBackgroundResource(R.drawable.underline_red_bottom);
    }


    /**
     * Binds GoodsStockVo rows in two layouts chosen by goodsMode at bind time. Goods rows show
     * image, name, barcode or code, stock and available quantities in units, money and stock rate.
     * Category rows show name and code, stock rate, base quantity, money and whole, middle and
     * loose counts.
     */
    private void createGoodsStockAdapter() {
        goodsStockAdapter = new CommonAdapter<GoodsStockVo>(this,
                R.layout.item_goods_stock_list) {
            public void convert(int position, ViewHolder helper,
                                GoodsStockVo item) {
                // The placeholder is set before the image load so a recycled row does not show the
                // previous row's picture in the meantime.
                helper.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                helper.setImageUri(R.id.iv_icon_goods, "https://images.example:443" + item.getHeaderImageUrl(), item.getGoodsId());

                if (goodsMode) {
                    helper.setText(R.id.txt_goods_name, item.getName());
                    helper.getView(R.id.iv_icon_goods).setVisibility(View.VISIBLE);
                    helper.getView(R.id.txt_goods_codes).setVisibility(View.GONE);
                } else {
                    helper.setText(R.id.txt_goods_name, item.getCategoryName() + "/");
                    helper.setText(R.id.txt_goods_codes, ObjectUtils.toString(item.getCategoryCode()));
                    helper.getView(R.id.iv_icon_goods).setVisibility(View.GONE);
                    helper.getView(R.id.txt_goods_codes).setVisibility(View.VISIBLE);
                }
                // The spec suffix, e.g. /500ml, is appended only when the goods-format preference
                // is on; otherwise an empty string is appended.
                String spec = "";
                if (StringUtils.isNotEmpty(item.getSpec())) {
                    spec = "/" + item.getSpec();
                }
                if (showGoodsFormat) {
                    helper.append(R.id.txt_goods_name, spec);
                } else {
                    helper.append(R.id.txt_goods_name, "");
                }
                if (goodsMode) {
                    helper.getView(R.id.txt_stock_rate).setVisibility(View.GONE);
                    helper.getView(R.id.tv_stock_rate).setVisibility(View.GONE);
                    helper.getView(R.id.txt_goods_barcode).setVisibility(View.VISIBLE);
                    // A barcode is shown first; with no barcode the code is shown in brackets,
                    // e.g. [A001].
                    if (StringUtils.isNotEmpty(item.getBarcode())) {
                        helper.setText(R.id.txt_goods_barcode, item.getBarcode());
                    } else if (StringUtils.isEmpty(item.getBarcode()) && StringUtils.isNotEmpty(item.getCode())) {
                        helper.setText(R.id.txt_goods_barcode, "[" + ObjectUtils.toString(item.getCode()) + "]");
                    } else {
                        helper.setText(R.id.txt_goods_barcode, ObjectUtils.toString(item.getCode()));
                    }
                    helper.getView(R.id.layout_bottom).setVisibility(View.VISIBLE);
                    helper.getView(R.id.layout_bottom1).setVisibility(View.GONE);
                    helper.setText(R.id.tv_qty, getString(R.string.qty_colon));
                    // The base quantity is passed together with the sale mode, conversion counts
                    // and unit names, so it is shown in the goods' own units.
                    helper.setText(R.id.txt_goods_stock, OrderUtils.getQtyUnitText(item.getSaleMode(),
                            item.getStockQty(), item.getLuQty(), item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));

                    helper.setText(R.id.txt_goods_stock_money, buildMoneySpan(item.getMoney()) + "/");
                    helper.setText(R.id.txt_stock_rate_l, NumberFormatUtils.formatToGroupDecimal(item.getStockRate()) + "%");
                    helper.setText(R.id.txt_sale_qty, OrderUtils.getQtyUnitText(item.getSaleMode(),
                            item.getAvailableQty(), item.getLuQty(), item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                    helper.getView(R.id.tr_qty_money).setVisibility(View.GONE);
                    // INVISIBLE keeps the row's space, so rows stay the same height whether or not
                    // money may be shown.
                    if (showMoney) {
                        helper.getView(R.id.tr_qty_money1).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.tr_qty_money1).setVisibility(View.INVISIBLE);
                    }
                } else {
                    helper.getView(R.id.txt_stock_rate).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tv_stock_rate).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_stock_rate, NumberFormatUtils.formatToGroupDecimal(item.getStockRate()) + "%");
                    helper.getView(R.id.txt_goods_barcode).setVisibility(View.GONE);
                    helper.setText(R.id.tv_qty, getString(R.string.basic_num_colon));
                    helper.setText(R.id.txt_goods_stock, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getStockQty()));
                    if (showMoney) {
                        helper.getView(R.id.tr_qty_money).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.tr_qty_money).setVisibility(View.INVISIBLE);
                    }
                    helper.setText(R.id.txt_brand_stock_money, buildMoneySpan(item.getMoney()));
                    helper.getView(R.id.layout_bottom).setVisibility(View.GONE);
                    helper.getView(R.id.layout_bottom1).setVisibility(View.VISIBLE);
                    helper.setText(R.id.txt_whole_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getLuStockQty()));
                    // A null middle-unit count hides the middle row while keeping its space.
                    if (item.getMidStockQty() != null) {
                        helper.setText(R.id.txt_center_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getMidStockQty()));
                        helper.getView(R.id.tr_center_num).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.tr_center_num).setVisibility(View.INVISIBLE);
                    }
                    helper.setText(R.id.txt_scattered_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getScatStockQty()));
                }

            }
        };
    }

    /**
     * Resets sorting to a default for the current state. In the stock dimension it selects
     * ob_stock descending and sets goodsOrders to the goods or category quantity order; in
     * category mode it also relabels the second button and hides the name sort. In the analysis
     * dimension it selects ob_tag3 and resets only the active tab's order array.
     */
    private void initOrderButtons() {
        if (BooleanUtils.isFalse(isCurrentInventory)) {
            OrderButton stockButton = (OrderButton) findViewById(R.id.ob_stock);
            OrderButton qtyButton = (OrderButton) findViewById(R.id.ob_sale_qty);
            goodsNameOrderButton = (OrderButton) findViewById(R.id.ob_goods_name);
            if (goodsMode) {
                // 商品库存
                goodsOrders = LoadGoodsStockListAsyncTask.qtyDescOrders;
                qtyButton.setText(R.string.sale_qty);
                goodsNameOrderButton.setText(R.string.goods_name);
                goodsNameOrderButton.setVisibility(View.VISIBLE);
            } else {
                goodsOrders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
                qtyButton.setText(R.string.money_colon);
                goodsNameOrderButton.setVisibility(View.GONE);
            }
            // The previously selected button is switched off unless it is the one being selected,
            // so its arrow does not linger.
            if (selectedOrderButton != null && !selectedOrderButton.equals(stockButton)) {
                selectedOrderButton.orderSelectOff();
            }
            stockButton.orderSelectOn(R.mipmap.arrow_desc);
            stockButton.setChecked(true);
            selectedOrderButton = stockButton;
        } else {
            OrderButton tag1Button = (OrderButton) findViewById(R.id.ob_tag3);
            if (isPinRatioTab) {
                // On the pin ratio tab the third header is sale days. The days value in
                // createPinRatioAdapter is 100 / ratio × analysis days, so an ascending ratio
                // order lists days from high to low, which matches the descending arrow.
                dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
            } else {
                stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
            }
            tag1Button.setRightImage(R.mipmap.arrow_desc);
            tag1Button.setTextColor(getResources().getColor(R.color.main_color));
            tag1Button.setBackgroundResource(R.drawable.underline_green_bottom_qty);
            tag1Button.setChecked(true);
            if (selectedOrderButton != null && !selectedOrderButton.equals(tag1Button)) {
                selectedOrderButton.orderSelectOff();
            }
            selectedOrderButton = tag1Button;
        }
    }

    /**
     * 加载分析天数
     */
    private void loadStockAnalyseDays() {
        // Fetches the stockAnalyseDays setting. Until it arrives, or if the setting is missing,
        // pin ratio rows use the default of 30. Rows bound before the answer keep their days until
        // they are bound again.
        showCancelableLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this,
                Setting.Code.stockAnalyseDays);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();

                            if (setting != null) {
                                stockAnalyseDays = setting.getIntegerValue();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
                return;
            }
        });
        task.execute();
    }

    /**
     * Formats the money value. When the text contains the ten-thousand unit string, only the final
     * character is drawn in the small text size.
     */
    private SpannableStringBuilder buildMoneySpan(BigDecimal money) {
        String sb = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder builder = new SpannableStringBuilder(sb);
        if (sb.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

	/*
     * 刷新接口
	 * */
    private void loadStockData(int pageIndex) {
        // Reloads whichever analysis tab is active, at the given page.
        if (isPinRatioTab) {
            loadStockDynamicPinRatio(pageIndex);
        } else {
            loadStockProportion(pageIndex);
        }
    }

    /**
     * 加载库存占比
     */
    private void loadStockProportion(final int pageIndex) {
        LoadStockProportionAsyncTask task = new LoadStockProportionAsyncTask(CommodityStocksActivity.this, pageIndex, warehouse, null, stockProportionOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockProportionAsyncTaskResult>() {

            /**
             * 显示加载错误
             * @param errorMessage 错误消息
             */
            private void showLoadError(String errorMessage) {
                // Retrying from the error view always restarts at page 0.
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    public void onClick(View view) {
                        showLoading();
                        loadStockProportion(0);
                    }
                });
            }

            public void action(LoadStockProportionAsyncTaskResult result) {
                if (result != null) {
                    result.getStatus();
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<StockProportionVo> stocks = result.getStockProportionVos();
                            //显示总销存
                            if (result.getSumStockMoney() != null && BigDecimal.ZERO.compareTo(result.getSumStockMoney()) != 0) {
                                qtyMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }

                            if (pageIndex > 0) {
                                // 上拖加载更多
                                qtyPage++;
                                stockProportionAdapter.addItems(stocks);

                                if (stocks.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            } else {

                                qtyPage = 1;

                                stockProportionAdapter.notifyDataSetChanged(stocks);
                                footerView.setVisibility(View.VISIBLE);
                            }
                            // 显示提示
                            if (CollectionUtils.isEmpty(stocks)) {
                                showLoadMessage(result, pageIndex);
                            }

                            // 显示商品列表
                            loadErrorManager.hide();
                            break;
                        case AsyncTaskResult.ERROR_DB:

                            // ERROR_DB results are shown the same way as SUCCESS, using whatever
                            // rows and total the result carries.
                            List<StockProportionVo> stockProportionVos = result.getStockProportionVos();
                            //显示总销存
                            if (result.getSumStockMoney() != null && BigDecimal.ZERO.compareTo(result.getSumStockMoney()) != 0) {
                                qtyMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }

                            if (pageIndex > 0) {
                                // 上拖加载更多
                                qtyPage++;
                                stockProportionAdapter.addItems(stockProportionVos);

                                if (stockProportionVos.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            } else {
                                qtyPage = 1;

                                stockProportionAdapter.notifyDataSetChanged(stockProportionVos);
                                footerView.setVisibility(View.VISIBLE);
                            }


                            // 显示提示
                            if (CollectionUtils.isEmpty(stockProportionVos)) {
                                showLoadMessage(result, pageIndex);
                            }

                            // 显示商品列表
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                public void loadError(String error) {
                                    showLoadError(error);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                    // 显示异常错误
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                }

                // 关闭下拉刷新与读取更多
                qtyListView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 加载库存动销比
     */
    private void loadStockDynamicPinRatio(final int pageIndex) {
        LoadStockDynamicPinRatioAsyncTask task = new LoadStockDynamicPinRatioAsyncTask(CommodityStocksActivity.this, pageIndex, warehouse, null, dynamicPinRatioOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockDynamicPinRatioAsyncTaskResult>() {

            /**
             * 显示加载错误
             * @param errorMessage 错误消息
             */
            private void showLoadError(String errorMessage) {
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    public void onClick(View view) {
                        showLoading();
                        loadStockDynamicPinRatio(0);
                    }
                });
            }

            public void action(LoadStockDynamicPinRatioAsyncTaskResult result) {
                if (result != null) {
                    result.getStatus();
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<StockDynamicPinRatioVo> stocks = result.getStockDynamicPinRatioVos();

                            if (pageIndex > 0) {
                                // 上拖加载更多
                                qtyPage++;
                                dynamicPinRatioAdapter.addItems(stocks);

                                if (stocks.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            } else {
                                qtyPage = 1;

                                dynamicPinRatioAdapter.notifyDataSetChanged(stocks);
                                footerView.setVisibility(View.VISIBLE);
                            }
                            // 显示提示
                            if (CollectionUtils.isEmpty(stocks)) {
                                showLoadMessage(result, pageIndex);
                            }
                            // 显示商品列表
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                public void loadError(String error) {
                                    showLoadError(error);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                    // 显示异常错误
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                }

                // 关闭下拉刷新与读取更多
                qtyListView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 加载商品分类库存
     */
    private void loadGoodsCategoryStock(final int pageIndex) {
        // A non-zero page that is already in flight is ignored, while page 0 always goes through
        // so a reload is never blocked. Example: page is 2 and the user reaches the list end twice
        // quickly; the second call sees loadingPage == 2 and returns.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        // Category loads pass the goodsCategory type with categoryCode and the category-mode
        // filters.
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(CommodityStocksActivity.this, pageIndex, searchKeyWord, "goodsCategory",
                categoryCode, fieldFilterParams, goodsOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {

            /**
             * 显示加载错误
             * @param errorMessage 错误消息
             */
            private void showLoadError(String errorMessage) {
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    public void onClick(View view) {
                        showLoading();
                        loadGoodsCategoryStock(0);
                    }
                });
            }

            public void action(LoadGoodsStockListAsyncTaskResult result) {
                // Clears the in-flight marker only if no newer request has replaced it.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<GoodsStockVo> stocks = result.getGoodsStockVos();
                            GoodsStockVo countGoodsStockVo = result.getCountGoodsStockVo();
                            //刷新列表数据
                            if (StringUtils.isNotEmpty(categoryCode) && CollectionUtils.isEmpty(stocks)) {
                                if (pageIndex == 0) {
                                    page = 1;

                                    Bundle bundle = new Bundle();
                                    bundle.putString("load_type", "category_stock");
                                    bundle.putString("category_code", categoryCode);
                                    bundle.putString("category_name", categoryName);
                                    bundle.putString("warehouse", warehouseName);
                                    startActivity(GoodsStockListActivity.class, bundle);

                                    //categoryCode扩大范围
                                    if (StringUtils.isNotEmpty(categoryCode) && categoryCode.length() >= 2) {
                                        categoryCode = categoryCode.substring(0, categoryCode.length() - 2);
                                    } else {
                                        categoryCode = null;
                                    }
                                } else {

                                    // 没有更多数据显示
                                    ToastUtils.showShort(R.string.no_more_data);
                                    // page still advances after an empty later page, so the next
                                    // request asks for the following index.
                                    page = page + 1;
                                }

                                // 关闭下拉刷新与读取更多
                                goodsListView.onRefreshComplete();
                                dismissLoading();
                                // Returns early, so totals and the error view are not updated in
                                // this case; the spinner and loading dialog are closed just above.
                                return;
                            }
                            // 显示商品列表
                            if (CollectionUtils.isEmpty(stocks)) {
                                if (pageIndex == 0) {
                                    page = 1;

                                    ToastUtils.showShort(R.string.no_data);
                                    goodsStockAdapter.notifyDataSetChanged(null);
                                } else {

                                    // 没有更多数据显示
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page = page + 1;
                                }
                            } else if (pageIndex == 0) {
                                // Page 0 replaces the rows and sets page to 1; each later page
                                // appends and advances page by one. For example, after pages 0, 1
                                // and 2, page is 3.
                                goodsStockAdapter.notifyDataSetChanged(stocks);
                                page = 1;
                            } else {
                                goodsStockAdapter.addItems(stocks);
                                page = page + 1;
                            }
                            // 显示合计数量
                            showStockTotals(countGoodsStockVo);
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                public void loadError(String error) {
                                    showLoadError(error);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the failure both as a toast and in the error view, which
                    // offers a retry from page 0.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                    // 显示异常错误
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                }

                // 关闭下拉刷新与读取更多
                goodsListView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 显示合计金额
     */
    private void showStockTotals(GoodsStockVo countGoodsStockVo) {
        if (countGoodsStockVo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getLuStockQty()));
            sb.append("整 ");
            sb.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getMidStockQty()));
            sb.append("中 ");
            sb.append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getStockQty()));
            sb.append("散 ");
            totalQtyText.setText(ObjectUtils.toString(sb));

            totalMoneyText.setText(NumberFormatUtils.formatToGroupThousandDecimal(countGoodsStockVo.getMoney(), true, 4));
        }
    }
    /**
     * Single reload entry for the stock list. It sets the title for the mode and calls the
     * matching loader with the same page index, so callers need not check goodsMode.
     */
    private void refreshByMode(int pageIndex) {
        if (goodsMode) {
            setTitle(R.string.title_goods_stock_details);
            loadingData(pageIndex);
        } else {
            setTitle(R.string.title_goods_category_details);
            loadGoodsCategoryStock(pageIndex);
        }
    }
    /**
     * Drops the parameter named category from fieldFilterParams so a drill-down into the tapped
     * category is not narrowed by a category screen filter. Example: [warehouse, category, brand]
     * becomes [warehouse, brand]. With no category entry the array is copied unchanged; a null or
     * empty array is left as it is.
     */
    private void removeCategoryFilter() {
        if (fieldFilterParams != null && fieldFilterParams.length > 0) {
            FieldFilterParameter[] fieldFilterParamTmps = new FieldFilterParameter[fieldFilterParams.length];
            int length = fieldFilterParams.length;
            loop:
            for (int i = 0; i < length; i++) {
                if ("category".equals(fieldFilterParams[i].getName())) {
                    fieldFilterParamTmps = new FieldFilterParameter[fieldFilterParams.length - 1];
                    break loop;
                }
            }
            int length1 = fieldFilterParams.length;
            int j = 0;
            for (int i = 0; i < length1; i++) {
                if (!"category".equals(fieldFilterParams[i].getName())) {
                    fieldFilterParamTmps[j++] = fieldFilterParams[i];
                }
            }

            fieldFilterParams = fieldFilterParamTmps;
        }
    }

    /**
     * Rows show name, stock money, pin ratio and sale days. Days are 100 / ratio ×
     * stockAnalyseDays, rounded to a whole number: ratio 25 with 30 days gives 4 × 30 = 120. A
     * zero ratio leaves the days blank instead of dividing by zero. Rows alternate background by
     * even and odd position.
     */
    private void createPinRatioAdapter() {
        dynamicPinRatioAdapter = new CommonAdapter<StockDynamicPinRatioVo>(
                this, R.layout.item_rate_of_pin) {
            public void convert(int position, ViewHolder helper,
                                StockDynamicPinRatioVo item) {

                helper.setText(R.id.txt_goods_name, item.getName());
                helper.setText(R.id.txt_sale, currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getStockMoney(), false));
                helper.setText(R.id.txt_qty, NumberFormatUtils.formatToDecimal(item.getDynamicPinRatio()) + "%");
                if (NumberUtils.isNotZero(item.getDynamicPinRatio())) {
                    BigDecimal times = NumberUtils.divide(new BigDecimal(100), item.getDynamicPinRatio());
                    helper.setText(R.id.txt_pin_than, NumberFormatUtils.formatToInteger(NumberUtils.multiply(times, new BigDecimal(stockAnalyseDays)).setScale(0, BigDecimal.ROUND_HALF_DOWN)));
                } else {
                    helper.setText(R.id.txt_pin_than, "");
                }
                if (position % 2 == 0) {
                    helper.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    helper.setBackground(R.id.layout_back, R.color.report_tag_bar_back2);
                }
            }
        };
    }

    /**
     * Rows show name, stock quantity in the goods' units, stock money and stock share percent,
     * with alternating backgrounds.
     */
    private void createProportionAdapter() {
        stockProportionAdapter = new CommonAdapter<StockProportionVo>(
                this, R.layout.item_qty_oc) {
            public void convert(int position, ViewHolder helper,
                                StockProportionVo item) {

                helper.setText(R.id.txt_goods_name, item.getName());
                helper.setText(R.id.txt_stock_qty, OrderUtils.getOrderQtyUnitText(item.getSaleMode(), item.getStockQty(), item.getLuQty(),
                        item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));

                helper.setText(R.id.txt_qty, currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getStockMoney(), false));
                helper.setText(R.id.txt_qty_oc, NumberFormatUtils.formatToDecimal(item.getStockRate()) + "%");
                if (position % 2 == 0) {
                    helper.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    helper.setBackground(R.id.layout_back, R.color.navigation_back);
                }
            }
        };
    }

    /**
     * The analysis list only pulls from the top, and that pull just ends the spinner. Further
     * pages come from tapping the footer, which loads page qtyPage of the active tab.
     */
    private void initQtyListView() {
        qtyListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_list);

        qtyListView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        qtyListView.setOnRefreshListener(listRefreshListener);

        footerView = View.inflate(this, R.layout.footer_qty_report, null);
        qtyListView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoading();
                loadStockData(qtyPage);
            }
        });

        if (isPinRatioTab) {
            qtyListView.setAdapter(dynamicPinRatioAdapter);
        } else {
            qtyListView.setAdapter(stockProportionAdapter);
        }
    }

    /**
     * 销存列表的下拉刷新监听器，只结束刷新状态
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> listRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            qtyListView.onRefreshComplete();
        }
    };

    /**
     * Builds the screen in a fixed order: mode from the type extra, header views, background loads
     * of analysis days and warehouses, the three adapters before the lists that bind them, default
     * sort, lists, search, click handlers, then the first data loads.
     */
    public void initViews() {
        pageType = getIntent().getStringExtra("type");
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);
        // A non-blank type extra starts the screen in category mode; otherwise it starts in goods
        // mode.
        if (StringUtils.isNotBlank(pageType)) {
            setTitle(R.string.title_goods_category_details);
            rightText.setText(R.string.stock_details);
            goodsMode = false;
        } else {
            setTitle(R.string.title_goods_stock_details);
            rightText.setText(R.string.category_stock);
        }

        initTitleViews();

        loadStockAnalyseDays();
        showLoading();

        loadWarehouse();

        createGoodsStockAdapter();
        createProportionAdapter();
        createPinRatioAdapter();
        // Must come after the adapters are created and before the first load, so goodsOrders
        // already holds the default stock-descending order.
        initOrderButtons();
        initListView();
        initQtyListView();
        showBackKey();
        initEditText();
        initOrderLayout();
        initClick();
        // Loads the first page of the proportion tab, which also sets the total stock money.
        loadStockProportion(0);

        screenManager = new ScreenManager(this);
        // isCurrentInventory still holds its initial false here, so the error view is attached to
        // qtyListView.
        if (isCurrentInventory) {
            loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_stock_list));
        } else {
            loadErrorManager = new LoadErrorViewManager(this, qtyListView);
        }

        // dimension still holds its initial classification_inventory here, so the first list load
        // is category stock when a type extra was given, otherwise goods stock.
        if (dimension.equals("classification_inventory")) {
            if (StringUtils.isNotBlank(pageType)) {
                loadGoodsCategoryStock(0);
            } else {
                loadingData(0);
            }
        } else {
            loadStockData(0);
        }
    }

    /**
     * Fetches warehouse names, puts the all entry first and turns the names into selector entries.
     * On failure the message is handled and warehouseSelectors keeps its previous value, which is
     * null before the first success.
     */
    public void loadWarehouse() {
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            public void action(LoadWarehouseListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:

                        List<String> warehouses = result.getWarehouses();
                        warehouseNames = new ArrayList<String>();
                        warehouseNames.add(getString(R.string.all));
                        if (CollectionUtils.isNotEmpty(warehouses)) {
                            int length = warehouses.size();
                            for (int i = 0; i < length; i++) {
                                warehouseNames.add(warehouses.get(i));
                            }
                        }
                        settingSelector();

                        break;
                    default:
                        AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Wraps each name in a SelectorObject for CommonSelectorActivity. With an empty name list,
     * warehouseSelectors is not rebuilt.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            warehouseSelectors = new ArrayList<SelectorObject>();
            for (int i = 0, length = warehouseNames.size(); i < length; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                warehouseSelectors.add(selectorObject);
            }
        }
    }

    /**
     * Opens the common selector with the title, the current name and the entries; the choice comes
     * back through onActivityResult with reqId as the request code.
     */
    private void startSelector(int titleId, String name, ArrayList<SelectorObject> selectors, int reqId, int selectorType) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", selectorType);
        intent.putExtra("title", titleId);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, reqId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 选择仓库后重新加载销存数据
        if (resultCode == RESULT_OK && requestCode == 43) {
            String wareHouse = data.getStringExtra("name");
            // The all entry maps to a null warehouse. Both analysis tabs reload from page 0, so
            // switching tab later shows data for the new warehouse. A null name changes nothing.
            if (wareHouse != null) {
                warehouseText.setText(wareHouse);
                if (wareHouse.equals(getString(R.string.all))) {
                    warehouse = null;
                }else{
                    warehouse = wareHouse;
                }
                loadStockDynamicPinRatio(0);
                loadStockProportion(0);
            }
        }
    }

    /**
     * Picks the order array for the tapped header and reloads page 0. In the stock dimension a
     * checked button sorts descending and an unchecked one ascending, with a matching arrow. Goods
     * mode uses quantity, available quantity or name orders; category mode uses quantity or money
     * orders. In the analysis dimension both tabs' orders are set at once, so switching tab keeps
     * a sort that matches the selected column.
     */
    private void onOrderButtonSelected(OrderButton orderButton) {
        if (BooleanUtils.isFalse(isCurrentInventory)) {
            int rightImage = R.mipmap.arrow_desc;
            if (orderButton.isChecked()) {
                // 选中状态按降序排列
                switch (orderButton.getId()) {
                    case R.id.ob_stock:
                        if (goodsMode) {
                            goodsOrders = LoadGoodsStockListAsyncTask.qtyDescOrders;
                        } else {
                            goodsOrders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
                        }
                        break;
                    case R.id.ob_sale_qty:
                        if (goodsMode) {
                            goodsOrders = LoadGoodsStockListAsyncTask.availableQtyDescOrders;
                        } else {
                            goodsOrders = LoadGoodsStockListAsyncTask.moneyDescOrders;
                        }
                        break;
                    case R.id.ob_goods_name:
                        // Name sort exists only for goods; in category mode goodsOrders keeps its
                        // value while the arrow still changes.
                        if (goodsMode) {
                            goodsOrders = LoadGoodsStockListAsyncTask.goodsNameDescOrders;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // 未选中状态按升序排列
                switch (orderButton.getId()) {
                    case R.id.ob_stock:
                        if (goodsMode) {
                            goodsOrders = LoadGoodsStockListAsyncTask.qtyAscOrders;
                        } else {
                            goodsOrders = LoadGoodsStockListAsyncTask.qtyAscOrdersForGoodsCategory;
                        }
                        rightImage = R.mipmap.arrow_asc;
                        break;
                    case R.id.ob_sale_qty:
                        if (goodsMode) {
                            goodsOrders = LoadGoodsStockListAsyncTask.availableQtyAscOrders;
                        } else {
                            goodsOrders = LoadGoodsStockListAsyncTask.moneyAscOrders;
                        }
                        rightImage = R.mipmap.arrow_asc;
                        break;
                    case R.id.ob_goods_name:
                        if (goodsMode) {
                            goodsOrders = LoadGoodsStockListAsyncTask.goodsNameAscOrders;
                        }
                        rightImage = R.mipmap.arrow_asc;
                        break;
                    default:
                        rightImage = R.mipmap.arrow_asc;
                        break;
                }
            }
            // 只有选中了与之前不同的才需要关闭上一个定单按钮的状态
            if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
                selectedOrderButton.orderSelectOff();
            }
            orderButton.orderSelectOn(rightImage);
            selectedOrderButton = orderButton;
            showLoading();
            refreshByMode(0);
        } else {
            // Arrows start ascending and switch to descending for a checked button. For ob_tag3
            // the pin ratio order runs opposite to the arrow, because sale days fall as the ratio
            // rises.
            int rightImage = R.mipmap.arrow_asc;
            if (orderButton.isChecked()) {
                switch (orderButton.getId()) {
                    case R.id.ob_tag1:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyDescOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockQtyDescOrders;
                        break;
                    case R.id.ob_tag2:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                        break;
                    case R.id.ob_tag3:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                        break;
                    default:
                        break;
                }
                rightImage = R.mipmap.arrow_desc;
            } else {
                switch (orderButton.getId()) {
                    case R.id.ob_tag1:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyAscOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockQtyAscOrders;
                        break;
                    case R.id.ob_tag2:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                        break;
                    case R.id.ob_tag3:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                        break;
                    default:
                        break;
                }
            }
            // 只有选中了与之前不同的才需要关闭上一个定单按钮的状态
            if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
                selectedOrderButton.orderSelectOff();
            }
            orderButton.orderSelectOn(rightImage);
            orderButton.setBackgroundResource(R.drawable.underline_green_bottom_qty);
            selectedOrderButton = orderButton;
            showLoading();
            loadStockData(0);
        }
    }

    /**
     * 加载商品
     * 商品库存刷新接口
     */
    private void loadingData(final int pageIndex) {
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(CommodityStocksActivity.this, pageIndex, searchKeyWord, "goods",
                GoodsSelectType.all, mParams, goodsOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {

            /**
             * 显示加载错误
             * @param errorMessage 错误消息
             */
            private void showLoadError(String errorMessage) {
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    public void onClick(View view) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }

            public void action(LoadGoodsStockListAsyncTaskResult result) {
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<GoodsStockVo> stocks = result.getGoodsStockVos();

                            GoodsStockVo goodsStockVo = result.getCountGoodsStockVo();

                            // 显示商品列表
                            if (CollectionUtils.isEmpty(stocks)) {
                                if (pageIndex == 0) {
                                    page = 1;

                                    ToastUtils.showShort(R.string.no_data);
                                    // An empty first page clears the list rather than leaving old
                                    // rows on screen.
                                    goodsStockAdapter.notifyDataSetChanged(null);
                                } else {

                                    // 没有更多数据显示
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page = page + 1;
                                }
                            } else {
                                if (pageIndex == 0) {
                                    goodsStockAdapter.notifyDataSetChanged(stocks);
                                    page = 1;
                                } else {
                                    goodsStockAdapter.addItems(stocks);
                                    page = page + 1;
                                }
                            }
                            // 显示合计数量
                            showStockTotals(goodsStockVo);
                            loadErrorManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                public void loadError(String error) {
                                    showLoadError(error);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                    // 显示异常错误
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                }

                // 关闭下拉刷新与读取更多
                goodsListView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Shows either the stock list set (list, upper and lower bars, subtitle, mode switch) or the
     * analysis set (quantity header and pin ratio area), and sets the title and toggle label to
     * match.
     */
    private void switchDimensionView() {
        if (dimension.equals("classification_inventory")) {
            setTitle(R.string.title_goods_category_details);
            currentInventoryText.setText(R.string.inentory_analysis);
            titleSmallText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_down).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_up).setVisibility(View.VISIBLE);
            findViewById(R.id.lv_goods_stock_list).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_qty_up).setVisibility(View.GONE);
            findViewById(R.id.ll_rate_pin).setVisibility(View.GONE);
        } else {
            setTitle(R.string.this_qty);
            currentInventoryText.setText(R.string.category_stock);
            titleSmallText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            findViewById(R.id.layout_down).setVisibility(View.GONE);
            findViewById(R.id.layout_up).setVisibility(View.GONE);
            findViewById(R.id.lv_goods_stock_list).setVisibility(View.GONE);
            findViewById(R.id.tr_qty_up).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_rate_pin).setVisibility(View.VISIBLE);
        }
    }

    public void adjustGoodsStock() {
        // Commas are stripped because fillAdjustFields may write grouped numbers, so 1,200 is read
        // as 1200.
        BigDecimal firstUnitQty = NumberUtils.toBigDecimal(bigNumEdit.getText().toString().trim().replace(",", ""));

        BigDecimal secondUnitQty = NumberUtils.toBigDecimal(centerNumEdit.getText().toString().trim().replace(",", ""));

        BigDecimal thirdUnitQty = NumberUtils.toBigDecimal(smallNumEdit.getText().toString().trim().replace(",", ""));

        // Sends the three unit quantities as the new stock for goodsId and goodsStockId in
        // warehouseName. After success the goods list reloads from page 0. On any outcome the
        // dialog closes and the loading indicator from the OK click is dismissed.
        CorrectGoodsStockAsyncTask task = new CorrectGoodsStockAsyncTask(this, goodsId, warehouseName, goodsStockId, firstUnitQty, secondUnitQty, thirdUnitQty);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.update_success));
                        loadingData(0);
                        break;
                    default:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.db_error_update_fail));
                        break;
                }
                dialog.cancel();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Only goods rows get the single adjust item, 88 dp wide; category rows get an empty menu. The
     * color reflects stockCorrectEnabled, but the item is added either way.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            // 调整
            if (goodsMode) {
                SwipeMenuItem modifyItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                if (stockCorrectEnabled) {
                    modifyItem.setBackground(R.color.main_color);
                } else {
                    modifyItem.setBackground(R.color.selected_gray);
                }
                // set item width
                modifyItem.setWidth(ScreenInfo.dpCpx(88));

                // set item title
                modifyItem.setTitle(R.string.adjust);

                // set item title fontsize
                modifyItem.setTitleSize(16);

                // set item title font color
                modifyItem.setTitleColor(Color.WHITE);

                // add to menu
                menu.addMenuItem(modifyItem);
            }
        }
    };
    /**
     * Opens the adjustment dialog for the swiped row only when correction is allowed and
     * warehouseName names one warehouse. With all or an empty name a toast is shown instead,
     * because the correction is sent for warehouseName.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (stockCorrectEnabled) {

                if (StringUtils.isNotEmpty(warehouseName) && !warehouseName.equals(getResources().getString(R.string.all))) {
                    dialog = new AlertDialog.Builder(CommodityStocksActivity.this)
                            .create();

                    dialog.show();
                    // AlertDialog windows block the soft keyboard by default; clearing these flags
                    // lets the edit boxes set up below receive input.
                    dialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.setCanceledOnTouchOutside(true);

                    WindowManager.LayoutParams params = dialog.getWindow()
                            .getAttributes();
                    dialog.getWindow().setAttributes(params);

                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window
                            .getAttributes();
                    // The dialog is 90% of the screen width, e.g. 972 px on a 1080 px screen.
                    layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);
                    window.setAttributes(layoutParams);
                    window.setGravity(Gravity.CENTER);

                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    window.setContentView(R.layout.item_goods_stock_adjust);
                    window.setBackgroundDrawableResource(R.drawable.frame);

                    adjustNameText = (TextView) window.findViewById(R.id.txt_name);
                    barcodeLabelText = (TextView) window.findViewById(R.id.tv_barcode);
                    barcodeText = (TextView) window.findViewById(R.id.txt_barcode);
                    specText = (TextView) window.findViewById(R.id.txt_spec);
                    bigNumEdit = (EditText) window.findViewById(R.id.et_big_num);
                    centerNumEdit = (EditText) window.findViewById(R.id.et_center_num);
                    smallNumEdit = (EditText) window.findViewById(R.id.et_small_num);
                    bigUnitText = (TextView) window.findViewById(R.id.txt_big_unit);
                    centerUnitText = (TextView) window.findViewById(R.id.txt_center_unit);
                    smallUnitText = (TextView) window.findViewById(R.id.txt_small_unit);
                    FieldLengthLimit.setPriceInput(bigNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(centerNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(smallNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // Each timer asks the input method to show the keyboard for one of the three
                    // boxes 200 ms after the dialog appears; the timers run off the main thread.
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) bigNumEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(bigNumEdit, 0);
                        }
                    }, 200);
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) centerNumEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(centerNumEdit, 0);
                        }
                    }, 200);
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) smallNumEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(smallNumEdit, 0);
                        }
                    }, 200);

                    // Takes the row at the swipe position from the goods adapter, the only adapter
                    // whose rows get a swipe item.
                    GoodsStockVo goodsStockVo = goodsStockAdapter.getItem(position);
                    adjustNameText.setText(goodsStockVo.getName());
                    // Label and value follow the same barcode-then-code preference as the list
                    // row; with neither, the layout's default text stays.
                    if (StringUtils.isNotEmpty(goodsStockVo.getBarcode())) {
                        barcodeLabelText.setText(R.string.barcode_colon);
                        barcodeText.setText(goodsStockVo.getBarcode());
                    } else if (StringUtils.isNotEmpty(goodsStockVo.getCode())) {
                        barcodeLabelText.setText(R.string.code_colon);
                        barcodeText.setText(goodsStockVo.getCode());
                    }
                    specText.setText(ObjectUtils.toString(goodsStockVo.getSpec()));
                    bigUnitText.setText(ObjectUtils.toString(goodsStockVo.getLuUnit()));
                    centerUnitText.setText(ObjectUtils.toString(goodsStockVo.getMidUnit()));
                    smallUnitText.setText(ObjectUtils.toString(goodsStockVo.getUnit()));

                    // Prefills the boxes with the current stock, so the user edits it rather than
                    // typing it from zero.
                    fillAdjustFields(goodsStockVo, window);

                    // Kept in fields because adjustGoodsStock reads them later, when OK is tapped.
                    goodsId = goodsStockVo.getGoodsId();
                    goodsStockId = goodsStockVo.getGoodsStockId();

                    cancelButton = (Button) window.findViewById(R.id.btn_cancel);
                    okButton = (Button) window.findViewById(R.id.btn_ok);
                    cancelButton.setOnClickListener(CommodityStocksActivity.this);
                    okButton.setOnClickListener(CommodityStocksActivity.this);
                } else {
                    ToastUtils.showLong(R.string.toast_not_select_warehouse);
                }
            } else {
                ToastUtils.showLong("您没有调整商品库存的权限，如需使用请联系后勤人员。");
            }
            // Returning false lets the list close the swipe menu after the tap.
            return false;
        }
    };

    /**
     * Splits the base-unit stock into the boxes the sale mode uses and shows only those rows.
     * Three-unit example: stock 47 with luQty 12 and midQty 4 gives 47 ÷ 12 = 3 rest 11, then 11 ÷
     * 4 = 2 rest 3, so 3 big, 2 middle and 3 small. With no middle count the middle box shows 0
     * and the rest goes to the small box.
     */
    private void fillAdjustFields(GoodsStockVo goodsStockVo,
                                  Window window) {
        if (goodsStockVo != null) {
            BigDecimal luQty = goodsStockVo.getLuQty();
            if (Goods.SaleMode.threeUnitSales.equals(goodsStockVo.getSaleMode())) {
                // A zero large-unit count cannot be divided by, so all stock goes to the small box
                // and row visibility is left as the layout sets it.
                if (!NumberUtils.isNotZero(luQty)) {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                } else {
                    BigDecimal[] divideAndRemainder = goodsStockVo.getStockQty().divideAndRemainder(luQty);

                    if (NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                        BigDecimal[] secondDivideAndRemainder = divideAndRemainder[1].divideAndRemainder(goodsStockVo.getMidQty());

                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(secondDivideAndRemainder[0]));
                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(secondDivideAndRemainder[1]));
                    } else {
                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO));

                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[1]));
                    }

                    window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.tr_center).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
                }
            } else if (Goods.SaleMode.bulkSales.equals(goodsStockVo.getSaleMode())) {
                // Bulk sales use only the big and small boxes: stock 30 with luQty 12 gives 2 big
                // and 6 small.
                if (!NumberUtils.isNotZero(luQty)) {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                } else {
                    BigDecimal[] divideAndRemainder = goodsStockVo.getStockQty()
                            .divideAndRemainder(luQty);

                    bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[0]));
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[1]));

                    window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                    window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
                }
            } else if (Goods.SaleMode.entireSales.equals(goodsStockVo.getSaleMode())) {
                // 只显示大单位
                bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));

                window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_small).setVisibility(View.GONE);
            } else {
                // 只显示小单位
                smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));

                window.findViewById(R.id.tr_big).setVisibility(View.GONE);
                window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In goods mode a tap shows goods info, using the large-unit barcode first, then the middle
     * one, then the base barcode. In category mode it drills into the tapped category: its code
     * and name are stored, the category screen filter is removed and page 0 reloads.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsStockVo stock = goodsStockAdapter.getItem(position);

            if (goodsMode) {
                String barcode = null;
                if (stock != null && StringUtils.isNotEmpty(stock.getLuBarcode())) {
                    barcode = stock.getLuBarcode();
                } else if (stock != null && StringUtils.isNotEmpty(stock.getMidBarcode())) {
                    barcode = stock.getMidBarcode();
                } else {
                    barcode = stock.getBarcode();
                }
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(stock.getName());
                goodsVo.setSpec(stock.getSpec());
                goodsVo.setCode(stock.getCode());
                goodsVo.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(CommodityStocksActivity.this, goodsVo);
            } else {
                categoryCode = stock.getCategoryCode();
                // categoryName is kept for the extras passed when this category turns out to have
                // no rows.
                categoryName = stock.getCategoryName();
                removeCategoryFilter();
                refreshByMode(0);
            }
            editStatusManager.cancelEdit();
        }
    };
    /**
     * 商品库存列表的下拉刷新与上拉加载监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> pullRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // Pull-down always restarts at page 0 with a loading dialog; pull-up asks for the next
        // page without one.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            refreshByMode(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            refreshByMode(page);
        }
    };


    /**
     * Page 0 with no rows reports no data and a later page reports no more data; the matching
     * default string is passed to getMessageString together with the result.
     */
    private void showLoadMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

}
