package ue.ykx.order;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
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
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * Order entry screen. It keeps one Billing per goods, each with Big, Center and Small slots for
 * sale lines and for gift lines.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {

    private NewLocationUtils locationUtils;
    private MapLocation mapLocation;
    private String mKeyword;
    /**
     * Decides whether a search filters loaded rows or reloads from the first page.
     */
    private boolean goodsLoaded;
    /**
     * Type given to new billings in mix billing. It starts at 1.
     */
    private int commonType = 1;
    private int currentPage;
    private Customer customer;
    private OrderVo order;
    private int orderType;
    private OrderVo addOrder;
    private OrderVo returnOrder;

    /**
     * True when add and return lines share one cart. Always true during a mix update.
     */
    private boolean isMixBilling = false;

    private boolean mixUpdate = false;
    private boolean isFirstPage = true;

    private List<Billing> billings;
    /**
     * Switches search between the cart and the goods list.
     */
    private boolean cartStarted = false;
    private ShoppingCartAdapter cartAdapter;

    private EditStatusManager editStatusManager;
    private PullToRefreshSwipeMenuListView swipeListView;
    private List<Record> records;
    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * Returns the billing already held for the goods, or a new empty one. A new one is not put
     * into billings here. It gets commonType only in mix billing.
     */
    private Billing getBilling(String goodsId) {
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();

            if (isMixBilling) {
                billing.setCommonType(commonType);
            }
        }
        return billing;
    }

    /**
     * For a new billing, the Big sale slot is seeded from a GoodsVo directly or derived from an
     * OrderStockDtlVo. Any other obj leaves it empty. An existing billing is returned unchanged,
     * and obj is ignored.
     */
    private Billing getBillingToBig(String goodsId, Object obj) {
        Billing billing = findBilling(goodsId);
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
     * Same as getBillingToBig, but it seeds the Center sale slot.
     */
    private Billing getBillingToCenter(String goodsId, Object obj) {
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (obj instanceof GoodsVo) {
                billing.setOrderDtlCenter((GoodsVo) obj);
            } else if (obj instanceof OrderStockDtlVo) {
                billing.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) obj));
            }
        }
        return billing;
    }

    /**
     * Same as getBillingToBig, but it seeds the Small sale slot.
     */
    private Billing getBillingToSmall(String goodsId, Object obj) {
        Billing billing = findBilling(goodsId);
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
     * Places each order detail line into the billing for its goods, keyed by sale or gift and by
     * Big, Center or Small unit. Every billing touched here ends up in billings.
     */
    private void fillBillings(List<OrderDtlVo> orderDtlVoList, int commonType) {
        for (OrderDtlVo item : orderDtlVoList) {
            Billing billing = getOrCreateBilling(item.getGoods(), commonType);
            billing.setPackagePromotionId(item.getPackagePromotion());
            // Only lines with a production date and no package promotion are merged: their
            // quantity is added to the quantity already in the matching slot. All other lines
            // replace the slot outright.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(item.getProductionDate()) && StringUtils.isEmpty(item.getPackagePromotion())) {
                if (BooleanUtils.isTrue(item.getIsGift())) {
                    // Slot choice is the same in every branch. The sale unit equals luUnit under
                    // bulk, entire or three-unit sales goes to Big. The sale unit equals midUnit
                    // under three-unit sales only goes to Center. Anything else goes to Small.
                    if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getLuUnit())
                            && item.getSaleMode() != null
                            && (item.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || item.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || item.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        BigDecimal tempSaleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                            tempSaleQty = billing.getGiftBig().getSaleQty();
                        }
                        // A fresh detail is built from the line, and price, discount, gift type,
                        // return reason and remark are copied onto it. The slot then holds this
                        // new object, not the incoming line.
                        OrderDtlVo orderDtlVo = OrderUtils.getGiftBig(item);
                        orderDtlVo.setSalePrice(item.getSalePrice());
                        orderDtlVo.setDiscountRate(item.getDiscountRate());
                        orderDtlVo.setGiftType(item.getGiftType());
                        orderDtlVo.setReturnReason(item.getReturnReason());
                        orderDtlVo.setRemark(item.getRemark());
                        // Merge example: the slot already holds 3 and the incoming line has 2, so
                        // the new detail gets 5. A slot that is empty or holds zero takes the
                        // line's quantity as is.
                        if (NumberUtils.isNotZero(tempSaleQty)) {
                            orderDtlVo.setSaleQty(NumberUtils.add(item.getSaleQty(), tempSaleQty));
                            billing.setGiftBig(orderDtlVo);
                        } else {
                            orderDtlVo.setSaleQty(item.getSaleQty());
                            billing.setGiftBig(orderDtlVo);
                        }
                    } else if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getMidUnit()) && item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        BigDecimal tempSaleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                            tempSaleQty = billing.getGiftCenter().getSaleQty();
                        }
                        OrderDtlVo orderDtlVo = OrderUtils.getGiftCenter(item);
                        orderDtlVo.setSalePrice(item.getSalePrice());
                        orderDtlVo.setDiscountRate(item.getDiscountRate());
                        orderDtlVo.setGiftType(item.getGiftType());
                        orderDtlVo.setReturnReason(item.getReturnReason());
                        orderDtlVo.setRemark(item.getRemark());

                        if (NumberUtils.isNotZero(tempSaleQty)) {
                            orderDtlVo.setSaleQty(NumberUtils.add(item.getSaleQty(), tempSaleQty));
                            billing.setGiftCenter(orderDtlVo);
                        } else {
                            orderDtlVo.setSaleQty(item.getSaleQty());
                            billing.setGiftCenter(orderDtlVo);
                        }
                    } else {
                        BigDecimal tempSaleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                            tempSaleQty = billing.getGiftSmall().getSaleQty();
                        }
                        OrderDtlVo orderDtlVo = OrderUtils.getGiftSmall(item);
                        orderDtlVo.setSalePrice(item.getSalePrice());
                        orderDtlVo.setDiscountRate(item.getDiscountRate());
                        orderDtlVo.setGiftType(item.getGiftType());
                        orderDtlVo.setReturnReason(item.getReturnReason());
                        orderDtlVo.setRemark(item.getRemark());
                        if (NumberUtils.isNotZero(tempSaleQty)) {
                            orderDtlVo.setSaleQty(NumberUtils.add(item.getSaleQty(), tempSaleQty));
                            billing.setGiftSmall(orderDtlVo);
                        } else {
                            orderDtlVo.setSaleQty(item.getSaleQty());
                            billing.setGiftSmall(orderDtlVo);
                        }
                    }
                } else {
                    if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getLuUnit())
                            && item.getSaleMode() != null
                            && (item.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || item.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || item.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        BigDecimal tempSaleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                            tempSaleQty = billing.getOrderDtlBig().getSaleQty();
                        }
                        // Unlike the gift branches, giftType is not copied for sale lines.
                        OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlBig(item);
                        orderDtlVo.setSalePrice(item.getSalePrice());
                        orderDtlVo.setDiscountRate(item.getDiscountRate());
                        orderDtlVo.setRemark(item.getRemark());
                        orderDtlVo.setReturnReason(item.getReturnReason());

                        if (NumberUtils.isNotZero(tempSaleQty)) {
                            orderDtlVo.setSaleQty(NumberUtils.add(item.getSaleQty(), tempSaleQty));
                            billing.setOrderDtlBig(orderDtlVo);
                        } else {
                            orderDtlVo.setSaleQty(item.getSaleQty());
                            billing.setOrderDtlBig(orderDtlVo);
                        }
                    } else if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getMidUnit()) && item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        BigDecimal tempSaleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                            tempSaleQty = billing.getOrderDtlCenter().getSaleQty();
                        }
                        OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlCenter(item);
                        orderDtlVo.setSalePrice(item.getSalePrice());
                        orderDtlVo.setDiscountRate(item.getDiscountRate());
                        orderDtlVo.setRemark(item.getRemark());
                        orderDtlVo.setReturnReason(item.getReturnReason());

                        if (NumberUtils.isNotZero(tempSaleQty)) {
                            orderDtlVo.setSaleQty(NumberUtils.add(item.getSaleQty(), tempSaleQty));
                            billing.setOrderDtlCenter(orderDtlVo);
                        } else {
                            orderDtlVo.setSaleQty(item.getSaleQty());
                            billing.setOrderDtlCenter(orderDtlVo);
                        }
                    } else {
                        BigDecimal tempSaleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                            tempSaleQty = billing.getOrderDtlSmall().getSaleQty();
                        }
                        OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlSmall(item);
                        orderDtlVo.setSalePrice(item.getSalePrice());
                        orderDtlVo.setDiscountRate(item.getDiscountRate());
                        orderDtlVo.setRemark(item.getRemark());
                        orderDtlVo.setReturnReason(item.getReturnReason());

                        if (NumberUtils.isNotZero(tempSaleQty)) {
                            orderDtlVo.setSaleQty(NumberUtils.add(item.getSaleQty(), tempSaleQty));
                            billing.setOrderDtlSmall(orderDtlVo);
                        } else {
                            orderDtlVo.setSaleQty(item.getSaleQty());
                            billing.setOrderDtlSmall(orderDtlVo);
                        }
                    }
                }
            } else {
                if (BooleanUtils.isTrue(item.getIsGift())) {
                    if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getLuUnit())
                            && item.getSaleMode() != null
                            && (item.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || item.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || item.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        // Here the incoming line object itself is stored, so a second line for the
                        // same goods and slot replaces the first instead of adding to it.
                        billing.setGiftBig(item);
                    } else if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getMidUnit()) && item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        billing.setGiftCenter(item);
                    } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(item.getPackagePromotion())) {
                        billing.setGiftBig(item);
                    } else {
                        billing.setGiftSmall(item);
                    }
                } else {
                    if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getLuUnit())
                            && item.getSaleMode() != null
                            && (item.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || item.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || item.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        billing.setOrderDtlBig(item);
                    } else if (org.apache.commons.lang3.StringUtils.equals(item.getSaleUnit(), item.getMidUnit()) && item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        billing.setOrderDtlCenter(item);
                    } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(item.getPackagePromotion())) {
                        billing.setOrderDtlBig(item);
                    } else {
                        billing.setOrderDtlSmall(item);
                    }
                }

            }

            // commonType is set only when the billing is first added. A billing already in the
            // list keeps the type it was added with.
            if (!billings.contains(billing)) {
                billing.setCommonType(commonType);
                billings.add(billing);
            }
        }
        // Runs once, after every line of this list has been placed in its billing.
        distributeOrderDetails(orderDtlVoList);
    }

    private void initEvent() {
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {

            @Override
            public void failed() {
                ToastUtils.showLong(R.string.location_fail);
                // The toast always shows. The blocking dialog appears only when isFirstPage is
                // false, and confirming it closes the screen.
                if (BooleanUtils.isFalse(isFirstPage)) {
                    DialogUtils.showDialog_l(BillingActivityEvolution.this, R.string.location,
                            getString(R.string.locate_failure),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                // The qualified name is needed because the parameter shadows the field of the same
                // name.
                BillingActivityEvolution.this.mapLocation = mapLocation;
            }
        });
    }

    private void initData() {
        YkxApplication app = (YkxApplication) getApplication();
        Intent intent = getIntent();
        // type is -1 when the intent carries none.
        orderType = intent.getIntExtra("type", -1);
        mixUpdate = intent.getBooleanExtra("is_mix_updata", false);
        isMixBilling = intent.getBooleanExtra("isMixBilling", false);

        // This must follow the intent reads, because a mix update always forces mix billing on.
        if (mixUpdate) {
            isMixBilling = true;
        }

        customer = (Customer) intent.getSerializableExtra("customer");
        order = (OrderVo) intent.getSerializableExtra("order");
        addOrder = (OrderVo) intent.getSerializableExtra("add_order");
        returnOrder = (OrderVo) intent.getSerializableExtra("return_order");

        List<OrderDtlVo> orderDtlVoList = null;
        List<OrderDtlVo> addOrderDtlVoList = null;
        List<OrderDtlVo> returnOrderDtlVoList = null;

        // A plain order reads one detail list. A mix update reads the add and return lists
        // instead.
        if (!mixUpdate) {
            orderDtlVoList = app.getOrderDetailsList();
        } else {
            addOrderDtlVoList = app.getAddOrderDtlVoList();
            returnOrderDtlVoList = app.getReturnOrderDetailsList();
        }

        // Non-empty lists are cleared from the application so they are consumed by one screen
        // only. Empty lists are left in place.
        if (orderDtlVoList != null && orderDtlVoList.size() > 0) {
            app.setOrderDetailsList(null);
        }
        if (addOrderDtlVoList != null && addOrderDtlVoList.size() > 0) {
            app.setAddOrderDtlVoList(null);
        }
        if (returnOrderDtlVoList != null && returnOrderDtlVoList.size() > 0) {
            app.setReturnOrderDetailsList(null);
        }

        initOrders();

        billings = new ArrayList<>();
        if (isMixBilling) {
            if (addOrderDtlVoList != null) {
                // Add lines are filled first with type 1, then return lines with type 41.
                fillBillings(addOrderDtlVoList, 1);
            }
            if (returnOrderDtlVoList != null) {
                fillBillings(returnOrderDtlVoList, 41);
            }
        } else {
            if (orderDtlVoList != null) {
                fillBillings(orderDtlVoList, orderType);
            }
        }

        records = new ArrayList<>();

    }

    private void initClick() {
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.tv_usually_orders, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_recommend, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.tv_yet_record, this);
        setViewClickListener(R.id.tv_in_stock, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_select_order_type, this);
        setViewClickListener(R.id.btn_classify, this);
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.tv_temporary, this);
        setViewClickListener(R.id.iv_menu, this);
        setViewClickListener(R.id.layout_cart, this);
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.txt_discount, this);
        setViewClickListener(R.id.iv_search_result, this);
    }

    private void initListView() {
        swipeListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        swipeListView.setAdapter(mBillingAdapter);
        // BOTH allows pulling from the top and the bottom.
        swipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        swipeListView.setMenuCreator(mSwipeMenuCreator);
        swipeListView.setOnRefreshListener(onRefreshListener);
        swipeListView.setShowBackTop(true);
        swipeListView.setOnItemClickListener(onItemClickListener);
        swipeListView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        swipeListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads currentPage whenever the list end comes into view. Which page that is
                // depends on how currentPage is advanced elsewhere.
                loadingData(currentPage);
            }
        });
    }

    private void initEditText() {
        final EditText editText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        editText.addTextChangedListener(new SearchKeyWordListener(BillingActivityEvolution.this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                // While the cart is open, the keyword filters billings by goods name. The match is
                // a case-sensitive substring match, and an empty keyword shows the whole cart.
                if (cartStarted) {
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(mKeyword)) {
                        List<Billing> billingList = new ArrayList<>();
                        if (billings != null && billings.size() > 0) {
                            for (Billing shoppingCart : billings) {
                                if (shoppingCart.getGoodsName().contains(mKeyword)) {
                                    billingList.add(shoppingCart);
                                }
                                cartAdapter.notifyDataSetChanged(billingList);
                            }
                        }
                    } else {
                        cartAdapter.notifyDataSetChanged(billings);
                    }
                } else {
                    // Outside the cart, rows are filtered in memory once goods have loaded. Before
                    // that, a search reloads from page 0.
                    if (goodsLoaded) {
                        filterRecords();
                    } else {
                        loadingData(0);
                    }
                }
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // swipeListView is passed in, so initListView has to run before this.
        editStatusManager = new EditStatusManager(this, editText, swipeListView, true);
    }
}
