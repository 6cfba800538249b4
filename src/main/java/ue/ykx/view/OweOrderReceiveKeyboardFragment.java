/*
 * Two-field numeric keyboard for receiving payment on an owed order: a bill amount and the amount
 * received this time. Values given to setBills and setThisReceiptMoney are copied into the two
 * fields when bindKeyboard runs. Tapping a row highlights it and passes its TextView to
 * setSelectTv, and each field's watcher keeps its text a non-empty number within the length limit.
 * The enter key hands both texts to the Callback, while the pack-up key hands it two nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 欠款单收款键盘：单据金额和本次收款两个输入框
 */
public class OweOrderReceiveKeyboardFragment extends BaseKeyboardFragment {

    private TextView billsText;
    private TextView thisReceiptMoneyText;
    /**
     * Preset values, read only once, in initTextViews, so they must be set before bindKeyboard
     * runs to appear in the fields.
     */
    private String bills;
    private String thisReceiptMoney;

    private View billsLayout;
    private View thisReceiptMoneyLayout;
    private View downLayout;

    private Callback callback;

    /**
     * The boolean is returned unchanged from enterClick and packUpClick; a call with both
     * arguments null means pack-up, not a confirmed entry.
     */
    public interface Callback {
        boolean callback(String bills, String thisReceiptMoney);
    }

    /**
     * Needs billsText to be assigned already, since it is passed to setSelectTv; the bills row
     * starts highlighted and the receipt row starts on the plain background.
     */
    private void initLayouts(View rootView) {
        billsLayout = rootView.findViewById(R.id.layout_bills);
        thisReceiptMoneyLayout = rootView.findViewById(R.id.layout_this_receipt_money);
        downLayout = rootView.findViewById(R.id.layout_down);

        billsLayout.setOnClickListener(this);
        thisReceiptMoneyLayout.setOnClickListener(this);
        thisReceiptMoneyLayout.setBackgroundResource(R.color.main_background);
        billsLayout.setBackgroundResource(R.drawable.et_select_back);
        setSelectTv(billsText);
    }

    private void initTextViews(View rootView) {
        billsText = (TextView) rootView.findViewById(R.id.txt_bills);
        billsText.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                // An emptied field is reset to "0" rather than left blank.
                if (StringUtils.isEmpty(s)) {
                    billsText.setText("0");
                } else {
                    String str = FieldLengthLimit.radixPointCheck(s);
                    //  作用：防止数字位数超过最大值的位数
                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        // Over the limit, the text loses its final character, e.g. "12345" becomes
                        // "1234", and a short toast explains why.
                        str = str.substring(0, str.length() - 1);
                    }
                    billsText.setText(str);
                }
            }
        });
        // Falls back to "0" when no preset was given or the preset is empty.
        billsText.setText(StringUtils.isNotEmpty(bills) ? bills : "0");

        thisReceiptMoneyText = (TextView) rootView.findViewById(R.id.txt_this_receipt_money);
        thisReceiptMoneyText.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    thisReceiptMoneyText.setText("0");
                } else {
                    String str = FieldLengthLimit.radixPointCheck(s);
                    //  作用：防止数字位数超过最大值的位数
                    if (FieldLengthLimit.isGreaterThanMax(str)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        str = str.substring(0, str.length() - 1);
                    }
                    thisReceiptMoneyText.setText(str);
                }
            }
        });
        thisReceiptMoneyText.setText(StringUtils.isNotEmpty(thisReceiptMoney) ? thisReceiptMoney : "0");

        setSelectTv(billsText);
    }

    @Override
    protected void bindKeyboard(View rootView) {
        super.bindKeyboard(rootView);

        // initTextViews must run before initLayouts, because initLayouts passes billsText to
        // setSelectTv and would otherwise pass null.
        initTextViews(rootView);
        initLayouts(rootView);
    }

    @Override
    public boolean enterClick(View rootView) {
        // Needs setCallback to have been called first; both texts go out as currently shown,
        // already normalised by the watchers.
        return callback.callback(billsText.getText().toString(), thisReceiptMoneyText.getText().toString());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_owe_order_receive_keyboard;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every view; the switch only adds highlighting and routing for the
        // two row layouts.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_bills:
                thisReceiptMoneyLayout.setBackgroundResource(R.color.main_background);
                billsLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(billsText);
                break;
            case R.id.layout_this_receipt_money:
                billsLayout.setBackgroundResource(R.color.main_background);
                thisReceiptMoneyLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(thisReceiptMoneyText);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean packUpClick(View rootView) {
        // Two nulls tell the callback that the keyboard was packed up rather than confirmed.
        return callback.callback(null, null);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 给单据金额赋值（去掉负号）
     *
     * @param bills 单据金额数据
     */
    public void setBills(String bills) {
        // Null is ignored and any earlier preset is kept; after omitZero, every "-" is removed, so
        // a negative amount is stored unsigned.
        if (bills != null) {
            bills = FieldLengthLimit.omitZero(bills);

            this.bills = bills.replace("-", "");
        }
    }

    public void setThisReceiptMoney(String thisReceiptMoney) {
        // Null is ignored; unlike setBills, a minus sign is kept.
        if (thisReceiptMoney != null) {
            this.thisReceiptMoney = FieldLengthLimit.omitZero(thisReceiptMoney);
        }
    }
}
