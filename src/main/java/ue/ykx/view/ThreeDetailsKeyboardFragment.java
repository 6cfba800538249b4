/*
 * A keypad fragment for editing the quantity and unit price of one goods item in three units: big,
 * center and small. Callers first store values through setOrderDtl, or through setNum and
 * setPrice. bindKeyboard then fills six text views from those cached strings, adds watchers that
 * clean up each edit, and makes the six layouts clickable so the user can pick the field to edit.
 * The enter button passes the six current texts to the Callback, and the pack-up button passes six
 * nulls, so setCallback must run before either button is pressed.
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

public class ThreeDetailsKeyboardFragment extends BaseKeyboardFragment {
    /**
     * Used without a null check in enterClick and packUpClick.
     */
    private Callback callback;
    /**
     * Cached texts written by setNum and read only in initNumAndPriceViews, so a later setNum call
     * changes no visible view until the keyboard is bound again.
     */
    private String bigNumText, centerNumText, smallNumText;
    private TextView bigNumView, centerNumView, smallNumView;
    private String bigPriceText, centerPriceText, smallPriceText;
    private TextView bigPriceView, centerPriceView, smallPriceView;
    /**
     * One detail per unit. The header shows the first non-null one, but setOrderDtl reads a field
     * from each, so all three must be non-null there.
     */
    private OrderDtlVo bigUnitDtl, centerUnitDtl, smallUnitDtl;
    private View bigNumLayout, centerNumLayout, smallNumLayout, bigPriceLayout, centerPriceLayout, smallPriceLayout;

    /**
     * The returned boolean becomes the result of enterClick or packUpClick.
     */
    public interface Callback {
        /**
         * @param bigNum      大单位数量
         * @param bigPrice    大单位价格
         * @param centerNum   中单位数量
         * @param centerPrice 中单位价格
         * @param smallNum    小单位数量
         * @param smallPrice  小单位价格
         */
        boolean callback(String bigNum, String bigPrice, String centerNum, String centerPrice, String smallNum, String smallPrice);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_three_details_keyboard;
    }

    @Override
    protected void bindKeyboard(View keyboard) {
        // Views must exist before listeners are bound, because onClick's resetBackgrounds touches
        // all six views that initNumAndPriceViews assigns.
        super.bindKeyboard(keyboard);
        initNumAndPriceViews(keyboard);
        bindClickListeners(keyboard);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Fills the header from one detail. A unit label is the yuan string plus "/" and the unit, so
     * a unit of "box" gives yuan + "/box"; an empty unit leaves the yuan string alone.
     */
    private void bindGoodsInfo(View keyboard, OrderDtlVo orderDtl) {
        TextView txtName = (TextView) keyboard.findViewById(R.id.txt_name);
        TextView txtSpec = (TextView) keyboard.findViewById(R.id.txt_spec);
        TextView txtCode = (TextView) keyboard.findViewById(R.id.txt_code);
        TextView txtLuUnit = (TextView) keyboard.findViewById(R.id.txt_unit_big);
        TextView txtMidUnit = (TextView) keyboard.findViewById(R.id.txt_unit_center);
        TextView txtUnit = (TextView) keyboard.findViewById(R.id.txt_unit_small);

        txtName.setText(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
        txtSpec.setText(StringUtils.trimToEmpty(orderDtl.getSpec()));
        // The barcode is preferred over the code. The check uses the untrimmed value, so a barcode
        // of only spaces still wins and shows as blank after trimming.
        if (StringUtils.isNotEmpty(orderDtl.getBarcode())) {
            txtCode.setText(StringUtils.trimToEmpty(orderDtl.getBarcode()));
        } else {
            txtCode.setText(StringUtils.trimToEmpty(orderDtl.getCode()));
        }
        txtLuUnit.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtl.getLuUnit())) {
            txtLuUnit.append("/" + orderDtl.getLuUnit());
        }
        txtMidUnit.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtl.getMidUnit())) {
            txtMidUnit.append("/" + orderDtl.getMidUnit());
        }
        txtUnit.setText(R.string.yuan);
        if (StringUtils.isNotEmpty(orderDtl.getUnit())) {
            txtUnit.append("/" + orderDtl.getUnit());
        }

    }

    /**
     * 绑定点击监听器
     */
    private void bindClickListeners(View keyboard) {
        bigNumLayout = keyboard.findViewById(R.id.layout_num_big);
        bigPriceLayout = keyboard.findViewById(R.id.layout_price_big);
        centerNumLayout = keyboard.findViewById(R.id.layout_num_center);
        centerPriceLayout = keyboard.findViewById(R.id.layout_price_center);
        smallNumLayout = keyboard.findViewById(R.id.layout_num_small);
        smallPriceLayout = keyboard.findViewById(R.id.layout_price_small);
        bigNumLayout.setOnClickListener(this);
        bigPriceLayout.setOnClickListener(this);
        centerNumLayout.setOnClickListener(this);
        centerPriceLayout.setOnClickListener(this);
        smallNumLayout.setOnClickListener(this);
        smallPriceLayout.setOnClickListener(this);
    }

    /**
     * 初始化数量及金额显示框
     *
     * @param keyboard fragment布局视图
     */
    private void initNumAndPriceViews(View keyboard) {

        bigNumView = (TextView) keyboard.findViewById(R.id.txt_num_big);
        bigNumView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int count, int after) {
                // A cleared field is reset to "0", so a quantity is never left empty.
                if (StringUtils.isEmpty(input)) {
                    bigNumView.setText("0");
                } else {
                    // Quantities cannot be negative: "-12" becomes "12". The price watchers below
                    // do not strip the sign.
                    if (input.contains("-")) {
                        input = input.replace("-", "");//过滤负号
                    }
                    // Trims the decimal places to the default scale that radixPointCheck applies
                    // to quantities.
                    input = FieldLengthLimit.radixPointCheck(input); //判断小数位数
                    if (FieldLengthLimit.isGreaterThanMax(input)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        // Over the limit, only the last character is dropped, which undoes a
                        // single keypress that went past the maximum.
                        input = input.substring(0, input.length() - 1);
                    }
                    bigNumView.setText(input);
                }
            }

        });
        // Set after the watcher is added, so the initial cached value also passes through it.
        bigNumView.setText(StringUtils.isNotEmpty(bigNumText) ? bigNumText : "0");

        centerNumView = (TextView) keyboard.findViewById(R.id.txt_num_center);
        centerNumView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int count, int after) {
                if (StringUtils.isEmpty(input)) {
                    centerNumView.setText("0");
                } else {
                    if (input.contains("-")) {
                        input = input.replace("-", "");//过滤负号
                    }
                    input = FieldLengthLimit.radixPointCheck(input); //判断小数位数
                    if (FieldLengthLimit.isGreaterThanMax(input)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        input = input.substring(0, input.length() - 1);
                    }
                    centerNumView.setText(input);
                }
            }

        });
        centerNumView.setText(StringUtils.isNotEmpty(centerNumText) ? centerNumText : "0");

        smallNumView = (TextView) keyboard.findViewById(R.id.txt_num_small);
        smallNumView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int count, int after) {
                if (StringUtils.isEmpty(input)) {
                    smallNumView.setText("0");
                } else {
                    if (input.contains("-")) {
                        input = input.replace("-", "");//过滤负号
                    }
                    input = FieldLengthLimit.radixPointCheck(input); //判断小数位数
                    if (FieldLengthLimit.isGreaterThanMax(input)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        input = input.substring(0, input.length() - 1);
                    }
                    smallNumView.setText(input);
                }
            }

        });
        smallNumView.setText(StringUtils.isNotEmpty(smallNumText) ? smallNumText : "0");

        // Prices are limited to UNIT_PRICE_SCALE decimal places instead of the quantity scale.
        bigPriceView = (TextView) keyboard.findViewById(R.id.txt_price_big);
        bigPriceView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int count, int after) {
                if (StringUtils.isEmpty(input)) {
                    bigPriceView.setText("0");
                } else {
                    input = FieldLengthLimit.radixPointCheck(input, FieldLengthLimit.UNIT_PRICE_SCALE); //判断小数位数
                    if (FieldLengthLimit.isGreaterThanMax(input)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        input = input.substring(0, input.length() - 1);
                    }
                    bigPriceView.setText(input);
                }
            }

        });
        bigPriceView.setText(StringUtils.isNotEmpty(bigPriceText) ? bigPriceText : "0");

        centerPriceView = (TextView) keyboard.findViewById(R.id.txt_price_center);
        centerPriceView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int count, int after) {
                if (StringUtils.isEmpty(input)) {
                    centerPriceView.setText("0");
                } else {
                    input = FieldLengthLimit.radixPointCheck(input, FieldLengthLimit.UNIT_PRICE_SCALE); //判断小数位数
                    if (FieldLengthLimit.isGreaterThanMax(input)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        input = input.substring(0, input.length() - 1);
                    }
                    centerPriceView.setText(input);
                }
            }

        });
        centerPriceView.setText(StringUtils.isNotEmpty(centerPriceText) ? centerPriceText : "0");

        smallPriceView = (TextView) keyboard.findViewById(R.id.txt_price_small);
        smallPriceView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int count, int after) {
                if (StringUtils.isEmpty(input)) {
                    smallPriceView.setText("0");
                } else {
                    input = FieldLengthLimit.radixPointCheck(input, FieldLengthLimit.UNIT_PRICE_SCALE); //判断小数位数
                    if (FieldLengthLimit.isGreaterThanMax(input)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        input = input.substring(0, input.length() - 1);
                    }
                    smallPriceView.setText(input);
                }
            }

        });
        smallPriceView.setText(StringUtils.isNotEmpty(smallPriceText) ? smallPriceText : "0");
        // The small-unit quantity starts as the selected field. No frame background is applied to
        // it here, since only onClick calls resetBackgrounds.
        setSelectTv(smallNumView);//初始化
        //绑定货品信息
        if (bigUnitDtl != null) {
            bindGoodsInfo(keyboard, bigUnitDtl);
        } else if (centerUnitDtl != null) {
            bindGoodsInfo(keyboard, centerUnitDtl);
        } else if (smallUnitDtl != null) {
            bindGoodsInfo(keyboard, smallUnitDtl);
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. Ids not listed below do nothing more here.
        super.onClick(v);
        // Each layout selects its matching text view: the frame moves to that view, then
        // setSelectTv marks it.
        switch (v.getId()) {
            case R.id.layout_num_big:
                resetBackgrounds(bigNumView);
                setSelectTv(bigNumView);
                break;
            case R.id.layout_price_big:
                resetBackgrounds(bigPriceView);
                setSelectTv(bigPriceView);
                break;
            case R.id.layout_num_small:
                resetBackgrounds(smallNumView);
                setSelectTv(smallNumView);
                break;
            case R.id.layout_price_small:
                resetBackgrounds(smallPriceView);
                setSelectTv(smallPriceView);
                break;
            case R.id.layout_num_center:
                resetBackgrounds(centerNumView);
                setSelectTv(centerNumView);
                break;
            case R.id.layout_price_center:
                resetBackgrounds(centerPriceView);
                setSelectTv(centerPriceView);
                break;
        }

    }

    /**
     * All six views get the plain background first and the chosen one gets the frame last.
     * Reversing the order would overwrite the frame.
     */
    private void resetBackgrounds(View tv) {
        bigPriceView.setBackgroundResource(R.drawable.et_background);
        bigNumView.setBackgroundResource(R.drawable.et_background);
        centerPriceView.setBackgroundResource(R.drawable.et_background);
        centerNumView.setBackgroundResource(R.drawable.et_background);
        smallPriceView.setBackgroundResource(R.drawable.et_background);
        smallNumView.setBackgroundResource(R.drawable.et_background);
        tv.setBackgroundResource(R.drawable.et_frame);
    }

    @Override
    public boolean enterClick(View v) {
        // Reads the texts exactly as shown; the watchers have already cleaned them, and no parsing
        // happens here.
        String bigNum = bigNumView.getText().toString();
        String bigPrice = bigPriceView.getText().toString();
        String centerNum = centerNumView.getText().toString();
        String centerPrice = centerPriceView.getText().toString();
        String smallNum = smallNumView.getText().toString();
        String smallPrice = smallPriceView.getText().toString();
        // The fragment returns whatever the callback returns.
        return callback.callback(bigNum, bigPrice, centerNum, centerPrice, smallNum, smallPrice);
    }

    @Override
    public boolean packUpClick(View v) {
        // Six nulls tell the callback the keyboard was closed without confirming values.
        return callback.callback(null, null, null, null, null, null);
    }

    /**
     * A null argument keeps that unit's previously cached text. Otherwise the value goes through
     * omitZero, and then every minus sign is removed.
     */
    public void setNum(String bigNum, String centerNum, String smallNum) {
        if (bigNum != null) {
            bigNumText = FieldLengthLimit.omitZero(bigNum).replace("-", "");//去除负号
        }
        if (centerNum != null) {
            centerNumText = FieldLengthLimit.omitZero(centerNum).replace("-", "");//去除负号
        }
        if (smallNum != null) {
            smallNumText = FieldLengthLimit.omitZero(smallNum).replace("-", "");//去除负号
        }
    }

    /**
     * Stores the three details and converts their sale quantity and sale price to strings.
     * Quantities use the default decimal formatting and prices use UNIT_PRICE_SCALE.
     */
    public void setOrderDtl(OrderDtlVo bigUnitDtl, OrderDtlVo centerUnitDtl, OrderDtlVo smallUnitDtl) {
        this.bigUnitDtl = bigUnitDtl;
        this.centerUnitDtl = centerUnitDtl;
        this.smallUnitDtl = smallUnitDtl;
        // Must run before the keyboard is bound, because the cached texts are only applied at that
        // point.
        this.setNum(NumberFormatUtils.formatToDecimal(bigUnitDtl.getSaleQty()),
                NumberFormatUtils.formatToDecimal(centerUnitDtl.getSaleQty()),
                NumberFormatUtils.formatToDecimal(smallUnitDtl.getSaleQty()));
        this.setPrice(NumberFormatUtils.formatToDecimal(bigUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE),
                NumberFormatUtils.formatToDecimal(centerUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE),
                NumberFormatUtils.formatToDecimal(smallUnitDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
    }

    /**
     * Like setNum, null leaves the cached text unchanged. Unlike setNum, the sign is kept.
     */
    public void setPrice(String bigPrice, String centerPrice, String smallPrice) {
        if (bigPrice != null) {
            bigPriceText = FieldLengthLimit.omitZero(bigPrice);
        }
        if (centerPrice != null) {
            centerPriceText = FieldLengthLimit.omitZero(centerPrice);
        }
        if (smallPrice != null) {
            smallPriceText = FieldLengthLimit.omitZero(smallPrice);
        }
    }
}
