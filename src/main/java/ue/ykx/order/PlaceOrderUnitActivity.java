/*
 * Edits one goods line of an order in a dialog-sized window and returns the result to the caller.
 * The Intent carries the goods, a Billing with big-unit and small-unit sale lines and gift lines,
 * and many option flags. onCreate binds views and attaches text watchers, then initData reads the
 * extras and calls refreshView to copy the Billing lines into the fields while isFirst keeps the
 * watchers idle. Edits of price, quantity, discount or money write into the shared OrderDtlVo
 * fields, and most of them call updateMoney to recompute totals. Tapping confirm runs
 * checkPriceThenConfirm and then confirm, which validates, folds the lines back through
 * applyOrderDetails and finishes with RESULT_OK and the updated Billing.
 */
package ue.ykx.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 下单
 *
 */
public class PlaceOrderUnitActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Stock detail record for this goods; refreshView creates an empty one when the caller passes
	 * none, so the quantity texts can read from it.
	 */
	private Record record;
	private GoodsVo goods;
	/**
	 * Order type from the caller; initData falls back to returnOrder or salesOrder when the extra
	 * is missing, and confirm uses it to decide whether the truck-stock limit applies.
	 */
	private Order.Type orderType;
	private TextView conformView;
	private TextView goodsNameText;
	private TextView typeBrandSpecText;
	private TextView recentPriceBigText;
	private TextView recentPriceSmallText;
	private TextView bigUnitText;
	private TextView smallUnitText;
	private TextView qty1BigText;
	private TextView qty1SmallText;
	private TextView qty2BigText;
	private TextView qty2SmallText;
	private TextView saleQtyBigText;
	private TextView saleQtySmallText;
	private TextView saleQtyUnitBigText;
	private TextView saleQtyUnitSmallText;
	private TextView qty1UnitBigText;
	private TextView qty1UnitSmallText;
	private TextView qty2UnitBigText;
	private TextView qty2UnitSmallText;
	private TextView priceUnitBigText;
	private TextView priceUnitSmallText;
	private EditText priceBigEdit;
	private EditText priceSmallEdit;
	private EditText bindNumBigEdit;
	private EditText bindNumSmallEdit;
	private EditText discountEdit;
	private EditText giftBigEdit;
	private EditText giftSmallEdit;
	private EditText moneyEdit;
	private EditText remarkEdit;
	private TextView returnReasonText;
	private TextView giftTypeText;
	private TextView recentPriceUnitBigText;
	private TextView recentPriceUnitSmallText;
	private TextView bindNumUnitBigText;
	private TextView bindNumUnitSmallText;
	private TextView giftUnitBigText;
	private TextView giftUnitSmallText;
	/**
	 * Scratch holder reused by settingSelector while it fills both selector lists; each entry it
	 * adds is a new instance.
	 */
	private SelectorObject obj;
	private List<String> returnReasons;
	private List<String> giftTypes;
	/**
	 * Raw "type" extra, -1 when absent; the values 41 and 2 switch between return and edit
	 * behaviour across the whole class.
	 */
	private int actionType;
	/**
	 * Which quantity figure each of the two quantity rows shows; OrderUtils turns it into a label
	 * and a text.
	 */
	private OrderUtils.OrderGoodsQty orderGoodsQty1;
	private OrderUtils.OrderGoodsQty orderGoodsQty2;
	private Order.Status orderStatus;
	/**
	 * The four detail lines edited here: sale lines in big and small units and gift lines in big
	 * and small units. refreshView takes them from the Billing or builds defaults from the goods,
	 * and applyOrderDetails writes them back.
	 */
	private OrderDtlVo orderDtlBig;
	private OrderDtlVo orderDtlSmall;
	private OrderDtlVo giftBig;
	private OrderDtlVo giftSmall;
	/**
	 * Billing passed in and passed back; applyOrderDetails sets or removes each of its four lines
	 * depending on whether the line's sale quantity is nonzero.
	 */
	private Billing billing;
	private String goodsId;
	private String customerId;
	private boolean isBillingReturn = false;
	/**
	 * Caller-level switch for editing prices; initData combines it with the user's own
	 * price-change permission and the approval control before unlocking the price fields.
	 */
	private boolean enablePriceChange = true;
	private boolean isFirst = true;	// 是否第一次显示
	/**
	 * Current discount percentage, where 100 means full price. It starts as the "discount" extra,
	 * can be replaced from the existing lines, and the gift watchers copy it onto gift lines.
	 */
	private BigDecimal discountRate = new BigDecimal(100);
	/**
	 * Discount rate of the lines as they were loaded; confirm compares against it to flag a
	 * changed discount.
	 */
	private BigDecimal lastDiscountRate = new BigDecimal(100);
	// 按数量变化联动大小单位价格
	private boolean priceChangeByLuQty = false;
	// 是否可以输入负库存
    private boolean allowNegativeInventory;
    // 销售是否可以输入负库存
    private boolean allowSaleNegativeInventory;
	// 是否启用折扣率
	private boolean useDiscountRate = false;
	// 大单位数量：小单位数量
	private BigDecimal luQtyRatio = BigDecimal.ONE;
	/**
	 * Truck-sale mode. confirm checks stock against the goods quantity in this mode and against
	 * the loaded available quantity otherwise.
	 */
	private boolean isTruckSale;
	/**
	 * Maximum sellable quantity in small units, filled by loadAvailableQty's callback; it stays
	 * unset until that task succeeds.
	 */
	private BigDecimal availableQty;
	/**
	 * When set, the available-quantity lookup receives no warehouse id instead of the delivery
	 * warehouse.
	 */
	private boolean canOrderAllStock;
	// 小单位数量满一个大单位时折算成大单位
	private boolean billingGoodsQuantityChange = false;

	// 是否启用审批流程修改价格审批
	private boolean manualApproveModifiedPrice = false;
	/**
	 * Control value for modified-price approval; only "1" is acted on, and it locks the price
	 * fields and makes money edits change the discount instead of the price.
	 */
	private String approveModifiedPriceControl;
	// 是否启用审批异常售价单据
	private boolean manualApproveUnnormalPrice = false;
	/**
	 * Control value for abnormal prices: "1" blocks ordering outside the min/max sale price, and
	 * "0" asks the user whether to continue.
	 */
	private String approveUnnormalPriceControl;
	// 是否启用审批流程修改赠品价格
	private boolean manualApproveGift = false;
	/**
	 * Control value for gift approval; "1" locks both gift quantity fields.
	 */
	private String approveGiftControl;
	// 默认赠品类型
	private String defaultGiftType;
	/**
	 * Goods returned by the price picker (request code 33); while set, updateMoney takes unit
	 * prices from it and leaves fields it has prices for untouched.
	 */
	private GoodsVo priceSelectedGoods;
	/**
	 * Price source name of the picked price; confirm copies the time promotion onto the lines when
	 * it equals "promotionPrice".
	 */
	private String priceSource;

	/**
	 * Discount text captured when the discount field gains focus, so losing focus recomputes money
	 * only if the text changed.
	 */
	private String previousDiscountText = null;
	/**
	 * Selector entries built by settingSelector; they stay null until the matching list loads, and
	 * openSelector passes them as they are.
	 */
	private ArrayList<SelectorObject> returnReasonSelectors;
	private ArrayList<SelectorObject> giftTypeSelectors;


    /**
     * Asks for the customer's most recent big- and small-unit prices of this one goods and shows
     * them in the recent-price texts. It is called from initData after refreshView has already
     * written the line prices there, so a successful result overwrites them. A null result or an
     * empty list shows the "no recent price" text and hides both unit labels.
     */
    private void loadRecentPrices(String customerId) {
        List<String> goodsIds = new ArrayList<String>();
        goodsIds.add(goods.getId());
        LoadGoodsRecentPriceListAsyncTask loadGoodsRecentPriceListAsyncTask = new LoadGoodsRecentPriceListAsyncTask(
                this, goodsIds, customerId, goods.getUnit(), goods
                .getLuUnit(), false);
        loadGoodsRecentPriceListAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {

                    // Runs on completion; a non-null result with a status other than SUCCESS
                    // leaves the texts as they are.
                    @Override
                    public void action(
                            LoadGoodsRecentPriceListAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    if (CollectionUtils.isNotEmpty(result
                                            .getGoodsRecentPrices())) {
                                        // Only the first entry is read, since the request lists
                                        // just this goods id.
                                        GoodsRecentPriceVo priceVo = result
                                                .getGoodsRecentPrices().get(0);
                                        BigDecimal luPrice = priceVo
                                                .getRecentLuPrice();
                                        BigDecimal price = priceVo
                                                .getRecentPrice();

                                        // Each unit is handled separately, so a customer may have
                                        // a recent small-unit price but none for the big unit, or
                                        // the other way round.
                                        if (luPrice == null) {
                                            recentPriceBigText
                                                    .setText(R.string.recent_price_null);
                                            recentPriceUnitBigText
                                                    .setVisibility(View.GONE);
                                        } else {
                                            recentPriceBigText
                                                    .setText(NumberFormatUtils
                                                            .formatToSmartGroupThousandDecimal(
                                                                    luPrice,
                                                                    FieldLengthLimit.UNIT_PRICE_SCALE));
                                            recentPriceUnitSmallText
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        if (price == null) {
                                            recentPriceSmallText
                                                    .setText(R.string.recent_price_null);
                                            recentPriceUnitSmallText
                                                    .setVisibility(View.GONE);
                                        } else {
                                            recentPriceSmallText
                                                    .setText(NumberFormatUtils
                                                            .formatToSmartGroupThousandDecimal(
                                                                    price,
                                                                    FieldLengthLimit.UNIT_PRICE_SCALE));
                                            recentPriceUnitSmallText
                                                    .setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        recentPriceBigText
                                                .setText(R.string.recent_price_null);
                                        recentPriceSmallText
                                                .setText(R.string.recent_price_null);
                                        recentPriceUnitBigText
                                                .setVisibility(View.GONE);
                                        recentPriceUnitSmallText
                                                .setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            recentPriceBigText
                                    .setText(R.string.recent_price_null);
                            recentPriceSmallText
                                    .setText(R.string.recent_price_null);
                            recentPriceUnitBigText.setVisibility(View.GONE);
                            recentPriceUnitSmallText.setVisibility(View.GONE);
                        }
                    }
                });
        // Starts the task; the callback above updates the views when it finishes.
        loadGoodsRecentPriceListAsyncTask.execute();
    }


    /**
     * Opens the shared list picker with a title, the current choice and the entries.
     * onActivityResult reads back the "name" extra under the same request code.
     */
    private void openSelector(int titleId, String selected, ArrayList<SelectorObject> selectors, int requestcode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", selected);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestcode);
    }


	/**
	 * Recomputes line money after one field changed. With priceChangeByLuQty on and a positive
	 * luQtyRatio, a price edit first derives the other unit's price. Amounts are then unit price
	 * times sale quantity times discount/100, summed into the money field. The money watcher also
	 * calls this method, so the final block skips rewriting money text for moneyEdit; otherwise
	 * that watcher would fire again on its own output.
	 */
	private void updateMoney(EditText edit) {
		switch (edit.getId()) {
			// Big price changed: small price = big price / luQtyRatio. Example: big 24, ratio 12
			// gives small 2. The gift lines receive the matching prices as well.
			case R.id.et_price_big:
				if (priceChangeByLuQty && orderDtlBig != null && luQtyRatio.compareTo(BigDecimal.ZERO) > 0) {
					BigDecimal tempPrice = NumberUtils.divide(orderDtlBig.getSalePrice(), luQtyRatio);
					if (orderDtlSmall != null) {
						orderDtlSmall.setSalePrice(tempPrice);
					}
					if (giftSmall != null) {
						giftSmall.setSalePrice(tempPrice);
					}
					if (giftBig != null) {
						giftBig.setSalePrice(orderDtlBig.getSalePrice());
					}
					// A picked price that has its own small-unit price keeps that value in the
					// small field; the derived price is shown only when the pick has none or
					// nothing was picked.
					if (priceSelectedGoods != null) {
						if (priceSelectedGoods.getPrice() == null) {
							priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(tempPrice,
								FieldLengthLimit.UNIT_PRICE_SCALE));
						}
					} else {
						priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(tempPrice,
							FieldLengthLimit.UNIT_PRICE_SCALE));
					}
				}
				break;
			// Small price changed: big price = small price × luQtyRatio. Example: small 2, ratio
			// 12 gives 24.
			case R.id.et_price_small:
				if (priceChangeByLuQty && orderDtlSmall != null && luQtyRatio.compareTo(BigDecimal.ZERO) > 0) {
					BigDecimal  tempPriceBit = NumberUtils.multiply(orderDtlSmall.getSalePrice(), luQtyRatio);
					if (orderDtlBig != null) {
						orderDtlBig.setSalePrice(tempPriceBit);
					}
					if (giftBig != null) {
						giftBig.setSalePrice(tempPriceBit);
					}
					if (giftSmall != null) {
						giftSmall.setSalePrice(orderDtlSmall.getSalePrice());
					}
					if (priceSelectedGoods != null) {
						if (priceSelectedGoods.getLuPrice() == null) {
							priceBigEdit.setText(NumberFormatUtils.formatToDecimal(tempPriceBit,
								FieldLengthLimit.UNIT_PRICE_SCALE));
						}
					} else {
						priceBigEdit.setText(NumberFormatUtils.formatToDecimal(tempPriceBit,
							FieldLengthLimit.UNIT_PRICE_SCALE));
					}
				}
				break;
		}

		// Fills a zero discount on one unit from the other, or sets both to 100, before they are
		// used as multipliers below.
		syncDiscountRates();

		BigDecimal bigAmount;
		BigDecimal smallAmount;

		// A picked price overrides the line prices for the amount even when the user has typed
		// different prices since picking.
		if (priceSelectedGoods != null) {
			// 按所选价格计算
			bigAmount = NumberUtils.multiply(priceSelectedGoods.getLuPrice(), orderDtlBig.getSaleQty());
			smallAmount = NumberUtils.multiply(priceSelectedGoods.getPrice(), orderDtlSmall.getSaleQty());
		} else {
			bigAmount = NumberUtils.multiply(orderDtlBig.getSalePrice(), orderDtlBig.getSaleQty());
			smallAmount = NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty());
		}

		//计算折扣
		bigAmount = NumberUtils.multiply(bigAmount, NumberUtils.divide(orderDtlBig.getDiscountRate(), new BigDecimal(100)));
		// Applies each unit's own discount. Example: big 24 × 2 = 48 at 90 gives 43.2; small 2 × 5
		// = 10 at 90 gives 9; total 52.2.
		smallAmount = NumberUtils.multiply(smallAmount, NumberUtils.divide(orderDtlSmall.getDiscountRate(), new BigDecimal(100)));
		// 合计金额=大单位金额+小单位金额
		BigDecimal amount = NumberUtils.add(bigAmount, smallAmount);

		// Totals above the field limit are replaced by the maximum value and a toast is shown.
		if (FieldLengthLimit.isGreaterThanMax(amount.doubleValue())) {
			amount = new BigDecimal(9999999999999.99);
			ToastUtils.showShort(R.string.toast_money_beyond_max);
		}
		// The per-line money is stored only on this path; a money edit has already set it in its
		// watcher.
		if (edit.getId() != moneyEdit.getId()) {
			moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(amount));
			moneyEdit.setSelection(moneyEdit.getText().length());
			orderDtlBig.setMoney(bigAmount);
			orderDtlSmall.setMoney(smallAmount);
		}

	}

	/**
	 * Writes a clamp value into the discount field and moves the cursor to the end; the write
	 * fires the discount watcher again.
	 */
	private void setDiscountHint(int resid) {
		discountEdit.setText(getString(resid));
		discountEdit.setSelection(discountEdit.getText().toString().length());
	}

	/**
	 * Final validation and hand-back, reached from checkPriceThenConfirm. Return orders copy the
	 * chosen reason onto every line. Other orders reject a nonzero quantity with a zero price.
	 * Then the discount must lie in 1..200, and stock limits are checked in small units. Every
	 * failed check shows a toast and returns without changing the Billing. On success
	 * applyOrderDetails runs and the Billing goes back through the launching Intent.
	 */
	private void confirm() {
		// Return path: gift lines also take the sale lines' prices here, so returned gifts carry
		// the same unit price as the goods.
		if (actionType == 41 || isBillingReturn) {
			if (orderDtlBig != null) {
				orderDtlBig.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
			}

			if (orderDtlSmall != null) {
				orderDtlSmall.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
			}

			if (giftBig != null) {
				giftBig.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
				if (orderDtlBig != null) {
					giftBig.setSalePrice(orderDtlBig.getSalePrice());
				}
			}
			if (giftSmall != null) {
				giftSmall.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
				if (orderDtlSmall != null) {
					giftSmall.setSalePrice(orderDtlSmall.getSalePrice());
				}
			}
		} else {
			// Each unit is checked separately; a line with quantity but no price blocks
			// confirmation and names the goods.
			if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
				ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtlSmall.getGoodsName()) + "”"
					+ getString(R.string.dialog_price_zero1));
				return;
			}

			if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
				ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtlBig.getGoodsName()) + "”"
					+ getString(R.string.dialog_lu_price_zero1));
				return;
			}
		}

		if (giftSmall != null) {
			giftBig.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
		}
		if (giftBig != null) {
			giftSmall.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
		}

		// Same 1..200 range the discount watcher enforces; blank or unparsable text fails this
		// check and falls through to the toast at the end.
		if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) != -1 &&
				NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(200)) != 1) {
			if (orderDtlBig != null) {
				orderDtlBig.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}
			if (orderDtlSmall != null) {
				orderDtlSmall.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}
			if (giftBig != null) {
				giftBig.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}
			if (giftSmall != null) {
				giftSmall.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			}

			// The big line's rate is checked first and the small line's is used only when the big
			// rate is zero; either way both lines are flagged when the rate differs from the one
			// loaded.
			if (NumberUtils.isNotZero(orderDtlBig.getDiscountRate())) {
				// 折扣率与原单不同时标记为已修改
				if (NumberUtils.isNotZero(lastDiscountRate)&& lastDiscountRate.compareTo(orderDtlBig.getDiscountRate()) != 0) {
					orderDtlBig.setIsUpateDiscountRate(true);
					orderDtlSmall.setIsUpateDiscountRate(true);
				}
			} else if (NumberUtils.isNotZero(orderDtlSmall.getDiscountRate()) && NumberUtils.isNotZero(lastDiscountRate)
					&& lastDiscountRate.compareTo(orderDtlSmall.getDiscountRate()) != 0) {
				orderDtlBig.setIsUpateDiscountRate(true);
				orderDtlSmall.setIsUpateDiscountRate(true);
			}

			// Total ordered quantity in small units. Example: 2 big at luQty 12 plus 5 small gives
			// 29; the gift total below is computed the same way.
			BigDecimal saleQty = NumberUtils.add(NumberUtils.multiply(orderDtlBig.getSaleQty(), goods.getLuQty()), orderDtlSmall.getSaleQty());
			// 大数量转换为小数量相加再跟库存比较，不能大于库存数量
			BigDecimal giftSaleQty = NumberUtils.add(NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, goods.getLuQty()), giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO);

			// 是否卖车单据
			//欠货单不在此限（已审核）
			if ((!orderType.equals(Order.Type.oweGoodsOrder) ||
					(actionType == 2 && orderStatus != null &&
							orderStatus.equals(Order.Status.finished))) &&
					isTruckSale && !allowNegativeInventory) {
				// Reached in truck sale without negative inventory, except for owe-goods orders,
				// which are checked only when actionType is 2 and the status is finished. Null
				// quantities are replaced by zero so the lines can be saved.
				if (orderDtlSmall.getSaleQty() == null) {
					orderDtlSmall.setSaleQty(BigDecimal.ZERO);
				}
				if (orderDtlBig.getSaleQty() == null) {
					orderDtlBig.setSaleQty(BigDecimal.ZERO);
				}
				// Stock on the truck comes from the goods passed in, not from a fresh lookup.
				BigDecimal qty = goods.getQty();
				// 修改单据时，库存加回本单已占用的数量
				if (actionType == 2) {
					//存货的
					if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getQty())) {
						// When actionType is 2, the quantities already recorded on this order's
						// lines are added back before comparing. Example: stock 10 plus 6 held by
						// this order allows up to 16.
						qty = NumberUtils.add(qty, orderDtlBig.getQty());
					}
					if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getQty())) {
						qty = NumberUtils.add(qty, orderDtlSmall.getQty());
					}

					//赠送的
					if (giftBig != null && NumberUtils.isNotZero(giftBig.getQty())) {
						qty = NumberUtils.add(qty, giftBig.getQty());
					}
					if (giftSmall != null && NumberUtils.isNotZero(giftSmall.getQty())) {
						qty = NumberUtils.add(qty, giftSmall.getQty());
					}
				}
				// 本商品订货数量不得超出该车库存
				if (NumberUtils.greaterThan(NumberUtils.add(saleQty, giftSaleQty), qty)) {
					// Sale plus gift quantity above the truck stock blocks confirmation.
					ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
					return;
				}
			}

			// Outside truck sale, and unless negative sales inventory is allowed, the same total
			// is checked against the quantity loaded by loadAvailableQty.
			if (!isTruckSale && !allowSaleNegativeInventory) {
				if (orderDtlSmall.getSaleQty() == null) {
					orderDtlSmall.setSaleQty(BigDecimal.ZERO);
				}
				if (orderDtlBig.getSaleQty() == null) {
					orderDtlBig.setSaleQty(BigDecimal.ZERO);
				}
				BigDecimal availableQty = this.availableQty;
				// 本商品订货数量不得超出最大可销售库存
				if (NumberUtils.greaterThan(NumberUtils.add(saleQty, giftSaleQty), availableQty)) {
					ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
					return;
				}
			}

            // With discounting off, every line is reset to 100 before saving, so a discount shown
            // earlier is not kept.
            if(orderDtlBig!= null && !useDiscountRate) {
                orderDtlBig.setDiscountRate(new BigDecimal(100));
            }
            if(orderDtlSmall!= null && !useDiscountRate) {
                orderDtlSmall.setDiscountRate(new BigDecimal(100));
            }
	        if(giftBig!= null && !useDiscountRate) {
	            giftBig.setDiscountRate(new BigDecimal(100));
	        }
            if(giftSmall!= null && !useDiscountRate) {
                giftSmall.setDiscountRate(new BigDecimal(100));
            }


	        // A promotion chosen in the picker has priority for the big line; otherwise the goods'
	        // own promotion applies when its price source is "promotionPrice".
	        if (orderDtlBig != null && priceSource != null &&
		            priceSource.equals("promotionPrice")) {
		        if (StringUtils.isNotEmpty(priceSelectedGoods.getTimePromotion())) {
			        orderDtlBig.setTimePromotion(priceSelectedGoods.getTimePromotion());
		        }
	        } else if (orderDtlBig != null && goods != null && goods.getPriceSource() != null &&
		            goods.getPriceSource().toString().equals("promotionPrice") &&
		            StringUtils.isNotEmpty(goods.getTimePromotion())) {
		        orderDtlBig.setTimePromotion(goods.getTimePromotion());
	        }
	        // For the small line both conditions are checked one after the other, so when both
	        // hold the goods' promotion overwrites the picked one.
	        if (orderDtlSmall  != null && priceSource != null &&
		            priceSource.equals("promotionPrice") &&
		            StringUtils.isNotEmpty(priceSelectedGoods.getTimePromotion())) {
		        orderDtlSmall.setTimePromotion(priceSelectedGoods.getTimePromotion());
	        }
	        if (orderDtlSmall != null && goods != null && goods.getPriceSource() != null &&
		            goods.getPriceSource().toString().equals("promotionPrice") &&
		            StringUtils.isNotEmpty(goods.getTimePromotion())) {
		        orderDtlSmall.setTimePromotion(goods.getTimePromotion());
	        }
            // The launching Intent is reused as the result, so the caller receives its own extras
            // plus the updated "billing".
            Intent intent = getIntent();
			// Must run before the Billing is put into the Intent, because it decides which lines
			// the Billing keeps.
			applyOrderDetails();
            intent.putExtra("billing", billing);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Discount outside 1..200: nothing is saved and the window stays open.
			ToastUtils.showShort(R.string.discount_tips_two);
		}
	}

	/**
	 * Registers this activity as click handler for the confirm, cancel, selector rows and
	 * price-type views; onClick dispatches on view id.
	 */
	private void initClick() {
		setViewClickListener(R.id.tv_confirm, this);
		setViewClickListener(R.id.btn_cancel, this);
		setViewClickListener(R.id.btn_confirm, this);
		setViewClickListener(R.id.tr_return_goods_reason, this);
		setViewClickListener(R.id.tr_gift_type, this);
		setViewClickListener(R.id.tv_price_type, this);
	}

	/**
	 * Reads every extra and sets up state. It runs after initView, so the watchers already exist
	 * but are still held back by isFirst. refreshView fills the fields, and isFirst is cleared
	 * only after that, so the watchers react only to later edits. It then starts the async loads
	 * and locks or unlocks the price, money and gift fields from the caller flags, the user
	 * permission and the approval controls.
	 */
	private void initData() {
		Intent intent = getIntent();

		actionType = intent.getIntExtra("type", -1);
		isBillingReturn = intent.getBooleanExtra("is_billing_return", false);
		// Default gift type saved in preferences; settingSelector prefers it over the first loaded
		// type.
		defaultGiftType = SharedPreferencesUtils.getString(this, "id",
				"gitf_type", "");
		// Gift types always load; return reasons load only for actionType 41 or a billing return,
		// which also shows the reason row.
		loadGiftType();
		if (actionType == 41 || isBillingReturn) {
			loadReturnGoodsReason();
			findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
		}
		orderType = (Order.Type) intent.getSerializableExtra("orderType");
		orderStatus = (Order.Status) intent.getSerializableExtra("orderStatus");
		// With no orderType extra, a billing return counts as a return order and anything else as
		// a sales order.
		if (orderType == null) {
			if (isBillingReturn) {
				orderType = Order.Type.returnOrder;
			} else {
				orderType = Order.Type.salesOrder;
			}
		}
		enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
		customerId = intent.getStringExtra("customer_id");
		String deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
		goods = (GoodsVo) intent.getSerializableExtra("goods");
		record = (Record) intent.getSerializableExtra("record");
		billing = (Billing) intent.getSerializableExtra("billing");
		orderGoodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
		orderGoodsQty2 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
		isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
		allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
		allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
		canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
		useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
		priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
		//是否启用审批流程修改价格审批
		manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
		approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
		//是否启用审查异常售价单据
		manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
		approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
		//是否启用审批流程修改赠品价格
		manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
		approveGiftControl = intent.getStringExtra("approve_order_gift_control");

		// Starting discount; refreshView replaces it when an existing line has a nonzero rate.
		discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));

        // Called while isFirst is still true, so the text it writes does not trigger updateMoney.
        refreshView();

        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            goodsId = goods.getId();
            loadRecentPrices(customerId);
            // luQtyRatio is taken from the goods only after refreshView, so prices written during
            // refreshView do not use it.
            luQtyRatio = goods.getLuQty();
        }

        // From here on every text change in the watched fields updates the lines and the money.
        isFirst = false;

        // 显示已有的备注
        if (billing != null && billing.getOrderDtlBig() != null)
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        else if (billing != null && billing.getOrderDtlSmall() != null)
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        else if (billing != null && billing.getGiftBig() != null)
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
        else if (billing != null && billing.getGiftSmall() != null)
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));

		if (isTruckSale) {
			// 车销不显示最大可销售数量
			findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
			// Null warehouse when the whole stock may be ordered; otherwise the delivery warehouse
			// from the caller.
			String warehouseId = canOrderAllStock ? null : deliveryWarehouse;
			loadAvailableQty(goods.getId(), warehouseId);
		}

		// Price locking applies only outside returns. Each later check can only lock the fields
		// further, so any one of the caller flag, the approval control "1" or the user's
		// permission being false leaves prices read-only.
		if (actionType != 41 && !isBillingReturn) {
			if (enablePriceChange) {
				priceBigEdit.setBackgroundResource(R.drawable.et_frame_gray);
				priceSmallEdit.setBackgroundResource(R.drawable.et_frame_gray);
				priceBigEdit.setFocusable(true);
				priceSmallEdit.setFocusable(true);
			} else {
				priceBigEdit.setFocusable(false);
				priceSmallEdit.setFocusable(false);
				priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			}

			if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl)) {
				if (approveModifiedPriceControl.equals("1")) {
					priceBigEdit.setFocusable(false);
					priceSmallEdit.setFocusable(false);
					priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
					priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				}
			}

			if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
				priceBigEdit.setFocusable(false);
				priceSmallEdit.setFocusable(false);
				priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			}

			// When prices are locked, money stays editable only if discounting is on, because the
			// money watcher then changes the discount instead of the price.
			if (!enablePriceChange || (manualApproveModifiedPrice &&
					StringUtils.isNotEmpty(approveModifiedPriceControl) &&
					approveModifiedPriceControl.equals("1"))) {
				if (!useDiscountRate) {
					moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
					moneyEdit.setFocusable(false);
				}
			}
		}

		// Gift approval control "1" makes both gift quantities read-only.
		if (manualApproveGift && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
			giftBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			giftSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			giftBigEdit.setFocusable(false);
			giftSmallEdit.setFocusable(false);
		}
		// The discount row is shown only when discounting is enabled; confirm resets discounts to
		// 100 otherwise.
		if (useDiscountRate) {
			findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tr_discount).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the edit fields and attaches their watchers. The watchers share one pattern: return
	 * while isFirst, parse the text into the matching OrderDtlVo, then call updateMoney with the
	 * changed field. The money watcher works the other way round, deriving price or discount from
	 * a typed total.
	 */
	private void initEditText() {
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		moneyEdit = (EditText) findViewById(R.id.et_money);
		// Money edited by hand: the typed total is spread back over price or discount, depending
		// on whether prices may change.
		moneyEdit.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String number, int start, int before, int count) {
                // Skips the writes refreshView makes during setup.
                if (isFirst) {
                    return;
                }
				if (number.length() > 0) {
					// A lone minus sign is cleared except in the return modes, where negative
					// money is accepted.
					if (StringUtils.isNotEmpty(number) && number.equals("-") &&
							!(actionType == 41 ||
							(actionType == 2 && isBillingReturn))) {
						// 非退货时不允许输入负号
						moneyEdit.setText("");
					} else if (StringUtils.isNotEmpty(number) && !number.equals("-")) {
						BigDecimal tempbMoney = formatEditTextData(moneyEdit, number,
								(actionType == 41 ||
										actionType == 2 && isBillingReturn),
								FieldLengthLimit.UNIT_PRICE_SCALE);
						BigDecimal bigSaleQnty = formatEditTextData(bindNumBigEdit, ObjectUtils.toString(bindNumBigEdit.getText().toString()),
								(actionType == 41 ||
										(actionType == 2 && isBillingReturn)));
						BigDecimal smallSaleQnty = formatEditTextData(bindNumSmallEdit, ObjectUtils.toString(bindNumSmallEdit.getText().toString()),
								(actionType == 41 ||
										(actionType == 2 && isBillingReturn)));
						// Total quantity in small units, using the same conversion as confirm.
						BigDecimal allSaleQty = NumberUtils.add(NumberUtils.multiply(bigSaleQnty, luQtyRatio), smallSaleQnty);
						if (NumberUtils.isNotZero(tempbMoney) && NumberUtils.isNotZero(allSaleQty)) {
							// Returns derive the price from the total. Example: money 58 over 29
							// small units gives small price 2 and big price 24 at ratio 12; the
							// discount text is parsed and kept unchanged.
							if (actionType == 41 ||
									(actionType == 2 && isBillingReturn)) {
								BigDecimal saleTempPrice = NumberUtils.divide(tempbMoney, allSaleQty);
								BigDecimal  bitTempPrice = NumberUtils.multiply(saleTempPrice, luQtyRatio);
								priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(saleTempPrice));
								orderDtlSmall.setSalePrice(saleTempPrice);
								orderDtlSmall.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
								priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bitTempPrice));
								orderDtlBig.setSalePrice(bitTempPrice);
								orderDtlBig.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
								discountEdit.setText(String.valueOf(discountEdit.getText()));
							} else {
								// Price change allowed by both the caller and the user permission,
								// but with approval control "1" the price stays fixed and the
								// discount is derived instead.
								if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderUnitActivity.this))) {
									if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) &&
											approveModifiedPriceControl.equals("1")) {
										// Discount = money / (quantity × small price) × 100.
										// Example: 52.2 / (29 × 2) × 100 = 90.
										BigDecimal discountRatesBig = NumberUtils.divide(tempbMoney, NumberUtils.multiply(allSaleQty, orderDtlSmall.getSalePrice()));
										discountRatesBig = NumberUtils.multiply(discountRatesBig, new BigDecimal(100));
										discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRatesBig));
										orderDtlSmall.setDiscountRate(discountRatesBig);
										orderDtlBig.setDiscountRate(discountRatesBig);
									} else {
										// Price change allowed without approval: the price is
										// derived from the total, as in the return branch.
										BigDecimal saleTempPrice = NumberUtils.divide(tempbMoney, allSaleQty);
										BigDecimal  bitTempPrice = NumberUtils.multiply(saleTempPrice, luQtyRatio);
										priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(saleTempPrice));
										orderDtlSmall.setSalePrice(saleTempPrice);
										orderDtlSmall.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
										priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bitTempPrice));
										orderDtlBig.setSalePrice(bitTempPrice);
										orderDtlBig.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
										discountEdit.setText(String.valueOf(discountEdit.getText()));
									}

								} else {
									// Prices locked: the discount absorbs the typed total, using
									// the same formula as above.
									BigDecimal discountRatesBig = NumberUtils.divide(tempbMoney, NumberUtils.multiply(allSaleQty, orderDtlSmall.getSalePrice()));
									discountRatesBig = NumberUtils.multiply(discountRatesBig, new BigDecimal(100));
									discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRatesBig));
									orderDtlSmall.setDiscountRate(discountRatesBig);
									orderDtlBig.setDiscountRate(discountRatesBig);
								}
							}
							// Line money is recomputed from the values just set, so big and small
							// amounts add up to the typed total within rounding.
							BigDecimal smallTempMoney = NumberUtils.multiply(NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty()),
									NumberUtils.divide(orderDtlSmall.getDiscountRate(), new BigDecimal(100)));
							orderDtlSmall.setMoney(smallTempMoney);
							BigDecimal bigTempMoney = NumberUtils.multiply(NumberUtils.multiply(orderDtlBig.getSalePrice(), orderDtlBig.getSaleQty()),
									NumberUtils.divide(orderDtlBig.getDiscountRate(), new BigDecimal(100)));
							orderDtlBig.setMoney(bigTempMoney);
							// Passing moneyEdit refreshes the shared totals without writing the
							// money field back.
							updateMoney(moneyEdit);
						} else {
							// Zero money or zero quantity: money resets to 0, and either the
							// discount or both prices are zeroed, whichever the typed total would
							// have changed.
							if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderUnitActivity.this))) {
								if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) &&
										approveModifiedPriceControl.equals("1")) {
									moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									orderDtlSmall.setMoney(BigDecimal.ZERO);
									orderDtlBig.setMoney(BigDecimal.ZERO);
									discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									orderDtlBig.setDiscountRate(BigDecimal.ZERO);
									orderDtlSmall.setDiscountRate(BigDecimal.ZERO);
								} else {
									moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									orderDtlSmall.setMoney(BigDecimal.ZERO);
									orderDtlBig.setMoney(BigDecimal.ZERO);
									priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									orderDtlBig.setSalePrice(BigDecimal.ZERO);
									orderDtlSmall.setSalePrice(BigDecimal.ZERO);
								}
							} else {
								moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
								orderDtlSmall.setMoney(BigDecimal.ZERO);
								orderDtlBig.setMoney(BigDecimal.ZERO);
								discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
								orderDtlBig.setDiscountRate(BigDecimal.ZERO);
								orderDtlSmall.setDiscountRate(BigDecimal.ZERO);
							}
							moneyEdit.setSelection(moneyEdit.getText().toString().length());
						}
					}
				} else {
					// Cleared money field: the same reset as the zero case.
					if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderUnitActivity.this))) {
						if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) &&
								approveModifiedPriceControl.equals("1")) {
							moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							orderDtlSmall.setMoney(BigDecimal.ZERO);
							orderDtlBig.setMoney(BigDecimal.ZERO);
							discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							orderDtlBig.setDiscountRate(BigDecimal.ZERO);
							orderDtlSmall.setDiscountRate(BigDecimal.ZERO);
						} else {
							moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							orderDtlSmall.setMoney(BigDecimal.ZERO);
							orderDtlBig.setMoney(BigDecimal.ZERO);
							priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							orderDtlBig.setSalePrice(BigDecimal.ZERO);
							orderDtlSmall.setSalePrice(BigDecimal.ZERO);
						}
					} else {
						moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
						orderDtlSmall.setMoney(BigDecimal.ZERO);
						orderDtlBig.setMoney(BigDecimal.ZERO);
						discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
						orderDtlBig.setDiscountRate(BigDecimal.ZERO);
						orderDtlSmall.setDiscountRate(BigDecimal.ZERO);
					}
					moneyEdit.setSelection(moneyEdit.getText().toString().length());
				}
			}
		});

		// Clicks on a locked price field are handled in onClick, which shows why it cannot be
		// changed.
		priceBigEdit = (EditText) findViewById(R.id.et_price_big);
		priceBigEdit.setOnClickListener(this);
		priceBigEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String number, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

				if (number.length() > 0) {
					// Outside returns a leading minus is stripped and the cleaned text is written
					// back; that write fires this watcher once more with the positive value.
					if (!(actionType == 41
							|| (actionType == 2 && isBillingReturn))
							&& number.substring(0, 1).equals("-")) {
						number = number.replace("-", "");
						priceBigEdit.setText(ObjectUtils.toString(number));
						priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
					}
					// Parsed to the unit-price scale and stored as the big sale price before money
					// is recomputed.
					orderDtlBig.setSalePrice(formatEditTextData(priceBigEdit, number, FieldLengthLimit.UNIT_PRICE_SCALE));
					updateMoney(priceBigEdit);
				} else {
					// An empty field zeroes the big price and its money; updateMoney then rebuilds
					// the total from the small line alone.
					moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
					orderDtlBig.setMoney(BigDecimal.ZERO);
					orderDtlBig.setSalePrice(BigDecimal.ZERO);
					updateMoney(priceBigEdit);
				}
			}

		});

		priceSmallEdit = (EditText) findViewById(R.id.et_price_small);
		priceSmallEdit.setOnClickListener(this);
		// Same handling as the big price watcher, applied to the small line.
		priceSmallEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String number, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
				if (number.length() > 0) {
					if (!(actionType == 41
							|| (actionType == 2 &&
							isBillingReturn)) && number.substring(0, 1).equals("-")) {
						number = number.replace("-", "");
						priceSmallEdit.setText(ObjectUtils.toString(number));
						priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
					}
					orderDtlSmall.setSalePrice(formatEditTextData(priceSmallEdit, number, FieldLengthLimit.UNIT_PRICE_SCALE));
					updateMoney(priceSmallEdit);
				} else {
					moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
					orderDtlSmall.setMoney(BigDecimal.ZERO);
					orderDtlSmall.setSalePrice(BigDecimal.ZERO);
					updateMoney(priceSmallEdit);
				}
			}

		});

		bindNumBigEdit = (EditText) findViewById(R.id.et_bind_num_big);
		// Big quantity typed: stored as the big line's sale quantity; negative values are allowed
		// only in the return modes.
		bindNumBigEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String number, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

				if (number.length() > 0) {
					orderDtlBig.setSaleQty(formatEditTextData(bindNumBigEdit, number,
							(actionType == 41 ||
									(actionType == 2 && isBillingReturn))));
					updateMoney(bindNumBigEdit);
				} else {
					// An empty quantity counts as zero so the total shows only the other unit.
					moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
					orderDtlBig.setMoney(BigDecimal.ZERO);
					orderDtlBig.setSaleQty(BigDecimal.ZERO);
					updateMoney(bindNumBigEdit);
				}
			}

		});

		bindNumSmallEdit = (EditText) findViewById(R.id.et_bind_num_small);
		// Same handling as the big quantity watcher, applied to the small line.
		bindNumSmallEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String number, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

				if (number.length() > 0) {
					orderDtlSmall.setSaleQty(formatEditTextData(bindNumSmallEdit, number,
							(actionType == 41 ||
									(actionType == 2 && isBillingReturn))));
					updateMoney(bindNumSmallEdit);
				} else {
					moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
					orderDtlSmall.setMoney(BigDecimal.ZERO);
					orderDtlSmall.setSaleQty(BigDecimal.ZERO);
					updateMoney(bindNumSmallEdit);
				}
			}

		});

		giftBigEdit = (EditText) findViewById(R.id.et_gift_big);
		// Gift quantities do not affect money, so this watcher calls no updateMoney; it stores the
		// quantity and the current discount rate.
		giftBigEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String charSequence, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
				// Commas are removed before parsing so grouped numbers are read as one value.
				String number = charSequence.replaceAll(",", "");
				if (number.length() > 0) {
					BigDecimal saleQty = formatEditTextData(giftBigEdit, number, (actionType == 41 ||
							(actionType == 2 && isBillingReturn)));
					giftBig.setSaleQty(saleQty);
					giftBig.setDiscountRate(discountRate);
				} else {
					// An empty gift field detaches the gift from the big sale line and zeroes the
					// gift quantity; applyOrderDetails then removes the gift from the Billing.
					orderDtlBig.setGift(null);
					giftBig.setSaleQty(BigDecimal.ZERO);
				}
			}
		});

		giftSmallEdit = (EditText) findViewById(R.id.et_gift_small);
		// Same handling as the big gift watcher, applied to the small gift and the small sale
		// line.
		giftSmallEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String charSequence, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
				String number = charSequence.replaceAll(",", "");
				if (number.length() > 0) {
					BigDecimal saleQty = formatEditTextData(giftSmallEdit, number, (actionType == 41 ||
							(actionType == 2 && isBillingReturn)));
					giftSmall.setSaleQty(saleQty);
					giftSmall.setDiscountRate(discountRate);
				} else {
					orderDtlSmall.setGift(null);
					giftSmall.setSaleQty(BigDecimal.ZERO);
				}
			}
		});

		discountEdit = (EditText) findViewById(R.id.et_discount);
		// Typed discounts are applied only within 1..200, so intermediate text such as "0" does
		// not change the lines; the focus listener clamps anything left out of range.
		discountEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String number, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
				if (number.length() > 0) {
					discountRate = formatEditTextData(discountEdit, number, FieldLengthLimit.UNIT_PRICE_SCALE);
					// Inclusive check: 1 and 200 are both accepted.
					if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0)
							&& (discountRate.compareTo(new BigDecimal(200)) == -1 || discountRate.compareTo(new BigDecimal(200)) == 0)) {
						orderDtlBig.setDiscountRate(discountRate);
						orderDtlSmall.setDiscountRate(discountRate);
						updateMoney(discountEdit);
					}
				}
			}
		});

		// Clamps the discount when the field loses focus and recomputes money only if the text
		// differs from the text at focus.
		discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean b) {
				if (b) {
					// The snapshot is taken on focus and compared on blur below.
					previousDiscountText = discountEdit.getText().toString();
				}
				if (!b) {
					String currentDisCountText = discountEdit.getText().toString();
					// Below 1 becomes 1, above 200 becomes 200, and an empty field becomes 100;
					// text in range is kept as discountRate, which the watcher already set.
					if (discountEdit.getText().toString().trim().length() > 0) {
						if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
							discountRate = BigDecimal.ONE;
							setDiscountHint(R.string.keyboard_one);
						} else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
							discountRate = new BigDecimal(200);
							setDiscountHint(R.string.two_hundred);
						}
					} else {
						discountRate = new BigDecimal(100);
						setDiscountHint(R.string.hundred);
					}
					orderDtlBig.setDiscountRate(discountRate);
					orderDtlSmall.setDiscountRate(discountRate);
					// previousDiscountText is set only when focus arrives, so this comparison
					// relies on the field having gained focus first.
					if (!previousDiscountText.equals(currentDisCountText)) {
						updateMoney(discountEdit);
					}
				}
			}
		});
		// Opens the soft keyboard on the small quantity field 200 ms later, giving the window time
		// to appear.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) bindNumSmallEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示输入法
				inputManager.showSoftInput(bindNumSmallEdit, 0);
			}

		}, 200);
	}

    /**
     * Order matters: views must be bound before initClick and the watchers, and initData runs
     * after all of this from onCreate.
     */
    private void initView() {
        setTitle(R.string.title_place_order);
        showBackKey();
        
        initWindow();
        
        bindViews();
        
        initClick();
        
        initEditText();
    }
    
    /**
     * Looks up every text view once; the confirm text is made visible because it is the button
     * that starts checkPriceThenConfirm.
     */
    private void bindViews() {
        conformView = (TextView) findViewById(R.id.tv_confirm);
        conformView.setVisibility(View.VISIBLE);
        
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);
        recentPriceBigText = (TextView) findViewById(R.id.txt_recent_price_big);
        recentPriceSmallText = (TextView) findViewById(R.id.txt_recent_price_small);
        bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
        smallUnitText = (TextView) findViewById(R.id.txt_small_unit);
        qty1BigText = (TextView) findViewById(R.id.txt_qty1_big);
        qty1SmallText = (TextView) findViewById(R.id.txt_qty1_small);
        qty2BigText = (TextView) findViewById(R.id.txt_qty2_big);
        qty2SmallText = (TextView) findViewById(R.id.txt_qty2_small);
        saleQtyBigText = (TextView) findViewById(R.id.txt_sale_qty_big);
        saleQtySmallText = (TextView) findViewById(R.id.txt_sale_qty_small);

        qty1UnitBigText = (TextView) findViewById(R.id.tv_qty1_unit_big);
        qty1UnitSmallText = (TextView) findViewById(R.id.tv_qty1_unit_small);
        qty2UnitBigText = (TextView) findViewById(R.id.tv_qty2_unit_big);
        qty2UnitSmallText = (TextView) findViewById(R.id.tv_qty2_unit_small);
        saleQtyUnitBigText = (TextView) findViewById(R.id.tv_sale_qty_unit_big);
        saleQtyUnitSmallText = (TextView) findViewById(R.id.tv_sale_qty_unit_small);
        priceUnitBigText = (TextView) findViewById(R.id.tv_price_unit_big);
        priceUnitSmallText = (TextView) findViewById(R.id.tv_price_unit_small);
        bindNumUnitBigText = (TextView) findViewById(R.id.tv_bind_num_unit_big);
        bindNumUnitSmallText = (TextView) findViewById(R.id.tv_bind_num_unit_small);
        giftUnitBigText = (TextView) findViewById(R.id.tv_gift_unit_big);
        giftUnitSmallText = (TextView) findViewById(R.id.tv_gift_unit_small);
        recentPriceUnitBigText = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        recentPriceUnitSmallText = (TextView) findViewById(R.id.tv_recent_price_unit_small);
        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);
        giftTypeText = (TextView) findViewById(R.id.txt_gift_type);
    }

	/**
	 * Keeps both sale lines on one discount: a zero rate on one side takes the other side's rate,
	 * the matching gift line follows, and two zero rates reset all four lines to 100. When both
	 * rates are nonzero nothing changes.
	 */
	private void syncDiscountRates() {
		if (NumberUtils.isNotZero(orderDtlBig.getDiscountRate()) && !NumberUtils.isNotZero(orderDtlSmall.getDiscountRate())) {
			orderDtlSmall.setDiscountRate(orderDtlBig.getDiscountRate());
			giftSmall.setDiscountRate(orderDtlBig.getDiscountRate());
		} else if (!NumberUtils.isNotZero(orderDtlBig.getDiscountRate()) && NumberUtils.isNotZero(orderDtlSmall.getDiscountRate())) {
			orderDtlBig.setDiscountRate(orderDtlSmall.getDiscountRate());
			giftBig.setDiscountRate(orderDtlSmall.getDiscountRate());
		} else if (!NumberUtils.isNotZero(orderDtlBig.getDiscountRate()) && !NumberUtils.isNotZero(orderDtlSmall.getDiscountRate())) {
			orderDtlBig.setDiscountRate(new BigDecimal(100));
			orderDtlSmall.setDiscountRate(new BigDecimal(100));
			giftBig.setDiscountRate(new BigDecimal(100));
			giftSmall.setDiscountRate(new BigDecimal(100));
		}
	}

	/**
	 * Checks the sale price against the goods' min and max before confirm. The big line is checked
	 * when it has quantity; otherwise the small line. A zero limit means no limit. With control
	 * "1" a breach shows a dialog that only closes; with "0" the user may continue, and "yes"
	 * calls confirm. Returns and other settings go straight to confirm.
	 */
	private void checkPriceThenConfirm() {
		if (actionType != 41 && !isBillingReturn) {
			if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) &&
					approveUnnormalPriceControl.equals("1")) {
				if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
					BigDecimal salePriceTemp = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
					BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
					BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
					if (minSalePrice != null && salePriceTemp.compareTo(minSalePrice) == -1 &&
							minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlBig.getGoodsName() + "的" + "整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，" + "不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_yes:
												dismissLoading();
												break;
										}
									}
								});
					} else if (maxSalePrice != null && salePriceTemp.compareTo(maxSalePrice) == 1 &&
							maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlBig.getGoodsName() + "的" + "整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，" + "不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_yes:
												dismissLoading();
												break;
										}
									}
								});
					} else {
						confirm();
					}
				} else if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
					BigDecimal salePriceTemp = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
					BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
					BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
					// The limits are divided by luQtyRatio before comparing with a small-unit
					// price. Example: min 24 at ratio 12 gives 2.
					if (minSalePrice != null) {
						minSalePrice = NumberUtils.divide(minSalePrice, luQtyRatio);
					}
					if (maxSalePrice != null) {
						maxSalePrice = NumberUtils.divide(maxSalePrice, luQtyRatio);
					}
					if (minSalePrice != null && salePriceTemp.compareTo(minSalePrice) == -1 &&
							minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlBig.getGoodsName() + "的" + "散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，" + "不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_yes:
												dismissLoading();
												break;
										}
									}
								});
					} else if (maxSalePrice != null && salePriceTemp.compareTo(maxSalePrice) == 1 &&
							maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlBig.getGoodsName() + "的" + "散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，" + "不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_yes:
												dismissLoading();
												break;
										}
									}
								});
					} else {
						confirm();
					}
				} else {
					confirm();
				}
			} else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl)
					&& approveUnnormalPriceControl.equals("0")) {
				//是否允许下单
				if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
					BigDecimal salePriceTemp = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
					BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
					BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
					if (minSalePrice != null && salePriceTemp.compareTo(minSalePrice) == -1 &&
							minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlBig.getGoodsName() + "的" + "整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												confirm();
												break;
										}
									}
								});
					} else if (maxSalePrice != null && salePriceTemp.compareTo(maxSalePrice) == 1 &&
							maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlBig.getGoodsName() + "的" + "整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												confirm();
												break;
										}
									}
								});
					} else {
						confirm();
					}
				} else if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
					BigDecimal salePriceTemp = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
					BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
					BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
					if (minSalePrice != null) {
						minSalePrice = NumberUtils.divide(minSalePrice, luQtyRatio);
					}
					if (maxSalePrice != null) {
						maxSalePrice = NumberUtils.divide(maxSalePrice, luQtyRatio);
					}
					if (minSalePrice != null && salePriceTemp.compareTo(minSalePrice) == -1 &&
							minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的" + "散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												confirm();
												break;
										}
									}
								});
					} else if (maxSalePrice != null && salePriceTemp.compareTo(maxSalePrice) == 1 &&
							maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的" + "散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int which) {
										switch (which) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												confirm();
												break;
										}
									}
								});
					} else {
						confirm();
					}
				} else {
					confirm();
				}
			} else {
				confirm();
			}
		} else {
			confirm();
		}
	}

	/**
	 * Loads the sellable quantity for the goods, either in the given warehouse or, with a null
	 * warehouse, without a warehouse filter. It stores the quantity for confirm and shows it split
	 * into big and small units. A missing value or a null result shows the "no quantity" text.
	 */
	private void loadAvailableQty(String goodsId, String warehouseId) {
		LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(this,
				goodsId, null, warehouseId);
		loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {

			@Override
			public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							Map<String, Object> goodsMap = result.getGoods();
							if (goodsMap != null && goodsMap.size() > 0) {
								if (goodsMap.get("availableQty") != null) {

									BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goodsMap.get("availableQty")));
									PlaceOrderUnitActivity.this.availableQty = availableQty;
									if (goods != null && goods.getLuQty() != null &&
											goods.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
										// Splits small units into whole big units and a remainder.
										// Example: 29 with luQty 12 gives 2 big and 5 small; with
										// no positive luQty the split texts are left unchanged.
										BigDecimal[] availableQtyArray = availableQty.divideAndRemainder(goods.getLuQty());
										saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQtyArray[0]));
										saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQtyArray[1]));
									}

								} else {
									saleQtyBigText.setText(R.string.sale_qty_null);
									saleQtySmallText.setText(R.string.sale_qty_null);
								}
							} else {
								saleQtyBigText.setText(R.string.sale_qty_null);
								saleQtySmallText.setText(R.string.sale_qty_null);
							}
							break;
						default:
							break;
					}
				} else {
					saleQtyBigText.setText(R.string.sale_qty_null);
					saleQtySmallText.setText(R.string.sale_qty_null);
				}
			}

		});
		loadGoodsAvailableQtyAsyncTask.execute();
	}


    /**
     * Prepares the lines for the Billing. With the quantity-change preference on, small quantities
     * of a full big unit or more are moved into the big line, for sale and gift alike. It then
     * syncs the discounts and sets or removes each of the four Billing lines by its sale quantity.
     */
    private void applyOrderDetails() {
        if (orderDtlSmall != null && billingGoodsQuantityChange
                && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
            // Example: small 29 at luQty 12 adds 2 to the big quantity and leaves 5 in the small
            // line.
            BigDecimal[] result = orderDtlSmall.getSaleQty().divideAndRemainder(
                    goods.getLuQty());
            if (orderDtlBig != null) {
                orderDtlBig.setSaleQty(NumberUtils.add(
                        orderDtlBig.getSaleQty(), result[0]));
                orderDtlSmall.setSaleQty(result[1]);
            } else {
                // With no big line, a fresh OrderDtlVo carrying only the converted quantity is
                // created.
                orderDtlBig = new OrderDtlVo();
                orderDtlBig.setSaleQty(result[0]);
                orderDtlSmall.setSaleQty(result[1]);
            }
        }

		if (giftSmall != null && billingGoodsQuantityChange &&
				NumberUtils.isNotZero(giftSmall.getSaleQty())) {
			BigDecimal[] result = giftSmall.getSaleQty().divideAndRemainder(goods.getLuQty());
			if (giftBig != null) {
				giftBig.setSaleQty(NumberUtils.add(giftBig.getSaleQty(), result[0]));
				giftSmall.setSaleQty(result[1]);
			} else {
				giftBig = new OrderDtlVo();
				giftBig.setSaleQty(result[0]);
				giftSmall.setSaleQty(result[1]);
			}
		}

        // Makes sure neither sale line reaches the Billing with a zero discount.
        syncDiscountRates();

        // A line with zero quantity is removed from the Billing instead of being saved empty.
        if (NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
            billing.setOrderDtlBig(orderDtlBig);
        } else {
            billing.removeOrderDtlBig();
        }
        if (NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
            billing.setOrderDtlSmall(orderDtlSmall);
        } else {
            billing.removeOrderDtlSmall();
        }

        if (giftBig != null && NumberUtils.isNotZero(giftBig.getSaleQty())) {
            billing.setGiftBig(giftBig);
        } else {
            billing.removeGiftBig();
        }
        if (giftSmall != null && NumberUtils.isNotZero(giftSmall.getSaleQty())) {
            billing.setGiftSmall(giftSmall);
        } else {
            billing.removeGiftSmall();
        }
    }

    /**
     * Fills the screen from the goods and Billing. Without a goods extra, the goods is rebuilt
     * from the Billing's line data. Each of the four lines is taken from the Billing or built as a
     * default from the goods, and its price, quantity and discount are written into the fields. It
     * must run while isFirst is true, because these writes would otherwise fire the watchers.
     */
    private void refreshView() {
        // The rebuilt goods carries only the fields copied below, which are enough for the texts,
        // the unit conversion and the price limits.
        if (goods == null && billing != null && billing.haveData()) {
            OrderDtlVo billingPrototype = billing.getOrderDtl();
            goods = new GoodsVo();

            goods.setId(billingPrototype.getGoods());
            goods.setName(billingPrototype.getGoodsName());
            goods.setHasStockDtl(billingPrototype.getHasStockDtl());
            goods.setOrderQty(billingPrototype.getOrderQty());
            goods.setLuOrderQty(billingPrototype.getLuOrderQty());
            goods.setQty(billingPrototype.getQty());
            goods.setLuQty(billingPrototype.getLuQty());
            goods.setPrice(billingPrototype.getPrice());
            goods.setLuPrice(billingPrototype.getLuPrice());
            goods.setUnit(billingPrototype.getUnit());
            goods.setLuUnit(billingPrototype.getLuUnit());
            goods.setCategoryName(billingPrototype.getCategoryName());
            goods.setBrandName(billingPrototype.getBrandName());
            goods.setSpec(billingPrototype.getSpec());
            goods.setCode(billingPrototype.getCode());
            goods.setBarcode(billingPrototype.getBarcode());
            goods.setHeaderImageUrl(billingPrototype.getHeaderImageUrl());
            goods.setEnableMultiUnit(billingPrototype.getEnableMultiUnit());
            goods.setMinSalePrice(billingPrototype.getMinSalePrice());
            goods.setMaxSalePrice(billingPrototype.getMaxSalePrice());
        }

        if (goods != null) {
            goodsNameText.setText(ObjectUtils.toString(goods.getName()));
            typeBrandSpecText.setText(getTypeBrandSpec());

            if (record == null) {
                record = new Record();
            }

            TextView qty1Text = (TextView) findViewById(R.id.tv_qty1);
            TextView qty2Text = (TextView) findViewById(R.id.tv_qty2);
            // Both quantity rows use the same goods values; only the chosen OrderGoodsQty and the
            // big or small stock record differ.
            qty1Text.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty1, isTruckSale));
            qty2Text.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty2, isTruckSale));
            qty1BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                    goods.getLuQty(), record.getOrderStockDtlBig(), true));
            qty1SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                    goods.getLuQty(), record.getOrderStockDtlSmall(), false));
            qty2BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                    goods.getLuQty(), record.getOrderStockDtlBig(), true));
            qty2SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(),
                    goods.getLuQty(), record.getOrderStockDtlSmall(), false));

            if (billing != null) {
                // An existing line is edited in place; otherwise OrderUtils provides a default
                // line for the goods.
                orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                // The line price is shown first as the recent price; loadRecentPrices replaces it
                // later if a recent price arrives.
                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtlBig.getSalePrice() , FieldLengthLimit.UNIT_PRICE_SCALE));
                priceBigEdit.setText(getEtText(orderDtlBig.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // Quantities are shown without grouping commas or sign, and zero shows as an empty
                // field.
                String bigText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlBig.getSaleQty()).replaceAll(",", "");
				bigText = bigText != null ? bigText.replace("-", "") : bigText;
                bindNumBigEdit.setText(getEtText(bigText));

                orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
                recentPriceSmallText.setText(
                        NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                priceSmallEdit.setText(getEtText(orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String samllText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlSmall.getSaleQty()).replaceAll(",", "");
				samllText = samllText != null ? samllText.replace("-", "") : samllText;
                bindNumSmallEdit.setText(getEtText(samllText));
                // A user preference decides which quantity field gets focus first.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bindNumBigEdit.requestFocus();
                } else {
                    bindNumSmallEdit.requestFocus();
                }

				// The discount comes from the big line first, then the small line, then the
				// starting discountRate, which is also written onto both lines; lastDiscountRate
				// records the loaded value for confirm.
				if (orderDtlBig.getDiscountRate() != null && NumberUtils.isNotZero(orderDtlBig.getDiscountRate())) {
					discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlBig.getDiscountRate()));
					discountRate = orderDtlBig.getDiscountRate();
					// 记录原单折扣率
					lastDiscountRate = orderDtlBig.getDiscountRate();
				} else if (orderDtlSmall.getDiscountRate() != null && NumberUtils.isNotZero(orderDtlSmall.getDiscountRate())) {
					discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlSmall.getDiscountRate()));
					discountRate = orderDtlSmall.getDiscountRate();
					lastDiscountRate = orderDtlSmall.getDiscountRate();
				} else {
					discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
					lastDiscountRate = discountRate;
					orderDtlBig.setDiscountRate(discountRate);
					orderDtlSmall.setDiscountRate(discountRate);
				}

                // Return modes relabel the quantity as a return quantity and hide both quantity
                // rows.
                if (actionType == 41 || (actionType == 2 && isBillingReturn)) {
                    TextView bindNumText = (TextView) findViewById(R.id.tv_bind_num);
                    bindNumText.setText(R.string.return_num);
                    findViewById(R.id.layout_qty1).setVisibility(View.GONE);
                    findViewById(R.id.layout_qty2).setVisibility(View.GONE);
                }

                giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
				String giftBigTxt = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBig.getSaleQty()).replaceAll(",", "");
				giftBigTxt = giftBigTxt != null ? giftBigTxt.replace("-", "") : giftBigTxt;
                giftBigEdit.setText(getEtText(giftBigTxt));

                giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
				String giftSmallTxt =  NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftSmall.getSaleQty()).replaceAll(",", "");
				giftSmallTxt = giftSmallTxt != null ? giftSmallTxt.replace("-", "") : giftSmallTxt;
                giftSmallEdit.setText(getEtText(giftSmallTxt));

                // Money is the sum of the stored line amounts times the first non-null discount /
                // 100. Example: 100 + 20 at 90 gives 108.
                BigDecimal bigDecimal = NumberUtils.add(orderDtlBig.getMoney(), orderDtlSmall.getMoney());
                BigDecimal moneyText = orderDtlBig.getDiscountRate() != null ? NumberUtils.multiply(bigDecimal, orderDtlBig.getDiscountRate()).divide(new BigDecimal(100)) :
                        orderDtlSmall.getDiscountRate() != null ? NumberUtils.multiply(bigDecimal, orderDtlSmall.getDiscountRate()).divide(new BigDecimal(100)) :
								NumberUtils.multiply(bigDecimal, discountRate).divide(new BigDecimal(100));
                moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(moneyText));

                // Unit labels come from the sale lines' units.
                setShowPriceUnit(orderDtlBig.getSaleUnit(), orderDtlSmall.getSaleUnit());
            }
        }
    }
    
    /**
     * Removes grouping commas and turns a zero value into an empty string, so empty fields stand
     * for zero.
     */
    public String getEtText(String txt) {
        txt = txt.replaceAll(",", "");
        
        return !NumberUtils.isNotZero(txt) ? "" : txt;
    }
    
    /**
     * Formats a nonzero value without grouping at the given scale and returns an empty string for
     * zero.
     */
    public String getEtText(BigDecimal decimal, int... scale) {
        return NumberUtils.isNotZero(decimal) ? NumberFormatUtils
                .formatToSmartGroupNoDecimalPlaceDecimal(decimal, scale).replaceAll(",", "") : "";
    }

    /**
     * Joins category, brand and spec with "/" and skips blank parts. Without a spec the trailing
     * "/" is removed. Example: "A/B/" becomes "A/B".
     */
    public String getTypeBrandSpec() {
        String text = "";

        if (StringUtils.isNotEmpty(goods.getCategoryName())) {
            text = goods.getCategoryName() + "/";
        }

        if (StringUtils.isNotEmpty(goods.getBrandName())) {
            text += goods.getBrandName() + "/";
        }

        if (StringUtils.isNotEmpty(goods.getSpec())) {
            text += goods.getSpec();
        } else if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }

        return text;
    }

    /**
     * Sizes the window to 80% of the screen width and centres it, so the activity appears as a
     * dialog.
     */
    public void initWindow() {
        Window dialog = getWindow();
        WindowManager.LayoutParams layoutParams = dialog.getAttributes();
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.8);
        dialog.setAttributes(layoutParams);

        dialog.setGravity(Gravity.CENTER);
    }

    /**
     * Loads the gift type list and passes it to settingSelector; on failure the result goes to
     * AsyncTaskUtils for the message.
     */
    public void loadGiftType() {
        LoadGiftTypeListAsyncTask loadGiftTypeListAsyncTask = new LoadGiftTypeListAsyncTask(this);
        loadGiftTypeListAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {

                    @Override
                    public void action(LoadGiftTypeListAsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                giftTypes = result.getGiftTypes();
                                settingSelector();
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(PlaceOrderUnitActivity.this, result,
                                        6);
                                break;
                        }
                    }
                });
        loadGiftTypeListAsyncTask.execute();
    }

    /**
     * Loads the return reasons; settingSelector then rebuilds the reason selectors and, if gift
     * types are already loaded, the gift selectors too.
     */
    public void loadReturnGoodsReason() {
        LoadReturnReasonListAsyncTask loadReturnReasonListAsyncTask = new LoadReturnReasonListAsyncTask(this);
        loadReturnReasonListAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {

                    @Override
                    public void action(LoadReturnReasonListAsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                returnReasons = result.getReturnReasons();
                                settingSelector();
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(PlaceOrderUnitActivity.this, result,
                                        6);
                                break;
                        }
                    }
                });
        loadReturnReasonListAsyncTask.execute();
    }

    /**
     * Applies a picker's result: a return reason, a gift type, or a price pick (request code 33).
     * Cancelled pickers change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			if (requestCode == Common.RETURN_GOODS_REASON) {
				if (name != null) {
					returnReasonText.setText(name);
				}
			} else if (requestCode == Common.GIFT_TYPE) {
				if (name != null) {
					giftTypeText.setText(name);
				}
			} else if (requestCode == 33) {
				// The picked goods is stored before the price texts are set, so the price watchers
				// and updateMoney already see it when they run.
				priceSelectedGoods = (GoodsVo) data.getSerializableExtra("goods");
				if (priceSelectedGoods != null) {
					priceSource = priceSelectedGoods.getPriceSource().toString();
					// Writing both price fields fires their watchers, which store the prices and
					// recompute money.
					priceBigEdit.setText(NumberFormatUtils.formatToDecimal(priceSelectedGoods.getLuPrice()));
					priceSmallEdit.setText(NumberFormatUtils.formatToDecimal((priceSelectedGoods.getPrice())));
					priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
					priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
				}
			}
        }
    }


    /**
     * Dispatches clicks by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_price_type:
                // Passes the customer, goods, current small price and current price source to the
                // price picker.
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);
				bundle.putString("select_value",  ObjectUtils.toString(priceSmallEdit.getText().toString()));
				bundle.putString("price_source", priceSource);
                startActivityForResult(GoodsPriceSelectActivity.class,
                        bundle, 33);
                break;
            // Price fields stay clickable while locked; the click only explains why no price can
            // be entered.
            case R.id.et_price_small:
			case R.id.et_price_big:
				if (!enablePriceChange || (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) ||
						(manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) &&
								approveModifiedPriceControl.equals("1"))) {
					ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
				}
				break;
            case R.id.tr_gift_type:
                openSelector(R.string.title_select_gift_type,
                        giftTypeText.getText().toString(), giftTypeSelectors, Common.GIFT_TYPE);
                break;
            case R.id.tr_return_goods_reason:
                openSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(),
                        returnReasonSelectors, Common.RETURN_GOODS_REASON);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            // Confirm goes through the price-limit check first; the btn_confirm registered in
            // initClick has no case here.
            case R.id.tv_confirm:
                checkPriceThenConfirm();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearInitFlag();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_place_order_unit);
	    // Read before initView and initData so applyOrderDetails sees it when confirm runs.
	    billingGoodsQuantityChange = SharedPreferencesUtils.getBoolean(this,
			    "user", "billing_goods_quantity_change",
			    false);
        initView();
        initData();
    }

    /**
     * Sets the "per unit" labels of the recent prices and the unit headings; a blank unit leaves
     * its labels unchanged.
     */
    public void setShowPriceUnit(String bigUnit, String smallUnit) {
        if (StringUtils.isNotEmpty(bigUnit)) {
            recentPriceUnitBigText.setText(getString(R.string.yuan) + "/" + bigUnit);
            bigUnitText.setText(bigUnit + "(大)");
        }

        if (StringUtils.isNotEmpty(smallUnit)) {
            recentPriceUnitSmallText.setText(getString(R.string.yuan) + "/" + smallUnit);
            smallUnitText.setText(smallUnit + "(小)");
        }
    }

    /**
     * Rebuilds the selector lists from whatever has loaded so far. Both loaders call it, so it may
     * run twice and rebuild a list each time. Defaults are applied in order, and later steps
     * override earlier ones.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            returnReasonSelectors = new ArrayList<SelectorObject>();
            // The first reason is the default, then replaced below by the existing line's reason
            // when editing or returning.
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            int returnReasonsSize = returnReasons.size();
            for (int i = 0; i < returnReasonsSize; i++) {
                obj = new SelectorObject();
                obj.setName(returnReasons.get(i));
                returnReasonSelectors.add(obj);
            }
            // The first non-null line provides the reason, even when that reason is empty.
            if (actionType == 2 || actionType == 41 || isBillingReturn) {
                if (orderDtlBig != null) {
                    returnReasonText.setText(ObjectUtils.toString(orderDtlBig.getReturnReason()));
                } else if (orderDtlSmall != null) {
                    returnReasonText.setText(ObjectUtils.toString(orderDtlSmall.getReturnReason()));
                } else if (giftBig != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftBig.getReturnReason()));
                } else if (giftSmall != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftSmall.getReturnReason()));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(giftTypes)) {
            giftTypeSelectors = new ArrayList<SelectorObject>();
            // The preference default wins over the first listed type.
            if (StringUtils.isNotEmpty(defaultGiftType)) {
                giftTypeText.setText(defaultGiftType);
            } else {
                giftTypeText.setText(giftTypes.get(0));
            }
            int giftTypesSize = giftTypes.size();
            for (int i = 0; i < giftTypesSize; i++) {
                obj = new SelectorObject();
                obj.setName(giftTypes.get(i));
                giftTypeSelectors.add(obj);

				// When the list contains "标准", that type becomes the default unless a preference
				// default exists.
				if(giftTypes.get(i).equals("标准")) {
					if (StringUtils.isNotEmpty(defaultGiftType)) {
						giftTypeText.setText(defaultGiftType);
					} else {
						giftTypeText.setText("标准");
					}
				}
            }

			// An existing gift line's type overrides every default above.
			if (giftBig != null && StringUtils.isNotEmpty(giftBig.getGiftType())) {
				giftTypeText.setText(ObjectUtils.toString(giftBig.getGiftType()));
			} else if (giftSmall != null && StringUtils.isNotEmpty(giftSmall.getGiftType())) {
				giftTypeText.setText(ObjectUtils.toString(giftSmall.getGiftType()));
			}
        }
    }
}
