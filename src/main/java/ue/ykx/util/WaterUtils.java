/*
 * Makes a copy of a bitmap with a second bitmap stamped in its lower-right corner. When isSave is
 * set, it also draws a centred title line and the current time in white near the bottom. All
 * drawing goes onto a fresh ARGB_8888 bitmap of the source size, so src itself is not drawn on.
 */
package ue.ykx.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WaterUtils {

    /**
     * 加水印 也可以加文字
     *
     * @param src       需要加水印的原图
     * @param watermark 水印
     * @param title     图片标题水印文字
     * @param isSave    是否在图片上绘制标题和当前时间文字
     * @return 带有水印的Bitmap类型图片
     */


public static Bitmap createBitmap(Bitmap src, Bitmap watermark,
                                  String title, boolean isSave) {
        if (src == null) {
        return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        // Only src is null-checked, so watermark must be non-null. Its size sets the corner
        // offset: a 1000×800 source with a 100×50 watermark puts it at (895, 745), 5 pixels in
        // from each edge.
        int wh = watermark.getHeight();
        // 创建一个新的和SRC长度宽度一样的位图
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        // 在 0，0坐标开始画入src
        cv.drawBitmap(src, 0, 0, null);
        // 在src的右下角画入水印
        cv.drawBitmap(watermark, w - ww - 5, h - wh - 5, new Paint());
        // 开始加入文字
        String strDateFormat = "yyyy-MM-dd  HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        String nowTime = sdf.format(new Date(System.currentTimeMillis()));
        // format never returns null here, so only isSave decides whether text is drawn.
        if (isSave && nowTime != null) {
            Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG);
            photoPaint.setTextSize(72);
            textPaint.setTextSize(60);
            photoPaint.setColor(Color.WHITE);
            textPaint.setColor(Color.WHITE);
            photoPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTypeface(Typeface.DEFAULT);
            photoPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Both lines are centred on x = w/2 through Align.CENTER, with baselines 136 and 64 px
            // above the bottom; on an 800-high image the title sits at y 664 and the time at y
            // 736.
            cv.drawText(title, w / 2, h - 136, photoPaint);
            cv.drawText(nowTime, w / 2, h - 64, textPaint);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();
        return newb;
    }


}
