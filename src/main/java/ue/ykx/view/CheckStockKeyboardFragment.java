/*
 * An on-screen keyboard for entering a stock count in up to three units: big, center and small.
 * The owner first passes in the starting amounts, the goods stock record and a Callback.
 * bindKeyboard then fills each field, attaches input filters, shows the unit names, and sets which
 * rows are visible and which one takes keyboard input. On enter, each field's "a+b" entry is
 * combined into one number and all three go to the callback. Packing up the keyboard sends three
 * nulls instead.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * Extends BaseKeyboardFragment, which handles the key presses; this class only picks the target
 * field through setSelectTv and shapes the field values.
 */
public class CheckStockKeyboardFragment extends BaseKeyboardFragment {
    private TextView bigNumText;
    private TextView centerNumText;
    private TextView smallNumText;

    /**
     * Starting values taken from setNumBig/Center/Small. When one is unset or empty, its field
     * starts at "0".
     */
    private String bigNumInit;
    private String centerNumInit;
    private String smallNumInit;

    private Callback callback;
    private View bigLayout;
    private View centerLayout;
    private View smallLayout;
    private View downLayout;

    /**
     * Read only while the view is bound, so setGoodsStockVo must be called before then to affect
     * the layout and unit labels.
     */
    private GoodsStockVo goodsStockVo;

    /**
     * Runs after initNumInputs, so the selection made here replaces the big-field default set
     * there.
     */
    private void initLayouts(View view) {
        bigLayout = view.findViewById(R.id.layout_big);
        centerLayout = view.findViewById(R.id.layout_center);
        smallLayout = view.findViewById(R.id.layout_small);
        downLayout = view.findViewById(R.id.layout_down);

        bigLayout.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);

        // The user preference decides whether the big or the small row starts highlighted and
        // receives input; when the preference is missing it defaults to true, which means big.
        boolean isDefaultBig = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true);
        if (isDefaultBig) {
            bigLayout.setBackgroundResource(R.drawable.et_select_back);
            smallLayout.setBackgroundResource(R.color.main_background);
            setSelectTv(bigNumText);
        } else {
            bigLayout.setBackgroundResource(R.color.main_background);
            smallLayout.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(smallNumText);
        }

        // With no stock record or no sale mode, all three rows stay visible and the preference
        // decides the selection.
        if (goodsStockVo != null && goodsStockVo.getSaleMode() != null) {
            if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三单位
                // Three-unit sales keep all three rows; only downLayout is hidden.
                downLayout.setVisibility(View.GONE);
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                // Bulk sales drop just the center row and its divider, leaving big and small.
                centerLayout.setVisibility(View.GONE);
                view.findViewById(R.id.v_line_center).setVisibility(View.GONE);
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                centerLayout.setVisibility(View.GONE);
                smallLayout.setVisibility(View.GONE);
                view.findViewById(R.id.v_line_center).setVisibility(View.GONE);
                view.findViewById(R.id.v_line_small).setVisibility(View.GONE);

                // Big is forced here because the small row is hidden, even if the preference chose
                // small.
                bigLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(bigNumText);
            } else {
                // Any other non-null sale mode leaves only the small row, and the selection moves
                // to it whatever the preference said.
                bigLayout.setVisibility(View.GONE);
                centerLayout.setVisibility(View.GONE);
                view.findViewById(R.id.v_line_big).setVisibility(View.GONE);
                view.findViewById(R.id.v_line_center).setVisibility(View.GONE);

                smallLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(smallNumText);
            }
        }

    }

    /**
     * All three fields share the same filter. Empty text is turned back into "0". Text with a "+"
     * is split at the first plus, and only the plus and the text after it go through
     * radixPointCheck. For "12+3.5", "12" is kept as is and "+3.5" is checked. If the result
     * passes the length/size limit, a toast is shown and the last character is dropped.
     */
    private void initNumInputs(View view) {
        //大单位数量
        bigNumText = (TextView) view.findViewById(R.id.txt_num_big);
        bigNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    bigNumText.setText("0");
                } else {
                    String num;
                    if (s.toString().contains("+")) {
                        String s1 = s.toString().substring(0, s.toString().indexOf("+"));    //加号前
                        String s2 = s.toString().substring(s.toString().indexOf("+"), s.toString().length());   //加号及之后

                        s2 = FieldLengthLimit.radixPointCheck(s2);
                        num = s1 + s2;
                    } else {
                        num = FieldLengthLimit.radixPointCheck(s.toString());
                    }
                    if (FieldLengthLimit.isGreaterThanMax(num)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        num = num.substring(0, num.length() - 1);
                    }
                    bigNumText.setText(num);
                }
            }
        });
        // The initial value is set after the watcher is attached, so it passes through the same
        // filter.
        bigNumText.setText(StringUtils.isNotEmpty(bigNumInit) ? bigNumInit : "0");

        //中单位数量
        centerNumText = (TextView) view.findViewById(R.id.txt_num_center);
        centerNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    centerNumText.setText("0");
                } else {
                    String num;
                    if (s.toString().contains("+")) {
                        String s1 = s.toString().substring(0, s.toString().indexOf("+"));    //加号前
                        String s2 = s.toString().substring(s.toString().indexOf("+"), s.toString().length());   //加号及之后

                        s2 = FieldLengthLimit.radixPointCheck(s2);

                        num = s1 + s2;
                    } else {
                        num = FieldLengthLimit.radixPointCheck(s.toString());
                    }
                    if (FieldLengthLimit.isGreaterThanMax(num)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        num = num.substring(0, num.length() - 1);
                    }
                    centerNumText.setText(num);
                }
            }
        });
        centerNumText.setText(StringUtils.isNotEmpty(centerNumInit) ? centerNumInit : "0");

        //小单位数量
        smallNumText = (TextView) view.findViewById(R.id.txt_num_small);
        smallNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    smallNumText.setText("0");
                } else {
                    String num;
                    if (s.toString().contains("+")) {
                        String s1 = s.toString().substring(0, s.toString().indexOf("+"));    //加号前
                        String s2 = s.toString().substring(s.toString().indexOf("+"), s.toString().length());   //加号及之后

                        s2 = FieldLengthLimit.radixPointCheck(s2);

                        num = s1 + s2;
                    } else {
                        num = FieldLengthLimit.radixPointCheck(s.toString());
                    }
                    if (FieldLengthLimit.isGreaterThanMax(num)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        num = num.substring(0, num.length() - 1);
                    }
                    smallNumText.setText(num);
                }
            }
        });
        smallNumText.setText(StringUtils.isNotEmpty(smallNumInit) ? smallNumInit : "0");

        // Unit captions come from the stock record when it has them; empty names keep the layout's
        // default text.
        TextView bigText = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView centerText = (TextView) view.findViewById(R.id.txt_unit_center);
        TextView smallText = (TextView) view.findViewById(R.id.txt_unit_small);

        if (goodsStockVo != null) {
            if (StringUtils.isNotEmpty(goodsStockVo.getLuUnit())) {
                bigText.setText(goodsStockVo.getLuUnit());
            }
            if (StringUtils.isNotEmpty(goodsStockVo.getMidUnit())) {
                centerText.setText(goodsStockVo.getMidUnit());
            }
            if (StringUtils.isNotEmpty(goodsStockVo.getUnit())) {
                smallText.setText(goodsStockVo.getUnit());
            }
        }

        // Makes the big field the default input target; initLayouts may change this right after.
        setSelectTv(bigNumText);
    }

    /**
     * Base keyboard wiring comes first, then the fields, then the layouts, which depend on the
     * fields being found.
     */
    @Override
    protected void bindKeyboard(View view) {
        super.bindKeyboard(view);
        initNumInputs(view);
        initLayouts(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_check_stock_keyboard;
    }

    /**
     * Each field is split on a literal plus. Exactly two parts are converted to BigDecimal and
     * combined with NumberUtils.add, so "5+3" yields the result for 5 and 3. Any other split
     * strips the plus signs; "5+" splits to just "5" because Java drops trailing empty parts. The
     * callback's return value is passed back to the base keyboard.
     */
    @Override
    public boolean enterClick(View view) {
        String num1 = bigNumText.getText().toString();
        String num2 = centerNumText.getText().toString();
        String num3 = smallNumText.getText().toString();

        if (StringUtils.isNotEmpty(num1)) {
            String[] s = num1.split("[+]");
            if (s != null && s.length == 2) {
                num1 = NumberUtils.add(NumberUtils.toBigDecimal(s[0]), NumberUtils.toBigDecimal(s[1])).toString();
            } else {
                num1 = num1.replace("+", "");
            }
        }

        if (StringUtils.isNotEmpty(num2)) {
            String[] s = num2.split("[+]");
            if (s != null && s.length == 2) {
                num2 = NumberUtils.add(NumberUtils.toBigDecimal(s[0]), NumberUtils.toBigDecimal(s[1])).toString();
            } else {
                num2 = num2.replace("+", "");
            }
        }

        if (StringUtils.isNotEmpty(num3)) {
            String[] s = num3.split("[+]");
            if (s != null && s.length == 2) {
                num3 = NumberUtils.add(NumberUtils.toBigDecimal(s[0]), NumberUtils.toBigDecimal(s[1])).toString();
            } else {
                num3 = num3.replace("+", "");
            }
        }

        return callback.callback(num1, num2, num3);
    }

    /**
     * Nulls for all three tell the callback that the keyboard closed without confirming.
     */
    @Override
    public boolean packUpClick(View view) {
        return callback.callback(null, null, null);
    }

    /**
     * The base class handles the keys first. A tap on a row highlights it, clears the other two
     * rows and makes that row's field the input target.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_big:
                centerLayout.setBackgroundResource(R.color.main_background);
                smallLayout.setBackgroundResource(R.color.main_background);
                bigLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(bigNumText);
                break;
            case R.id.layout_center:
                bigLayout.setBackgroundResource(R.color.main_background);
                smallLayout.setBackgroundResource(R.color.main_background);
                centerLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(centerNumText);
                break;
            case R.id.layout_small:
                bigLayout.setBackgroundResource(R.color.main_background);
                centerLayout.setBackgroundResource(R.color.main_background);
                smallLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(smallNumText);
                break;
        }
    }

    /**
     * Null leaves the previous start value in place. Otherwise the value goes through omitZero,
     * then every minus sign is removed, so a negative stock amount shows as its magnitude. The
     * same applies to setNumBig and setNumCenter.
     */
    public void setNumSmall(String stockAmount) {
        if (stockAmount != null) {
            smallNumInit = FieldLengthLimit.omitZero(stockAmount);
            smallNumInit = smallNumInit.replace("-", "");
        }
    }

    public void setNumBig(String stockAmountLu) {
        if (stockAmountLu != null) {
            bigNumInit = FieldLengthLimit.omitZero(stockAmountLu);
            bigNumInit = bigNumInit.replace("-", "");
        }
    }

    public void setNumCenter(String stockAmountMid) {
        if (stockAmountMid != null) {
            centerNumInit = FieldLengthLimit.omitZero(stockAmountMid);
            centerNumInit = centerNumInit.replace("-", "");
        }
    }

    /**
     * Must be set before enter or pack-up is pressed, since both call it without a null check.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setGoodsStockVo(GoodsStockVo goodsStockVo) {
        this.goodsStockVo = goodsStockVo;
    }

    /**
     * Receives the big, center and small amounts as strings, or three nulls when the keyboard is
     * packed up.
     */
    public interface Callback {
        public boolean callback(String txtBigNum, String txtCenterNum, String txtSmallNum);
    }
}
