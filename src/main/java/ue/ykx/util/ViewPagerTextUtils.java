/*
 * Cycles a list of strings through a TextSwitcher on a three-second Timer and passes tap events to
 * a static listener with an index. setText binds the list and switcher, installs the view factory
 * and slide animations, and restarts the timer. The timer thread only posts messages; the Handler
 * callback does the text change and listener rebinding. A single shared instance keeps the counter
 * and target between calls, and onDestroy cancels the timer, clears queued messages and drops the
 * switcher and listener.
 */
package ue.ykx.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ue.ykx.R;

public class ViewPagerTextUtils {
    private static final ViewPagerTextUtils instance = new ViewPagerTextUtils();
    private Timer timer;
    private List<String> list;
    /**
     * Counts switches across all setText calls; the shown entry is this value modulo the current
     * list size.
     */
    private int i = 0;
    private ViewGroup parent;
    private TextSwitcher textSwitcher;
    private int position = 0;

    public interface OnClickListener {
        void onClick(int position);
    }

    /**
     * item点击回调
     */
    private static OnClickListener onClickListener;

    private ViewPagerTextUtils() {
    }

    public static ViewPagerTextUtils getInstance() {
        return instance;
    }

    public static void setOnClickListener(OnClickListener _onClickListener) {
        onClickListener = _onClickListener;
    }


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (ViewPagerTextUtils.this.list != null && ViewPagerTextUtils.this.list.size() > 0) {
                // The entry comes from the counter by modulo: a list of four with i at 9 shows
                // index 1.
                textSwitcher.setText(list.get(i % list.size()));
                i++;
                // The tap listener reads this field at click time, so it gives the position from
                // the most recent message.
                position = msg.arg1;
                textSwitcher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.onClick(position);
                        }
                    }
                });
            }
            return false;
        }

    });

    /**
     * 销毁对象
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        textSwitcher = null;
        onClickListener = null;
    }

    /**
     * 设置 viewPager的文字与轮播
     *
     * @param textSwitcher
     * @param list
     */
    public void setText(final Activity activity, TextSwitcher textSwitcher, final List<String> list) {

        this.list = list;
        this.textSwitcher = textSwitcher;

        parent = null;
        // The factory is set on every call; it inflates hometextsitcher_textview with a null root,
        // so each view is returned unattached.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                return LayoutInflater.from(activity)
                        .inflate(R.layout.hometextsitcher_textview, parent);
            }
        });

        textSwitcher.setInAnimation(activity, R.anim.slide_in_bottom);
        textSwitcher.setOutAnimation(activity, R.anim.slide_out_top);

        if (list == null || list.size() == 0) {
            return;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        // Runs first with no delay, then every 3000 ms, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message mesasge = handler.obtainMessage(1);
                mesasge.arg1 = i % list.size();
                mesasge.what = 106;
                handler.sendMessage(mesasge);
            }
        }, 0, 3000);
    }


}
