/*
 * An ImageView whose image is scaled to fit and centred with its proportions kept; both
 * constructors set this through the two-argument one.
 */
package ue.ykx.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图浏览中的一张图片,按比例居中显示
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
