package ue.ykx.order;

import android.app.FragmentManager;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private FragmentManager fragmentManager;

    private TextView deliveryWarehouseView, billingCountBadge, countView, amountText, clickedTab;
    private TextView discountText;
    private OrderButton orderTypeButton;

    public DrawerLayout mDrawerLayout;
    private PullToRefreshSwipeMenuListView listView;

    public CommonAdapter<GoodsVo> mBillingAdapter;
    private FrameLayout billingLayout;

    private NewScreenFragmentEdit editScreenFragment;
    private NewScreenFragmentColon colonScreenFragment;

    private Map<Setting.Code, Setting> settingMap;

    private String mKeyword;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    private NumberKeyboardManager numberKeyboardManager;

    private boolean goodsLoaded;
    private List<Record> records;

    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private TextView discountTextView;
    private GoodsSelectType[] goodsSelectTypes;
    /**
     * Code orders come first, then creation-date orders. Truck-sale and non-order-type tab choices
     * reset to this same pair.
     */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

    private NewShoppingCartAdapter shoppingCartAdapter;
    private List<Billing> billingList;
    private List<Billing> addBillings;
    private List<Billing> returnBillings;
    private OrderVo addOrder;
    private OrderVo returnOrder;

    private int orderType; //单据类型
    private int currentPage; //当前页号
    private boolean billingReturn = false;

    private Customer customer; //当前客户
    private boolean isMixUpdate;
    private boolean useBillingType = false;

    // 初始化各个View
    private void initClick() {
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);

        setViewClickListener(R.id.tv_usually_orders, this); // 常用订单
        setViewClickListener(R.id.tv_all, this); // 全部
        setViewClickListener(R.id.tv_promotion, this); // 促销商品
        setViewClickListener(R.id.tv_yet_record, this); // 已录入
        setViewClickListener(R.id.tv_in_stock, this); // 有库存商品

        setViewClickListener(R.id.ob_select_order_type, this);
        setViewClickListener(R.id.btn_classify, this); // 筛选

        setViewClickListener(R.id.tv_finish, this); // 完成
        setViewClickListener(R.id.tv_temporary, this); // 暂存
        setViewClickListener(R.id.iv_menu, this); // 打开菜单
        setViewClickListener(R.id.layout_cart, this); // 购物车
        setViewClickListener(R.id.iv_scan, this); // 扫描
        setViewClickListener(R.id.txt_discount, this); // 折扣
    }

    private void initData() {
        YkxApplication application = (YkxApplication) getApplication();
        Intent intent = getIntent();
        // The extra key is read exactly as spelled here, so senders must use the same key.
        isMixUpdate = intent.getBooleanExtra("is_mix_updata", false);
        // A missing type leaves orderType at -1, which matches neither the order nor the return
        // case in initView.
        orderType = intent.getIntExtra("type", -1);
        customer = (Customer) intent.getSerializableExtra("customer");
        returnOrder = (OrderVo) intent.getSerializableExtra("return_order"); //带入的退货单实体
        final List returnDetails = application.getReturnOrderDetailsList(); //带入的退货明细
        application.setReturnOrderDetailsList(null); //取出之后，清除application中的退货明细记录
        addOrder = (OrderVo) intent.getSerializableExtra("add_order"); //带入的订货单实体
        final List orderDetails = application.getOrderDetailsList(); //带入的订货明细
        application.setOrderDetailsList(null); //取出之后，清除application中的订货明细记录

        //类型2按订货处理
        if (orderType == 2){
            orderType = 1;
        }
        // This branch runs only when both an order and a return order were passed in. The
        // temporary button shows if either of them is temporary.
        if (addOrder != null && returnOrder != null){
            //如果有订单实体是暂存的，则显示暂存按钮
            if (addOrder != null && BooleanUtils.isTrue(addOrder.getIsTemporary())){
                findViewById(R.id.tv_temporary).setVisibility(View.VISIBLE);
            }else if (returnOrder != null && BooleanUtils.isTrue(returnOrder.getIsTemporary())){
                findViewById(R.id.tv_temporary).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.tv_temporary).setVisibility(View.GONE);
            }
            NewBillingActivityUtil.creatUpdataOrder(addOrder, returnOrder, orderType, isTrucSale(), customer, new NewBillingActivityUtil.CreateOrderResult() {
                @Override
                public void initOrderButton(boolean incomes) {
                    NewBillingActivity.this.initOrderButton(incomes);
                }

                @Override
                public void initRecord(boolean isRecord) {
                    if (!isRecord){
                        findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                    }
                }

                // The orders passed in are kept as they are, so these callbacks leave the fields
                // alone.
                @Override
                public void getReturnOrder(OrderVo orderVo) {

                }

                @Override
                public void getAddOrder(OrderVo orderVo) {

                }

                @Override
                public void isBillingReturn(boolean isReturn) {
                    billingReturn = isReturn;
                }
            });
        }else {
            NewBillingActivityUtil.createOrder(customer, isTrucSale(), new NewBillingActivityUtil.CreateOrderResult() {
                @Override
                public void initOrderButton(boolean incomes) {
                    NewBillingActivity.this.initOrderButton(incomes);
                }

                @Override
                public void initRecord(boolean isRecord) {

                }

                // On a new order, the orders created by the helper are stored through these
                // callbacks.
                @Override
                public void getReturnOrder(OrderVo orderVo) {
                    returnOrder = orderVo;
                }

                @Override
                public void getAddOrder(OrderVo orderVo) {

                    addOrder = orderVo;

                }

                @Override
                public void isBillingReturn(boolean isReturn) {

                }
            });
        }
        // The list starts empty so the field holds a list until the callback replaces it with the
        // converted details.
        addBillings = new ArrayList<Billing>();
        // Type 1 converts order details and type 41 converts return details, matching the order
        // button colours below.
        NewBillingActivityUtil.createBillings(orderDetails, 1, new NewBillingActivityUtil.ReturnBillings() {
            @Override
            public void getBillings(List<Billing> billings) {
                addBillings = billings;
                distributeOrderDtls(addBillings ,  orderDetails);
            }
        });//将明细转换成新模式数据
        returnBillings = new ArrayList<Billing>();
        NewBillingActivityUtil.createBillings(returnDetails, 41, new NewBillingActivityUtil.ReturnBillings() {
            @Override
            public void getBillings(List<Billing> billings) {
                returnBillings = billings;
                distributeOrderDtls(returnBillings ,  returnDetails);
            }
        });//将明细转换成新模式数据
        records = new ArrayList<Record>();
        billingList = new ArrayList<Billing>();
    }

    // 初始化EdiText视图
    private void initEditText() {
        EditText filter = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        filter.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;

                // Cart mode filters the current cart items in memory by a case-sensitive substring
                // of the goods name. An empty keyword restores the full billingList.
                if (useBillingType){
                    if (StringUtils.isNotEmpty(mKeyword)){
                        List<Billing> billings = shoppingCartAdapter.getItems();
                        List<Billing> itemsTemp = new ArrayList<Billing>();
                        for (Billing billing : billings){
                            if(billing.getGoodsName().indexOf(mKeyword) != -1){
                                itemsTemp.add(billing);
                            }
                        }
                        shoppingCartAdapter.notifyDataSetChanged(itemsTemp);
                    }else{
                        shoppingCartAdapter.notifyDataSetChanged(billingList);
                    }
                }else{
                    // Goods already loaded are filtered locally. Otherwise the first page is
                    // fetched with the keyword.
                    if (goodsLoaded) {
                        filterRecords();
                    } else {
                        loadingData(0);
                    }
                }
            }
        });
        filter.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager is given listView, so initListView must run before this method.
        editStatusManager = new EditStatusManager(this, filter, listView, true);
    }

    private void initListView(){
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        listView.setAdapter(mBillingAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH); //上下刷新
        listView.setMenuCreator(mSwipeMenuCreator); //侧滑控制
        listView.setOnRefreshListener(refreshListener); //刷新监听
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        // Reaching the last row fetches currentPage, which is the page loading resumes from.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(currentPage);
            }
        }); //监听是否到最后一条
    }

    /**
     * With useOrderType, truck sale opens the in-stock tab sorted by code then creation date.
     * Otherwise it opens the history tab with no sort order.
     */
    private void initOrderButton(boolean useOrderType){
        if (useOrderType){
            if (isTrucSale()){
                discountTextView = (TextView) findViewById(R.id.tv_in_stock);
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                goodsSelectType = GoodsSelectType.inStock;
            }else {
                discountTextView = (TextView) findViewById(R.id.tv_usually_orders);
                sortOrders = null;
                goodsSelectType = GoodsSelectType.history;
            }
        }else {
            // The first allowed type in priority order is picked. Truck sale prefers in-stock over
            // all; otherwise all comes before in-stock.
            if (goodsSelectTypes != null && goodsSelectTypes.length >= 1) {
                if (isTrucSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        discountTextView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        discountTextView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        discountTextView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        discountTextView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    }
                } else {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        discountTextView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        discountTextView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        discountTextView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        discountTextView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    }
                }
            } else {
                discountTextView = (TextView) findViewById(R.id.tv_all);
                goodsSelectType = GoodsSelectType.all;
            }
            sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
        }
        selectTab(discountTextView);
    }

    // 初始化视图
    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        billingLayout = (FrameLayout) findViewById(R.id.fl_new_billing);
        // The screen drawer is locked closed so it cannot be swiped open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTitleViews();
        initFooterViews();
        // The adapters must exist before initListView, which sets mBillingAdapter on the list.
        initAdapters();
        initListView();
        initEditText();
        // initFragments builds LoadErrorViewManager on listView, so it has to follow initListView.
        initFragments();
        initClick();
        showOrderDetail();
        updateFooterVisibility();
        refreshStatusBar();
        orderTypeButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
        // Only order (1) and return (41) get a coloured background. Any other type keeps the
        // default.
        switch (orderType) {
            case 1: //订货
                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                break;
            case 41: //退货
                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                break;
        }
    }

    /**
     * Truck-sale flag comes from the order, then the return order, then the customer. With none of
     * them set, it defaults to true.
     */
    private boolean isTrucSale(){
        return addOrder != null ? BooleanUtils.isTrue(addOrder.getIsTruckSale()) :
                returnOrder != null ? BooleanUtils.isTrue(returnOrder.getIsTruckSale()) :
                        customer != null ? BooleanUtils.isTrue(customer.getIsTruckSale()) : true;
    }

    private void initTitleViews() {
        deliveryWarehouseView = (TextView) findViewById(R.id.txt_title_small);
        deliveryWarehouseView.setVisibility(View.VISIBLE);
        billingCountBadge = (TextView) findViewById(R.id.txt_set_entry_num0);
        countView = (TextView) findViewById(R.id.txt_set_entry_num);
        amountText = (TextView) findViewById(R.id.txt_amount);
        // The already-recorded tab starts as the clicked tab.
        clickedTab = (TextView) findViewById(R.id.tv_yet_record);
        discountText = (TextView) findViewById(R.id.txt_discount);
    }

    private View firstPanelView;
    private View finishView;
    private View footerViewSecond;
    private ImageView cartIcon;

    private void initFooterViews() {
        firstPanelView = findViewById(R.id.iv_order_stock);
        finishView = findViewById(R.id.tv_finish);
        footerViewSecond = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
    }

    private void initFragments() {
        // Both screen fragments are shown in the right panel under separate tags.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        editScreenFragment = new NewScreenFragmentEdit();
        showRightFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
        colonScreenFragment = new NewScreenFragmentColon();
        showRightFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    private void loadSettings() {
        LoadSettingListAsyncTask settingListAsyncTask = new LoadSettingListAsyncTask(this);
        settingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                // A null result goes straight to the failure toast. Status 0 stores the settings
                // and applies them, and any other status is passed to handleMessage.
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            settingMap = result.getSettings();
                            applySettings(settingMap);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_user_fail));
                }
                // The loading indicator is dismissed on every path, whether the load succeeded,
                // returned an error status or returned nothing.
                dismissLoading();
            }
        });
        settingListAsyncTask.execute();
    }
}
