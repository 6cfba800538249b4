/*
 * Quantity keypad built on BaseKeyboardFragment. After the base binding, initViews shows the
 * recent discount row when the stored rate is non-zero. For non-car sales it shows the
 * sellable-quantity row and loads that quantity in the background. It also installs a watcher that
 * keeps the field non-empty and within the length limit, and seeds the field from setText. The
 * setters must run before the view is bound, because initViews reads isCarSale, goodsId, orderId,
 * deliveryWarehouse, mText and saleUnit. The confirm and collapse keys report to KeyboardCallback
 * when it is set, and otherwise to Callback.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 数字键盘
 */
public class NumberKeyboardFragment extends BaseKeyboardFragment {
	/**
	 * Sent back only through KeyboardCallback on confirm.
	 */
	private int position;
	private KeyboardCallback keyboardCallback;
	private Callback callback;
	private TextView numText;
	private TextView saleQtyText;
	private TableRow recentDiscountRow;  //最近优惠行Row
	private TextView recentDiscountRateText; //最近优惠率
	private View recentDiscountRateView;//优惠率下面的横线
	private TableRow saleQtyRow; //可销售数量行Row
	private View lineView; //可销售数量上面的横线
	private String goodsId;
	private String mText;
	private String orderId;
	private String deliveryWarehouse;
	/**
	 * Formatted string that stays "0" until the load succeeds; it is passed to Callback on
	 * confirm.
	 */
	private String availableQty = "0";
	private String saleUnit; //销售单位
	private int recentDiscount = 0;//最近优惠率
	/**
	 * True hides the quantity row and skips the network load.
	 */
	private boolean isCarSale = true;//是否车销，默认是车销

	public boolean enterClick(View view) {
		String numText_ =  ObjectUtils.toString(numText.getText());
		String availableQtyText =  ObjectUtils.toString(availableQty);
		// The deprecated KeyboardCallback wins when both are set. At least one of the two must be
		// set before confirm or collapse is pressed.
		return keyboardCallback != null ? keyboardCallback.callback(position, numText_) : callback.callback(numText_, availableQtyText);
	}

	public boolean packUpClick(View view) {
		// Collapse reports position -1 with null text, or two nulls, so the receiver can tell it
		// apart from confirm.
		return keyboardCallback != null ? keyboardCallback.callback(- 1, null) : callback.callback(null, null);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_number_keyboard;
	}

	@Override
	protected void bindKeyboard(View view) {
		super.bindKeyboard(view);
		initViews(view);
	}

	private void initViews(View view) {
		recentDiscountRateText = (TextView) view.findViewById(R.id.txt_recent_discount_rate);
		recentDiscountRateView = view.findViewById(R.id.v_recent_discount_rate);
		recentDiscountRow = (TableRow) view.findViewById(R.id.tr_recent_discount_rate);
		// Read from the "num" preferences under "discount"; the default 0 hides the row and its
		// divider.
		recentDiscount = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
		if (0!=recentDiscount ){
			recentDiscountRow.setVisibility(View.VISIBLE);
			recentDiscountRateView.setVisibility(View.VISIBLE);
			recentDiscountRateText.setText(String.valueOf(recentDiscount) + "%");
		} else {
			recentDiscountRow.setVisibility(View.GONE);
			recentDiscountRateView.setVisibility(View.GONE);
		}

		lineView = (View) view.findViewById(R.id.v_line);
		saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
		saleQtyText = (TextView) view.findViewById(R.id.txt_sale_qty);
		if (isCarSale) {//车销时，隐藏可销售数量
			lineView.setVisibility(View.GONE);
			saleQtyRow.setVisibility(View.GONE);
		} else {
			lineView.setVisibility(View.VISIBLE);
			saleQtyRow.setVisibility(View.VISIBLE);
			loadAvailableQty();
		}

		numText = (TextView) view.findViewById(R.id.txt_num);
		numText.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String input, int start, int before, int count) {
				// Emptying the field puts "0" back, so deleting the last digit leaves "0".
				if (StringUtils.isEmpty(input)) {
					numText.setText("0");
				} else {
					String formatInput = FieldLengthLimit.radixPointCheck(input);
					if (FieldLengthLimit.isGreaterThanMax(formatInput)) {
						ToastUtils.showShort(R.string.toast_beyond_max);
						// Input over the maximum loses its last character, which undoes the key
						// that pushed it over.
						formatInput = formatInput.substring(0, formatInput.length() - 1);
					}
					numText.setText(formatInput);
				}
			}

		});
		// mText has already had "-" and "," removed by setText; without it the field starts at
		// "0".
		numText.setText(StringUtils.isNotEmpty(mText) ? mText : "0");
		setSelectTv(numText);
	}

	private void loadAvailableQty() {
		LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
		loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
			@Override
			public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
				// A non-success status leaves availableQty and the label as they were, while a
				// null result resets both to "0".
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							Map goods = result.getGoods();
							if (goods != null && goods.size() > 0) {
								if (goods.get("availableQty") != null) {
									// The label shows the formatted quantity followed by the unit,
									// for example "12" plus the sale unit.
									availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.get("availableQty"));
									saleQtyText.setText(availableQty + ObjectUtils.toString(saleUnit));
								} else {
									availableQty = "0";
									saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
								}
							} else {
								availableQty = "0";
								saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
							}
							break;
						default:
							break;
					}
				} else {
					availableQty = "0";
					saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
				}
			}
		});
		// Runs asynchronously, so a confirm pressed before the result arrives reports the default
		// "0".
		loadGoodsAvailableQtyAsyncTask.execute();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setKeyboardCallback(KeyboardCallback keyboardCallback) {
		this.keyboardCallback = keyboardCallback;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setText(String text) {
		if (StringUtils.isNotEmpty(text)) {
			// Example: "-1,200" becomes "1200". A null or empty argument leaves mText unchanged.
			mText = text.replace("-", "");
			if (StringUtils.isNotEmpty(mText)) {
				mText = mText.replace(",", "");
			}
		}
	}

	public void setIsCarSale(boolean isCarSale) {
		this.isCarSale = isCarSale;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setmOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setdDeliveryWarehouse(String deliveryWarehouse) {
		this.deliveryWarehouse = deliveryWarehouse;
	}

	public void setSaleUnit(String saleUnit) {
		this.saleUnit = saleUnit;
	}

	public String getmOrderId() {
		return orderId;
	}

	public interface Callback {

		/**
		 * On collapse both arguments are null.
		 */
		boolean callback(String numText, String availableQty);

	}

	/**
	 * Still checked before Callback in enterClick and packUpClick.
	 */
	@Deprecated
	public interface KeyboardCallback {

		boolean callback(int position, String numText);
	}

}
