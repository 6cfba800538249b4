package ue.ykx.order;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

public class BillingActivity extends BaseActivity implements   View.OnClickListener,EditListHandler.ActionControl{

    private TextView selectedTab;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * This matches the sort order switchGoodsTab sets for the "all" tab, which is the default
     * type.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);

    private List<GoodsStockAvailablePeriod> stockAvailablePeriods;
    public CommonAdapter<GoodsVo> mBillingAdapter;

    private boolean canOrderAllStock = false;
    /**
     * 是否允许负库存
     */
    private boolean allowNegativeInventory;
    /**
     * 是否允许销售0库存商品
     */
    private boolean allowSaleNegativeInventory;

    private Customer customer;

    private List<GoodsVo> goodsList3;
    /**
     * Applied only to a new big-unit detail passed to the combined promotion screen.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean cartMode = false;
    private boolean recordMode;

    /**
     * Cleared only by checkLocationPermission after profile "2" passes every check.
     */
    private boolean isLocationRequired = true;

    private List<Billing> billings;

    private int orderType;

    private OrderVo order;

    private ShoppingCartAdapter shoppingCartAdapter;

    /**
     * A billing whose detail removal returns false is dropped from the list before both adapters
     * refresh and the total is recomputed, so the cart and the goods list show the same state.
     */
    private void refreshBillingList(Billing billing) {
        if(billing != null ) {
            if(!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void startCombinedPromotionGoods(Billing billing, GoodsVo goods) {
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo;

        // An existing big-unit detail is passed on so the promotion screen edits the current
        // quantities. A new one gets the default discount rate.
        if(billing != null && billing.getOrderDtlBig() != null) {
            orderDtlVo = billing.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            orderDtlVo.setDiscountRate(defaultDiscountRate);
        }

        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", order.getType());
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());

        // The result comes back under request code 72.
        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, orderType);
    }

    /**
     * A profile of "0", or an empty profile while location is on, goes straight to the permission
     * request. Profile "1" only warns and lets billing go on. Profile "2" blocks billing when
     * permission or location service is missing. On Android versions below 6.0 (API 23), where
     * checkSelfPermission is unavailable, profiles "1" and "2" do nothing.
     */
    private void checkLocationPermission(boolean isLocation, String cdtProfile) {
        if ((BooleanUtils.isTrue(isLocation) && StringUtils.isEmpty(cdtProfile)) || (cdtProfile != null && cdtProfile.equals("0"))) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(isLocation) && StringUtils.isNotEmpty(cdtProfile) && Build.VERSION.SDK_INT >= 23) {
            int finePermission = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
            int coarsePermission = checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
            if (cdtProfile.equals("1")) {
                // -1 is PackageManager.PERMISSION_DENIED; missing either permission counts as a
                // failure.
                if (finePermission == -1 || coarsePermission == -1) {
                    ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                }
            } else if (cdtProfile.equals("2")) {
                if (finePermission == -1 || coarsePermission == -1 || BooleanUtils.isFalse(isLocationEnabled())) {
                    // Closing this dialog finishes the activity, so billing cannot go on without
                    // location under profile "2".
                    DialogUtils.showDialog_l(this, R.string.location, getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BillingActivity.this.finish();
                        }
                    });
                } else {
                    // This is the only place the location requirement is cleared, and only after
                    // profile "2" passes every check.
                    isLocationRequired = false;
                }
            }
        }
    }

    private void switchGoodsTab(TextView selectedTextView) {

        // In cart mode the marked tab is set to the cart count view, so any goods tab counts as a
        // change and reloads the list.
        if (cartMode) {
            selectedTab = (TextView) findViewById(R.id.txt_num);
        }

        // Tapping the tab that is already selected does nothing and does not reload.
        if (!selectedTextView.equals(selectedTab)) {
            switch (selectedTextView.getId()) {
                case R.id.tv_usually_orders:
                    goodsSelectType = GoodsSelectType.history;
                    // History and promotion lists are loaded with no explicit sort order. The
                    // other tabs sort by code and then creation date, the same as the field
                    // default.
                    goodsOrders = null;
                    break;

                case R.id.tv_promotion:
                    goodsSelectType = GoodsSelectType.promotion;
                    goodsOrders = null;
                    break;

                case R.id.tv_in_stock:
                    goodsSelectType = GoodsSelectType.inStock;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                            LoadGoodsListAsyncTask.createDateAscOrders);
                    break;

                case R.id.tv_all:
                    goodsSelectType = GoodsSelectType.all;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                            LoadGoodsListAsyncTask.createDateAscOrders);
                    break;

                case R.id.tv_recommend:
                    goodsSelectType = GoodsSelectType.recommend;
                    goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
                            LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                default:
                    break;
            }

            // The cached list and record mode are reset so the new tab starts from the first page,
            // page 0.
            goodsList3 = null;

            recordMode = false;

            setSelectedTab(selectedTextView);

            setScreenButtonEnabled(true);

            showLoading();

            loadingData(0);
        }
    }

    /**
     * With no billing list nothing is recalculated and the views are not refreshed.
     */
    private void calculateTotal() {
        if (billings != null) {
            BigDecimal totalAmount = BigDecimal.ZERO;

            for (Billing billing : billings) {
                // Billings with no order detail add nothing, so a billing with only a gift does
                // not change the total.
                totalAmount = billing.haveOrderDtl() ? NumberUtils.add(totalAmount, billing.getMoney()) : totalAmount;
            }

            // Total and receivable money are both set to the same rounded amount; no discount is
            // applied here.
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalAmount));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalAmount));

            updateViewVisibility();
            refreshStatusBar();
        }
    }


    /**
     * A null tab is ignored and the previous selection stays marked.
     */
    private void setSelectedTab(TextView textView) {
        if (textView != null) {
            // The previous tab is greyed out before the new one is marked, so only one tab looks
            // selected.
            setUnselectedTab(selectedTab);
            textView.setTextColor(getResources().getColor(R.color.order_selected_text));
            textView.setBackgroundResource(R.drawable.btn_select_goods_on);
            selectedTab = textView;
        }
    }


    /**
     * 将大中小单位分配到对应的批次
     */
    private void allocateByProductionDate(Billing billing, GoodsVo goodsVo) {
        // Without both the billing and the goods there is nothing to split, so the billing is left
        // untouched and neither added nor removed.
        if (billing == null || goodsVo == null)
            return;
        List<OrderDtlVo> smallOrderDtlVoList = new ArrayList<>();
        List<OrderDtlVo> centerOrderDtlVoList = new ArrayList<>();
        List<OrderDtlVo> bigOrderDtlVoList = new ArrayList<>();

        OrderDtlVo orderDtlSmall = null;
        OrderDtlVo orderDtlCenter = null;
        OrderDtlVo orderDtlBig = null;

        // For each unit, the detail already on the billing is used; one is built from the goods
        // only when that unit is missing.
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmall = billing.getOrderDtlSmall();
        } else {
            orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
        }

        if (billing.getOrderDtlCenter() != null) {
            orderDtlCenter = billing.getOrderDtlCenter();
        } else {
            orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
        }

        if (billing.getOrderDtlBig() != null) {
            orderDtlBig = billing.getOrderDtlBig();
        } else {
            orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
        }

        //将msl转换为小单位，并添加到此商品的OrderDtlVo集合中
        if (CollectionUtils.isNotEmpty(stockAvailablePeriods)) {
            BigDecimal luQty = BigDecimal.ZERO;
            BigDecimal midQty = BigDecimal.ZERO;
            if (goodsVo != null) {
                luQty = goodsVo.getLuQty();
                midQty = goodsVo.getMidQty();
            }
            // The whole order is measured in small units. For example, with luQty 24, midQty 6,
            // and an order of 1 big, 2 center and 3 small, the total is 24 + 12 + 3 = 39.
            BigDecimal totalSaleQty = BigDecimal.ZERO;
            if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                totalSaleQty = orderDtlSmall.getSaleQty();
            }
            // Center quantity counts only in three-unit sales; in other modes a center detail adds
            // nothing to the total.
            if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty()) && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                totalSaleQty = NumberUtils.add(totalSaleQty, NumberUtils.multiply(orderDtlCenter.getSaleQty(), midQty));
            }

            // In three-unit and bulk sales a big unit holds luQty small units. In other modes the
            // big quantity is added as it stands, which matches the entire-sales branches below,
            // where big detail takes the raw quantity.
            if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                if (goodsVo.getSaleMode() != null && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                    totalSaleQty = NumberUtils.add(totalSaleQty, NumberUtils.multiply(orderDtlBig.getSaleQty(), luQty));
                } else {
                    totalSaleQty = NumberUtils.add(totalSaleQty, orderDtlBig.getSaleQty());
                }
            }

            for (int i = 0, count = stockAvailablePeriods.size(); i < count; i++) {
                // Batches are used in list order until the total is used up. Any quantity still
                // left after the last batch goes into no list.
                if (!NumberUtils.isNotZero(totalSaleQty)) {
                    break;
                }

                // New detail objects are obtained on each pass; each is filled with this batch's
                // date and the quantity taken from it.
                OrderDtlVo tempSmallOrderDtlVo = OrderUtils.getOrderDtlSmall(orderDtlSmall);
                OrderDtlVo tempCenterOrderDtlVo = OrderUtils.getOrderDtlCenter(orderDtlCenter);
                OrderDtlVo tempBigOrderDtlVo = OrderUtils.getOrderDtlBig(orderDtlBig);

                BigDecimal oneMsl = BigDecimal.ZERO;
                String productionDate = stockAvailablePeriods.get(i).getProductionDate();

                // A null or zero batch quantity stays zero, so that batch yields only zero
                // quantities and the full total moves on to the next batch.
                if (NumberUtils.isNotZero(stockAvailablePeriods.get(i).getQty())) {
                    oneMsl = stockAvailablePeriods.get(i).getQty();
                }

                // compareTo returns 1 only when the total is greater, so this branch runs when the
                // rest of the order fits in this batch. The whole remainder is placed here and the
                // total drops to zero.
                if (totalSaleQty.compareTo(oneMsl) != 1) {
                    if (goodsVo != null && goodsVo.getSaleMode() != null) {
                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            // With luQty zero the quantity cannot be divided into big units
                            // (divideAndRemainder would throw), so all of it stays in small units.
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                            } else {
                                // The small-unit total is split into big, then center, then small.
                                // For example, 39 with luQty 24 and midQty 6 gives 39 / 24 = 1 rem
                                // 15, then 15 / 6 = 2 rem 3, so the result is 1 big, 2 center and
                                // 3 small.
                                BigDecimal divide[] = totalSaleQty.divideAndRemainder(luQty);
                                if (NumberUtils.isNotZero(midQty)) {
                                    BigDecimal divideCenter[] = divide[1].divideAndRemainder(midQty);
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(divide[0]);
                                    tempCenterOrderDtlVo.setProductionDate(productionDate);
                                    tempCenterOrderDtlVo.setSaleQty(divideCenter[0]);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(divideCenter[1]);
                                } else {
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(divide[0]);
                                    tempCenterOrderDtlVo.setProductionDate(productionDate);
                                    tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(divide[1]);
                                }
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                            } else {

                                BigDecimal divide[] = totalSaleQty.divideAndRemainder(luQty);
                                tempBigOrderDtlVo.setProductionDate(productionDate);
                                tempBigOrderDtlVo.setSaleQty(divide[0]);
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(divide[1]);
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            tempBigOrderDtlVo.setProductionDate(productionDate);
                            tempBigOrderDtlVo.setSaleQty(totalSaleQty);
                        } else {
                            tempSmallOrderDtlVo.setProductionDate(productionDate);
                            tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                        }
                    } else {
                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                        tempSmallOrderDtlVo.setSaleQty(totalSaleQty);
                    }
                    totalSaleQty = BigDecimal.ZERO;
                } else {

                    if (goodsVo != null && goodsVo.getSaleMode() != null) {
                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(oneMsl);
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                            } else {
                                // This batch is smaller than what is left, so it is used up in
                                // full and split into units the same way.
                                if (NumberUtils.isNotZero(midQty)) {
                                    if (NumberUtils.isNotZero(oneMsl)) {
                                        BigDecimal divide[] = oneMsl.divideAndRemainder(luQty);
                                        BigDecimal divideCenter[] = divide[1].divideAndRemainder(midQty);
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(divide[0]);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(divideCenter[0]);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(divideCenter[1]);
                                    } else {
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    }
                                } else {
                                    if (NumberUtils.isNotZero(oneMsl)) {
                                        BigDecimal divide[] = oneMsl.divideAndRemainder(luQty);
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(divide[0]);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(divide[1]);
                                    } else {
                                        tempBigOrderDtlVo.setProductionDate(productionDate);
                                        tempBigOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempCenterOrderDtlVo.setProductionDate(productionDate);
                                        tempCenterOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                                        tempSmallOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    }
                                }

                                // The amount taken from the batch is converted back to small units
                                // and subtracted. Because the splits use remainders, this equals
                                // the batch quantity; for example, 30 with luQty 24 and midQty 6
                                // gives 1 big, 1 center and 0 small, and 24 + 6 + 0 = 30.
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, NumberUtils.add(
                                        NumberUtils.add(NumberUtils.multiply(
                                                tempBigOrderDtlVo.getSaleQty(), luQty), NumberUtils.multiply(tempCenterOrderDtlVo.getSaleQty(), midQty)), tempSmallOrderDtlVo.getSaleQty()));
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            if (!NumberUtils.isNotZero(luQty)) {
                                tempSmallOrderDtlVo.setProductionDate(productionDate);
                                tempSmallOrderDtlVo.setSaleQty(oneMsl);
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                            } else {
                                if (NumberUtils.isNotZero(oneMsl)) {
                                    BigDecimal divide[] = oneMsl.divideAndRemainder(luQty);
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(divide[0]);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(divide[1]);
                                } else {
                                    tempBigOrderDtlVo.setProductionDate(productionDate);
                                    tempBigOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                    tempSmallOrderDtlVo.setProductionDate(productionDate);
                                    tempSmallOrderDtlVo.setSaleQty(BigDecimal.ZERO);
                                }
                                totalSaleQty = NumberUtils.subtract(totalSaleQty, NumberUtils.add(
                                        NumberUtils.multiply(tempBigOrderDtlVo.getSaleQty(), luQty), tempSmallOrderDtlVo.getSaleQty()));
                            }
                        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            tempBigOrderDtlVo.setProductionDate(productionDate);
                            tempBigOrderDtlVo.setSaleQty(oneMsl);
                            totalSaleQty = NumberUtils.subtract(totalSaleQty, tempBigOrderDtlVo.getSaleQty());
                        } else {
                            tempSmallOrderDtlVo.setProductionDate(productionDate);
                            tempSmallOrderDtlVo.setSaleQty(oneMsl);
                            totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                        }
                    } else {
                        tempSmallOrderDtlVo.setProductionDate(productionDate);
                        tempSmallOrderDtlVo.setSaleQty(oneMsl);
                        totalSaleQty = NumberUtils.subtract(totalSaleQty, tempSmallOrderDtlVo.getSaleQty());
                    }
                }

                // Only units with a non-zero quantity on this batch are kept, so a batch covered
                // by big units alone adds no small or center line.
                if (tempSmallOrderDtlVo != null && NumberUtils.isNotZero(tempSmallOrderDtlVo.getSaleQty())) {
                    smallOrderDtlVoList.add(tempSmallOrderDtlVo);
                }

                if (tempCenterOrderDtlVo != null && NumberUtils.isNotZero(tempCenterOrderDtlVo.getSaleQty())) {
                    centerOrderDtlVoList.add(tempCenterOrderDtlVo);
                }

                if (tempBigOrderDtlVo != null && NumberUtils.isNotZero(tempBigOrderDtlVo.getSaleQty())) {
                    bigOrderDtlVoList.add(tempBigOrderDtlVo);
                }
            }
        }

        // A unit is replaced only when at least one batch line exists for it.
        if (CollectionUtils.isNotEmpty(smallOrderDtlVoList)) {
            billing.setOrderDtlSmall(smallOrderDtlVoList);
        }

        if (CollectionUtils.isNotEmpty(centerOrderDtlVoList)) {
            billing.setOrderDtlCenter(centerOrderDtlVoList);
        }

        if (CollectionUtils.isNotEmpty(bigOrderDtlVoList)) {
            billing.setOrderDtlBig(bigOrderDtlVoList);
        }

        // The billing stays in the list only if it still has order detail or a gift.
        if (billing.haveOrderDtl() || billing.haveGift()) {
            addBilling(billing);
        } else {
            //重新设置批次后没有数据删除该OrderDtl
            removeBilling(billing);
        }
    }

    private void setUnselectedTab(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.common_gray_text));
            textView.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }

    /**
     * A new billing returned here is not added to the list; the caller has to add it.
     */
    private Billing getBilling(String goodsUuid) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        return billing == null ? new Billing() : billing;
    }

    /**
     * The big-unit detail is filled only for a new billing; an existing billing comes back
     * unchanged. For any other object type, a new billing is returned empty.
     */
    private Billing getBillingToBig(String goodsUuid, Object object) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * Same rule as getBillingToBig, applied to the center unit.
     */
    private Billing getBillingToCenter(String goodsUuid, Object object) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlCenter((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * Same rule as getBillingToBig, applied to the small unit.
     */
    private Billing getBillingToSmall(String goodsUuid, Object object) {
        Billing billing = findBillingByGoodsId(goodsUuid);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    private void initClick() {
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.tv_usually_orders, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.tv_recommend, this);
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
}
