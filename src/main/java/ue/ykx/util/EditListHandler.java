/*
 * Polls ActionControl from a background thread: the thread sends the same message every 100 ms
 * while widgetReady is true, and handleMessage, on the thread that made this Handler, sets
 * widgetReady false to stop it. The constructor starts polling obtainWidgetInfo, whose result
 * becomes widgetReady, so polling repeats until that returns false. sendLocationFocusMessage
 * stores a position and polls until, in input status, the stored EditText takes focus and selects
 * its text.
 */
package ue.ykx.util;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

@Deprecated
public class EditListHandler extends Handler {

	private EditText editText;
	/**
	 * -1 means no focus request is pending; sendLocationFocusMessage starts one only while it is
	 * -1.
	 */
	private int position = -1;
	private boolean widgetReady = true;
	private ActionControl actionControl;

	public EditListHandler(ActionControl actionControl) {
		this.actionControl = actionControl;
		sendContMessage(Common.MESSAGE_OBTAIN_WIDGET_INFO);
	}

	public void clearEditTextFocus() {
		if (editText != null && editText.isFocused()) {
			editText.clearFocus();
		}
	}

	public int getPosition() {
		return position;
	}

	@Override
	public void handleMessage(Message msg) {
		if (actionControl != null) {
			switch (msg.what) {
			case Common.MESSAGE_OBTAIN_WIDGET_INFO:
				widgetReady = actionControl.obtainWidgetInfo();
				break;
			case Common.MESSAGE_LOCATION_FOCUS:
				if (actionControl.isInputStatus()) {
					// Position goes back to -1 once focus is placed, so a new request can start.
					if (editText != null && position != -1) {
						widgetReady = false;
						editText.requestFocus();
						editText.selectAll();
						position = -1;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public void sendContMessage(int msg) {
		new Thread(new SendMessageRunnable(msg)).start();
	}

	public void sendLocationFocusMessage(int position) {
		if (getPosition() == -1 && !actionControl.isInputStatus()) {
			setPosition(position);
			sendContMessage(Common.MESSAGE_LOCATION_FOCUS);
		}
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private class SendMessageRunnable implements Runnable {

		int message;

		public SendMessageRunnable(int message) {
			this.message = message;
		}

		@Override
		public void run() {
			try {
				while (widgetReady) {
					sendEmptyMessage(message);
					// 每100毫秒轮询一次，直到widgetReady变为false
					Thread.sleep(100);
				}
				// Set back to true after a loop ends, so the next sendContMessage polls again.
				widgetReady = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface ActionControl {

		public boolean isInputStatus();

		public boolean obtainWidgetInfo();
	}
}
