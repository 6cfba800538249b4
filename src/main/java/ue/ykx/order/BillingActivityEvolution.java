package ue.ykx.order;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.GiftType;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;
import android.app.FragmentTransaction;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.util.ObjectUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import android.os.Bundle;
import java.io.Serializable;
import org.apache.commons.lang3.BooleanUtils;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.YkxApplication;
import android.app.Fragment;
import java.util.Iterator;
import ue.core.common.util.UUIDUtils;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.widget.EditText;
import com.baidu.location.BDLocation;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import java.util.Arrays;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.ykx.util.NewBillingActivityUtil;
import android.text.Html;
import android.text.Spanned;
import ue.core.biz.entity.OrderDtl;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.util.FieldLengthLimit;
import android.app.Activity;
import android.app.AlertDialog;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;
import ue.core.common.util.TypeUtils;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.view.NumberKeyboardPresentFragment;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;

/**
 * The billing screen lists goods, lets each row be billed, edited or repealed through swipe menus,
 * and keeps the billings in a cart that can be printed or returned as a result.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,EditListHandler.ActionControl {
    /**
     * 空异常数据icon
     */
    private LoadErrorViewManager loadErrorManager;
    private NewLocationUtils locationUtils;
    private FragmentManager fragmentManager;
    /**
     * 订单
     */
    private OrderVo order;

    /**
     * Billings are matched by goods id and common type in findBilling.
     */
    private List<Billing> billings;
    /**
     * 可选的商品筛选类型
     */
    private GoodsSelectType[] goodsSelectTypes;
    private TextView priceView;
    private ImageView cartIcon;
    private List<String> packagePromotionGoodsIds;
    /**
     * These are stock periods for one good. Each entry gives a production date and the quantity
     * available for it.
     */
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private TextView countText;
    private String defaultWarehouse;
    private TextView summaryText;
    private int listHeightThreshold;
    /**
     * 列表
     */
    private PullToRefreshSwipeMenuListView listView;
    private View headerView;
    private View addOrderLayout;
    private View bottomView;
    private TextView countBadge;
    private TextView totalText;

    /**
     * 是否允许负库存
     */
    private boolean allowNegativeInventory;

    /**
     * 是否允许超销售数量订货
     */
    private boolean allowOverSaleQty;
    private boolean isScanning;
    private List<GoodsVo> selectedGoods;
    private ImageView searchResultIcon;
    private String promotionId;
    private GiftType giftType;
    private String lastKeyword;
    private List<String> goodsIds;
    private List<GoodsVo> savedGoodsList;
    private List<Record> records;
    private List<Record> filteredRecords;
    private TextView tabTextView;
    private List<GoodsVo> goodsList;
    /**
     * Decides whether a search filters loaded rows or reloads from the first page.
     */
    private boolean goodsLoaded;

	/**
	 * 单据类型
	 */
	private int orderType;
    private boolean actionLocked;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView allText;
    private Goods.SaleMode saleMode;
    private TextView discountText;
    private MapLocation location;
    /**
     * 筛选栏（编辑形式）
     */
    private NewScreenFragmentEdit editFragment;
    /**
     * 筛选栏（冒号形式）
     */
    private NewScreenFragmentColon colonFragment;
    private TextView titleText;
    /**
     * 购物车
     */
    private ShoppingCartFragment cartFragment;
    /**
     * 开单类型
     */
    private OrderButton orderTypeButton;
    private boolean deliveryWarehouseFlag = false;
    private String creditCheckFlag;
    private ShoppingCartAdapter cartAdapter;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private String approveOrderModifiedPriceControl;
    private Map<Setting.Code, Setting> settings;
    private int cartType;
    /**
     * 屏幕管理
     */
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private boolean drawerOpen;
    private int currentPage;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    private MapLocation mapLocation;
	/**
	 * 售价超限控制："1" 不能下单，"0" 提醒后可继续
	 */
	private String approveOrderUnnormalPriceControl;
    private String approveOrderGiftControl;
    private boolean isDelivery;

    /**
     * 数字键盘控制类
     */
    private NumberKeyboardManager numberKeyboardManager;
    private TextView qtyText;
    private boolean isShowPrice;
    private boolean canEditPrice;
    private boolean canEditDiscount;
    private TextView customerNameText;
    private Customer customer;
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;

    /*Get goods*/
    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * 侧边选择栏
     */
    public DrawerLayout mDrawerLayout;
    private String mKeyword;
    public FieldFilterParameter[] mParams;
    private boolean isFirst = true;
    /**
     * 当前商品筛选类型
     */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Goods lists are ordered by code first, then by creation date, both ascending.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(
            LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);

    /**
     * 是否忽略仓库
     */
    private boolean ignoreWarehouse = false;
    /**
     * A rate of 100 means no discount.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean billingTypeSwitchable = false;
    private boolean mixUpdate = false;
    private int defaultType = 11;
    private boolean allowGetLocation = false;
    private int savedPosition = 0;

    /**
     * 商品有效期是否启用
     */	
    private boolean availablePeriodEnabled = false;
    /**
     * Switches search between the cart and the goods list.
     */
    private boolean cartStarted = false;
    private boolean hasSpecialGoods = false;
    private boolean deliveryWarehouseFlagBool = false;
    private boolean isBarcodeOn = false;
    private boolean isDirty = false;
    private boolean creditCheckEnabled = false;

	/**
	 * 混合开单：单据类型取自每个开单明细
	 */
	private boolean isMixBilling = false;
    /**
     * This default name is replaced once loadGiftType returns a gift type.
     */
    private String giftTypeName = "标准";
    private String sourceTag = "from_screening";
    /**
     * Type given to new billings in mix billing. It starts at 1.
     */
    private int commonType = 1;
    private boolean addPending = false;
    private boolean isSubmitted = false;
    private boolean isLocked = false;
    private boolean canUseDiscount = true;
    private boolean canTruckSaleFee = true;
    private boolean isLoadingGoods = false;
    /**
     * fragment是否选择已盘点
     */
    protected boolean checked = false;
    private int lastPosition = 0;
    private boolean isFirstPage = true;
    private boolean autoCalculate = true;
    private String lastGoodsCode = null;
    private boolean loadingMore = false;

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            final GoodsVo goodsVo = mBillingAdapter.getItem(position);

            final Record itemRecord;
            final String goodsId;

            if (goodsLoaded) {
                // After goods have loaded, the row is matched to a record by wrapping the position
                // around the records list, so this assumes records is not empty. For example,
                // position 7 with 5 records uses record 2.
                itemRecord = records.get(position % records.size());

                goodsId = itemRecord.getGoodsId();
            } else {
                goodsId = goodsVo.getId();

                // Before goods have loaded, the record is looked up by the row's goods id instead,
                // and may be null if no record has that id.
                itemRecord = findRecord(goodsId);
            }

            final Billing billing = getBilling(goodsId);

            SwipeMenuItem addCartItem = new SwipeMenuItem(getApplicationContext());
            switch (commonType) {
                case 1:
                    addCartItem.setBackground(R.color.main_color);
                    break;
                case 41:
                    addCartItem.setBackground(R.color.delete_back);
                    break;
                default:
                    addCartItem.setBackground(R.color.main_color);
                    break;
            }
            addCartItem.setWidth(ScreenInfo.dpCpx(72));

            // If any of the six detail or gift slots is filled, the button edits the billing. This
            // also overrides the background chosen for commonType with the main colour.
            if (billing.getOrderDtlSmall() != null
                    || billing.getOrderDtlCenter() != null
                    || billing.getOrderDtlBig() != null
                    || billing.getGiftBig() != null
                    || billing.getGiftCenter() != null
                    || billing.getGiftSmall() != null
                    ) {
                addCartItem.setTitle(R.string.edit);
                addCartItem.setBackground(R.color.main_color);
            } else {
                // With nothing billed yet, type 41 rows are labelled as a return and every other
                // type as a normal billing.
                if (commonType == 41){
                    addCartItem.setTitle(R.string.billing_return);
                }else {
                    addCartItem.setTitle(R.string.billing);
                }
            }
            addCartItem.setTitleSize(16);
            addCartItem.setTitleColor(Color.WHITE);

            addCartItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editStatusManager.cancelEdit();

                    // Goods that carry a package promotion go to the package flow. All other goods
                    // go to the single-goods order flow along with their record.
                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startPackagePromotionOrder(billing, goodsVo);
                    } else {
                        startPlaceOrder(billing, itemRecord, goodsVo);
                    }
                }
            });

            menu.addMenuItem(addCartItem);

            // The repeal button is added only when the billing already holds data, so a row with
            // nothing billed shows one button.
            if (billing.haveData()) {
                // delete item
                SwipeMenuItem openItem2 = new SwipeMenuItem(getApplicationContext());
                openItem2.setBackground(R.drawable.btn_slide_delete_selector);
                openItem2.setWidth(ScreenInfo.dpCpx(72));
                openItem2.setTitle(R.string.repeal);
                openItem2.setTitleSize(16);
                openItem2.setTitleColor(Color.WHITE);

                openItem2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        editStatusManager.cancelEdit();
                        removeBilling(billing);

                        // The list is redrawn after the billing is removed so the swipe menu is
                        // rebuilt without the repeal button.
                        mBillingAdapter.notifyDataSetChanged();

                        refreshStatusBar();
                    }
                });

                menu.addMenuItem(openItem2);
            }
        }
    };

    private SwipeMenuCreator editSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {

            SwipeMenuItem editItem = new SwipeMenuItem(getApplication());
            editItem.setBackground(R.color.order_selected_text);
            editItem.setWidth(ScreenInfo.dpCpx(88));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(16);
            editItem.setTitleColor(Color.WHITE);

            editItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The billing is read from the cart adapter when the button is clicked, using
                    // the position captured when the menu was built.
                    Billing billing = (Billing) cartAdapter.getItem(position);

                    GoodsVo goodsVo = null;

                    List<GoodsVo> goodsList = cartAdapter.getGoods();

                    if (goodsList != null && goodsList.size() > 0) {
                        // There is no break, so the last goods entry with a matching id wins. If
                        // nothing matches, goodsVo stays null and the plain order flow gets a null
                        // goods.
                        for (GoodsVo g : goodsList) {
                            if (StringUtils.equals(billing.getGoodsId(), g.getId())) {
                                goodsVo = g;
                            }
                        }
                    }

                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startPackagePromotionOrder(billing, goodsVo);
                    } else {
                        startPlaceOrder(billing, null, goodsVo);
                    }
                }
            });

            menu.addMenuItem(editItem);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);

            deleteItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Billing billing = (Billing) cartAdapter.getItem(position);

                    removeBilling(billing);

                    // The cart is rebuilt from the updated billings before totals are
                    // recalculated, so the status bar shows the new figures.
                    cartAdapter.refreshBillings(billings);

                    calculateTotal();

                    refreshStatusBar();
                }
            });
            menu.addMenuItem(deleteItem);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pulling down always reloads from page 0. Pulling up continues from currentPage.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(currentPage);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            if (goodsSelectType == GoodsSelectType.promotion) {
            }

            // Item clicks act only once the cart is showing, and the position is read as an index
            // into the cart adapter.
            if (cartStarted) {

                List<GoodsVo> goodsList = cartAdapter.getGoods();
                final Billing billing = (Billing) cartAdapter.getItem(position);

                GoodsVo goodsVo = findGoodsById(goodsList, billing.getGoodsId());

                editStatusManager.cancelEdit();

                // The edit state is cancelled before this check, so a locked or unmatched click
                // still ends any open edit but starts no order.
                if (actionLocked || goodsVo == null) {
                    return;
                }

                if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                    startPackagePromotionOrder(billing, goodsVo);
                } else {
                    startPlaceOrder(billing, null, goodsVo);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();

            DialogUtils.showGoodsInfoDialog(BillingActivityEvolution.this, mBillingAdapter.getItem(position));

            // Returning false leaves the long press unconsumed after the goods info dialog is
            // shown.
            return false;
        }
    };

    /**
     * Message 101 comes from loadPromotionGoods after the screening result is stored, so the cart
     * opens on the handler's thread rather than inside the task callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    startCart(orderType);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private int temporaryBatch = 1;
    private List<String> billingIdList;
  // 用户配置的临时配送仓库
    private String presetWarehouse;
	/**
	 * 普通客户
	 */
	private boolean commonOrder = false;

	/**
	 * 是否校验售价上下限
	 */
	private boolean confirmPriceLimit = false;
    private TextView discountView;
    private TextView cartView;
    private int goodsPriceType = 0;
    /**
     * 开单模式
     */
    private int saleMode2 = 0;
    private TextView amountText;
    private TextView deliveryView;
    private TextView clickedTab;
    private boolean isPrinting;
    private TextView savedTab;
    private boolean isMixUpdate = false;
    /**
     * Gift type stamped on every gift detail set from the keyboard.
     */
    private String giftType2 = "标准";

    //获取单据下是否已存在商品
    private Billing findBilling(String goodsId) {

        // A goods id can have one billing per commonType, so the same goods can be billed
        // separately for sale and return. Returns null when there is no match.
        for(Billing billing: billings) {

            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == commonType) {
                return billing;
            }
        }

        return null;
    }

    private void loadImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                // The loading indicator is dismissed on every path, including a null result.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<Image> images = result.getImageList();

                            if (CollectionUtils.isNotEmpty(images)) {
                                ArrayList<String> srcUrls = new ArrayList<String>();

                                // Images with an empty source URL are skipped. If none remain, the
                                // same no-image toast is shown as for an empty list.
                                for (int i = 0, length = images.size(); i < length; i++) {
                                    Image image = images.get(i);

                                    String imageUrl = image.getSourceUrl();

                                    if (StringUtils.isNotEmpty(imageUrl)) {
                                        srcUrls.add(imageUrl);
                                    }
                                }

                                if (CollectionUtils.isNotEmpty(srcUrls)) {
                                    selectLargeImage(srcUrls);

                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this,
                                            result, R.string.no_image_data));
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this,
                                        result, R.string.no_image_data));
                            }

                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result,
                                    6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            BillingActivityEvolution.this, result, R.string.loading_fail));
                }

                dismissLoading();
            }
        });

        task.execute();
    }

    private void loadGiftType(String typeId) {

        LoadGiftTypeDetailAsyncTask task = new LoadGiftTypeDetailAsyncTask
                (this, typeId);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult result) {
                // A null result leaves the current giftType and its default name unchanged.
                if (result != null) {
                    giftType = result.getGiftType();

                    giftTypeName = giftType.getType();
                    // The gift type's type value is also stored in shared preferences so it can be
                    // read outside this screen.
                    SharedPreferencesUtils.putString(getContext(), "id", "gitf_type", giftType.getType());
                }
            }
        });
        task.execute();
    }

    private Record findRecord(final String goodsId) {
        // The comparison calls equals on each record's own goods id, so a null goodsId returns
        // null. A record whose goods id is null would throw here. Returns null when nothing
        // matches.
        for (Record record : records) {
            final String gId = record.getGoodsId();

            if (gId.equals(goodsId)) {
                return record;
            }
        }

        return null;
    }

    private void loadGoods(final String keyword) {
        // The search always uses the all selection type, whatever goodsSelectType currently holds,
        // and uses the order's customer and delivery warehouse.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, order.getCustomer(), order.getDeliveryWarehouse(),
                GoodsSelectType.all, keyword);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            final List<GoodsVo> searchGoodsList = result.getGoodses();

                            if (CollectionUtils.isNotEmpty(searchGoodsList)) {
                                // Several matches open a picker, and the chosen goods is added
                                // with its sale mode. Exactly one match is added straight away
                                // after cancelling any edit. No match shows a toast.
                                if (searchGoodsList.size() > 1) {
                                    loadErrorManager.hide();
                                    new BillingSelectGoodsManager(BillingActivityEvolution.this).show(new SelectGoodsFragment.SelectGoodsCallback() {
                                                @Override
                                                public boolean callback(GoodsVo goodsVo) {
                                                    if (goodsVo != null) {
                                                        saleMode = goodsVo.getSaleMode();
                                                        addGoods(goodsVo);
                                                    }

                                                    // Returning true whether or not a goods was chosen.
                                                    return true;
                                                }
                                            },
                                            searchGoodsList);
                                } else {
                                    editStatusManager.cancelEdit();

                                    GoodsVo goodsVo = searchGoodsList.get(0);
                                    saleMode = goodsVo.getSaleMode();
                                    addGoods(goodsVo);
                                }
                            } else {
                                ToastUtils.showShort(R.string.not_code);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result shows both the retry view and a toast.
                    showLoadError(AsyncTaskUtils.getMessageString(
                            BillingActivityEvolution.this, null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            BillingActivityEvolution.this, null, R.string.loading_fail));
                }

                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry repeats the search with the same keyword.
                        showLoading();
                        loadGoods(keyword);
                    }
                });
            }
        });
        task.execute();
    }
    //连接打印机
    private void connectPrinter(String address) {
        showLoading(R.string.connecting_device);
        PrintManager.connect(address, new PrintManager.PrintCallback() {

            @Override
            public void callback(boolean isConnected) {
                // Printing happens only when the connection succeeded.
                if (isConnected) {
                    List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);

                    // Customer details are loaded only when there is an order, but printOrder is
                    // called either way.
                    if (order != null) {
                        PrintManager.loadCustomerDetails(order.getCustomer());
                    }

                    PrintManager.printOrder(order, orderDtls);
                }

                // Whether or not printing happened, the loading indicator is dismissed, the finish
                // broadcast is sent with the order, and the screen closes.
                dismissLoading();

                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);

                finish();
            }
        });
    }

    /**
     * The rate is a percentage and is applied only when it is above zero. For example, a total of
     * 200 at rate 95 gives 200 × 95 / 100 = 190. A null, zero or negative rate returns the total
     * unchanged. Dividing by 100 always terminates, so no rounding mode is needed.
     */
    private BigDecimal applyDiscount(BigDecimal total) {
        if (defaultDiscountRate != null) {
            if (defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
                return total.multiply(defaultDiscountRate).divide(new BigDecimal(100));
            } else {
                return total;
            }
        } else {
            return total;
        }
    }

    private void setResultAndFinish(final Intent data, final boolean printOrd,
                                    final boolean temporaryOrder) {
        // Only non-temporary orders set a result and finish. For a temporary order this method
        // does nothing, so the temporary_order extra written here is always false.
        if (!temporaryOrder) {
            data.putExtra("is_print", printOrd);
            data.putExtra("order_id", order.getId());
            data.putExtra("temporary_order", temporaryOrder);

            setResult(RESULT_OK, data);

            finish();
        }
    }

    private void loadPromotionGoods(List<String> promotionIds, final String tip) {
        // 加载促销商品数据
        LoadGoodsListAsyncTask async = new LoadGoodsListAsyncTask(BillingActivityEvolution.this, 99, order.getCustomer(), promotionIds, order.getDeliveryWarehouse(),
                GoodsSelectType.promotion, null, isLoadingGoods, null, goodsOrders);
        // Results only replace goodsList when non-empty. An empty load keeps the previous list and
        // skips reloading the billing goods.
        async.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(BillingActivityEvolution.this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> models, int count) {
                if (CollectionUtils.isNotEmpty(models)) {
                    goodsList = models;
                    loadGoodsByIds(billingIdList, tip);
                }
            }
        });
        async.execute();
    }

    /**
     * Loads goods for the given billing ids with request 99. A goodsCode equal to sourceTag
     * refreshes the goods list, stashes the result and posts message 101, so the cart opens from
     * mHandler. Any other value, null included, rebuilds the cart from the result.
     */
    private void loadGoodsByIds(List<String> billingIdList, final String goodsCode) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99,
                order.getCustomer(),
                billingIdList, order.getDeliveryWarehouse(),
                GoodsSelectType.all,
                null, isLoadingGoods, null, goodsOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>
                (BillingActivityEvolution.this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> result, int noMoreDataFlag) {
                if (null != result) {
                    if (goodsCode != null && goodsCode.equals(sourceTag)) {
                        mBillingAdapter.notifyDataSetChanged(result);
                        /*暂存已搜索出的商品*/
                        selectedGoods = result;
                        mHandler.sendEmptyMessage(101);
                    } else {
                        listView.setAdapter(cartAdapter);
                        listView.setMenuCreator(editSwipeMenuCreator);
                        cartAdapter.initGoods(result);
                        cartAdapter.initParameter(isLocked);
                        // Moves commonType 1 billings ahead of all others and keeps each group's
                        // relative order, e.g. [41a, 1a, 41b, 1b] becomes [1a, 1b, 41a, 41b]. The
                        // list is refilled in place, so every holder of billings sees the new
                        // order.
                        List<Billing> commonBillings = new ArrayList<>();
                        List<Billing> promotionBillings = new ArrayList<>();
                        for (Billing bi : billings) {
                            if (bi.getCommonType() == 1) {
                                commonBillings.add(bi);
                            } else {
                                promotionBillings.add(bi);
                            }
                        }
                        billings.clear();
                        billings.addAll(commonBillings);
                        billings.addAll(promotionBillings);
                        cartAdapter.notifyDataSetChanged(billings);
                    }
                }
                BillingActivityEvolution.this.dismissLoading();
            }

            @Override
            public void loadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BillingActivityEvolution.this.showLoading();
                        // The retry passes a null goodsCode, so it always takes the cart branch,
                        // even if the first call came from screening.
                        loadPromotionGoods(BillingActivityEvolution.this.billingIdList, null);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Loads one enterprise user setting and applies it according to which code was requested.
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask async = new LoadEnterpriseUserSettingDetailAsyncTask(BillingActivityEvolution.this, code);
        async.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            switch (code) {
                                case orderGoodsQtyForTruckSale:
                                case orderGoodsQtyForNonTruckSale:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                    } else {
                                        showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                    }
                                    // This continues whether or not the setting exists, so the
                                    // screen still proceeds after the settings dialog is shown.
                                    if (orderType == 2) {
                                        startCart(orderType);
                                    } else {
                                        loadingData(0);
                                    }
                                    break;
                                case temporaryWarehouse:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        defaultWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                        // Truck sales always get the switch icon. Other orders get
                                        // it only when a temporary warehouse is configured.
                                        if (isTruckSale()) {
                                            priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                        } else if (StringUtils.isNotEmpty(defaultWarehouse)) {
                                            priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                        }
                                        // The value is stored in the "user" preferences, including
                                        // an empty string when nothing is configured.
                                        SharedPreferencesUtils.putString(getContext(), "user", "temporary_delivery_warehouse", defaultWarehouse);
                                    }
                                    break;
                                case defaultReturnWarehouse:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        presetWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                        SharedPreferencesUtils.putString(getContext(), "user", "default_return_warehouse", presetWarehouse);
                                    }
                                    break;
                            }
                            break;
                        // Any non-zero status is passed to AsyncTaskUtils, and its error callback
                        // closes the screen.
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMsg) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_user_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    // A null result is treated as a failed load and closes the screen.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        async.execute();
    }

    /**
     * Reuses an existing billing for the goods. Goods with a package promotion take a separate
     * path from normal order placement.
     */
    private void addGoods(GoodsVo goodsVo) {
        String goodsId = goodsVo.getId();
        Record record = findRecord(goodsId);
        Billing billing = getBilling(goodsId);
        // 有套餐促销的商品单独处理
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            startPackagePromotionOrder(billing, goodsVo);
        } else {
            startPlaceOrder(billing, record, goodsVo);
        }
    }

    /**
     * Same as addGoods, except a billing of the given type is created when none exists.
     */
    private void addGoodsOfType(GoodsVo goodsVo, int billingType) {
        String goodsId = goodsVo.getId();
        Record record = findRecord(goodsId);
        Billing billing = getOrCreateBilling(goodsId, billingType);
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            startPackagePromotionOrder(billing, goodsVo);
        } else {
            startPlaceOrder(billing, record, goodsVo);
        }
    }

    private void removeGoods(OrderDtlVo orderDtlVo) {
        Billing billing;
        // A negative sale quantity is looked up under billing type 41, and any other quantity,
        // including a null one, under type 1.
        if (orderDtlVo.getSaleQty() != null && orderDtlVo.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtlVo.getGoods(), 41);
        } else {
            billing = findBilling(orderDtlVo.getGoods(), 1);
        }
        if (billing != null) {
            // When removeOrderDtl reports false the billing is dropped from the list. Otherwise it
            // stays with its remaining lines.
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        // Both lists and the total are refreshed even when no matching billing was found.
        cartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * A negative sale quantity marks a return line, so it is looked up among commonType 41
     * billings; zero and positive quantities go to 1. The billing leaves the list only when
     * no order line is left after its gifts are removed. The cart and the order layouts refresh even when nothing matched.
     */
    private void removeGift(OrderDtlVo orderDtlVo) {
        Billing billing = null;
        if (orderDtlVo.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtlVo.getGoods(), 41);
        } else {
            billing = findBilling(orderDtlVo.getGoods(), 1);
        }
        if (billing != null) {
            if (!billing.removeGift()) {
                billings.remove(billing);
            }
        }
        cartAdapter.notifyDataSetChanged(billings);
        refreshOrderLayouts();
    }

    // 在右侧区域显示页面
    private void showRightFragment(BaseActivity.BaseFragment fragment, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fl_right_screen, fragment, tag);
        // Added to the back stack under the same tag, so Back removes the fragment again.
        ft.addToBackStack(tag);
        ft.commit();
    }


    /**
     * Swaps between the two screening fragments. The one under the other tag is hidden and fr is
     * shown in one transaction pushed as "hide_new_screen_fragment", so Back reverses the swap.
     * Any other fragName does nothing.
     */
    private void setFragment(BaseFragment fr, String fragName) {
        FragmentManager fm = getFragmentManager();
        switch (fragName) {
            case "NEW_SCREEN_FRAGMENT":
                Fragment fragment = fm.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fragment);
                transaction.addToBackStack("hide_new_screen_fragment");
                transaction.show(fr);
                transaction.commit();
                break;
            case "NEW_SCREEN_FRAGMENT_COLON":
                Fragment fragment1 = fm.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                FragmentTransaction transaction1 = fm.beginTransaction();
                transaction1.hide(fragment1);
                transaction1.addToBackStack("hide_new_screen_fragment");
                transaction1.show(fr);
                transaction1.commit();
                break;
        }
    }

    // 添加单据
    private void addBilling(Billing billing) {
        // The contains check keeps the same billing from being listed twice, going by Billing's
        // equality.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        cartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

	/**
	 * 选择键盘样式
	 * @param billing 开单明细
	 * @param goodsVo 商品
	 * */
	private void selectKeyboard(Billing billing, GoodsVo goodsVo) {

		// This method opens the three-unit, two-unit or plain number keyboard that matches the
		// goods' sale mode. When price limits apply, the chosen unit's sale price is tested first.
		// Each path ends in either an immediate keyboard call or a dialog, and in warn mode the
		// keyboard opens only after the user answers yes.
		int type;
		boolean boolType;
		// In mixed billing, both values come from the detail's common type. boolType is true
		// exactly when that type is 41, so the price-check skip below depends only on whether the
		// detail's type is 41. Outside mixed billing, the screen-level orderType and commonOrder
		// decide.
		if (isMixBilling) {
			type = billing.getCommonType();
			boolType = billing.getCommonType() == 41 ? true
					: false;
		} else {
			type = orderType;
			boolType = commonOrder;
		}

		// The discount rate is saved before any price check, so it is stored even when a dialog
		// later blocks the keyboard. intValue drops the fraction, so a recent rate of 95.5 is
		// saved as 95. Without a recent rate, the default of 100 is saved. goodsVo must not be
		// null here, since it is dereferenced directly.
		if (goodsVo.getRecentDiscountRate() != null) {
			SharedPreferencesUtils.putInt(BillingActivityEvolution.this, "num", "discount", goodsVo.getRecentDiscountRate().intValue());
		} else {
			SharedPreferencesUtils.putInt(BillingActivityEvolution.this, "num", "discount", defaultDiscountRate.intValue());
		}

		// 41：普通订单；普通订单或普通客户不控制售价
		if (type != 41 && !boolType) {
			// 三拆商品
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				// Mode "1" blocks out-of-range prices. The check runs only while confirmPriceLimit
				// is set. A null, empty or any other control value falls to the last else and
				// opens the keyboard unchecked.
				if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("1")) {// 超限不能下单
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlCenter;
					OrderDtlVo orderDtlSmall;
					// A detail already on the billing takes precedence over one built from
					// goodsVo. The same precedence applies to the middle and small details below.
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					// Only one unit is checked. The whole detail is used if present, otherwise the
					// middle detail, otherwise the small detail. The prices of the units that were
					// not chosen are never compared.
					if (orderDtlBig != null) {// 整价
						// A missing sale price counts as zero. Against any non-zero minimum it
						// therefore always falls below the lower limit and raises the dialog.
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						// A null or zero limit means there is no limit on that side. compareTo
						// ignores scale, so 10.0 against a limit of 10 counts as within range. The
						// lower limit is tested first, so if the minimum exceeds the maximum, only
						// the lower-limit dialog appears.
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							// This is the blocking dialog, and no button here opens the keyboard.
							// Confirm only calls dismissLoading, and any other click does nothing,
							// so a price outside the limit stops this selection.
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlCenter != null) {// 中包价
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
						// The middle detail's limits are whole-unit limits, so they are scaled to
						// one middle pack as limit / luQty * midQty. For example, a whole-unit
						// minimum of 120 with luQty 24 and midQty 6 becomes 120 / 24 * 6 = 30. The
						// division is done before the multiplication.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(
									NumberUtils.divide(minSalePrice, luQty),
									midQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(
									NumberUtils.divide(maxSalePrice, luQty),
									midQty);
						}
						// The comparison uses the scaled limits, and the dialog text reports the
						// scaled value rather than the stored whole-unit one.
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							// The small detail's limits are also whole-unit limits. Dividing by
							// luQty gives the per-piece limit, so a whole-unit minimum of 120 with
							// luQty 24 becomes 5.
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils
									.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else {
						// No detail exists for any unit, so there is nothing to compare and the
						// keyboard opens directly.
						showThreeKeyboard(billing, goodsVo);
					}
				} else if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("0")) {// 超限提醒
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlCenter;
					OrderDtlVo orderDtlSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlBig != null) {// 整价
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlCenter != null) {// 中包价
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
						// This is the same whole-to-middle scaling as in block mode, so both modes
						// compare against identical limits.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(
									NumberUtils.divide(minSalePrice, luQty),
									midQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(
									NumberUtils.divide(maxSalePrice, luQty),
									midQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// This is the same per-piece scaling as in block mode: the whole-unit
						// limit divided by luQty.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils
									.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else {
						showThreeKeyboard(billing, goodsVo);
					}
				} else {
					showThreeKeyboard(billing, goodsVo);
				}
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 两拆商品
				// The block rule is the same as for three-unit goods: a price outside either limit
				// shows a dialog that never opens the keyboard.
				if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("1")) {
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {// 整价
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall
								.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall
								.getMaxSalePrice();
						// The small detail's limits are divided by luQty here too, so 120 with
						// luQty 24 is compared as 5.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice,
									luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice,
									luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else {
						showDoubleKeyboard(billing, goodsVo);
					}
				} else if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("0")) {
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {// 整价
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall
								.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall
								.getMaxSalePrice();
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice,
									luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice,
									luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else {
						showDoubleKeyboard(billing, goodsVo);
					}
				} else {
					showDoubleKeyboard(billing, goodsVo);
				}
			} else {// 非拆零商品
				// Single-unit goods check a single detail with no unit scaling. entireSales uses
				// the whole detail and sparePartsSales uses the small detail, and both compare the
				// limits as stored.
				if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("1")) {
					OrderDtlVo orderDtl = null;
					if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.entireSales.equals(goodsVo
									.getSaleMode())) {// 整件
						if (billing.getOrderDtlBig() != null) {
							orderDtl = billing.getOrderDtlBig();
						} else {
							orderDtl = OrderUtils.getOrderDtlBig(goodsVo);
						}
					} else if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.sparePartsSales.equals(goodsVo
									.getSaleMode())) {// 散件
						if (billing.getOrderDtlSmall() != null) {
							orderDtl = billing.getOrderDtlSmall();
						} else {
							orderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					// A sale mode other than entireSales or sparePartsSales leaves orderDtl null,
					// so the number keyboard opens without any check.
					if (orderDtl != null) {
						BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtl.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showNumberKeyboard(billing, goodsVo);
						}
					} else {
						showNumberKeyboard(billing, goodsVo);
					}
				} else if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("0")) {
					OrderDtlVo orderDtl = null;
					if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.entireSales.equals(goodsVo
									.getSaleMode())) {// 整件
						if (billing.getOrderDtlBig() != null) {
							orderDtl = billing.getOrderDtlBig();
						} else {
							orderDtl = OrderUtils.getOrderDtlBig(goodsVo);
						}
					} else if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.sparePartsSales.equals(goodsVo
									.getSaleMode())) {// 散件
						if (billing.getOrderDtlSmall() != null) {
							orderDtl = billing.getOrderDtlSmall();
						} else {
							orderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					if (orderDtl != null) {
						BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtl.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showNumberKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showNumberKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showNumberKeyboard(billing, goodsVo);
						}
					} else {
						showNumberKeyboard(billing, goodsVo);
					}
				} else {
					showNumberKeyboard(billing, goodsVo);
				}
			}
		} else {
			// 三拆商品
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				showThreeKeyboard(billing, goodsVo);
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 两拆商品
				showDoubleKeyboard(billing, goodsVo);
			} else {// 非拆零商品
				showNumberKeyboard(billing, goodsVo);
			}
		}
	}

    /**
     * In mix mode the order follows the billing's commonType: 41 gives returnOrder, anything else
     * addOrder. Otherwise the single order is used. A billing with no getOrderDtlBig detail gets a
     * fresh one seeded with defaultDiscountRate.
     */
    private void startPackagePromotionOrder(Billing billing1, GoodsVo goods) {
        OrderVo currentOrder = (this.isMixBilling) ? (billing1.getCommonType() == 41 ? returnOrder : addOrder) : order;
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo;
        if (billing1 != null && billing1.getOrderDtlBig() != null) {
            orderDtlVo = billing1.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            //订单详情中指定商品的折扣默认值从客户基础数据中获取。
            orderDtlVo.setDiscountRate(defaultDiscountRate);
        }
        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", currentOrder.getType());
        bundle.putBoolean("is_allow_negative_inventory", this.allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", this.allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", ignoreWarehouse);
        bundle.putString("delivery_warehouse", this.customer.getDeliveryWarehouse());
        // Request code 72. The type passed is orderType, except in mix mode with orderType
        // other than 2, where the billing's own commonType is passed.
        if (this.isMixBilling) {
            if (orderType == 2) {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, orderType);
            } else {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, billing1.getCommonType());
            }
        } else {
            startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, orderType);
        }
    }


    private void startPlaceOrder(Billing billing, Record record, GoodsVo goods) {

        OrderVo staticOrder = null;
        boolean isReturn;
        // In mix billing the billing's commonType picks the target: 41 goes to returnOrder and
        // every other value goes to addOrder. Outside mix billing the single order and its own
        // return flag are used.
        if (isMixBilling == true) {
            if (billing.getCommonType() == 41) {
                staticOrder = returnOrder;
            } else {
                staticOrder = addOrder;
            }
            isReturn = billing.getCommonType() == 41;
        } else {
            staticOrder = order;
            isReturn = staticOrder.getIsReturn();
        }

        Bundle bundle = new Bundle();

        int commontType = billing.getCommonType();
        // This overwrites the orderType field itself, not a local, so once mixUpdate is set every
        // later screen, discount rule and save in this activity treats the order as type 2.
        if (mixUpdate == true) {
            orderType = 2;
        }
        if (orderType == 2) {
            // 订单信息
            bundle.putBoolean("is_billing_return", isReturn);
        }

        // Both quantities are passed only when exactly two entries exist; otherwise neither key is
        // set.
        if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1", orderGoodsQtys[0]);
            bundle.putSerializable("order_goods_qty2", orderGoodsQtys[1]);
        }

        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        // 是否允许库存不足下单
        bundle.putBoolean("is_allow_sale_negative_inventory", allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", ignoreWarehouse);
        bundle.putBoolean("is_price_change_by_lu_qty", isScanning);
        bundle.putBoolean("is_use_discount_rate", isShowPrice);
        // 否人工审核单据编辑单价
        bundle.putBoolean("manual_approve_order_modified_price", isBarcodeOn);
        bundle.putString("approve_order_modified_price_control", approveOrderModifiedPriceControl);
        bundle.putBoolean("manual_approve_order_unnormal_price", confirmPriceLimit);
        bundle.putString("approve_order_unnormal_price_control", approveOrderUnnormalPriceControl);
        bundle.putBoolean("manual_approve_order_gift", isDirty);
        bundle.putString("approve_order_gift_control", approveOrderGiftControl);

        bundle.putString("customer_id", staticOrder.getCustomer());
        // 送货仓库
        bundle.putString("delivery_warehouse", staticOrder.getDeliveryWarehouse());

        // A null flag is treated as allowing price changes.
        if (goods.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goods.getEnablePriceChange());
        } else {
            // 返回false就不能修改单价
            bundle.putBoolean("enable_price_change", true);
        }

        // Goods without an id are replaced by the record's goods once goods are loaded, so the
        // screen gets a complete goods object.
        if (goodsLoaded == true && StringUtils.isEmpty(goods.getId())) {
            if (record != null) {
                goods = record.getGoods();
            }
        }

        // Goods with an available period are routed here before sale mode is checked, so
        // three-unit or bulk goods that have a period open this screen, except on an
        // oweGoodsOrder.
        if (goods.getAvailablePeriod() != null
                && staticOrder != null && staticOrder.getType() != null &&
                !staticOrder.getType().equals(Order.Type.oweGoodsOrder)) {
            //跳转到保质期开单界面
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);

            if (goods.getRecentDiscountRate() != null) {
                // For type 2 and 41 the recent rate is passed even when it is zero; for type 1
                // only a non-zero rate is passed. Example: a recent rate of 0 sends "0" for type 2
                // but "100" for type 1, and any other orderType always gets the default.
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                        || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }

            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());
            // In mix billing the result code sent is the billing's commonType, except when editing
            // (orderType 2), where orderType is kept. The same rule repeats for every target
            // screen below.
            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(AvailablePeriodActivity.class, bundle,
                            59, orderType);
                } else {
                    startActivityForResult(AvailablePeriodActivity.class, bundle,
                            59, commontType);
                }
            } else {
                startActivityForResult(AvailablePeriodActivity.class, bundle,
                        59, orderType);
            }
        } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            //三单位开单
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);

            if (goods.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                        || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }

            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());
            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle,
                            Common.REQUEST_PLACE_ORDER_THREE_UNIT, orderType);
                } else {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle,
                            Common.REQUEST_PLACE_ORDER_THREE_UNIT, commontType);
                }
            } else {
                startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle,
                        Common.REQUEST_PLACE_ORDER_THREE_UNIT, orderType);
            }

        } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            //散酒开单
            if (goods.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                        || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }

            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());

            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle,
                            Common.REQUEST_PLACE_ORDER_UNIT, orderType);
                } else {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle,
                            Common.REQUEST_PLACE_ORDER_UNIT, commontType);
                }
            } else {
                startActivityForResult(PlaceOrderUnitActivity.class, bundle,
                        Common.REQUEST_PLACE_ORDER_UNIT, orderType);
            }

        } else {
            // Spare-parts goods pass the small-unit gift and all other modes the big-unit gift.
            if (record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
            }
            //根据不同的销售商品类型，传入不同的送货商品的默认单位的销售单价、赠送商品数量。
            if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());// 传递参数
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());// 传递参数
            }

            // 订单明细

            if (billing.getOrderDtlSmall() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());// 传递参数
            } else if (billing.getOrderDtlBig() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());// 传递参数
            } else {
                OrderDtlVo orderDtl;
                if (record != null && record.getOrderStockDtlSmall() != null) {
                    // 记录不为空
                    orderDtl = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                    //需要加上单位、单价的判断
                    if (record.getGoods().getSaleMode() != null) {
                        // Spare-parts goods use the base price and unit; other modes use the Lu
                        // price and unit.
                        orderDtl.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods()
                                .getPrice() : record.getGoods().getLuPrice());
                        orderDtl.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getGoods()
                                .getUnit() : record.getGoods().getLuUnit());
                    } else {
                        // 拿商品表里的
                        orderDtl.setSalePrice(record.getGoods().getPrice());
                        orderDtl.setSaleUnit(record.getGoods().getUnit());
                    }

                } else {
                    // Without a stock record the detail is built from the goods, small unit for
                    // spare parts and big unit otherwise.
                    if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        orderDtl = OrderUtils.getOrderDtlSmall(goods);
                    } else {
                        orderDtl = OrderUtils.getOrderDtlBig(goods);
                    }
                }

                // Same discount rule as the bundle discounts above, but set directly on the new
                // detail.
                if (goods.getRecentDiscountRate() != null) {
                    if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2
                            || orderType == 41) {
                        orderDtl.setDiscountRate(goods.getRecentDiscountRate());
                    } else {
                        orderDtl.setDiscountRate(defaultDiscountRate);
                    }

                } else {
                    orderDtl.setDiscountRate(defaultDiscountRate);
                }
                bundle.putSerializable("order_dtl", orderDtl);
            }

            saleMode = goods.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("orderType", staticOrder.getType());
            bundle.putSerializable("orderStatus", staticOrder.getStatus());
            bundle.putString("goods_id", goods.getId());
            bundle.putSerializable("goods", goods);
            bundle.putString("price_source", goods.getPriceSource().toString());
            if (isMixBilling == true) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderActivity.class, bundle,
                            Common.REQUEST_PLACE_ORDER, orderType);
                } else {
                    startActivityForResult(PlaceOrderActivity.class, bundle,
                            Common.REQUEST_PLACE_ORDER, commontType);
                }
            } else {

                startActivityForResult(PlaceOrderActivity.class, bundle,
                        Common.REQUEST_PLACE_ORDER, orderType);
            }

        }

    }

    private void finishMixOrder(boolean print, boolean isSilent, boolean isRePrinter, boolean showToast) {
        // Runs only when both flags are set, and both are cleared on every path that gets past
        // this check, so a second call does nothing until both are set again.
        if (addPending == false || isSubmitted == false) {
            return;
        }
        List<Billing> addBillings = new ArrayList<Billing>();
        List<Billing> returnBillings = new ArrayList<Billing>();
        // Only commonType 1 counts as a sale line; every other value is put with the returns.
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                addBillings.add(billing);
            } else {
                returnBillings.add(billing);
            }
        }

        if (showToast) {
            ToastUtils.showShort(R.string.temporary_success);
        }
        Intent intent = new Intent();
        intent.putExtra("add_serializable", addOrder);
        intent.putExtra("return_serializable", returnOrder);

        YkxApplication yk = (YkxApplication) getApplication();

        // The split lists go into the application object rather than the intent, so the receiving
        // screen must read them from there.
        yk.setAddBillingsList(addBillings);
        yk.setReturnBillingsList(returnBillings);

        // 添加更新广播数据
        List<Object> orderAndAttribute = new ArrayList<Object>();
        orderAndAttribute.add(addOrder);
        orderAndAttribute.add(returnOrder);

        // 判断是否需要打印
        if (!print || isSilent) {
            // 更新列表

            if (orderType == 1 || orderType == 41 ||
                    orderType == 82) {
                // 发送更新广播
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) orderAndAttribute);
            }

            setResultAndFinish(intent, false, isSilent);
            addPending = false;
            isSubmitted = false;
            return;
        }

        // 获取打印细节
        List<OrderDtlVo> orderDtlAdd = OrderUtils.getBillingParameter(addBillings);
        List<OrderDtlVo> orderDtlReturn = OrderUtils.getBillingParameter(returnBillings);

        yk.setAddOrderDtlVoList(orderDtlAdd);
        yk.setReturnOrderDetailsList(orderDtlReturn);

        // 如果是蓝牙可用则优先使用
        if (PrintManager.isBluetoothConnection()) {
            //重新加载打印内容
            if (order != null) {
                PrintManager.loadCustomerDetails(order.getCustomer());
            }
            // 添加订单打印
            if (addOrder != null && returnOrder != null) {
                PrintManager.printMixOrder(addOrder, orderDtlAdd, returnOrder, orderDtlReturn);
            } else if (addOrder != null) {
                PrintManager.printOrder(addOrder, orderDtlAdd);
            } else if (returnOrder != null) {
                PrintManager.printOrder(returnOrder, orderDtlReturn);
            }

            // Types other than 1 and 41 are notified through the order update action on the intent
            // instead of the mix broadcast.
            if (orderType == 1 || orderType == 41) {
                // 发送更新广播
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) orderAndAttribute);
            } else {
                intent.setAction("ue.ykx.broadcast.order.update");
                BroadcastManager.sendBroadcast(intent);
            }

            // 设置返回数据并关闭自己
            setResultAndFinish(intent, false, false);
        } else if (PrintManager.isEnable(this)) {//不是蓝牙则判断是否有其他打印，有则使用外部打印
            // 更新列表
            if (orderType == 1 || orderType == 41) {
                // 发送更新广播
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) orderAndAttribute);
            }
            // 设置返回数据并关闭自己
            setResultAndFinish(intent, true, false);
        }

        // If neither printer is available nothing is finished here; only the flags are reset.
        addPending = false;
        isSubmitted = false;
    }

    /**
     * 删除暂存单.
     *
     * @param orderId 要删除的订单ID
     */
    private void deleteTemporaryOrder(String orderId) {
        // 加载删除过程提示
        showCancelableLoading(R.string.in_process_of_rejected);

        // 执行删除
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(
                BillingActivityEvolution.this, orderId, true);
        // The result only goes to the log, so a failed delete does not stop or alert the caller.
        deleteOrderAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS: // 删除成功
                                LogUtils.i("暂存订单: ", "删除成功！");
                                break;
                            default:
                                LogUtils.i("暂存订单: ", "删除失败！");
                                break;
                        }
                    }
                });
        // The true flag marks this delete as the temporary-order variant; deleteOrderAndSync
        // passes false.
        deleteOrderAsyncTask.execute();
    }

    /**
     * 执行删除并同步.
     *
     * @param orderId 要删除的订单ID
     */
    private void deleteOrderAndSync(String orderId) {
        // 加载删除过程提示
        showCancelableLoading(R.string.in_process_of_rejected);

        // 执行删除
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(
                BillingActivityEvolution.this, orderId, false);
        deleteOrderAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS: // 删除成功
                                // 执行数据同步
                                syncData(false);
                                break;
                            // Status 7 shows the database error message; other failures go to the
                            // shared handler with code 76.
                            case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA: // 数据库异常
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.db_error_rejected_order_fail));
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 76);
                                break;
                        }
                        // 关闭数据加载提示
                        dismissLoading();
                    }
                });
        deleteOrderAsyncTask.execute();
    }

    /**
     * 执行提交单据.
     *
     * @param isRePrinter 是否重打印
     */
    private void submitOrder(boolean isRePrinter) {

        if (isMixBilling) {
            List<Billing> addBillings = new ArrayList<Billing>();
            List<Billing> returnBillings = new ArrayList<Billing>();
            for (Billing billing : billings) {
                if (billing.getCommonType() == 1) {
                    addBillings.add(billing);
                } else {
                    returnBillings.add(billing);
                }
            }

            // A null temporary flag counts as not temporary. The update path needs type 2 and two
            // non-temporary orders; otherwise a new order is saved.
            if (orderType == 2 && addOrder != null && (addOrder.getIsTemporary() == null || !addOrder.getIsTemporary()) && returnOrder != null && (returnOrder.getIsTemporary() == null || !returnOrder.getIsTemporary())) {
                if (addBillings.size() > 0 && returnBillings.size() > 0) {
                    updateOrders(isRePrinter);
                } else if (addBillings.size() > 0) {
                    // When only one side has lines, order is pointed at that side so the
                    // single-order update or save acts on it.
                    order = addOrder;
                    updateOrder(isRePrinter);
                } else if (returnBillings.size() > 0) {
                    order = returnOrder;
                    updateOrder(isRePrinter);
                }
            } else {
                // If neither list has lines, order is left as it was and saved as a single order.
                if (addBillings.size() > 0 && returnBillings.size() > 0) {
                    // 混合订单的保存
                    saveMixOrders(isRePrinter);
                } else {
                    // 设置订单
                    if (addBillings.size() > 0) {
                        order = addOrder;
                    } else if (returnBillings.size() > 0) {
                        order = returnOrder;
                    }
                    // 保存订单
                    saveNewOrder(isRePrinter);
                }
            }

        } else {
            // Same rule as saveOrUpdate: only a non-temporary order in type 2 is updated;
            // everything else is saved as new.
            if (orderType == 2 && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())) {
                //订单类型为修改订单   且此单不为暂存单时    修改订单
                updateOrder(isRePrinter);
            } else {
                //订单类型不是修改订单或此单为暂存单时    创建订单
                saveNewOrder(isRePrinter);
            }
        }
    }


    private void saveNewOrder(boolean isRePrinter) {
        // 只保留当前订单对应的混合单据
        if (addOrder != null && order == addOrder) {
            returnOrder = null;
        } else if (returnOrder != null && order == returnOrder) {
            addOrder = null;
        }
        // A missing receipt amount is saved as zero.
        if (order.getReceiptMoney() == null) {
            order.setReceiptMoney(BigDecimal.ZERO);
        }

        // BooleanUtils.isFalse is false for null, so an order whose truck-sale flag was never set
        // keeps its delivery warehouse untouched.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            // When no last warehouse is recorded, the customer's warehouse is used even if a
            // default warehouse is set.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(defaultWarehouse)) {// 设置送货仓库
                    // A preset warehouse only applies to type 41 and takes priority over both the
                    // default and the customer's warehouse.
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(defaultWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                    order.setDeliveryWarehouse(presetWarehouse);
                } else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }

        List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> orderStockDtls = OrderUtils.getRecordParameter(records);

        String orderId = order.getId();
        // The id is cleared so the save task creates a new record; the previous id (null for a
        // fresh order, or a temporary order's id) is handed to the callback as orderId.
        order.setId(null);
        // 执行保存
        SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, order,
                orderDtls, orderStockDtls, location, null, false, false, false);
        // orderType is read at save time, so it already includes any change made by mixUpdate.
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(orderId, isRePrinter, false, true, false, order, this.orderType));
        task.execute();
        // 加载数据提示
        showLoading(R.string.common_save_loading);
    }

    /**
     * Disabling also removes the click listener, so the button ignores taps, not just looks
     * inactive.
     */
    private void setScreenButtonEnabled(boolean isOn){
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_screen);
        if (orderButton != null) {
            if (isOn) {
                orderButton.setBackgroundResource(R.drawable.btn_common_selector);
                orderButton.setOnClickListener(this);
            } else {
                orderButton.setBackgroundResource(R.drawable.btn_not_click_back);
                orderButton.setOnClickListener(null);
            }
        }
    }

    private void setTruckSale(boolean isTruckSale) {
        // Missing orders are created on demand so the flag and warehouse below can be set on all
        // three. Type 41 is used for the return order and for order when commonType is 41.
        if (addOrder == null) {
            addOrder = createOrder(1);
        }
        if (returnOrder == null) {
            returnOrder = createOrder(41);
        }
        if (order == null) {
            if (commonType == 41) {
                order = createOrder(41);
            } else {
                order = createOrder(1);
            }
        }
        addOrder.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        returnOrder.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        order.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        // In a truck sale all three orders ship from the last warehouse used.
        if (BooleanUtils.isTrue(isTruckSale)) {
            addOrder.setDeliveryWarehouse(PrincipalUtils
                    .getLastWarehouse(this));
            returnOrder.setDeliveryWarehouse(PrincipalUtils
                    .getLastWarehouse(this));
            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
        } else {
            // Without a customer the warehouses are left unchanged.
            if (customer != null) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                // Only the return order honours the preset warehouse, and only for type 41.
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                    returnOrder.setDeliveryWarehouse(presetWarehouse);
                } else {
                    returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
    }

    /**
     * 保存或修改订单.
     *
     * @param isPrint 是否重打印
     */
    private void saveOrUpdate(boolean isPrint) {
        if (orderType == 2 && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())) {
            //订单类型为修改订单   且此单不为暂存单时    修改订单
            updateOrder(isPrint);
        } else {
            //订单类型不是修改订单或此单为暂存单时    创建订单
            saveNewOrder(isPrint);
        }
    }

    /**
     * 更新订单.
     *
     * @param isRePrinter 是否重打印
     */
    private void updateOrder(boolean isRePrinter) {
        // When the order being updated is one side of a mix pair, the other side is deleted and a
        // sync is started before this update is queued.
        if (addOrder != null && addOrder.getId().equals(order.getId())) {
            deleteOrderAndSync(returnOrder.getId());
        } else if (returnOrder != null && returnOrder.getId().equals(order.getId())) {
            deleteOrderAndSync(addOrder.getId());
        }
        // 获取订单的参数
        List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);

        // 执行保存订单
        UpdateOrderAsyncTask task = new UpdateOrderAsyncTask(this, order,
                orderDtls);
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(null,
                isRePrinter, false, false, false, order, this.orderType));
        task.execute();

        // 加载数据提示
        showLoading(R.string.common_save_loading);
    }

    /**
     * Always starts two update tasks, even when a group is empty: addOrder with commonType 1
     * billings and returnOrder with commonType 41 ones. The last callback argument carries the
     * matching commonType. Billings of any other commonType are sent with neither.
     */
    private void updateOrders(boolean isadd) {
        List<Billing> normalBillings = new ArrayList<>();
        //从账单中筛选出普通账单
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                normalBillings.add(billing);
            }
        }
        List<Billing> returnBillings = new ArrayList<>();
        //从账单中筛选出退货账单
        for (Billing billing : billings) {
            if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }

        //获取普通账单中的订单详情列表
        List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(normalBillings);

        //创建添加订单的异步任务
        UpdateOrderAsyncTask task1 = new UpdateOrderAsyncTask(BillingActivityEvolution.this,
                addOrder,
                orderDtlVos);
        task1.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(null, isadd, false, false, false, 1));
        task1.execute();
        showLoading(R.string.common_save_loading);


        //获取退货账单中的订单详情列表
        List<OrderDtlVo> orderDtlVos1 = OrderUtils.getBillingParameter(returnBillings);

        UpdateOrderAsyncTask task2 = new UpdateOrderAsyncTask(BillingActivityEvolution.this,
                returnOrder,
                orderDtlVos1);
        task2.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(null, isadd, false, false, false, 41));
        task2.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * Saves commonType 41 billings into returnOrder first, then commonType 1 billings into
     * addOrder, each as a new order. The current id goes to the callback as modifiedId and is
     * replaced by a fresh UUID before the task is built. An empty group starts no task, but the
     * loading indicator is shown once either way.
     */
    private void saveMixOrders(boolean isadd) {

        //从账单中筛选出退货账单
        List<Billing> returnBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }
        //从账单中筛选出普通账单
        List<Billing> normalBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                normalBillings.add(billing);
            }
        }
        if (returnBillings.size() > 0) {
            // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null truck-sale flag
            // leaves the delivery warehouse as it was, the same as a truck sale.
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                //退货赠品差异化送货仓库
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                            order.setDeliveryWarehouse(presetWarehouse);
                        } else {
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    } else {//取客户上次销售的送货仓库
                        if (StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                            returnOrder.setDeliveryWarehouse(presetWarehouse);
                        } else {
                            returnOrder.setDeliveryWarehouse(defaultWarehouse);
                        }
                    }
                } else {
                    if (StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        returnOrder.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(returnBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);
            String modifiedId = returnOrder.getId();
            returnOrder.setId(null);
            returnOrder.setId(UUIDUtils.generate());
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    returnOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, false, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(modifiedId, isadd, false, true, false, 41));
            task.execute();
        }
        // Warehouse order for addOrder: if a last warehouse is on record, use defaultWarehouse
        // when set, else the customer's. If none is on record, use presetWarehouse only when
        // orderType is 41 and it is non-empty, else the customer's.
        if (normalBillings.size() > 0) {
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {//取客户上次销售的送货仓库
                        addOrder.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        addOrder.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(normalBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);

            String modifiedId = addOrder.getId();
            addOrder.setId(null);
            addOrder.setId(UUIDUtils.generate());
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    addOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, false, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(modifiedId, isadd, false, true, false, 1));
            // Both orders record the fresh id of addOrder as their source. This runs after the
            // callback is set and before execute.
            addOrder.setSourceOrderId(addOrder.getId());
            returnOrder.setSourceOrderId(addOrder.getId());
            task.execute();
        }
        showLoading(R.string.common_save_loading);
    }

    /**
     * Saves each non-empty group into its existing order, keeping its id, with receipt money
     * forced to zero. Unlike saveMixOrders, isAdd goes in the fifth callback argument, and the
     * second one is false. When orderType is 2, both delivery warehouses are left untouched.
     */
    private void saveSeparateOrders(boolean isAdd) {

        //从账单中筛选出普通账单
        List<Billing> normalBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                normalBillings.add(billing);
            }
        }
        if (normalBillings.size() > 0) {
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale()) && orderType != 2) {
                //退货赠品差异化送货仓库
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {//取客户上次销售的送货仓库
                        addOrder.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            // Receipt money is zeroed before the detail lists are built, and the same is done for
            // returnOrder below.
            addOrder.setReceiptMoney(BigDecimal.ZERO); //将实收金额置零
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(normalBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);

            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    addOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, true, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(addOrder.getId(), false, true, true, isAdd, 1));
            task.execute();
            showLoading(R.string.common_save_loading);
        }

        //从账单中筛选出退货账单
        List<Billing> returnBillings = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }
        if (returnBillings.size() > 0) {
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale()) && orderType != 2) {
                //退货赠品差异化送货仓库
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {//取客户上次销售的送货仓库
                        returnOrder.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        returnOrder.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            returnOrder.setReceiptMoney(BigDecimal.ZERO); //将实收金额置零
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(returnBillings);
            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(BillingActivityEvolution.this,
                    returnOrder,
                    orderDtlVos,
                    orderStockDtlVos,
                    location,
                    null, false, true, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(returnOrder.getId(), false, true, true, isAdd, 41));
            task.execute();
            showLoading(R.string.common_save_loading);
        }
    }

    /**
     * Copies settings into fields. Boolean.valueOf(String) yields true only for "true" in any
     * letter case, so a null or any other value turns a flag off. A null map changes nothing.
     */
    private void applySettings(Map<Setting.Code, Setting> settings){
        if (null != settings) {
            Iterator it = settings.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Setting.Code key = (Setting.Code) entry.getKey();
                switch (key) {
                    //允许负库存设置
                    case allowNegativeInventory:
                        Setting setting1 = (Setting) entry.getValue();
                        allowNegativeInventory = Boolean.valueOf((String) setting1.getValue());
                        break;
                    //允许销售负库存
                    case allowSaleNegativeInventory:
                        Setting setting2 = (Setting) entry.getValue();
                        allowOverSaleQty = Boolean.valueOf((String) setting2.getValue());
                        break;
                    //销售员允许下单所有商品
                    case canOrderAllStock:
                        Setting setting3 = (Setting) entry.getValue();
                        ignoreWarehouse = Boolean.valueOf((String) setting3.getValue());
                        // Kept in shared preferences under "user" so the value outlives this
                        // activity. The gift settings below are stored the same way.
                        SharedPreferencesUtils.putBoolean(BillingActivityEvolution.this, "user", "is_can_order_all_stock", ignoreWarehouse);
                        break;
                    case priceChangeByluQty:
                        Setting setting4 = (Setting) entry.getValue();
                        this.isScanning = Boolean.valueOf((String) setting4.getValue());
                        break;
                    //允许用户下单时修改折扣率
                    case useDiscountRate:
                        Setting setting5 = (Setting) entry.getValue();
                        isShowPrice = Boolean.valueOf((String) setting5.getValue());
                        if (isShowPrice) {
                            findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                            // A customer rate of zero counts as unset, and the rate falls back to
                            // 100, the value the field starts with.
                            if (null != customer && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                defaultDiscountRate = customer.getDiscountRate();
                            } else {
                                defaultDiscountRate = new BigDecimal(100);
                            }
                            discountView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                        } else {
                            findViewById(R.id.tr_rate).setVisibility(View.GONE);
                        }
                        break;
                    //是否开启允许定位开启
                    case canAppLocation:
                        Setting setting6 = (Setting) entry.getValue();
                        allowGetLocation = Boolean.valueOf((String) setting6.getValue());
                        // Map iteration order is not fixed, so this case and
                        // operationsUnLocationControl each call checkLocationPermission with
                        // whatever the other has set so far. Only the later call sees both values.
                        getLocationInformation(allowGetLocation);
                        checkLocationPermission(allowGetLocation, lastGoodsCode);
                        break;
                    //是否是手动修改价格
                    case manualApproveOrderModifiedPrice:
                        Setting setting7 = (Setting) entry.getValue();
                        this.isBarcodeOn = Boolean.valueOf((String) setting7.getValue());
                        break;
                    //订单不合理改价控制
                    case approveOrderModifiedPriceControl:
                        Setting setting8 = (Setting) entry.getValue();
                        approveOrderModifiedPriceControl = (String) setting8.getValue();
                        break;
                    //订单不合理定价控制
                    case manualApproveOrderUnnormalPrice:
                        Setting setting9 = (Setting) entry.getValue();
                        confirmPriceLimit = Boolean.valueOf((String) setting9.getValue());
                        break;
                    //订单不合理定价控制方式
                    case approveOrderUnnormalPriceControl:
                        Setting setting10 = (Setting) entry.getValue();
                        approveOrderUnnormalPriceControl = (String) setting10.getValue();
                        break;
                    //订单手动赠品审核控制
                    case manualApproveOrderGift:
                        Setting setting11 = (Setting) entry.getValue();
                        isDirty = Boolean.valueOf((String) setting11.getValue());
                        SharedPreferencesUtils.putBoolean(BillingActivityEvolution.this, "user", "is_open_the_gift", isDirty);
                        break;
                    //订单赠品不合理赠送控制
                    case approveOrderGiftControl:
                        Setting setting12 = (Setting) entry.getValue();
                        approveOrderGiftControl = (String) setting12.getValue();
                        SharedPreferencesUtils.putString(BillingActivityEvolution.this, "user", "is_open_the_gift_num", approveOrderGiftControl);
                        break;
                    //订单不合理赊销控制
                    case manualApproveOrderUnnormalCreditLimit:
                        Setting setting13 = (Setting) entry.getValue();
                        creditCheckEnabled = Boolean.valueOf((String) setting13.getValue());
                        break;
                    case approveOrderUnnormalCreditLimitControl:
                        Setting setting14 = (Setting) entry.getValue();
                        creditCheckFlag = (String) setting14.getValue();
                        break;
                    case goodsCategoryLevels:
                        Setting setting15 = (Setting) entry.getValue();
                        lastKeyword = (String) setting15.getValue();
                        break;
                    case canSaleManReceiptUseDiscount:
                        Setting setting16 = (Setting) entry.getValue();
                        // Unlike the flags above, these two use getBooleanValue with true as the
                        // fallback instead of Boolean.valueOf.
                        canUseDiscount = setting16.getBooleanValue(true);
                        break;
                    case canTruckSaleFee:
                        Setting setting17 = (Setting) entry.getValue();
                        canTruckSaleFee = setting17.getBooleanValue(true);
                        break;
                    //默认赠品配置
                    case defaultGiftType:
                        Setting setting18 = (Setting) entry.getValue();
                        promotionId = (String) setting18.getValue();
                        // loadGiftType runs only for a non-null value, so an empty string still
                        // triggers it.
                        if (promotionId != null) {
                            loadGiftType(promotionId);
                        }
                        break;
                    case operationsUnLocationControl:
                        Setting setting19 = (Setting) entry.getValue();
                        lastGoodsCode= setting19.getValue();
                        checkLocationPermission(allowGetLocation, lastGoodsCode);
                        break;
                    //允许单据类型切换
                    case canAppBillingChangeMold:
                        Setting setting20 = (Setting) entry.getValue();
                        billingTypeSwitchable = Boolean.valueOf((String) setting20.getValue());
                        break;
                }
            }
        }
    }

    /**
     * 除去购物车商品
     */
    private void removeBilling(Billing billing) {
        // The total is recomputed only when the line was actually removed, but both adapters are
        // notified either way.
        if (billings.contains(billing)) {
            billings.remove(billing);
            calculateTotal();
        }
        cartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
    }

    private void checkLocationPermission(boolean needLocation, String isLocation) {
        // && binds tighter than ||, so isLocation "0" always requests fine location permission,
        // even when needLocation is false; an empty isLocation requests it only when needLocation
        // is true.
        if (BooleanUtils.isTrue(needLocation) && StringUtils.isEmpty(isLocation)
                || isLocation != null && isLocation.equals("0")) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(needLocation) && StringUtils.isNotEmpty(isLocation)) {
            // Runtime permission checks run only on API 23 and above. Below that, modes "1" and
            // "2" do nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int finePermission = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                int coarsePermission = checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
                // Mode "1" only warns with a toast and lets the user continue.
                if (isLocation.equals("1")) {
                    if (finePermission == PackageManager.PERMISSION_DENIED || coarsePermission == PackageManager.PERMISSION_DENIED) {
                        ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                    }
                } else {
                    // Mode "2" is blocking: any missing permission or disabled location shows a
                    // dialog that finishes the activity. Only full success clears isFirstPage.
                    if (isLocation.equals("2")) {
                        if (finePermission == PackageManager.PERMISSION_DENIED || coarsePermission == PackageManager.PERMISSION_DENIED
                                || BooleanUtils.isFalse(isLocationEnabled())) {
                            DialogUtils.showNonCancelableDialog(this, R.string.location, getString(R.string.locate_failure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        } else {
                            isFirstPage = false;
                        }
                    }
                }
            }
        }
    }

    private void beginToScreen() {
        // Edit mode is left before the drawer's fragment takes over the cart data.
        exitEditMode();
        OrderVo order1 = null;
        OrderVo order2;
        if (isMixBilling) {
            // Both mixed-billing orders are created lazily on first use and reused afterwards.
            if (addOrder == null) {
                addOrder = createOrder(1);
            }
            if (returnOrder == null) {
                returnOrder = createOrder(41);
            }
            // This is an identity check. Whichever order is current, order2 ends up as the type 1
            // order and order1 as the type 41 order passed to the fragments.
            if (order == addOrder) {
                order2 = order;
                order1 = returnOrder;
            } else {
                order1 = order;
                order2 = addOrder;
            }
        } else {
            // In single billing, order1 stays null, so the fragments receive no second order.
            order2 = order;
        }
        // Switching on a null lastKeyword throws NullPointerException. Values other than "0" and
        // "1" skip fragment setup but still open the drawer below.
        switch (lastKeyword) {
            case "0":
                setFragment(editFragment, "NEW_SCREEN_FRAGMENT");
                // The sort order is reset to code, then creation date, each time the edit screen
                // opens, replacing any tab-specific order.
                goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                List<String> goodsIds = new ArrayList<>();
                for (Billing billing : billings) {
                    // Only billings with a non-empty goods id are passed to the edit fragment.
                    if (StringUtils.isNotEmpty(billing.getGoodsId())) {
                        goodsIds.add(billing.getGoodsId());
                    }
                }
                // The warehouse is cleared on the live order, not a copy, before it is read for
                // the fragment. The order keeps the null after the drawer closes.
                if (ignoreWarehouse && !isTruckSale()) {
                    order.setDeliveryWarehouse(null);
                }
                editFragment.setParameters(customer.getId(), order.getDeliveryWarehouse(), goodsOrders, order2, order1, orderGoodsQtys, goodsIds, billings,
                        records, isTruckSale(), Common.NORMAL_ORDER_OPERATION, orderType, customer, allowNegativeInventory, allowOverSaleQty, defaultDiscountRate,
                        orderType == 2, availablePeriodEnabled, isMixBilling ? "isMixBilling" : "isSingleBilling", autoCalculate);
                editFragment.execute();
                editFragment.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                    @Override
                    public void returnBackClick() {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }

                    @Override
                    public void returnIsClick(boolean ischecked) {
                        // The checked flag drives both isLoadingGoods and the search icon, so the
                        // two stay in step.
                        checked = ischecked;
                        if (BooleanUtils.isFalse(BillingActivityEvolution.this.checked)) {
                            isLoadingGoods = false;
                            searchResultIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.icon_menu_search));
                            checked = false;
                        } else {
                            isLoadingGoods = true;
                            checked = true;
                            searchResultIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.search));
                        }
                    }

                    @Override
                    public void returnIsUnite(boolean isunite) {
                        mixUpdate = isunite;
                        if (BooleanUtils.isTrue(mixUpdate)) {
                            // Unite forces orderType to 2. Turning it off does not restore the
                            // previous type.
                            orderType = 2;
                        }
                        refreshOrderLayouts();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void returnSpecialList(List list, List goodsList) {
                        // The cart is cleared even when the returned list is null or empty, so
                        // calculateTotal then reflects an empty cart and startCart is skipped.
                        billings.clear();
                        if (list != null && list.size() > 0) {
                            List<Billing> billings1 = new ArrayList<>();
                            List<Billing> billings2 = new ArrayList<>();
                            for (Billing billing : (List<Billing>) list) {
                                // Lines with common type 41 are moved after all other lines, and
                                // each group keeps its relative order. For example, input [sale A,
                                // return R, sale B] becomes [A, B, R].
                                if (billing.getCommonType() == 41) {
                                    billings2.add(billing);
                                } else {
                                    billings1.add(billing);
                                }
                            }
                            billings.addAll(billings1);
                            billings.addAll(billings2);
                            startCart(orderType);
                        }
                        calculateTotal();
                        mBillingAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }

                    @Override
                    public void returnScreenResult(List screenEdit) {

                    }
                });
                break;
            case "1":
                setFragment(colonFragment, "NEW_SCREEN_FRAGMENT_COLON");
                if (ignoreWarehouse && !isTruckSale()) {
                    order.setDeliveryWarehouse(null);
                }
                colonFragment.initParameter(orderType, order2, order1, orderGoodsQtys, Common.NORMAL_ORDER_OPERATION, isTruckSale(), isLocked, isDelivery,
                        orderType == 2, allowOverSaleQty, allowNegativeInventory, availablePeriodEnabled, hasSpecialGoods, order.getDeliveryWarehouse(),
                        availablePeriods, records, goodsPriceType, billings, numberKeyboardManager, customer, defaultDiscountRate, isMixBilling ? "isMixBilling" : "isSingleBilling",
                        autoCalculate);
                colonFragment.execute();
                colonFragment.setCallback(new NewScreenFragmentColon.Callback() {
                    @Override
                    public void callback(List list) {

                    }

                    @Override
                    public void returnBackClick() {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }

                    @Override
                    public void returnIsClick(boolean ischecked) {
                        checked = ischecked;
                        if (BooleanUtils.isFalse(BillingActivityEvolution.this.checked)) {
                            isLoadingGoods = false;
                            searchResultIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.icon_menu_search));
                            checked = false;
                        } else {
                            isLoadingGoods = true;
                            checked = true;
                            searchResultIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.search));
                        }
                    }

                    @Override
                    public void returnIsUnite(boolean isunite) {
                        mixUpdate = isunite;
                        if (BooleanUtils.isTrue(mixUpdate)) {
                            orderType = 2;
                        }
                        refreshOrderLayouts();
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void returnSpecialList(List list, List goodsList) {
                        billings.clear();
                        if (list != null && list.size() > 0) {
                            List<Billing> billings1 = new ArrayList<>();
                            List<Billing> billings2 = new ArrayList<>();
                            for (Billing billing : (List<Billing>) list) {
                                // Same regrouping as the edit callback: type 41 lines go last and
                                // each group keeps its order.
                                if (billing.getCommonType() == 41) {
                                    billings2.add(billing);
                                } else {
                                    billings1.add(billing);
                                }
                            }
                            billings.addAll(billings1);
                            billings.addAll(billings2);
                            startCart(orderType);
                        }
                        calculateTotal();
                        mBillingAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }
                });
                break;
        }
        mDrawerLayout.openDrawer(Gravity.RIGHT);
        drawerOpen = true;
    }

    private GoodsVo findGoodsById(List<GoodsVo> goodses, String goodsId) {
        GoodsVo goodsVo = null;
        // Returns the first goods whose id matches, or null when none match. A null goodsId
        // matches goods whose id is also null.
        for (GoodsVo goods: goodses) {
            if (StringUtils.equals(goods.getId(), goodsId)) {
                goodsVo = goods;
                break;
            }
        }
        return goodsVo;
    }

    /*switch goods select type*/
    private void switchGoodsTab(TextView pressedTextView) {
        // Once the cart has started, cartView is re-read from txt_num before the comparison.
        if (cartStarted) {
            cartView = (TextView) findViewById(R.id.txt_num);
        }
        // Pressing the tab that is already selected does nothing and avoids a reload.
        if (!pressedTextView.equals(cartView)) {
            switch (pressedTextView.getId()) {
                case R.id.tv_usually_orders:
                    goodsSelectType = GoodsSelectType.history;
                    // The history and promotion tabs pass no sort order. The other tabs sort by
                    // code, then by creation date.
                    goodsOrders = null;
                    break;
                case R.id.tv_promotion:
                    goodsSelectType = GoodsSelectType.promotion;
                    goodsOrders = null;
                    break;
                case R.id.tv_in_stock:
                    goodsSelectType = GoodsSelectType.inStock;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_all:
                    goodsSelectType = GoodsSelectType.all;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_recommend:
                    goodsSelectType = GoodsSelectType.recommend;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
            }
            // The cached list and loaded flag are reset so loadingData restarts from page 0 for
            // the new tab.
            savedGoodsList = null;
            goodsLoaded = false;
            selectTab(pressedTextView);
            setScreenButtonEnabled(true);
            showLoading();
            loadingData(0);
        }
    }

    private OrderVo createOrder(int type) {
        OrderVo order = new OrderVo();
        // Only type 41 is marked as a return. Type 82 becomes an owe-goods order, and every other
        // value, including 1 and 2, becomes a sales order.
        order.setIsReturn(type == 41);
        if (type == 41) {
            order.setType(Order.Type.returnOrder);
        } else if (type == 82) {
            order.setType(Order.Type.oweGoodsOrder);
        } else {
            order.setType(Order.Type.salesOrder);
        }

        // Without a customer, the order gets only its type, return flag and a zero total.
        if (customer != null) {
            order.setCustomer(customer.getId());
            order.setCustomerName(customer.getName());
            // Sale mode 1 never marks a truck sale. Otherwise truck sale follows whether a last
            // warehouse exists.
            if (saleMode2 == 1) {
                order.setIsTruckSale(false);
            } else {
                order.setIsTruckSale(hasLastWarehouse());
            }
            if (customer.getLastTradeDate() != null) {
                initOrderButton(true);
            } else {
                initOrderButton(false);
            }
            if (saleMode2 == 1) {
                if (type != 2) {
                    // In sale mode 1, a non-empty defaultWarehouse takes precedence over the
                    // customer's delivery warehouse.
                    if (StringUtils.isEmpty(defaultWarehouse)) {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        order.setDeliveryWarehouse(ObjectUtils.toString(defaultWarehouse));
                    }
                }
            } else if (hasLastWarehouse()) {
                order.setSettleType(customer.getSettleType());
                order.setSettlement(customer.getSettlement());
                // Type 2 orders never get a delivery warehouse here, on any path.
                if (type != 2) {
                    order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                }
            } else {
                if (type != 2) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }
        // Every new order starts with a zero total.
        order.setTotalMoney(BigDecimal.ZERO);
        return order;
    }

    private void calculateTotal() {
        // Mixed billing totals both orders through updateOrderTotals. Single billing uses
        // updateTotalMoney.
        if (isMixBilling) {
            updateOrderTotals();
        } else {
            updateTotalMoney();
        }
    }

    private void selectTab(TextView view) {
        // A null view is ignored. Otherwise the previous tab is styled off before cartView is
        // moved to the new one.
        if (view != null) {
            setButtonOffStyle(cartView);
            view.setTextColor(getResources().getColor(R.color.order_selected_text));
            view.setBackgroundResource(R.drawable.btn_select_goods_on);
            cartView = view;
        }
    }

    /**
     * Splits the requested sale quantity of a billing across the available stock periods
     * (production dates), building one order detail per unit and period.
     */
    private void distributeSaleQty(Billing billing, GoodsVo goodsPromotionInfo) {
        // If either argument is null, nothing happens, and the billing is neither added nor
        // removed.
        if (billing != null && goodsPromotionInfo != null) {

            List<OrderDtlVo> smallList = new ArrayList<>();
            List<OrderDtlVo> centerList = new ArrayList<>();
            List<OrderDtlVo> bigList = new ArrayList<>();

            OrderDtlVo dtlSmall;
            if (billing.getOrderDtlSmall() != null) {
                dtlSmall = billing.getOrderDtlSmall();
            } else {
                dtlSmall = OrderUtils.getOrderDtlSmall(goodsPromotionInfo);
            }

            OrderDtlVo dtlCenter;
            if (billing.getOrderDtlCenter() != null) {
                dtlCenter = billing.getOrderDtlCenter();
            } else {
                dtlCenter = OrderUtils.getOrderDtlCenter(goodsPromotionInfo);
            }

            OrderDtlVo dtlBig;
            if (billing.getOrderDtlBig() != null) {
                dtlBig = billing.getOrderDtlBig();
            } else {
                dtlBig = OrderUtils.getOrderDtlBig(goodsPromotionInfo);
            }

            // Without available periods no split is done, but the billing still goes through the
            // add or remove step below.
            if (CollectionUtils.isNotEmpty(availablePeriods)) {
                BigDecimal luQty = BigDecimal.ZERO;
                BigDecimal midQty = BigDecimal.ZERO;
                if (goodsPromotionInfo != null) {
                    luQty = goodsPromotionInfo.getLuQty();
                    midQty = goodsPromotionInfo.getMidQty();
                }
                
                // Total requested
                BigDecimal requestedQty = BigDecimal.ZERO;
                if (dtlSmall != null && NumberUtils.isNotZero(dtlSmall.getSaleQty())) requestedQty = dtlSmall.getSaleQty();
                // Center quantities count only in three-unit mode. In every other mode, a center
                // sale quantity is left out of the total.
                if (dtlCenter != null && NumberUtils.isNotZero(dtlCenter.getSaleQty()) &&
                        goodsPromotionInfo.getSaleMode() != null && goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                     requestedQty = NumberUtils.add(requestedQty, NumberUtils.multiply(dtlCenter.getSaleQty(), midQty));
                }
                if (dtlBig != null && NumberUtils.isNotZero(dtlBig.getSaleQty())) {
                    if (goodsPromotionInfo.getSaleMode() != null && (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) 
                            || goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                         requestedQty = NumberUtils.add(requestedQty, NumberUtils.multiply(dtlBig.getSaleQty(), luQty));
                    } else {
                         // Outside three-unit and bulk modes, the big quantity is added without
                         // conversion, one big unit per small unit.
                         requestedQty = NumberUtils.add(requestedQty, dtlBig.getSaleQty());
                    }
                }

                int size = availablePeriods.size();
                // Periods are consumed in list order, so the order of availablePeriods decides
                // which production date is used first.
                for (int i = 0; i < size; i++) {
                    if (NumberUtils.isNotZero(requestedQty)) {
                        // Clone for this period
                        OrderDtlVo dtlSmall1 = OrderUtils.getOrderDtlSmall(dtlSmall);
                        OrderDtlVo dtlCenter1 = OrderUtils.getOrderDtlCenter(dtlCenter);
                        OrderDtlVo dtlBig1 = OrderUtils.getOrderDtlBig(dtlBig);
                        
                        String productionDate = availablePeriods.get(i).getProductionDate();
                        // A period whose quantity is not non-zero counts as zero available.
                        BigDecimal qty = NumberUtils.isNotZero(availablePeriods.get(i).getQty()) ? availablePeriods.get(i).getQty() : BigDecimal.ZERO;

                        // compareTo is used instead of equals because BigDecimal.equals also
                        // compares scale; here 5 and 5.00 count as equal. A result other than 1
                        // means the remaining request fits in this period.
                        if (requestedQty.compareTo(qty) != 1) {
                            // Requested <= Available: All remaining requested can be satisfied in this period
                            // Need to distribute requestedQty into dtlSmall1/center/big based on units
                            if (goodsPromotionInfo != null && goodsPromotionInfo.getSaleMode() != null) {
                                if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    // With a zero luQty the quantity stays in small units, because
                                    // divideAndRemainder throws ArithmeticException on a zero
                                    // divisor.
                                    if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(requestedQty);
                                    } else {
                                        // This splits small units into big units, then center
                                        // units, then small units. With requestedQty 39, luQty 24
                                        // and midQty 6, bigSplit is [1, 15] and centerSplit is [2,
                                        // 3], giving 1 big, 2 center and 3 small.
                                        BigDecimal[] bigSplit = requestedQty.divideAndRemainder(luQty);
                                        // With a zero midQty no center units are formed, and the
                                        // remainder after big units goes to small.
                                        if (NumberUtils.isNotZero(midQty)) {
                                            BigDecimal[] centerSplit = bigSplit[1].divideAndRemainder(midQty);
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlCenter1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(bigSplit[0]);
                                            dtlCenter1.setSaleQty(centerSplit[0]);
                                            dtlSmall1.setSaleQty(centerSplit[1]);
                                        } else {
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlCenter1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(bigSplit[0]);
                                            dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                            dtlSmall1.setSaleQty(bigSplit[1]);
                                        }
                                    }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(requestedQty);
                                    } else {
                                        BigDecimal[] bigSplit = requestedQty.divideAndRemainder(luQty);
                                        dtlBig1.setProductionDate(productionDate);
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlBig1.setSaleQty(bigSplit[0]);
                                        dtlSmall1.setSaleQty(bigSplit[1]);
                                    }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    // Entire-sales mode places the whole remaining quantity on the
                                    // big line without dividing by luQty.
                                    dtlBig1.setProductionDate(productionDate);
                                    dtlBig1.setSaleQty(requestedQty);
                                } else {
                                    dtlSmall1.setProductionDate(productionDate);
                                    dtlSmall1.setSaleQty(requestedQty);
                                }
                            } else {
                                dtlSmall1.setProductionDate(productionDate);
                                dtlSmall1.setSaleQty(requestedQty);
                            }
                            // Once requestedQty is zero, later periods are skipped by the check at
                            // the top of the loop. Quantity still left after the last period is
                            // not placed on any detail.
                            requestedQty = BigDecimal.ZERO;
                        } else {
                            // Requested > Available: Fill this period completely
                            // Similar logic but filling 'qty'
                             if (goodsPromotionInfo != null && goodsPromotionInfo.getSaleMode() != null) {
                                if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                     if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(qty);
                                        requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                                     } else {
                                         if (NumberUtils.isNotZero(midQty)) {
                                             // A zero-stock period gets all three lines set to
                                             // zero, so it subtracts nothing and adds nothing to
                                             // the lists.
                                             if (NumberUtils.isNotZero(qty)) {
                                                BigDecimal[] bigSplit = qty.divideAndRemainder(luQty);
                                                BigDecimal[] centerSplit = bigSplit[1].divideAndRemainder(midQty);
                                                dtlBig1.setProductionDate(productionDate);
                                                dtlCenter1.setProductionDate(productionDate);
                                                dtlSmall1.setProductionDate(productionDate);
                                                dtlBig1.setSaleQty(bigSplit[0]);
                                                dtlCenter1.setSaleQty(centerSplit[0]);
                                                dtlSmall1.setSaleQty(centerSplit[1]);
                                             } else {
                                                 dtlBig1.setProductionDate(productionDate);
                                                 dtlCenter1.setProductionDate(productionDate);
                                                 dtlSmall1.setProductionDate(productionDate);
                                                 dtlBig1.setSaleQty(BigDecimal.ZERO);
                                                 dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                                 dtlSmall1.setSaleQty(BigDecimal.ZERO);
                                             }
                                         } else {
                                             if (NumberUtils.isNotZero(qty)) {
                                                BigDecimal[] bigSplit = qty.divideAndRemainder(luQty);
                                                dtlBig1.setProductionDate(productionDate);
                                                dtlCenter1.setProductionDate(productionDate);
                                                dtlSmall1.setProductionDate(productionDate);
                                                dtlBig1.setSaleQty(bigSplit[0]);
                                                dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                                dtlSmall1.setSaleQty(bigSplit[1]);
                                             } else {
                                                dtlBig1.setProductionDate(productionDate);
                                                dtlCenter1.setProductionDate(productionDate);
                                                dtlSmall1.setProductionDate(productionDate);
                                                dtlBig1.setSaleQty(BigDecimal.ZERO);
                                                dtlCenter1.setSaleQty(BigDecimal.ZERO);
                                                dtlSmall1.setSaleQty(BigDecimal.ZERO);
                                             }
                                         }
                                         // This converts the split back to small units, so it
                                         // removes exactly qty. With qty 30, luQty 24 and midQty
                                         // 6, the split is big 1, center 1, small 0, and 24 + 6 +
                                         // 0 = 30 is subtracted.
                                         requestedQty = NumberUtils.subtract(requestedQty, NumberUtils.add(NumberUtils.add(NumberUtils.multiply(dtlBig1.getSaleQty(), luQty),
                                                    NumberUtils.multiply(dtlCenter1.getSaleQty(), midQty)), dtlSmall1.getSaleQty()));
                                     }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                     if (!NumberUtils.isNotZero(luQty)) {
                                        dtlSmall1.setProductionDate(productionDate);
                                        dtlSmall1.setSaleQty(qty);
                                        requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                                     } else {
                                         if (NumberUtils.isNotZero(qty)) {
                                            BigDecimal[] bigSplit = qty.divideAndRemainder(luQty);
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(bigSplit[0]);
                                            dtlSmall1.setSaleQty(bigSplit[1]);
                                         } else {
                                            dtlBig1.setProductionDate(productionDate);
                                            dtlSmall1.setProductionDate(productionDate);
                                            dtlBig1.setSaleQty(BigDecimal.ZERO);
                                            dtlSmall1.setSaleQty(BigDecimal.ZERO);
                                         }
                                         requestedQty = NumberUtils.subtract(requestedQty, NumberUtils.add(NumberUtils.multiply(dtlBig1.getSaleQty(), luQty), dtlSmall1.getSaleQty()));
                                     }
                                } else if (goodsPromotionInfo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                     dtlBig1.setProductionDate(productionDate);
                                     dtlBig1.setSaleQty(qty);
                                     requestedQty = NumberUtils.subtract(requestedQty, dtlBig1.getSaleQty());
                                } else {
                                     dtlSmall1.setProductionDate(productionDate);
                                     dtlSmall1.setSaleQty(qty);
                                     requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                                }
                            } else {
                                 dtlSmall1.setProductionDate(productionDate);
                                 dtlSmall1.setSaleQty(qty);
                                 requestedQty = NumberUtils.subtract(requestedQty, dtlSmall1.getSaleQty());
                            }
                        }
                        
                        // Only lines with a non-zero quantity are kept, so a period with no stock
                        // adds no detail.
                        if (dtlSmall1 != null && NumberUtils.isNotZero(dtlSmall1.getSaleQty())) smallList.add(dtlSmall1);
                        if (dtlCenter1 != null && NumberUtils.isNotZero(dtlCenter1.getSaleQty())) centerList.add(dtlCenter1);
                        if (dtlBig1 != null && NumberUtils.isNotZero(dtlBig1.getSaleQty())) bigList.add(dtlBig1);
                    }
                }
            }
            // The billing's details are replaced only by lists that received entries. If there are
            // no periods or nothing was placed, its existing details are kept.
            if (CollectionUtils.isNotEmpty(smallList)) billing.setOrderDtlSmall(smallList);
            if (CollectionUtils.isNotEmpty(centerList)) billing.setOrderDtlCenter(centerList);
            if (CollectionUtils.isNotEmpty(bigList)) billing.setOrderDtlBig(bigList);
            // A billing with neither details nor gifts is removed; any other billing is added.
            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                removeBilling(billing);
            } else {
                addBilling(billing);
            }
        }
    }

    /**
     * Returns the matching billing or a new one. A new billing has only its common type set, and
     * it is not put into billings here.
     */
    private Billing getOrCreateBilling(String goodsId, int commonType) {
        Billing billing = findBilling(goodsId, commonType);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
        }
        return billing;
    }

    /**
     * Does nothing for a null view.
     */
    private void setButtonOffStyle(TextView tv) {
        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.common_gray_text));
            tv.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }
    
    /**
     * Returns the first billing with an equal goods id and the same common type, or null.
     * StringUtils.equals treats two null ids as equal. billings must not be null.
     */
    private Billing findBilling(String goodsId, int commonType) {
        for (Billing b : billings) {
            if (StringUtils.equals(b.getGoodsId(), goodsId) && b.getCommonType() == commonType) {
                return b;
            }
        }
        return null;
    }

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
                    DialogUtils.showNonCancelableDialog(BillingActivityEvolution.this, R.string.location,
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
                // Loads currentPage whenever the list end comes into view, unless it is already
                // loading. Which page that is depends on how currentPage is advanced elsewhere.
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
        // listView is passed in, so initListView has to run before this.
        editStatusManager = new EditStatusManager(this, editText, listView, true);
    }


    /**
     * 初始化默认选中的商品筛选类型
     */
    private void initOrderButton(boolean visitType) {
        // In visit mode the in-stock tab opens when saleMode2 is not 1 and a last warehouse
        // exists; otherwise the history tab opens.
        if (visitType) {
            boolean needTruck;
            if (order == null) {
                needTruck = saleMode2 != 1 && hasLastWarehouse();
            } else {
                needTruck = saleMode2 != 1 && hasLastWarehouse();
            }
            if (needTruck) {
                deliveryView = (TextView) findViewById(R.id.tv_in_stock);
                goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                        LoadGoodsListAsyncTask.createDateAscOrders);
                goodsSelectType = GoodsSelectType.inStock;
            } else {
                deliveryView = (TextView) findViewById(R.id.tv_usually_orders);
                // The history tab uses no field ordering, unlike every other tab choice here.
                goodsOrders = null;
                goodsSelectType = GoodsSelectType.history;
            }
        } else {
            // A null or empty list of allowed types falls back to the all tab.
            if (goodsSelectTypes == null || goodsSelectTypes.length < 1) {
                deliveryView = (TextView) findViewById(R.id.tv_all);
                goodsSelectType = GoodsSelectType.all;
            } else {
                // Truck sales prefer the in-stock tab over all; other sales prefer all first.
                // Either way the fallback order is promotion, checked, then recommend.
                if (isTruckSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        deliveryView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        deliveryView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        deliveryView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        deliveryView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        deliveryView = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
                    }

                } else {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        deliveryView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        deliveryView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        deliveryView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        deliveryView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        deliveryView = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
                    }
                }
            }
            // Outside visit mode the ordering is always reset to code ascending, then create date
            // ascending.
            goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                    LoadGoodsListAsyncTask.createDateAscOrders);
        }
        // If none of the five types is in the list, deliveryView and goodsSelectType keep their
        // earlier values and that view is selected.
        selectTab(deliveryView);
    }

    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        // Locked closed so a swipe gesture does not open the filter drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTextViews();
        initImageViews();
        initBillingAdapter();
        initListView();
        initEditText();
        initClick();
        refreshTitle();
        refreshOrderLayouts();
        refreshStatusBar();
        // This wraps listView, so it must come after initListView has assigned it.
        loadErrorManager = new LoadErrorViewManager(BillingActivityEvolution.this, listView);
        initFragments();
        allText = (TextView) findViewById(R.id.tv_all);
        orderTypeButton = (OrderButton) findViewById(R.id.ob_select_order_type);

        //如果是混合订单，需要显示开单按键
        if (isMixBilling) {
            orderTypeButton.setVisibility(View.VISIBLE);
            if (order != null && order.getType() != null) {
                orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(order.getType()));
                // Return and owe-goods orders get a red button; every other known type gets green.
                if (order.getType().equals(Order.Type.returnOrder) || order.getType().equals(Order.Type.oweGoodsOrder)) {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                } else {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }
            } else {
                // Mixed billing without an order or order type shows the generic order label.
                orderTypeButton.setText(R.string.order);
            }
        } else {
            orderTypeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化TextView
     */
    private void initTextViews() {
        priceView = (TextView) findViewById(R.id.txt_title_small);
        priceView.setVisibility(View.VISIBLE);
        countBadge = (TextView) findViewById(R.id.txt_set_entry_num0);
        countText = (TextView) findViewById(R.id.txt_set_entry_num);
        summaryText = (TextView) findViewById(R.id.txt_total);
        amountText = (TextView) findViewById(R.id.txt_amount);
        // This is the same view id as the checked tab chosen in initOrderButton.
        clickedTab = (TextView) findViewById(R.id.tv_yet_record);
        discountView = (TextView) findViewById(R.id.txt_discount);
    }

    /**
     * 初始化ImageView
     */
    private void initImageViews() {
        headerView = findViewById(R.id.iv_order_stock);
        addOrderLayout = findViewById(R.id.tv_finish);
        bottomView = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        searchResultIcon = (ImageView) findViewById(R.id.iv_search_result);

    }

    /**
     * 初始化侧边筛选栏
     */
    private void initFragments() {
        editFragment = new NewScreenFragmentEdit();
        Bundle args = new Bundle();
        // Both filter fragments read checked only once, when they are created, so later changes to
        // checked do not reach them.
        args.putBoolean("isChecked", checked);
        editFragment.setArguments(args);
        // Both fragments go through showRightFragment under distinct tags, so each can be found
        // separately.
        showRightFragment(editFragment, "NEW_SCREEN_FRAGMENT");
        cartFragment = new ShoppingCartFragment();
        colonFragment = new NewScreenFragmentColon();
        Bundle args2 = new Bundle();
        args2.putBoolean("isChecked", checked);
        colonFragment.setArguments(args2);
        showRightFragment(colonFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    /**
     * 加载用户设置
     */
    private void loadSettings() {
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    // Status 0 means success: the settings are kept and applied. Any other status
                    // goes to the shared message handler.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            settings = result.getSettings();
                            applySettings(settings);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6);
                            break;
                    }
                } else {
                    // A null result has no status, so only the fallback load-failure message is
                    // shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_user_fail));
                }
                // The loading indicator is dismissed on every path, including failure.
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    /********************************************** 判断区 **********************************************/

    /**
     * 是否车销
     */
    private boolean isTruckSale() {
        // In mixed billing the add order decides first, then the return order. With neither, or
        // outside mixed billing with no order, a non-empty last-warehouse value counts as a truck
        // sale.
        return isMixBilling
                ? addOrder != null ? BooleanUtils.isTrue(addOrder.getIsTruckSale())
                                   : returnOrder != null ? BooleanUtils.isTrue(returnOrder.getIsTruckSale()) : StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))
                : order != null ? BooleanUtils.isTrue(order.getIsTruckSale()) : StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
    }

    /**
     * Creates the goods list adapter and the shopping cart adapter. The cart adapter is built with
     * the current orderType, so orderType should be set before this runs.
     */
    private void initBillingAdapter() {

        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

            // Builds the price text, then the yuan string, then "/unit" only when a unit is given.
            // The result is wrapped in <u> so it shows underlined.
            private Spanned formatPriceText(BigDecimal price, String unit) {
                StringBuilder str = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                str.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    str.append("/");
                    str.append(unit);
                }

                return Html.fromHtml("<u>" + str.toString() + "</u>");
            }

            // 绑定三单位显示
            private void setThreeUnitQtys(ViewHolder viewHolder, Boolean hasStockDtl,
                                          BigDecimal orderQty, BigDecimal packageOrderQty, OrderStockDtlVo orderStockDtl,
                                          BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode,
                                          String luUnit, String midUnit, String unit) {
                // Only an array of exactly two entries is used. Index 0 gives the order quantity
                // text and index 1 the gift quantity text. With any other length, the quantity
                // views keep whatever they showed before.
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String orderQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this,
                            orderGoodsQtys[0], hasStockDtl, orderQty, packageOrderQty, orderStockDtl, isTruckSale(),
                            luQty, midQty, saleMode, luUnit, midUnit, unit);
                    String giftQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this,
                            orderGoodsQtys[1], hasStockDtl, orderQty, packageOrderQty, orderStockDtl, isTruckSale(),
                            luQty, midQty, saleMode, luUnit, midUnit, unit);
                    viewHolder.setText(R.id.tv_qty, orderQtyText);
                    if (StringUtils.isNotEmpty(giftQtyText)) {
                        // The gift quantity follows the order quantity after a slash. When the
                        // gift text is empty, txt_qty is not touched.
                        viewHolder.setText(R.id.txt_qty, "/" + giftQtyText);
                    }
                }
            }

            // 绑定价格点击事件
            private void bindPriceClick(ViewHolder viewHolder, String goodsId, String goodsName,
                                      final OrderDtl.PriceSource priceSource, final BigDecimal price,
                                      final boolean isPackagePromotion) {
                viewHolder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Package promotion items do not open the price history.
                        if (!isPackagePromotion) {
                            Bundle bundle = new Bundle();
                            // customer must be set by the time the price is tapped.
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            // The price is passed as formatted text at unit-price scale, the same
                            // way the row displays it.
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                    }
                });
            }

            private void bindQtyAndPrice(ViewHolder viewHolder, String goodsId, BigDecimal price, String unit, Record item, boolean isPackagePromotion) {
                Billing current = getBilling(goodsId);
                // Gift quantities are concatenated big, middle, small. The text is cleared first,
                // so a gift with only middle or small units does not start with old text.
                if (current.haveGift()) {
                    viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    viewHolder.setText(R.id.txt_gift, "");
                    if (current.getGiftBig() != null) {
                        viewHolder.setText(R.id.txt_gift, OrderUtils.getNumText(current.getGiftBig()));
                    }

                    if (current.getGiftCenter() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(current.getGiftCenter()));
                    }

                    if (current.getGiftSmall() != null) {
                        viewHolder.append(R.id.txt_gift, OrderUtils.getNumText(current.getGiftSmall()));
                    }

                } else {
                    viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                }

                if (current.haveOrderDtl()) {
                    // With order details present, the price text comes from the Billing using
                    // defaultDiscountRate, not from the price argument.
                    viewHolder.setText(R.id.txt_price, current.getSalePrice(BillingActivityEvolution.this, defaultDiscountRate, isPackagePromotion));
                    if (current.getOrderDtlSmall() != null) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_small, OrderUtils.getNumText(current.getOrderDtlSmall()));
                        viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));

                    }
                    if (current.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(current.getOrderDtlCenter()));
                        viewHolder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // When the big unit is shown alongside the middle or small unit, the gift row
                    // is hidden. Each of those two units that is absent has its text view hidden
                    // instead.
                    if (current.getOrderDtlBig() != null) {
                        viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (current.getOrderDtlCenter() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                        }

                        if (current.getOrderDtlSmall() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        }

                        viewHolder.setText(R.id.txt_num_big, OrderUtils.getNumText(current.getOrderDtlBig()));
                    } else if (current.getOrderDtlCenter() != null) {
                        viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (current.getOrderDtlBig() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        }

                        if (current.getOrderDtlSmall() != null) {
                            viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                        }

                        viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(current.getOrderDtlCenter()));
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                        viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    if (current.haveGift()) {
                        viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }

                    viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                    viewHolder.setVisibility(R.id.txt_num_big, View.GONE);

                    // 订单数量为零 数量显示
                    viewHolder.setText(R.id.txt_num_small, "0");
                    viewHolder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));

                    // A package promotion with no order quantity shows its price as plain gray
                    // text. This matches bindPriceClick, which opens no history for promotions.
                    if (isPackagePromotion) {
                        String tempStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        viewHolder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? (tempStr + "/" + unit) : tempStr);

                        // 价格前缀灰色
                        viewHolder.setText(R.id.tv_price, R.string.price_colon);
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));

                        // 售价灰色显示
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        // 售卖价显示
                        viewHolder.setText(R.id.txt_price, formatPriceText(price, unit));

                        // 价格前缀显示
                        viewHolder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));

                        // 售价显示
                        viewHolder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));

                    }
                }

                // The background is set last, once quantities and price are known for this row.
                setItemBackground(viewHolder, current, item);
            }

            // Background priority: an order detail first, then an existing record, then a
            // gift-only entry, then the default selector.
            private void setItemBackground(ViewHolder viewHolder, Billing current, Record item) {
                // 设置记录背景
                if (current.haveOrderDtl()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order);       // 有订单明细背景
                } else if (item != null) {
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order_stock); // 有记录背景
                } else if (current.haveGift()) {
                    viewHolder.setBackground(R.id.layout_item, R.color.gift_order);           // 赠品背景
                } else {
                    viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);        // 默认背景
                }
            }

            @Override
            public void convert(final int position, ViewHolder viewHolder, final GoodsVo goodsVo) {
                // 设置加载图片
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                if (goodsLoaded) {

                    // 循环取记录
                    final Record item = records.get(position % records.size());
                    if (item != null) {
                        // Goods images load only when isPrinting is true. Otherwise the icon is
                        // hidden.
                        if (isPrinting) {
                            viewHolder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getGoodsId());
                        } else {
                            viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                        }

                        setThreeUnitQtys(viewHolder, item.getHasStockDtl(), item.getOrderQty(), item.getQty(), item.getOrderStockDtlSmall(),
                                item.getGoods().getLuQty(), item.getGoods().getMidQty(), item.getGoods().getSaleMode(),
                                item.getLuUnit(),
                                item.getMidUnit(),
                                item.getUnit());

                        viewHolder.setText(R.id.txt_goods_name, item.getGoodsName());

                        // The spec line is shown only when locked and hidden otherwise.
                        if (isLocked) {
                            viewHolder.setText(R.id.txt_type_brand_spec, item.getSpec());
                        } else {
                            viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }

                        // 按售卖方式取价格和单位
                        BigDecimal showPrice;
                        String showUnit;
                        // Price and unit follow the sale mode. With goodsPriceType 22, only
                        // entireSales shows the large-unit price. Otherwise, only sparePartsSales
                        // shows the base price, and every other mode, three-unit included, shows
                        // the large-unit price.
                        if (item.getGoods().getSaleMode() != null) {
                            if (goodsPriceType == 22) {
                                showPrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuPrice() : item.getPrice();
                                showUnit = item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? item.getLuUnit() : item.getUnit();
                            } else {
                                showPrice = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getPrice() : item.getLuPrice();
                                showUnit = item.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? item.getUnit() : item.getLuUnit();
                            }
                        } else {
                            showPrice = goodsVo.getPrice();
                            showUnit = goodsVo.getUnit();
                        }

                        // The same discounted price is shown in the row and passed to the
                        // historical price screen.
                        bindQtyAndPrice(viewHolder, item.getGoodsId(), applyDiscount(showPrice), showUnit, item, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                        bindPriceClick(viewHolder, item.getGoodsId(), item.getGoodsName(), item.getPriceSource(), applyDiscount(showPrice), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    }
                } else {
                    // When goods are not yet loaded, the record is looked up by goods id. It may
                    // be null, and then there is no stock detail.
                    Record item = findRecord(goodsVo.getId());
                    OrderStockDtlVo stockDtl = item != null ? item.getOrderStockDtlSmall() : null;

                    setThreeUnitQtys(viewHolder, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), stockDtl,
                            goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getSaleMode(),
                            goodsVo.getLuUnit(),
                            goodsVo.getMidUnit(),
                            goodsVo.getUnit());

                    // 商品小图
                    if (isPrinting) {
                        viewHolder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                    } else {
                        viewHolder.setVisibility(R.id.iv_icon, View.GONE);
                    }

                    viewHolder.setText(R.id.txt_goods_name, goodsVo.getName());
                    // 商品名提示
                    if (goodsVo.getAvailablePeriod() != null) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        viewHolder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        viewHolder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }

                    // 新品标签
                    if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                        viewHolder.setText(R.id.tv_goods_news, R.string.goods_news);
                        viewHolder.setTextColor(R.id.tv_goods_news, getResources().getColor(R.color.num_text));
                        viewHolder.setVisibility(R.id.tv_goods_news, View.VISIBLE);
                    } else {
                        viewHolder.setVisibility(R.id.tv_goods_news, View.GONE);
                    }

                    // Delivery rows prefer the goods code and fall back to the barcode. Other rows
                    // prefer the barcode and fall back to the code.
                    if (isDelivery) {
                        if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        } else {
                            viewHolder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        }
                    }

                    if (isLocked) {
                        viewHolder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());
                    } else {
                        viewHolder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }

                    // 按售卖方式取价格和单位
                    BigDecimal showPrice;
                    String showUnit;
                    // Same price and unit rules as the loaded branch. The difference is that goods
                    // with no sale mode show the large unit when they belong to a package
                    // promotion.
                    if (goodsVo.getSaleMode() != null) {
                        if (goodsPriceType == 22) {
                            showPrice = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            showUnit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
                        } else {
                            showPrice = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                            showUnit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        showPrice = goodsVo.getPrice();
                        showUnit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }

                    bindQtyAndPrice(viewHolder, goodsVo.getId(), applyDiscount(showPrice), showUnit, item, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    bindPriceClick(viewHolder, goodsVo.getId(), goodsVo.getName(), goodsVo.getPriceSource(), applyDiscount(showPrice), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                }

                // 点击键盘输入
                viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pending edit is cancelled before the lock check, so a tap ends
                        // editing even while actions are locked.
                        editStatusManager.cancelEdit();
                        if (actionLocked) {
                            return;
                        }

                        Billing current;
                        if (goodsVo != null) {
                            if (goodsLoaded) {
                                // 循环取记录
                                Record item = records.get(position % records.size());
                                if (item != null) {
                                    // The keyboard opens on a unit chosen by the record's sale
                                    // mode: three-unit goods start at the middle unit, whole-sale
                                    // goods at the big unit, and all others at the small unit.
                                    if (item.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        current = getBillingToCenter(item.getGoodsId(), item.getOrderStockDtl());
                                    } else if (item.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        current = getBillingToBig(item.getGoodsId(), item.getOrderStockDtl());
                                    } else {
                                        current = getBillingToSmall(item.getGoodsId(), item.getOrderStockDtl());
                                    }
                                } else {
                                    // A missing record gets an empty Billing. It is tagged with
                                    // the current goods type only in mixed billing.
                                    current = new Billing();
                                    if (isMixBilling) {
                                        current.setCommonType(commonType);
                                    }
                                }
                                // 选择键盘
                                selectKeyboard(current, item.getGoods());
                            } else {
                                // In this branch, three-unit goods open on the big unit, the same
                                // as whole-sale goods.
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    current = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    current = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else {
                                    current = getBillingToSmall(goodsVo.getId(), goodsVo);
                                }
                                // Unlike the loaded branch, the current goods type is always set
                                // here, whether or not billing is mixed.
                                current.setCommonType(commonType);
                                // 选择键盘
                                selectKeyboard(current, goodsVo);
                            }
                        }
                    }
                });
                // 点击图片
                viewHolder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImages(goodsVo.getId());
                    }
                });
            }
        };

        // 购物车适配器
        cartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showDoubleUnitKeyboard(Billing current, GoodsVo goodsVo) {
                showDoubleKeyboard(current, goodsVo);
            }

            @Override
            public void showSingleUnitKeyboard(Billing current, GoodsVo goodsVo) {
                showNumberKeyboard(current, goodsVo);
            }

            @Override
            public void showTripleUnitKeyboard(Billing current, GoodsVo goodsVo) {
                showThreeKeyboard(current, goodsVo);
            }
        });
    }

    /**
     * order must be non-null. A null type falls through to the plain billing title.
     */
    private void refreshTitle() {
        if (order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            setTitle(R.string.billing_return, order.getCustomerName());
            // The tab is only hidden here, and this method never shows it again.
            clickedTab.setVisibility(View.GONE);
        } else if (order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
            setTitle(R.string.owe_goods_order, order.getCustomerName());
        } else {
            setTitle(R.string.billing, order.getCustomerName());
        }
    }

    private void loadCustomerDetail() {
        LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(this, order.getCustomer());
        loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customer = result.getCustomer();
                            if (customer != null) {
                                // For orderType 2 the existing truck-sale flag and warehouse are
                                // kept. Otherwise truck sale means the user has a last warehouse.
                                if (orderType != 2) {
                                    order.setIsTruckSale(hasLastWarehouse());
                                }
                                // Truck sale takes the customer's settlement terms and the user's
                                // last warehouse. Non-truck sale takes the customer's delivery
                                // warehouse. The quantity setting code differs between the two.
                                if (isTruckSale()) {
                                    order.setSettleType(customer.getSettleType());
                                    order.setSettlement(customer.getSettlement());
                                    if (orderType != 2) {
                                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                                    }
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                                } else {
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                    if (orderType != 2) {
                                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                    }
                                }

                                setShowDeliveryWarehouse();

                            } else {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_customer_fail));
                                dismissLoading();
                                finish();
                            }
                            break;
                        default:
                            final AsyncTaskResult errorResult = result;
                            // On any other status the screen closes once the error has been
                            // handled.
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, errorResult, R.string.loading_customer_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        loadCustomerDetailAsyncTask.execute();
    }

    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goods) {
        String deliveryWarehouse = customer.getDeliveryWarehouse();
        // Warehouse priority is the default warehouse when special goods are present, then the
        // last warehouse for truck sale, then the customer's delivery warehouse.
        if (BooleanUtils.isTrue(hasSpecialGoods) && StringUtils.isNotEmpty(defaultWarehouse)) {
            deliveryWarehouse = defaultWarehouse;
        } else {
            if (isTruckSale()) {
                deliveryWarehouse = PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this);
            }
        }

        // Non-truck sale that ignores warehouses queries with a null warehouse.
        if(ignoreWarehouse && !isTruckSale()){
            deliveryWarehouse = null;
        }

        LoadGoodsStockAvailablePeriodListAsyncTask getGoodsStockAvailablePeriodListAsyncTask = new LoadGoodsStockAvailablePeriodListAsyncTask(BillingActivityEvolution.this,
                0, null, true, goods.getId(), deliveryWarehouse, null, null);
        getGoodsStockAvailablePeriodListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (BillingActivityEvolution.this.availablePeriods == null) {
                                BillingActivityEvolution.this.availablePeriods = new ArrayList<>();
                            }
                            availablePeriods = result.getGoodsStockAvailablePeriod();
                            // With no stock periods, one placeholder period carrying the goods'
                            // quantity is added, so distributeSaleQty always has an entry to fill.
                            if (CollectionUtils.isEmpty(availablePeriods)) {
                                GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                                goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
                                if (goods != null) {
                                    goodsStockAvailablePeriod.setQty(goods.getQty());
                                } else {
                                    goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
                                }
                                availablePeriods.add(goodsStockAvailablePeriod);
                            }
                            distributeSaleQty(billing, goods);
                            break;
                        default:
                            AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_fail);
                            break;
                    }
                }
                // Runs for every outcome, including a null result, so the loading indicator never
                // stays up.
                dismissLoading();
            }
        });
        getGoodsStockAvailablePeriodListAsyncTask.execute();
    }

    /**
     * 获取商品列表
     */
    private void loadingData(final int loadMode) {
        // Goods already supplied as savedGoodsList skip the request and only close the refresh and
        // loading views.
        if (savedGoodsList != null) {
            listView.onRefreshComplete();
            loadErrorManager.hide();
            dismissLoading();
        } else {
            if (loadMode != 0 && loadMode == loadingPage) {
                return;
            }
            loadingPage = loadMode;
            List<String> brandIds = null;
            String lastBrand = PrincipalUtils.getLastBrand(this);
            if (StringUtils.isNotEmpty(lastBrand)) {
                brandIds = new ArrayList<>();
                // The last brand setting is a comma-separated id list, used as the brand filter.
                String[] brandIdArray = lastBrand.split(",");
                if (brandIdArray != null && brandIdArray.length > 0) {
                    for (String brandId : brandIdArray) {
                        brandIds.add(brandId);
                    }
                }
            }

            String deliveryWarehouse = order.getDeliveryWarehouse();
            LoadGoodsListAsyncTask getGoodsListAsyncTask;

            // The warehouse is overridden only when the user has a last warehouse. Return orders
            // (41) prefer the preset warehouse, and otherwise a default warehouse is written back
            // into the order.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    deliveryWarehouse = order.getDeliveryWarehouse();
                }else if(orderType == 41 && presetWarehouse != "" && StringUtils.isNotEmpty(presetWarehouse)){
                    deliveryWarehouse = presetWarehouse;
                }else if(StringUtils.isEmpty(defaultWarehouse)) {
                    deliveryWarehouse = order.getDeliveryWarehouse();
                }else{
                    order.setDeliveryWarehouse(defaultWarehouse);
                    deliveryWarehouse = order.getDeliveryWarehouse();
                }
            }

            if(ignoreWarehouse && !isTruckSale()){
                deliveryWarehouse = null;
            }

            getGoodsListAsyncTask = new LoadGoodsListAsyncTask(this, loadMode, brandIds, order.getCustomer(), deliveryWarehouse, goodsSelectType, mKeyword, isLoadingGoods, mParams, goodsOrders);

            getGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(
                    this, loadMode, goodsSelectType != GoodsSelectType.history) {
                @Override
                public void callback(List<GoodsVo> result, int currentPageCount) {
                    if (loadingPage == loadMode) {
                        loadingPage = -1;
                    }
                    // Modes 0 and -1 replace the list and restart paging at page 1. Other modes
                    // append and advance the page.
                    if (loadMode == 0 || loadMode == -1) {
                        mBillingAdapter.notifyDataSetChanged(result);
                        currentPage = 1;
                    } else {
                        mBillingAdapter.addItems(result);
                        currentPage += currentPageCount;
                    }

                    // An empty history list on the first load triggers one reload with mode 0.
                    // isFirst is cleared before that async reload answers, so it cannot repeat.
                    if (CollectionUtils.isEmpty(result)
                            && goodsSelectType == GoodsSelectType.history
                            && isFirst) {
                        initOrderButton(false);
                        loadingData(0);
                    }

                    refreshStatusBar();

                    listView.onRefreshComplete();
                    if (result != null) {
                        loadErrorManager.hide();
                    }

                    dismissLoading();
                    isFirst = false;

                    // 非促销列表中去掉套餐促销商品
                    if (goodsSelectType.equals(GoodsSelectType.promotion)) {

                    } else if (CollectionUtils.isNotEmpty(result)) {
                        // Package-promotion goods are dropped from every list but the promotion
                        // list after being added to the adapter.
                        for (GoodsVo vo : result) {
                            if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                                mBillingAdapter.removeItem(vo);
                            }
                        }
                    }

                }

                @Override
                public void loadError(String message) {
                    loadErrorManager.show(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            // Retry always restarts from mode 0, not the mode that failed.
                            loadingData(0);
                        }
                    });
                }
            });
            getGoodsListAsyncTask.execute();
        }

    }

    private void handleBillingResult(Intent data) {
        showLoading();
        Billing b = (Billing) data.getSerializableExtra("billing");
        int i = 0;
        // A missing billing, or one with no data, leaves the cart unchanged, but the lists and
        // totals are still refreshed.
        if (b != null && b.haveData()) {
            // i ends at the index of the matching billing, because break skips the increment. With
            // no match it equals the list size, so the new billing is appended. A match is
            // replaced in place, keeping cart order.
            for (Iterator<Billing> it = billings.iterator(); it.hasNext(); i++) {
                Billing billing = it.next();
                if (StringUtils.equals(billing.getGoodsId(), b.getGoodsId())
                        && billing.getCommonType() == b.getCommonType()) {
                    it.remove();
                    break;
                }
            }
            billings.add(i, b);
        }

        mBillingAdapter.notifyDataSetChanged();
        cartAdapter.notifyDataSetChanged(billings);

        calculateTotal();

        dismissLoading();
    }

    private void distributeOrderDetails(List<OrderDtlVo> orderDtls) {
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(orderDtls)) {
                    // Fresh lists per billing. A billing with no matching detail keeps whatever
                    // lists it had, because the setters run only on a match.
                    List<OrderDtlVo> orderDtl_big = new ArrayList<>();
                    List<OrderDtlVo> orderDtl_center = new ArrayList<>();
                    List<OrderDtlVo> orderDtl_small = new ArrayList<>();
                    List<OrderDtlVo> gift_big = new ArrayList<>();
                    List<OrderDtlVo> gift_center = new ArrayList<>();
                    List<OrderDtlVo> gift_small = new ArrayList<>();


                    // Only details with a production date and no package promotion are taken, and
                    // only those for this billing's goods.
                    for (OrderDtlVo od : orderDtls) {
                        if (StringUtils.isNotEmpty(od.getProductionDate()) && StringUtils.isEmpty(od.getPackagePromotion()) && billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(od.getGoods())) {
                            if (BooleanUtils.isTrue(od.getIsGift())) {
                                // A detail goes in the big list when its sale unit is the large
                                // unit in bulk, entire or three-unit mode. It goes in the center
                                // list when the sale unit is the middle unit in three-unit mode.
                                // Anything else goes in the small list.
                                if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit())
                                        && od.getSaleMode() != null
                                        && (od.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.entireSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    gift_big.add(od);
                                } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit())
                                        && od.getSaleMode() != null
                                        && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    gift_center.add(od);
                                } else {
                                    gift_small.add(od);
                                }
                                billing.setGiftBig(gift_big);
                                billing.setGiftCenter(gift_center);
                                billing.setGiftSmall(gift_small);
                            } else {
                                if (StringUtils.equals(od.getSaleUnit(), od.getLuUnit())
                                        && od.getSaleMode() != null
                                        && (od.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.entireSales)
                                        || od.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    orderDtl_big.add(od);
                                } else if (StringUtils.equals(od.getSaleUnit(), od.getMidUnit())
                                        && od.getSaleMode() != null
                                        && od.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    orderDtl_center.add(od);
                                } else {
                                    orderDtl_small.add(od);
                                }
                                billing.setOrderDtlBig(orderDtl_big);
                                billing.setOrderDtlCenter(orderDtl_center);
                                billing.setOrderDtlSmall(orderDtl_small);
                            }
                        }
                    }
                }
            }
        }
    }

    private void showConfirmDialog() {
        int resId = R.string.dialog_pending_order_message;
        // Return orders (41) show the return wording instead of the pending-order one.
        if (orderType == 41) {
            resId = R.string.dialog_return_order_message;
        }
        new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(resId).setCancelable(true)
                .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Yes hands the order id back with RESULT_OK and closes the screen, and
                        // deny only dismisses the dialog.
                        Intent intent = new Intent();
                        intent.putExtra("order_id", order.getId());
                        BillingActivityEvolution.this.setResult(Activity.RESULT_OK, intent);
                        BillingActivityEvolution.this.finish();
                    }
                }).setNegativeButton(R.string.deny, null).create().show();
    }

    /**
     * True when the user has a stored last warehouse, which stands for truck sale here.
     */
    private boolean hasLastWarehouse() {
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
    }

    private void filterRecords() {
        // filteredRecords holds the full, unfiltered snapshot while a keyword is active, and
        // records is filtered in place from it. The snapshot is taken only on the first filter, so
        // a changed keyword still filters the full set. contains() is case-sensitive.
        if (StringUtils.isNotEmpty(mKeyword)) {
            if (filteredRecords == null) {
                filteredRecords = new ArrayList<>();
                filteredRecords.addAll(records);
            }
            records.clear();
            for (Record r : filteredRecords) {
                if (r != null && r.getGoodsName() != null && r.getGoodsName().contains(mKeyword)) {
                    records.add(r);
                }
            }
        } else {
            // Clearing the keyword restores the snapshot and drops it, so the next filter takes a
            // new one.
            if (filteredRecords != null) {
                records.clear();
                records.addAll(filteredRecords);
                filteredRecords = null;
            }
        }

        refreshRecordAdapter();
    }

    private void showDiscountKeyboard() {
        // Seeds the keyboard with the rate currently shown, so it opens on the last accepted
        // value.
        defaultDiscountRate = NumberUtils.toBigDecimal(discountView.getText().toString());

        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null,
                new NumberKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String value, String otherValue) {
                        boolean result = false;
                        // An empty entry is accepted without touching the rate or any billing.
                        if (StringUtils.isEmpty(value)) {
                            result = true;
                        } else if (NumberUtils.toBigDecimal(value).compareTo(BigDecimal.ONE) == 0
                                || (NumberUtils.toBigDecimal(value).compareTo(BigDecimal.ONE) == 1
                                && NumberUtils.toBigDecimal(value).compareTo(new BigDecimal(200)) == -1)
                                || NumberUtils.toBigDecimal(value).compareTo(new BigDecimal(200)) == 0) {
                            discountView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(value)));
                            defaultDiscountRate = NumberUtils.toBigDecimal(value);
                            // Billings whose detail is flagged as having its own discount rate
                            // keep it. The big-unit detail is checked first, and the small one
                            // only when there is no big one.
                            for (Billing b : billings) {
                                if (b != null) {
                                    if (b.getOrderDtlBig() != null) {
                                        if (b.getOrderDtlBig().getIsUpateDiscountRate() == null
                                                || b.getOrderDtlBig().getIsUpateDiscountRate() == false) {
                                            b.setDiscountRate(defaultDiscountRate);
                                        }
                                    } else if (b.getOrderDtlSmall() != null) {
                                        if (b.getOrderDtlSmall().getIsUpateDiscountRate() == null
                                                || b.getOrderDtlSmall().getIsUpateDiscountRate() == false) {
                                            b.setDiscountRate(defaultDiscountRate);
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

    // 加载商品选择类型
    private void loadGoodsSelectTypes() {
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,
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
                            // With fewer than two select types the user is sent to settings and
                            // the method returns. The customer and truck-sale loading further down
                            // does not run in that case.
                            if (goodsSelectTypes == null || goodsSelectTypes.length <= 1) {
                                // 如果商品选择方式为空或只有一种方式，显示设置提示框
                                showGoSettingDialog(R.string.toast_selector_goods_type);
                                return;
                            }
                            // All tabs are hidden first, so that only the types listed in the
                            // setting become visible below.
                            findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                            findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                            findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                            findViewById(R.id.tv_all).setVisibility(View.GONE);
                            findViewById(R.id.tv_recommend).setVisibility(View.GONE);

                            for (GoodsSelectType type : goodsSelectTypes) {
                                switch (type) {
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
                            // The order button is set up with true only for a customer who has a
                            // last trade date.
                            if (customer != null && customer.getLastTradeDate() != null) {
                                initOrderButton(true);
                            } else {
                                initOrderButton(false);
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.loading_select_type_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null,
                            R.string.loading_select_type_fail));
                }
                // This follow-up loading runs after both a successful and a failed load of the
                // select types. It is skipped only by the early return above.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomerDetail();
                } else if (isTruckSale()) {
                    setLoadingMessage(R.string.loading_truc_sale_data);
                    // 默认自动结算
                    order.setSettleType(Customer.SettleType.automatic);
                    // An order of type 2 keeps the warehouse it already has. Other truck-sale
                    // orders take the last warehouse the user worked with.
                    if (orderType != 2) {
                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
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

    private void refreshCartIcon() {
        if (cartStarted) {
            cartIcon.setImageResource(R.mipmap.icon_cart);
        } else {
            cartIcon.setImageResource(R.mipmap.icon_cart_base);
        }
    }

    private void enterFilterMode() {
        // Clicking the cart tab never enters filter mode.
        if (!clickedTab.equals(cartView)) {
            loadErrorManager.hide();
            saveListState();
            goodsLoaded = true;
            filterRecords();
            selectTab(clickedTab);
            setScreenButtonEnabled(false);
        }
    }

    /**
     * The list is saved only once, while savedGoodsList is still null. Switching between filter tabs
     * therefore keeps the original unfiltered list and scroll position.
     */
    private void saveListState() {
        if (savedGoodsList == null) {
            savedTab = cartView;
            savedGoodsList = new ArrayList<>();
            savedGoodsList.addAll(mBillingAdapter.getItems());
            savedPosition = listView.getFirstVisiblePosition();
        }
    }

    /**
     * Without query parameters the saved list and scroll position are put back. Otherwise the list
     * is reloaded from page 0. In both cases savedGoodsList is cleared so the next filter takes a
     * fresh snapshot.
     */
    private void exitFilterMode() {
        setScreenButtonEnabled(true);
        if (mParams == null) {
            selectTab(savedTab);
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
     * 检查信用额度，如果合理继续下单，否则无法下单
     */
    private void checkCreditAndSubmit() {
        // The credit flag picks the policy: "1" blocks an order over the limit, "0" warns and lets
        // the user go on, and any other value or a disabled check submits at once.
        if (creditCheckEnabled && StringUtils.isNotEmpty(creditCheckFlag) && creditCheckFlag.equals("1")) {
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal totalMoney = NumberUtils.toBigDecimal(amountText.getText().toString().trim());
            // 判断此次下单金额+欠款金额（暂欠账款）是否超出信用额度，如超出，不允许下单。
            BigDecimal newTotal = NumberUtils.add(totalMoney, customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();
            // Only a total strictly above the limit is refused, so a total equal to the limit
            // passes. A zero limit skips the check entirely.
            if (NumberUtils.isNotZero(creditLimit) && newTotal.compareTo(creditLimit) == 1) {
                DialogUtils.showDialog(getContext(), R.string.tips, "[已超过该客户："
                        + this.customer.getName() + "的信用额度："
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！] 不能下单。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                submit();
            }
        } else if (creditCheckEnabled && StringUtils.isNotEmpty(creditCheckFlag) && creditCheckFlag.equals("0")) {
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal totalMoney = NumberUtils.toBigDecimal(amountText.getText().toString().trim());
            // 判断此次下单金额+欠款金额（暂欠账款）是否超出信用额度，如超出，提示是否继续下单，点击是继续下单。
            BigDecimal newTotal = NumberUtils.add(totalMoney, customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && newTotal.compareTo(creditLimit) == 1) {
                DialogUtils.showDialog(this, R.string.tips, "[已超过该客户："
                        + this.customer.getName() + "的信用额度："
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit)
                        + "！]  是否继续提交？", R.string.yes, R.string.deny,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        });
            } else {
                submit();
            }
        } else {
            submit();
        }
    }

    private void submit() {
        goToFinish();
    }

    /**
     * 刷新开单布局
     */
    private void refreshOrderLayouts() {
        if (CollectionUtils.isNotEmpty(billings)) {
            addOrderLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            addOrderLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
        // For type 2 the bottom bar depends only on whether the order is temporary. This overrides
        // the visibility set from the billing list above.
        if (orderType == 2 && order != null) {
            if (BooleanUtils.isTrue(order.getIsTemporary())) {
                bottomView.setVisibility(View.VISIBLE);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    private void exitEditMode() {
        if (cartStarted) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            mBillingAdapter.notifyDataSetChanged();
            refreshStatusBar();
            cartStarted = false;
            initEditText();
            selectTab(cartView);
        }
        refreshCartIcon();
        // The rate row is touched only when prices are shown.
        if (isShowPrice) {
            if (cartStarted) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In mixed billing a sales order (1) and a return order (41) are created together, but only
     * when neither exists yet. Type 2 works on the sales order with commonType 1.
     */
    private void initOrders() {
        if (isMixBilling) {
            if (addOrder == null && returnOrder == null) {
                addOrder = createOrder(1);
                returnOrder = createOrder(41);
            } else {
                initOrderButton(false);
                findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
            }
            if (orderType == 1) {
                order = addOrder;
                commonType = 1;
            } else if (orderType == 41) {
                order = returnOrder;
                commonType = 41;
            } else if (orderType == 2) {
                order = addOrder;
                commonType = 1;
            }
        } else {
            if (order == null) {
                order = new OrderVo();
                // Type 41 makes a return order and 82 an owe-goods order. Every other type makes a
                // sales order.
                order.setIsReturn(orderType == 41);

                if (orderType == 41) {
                    order.setType(Order.Type.returnOrder);
                } else if (orderType == 82) {
                    order.setType(Order.Type.oweGoodsOrder);
                } else {
                    order.setType(Order.Type.salesOrder);
                }
                if (customer != null) {
                    order.setCustomer(customer.getId());
                    order.setCustomerName(customer.getName());
                    // With saleMode2 equal to 1 the order is never a truck sale and always uses
                    // the customer's delivery warehouse.
                    if (saleMode2 == 1) {
                        order.setIsTruckSale(false);
                    } else {
                        order.setIsTruckSale(hasLastWarehouse());
                    }
                    if (customer.getLastTradeDate() != null) {
                        initOrderButton(true);
                    } else {
                        initOrderButton(false);
                    }
                    // 设置仓库
                    if (saleMode2 == 1) {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else if (!isTruckSale()) {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
                order.setTotalMoney(BigDecimal.ZERO);
            } else {
                // For an order that already exists, the same button setup and hidden tab apply as
                // for existing mixed orders.
                initOrderButton(false);
                findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                commonOrder = order.getIsReturn();
            }
        }
    }

    /**
     * 更新单据金额
     */
    private void updateTotalMoney() {
        // Only billings that have detail lines are summed. For example, billings of 120 and 80
        // with details plus one without any give 200. Receivable and total money are always set to
        // the same value.
        BigDecimal totalMoney = BigDecimal.ZERO;
        if (order != null) {
            if (billings != null) {
                for (Billing billing : billings) {
                    totalMoney = billing.haveOrderDtl() ? NumberUtils.add(totalMoney, billing.getMoney()) : totalMoney;
                }
            }
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
        }
        refreshOrderLayouts();
        refreshStatusBar();
    }

    /**
     * 分别更新销售单和退货单金额
     */
    private void updateOrderTotals() {
        // This method expects billings to be non-null. Billings whose commonType is neither 1 nor
        // 41 count toward neither order.
        List<Billing> billings1 = new ArrayList<Billing>();
        List<Billing> billings41 = new ArrayList<Billing>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                billings1.add(billing);
            } else if (billing.getCommonType() == 41) {
                billings41.add(billing);
            }
        }
        if (addOrder != null) {
            BigDecimal totalMoney = BigDecimal.ZERO;
            if (billings1.size() > 0) {
                for (Billing billing : billings1) {
                    totalMoney = billing.haveOrderDtl() ? NumberUtils.add(totalMoney, billing.getMoney()) : totalMoney;
                }
            }
            addOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
            addOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
        }
        if (returnOrder != null) {
            BigDecimal totalMoney = BigDecimal.ZERO;
            if (billings41.size() > 0) {
                for (Billing billing : billings41) {
                    totalMoney = billing.haveOrderDtl() ? NumberUtils.add(totalMoney, billing.getMoney()) : totalMoney;
                }
            }
            returnOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
            returnOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
        }
        refreshOrderLayouts();
        refreshStatusBar();
    }

    /**
     * 是否同时有销售商品和其他类型商品
     */
    private boolean hasBothOrderTypes() {
        // Here every billing whose type is not 1 counts as the other type, not just type 41.
        List<Billing> billings1 = new ArrayList<Billing>();
        List<Billing> billingsNegative1 = new ArrayList<Billing>();
        if (billings != null && billings.size() > 0) {
            for (Billing billing : billings) {
                if (billing.getCommonType() == 1) {
                    billings1.add(billing);
                } else {
                    billingsNegative1.add(billing);
                }
            }
        }
        return billings1.size() > 0 && billingsNegative1.size() > 0;
    }

    /**
     * 单据增加配送仓库
     */
    private void updateDeliveryWarehouse() {
        if (isMixBilling) {
            if (addOrder == null) {
                addOrder = createOrder(1);
            }
            if (returnOrder == null) {
                returnOrder = createOrder(41);
            }
            // Special goods send both mixed orders to the default warehouse as truck sales.
            // Without special goods and without a customer, the mixed orders are left unchanged.
            if (BooleanUtils.isTrue(hasSpecialGoods)) {
                addOrder.setDeliveryWarehouse(defaultWarehouse);
                addOrder.setIsTruckSale(true);
                returnOrder.setDeliveryWarehouse(defaultWarehouse);
                returnOrder.setIsTruckSale(true);
            } else if (customer != null) {
                addOrder.setIsTruckSale(hasLastWarehouse());
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                returnOrder.setIsTruckSale(hasLastWarehouse());
                // The return order takes the preset warehouse only when the activity type is 41
                // and a preset is given. Otherwise it uses the customer's delivery warehouse.
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse)
                        && presetWarehouse != "") {
                    returnOrder.setDeliveryWarehouse(presetWarehouse);
                } else {
                    returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        } else {
            // Outside mixed billing, this expects order to be set already.
            if (BooleanUtils.isTrue(hasSpecialGoods)) {
                order.setDeliveryWarehouse(defaultWarehouse);
                order.setIsTruckSale(true);
            } else {
                order.setIsTruckSale(hasLastWarehouse());
                order.setDeliveryWarehouse(deliveryWarehouse);
            }
        }
    }

    /**
     * 跳转到订单生成Activity
     */
    private void goToFinish() {
        // Only types 1 and 41 are collected here, and billings of any other type are not validated
        // below.
        List<Billing> billings1 = new ArrayList<Billing>();
        List<Billing> billings41 = new ArrayList<Billing>();
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                billings1.add(billing);
            }
            if (billing.getCommonType() == 41) {
                billings41.add(billing);
            }
        }
        // 检查销售商品
        if (billings1 != null && billings1.size() > 0) {
            for (Billing billing1 : billings1) {
                OrderDtlVo orderDtlBig = billing1.getOrderDtlBig();
                OrderDtlVo orderDtlCenter = billing1.getOrderDtlCenter();
                OrderDtlVo orderDtlSmall = billing1.getOrderDtlSmall();
                BigDecimal bigSaleQty = (orderDtlBig != null) ? orderDtlBig.getSaleQty() : null;
                BigDecimal centerSaleQty = (orderDtlCenter != null) ? orderDtlCenter.getSaleQty() : null;
                BigDecimal smallSaleQty = (orderDtlSmall != null) ? orderDtlSmall.getSaleQty() : null;
                boolean isGift = billing1.haveGift();

                // A billing with no quantity in its big, centre or small unit and no gift stops
                // the whole submission. Nothing is sent to the finish screen.
                if (bigSaleQty == null && centerSaleQty == null && smallSaleQty == null && !isGift) {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
            }
        }
        // 检查退货商品
        if (billings41 != null && billings41.size() > 0) {
            for (Billing billing1 : billings41) {
                OrderDtlVo orderDtlBig = billing1.getOrderDtlBig();
                OrderDtlVo orderDtlCenter = billing1.getOrderDtlCenter();
                OrderDtlVo orderDtlSmall = billing1.getOrderDtlSmall();
                BigDecimal bigSaleQty = (orderDtlBig != null) ? orderDtlBig.getSaleQty() : null;
                BigDecimal centerSaleQty = (orderDtlCenter != null) ? orderDtlCenter.getSaleQty() : null;
                BigDecimal smallSaleQty = (orderDtlSmall != null) ? orderDtlSmall.getSaleQty() : null;
                boolean isGift = billing1.haveGift();

                if (bigSaleQty == null && centerSaleQty == null && smallSaleQty == null && !isGift) {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("mapLocation", mapLocation);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_allow_get_location", allowGetLocation);
        bundle.putSerializable("customer", customer);
        // Both orders are always passed on, even when one has no lines. The EMPTY flags below tell
        // the finish screen which side is empty.
        if (addOrder == null) {
            addOrder = createOrder(1);
        }
        if (returnOrder == null) {
            returnOrder = createOrder(41);
        }
        bundle.putSerializable("add_order", addOrder);
        bundle.putSerializable("return_order", returnOrder);
        bundle.putBoolean("temporary_delivery_warehouse", hasSpecialGoods);
        bundle.putBoolean("can_sale_man_receipt_use_discount", canUseDiscount);
        bundle.putBoolean("can_truck_sale_fee", canTruckSaleFee);
        if (billings1 == null || billings1.size() == 0) {
            bundle.putBoolean("ADD_ORDER_IS_EMPTY", true);
        }
        if (billings41 == null || billings41.size() == 0) {
            bundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);
        }
        if (isMixUpdate) {
            bundle.putBoolean("is_mix_updata", true);
        }
        // A mixed update switches this activity's orderType to 2 for good. The layout refresh just
        // below already sees the new type.
        int tmpOrderType = orderType;
        if (isMixUpdate) {
            orderType = 2;
            tmpOrderType = 2;
        }
        refreshOrderLayouts();
        // The finish screen is started with request code 61.
        startActivityForResult(NewFinishActivity.class, bundle, 61, tmpOrderType);
    }

    /**
     * Returns one id per billing in list order, and duplicates are kept.
     */
    private List<String> getGoodsIds(List<Billing> billings) {
        List<String> goodsIds = new ArrayList<String>();
        for (Billing billing : billings) {
            goodsIds.add(billing.getGoodsId());
        }
        return goodsIds;
    }

    /**
     * 获取套餐下所有商品
     */
    private List<String> getPromotionGoodsIds(List<Billing> billings) {
        // Ids are appended to the shared field, so repeated calls keep adding to it and may add
        // the same id again. The field must be non-null before this is called.
        for (Billing billing : billings) {
            if (StringUtils.isNotEmpty(billing.getPackagePromotionId())) {
                packagePromotionGoodsIds.add(billing.getGoodsId());
            }
        }
        return packagePromotionGoodsIds;
    }
// 暂存购物车商品批次

    /**
     * 购物车底部刷新
     */
    private void refreshStatusBar() {
        // Totals per unit level; a line counts only if it holds an order detail or a gift, and its
        // sale and gift quantities are both added.
        BigDecimal big = BigDecimal.ZERO;
        BigDecimal middle = BigDecimal.ZERO;
        BigDecimal small = BigDecimal.ZERO;
        int billingQuantity = 0;

        for (Billing billing : billings) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                billingQuantity += 1;
                if (billing.getOrderDtlBig() != null) {
                    big = NumberUtils.add(big, billing.getOrderDtlBig().getSaleQty());
                }
                if (billing.getGiftBig() != null) {
                    big = NumberUtils.add(big, billing.getGiftBig().getSaleQty());
                }

                if (billing.getOrderDtlCenter() != null) {
                    middle = NumberUtils.add(middle, billing.getOrderDtlCenter().getSaleQty());
                }
                if (billing.getGiftCenter() != null) {
                    middle = NumberUtils.add(middle, billing.getGiftCenter().getSaleQty());
                }

                if (billing.getOrderDtlSmall() != null) {
                    small = NumberUtils.add(small, billing.getOrderDtlSmall().getSaleQty());
                }
                if (billing.getGiftSmall() != null) {
                    small = NumberUtils.add(small, billing.getGiftSmall().getSaleQty());
                }
            }
        }

        if (billingQuantity > 0) {
            countBadge.setVisibility(View.VISIBLE);
            countBadge.setText("" + billingQuantity);
        } else {
            countBadge.setVisibility(View.GONE);
        }

        // The middle level is shown only when non-zero; whole and loose are always shown, even at
        // zero.
        summaryText.setText(ObjectUtils.toString("整:"
                + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(big)
                + (NumberUtils.isNotZero(middle) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(middle) : "")
                + "  散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(small)));

        countText.setText("" + billingQuantity);
        // In mixed billing the amount is the sales order total plus the return order total, with a
        // missing order or total counted as zero.
        if (isMixBilling) {
            BigDecimal salesAmount = BigDecimal.ZERO;
            BigDecimal returnAmount = BigDecimal.ZERO;
            if (addOrder != null && addOrder.getTotalMoney() != null) {
                salesAmount = addOrder.getTotalMoney();
            }
            if (returnOrder != null && returnOrder.getTotalMoney() != null) {
                returnAmount = returnOrder.getTotalMoney();
            }
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(salesAmount.add(returnAmount)));
        } else {
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        }

        // 每批暂存的商品数量, 未设置时为20
        String temporaryQuantity = SharedPreferencesUtils.getString(this, "user", "temporary_commodity", "");
        int payOrderSize;
        if (StringUtils.isNotEmpty(temporaryQuantity)) {
            payOrderSize = Integer.parseInt(temporaryQuantity);
        } else {
            payOrderSize = 20;
        }

        // && binds tighter than ||: a non-mixed order saves at the threshold, while a mixed order
        // (type 2) saves only when it is flagged temporary.
        if (orderType != 2 && (billingQuantity >= (temporaryBatch * payOrderSize))
                || orderType == 2 && order != null && BooleanUtils.isTrue(order.getIsTemporary()) && (billingQuantity >= (payOrderSize * temporaryBatch))) {
            // 并单订单暂存
            if (hasBothOrderTypes()) {
                saveSeparateOrders(false);
            } else {
                temporaryOrder(false);
            }
            // The threshold moves up one batch after each save, so with size 20 the saves happen
            // at 20, 40 and 60 lines, not on every refresh past 20.
            temporaryBatch++;
        }

        if (cartStarted) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }


    /**
     * 目录图片展示
     */
    private void selectLargeImage(ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", list);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 转为赠品订单
     */
    private void setGift(OrderDtlVo orderDtl) {
        Billing billing;
        // A negative quantity looks the goods up under type 41; a null, zero or positive quantity
        // looks them up under type 1.
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) {
            // 如果goods进货单对象已经存在
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
        } else {
            // A new line takes the current commonType.
            Billing b = new Billing();
            b.setCommonType(commonType);
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                b.setGiftSmall(orderDtl);
            } else {
                b.setGiftBig(orderDtl);
            }
            billings.add(b);
        }

        refreshOrderLayouts();
    }

    /**
     * 转为订货订单
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        Billing billing;
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) {
            // The constant is on the left, so a null sale mode falls through to the big slot.
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {
            // 如果Select Goods进货单对象不存在 则需生成
            Billing b = new Billing();
            b.setCommonType(commonType);
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                b.setOrderDtlSmall(orderDtl);
            } else {
                b.setOrderDtlBig(orderDtl);
            }
            billings.add(b);
        }
        // Any detail added while mixUpdate is set switches the order to type 2 before the totals
        // are recomputed.
        if (BooleanUtils.isTrue(mixUpdate)) {
            orderType = 2;
        }
        calculateTotal();
    }

    /**
     * 修改表头 显示配货仓库
     */
    private void setShowDeliveryWarehouse() {
        // With special goods the field keeps its earlier warehouse instead of following the order.
        if (BooleanUtils.isFalse(hasSpecialGoods)) {
            deliveryWarehouse = order.getDeliveryWarehouse();
        }

        // This method changes the order's delivery warehouse as well as the header. With no
        // delivery warehouse the header shows only the order kind.
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                if (isTruckSale()) {
                    priceView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else {
                    // For type 41 a preset warehouse overrides the order's warehouse, even for
                    // truck sales, so that check comes after the truck-sale branch.
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(ObjectUtils.toString(presetWarehouse));
                        priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(presetWarehouse) + ")");
                    } else {
                        // When a last warehouse is recorded and a default is set, the default
                        // replaces the order's warehouse.
                        if (StringUtils.isEmpty(defaultWarehouse)) {
                            priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                        } else {
                            order.setDeliveryWarehouse(ObjectUtils.toString(defaultWarehouse));
                            priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                        }
                    }
                }
            } else {
                if (isTruckSale()) {
                    priceView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(ObjectUtils.toString(presetWarehouse));
                        priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(presetWarehouse) + ")");
                    } else {
                        priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                    }
                }
            }
        } else {
            if (isTruckSale()) {
                priceView.setText(getString(R.string.truck_sale_order));
            } else {
                priceView.setText(getString(R.string.visit_sale_order));
            }
        }
    }

    /**
     *
     * @param billing 开单列表
     * @param goods 某商品
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goods) {
        OrderDtlVo orderDtlBig = null,
                orderDtlSmall = null,
                giftBig = null,
                giftSmall = null;

        /**
         * 有数据（订单）
         */
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceOrder(billing, null, goods);
        } else {
            // The line's own detail objects are reused when present, so the keyboard edits the
            // same instances already attached to the line. Fresh ones built from the goods are
            // used only when the line has none.
            if (billing.getOrderDtlBig() != null) {
                orderDtlBig = billing.getOrderDtlBig();
            } else {
                orderDtlBig = OrderUtils.getOrderDtlBig(goods);
            }

            if (billing.getOrderDtlSmall() != null) {
                orderDtlSmall = billing.getOrderDtlSmall();
            } else {
                orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
            }

            if (billing.getGiftBig() != null) {
                giftBig = billing.getGiftBig();
            } else {
                giftBig = OrderUtils.getGiftBig(goods);
            }

            if (billing.getGiftSmall() != null) {
                giftSmall = billing.getGiftSmall();
            } else {
                giftSmall = OrderUtils.getGiftSmall(goods);
            }

            // This returns before any warehouse is assigned or any keyboard is shown.
            if (billing.getCommonType() != 41 && !(NumberUtils.isNotZero(orderDtlBig.getSalePrice())
                    && NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {
                if (isMixBilling) {
                    addGoodsOfType(goods, billing.getCommonType());
                } else {
                    addGoods(goods);
                }
                return;
            }

            // orderDtlBig and the others are assigned more than once. The anonymous callbacks need
            // these single-assignment copies to capture them.
            final OrderDtlVo finalOrderDtlBig = orderDtlBig;

            final OrderDtlVo finalOrderDtlSmall = orderDtlSmall;

            final OrderDtlVo finalGiftBig = giftBig;

            final OrderDtlVo finalGiftSmall = giftSmall;

            // In mixed billing, type 41 lines go to returnOrder and all others to addOrder.
            // Otherwise the single order is used.
            OrderVo orderVo;
            if (isMixBilling) {
                if (billing.getCommonType() == 41) {
                    orderVo = returnOrder;
                } else {
                    orderVo = addOrder;
                }
            } else {
                orderVo = order;
            }
            // Warehouse precedence when a last warehouse is recorded: a truck sale uses it.
            // Otherwise, for orderType 41, a non-empty preset wins, then defaultWarehouse, then
            // the customer's delivery warehouse.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    orderVo.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        orderVo.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        if (StringUtils.isEmpty(defaultWarehouse)) {
                            orderVo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        } else {
                            orderVo.setDeliveryWarehouse(defaultWarehouse);
                        }
                    }
                }
            } else {
                // With no last warehouse, only the orderType 41 preset can change the order's
                // warehouse.
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                    orderVo.setDeliveryWarehouse(presetWarehouse);
                } else {
                    orderVo.setDeliveryWarehouse(orderVo.getDeliveryWarehouse());
                }
            }

            /**
             * 赠品模式---跳出来赠品开单框
             */
            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
                DoubleKeyboardPresentFragment.Callback callback =
                        new DoubleKeyboardPresentFragment.Callback() {
                            @Override
                            public boolean callback(String orderBigQty, String orderSmallQty, String giftBigQty, String giftSmallQty, String salePrice) {
                                // Thousands separators are stripped before parsing. For example,
                                // "1,200" becomes "1200".
                                if (StringUtils.isNotEmpty(salePrice)) {
                                    salePrice = salePrice.replace(",", "");
                                }

                                // If every field is empty, nothing on the line changes and the
                                // input is still accepted.
                                if (StringUtils.isNotEmpty(orderBigQty) || StringUtils.isNotEmpty(orderSmallQty)
                                        || StringUtils.isNotEmpty(giftBigQty) || StringUtils.isNotEmpty(giftSmallQty)) {
                                    // big2Small is the number of small units in one big unit,
                                    // taken from the small detail's luQty. A null or zero value
                                    // falls back to 1, so divideAndRemainder never divides by zero
                                    // and the two units are counted one to one.
                                    BigDecimal big2Small = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    if (!NumberUtils.isNotZero(big2Small)) {
                                        big2Small = BigDecimal.ONE;
                                    }

                                    // Carries whole big units out of the small quantity. For
                                    // example, luQty 12 with 3 big and 30 small becomes 5 big and
                                    // 6 small. This runs when periods are enabled globally or the
                                    // goods has its own period.
                                    if (availablePeriodEnabled || goods.getAvailablePeriod() != null) {
                                        if (NumberUtils.isNotZero(orderSmallQty)) {
                                            BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);
                                            orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));
                                            orderSmallQty = ObjectUtils.toString(results[1]);
                                        }
                                    } else {
                                        if (isTruckSale() && goods.getAvailablePeriod() != null 
                                                && orderVo != null && orderVo.getType() != null
                                                && orderVo.getType().equals(Order.Type.salesOrder)
                                                && NumberUtils.isNotZero(orderSmallQty)) {
                                            BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);
                                            orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));
                                            orderSmallQty = ObjectUtils.toString(results[1]);
                                        }
                                    }

                                    // This branch tests the activity's commonType field, not the
                                    // line's. When it is 41, all four quantities are stored
                                    // negated and no stock or sale-quantity check runs.
                                    if (commonType == 41) {
                                        setQtyMessage(NumberUtils.toMinusBigDecimal(orderBigQty),
                                                NumberUtils.toMinusBigDecimal(orderSmallQty),
                                                NumberUtils.toMinusBigDecimal(giftBigQty),
                                                NumberUtils.toMinusBigDecimal(giftSmallQty));
                                    } else {
                                        BigDecimal orderBigQtyDecimal = NumberUtils.toBigDecimal(orderBigQty);

                                        BigDecimal orderSmallQtyDecimal = NumberUtils.toBigDecimal(orderSmallQty);

                                        BigDecimal salePriceDecimal = NumberUtils.toBigDecimal(salePrice);

                                        // Sale quantity in small units is big × big2Small + small.
                                        // For example, 2 × 12 + 6 = 30.
                                        double saleGoodsQty = NumberUtils.add(NumberUtils.multiply(orderBigQtyDecimal, big2Small), orderSmallQtyDecimal).doubleValue();

                                        BigDecimal giftBigQtyDecimal;

                                        BigDecimal giftSmallQtyDecimal;

                                        // Gift quantities typed on the keyboard win. Otherwise the
                                        // gifts already on the line are used, and a line with no
                                        // gifts counts zero. Either way the values are also what
                                        // setQtyMessage stores.
                                        if (StringUtils.isNotEmpty(giftBigQty) || StringUtils.isNotEmpty(giftSmallQty)) {
                                            giftBigQtyDecimal = NumberUtils.toBigDecimal(giftBigQty);
                                            giftSmallQtyDecimal = NumberUtils.toBigDecimal(giftSmallQty);
                                        } else {
                                            if (billing.haveGift()) {
                                                if (billing.getGiftBig() != null) {
                                                    giftBigQtyDecimal = billing.getGiftBig().getSaleQty();
                                                } else{
                                                    giftBigQtyDecimal = BigDecimal.ZERO;
                                                }
                                                if (billing.getGiftSmall() != null) {
                                                    giftSmallQtyDecimal = billing.getGiftSmall().getSaleQty();
                                                } else {
                                                    giftSmallQtyDecimal = BigDecimal.ZERO;
                                                }
                                            } else {
                                                giftBigQtyDecimal = BigDecimal.ZERO;

                                                giftSmallQtyDecimal = BigDecimal.ZERO;
                                            }
                                        }
                                        double giftGoodsQty = NumberUtils.add(NumberUtils.multiply(giftBigQtyDecimal, big2Small), giftSmallQtyDecimal).doubleValue();

                                        double totalGoodsQty = NumberUtils.add(Double.valueOf(saleGoodsQty),
                                                Double.valueOf(giftGoodsQty));

                                        double goodsStockQty = NumberUtils.toDouble(goods.getQty());

                                        double saleQty = NumberUtils.toDouble(salePriceDecimal);

                                        // For order type 2, the stock limit is raised by the qty
                                        // already held on this line's details and gifts. Those
                                        // values are added as they are, without converting big
                                        // units to small.
                                        if (orderType == 2) {
                                            BigDecimal orderBigQty1 = BigDecimal.ZERO;

                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                orderBigQty1 = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftSmall().getQty());
                                            }

                                            goodsStockQty += NumberUtils.toDouble(orderBigQty1);
                                        }

                                        // The limit checks run for every order type except
                                        // oweGoodsOrder. An oweGoodsOrder is checked only when
                                        // orderType is 2 and the order status is finished.
                                        if (!orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder)
                                                || ((orderType == 2) && orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder) && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.finished))) {
                                            // Returning false rejects the input before
                                            // setQtyMessage, so the line keeps its previous
                                            // quantities. A truck sale is capped by stock unless
                                            // negative inventory is allowed. Other sales are
                                            // capped by the parsed salePrice string, only when
                                            // that string is not empty and over-ordering is not
                                            // allowed.
                                            if (isTruckSale() && !allowNegativeInventory && totalGoodsQty > goodsStockQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                                return false;
                                            } else if (StringUtils.isNotEmpty(salePrice) && !isTruckSale()
                                                    && !allowOverSaleQty && totalGoodsQty > saleQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                return false;
                                            }
                                        }

                                        setQtyMessage(orderBigQtyDecimal, orderSmallQtyDecimal,
                                                giftBigQtyDecimal, giftSmallQtyDecimal);
                                    }
                                }

                                return true;
                            }

                            // Zero quantities detach the matching detail or gift, and nonzero ones
                            // are written into the prepared objects and attached. The discount
                            // rate is then chosen. Finally, a line left empty is removed and any
                            // other line is added.
                            private void setQtyMessage(BigDecimal orderBigQtyDecimal,
                                                       BigDecimal orderSmallQtyDecimal,
                                                       BigDecimal giftBigQtyDecimal,
                                                       BigDecimal giftSmallQtyDecimal) {
                                if (NumberUtils.isNotZero(orderBigQtyDecimal)) {
                                    finalOrderDtlBig.setSaleQty(orderBigQtyDecimal);

                                    billing.setOrderDtlBig(finalOrderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }

                                if (NumberUtils.isNotZero(orderSmallQtyDecimal)) {
                                    finalOrderDtlSmall.setSaleQty(orderSmallQtyDecimal);

                                    billing.setOrderDtlSmall(finalOrderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }

                                if (NumberUtils.isNotZero(giftBigQtyDecimal)) {
                                    finalGiftBig.setSaleQty(giftBigQtyDecimal);

                                    // Every gift detail stored here is stamped with giftType2.
                                    finalGiftBig.setGiftType(giftType2);

                                    billing.setGiftBig(finalGiftBig);
                                } else {
                                    billing.removeGiftBig();
                                }

                                if (NumberUtils.isNotZero(giftSmallQtyDecimal)) {
                                    finalGiftSmall.setSaleQty(giftSmallQtyDecimal);

                                    finalGiftSmall.setGiftType(giftType2);

                                    billing.setGiftSmall(finalGiftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }

                                // Discount precedence: a big detail marked to update its rate,
                                // then such a small detail. Otherwise the goods' recent rate is
                                // used for common type 1 when that rate is set, and for common
                                // type 2 or orderType 41. Everything else gets
                                // defaultDiscountRate, which is 100.
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(finalOrderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(finalOrderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else {
                                    if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {
                                        billing.setDiscountRate(goods.getRecentDiscountRate());
                                    } else {
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }
                                }

                                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                    removeBilling(billing);
                                } else {
                                    addBilling(billing);

                                    // Period data is loaded only for a kept line on a truck-sale
                                    // sales order whose goods has an available period.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null 
                                            && orderVo != null && orderVo.getType() != null
                                            && orderVo.getType().equals(Order.Type.salesOrder)) {
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                }
                            }
                        };

                // When ignoreWarehouse is set, no warehouse is passed to the keyboard.
                numberKeyboardManager.showDoubleKeyboardPresent(isTruckSale(), goods.getId(), orderVo.getId(),
                        ignoreWarehouse ? null : orderVo.getDeliveryWarehouse(),
                        goods.getLuQty(), orderDtlBig, orderDtlSmall, finalGiftBig, finalGiftSmall, callback);
            } else {
                DoubleKeyboardFragment.Callback callback = new DoubleKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String orderBigQty, String orderSmallQty, String salePrice) {
                        // Thousands separators are stripped before parsing, so "1,200" becomes
                        // "1200".
                        if (StringUtils.isNotEmpty(salePrice)) {
                            salePrice = salePrice.replace(",", "");
                        }

                        // If both fields are empty, nothing changes, the adapter is not refreshed,
                        // and the input is accepted.
                        if (StringUtils.isNotEmpty(orderBigQty) || StringUtils.isNotEmpty(orderSmallQty)) {
                            // big2Small falls back to 1 when luQty is null or zero, so the
                            // division below cannot fail.
                            BigDecimal big2Small = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                            if (!NumberUtils.isNotZero(big2Small)) {
                                big2Small = BigDecimal.ONE;
                            }

                            // Same carry as in the gift keyboard. Here it runs only when periods
                            // are enabled globally; otherwise it runs only for truck-sale sales
                            // orders whose goods has a period.
                            if (availablePeriodEnabled && NumberUtils.isNotZero(orderSmallQty)) {
                                BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);

                                orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));

                                orderSmallQty = ObjectUtils.toString(results[1]);
                            } else {
                                if (isTruckSale() && goods.getAvailablePeriod() != null 
                                        && orderVo != null && orderVo.getType() != null
                                        && orderVo.getType().equals(Order.Type.salesOrder)
                                        && NumberUtils.isNotZero(orderSmallQty)) {
                                    BigDecimal[] results = NumberUtils.toBigDecimal(orderSmallQty).divideAndRemainder(big2Small);

                                    orderBigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(orderBigQty), results[0]));
                                    orderSmallQty = ObjectUtils.toString(results[1]);
                                }
                            }

                            // When the line's common type is 41, quantities are stored negated and
                            // no limit checks run.
                            if (billing.getCommonType() == 41) {
                                setQtyMessage(NumberUtils.toMinusBigDecimal(orderBigQty),
                                        NumberUtils.toMinusBigDecimal(orderSmallQty));
                            } else {
                                BigDecimal orderBigQtyDecimal = NumberUtils.toBigDecimal(orderBigQty);

                                BigDecimal orderSmallQtyDecimal = NumberUtils.toBigDecimal(orderSmallQty);

                                BigDecimal salePriceDecimal = NumberUtils.toBigDecimal(salePrice);

                                // Sale quantity in small units is big × big2Small + small. For
                                // example, 2 × 12 + 6 = 30.
                                double saleGoodsQty = NumberUtils.add(
                                        NumberUtils.multiply(orderBigQtyDecimal, big2Small),
                                        orderSmallQtyDecimal).doubleValue();

                                // The plain keyboard has no gift fields. Gifts are counted from
                                // the gift details prepared before the keyboard opened, with null
                                // treated as zero.
                                double giftGoodsQty = NumberUtils.add(
                                        NumberUtils.multiply(finalGiftBig != null ? finalGiftBig.getSaleQty() : BigDecimal.ZERO, big2Small),
                                        finalGiftSmall != null ? finalGiftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();

                                double totalGoodsQty = NumberUtils.add(Double.valueOf(saleGoodsQty),
                                        Double.valueOf(giftGoodsQty));

                                double goodsStockQty = NumberUtils.toDouble(goods.getQty());

                                double saleQty = NumberUtils.toDouble(salePriceDecimal);

                                // For order type 2, the stock limit is raised by the qty already
                                // on this line's details and gifts, added without unit conversion.
                                if (orderType == 2) {
                                    BigDecimal orderBigQty1 = BigDecimal.ZERO;

                                    if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                        orderBigQty1 = billing.getOrderDtlBig().getQty();
                                    }

                                    if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                        orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getOrderDtlSmall().getQty());
                                    }

                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                        orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftBig().getQty());
                                    }

                                    if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                        orderBigQty1 = NumberUtils.add(orderBigQty1, billing.getGiftSmall().getQty());
                                    }

                                    goodsStockQty += NumberUtils.toDouble(orderBigQty1);
                                }

                                // The limit checks skip oweGoodsOrder, except a finished one when
                                // orderType is 2.
                                if (!orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder)
                                        || ((orderType == 2) && orderVo.getType().equals(ue.core.biz.entity.Order.Type.oweGoodsOrder)
                                        && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.finished))) {
                                    // Returning false leaves the line unchanged. The caps work the
                                    // same way as in the gift keyboard.
                                    if (isTruckSale() && !allowNegativeInventory && totalGoodsQty > goodsStockQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                        return false;
                                    } else if (StringUtils.isNotEmpty(salePrice) && !isTruckSale()
                                            && !allowOverSaleQty && totalGoodsQty > saleQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                setQtyMessage(orderBigQtyDecimal, orderSmallQtyDecimal);
                            }

                            // The list is refreshed only after some quantity was entered,
                            // including when the line was just removed.
                            mBillingAdapter.notifyDataSetChanged();
                        }

                        return true;
                    }

                    private void setQtyMessage(BigDecimal orderBigQtyDecimal, BigDecimal orderSmallQtyDecimal) {
                        if (NumberUtils.isNotZero(orderBigQtyDecimal)) {
                            finalOrderDtlBig.setSaleQty(orderBigQtyDecimal);

                            billing.setOrderDtlBig(finalOrderDtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }

                        if (NumberUtils.isNotZero(orderSmallQtyDecimal)) {
                            finalOrderDtlSmall.setSaleQty(orderSmallQtyDecimal);

                            billing.setOrderDtlSmall(finalOrderDtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }

                        // Same discount precedence as in the gift keyboard.
                        if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(finalOrderDtlBig.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(finalOrderDtlSmall.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        } else {
                            if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1)
                                    || billing.getCommonType() == 2 || orderType == 41) {
                                billing.setDiscountRate(goods.getRecentDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                        }

                        if(billing != null && goods != null) {
                            // The time promotion is copied only when the price source reads
                            // "promotionPrice". It goes only onto details with a nonzero quantity,
                            // which setQtyMessage has just attached, so those getters are not null
                            // here.
                            if(goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")) {
                                if (NumberUtils.isNotZero(orderBigQtyDecimal) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                    billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                }
                                if (NumberUtils.isNotZero(orderSmallQtyDecimal) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                    billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                }
                            }
                        }

                        if (!billing.haveOrderDtl() && !billing.haveGift()) {
                            removeBilling(billing);
                        } else {
                            addBilling(billing);

                            // Period data is loaded only for a kept line on a truck-sale sales
                            // order whose goods has an available period.
                            if (isTruckSale() && goods.getAvailablePeriod() != null 
                                    && orderVo != null && orderVo.getType() != null
                                    && orderVo.getType().equals(Order.Type.salesOrder)) {
                                loadingAvailablePeriodData(billing, goods);
                            }
                        }
                    }
                };

                // When ignoreWarehouse is set, no warehouse is passed to the keyboard.
                numberKeyboardManager.showDoubleKeyboard(isTruckSale(), goods.getId(), orderVo.getId(),
                        ignoreWarehouse ? null : orderVo.getDeliveryWarehouse(),
                        goods.getLuQty(), orderDtlBig, orderDtlSmall, callback);
            }
        }
    }

    // 提示前往个人设置
    private void showGoSettingDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(messageId);
        // The dialog cannot be dismissed. The only way out is the button, which opens personal
        // settings and finishes this screen.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BillingActivityEvolution.this, PersonalSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the quantity keyboard for one goods line. It uses the gift keyboard for default-gift
     * goods and the plain one otherwise. It writes sale and gift details into billing and checks
     * them against stock, unless other rules route the line elsewhere first.
     */
    private void showNumberKeyboard(final Billing billing, final GoodsVo goodsVo) {

        // 输入数量
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // These four details are captured as finals for the keyboard callbacks. When the
            // billing holds none yet, fresh ones are built from the goods, so the callbacks always
            // have a non-null object to fill.
            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);

            // 未设置售价的商品另行处理
            if (billing.getCommonType() != 41) {
                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                    addGoods(goodsVo);
                    return;
                }
                if (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                    addGoods(goodsVo);
                    return;
                }
            }
            BigDecimal bigGiftQty = BigDecimal.ZERO;
            BigDecimal smallGiftQty = BigDecimal.ZERO;

            String unit = "";
            // 第一步，获取该商品的单位是散件还是整件，确定使销售数量和赠送数量来源
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                // These values seed the keyboard's initial fields. Entire-sales goods use the
                // big-unit quantities and LU unit; any other sale mode uses the small-unit
                // quantities and unit.
                bigGiftQty = billing.getBigSaleQty();
                smallGiftQty = billing.getBigGiftQty();
                unit = billing.getLuUnit();
            } else {
                bigGiftQty = billing.getSmallSaleQty();
                smallGiftQty = billing.getSmallGiftQty();
                unit = billing.getUnit();
            }

            final OrderVo currentOrder;

            // In mix billing, commonType 41 lines go to returnOrder and all other lines to
            // addOrder. Outside mix billing every line goes to order. The warehouse set below is
            // written onto whichever order was chosen.
            if (isMixBilling) {
                if (billing.getCommonType() == 41) {
                    currentOrder = returnOrder;
                } else {
                    currentOrder = addOrder;
                }
            } else {
                currentOrder = order;
            }


            // 获取发货仓库
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    currentOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                } else if(orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != ""){
                    currentOrder.setDeliveryWarehouse(presetWarehouse);
                } else if(StringUtils.isEmpty(defaultWarehouse)){
                    currentOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                } else {
                    currentOrder.setDeliveryWarehouse(defaultWarehouse);
                }
            } else if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != ""){
                currentOrder.setDeliveryWarehouse(presetWarehouse);
            } else {
                currentOrder.setDeliveryWarehouse(currentOrder.getDeliveryWarehouse());
            }



            // 默认配赠的商品
            if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
              final OrderDtlVo giftBigItem = giftBig;
              final OrderDtlVo giftSmallItem = giftSmall;

                // The keyboard receives a null warehouse when ignoreWarehouse is true. Each
                // callback returns false only after showing a limit toast, and in that case the
                // billing and adapter are left untouched. Every other path returns true.
                numberKeyboardManager.showPresent(isTruckSale(), bigGiftQty, smallGiftQty, unit, goodsVo.getId(), currentOrder.getId(), ignoreWarehouse ? null : currentOrder.getDeliveryWarehouse(), new NumberKeyboardPresentFragment.Callback() {
                    @Override
                    public boolean callback(String data1, String data2, String data3) {
                        // data3 carries a quantity that is parsed and compared below. Grouping
                        // commas are stripped first so the text parses as a number.
                        if (StringUtils.isNotEmpty(data3)) {
                            data3 = data3.replace(",", "");
                          }

                        // If both sale and gift are empty, nothing changes and the adapter is not
                        // refreshed. If both are zero, the whole billing is removed.
                        if (StringUtils.isNotEmpty(data1) || StringUtils.isNotEmpty(data2)) {
                            if (NumberUtils.isNotZero(data1) || NumberUtils.isNotZero(data2)) {

                                double saleQty = 0d;
                                if (StringUtils.isNotEmpty(data1) && NumberUtils.isNotZero(data1)) {
                                    saleQty = NumberUtils.toDouble(data1);
                                }

                                double giftQty = 0d;
                                if (StringUtils.isNotEmpty(data2)) {
                                    giftQty = NumberUtils.toDouble(data2);
                                }

                                double totalQty = NumberUtils.toDouble(goodsVo.getQty());
                                if (commonType == 41) {
                                    // On 41 lines every quantity is stored negated and no stock
                                    // limit is checked. For example, entering 3 stores -3. A zero
                                    // quantity removes the matching detail instead of storing 0.
                                    if (saleQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            // 数量取负值
                                            billing.setBigSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                          } else {
                                            // 数量取负值
                                            billing.setSmallSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeOrderDtlBig();

                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }

                                    if (giftQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            // 数量取负值
                                            giftBigItem.setSaleQty(TypeUtils.toBigDecimal(-giftQty));
                                            giftBigItem.setGiftType(giftType2);
                                            billing.setGiftBig(giftBigItem);
                                          } else {
                                            // 数量取负值
                                            giftSmallItem.setSaleQty(TypeUtils.toBigDecimal(-giftQty));
                                            giftSmallItem.setGiftType(giftType2);
                                            billing.setGiftSmall(giftSmallItem);
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeGiftBig();
                                        } else {
                                            billing.removeGiftSmall();
                                          }
                                    }
                                } else {
                                    double qty = NumberUtils.toDouble(data3);
                                    // 累加已开的数量
                                    if(orderType == 2){
                                        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                            totalQty = NumberUtils.toDouble(goodsVo.getQty());
                                        }

                                        BigDecimal qty1 =BigDecimal.ZERO;
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            qty1 = billing.getOrderDtlBig().getQty();
                                            if (billing.getGiftBig() != null) {
                                                if (NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                    qty1 = NumberUtils.add(qty1, billing.getGiftBig().getQty());
                                                }
                                            }
                                        } else {
                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                qty1 = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftSmall().getQty())){
                                                       qty1 = NumberUtils.add(qty1, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                            }
                                        }
                                        totalQty += NumberUtils.toDouble(qty1);
                                    }

                                    BigDecimal bigGiftQty1 = BigDecimal.ZERO;


                                    if(StringUtils.isNotEmpty(data2) && NumberUtils.isNotZero(data2)){
                                            bigGiftQty1 = NumberUtils.toBigDecimal(data2);
                                         }
                                    // The gift is taken out of the stock before the truck check.
                                    // For example, stock 10 with gift 2 leaves 8, so a sale of 9
                                    // is rejected unless negative inventory is allowed.
                                    double actualTotalQty = totalQty - NumberUtils.toDouble(bigGiftQty1);

                                    // The gift is taken out of data3 for the non-truck check. For
                                    // example, data3 of 10 with gift 3 caps the sale at 7 unless
                                    // over-sale is allowed.
                                    double th_giftQty = qty - NumberUtils.toDouble(bigGiftQty1);
                                    // 超出库存判断,欠货单审核状态是已完成的时候
                                    if (!currentOrder.getType().equals(Order.Type.oweGoodsOrder) || ((orderType == 2 && currentOrder.getType().equals(Order.Type.oweGoodsOrder)) && (currentOrder.getStatus() != null && currentOrder.getStatus().equals(Order.Status.finished)))) {
                                        if (StringUtils.isNotEmpty(data3) && !isTruckSale() && !allowOverSaleQty && saleQty > NumberUtils.toDouble(data3)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                         } else if (isTruckSale() && !allowNegativeInventory && saleQty > actualTotalQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }else if (StringUtils.isNotEmpty(data3) && !isTruckSale() && !allowOverSaleQty && saleQty > th_giftQty) {
                                               ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                               return false;
                                        }
                                    }

                                    if (saleQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            // On non-41 lines the entered text is stored as typed,
                                            // without negation.
                                            billing.setBigSaleQty(NumberUtils.toBigDecimal(data1));
                                          } else {
                                            billing.setSmallSaleQty(NumberUtils.toBigDecimal(data1));
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeOrderDtlBig();
                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }

                                    if (giftQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            giftBigItem.setSaleQty(NumberUtils.toBigDecimal(data2));
                                            giftBigItem.setGiftType(giftType2);
                                            billing.setGiftBig(giftBigItem);
                                          } else {
                                            giftSmallItem.setSaleQty(NumberUtils.toBigDecimal(data2));
                                            giftSmallItem.setGiftType(giftType2);
                                            billing.setGiftSmall(giftSmallItem);
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeGiftBig();
                                          } else {
                                            billing.removeGiftSmall();
                                          }
                                    }
                                  }

                                // The discount rate follows the big detail when there is one; the
                                // small detail is consulted only when no big detail exists. A rate
                                // marked as already updated on the detail is left as it is.
                                if (billing.getOrderDtlBig() != null) {
                                    if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                        // The recent rate is used when it is non-null and
                                        // commonType is 1, or whenever commonType is 2 or
                                        // orderType is 41. In all other cases defaultDiscountRate
                                        // applies.
                                        if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                            billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                        } else {
                                            billing.setDiscountRate(defaultDiscountRate);
                                          }
                                      }
                                  } else {
                                    if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                            if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                              }
                                          }
                                     }
                                  }

                                // The billing is added only after its quantities and discount are
                                // final, so it is listed in its updated state.
                                addBilling(billing);
                                // 车销的销售单加载有效期数据
                                if (isTruckSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                   }

                              }
                            else {
                                removeBilling(billing);
                              }

                            mBillingAdapter.notifyDataSetChanged();
                          }

                        return true;
                      }
                  });
              }
            // 普通的商品输入数量弹窗
            else {
                // In this keyboard, data1 is the sale quantity and data2 the stock quantity text.
                // The gift is not edited here.
                numberKeyboardManager.show(isTruckSale(), bigGiftQty, unit, goodsVo.getId(), currentOrder.getId(), ignoreWarehouse ? null : currentOrder.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String data1, String data2) {
                        // data2 is parsed and compared below. Grouping commas are stripped first
                        // so the text parses as a number.
                        if (StringUtils.isNotEmpty(data2)) {
                            data2 = data2.replace(",", "");
                          }
                        if (StringUtils.isNotEmpty(data1)) {
                            if (NumberUtils.isNotZero(data1)) {
                                // 销售数量
                                double syncSaleQty = NumberUtils.toDouble(data1);
                                // 本次赠送量
                                double thisGiftQty = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? NumberUtils.toDouble(billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO) : NumberUtils.toDouble(billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO);

                                // 同步计算总量
                                double totalSyncQty = NumberUtils.add(syncSaleQty, thisGiftQty);

                                double totalQty = NumberUtils.toDouble(goodsVo.getQty());

                                // Return-type lines store the sale negated, and no stock check
                                // applies.
                                if (BooleanUtils.isTrue(billing.getCommonType() == 41)) {
                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-syncSaleQty))) {
                                            orderDtlBig.setSaleQty(TypeUtils.toBigDecimal(-syncSaleQty));
                                            billing.setOrderDtlBig(orderDtlBig);
                                          } else {
                                            billing.removeOrderDtlBig();
                                          }
                                    } else {
                                        if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-syncSaleQty))) {
                                            orderDtlSmall.setSaleQty(TypeUtils.toBigDecimal(-syncSaleQty));
                                            billing.setOrderDtlSmall(orderDtlSmall);
                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }
                                  } else {
                                    double qty = NumberUtils.toDouble(data2);
                                    // 累加已开的数量
                                    if(orderType == 2){
                                        BigDecimal qty1 =BigDecimal.ZERO;
                                        //如果要做出前面的比较的话，应该需要判断是大件，还是小件
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            qty1 = billing.getOrderDtlBig().getQty();
                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                qty1 = NumberUtils.add(qty1, billing.getGiftBig().getQty());
                                            }
                                        } else {
                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())){
                                                qty1 = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                    qty1 = NumberUtils.add(qty1, billing.getGiftSmall().getQty());
                                                }
                                            }
                                         }
                                        totalQty = NumberUtils.toDouble(qty1) + totalQty;
                                    }
                                    
                                    // 超出库存判断,欠货单审核状态是已完成的时候
                                    if (!currentOrder.getType().equals(Order.Type.oweGoodsOrder) || ((orderType == 2 && currentOrder.getType().equals(Order.Type.oweGoodsOrder)) && (currentOrder.getStatus() != null && currentOrder.getStatus().equals(Order.Status.finished)))) {
                                        if (isTruckSale() && !allowNegativeInventory && totalSyncQty > totalQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        } else if (StringUtils.isNotEmpty(data2) && !isTruckSale() && !allowOverSaleQty && totalSyncQty > qty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                          }
                                      }

                                    // A zero sale removes the detail rather than storing 0.
                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(data1))) {
                                            orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(data1));
                                            billing.setOrderDtlBig(orderDtlBig);
                                          } else {
                                            billing.removeOrderDtlBig();
                                          }
                                    } else {
                                        if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(data1))) {
                                            orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(data1));
                                            billing.setOrderDtlSmall(orderDtlSmall);
                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }
                                  }

                                // The field records the sale mode of the goods edited last.
                                saleMode = goodsVo.getSaleMode();

                                if (billing.getOrderDtlBig() != null) {
                                    if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                        if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                            billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                        } else {
                                            billing.setDiscountRate(defaultDiscountRate);
                                          }
                                      }
                                  } else {
                                    if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                            if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                              }
                                          }
                                     }
                                  }
                                 //促销价时为明细带入限时促销
                                 if(billing != null && goodsVo !=null && goodsVo.getPriceSource()!=null && goodsVo.getPriceSource().toString().equals("promotionPrice")){

                                     if (billing.getOrderDtlBig() != null ){

                                         if(StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
                                             billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion() );
                                         }
                                     }
                                     if(billing.getOrderDtlSmall() != null ){
                                         if(StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
                                             billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                         }

                                     }
                                 }

                                // The billing is added after the promotion is attached, so the
                                // listed line carries it.
                                addBilling(billing);

                                // 车销的销售单加载有效期数据
                                if (isTruckSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                  }
                              } else {
                                removeBilling(billing);
                              }

                            mBillingAdapter.notifyDataSetChanged();
                          }

                        return true;
                      }
                  });
              }
        } else {
            startPlaceOrder(billing, null, goodsVo);
          }

    }

    /**
     * Opens the three-unit quantity keyboard for one goods item and writes the entered big, center
     * and small quantities back onto its billing. Goods marked as default gifts get the variant
     * with gift rows.
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // A billing that already has usable sale or gift lines goes to startPlaceOrder rather than
        // the keyboard.
        if (billing.haveAvailableOrderDtl() || (billing.haveAvailableGift())) {
            startPlaceOrder(billing, null, goodsVo);
        } else {
            // An existing detail line is reused so the keyboard starts from its current values. A
            // new one is built from the goods only when the billing has none for that unit.
            OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
            OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            OrderDtlVo giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
            OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);

            // Type-41 lines open the keyboard even without prices. Any other line needs a non-zero
            // sale price in all three units, or it falls through to adding the goods directly.
            if (billing.getCommonType() == 41 || (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlCenter.getSalePrice()) && NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {

                // In mixed billing, type-41 lines go to returnOrder and all others go to addOrder.
                // Outside mixed billing, every line uses the single order.
                final OrderVo order = isMixBilling ? (billing.getCommonType() == 41) ? returnOrder : addOrder : this.order;

                // Choosing the delivery warehouse. When a last-used warehouse is recorded, truck
                // sales use it. Failing that, type-41 orders use presetWarehouse. After that comes
                // defaultWarehouse, or the customer's delivery warehouse when no default is set.
                // When no last warehouse is recorded, only the type-41 preset case changes the
                // warehouse.
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    if (isTruckSale()) {
                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                    } else if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else if (StringUtils.isEmpty(defaultWarehouse)) {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        order.setDeliveryWarehouse(defaultWarehouse);
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                    }
                }

                // Default-gift goods show three gift rows alongside the three sale rows. Gift
                // details for all three units are prepared either way, because the plain keyboard
                // still counts them in the stock total.
                if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
                    // When ignoreWarehouse is set, no warehouse is passed to the keyboard.
                    numberKeyboardManager.showThreeKeyboardPresent(
                            isTruckSale(),
                            goodsVo.getId(),
                            order.getId(),
                            ignoreWarehouse ? null : order.getDeliveryWarehouse(),
                            goodsVo.getLuQty(),
                            goodsVo.getMidQty(),
                            orderDtlBig,
                            orderDtlCenter,
                            orderDtlSmall,
                            giftBig,
                            giftCenter,
                            giftSmall,
                            new ThreeKeyboardPresentFragment.Callback() {

                                // Returns false only when a stock limit is exceeded. Every other
                                // path returns true, including an entry with all fields empty,
                                // which changes nothing.
                                @Override
                                public boolean callback(String orderQtyBig, String orderQtyCenter, String orderQtySmall, String giftQtyBig, String giftQtyCenter, String giftQtySmall, String salePriceText) {

                                    // Thousands separators are stripped so the text parses as a
                                    // number for the usefulQty limit.
                                    if (StringUtils.isNotEmpty(salePriceText))
                                        salePriceText = salePriceText.replace(",", "");

                                    // Work is done only if at least one of the six fields was
                                    // filled in.
                                    if (StringUtils.isNotEmpty(orderQtyBig) || StringUtils.isNotEmpty(orderQtyCenter) || StringUtils.isNotEmpty(orderQtySmall) ||
                                            StringUtils.isNotEmpty(giftQtyBig) || StringUtils.isNotEmpty(giftQtyCenter) || StringUtils.isNotEmpty(giftQtySmall)) {
                                        // Both rates come from the small-unit detail and are
                                        // counted in small units: the total is big × luRate +
                                        // center × midRate + small. A zero rate is replaced by 1,
                                        // so the divideAndRemainder calls below never divide by
                                        // zero, and that unit then counts the same as one small
                                        // unit.
                                        BigDecimal luRate = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                        BigDecimal midRate = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                                        if (!NumberUtils.isNotZero(luRate)) {
                                            luRate = BigDecimal.ONE;
                                        }
                                        if (!NumberUtils.isNotZero(midRate)) {
                                            midRate = BigDecimal.ONE;
                                        }
                                        // Regrouping runs only when center or small is non-zero,
                                        // because a big-only entry is already in its largest form.
                                        // Here it applies when the period feature is on or the
                                        // goods carry an available period. Otherwise it applies
                                        // only to truck-sale sales orders for goods with a period.
                                        if ((availablePeriodEnabled || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(orderQtyCenter) || NumberUtils.isNotZero(orderQtySmall))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal orderQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(orderQtyBig)) {
                                                orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(orderQtyCenter)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(orderQtySmall)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(orderQtySmall));
                                            }
                                            // Normalizes a mixed entry into the largest units.
                                            // With luRate 12 and midRate 6, an entry of big 1,
                                            // center 3, small 8 totals 12 + 18 + 8 = 38 small
                                            // units. 38 divided by 12 gives 3 remainder 2, and 2
                                            // divided by 6 gives 0 remainder 2, so the line
                                            // becomes big 3, center 0, small 2. Only the remainder
                                            // after whole big units is split into center and
                                            // small.
                                            BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                            orderQtyBig = ObjectUtils.toString(numerical[0]);
                                            orderQtyCenter = ObjectUtils.toString(numerical2[0]);
                                            orderQtySmall = ObjectUtils.toString(numerical2[1]);
                                        } else {
                                            // Fallback regrouping for truck-sale sales orders of
                                            // goods with an available period, used when the first
                                            // condition does not hold.
                                            if (isTruckSale() && goodsVo.getAvailablePeriod() != null && (order != null) && (order.getType() != null) && (order.getType().equals(Order.Type.salesOrder)) && (NumberUtils.isNotZero(orderQtySmall) || NumberUtils.isNotZero(orderQtyCenter))) {
                                                //处理小包装数量超出返回大包装数量
                                                BigDecimal orderQty = BigDecimal.ZERO;
                                                if (NumberUtils.isNotZero(orderQtyBig)) {
                                                    orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyBig), luRate);
                                                }
                                                if (NumberUtils.isNotZero(orderQtyCenter)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(orderQtyCenter), midRate));
                                                }
                                                if (NumberUtils.isNotZero(orderQtySmall)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(orderQtySmall));
                                                }
                                                BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                                BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                                orderQtyBig = ObjectUtils.toString(numerical[0]);
                                                orderQtyCenter = ObjectUtils.toString(numerical2[0]);
                                                orderQtySmall = ObjectUtils.toString(numerical2[1]);
                                            }
                                        }

                                        // Gift quantities are regrouped independently of sale
                                        // quantities, under the same conditions and rates.
                                        if ((availablePeriodEnabled || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(giftQtyCenter) || NumberUtils.isNotZero(giftQtySmall))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal giftQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(giftQtyBig)) {
                                                giftQty = NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(giftQtyCenter)) {
                                                giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(giftQtySmall)) {
                                                giftQty = NumberUtils.add(giftQty, NumberUtils.toBigDecimal(giftQtySmall));
                                            }
                                            BigDecimal[] numerical = giftQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);
                                            giftQtyBig = ObjectUtils.toString(numerical[0]);
                                            giftQtyCenter = ObjectUtils.toString(numerical2[0]);
                                            giftQtySmall = ObjectUtils.toString(numerical2[1]);
                                        } else {
                                            if (isTruckSale() && goodsVo.getAvailablePeriod() != null && (order != null) && (order.getType() != null) && (order.getType().equals(Order.Type.salesOrder)) && (NumberUtils.isNotZero(giftQtySmall) || NumberUtils.isNotZero(giftQtyCenter))) {
                                                //处理小包装数量超出返回大包装数量
                                                BigDecimal giftQty = BigDecimal.ZERO;
                                                if (NumberUtils.isNotZero(giftQtyBig)) {
                                                    giftQty = NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyBig), luRate);
                                                }
                                                if (NumberUtils.isNotZero(giftQtyCenter)) {
                                                    giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(NumberUtils.toBigDecimal(giftQtyCenter), midRate));
                                                }
                                                if (NumberUtils.isNotZero(giftQtySmall)) {
                                                    giftQty = NumberUtils.add(giftQty, NumberUtils.toBigDecimal(giftQtySmall));
                                                }
                                                BigDecimal[] numerical = giftQty.divideAndRemainder(luRate);
                                                BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);
                                                giftQtyBig = ObjectUtils.toString(numerical[0]);
                                                giftQtyCenter = ObjectUtils.toString(numerical2[0]);
                                                giftQtySmall = ObjectUtils.toString(numerical2[1]);
                                            }
                                        }

                                        // Type-41 entries skip regrouping limits and the stock
                                        // check entirely. They are saved through
                                        // toMinusBigDecimal.
                                        if (commonType == 41) {
                                            saveQuantities(NumberUtils.toMinusBigDecimal(orderQtyBig), NumberUtils.toMinusBigDecimal(orderQtyCenter), NumberUtils.toMinusBigDecimal(orderQtySmall), NumberUtils.toMinusBigDecimal(giftQtyBig), NumberUtils.toMinusBigDecimal(giftQtyCenter), NumberUtils.toMinusBigDecimal(giftQtySmall));
                                        } else {
                                            // Empty fields parse through NumberUtils.toBigDecimal,
                                            // so a unit left blank saves as not present.
                                            final BigDecimal newOrderQtyBig = NumberUtils.toBigDecimal(orderQtyBig), newOrderQtyCenter = NumberUtils.toBigDecimal(orderQtyCenter), newOrderQtySmall = NumberUtils.toBigDecimal(orderQtySmall);
                                            // Sale quantity in small units, for example big 2,
                                            // center 1, small 3 with rates 12 and 6 gives 24 + 6 +
                                            // 3 = 33.
                                            final double orderQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(newOrderQtyBig, luRate), NumberUtils.multiply(newOrderQtyCenter, midRate)),
                                                    newOrderQtySmall
                                            ).doubleValue();

                                            BigDecimal newGiftQtyBig = BigDecimal.ZERO, newGiftQtyCenter = BigDecimal.ZERO, newGiftQtySmall = BigDecimal.ZERO;
                                            // If no gift field was typed, the gift quantities
                                            // already on this billing are kept, and are zero if it
                                            // has no gift. This way an order-only edit neither
                                            // drops the existing gifts nor leaves them out of the
                                            // stock total. If any gift field is typed, all three
                                            // are taken from the keyboard.
                                            if (!StringUtils.isNotEmpty(giftQtyBig) && !StringUtils.isNotEmpty(giftQtyCenter) && !StringUtils.isNotEmpty(giftQtySmall)) {
                                                if (billing.haveGift()) {
                                                    newGiftQtyBig = billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO;
                                                    newGiftQtyCenter = billing.getGiftCenter() != null ? billing.getGiftCenter().getSaleQty() : BigDecimal.ZERO;
                                                    newGiftQtySmall = billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO;
                                                }
                                            } else {
                                                newGiftQtyBig = NumberUtils.toBigDecimal(giftQtyBig);
                                                newGiftQtyCenter = NumberUtils.toBigDecimal(giftQtyCenter);
                                                newGiftQtySmall = NumberUtils.toBigDecimal(giftQtySmall);
                                            }

                                            //赠品数量
                                            final double giftQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(newGiftQtyBig, luRate), NumberUtils.multiply(newGiftQtyCenter, midRate)),
                                                    newGiftQtySmall
                                            ).doubleValue();

                                            // Sale and gift quantities together, in small units,
                                            // are the figure checked against the stock limit.
                                            final double total = NumberUtils.add(orderQty, giftQty);
                                            // qty is the truck-stock limit. usefulQty is parsed
                                            // from salePriceText and is the limit for non-truck
                                            // sales.
                                            double qty = NumberUtils.toDouble(goodsVo.getQty());
                                            double usefulQty = NumberUtils.toDouble(NumberUtils.toBigDecimal(salePriceText));

                                            // For orderType 2, the qty already held by this
                                            // billing's sale and gift lines is added to the
                                            // truck-stock limit before the comparison. These
                                            // values are summed as they are, with no unit
                                            // conversion.
                                            if (orderType == 2) {
                                                BigDecimal allQty = BigDecimal.ZERO;
                                                //加上单据中已有的数量一起判断
                                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                    allQty = billing.getOrderDtlBig().getQty();
                                                }
                                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlCenter().getQty());
                                                }
                                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlSmall().getQty());
                                                }
                                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftBig().getQty());
                                                }
                                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftCenter().getQty());
                                                }
                                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftSmall().getQty());
                                                }
                                                qty = NumberUtils.toDouble(allQty) + qty;
                                            }

                                            // The stock check covers every order type except
                                            // oweGoodsOrder. An oweGoodsOrder is checked only when
                                            // orderType is 2 and the order status is finished.
                                            if (!(order.getType().equals(Order.Type.oweGoodsOrder)) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                                // Truck sales are limited by truck stock unless
                                                // allowNegativeInventory is set. Other sales are
                                                // limited by usefulQty, but only when salePriceText
                                                // is non-empty and allowOverSaleQty is not set. A
                                                // failed check shows a toast and returns false
                                                // before anything is saved.
                                                if (isTruckSale()) {
                                                    if (!allowNegativeInventory && total > qty) {
                                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                        return false;
                                                    }
                                                } else {
                                                    if (StringUtils.isNotEmpty(salePriceText)) {
                                                        if (!allowOverSaleQty && total > usefulQty) {
                                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                            saveQuantities(newOrderQtyBig, newOrderQtyCenter, newOrderQtySmall, newGiftQtyBig, newGiftQtyCenter, newGiftQtySmall);
                                        }
                                    }
                                    return true;
                                }

                                // A zero quantity removes that unit's line from the billing. A
                                // non-zero quantity writes saleQty onto the prepared detail and
                                // attaches it. Gift lines are also tagged with giftType2. The six
                                // units are handled independently, so any mix of units can be left
                                // on the billing.
                                private void saveQuantities(BigDecimal newOrderQtyBig, BigDecimal newOrderQtyCenter, BigDecimal newOrderQtySmall, BigDecimal newGiftQtyBig, BigDecimal newGiftQtyCenter, BigDecimal newGiftQtySmall) {
                                    if (NumberUtils.isNotZero(newOrderQtyBig)) {
                                        orderDtlBig.setSaleQty(newOrderQtyBig);
                                        billing.setOrderDtlBig(orderDtlBig);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtyCenter)) {
                                        orderDtlCenter.setSaleQty(newOrderQtyCenter);
                                        billing.setOrderDtlCenter(orderDtlCenter);
                                    } else {
                                        billing.removeOrderDtlCenter();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtySmall)) {
                                        orderDtlSmall.setSaleQty(newOrderQtySmall);
                                        billing.setOrderDtlSmall(orderDtlSmall);
                                    } else {
                                        billing.removeOrderDtlSmall();
                                    }
                                    if (NumberUtils.isNotZero(newGiftQtyBig)) {
                                        giftBig.setSaleQty(newGiftQtyBig);
                                        giftBig.setGiftType(giftType2);
                                        billing.setGiftBig(giftBig);
                                    } else {
                                        billing.removeGiftBig();
                                    }
                                    if (NumberUtils.isNotZero(newGiftQtyCenter)) {
                                        giftCenter.setSaleQty(newGiftQtyCenter);
                                        giftCenter.setGiftType(giftType2);
                                        billing.setGiftCenter(giftCenter);
                                    } else {
                                        billing.removeGiftCenter();
                                    }
                                    if (NumberUtils.isNotZero(newGiftQtySmall)) {
                                        giftSmall.setSaleQty(newGiftQtySmall);
                                        giftSmall.setGiftType(giftType2);
                                        billing.setGiftSmall(giftSmall);
                                    } else {
                                        billing.removeGiftSmall();
                                    }

                                    // The discount rate is taken from the first attached line
                                    // whose isUpateDiscountRate flag is set, checked in the order
                                    // big, center, small. The final fallback is
                                    // defaultDiscountRate.
                                    if ((billing.getOrderDtlBig() != null) && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                    } else if ((billing.getOrderDtlCenter() != null) && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                    } else if ((billing.getOrderDtlSmall() != null) && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                    } else if ((goodsVo.getRecentDiscountRate() != null) && (billing.getCommonType() == 1) || (billing.getCommonType() == 2) || (orderType == 41)) {
                                        billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                    } else {
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }

                                    // A billing left with no sale or gift line is removed instead
                                    // of added. Available-period data is loaded only after adding,
                                    // and only for truck-sale sales orders of goods with a period.
                                    if (billing.haveOrderDtl() || billing.haveGift()) {
                                        addBilling(billing);
                                        if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                            loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    } else {
                                        removeBilling(billing);
                                    }
                                }

                            });
                } else {
                    // The keyboard without gift rows. Gift lines already on the billing, or
                    // freshly prepared ones, still add their saleQty to the stock total.
                    numberKeyboardManager.showThreeKeyboard(isTruckSale(), goodsVo.getId(), order.getId(), ignoreWarehouse ? null : order.getDeliveryWarehouse(), goodsVo.getLuQty(), goodsVo.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall,
                            new ThreeKeyboardFragment.Callback() {

                                @Override
                                public boolean callback(String qtyBig, String qtyCenter, String qtySmall, String salePriceText) {
                                    if (StringUtils.isNotEmpty(salePriceText))
                                        salePriceText = salePriceText.replace(",", "");

                                    if (StringUtils.isNotEmpty(qtyBig) || StringUtils.isNotEmpty(qtyCenter) || StringUtils.isNotEmpty(qtySmall)) {
                                        BigDecimal luRate = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                        BigDecimal midRate = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                                        if (!NumberUtils.isNotZero(luRate)) {
                                            luRate = BigDecimal.ONE;
                                        }
                                        if (!NumberUtils.isNotZero(midRate)) {
                                            midRate = BigDecimal.ONE;
                                        }
                                        // In this path, regrouping runs first when the period
                                        // feature is enabled. In mixed billing it runs only for
                                        // type-1 truck-sale lines of goods with a period.
                                        // Otherwise it runs for truck-sale sales orders of goods
                                        // with a period.
                                        if (availablePeriodEnabled && (NumberUtils.isNotZero(qtySmall) || NumberUtils.isNotZero(qtyCenter))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal orderQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(qtyBig)) {
                                                orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(qtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(qtyCenter)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(qtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(qtySmall)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(qtySmall));
                                            }
                                            BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                            qtyBig = ObjectUtils.toString(numerical[0]);
                                            qtyCenter = ObjectUtils.toString(numerical2[0]);
                                            qtySmall = ObjectUtils.toString(numerical2[1]);
                                        } else if (isMixBilling) {
                                            if (isTruckSale() && goodsVo.getAvailablePeriod() != null && billing.getCommonType() == 1 &&
                                                    (NumberUtils.isNotZero(qtySmall) || NumberUtils.isNotZero(qtyCenter))) {
                                                //处理小包装数量超出返回大包装数量
                                                BigDecimal orderQty = BigDecimal.ZERO;
                                                if (NumberUtils.isNotZero(qtyBig)) {
                                                    orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(qtyBig), luRate);
                                                }
                                                if (NumberUtils.isNotZero(qtyCenter)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(qtyCenter), midRate));
                                                }
                                                if (NumberUtils.isNotZero(qtySmall)) {
                                                    orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(qtySmall));
                                                }
                                                BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                                BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                                qtyBig = ObjectUtils.toString(numerical[0]);
                                                qtyCenter = ObjectUtils.toString(numerical2[0]);
                                                qtySmall = ObjectUtils.toString(numerical2[1]);
                                            }
                                        } else if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && (NumberUtils.isNotZero(qtySmall) || NumberUtils.isNotZero(qtyCenter))) {
                                            //处理小包装数量超出返回大包装数量
                                            BigDecimal orderQty = BigDecimal.ZERO;
                                            if (NumberUtils.isNotZero(qtyBig)) {
                                                orderQty = NumberUtils.multiply(NumberUtils.toBigDecimal(qtyBig), luRate);
                                            }
                                            if (NumberUtils.isNotZero(qtyCenter)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.multiply(NumberUtils.toBigDecimal(qtyCenter), midRate));
                                            }
                                            if (NumberUtils.isNotZero(qtySmall)) {
                                                orderQty = NumberUtils.add(orderQty, NumberUtils.toBigDecimal(qtySmall));
                                            }
                                            BigDecimal[] numerical = orderQty.divideAndRemainder(luRate);
                                            BigDecimal[] numerical2 = numerical[1].divideAndRemainder(midRate);

                                            qtyBig = ObjectUtils.toString(numerical[0]);
                                            qtyCenter = ObjectUtils.toString(numerical2[0]);
                                            qtySmall = ObjectUtils.toString(numerical2[1]);
                                        }
                                        // This plain-keyboard path tests the billing's own type,
                                        // where the gift path tests the commonType field.
                                        if (billing.getCommonType() == 41) {
                                            saveQuantities(NumberUtils.toMinusBigDecimal(qtyBig), NumberUtils.toMinusBigDecimal(qtyCenter), NumberUtils.toMinusBigDecimal(qtySmall));
                                        } else {
                                            //销售订单库存不足判断
                                            final BigDecimal newOrderQtyBig = NumberUtils.toBigDecimal(qtyBig), newOrderQtyCenter = NumberUtils.toBigDecimal(qtyCenter), newOrderQtySmall = NumberUtils.toBigDecimal(qtySmall);
                                            final double orderQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(newOrderQtyBig, luRate), NumberUtils.multiply(newOrderQtyCenter, midRate)),
                                                    newOrderQtySmall
                                            ).doubleValue();

                                            //赠品单位
                                            final double giftQty = NumberUtils.add(
                                                    NumberUtils.add(NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, luRate), NumberUtils.multiply(giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO, midRate)),
                                                    giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO
                                            ).doubleValue();
                                            final double total = NumberUtils.add(orderQty, giftQty);
                                            double qty = NumberUtils.toDouble(goodsVo.getQty());
                                            double usefulQty = NumberUtils.toDouble(NumberUtils.toBigDecimal(salePriceText));

                                            if (orderType == 2) {
                                                BigDecimal allQty = BigDecimal.ZERO;
                                                //加上单据中已有的数量一起判断
                                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                    allQty = billing.getOrderDtlBig().getQty();
                                                }
                                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlCenter().getQty());
                                                }
                                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getOrderDtlSmall().getQty());
                                                }
                                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftBig().getQty());
                                                }
                                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftCenter().getQty());
                                                }
                                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                    allQty = NumberUtils.add(allQty, billing.getGiftSmall().getQty());
                                                }
                                                qty = NumberUtils.toDouble(allQty) + qty;
                                            }

                                            if (!(order.getType().equals(Order.Type.oweGoodsOrder)) || (orderType == 2 && order.getType().equals(Order.Type.oweGoodsOrder) && order.getStatus() != null && order.getStatus().equals(Order.Status.finished))) {
                                                if (isTruckSale()) {
                                                    if (!allowNegativeInventory && total > qty) {
                                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                        return false;
                                                    }
                                                } else {
                                                    if (StringUtils.isNotEmpty(salePriceText)) {
                                                        if (!allowOverSaleQty && total > usefulQty) {
                                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                            saveQuantities(newOrderQtyBig, newOrderQtyCenter, newOrderQtySmall);
                                        }
                                        // Refreshes the list after any non-empty entry, whether or
                                        // not it was accepted.
                                        mBillingAdapter.notifyDataSetChanged();
                                    }
                                    return true;
                                }

                                private void saveQuantities(BigDecimal newOrderQtyBig, BigDecimal newOrderQtyCenter, BigDecimal newOrderQtySmall) {
                                    if (NumberUtils.isNotZero(newOrderQtyBig)) {
                                        orderDtlBig.setSaleQty(newOrderQtyBig);
                                        billing.setOrderDtlBig(orderDtlBig);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtyCenter)) {
                                        orderDtlCenter.setSaleQty(newOrderQtyCenter);
                                        billing.setOrderDtlCenter(orderDtlCenter);
                                    } else {
                                        billing.removeOrderDtlCenter();
                                    }
                                    if (NumberUtils.isNotZero(newOrderQtySmall)) {
                                        orderDtlSmall.setSaleQty(newOrderQtySmall);
                                        billing.setOrderDtlSmall(orderDtlSmall);
                                    } else {
                                        billing.removeOrderDtlSmall();
                                    }


                                    if ((billing.getOrderDtlBig() != null) && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                    } else if ((billing.getOrderDtlCenter() != null) && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                                    } else if ((billing.getOrderDtlSmall() != null) && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                        billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                    } else if ((goodsVo.getRecentDiscountRate() != null) && (billing.getCommonType() == 1) || (billing.getCommonType() == 2) || (orderType == 41)) {
                                        billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                    } else {
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }

                                    //促销价时带上促销信息
                                    if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null && goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                                        if (NumberUtils.isNotZero(newOrderQtyBig) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                            billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                                        }
                                        if (NumberUtils.isNotZero(newOrderQtyCenter) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                            billing.getOrderDtlCenter().setTimePromotion(goodsVo.getTimePromotion());
                                        }
                                        if (NumberUtils.isNotZero(newOrderQtySmall) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                            billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                        }
                                    }

                                    if (billing.haveOrderDtl() || billing.haveGift()) {
                                        addBilling(billing);
                                        if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                            loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    } else {
                                        removeBilling(billing);
                                    }
                                }

                            });
                }

            } else {
                // Goods with a missing price bypass the keyboard. In mixed billing the line's type
                // is passed along so the goods land on the matching order.
                if (isMixBilling) {
                    addGoodsOfType(goodsVo, billing.getCommonType());
                } else {
                    addGoods(goodsVo);
                }
            }
        }
    }


    /**
     * Only the first call loads goods. Every call updates the rate and total rows, so after the
     * first call the rate row is hidden (when prices are shown) and the total row is visible.
     */
    private void startCart(int tabId) {
        if (!cartStarted) {
            showCancelableLoading(R.string.common_loading);
            billingIdList = new ArrayList<String>();
            packagePromotionGoodsIds = new ArrayList<String>();
            actionLocked = false;
            billingIdList = getGoodsIds(billings);
            packagePromotionGoodsIds = getPromotionGoodsIds(billings);
            // Package promotion goods take priority. The plain id list is loaded only when there
            // are no promotion ids.
            if (packagePromotionGoodsIds != null && packagePromotionGoodsIds.size() > 0) {
                loadPromotionGoods(packagePromotionGoodsIds, null);
            } else {
                loadGoodsByIds(billingIdList, null);
            }
            cartStarted = true;
            setButtonOffStyle(cartView);
            refreshCartIcon();
        }
        if (isShowPrice) {
            if (cartStarted) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
        if (cartStarted) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    /**
     * 暂存订单
     */
    private void temporaryOrder(boolean isAutoPrint) {
        // BooleanUtils.isFalse is false for null, so an order with an unset truck-sale flag keeps
        // its warehouse unchanged.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            // Order type 41 with a preset warehouse always uses that warehouse. Otherwise
            // defaultWarehouse is used only when a last warehouse is recorded and defaultWarehouse
            // is non-empty. In every other case the customer's delivery warehouse is used.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(defaultWarehouse)) {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }

                } else {

                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                        order.setDeliveryWarehouse(presetWarehouse);
                    } else {
                        order.setDeliveryWarehouse(defaultWarehouse);
                    }

                }

            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != null) {
                    order.setDeliveryWarehouse(presetWarehouse);
                } else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }

        // A temporarily saved order always goes out with zero received money.
        order.setReceiptMoney(BigDecimal.ZERO);
        List<OrderDtlVo> parameterDtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> parameterStockDtl = OrderUtils.getRecordParameter(records);
        SaveOrderAsyncTask saveTask = new SaveOrderAsyncTask(BillingActivityEvolution.this, order, parameterDtls,
                parameterStockDtl, location, null, false, true, false);
        saveTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(
                order.getId(), false, true, true, isAutoPrint, order, orderType));
        saveTask.execute();
        showLoading(R.string.common_save_loading);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 20, any result other than OK broadcasts that the order is finished, shows
        // the bluetooth-open-failed message and closes the screen.
        if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                YkxApplication application = (YkxApplication) getApplication();
                // commonType 1 goes to the sale list and every other type goes to the return list.
                // The lists travel through the application object, while the orders travel as
                // intent extras.
                if (isMixBilling) {
                    List<Billing> addBillings = new ArrayList<Billing>();
                    List<Billing> returnBillings = new ArrayList<Billing>();
                    for (Billing billing : billings) {
                        if (billing.getCommonType() == 1) {
                            addBillings.add(billing);
                        } else {
                            returnBillings.add(billing);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("add_serializable", addOrder);
                    intent.putExtra("return_serializable", returnOrder);
                    application.setAddBillingsList(addBillings);
                    application.setReturnBillingsList(returnBillings);
                    setResultAndFinish(intent, true, false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("serializable", order);
                    application.setBillingsList(billings);
                    setResultAndFinish(intent, true, false);
                }
            } else {
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case PrintManager.REQUEST_CONNECT_DEVICE:
                    connectPrinter(data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS));
                    break;
                case Common.REQUEST_PLACE_ORDER: {
                    //点赠品后的回调
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo gift = (OrderDtlVo) data.getSerializableExtra("gift");
                    // The gift is applied before the main line. A null quantity is ignored, and a
                    // zero quantity removes the gift.
                    if (gift != null) {
                        if (gift.getSaleQty() != null) {
                            if (gift.getSaleQty().doubleValue() != (0.0)) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                // A null sale mode keeps the mode already in use.
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setGift(gift);
                            } else {
                                removeGift(gift);
                            }
                        }
                    }
                    if (orderDtl != null) {
                        if (orderDtl.getSaleQty() != null) {
                            if (orderDtl.getSaleQty().doubleValue() != 0.0) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setOrderDtl(orderDtl);
                            } else {
                                removeGoods(orderDtl);
                            }
                        }
                    }
                    cartAdapter.notifyDataSetChanged();
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case Common.REQUEST_PLACE_ORDER_UNIT: {
                    handleBillingResult(data);
                    break;
                }
                case 60:
                    try {
                        List<Record> recordList = (List<Record>) data.getSerializableExtra("records");
                        // A non-empty list replaces the records. An empty or missing list clears
                        // the current records and resets the clicked tab's style.
                        if (recordList != null && recordList.size() > 0) {
                            records = recordList;
                            if (goodsLoaded) {
                                // While a keyword is active, the filtered list is refilled and the
                                // filter is applied again, so the new records respect the keyword.
                                if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
                                    //当使用关键字筛选时，将记录添加到filteredRecords中
                                    filteredRecords.clear();
                                    filteredRecords.addAll(recordList);
                                    filterRecords();
                                } else {
                                    refreshRecordAdapter();
                                }
                            } else {
                                records = recordList;
                                if (records.size() > 0) {
                                    enterFilterMode();
                                }
                            }
                        } else {
                            goodsLoaded = false;
                            records.clear();
                            clickedTab.setBackgroundResource(R.drawable.btn_select_goods_off);
                            clickedTab.setTextColor(getResources().getColor(R.color.common_gray_text));
                            // Filter mode is left only when the cleared tab is the cart tab.
                            if (clickedTab.equals(cartView)) {
                                exitFilterMode();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 61: {
                    // Re-enables finishing and unlocks actions on every result from the confirm
                    // screen.
                    findViewById(R.id.tv_finish).setEnabled(true);
                    if (isMixBilling) {
                        actionLocked = false;
                        OrderVo addOrder = (OrderVo) data.getSerializableExtra("add_order");
                        OrderVo returnOrder = (OrderVo) data.getSerializableExtra("return_order");
                        location = (MapLocation) data.getSerializableExtra("location_key");
                        if (addOrder != null) {
                            this.addOrder = addOrder;
                            if (BooleanUtils.isFalse(this.addOrder.getIsTruckSale())) {
                                // During a mixed update, the sale order keeps the warehouse it
                                // came back with.
                                if (BooleanUtils.isFalse(mixUpdate)) {
                                    // 设置发货仓库
                                    this.addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                        }
                        if (returnOrder != null) {
                            this.returnOrder = returnOrder;
                            if (BooleanUtils.isFalse(this.returnOrder.getIsTruckSale())) {
                                // A preset warehouse on the return order keeps its returned
                                // warehouse.
                                if (StringUtils.isEmpty(presetWarehouse)) {
                                    // 设置发货仓库
                                    this.returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                        }
                        boolean isAutoPrint = data.getBooleanExtra("is_print", false);
                        boolean isSignature = data.getBooleanExtra("is_signature", false);
                        // With a signature requested, submitting waits for the signature screen
                        // (request 62). The break skips the immediate submit below.
                        if (isSignature) {
                            calculateTotal();
                            startActivityForResult(ScrawlActivity.class, 62);
                            break;
                        }
                        calculateTotal();
                        submitOrder(isAutoPrint);
                        break;
                    } else {
                        actionLocked = false;
                        OrderVo order = (OrderVo) data.getSerializableExtra("order");
                        location = (MapLocation) data.getSerializableExtra("location_key");
                        if (order != null) {
                            // The returned order replaces the current one. Non-truck-sale orders
                            // are always reset to the customer's delivery warehouse.
                            this.order = order;
                            // 设置发货仓库
                            if (BooleanUtils.isFalse(this.order.getIsTruckSale())) {
                                this.order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                            }

                            boolean isAutoPrint = data.getBooleanExtra("is_print", false);
                            boolean isSignature = data.getBooleanExtra("is_signature", false);
                            if (isSignature) {
                                startActivityForResult(ScrawlActivity.class, 62);
                                break;
                            }
                            saveOrUpdate(isAutoPrint);
                        }
                        break;
                    }
                }
                case 62: {
                    findViewById(R.id.tv_finish).setEnabled(true);
                    String imgPath = data.getStringExtra("img_path");
                    // The same signature path goes to every order present, which is then submitted
                    // without auto print whatever is_print was earlier.
                    order.setSignatureImageUrl(imgPath);
                    if (addOrder != null) {
                        addOrder.setSignatureImageUrl(imgPath);
                    }
                    if (returnOrder != null) {
                        returnOrder.setSignatureImageUrl(imgPath);
                    }
                    submitOrder(false);
                    break;
                }
                case Common.SCANNIN_GREQUEST_CODE:
                    //扫码结束后的回调
                    String upc = data.getStringExtra("result");
                    loadGoods(upc);
                    break;
                case 72:
                    OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    if (orderDtl != null) {
                        if (orderDtl.getSaleQty() != null) {
                            // A zero quantity removes the line. A null quantity leaves the cart
                            // unchanged, but the adapters are still refreshed.
                            if (orderDtl.getSaleQty().doubleValue() != 0.0) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setOrderDtl(orderDtl);
                            } else {
                                //当数量为零时，将当前项移除
                                removeGoods(orderDtl);
                            }
                        }
                    }
                    cartAdapter.notifyDataSetChanged();
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                    handleBillingResult(data);
                    break;
                // Handled the same way as the non-mixed branch of request 61.
                case 611: {
                    actionLocked = false;
                    OrderVo order = (OrderVo) data.getSerializableExtra("order");
                    location = (MapLocation) data.getSerializableExtra("location_key");
                    if (order != null) {
                        this.order = order;
                        // 设置发货仓库
                        if (BooleanUtils.isFalse(this.order.getIsTruckSale())) {
                            this.order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                        // 自动打印标识
                        boolean isAutoPrint = data.getBooleanExtra("is_print", false);
                        // 签名打印标识
                        boolean isSignature = data.getBooleanExtra("is_signature", false);
                        //签名
                        if (isSignature) {
                            startActivityForResult(ScrawlActivity.class, 62);
                            break;
                        }
                        saveOrUpdate(isAutoPrint);
                    }
                    break;
                }
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            // 返回上次编辑的结果
            findViewById(R.id.tv_finish).setEnabled(true);
            // A cancelled child screen can still return the order as it was last edited. That
            // order is kept so those edits survive.
            actionLocked = false;
            OrderVo order;
            if ((order = (OrderVo) data.getSerializableExtra("order")) != null) {
                this.order = order;
            }
        }
        // Runs for every result, including the unmatched ones.
        mBillingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackClick(View v) {
        // Leaving with items in the billing list needs confirmation. An empty list returns the
        // order id as RESULT_OK.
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
        // An open right drawer is closed first, and the back press goes no further.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpen = false;
        } else {
            if (billings != null && billings.size() > 0) {
                showConfirmDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("order_id", order.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down while the drawer is open can hide the keyboard. The event is always
        // passed on.
        if (drawerOpen) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (editFragment.isHideInput(v, ev)) {
                    editFragment.hideSoftInput(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isInputStatus() {
        // Counts as input state when the list is shorter than 90% of its first measured height.
        return listView.getHeight() < listHeightThreshold;
    }
    @Override
    public boolean obtainWidgetInfo() {
        //当列表高度不为0并且阈值为0的情况下进行阈值的计算
        if (listView.getHeight() != 0 && listHeightThreshold == 0) {
            listHeightThreshold = (int) (listView.getHeight() * 0.90);
            return false;
        }
        return true;
    }

    // 异步获取定位结果
    public void getLocationInformation(boolean IsGetLocation) {

        // When the flag is false, nothing starts. The result arrives asynchronously through
        // locationUtils.
        if (IsGetLocation) {
            locationUtils.start();
        }
    }

    public boolean isLocationEnabled() {
        boolean isOpen = true;
        // From API 19, location mode OFF or a missing setting counts as disabled. Earlier versions
        // count an empty allowed-providers list as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                    isOpen = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                isOpen = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                isOpen = false;
            }
        }
        return isOpen;
    }

    @Override
    public void onClick(final View view) {
        // While actionLocked is true, every click is ignored, including the cancelEdit() below.
        if (actionLocked == true) {
            return;//操作已经被锁定，点击任何按钮都无效
        }
        // Any edit in progress is cancelled before any button action runs.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.btn_classify:
                //筛选条件
                SharedPreferencesUtils.putBoolean(this, "user", "is_mix_updata", mixUpdate);
                beginToScreen();
                break;
            case R.id.layout_cart:
                //如果购物车为0 显示提示信息
                if (billings.size() <= 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    startCart(1);
                }
                break;
            case R.id.tv_usually_orders:
            case R.id.tv_promotion:
            case R.id.tv_in_stock:
            case R.id.tv_all:
            case R.id.tv_recommend:
                //常用单 | 推荐 | 促销 | 库存 | 全部 切换
                switchGoodsTab((TextView) view);
                exitEditMode();
                break;
            case R.id.txt_discount:
                if (!cartStarted) {
                    showDiscountKeyboard();
                }
                break;
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.tv_yet_record:
                if (records.size() > 0) {
                    enterFilterMode();
                } else {
                    ToastUtils.showShort(R.string.toast_no_yet_record);
                }
                break;
            case R.id.tv_finish:
                // The finish button is disabled first so that a second tap cannot submit twice.
                // Every early return below turns it back on. On the path that reaches
                // checkCreditAndSubmit() it stays disabled here.
                findViewById(R.id.tv_finish).setEnabled(false);
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                } else {
                    // 检测是否有未填写价格的选项
                    if (isMixBilling) {
                        // 区分销售商品与退货商品
                        List<Billing> saleBillings = new ArrayList<>();
                        List<Billing> returnBillings = new ArrayList<>();
                        for (Billing b : billings) {
                            if (b.getCommonType() == 1) {
                                saleBillings.add(b);
                            } else {
                                returnBillings.add(b);
                            }
                        }

                        // 检测未填写价格的选项
                        for (Billing bl : saleBillings) {
                            if (bl.haveOrderDtl()) {
                                if (bl.getOrderDtlBig() != null && !NumberUtils.isNotZero(bl.getBigSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlBig().getGoodsName() + "】" + " 整件销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlCenter() != null && !NumberUtils.isNotZero(bl.getCenterSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlCenter().getGoodsName() + "】" + " 中包装销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlSmall() != null && !NumberUtils.isNotZero(bl.getSmallSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlSmall().getGoodsName() + "】" + " 基本销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                }
                            }
                        }

                    } else if (order != null && order.getType() != null && !order.getType().equals(Order.Type.returnOrder)) {
                        for (Billing bl : billings) {
                            if (bl.haveOrderDtl()) {
                                if (bl.getOrderDtlBig() != null && !NumberUtils.isNotZero(bl.getBigSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlBig().getGoodsName() + "】" + " 整件销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlCenter() != null && !NumberUtils.isNotZero(bl.getCenterSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlCenter().getGoodsName() + "】" + " 中包装销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                } else if (bl.getOrderDtlSmall() != null && !NumberUtils.isNotZero(bl.getSmallSalePrice())) {
                                    ToastUtils.showInitToast("商品【" + bl.getOrderDtlSmall().getGoodsName() + "】" + " 基本销售单价为0,请先修改销售单价");
                                    findViewById(R.id.tv_finish).setEnabled(true);
                                    return;
                                }
                            }
                        }
                    }
                    // Totals are recalculated right before the credit check, so the check sees the
                    // current cart.
                    calculateTotal();
                    checkCreditAndSubmit();
                }
                break;
            case R.id.txt_title:
            case R.id.txt_title_small:
                // Guards run in this order: backend permission, then today's sale mode, then
                // mixed-update editing. After that, hasLastWarehouse() decides whether a click
                // toggles truck sale or toggles the temporary delivery warehouse.
                if (BooleanUtils.isFalse(billingTypeSwitchable)) {
                    ToastUtils.showLong("后台权限不允许开单切换类型！");
                } else if (saleMode2 == 1) {
                    ToastUtils.showLong("您今天已经交过账了，无法再继续开车销单。");
                } else if (BooleanUtils.isTrue(mixUpdate)) {
                    ToastUtils.showLong("修改订单时，切换单据类型");
                } else if (hasLastWarehouse()) {
                    if (orderType == 2) {
                        ToastUtils.showLong("修改订单时，切换单据类型");
                    } else {
                        if (CollectionUtils.isNotEmpty(billings)) {
                            // A non-empty cart needs confirmation, and confirming empties it.
                            // Cancelling leaves the cart, flags and warehouse unchanged.
                            DialogUtils.showDialog(BillingActivityEvolution.this, R.string.tips, R.string.dialog_change_order_type_tips, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    billings.clear();
                                    calculateTotal();
                                    if (BillingActivityEvolution.this.cartStarted) {
                                        if (cartAdapter != null) {
                                            cartAdapter.notifyDataSetChanged(null);
                                        }
                                    }
                                    hasSpecialGoods = false;
                                    // This inverts the current truck-sale state and writes it
                                    // back, so each confirmed click flips it once.
                                    deliveryWarehouseFlag = isTruckSale();
                                    if (deliveryWarehouseFlag) {
                                        deliveryWarehouseFlag = false;
                                    } else {
                                        deliveryWarehouseFlag = true;
                                    }
                                    setTruckSale(deliveryWarehouseFlag);
                                    // Goods are reloaded from index 0 after the switch, so the
                                    // list matches the new setting.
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
                            hasSpecialGoods = false;
                            deliveryWarehouseFlag = isTruckSale();
                            if (deliveryWarehouseFlag) {
                                deliveryWarehouseFlag = false;
                            } else {
                                deliveryWarehouseFlag = true;
                            }
                            setTruckSale(deliveryWarehouseFlag);
                            showLoading();
                            loadingData(0);
                            setShowDeliveryWarehouse();
                        }
                    }


                } else {
                    if (orderType == 2) {
                        ToastUtils.showLong("修改订单时，不能切换发货仓库");
                    } else {
                        // With no defaultWarehouse configured, this branch does nothing on click.
                        if (StringUtils.isNotEmpty(defaultWarehouse)) {
                            if (CollectionUtils.isNotEmpty(billings)) {
                                DialogUtils.showDialog(BillingActivityEvolution.this, R.string.tips, R.string.dialog_use_temporary_delivery_warehouse_tips, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        billings.clear();
                                        calculateTotal();
                                        if (BillingActivityEvolution.this.cartStarted) {
                                            if (cartAdapter != null) {
                                                cartAdapter.notifyDataSetChanged(null);
                                            }
                                        }
                                        // Here hasSpecialGoods marks that the temporary warehouse
                                        // is in use. If it is false, the order switches to
                                        // defaultWarehouse. If it is true, it switches back to the
                                        // customer's delivery warehouse.
                                        if (BooleanUtils.isFalse(hasSpecialGoods)) {
                                            hasSpecialGoods = true;
                                            order.setDeliveryWarehouse(defaultWarehouse);
                                        } else {
                                            hasSpecialGoods = false;
                                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                        }
                                        updateDeliveryWarehouse();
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
                                if (BooleanUtils.isFalse(hasSpecialGoods)) {
                                    hasSpecialGoods = true;
                                    order.setDeliveryWarehouse(defaultWarehouse);
                                } else {
                                    hasSpecialGoods = false;
                                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                                updateDeliveryWarehouse();
                                showLoading();
                                loadingData(0);
                                setShowDeliveryWarehouse();
                            }


                        }
                    }
                }
                break;
            case R.id.tv_temporary:
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    // A cart that holds both sale and return lines is saved through
                    // saveSeparateOrders; otherwise temporaryOrder is used.
                    if (hasBothOrderTypes()) {
                        saveSeparateOrders(true);
                    } else {
                        temporaryOrder(true);
                    }
                }
                break;
            case R.id.ob_select_order_type:
                // Outside mixed billing this button only shows a message. The order type is never
                // changed here.
                if (!isMixBilling) {
                    if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                        ToastUtils.showLong("新增或修改欠货单时不能改变订单类型");
                    } else if (orderType == 2) {
                        ToastUtils.showLong("订单修改时不能改变订单类型");
                    }
                } else {
                    if (!autoCalculate) {
                        ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                    } else {
                        // commonType toggles between 1 and 41. Any other value is left as it is,
                        // but the order swap below still runs.
                        if (commonType == 1) {
                            commonType = 41;
                        } else if (commonType == 41) {
                            commonType = 1;
                        }

                        // 在销售单与退货单之间切换当前订单
                        if (order == addOrder) {
                            if (returnOrder == null) {
                                returnOrder = createOrder(41);
                            }
                            order = returnOrder;
                        } else if (order == returnOrder) {
                            if (addOrder == null) {
                                addOrder = createOrder(1);
                            }
                            order = addOrder;
                        }

                        orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(commonType));

                        // orderType follows commonType, so it becomes 1 or 41 after a toggle. This
                        // also moves it away from 2, the value checked elsewhere for editing.
                        switch (commonType) {
                            case 1:
                                orderType = 1;
                                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                                break;
                            case 41:
                                orderType = 41;
                                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                                break;
                        }

                        setShowDeliveryWarehouse();
                        // The swipe menu creator is set again after the type changes, before the
                        // goods reload.
                        listView.setMenuCreator(mSwipeMenuCreator);
                        loadingData(0);
                    }

                }
                break;
            case R.id.iv_search_result:
                // checked and isLoadingGoods always flip together here, and the icon shows the new
                // state. Goods reload from index 0 in both directions.
                if (checked) {
                    isLoadingGoods = false;
                    searchResultIcon.setImageDrawable(BillingActivityEvolution.this.getResources().getDrawable(R.mipmap.icon_menu_search));
                    checked = false;
                    loadingData(0);
                } else {
                    isLoadingGoods = true;
                    searchResultIcon.setImageDrawable(BillingActivityEvolution.this.getResources().getDrawable(R.mipmap.search));
                    checked = true;
                    loadingData(0);
                }

                // Fragments are initialised again after every toggle of the search mode.
                initFragments();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "goods", new TreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult result) {
                        // A null result, or filters equal to the current ones, triggers no reload.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_billing);

        // The fields keep the values stored under these preference keys. Note that isLocked reads
        // "is_show_the_goods_format" and isPrinting defaults to true.
        isLocked = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        isDelivery = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        isPrinting = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        goodsPriceType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        availablePeriodEnabled = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        // A null preference defaults to true, which allows switching to return orders (see the
        // ob_select_order_type case).
        this.autoCalculate = PrincipalUtils.getEnableBillingReturnOrder(this) != null ? PrincipalUtils.getEnableBillingReturnOrder(this) : true;

        searchResultIcon = (ImageView) findViewById(R.id.iv_search_result);
        saleMode2 = SharedPreferencesUtils.getInt(this, "user", "mnum", 0);
        // When sale mode is 1, confirming the dialog closes the activity. Initialisation below
        // still runs either way.
        if (saleMode2 == 1) {
            DialogUtils.showDialog(BillingActivityEvolution.this, R.string.tips, getString(R.string.dialog_car_sales_account_after), R.string.deny, R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BillingActivityEvolution.this.finish();
                }
            });
        }

        // Both user settings are requested before the event, data and view setup.
        loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        loadUserSetting(EnterpriseUserSetting.Code.defaultReturnWarehouse);
        initEvent();
        initData();
        initView();
        showLoading(R.string.loading_select_type);
        loadGoodsSelectTypes();
        loadSettings();
    }

    /**
     * The adapter gets as many entries as records has. Every entry is the same empty GoodsVo
     * instance, so only the count carries information.
     */
    public void refreshRecordAdapter() {
        List<GoodsVo> list = new ArrayList<>();
        GoodsVo vo = new GoodsVo();
        for (int i = 0; i < records.size(); i++) {
            list.add(vo);
        }
        mBillingAdapter.notifyDataSetChanged(list);
    }

    /**
     * 在Billing中检索商品
     *
     * @param currentGoods 搜索的值
     * @return 返回包含搜索后的集合
     */
    public List<Billing> searchForKeyword(String currentGoods) {
        List<Billing> list = new ArrayList<Billing>();
        // A null billings list gives an empty result. Matching is case-sensitive, an empty keyword
        // matches every billing, and a null keyword throws a NullPointerException from
        // String.contains.
        if (billings != null) {

            for (Billing billing : billings) {
                // 检索已选商品
                if (billing.getGoodsName().contains(currentGoods)) {
                    list.add(billing);
                }
            }
        }
        return list;
    }

    /**
     * 同步数据
     *
     * @param showProgress 是否显示进度界面
     */
    public void syncData(final boolean showProgress) {
        if (showProgress) {
            showLoading(R.string.common_sync_data);
        }
        // The slow-sync message is set even when showProgress is false.
        updateLoadingMessage(R.string.common_sync_data_slow);
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(
                this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Status 0 reloads goods and the unit price scale. Statuses 1 and 3 dismiss
                // loading and show an error, with wording that depends on showProgress. Status 8
                // dismisses loading and shows its message. Any other status is ignored.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (showProgress) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        //加载小数位数
                        FieldLengthLimit.loadUnitPriceScale(BillingActivityEvolution.this);
                        break;
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        dismissLoading();
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                }
            }
        });
        syncAsyncTask.execute();

    }

    /**
     * Handles the result of saving one order. Status 0 leads to printing, broadcasting and
     * finishing, 6 shows the dirty data message, and any other status goes to handleMessage.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        private String message;
        private boolean printEnabled;
        private boolean keepOpen;
        private boolean showMessage;
        private boolean showSuccessToast;
        private OrderVo order;
        private int operationType;

        public EditOrderAsyncTaskCallback(String message, boolean printEnabled, boolean keepOpen, boolean showMessage, boolean successToast, OrderVo order, int operationType) {
            this.message = message;
            this.printEnabled = printEnabled;
            this.keepOpen = keepOpen;
            this.showMessage = showMessage;
            this.showSuccessToast = successToast;
            this.order = order;
            this.operationType = operationType;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // 0: success, 6: dirty data
            switch(result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    if(showMessage) {
                        deleteTemporaryOrder(message);
                    }
                    if(showSuccessToast) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("serializable", order);
                    ((YkxApplication) getApplication()).setBillingsList(billings);
                    // With keepOpen set, printing is skipped even when enabled, and the else
                    // branch finishes with keepOpen.
                    if(printEnabled && !keepOpen) {
                        if (PrintManager.isBluetoothConnection()) {
                            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(billings);
                            // Only the customer lookup is guarded, and printOrder still receives
                            // the order as given.
                            if (order != null) {
                                PrintManager.loadCustomerDetails(order.getCustomer());
                            }
                            PrintManager.printOrder(order, orderDtlVos);
                            // Only type 1 sends the finish broadcast with the order; every other
                            // type sends an update broadcast through the same intent that carries
                            // the order extra.
                            if (operationType == 1) {
                                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                            } else {
                                intent.setAction("ue.ykx.broadcast.order.update");
                                BroadcastManager.sendBroadcast(intent);
                            }
                            setResultAndFinish(intent, false, false);
                        } else if(PrintManager.isEnable(BillingActivityEvolution.this)) {
                            if(operationType == 1 || operationType == 41) {
                                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                            }
                            setResultAndFinish(intent, true, false);
                        }
                    } else {
                        // Without printing, type 82 also sends the finish broadcast; the
                        // printer-enabled branch above sends it only for 1 and 41.
                        if(operationType == 1 || operationType == 41 || operationType == 82) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        setResultAndFinish(intent, false, keepOpen);
                    }
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 5);
            }

            // Runs after every status, including dirty data and other failures.
            dismissLoading();
        }
    }

    private class EditTwoOrdersAsyncTaskCallback implements AsyncTaskCallback {
        private String message;
        private boolean printEnabled;
        private boolean keepOpen;
        private boolean showMessage;
        private boolean showSuccessToast;
        private int requestCode;

        public EditTwoOrdersAsyncTaskCallback(String message, boolean printEnabled, boolean keepOpen, boolean showMessage, boolean showSuccessToast, int requestCode) {
            this.message = message;
            this.printEnabled = printEnabled;
            this.keepOpen = keepOpen;
            this.showMessage = showMessage;
            this.showSuccessToast = showSuccessToast;
            this.requestCode = requestCode;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // 0: success, 6: dirty data
            switch(result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    // These flags are set before finishMixOrder runs and are never reset here.
                    if(requestCode == 1) {
                        addPending = true;
                    } else if(requestCode == 41) {
                        isSubmitted = true;
                    }
                    // Unlike the single-order callback, the temporary order is deleted only when
                    // message is non-empty.
                    if(showMessage && StringUtils.isNotEmpty(message)) {
                        deleteTemporaryOrder(message);
                    }

                    finishMixOrder(printEnabled, keepOpen, showMessage, showSuccessToast);

                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 5);
            }

            dismissLoading();
        }
    }
}
