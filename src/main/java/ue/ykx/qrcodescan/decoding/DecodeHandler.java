/*
 * Handles messages on the decode thread. DECODE carries a landscape preview frame, which is
 * rotated to portrait and run through a MultiFormatReader. The outcome is posted to the activity's
 * CaptureHandler as DECODE_SUCCEEDED or DECODE_FAILED. QUIT stops the thread's looper.
 */
package ue.ykx.qrcodescan.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

import ue.ykx.qrcodescan.OpenScanActivity;

/**
 * 在解码线程中解析相机预览帧，结果发回扫码界面的处理器
 */
final class DecodeHandler extends Handler {

	/**
	 * Message codes shared with CaptureHandler. DECODE and QUIT are sent to this handler, and the
	 * other two go back to the main thread.
	 */
	static final int DECODE = 1;
	static final int QUIT = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;

	private final OpenScanActivity activity;
	private final MultiFormatReader multiFormatReader;

	DecodeHandler(OpenScanActivity activity, Hashtable<DecodeHintType, Object> hints) {
		this.activity = activity;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case QUIT:
				Looper.myLooper().quit();
				break;
		}
	}

	/**
	 * 预览帧(YUV)为横向，界面为竖向，先旋转90度再解码
	 */
	private void decode(byte[] data, int width, int height) {
		// Only the first width*height bytes of the frame are read, the luminance plane; the bytes
		// after them are ignored.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rotates clockwise: source pixel (x, y) lands in row x, column height-1-y of a
				// buffer that is height wide. For example, with width 4 and height 3, pixel (0,0)
				// goes to index 2, the end of the first row.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Width and height are swapped to match the rotated buffer, and the crop covers the whole
		// frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 本帧没有可识别的条码
		} finally {
			// The reader is reset after every frame, whether or not a code was found.
			multiFormatReader.reset();
		}

		// This is null once the activity's onPause has cleared its handler, and the result is then
		// dropped.
		Handler resultHandler = activity.getHandler();
		if (resultHandler != null) {
			if (rawResult != null) {
				Message.obtain(resultHandler, DECODE_SUCCEEDED, rawResult).sendToTarget();
			} else {
				Message.obtain(resultHandler, DECODE_FAILED).sendToTarget();
			}
		}
	}
}
