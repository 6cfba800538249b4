/*
 * A numeric keypad fragment for editing the quantity and unit price of one order detail line.
 * Callers set the line, or the raw number and price strings, and a Callback before the view is
 * bound. bindKeyboard then fills two input fields plus the goods name, spec, code and unit labels.
 * Tapping either field's layout moves input focus to it. Enter passes both current texts to the
 * callback, and collapsing the keyboard passes two nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 单据详细信息键盘
 */
public class DetailsKeyboardFragment extends BaseKeyboardFragment {
    private TextView bindNumText; // 数量
    private TextView priceText; // 单价
    private View numLayout;// 数量
    private View priceLayout; // 单价

    /**
     * Read only in findViews, so it must be set before the keyboard view is bound for the labels
     * to show.
     */
    private OrderDtlVo orderDtl;
    private String num;
    private String price;
    private Callback callback;

    private void initClickListeners(View view) {
        // 设置监听
        numLayout = view.findViewById(R.id.layout_num);
        priceLayout = view.findViewById(R.id.layout_price);

        numLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
    }

    private void findViews(View view) {
        bindNumText = (TextView) view.findViewById(R.id.txt_bind_num);
        bindNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Clearing the field puts "0" back, so the quantity is never left empty.
                if (StringUtils.isEmpty(s)) {
                    bindNumText.setText("0");
                } else {
                    String item = s;
                    // Minus signs are dropped, so typing "-12" leaves "12"; quantity is kept
                    // non-negative here.
                    if (item.contains("-")) {
                        item = item.replace("-", "");
                    }
                    item = FieldLengthLimit.radixPointCheck(item);
                    // When the value goes over the allowed maximum, the last typed character is
                    // removed and a toast is shown.
                    if (FieldLengthLimit.isGreaterThanMax(item)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        item = item.substring(0, item.length() - 1);
                    }
                    bindNumText.setText(item);
                }
            }
        });
        // Falls back to "0" when no number was preset.
        bindNumText.setText(StringUtils.isNotEmpty(num) ? num : "0");

        priceText = (TextView) view.findViewById(R.id.txt_price);
        priceText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    priceText.setText("0");
                } else {
                    String item = s;
                    // Price uses UNIT_PRICE_SCALE for its decimal check and, unlike quantity, does
                    // not strip minus signs.
                    item = FieldLengthLimit.radixPointCheck(item, FieldLengthLimit.UNIT_PRICE_SCALE);
                    if (FieldLengthLimit.isGreaterThanMax(item)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        item = item.substring(0, item.length() - 1);
                    }
                    priceText.setText(item);
                }
            }
        });
        priceText.setText(StringUtils.isNotEmpty(price) ? price : "0");
        // Quantity is the field selected when the keyboard opens.
        setSelectTv(bindNumText);
        TextView nameText = (TextView) view.findViewById(R.id.txt_name);
        TextView specText = (TextView) view.findViewById(R.id.txt_spec);
        TextView codeText = (TextView) view.findViewById(R.id.txt_code);
        TextView unitText = (TextView) view.findViewById(R.id.txt_unit);
        if (orderDtl != null) {
            nameText.setText(StringUtils.trimToEmpty(orderDtl.getGoodsName()));
            specText.setText(StringUtils.trimToEmpty(orderDtl.getSpec()));
            // The barcode is shown when it is present; otherwise the goods code is shown.
            if (StringUtils.isNotEmpty(orderDtl.getBarcode())) {
                codeText.setText(StringUtils.trimToEmpty(orderDtl.getBarcode()));
            } else {
                codeText.setText(StringUtils.trimToEmpty(orderDtl.getCode()));
            }

            unitText.setText(R.string.yuan);//默认单价单位是元
            // Whole-unit sales (entireSales) show the large unit after "元/"; any other or null
            // sale mode shows the base unit.
            if (orderDtl.getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                if (StringUtils.isNotEmpty(orderDtl.getLuUnit())) {
                    unitText.append("/" + orderDtl.getLuUnit());
                }
            } else {
                if (StringUtils.isNotEmpty(orderDtl.getUnit())) {
                    unitText.append("/" + orderDtl.getUnit());
                }
            }
        }
    }

    @Override
    protected void bindKeyboard(View view) {
        super.bindKeyboard(view);
        findViews(view);
        initClickListeners(view);
    }

    @Override
    public boolean enterClick(View view) {
        String num = bindNumText.getText().toString();
        String price = priceText.getText().toString();
        // Returns whatever the callback returns. setCallback must have been called before the user
        // presses enter.
        return callback.callback(num, price);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_details_keyboard;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_price:
                // Swaps the two backgrounds so only the selected field shows the frame, then
                // routes key input to it.
                bindNumText.setBackgroundResource(R.drawable.et_background);
                priceText.setBackgroundResource(R.drawable.et_frame);
                setSelectTv(priceText);
                break;
            case R.id.layout_num:
                priceText.setBackgroundResource(R.drawable.et_background);
                bindNumText.setBackgroundResource(R.drawable.et_frame);
                setSelectTv(bindNumText);
                break;
        }
    }

    @Override
    public boolean packUpClick(View view) {
        // Two nulls tell the callback that the keyboard was closed without confirming the values.
        return callback.callback(null, null);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setNum(String num) {
        // A null argument is ignored and the previous value is kept. Otherwise the value goes
        // through omitZero and any minus sign is removed.
        if (num != null) {
            this.num = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setOrderDtl(OrderDtlVo orderDtl) {
        this.orderDtl = orderDtl;
        // orderDtl is dereferenced here, so a null line is not accepted. The quantity and price
        // are formatted first, then stored through setNum and setPrice.
        this.setNum(NumberFormatUtils.formatToDecimal(orderDtl.getSaleQty()));
        this.setPrice(NumberFormatUtils.formatToDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
    }

    public void setPrice(String price) {
        if (price != null) {
            this.price = FieldLengthLimit.omitZero(price);
        }
    }

    public interface Callback {
        boolean callback(String num, String price);
    }
}
