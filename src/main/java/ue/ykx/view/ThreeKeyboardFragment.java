/*
 * A keyboard fragment for entering one quantity split across three units (big, center and small).
 * It shows each unit's name, an optional recent discount rate and, unless it is a car sale, the
 * goods' available quantity broken into those units. The host sets the detail rows, conversion
 * factors, starting numbers and a Callback through setters, and bindKeyboard then reads them once.
 * bindKeyboard builds the number views before the unit selectors, because the selectors pick which
 * view takes keypad input. Enter gives the Callback the three current texts and the loaded
 * available quantity, and pack-up gives it four nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

public class ThreeKeyboardFragment extends BaseKeyboardFragment {
	
	private TableRow saleQtyRow;
	private TextView saleQtyView;
	private TextView bigNumView;
	private TextView centerNumView;
	private TextView smallNumView;
	private View layoutBig;
	private View layoutCenter;
	private View layoutSmall;
	private View line;
	private TableRow recentDiscountRateRow;
	private View recentDiscountRateLine;
	private TextView recentDiscountRateText;
	
	/**
	 * Detail rows give the unit names. The unit labels come from the first group whose big row is
	 * non-null, checked in the order order, move, purchase, stock. Once a group's big row is set,
	 * its center and small rows are dereferenced without a null check, so all three must be set.
	 */
	private OrderDtlVo orderDtlBig;
	private OrderDtlVo orderDtlCenter;
	private OrderDtlVo orderDtlSmall;
	private MoveDtl moveDtlBig;
	private MoveDtl moveDtlCenter;
	private MoveDtl moveDtlSmall;
	private OrderStockDtlVo orderStockDtlBig;
	private OrderStockDtlVo orderStockDtlCenter;
	private OrderStockDtlVo orderStockDtlSmall;
	private PurchaseDtl purchaseDtlBig;
	private PurchaseDtl purchaseDtlCenter;
	private PurchaseDtl purchaseDtlSmall;
	/**
	 * goodsId, orderId and deliveryWarehouse are only passed to the available-quantity task.
	 */
	private String goodsId;
	private String orderId;
	/**
	 * Starting texts have any minus sign stripped by their setters, and null or empty shows as
	 * "0".
	 */
	private String numBig;
	private String numCenter;
	private String numSmall;
	/**
	 * Holds the formatted available total. It stays null unless a load succeeds with an
	 * "availableQty" entry, and enterClick passes it on as it is.
	 */
	private String availableQty;
	private String deliveryWarehouse;
	/**
	 * luQty and midQty are the divisors used to split the available total. They default to one,
	 * and a zero value is reset to one before dividing.
	 */
	private BigDecimal luQty = BigDecimal.ONE;
	private BigDecimal midQty = BigDecimal.ONE;
	/**
	 * Defaults to true, which hides the available-quantity row and skips the load entirely.
	 */
	private boolean isCarSale = true;
	private int discount = 0;

	/**
	 * The listener's boolean result is returned unchanged from enterClick and packUpClick.
	 */
	public interface Callback {
		boolean callback(String bigNum, String centerNum, String smallNum, String availableQty);
	}
	
	private Callback callback;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_three_keyboard;
	}
	
	@Override
	public boolean packUpClick(View view) {
		// All four arguments are null, so the listener can tell dismissal apart from confirmation.
		// setCallback must be called before any click, or this dereferences null.
		return callback.callback(null, null, null, null);
	}

	@Override
	public boolean enterClick(View view) {
		String bigNum = bigNumView.getText().toString();
		String centerNum = centerNumView.getText().toString();
		String smallNum = smallNumView.getText().toString();
		// Reads the views' current text, so it sends whatever the watchers last normalised.
		// availableQty is null here for car sales or before the load completes.
		return callback.callback(bigNum, centerNum, smallNum, availableQty);
	}
	
	private void initUnitSelectors(View view) {
		layoutBig = view.findViewById(R.id.layout_big);
		layoutCenter = view.findViewById(R.id.layout_center);
		layoutSmall = view.findViewById(R.id.layout_small);
		layoutBig.setOnClickListener(this);
		layoutCenter.setOnClickListener(this);
		layoutSmall.setOnClickListener(this);
		
		// The preference defaults to true, which highlights the big row. Otherwise the small row
		// is highlighted and takes input. The center row's background is not set here.
		boolean isDefaultPrint = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print",true);
		if (isDefaultPrint) {
			layoutBig.setBackgroundResource(R.drawable.et_select_back);
			layoutSmall.setBackgroundResource(R.color.main_background);
			setSelectTv(bigNumView);
		} else {
			layoutBig.setBackgroundResource(R.color.main_background);
			layoutSmall.setBackgroundResource(R.drawable.et_select_back);
			setSelectTv(smallNumView);
		}
	}
	
	private void initNumViews(View view) {
		recentDiscountRateText = (TextView) view.findViewById(R.id.txt_recent_discount_rate);
		recentDiscountRateLine = view.findViewById(R.id.v_recent_discount_rate);
		recentDiscountRateRow = (TableRow) view.findViewById(R.id.tr_recent_discount_rate);
		//读取折扣率
		discount = SharedPreferencesUtils.getInt(getActivity(), "num","discount",0);
		if (discount != 0) {
			recentDiscountRateRow.setVisibility(View.VISIBLE);
			recentDiscountRateLine.setVisibility(View.VISIBLE);
			recentDiscountRateText.setText(String.valueOf(discount) + "%");
		} else {
			recentDiscountRateRow.setVisibility(View.GONE);
			recentDiscountRateLine.setVisibility(View.GONE);
		}
		
		line = view.findViewById(R.id.v_line);
		saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
		saleQtyView = (TextView) view.findViewById(R.id.txt_sale_qty);
		// Only non-car sales start the async load. The row is shown at once and filled in later by
		// the task callback.
		if (isCarSale) {
			line.setVisibility(View.GONE);
			saleQtyRow.setVisibility(View.GONE);
		} else {
			loadAvailableQty();
			line.setVisibility(View.VISIBLE);
			saleQtyRow.setVisibility(View.VISIBLE);
		}
		
		bigNumView = (TextView)view.findViewById(R.id.txt_num_big);
		// An emptied field is reset to "0". Other input goes through radixPointCheck, and if the
		// result exceeds the maximum a toast is shown and the last character is dropped before the
		// text is written back.
		bigNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String content, int start, int before, int count) {
				if (StringUtils.isEmpty(content)) {
					bigNumView.setText("0");
				}else{
					String ipt = FieldLengthLimit.radixPointCheck(content);
					boolean flag = FieldLengthLimit.isGreaterThanMax(ipt);
					if(flag){
						ToastUtils.showShort(R.string.toast_beyond_max);
						// Removes only the last character, which is normally the digit just typed,
						// so the field returns to its previous value.
						ipt = ipt.substring(0, ipt.length() - 1);
					}
					bigNumView.setText(ipt);
				}
			}
		});
		// Setting the text here fires the watcher, so the starting value passes through the same
		// checks as typed input.
		bigNumView.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");
		
		centerNumView = (TextView)view.findViewById(R.id.txt_num_center);
		centerNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String content, int start, int before, int count) {
				if (StringUtils.isEmpty(content)) {
					centerNumView.setText("0");
				}else{
					String ipt = FieldLengthLimit.radixPointCheck(content);
					boolean flag = FieldLengthLimit.isGreaterThanMax(ipt);
					if(flag){
						ToastUtils.showShort(R.string.toast_beyond_max);
						ipt = ipt.substring(0, ipt.length() - 1);
					}
					centerNumView.setText(ipt);
				}
			}
		});
		centerNumView.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");
		
		smallNumView = (TextView)view.findViewById(R.id.txt_num_small);
		smallNumView.addTextChangedListener(new YkxTextWatcher() {
			@Override
			public void input(String content, int start, int before, int count) {
				if (StringUtils.isEmpty(content)) {
					smallNumView.setText("0");
				}else{
					String ipt = FieldLengthLimit.radixPointCheck(content);

					boolean flag = FieldLengthLimit.isGreaterThanMax(ipt);
					if(flag){
						ToastUtils.showShort(R.string.toast_beyond_max);
						ipt = ipt.substring(0, ipt.length() - 1);
					}
					
					smallNumView.setText(ipt);
				}
			}
		});
		smallNumView.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");
		
		TextView bigUnitView = (TextView)view.findViewById(R.id.txt_unit_big);
		TextView centerUnitView = (TextView)view.findViewById(R.id.txt_unit_center);
		TextView smallUnitView = (TextView)view.findViewById(R.id.txt_unit_small);
		// The unit text views keep their layout defaults whenever a group's unit string is empty.
		if (orderDtlBig != null) {
			if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
				bigUnitView.setText(orderDtlBig.getSaleUnit());
			}
			if (StringUtils.isNotEmpty(orderDtlCenter.getSaleUnit())) {
				centerUnitView.setText(orderDtlCenter.getSaleUnit());
			}
			if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
				smallUnitView.setText(orderDtlSmall.getSaleUnit());
			}
		} else if (moveDtlBig != null) {
			if (StringUtils.isNotEmpty(moveDtlBig.getMoveUnit())) {
				bigUnitView.setText(moveDtlBig.getMoveUnit());
			}
			if (StringUtils.isNotEmpty(moveDtlCenter.getMoveUnit())) {
				centerUnitView.setText(moveDtlCenter.getMoveUnit());
			}
			if (StringUtils.isNotEmpty(moveDtlSmall.getMoveUnit())) {
				smallUnitView.setText(moveDtlSmall.getMoveUnit());
			}
		} else if (purchaseDtlBig != null) {
			if (StringUtils.isNotEmpty(purchaseDtlBig.getPurchaseUnit())) {
				bigUnitView.setText(purchaseDtlBig.getPurchaseUnit());
			}
			if (StringUtils.isNotEmpty(purchaseDtlCenter.getPurchaseUnit())) {
				centerUnitView.setText(purchaseDtlCenter.getPurchaseUnit());
			}
			if (StringUtils.isNotEmpty(purchaseDtlSmall.getPurchaseUnit())) {
				smallUnitView.setText(purchaseDtlSmall.getPurchaseUnit());
			}
		} else {
			if (StringUtils.isNotEmpty(orderStockDtlBig.getSaleUnit())) {
				bigUnitView.setText(orderStockDtlBig.getSaleUnit());
			}
			if (StringUtils.isNotEmpty(orderStockDtlCenter.getSaleUnit())) {
				centerUnitView.setText(orderStockDtlCenter.getSaleUnit());
			}
			if (StringUtils.isNotEmpty(orderStockDtlSmall.getSaleUnit())) {
				smallUnitView.setText(orderStockDtlSmall.getSaleUnit());
			}
		}
		// Selects big first. initUnitSelectors runs after this and may switch the selection to
		// small according to the preference.
		setSelectTv(bigNumView);
	}
	
	private void loadAvailableQty() {
		// Runs asynchronously, and the callback updates saleQtyView and availableQty when the task
		// finishes.
		LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
		loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsAvailableQtyAsyncTaskResult loadGoodsAvailableQtyAsyncTaskResult) {
				// A null result or a missing or empty goods map shows the sale_qty_null text.
				if (loadGoodsAvailableQtyAsyncTaskResult != null) {
					switch (loadGoodsAvailableQtyAsyncTaskResult.getStatus()) {
					case AsyncTaskResult.SUCCESS: {
						Map goods = loadGoodsAvailableQtyAsyncTaskResult.getGoods();
						if (goods != null && goods.size() > 0) {
							if (goods.get("availableQty") != null) {
								BigDecimal gAvailableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
								// The unsplit total is stored for enterClick before being broken
								// into units.
								availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(gAvailableQty);

								// 保证箱规数量不为零
								if (!NumberUtils.isNotZero(luQty)) {
									luQty = BigDecimal.ONE;
								}
								if (!NumberUtils.isNotZero(midQty)) {
									midQty = BigDecimal.ONE;
								}

								// 获取最大箱，主数量
								BigDecimal[] boxSmallNumBigArray = gAvailableQty.divideAndRemainder(luQty);
								// 获取主数量，中包数量，小包数量
								BigDecimal[] boxSmallNumSmallArray = boxSmallNumBigArray[1].divideAndRemainder(midQty);

								// Only order and move groups build the text. Purchase and stock
								// groups leave it empty, so the row shows blank.
								String text = "";
								if (orderDtlBig != null) {
									text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(boxSmallNumBigArray[0]) + orderDtlBig.getSaleUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(boxSmallNumSmallArray[0]) + orderDtlCenter.getSaleUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(boxSmallNumSmallArray[1]) + orderDtlSmall.getSaleUnit();
								} else if (moveDtlBig != null) {
									text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(boxSmallNumBigArray[0]) + moveDtlBig.getMoveUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(boxSmallNumSmallArray[0]) + moveDtlCenter.getMoveUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(boxSmallNumSmallArray[1]) + moveDtlSmall.getMoveUnit();
								}
								saleQtyView.setText(ObjectUtils.toString(text));
							} else {
								saleQtyView.setText(R.string.sale_qty_null);
							}
						} else {
							saleQtyView.setText(R.string.sale_qty_null);
						}
						break;
					}
					// Non-success statuses leave the row and availableQty as they were.
					default:
						break;
					}
				} else {
					saleQtyView.setText(R.string.sale_qty_null);
				}
			}
		});
		loadGoodsAvailableQtyAsyncTask.execute();
	}
	
	@Override
	protected void bindKeyboard(View view) {
		super.bindKeyboard(view);
		// The number views must exist before initUnitSelectors, because it calls setSelectTv with
		// them.
		initNumViews(view);
		initUnitSelectors(view);
	}
	
	@Override
	public void onClick(View view) {
		// The base class handles the click first. The unit rows are then highlighted one at a
		// time, and the tapped row's number view becomes the input target.
		super.onClick(view);
		
		switch (view.getId()) {
		case R.id.layout_big:
			layoutCenter.setBackgroundResource(R.color.main_background);
			layoutSmall.setBackgroundResource(R.color.main_background);
			layoutBig.setBackgroundResource(R.drawable.et_select_back);
			setSelectTv(bigNumView);
			break;
		case R.id.layout_center:
			layoutBig.setBackgroundResource(R.color.main_background);
			layoutSmall.setBackgroundResource(R.color.main_background);
			layoutCenter.setBackgroundResource(R.drawable.et_select_back);
			setSelectTv(centerNumView);
			break;
		case R.id.layout_small:
			layoutBig.setBackgroundResource(R.color.main_background);
			layoutCenter.setBackgroundResource(R.color.main_background);
			layoutSmall.setBackgroundResource(R.drawable.et_select_back);
			setSelectTv(smallNumView);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Read only when an available-quantity load finishes, so it can be set any time before the
	 * load completes.
	 */
	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}

	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}
	
	public void setNumBig(String numBig) {
		if(numBig != null){
			// A null argument keeps the previous value. Otherwise the value passes through
			// omitZero and then loses every "-", so a stored negative quantity is edited as its
			// magnitude.
			this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
		}
		
	}
	
	public void setNumCenter(String numCenter) {
		if(numCenter != null){
			this.numCenter = FieldLengthLimit.omitZero(numCenter).replace("-", "");
		}
	}
	
	public void setNumSmall(String numSmall) {
		if(numSmall != null){
			this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
		}
	}
	
	public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
		this.orderDtlBig = orderDtlBig;
	}

	public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
		this.orderDtlCenter = orderDtlCenter;
	}

	public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
		this.orderDtlSmall = orderDtlSmall;
	}
	
	public void setMoveDtlBig(MoveDtl moveDtlBig) {
		this.moveDtlBig = moveDtlBig;
	}

	public void setMoveDtlCenter(MoveDtl moveDtlCenter) {
		this.moveDtlCenter = moveDtlCenter;
	}

	public void setMoveDtlSmall(MoveDtl moveDtlSmall) {
		this.moveDtlSmall = moveDtlSmall;
	}
	
	public void setOrderStockDtlBig(OrderStockDtlVo orderStockDtlBig) {
		this.orderStockDtlBig = orderStockDtlBig;
	}
	
	public void setOrderStockDtlSmall(OrderStockDtlVo orderStockDtlSmall) {
		this.orderStockDtlSmall = orderStockDtlSmall;
	}
	
	public void setPurchaseDtlBig(PurchaseDtl purchaseDtlBig) {
		this.purchaseDtlBig = purchaseDtlBig;
	}

	public void setPurchaseDtlCenter(PurchaseDtl purchaseDtlCenter) {
		this.purchaseDtlCenter = purchaseDtlCenter;
	}

	public void setPurchaseDtlSmall(PurchaseDtl purchaseDtlSmall) {
		this.purchaseDtlSmall = purchaseDtlSmall;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * This id goes to the available-quantity task together with goodsId and deliveryWarehouse.
	 */
	public void setmOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setIsCarSale(boolean isCarSale) {
		this.isCarSale = isCarSale;
	}

	public void setDeliveryWarehouse(String deliveryWarehouse) {
		this.deliveryWarehouse = deliveryWarehouse;
	}
	
	public String getmOrderId() {
		return orderId;
	}
	
	/**
	 * Required before any enter or pack-up click.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
