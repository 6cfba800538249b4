package ue.ykx.order;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    /** 客户 */
    private Customer customer;
    /** 销售单 */
    private OrderVo order;
    /** 采购单行 */
    private List<Billing> billings;
    /** 商品选择方式 */
    private GoodsSelectType[] goodsSelectTypes;

    private LoadErrorViewManager loadErrorViewManager;

    /** 当前选中按钮 */
    private TextView selectedTab;

    /** 购物车 */
    private ShoppingCartAdapter shoppingCartAdapter;

    /** 列表 */
    private PullToRefreshSwipeMenuListView listView;
    /** 购物车按钮 */
    private ImageView cartIcon;
    /** 购物车数量 */
    private TextView cartCountView;
    /** 订货栏 */
    private TextView billingCountText;
    /** 数量 */
    private TextView quantityTextView;
    /** 合计金额 */
    private TextView amountText;
    private View emptyView;
    private TextView amountTextView;

    public CommonAdapter<GoodsVo> mBillingAdapter;
    /** 底部状态栏 */
    private View bottomView;

    /** 当前商品选择方式 */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private Goods.SaleMode saleMode;

    private FieldOrder[]               goodsOrders       = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean canAppLocation = false;
    /** 购物车模式 */
    private boolean cartMode      = false;
    private boolean scanMode      = false;
    private boolean cartVisible   = false;
    private String creditCheckFlag;
    private boolean showRate = false;
    private boolean canReceiptUseDiscount = true;
    private boolean canTruckSaleFee = true;
    private boolean isAmend = false;

    private List<String> packagePromotionGoodsIds;

    private String billActTag = "mBillAct";

    private int orderType;

    private int entryMode = 0;

    public FieldFilterParameter[] mParams;
    private boolean recordMode;
    private int goodsCount;
    /**
     * Goods list saved before searching. Non-null means a snapshot is held.
     */
    private List<GoodsVo> goodsList3;
    private MapLocation mapLocation2;

    private TextView promotionTextView;

    /** 下次自动暂存的倍数 */
    private int selectedTab2 = 1;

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
                        case 0:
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
        if (goodsList3 == null) {
            promotionTextView = selectedTab;
            goodsList3 = new ArrayList<>();
            goodsList3.addAll(mBillingAdapter.getItems());
            goodsCount = listView.getFirstVisiblePosition();
        }
    }

    private void exitSearchMode() {
        setScreenButtonEnabled(true);
        // With no filter parameters, the saved list and scroll position are restored as they were.
        // With filters, the list is reloaded from page 0 instead.
        if (mParams == null) {
            setSelectedTab(promotionTextView);
            mBillingAdapter.notifyDataSetChanged(goodsList3);
            listView.setSelection(goodsCount);
            goodsList3 = null;
            goodsCount = 0;
        } else {
            goodsList3 = null;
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
        goodsList3 = null;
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

}
