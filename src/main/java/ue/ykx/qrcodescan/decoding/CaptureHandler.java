/*
 * Runs on the main thread and drives the decode loop. It starts a DecodeThread and requests one
 * preview frame for it. On each reply it either passes the decoded Result to OpenScanActivity or
 * requests another frame. quitSynchronously ends the loop.
 */
package ue.ykx.qrcodescan.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import ue.ykx.qrcodescan.OpenScanActivity;

/**
 * 扫码界面主线程的处理器：启动解码线程，逐帧请求解码，识别成功后交给界面
 */
public final class CaptureHandler extends Handler {

	private final OpenScanActivity activity;
	private final DecodeThread decodeThread;

	public CaptureHandler(OpenScanActivity activity) {
		this.activity = activity;
		// 不显示取景框，可能的定位点不做处理
		decodeThread = new DecodeThread(activity, null, null, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
			}
		});
		decodeThread.start();
		// Starts the loop; without this first request no frame would ever be decoded.
		activity.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case DecodeHandler.DECODE_SUCCEEDED:
				activity.handleDecode((Result) message.obj);
				break;
			case DecodeHandler.DECODE_FAILED:
				// A failed frame requests the next one, so scanning continues until a success or a
				// quit.
				activity.requestPreviewFrame(decodeThread.getHandler(), DecodeHandler.DECODE);
				break;
		}
	}

	/**
	 * 结束解码线程并丢弃未处理的结果
	 */
	public void quitSynchronously() {
		// The decode looper quits after handling this message, and join waits for the thread to
		// finish. Only then are results it already posted removed, so none reach the activity
		// after onPause.
		Message.obtain(decodeThread.getHandler(), DecodeHandler.QUIT).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		removeMessages(DecodeHandler.DECODE_SUCCEEDED);
		removeMessages(DecodeHandler.DECODE_FAILED);
	}
}
