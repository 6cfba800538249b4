/*
 * Runs ZXing decoding on its own Looper thread: the constructor assembles the decode hints, and
 * run() prepares a Looper, creates a DecodeHandler from the activity and hints, then loops.
 * Callers start the thread and then call getHandler(), which blocks on a one-shot latch until
 * run() has created the handler. This way the handler is handed across threads only after it
 * exists.
 */
package ue.ykx.qrcodescan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import ue.ykx.qrcodescan.OpenScanActivity;

/**
 * 在后台线程中完成解码
 *
 */
final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private final OpenScanActivity activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch readyLatch = new CountDownLatch(1);
	
	DecodeThread(OpenScanActivity activity,Vector<BarcodeFormat> decodeFormats,String characterSet,ResultPointCallback resultPointCallback) {
		this.activity = activity;
		hints = new Hashtable<DecodeHintType, Object>(3);

		// A null or empty format list falls back to all one-dimensional formats plus QR Code and
		// Data Matrix.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.oneDFormats);
			decodeFormats.addAll(DecodeFormatManager.qrCodeFormats);
			decodeFormats.addAll(DecodeFormatManager.dataMatrixFormats);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// Waits until run() counts the latch down; an interruption is ignored and the current
			// handler value is returned.
			readyLatch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Counted down after the handler exists and before loop(), because loop() blocks until the
		// looper quits.
		readyLatch.countDown();
		Looper.loop();
	}

	
	
}
