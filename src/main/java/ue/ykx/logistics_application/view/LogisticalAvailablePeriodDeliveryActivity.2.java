package ue.ykx.logistics_application.view;
import android.view.View;
import android.widget.AdapterView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;

/**
 * This screen records delivery and gift quantities per stock batch, keyed by production date.
 * Amounts are entered in large, middle and small units.
 */
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    private int billType;
    private Order.Type orderType;
    // 是否是销后退补货
    private boolean billingReturn = false;
    private NumberKeyboardManager keyboardManager;

    private GoodsVo goods;

    // 订单明细大单位VO
    private OrderDtlVo bigOrderDtl;
    // 订单明细中单位VO
    private OrderDtlVo centerDtl;
    // 订单明细小单位VO
    private OrderDtlVo smallDtl;
    // 本次送货明细小单位VO
    private List<OrderDtlVo> smallOrderDtls;
    // 本次送货明细中单位VO
    private List<OrderDtlVo> centerOrderDtls;
    // 本次送货明细大单位VO
    private List<OrderDtlVo> bigOrderDtls;
    // 本次送货赠品小单位VO
    private List<OrderDtlVo> giftSmallDtls;
    // 本次送货赠品中单位VO
    private List<OrderDtlVo> giftCenterDtls;
    // 本次送货赠品大单位VO
    private List<OrderDtlVo> giftBigDtls;

    // 是否自动转化单位
    private boolean autoConvert = true;

    /**
     * Each row is one stock batch. Its production date is the key used to find and update the
     * entries.
     */
    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;



    /**
     * Tapping a batch row finds the entries already filled in for that production date, one per
     * unit for deliveries and gifts. When there is none, a fresh entry from OrderUtils is used. It
     * then works out how much may be delivered and opens the keyboard. Every check happens in the
     * callback before anything is applied.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsStockAvailablePeriod goodsStockAvailablePeriod = periodAdapter.getItem(position);
            // This must be final so the keyboard callback can use it to file the entered
            // quantities under this batch.
            final String productionDate = goodsStockAvailablePeriod.getProductionDate();

            // =============== 本次送货和赠品 ===============
            // 本次送货：订单明细大单位VO
            OrderDtlVo bigOrderDtl = OrderUtils.getOrderDtlBig(goods);
            // 本次送货：订单明细中单位VO
            OrderDtlVo centerDtl = OrderUtils.getOrderDtlCenter(goods);
            // 本次送货：订单明细小单位VO
            OrderDtlVo smallOrderDtl = OrderUtils.getOrderDtlSmall(goods);
            // 本次送货赠品：订单明细大单位VO
            OrderDtlVo bigGiftOrderDtl = OrderUtils.getGiftBig(goods);
            // 本次送货赠品：订单明细中单位VO
            OrderDtlVo centerGiftOrderDtl = OrderUtils.getGiftCenter(goods);
            // 本次送货赠品：订单明细小单位VO
            OrderDtlVo smallGiftOrderDtl = OrderUtils.getGiftSmall(goods);

            // 从当前商品已填写的大单位本次送货数据中查询与当前点击行批号相同的大单位本次送货数据
            if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
                for (OrderDtlVo bigOrderDtlVo : bigOrderDtls) {
                    // Each stored entry must carry a production date, because equals is called on
                    // it. The first entry with the clicked row's date wins, and any later
                    // duplicate for that date is never edited here.
                    if (bigOrderDtlVo.getProductionDate().equals(productionDate)) {
                        bigOrderDtl = bigOrderDtlVo;
                        break;
                    }
                }
            }
            // 从当前商品已填写的中单位本次送货数据中查询与当前点击行批号相同的中单位本次送货数据
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
                for (OrderDtlVo centerOrderDtlVo : centerOrderDtls) {
                    if (centerOrderDtlVo.getProductionDate().equals(productionDate)) {
                        centerDtl = centerOrderDtlVo;
                        break;
                    }
                }
            }
            // 从当前商品已填写的小单位本次送货数据中查询与当前点击行批号相同的小单位本次送货数据
            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
                for (OrderDtlVo smallOrderDtlVo : smallOrderDtls) {
                    if (smallOrderDtlVo.getProductionDate().equals(productionDate)) {
                        smallOrderDtl = smallOrderDtlVo;
                        break;
                    }
                }
            }
            // 从当前商品已填写的本次送货赠品大单位数据中查询与当前点击行批号相同的大单位本次送货赠品数据
            if (CollectionUtils.isNotEmpty(giftBigDtls)) {
                for (OrderDtlVo giftBigDtl : giftBigDtls) {
                    if (giftBigDtl.getProductionDate().equals(productionDate)) {
                        bigGiftOrderDtl = giftBigDtl;
                        break;
                    }
                }
            }
            // 从当前商品已填写的本次送货赠品中单位数据中查询与当前点击行批号相同的中单位本次送货赠品数据
            if (CollectionUtils.isNotEmpty(giftCenterDtls)) {
                for (OrderDtlVo giftCenterDtl : giftCenterDtls) {
                    if (giftCenterDtl.getProductionDate().equals(productionDate)) {
                        centerGiftOrderDtl = giftCenterDtl;
                        break;
                    }
                }
            }
            // 从当前商品已填写的本次送货赠品小单位数据中查询与当前点击行批号相同的小单位本次送货赠品数据
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
                for (OrderDtlVo smallGiftDtl : giftSmallDtls) {
                    // This compares against the same date as productionDate above, taken again
                    // from the clicked row.
                    if (smallGiftDtl.getProductionDate().equals(goodsStockAvailablePeriod.getProductionDate())) {
                        smallGiftOrderDtl = smallGiftDtl;
                        break;
                    }
                }
            }
            // =============== 本次送货和赠品 ===============

            // 可供小单位销售数量
            BigDecimal availableSmallSaleQty = smallOrderDtl.getSaleQty() != null ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO;
            // 可供小单位赠品数量
            BigDecimal availableSmallGiftQty = smallGiftOrderDtl.getSaleQty() != null ? smallGiftOrderDtl.getSaleQty() : BigDecimal.ZERO;

            //总售出数
            final BigDecimal availableSmallSaleQtyTotal;
            // The ceiling is expressed in small units for the three-unit and two-unit modes. For
            // example, with luQty 24 and midQty 6, stored amounts of 2 large, 1 middle and 3 small
            // give 3 + 48 + 6 = 57. Entire-case goods stay in large units, and the input total
            // below uses the same unit, so the comparison stays like-for-like.
            if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) { // 三单位制
                // 将大单位和中单位换算为小单位后，与当前商品可用的小单位销售数量之和
                availableSmallSaleQtyTotal = NumberUtils.add(
                        availableSmallSaleQty,
                        NumberUtils.add(
                                NumberUtils.multiply(bigOrderDtl.getSaleQty(), goods.getLuQty()),
                                NumberUtils.multiply(centerDtl.getSaleQty(), goods.getMidQty())
                        )
                );
                // 将大单位和中单位换算为小单位后，与当前商品可用的小单位赠品数量之和
                availableSmallGiftQty = NumberUtils.add(
                        availableSmallGiftQty,
                        NumberUtils.add(
                                NumberUtils.multiply(bigGiftOrderDtl.getSaleQty(), goods.getLuQty()),
                                NumberUtils.multiply(centerGiftOrderDtl.getSaleQty(), goods.getMidQty())
                        )
                );
            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) { // 两单位制
                // 将大单位换算为小单位后，与当前商品可用的小单位销售数量之和
                availableSmallSaleQtyTotal = NumberUtils.add(availableSmallSaleQty, NumberUtils.multiply(bigOrderDtl.getSaleQty(), goods.getLuQty()));
                // 将大单位换算为小单位后，与当前商品可用的小单位赠品数量之和
                availableSmallGiftQty = NumberUtils.add(availableSmallGiftQty, NumberUtils.multiply(bigGiftOrderDtl.getSaleQty(), goods.getLuQty()));
            } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) { // 整件销售
                // 可用的销售数量
                availableSmallSaleQtyTotal = bigOrderDtl.getSaleQty() != null ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO;
                // 可用的赠品数量
                availableSmallGiftQty = bigGiftOrderDtl.getSaleQty() != null ? bigGiftOrderDtl.getSaleQty() : BigDecimal.ZERO;
            } else {
                // For other sale modes only small units count. The gift ceiling stays at the small
                // gift entry's quantity with no conversion.
                availableSmallSaleQtyTotal = availableSmallSaleQty;
            }
            // availableSmallGiftQty is reassigned above, so it is copied into a final local that
            // the anonymous callback can capture.
            final BigDecimal availableSmallGiftQtyTotal = availableSmallGiftQty;
            // The matched or fresh entries for all six unit and gift slots are handed to the
            // keyboard together with the sale mode, which decides the units the checks below use.
            keyboardManager.showAvailableShipKeyboard(
                    true,
                    goods.getSaleMode(),
                    bigOrderDtl,
                    centerDtl,
                    smallOrderDtl,
                    bigGiftOrderDtl,
                    centerGiftOrderDtl,
                    smallGiftOrderDtl,
                    new AvailablePeriodKeyboardFragment.Callback() {

                        @Override
                        public boolean callback(String numBig, String numCenter, String numSmall, String numGiftBig, String numGiftCenter, String numGiftSmall) {
                            // If all six strings are empty, nothing is validated or applied and
                            // the callback still returns true.
                            final boolean hasNum = !StringUtils.isEmpty(numBig) || !StringUtils.isEmpty(numCenter) || !StringUtils.isEmpty(numSmall)
                                    || !StringUtils.isEmpty(numGiftBig) || !StringUtils.isEmpty(numGiftCenter) || !StringUtils.isEmpty(numGiftSmall)
                                    ;

                            if (hasNum) {


                                // 输入的数量大于零时，对应单位的价格不能为零
                                if (billType != 41 && !billingReturn) {
                                    if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        if (NumberUtils.isNotZero(numBig)) {
                                            // This check reads the activity fields, not the
                                            // per-row locals of the same name in onItemClick, so
                                            // the qualified name is needed. Renaming either side
                                            // would silently switch which entry's price is
                                            // checked.
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                return false;
                                            }
                                        }
                                        if (NumberUtils.isNotZero(numCenter)) {
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.centerDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_center_price_zero1));
                                                return false;
                                            }
                                        }
                                        if (NumberUtils.isNotZero(numSmall)) {
                                            if (!NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                        }
                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        if (NumberUtils.isNotZero(numBig)) {
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                return false;
                                            }
                                        }
                                        if (NumberUtils.isNotZero(numSmall)) {
                                            if (!NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                        }
                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        if (NumberUtils.isNotZero(numBig)) {
                                            if (!NumberUtils.isNotZero(LogisticalAvailablePeriodDeliveryActivity.this.bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                        }
                                    } else {
                                        if (NumberUtils.isNotZero(numSmall)) {
                                            if (!NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goods.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                        }
                                    }
                                }


                                // 当前商品中的一大单位所对应的小单位数
                                BigDecimal goodsLuQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                // 当前商品中的中单位所对应的小单位数
                                BigDecimal goodsMidQty =  OrderUtils.getOrderDtlSmall(goods).getMidQty();
                                // 如果需要转换单位并且中小单位中任意一个数量大于零时，先换算为小单位总量，再重新分配到大中小单位
                                if (autoConvert && (NumberUtils.isNotZero(numCenter) || NumberUtils.isNotZero(numSmall))) {
                                    // Conversion starts only when a middle or small amount is
                                    // nonzero, so an input of large units alone is never
                                    // rewritten. The total is built for every sale mode but only
                                    // redistributed for three-unit and two-unit goods. Other modes
                                    // keep the typed strings.
                                    BigDecimal total = BigDecimal.ZERO;

									// 将大单位转化为小单位，得到总量（小单位）
									if (NumberUtils.isNotZero(numBig)) {
										// Typed strings are parsed here. Only nonzero fields
										// contribute, so a blank field adds nothing.
										total = NumberUtils.multiply(NumberUtils.toBigDecimal(numBig), goodsLuQty);
									}

									// 将中单位转化为小单位，得到总量（小单位）
									if (NumberUtils.isNotZero(numCenter)) {
										total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(numCenter), goodsMidQty));
									}

									// 加上小单位，得到总量（小单位）
									if (NumberUtils.isNotZero(numSmall)) {
										total = NumberUtils.add(total, NumberUtils.toBigDecimal(numSmall));
									}

                                    // 商品销售方式为三单位制或两单位制时
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                                        // Redistribution needs a nonzero large-unit size. For
                                        // example, with luQty 24 and midQty 6, an input of 1
                                        // large, 5 middle and 10 small gives 24 + 30 + 10 = 64. 64
                                        // / 24 is 2 remainder 16, and 16 / 6 is 2 remainder 4, so
                                        // the strings become "2", "2" and "4". If luQty is zero,
                                        // all three strings keep what was typed.
                                        if (NumberUtils.isNotZero(goodsLuQty)) {
                                            // 使用总量（小单位）除以一大单位对应的小单位数得到商和余数，商则为大单位数
                                            BigDecimal[] bigGoodsQtys = total.divideAndRemainder(goodsLuQty);
                                            // 商(大单位)转换成字符串
                                            numBig = ObjectUtils.toString(bigGoodsQtys[0]);
                                            // 进行下一级单位转换
                                            if (NumberUtils.isNotZero(goodsMidQty)) {
                                                /**
                                                 * 若总量（小单位总数）在除整的过程中有余数则，用该余数（小单位）进行下一级单位
                                                 * 的除整，得到的商转换成相应的单位数字符，余数则为下级单位数
                                                 */
                                                BigDecimal[] midGoodsQtys = (bigGoodsQtys[1]).divideAndRemainder(goodsMidQty);
                                                numCenter = ObjectUtils.toString(midGoodsQtys[0]);
                                                numSmall = ObjectUtils.toString(midGoodsQtys[1]);
                                            } else {
                                                // Without a middle-unit size, the whole remainder
                                                // stays in small units and the middle string is left
                                                // as typed.
                                                numSmall = ObjectUtils.toString(bigGoodsQtys[1]);
                                            }
                                        }
                                    }
                                }


                                // Gift amounts are redistributed the same way, independently of
                                // the delivery amounts. Gift conversion starts only when a middle
                                // or small gift amount is nonzero.
                                if (autoConvert && (NumberUtils.isNotZero(numGiftCenter) || NumberUtils.isNotZero(numGiftSmall))) {

                                    // 将大中小单位的赠品数量转换为小单位数量，再重新分配到大中小单位
                                    BigDecimal total = BigDecimal.ZERO;

									if (NumberUtils.isNotZero(numGiftBig)) {
										// The large-unit contribution assigns rather than adds, so
										// it must come first while the total is still zero.
										total = NumberUtils.multiply(NumberUtils.toBigDecimal(numGiftBig), goodsLuQty);
									}
                                    if (NumberUtils.isNotZero(numGiftCenter)) {
                                        total = NumberUtils.add(total, NumberUtils.multiply(NumberUtils.toBigDecimal(numGiftCenter), goodsMidQty));
                                    }
                                    if (NumberUtils.isNotZero(numGiftSmall)) {
                                        total = NumberUtils.add(total, NumberUtils.toBigDecimal(numGiftSmall));
                                    }

                                    // 商品销售方式为三单位制或两单位制时
                                    if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                                        if (NumberUtils.isNotZero(goodsLuQty)) {
                                            // 使用总量（小单位）除以一大单位对应的小单位数得到商和余数，商则为大单位数
                                            BigDecimal[] bigGoodsQtys = total.divideAndRemainder(goodsLuQty);
                                            // 商(大单位)转换成字符串
                                            numGiftBig = ObjectUtils.toString(bigGoodsQtys[0]);
                                            // 进行下一级单位转换
                                            if (NumberUtils.isNotZero(goodsMidQty)) {
                                                /**
                                                 * 若总量（小单位总数）在除整的过程中有余数则，用该余数（小单位）进行下一级单位
                                                 * 的除整，得到的商转换成相应的单位数字符，余数则为下级单位数
                                                 */
                                                BigDecimal[] midGoodsQtys = (bigGoodsQtys[1]).divideAndRemainder(goodsMidQty);
                                                numGiftCenter = ObjectUtils.toString(midGoodsQtys[0]);
                                                numGiftSmall = ObjectUtils.toString(midGoodsQtys[1]);
                                            } else {
                                                // This is the same fallback for gifts: without a
                                                // middle-unit size the remainder stays in small gift
                                                // units.
                                                numGiftSmall = ObjectUtils.toString(bigGoodsQtys[1]);
                                            }
                                        }
                                    }
                                }




                                // Return orders skip the availability checks entirely and store
                                // the negated amounts. The price check above still applies unless
                                // billType is 41 or billingReturn is set.
                                if (orderType != null && orderType.equals(Order.Type.returnOrder)) { // 退订
                                    // 退订的数量取负值
                                    // 大单位负值
                                    final BigDecimal absBigNum =
                                            NumberUtils.toMinusBigDecimal(numBig);
                                    // 中单位负值
                                    final BigDecimal absCenterNum = NumberUtils.toMinusBigDecimal(numCenter);
                                    // 小单位负值
                                    final BigDecimal absSmallNum = NumberUtils.toMinusBigDecimal(numSmall);

                                    // 大单位赠品负值
                                    final BigDecimal absGiftBigNum =
                                            NumberUtils.toMinusBigDecimal(numGiftBig);
                                    // 中单位赠品负值
                                    final BigDecimal absGiftCenterNum = NumberUtils.toMinusBigDecimal(numGiftCenter);
                                    // 小单位赠品负值
                                    final BigDecimal absGiftSmallNum = NumberUtils.toMinusBigDecimal(numGiftSmall);


                                    applyShipQuantities(productionDate, absBigNum, absCenterNum, absSmallNum, absGiftBigNum, absGiftCenterNum, absGiftSmallNum);
                                    refreshQuantityTexts();
                                } else {
                                    BigDecimal bigNum = NumberUtils.toBigDecimal(numBig);
                                    BigDecimal centerNum = NumberUtils.toBigDecimal(numCenter);
                                    BigDecimal smallNum = NumberUtils.toBigDecimal(numSmall);

                                    BigDecimal giftBigNum = NumberUtils.toBigDecimal(numGiftBig);
                                    BigDecimal giftCenterNum = NumberUtils.toBigDecimal(numGiftCenter);
                                    BigDecimal giftSmallNum = NumberUtils.toBigDecimal(numGiftSmall);

                                    // 本次填写的送货数量（换算为小单位）
                                    BigDecimal availableShipSmallTotal = BigDecimal.ZERO;
                                    // 本次填写的赠品数量（换算为小单位）
                                    BigDecimal availableGiftSmallTotal = BigDecimal.ZERO;
                                    // 三单位制
                                    if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        // 大单位数量*一大单位对应的小单位数+中单位数量*一中单位对应的小单位数+小单位数量
                                        availableShipSmallTotal = NumberUtils.add(
                                                smallNum,
                                                NumberUtils.add(
                                                        NumberUtils.multiply(bigNum, goodsLuQty),
                                                        NumberUtils.multiply(centerNum, goodsMidQty)
                                                )
                                        );
                                        availableGiftSmallTotal = NumberUtils.add(
                                                giftSmallNum,
                                                NumberUtils.add(
                                                        NumberUtils.multiply(giftBigNum, goodsLuQty),
                                                        NumberUtils.multiply(giftCenterNum, goodsMidQty)
                                                )
                                        );
                                    }
                                    // 两单位制
                                    else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        // 大单位数量*一大单位对应的小单位数+小单位数量
                                        availableShipSmallTotal = NumberUtils.add(
                                                smallNum,
                                                NumberUtils.multiply(bigNum, goodsLuQty)
                                        );
                                        availableGiftSmallTotal = NumberUtils.add(
                                                giftSmallNum,
                                                NumberUtils.multiply(giftBigNum, goodsLuQty)
                                        );

                                    } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        // 整件销售取大单位数量
                                        availableShipSmallTotal = bigNum;
                                        availableGiftSmallTotal = giftBigNum;
                                    } else {
                                        // For goods with no recognised sale mode, only small-unit
                                        // amounts are counted against the ceiling.
                                        availableShipSmallTotal = smallNum;
                                        availableGiftSmallTotal = giftSmallNum;
                                    }

                                    // 不能填写大于可供销售数量的值
                                    if (NumberUtils.toDouble(availableShipSmallTotal) > NumberUtils.toDouble(availableSmallSaleQtyTotal)) {
                                        // Rejecting keeps the keyboard values unapplied; the user
                                        // sees the reason and can correct the amount.
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    }
                                    // 不能填写大于可供赠品数量的值
                                    if (NumberUtils.toDouble(availableGiftSmallTotal) > NumberUtils.toDouble(availableSmallGiftQtyTotal)) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }

                                    // Applying happens only after both ceiling checks pass. A
                                    // rejected entry leaves the stored quantities unchanged.
                                    applyShipQuantities(productionDate, bigNum, centerNum, smallNum, giftBigNum, giftCenterNum, giftSmallNum);
                                    refreshQuantityTexts();
                                }

                                // The row list is redrawn after either branch has applied its
                                // values, so the tapped batch shows the new amounts.
                                periodAdapter.notifyDataSetChanged();
                            }
                            // Every failed check returns false before applying; reaching here
                            // means the input was accepted or was empty.
                            return true;
                        }
                    });
        }
    };

}
