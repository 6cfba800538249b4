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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {

    public FieldFilterParameter[] mParams;
    private LoadErrorViewManager loadErrorManager;
    private TextView savedTab;
    private int orderType;
    private boolean allowGetLocation = false;
    private GoodsSelectType[] goodsSelectTypes;
    private boolean creditCheckEnabled = false;
    private boolean isShowPrice;
    private MapLocation mapLocation;
    private ImageView cartIcon;
    private View addOrderLayout;
    private View bottomView;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private List<String> packagePromotionGoodsIds;
    private boolean cartStarted = false;
    private String deliveryWarehouse;
    private String defaultWarehouse;
    private String presetWarehouse;
    private boolean hasSpecialGoods = false;
    private String creditCheckFlag;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private List<GoodsVo> goodsList2;
    private PullToRefreshSwipeMenuListView listView;
    private TextView cartView;
    private boolean goodsLoaded;
    private int recordCount;
    private TextView clickedTab;
    private List<Billing> billings;
    private OrderVo order;
    private int commonType = 1;
    private boolean isMixBilling = false;
    private boolean isMixUpdate = false;
    private boolean commonOrder = false;
    private boolean canUseDiscount = true;
    private boolean canTruckSaleFee = true;
    // 单据客户
    private Customer customer;
    private TextView amountText;
    private int saleMode2 = 0;

    // 加载商品选择类型
    private void loadGoodsSelectTypes() {
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,
                EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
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
     * The list is saved only once, while goodsList2 is still null. Switching between filter tabs
     * therefore keeps the original unfiltered list and scroll position.
     */
    private void saveListState() {
        if (goodsList2 == null) {
            savedTab = cartView;
            goodsList2 = new ArrayList<>();
            goodsList2.addAll(mBillingAdapter.getItems());
            recordCount = listView.getFirstVisiblePosition();
        }
    }

    /**
     * Without query parameters the saved list and scroll position are put back. Otherwise the list
     * is reloaded from page 0. In both cases goodsList2 is cleared so the next filter takes a
     * fresh snapshot.
     */
    private void exitFilterMode() {
        setScreenButtonEnabled(true);
        if (mParams == null) {
            selectTab(savedTab);
            mBillingAdapter.notifyDataSetChanged(goodsList2);
            listView.setSelection(recordCount);
            goodsList2 = null;
            recordCount = 0;
        } else {
            goodsList2 = null;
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

}
