/*
 * Abstract numeric keypad fragment that edits whichever TextView was passed to setSelectTv.
 * onCreateView inflates the subclass layout, lifts the key area above a software navigation bar
 * when one is found, and routes every key to onClick. onClick rewrites the target text so that it
 * holds at most one leading '-', at most one '+' between two terms, one decimal point per term and
 * no redundant leading zero. The collapse and OK keys ask the subclass via packUpClick or
 * enterClick, and the fragment hides only when the subclass returns true.
 */
package ue.ykx.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Method;

import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 基础 数字键盘
 */
public abstract class BaseKeyboardFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Target of every key press; onClick reads it without a null check, so it must be set before
     * the first key is pressed.
     */
    private TextView selectTv;

    /**
     * 必须调用 setSelectTv
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout must contain all the key ids bound below, and also layout_number_tag
        // when a navigation bar is found, since each lookup is used without a null check.
        View view = inflater.inflate(getLayoutId(), container, false);

        // The bottom margin equals the real screen height minus the usable display height. For
        // example, 1920 real and 1794 usable give a 126 px margin. If the real height lookup fails
        // it returns 0, the difference is negative, and no margin is set.
        if (checkDeviceHasNavigationBar(getActivity()) && getVirtualKeyHeight() > 0) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_number_tag);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            params.setMargins(0, 0, 0, getVirtualKeyHeight());
            linearLayout.setLayoutParams(params);
        }
        LogUtils.i("虚拟键--", "-包含虚拟键的整体屏幕高度：" + getRealScreenHeight() + "---不包括虚拟功能高度：" + getDisplayHeight() + " ----虚拟键高度：" + (getRealScreenHeight() - getDisplayHeight()));
        bindKeyboard(view);
        return view;
    }

    public abstract int getLayoutId();

    /**
     * Overridable hook for subclasses that need extra bindings; an override should still call this
     * to keep the standard keys working.
     */
    protected void bindKeyboard(View view) {
        bindKeyboardButtons(view);
    }

    private void bindKeyboardButtons(View view) {
        Button btnMinusSign = (Button) view.findViewById(R.id.btn_minus_sign);
        btnMinusSign.setOnClickListener(this);
        Button btnPlusSign = (Button) view.findViewById(R.id.btn_plus_sign);
        btnPlusSign.setOnClickListener(this);
        Button btnNum0 = (Button) view.findViewById(R.id.btn_num0);
        btnNum0.setOnClickListener(this);
        Button btnNum1 = (Button) view.findViewById(R.id.btn_num1);
        btnNum1.setOnClickListener(this);
        Button btnNum2 = (Button) view.findViewById(R.id.btn_num2);
        btnNum2.setOnClickListener(this);
        Button btnNum3 = (Button) view.findViewById(R.id.btn_num3);
        btnNum3.setOnClickListener(this);
        Button btnNum4 = (Button) view.findViewById(R.id.btn_num4);
        btnNum4.setOnClickListener(this);
        Button btnNum5 = (Button) view.findViewById(R.id.btn_num5);
        btnNum5.setOnClickListener(this);
        Button btnNum6 = (Button) view.findViewById(R.id.btn_num6);
        btnNum6.setOnClickListener(this);
        Button btnNum7 = (Button) view.findViewById(R.id.btn_num7);
        btnNum7.setOnClickListener(this);
        Button btnNum8 = (Button) view.findViewById(R.id.btn_num8);
        btnNum8.setOnClickListener(this);
        Button btnNum9 = (Button) view.findViewById(R.id.btn_num9);
        btnNum9.setOnClickListener(this);
        Button btnPoint = (Button) view.findViewById(R.id.btn_point);
        btnPoint.setOnClickListener(this);
        Button btnBack = (Button) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        Button btnClear = (Button) view.findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(this);
        Button btnOK = (Button) view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(this);
        ImageButton ibDown = (ImageButton) view.findViewById(R.id.ib_down);
        ibDown.setOnClickListener(this);
        // This view acts as a tap-outside area and is handled the same way as the down button.
        View vZoneDown = view.findViewById(R.id.v);
        vZoneDown.setOnClickListener(this);
    }

    public TextView getSelectTv() {
        return selectTv;
    }

    public void setSelectTv(TextView selectTv) {
        this.selectTv = selectTv;
    }

    @Override
    public void onClick(View v) {
        String previewText = ObjectUtils.toString(selectTv.getText());
        String key;
        switch (v.getId()) {
            case R.id.v:
            case R.id.ib_down:
                // Collapsing is delegated to the subclass, and the fragment hides only when
                // packUpClick returns true.
                if(packUpClick(v)){hideFragment(false);};
                break;
            case R.id.btn_back:
                // Backspace removes the last character and does nothing on empty text.
                if (StringUtils.isNotEmpty(previewText)) {
                    previewText = previewText.substring(0, previewText.length() - 1);
                    selectTv.setText(previewText);
                }
                break;
            case R.id.btn_ok:
                if(enterClick(v)){hideFragment(false);};
                break;
            case R.id.btn_clear:
                previewText = "";
                selectTv.setText(previewText);
                break;
            default:
                // Digit, sign and point keys are identified by their button label, so the labels
                // must be exactly "0"-"9", "+", "-" and ".".
                if (v instanceof Button) {
                    key = ObjectUtils.toString(((Button) v).getText());
                    // '+' and '-' are both refused on empty text and when that sign is already
                    // present, so each appears at most once.
                    if ("+".equals(key) && (StringUtils.isEmpty(previewText) || previewText.contains("+"))) {
                        break;
                    }
                    if ("-".equals(key) && (StringUtils.isEmpty(previewText) || previewText.contains("-"))) {
                        break;
                    }
                    // Once a '+' exists, keys other than '-' follow second-term rules: one point
                    // after '+', no point directly after '+', and no second zero after "+0". A
                    // digit replaces the lone zero, so "5+0" followed by '3' becomes "5+3".
                    if (StringUtils.isNotEmpty(previewText) && previewText.contains("+") && !"-".equals(key)) {
                        //已经输入了加号的情况下走下面
                        int plusIndex = previewText.indexOf("+");
                        // The substring starts at the '+', so a point in the first term does not
                        // block one in the second.
                        if (".".equals(key) && previewText.substring(plusIndex, previewText.length()).contains(".")) {
                            break;
                        }
                        if ("0".equals(key) && previewText.substring(plusIndex, previewText.length()).equals("+0")) {
                            break;
                        }
                        if (".".equals(key) && previewText.charAt(previewText.length() - 1) == '+') {
                            break;

                        }
                        if (!".".equals(key) && previewText.substring(plusIndex, previewText.length()).equals("+0")) {
                            previewText = previewText.substring(0, previewText.length() - 1);
                            selectTv.setText(previewText + key);
                            break;
                        }
                        selectTv.append(key);
                        break;
                    }
                    // In the first term a point is refused on empty text or when one already
                    // exists, so "1.5" cannot become "1.5.".
                    if (".".equals(key) && (StringUtils.isEmpty(previewText) || previewText.contains("."))) {
                        break;
                    }
                    // '-' is always put at the front, so "12" becomes "-12". A lone "0" becomes
                    // just "-", so the next digit does not follow a zero.
                    if ("-".equals(key) && !previewText.contains("-")) {
                        if ("0".equals(previewText) && "-".equals(key)) {
                            selectTv.setText(key);
                            break;
                        }
                        selectTv.setText(key + previewText);
                        break;
                    }

                    // Prevents "-00".
                    if ("-0".equals(previewText) && "0".equals(key)) {
                        break;
                    }

                    // A '+' cannot follow a bare zero, because the first term would carry no
                    // value.
                    if (("0".equals(previewText) || "0.".equals(previewText)) && "+".equals(key)) {
                        break;
                    }
                    // A point typed after a lone '-' gets a leading zero, so "-" becomes "-0.".
                    if ("-".equals(previewText) && ".".equals(key)) {
                        selectTv.setText("-0" + key);
                        break;
                    }
                    // A digit replaces a lone "0", so "0" then '7' gives "7" rather than "07"; a
                    // point is appended instead, giving "0.".
                    if ("0".equals(previewText) && !".".equals(key)) {
                        selectTv.setText(key);
                        break;
                    }
                    selectTv.append(key);
                }
                break;
        }
    }

    private int getVirtualKeyHeight() {

        return getRealScreenHeight() - getDisplayHeight();
    }

    private int getDisplayHeight() {

        // Usable height, which excludes a software navigation bar.
        return getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    private int getRealScreenHeight() {

        // Calls Display.getRealMetrics through reflection; on any exception it prints the stack
        // trace and returns 0, which the caller treats as no navigation bar height.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int heightPixels = 0;
        try {
            @SuppressWarnings({"rawtypes", "unchecked"})
            Class displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            heightPixels = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heightPixels;
    }

    /**
     * 检查是否存在虚拟按键栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {

        // Starts from the framework boolean config_showNavigationBar. The system property
        // qemu.hw.mainkeys then overrides it: "1" forces false and "0" forces true, while any
        // other value keeps the resource result. Reflection failures are swallowed.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            @SuppressWarnings("rawtypes")
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Called for the down button and the outside area; return true to have the fragment hidden.
     */
    public abstract boolean packUpClick(View v);

    /**
     * Called for the OK key; return true to hide the keypad, or false to keep it open, for example
     * when the entered text is rejected.
     */
    public abstract boolean enterClick(View v);
}
