/*
 * Edits one order line and its paired gift line in a dialog-width window, then returns both to the
 * caller. onCreate binds views and listeners before initData reads the intent extras. initData
 * fills the views through refreshView while isFirst is still true, so the text watchers ignore
 * those fills. It then clears the flag and starts the recent-price, stock, gift-type and
 * return-reason loads. The quantity, price, money and discount watchers keep orderDtl's saleQty,
 * salePrice, discountRate and money in step through updateMoney. Tapping confirm runs the
 * price-limit checks in checkPriceThenConfirm, then confirm validates stock and discount and
 * returns both lines with RESULT_OK.
 */
package ue.ykx.order;

import android.app.Service;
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
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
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
 * 普通单位下单界面
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {
	
	/**商品勾选器对应的项*/
	private SelectorObject selectorItem;
	/** 折扣率 */
	private BigDecimal discountRate = new BigDecimal(100);
	/** 商品原来的折扣率 */
	private BigDecimal originalDiscountRate = new BigDecimal(100);
	/** 是否启用折扣 */
	private boolean useDiscountRate = false;
	
	/** 销售模式 */
	private Goods.SaleMode saleMode;

	/**
	 * Goods chosen on the price-source screen (request code 33). confirm copies its time promotion
	 * when priceSource is "promotionPrice".
	 */
	private GoodsVo selectedGoods;

	/** 开单，配送，下单，退货 */
	private int type;
	/** 单据类型?*/
	private Order.Type orderType;
	/** 单据状态 */
	private Order.Status orderStatus;
	/** 客户Id */
	private String customerId;
	
	/** 商品Id */
	private String goodsId;
	
	/** 商品原本可用数量*/
	private BigDecimal availableQty;
	
	private TextView confirmText;
	private TextView goodsNameText;
	private TextView typeBrandSpecText;
	private TextView recentPriceText;
	/**
	 * These three values are labelled by OrderUtils.setupGoodsQtyTag in refreshView. When the
	 * order is not a truck sale, loadAvailableQty later overwrites qty2Text with the available
	 * sale stock.
	 */
	private TextView qty1Text;
	private TextView qty2Text;
	private TextView qty3Text;
	private TextView unitNumText;
	private TextView unitGiftText;
	private TextView unitPriceText;
	private TextView recentUnitPriceText;
	private EditText remarkEdit;
	private EditText moneyEdit;
	private EditText priceEdit;
	private EditText bindNumEdit;
	/**
	 * The main order line. Every watcher writes into it, and it is returned under "order_dtl".
	 */
	private OrderDtlVo orderDtl;
	/**
	 * The gift line. It comes from the "gift" extra, or is built from orderDtl in initData when
	 * that extra is absent, and it is returned under "gift".
	 */
	private OrderDtlVo giftDtl;
	/**
	 * These two tags decide which quantity labels refreshView shows and in which of the three
	 * slots. When orderGoodsQty2 is this_car, the slots are swapped.
	 */
	private OrderUtils.OrderGoodsQty orderGoodsQty1;
	private OrderUtils.OrderGoodsQty orderGoodsQty2;
	/**
	 * Passed unchanged to OrderUtils.setupGoodsQtyTag for the quantity labels.
	 */
	private OrderStockDtlVo orderStockDtl;
	/** 是否是随车 */
	private boolean isTruckSale;
	/**
	 * Gift quantity input. It is made read-only when gift approval control is "1".
	 */
	private EditText giftEdit;
	
	/** 是否是开单退货 */
	private boolean billingReturn = false;
	/** 退货原因 */
	private ArrayList<SelectorObject> returnReasonSelectors;
	/**
	 * Raw reason names from the server. settingSelector turns them into returnReasonSelectors for
	 * the selector screen.
	 */
	private List<String> returnReasons;
	private TextView returnReasonText;
	
	/** 赠品类型 */
	private ArrayList<SelectorObject> giftTypeSelectors;
	/**
	 * Raw gift type names from the server. settingSelector turns them into giftTypeSelectors.
	 */
	private List<String> giftTypes;
	/**
	 * Gift type read from shared preferences. settingSelector prefers it over "标准" and over the
	 * first loaded type, but a gift type already on giftDtl still wins.
	 */
	private String savedGiftType;
	private TextView giftTypeText;
	/** 折扣 */
	private EditText discountEdit;

	/**
	 * Goods passed in by the caller. refreshView copies its qty into orderDtl, and confirm uses it
	 * for the truck-sale stock limit and the promotion fallback.
	 */
	private GoodsVo goodsVo;
	
	/** 价格来源 */
	private String priceSource;
	/** 是否允许允许负库存 */
	private boolean allowNegativeInventory;
	/** 是否允许允许销售负库存 */
	private boolean allowSaleNegativeInventory;
	/** 是否能下所有库存 */
	private boolean canOrderAllStock;
	/**是否允許修改價格*/
	private boolean enablePriceChange = true;
	
	/** 初始化完成标识位 */
	private boolean isFirst = true;
	
	/**手动审核调整价函数*/
	private boolean  manualApproveModifiedPrice = false;
	/**
	 * When this is "1" and manual approval is on, the price field is locked. Editing the money
	 * field then recomputes the discount instead of the price.
	 */
	private String  approveModifiedPriceControl;
	/** 手动审核异常价格 */
	private boolean  manualApproveUnnormalPrice = false;
	/**
	 * "1" blocks confirming a price outside the min/max sale price. "0" only asks the user whether
	 * to continue.
	 */
	private String  approveUnnormalPriceControl;
	/** 手动审核赠品 */
	private boolean manualApproveGift = false;
	/**
	 * When this is "1" and manual gift approval is on, the gift quantity field is made read-only.
	 */
	private String  approveGiftControl;
	
	/**
	 * Discount text captured when the field gains focus. On focus loss, money is recomputed only
	 * if the text differs from this value.
	 */
	private String discountBeforeFocus = null;
	
	/**
	 * Asks for this customer's last price of the goods, in orderDtl's unit and luUnit. Until the
	 * answer arrives, recentPriceText shows the current sale price that refreshView put there.
	 */
	private void loadRecentPrice(String customerId) {
		List<String> goodsIds = new ArrayList<String>();
		goodsIds.add(orderDtl.getGoods());
		LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this, goodsIds, customerId, orderDtl.getUnit(), orderDtl.getLuUnit(), false);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
				// A null result, an empty list or a null price all show the "no recent price" text
				// and hide the unit label. Any other status leaves the text unchanged.
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
								// Only one goods id is requested, so only the first entry is read.
								BigDecimal recetPrice = result.getGoodsRecentPrices().get(0).getRecentPrice();
								// 最近价格为空时显示无价格提示，单位也不显示
								if (recetPrice == null) {
									recentPriceText.setText(R.string.recent_price_null);
									recentUnitPriceText.setVisibility(View.GONE);
								} else {
									recentPriceText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recetPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
									recentUnitPriceText.setVisibility(View.VISIBLE);
								}
							} else {
								recentPriceText.setText(R.string.recent_price_null);
								recentUnitPriceText.setVisibility(View.GONE);
							}
							break;
						default:
							break;
					}
				} else {
					recentPriceText.setText(R.string.recent_price_null);
					recentUnitPriceText.setVisibility(View.GONE);
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Opens the common selector. The chosen name comes back in onActivityResult under "name",
	 * matched by requestCode. The list is whatever settingSelector has built so far, which is null
	 * before the matching load has completed.
	 */
	private void startSelector(int title, String name, ArrayList<SelectorObject> selectors, int requestCode) {
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("name", name);
		intent.putExtra("selector", selectors);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Recomputes the line amount as salePrice × saleQty × discountRate / 100. For example, price
	 * 12.5, qty 4 and discount 90 give 50 × 0.9 = 45. A result above the field maximum is capped
	 * at 9999999999999.99 and a toast is shown.
	 */
	private void updateMoney(EditText et) {
		BigDecimal result = NumberUtils.multiply(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()), 
		NumberUtils.divide(orderDtl.getDiscountRate(),new BigDecimal(100)));
		if (FieldLengthLimit.isGreaterThanMax(result.doubleValue())) {
			result = new BigDecimal("9999999999999.99");
			ToastUtils.showShort(R.string.toast_money_beyond_max);
		}
		// When the user typed into the money field itself, the typed amount is kept, so the call
		// only performs the overflow check. For every other field, the computed amount is written
		// to the field and to orderDtl.
		if (et.getId() != moneyEdit.getId()) {
			moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(result));
			moneyEdit.setSelection(moneyEdit.getText().length());
			orderDtl.setMoney(result);
		}
	}

	/**
	 * Sets the discount field from a string resource and puts the cursor at the end.
	 */
	private void setDiscountText(int discount) {
		discountEdit.setText(getString(discount));
		discountEdit.setSelection(discountEdit.getText().toString().length());
	}
	
	/**
	 * Final validation before returning the lines; any failed check shows a toast and returns
	 * without finishing. For returns, both lines take the reason shown on screen. For sales, a
	 * nonzero quantity with a zero price is refused.
	 */
	private void confirm() {
		// 退货时记录退货原因
		if (type == 41 || billingReturn) {
			if (orderDtl != null) {
				orderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
			}
			if (giftDtl != null) {
				giftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
			}
		} else {
			if (orderDtl != null && NumberUtils.isNotZero(orderDtl.getSaleQty()) && !NumberUtils.isNotZero(orderDtl.getSalePrice())) {
				ToastUtils.showLong(getString(R.string.goods)+"“" + ObjectUtils.toString(orderDtl.getGoodsName()) + "”" + getString(R.string.dialog_goods_price_zero1));
				return;
			}
		}
		// The gift line takes the chosen gift type and the main line's sale price.
		if (giftDtl != null) {
			giftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
			if (orderDtl != null) {
				giftDtl.setSalePrice(orderDtl.getSalePrice());
			}
		}
		// The discount text must lie between 1 and 200 inclusive; otherwise only the discount tip
		// is shown. compareTo != -1 means ≥ 1, and compareTo != 1 means ≤ 200.
		if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) != -1 && 
		NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(200)) != 1) {
			// The line is flagged as having a changed discount when it differs from the nonzero
			// rate recorded in refreshView.
			if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(orderDtl.getDiscountRate()) != 0) {
				orderDtl.setIsUpateDiscountRate(true);
			}
				// A promotion chosen on the price-source screen takes precedence. Otherwise the
				// caller's goods supplies the time promotion when its own price source is a
				// promotion.
				if (orderDtl != null && priceSource != null && priceSource.equals("promotionPrice")) {
					if (StringUtils.isNotEmpty(selectedGoods.getTimePromotion())) {
						orderDtl.setTimePromotion(selectedGoods.getTimePromotion());
					}
				} else if (orderDtl != null && goodsVo != null && goodsVo.getPriceSource() != null && 
						goodsVo.getPriceSource().toString().equals("promotionPrice") && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
					orderDtl.setTimePromotion(goodsVo.getTimePromotion());
				}
				// 当为欠货单的时候不进行随车库存的校验
				if (!orderType.equals(Order.Type.oweGoodsOrder) || type == 2 && (orderStatus != null) && orderStatus.equals(Order.Status.finished)) {
					if (isTruckSale) {//随车
						if (!allowNegativeInventory) {
							BigDecimal num = orderDtl.getSaleQty();
							BigDecimal gift = giftDtl.getSaleQty();
							// The limit is the goods' qty; type 2 also adds back the quantities
							// already on both lines. For example, with a limit of 10, 8 sold plus
							// 3 gifted gives 11, which is refused.
							BigDecimal luAvailableQty = goodsVo.getQty();
							if (type == 2) {
								luAvailableQty = NumberUtils.add(luAvailableQty, orderDtl.getQty());
								if (giftDtl != null && NumberUtils.isNotZero(giftDtl.getQty())) {
									luAvailableQty = NumberUtils.add(luAvailableQty, giftDtl.getQty());
								}
							}
							BigDecimal result = NumberUtils.add(num, gift);
							if (NumberUtils.greaterThan(result, luAvailableQty)) {
								ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
								return;
							}
						}
					}
				}
				// For delivery orders, sold plus gifted quantity is checked against the available
				// stock that loadAvailableQty stored.
				if (!isTruckSale) {//配送
					if (!allowSaleNegativeInventory) {
						BigDecimal num = orderDtl.getSaleQty();
						BigDecimal gift = giftDtl.getSaleQty();
						BigDecimal luAvailableQty = availableQty;
						BigDecimal result = NumberUtils.add(num, gift);
						if (NumberUtils.greaterThan(result, luAvailableQty)) {
							ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
							return;
						}
					}
				}
			// Results go back on the launching intent itself, with the sale mode and the shared
			// remark set on both lines.
			Intent intent = getIntent();
			intent.putExtra("saleMode", saleMode);
			orderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			giftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
			intent.putExtra("order_dtl", orderDtl);
			intent.putExtra("gift", giftDtl);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			ToastUtils.showShort(R.string.discount_tips_two);
		}
	}
	

	/**
	 * All of these clicks go to onClick, which switches on the view id.
	 */
	private void initClick() {
		setViewClickListener(R.id.tv_confirm, this);//确认按钮
		setViewClickListener(R.id.btn_cancel, this);//取消按钮
		setViewClickListener(R.id.btn_confirm, this);//确认按钮
		setViewClickListener(R.id.tr_return_goods_reason, this);//退货原因选择
		setViewClickListener(R.id.tr_gift_type, this);//赠品类型选择
		setViewClickListener(R.id.tv_price_type, this);//价格来源选择
	}
	
	/**
	 * Reads the caller's extras and applies them to the views; refreshView needs orderDtl, giftDtl
	 * and the flags read here. The gift type load always starts, and the return reason load starts
	 * only for returns.
	 */
	private void initData() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		billingReturn = intent.getBooleanExtra("is_billing_return", false);
		savedGiftType = SharedPreferencesUtils.getString(this, "id", "gitf_type", "");
		loadGiftType();
		// 退货加载退货原因
		if (type == 41 || billingReturn) {
			loadReturnGoodsReason();
			findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
		}
		enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
		saleMode = (Goods.SaleMode) intent.getSerializableExtra("saleMode");
		orderType = (Order.Type) intent.getSerializableExtra("orderType");
		orderStatus = (Order.Status) intent.getSerializableExtra("orderStatus");
		// When no order type is passed, a billing return is treated as returnOrder and anything
		// else as salesOrder.
		if (orderType == null) {
			if (billingReturn) {
				orderType = Order.Type.returnOrder;
			} else {
				orderType = Order.Type.salesOrder;
			}
		}
		customerId = intent.getStringExtra("customer_id");
		goodsId = intent.getStringExtra("goods_id");
		goodsVo = (GoodsVo) intent.getSerializableExtra("goods");
		String deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
		giftDtl = (OrderDtlVo) intent.getSerializableExtra("gift");
		orderDtl = (OrderDtlVo) intent.getSerializableExtra("order_dtl");
		orderDtl.getDiscountRate();
		orderStockDtl = (OrderStockDtlVo) intent.getSerializableExtra("order_stock_dtl");
		orderGoodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
		orderGoodsQty2 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
		isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
		//是否允许负库存
		allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
		allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
		canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
		// 调整折扣率与价格
		useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
		//手动审核调整价函数
		manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
		approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
		//手动审核异常价格
		manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
		approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
		// 手动审核赠品
		manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
		approveGiftControl = intent.getStringExtra("approve_order_gift_control");
		// When no gift line was passed, OrderUtils builds one from orderDtl: getGiftBig for
		// entireSales, getGiftSmall otherwise.
		if (giftDtl == null) {
			if (saleMode != null && saleMode.toString().equals(Goods.SaleMode.entireSales.toString())) {
				giftDtl = OrderUtils.getGiftBig(orderDtl);
			} else {
				giftDtl = OrderUtils.getGiftSmall(orderDtl);
			}
		}
		// A zero or missing discount takes the gift line's nonzero rate. Otherwise it takes
		// originalDiscountRate, which is still its initial 100 because refreshView has not yet
		// run.
		if (orderDtl != null && !NumberUtils.isNotZero(orderDtl.getDiscountRate())) {
			if (giftDtl != null && NumberUtils.isNotZero(giftDtl.getDiscountRate())) {
				orderDtl.setDiscountRate(giftDtl.getDiscountRate());
			} else {
				orderDtl.setDiscountRate(originalDiscountRate);
			}
		}
		// isFirst is still true here, so the setText calls inside refreshView do not trigger
		// watcher recalculation. It becomes false right after.
		refreshView();
		if (orderDtl != null && orderDtl.getGoods() != null) {
			loadRecentPrice(customerId);//加載最近一次銷售價格
		}
		isFirst = false;
		if (orderDtl != null && orderDtl.getRemark() != null) {
			remarkEdit.setText(ObjectUtils.toString(orderDtl.getRemark()));
		} else if (giftDtl != null && giftDtl.getRemark() != null) {
			remarkEdit.setText(ObjectUtils.toString(giftDtl.getRemark()));
		}
		if (isTruckSale) {
			findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);//先隱藏銷售庫存
		} else {
			findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);//配送状态下显示銷售庫存
			// With canOrderAllStock, a null warehouse is passed instead of the delivery warehouse.
			String warehouse = canOrderAllStock ? null : deliveryWarehouse;
			loadAvailableQty(orderDtl.getGoods(), warehouse);
		}
		// Each of three conditions locks the price field on its own: the caller's flag, the user's
		// price-change permission, and manual price approval with control "1".
		if (type != 41 && !billingReturn) {
			if (enablePriceChange) { //可以修改价格
				priceEdit.setBackgroundResource(R.drawable.et_frame_gray);
				priceEdit.setFocusable(true);
			} else {
				priceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);//不可修改价格
				priceEdit.setFocusable(false);
			}
			if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
				priceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				priceEdit.setFocusable(false);
			}
			if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
				priceEdit.setFocusable(false);
				priceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
			}
			// With the price locked, a typed amount could only change the discount. When the
			// discount row is hidden (useDiscountRate false), the money field is locked as well.
			if ((!enablePriceChange 
					|| BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))
					|| (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) && !useDiscountRate) {
				moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
				moneyEdit.setFocusable(false);
			}
		}
		if (manualApproveGift && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
			giftEdit.setBackgroundResource(R.drawable.et_frame_not_edit);//不可輸入赠品
			giftEdit.setFocusable(false);
		}
		if (useDiscountRate) {
			findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);//折扣的可见性
		} else {
			findViewById(R.id.tr_discount).setVisibility(View.GONE);//折扣的消失
		}
	}
	
	/**
	 * Binds the input fields and attaches their watchers. Every watcher does nothing while isFirst
	 * is true.
	 */
	private void initEditText() {
		remarkEdit = (EditText) findViewById(R.id.et_remark);//備注
		moneyEdit = (EditText) findViewById(R.id.et_money);//金額
		//金額編輯框
		moneyEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String s, int start, int before, int count) {
			if (!isFirst) {
				BigDecimal result = null;
				// Clearing the amount zeroes money plus one other field. Price is zeroed when it
				// may change; otherwise the discount is zeroed.
				if (s.length() <= 0) {
					if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderActivity.this))) {
						if ((manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
							moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							orderDtl.setMoney(BigDecimal.ZERO);
							orderDtl.setDiscountRate(BigDecimal.ZERO);
						} else {
							moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							priceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
							orderDtl.setMoney(BigDecimal.ZERO);
							orderDtl.setSalePrice(BigDecimal.ZERO);
						}
					} else {
						moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
						discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
						orderDtl.setMoney(BigDecimal.ZERO);
						orderDtl.setDiscountRate(BigDecimal.ZERO);
					}
					moneyEdit.setSelection(moneyEdit.getText().toString().length());
				} else {
					// For returns (type 41, or type 2 with a billing return), a lone minus sign is
					// left as typed so a negative amount can follow. For other orders it is
					// cleared.
					if (StringUtils.isNotEmpty(s) && s.equals("-") && (type == 41 || type == 2 && billingReturn)) {
						// 退货时允许先输入负号
					} else {
						if (StringUtils.isNotEmpty(s) && s.equals("-")&&type!=41 && !(type == 2 && billingReturn)) {
							moneyEdit.setText("");
						} else {
							BigDecimal money = formatEditTextData(moneyEdit, s, (type == 41 || type == 2 && billingReturn), 
							FieldLengthLimit.UNIT_PRICE_SCALE);
							// The quantity is read from the quantity field, not from orderDtl. The
							// flag passed is true for type 41 and for types 2 and 1 with a billing
							// return.
							BigDecimal saleQty = formatEditTextData(bindNumEdit, ObjectUtils.toString(bindNumEdit.getText().toString()), (type == 41 
							|| type == 2 && billingReturn || type == 1 && billingReturn));
							if (NumberUtils.isNotZero(money) && NumberUtils.isNotZero(saleQty)) {
								// For returns, price = money / qty; for example, 45 / 4 = 11.25.
								// The discount is re-read from its field.
								if (type == 41 || type == 2 && billingReturn) {
									result = NumberUtils.divide(money, saleQty);
									priceEdit.setText(NumberFormatUtils.formatToDecimal(result));
									orderDtl.setSalePrice(result);
									orderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
									discountEdit.setText(String.valueOf(discountEdit.getText()));
								} else {
									if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderActivity.this))) {
										if ((manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
											// With the price locked, discount = money / (qty ×
											// price) × 100. For example, 90 / (10 × 10) × 100 =
											// 90.
											result = NumberUtils.divide(money, NumberUtils.multiply(saleQty, orderDtl.getSalePrice()));
											result = NumberUtils.multiply(result, new BigDecimal(100));
											discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result));
											orderDtl.setDiscountRate(result);
										} else {
											result = NumberUtils.divide(money, saleQty);
											priceEdit.setText(NumberFormatUtils.formatToDecimal(result));
											orderDtl.setSalePrice(result);
											orderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
											discountEdit.setText(String.valueOf(discountEdit.getText()));
										}
									} else {
										result = NumberUtils.divide(money, NumberUtils.multiply(saleQty, orderDtl.getSalePrice()));
										result = NumberUtils.multiply(result, new BigDecimal(100));
										discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(result));
										orderDtl.setDiscountRate(result);
									}
								}
								orderDtl.setMoney(money);
								// Called with moneyEdit, so it only performs the overflow check
								// and does not overwrite the typed amount.
								updateMoney(moneyEdit);
							} else {
								// When money or quantity is zero, the amount is reset to zero,
								// together with the price or the discount by the same rule as for
								// an empty field.
								if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderActivity.this))) {
									if ((manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
										moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
										orderDtl.setMoney(BigDecimal.ZERO);
										discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
										orderDtl.setDiscountRate(BigDecimal.ZERO);
									} else {
										moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
										orderDtl.setMoney(BigDecimal.ZERO);
										priceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
										orderDtl.setSalePrice(BigDecimal.ZERO);
									}
								} else {
									moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									orderDtl.setMoney(BigDecimal.ZERO);
									discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
									orderDtl.setDiscountRate(BigDecimal.ZERO);
								}
								moneyEdit.setSelection(moneyEdit.getText().toString().length());
							}
						}
					}
				}
			}
			}
		});
		//單價編輯框
		priceEdit = (EditText) findViewById(R.id.et_price);//單價
		// Clicking a locked price field shows a toast in onClick.
		priceEdit.setOnClickListener(this);
		priceEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String s, int start, int before, int count) {
				if (!isFirst) {
					if (s.length() <= 0) {
						moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
						orderDtl.setMoney(BigDecimal.ZERO);
						orderDtl.setSalePrice(BigDecimal.ZERO);
					} else {
						// For returns, and for any text not starting with a minus, every minus
						// sign is removed and the text rewritten. Only a non-return entry that
						// starts with a minus keeps it.
						if (type == 41 || type == 2 && billingReturn || !s.substring(0, 1).equals("-")) {
								s = s.replace("-", "");
								priceEdit.setText(ObjectUtils.toString(s));
								priceEdit.setSelection(priceEdit.getText().toString().length());
						}
						// The price is parsed at the unit-price scale, then money is recomputed
						// from price, quantity and discount.
						BigDecimal price = formatEditTextData(priceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
						orderDtl.setSalePrice(price);
						updateMoney(priceEdit);
					}
				}
			}
		});
		bindNumEdit = (EditText) findViewById(R.id.et_bind_num);//數量編輯框
		bindNumEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String s, int start, int before, int count) {
				// Clearing the quantity zeroes both money and quantity. Otherwise the parsed
				// quantity drives updateMoney.
				if (!isFirst) {
					if (s.length() <= 0) {
						moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
						orderDtl.setMoney(BigDecimal.ZERO);
						orderDtl.setSaleQty(BigDecimal.ZERO);
					} else {
						BigDecimal num = formatEditTextData(bindNumEdit, s, (type == 41 
								|| type == 2 && billingReturn || type == 1 && billingReturn));
						orderDtl.setSaleQty(num);
						updateMoney(bindNumEdit);
					}
				}
			}
		});
		giftEdit = (EditText) findViewById(R.id.et_gift);//赠品数量编辑框
		giftEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String s, int start, int before, int count) {
				if (!isFirst) {
					// Grouping commas are removed before parsing. An empty field clears orderDtl's
					// gift and zeroes the gift quantity.
					s = s.replaceAll(",", "");
					if (s.length() <= 0) {
						orderDtl.setGift(null);
						giftDtl.setSaleQty(BigDecimal.ZERO);
					} else {
						BigDecimal num = formatEditTextData(giftEdit, s, type == 41 
						|| type == 2 && billingReturn);
						giftDtl.setSaleQty(num);
						// The gift line takes the current discountRate field, which starts at 100
						// until the discount is edited.
						giftDtl.setDiscountRate(discountRate);
					}
				}
			}
		});
		discountEdit = (EditText) findViewById(R.id.et_discount);//折扣輸入框
		// 折扣編輯框
		discountEdit.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String s, int start, int before, int count) {
				if (!isFirst) {
					if (s.length() > 0) {
						// Only values from 1 to 200 inclusive are applied while typing. Values out
						// of that range wait for focus loss, which clamps them.
						discountRate = formatEditTextData(discountEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
						if ((discountRate.compareTo(BigDecimal.ONE)==1||discountRate.compareTo(BigDecimal.ONE)==0)&& 
								(discountRate.compareTo(new BigDecimal(200)) ==-1||discountRate.compareTo(new BigDecimal(200)) ==0)) { 
							orderDtl.setDiscountRate(discountRate);
							updateMoney(discountEdit);
						}
					}
				}
			}
		});
		discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获得焦点
				if (hasFocus) {
					discountBeforeFocus = discountEdit.getText().toString();
				}
				//失去焦点 processing
				if (!hasFocus) {
					String s = discountEdit.getText().toString();
					if (discountEdit.getText().toString().trim().length() <= 0) {
						discountRate = new BigDecimal(100);
						setDiscountText(R.string.hundred);
					} else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
						discountRate = BigDecimal.ONE;
						setDiscountText(R.string.keyboard_one);
					} else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
						discountRate = new BigDecimal(200);
						setDiscountText(R.string.two_hundred);
					}
					// The result is applied to the line even when no clamp happened, using the
					// rate the watcher last stored.
					orderDtl.setDiscountRate(discountRate);
					if (!discountBeforeFocus.equals(s)) {
						updateMoney(discountEdit);
					}
				}
			}
		});
		// Shows the keyboard for the quantity field after 200 ms, once the window has had time to
		// appear. The task runs on the Timer's thread.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				((InputMethodManager) bindNumEdit.getContext().getSystemService(Service.INPUT_METHOD_SERVICE)).showSoftInput(bindNumEdit, 0);
			}
		}, 200);
	}
	
	
	/**
	 * Order matters: the window size is set first, and all views and watchers must exist before
	 * initData fills them.
	 */
	private void initView() {
		setTitle(R.string.title_place_order);
		showBackKey();
		initWindow();
		initTextViews();
		initClick();
		initEditText();
	}

	/**
	 * Caches the label views used by refreshView, the async callbacks and settingSelector.
	 */
	private void initTextViews() {
		confirmText = (TextView) findViewById(R.id.tv_confirm);//確認
		confirmText.setVisibility(View.VISIBLE);
		goodsNameText = (TextView) findViewById(R.id.txt_goods_name);//商品名稱
		typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);//分類/規格 
		recentPriceText = (TextView) findViewById(R.id.txt_recent_price);//最近單價 
		qty1Text = (TextView) findViewById(R.id.txt_qty1);
		qty2Text = (TextView) findViewById(R.id.txt_qty2);
		qty3Text = (TextView) findViewById(R.id.txt_qty3);
		unitNumText = (TextView) findViewById(R.id.txt_unit_num);//數量單位
		unitGiftText = (TextView) findViewById(R.id.txt_unit_gift);//赠品单位
		unitPriceText = (TextView) findViewById(R.id.txt_unit_price);//單位單價
		recentUnitPriceText = (TextView) findViewById(R.id.txt_recent_unit_price);//最近單價
		returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);//退貨原因
		giftTypeText = (TextView) findViewById(R.id.txt_gift_type);//赠品类型
	}
	
	/**
	 * 根据设置检查价格是否超出上下限后再确认
	 */
	private void checkPriceThenConfirm() {
		// Returns skip the price-limit check. Otherwise the check runs only when manual approval
		// of unusual prices is on, and only for a nonzero quantity; in all other cases confirm
		// runs directly.
		if (type == 41 || billingReturn) {
			confirm();
		} else {
			if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) 
					&& approveUnnormalPriceControl.equals("1")) {
				if (orderDtl != null && NumberUtils.isNotZero(orderDtl.getSaleQty())) {
					BigDecimal currSalePrice = orderDtl.getSalePrice() != null ? orderDtl.getSalePrice() : BigDecimal.ZERO;
					BigDecimal minPrice = orderDtl.getMinSalePrice();
					BigDecimal maxPrice = orderDtl.getMaxSalePrice();
					// A limit of zero or null counts as no limit. For example, with min 5, a price
					// of 4.5 is below the limit.
					if (minPrice != null && currSalePrice.compareTo(minPrice) == -1 
							&& minPrice.compareTo(BigDecimal.ZERO) != 0) {
						// With control "1", the dialog only dismisses, so an out-of-range price
						// cannot be confirmed.
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
										+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]" + "，不能下单。", R.string.dialog_confirm,
								R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int buttonId) {
										switch (buttonId) {
										case R.id.tv_yes:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
					} else if (maxPrice != null && currSalePrice.compareTo(maxPrice) == 1 
							&& maxPrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
										+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]" + "，不能下单。", R.string.dialog_confirm,
								R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int buttonId) {
										switch (buttonId) {
										case R.id.tv_yes:
											dismissLoading();
											break;
										default:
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
			} else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && 
					approveUnnormalPriceControl.equals("0")) {
				if (orderDtl != null && NumberUtils.isNotZero(orderDtl.getSaleQty())) {
					BigDecimal currSalePrice = orderDtl.getSalePrice() != null ? orderDtl.getSalePrice() : BigDecimal.ZERO;
					BigDecimal minPrice = orderDtl.getMinSalePrice();
					BigDecimal maxPrice = orderDtl.getMaxSalePrice();
					if (minPrice != null && currSalePrice.compareTo(minPrice) == -1 && minPrice.compareTo(BigDecimal.ZERO) != 0) {
						// With control "0", answering yes proceeds to confirm and answering no
						// dismisses.
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
										+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]" + "  是否继续？", R.string.yes, R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int buttonId) {
										switch (buttonId) {
										case R.id.tv_yes:
											confirm();
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
					} else if (maxPrice != null && currSalePrice.compareTo(maxPrice) == 1 
							&& maxPrice.compareTo(BigDecimal.ZERO) != 0) {
						DialogUtils.showUserDefinedDialog(this, R.string.tips,
								"[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
										+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]" + "  是否继续？", R.string.yes, R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int buttonId) {
										switch (buttonId) {
										case R.id.tv_yes:
											confirm();
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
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
		}
	}
	
	/**
	 * 获取商品可用库存数量
	 *
	 * @param goodsId 商品Id
	 * @param warehouseId 仓库Id
	 */
	private void loadAvailableQty(String goodsId, String warehouseId) {
		// Shows available stock in the second quantity slot and relabels that slot as sale stock.
		LoadGoodsAvailableQtyAsyncTask asyncTask = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, warehouseId);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
				((TextView) findViewById(R.id.tv_qty2)).setText(R.string.sale_qty_colon);
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							Map goodsAvailableQty = result.getGoods();
							if (goodsAvailableQty != null && goodsAvailableQty.size() > 0) {
								if (goodsAvailableQty.get("availableQty") != null) {
									qty2Text.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsAvailableQty.get("availableQty")));
								} else {
									qty2Text.setText("0");
								}
							} else {
								qty2Text.setText("0");
							}
							//当前商品可用库存数赋值给availableQty
							availableQty = NumberUtils.toBigDecimal(qty2Text.getText().toString());
							break;
						default:
							break;
					}
				} else {
					qty2Text.setText("0");
				}
				qty2Text.setTextColor(getColorValue(R.color.num_text));
			}
		});
		asyncTask.execute();
	}
	
	/**
	 * Copies the line's values into the views. It runs once from initData, while the watchers are
	 * inactive.
	 */
	private void refreshView() {//刷新数据内容
		if (goodsVo != null) {
			orderDtl.setQty(goodsVo.getQty());
		}
		if (orderDtl != null) {
			discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()));
			// Baseline for confirm's changed-discount flag.
			originalDiscountRate = orderDtl.getDiscountRate();
			goodsNameText.setText(ObjectUtils.toString(orderDtl.getGoodsName()));
			String typeBrandSpec = getTypeBrandSpec();
			typeBrandSpecText.setText(typeBrandSpec);
			
			// The recent price label shows the current sale price until loadRecentPrice replaces
			// it.
			recentPriceText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
			priceEdit.setText(NumberFormatUtils.formatToDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
			unitPriceText.setText(R.string.yuan);
			recentUnitPriceText.setText(R.string.yuan);
			if (StringUtils.isNotEmpty(orderDtl.getSaleUnit())) {
				unitNumText.setText(orderDtl.getSaleUnit());
				unitGiftText.setText(orderDtl.getSaleUnit());
				unitPriceText.append("/" + orderDtl.getSaleUnit());
				recentUnitPriceText.append("/" + orderDtl.getSaleUnit());
			}
			moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(orderDtl.getMoney()));
			if (NumberUtils.isNotZero(orderDtl.getSaleQty())) {
				// Commas and minus signs are removed, so a negative return quantity is shown as a
				// positive number. The money is then recomputed from price × qty × discount,
				// replacing the passed amount.
				String s = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty()).replaceAll(",", "");
				s = s != null ? s.replace("-", "") : s;
				bindNumEdit.setText(s);
				updateMoney(bindNumEdit);
			}
			bindNumEdit.requestFocus();
			TextView orderQty = (TextView) findViewById(R.id.tv_qty1);
			TextView saleQty = (TextView) findViewById(R.id.tv_qty2);
			TextView allocationQty = (TextView) findViewById(R.id.tv_qty3);
			// Truck sales use slots 1 and 2. Otherwise slots 1 and 3 are used, and when
			// orderGoodsQty2 is this_car the two tags are swapped between them.
			if (isTruckSale) {
				OrderUtils.setupGoodsQtyTag(this.orderGoodsQty1, orderQty, qty1Text, orderDtl.getHasStockDtl(), orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, isTruckSale);
				OrderUtils.setupGoodsQtyTag(this.orderGoodsQty2, saleQty, qty2Text, orderDtl.getHasStockDtl(), orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, isTruckSale);
			} else {
				if (orderGoodsQty2 == OrderUtils.OrderGoodsQty.this_car) {
					OrderUtils.setupGoodsQtyTag(this.orderGoodsQty1, allocationQty, qty3Text, orderDtl.getHasStockDtl(), orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, isTruckSale);
					OrderUtils.setupGoodsQtyTag(this.orderGoodsQty2, orderQty, qty1Text, orderDtl.getHasStockDtl(), orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, isTruckSale);
				} else {
					OrderUtils.setupGoodsQtyTag(this.orderGoodsQty1, orderQty, qty1Text, orderDtl.getHasStockDtl(), orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, isTruckSale);
					OrderUtils.setupGoodsQtyTag(this.orderGoodsQty2, allocationQty, qty3Text, orderDtl.getHasStockDtl(), orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, isTruckSale);
				}
			}
			// Return types relabel the quantity field and hide the stock quantity layout.
			if (type == 41 || (type == 2 && billingReturn) || (type == 1 && billingReturn)) {
				((TextView) findViewById(R.id.tv_bind_num)).setText(R.string.return_num);
				findViewById(R.id.layout_qty).setVisibility(View.GONE);
			}
			// The gift quantity is shown with the same comma and minus removal.
			if (NumberUtils.isNotZero(giftDtl.getSaleQty())) {
				String s = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftDtl.getSaleQty()).replaceAll(",", "");
				s = s != null ? s.replace("-", "") : s;
				giftEdit.setText(s);
			}
		}
	}
	
	/**
	 * Joins category, brand and spec with "/", skipping empty parts. When spec is empty the
	 * trailing slash is removed; for example, category "A" and brand "B" give "A/B".
	 */
	public String getTypeBrandSpec() {
		String typeBrandSpec = "";
		if (StringUtils.isNotEmpty(orderDtl.getCategoryName())) {
			typeBrandSpec += orderDtl.getCategoryName() + "/";
		}
		if (StringUtils.isNotEmpty(orderDtl.getBrandName())) {
			typeBrandSpec += orderDtl.getBrandName() + "/";
		}
		if (StringUtils.isNotEmpty(orderDtl.getSpec())) {
			typeBrandSpec += orderDtl.getSpec();
		} else if (typeBrandSpec.length() > 0) {
			typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
		}
		return typeBrandSpec;
	}
	
	/**
	 * Sizes the window to 80% of the screen width, centered. For example, a width of 1080 gives
	 * 864.
	 */
	public void initWindow() {
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (ScreenInfo.WIDTH * (0.8));
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
	}
	
	/**
	 * On success, stores the types and rebuilds the selectors. Other statuses go to
	 * AsyncTaskUtils.handleMessage.
	 */
	public void loadGiftType() {
		LoadGiftTypeListAsyncTask asyncTask = new LoadGiftTypeListAsyncTask(this);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
			@Override
			public void action(LoadGiftTypeListAsyncTaskResult resp) {
				switch (resp.getStatus()) {
					case AsyncTaskResult.SUCCESS: {
						giftTypes = resp.getGiftTypes();
						settingSelector();
					}
						break;
					default:
						AsyncTaskUtils.handleMessage(PlaceOrderActivity.this, resp, 6);
						break;
				}
			}
		});
		asyncTask.execute();
	}
	
	/**
	 * Same flow as loadGiftType, for return reasons.
	 */
	public void loadReturnGoodsReason() {
		LoadReturnReasonListAsyncTask asyncTask = new LoadReturnReasonListAsyncTask(this);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
			@Override
			public void action(LoadReturnReasonListAsyncTaskResult resp) {
				switch (resp.getStatus()) {
					case AsyncTaskResult.SUCCESS: {
						returnReasons = resp.getReturnReasons();
						settingSelector();
					}
						break;
					default:
						AsyncTaskUtils.handleMessage(PlaceOrderActivity.this, resp, 6);
						break;
				}
			}
		});
		asyncTask.execute();
	}
	
	/**
	 * Handles the selector and price-source results. Only RESULT_OK is handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			if (requestCode == Common.RETURN_GOODS_REASON) {//退货原因
				if (name != null) {
					returnReasonText.setText(name);
				}
			} else if (requestCode == Common.GIFT_TYPE) {//赠品类型
				if (name != null) {
					giftTypeText.setText(name);
				}
			} else if (requestCode == 33) {//价格来源
				// Setting the price text here runs the price watcher, which updates salePrice and
				// money. Entire sales use luPrice and spare-part sales use price.
				selectedGoods = (GoodsVo) data.getSerializableExtra("goods");
				if (selectedGoods != null) {
					priceSource = selectedGoods.getPriceSource().toString();
					if (selectedGoods.getSaleMode() != null && selectedGoods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
						priceEdit.setText(NumberFormatUtils.formatToDecimal(selectedGoods.getLuPrice()));
					} else if (selectedGoods.getSaleMode() != null && selectedGoods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
						priceEdit.setText(NumberFormatUtils.formatToDecimal(selectedGoods.getPrice()));
					}
					priceEdit.setSelection(priceEdit.getText().toString().length());
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		Bundle bundle;
		switch (view.getId()) {
		// Request code 33 matches the price-source branch in onActivityResult.
		case R.id.tv_price_type://价格来源
			bundle = new Bundle();
			bundle.putString("customer_id", customerId);
			bundle.putString("goods_id", goodsId);
			bundle.putString("select_value", ObjectUtils.toString(priceEdit.getText().toString()));
			bundle.putString("price_source", priceSource);
			startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
			break;
		case R.id.tr_return_goods_reason://退货原因
			startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), 
			returnReasonSelectors, Common.RETURN_GOODS_REASON);
			break;
		case R.id.tr_gift_type://赠品类型
			startSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), 
			giftTypeSelectors, Common.GIFT_TYPE);
			break;
		case R.id.btn_cancel://取消按钮
			finish();
			break;
		case R.id.tv_confirm://确认
			checkPriceThenConfirm();
			break;
		// Clicking the price field only shows a toast, and only when the price is locked.
		case R.id.et_price://輸入單價
			if (!enablePriceChange || 
			BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(PlaceOrderActivity.this)) || 
			(manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
				ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The layout must be set before initView looks up views, and initView must run before initData
	 * fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.clearInitFlag();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order);
		initView();
		initData();
	}

	/**
	 * Called by both the gift-type and return-reason loads, so whichever finishes first builds its
	 * own list. Each later call rebuilds any list that has data and resets its displayed choice.
	 */
	public void settingSelector(){//设置选择器相关内容
		 //设置退货原因选择器
		if (CollectionUtils.isNotEmpty(returnReasons)) {
			returnReasonSelectors = new ArrayList<SelectorObject>();
			// The first reason is the default. For type 41, type 2 or billing returns, it is
			// replaced by the reason already on orderDtl.
			returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
			int size = returnReasons.size();
			for (int i = 0; i < size; i++) {
				selectorItem = new SelectorObject();
				selectorItem.setName(returnReasons.get(i));
				returnReasonSelectors.add(selectorItem);
			}
			if (type == 41 || type == 2 || billingReturn) {
				returnReasonText.setText(ObjectUtils.toString(orderDtl.getReturnReason()));
			}
		}
		//设置赠品类型选择器
		if (CollectionUtils.isNotEmpty(giftTypes)) {
			giftTypeSelectors = new ArrayList<SelectorObject>();
			// Precedence for the gift type: the saved type, else "标准" when present, else the first
			// type. A gift type already on giftDtl overrides all of these.
			if (StringUtils.isNotEmpty(savedGiftType)) {
				giftTypeText.setText(savedGiftType);
			}else{
				giftTypeText.setText(giftTypes.get(0));
			}
			int size = giftTypes.size();
			for (int i = 0; i < size; i++) {
				selectorItem = new SelectorObject();
				selectorItem.setName(giftTypes.get(i));
				giftTypeSelectors.add(selectorItem);
				if (giftTypes.get(i).equals("标准")) {
					if (StringUtils.isNotEmpty(savedGiftType)) {
						giftTypeText.setText(savedGiftType);
					}else{
						giftTypeText.setText("标准");
					}
				}
			}
			if (giftDtl != null && StringUtils.isNotEmpty(giftDtl.getGiftType())) {
				giftTypeText.setText(ObjectUtils.toString(giftDtl.getGiftType()));
			}
		}
	}
}
