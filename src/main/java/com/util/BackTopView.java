/*
 * Manages a back-to-top image button in the bottom-right corner of a FrameLayout. The constructor
 * only builds the image. The first show attaches it to the parent, later calls make it visible
 * again, and hide only sets it GONE without detaching it.
 */
package com.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.R;

public class BackTopView {

    FrameLayout mParent;
    ImageView mImageView;

    public BackTopView(Context context, FrameLayout parent) {
        this.mParent = parent;
        this.mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageView.setImageResource(R.drawable.back_top_selector);
    }

    public void hide() {
        if (this.mImageView != null) {
            this.mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * isShown also needs the view to be attached with every ancestor visible, so this is false
     * before the first show.
     */
    public boolean isVisible() {
        return (this.mImageView != null && this.mImageView.isShown());
    }

    public void show(View.OnClickListener click) {
        if (this.mParent != null && this.mImageView != null) {
            if (this.mImageView.getParent() == null) {
                mParent.addView(this.mImageView, -2, -2);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mImageView.getLayoutParams();
                // 右下角 (Gravity.RIGHT | Gravity.BOTTOM)
                params.gravity = 85;
                // Margins scale with parent width: a 720-pixel parent gives a right margin of 30
                // and a bottom margin of 90. A width under 24, as before layout, gives 0 and falls
                // back to 30 by 30.
                int x = this.mParent.getWidth() / 24;
                int y = this.mParent.getWidth() / 8;
                if (x == 0) {
                    x = 30;
                    y = 30;
                }
                params.setMargins(0, 0, x, y);
            } else {
                this.mImageView.setVisibility(View.VISIBLE);
            }

            if(click != null){
                this.mImageView.setOnClickListener(click);
            }
        }
    }
}
