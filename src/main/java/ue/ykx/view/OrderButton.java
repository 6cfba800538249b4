/*
 * A custom button that inflates order_button into itself, shows a label and an optional right-hand
 * icon, and keeps its own checked flag. The constructors read the OrderButton styled attributes
 * once in init. Afterwards, orderSelectOff sets the unselected look, and orderSelectOn and
 * orderSelectRedOn set two selected looks with different text colours and underline drawables. A
 * click listener is wrapped so the checked flag flips before the caller's listener runs, and
 * orderSelectOff also clears the flag.
 */
package ue.ykx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;

/**
 * <p>Description:  订单按钮</p>
 *
 */
public class OrderButton extends LinearLayout {

    private ImageView rightImage;
    private TextView textView;
    /**
     * Flipped on each click through the wrapped listener and cleared by orderSelectOff.
     */
    private boolean checked;


    public OrderButton(Context context) {
        super(context);
        // With no attributes, init only inflates the layout and finds the views; text, icon and
        // gravity keep their layout values.
        init(context, null);
    }

    public OrderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * <p>Description: 初始化自定义控件</p>
     */
    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.order_button, this);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_ob);
        rightImage = (ImageView) findViewById(android.R.id.icon);
        textView = (TextView) findViewById(android.R.id.text1);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrderButton);
            // 文字
            String text = typedArray.getString(R.styleable.OrderButton_text);
            textView.setText(ObjectUtils.toString(text));

            // 文字大小
            float textSize = typedArray.getDimensionPixelSize(R.styleable.OrderButton_textSize, -1);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            if (textSize != -1 && metrics != null) {

                // setTextSize(float) takes scaled pixels, so the pixel size is divided by
                // scaledDensity; for example, 42 px at scaledDensity 3.0 gives 14.
                float textSizeInDp = textSize / metrics.scaledDensity;
                textView.setTextSize(textSizeInDp);
            }

            // 文字颜色
            int textColor = typedArray.getColor(R.styleable.OrderButton_textColor, -10);
            // -10 serves as the "no colour given" marker, and only other values are applied.
            if (textColor != -10) {
                textView.setTextColor(textColor);
            }

            // 图标
            Drawable rightImageDrawable = typedArray.getDrawable(R.styleable.OrderButton_icon);
            // Without an icon attribute the image keeps whatever visibility the layout gives it.
            if (rightImageDrawable != null) {
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setImageDrawable(rightImageDrawable);
            }
            // 对齐方式
            int gravity = typedArray.getInt(R.styleable.OrderButton_textGravity, Gravity.CENTER);
            // Gravity is applied to the inner RelativeLayout, defaulting to centre.
            layout.setGravity(gravity);
            typedArray.recycle();
        }
    }

    public String getText() {
        return textView.getText().toString();
    }

    public boolean isChecked() {
        return checked;
    }


    /**
     * <p>Description: 设置不选中状态</p>
     */
    public void orderSelectOff() {
        // Unselected look: grey text, icon hidden, background removed and checked cleared.
        setTextColor(getResources().getColor(R.color.common_gray_text));
        setRightImage(0);
        setBackgroundResource(0);
        setChecked(false);
    }


    /**
     * <p>Description: 设置选中状态</p>
     */
    public void orderSelectOn(int resId) {
        // Unlike orderSelectOff, this leaves checked untouched; the flag changes only through the
        // click wrapper.
        setRightImage(resId);
        setTextColor(getResources().getColor(R.color.order_selected_text));
        setBackgroundResource(R.drawable.underline_green_bottom);
    }

    /**
     * <p>Description: 设置选中状态</p>
     */
    public void orderSelectRedOn(int resId) {
        setRightImage(resId);
        setTextColor(getResources().getColor(R.color.delete_back));
        setBackgroundResource(R.drawable.underline_green_bottom_red);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    /**
     * @see android.widget.LinearLayout#setOnClickListener(android.view.View.OnClickListener)
     */
    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // Each click flips checked before the caller's code runs, so the listener can read the new
        // state through isChecked. With a null listener, clicks change nothing.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    setChecked(!checked);
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * <p>Description: 设置图标</p>
     */
    public void setRightImage(int resId) {
        // An id of 0 hides the icon; this is how orderSelectOff removes it.
        if (resId != 0) {
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(resId);
        } else {
            rightImage.setVisibility(View.GONE);
        }
    }

    /**
     * @see android.widget.TextView#setText(int)
     */
    public void setText(int resId) {
        textView.setText(resId);
    }

    /**
     * @see android.widget.TextView#setText(CharSequence)
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * @see android.widget.TextView#setTextColor(int)
     */
    public void setTextColor(int resId) {
        // The argument goes straight to TextView.setTextColor, so it is a colour value; the
        // callers here resolve it with getResources().getColor first.
        textView.setTextColor(resId);
    }


}
