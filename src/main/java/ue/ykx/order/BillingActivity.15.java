package ue.ykx.order;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

public class BillingActivity extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {

    private OrderVo order;
    private List<Billing> billings;
    private List<GoodsStockAvailablePeriod> stockAvailablePeriods;
    private boolean allowNegativeInventory;
    private boolean allowSaleNegativeInventory;
    private boolean cartEditable;
    private ArrayList<SelectorObject> selectorObjects;
    private String currentWarehouse;
    private ImageView arrowImageView;
    private List<Record> records;
    private boolean fieldsLocked;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private NewScreenFragmentEdit editScreenFragment;
    private NewScreenFragmentColon colonScreenFragment;
    private String temporaryWarehouse;
    private ShoppingCartAdapter shoppingCartAdapter;
    private String classifyMode;
    private int orderType;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private boolean keyboardShown;
    private boolean showGoodsImage;
    private NumberKeyboardManager numberKeyboardManager;
    private boolean discountEnabled;
    private Customer customer;
    private String deliveryWarehouse;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    public FieldFilterParameter[] mParams;
    /**
     * The default sort is code ascending, then creation date ascending. Opening the classify
     * drawer sets this order again.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private int billingType = 0;
    private boolean availablePeriodEnabled = false;
    /**
     * When true, the discount keyboard stays hidden, and clearing the cart also refreshes the cart
     * adapter.
     */
    private boolean cartMode = false;
    /**
     * When true, the order ships from the temporary warehouse as a truck sale.
     */
    private boolean scanMode = false;
    private boolean confirmed = false;
    private boolean approveFlag = false;
    private boolean pendingRefresh = false;
    /**
     * Mirrors pendingRefresh. Both are set together whenever the search toggle changes.
     */
    protected boolean autoFillEnabled = false;
    private int entryMode = 0;
    private int selectedCount = 0;
    private boolean billingPermitted = false;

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
                                153, orderType, customer,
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
                        colonScreenFragment.initParameter(orderType, order, null, orderGoodsQtys, 153,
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

}
