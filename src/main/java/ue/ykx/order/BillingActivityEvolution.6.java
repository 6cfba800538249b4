package ue.ykx.order;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private OrderVo order;
    private List<Billing> billings;
    private TextView cartView;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private boolean allowNegativeInventory;
    private boolean allowOverSaleQty;
    private boolean drawerOpen;
    private ImageView cartIcon2;
    private List<Record> records;
    private List<GoodsVo> goodsList2;
    private boolean goodsLoaded;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private NewScreenFragmentEdit editFragment;
    private NewScreenFragmentColon colonFragment;
    private String defaultWarehouse;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private String lastKeyword;
    private int orderType;
    private boolean isLocked;
    private NumberKeyboardManager keyboardManager;
    private boolean isDelivery;
    private Customer customer;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean ignoreWarehouse = false;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean mixUpdate = false;
    private int goodsPriceType = 0;
    private boolean availablePeriodEnabled = false;
    private boolean cartStarted = false;
    private boolean hasSpecialGoods = false;
    private boolean isMixBilling = false;
    private boolean isLoadingGoods = false;
    protected boolean checked = false;
    private int saleMode2 = 0;
    private boolean isFirstPage = true;
    private boolean autoCalculate = true;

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
            if (Build.VERSION.SDK_INT >= 23) {
                int hasPermission1 = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                int hasPermission2 = checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
                // Mode "1" only warns with a toast and lets the user continue.
                if (isLocation.equals("1")) {
                    if (hasPermission1 == PackageManager.PERMISSION_DENIED || hasPermission2 == PackageManager.PERMISSION_DENIED) {
                        ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                    }
                } else {
                    // Mode "2" is blocking: any missing permission or disabled location shows a
                    // dialog that finishes the activity. Only full success clears isFirstPage.
                    if (isLocation.equals("2")) {
                        if (hasPermission1 == PackageManager.PERMISSION_DENIED || hasPermission2 == PackageManager.PERMISSION_DENIED
                                || BooleanUtils.isFalse(isLocationEnabled())) {
                            DialogUtils.showDialog_l(this, R.string.location, getString(R.string.locate_failure),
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
                        records, isTruckSale(), 153, orderType, customer, allowNegativeInventory, allowOverSaleQty, defaultDiscountRate,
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
                            cartIcon2.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.icon_menu_search));
                            checked = false;
                        } else {
                            isLoadingGoods = true;
                            checked = true;
                            cartIcon2.setImageDrawable(getResources().getDrawable(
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
                colonFragment.initParameter(orderType, order2, order1, orderGoodsQtys, 153, isTruckSale(), isLocked, isDelivery,
                        orderType == 2, allowOverSaleQty, allowNegativeInventory, availablePeriodEnabled, hasSpecialGoods, order.getDeliveryWarehouse(),
                        availablePeriods, records, goodsPriceType, billings, keyboardManager, customer, defaultDiscountRate, isMixBilling ? "isMixBilling" : "isSingleBilling",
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
                            cartIcon2.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.icon_menu_search));
                            checked = false;
                        } else {
                            isLoadingGoods = true;
                            checked = true;
                            cartIcon2.setImageDrawable(getResources().getDrawable(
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
            goodsList2 = null;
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

}
