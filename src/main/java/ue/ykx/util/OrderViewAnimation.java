/*
 * Slides a content view open and shut above a footer view in one of two ways. switchShow moves
 * both views by translationY in 2-pixel steps from a Timer and posts each step to a main-looper
 * Handler. switchVisility plays TranslateAnimations and then moves the footer's top margin. Both
 * use the content's height and top margin, read once from its layout params at construction.
 * switchShow needs the constructor that takes an activity, because only that one creates the
 * handler and finds the parent layout. The optional OrderButton's arrow points up while opening
 * and down while closing.
 */
package ue.ykx.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Timer;
import java.util.TimerTask;

import ue.ykx.R;
import ue.ykx.view.OrderButton;

public class OrderViewAnimation {
    private Handler handler;
    private ViewGroup parentLayout;
    private View contentView;
    private View footerView;
    /** 该变量为底部footer控件离顶端的偏移量，本质就是控件下移的距离(或者上移的距离，取决于是上移还是下移) */
    int translationOffset;
    private Timer timer;
    /**
     * In milliseconds; used only by switchVisility's animations.
     */
    private long animationDuration = 200;
    private int viewHeight;
    private OrderButton orderButton;
    /**
     * 控件上边距
     */
    private int topMargin;

    public OrderViewAnimation(Activity activity, View contentView, View footerView, OrderButton orderButton) {
        this.contentView = contentView;
        this.footerView = footerView;
        this.orderButton = orderButton;
        if(activity != null){
            parentLayout = (ViewGroup)activity.findViewById(R.id.layout_parent);
            handler = new Handler(activity.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    // The footer moves down by the offset in arg1, and the content sits viewHeight
                    // above it. With viewHeight 300 and offset 100, the content is at -200.
                    footerView.setTranslationY(msg.arg1);
                    contentView.setTranslationY(msg.arg1 - viewHeight);
                    parentLayout.invalidate();
                    // An offset of 0 means fully closed, so the content is also taken out of
                    // layout.
                    if(msg.arg1 <= 0)
                        contentView.setVisibility(View.GONE);
                }
            };
        }
        readLayoutParams();
    }

    public OrderViewAnimation(View contentView, View footerView) {
        this(null, contentView, footerView, null);
    }

    public OrderViewAnimation(View contentView, View footerView, OrderButton orderButton) {
        this(null, contentView, footerView, orderButton);
    }

    private void startAnimations(Animation contentAnimation, Animation footerAnimation){
        contentAnimation.setDuration(animationDuration);
        footerAnimation.setDuration(animationDuration);
        contentView.startAnimation(contentAnimation);
        footerView.startAnimation(footerAnimation);
    }

    private void readLayoutParams(){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Must be a fixed pixel height; every offset and animation distance below is based on it.
        viewHeight = lp.height;
        topMargin = lp.topMargin;
    }

    private void setTopMargin(View view, int marginTop){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        lp.setMargins(0, marginTop,0, lp.bottomMargin);
        view.setLayoutParams(lp);
    }

    /**
     * Synchronized, together with the timer tasks, so a new run and a running step never change
     * timer or translationOffset at the same moment.
     */
    public synchronized void switchShow(){
        if(timer != null)
            timer.cancel();
        // Drops steps still queued from the previous run so they can't move the views after the
        // new direction starts.
        handler.removeMessages(1);
        if(!contentView.isShown()){//显示
            if(orderButton != null)
                orderButton.setRightImage(R.mipmap.icon_angle_up);
            translationOffset = 0;
            contentView.setVisibility(View.VISIBLE);
            // Each run gets its own timer, and its task quits once this.timer points to a newer
            // one.
            final Timer timer = new Timer(true);
            this.timer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (OrderViewAnimation.this) {
                        if (OrderViewAnimation.this.timer != timer)
                            return;
                        // 2 pixels every 3 ms. With viewHeight 300 that is 150 steps, about 450
                        // ms.
                        translationOffset += 2;
                        if(translationOffset < viewHeight)
                            handler.sendMessage(handler.obtainMessage(1, translationOffset, 0));
                        else {
                            // The last step is set to exactly viewHeight. With viewHeight 301, the
                            // offset goes 300 then 302, which stops here and sends 301.
                            handler.sendMessage(handler.obtainMessage(1, viewHeight, 0));
                            timer.cancel();
                        }
                    }
                }
            },0, 3);
        }else{//隐藏
            if(orderButton != null)
                orderButton.setRightImage(R.mipmap.icon_angle_down);
            // Closing always starts from fully open, whatever offset a cut-short opening had
            // reached.
            translationOffset = viewHeight;
            final Timer timer = new Timer(true);
            this.timer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (OrderViewAnimation.this) {
                        if (OrderViewAnimation.this.timer != timer)
                            return;
                        translationOffset -= 2;
                        if(translationOffset > 0)
                            handler.sendMessage(handler.obtainMessage(1, translationOffset, 0));
                        else {
                            // The final 0 makes the handler hide the content.
                            handler.sendMessage(handler.obtainMessage(1, 0, 0));
                            timer.cancel();
                        }
                    }
                }
            },0, 3);
        }
    }

    public void switchVisility(){
        Animation contentAnimation = null;
        TranslateAnimation footerAnimation = null;

        if (!contentView.isShown()) {
            if (orderButton != null)
                orderButton.setRightImage(R.mipmap.icon_angle_up);
            // The content drops from one height above into place while the footer moves down by
            // one height; its margin catches up in onAnimationEnd.
            contentAnimation = new TranslateAnimation(0, 0, viewHeight * (-1), 0);//从上往下显示
            footerAnimation = new TranslateAnimation(0, 0,0, viewHeight);
            contentView.setVisibility(View.VISIBLE);
        } else {
            if (orderButton != null)
                orderButton.setRightImage(R.mipmap.icon_angle_down);
            contentAnimation = new TranslateAnimation(0, 0, 0, viewHeight * (-1));//从下往上隐藏
            // The footer's margin is reset first, so it animates up from one height below to its
            // original place.
            footerAnimation = new TranslateAnimation(0, 0, viewHeight, 0);
            // 播放动画之前先恢复footer的上边距
            setTopMargin(footerView, topMargin);
            contentView.setVisibility(View.GONE);
        }

        startAnimations(contentAnimation, footerAnimation);
        // Set after the animation starts, but still in effect when it ends, so onAnimationEnd
        // runs.
        footerAnimation.setAnimationListener(animationListener);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // 显示时动画结束后把footer的上边距移到内容控件下方
            if(contentView.isShown()) {
                // Keeps the footer below the opened content once the animation is cleared. With
                // viewHeight 300 and topMargin 10, the margin becomes 310.
                setTopMargin(footerView, viewHeight + topMargin);
            }

            contentView.clearAnimation();
            footerView.clearAnimation();
        }
    };
}
