/*
 * Popup marker for an MPAndroidChart chart: on each highlight, refreshContent writes the entry's
 * value into the tvContent view, and the two offset methods place the marker centred above the
 * touched point.
 */
package ue.ykx.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import ue.ykx.R;

/**
 * 自定义的
 */
public class MyMarkerView extends MarkerView {

    private TextView contentView;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        contentView = (TextView) findViewById(R.id.tvContent);
    }

    // 自定义偏移量
    @Override
    public int getXOffset(float xOffset) {
        // Shifting left by half the width centres the marker on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float yOffset) {
        // 设置自定义点击显示的描述消息在点上面
        return -getHeight();
    }

    // 每次重画MakerView，回调refreshContent（）更新内容
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            // Candle entries show their high value, and other entries show getVal; both are
            // formatted with no decimal places and with digit separators.
            contentView.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            contentView.setText("" + Utils.formatNumber(e.getVal(), 0, true));
        }

    }
}
