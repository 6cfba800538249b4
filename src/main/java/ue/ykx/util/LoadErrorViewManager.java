/*
 * Overlays an inflated error view, with a message and a retry button, onto the area an anchor view
 * occupies, and hides or reshows it on demand. The constructor picks the parent container (the
 * given view, otherwise the activity's content frame) and inflates the view once. show attaches
 * and sizes the view on its first call and only toggles visibility afterwards, while onClick
 * forwards retry taps to the listener passed to the latest show.
 */
package ue.ykx.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;

/**
 * 加载错误
 */
public class LoadErrorViewManager implements View.OnClickListener {
    /**
     * 零时控件的容器
     */
    private ViewGroup container;
    /**
     * 显示添加的控件
     */
    private View mView;
    /**
     * 错误信息显示
     */
    private TextView errorText;
    /**
     * 重试单机事件
     */
    private View.OnClickListener retryListener;
    /**
     * 参考控件
     */
    private View anchorView;

    public LoadErrorViewManager(Activity activity, View anchorView) {
        this(activity, null, anchorView,false);
    }

    public LoadErrorViewManager(Activity activity, View container, View anchorView) {
        this(activity, container, anchorView,false);
    }

    /**
     * The container argument must be a ViewGroup or this cast throws ClassCastException; with a
     * null activity the error view stays null, so show and hide do nothing.
     */
    public LoadErrorViewManager(Activity activity, View container, View anchorView,boolean isFrameBottom) {
        if (container != null) {
            this.container = (ViewGroup) container;
        } else if (activity != null) {
            this.container = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        if (activity != null) {
            mView = View.inflate(activity, R.layout.not_data, null);
            if (mView != null && isFrameBottom) {
                mView.setBackgroundResource(R.drawable.frame_bottom);
            }
        }
        this.anchorView = anchorView;
    }

    /**
     * 隐藏错误信息
     */
    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (retryListener != null) {
            retryListener.onClick(v);
        }
    }

    /**
     * @param showMsg 错误信息
     * @param onClickListener 重试点击事件
     */
    public void show(String showMsg, View.OnClickListener onClickListener) {
        // Does nothing unless the view, the anchor and the container all exist.
        if (mView != null && anchorView != null && container != null) {
            if (mView.getParent() == null) {
                container.addView(mView);
                mView.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
                // Size and position are copied from the anchor only when the view is first
                // attached; later calls keep those values even if the anchor has moved or resized.
                layoutParams.width = anchorView.getWidth();
                layoutParams.height = anchorView.getHeight();
                switch (container.getId()) {
                    // Under the content frame the anchor's screen coordinates are used, with the
                    // status bar height subtracted from y; for any other container the anchor's x
                    // and y within its own parent are used directly.
                    case android.R.id.content:
                        int[] location = new int[2];
                        anchorView.getLocationOnScreen(location);
                        mView.setTranslationX(location[0]);
                        mView.setTranslationY(location[1] - ScreenInfo.STATUS_BAR_HEIGHT);
                        break;
                    default:
                        mView.setTranslationY(anchorView.getY());
                        mView.setTranslationX(anchorView.getX());
                        break;
                }
                errorText = (TextView) mView.findViewById(R.id.txt_error);
                mView.findViewById(R.id.btn_again_load).setOnClickListener(this);
            } else {
                mView.setVisibility(View.VISIBLE);
            }
            retryListener = onClickListener;
            // An empty message leaves the previous text in place.
            if (StringUtils.isNotEmpty(showMsg) && errorText != null) {
                errorText.setText(showMsg);
            }
        }
    }
}
