package ue.ykx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ue.ykx.R;
import ue.ykx.util.DisplayUtils;

/**
 * Layout whose drawing (background, children and foreground) is clipped to a rounded rectangle.
 */
public class RoundCornerRelativeLayout extends RelativeLayout {

    private float cornerRadius;

    public RoundCornerRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundCornerRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyle, 0);
        // The radius is a plain float in dp, defaulting to 5. It is read from the
        // RoundCornerImageView styleable and converted to pixels at draw time.
        cornerRadius = typedArray.getFloat(0, 5);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        int width = getWidth();
        int height = getHeight();
        path.addRoundRect(new RectF(0, 0, width, height), DisplayUtils.dp2px(cornerRadius), DisplayUtils.dp2px(cornerRadius), Path.Direction.CW);
        // The clip must come before super.draw so that the background, the children and the
        // foreground are cut to the rounded rect.
        canvas.clipPath(path);
        super.draw(canvas);
    }

    /**
     * The value is in dp, like the attribute. It takes effect at the next draw.
     */
    public void setCornerSize(int radius) {
        this.cornerRadius = radius;
    }
}
