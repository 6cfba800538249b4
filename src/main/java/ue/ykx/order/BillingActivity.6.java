package ue.ykx.order;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 
 * 订货界面
 * 
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private GoodsSelectType[] goodsSelectTypes;
    private OrderVo order;
    private Customer customer;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private PullToRefreshSwipeMenuListView listView;
    private ShoppingCartAdapter shoppingCartAdapter;
    private int currentPage;
    public DrawerLayout mDrawerLayout;
    private ScreenManager screenManager;
    // 单据类型
    private int orderType;
    private List<Billing> billings;
    /**
     * The default sort is code ascending, then creation date ascending. The annotation covers the
     * generic varargs call of ArrayUtils.addAll.
     */
    @SuppressWarnings("unchecked")
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(
            LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private TextView discountTextView;
    private TextView allTypeView;
    private boolean recordMode;
    private List<Record> records;
    private EditStatusManager editStatusManager;
    private String mKeyword;
    private boolean cartMode = false;
    private OrderButton orderButton;
    private Boolean flagChecked =false;
    private NumberKeyboardManager keyboardManager;
    private NewLocationUtils locationUtils;
    private MapLocation mapLocation2;
    private int entryMode = 0;//入口模式
    private boolean isLocationRequired = true;

    // 是否退货单
    private boolean billingReturn = false;
    private boolean approveFlag = false;
    private LoadErrorViewManager loadErrorViewManager;
    private boolean isAmend = false;//是否为修改订单
    /**
     * This is only ever compared with "return". It stays null when the extra is absent.
     */
    private String billingReturnFlag = null;

    /**
     * Reads the intent extras and creates a new order when none is passed. Then it rebuilds the
     * cart from the detail list handed over through the application.
     */
    private void initData() {
        YkxApplication application = (YkxApplication) getApplication();
        Intent intent = getIntent();
        orderType = intent.getIntExtra("type", -1);
        isAmend = intent.getBooleanExtra("isAmend", false);
        approveFlag = intent.getBooleanExtra("tag", false);
        if (approveFlag) {
            loadCarSalesWarehouse();
        }
        // The "tag" extra is read here as an int. An entryMode of exactly 1 sets flagChecked; any
        // other value clears it.
        entryMode = intent.getIntExtra("tag", 0);
        if (entryMode == 1) {
            flagChecked = true;
        }else {
            flagChecked = false;
        }

        customer = (Customer) intent.getSerializableExtra("customer");
        order = (OrderVo) intent.getSerializableExtra("order");

        billingReturnFlag = intent.getStringExtra("is_billing_return");

        // The details list is taken from the application and then cleared, so it is used only
        // once. A later start that hands over no list begins with an empty cart.
        List<OrderDtlVo> orderDetailsList = application.getOrderDetailsList();
        application.setOrderDetailsList(null);

        if (order == null) {
            order = new OrderVo();
            // 41 makes a return order and 82 an owe-goods order. Any other value, including the
            // default -1, makes a sales order.
            order.setIsReturn(orderType == 41);
            if (orderType == 41) {
                order.setType(Order.Type.returnOrder);
            } else if(orderType == 82){
                order.setType(Order.Type.oweGoodsOrder);
            } else {
                order.setType(Order.Type.salesOrder);
            }
            if (customer != null) {
                order.setCustomer(customer.getId());
                order.setCustomerName(customer.getName());
                // Truck sale is set from hasLastWarehouse(). The customer's delivery warehouse is
                // copied only when that is false.
                order.setIsTruckSale(hasLastWarehouse());
                if (customer.getLastTradeDate() != null) {
                    initOrderButton(true);
                } else {
                    initOrderButton(false);
                }
                if(!hasLastWarehouse()) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
                // Customer details load only when the extra equals "return". A missing extra
                // leaves it null and skips this step.
                if (billingReturnFlag != null && billingReturnFlag.equals("return")) {
                    loadCustomerDetails();
                }
            }
            order.setTotalMoney(BigDecimal.ZERO);// 初始合计应付金额
        } else {
            // For an order that was passed in, the tab choice runs with no trade history and the
            // "checked" tab is hidden. orderType is forced to 41 for a return order so later
            // checks on orderType agree with the order.
            initOrderButton(false);
            findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
            billingReturn = order.getIsReturn();
            if (BooleanUtils.isTrue(billingReturn)) {
                orderType = 41;
            }
        }

        billings = new ArrayList<Billing>();
        if (orderDetailsList != null) {
            for (OrderDtlVo orderDtlVo : orderDetailsList) {
                // Each detail goes into one of six slots of the Billing for its goods. Gifts go to
                // gift slots and other lines go to order-detail slots. Within each group, the sale
                // unit picks big, center or small.
                Billing billing = getBilling(orderDtlVo.getGoods());
                billing.setPackagePromotionId(orderDtlVo.getPackagePromotion());
                // Details that carry a production date and belong to no package promotion are
                // merged: the quantity adds onto what the slot of the same goods already holds.
                // For example, a slot holding 2 plus a detail of 3 ends at 5. All other details go
                // to the branch below and replace the slot outright.
                if (StringUtils.isNotEmpty(orderDtlVo.getProductionDate())&& StringUtils.isEmpty(orderDtlVo.getPackagePromotion())) {
                    if (BooleanUtils.isTrue(orderDtlVo.getIsGift())
                            ) {
                        // This is the big slot: the sale unit equals the large unit and the sale
                        // mode is bulk, entire or three-unit. A sale mode of null never matches
                        // here.
                        if (StringUtils.equals(
                                orderDtlVo.getSaleUnit(),
                                orderDtlVo.getLuUnit())
                                && orderDtlVo.getSaleMode() != null
                                && (orderDtlVo.getSaleMode().equals(
                                Goods.SaleMode.bulkSales)
                                || orderDtlVo.getSaleMode().equals(
                                Goods.SaleMode.entireSales) || orderDtlVo
                                .getSaleMode().equals(
                                        Goods.SaleMode.threeUnitSales))) {

                            // qty stays zero when the slot is empty or holds zero. In that case
                            // the slot simply takes this detail's quantity.
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null
                                    && billing.getGiftBig() != null
                                    && NumberUtils.isNotZero(billing
                                    .getGiftBig().getSaleQty())) {
                                qty = billing.getGiftBig().getSaleQty();
                            }
                            // The slot is replaced by a new vo built from the latest detail.
                            // Price, discount, return reason, gift type and remark therefore come
                            // from the last merged detail, not the first.
                            OrderDtlVo vo = OrderUtils.getGiftBig(orderDtlVo);
                            vo.setSalePrice(orderDtlVo.getSalePrice());
                            vo.setDiscountRate(orderDtlVo.getDiscountRate());
                            vo.setReturnReason(orderDtlVo.getReturnReason());
                            vo.setGiftType(orderDtlVo.getGiftType());
                            vo.setRemark(orderDtlVo.getRemark());
                            // 如果订货单已经有赠品
                            if (NumberUtils.isNotZero(qty)) {
                                vo.setSaleQty(NumberUtils.add(
                                        orderDtlVo.getSaleQty(), qty));
                                billing.setGiftBig(vo);
                            } else {
                                vo.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setGiftBig(vo);
                            }
                        } else if (StringUtils.equals(
                                orderDtlVo.getSaleUnit(),
                                orderDtlVo.getMidUnit())
                                && orderDtlVo.getSaleMode() != null
                                && orderDtlVo
                                .getSaleMode()
                                .equals(Goods.SaleMode.threeUnitSales)) {
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null
                                    && billing.getGiftCenter() != null
                                    && NumberUtils.isNotZero(billing
                                    .getGiftCenter().getSaleQty())) {
                                qty = billing.getGiftCenter().getSaleQty();
                            }
                            OrderDtlVo vo = OrderUtils
                                    .getGiftCenter(orderDtlVo);
                            vo.setSalePrice(orderDtlVo.getSalePrice());
                            vo.setDiscountRate(orderDtlVo.getDiscountRate());
                            vo.setGiftType(orderDtlVo.getGiftType());
                            vo.setReturnReason(orderDtlVo.getReturnReason());
                            vo.setRemark(orderDtlVo.getRemark());
                            // 如果订货单已经有赠品
                            if (NumberUtils.isNotZero(qty)) {
                                vo.setSaleQty(NumberUtils.add(
                                        orderDtlVo.getSaleQty(), qty));
                                billing.setGiftCenter(vo);
                            } else {
                                vo.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setGiftCenter(vo);
                            }
                        } else {
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null
                                    && billing.getGiftSmall() != null
                                    && NumberUtils.isNotZero(billing
                                    .getGiftSmall().getSaleQty())) {
                                qty = billing.getGiftSmall().getSaleQty();
                            }
                            OrderDtlVo vo = OrderUtils.getGiftSmall(orderDtlVo);
                            vo.setSalePrice(orderDtlVo.getSalePrice());
                            vo.setDiscountRate(orderDtlVo.getDiscountRate());
                            vo.setGiftType(orderDtlVo.getGiftType());
                            vo.setReturnReason(orderDtlVo.getReturnReason());
                            vo.setRemark(orderDtlVo.getRemark());
                            // 如果订货单已经有赠品
                            if (NumberUtils.isNotZero(qty)) {
                                vo.setSaleQty(NumberUtils.add(
                                        orderDtlVo.getSaleQty(), qty));
                                billing.setGiftSmall(vo);
                            } else {
                                vo.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setGiftSmall(vo);
                            }
                        }
                    } else if  (StringUtils.equals(orderDtlVo.getSaleUnit(),
                            orderDtlVo.getLuUnit())
                            && orderDtlVo.getSaleMode() != null
                            && (orderDtlVo.getSaleMode().equals(
                            Goods.SaleMode.bulkSales)
                            || orderDtlVo.getSaleMode().equals(
                            Goods.SaleMode.entireSales) || orderDtlVo
                            .getSaleMode().equals(
                                    Goods.SaleMode.threeUnitSales))) {
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null
                                && billing.getOrderDtlBig() != null
                                && NumberUtils.isNotZero(billing
                                .getOrderDtlBig().getSaleQty())) {
                            qty = billing.getOrderDtlBig().getSaleQty();
                        }
                        // Unlike the gift branches, order-detail slots copy no gift type.
                        OrderDtlVo vo = OrderUtils.getOrderDtlBig(orderDtlVo);
                        vo.setSalePrice(orderDtlVo.getSalePrice());
                        vo.setDiscountRate(orderDtlVo.getDiscountRate());
                        vo.setRemark(orderDtlVo.getRemark());
                        vo.setReturnReason(orderDtlVo.getReturnReason());
                        // 如果订货单已经有该货品数量，则累加
                        if (NumberUtils.isNotZero(qty)) {
                            vo.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                            billing.setOrderDtlBig(vo);
                        } else {
                            vo.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setOrderDtlBig(vo);
                        }
                    } else if  (StringUtils.equals(orderDtlVo.getSaleUnit(),
                            orderDtlVo.getMidUnit())
                            && orderDtlVo.getSaleMode() != null
                            && orderDtlVo.getSaleMode().equals(
                            Goods.SaleMode.threeUnitSales)) {
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null
                                && billing.getOrderDtlCenter() != null
                                && NumberUtils.isNotZero(billing
                                .getOrderDtlCenter().getSaleQty())) {
                            qty = billing.getOrderDtlCenter().getSaleQty();
                        }
                        OrderDtlVo vo = OrderUtils
                                .getOrderDtlCenter(orderDtlVo);
                        vo.setSalePrice(orderDtlVo.getSalePrice());
                        vo.setDiscountRate(orderDtlVo.getDiscountRate());
                        vo.setRemark(orderDtlVo.getRemark());
                        vo.setReturnReason(orderDtlVo.getReturnReason());
                        // 如果订货单已经有该货品数量，则累加
                        if (NumberUtils.isNotZero(qty)) {
                            vo.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                            billing.setOrderDtlCenter(vo);
                        } else {
                            vo.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setOrderDtlCenter(vo);
                        }
                    } else {
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null
                                && billing.getOrderDtlSmall() != null
                                && NumberUtils.isNotZero(billing
                                .getOrderDtlSmall().getSaleQty())) {
                            qty = billing.getOrderDtlSmall().getSaleQty();
                        }
                        OrderDtlVo vo = OrderUtils.getOrderDtlSmall(orderDtlVo);
                        vo.setSalePrice(orderDtlVo.getSalePrice());
                        vo.setDiscountRate(orderDtlVo.getDiscountRate());
                        vo.setRemark(orderDtlVo.getRemark());
                        vo.setReturnReason(orderDtlVo.getReturnReason());

                        // 如果订货单已经有该货品数量，则累加
                        if (NumberUtils.isNotZero(qty)) {
                            vo.setSaleQty(NumberUtils.add(
                                    orderDtlVo.getSaleQty(), qty));
                            billing.setOrderDtlSmall(vo);
                        } else {
                            vo.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setOrderDtlSmall(vo);
                        }
                    }
                } else {

                    if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(),
                                orderDtlVo.getLuUnit())
                                && orderDtlVo.getSaleMode() != null
                                && (orderDtlVo.getSaleMode().equals(
                                Goods.SaleMode.bulkSales)
                                || orderDtlVo.getSaleMode().equals(
                                Goods.SaleMode.entireSales) || orderDtlVo
                                .getSaleMode().equals(
                                        Goods.SaleMode.threeUnitSales))) {
                            billing.setGiftBig(orderDtlVo);
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(),
                                orderDtlVo.getMidUnit())
                                && orderDtlVo.getSaleMode() != null
                                && orderDtlVo.getSaleMode().equals(
                                Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(orderDtlVo);
                        } else if (StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion())){
                            billing.setGiftBig(orderDtlVo);
                        }else {
                            billing.setGiftSmall(orderDtlVo);
                        }
                    } else if (StringUtils.equals(orderDtlVo.getSaleUnit(),
                            orderDtlVo.getLuUnit())
                            && orderDtlVo.getSaleMode() != null
                            && (orderDtlVo.getSaleMode().equals(
                            Goods.SaleMode.bulkSales)
                            || orderDtlVo.getSaleMode().equals(
                            Goods.SaleMode.entireSales) || orderDtlVo
                            .getSaleMode().equals(
                                    Goods.SaleMode.threeUnitSales))) {
                        billing.setOrderDtlBig(orderDtlVo);
                    } else if (StringUtils.equals(orderDtlVo.getSaleUnit(),
                            orderDtlVo.getMidUnit())
                            && orderDtlVo.getSaleMode() != null
                            && orderDtlVo.getSaleMode().equals(
                            Goods.SaleMode.threeUnitSales)) {
                        billing.setOrderDtlCenter(orderDtlVo);
                    } else if (StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion())){
                        billing.setOrderDtlBig(orderDtlVo);
                    }else {
                        billing.setOrderDtlSmall(orderDtlVo);
                    }
                }

                // When several details share the same goods, their Billing is already in the list
                // and its slots were just filled in place, so it is not added a second time.
                if (!billings.contains(billing)) {
                    // Each Billing newly added to a return order is marked with common type 41.
                    if( order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)){
                        billing.setCommonType(41);
                    }
                    billings.add(billing);
                }
            }
            // This runs once, after every detail has been placed, and gets the full detail list.
            splitOrderDtls(orderDetailsList);
        }

        // Records always start empty here.
        records = new ArrayList<Record>();
    }


    private void initEditText() {
        EditText et = (EditText) findViewById(R.id.et_find);
        // 搜索货品条形码
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        et.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String v) {
                // The keyword is stored before dispatching so that paging and reloads use the same
                // text.
                mKeyword = v;
                // In cart mode, billings are filtered by whether the goods name contains the
                // keyword, case-sensitively. An empty keyword shows the whole cart again.
                if (cartMode) {
                    if (StringUtils.isNotEmpty(mKeyword)) {
                        List<Billing> filter = new ArrayList<Billing>();
                        if (billings != null && billings.size() > 0) {
                            for (Billing billing : billings) {
                                if (billing.getGoodsName().contains(mKeyword)) {
                                    filter.add(billing);
                                }
                                shoppingCartAdapter.notifyDataSetChanged(filter);
                            }
                        }
                    } else {
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    }
                } else if (recordMode) {
                    filterRecords();
                } else {
                    // Outside the cart and record modes, a keyword change reloads goods starting
                    // from page 0.
                    loadingData(0);
                }

            }
        });
        et.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager receives listView, so initListView must run before this.
        editStatusManager = new EditStatusManager(this, et,
                listView, true);
    }

    private void initEvent() {
        // 定位处理
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void failed() {
                ToastUtils.showLong(R.string.location_fail);
                // The failure toast always shows. The dialog that closes the screen appears only
                // when isLocationRequired is false.
                if (BooleanUtils.isFalse(isLocationRequired)) {
                    DialogUtils.showDialog_l(BillingActivity.this,
                            R.string.location,
                            getString(R.string.locate_failure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void succeed(BDLocation coordLocation,
                                MapLocation knownLocation) {
                // Only the known location is kept; the raw coordinate is not stored.
                mapLocation2 = knownLocation;
            }
        });
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        listView.setAdapter(mBillingAdapter);
        // BOTH allows pulling from the top and the bottom.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(refreshListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last item loads the page held in currentPage.
                loadingData(currentPage);
            }
        });
    }

    /**
     * Picks the starting goods tab and its sort order. The argument is true when the customer has
     * traded before.
     */
    private void initOrderButton(boolean lastTradeDate) {
        if (lastTradeDate) {
            //门店售货，非车销状态下，默认选使用常销按钮
            if (isTruckSale()) {
                discountTextView =(TextView)findViewById(R.id.tv_in_stock);

                goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                goodsSelectType = GoodsSelectType.inStock;
            } else{
                // A null goodsOrders means no explicit sort order is passed for the history list.
                discountTextView = (TextView) findViewById(R.id.tv_usually_orders);
                goodsOrders = null;
                goodsSelectType = GoodsSelectType.history;
            }

        } else {
            // With no configured select types, the "all" tab is used. Otherwise the first listed
            // type wins in a fixed priority order.
            if (goodsSelectTypes == null || goodsSelectTypes.length < 1) {
                discountTextView =(TextView)findViewById(R.id.tv_all);
                goodsSelectType = GoodsSelectType.all;
            } else {
                // Truck sale checks in-stock before all. Otherwise all comes before in-stock. Both
                // then try promotion, checked and recommend. If none of the five is listed, the
                // tab and type keep their previous values.
                if(isTruckSale()) {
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
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        discountTextView = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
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
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        discountTextView = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
                    }
                }
            }
            // Every path without trade history sorts by code ascending, then by creation date
            // ascending.
            goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                    LoadGoodsListAsyncTask.createDateAscOrders);
        }
        setSelectedTab(discountTextView);
    }

    private void initView() {
        screenManager = new ScreenManager(this);
        keyboardManager = new NumberKeyboardManager(this);
        // 侧滑处理
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        // 禁止侧滑
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();// 显示返回键
        initTitleViews();
        initActionViews();
        // Adapters must exist before initListView, which attaches mBillingAdapter. initListView
        // must run before initEditText and LoadErrorViewManager, which both take listView.
        initAdapters();
        initListView();
        initEditText();
        initClick();
        updateTitle();
        updateViewVisibility();
        refreshStatusBar();

        loadErrorViewManager = new LoadErrorViewManager(this, listView);

        initFragments();
        allTypeView = (TextView) findViewById(R.id.tv_all);
        orderButton = (OrderButton) findViewById(R.id.ob_select_order_type);

        // When the "is_use_new_billing_way1" flag in the "user" preferences is set, the order-type
        // button is hidden. It defaults to false.
        if(!SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)){
            if(order != null && order.getType() != null){
                orderButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(order.getType()));
                // Return and owe-goods orders get the red button, and every other type gets the
                // green one.
                if (order.getType().equals(Order.Type.returnOrder) || order.getType().equals(Order.Type.oweGoodsOrder) ) {
                    orderButton.setBackgroundResource(R.drawable.order_button_shap_red);
                } else {
                    orderButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }
            } else {
                // With no order or no order type, the button shows the plain order text.
                orderButton.setText(R.string.order);
            }
        } else {
            orderButton.setVisibility(View.GONE);
        }
    }
}
