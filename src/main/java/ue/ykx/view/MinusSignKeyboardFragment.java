/*
 * Abstract keypad fragment that edits a TextView set through setSelectTv and allows a decimal
 * point and a leading minus sign. onCreateView inflates the subclass layout and adds a bottom
 * margin the height of the navigation bar when one is detected, then wires every key to onClick.
 * The collapse and confirm keys defer to the subclass's packUpClick and enterClick, and the
 * fragment is hidden only when those return true. The other keys edit the text directly.
 * setSelectTv must be called before any key press, because onClick reads selectTv first.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.util.LogUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 负数的虚拟键盘
 */
public abstract class MinusSignKeyboardFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	private TextView selectTv;
	protected void setupViews(View view) {
		bindClickListeners(view);
	}

	private void bindClickListeners(View view) {
		// Every listed ID must exist in the subclass layout, since findViewById returns null for a
		// missing view and the call on it would throw.
		view.findViewById(R.id.btn_num0).setOnClickListener(this);
		view.findViewById(R.id.btn_num1).setOnClickListener(this);
		view.findViewById(R.id.btn_num2).setOnClickListener(this);
		view.findViewById(R.id.btn_num3).setOnClickListener(this);
		view.findViewById(R.id.btn_num4).setOnClickListener(this);
		view.findViewById(R.id.btn_num5).setOnClickListener(this);
		view.findViewById(R.id.btn_num6).setOnClickListener(this);
		view.findViewById(R.id.btn_num7).setOnClickListener(this);
		view.findViewById(R.id.btn_num8).setOnClickListener(this);
		view.findViewById(R.id.btn_num9).setOnClickListener(this);
		view.findViewById(R.id.btn_point).setOnClickListener(this);
		view.findViewById(R.id.btn_minus_sign).setOnClickListener(this);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.btn_clear).setOnClickListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.ib_down).setOnClickListener(this);
		view.findViewById(R.id.v).setOnClickListener(this);
	}

	public abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		//底部虚拟键适配
		if(checkDeviceHasNavigationBar(getActivity()) && getVirtualKeyboardHeight() > 0){
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_number_tag);
			LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			bottomLayoutParams.setMargins(0, 0, 0, getVirtualKeyboardHeight());
			linearLayout.setLayoutParams(bottomLayoutParams);
		}
		LogUtils.i("虚拟键--", "-包含虚拟键的整体屏幕高度：" + getRealScreenHeight() + "---不包括虚拟功能高度："+getVisibleScreenHeight()+" ----虚拟键高度："+(getRealScreenHeight() - getVisibleScreenHeight()));
		setupViews(view);
		return view;
	}

	public TextView getSelectTv() {
		return selectTv;
	}

	public void setSelectTv(TextView selectTv) {
		this.selectTv = selectTv;
	}

	@Override
	public void onClick(View v) {
		// Read once before the switch; the edit rules below compare against this snapshot.
		String text = ObjectUtils.toString(selectTv.getText()); // 取出对应的text内容
		switch (v.getId()) {
			case R.id.ib_down:
			case R.id.v:
				// The subclass can veto closing by returning false.
				if (packUpClick(v)) {
					hideFragment(false);
				}
				break;
			case R.id.btn_ok:
				if (enterClick(v)) {
					hideFragment(false);
				}
				break;

			case R.id.btn_back:
				if (StringUtils.isNotEmpty(text)) {
					// Removes the last character, and an empty field is left alone.
					String newText = text.substring(0, text.length() - 1);
					selectTv.setText(newText);
				}
				break;

			case R.id.btn_clear:
				selectTv.setText("");
				break;

			default:
				if (v instanceof Button) {
					String tvText = ObjectUtils.toString(((Button) v).getText());//点击的按钮的文字
					// A point is rejected on an empty field or one that already has a point, and a
					// minus on an empty field or one that already has a minus.
					if ((".".equals(tvText) && (text.contains(".") || StringUtils.isEmpty(text)))
							||("-".equals(tvText) && (text.contains("-") || StringUtils.isEmpty(text)))) {

					} else {
						// An accepted minus replaces the whole text: "12" becomes "-", and a later
						// "5" makes "-5".
						if ("-".equals(tvText)) {//点击-直接赋值
							selectTv.setText(tvText);
						}else if (("0".equals(text)) && !".".equals(tvText)) {//如果textView是0，直接赋值
							selectTv.setText(tvText);
						} else if("-".equals(text) && ".".equals(tvText)){//当文本为"-"时，不允许点击"."

						}else {
							selectTv.append(tvText);
						}
					}
				}
				break;
		}
	}

	/**
	 * 收起键盘事件的处理
	 * @param view
	 * @return
	 */
	public abstract boolean packUpClick(View view);

	/**
	 * 确定键盘事件的处理
	 * @param view
	 * @return
	 */
	public abstract boolean enterClick(View view);

	//下面的方法：判断是否有虚拟键和获虚拟键的高-start --------------------------------------------------------
	/**
	 * 判断设备是否有底部虚拟键盘
	 *
	 * @param context
	 * @return
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		// Starts from the framework bool config_showNavigationBar, and stays false if that
		// resource is missing.
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		//获取资源id
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");

		if (id > 0) {
			//默认为false——》没有底部虚拟键盘
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			//获取系统属性类的get方法
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method method = systemPropertiesClass.getMethod("get", String.class);

			//3、反射执行method方法获取值
			String navBarOverride = (String)method.invoke(systemPropertiesClass,"qemu.hw.mainkeys");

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
	 * 获取底部虚拟键盘高度
	 *
	 * @return
	 */
	private int getVirtualKeyboardHeight() {
		// 获取包含虚拟功能键整个屏幕的高度 - 不包括虚拟功能键的高度即得到虚拟功能键的高度
		return getRealScreenHeight() - getVisibleScreenHeight();
	}

	/**
	 * 获取不包含导航栏的屏幕高度
	 *
	 * @return
	 */
	private int getVisibleScreenHeight() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		//即使有虚拟键，获取到的值也不包含虚拟键
		return display.getHeight();
	}

	/**
	 * 获取包含导航栏的整个屏幕的高度
	 *
	 * @return
	 */
	private int getRealScreenHeight() {
		// Stays 0 if reflection fails, which makes the computed bar height negative, so the > 0
		// check in onCreateView skips the margin.
		int realScreenHeight = 0;

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		//包含虚拟键的方式获取屏幕的高度
		DisplayMetrics displayMetrics = new DisplayMetrics();

		try {
			// getRealMetrics fills displayMetrics with the full display size, including the
			// navigation bar.
			Class<?> cls = Class.forName("android.view.Display");
			Method method = cls.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);

			realScreenHeight = displayMetrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realScreenHeight;
	}

}
//判断是否有虚拟键和获虚拟键的高-end --------------------------------------------------------
