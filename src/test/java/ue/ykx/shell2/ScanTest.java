/*
 * Drives the goods-list scan flow end to end under Robolectric. The camera permission is first
 * refused and the toast checked. It is then granted, and the scanner activity is built from the
 * intent the goods list started. The test fires the scanner's surface callbacks by hand and feeds
 * frames to the shadow camera through its preview callback. The scanner's result intent is then
 * passed back to the goods list, which must open the details of the goods the code matches.
 * frame() draws the QR image into the raw preview bytes.
 */
package ue.ykx.shell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ue.ykx.AppTestBase;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.other.goods.GoodsDetailsActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.qrcodescan.OpenScanActivity;

/**
 * Job 10: the boss scans a goods code from the goods list. The camera is the shadowed device:
 * the test hands it preview frames made from a QR image that zxing's encoder draws.
 */
public class ScanTest extends AppTestBase {

    @Test
    public void scannedCodeOpensItsGoods() throws Exception {
        // Only the storage permission is granted at first, so the camera permission is still
        // missing when the scan icon is first tapped below.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        click(main, R.id.tv_me);
        click(main, R.id.layout_goods);
        GoodsListActivity goods = follow(main, GoodsListActivity.class);

        // The camera permission refused: no scanner, and the user is told.
        click(goods, R.id.iv_scan);
        // The tap asks for the camera permission with request code 123, and the refusal below
        // answers with the same code.
        assertEquals(123, shadowOf(goods).getLastRequestedPermission().requestCode);
        // Pops any activity the tap started, so the call after the second tap returns only the
        // scanner's intent.
        shadowOf(goods).getNextStartedActivity();
        // The refusal is passed straight to the activity's callback.
        goods.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("您没有启用摄像头权限，请去权限管理中开启", toast());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(goods, R.id.iv_scan);
        Intent scanIntent = shadowOf(goods).getNextStartedActivity();
        assertEquals(OpenScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Robolectric does not launch the activities an activity starts, so the scanner is built
        // from the captured intent, and setup() brings it to resumed.
        ActivityController<OpenScanActivity> controller = Robolectric.buildActivity(OpenScanActivity.class, scanIntent).setup();
        OpenScanActivity scan = controller.get();
        SurfaceHolder holder = ((SurfaceView) scan.findViewById(R.id.sv_preview)).getHolder();
        // The fake holder only keeps the registered callbacks, so surfaceCreated is called on each
        // of them before the activity's camera field is read below.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) scan.findViewById(R.id.sv_preview)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read by reflection from the activity's own field named camera.
        Field cameraField = OpenScanActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scan);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the 320 by 240 frames fed below.
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);

        // A frame without a code: the scanner keeps looking.
        byte[] blank = new byte[320 * 240 * 3 / 2];
        // An NV21 frame of 320 by 240 takes 320 * 240 * 3 / 2 = 115200 bytes, and all 255 makes it
        // plain white with no code in it.
        Arrays.fill(blank, (byte) 255);
        shadowOf(camera).invokePreviewCallback(blank);
        settle();
        assertFalse(scan.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame("6900000000002", 320, 240));
        // The test polls until the scanner finishes rather than checking at once.
        waitUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals("6900000000002", result.getStringExtra("result"));
        // The scanner is taken through the rest of its lifecycle before its result is handed back.
        controller.pause().stop().destroy();

        // The scanner's own intent is passed as the request this result answers.
        shadowOf(goods).receiveResult(scanIntent, Activity.RESULT_OK, result);
        Intent[] details = new Intent[1];
        // The goods list's reply may come later, so the test polls for the next started activity,
        // and the one-element array carries it out of the lambda.
        waitUntil(() -> (details[0] = shadowOf(goods).getNextStartedActivity()) != null);
        assertEquals(GoodsDetailsActivity.class.getName(), details[0].getComponent().getClassName());
        // The scanned code 6900000000002 must lead to the goods with this id.
        assertEquals("g0000000000000000000000000000002", details[0].getStringExtra("id"));
    }

    /** A camera preview frame (NV21: luminance, then half as much colour) showing the QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value, so the colour half stays grey, and the loop below
        // overwrites only the first width * height luminance bytes.
        Arrays.fill(frame, (byte) 128);
        // For 320 by 240 this gives left = 60 and top = 20, so the 200 by 200 code covers x 60 to
        // 259 and y 20 to 219.
        int left = (width - 200) / 2;
        int top = (height - 200) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < left + 200 && y >= top && y < top + 200;
                // Set modules become luminance 0 and every other pixel becomes 255, so the code
                // sits on white.
                frame[y * width + x] = inside && code.get(x - left, y - top) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
