/*
 * Builds the billing screen's starting data and hands it to the controller and view. processIntent
 * reads the operation type, order, customer and a detail list passed through the application
 * object. It creates a new order when none is passed, and groups the detail lines into one Billing
 * per goods, with gift and sale slots for big, middle and small units. getBusinessData starts the
 * goods select type, temporary warehouse and setting list loads. The select type callback either
 * loads the customer detail or goes straight to the truck or non-truck goods quantity setting, so
 * the order and customer must already be on the controller. Results reach the controller through
 * setters, while a null result from the user setting or customer load closes the screen.
 */
package ue.ykx.order.model;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

/**
 * Model half of the billing screen's MVC trio: it keeps no state beyond its three collaborators,
 * and every loaded value is handed to the controller through setters or drawn on the view.
 */
public class BillingActivityDefaultDataModel implements BillingActivityDefaultDataModelInterface{
    /**
     * Receives every loaded value, and supplies the shared order, customer, type and truck sale
     * state that the callbacks read back.
     */
    BillingActivityControllerInterface controller;
    /**
     * Target for showing or hiding rows, setting text, the go-setting dialog and closing the
     * screen.
     */
    BillingActivityForMVCInterface view;
    /**
     * Serves as the Android context for the async tasks, and owns the loading dialog and the
     * location permission request.
     */
    BaseActivity activity;

    /**
     * Only stores the references; no loading starts until processIntent or getBusinessData is
     * called.
     */
    public BillingActivityDefaultDataModel(BaseActivity activity, BillingActivityForMVCInterface view, BillingActivityControllerInterface controller) {
        this.activity = activity;
        this.view = view;
        this.controller = controller;
    }

    // 区分复核界面账单明细数据的规格（大、中、小单位）
    private void classifyBillingDetails(List<OrderDtlVo> details, List<Billing> billings) {
        // For each billing, scans all details again and collects the lines of that billing's goods
        // that have a production date and no package promotion, sorting them into six lists by
        // gift or sale and by big, middle or small unit. Example: a billing for goods G with
        // details [G sold in its luUnit under entireSales, G gift in another unit, H sold in its
        // luUnit] gets the first line in orderDtlBig and the second in giftSmall, and the H line
        // is skipped. A billing with no matching lines keeps the values processIntent set.
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(details)) {
                    // Fresh lists for each billing, so no two billings share a list instance.
                    List<OrderDtlVo> orderDtlBig = new ArrayList<>();
                    List<OrderDtlVo> orderDtlCenter = new ArrayList<>();
                    List<OrderDtlVo> orderDtlSmall = new ArrayList<>();
                    List<OrderDtlVo> giftBig = new ArrayList<>();
                    List<OrderDtlVo> giftCenter = new ArrayList<>();
                    List<OrderDtlVo> giftSmall = new ArrayList<>();
                    // A null billing or an empty goods id matches nothing, because the checks
                    // below require both.
                    for (OrderDtlVo orderDtl : details) {
                        // 账单明细属于当前规格数据
                        if (StringUtils.isNotEmpty(orderDtl.getProductionDate())
                                && StringUtils.isEmpty(orderDtl.getPackagePromotion())
                                && billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(orderDtl.getGoods())) {
                            // 赠品
                            if (BooleanUtils.isTrue(orderDtl.getIsGift())) {
                                // 赠品 大单位---- 大单位
                                if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit())
                                        && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||
                                        orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))
                                        ) {
                                    // Big unit means the sale unit equals luUnit and the sale mode
                                    // is bulkSales, entireSales or threeUnitSales; a null sale
                                    // mode can never be big or middle.
                                    giftBig.add(orderDtl);
                                    // 赠品 中单位---- 中单位
                                } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null
                                        && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    // Middle unit exists only under threeUnitSales and needs the
                                    // sale unit to equal midUnit; anything that is neither big nor
                                    // middle falls to small.
                                    giftCenter.add(orderDtl);
                                } else {
                                    // 赠品 小单位
                                    giftSmall.add(orderDtl);
                                }
                                // The same list objects are set again after each matching gift
                                // line, so the billing ends up holding all gift lines of its
                                // goods; the sale slots are not touched here and stay as before
                                // when no sale line matches.
                                billing.setGiftBig(giftBig);
                                billing.setGiftCenter(giftCenter);
                                billing.setGiftSmall(giftSmall);
                            } else {
                                // 订单 大单位---- 大单位
                                if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit())
                                        && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||
                                        orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))
                                        ) {
                                    orderDtlBig.add(orderDtl);
                                    // 订单 中单位---- 中单位
                                } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null
                                        && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    orderDtlCenter.add(orderDtl);
                                } else {
                                    // 订单 小单位
                                    orderDtlSmall.add(orderDtl);
                                }
                                // Same pattern for sale lines: the lists are set only once a
                                // non-gift line matches, and the gift slots are left alone.
                                billing.setOrderDtlBig(orderDtlBig);
                                billing.setOrderDtlCenter(orderDtlCenter);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Loads one enterprise user setting by code and acts on it in the callback. The two goods
     * quantity codes set the quantity options and then start goods loading or the cart, and
     * temporaryWarehouse sets the warehouse switch icon; any other code is loaded but ignored.
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        // Read before the task runs, so the callback uses the type as it was when the load began.
        final  int type = controller.getType();
        activity.showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask loadTask = new LoadEnterpriseUserSettingDetailAsyncTask(activity, code);
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    // Stays null when the setting is absent, and that null is still handed to the
                    // controller after the go-setting dialog is shown.
                    OrderUtils.OrderGoodsQty[] orderGoodsQtys = null;
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            switch (code) {
                                case orderGoodsQtyForTruckSale:
                                case orderGoodsQtyForNonTruckSale:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        // getEnumsValue parses the stored setting into an array of
                                        // OrderGoodsQty values.
                                        orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                    } else {
                                        view.showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                    }
                                    // Type 2 starts the cart with that type, and any other type
                                    // loads goods data with 0. Either call comes before
                                    // setOrderGoodsQtys, and it runs even when the setting was
                                    // missing.
                                    if(type == 2) {
                                        controller.startCart(type);
                                    } else {
                                        controller.loadingGoodsData(0);
                                    }
                                    controller.setOrderGoodsQtys(orderGoodsQtys);
                                    break;
                                case temporaryWarehouse:
                                    // Null when no setting came back; otherwise the value turned
                                    // into a string by ObjectUtils.toString.
                                    final String temporaryWarehouse = result.getEnterpriseUserSetting() != null ? ObjectUtils.toString(result.getEnterpriseUserSetting().getValue()) : null;
                                    if (StringUtils.isNotEmpty(temporaryWarehouse)) {
                                        // Only a non-empty warehouse value puts the switch icon on
                                        // the right side; an empty value leaves the drawables
                                        // unchanged.
                                        view.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_switch,0);
                                    }
                                    // The controller receives the value whether it is null, empty
                                    // or set.
                                    controller.setTemporaryDeliveryWarehouse(temporaryWarehouse);
                                    break;
                            }
                            break;
                        default:
                            // Non-success statuses go to AsyncTaskUtils.handleMessage; its error
                            // callback toasts the message with loading_user_fail as fallback,
                            // dismisses the loading and closes the screen.
                            AsyncTaskUtils.handleMessage(activity, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_user_fail));
                                            activity.dismissLoading();
                                            view.finishActivity();
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result is treated as a failed load: toast, dismiss the loading, close
                    // the screen.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_user_fail));
                    activity.dismissLoading();
                    view.finishActivity();
                }
            }
        });
        loadTask.execute();
    }

    // 设置开关从服务端取出数据应用
    private void applySettings(Map<Setting.Code, Setting> settings) {
        // Read once before the loop; only the useDiscountRate entry uses it.
        Customer customer = controller.getCustomer();
        // A null map applies nothing; codes without a case fall to default and are ignored.
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> setting : settings.entrySet()) {
                switch (setting.getKey()) {
                    case allowNegativeInventory: // 库存为负时是否允许销售
                        // Values are stored as strings, and Boolean.valueOf(String) gives true
                        // only for "true" in any letter case, so null or any other text means
                        // false. Each entry's Setting must be non-null, since getValue() is called
                        // on it.
                        final Boolean allowNegativeInventoryBoolean = Boolean.valueOf(setting.getValue().getValue());
                        controller.setIsAllowNegativeInventory(allowNegativeInventoryBoolean);
                        break;
                    case priceChangeByluQty: // 是否较大单位销量变化引起售价变化
                        final Boolean isPriceChangeByluQty = Boolean.valueOf(setting.getValue().getValue());
                        controller.setIsPriceChangeByluQty(isPriceChangeByluQty);
                        break;
                    case allowSaleNegativeInventory: // 缺货是否可以销售
                        controller.setIsAllowSaleNegativeInvertory(Boolean.valueOf(setting.getValue().getValue()));
                        break;
                    case useDiscountRate: // 是否应用整单折扣
                        final Boolean isUseDiscountRate = Boolean.valueOf(setting.getValue().getValue());
                        controller.setUseDiscountRate(isUseDiscountRate);
                        // When on, the discount row is shown and the rate is taken from the
                        // customer.
                        if (isUseDiscountRate) {
                            view.showView(R.id.tr_rate);
                            // 获得客户折扣率
                            BigDecimal discountRate;
                            // The customer's rate is used only when the customer exists and
                            // NumberUtils.isNotZero accepts the rate; otherwise the rate is 100.
                            // Example: a customer rate of 95 shows 95 in txt_discount, while a
                            // rate of 0 or no customer shows 100.
                            if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                discountRate = customer.getDiscountRate();
                            } else {
                                discountRate = new BigDecimal(100);
                            }
                            // 保存客户折扣率
                            controller.setDiscount(discountRate);
                            // 赋值界面
                            view.setTextViewText(R.id.txt_discount, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                        } else {
                            // Off hides the rate row and leaves the controller's discount
                            // unchanged.
                            view.hideView(R.id.tr_rate);
                        }
                        break;
                    case canAppLocation:
                        final Boolean isAllowLocation = Boolean.valueOf(setting.getValue().getValue());
                        controller.setIsAllowLocation(isAllowLocation);
                        if (isAllowLocation) {
                            // Location permission is requested only when the setting allows
                            // location.
                            activity.fineLocationPermissions();
                        }
                        break;
                    case manualApproveOrderModifiedPrice: // 售价变动人工审核
                        final Boolean isManualApproveOrderModifiedPrice = Boolean.valueOf(setting.getValue().getValue());
                        controller.setManualApproveOrderModifiedPrice(isManualApproveOrderModifiedPrice);
                        break;
                    case approveOrderModifiedPriceControl: // 售价变动审核额度
                        // Control amounts are passed on as raw strings; no parsing or range check
                        // happens here.
                        final String approveOrderModifiedPriceControl = setting.getValue().getValue();
                        controller.setApproveOrderModifiedPriceControl(approveOrderModifiedPriceControl);
                        break;
                    case manualApproveOrderUnnormalPrice: // 非正常价格销售人工审核
                        final Boolean isManualApproveOrderUnnormalPrice = Boolean.valueOf(setting.getValue().getValue());
                        controller.setManualApproveOrderUnnormalPrice(isManualApproveOrderUnnormalPrice);
                        break;
                    case approveOrderUnnormalPriceControl: // 非正常售价销售审核额度
                        final String approveOrderUnnormalPriceControl = setting.getValue().getValue();
                        controller.setApproveOrderUnnormalPriceControl(approveOrderUnnormalPriceControl);
                        break;
                    case manualApproveOrderGift: // 赠品人工审核
                        final Boolean isManualApproveOrderGift = Boolean.valueOf(setting.getValue().getValue());
                        controller.setManualApproveOrderGift(isManualApproveOrderGift);
                        break;
                    case approveOrderGiftControl: // 赠品审核额度
                        final String approveOrderGiftControl = setting.getValue().getValue();
                        controller.setApproveOrderGiftControl(approveOrderGiftControl);
                        break;
                    case manualApproveOrderUnnormalCreditLimit: // 非正常信控人工审核
                        final Boolean isManualApproveOrderUnnormalCreditLimit = Boolean.valueOf(setting.getValue().getValue());
                        controller.setManualApproveOrderUnnormalCreditLimit(isManualApproveOrderUnnormalCreditLimit);
                        break;
                    case approveOrderUnnormalCreditLimitControl: // 非正常信控额度
                        final String approveOrderUnnormalCreditLimitControl = setting.getValue().getValue();
                        controller.setApproveOrderUnnormalCreditLimitControl(approveOrderUnnormalCreditLimitControl);
                        break;
                    case goodsCategoryLevels:
                        // Category levels are also passed on as the raw string.
                        controller.setGoodsCategoryLeves(setting.getValue().getValue());
                        break;
                        default:
                            break;
                }
            }
        }
    }

    // 加载设置
    private void loadSettingList() {
        // Fetches the full setting list; on success each setting is applied to the controller and
        // view, and then the whole map is stored on the controller.
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(activity);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            final Map<Setting.Code, Setting> setttings = result.getSettings();
                            // Applies the settings first, then stores the same map on the
                            // controller for later lookups.
                            applySettings(setttings);
                            controller.setSettingMap(setttings);
                            break;
                        default:
                            // Failures go to handleMessage without an error callback, so, unlike
                            // the other loads, this one does not close the screen itself.
                            AsyncTaskUtils.handleMessage(activity, result, 6);
                            break;
                    }
                } else {
                    // Here result is null, so the message falls back to loading_user_fail.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_user_fail));
                }
                // The loading is dismissed on every path, success or failure.
                activity.dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    /**
     * Loads the customer whose id is in order.getCustomer(), so the order must already be on the
     * controller. On success it settles truck sale, settlement and delivery warehouse, then loads
     * the matching goods quantity setting.
     */
    private void loadCustomerDetail() {
        final OrderVo order = controller.getOrder();
        // Captured before the task, for use in the callback.
        final int type = controller.getType();
        LoadCustomerDetailAsyncTask loadTask = new LoadCustomerDetailAsyncTask(activity, order.getCustomer());
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Customer customer = result.getCustomer();
                            if (customer != null) {
                                if(type != 2) {
                                    // Except for type 2, the truck sale flag is rewritten from the
                                    // customer, with a null flag counting as false.
                                    order.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale());
                                }
                                // The branch follows the controller's isTrucSale(), not the flag
                                // just written on the order.
                                if (controller.isTrucSale()) {
                                    // Truck sale copies settle type and settlement from the
                                    // customer and, unless the type is 2, uses the last warehouse
                                    // from PrincipalUtils; the truck sale quantity setting is then
                                    // loaded.
                                    order.setSettleType(customer.getSettleType());
                                    order.setSettlement(customer.getSettlement());
                                    if(type != 2) {
                                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(activity));
                                    }
                                    //重新加载商品根据线路销售
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);

                                } else {
                                    //重新加载商品根据非线路销售
                                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                    // Non-truck sale takes the customer's own delivery warehouse,
                                    // again skipped for type 2.
                                    if(type != 2) {
                                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                    }

                                }
                                // Called only after the warehouse has been set on the order.
                                controller.setShowDeliveryWarehouse();
                            } else {
                                // A success status with no customer counts as a failure: toast,
                                // dismiss, close.
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_customer_fail));
                                activity.dismissLoading();
                                view.finishActivity();
                            }
                            // Runs after both inner branches, so the controller also receives a
                            // null customer when none came back.
                            controller.setOrder(order);
                            controller.setCustomer(customer);
                            break;
                        default:
                            // Other statuses go to handleMessage, whose error callback toasts with
                            // loading_customer_fail as fallback, dismisses the loading and closes
                            // the screen.
                            AsyncTaskUtils.handleMessage(activity, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_customer_fail));
                                            activity.dismissLoading();
                                            view.finishActivity();
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result closes the screen the same way.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_customer_fail));
                    activity.dismissLoading();
                    view.finishActivity();
                }
            }
        });
        loadTask.execute();
    }

    /**
     * Loads which goods filter tabs to show, then continues the start-up chain: a missing customer
     * triggers loadCustomerDetail, and otherwise the truck or non-truck goods quantity setting is
     * loaded directly.
     */
    private void loadGoodsSelectType() {
        // Customer and order are read before the task runs; the callback works on these snapshots
        // and writes them back at the end.
        final Customer customer = controller.getCustomer();
        final OrderVo order = controller.getOrder();
        int type = controller.getType();
        LoadEnterpriseUserSettingDetailAsyncTask loadTask = new LoadEnterpriseUserSettingDetailAsyncTask(activity, EnterpriseUserSetting.Code.orderGoodsSelectType);
        final int orderType = type;
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    GoodsSelectType[] goodsSelectTypes = null;
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The parsed types reach the controller only when the setting exists.
                            if (result.getEnterpriseUserSetting() != null) {
                                goodsSelectTypes = result.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                                controller.setGoodsSelectTypes(goodsSelectTypes);
                            }
                            // At least two types are needed. With them, four tabs are hidden and
                            // each configured type shows its own tab. Example: [history, all]
                            // leaves tv_usually_orders and tv_all visible and tv_promotion and
                            // tv_yet_record hidden.
                            if(goodsSelectTypes != null && goodsSelectTypes.length > 1) {
                                view.hideView(R.id.tv_usually_orders);
                                view.hideView(R.id.tv_promotion);
                                view.hideView(R.id.tv_yet_record);
                                view.hideView(R.id.tv_all);
                                for (GoodsSelectType goodsSelectType : goodsSelectTypes) {
                                    switch (goodsSelectType) {
                                        case history:
                                            view.showView(R.id.tv_usually_orders);
                                            break;
                                        case promotion:
                                            view.showView(R.id.tv_promotion);
                                            break;
                                        case checked:
                                            view.showView(R.id.tv_yet_record);
                                            break;
                                        case inStock:
                                            view.showView(R.id.tv_in_stock);
                                            break;
                                        case all:
                                            view.showView(R.id.tv_all);
                                            break;
                                    }
                                }
                                // The order button is set up with true only for a customer that
                                // has a last trade date.
                                if(customer == null || customer.getLastTradeDate() == null) {
                                    controller.initOrderButton(false);
                                } else {
                                    controller.initOrderButton(true);
                                }
                                // Leaves the status switch, skipping the default toast, and goes
                                // on to the customer step below.
                                break;
                            } else {
                                // With fewer than two types, or none, the go-setting dialog is
                                // shown, and the return skips the customer load, the goods
                                // quantity setting and the writes to the controller.
                                view.showGoSettingDialog(R.string.toast_selector_goods_type);
                                return;
                            }
                        default:
                            // Non-success statuses only toast; the start-up chain below still
                            // runs.
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_select_type_fail));
                            break;
                    }
                } else {
                    // Same for a null result: only a toast, then the chain continues.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_select_type_fail));
                }
                // No customer yet: the customer detail load decides truck sale and loads the goods
                // quantity setting itself.
                if(customer == null) {
                    activity.setLoadingMessage(R.string.loading_customer);
                    //customer为空时加载客户详情，用于判断是否为线路销售
                    loadCustomerDetail();
                } else {
                    if(controller.isTrucSale()) {
                        activity.setLoadingMessage(R.string.loading_truc_sale_data);
                        // Truck sale forces automatic settlement and, unless the type is 2, the
                        // last used warehouse, before loading the truck sale quantity setting.
                        order.setSettleType(Customer.SettleType.automatic);
                        if(orderType != 2) {
                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(activity));
                        }
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                        controller.setShowDeliveryWarehouse();
                    } else if(!controller.isTrucSale()) {
                        // Non-truck sale keeps the settlement and warehouse already on the order.
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                        controller.setShowDeliveryWarehouse();
                    }
                }
                // Writes the snapshots back; when loadCustomerDetail was started, its own callback
                // later stores the loaded customer.
                controller.setOrder(order);
                controller.setCustomer(customer);
            }
        });
        loadTask.execute();
    }

    /**
     * 获取业务数据
     */
    @Override
    public void getBusinessData() {
        // 获取商品筛选类型
        loadGoodsSelectType();
        // 获取是否显示临时仓库
        loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        // 加载设置列表
        loadSettingList();
    }

    /**
     * 通过SharedPrefrenceUtils方法获取保存的业务信息字段例如客户界面图片显示开关
     */
    @Override
    public void getBusinessInformationBySharePreferenceUtils() {
        // 客户界面商品是否显示规格
        final boolean isShowGoodsSpec = SharedPreferencesUtils.getBoolean(activity, "user", "is_show_the_goods_format", false);
        // 客户界面商品是否优先显示商品编码
        final boolean isFirstShowGoodsCode = SharedPreferencesUtils.getBoolean(activity, "user", "is_first_show_goods_code", false);
        // 客户界面商品是否显示图片
        final boolean isShowGoodsImage = SharedPreferencesUtils.getBoolean(activity, "user", "is_show_the_goods_image", true);
        // 默认商品显示售价方式
        final int setOrderGoodsPriceType = SharedPreferencesUtils.getInt(activity, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);

        // 账单界面是否显示数量步长变化的提示
        final boolean isBillingGoodsQuantityChange = SharedPreferencesUtils.getBoolean(activity, "user", "billing_goods_quantity_change", false);

        // 设置是否显示商品规格开关
        controller.setIsShowGoodsSpec(isShowGoodsSpec);

        // 设置是否优先显示商品编码开关
        controller.setIsFirstShowGoodsCode(isFirstShowGoodsCode);
        // 设置是否显示商品图片开关
        controller.setIsShowGoodsImage(isShowGoodsImage);
        // 设置商品售价显示方式
        controller.setSetOrderGoodsPriceType(setOrderGoodsPriceType);

        // 设置账单界面是否显示数量步长变化的提示
        controller.setBillingGoodsQuantityChange(isBillingGoodsQuantityChange);
    }

    /**
     * Builds the screen's starting state from the intent: operation type, order, customer and
     * detail lines. The lines become one Billing per goods, with gift or sale slots for big,
     * middle and small units. The result is stored on the controller and the title is drawn.
     */
    @Override
    public void processIntent(Intent intent) {
        // The detail list travels through the application object, so the application must be a
        // YkxApplication.
        final YkxApplication ykxApplication = (YkxApplication) activity.getApplication();
        // -1 when the intent carries no type, which leads to a sales order below.
        final int type = intent.getIntExtra("type", -1);
        //保存传递的订单类型
        controller.setOperationType(type);
        OrderVo order = (OrderVo) intent.getSerializableExtra("order");
        List<OrderDtlVo> details = ykxApplication.getOrderDetailsList();
        // Cleared right after reading, so a later read gets null instead of this list.
        ykxApplication.setOrderDetailsList(null);
        Customer customer = (Customer) intent.getSerializableExtra("customer");
        // No order passed means a new one. Type 41 makes a return order with isReturn true, 82 an
        // owe-goods order, and anything else a sales order, each with a total of zero. Example:
        // type 82 gives oweGoodsOrder with isReturn false.
        if (order == null) {
            order = new OrderVo();
            order.setIsReturn(type == 41);
            if (type == 41) {
                order.setType(Order.Type.returnOrder);
            } else if (type == 82) {
                order.setType(Order.Type.oweGoodsOrder);
            } else {
                order.setType(Order.Type.salesOrder);
            }
            // A customer from the intent fills in id, name and truck sale flag on the order, and
            // the flag on the controller, with a null flag counting as false.
            if (customer != null) {
                order.setCustomer(customer.getId());
                order.setCustomerName(customer.getName());
                order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
                controller.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));

                // The order button starts as true only for a customer that has a last trade date.
                if(customer.getLastTradeDate() != null) {
                    controller.initOrderButton(true);
                } else {
                    controller.initOrderButton(false);
                }

                // Only non-truck sale takes the customer's delivery warehouse here; for truck
                // sale, loadGoodsSelectType sets the warehouse later.
                if (!BooleanUtils.isTrue(customer.getIsTruckSale())) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            order.setTotalMoney(BigDecimal.ZERO);
        } else {
            // An existing order sets the order button up with false, hides the already-recorded
            // tab and keeps its return flag on the controller.
            controller.initOrderButton(false);
            view.hideView(R.id.tv_yet_record);
            // 保存是否为退货
            controller.setIsBillingReturn(order.getIsReturn());
        }
        // Holds each distinct Billing once, in order of first appearance.
        List<Billing> billings = new ArrayList<>();
        if (details != null) {
            for (OrderDtlVo orderDtl : details) {
                // The Billing comes from the controller by goods id; the contains check below
                // keeps it in the list only once, even when several lines share the goods.
                Billing billing = controller.getBilling(orderDtl.getGoods());
                // Overwritten by each line, so the last line of a goods decides the package
                // promotion id.
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());
                // 为了区分不同规格的商品
                if (StringUtils.isNotEmpty(orderDtl.getProductionDate()) && StringUtils.isEmpty(orderDtl.getPackagePromotion())) {
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) { // 赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit())
                                && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||
                                orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))
                                ) {
                            // 原有数量
                            BigDecimal originalQuantity = BigDecimal.ZERO;
                            // originalQuantity stays zero when the slot is empty or
                            // NumberUtils.isNotZero rejects its quantity; then the line's own
                            // quantity is used alone.
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                originalQuantity = billing.getGiftBig().getSaleQty();
                            }
                            OrderDtlVo orderDtlGiftBig = OrderUtils.getGiftBig(orderDtl);
                            orderDtlGiftBig.setSalePrice(orderDtl.getSalePrice());
                            orderDtlGiftBig.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlGiftBig.setReturnReason(orderDtl.getReturnReason());
                            orderDtlGiftBig.setGiftType(orderDtl.getGiftType());
                            orderDtlGiftBig.setRemark(orderDtl.getRemark());
                            // 新增数量
                            if (NumberUtils.isNotZero(originalQuantity)) {
                                // NumberUtils.add sums the new and existing quantities.
                                orderDtlGiftBig.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), originalQuantity));
                                billing.setGiftBig(orderDtlGiftBig);
                            } else {
                                orderDtlGiftBig.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftBig(orderDtlGiftBig);
                            }
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit())
                                && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            // 原有数量
                            BigDecimal originalQuantity = BigDecimal.ZERO;
                            // Middle unit gift slot, merged the same way; only threeUnitSales
                            // lines with the sale unit equal to midUnit land here.
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                originalQuantity = billing.getGiftCenter().getSaleQty();
                            }
                            OrderDtlVo orderDtlGiftCenter = OrderUtils.getGiftCenter(orderDtl);
                            orderDtlGiftCenter.setSalePrice(orderDtl.getSalePrice());
                            orderDtlGiftCenter.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlGiftCenter.setGiftType(orderDtl.getGiftType());
                            orderDtlGiftCenter.setReturnReason(orderDtl.getReturnReason());
                            orderDtlGiftCenter.setRemark(orderDtl.getRemark());
                            // 新增数量
                            if (NumberUtils.isNotZero(originalQuantity)) {
                                orderDtlGiftCenter.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), originalQuantity));
                                billing.setGiftCenter(orderDtlGiftCenter);
                            } else {
                                orderDtlGiftCenter.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftCenter(orderDtlGiftCenter);
                            }
                        } else {
                            // 原有数量
                            BigDecimal originalQuantity = BigDecimal.ZERO;
                            // Any other gift line goes to the small slot with the same merge.
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                originalQuantity = billing.getGiftSmall().getSaleQty();
                            }
                            OrderDtlVo orderDtlGiftSmall = OrderUtils.getGiftSmall(orderDtl);
                            orderDtlGiftSmall.setSalePrice(orderDtl.getSalePrice());
                            orderDtlGiftSmall.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlGiftSmall.setGiftType(orderDtl.getGiftType());
                            orderDtlGiftSmall.setReturnReason(orderDtl.getReturnReason());
                            orderDtlGiftSmall.setRemark(orderDtl.getRemark());
                            // 新增数量
                            if (NumberUtils.isNotZero(originalQuantity)) {
                                orderDtlGiftSmall.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), originalQuantity));
                                billing.setGiftSmall(orderDtlGiftSmall);
                            } else {
                                orderDtlGiftSmall.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftSmall(orderDtlGiftSmall);
                            }
                        }
                    } else { // 订单详情
                        // Sale lines follow the same three-way merge as gifts, but no gift type is
                        // copied.
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit())
                                && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||
                                orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))
                                ) {
                            // 原有数量
                            BigDecimal originalQuantity = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                originalQuantity = billing.getOrderDtlBig().getSaleQty();
                            }

                            OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(orderDtl);
                            orderDtlBig.setSalePrice(orderDtl.getSalePrice());
                            orderDtlBig.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlBig.setRemark(orderDtl.getRemark());
                            orderDtlBig.setReturnReason(orderDtl.getReturnReason());
                            // 新增数量
                            if (NumberUtils.isNotZero(originalQuantity)) {
                                orderDtlBig.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), originalQuantity));
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                orderDtlBig.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlBig(orderDtlBig);
                            }
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit())
                                && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            // 原有数量
                            BigDecimal originalQuantity = BigDecimal.ZERO;
                            // Middle unit sale slot, merged the same way.
                            if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                originalQuantity = billing.getOrderDtlCenter().getSaleQty();
                            }
                            OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(orderDtl);
                            orderDtlCenter.setSalePrice(orderDtl.getSalePrice());
                            orderDtlCenter.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlCenter.setRemark(orderDtl.getRemark());
                            orderDtlCenter.setReturnReason(orderDtl.getReturnReason());
                            // 新增数量
                            if (NumberUtils.isNotZero(originalQuantity)) {
                                orderDtlCenter.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), originalQuantity));
                                billing.setOrderDtlCenter(orderDtlCenter);
                            } else {
                                orderDtlCenter.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlCenter(orderDtlCenter);
                            }
                        } else {
                            // 原有数量
                            BigDecimal originalQuantity = BigDecimal.ZERO;
                            // Small unit sale slot, merged the same way.
                            if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                originalQuantity = billing.getOrderDtlSmall().getSaleQty();
                            }
                            OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(orderDtl);
                            orderDtlSmall.setSalePrice(orderDtl.getSalePrice());
                            orderDtlSmall.setDiscountRate(orderDtl.getDiscountRate());
                            orderDtlSmall.setRemark(orderDtl.getRemark());
                            orderDtlSmall.setReturnReason(orderDtl.getReturnReason());
                            // 新增数量
                            if (NumberUtils.isNotZero(originalQuantity)) {
                                orderDtlSmall.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), originalQuantity));
                                billing.setOrderDtlSmall(orderDtlSmall);
                            } else {
                                orderDtlSmall.setSaleQty(orderDtl.getSaleQty());
                                billing.setOrderDtlSmall(orderDtlSmall);
                            }
                        }
                    }
                } else {
                    // Lines without a production date or with a package promotion are stored as
                    // they are, replacing any earlier line in the same slot instead of adding
                    // quantities.
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) { // 赠品
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit())
                                && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||
                                orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))
                                ) {
                            billing.setGiftBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit())
                                && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(orderDtl);
                        } else {
                            // A package promotion gift line that is neither big nor middle goes
                            // into the big slot, not the small one. Example: a promotion gift with
                            // a null sale mode is stored as giftBig.
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                                billing.setGiftBig(orderDtl);
                            } else {
                                billing.setGiftSmall(orderDtl);
                            }
                        }
                    } else { // 订单详情
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit())
                                && orderDtl.getSaleMode() != null && (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||
                                orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))
                                ) {
                            billing.setOrderDtlBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit())
                                && orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setOrderDtlCenter(orderDtl);
                        } else {
                            // Same rule for sale lines: a package promotion line that falls past
                            // big and middle is stored in the big slot.
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                                billing.setOrderDtlBig(orderDtl);
                            } else {
                                billing.setOrderDtlSmall(orderDtl);
                            }
                        }
                    }
                }
                // Keeps each Billing in the list only once, as decided by its equals method.
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }

            // 区分复核界面账单明细数据的规格（大、中、小单位）
            classifyBillingDetails(details, billings);
        }

        // The record list always starts empty.
        List<Record> records = new ArrayList<Record>();
        // Stored on the controller first, then used to draw the title.
        controller.setOrder(order);
        view.initTitleTextViewAndTextViewText(order);
        controller.setBillings(billings);
        // May be null here; loadGoodsSelectType then fetches the customer through
        // loadCustomerDetail.
        controller.setCustomer(customer);
        controller.setRecords(records);
    }
}
