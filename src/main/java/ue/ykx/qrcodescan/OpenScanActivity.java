/*
 * Runs a camera preview on a SurfaceView and hands single frames to a decode thread until a code
 * is read, then returns its text to the caller. The camera opens only once the surface exists:
 * onResume opens it at once if hasSurface is already set, and otherwise waits for surfaceCreated.
 * Once the camera is open, a CaptureHandler is created; it starts the decode thread and asks for
 * the first frame through requestPreviewFrame. Each failed frame triggers another request. onPause
 * stops that loop and releases the camera, so the cycle starts again on the next resume.
 */
package ue.ykx.qrcodescan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;

import java.io.IOException;

import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.qrcodescan.decoding.CaptureHandler;
import ue.ykx.qrcodescan.decoding.InactivityTimer;
import ue.ykx.util.ToastUtils;

/**
 * 扫码界面：打开相机预览并解码条码/二维码，识别结果以"result"返回
 */
public class OpenScanActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = OpenScanActivity.class.getSimpleName();

    /**
     * Created after the camera opens and cleared in onPause. While it is null, getHandler returns
     * null, and DecodeHandler then drops any late result.
     */
    private CaptureHandler handler;
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. It decides whether onResume can open
     * the camera now or must wait for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_scan);
        setTitle(R.string.title_scan_code);
        showBackKey();
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // Runs before the camera is released because it joins the decode thread, so no decode
            // is still in progress when the camera goes away.
            handler.quitSynchronously();
            handler = null;
        }
        if (camera != null) {
            // Clears a one-shot callback that may still be pending, so a frame already requested
            // is not delivered after release.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            // This rotates only the displayed preview for a portrait screen. The frame bytes
            // handed to the preview callback stay in landscape, which is why DecodeHandler rotates
            // them itself.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "Unable to open camera.", e);
            ToastUtils.showShort(R.string.camera_open_failed);
            finish();
            return;
        }
        // There is one handler per open camera. Because onPause nulls it, each resume builds a new
        // handler and a new decode thread.
        if (handler == null) {
            handler = new CaptureHandler(this);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 取下一帧预览交给解码处理器，参数为宽、高和数据
     */
    public void requestPreviewFrame(final Handler decodeHandler, final int what) {
        // Does nothing once the camera has been released, which ends the request loop. A one-shot
        // callback delivers a single frame, so each decode round has to ask for the next one.
        if (camera != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera previewCamera) {
                    Camera.Size size = previewCamera.getParameters().getPreviewSize();
                    // Width goes in arg1 and height in arg2, the order in which
                    // DecodeHandler.decode reads them.
                    decodeHandler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * 识别成功：返回结果并关闭界面
     */
    public void handleDecode(Result result) {
        inactivityTimer.onActivity();
        Intent intent = new Intent();
        intent.putExtra("result", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not released here; onPause does that. The next resume then waits for a new
        // surface.
        hasSurface = false;
    }
}
