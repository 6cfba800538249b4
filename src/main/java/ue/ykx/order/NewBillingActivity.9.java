package ue.ykx.order;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;

public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    public FieldFilterParameter[] mParams;

    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private View footerViewSecond, finishView;
    private ImageView cartIcon;
    private Customer customer;
    private TextView discountText, amountText;

    public CommonAdapter<GoodsVo> mBillingAdapter;
    private NewShoppingCartAdapter shoppingCartAdapter;

    private TextView clickedTab, previousTab, selectedTab;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private GoodsSelectType[] goodsSelectTypes;
    /**
     * The credit check stays off until creditCheckEnabled is set, so orders go straight to the
     * finish screen.
     */
    private boolean goodsLoaded, creditCheckEnabled = false;
    private NumberKeyboardManager numberKeyboardManager;

    private String approveOrderUnnormalCreditLimitControl;

    private OrderVo addOrder, returnOrder;
    private List<Billing> addBillings, returnBillings;
    /**
     * The default discount starts at 100, the top of the accepted 1 to 100 range.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private List<GoodsVo> goodsList;
    private int recordCount;

    private boolean allowGetLocation = false;
    private int orderType;
    private int priceType = 0;
    private boolean isBulkEnabled;

    private boolean isMixUpdate;

    /**
     * Goods are sorted by code, then by creation date, both ascending.
     */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

    private boolean useBillingType = false;
    private List<String> displayNames;
    private List<Billing> billingList;
    private List<GoodsVo> loadedGoodsList;
    private List<GoodsVo> cartGoodsList;
    private boolean deliveryWarehouseLocked = false;

    private void showDiscountKeyboard() {
        // The keyboard opens with the rate currently shown, which also becomes the default.
        defaultDiscountRate = NumberUtils.toBigDecimal(discountText.getText().toString());
        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null, new NumberKeyboardFragment.Callback() {

            @Override
            public boolean callback(String number, String tag) {
                if (StringUtils.isEmpty(number)) {
                    return true;
                } else if (NumberUtils.toBigDecimal(number).compareTo(BigDecimal.ONE) == 0 || (NumberUtils.toBigDecimal(number).compareTo(BigDecimal.ONE) == 1 && NumberUtils.toBigDecimal(number).compareTo(new BigDecimal(100)) == -1) || NumberUtils.toBigDecimal(number).compareTo(new BigDecimal(100)) == 0) {
                    discountText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(number)));
                    defaultDiscountRate = NumberUtils.toBigDecimal(number);
                    List<Billing> billings = new ArrayList<>();
                    // Order type 1 edits the add lines and 41 edits the return lines. Any other
                    // type leaves the list empty, so only the shown rate and the default change.
                    switch (orderType) {
                        case 1:
                            billings = addBillings;
                            break;
                        case 41:
                            billings = returnBillings;
                            break;
                        default:
                            break;
                    }

                    // Lines whose discount rate was edited by hand keep their own rate
                    for (Billing uploadOrder : billings) {
                        // The big-unit detail is checked before the small one, so a line holding
                        // both follows the big detail's flag. A line with only a center-unit
                        // detail never gets the new rate.
                        if (uploadOrder != null) {
                            if (uploadOrder.getOrderDtlBig() != null) {
                                if (uploadOrder.getOrderDtlBig().getIsUpateDiscountRate() != null && uploadOrder.getOrderDtlBig().getIsUpateDiscountRate()) {
                                    continue;
                                }
                                uploadOrder.setDiscountRate(defaultDiscountRate);
                            } else if (uploadOrder.getOrderDtlSmall() != null) {
                                if (uploadOrder.getOrderDtlSmall().getIsUpateDiscountRate() != null && uploadOrder.getOrderDtlSmall().getIsUpateDiscountRate()) {
                                    continue;
                                }
                                uploadOrder.setDiscountRate(defaultDiscountRate);
                            }
                        }
                    }
                    mBillingAdapter.notifyDataSetChanged();
                    calculateTotal();
                    return true;
                } else {
                    ToastUtils.showLong(R.string.discount_tips);
                    return false;
                }
            }
        });
    }

    private void loadGoodsSelectType() {
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            if (result.getEnterpriseUserSetting() != null) {
                                goodsSelectTypes = result.getEnterpriseUserSetting()
                                        .getEnumsValue(GoodsSelectType.class);
                            }
                            // At least two select types are required. With one or none, the
                            // settings dialog is shown and the method returns before the customer
                            // or order settings below are loaded.
                            if (goodsSelectTypes != null && goodsSelectTypes.length > 1) {
                                findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                                findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                                findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                                findViewById(R.id.tv_all).setVisibility(View.GONE);
                                for (GoodsSelectType selectType : goodsSelectTypes) {
                                    switch (selectType) {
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
                                    }
                                }
                                // A customer with no last trade date gets initOrderButton(false).
                                if (customer == null || customer.getLastTradeDate() == null) {
                                    initOrderButton(false);
                                } else {
                                    initOrderButton(true);
                                }
                            } else {
                                showGoSettingDialog(R.string.toast_selector_goods_type);
                                return;
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_select_type_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_select_type_fail));
                }
                // This is reached after a failed or non-zero status as well, so loading continues
                // without the select-type tabs.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomerDetail();
                } else if (isTrucSale()) {
                    setLoadingMessage(R.string.loading_truc_sale_data);
                    addOrder.setSettleType(Customer.SettleType.automatic);
                    returnOrder.setSettleType(Customer.SettleType.automatic);
                    // A mixed update keeps the warehouses already on both orders instead of taking
                    // the last used one.
                    if (!isMixUpdate) {
                        addOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
                        returnOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
                    }
                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                    setShowDeliveryWarehouse();
                } else if (!isTrucSale()) {
                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                    setShowDeliveryWarehouse();
                }

            }
        });
        task.execute();
    }

    private void updateCartIcon() {
        if (useBillingType) {
            cartIcon.setImageResource(R.mipmap.icon_cart);
        } else {
            cartIcon.setImageResource(R.mipmap.icon_cart_base);
        }
    }

    private void onTabClicked() {
        // Clicking the tab that is already selected does nothing.
        if (!clickedTab.equals(selectedTab)) {
            loadErrorViewManager.hide();
            saveListState();
            goodsLoaded = true;
            filterRecords();
            selectTab(clickedTab);
            setScreenButtonEnabled(false);
        }
    }

    /**
     * The snapshot is taken only while goodsList is null. Switching tabs several times therefore
     * keeps the list and scroll position from before the first switch.
     */
    private void saveListState() {
        if (goodsList == null) {
            previousTab = selectedTab;
            goodsList = new ArrayList<>();
            goodsList.addAll(mBillingAdapter.getItems());
            recordCount = listView.getFirstVisiblePosition();
        }
    }

    private void restoreListState() {
        setScreenButtonEnabled(true);
        // Without filter parameters, the saved snapshot and scroll position are put back. With
        // filters, the snapshot is dropped and the list reloads from page 0.
        if (mParams == null) {
            this.selectTab(previousTab);
            this.mBillingAdapter.notifyDataSetChanged(goodsList);
            listView.setSelection(recordCount);
            goodsList = null;
            recordCount = 0;
        } else {
            goodsList = null;
            loadingData(0);
        }
    }

    // Credit limit control "1" blocks the order, "0" only asks for confirmation
    private void checkCreditAndSubmit() {
        // The order total is the displayed amount plus the customer's outstanding debt, checked
        // against the credit limit. For example, 300 plus 800 of debt is 1100, which exceeds a
        // limit of 1000. A total exactly equal to the limit passes, and a zero limit skips the
        // check.
        if (creditCheckEnabled && StringUtils.isNotEmpty(approveOrderUnnormalCreditLimitControl) && approveOrderUnnormalCreditLimitControl.equals("1")) {
            // The finish button is enabled again before any dialog is shown.
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal totalAmount = NumberUtils.toBigDecimal(amountText.getText().toString().trim());
            totalAmount = NumberUtils.add(totalAmount, customer.getDebtMoney());

            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && totalAmount.compareTo(creditLimit) == 1) {
                String message = "[" + "已超过该客户：" + customer.getName() + "的信用额度：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！]" + " 不能下单。";
                // The blocking dialog's button only dismisses it. The order is not submitted.
                DialogUtils.showDialog(getContext(), R.string.tips, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                goToFinish();
            }

        } else if (creditCheckEnabled && StringUtils.isNotEmpty(approveOrderUnnormalCreditLimitControl) && approveOrderUnnormalCreditLimitControl.equals("0")) {
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal totalAmount = NumberUtils.toBigDecimal(amountText.getText().toString().trim());
            totalAmount = NumberUtils.add(totalAmount, customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && totalAmount.compareTo(creditLimit) == 1) {
                String message = "[" + "已超过该客户：" + customer.getName() + "的信用额度：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！]" + "  是否继续提交？";
                // Only the confirm button continues to the finish screen.
                DialogUtils.showDialog(this, R.string.tips, message, R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToFinish();
                    }
                });
            } else {
                goToFinish();
            }
        } else {
            goToFinish();
        }

    }

    private void goToFinish() {
        // Every add and return line needs a sale quantity on at least one unit detail, or a gift.
        // Otherwise nothing is submitted and a toast is shown. Empty or null lists pass.
        if (null != addBillings && addBillings.size() > 0) {
            for (Billing addBilling : addBillings) {
                OrderDtlVo bigOrderDtlVo = addBilling.getOrderDtlBig();
                OrderDtlVo centerOrderDtlVo = addBilling.getOrderDtlCenter();
                OrderDtlVo smallOrderDtlVo = addBilling.getOrderDtlSmall();
                BigDecimal bigQty = null, centerQty = null, smallQty = null;
                if (bigOrderDtlVo != null) {
                    bigQty = bigOrderDtlVo.getSaleQty();
                }
                if (centerOrderDtlVo != null) {
                    centerQty = centerOrderDtlVo.getSaleQty();
                }
                if (smallOrderDtlVo != null) {
                    smallQty = smallOrderDtlVo.getSaleQty();
                }
                if (bigQty != null || centerQty != null || smallQty != null) {

                } else if (addBilling.haveGift()) {

                } else {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
            }
        }
        if (null != returnBillings && returnBillings.size() > 0) {
            for (Billing returnBilling : returnBillings) {
                OrderDtlVo bigOrderDtlVo = returnBilling.getOrderDtlBig();
                OrderDtlVo centerOrderDtlVo = returnBilling.getOrderDtlCenter();
                OrderDtlVo smallOrderDtlVo = returnBilling.getOrderDtlSmall();
                BigDecimal bigQty = null, centerQty = null, smallQty = null;
                if (bigOrderDtlVo != null) {
                    bigQty = bigOrderDtlVo.getSaleQty();
                }
                if (centerOrderDtlVo != null) {
                    centerQty = centerOrderDtlVo.getSaleQty();
                }
                if (smallOrderDtlVo != null) {
                    smallQty = smallOrderDtlVo.getSaleQty();
                }
                if (bigQty != null || centerQty != null || smallQty != null) {

                } else if (returnBilling.haveGift()) {

                } else {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_truck_sale", isTrucSale());
        bundle.putBoolean("is_allow_get_location", allowGetLocation);
        bundle.putSerializable("customer", customer);
        bundle.putSerializable("add_order", addOrder);
        bundle.putSerializable("return_order", returnOrder);
        bundle.putBoolean("temporary_delivery_warehouse", deliveryWarehouseLocked);
        // Empty or null add and return lists are flagged separately so the finish screen can tell
        // which order is empty.
        if (addBillings == null || addBillings.size() == 0) {
            bundle.putBoolean("ADD_ORDER_IS_EMPTY", true);
        }

        if (returnBillings == null || returnBillings.size() == 0) {
            bundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);
        }

        if (isMixUpdate) {
            bundle.putBoolean("is_mix_updata", true);
        }
        // A mixed update always opens the finish screen with type 2, whatever orderType is. The
        // result comes back under request code 61.
        int type = orderType;
        if (isMixUpdate) {
            type = 2;
        }
        startActivityForResult(NewFinishActivity.class, bundle, 61, type);
    }

    private void updateFooterVisibility() {
        if (hasBillings()) {
            finishView.setVisibility(View.VISIBLE);
            footerViewSecond.setVisibility(View.VISIBLE);
        } else {
            finishView.setVisibility(View.GONE);
            footerViewSecond.setVisibility(View.GONE);
        }
    }

    private void exitCartMode() {
        if (useBillingType) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            useBillingType = false;

            // When bulk mode is on, the rate row is shown again on leaving cart mode.
            if (isBulkEnabled) {
                if (useBillingType) {
                    findViewById(R.id.tr_rate).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The ids keep the billing order and duplicates. A null list throws.
     */
    private List<String> collectGoodsIds(List<Billing> billings) {
        List<String> ids = new ArrayList<>();
        for (Billing billing : billings) {
            ids.add(billing.getGoodsId());
        }
        return ids;
    }

    private void reloadGoods(List<String> goodsIds) {
        OrderVo order = getCurrentOrder();

        // The cart reload always asks for all goods of the current order's customer and warehouse,
        // whatever tab is selected.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99,
                order.getCustomer(),
                goodsIds,
                order.getDeliveryWarehouse(),
                GoodsSelectType.all,
                null,
                false,
                null,
                sortOrders);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>
                (this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodsList, int recordCount) {

                billingList = new ArrayList<>();

                cartGoodsList = goodsList;

                // addBillings and returnBillings must both be non-null here. Add lines come before
                // return lines in the cart.
                if (addBillings.size() > 0) {
                    billingList.addAll(addBillings);
                }
                if (returnBillings.size() > 0) {
                    billingList.addAll(returnBillings);
                }

                // Goods already loaded replace equal entries from the fetched list and are
                // appended after the remaining fetched goods.
                if (null != loadedGoodsList && loadedGoodsList.size() > 0) {
                    for (GoodsVo vo : loadedGoodsList) {
                        if (goodsList.contains(vo)) {
                            goodsList.remove(vo);
                        }
                    }
                    goodsList.addAll(loadedGoodsList);
                }

                listView.setAdapter(shoppingCartAdapter);
                listView.setMenuCreator(cartSwipeMenuCreator);
                shoppingCartAdapter.setGoodsVos(goodsList);
                shoppingCartAdapter.setType(orderType);
                shoppingCartAdapter.setDiscount(defaultDiscountRate);
                shoppingCartAdapter.setSetOrderGoodsPriceType(priceType);
                shoppingCartAdapter.notifyDataSetChanged(billingList);
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        reloadGoods(displayNames);
                    }
                });
            }
        });
        task.execute();
    }
}
