package ue.ykx.order;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.GiftType;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ShoppingCartManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

/**
 * Screen for picking goods and entering quantities and prices into the billings of one order, with
 * a swipe-menu goods list and a shopping cart.
 */
public class BillingActivity extends BaseActivity
        implements View.OnClickListener, EditListHandler.ActionControl {

    private LoadErrorViewManager loadErrorViewManager;
    private NewLocationUtils locationUtils;
    private FragmentManager fragmentManager;
    private OrderVo order;
    //需要开单的商品集合
    private List<Billing> billings;
    private GoodsSelectType[] goodsSelectTypes;
    private TextView goodsCountText;
    private ImageView scanIcon;
    private List<String> selectedGoodsIds;
    private List<GoodsStockAvailablePeriod> stockAvailablePeriods;//可用库存数
    private ShoppingCartManager shoppingCartManager;
    private TextView totalMoneyText;
    private String customerId;
    private TextView titleText;
    private int selectedPosition;
    private PullToRefreshSwipeMenuListView listView;
    private View bottomView;
    private View emptyView;
    private View headerView;
    private TextView promotionText;
    private TextView screenText;
    private boolean editMode;
    private boolean copyMode;
    private boolean returnMode;
    private List<GoodsVo> screenGoodsList;
    private ArrayList<SelectorObject> selectorObjects;
    private String businessTypeId;
    private ImageView cartIcon;//购物车按钮
    private String giftTypeName;
    private GiftType giftType;
    private String warehouseId;
    private List<String> categoryIds;
    private List<GoodsVo> scanGoodsList;
    private List<Record> records;
    private List<Record> returnRecords;
    private TextView cartCountText;
    private List<GoodsVo> goodsList;
    private boolean recordMode;//是否是历史记录单
    private int entryMode;
    private boolean canOrderAllStock;
    private boolean discountEnabled;//折扣开关
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView saleModeText;
    private Goods.SaleMode saleMode;
    private TextView warehouseText;
    private MapLocation mapLocation;
    private NewScreenFragmentEdit newScreenFragmentEdit;
    private NewScreenFragmentColon newScreenFragmentColon;
    private TextView giftTypeText;
    private ShoppingCartFragment shoppingCartFragment;
    private OrderButton orderButton;
    private String orderId;
    private String sourceTag;
    private ShoppingCartAdapter shoppingCartAdapter;
    private String businessType;
    private Map<Setting.Code, Setting> settingMap;
    private int orderType;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private boolean showRate;//是否显示折扣率
    private int currentPage;//当前页
    private MapLocation customerLocation;
    private String salesmanId;
    private String storeId;
    private boolean billingPermitted;//是否允许开单
    private NumberKeyboardManager numberKeyboardManager;
    private TextView discountText;
    private boolean priceEditable;
    private boolean stockCheckEnabled;
    private TextView customerNameText;
    private Customer customer;
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    private String mKeyword;//关键字
    public FieldFilterParameter[] mParams;//分类框拼接参数
    private boolean isFirst = true; //首次加载页面
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Goods are sorted by code ascending first, with creation date ascending as the tie-breaker,
     * because the two order arrays are joined in that order.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean isAmend = false;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean hasChanges = false;
    private int pageSize = 11;
    private boolean keyboardShown = false;
    private int selectedCount = 0;
    private boolean canAppLocation = false;
    private boolean cartMode = false;
    private boolean confirmed = false;
    private boolean scanMode = false;
    private boolean fieldsLocked = false;
    private boolean allChecked = false;
    private boolean promotionOnly = false;
    private boolean pendingRefresh = false;
    private String screeningSource = "from_screening";
    private boolean canReceiptUseDiscount = true;//是否能否使用折扣
    private boolean showStock = true;
    private boolean scanModeFlag = false;
    private boolean canOrderAllStockFlag = false;
    private boolean giftEnabled = false;
    protected boolean autoFillEnabled = false;
    private String billActTag = "mBillAct";
    private int allTypeCount = 0;
    private Boolean isLoading = false;
    private int loadCount = 0;
    private String defaultGiftType = "标准";//赠品类型
    private boolean firstLoad = true;
    private String lastKeyword = null;
    private String classifyMode = null;
    private boolean loadFinished = false;
    /**
     * Builds the swipe menu for each goods row: one edit or billing item, plus a repeal item only
     * when the row's billing already holds data.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            GoodsVo goods = BillingActivity.this.mBillingAdapter.getItem(position);
            Record record;
            String goodsId;
            // In record mode the goods id comes from the record, not the adapter item. The
            // position is wrapped onto the records list, so with 5 records position 7 maps to
            // record 2.
            if (BillingActivity.this.recordMode) {
                record = BillingActivity.this.records.get(position % BillingActivity.this.records.size());
                goodsId = record.getGoodsId();
            } else {
                goodsId = goods.getId();
                record = BillingActivity.this.findRecord(goodsId);
            }
            Billing billing = BillingActivity.this.getBilling(goodsId);
            SwipeMenuItem editItem = new SwipeMenuItem(BillingActivity.this.getApplicationContext());
            // Order type 41 gets the delete background. Type 1 and every other type use the main
            // color.
            switch (BillingActivity.this.orderType) {
                case 1:
                    editItem.setBackground(R.color.main_color);
                    break;
                case 41:
                    editItem.setBackground(R.color.delete_back);
                    break;
                default:
                    editItem.setBackground(R.color.main_color);
                    break;
            }
            editItem.setWidth(ScreenInfo.dpCpx(72));
            // 尚未开单的商品显示开单/退货，已开单的显示编辑
            if (billing.getOrderDtlSmall() == null && billing.getOrderDtlCenter() == null && billing.getOrderDtlBig() == null
                    && billing.getGiftBig() == null && billing.getGiftCenter() == null && billing.getGiftSmall() == null) {
                // Only order type 41 titles an unbilled row as a return. Every other type uses the
                // plain billing title.
                if (BillingActivity.this.orderType == 41) {
                    editItem.setTitle(R.string.billing_return);
                } else {
                    editItem.setTitle(R.string.billing);
                }
            } else {
                // An already billed row always shows the main color, overriding the background
                // chosen by order type above.
                editItem.setTitle(R.string.edit);
                editItem.setBackground(R.color.main_color);
            }
            editItem.setTitleSize(16);
            // -1 is the color int 0xFFFFFFFF, which is opaque white.
            editItem.setTitleColor(-1);
            // This is the record the click listener below captures, taken as it stood when the
            // menu was built.
            Record goodsRecord = record;
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingActivity.this.editStatusManager.cancelEdit();
                    // Goods with a package promotion use the package editor. A null goods falls
                    // through to the ordinary editor.
                    if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        BillingActivity.this.editPackageBilling(billing, goods);
                    } else {
                        BillingActivity.this.editBilling(billing, goodsRecord, goods);
                    }
                }
            });
            menu.addMenuItem(editItem);
            // Repeal is offered only when there is something to remove.
            if (billing.haveData()) {
                SwipeMenuItem repealItem = new SwipeMenuItem(BillingActivity.this.getApplicationContext());
                repealItem.setBackground(R.drawable.btn_slide_delete_selector);
                repealItem.setWidth(ScreenInfo.dpCpx(72));
                repealItem.setTitle(R.string.repeal);
                repealItem.setTitleSize(16);
                repealItem.setTitleColor(-1);
                repealItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BillingActivity.this.editStatusManager.cancelEdit();
                        BillingActivity.this.removeBilling(billing);
                        // After a repeal, both the list rows and the status bar are refreshed, so
                        // totals and counts match the remaining billings.
                        BillingActivity.this.mBillingAdapter.notifyDataSetChanged();
                        BillingActivity.this.refreshStatusBar();
                    }
                });
                menu.addMenuItem(repealItem);
            }
        }
    };
    /**
     * Builds the cart rows' menus. Every cart row gets both edit and repeal.
     */
    private SwipeMenuCreator cartSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            SwipeMenuItem item = new SwipeMenuItem(BillingActivity.this.getApplication());
            item.setBackground(R.color.order_selected_text);
            item.setWidth(ScreenInfo.dpCpx(88));
            item.setTitle(R.string.edit);
            item.setTitleSize(16);
            item.setTitleColor(-1);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one this menu was built for. The billing is read from
                    // the adapter only when the item is clicked.
                    Billing billing = (Billing) BillingActivity.this.shoppingCartAdapter.getItem(position);
                    List<GoodsVo> goods = BillingActivity.this.shoppingCartAdapter.getGoods();
                    GoodsVo vo;
                    if (goods != null && goods.size() > 0) {
                        // 取最后一个与开单商品匹配的商品
                        vo = null;
                        for (GoodsVo candidate : goods) {
                            if (StringUtils.equals(billing.getGoodsId(), candidate.getId())) {
                                vo = candidate;
                            }
                        }
                    } else {
                        vo = null;
                    }
                    if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                        BillingActivity.this.editPackageBilling(billing, vo);
                    } else {
                        BillingActivity.this.editBilling(billing, null, vo);
                    }
                }
            });
            menu.addMenuItem(item);
            SwipeMenuItem repealItem = new SwipeMenuItem(BillingActivity.this.getApplication());
            repealItem.setBackground(R.color.delete_back);
            repealItem.setWidth(ScreenInfo.dpCpx(88));
            repealItem.setTitle(R.string.repeal);
            repealItem.setTitleSize(16);
            repealItem.setTitleColor(-1);
            repealItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Billing billing = (Billing) BillingActivity.this.shoppingCartAdapter.getItem(position);
                    BillingActivity.this.removeBilling(billing);
                    // After a removal, the cart adapter is reloaded from the full billings list,
                    // not patched row by row.
                    BillingActivity.this.shoppingCartAdapter.refreshBillings(BillingActivity.this.billings);
                    BillingActivity.this.refreshStatusBar();
                }
            });
            menu.addMenuItem(repealItem);
        }
    };
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> base) {
            // Pull-down always reloads from page 0.
            BillingActivity.this.loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> base) {
            // Pull-up requests whatever currentPage holds. This listener does not change it.
            BillingActivity.this.loadingData(BillingActivity.this.currentPage);
        }
    };
    private AdapterView.OnItemClickListener cartItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
            if (BillingActivity.this.goodsSelectType == GoodsSelectType.promotion) {}
            // Cart clicks act only in cart mode and only while there is at least one billing.
            if (BillingActivity.this.cartMode && CollectionUtils.isNotEmpty(BillingActivity.this.billings)) {
                List<GoodsVo> goods = BillingActivity.this.shoppingCartAdapter.getGoods();
                Billing billing = (Billing) BillingActivity.this.shoppingCartAdapter.getItem(position);
                GoodsVo vo = null;
                for (GoodsVo candidate : goods) {
                    if (StringUtils.equals(candidate.getId(), billing.getGoodsId())) {
                        vo = candidate;
                    }
                }
                // For every order type except 63, a cart click opens the same editors as the swipe
                // menu.
                if (BillingActivity.this.orderType != 63) {
                    if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                        BillingActivity.this.editPackageBilling(billing, vo);
                    } else {
                        BillingActivity.this.editBilling(billing, null, vo);
                    }
                } else if (billing.haveData()) {
                    OrderDtlVo orderDtlSmall;
                    // An existing small-unit detail is reused. Otherwise one is taken from the
                    // billing's combined detail.
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtlSmall = billing.getOrderDtlSmall();
                    } else {
                        orderDtlSmall = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                    }
                    if (vo != null && vo.getSaleMode() != null && vo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        OrderDtlVo orderDtlCenter;
                        if (billing.getOrderDtlCenter() != null) {
                            orderDtlCenter = billing.getOrderDtlCenter();
                        } else {
                            orderDtlCenter = OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
                        }
                        OrderDtlVo orderDtlBig;
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlBig = billing.getOrderDtlBig();
                        } else {
                            orderDtlBig = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                        }
                        // These aliases are what the keyboard callback captures and writes into.
                        OrderDtlVo bigDtl = orderDtlBig;
                        OrderDtlVo centerDtl = orderDtlCenter;
                        OrderDtlVo smallDtl = orderDtlSmall;
                        BillingActivity.this.numberKeyboardManager.showThreeDetailsKeyboard(orderDtlBig, orderDtlCenter, orderDtlSmall,
                                new ThreeDetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String bigQty, String bigPrice, String centerQty, String centerPrice,
                                                    String smallQty, String smallPrice) {
                                boolean result = false;
                                // Units are checked big, then center, then small. The first unit
                                // with a nonzero quantity and a zero price shows a toast, and
                                // nothing is applied. The callback returns false for that case and
                                // true once the input is applied.
                                if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigPrice)) {
                                    ToastUtils.showLong(BillingActivity.this.getString(R.string.goods) + "\u201c"
                                            + ObjectUtils.toString(billing.getGoodsName()) + "\u201d"
                                            + BillingActivity.this.getString(R.string.dialog_allowance_lu_price_zero1));
                                } else if (NumberUtils.isNotZero(centerQty) && !NumberUtils.isNotZero(centerPrice)) {
                                    ToastUtils.showLong(BillingActivity.this.getString(R.string.goods) + "\u201c"
                                            + ObjectUtils.toString(billing.getGoodsName()) + "\u201d"
                                            + BillingActivity.this.getString(R.string.dialog_allowance_center_price_zero1));
                                } else if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallPrice)) {
                                    ToastUtils.showLong(BillingActivity.this.getString(R.string.goods) + "\u201c"
                                            + ObjectUtils.toString(billing.getGoodsName()) + "\u201d"
                                            + BillingActivity.this.getString(R.string.dialog_allowance_price_zero1));
                                } else {
                                    // An empty quantity leaves that unit as it was. A zero
                                    // quantity removes the unit's detail. A nonzero quantity sets
                                    // both quantity and price on it.
                                    if (StringUtils.isNotEmpty(bigQty)) {
                                        if (NumberUtils.isNotZero(bigQty)) {
                                            BillingActivity.this.applyDtlQuantityAndPrice(bigDtl, bigQty, bigPrice);
                                            billing.setOrderDtlBig(bigDtl);
                                        } else {
                                            billing.removeOrderDtlBig();
                                        }
                                    }
                                    if (StringUtils.isNotEmpty(centerQty)) {
                                        if (NumberUtils.isNotZero(centerQty)) {
                                            BillingActivity.this.applyDtlQuantityAndPrice(centerDtl, centerQty, centerPrice);
                                            billing.setOrderDtlCenter(centerDtl);
                                        } else {
                                            billing.removeOrderDtlCenter();
                                        }
                                    }
                                    if (StringUtils.isNotEmpty(smallQty)) {
                                        // The small quantity is compared as a double, so text such
                                        // as "0.00" counts as zero.
                                        if (Double.parseDouble(smallQty) != 0.0) {
                                            BillingActivity.this.applyDtlQuantityAndPrice(smallDtl, smallQty, smallPrice);
                                            billing.setOrderDtlSmall(smallDtl);
                                        } else {
                                            billing.removeOrderDtlSmall();
                                        }
                                    }
                                    // This keeps the rule that a billing is in billings exactly
                                    // when it holds data. It is added once when it gains data and
                                    // dropped when its last unit is removed.
                                    if (billing.haveData()) {
                                        if (!BillingActivity.this.billings.contains(billing)) {
                                            BillingActivity.this.billings.add(billing);
                                        }
                                    } else if (BillingActivity.this.billings.contains(billing)) {
                                        BillingActivity.this.billings.remove(billing);
                                    }
                                    BillingActivity.this.refreshStatusBar();
                                    BillingActivity.this.shoppingCartAdapter.refreshBillings(BillingActivity.this.billings);
                                    result = true;
                                }
                                return result;
                            }
                        });
                    } else if (vo != null && vo.getSaleMode() != null
                            && vo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        OrderDtlVo orderDtlBig;
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlBig = billing.getOrderDtlBig();
                        } else {
                            orderDtlBig = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                        }
                        OrderDtlVo bigDtl = orderDtlBig;
                        OrderDtlVo smallDtl = orderDtlSmall;
                        BillingActivity.this.numberKeyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall,
                                new DoubleDetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String bigQty, String bigPrice, String smallQty, String smallPrice) {
                                boolean result = false;
                                if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigPrice)) {
                                    ToastUtils.showLong(BillingActivity.this.getString(R.string.goods) + "\u201c"
                                            + ObjectUtils.toString(billing.getGoodsName()) + "\u201d"
                                            + BillingActivity.this.getString(R.string.dialog_allowance_lu_price_zero1));
                                } else if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallPrice)) {
                                    ToastUtils.showLong(BillingActivity.this.getString(R.string.goods) + "\u201c"
                                            + ObjectUtils.toString(billing.getGoodsName()) + "\u201d"
                                            + BillingActivity.this.getString(R.string.dialog_allowance_price_zero1));
                                } else {
                                    if (StringUtils.isNotEmpty(bigQty)) {
                                        if (NumberUtils.isNotZero(bigQty)) {
                                            BillingActivity.this.applyDtlQuantityAndPrice(bigDtl, bigQty, bigPrice);
                                            billing.setOrderDtlBig(bigDtl);
                                        } else {
                                            billing.removeOrderDtlBig();
                                        }
                                    }
                                    if (StringUtils.isNotEmpty(smallQty)) {
                                        if (Double.parseDouble(smallQty) != 0.0) {
                                            BillingActivity.this.applyDtlQuantityAndPrice(smallDtl, smallQty, smallPrice);
                                            billing.setOrderDtlSmall(smallDtl);
                                        } else {
                                            billing.removeOrderDtlSmall();
                                        }
                                    }
                                    if (billing.haveData()) {
                                        if (!BillingActivity.this.billings.contains(billing)) {
                                            BillingActivity.this.billings.add(billing);
                                        }
                                    } else if (BillingActivity.this.billings.contains(billing)) {
                                        BillingActivity.this.billings.remove(billing);
                                    }
                                    BillingActivity.this.refreshStatusBar();
                                    BillingActivity.this.shoppingCartAdapter.refreshBillings(BillingActivity.this.billings);
                                    result = true;
                                }
                                return result;
                            }
                        });
                    } else {
                        OrderDtlVo smallDtl = orderDtlSmall;
                        BillingActivity.this.numberKeyboardManager.showDetailsKeyboard(orderDtlSmall,
                                new DetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String qty, String price) {
                                boolean result;
                                // A nonzero quantity with a zero price is rejected with a toast,
                                // and the billing is left unchanged.
                                if (NumberUtils.isNotZero(qty) && !NumberUtils.isNotZero(price)) {
                                    ToastUtils.showLong(BillingActivity.this.getString(R.string.goods) + "\u201c"
                                            + ObjectUtils.toString(billing.getGoodsName()) + "\u201d"
                                            + BillingActivity.this.getString(R.string.dialog_goods_allowance_price_zero));
                                    result = false;
                                } else {
                                    // An empty quantity changes nothing and refreshes nothing, yet
                                    // still returns true.
                                    if (StringUtils.isNotEmpty(qty)) {
                                        if (Double.parseDouble(qty) != 0.0) {
                                            smallDtl.setSaleQty(NumberUtils.toBigDecimal(qty));
                                            // 折让单价按负数记录
                                            smallDtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
                                            // For example, quantity 3 with price "2.5" stores a
                                            // sale price of -2.5 and money of -7.5.
                                            BigDecimal money = NumberUtils.multiply(smallDtl.getSalePrice(),
                                                    smallDtl.getSaleQty());
                                            smallDtl.setMoney(money);
                                            billing.setOrderDtlSmall(smallDtl);
                                            if (!BillingActivity.this.billings.contains(billing)) {
                                                BillingActivity.this.billings.add(billing);
                                            }
                                        } else {
                                            // Here a zero quantity drops the whole billing, unlike
                                            // the multi-unit keyboards, which drop only the
                                            // small-unit detail.
                                            BillingActivity.this.removeBilling(billing);
                                        }
                                        BillingActivity.this.refreshStatusBar();
                                        BillingActivity.this.shoppingCartAdapter.refreshBillings(BillingActivity.this.billings);
                                    }
                                    result = true;
                                }
                                return result;
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(R.string.loading_fail);
                }
                // Editing is cancelled after any cart-mode click, whether or not a keyboard was
                // shown.
                BillingActivity.this.editStatusManager.cancelEdit();
            }
        }
    };
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> view, View itemView, int position, long id) {
            BillingActivity.this.editStatusManager.cancelEdit();
            DialogUtils.showGoodsInfoDialog(BillingActivity.this, BillingActivity.this.mBillingAdapter.getItem(position));
            // Returning false leaves the long press unconsumed, so the list may still deliver a
            // normal item click after the dialog opens.
            return false;
        }
    };
    /**
     * The Handler is bound to the thread that creates the activity. Message 101 opens the cart for
     * the current order type, and all other messages are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    BillingActivity.this.startCart(BillingActivity.this.orderType);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private int selectedTab = 1;

    /**
     * Returns the first billing whose goods id matches, or null when none does. The comparison is
     * null-safe, so a null id matches a billing whose goods id is null.
     */
    private Billing findBilling(String goodsId) {
        Iterator<Billing> iterator = billings.iterator();
        Billing billing;
        while (iterator.hasNext()) {
            billing = iterator.next();
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        billing = null;
        return billing;
    }
}
