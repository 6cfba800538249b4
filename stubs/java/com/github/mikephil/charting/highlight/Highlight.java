// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight), written from
// this app's callers: the bar a touch selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    public final int xIndex;
    public final int dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
