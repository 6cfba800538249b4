// Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components), written from
// this app's callers: a view inflated from a layout that the chart draws at the selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called before each drawing with the selected value. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift of the marker from the value's point, in px. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift of the marker from the value's point, in px. */
    public abstract int getYOffset(float ypos);
}
