/*
 * Base TextWatcher that hands each text change to the subclass's input method, plus a helper that
 * tidies a numeric EditText entry and returns it as a BigDecimal. formatEditTextData rewrites the
 * field through setText, which fires onTextChanged again on any attached watcher; the static
 * inCallback flag makes those nested calls return early. lastText keeps the last accepted entry so
 * that an over-limit value can be rolled back.
 */
package ue.ykx.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;

public abstract class YkxTextWatcher implements TextWatcher {
    /**
     * 最后输入框的内容
     */
    private String lastText = "";

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The flag is static, so while any instance is inside input, every instance skips its
        // changes.
        if (inCallback) {
            return;
        }

        inCallback = true;
        input(ObjectUtils.toString(s), start, before, count);
        inCallback = false;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public BigDecimal formatEditTextData(EditText editText,String data,int ...ints){
        // Delegates with hasNegativeNumber false, so the value keeps whatever sign the text has.
        return this.formatEditTextData(editText,data,false,ints);
    }

    /**
     * 格式化EditText数据格式
     * 1.整理小数点前面的零[00 转为 0,  01 转成 1]
     * 2.整理小数点
     * 3.小数点后保留位数
     * 4.数字是否大于最大值
     *
     * @param editText
     */
    public BigDecimal formatEditTextData(EditText editText,String data, boolean hasNegativeNumber, int ...ints) {
        // 1.整理小数点前面的零，小数点后面不整理
        if ("00".equals(data)) {
            data = "0";
            editText.setText("0");
            editText.setSelection("0".length());
        }

        // 1.整理小数点前面的零，小数点后面不整理
        if (isRedundantZero(data)) {
            // Removes every zero: "05" becomes "5" and "-05" becomes "-5", while "-00" becomes
            // "-", which later yields zero.
            data = data.replace("0", "");
            editText.setText(data);
            editText.setSelection(data.length());
        }

        // 2.整理小数点
        if (".".equals(data)) {
            data = "0.";
            editText.setText("0.");
            editText.setSelection("0.".length());
        }

        // 3.小数点后保留位数
        data = FieldLengthLimit.radixPointCheck(editText, data, ints);

        // 4.数字是否大于最大值
        if (FieldLengthLimit.isGreaterThanMax(data)) {
            ToastUtils.showShort(R.string.toast_beyond_max);
            data = lastText;

            editText.setText(lastText);
            editText.setSelection(lastText.length());
        } else {
            lastText = data;
        }

        BigDecimal value;
        // With hasNegativeNumber, unsigned text is made negative, so "12" returns -12, while "-12"
        // goes through the last branch unchanged.
        if (hasNegativeNumber && !data.contains("-")){
            if (StringUtils.isEmpty(data)){
                value = BigDecimal.ZERO;
            }else {
                value = new BigDecimal("-" + data);
            }
        } else if ("-".equals(data)){
            value = BigDecimal.ZERO;
        }else {
            if (StringUtils.isEmpty(data)){
                value = BigDecimal.ZERO;
            }else {
                value = NumberUtils.toBigDecimal(data);
            }
        }

        return value;
    }

    /**
     * 判断输入的内容，是否需要被格式化
     * @param inputText
     * @return
     */
    private boolean isRedundantZero(String inputText) {
        // Matches two characters starting with 0 and no point, such as "07"; "0." is excluded by
        // the point check.
        if (inputText.length() == 2 && !inputText.contains(".") && inputText.charAt(0) == '0'){
            return true;
        }

        if (inputText.length() == 3 && !inputText.contains(".") && inputText.contains("-0")){
            return true;
        }
        return false;
    }

    /**
     * 标记是否已经在回调函数中，防止进入死循环
     */
    private static boolean inCallback;

    public abstract void input(String s, int start, int before, int count);
}
