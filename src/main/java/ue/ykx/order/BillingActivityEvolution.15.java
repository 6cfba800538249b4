package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.NumberKeyboardPresentFragment;

/**
 * 开单界面 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private OrderVo order;
    private boolean allowNegativeInventory;
    private boolean allowOverSaleQty;
    private String presetWarehouse;
    private Goods.SaleMode saleMode;
    private String defaultWarehouse;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private int orderType;
    private NumberKeyboardManager numberKeyboardManager;
    private Customer customer;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    /**
     * When true, the quantity keyboards receive a null warehouse instead of the order's delivery
     * warehouse.
     */
    private boolean ignoreWarehouse = false;
    /**
     * Discount rate given to a line when no recent rate applies and the line's rate has not been
     * edited.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * Gift type stamped on every gift detail set from the keyboard.
     */
    private String giftType2 = "标准";
    private int commonType = 1;
    /**
     * When true, lines are split between addOrder and returnOrder by commonType; when false, all
     * lines use order.
     */
    private boolean isMixBilling = false;

    // 提示前往个人设置
    private void showGoSettingDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(messageId);
        // The dialog cannot be dismissed. The only way out is the button, which opens personal
        // settings and finishes this screen.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BillingActivityEvolution.this, PersonalSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the quantity keyboard for one goods line. It uses the gift keyboard for default-gift
     * goods and the plain one otherwise. It writes sale and gift details into billing and checks
     * them against stock, unless other rules route the line elsewhere first.
     */
    private void showNumberKeyboard(final Billing billing, final GoodsVo goodsVo) {

        // 输入数量
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // These four details are captured as finals for the keyboard callbacks. When the
            // billing holds none yet, fresh ones are built from the goods, so the callbacks always
            // have a non-null object to fill.
            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);

            // 未设置售价的商品另行处理
            if (billing.getCommonType() != 41) {
                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                    addGoods(goodsVo);
                    return;
                }
                if (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                    addGoods(goodsVo);
                    return;
                }
            }
            BigDecimal bigGiftQty = BigDecimal.ZERO;
            BigDecimal smallGiftQty = BigDecimal.ZERO;

            String unit = "";
            // 第一步，获取该商品的单位是散件还是整件，确定使销售数量和赠送数量来源
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                // These values seed the keyboard's initial fields. Entire-sales goods use the
                // big-unit quantities and LU unit; any other sale mode uses the small-unit
                // quantities and unit.
                bigGiftQty = billing.getBigSaleQty();
                smallGiftQty = billing.getBigGiftQty();
                unit = billing.getLuUnit();
            } else {
                bigGiftQty = billing.getSmallSaleQty();
                smallGiftQty = billing.getSmallGiftQty();
                unit = billing.getUnit();
            }

            final OrderVo currentOrder;

            // In mix billing, commonType 41 lines go to returnOrder and all other lines to
            // addOrder. Outside mix billing every line goes to order. The warehouse set below is
            // written onto whichever order was chosen.
            if (isMixBilling) {
                if (billing.getCommonType() == 41) {
                    currentOrder = returnOrder;
                } else {
                    currentOrder = addOrder;
                }
            } else {
                currentOrder = order;
            }


            // 获取发货仓库
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    currentOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                } else if(orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != ""){
                    currentOrder.setDeliveryWarehouse(presetWarehouse);
                } else if(StringUtils.isEmpty(defaultWarehouse)){
                    currentOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                } else {
                    currentOrder.setDeliveryWarehouse(defaultWarehouse);
                }
            } else if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != ""){
                currentOrder.setDeliveryWarehouse(presetWarehouse);
            } else {
                currentOrder.setDeliveryWarehouse(currentOrder.getDeliveryWarehouse());
            }



            // 默认配赠的商品
            if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
              final OrderDtlVo giftBigItem = giftBig;
              final OrderDtlVo giftSmallItem = giftSmall;

                // The keyboard receives a null warehouse when ignoreWarehouse is true. Each
                // callback returns false only after showing a limit toast, and in that case the
                // billing and adapter are left untouched. Every other path returns true.
                numberKeyboardManager.showPresent(isTruckSale(), bigGiftQty, smallGiftQty, unit, goodsVo.getId(), currentOrder.getId(), ignoreWarehouse ? null : currentOrder.getDeliveryWarehouse(), new NumberKeyboardPresentFragment.Callback() {
                    @Override
                    public boolean callback(String data1, String data2, String data3) {
                        // data3 carries a quantity that is parsed and compared below. Grouping
                        // commas are stripped first so the text parses as a number.
                        if (StringUtils.isNotEmpty(data3)) {
                            data3 = data3.replace(",", "");
                          }

                        // If both sale and gift are empty, nothing changes and the adapter is not
                        // refreshed. If both are zero, the whole billing is removed.
                        if (StringUtils.isNotEmpty(data1) || StringUtils.isNotEmpty(data2)) {
                            if (NumberUtils.isNotZero(data1) || NumberUtils.isNotZero(data2)) {

                                double saleQty = 0d;
                                if (StringUtils.isNotEmpty(data1) && NumberUtils.isNotZero(data1)) {
                                    saleQty = NumberUtils.toDouble(data1);
                                }

                                double giftQty = 0d;
                                if (StringUtils.isNotEmpty(data2)) {
                                    giftQty = NumberUtils.toDouble(data2);
                                }

                                double totalQty = NumberUtils.toDouble(goodsVo.getQty());
                                if (commonType == 41) {
                                    // On 41 lines every quantity is stored negated and no stock
                                    // limit is checked. For example, entering 3 stores -3. A zero
                                    // quantity removes the matching detail instead of storing 0.
                                    if (saleQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            // 数量取负值
                                            billing.setBigSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                          } else {
                                            // 数量取负值
                                            billing.setSmallSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeOrderDtlBig();

                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }

                                    if (giftQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            // 数量取负值
                                            giftBigItem.setSaleQty(TypeUtils.toBigDecimal(-giftQty));
                                            giftBigItem.setGiftType(giftType2);
                                            billing.setGiftBig(giftBigItem);
                                          } else {
                                            // 数量取负值
                                            giftSmallItem.setSaleQty(TypeUtils.toBigDecimal(-giftQty));
                                            giftSmallItem.setGiftType(giftType2);
                                            billing.setGiftSmall(giftSmallItem);
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeGiftBig();
                                        } else {
                                            billing.removeGiftSmall();
                                          }
                                    }
                                } else {
                                    double qty = NumberUtils.toDouble(data3);
                                    // 累加已开的数量
                                    if(orderType == 2){
                                        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                            totalQty = NumberUtils.toDouble(goodsVo.getQty());
                                        }

                                        BigDecimal qty1 =BigDecimal.ZERO;
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            qty1 = billing.getOrderDtlBig().getQty();
                                            if (billing.getGiftBig() != null) {
                                                if (NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                    qty1 = NumberUtils.add(qty1, billing.getGiftBig().getQty());
                                                }
                                            }
                                        } else {
                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                qty1 = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftSmall().getQty())){
                                                       qty1 = NumberUtils.add(qty1, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                            }
                                        }
                                        totalQty += NumberUtils.toDouble(qty1);
                                    }

                                    BigDecimal bigGiftQty1 = BigDecimal.ZERO;


                                    if(StringUtils.isNotEmpty(data2) && NumberUtils.isNotZero(data2)){
                                            bigGiftQty1 = NumberUtils.toBigDecimal(data2);
                                         }
                                    // The gift is taken out of the stock before the truck check.
                                    // For example, stock 10 with gift 2 leaves 8, so a sale of 9
                                    // is rejected unless negative inventory is allowed.
                                    double actualTotalQty = totalQty - NumberUtils.toDouble(bigGiftQty1);

                                    // The gift is taken out of data3 for the non-truck check. For
                                    // example, data3 of 10 with gift 3 caps the sale at 7 unless
                                    // over-sale is allowed.
                                    double th_giftQty = qty - NumberUtils.toDouble(bigGiftQty1);
                                    // 超出库存判断,欠货单审核状态是已完成的时候
                                    if (!currentOrder.getType().equals(Order.Type.oweGoodsOrder) || ((orderType == 2 && currentOrder.getType().equals(Order.Type.oweGoodsOrder)) && (currentOrder.getStatus() != null && currentOrder.getStatus().equals(Order.Status.finished)))) {
                                        if (StringUtils.isNotEmpty(data3) && !isTruckSale() && !allowOverSaleQty && saleQty > NumberUtils.toDouble(data3)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                         } else if (isTruckSale() && !allowNegativeInventory && saleQty > actualTotalQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }else if (StringUtils.isNotEmpty(data3) && !isTruckSale() && !allowOverSaleQty && saleQty > th_giftQty) {
                                               ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                               return false;
                                        }
                                    }

                                    if (saleQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            // On non-41 lines the entered text is stored as typed,
                                            // without negation.
                                            billing.setBigSaleQty(NumberUtils.toBigDecimal(data1));
                                          } else {
                                            billing.setSmallSaleQty(NumberUtils.toBigDecimal(data1));
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeOrderDtlBig();
                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }

                                    if (giftQty != 0d) {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            giftBigItem.setSaleQty(NumberUtils.toBigDecimal(data2));
                                            giftBigItem.setGiftType(giftType2);
                                            billing.setGiftBig(giftBigItem);
                                          } else {
                                            giftSmallItem.setSaleQty(NumberUtils.toBigDecimal(data2));
                                            giftSmallItem.setGiftType(giftType2);
                                            billing.setGiftSmall(giftSmallItem);
                                          }
                                    } else {
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            billing.removeGiftBig();
                                          } else {
                                            billing.removeGiftSmall();
                                          }
                                    }
                                  }

                                // The discount rate follows the big detail when there is one; the
                                // small detail is consulted only when no big detail exists. A rate
                                // marked as already updated on the detail is left as it is.
                                if (billing.getOrderDtlBig() != null) {
                                    if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                        // The recent rate is used when it is non-null and
                                        // commonType is 1, or whenever commonType is 2 or
                                        // orderType is 41. In all other cases defaultDiscountRate
                                        // applies.
                                        if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                            billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                        } else {
                                            billing.setDiscountRate(defaultDiscountRate);
                                          }
                                      }
                                  } else {
                                    if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                            if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                              }
                                          }
                                     }
                                  }

                                // The billing is added only after its quantities and discount are
                                // final, so it is listed in its updated state.
                                addBilling(billing);
                                // 车销的销售单加载有效期数据
                                if (isTruckSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                   }

                              }
                            else {
                                removeBilling(billing);
                              }

                            mBillingAdapter.notifyDataSetChanged();
                          }

                        return true;
                      }
                  });
              }
            // 普通的商品输入数量弹窗
            else {
                // In this keyboard, data1 is the sale quantity and data2 the stock quantity text.
                // The gift is not edited here.
                numberKeyboardManager.show(isTruckSale(), bigGiftQty, unit, goodsVo.getId(), currentOrder.getId(), ignoreWarehouse ? null : currentOrder.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String data1, String data2) {
                        // data2 is parsed and compared below. Grouping commas are stripped first
                        // so the text parses as a number.
                        if (StringUtils.isNotEmpty(data2)) {
                            data2 = data2.replace(",", "");
                          }
                        if (StringUtils.isNotEmpty(data1)) {
                            if (NumberUtils.isNotZero(data1)) {
                                // 销售数量
                                double syncSaleQty = NumberUtils.toDouble(data1);
                                // 本次赠送量
                                double thisGiftQty = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? NumberUtils.toDouble(billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO) : NumberUtils.toDouble(billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO);

                                // 同步计算总量
                                double totalSyncQty = NumberUtils.add(syncSaleQty, thisGiftQty);

                                double totalQty = NumberUtils.toDouble(goodsVo.getQty());

                                // Return-type lines store the sale negated, and no stock check
                                // applies.
                                if (BooleanUtils.isTrue(billing.getCommonType() == 41)) {
                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-syncSaleQty))) {
                                            orderDtlBig.setSaleQty(TypeUtils.toBigDecimal(-syncSaleQty));
                                            billing.setOrderDtlBig(orderDtlBig);
                                          } else {
                                            billing.removeOrderDtlBig();
                                          }
                                    } else {
                                        if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-syncSaleQty))) {
                                            orderDtlSmall.setSaleQty(TypeUtils.toBigDecimal(-syncSaleQty));
                                            billing.setOrderDtlSmall(orderDtlSmall);
                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }
                                  } else {
                                    double qty = NumberUtils.toDouble(data2);
                                    // 累加已开的数量
                                    if(orderType == 2){
                                        BigDecimal qty1 =BigDecimal.ZERO;
                                        //如果要做出前面的比较的话，应该需要判断是大件，还是小件
                                        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            qty1 = billing.getOrderDtlBig().getQty();
                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                qty1 = NumberUtils.add(qty1, billing.getGiftBig().getQty());
                                            }
                                        } else {
                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())){
                                                qty1 = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                    qty1 = NumberUtils.add(qty1, billing.getGiftSmall().getQty());
                                                }
                                            }
                                         }
                                        totalQty = NumberUtils.toDouble(qty1) + totalQty;
                                    }
                                    
                                    // 超出库存判断,欠货单审核状态是已完成的时候
                                    if (!currentOrder.getType().equals(Order.Type.oweGoodsOrder) || ((orderType == 2 && currentOrder.getType().equals(Order.Type.oweGoodsOrder)) && (currentOrder.getStatus() != null && currentOrder.getStatus().equals(Order.Status.finished)))) {
                                        if (isTruckSale() && !allowNegativeInventory && totalSyncQty > totalQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        } else if (StringUtils.isNotEmpty(data2) && !isTruckSale() && !allowOverSaleQty && totalSyncQty > qty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                          }
                                      }

                                    // A zero sale removes the detail rather than storing 0.
                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(data1))) {
                                            orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(data1));
                                            billing.setOrderDtlBig(orderDtlBig);
                                          } else {
                                            billing.removeOrderDtlBig();
                                          }
                                    } else {
                                        if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(data1))) {
                                            orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(data1));
                                            billing.setOrderDtlSmall(orderDtlSmall);
                                          } else {
                                            billing.removeOrderDtlSmall();
                                          }
                                    }
                                  }

                                // The field records the sale mode of the goods edited last.
                                saleMode = goodsVo.getSaleMode();

                                if (billing.getOrderDtlBig() != null) {
                                    if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                        if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                            billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                        } else {
                                            billing.setDiscountRate(defaultDiscountRate);
                                          }
                                      }
                                  } else {
                                    if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                            if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                              }
                                          }
                                     }
                                  }
                                 //促销价时为明细带入限时促销
                                 if(billing != null && goodsVo !=null && goodsVo.getPriceSource()!=null && goodsVo.getPriceSource().toString().equals("promotionPrice")){

                                     if (billing.getOrderDtlBig() != null ){

                                         if(StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
                                             billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion() );
                                         }
                                     }
                                     if(billing.getOrderDtlSmall() != null ){
                                         if(StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
                                             billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                         }

                                     }
                                 }

                                // The billing is added after the promotion is attached, so the
                                // listed line carries it.
                                addBilling(billing);

                                // 车销的销售单加载有效期数据
                                if (isTruckSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                  }
                              } else {
                                removeBilling(billing);
                              }

                            mBillingAdapter.notifyDataSetChanged();
                          }

                        return true;
                      }
                  });
              }
        } else {
            startPlaceOrder(billing, null, goodsVo);
          }

    }


}
