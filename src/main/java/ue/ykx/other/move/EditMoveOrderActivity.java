/*
 * Lets the user pick goods and quantities for a stock transfer between an out warehouse and an in
 * warehouse, either as a new transfer or as an edit of an existing one (type 2). onCreate works
 * out the real and filter warehouses from the intent, the login roles and preferences, then
 * loadSettings fetches server settings. Only its callback runs initViews, which builds adapters,
 * listeners and the list and starts the first page load. Each goods load may auto-fill the shared
 * moveOrders list, which the goods adapter, the cart adapter and the cart click listener all hold;
 * calculateTotal, refreshView and refreshCartStatus turn that list into the displayed totals.
 * Finishing hands a MoveVo and its details to a finish screen, whose result (after a signature
 * when required) triggers the save or update task.
 */
package ue.ykx.other.move;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForMoveAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.SaveMoveAsyncTask;
import ue.core.biz.asynctask.UpdateMoveAsyncTask;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.EditMoveOrderFinishActivity;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.move.adapter.GoodsVoForMoveListAdapter;
import ue.ykx.other.move.adapter.MoveShoppingCarListAdapter;
import ue.ykx.other.move.listener.MoveShoppingCarListOnItemClickListener;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 编辑调拨订单
 */
public class EditMoveOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three goods-filter tabs; selectGoodsTab highlights one of them and showCart greys all
     * three.
     */
    private TextView allTab, historySaleTab, promotionTab;
    private TextView warehouseOutText, warehouseInText;// 调出仓库、调入仓库文本
    /**
     * Auto-fill rule read from the intent for new transfers: "1" fills from positive sale
     * quantities, "2" from negative stock, and any other value adds nothing; in return mode the
     * goods query always gets "0" instead.
     */
    private String autoGoodsType = "0";// 商品过滤类型
    private PullToRefreshSwipeMenuListView goodsListView;
    private DrawerLayout mDrawerLayout;
    /**
     * Settings returned by loadSettings, keyed by code; applySettings is the only reader.
     */
    private Map<Setting.Code, Setting> settings;
    /**
     * Goods ids of the current cart, rebuilt on every classify click and handed to the colon
     * screen fragment.
     */
    private List<String> selectedGoodsIds = new ArrayList<>();
    private MoveShoppingCarListAdapter cartAdapter;
    private FragmentManager fragmentManager;
    /**
     * Selected tab; it is sent with every goods query and to both screen fragments.
     */
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;//当前选项卡
    private GoodsVoForMoveListAdapter goodsAdapter;
    /**
     * Cleared once the first auto-fill of a new transfer has run, or once the existing details of
     * a type 2 transfer have loaded with goods; see the callbacks of loadGoodsList and
     * loadGoodsForDtls.
     */
    private boolean isFirst = true;// 是否首次
    /**
     * Only matters in return mode, where isFirst stays set: it is cleared after the first stock
     * fill so later loads do not add the stock again.
     */
    private boolean needRefreshReturn = true;// 退货模式下是否需要刷新数据
    private TextView entryNumText, totalText, cartEntryNumText, cartTotalText, cartCountText;// 条目数、合计、购物车条目数、购物车合计
    private String keyword;// 搜索关键字
    private boolean keywordChanged = false;// 关键字是否变化
    private boolean returnMode = false;// 退货模式(默认否)
    /**
     * All goods rows loaded so far, with later pages appended in order; the one-key add fills from
     * this list, so it still holds the package-promotion rows that are removed from the adapter.
     */
    private List<GoodsVoForMove> goodsVoList;// 商品列表
    private boolean showGoodsFormat, showGoodsCode;
    /**
     * Multi-field filter chosen through the screen manager; null means no filter.
     */
    private FieldFilterParameter[] mParams;// 多字段搜索参数
    /**
     * Next page to request: set to 1 after page 0 loads, then advanced by the callback's offset
     * after each later page.
     */
    private int page;// 页码
    private int loadingPage = -1;// 仍在加载的后续页页码，没有时为-1
    /**
     * Filter warehouses sent with the goods query and compared by checkReturnMode; both start
     * empty and are set in onCreate.
     */
    private String filterWarehouseIn = "";
    private String filterWarehouseOut = "";
    private String warehouseOut;// 调出仓库
    private String warehouseIn;// 调入仓库
    /**
     * cartStateRow is shown in cart mode and stateRow otherwise; both are looked up at the end of
     * initViews.
     */
    private TableRow cartStateRow, stateRow;//购物车状态
    private ImageView cartIcon;// 购物车图标
    private ScreenManager screenManager;
    private TextView emptyAllButton;
    private NewScreenFragmentColon colonScreenFragment;
    private TextView addEmptyButton;
    private View footerView;
    private LoadErrorViewManager loadErrorManager;
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Set from the goodsCategoryLevels setting: "0" opens the tree screen fragment and "1" the
     * colon fragment when classify is pressed.
     */
    private String goodsCategoryLevel;
    private EditStatusManager editStatusManager;// 编辑模式管理器
    /**
     * The cart: one MoveOrder per goods, each holding up to three unit details. The same list
     * object is held by goodsAdapter, cartAdapter and cartItemClickListener, so code that replaces
     * it must hand the new list to them again; clear and removeAll keep it shared.
     */
    private List<MoveOrder> moveOrders;
    /**
     * Goods ids collected from existing details; the retry in loadGoodsForDtls reads this field.
     */
    private List<String> goodsIds;// 商品ID列表
    // 合计
    private BigDecimal totalLuQty = BigDecimal.ZERO;
    private BigDecimal totalMidQty = BigDecimal.ZERO;
    private BigDecimal totalQty = BigDecimal.ZERO;
    private BigDecimal totalLuMoney = BigDecimal.ZERO;
    private BigDecimal totalMidMoney = BigDecimal.ZERO;
    private BigDecimal totalMoney = BigDecimal.ZERO;
    /**
     * Details returned by the finish screen and submitted by submitMove.
     */
    private List<MoveDtl> moveDtls;
    /**
     * The transfer being edited (type 2) or the one built by finishEdit; it is replaced by the
     * finish screen's result.
     */
    private MoveVo moveVo;
    /**
     * Intent extra "type": 2 edits and updates an existing transfer, any other value saves a new
     * one, 1 also stamps the current date in finishEdit, and -1 means the extra was absent.
     */
    private int moveType;
    private ImageView moveImageView;
    /**
     * True while the right drawer is open; dispatchTouchEvent checks it.
     */
    private boolean drawerOpened;
    /**
     * When true the list shows cartAdapter instead of goodsAdapter, and row positions refer to
     * cart entries.
     */
    private boolean cartMode = false;// 在购物车中操作
    /**
     * Set from the approveOrderAvailableQtyControl setting ("1" means true). applySettings runs
     * before initViews, so the adapter built in initAdapters and the screen fragments get the
     * loaded value.
     */
    private boolean compareWithStock = false;// 销售下单是否需与可用库存比较
    /**
     * Preference fallback for the in warehouse when no last warehouse is stored.
     */
    private String temporaryWarehouse = "";// 临时收货仓
    /**
     * carRequirePriceSource setting: false when its value is "0", true for any other value, null
     * included.
     */
    private boolean priceFromSource = false;

    /**
     * Builds one revoke item per row. The goods is looked up through goodsAdapter at the row
     * position, and findOrCreateMoveOrder returns a new, unlisted MoveOrder when that goods has no
     * cart entry; the item is greyed out when the order has no details.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu swipeMenu, final int position) {
            SwipeMenuItem item1 = new SwipeMenuItem(
                    getApplicationContext());
            GoodsVoForMove goodsVoForMove = goodsAdapter.getItem(position);
            String goodsId = "";
            if (goodsVoForMove != null) {
                goodsId = goodsVoForMove.getGoodsId();
            }
            // Final so the click listener acts on the order resolved when the menu was built.
            final MoveOrder moveOrder = findOrCreateMoveOrder(goodsId);
            // In cart mode every row is a cart entry, so the item is always shown as active.
            if (cartMode) {
                item1.setBackground(R.drawable.btn_slide_delete_selector);
            } else if (moveOrder.haveMoveOrderDtl()) {
                item1.setBackground(R.drawable.btn_slide_delete_selector);
            } else {
                item1.setBackground(R.color.selected_gray);
            }
            item1.setWidth(ScreenInfo.dpCpx(72));
            item1.setTitle(R.string.repeal);
            item1.setTitleSize(16);
            item1.setTitleColor(Color.WHITE);
            item1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In cart mode the row position indexes the list currently shown by the cart adapter.
                    if (cartMode) {
                        // Removes the cart adapter's item at this position, which comes from the
                        // search results while a keyword is active, then refreshes the status
                        // line, the cart list and the totals.
                        moveOrders.remove(cartAdapter.getItem(position));
                        refreshCartStatus(moveOrders);
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        calculateTotal();
                    } else {
                        // Outside cart mode a goods without details has nothing to remove; the
                        // goods list is redrawn either way.
                        if (moveOrder.haveMoveOrderDtl()) {
                            removeMoveOrder(moveOrder);
                        }
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
            });

            swipeMenu.addMenuItem(item1);
        }
    };

    /**
     * Created in initListeners; initListView and the tab switch in onClick install it on the list.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Handles taps on cart rows; its order list must be set again whenever moveOrders is replaced.
     */
    private MoveShoppingCarListOnItemClickListener cartItemClickListener;

    /**
     * Pull-down reloads page 0 and ends the refresh animation at once; pull-up asks for the page
     * held in the page field, which loadGoodsList skips while that same page is still loading.
     */
    private PullToRefreshBase
            .OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase
                    .OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadGoodsList(0);
            // 刷新完成
            goodsListView.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 去读取多一页数据
            loadGoodsList(page);
        }
    };
    /**
     * Tree-style category fragment shown in the drawer when goodsCategoryLevel is "0".
     */
    private NewScreenFragmentEdit newScreenFragmentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are added first so the drawer and its container exist; the price-source
        // setting loads alongside the settings list started at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_move_order);

        // 公共参数
        moveType = getIntent().getIntExtra("type", -1);
        // Null for a new transfer; only a type 2 call with a move takes the edit branches below.
        moveVo = (MoveVo) getIntent().getSerializableExtra("move");
        initFragments();
        loadIsPrintPrice(Setting.Code.carRequirePriceSource);

        temporaryWarehouse = SharedPreferencesUtils.getString(getApplication(), "user", "temporary_delivery_warehouse", "");

        // 初始化一些参数
        if (moveType == 2 && moveVo != null) {
            // Editing keeps the transfer's own warehouses and disables swapping them; new
            // transfers get their warehouses later in initViews.
            warehouseIn = moveVo.getWarehouseIn();
            warehouseOut = moveVo.getWarehouseOut();
            moveImageView = (ImageView) findViewById(R.id.iv_move);
            moveImageView.setEnabled(false);// 不能切换仓库
        } else {
            autoGoodsType = getIntent().getStringExtra("auto_goods_type_value");
            if (StringUtils.isEmpty(autoGoodsType)) {
                autoGoodsType = "0";
            }
        }
        // Management users, and logistics users whose last role is warehouse keeper, filter an
        // edited transfer by its car and salesman warehouses, falling back to its in and out
        // warehouses when those are empty.
        if ((
                PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization
                        .mgmtApp) ||
                        (PrincipalUtils.isLoginAuthorizationIn(this,
                                LoginAuthorization.logisticsApp) &&
                                PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role
                                        .whKeeper)
                        )) && moveType == 2 && moveVo != null) {
            filterWarehouseIn = moveVo.getCarWarehouse();
            filterWarehouseOut = moveVo.getSaleManWarehouse();
            if (StringUtils.isEmpty(filterWarehouseIn)) {
                filterWarehouseIn = moveVo.getWarehouseIn();
            }
            if (StringUtils.isEmpty(filterWarehouseOut)) {
                filterWarehouseOut = moveVo.getWarehouseOut();
            }
        } else {
            // Logistics users take both filters from the intent. Others use the last stored
            // warehouse as the in filter, then the temporary warehouse; when neither exists a
            // logout prompt is shown and the in filter stays as the intent left it.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
                filterWarehouseIn = getIntent().getStringExtra("warehouse_in");
                filterWarehouseOut = getIntent().getStringExtra("delivery_warehouse");
            } else {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    filterWarehouseIn = PrincipalUtils.getLastWarehouse(this);
                    filterWarehouseOut = getIntent().getStringExtra("delivery_warehouse");
                } else {
                    //临时收货仓库
                    if (StringUtils.isEmpty(temporaryWarehouse)) {
                        ToastUtils.showLong("请注销后再试!");
                    } else {
                        filterWarehouseIn = temporaryWarehouse;
                    }
                    filterWarehouseOut = getIntent().getStringExtra("delivery_warehouse");
                }
            }
        }

        // initViews runs only from this task's callback, after both success and failure.
        loadSettings();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
       // While the drawer is open, a touch down that the fragment judges to be outside its input
       // hides the soft keyboard; the event is always passed on to the superclass.
       if (drawerOpened) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (newScreenFragmentEdit.isHideInput(v, event)) {
                    newScreenFragmentEdit.hideSoftInput(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Every click first ends any edit state held by editStatusManager before the action runs.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.tv_all:
            case R.id.tv_history_sale:
            case R.id.tv_promotion:
                // Leaving the cart puts back the goods adapter, its click listener and the current
                // order list before the tab reloads.
                if (cartMode) {
                    cartStateRow.setVisibility(View.GONE);
                    stateRow.setVisibility(View.VISIBLE);
                    goodsListView.setAdapter(goodsAdapter);
                    goodsListView.setOnItemClickListener(onItemClickListener);
                    goodsAdapter.setMoveOrders(moveOrders);
                    goodsAdapter.notifyDataSetChanged();
                    cartIcon.setImageResource(R.mipmap.icon_cart_base);
                }
                selectGoodsTab(v.getId());
                break;
            case R.id.layout_cart:
                // Opens the cart only when it has at least one entry.
                if (moveOrders.size() > 0) {
                    cartMode = true;
                    showCart();
                } else {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                }
                break;
            case R.id.tv_a_key_to_empty:// 一键清空
                // removeAll on the list itself empties it in place, so every holder of the shared
                // list sees it empty; counts, totals and both lists are then redrawn.
                moveOrders.removeAll(moveOrders);
                refreshCartStatus(moveOrders);
                cartItemClickListener.setMoveOrders(moveOrders);
                cartAdapter.notifyDataSetChanged(moveOrders);
                goodsAdapter.setMoveOrders(moveOrders);
                calculateTotal();
                goodsAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_move://交换仓库
                // Swapping starts an empty cart and works out return mode for the new direction.
                // For example, filters A in / B out with warehouses A in / B out is normal mode;
                // after the swap (B in / A out) it is return mode.
                String StrExchangeWarehouse = warehouseIn;
                warehouseIn = warehouseOut;
                warehouseOut = StrExchangeWarehouse;
                goodsAdapter.setWarehouseOut(warehouseOut);
                moveOrders = new ArrayList<>();
                cartItemClickListener.setMoveOrders(moveOrders);
                goodsAdapter.setMoveOrders(moveOrders);
                returnMode = checkReturnMode();
                if (returnMode) {
                    moveOrders = new ArrayList<>();
                    cartItemClickListener.setMoveOrders(moveOrders);
                    goodsAdapter.setMoveOrders(moveOrders);
                }
                // Logistics users get the add/empty toggle reset to its add state; other users see
                // the button only in return mode.
                if (PrincipalUtils.isLoginAuthorizationIn(this,
                        LoginAuthorization.logisticsApp)) {
                    addEmptyButton.setText("一键添加");
                    addEmptyButton.setTag(false);
                } else if (returnMode) {// 退货模式下显示一键添加
                    addEmptyButton.setVisibility(View.VISIBLE);
                } else {
                    addEmptyButton.setVisibility(View.GONE);
                }
                refreshView();
                refreshWarehouses();
                // Passing cartMode makes the load reopen the cart view once the new page arrives.
                loadGoodsList(0, cartMode);//加载商品列表
                // Shows zero totals for the emptied cart.
                totalText.setText("0整0散");
                break;
            case R.id.btn_classify:// 分级
                // Rebuilt from the current cart so the colon fragment knows which goods are
                // already selected.
                if (selectedGoodsIds != null) {
                    selectedGoodsIds.clear();
                }
                for (MoveOrder moveOrder : moveOrders) {
                    selectedGoodsIds.add(moveOrder.getGoodsId());
                }
                // The category level setting picks the drawer fragment; a value other than "0" or
                // "1" opens the drawer without preparing either fragment.
                switch (StringUtils.defaultString(goodsCategoryLevel)) {
                    case "0":
                        switchFragment(newScreenFragmentEdit, "NEW_SCREEN_FRAGMENT");
                        List<String> goodsIdList = new ArrayList<String>();
                        for (MoveOrder moveOrder : moveOrders) {
                            goodsIdList.add(moveOrder.getGoodsId());
                        }
                        // Hands the fragment the tab, the mode, both warehouse pairs, the cart and
                        // its goods ids so it can show and change the selection.
                        newScreenFragmentEdit.setMoveOrderParameters(goodsMoveSelectType,
                                returnMode, filterWarehouseOut,
                                filterWarehouseIn, warehouseOut, Common.MOVE_ORDER_OPERATION, goodsIdList, moveOrders);
                        newScreenFragmentEdit.setNeedToCompareWithStock(compareWithStock);
                        newScreenFragmentEdit.execute();
                        newScreenFragmentEdit.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                            @Override
                            public void returnBackClick() {
                                onBackPressed();
                            }

                            @Override
                            public void returnScreenResult(List screenResult) {
                                // onBackPressed closes the drawer here because it is open.
                                onBackPressed();
                                moveOrders.clear();
                                if (screenResult != null && screenResult.size() > 0) {
                                    moveOrders.addAll(screenResult);
                                }
                                cartItemClickListener.setMoveOrders(moveOrders);
                                goodsAdapter.setMoveOrders(moveOrders);
                                goodsAdapter.notifyDataSetChanged();
                                cartAdapter.notifyDataSetChanged(moveOrders);
                                calculateTotal();
                            }

                            @Override
                            public void returnSpecialList(List goodsVoForMoveList,
                                                          List combinedPromotionsGoodsList) {

                            }

                            @Override
                            public void returnIsClick(boolean isClick) {

                            }

                            @Override
                            public void returnIsUnite(boolean isUnite) {

                            }
                        });
                        break;
                    case "1":
                        switchFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
                        colonScreenFragment.setMoveOrderParameters(
                                goodsMoveSelectType, returnMode, filterWarehouseIn,
                                filterWarehouseOut, selectedGoodsIds, Common.MOVE_ORDER_OPERATION,
                                moveOrders, warehouseOut, numberKeyboardManager);
                        colonScreenFragment.setNeedToCompareWithStock(compareWithStock);
                        colonScreenFragment.execute();
                        colonScreenFragment.setCallback(new NewScreenFragmentColon
                                .Callback() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void callback(List moveOrderList) {
                                onBackPressed();
                                moveOrders.clear();
                                if (moveOrderList != null && moveOrderList.size() > 0) {
                                    moveOrders.addAll(moveOrderList);
                                }
                                cartItemClickListener.setMoveOrders(moveOrders);
                                goodsAdapter.setMoveOrders(moveOrders);
                                goodsAdapter.notifyDataSetChanged();
                                cartAdapter.notifyDataSetChanged(moveOrders);
                                calculateTotal();
                            }

                            @Override
                            public void returnBackClick() {
                                onBackPressed();
                            }

                            @Override
                            public void returnSpecialList(List goodsVoForMoveList,
                                                          List combinedPromotionsGoodsList) {

                            }

                            @Override
                            public void returnIsClick(boolean isClick) {

                            }

                            @Override
                            public void returnIsUnite(boolean isUnite) {

                            }
                        });
                        break;
                }
                // 打开分级控制
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                // Kept in step with the drawer so dispatchTouchEvent can hide the keyboard;
                // onBackPressed clears it.
                drawerOpened = true;
                break;
            case R.id.ob_screen:
                // Opens the goods field filter. A null result clears mParams, a result that
                // differs from mParams replaces it, and the list reloads from page 0 in every
                // case.
                screenManager.showDemoFragment(LoadGoodsFieldFilterParameterListAsyncTask.class,
                        mParams, "good", new NewTreeScreenFragment.ScreenCallbacks() {
                            @Override
                            public void callback(ScreenResult result) {
                                if (result != null) {
                                    if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                        mParams = result.getParams();
                                    }
                                } else {
                                    mParams = null;
                                }
                                showLoading();
                                loadGoodsList(0);
                            }
                        });
                break;
            case R.id.tv_edit_move_order_add_empty:// 清空/添加
                // The button's Boolean tag holds its state: false means the next tap adds and true
                // means it empties. findViews sets it to false, and the cast needs it set.
                if (!(Boolean) addEmptyButton.getTag()) {
                    addEmptyButton.setText("一键清空");
                    addEmptyButton.setTag(true);
                    //物流助手
                    if (PrincipalUtils.isLoginAuthorizationIn(this,
                            LoginAuthorization.logisticsApp)) {
                        // Logistics users reload page 0 and fill from the result in its callback;
                        // others fill from the rows already loaded, from out-warehouse stock in
                        // normal mode and from stock in return mode.
                        loadGoodsPage(0);
                    } else if (BooleanUtils.isFalse(returnMode)) {
                        fillFromOutStock(goodsVoList);
                    } else {
                        fillFromStock(goodsVoList);
                    }
                } else {
                    addEmptyButton.setText("一键添加");
                    addEmptyButton.setTag(false);
                    //物流助手
                    if (PrincipalUtils.isLoginAuthorizationIn(this,
                            LoginAuthorization.logisticsApp)) {
                        // Emptying also reloads page 0 for logistics users.
                        moveOrders.removeAll(moveOrders);
                        refreshCartStatus(moveOrders);
                        cartItemClickListener.setMoveOrders(moveOrders);
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        goodsAdapter.setMoveOrders(moveOrders);
                        calculateTotal();
                        goodsAdapter.notifyDataSetChanged();
                        loadGoodsList(0);
                    } else {
                        moveOrders.removeAll(moveOrders);
                        refreshCartStatus(moveOrders);
                        cartItemClickListener.setMoveOrders(moveOrders);
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        goodsAdapter.setMoveOrders(moveOrders);
                        calculateTotal();
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_finish:
                // At least one cart entry is needed before the finish screen opens.
                if (CollectionUtils.isNotEmpty(moveOrders)) {
                    finishEdit();
                } else {
                    ToastUtils.showLong("请先添加商品");
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 111 comes from the finish screen opened by finishEdit and carries the final move,
        // its details, the type and whether a signature is needed. The "type" and "is_signature"
        // extras are unboxed, so both must be present.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Boolean needSubmitAudit = false;
            switch (requestCode) {
                case 111:
                    moveVo = (MoveVo) data.getSerializableExtra("move");
                    moveDtls = (List<MoveDtl>) data.getSerializableExtra("move_dtls");
                    moveType = (int) data.getSerializableExtra("type");
                    needSubmitAudit = (Boolean) data.getSerializableExtra("is_signature");
                    // A required signature holds back submission until ScrawlActivity returns the
                    // image path.
                    if (needSubmitAudit) {
                        startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);
                    } else {
                        submitMove(moveType);
                    }
                    break;
                case Common.REQUEST_SCRAWL:// 签字图片
                    String imageUrl = data.getStringExtra("img_path");
                    // Stores the path on the moveVo received with result 111, then submits.
                    moveVo.setSignatureImageUrl(imageUrl);
                    submitMove(moveType);
                    break;

            }
        }

    }

    @Override
    public void onBackClick(View view) {
        // The title-bar back and the back key both ask for confirmation before a non-empty cart is
        // discarded.
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onBackKey() {

        if (CollectionUtils.isNotEmpty(moveOrders)) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; the screen fragments' callbacks rely on this to close
        // it. The superclass is not called.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpened = false;
        } else if (CollectionUtils.isNotEmpty(moveOrders)) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // 侧边栏
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_edit_move_order);
        // 禁止右边栏滑动出来
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The drawer is locked closed, so it cannot be swiped open and opens only through
        // openDrawer on classify.
        fragmentManager = getFragmentManager();
        // 加载分级显示fragment
        newScreenFragmentEdit = new NewScreenFragmentEdit();
        // Both fragments go into the same container under their own tags; switchFragment later
        // finds them by these tags to hide one and show the other.
        Bundle newScreenBundle = new Bundle();
        newScreenBundle.putBoolean("isChecked", false);
        newScreenFragmentEdit.setArguments(newScreenBundle);
        addFragment(newScreenFragmentEdit, "NEW_SCREEN_FRAGMENT");

        // 加载冒号分级显示fragment
        colonScreenFragment = new NewScreenFragmentColon();
        Bundle colonBundle = new Bundle();
        colonBundle.putBoolean("isChecked", false);
        colonScreenFragment.setArguments(colonBundle);
        addFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");

    }

    /**
     * 添加Fragment
     */
    private void addFragment(BaseActivity.BaseFragment fragment, String tag) {
        // Adds the fragment to the drawer container and records it on the back stack under its
        // tag.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fl_edit_move_order, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }


    /**
     * Loads one goods page for the current tab, keyword, filters and warehouses. Page 0 always
     * runs and replaces the list; a later page is skipped while a request for that same page is
     * pending, because the footer, pull-up and last-item listener can all ask for it. The optional
     * flag opens the cart after the load.
     */
    private void loadGoodsList(int page, boolean... goCart) {
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        /** 品牌ids **/
        List<String> brandIds = null;
        // The last brand is a comma-separated id list, for example "a,b" gives [a, b]; when empty,
        // brandIds stays null and no brand restriction is sent.
        String lastBrandId = PrincipalUtils.getLastBrand(this);
        if (StringUtils.isNotEmpty(lastBrandId)) {
            brandIds = new ArrayList<String>();
            String lastBrandIds[] = lastBrandId.split(",");
            if (lastBrandIds != null && lastBrandIds.length > 0) {
                for (String item : lastBrandIds) {
                    brandIds.add(item);
                }
            }
        }

        // Initial-letter search is on for management and logistics logins.
        boolean searchByInitial = PrincipalUtils.isLoginAuthorizationIn(EditMoveOrderActivity.this, LoginAuthorization.mgmtApp) ? true : PrincipalUtils.isLoginAuthorizationIn(EditMoveOrderActivity.this, LoginAuthorization.logisticsApp);

        // Return mode always queries with goods type "0" instead of autoGoodsType.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(this,
                page, searchByInitial, brandIds, goodsMoveSelectType, returnMode ? "0" : autoGoodsType
                , returnMode,
                filterWarehouseOut, filterWarehouseIn, keyword, mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(this,
                page) {
            @Override
            public void callback(List<GoodsVoForMove> goodsVoForMoveList, int offset) {
                // page here is the page this request was made for; the pending marker is cleared
                // only if no other request has replaced it.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                // Later pages are appended to the accumulated rows; page 0, or an empty list so
                // far, replaces them.
                if (page > 0 && CollectionUtils.isNotEmpty(goodsVoList) && goodsVoList.size() > 0) {
                    goodsVoList.addAll(goodsVoForMoveList);
                } else {
                    goodsVoList = goodsVoForMoveList;
                }

                // Footer: after page 0 it is shown only when no rows came back; after a later page
                // it is hidden once a page returns empty.
                if (page > 0) {
                    if (!CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    if (CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }

                // Auto-fill rules. A new order (type other than 2) fills from stock on its first
                // load, after which isFirst is cleared. In return mode isFirst is left set, and
                // needRefreshReturn, cleared after that fill, keeps later loads from filling again.
                if (moveType != 2) {
                    // 判断是否退货模式
                    if (isFirst && (!returnMode || needRefreshReturn)) {
                        fillFromStock(goodsVoForMoveList);
                        if (returnMode) {
                            needRefreshReturn = false;
                        } else {
                            isFirst = false;
                        }
                    }
                } else if (moveType == 2 && isFirst) {
                    initData();
                }

                // 测试是否购物车数据
                if (ArrayUtils.isNotEmpty(goCart) && BooleanUtils.isTrue(goCart[0])) {
                    // Only the warehouse swap passes the flag, so the cart view reopens after the
                    // reload.
                    showCart();
                }
                // Page 0 replaces the adapter rows and sets the next page to 1; later pages append
                // and advance by the callback's offset, so 1 becomes 2 when the offset is 1.
                if (page == 0) {
                    goodsAdapter.notifyDataSetChanged(goodsVoForMoveList);
                    EditMoveOrderActivity.this.page = 1;
                } else {
                    goodsAdapter.addItems(goodsVoForMoveList);
                    EditMoveOrderActivity.this.page += offset;
                }

                goodsAdapter.setReturn(returnMode);
                goodsListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                    loadErrorManager.hide();
                }

                dismissLoading();

                // Package-promotion goods are removed from the adapter on every tab except
                // promotion, after the page has already been used for auto-fill.
                if (!goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                    for (GoodsVoForMove goodsVoForMove : goodsVoForMoveList) {
                        if (goodsVoForMove != null && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                            goodsAdapter.removeItem(goodsVoForMove);
                        }
                    }
                }
            }

            @Override
            public void loadError(String message) {
                // Retry always starts again from page 0.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsList(0);
                    }
                });
            }
        });
        task.execute();

    }

    /**
     * Auto-fills the cart from the given rows and redraws the counts. Return mode moves all
     * positive stock back; otherwise type "1" uses positive sale quantities, type "2" moves the
     * absolute value of negative stock, and other types add nothing. Each unit level (big, middle,
     * small) that qualifies gets its own MoveDtl.
     */
    private void fillFromStock(List<GoodsVoForMove> goodsVoForMoveList) {
        if (goodsVoForMoveList != null) {
            for (GoodsVoForMove goodsVoForMove : goodsVoForMoveList) {
                // Reuses the goods' cart entry when there is one, so a level's detail is
                // overwritten rather than a second entry being added.
                MoveOrder moveOrder = findOrCreateMoveOrder(goodsVoForMove.getGoodsId());
                if (returnMode) {// 退货模式
                    // Only strictly positive quantities count: compareTo returning 1 excludes zero
                    // and negatives.
                    if (NumberUtils.isNotZero(goodsVoForMove.getStockLuQty()) && goodsVoForMove.getStockLuQty().compareTo(BigDecimal.ZERO) == 1) {
                        MoveDtl moveDtl = new MoveDtl();
                        moveDtl.setGoods(goodsVoForMove.getGoodsId());
                        moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                        moveDtl.setMoveQty(goodsVoForMove.getStockLuQty());
                        moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveDtl);
                        // addMoveOrder adds the entry once however many levels qualify, and
                        // recomputes totals on each call.
                        addMoveOrder(moveOrder);
                    }
                    if (NumberUtils.isNotZero(goodsVoForMove.getStockMidQty()) && goodsVoForMove.getStockMidQty().compareTo(BigDecimal.ZERO) == 1) {
                        MoveDtl moveDtl = new MoveDtl();
                        moveDtl.setGoods(goodsVoForMove.getGoodsId());
                        moveDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                        moveDtl.setMoveQty(goodsVoForMove.getStockMidQty());
                        moveOrder.setMoveOrderDtlCenter(goodsVoForMove, moveDtl);
                        addMoveOrder(moveOrder);
                    }
                    if (NumberUtils.isNotZero(goodsVoForMove.getStockQty()) && goodsVoForMove.getStockQty().compareTo(BigDecimal.ZERO) == 1) {
                        MoveDtl moveDtl = new MoveDtl();
                        moveDtl.setGoods(goodsVoForMove.getGoodsId());
                        moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                        moveDtl.setMoveQty(goodsVoForMove.getStockQty());
                        moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveDtl);
                        addMoveOrder(moveOrder);
                    }
                } else {// 非退货模式
                    if (autoGoodsType.equals("1")) {
                        if (NumberUtils.isNotZero(goodsVoForMove.getSaleLuQty()) && goodsVoForMove.getSaleLuQty().compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveDtl.setMoveQty(goodsVoForMove.getSaleLuQty());
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveDtl);
                            addMoveOrder(moveOrder);
                        }
                        if (NumberUtils.isNotZero(goodsVoForMove.getSaleMidQty()) && goodsVoForMove.getSaleMidQty().compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            moveDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                            moveDtl.setMoveQty(goodsVoForMove.getSaleMidQty());
                            moveOrder.setMoveOrderDtlCenter(goodsVoForMove, moveDtl);
                            addMoveOrder(moveOrder);
                        }
                        if (NumberUtils.isNotZero(goodsVoForMove.getSaleQty()) && goodsVoForMove.getSaleQty().compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveDtl.setMoveQty(goodsVoForMove.getSaleQty());
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveDtl);
                            addMoveOrder(moveOrder);
                        }
                    } else if (autoGoodsType.equals("2")) {// 负库存
                        // Negative stock, for example -3 in the big unit, becomes a move of 3 in
                        // the big unit.
                        if (goodsVoForMove.getStockLuQty() != null && goodsVoForMove.getStockLuQty().compareTo(BigDecimal.ZERO) == -1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveDtl.setMoveQty(goodsVoForMove.getStockLuQty().abs());
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveDtl);
                            addMoveOrder(moveOrder);
                        }
                        if (goodsVoForMove.getStockMidQty() != null && goodsVoForMove.getStockMidQty().compareTo(BigDecimal.ZERO) == -1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            moveDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                            moveDtl.setMoveQty(goodsVoForMove.getStockMidQty().abs());
                            moveOrder.setMoveOrderDtlCenter(goodsVoForMove, moveDtl);
                            addMoveOrder(moveOrder);
                        }
                        if (goodsVoForMove.getStockQty() != null && goodsVoForMove.getStockQty().compareTo(BigDecimal.ZERO) == -1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveDtl.setMoveQty(goodsVoForMove.getStockQty().abs());
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveDtl);
                            addMoveOrder(moveOrder);
                        }
                    }
                }
            }
        }
        refreshView();
    }

    /**
     * Fills the cart from the out warehouse's positive stock at each unit level, with no mode
     * check; used by the one-key add in normal mode.
     */
    private void fillFromOutStock(List<GoodsVoForMove> goodsVoForMoveList) {
        if (goodsVoForMoveList != null) {
            for (GoodsVoForMove goodsVoForMove : goodsVoForMoveList) {
                MoveOrder moveOrder = findOrCreateMoveOrder(goodsVoForMove.getGoodsId());
                if (NumberUtils.isNotZero(goodsVoForMove.getOutStockLuQty()) && goodsVoForMove.getOutStockLuQty().compareTo(BigDecimal.ZERO) == 1) {
                    MoveDtl moveDtl = new MoveDtl();
                    moveDtl.setGoods(goodsVoForMove.getGoodsId());
                    moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                    moveDtl.setMoveQty(goodsVoForMove.getOutStockLuQty());
                    moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveDtl);
                    addMoveOrder(moveOrder);
                }
                if (NumberUtils.isNotZero(goodsVoForMove.getOutStockMidQty()) && goodsVoForMove.getOutStockMidQty().compareTo(BigDecimal.ZERO) == 1) {
                    MoveDtl moveDtl = new MoveDtl();
                    moveDtl.setGoods(goodsVoForMove.getGoodsId());
                    moveDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                    moveDtl.setMoveQty(goodsVoForMove.getOutStockMidQty());
                    moveOrder.setMoveOrderDtlCenter(goodsVoForMove, moveDtl);
                    addMoveOrder(moveOrder);
                }
                if (NumberUtils.isNotZero(goodsVoForMove.getOutStockQty()) && goodsVoForMove.getOutStockQty().compareTo(BigDecimal.ZERO) == 1) {
                    MoveDtl moveDtl = new MoveDtl();
                    moveDtl.setGoods(goodsVoForMove.getGoodsId());
                    moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                    moveDtl.setMoveQty(goodsVoForMove.getOutStockQty());
                    moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveDtl);
                    addMoveOrder(moveOrder);
                }
            }
        }
        refreshView();
    }

    /**
     * Shows the cart status line for the given list, which may be search results: the number of
     * entries with details, and the quantity sum per level such as "整:3 中:2  散:1", with the middle
     * part dropped when its sum is zero ("整:3  散:1").
     */
    private void refreshCartStatus(List<MoveOrder> moveOrders) {
        BigDecimal pieceQty = BigDecimal.ZERO;
        BigDecimal centerQty = BigDecimal.ZERO;
        BigDecimal objectQty = BigDecimal.ZERO;
        int singleQty = 0;
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            for (MoveOrder moveOrder : moveOrders) {
                if (moveOrder.haveMoveOrderDtl()) {
                    if (moveOrder.getMoveOrderDtlBig() != null) {
                        objectQty = NumberUtils.add(objectQty, moveOrder.getMoveOrderDtlBig().getMoveQty());
                    }
                    if (moveOrder.getMoveOrderDtlCenter() != null) {
                        centerQty = NumberUtils.add(centerQty, moveOrder.getMoveOrderDtlCenter().getMoveQty());
                    }
                    if (moveOrder.getMoveOrderDtlSmall() != null) {
                        pieceQty = NumberUtils.add(pieceQty, moveOrder.getMoveOrderDtlSmall().getMoveQty());
                    }
                }
            }

            // Counts only entries that have at least one detail, so empty entries left in the list
            // are not shown.
            for (MoveOrder moveOrder : moveOrders) {
                if (moveOrder.haveMoveOrderDtl()) {
                    singleQty++;
                }
            }
        }

        cartEntryNumText.setText(singleQty + "");
        String proportionString = "整:" +
                NumberFormatUtils
                        .formatToSmartGroupNoDecimalPlaceDecimal(objectQty)
                + (NumberUtils.isNotZero(centerQty) ?
                (" 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty)
                ) : "")
                + "  散:" +
                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(pieceQty);
        cartTotalText.setText(ObjectUtils.toString(proportionString));//整:3 中:2  散:1
    }

    /**
     * One-key add for logistics users: loads the page with the other task constructor, then, after
     * the usual list update, fills the cart from every row loaded so far. It does not track
     * loadingPage, and its retry goes through loadGoodsList(0).
     */
    private void loadGoodsPage(int page) {
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(this,
                page, true,
                returnMode, true
                , filterWarehouseOut, filterWarehouseIn, keyword, mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(this,
                page) {
            @Override
            public void callback(List<GoodsVoForMove> goodsVoForMoveList, int offset) {
                if (page > 0 && CollectionUtils.isNotEmpty(goodsVoList) && goodsVoList.size() > 0) {
                    goodsVoList.addAll(goodsVoForMoveList);
                } else {
                    goodsVoList = goodsVoForMoveList;
                }

                if (page > 0) {
                    if (!CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    if (CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }

                // The same first-load rules as loadGoodsList run before the one-key fill below.
                if (moveType != 2) {
                    // 判断是否退货模式
                    if (isFirst && (!returnMode || needRefreshReturn)) {
                        fillFromStock(goodsVoForMoveList);
                        if (returnMode) {
                            needRefreshReturn = false;
                        } else {
                            isFirst = false;
                        }
                    }
                } else if (moveType == 2 && isFirst) {
                    initData();
                }

                if (page == 0) {
                    goodsAdapter.notifyDataSetChanged(goodsVoForMoveList);
                    EditMoveOrderActivity.this.page = 1;
                } else {
                    goodsAdapter.addItems(goodsVoForMoveList);
                    EditMoveOrderActivity.this.page += offset;
                }

                goodsAdapter.setReturn(returnMode);
                goodsListView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                    loadErrorManager.hide();
                }

                dismissLoading();

                if (!goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                    for (GoodsVoForMove goodsVoForMove : goodsVoForMoveList) {
                        if (goodsVoForMove != null && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                            goodsAdapter.removeItem(goodsVoForMove);
                        }
                    }
                }

                // Fills from goodsVoList rather than only this page, so earlier pages are
                // included; existing entries are reused, so a level is set again rather than
                // duplicated.
                if (BooleanUtils.isFalse(returnMode)) {
                    fillFromOutStock(goodsVoList);
                } else {
                    fillFromStock(goodsVoList);
                }
            }

            @Override
            public void loadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsList(0);
                    }
                });
            }
        });
        task.execute();

    }

    /**
     * 当前选中的选项卡
     *
     * @param id 点击的选项卡
     */
    private void selectGoodsTab(int id) {
        // Greys all three tabs, highlights the chosen one, leaves cart mode and reloads page 0 for
        // the new type.
        allTab.setTextColor(getResources().getColor(R.color
                .common_gray_text));
        historySaleTab.setTextColor(getResources().getColor(R.color
                .common_gray_text));
        promotionTab.setTextColor(getResources().getColor(R.color
                .common_gray_text));
        allTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        historySaleTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        promotionTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        switch (id) {
            case R.id.tv_all:
                goodsMoveSelectType = GoodsMoveSelectType.all;
                goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
                allTab.setTextColor(getResources().getColor(R.color.main_text));
                allTab.setBackgroundResource(R.drawable.btn_common_selector);
                break;
            case R.id.tv_history_sale:
                goodsMoveSelectType = GoodsMoveSelectType.historySale;
                goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
                historySaleTab.setTextColor(getResources().getColor(R.color.main_text));
                historySaleTab.setBackgroundResource(R.drawable.btn_common_selector);
                break;
            case R.id.tv_promotion:
                goodsMoveSelectType = GoodsMoveSelectType.promotion;
                goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
                promotionTab.setTextColor(getResources().getColor(R.color.main_text));
                promotionTab.setBackgroundResource(R.drawable.btn_common_selector);
                break;

        }
        cartMode = false;// 已不在购物车
        loadGoodsList(0);
    }

    /**
     * 提交
     */
    private void submitMove(int moveType) {
        // Type 2 updates the edited transfer; every other type saves a new one.
        if (moveType == 2) {
            updateMove(moveVo, moveDtls);
        } else {
            saveMove(moveVo, moveDtls);
        }
    }

    /**
     * On success the move goes back to the caller with RESULT_OK and the screen closes; an on-hand
     * quantity error only shows a toast and keeps the screen. In every case the finish button is
     * re-enabled and loading dismissed.
     */
    private void updateMove(final Move move, List<MoveDtl> moveDtls) {
        UpdateMoveAsyncTask task = new UpdateMoveAsyncTask(this, move, moveDtls);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                EditMoveOrderActivity.this, result,
                                R.string.update_success));
                        Intent data = new Intent();
                        data.putExtra("move", move);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                EditMoveOrderActivity.this, result,
                                R.string.update_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this, result, 2);
                }
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 切换Fragment
     */
    private void switchFragment(BaseFragment fragment, String toTag) {
        // Hides the other drawer fragment, found by tag, and shows the requested one in a single
        // transaction recorded on the back stack; an unknown tag does nothing.
        FragmentManager fragmentManager = getFragmentManager();
        switch (toTag) {
            case "NEW_SCREEN_FRAGMENT":// 显示分级
                Fragment colonFragment = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(colonFragment);
                transaction.addToBackStack("hide_new_screen_fragment");
                transaction.show(fragment);
                transaction.commit();
                break;
            case "NEW_SCREEN_FRAGMENT_COLON":// 显示冒号分级
                Fragment newFragment = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                transaction2.hide(newFragment);
                transaction2.addToBackStack("hide_new_screen_fragment");
                transaction2.show(fragment);
                transaction2.commit();
                break;
        }
    }

    /**
     * 初始化事件
     */
    private void initClick() {
        // The one-key empty button and the add/empty toggle get their listener in findViews
        // instead.
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.btn_classify, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_history_sale, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.layout_cart, this);
        setViewClickListener(R.id.iv_move, this);
    }

    /**
     * 已经存在的调拨单
     */
    private void initData() {
        // Takes the existing details handed over through the application object and clears them
        // there, so they are used once; later calls return early.
        YkxApplication application = (YkxApplication) getApplication();
        List<MoveDtlVo> moveDtlVos = application.getMoveOrderDetailsList();
        application.setMoveOrderDetailsList(null);
        if (moveDtlVos == null) {
            return;
        }
        // Starts a new cart list; the adapters keep the old list until loadGoodsForDtls' callback
        // hands them this one.
        moveOrders = new ArrayList<MoveOrder>();
        goodsIds = new ArrayList<String>();

        if (moveDtlVos != null) {
            // collectGoodsIds appends to the goodsIds list just created and returns that same
            // list.
            goodsIds = collectGoodsIds(moveDtlVos);
            loadGoodsForDtls(moveDtlVos, goodsIds);
        }
    }

    /**
     * 初始化输入
     */
    private void initEditText() {
        EditText searchEdit = (EditText) findViewById(R.id.et_find);
        searchEdit.setHint(R.string.hint_find);
        searchEdit.setHintTextColor(getColorValue(R.color.hint_text));
        // In cart mode the keyword filters the cart locally by name or barcode, and an empty
        // keyword restores the full cart; otherwise it becomes the server query keyword and page 0
        // reloads.
        searchEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                if (cartMode) {
                    if (StringUtils.isNotEmpty(keyword) && keyword.length() > 0) {
                        cartAdapter.notifyDataSetChanged(searchForKeyword(keyword));
                        refreshCartStatus(searchForKeyword(keyword));
                    } else {
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        refreshCartStatus(moveOrders);
                    }
                } else {
                    EditMoveOrderActivity.this.keyword = keyword;
                    keywordChanged = true;
                    loadGoodsList(0);
                }
            }
        });
        searchEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs goodsListView, so initListView must run before this.
        editStatusManager = new EditStatusManager(this, searchEdit, goodsListView);
        if (goodsAdapter != null) {// 初始化的时候，goodsAdapter已经加载，所以要设置editStatusManager
            goodsAdapter.setEditStatusManager(editStatusManager);
        }
    }

    /**
     * 初始化列表,定义适配器
     */
    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_move_goods_list);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setShowBackTop(true);
        // Both pull directions are on: down reloads page 0 and up fetches the next page.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setOnItemClickListener(onItemClickListener);
        goodsListView.setOnRefreshListener(refreshListener);
        footerView = View.inflate(this, R.layout.footer_list, null);
        goodsListView.addFooterView(footerView);
        // A footer tap loads the next page, like pull-up.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadGoodsList(EditMoveOrderActivity.this.page);
            }
        });

        goodsListView.setMenuCreator(mSwipeMenuCreator);
        // Reaching the last row also asks for the next page; loadGoodsList drops the repeat while
        // that page is pending.
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase
                .OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadGoodsList(page);
            }
        });

    }

    /**
     * 初始化其他控件
     */
    private void findViews() {
        cartCountText = (TextView) findViewById(R.id.txt_set_entry_num0);
        // The cart badge stays hidden until refreshView finds entries.
        cartCountText.setVisibility(View.GONE);
        warehouseOutText = (TextView) findViewById(R.id.txt_warehouse_out);
        warehouseInText = (TextView) findViewById(R.id.txt_warehouse_in);
        allTab = (TextView)findViewById(R.id.tv_all);
        historySaleTab = (TextView) findViewById(R.id.tv_history_sale);
        promotionTab =(TextView) findViewById(R.id.tv_promotion);
        entryNumText = (TextView) findViewById(R.id.txt_set_entry_num);
        totalText = (TextView) findViewById(R.id.txt_total);

        // The warehouse labels are set once the views exist; refreshWarehouses updates them after
        // a swap or load.
        warehouseOutText.setText(ObjectUtils.toString(warehouseOut));
        warehouseInText.setText(ObjectUtils.toString(warehouseIn));

        cartEntryNumText = (TextView) findViewById(R.id.txt_shopping_car_set_entry_num);
        cartTotalText = (TextView) findViewById(R.id.txt_shopping_car_total);
        emptyAllButton = (TextView) findViewById(R.id.tv_a_key_to_empty);
        emptyAllButton.setOnClickListener(this);
        addEmptyButton = (TextView) findViewById(R.id.tv_edit_move_order_add_empty);
        addEmptyButton.setOnClickListener(this);
        // The add/empty toggle starts in its add state; onClick reads this Boolean tag.
        addEmptyButton.setTag(false);
        // Logistics users see the toggle from the start; others see it only in return mode after a
        // swap.
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.logisticsApp)) {
            addEmptyButton.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 初始化基本参数
     */
    private void initAdapters() {
        // compareWithStock already holds the loaded value, because initViews runs after the
        // settings load.
        goodsAdapter = new GoodsVoForMoveListAdapter(this, R.layout.item_edit_move_order, compareWithStock);
        // The adapter shares the cart list created in initViews.
        goodsAdapter.setMoveOrders(moveOrders);
        goodsAdapter.setWarehouseOut(warehouseOut);
        goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
        goodsAdapter.setParameter(this, showGoodsFormat,
                showGoodsCode, numberKeyboardManager);
        // 初始化商品适配器
        goodsAdapter.setInterface(new GoodsVoForMoveListAdapter.Callback() {
            @Override
            public void mCalculateTotal() {// 计算合计
                calculateTotal();
            }

            @Override
            public void mNotifyDataSetChanged() {//数据集变化
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void mRemoveMoveOrder(MoveOrder moveOrder) {//移除moveOrder
                removeMoveOrder(moveOrder);
            }

            @Override
            public void mSetMoveOrders(MoveOrder moveOrder) {//添加moveOrder
                addMoveOrder(moveOrder);
            }
        });

        // 初始化购物车适配器
        cartAdapter = new MoveShoppingCarListAdapter(this, moveOrders, R.layout.item_move_cart);
        cartAdapter.setParamter(showGoodsFormat, showGoodsCode);
    }


    private void initListeners() {
        // Goods row tap: a goods in a package promotion opens the promotion screen with the
        // promotion id, goods name and current quantity; any other goods shows its name and spec
        // in a dialog.
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editStatusManager.cancelEdit();
                GoodsVoForMove goodsVoForMove = goodsAdapter.getItem(position);
                if (StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {//---指定商品促销-->组合促销
                    Bundle args = new Bundle();
                    MoveOrder moveOrder = findOrCreateMoveOrder(goodsVoForMove.getGoodsId());
                    // The quantity defaults to 1; with details it is the big-unit quantity when a
                    // big detail exists, otherwise the small-unit quantity.
                    double moveQty = 1;
                    if (moveOrder.haveMoveOrderDtl()) {// 已经拥有调拨单细单
                        if (moveOrder.getMoveOrderDtlBig() != null) {
                            moveQty = NumberUtils.toDouble(moveOrder.getBigMoveQty());
                        } else {
                            moveQty = NumberUtils.toDouble(moveOrder.getSmallMoveQty());
                        }
                    }
                    args.putString("id", goodsVoForMove.getPackagePromotion());//组合促销的id
                    args.putString("goods_name", goodsVoForMove.getName());//组合促销里指定商品的名称
                    args.putDouble("order_num", moveQty);//当前商品的调拨量
                    startActivityForResult(MoveCombinedPromotionGoodsActivity.class, args);
                } else {//普通商品
                    editStatusManager.cancelEdit();
                    GoodsVo goodsVo = new GoodsVo();
                    goodsVo.setName(goodsVoForMove.getName());
                    goodsVo.setSpec(goodsVoForMove.getSpec());
                    DialogUtils.showGoodsInfoDialog(EditMoveOrderActivity.this, goodsVo);
                }
            }
        };
        // Cart row handler; it calls back to cancel edits, refresh the cart list and status, and
        // remove entries through removeMoveOrder.
        cartItemClickListener = new MoveShoppingCarListOnItemClickListener(new MoveShoppingCarListOnItemClickListener.ReturnResult() {
            @Override
            public void myCancelEdit() {
                editStatusManager.cancelEdit();
            }

            @Override
            public void myNotifyDataSetChanged() {
                cartAdapter.notifyDataSetChanged(moveOrders);
            }

            @Override
            public void myRefreshStatusBar(List<MoveOrder> moveOrders) {
                refreshCartStatus(moveOrders);
            }

            @Override
            public void myRemoveMoveOrder(MoveOrder moveOrder) {
                removeMoveOrder(moveOrder);
            }
        });
        // Gets the cart, keyboard and out warehouse as they are when the listeners are built.
        cartItemClickListener.setMoveOrders(moveOrders);
        cartItemClickListener.setmNumberKeyboardManager(numberKeyboardManager);
        cartItemClickListener.setWarehouseOut(warehouseOut);
    }

    private void showGoSettingDialog(int resId) {
        // Non-cancelable dialog whose one button opens personal settings and closes this screen;
        // initViews shows it when the in and out warehouses are the same.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(resId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(EditMoveOrderActivity.this,
                        PersonalSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    private void showExitDialog() {
        // Confirms leaving: yes closes the screen and drops the cart, no just dismisses the
        // dialog.
        new AlertDialog.Builder(this).setTitle(R.string.tips)
                .setMessage(R.string.dialog_move_order_message)
                .setCancelable(true).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton(R.string.deny, null).create().show();
    }

    /**
     * 加载商品的信息
     *
     * @param moveDtlVos 调拨单明细
     */
    private void loadGoodsForDtls(final List<MoveDtlVo> moveDtlVos, List<String> goodsIds) {
        // Loads the goods rows for the given ids between the transfer's own warehouses, on the all
        // tab, with type "0" and not in return mode.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(this, false
                , 99, goodsIds, GoodsMoveSelectType.all, "0",
                false, moveVo.getWarehouseOut(), moveVo.getWarehouseIn(), null, null, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult,
                GoodsVoForMove>(this, 0, false) {
            @Override
            public void callback(List<GoodsVoForMove> goodsVoForMoveList, int offset) {
                // Each detail is matched to its goods by id and placed by unit: big when the sale
                // mode is not sparePartsSales and the unit is the big unit, middle for
                // threeUnitSales with the middle unit, and small when the sale mode is not
                // entireSales and the unit is the base unit. Goods without a sale mode get no
                // detail.
                if (CollectionUtils.isNotEmpty(goodsVoForMoveList)) {
                    MoveOrder moveOrder;
                    BigDecimal moveQty = BigDecimal.ZERO;
                    for (MoveDtlVo item : moveDtlVos) {
                        //获取当前的商品价格
                        BigDecimal defaultPrice = item.getMovePrice();
                        moveOrder = findOrCreateMoveOrder(item.getGoods());
                        for (GoodsVoForMove goodsVoForMove : goodsVoForMoveList) {
                            if (StringUtils.equals(goodsVoForMove.getGoodsId(),
                                    item.getGoods())) {
                                if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null && !goodsVoForMove.getSaleMode().equals(Goods.SaleMode.sparePartsSales)
                                        && StringUtils.equals(goodsVoForMove.getLuUnit(), item
                                        .getMoveUnit())) {
                                    // The saved detail price replaces the goods' price only when
                                    // the detail and the goods row share the same package
                                    // promotion.
                                    if (StringUtils.equals(goodsVoForMove.getPackagePromotion(), item.getPackagePromotion())) {
                                        goodsVoForMove.setLuPrice(defaultPrice);
                                    }
                                    moveOrder.setMoveOrderDtlBig(goodsVoForMove, item);
                                }
                                if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null && goodsVoForMove.getSaleMode().equals(Goods.SaleMode
                                        .threeUnitSales) && StringUtils.equals(goodsVoForMove
                                        .getMidUnit(), item.getMoveUnit())) {
                                    if (StringUtils.equals(goodsVoForMove.getPackagePromotion(), item.getPackagePromotion())) {
                                        goodsVoForMove.setMidPrice(defaultPrice);
                                    }
                                    moveOrder.setMoveOrderDtlCenter(goodsVoForMove, item);
                                }
                                if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null && !goodsVoForMove.getSaleMode().equals(Goods.SaleMode
                                        .entireSales) && StringUtils.equals(goodsVoForMove
                                        .getUnit(), item.getMoveUnit())) {
                                    if (StringUtils.equals(goodsVoForMove.getPackagePromotion(), item.getPackagePromotion())) {
                                        goodsVoForMove.setPrice(defaultPrice);
                                    }
                                    moveOrder.setMoveOrderDtlSmall(goodsVoForMove, item);
                                }
                                // Entries are added here directly and at most once; the list is
                                // handed to the listener and adapter after the loop.
                                if (!moveOrders.contains(moveOrder)) {
                                    moveOrders.add(moveOrder);
                                }
                            }
                        }
                    }
                    cartItemClickListener.setMoveOrders(moveOrders);
                    goodsAdapter.setMoveOrders(moveOrders);
                    goodsAdapter.notifyDataSetChanged();
                    // Opening an existing transfer shows its cart straight away.
                    if (moveType == 2 && isFirst){
                        if (CollectionUtils.isNotEmpty(moveOrders)) {
                            cartMode = true;
                            showCart();
                        }
                    }
                    // Cleared only when goods came back; with no rows isFirst stays set.
                    isFirst = false;
                }
                // Warehouse labels and totals refresh even when no goods were returned.
                refreshWarehouses();
                calculateTotal();

            }

            @Override
            public void loadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // The retry reads the goodsIds field, which holds the same ids.
                        loadGoodsForDtls(moveDtlVos, EditMoveOrderActivity.this.goodsIds);
                    }
                });

            }
        });
        task.execute();

    }

    /**
     * 是否退货
     */
    private boolean checkReturnMode() {
        // Normal mode only when all four warehouses are set and the in and out warehouses equal
        // their filters; anything else, such as a swap or a missing value, is return mode. The
        // result is also stored in returnMode.
        if (StringUtils.isNotEmpty(filterWarehouseIn) && StringUtils.isNotEmpty(filterWarehouseOut) &&
                StringUtils.isNotEmpty(warehouseIn) && StringUtils.isNotEmpty(warehouseOut) &&
                filterWarehouseIn.equals(warehouseIn) && filterWarehouseOut.equals(warehouseOut)) {
            returnMode = false;
        } else {
            returnMode = true;
        }
        return returnMode;
    }

    /**
     * Saves a new transfer: success returns the move with RESULT_OK and closes, while a duplicate
     * code shows a toast and keeps the screen; either way the finish button is re-enabled.
     */
    private void saveMove(final Move move, List<MoveDtl> moveDtls) {
        SaveMoveAsyncTask task = new SaveMoveAsyncTask(this, move, moveDtls);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                EditMoveOrderActivity.this, result,
                                R.string.add_success));
                        Intent data = new Intent();
                        data.putExtra("move", move);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showLong(
                                AsyncTaskUtils.getMessageString(EditMoveOrderActivity.this,
                                result,R.string.code_already_exists));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this, result, 5);
                        break;
                }
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * 刷新仓库显示
     */
    private void refreshWarehouses() {
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {

        }
        // Redraws both warehouse labels from the current values, which may have been swapped.
        warehouseOutText.setText(ObjectUtils.toString(warehouseOut));
        warehouseInText.setText(ObjectUtils.toString(warehouseIn));
    }


    /**
     * 显示购物车
     */
    private void showCart() {
        // Switches the shared list view to the cart: the tabs are greyed, the cart adapter and
        // click handler are installed with the current list, and the cart status row is shown.
        // Callers set cartMode.
        allTab.setTextColor(getResources().getColor(R.color
                .common_gray_text));
        historySaleTab.setTextColor(getResources().getColor(R.color
                .common_gray_text));
        promotionTab.setTextColor(getResources().getColor(R.color
                .common_gray_text));
        allTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        historySaleTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        promotionTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        cartAdapter.notifyDataSetChanged(moveOrders);
        cartItemClickListener.setMoveOrders(moveOrders);
        cartStateRow.setVisibility(View.VISIBLE);
        stateRow.setVisibility(View.GONE);
        refreshCartStatus(moveOrders);
        goodsListView.setAdapter(cartAdapter);
        goodsListView.setOnItemClickListener(cartItemClickListener);
        cartIcon.setImageResource(R.mipmap.icon_cart);
    }

    /**
     * 从调拨单明细中收集商品ids
     */
    private List<String> collectGoodsIds(List<MoveDtlVo> moveDtlVos) {
        // Appends to the goodsIds field, which must not be null, and returns that same list.
        for (MoveDtlVo item : moveDtlVos) {
            goodsIds.add(item.getGoods());
        }
        return goodsIds;
    }

    /**
     * Builds the transfer header from the current warehouses and totals, turns the cart into
     * details and opens the finish screen with request code 111; onActivityResult then submits.
     * Total money is small + big + middle money, for example 5 + 20 + 0 = 25.
     */
    private void finishEdit() {
        if (moveVo == null) {
            moveVo = new MoveVo();
        }

        moveVo.setWarehouseIn(warehouseIn);
        moveVo.setWarehouseOut(warehouseOut);
        moveVo.setTotalLuQty(totalLuQty);
        moveVo.setTotalQty(totalQty);
        moveVo.setOperatorName(PrincipalUtils.getName(this));
        List<MoveDtl> moveDtls = MoveOrderUtils.getMoveOrderParameter(moveOrders);
        // Only type 1 stamps the current date; other types leave the move date as it is.
        if (moveType == 1) {
            moveVo.setMoveDate(DateUtils.now());
        }
        moveVo.setTotalMoney(NumberUtils.add(totalMoney, NumberUtils.add
                (totalLuMoney, totalMidMoney)));
        Bundle args = new Bundle();
        args.putSerializable("move", moveVo);
        args.putSerializable("move_dtls", (Serializable) moveDtls);
        args.putInt("inside_type", moveType);
        startActivityForResult(EditMoveOrderFinishActivity.class, args, 111);

    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // The badge and the entry count use the number of cart entries, empty ones included; the
        // total reads like "3整2中5散", dropping the middle part when it is zero.
        if (moveOrders != null && moveOrders.size() > 0) {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(moveOrders.size() + "");
        } else {
            cartCountText.setVisibility(View.GONE);
        }

        entryNumText.setText(NumberFormatUtils
                .formatToInteger(moveOrders != null ? moveOrders.size() : 0));
        totalText.setText(NumberFormatUtils.formatToInteger(totalLuQty)
                + "整"
                + (NumberUtils.isNotZero(totalMidQty) ? (NumberFormatUtils.formatToInteger(totalMidQty) + "中") : "")
                + NumberFormatUtils.formatToInteger(totalQty) + "散");
    }

    /**
     * 合计
     */
    private void calculateTotal() {
        // Recomputes every total from scratch, with money per level equal to quantity × price: big
        // 2 at 10 and small 5 at 1 give totalLuQty 2, totalLuMoney 20, totalQty 5 and totalMoney
        // 5. A null cart keeps the old totals but still redraws.
        if (moveOrders != null) {
            totalLuQty = BigDecimal.ZERO;
            totalMidQty = BigDecimal.ZERO;
            totalQty = BigDecimal.ZERO;
            totalLuMoney = BigDecimal.ZERO;
            totalMidMoney = BigDecimal.ZERO;
            totalMoney = BigDecimal.ZERO;
            for (MoveOrder moveOrder : moveOrders) {
                if (moveOrder.haveMoveOrderDtl()) {
                    if (moveOrder.getMoveOrderDtlBig() != null) {
                        totalLuQty = NumberUtils.add(totalLuQty, moveOrder.getMoveOrderDtlBig
                                ().getMoveQty());
                        totalLuMoney = NumberUtils.add(
                                totalLuMoney,
                                NumberUtils.multiply(
                                        moveOrder.getMoveOrderDtlBig().getMoveQty(),
                                        moveOrder.getMoveOrderDtlBig().getMovePrice()));
                    }

                    if (moveOrder.getMoveOrderDtlCenter() != null) {
                        totalMidQty = NumberUtils.add(totalMidQty, moveOrder
                                .getMoveOrderDtlCenter().getMoveQty());
                        totalMidMoney = NumberUtils.add(
                                totalMidMoney,
                                NumberUtils.multiply(
                                        moveOrder.getMoveOrderDtlCenter()
                                                .getMoveQty(),
                                        moveOrder.getMoveOrderDtlCenter()
                                                .getMovePrice()));
                    }

                    if (moveOrder.getMoveOrderDtlSmall() != null) {
                        totalQty = NumberUtils.add(totalQty,
                                moveOrder.getMoveOrderDtlSmall().getMoveQty());
                        totalMoney = NumberUtils.add(totalMoney,
                                NumberUtils.multiply(moveOrder
                                        .getMoveOrderDtlSmall().getMoveQty(),
                                        moveOrder.getMoveOrderDtlSmall()
                                                .getMovePrice()));
                    }
                }
            }
        }
        refreshView();
    }

    private void addMoveOrder(MoveOrder moveOrder) {
        // Adds the entry once and hands the list to the listener and adapter again; totals are
        // always recomputed, also for an entry already present whose details changed.
        if (!moveOrders.contains(moveOrder)) {
            moveOrders.add(moveOrder);
            cartItemClickListener.setMoveOrders(moveOrders);
            goodsAdapter.setMoveOrders(moveOrders);
        }
        calculateTotal();
    }

    /**
     * 移除订单条目
     *
     * @param moveOrder
     */
    private void removeMoveOrder(MoveOrder moveOrder) {
        // Totals are recomputed only if the entry was present; the list holders and the cart
        // status are refreshed either way.
        if (moveOrders.contains(moveOrder)) {
            moveOrders.remove(moveOrder);
            calculateTotal();
        }
        cartItemClickListener.setMoveOrders(moveOrders);
        goodsAdapter.setMoveOrders(moveOrders);
        refreshCartStatus(moveOrders);
    }

    /**
     * Returns the cart entry for the goods, or a new MoveOrder that is not yet in the cart; an
     * empty id always gives a new one. Callers add it with addMoveOrder once it has details.
     */
    private MoveOrder findOrCreateMoveOrder(String id) {
        MoveOrder moveOrder;
        if (StringUtils.isNotEmpty(id)) {
            moveOrder = findMoveOrder(id);
            if (moveOrder == null) {
                moveOrder = new MoveOrder();
            }
        } else {
            moveOrder = new MoveOrder();
        }
        return moveOrder;
    }

    private MoveOrder findMoveOrder(String id) {
        // Linear search by goods id; the first match wins, and null comes back for an empty cart
        // or no match.
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            for (MoveOrder item : moveOrders) {
                if (StringUtils.equals(item.getGoodsId(), id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 初始化基本参数
     */
    public void initViews() {
        // Called once from the settings callback. Sets the remaining warehouses, warns when both
        // are the same, then sets up adapters, listeners, list, search and views in a fixed order
        // and starts loading page 0.
        setTitle(R.string.car_require_goods_select);
        findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user",
                "is_show_the_goods_format", false);
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user",
                "is_first_show_goods_code", false);
        // The cart is created here, before initAdapters and initListeners share it.
        moveOrders = new ArrayList<>();
        numberKeyboardManager = new NumberKeyboardManager(this);
        screenManager = new ScreenManager(this);
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_move_goods_list));
        // For new transfers, logistics users take both warehouses from the intent; others take the
        // out warehouse from the intent and use the last warehouse, or else the temporary one, as
        // the in warehouse.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {// 权限过滤
            if (moveType != 2) {
                setTitle(R.string.add_goods_move);
                warehouseIn = getIntent().getStringExtra("warehouse_in");// 调入仓库
                warehouseOut = getIntent().getStringExtra("delivery_warehouse");// 调出仓库
            } else {
                setTitle(R.string.update_goods_move);
            }

        } else {
            if (moveType != 2) {
                warehouseOut = getIntent().getStringExtra("delivery_warehouse");// 调出仓库
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    warehouseIn = PrincipalUtils.getLastWarehouse(this);// 调入仓库
                } else {
                    if (StringUtils.isEmpty(temporaryWarehouse)) {
                        ToastUtils.showLong("请注销后再试!");
                    } else {
                        warehouseIn = temporaryWarehouse;
                    }
                }
            }
        }

        if (StringUtils.isNotEmpty(warehouseOut) && StringUtils.isNotEmpty(warehouseIn)) {
            if(warehouseIn.equals(warehouseOut)){
                showGoSettingDialog(R.string.warehouse_out_not_warehouse_in);
            }
        }

        if (StringUtils.isNotEmpty(PrincipalUtils.getLastBrand(this))) {
            goneScreen();
        }

        // Return mode must be known before the adapters and the first load use it.
        returnMode = checkReturnMode();

        // 初始化导航栏
        showBackKey();
        goneOrder();
        // 初始化基本参数
        initAdapters();
        // 初始化点击事件
        initListeners();

        // initListView needs the adapter from initAdapters and the item listener from
        // initListeners; initEditText in turn needs the list view.
        initListView();

        initEditText();
        // 初始化控件
        findViews();
        initClick();
        showLoading();
        loadGoodsList(0);
        // These are looked up after the first load has started; showCart and the tab switch use
        // them.
        cartStateRow = (TableRow) findViewById(R.id.layout_shopping_cart_state);
        stateRow = (TableRow) findViewById(R.id.layout_state);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);

    }

    private void applySettings(Map<Setting.Code, Setting> settings) {
        // Reads two settings: the category level string and the available-quantity control flag.
        // Other codes are ignored, and a null map changes nothing.
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                Setting setting = entry.getValue();
                switch (entry.getKey()) {
                    case goodsCategoryLevels:
                        goodsCategoryLevel = setting.getValue();
                        break;
                    case approveOrderAvailableQtyControl: {
                        if (StringUtils.equals(setting.getValue(), "1")) {
                            compareWithStock = true;
                        } else {
                            compareWithStock = false;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        showLoading();
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                // A failed or null result is reported, but initViews still runs with the default
                // settings.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            settings = result.getSettings();
                            applySettings(settings);
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this,
                                    result, 6);
                            break;
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            EditMoveOrderActivity.this, result, R.string
                                    .loading_user_fail));
                }
                dismissLoading();
                initViews();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    public void loadIsPrintPrice(final Setting.Code code) {
        // Loads one setting by code; only carRequirePriceSource is handled and other codes are
        // ignored. It runs on its own, not tied to loadSettings.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case carRequirePriceSource:
                                        if ("0".equals(setting.getStringValue())) {
                                            priceFromSource = false;
                                        } else {
                                            priceFromSource = true;
                                        }
                                        break;
                                    default:
                                        break;
                                }

                            }
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this,
                                    result, 6);
                            break;
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            EditMoveOrderActivity.this, null, R.string
                                    .loading_user_fail));
                }
            }
        });

        task.execute();
    }


    /** 搜索的购物车集合 */
    private List<MoveOrder> searchResults;

    /**
     * 搜索功能
     */
    public List<MoveOrder> searchForKeyword(String keyword){

        // Case-sensitive substring match on goods name or barcode over the whole cart; the result
        // is also kept in searchResults.
        searchResults = new ArrayList<>();
        for (MoveOrder element : moveOrders) {
            if (element.getGoodsName().contains(keyword)
                    || (element.getGoodsVoForMove() != null && StringUtils.isNotEmpty
                    (element.getGoodsVoForMove().getBarcode())&&element
                    .getGoodsVoForMove().getBarcode().contains(keyword))){
                searchResults.add(element);
            }
        }
        return searchResults;
    }


}
