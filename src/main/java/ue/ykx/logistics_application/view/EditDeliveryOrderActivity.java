/*
 * Lets the user edit the shipped quantities of an existing order, goods by goods. onCreate reads
 * display preferences and starts an async settings load. It then groups the order detail lines,
 * taken from the application object, into one Billing per goods id, with big, center and small
 * slots for ordered lines and for gifts. It loads the matching goods records and shows them in a
 * list. Tapping a row's quantity area may check the sale price against its limits, then opens a
 * one-, two- or three-unit keyboard, or forwards to a detail screen once the billing has available
 * lines. The shared billings list drives row text, the item count and the totals, and the finish
 * button sends every billing back as a ship update.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.HistoricalPriceActivity;
import ue.ykx.order.PlaceShipOrderThreeUnitActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * The Activity is its own click listener, but only the scan icon and the finish text are routed to
 * it, in initClick.
 */
public class EditDeliveryOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initView and used by the three keyboard methods to show pop-up keyboards tied to
     * one goods id, the order id and the order's delivery warehouse.
     */
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Adapter over GoodsVo rows. Each row looks up its Billing by goods id while binding, so any
     * change to billings shows only after notifyDataSetChanged is called.
     */
    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * Wraps goodsListView. When the goods load fails it shows the error text and a retry action
     * that reloads the same goods ids.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Links the search box to the list. Row actions call cancelEdit first, so the search box
     * leaves edit mode before a keyboard or dialog opens.
     */
    private EditStatusManager editStatusManager;

    /**
     * Search box. Its text filters goodsList in memory, and a scan result is written into it in
     * onActivityResult, which runs the same filter.
     */
    private EditText searchEditText;

    /**
     * 视图元素
     */
    private PullToRefreshSwipeMenuListView goodsListView;
    /**
     * Number of billings that hold an ordered or gift line, written by refreshStatusBar.
     */
    private TextView goodsCountText;
    /**
     * Order total money, formatted with grouping, written by refreshStatusBar after
     * calculateTotal.
     */
    private TextView totalMoneyText;

    /**
     * 源数据
     */
    private OrderVo order;
    /**
     * Raw detail lines handed over through the application object. When it is null, no goods are
     * loaded and the list stays empty.
     */
    private List<OrderDtlVo> orderDetails;
    /**
     * One Billing per goods id, kept unique by the contains and goods-id lookups. It is the single
     * source for row text, totals and the saved parameter list.
     */
    private List<Billing> billings;
    /**
     * Goods rows in the order their ids first appear in orderDetails, with duplicates dropped. The
     * search filter always works from this full list.
     */
    private List<GoodsVo> goodsList;
    /**
     * Settings map from the async load. It may still be null while the screen is first drawn,
     * because the load runs in parallel with initView.
     */
    private Map<Setting.Code, Setting> settings;

    /**
     * 数据元素
     */
    private BigDecimal discountRate = new BigDecimal(100);
    /**
     * Read from the intent extra "type", defaulting to -1. The value 41 skips price-limit checks;
     * the value 2 copies goods quantities into slots and passes the return flag on to the detail
     * screen.
     */
    private int sourceType;
    /**
     * Copied from the order's return flag in initData. When true, showKeyboardByMode skips every
     * price-limit check, just as sourceType 41 does.
     */
    private boolean isBillingReturn = false;
    private boolean showGoodsSpec;
    private boolean showFirstGoodsCode;
    private boolean showGoodsImage;
    /**
     * Preference value that selects the row price rule in convert. Only the value 22 takes the
     * first branch; any other value, including the default 0, takes the second.
     */
    private int priceType = 0;
    /**
     * Preference. When true, the double and three keyboards carry extra small units up into larger
     * units before storing quantities.
     */
    private boolean billingQuantityChange = false;
    public FieldFilterParameter[] mParams;
    /**
     * Last search text passed to searchKeyWord. It is empty or null when the search box is
     * cleared.
     */
    private String mKeyword;
    private boolean pendingFlag = false;

    //设置页面的设置
    private boolean priceChangeByLuQty;
    /**
     * Filled by applySettings and only forwarded to the detail screens as extras.
     */
    private boolean useDiscountRate;
    /**
     * Filled by applySettings and only forwarded to the detail screens. Unlike the unnormal-price
     * pair, no check in this class reads it.
     */
    private boolean manualApproveModifiedPrice = false;
    /**
     * When true, together with approveUnnormalPriceControl, it turns on the sale-price limit
     * checks in showKeyboardByMode before a keyboard opens.
     */
    private boolean manualApproveUnnormalPrice = false;
    /**
     * Raw setting string, forwarded to the detail screens unchanged.
     */
    private String approveModifiedPriceControl;
    /**
     * "1" blocks a price outside its limits with a confirm-only dialog; "0" asks whether to
     * continue. Any other value, or null, skips the check.
     */
    private String approveUnnormalPriceControl;

    /**
     * The order of calls matters. Preferences are read first because the adapter reads them while
     * binding. initData must run before initView, since initView uses order for the title and
     * orderDetails to decide whether to load goods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_delivery_order);
        // These preferences are read only once, so a change made elsewhere shows only when the
        // screen is recreated. The defaults are: spec hidden, barcode first, image shown, price
        // type 0, no carrying of units.
        showGoodsSpec = SharedPreferencesUtils.getBoolean(EditDeliveryOrderActivity.this, "user", "is_show_the_goods_format", false);
        showFirstGoodsCode = SharedPreferencesUtils.getBoolean(EditDeliveryOrderActivity.this, "user", "is_first_show_goods_code", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(EditDeliveryOrderActivity.this, "user", "is_show_the_goods_image", true);
        priceType = SharedPreferencesUtils.getInt(EditDeliveryOrderActivity.this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        billingQuantityChange = SharedPreferencesUtils.getBoolean(EditDeliveryOrderActivity.this, "user", "billing_goods_quantity_change", false);
        // Asynchronous. Its callback may run after initView, so the settings-driven checks in
        // showKeyboardByMode stay off until it returns.
        loadSettings();
        initData();
        initView();

    }

    /**
     * Builds billings from the order detail lines. The intent must carry a non-null "order",
     * because its return flag is read at once. Lines with the same goods id share one Billing,
     * because getBilling returns the existing instance once it is in billings.
     */
    private void initData() {
        YkxApplication app = (YkxApplication) this.getApplication();
        Intent intent = this.getIntent();
        sourceType = intent.getIntExtra("type", -1);
        order = (OrderVo) intent.getSerializableExtra("order");
        // Takes the list and then clears the application copy, so the hand-over is used only once
        // and a later screen cannot pick up stale lines.
        orderDetails = app.getOrderDetailsList();
        app.setOrderDetailsList(null);
        isBillingReturn = order.getIsReturn();
        billings = new ArrayList<Billing>();
        if (orderDetails != null) {
            for (OrderDtlVo od : orderDetails) {
                // Returns the Billing already in billings for this goods id, or a new one that is
                // added at the end of the loop.
                Billing billing = getBilling(od.getGoods());
                //设置订单明细的提货团促的id
                billing.setPackagePromotionId(od.getPackagePromotion());

                // Lines with a production date and no package promotion are merged: a later line's
                // quantities are added to the slot already filled for the same goods.
                // distributeOrderDetails later replaces these merged slots with full lists.
                if (StringUtils.isNotEmpty(od.getProductionDate()) && StringUtils.isEmpty(od.getPackagePromotion())) {
                    //可售期订单商品进行拆分
                    if (BooleanUtils.isTrue(od.getIsGift())) {
                        // 商品的三种售卖方式
                        if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit()) && od.getSaleMode() != null && (od.getSaleMode().equals(Goods.SaleMode.bulkSales) || od.getSaleMode().equals(Goods.SaleMode.entireSales) || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            // The earlier slot's quantities count only when its sale quantity is
                            // non-zero. Otherwise the new line's values are stored as they are.
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null) {
                                if (NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                    saleQty = billing.getGiftBig().getSaleQty();
                                    shipQty = billing.getGiftBig().getShipQty();
                                }
                            }
                            // A new detail is built from this line, and the price, discount,
                            // reason, gift type and remark come from this line. When lines merge,
                            // the values of the last line win, while the quantities add up.
                            OrderDtlVo orderDtlBig = OrderUtils.getGiftBig(od);
                            orderDtlBig.setSalePrice(od.getSalePrice());
                            orderDtlBig.setDiscountRate(od.getDiscountRate());
                            orderDtlBig.setReturnReason(od.getReturnReason());
                            orderDtlBig.setGiftType(od.getGiftType());
                            orderDtlBig.setRemark(od.getRemark());
                            // Example: the slot already holds sale 2, ship 1, and this line has
                            // sale 3, ship 3; the merged detail holds sale 5, ship 4, with this
                            // line's ship unit.
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlBig.setSaleQty(NumberUtils.add(od.getSaleQty(), saleQty));
                                orderDtlBig.setShipQty(NumberUtils.add(od.getShipQty(), shipQty));
                                orderDtlBig.setShipUnit(od.getShipUnit());
                                billing.setGiftBig(orderDtlBig);
                            } else {
                                orderDtlBig.setSaleQty(od.getSaleQty());
                                orderDtlBig.setShipQty(od.getShipQty());
                                orderDtlBig.setShipUnit(od.getShipUnit());
                                billing.setGiftBig(orderDtlBig);
                            }
                        } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit()) && od.getSaleMode() != null && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null) {
                                if (NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                    saleQty = billing.getGiftCenter().getSaleQty();
                                    shipQty = billing.getGiftCenter().getShipQty();
                                }
                            }
                            OrderDtlVo orderDtlCenter = OrderUtils.getGiftCenter(od);
                            orderDtlCenter.setSalePrice(od.getSalePrice());
                            orderDtlCenter.setDiscountRate(od.getDiscountRate());
                            orderDtlCenter.setGiftType(od.getGiftType());
                            orderDtlCenter.setReturnReason(od.getReturnReason());
                            orderDtlCenter.setRemark(od.getRemark());
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlCenter.setSaleQty(NumberUtils.add(od.getSaleQty(), saleQty));
                                orderDtlCenter.setShipQty(NumberUtils.add(od.getShipQty(), shipQty));
                                orderDtlCenter.setShipUnit(od.getShipUnit());
                                billing.setGiftCenter(orderDtlCenter);
                            } else {
                                orderDtlCenter.setSaleQty(od.getSaleQty());
                                orderDtlCenter.setShipQty(od.getShipQty());
                                orderDtlCenter.setShipUnit(od.getShipUnit());
                                billing.setGiftCenter(orderDtlCenter);
                            }
                        } else {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null) {
                                if (NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                    saleQty = billing.getGiftSmall().getSaleQty();
                                    shipQty = billing.getGiftSmall().getShipQty();
                                }
                            }
                            OrderDtlVo orderDtlSmall = OrderUtils.getGiftSmall(od);
                            orderDtlSmall.setSalePrice(od.getSalePrice());
                            orderDtlSmall.setDiscountRate(od.getDiscountRate());
                            orderDtlSmall.setGiftType(od.getGiftType());
                            orderDtlSmall.setReturnReason(od.getReturnReason());
                            orderDtlSmall.setRemark(od.getRemark());
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlSmall.setSaleQty(NumberUtils.add(od.getSaleQty(), saleQty));
                                orderDtlSmall.setShipQty(NumberUtils.add(od.getShipQty(), shipQty));
                                orderDtlSmall.setShipUnit(od.getShipUnit());
                                billing.setGiftSmall(orderDtlSmall);
                            } else {
                                orderDtlSmall.setSaleQty(od.getSaleQty());
                                orderDtlSmall.setShipQty(od.getShipQty());
                                orderDtlSmall.setShipUnit(od.getShipUnit());
                                billing.setGiftSmall(orderDtlSmall);
                            }
                        }
                    } else {
                        // 商品的三种售卖方式
                        if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit()) && od.getSaleMode() != null && (od.getSaleMode().equals(Goods.SaleMode.bulkSales) || od.getSaleMode().equals(Goods.SaleMode.entireSales) || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null) {
                                if (NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                    saleQty = billing.getOrderDtlBig().getSaleQty();
                                    shipQty = billing.getOrderDtlBig().getShipQty();
                                }
                            }
                            // Example: the big slot holds sale 4, ship 4, and a second dated line
                            // has sale 2, ship 1; the slot becomes sale 6, ship 5, at the second
                            // line's sale price.
                            OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(od);
                            orderDtlBig.setSalePrice(od.getSalePrice());
                            orderDtlBig.setDiscountRate(od.getDiscountRate());
                            orderDtlBig.setRemark(od.getRemark());
                            orderDtlBig.setReturnReason(od.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlBig.setSaleQty(NumberUtils.add(od.getSaleQty(), saleQty));
                                orderDtlBig.setShipQty(NumberUtils.add(od.getShipQty(), shipQty));
                                orderDtlBig.setShipUnit(od.getShipUnit());
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                orderDtlBig.setSaleQty(od.getSaleQty());
                                orderDtlBig.setShipQty(od.getShipQty());
                                orderDtlBig.setShipUnit(od.getShipUnit());
                                billing.setOrderDtlBig(orderDtlBig);
                            }
                        } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit()) && od.getSaleMode() != null && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlCenter() != null) {
                                if (NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                    saleQty = billing.getOrderDtlCenter().getSaleQty();
                                    shipQty = billing.getOrderDtlCenter().getShipQty();
                                }
                            }
                            OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(od);
                            orderDtlCenter.setSalePrice(od.getSalePrice());
                            orderDtlCenter.setDiscountRate(od.getDiscountRate());
                            orderDtlCenter.setRemark(od.getRemark());
                            orderDtlCenter.setReturnReason(od.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlCenter.setSaleQty(NumberUtils.add(od.getSaleQty(), saleQty));
                                orderDtlCenter.setShipQty(NumberUtils.add(od.getShipQty(), shipQty));
                                orderDtlCenter.setShipUnit(od.getShipUnit());
                                billing.setOrderDtlCenter(orderDtlCenter);
                            } else {
                                orderDtlCenter.setSaleQty(od.getSaleQty());
                                orderDtlCenter.setShipQty(od.getShipQty());
                                orderDtlCenter.setShipUnit(od.getShipUnit());
                                billing.setOrderDtlCenter(orderDtlCenter);
                            }
                        } else {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlSmall() != null) {
                                if (NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                    saleQty = billing.getOrderDtlSmall().getSaleQty();
                                    shipQty = billing.getOrderDtlSmall().getShipQty();
                                }
                            }
                            OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(od);
                            orderDtlSmall.setSalePrice(od.getSalePrice());
                            orderDtlSmall.setDiscountRate(od.getDiscountRate());
                            orderDtlSmall.setRemark(od.getRemark());
                            orderDtlSmall.setReturnReason(od.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlSmall.setSaleQty(NumberUtils.add(od.getSaleQty(), saleQty));
                                orderDtlSmall.setShipQty(NumberUtils.add(od.getShipQty(), shipQty));
                                orderDtlSmall.setShipUnit(od.getShipUnit());
                                billing.setOrderDtlSmall(orderDtlSmall);
                            } else {
                                orderDtlSmall.setSaleQty(od.getSaleQty());
                                orderDtlSmall.setShipQty(od.getShipQty());
                                orderDtlSmall.setShipUnit(od.getShipUnit());
                                billing.setOrderDtlSmall(orderDtlSmall);
                            }
                        }
                    }

                } else {
                    // Lines without a production date, or with a package promotion, are stored as
                    // they are. A later line for the same slot replaces an earlier one instead of
                    // adding to it.
                    if (BooleanUtils.isTrue(od.getIsGift())) {
                        // 商品的三种售卖方式
                        if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit()) && od.getSaleMode() != null && (od.getSaleMode().equals(Goods.SaleMode.bulkSales) || od.getSaleMode().equals(Goods.SaleMode.entireSales) || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setGiftBig(od);
                        } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit()) && od.getSaleMode() != null && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(od);
                        } else {
                            // Package-promotion gift lines that match neither unit rule go into
                            // the big slot, not the small one, so a promotion is always read from
                            // the big slot.
                            if (StringUtils.isNotEmpty(od.getPackagePromotion())) {
                                billing.setGiftBig(od);
                            } else {
                                billing.setGiftSmall(od);
                            }
                        }
                    } else {
                        // Each slot's money starts from the line's own money, so the first totals
                        // match the stored order before anything is edited.
                        BigDecimal money = od.getMoney();
                        if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit()) && od.getSaleMode() != null && (od.getSaleMode().equals(Goods.SaleMode.bulkSales) || od.getSaleMode().equals(Goods.SaleMode.entireSales) || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setOrderDtlBig(od);
                            billing.setBigMoney(money);
                        } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit()) && od.getSaleMode() != null && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setOrderDtlCenter(od);
                            billing.setCenterMoney(money);
                        } else {
                            // As for gifts, package-promotion lines that match no unit rule take
                            // the big slot. startCombinedPromotionShip and the combined-promotion
                            // result both read and write that slot.
                            if (StringUtils.isNotEmpty(od.getPackagePromotion())) {
                                billing.setOrderDtlBig(od);
                                billing.setBigMoney(money);
                            } else {
                                billing.setOrderDtlSmall(od);
                                billing.setSmallMoney(money);
                            }
                        }
                    }
                }

                // The check keeps each Billing in the list once, even when several lines of the
                // same goods have updated it.
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }
            //拆分订单明细中同一个商品的不同可售期的订单明细
            distributeOrderDetails(orderDetails);
        }
    }

    /**
     * The order of set-up matters. The adapter is created before the list view, which attaches it.
     * The list view is created before the search box, whose EditStatusManager takes it, and before
     * loadErrorViewManager, which wraps it.
     */
    private void initView() {
        numberKeyboardManager = new NumberKeyboardManager(this);
        // The finish text is the save action; onClick sends it to saveOrder.
        findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
        showBackKey();
        goneOrder();
        goneScreen();
        initStatusViews();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        setActivityTitle();
        loadErrorViewManager = new LoadErrorViewManager(this, goodsListView);
        if (orderDetails != null) {
            // The loading indicator started here is dismissed by the goods-load callback. On error
            // the retry view takes over.
            showLoading();
            // The id list may repeat a goods id. loadGoods keeps only the first matching goods for
            // each id.
            loadGoods(extractGoodsIds(orderDetails));
        }
        ((OrderButton) findViewById(R.id.btn_classify)).setVisibility(View.GONE);
    }

    /**
     * Only these two views are routed to onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.iv_scan, this);
    }

    /**
     * Filters goodsList in memory on every keyword change. A goods matches when its name, spec,
     * code, barcode, large barcode or middle barcode contains the keyword, using case-sensitive
     * String.contains. Each goods is added at most once, and an empty keyword shows the full list
     * again.
     */
    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String str) {
                mKeyword = str;
                if (StringUtils.isNotEmpty(mKeyword)) {
                    // With no goods loaded yet, a non-empty keyword leaves the adapter as it is.
                    if (CollectionUtils.isNotEmpty(goodsList)) {
                        List<GoodsVo> goodsNameList = new ArrayList<>();
                        for (GoodsVo goods : goodsList) {
                            if (StringUtils.isNotEmpty(goods.getName()) && goods.getName().contains(mKeyword)) {
                                goodsNameList.add(goods);
                            } else if (StringUtils.isNotEmpty(goods.getSpec()) && goods.getSpec().contains(mKeyword)) {
                                goodsNameList.add(goods);
                            } else if (StringUtils.isNotEmpty(goods.getCode()) && goods.getCode().contains(mKeyword)) {
                                goodsNameList.add(goods);
                            } else if (StringUtils.isNotEmpty(goods.getBarcode()) && goods.getBarcode().contains(mKeyword)) {
                                goodsNameList.add(goods);
                            } else if (StringUtils.isNotEmpty(goods.getLuBarcode()) && goods.getLuBarcode().contains(mKeyword)) {
                                goodsNameList.add(goods);
                            } else if (StringUtils.isNotEmpty(goods.getMidBarcode()) && goods.getMidBarcode().contains(mKeyword)) {
                                goodsNameList.add(goods);
                            }
                        }

                        mBillingAdapter.notifyDataSetChanged(goodsNameList);
                    }

                } else {
                    mBillingAdapter.notifyDataSetChanged(goodsList);
                }
            }
        });
        // Created last, because EditStatusManager needs both the search box and goodsListView to
        // already exist.
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, searchEditText, goodsListView, true);
    }

    /**
     * Attaches the adapter and sets up the list. A tap opens the detail screen or the
     * combined-promotion screen; a long press opens a goods info dialog.
     */
    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_goods_list);
        goodsListView.setAdapter(mBillingAdapter);
        goodsListView.setShowBackTop(true);
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setShowBackTop(true);
        goodsListView.setOnItemClickListener(itemClickListener);
        // The long-click listener goes on the inner refreshable view, because the pull-to-refresh
        // wrapper is not itself the AdapterView.
        goodsListView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
    }

    private void initStatusViews() {
        goodsCountText = (TextView) findViewById(R.id.txt_set_entry_num);
        totalMoneyText = (TextView) findViewById(R.id.txt_total_money);
    }

    /**
     * The title is the shipped label plus the order's customer name, so order must already be set
     * by initData.
     */
    private void setActivityTitle() {
        setTitle(R.string.shipped, order.getCustomerName());
    }

    /**
     * Loads the settings asynchronously. On success it stores and applies them. Other statuses go
     * to AsyncTaskUtils.handleMessage, and a null result shows the user-loading failure message.
     * The loading indicator is dismissed in every case.
     */
    private void loadSettings() {
        LoadSettingListAsyncTask lsat = new LoadSettingListAsyncTask(this);
        lsat.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            settings = result.getSettings();
                            applySettings(settings);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditDeliveryOrderActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        lsat.execute();
    }

    /**
     * Builds the row binder. For each goods, convert resets the image, writes the quantity text,
     * image, name tip, code, spec and price, and wires the quantity and image taps. The helper
     * methods below read the goods' Billing from billings on every bind.
     */
    private void initAdapter() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(EditDeliveryOrderActivity.this, R.layout.item_billing) {
            @Override
            public void convert(int i, ViewHolder holder, final GoodsVo goods) {
                // The placeholder is set first, so a recycled row does not show the previous
                // goods' image while the new one loads.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                bindOrderQty(holder, goods.getId());
                if (showGoodsImage) {
                    holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon, View.GONE);
                }
                holder.setText(R.id.txt_goods_name, goods.getName());
                // An available-period tip wins over the package-promotion tip. Each uses its own
                // color, and the tip view is hidden when neither applies.
                if (goods.getAvailablePeriod() != null) {
                    holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                    holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                }
                // With showFirstGoodsCode the code is shown, falling back to the barcode when the
                // code is empty. Without it the barcode comes first, falling back to the code.
                if (showFirstGoodsCode) {
                    if (StringUtils.isNotEmpty(goods.getCode())) {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    }
                } else {
                    if (StringUtils.isNotEmpty(goods.getBarcode())) {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    }
                }
                if (showGoodsSpec) {
                    holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                } else {
                    holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                }

                // Price and unit for the row. With priceType 22, only entire sales use the large
                // price and unit. With any other priceType, only spare-parts sales use the base
                // price and unit, and every other mode uses the large ones. Goods without a sale
                // mode use the base price, and the large unit only for package promotions.
                BigDecimal price;
                String unit;
                if (goods.getSaleMode() != null) {
                    if (priceType == 22) {
                        price = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                        unit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                    } else {
                        price = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                        unit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                    }
                } else {
                    price = goods.getPrice();
                    if (StringUtils.isEmpty(goods.getPackagePromotion())) {
                        unit = goods.getUnit();
                    } else {
                        unit = goods.getLuUnit();
                    }
                }
                // Both calls get the discounted price. With the default discountRate of 100, the
                // price is unchanged.
                bindPriceView(holder, goods.getId(), applyDiscount(price), unit, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                bindPriceClick(holder, goods.getId(), goods.getName(), goods.getPriceSource(), applyDiscount(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));


                // Tapping the quantity area finds or creates the billing for this goods.
                // Three-unit and entire sales seed the big slot, and other modes seed the small
                // slot. showKeyboardByMode then decides which check and keyboard come next.
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        editStatusManager.cancelEdit();

                        if (goods != null) {
                            Billing billing = null;
                            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                billing = getBillingToBig(goods.getId(), goods);
                                // When sourceType is 2, the slot's qty is set from the goods
                                // record before the keyboard opens.
                                if (sourceType == 2 && billing.getOrderDtlCenter() != null) {
                                    billing.getOrderDtlCenter().setQty(goods.getQty());
                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                billing = getBillingToBig(goods.getId(), goods);
                                if (sourceType == 2 && billing.getOrderDtlBig() != null) {
                                    billing.getOrderDtlBig().setQty(goods.getQty());
                                }
                            } else {
                                billing = getBillingToSmall(goods.getId(), goods);
                                if (sourceType == 2 && billing.getOrderDtlSmall() != null) {
                                    billing.getOrderDtlSmall().setQty(goods.getQty());
                                }
                            }
                            showKeyboardByMode(billing, goods);
                        }

                    }
                });
                // Tapping the image loads every image of the goods and opens the large-image
                // viewer when any have a source URL.
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadGoodsImages(goods.getId());
                    }
                });
            }

            // Builds the quantity label. The sale part lists the big, center and small slots that
            // have a non-zero sale quantity. The gift part lists the big gift only when it is
            // non-zero, and the center and small gifts whenever they are present. Both parts are
            // joined with "/" when the billing has both.
            private void bindOrderQty(ViewHolder holder, String goodsId) {
                String sale = "";
                String gift = "";
                // getBilling never returns null; a goods with no billing gets an empty Billing, so
                // the label stays empty.
                Billing billing = getBilling(goodsId);
                if (billing.haveOrderDtl()) {
                    sale = getString(R.string.sale_num_colon);
                    if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                        sale += OrderUtils.getNumText(billing.getOrderDtlBig());
                    }
                    if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                        sale += OrderUtils.getNumText(billing.getOrderDtlCenter());
                    }
                    if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                        sale += OrderUtils.getNumText(billing.getOrderDtlSmall());
                    }
                }
                if (billing.haveGift()) {
                    gift = getString(R.string.gift_num_colon);
                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                        gift += OrderUtils.getNumText(billing.getGiftBig());
                    }
                    if (billing.getGiftCenter() != null) {
                        gift += OrderUtils.getNumText(billing.getGiftCenter());
                    }
                    if (billing.getGiftSmall() != null) {
                        gift += OrderUtils.getNumText(billing.getGiftSmall());
                    }
                }
                holder.getView(R.id.tv_qty).setVisibility(View.GONE);
                if (billing.haveOrderDtl() && billing.haveGift()) {
                    holder.setText(R.id.txt_qty, sale + "/" + gift);
                } else if (billing.haveGift()) {
                    holder.setText(R.id.txt_qty, gift);
                } else {
                    holder.setText(R.id.txt_qty, sale);
                }
            }

            // Promotion rows ignore price taps. Other rows open the historical price screen with
            // the customer, goods id and name, price source and the discounted price formatted to
            // the unit-price scale.
            private void bindPriceClick(ViewHolder holder, final String goodsId,
                                        final String goodsName,
                                        final OrderDtl.PriceSource priceSource,
                                        final BigDecimal price,
                                        final boolean inPromotion) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!inPromotion) {
                            Bundle extras = new Bundle();
                            extras.putString("customer_id", order.getCustomer());
                            extras.putString("goods_id", goodsId);
                            extras.putString("goods_name", goodsName);
                            extras.putSerializable("price_source", priceSource);
                            extras.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, extras);
                        }
                    }
                });
            }

            // Formats the price to the unit-price scale, adds the yuan string, then "/unit" when
            // the unit is non-empty, and wraps the text in u tags so Html.fromHtml shows it
            // underlined.
            private Spanned buildPriceText(BigDecimal price, String unit) {
                StringBuilder builder = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE))
                        .append(EditDeliveryOrderActivity.this.getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    builder.append("/").append(unit);
                }
                return Html.fromHtml("<u>" + builder.toString() + "</u>");
            }

            // Fills the gift and price areas from the goods' billing. The gift text joins the ship
            // text of every present gift slot. With ordered lines, the price comes from the
            // billing and each present slot shows its ship quantity. Without them, the row shows 0
            // in gray and the goods' own price.
            private void bindPriceView(ViewHolder holder, String goodsId, BigDecimal price, String unit, boolean inPromotion) {
                Billing billing = getBilling(goodsId);
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    holder.setText(R.id.txt_gift, "");
                    if (billing.getGiftBig() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getShipNumText(billing.getGiftBig()));
                    }
                    if (billing.getGiftCenter() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getShipNumText(billing.getGiftCenter()));
                    }
                    if (billing.getGiftSmall() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getShipNumText(billing.getGiftSmall()));
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }

                if (billing.haveOrderDtl()) {
                    // The billing's sale price is asked for with a fixed rate of 100, not with
                    // discountRate.
                    holder.setText(R.id.txt_price, billing.getSalePrice(EditDeliveryOrderActivity.this, new BigDecimal(100), inPromotion));
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getShipNumText(billing.getOrderDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getShipNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // When the big slot is set, a missing center or small slot hides its text
                    // view. A present center or small slot hides the gift layout instead, even if
                    // gifts were just shown.
                    if (billing.getOrderDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_big, OrderUtils.getShipNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_center, OrderUtils.getShipNumText(billing.getOrderDtlCenter()));
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    // The plain 0 in the small view is hidden when the goods has only gifts, so
                    // the gift text is not shown next to a zero.
                    if (billing.haveGift()) {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, EditDeliveryOrderActivity.this.getResources().getColor(R.color.common_gray_text));
                    // Promotion rows show the price as plain gray text with the price label,
                    // because a price tap does nothing for them. Other rows get the underlined
                    // price in the report color, as a hint that it can be tapped.
                    if (inPromotion) {
                        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? priceText + "/" + unit : priceText);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, EditDeliveryOrderActivity.this.getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, EditDeliveryOrderActivity.this.getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, buildPriceText(price, unit));
                        holder.setTextColor(R.id.tv_price, EditDeliveryOrderActivity.this.getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, EditDeliveryOrderActivity.this.getResources().getColor(R.color.report_num02));
                    }
                }
                // The background is set last, from the same billing.
                bindBackground(holder, billing);
            }

            // Ordered lines take precedence over gifts for the row color. A billing with neither
            // gets the normal selector.
            private void bindBackground(ViewHolder holder, Billing billing) {
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (billing.haveGift()) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }
        };
    }

    /**
     * Merges a Billing returned by the detail screen. It removes every billing with the same goods
     * id and inserts the returned one at the index of the last one removed. Example: [A, B, C]
     * with a new B becomes [A, B', C]. With no match, oldIndex stays 0, so a new goods goes to the
     * front. A null or empty result leaves billings as it was.
     */
    private void applyBillingResult(Intent result) {
        showLoading();
        Billing temp = (Billing) result.getSerializableExtra("billing");
        if (temp != null && temp.haveData()) {
            int oldIndex = 0;
            int realIndex = 0;
            // realIndex is advanced by the loop header, so it counts the original positions even
            // after iterator.remove.
            for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); realIndex++) {
                Billing billing = iterator.next();
                if (StringUtils.equals(billing.getGoodsId(), temp.getGoodsId())) {
                    iterator.remove();
                    oldIndex = realIndex;
                }
            }
            billings.add(oldIndex, temp);
        }
        // Redrawn and totalled in every case, including when the result held no data.
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
        dismissLoading();
    }

    /**
     * Opens the image viewer with the collected URLs. The returned result has no case in
     * onActivityResult.
     */
    private void selectLargeImage(ArrayList<String> urls) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("goods_image_url", urls);
        startActivityForResult(SelectGoodsImageActivity.class, extras);
    }

    /**
     * Treats discountRate as a percentage and applies it only when it is above zero. Example: a
     * rate of 80 and a price of 25 give 25 × 80 / 100 = 20. Division by 100 always ends, so
     * BigDecimal.divide without a scale does not throw here.
     */
    private BigDecimal applyDiscount(BigDecimal price) {
        if (discountRate != null && discountRate.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(discountRate).divide(new BigDecimal(100));
        }
        return price;

    }

    /**
     * Asks for the goods records of the given ids for the order's customer and delivery warehouse.
     * The callback rebuilds goodsList in the order of goodsIds, skipping null goods and goods
     * already added. Example: ids [x, y, x] give rows x, y. Errors show a retry view that reloads
     * the same ids.
     */
    private void loadGoods(final List<String> goodsIds) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(EditDeliveryOrderActivity.this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(), GoodsSelectType.all, null, false, null, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(EditDeliveryOrderActivity.this, 0, false) {
            @Override
            public void callback(List<GoodsVo> goodsList, int operationType) {
                // The callback parameter shadows the field, so the field is reached through the
                // outer instance. An empty or null result leaves an empty list.
                EditDeliveryOrderActivity.this.goodsList = new ArrayList<GoodsVo>();
                if (CollectionUtils.isNotEmpty(goodsList)) {

                    for (String goodsId : goodsIds) {
                        for (GoodsVo g : goodsList) {
                            if ((g != null) && (g.getId().equals(goodsId)) && (!EditDeliveryOrderActivity.this.goodsList.contains(g))) {
                                EditDeliveryOrderActivity.this.goodsList.add(g);
                            }
                        }
                    }
                }
                // Totals are computed only after the goods arrive. Until then the status bar keeps
                // its layout values.
                mBillingAdapter.notifyDataSetChanged(EditDeliveryOrderActivity.this.goodsList);
                calculateTotal();
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoods(goodsIds);
                    }
                });

            }
        });
        task.execute();
    }

    /**
     * One id per detail line, in the same order, with duplicates kept. loadGoods drops them later.
     */
    private List<String> extractGoodsIds(List<OrderDtlVo> orderDetails) {
        List<String> ids = new ArrayList<String>();
        for (OrderDtlVo o : orderDetails) {
            ids.add(o.getGoods());
        }
        return ids;
    }

    /**
     * Adds up the ship money of billings that hold ordered lines; gift-only billings add nothing.
     * Example: ship money 30.00 and 12.50, plus a gift-only billing, give 42.50. The same rounded
     * total is written to the order's total and its receivable money.
     */
    private void calculateTotal() {
        if (billings != null) {
            BigDecimal total = BigDecimal.ZERO;
            for (Billing billing : billings) {
                total = (billing.haveOrderDtl()) ? NumberUtils.add(total, billing.getShipMoney()) : total;
            }
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(total));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(total));
            refreshStatusBar();
        }
    }

    /**
     * Turns every billing into detail parameters through OrderUtils and sends them as a ship
     * update for this order id. EditOrderAsyncTaskCallback closes the screen on success.
     */
    private void saveOrder() {
        List<OrderDtlVo> billingParameter = OrderUtils.getBillingParameter(billings);
        UpdateOrderAsyncTask uoat = new UpdateOrderAsyncTask(EditDeliveryOrderActivity.this, order.getId(), billingParameter, UpdateOrderAsyncTask.UPDATE_TYPE_SHIP);
        uoat.setAsyncTaskCallback(new EditDeliveryOrderActivity.EditOrderAsyncTaskCallback());
        uoat.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * Counts the billings that hold an ordered or gift line, then shows that count and the order
     * total. It must run after calculateTotal has updated the order.
     */
    private void refreshStatusBar() {
        int count = 0;
        for (Billing billing : billings) {
            count = (billing.haveOrderDtl() || billing.haveGift()) ? count + 1 : count;
        }
        goodsCountText.setText("" + count);
        totalMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
    }

    /**
     * Never returns null. A new Billing made here is not added to billings, so row binding can
     * call this freely without adding empty entries.
     */
    private Billing getBilling(String goodsId) {
        Billing temp = findBillingByGoodsId(goodsId);
        return (temp == null) ? new Billing() : temp;
    }

    /**
     * An existing billing is returned unchanged. A new one gets its big slot seeded from a GoodsVo
     * as is, or from an OrderStockDtlVo converted by OrderUtils. Any other type gives an empty
     * Billing. The result is not added to billings until a keyboard callback calls addBilling.
     */
    private Billing getBillingToBig(String goodsId, Object goods) {
        Billing temp = findBillingByGoodsId(goodsId);
        if (temp == null) {
            temp = new Billing();
            if (goods instanceof GoodsVo) {
                temp.setOrderDtlBig((GoodsVo) goods);
            } else if (goods instanceof OrderStockDtlVo) {
                temp.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) goods));
            }
        }
        return temp;
    }

    /**
     * Same as getBillingToBig, but seeds the small slot, for goods whose sale mode is neither
     * three-unit nor entire.
     */
    private Billing getBillingToSmall(String goodsId, Object goods) {
        Billing temp = findBillingByGoodsId(goodsId);
        if (temp == null) {
            temp = new Billing();
            if (goods instanceof GoodsVo) {
                temp.setOrderDtlSmall((GoodsVo) goods);
            } else if (goods instanceof OrderStockDtlVo) {
                temp.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) goods));
            }
        }
        return temp;
    }

    /**
     * Linear search that returns the first billing with this goods id, or null. StringUtils.equals
     * also matches when both ids are null.
     */
    private Billing findBillingByGoodsId(String id) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), id)) {
                return billing;
            }
        }
        return null;
    }

    /**
     * Totals are recomputed only when the billing was in the list. The list is redrawn either way.
     */
    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
            calculateTotal();
        }
        mBillingAdapter.notifyDataSetChanged();
    }

    /**
     * contains keeps an edited billing from being added twice. Redrawing and totals run every
     * time, because the billing's quantities may have changed in place.
     */
    private void addBilling(Billing billing) {
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Picks the keyboard for a quantity edit by sale mode: three-unit, bulk (two-unit) or
     * single-unit. Unless sourceType is 41 or the order is a return, each mode may first check a
     * sale price against its min and max. Only the first non-null slot, in big, center, small
     * order, is checked.
     */
    private void showKeyboardByMode(Billing billing, GoodsVo goods) {
        // The three-unit path. The same structure repeats below for bulk and for the other modes.
        if (!(sourceType == 41 || isBillingReturn) && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // With control "1", a price outside the limits shows a dialog with only a confirm
            // action, and no keyboard opens.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1")) {
                // Existing slots are used when present. Otherwise details are built from the
                // goods, so a goods not yet in billings can still be checked.
                OrderDtlVo bigOrderDtl = null;
                if (billing.getOrderDtlBig() != null) {
                    bigOrderDtl = billing.getOrderDtlBig();
                } else {
                    bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
                }

                OrderDtlVo centerOrderDtl = null;
                if (billing.getOrderDtlCenter() != null) {
                    centerOrderDtl = billing.getOrderDtlCenter();
                } else {
                    centerOrderDtl = OrderUtils.getOrderDtlCenter(goods);
                }

                OrderDtlVo smallOrderDtl = null;
                if (billing.getOrderDtlSmall() != null) {
                    smallOrderDtl = billing.getOrderDtlSmall();
                } else {
                    smallOrderDtl = OrderUtils.getOrderDtlSmall(goods);
                }

                // The big-slot limits are per large unit. These factors turn them into limits for
                // the center and small units below.
                BigDecimal luQty = goods.getLuQty();
                BigDecimal midQty = goods.getMidQty();

                if (bigOrderDtl != null) {
                    BigDecimal salePrice;
                    if (bigOrderDtl.getSalePrice() != null) {
                        salePrice = bigOrderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                    // compareTo returns -1 when the price is lower, so the lower limit is checked
                    // first and the upper limit only when the lower one passes.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // Blocking case: confirm only dismisses the loading indicator, and the
                        // keyboard stays closed.
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else {
                        // Within the limits, or without limits, the three-unit keyboard opens at
                        // once.
                        showThreeKeyboard(billing, goods);
                    }
                } else if (centerOrderDtl != null) {
                    // A missing sale price counts as zero, so any positive lower limit blocks it.
                    BigDecimal salePrice;
                    if (centerOrderDtl.getSalePrice() != null) {
                        salePrice = centerOrderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                    // The center limits are scaled from the large unit. Example: a lower limit of
                    // 120, luQty 24 and midQty 6 give 120 / 24 × 6 = 30, so a center price of 28
                    // is blocked.
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else if (smallOrderDtl != null) {
                    // Only reached when neither the big nor the center detail exists.
                    BigDecimal salePrice;
                    if (smallOrderDtl.getSalePrice() != null) {
                        salePrice = smallOrderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                    // The small limit is the large-unit limit divided by luQty. Example: 120 / 24
                    // = 5 per piece.
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价下限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价上限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else {
                    showThreeKeyboard(billing, goods);
                }
            } else {
                // With control "0", the same checks ask whether to continue. Yes opens the
                // keyboard, and no just dismisses the loading indicator.
                if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                    OrderDtlVo bigOrderDtl = null;
                    if (billing.getOrderDtlBig() != null) {
                        bigOrderDtl = billing.getOrderDtlBig();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
                    }

                    OrderDtlVo centerOrderDtl = null;
                    if (billing.getOrderDtlCenter() != null) {
                        centerOrderDtl = billing.getOrderDtlCenter();
                    } else {
                        centerOrderDtl = OrderUtils.getOrderDtlCenter(goods);
                    }

                    OrderDtlVo smallOrderDtl = null;
                    if (billing.getOrderDtlSmall() != null) {
                        smallOrderDtl = billing.getOrderDtlSmall();
                    } else {
                        smallOrderDtl = OrderUtils.getOrderDtlSmall(goods);
                    }

                    BigDecimal luQty = goods.getLuQty();
                    BigDecimal midQty = goods.getMidQty();

                    if (bigOrderDtl != null) {
                        BigDecimal salePrice;
                        if (bigOrderDtl.getSalePrice() != null) {
                            salePrice = bigOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            // The dialog is built with the cancel flag set to true and yes/deny
                            // buttons, unlike the blocking dialogs above.
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showThreeKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showThreeKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else {
                            showThreeKeyboard(billing, goods);
                        }
                    } else if (centerOrderDtl != null) {
                        BigDecimal salePrice;
                        if (centerOrderDtl.getSalePrice() != null) {
                            salePrice = centerOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showThreeKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showThreeKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else {
                            showThreeKeyboard(billing, goods);
                        }
                    } else if (smallOrderDtl != null) {
                        BigDecimal salePrice;
                        if (smallOrderDtl.getSalePrice() != null) {
                            salePrice = smallOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价下限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showThreeKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价上限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showThreeKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else {
                            showThreeKeyboard(billing, goods);
                        }
                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else {
                    // Any other control value skips the checks entirely.
                    showThreeKeyboard(billing, goods);
                }

            }
        } else if (!(sourceType == 41 || isBillingReturn) && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // Bulk (two-unit) goods: only the big and small slots are checked, and a pass opens
            // the double keyboard.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1")) {
                OrderDtlVo bigOrderDtl = null;
                if (billing.getOrderDtlBig() != null) {
                    bigOrderDtl = billing.getOrderDtlBig();
                } else {
                    bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
                }

                OrderDtlVo smallOrderDtl = null;
                if (billing.getOrderDtlSmall() != null) {
                    smallOrderDtl = billing.getOrderDtlSmall();
                } else {
                    smallOrderDtl = OrderUtils.getOrderDtlSmall(goods);
                }

                // No midQty here, because bulk goods have no middle unit.
                BigDecimal luQty = goods.getLuQty();

                if (bigOrderDtl != null) {
                    BigDecimal salePrice;
                    if (bigOrderDtl.getSalePrice() != null) {
                        salePrice = bigOrderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else if (smallOrderDtl != null) {
                    BigDecimal salePrice;
                    if (smallOrderDtl.getSalePrice() != null) {
                        salePrice = smallOrderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                    // Same per-piece scaling as in three-unit mode. Example: a limit of 60 with
                    // luQty 12 gives 5 per piece.
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价下限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价上限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else {
                    showDoubleKeyboard(billing, goods);
                }
            } else {
                // Continue-or-stop version for bulk goods, matching the three-unit one above.
                if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                    OrderDtlVo bigOrderDtl = null;
                    if (billing.getOrderDtlBig() != null) {
                        bigOrderDtl = billing.getOrderDtlBig();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
                    }

                    OrderDtlVo smallOrderDtl = null;
                    if (billing.getOrderDtlSmall() != null) {
                        smallOrderDtl = billing.getOrderDtlSmall();
                    } else {
                        smallOrderDtl = OrderUtils.getOrderDtlSmall(goods);
                    }

                    BigDecimal luQty = goods.getLuQty();

                    if (bigOrderDtl != null) {
                        BigDecimal salePrice;
                        if (bigOrderDtl.getSalePrice() != null) {
                            salePrice = bigOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showDoubleKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showDoubleKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else {
                            showDoubleKeyboard(billing, goods);
                        }
                    } else if (smallOrderDtl != null) {
                        BigDecimal salePrice;
                        if (smallOrderDtl.getSalePrice() != null) {
                            salePrice = smallOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价下限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showDoubleKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价上限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showDoubleKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else {
                            showDoubleKeyboard(billing, goods);
                        }
                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else {
                    showDoubleKeyboard(billing, goods);
                }
            }
        } else if (!(sourceType == 41 || isBillingReturn)) {
            // Any other sale mode opens the single keyboard, with the same "1"/"0" control rules.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1")) {
                OrderDtlVo bigOrderDtl = null;
                // Entire sales are checked against the big slot. The variable keeps its name in
                // both branches.
                if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlBig() != null) {
                        bigOrderDtl = billing.getOrderDtlBig();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
                    }
                } else if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                    // Spare-parts sales put the small slot into the same variable. Its limits are
                    // compared as stored, with no luQty scaling.
                    if (billing.getOrderDtlSmall() != null) {
                        bigOrderDtl = billing.getOrderDtlSmall();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlSmall(goods);
                    }
                }
                // A goods with no sale mode, or another mode, leaves the variable null and skips
                // straight to the keyboard.
                if (bigOrderDtl != null) {
                    BigDecimal salePrice;
                    if (bigOrderDtl.getSalePrice() != null) {
                        salePrice = bigOrderDtl.getSalePrice();
                    } else {
                        salePrice = BigDecimal.ZERO;
                    }
                    BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的销售价下限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的销售价上限：" +
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int checkedId) {
                                        switch (checkedId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                }
                        );
                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                } else {
                    showNumverKeyboard(billing, goods);
                }
            } else {
                // Continue-or-stop version for single-unit goods.
                if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                    OrderDtlVo bigOrderDtl = null;
                    if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                        if (billing.getOrderDtlBig() != null) {
                            bigOrderDtl = billing.getOrderDtlBig();
                        } else {
                            bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
                        }
                    } else if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                        if (billing.getOrderDtlSmall() != null) {
                            bigOrderDtl = billing.getOrderDtlSmall();
                        } else {
                            bigOrderDtl = OrderUtils.getOrderDtlSmall(goods);
                        }
                    }
                    if (bigOrderDtl != null) {
                        BigDecimal salePrice;
                        if (bigOrderDtl.getSalePrice() != null) {
                            salePrice = bigOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的销售价下限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showNumverKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(EditDeliveryOrderActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的销售价上限：" +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + "  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int checkedId) {
                                            switch (checkedId) {
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_yes:
                                                    showNumverKeyboard(billing, goods);
                                                    break;
                                            }
                                        }
                                    }
                            );
                        } else {
                            showNumverKeyboard(billing, goods);
                        }
                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                } else {
                    showNumverKeyboard(billing, goods);
                }
            }
        } else if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // Return orders and sourceType 41 end up here and pick the keyboard by sale mode, with
            // no price check at all.
            showThreeKeyboard(billing, goods);
        } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            showDoubleKeyboard(billing, goods);
        } else {
            showNumverKeyboard(billing, goods);
        }
    }

    /**
     * Single-unit quantity entry. When the billing already has an available ordered or gift line,
     * the detail screen opens instead. Otherwise a keyboard opens with the current ship quantity
     * and unit: big for entire sales, small for other modes. The callback returns false to reject
     * input and true to accept it.
     */
    private void showNumverKeyboard(Billing billing, GoodsVo goods) {
        if (!(billing.haveAvailableOrderDtl() || billing.haveAvailableGift())) {
            // Built now so the callback can store a ship quantity even when the billing had no
            // detail in that slot.
            OrderDtlVo bigOrderDtl = (billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            OrderDtlVo smallOrderDtl = (billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
            BigDecimal shipNum;
            String unitName;
            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                shipNum = billing.getBigShipQty();
                unitName = billing.getLuUnit();
            } else {
                shipNum = billing.getSmallShipQty();
                unitName = billing.getUnit();
            }

            numberKeyboardManager.show(true, shipNum, unitName, goods.getId(), order.getId(), order.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {

                @Override
                public boolean callback(String result, String originalInput) {
                    // An empty result changes nothing but is still accepted.
                    if (StringUtils.isNotEmpty(result)) {
                        // Parsed to double only for the limit comparison. The stored value is
                        // built again from the result string.
                        double shipQty = NumberUtils.toDouble(result);
                        double saleQty;
                        double originaGiftSaleQty;
                        double originalGiftShipQty;
                        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            saleQty = NumberUtils.toDouble((billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig().getSaleQty() : BigDecimal.ZERO);
                            originaGiftSaleQty = NumberUtils.toDouble((billing.getGiftBig() != null) ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO);
                            originalGiftShipQty = NumberUtils.toDouble((billing.getGiftBig() != null) ? billing.getGiftBig().getShipQty() : BigDecimal.ZERO);
                        } else {
                            saleQty = NumberUtils.toDouble((billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall().getSaleQty() : BigDecimal.ZERO);
                            originaGiftSaleQty = NumberUtils.toDouble((billing.getGiftSmall() != null) ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO);
                            originalGiftShipQty = NumberUtils.toDouble((billing.getGiftSmall() != null) ? billing.getGiftSmall().getShipQty() : BigDecimal.ZERO);
                        }
                        // Return orders store the negated quantity with no limit check, and the
                        // money is not recomputed in this branch.
                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                bigOrderDtl.setShipQty(TypeUtils.toBigDecimal(-shipQty));
                                billing.setOrderDtlBig(bigOrderDtl);
                            } else {
                                smallOrderDtl.setShipQty(TypeUtils.toBigDecimal(-shipQty));
                                billing.setOrderDtlSmall(smallOrderDtl);
                            }
                        } else {
                            // Example: sale 10, input 12, so the input is rejected with the
                            // ship-beyond-sale toast. The gift check compares the quantities
                            // already stored, not the input.
                            if (shipQty > saleQty) {
                                ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                return false;
                            } else if (originalGiftShipQty > originaGiftSaleQty) {
                                ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                return false;
                            }

                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                // The order of steps matters: the ship quantity is set, then the
                                // ship money is computed, then the slot money is set to money ×
                                // rate / 100, where a zero rate counts as 100. Example: money 200
                                // at a rate of 90 gives 180.
                                bigOrderDtl.setShipQty(NumberUtils.toBigDecimal(result));
                                billing.setOrderDtlBig(bigOrderDtl);
                                billing.calculateBigShipMoney();
                                billing.setBigMoney(NumberUtils.multiply(bigOrderDtl.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) ? bigOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            } else {
                                smallOrderDtl.setShipQty(NumberUtils.toBigDecimal(result));
                                billing.setOrderDtlSmall(smallOrderDtl);
                                billing.calculateSmallShipMoney();
                                billing.setSmallMoney(NumberUtils.multiply(smallOrderDtl.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(smallOrderDtl.getDiscountRate()) ? smallOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            }

                        }
                        // Adds the billing if it is new and refreshes totals. The second refresh
                        // below repeats the redraw.
                        addBilling(billing);
                        mBillingAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
        } else {
            startPlaceShipOrder(billing, goods);
        }
    }

    /**
     * Two-unit (large and small) quantity entry for bulk goods. As with the single keyboard, a
     * billing with available lines goes to the detail screen instead. The final copies are the
     * details captured by the callback and by applyDoubleShip.
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goods) {
        if (!(billing.haveAvailableOrderDtl() || billing.haveAvailableGift())) {
            OrderDtlVo bigOrderDtl = (billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            OrderDtlVo smallOrderDtl = (billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
            OrderDtlVo giftBig = (billing.getGiftBig() != null) ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
            OrderDtlVo giftSmall = (billing.getGiftSmall() != null) ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
            final OrderDtlVo finalBigOrderDtl = bigOrderDtl;
            final OrderDtlVo finalSmallOrderDtl = smallOrderDtl;
            final OrderDtlVo finalGiftBig = giftBig;
            final OrderDtlVo finalGiftSmall = giftSmall;

            // The keyboard gets luQty and the current big and small details, so it can show the
            // existing quantities.
            numberKeyboardManager.showDoubleKeyboard(true, true, goods.getId(), order.getId(), order.getDeliveryWarehouse(), goods.getLuQty(),
                    bigOrderDtl, smallOrderDtl, new DoubleKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigShipQty, String smallShipQty, String originalInput) {
                            if (StringUtils.isNotEmpty(bigShipQty) || StringUtils.isNotEmpty(smallShipQty)) {

                                // The conversion factor comes from a small detail built from the
                                // goods. Zero becomes 1, so divideAndRemainder never divides by
                                // zero.
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                if (!NumberUtils.isNotZero(luQty)) {
                                    luQty = BigDecimal.ONE;
                                }
                                // Carrying. Example: luQty 12, big "1", small "30". 30 divided by
                                // 12 gives [2, 6], so big becomes 3 and small 6.
                                if (billingQuantityChange && NumberUtils.isNotZero(smallShipQty)) {
                                    BigDecimal[] divideAndRemainder = NumberUtils.toBigDecimal(smallShipQty).divideAndRemainder(luQty);
                                    bigShipQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigShipQty), divideAndRemainder[0]));
                                    smallShipQty = ObjectUtils.toString(divideAndRemainder[1]);
                                } else {
                                    // Truck-sale sales orders for available-period goods carry the
                                    // same way even when the preference is off.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                        if (NumberUtils.isNotZero(smallShipQty)) {
                                            BigDecimal[] divideAndRemainder = NumberUtils.toBigDecimal(smallShipQty).divideAndRemainder(luQty);
                                            bigShipQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigShipQty), divideAndRemainder[0]));
                                            smallShipQty = ObjectUtils.toString(divideAndRemainder[1]);
                                        }
                                    }
                                }

                                // Returns store negated quantities and skip the sale and gift
                                // limit checks.
                                if (BooleanUtils.isTrue(order.getIsReturn())) {
                                    applyDoubleShip(NumberUtils.toMinusBigDecimal(bigShipQty), NumberUtils.toMinusBigDecimal(smallShipQty));
                                } else {
                                    BigDecimal shipBigQty = NumberUtils.toBigDecimal(bigShipQty);
                                    BigDecimal shipSmallQty = NumberUtils.toBigDecimal(smallShipQty);

                                    // Both totals are compared in small units. Example: sale 2 big
                                    // and 5 small with luQty 12 is 29 pieces. Shipping 2 big and 6
                                    // small is 30 pieces, so the input is rejected.
                                    double bigAndSmallQty = NumberUtils.add(NumberUtils.multiply((finalBigOrderDtl != null) ? finalBigOrderDtl.getSaleQty() : BigDecimal.ZERO, luQty),
                                            (finalSmallOrderDtl != null ? finalSmallOrderDtl.getSaleQty() : BigDecimal.ZERO)).doubleValue();
                                    double bigAndSmallShipQty = NumberUtils.add(NumberUtils.multiply(shipBigQty, luQty), shipSmallQty).doubleValue();
                                    double giftBigAndSamllQty = NumberUtils.add(NumberUtils.multiply((finalGiftBig != null) ? finalGiftBig.getSaleQty() : BigDecimal.ZERO, luQty),
                                            (finalGiftSmall != null ? finalGiftSmall.getSaleQty() : BigDecimal.ZERO)).doubleValue();
                                    double giftBigAndSamllShipQty = NumberUtils.add(NumberUtils.multiply((finalGiftBig != null) ? finalGiftBig.getShipQty() : BigDecimal.ZERO, luQty),
                                            (finalGiftSmall != null ? finalGiftSmall.getShipQty() : BigDecimal.ZERO)).doubleValue();

                                    if (bigAndSmallShipQty > bigAndSmallQty) {
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    } else if (giftBigAndSamllShipQty > giftBigAndSamllQty) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }
                                    applyDoubleShip(shipBigQty, shipSmallQty);
                                }
                                EditDeliveryOrderActivity.this.mBillingAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }

                        // Stores the quantities by which slots were sold. When both sold, each
                        // gets its own value. When only big sold, everything becomes pieces: whole
                        // cases stay in big, otherwise big holds pieces in the small unit at case
                        // price / luQty. When only small sold, everything goes to small.
                        private void applyDoubleShip(BigDecimal bigShipQty, BigDecimal smallShipQty) {
                            if (NumberUtils.isNotZero(finalBigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(finalSmallOrderDtl.getSaleQty())) {
                                finalBigOrderDtl.setShipQty(bigShipQty);
                                finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                billing.setOrderDtlBig(finalBigOrderDtl);
                                billing.calculateBigShipMoney();

                                finalSmallOrderDtl.setShipQty(smallShipQty);
                                finalSmallOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                billing.setOrderDtlSmall(finalSmallOrderDtl);
                                billing.calculateSmallShipMoney();
                            } else if (NumberUtils.isNotZero(finalBigOrderDtl.getSaleQty())) {
                                // Example: luQty 12 and a case price of 60 give 5 per piece.
                                // Shipping 1 big and 6 small is 18 pieces, with remainder 6, so
                                // the big slot holds 18 in the small unit and money 90.
                                BigDecimal smallPrice = NumberUtils.divide(finalBigOrderDtl.getSalePrice(), goods.getLuQty());
                                bigShipQty = NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), smallShipQty);
                                BigDecimal[] divideAndRemainder = bigShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                                if (NumberUtils.isNotZero(divideAndRemainder[1])) {
                                    finalBigOrderDtl.setShipQty(bigShipQty);
                                    finalBigOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.setBigMoney(NumberUtils.multiply(smallPrice, bigShipQty));
                                } else {
                                    finalBigOrderDtl.setShipQty(divideAndRemainder[0]);
                                    finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.calculateBigShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(finalSmallOrderDtl.getSaleQty())) {
                                // Only small sold: the large units are turned into pieces and
                                // added to the small input.
                                smallShipQty = NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), smallShipQty);
                                finalSmallOrderDtl.setShipQty(smallShipQty);
                                finalSmallOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                billing.setOrderDtlSmall(finalSmallOrderDtl);
                                billing.calculateSmallShipMoney();
                            }

                            // After the branches, both slot money values are set again from each
                            // detail's money × discount / 100, with a zero rate counting as 100.
                            // This line replaces any slot money set above.
                            billing.setBigMoney(NumberUtils.multiply(finalBigOrderDtl.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(finalBigOrderDtl.getDiscountRate()) ? finalBigOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            billing.setSmallMoney(NumberUtils.multiply(finalSmallOrderDtl.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(finalSmallOrderDtl.getDiscountRate()) ? finalSmallOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            // A billing left with neither ordered nor gift lines is removed;
                            // otherwise it is added or kept, and the totals are refreshed.
                            if (!(billing.haveOrderDtl() || billing.haveGift())) {
                                removeBilling(billing);
                            } else {
                                addBilling(billing);
                            }
                        }
                    });
        } else {
            startPlaceShipOrder(billing, goods);
        }
    }

    /**
     * Three-unit (large, middle, small) quantity entry, with the same flow as the double keyboard:
     * the detail screen when lines are available, otherwise a keyboard whose callback checks and
     * stores the quantities.
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goods) {
        if (!(billing.haveAvailableOrderDtl() || billing.haveAvailableGift())) {
            OrderDtlVo bigOrderDtl = (billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            OrderDtlVo centerOrderDtl = (billing.getOrderDtlCenter() != null) ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
            OrderDtlVo smallOrderDtl = (billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
            OrderDtlVo giftBig = (billing.getGiftBig() != null) ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
            OrderDtlVo giftCenter = (billing.getGiftCenter() != null) ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
            OrderDtlVo giftSmall = (billing.getGiftSmall() != null) ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
            final OrderDtlVo finalGiftBig = giftBig;
            final OrderDtlVo finalGiftCenter = giftCenter;
            final OrderDtlVo finalGiftSmall = giftSmall;
            final OrderDtlVo finalBigOrderDtl = bigOrderDtl;
            final OrderDtlVo finalCenterOrderDtl = centerOrderDtl;
            final OrderDtlVo finalSmallOrderDtl = smallOrderDtl;
            // The keyboard gets both conversion factors and the three current details.
            numberKeyboardManager.showThreeKeyboard(true, true, goods.getId(), order.getId(), order.getDeliveryWarehouse(), goods.getLuQty()
                    , goods.getMidQty(), bigOrderDtl, centerOrderDtl, smallOrderDtl, new ThreeKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigShipQty, String centerShipQty, String smallShipQty, String originalInput) {
                            if (StringUtils.isNotEmpty(bigShipQty) || StringUtils.isNotEmpty(centerShipQty) || StringUtils.isNotEmpty(smallShipQty)) {


                                // Both factors come from a small detail built from the goods, and
                                // each falls back to 1 when it is zero.
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                BigDecimal midQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                                if (!NumberUtils.isNotZero(luQty)) {
                                    luQty = BigDecimal.ONE;
                                }
                                if (!NumberUtils.isNotZero(midQty)) {
                                    midQty = BigDecimal.ONE;
                                }
                                // Carrying. Example: luQty 24, midQty 6 and input 0 big, 5 center,
                                // 3 small give 33 pieces. 33 divided by 24 gives [1, 9], and 9
                                // divided by 6 gives [1, 3], so the result is 1 big, 1 center, 3
                                // small.
                                if (billingQuantityChange && (NumberUtils.isNotZero(smallShipQty) || NumberUtils.isNotZero(centerShipQty))) {
                                    BigDecimal[] divideAndRemainder = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigShipQty), luQty),
                                            NumberUtils.multiply(NumberUtils.toBigDecimal(centerShipQty), midQty)), NumberUtils.toBigDecimal(smallShipQty)).divideAndRemainder(luQty);
                                    BigDecimal[] centerDivideAndRemainder = divideAndRemainder[1].divideAndRemainder(midQty);
                                    bigShipQty = ObjectUtils.toString(divideAndRemainder[0]);
                                    centerShipQty = ObjectUtils.toString(centerDivideAndRemainder[0]);
                                    smallShipQty = ObjectUtils.toString(centerDivideAndRemainder[1]);
                                } else {
                                    // Truck-sale sales orders for available-period goods carry the
                                    // same way even when the preference is off.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                        if (NumberUtils.isNotZero(smallShipQty) || NumberUtils.isNotZero(centerShipQty)) {
                                            BigDecimal[] divideAndRemainder = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigShipQty), luQty),
                                                    NumberUtils.multiply(NumberUtils.toBigDecimal(centerShipQty), midQty)), NumberUtils.toBigDecimal(smallShipQty)).divideAndRemainder(luQty);
                                            BigDecimal[] centerDivideAndRemainder = divideAndRemainder[1].divideAndRemainder(midQty);
                                            bigShipQty = ObjectUtils.toString(divideAndRemainder[0]);
                                            centerShipQty = ObjectUtils.toString(centerDivideAndRemainder[0]);
                                            smallShipQty = ObjectUtils.toString(centerDivideAndRemainder[1]);
                                        }
                                    }
                                }

                                // Return orders store negated values through applyThreeShip and
                                // skip the limit checks.
                                if (BooleanUtils.isTrue(order.getIsReturn())) {
                                    applyThreeShip(NumberUtils.toMinusBigDecimal(bigShipQty), NumberUtils.toMinusBigDecimal(centerShipQty), NumberUtils.toMinusBigDecimal(smallShipQty));
                                } else {
                                    BigDecimal shipBigQty = NumberUtils.toBigDecimal(bigShipQty);
                                    BigDecimal shipCenterQty = NumberUtils.toBigDecimal(centerShipQty);
                                    BigDecimal shipSmallQty = NumberUtils.toBigDecimal(smallShipQty);

                                    // The sale total is in pieces. Example: sale 1 big, 2 center,
                                    // 4 small with luQty 24 and midQty 6 is 40 pieces. An input
                                    // worth 41 pieces is rejected.
                                    double bigCenterAndSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply((finalBigOrderDtl != null) ? finalBigOrderDtl.getSaleQty() : BigDecimal.ZERO, luQty),
                                            NumberUtils.multiply(finalCenterOrderDtl != null ? finalCenterOrderDtl.getSaleQty() : BigDecimal.ZERO, midQty)), (finalSmallOrderDtl != null ? finalSmallOrderDtl.getSaleQty() : BigDecimal.ZERO)).doubleValue();
                                    double bigCenterAndSmallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(shipBigQty, luQty), NumberUtils.multiply(shipCenterQty, midQty)), shipSmallQty).doubleValue();
                                    double giftBigCenterSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply((finalGiftBig != null) ? finalGiftBig.getSaleQty() : BigDecimal.ZERO, luQty),
                                            NumberUtils.multiply((finalGiftCenter != null ? finalGiftCenter.getSaleQty() : BigDecimal.ZERO), midQty)), (finalGiftSmall != null ? finalGiftSmall.getSaleQty() : BigDecimal.ZERO)).doubleValue();
                                    double giftBigCenterSmallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply((finalGiftBig != null) ? finalGiftBig.getSaleQty() : BigDecimal.ZERO, luQty),
                                            NumberUtils.multiply((finalGiftCenter != null ? finalGiftCenter.getSaleQty() : BigDecimal.ZERO), midQty)), (finalGiftSmall != null ? finalGiftSmall.getSaleQty() : BigDecimal.ZERO)).doubleValue();
                                    if (bigCenterAndSmallShipQty > bigCenterAndSmallQty) {
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    } else if (giftBigCenterSmallShipQty > giftBigCenterSmallQty) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }

                                    applyThreeShip(shipBigQty, shipCenterQty, shipSmallQty);
                                }
                                EditDeliveryOrderActivity.this.mBillingAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }

                        // Stores the three quantities by which slots were sold. When all three
                        // sold, each slot is set directly. Otherwise the input becomes pieces and
                        // is split again into whole large and middle units. Slots that get a
                        // remainder that does not divide evenly store pieces in the small unit and
                        // a money value at a derived per-piece price.
                        private void applyThreeShip(BigDecimal bigShipQty, BigDecimal centerShipQty, BigDecimal smallShipQty) {
                            if (NumberUtils.isNotZero(finalBigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(finalCenterOrderDtl.getSaleQty()) && NumberUtils.isNotZero(finalSmallOrderDtl.getSaleQty())) {
                                finalBigOrderDtl.setShipQty(bigShipQty);
                                finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                billing.setOrderDtlBig(finalBigOrderDtl);
                                billing.calculateBigShipMoney();

                                finalCenterOrderDtl.setShipQty(centerShipQty);
                                finalCenterOrderDtl.setShipUnit(finalCenterOrderDtl.getSaleUnit());
                                billing.setOrderDtlCenter(finalCenterOrderDtl);
                                billing.calculateCenterShipMoney();

                                finalSmallOrderDtl.setShipQty(smallShipQty);
                                finalSmallOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                billing.setOrderDtlSmall(finalSmallOrderDtl);
                                billing.calculateSmallShipMoney();
                            } else if (NumberUtils.isNotZero(finalBigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(finalCenterOrderDtl.getSaleQty())) {
                                // Big and center sold. The per-piece price is the case price /
                                // luQty. Example: luQty 24, midQty 6, case price 48. Shipping 1
                                // big and 8 small is 32 pieces, split [1, 8], then 8 into [1, 2].
                                // Because 2 pieces are left over, big holds 1 and center holds 8
                                // in the small unit, with money 16.
                                BigDecimal centerPrice = NumberUtils.divide(finalBigOrderDtl.getSalePrice(), goods.getLuQty());
                                smallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                                BigDecimal[] divideAndRemainderForBig = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                                BigDecimal[] divideAndRemainderForCenter = divideAndRemainderForBig[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                // When the leftover pieces form whole middle units, big and center
                                // get whole counts and their ship money is computed normally.
                                if (NumberUtils.isNotZero(divideAndRemainderForCenter[1])) {
                                    finalBigOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.calculateBigShipMoney();

                                    finalCenterOrderDtl.setShipQty(divideAndRemainderForBig[1]);
                                    finalCenterOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                    billing.setOrderDtlCenter(finalCenterOrderDtl);
                                    billing.setCenterMoney(NumberUtils.multiply(divideAndRemainderForBig[1], centerPrice));
                                } else {
                                    finalBigOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.calculateBigShipMoney();

                                    finalCenterOrderDtl.setShipQty(divideAndRemainderForCenter[0]);
                                    finalCenterOrderDtl.setShipUnit(finalCenterOrderDtl.getSaleUnit());
                                    billing.setOrderDtlCenter(finalCenterOrderDtl);
                                    billing.calculateCenterShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(finalBigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(finalSmallOrderDtl.getSaleQty())) {
                                // Big and small sold. The price of a middle unit is the small
                                // price × midQty.
                                BigDecimal centerPrice = NumberUtils.multiply(finalSmallOrderDtl.getSalePrice(), goods.getMidQty());
                                smallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                                BigDecimal[] divideAndRemainderForBig = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                                BigDecimal[] divideAndRemainderForCenter = divideAndRemainderForBig[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                // Example: luQty 24, midQty 6, 30 pieces. This splits into [1, 6],
                                // then 6 into [1, 0], so the small slot holds 1 in the center
                                // unit, priced as one middle unit. Otherwise small holds the
                                // leftover pieces.
                                if (NumberUtils.isNotZero(divideAndRemainderForCenter[0]) && !NumberUtils.isNotZero(divideAndRemainderForCenter[1])) {
                                    finalBigOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.calculateBigShipMoney();

                                    finalSmallOrderDtl.setShipQty(divideAndRemainderForCenter[0]);
                                    finalSmallOrderDtl.setShipUnit(finalCenterOrderDtl.getSaleUnit());
                                    billing.setOrderDtlSmall(finalSmallOrderDtl);
                                    billing.setSmallMoney(NumberUtils.multiply(divideAndRemainderForCenter[0], centerPrice));
                                } else {
                                    finalBigOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.calculateBigShipMoney();

                                    finalSmallOrderDtl.setShipQty(divideAndRemainderForBig[1]);
                                    finalSmallOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                    billing.setOrderDtlSmall(finalSmallOrderDtl);
                                    billing.calculateSmallShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(finalCenterOrderDtl.getSaleQty()) && NumberUtils.isNotZero(finalSmallOrderDtl.getSaleQty())) {
                                // Center and small sold. The pieces are split into cases, then
                                // middle units.
                                smallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                                BigDecimal[] divideAndRemainderForBig = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                                BigDecimal[] divideAndRemainderForCenter = divideAndRemainderForBig[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                // Whole cases but no whole middle unit in the rest: the center
                                // slot takes the case count, priced at the big detail's sale
                                // price, and small takes the leftover pieces.
                                if (NumberUtils.isNotZero(divideAndRemainderForBig[0]) && !NumberUtils.isNotZero(divideAndRemainderForCenter[0])) {
                                    finalCenterOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    billing.setOrderDtlCenter(finalCenterOrderDtl);
                                    billing.setCenterMoney(NumberUtils.multiply(divideAndRemainderForBig[0], finalBigOrderDtl.getSalePrice()));

                                    finalSmallOrderDtl.setShipQty(divideAndRemainderForCenter[1]);
                                    billing.setOrderDtlSmall(finalSmallOrderDtl);
                                    billing.calculateSmallShipMoney();
                                } else if (NumberUtils.isNotZero(divideAndRemainderForBig[0]) && NumberUtils.isNotZero(divideAndRemainderForCenter[0])) {
                                    // Whole cases and whole middle units: all pieces are split
                                    // again by midQty alone, so center holds middle units and
                                    // small the rest.
                                    divideAndRemainderForBig = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                    finalCenterOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    billing.setOrderDtlCenter(finalCenterOrderDtl);
                                    billing.calculateSmallShipMoney();

                                    finalSmallOrderDtl.setShipQty(divideAndRemainderForBig[1]);
                                    billing.setOrderDtlSmall(finalSmallOrderDtl);
                                    billing.calculateSmallShipMoney();
                                } else {
                                    // No whole case: center and small take the middle-unit split
                                    // of the pieces.
                                    finalCenterOrderDtl.setShipQty(divideAndRemainderForCenter[0]);
                                    billing.setOrderDtlCenter(finalCenterOrderDtl);
                                    billing.calculateCenterShipMoney();

                                    finalSmallOrderDtl.setShipQty(divideAndRemainderForCenter[1]);
                                    billing.setOrderDtlSmall(finalSmallOrderDtl);
                                    billing.calculateSmallShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(finalBigOrderDtl.getSaleQty())) {
                                // Only big sold. The per-piece price is the case price / luQty,
                                // and the middle-unit price is that × midQty.
                                BigDecimal salePrice = NumberUtils.divide(finalBigOrderDtl.getSalePrice(), goods.getLuQty());
                                BigDecimal centerPrice = NumberUtils.multiply(salePrice, goods.getMidQty());
                                smallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                                BigDecimal[] divideAndRemainderForBig = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                                BigDecimal[] divideAndRemainderForCenter = divideAndRemainderForBig[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                // Leftover pieces that are not a whole middle unit: big holds
                                // every piece in the small unit. Example: luQty 24, midQty 6, 27
                                // pieces, so money is 27 × per-piece price.
                                if (NumberUtils.isNotZero(divideAndRemainderForCenter[1])) {
                                    finalBigOrderDtl.setShipQty(smallShipQty);
                                    finalBigOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.setBigMoney(NumberUtils.multiply(smallShipQty, salePrice));
                                } else if (NumberUtils.isNotZero(divideAndRemainderForCenter[0])) {
                                    // Leftover pieces that form whole middle units: big holds the
                                    // total as middle units, in the center unit, priced per middle
                                    // unit.
                                    divideAndRemainderForBig = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                    finalBigOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    finalBigOrderDtl.setShipUnit(finalCenterOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.setBigMoney(NumberUtils.multiply(divideAndRemainderForBig[0], centerPrice));
                                } else {
                                    finalBigOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    finalBigOrderDtl.setShipUnit(finalBigOrderDtl.getSaleUnit());
                                    billing.setOrderDtlBig(finalBigOrderDtl);
                                    billing.calculateBigShipMoney();
                                }

                            } else if (NumberUtils.isNotZero(finalCenterOrderDtl.getSaleQty())) {
                                // Only center sold. The per-piece price is the center price /
                                // midQty. A remainder that is not a whole middle unit keeps every
                                // piece in the small unit; otherwise center holds the pieces
                                // divided by midQty.
                                BigDecimal salePrice = NumberUtils.divide(finalCenterOrderDtl.getSalePrice(), goods.getMidQty());
                                smallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                                BigDecimal[] divideAndRemainderForCenter = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                                divideAndRemainderForCenter = divideAndRemainderForCenter[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                if (NumberUtils.isNotZero(divideAndRemainderForCenter[1])) {
                                    finalCenterOrderDtl.setShipQty(smallShipQty);
                                    finalCenterOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                    billing.setOrderDtlCenter(finalCenterOrderDtl);
                                    billing.setCenterMoney(NumberUtils.multiply(smallShipQty, salePrice));
                                } else {
                                    BigDecimal[] divideAndRemainderForBig = smallShipQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                                    finalCenterOrderDtl.setShipQty(divideAndRemainderForBig[0]);
                                    finalCenterOrderDtl.setShipUnit(finalCenterOrderDtl.getSaleUnit());
                                    billing.setOrderDtlCenter(finalCenterOrderDtl);
                                    billing.calculateCenterShipMoney();
                                }
                            } else {
                                // Only small sold, or nothing sold: everything is turned into
                                // pieces and stored in the small slot.
                                smallShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                                finalSmallOrderDtl.setShipQty(smallShipQty);
                                finalSmallOrderDtl.setShipUnit(finalSmallOrderDtl.getSaleUnit());
                                billing.setOrderDtlSmall(finalSmallOrderDtl);
                                billing.calculateSmallShipMoney();
                            }

                            // All three slot money values are then set again from each detail's
                            // money × discount / 100, with a zero rate counting as 100, replacing
                            // the values set in the branches above.
                            billing.setBigMoney(NumberUtils.multiply(finalBigOrderDtl.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(finalBigOrderDtl.getDiscountRate()) ? finalBigOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            billing.setCenterMoney(NumberUtils.multiply(finalCenterOrderDtl.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(finalCenterOrderDtl.getDiscountRate()) ? finalCenterOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            billing.setSmallMoney(NumberUtils.multiply(finalSmallOrderDtl.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(finalSmallOrderDtl.getDiscountRate()) ? finalSmallOrderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            if (!(billing.haveOrderDtl() || billing.haveGift())) {
                                removeBilling(billing);
                            } else {
                                addBilling(billing);
                            }
                        }
                    });
        } else {
            startPlaceShipOrder(billing, goods);
        }
    }

    /**
     * Opens a detail screen for one goods, passing the settings, the customer, the warehouse, the
     * goods and its billing. Available-period goods on any order type except the owe-goods type go
     * to the available-period delivery screen. All others go to the three-unit screen, whose
     * result is merged by applyBillingResult.
     */
    private void startPlaceShipOrder(Billing billing, GoodsVo goods) {
        Bundle extras = new Bundle();
        // The return flag is passed only when sourceType is 2.
        if (sourceType == 2) {
            extras.putBoolean("is_billing_return", this.isBillingReturn);
        }
        extras.putBoolean("is_truck_sale", isTruckSale());
        extras.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
        extras.putBoolean("is_use_discount_rate", useDiscountRate);
        extras.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
        extras.putString("approve_order_modified_price_control", approveModifiedPriceControl);
        extras.putBoolean("manual_approve_order_unnormal_price", manualApproveUnnormalPrice);
        extras.putString("approve_order_unnormal_price_control", approveUnnormalPriceControl);
        extras.putString("customer_id", order.getCustomer());
        extras.putString("delivery_warehouse", order.getDeliveryWarehouse());
        // When the goods leaves enable_price_change unset, price changes are allowed.
        if (goods.getEnablePriceChange() != null) {
            extras.putBoolean("enable_price_change", goods.getEnablePriceChange());
        } else {
            extras.putBoolean("enable_price_change", true);
        }
        if (goods.getAvailablePeriod() != null && order != null && order.getType() != null && !order.getType().equals(Order.Type.oweGoodsOrder)) {
            extras.putSerializable("goods", goods);
            extras.putSerializable("billing", billing);
            extras.putString("discount", ObjectUtils.toString(discountRate));
            extras.putSerializable("orderType", order.getType());
            extras.putSerializable("orderStatus", order.getStatus());

            // This screen uses request code 78; the three-unit screen uses the shared constant.
            startActivityForResult(LogisticalAvailablePeriodDeliveryActivity.class, extras, 78, sourceType);
        } else {
            extras.putSerializable("goods", goods);
            extras.putSerializable("billing", billing);
            extras.putString("discount", ObjectUtils.toString(discountRate));
            extras.putSerializable("orderType", order.getType());
            extras.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(PlaceShipOrderThreeUnitActivity.class, extras, Common.REQUEST_PLACE_ORDER_THREE_UNIT, sourceType);
        }
    }

    /**
     * 拆分订单商品的明细（同一个订单有相同的商品不同的可售期的）
     * 拆分出来的订单商品明细设置到billing里
     *
     * @param orderDetails 未加工的订单商品明细
     */
    private void distributeOrderDetails(List<OrderDtlVo> orderDetails) {
        // For every billing, collects all dated, non-promotion lines of its goods into six lists
        // using the unit rule from initData, and sums the money of ordered lines per slot.
        // Example: two big lines of one goods with money 50 and 70 give a big list of two and big
        // money 120. Cost grows with billings × detail lines.
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(orderDetails)) {
                    List<OrderDtlVo> orderDtlBigList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlCenterList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlSmallList = new ArrayList<>();
                    List<OrderDtlVo> giftBigList = new ArrayList<>();
                    List<OrderDtlVo> giftCenterList = new ArrayList<>();
                    List<OrderDtlVo> giftSmallList = new ArrayList<>();
                    BigDecimal bigDtlMoney = BigDecimal.ZERO;
                    BigDecimal centerDtlMoney = BigDecimal.ZERO;
                    BigDecimal smallDtlMoney = BigDecimal.ZERO;
                    for (OrderDtlVo od : orderDetails) {
                        // Undated and package-promotion lines are skipped, so the slots set for
                        // them in initData stay as they are.
                        if (StringUtils.isNotEmpty(od.getProductionDate()) && StringUtils.isEmpty(od.getPackagePromotion())) {
                            if (billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(od.getGoods())) {
                                if (BooleanUtils.isTrue(od.getIsGift())) {
                                    // 商品的三种售卖方式
                                    if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit()) && od.getSaleMode() != null && (od.getSaleMode().equals(Goods.SaleMode.bulkSales) || od.getSaleMode().equals(Goods.SaleMode.entireSales) || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                        giftBigList.add(od);
                                    } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit()) && od.getSaleMode() != null && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        giftCenterList.add(od);
                                    } else {
                                        giftSmallList.add(od);
                                    }
                                    // The gift lists are set again after each gift line. Only the
                                    // final call matters, and it leaves the ordered slots of this
                                    // billing alone.
                                    billing.setGiftBig(giftBigList);
                                    billing.setGiftCenter(giftCenterList);
                                    billing.setGiftSmall(giftSmallList);
                                } else {
                                    if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit()) && od.getSaleMode() != null && (od.getSaleMode().equals(Goods.SaleMode.bulkSales) || od.getSaleMode().equals(Goods.SaleMode.entireSales) || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                        orderDtlBigList.add(od);
                                        bigDtlMoney = NumberUtils.add(bigDtlMoney, od.getMoney());
                                    } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit()) && od.getSaleMode() != null && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        orderDtlCenterList.add(od);
                                        centerDtlMoney = NumberUtils.add(centerDtlMoney, od.getMoney());
                                    } else {
                                        orderDtlSmallList.add(od);
                                        smallDtlMoney = NumberUtils.add(smallDtlMoney, od.getMoney());
                                    }
                                    // Set after each ordered line. The last call leaves the full
                                    // lists and summed money, so the merged single details from
                                    // initData are replaced.
                                    billing.setOrderDtlBig(orderDtlBigList);
                                    billing.setOrderDtlCenter(orderDtlCenterList);
                                    billing.setOrderDtlSmall(orderDtlSmallList);
                                    billing.setBigMoney(bigDtlMoney);
                                    billing.setCenterMoney(centerDtlMoney);
                                    billing.setSmallMoney(smallDtlMoney);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only six setting codes; others are ignored. Boolean.valueOf gives true only for "true"
     * in any case, so a missing or other value gives false. The two control codes are kept as raw
     * strings.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> setting : settings.entrySet()) {
                Setting.Code key = setting.getKey();
                switch (key) {
                    case priceChangeByluQty:
                        priceChangeByLuQty = Boolean.valueOf(setting.getValue().getValue());
                        break;
                    case useDiscountRate:
                        useDiscountRate = Boolean.valueOf(setting.getValue().getValue());
                        break;
                    case manualApproveOrderModifiedPrice:
                        manualApproveModifiedPrice = Boolean.valueOf(setting.getValue().getValue());
                        break;
                    case approveOrderModifiedPriceControl:
                        approveModifiedPriceControl = setting.getValue().getValue();
                        break;
                    case manualApproveOrderUnnormalPrice:
                        manualApproveUnnormalPrice = Boolean.valueOf(setting.getValue().getValue());
                        break;
                    case approveOrderUnnormalPriceControl:
                        approveUnnormalPriceControl = setting.getValue().getValue();
                        break;
                }
            }
        }
    }

    /**
     * Only successful results with data are handled. The adapter is redrawn at the end even after
     * a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (data != null)) {
            switch (requestCode) {
                // Writing the scanned code into the search box triggers the keyword filter, so a
                // scan selects goods by barcode.
                case Common.SCANNIN_GREQUEST_CODE:
                    String result = data.getStringExtra("result");
                    searchEditText.setText(ObjectUtils.toString(result));
                    break;
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                    applyBillingResult(data);
                    break;
                // A combined-promotion result replaces the big slot and its money in the billing
                // already held for that goods. A goods with no billing is ignored.
                case Common.COMBINED_PROMOTION_ORDER:
                    OrderDtlVo obj = (OrderDtlVo) data.getSerializableExtra("order_dtl"); // 获取 order_dtl
                    if (obj != null) {

                        BigDecimal money = obj.getMoney();

                        Billing temp = findBillingByGoodsId(obj.getGoods());
                        if (temp != null) {
                            temp.setOrderDtlBig(obj);
                            temp.setBigMoney(money);
                        }
                    }
                    mBillingAdapter.notifyDataSetChanged();
                    calculateTotal();
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
        mBillingAdapter.notifyDataSetChanged();
    }

    /**
     * The scan icon asks for camera permission through the base activity helper; the finish text
     * saves the order.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.tv_finish:
                saveOrder();
                break;
            default:
                break;
        }
    }

    /**
     * A null order or a null truck-sale flag counts as false.
     */
    private boolean isTruckSale() {
        Boolean isTruckSale = order != null && order.getIsTruckSale() != null ? order.getIsTruckSale() : false;
        return BooleanUtils.isTrue(isTruckSale);
    }

    /**
     * Loads the goods' images asynchronously and keeps only entries with a non-empty source URL.
     * It opens the viewer when any remain, and otherwise shows the no-image message. Failures go
     * to AsyncTaskUtils, a null result shows a long toast, and the loading indicator is dismissed
     * either way.
     */
    private void loadGoodsImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {

            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<Image> images = new ArrayList<Image>();
                            images = result.getImageList();
                            if (CollectionUtils.isNotEmpty(images)) {
                                ArrayList<String> urls = new ArrayList<String>();
                                for (int i = 0, len = images.size(); i < len; i++) {
                                    String imageAbsPath = images.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(imageAbsPath)) {
                                        urls.add(imageAbsPath);
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(urls)) {
                                    selectLargeImage(urls);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.no_image_data));
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.no_image_data));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditDeliveryOrderActivity.this, result, 6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Handles the save result. Success shows a toast, sets RESULT_OK and closes the screen. The
     * dirty-data status shows its own message and keeps the screen open for another try. Other
     * statuses go to handleMessage. Loading is dismissed in every case.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {

        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    ToastUtils.showLong("保存成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(EditDeliveryOrderActivity.this, result, 5);
                    break;
            }
            dismissLoading();
        }
    }

    /**
     * A row tap opens the combined-promotion ship screen for package-promotion goods and the
     * normal detail screen for all others. The billing passed on is null when the goods has no
     * billing yet.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            GoodsVo g = mBillingAdapter.getItem(position);
            Billing billing = findBillingByGoodsId(g.getId());
            // 组合促销商品打开组合促销发货页面
            if (g != null && StringUtils.isNotEmpty(g.getPackagePromotion())) {
                startCombinedPromotionShip(billing, g);
            } else {
                startPlaceShipOrder(billing, g);
            }
        }
    };

    /**
     * Shows the goods info dialog. Returning false lets the normal click handling run as well.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            DialogUtils.showGoodsInfoDialog(EditDeliveryOrderActivity.this, mBillingAdapter.getItem(position));
            return false;
        }

    };

    //组合促销订单商品详情
    private void startCombinedPromotionShip(Billing billing, GoodsVo goods) {

        // Uses the billing's big slot when present. Otherwise it builds a big detail from the
        // goods with the current discountRate. The result returns under COMBINED_PROMOTION_ORDER
        // and is merged in onActivityResult.
        Bundle extras = new Bundle();
        OrderDtlVo orderDtlVo;
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtlVo = billing.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            orderDtlVo.setDiscountRate(discountRate);
        }
        extras.putSerializable("order_dtl", orderDtlVo);
        extras.putSerializable("orderType", order.getType());
        startActivityForResult(CombinedPromotionGoodsShipActivity.class, extras, Common.COMBINED_PROMOTION_ORDER, sourceType);
    }
}
