/*
 * An ImageView that draws with rounded corners by rendering itself into an off-screen bitmap,
 * erasing the four corner areas there, and then copying the bitmap to the real canvas. The corner
 * radii come from a layout attribute, or from an 8dp default scaled by screen density. init also
 * builds the erasing paint and a pre-draw listener that fills cornerSize once from the layout
 * params. draw calls the four corner helpers after super.draw, because each helper can only erase
 * pixels that have already been painted.
 */
package ue.ykx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import ue.ykx.R;

public class RoundAngleImage extends ImageView {
    /**
     * -1 means not yet computed; the pre-draw listener replaces it once, on the first pass through
     * onPreDraw.
     */
    private int cornerSize;
    /**
     * Horizontal corner radius in pixels once init has run; cornerRadiusY is the vertical one.
     */
    private int cornerRadiusX;
    private int cornerRadiusY;

    private Paint paint;
    private Paint maskPaint;

    public RoundAngleImage(Context context) {
        super(context);
        // Defaults are set before init because init uses them as the fallback values.
        cornerSize = -1;
        cornerRadiusX = 8;
        cornerRadiusY = 8;
        init(context, null);
    }

    public RoundAngleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerSize = -1;
        cornerRadiusX = 8;
        cornerRadiusY = 8;
        init(context, attrs);
    }

    public RoundAngleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cornerSize = -1;
        cornerRadiusX = 8;
        cornerRadiusY = 8;
        init(context, attrs);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImage);
            // Reads the first attribute of the RoundAngleImage styleable as a pixel size; when it
            // is absent, the 8 is kept as a raw pixel count without density scaling.
            cornerRadiusX = a.getDimensionPixelSize(0, cornerRadiusX);
            cornerRadiusY = a.getDimensionPixelSize(0, cornerRadiusY);
            a.recycle();
        } else {
            // Without attributes, the 8dp defaults are converted to pixels, e.g. density 3.0 gives
            // (int)(3.0 * 8) = 24px.
            float density = context.getResources().getDisplayMetrics().density;
            cornerRadiusX = (int)(density * (float)cornerRadiusX);
            cornerRadiusY = (int)(density * (float)cornerRadiusY);
        }

        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        // With DST_OUT, wherever this opaque paint draws, the destination pixels become
        // transparent, so its white color only matters through its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        maskPaint = new Paint();
        // A null xfermode means the finished bitmap is drawn over the screen canvas in the normal
        // way.
        maskPaint.setXfermode(null);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Width and height come straight from the layout params, so the match_parent and
                // wrap_content constants, which are negative, carry into the min; without params
                // the value is 160.
                if (cornerSize == -1) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    if (lp != null) {
                        int w = lp.width;
                        int h = lp.height;
                        cornerSize = Math.min(w, h);
                    } else {
                        cornerSize = 160;
                    }
                }
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
    }

    /**
     * 左上
     *
     * @param canvas
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        // With radius 8, the oval spans 0..16 and the arc runs from -90 (8,0) back to 180 (0,8),
        // so the closed path is the sliver between the square corner and the curve.
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 左下
     *
     * @param canvas
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(cornerRadiusX, getHeight());
        // The arc starts at 90, the bottom point (8,h), and sweeps clockwise to 180, the point
        // (0,h-8), meeting the path's first point.
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, cornerRadiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 右下
     *
     * @param canvas
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        // The arc starts at 0, the point (w,h-8), where the lines ended, and sweeps to 90, the
        // point (w-8,h).
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 右上
     *
     * @param canvas
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        // The arc starts at -90, the point (w-8,0), and sweeps clockwise to 0, the point (w,8).
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), cornerRadiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured view draws
        // normally.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        // A new ARGB_8888 buffer is made for every frame; it needs an alpha channel so the erased
        // corners stay transparent.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(getWidth(), getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Drawing into the private canvas means DST_OUT erases only this view's own pixels, not
        // whatever lies beneath it on the screen canvas.
        super.draw(c);

        drawTopLeftCorner(c);
        drawTopRightCorner(c);
        drawBottomLeftCorner(c);
        drawBottomRightCorner(c);

        canvas.drawBitmap(bitmap, 0, 0, maskPaint);
        // Frees the pixel memory right after the copy, since each frame allocates its own bitmap.
        bitmap.recycle();
    }
}
