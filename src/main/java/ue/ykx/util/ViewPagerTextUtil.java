/*
 * Rotates the strings of a list through a TextSwitcher, one entry every three seconds, and reports
 * taps with an index. setText stores the list and switcher, sets up the view factory and slide
 * animations, then starts a Timer whose background task posts a message to the Handler each
 * period. The Handler callback swaps the text and rebinds the click listener. One shared instance
 * holds the counter, list and switcher, so each setText call replaces the previous target;
 * onDestroy stops the timer and drops pending messages.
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

public class ViewPagerTextUtil {
    private static final ViewPagerTextUtil instance = new ViewPagerTextUtil();
    private Timer timer;
    private List<String> list;
    /**
     * Running count of switches; setText does not reset it, so a new list carries on from the
     * current count modulo its size.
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

    private ViewPagerTextUtil() {
    }

    public static ViewPagerTextUtil getInstance() {
        return instance;
    }

    public static void setOnClickListener(OnClickListener _onClickListener) {
        onClickListener = _onClickListener;
    }


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (ViewPagerTextUtil.this.list != null && ViewPagerTextUtil.this.list.size() > 0) {
                // The entry is picked by modulo, so with three entries and i at 4 the entry at
                // index 1 is shown.
                textSwitcher.setText(list.get(i % list.size()));
                i++;
                // The click listener reads this field when tapped, so it reports the value from
                // the latest message rather than one fixed when it was bound.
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
        // The factory is installed only while the switcher has no children, since setFactory adds
        // two views and a ViewSwitcher accepts no more than two.
        if (textSwitcher.getChildCount() == 0) {
            textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                public View makeView() {
                    return LayoutInflater.from(activity)
                            .inflate(R.layout.hometextsitcher_textviews, parent);
                }
            });
        }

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
        // Zero delay and a 3000 ms period: the first message is sent at once and later ones every
        // three seconds.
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
