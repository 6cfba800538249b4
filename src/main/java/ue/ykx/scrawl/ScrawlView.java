/*
 * A drawing pad that paints finger strokes as line segments onto a screen-sized copy of a
 * background image and can write the result to a PNG file. Each touch updates the current point
 * and invalidates the view, and onDraw calls HandWriting, which draws one segment from the last
 * point to the current one and re-creates both handlers. Message 1 on handler moves the current
 * point into the last point. Message 2 on saveHandler snapshots the picture, posts message 3 to
 * ScrawlActivity.messageHandler, saves the file and reports its path through the callback.
 */
package ue.ykx.scrawl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.util.ScreenInfo;

public class ScrawlView extends View {

    /**
     * Null until clear() runs; after that, strokes are drawn into this bitmap instead of
     * backgroundCopy.
     */
    private Bitmap clearedBitmap;
    private float currentX = 0, currentY = 0, lastX = 0, lastY = 0;
    /* 随触屏事件而更新的X坐标与Y坐标 */
    private boolean isDrawing = true;
    /**
     * Nothing resets this flag, so once set it stays true for the life of the view.
     */
    private boolean isCleared = false;
    private int color = Color.BLACK;
    private Paint paint;
    private float strokeWidth = 16f;
    private Bitmap savedBitmap = null;
    /**
     * Scaled to the screen width minus dpCpx(8) and the screen height minus dpCpx(56), and built
     * when the view is constructed; clear() takes fresh copies of it.
     */
    private Bitmap backgroundBitmap = Bitmap.createScaledBitmap(BitmapFactory
            .decodeResource(getResources(), R.mipmap.scrawl_back)
            .copy(Bitmap.Config.ARGB_8888, true), ScreenInfo.WIDTH - ScreenInfo.dpCpx(8), ScreenInfo.HEIGHT - ScreenInfo.dpCpx(56), true);
    private Bitmap backgroundCopy = Bitmap.createBitmap(backgroundBitmap);

    private ScrawlCallback callback;

    /**
     * Assigned anew on every HandWriting call, so it is null until the first draw, and
     * onTouchEvent sends to it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler;
    public Handler saveHandler;

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
    }

    // 保存到Sdcard中
    private String saveToFile(Bitmap bitmap, String fileName) throws IOException {

        // 选定保存的文件目录
        File dir = new File(CommonAttributes.IMAGE_DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // 选定保存的文件
        fileName = UUIDUtils.generate();
        // The file is named by UUIDUtils.generate(), so the date-based fileName passed in is
        // replaced.
        File myCaptureFile = new File(dir, fileName);

        FileOutputStream fos = null;
        String rt = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            // rt is set to the path whether or not compress reports success; it stays null only if
            // an exception is thrown.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
                fos.close();
                Log.i("Scrawl", "ok_save_sd");
            }
            rt = myCaptureFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rt;
    }

    public Bitmap HandWriting(Bitmap sourceMap) {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    lastX = currentX;
                    lastY = currentY;
                }
                super.handleMessage(msg);
            }
        };

        Canvas canvas = null;
        // Strokes go either to the cleared copy or to the bitmap passed in, and the same bitmap is
        // returned.
        if (isCleared) {
            canvas = new Canvas(clearedBitmap);
            Log.i("Scrawl", "canvas ");
        } else {
            canvas = new Canvas(sourceMap);
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        // isDrawing is false right after ACTION_DOWN, so a new stroke is not joined to where the
        // last one ended.
        if (isDrawing)
            canvas.drawLine(lastX, lastY, currentX, currentY, paint);

        return isCleared ? clearedBitmap : sourceMap;
    }

    public void clear() {
        isCleared = true;
        // Drawing on this fresh copy of the background discards every earlier stroke.
        clearedBitmap = Bitmap.createBitmap(backgroundBitmap);
        this.invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Re-creates saveHandler on each draw, so a save needs the view to have drawn at least
        // once.
        canvas.drawBitmap(HandWriting(backgroundCopy), 0, 0, null);
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    // The copy is taken before message 3 is sent, so saveImage() has a bitmap when
                    // the activity handles that message.
                    savedBitmap = Bitmap.createBitmap(HandWriting(backgroundCopy));

                    // ScrawlActivity assigns messageHandler at the end of its onCreate and clears
                    // it in onDestroy.
                    Message msg1 = Message.obtain(ScrawlActivity.messageHandler, 3); //handler的标志
                    ScrawlActivity.messageHandler.sendMessage(msg1);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String fileName = sdf.format(new Date(System.currentTimeMillis()));
                    String imgPath = null;
                    try {
                        imgPath = saveToFile(savedBitmap, fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The path is null when the write failed, and the callback still runs.
                    if (callback != null)
                        callback.callback(imgPath);

                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Message msg = new Message();
        // Sent before currentX and currentY are updated; the queued message copies whatever
        // current point is set by the time it runs.
        msg = Message.obtain(handler, 1); //handler的标志
        handler.sendMessage(msg);

        currentX = event.getX();
        currentY = event.getY();

        boolean rt;
        // Down only moves the pen and move draws; any other action is left to View.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isDrawing = false;
            this.invalidate();
            rt = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isDrawing = true;
            this.invalidate();
            rt = true;
        } else {
            rt = super.onTouchEvent(event);
        }
        return rt;
    }

    public Bitmap saveImage() {
        if (savedBitmap == null) {
            return null;
        }
        return savedBitmap;
    }

    public void setCallback(ScrawlCallback callback) {
        this.callback = callback;
    }

    // 清楚图片
    public void setImge() {
        savedBitmap = null;
    }

    /**
     * Read only when HandWriting next builds its Paint, so it affects later segments.
     */
    public void setstyle(float newScroll) {
        strokeWidth = newScroll;
    }

    public interface ScrawlCallback {
        void callback(String imgPath);
    }
}
