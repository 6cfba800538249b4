/*
 * A ViewPager with no behaviour of its own; both constructors forward unchanged, so it pages
 * exactly as ViewPager does.
 */
package ue.ykx.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 大图浏览的翻页容器
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
