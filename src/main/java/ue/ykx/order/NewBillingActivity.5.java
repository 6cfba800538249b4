package ue.ykx.order;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private TextView selectedTab;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private boolean allowNegativeInventory;
    private boolean allowSaleNegativeInventory;
    private List<GoodsVo> goodsList;
    private boolean goodsLoaded;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private boolean isMixUpdate;
    private List<Billing> addBillings;
    private List<Billing> returnBillings;
    private List<Billing> billingList;
    private int orderType;
    private Customer customer;

    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean useBillingType = false;


    /**
     * Both screen fragments are swapped only through this method: the one named by the other tag
     * is hidden and the target is shown. Any other tag does nothing.
     */
    private void switchFragment(BaseActivity.BaseFragment targetFragment, String tag) {
        FragmentManager fragmentManager = NewBillingActivity.this.getFragmentManager();
        switch (tag) {
            case "NEW_SCREEN_FRAGMENT":
                Fragment screenFragment = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                FragmentTransaction screenTransaction = fragmentManager.beginTransaction();
                screenTransaction.hide(screenFragment);
                // The swap goes on the back stack, so Back undoes it and shows the hidden fragment
                // again.
                screenTransaction.addToBackStack("hide_new_screen_fragment");
                screenTransaction.show(targetFragment);
                screenTransaction.commit();
                break;
            case "NEW_SCREEN_FRAGMENT_COLON":
                Fragment targetScreenFragment = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                FragmentTransaction screenFragmentFragmentTransaction = fragmentManager.beginTransaction();
                screenFragmentFragmentTransaction.hide(targetScreenFragment);
                screenFragmentFragmentTransaction.addToBackStack("hide_new_screen_fragment");
                screenFragmentFragmentTransaction.show(targetFragment);
                screenFragmentFragmentTransaction.commit();
                break;
            default:
                break;
        }
    }


    /**
     * A null billing skips the detail removal, but totals are still recalculated.
     */
    private void deleteBilling(Billing billing) {
        if (billing != null) {
            // The billing is dropped from the add or return list only when removeOrderDtl returns
            // false. Which list is used depends on orderType: 1 is the add list, 41 is the return
            // list.
            if (!billing.removeOrderDtl()) {
                switch (orderType) {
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
        }
        if (billingList.contains(billing)) {
            billingList.remove(billing);
        }
        // Totals are recalculated after every delete so the footer and status bar match the lists.
        calculateTotal();
    }


    /**
     * Opens the combined promotion screen for the billing's big-unit detail. If the billing has
     * none, a detail is built from the goods with the default discount rate of 100.
     */
    private void startCombinedPromotion(Billing billing, GoodsVo goodsVo) {
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtl = null;

        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtl = billing.getOrderDtlBig();
        } else {
            orderDtl = OrderUtils.getOrderDtlBig(goodsVo);
            orderDtl.setDiscountRate(defaultDiscountRate);
        }

        // In a mixed update of a package-promotion line, the quantity is taken from goodsVo and
        // not from the saved detail.
        if (isMixUpdate && orderDtl != null && orderDtl.getPackagePromotion() != null) {
            orderDtl.setQty(goodsVo.getQty());
        }
        bundle.putSerializable("order_dtl", orderDtl);


        bundle.putBoolean("is_truck_sale", isTrucSale());
        int requestCode = orderType;

        // When useBillingType is set, billing must not be null. The billing's own type then
        // replaces orderType as the request code.
        if (useBillingType) {
            requestCode = billing.getCommonType();
        }

        // Code 1 sends the add order's type and 41 sends the return order's type. Any other code
        // sends no order type or return flag.
        switch (requestCode) {
            case 1:
                bundle.putSerializable("orderType", addOrder.getType());
                bundle.putSerializable("is_billing_return", false);
                break;
            case 41:
                bundle.putSerializable("orderType", returnOrder.getType());
                bundle.putSerializable("is_billing_return", true);
                break;
            default:
                break;
        }


        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());

        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, requestCode);
    }


    /**
     * Clicking the tab that is already selected does nothing. Any other tab resets the goods list
     * and reloads from page 0.
     */
    private void onGoodsTabClicked(TextView textView) {
        if (!textView.equals(selectedTab)) {
            switch (textView.getId()) {
                case R.id.tv_usually_orders:
                    goodsSelectType = GoodsSelectType.history;
                    // History and promotion goods are loaded with no sort orders. The in-stock and
                    // all tabs sort by code, then by creation date, the same as the initial value
                    // of sortOrders.
                    sortOrders = null;
                    break;
                case R.id.tv_promotion:
                    goodsSelectType = GoodsSelectType.promotion;
                    sortOrders = null;
                    break;
                case R.id.tv_in_stock:
                    goodsSelectType = GoodsSelectType.inStock;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_all:
                    goodsSelectType = GoodsSelectType.all;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                default:
                    break;
            }
            // The list and loaded flag are cleared before loadingData(0), so stale goods from the
            // previous tab are not shown or appended.
            goodsList = null;
            goodsLoaded = false;
            selectTab(textView);
            setScreenButtonEnabled(true);
            showLoading();
            loadingData(0);
        }
    }

    /**
     * Each order's total and receivable are set to the same sum. Only billings that hold an order
     * detail count toward it. A null list leaves its order untouched.
     */
    private void calculateTotal() {
        if (addBillings != null) {
            BigDecimal addTotalMoney = BigDecimal.ZERO;
            for (Billing billing : addBillings) {
                addTotalMoney = billing.haveOrderDtl() ? NumberUtils.add(addTotalMoney, billing.getMoney()) : addTotalMoney;
            }
            addOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(addTotalMoney));
            addOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(addTotalMoney));
            updateFooterVisibility();
            refreshStatusBar();

        }

        if (returnBillings != null) {
            BigDecimal returnTotalMoney = BigDecimal.ZERO;
            for (Billing billing : returnBillings) {
                returnTotalMoney = billing.haveOrderDtl() ? NumberUtils.add(returnTotalMoney, billing.getMoney()) : returnTotalMoney;
            }
            returnOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(returnTotalMoney));
            returnOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(returnTotalMoney));
            updateFooterVisibility();
            refreshStatusBar();
        }
    }


    /**
     * A null tab leaves the current selection as it is. The previous tab is restyled as unselected
     * before the new one is marked.
     */
    private void selectTab(TextView tab) {
        if (tab != null) {
            unselectTab(selectedTab);
            tab.setTextColor(getResources().getColor(R.color.order_selected_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_on);
            selectedTab = tab;
        }
    }


    /**
     * Splits the billing's sale quantity across the available production-date batches, in list
     * order. Each batch gets its own small, center and big details. With no batches, the saved
     * details are kept as they are.
     */
    private void distributeSaleQty(Billing billing, GoodsVo goodsVo) {
        if (billing != null && goodsVo != null) {
            List<OrderDtlVo> smalls = new ArrayList<OrderDtlVo>();
            List<OrderDtlVo> centers = new ArrayList<OrderDtlVo>();
            List<OrderDtlVo> bigs = new ArrayList<OrderDtlVo>();

            OrderDtlVo savedSmall = billing.getOrderDtlSmall();
            OrderDtlVo savedCenter = billing.getOrderDtlCenter();
            OrderDtlVo savedBig = billing.getOrderDtlBig();

            if (CollectionUtils.isNotEmpty(availablePeriods)) {
                BigDecimal allBigQty = BigDecimal.ZERO;
                BigDecimal allMiddleQty = BigDecimal.ZERO;
                if (goodsVo != null) {
                    allBigQty = goodsVo.getLuQty();
                    allMiddleQty = goodsVo.getMidQty();
                }
                // saleQty is the total in small units. For example, with luQty 24 and midQty 6,
                // selling 1 big, 2 center and 4 small gives 24 + 12 + 4 = 40.
                BigDecimal saleQty = BigDecimal.ZERO;
                //小单位数
                if (savedSmall != null && NumberUtils.isNotZero(savedSmall.getSaleQty())) {
                    saleQty = savedSmall.getSaleQty();
                }
                //中单位数
                if (savedCenter != null && NumberUtils.isNotZero(savedCenter.getSaleQty()) && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    // Center quantity counts only for three-unit goods.
                    saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(savedCenter.getSaleQty(), allMiddleQty));
                }
                //大单位数
                if (savedBig != null && NumberUtils.isNotZero(savedBig.getSaleQty())) {
                    // Big quantity is converted with luQty only for three-unit and bulk goods. For
                    // other modes it is added unconverted.
                    if (goodsVo.getSaleMode() != null && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                        saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(savedBig.getSaleQty(), allBigQty));
                    } else {
                        saleQty = NumberUtils.add(saleQty, savedBig.getSaleQty());
                    }
                }
                //按生产日期批次依次分配销售数量
                int size = availablePeriods.size();
                for (int i = 0; i < size; i++) {
                    // Batches after the total is fully assigned are skipped. If the batches run
                    // out first, the rest of saleQty is not assigned to any batch.
                    if (NumberUtils.isNotZero(saleQty)) {
                        OrderDtlVo orderDtlVoSmall = OrderUtils.getOrderDtlSmall(savedSmall);
                        OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(savedCenter);
                        OrderDtlVo orderDtlVoBig = OrderUtils.getOrderDtlBig(savedBig);
                        String productionDate = availablePeriods.get(i).getProductionDate();
                        BigDecimal availableBigQty;
                        if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())) {
                            availableBigQty = availablePeriods.get(i).getQty();
                        } else {
                            availableBigQty = BigDecimal.ZERO;
                        }
                        // The batch quantity is compared in the same unit as saleQty. If the
                        // remaining total fits in this batch, all of it goes here and saleQty
                        // becomes zero.
                        if (saleQty.compareTo(availableBigQty) != 1) {
                            if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    // With luQty zero, everything stays in small units, which also
                                    // avoids dividing by zero.
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(saleQty);
                                    } else {
                                        // Worked example: 40 with luQty 24 gives 1 big with
                                        // remainder 16. Then 16 with midQty 6 gives 2 center and 4
                                        // small.
                                        BigDecimal[] bigs1 = saleQty.divideAndRemainder(allBigQty);
                                        if (NumberUtils.isNotZero(allMiddleQty)) {
                                            BigDecimal[] centers1 = bigs1[1].divideAndRemainder(allMiddleQty);
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(bigs1[0]);
                                            orderDtlCenter.setSaleQty(centers1[0]);
                                            orderDtlVoSmall.setSaleQty(centers1[1]);
                                        } else {
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(bigs1[0]);
                                            // With midQty zero, the remainder after big units goes
                                            // straight to small units.
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlVoSmall.setSaleQty(bigs1[1]);
                                        }
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(saleQty);
                                    } else {
                                        BigDecimal[] bigs1 = saleQty.divideAndRemainder(allBigQty);
                                        orderDtlVoBig.setProductionDate(productionDate);
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoBig.setSaleQty(bigs1[0]);
                                        orderDtlVoSmall.setSaleQty(bigs1[1]);
                                    }

                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    orderDtlVoBig.setProductionDate(productionDate);
                                    orderDtlVoBig.setSaleQty(saleQty);
                                } else {
                                    orderDtlVoSmall.setProductionDate(productionDate);
                                    orderDtlVoSmall.setSaleQty(saleQty);
                                }
                            } else {
                                orderDtlVoSmall.setProductionDate(productionDate);
                                orderDtlVoSmall.setSaleQty(saleQty);
                            }
                            saleQty = BigDecimal.ZERO;
                        } else {
                            // The batch holds less than the remaining total, so the whole batch is
                            // used and its quantity is subtracted from saleQty.
                            if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(availableBigQty);
                                        saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(allMiddleQty)) {
                                            // A batch with zero quantity gets all-zero details.
                                            // Those details are filtered out below, so saleQty
                                            // stays the same.
                                            if (NumberUtils.isNotZero(availableBigQty)) {
                                                BigDecimal[] bigs1 = availableBigQty.divideAndRemainder(allBigQty);
                                                BigDecimal[] centers1 = bigs1[1].divideAndRemainder(allMiddleQty);
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(bigs1[0]);
                                                orderDtlCenter.setSaleQty(centers1[0]);
                                                orderDtlVoSmall.setSaleQty(centers1[1]);
                                            } else {
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(BigDecimal.ZERO);
                                                orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                orderDtlVoSmall.setSaleQty(BigDecimal.ZERO);
                                            }
                                        } else {
                                            if (NumberUtils.isNotZero(availableBigQty)) {
                                                BigDecimal[] bigs1 = availableBigQty.divideAndRemainder(allBigQty);
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(bigs1[0]);
                                                orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                orderDtlVoSmall.setSaleQty(bigs1[1]);
                                            } else {
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(BigDecimal.ZERO);
                                                orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                orderDtlVoSmall.setSaleQty(BigDecimal.ZERO);
                                            }
                                        }
                                        // What was assigned is converted back to small units
                                        // before it is subtracted. For example, 1 big, 2 center
                                        // and 4 small with luQty 24 and midQty 6 takes 40 off
                                        // saleQty.
                                        saleQty = NumberUtils.subtract(saleQty, NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderDtlVoBig.getSaleQty(), allBigQty), NumberUtils.multiply(orderDtlCenter.getSaleQty(), allMiddleQty)), orderDtlVoSmall.getSaleQty()));
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(availableBigQty);
                                        saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(availableBigQty)) {
                                            BigDecimal[] bigs1 = availableBigQty.divideAndRemainder(allBigQty);
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(bigs1[0]);
                                            orderDtlVoSmall.setSaleQty(bigs1[1]);
                                        } else {
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(BigDecimal.ZERO);
                                            orderDtlVoSmall.setSaleQty(BigDecimal.ZERO);
                                        }
                                        saleQty = NumberUtils.subtract(saleQty, NumberUtils.add(NumberUtils.multiply(orderDtlVoBig.getSaleQty(), allBigQty), orderDtlVoSmall.getSaleQty()));
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    orderDtlVoBig.setProductionDate(productionDate);
                                    orderDtlVoBig.setSaleQty(availableBigQty);
                                    saleQty = NumberUtils.subtract(saleQty, orderDtlVoBig.getSaleQty());
                                } else {
                                    orderDtlVoSmall.setProductionDate(productionDate);
                                    orderDtlVoSmall.setSaleQty(availableBigQty);
                                    saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                                }
                            } else {
                                orderDtlVoSmall.setProductionDate(productionDate);
                                orderDtlVoSmall.setSaleQty(availableBigQty);
                                saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                            }
                        }
                        // Only details with a non-zero quantity become lines, so empty batches add
                        // nothing.
                        if (orderDtlVoSmall != null && NumberUtils.isNotZero(orderDtlVoSmall.getSaleQty())) {
                            smalls.add(orderDtlVoSmall);
                        }
                        if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                            centers.add(orderDtlCenter);
                        }
                        if (orderDtlVoBig != null && NumberUtils.isNotZero(orderDtlVoBig.getSaleQty())) {
                            bigs.add(orderDtlVoBig);
                        }
                    }
                }
            }
            // The saved details are replaced only for unit levels that received at least one batch
            // line.
            if (CollectionUtils.isNotEmpty(smalls)) {
                billing.setOrderDtlSmall(smalls);
            }
            if (CollectionUtils.isNotEmpty(centers)) {

                billing.setOrderDtlCenter(centers);
            }
            if (CollectionUtils.isNotEmpty(bigs)) {

                billing.setOrderDtlBig(bigs);
            }
            // A billing left with no order detail and no gift is removed. Otherwise it is added.
            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                removeBilling(billing);
            } else {
                addBilling(billing);
            }
        }

    }

    private void unselectTab(TextView tab) {
        if (tab != null) {
            tab.setTextColor(getResources().getColor(R.color.common_gray_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }
}
