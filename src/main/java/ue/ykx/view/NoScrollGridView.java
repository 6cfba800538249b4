/*
 * A MyGridView with no behaviour of its own; each constructor just forwards to the matching parent
 * constructor.
 */
package ue.ykx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在滚动布局中完整展开、自身不滚动的表格(同MyGridView)
 */
public class NoScrollGridView extends MyGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
