/*
 * Stores an EditText's focus state in its view tag as a Boolean, true on gaining focus and false
 * on losing it.
 */
package ue.ykx.util;

import android.view.View;
import android.widget.EditText;

public class YkxFocusChangeListener implements View.OnFocusChangeListener {

    /**
     * 焦点事件监听
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null){
            // The cast assumes the listener is set only on EditText views.
            EditText editText = (EditText) v;
            if (hasFocus){
                editText.setTag(true);
            }else {
                editText.setTag(false);
            }
        }
    }
}
