/*
 * Adds nothing to MyGridView: both constructors only pass their arguments up, so it behaves
 * exactly as MyGridView does.
 */
package ue.ykx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 在滚动布局中完整展开、自身不滚动的表格(同MyGridView)
 */
public class MyNewGridView extends MyGridView {

    public MyNewGridView(Context context) {
        super(context);
    }

    public MyNewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
