// Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview), written from this
// app's callers: title, colours, width and an optional click listener of one menu button.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;

public class SwipeMenuItem {
    final Context context;
    int background;
    CharSequence title;
    int titleSize;
    int titleColor;
    int width;
    View.OnClickListener onClickListener;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** resId: a colour or drawable resource. */
    public void setBackground(int resId) {
        background = resId;
    }

    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setWidth(int px) {
        width = px;
    }

    /** A listener set here takes the click instead of the list's OnMenuItemClickListener. */
    public void setOnClickListener(View.OnClickListener l) {
        onClickListener = l;
    }
}
