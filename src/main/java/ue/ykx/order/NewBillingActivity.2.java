package ue.ykx.order;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * 开单
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    // Default discount rate (percentage)
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private String fixedWarehouse; // temporary warehouse, loaded from user setting
    // 用户设置
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys; // 订货商品量条件
    // 为true时按billing自身的类型归类
    private boolean useBillingType = false;
    private Goods.SaleMode saleMode;
    private boolean goodsLoaded;
    private EditStatusManager editStatusManager;
    private List<Billing> returnBillings;
    private List<Billing> addBillings;
    private List<Billing> billingList; // 包含所有数据
    private LoadErrorViewManager loadErrorViewManager;
    private int orderType; // 订单类型
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private TextView deliveryWarehouseView; // 送货仓库
    private List<Record> records;
    public CommonAdapter<GoodsVo> mBillingAdapter;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 方法
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Loads full goods list for current order context
     */
    private void loadGoodsList(String goodsId) {
        final OrderVo order = getCurrentOrder();
        LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(this, order.getCustomer(), order.getDeliveryWarehouse(), GoodsSelectType.all, goodsId);
        loadGoodsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry reloads with the same goods id as the failed attempt.
                        loadGoodsList(goodsId);
                    }
                });
            }

            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            List<GoodsVo> goodses = result.getGoodses();
                            if (CollectionUtils.isNotEmpty(goodses)) {
                                // With several matches the user picks one. The picker callback
                                // always returns true, even when no goods are chosen.
                                if (goodses.size() > 1) { // 大于一个进入多选页面
                                    loadErrorViewManager.hide();
                                    new BillingSelectGoodsManager(NewBillingActivity.this).show(new SelectGoodsFragment.SelectGoodsCallback() {
                                        @Override
                                        public boolean callback(GoodsVo goods) { // 选择货品的回调
                                            if (goods != null) {
                                                saleMode = goods.getSaleMode();
                                                addGoods(goods);
                                            }
                                            return true;
                                        }
                                    }, goodses);
                                } else { // 一个
                                    // A single match skips the picker and any edit in progress is
                                    // cancelled before the goods are added.
                                    editStatusManager.cancelEdit();
                                    GoodsVo goods = goodses.get(0);
                                    // The sale mode is stored before adding, so it matches the
                                    // goods being added.
                                    saleMode = goods.getSaleMode();
                                    addGoods(goods); // 直接添加
                                }
                            } else {
                                // An empty result only shows a toast; the error view is not used.
                                ToastUtils.showShort(R.string.not_code);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_fail));
                }

                // Loading is dismissed on every path, including errors.
                dismissLoading();
            }
        });
        loadGoodsListAsyncTask.execute();
    }

    /**
     * 连接打印机并打印订货单和退货单
     */
    private void printOrders(final String printSn) {
        showLoading(R.string.connecting_device);
        PrintManager.connect(printSn, new PrintManager.PrintCallback() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(addBillings);
                    if (addOrder != null) {
                        PrintManager.loadCustomerDetails(addOrder.getCustomer());
                    }
                    PrintManager.printOrder(addOrder, orderDtlVos);
                }
                dismissLoading();
                // Listeners are told the order is finished whether or not printing succeeded.
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
            }
        });

        // 两张单据，分别连接打印
        PrintManager.connect(printSn, new PrintManager.PrintCallback() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(returnBillings);
                    if (returnOrder != null) {
                        PrintManager.loadCustomerDetails(returnOrder.getCustomer());
                    }
                    PrintManager.printOrder(returnOrder, orderDtlVos);
                }
                dismissLoading();
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", returnOrder);
                NewBillingActivity.this.finish();
            }
        });
    }

    // 按百分比折扣计算
    private BigDecimal applyPercent(BigDecimal percent) {
        // compareTo returning 1 means the rate is strictly positive. A null, zero or negative rate
        // leaves the percent unchanged. Example: percent 80 at rate 90 gives 80 × 90 / 100 = 72.
        // At the default rate of 100 it gives 80 back. Dividing by 100 always ends in a finite
        // decimal, so the unrounded divide does not throw.
        if (defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            return NumberUtils.multiply(percent, defaultDiscountRate).divide(new BigDecimal(100));
        } else {
            return percent;
        }
    }

    private void finishWithResult(Intent intent, boolean autoPrint, boolean selectSettlementType) {
        // When a settlement type is still to be chosen, no result is set and the activity stays
        // open.
        if (!selectSettlementType) {
            intent.putExtra("is_print", autoPrint);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 订单明细传递帮助
    private void distributeOrderDtls(List<Billing> billings, List<OrderDtlVo> orderDtlVos) {
        if (CollectionUtils.isEmpty(billings)) {
            return;
        }

        for (Billing mChoiceBilling : billings) {
            if (CollectionUtils.isNotEmpty(orderDtlVos)) {
                List<OrderDtlVo> big = new ArrayList<>();
                List<OrderDtlVo> center = new ArrayList<>();
                List<OrderDtlVo> small = new ArrayList<>();
                List<OrderDtlVo> giftBig = new ArrayList<>();
                List<OrderDtlVo> giftCenter = new ArrayList<>();
                List<OrderDtlVo> giftSmall = new ArrayList<>();
                // A new set of lists is built for each billing. The setters below run only when a
                // detail matches that billing's goods, so a billing with no match keeps the lists
                // it had before.
                for (OrderDtlVo orderDtlVo : orderDtlVos) {
                    // 只处理有生产日期且不属于套餐的明细
                    if (StringUtils.isNotEmpty(orderDtlVo.getProductionDate()) && StringUtils.isEmpty(orderDtlVo.getPackagePromotion())) {
                        if (mChoiceBilling != null && StringUtils.isNotEmpty(mChoiceBilling.getGoodsId()) && mChoiceBilling.getGoodsId().equals(orderDtlVo.getGoods())) {
                            if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                                // A detail counts as large only when it is sold in the large unit
                                // under bulk, entire or three-unit sale mode. It counts as middle
                                // only when sold in the middle unit under three-unit sale mode.
                                // Everything else falls into small.
                                if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) &&
                                        orderDtlVo.getSaleMode() != null &&
                                        (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//整件
                                    giftBig.add(orderDtlVo);
                                } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) &&
                                        orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    giftCenter.add(orderDtlVo);
                                } else {
                                    giftSmall.add(orderDtlVo);
                                }
                                // The same list objects are set again on each match, so after the
                                // loop the billing holds every matching gift detail.
                                mChoiceBilling.setGiftBig(giftBig);
                                mChoiceBilling.setGiftCenter(giftCenter);
                                mChoiceBilling.setGiftSmall(giftSmall);
                            } else {
                                if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) &&
                                        orderDtlVo.getSaleMode() != null &&
                                        (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//整件
                                    big.add(orderDtlVo);
                                } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) &&
                                        orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    center.add(orderDtlVo);
                                } else {
                                    small.add(orderDtlVo);
                                }
                                mChoiceBilling.setOrderDtlBig(big);
                                mChoiceBilling.setOrderDtlCenter(center);
                                mChoiceBilling.setOrderDtlSmall(small);
                            }
                        }
                    }
                }
            }
        }
    }

    // 用户设置
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0: // After request success
                            // Only the codes below are handled; any other code loads successfully
                            // but changes nothing.
                            switch (code) {
                                case orderGoodsQtyForTruckSale:
                                case orderGoodsQtyForNonTruckSale:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        // If no setting comes back, the old quantity conditions
                                        // are kept and the user is sent to the settings dialog.
                                        // Billing data is loaded in either case.
                                        orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                    } else {
                                        showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                    }
                                    showCancelableLoading(R.string.common_loading);
                                    loadingData(0); // Load billing data with the user setting
                                    break;
                                case temporaryWarehouse: // 临时配货仓设置
                                    fixedWarehouse = result.getEnterpriseUserSetting() != null
                                            ? ObjectUtils.toString(result.getEnterpriseUserSetting().getValue()) : null; // Save warehouse number
                                    // A blank warehouse value leaves the delivery warehouse view
                                    // without the switch icon.
                                    if (StringUtils.isNotEmpty(fixedWarehouse)) {
                                        deliveryWarehouseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String message) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_user_fail));
                                    dismissLoading();
                                    // The screen cannot go on without user settings, so a failed
                                    // load closes it.
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 添加商品到开单
     */
    private void addGoods(GoodsVo goods) {
        String goodsId = goods.getId();
        Record record = findRecordByGoodsId(goodsId);
        Billing billing = NewBillingActivityUtil.getBilling(goodsId, orderType, addBillings, returnBillings);
        if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
            // 套餐商品
            startCombinedPromotion(billing, goods);
        } else {
            startPlaceOrderActivity(billing, record, goods);
        }
    }

    /**
     * 移除明细
     */
    private void removeOrderDtl(OrderDtlVo orderDtlVo) {
        Billing billing = NewBillingActivityUtil.findBilling(orderDtlVo.getGoods(), orderType, addBillings, returnBillings);
        // The billing leaves its add or return list only when removeOrderDtl reports false. Totals
        // are recalculated even when no billing was found.
        if (billing != null && !billing.removeOrderDtl()) {
            switch (billing.getCommonType()) {
                // Type 1 is the add list and type 41 the return list, the same values addBilling
                // stamps on each billing.
                case 1:
                    addBillings.remove(billing);
                    break;
                case 41:
                    returnBillings.remove(billing);
                    break;
                default:
                    break;
            }
        }

        // The order totals
        calculateTotal();
    }

    private void setQtyAndPrice(OrderDtlVo orderDtlVo, String saleUnitQty, String price) {
        orderDtlVo.setSaleQty(NumberUtils.toBigDecimal(saleUnitQty));
        // The price is given a minus sign, so both the sale price and the money come out negative.
        // Example: qty "3" and price "2.5" give a price of -2.5 and money of -7.5.
        orderDtlVo.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        orderDtlVo.setMoney(NumberUtils.multiply(orderDtlVo.getSalePrice(), orderDtlVo.getSaleQty()));
    }

    // 在右侧区域添加Fragment
    private void showRightFragment(BaseActivity.BaseFragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fl_right_screen, fragment, tag);
        // Putting the fragment on the back stack under the same tag lets Back remove it instead of
        // leaving the activity.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    // 根据条件加入各类
    private void addBilling(Billing billing) {
        int commonType = orderType;
        // By default a billing follows the current order type. With useBillingType it keeps the
        // type it already carries.
        if (useBillingType) { // 使用billing自身的类型，否则用当前订单类型
            commonType = billing.getCommonType();
        }
        switch (commonType) {
            case 1:
                // The contains checks keep a billing from being listed twice.
                if (!addBillings.contains(billing)) {
                    // The type is stamped so that removeOrderDtl later looks in the matching list.
                    billing.setCommonType(1);
                    addBillings.add(billing);
                }
                break;
            case 41:
                if (!returnBillings.contains(billing)) {
                    billing.setCommonType(41);
                    returnBillings.add(billing);
                }
                break;
            default:
                break;
        }

        // Billings of any other type still land in billingList, even though they join neither the
        // add nor the return list.
        if (!billingList.contains(billing)) {
            billingList.add(billing);
        }
        calculateTotal();
    }

    private void addBillingAtPosition(Billing billing, int position, GoodsVo goods) {
        GoodsVo position_goods = mBillingAdapter.getItem(position);
        // 价格均为0时
        if (position_goods.getPrice().compareTo(BigDecimal.ZERO) == 0 && position_goods.getLuPrice().compareTo(BigDecimal.ZERO) == 0 && position_goods.getMidPrice().compareTo(BigDecimal.ZERO) == 0) {
            Record record = null;
            if (goodsLoaded) {
                // The modulo wraps any adapter position onto the records list, so records must not
                // be empty here. Example: position 7 with 3 records picks index 1.
                int index = position % records.size();
                record = records.get(index);
                record.getGoodsId();
            } else {
                record = findRecordByGoodsId(goods.getId());
            }

            if ((position_goods != null && StringUtils.isNotEmpty(position_goods.getPackagePromotion()))) {
                // 套餐商品
                startCombinedPromotion(billing, position_goods);
            } else {
                startPlaceOrderActivity(billing, record, position_goods);
            }
        } else {
            checkPriceAndShowKeyboard(billing, goods);
        }
    }

}
