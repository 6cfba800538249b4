/*
 * Debounces typing: the first keystroke starts a background thread that sleeps for the delay and
 * then posts to a handler that calls searchKeyWord with the latest text. Keystrokes during the
 * sleep only update mKeyword, so a burst of typing yields one search with its last value, run on
 * the thread whose looper the handler was built with.
 */
package ue.ykx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ue.core.common.util.SharedPreferencesUtils;

/**
 * 基于延迟查询的输入框监听器 用实现其抽象方法进行查询
 *
 */
public abstract class SearchKeyWordListener extends YkxTextWatcher {

    private String mKeyword;
    /**
     * The default of 900 ms is replaced in the constructor by the delayed_time_select preference,
     * which also defaults to 900.
     */
    private long delayMillis = 900;
    private Handler delayHandler;
    /**
     * volatile because the worker thread clears this field while the input callback reads it.
     */
    private volatile Thread delayThread;

    public SearchKeyWordListener(Context context) {
        delayMillis = SharedPreferencesUtils.getInt(context, "delayed_time",
                "delayed_time_select", 900);

        // The handler binds to the looper of the thread running this constructor, so searchKeyWord
        // runs there rather than on the sleeping thread.
        delayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // -1 is the only message acted on, the same one the timer thread sends.
                if (msg != null && msg.what == -1) {
                    searchKeyWord(mKeyword);
                }
            }
        };
    }

    @Override
    public void input(String inputKeyword, int start, int before, int count) {
        if (inputKeyword.length() > 0) {
            // mKeyword is read only when the timer fires, so the text from the last keystroke
            // before then wins.
            mKeyword = inputKeyword;
        } else {
            mKeyword = null;
        }
        // Example with a 900 ms delay: keys at 0, 300 and 600 ms start one thread at 0, and the
        // search runs once near 900 ms with the text from 600 ms.
        if (delayThread == null) {
            delayThread = new Thread() {

                @Override
                public void run() {
                    try {
                        sleep(delayMillis);
                        // Clearing this before sending lets the next keystroke start a new timer.
                        delayThread = null;
                        delayHandler.sendEmptyMessage(-1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            delayThread.start();
        }
    }

    /**
     * 继承此方法,定义查询；
     *
     * @param keyWord 输入的关键字，输入为空时为 null
     */
    public abstract void searchKeyWord(String keyWord);

}
