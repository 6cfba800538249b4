package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.FieldLengthLimit;

    /**
     * Edits the prices and ship quantities of one goods in up to three units. Sale and gift
     * details for each unit are kept in step through bigUnitRatio and centerUnitRatio.
     */
    public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener{

    private EditText bigPriceEdit2;
    private EditText editPrice;
    private EditText bigPriceEdit;
    private EditText editDiscount;
    private EditText centerQtyEdit;
    private EditText bigQtyEdit;
    private EditText editRemark;
    private EditText editBatch;
    private EditText editStock;
    private EditText discountEdit;
    private EditText discountEdit2;

    private TextView bigLuLabel;
    private TextView centerLuLabel;
    private TextView giftBigLabel;
    private TextView labelAvailable;
    private TextView labelLocked;
    private TextView labelExpire;
    private TextView labelBatch;
    private TextView labelTotal;
    private TextView labelTax;
    private TextView bigUnitLabel;
    private TextView centerUnitLabel;
    private TextView labelRemain;
    private TextView bigUnitNameLabel;
    private TextView centerUnitNameLabel;
    private TextView giftNumSmallText;

    private GoodsVo goods;

    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerDtl;
    private OrderDtlVo bigDtl;
    private OrderDtlVo bigGiftDtl;
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;

    private List<OrderDtlVo> smallOrderDtls;
    private List<OrderDtlVo> centerOrderDtls;
    private List<OrderDtlVo> bigOrderDtls;
    private List<OrderDtlVo> giftSmallDtls;
    private List<OrderDtlVo> giftCenterDtls;
    private List<OrderDtlVo> giftBigDtls;

    private Billing billing;

    /**
     * A percentage where 100 means no discount. Amounts are multiplied by discountRate / 100.
     */
    private BigDecimal discountRate = new BigDecimal(100);

    private boolean isChanged = false;


    /**
     * Number of small units per larger unit, as the price math below uses them. The default of 1
     * leaves prices unchanged when no ratio is set.
     */
    private BigDecimal bigUnitRatio = BigDecimal.ONE;
    private BigDecimal centerUnitRatio = BigDecimal.ONE;



    /**
     * Fetches this customer's most recent prices for the goods and shows one per unit, or the
     * no-price text when a price is missing.
     */
    private void loadRecentPrices(String customerId) {
        List<String> goodsIds = new ArrayList<>();
        goodsIds.add(goods.getId());
        LoadGoodsRecentPriceListAsyncTask priceTask = new LoadGoodsRecentPriceListAsyncTask(this, goodsIds, customerId, goods.getUnit(), goods
                .getLuUnit() , false);
        priceTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                if (result != null) {
                    // Any status other than 0 leaves the three price labels as they were. Only a
                    // null result or an empty price list resets them.
                    switch (result.getStatus()) {
                        case 0:
                            if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) { //有最近售价记录
                                // Only one goods id is requested, so the first record belongs to
                                // this goods.
                                GoodsRecentPriceVo goodsRecentPriceVo = result.getGoodsRecentPrices().get(0);
                                 BigDecimal recentLuPrice = goodsRecentPriceVo.getRecentLuPrice();
 				                 BigDecimal recentMidPrice = goodsRecentPriceVo.getRecentMidPrice();
 				                 BigDecimal recentPrice = goodsRecentPriceVo.getRecentPrice();

                                //大单位最近售价
                                if (recentLuPrice == null) {
                                    labelBatch.setText(R.string.recent_price_null);
                                    labelAvailable.setVisibility(View.GONE);
                                } else {
                                    labelBatch.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice,  FieldLengthLimit.UNIT_PRICE_SCALE));
                                    labelAvailable.setVisibility(View.VISIBLE);
                                }
                                //中单位最近售价
                                if (recentMidPrice == null) {
                                    labelTotal.setText(R.string.recent_price_null);
                                    labelLocked.setVisibility(View.GONE);
                                } else {
                                    labelTotal.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice,  FieldLengthLimit.UNIT_PRICE_SCALE));
                                    labelLocked.setVisibility(View.VISIBLE);
                                }
                                //小单位最近售价
                                if (recentPrice == null) {
                                    labelTax.setText(R.string.recent_price_null);
                                    labelExpire.setVisibility(View.GONE);
                                } else {
                                    labelTax.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    labelExpire.setVisibility(View.VISIBLE);
                                }
                                } else { //无最近售价记录
                                        labelBatch.setText(R.string.recent_price_null);
                                        labelTotal.setText(R.string.recent_price_null);
                                        labelTax.setText(R.string.recent_price_null);
                                        labelAvailable.setVisibility(View.GONE);
                                        labelLocked.setVisibility(View.GONE);
                                        labelExpire.setVisibility(View.GONE);
                                }
                            break;
                            default:
                            break;
                    }
                } else {
                    labelBatch.setText(R.string.recent_price_null);
                    labelTotal.setText(R.string.recent_price_null);
                    labelTax.setText(R.string.recent_price_null);
                    labelAvailable.setVisibility(View.GONE);
                    labelLocked.setVisibility(View.GONE);
                    labelExpire.setVisibility(View.GONE);
                }
            }
        });
        priceTask.execute();
    }





    /***
     * 启动通用选择器
     *
     * @param typeId 标题资源id
     */
    private void startSelector(final int typeId, String name ,  ArrayList<SelectorObject>selectorList, int requestCode) {
        // The selector receives the title resource id, the name and the list under the "title",
        // "name" and "selector" keys. Its choice comes back through onActivityResult with
        // requestCode.
        Intent selector = new Intent(this, CommonSelectorActivity.class);
        selector.putExtra("title",  typeId);
        selector.putExtra("name",  name);
        selector.putExtra("selector", selectorList);
        startActivityForResult(selector, requestCode);
    }




    /**
     * 价格改变 重新计算价格
     * @param view
     */
    private void recalculatePrices(EditText view) {
        switch (view.getId()) {
            case R.id.et_price_small:
                // Cross-unit prices are recomputed only while isChanged is true. The list
                // propagation after the switch runs either way.
                if (isChanged) {
                    if (bigDtl != null && bigUnitRatio.compareTo(BigDecimal.ZERO) ==  1  ) {

                        if (goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                	            ||  goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
			                // In the small-price case bigDtl carries the small-unit price. The big
			                // price is that price times bigUnitRatio, e.g. 2.50 × 12 = 30.00. The
			                // small gift row copies the small price unchanged.
			                BigDecimal bigPrice = NumberUtils.multiply(bigDtl.getSalePrice(), bigUnitRatio);
                        if (bigOrderDtl != null) {
                            bigOrderDtl.setSalePrice(bigPrice);
                        }
                        if (bigGiftDtl != null) {
                            bigGiftDtl.setSalePrice(bigPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setSalePrice(bigDtl.getSalePrice());
                        }
                        bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
						}

						if (goods != null && goods.getSaleMode() != null  &&
							 goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
							 && bigDtl != null && NumberUtils.isNotZero(centerUnitRatio)   && centerUnitRatio.compareTo(BigDecimal.ZERO) ==  1) {
							 // Center price = small price × centerUnitRatio, e.g. 2.50 × 2 = 5.00.
							 // Only three-unit goods have a center unit here.
							 BigDecimal centerPrice = NumberUtils.multiply(bigDtl.getSalePrice(), centerUnitRatio);
							if (centerDtl != null) {
								centerDtl.setSalePrice(centerPrice);
								}
							if (centerGiftDtl != null) {
								  centerGiftDtl.setSalePrice(centerPrice);
								}
							 editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
						}
					 
					}
				}
				break;
			case R.id.et_price_center:
				if (isChanged) {
					if (goods != null && goods.getSaleMode() != null &&  goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) &&
						 centerDtl != null && NumberUtils.isNotZero(centerUnitRatio) && centerUnitRatio.compareTo(BigDecimal.ZERO) ==  1  ) {
						// The center price is divided back to a small price, which is then scaled
						// up to the big price below, so one edit sets all three units. For
						// example, 5.00 ÷ 2 = 2.50, then 2.50 × 12 = 30.00.
						BigDecimal bigPrice = NumberUtils.divide(centerDtl.getSalePrice(), centerUnitRatio);
		                if (bigDtl != null) {
		                    bigDtl.setSalePrice(bigPrice);
		                }
		                if (centerGiftDtl != null) {
		                    centerGiftDtl.setSalePrice(centerDtl.getSalePrice());
		                }
			                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
				                if (bigDtl != null && NumberUtils.isNotZero(bigUnitRatio) && bigUnitRatio.compareTo(BigDecimal.ZERO) ==  1) {
				                    BigDecimal smallPrice = NumberUtils.multiply(bigDtl.getSalePrice(), bigUnitRatio);
				                    if (bigOrderDtl != null) {
					                    bigOrderDtl.setSalePrice(smallPrice);
					                }
					                if (bigGiftDtl != null) {
					                    bigGiftDtl.setSalePrice(smallPrice);
					                }
					                bigPriceEdit2.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
					                 }
					 
					}
					
				} 
			break;
		case R.id.et_price_big:
			if (isChanged) {
				if (goods != null && goods.getSaleMode() != null &&  ( goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))
				  && bigOrderDtl != null &&  bigUnitRatio.compareTo(BigDecimal.ZERO) ==  1 ) {
				  // This is the reverse of the small-price case: small price = big price ÷
				  // bigUnitRatio, e.g. 30.00 ÷ 12 = 2.50. Requiring the ratio to be strictly
				  // positive keeps the divisor non-zero.
				  BigDecimal bigPrice = NumberUtils.divide(bigOrderDtl.getSalePrice(), bigUnitRatio);
	                if (bigDtl != null) {
	                    bigDtl.setSalePrice(bigPrice);
	                }
	                if (smallGiftDtl != null) {
	                    smallGiftDtl.setSalePrice(bigPrice);
	                }
	                if (bigGiftDtl != null) {
	                    bigGiftDtl.setSalePrice(bigOrderDtl.getSalePrice());
	                }
	                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
	                if (goods != null && goods.getSaleMode() != null &&  goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) 
	                	 	&& bigDtl != null &&  NumberUtils.isNotZero(centerUnitRatio)   && centerUnitRatio.compareTo(BigDecimal.ZERO) ==  1 ) {
	                 // Once the small price is derived, the center price is rebuilt from it, for
	                 // three-unit goods only.
	                 BigDecimal centerPrice = NumberUtils.multiply(bigDtl.getSalePrice(), centerUnitRatio);
	                 if (centerDtl != null) {
	                     	centerDtl.setSalePrice(centerPrice);
	                     }
	               if (centerGiftDtl != null) {
	                     	centerGiftDtl.setSalePrice(centerPrice);
	                    	 }
	                 editPrice.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
	                }
					}
				}
			break;
		default:
			break;
	}
	 // After the switch, and whether or not isChanged is set, every row in each unit list takes
	 // the price of its single reference detail, so all production-date rows of one unit share one
	 // price. This reads bigOrderDtl, centerDtl and bigDtl directly, so each must be set whenever
	 // its list is non-empty.
	 if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
            for (int j = 0,n = bigOrderDtls.size(); j < n; j++) {
                bigOrderDtls.get(j).setSalePrice(bigOrderDtl.getSalePrice());
            }
}
if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (int j = 0,n = centerOrderDtls.size(); j < n; j++) {
                centerOrderDtls.get(j).setSalePrice(centerDtl.getSalePrice());
            }
}
if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
            for (int j = 0,n = smallOrderDtls.size(); j < n; j++) {
                smallOrderDtls.get(j).setSalePrice(bigDtl.getSalePrice());
            }
}
        syncDiscountRates();
        // Totals are refreshed unless the discount field itself started the recalculation.
        if (view.getId() != discountEdit.getId()) {
        refreshTotalMoney();
        }
    }
    
    /**
     * Sets ship quantities on the rows of one production date across the three sale lists and the
     * three gift lists, then stores each non-empty list in billing.
     */
    private void applyShipQuantities(String proDate, BigDecimal bigQty ,  BigDecimal centerQty  , BigDecimal smallQty, BigDecimal giftBigQty, BigDecimal giftCenterQty, BigDecimal giftSmallQty){
            if (CollectionUtils.isNotEmpty(bigOrderDtls)) {
            for (int j = 0,n = bigOrderDtls.size(); j < n; j++) {
                if (bigOrderDtls.get(j) != null) {
                   OrderDtlVo dtlVo = bigOrderDtls.get(j);
                    // Only the first row whose production date matches proDate is updated, and the
                    // break leaves later rows with the same date untouched. Null rows are skipped,
                    // but a row whose production date is null throws here.
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        bigOrderDtls.get(j).setShipQty(bigQty);
                        BigDecimal subtotal1 = NumberUtils.multiply(dtlVo.getSalePrice(), bigQty);
                        // Money = price × quantity × discountRate / 100, e.g. 30 × 4 × 95 / 100 =
                        // 114. A rate of 100 leaves the subtotal unchanged.
                        BigDecimal     	subtotal = NumberUtils.multiply(subtotal1, NumberUtils.divide(dtlVo.getDiscountRate(), new BigDecimal(100)));
                        bigOrderDtls.get(j).setMoney(subtotal);
                        break;
                    }
                }
            }
            // The list is written back to billing even when no row matched. An empty or null list
            // leaves billing's list untouched.
            billing.setOrderDtlBig(bigOrderDtls);
            }
            if (CollectionUtils.isNotEmpty(centerOrderDtls)) {
            for (int j = 0,n = centerOrderDtls.size(); j < n; j++) {
                if (centerOrderDtls.get(j) != null) {
                   OrderDtlVo dtlVo = centerOrderDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        centerOrderDtls.get(j).setShipQty(centerQty);
                        BigDecimal subtotal1 = NumberUtils.multiply(dtlVo.getSalePrice(), centerQty);
                        BigDecimal     	subtotal = NumberUtils.multiply(subtotal1, NumberUtils.divide(dtlVo.getDiscountRate(), new BigDecimal(100)));
                        centerOrderDtls.get(j).setMoney(subtotal);
                        break;
                    }
                }
            }
            billing.setOrderDtlCenter(centerOrderDtls);
            }
            if (CollectionUtils.isNotEmpty(smallOrderDtls)) {
            for (int j = 0,n = smallOrderDtls.size(); j < n; j++) {
                if (smallOrderDtls.get(j) != null) {
                   OrderDtlVo dtlVo = smallOrderDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        smallOrderDtls.get(j).setShipQty(smallQty);
                        BigDecimal subtotal1 = NumberUtils.multiply(dtlVo.getSalePrice(), smallQty);
                        BigDecimal     	subtotal = NumberUtils.multiply(subtotal1, NumberUtils.divide(dtlVo.getDiscountRate(), new BigDecimal(100)));
                        smallOrderDtls.get(j).setMoney(subtotal);
                        break;
                    }
                }
            }
            billing.setOrderDtlSmall(smallOrderDtls);
            }
            if (CollectionUtils.isNotEmpty(giftBigDtls)) {
            for (int j = 0,n = giftBigDtls.size(); j < n; j++) {
                if (giftBigDtls.get(j) != null) {
                   OrderDtlVo dtlVo = giftBigDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        giftBigDtls.get(j).setShipQty(giftBigQty);
                        // Gift rows receive the quantity and the screen-wide discountRate, which
                        // is 100 unless changed, but no money value.
                        giftBigDtls.get(j).setDiscountRate(discountRate);
                        break;
                    }
                }
            }
            billing.setGiftBig(giftBigDtls);
            }
            if (CollectionUtils.isNotEmpty(giftCenterDtls)) {
            for (int j = 0,n = giftCenterDtls.size(); j < n; j++) {
                if (giftCenterDtls.get(j) != null) {
                   OrderDtlVo dtlVo = giftCenterDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        giftCenterDtls.get(j).setShipQty(giftCenterQty);
                        giftCenterDtls.get(j).setDiscountRate(discountRate);
                        break;
                    }
                }
            }
            billing.setGiftCenter(giftCenterDtls);
            }
            if (CollectionUtils.isNotEmpty(giftSmallDtls)) {
            for (int j = 0,n = giftSmallDtls.size(); j < n; j++) {
                if (giftSmallDtls.get(j) != null) {
                   OrderDtlVo dtlVo = giftSmallDtls.get(j);
                    if (dtlVo.getProductionDate().equals(proDate)) {
                        giftSmallDtls.get(j).setShipQty(giftSmallQty);
                        giftSmallDtls.get(j).setDiscountRate(discountRate);
                        break;
                    }
                }
            }
            billing.setGiftSmall(giftSmallDtls);
            }
    }


		  /**
     * 根据销售模式设置显示
     */
		private void bindSaleModeViews(String title1, String title2, String title3,
													String unitInfo1, String unitInfo2, String remark) {

					// Every branch only hides views and never makes them visible again. Calling
					// this again with another sale mode cannot restore a hidden row.
					if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
						bigUnitLabel.setText(title1);
						centerUnitLabel.setText(title2);
					        labelRemain.setText(title3);
						bigUnitNameLabel.setText(unitInfo1);
						centerUnitNameLabel.setText(unitInfo2);
						giftNumSmallText.setText(remark);
					} else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
						// Bulk sales keep the big and small units and hide the whole center row.
						bigUnitLabel.setText(title1);	
						labelRemain.setText(title3);
						bigUnitNameLabel.setText(unitInfo1);
						giftNumSmallText.setText(remark);

						centerUnitLabel.setVisibility(View.GONE);
						centerUnitNameLabel.setVisibility(View.GONE);
						editPrice.setVisibility(View.GONE);
						centerQtyEdit.setVisibility(View.GONE);
						editBatch.setVisibility(View.GONE);
						labelLocked.setVisibility(View.GONE);
                		centerLuLabel.setVisibility(View.GONE);

					} else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
						// Whole-unit sales keep only the big-unit title and unit text. The center
						// and small inputs are hidden.
						bigUnitLabel.setText(title1);
						bigUnitNameLabel.setText(unitInfo1);
	
						centerUnitLabel.setVisibility(View.GONE);
						centerUnitNameLabel.setVisibility(View.GONE);
						editPrice.setVisibility(View.GONE);
						centerQtyEdit.setVisibility(View.GONE);
						editBatch.setVisibility(View.GONE);
						labelRemain.setVisibility(View.GONE);
						giftNumSmallText.setVisibility(View.GONE);

						bigPriceEdit.setVisibility(View.GONE);
						bigQtyEdit.setVisibility(View.GONE);
						editStock.setVisibility(View.GONE);
						labelLocked.setVisibility(View.GONE);
                		centerLuLabel.setVisibility(View.GONE);
						labelExpire.setVisibility(View.GONE);
						giftBigLabel.setVisibility(View.GONE);


					} else {
						// This branch is also reached when goods or its sale mode is null. Only
						// the small-unit title and remark stay, and the big and center rows are
						// hidden.
						labelRemain.setText(title3);
						giftNumSmallText.setText(remark);

						bigUnitLabel.setVisibility(View.GONE);
						bigUnitNameLabel.setVisibility(View.GONE);
						bigPriceEdit2.setVisibility(View.GONE);
						editDiscount.setVisibility(View.GONE);
						editRemark.setVisibility(View.GONE);
		
						centerUnitLabel.setVisibility(View.GONE);
						centerUnitNameLabel.setVisibility(View.GONE);
						editPrice.setVisibility(View.GONE);
						centerQtyEdit.setVisibility(View.GONE);
						editBatch.setVisibility(View.GONE);
						labelAvailable.setVisibility(View.GONE);
						bigLuLabel.setVisibility(View.GONE);
						labelLocked.setVisibility(View.GONE);
                		centerLuLabel.setVisibility(View.GONE);
					}
				}
				
       private void setRemarkFromResource(int resId) {
				discountEdit2.setText(getString(resId));
				// Moves the cursor to the end of the inserted text.
				discountEdit2.setSelection(discountEdit2.getText().toString().length());
	}

       
}
