package ue.ykx.shell2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ue.ykx.AppTestBase;
import ue.ykx.R;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.scrawl.ScrawlView;
import ue.ykx.scrawl.SignatureImageActivity;

/**
 * Job 11: the customer signs on the scrawl pad; the drawn image is saved and handed back, and the
 * signature screen shows it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrawlTest extends AppTestBase {

    @Test
    public void drawnSignatureIsSavedAndHandedBack() throws IOException {
        // Opened for a result, as the billing screen does.
        ScrawlActivity pad = start(ScrawlActivity.class);
        ScrawlView view = pad.findViewById(R.id.handwriteview);
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // A horizontal stroke across the pad at y = 100.
        stroke(view, screen, MotionEvent.ACTION_DOWN, 20, 100);
        for (int x = 40; x <= 200; x += 20) {
            stroke(view, screen, MotionEvent.ACTION_MOVE, x, 100);
        }

        pad.findViewById(R.id.btn_save).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        String path = shadowOf(pad).getResultIntent().getStringExtra("img_path");
        assertNotNull("no image handed back", path);
        Bitmap saved = decode(path);
        assertNotNull(saved);
        assertTrue(isDark(saved.getPixel(120, 100)));
        assertFalse(isDark(saved.getPixel(120, 200)));

        assertTrue(new File(path).delete());
    }

    /**
     * The order's signature screen shows the image at the path the pad handed back. (Legacy
     * graphics: the app reads it with BitmapFactory.decodeFile, which native graphics can't run
     * here without opening java.io to Robolectric.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void signatureScreenShowsSavedImage() throws IOException {
        File file = new File(app.getCacheDir(), "signature.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent show = new Intent(app, SignatureImageActivity.class);
        show.putExtra("order_id", "o0000000000000000000000000000001");
        show.putExtra("img_path", file.getPath());
        SignatureImageActivity signature = start(SignatureImageActivity.class, show);
        ImageView image = signature.findViewById(R.id.iv_signature);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void backHandsNothingBack() {
        ScrawlActivity pad = start(ScrawlActivity.class);
        pad.findViewById(R.id.btn_back).performClick();
        assertTrue(pad.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
    }

    /** The finger at (x, y), then the display draws the pad again. */
    private static void stroke(ScrawlView view, Bitmap screen, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        view.draw(new Canvas(screen));
        shadowOf(getMainLooper()).idle();
    }

    private static Bitmap decode(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean isDark(int pixel) {
        return Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
    }
}
