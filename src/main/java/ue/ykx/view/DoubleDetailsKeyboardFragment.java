/*
 * Shows a keypad screen for editing the big-pack and small-pack quantity and unit price of one
 * sale line, then hands the four entered strings to a Callback. setNum, setPrice and setOrderDtl
 * only store values in fields. bindKeyboard later builds the four input views from those fields,
 * so values stored after binding do not reach the screen. Each input view has a watcher that
 * normalises its text as it changes. Clicks on the four row layouts move the frame highlight and
 * call setSelectTv on the matching view. enterClick sends the current texts, while packUpClick
 * sends four nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 销售明细 双键盘输入界面
 */
public class DoubleDetailsKeyboardFragment extends BaseKeyboardFragment {
	/**
	 * Receives the edited values. packUpClick passes all four arguments as null, and the boolean
	 * result is returned from enterClick or packUpClick.
	 */
	public interface Callback {
		/**
		 * @param numBig
		 *            输入的大包数量
		 * @param priceBig
		 *            输入的大包价格
		 * @param numSmall
		 *            输入的小包数量
		 * @param priceSmall
		 *            输入的小包价格
		 */
		boolean callback(String numBig, String priceBig, String numSmall, String priceSmall);
	}

	private Callback callback;

	/**
	 * Initial big-pack price text, read only when initInputViews fills textPriceBig; null or empty
	 * shows "0".
	 */
	private String priceBig;

	private String priceSmall;

	private String numBig;

	private String numSmall;

	/**
	 * Order lines for the big and small pack. The big one, if non-null, supplies the goods name,
	 * spec, code and unit labels; otherwise the small one does.
	 */
	private OrderDtlVo orderDtlBig;

	private OrderDtlVo orderDtlSmall;

	private TextView textNumBig;
	private TextView textNumSmall;
	private TextView textPriceBig;
	private TextView textPriceSmall;

	/**
	 * Row containers whose clicks reach onClick; their ids decide which input gets framed.
	 */
	private View layoutNumBig;
	private View layoutPriceBig;

	private View layoutNumSmall;
	private View layoutPriceSmall;

	/**
	 * Fills the header from one order line. The barcode is shown when non-empty, otherwise the
	 * code. Each unit label becomes the yuan string followed by "/" and the unit, for example the
	 * yuan string then "/box" for a large unit of box; with no unit, only the yuan string stays.
	 */
	private void fillGoodsInfo(View view, OrderDtlVo orderDtl) {
		TextView txtName = (TextView) view.findViewById(R.id.txt_name);
		TextView txtSpec = (TextView) view.findViewById(R.id.txt_spec);
		TextView txtCode = (TextView) view.findViewById(R.id.txt_code);

		TextView txtUnitBig = (TextView) view.findViewById(R.id.txt_unit_big);
		TextView txtUnitSmall = (TextView) view.findViewById(R.id.txt_unit_small);

		txtName.setText(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
		txtSpec.setText(StringUtils.trimToEmpty(orderDtl.getSpec()));
		if (StringUtils.isNotEmpty(orderDtl.getBarcode())) {
			txtCode.setText(StringUtils.trimToEmpty(orderDtl.getBarcode()));
		} else {
			txtCode.setText(StringUtils.trimToEmpty(orderDtl.getCode()));
		}

		txtUnitBig.setText(R.string.yuan);
		if (StringUtils.isNotEmpty(orderDtl.getLuUnit())) {
			txtUnitBig.append("/" + orderDtl.getLuUnit());
		}
		txtUnitSmall.setText(R.string.yuan);
		if (StringUtils.isNotEmpty(orderDtl.getUnit())) {
			txtUnitSmall.append("/" + orderDtl.getUnit());
		}
	}

	private void initLayoutListeners(View view) {
		layoutNumBig = view.findViewById(R.id.layout_num_big);
		layoutPriceBig = view.findViewById(R.id.layout_price_big);
		layoutNumSmall = view.findViewById(R.id.layout_num_small);
		layoutPriceSmall = view.findViewById(R.id.layout_price_small);

		layoutNumBig.setOnClickListener(this);
		layoutPriceBig.setOnClickListener(this);

		layoutNumSmall.setOnClickListener(this);
		layoutPriceSmall.setOnClickListener(this);
	}

	private void initInputViews(View view) {
		textNumBig = (TextView) view.findViewById(R.id.txt_num_big);
		// Quantity watcher: empty text is replaced by "0" and every '-' is stripped, so "-3"
		// becomes "3". The text then goes through radixPointCheck at its default scale. If it
		// exceeds the maximum, a toast is shown and the final character is dropped before the text
		// is written back.
		textNumBig.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String input, int start, int before, int count) {
				String text;
				if (StringUtils.isEmpty(input)) {
					textNumBig.setText("0");
				} else {
					if (input.contains("-")) { // 过滤出 '-'
						text = input.replace("-", "");
					} else {
						text = input;
					}
					text = FieldLengthLimit.radixPointCheck(text);
					if (FieldLengthLimit.isGreaterThanMax(text)) {
						ToastUtils.showShort(R.string.toast_beyond_max);
						text = text.substring(0, text.length() - 1);
					}
					textNumBig.setText(text);
				}
			}
		});
		// Seeded after the watcher is attached, so this setText is also seen by the watcher.
		textNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

		textNumSmall = (TextView) view.findViewById(R.id.txt_num_small);
		// Same filtering as the big-pack quantity.
		textNumSmall.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String input, int start, int before, int count) {
				String text;
				if (StringUtils.isEmpty(input)) {
					textNumSmall.setText("0");
				} else {
					if (input.contains("-")) { // 过滤出 '-'
						text = input.replace("-", "");
					} else {
						text = input;
					}
					text = FieldLengthLimit.radixPointCheck(text);
					if (FieldLengthLimit.isGreaterThanMax(text)) {
						ToastUtils.showShort(R.string.toast_beyond_max);
						text = text.substring(0, text.length() - 1);
					}
					textNumSmall.setText(text);
				}
			}
		});
		textNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");
		textPriceBig = (TextView) view.findViewById(R.id.txt_price_big);
		// Price watcher: unlike the quantity fields it does not strip '-', and it limits decimals
		// with UNIT_PRICE_SCALE instead of the default scale.
		textPriceBig.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String input, int start, int before, int count) {
				if (StringUtils.isEmpty(input)) {
					textPriceBig.setText("0");
				} else {
					String text = FieldLengthLimit.radixPointCheck(input, FieldLengthLimit.UNIT_PRICE_SCALE);

					if (FieldLengthLimit.isGreaterThanMax(text)) {
						ToastUtils.showShort(R.string.toast_beyond_max);
						text = text.substring(0, text.length() - 1);
					}
					textPriceBig.setText(text);
				}
			}
		});
		textPriceBig.setText(StringUtils.isNotEmpty(priceBig) ? priceBig : "0");
		textPriceSmall = (TextView) view.findViewById(R.id.txt_price_small);
		textPriceSmall.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String input, int start, int before, int count) {
				if (StringUtils.isEmpty(input)) {
					textPriceSmall.setText("0");
				} else {
					String text = FieldLengthLimit.radixPointCheck(input, FieldLengthLimit.UNIT_PRICE_SCALE);

					if (FieldLengthLimit.isGreaterThanMax(text)) {
						ToastUtils.showShort(R.string.toast_beyond_max);
						text = text.substring(0, text.length() - 1);
					}
					textPriceSmall.setText(text);
				}
			}
		});
		textPriceSmall.setText(StringUtils.isNotEmpty(priceSmall) ? priceSmall : "0");

		// The small-pack quantity is the first setSelectTv target; no frame is applied until a row
		// is clicked.
		setSelectTv(textNumSmall);

		// Header info comes from the big-pack line when present, otherwise from the small-pack
		// line; with both null the header keeps its layout text.
		if (orderDtlBig != null) {
			fillGoodsInfo(view, orderDtlBig);
		} else if (orderDtlSmall != null) {
			fillGoodsInfo(view, orderDtlSmall);
		}
	}

	/**
	 * Resets all four inputs to the plain background, then frames the given view, so after each
	 * call only that input shows the frame.
	 */
	private void highlightInput(View inputLayout) {
		textPriceBig.setBackgroundResource(R.drawable.et_background);
		textNumBig.setBackgroundResource(R.drawable.et_background);

		textPriceSmall.setBackgroundResource(R.drawable.et_background);
		textNumSmall.setBackgroundResource(R.drawable.et_background);

		inputLayout.setBackgroundResource(R.drawable.et_frame);
	}

	@Override
	protected void bindKeyboard(View view) {
		// Inputs are built before the row listeners are attached, so the text fields exist before
		// any row click can reach onClick.
		super.bindKeyboard(view);
		initInputViews(view);
		initLayoutListeners(view);
	}

	@Override
	public boolean enterClick(View view) {
		// Reads the four views at the moment of the click and returns the callback's boolean as
		// the result.
		String tmpNumBig = textNumBig.getText().toString();
		String tmpPriceBig = textPriceBig.getText().toString();
		String tmpNumSmall = textNumSmall.getText().toString();
		String tmpPriceSmall = textPriceSmall.getText().toString();
		return callback.callback(tmpNumBig, tmpPriceBig, tmpNumSmall, tmpPriceSmall);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_double_details_keyboard;
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first; ids not listed reach default and change nothing here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_num_big:
				highlightInput(textNumBig);
				setSelectTv(textNumBig);
				break;
			case R.id.layout_price_big:
				highlightInput(textPriceBig);
				setSelectTv(textPriceBig);
				break;
			case R.id.layout_num_small:
				highlightInput(textNumSmall);
				setSelectTv(textNumSmall);
				break;
			case R.id.layout_price_small:
				highlightInput(textPriceSmall);
				setSelectTv(textPriceSmall);
				break;
			default:
				break;
		}

	}

	@Override
	public boolean packUpClick(View view) {
		// All-null arguments tell the callback that the keypad was dismissed rather than
		// confirmed.
		return callback.callback(null, null, null, null);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 设置初始数量
	 * 
	 * @param numBig
	 *            大包数量
	 * @param numSmall
	 *            小包数量
	 */
	public void setNum(String numBig, String numSmall) {
		// A null argument keeps the earlier value. A non-null one passes through omitZero and then
		// loses every '-'.
		if (numBig != null) {
			this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
		}
		if (numSmall != null) {
			this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
		}
	}

	/**
	 * 设置大小包OrderDtl,并据此设置初始数量和售价
	 * 
	 * @param orderDtlBig
	 *            大包OrderDtlVo
	 * @param orderDtlSmall
	 *            小包OrderDtlVo
	 */
	public void setOrderDtl(OrderDtlVo orderDtlBig, OrderDtlVo orderDtlSmall) {
		// Both lines must be non-null here, since each one's sale quantity and price are read.
		// Quantities are formatted plainly and prices at UNIT_PRICE_SCALE, then routed through
		// setNum and setPrice.
		this.orderDtlBig = orderDtlBig;
		this.orderDtlSmall = orderDtlSmall;
		this.setNum(NumberFormatUtils.formatToDecimal(orderDtlBig.getSaleQty())
				, NumberFormatUtils.formatToDecimal(orderDtlSmall.getSaleQty()));
		this.setPrice(NumberFormatUtils.formatToDecimal(orderDtlBig.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)
				, NumberFormatUtils.formatToDecimal(orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
	}

	/**
	 * 设置初始售价
	 * 
	 * @param priceBig
	 *            大包输入的售价
	 * @param priceSmall
	 *            小包输入的售价
	 */
	public void setPrice(String priceBig, String priceSmall) {
		// Unlike setNum, prices keep their '-' characters; only omitZero is applied, and null
		// keeps the earlier value.
		if (priceBig != null) {
			this.priceBig = FieldLengthLimit.omitZero(priceBig);
		}
		if (priceSmall != null) {
			this.priceSmall = FieldLengthLimit.omitZero(priceSmall);
		}
	}
}
