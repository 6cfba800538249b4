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
import ue.ykx.util.Common;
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
import android.app.FragmentTransaction;
import android.content.Intent;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Image;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.PrintManager;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.SharedPreferencesUtils;
import android.app.Fragment;
import android.os.Bundle;
import org.apache.commons.lang3.BooleanUtils;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import ue.ykx.util.FieldLengthLimit;
import android.widget.EditText;
import com.baidu.location.BDLocation;
import java.util.Arrays;
import ue.ykx.YkxApplication;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import android.text.Html;
import android.text.Spanned;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.biz.entity.OrderDtl;
import ue.ykx.adapter.ViewHolder;
import android.app.AlertDialog;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.util.DateUtils;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;
import ue.core.common.util.TypeUtils;
import ue.ykx.view.NumberKeyboardPresentFragment;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.common.util.NetworkUtils;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.selector.CommonSelectorActivity;

/**
 * Screen for picking goods and entering quantities and prices into the billings of one order, with
 * a swipe-menu goods list and a shopping cart.
 */
public class BillingActivity extends BaseActivity
        implements View.OnClickListener, EditListHandler.ActionControl {

    private LoadErrorViewManager loadErrorViewManager;
    private NewLocationUtils locationUtils;
    private FragmentManager fragmentManager;

    /** 订单  */
    private OrderVo order;
    //需要开单的商品集合
    private List<Billing> billings;
    /** 商品选择方式 */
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

    /** 列表 */
    private PullToRefreshSwipeMenuListView listView;
    /** 底部状态栏 */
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
    /** 购物车按钮 */
    private ImageView cartIcon;//购物车按钮
    private String giftTypeName;
    private GiftType giftType;
    private String warehouseId;
    private List<String> categoryIds;
    private List<GoodsVo> scanGoodsList;
    /** 记录  */
    private List<Record> records;
    private List<Record> returnRecords;
    private TextView cartCountText;
    private List<GoodsVo> goodsList;

    /**
     * When true, each row is bound from records by position, and the adapter's GoodsVo is used
     * only for fallback price, unit and promotion flags.
     */
    private boolean recordMode;
    private int entryMode = 0;
	
	/**
	 * 是否可订全部库存
	 */
	private boolean canOrderAllStock = false;

    private boolean discountEnabled = false;//折扣开关
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView saleModeText;

    /**
     * This holds the sale mode of the goods most recently added from a code lookup.
     */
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

    /** 购物车 */
    private ShoppingCartAdapter shoppingCartAdapter;
    private String businessType;
    private Map<Setting.Code, Setting> settingMap;
    /** 开单模式，为 2 时进入购物车  */
    private int orderType;
    private ScreenManager screenManager;

    /**
     * The edit status manager.
     */
    private EditStatusManager editStatusManager;
    private boolean showRate = false;//是否显示折扣率
    private int currentPage;//当前页
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private MapLocation customerLocation;
    private String salesmanId;
    private String storeId;

	private boolean billingPermitted = false;//是否允许开单
    private NumberKeyboardManager numberKeyboardManager;
    private TextView discountText;
    private boolean priceEditable;
    private boolean stockCheckEnabled;
    private TextView customerNameText;

    /** 客户 */
    private Customer customer;

    /** 临时仓  */
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    private String mKeyword;//关键字
    public FieldFilterParameter[] mParams;//分类框拼接参数
    private boolean isFirst = true; //首次加载页面
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * The default sort is code ascending, then creation date ascending. The annotation covers the
     * generic varargs call of ArrayUtils.addAll.
     */
    @SuppressWarnings("unchecked")
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(
            LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean isAmend = false;

    /** 折扣率。100代表没有打折  */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean hasChanges = false;
    private int pageSize = 11;
    private boolean keyboardShown = false;
    private int selectedCount = 0;
    private boolean canAppLocation = false;
    /** 购物车模式 */
    private boolean cartMode      = false;
    private boolean confirmed = false;
    /**
     * When true, the order ships from the temporary warehouse as a truck sale.
     */
    private boolean scanMode = false;
    private boolean fieldsLocked = false;

	/**
	 * Price limits are enforced only when this is true and selectedDate is "1" or "0".
	 */
	private boolean allChecked = false;
    private boolean promotionOnly = false;
    private boolean pendingRefresh = false;
    private String screeningSource = "from_screening";
    private boolean canReceiptUseDiscount = true;//是否能否使用折扣
    private boolean showStock = true;
    private boolean scanModeFlag = false;
    private boolean canOrderAllStockFlag = false;
    private boolean giftEnabled = false;
    /**
     * Mirrors pendingRefresh. Both are set together whenever the search toggle changes.
     */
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
            editItem.setTitleColor(Color.WHITE);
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
                        BillingActivity.this.startCombinedPromotionGoods(billing, goods);
                    } else {
                        BillingActivity.this.startPlaceOrder(billing, goodsRecord, goods);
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
                repealItem.setTitleColor(Color.WHITE);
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
            item.setTitleColor(Color.WHITE);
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
                        BillingActivity.this.startCombinedPromotionGoods(billing, vo);
                    } else {
                        BillingActivity.this.startPlaceOrder(billing, null, vo);
                    }
                }
            });
            menu.addMenuItem(item);
            SwipeMenuItem repealItem = new SwipeMenuItem(BillingActivity.this.getApplication());
            repealItem.setBackground(R.color.delete_back);
            repealItem.setWidth(ScreenInfo.dpCpx(88));
            repealItem.setTitle(R.string.repeal);
            repealItem.setTitleSize(16);
            repealItem.setTitleColor(Color.WHITE);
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
                        BillingActivity.this.startCombinedPromotionGoods(billing, vo);
                    } else {
                        BillingActivity.this.startPlaceOrder(billing, null, vo);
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

    /** 当前选中按钮 */
    private TextView selectedTab;
    /**
     * This default applies until loadGiftType returns a result.
     */
    private String defaultGiftType2 = "\u6807\u51c6";
    private List<String> billingIds;
    private List<GoodsVo> promotionGoodsList;

    private TextView headerText;
    /** 默认退货仓  */
    private String alternateWarehouse;

	/**
	 * When true, price limits are skipped just as for order type 41.
	 */
	private boolean billingReturn = false;

	/**
	 * 售价管控方式，"1":超出上下限不能下单 "0":超出上下限时提示是否继续
	 */
	private String selectedDate;
    /**
     * 是否允许负库存
     */
    private boolean allowNegativeInventory;
    /**
     * 是否允许销售0库存商品
     */
    private boolean allowSaleNegativeInventory;
	private boolean priceChangeByLuQty;
//收单列表

	private boolean cartVisible = false;
//加载异常管理控件

	private TextView discountRateView;
	private Boolean flagChecked = false;
//订单 收单 信息
	private boolean approveFlag = false;
	private String modifiedPriceApproveControl;
	private String deliveryDate;
	private String filterKeyword = null;
	private boolean manualApproveModifiedPrice = false;

	private boolean canTruckSaleFee = true;
	private String currentWarehouse;
//收单
	private String creditCheckFlag;
    /**
     * Goods list saved before searching. Non-null means a snapshot is held.
     */
    private List<GoodsVo> savedGoodsList;

    /**
     * Cleared only by checkLocationPermission after profile "2" passes every check.
     */
    private boolean isLocationRequired = true;
    private TextView discountTextView;
    private TextView allTypeView;
    private MapLocation mapLocation2;
//是否为修改订单
    /**
     * This is only ever compared with "return". It stays null when the extra is absent.
     */
    private String billingReturnFlag = null;
    /** 购物车数量 */
    private TextView cartCountView;
    /** 订货栏 */
    private TextView billingCountText;
    /** 合计金额 */
    private TextView amountText;
    /** 数量 */
    private TextView quantityTextView;

    private TextView amountTextView;

    private View orderStockIcon;

    private boolean showGoodsImage;

    /**
     * Only the value 22 changes behaviour here. It makes the whole-unit price apply only to
     * entireSales goods, instead of to every mode except sparePartsSales.
     */
    private int billingType = 0;

    private NewScreenFragmentEdit editScreenFragment;

    private NewScreenFragmentColon colonScreenFragment;
    private List<Record> allRecords;

    private List<String> packagePromotionGoodsIds;
    private int savedPosition;

    private TextView savedTab;

    /** 下次自动暂存的倍数 */
    private int selectedTab2 = 1;

	/**
	 * 是否开启有效期
	 */
	private boolean availablePeriodEnabled = false;
//购物车适配器

    private boolean cartEditable;
    private int inputHeightThreshold;
    private ImageView arrowImageView;
    private String temporaryWarehouse;

    /**
     * Returns the first billing whose goods id matches, or null when none does. The comparison is
     * null-safe, so a null id matches a billing whose goods id is null.
     */
    private Billing findBillingByGoodsId(String goodsId) {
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

    // 异步加载商品图片
    private void loadImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // Only non-empty source URLs are kept. If none remain, the same no-image
                        // toast is shown as for an empty image list.
                        ArrayList<String> list = new ArrayList<>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            list = new ArrayList<>();
                            int size = images.size();
                            for (int i = 0; i < size; i++) {
                                Image image = images.get(i);
                                String sourceUrl = image.getSourceUrl();
                                if (StringUtils.isNotEmpty(sourceUrl)) {
                                    list.add(sourceUrl);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(list)) {
                                selectLargeImage(list);
                            } else {
                                // 弹出提示没有图片信息
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                            }
                        } else {
                            // 弹出提示没有图片信息
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                        }
                        break;
                    default:
                        // 处理错误信息
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, null);
                        break;
                    }
                } else {
                    // 提示加载失败
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }
                // Loading is dismissed after success, error and null results alike.
                dismissLoading();
            }
        });
        task.execute();
    }

    // 加载赠品类型的详情
    private void loadGiftType(String giftTypeId) {
        LoadGiftTypeDetailAsyncTask task = new LoadGiftTypeDetailAsyncTask(this, giftTypeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult result) {
                if (result != null) {
                    giftType = result.getGiftType();
                    // The loaded gift type's own type replaces the default set at declaration.
                    defaultGiftType2 = giftType.getType();
                }
            }
        });
        task.execute();
    }

    private Record findRecord(String goodsId) {
        Record record = null;

        // This returns the first record whose goods id matches, or null when none does. records
        // must be non-null.
        for (Record r : records) {
            if (r.getGoodsId().equals(goodsId)) {
                record = r;
                break;
            }
        }

        return record;
    }

    /**
     * 根据商品条码加载商品
     * @param code
     *            商品条码号
     */
    private void loadGoods(String code) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, order.getCustomer(), order.getDeliveryWarehouse(),
                GoodsSelectType.all, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
            
            private void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        // Retrying reloads with the same code and shows loading again first.
                        loadGoods(code);
                    }
                });
            }
            
            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<GoodsVo> goodses = result.getGoodses();
                        // A null or empty list means no goods matched the code. More than one
                        // match lets the user pick. Exactly one match is added directly after
                        // leaving edit mode.
                        if (!CollectionUtils.isNotEmpty(goodses)) {
                            ToastUtils.showShort(R.string.not_code);
                        } else if (goodses.size() > 1) {
                            loadErrorViewManager.hide();
                            new BillingSelectGoodsManager(BillingActivity.this)
                            .show(new SelectGoodsFragment.SelectGoodsCallback() {
                                @Override
                                public boolean callback(GoodsVo goods) {
                                    if (goods != null) {
                                        // The sale mode is taken from the picked goods before it
                                        // is added, so addGoods sees the current mode.
                                        saleMode = goods.getSaleMode();
                                        addGoods(goods);
                                    }
                                    return true;
                                }
                            }, goodses);
                        } else {
                            editStatusManager.cancelEdit();
                            GoodsVo goods = goodses.get(0);
                            saleMode = goods.getSaleMode();
                            addGoods(goods);
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showLoadError(errorMessage);
                            }
                        });
                        break;
                    }
                } else {
                    // A null result shows both the retryable error view and a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }
                // Loading is dismissed on every path, including after the picker is shown.
                dismissLoading();
            }
        });
        task.execute();
    }

    // 连接设备并且打印
    private void connectAndPrint(String noLockMac) {
        showLoading(R.string.connecting_device);
        PrintManager.connect(noLockMac, new PrintManager.PrintCallback() {
            @Override
            public void callback(boolean isDeviceReady) {
                if (isDeviceReady) {
                    List<OrderDtlVo> orderDtlVoList = OrderUtils.getBillingParameter(billings);
                    if (order != null) {
                        PrintManager.loadCustomerDetails(order.getCustomer());
                    }
                    PrintManager.printOrder(order, orderDtlVoList);
                }
                dismissLoading();
                // The finish broadcast and finish() run whether or not the device was ready. Only
                // the printing itself depends on the connection.
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                finish();
            }
        });
    }

    /**
     * 按默认折扣率计算金额
     * 
     * @param totalMoney
     * @return
     */
    private BigDecimal applyRate(BigDecimal totalMoney) {
        // Only a rate above zero is applied; a null, zero or negative rate leaves the total
        // unchanged. The rate is a percentage, so 100 means no discount. For example, a total of
        // 200 at rate 85 gives 200 * 85 / 100 = 170. Dividing by 100 always terminates, so no
        // rounding mode is needed.
        if (defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            totalMoney = totalMoney.multiply(defaultDiscountRate).divide(new BigDecimal(100));
        }
        return totalMoney;
    }

    private void finishWithResult(Intent data, boolean isPrint, boolean isTemporary) {
        // A temporary order sets no result and does not finish, so the activity stays open. When
        // the extras are written, "temporary_order" is therefore always false.
        if (!isTemporary) {
            data.putExtra("is_print", isPrint);
            data.putExtra("order_id", order.getId());
            data.putExtra("temporary_order", isTemporary);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void loadPromotionGoods(List<String> goodsIds, String type) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(),
                GoodsSelectType.promotion, null, false, null, goodsOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodses, int total) {
                if (CollectionUtils.isNotEmpty(goodses)) {
                    // promotionGoodsList is replaced only when the list is not empty. An empty result
                    // leaves the previous goods and skips promotion handling.
                    promotionGoodsList = goodses;
                    loadGoods(billingIds, type);
                }
            }
        });
        task.execute();
    }

    /**
     * 加载个人设置数据
     * 
     * @param code
     */
    private void loadUserSetting(EnterpriseUserSetting.Code code) {
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        switch (code) {
                        case temporaryWarehouse:
                            temporaryWarehouse = result.getEnterpriseUserSetting() != null ? ObjectUtils.toString(result.getEnterpriseUserSetting().getValue()) : null;
                            // The switch icon is shown only when a temporary warehouse is
                            // configured.
                            if (StringUtils.isNotEmpty(temporaryWarehouse)) {
                                headerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                            }
                            break;
                        case defaultReturnWarehouse:
                            if (result.getEnterpriseUserSetting() != null) {
                                alternateWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                            }
                            break;
                        case orderGoodsQtyForNonTruckSale:
                        case orderGoodsQtyForTruckSale:
                            if (result.getEnterpriseUserSetting() != null) {
                                orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                            } else {//如果没有设置 提示
                                // Without this setting, orderGoodsQtys keeps its previous value
                                // and the user is prompted to set it.
                                showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                            }
                            // This continues whether or not the quantity setting exists. Order
                            // type 2 opens the cart, and any other type loads the goods list.
                            if (orderType == 2) {
                                startCart(orderType);
                            }else {
                                    loadingData(0);
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        // Any failure to load a user setting ends the activity. A null result does
                        // the same below.
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_user_fail));
                                dismissLoading();
                                finish();
                            }
                        });
                        break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 添加商品。
     * 
     * @param billingGoodsVo
     */
    private void addGoods(GoodsVo billingGoodsVo) {
        //找到这个商品信息
        String goodsId = billingGoodsVo.getId();
        Record record = findRecord(goodsId);
        Billing billing = getBilling(goodsId);
        //商品是否有组合促销
        if (billingGoodsVo != null && StringUtils.isNotEmpty(billingGoodsVo.getPackagePromotion())) {
            // 加载促销商品中的套装商品
            startCombinedPromotionGoods(billing, billingGoodsVo);
        } else {
            startPlaceOrder(billing, record, billingGoodsVo);
        }
    }

    /**
     * 删除商品。
     * 
     * @param dtl
     */
    private void removeGoods(OrderDtlVo dtl) {
        Billing billing = findBillingByGoodsId(dtl.getGoods());
        // The billing leaves the list only when removeOrderDtl returns false. Otherwise it stays,
        // with one detail fewer.
        if (billing != null && !billing.removeOrderDtl()) {
            billings.remove(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 设置详情数量和单价
     * 
     * @param dtl
     * @param qty
     * @param price
     */
    private void applyDtlQuantityAndPrice(OrderDtlVo dtl, String qty, String price) {
        dtl.setSaleQty(NumberUtils.toBigDecimal(qty));
        // The price is stored with a minus sign prepended, so the sale price and the money are
        // both negative. For example, qty "2" and price "5" give a sale price of -5 and money of
        // -10.
        dtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        dtl.setMoney(NumberUtils.multiply(dtl.getSalePrice(), dtl.getSaleQty()));
    }

    // 在右侧区域添加 Fragment 并加入返回栈
    private void showFragment(BaseActivity.BaseFragment bf, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The fragment is added over the right pane rather than replacing it. Adding it to the
        // back stack under the same tag lets Back remove it.
        transaction.add(R.id.fl_right_screen, bf, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * 添加开单商品
     * @param billing
     */
    private void addBilling(Billing billing) {
        // The contains check keeps a billing from appearing twice when the same goods is added
        // again. The adapters and the total are refreshed either way.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

	/**
	 * 按商品销售方式弹出对应键盘，需要时先检查销售价上下限
	 */
	private void chooseKeyboard(final Billing billing, final GoodsVo goodsVo) {
		// 保存商品最近折扣率，没有时用默认折扣率
		if (goodsVo.getRecentDiscountRate() != null) {
			// The discount is stored as an int, so intValue drops any fraction: a recent rate of
			// 95.5 is saved as 95. It is written on every call before any price check, so it is
			// saved even when a limit later blocks the keyboard.
			SharedPreferencesUtils.putInt(this, "num", "discount", goodsVo.getRecentDiscountRate().intValue());
		} else {
			// Without a recent rate, the default 100 is stored.
			SharedPreferencesUtils.putInt(this, "num", "discount", defaultDiscountRate.intValue());
		}

		// Order type 41 and a return billing skip every price limit and open the keyboard that
		// matches the sale mode directly.
		if (orderType == 41 || billingReturn) { // 此时不检查销售价上下限
			// getSaleMode() must not be null here, because equals is called on its result.
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
				showThreeKeyboard(billing,goodsVo);
			}else if(goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){
				showDoubleKeyboard(billing,goodsVo);
			}else{
				showNumverKeyboard(billing, goodsVo);
			}
		}else{
			// 销售价格管控
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				// Only the first detail found is checked, in the order whole unit, middle pack,
				// loose unit. Once a whole-unit detail exists, the middle-pack and loose-unit
				// prices are never compared against their limits. In this "1" mode a price outside
				// a limit only shows a dialog, and no keyboard opens for this item.
				if ((allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("1"))) {
					OrderDtlVo orderDtlBig;
					// A detail already held by the billing takes precedence. Only when it is null
					// is one built from the goods through OrderUtils, and that result may itself
					// be null.
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlCenter;
					if(billing.getOrderDtlCenter()!=null){
						orderDtlCenter = billing.getOrderDtlCenter();
					}else{
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}

					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					// Read once and used only by the middle-pack and loose-unit conversions below.
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlBig != null) {
						// A missing sale price counts as zero. Whenever a lower limit is set, an
						// item without a price therefore fails the lower-limit check.
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						// The lower limit is tested before the upper one, so at most one dialog
						// appears. BigDecimal.compareTo ignores scale, so a price equal to a limit
						// (10.0 against 10.00) passes both checks.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										// Only the confirm button has an action here, and it just
										// dismisses the loading view. The cancel button triggers
										// nothing in this listener, and neither button opens the
										// keyboard.
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							// Both limits are absent or satisfied, so the three-unit keyboard
							// opens.
							showThreeKeyboard(billing,goodsVo);
						}
					}else if(orderDtlCenter != null){
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();

						// The middle-pack limits are derived from the limits on this detail by
						// dividing by luQty and then multiplying by midQty. For example, a limit
						// of 120 with luQty 12 and midQty 6 becomes 120 / 12 * 6 = 60. The dialog
						// shows this derived value, not the stored one.
						if(minSalePrice != null){
							 //除以父单位商品转化率后乘以中包数
							minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
						}
						if(maxSalePrice != null){
							 //除以父单位商品转化率后乘以中包数
							maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
						}
						// The middle-pack sale price is compared with the derived limits, not the
						// stored ones.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}

					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// The loose-unit limits are divided by luQty, so a limit of 120 with luQty
						// 12 becomes 10. The dialog shows this derived value.
						if(minSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						// The loose-unit sale price is compared with the limits already divided by
						// luQty.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) +"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else{
						// No detail exists for any unit, so there is nothing to compare and the
						// keyboard opens.
						showThreeKeyboard(billing,goodsVo);
					}
				}else if(allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("0")){

					// In "0" mode the same details are chosen in the same order and the same
					// conversions apply. A price outside a limit asks the user instead of
					// blocking.
					OrderDtlVo orderDtlBig;
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlCenter;
					if(billing.getOrderDtlCenter()!=null){
						orderDtlCenter = billing.getOrderDtlCenter();
					}else{
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlBig != null) {
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											// Yes opens the three-unit keyboard despite the limit.
											// No only dismisses the loading view.
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else if(orderDtlCenter != null){
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();

						// Same conversion as the blocking mode: a limit of 120 with luQty 12 and
						// midQty 6 becomes 60.
						if(minSalePrice != null){
							 //除以父单位商品转化率后乘以中包数
							minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
						}
						if(maxSalePrice != null){
							// 除以父单位商品转化率后乘以中包数
							maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// Same conversion as the blocking mode: a limit of 120 with luQty 12
						// becomes 10.
						if(minSalePrice != null){
							 //散件单价除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件单价除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else{
						showThreeKeyboard(billing,goodsVo);
					}
				}else{
					// With price control off the keyboard opens at once and no limits are read.
					// Control is off when allChecked is false, or selectedDate is empty, null, or
					// anything other than "1" and "0".
					showThreeKeyboard(billing,goodsVo);
				}
			}else if(goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){
				// Bulk sales have no middle-pack detail. The whole-unit detail is checked first
				// with its limits as stored; otherwise the loose-unit limits are divided by luQty
				// before the comparison.
				if ((allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("1"))) {// 整件,散件
					OrderDtlVo orderDtlBig;
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					// Only luQty is needed here because no middle-pack conversion takes place.
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// As in three-unit sales, a limit of 120 with luQty 12 is compared as 10.
						if(minSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else{
						// Neither a whole-unit nor a loose-unit detail exists, so the double
						// keyboard opens without a check.
						showDoubleKeyboard(billing,goodsVo);
					}
				}else if(allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("0")){

					OrderDtlVo orderDtlBig;
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											// Yes opens the double keyboard despite the limit. No
											// only dismisses the loading view.
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+   NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// A limit of 120 with luQty 12 is compared and shown as 10.
						if(minSalePrice != null){
							// 散件价格除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件价格除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+   NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else{
						showDoubleKeyboard(billing,goodsVo);
					}
				}else{
					showDoubleKeyboard(billing,goodsVo);
				}
			}else{
				if ((allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("1"))) {

					OrderDtlVo orderDtlVo = null;
					// Only entire sales and spare-parts sales map to a detail. Any other sale mode
					// leaves orderDtlVo null and opens the number keyboard without a check.
					if(goodsVo!=null && goodsVo.getSaleMode()!=null &&Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlBig()!=null){
							orderDtlVo = billing.getOrderDtlBig();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
						}
					}else if(goodsVo!=null  && goodsVo.getSaleMode()!=null &&Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlSmall()!=null){
							orderDtlVo = billing.getOrderDtlSmall();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					// Limits in this branch are compared as stored, with no conversion by luQty,
					// for both entire and spare-parts sales.
					if (orderDtlVo != null) {
						BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showNumverKeyboard(billing,goodsVo);
						}
					} else {
						// Without a detail for the sale mode there is nothing to compare, so the
						// number keyboard opens.
						showNumverKeyboard(billing,goodsVo);
					}
				}else if(allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("0")){

					OrderDtlVo orderDtlVo = null;
					if(goodsVo!=null && goodsVo.getSaleMode()!=null &&Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlBig()!=null){
							orderDtlVo = billing.getOrderDtlBig();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
						}
					}else if(goodsVo!=null  && goodsVo.getSaleMode()!=null &&Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlSmall()!=null){
							orderDtlVo = billing.getOrderDtlSmall();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					if (orderDtlVo != null) {
						BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											// Yes opens the number keyboard despite the limit. No
											// only dismisses the loading view.
											switch (whichBtn) {
												case R.id.tv_yes:
													showNumverKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showNumverKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showNumverKeyboard(billing,goodsVo);
						}
					} else {
						showNumverKeyboard(billing,goodsVo);
					}
				}else{
					showNumverKeyboard(billing,goodsVo);
				}
			}
		}
	}
	private void startPlaceOrder(Billing billing, Record record, GoodsVo goods) {
		Bundle bundle = new Bundle();
		if(orderType==2){
			bundle.putBoolean("is_billing_return", billingReturn);
		}
		if(this.orderType==1){
			bundle.putBoolean("is_billing_return", billingReturn);
		}
		// The quantity pair is passed only when exactly two entries exist.
		if(this.orderGoodsQtys!=null&&orderGoodsQtys.length==2){
			bundle.putSerializable("order_goods_qty1", orderGoodsQtys[0]);
			bundle.putSerializable("order_goods_qty2", orderGoodsQtys[1]);
		}
		bundle.putBoolean("is_truck_sale", isTruckSale());
		bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
		bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
		bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
		bundle.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
		bundle.putBoolean("is_use_discount_rate", showRate);
		bundle.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
		bundle.putString("approve_order_modified_price_control", modifiedPriceApproveControl);
		// The approval settings travel in these fields. allChecked and selectedDate carry the
		// unnormal-price setting, and hasChanges and deliveryDate carry the gift setting, as
		// applySettings fills them.
		bundle.putBoolean("manual_approve_order_unnormal_price", allChecked);
		bundle.putString("approve_order_unnormal_price_control", selectedDate);
		bundle.putBoolean("manual_approve_order_gift", hasChanges);
		bundle.putString("approve_order_gift_control", deliveryDate);
		bundle.putString("customer_id", order.getCustomer());
		bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());

		// A null flag is treated as allowing price change.
		if(goods.getEnablePriceChange()!=null)
			bundle.putBoolean("enable_price_change", goods.getEnablePriceChange());
		else
			bundle.putBoolean("enable_price_change", true);
		//添加按记录收单的补充
		if (recordMode&&StringUtils.isEmpty(goods.getId()) && record != null)
			goods = record.getGoods();


		// Routing is checked in this order: goods with an available period (unless the order is an
		// owe-goods order), then three-unit goods, then bulk goods, then everything else. Goods
		// with an available period never reach the three-unit screen. Request code 59 is shared by
		// the available-period and unit screens, 78 is the three-unit screen and 58 is the plain
		// screen.
		if (goods.getAvailablePeriod() != null && order != null && order.getType() != null && !order.getType().equals(Order.Type.oweGoodsOrder)) {
			bundle.putSerializable("goods", goods);
			bundle.putSerializable("billing", billing);
			if (goods.getRecentDiscountRate() != null) {
				// A recent discount rate is passed on only if it is non-zero and the order type is
				// 1, or whenever the type is 2 or 41, even when it is zero. A recent rate of 0
				// gives defaultDiscountRate for type 1 but "0" for type 2. A null recent rate
				// always gives the default.
				if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41)
					bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
				else
					bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			} else
				bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());
			startActivityForResult(AvailablePeriodActivity.class, bundle, 59, orderType);
		} else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
			//三层单位商品跳转
			bundle.putSerializable("goods", goods);
			bundle.putSerializable("billing", billing);
			if (goods.getRecentDiscountRate() != null) {
				if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41)
					bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
				else
					bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			} else
				bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());
			startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, orderType);
		} else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
			bundle.putSerializable("record", record);
			bundle.putSerializable("goods", goods);
			bundle.putSerializable("billing", billing);
			if (goods.getRecentDiscountRate() != null) {
				if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41)
					bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
				else
					bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			} else
				bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());
			startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, orderType);
		} else {

			if (record != null) {
				bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
			}

			// Spare-parts goods take the small gift, and any other mode, including null, takes the
			// big gift. In this branch billing must be non-null.
			if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
				bundle.putSerializable("gift", billing.getGiftSmall());
			} else {
				bundle.putSerializable("gift", billing.getGiftBig());
			}


			// An existing small detail is preferred over a big one; only when the billing has
			// neither is a fresh detail built.
			if (billing.getOrderDtlSmall() != null)
				bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
			else if (billing.getOrderDtlBig() != null)
				bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
			else {
				OrderDtlVo orderDtl;
				//替代按记录收单
				if (record != null && record.getOrderStockDtlSmall() != null) {
					orderDtl = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
					if (record.getGoods().getSaleMode() != null) {
						orderDtl.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods().getPrice() : record.getGoods().getLuPrice());
						orderDtl.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods().getUnit() : record.getGoods().getLuUnit());
					} else {
						orderDtl.setSalePrice(record.getGoods().getPrice());
						orderDtl.setSaleUnit(record.getGoods().getUnit());
					}
				} else {
					if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
						orderDtl = OrderUtils.getOrderDtlSmall(goods);
					} else
						orderDtl = OrderUtils.getOrderDtlBig(goods);
				}

				//如果商品的上次折扣率不为空且不为零，则默认显示上次收单时的折扣率
				if (goods.getRecentDiscountRate() != null) {
					if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
						orderDtl.setDiscountRate(goods.getRecentDiscountRate());
					} else {
						orderDtl.setDiscountRate(defaultDiscountRate);
					}
				} else
					orderDtl.setDiscountRate(defaultDiscountRate);
				bundle.putSerializable("order_dtl", orderDtl);
			}

			// This also overwrites the activity's saleMode field with the mode of the goods just
			// opened.
			saleMode = goods.getSaleMode();
			bundle.putSerializable("saleMode", saleMode);

			bundle.putSerializable("orderType", order.getType());
			bundle.putSerializable("orderStatus", order.getStatus());

			bundle.putString("goods_id", goods.getId());
			bundle.putSerializable("goods", goods);
			// The price source must be non-null here, because it is converted with toString.
			bundle.putString("price_source", goods.getPriceSource().toString());

			startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, orderType);
		}
	}
	/**删除线上暂存订单*/
	private void deleteOrder(String id){
		showCancelableLoading(R.string.in_process_of_rejected);
		DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, id, true);
		deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				// The result is only logged; status 0 means the delete succeeded.
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						LogUtils.i("暂存订单: ", "删除成功！");
						break;
					default:
						LogUtils.i("暂存订单: ", "删除失败！");
				}
			}
		});
		deleteOrderAsyncTask.execute();
	}
	/**
	 * Precedence matters: approval wins for type 2 when approveFlag is set. Otherwise a type 2
	 * order, or a type 41 order being amended, is updated only when it is not temporary. Every
	 * other case, including any temporary order, is saved as a new order.
	 */
	private void submitOrder(boolean send) {
		if (approveFlag && orderType == 2) {
			approveOrder(send);
		} else if ((orderType == 2 && order != null
				&& (order.getIsTemporary() == null || order.getIsTemporary() == false))) {
			updateOrder(send);
		} else if ((orderType == 41 && BooleanUtils.isTrue(isAmend)
				&& order != null && (order.getIsTemporary() == null || order.getIsTemporary() == false))) {
			updateOrder(send);
		} else {
			createOrder(send);
		}
	}
	private void updateOrder(boolean send){
		List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(this.billings);
		UpdateOrderAsyncTask updateOrderAsyncTask = new UpdateOrderAsyncTask(this, order,
				orderDtls);
		updateOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(null,
				send, false,  false, false));
		updateOrderAsyncTask.execute();
		showLoading(R.string.common_save_loading);
	}
	private void createOrder(boolean send){
		//如果当前身份有发货仓库，且配置发货仓库字段不为空，则赋值为配置的发货仓库
		if(BooleanUtils.isFalse(order.getIsTruckSale())){
			if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
			    if (StringUtils.isEmpty(deliveryWarehouse)) {
					if(orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != null){
						order.setDeliveryWarehouse(alternateWarehouse);
					}else{
						order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
					}
				} else {
					if(orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != ""){
						order.setDeliveryWarehouse(alternateWarehouse);
					}else{
						order.setDeliveryWarehouse(deliveryWarehouse);
					}
				}
			} else {
				if(orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != ""){
					order.setDeliveryWarehouse(alternateWarehouse);
				}else{
					order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
				}
			}
		}
		List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(this.billings);
		List<OrderStockDtlVo> orderStockDtls = OrderUtils.getRecordParameter(this.records);
		// The id must be read before it is cleared on the next line; the callback receives this
		// old id.
		String oldOrderId = order.getId();//取得旧订单ID
		order.setId(null);//将订单ID重置，由服务端保存为新订单
		// The current user is recorded as shipper only when logged in with the logistics app
		// authorization and the last role is shipper.
		if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)&&PrincipalUtils.getLastRole(this)!=null&&PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)){
			order.setShipper(PrincipalUtils.getId(this));
			order.setShipperName(PrincipalUtils.getName(this));
		}
		SaveOrderAsyncTask saveOrderAsyncTask = new SaveOrderAsyncTask(
				this,
				order,
				orderDtls,
				orderStockDtls,
				this.mapLocation, null, false, false, flagChecked);
		saveOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(oldOrderId, send, false, true, false));
		saveOrderAsyncTask.execute();
		showLoading(R.string.common_save_loading);

	}


	private void setScreenButtonEnabled(boolean enable) {
		OrderButton buttonObScreen = (OrderButton)this.findViewById(R.id.ob_screen);
		if (buttonObScreen != null) {
			if (enable ) {
				buttonObScreen.setBackgroundResource(R.drawable.btn_common_selector);
				buttonObScreen.setOnClickListener(this);
			} else {
				buttonObScreen.setBackgroundResource(R.drawable.btn_not_click_back);
				// The listener is removed as well as the look changed, so a disabled button
				// ignores clicks.
				buttonObScreen.setOnClickListener(null);
			}
		}
	}
	//审核订单
	private void approveOrder(boolean send){
		// Approval sends a new order holding only the id and warehouse, plus the details. A
		// non-empty currentWarehouse replaces the order's own warehouse.
		OrderVo orderVo = new OrderVo();
		orderVo.setId(this.order.getId());
		// 如果仓库不为空，就修改仓库
		if (StringUtils.isNotEmpty(this.currentWarehouse)) {
			orderVo.setDeliveryWarehouse(this.currentWarehouse);
		} else {
			orderVo.setDeliveryWarehouse(this.order.getDeliveryWarehouse());
		}
		List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(this.billings);
		UpdateOrderAsyncTask updateOrderAsyncTask = new UpdateOrderAsyncTask(this,
				orderVo, orderDtlVos, UpdateOrderAsyncTask.UPDATE_TYPE_APPROVE);
		updateOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(
				null, send, false,  false, false));
		updateOrderAsyncTask.execute();
		showLoading(R.string.common_save_loading);
	}

	private void loadGoods(final List<String> billingIds, final String source) {
		LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(
				this, 99, this.order.getCustomer(), billingIds,
				this.order.getDeliveryWarehouse(), GoodsSelectType.all, null, false,
				null, goodsOrders);
		loadGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
			@Override
			public void callback(List<GoodsVo> data, int recordTotal) {
				if (data!=null){
					// A screening load refreshes the billing adapter and then posts message 101,
					// so the switch to cart mode runs on the handler after this callback returns.
					// Any other source replaces the list adapter with the shopping cart.
					if (source!=null && source.equals(screeningSource)){
						mBillingAdapter.notifyDataSetChanged(data);
						goodsList = data;
						mHandler.sendEmptyMessage(101);
					}else {
						listView.setAdapter(shoppingCartAdapter);
						listView.setMenuCreator(cartSwipeMenuCreator);
						shoppingCartAdapter.initGoods(data);
						shoppingCartAdapter.initParameter(keyboardShown);
						shoppingCartAdapter.notifyDataSetChanged(billings);
					}
				}
				// Cart mode is set even when data is null.
				cartMode = true;
				dismissLoading();
			}
			@Override
			public void loadError(String errorMsg){
				loadErrorViewManager.show(errorMsg, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showLoading();
						// A retry passes a null source, so it always takes the shopping-cart path
						// and uses the billingIds field, not the list given to the first call.
						loadGoods(BillingActivity.this.billingIds,null);
					}
				});
			}
		});
		loadGoodsListAsyncTask.execute();
	}

	/**
	 * A null map is ignored. Settings are applied in the map's iteration order. The canAppLocation
	 * and operationsUnLocationControl entries each check location permission using the other's
	 * current value, so only the later of the two sees both settings.
	 */
	private void applySettings(Map<Setting.Code, Setting> settingMap){
		if (settingMap==null) return;
		for (Map.Entry<Setting.Code, Setting> entry:settingMap.entrySet()){
			switch (entry.getKey()){
				case allowNegativeInventory://允许负库存销售
					// Boolean.valueOf gives true only for "true" in any letter case; a null or
					// other value gives false.
					this.allowNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
					break;
				case allowSaleNegativeInventory:
					this.allowSaleNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
					break;
				case canOrderAllStock://可以对全部库存进行销售
					this.canOrderAllStock = Boolean.valueOf(entry.getValue().getValue());
					break;
				case priceChangeByluQty:
					this.priceChangeByLuQty = Boolean.valueOf(entry.getValue().getValue());
					break;
				case useDiscountRate://收单时默认折扣率为客户折扣率
					this.showRate = Boolean.valueOf(entry.getValue().getValue());
					// The customer's rate is used only when customer is already set and its rate
					// is non-zero; otherwise the default is 100.
					if (showRate){
						findViewById(R.id.tr_rate).setVisibility(View.VISIBLE); //显示折扣率
						if(customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
							defaultDiscountRate = customer.getDiscountRate();
						} else {
							defaultDiscountRate = new BigDecimal(100);
						}
						discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));//赋值折扣率
					}else {
						findViewById(R.id.tr_rate).setVisibility(View.GONE);//折扣率
					}
					break;
				case canAppLocation://可以定位
					this.canAppLocation = Boolean.valueOf(entry.getValue().getValue());
					if (orderType != 2) {
						getLocationInformation(canAppLocation);//获取当前位置信息
						checkLocationPermission(canAppLocation, filterKeyword);
					}else if (canAppLocation){
						fineLocationPermissions();
					}
					break;
				case manualApproveOrderModifiedPrice://审核单价-手动审核
					this.manualApproveModifiedPrice = Boolean.valueOf(entry.getValue().getValue());
					break;
				case approveOrderModifiedPriceControl://审核-修改价格管控
					this.modifiedPriceApproveControl = entry.getValue().getValue();
					break;
				case manualApproveOrderUnnormalPrice://审核-手动审核非常用价
					this.allChecked = Boolean.valueOf(entry.getValue().getValue());
					break;
				case approveOrderUnnormalPriceControl://审核-非常用价管控
					this.selectedDate = entry.getValue().getValue();
					break;
				case manualApproveOrderGift://审核订单-手动审核赠品
					this.hasChanges = Boolean.valueOf(entry.getValue().getValue());
					// The gift setting is also kept in the "user" preferences so other screens can
					// read it.
					SharedPreferencesUtils.putBoolean(this, "user", "is_open_the_gift", this.hasChanges);
					break;
				case approveOrderGiftControl://审核订单-非常用赠品数量管控
					this.deliveryDate = entry.getValue().getValue();
					SharedPreferencesUtils.putString(this, "user", "is_open_the_gift_num", this.deliveryDate);
					break;
				case manualApproveOrderUnnormalCreditLimit://是否允许特殊信用额度
					this.cartVisible = Boolean.valueOf(entry.getValue().getValue());
					break;
				case approveOrderUnnormalCreditLimitControl://信用管控
					creditCheckFlag = entry.getValue().getValue();
					break;
				case goodsCategoryLevels://分级方式
					this.classifyMode = entry.getValue().getValue();
					break;
				case defaultGiftType:
					defaultGiftType = entry.getValue().getValue();
					if (defaultGiftType != null){
						loadGiftType(defaultGiftType);
					}
					break;
				case canSaleManReceiptUseDiscount://业务员使用折扣率
					this.canReceiptUseDiscount = entry.getValue().getBooleanValue(true);
					break;
				case canTruckSaleFee://是否可使用车销费用
					this.canTruckSaleFee = entry.getValue().getBooleanValue(true);
					break;
				case operationsUnLocationControl:
					filterKeyword = entry.getValue().getValue();
					if (orderType != 2) {
						checkLocationPermission(canAppLocation, filterKeyword);
					}
					break;
				case canAppBillingChangeMold://是否允许切换收单模式
					this.billingPermitted = Boolean.valueOf(entry.getValue().getValue());
					break;
				default:
					break;
			}
		}
	}
	private void removeBillingGift(OrderDtlVo giftOrderDtl){
		Billing billing = findBillingByGoodsId(giftOrderDtl.getGoods());
		if (billing!=null){
			// The billing leaves the list only when removeGift reports that no order line is left;
			// the view visibility is refreshed either way.
			if(!billing.removeGift()){
				this.billings.remove(billing);
			}
		}
		updateViewVisibility();
	}

	private void switchScreenFragment(BaseActivity.BaseFragment targetFragment, String currentFragment) {
		FragmentManager myFragmentManage = getFragmentManager();
		// Hides the other screen fragment, records the hide on the back stack so Back restores it,
		// and shows the target. An unknown tag does nothing.
		switch (currentFragment) {
			case "NEW_SCREEN_FRAGMENT":
				Fragment fragmentDelete = myFragmentManage.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
				FragmentTransaction myFragmentTransaction = myFragmentManage.beginTransaction(); //开启事物
				myFragmentTransaction.hide(fragmentDelete);
				myFragmentTransaction.addToBackStack("hide_new_screen_fragment");
				myFragmentTransaction.show(targetFragment);
				myFragmentTransaction.commit();
				break;
			case "NEW_SCREEN_FRAGMENT_COLON":
				Fragment fragment = myFragmentManage.findFragmentByTag("NEW_SCREEN_FRAGMENT");
				myFragmentTransaction = myFragmentManage.beginTransaction(); //开启事物
				myFragmentTransaction.hide(fragment);
				myFragmentTransaction.addToBackStack("hide_new_screen_fragment");
				myFragmentTransaction.show(targetFragment);
				myFragmentTransaction.commit();
				break;
			default:
				break;
		}
	}

    /**
     * A billing whose detail removal returns false is dropped from the list before both adapters
     * refresh and the total is recomputed, so the cart and the goods list show the same state.
     */
    private void refreshBillingList(Billing billing) {
        if(billing != null ) {
            if(!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void startCombinedPromotionGoods(Billing billing, GoodsVo goods) {
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo;

        // An existing big-unit detail is passed on so the promotion screen edits the current
        // quantities. A new one gets the default discount rate.
        if(billing != null && billing.getOrderDtlBig() != null) {
            orderDtlVo = billing.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            orderDtlVo.setDiscountRate(defaultDiscountRate);
        }

        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", order.getType());
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());

        // The result comes back under request code 72.
        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, orderType);
    }

    /**
     * A profile of "0", or an empty profile while location is on, goes straight to the permission
     * request. Profile "1" only warns and lets billing go on. Profile "2" blocks billing when
     * permission or location service is missing. On Android versions below 6.0 (API 23), where
     * checkSelfPermission is unavailable, profiles "1" and "2" do nothing.
     */
    private void checkLocationPermission(boolean isLocation, String cdtProfile) {
        if ((BooleanUtils.isTrue(isLocation) && StringUtils.isEmpty(cdtProfile)) || (cdtProfile != null && cdtProfile.equals("0"))) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(isLocation) && StringUtils.isNotEmpty(cdtProfile) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int finePermission = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            int coarsePermission = checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
            if (cdtProfile.equals("1")) {
                // Missing either permission counts as a failure.
                if (finePermission == PackageManager.PERMISSION_DENIED || coarsePermission == PackageManager.PERMISSION_DENIED) {
                    ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                }
            } else if (cdtProfile.equals("2")) {
                if (finePermission == PackageManager.PERMISSION_DENIED || coarsePermission == PackageManager.PERMISSION_DENIED || BooleanUtils.isFalse(isLocationEnabled())) {
                    // Closing this dialog finishes the activity, so billing cannot go on without
                    // location under profile "2".
                    DialogUtils.showNonCancelableDialog(this, R.string.location, getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BillingActivity.this.finish();
                        }
                    });
                } else {
                    // This is the only place the location requirement is cleared, and only after
                    // profile "2" passes every check.
                    isLocationRequired = false;
                }
            }
        }
    }

    private void switchGoodsTab(TextView selectedTextView) {

        // In cart mode the marked tab is set to the cart count view, so any goods tab counts as a
        // change and reloads the list.
        if (cartMode) {
            selectedTab = (TextView) findViewById(R.id.txt_num);
        }

        // Tapping the tab that is already selected does nothing and does not reload.
        if (!selectedTextView.equals(selectedTab)) {
            switch (selectedTextView.getId()) {
                case R.id.tv_usually_orders:
                    goodsSelectType = GoodsSelectType.history;
                    // History and promotion lists are loaded with no explicit sort order. The
                    // other tabs sort by code and then creation date, the same as the field
                    // default.
                    goodsOrders = null;
                    break;

                case R.id.tv_promotion:
                    goodsSelectType = GoodsSelectType.promotion;
                    goodsOrders = null;
                    break;

                case R.id.tv_in_stock:
                    goodsSelectType = GoodsSelectType.inStock;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                            LoadGoodsListAsyncTask.createDateAscOrders);
                    break;

                case R.id.tv_all:
                    goodsSelectType = GoodsSelectType.all;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                            LoadGoodsListAsyncTask.createDateAscOrders);
                    break;

                case R.id.tv_recommend:
                    goodsSelectType = GoodsSelectType.recommend;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                            LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                default:
                    break;
            }

            // The cached list and record mode are reset so the new tab starts from the first page,
            // page 0.
            savedGoodsList = null;

            recordMode = false;

            setSelectedTab(selectedTextView);

            setScreenButtonEnabled(true);

            showLoading();

            loadingData(0);
        }
    }

    /**
     * With no billing list nothing is recalculated and the views are not refreshed.
     */
    private void calculateTotal() {
        if (billings != null) {
            BigDecimal totalAmount = BigDecimal.ZERO;

            for (Billing billing : billings) {
                // Billings with no order detail add nothing, so a billing with only a gift does
                // not change the total.
                totalAmount = billing.haveOrderDtl() ? NumberUtils.add(totalAmount, billing.getMoney()) : totalAmount;
            }

            // Total and receivable money are both set to the same rounded amount; no discount is
            // applied here.
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalAmount));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalAmount));

            updateViewVisibility();
            refreshStatusBar();
        }
    }


    /**
     * A null tab is ignored and the previous selection stays marked.
     */
    private void setSelectedTab(TextView textView) {
        if (textView != null) {
            // The previous tab is greyed out before the new one is marked, so only one tab looks
            // selected.
            setUnselectedTab(selectedTab);
            textView.setTextColor(getResources().getColor(R.color.order_selected_text));
            textView.setBackgroundResource(R.drawable.btn_select_goods_on);
            selectedTab = textView;
        }
    }


    /**
     * 将大中小单位分配到对应的批次
     */
    private void allocateByProductionDate(Billing billing, GoodsVo goodsVo) {
        // Without both the billing and the goods there is nothing to split, so the billing is left
        // untouched and neither added nor removed.
        if (billing == null || goodsVo == null)
            return;
        List<OrderDtlVo> smallOrderDtlVoList = new ArrayList<>();
        List<OrderDtlVo> centerOrderDtlVoList = new ArrayList<>();
        List<OrderDtlVo> bigOrderDtlVoList = new ArrayList<>();

        OrderDtlVo orderDtlSmall = null;
        OrderDtlVo orderDtlCenter = null;
        OrderDtlVo orderDtlBig = null;

        // For each unit, the detail already on the billing is used; one is built from the goods
        // only when that unit is missing.
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmall = billing.getOrderDtlSmall();
        } else {
            orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
        }

        if (billing.getOrderDtlCenter() != null) {
            orderDtlCenter = billing.getOrderDtlCenter();
        } else {
            orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
        }

        if (billing.getOrderDtlBig() != null) {
            orderDtlBig = billing.getOrderDtlBig();
        } else {
            orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
        }

        //将msl转换为小单位，并添加到此商品的OrderDtlVo集合中
        if (CollectionUtils.isNotEmpty(stockAvailablePeriods)) {
            BigDecimal luQty = BigDecimal.ZERO;
            BigDecimal midQty = BigDecimal.ZERO;
            if (goodsVo != null) {
                luQty = goodsVo.getLuQty();
                midQty = goodsVo.getMidQty();
            }
            // The whole order is measured in small units. For example, with luQty 24, midQty 6,
            // and an order of 1 big, 2 center and 3 small, the total is 24 + 12 + 3 = 39.
            BigDecimal totalSaleQty = BigDecimal.ZERO;
            if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                totalSaleQty = orderDtlSmall.getSaleQty();
            }
            // Center quantity counts only in three-unit sales; in other modes a center detail adds
            // nothing to the total.
            if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty()) && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                totalSaleQty = NumberUtils.add(totalSaleQty, NumberUtils.multiply(orderDtlCenter.getSaleQty(), midQty));
            }

            // In three-unit and bulk sales a big unit holds luQty small units. In other modes the
            // big quantity is added as it stands, which matches the entire-sales branches below,
            // where big detail takes the raw quantity.
            if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                if (goodsVo.getSaleMode() != null && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    totalSaleQty = NumberUtils.add(totalSaleQty, NumberUtils.multiply(orderDtlBig.getSaleQty(), luQty));
                } else {
                    totalSaleQty = NumberUtils.add(totalSaleQty, orderDtlBig.getSaleQty());
                }
            }

            for (int i = 0, count = stockAvailablePeriods.size(); i < count; i++) {
                // Batches are used in list order until the total is used up. Any quantity still
                // left after the last batch goes into no list.
                if (!NumberUtils.isNotZero(totalSaleQty)) {
                    break;
                }

                // New detail objects are obtained on each pass; each is filled with this batch's
                // date and the quantity taken from it.
                OrderDtlVo tempSmallOrderDtlVo = OrderUtils.getOrderDtlSmall(orderDtlSmall);
                OrderDtlVo tempCenterOrderDtlVo = OrderUtils.getOrderDtlCenter(orderDtlCenter);
                OrderDtlVo tempBigOrderDtlVo = OrderUtils.getOrderDtlBig(orderDtlBig);

                BigDecimal oneMsl = BigDecimal.ZERO;
                String productionDate = stockAvailablePeriods.get(i).getProductionDate();

                // A null or zero batch quantity stays zero, so that batch yields only zero
                // quantities and the full total moves on to the next batch.
                if (NumberUtils.isNotZero(stockAvailablePeriods.get(i).getQty())) {
                    oneMsl = stockAvailablePeriods.get(i).getQty();
                }

                // compareTo returns 1 only when the total is greater, so this branch runs when the
                // rest of the order fits in this batch. The whole remainder is placed here and the
                // total drops to zero.
                if (totalSaleQty.compareTo(oneMsl) != 1) {
                    if (goodsVo != null && goodsVo.getSaleMode() != null) {
                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            // With luQty zero the quantity cannot be divided into big units
                            // (divideAndRemainder would throw), so all of it stays in small units.
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                            } else {
                                // The small-unit total is split into big, then center, then small.
                                // For example, 39 with luQty 24 and midQty 6 gives 39 / 24 = 1 rem
                                // 15, then 15 / 6 = 2 rem 3, so the result is 1 big, 2 center and
                                // 3 small.
                                BigDecimal divide[] = totalSaleQty.divideAndRemainder(luQty);
                                if (NumberUtils.isNotZero(midQty)) {
                                    BigDecimal divideCenter[] = divide[1].divideAndRemainder(midQty);
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(divide[0]);
                                    tempCenterOrderDtlVo.setProductionDate(productionDate);
                                    tempCenterOrderDtlVo.setSaleQty(divideCenter[0]);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(divideCenter[1]);
                                } else {
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(divide[0]);
                                    tempCenterOrderDtlVo.setProductionDate(productionDate);
                                    tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(divide[1]);
                                }
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                            } else {

                                BigDecimal divide[] = totalSaleQty.divideAndRemainder(luQty);
                                tempBigOrderDtlVo.setProductionDate(productionDate);
                                tempBigOrderDtlVo.setSaleQty(divide[0]);
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(divide[1]);
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            tempBigOrderDtlVo.setProductionDate(productionDate);
                            tempBigOrderDtlVo.setSaleQty(totalSaleQty);
                        } else {
                            tempSmallOrderDtlVo.setProductionDate(productionDate);
                            tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                        }
                    } else {
                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                        tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                    }
                    totalSaleQty = BigDecimal.ZERO;
                } else {

                    if (goodsVo != null && goodsVo.getSaleMode() != null) {
                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(oneMsl);
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                            } else {
                                // This batch is smaller than what is left, so it is used up in
                                // full and split into units the same way.
                                if (NumberUtils.isNotZero(midQty)) {
                                    if (NumberUtils.isNotZero(oneMsl)) {
                                        BigDecimal divide[] = oneMsl.divideAndRemainder(luQty);
                                        BigDecimal divideCenter[] = divide[1].divideAndRemainder(midQty);
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(divide[0]);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(divideCenter[0]);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(divideCenter[1]);
                                    } else {
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    }
                                } else {
                                    if (NumberUtils.isNotZero(oneMsl)) {
                                        BigDecimal divide[] = oneMsl.divideAndRemainder(luQty);
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(divide[0]);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(divide[1]);
                                    } else {
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    }
                                }

                                // The amount taken from the batch is converted back to small units
                                // and subtracted. Because the splits use remainders, this equals
                                // the batch quantity; for example, 30 with luQty 24 and midQty 6
                                // gives 1 big, 1 center and 0 small, and 24 + 6 + 0 = 30.
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, NumberUtils.add(
                                        NumberUtils.add(NumberUtils.multiply(
                                                tempBigOrderDtlVo.getSaleQty(), luQty), NumberUtils.multiply(tempCenterOrderDtlVo.getSaleQty(), midQty)), tempSmallOrderDtlVo.getSaleQty()));
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(oneMsl);
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                            } else {
                                if (NumberUtils.isNotZero(oneMsl)) {
                                    BigDecimal divide[] = oneMsl.divideAndRemainder(luQty);
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(divide[0]);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(divide[1]);
                                } else {
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                }
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, NumberUtils.add(
                                        NumberUtils.multiply(tempBigOrderDtlVo.getSaleQty(), luQty), tempSmallOrderDtlVo.getSaleQty()));
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            tempBigOrderDtlVo.setProductionDate(productionDate);
                            tempBigOrderDtlVo.setSaleQty(oneMsl);
                            totalSaleQty = NumberUtils.subtract(totalSaleQty, tempBigOrderDtlVo.getSaleQty());
                        } else {
                            tempSmallOrderDtlVo.setProductionDate(productionDate);
                            tempSmallOrderDtlVo.setSaleQty(oneMsl);
                            totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                        }
                    } else {
                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                        tempSmallOrderDtlVo.setSaleQty(oneMsl);
                        totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                    }
                }

                // Only units with a non-zero quantity on this batch are kept, so a batch covered
                // by big units alone adds no small or center line.
                if (tempSmallOrderDtlVo != null && NumberUtils.isNotZero(tempSmallOrderDtlVo.getSaleQty())) {
                    smallOrderDtlVoList.add(tempSmallOrderDtlVo);
                }

                if (tempCenterOrderDtlVo != null && NumberUtils.isNotZero(tempCenterOrderDtlVo.getSaleQty())) {
                    centerOrderDtlVoList.add(tempCenterOrderDtlVo);
                }

                if (tempBigOrderDtlVo != null && NumberUtils.isNotZero(tempBigOrderDtlVo.getSaleQty())) {
                    bigOrderDtlVoList.add(tempBigOrderDtlVo);
                }
            }
        }

        // A unit is replaced only when at least one batch line exists for it.
        if (CollectionUtils.isNotEmpty(smallOrderDtlVoList)) {
            billing.setOrderDtlSmall(smallOrderDtlVoList);
        }

        if (CollectionUtils.isNotEmpty(centerOrderDtlVoList)) {
            billing.setOrderDtlCenter(centerOrderDtlVoList);
        }

        if (CollectionUtils.isNotEmpty(bigOrderDtlVoList)) {
            billing.setOrderDtlBig(bigOrderDtlVoList);
        }

        // The billing stays in the list only if it still has order detail or a gift.
        if (billing.haveOrderDtl() || billing.haveGift()) {
            addBilling(billing);
        } else {
            //重新设置批次后没有数据删除该OrderDtl
            removeBilling(billing);
        }
    }

    private void setUnselectedTab(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.common_gray_text));
            textView.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }

    /**
     * A new billing returned here is not added to the list; the caller has to add it.
     */
    private Billing getBilling(String goodsUuid) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        return billing == null ? new Billing() : billing;
    }

    /**
     * The big-unit detail is filled only for a new billing; an existing billing comes back
     * unchanged. For any other object type, a new billing is returned empty.
     */
    private Billing getBillingToBig(String goodsUuid, Object object) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * Same rule as getBillingToBig, applied to the center unit.
     */
    private Billing getBillingToCenter(String goodsUuid, Object object) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlCenter((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * Same rule as getBillingToBig, applied to the small unit.
     */
    private Billing getBillingToSmall(String goodsUuid, Object object) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    private void initClick() {
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.tv_usually_orders, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.tv_recommend, this);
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
                    DialogUtils.showNonCancelableDialog(BillingActivity.this,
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
        listView.setOnRefreshListener(onRefreshListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(cartItemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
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
        numberKeyboardManager = new NumberKeyboardManager(this);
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

    private void initTitleViews() {
        headerText = (TextView) findViewById(R.id.txt_title_small);
        headerText.setVisibility(View.VISIBLE);
        cartCountView = (TextView) findViewById(R.id.txt_set_entry_num0);
        billingCountText = (TextView) findViewById(R.id.txt_set_entry_num);
        quantityTextView = (TextView) findViewById(R.id.txt_total);
        amountText = (TextView) findViewById(R.id.txt_amount);
        amountTextView = (TextView) findViewById(R.id.tv_yet_record);
        discountRateView = (TextView) findViewById(R.id.txt_discount);
    }

    private void initActionViews() {
        orderStockIcon = findViewById(R.id.iv_order_stock);
        bottomView = findViewById(R.id.tv_finish);
        emptyView = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
    }

    /**
     * Both screen fragments get autoFillEnabled as "isChecked" when they are created. Changing the
     * field later does not reach them.
     */
    private void initFragments() {
        editScreenFragment = new NewScreenFragmentEdit();
        Bundle data = new Bundle();
        data.putBoolean("isChecked", autoFillEnabled);
        editScreenFragment.setArguments(data);
        showFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
        shoppingCartFragment = new ShoppingCartFragment();
        colonScreenFragment = new NewScreenFragmentColon();
        Bundle data2 = new Bundle();
        data2.putBoolean("isChecked", autoFillEnabled);
        colonScreenFragment.setArguments(data2);
        showFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    /**
     * Loads settings asynchronously. The loading indicator is dismissed on success, on error
     * status and on a null result alike.
     */
    private void loadSettings() {
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult loadSettingListAsyncTaskResult) {
                if (loadSettingListAsyncTaskResult != null) {
                    switch (loadSettingListAsyncTaskResult.getStatus()) {
                        // Status 0 is the only path that stores and applies settings. Any other
                        // status leaves settingMap unchanged.
                        case AsyncTaskResult.SUCCESS:
                            settingMap = loadSettingListAsyncTaskResult.getSettings();
                            applySettings(settingMap);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivity.this, loadSettingListAsyncTaskResult, 6);
                            break;
                    }
                } else {
                    // A null result has no status to inspect, so only the generic load-failure
                    // text is shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, loadSettingListAsyncTaskResult, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    private void initAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {


            // Builds underlined text: the price, then the yuan string, then "/" and the unit when
            // the unit is non-empty. A null or empty unit gives just the price and the currency.
            private Spanned formatPriceText(BigDecimal price, String unit) {
                StringBuilder priceText = new StringBuilder();
                priceText.append(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                priceText.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    priceText.append("/");
                    priceText.append(unit);
                }
                return Html.fromHtml("<u>" + priceText.toString() + "</u>");
            }


            // Writes nothing unless orderGoodsQtys has exactly two entries. The "/" suffix is set
            // only when the second text is non-empty.
            private void bindQtyText(ViewHolder viewHolder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty,
                                     OrderStockDtlVo smallStockDtl, BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode, String luUnitName, String midUnitName, String smallUnitName) {
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String qtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[0], hasStockDtl, orderQty, qty, smallStockDtl, isTruckSale(), luQty, midQty, saleMode, luUnitName, midUnitName, smallUnitName);
                    String smallQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[1], hasStockDtl, orderQty, qty, smallStockDtl, isTruckSale(), luQty, midQty, saleMode, luUnitName, midUnitName, smallUnitName);
                    viewHolder.setText(R.id.tv_qty, qtyText);
                    if (StringUtils.isNotEmpty(smallQtyText)) {
                        viewHolder.setText(R.id.txt_qty, "/" + smallQtyText);
                    }
                }
            }

            // Callers pass the package-promotion flag as disabled, so the historical price screen
            // opens only for goods without a package promotion. The customer must be set before
            // the tap.
            private void bindPriceClick(ViewHolder viewHolder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean disabled) {
                viewHolder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!disabled) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                    }
                });
            }


            // The gift line is cleared first and then built in big, center, small order, so only
            // the units that are present appear, each appended after the previous one.
            private void bindBillingInfo(ViewHolder viewHolder, String goodsId, BigDecimal price, String unit, final Record record, final boolean packagePromotion) {
                Billing billing = getBilling(goodsId);
                if (billing.haveGift()) {
                    viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    viewHolder.setText(R.id.txt_gift, "");
                    if (billing.getGiftBig() != null) {
                        viewHolder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftBig()));
                    }
                    if (billing.getGiftCenter() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftCenter()));
                    }
                    if (billing.getGiftSmall() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftSmall()));
                    }
                } else {
                    viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                }
                // With an order detail, the quantity text uses the primary colour. Unit views are
                // shown for the units that exist, and the price comes from the Billing with
                // defaultDiscountRate.
                if (billing.haveOrderDtl()) {
                    viewHolder.setText(R.id.txt_price, billing.getSalePrice(BillingActivity.this, defaultDiscountRate, packagePromotion));
                    if (billing.getOrderDtlSmall() != null) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        viewHolder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // With a big quantity, the center and small views are hidden unless they have
                    // their own values. In that case the gift layout is hidden instead.
                    if (billing.getOrderDtlBig() != null) {
                        viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                        if (billing.getOrderDtlSmall() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        viewHolder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        if (billing.getOrderDtlSmall() != null)
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        else
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    if (billing.haveGift()) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                    viewHolder.setText(R.id.txt_num_small, "0");
                    viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    // Package-promotion goods get plain gray price text without the underline,
                    // which matches their price tap being disabled.
                    if (packagePromotion) {
                        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        if (StringUtils.isNotEmpty(unit)) {
                            priceText += "/" + unit;
                        }
                        viewHolder.setText(R.id.txt_price, priceText);
                        viewHolder.setText(R.id.tv_price, R.string.price_colon);
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        viewHolder.setText(R.id.txt_price, formatPriceText(price, unit));
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                bindItemBackground(viewHolder, billing, record);
            }

            // Background priority: an ordered item first, then an item with a record, then a
            // gift-only item, and otherwise the default selector.
            private void bindItemBackground(ViewHolder viewHolder, Billing billing, Record record) {
                if (billing.haveOrderDtl()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (record != null) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                } else if (billing.haveGift()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }

            @Override
            public void convert(final int position, ViewHolder viewHolder, final GoodsVo goods) {
                // Set before any branch, so the default image stays whenever no URL is bound.
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                if (recordMode) {
                    // The modulo wraps the position into records. An empty records list throws
                    // ArithmeticException here.
                    final Record item = records.get(position % records.size());
                    if (item != null) {
                        if (showGoodsImage) {
                            viewHolder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getGoodsId());
                        } else {
                            viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        bindQtyText(viewHolder, item.getHasStockDtl(), item.getOrderQty(), item.getQty(), item.getOrderStockDtlSmall(), item.getGoods().getLuQty(), item.getGoods().getMidQty(), item.getGoods().getSaleMode(),
                                item.getLuUnit(), item.getMidUnit(), item.getUnit());
                        viewHolder.setText(R.id.txt_goods_name, item.getGoodsName());
                        if (keyboardShown) {
                            viewHolder.setText(R.id.txt_type_brand_spec, item.getSpec());
                        } else {
                            viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        BigDecimal salePrice = null;
                        String unit = null;
                        // For threeUnitSales goods the two branches differ. Type 22 picks the
                        // small-unit price and unit, and every other type picks the large-unit
                        // ones.
                        if (item.getGoods().getSaleMode() != null) {
                            if (billingType == 22) {
                                salePrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuPrice() : item.getPrice();
                                unit = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuUnit() : item.getUnit();
                            } else {
                                salePrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getPrice() : item.getLuPrice();
                                unit = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getUnit() : item.getLuUnit();
                            }
                        } else {
                            // Without a sale mode on the record's goods, the price and unit fall
                            // back to the adapter's GoodsVo for this position.
                            salePrice = goods.getPrice();
                            unit = goods.getUnit();
                        }
                        // applyRate is applied before both the displayed price and the price sent
                        // to the history screen, so the two always agree.
                        bindBillingInfo(viewHolder, item.getGoodsId(), applyRate(salePrice), unit, item, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                        bindPriceClick(viewHolder, item.getGoodsId(), item.getGoodsName(), item.getPriceSource(), applyRate(salePrice), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    }
                } else {
                    BigDecimal salePrice = null;
                    String unit = null;
                    // The matching record, if any, supplies only the small-unit stock detail for
                    // the quantity text and the row background.
                    Record record = findRecord(goods.getId());
                    OrderStockDtlVo orderStockDtlVo = null;
                    if (record != null) {
                        orderStockDtlVo = record.getOrderStockDtlSmall();
                    }
                    bindQtyText(viewHolder, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderStockDtlVo, goods
                            .getLuQty(), goods.getMidQty(), goods.getSaleMode(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                    if (showGoodsImage) {
                        viewHolder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                    } else {
                        viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                    }
                    viewHolder.setText(R.id.txt_goods_name, goods.getName());
                    if (goods.getAvailablePeriod() != null) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }

                    // With discount enabled the goods code is preferred over the barcode.
                    // Otherwise the barcode is preferred, and either one falls back to the other
                    // when empty.
                    if (discountEnabled) {
                        if (StringUtils.isNotEmpty(goods.getCode())) {
                            viewHolder.setText(R.id.txt_goods_code, goods.getCode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goods.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goods.getBarcode())) {
                            viewHolder.setText(R.id.txt_goods_code, goods.getBarcode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goods.getCode());
                        }
                    }
                    if (keyboardShown) {
                        viewHolder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                    } else {
                        viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    // new goods hint
                    if (BooleanUtils.isTrue(goods.getIsNew())) {
                        viewHolder.setText(R.id.tv_goods_news, R.string.goods_news);
                        viewHolder.setTextColor(R.id.tv_goods_news, getResources().getColor(R.color.num_text));
                        viewHolder.setVisibility(R.id.tv_goods_news, View.VISIBLE);
                    } else {
                        viewHolder.setVisibility(R.id.tv_goods_news, View.GONE);
                    }

                    if (goods.getSaleMode() != null) {
                        if (billingType == 22) {
                            salePrice = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                        } else {
                            salePrice = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                        }
                    } else {
                        salePrice = goods.getPrice();
                        // Without a sale mode, package-promotion goods show the base price against
                        // the large unit. All other goods use the base unit.
                        unit = StringUtils.isEmpty(goods.getPackagePromotion()) ? goods.getUnit() : goods.getLuUnit();
                    }
                    bindBillingInfo(viewHolder, goods.getId(), applyRate(salePrice), unit, record, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    bindPriceClick(viewHolder, goods.getId(), goods.getName(), goods.getPriceSource(), applyRate(salePrice), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                }
                // The tap cancels any edit in progress before checking whether a keyboard may
                // open.
                viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editStatusManager.cancelEdit();
                        if (!fieldsLocked && goods != null) {
                            if (recordMode) {
                                final Record item = records.get(position % records.size());
                                // In record mode, threeUnitSales targets the center unit,
                                // entireSales the big unit and every other mode the small unit,
                                // all built from the record's stock detail. The sale mode must be
                                // non-null here.
                                Billing billing = item != null ? ((item.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales)) ? getBillingToCenter(item.getGoodsId(), item.getOrderStockDtl()) : (
                                        item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? getBillingToBig(item.getGoodsId(), item.getOrderStockDtl()) : getBillingToSmall(item.getGoodsId(), item.getOrderStockDtl()))) : new Billing();
                                chooseKeyboard(billing, item.getGoods());
                            } else {
                                // Outside record mode, threeUnitSales targets the big unit just
                                // like entireSales. Only the remaining modes target the small
                                // unit.
                                Billing billing = goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? getBillingToBig(goods.getId(), goods) : (goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? getBillingToBig(goods.getId(), goods) : getBillingToSmall(goods.getId(), goods));
                                chooseKeyboard(billing, goods);
                            }
                        }
                    }
                });
                viewHolder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImages(goods.getId());
                    }
                });
            }
        };

        // Cart rows ask for a keyboard by unit count: two units opens the double keyboard, one
        // unit the number keyboard, and three units the three-unit keyboard.
        shoppingCartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goods) {
                showDoubleKeyboard(billing, goods);
            }

            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goods) {
                showNumverKeyboard(billing, goods);
            }

            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goods) {
                showThreeKeyboard(billing, goods);
            }
        });
    }

    /**
     * 检查今天是否已交账，未交账时继续提交
     */
    private void checkHandOverAccounts() {
        showLoading(R.string.ready_submit);
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(this, 0, PrincipalUtils.getId(this), null, null, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<HandOverAccounts> handOverAccounts = result.getHandOverAccounts();
                            // Only the first record is checked. A last hand-over date still ahead
                            // of now blocks submission.
                            if (CollectionUtils.isNotEmpty(handOverAccounts) && handOverAccounts.get(0).getLastHandOverDate() != null &&
                                    DateUtils.now().before(handOverAccounts.get(0).getLastHandOverDate())) {
                                ToastUtils.showLong("您今天已经交过账了，无法再继续提交订单，如需继续提交订单，请联系后勤人员取消交账。");
                                // The finish button is turned back on so the user can try again
                                // once the hand-over is cancelled.
                                findViewById(R.id.tv_finish).setEnabled(true);
                            } else {
                                validateBillingPrices();
                            }
                            break;
                        // Any other status, or a null result below, does not block, and price
                        // validation continues.
                        default:
                            validateBillingPrices();
                            break;
                    }
                } else {
                    validateBillingPrices();
                }
                // This runs after every branch, so loading closes whether or not validation ran.
                dismissLoading();
            }
        });
        loadHandOverAccountsListAsyncTask.execute();
    }

    /**
     * 界面标题
     */
    private void updateTitle() {
        // Return orders hide the amount view. A null type gets the plain billing title.
        if (order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            setTitle(R.string.billing_return, order.getCustomerName());
            amountTextView.setVisibility(View.GONE);
        } else if (order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
            setTitle(R.string.owe_goods_order, order.getCustomerName());
        } else {
            setTitle(R.string.billing, order.getCustomerName());
        }
    }

    /**
     * 是否车销
     */
    private boolean isTruckSale() {
        return BooleanUtils.isTrue(order.getIsTruckSale());
    }

    /**
     * 载入客户
     */
    private void loadCustomer() {
        LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(this, order.getCustomer());
        loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customer = result.getCustomer();
                            if (customer != null) {
                                // Type 2 keeps whatever truck-sale flag the order already has.
                                // Otherwise, entry mode 1, or type 41 with an alternate warehouse,
                                // keeps the current flag. Any other case makes it a truck sale
                                // exactly when a last warehouse is remembered.
                                if (orderType != 2) {
                                    if (entryMode == 1) {
                                        order.setIsTruckSale(order.getIsTruckSale());
                                    } else if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                                        order.setIsTruckSale(order.getIsTruckSale());
                                    } else {
                                        order.setIsTruckSale(hasLastWarehouse());
                                    }
                                }
                                // Truck sales take settle type and settlement from the customer.
                                // Outside entry mode 1 and type 41, they ship from the last used
                                // warehouse.
                                if (isTruckSale()) {
                                    order.setSettleType(customer.getSettleType());
                                    order.setSettlement(customer.getSettlement());
                                    if (orderType != 2) {
                                        if (entryMode == 1) {
                                            order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                        } else if (orderType == 41) {
                                            order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                        } else {
                                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                                        }
                                    }
                                    // The quantity setting depends on the truck-sale flag, so the
                                    // flag must be settled above first.
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                                } else {
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                    if (orderType == 41) {
                                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                    } else if (orderType != 2) {
                                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                    }
                                }
                                setShowDeliveryWarehouse();
                            } else {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_customer_fail));
                                dismissLoading();
                                finish();
                            }
                            break;
                        default:
                            // A non-zero status closes the screen through the error callback.
                            AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String s) {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_customer_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        loadCustomerDetailAsyncTask.execute();
    }

    /**
     * Loads the stock batches of one goods item and allocates the billing across them by
     * production date.
     */
    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goodsVo) {
        // The customer must already be loaded. Its delivery warehouse is the default when neither
        // scan mode nor truck sale applies.
        String deliveryWarehouse = customer.getDeliveryWarehouse();
        if (BooleanUtils.isTrue(scanMode) && StringUtils.isNotEmpty(temporaryWarehouse)) {
            deliveryWarehouse = temporaryWarehouse;
        } else if (isTruckSale()) {
            deliveryWarehouse = PrincipalUtils.getLastWarehouse(this);
        }
        // This check comes last, so it overrides both the scan-mode fixed warehouse and the
        // truck-sale last warehouse.
        if (canOrderAllStock && !isTruckSale()) {
            deliveryWarehouse= null;
        }
        LoadGoodsStockAvailablePeriodListAsyncTask loadGoodsStockAvailablePeriodListAsyncTask = new LoadGoodsStockAvailablePeriodListAsyncTask(BillingActivity.this, 0, null, true, goodsVo.getId(), deliveryWarehouse, null, null);
        loadGoodsStockAvailablePeriodListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (stockAvailablePeriods == null) {
                                stockAvailablePeriods = new ArrayList<>();
                            }
                            stockAvailablePeriods = result.getGoodsStockAvailablePeriod();
                            if (CollectionUtils.isEmpty(stockAvailablePeriods)) {
                                //没有库存批次时，添加一行不带生产日期的数据
                                GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                                goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
                                if (goodsVo != null) {
                                    goodsStockAvailablePeriod.setQty(goodsVo.getQty());
                                } else {
                                    goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
                                }
                                stockAvailablePeriods.add(goodsStockAvailablePeriod);
                            }
                            // Allocation runs only on status 0, so a failed lookup never
                            // reallocates the billing.
                            allocateByProductionDate(billing, goodsVo);
                            break;
                        default:
                            AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_fail);
                            break;
                    }
                }
                // Loading is dismissed on every outcome, including a null result.
                dismissLoading();
            }
        });
        loadGoodsStockAvailablePeriodListAsyncTask.execute();
    }

    /**
     * 载入商品列表
     */
    private void loadingData(final int page) {
        // When savedGoodsList is already set, no request is made and only the refresh and error views
        // are settled.
        if (savedGoodsList != null) {
            listView.onRefreshComplete();
            loadErrorViewManager.hide();
            dismissLoading();
        } else {
            if (page != 0 && page == loadingPage) {
                return;
            }
            loadingPage = page;
            String brandIds = PrincipalUtils.getLastBrand(this);
            List<String> mBrands = null;
            if (StringUtils.isNotEmpty(brandIds)) {
                mBrands = new ArrayList<>();
                // Last brands are kept as one comma-separated string, e.g. "a,b" gives two brand
                // filters. With no stored brands, mBrands stays null.
                String[] bids = brandIds.split(",");
                if (bids != null && bids.length > 0) {
                    for (String o : bids) {
                        mBrands.add(o);
                    }
                }
            }
            String deliveryWarehouse = order.getDeliveryWarehouse();
            // Ordering all stock lifts the warehouse restriction, but only for non-truck sales.
            if (canOrderAllStock && !isTruckSale()) {
                deliveryWarehouse = null;
            }
            LoadGoodsListAsyncTask loadCommonGoodsListAsyncTask = new LoadGoodsListAsyncTask(BillingActivity.this, page, mBrands, order.getCustomer(), deliveryWarehouse, goodsSelectType, mKeyword, false, mParams, goodsOrders);
            loadCommonGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(BillingActivity.this, page, goodsSelectType != GoodsSelectType.history) {
                @Override
                public void callback(List<GoodsVo> data, int loadCount) {
                    if (loadingPage == page) {
                        loadingPage = -1;
                    }
                    // page 0 or -1 replaces the list and resets the page to 1. Any other page
                    // appends, e.g. page 1 plus a loadCount of 1 gives page 2.
                    if (page == 0 || page == -1) {
                        mBillingAdapter.notifyDataSetChanged(data);
                        currentPage = 1;
                    } else {
                        mBillingAdapter.addItems(data);
                        currentPage = currentPage + loadCount;
                    }
                    // isFirst is cleared below before the reload's callback can run, so an empty
                    // first history page falls back to a fresh load only once.
                    if (CollectionUtils.isEmpty(data) && goodsSelectType == GoodsSelectType.history && isFirst) {
                        initOrderButton(false);
                        loadingData(0);
                    }
                    refreshStatusBar();
                    listView.onRefreshComplete();
                    if (data != null) {
                        loadErrorViewManager.hide();
                    }
                    dismissLoading();
                    isFirst = false;

                    //不是促销活动页面时，删除载入的带有组合促销的商品
                    if (!goodsSelectType.equals(GoodsSelectType.promotion) && CollectionUtils.isNotEmpty(data)) {
                        // These items are already in the adapter at this point, so they are taken
                        // out of the adapter rather than out of data.
                        for (GoodsVo g : data) {
                            if (g != null && StringUtils.isNotEmpty(g.getPackagePromotion())) {
                                mBillingAdapter.removeItem(g);
                            }
                        }
                    }
                }

                @Override
                public void loadError(String message) {
                    loadErrorViewManager.show(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 重新载入按钮点击
                            showLoading();
                            loadingData(0);
                        }
                    });
                }
            });
            loadCommonGoodsListAsyncTask.execute();
        }
    }

    /**
     * 用返回的开单数据更新购物车
     */
    private void updateBillingFromIntent(Intent data) {
        showLoading();
        Billing billing = (Billing) data.getSerializableExtra("billing");
        // A billing with no data is ignored, yet the lists and total are still refreshed below.
        if (billing != null && billing.haveData()) {
            int position = -1;
            // Any existing entry for the same goods is removed, so the returned billing replaces
            // it instead of being added twice.
            for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); ) {
                Billing bm = iterator.next();
                if (StringUtils.equals(bm.getGoodsId(), billing.getGoodsId())) {
                    iterator.remove();
                }
                position++;
            }
            if (position < 0) {
                position = 0;
            }
            billings.add(position, billing);
        }
        mBillingAdapter.notifyDataSetChanged();
        shoppingCartAdapter.notifyDataSetChanged(billings);
        calculateTotal();
        dismissLoading();
        if (shoppingCartManager != null) {
        }
    }

    /**
     * 按销售单位把订单明细分配到各开单项
     */
    private void splitOrderDtls(List<OrderDtlVo> dtls) {
        // Each billing collects only details for its own goods that carry a production date and
        // are not part of a package promotion.
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(dtls)) {
                    // Lists are created fresh for each billing, so details never pass from one
                    // goods item to another.
                    List<OrderDtlVo> bigList = new ArrayList<>();
                    List<OrderDtlVo> centerList = new ArrayList<>();
                    List<OrderDtlVo> smallList = new ArrayList<>();
                    List<OrderDtlVo> giftBigList = new ArrayList<>();
                    List<OrderDtlVo> giftCenterList = new ArrayList<>();
                    List<OrderDtlVo> giftSmallList = new ArrayList<>();
                    for (OrderDtlVo dtl : dtls) {
                        if (StringUtils.isNotEmpty(dtl.getProductionDate()) && StringUtils.isEmpty(dtl.getPackagePromotion())) {
                            if (billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(dtl.getGoods())) {
                                if (BooleanUtils.isTrue(dtl.getIsGift())) {
                                    // A detail counts as big when its sale unit equals luUnit
                                    // under bulk, entire or three-unit mode. It counts as center
                                    // when the unit equals midUnit under three-unit mode, and as
                                    // small otherwise, including when the sale mode is null.
                                    if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit())
                                            && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || dtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                            || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                        giftBigList.add(dtl);
                                    } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit())
                                            && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        giftCenterList.add(dtl);
                                    } else {
                                        giftSmallList.add(dtl);
                                    }
                                    // The same list objects are set again after each add, so the
                                    // billing ends up holding every match. A billing with no
                                    // matching detail keeps its earlier lists.
                                    billing.setGiftBig(giftBigList);
                                    billing.setGiftCenter(giftCenterList);
                                    billing.setGiftSmall(giftSmallList);
                                } else {
                                    if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit())
                                            && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || dtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                            || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                        bigList.add(dtl);
                                    } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit())
                                            && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        centerList.add(dtl);
                                    } else {
                                        smallList.add(dtl);
                                    }
                                    billing.setOrderDtlBig(bigList);
                                    billing.setOrderDtlCenter(centerList);
                                    billing.setOrderDtlSmall(smallList);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void showConfirmDialog() {
        // Type 41 shows the return-order message, and any other type shows the pending-order one.
        int content = orderType == 41 ? R.string.dialog_return_order_message : R.string.dialog_pending_order_message;
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(content).setCancelable(true).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The caller gets the order id back with RESULT_OK. Choosing deny only closes the
                // dialog.
                intent.putExtra("order_id", order.getId());
                BillingActivity.this.setResult(RESULT_OK, intent);
                BillingActivity.this.finish();
            }
        }).setNegativeButton(R.string.deny, null).create();
        dialog.show();
    }

    /**
     * 是否有上个送货仓库
     */
    private boolean hasLastWarehouse() {
        String lastWarehouse = PrincipalUtils.getLastWarehouse(this);
        if (StringUtils.isNotEmpty(lastWarehouse)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 过滤记录列表
     */
    private void filterRecords() {
        // The first keyword copies the full list into allRecords, and later keywords filter from
        // that copy, so widening a keyword brings rows back. Matching is case-sensitive and skips
        // records with null names.
        if (StringUtils.isNotEmpty(mKeyword)) {
            if (allRecords == null) {
                allRecords = new ArrayList<>();
                allRecords.addAll(records);
            }

            records.clear();
            for (Record r : allRecords) {
                if (r != null && r.getGoodsName() != null && r.getGoodsName().contains(mKeyword)) {
                    records.add(r);
                }
            }
        } else if (allRecords != null) {
            records.clear();
            records.addAll(allRecords);
            allRecords = null;
        }

        refreshRecordAdapter();
    }

    /**
     * 显示折扣键盘
     */
    private void showDiscountKeyboard() {
        // The keyboard is seeded with the rate currently shown, so the last accepted value is the
        // starting point.
        defaultDiscountRate = NumberUtils.toBigDecimal(discountRateView.getText().toString());
        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String text, String text2) {
                boolean result = false;
                if (StringUtils.isEmpty(text)) {
                    result = true;
                } else if (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 0 || (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 1 && NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == -1) || NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == 0) {
                    discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(text)));
                    defaultDiscountRate = NumberUtils.toBigDecimal(text);
                    for (Billing billing : billings) {
                        if (billing != null) {
                            // The big-unit detail decides when it is present, and the small
                            // detail's flag is read only when there is no big detail. A billing
                            // with neither detail keeps its own rate.
                            if (billing.getOrderDtlBig() != null) {
                                //单品折扣未被修改过时才使用整单折扣
                                if ((billing.getOrderDtlBig().getIsUpateDiscountRate() == null) || (billing.getOrderDtlBig().getIsUpateDiscountRate() != null && billing.getOrderDtlBig().getIsUpateDiscountRate() == false)) {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                            } else if (billing.getOrderDtlSmall() != null) {
                                //单品折扣未被修改过时才使用整单折扣
                                if ((billing.getOrderDtlSmall().getIsUpateDiscountRate() == null) || (billing.getOrderDtlSmall().getIsUpateDiscountRate() != null && billing.getOrderDtlSmall().getIsUpateDiscountRate() == false)) {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                            }
                        }
                    }
                    mBillingAdapter.notifyDataSetChanged();
                    calculateTotal();
                    result = true;
                } else {
                    ToastUtils.showLong(R.string.discount_tips_two);
                }
                return result;
            }
        });

    }

    /**
     * 加载商品选择方式
     */
    private void loadGoodsSelectTypes() {
        final LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,
                EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result.getEnterpriseUserSetting() != null) {
                                goodsSelectTypes = result.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                            }
                            // With fewer than two select types configured, the user is sent to
                            // settings. Returning here also skips the customer and setting loads
                            // below.
                            if (goodsSelectTypes == null || goodsSelectTypes.length <= 1) {
                                showGoSettingDialog(R.string.toast_selector_goods_type);
                                return;
                            }
                            findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                            findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                            findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                            findViewById(R.id.tv_all).setVisibility(View.GONE);
                            findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                            for (GoodsSelectType goodsSelectType : goodsSelectTypes) {
                                switch (goodsSelectType) {
                                    case history:
                                        findViewById(R.id.tv_usually_orders).setVisibility(View.VISIBLE);
                                        break;
                                    case promotion:
                                        findViewById(R.id.tv_promotion).setVisibility(View.VISIBLE);
                                        break;
                                    case checked:
                                        findViewById(R.id.tv_yet_record).setVisibility(View.VISIBLE);
                                        break;
                                    case inStock:
                                        findViewById(R.id.tv_in_stock).setVisibility(View.VISIBLE);
                                        break;
                                    case all:
                                        findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
                                        break;
                                    case recommend:
                                        findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (customer != null && customer.getLastTradeDate() != null) {
                                initOrderButton(true);
                            } else {
                                initOrderButton(false);
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result,
                                    R.string.loading_select_type_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null,
                            R.string.loading_select_type_fail));
                }
                // This runs after success, failure and a null result alike. Only the settings
                // early return above skips it.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomer();
                } else if (isTruckSale()) {
                    setLoadingMessage(R.string.loading_truc_sale_data);
                    // Truck sales always settle automatically. For orderType 2 the existing
                    // delivery warehouse is kept instead of the last used one.
                    order.setSettleType(Customer.SettleType.automatic);
                    if (orderType != 2) {
                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                    }
                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                    setShowDeliveryWarehouse();
                } else if (!isTruckSale()) {
                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                    setShowDeliveryWarehouse();
                }
            }
        });
        task.execute();
    }

    private void updateCartIcon() {
        if (cartMode) {
            cartIcon.setImageResource(R.mipmap.icon_cart);
        } else {
            cartIcon.setImageResource(R.mipmap.icon_cart_base);
        }
    }

    private void enterSearchMode() {
        // Search mode is entered only once. While the search tab is selected, repeated calls
        // change nothing.
        if (!amountTextView.equals(selectedTab)) {
            loadErrorViewManager.hide();
            saveListState();
            recordMode = true;
            filterRecords();
            setSelectedTab(amountTextView);
            setScreenButtonEnabled(false);
        }
    }

    /** 保存当前列表和选中按钮，退出搜索时恢复 */
    private void saveListState() {
        // The snapshot is taken only when none is held, so nested calls keep the first list, tab
        // and scroll position. Exiting search clears it.
        if (savedGoodsList == null) {
            savedTab = selectedTab;
            savedGoodsList = new ArrayList<>();
            savedGoodsList.addAll(mBillingAdapter.getItems());
            savedPosition = listView.getFirstVisiblePosition();
        }
    }

    private void exitSearchMode() {
        setScreenButtonEnabled(true);
        // With no filter parameters, the saved list and scroll position are restored as they were.
        // With filters, the list is reloaded from page 0 instead.
        if (mParams == null) {
            setSelectedTab(savedTab);
            mBillingAdapter.notifyDataSetChanged(savedGoodsList);
            listView.setSelection(savedPosition);
            savedGoodsList = null;
            savedPosition = 0;
        } else {
            savedGoodsList = null;
            loadingData(0);
        }
    }

    /**
     * The first of all, inStock, promotion or history in configured order wins and stops the loop.
     * Precondition: goodsSelectTypes is non-null, because Arrays.asList on null throws.
     */
    private void applyDefaultSelectType() {
        List<GoodsSelectType> goodsSelectTypeList = Arrays.asList(goodsSelectTypes);
        for (GoodsSelectType goodsSelectType : goodsSelectTypeList) {
            if (goodsSelectType.equals(GoodsSelectType.all)) {
                this.goodsSelectType = GoodsSelectType.all;
                goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                setSelectedTab((TextView) findViewById(R.id.tv_all));
                setScreenButtonEnabled(true);
                break;
            } else if (goodsSelectType.equals(GoodsSelectType.inStock)) {
                this.goodsSelectType = GoodsSelectType.inStock;
                goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                setSelectedTab((TextView) findViewById(R.id.tv_in_stock));
                setScreenButtonEnabled(true);
                break;
            } else if (goodsSelectType.equals(GoodsSelectType.promotion)) {
                this.goodsSelectType = GoodsSelectType.promotion;
                // Promotion and history lists load with no field ordering.
                goodsOrders = null;
                setSelectedTab((TextView) findViewById(R.id.tv_promotion));
                setScreenButtonEnabled(true);
                break;
            } else if (goodsSelectType.equals(GoodsSelectType.history)) {
                this.goodsSelectType = GoodsSelectType.history;
                goodsOrders = null;
                setSelectedTab((TextView) findViewById(R.id.tv_usually_orders));
                setScreenButtonEnabled(true);
                break;
            } else if (goodsSelectType.equals(GoodsSelectType.recommend)) {
                // 推荐不结束循环，后面的选择方式仍可覆盖
                this.goodsSelectType = GoodsSelectType.recommend;
                goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                setSelectedTab((TextView) findViewById(R.id.tv_recommend));
                setScreenButtonEnabled(true);
            }
        }

        // Clearing the snapshot and record mode here stops a later search exit from restoring a
        // list from the previous select type.
        savedGoodsList = null;
        recordMode = false;
        setScreenButtonEnabled(true);
    }

    /**
     * 校验物价
     */
    private void validateBillingPrices() {
        // Return orders and orders with no type skip the price check. Billings with only gifts are
        // also skipped, since haveOrderDtl is false for them.
        if (order.getType() != null && !order.getType().equals(Order.Type.returnOrder)) {
            for (Billing billing : billings) {
                if (billing.haveOrderDtl()) {
                    if (billing.getOrderDtlBig() != null) {
                        // The first unit level with a zero sale price stops validation, re-enables
                        // the finish button and leaves totals untouched.
                        if (!NumberUtils.isNotZero(billing.getBigSalePrice())) {
                            ToastUtils.showInitToast(
                                    "商品【" + billing.getOrderDtlBig().getGoodsName() + "】 整件销售单价为0,请先修改销售单价");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        if (!NumberUtils.isNotZero(billing.getCenterSalePrice())) {
                            ToastUtils.showInitToast(
                                    "商品【" + billing.getOrderDtlCenter().getGoodsName() + "】 中包装销售单价为0,请先修改销售单价");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                    }
                    if (billing.getOrderDtlSmall() != null) {
                        if (!NumberUtils.isNotZero(billing.getSmallSalePrice())) {
                            ToastUtils.showInitToast(
                                    "商品【" + billing.getOrderDtlSmall().getGoodsName() + "】 基本销售单价为0,请先修改销售单价");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                    }
                }
            }
        }
        // Totals and the credit check run only after every priced line passes.
        calculateTotal();
        checkCreditLimit();
    }

    /** 检测客户信用额度 */
    private void checkCreditLimit() {
        // A flag of "1" blocks the order when over the limit, and "0" asks whether to continue.
        // Any other flag, or a hidden cart, goes straight to the finish page. The total is the
        // shown amount plus existing debt. For example, 300 + 800 = 1100 against a limit of 1000
        // is over the limit. A total equal to the limit passes, and a zero limit skips the check.
        if (cartVisible && StringUtils.isNotEmpty(creditCheckFlag) && creditCheckFlag.equals("1")) {
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal total;// 累计
            total = NumberUtils.add(NumberUtils.toBigDecimal(amountText.getText().toString().trim()), customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();// 信用额度
            if (NumberUtils.isNotZero(creditLimit) && total.compareTo(creditLimit) == 1) {
                // The dialog's button does nothing, so an over-limit order is never submitted
                // here. The finish button was re-enabled above so the user can edit and retry.
                DialogUtils.showDialog(getContext(), R.string.tips,
                        "[已超过该客户：" + customer.getName() + "的信用额度：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！] 不能下单。",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
            } else {
                goToFinishActivity();
            }
        } else if (cartVisible && StringUtils.isNotEmpty(creditCheckFlag) && creditCheckFlag.equals("0")) {
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal total;// 累计
            total = NumberUtils.add(NumberUtils.toBigDecimal(amountText.getText().toString().trim()), customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();// 信用额度
            if (NumberUtils.isNotZero(creditLimit) && total.compareTo(creditLimit) == 1) {
                DialogUtils.showDialog(BillingActivity.this, R.string.tips,
                        "[已超过该客户：" + customer.getName() + "的信用额度：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！]  是否继续提交？",
                        R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                goToFinishActivity();
                            }
                        });
            } else {
                goToFinishActivity();
            }
        } else {
            goToFinishActivity();
        }
    }

    /** 跳转到完成页面 */
    private void goToFinishActivity() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("mapLocation", mapLocation2);
        bundle.putBoolean("is_allow_get_location", canAppLocation);
        bundle.putBoolean("temporary_delivery_warehouse", scanMode);

        bundle.putBoolean("can_sale_man_receipt_use_discount", canReceiptUseDiscount);
        bundle.putBoolean("can_truck_sale_fee", canTruckSaleFee);
        bundle.putBoolean("isAmend", isAmend);

        // In entry mode 1, the current user is stamped as salesman on the customer before it is
        // passed on.
        if (entryMode == 1) {
            customer.setSalesmanName(PrincipalUtils.getName(this));
            customer.setSalesman(PrincipalUtils.getId(this));
            bundle.putSerializable("customer", customer);
        } else {
            bundle.putSerializable("customer", customer);
        }

        // Unless the new billing preference is on, the finish page expects both an add order and a
        // return order. The current order fills one slot and a fresh empty order from
        // createOrderVo fills the other. The IS_EMPTY flags mark which slot is the empty one.
        if (!SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)) {
            if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
                // 退货
                bundle.putBoolean("ADD_ORDER_IS_EMPTY", true);
                bundle.putBoolean("RETURN_ORDER_IS_EMPTY", false);
                OrderVo addOrderVo = createOrderVo();
                bundle.putSerializable("add_order", addOrderVo);
                bundle.putSerializable("return_order", order);
                if (entryMode == 1) {
                    bundle.putString("inside_type", billActTag);
                }
            } else {
                bundle.putBoolean("ADD_ORDER_IS_EMPTY", false);
                bundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);
                bundle.putSerializable("add_order", order);
                bundle.putSerializable("return_order", createOrderVo());
                if (entryMode == 1) {
                    bundle.putString("inside_type", billActTag);
                }
            }
            // Both finish pages are started with request code 61 and the current orderType.
            startActivityForResult(NewFinishActivity.class, bundle, 61, orderType);
        } else {
            bundle.putSerializable("order", order);
            startActivityForResult(FinishActivity.class, bundle, 61, orderType);
        }
    }

    private OrderVo createOrderVo() {
        OrderVo orderVo = new OrderVo();
        // orderType 41 maps to a return order, 82 to an owe-goods order, and anything else to a
        // sales order.
        orderVo.setIsReturn(orderType == 41 ? true : false);
        if (orderType == 41) {
            orderVo.setType(Order.Type.returnOrder);
        } else if (orderType == 82) {
            orderVo.setType(Order.Type.oweGoodsOrder);
        } else {
            orderVo.setType(Order.Type.salesOrder);
        }
        if (customer != null) {
            orderVo.setCustomer(customer.getId());
            orderVo.setCustomerName(customer.getName());
            // The truck-sale flag follows whether a last warehouse exists. The customer's delivery
            // warehouse is used only when it does not.
            orderVo.setIsTruckSale(hasLastWarehouse());
            if (!hasLastWarehouse()) {
                orderVo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        // The new order starts with a zero total.
        orderVo.setTotalMoney(BigDecimal.ZERO);
        return orderVo;
    }

    /**
     * 更新状态栏
     */
    private void updateViewVisibility() {
        // The bottom bar shows whenever any billing exists. For orderType 2 and 41, the temporary
        // flag below then decides emptyView regardless of authorization.
        if (CollectionUtils.isNotEmpty(billings)) {
            bottomView.setVisibility(View.VISIBLE);
            if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            bottomView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        if (orderType == 2) {
            if (order != null) {
                if (BooleanUtils.isTrue(order.getIsTemporary())) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        } else if (orderType == 41) {//退货
            if (order != null) {
                if (BooleanUtils.isTrue(order.getIsTemporary())) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 更新购物车
     */
    private void refreshBillingView() {
        // refreshStatusBar runs while cartMode is still true, so the total row is shown before
        // cart mode is switched off.
        if (cartMode) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            mBillingAdapter.notifyDataSetChanged();
            refreshStatusBar();
            cartMode = false;
            initEditText();
            setSelectedTab(selectedTab);
        }

        updateCartIcon();
        if (showRate) {
            // cartMode is always false by this point, so the rate row is shown whenever showRate
            // is set.
            if (cartMode) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    private List<String> getGoodsIds(List<Billing> billingList) {
        List<String> goodsIds = new ArrayList<>();
        for (Billing billing : billingList) {
            goodsIds.add(billing.getGoodsId());
        }
        return goodsIds;
    }

    /**
     * Ids are appended to the field list rather than a new one, so repeated calls add duplicates.
     * The field must already be initialized.
     */
    private List<String> getPromotionGoodsIds(List<Billing> billingList) {
        for (Billing billing : billingList) {
            if (StringUtils.isNotEmpty(billing.getPackagePromotionId())) {
                packagePromotionGoodsIds.add(billing.getGoodsId());
            }
        }
        return packagePromotionGoodsIds;
    }

    private void refreshStatusBar() {
        BigDecimal bigQty = BigDecimal.ZERO;
        BigDecimal centerQty = BigDecimal.ZERO;
        BigDecimal smallQty = BigDecimal.ZERO;
        int goods = 0;
        // A billing counts as one goods entry if it has either an order line or a gift. Sale and
        // gift quantities are summed per unit level. For example, 2 sold big units plus 1 gift big
        // unit shows as 整:3.
        for (Billing billing : billings) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                goods++;
                if (billing.getOrderDtlBig() != null) {
                    bigQty = NumberUtils.add(bigQty, billing.getOrderDtlBig().getSaleQty());
                }
                if (billing.getGiftBig() != null) {
                    bigQty = NumberUtils.add(bigQty, billing.getGiftBig().getSaleQty());
                }
                if (billing.getOrderDtlCenter() != null) {
                    centerQty = NumberUtils.add(centerQty, billing.getOrderDtlCenter().getSaleQty());
                }
                if (billing.getGiftCenter() != null) {
                    centerQty = NumberUtils.add(centerQty, billing.getGiftCenter().getSaleQty());
                }
                if (billing.getOrderDtlSmall() != null) {
                    smallQty = NumberUtils.add(smallQty, billing.getOrderDtlSmall().getSaleQty());
                }
                if (billing.getGiftSmall() != null) {
                    smallQty = NumberUtils.add(smallQty, billing.getGiftSmall().getSaleQty());
                }
            }
        }
        if (goods > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(goods + "");
        } else {
            cartCountView.setVisibility(View.GONE);
        }
        billingCountText.setText(goods + "");
        // The center unit quantity is shown only when it is non-zero.
        quantityTextView.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty)
                + (NumberUtils.isNotZero(centerQty) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty) : "")
                + "  散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQty)));
        amountText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));

        int temporarySum;

        String temporary_commodity = SharedPreferencesUtils.getString(this, "user",
                "temporary_commodity", "");
        if (StringUtils.isNotEmpty(temporary_commodity)) {
            // Integer.parseInt throws NumberFormatException if the stored preference is not a
            // plain integer. An empty value falls back to 20.
            temporarySum = Integer.parseInt(temporary_commodity);
        } else {
            temporarySum = 20;
        }
        // 商品数每达到设定数量的整数倍时自动暂存
        if (orderType != 2) {
            // Auto-save fires when the count of goods reaches the next multiple of temporarySum.
            // For example, with temporarySum 20 and selectedTab2 1, it saves at 20 goods and the
            // next threshold becomes 40. The multiplier rises by only one per call, so a jump from
            // 19 to 45 goods saves now and again on the next refresh.
            if (goods >= temporarySum * selectedTab2) {
                temporaryOrder(false);
                selectedTab2++;
            }
        } else {
            // For orderType 2, auto-save runs only while the order is still flagged temporary.
            if (order != null) {
                if (BooleanUtils.isTrue(order.getIsTemporary())) {
                    if (goods >= temporarySum * selectedTab2) {
                        temporaryOrder(false);
                        selectedTab2++;
                    }
                }
            }
        }
        if (cartMode) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    private void removeBilling(Billing billing) {
        // Totals are recalculated only when the billing was actually removed. Both adapters are
        // refreshed either way.
        if (billings.contains(billing)) {
            billings.remove(billing);
            calculateTotal();
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
    }

    private void selectLargeImage(ArrayList<String> goodsImageUrl) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", goodsImageUrl);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 加赠
     */
    private void setGift(OrderDtlVo orderDtlVo) {
        // A gift is stored on the small unit for spare-parts sales and on the big unit otherwise.
        // saleMode must be non-null. A goods item with no billing yet gets a new billing holding
        // only the gift.
        Billing billing = findBillingByGoodsId(orderDtlVo.getGoods());
        if (billing != null) {
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(orderDtlVo);
            } else {
                billing.setGiftBig(orderDtlVo);
            }
        } else {
            Billing billing1 = new Billing();
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing1.setGiftSmall(orderDtlVo);
            } else {
                billing1.setGiftBig(orderDtlVo);
            }

            billings.add(billing1);
        }

        updateViewVisibility();
    }

    /**
     * 向中新增订单详情
     * @param orderDtl 订单详情
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        Billing billing = findBillingByGoodsId(orderDtl.getGoods());
        if(null != billing) {//如果本地存在相同的订单详情，替换掉本地的数据
            // sparePartsSales fills the small-unit slot; any other mode, null included, fills the
            // big-unit slot. The other slot of an existing billing is kept.
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {//如果本地不存在，新建并加入本地集合
            billing = new Billing();

            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }

            // Appended only when no billing matched this goods.
            billings.add(billing);

        }
        // Totals are recomputed after every add or replace.
        calculateTotal();
    }

    /**
     * 根据订单类型和仓库设置标题中显示的发货仓库
     */
    private void setShowDeliveryWarehouse() {

        // Outside scan mode deliveryWarehouse follows the order on every call; in scan mode it
        // keeps its earlier value.
        if (BooleanUtils.isFalse(scanMode)) {
            deliveryWarehouse = order.getDeliveryWarehouse();
        }
        // The title gets a "(warehouse)" suffix only when the order has a delivery warehouse;
        // otherwise it shows just the truck or visit label.
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    headerText.setText(getString(R.string.truck_sale_order) + "("
                            + ObjectUtils.toString(order.getDeliveryWarehouse())
                            + ")");
                } else if (entryMode == 1
                        && orderType == 41
                        && StringUtils.isNotEmpty(alternateWarehouse)
                        && alternateWarehouse != "") {
                    // In entry mode 1 with order type 41, a non-empty alternate warehouse replaces
                    // the order's delivery warehouse and is the one shown.
                    order.setDeliveryWarehouse(ObjectUtils.toString(alternateWarehouse));
                    headerText.setText(getString(R.string.visit_sale_order)
                            + "(" + ObjectUtils.toString(alternateWarehouse) + ")");
                } else if (!StringUtils.isEmpty(temporaryWarehouse)
                        && orderType != 2) {
                    if (orderType == 41) {
                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                        headerText.setText(getString(R.string.visit_sale_order)
                                + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                    } else {
                        order.setDeliveryWarehouse(ObjectUtils.toString(temporaryWarehouse));
                        headerText.setText(getString(R.string.visit_sale_order)
                                + "(" + ObjectUtils.toString(temporaryWarehouse) + ")");
                    }
                } else {
                    headerText.setText(getString(R.string.visit_sale_order)
                            + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            } else if (isTruckSale()) {
                headerText.setText(getString(R.string.truck_sale_order) + "("
                        + ObjectUtils.toString(order.getDeliveryWarehouse())
                        + ")");
            } else if (entryMode == 1 && orderType == 41
                    && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                order.setDeliveryWarehouse(ObjectUtils.toString(alternateWarehouse));
                headerText.setText(getString(R.string.visit_sale_order) + "(" +
                        ObjectUtils.toString(alternateWarehouse) + ")");

            } else if (entryMode == 1) {
                // Only the title uses the customer's warehouse here; the order's delivery
                // warehouse is left unchanged.
                headerText.setText(getString(R.string.visit_sale_order) + "("
                        + ObjectUtils.toString(customer.getDeliveryWarehouse()) + ")");
            } else {
                headerText.setText(getString(R.string.visit_sale_order) + "("
                        + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
            }
            // Read after the overrides above, so it holds the alternate or fixed warehouse
            // whenever one was written to the order.
            currentWarehouse = order.getDeliveryWarehouse();
        } else {
            if (isTruckSale()) {
                headerText.setText(getString(R.string.truck_sale_order));
            } else {
                headerText.setText(getString(R.string.visit_sale_order));
            }
        }
    }

	/**
	 * 显示数量键盘
	 * @param billing 开单的信息
	 */
	private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
			// 退货单设置通用类型
			if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
				// Return orders get common type 41 before any line is built, so every later branch
				// sees it.
				billing.setCommonType(41);
			}
			// If the billing already has an available detail or gift line, the keyboard is skipped
			// and startPlaceOrder handles the goods.
			if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
				OrderDtlVo orderDtlBig;
				// Existing lines on the billing are reused, so fields set earlier survive an edit.
				// Only missing lines are built fresh from goodsVo.
				if (billing.getOrderDtlBig() != null) {
					orderDtlBig = billing.getOrderDtlBig();
				} else {
					orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
				}
				OrderDtlVo orderDtlSmall;
				if (billing.getOrderDtlSmall() != null) {
					orderDtlSmall = billing.getOrderDtlSmall();
				} else {
					orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);

				}
				OrderDtlVo giftBig;// 大单位赠品订单
				if (billing.getGiftBig() != null) {
					giftBig = billing.getGiftBig();
				} else {
					giftBig = OrderUtils.getGiftBig(goodsVo);
				}
				OrderDtlVo giftSmall;// 小单位赠品订单
				if (billing.getGiftSmall() != null) {
					giftSmall = billing.getGiftSmall();
				} else {
					giftSmall = OrderUtils.getGiftSmall(goodsVo);
				}
				// The keyboard opens only when orderType is 41, billingReturn is set, or both unit
				// sale prices are non-zero. Otherwise addGoods runs.
				if (this.orderType == 41 || this.billingReturn
						|| (NumberUtils.isNotZero(orderDtlBig.getSalePrice())
								&& NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {

					// 默认赠品
					if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {

						// When canOrderAllStock is true, the warehouse is passed as null.
						numberKeyboardManager.showDoubleKeyboardPresent(this.isTruckSale(), goodsVo.getId(), order.getId(),
								canOrderAllStock ? null : order.getDeliveryWarehouse(), goodsVo.getLuQty(),
								orderDtlBig,
								orderDtlSmall,
								giftBig,
								giftSmall,
								new DoubleKeyboardPresentFragment.Callback() {

									@Override
									public boolean callback(String qty1, String qty2, String qty3, String qty4, String price) {
										// 去除逗号，计算进行换算等操作
										if (StringUtils.isNotEmpty(price)) {
											// 查看是否包含逗号
											price = price.replace(",", "");
										}

										// 如果四种数量都为空不处理，如果输入的有效值
										if (StringUtils.isNotEmpty(qty1) || StringUtils.isNotEmpty(qty2)
												|| StringUtils.isNotEmpty(qty3) || StringUtils.isNotEmpty(qty4)) {
											// 换算率
											BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
											// A null or zero conversion rate falls back to 1. This
											// avoids dividing by zero and counts one big unit as
											// one small unit.
											luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
											// Small units are folded into big units. For example,
											// qty2 25 with luQty 12 gives qtys [2, 1], so qty1
											// grows by 2 and qty2 becomes 1. This path converts
											// when the setting is on or the goods have an
											// available period; the two-quantity keyboard needs
											// the setting alone.
											if ((availablePeriodEnabled || goodsVo.getAvailablePeriod() != null)
													&& NumberUtils.isNotZero(qty2)) {
												// 小单位数量按换算率折成大单位
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											} else if (isTruckSale()
													&& goodsVo.getAvailablePeriod() != null
													&& order != null
													&& order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)
													&& NumberUtils.isNotZero(qty2)) {
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											}
											// When orderType is 41, all four quantities are stored
											// negated and no stock check runs.
											if (orderType == 41) {
												// 退货数量取负
												saveQuantities(NumberUtils.toMinusBigDecimal(qty1),
														NumberUtils.toMinusBigDecimal(qty2),
														NumberUtils.toMinusBigDecimal(qty3),
														NumberUtils.toMinusBigDecimal(qty4));
											} else {
												// The total is counted in small units: big × luQty +
												// small. For example, 2 big and 5 small with luQty
												// 12 gives 29. Gift units are added the same way
												// before the stock checks.
												final BigDecimal p_qty1 = NumberUtils.toBigDecimal(qty1);
												final BigDecimal p_qty2 = NumberUtils.toBigDecimal(qty2);
												final BigDecimal p_qty3, p_qty4, p_price = NumberUtils.toBigDecimal(price);

												// 全部数量
												double allQty = NumberUtils.add(NumberUtils.multiply(p_qty1, luQty), p_qty2).doubleValue();
												// 未输入赠品数量时沿用已有的赠品数量
												if (StringUtils.isNotEmpty(qty3) || StringUtils.isNotEmpty(qty4)) {
													// 赠品数量
													p_qty3 = NumberUtils.toBigDecimal(qty3);
													p_qty4 = NumberUtils.toBigDecimal(qty4);
												} else {
													// If no gift quantity was typed, the billing's
													// existing gift sale quantities are kept. With no
													// gift lines, both are zero.
													if (billing.haveGift()) {
														if (billing.getGiftBig() != null) {
															p_qty3 = billing.getGiftBig().getSaleQty();
														} else {
															p_qty3 = BigDecimal.ZERO;
														}
														if (billing.getGiftSmall() != null) {
															p_qty4 = billing.getGiftSmall().getSaleQty();
														} else {
															p_qty4 = BigDecimal.ZERO;
														}
													} else {
														p_qty3 = BigDecimal.ZERO;
														p_qty4 = BigDecimal.ZERO;
													}
												}

												// 赠品数量
												double giftQty = NumberUtils.add(NumberUtils.multiply(p_qty3, luQty), p_qty4).doubleValue();
												// 全部数量
												double globalQty = NumberUtils.add(allQty, giftQty);

												// 库存数量
												double qty = NumberUtils.toDouble(goodsVo.getQty());
												// 可销售数量
												double saleQty = NumberUtils.toDouble(p_price);
												// When orderType is 2, the quantities already on
												// this billing are added back to stock, so
												// re-editing a line is not counted twice against it.
												if (orderType == 2) {
													// 已开数量加回库存
													BigDecimal orderQty = BigDecimal.ZERO;
													if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
														orderQty = billing.getOrderDtlBig().getQty();
													}
													if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getOrderDtlSmall().getQty());
													}
													if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftBig().getQty());
													}
													if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftSmall().getQty());
													}
													qty += NumberUtils.toDouble(orderQty);
												}
												// 非欠货订单，或已完成的欠货订单
												if (!order.getType().equals(Order.Type.oweGoodsOrder)
														|| orderType == 2
														&& order.getType().equals(Order.Type.oweGoodsOrder)
														&& order.getStatus() != null
														&& order.getStatus().equals(Order.Status.finished)) {
													// This check applies to every order that is not an
													// owe-goods order. An owe-goods order reaches it
													// only when orderType is 2 and its status is
													// finished, because && binds before ||.
													if (isTruckSale() && !allowNegativeInventory
															&& globalQty > qty) {
														// 不允许负库存并且订单数量超过库存
														ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
														// Returning false skips saveQuantities, so the
														// billing is left unchanged.
														return false;
													}
													if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowSaleNegativeInventory
															&& globalQty > saleQty) {
														// 不允许负库存并且订单数量超过销售数量
														ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
														return false;
													}
												}
												saveQuantities(p_qty1, p_qty2, p_qty3, p_qty4);
											}
										}
										return true;
									}

									// A zero quantity removes that line from the billing. A
									// non-zero one writes the sale quantity into the reused line
									// object and puts it back.
									private void saveQuantities(BigDecimal qty1, BigDecimal qty2, BigDecimal qty3, BigDecimal qty4) {
										// 如果数量不为0
										if (NumberUtils.isNotZero(qty1)) {
											orderDtlBig.setSaleQty(qty1);
											billing.setOrderDtlBig(orderDtlBig);
										} else {
											billing.removeOrderDtlBig();
										}
										if (NumberUtils.isNotZero(qty2)) {
											orderDtlSmall.setSaleQty(qty2);
											orderDtlSmall.setGiftType(
													defaultGiftType2);
											billing.setOrderDtlSmall(orderDtlSmall);
										} else {
											billing.removeOrderDtlSmall();
										}
										if (NumberUtils.isNotZero(qty3)) {
											giftBig.setSaleQty(qty3);
											giftBig.setGiftType(
													defaultGiftType2);
											billing.setGiftBig(giftBig);
										} else {
											billing.removeGiftBig();
										}
										if (NumberUtils.isNotZero(qty4)) {
											giftSmall.setSaleQty(qty4);
											giftSmall.setGiftType(
													defaultGiftType2);
											billing.setGiftSmall(giftSmall);
										} else {
											billing.removeGiftSmall();
										}
										// 设置默认折扣率
										if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
										} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
										} else if (goodsVo.getRecentDiscountRate() != null) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}
										// A billing with no detail and no gift lines is dropped.
										// Otherwise it is added before the available-period data
										// loads for it.
										if (!billing.haveOrderDtl() && !billing.haveGift()) {
											removeBilling(billing);
										} else {
											addBilling(billing);
											// Available-period data is loaded only for truck-sale
											// sales orders of goods that have an available period.
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null
													&& order != null && order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)) {
												loadingAvailablePeriodData(billing, goodsVo);
											}
										}
									}
								});
					}
					else {
						// This keyboard has no gift fields. Gift quantities already on giftBig and
						// giftSmall still count toward the stock totals.
						numberKeyboardManager.showDoubleKeyboard(this.isTruckSale(), goodsVo.getId(), order.getId(),
								canOrderAllStock ? null : order.getDeliveryWarehouse(),
								goodsVo.getLuQty(),
								orderDtlBig,
								orderDtlSmall,
								new DoubleKeyboardFragment.Callback() {

									@Override
									public boolean callback(String qty1, String qty2, String price) {
										// 去除逗号，计算进行换算等操作
										if (StringUtils.isNotEmpty(price)) {
											// 查看是否包含逗号
											price = price.replace(",", "");
										}
										if (StringUtils.isNotEmpty(qty1) || StringUtils.isNotEmpty(qty2)) {
											BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
											luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
											// Small units are folded into big units only when the
											// available-period setting is on, or for truck-sale
											// sales orders of goods with an available period.
											if (availablePeriodEnabled && NumberUtils.isNotZero(qty2)) {
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											} else if (isTruckSale()
													&& goodsVo.getAvailablePeriod() != null
													&& order != null
													&& order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)
													&& NumberUtils.isNotZero(qty2)) {
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											}
											// 退货单数量取负
											if (BooleanUtils.isTrue(order.getIsReturn())) {
												// Here negation depends on the order's isReturn
												// flag, not on orderType 41.
												saveQuantities(NumberUtils.toMinusBigDecimal(qty1), NumberUtils.toMinusBigDecimal(qty2));
											}
											else {
												// 大单位数量
												final BigDecimal p_qty1 = NumberUtils.toBigDecimal(qty1);

												// 小单位数量
												final BigDecimal p_qty2 = NumberUtils.toBigDecimal(qty2), p_price = NumberUtils.toBigDecimal(price);

												// 全部数量
												double allQty = NumberUtils.add(NumberUtils.multiply(p_qty1, luQty), p_qty2).doubleValue();

												// 赠品数量
												double giftQty = NumberUtils.add(NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, luQty),
														giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();

												// 全部数量
												double globalQty = NumberUtils.add(allQty, giftQty);

												// 库存数量
												double qty = NumberUtils.toDouble(goodsVo.getQty());
												double saleQty = NumberUtils.toDouble(p_price);
												// When orderType is 2, this billing's existing
												// quantities are added back to stock, as in the gift
												// keyboard.
												if (orderType == 2) {
													// 已开数量加回库存
													BigDecimal orderQty = BigDecimal.ZERO;
													if (billing.getOrderDtlBig() != null
															&& NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
														orderQty = billing.getOrderDtlBig().getQty();
													}
													if (billing.getOrderDtlSmall() != null
															&& NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getOrderDtlSmall().getQty());
													}
													if (billing.getGiftBig() != null
															&& NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftBig().getQty());
													}
													if (billing.getGiftSmall() != null
															&& NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftSmall().getQty());
													}
													qty += NumberUtils.toDouble(orderQty);
												}
												// 非欠货订单，或已完成的欠货订单
												if (!order.getType().equals(Order.Type.oweGoodsOrder)
														|| orderType == 2
														&& order.getType().equals(Order.Type.oweGoodsOrder)
														&& order.getStatus() != null
														&& order.getStatus().equals(Order.Status.finished)) {
													// The truck-stock check and the sale-quantity check
													// follow the same order-type rule as the gift
													// keyboard.
													if (isTruckSale() && !allowNegativeInventory && globalQty > qty) {
														ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
														return false;
													}
													if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowSaleNegativeInventory && globalQty > saleQty) {
														ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
														return false;
													}
												}
												saveQuantities(p_qty1, p_qty2);
											}

											// The adapters refresh only after a save. Rejected
											// input returns earlier without refreshing.
											mBillingAdapter.notifyDataSetChanged();
											shoppingCartAdapter.notifyDataSetChanged(billings);
										}

										return true;
									}

									/**
									 * 保存大小单位数量，并更新开单
									 */
									private void saveQuantities(BigDecimal qty1, BigDecimal qty2) {
										// 如果输入框大于0，存在订单数量
										if (NumberUtils.isNotZero(qty1)) {
											orderDtlBig.setSaleQty(qty1);
											// 添加到订单详请
											billing.setOrderDtlBig(orderDtlBig);
										} else {
                                            // 数量为0时移除大单位订单
											billing.removeOrderDtlBig();
										}
										if (NumberUtils.isNotZero(qty2)) {
											orderDtlSmall.setSaleQty(qty2);
											billing.setOrderDtlSmall(orderDtlSmall);
										} else {
                                            // 数量为0时移除小单位订单
											billing.removeOrderDtlSmall();
										}

										// 设置默认折扣率
										if (billing.getOrderDtlBig() != null
												&& BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
										} else if (billing.getOrderDtlSmall() != null
												&& BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
										} else if (goodsVo.getRecentDiscountRate() != null) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}

										// 促销价商品带上时段促销
										if(billing!=null&&goodsVo!=null){
											// The price source is matched by its string form. The
											// time promotion is copied only onto lines with a
											// non-zero quantity; saveQuantities has just set those
											// lines on the billing.
											if (goodsVo.getPriceSource()!=null&&goodsVo.getPriceSource().toString().equals("promotionPrice")){
												if(NumberUtils.isNotZero(qty1)&&StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
													billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
												}
												if(NumberUtils.isNotZero(qty2)&&StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
													billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
												}
											}
										}

										// Removing the billing when it has no quantities keeps
										// empty goods out of the cart.
										if (!billing.haveOrderDtl() && !billing.haveGift())  {
											// 没有任何数量时移除该开单
											removeBilling(billing);
										}
										else {
											addBilling(billing);
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null
													&& order != null && order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)) {
												loadingAvailablePeriodData(billing, goodsVo);
											}
										}
									}
								});
						}
					} else {
						// 商品未设置售价
						addGoods(goodsVo);
					}
			} else {
				startPlaceOrder(billing, null, goodsVo);
			}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. Its only button opens personal
	 * settings and closes this screen.
	 */
	private void showGoSettingDialog(int info) {
		AlertDialog.Builder bd = new AlertDialog.Builder(this);
		bd.setTitle(R.string.personal_setting);// 消息框标题
		bd.setMessage(info);// 消息提示内容
		bd.setCancelable(false);// 点击对话框外，不能取消对话框
		bd.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 去设置
				Intent intent = new Intent(BillingActivity.this, PersonalSettingActivity.class);
				startActivity(intent);
				finish();
			}
		});

		bd.create().show();
	}
//销售数字键盘

    /**
     * 显示键盘
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goods) {
        // Return orders force common type 41 on the billing before anything else, so the code
        // below sees it as a return line.
        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            billing.setCommonType(41);
        }
        // The keyboard opens only when the billing has no usable detail and no usable gift;
        // otherwise control goes straight to startPlaceOrder.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) { // 无有效的单据明细和赠品
            // Details already on the billing are reused, and new ones are built from the goods
            // only when missing, so editing keeps earlier prices and flags.
            final OrderDtlVo orderDtlBig;
            if (billing.getOrderDtlBig() != null) {
                orderDtlBig = billing.getOrderDtlBig();
            } else {
                orderDtlBig = OrderUtils.getOrderDtlBig(goods);
            }

            final OrderDtlVo orderDtlSmall;
            if (billing.getOrderDtlSmall() != null) {
                orderDtlSmall = billing.getOrderDtlSmall();
            } else {
                orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
            }

            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing
                    .getGiftBig() : OrderUtils.getGiftBig(goods);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing
                    .getGiftSmall() : OrderUtils.getGiftSmall(goods);
            // 下单商品默认零售价为0自动加到购物车
            if (orderType != 41 && !billingReturn) {
                if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())
                        && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                    addGoods(goods);
                    return;
                } else if (Goods.SaleMode.sparePartsSales.equals(goods
                        .getSaleMode())
                        && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                    addGoods(goods);
                    return;
                }
            }

            // The keyboard opens prefilled with the current quantities. Entire sales use the big
            // quantities and the LuUnit; any other mode uses the small quantities and unit.
            BigDecimal saleQty = BigDecimal.ZERO;
            BigDecimal giftQty = BigDecimal.ZERO;
            String unit = null;
            // 添加销量和赠品离的时候键盘显示对应的销量和赠品离
            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                saleQty = billing.getBigSaleQty();
                giftQty = billing.getBigGiftQty();
                unit = billing.getLuUnit();
            } else {
                saleQty = billing.getSmallSaleQty();
                giftQty = billing.getSmallGiftQty();
                unit = billing.getUnit();
            }
            // Goods that use the default gift stock get the keyboard with a separate gift field.
            // Other goods get the plain keyboard, where the gift quantity is read from the gift
            // detail already on the billing.
            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {// 如果使用系统默认的赠品库存
                numberKeyboardManager.showPresent(isTruckSale(), saleQty, giftQty, unit,
                        goods.getId(), order.getId(),
                        canOrderAllStock ? null : order.getDeliveryWarehouse(),
                        new NumberKeyboardPresentFragment.Callback() {

                            @Override
                            public boolean callback(final String saleQty,
                                                    final String giftQty, final String giftBalance) {

                                // Thousands separators are stripped before parsing, e.g. "1,250.5"
                                // becomes "1250.5".
                                String giftBalance_ = giftBalance;
                                if (StringUtils.isNotEmpty(giftBalance)) {
                                    giftBalance_ = giftBalance_.replace(",", "");
                                }
                                // If both fields are blank, nothing changes and true is still
                                // returned. If both are zero, the billing list is refreshed
                                // instead.
                                if (StringUtils.isNotEmpty(saleQty)
                                        || StringUtils.isNotEmpty(giftQty)) {
                                    if (!NumberUtils.isNotZero(saleQty) && !NumberUtils.isNotZero(giftQty)) {
                                        refreshBillingList(billing);
                                    } else {
                                        // 销量
                                        double _saleQty = 0.0d;
                                        if (StringUtils.isNotEmpty(saleQty)) {
                                            if (NumberUtils.isNotZero(saleQty)) {
                                                _saleQty = NumberUtils.toDouble(saleQty);
                                            } else {
                                                _saleQty = 0.0d;
                                            }
                                        }
                                        // 赠品数量
                                        double _giftQty = 0.0d;
                                        if (StringUtils.isNotEmpty(giftQty)) {
                                            _giftQty = NumberUtils.toDouble(giftQty);
                                        }

                                        double curQty = NumberUtils.toDouble(goods.getQty());
                                        // Order type 41 stores both quantities negated and runs no
                                        // stock checks, e.g. input 3 is stored as -3.
                                        if (orderType == 41) {
                                            if (_saleQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-_saleQty));
                                                } else {
                                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-_saleQty));
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                            // A zero gift removes the gift detail rather than
                                            // keeping a zero-quantity gift.
                                            if (_giftQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    giftBig.setSaleQty(TypeUtils.toBigDecimal(-_giftQty));
                                                    giftBig.setGiftType(defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(TypeUtils.toBigDecimal(-_giftQty));
                                                    giftSmall.setGiftType(defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        } else {
                                            double giftBalanceNum = NumberUtils.toDouble(giftBalance_);
                                            // For order type 2, the quantity this billing already
                                            // holds (detail plus gift) is added back to the goods
                                            // quantity. For example, stock 10 with 3 sold and 1
                                            // gifted on this line gives 14 to check against.
                                            if (orderType == 2) {
                                                if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())){
                                                    curQty = NumberUtils.toDouble(goods.getQty());
                                                }
                                                BigDecimal origQty = BigDecimal.ZERO;
                                                if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                        && billing.getOrderDtlBig() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())){
                                                    origQty = billing.getOrderDtlBig().getQty();
                                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())){
                                                        origQty = NumberUtils.add(origQty, billing.getGiftBig().getQty());
                                                    }
                                                } else if (billing.getOrderDtlSmall() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())){
                                                    origQty = billing.getOrderDtlSmall().getQty();
                                                    if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())){
                                                        origQty = NumberUtils.add(origQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                curQty = curQty + NumberUtils.toDouble(origQty);

                                            }
                                            // 输入的赠品数量
                                            BigDecimal existingGiftBalanceNum = BigDecimal.ZERO;
                                            if (StringUtils.isNotEmpty(giftQty) && NumberUtils.isNotZero(giftQty)) {
                                                existingGiftBalanceNum = NumberUtils.toBigDecimal(giftQty);
                                            }
                                            // The entered gift is taken out of both limits before
                                            // the sale check. For example, curQty 14 and gift 2
                                            // give 12, so a truck sale of 13 is rejected when
                                            // negative inventory is not allowed.
                                            double effectiveNum = curQty - NumberUtils.toDouble(existingGiftBalanceNum);
                                            double effectiveGiftBalance = giftBalanceNum - NumberUtils.toDouble(existingGiftBalanceNum);
                                            // Stock checks run for every order type except
                                            // owe-goods. Owe-goods orders are checked only when
                                            // orderType is 2 and the order is finished.
                                            if (!order.getType().equals(Order.Type.oweGoodsOrder)        // 不是欠货开单
                                                    || orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null
                                                    && order.getStatus().equals(Order.Status.finished)) {        // 欠货开单(完成状态)
                                                // Non-truck sales are checked twice against the
                                                // stock balance, once as entered and once less the
                                                // entered gift. With a positive gift, the second
                                                // check is the tighter one.
                                                if (StringUtils.isNotEmpty(giftBalance_) && !isTruckSale()
                                                        && !allowSaleNegativeInventory
                                                        && (_saleQty > NumberUtils.toDouble(giftBalance_))) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    // Returning false rejects the entry. Nothing on the
                                                    // billing has been changed at this point.
                                                    return false;
                                                }
                                                // Truck sales are limited by allowNegativeInventory,
                                                // while other sales are limited by
                                                // allowSaleNegativeInventory.
                                                if (isTruckSale() && !allowNegativeInventory
                                                        && _saleQty > effectiveNum) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                                if (StringUtils.isNotEmpty(giftBalance_) && !isTruckSale()
                                                        && !allowSaleNegativeInventory
                                                        && _saleQty > effectiveGiftBalance) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            // A zero sale quantity removes the sale detail for the
                                            // current unit instead of storing zero.
                                            if (_saleQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                } else {
                                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                            // A non-zero gift is stored with the default gift type
                                            // and attached to the billing, replacing any earlier
                                            // gift of the same unit.
                                            if (_giftQty != 0) {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    giftBig.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                    giftBig.setGiftType(defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                    giftSmall.setGiftType(defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (goods.getSaleMode()
                                                        .equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        }
                                        // The discount rate is reset only when the detail's rate
                                        // has not been edited. The big detail takes precedence
                                        // over the small one. The recent discount rate is used
                                        // when present, and defaultDiscountRate otherwise.
                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlBig()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlSmall()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        }
                                        // The billing is added only after its quantities and rate
                                        // are final. Available-period data is then loaded only for
                                        // truck sales of sales orders whose goods carry an
                                        // available period.
                                        addBilling(billing);
                                        if (isTruckSale()
                                                && goods.getAvailablePeriod() != null
                                                && (order != null && order.getType() != null)
                                                && (order.getType().equals(Order.Type.salesOrder)))
                                            loadingAvailablePeriodData(billing, goods);
                                    }
                                    // This keyboard refreshes only the goods list; the plain
                                    // keyboard below also refreshes the shopping cart.
                                    mBillingAdapter.notifyDataSetChanged();
                                }

                                // Blank or zero input still returns true, so it is accepted.
                                return true;
                            }
                        });
            } else {
                numberKeyboardManager.show(isTruckSale(), saleQty, unit, goods.getId(),
                        order.getId(),
                        canOrderAllStock ? null : order.getDeliveryWarehouse(),
                        new NumberKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(final String saleQty,
                                                    final String giftBalance) {
                                String giftBalance_ = giftBalance;
                                if (StringUtils.isNotEmpty(giftBalance)) {
                                    giftBalance_ = giftBalance_.replace(",", "");
                                }

                                if (StringUtils.isNotEmpty(saleQty)) {
                                    if (!NumberUtils.isNotZero(saleQty)) {
                                        refreshBillingList(billing);
                                    } else {
                                        // 销量
                                        double _saleQty = NumberUtils.toDouble(saleQty);
                                        // 赠品数量
                                        double _giftQty = goods
                                                .getSaleMode()
                                                .equals(Goods.SaleMode.entireSales) ? NumberUtils
                                                .toDouble(billing.getGiftBig() != null ? billing
                                                        .getGiftBig().getSaleQty() : BigDecimal.ZERO)
                                                : NumberUtils.toDouble(billing.getGiftSmall() != null ? billing
                                                .getGiftSmall().getSaleQty() : BigDecimal.ZERO
                                        );

                                        // The plain keyboard checks stock against the sale plus
                                        // the existing gift. For example, a sale of 5 with a gift
                                        // of 2 gives 7.
                                        double tempQtyTotal = NumberUtils.add(_saleQty, _giftQty);
                                        double curQty = NumberUtils.toDouble(goods.getQty());
                                        // Return handling here depends on the order's isReturn
                                        // flag, not on orderType. Quantities are negated and no
                                        // stock check runs.
                                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                                            if (goods.getSaleMode().equals(
                                                    Goods.SaleMode.entireSales)) {
                                                // If the negated quantity is zero, the sale detail
                                                // is removed.
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-_saleQty))) {
                                                    orderDtlBig.setSaleQty(TypeUtils
                                                            .toBigDecimal(-_saleQty));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                }else{
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-_saleQty))) {
                                                    orderDtlSmall.setSaleQty(TypeUtils
                                                            .toBigDecimal(-_saleQty));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                }else{
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        } else {
                                            double giftBalanceNum = NumberUtils.toDouble(giftBalance_);

                                            // Same add-back as in the gift keyboard, so a
                                            // billing's own quantity does not count against the
                                            // stock.
                                            if (orderType == 2) {
                                                BigDecimal origQty = BigDecimal.ZERO;
                                                if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                        && billing.getOrderDtlBig() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())){
                                                    origQty = billing.getOrderDtlBig().getQty();
                                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())){
                                                        origQty = NumberUtils.add(origQty, billing.getGiftBig().getQty());
                                                    }
                                                } else if (billing.getOrderDtlSmall() != null
                                                        && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())){
                                                        origQty = billing.getOrderDtlSmall().getQty();
                                                        if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())){
                                                            origQty = NumberUtils.add(origQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                curQty = NumberUtils.toDouble(origQty) + curQty;
                                                
                                            }
                                            // Same owe-goods rule as above. Here the whole
                                            // sale-plus-gift total is compared with each limit.
                                            if (!order.getType().equals(Order.Type.oweGoodsOrder)        // 不是欠货开单
                                                    || orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null
                                                    && order.getStatus().equals(Order.Status.finished)) {        // 欠货开单(完成状态)
                                                if (isTruckSale() && !allowNegativeInventory
                                                        && tempQtyTotal > curQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    // Rejected before any change to the billing, so the
                                                    // previous quantities stay as they were.
                                                    return false;
                                                }
                                                if (StringUtils.isNotEmpty(giftBalance_) && !isTruckSale()
                                                        && !allowSaleNegativeInventory
                                                        && tempQtyTotal > giftBalanceNum) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            // The prepared detail is attached only for a non-zero
                                            // quantity; zero removes it.
                                            if (goods.getSaleMode().equals(
                                                    Goods.SaleMode.entireSales)) {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                    orderDtlBig.setSaleQty(NumberUtils
                                                            .toBigDecimal(saleQty));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                }else{
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                    orderDtlSmall.setSaleQty(NumberUtils
                                                            .toBigDecimal(saleQty));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                }else{
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        }
                                        // The last used sale mode is recorded only on this
                                        // keyboard path.
                                        saleMode = goods.getSaleMode();
                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlBig()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils
                                                    .toBoolean(billing
                                                            .getOrderDtlSmall()
                                                            .getIsUpateDiscountRate())) {
                                                if (goods.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goods
                                                            .getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(defaultDiscountRate);
                                                }
                                            }
                                        }
                                        
                                        // When the goods price comes from a promotion, its time
                                        // promotion is copied onto whichever details exist. This
                                        // runs after the details are set and before the billing is
                                        // added.
                                        if (billing != null && goods != null && goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")) {
                                            if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(goods.getTimePromotion()))
                                                billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                            if (billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(goods.getTimePromotion()))
                                                billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                        }
                                        
                                        // Adding after the promotion copy means the cart receives
                                        // the details with the promotion already set.
                                        addBilling(billing);
                                        if (isTruckSale()
                                                && goods.getAvailablePeriod() != null
                                                && (order != null && order.getType() != null)
                                                && (order.getType().equals(Order.Type.salesOrder)))
                                            loadingAvailablePeriodData(billing,goods);
                                    }
                                    mBillingAdapter.notifyDataSetChanged();
                                    // The cart adapter receives the current billings list so its
                                    // rows match the changes just made.
                                    shoppingCartAdapter.notifyDataSetChanged(billings);
                                }

                                return true;
                            }
                        });
            }
        } else {    // 有有效的单据明细或赠品
            // A line that already has details opens the full order-placing flow instead of the
            // quick keyboard.
            startPlaceOrder(billing, null, goods);
        }
    }
    /**
     * Opens the quantity keyboard for one goods row and writes the confirmed quantities back into
     * the billing. Existing order and gift lines are reused, so the keyboard starts from what was
     * entered before. The gift keyboard is used when the goods is a default gift, and the plain
     * keyboard otherwise. Goods that fail the price rule below go straight to addGoods.
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goods) {
        // For a return order, the billing's commonType is set to 41 before any other step,
        // including the early startPlaceOrder branch below.
        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            billing.setCommonType(41);
        }
        // A billing that already has available order lines or gifts is handed to startPlaceOrder,
        // and no keyboard is shown here.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()){
            startPlaceOrder(billing,null,goods);
            return;
        }
        OrderDtlVo orderDtlBig;
        // Each of the six lines reuses the billing's current object if present, so the callbacks
        // edit that same object. Otherwise a fresh one is built from goods by OrderUtils.
        if (billing.getOrderDtlBig() != null) {
            orderDtlBig = billing.getOrderDtlBig();
        } else {
            orderDtlBig = OrderUtils.getOrderDtlBig(goods);
        }

        OrderDtlVo orderDtlCenter;
        if (billing.getOrderDtlCenter() != null) {
            orderDtlCenter = billing.getOrderDtlCenter();
        } else {
            orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
        }

        OrderDtlVo orderDtlSmall;
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmall = billing.getOrderDtlSmall();
        } else {
            orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
        }

        OrderDtlVo giftBig;
        if (billing.getGiftBig() != null) {
            giftBig = billing.getGiftBig();
        } else {
            giftBig = OrderUtils.getGiftBig(goods);
        }

        OrderDtlVo giftCenter;
        if (billing.getGiftCenter() != null) {
            giftCenter = billing.getGiftCenter();
        } else {
            giftCenter = OrderUtils.getGiftCenter(goods);
        }

        OrderDtlVo giftSmall;
        if (billing.getGiftSmall() != null) {
            giftSmall = billing.getGiftSmall();
        } else {
            giftSmall = OrderUtils.getGiftSmall(goods);
        }
        // The keyboard opens when orderType is 41 or billingReturn is set. Otherwise all three
        // unit lines need a nonzero sale price. If none of these holds, the goods is passed to
        // addGoods instead.
        if(orderType == 41 || billingReturn == true
                || (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlCenter.getSalePrice())&& NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))){
            //有赠品逻辑
            if(BooleanUtils.isTrue(goods.getIsDefaultGift())){  //赠品开单

                // The warehouse argument is null when canOrderAllStock is set, and the order's
                // delivery warehouse otherwise.
                numberKeyboardManager.showThreeKeyboardPresent(isTruckSale(), goods.getId(), order.getId(), canOrderAllStock?null:order.getDeliveryWarehouse(), goods.getLuQty(),
                        goods.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall, giftBig, giftCenter, giftSmall,new ThreeKeyboardPresentFragment.Callback() {
                            @Override
                            public boolean callback(String bigQtyStr, String centerQtyStr, String smallQtyStr,
                                                    String presentBigQtyStr, String presentCenterQtyStr, String presentSmallQtyStr,String stockAllCount) {
                                // The stock total can arrive with thousands separators, and they
                                // are stripped so NumberUtils.toBigDecimal can parse it, e.g.
                                // "1,250" becomes "1250".
                                if (StringUtils.isNotEmpty(stockAllCount)) {
                                    stockAllCount = stockAllCount.replace(",", "");
                                }
                                // If all six inputs are empty, nothing is changed and the callback
                                // still returns true.
                                if (StringUtils.isNotEmpty(bigQtyStr) ||
                                        StringUtils.isNotEmpty(centerQtyStr) ||
                                        StringUtils.isNotEmpty(smallQtyStr) ||
                                        StringUtils.isNotEmpty(presentBigQtyStr) ||
                                        StringUtils.isNotEmpty(presentCenterQtyStr) ||
                                        StringUtils.isNotEmpty(presentSmallQtyStr)) {
                                    // Unit ratios come from a freshly built small line for the
                                    // goods, not from the billing's stored lines.
                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    BigDecimal midQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();

                                    // A zero or missing ratio becomes 1, so divideAndRemainder
                                    // below never divides by zero. With luQty 1, the whole total
                                    // lands in the big unit.
                                    if (!NumberUtils.isNotZero(luQty)) {
                                        luQty = BigDecimal.ONE;
                                    }
                                    if (!NumberUtils.isNotZero(midQty)) {
                                        midQty = BigDecimal.ONE;
                                    }
                                    // This normalizes typed quantities into the largest units.
                                    // Everything is first summed in small units, then split by
                                    // luQty and midQty. For example, with luQty 24 and midQty 6,
                                    // an input of 1 big, 3 center and 8 small gives a total of 24
                                    // + 18 + 8 = 50. That splits as 50 / 24 = 2 remainder 2, then
                                    // 2 / 6 = 0 remainder 2, giving 2 big, 0 center and 2 small.
                                    // The step is skipped when only the big field is nonzero.
                                    if ((availablePeriodEnabled || goods.getAvailablePeriod() != null) && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))){
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))) {
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    }
                                    // The same normalization is applied to the present (gift)
                                    // quantities. It uses the same luQty and midQty, so sale and
                                    // gift lines share one unit split.
                                    if ((availablePeriodEnabled || goods.getAvailablePeriod() != null) && (NumberUtils.isNotZero(presentSmallQtyStr) || NumberUtils.isNotZero(presentCenterQtyStr))){
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(presentBigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(presentBigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(presentCenterQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(presentCenterQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(presentSmallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(presentSmallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        presentBigQtyStr = ObjectUtils.toString(div1[0]);
                                        presentCenterQtyStr = ObjectUtils.toString(div2[0]);
                                        presentSmallQtyStr = ObjectUtils.toString(div2[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(presentSmallQtyStr) || NumberUtils.isNotZero(presentCenterQtyStr))) {
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(presentBigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(presentBigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(presentCenterQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(presentCenterQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(presentSmallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(presentSmallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        presentBigQtyStr = ObjectUtils.toString(div1[0]);
                                        presentCenterQtyStr = ObjectUtils.toString(div2[0]);
                                        presentSmallQtyStr = ObjectUtils.toString(div2[1]);
                                    }
                                    // When orderType is 41, every quantity is negated by
                                    // toMinusBigDecimal and stored without any stock check.
                                    if (orderType == 41) {
                                        applyPresentQuantities(NumberUtils.toMinusBigDecimal(bigQtyStr),
                                                NumberUtils.toMinusBigDecimal(centerQtyStr),
                                                NumberUtils.toMinusBigDecimal(smallQtyStr),
                                                NumberUtils.toMinusBigDecimal(presentBigQtyStr),
                                                NumberUtils.toMinusBigDecimal(presentCenterQtyStr),
                                                NumberUtils.toMinusBigDecimal(presentSmallQtyStr));
                                    } else {
                                        BigDecimal bigRequestAllQty = NumberUtils.toBigDecimal(bigQtyStr);
                                        BigDecimal centerRequestAllQty = NumberUtils.toBigDecimal(centerQtyStr);
                                        BigDecimal smallRequestAllQty = NumberUtils.toBigDecimal(smallQtyStr);
                                        // requestQty is the sale request in small units, held as a
                                        // double for comparison against stock.
                                        double requestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigRequestAllQty, luQty),
                                                NumberUtils.multiply(centerRequestAllQty, midQty)), smallRequestAllQty).doubleValue();

                                        BigDecimal bigPresentRequestAllQty = BigDecimal.ZERO;
                                        BigDecimal centerPresentRequestAllQty = BigDecimal.ZERO;
                                        BigDecimal smallPresentRequestAllQty = BigDecimal.ZERO;
                                        // Present quantities typed in this session take priority.
                                        // If all three present fields are empty, the gift
                                        // quantities already on the billing are used. Those are
                                        // both counted against stock and written back unchanged by
                                        // applyPresentQuantities.
                                        if (StringUtils.isNotEmpty(presentBigQtyStr) || StringUtils.isNotEmpty(presentCenterQtyStr) || StringUtils.isNotEmpty(presentSmallQtyStr)) {
                                            bigPresentRequestAllQty = NumberUtils.toBigDecimal(presentBigQtyStr);
                                            centerPresentRequestAllQty = NumberUtils.toBigDecimal(presentCenterQtyStr);
                                            smallPresentRequestAllQty = NumberUtils.toBigDecimal(presentSmallQtyStr);
                                        } else if (billing.haveGift()) {
                                            if (billing.getGiftBig() != null) {
                                                bigPresentRequestAllQty = billing.getGiftBig().getSaleQty();
                                            } else {
                                                bigPresentRequestAllQty = BigDecimal.ZERO;
                                            }
                                            if (billing.getGiftCenter() != null) {
                                                centerPresentRequestAllQty = billing.getGiftCenter().getSaleQty();
                                            } else {
                                                centerPresentRequestAllQty = BigDecimal.ZERO;
                                            }
                                            if (billing.getGiftSmall() != null) {
                                                smallPresentRequestAllQty = billing.getGiftSmall().getSaleQty();
                                            } else {
                                                smallPresentRequestAllQty = BigDecimal.ZERO;
                                            }
                                        }
                                        double presentRequestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigPresentRequestAllQty, luQty),
                                                NumberUtils.multiply(centerPresentRequestAllQty, midQty)), smallPresentRequestAllQty).doubleValue();

                                        // The stock check compares sale plus gift in small units.
                                        // For example, with luQty 24, 1 big sold plus 3 small
                                        // given gives 27.
                                        requestQty = NumberUtils.add(requestQty, presentRequestQty);
                                        double saleQty = NumberUtils.toDouble(goods.getQty());
                                        double countAll = NumberUtils.toDouble(NumberUtils.toBigDecimal(stockAllCount));

                                        // When orderType is 2, saleQty is raised by the qty
                                        // already held on the billing's six lines. Quantities
                                        // being re-entered therefore count toward the available
                                        // amount.
                                        if (orderType == 2) {
                                            BigDecimal oldRequestQty = BigDecimal.ZERO;
                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                oldRequestQty = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlCenter().getQty());
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftCenter().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftSmall().getQty());
                                            }

                                            saleQty += NumberUtils.toDouble(oldRequestQty);
                                        }

                                        // Stock limits apply to every order type except
                                        // oweGoodsOrder. The exception is an oweGoodsOrder with
                                        // orderType 2 and status finished, which is still checked.
                                        if (!order.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                            // In truck sale, the limit is goods.getQty(), raised
                                            // as above. It only applies when
                                            // allowNegativeInventory is off. Returning false after
                                            // the toast reports the input as rejected, and the
                                            // billing is left untouched.
                                            if (isTruckSale() && !allowNegativeInventory && requestQty > saleQty) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            // Outside truck sale, the limit is the stock total
                                            // from the keyboard. It applies only when that total
                                            // is non-empty and allowSaleNegativeInventory is off.
                                            if (StringUtils.isNotEmpty(stockAllCount) && !isTruckSale() && !allowSaleNegativeInventory && requestQty > countAll) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }
                                        // This is reached only after both checks pass, so the
                                        // billing changes only for accepted input.
                                        applyPresentQuantities(bigRequestAllQty, centerRequestAllQty, smallRequestAllQty, bigPresentRequestAllQty, centerPresentRequestAllQty, smallPresentRequestAllQty);
                                    }
                                }
                                return true;

                            }
                            // This writes the six quantities into the billing. A zero or null
                            // quantity removes that line instead of storing a zero line. Gift
                            // lines that are kept are stamped with defaultGiftType2.
                            private  void applyPresentQuantities(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal giftPresentBigQty, BigDecimal giftPresentCenterQty, BigDecimal giftPresentSmallQty) {
                                if (NumberUtils.isNotZero(bigQty)) {
                                    orderDtlBig.setSaleQty(bigQty);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(centerQty)) {
                                    orderDtlCenter.setSaleQty(centerQty);
                                    billing.setOrderDtlCenter(orderDtlCenter);
                                } else {
                                    billing.removeOrderDtlCenter();
                                }
                                if (NumberUtils.isNotZero(smallQty)) {
                                    orderDtlSmall.setSaleQty(smallQty);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (NumberUtils.isNotZero(giftPresentBigQty)) {
                                    giftBig.setSaleQty(giftPresentBigQty);
                                    giftBig.setGiftType(defaultGiftType2);
                                    billing.setGiftBig(giftBig);
                                } else {
                                    billing.removeGiftBig();
                                }
                                if (NumberUtils.isNotZero(giftPresentCenterQty)) {
                                    giftCenter.setSaleQty(giftPresentCenterQty);
                                    giftCenter.setGiftType(defaultGiftType2);
                                    billing.setGiftCenter(giftCenter);
                                } else {
                                    billing.removeGiftCenter();
                                }
                                if (NumberUtils.isNotZero(giftPresentSmallQty)) {
                                    giftSmall.setSaleQty(giftPresentSmallQty);
                                    giftSmall.setGiftType(defaultGiftType2);
                                    billing.setGiftSmall(giftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }
                                // Discount rate precedence runs big, center, then small. The first
                                // kept line whose IsUpateDiscountRate flag is set wins. After that
                                // come the goods' recent rate, then defaultDiscountRate.
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if (goods.getRecentDiscountRate() != null) {
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                // A billing with any remaining order or gift line is added, and
                                // one left empty is removed. This way clearing every field drops
                                // the goods from the list.
                                if (billing.haveOrderDtl() || billing.haveGift()) {
                                    addBilling(billing);
                                    // Truck sales orders for goods with an available period load
                                    // availability data only after the billing has been added.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)){
                                        //保质期处理
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {
                                    removeBilling(billing);
                                }
                            }
                        });
            }else{
                // The plain keyboard path has no gift inputs. Existing gift lines are only counted
                // against stock, never changed.
                numberKeyboardManager.showThreeKeyboard(isTruckSale(), goods.getId(), order.getId(), canOrderAllStock?null:order.getDeliveryWarehouse(), goods.getLuQty(),
                        goods.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall,new ThreeKeyboardFragment.Callback(){

                            @Override
                            public boolean callback(String bigQtyStr, String centerQtyStr, String smallQtyStr, String stockAllCount) {
                                if (StringUtils.isNotEmpty(stockAllCount)) {
                                    stockAllCount = stockAllCount.replace(",", "");
                                }

                                if (StringUtils.isNotEmpty(bigQtyStr) || StringUtils.isNotEmpty(centerQtyStr) || StringUtils.isNotEmpty(smallQtyStr)) {

                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    BigDecimal midQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();

                                    if (!NumberUtils.isNotZero(luQty)) {
                                        luQty = BigDecimal.ONE;
                                    }
                                    if (!NumberUtils.isNotZero(midQty)) {
                                        midQty = BigDecimal.ONE;
                                    }
                                    // Here normalization depends on availablePeriodEnabled alone.
                                    // The truck sale branch below covers goods with an available
                                    // period on sales orders. The worked split above applies
                                    // unchanged.
                                    if (availablePeriodEnabled && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))){
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(smallQtyStr) || NumberUtils.isNotZero(centerQtyStr))) {
                                        BigDecimal total = BigDecimal.ZERO;
                                        if (NumberUtils.isNotZero(bigQtyStr)) {
                                            total = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyStr), luQty);
                                        }
                                        if (NumberUtils.isNotZero(centerQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyStr), midQty));
                                        }
                                        if (NumberUtils.isNotZero(smallQtyStr)) {
                                            total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQtyStr));
                                        }
                                        BigDecimal[] div1 = total.divideAndRemainder(luQty);
                                        BigDecimal[] div2 = div1[1].divideAndRemainder(midQty);
                                        bigQtyStr = ObjectUtils.toString(div1[0]);
                                        centerQtyStr = ObjectUtils.toString(div2[0]);
                                        smallQtyStr = ObjectUtils.toString(div2[1]);
                                    }

                                    // A return order, judged by order.getIsReturn() rather than
                                    // orderType, stores negated quantities and skips the stock
                                    // checks.
                                    if (BooleanUtils.isTrue(order.getIsReturn())) {
                                        applyQuantities(NumberUtils.toMinusBigDecimal(bigQtyStr), NumberUtils.toMinusBigDecimal(centerQtyStr), NumberUtils.toMinusBigDecimal(smallQtyStr));
                                    } else {
                                        BigDecimal bigRequestAllQty = NumberUtils.toBigDecimal(bigQtyStr);
                                        BigDecimal centerRequestAllQty = NumberUtils.toBigDecimal(centerQtyStr);
                                        BigDecimal smallRequestAllQty = NumberUtils.toBigDecimal(smallQtyStr);
                                        double requestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigRequestAllQty, luQty),
                                                NumberUtils.multiply(centerRequestAllQty, midQty)), smallRequestAllQty).doubleValue();

                                        // Gift lines already on the billing are added to the
                                        // request, so sale plus existing gifts must fit the stock.
                                        double presentRequestQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBig != null
                                                        ? giftBig.getSaleQty() : BigDecimal.ZERO, luQty),
                                                NumberUtils.multiply(giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO, midQty)),
                                                giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();

                                        requestQty = NumberUtils.add(requestQty, presentRequestQty);
                                        double saleQty = NumberUtils.toDouble(goods.getQty());
                                        double countAll = NumberUtils.toDouble(NumberUtils.toBigDecimal(stockAllCount));
                                        // The same orderType 2 allowance as in the gift path
                                        // applies here. Quantities already on the billing's lines
                                        // are added back to saleQty.
                                        if (orderType == 2) {
                                            BigDecimal oldRequestQty = BigDecimal.ZERO;

                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                oldRequestQty = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlCenter().getQty());
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftCenter().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                oldRequestQty = NumberUtils.add(oldRequestQty, billing.getGiftSmall().getQty());
                                            }

                                            saleQty += NumberUtils.toDouble(oldRequestQty);
                                        }

                                        if (!order.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                            if (isTruckSale() && !allowNegativeInventory && requestQty > saleQty) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            if (StringUtils.isNotEmpty(stockAllCount) && !isTruckSale() && !allowSaleNegativeInventory && requestQty > countAll) { //负库存不能销售
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }
                                        applyQuantities(bigRequestAllQty, centerRequestAllQty, smallRequestAllQty);
                                    }
                                    // Both the goods list and the shopping cart are refreshed
                                    // after any non-empty input, including input that changed
                                    // nothing.
                                    mBillingAdapter.notifyDataSetChanged();
                                    shoppingCartAdapter.notifyDataSetChanged(billings);
                                }
                                return true;
                            }
                            // This writes the three sale quantities, removing any line whose
                            // quantity is zero or null. It leaves gift lines as they are, and uses
                            // the same discount rate precedence as the gift path.
                            private void applyQuantities(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty) {
                                if (NumberUtils.isNotZero(bigQty)) {
                                    orderDtlBig.setSaleQty(bigQty);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(centerQty)) {
                                    orderDtlCenter.setSaleQty(centerQty);
                                    billing.setOrderDtlCenter(orderDtlCenter);
                                } else {
                                    billing.removeOrderDtlCenter();
                                }
                                if (NumberUtils.isNotZero(smallQty)) {
                                    orderDtlSmall.setSaleQty(smallQty);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if (goods.getRecentDiscountRate() != null) {
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                //打开时间促销
                                if (billing != null && goods != null && goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")) {
                                    if (NumberUtils.isNotZero(bigQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                    }

                                    if (NumberUtils.isNotZero(centerQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlCenter().setTimePromotion(goods.getTimePromotion());
                                    }
                                    if (NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                    }
                                }

                                // The billing is added while any line remains and removed once it
                                // is empty. Gift lines alone are enough to keep it.
                                if (billing.haveOrderDtl() || billing.haveGift()) {
                                    addBilling(billing);
                                    // The available period data is loaded after addBilling, under
                                    // the same truck sales order condition as in the gift path.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)){
                                        //保质期处理
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {
                                    removeBilling(billing);
                                }
                            }
                        });
            }
        }else{
            // When the price rule fails, the goods goes through addGoods and no quantities are
            // written here.
            addGoods(goods);
        }
    }

    /**
     * Runs the cart setup only on the first call. Later calls only re-apply the row visibility
     * below. The rate row is hidden and the total row shown while in cart mode.
     */
    private void startCart(int position) {
        if (!cartMode) {
            showCancelableLoading(R.string.common_loading);
            billingIds = new ArrayList<>();
            packagePromotionGoodsIds = new ArrayList<>();
            fieldsLocked = false;
            // The manager is created at most once per activity. The flags and quantities passed
            // here are the values they had at the first entry into cart mode.
            if (shoppingCartManager == null) {
                shoppingCartManager = new ShoppingCartManager(BillingActivity.this, order.getCustomer(), isTruckSale(), billingReturn,
                        allowNegativeInventory, allowSaleNegativeInventory, orderGoodsQtys);
            }

            billingIds = getGoodsIds(billings);
            packagePromotionGoodsIds = getPromotionGoodsIds(billings);
            // If any package-promotion goods are present, only the promotion load runs, and the
            // plain billing ids are not loaded by this call.
            if (packagePromotionGoodsIds != null && packagePromotionGoodsIds.size() > 0) {
                loadPromotionGoods(packagePromotionGoodsIds, null);
            } else {
                loadGoods(billingIds, null);
            }
            // Set before the visibility checks below, so the first call already shows the cart
            // layout.
            cartMode = true;
            setUnselectedTab(selectedTab);
            updateCartIcon();
        }
        if (showRate) {
            if (cartMode) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }

        if (cartMode) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    // 不打印时，直接保存单据
    private void temporaryOrder(boolean isPrint) {
        // Only non-truck sales pick a warehouse here. BooleanUtils.isFalse treats null as not
        // false, so a null truck-sale flag keeps the order's current warehouse.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(deliveryWarehouse)) {
                    // For type 41, a non-empty alternate warehouse takes priority over every other
                    // source. With no delivery warehouse chosen, the customer's warehouse is used,
                    // so customer must be loaded by now.
                    if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != null) {
                        order.setDeliveryWarehouse(alternateWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                        order.setDeliveryWarehouse(alternateWarehouse);
                    } else {
                        order.setDeliveryWarehouse(deliveryWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                    order.setDeliveryWarehouse(alternateWarehouse);
                } else {
                    order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                }
            }
        }
        // A temporary save always records zero received money, whatever was entered before.
        order.setReceiptMoney(BigDecimal.ZERO);
        List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> orderStockDtls = OrderUtils.getRecordParameter(records);
        SaveOrderAsyncTask saveOrderAsyncTask = new SaveOrderAsyncTask(this, order, orderDtls, orderStockDtls, mapLocation, null, false, true, flagChecked);
        saveOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(order.getId(), false, true, true, isPrint));
        saveOrderAsyncTask.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * 重写dispatchTouchEvent，判断并隐藏输入法
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (cartEditable) {
            // Only handled on ACTION_DOWN while the cart is editable, so editScreenFragment must
            // exist whenever cartEditable is true.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (editScreenFragment.isHideInput(v, ev)) {
                    editScreenFragment.hideSoftInput(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 记录列表初始高度的90%，作为判断输入状态的阈值
    @Override
    public boolean obtainWidgetInfo() {
        boolean flag = false;
        if (listView.getHeight() != 0 && inputHeightThreshold == 0) {
            inputHeightThreshold = (int) (listView.getHeight() * 0.9);
            flag = false;
        } else flag = true;

        return flag;
    }

    /**
     * 是否处于输入状态（即列表的高度小于其初始高度的90%）
     *
     * @return
     */
    @Override
    public boolean isInputStatus() {
        // Until a threshold is recorded it is 0, and no height is below 0, so this reports false.
        if (listView.getHeight() < inputHeightThreshold) {
            return true;
        } else
            return false;
    }

    /*** 导航键的点击事件*/
    @Override
    public void onBackClick(View v) {
        // Requires billings to be non-null. With no lines, the screen closes without asking and
        // returns the order id.
        if (billings.size() > 0) {
            showConfirmDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // Back first closes the right-hand drawer and ends cart editing, so touches stop
            // hiding the keyboard. The screen stays open.
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            cartEditable = false;
        } else if (null != billings && billings.size() > 0) {
            // With billing lines present, leaving needs confirmation. With none, the order id is
            // returned and the screen finishes.
            showConfirmDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    public void onBackKey() {
        if (billings.size() > 0) {
            showConfirmDialog();
        } else {
            Intent intent = new Intent();
            intent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 is handled whatever the result and data. On success the billings go through
        // the application object, not the intent. On failure the order is broadcast as finished
        // and the screen closes.
        if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("serializable", order);
                YkxApplication app = (YkxApplication) getApplication();
                app.setBillingsList(billings);
                finishWithResult(intent, true, false);
            } else {
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case Common.REQUEST_PLACE_ORDER_UNIT:
                    updateBillingFromIntent(data);
                    break;
                case 61: { // 完成订单的跳转
                    findViewById(R.id.tv_finish).setEnabled(true);
                    fieldsLocked = false;
                    OrderVo resultOrder;
                    // Which extra holds the returned order depends on this preference and, when it
                    // is off, on whether the order is a return order.
                    if (SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)) {
                        resultOrder = (OrderVo) data.getSerializableExtra("order");
                    } else {
                        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
                            resultOrder = (OrderVo) data.getSerializableExtra("return_order");
                        } else {
                            resultOrder = (OrderVo) data.getSerializableExtra("add_order");
                        }
                    }
                    // Overwritten on every return, so a missing extra clears the location.
                    mapLocation = (MapLocation) data.getSerializableExtra("location_key");
                    // A null returned order leaves the current order in place and saves nothing,
                    // but the finish button and fields stay unlocked.
                    if (resultOrder != null) {   //返回本页面的数据不为空
                        order = resultOrder;
                        boolean isPrint = data.getBooleanExtra("is_print", false);
                        boolean isSignature = data.getBooleanExtra("is_signature", false); // 是否需要电子签名
                        // Signing defers the save to request 62. There the order is always
                        // submitted without printing.
                        if (isSignature) { // 进入签名界面
                            startActivityForResult(ScrawlActivity.class, 62);
                        } else { // 进行数据的保存、打印等
                            submitOrder(isPrint);
                        }
                    }
                    break;
                }
                case 62: { // 电子手签
                    findViewById(R.id.tv_finish).setEnabled(true);
                    String file = data.getStringExtra("img_path");
                    order.setSignatureImageUrl(file);
                    submitOrder(false);// 签字后不打印
                    break;
                }
                case 60://获取库存
                    try {
                        // A non-list extra throws here. The error is only logged and the current
                        // records stay unchanged.
                        List<Record> records = (List<Record>) data.getSerializableExtra("records");
                        if (records != null && records.size() > 0) {
                            this.records = records;
                            if (recordMode) {
                                // With an active search keyword, the full record set is replaced
                                // and the filter is applied again, so the visible list stays
                                // filtered.
                                if (StringUtils.isNotEmpty(mKeyword) && allRecords != null) {
                                    allRecords.clear();
                                    allRecords.addAll(records);
                                    filterRecords();
                                } else {
                                    refreshRecordAdapter();
                                }
                            } else {
                                this.records = records;
                                if (this.records.size() > 0) {
                                    enterSearchMode();
                                }
                            }

                        } else {
                            // An empty or missing list leaves record mode, clears the current
                            // records (this.records must be non-null) and greys the amount tab.
                            // Search mode is left only if that tab is the selected one.
                            recordMode = false;
                            this.records.clear();
                            amountTextView.setBackgroundResource(R.drawable.btn_select_goods_off);
                            amountTextView.setTextColor(getResources().getColor(R.color.common_gray_text));
                            if (amountTextView.equals(selectedTab)) {
                                exitSearchMode();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 144: //选择仓库
                    currentWarehouse = data.getStringExtra("name");
                    if (isTruckSale()) {
                        headerText.setText(getString(R.string.truck_sale_order) + "("
                                + ObjectUtils.toString(currentWarehouse) + ")");
                    } else {
                        headerText.setText(getString(R.string.visit_sale_order) + "("
                                + ObjectUtils.toString(currentWarehouse) + ")");
                    }
                    break;
                case Common.SCANNIN_GREQUEST_CODE: {
                    loadGoods(data.getStringExtra("result"));
                    break;
                }
                case Common.REQUEST_PLACE_ORDER: { //商品详情
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo gift = (OrderDtlVo) data.getSerializableExtra("gift");
                    Goods.SaleMode saleMode;
                    // The gift is handled before the main line. A quantity of zero removes the
                    // entry instead of setting it, and a null quantity is ignored. saleMode
                    // changes only when the extra is present.
                    if (gift != null && null != gift.getSaleQty()) {
                        if (gift.getSaleQty().doubleValue() != 0) {
                            saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setGift(gift);
                        } else {
                            removeBillingGift(gift);
                        }
                    }

                    if (orderDtl != null && null != orderDtl.getSaleQty()) {
                        if (orderDtl.getSaleQty().doubleValue() != 0) {
                            saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(orderDtl);
                        } else {
                            removeGoods(orderDtl);
                        }
                    }
                    if (shoppingCartManager != null) {
                    }
                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case 72: {
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    // Same rule as request 58 without a gift: zero quantity removes the goods,
                    // non-zero sets the line.
                    if (orderDtl != null && null != orderDtl.getSaleQty()) {
                        if (orderDtl.getSaleQty().doubleValue() != 0) {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(orderDtl);
                        } else {
                            removeGoods(orderDtl);
                        }
                    }
                    if (shoppingCartManager != null) {
                    }
                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT: {
                    updateBillingFromIntent(data);
                    break;
                }
                case PrintManager.REQUEST_CONNECT_DEVICE:   //选择蓝牙回调
                    connectAndPrint(data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS));
                    break;
                default: {
                    break;
                }
            }
        } else if (RESULT_CANCELED == resultCode && data != null) {
            // A cancelled child screen unlocks the finish button and fields, and takes back its
            // edited order when one is returned.
            findViewById(R.id.tv_finish).setEnabled(true);
            fieldsLocked = false;
            OrderVo order = (OrderVo) data.getSerializableExtra("order");
            if (order != null) {
                this.order = order;
            }
        }
        // Runs after every result, including requests that were not handled.
        mBillingAdapter.notifyDataSetChanged();
    }

    /*** 加载车销仓库*/
    public void loadCarSalesWarehouse() {
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<String> warehoueList = result.getWarehouses();
                        // On success the selector list is rebuilt from scratch, even when no
                        // warehouses come back. On failure the previous list is kept.
                        selectorObjects = new ArrayList<>();
                        if (CollectionUtils.isNotEmpty(warehoueList)) {
                            int length = warehoueList.size();
                            for (int i = 0; i < length; i++) {
                                SelectorObject baseObject = new SelectorObject();
                                baseObject.setName(warehoueList.get(i));
                                selectorObjects.add(baseObject);
                            }
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /*** 获取定位信息*/
    public void getLocationInformation(boolean isOnlySearchService) {
        if (isOnlySearchService) {
            locationUtils.start();
        }
    }

    /**
     * 判断是否开启了GPS或网络定位开关
     */
    public boolean isLocationEnabled() {

        boolean isOpen = true;

        // From API 19 the location mode is read, and a missing setting counts as off. Older
        // versions count an empty provider list as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                isOpen = false;
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                isOpen = false;
            }

        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                isOpen = false;
            }
        }
        return isOpen;
    }

    /*** 加载客户信息*/
    public void loadCustomerDetails() {
        // Needs a loaded customer with an id.
        LoadCustomerDetailAsyncTask asyncTask = new LoadCustomerDetailAsyncTask(this, customer.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            private void showLoadError(String string) {
                loadErrorViewManager.show(string, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows loading again and repeats the whole request with the same
                        // callback logic.
                        showLoading();
                        loadCustomerDetails();
                    }
                });
            }

            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // On success the order's delivery warehouse is reset to the
                            // customer's, replacing any warehouse set earlier.
                            customer = result.getCustomer();
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String string) {
                                    showLoadError(string);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows the error view and also a long toast with the same
                    // message.
                    showLoadError(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result,
                            R.string.loading_fail));
                }
                // Loading is dismissed on every path, including errors.
                dismissLoading();
            }

        });
        asyncTask.execute();
        showLoading();
    }

    @Override
    public void onClick(View view) {
        // While fields are locked, every click is ignored, including finish and scan.
        if (fieldsLocked)
            return;
        // Any edit in progress is cancelled before the click is handled, so a half-typed value
        // never carries into the new action.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ob_screen:
                // 筛选界面
                screenManager.show(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "goods", new TreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult result) {
                        // 从筛选界面得到结果
                        if (result != null) {
                            // A reload happens only when the screen returns parameters that differ
                            // from the current ones. A null result or unchanged parameters keep
                            // the list as it is.
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();

                                showLoading();
                                // A changed filter reloads the goods list from position 0.
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            case R.id.ob_select_order_type:
                // Owed-goods orders keep their type. The check runs before the orderType test
                // below.
                if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                    ToastUtils.showLong("新增或修改欠货单时不能改变订单类型");
                    return;
                }
                // For orderType 2 this only shows a message. Nothing else follows in this case, so
                // the type stays the same either way.
                if (orderType == 2) {
                    ToastUtils.showLong("订单修改时不能改变订单类型");
                }
                break;
            case R.id.tv_promotion:
            case R.id.tv_usually_orders:
            case R.id.tv_in_stock:
            case R.id.tv_all:
            case R.id.tv_recommend:
                // The tab is switched before the list is refreshed.
                switchGoodsTab((TextView) view);
                refreshBillingView();
                break;
            case R.id.tv_yet_record:
                // Search mode is entered only when there is at least one record.
                if (records.size() > 0) {
                    enterSearchMode();
                } else {
                    ToastUtils.showShort(R.string.toast_no_yet_record);
                }
                break;
            case R.id.layout_cart:
                // The cart opens only when it holds at least one billing.
                if (billings.size() > 0) {
                    startCart(1);
                } else
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                break;
            case R.id.txt_discount:
                // The discount keyboard is not shown while cart mode is on.
                if (!cartMode) {
                    showDiscountKeyboard();
                }
                break;
            case R.id.txt_title://修改单据类型
            case R.id.txt_title_small:
                // Checks run in this order: billing permission, then today's hand-over flag, then
                // the return-goods route. Only after those does the delivery warehouse or type
                // switch run.
                if (BooleanUtils.isFalse(billingPermitted)){
                    ToastUtils.showLong("后台权限不允许开单切换类型！");
                    return;
                }else if(selectedCount==1){
                    ToastUtils.showLong("您今天已经交过账了，无法再继续开车销单。");
                    return;
                }else {
                    // With approveFlag set, this click only opens the return-goods warehouse
                    // selector. The truck-sale and temporary-warehouse toggles below are not
                    // reached.
                    if(approveFlag){
                        //选择退货单仓库
                        Intent i = new Intent(BillingActivity.this, CommonSelectorActivity.class);
                        // The selector type and the request code are both 144, so the result comes
                        // back under the same code.
                        i.putExtra("type", 144);
                        i.putExtra("title", R.string.title_select_return_goods_warehouse);
                        i.putExtra("name", currentWarehouse);
                        i.putExtra("selector", selectorObjects);
                        startActivityForResult(i, 144);
                    }else{
                        if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                            ToastUtils.showLong("新增或修改欠货单时，不能切换发货仓库");
                            return;
                        }
                        // Blocks orders of type 41 unless entryMode is 1.
                        if (entryMode != 1 && orderType == 41) {
                            ToastUtils.showLong("修改订单时，切换单据类型");
                            return;
                        }
                        //是否有上次交易仓库权限
                        if (hasLastWarehouse()) {
                            // An orderType of 2 is treated as editing an existing order, so
                            // neither the type nor the warehouse may change.
                            if (orderType != 2){
                                if (CollectionUtils.isNotEmpty(billings)) {
                                    // Switching type clears the cart, so the user must confirm
                                    // first. The negative button does nothing and leaves the
                                    // order, cart and flags unchanged.
                                    DialogUtils.showDialog(BillingActivity.this, R.string.tips, R.string.dialog_change_order_type_tips, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //清空Billing的List
                                            billings.clear();
                                            calculateTotal();
                                            if (cartMode && shoppingCartAdapter != null) {
                                                shoppingCartAdapter.notifyDataSetChanged(null);
                                            }
                                            scanMode = false;
                                            // Sets confirmed to the opposite of isTruckSale(). If
                                            // the order is a truck sale now, it becomes a regular
                                            // order shipped from the customer's delivery
                                            // warehouse. Otherwise it becomes a truck sale shipped
                                            // from the last-used warehouse.
                                            confirmed = isTruckSale();
                                            if (confirmed){
                                                confirmed = false;
                                            }else {
                                                confirmed = true;
                                            }
                                            order.setIsTruckSale(confirmed);
                                            if (confirmed) {//开车销单
                                                order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                                            } else {//非开车销单
                                                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                            }
                                            setShowDeliveryWarehouse();
                                            showLoading();
                                            loadingData(0);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                } else {
                                    scanMode = false;
                                    // Same inversion as in the dialog branch. The cart is empty
                                    // here, so the type flips without asking.
                                    confirmed = isTruckSale();
                                    if (confirmed){
                                        confirmed = false;
                                    }else {
                                        confirmed = true;
                                    }
                                    order.setIsTruckSale(confirmed);
                                    if (confirmed) {//开车销单
                                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                                    } else {//非开车销单
                                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                    }
                                    setShowDeliveryWarehouse();
                                    showLoading();
                                    loadingData(0);
                                }
                            }else {
                                ToastUtils.showLong("修改订单时，切换单据类型");
                            }
                        } else {
                            //是否有临时仓库
                            if (orderType != 2){
                                if (StringUtils.isNotEmpty(temporaryWarehouse)) {
                                    if (CollectionUtils.isNotEmpty(billings)) {
                                        DialogUtils.showDialog(BillingActivity.this, R.string.tips, R.string.dialog_use_temporary_delivery_warehouse_tips, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //清空Billing的List
                                                billings.clear();
                                                calculateTotal();
                                                if (cartMode && shoppingCartAdapter != null) {
                                                    shoppingCartAdapter.notifyDataSetChanged(null);
                                                }
                                                // Flips scanMode. Each tap moves between the
                                                // temporary warehouse, always marked as a truck
                                                // sale, and the stored deliveryWarehouse. In the
                                                // stored-warehouse case, truck sale follows
                                                // hasLastWarehouse().
                                                if (BooleanUtils.isFalse(scanMode)) {
                                                    scanMode = true;
                                                } else {
                                                    scanMode = false;
                                                }
                                                if (BooleanUtils.isTrue(scanMode)) {
                                                    order.setDeliveryWarehouse(temporaryWarehouse);
                                                    order.setIsTruckSale(true);
                                                } else {
                                                    order.setIsTruckSale(hasLastWarehouse());
                                                    order.setDeliveryWarehouse(deliveryWarehouse);
                                                }
                                                showLoading();
                                                loadingData(0);
                                                setShowDeliveryWarehouse();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    } else {
                                        // Same toggle as in the dialog above, but with no prompt
                                        // because the cart is empty and nothing would be lost.
                                        if (BooleanUtils.isFalse(scanMode)) {
                                            scanMode = true;
                                        } else {
                                            scanMode = false;
                                        }
                                        if (BooleanUtils.isTrue(scanMode)) {
                                            order.setDeliveryWarehouse(temporaryWarehouse);
                                            order.setIsTruckSale(true);
                                        } else {
                                            order.setIsTruckSale(hasLastWarehouse());
                                            order.setDeliveryWarehouse(deliveryWarehouse);
                                        }
                                        showLoading();
                                        loadingData(0);
                                        setShowDeliveryWarehouse();
                                    }
                                }
                            }else{
                                ToastUtils.showLong("修改订单时，不能切换发货仓库");
                            }

                        }
                    }
                }


                break;

            case R.id.btn_classify:
                refreshBillingView();
                // "0" opens the edit fragment and "1" opens the colon fragment. Any other value
                // still opens the drawer, but no fragment parameters or callback are set.
                switch (classifyMode) {
                    case "0":
                        switchScreenFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
                        // The sort order is reset to code ascending, then creation date ascending,
                        // each time the drawer opens. This holds whatever goodsOrders held before.
                        goodsOrders = (FieldOrder[]) ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                        // Holds the IDs of goods already in the cart. Billings with an empty goods
                        // ID are skipped, so the list can be shorter than billings.
                        List<String> goodsIdList = new ArrayList<>();// 已开单商品ID
                        for (Billing billing : billings) {
                            if (StringUtils.isNotEmpty(billing.getGoodsId())) {
                                goodsIdList.add(billing.getGoodsId());
                            }
                        }
                        editScreenFragment.setParameters(customer.getId(), order.getDeliveryWarehouse(), goodsOrders, order, null, orderGoodsQtys, goodsIdList,
                                billings, records, isTruckSale(),
                                Common.NORMAL_ORDER_OPERATION, orderType, customer,
                                allowNegativeInventory, allowSaleNegativeInventory, defaultDiscountRate,
                                orderType == 2, availablePeriodEnabled, "isSingleBilling", false);
                        editScreenFragment.execute();
                        editScreenFragment.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                            @Override
                            public void returnScreenResult(List list) {
                                if (list != null) {
                                    applyDefaultSelectType();
                                    mBillingAdapter.notifyDataSetChanged(list);
                                }
                            }

                            @Override
                            public void returnBackClick() {
                                // 关闭侧边栏
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                cartEditable = false;
                            }

                            @Override
                            public void returnIsClick(boolean checked) {
                                // autoFillEnabled and pendingRefresh both end up equal to checked,
                                // and the search icon is swapped to match. Unlike the
                                // iv_search_result toggle, no reload happens here.
                                autoFillEnabled = checked;
                                if (BooleanUtils.isFalse(autoFillEnabled)) {
                                    pendingRefresh = false;
                                    arrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                                    autoFillEnabled = false;
                                } else {
                                    pendingRefresh = true;
                                    autoFillEnabled = true;
                                    arrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                                }
                            }

                            @Override
                            public void returnIsUnite(boolean isUnite) {
                            }

                            /**
                             * 商品加入购物车更新界面
                             */
                            @Override
                            public void returnSpecialList(List list, List specialList) {
                                // The drawer's list replaces the cart outright rather than merging
                                // with it. With a null or empty list the cart ends up empty and
                                // startCart is skipped, but the totals are still recalculated.
                                billings.clear();
                                if (list != null && list.size() > 0) {
                                    billings.addAll(list);
                                    startCart(orderType);
                                }
                                calculateTotal();
                                mBillingAdapter.notifyDataSetChanged();
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                cartEditable = false;
                            }
                        });
                        break;
                    case "1":
                        switchScreenFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
                        colonScreenFragment.initParameter(orderType, order, null, orderGoodsQtys, Common.NORMAL_ORDER_OPERATION,
                                isTruckSale(), keyboardShown, discountEnabled, orderType == 2,
                                allowSaleNegativeInventory, allowNegativeInventory, availablePeriodEnabled, scanMode, temporaryWarehouse, stockAvailablePeriods,
                                records, billingType, billings, numberKeyboardManager, customer, defaultDiscountRate, "isSingleBilling", false);
                        colonScreenFragment.execute();
                        colonScreenFragment.setCallback(new NewScreenFragmentColon.Callback() {

                            @Override
                            public void returnBackClick() {
                                // 关闭侧边栏
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                cartEditable = false;
                            }

                            @Override
                            public void returnIsClick(boolean checked) {
                                autoFillEnabled = checked;
                                if (BooleanUtils.isFalse(autoFillEnabled)) {
                                    pendingRefresh = false;
                                    arrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                                    autoFillEnabled = false;
                                } else {
                                    pendingRefresh = true;
                                    autoFillEnabled = true;
                                    arrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                                }
                            }

                            @Override
                            public void returnIsUnite(boolean isUnite) {
                            }

                            /**
                             * 录入完成回调界面更新
                             */
                            @Override
                            public void callback(List list) {
                                //刷新父页面ListView
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                cartEditable = false;
                                if (list != null && list.size() > 0) {
                                    applyDefaultSelectType();
                                    mBillingAdapter.notifyDataSetChanged(list);
                                }

                            }

                            /**
                             * 商品加入购物车更新界面
                             */
                            @Override
                            public void returnSpecialList(List list, List specialList) {
                                // Replaces the cart wholesale, the same as in the edit-fragment
                                // callback.
                                billings.clear();
                                if (list != null && list.size() > 0) {
                                    billings.addAll(list);
                                    startCart(orderType);
                                }
                                calculateTotal();
                                mBillingAdapter.notifyDataSetChanged();
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                cartEditable = false;
                            }
                        });
                    default:
                        break;
                }
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                // cartEditable stays true while the drawer is open. Every close path in the
                // callbacks sets it back to false.
                cartEditable = true;
                break;
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.tv_temporary:
                // A temporary order needs at least one billing.
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    return;
                }
                temporaryOrder(true);
                break;
            case R.id.iv_search_result:
                // Flips the auto-fill state and its icon, then always reloads from position 0,
                // whichever way it flipped.
                if (autoFillEnabled) {
                    pendingRefresh = false;
                    arrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                    autoFillEnabled = false;
                    loadingData(0);
                } else {
                    pendingRefresh = true;
                    arrowImageView.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                    autoFillEnabled = true;
                    loadingData(0);
                }
                break;
            case R.id.tv_finish:
                // The finish button is disabled before any check. Only the empty-cart path
                // re-enables it here.
                findViewById(R.id.tv_finish).setEnabled(false);
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                    return;
                } else {
                    // Only a temporary order with orderType 2 goes through checkHandOverAccounts.
                    // Every other case, including no network, goes straight to price validation.
                    if (NetworkUtils.isAvailable(this)) {
                        if (order != null && BooleanUtils.isTrue(order.getIsTemporary())) {
                            if (orderType == 2) {
                                checkHandOverAccounts();
                            } else
                                validateBillingPrices();
                        } else
                            validateBillingPrices();
                    } else {
                        validateBillingPrices();
                    }

                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // 绑定布局文件
        setContentView(ue.ykx.R.layout.activity_new_billing);

        // Stored flags are loaded before the init steps. When a key was never written, the default
        // given here applies; for example, goods images are shown unless turned off.
        keyboardShown = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        discountEnabled = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        billingType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);

        availablePeriodEnabled = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);

        // Read once at creation. Later changes to the preference are not seen until the activity
        // is created again.
        selectedCount=SharedPreferencesUtils.getInt(this, "user", "mnum", 0);

        // 初始化控件
        arrowImageView = (ImageView) findViewById(R.id.iv_search_result);

        // 初始化数据
        initData();

        // 初始化控件事件
        initEvent();

        // 初始化界面
        initView();

        // 载入配置数据
        showLoading(R.string.loading_select_type);
        loadGoodsSelectTypes();


        // The temporary-warehouse setting is loaded only when a last role is stored and it is not
        // shipper. The default return warehouse is always loaded.
        if (PrincipalUtils.getLastRole(this) != null && !PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
            loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        }
        loadUserSetting(EnterpriseUserSetting.Code.defaultReturnWarehouse);
        loadSettings();
    }

    /**
     * 按已录入记录的条数刷新列表
     */
    public void refreshRecordAdapter() {
        // Builds a list with one entry per record, all pointing to the same empty GoodsVo. For
        // example, 3 records give 3 references to one object. Only the count drives the adapter.
        List<GoodsVo> goodsRecords = new ArrayList<GoodsVo>();
        GoodsVo goodsVo = new GoodsVo();
        for (int i = 0; i < records.size(); i++) {
            goodsRecords.add(goodsVo);
        }
        mBillingAdapter.notifyDataSetChanged(goodsRecords);
    }

    /**
     * 在开出的单据中搜索关键字，返回一个搜索结果的List
     *
     * @param s 关键字
     * @return 结果List
     */
    public List<Billing> searchForKeyword(String s) {
        List<Billing> result = new ArrayList<Billing>();
        // A null billing list gives an empty result instead of failing.
        if (billings != null) {
            for (Billing giGoods : billings) {
                if (giGoods.getGoodsName().contains(s)) {
                    result.add(giGoods);
                }
            }
        }
        return result;
    }

    /**
     * Handles the result of saving an order. The flags are fixed when the task starts and decide
     * what happens after a successful save.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        private String orderNumber;
        private boolean needPrint;
        private boolean skipPrint;
        private boolean updateOrder;
        private boolean showSuccessToast;

        public EditOrderAsyncTaskCallback(String orderNumber, boolean needPrint, boolean skipPrint, boolean updateOrder,
                boolean showSuccessToast) {
            this.orderNumber = orderNumber;
            this.needPrint = needPrint;
            this.skipPrint = skipPrint;
            this.updateOrder = updateOrder;
            this.showSuccessToast = showSuccessToast;
        }

        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
            case AsyncTaskResult.SUCCESS:
                if (updateOrder) {
                    deleteOrder(orderNumber);
                }

                if (showSuccessToast) {
                    ToastUtils.showShort(R.string.temporary_success);
                }
                Intent intent = new Intent();
                intent.putExtra("serializable", order);
                ((YkxApplication) getApplication()).setBillingsList(billings);
                // Prints only when printing is requested and not skipped. Otherwise skipPrint is
                // passed on to finishWithResult.
                if (needPrint && !skipPrint) {
                    if (PrintManager.isBluetoothConnection()) {
                        List<OrderDtlVo> temp = OrderUtils.getBillingParameter(billings);
                        // A null order skips loading customer details, but printOrder is still
                        // called.
                        if (order != null) {
                            PrintManager.loadCustomerDetails(order.getCustomer());
                        }
                        PrintManager.printOrder(order, temp);

                        // Type 1 sends the finish broadcast. Other types send the update
                        // broadcast, carrying the order as "serializable".
                        if (orderType == 1) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        } else {
                            intent.setAction("ue.ykx.broadcast.order.update");
                            BroadcastManager.sendBroadcast(intent);
                        }

                        finishWithResult(intent, false, false);
                    } else if (PrintManager.isEnable(BillingActivity.this)) {
                        if (orderType == 1 || orderType == 41) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        finishWithResult(intent, true, false);
                    }
                } else {
                    // Without printing, types 1, 41 and 82 send the finish broadcast.
                    if (orderType == 1 || orderType == 41 || orderType == 82) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                    }
                    finishWithResult(intent, false, skipPrint);
                }
                break;
            // Status 6 shows the dirty-data message instead of finishing.
            case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result,
                        R.string.update_dirty_data_error));
                break;
            default:
                AsyncTaskUtils.handleMessage(BillingActivity.this, result, 5);
                break;
            }
            // Runs for every status, so the loading indicator is closed on errors as well as on
            // success.
            dismissLoading();
        }
    }
}
