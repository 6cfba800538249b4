/*
 * Runs a three-pane goods picker (a sub-category list, a deeper category list and a paged goods
 * list, plus keyword search and barcode scan) in one of two modes chosen by moduleType. In billing
 * mode, tapping a goods row opens a quantity keyboard whose result becomes a Billing kept in
 * billings. In move mode, the same tap edits a MoveOrder kept in moveOrders. The kind and brand
 * dialogs report back through kindCallback and brandCallback, which store kindFilterParams or
 * brandFilterParams and reload from page 0; scrolling to the end loads the next page with the last
 * mode. After onCreateView the host must call setCallback, then initParameter or
 * setMoveOrderParameters, then execute, because the loaders and handlers read moduleType,
 * billingMode, currentOrder and callback; finishSelection hands the collected billings or move
 * orders back through Callback.
 */
package ue.ykx.order.dao.new_screen_fragment.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForMoveAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.OverBrandClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.OverKindClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsListAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.MoveGoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.SecondClassListAdapter;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreeningShowKeyboardUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.core.common.util.TypeUtils;
import ue.core.common.util.ObjectUtils;

/**
 * Implements both dialog callbacks so the kind and brand dialogs, which get this fragment in
 * initEvent, deliver their choices to kindCallback and brandCallback; it is also the click
 * listener for the buttons found in initView, initTitle and initEditText.
 */
public class NewScreenFragmentColon extends BaseActivity.BaseFragment implements View.OnClickListener, OverBrandClassifyCallback, OverKindClassifyCallback {

    /**
     * Inflated once in onCreateView; every view lookup in this class goes through it, so the init
     * methods must run after inflation.
     */
    private View rootView;

    /**
     * Its size, measured after the first layout pass, sizes the kind and brand dialogs, and the
     * load error view is attached to it.
     */
    private LinearLayout screenLayout; // Root layout of the screening panel
    /**
     * Bound to secondClassAdapter in initEvent and filled by loadGoodsCategories with type 0, the
     * children of the selected kind.
     */
    private ListView firstLevelList; // Primary classification list
    /**
     * Bound to goodsCategoryAdapter and filled by loadGoodsCategories with type 1, the children of
     * the entry clicked in the first list.
     */
    private ListView secondLevelList; // Secondary classification list
    /**
     * Its adapter is attached in execute rather than initEvent: goodsDataAdapter in billing mode,
     * moveGoodsAdapter in move mode.
     */
    private ListView goodsList; // Commodity list
    /**
     * Opens the kind dialog; execute and reload put its initial label back, and kindCallback
     * replaces it with the chosen kind's display name.
     */
    private OrderButton orderTypeButton; // Kind (category) button
    /**
     * Opens the brand dialog; loadBrands enables it or greys it out depending on whether any brand
     * exists under the current kind.
     */
    private OrderButton classifyButton; // Brand button
    private View lineOne; // Vertical line
    private View lineTwo; // Vertical line
    /**
     * Tapping it switches currentOrder between the sales and return orders; initParameter and
     * execute hide it outside mixed billing.
     */
    private TextView orderTypeText; // Mixed billing mode displays the order type that has been selected
    /**
     * Must be set through setCallback before back or finish is tapped, since onClick and
     * finishSelection call it without a null check.
     */
    private Callback callback; // Total callback interface
    private ImageView searchToggleButton; // Search mode toggle
    private ImageView cancelButton; // Delete search keywords
    private ImageView scanButton; // Barcode scan button

    /* Secondary classification of item data */
    private SecondClassListAdapter secondClassAdapter;

    /* Sub-category data */
    private GoodsListAdapter goodsCategoryAdapter;

    /* Goods list */
    GoodsDataListViewAdapter goodsDataAdapter;

    /* Filter value of the selected kind, restored when "all" is clicked */
    private Object allCategoryValue;

    /* Search keywords EditText */
    private EditText searchEditText;

    /* The product category kind filter parameters */
    private FieldFilterParameter[] kindFilterParams;

    /* The product brand filter parameters */
    private FieldFilterParameter[] brandFilterParams;

    /* Goods list adapter of the move module */
    private MoveGoodsDataListViewAdapter moveGoodsAdapter;

    /**
     * These three level constants are not read by the methods of this class.
     */
    private final int levelFirst = 0;
    private final int levelSecond = 1;
    private final int levelThird = 2;

    private List<GoodsVo> goodsVoList = new ArrayList<GoodsVo>();
    private List<GoodsVoForMove> goodsVoForMoveList = new ArrayList<GoodsVoForMove>();

    /* Current page */
    private int pageIndex = 0;
    /* Load mode: keyword search */
    private int loadModeAppend = 1;
    /* Load mode: refresh */
    private int loadModeRefresh = 0;
    private int loadModeOther = 2;
    /* Load mode of the last request */
    private int pageMode;
    /* Available production dates of the selected goods */
    private List<GoodsStockAvailablePeriod> availablePeriods = new ArrayList<>();

    /* Sort order of the goods list */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
    /* Selected kind filter parameter */
    private FieldFilterParameter selectedKindFilter;
    /* Selected category in the first list */
    private GoodsCategory selectedKindCategory;
    /* Selected category in the second list */
    private GoodsCategory selectedBrandCategory;
    /* Activity */
    private BaseActivity activity;
    /* Kind classification dialog */
    private OverKindClassifyDialogFragment kindDialog;
    /* Brand classification dialog */
    private OverBrandClassifyFragment brandFragment;

    /* Whether to display goods without stock */
    private boolean showAllGoods = true;

    /* Order type */
    private int orderType;
    /* Order type last switched to in mixed mode (0 sales, 1 return) */
    private int lastOrderType = -1;
    /* Default return warehouse */
    private String defaultReturnWarehouse;
    /* Temporary delivery warehouse */
    private String temporaryWarehouse = null;
    /* Module type (153 billing, 152 move) */
    private int moduleType = -1;
    /* Common type of the billings created here */
    private int commonType;
    /* Billing list */
    private List<Billing> billings = new ArrayList<Billing>();
    /* Move order list */
    private List<MoveOrder> moveOrders = new ArrayList<MoveOrder>();
    /* Whether the last used warehouse is the delivery warehouse */
    boolean useLastWarehouse;
    /* Sales order */
    private OrderVo salesOrder;
    /* Return order */
    private OrderVo returnOrder;
    /* Order currently billed */
    OrderVo currentOrder;
    /**
     * Read by the keyboard callbacks: when true, the goods' already ordered quantity is added to
     * the stock limits before a new entry is compared with them.
     */
    boolean showStockInfo;
    /**
     * When true, the keyboard callbacks skip the checks of the entered quantity against the stock
     * quantity the keyboard reports.
     */
    boolean priceEditable;
    /**
     * When false while useLastWarehouse is true, the keyboard callbacks reject quantities above
     * the goods' own quantity.
     */
    boolean stockCheckEnabled;
    /**
     * Passed to the two- and three-unit keyboards; when true, the three-unit callback carries
     * smaller units over into larger ones before storing.
     */
    boolean priceSwitch = false;
    /* Allows setting shipping warehouse? */
    private boolean isSpecialWarehouse;
    /* Set shipping warehouse */
    private String specialWarehouse;
    /* Discount rate */
    BigDecimal discountRate;
    /* Customer */
    private Customer customer;
    /* Whether return orders may be created */
    private boolean canReturnOrder = false;
    /* Billing mode ("isSingleBilling" / "isMixBilling") */
    private String billingMode;

    /* Current keyword */
    private String mKeyword;

    /* Load error view */
    private LoadErrorViewManager errorViewManager;

    /**
     * Initialised from the isChecked argument, flipped by the search toggle and reported back
     * through Callback.returnIsClick on back and finish.
     */
    protected boolean searchChecked = false;
    /* Number keyboard manager */
    private NumberKeyboardManager numberKeyboardManager;
    /* Move out of the warehouse */
    private String warehouseOut;
    /* Loaded goods of the move module */
    private List<GoodsVoForMove> moveGoodsList;
    /**
     * Read from the is_mix_updata preference in finishSelection and forwarded through
     * returnIsUnite.
     */
    private boolean isMixUpdate = false;
    /**
     * Kept in step with searchChecked and passed to LoadGoodsListAsyncTask on every billing-mode
     * page load.
     */
    private boolean searchMode = false;
    /* Does it need to compare against inventory */
    private boolean compareWithStock;

    /**
     * These move-mode filters are replaced by setMoveOrderParameters and passed to
     * LoadGoodsListForMoveAsyncTask by both loadMoveGoodsPage and loadGoods.
     */
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;
    private boolean includeZeroStock = false;
    /**
     * When includeZeroStock is true the literal "0" is sent instead of this value; with its
     * default of "0" both cases send the same text.
     */
    private String stockFilter = "0";
    private String supplierFilter = "";
    private String warehouseFilter = "";
    private List<String> filterList = new ArrayList<>();

    /**
     * Runs inflation, then initView, initData and initEvent in that order: initView finds the
     * views, initData creates the adapters and dialogs, and initEvent binds them, so reordering
     * these calls leaves nulls behind.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host activity is a BaseActivity; any other host fails here with a
        // ClassCastException.
        activity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.fragment_right_screen, container, false);
        // Looked up before initView because initView immediately sets this button's icon from the
        // search argument.
        searchToggleButton = (ImageView) rootView.findViewById(R.id.iv_search_result_new_screen);
        initView();
        initData();
        initEvent();
        return rootView;
    }

    /**
     * Initialize view
     */
    private void initView() {
        // getArguments() must not be null; a Bundle without isChecked yields false, which starts
        // the fragment with search mode off.
        searchChecked = this.getArguments().getBoolean("isChecked");
        // Both flags are set together so searchMode, sent to the loader, and searchChecked,
        // reported to the callback, start equal, and the icon shows the same state.
        if (BooleanUtils.isTrue(searchChecked)) {
            searchMode = true;
            searchChecked = true;
            searchToggleButton.setImageDrawable(getResources().getDrawable(R.mipmap.search));
        } else {
            searchMode = false;
            searchChecked = false;
            searchToggleButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
        }
        screenLayout = (LinearLayout) rootView.findViewById(R.id.ll_screen);
        // The search bar is forced visible because this screen always offers keyword search and
        // scan.
        rootView.findViewById(R.id.inc_search).setVisibility(View.VISIBLE);
        firstLevelList = (ListView) rootView.findViewById(R.id.lv_dalei);
        secondLevelList = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        goodsList = (ListView) rootView.findViewById(R.id.lv_xiaolei);
        orderTypeButton = (OrderButton) rootView.findViewById(R.id.ob_select_order_type);
        orderTypeButton.setOnClickListener(this);
        // The same initial label is restored by execute and reload, so any change here must be
        // made there as well.
        orderTypeButton.setText("大类");
        classifyButton = (OrderButton) rootView.findViewById(R.id.btn_classify);
        classifyButton.setOnClickListener(this);
        classifyButton.setText("品牌");
        lineOne = rootView.findViewById(R.id.v_line_one);
        lineTwo = rootView.findViewById(R.id.v_line_two);
        // The divider lines stay hidden until a category load succeeds or a goods page brings
        // rows, both of which call setLinesVisible(true).
        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
        searchToggleButton.setOnClickListener(this);
        initTitle();
    }

    private TextView checkAllText;

    /**
     * Initialize the title bar
     */
    private void initTitle() {
        checkAllText = (TextView) rootView.findViewById(R.id.tv_check_all);
        checkAllText.setVisibility(View.GONE);
        // The back, reset and finish keys register this fragment as their listener; onClick
        // handles them by view id.
        showBackKey(rootView, this);
        showResettingKey(rootView, this); // reset
        showFinishngKey(rootView, this);
        initEditText();
        // Shown by default; initParameter hides it again unless the billing mode is mixed.
        orderTypeText = (TextView) rootView.findViewById(R.id.tv_select_order_type);
        orderTypeText.setOnClickListener(this);
        orderTypeText.setVisibility(View.VISIBLE);
    }

    private void initEditText() {
        cancelButton = (ImageView) rootView.findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        scanButton = (ImageView) rootView.findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(this);
        // Scan is shown while the search box is empty and swapped with the cancel button once a
        // keyword is typed.
        scanButton.setVisibility(View.VISIBLE);
        searchEditText = (EditText) rootView.findViewById(R.id.et_find);
        // The listener hands each new keyword to searchKeyWord, which restarts paging at page 0
        // and reloads the list of the current module.
        searchEditText.addTextChangedListener(new SearchKeyWordListener(YkxApplication.getContext()) {

            @Override
            public void searchKeyWord(String word) {
                pageIndex = 0;
                // A nonempty keyword loads in append mode, so the loaders leave the category
                // filters' operator and value as they are instead of normalising them.
                if (StringUtils.isNotEmpty(word) && word.length() > 0) {
                    mKeyword = word;
                    cancelButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.GONE);
                    if (moduleType == Common.MOVE_ORDER_OPERATION) {
                        loadMoveGoodsPage(0, loadModeAppend);
                    } else if (moduleType == Common.NORMAL_ORDER_OPERATION) {
                        loadGoodsPage(0, loadModeAppend);
                    }

                } else {
                    // Clearing the keyword reloads in refresh mode; any module other than move
                    // goes to loadGoodsPage, which reads currentOrder and so needs initParameter
                    // to have run.
                    mKeyword = null;
                    if (moduleType == Common.MOVE_ORDER_OPERATION) {
                        loadMoveGoodsPage(
                                0, loadModeRefresh);
                    } else {
                        loadGoodsPage(
                                0, loadModeRefresh);
                    }
                    // Mirrors the iv_cancel click: with no keyword, scan comes back and the cancel
                    // button hides.
                    cancelButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Creates the dialogs and adapters once per view; initParameter, setMoveOrderParameters and
     * execute use them, so those calls must come after onCreateView.
     */
    private void initData() {
        kindDialog = new OverKindClassifyDialogFragment();
        brandFragment = new OverBrandClassifyFragment();
        secondClassAdapter = new SecondClassListAdapter(activity);
        goodsCategoryAdapter = new GoodsListAdapter(activity);
        goodsDataAdapter = new GoodsDataListViewAdapter(activity);
        moveGoodsAdapter = new MoveGoodsDataListViewAdapter(activity);
        // Needs screenLayout from initView, which is why initData runs after initView.
        errorViewManager = new LoadErrorViewManager(activity, screenLayout);
        // Holds the accumulated move-mode rows across pages; loadMoveGoodsPage replaces it on page
        // 0 and appends on later pages.
        moveGoodsList = new ArrayList<>();
    }

    private void initEvent() {
        // The first list shows the kind's children through secondClassAdapter, the second the
        // deeper categories through goodsCategoryAdapter; each has its own click listener below.
        firstLevelList.setAdapter(secondClassAdapter);
        firstLevelList.setOnItemClickListener(goodsCategoryClickListener);
        secondLevelList.setAdapter(goodsCategoryAdapter);
        secondLevelList.setOnItemClickListener(secondClassClickListener);
        // The goods list gets click, scroll and long-click handlers here, but its adapter only
        // later in execute.
        goodsList.setOnItemClickListener(goodsItemClickListener);
        goodsList.setOnScrollListener(goodsScrollListener);
        goodsList.setOnItemLongClickListener(goodsItemLongClickListener);
        // Both dialogs report back into this fragment, which is why the class implements their
        // callback interfaces.
        brandFragment.setCallback(this);
        kindDialog.setCallback(this);
        observeLayoutSize();
        // The keyboard helper routes confirmed quantities back into setBilling, removeBilling and
        // loadingAvailablePeriodData; it receives its customer, warehouse and flag settings later
        // in initParameter.
        screeningKeyboardUtils = new ScreeningShowKeyboardUtils(new ScreeningShowKeyboardUtils.NumberKeyboardCallback() {

            @Override
            public void setBilling(Billing billing, GoodsVo vo) {
                NewScreenFragmentColon.this.setBilling(billing, vo);
            }

            @Override
            public void removeBilling(Billing billing, GoodsVo vo) {
                NewScreenFragmentColon.this.removeBilling(billing, vo);
            }

            @Override
            public void loadingAvailablePeriodData(Billing billing, GoodsVo vo) {
                NewScreenFragmentColon.this.loadingAvailablePeriodData(billing, vo);

            }

        });
    }

    /**
     * Passes the size of the screening layout to the kind and brand dialogs once it is laid out
     */
    private void observeLayoutSize() {
        // The size is read inside a global layout callback because getWidth and getHeight are
        // still zero while onCreateView runs.
        screenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int width = screenLayout.getWidth();
                int height = screenLayout.getHeight();
                // The listener removes itself, so the dialogs are sized only from the first layout
                // pass and later size changes are not forwarded.
                screenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                kindDialog.initWindowSize(width, height);
                brandFragment.initWindowSize(width, height);
            }

        });
    }

    /**
     * Number keyboard helper
     */
    private ScreeningShowKeyboardUtils screeningKeyboardUtils;

    /**
     * Loads the available production dates of the goods and distributes the billing over them
     *
     * @param billing Billing object
     * @param goods   Goods object
     */
    final void loadingAvailablePeriodData(final Billing billing, final GoodsVo goods) {
        // Picks the warehouse in priority order: the special warehouse when enabled and nonempty,
        // else the last used warehouse when useLastWarehouse is set, else the customer's delivery
        // warehouse; customer must be set by initParameter beforehand.
        String warehouse = customer.getDeliveryWarehouse();
        if (BooleanUtils.isTrue(isSpecialWarehouse) && StringUtils.isNotEmpty(specialWarehouse)) {
            warehouse = specialWarehouse;
        } else if (useLastWarehouse) {
            warehouse = PrincipalUtils.getLastWarehouse(activity);
        }
        // Queries the stock batches of this goods id in the chosen warehouse; the result replaces
        // the shared availablePeriods list that distributeBillingByStock reads.
        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(activity, 0, null, true, goods.getId(), warehouse, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (availablePeriods == null) {
                                availablePeriods = new ArrayList<>();
                            }
                            // The shared list is replaced by the result, so periods loaded for an
                            // earlier goods are discarded.
                            availablePeriods = result.getGoodsStockAvailablePeriod();
                            // With no batch found, a single placeholder batch carrying the goods'
                            // whole quantity is added, so the billing still lands on one detail
                            // set with a placeholder production date.
                            if (CollectionUtils.isEmpty(availablePeriods)) {
                                GoodsStockAvailablePeriod gsaPeriod = new GoodsStockAvailablePeriod();
                                gsaPeriod.setProductionDate("xxxx-xx-xx");
                                if (goods != null) {
                                    gsaPeriod.setQty(goods.getQty());
                                } else {
                                    gsaPeriod.setQty(BigDecimal.ZERO);
                                }
                                availablePeriods.add(gsaPeriod);
                            }
                            // The split runs only on success; on failure the billing keeps the
                            // quantities it already had.
                            distributeBillingByStock(billing, goods);
                            break;
                        default:
                            AsyncTaskUtils.getMessageString(NewScreenFragmentColon.this.activity, null, R.string.loading_fail);
                            break;
                    }
                }
                // The loading indicator is dismissed on every path, including a null result.
                dismissLoading();
            }
        });
        task.execute();

    }

    /**
     * Splits the quantity of the billing over the available production date batches
     *
     * @param billing
     * @param goods
     */
    private void distributeBillingByStock(Billing billing, GoodsVo goods) {
        // Splits the billing's quantity over the batches in availablePeriods in list order,
        // filling each batch before moving to the next, and writes one set of unit details per
        // batch back into the billing.
        if (billing == null || goods == null) {
            return;
        } else {
            // One list per unit collects a detail per batch; each later replaces the billing's
            // detail for that unit.
            List<OrderDtlVo> orderDtlSmallList = new ArrayList<>();
            List<OrderDtlVo> orderDtlCenterList = new ArrayList<>();
            List<OrderDtlVo> orderDtlBigList = new ArrayList<>();
            OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall(); // Small unit details
            OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter(); // Middle unit details
            OrderDtlVo orderDtlBig = billing.getOrderDtlBig(); // Large unit details
            // With no batches the lists stay empty, so the billing keeps its details and is only
            // stored or removed at the end.
            if (CollectionUtils.isNotEmpty(availablePeriods)) {
                // iuQty holds goods.getLuQty() and miduQty goods.getMidQty(); the arithmetic below
                // uses them as the small-unit counts of one large and one middle unit.
                BigDecimal iuQty = BigDecimal.ZERO;
                BigDecimal miduQty = BigDecimal.ZERO;
                if (goods != null) {
                    iuQty = goods.getLuQty();
                    miduQty = goods.getMidQty();
                }
                // The whole billing is converted to small units; for example with luQty 24 and
                // midQty 6, a billing of 2 large, 1 middle and 3 small gives 3 + 6 + 48 = 57.
                BigDecimal originalSaleQty = BigDecimal.ZERO; // Total quantity in small units
                if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                    originalSaleQty = orderDtlSmall.getSaleQty();
                }
                if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                    // Middle-unit quantity counts only for three-unit goods; other sale modes have
                    // no middle detail in this sum.
                    if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        originalSaleQty = NumberUtils
                                .add(originalSaleQty, NumberUtils.multiply(orderDtlCenter.getSaleQty(), miduQty));
                    }
                }
                if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                    // Three-unit and bulk goods convert the large quantity to small units; other
                    // modes, such as entire sales, add it unconverted, so their running total is
                    // in large units.
                    if (goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                            || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                        originalSaleQty = NumberUtils.add(originalSaleQty, NumberUtils.multiply(orderDtlBig.getSaleQty(), iuQty));
                    } else {
                        originalSaleQty = NumberUtils.add(originalSaleQty, orderDtlBig.getSaleQty());
                    }
                }
                int availablePeriodCount = availablePeriods.size();
                // Each batch is visited in order, but once the remaining quantity reaches zero the
                // rest of the batches add nothing.
                for (int i = 0; i < availablePeriodCount; i++) {
                    if (NumberUtils.isNotZero(originalSaleQty)) {
                        // Fresh detail copies per batch keep each batch's quantities and
                        // production date separate from the others.
                        OrderDtlVo orderDtlSmallTemp = OrderUtils.getOrderDtlSmall(orderDtlSmall);
                        OrderDtlVo orderDtlCenterTemp = OrderUtils.getOrderDtlCenter(orderDtlCenter);
                        OrderDtlVo orderDtlBigTemp = OrderUtils.getOrderDtlBig(orderDtlBig);
                        String date = availablePeriods.get(i).getProductionDate(); // Production date of the batch
                        BigDecimal availablePeriodQty = BigDecimal.ZERO; // The available quantity of the batch
                        if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())) {
                            availablePeriodQty = availablePeriods.get(i).getQty();
                        }
                        // compareTo returning 1 means the remainder exceeds this batch, so the
                        // whole batch is taken and the loop carries on; otherwise the else branch
                        // places the full remainder on this batch.
                        if (originalSaleQty.compareTo(availablePeriodQty) == 1) { // The quantity exceeds the batch, take the whole batch
                            if (goods != null && goods.getSaleMode() != null &&  goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                // Without a large-unit size the whole batch goes into the small
                                // detail.
                                if (!NumberUtils.isNotZero(iuQty)) {
                                    orderDtlSmallTemp.setProductionDate(date);
                                    orderDtlSmallTemp.setSaleQty(availablePeriodQty);
                                    originalSaleQty = NumberUtils.subtract(originalSaleQty, orderDtlSmallTemp.getSaleQty());
                                } else {
                                    if (NumberUtils.isNotZero(miduQty)) {
                                        if (NumberUtils.isNotZero(availablePeriodQty)) {
                                            // Splits the batch into units; for example 57 with
                                            // luQty 24 and midQty 6 gives 57 / 24 = 2 remainder 9,
                                            // then 9 / 6 = 1 remainder 3, so 2 large, 1 middle and
                                            // 3 small.
                                            BigDecimal[] largeQtyAndSmallQty = availablePeriodQty.divideAndRemainder(iuQty);
                                            BigDecimal[] centerQtyAndSmallQty = largeQtyAndSmallQty[1].divideAndRemainder(miduQty);
                                            orderDtlBigTemp.setProductionDate(date);
                                            orderDtlCenterTemp.setProductionDate(date);
                                            orderDtlSmallTemp.setProductionDate(date);
                                            orderDtlBigTemp.setSaleQty(largeQtyAndSmallQty[0]);
                                            orderDtlCenterTemp.setSaleQty(centerQtyAndSmallQty[0]);
                                            orderDtlSmallTemp.setSaleQty(centerQtyAndSmallQty[1]);
                                        } else {
                                            // A zero-quantity batch gets zero details, which the
                                            // nonzero checks after the branches then leave out of
                                            // the lists.
                                            orderDtlBigTemp.setProductionDate(date);
                                            orderDtlCenterTemp.setProductionDate(date);
                                            orderDtlSmallTemp.setProductionDate(date);
                                            orderDtlBigTemp.setSaleQty(BigDecimal.ZERO);
                                            orderDtlCenterTemp.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmallTemp.setSaleQty(BigDecimal.ZERO);
                                        }
                                    } else {
                                        if (NumberUtils.isNotZero(availablePeriodQty)) {
                                            // Without a middle unit the batch splits into large
                                            // and small only; for example 50 with luQty 24 gives 2
                                            // large and 2 small.
                                            BigDecimal[] largeQtyAndSmallQty = availablePeriodQty.divideAndRemainder(iuQty);

                                            orderDtlBigTemp.setProductionDate(date);
                                            orderDtlCenterTemp.setProductionDate(date);
                                            orderDtlSmallTemp.setProductionDate(date);
                                            orderDtlBigTemp.setSaleQty(largeQtyAndSmallQty[0]);
                                            orderDtlCenterTemp.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmallTemp.setSaleQty(largeQtyAndSmallQty[1]);

                                        } else {
                                            orderDtlBigTemp.setProductionDate(date);
                                            orderDtlCenterTemp.setProductionDate(date);
                                            orderDtlSmallTemp.setProductionDate(date);
                                            orderDtlBigTemp.setSaleQty(BigDecimal.ZERO);
                                            orderDtlCenterTemp.setSaleQty(BigDecimal.ZERO);
                                            orderDtlSmallTemp.setSaleQty(BigDecimal.ZERO);
                                        }
                                    }
                                    // The taken amount is converted back to small units and
                                    // subtracted; since the split rebuilds the batch quantity
                                    // exactly, the remainder drops by the batch size, for example
                                    // 80 - 57 = 23.
                                    originalSaleQty = NumberUtils
                                            .subtract(
                                                    originalSaleQty,
                                                    NumberUtils.add(
                                                            NumberUtils
                                                                    .add(NumberUtils.multiply(
                                                                            orderDtlBigTemp.getSaleQty(),
                                                                            iuQty),
                                                                            NumberUtils.multiply(orderDtlCenterTemp.getSaleQty(),
                                                                                    miduQty)),
                                                            orderDtlSmallTemp.getSaleQty()));
                                }
                            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                // Bulk goods follow the same steps without a middle unit: without
                                // a large-unit size everything goes to the small detail.
                                if (!NumberUtils.isNotZero(iuQty)) {
                                    orderDtlSmallTemp.setProductionDate(date);
                                    orderDtlSmallTemp.setSaleQty(availablePeriodQty);
                                    originalSaleQty = NumberUtils.subtract(originalSaleQty, orderDtlSmallTemp.getSaleQty());
                                } else {
                                    if (NumberUtils.isNotZero(availablePeriodQty)) {
                                        BigDecimal[] largeQtyAndSmallQty = availablePeriodQty.divideAndRemainder(iuQty);

                                        orderDtlBigTemp.setProductionDate(date);
                                        orderDtlSmallTemp.setProductionDate(date);
                                        orderDtlBigTemp.setSaleQty(largeQtyAndSmallQty[0]);
                                        orderDtlSmallTemp.setSaleQty(largeQtyAndSmallQty[1]);
                                    } else {
                                        orderDtlBigTemp.setProductionDate(date);
                                        orderDtlSmallTemp.setProductionDate(date);
                                        orderDtlBigTemp.setSaleQty(BigDecimal.ZERO);
                                        orderDtlSmallTemp.setSaleQty(BigDecimal.ZERO);
                                    }

                                    // Reconverts large plus small into small units before
                                    // subtracting, keeping the remainder in small units.
                                    originalSaleQty = NumberUtils.subtract(originalSaleQty,
                                            NumberUtils.add(
                                                    NumberUtils
                                                            .multiply(orderDtlBigTemp.getSaleQty(),
                                                                    iuQty),
                                                    orderDtlSmallTemp.getSaleQty()));
                                }

                            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                // Entire-sales goods take the batch quantity directly as the large
                                // quantity, matching a running total kept in large units.
                                orderDtlBigTemp.setProductionDate(date);
                                orderDtlBigTemp.setSaleQty(availablePeriodQty);
                                originalSaleQty = NumberUtils.subtract(originalSaleQty, orderDtlBigTemp.getSaleQty());
                            } else {
                                // Any other sale mode places the batch directly in the small
                                // detail.
                                orderDtlSmallTemp.setProductionDate(date);
                                orderDtlSmallTemp.setSaleQty(availablePeriodQty);
                                originalSaleQty = NumberUtils.subtract(originalSaleQty, orderDtlSmallTemp.getSaleQty());
                            }
                        } else { // The batch covers the remaining quantity
                            if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                if (!NumberUtils.isNotZero(iuQty)) {
                                    orderDtlSmallTemp.setProductionDate(date);
                                    orderDtlSmallTemp.setSaleQty(originalSaleQty);
                                } else {
                                    if (NumberUtils.isNotZero(miduQty)) {
                                        // The remainder is split the same way as a whole batch;
                                        // for example 23 remaining with luQty 24 and midQty 6
                                        // gives 0 large, 3 middle and 5 small.
                                        BigDecimal[] largeQtyAndSmallQty = originalSaleQty.divideAndRemainder(iuQty);
                                        BigDecimal[] centerQtyAndSmallQty = largeQtyAndSmallQty[1].divideAndRemainder(miduQty);

                                        orderDtlBigTemp.setProductionDate(date);
                                        orderDtlCenterTemp.setProductionDate(date);
                                        orderDtlSmallTemp.setProductionDate(date);
                                        orderDtlBigTemp.setSaleQty(largeQtyAndSmallQty[0]);
                                        orderDtlCenterTemp.setSaleQty(centerQtyAndSmallQty[0]);
                                        orderDtlSmallTemp.setSaleQty(centerQtyAndSmallQty[1]);
                                    } else {
                                        BigDecimal[] largeQtyAndSmallQty = originalSaleQty.divideAndRemainder(iuQty);

                                        orderDtlBigTemp.setProductionDate(date);
                                        orderDtlCenterTemp.setProductionDate(date);
                                        orderDtlSmallTemp.setProductionDate(date);
                                        orderDtlBigTemp.setSaleQty(largeQtyAndSmallQty[0]);
                                        orderDtlCenterTemp.setSaleQty(BigDecimal.ZERO);
                                        orderDtlSmallTemp.setSaleQty(largeQtyAndSmallQty[1]);
                                    }
                                }
                            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                if (!NumberUtils.isNotZero(iuQty)) {
                                    orderDtlSmallTemp.setProductionDate(date);
                                    orderDtlSmallTemp.setSaleQty(originalSaleQty);
                                } else {
                                    // For bulk goods the remainder splits into large and small,
                                    // for example 30 with luQty 24 gives 1 large and 6 small.
                                    BigDecimal[] largeQtyAndSmallQty = originalSaleQty.divideAndRemainder(iuQty);
                                    orderDtlBigTemp.setProductionDate(date);
                                    orderDtlSmallTemp.setProductionDate(date);
                                    orderDtlBigTemp.setSaleQty(largeQtyAndSmallQty[0]);
                                    orderDtlSmallTemp.setSaleQty(largeQtyAndSmallQty[1]);
                                }
                            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                orderDtlBigTemp.setProductionDate(date);
                                orderDtlBigTemp.setSaleQty(originalSaleQty);
                            } else {
                                orderDtlSmallTemp.setProductionDate(date);
                                orderDtlSmallTemp.setSaleQty(originalSaleQty);
                            }
                            // Zeroing the remainder makes every later batch skip its body, so the
                            // billing ends on this batch.
                            originalSaleQty = BigDecimal.ZERO;
                        }
                        // Only details with a nonzero quantity are kept, so units a batch did not
                        // use do not create empty rows.
                        if (orderDtlSmallTemp != null && NumberUtils.isNotZero(orderDtlSmallTemp.getSaleQty())) {
                            orderDtlSmallList.add(orderDtlSmallTemp);
                        }
                        if (orderDtlCenterTemp != null && NumberUtils.isNotZero(orderDtlCenterTemp.getSaleQty())) {
                            orderDtlCenterList.add(orderDtlCenterTemp);
                        }
                        if (orderDtlBigTemp != null && NumberUtils.isNotZero(orderDtlBigTemp.getSaleQty())) {
                            orderDtlBigList.add(orderDtlBigTemp);
                        }
                    }
                }
            }

            // Each unit's list replaces the billing's detail only when it has entries; a unit with
            // no entries keeps the detail it had before.
            if (CollectionUtils.isNotEmpty(orderDtlSmallList)) {
                billing.setOrderDtlSmall(orderDtlSmallList);
            }
            if (CollectionUtils.isNotEmpty(orderDtlCenterList)) {
                billing.setOrderDtlCenter(orderDtlCenterList);
            }
            if (CollectionUtils.isNotEmpty(orderDtlBigList)) {
                billing.setOrderDtlBig(orderDtlBigList);
            }
            // Drop the billing when it has neither details nor gifts
            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                removeBilling(billing, null);
            } else {
                // setBilling swaps out any earlier billing of the same goods, so the distributed
                // billing takes its place in billings.
                setBilling(billing, null);
            }

        }
    }

    /**
     * Display number keyboard
     *
     * @param billing Order
     * @param goods   Goods object
     */
    private void showBillingKeyboard(Billing billing, GoodsVo goods) {
        // Batch-aware entry is flagged only when selling from the last used warehouse, on a sales
        // order, for goods with an available period.
        boolean isAvailablePeriod = false;
        boolean canReturnGoods = false;
        if (useLastWarehouse && goods.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(
                Order.Type.salesOrder)) {
            isAvailablePeriod = true;
        }
        // Owe-goods orders are flagged so the keyboard can accept returned goods.
        if (currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(
                Order.Type.oweGoodsOrder)) {
            canReturnGoods = true;
        }
        // The sale mode picks the keyboard: three-unit goods get three fields, bulk goods two,
        // every other mode one; getSaleMode must not be null.
        if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // priceSwitch goes only to the multi-unit keyboards, and the order status is passed as
            // null when no current order exists.
            screeningKeyboardUtils.showThreeKeyboard(billing, goods, billing.getCommonType(), priceSwitch, isAvailablePeriod, canReturnGoods,
                    currentOrder != null ? currentOrder.getStatus() : null);
        } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            screeningKeyboardUtils.showDoubleKeyboard(billing, goods, billing.getCommonType(), priceSwitch, isAvailablePeriod, canReturnGoods,
                    currentOrder != null ? currentOrder.getStatus() : null);
        } else {
            screeningKeyboardUtils.showNumberKeyboard(billing, goods, billing.getCommonType(), isAvailablePeriod, canReturnGoods,
                    currentOrder != null ? currentOrder.getStatus() : null);
        }
    }

    /**
     * Returns the existing billing of the goods, or a new one with a large unit detail
     *
     * @param goodsId goodsID
     * @param obj     The object of the goods (GoodsVo, OrderStockDtlVo)
     * @return
     */
    private Billing getBillingToBig(String goodsId, Object obj) {
        // Reuses the billing already held for this goods (in mixed mode only one of the current
        // commonType), so editing starts from the earlier quantities.
        Billing billing = findBillingByGoodsId(goodsId);
        // A new billing is seeded with a large-unit detail from a GoodsVo or an OrderStockDtlVo;
        // any other object leaves it empty, and it is not added to billings until setBilling runs.
        if (billing == null) {
            billing = new Billing();
            if (obj instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) obj);
            } else if (obj instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) obj));
            }
        }
        return billing;
    }

    /**
     * Returns the existing billing of the goods, or a new one with a small unit detail
     *
     * @param goodsId goodsID
     * @param obj     The object of the goods (GoodsVo, OrderStockDtlVo)
     * @return
     */
    private Billing getBillingToSmall(String goodsId, Object obj) {
        // Same lookup as getBillingToBig, but a new billing is seeded with a small-unit detail
        // instead.
        Billing billing = findBillingByGoodsId(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (obj instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) obj);
            } else if (obj instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) obj));
            }
        }
        return billing;
    }

    /**
     * Removes the billing from the billing list
     *
     * @param billing
     *         Billing object
     * @param goods
     *         Goods object
     */
    final void removeBilling(Billing billing, GoodsVo goods) {
        // Removal matches by equals, so the billing instance held in billings is the one that must
        // be passed in.
        if (billings != null) {
            billings.remove(billing);
        }
        // Only the billing-mode adapter shows billings, so the move adapter is left alone.
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            goodsDataAdapter.setmBillings(billings);
        }
    }

    /**
     * Loads the children of categoryId into one list: categoryType 0 fills the first list and
     * becomes the children of kindFilterParams[0], 1 fills the second list, other values change no
     * list.
     */
    private void loadGoodsCategories(String categoryId, final int categoryType) {
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(activity, categoryId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // A synthetic entry with code "all", prepended and preselected, lets
                            // the click handlers restore the wider filter.
                            GoodsCategory defaultCategory = new GoodsCategory();
                            defaultCategory.setSelected(true);
                            defaultCategory.setName(NewScreenFragmentColon.this.activity.getResources().getString(R.string.all));
                            defaultCategory.setCode("all");
                            List<GoodsCategory> gcList = result.getGoodsCategories();
                            if (gcList != null && gcList.size() > 0) {
                                switch (categoryType) {
                                    case 0:
                                        gcList.add(0, defaultCategory);
                                        // kindFilterParams must hold a parameter by the time this
                                        // result arrives; kindCallback stores it in the same call
                                        // that starts this load.
                                        kindFilterParams[0].setChildNames(gcList);
                                        secondClassAdapter.setDatas(gcList);
                                        // The new "all" entry becomes the selection, so the next
                                        // click in the first list clears its highlight.
                                        selectedKindCategory = defaultCategory;
                                        break;
                                    case 1:
                                        gcList.add(0, defaultCategory);
                                        goodsCategoryAdapter.setDatas(gcList);
                                        selectedBrandCategory = defaultCategory;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // An empty result leaves only the "all" entry; the stored
                                // selection fields are not updated on this path.
                                List<GoodsCategory> datas = new ArrayList<>();
                                datas.add(defaultCategory);
                                switch (categoryType) {
                                    case 0:
                                        secondClassAdapter.setDatas(datas);
                                        break;
                                    case 1:
                                        goodsCategoryAdapter.setDatas(datas);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The divider lines appear after any successful category load, even an
                            // empty one.
                            setLinesVisible(true); // Set vertical line is visible

                            break;
                        default:
                            // Failures show a long toast; a null result does nothing here.
                            ToastUtils.showLong("系统无法加载商品数据,请退出后重试");
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Copies the first filter of kindFilterParams[0] with an eq operator, asks for the brands
     * under it, and reloads the goods list from page 0 once the brands arrive; kindFilterParams
     * must hold a parameter with at least one field filter.
     */
    private void loadBrands() {
        FieldFilterParameter parameter = new FieldFilterParameter();
        FieldFilter f = new FieldFilter();
        FieldFilter fp = kindFilterParams[0].getFieldFilters()[0];
        FieldFilterParameter fps = kindFilterParams[0];
        String field = fp.getField();
        boolean isSubquery = fp.getIsSubquery();
        fp.getOperator();
        String tableAlias = fp.getTableAlias();
        Object value = fp.getValue();
        f.setField(field);
        f.setIsSubquery(isSubquery);
        // The copy always matches exactly, whatever operator the kind filter has, without altering
        // kindFilterParams[0] itself.
        f.setOperator(FieldFilter.Operator.eq);
        f.setTableAlias(tableAlias);
        f.setValue(value);

        // Only the first field filter is carried over; the rest of the metadata is copied field by
        // field into the new parameter.
        parameter.setFieldFilters(new FieldFilter[] { f });
        parameter.setChildNames(fps.getChildNames());
        parameter.setCode(fps.getCode());
        parameter.setDisplayName(fps.getDisplayName());
        parameter.setId(fps.getId());
        parameter.setName(fps.getName());
        parameter.setSpreaded(fps.getSpreaded());

        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(activity, null, true, new FieldFilterParameter[] { parameter });
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<String> brands = result.getGoodsBrands();
                            // With brands available the brand button is enabled and styled as
                            // active.
                            if (brands != null && brands.size() > 0) {
                                classifyButton.setEnabled(true);
                                classifyButton.setBackgroundResource(R.drawable.btn_common_selector);
                                classifyButton.setTextColor(NewScreenFragmentColon.this.activity.getResources()
                                        .getColor(R.color.main_background));
                            } else {
                                // With no brands the button is disabled and relabelled and
                                // brandFilterParams is cleared, so the next goods load filters by
                                // kind only.
                                classifyButton.setEnabled(false);
                                classifyButton.setText("全部");
                                classifyButton.setTextColor(NewScreenFragmentColon.this.activity.getResources()
                                        .getColor(R.color.common_text_black));
                                brandFilterParams = null;
                                classifyButton.setBackgroundResource(R.drawable.btn_select_goods_gray);
                            }
                            // The goods reload happens only on success; error results show a toast
                            // and keep the old list.
                            if (moduleType == Common.MOVE_ORDER_OPERATION) {
                                loadMoveGoodsPage(0, loadModeRefresh);
                            } else {
                                loadGoodsPage(0, loadModeRefresh);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLocation("加载失败,请重新同步后重试");
                            break;
                        default:
                            ToastUtils.showLocation("加载失败,请退出后重试");
                            break;
                    }
                } else {
                    ToastUtils.showLocation("加载失败,请重新同步后重试");
                }
            }
        });
        task.execute();
    }

    private void scrollKindListToTop() {
        // Scrolls the goods list, not a category list, back to its first row after a filter
        // change.
        goodsList.setSelection(0);
    }

    /**
     * Adds the billing, replacing an existing one of the same goods
     *
     * @param billing Billing object
     */
    public void setBilling(Billing billing, GoodsVo goods) {
        // Keeps one billing per goods in single mode and one per goods and commonType in mixed
        // mode, so a goods can hold both a sale and a return billing; billingMode must be set by
        // initParameter.
        if (billings != null && billings.size() > 0) {
            Iterator<Billing> iterator = billings.iterator();
            while (iterator.hasNext()) {
                Billing existedBilling = iterator.next();
                // Removal goes through the iterator so entries can be dropped while looping
                // without a ConcurrentModificationException.
                if (billingMode.equals("isMixBilling")) { // Mixed mode also compares the common type
                    if (StringUtils.equals(existedBilling.getGoodsId(), billing.getGoodsId()) && existedBilling.getCommonType() == billing.getCommonType()) {
                        iterator.remove();
                    }
                } else {
                    if (StringUtils.equals(existedBilling.getGoodsId(), billing.getGoodsId())) {
                        iterator.remove();
                    }
                }
            }
        }
        // The billing is appended, so an edited billing moves to the end of the list.
        billings.add(billing);
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            goodsDataAdapter.setmBillings(billings);
        }
    }

    /**
     * Shows the single-unit keyboard for the move quantity of the goods
     *
     * @param moveOrder    Move order
     * @param goodsForMove The goods to move
     */
    private void inputMoveQty(final MoveOrder moveOrder, final GoodsVoForMove goodsForMove) {
        // Entire-sales goods edit the large-unit quantity and unit, every other mode the small
        // ones; the keyboard starts from the move order's current values.
        BigDecimal moveQty;
        String moveUnit;
        if (goodsForMove.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            moveQty = moveOrder.getBigMoveQty();
            moveUnit = moveOrder.getBigMoveUnit();
        } else {
            moveQty = moveOrder.getSmallMoveQty();
            moveUnit = moveOrder.getSmallMoveUnit();
        }
        numberKeyboardManager.show(false, moveQty, moveUnit, goodsForMove.getGoodsId(), null, warehouseOut, new NumberKeyboardFragment.Callback() {

            @Override
            public boolean callback(String qty, String allQty) {
                // The callback returns false only when the entry is rejected for exceeding stock.
                boolean isCannotSetGreaterThanStock = true;
                if (StringUtils.isNotEmpty(allQty)) {
                    // Thousands separators are stripped so values like "1,200" parse as 1200.
                    allQty = allQty.replace(",", "");
                }
                if (StringUtils.isNotEmpty(qty)) {
                    if (NumberUtils.isNotZero(qty)) {
                        // With compareWithStock set, an entry above the stock the keyboard reports
                        // is refused, for example 12 against "10".
                        if (compareWithStock && NumberUtils.toBigDecimal(qty).compareTo(NumberUtils.toBigDecimal(allQty)) == 1) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            isCannotSetGreaterThanStock = false;
                        } else {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsForMove.getGoodsId());
                            // When selecting promotions, the goods' package promotion is copied
                            // onto the detail.
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsForMove.getPackagePromotion())) {
                                moveDtl.setPackagePromotion(goodsForMove.getPackagePromotion());
                            }
                            // Entire-sales goods store the quantity in the large unit, everything
                            // else in the small unit.
                            if(Goods.SaleMode.entireSales.equals(goodsForMove.getSaleMode())){
                                moveDtl.setMoveUnit(goodsForMove.getLuUnit());
                                moveDtl.setMoveQty(NumberUtils.toBigDecimal(qty));
                                moveOrder.setMoveOrderDtlBig(goodsForMove, moveDtl);
                            }else{
                                moveDtl.setMoveUnit(goodsForMove.getUnit());
                                moveDtl.setMoveQty(NumberUtils.toBigDecimal(qty));
                                moveOrder.setMoveOrderDtlSmall(goodsForMove,moveDtl);
                            }
                            // saveMoveOrder drops any entry with the same goods id first, so this
                            // order replaces the goods' previous one.
                            saveMoveOrder(moveOrder);
                        }
                    } else { // Zero quantity removes the move order
                        // An empty entry changes nothing; only an explicit zero removes the move
                        // order.
                        removeMoveOrder(moveOrder);
                    }
                }
                return isCannotSetGreaterThanStock;
            }
        });
    }

    /**
     * Shows the two-unit keyboard for the move quantity of the goods
     *
     * @param moveOrder    Move order
     * @param goodsForMove The goods to move
     */
    private void inputMoveQtyDouble(final MoveOrder moveOrder, final GoodsVoForMove goodsForMove) {
        // Existing details prefill the keyboard; missing ones are built from the goods by
        // MoveOrderUtils.
        MoveDtl dtlBig = moveOrder.getMoveOrderDtlBig() != null ? moveOrder.getMoveOrderDtlBig() : MoveOrderUtils.getMoveOrderDtlBig(goodsForMove);
        MoveDtl dtlSmall = moveOrder.getMoveOrderDtlSmall() != null ? moveOrder.getMoveOrderDtlSmall() : MoveOrderUtils.getMoveOrderDtlSmall(goodsForMove);

        numberKeyboardManager.showDoubleKeyboard(false, goodsForMove.getGoodsId(), null, warehouseOut, goodsForMove.getLuQty(), dtlBig, dtlSmall,
                new DoubleKeyboardFragment.Callback() {

                    @Override
                    public boolean callback(String bigQty, String delQty, String allQty) {
                        if (StringUtils.isNotEmpty(allQty)) {
                            allQty = allQty.replace(",", "");
                        }
                        if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(delQty)) {
                            BigDecimal originalBigQty = NumberUtils.toBigDecimal(bigQty);
                            BigDecimal originalDelQty = NumberUtils.toBigDecimal(delQty);
                            if (compareWithStock) {
                                BigDecimal luQty = goodsForMove.getLuQty();
                                // The stock check works in small units: large times luQty plus
                                // small, for example 2 large at 12 each plus 5 small gives 29
                                // against the stock value.
                                double saleBigQty = 0;
                                if (StringUtils.isNotEmpty(bigQty)) {
                                    saleBigQty = NumberUtils.multiply(originalBigQty, luQty).doubleValue();
                                }
                                double shouldStockQty = saleBigQty;
                                if (StringUtils.isNotEmpty(delQty)) {
                                    shouldStockQty = NumberUtils.add(Double.valueOf(saleBigQty), Double.valueOf(NumberUtils.toDouble(originalDelQty))).doubleValue();
                                }
                                double stockDouble = NumberUtils.toDouble(allQty);
                                // Returning false tells the keyboard the entry was refused after
                                // the toast.
                                if (shouldStockQty > stockDouble) {
                                    ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                    return false;
                                }
                            }
                            // At least one positive unit updates the order; a unit entered as zero
                            // loses its detail, while both zero removes the whole move order.
                            if (NumberUtils.isNotZero(originalBigQty) || NumberUtils.isNotZero(originalDelQty)) {
                                if (NumberUtils.isNotZero(originalBigQty) && originalBigQty.compareTo(BigDecimal.ZERO) == 1) { // Large unit quantity
                                    MoveDtl moveDtl = new MoveDtl();
                                    moveDtl.setGoods(goodsForMove.getGoodsId());
                                    if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsForMove.getPackagePromotion())) {
                                        moveDtl.setPackagePromotion(goodsForMove.getPackagePromotion());
                                    }
                                    moveDtl.setMoveUnit(goodsForMove.getLuUnit());
                                    moveDtl.setMoveQty(originalBigQty);
                                    moveOrder.setMoveOrderDtlBig(goodsForMove, moveDtl);
                                    // Saving after each unit is harmless because saveMoveOrder
                                    // removes the same goods' entry before adding, leaving one
                                    // entry.
                                    saveMoveOrder(moveOrder);
                                } else {
                                    moveOrder.removeMoveOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(originalDelQty) && originalDelQty.compareTo(BigDecimal.ZERO) == 1) { // Small unit quantity
                                    MoveDtl moveDtl2 = new MoveDtl();
                                    moveDtl2.setGoods(goodsForMove.getGoodsId());
                                    if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsForMove.getPackagePromotion())) {
                                        moveDtl2.setPackagePromotion(goodsForMove.getPackagePromotion());
                                    }
                                    moveDtl2.setMoveUnit(goodsForMove.getUnit());
                                    moveDtl2.setMoveQty(originalDelQty);
                                    moveOrder.setMoveOrderDtlSmall(goodsForMove, moveDtl2);
                                    saveMoveOrder(moveOrder);
                                }else{
                                    moveOrder.removeMoveOrderDtlSmall();
                                }
                            } else { // Zero quantities remove the move order
                                removeMoveOrder(moveOrder);
                            }
                        }

                        // Returns true whenever no stock check failed, including when both fields
                        // are empty.
                        return true;
                    }
                });
    }

    /**
     * Shows the three-unit keyboard for the move quantity of the goods
     *
     * @param moveOrder    Move order
     * @param goodsForMove The goods to move
     */
    private void inputMoveQtyThree(final MoveOrder moveOrder, final GoodsVoForMove goodsForMove) {
        // Three-unit move entry: existing large, middle and small details prefill the keyboard,
        // missing ones come from MoveOrderUtils.
        MoveDtl dtlBig = moveOrder.getMoveOrderDtlBig() != null ? moveOrder.getMoveOrderDtlBig() : MoveOrderUtils.getMoveOrderDtlBig(goodsForMove);
        MoveDtl dtlCenter = moveOrder.getMoveOrderDtlCenter() != null ? moveOrder.getMoveOrderDtlCenter() : MoveOrderUtils.getMoveOrderDtlCenter(goodsForMove);
        MoveDtl dtlSmall = moveOrder.getMoveOrderDtlSmall() != null ? moveOrder.getMoveOrderDtlSmall() : MoveOrderUtils.getMoveOrderDtlSmall(goodsForMove);
        numberKeyboardManager.showThreeKeyboard(false, goodsForMove.getGoodsId(), warehouseOut, goodsForMove.getLuQty(), goodsForMove.getMidQty(), dtlBig, dtlCenter, dtlSmall,
                new ThreeKeyboardFragment.Callback() {

                    @Override
                    public boolean callback(String bigQty, String bigDelQty, String delQty, String allQty) {
                        if (StringUtils.isNotEmpty(allQty)) {
                            allQty = allQty.replace(",", "");
                        }
                        if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(bigDelQty) || StringUtils.isNotEmpty(delQty)) {
                            BigDecimal originalBigQty = NumberUtils.toBigDecimal(bigQty);
                            BigDecimal originalBigDelQty = NumberUtils.toBigDecimal(bigDelQty);
                            BigDecimal originalDelQty = NumberUtils.toBigDecimal(delQty);
                            if (compareWithStock) {
                                BigDecimal luQty = goodsForMove.getLuQty();
                                BigDecimal miduQty = goodsForMove.getMidQty();
                                // Converts the entry to small units, for example 1 large at 24, 2
                                // middle at 6 and 3 small give 24 + 12 + 3 = 39, then compares
                                // with the stock value.
                                BigDecimal saleBigQty = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigQty)) {
                                    saleBigQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
                                }
                                if (NumberUtils.isNotZero(bigDelQty)) {
                                    saleBigQty = NumberUtils.add(saleBigQty, NumberUtils.multiply(NumberUtils.toBigDecimal(bigDelQty), miduQty));
                                }
                                if (NumberUtils.isNotZero(delQty)) {
                                    saleBigQty = NumberUtils.add(saleBigQty, NumberUtils.toBigDecimal(delQty));
                                }
                                BigDecimal stockDouble = NumberUtils.toBigDecimal(allQty);
                                if (saleBigQty.compareTo(stockDouble) == 1) {
                                    ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                    return false;
                                }
                            }
                            // Each unit is stored or removed on its own; the middle quantity uses
                            // the goods' middle unit.
                            if (NumberUtils.isNotZero(originalBigQty) || NumberUtils.isNotZero(originalBigDelQty) || NumberUtils.isNotZero(originalDelQty)) {
                                if (NumberUtils.isNotZero(originalBigQty) && originalBigQty.compareTo(BigDecimal.ZERO) == 1) { // Large unit quantity
                                    MoveDtl moveDtl = new MoveDtl();
                                    moveDtl.setGoods(goodsForMove.getGoodsId());
                                    if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsForMove.getPackagePromotion())) {
                                        moveDtl.setPackagePromotion(goodsForMove.getPackagePromotion());
                                    }
                                    moveDtl.setMoveUnit(goodsForMove.getLuUnit());
                                    moveDtl.setMoveQty(originalBigQty);
                                    moveOrder.setMoveOrderDtlBig(goodsForMove, moveDtl);
                                    saveMoveOrder(moveOrder);
                                } else {
                                    moveOrder.removeMoveOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(originalBigDelQty) && originalBigDelQty.compareTo(BigDecimal.ZERO) == 1) {
                                    MoveDtl moveDtl = new MoveDtl();
                                    moveDtl.setGoods(goodsForMove.getGoodsId());
                                    if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsForMove.getPackagePromotion())) {
                                        moveDtl.setPackagePromotion(goodsForMove.getPackagePromotion());
                                    }
                                    moveDtl.setMoveUnit(goodsForMove.getMidUnit());
                                    moveDtl.setMoveQty(originalBigDelQty);
                                    moveOrder.setMoveOrderDtlCenter(goodsForMove, moveDtl);
                                    saveMoveOrder(moveOrder);
                                } else {
                                    moveOrder.removeMoveOrderDtlCetner();
                                }

                                if (NumberUtils.isNotZero(originalDelQty) && originalDelQty.compareTo(BigDecimal.ZERO) == 1) { // Small unit quantity
                                    MoveDtl moveDtl2 = new MoveDtl();
                                    moveDtl2.setGoods(goodsForMove.getGoodsId());
                                    if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsForMove.getPackagePromotion())) {
                                        moveDtl2.setPackagePromotion(goodsForMove.getPackagePromotion());
                                    }
                                    moveDtl2.setMoveUnit(goodsForMove.getUnit());
                                    moveDtl2.setMoveQty(originalDelQty);
                                    moveOrder.setMoveOrderDtlSmall(goodsForMove, moveDtl2);
                                    saveMoveOrder(moveOrder);
                                }else{
                                    moveOrder.removeMoveOrderDtlSmall();
                                }
                            } else {  // Zero quantities remove the move order
                                // Only all three units entered as zero remove the move order.
                                removeMoveOrder(moveOrder);
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Click the category list, show the detailed list of right
     */
    private AdapterView.OnItemClickListener goodsCategoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            // The clicked entry comes from the first list, which holds the kind's children plus
            // the synthetic "all" entry.
            GoodsCategory category = (GoodsCategory) secondClassAdapter.getItem(position);
            // With no earlier selection the clicked entry is simply recorded; otherwise the old
            // entry's highlight is cleared first.
            if (selectedKindCategory == null) {
                selectedKindCategory = category;
            } else {
                selectedKindCategory.setSelected(false);
            }
            if (category != null) {
                category.setSelected(true);
                // Edits kindFilterParams[0] in place, so it must exist; this list is only filled
                // after a kind is chosen.
                FieldFilterParameter thisparentParameter = kindFilterParams[0];
                FieldFilter[] fieldFilter = thisparentParameter.getFieldFilters();
                if (fieldFilter != null && fieldFilter.length > 0) {
                    int len = fieldFilter.length;
                    for (int i = 0; i < len; i++) {
                        // Every field filter named category_code is renamed to category_name
                        // before the new value is set.
                        if (fieldFilter[i] != null && fieldFilter[i].getField().equals("category_code")) {
                            fieldFilter[i].setField("category_name");
                        }
                    }
                }
                FieldFilter thisParent = fieldFilter[0];
                // A real category loads its children into the second list and filters by its code.
                if (!StringUtils.equals(category.getCode(), "all") && !StringUtils.equals(category.getName(),
                        getResources().getString(R.string.all))) {
                    loadGoodsCategories(category.getId(), 1);
                    thisParent.setValue(category.getCode());
                    fieldFilter[0] = thisParent;
                    thisparentParameter.setFieldFilters(fieldFilter);
                    kindFilterParams[0] = thisparentParameter;
                } else {
                    // The "all" entry puts back the value saved from the chosen kind in
                    // kindCallback and empties the second list.
                    thisParent.setValue(allCategoryValue);
                    fieldFilter[0] = thisParent;
                    thisparentParameter.setFieldFilters(fieldFilter);
                    kindFilterParams[0] = thisparentParameter;
                    goodsCategoryAdapter.setDatas(null); // "All" clears the sub-category list
                }
                // The brand dialog gets the updated filters, and loadBrands then reloads the goods
                // from page 0.
                brandFragment.initParameters(kindFilterParams);
                selectedKindCategory = category;
                secondClassAdapter.notifyDataSetChanged();
                pageIndex = 0;
                loadBrands();
            }
            scrollKindListToTop();
        }

    };

    /**
     * Click on the secondary classification list, filters the goods by the selected category
     */
    private AdapterView.OnItemClickListener secondClassClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {

            // The clicked entry comes from the second list; its "all" entry filters by the code of
            // the entry selected in the first list.
            GoodsCategory category = (GoodsCategory) goodsCategoryAdapter.getItem(position);
            if (selectedBrandCategory == null) {
                selectedBrandCategory = category;
            } else {
                selectedBrandCategory.setSelected(false);
            }

            if (category != null) {
                String code;
                if (category.getCode().equals("all")) { // "All" falls back to the category of the first list
                    code = selectedKindCategory.getCode();
                } else {
                    code = category.getCode();
                }
                // The value goes into the first field filter of kindFilterParams[0], which must
                // exist.
                FieldFilterParameter thisparentParameter = kindFilterParams[0];
                FieldFilter[] fieldFilter = thisparentParameter.getFieldFilters();

                if (fieldFilter != null && fieldFilter.length > 0) {
                    int len = fieldFilter.length;
                    for (int i = 0; i < len; i++) {
                        if (fieldFilter[i] != null && fieldFilter[i].getField().equals("category_code")) {
                            fieldFilter[i].setField("category_name");
                        }
                    }
                }

                fieldFilter[0].setValue(code);
                thisparentParameter.setFieldFilters(fieldFilter);
                kindFilterParams[0] = thisparentParameter;
                pageIndex = 0;
                brandFragment.initParameters(kindFilterParams);
                loadBrands();
                scrollKindListToTop();
            }
            // The highlight moves to the clicked entry after the filter has been applied.
            category.setSelected(true);
            selectedBrandCategory = category;
            goodsCategoryAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Load a page of the goods list of the move module
     * */
    private void loadMoveGoodsPage(final int page, int mode) {
        // The mode is stored so the scroll listener can fetch following pages in the same mode.
        this.pageMode = mode;
        FieldFilterParameter kindFilterParameter = null;
        FieldFilterParameter brandFilterParameter = null;
        FieldFilterParameter[] parameters = null;
        if (kindFilterParams != null && kindFilterParams.length > 0) {
            kindFilterParameter = kindFilterParams[0];
        }
        if (brandFilterParams != null && brandFilterParams.length > 0) {
            brandFilterParameter = brandFilterParams[0];
        }
        // StringUtils.isEmpty(null) is true and isNotEmpty(null) false, so the chain reduces to:
        // both filters give both, only kind gives kind, only brand gives brand, neither gives
        // null.
        if (kindFilterParameter != null && brandFilterParameter != null && StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[] { kindFilterParameter, brandFilterParameter };
        } else if (kindFilterParameter != null && brandFilterParameter != null && StringUtils.isNotEmpty(null) || (
                kindFilterParameter != null && brandFilterParameter == null)) {
            parameters = new FieldFilterParameter[] { kindFilterParameter };
        } else if (kindFilterParameter == null && brandFilterParameter != null && StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[] { brandFilterParameter };
        } else if (kindFilterParameter == null && brandFilterParameter != null && StringUtils.isNotEmpty(null)) {
            parameters = null;
        } else if (kindFilterParameter == null && brandFilterParameter == null) {
            parameters = null;
        }

        if (parameters != null && parameters.length > 0) {
            int len = parameters.length;
            for (int i = 0; i < len; i++) {
                FieldFilterParameter filterParameter = parameters[i];
                // Unless appending or searching, the first field filter is forced to eq, "%" is
                // stripped from its value (for example "%A01%" becomes "A01"), and category_code
                // becomes category_name; these edits change the stored filter objects.
                if (mode != loadModeAppend && StringUtils.isEmpty(mKeyword)) { // Without a keyword the filters match exactly
                    filterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    String categoryCode = (String) filterParameter.getFieldFilters()[0].getValue();
                    if (StringUtils.isNotEmpty(categoryCode)) {
                        if (categoryCode.indexOf("%") != -1) {
                            categoryCode = categoryCode.replaceAll("%", "");
                        }
                        filterParameter.getFieldFilters()[0].setValue(categoryCode);
                    }
                    String kindOperatorKey = filterParameter.getFieldFilters()[0].getField();
                    if (StringUtils.isNotEmpty(kindOperatorKey) && StringUtils.equals(kindOperatorKey, "category_code")) {
                        filterParameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }

        /* Brands of the last login */
        List<String> list = null;
        // The last used brands are stored as one comma-joined string, for example "a,b" becomes
        // ["a", "b"]; an empty value sends null.
        String supplierNames = PrincipalUtils.getLastBrand(activity);
        if (StringUtils.isNotEmpty(supplierNames)) {
            list = new ArrayList<String>();
            String[] names = supplierNames.split(",");
            if (names != null && names.length > 0) {
                for (String name : names) {
                    list.add(name);
                }
            }
        }
        // Requests the page with the management-app authorisation flag, the brand list, the move
        // select type and the stock, warehouse and supplier filters from setMoveOrderParameters.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, page, PrincipalUtils
                .isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp), list, goodsMoveSelectType, includeZeroStock ? "0" : stockFilter, includeZeroStock,
                warehouseFilter, supplierFilter, mKeyword, parameters, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, page) {

            @Override
            public void loadError(String message) {
                // The error view's retry reloads from page 0 in refresh mode.
                errorViewManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NewScreenFragmentColon.this.showLoading();
                        loadMoveGoodsPage(0, loadModeRefresh);
                    }

                });
            }

            @Override
            public void callback(List<GoodsVoForMove> ds, int status) {
                // Rows that carry a package promotion are dropped before display.
                if (ds != null && ds.size() > 0) {
                    Iterator<GoodsVoForMove> iterator = ds.iterator();
                    // Remove promotional commodity
                    while (iterator.hasNext()) {
                        GoodsVoForMove moveGoods = iterator.next();
                        if (StringUtils.isNotEmpty(moveGoods.getPackagePromotion())) {
                            iterator.remove();
                        }
                    }
                }
                // Determine whether the paging
                if(page<=0 || CollectionUtils.isEmpty(moveGoodsList) || moveGoodsList.size()<=0){
                    moveGoodsList = ds;
                }else{
                    moveGoodsList.addAll(ds);
                }
                // Page 0 resets the adapter and sets pageIndex to 1; later pages append and
                // advance pageIndex by the status the callback passes.
                if (page == 0) {
                    moveGoodsAdapter.setDatas(ds);
                    pageIndex = 1;
                } else {
                    moveGoodsAdapter.addDatas(ds);
                    pageIndex += status;
                }
                NewScreenFragmentColon.this.dismissLoading();
            }

        });
        task.execute();
    }

    /**
     * Load a page of the goods list of the billing module
     * */
    private void loadGoodsPage(final int page, int mode) {
        // Builds the filter set like loadMoveGoodsPage, picks the delivery warehouse for
        // currentOrder, and loads one page of billing goods; currentOrder must be set by
        // initParameter.
        pageMode = mode;
        FieldFilterParameter kindFilterParameter = null;
        FieldFilterParameter brandFilterParameter = null;
        FieldFilterParameter[] parameters = null;
        if (kindFilterParams != null && kindFilterParams.length > 0) {
            kindFilterParameter = kindFilterParams[0];
        }
        if (brandFilterParams != null && brandFilterParams.length > 0) {
            brandFilterParameter = brandFilterParams[0];
        }
        if (kindFilterParameter != null && brandFilterParameter != null && StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[] { kindFilterParameter, brandFilterParameter };
        } else if (kindFilterParameter != null && brandFilterParameter != null && StringUtils.isNotEmpty(null) || (
                kindFilterParameter != null && brandFilterParameter == null)) {
            parameters = new FieldFilterParameter[] { kindFilterParameter };
        } else if (kindFilterParameter == null && brandFilterParameter != null && StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[] { brandFilterParameter };
        } else if (kindFilterParameter == null && brandFilterParameter != null && StringUtils.isNotEmpty(null)) {
            parameters = null;
        } else if (kindFilterParameter == null && brandFilterParameter == null) {
            parameters = null;
        }

        if (parameters != null && parameters.length > 0) {
            int len = parameters.length;
            for (int i = 0; i < len; i++) {
                FieldFilterParameter filterParameter = parameters[i];
                // Only refresh mode without a keyword normalises the filters here, a narrower test
                // than the move loader, which also normalises in other modes.
                if (pageMode == loadModeRefresh && StringUtils.isEmpty(mKeyword)) { // Without a keyword the filters match exactly
                    filterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    String categoryCode = (String) filterParameter.getFieldFilters()[0].getValue();
                    if (StringUtils.isNotEmpty(categoryCode)) {
                        if (categoryCode.indexOf("%") != -1) {
                            categoryCode = categoryCode.replaceAll("%", "");
                        }
                        filterParameter.getFieldFilters()[0].setValue(categoryCode);
                    }
                    String kindOperatorKey = filterParameter.getFieldFilters()[0].getField();
                    if (StringUtils.isNotEmpty(kindOperatorKey) && StringUtils.equals(kindOperatorKey, "category_code")) {
                        filterParameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }

        /* Brands of the last login */
        List<String> list = null;
        String supplierNames = PrincipalUtils.getLastBrand(activity);
        if (StringUtils.isNotEmpty(supplierNames)) {
            list = new ArrayList<>();
            String[] names = supplierNames.split(",");
            if (names != null && names.length > 0) {
                for (String name : names) {
                    list.add(name);
                }
            }
        }
        // The default return and temporary delivery warehouses are reread from the user
        // preferences on every page load.
        defaultReturnWarehouse = SharedPreferencesUtils.getString(getActivity(), "user", "default_return_warehouse", "");
        temporaryWarehouse = SharedPreferencesUtils.getString(getActivity(), "user", "temporary_delivery_warehouse", "");
        // The delivery warehouse decides which stock the goods list shows
        if (currentOrder.getType() == Order.Type.returnOrder && StringUtils.isNotEmpty(defaultReturnWarehouse) && (BooleanUtils.isFalse(
                useLastWarehouse) && lastOrderType == 1)) {
            // A return order just switched to in mixed mode, without the last-warehouse setting,
            // ships through the default return warehouse.
            currentOrder.setDeliveryWarehouse(defaultReturnWarehouse);
        } else if (currentOrder.getType() == Order.Type.salesOrder && StringUtils.isNotEmpty(defaultReturnWarehouse) && (BooleanUtils.isFalse(
                useLastWarehouse) && lastOrderType == 0)) {
            // A sales order just switched to uses the temporary warehouse when one is set and a
            // last warehouse exists, otherwise the customer's delivery warehouse.
            if (StringUtils.isNotEmpty(temporaryWarehouse) && BooleanUtils.isTrue(StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity())))) {
                currentOrder.setDeliveryWarehouse(temporaryWarehouse);
            } else {
                currentOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        } else {
            // In every other case the order keeps its current warehouse.
            currentOrder.setDeliveryWarehouse(currentOrder.getDeliveryWarehouse());
        }
        // The chosen warehouse is written to the temporary_commodity preference on every load.
        SharedPreferencesUtils.putString(getActivity(), "temporary_commodity", "temporary_commodity", currentOrder.getDeliveryWarehouse());

        // The preference defaults to true, so all goods are listed until it is turned off.
        showAllGoods = SharedPreferencesUtils.getBoolean(activity, "user",
                "isClassificationChoose", true); // Whether to display goods without stock
        LoadGoodsListAsyncTask task;
        // Hiding goods without stock switches the select type to inStock; the callback also drops
        // zero-quantity rows in that case.
        if (showAllGoods) {
            task = new LoadGoodsListAsyncTask(activity, page, list,
                    currentOrder.getCustomer(), currentOrder.getDeliveryWarehouse(), GoodsSelectType.all, mKeyword, searchMode, parameters, sortOrders);
        } else {
            task = new LoadGoodsListAsyncTask(activity, page, list,
                    currentOrder.getCustomer(), currentOrder.getDeliveryWarehouse(), GoodsSelectType.inStock, mKeyword, searchMode, parameters, sortOrders);
        }
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity, page, true) {

            // Load errors show nothing in this callback.
            @Override
            public void loadError(String message) {
            }

            @Override
            public void callback(List<GoodsVo> ds, int status) {
                if (ds != null) {
                    if (CollectionUtils.isNotEmpty(ds)) {
                        Iterator<GoodsVo> iterator = ds.iterator();
                        // Remove promotional goods, and goods without stock when they are hidden
                        while (iterator.hasNext()) {
                            GoodsVo goods = iterator.next();
                            if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                iterator.remove();
                            } else if (!showAllGoods) {
                                if (goods.getQty().compareTo(BigDecimal.ZERO) == 0) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // Page 0, and page -1, replace the adapter's rows; any other page appends.
                    if (page == 0 || page == -1) {
                        goodsDataAdapter.setDatas(ds);
                    } else {
                        goodsDataAdapter.addDatas(ds);
                    }
                    if (ds.size() > 0) {
                        setLinesVisible(true);
                    }
                } else {
                    // A null list clears the goods and shows a toast.
                    goodsDataAdapter.setDatas(null);
                    ToastUtils.showLong("系统无法加载到对应的商品");
                }
                NewScreenFragmentColon.this.dismissLoading();
                // pageIndex advances on every callback, even one without rows, so the next scroll
                // asks for the following page number.
                pageIndex++;
            }
        });
        task.execute();
    }

    /**
     * Loads the next page when the goods list is scrolled to the end
     */
    private AbsListView.OnScrollListener goodsScrollListener = new AbsListView.OnScrollListener() {

        // Each time scrolling stops with the last row visible, the next page is requested with the
        // stored mode.
        @Override
        public void onScrollStateChanged(AbsListView arg0, int status) {
            switch (status) {
                case SCROLL_STATE_IDLE:
                    if (arg0.getLastVisiblePosition() == arg0.getCount() - 1) {
                        if (moduleType == Common.MOVE_ORDER_OPERATION) {
                            loadMoveGoodsPage(pageIndex, pageMode);
                        } else {
                            loadGoodsPage(pageIndex, pageMode);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }
    };

    /**
     * Clicking a goods item opens the quantity keyboard
     */
    private AdapterView.OnItemClickListener goodsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            if(moduleType == Common.NORMAL_ORDER_OPERATION){
                GoodsVo goods = (GoodsVo) goodsDataAdapter.getItem(position);
                // Stores the goods' recent discount rate, or else the fragment's discount rate, as
                // an int; intValue drops the fraction, for example 95.5 becomes 95, and
                // discountRate must not be null in the fallback.
                if (goods.getRecentDiscountRate() != null) { // Record the client's recent sales discount rate
                    SharedPreferencesUtils.
                            putInt(getActivity(), "num", "discount", goods.getRecentDiscountRate().intValue());
                } else {
                    SharedPreferencesUtils.
                            putInt(getActivity(), "num", "discount", discountRate.intValue());
                }
                Billing newBilling = null;
                // Three-unit and entire-sales goods start from a large-unit detail, all others
                // from a small one.
                if(goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                    newBilling = getBillingToBig(goods.getId(), goods);
                }else if(goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                    newBilling = getBillingToBig(goods.getId(), goods);
                }else{
                    newBilling = getBillingToSmall(goods.getId(), goods);
                }
                // Tagging the commonType lets mixed mode tell the sale and return billings of one
                // goods apart.
                newBilling.setCommonType(commonType);
                showBillingKeyboard(newBilling, goods);
            }else if(moduleType == Common.MOVE_ORDER_OPERATION){
                GoodsVoForMove goodsForMove = moveGoodsAdapter.getItem(position);
                // Returns the goods' existing move order or a fresh one that stays out of
                // moveOrders until a quantity is saved.
                MoveOrder moveOrder = findMoveOrderByGoodsId(goodsForMove.getGoodsId());
                if (moveOrder != null) {
                    // The sale mode picks the keyboard: three units, two units for bulk goods,
                    // otherwise a single field.
                    if(goodsForMove.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
                        inputMoveQtyThree(moveOrder, goodsForMove);
                    }else if(goodsForMove.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                        inputMoveQtyDouble(moveOrder, goodsForMove);
                    }else {
                        inputMoveQty(moveOrder,goodsForMove);
                    }
                }
            }
        }
    };

    /**
     * Long press on a goods item removes its billing or move order
     */
    private AdapterView.OnItemLongClickListener goodsItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so the item click that would open the
            // keyboard does not follow.
            if (moduleType == Common.NORMAL_ORDER_OPERATION){
                GoodsVo newGoods = (GoodsVo) goodsDataAdapter.getItem(position);
                Billing billing = findBillingByGoodsId(newGoods.getId());
                if (billing != null) {
                    removeBilling(billing, newGoods);
                }
            } else if (moduleType ==Common.MOVE_ORDER_OPERATION){
                GoodsVoForMove goodsForMove = moveGoodsAdapter.getItem(position);
                // For goods without a move order a fresh one comes back; removing it leaves
                // moveOrders unchanged and just refreshes the adapter.
                MoveOrder moveOrder = findMoveOrderByGoodsId(goodsForMove.getGoodsId());
                if (moveOrder != null) {
                    removeMoveOrder(moveOrder);
                }
            }
            return true;
        }
    };

    /**
     * Callback of the kind classification dialog
     *
     * @param params Product category kind filter parameters
     */
    @Override
    public void kindCallback(FieldFilterParameter params) {
        if (params != null) {
            showLoading();
            orderTypeButton.setText(params.getDisplayName());
            // Starts loading the kind's children into the first list; kindFilterParams is stored
            // below, before the result arrives.
            loadGoodsCategories(params.getId(), 0); // Load the second classification list

            if (kindFilterParams == null) {
                kindFilterParams = new FieldFilterParameter[] { params };
            } else {
                kindFilterParams[0] = params;
            }
            // Choosing a new kind drops the brand filter, since brands are looked up under the
            // kind.
            brandFilterParams = null;
            // loadBrands reads kindFilterParams[0] immediately, so the parameter must be stored
            // above before this call.
            loadBrands(); // Load the brand list
            brandFragment.initParameters(kindFilterParams);
            pageIndex = 0;
            goodsCategoryAdapter.setDatas(null);
            kindDialog.dismiss(); // Close the current dialog
            scrollKindListToTop();

            FieldFilter[] fs = params.getFieldFilters();
            if (fs != null) {
                FieldFilter f = fs[0];
                // Saves the kind's first filter value so the "all" entry in the first list can
                // restore it.
                allCategoryValue = new Object();
                allCategoryValue = f.getValue();
            }
            selectedKindFilter = params;
        } else {
            // A null choice clears both filters and both category lists and reloads the current
            // module from page 0.
            kindDialog.dismiss();
            brandFragment.initParameters(null);
            classifyButton.setEnabled(true);
            orderTypeButton.setText("全部");
            kindFilterParams = null;
            brandFilterParams = null;
            pageIndex = 0;
            if (moduleType == Common.MOVE_ORDER_OPERATION) {
                loadMoveGoodsPage(0, loadModeRefresh);
            } else {
                loadGoodsPage(0, loadModeRefresh);
            }
            secondClassAdapter.setDatas(null);
            goodsCategoryAdapter.setDatas(null);
        }
        // Both paths reset the brand button to its active look and initial label.
        classifyButton.setBackgroundResource(R.drawable.btn_common_selector);
        classifyButton.setTextColor(activity.getResources().getColor(R.color.main_background));
        classifyButton.setText("品牌");

    }

    @Override
    public void brandCallback(FieldFilterParameter params) {
        // Stores the chosen brand or clears the filter, then reloads the current module from page
        // 0.
        if (params != null) {
            classifyButton.setText(params.getDisplayName());
            if (brandFilterParams == null) {
                brandFilterParams = new FieldFilterParameter[] { params };
            } else {
                brandFilterParams[0] = params;
            }
        } else {
            classifyButton.setText(R.string.all);
            brandFilterParams = null;
        }
        pageIndex = 0;
        if (moduleType ==Common.MOVE_ORDER_OPERATION){
            loadMoveGoodsPage(0, loadModeRefresh);
        }else{
            loadGoodsPage(0, loadModeRefresh);
        }
        brandFragment.dismiss();
        scrollKindListToTop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // Back operation
                DialogUtils.showDialog(activity, R.string.quit, getString(R.string.whether_or_not_to_withdraw_from), R.string.yes, R.string.deny,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // After confirmation the host is told to go back and receives the
                                // search toggle state.
                                callback.returnBackClick();
                                callback.returnIsClick(searchChecked);
                            }
                        });
                break;
            case R.id.iv_scan: // Scan a barcode with the camera
                getCameraPermissionsAndTakeScreenCode();
                break;
            case R.id.iv_cancel: // Delete search keywords
                scanButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                mKeyword = null;
                // Clearing the text goes through the listener set in initEditText, which reloads
                // in refresh mode.
                searchEditText.setText("");
                break;
            case R.id.btn_classify: // Show the brand dialog
                // Passing the kind filters limits the brand dialog to brands of the chosen kind.
                if (kindFilterParams != null) {
                    brandFragment.initParameters(kindFilterParams);
                }
                brandFragment.show(getFragmentManager(), "brand");
                break;
            case R.id.ob_select_order_type: // Show the kind dialog
                kindDialog.show(getFragmentManager(), "kind");
                break;
            case R.id.iv_search_result_new_screen:
                // The toggle flips searchMode and searchChecked together and reloads the billing
                // list from page 0 in append mode, which leaves the filters untouched.
                if (searchChecked) {
                    searchMode = false;
                    searchToggleButton.setImageDrawable(
                            NewScreenFragmentColon.this.getResources().getDrawable(R.mipmap.icon_menu_search));
                    searchChecked = false;
                    loadGoodsPage(0, loadModeAppend);
                } else {
                    searchMode = true;
                    searchToggleButton.setImageDrawable(NewScreenFragmentColon.this.getResources().getDrawable(R.mipmap.search));
                    searchChecked = true;
                    loadGoodsPage(0, loadModeAppend);
                }
                break;
            case R.id.tv_rescreening: // Operation of re-selection
                DialogUtils.showDialog(getActivity(), R.string.delete, getString(R.string.whether_the_reelection), R.string.yes, R.string.deny,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                showLoading();
                                reload();
                            }
                        });
                break;
            case R.id.tv_finish: // Finish the selection
                finishSelection();
                break;
            case R.id.tv_select_order_type: // Switch order type for hybrid mode
                // Switching needs return permission; the current order is compared by reference
                // with salesOrder to decide the direction.
                if (canReturnOrder){
                    if (currentOrder == salesOrder) {
                        currentOrder = returnOrder;
                        // The return order is paired with commonType 41 and the sales order with
                        // 1; lastOrderType records the switch for the warehouse choice in
                        // loadGoodsPage.
                        commonType = 41;
                        orderTypeText.setText("退货");
                        lastOrderType = 1;
                    } else {
                        currentOrder = salesOrder;
                        commonType = 1;
                        orderTypeText.setText("订货");
                        lastOrderType = 0;
                    }
                    // Reloads the goods for the new order's warehouse, then tells the adapter
                    // which commonType its rows now belong to.
                    loadGoodsPage(0, loadModeRefresh);
                    goodsDataAdapter.setType(commonType);
                } else {
                    ToastUtils.showInitToast(
                            "对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands the selection result to the callback
     */
    private void finishSelection() {
        // Billing mode reports the search state and the is_mix_updata preference, then the
        // billings, or null when there are none; single and mixed modes send the same.
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            callback.returnIsClick(searchChecked);
            isMixUpdate = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_mix_updata", false);
            callback.returnIsUnite(isMixUpdate);
            if (billingMode.equals("isSingleBilling")) {
                if (billings != null && billings.size() > 0) {
                    callback.returnSpecialList(billings, null);
                } else {
                    callback.returnSpecialList(null, null);
                }
            } else if (billingMode.equals("isMixBilling")) {
                if (billings != null && billings.size() > 0) {
                    callback.returnSpecialList(billings, null);
                } else {
                    callback.returnSpecialList(null, null);
                }
            }
        } else if (moduleType == Common.MOVE_ORDER_OPERATION) {
            // Move mode hands back the move orders, or null when the list is empty.
            if (moveOrders != null && moveOrders.size() > 0) {
                callback.callback(moveOrders);
            } else {
                callback.callback(null);
            }
        }
    }

    /**
     * Reset: clears the categories, the selection and the filters and reloads the goods list
     */
    private void reload() {
        // Clears both category lists and every selection of the current module before reloading.
        secondClassAdapter.setDatas(null);
        goodsCategoryAdapter.setDatas(null);

        if(moduleType == Common.NORMAL_ORDER_OPERATION){
            goodsDataAdapter.setSelectedGoodsList(null);
            goodsDataAdapter.setSelectedGoodsIdList(null);
            goodsDataAdapter.setmBillings(null);
            billings.clear();
        }else if(moduleType == Common.MOVE_ORDER_OPERATION){
            moveOrders.clear();
            moveGoodsAdapter.setSelectedDatas(null);
            moveGoodsAdapter.setSelectedDatasIdList(null);
            moveGoodsAdapter.setMoveOrders(null);
        }
        // With an empty search box the list is reloaded directly; otherwise clearing the text
        // triggers the reload through the search listener, so only one load starts.
        if (StringUtils.isEmpty(searchEditText.getText())) {
            if (moduleType == Common.NORMAL_ORDER_OPERATION) {
                loadGoodsPage(
                        0, loadModeRefresh);
            } else {
                loadMoveGoodsPage(0,loadModeRefresh);
            }
        } else {
            searchEditText.setText("");
        }
        selectedKindFilter = null;
        setLinesVisible(false);
        kindFilterParams = null;
        brandFilterParams = null;
        pageIndex = 0;
        orderTypeButton.setText("大类");
        classifyButton.setText("品牌");
        // The brand dialog is reset with the now-null kind filters.
        brandFragment.initParameters(kindFilterParams);
    }

    /**
     * Resets the filters and shows the list of the current module
     */
    public void execute() {
        // Resets the filters and lists and attaches the adapter of the current module; in billing
        // mode it needs billingMode and currentOrder from initParameter.
        selectedKindFilter = null;
        kindFilterParams = null;
        brandFilterParams = null;
        secondClassAdapter.setDatas(null);
        goodsCategoryAdapter.setDatas(null);
        if (moduleType == Common.NORMAL_ORDER_OPERATION) {
            goodsDataAdapter.setDatas(null);
            goodsDataAdapter.setmBillings(billings);
            if (billingMode.equals("isMixBilling")) {
                orderTypeText.setVisibility(View.VISIBLE);
                orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
                goodsDataAdapter.setIsMixBilling(true);
            } else {
                orderTypeText.setVisibility(View.GONE);
                goodsDataAdapter.setIsMixBilling(false);
            }
            // For orderType 2 the commonType follows the current order: 41 for a return order,
            // otherwise 1; any other orderType is used as the commonType directly.
            if (orderType == 2) {
                if (currentOrder.getType() != null && !currentOrder.getType().equals(Order.Type.returnOrder)) {
                    goodsDataAdapter.setType(1);
                    commonType = 1;
                } else {
                    goodsDataAdapter.setType(41);
                    commonType = 41;
                }
            } else {
                goodsDataAdapter.setType(orderType);
                commonType = orderType;
            }
            // The goods list gets its adapter here, after the mode is known.
            goodsList.setAdapter(goodsDataAdapter);
        } else {
            moveGoodsAdapter.setDatas(null);
            moveGoodsAdapter.setMoveOrders(moveOrders);
            orderTypeText.setVisibility(View.GONE);
            goodsList.setAdapter(moveGoodsAdapter);
        }
        orderTypeButton.setText("大类");
        classifyButton.setText("品牌");
        setLinesVisible(false);
        // Clearing the search box goes through the search listener, which loads page 0 of the
        // current module.
        searchEditText.setText("");
    }

    /**
     * Returns whether the touch event lies outside the given EditText
     */
    public boolean isHideInput(View view, MotionEvent ev) {
        // Compares the touch point with the EditText's bounds in window coordinates; the strict
        // comparisons count a touch on the edge as outside, and any view that is not an EditText
        // gives false.
        if (view != null && view instanceof EditText) {
            int[] leftTop = { 0, 0 };
            view.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1];
            int bottom = top + view.getHeight(), right = left + view.getWidth();
            // For example an EditText at (10, 20) sized 100 by 40 spans x 10 to 110 and y 20 to
            // 60, so a touch at (50, 30) is inside and returns false.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the soft keyboard of the given window
     */
    public void hideSoftInput(IBinder token) {
        // A null token is ignored; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on
        // screen.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Set the two vertical lines visible or hidden
     */
    private void setLinesVisible(boolean visible) {
        if (visible) {
            lineOne.setVisibility(View.VISIBLE);
            lineTwo.setVisibility(View.VISIBLE);
        } else {
            lineOne.setVisibility(View.GONE);
            lineTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the move order of the goods, or a new move order when there is none
     *
     * @param goodsId Product Id
     */
    private MoveOrder findMoveOrderByGoodsId(String goodsId) {
        // Returns the first move order with this goods id, or a new unsaved MoveOrder when none
        // matches.
        MoveOrder result = null;
        if (moveOrders != null && moveOrders.size() > 0) {
            Iterator<MoveOrder> iterator = moveOrders.iterator();
            while (iterator.hasNext()) {
                MoveOrder moveOrder = iterator.next();
                if (StringUtils.equals(moveOrder.getGoodsId(), goodsId)) {
                    result = moveOrder;
                    break;
                }
            }
            if (result == null) {
                result = new MoveOrder();
            }
        } else {
            result = new MoveOrder();
        }

        return result;
    }

    /**
     * Returns the billing of the goods (in mixed mode also of the current common type), or null
     *
     * @param goodsId The id of the goods
     * @return
     */
    private Billing findBillingByGoodsId(String goodsId) {
        // Returns the first billing of the goods, in mixed mode only one with the current
        // commonType, or null when none matches.
        Billing result = null;
        if (billings != null && billings.size() > 0) {
            Iterator<Billing> iterator = billings.iterator();
            while (iterator.hasNext()) {
                Billing tempBilling = iterator.next();
                if (billingMode.equals("isMixBilling")) { // Mixed mode also compares the common type
                    if (StringUtils.equals(tempBilling.getGoodsId(), goodsId) && tempBilling.getCommonType() == commonType) {
                        result = tempBilling;
                        break;
                    }
                } else {
                    if (StringUtils.equals(tempBilling.getGoodsId(), goodsId)) {
                        result = tempBilling;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the parameters of the billing module
     *
     * @param orderType
     * @param salesOrder
     * @param returnOrder
     * @param goodsNumberMap
     * @param moduleType
     * @param useLastWarehouse
     * @param showQty
     * @param showStock
     * @param showStockInfo
     * @param priceEditable
     * @param stockCheckEnabled
     * @param priceSwitch
     * @param isSpecialWarehouse
     * @param specialWarehouse
     * @param availablePeriods
     * @param records
     * @param limit
     * @param billingList
     * @param numberKeyboardManager
     * @param customer
     * @param discountRate
     * @param billingMode ("isSingleBilling" / "isMixBilling")
     * @param canReturnOrder
     */
    public void initParameter(
            int orderType, OrderVo salesOrder, OrderVo returnOrder, OrderUtils.OrderGoodsQty[] goodsNumberMap, int moduleType,
            boolean useLastWarehouse, boolean showQty, boolean showStock, boolean showStockInfo, boolean priceEditable,
            boolean stockCheckEnabled, boolean priceSwitch, boolean isSpecialWarehouse, String specialWarehouse,
            List<GoodsStockAvailablePeriod> availablePeriods, List<Record> records, int limit, List<Billing> billingList,
            NumberKeyboardManager numberKeyboardManager, Customer customer, BigDecimal discountRate,
            String billingMode, boolean canReturnOrder) {
        // Must be called after onCreateView, as it touches the adapters, orderTypeText and the
        // keyboard helper created there.
        this.salesOrder = salesOrder;
        this.returnOrder = returnOrder;
        this.useLastWarehouse = useLastWarehouse;
        goodsDataAdapter.setParameters(goodsNumberMap, records, showQty, showStock, useLastWarehouse, limit);
        this.moduleType = moduleType;
        this.numberKeyboardManager = numberKeyboardManager;
        this.customer = customer;
        this.showStockInfo = showStockInfo;
        this.priceEditable = priceEditable;
        this.stockCheckEnabled = stockCheckEnabled;
        this.discountRate = discountRate;
        this.priceSwitch = priceSwitch;
        this.isSpecialWarehouse = isSpecialWarehouse;
        this.specialWarehouse = specialWarehouse;
        this.availablePeriods = availablePeriods;
        this.billingMode = billingMode;
        this.canReturnOrder = canReturnOrder;
        this.orderType = orderType;
        // billingMode must not be null; modes other than the two known ones leave currentOrder
        // unset.
        if (this.billingMode.equals("isMixBilling")) {
            orderTypeText.setVisibility(View.VISIBLE);
            orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(this.orderType));
            // An orderType of 41 starts mixed mode on the return order; any other value starts on
            // the sales order.
            if (this.orderType != 41) {
                currentOrder = this.salesOrder;
            } else {
                currentOrder = this.returnOrder;
            }

            // Mixed mode replaces billings with the given entries themselves.
            if (billings != null && billings.size() > 0) {
                billings.clear();
            }
            if (billingList != null) {
                billings.addAll(billingList);
            }
        } else {
            setViewVisibity(R.id.tv_select_order_type, rootView, View.GONE);
        }
        // Single billing mode works on copies of the billings
        if (this.billingMode.equals("isSingleBilling")) {
            // Single mode always bills the sales order and fills billings with the result of
            // colonBilling for each given entry.
            currentOrder = salesOrder;
            billings.clear();
            if (billingList != null && billingList.size() > 0) {
                for (Billing listBilling : billingList) {
                    billings.add(NewBillingActivityUtil.colonBilling(listBilling, null));
                }
            }
        }
        // The keyboard helper receives the customer, warehouse, discount rate and limit flags it
        // uses when showing keyboards.
        screeningKeyboardUtils.setParameter(activity, this.customer, specialWarehouse, this.discountRate, useLastWarehouse, this.showStockInfo,
                this.priceEditable, this.stockCheckEnabled);
    }

    /**
     * Sets the callback that receives the selection result
     *
     * @param callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Callback interface of the screening fragment
     */
    public interface Callback<T> {

        void returnIsClick(boolean isClick); // Passes back the state of the search mode toggle

        void returnBackClick(); // Back was confirmed

        void callback(List<T> datas); // Move orders of the move module

        /**
         * Receives the is_mix_updata preference read in finishSelection.
         */
        void returnIsUnite(boolean isUnite);

        void returnSpecialList(List<T> datas, List<T> gifts); // Billings of the billing module
    }

    /**
     * Turns on the stock checks in the three move keyboards.
     */
    public void setNeedToCompareWithStock(boolean isNeedToCompareWithStock) {
        this.compareWithStock = isNeedToCompareWithStock;
    }

    /**
     * Prepares move mode: stores the filters and warehouse, and rebuilds the caller's move orders
     * through copyMoveOrder into a new list; the adapter receives them in execute.
     */
    public void setMoveOrderParameters(GoodsMoveSelectType goodsMoveSelectType,
                                       boolean includeZeroStock,
                                       String supplierFilter,
                                       String warehouseFilter,
                                       List<String> filterList,
                                       int moduleType,
                                       List<MoveOrder> moveOrders,
                                       String warehouseOut,
                                       NumberKeyboardManager numberKeyboardManager) {
        this.goodsMoveSelectType = goodsMoveSelectType;
        this.includeZeroStock = includeZeroStock;
        this.supplierFilter = supplierFilter;
        this.warehouseFilter = warehouseFilter;
        this.filterList = filterList;
        this.moduleType = moduleType;
        // The list is cleared first so repeated calls do not pile up entries.
        this.moveOrders.clear();
        if (moveOrders != null && moveOrders.size() > 0) {
            for (MoveOrder moveOrder : moveOrders) {
                this.moveOrders.add(copyMoveOrder(moveOrder));
            }
        }
        this.warehouseOut = warehouseOut;
        this.numberKeyboardManager = numberKeyboardManager;
    }

    /**
     * Adds the move order, replacing an existing one of the same goods
     *
     * @param moveOrder
     */
    private void saveMoveOrder(MoveOrder moveOrder) {
        // Remove the existing move order of the same goods
        if(moveOrders!=null && moveOrders.size()>0){
            // Dropping every entry with the same goods id, including this instance, before adding
            // keeps one move order per goods.
            Iterator<MoveOrder> iterator = moveOrders.iterator();
            while(iterator.hasNext()){
                MoveOrder tempOrder = iterator.next();
                if(StringUtils.equals(tempOrder.getGoodsId(),moveOrder.getGoodsId())){
                    iterator.remove();
                }
            }
        }
        moveOrders.add(moveOrder);
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * Removes the move order
     */
    private void removeMoveOrder(MoveOrder moveOrder) {
        // The adapter is refreshed even when the order was not in the list.
        if(moveOrders!=null){
            moveOrders.remove(moveOrder);
        }
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * Builds a new MoveOrder from the original's goods and details, copying only the units the
     * original has.
     */
    private MoveOrder copyMoveOrder(MoveOrder moveOrder) {
        MoveOrder result = new MoveOrder();
        if (moveOrder.getMoveOrderDtlBig() != null) {
            result.setMoveOrderDtlBig(moveOrder.getGoodsVoForMove(), moveOrder.getMoveOrderDtlBig());
        }
        if (moveOrder.getMoveOrderDtlCenter() != null) {
            result.setMoveOrderDtlCenter(moveOrder.getGoodsVoForMove(), moveOrder.getMoveOrderDtlCenter());
        }
        if (moveOrder.getMoveOrderDtlSmall() != null) {
            result.setMoveOrderDtlSmall(moveOrder.getGoodsVoForMove(), moveOrder.getMoveOrderDtlSmall());
        }
        return result;
    }

    /**
     * Requests the camera permission, or opens the barcode scanner when it is granted
     */
    public void getCameraPermissionsAndTakeScreenCode() {
        // On Android 6 and later, without camera permission, a request is made only when no
        // rationale has to be shown; otherwise nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) == false) {
                requestPermissions(new String[] { Manifest.permission.CAMERA }, Common.REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            // With permission granted, the scanner opens and its result returns to
            // onActivityResult under SCANNIN_GREQUEST_CODE.
            Intent intent = new Intent();
            intent.setClass(activity, OpenScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
        }
    }

    /**
     * Handles the result of the barcode scanner
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled; the scanned text arrives in the "result"
        // extra.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case Common.SCANNIN_GREQUEST_CODE:
                    loadGoods(data.getStringExtra("result"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the goods of a scanned barcode
     * @param mKeyword scanned code
     */
    private void loadGoods(final String mKeyword) {
        // The parameter shadows the field, so the scanned code is used as the keyword without
        // changing mKeyword or pageIndex.
        if(moduleType == Common.NORMAL_ORDER_OPERATION){
            OrderVo orderVo = currentOrder;
            // Billing mode looks the code up in the current order's delivery warehouse and
            // replaces the list with all matches.
            LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, orderVo.getCustomer(), orderVo.getDeliveryWarehouse(), GoodsSelectType.all, mKeyword);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

                private void showError(String message) {
                    errorViewManager.show(message, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadGoods(mKeyword);
                        }
                    });
                }

                @Override
                public void action(LoadGoodsListAsyncTaskResult result) {
                    if (result != null) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<GoodsVo> goodses = result.getGoodses();
                                if (CollectionUtils.isNotEmpty(goodses)) {
                                    goodsDataAdapter.setDatas(goodses);
                                } else {
                                    ToastUtils.showShort(R.string.not_code);
                                }
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(activity, result, 6, new AsyncTaskUtils.ErrorCallback() {

                                    @Override
                                    public void loadError(String message) {
                                        showError(message);
                                    }
                                });
                                break;
                        }
                    } else {
                        // A null result shows the error view with a retry and a long toast.
                        showError(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                    }
                    dismissLoading();
                }
            });
            task.execute();
        } else if(moduleType ==Common.MOVE_ORDER_OPERATION){
            // Move mode builds the same filter set as loadMoveGoodsPage but does not normalise the
            // filter values.
            FieldFilterParameter kindFilterParameter = null;
            FieldFilterParameter brandFilterParameter = null;
            FieldFilterParameter[] parameters = null;
            if (kindFilterParams != null && kindFilterParams.length > 0) {
                kindFilterParameter = kindFilterParams[0];
            }
            if (brandFilterParams != null && brandFilterParams.length > 0) {
                brandFilterParameter = brandFilterParams[0];
            }
            if (kindFilterParameter != null && brandFilterParameter != null && StringUtils
                    .isEmpty(null)) {
                parameters = new FieldFilterParameter[] { kindFilterParameter, brandFilterParameter };
            } else if (kindFilterParameter != null && brandFilterParameter != null && StringUtils.isNotEmpty(null) || (
                    kindFilterParameter != null && brandFilterParameter == null)) {
                parameters = new FieldFilterParameter[] { kindFilterParameter };
            } else if (kindFilterParameter == null && brandFilterParameter != null && StringUtils
                    .isEmpty(null)) {
                parameters = new FieldFilterParameter[] { brandFilterParameter };
            } else if (kindFilterParameter == null && brandFilterParameter != null && StringUtils.isNotEmpty(null)) {
                parameters = null;
            } else if (kindFilterParameter == null && brandFilterParameter == null) {
                parameters = null;
            }
            String supplierName = PrincipalUtils.getLastBrand(activity);
            List<String> brands = null;
            if(StringUtils.isNotEmpty(supplierName)){
                brands = new ArrayList<>();
                String[] brandName = supplierName.split(",");
                if (brandName != null && brandName.length > 0) {
                    for (String name : brandName) {
                        brands.add(name);
                    }
                }
            }
            // Always requests page 0 and replaces the list; promotion rows are not filtered out
            // here, and an empty result shows a toast.
            LoadGoodsListForMoveAsyncTask coded = new LoadGoodsListForMoveAsyncTask(activity, 0,PrincipalUtils.isLoginAuthorizationIn(activity,LoginAuthorization.mgmtApp),brands,goodsMoveSelectType,includeZeroStock ? "0" : stockFilter,
                    includeZeroStock,warehouseFilter,supplierFilter,mKeyword,parameters,null);
            coded.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity,0) {
                @Override
                public void loadError(String message) {

                }

                @Override
                public void callback(List<GoodsVoForMove> ds, int status) {
                    moveGoodsAdapter.setDatas(ds);
                    if (CollectionUtils.isEmpty(ds)) {
                        ToastUtils.showShort(R.string.not_code);
                    }
                    NewScreenFragmentColon.this.dismissLoading();
                }
            });
            coded.execute();
        }
    }

    /**
     * Handles confirmation from a single-field keyboard for a billing: checks the entry against
     * stock, writes it into the matching unit, applies the discount rate and stores or removes the
     * billing.
     */
    static class BillingNumberKeyboardCallback implements NumberKeyboardFragment.Callback {

        /**
         * Source of the fields read by the checks: currentOrder, the stock flags and discountRate.
         */
        final NewScreenFragmentColon val$fragment;

        final Billing val$billing;

        final GoodsVo val$goodsVo;

        BillingNumberKeyboardCallback(NewScreenFragmentColon fragment, Billing billing, GoodsVo goodsVo) {
            val$fragment = fragment;
            val$billing = billing;
            val$goodsVo = goodsVo;
        }

        @Override
        public boolean callback(String num, String stockQty){
           // Thousands separators are removed so the stock value parses as a number.
           if (StringUtils.isNotEmpty(stockQty)){
                stockQty = stockQty.replace(",","");
            }
            if(StringUtils.isNotEmpty(num)){
                // An explicit zero removes the billing; an empty entry changes nothing.
                if(NumberUtils.isNotZero(num)){
                    double qty = NumberUtils.toDouble(num);
                    // totalQty starts from the billing's current quantity and serves as the limit
                    // when selling from the last warehouse.
                    double totalQty = NumberUtils.toDouble(val$billing.getQty());

                    // Return orders store the entry negated, for example 5 becomes -5, without any
                    // stock check.
                    if (BooleanUtils.isTrue(val$fragment.currentOrder != null && val$fragment.currentOrder.getIsReturn())) {
                        if (val$goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                            val$billing.setBigSaleQty(TypeUtils.toBigDecimal(-qty));
                        }else {
                            val$billing.setSmallSaleQty(TypeUtils.toBigDecimal(-qty));
                        }
                    }else {
                        double totalStockQty;
                        // With showStockInfo, promotion goods start from the goods' quantity, and
                        // the unit's already ordered quantity is added to both limits.
                        if(val$fragment.showStockInfo){
                            if(val$goodsVo != null && StringUtils.isNotEmpty(val$goodsVo.getPackagePromotion())){
                                totalQty = NumberUtils.toDouble(val$goodsVo.getQty());
                            }
                            if (val$goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                                totalQty = NumberUtils.toDouble(OrderUtils.getOrderDtlBig(val$goodsVo).getOrderQty()) + totalQty;
                                totalStockQty = NumberUtils.toDouble(stockQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlBig(val$goodsVo).getOrderQty());
                            }else{
                                totalQty = NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty()) + totalQty;
                                totalStockQty = NumberUtils.toDouble(stockQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty());
                            }
                        }else{
                            totalStockQty = NumberUtils.toDouble(stockQty);
                        }

                        // Stock checks are skipped for owe-goods orders and when no order type is
                        // known.
                        if (val$fragment.currentOrder != null
                                && val$fragment.currentOrder.getType() != null
                                && !val$fragment.currentOrder.getType().equals(Order.Type.oweGoodsOrder)){
                            // With stockQty "10" and 3 already ordered under showStockInfo,
                            // totalStockQty is 13, yet an entry of 12 is still refused here
                            // because it exceeds 10.
                            if (StringUtils.isNotEmpty(stockQty)
                                    && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && qty > NumberUtils.toDouble(stockQty)){
                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                return false;
                            }
                            if (val$fragment.useLastWarehouse && !val$fragment.stockCheckEnabled && qty > totalQty){
                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                return false;
                            }
                            if (StringUtils.isNotEmpty(stockQty)
                                    && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && qty > totalStockQty){
                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                return false;
                            }
                        }

                        // Entire-sales goods take the entry as the large quantity, all others as
                        // the small quantity.
                        if (val$goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                            val$billing.setBigSaleQty(NumberUtils.toBigDecimal(num));
                        }else {
                            val$billing.setSmallSaleQty(NumberUtils.toBigDecimal(num));
                        }
                    }

                    // The fragment's discount rate is applied unless the detail is flagged as
                    // having its own rate; the large detail is checked before the small one.
                    if (val$billing.getOrderDtlBig() != null) {
                        if(!BooleanUtils.toBoolean(val$billing.getOrderDtlBig().getIsUpateDiscountRate())){
                            val$billing.setDiscountRate(val$fragment.discountRate);
                        }
                    } else if (val$billing.getOrderDtlSmall() != null) {
                        if(!BooleanUtils.toBoolean(val$billing.getOrderDtlSmall().getIsUpateDiscountRate())){
                            val$billing.setDiscountRate(val$fragment.discountRate);
                        }
                    }

                    // The billing is stored before the batch split, which runs only for
                    // last-warehouse sales orders on goods with an available period.
                    val$fragment.setBilling(val$billing, val$goodsVo);

                    if(val$fragment.useLastWarehouse && val$goodsVo.getAvailablePeriod() != null
                            && val$fragment.currentOrder != null && val$fragment.currentOrder.getType() != null
                            && val$fragment.currentOrder.getType().equals(Order.Type.salesOrder))
                        val$fragment.loadingAvailablePeriodData(val$billing, val$goodsVo);
                }else{
                    val$fragment.removeBilling(val$billing, val$goodsVo);
                }
            }
            return true;
        }
    }

    /**
     * Handles confirmation from the three-field keyboard for a billing, using the detail objects
     * prepared for each unit.
     */
    static class BillingThreeKeyboardCallback implements ThreeKeyboardFragment.Callback {

        final NewScreenFragmentColon val$fragment;

        final GoodsVo val$goodsVo;

        final OrderDtlVo val$bigDtl;

        final Billing val$billing;

        final OrderDtlVo val$centerDtl;

        final OrderDtlVo val$smallDtl;

        BillingThreeKeyboardCallback(NewScreenFragmentColon fragment, GoodsVo goodsVo, OrderDtlVo bigDtl, Billing billing,
                OrderDtlVo centerDtl, OrderDtlVo smallDtl) {
            val$fragment = fragment;
            val$goodsVo = goodsVo;
            val$bigDtl = bigDtl;
            val$billing = billing;
            val$centerDtl = centerDtl;
            val$smallDtl = smallDtl;
        }

        /**
         * Attaches each nonzero unit detail and removes zero ones, picks the discount rate, then
         * stores or removes the billing.
         */
        private void addOrderDtl(BigDecimal big, BigDecimal center, BigDecimal small) {
            if (NumberUtils.isNotZero(big)) {
                val$bigDtl.setSaleQty(big);
                val$billing.setOrderDtlBig(val$bigDtl);
            } else {
                val$billing.removeOrderDtlBig();
            }
            if (NumberUtils.isNotZero(center)) {
                val$centerDtl.setSaleQty(center);
                val$billing.setOrderDtlCenter(val$centerDtl);
            } else {
                val$billing.removeOrderDtlCenter();
            }
            if (NumberUtils.isNotZero(small)) {
                val$smallDtl.setSaleQty(small);
                val$billing.setOrderDtlSmall(val$smallDtl);
            } else {
                val$billing.removeOrderDtlSmall();
            }

            // The rate comes from the first attached detail flagged as having its own rate,
            // checked large, middle, small; otherwise the fragment's rate.
            if (val$billing.getOrderDtlBig() != null
                    && BooleanUtils.toBoolean(val$bigDtl.getIsUpateDiscountRate())) {
                val$billing.setDiscountRate(val$billing.getOrderDtlBig().getDiscountRate());
            } else if (val$billing.getOrderDtlCenter() != null
                    && BooleanUtils.toBoolean(val$centerDtl.getIsUpateDiscountRate())) {
                val$billing.setDiscountRate(val$billing.getOrderDtlCenter().getDiscountRate());
            } else if (val$billing.getOrderDtlSmall() != null
                    && BooleanUtils.toBoolean(val$smallDtl.getIsUpateDiscountRate())) {
                val$billing.setDiscountRate(val$billing.getOrderDtlSmall().getDiscountRate());
            } else {
                val$billing.setDiscountRate(val$fragment.discountRate);
            }
            // A billing with no details and no gifts is removed instead of stored.
            if (val$billing.haveOrderDtl() || val$billing.haveGift()) {
                val$fragment.setBilling(val$billing, val$goodsVo);

                if(val$fragment.useLastWarehouse && val$goodsVo.getAvailablePeriod() != null
                        && val$fragment.currentOrder != null && val$fragment.currentOrder.getType() != null
                        && val$fragment.currentOrder.getType().equals(Order.Type.salesOrder))
                    val$fragment.loadingAvailablePeriodData(val$billing, val$goodsVo);

            } else {
                val$fragment.removeBilling(val$billing, val$goodsVo);
            }
        }

        @Override
        public boolean callback(String bigNum, String centerNum, String smallNum, String stockQty){
            if (StringUtils.isNotEmpty(stockQty)){
                stockQty = stockQty.replace(",","");
            }
            if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(centerNum) || StringUtils.isNotEmpty(smallNum)){
                // Missing or zero unit sizes become 1 so the divisions below cannot divide by
                // zero.
                BigDecimal luQty = OrderUtils.getOrderDtlSmall(val$goodsVo).getLuQty();
                BigDecimal midQty = OrderUtils.getOrderDtlSmall(val$goodsVo).getMidQty();
                if(!NumberUtils.isNotZero(luQty)){
                    luQty = BigDecimal.ONE;
                }
                if(!NumberUtils.isNotZero(midQty)){
                    midQty = BigDecimal.ONE;
                }
                // Carry smaller units over into larger units
                if(val$fragment.priceSwitch || val$goodsVo.getAvailablePeriod() != null){
                    if(NumberUtils.isNotZero(centerNum) || NumberUtils.isNotZero(smallNum)){
                        BigDecimal minQtyNum = BigDecimal.ZERO;
                        if(NumberUtils.isNotZero(bigNum)){
                            minQtyNum = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), luQty);
                        }
                        if(NumberUtils.isNotZero(centerNum)){
                            minQtyNum = NumberUtils.add(minQtyNum,NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), midQty));
                        }
                        if(NumberUtils.isNotZero(smallNum)){
                            minQtyNum = NumberUtils.add(minQtyNum, NumberUtils.toBigDecimal(smallNum));
                        }

                        BigDecimal[] qty = minQtyNum.divideAndRemainder(luQty);
                        BigDecimal[] midSmall = qty[1].divideAndRemainder(midQty);
                        bigNum = ObjectUtils.toString(qty[0]);
                        centerNum = ObjectUtils.toString(midSmall[0]);
                        smallNum = ObjectUtils.toString(midSmall[1]);
                    }
                }else{
                    if(val$fragment.useLastWarehouse && val$goodsVo.getAvailablePeriod() != null
                            && val$fragment.currentOrder != null && val$fragment.currentOrder.getType() != null
                            && val$fragment.currentOrder.getType().equals(Order.Type.salesOrder)){
                        if(NumberUtils.isNotZero(smallNum) || NumberUtils.isNotZero(centerNum)){
                            BigDecimal minQtyNum = BigDecimal.ZERO;
                            if(NumberUtils.isNotZero(bigNum)){
                                minQtyNum = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), luQty);
                            }
                            if(NumberUtils.isNotZero(centerNum)){
                                minQtyNum = NumberUtils.add(minQtyNum,NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), midQty));
                            }
                            if(NumberUtils.isNotZero(smallNum)){
                                minQtyNum = NumberUtils.add(minQtyNum, NumberUtils.toBigDecimal(smallNum));
                            }

                            BigDecimal[] qty = minQtyNum.divideAndRemainder(luQty);
                            BigDecimal[] midSmall = qty[1].divideAndRemainder(midQty);
                            bigNum = ObjectUtils.toString(qty[0]);
                            centerNum = ObjectUtils.toString(midSmall[0]);
                            smallNum = ObjectUtils.toString(midSmall[1]);
                        }
                    }
                }
                // Return orders store all three units negated and skip the stock checks.
                if (BooleanUtils.isTrue(val$fragment.currentOrder != null && val$fragment.currentOrder.getIsReturn())) {
                    addOrderDtl(NumberUtils.toMinusBigDecimal(bigNum),
                            NumberUtils.toMinusBigDecimal(centerNum),
                            NumberUtils.toMinusBigDecimal(smallNum));
                    val$fragment.goodsDataAdapter.notifyDataSetChanged();
                }else{
                    BigDecimal bigOrderQty = NumberUtils.toBigDecimal(bigNum);
                    BigDecimal centerOrderQty = NumberUtils.toBigDecimal(centerNum);
                    BigDecimal smallOrderQty = NumberUtils.toBigDecimal(smallNum);
                    BigDecimal stockQtyBigDecimal = NumberUtils.toBigDecimal(stockQty);
                    // The total entry in small units, compared below with the reported stock and
                    // the goods' own quantity.
                    BigDecimal orderQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOrderQty, luQty), NumberUtils.multiply(centerOrderQty, midQty)),
                            smallOrderQty);
                    BigDecimal stockSaleQtyBigDecimal =
                            OrderUtils.getOrderDtlSmall(val$goodsVo).getQty();
                    double num = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOrderQty, luQty), NumberUtils.multiply(centerOrderQty, midQty)),
                            smallOrderQty).doubleValue();
                    double saleQty = NumberUtils.toDouble(stockSaleQtyBigDecimal);
                    double saleStockQty = NumberUtils.toDouble(stockQtyBigDecimal);

                    if (val$fragment.currentOrder != null
                            && val$fragment.currentOrder.getType() != null
                            && !val$fragment.currentOrder.getType().equals(Order.Type.oweGoodsOrder)){
                        if (StringUtils.isNotEmpty(stockQty)
                                && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && NumberUtils.toDouble(orderQty) > NumberUtils.toDouble(stockQtyBigDecimal)){
                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                            return false;
                        }
                        if (val$fragment.useLastWarehouse && !val$fragment.stockCheckEnabled && NumberUtils.toDouble(orderQty) > NumberUtils.toDouble(stockSaleQtyBigDecimal)){
                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                            return false;
                        }
                    }

                    // With showStockInfo the already ordered small-unit quantity is added to both
                    // limits before the second round of checks.
                    if(val$fragment.showStockInfo){
                        saleQty = saleQty + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty());
                        saleStockQty = saleStockQty + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(val$goodsVo).getOrderQty());
                    }
                    if (val$fragment.currentOrder != null
                            && val$fragment.currentOrder.getType() != null
                            && !val$fragment.currentOrder.getType().equals(Order.Type.oweGoodsOrder)){
                        if (val$fragment.useLastWarehouse && !val$fragment.stockCheckEnabled && num > saleQty) {
                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                            return false;
                        }
                        if (StringUtils.isNotEmpty(stockQty)
                                && !val$fragment.useLastWarehouse && !val$fragment.priceEditable && num > saleStockQty) {
                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                            return false;
                        }
                    }
                    // Only an entry that passed every check reaches the billing, and the adapter
                    // is redrawn afterwards.
                    addOrderDtl(bigOrderQty, centerOrderQty, smallOrderQty);
                    val$fragment.goodsDataAdapter.notifyDataSetChanged();
                }
            }
            // Returns true after storing and also when all three fields are empty.
            return true;
        }
    }
}
