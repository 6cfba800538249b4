/*
 * Finishes the given activity when a dialog button is clicked, when the dialog is cancelled, or
 * when it is run as a task; all three paths go through run().
 */
package ue.ykx.qrcodescan.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 点击对话框按钮时完成当前活动
 */
public final class FinishListener implements DialogInterface.OnClickListener,DialogInterface.OnCancelListener, Runnable {

	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	public void onClick(DialogInterface dialogInterface, int which) {
		run();
	}

	public void run() {
		activity.finish();
	}

}
